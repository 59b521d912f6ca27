/*
 * Implements a log contribution item that adds a comment string and a reference to a contributor
 * handle on top of LogExContributionImpl. Each feature has its own set bit, 16 and 17, in the
 * inherited ALL_FLAGS, and the typed set and unset methods update the bit together with the value,
 * notifying listeners when required. Reflective calls subtract EOFFSET_CORRECTION, treat local IDs
 * 23 and 24 as comment and contributor, and defer every other ID to the superclass.
 */
package com.ibm.team.repository.internal.tests.impl;

import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.internal.tests.TestsPackage;
import com.ibm.team.repository.internal.tests.UserDataContribution;
import com.ibm.team.repository.internal.tests.UserDataContributionHandle;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

/**
 * An implementation of the model object '<em><b>User Data Contribution</b></em>'.
 * <p>
 * The following features are implemented:
 * </p>
 * <ul>
 *   <li>{@link com.ibm.team.repository.internal.tests.impl.UserDataContributionImpl#getComment <em>Comment</em>}</li>
 *   <li>{@link com.ibm.team.repository.internal.tests.impl.UserDataContributionImpl#getContributor <em>Contributor</em>}</li>
 * </ul>
 */
public class UserDataContributionImpl extends LogExContributionImpl implements UserDataContribution {
	private static final long serialVersionUID = 1L;

	/**
	 * The default value of the '{@link #getComment() <em>Comment</em>}' attribute.
	 */
	protected static final String COMMENT_EDEFAULT = "";

	/**
	 * The cached value of the '{@link #getComment() <em>Comment</em>}' attribute.
	 */
	protected String comment = COMMENT_EDEFAULT;

	/**
	 * The flag representing whether the comment feature has been set.
	 */
	protected static final int COMMENT_ESETFLAG = 1 << 16;

	/**
	 * The cached value of the '{@link #getContributor() <em>Contributor</em>}' reference.
	 */
	protected IContributorHandle contributor;

	/**
	 * The flag representing whether the contributor feature has been set.
	 */
	protected static final int CONTRIBUTOR_ESETFLAG = 1 << 17;

	// Shift between the generated feature IDs and the IDs at runtime.
	private static final int EOFFSET_CORRECTION = TestsPackage.Literals.USER_DATA_CONTRIBUTION.getFeatureID(TestsPackage.Literals.USER_DATA_CONTRIBUTION__COMMENT) - 23;

	protected UserDataContributionImpl() {
		super();
	}

	protected EClass eStaticClass() {
		return TestsPackage.Literals.USER_DATA_CONTRIBUTION;
	}

	public String getComment() {
		return comment;
	}

	/**
	 * The old set bit is read before it is raised, so the SET notification marks whether this call
	 * changed the comment from unset to set. A null argument is stored and still counts as set.
	 */
	public void setComment(String newComment) {
		String oldComment = comment;
		comment = newComment;
		boolean oldCommentESet = (ALL_FLAGS & COMMENT_ESETFLAG) != 0;
		ALL_FLAGS |= COMMENT_ESETFLAG;
		if (eNotificationRequired()) {
			eNotify(new ENotificationImpl(this, Notification.SET, 23 + EOFFSET_CORRECTION, oldComment, comment,
					!oldCommentESet));
		}
	}

	/**
	 * Resets the comment to COMMENT_EDEFAULT and clears bit 16. The UNSET notification reports
	 * whether the comment had been set before.
	 */
	public void unsetComment() {
		String oldComment = comment;
		boolean oldCommentESet = (ALL_FLAGS & COMMENT_ESETFLAG) != 0;
		comment = COMMENT_EDEFAULT;
		ALL_FLAGS &= ~COMMENT_ESETFLAG;
		if (eNotificationRequired()) {
			eNotify(new ENotificationImpl(this, Notification.UNSET, 23 + EOFFSET_CORRECTION, oldComment,
					COMMENT_EDEFAULT, oldCommentESet));
		}
	}

	public boolean isSetComment() {
		if ((ALL_FLAGS & COMMENT_ESETFLAG) != 0)
			return true;
		return false;
	}

