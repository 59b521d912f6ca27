/*
 * Read-only status of a data source: its status, title, details and required action names.
 */
package com.ibm.team.jis.lqe.espresso.metrics;

import java.util.List;

public interface IDataSourceStatus {
    
    public enum Action {
        REINDEX, REMOVE, RESUME, CLEAR_WARNINGS, IGNORE_WARNINGS  
    }
    
    String getStatus();
    String getTitle();
    String getDetails();
    List<String> getRequiredActions();
}
