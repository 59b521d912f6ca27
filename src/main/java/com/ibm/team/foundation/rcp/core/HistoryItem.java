/*
 * Holds one date bucket: its HistoryBin index and the elements assigned to it, in insertion order.
 * Only code in this package can create buckets or add elements; other callers read counts, copies
 * of the elements and a localized label.
 */
package com.ibm.team.foundation.rcp.core;


import java.util.ArrayList;
import java.util.List;

/**
 * The basic History item
 * 
 */
public class HistoryItem {

    private List<Object> fMatchingItems= new ArrayList<Object>();
    private int fType;
    
    /**
     * The type is a HistoryBin index and decides the label returned by getName.
     */
    HistoryItem(int type) {
        fType= type;
    }
    
    /**
     * Returns a new array, so changing it does not alter the bucket.
     */
    public Object[] getItems() {
        return fMatchingItems.toArray();
    }
    
    public int getItemCount() {
        return fMatchingItems.size();
    }
    
    void addItem(Object item) {
        fMatchingItems.add(item);
    }
    
    public String getName() {
        switch (fType) {
            case HistoryBin.HISTORY_ITEM_TODAY : return Messages.HistoryItem_0;
            case HistoryBin.HISTORY_ITEM_YESTERDAY : return Messages.HistoryItem_YESTERDAY;
            case HistoryBin.HISTORY_ITEM_EARLIER_THIS_WEEK : return Messages.HistoryItem_EARLIER_THIS_WEEK;
            case HistoryBin.HISTORY_ITEM_LASTWEEK : return Messages.HistoryItem_LAST_WEEK;
            case HistoryBin.HISTORY_ITEM_EARLIER_THIS_MONTH : return Messages.HistoryItem_EARLIER_THIS_MONTH;
            case HistoryBin.HISTORY_ITEM_LASTMONTH : return Messages.HistoryItem_LAST_MONTH;
            case HistoryBin.HISTORY_ITEM_EARLIER_THIS_YEAR : return Messages.HistoryItem_EARLIER_THIS_YEAR;
            case HistoryBin.HISTORY_ITEM_LASTYEAR : return Messages.HistoryItem_LAST_YEAR;
            case HistoryBin.HISTORY_ITEM_BEFORE_LASTYEAR : return Messages.HistoryItem_BEFORE_LAST_YEAR;
            // Any type outside the listed indices, including HISTORY_ITEM_UNKNOWN, gets the
            // unknown-date label.
            default : return Messages.HistoryItem_UNKNOWN_DATE;
        }
    }
}
