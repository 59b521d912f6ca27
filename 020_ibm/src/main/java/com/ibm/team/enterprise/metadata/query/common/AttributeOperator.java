/*
 * Defines the six operators a metadata query term can use, each as a constant anonymous subclass
 * that turns an AttributeExpression into a SPARQL text fragment. Each generateSPARQL reads the
 * attribute's type and the expression's value to pick a literal form: numbers are written bare or
 * typed, booleans bare, and other values quoted after escapeLiteral. Operators are found by their
 * fixed identifier through availableOperators and are compared by identifier alone, while display
 * names come from the message bundle. COMPONENT_TREE values are lists whose entry at index 1 is a
 * boolean flag and whose chosen values start at index 2.
 */
package com.ibm.team.enterprise.metadata.query.common;

import java.util.ArrayList;
import java.util.List;

/**
 * Each instance pairs an identifier with a display name, neither changed after construction; the
 * anonymous subclasses below only supply generateSPARQL.
 */
public abstract class AttributeOperator implements IFilterRestriction {
    
    /**
     * These identifiers are the keys matched by getAttributeOperator and equals, so they must stay
     * the same whatever language the display names use.
     */
    public static final String OPERATOR_IS = "is"; //$NON-NLS-1$
    public static final String OPERATOR_IS_NOT = "is_not"; //$NON-NLS-1$
    public static final String OPERATOR_CONTAINS = "contains"; //$NON-NLS-1$
    public static final String OPERATOR_DOES_NOT_CONTAIN = "does_not_contain"; //$NON-NLS-1$
    public static final String OPERATOR_GREATER_OR_EQUALS = "greater_or_equal"; //$NON-NLS-1$
    public static final String OPERATOR_LESS_OR_EQUALS = "less_or_equal"; //$NON-NLS-1$

    public static final AttributeOperator IS = new AttributeOperator(
            OPERATOR_IS, Messages.getString("OPERATOR_IS")) { //$NON-NLS-1$
        // Returns only the object term and the closing dot of a triple pattern: a NUMBER value 120
        // becomes "120"^^xsd:double, then spaces and a dot, and a BOOLEAN is written bare as true
        // or false.
        public String generateSPARQL(AttributeExpression e) {
            StringBuffer r = new StringBuffer();
            
            // ?my_attr = "true" or ?my_attr1 = 120
            if(e.getAttribute().getType() == IAttribute.AttributeType.BOOLEAN) {
                r.append(String.valueOf(e.getValue()));
            } else if(e.getAttribute().getType() == IAttribute.AttributeType.NUMBER) {
                r.append('"').append(escapeLiteral(e.getValue())).append("\"^^xsd:double"); //$NON-NLS-1$ //$NON-NLS-2$
            } else if(e.getAttribute().getType() == IAttribute.AttributeType.COMPONENT_TREE) {
                // A component tree instead binds the attribute's display name as a variable, ends
                // that pattern with a dot and then adds a FILTER; a null value emits only the
                // final dot.
                Object value = e.getValue();
                if(value != null) {
                    r.append("    ").append("?").append(e.getAttribute().getDisplayName()).append("    ").append('.'); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                    
                    // FILTER (?my_attr IN (my_value1, my_value2))
                    r.append("FILTER (?").append(e.getAttribute().getDisplayName()).append("    "); //$NON-NLS-1$ //$NON-NLS-2$
                    // An empty string means nothing is selected, so the filter becomes NOT IN (),
                    // which excludes no value.
                    if(value instanceof String && value.toString().isEmpty()){
                        r.append("NOT IN ()"); //$NON-NLS-1$
                    } else if(value instanceof List && ((List)value).size() > 0){
                        List<?> valueset = (List<?>)value;
                        boolean checkAll = false;
                        // A two-entry list holds only the leading entries and no chosen values;
                        // its flag at index 1 decides the result: true swaps in the attribute's
                        // predefined values, false gives NOT IN ().
                        if(valueset.size() == 2) {
                            boolean f = Boolean.valueOf(valueset.get(1).toString());
                            if(f) {
                                valueset = e.getAttribute().getPredefinedValues();
                            } else {
                                checkAll = true;
                            }
                        }
                        if(!checkAll) {
                            r.append("IN ("); //$NON-NLS-1$
                            // start value in the value set;
                            for(int i=2; i < valueset.size(); i++) {
                                Object o = valueset.get(i);
                                r.append("\"").append(escapeLiteral(o)).append("\"").append(","); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                            }
                            // delete the last ','
                            r.deleteCharAt(r.length()-1);
                            r.append(")"); //$NON-NLS-1$
                        } else {
                            r.append("NOT IN ()"); //$NON-NLS-1$
                        }
                    }
                    // Closes the FILTER parenthesis opened above.
                    r.append(")"); //$NON-NLS-1$
                }
            } else {
                r.append('"').append(escapeLiteral(e.getValue())).append('"');
            }
            r.append("    ").append('.'); //$NON-NLS-1$
            
            return r.toString();
        }
    };

