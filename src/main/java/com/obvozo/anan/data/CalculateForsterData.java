/*
 * Pairs a display name with a double value. toString returns that number as text, so an adapter
 * that renders through toString shows the value, e.g. 0.05 becomes "0.05", not the name.
 */
package com.obvozo.anan.data;

/**
 * 请求提成
 */
public class CalculateForsterData {
    String TypeName;
    double TypeId;

    /**
     * The no-argument constructor leaves the name null and the value 0.0 until the setters run.
     */
    public CalculateForsterData(){

    }

    public CalculateForsterData(String typeName,double typeId){

        this.TypeName=typeName;
        this.TypeId=typeId;
    }

    public String getTypeName() {
        return TypeName;
    }

    public void setTypeName(String typeName) {
        TypeName = typeName;
    }

    public double getTypeId() {
        return TypeId;
    }

    public void setTypeId(double typeId) {
        TypeId = typeId;
    }

    @Override
    public String toString() {
        return String.valueOf(TypeId);
    }
}
