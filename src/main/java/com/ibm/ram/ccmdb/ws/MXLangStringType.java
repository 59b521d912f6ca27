package com.ibm.ram.ccmdb.ws;

/**
 * The XML schema type MXLangStringType as a bean.
 */
public class MXLangStringType implements java.io.Serializable {
    private String _value;

    public MXLangStringType() {
    }

    public String get_value() {
        return _value;
    }

    public void set_value(String _value) {
        this._value = _value;
    }
}
