/*
 * Gives the repository handle its EMF class from SvnPackage; it declares no fields, so all it
 * stores comes from the simple item handle.
 */
package com.ibm.team.scm.svn.common.model.impl;

import com.ibm.team.repository.common.model.impl.SimpleItemHandleImpl;
import com.ibm.team.scm.svn.common.model.SvnPackage;
import com.ibm.team.scm.svn.common.model.SvnRepositoryHandle;

import org.eclipse.emf.ecore.EClass;

/**
 * A handle of a Subversion repository item.
 */
public class SvnRepositoryHandleImpl extends SimpleItemHandleImpl implements SvnRepositoryHandle {

	/**
	 * SvnFactoryImpl creates handles for the handle classifier.
	 */
	protected SvnRepositoryHandleImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return SvnPackage.Literals.SVN_REPOSITORY_HANDLE;
	}
}
