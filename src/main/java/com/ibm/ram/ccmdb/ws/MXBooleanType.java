package com.ibm.ram.ccmdb.ws;

/**
 * The XML schema type MXBooleanType as a bean, with the properties that MXBooleanType_Ser and
 * MXBooleanType_Deser read and write.
 */
public class MXBooleanType implements java.io.Serializable {
    private boolean _value;
    private Boolean changed;

    public MXBooleanType() {
    }

    public boolean is_value() {
        return _value;
    }

    public void set_value(boolean _value) {
        this._value = _value;
    }

    public Boolean getChanged() {
        return changed;
    }

    public void setChanged(Boolean changed) {
        this.changed = changed;
    }
}
