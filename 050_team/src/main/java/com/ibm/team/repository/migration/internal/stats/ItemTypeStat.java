package com.ibm.team.repository.migration.internal.stats;

/**
 * Counts and duration for one item type. The validation event receives one instance built from the
 * database and one from the export.
 */
public class ItemTypeStat {

	protected String itemTypeName;
    protected String itemTypePackageName;
    protected long itemCount;
    protected long itemStatesCount;
    protected long itemsSkippedCount;
    protected long itemStatesSkippedCount;
    protected long itemErrorCount;
    protected long itemStatesErrorCount;
    /**
     * Nanoseconds in the stats built by ExportStats.
     */
    protected long duration;
    
    
    /**
     * @return the itemStatesCount
     */
    public long getItemStatesCount() {
        return itemStatesCount;
    }
    /**
     * @param itemStatesCount the itemStatesCount to set
     */
    public void setItemStatesCount(long itemStatesCount) {
        this.itemStatesCount = itemStatesCount;
    }
    /**
     * @return the itemsSkippedCount
     */
    public long getItemsSkippedCount() {
        return itemsSkippedCount;
    }
    /**
     * @param itemsSkippedCount the itemsSkippedCount to set
     */
    public void setItemsSkippedCount(long itemsSkippedCount) {
        this.itemsSkippedCount = itemsSkippedCount;
    }
    /**
     * @return the itemStatesSkippedCount
     */
    public long getItemStatesSkippedCount() {
        return itemStatesSkippedCount;
    }
    /**
     * @param itemStatesSkippedCount the itemStatesSkippedCount to set
     */
    public void setItemStatesSkippedCount(long itemStatesSkippedCount) {
        this.itemStatesSkippedCount = itemStatesSkippedCount;
    }
    /**
     * @return the itemErrorCount
     */
    public long getItemErrorCount() {
        return itemErrorCount;
    }
    /**
     * @param itemErrorCount the itemErrorCount to set
     */
    public void setItemErrorCount(long itemErrorCount) {
        this.itemErrorCount = itemErrorCount;
    }
    /**
     * @return the itemStatesErrorCount
     */
    public long getItemStatesErrorCount() {
        return itemStatesErrorCount;
    }
    /**
     * @param itemStatesErrorCount the itemStatesErrorCount to set
     */
    public void setItemStatesErrorCount(long itemStatesErrorCount) {
        this.itemStatesErrorCount = itemStatesErrorCount;
    }
    /**
     * @return the itemCount
     */
    public long getItemCount() {
        return itemCount;
    }
    /**
     * @param itemCount the itemCount to set
     */
    public void setItemCount(long itemCount) {
        this.itemCount = itemCount;
    }
    /**
     * @return the itemTypeName
     */
    public String getItemTypeName() {
        return itemTypeName;
    }
    /**
     * @param itemTypeName the itemTypeName to set
     */
    public void setItemType(String itemTypeName) {
        this.itemTypeName = itemTypeName;
    }
    /**
     * @return the itemTypePackageName
     */
    public String getItemTypePackageName() {
        return itemTypePackageName;
    }
    /**
     * @param itemTypePackageName the itemTypePackageName to set
     */
    public void setItemTypePackage(String itemTypePackageName) {
        this.itemTypePackageName = itemTypePackageName;
    }
    /**
     * @return the duration
     */
    public long getDuration() {
        return duration;
    }
    /**
     * @param duration the duration to set
     */
    public void setDuration(long duration) {
        this.duration = duration;
    }
	
	/**
	 * This overloads rather than overrides Object.equals, so collections and callers of
	 * equals(Object) still compare by identity. Skipped entries count as present: 8 exported plus
	 * 2 skipped matches 10 exported plus 0 skipped, and item states are compared the same way. A
	 * null argument throws NullPointerException.
	 */
	public boolean equals(ItemTypeStat itemTypeStat) {
		if(this == itemTypeStat) return true;
		
		if((itemCount + itemsSkippedCount) == (itemTypeStat.getItemCount() +  itemTypeStat.getItemsSkippedCount()) &&
				(itemStatesCount + itemStatesSkippedCount) == (itemTypeStat.getItemStatesCount() + itemTypeStat.getItemStatesSkippedCount())  )
		{
			return true;
		}
		else {
			return false;
		}
	}	

    
}
