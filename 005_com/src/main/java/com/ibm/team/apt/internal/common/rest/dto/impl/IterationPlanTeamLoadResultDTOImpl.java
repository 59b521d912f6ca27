package com.ibm.team.apt.internal.common.rest.dto.impl;

import com.ibm.team.apt.internal.common.rest.dto.IterationPlanProgressDTO;
import com.ibm.team.apt.internal.common.rest.dto.IterationPlanTeamLoadResultDTO;
import com.ibm.team.apt.internal.common.rest.dto.RestPackage;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.EObjectImpl;
import org.eclipse.emf.ecore.util.EObjectResolvingEList;
import org.eclipse.emf.ecore.util.InternalEList;

/**
 * An implementation of the model object '<em><b>Iteration Plan Team Load Result DTO</b></em>'.
 * <p>
 * The following features are implemented:
 * </p>
 * <ul>
 *   <li>{@link com.ibm.team.apt.internal.common.rest.dto.impl.IterationPlanTeamLoadResultDTOImpl#getLoadInfos <em>Load Infos</em>}</li>
 * </ul>
 */
public class IterationPlanTeamLoadResultDTOImpl extends EObjectImpl implements IterationPlanTeamLoadResultDTO {
	/**
	 * The cached value of the '{@link #getLoadInfos() <em>Load Infos</em>}' reference list.
	 * @see #getLoadInfos()
	 */
	protected EList loadInfos;

	/**
	 * The flags representing the default values of attributes and the indicators of attributes being set.
	 */
	protected int ALL_FLAGS = 0;

	protected IterationPlanTeamLoadResultDTOImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return RestPackage.Literals.ITERATION_PLAN_TEAM_LOAD_RESULT_DTO;
	}

	/**
	 * The list is created on first access, so a fresh object holds no list at all. It resolves
	 * proxies as elements are read, and its elements must be IterationPlanProgressDTO instances.
	 */
	public List getLoadInfos() {
		if (loadInfos == null) {
			loadInfos = new EObjectResolvingEList.Unsettable(IterationPlanProgressDTO.class, this, 0);
		}
		return loadInfos;
	}

	/**
	 * Does nothing if the list was never created. Otherwise the unsettable list empties itself and
	 * records that it is no longer set.
	 */
	public void unsetLoadInfos() {
		if (loadInfos != null) ((InternalEList.Unsettable)loadInfos).unset();
	}

	/**
	 * Returns false when the list was never accessed, without creating it.
	 */
	public boolean isSetLoadInfos() {
		return loadInfos != null && ((InternalEList.Unsettable)loadInfos).isSet();
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case 0:
				return getLoadInfos();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case 0:
				// The list is cleared before newValue is cast. newValue must be a non-null
				// Collection, and it replaces the whole contents.
				getLoadInfos().clear();
				getLoadInfos().addAll((Collection)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
			case 0:
				unsetLoadInfos();
				return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case 0:
				return isSetLoadInfos();
		}
		return super.eIsSet(featureID);
	}

} //IterationPlanTeamLoadResultDTOImpl
