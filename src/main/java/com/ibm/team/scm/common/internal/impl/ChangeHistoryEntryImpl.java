package com.ibm.team.scm.common.internal.impl;

import java.util.Date;

import org.eclipse.emf.ecore.EClass;

import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.model.RepositoryPackage;
import com.ibm.team.repository.common.model.impl.HelperImpl;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.internal.ChangeHistoryEntry;
import com.ibm.team.scm.common.internal.ScmPackage;

/**
 * One entry of a change history. Its own features are kept in the object's settings, after the
 * helper's fields, and read and written through the reflective accessors.
 */
public class ChangeHistoryEntryImpl extends HelperImpl implements ChangeHistoryEntry {
	protected ChangeHistoryEntryImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return ScmPackage.Literals.CHANGE_HISTORY_ENTRY;
	}

	@Override
	protected int eStaticFeatureCount() {
		return RepositoryPackage.HELPER_FEATURE_COUNT;
	}

	public IChangeSetHandle getChangeSet() {
		return (IChangeSetHandle) eGet(ScmPackage.CHANGE_HISTORY_ENTRY__CHANGE_SET, true, true);
	}

	public IContributorHandle getCreatedBy() {
		return (IContributorHandle) eGet(ScmPackage.CHANGE_HISTORY_ENTRY__CREATED_BY, true, true);
	}

	public Date getCreationDate() {
		return (Date) eGet(ScmPackage.CHANGE_HISTORY_ENTRY__CREATION_DATE, true, true);
	}
}
