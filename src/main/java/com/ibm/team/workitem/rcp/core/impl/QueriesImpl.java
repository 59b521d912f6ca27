/*
 * Holds the Query objects as an ordered, unsettable containment list that is created on first
 * access and registered as feature 0, the internalContents reference built at index 0 of the
 * Queries class in CorePackageImpl. The reflective eGet, eSet, eUnset, eIsSet and eInverseRemove
 * methods send feature 0 to the typed accessors below and pass any other ID to AdaptableImpl.
 */
package com.ibm.team.workitem.rcp.core.impl;

import com.ibm.team.workitem.rcp.core.CorePackage;
import com.ibm.team.workitem.rcp.core.Queries;
import com.ibm.team.workitem.rcp.core.Query;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.util.EObjectContainmentEList;
import org.eclipse.emf.ecore.util.InternalEList;

/**
 * An implementation of the model object '<em><b>Queries</b></em>'.
 * <p>
 * The following features are implemented:
 * </p>
 * <ul>
 *   <li>{@link com.ibm.team.workitem.rcp.core.impl.QueriesImpl#getInternalContents <em>Internal Contents</em>}</li>
 * </ul>
 */
public class QueriesImpl extends AdaptableImpl implements Queries {
	/**
	 * The cached value of the '{@link #getInternalContents() <em>Internal Contents</em>}' containment reference list.
	 * @see #getInternalContents()
	 */
	protected EList internalContents;

	protected QueriesImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return CorePackage.Literals.QUERIES;
	}

	@Override
	public List getInternalContents() {
		if (internalContents == null) {
			// The feature ID 0 ties the list to its owning reference, so containment notifications
			// and inverse removal report the right feature. The Unsettable variant records whether
			// the list was explicitly set, even while it is empty.
			internalContents = new EObjectContainmentEList.Unsettable(Query.class, this, 0);
		}
		return internalContents;
	}

	@Override
	public void unsetInternalContents() {
		// A list that was never created already counts as unset, so none is allocated just to
		// unset it.
		if (internalContents != null) ((InternalEList.Unsettable)internalContents).unset();
	}

	@Override
	public boolean isSetInternalContents() {
		if (internalContents != null) return ((InternalEList.Unsettable)internalContents).isSet();
		return false;
	}

	@Override
	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		switch (featureID) {
			case 0:
				// Runs when a contained Query leaves this container; basicRemove drops it without
				// sending a second inverse notification.
				return ((InternalEList)getInternalContents()).basicRemove(otherEnd, msgs);
		}
		return super.eInverseRemove(otherEnd, featureID, msgs);
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case 0:
				return getInternalContents();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case 0:
				// Clearing first leaves exactly newValue's elements in its order, which must be a
				// Collection.
				getInternalContents().clear();
				getInternalContents().addAll((Collection)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
			case 0:
				unsetInternalContents();
				return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case 0:
				return isSetInternalContents();
		}
		return super.eIsSet(featureID);
	}

} //QueriesImpl
