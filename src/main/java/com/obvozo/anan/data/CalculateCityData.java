/*
 * Holds one selectable entry with a type id, a display name and a file name. toString returns only
 * the id, so a list or spinner that renders items through toString shows the id and not the name.
 */
package com.obvozo.anan.data;

/**
 * 经济水平
 */
public class CalculateCityData {

    String TypeName;
    String TypeId;
    String FileName;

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

    public String getFileName() {
        return FileName;
    }

    public void setFileName(String fileName) {
        FileName = fileName;
    }

    @Override
    public String toString() {
        return TypeId;
    }

}