	/**
	 * Resolves a proxy on read. If the stored handle is an EObject proxy, eResolveProxy supplies
	 * the real object and the field is overwritten, so later reads skip this step. A RESOLVE
	 * notification is sent only when the result differs from the proxy. A null field or a
	 * non-proxy is returned as is.
	 */
	public IContributorHandle getContributor() {
		// The cast assumes that every stored contributor handle is also an EObject.
		if (contributor != null && ((EObject) contributor).eIsProxy()) {
			InternalEObject oldContributor = (InternalEObject) contributor;
			contributor = (IContributorHandle) eResolveProxy(oldContributor);
			if (contributor != oldContributor) {
				if (eNotificationRequired())
					eNotify(new ENotificationImpl(this, Notification.RESOLVE, 24 + EOFFSET_CORRECTION,
							oldContributor, contributor));
			}
		}
		return contributor;
	}

	/**
	 * Returns the stored value without resolving it, so the result may be a proxy. eGet uses this
	 * when resolve is false.
	 */
	public IContributorHandle basicGetContributor() {
		return contributor;
	}

	/**
	 * This is a plain one-way reference: only the field and bit 17 change, and the contributor
	 * gets no inverse update.
	 */
	public void setContributor(IContributorHandle newContributor) {
		IContributorHandle oldContributor = contributor;
		contributor = newContributor;
		boolean oldContributorESet = (ALL_FLAGS & CONTRIBUTOR_ESETFLAG) != 0;
		ALL_FLAGS |= CONTRIBUTOR_ESETFLAG;
		if (eNotificationRequired()) {
			eNotify(new ENotificationImpl(this, Notification.SET, 24 + EOFFSET_CORRECTION, oldContributor,
					contributor, !oldContributorESet));
		}
	}

	/**
	 * Clears the field to null rather than to a default, and clears bit 17. The UNSET notification
	 * reports whether the contributor had been set.
	 */
	public void unsetContributor() {
		IContributorHandle oldContributor = contributor;
		boolean oldContributorESet = (ALL_FLAGS & CONTRIBUTOR_ESETFLAG) != 0;
		contributor = null;
		ALL_FLAGS &= ~CONTRIBUTOR_ESETFLAG;
		if (eNotificationRequired()) {
			eNotify(new ENotificationImpl(this, Notification.UNSET, 24 + EOFFSET_CORRECTION, oldContributor,
					null, oldContributorESet));
		}
	}

	public boolean isSetContributor() {
		if ((ALL_FLAGS & CONTRIBUTOR_ESETFLAG) != 0)
			return true;
		return false;
	}

	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		// Example: if the comment's runtime ID is 25, the correction is 2, so 25 lands on case 23
		// and 26 on case 24. The code assumes the contributor's ID is one above the comment's.
		switch (featureID - EOFFSET_CORRECTION) {
		case 23:
			return getComment();
		case 24:
			// The resolve flag chooses between proxy resolution and the raw stored handle.
			if (resolve)
				return getContributor();
			return basicGetContributor();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	public void eSet(int featureID, Object newValue) {
		switch (featureID - EOFFSET_CORRECTION) {
		case 23:
			setComment((String) newValue);
			return;
		case 24:
			setContributor((IContributorHandle) newValue);
			return;
		}
		super.eSet(featureID, newValue);
	}

	public void eUnset(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
		case 23:
			unsetComment();
			return;
		case 24:
			unsetContributor();
			return;
		}
		super.eUnset(featureID);
	}

	public boolean eIsSet(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
		case 23:
			return isSetComment();
		case 24:
			return isSetContributor();
		}
		return super.eIsSet(featureID);
	}

	public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass) {
		// The handle interface contributes no features, so every ID gives -1. For
		// UserDataContribution, local IDs 23 and 24 map back to their runtime IDs.
		if (baseClass == UserDataContributionHandle.class) {
			switch (baseFeatureID) {
			default:
				return -1;
			}
		}
		if (baseClass == UserDataContribution.class) {
			switch (baseFeatureID - EOFFSET_CORRECTION) {
			case 23:
				return 23 + EOFFSET_CORRECTION;
			case 24:
				return 24 + EOFFSET_CORRECTION;
			default:
				return -1;
			}
		}
		return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
	}

	public String toString() {
		if (eIsProxy())
			return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (comment: ");
		// Only the comment is printed, chosen by its set bit, so an unset comment shows <unset>;
		// the contributor is left out.
		if ((ALL_FLAGS & COMMENT_ESETFLAG) != 0)
			result.append(comment);
		else
			result.append("<unset>");
		result.append(')');
		return result.toString();
	}

} // UserDataContributionImpl
