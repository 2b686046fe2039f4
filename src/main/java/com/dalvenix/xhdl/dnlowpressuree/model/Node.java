/*
 * Tree node with a parent link and an ordered child list. Its depth is computed from the parent
 * chain. The expanded and checkbox flags are plain state for the tree's adapter to read and set.
 */
package com.dalvenix.xhdl.dnlowpressuree.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One node of the device tree shown by TreeAdapter: its text, its value (an ID or a device
 * code) and the text size of its row.
 */
public class Node {
    private String text;
    private String value;
    /**
     * Coordinates are kept as text and stay null when the three-argument constructor is used.
     */
    private String longitude;
    private String latitude;
    private int textSize;
    private Node parent;
    private List<Node> children = new ArrayList<Node>();
    private boolean checkBox;
    private boolean expanded;

    public Node(String text, String value, int textSize) {
        this.text = text;
        this.value = value;
        this.textSize = textSize;
    }

    public Node(String text, String value, String longitude, String latitude, int textSize) {
        this(text, value, textSize);
        this.longitude = longitude;
        this.latitude = latitude;
    }

    public String getText() {
        return text;
    }

    public String getValue() {
        return value;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public int getTextSize() {
        return textSize;
    }

    /**
     * add does not set the child's parent, so code building a tree must call both; otherwise
     * getLevel reports the child as a root.
     */
    public void setParent(Node parent) {
        this.parent = parent;
    }

    public void add(Node node) {
        children.add(node);
    }

    public List<Node> getChildren() {
        return children;
    }

    /**
     * A node with no children counts as a leaf, even if children are added to it later.
     */
    public boolean isLeaf() {
        return children.isEmpty();
    }

    public void setCheckBox(boolean checkBox) {
        this.checkBox = checkBox;
    }

    public boolean hasCheckBox() {
        return checkBox;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    /** The root is level 0, its children level 1, and so on. */
    public int getLevel() {
        // Walks up one parent per call. Example: root, child and grandchild give 0, 1 and 2, each
        // computed by walking the whole chain.
        return parent == null ? 0 : parent.getLevel() + 1;
    }
}
