/*
 * Handle for a URL mapping item that adds no features of its own to SimpleItemHandleImpl and only
 * ties the object to its EMF class through eStaticClass.
 */
package com.ibm.team.projectmove.internal.projectmove.impl;

import com.ibm.team.projectmove.internal.projectmove.ProjectmovePackage;
import com.ibm.team.projectmove.internal.projectmove.URLMappingHandle;
import com.ibm.team.repository.common.model.impl.SimpleItemHandleImpl;

import org.eclipse.emf.ecore.EClass;

public class URLMappingHandleImpl extends SimpleItemHandleImpl implements URLMappingHandle
{
	protected int ALL_FLAGS = 0;

	protected URLMappingHandleImpl()
	{
		super();
	}

	protected EClass eStaticClass()
	{
		return ProjectmovePackage.Literals.URL_MAPPING_HANDLE;
	}

} // URLMappingHandleImpl
