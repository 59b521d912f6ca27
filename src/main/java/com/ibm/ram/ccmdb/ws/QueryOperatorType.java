/*
 * Defines eight query comparison operators as shared instances of a type-safe enumeration. Each
 * constant's constructor registers it in a static map from operator text to instance, and
 * fromValue looks instances up there. equals compares identity, and readResolve swaps a
 * deserialized copy for the registered constant, so identity still holds after Java serialization.
 */
package com.ibm.ram.ccmdb.ws;

public class QueryOperatorType implements java.io.Serializable, com.ibm.ram.ccmdb.simpletype.QueryOperatorType {
    private String _value_;
    /**
     * This must be declared above value1 to value8. Static fields initialize in text order and the
     * constructor puts into this map, so the map has to exist first.
     */
    private static java.util.HashMap<String,QueryOperatorType> _table_ = new java.util.HashMap<String, QueryOperatorType>();
    
    // Default constructor
    protected QueryOperatorType() {
    }
    
    /**
     * The holder class creates its instance on the first getInstance call; that instance has no
     * operator text and is not put in _table_.
     */
    private static class QueryOperatorTypeInstance {
        private static final QueryOperatorType _instance = new QueryOperatorType();
    }

    // Get the singleton instance
    public static QueryOperatorType getInstance() {
        return QueryOperatorTypeInstance._instance;
    }
    
    // Constructor
    protected QueryOperatorType(String value) {
        _value_ = value;
        // Registration is keyed by text, so a second instance with the same text would replace the
        // first one in the map.
        _table_.put(_value_,this);
    }

    public static final String _value1 = "=";
    public static final String _value2 = "!=";
    public static final String _value3 = "<";
    public static final String _value4 = "<=";
    public static final String _value5 = ">";
    public static final String _value6 = ">=";
    public static final String _value7 = "EW";
    public static final String _value8 = "SW";
    public static final QueryOperatorType value1 = new QueryOperatorType(_value1);
    public static final QueryOperatorType value2 = new QueryOperatorType(_value2);
    public static final QueryOperatorType value3 = new QueryOperatorType(_value3);
    public static final QueryOperatorType value4 = new QueryOperatorType(_value4);
    public static final QueryOperatorType value5 = new QueryOperatorType(_value5);
    public static final QueryOperatorType value6 = new QueryOperatorType(_value6);
    public static final QueryOperatorType value7 = new QueryOperatorType(_value7);
    public static final QueryOperatorType value8 = new QueryOperatorType(_value8);
    public String getValue() { return _value_;}
    public static QueryOperatorType fromValue(String value)
        throws IllegalArgumentException {
        // Example: fromValue(">=") returns value6. Unknown text or null finds no entry and throws
        // IllegalArgumentException.
        QueryOperatorType enumeration = (QueryOperatorType)
            _table_.get(value);
        if (enumeration==null) throw new IllegalArgumentException();
        return enumeration;
    }
    public static QueryOperatorType fromString(String value)
          throws IllegalArgumentException {
        return fromValue(value);
    }
    public boolean equals(Object obj) {return (obj == this);}
    public int hashCode() { return toString().hashCode();}
    public String toString() { return _value_;}
    /**
     * Maps a deserialized object back to the registered constant with the same text.
     */
    private Object readResolve() throws java.io.ObjectStreamException { return fromValue(_value_);}
    
    public QueryOperatorType getValue1() {
    	return QueryOperatorType.value1;
    }
    
    public QueryOperatorType getValue2() {
    	return QueryOperatorType.value2;
    }
    
    public QueryOperatorType getValue3() {
    	return QueryOperatorType.value3;
    }
    
    public QueryOperatorType getValue4() {
    	return QueryOperatorType.value4;
    }
    
    public QueryOperatorType getValue5() {
    	return QueryOperatorType.value5;
    }
    
    public QueryOperatorType getValue6() {
    	return QueryOperatorType.value6;
    }
    
    public QueryOperatorType getValue7() {
    	return QueryOperatorType.value7;
    }
    
    public QueryOperatorType getValue8() {
    	return QueryOperatorType.value8;
    }
    
}
