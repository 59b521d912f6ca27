/*
 * Mutable record of one item type's name, counts and duration, used for exported totals and for
 * the database figures they are compared with. ExportStats sets the name, item count, state count,
 * skipped-state count and duration; the skipped-item and error counts stay 0 unless set elsewhere.
 */
package com.ibm.team.repository.migration.internal.stats;

public class ItemTypeStat {
	protected String itemTypeName;
	protected long itemCount;
	protected long itemStatesCount;
	
	protected long itemsSkippedCount;
	protected long itemStatesSkippedCount;
	
	protected long itemErrorCount;
	protected long itemStatesErrorCount;
	
	protected long duration;

	public long getItemStatesCount() {
		return itemStatesCount;
	}

	public void setItemStatesCount(long itemStatesCount) {
		this.itemStatesCount = itemStatesCount;
	}

	public long getItemsSkippedCount() {
		return itemsSkippedCount;
	}

	public void setItemsSkippedCount(long itemsSkippedCount) {
		this.itemsSkippedCount = itemsSkippedCount;
	}

	public long getItemStatesSkippedCount() {
		return itemStatesSkippedCount;
	}

	public void setItemStatesSkippedCount(long itemStatesSkippedCount) {
		this.itemStatesSkippedCount = itemStatesSkippedCount;
	}

	public long getItemErrorCount() {
		return itemErrorCount;
	}

	public void setItemErrorCount(long itemErrorCount) {
		this.itemErrorCount = itemErrorCount;
	}

	public long getItemStatesErrorCount() {
		return itemStatesErrorCount;
	}

	public void setItemStatesErrorCount(long itemStatesErrorCount) {
		this.itemStatesErrorCount = itemStatesErrorCount;
	}

	public long getItemCount() {
		return itemCount;
	}

	public void setItemCount(long itemCount) {
		this.itemCount = itemCount;
	}

	public String getItemTypeName() {
		return itemTypeName;
	}

	/**
	 * Stores the value that getItemTypeName returns.
	 */
	public void setItemType(String itemTypeName) {
		this.itemTypeName = itemTypeName;
	}

	public long getDuration() {
		return duration;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}
	
	/**
	 * Compares totals with skips folded in, so 10 items plus 2 skipped equals 12 items plus none,
	 * and states are compared the same way; name, duration and error counts are ignored.
	 */
	public boolean equals(ItemTypeStat itemTypeStat) {
		if (this == itemTypeStat) {
			return true;
		}
		
		if (    ((itemCount+itemsSkippedCount) == (itemTypeStat.getItemCount()+itemTypeStat.getItemsSkippedCount())) &&
				((itemStatesCount + itemStatesSkippedCount) == (itemTypeStat.getItemStatesCount()+itemTypeStat.getItemStatesSkippedCount())) 
				) {
			return true;
		} else {
			return false;
		}
	}
	
}
