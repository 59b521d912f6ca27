package com.ibm.team.jfs.app.query.ast;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

/**
 * A property path, an operator kind and one or more values. Values are kept as query text, with
 * their quotes.
 */
public abstract class Term extends Node {

    private String propertyName;
    private List<String> values = new ArrayList<String>(1);
    private OperatorKind kind;
    private Datatype datatype = null;

    public static enum Datatype {
        dateTime;
    };

    protected Term(String name, OperatorKind kind, String value) {
        this.propertyName = name;
        this.kind = kind;
        this.addValue(value);
    }

    /**
     * Leaves the value list empty, so the caller must add values afterwards, as the "in" parse
     * does.
     */
    protected Term(String name, OperatorKind kind) {
        this.propertyName = name;
        this.kind = kind;
    }

    public String getPropertyName() {
        return propertyName;
    }

    public List<String> getPropertyNameList() {
        List<String> response = new ArrayList<String>();

        if (this.propertyName != null) {
            // For example, "a:b/c" gives ["a:b", "c"]. A null name gives an empty list.
            String[] parts = this.propertyName.split("/");

            for (int i = 0; i < parts.length; ++i) {
                response.add(parts[i]);
            }

            return response;
        } else {
            return response;
        }
    }

    public void setPropertyName(String propertyName) {
        this.propertyName = propertyName;
    }

    /**
     * Returns only the first value, with "^^xsd:dateTime" appended when the datatype is set. The
     * list must not be empty.
     */
    public String getValue() {
        if (this.datatype == null) {
            return this.values.get(0);
        } else {
            return String.format("%s^^xsd:%s", this.values.get(0), this.datatype.toString());
        }
    }

    public List<String> getValues() {
        // Returns the live list, so changes made by the caller affect this term.
        return this.values;
    }

    public void addValue(String value) {
        this.values.add(value);
    }

    /**
     * Set the value of this term. The value is wrapped in double quotes unless it is already quoted.
     *
     * @param value
     */
    public void setValue(String value) {
        // Replaces only the first value, so one must already exist.
        if (value.startsWith("\"") && value.endsWith("\"")) {
            this.values.set(0, value);
        } else {
            this.values.set(0, String.format("\"%s\"", value));
        }
    }

    public void setValue(Integer value) {
        this.setDatatype(null);
        this.setValue(value.toString());
    }

    public void setValue(Boolean value) {
        this.setDatatype(null);
        this.setValue(value.toString());
    }

    public void setValue(URI value) {
        this.setDatatype(null);
        this.setValue(String.format("<%s>", value.toString()));
    }

    public OperatorKind getOperatorKind() {
        return this.kind;
    }

    public String getOperator() {
        switch (this.kind) {
        case Equal:
            return "=";
        case NotEqual:
            return "!=";
        case LessThan:
            return "<";
        case LessThanOrEqual:
            return "<=";
        case GreaterThan:
            return ">";
        case GreaterThanOrEqual:
            return ">=";
        case In:
            return "in";
        }

        return null;
    }

    public Datatype getDatatype() {
        return this.datatype;
    }

    public void setDatatype(Datatype datatype) {
        this.datatype = datatype;
    }

    @Override
    public String toString() {

        return String.format("%s %s %s", this.propertyName, this.getOperator(), this.getValue());
    }
}
