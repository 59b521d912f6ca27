package com.ibm.team.reports.common.internal;

import com.ibm.team.reports.common.IFolderDescriptorHandle;

/**
 * @model className="FolderDescriptorHandle" interface="true" abstract="true"
 */
public interface FolderDescriptorHandle extends SharableDescriptorHandle, IFolderDescriptorHandle {}
