package com.ibm.ram.ccmdb.ws;

/**
 * The XML schema type MXLongType as a bean, with the properties that MXLongType_Ser and
 * MXLongType_Deser read and write.
 */
public class MXLongType implements java.io.Serializable {
    private long _value;
    private Boolean changed;

    public MXLongType() {
    }

    public long get_value() {
        return _value;
    }

    public void set_value(long _value) {
        this._value = _value;
    }

    public Boolean getChanged() {
        return changed;
    }

    public void setChanged(Boolean changed) {
        this.changed = changed;
    }
}
