package com.ibm.team.scm.common.internal.impl;

import org.eclipse.emf.ecore.EClass;

import com.ibm.team.repository.common.model.RepositoryPackage;
import com.ibm.team.repository.common.model.impl.AuditableImpl;
import com.ibm.team.scm.common.IBaselineHandle;
import com.ibm.team.scm.common.IFolderHandle;
import com.ibm.team.scm.common.internal.Component;
import com.ibm.team.scm.common.internal.ScmPackage;

/**
 * A component. Its own features are kept in the object's settings, after the auditable's fields,
 * and read and written through the reflective accessors.
 */
public class ComponentImpl extends AuditableImpl implements Component {
	protected ComponentImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return ScmPackage.Literals.COMPONENT;
	}

	@Override
	protected int eStaticFeatureCount() {
		return RepositoryPackage.Literals.AUDITABLE.getFeatureCount();
	}

	public String getName() {
		return (String) eGet(ScmPackage.COMPONENT__NAME, true, true);
	}

	public IFolderHandle getRootFolder() {
		return (IFolderHandle) eGet(ScmPackage.COMPONENT__ROOT_FOLDER, true, true);
	}

	public IBaselineHandle getInitialBaseline() {
		return (IBaselineHandle) eGet(ScmPackage.COMPONENT__INITIAL_BASELINE, true, true);
	}
}
