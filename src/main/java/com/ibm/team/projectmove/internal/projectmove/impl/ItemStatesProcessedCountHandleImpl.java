package com.ibm.team.projectmove.internal.projectmove.impl;

import com.ibm.team.projectmove.internal.projectmove.ItemStatesProcessedCountHandle;
import com.ibm.team.projectmove.internal.projectmove.ProjectmovePackage;
import com.ibm.team.repository.common.model.impl.SimpleItemHandleImpl;

import org.eclipse.emf.ecore.EClass;

/**
 * <!-- begin-user-doc --> An implementation of the model object '<em><b>Item States Processed Count Handle</b></em>'. <!-- end-user-doc -->
 * 
 */
public class ItemStatesProcessedCountHandleImpl extends SimpleItemHandleImpl implements ItemStatesProcessedCountHandle {
	protected int ALL_FLAGS = 0;

	/**
	 * Construct an item handle.
	 * @generated NOT
	 */
	protected ItemStatesProcessedCountHandleImpl() {
		super();
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 */
	protected EClass eStaticClass() {
		return ProjectmovePackage.Literals.ITEM_STATES_PROCESSED_COUNT_HANDLE;
	}

}
