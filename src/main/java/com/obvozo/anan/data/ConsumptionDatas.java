/*
 * Pairs a consumption-level name with an int. The constructor's second parameter, named typeId,
 * fills TypeNumber. toString returns that number as text, e.g. 3 becomes "3".
 */
package com.obvozo.anan.data;

/**
 * 消费水平
 */
public class ConsumptionDatas {

    String TypeName;
    int TypeNumber;

    public ConsumptionDatas() {

    }

    public ConsumptionDatas(String typeName, int typeId) {

        this.TypeName = typeName;
        this.TypeNumber = typeId;
    }

    public String getTypeName() {
        return TypeName;
    }

    public void setTypeName(String typeName) {
        TypeName = typeName;
    }

    public int getTypeNumber() {
        return TypeNumber;
    }

    public void setTypeNumber(int typeNumber) {
        TypeNumber = typeNumber;
    }

    @Override
    public String toString() {
        return String.valueOf(TypeNumber);
    }

}
