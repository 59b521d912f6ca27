package com.ibm.team.repository.internal.auth.model;

import com.ibm.team.repository.common.model.SimpleItemHandle;

/**
 * Auth-internal
 */
public interface JAuthTokenHandle  extends SimpleItemHandle {
} // JAuthTokenHandle