    public static final AttributeOperator IS_NOT = new AttributeOperator(
            OPERATOR_IS_NOT, Messages.getString("OPERATOR_IS_NOT")) { //$NON-NLS-1$
        // Builds a complete FILTER; NUMBER values are written unquoted and unescaped, so an
        // attribute Size with value 5 gives FILTER    (?Size    !=    5).
        public String generateSPARQL(AttributeExpression e) {
            StringBuffer r = new StringBuffer("FILTER"); //$NON-NLS-1$
            // FILTER(?my_attr != "value")
            r.append("    ").append("(?").append(e.getAttribute().getDisplayName()).append("    "); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            if(e.getAttribute().getType() == IAttribute.AttributeType.NUMBER) {
                r.append("!=").append("    "); //$NON-NLS-1$ //$NON-NLS-2$
                r.append(e.getValue());                
            } else if(e.getAttribute().getType() == IAttribute.AttributeType.COMPONENT_TREE) {
                Object value = e.getValue();
                // A two-entry list whose flag is true gets the predefined values; with a false
                // flag the list stays as it is, nothing is written, and the result is NOT IN ().
                if(value != null && value instanceof List<?>) {
                    List<?> valueset = (List<?>)value;
                    r.append("NOT IN ("); //$NON-NLS-1$
                    if(valueset.size() == 2) {
                        boolean f = Boolean.valueOf(valueset.get(1).toString());
                        if(f) {
                            valueset = e.getAttribute().getPredefinedValues();
                        }
                    }
                    // at least has one valid value.
                    if(valueset.size() > 2) {
                        // start value in the value set;
                        for(int i=2; i < valueset.size(); i++) {
                            Object o = valueset.get(i);
                            r.append("\"").append(escapeLiteral(o)).append("\"").append(","); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                        }
                        // delete the last ','
                        r.deleteCharAt(r.length()-1);
                    }
                    r.append(")"); //$NON-NLS-1$
                }
            } else {
                r.append("!=").append("    "); //$NON-NLS-1$ //$NON-NLS-2$
                r.append('"').append(escapeLiteral(e.getValue())).append('"');
            }
            // Closes the parenthesis opened right after FILTER.
            r.append(')');
            
            return r.toString();
        }
    };
    
    public static final AttributeOperator CONTAINS = new AttributeOperator(
            OPERATOR_CONTAINS, Messages.getString("OPERATOR_CONTAINS")) { //$NON-NLS-1$
        // Produces FILTER    (fn:contains(?Name, "value")); a NUMBER value is passed unquoted, so
        // the match is made against its text.
        public String generateSPARQL(AttributeExpression e) {
            StringBuffer r = new StringBuffer("FILTER"); //$NON-NLS-1$
            // FILTER( fn:contains (?my_attr, "value") )
            r.append("    ").append("(fn:contains").append("(?").append(e.getAttribute().getDisplayName()).append(", "); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
            if(e.getAttribute().getType() == IAttribute.AttributeType.NUMBER) {
                r.append(e.getValue());
            } else {
                r.append('"').append(escapeLiteral(e.getValue())).append('"');
            }
            r.append("))"); //$NON-NLS-1$
            
            return r.toString();
        }
    };
    
    public static final AttributeOperator DOES_NOT_CONTAIN = new AttributeOperator(
            OPERATOR_DOES_NOT_CONTAIN, Messages.getString("OPERATOR_DOES_NOT_CONTAIN")) { //$NON-NLS-1$
        // Same layout as CONTAINS, with the call negated by !.
        public String generateSPARQL(AttributeExpression e) {
            StringBuffer r = new StringBuffer("FILTER"); //$NON-NLS-1$
            // FILTER( !fn:contains (?my_attr, "value") )
            r.append("    ").append("(!fn:contains").append("(?").append(e.getAttribute().getDisplayName()).append(", "); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
            if(e.getAttribute().getType() == IAttribute.AttributeType.NUMBER) {
                r.append(e.getValue());
            } else {
                r.append('"').append(escapeLiteral(e.getValue())).append('"');
            }
            r.append("))"); //$NON-NLS-1$
            
            return r.toString();
        }
    };

