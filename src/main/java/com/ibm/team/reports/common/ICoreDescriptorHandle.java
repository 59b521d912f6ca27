/*
 * Marker handle that extends the simple item handle and adds no methods.
 */
package com.ibm.team.reports.common;

import com.ibm.team.repository.common.ISimpleItemHandle;

public interface ICoreDescriptorHandle extends ISimpleItemHandle {}
