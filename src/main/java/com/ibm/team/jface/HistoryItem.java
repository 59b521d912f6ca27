/*
 * Holds the elements HistoryBin assigned to one bin type and gives a display label for that type.
 * Instances are created and filled only through the package-private constructor and addItem, which
 * HistoryBin calls.
 */
package com.ibm.team.jface;

import java.util.ArrayList;
import java.util.List;

public class HistoryItem {
    private List<Object> fMatchingItems;
    /**
     * One of the HistoryBin.HISTORY_ITEM_* values, fixed at construction.
     */
    private int fType;

    HistoryItem(int type) {
        fMatchingItems = new ArrayList<Object>();
        fType = type;
    }

    /**
     * Returns a new array on each call, in the order the items were added.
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

    /**
     * HISTORY_ITEM_UNKNOWN, and any value not listed, fall through to the unknown-date label.
     */
    public String getName() {
        switch (fType) {
        case HistoryBin.HISTORY_ITEM_TODAY:
            return Messages.HistoryItem_0;
        case HistoryBin.HISTORY_ITEM_EARLIER_THIS_MONTH:
            return Messages.HistoryItem_EARLIER_THIS_MONTH;
        case HistoryBin.HISTORY_ITEM_EARLIER_THIS_WEEK:
            return Messages.HistoryItem_EARLIER_THIS_WEEK;
        case HistoryBin.HISTORY_ITEM_EARLIER_THIS_YEAR:
            return Messages.HistoryItem_EARLIER_THIS_YEAR;
        case HistoryBin.HISTORY_ITEM_LASTMONTH:
            return Messages.HistoryItem_LAST_MONTH;
        case HistoryBin.HISTORY_ITEM_LASTWEEK:
            return Messages.HistoryItem_LAST_WEEK;
        case HistoryBin.HISTORY_ITEM_LASTYEAR:
            return Messages.HistoryItem_LAST_YEAR;
        case HistoryBin.HISTORY_ITEM_BEFORE_LASTYEAR:
            return Messages.HistoryItem_BEFORE_LAST_YEAR;
        case HistoryBin.HISTORY_ITEM_YESTERDAY:
            return Messages.HistoryItem_YESTERDAY;
        }
        return Messages.HistoryItem_UNKNOWN_DATE;
    }
}
