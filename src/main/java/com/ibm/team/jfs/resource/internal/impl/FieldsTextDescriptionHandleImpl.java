/*
 * Handle class for the fields-text description item: it adds no features and only ties
 * SimpleItemHandleImpl to its own EClass for reflective EMF calls.
 */
package com.ibm.team.jfs.resource.internal.impl;

import com.ibm.team.jfs.resource.internal.FieldsTextDescriptionHandle;
import com.ibm.team.jfs.resource.internal.ResourcePackage;
import com.ibm.team.repository.common.model.impl.SimpleItemHandleImpl;

import org.eclipse.emf.ecore.EClass;

public class FieldsTextDescriptionHandleImpl extends SimpleItemHandleImpl implements FieldsTextDescriptionHandle
{
	protected int ALL_FLAGS = 0;


	protected FieldsTextDescriptionHandleImpl() {
		super();
	}
	
	protected EClass eStaticClass() {
		return ResourcePackage.Literals.FIELDS_TEXT_DESCRIPTION_HANDLE;
	}
	

}
