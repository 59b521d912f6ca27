package com.ibm.ram.ccmdb.ws;

/**
 * The XML schema type MXStringType as a bean, with the properties that MXStringType_Ser and
 * MXStringType_Deser read and write.
 */
public class MXStringType implements java.io.Serializable {
    private String _value;
    private Boolean changed;

    public MXStringType() {
    }

    public String get_value() {
        return _value;
    }

    public void set_value(String _value) {
        this._value = _value;
    }

    public Boolean getChanged() {
        return changed;
    }

    public void setChanged(Boolean changed) {
        this.changed = changed;
    }
}
