package com.ibm.team.reports.common.internal;

import com.ibm.team.reports.common.ICoreDescriptorHandle;
import com.ibm.team.repository.common.model.SimpleItemHandle;

/**
 * @model className="CoreDescriptorHandle" interface="true" abstract="true"
 */
public interface CoreDescriptorHandle extends SimpleItemHandle, ICoreDescriptorHandle {}
