/*
 * Internal view of a stream footprint report that adds unset and is-set operations for its entry
 * reports list and stream ID, plus a stream ID setter.
 */
package com.ibm.team.scm.admin.scmadmin.common.internal;

import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.admin.common.IStreamFootprintReport;

import java.util.List;

public interface StreamFootprintReport extends IStreamFootprintReport {
    List getEntryReports();
    
    void unsetEntryReports();
    
    boolean isSetEntryReports();
    
    @Override
    UUID getStreamId();
    
    void setStreamId(UUID value);
    
    void unsetStreamId();
    
    boolean isSetStreamId();
    
}
