/*
 * Holds a titled group of proposal references as an EMF object whose title and proposal list each
 * remember whether they were explicitly set. The title is a plain field, and one bit in ALL_FLAGS
 * records whether it is set. The proposal list is created on first access and tracks its own set
 * state. The reflective eGet, eSet, eUnset and eIsSet methods map feature ID 0 to the title and 1
 * to the proposals, and pass other IDs to the superclass. Each change notifies listeners only when
 * eNotificationRequired reports that some are attached.
 */
package com.ibm.team.qp.cql.workitem.web.dtos.impl;

import com.ibm.team.qp.cql.workitem.proposals.IProposal;
import com.ibm.team.qp.cql.workitem.web.dtos.DtosPackage;
import com.ibm.team.qp.cql.workitem.web.dtos.ProposalGroup;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;
import org.eclipse.emf.ecore.util.EObjectResolvingEList;
import org.eclipse.emf.ecore.util.InternalEList;

public class ProposalGroupImpl extends EObjectImpl implements
		ProposalGroup {

	/**
	 * The flags representing which features have been set.
	 */
	protected int ALL_FLAGS = 0;
	/**
	 * Protected, so code outside this package and its subclasses cannot construct a group
	 * directly.
	 */
	protected ProposalGroupImpl() {
		super();
	}

	protected EClass eStaticClass() {
		return DtosPackage.Literals.PROPOSAL_GROUP;
	}

	/**
	 * The default value of the '{@link #getTitle() <em>Title</em>}' attribute.
	 * @see #getTitle()
	 */
	protected static final String TITLE_EDEFAULT = null;
	/**
	 * The cached value of the '{@link #getTitle() <em>Title</em>}' attribute.
	 * @see #getTitle()
	 */
	protected String title = TITLE_EDEFAULT;
	/**
	 * The flag representing whether the Title EAttribute has been set.
	 */
	protected static final int TITLE_ESETFLAG = 1 << 0;

	public String getTitle() {
		return title;
	}

	/**
	 * Marks the title as set even when newValue is null, so setTitle(null) makes isSetTitle true
	 * and toString print "null" rather than "<unset>". The last notification argument is true only
	 * when this call moves the title from unset to set.
	 */
	public void setTitle(String newTitle) {
		String oldTitle = title;
		title = newTitle;
		// The old set state has to be read before the flag is raised, or the notification could
		// never report an unset-to-set change.
		boolean oldTitleESet = (ALL_FLAGS & TITLE_ESETFLAG) != 0;
		ALL_FLAGS |= TITLE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 0, oldTitle, title, !oldTitleESet));
	}

	/**
	 * Restores the null default and clears the bit. The notification reports a set-state change
	 * only if the title was set before, so a second unset sends false.
	 */
	public void unsetTitle() {
		String oldTitle = title;
		boolean oldTitleESet = (ALL_FLAGS & TITLE_ESETFLAG) != 0;
		title = TITLE_EDEFAULT;
		ALL_FLAGS &= ~TITLE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 0, oldTitle, TITLE_EDEFAULT, oldTitleESet));
	}

	public boolean isSetTitle() {
		return (ALL_FLAGS & TITLE_ESETFLAG) != 0;
	}

	/**
	 * The cached value of the '{@link #getProposals() <em>Proposals</em>}' reference list.
	 * @see #getProposals()
	 */
	protected EList proposals;

	/**
	 * Built lazily, so an untouched group holds no list. The list resolves proxy proposals when
	 * they are read, keeps its own set state, and uses feature ID 1 in its notifications.
	 */
	public List getProposals() {
		if (proposals == null) {
			proposals = new EObjectResolvingEList.Unsettable(IProposal.class, this, 1);
		}
		return proposals;
	}

	/**
	 * A list that was never created is already unset, so there is nothing to do, and
	 * isSetProposals reports false for it.
	 */
	public void unsetProposals() {
		if (proposals != null) ((InternalEList.Unsettable) proposals).unset();
	}

	public boolean isSetProposals() {
		return proposals != null && ((InternalEList.Unsettable) proposals).isSet();
	}

	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case 0:
				return getTitle();
			case 1:
				return getProposals();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case 0:
				setTitle((String)newValue);
				return;
			case 1:
				// Replaces the whole list: clearing first drops the old references, then every
				// element of the given collection is appended in order.
				getProposals().clear();
				getProposals().addAll((Collection)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	public void eUnset(int featureID) {
		switch (featureID) {
			case 0:
				unsetTitle();
				return;
			case 1:
				unsetProposals();
				return;
		}
		super.eUnset(featureID);
	}

	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case 0:
				return isSetTitle();
			case 1:
				return isSetProposals();
		}
		return super.eIsSet(featureID);
	}

	/**
	 * Shows only the title. Proxies fall back to the superclass text.
	 */
	public String toString() {
		if (eIsProxy()) return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (title: ");
		if ((ALL_FLAGS & TITLE_ESETFLAG) != 0) result.append(title); else result.append("<unset>");
		result.append(')');
		return result.toString();
	}

} //ProposalGroupImpl
