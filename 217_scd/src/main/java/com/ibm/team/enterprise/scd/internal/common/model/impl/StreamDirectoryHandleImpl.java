/*
 * Handle type for a stream directory that adds no features or behaviour of its own beyond
 * reporting STREAM_DIRECTORY_HANDLE as its model class.
 */
package com.ibm.team.enterprise.scd.internal.common.model.impl;

import com.ibm.team.enterprise.scd.internal.common.model.ScdPackage;
import com.ibm.team.enterprise.scd.internal.common.model.StreamDirectoryHandle;
import com.ibm.team.repository.common.model.impl.SimpleItemHandleImpl;

import org.eclipse.emf.ecore.EClass;

public class StreamDirectoryHandleImpl extends SimpleItemHandleImpl implements StreamDirectoryHandle {
	
	protected int ALL_FLAGS = 0;
	
	protected StreamDirectoryHandleImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return ScdPackage.Literals.STREAM_DIRECTORY_HANDLE;
	}

}
