/*
 * Holds three strings, TypeID, TypeName and MsgType, as given, with getters, setters and a
 * constructor that takes them in that order.
 */
package com.dalvenix.xhdl.dnlowpressuree.model;

public class MsgType {

    private String TypeID;
    private String TypeName;
    /**
     * Shares the class's name; inside this class a bare MsgType in an expression resolves to this
     * field, not to the type.
     */
    private String MsgType;

    public String getTypeName() {
        return TypeName;
    }

    public void setTypeName(String typeName) {
        TypeName = typeName;
    }

    public String getTypeID() {
        return TypeID;
    }

    public void setTypeID(String typeID) {
        TypeID = typeID;
    }

    public String getMsgType() {
        return MsgType;
    }

    public void setMsgType(String msgType) {
        MsgType = msgType;
    }

    public MsgType(String typeID, String typeName, String msgType) {
        TypeID = typeID;
        TypeName = typeName;
        MsgType = msgType;
    }

    /**
     * Leaves all three fields null.
     */
    public MsgType() {
    }
}
