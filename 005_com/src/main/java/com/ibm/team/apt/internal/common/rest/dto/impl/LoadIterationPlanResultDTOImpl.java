/*
 * Holds the result of loading an iteration plan as an EMF object with three non-containment
 * references: a plan, an initial page and a list of UI items. Set state for the two single
 * references lives in bits of ALL_FLAGS, while the list tracks its own set state. The reflective
 * eGet, eSet, eUnset and eIsSet methods map feature IDs 0, 1 and 2 onto the typed methods, so
 * generic EMF code and typed callers share the same fields and notifications.
 */
package com.ibm.team.apt.internal.common.rest.dto.impl;

import com.ibm.team.apt.internal.common.rest.dto.IterationPlanDTO;
import com.ibm.team.apt.internal.common.rest.dto.LoadIterationPlanResultDTO;
import com.ibm.team.apt.internal.common.rest.dto.PlanPageDTO;
import com.ibm.team.apt.internal.common.rest.dto.RestPackage;
import com.ibm.team.apt.internal.common.rest.items.dto.UIItemDTO;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;
import org.eclipse.emf.ecore.util.EObjectResolvingEList;
import org.eclipse.emf.ecore.util.InternalEList;

/**
 * An implementation of the model object '<em><b>Load Iteration Plan Result DTO</b></em>'.
 * <p>
 * The following features are implemented:
 * </p>
 * <ul>
 *   <li>{@link com.ibm.team.apt.internal.common.rest.dto.impl.LoadIterationPlanResultDTOImpl#getPlan <em>Plan</em>}</li>
 *   <li>{@link com.ibm.team.apt.internal.common.rest.dto.impl.LoadIterationPlanResultDTOImpl#getInitialPage <em>Initial Page</em>}</li>
 *   <li>{@link com.ibm.team.apt.internal.common.rest.dto.impl.LoadIterationPlanResultDTOImpl#getReferencedItems <em>Referenced Items</em>}</li>
 * </ul>
 */
public class LoadIterationPlanResultDTOImpl extends EObjectImpl implements LoadIterationPlanResultDTO {
	/**
	 * Bit field of set states: value 1 marks plan as set and 2 marks initialPage, so 3 means both
	 * were set; a reference set to null still counts as set.
	 */
	protected int ALL_FLAGS = 0;
	
	/**
	 * The cached value of the '{@link #getPlan() <em>Plan</em>}' reference.
	 * @see #getPlan()
	 */
	protected IterationPlanDTO plan;

	/**
	 * The flag representing whether the plan reference has been set.
	 */
	protected static final int PLAN_ESETFLAG = 1;

	/**
	 * The cached value of the '{@link #getInitialPage() <em>Initial Page</em>}' reference.
	 * @see #getInitialPage()
	 */
	protected PlanPageDTO initialPage;

	/**
	 * The flag representing whether the initialPage reference has been set.
	 */
	protected static final int INITIAL_PAGE_ESETFLAG = 2;

	/**
	 * The cached value of the '{@link #getReferencedItems() <em>Referenced Items</em>}' reference list.
	 * @see #getReferencedItems()
	 */
	protected EList referencedItems;

	protected LoadIterationPlanResultDTOImpl() {
		super();
	}

	protected EClass eStaticClass() {
		return RestPackage.Literals.LOAD_ITERATION_PLAN_RESULT_DTO;
	}

	/**
	 * Resolves a proxy plan on read and stores the resolved object back in the field, so later
	 * reads skip resolution; a RESOLVE notification goes out only if resolution produced a
	 * different object and notification is required.
	 */
	public IterationPlanDTO getPlan() {
		if (plan != null && ((EObject)plan).eIsProxy()) {
			InternalEObject oldPlan = (InternalEObject)plan;
			plan = (IterationPlanDTO)eResolveProxy(oldPlan);
			if (plan != oldPlan) {
				if (eNotificationRequired())
					eNotify(new ENotificationImpl(this, Notification.RESOLVE, 0, oldPlan, plan));
			}
		}
		return plan;
	}

	/**
	 * Returns the stored plan without resolving, so a proxy comes back as is; eGet uses this when
	 * called with resolve false.
	 */
	public IterationPlanDTO basicGetPlan() {
		return plan;
	}

