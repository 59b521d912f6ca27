/*
 * Six shared operator instances turn an AttributeExpression into a SPARQL text fragment, each
 * through an anonymous subclass that overrides generateSPARQL. IS emits only a literal closed by
 * SPACING and '.', which fits the object slot of a triple pattern. The other five emit a FILTER
 * over the variable ?<attribute display name>. Values are rendered by attribute type: a NUMBER is
 * written raw in the FILTER forms, and any other type is quoted and escaped through escapeLiteral.
 * getAttributeOperator finds an instance by identifier in availableOperators, and equals compares
 * identifiers only.
 */
package com.ibm.team.enterprise.metadata.query.common;

import java.util.ArrayList;
import java.util.List;

/**
 * Defines the comparison operations between attributes and values of metadata query conditions.
 *
 * Each operator generates the SPARQL fragment that compares an attribute (the first value)
 * with a constant or value (the second value).
 */
public abstract class AttributeOperator implements IFilterRestriction{

	/**
	 * Stable identifiers passed to the constructors below; getAttributeOperator and equals match
	 * on these, while the display names come from Messages.
	 */
	public static final String OPERATOR_IS = "is",
                               OPERATOR_IS_NOT = "is_not",
                               OPERATOR_CONTAINS = "contains",
                               OPERATOR_DOES_NOT_CONTAIN = "does_not_contain",
                               OPERATOR_GREATER_OR_EQUALS = "greater_or_equal",
                               OPERATOR_LESS_OR_EQUALS = "less_or_equal";	
	
    /**
     * Example: a NUMBER attribute with value 5 yields "5"^^xsd:double followed by four spaces and
     * a dot, a BOOLEAN true yields true with the same ending, and any other type with value a"b
     * yields "a\"b" with that ending.
     */
    public static final AttributeOperator IS = new AttributeOperator(OPERATOR_IS, Messages.getString("OPERATOR_IS")) { //$NON-NLS-1$
        public String generateSPARQL(AttributeExpression expr) {
            StringBuffer buf = new StringBuffer();
            // Booleans are appended as the value's string form, with no quotes and no escaping.
            if (expr.getAttribute().getType() == IAttribute.AttributeType.BOOLEAN)
            	buf.append(expr.getValue());    
            else if(expr.getAttribute().getType() == IAttribute.AttributeType.NUMBER)
            	buf.append('"').append(escapeLiteral(expr.getValue())).append('"').append("^^xsd:double");
            else
            	buf.append('"').append(escapeLiteral(expr.getValue())).append('"');  
            // SPACING, which is four spaces, and '.' close the fragment as a triple pattern.
            buf.append(ISPARQLQuery.SPACING).append('.');
            return buf.toString();
        }
    };
        
    /**
     * Example: display name size with NUMBER value 10 gives FILTER    (?size    !=    10), with
     * SPACING between tokens; for any other type the value is quoted, as in (?name    !=
     * "abc").
     */
    public static final AttributeOperator IS_NOT = new AttributeOperator(OPERATOR_IS_NOT, Messages.getString("OPERATOR_IS_NOT")) { //$NON-NLS-1$
        public String generateSPARQL(AttributeExpression expr) {
            StringBuffer buf = new StringBuffer("FILTER");
            // The attribute's display name is used verbatim as the variable name after '?'.
            buf.append(ISPARQLQuery.SPACING).append("(?").append(expr.getAttribute().getDisplayName()).append(ISPARQLQuery.SPACING);  //$NON-NLS-1$
            buf.append("!=").append(ISPARQLQuery.SPACING); //$NON-NLS-1$
            // A NUMBER value is appended raw, so its string form must already be a numeric
            // literal; every other type is written as a quoted string.
            if(expr.getAttribute().getType() == IAttribute.AttributeType.NUMBER)
            	buf.append(expr.getValue());
            else
            	buf.append('"').append(escapeLiteral(expr.getValue())).append('"');           
            buf.append(')');
            return buf.toString();
        }
    };
    
    /**
     * Example: display name title with value abc gives FILTER    (fn:contains(?title, "abc")); the
     * closing "))" ends both the function call and the FILTER parenthesis.
     */
    public static final AttributeOperator CONTAINS = new AttributeOperator(OPERATOR_CONTAINS, Messages.getString("OPERATOR_CONTAINS")) { //$NON-NLS-1$
        public String generateSPARQL(AttributeExpression expr) {
        	StringBuffer buf = new StringBuffer("FILTER");
        	buf.append(ISPARQLQuery.SPACING).append("(fn:contains"); //$NON-NLS-1$
        	buf.append("(?").append(expr.getAttribute().getDisplayName()).append(", "); //$NON-NLS-1$ //$NON-NLS-2$
        	if(expr.getAttribute().getType() == IAttribute.AttributeType.NUMBER)
            	buf.append(expr.getValue());
            else
            	buf.append('"').append(escapeLiteral(expr.getValue())).append('"');   
            buf.append("))");

            return buf.toString();
        }
    };
    
