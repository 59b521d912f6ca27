package com.ibm.ram.ccmdb.ws;

/**
 * The XML schema type MXDoubleType as a bean.
 */
public class MXDoubleType implements java.io.Serializable {
    private double _value;

    public MXDoubleType() {
    }

    public double get_value() {
        return _value;
    }

    public void set_value(double _value) {
        this._value = _value;
    }
}
