/*
 * Holds a generated SQL statement together with its parameter types, its output column types and a
 * list mapping each placeholder position to a numbered query argument, and expands caller
 * arguments into placeholder order.
 */
package com.ibm.team.repository.service.internal.query.sqlgen;

import com.ibm.team.repository.common.internal.queryast.InputArg;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SqlQuery {

    private String fSqlQuery;
    private int[] fParmTypes;
    private List fOutputShape;
    private List fInputArgMap;
    
	public String query() {
		return fSqlQuery;
	}
	
	public void query(String q) {
		fSqlQuery = q;
	}
	
	public int[] parmTypes() {
		// Missing parameter types read as an empty array rather than null.
		if (fParmTypes == null) {fParmTypes = new int[0];}
		return fParmTypes;
	}
	
	/**
	 * inputArgMap must be set before this is called; each entry's 1-based number selects the
	 * declared type bound at that placeholder.
	 */
	public int[] expandedParmTypes() {
	    int[] types = new int[inputArgMap().size()];
	    int i = 0;
	    for (Iterator it = inputArgMap().iterator(); it.hasNext();) {
	        types[i++] = parmTypes()[((InputArg) it.next()).getNum() - 1];
        }
	    return types;
	}
	
	public Object[] expandedParms(Object[] parms) {
	    Object[] expanded = new Object[inputArgMap().size()];
	    int i = 0;
	    for (Iterator it = inputArgMap().iterator(); it.hasNext();) {
	        // One argument may fill several placeholders: entries numbered 2, 1, 2 with parms [x,
	        // y] give [y, x, y].
	        Object each = parms[((InputArg) it.next()).getNum() - 1]; // these arg values are numbered from 1
	        expanded[i++] = each;
        }
	    return expanded;
	}	
	
	// Use this when reading
	public List outputShape() {
		if (fOutputShape == null) { fOutputShape = new ArrayList();}
		return fOutputShape;
	}
	
	public List inputArgMap() {return fInputArgMap;}
	
	public void inputArgMap(List l) {fInputArgMap = l;}
	
	public void parmTypes(int[] t) {fParmTypes = t;}
	
	// Use this when writing
	public void outputShape(List l) {fOutputShape = l;}
	
	/**
	 * Returns 1-based column positions; for example, three output types give [1, 2, 3].
	 */
	public int[] oldOutputShape() {
		if (outputShape() == null) {return new int[0];}
		int n= outputShape().size();
		int[] out = new int[n];
		for (int i = 0; i < n; i++) {
			out[i] = i + 1;
		}
		return out;
	}
	
	public int[] toQueryTypeOutputShape() {
		if (outputShape() == null) {return new int[0];}
		int n= outputShape().size();
		int[] out = new int[n];
		for (int i = 0; i < n; i++) {
			// Every output shape entry must be a DataType, or the cast fails.
			out[i] = ((DataType) outputShape().get(i)).queryValue();
		}
		return out;
	}
	
}
