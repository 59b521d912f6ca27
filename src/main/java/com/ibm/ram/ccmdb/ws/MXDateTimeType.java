package com.ibm.ram.ccmdb.ws;

/**
 * The XML schema type MXDateTimeType as a bean.
 */
public class MXDateTimeType implements java.io.Serializable {
    private java.util.Calendar _value;

    public MXDateTimeType() {
    }

    public java.util.Calendar get_value() {
        return _value;
    }

    public void set_value(java.util.Calendar _value) {
        this._value = _value;
    }
}
