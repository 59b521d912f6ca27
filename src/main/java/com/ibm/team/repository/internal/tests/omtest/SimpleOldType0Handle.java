/*
 * Handle type for SimpleOldType0, adding no members to SimpleItemHandle.
 */
package com.ibm.team.repository.internal.tests.omtest;

import com.ibm.team.repository.common.model.SimpleItemHandle;

public interface SimpleOldType0Handle extends SimpleItemHandle {
	
} // SimpleOldType0Handle
