/*
 * Base for query conditions that hold a value and the Term they belong to. Removing an expression
 * or changing its value reports TERM_CHANGED through the term's parent, but only when a parent
 * exists.
 */
package com.ibm.team.enterprise.metadata.query.common;

public abstract class Expression implements ISPARQLQuery, QueryJfsConstants {
    protected Term parent;
    protected Object value;

    public Expression(Term parent) {
        this.parent = parent;
    }

    /**
     * Detaches from the term before notifying, so the term no longer holds this expression when
     * the event is raised; with no parent, nothing happens.
     */
    public void remove() {
        if (parent != null) {
            parent.removeExpression(this);
            parent.getParent().notifyExpressionChanged(MetadataQueryChangeEvent.Type.TERM_CHANGED, MetadataQueryChangeEvent.SubType.TERM_CONDITION_REMOVED, this);
        }
    }

	public Term getParent() {
		return parent;
	}

    /**
     * The value is stored even without a parent, in which case no event is sent.
     */
    public void setValue(Object value) {
        this.value = value;
        if (parent!=null)
            parent.getParent().notifyExpressionChanged(MetadataQueryChangeEvent.Type.TERM_CHANGED, MetadataQueryChangeEvent.SubType.TERM_CONDITION_VALUE_CHANGED, this);
    }
    
    public Object getValue() {
        return value;
    }

}
