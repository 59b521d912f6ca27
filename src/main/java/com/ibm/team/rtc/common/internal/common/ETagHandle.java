package com.ibm.team.rtc.common.internal.common;

import com.ibm.team.repository.common.model.SimpleItemHandle;

/**
 * Handle of an ETag item. It adds no members to the simple item handle.
 */
public interface ETagHandle extends SimpleItemHandle {

}
