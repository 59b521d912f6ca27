/*
 * Returns the first entry of a fixed ascending threshold table strictly above the given value
 * (e.g. 100 gives 500), otherwise 100000000.
 */
package com.ibm.team.datawarehouse.service.workitem.util;

public class StatsTracker {
    
    static private int[] limits = { 100, 500, 2500, 10000, 50000, 100000, 500000, 1000000, 5000000, 10000000 };
    
    public static int getNextLimit(int currentLimit) {
        for (int i=0;i<limits.length;i++) {
            if (currentLimit < limits[i]) {
                return limits[i];
            }
        }
        return 100000000;
    }

}
