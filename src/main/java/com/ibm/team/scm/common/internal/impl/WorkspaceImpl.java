package com.ibm.team.scm.common.internal.impl;

import java.util.Map;

import org.eclipse.emf.common.util.EMap;
import org.eclipse.emf.ecore.EClass;

import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.model.RepositoryPackage;
import com.ibm.team.repository.common.model.impl.AuditableImpl;
import com.ibm.team.scm.common.dto.IReadScope;
import com.ibm.team.scm.common.internal.CurrentFlows;
import com.ibm.team.scm.common.internal.ScmPackage;
import com.ibm.team.scm.common.internal.Workspace;

/**
 * A workspace or stream. Its own features are kept in the object's settings, after the auditable's
 * fields, and read and written through the reflective accessors.
 */
public class WorkspaceImpl extends AuditableImpl implements Workspace {
	protected WorkspaceImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return ScmPackage.Literals.WORKSPACE;
	}

	@Override
	protected int eStaticFeatureCount() {
		return RepositoryPackage.Literals.AUDITABLE.getFeatureCount();
	}

	public String getName() {
		return (String) eGet(ScmPackage.WORKSPACE__NAME, true, true);
	}

	public String getDescription() {
		return (String) eGet(ScmPackage.WORKSPACE__DESCRIPTION, true, true);
	}

	public IAuditableHandle getOwner() {
		return (IAuditableHandle) eGet(ScmPackage.WORKSPACE__OWNER, true, true);
	}

	public boolean isStream() {
		return (Boolean) eGet(ScmPackage.WORKSPACE__STREAM, true, true);
	}

	public IReadScope getReadScope() {
		return (IReadScope) eGet(ScmPackage.WORKSPACE__READ_SCOPE, true, true);
	}

	@SuppressWarnings("unchecked")
	public Map<String, String> getProperties() {
		return ((EMap<String, String>) eGet(ScmPackage.WORKSPACE__PROPERTIES, true, true)).map();
	}

	public boolean isLocked() {
		return (Boolean) eGet(ScmPackage.WORKSPACE__LOCKED, true, true);
	}

	public String getLockOwnerItemID() {
		return (String) eGet(ScmPackage.WORKSPACE__LOCK_OWNER_ITEM_ID, true, true);
	}

	public String getLockOwnerName() {
		return (String) eGet(ScmPackage.WORKSPACE__LOCK_OWNER_NAME, true, true);
	}

	public CurrentFlows getCurrentFlows() {
		return (CurrentFlows) eGet(ScmPackage.WORKSPACE__CURRENT_FLOWS, true, true);
	}
}