    public static final AttributeOperator GREATER_OR_EQUALS = new AttributeOperator(OPERATOR_GREATER_OR_EQUALS, Messages.getString("OPERATOR_GREATER_OR_EQUALS")) { //$NON-NLS-1$
        // Numbers compare as bare values and everything else as quoted strings, so in string order
        // "10" sorts before "9".
        public String generateSPARQL(AttributeExpression e) {
            StringBuffer r = new StringBuffer("FILTER");     //$NON-NLS-1$
            
            // FILTER(?my_attr >= 10)
            r.append("    ").append("(?").append(e.getAttribute().getDisplayName()).append("    "); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            r.append(">=").append("    "); //$NON-NLS-1$ //$NON-NLS-2$
            if(e.getAttribute().getType() == IAttribute.AttributeType.NUMBER) {
                r.append(e.getValue());
            } else {
                r.append('"').append(escapeLiteral(e.getValue())).append('"');
            }
            r.append(')');            
            return r.toString();
        }
    };
   
    public static final AttributeOperator LESS_OR_EQUALS = new AttributeOperator(OPERATOR_LESS_OR_EQUALS, Messages.getString("OPERATOR_LESS_OR_EQUALS")) { //$NON-NLS-1$
        // Same layout as GREATER_OR_EQUALS with <= in place of >=.
        public String generateSPARQL(AttributeExpression e) {
            StringBuffer r = new StringBuffer("FILTER");   //$NON-NLS-1$
            // FILTER(?my_attr <= 10)
            r.append("    ").append("(?").append(e.getAttribute().getDisplayName()).append("    "); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            r.append("<=").append("    "); //$NON-NLS-1$ //$NON-NLS-2$
            if(e.getAttribute().getType() == IAttribute.AttributeType.NUMBER) {
                r.append(e.getValue());
            } else {
                r.append('"').append(escapeLiteral(e.getValue())).append('"');
            }
            r.append(')'); 
            return r.toString();
        }
    };
    
    /**
     * Search order for getAttributeOperator; the first operator with a matching identifier is
     * returned.
     */
    public static AttributeOperator[] availableOperators = new AttributeOperator[] {
        IS, IS_NOT, CONTAINS, DOES_NOT_CONTAIN, GREATER_OR_EQUALS, LESS_OR_EQUALS
    };
    
    private String identifier;
    private String displayName;
    
    public AttributeOperator(String identifier, String displayName) {
        this.identifier = identifier;
        this.displayName = displayName;
    }
    
    public String getIdentifier() {
        return identifier;
    }
    
    public String getDisplayName() {
        return displayName;
    }
    
    /**
     * These operators add no prefix declarations; a new empty list is returned on each call.
     */
    public List<String> getPrefixes() {
        return new ArrayList<String>(0);
    }
    
    public boolean isFilterRequired() {
        return true;
    }
    
    /**
     * Equality rests on the identifier alone, so two operators with the same identifier are equal
     * even if their display names differ.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof AttributeOperator) {
            return ((AttributeOperator)obj).getIdentifier().equals(identifier);
        }
        return false;
    }
    
    /**
     * Linear search of availableOperators; returns null when no identifier matches, including when
     * the argument is null.
     */
    public static AttributeOperator getAttributeOperator(String operatorIdentifier) {
        for (AttributeOperator operator : availableOperators) {
            if (operator.getIdentifier().equals(operatorIdentifier)) {
                return operator;
            }
        }
        return null;
    }
    
    /**
     * Escapes backslash, both quote marks, newline and carriage return so the value can sit inside
     * a quoted SPARQL literal: the text say "hi" becomes say \"hi\". A null value becomes the text
     * null.
     */
    private static String escapeLiteral(Object value) {
        String s = String.valueOf(value);
        StringBuilder b = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
            case '\\': b.append("\\\\"); break; //$NON-NLS-1$
            case '"': b.append("\\\""); break; //$NON-NLS-1$
            case '\'': b.append("\\'"); break; //$NON-NLS-1$
            case '\n': b.append("\\n"); break; //$NON-NLS-1$
            case '\r': b.append("\\r"); break; //$NON-NLS-1$
            default: b.append(c);
            }
        }
        return b.toString();
    }
}
