package com.ibm.ram.ccmdb.ws;

/**
 * The XML schema type MXLongQueryType as a bean, with the properties that MXLongQueryType_Ser read
 * and write.
 */
public class MXLongQueryType implements java.io.Serializable {
    private String _value;
    private QueryOperatorType operator;

    public MXLongQueryType() {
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