	/**
	 * Marks plan as set even when newPlan is null; the last notification argument is true only
	 * when this call moves the feature from unset to set.
	 */
	public void setPlan(IterationPlanDTO newPlan) {
		IterationPlanDTO oldPlan = plan;
		plan = newPlan;
		boolean oldPlanESet = (ALL_FLAGS & PLAN_ESETFLAG) != 0;
		ALL_FLAGS |= PLAN_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 0, oldPlan, plan, !oldPlanESet));
	}

	/**
	 * Clears both the value and the set bit; the notification flags a set-state change only if
	 * plan was set before, so a second unset in a row reports no such change.
	 */
	public void unsetPlan() {
		IterationPlanDTO oldPlan = plan;
		boolean oldPlanESet = (ALL_FLAGS & PLAN_ESETFLAG) != 0;
		plan = null;
		ALL_FLAGS &= ~PLAN_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 0, oldPlan, null, oldPlanESet));
	}

	public boolean isSetPlan() {
		return (ALL_FLAGS & PLAN_ESETFLAG) != 0;
	}

	/**
	 * Same proxy handling as getPlan, reporting feature ID 1 in the RESOLVE notification.
	 */
	public PlanPageDTO getInitialPage() {
		if (initialPage != null && ((EObject)initialPage).eIsProxy()) {
			InternalEObject oldInitialPage = (InternalEObject)initialPage;
			initialPage = (PlanPageDTO)eResolveProxy(oldInitialPage);
			if (initialPage != oldInitialPage) {
				if (eNotificationRequired())
					eNotify(new ENotificationImpl(this, Notification.RESOLVE, 1, oldInitialPage, initialPage));
			}
		}
		return initialPage;
	}

	public PlanPageDTO basicGetInitialPage() {
		return initialPage;
	}

	/**
	 * Works like setPlan but uses bit 2 and feature ID 1.
	 */
	public void setInitialPage(PlanPageDTO newInitialPage) {
		PlanPageDTO oldInitialPage = initialPage;
		initialPage = newInitialPage;
		boolean oldInitialPageESet = (ALL_FLAGS & INITIAL_PAGE_ESETFLAG) != 0;
		ALL_FLAGS |= INITIAL_PAGE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 1, oldInitialPage, initialPage, !oldInitialPageESet));
	}

	public void unsetInitialPage() {
		PlanPageDTO oldInitialPage = initialPage;
		boolean oldInitialPageESet = (ALL_FLAGS & INITIAL_PAGE_ESETFLAG) != 0;
		initialPage = null;
		ALL_FLAGS &= ~INITIAL_PAGE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 1, oldInitialPage, null, oldInitialPageESet));
	}

	public boolean isSetInitialPage() {
		return (ALL_FLAGS & INITIAL_PAGE_ESETFLAG) != 0;
	}

	/**
	 * Creates the list lazily on first call; it resolves proxies among its UIItemDTO elements and
	 * reports changes under feature ID 2. Creating it does not by itself mark it set.
	 */
	public List getReferencedItems() {
		if (referencedItems == null) {
			referencedItems = new EObjectResolvingEList.Unsettable(UIItemDTO.class, this, 2);
		}
		return referencedItems;
	}

	/**
	 * A list never created is left alone and stays unset; otherwise unset() empties it and clears
	 * its set state.
	 */
	public void unsetReferencedItems() {
		if (referencedItems != null) ((InternalEList.Unsettable)referencedItems).unset();
	}

	/**
	 * Checks for null first so that asking does not create the list.
	 */
	public boolean isSetReferencedItems() {
		return referencedItems != null && ((InternalEList.Unsettable)referencedItems).isSet();
	}

	/**
	 * IDs outside 0 to 2 go to the superclass; for the list the resolve argument is ignored and
	 * the list is created if absent.
	 */
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case 0:
				if (resolve) return getPlan();
				return basicGetPlan();
			case 1:
				if (resolve) return getInitialPage();
				return basicGetInitialPage();
			case 2:
				return getReferencedItems();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case 0:
				setPlan((IterationPlanDTO)newValue);
				return;
			case 1:
				setInitialPage((PlanPageDTO)newValue);
				return;
			// Replaces the contents of the existing list rather than the list object; newValue
			// must be a Collection, and even an empty one leaves the list marked set, unlike
			// eUnset.
			case 2:
				getReferencedItems().clear();
				getReferencedItems().addAll((Collection)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	public void eUnset(int featureID) {
		switch (featureID) {
			case 0:
				unsetPlan();
				return;
			case 1:
				unsetInitialPage();
				return;
			case 2:
				unsetReferencedItems();
				return;
		}
		super.eUnset(featureID);
	}

	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case 0:
				return isSetPlan();
			case 1:
				return isSetInitialPage();
			case 2:
				return isSetReferencedItems();
		}
		return super.eIsSet(featureID);
	}

} //LoadIterationPlanResultDTOImpl
