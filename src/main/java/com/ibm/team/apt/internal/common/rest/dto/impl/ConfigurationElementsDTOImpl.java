/*
 * Holds six lazily created lists of references to ConfigurationDTO objects (styles, groupings,
 * sortings, filters, bars and columns) as an EMF object of the CONFIGURATION_ELEMENTS_DTO class.
 * Each getter builds its list on first access and tags it with a feature ID from 0 to 5. The
 * reflective eGet, eSet, eUnset and eIsSet methods dispatch on those same IDs to the typed
 * accessors. Set state lives inside each list rather than in flags, so a list that was never
 * created counts as unset.
 */
package com.ibm.team.apt.internal.common.rest.dto.impl;

import com.ibm.team.apt.internal.common.rest.dto.ConfigurationDTO;
import com.ibm.team.apt.internal.common.rest.dto.ConfigurationElementsDTO;
import com.ibm.team.apt.internal.common.rest.dto.RestPackage;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.EObjectImpl;
import org.eclipse.emf.ecore.util.EObjectResolvingEList;
import org.eclipse.emf.ecore.util.InternalEList;

public class ConfigurationElementsDTOImpl extends EObjectImpl implements ConfigurationElementsDTO {

	protected int ALL_FLAGS = 0;

	/**
	 * Each list field stays null until its getter runs; the unset and isSet methods test for null
	 * first, so they never force a list into existence.
	 */
	protected EList styles;
	protected EList groupings;
	protected EList sortings;
	protected EList filters;
	protected EList bars;
	protected EList columns;

	protected ConfigurationElementsDTOImpl() {
		super();
	}

	protected EClass eStaticClass() {
		return RestPackage.Literals.CONFIGURATION_ELEMENTS_DTO;
	}

	public List getStyles() {
		if (styles == null) {
			// The feature ID 0 given here must match the case 0 branch in eGet, eSet, eUnset and
			// eIsSet, because the list reports its changes under this ID; the list holds
			// resolvable references, not contained children.
			styles = new EObjectResolvingEList.Unsettable(ConfigurationDTO.class, this, 0);
		}
		return styles;
	}

	/**
	 * Does nothing when the list was never created, since it already counts as unset; otherwise
	 * the Unsettable list drops its contents and its set state.
	 */
	public void unsetStyles() {
		if (styles != null)
			((InternalEList.Unsettable)styles).unset();
	}

	/**
	 * Returns false both for a list that was never created and for one that was unset after use.
	 */
	public boolean isSetStyles() {
		if (styles != null && ((InternalEList.Unsettable)styles).isSet()) {
			return true;
		}
		return false;
	}

	public List getGroupings() {
		if (groupings == null) {
			groupings = new EObjectResolvingEList.Unsettable(ConfigurationDTO.class, this, 1);
		}
		return groupings;
	}

	public void unsetGroupings() {
		if (groupings != null)
			((InternalEList.Unsettable)groupings).unset();
	}

	public boolean isSetGroupings() {
		if (groupings != null && ((InternalEList.Unsettable)groupings).isSet()) {
			return true;
		}
		return false;
	}

	public List getSortings() {
		if (sortings == null) {
			sortings = new EObjectResolvingEList.Unsettable(ConfigurationDTO.class, this, 2);
		}
		return sortings;
	}

	public void unsetSortings() {
		if (sortings != null)
			((InternalEList.Unsettable)sortings).unset();
	}

	public boolean isSetSortings() {
		if (sortings != null && ((InternalEList.Unsettable)sortings).isSet()) {
			return true;
		}
		return false;
	}

	public List getFilters() {
		if (filters == null) {
			filters = new EObjectResolvingEList.Unsettable(ConfigurationDTO.class, this, 3);
		}
		return filters;
	}

	public void unsetFilters() {
		if (filters != null)
			((InternalEList.Unsettable)filters).unset();
	}

	public boolean isSetFilters() {
		if (filters != null && ((InternalEList.Unsettable)filters).isSet()) {
			return true;
		}
		return false;
	}

	public List getBars() {
		if (bars == null) {
			bars = new EObjectResolvingEList.Unsettable(ConfigurationDTO.class, this, 4);
		}
		return bars;
	}

	public void unsetBars() {
		if (bars != null)
			((InternalEList.Unsettable)bars).unset();
	}

	public boolean isSetBars() {
		if (bars != null && ((InternalEList.Unsettable)bars).isSet()) {
			return true;
		}
		return false;
	}

	public List getColumns() {
		if (columns == null) {
			columns = new EObjectResolvingEList.Unsettable(ConfigurationDTO.class, this, 5);
		}
		return columns;
	}

	public void unsetColumns() {
		if (columns != null)
			((InternalEList.Unsettable)columns).unset();
	}

	public boolean isSetColumns() {
		if (columns != null && ((InternalEList.Unsettable)columns).isSet()) {
			return true;
		}
		return false;
	}

	/**
	 * Feature IDs 0 to 5 map to the six lists in declaration order, and any other ID goes to
	 * EObjectImpl; the resolve and coreType flags play no part for these lists, which are returned
	 * whole.
	 */
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case 0:
				return getStyles();
			case 1:
				return getGroupings();
			case 2:
				return getSortings();
			case 3:
				return getFilters();
			case 4:
				return getBars();
			case 5:
				return getColumns();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	/**
	 * Replaces a list's contents, so newValue must be a Collection or the cast throws
	 * ClassCastException. Clearing first leaves the list with exactly the new elements in their
	 * order, and because these reference lists are unique, an element repeated in newValue is kept
	 * once.
	 */
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case 0:
				getStyles().clear();
				getStyles().addAll((Collection)newValue);
				return;
			case 1:
				getGroupings().clear();
				getGroupings().addAll((Collection)newValue);
				return;
			case 2:
				getSortings().clear();
				getSortings().addAll((Collection)newValue);
				return;
			case 3:
				getFilters().clear();
				getFilters().addAll((Collection)newValue);
				return;
			case 4:
				getBars().clear();
				getBars().addAll((Collection)newValue);
				return;
			case 5:
				getColumns().clear();
				getColumns().addAll((Collection)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	public void eUnset(int featureID) {
		switch (featureID) {
			case 0:
				unsetStyles();
				return;
			case 1:
				unsetGroupings();
				return;
			case 2:
				unsetSortings();
				return;
			case 3:
				unsetFilters();
				return;
			case 4:
				unsetBars();
				return;
			case 5:
				unsetColumns();
				return;
		}
		super.eUnset(featureID);
	}

	/**
	 * Answers from each list's own set state, so after eUnset this returns false for that feature
	 * even if its list had held elements.
	 */
	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case 0:
				return isSetStyles();
			case 1:
				return isSetGroupings();
			case 2:
				return isSetSortings();
			case 3:
				return isSetFilters();
			case 4:
				return isSetBars();
			case 5:
				return isSetColumns();
		}
		return super.eIsSet(featureID);
	}

}
