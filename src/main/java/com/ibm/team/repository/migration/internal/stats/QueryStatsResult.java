/*
 * Holds an item count, a state count and a content size, serving as the values of
 * IDBTableSizeService.getItemTypeSizeMap.
 */
package com.ibm.team.repository.migration.internal.stats;

public class QueryStatsResult {
	
	private long itemCount; 
	private long stateCount;
	private long contentSize;
	
	
	public QueryStatsResult() {
		itemCount = 0;
		stateCount = 0;
		contentSize = 0;
	}
	
	
	public long getItemCount() {
		return itemCount;
	}
	/**
	 * Setters are protected, so only this package or subclasses fill in the values; each value
	 * starts at 0.
	 */
	protected void setItemCount(long itemCount) {
		this.itemCount = itemCount;
	}
	public long getStateCount() {
		return stateCount;
	}
	protected void setStateCount(long stateCount) {
		this.stateCount = stateCount;
	}
	public long getContentSize() {
		return contentSize;
	}
	protected void setContentSize(long contentSize) {
		this.contentSize = contentSize;
	}
	
	
}
