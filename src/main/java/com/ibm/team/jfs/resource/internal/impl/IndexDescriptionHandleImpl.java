/*
 * Handle class for the index description item: it declares no features of its own and only links
 * SimpleItemHandleImpl to its EClass for reflective EMF use.
 */
package com.ibm.team.jfs.resource.internal.impl;

import com.ibm.team.jfs.resource.internal.IndexDescriptionHandle;
import com.ibm.team.jfs.resource.internal.ResourcePackage;
import com.ibm.team.repository.common.model.impl.SimpleItemHandleImpl;

import org.eclipse.emf.ecore.EClass;

public class IndexDescriptionHandleImpl extends SimpleItemHandleImpl implements IndexDescriptionHandle
{
	protected int ALL_FLAGS = 0;


	protected IndexDescriptionHandleImpl() {
		super();
	}
	
	protected EClass eStaticClass() {
		return ResourcePackage.Literals.INDEX_DESCRIPTION_HANDLE;
	}
	

}
