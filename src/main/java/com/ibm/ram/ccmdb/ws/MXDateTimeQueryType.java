package com.ibm.ram.ccmdb.ws;

/**
 * The XML schema type MXDateTimeQueryType as a bean, with the properties that
 * MXDateTimeQueryType_Deser read and write.
 */
public class MXDateTimeQueryType implements java.io.Serializable {
    private java.util.Calendar _value;
    private QueryOperatorType operator;

    public MXDateTimeQueryType() {
    }

    public java.util.Calendar get_value() {
        return _value;
    }

    public void set_value(java.util.Calendar _value) {
        this._value = _value;
    }

    public void setOperator(QueryOperatorType operator) {
        this.operator = operator;
    }
}
