/*
 * Id-and-name pair for choosing a hearing type. Unlike the other pair types in this package,
 * toString returns the name, so an adapter that renders through toString shows the readable label.
 */
package com.obvozo.anan.data;

/**
 * 提醒：开庭公诉、开庭（民事、刑事、公诉人）开庭（民事、刑事
 */
public class RemindTimeData {

    String TypeId;
    String TypeName;

    public RemindTimeData() {

    }

    public RemindTimeData(String id, String name) {
        this.TypeId = id;
        this.TypeName = name;
    }

    public String getTypeId() {
        return TypeId;
    }

    public void setTypeId(String typeId) {
        TypeId = typeId;
    }

    public String getTypeName() {
        return TypeName;
    }

    public void setTypeName(String typeName) {
        TypeName = typeName;
    }

    @Override
    public String toString() {
        return TypeName;
    }

}
