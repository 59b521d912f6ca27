package com.ibm.team.enterprise.common.common;

import java.util.Properties;

/**
 * The properties table of the current thread. A download that runs on behalf of another owner sets
 * the owner's properties here for the time of the switch and removes them afterwards;
 * BuildPropertyTable uses this table in place of the shared one while it holds any entry.
 * 
 * A thread that has set nothing, or has removed its table, sees an empty table.
 */
public class LocalPropertyTable {

    private static final ThreadLocal<Properties> table = new ThreadLocal<Properties>() {
        @Override
        protected Properties initialValue() {
            return new Properties();
        }
    };

    private LocalPropertyTable() {
    }

    /**
     * Gets the thread local holder of the current thread's properties table.
     * 
     * @return
     * The thread local holder.
     */
    public static ThreadLocal<Properties> get() {
        return table;
    }
}
