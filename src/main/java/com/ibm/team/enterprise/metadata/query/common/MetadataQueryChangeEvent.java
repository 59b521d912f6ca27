/*
 * Describes one change to a metadata query: Type names the area that changed and SubType gives the
 * detail, defaulting to NA. Each constructor fills one payload (a name, a statement with optional
 * columns, or an expression) and leaves the other fields null. The getters for the other payloads
 * therefore return null.
 */
package com.ibm.team.enterprise.metadata.query.common;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MetadataQueryChangeEvent {

    public static enum Type {
        NAME_CHANGED,
        STREAM_SCOPE_CHANGED,
        MODE_CHANGED,
        FREE_FORM_PATTERN_CHANGED,
        TERM_CHANGED,
        SELECT_COLUMN_CHANGED,
        SELECT_SORT_COLUMN_CHANGED
    }

    public static enum SubType {
        NA, 
        TERM_CONDITION_ADDED,
        TERM_CONDITION_REMOVED,
        TERM_OPERATOR_CHANGED,
        TERM_CONDITION_VALUE_CHANGED,
        TERM_CLEARED,
        EXPRESSION_OPERATOR_CHANGED,
        SORT_COLUMN_ADDED, 
        SORT_COLUMN_REMOVED,
        SORT_COLUMN_CHANGED,
        SORT_COLUMN_REORDERED,
        COLUMN_ADDED, 
        COLUMN_REMOVED,
        COLUMN_CHANGED,
        COLUMN_REORDERED        
    }

    private Type type;
    private SubType subType;
    private String name;
    private Statement statement;
    private Expression expression;
    private List<AttributeSortColumn> sortColumns;
    private List<AttributeColumn> columns;

    public MetadataQueryChangeEvent(Type type, String name) {

        this.type = type;
        this.name = name;
        // Name events carry no detail, so the subtype is fixed to NA.
        subType = SubType.NA;
    }

    public MetadataQueryChangeEvent(Type type, SubType subType, Statement statement){

        this.type = type;
        this.statement = statement;
        // A null subtype becomes NA here and in the expression constructor, and the name
        // constructor always sets NA, so getSubType never returns null.
        if (subType==null)
            this.subType = SubType.NA;
        else
            this.subType = subType;
    }
   
    
    /**
     * The first element decides the payload. AttributeSortColumn is checked before AttributeColumn
     * because a sort column is also an AttributeColumn and would otherwise land in columns. Every
     * element must be of the first element's kind, or the cast throws ClassCastException. A null
     * or empty list leaves both lists null. Elements are copied into a new list. Example: [sortA,
     * sortB] gives getSortColumns() with two items and getColumns() null.
     */
    public MetadataQueryChangeEvent(Type type, SubType subType, Statement statement, List<?> columns){
    	this(type, subType, statement);
       	if (columns != null && columns.size() > 0){
    		if (columns.get(0) instanceof AttributeSortColumn){
    			  sortColumns = new ArrayList<AttributeSortColumn>();
    			  Iterator<?> iter = columns.iterator();
    				while (iter.hasNext()){
    					AttributeSortColumn column = (AttributeSortColumn)iter.next();
    					sortColumns.add(column);
    				}    				
    			} else if (columns.get(0) instanceof AttributeColumn){
    				this.columns = new ArrayList<AttributeColumn>();
    				Iterator<?> iter = columns.iterator();
    				while (iter.hasNext()){
    					AttributeColumn column = (AttributeColumn)iter.next();
    					this.columns.add(column);
    				}
    			}
    	}
    }
    
    public MetadataQueryChangeEvent(Type type, SubType subType, Expression expression) {

        this.type = type;
        this.expression = expression;
        if (subType==null)
            this.subType = SubType.NA;
        else
            this.subType = subType;
    }

    public Type getType() {
        return type;
    }

    public SubType getSubType() {
        return subType;
    }

    public String getName() {
        return name;
    }

    public Statement getStatement() {
        return statement;
    }

    public Expression getExpression() {
        return expression;
    }

	/**
	 * Returns the event's own list, or null when the event carried no sort columns.
	 */
	public List<AttributeSortColumn> getSortColumns() {
		return sortColumns;
	}
	
	public List<AttributeColumn> getColumns() {
		return columns;
	}
}
