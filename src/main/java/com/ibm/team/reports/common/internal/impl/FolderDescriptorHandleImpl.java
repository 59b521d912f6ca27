/*
 * A folder descriptor handle that reports FOLDER_DESCRIPTOR_HANDLE as its EClass and takes all
 * other behavior from SharableDescriptorHandleImpl.
 */
package com.ibm.team.reports.common.internal.impl;

import com.ibm.team.reports.common.internal.FolderDescriptorHandle;
import com.ibm.team.reports.common.internal.ReportsPackage;

import org.eclipse.emf.ecore.EClass;

/**
 * An implementation of the model object '<em><b>Folder Descriptor Handle</b></em>'.
 */
public class FolderDescriptorHandleImpl extends SharableDescriptorHandleImpl implements FolderDescriptorHandle {
	/**
	 * Adds no state, and construction is left to the superclass.
	 */
	protected FolderDescriptorHandleImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return ReportsPackage.Literals.FOLDER_DESCRIPTOR_HANDLE;
	}

} // FolderDescriptorHandleImpl
