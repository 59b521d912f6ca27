package com.ibm.ram.ccmdb.ws;

/**
 * The XML schema type CLASSSTRUCTUREKeyType as a bean, with the properties that
 * CLASSSTRUCTUREKeyType_Helper, CLASSSTRUCTUREKeyType_Ser and CLASSSTRUCTUREKeyType_Deser read and
 * write.
 */
public class CLASSSTRUCTUREKeyType implements java.io.Serializable {
    private MXStringType CLASSSTRUCTUREID;

    public CLASSSTRUCTUREKeyType() {
    }

    public MXStringType getCLASSSTRUCTUREID() {
        return CLASSSTRUCTUREID;
    }

    public void setCLASSSTRUCTUREID(MXStringType CLASSSTRUCTUREID) {
        this.CLASSSTRUCTUREID = CLASSSTRUCTUREID;
    }
}
