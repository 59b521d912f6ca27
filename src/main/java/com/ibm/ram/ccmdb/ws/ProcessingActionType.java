/*
 * A fixed set of five processing actions. Each is a singleton that carries its string value and is
 * registered in a static map, so fromValue can return the shared instance for a given string.
 * Equality is by identity. readResolve maps deserialized copies back to the registered instance,
 * so identity comparison keeps working after Java serialization.
 */
package com.ibm.ram.ccmdb.ws;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.HashMap;

public class ProcessingActionType implements Serializable, com.ibm.ram.ccmdb.simpletype.ProcessingActionType {
    private String _value_;

	/**
	 * Declared before the constants, so the map exists when their constructors run; otherwise put
	 * would hit a null map during class initialization.
	 */
	private static HashMap<String,ProcessingActionType> _table_ = new HashMap<String,ProcessingActionType>();

    // Constructor
    protected ProcessingActionType(java.lang.String value) {
        _value_ = value;
        // Each new instance registers itself under its value. A second instance with the same
        // value would replace the earlier map entry.
        _table_.put(_value_,this);
    }

    public static final java.lang.String _Add = "Add";
    public static final java.lang.String _Change = "Change";
    public static final java.lang.String _Replace = "Replace";
    public static final java.lang.String _Delete = "Delete";
    public static final java.lang.String _AddChange = "AddChange";
    public static final ProcessingActionType Add = new ProcessingActionType(_Add);
    public static final ProcessingActionType Change = new ProcessingActionType(_Change);
    public static final ProcessingActionType Replace = new ProcessingActionType(_Replace);
    public static final ProcessingActionType Delete = new ProcessingActionType(_Delete);
    public static final ProcessingActionType AddChange = new ProcessingActionType(_AddChange);
    public java.lang.String getValue() { return _value_;}
    public static ProcessingActionType fromValue(java.lang.String value)
          throws java.lang.IllegalArgumentException {
        // Lookup is exact and case-sensitive: "Delete" returns Delete, while "delete" or null
        // finds nothing.
        ProcessingActionType enumeration = (ProcessingActionType)
            _table_.get(value);
        if ((enumeration != null) ){
            return enumeration;
        }
        // Any value not in the map ends here, with no message on the exception.
        throw new IllegalArgumentException();
    }
    public static ProcessingActionType fromString(String value)
          throws IllegalArgumentException {
        return fromValue(value);
    }
    /**
     * Identity comparison relies on callers reaching instances only through the constants,
     * fromValue or readResolve.
     */
    public boolean equals(Object obj) {return (obj == this);}
    /**
     * Derived from the value string. This stays consistent with equals, since equal objects are
     * always the same object.
     */
    public int hashCode() { return toString().hashCode();}
    public java.lang.String toString() { return _value_;}
    /**
     * Replaces a deserialized copy with the registered instance for its value. A value outside the
     * five makes fromValue throw IllegalArgumentException.
     */
    private java.lang.Object readResolve() throws ObjectStreamException { return fromValue(_value_);}

	/**
	 * These instance accessors return the static constants whatever the receiver is, so the
	 * constants can be reached through any instance.
	 */
	public ProcessingActionType getAdd() {
		return ProcessingActionType.Add;
	}

	public ProcessingActionType getAddChange() {
		return ProcessingActionType.AddChange;
	}

	public ProcessingActionType getChange() {
		return ProcessingActionType.Change;
	}

	public ProcessingActionType getDelete() {
		return ProcessingActionType.Delete;
	}

	public ProcessingActionType getReplace() {
		return ProcessingActionType.Replace;
	}
}
