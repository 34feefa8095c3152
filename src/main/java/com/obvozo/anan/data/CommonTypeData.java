/*
 * Generic id-and-name pair for drop-down lists. The two-argument constructor takes the value first
 * and the text second. toString returns the id, so an adapter that calls toString shows the id
 * rather than the name.
 */
package com.obvozo.anan.data;

/**
 * 通用的bean，适用于下拉框
 */
public class CommonTypeData {

    private String TypeId;
    private String TypeName;

    public CommonTypeData() {

    }

    public CommonTypeData(String value, String text) {
        this.TypeId = value;
        this.TypeName = text;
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

    // TypeId 主键
    @Override
    public String toString() {
        return TypeId;
    }

}
