package com.ibm.team.scm.admin.scmadmin.common.internal.impl;

import com.ibm.team.scm.admin.common.IItemTypeFootprintReport;
import com.ibm.team.scm.admin.scmadmin.common.internal.RepoFootprintReport;
import com.ibm.team.scm.admin.scmadmin.common.internal.ScmadminPackage;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.EObjectImpl;
import org.eclipse.emf.ecore.util.EObjectContainmentEList;
import org.eclipse.emf.ecore.util.InternalEList;

/**
 *
 * <!-- begin-user-doc -->
 * An implementation of the model object '<em><b>Repo Footprint Report</b></em>'.
 * <!-- end-user-doc -->
 * <p>
 * The following features are implemented:
 * <ul>
 *   <li>{@link com.ibm.team.scm.admin.scmadmin.common.internal.impl.RepoFootprintReportImpl#getItemTypeFootprintReports <em>Item Type Footprint Reports</em>}</li>
 * </ul>
 * </p>
 *
 * @generated
 */
public class RepoFootprintReportImpl extends EObjectImpl implements RepoFootprintReport {
	/**
	 * The cached value of the '{@link #getItemTypeFootprintReports() <em>Item Type Footprint Reports</em>}' containment reference list.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getItemTypeFootprintReports()
	 * @generated
	 * @ordered
	 */
	protected EList itemTypeFootprintReports;

	/**
	 * A set of bit flags representing the values of boolean attributes and whether unsettable features have been set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected int ALL_FLAGS = 0;

	protected RepoFootprintReportImpl() {
		super();
	}

	protected EClass eStaticClass() {
		return ScmadminPackage.Literals.REPO_FOOTPRINT_REPORT;
	}

	public List getItemTypeFootprintReports() {
		if (itemTypeFootprintReports == null) {
			itemTypeFootprintReports = new EObjectContainmentEList.Unsettable(IItemTypeFootprintReport.class, this, 0);
		}
		return itemTypeFootprintReports;
	}

	public void unsetItemTypeFootprintReports() {
		if (itemTypeFootprintReports != null)
			((InternalEList.Unsettable)itemTypeFootprintReports).unset();
	}

	public boolean isSetItemTypeFootprintReports() {
		if (itemTypeFootprintReports != null) return ((InternalEList.Unsettable)itemTypeFootprintReports).isSet();
		return false;
	}

	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		switch (featureID) {
			case 0:
				return ((InternalEList)getItemTypeFootprintReports()).basicRemove(otherEnd, msgs);
		}
		return super.eInverseRemove(otherEnd, featureID, msgs);
	}

	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case 0:
				return getItemTypeFootprintReports();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case 0:
				getItemTypeFootprintReports().clear();
				getItemTypeFootprintReports().addAll((Collection)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	public void eUnset(int featureID) {
		switch (featureID) {
			case 0:
				unsetItemTypeFootprintReports();
				return;
		}
		super.eUnset(featureID);
	}

	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case 0:
				return isSetItemTypeFootprintReports();
		}
		return super.eIsSet(featureID);
	}

}