    /**
     * Same shape as CONTAINS, with '!' negating the call, for example FILTER
     * (!fn:contains(?title, "abc")).
     */
    public static final AttributeOperator DOES_NOT_CONTAIN = new AttributeOperator(OPERATOR_DOES_NOT_CONTAIN, Messages.getString("OPERATOR_DOES_NOT_CONTAIN")) { //$NON-NLS-1$
        public String generateSPARQL(AttributeExpression expr) {
        	StringBuffer buf = new StringBuffer("FILTER");
        	buf.append(ISPARQLQuery.SPACING).append("(!fn:contains"); //$NON-NLS-1$
        	buf.append("(?").append(expr.getAttribute().getDisplayName()).append(", "); //$NON-NLS-1$ //$NON-NLS-2$
        	if(expr.getAttribute().getType() == IAttribute.AttributeType.NUMBER)
            	buf.append(expr.getValue());
            else
            	buf.append('"').append(escapeLiteral(expr.getValue())).append('"');   
            buf.append("))");

            return buf.toString();
        }
    };
    
        /**
         * Emits FILTER    (?name    >=    value); a non-NUMBER value is quoted, so such attributes
         * are compared as string literals.
         */
        public static final AttributeOperator GREATER_OR_EQUALS = new AttributeOperator(OPERATOR_GREATER_OR_EQUALS, Messages.getString("OPERATOR_GREATER_OR_EQUALS")) { //$NON-NLS-1$
        public String generateSPARQL(AttributeExpression expr) {
        	StringBuffer buf = new StringBuffer("FILTER");
        	buf.append(ISPARQLQuery.SPACING).append("(?").append(expr.getAttribute().getDisplayName()).append(ISPARQLQuery.SPACING);  //$NON-NLS-1$
            buf.append(">=").append(ISPARQLQuery.SPACING); //$NON-NLS-1$
            if(expr.getAttribute().getType() == IAttribute.AttributeType.NUMBER)
            	buf.append(expr.getValue());
            else
            	buf.append('"').append(escapeLiteral(expr.getValue())).append('"');           
            buf.append(')'); 
            return buf.toString();
        }
    };
        
    /**
     * Mirror of GREATER_OR_EQUALS using <=; display name size with NUMBER value 3 yields FILTER
     * (?size    <=    3).
     */
    public static final AttributeOperator LESS_OR_EQUALS = new AttributeOperator(OPERATOR_LESS_OR_EQUALS, Messages.getString("OPERATOR_LESS_OR_EQUALS")) { //$NON-NLS-1$
        public String generateSPARQL(AttributeExpression expr) {
        	StringBuffer buf = new StringBuffer("FILTER");
        	buf.append(ISPARQLQuery.SPACING).append("(?").append(expr.getAttribute().getDisplayName()).append(ISPARQLQuery.SPACING);  //$NON-NLS-1$
            buf.append("<=").append(ISPARQLQuery.SPACING); //$NON-NLS-1$
            if(expr.getAttribute().getType() == IAttribute.AttributeType.NUMBER)
            	buf.append(expr.getValue());
            else
            	buf.append('"').append(escapeLiteral(expr.getValue())).append('"');           
            buf.append(')');
            return buf.toString();
        }
    };
    	
	/**
	 * Defines the valid operators to be utilized with metadata query
	 *
	 */
    public static AttributeOperator[] availableOperators = 
        new AttributeOperator[] {
    		IS, IS_NOT, CONTAINS, DOES_NOT_CONTAIN, GREATER_OR_EQUALS, LESS_OR_EQUALS
        };
    
    /**
     * Makes a value fit inside a double-quoted SPARQL literal. Backslash, both quote kinds,
     * newline, carriage return, tab, backspace and form feed become backslash sequences, and every
     * other character is copied unchanged. String.valueOf turns a null value into the text null.
     * Example: a"b\c becomes a\"b\\c.
     */
    private static String escapeLiteral(Object value) {
        String s = String.valueOf(value);
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '\\': sb.append("\\\\"); break;
                case '"': sb.append("\\\""); break;
                case '\'': sb.append("\\'"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\t': sb.append("\\t"); break;
                case '\b': sb.append("\\b"); break;
                case '\f': sb.append("\\f"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Linear search of availableOperators by identifier. It returns the first match, or null for
     * an unknown id; for example "is_not" returns IS_NOT.
     */
    public static AttributeOperator getAttributeOperator(String id) {
    	for(AttributeOperator operator : availableOperators){
    		if(operator.getIdentifier().equals(id)) return operator; 
    	}
    	return null;
    }
    
    /**
     * identifier is the key used by lookup and equality; displayName is not used by any logic in
     * this class.
     */
    private String identifier;
    private String displayName;
        
    /**
     * Create a new operator
     * @param identifier the operator
     * @param displayName read as it will appear
     */
    public AttributeOperator(String identifier, String displayName) {
        this.identifier = identifier;
        this.displayName = displayName;
    }    

    public String getIdentifier() {
        return identifier;
    }

    public String getDisplayName(){
        return displayName;
    }

	/**
	 * Each operator here inherits true, including IS, whose fragment is not a FILTER.
	 */
	public boolean isFilterRequired() {
		return true;
	}
	
	
	/**
	 * A new empty list on each call, because none of these operators declares a prefix.
	 */
	public List<String> getPrefixes(){
		return new ArrayList<String>(0);
	}
	
    /**
     * Equality rests on the identifier alone, so an operator built with the same identifier but
     * another display name still equals the matching constant.
     */
    public boolean equals(Object obj) {
        if(obj instanceof AttributeOperator)
            return ((AttributeOperator)obj).getIdentifier().equals(identifier);
        return false;
    }    
	
}
