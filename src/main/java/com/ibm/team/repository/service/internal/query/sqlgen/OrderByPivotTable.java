package com.ibm.team.repository.service.internal.query.sqlgen;

import com.ibm.team.repository.common.internal.queryast.OrderByStateExtensions;
import com.ibm.team.lpa.common.util.JazzStringBuilder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Holder of the Common Table Expressions necessary to reference and pivot table for Order By clauses.
 */
public class OrderByPivotTable{
	
	// The name of the table that hold the common table expression and will appear in the order by clause
	private String fCTETable;
	
	// A set of columns holding the pivoted value(s).
	private List<String> fColumns = new ArrayList<String>();
	
	private String fJoinColumn;
	
	// Normalized representation order by clause extensions we will need when building the cte
	private List<OrderByStateExtensions> fOrderBys = new ArrayList<OrderByStateExtensions>();
	
	/**
	 * When set, toString shows this query instead of the table and column list.
	 */
	private String fInLinedQuery;
	
	public OrderByPivotTable(String cteTable) {
		cteTable(cteTable);
	}
	
	public void cteTable(String aName) {
		fCTETable = aName;
	}
	
	public String cteTable() {
		return fCTETable;
	}

	public List<String> columns() {
		return fColumns;
	}
	
	public void inlinedQuery(String aQuery) {
		fInLinedQuery = aQuery;
	}
	
	public String inLinedQuery() {
		return fInLinedQuery;
	}
	
	public void joinColumn(String column) {
		fJoinColumn = column;
	}
	
	public String joinColumn() {
		return fJoinColumn;
	}

	public List<OrderByStateExtensions> orderBys() {
		return fOrderBys;
	}
	
	@Override
	public String toString() {
		JazzStringBuilder b = new JazzStringBuilder(getClass().getSimpleName());
		b.openParen();
	    if (inLinedQuery() == null) {
	        defaultCTEStringOn(b);
	    } else {
	        b.append(inLinedQuery());
	    }
		b.closeParen();
		return b.toString();
	}

	/**
	 * For table T with columns a, b, this appends T, then "a, b" between brackets.
	 */
	private void defaultCTEStringOn(JazzStringBuilder b) {
		b.append(cteTable()).space().openBracket();
		for (Iterator<String> it = columns().iterator(); it.hasNext();) {
			b.append(it.next());
			if (it.hasNext()) b.commaSpace();
		}
		b.closeBracket();
	}
	
	/**
	 * Uses the first order-by only, so it throws if no order-by has been added.
	 */
	public String path() {
		return (orderBys().get(0)).getField().getPath();
	}
	
	/**
	 * Matches case-insensitively. A null name never matches.
	 */
	public boolean hasColumn(String aName) {
		for (String eachCol : columns()) {
			if (eachCol.equalsIgnoreCase(aName)) return true;
		}
		return false;
	}

}
