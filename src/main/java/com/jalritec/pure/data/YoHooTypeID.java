/*
 * Enum of two item types, each tied to a fixed integer returned by getType.
 */
package com.jalritec.pure.data;

public enum YoHooTypeID {
    SDItemTYPE_DETAIL(1),//详细资料
    SDItemTYPE_BEDROOM(2);//心仪床伴类型

    private int type;

    YoHooTypeID(int type){
        this.type = type;
    }

    public int getType(){
        return type;
    }
}
