/*
 * Exposes a change set as typed getters, each casting what the reflective eGet returns for one
 * feature id, with proxy resolution and core types requested. The class declares no fields, so the
 * feature ids used here must belong to the metamodel class that eStaticClass returns.
 */
package com.ibm.team.scm.common.internal.impl;

import java.util.Date;
import java.util.List;

import org.eclipse.emf.ecore.EClass;

import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.model.RepositoryPackage;
import com.ibm.team.repository.common.model.impl.AuditableImpl;
import com.ibm.team.scm.common.IChange;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.internal.ChangeSet;
import com.ibm.team.scm.common.internal.ScmPackage;

/**
 * A change set. Its own features are kept in the object's settings, after the auditable's fields,
 * and read and written through the reflective accessors.
 */
public class ChangeSetImpl extends AuditableImpl implements ChangeSet {
	protected ChangeSetImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return ScmPackage.Literals.CHANGE_SET;
	}

	/**
	 * Only the auditable's features have Java fields; feature ids past this count are served from
	 * the object's settings by the inherited eGet.
	 */
	@Override
	protected int eStaticFeatureCount() {
		return RepositoryPackage.Literals.AUDITABLE.getFeatureCount();
	}

	/**
	 * The cast to a typed list is unchecked, since eGet returns Object; the element types are not
	 * checked here.
	 */
	@SuppressWarnings("unchecked")
	public List<IChange> changes() {
		return (List<IChange>) eGet(ScmPackage.CHANGE_SET__CHANGES, true, true);
	}

	public IComponentHandle getComponent() {
		return (IComponentHandle) eGet(ScmPackage.CHANGE_SET__COMPONENT, true, true);
	}

	public String getComment() {
		return (String) eGet(ScmPackage.CHANGE_SET__COMMENT, true, true);
	}

	public IContributorHandle getAuthor() {
		return (IContributorHandle) eGet(ScmPackage.CHANGE_SET__AUTHOR, true, true);
	}

	public Date getLastChangeDate() {
		return (Date) eGet(ScmPackage.CHANGE_SET__LAST_CHANGE_DATE, true, true);
	}

	public boolean isActive() {
		return (Boolean) eGet(ScmPackage.CHANGE_SET__ACTIVE, true, true);
	}

	public IChangeSetHandle getOriginalChangeSet() {
		return (IChangeSetHandle) eGet(ScmPackage.CHANGE_SET__ORIGINAL_CHANGE_SET, true, true);
	}

	public IChangeSetHandle getSourceChangeSet() {
		return (IChangeSetHandle) eGet(ScmPackage.CHANGE_SET__SOURCE_CHANGE_SET, true, true);
	}
}
