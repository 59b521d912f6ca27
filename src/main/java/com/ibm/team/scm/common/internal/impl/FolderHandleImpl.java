/*
 * Marks a folder handle with its metamodel class and inherits everything else from the versionable
 * handle class.
 */
package com.ibm.team.scm.common.internal.impl;

import org.eclipse.emf.ecore.EClass;

import com.ibm.team.scm.common.internal.FolderHandle;
import com.ibm.team.scm.common.internal.ScmPackage;

/**
 * The handle of a folder.
 */
public class FolderHandleImpl extends VersionableHandleImpl implements FolderHandle {
	protected FolderHandleImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return ScmPackage.Literals.FOLDER_HANDLE;
	}
}
