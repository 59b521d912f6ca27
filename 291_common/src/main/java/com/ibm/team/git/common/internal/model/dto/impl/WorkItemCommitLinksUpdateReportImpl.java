/*
 * Holds two EMF reference lists of WorkItemCommitMessageTuple objects, exposed as Link Failures
 * and Unlink Failures. Each list is created on first access and tracks its own set state, so the
 * unset and isSet methods consult the list rather than a flag field. The eGet, eSet, eUnset and
 * eIsSet switches route EMF's feature-id based access through those same methods and fall back to
 * EObjectImpl for any other id.
 */
package com.ibm.team.git.common.internal.model.dto.impl;

import com.ibm.team.git.common.internal.model.dto.DtoPackage;
import com.ibm.team.git.common.internal.model.dto.WorkItemCommitLinksUpdateReport;
import com.ibm.team.git.common.internal.model.dto.WorkItemCommitMessageTuple;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.EObjectImpl;
import org.eclipse.emf.ecore.util.EObjectResolvingEList;
import org.eclipse.emf.ecore.util.InternalEList;

/**
 * An implementation of the model object '<em><b>Work Item Commit Links Update Report</b></em>'.
 * <p>
 * The following features are implemented:
 * </p>
 * <ul>
 *   <li>{@link com.ibm.team.git.common.internal.model.dto.impl.WorkItemCommitLinksUpdateReportImpl#getLinkFailures <em>Link Failures</em>}</li>
 *   <li>{@link com.ibm.team.git.common.internal.model.dto.impl.WorkItemCommitLinksUpdateReportImpl#getUnlinkFailures <em>Unlink Failures</em>}</li>
 * </ul>
 */
public class WorkItemCommitLinksUpdateReportImpl extends EObjectImpl implements WorkItemCommitLinksUpdateReport {

	protected int ALL_FLAGS = 0;

	/**
	 * The cached value of the '{@link #getLinkFailures() <em>Link Failures</em>}' reference list.
	 * @see #getLinkFailures()
	 */
	protected EList linkFailures;

	/**
	 * The cached value of the '{@link #getUnlinkFailures() <em>Unlink Failures</em>}' reference list.
	 * @see #getUnlinkFailures()
	 */
	protected EList unlinkFailures;

	/**
	 * Protected; both lists start absent and therefore unset.
	 */
	protected WorkItemCommitLinksUpdateReportImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return DtoPackage.Literals.WORK_ITEM_COMMIT_LINKS_UPDATE_REPORT;
	}

	/**
	 * Builds, on first call, an unsettable list that resolves proxy elements and reports changes
	 * with this object and the Link Failures feature id; until then the feature reads as unset.
	 */
	public List getLinkFailures() {
		if (linkFailures == null) {
			linkFailures = new EObjectResolvingEList.Unsettable(WorkItemCommitMessageTuple.class, this, DtoPackage.WORK_ITEM_COMMIT_LINKS_UPDATE_REPORT__LINK_FAILURES);
		}
		return linkFailures;
	}

	/**
	 * Does nothing when the list was never created; otherwise the list's own unset empties it and
	 * clears its set state.
	 */
	public void unsetLinkFailures() {
		if (linkFailures != null) ((InternalEList.Unsettable)linkFailures).unset();
	}

	/**
	 * False while the list is absent, so merely calling getLinkFailures does not count as setting
	 * it.
	 */
	public boolean isSetLinkFailures() {
		return linkFailures != null && ((InternalEList.Unsettable)linkFailures).isSet();
	}

	/**
	 * Same lazy creation as Link Failures, with its own list and feature id, so the set states of
	 * the two lists are independent.
	 */
	public List getUnlinkFailures() {
		if (unlinkFailures == null) {
			unlinkFailures = new EObjectResolvingEList.Unsettable(WorkItemCommitMessageTuple.class, this, DtoPackage.WORK_ITEM_COMMIT_LINKS_UPDATE_REPORT__UNLINK_FAILURES);
		}
		return unlinkFailures;
	}

	public void unsetUnlinkFailures() {
		if (unlinkFailures != null) ((InternalEList.Unsettable)unlinkFailures).unset();
	}

	public boolean isSetUnlinkFailures() {
		return unlinkFailures != null && ((InternalEList.Unsettable)unlinkFailures).isSet();
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case DtoPackage.WORK_ITEM_COMMIT_LINKS_UPDATE_REPORT__LINK_FAILURES:
				return getLinkFailures();
			case DtoPackage.WORK_ITEM_COMMIT_LINKS_UPDATE_REPORT__UNLINK_FAILURES:
				return getUnlinkFailures();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	/**
	 * Replaces a list as a whole: it is cleared first, then filled with every element of newValue,
	 * which must be a Collection or the cast throws.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case DtoPackage.WORK_ITEM_COMMIT_LINKS_UPDATE_REPORT__LINK_FAILURES:
				getLinkFailures().clear();
				getLinkFailures().addAll((Collection)newValue);
				return;
			case DtoPackage.WORK_ITEM_COMMIT_LINKS_UPDATE_REPORT__UNLINK_FAILURES:
				getUnlinkFailures().clear();
				getUnlinkFailures().addAll((Collection)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
			case DtoPackage.WORK_ITEM_COMMIT_LINKS_UPDATE_REPORT__LINK_FAILURES:
				unsetLinkFailures();
				return;
			case DtoPackage.WORK_ITEM_COMMIT_LINKS_UPDATE_REPORT__UNLINK_FAILURES:
				unsetUnlinkFailures();
				return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case DtoPackage.WORK_ITEM_COMMIT_LINKS_UPDATE_REPORT__LINK_FAILURES:
				return isSetLinkFailures();
			case DtoPackage.WORK_ITEM_COMMIT_LINKS_UPDATE_REPORT__UNLINK_FAILURES:
				return isSetUnlinkFailures();
		}
		return super.eIsSet(featureID);
	}

} //WorkItemCommitLinksUpdateReportImpl
