/*
 * Internal view of a stream footprint parameter that adds unset and is-set operations for the
 * stream ID and component IDs to the IStreamFootprintParameter accessors it overrides.
 */
package com.ibm.team.scm.admin.scmadmin.common.internal;

import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.admin.common.IStreamFootprintParameter;

import java.util.List;

public interface StreamFootprintParameter extends IStreamFootprintParameter {
    @Override
    UUID getStreamId();
    
    @Override
    void setStreamId(UUID value);
    
    void unsetStreamId();
    
    boolean isSetStreamId();
    
    @Override
    List getComponentIds();
    
    void unsetComponentIds();
    
    boolean isSetComponentIds();
    
}
