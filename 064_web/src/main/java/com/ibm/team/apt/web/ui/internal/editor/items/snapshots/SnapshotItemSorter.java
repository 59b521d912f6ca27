/*
 * Orders snapshot grid rows by modification date, newest first. Only two snapshot elements are
 * compared. Other entries get the undefined int from Undefined in place of a comparison result.
 * Only the modified-date column counts as the sort property.
 */
package com.ibm.team.apt.web.ui.internal.editor.items.snapshots;

import com.ibm.jdojo.dojo.date.Date;
import com.ibm.jdojo.dojo.date.locale.Stamp;
import com.ibm.jdojo.lang.reflection.Undefined;
import com.ibm.jdojo.util.JSDate;
import com.ibm.team.apt.shared.ui.sorting.AbstractPlanElementSorter;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReader;

public class SnapshotItemSorter extends AbstractPlanElementSorter {

    private String fComparatorProperty = SnapshotColumns.MODIFIEDDATE.getIdentifier();
    /**
     * Multiplies the date comparison. If e1 was modified earlier, Date.compare is negative, and
     * times -1 it becomes positive, so e1 sorts after e2.
     */
    private int fDirection = -1; // -1 sorts by descending modified date

    public int compare(IViewEntry<?> e1, IViewEntry<?> e2, IViewModelReader readAccessor, boolean forceResort) {
        Object o1 = e1.getElement();
        Object o2 = e2.getElement();

        if (o1 instanceof SnapshotElement) {
            if (o2 instanceof SnapshotElement) {
                int result = 0;
                SnapshotElement snapshotElement1 = (SnapshotElement) o1;
                SnapshotElement snapshotElement2 = (SnapshotElement) o2;
                
                // The check looks only at the first entry. If e1 is the current plan row, no dates
                // are parsed and 0 is returned.
                if (snapshotElement1.getIdentifier() != SnapshotRows.CURRENTPLAN.getId()){ 
                    // Modified dates are ISO strings; Stamp.fromISOString turns them into dates
                    // that Date.compare can order.
                    JSDate modifiedDate1 = Stamp.fromISOString(snapshotElement1.getModifiedDate()); 
                    JSDate modifiedDate2 = Stamp.fromISOString(snapshotElement2.getModifiedDate());
                    result = fDirection * Date.compare(modifiedDate1, modifiedDate2);
                }
                return result;
            }
        }
        return Undefined.INT();
    }

    public boolean isComparatorProperty(String propertyId) {
        // Only the modified-date column identifier matches; any other property id returns false.
        if (fComparatorProperty == propertyId) {
            return true;
        }
        return false;
    }
}
