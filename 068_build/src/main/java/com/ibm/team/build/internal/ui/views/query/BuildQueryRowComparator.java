/*
 * Orders BuildQueryRow objects by the values one column supplies: first by its comparison long,
 * and only when those are equal by its comparison string. A toggle flips the direction of both
 * steps.
 */
package com.ibm.team.build.internal.ui.views.query;

import com.ibm.team.build.internal.common.helper.ValidationHelper;
import com.ibm.team.build.internal.ui.query.BuildQueryRow;

import java.util.Comparator;

public class BuildQueryRowComparator implements Comparator
{

    private final BuildQueryColumn fBuildQueryColumn;
    /**
     * Starts false for ascending order and is flipped by toggleReverseComparison.
     */
    private boolean fReverseComparison;

    public BuildQueryRowComparator(BuildQueryColumn buildQueryColumn) {
        ValidationHelper.validateNotNull("buildQueryColumn", buildQueryColumn);
        fBuildQueryColumn = buildQueryColumn;
        fReverseComparison = false;
    }
    public BuildQueryColumn getBuildQueryColumn() {
        return fBuildQueryColumn;
    }
    
    public boolean isReverseComparison() {
        return fReverseComparison;
    }
    
    public void toggleReverseComparison() {
        fReverseComparison = !fReverseComparison;
    }
    
    public int compare(Object e1, Object e2) {
        BuildQueryRow row1 =  null;
        BuildQueryRow row2 =  null;
        int res = 0;
        
        // If either object is not a BuildQueryRow, the two are treated as equal.
        if ((e1 instanceof BuildQueryRow) &&
            (e2 instanceof BuildQueryRow)) {
            row1 = (BuildQueryRow)e1;
            row2 = (BuildQueryRow)e2;

            // compare the values from the comparison long provided by the build query column 
            long row1ComparisonLong = fBuildQueryColumn.getComparisonLong(row1);
            long row2ComparisonLong = fBuildQueryColumn.getComparisonLong(row2);
            // Example: longs 5 and 3 give a positive result in ascending order and a negative one
            // when reversed; the strings are never consulted.
            if (row1ComparisonLong != row2ComparisonLong) {
                // Long.compareTo is used instead of subtraction, which cannot overflow for
                // far-apart values.
                Long l1 = new Long(row1ComparisonLong);
                Long l2 = new Long(row2ComparisonLong);
                return (!isReverseComparison() ? l1.compareTo(l2) : l2.compareTo(l1));
            }

            // compare the values from the comparison string provided by the build query column 
            String row1ComparisonString = fBuildQueryColumn.getComparisonString(row1);
            String row2ComparisonString = fBuildQueryColumn.getComparisonString(row2);
            // A null string on either side makes the rows equal instead of throwing.
            if ((row1ComparisonString == null) || (row2ComparisonString == null)) {
                res = 0;
            } else {
                res = (!isReverseComparison() ? 
                    row1ComparisonString.compareTo(row2ComparisonString) :
                    row2ComparisonString.compareTo(row1ComparisonString));
            }
        }
        return res;
    }
}
