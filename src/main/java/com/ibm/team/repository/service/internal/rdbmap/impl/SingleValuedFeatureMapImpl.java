package com.ibm.team.repository.service.internal.rdbmap.impl;

import com.ibm.team.repository.service.internal.rdbmap.RdbmapPackage;
import com.ibm.team.repository.service.internal.rdbmap.SingleValuedFeatureMap;
import com.ibm.team.repository.service.internal.rdbmap.TableMap;

import org.eclipse.emf.ecore.EClass;

/**
 * <!-- begin-user-doc -->
 * An implementation of the model object '<em><b>Single Valued Feature Map</b></em>'.
 * <!-- end-user-doc -->
 *
 * @generated
 */
public class SingleValuedFeatureMapImpl extends FeatureMapImpl implements SingleValuedFeatureMap {
	protected SingleValuedFeatureMapImpl() {
		super();
	}

	/**

   * Returns the Ecore EClass for this class.
	 * <!-- end-user-doc -->
	 * @return the Ecore EClass for this class.
	 * @generated NOT
	 */
	@Override
	protected EClass eStaticClass() {
		return RdbmapPackage.Literals.SINGLE_VALUED_FEATURE_MAP;
	}

	/**
	 * Returns false, since this map is for a single value.

	 * <!-- end-user-doc -->
	 * @return false.
	 * @generated NOT
	 */
	@Override
	public boolean isMany() {
		return false;
	}

	/**
	 * Returns the table map that contains the column for this feature.

	 * <!-- end-user-doc -->
	 * @return the table map that contains the column for this feature.
	 * @generated NOT
	 */
	public TableMap getTableMap() {
		return getParent().getTableMap();
	}
	
	/**
	 * Returns true if the parent is inlined, if this map is a helper or item
   * reference, or if the parent does not own a table.
	 * @generated NOT
	 */ 
	public boolean isInlined() {
		if ( getParent().isInlined() ) return true;
		boolean isKeyMap = (isHelperRef() || isItemRef());
		if ( isKeyMap ) return true;
		return !getParent().ownsTable();
	}
	
} //SingleValuedFeatureMapImpl
