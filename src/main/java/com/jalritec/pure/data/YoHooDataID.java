package com.jalritec.pure.data;

/**
 * Dictionary type codes 1 to 15, each unique. getId returns the number given to each constant, not
 * ordinal(), so reordering constants keeps the codes unchanged.
 */
public enum YoHooDataID {
    SDItemDictionaryTypeLANGUAGE(1),//语言
    SDItemDictionaryTypeINTERESTS(2),//兴趣
    SDItemDictionaryTypeHEIGHT(3),//身高
    SDItemDictionaryTypeZODIAC(4),//星座
    SDItemDictionaryTypeSMOKING(5),//抽烟
    SDItemDictionaryTypeSEXUALITY(6),//cp关系
    SDItemDictionaryTypePRONOUNS(7),//对用户的称呼
    SDItemDictionaryTypeAGE(8),//年龄
    SDItemDictionaryTypeDRINKING(9),//喝酒
    SDItemDictionaryTypeDRUGS(10),//吸毒
    SDItemDictionaryTypeMOREGENDER(11),//更多性别
    SDItemDictionaryTypeINTERESTEDIN(12),//我感兴趣的
    SDItemDictionaryTypeMYBEDROOM(13),//心仪床伴类型
    SDItemDictionaryTypeGENDER(14),//性别
    SDItemDictionaryTypeMEMBERLEVEL(15);//会员等级

    private int id;

    YoHooDataID(int id){
        this.id = id;
    }

    public int getId(){
        return id;
    }
}
