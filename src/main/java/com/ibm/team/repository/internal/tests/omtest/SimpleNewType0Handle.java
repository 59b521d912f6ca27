/*
 * Handle type for SimpleNewType0, adding no members to SimpleItemHandle.
 */
package com.ibm.team.repository.internal.tests.omtest;

import com.ibm.team.repository.common.model.SimpleItemHandle;

public interface SimpleNewType0Handle extends SimpleItemHandle {
	
} // SimpleNewType0Handle
