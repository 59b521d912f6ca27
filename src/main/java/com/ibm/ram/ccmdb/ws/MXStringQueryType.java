package com.ibm.ram.ccmdb.ws;

/**
 * The XML schema type MXStringQueryType as a bean, with the properties that MXStringQueryType_Ser
 * and MXStringQueryType_Deser read and write.
 */
public class MXStringQueryType implements java.io.Serializable {
    private String _value;
    private QueryOperatorType operator;

    public MXStringQueryType() {
    }

    public String get_value() {
        return _value;
    }

    public void set_value(String _value) {
        this._value = _value;
    }

    public QueryOperatorType getOperator() {
        return operator;
    }

    public void setOperator(QueryOperatorType operator) {
        this.operator = operator;
    }
}
