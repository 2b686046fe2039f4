/*
 * Immutable record of one answer option: the question's ID and text, the option's ID and name, and
 * whether its question allows several answers. SubjectAdapter keys checked state on itemId, so
 * that ID should be unique across the list.
 */
package com.dalvenix.xhdl.dnlowpressuree.insurance.bean;

/**
 * One answer of a feedback question. subjectName is the question text, given only on the first
 * answer of each question.
 */
public class SubjectItem {
    private String subjectId;
    private String subjectName;
    private String itemId;
    private String itemName;
    private boolean isMultiChoice;

    /**
     * All fields are set here and cannot change later.
     */
    public SubjectItem(String subjectId, String subjectName, String itemId, String itemName, boolean isMultiChoice) {
        this.subjectId = subjectId;
        this.subjectName = subjectName;
        this.itemId = itemId;
        this.itemName = itemName;
        this.isMultiChoice = isMultiChoice;
    }

    public String getSubjectId() {
        return subjectId;
    }

    public String getSubjectName() {
        return subjectName;
    }

    public String getItemId() {
        return itemId;
    }

    public String getItemName() {
        return itemName;
    }

    public boolean isMultiChoice() {
        return isMultiChoice;
    }
}
