/*
 * Wraps a query change event, which may be null, for working-copy listeners. Most accessors pass
 * through to it and return null when it is absent. The exceptions are the subtype accessor, which
 * falls back to SubType.NA, and the expression check, which answers false, so callers can switch
 * on them without checking for null.
 */
package com.ibm.team.enterprise.metadata.ui.query.event;

import com.ibm.team.enterprise.metadata.query.common.Expression;
import com.ibm.team.enterprise.metadata.query.common.MetadataQueryChangeEvent;
import com.ibm.team.enterprise.metadata.query.common.MetadataQueryChangeEvent.SubType;
import com.ibm.team.enterprise.metadata.query.common.MetadataQueryChangeEvent.Type;
import com.ibm.team.enterprise.metadata.query.common.Statement;

public class WorkingCopyChangeEvent {
    /**
     * May be null. Every accessor except getMetadataQueryChangeEvent checks this before using it.
     */
    private MetadataQueryChangeEvent queryEvent;
    
    public WorkingCopyChangeEvent(MetadataQueryChangeEvent queryEvent) {
        this.queryEvent = queryEvent;
    }

    public Expression getExpression() {
    	if (queryEvent != null) {
    		return queryEvent.getExpression();
    	}
    	return null;
    }
    
    public Type getMetadataQueryChangeEventType() {
    	if (queryEvent != null) {
    		return queryEvent.getType();
    	}
    	return null;
    }
    
    public SubType getMetadataQueryChangeEventSubType() {
    	if (queryEvent != null) {
    		return queryEvent.getSubType();
    	}
    	// NA rather than null, so a switch or comparison on the subtype works even with no wrapped
    	// event.
    	return SubType.NA;
    }
    
    public MetadataQueryChangeEvent getMetadataQueryChangeEvent() {
    	return queryEvent;
    }
    
    public Statement getStatement() {
    	if (queryEvent != null) {
    		return queryEvent.getStatement();
    	}
    	return null;
    }
    
    /**
     * True only when a wrapped event exists and its type is TERM_CHANGED. Every other type, and a
     * null event, gives false.
     */
    public boolean isExpressionChangeEventType() {
    	
    	if (queryEvent == null) {
    		return false;
    	}
    	if (queryEvent.getType() == MetadataQueryChangeEvent.Type.TERM_CHANGED) {
    		return true;
    	}
    	
    	return false;
    }
}
