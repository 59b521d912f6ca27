package com.ibm.team.scm.admin.scmadmin.common.internal.impl;

import com.ibm.team.repository.common.IUnmanagedItemHandle;
import com.ibm.team.scm.admin.common.ICorruptConfigurationReport;
import com.ibm.team.scm.admin.scmadmin.common.internal.ScmSanityReport;
import com.ibm.team.scm.admin.scmadmin.common.internal.ScmadminPackage;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.EObjectImpl;
import org.eclipse.emf.ecore.util.EDataTypeEList;
import org.eclipse.emf.ecore.util.EObjectResolvingEList;
import org.eclipse.emf.ecore.util.InternalEList;

/**
 * Sanity report holding three lists that can each be unset: corrupt configuration reports, corrupt
 * versionable handles and corrupt content claim strings.
 */
public class ScmSanityReportImpl extends EObjectImpl implements ScmSanityReport {
	protected ScmSanityReportImpl() {
	super();
}

	/**
	 * @see #getCorruptConfigurations()
	 */
	protected EList corruptConfigurations;

	/**
	 * @see #getCorruptVersionables()
	 */
	protected EList corruptVersionables;

	/**
	 * @see #getCorruptContentClaims()
	 */
	protected EList corruptContentClaims;

	protected int ALL_FLAGS = 0;

	@Override
	protected EClass eStaticClass() {
		return ScmadminPackage.Literals.SCM_SANITY_REPORT;
	}

	/**
	 * @return The corruptConfigurations.
	 */
	public List getCorruptConfigurations() {
		// The list is created lazily on first access. Creating it does not by itself mark the
		// feature as set; only a change to its contents does.
		if (corruptConfigurations == null) {
			corruptConfigurations = new EObjectResolvingEList.Unsettable(ICorruptConfigurationReport.class, this, 0);
		}
		return corruptConfigurations;
	}

	/**
	 * Unsets the value of the '{@link #getCorruptConfigurations() corrupt Configurations}' list.
	 */
	public void unsetCorruptConfigurations() {
		// A list that was never created is already unset, so nothing is done.
		if (corruptConfigurations != null) ((InternalEList.Unsettable)corruptConfigurations).unset();
	}

	/**
	 * Returns whether the value of the '{@link #getCorruptConfigurations() corrupt Configurations}' list is set.
	 * @return true if the corrupt Configurations is set.
	 */
	public boolean isSetCorruptConfigurations() {
		// The null check answers without creating the list as a side effect.
		return corruptConfigurations != null && ((InternalEList.Unsettable)corruptConfigurations).isSet();
	}

	/**
	 * @return The corruptVersionables.
	 */
	public List getCorruptVersionables() {
		if (corruptVersionables == null) {
			// The feature ID passed here (1) must match the corruptVersionables cases in the
			// reflective methods.
			corruptVersionables = new EObjectResolvingEList.Unsettable(IUnmanagedItemHandle.class, this, 1);
		}
		return corruptVersionables;
	}

	/**
	 * Unsets the value of the '{@link #getCorruptVersionables() corrupt Versionables}' list.
	 */
	public void unsetCorruptVersionables() {
		if (corruptVersionables != null) ((InternalEList.Unsettable)corruptVersionables).unset();
	}

	/**
	 * Returns whether the value of the '{@link #getCorruptVersionables() corrupt Versionables}' list is set.
	 * @return true if the corrupt Versionables is set.
	 */
	public boolean isSetCorruptVersionables() {
		return corruptVersionables != null && ((InternalEList.Unsettable)corruptVersionables).isSet();
	}

	/**
	 * @return The corruptContentClaims.
	 */
	public List getCorruptContentClaims() {
		if (corruptContentClaims == null) {
			// Content claims are plain strings, so they are held in a data-type list rather than
			// an object reference list.
			corruptContentClaims = new EDataTypeEList.Unsettable(String.class, this, 2);
		}
		return corruptContentClaims;
	}

	/**
	 * Unsets the value of the '{@link #getCorruptContentClaims() corrupt Content Claims}' attribute list.
	 */
	public void unsetCorruptContentClaims() {
		if (corruptContentClaims != null) ((InternalEList.Unsettable)corruptContentClaims).unset();
	}

	/**
	 * Returns whether the value of the '{@link #getCorruptContentClaims() corrupt Content Claims}' attribute list is set.
	 * @return true if the corrupt Content Claims is set.
	 */
	public boolean isSetCorruptContentClaims() {
		return corruptContentClaims != null && ((InternalEList.Unsettable)corruptContentClaims).isSet();
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case 0:
				return getCorruptConfigurations();
			case 1:
				return getCorruptVersionables();
			case 2:
				return getCorruptContentClaims();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		// Each case replaces the whole list by clearing it and then adding every element. newValue
		// must be a Collection, and a null value throws after the list has already been cleared.
		switch (featureID) {
			case 0:
				getCorruptConfigurations().clear();
				getCorruptConfigurations().addAll((Collection)newValue);
				return;
			case 1:
				getCorruptVersionables().clear();
				getCorruptVersionables().addAll((Collection)newValue);
				return;
			case 2:
				getCorruptContentClaims().clear();
				getCorruptContentClaims().addAll((Collection)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
			case 0:
				unsetCorruptConfigurations();
				return;
			case 1:
				unsetCorruptVersionables();
				return;
			case 2:
				unsetCorruptContentClaims();
				return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case 0:
				return isSetCorruptConfigurations();
			case 1:
				return isSetCorruptVersionables();
			case 2:
				return isSetCorruptContentClaims();
		}
		return super.eIsSet(featureID);
	}

	@Override
	public String toString() {
		if (eIsProxy()) return super.toString();
	
		StringBuffer result = new StringBuffer(super.toString());
		// Only the content claims list is printed. It shows as "null" if the list was never
		// accessed.
		result.append(" (corruptContentClaims: ");
		result.append(corruptContentClaims);
		result.append(')');
		return result.toString();
	}

} // ScmSanityReportImpl
