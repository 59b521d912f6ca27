package com.ibm.team.jfs.app.query.ast;

import java.util.ArrayList;
import java.util.List;

/**
 * Top-level query nodes in order, plus a sort property and a limit.
 */
public class Query extends ArrayList<Node> {

	private static final long serialVersionUID = 8567507489838703748L;
	
	/**
	 * A null sort property means the order is unspecified. A limit of 0 means there is no limit.
	 * setLimit accepts any int.
	 */
	public final static String SORT_ORDER_UNSPECIFIED = null;
	public final static int LIMIT_UNLIMITED = 0;

	/**
	 * The direction of the sort property; a "-" before the property in the query text means DESC.
	 */
	public static enum SortOrder {
		ASC, DESC
	}

	private String sortProperty = SORT_ORDER_UNSPECIFIED;
	private SortOrder sortOrder = SortOrder.ASC;
	private int limit = LIMIT_UNLIMITED;
	private int offset = 0;
	
	public String getSortProperty() {
		return sortProperty;
	}

	public void setSortProperty(String sortProperty) {
		this.sortProperty = sortProperty;
	}

	public SortOrder getSortOrder() {
		return sortOrder;
	}
	public void setSortOrder(SortOrder sortOrder) {
		this.sortOrder = sortOrder;
	}

	/**
	 * The number of results to skip; 0 skips none.
	 */
	public int getOffset() {
		return offset;
	}
	public void setOffset(int offset) {
		this.offset = offset;
	}

	public int getLimit() {
		return limit;
	}

	public void setLimit(int limit) {
		this.limit = limit;
	}
	
	/**
	 * Only a top-level Term contributes a name. Union and other nodes add nothing.
	 */
	private List<String> distinctNames(Node node) {
		List<String> names = new ArrayList<String>();
		if (node instanceof Term) {
			names.add(((Term) node).getPropertyName());
		}
		return names;
	}
	
	/**
	 * One name per top-level Term, in list order. Repeated names are kept.
	 */
	public List<String> getDistinctPropertyNames() {
		List<String> names = new ArrayList<String>();
		for (Node node : this) {
			names.addAll(distinctNames(node));
		}
		return names;
	}
	
	/**
	 * Only top-level nodes are checked.
	 */
	public boolean hasUnion() {
		for (Node node : this) {
			if (node instanceof Union) return true;
		}
		return false;
	}
	
	@Override
	public String toString() {
		String list = super.toString();
		return String.format("%s /sort=%s %s /offset=%d /limit=%d /hasUnion=%s",
				list, this.sortProperty, this.sortOrder, this.offset, this.limit, this.hasUnion());
	}

}
