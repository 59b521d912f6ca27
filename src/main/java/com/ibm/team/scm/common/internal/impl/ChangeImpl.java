package com.ibm.team.scm.common.internal.impl;

import java.util.List;

import org.eclipse.emf.ecore.EClass;

import com.ibm.team.repository.common.model.RepositoryPackage;
import com.ibm.team.repository.common.model.impl.HelperImpl;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.internal.Change;
import com.ibm.team.scm.common.internal.ScmPackage;

/**
 * One change of a change set. Its own features are kept in the object's settings, after the
 * helper's fields, and read and written through the reflective accessors.
 */
public class ChangeImpl extends HelperImpl implements Change {
	protected ChangeImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return ScmPackage.Literals.CHANGE;
	}

	@Override
	protected int eStaticFeatureCount() {
		return RepositoryPackage.HELPER_FEATURE_COUNT;
	}

	public int kind() {
		return (Integer) eGet(ScmPackage.CHANGE__KIND, true, true);
	}

	public IVersionableHandle item() {
		return (IVersionableHandle) eGet(ScmPackage.CHANGE__ITEM, true, true);
	}

	public IVersionableHandle beforeState() {
		return (IVersionableHandle) eGet(ScmPackage.CHANGE__BEFORE_STATE, true, true);
	}

	public IVersionableHandle afterState() {
		return (IVersionableHandle) eGet(ScmPackage.CHANGE__AFTER_STATE, true, true);
	}

	@SuppressWarnings("unchecked")
	public List<IVersionableHandle> mergeStates() {
		return (List<IVersionableHandle>) eGet(ScmPackage.CHANGE__MERGE_STATES, true, true);
	}
}
