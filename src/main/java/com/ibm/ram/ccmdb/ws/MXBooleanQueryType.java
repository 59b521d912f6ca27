package com.ibm.ram.ccmdb.ws;

/**
 * The XML schema type MXBooleanQueryType as a bean, with the properties that
 * MXBooleanQueryType_Ser and MXBooleanQueryType_Deser read and write.
 */
public class MXBooleanQueryType implements java.io.Serializable {
    private boolean _value;
    private QueryOperatorType operator;

    public MXBooleanQueryType() {
    }

    public boolean is_value() {
        return _value;
    }

    public void set_value(boolean _value) {
        this._value = _value;
    }

    public QueryOperatorType getOperator() {
        return operator;
    }

    public void setOperator(QueryOperatorType operator) {
        this.operator = operator;
    }
}
