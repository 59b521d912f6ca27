/*
 * Gives a folder its metamodel class; its features and behaviour all come from the versionable
 * class.
 */
package com.ibm.team.scm.common.internal.impl;

import org.eclipse.emf.ecore.EClass;

import com.ibm.team.scm.common.internal.Folder;
import com.ibm.team.scm.common.internal.ScmPackage;

/**
 * A folder.
 */
public class FolderImpl extends VersionableImpl implements Folder {
	protected FolderImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return ScmPackage.Literals.FOLDER;
	}
}
