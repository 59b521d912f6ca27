package com.ibm.team.workitem.service.process.internal.dto.model.impl;

import com.ibm.team.workitem.service.process.internal.dto.model.Action;
import com.ibm.team.workitem.service.process.internal.dto.model.DtoPackage;
import com.ibm.team.workitem.service.process.internal.dto.model.Resolution;
import com.ibm.team.workitem.service.process.internal.dto.model.State;
import com.ibm.team.workitem.service.process.internal.dto.model.Workflow;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;
import org.eclipse.emf.ecore.util.EObjectResolvingEList;
import org.eclipse.emf.ecore.util.InternalEList;

public class WorkflowImpl extends EObjectImpl implements Workflow {
	protected int ALL_FLAGS = 0;

	/**
	 * The default value of the '{@link #getName() <em>Name</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getName()
	 * @generated
	 * @ordered
	 */
	protected static final String NAME_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getName() <em>Name</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getName()
	 * @generated
	 * @ordered
	 */
	protected String name = NAME_EDEFAULT;

	/**
	 * This is true if the Name attribute has been set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final int NAME_ESETFLAG = 1;

	/**
	 * The default value of the '{@link #getReopenActionId() <em>Reopen Action Id</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getReopenActionId()
	 * @generated
	 * @ordered
	 */
	protected static final String REOPEN_ACTION_ID_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getReopenActionId() <em>Reopen Action Id</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getReopenActionId()
	 * @generated
	 * @ordered
	 */
	protected String reopenActionId = REOPEN_ACTION_ID_EDEFAULT;

	/**
	 * This is true if the Reopen Action Id attribute has been set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final int REOPEN_ACTION_ID_ESETFLAG = 2;

	/**
	 * The default value of the '{@link #getResolveActionId() <em>Resolve Action Id</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getResolveActionId()
	 * @generated
	 * @ordered
	 */
	protected static final String RESOLVE_ACTION_ID_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getResolveActionId() <em>Resolve Action Id</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getResolveActionId()
	 * @generated
	 * @ordered
	 */
	protected String resolveActionId = RESOLVE_ACTION_ID_EDEFAULT;

	/**
	 * This is true if the Resolve Action Id attribute has been set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final int RESOLVE_ACTION_ID_ESETFLAG = 4;

	/**
	 * The default value of the '{@link #getStartActionId() <em>Start Action Id</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getStartActionId()
	 * @generated
	 * @ordered
	 */
	protected static final String START_ACTION_ID_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getStartActionId() <em>Start Action Id</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getStartActionId()
	 * @generated
	 * @ordered
	 */
	protected String startActionId = START_ACTION_ID_EDEFAULT;

	/**
	 * This is true if the Start Action Id attribute has been set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final int START_ACTION_ID_ESETFLAG = 8;

	/**
	 * The default value of the '{@link #getDuplicateResolutionId() <em>Duplicate Resolution Id</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getDuplicateResolutionId()
	 * @generated
	 * @ordered
	 */
	protected static final String DUPLICATE_RESOLUTION_ID_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getDuplicateResolutionId() <em>Duplicate Resolution Id</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getDuplicateResolutionId()
	 * @generated
	 * @ordered
	 */
	protected String duplicateResolutionId = DUPLICATE_RESOLUTION_ID_EDEFAULT;

	/**
	 * This is true if the Duplicate Resolution Id attribute has been set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final int DUPLICATE_RESOLUTION_ID_ESETFLAG = 16;

	/**
	 * The cached value of the '{@link #getResolutions() <em>Resolutions</em>}' reference list.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getResolutions()
	 * @generated
	 * @ordered
	 */
	protected EList resolutions;

	/**
	 * The cached value of the '{@link #getActions() <em>Actions</em>}' reference list.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getActions()
	 * @generated
	 * @ordered
	 */
	protected EList actions;

	/**
	 * The cached value of the '{@link #getStates() <em>States</em>}' reference list.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getStates()
	 * @generated
	 * @ordered
	 */
	protected EList states;

	/**
	 * The default value of the '{@link #getDescription() <em>Description</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getDescription()
	 * @generated
	 * @ordered
	 */
	protected static final String DESCRIPTION_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getDescription() <em>Description</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getDescription()
	 * @generated
	 * @ordered
	 */
	protected String description = DESCRIPTION_EDEFAULT;

	/**
	 * This is true if the Description attribute has been set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final int DESCRIPTION_ESETFLAG = 32;

	protected WorkflowImpl() {
		super();
	}

	protected EClass eStaticClass() {
		return DtoPackage.Literals.WORKFLOW;
	}

	public String getName() {
		return name;
	}

	public void setName(String newName) {
		String oldName = name;
		name = newName;
		boolean oldNameESet = (ALL_FLAGS & NAME_ESETFLAG) != 0;
		ALL_FLAGS |= NAME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 0, oldName, name, !oldNameESet));
	}

	public void unsetName() {
		String oldName = name;
		boolean oldNameESet = (ALL_FLAGS & NAME_ESETFLAG) != 0;
		name = NAME_EDEFAULT;
		ALL_FLAGS &= ~NAME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 0, oldName, NAME_EDEFAULT, oldNameESet));
	}

	public boolean isSetName() {
		return (ALL_FLAGS & NAME_ESETFLAG) != 0;
	}

	public String getReopenActionId() {
		return reopenActionId;
	}

	public void setReopenActionId(String newReopenActionId) {
		String oldReopenActionId = reopenActionId;
		reopenActionId = newReopenActionId;
		boolean oldReopenActionIdESet = (ALL_FLAGS & REOPEN_ACTION_ID_ESETFLAG) != 0;
		ALL_FLAGS |= REOPEN_ACTION_ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 1, oldReopenActionId, reopenActionId, !oldReopenActionIdESet));
	}

	public void unsetReopenActionId() {
		String oldReopenActionId = reopenActionId;
		boolean oldReopenActionIdESet = (ALL_FLAGS & REOPEN_ACTION_ID_ESETFLAG) != 0;
		reopenActionId = REOPEN_ACTION_ID_EDEFAULT;
		ALL_FLAGS &= ~REOPEN_ACTION_ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 1, oldReopenActionId, REOPEN_ACTION_ID_EDEFAULT, oldReopenActionIdESet));
	}

	public boolean isSetReopenActionId() {
		return (ALL_FLAGS & REOPEN_ACTION_ID_ESETFLAG) != 0;
	}

	public String getResolveActionId() {
		return resolveActionId;
	}

	public void setResolveActionId(String newResolveActionId) {
		String oldResolveActionId = resolveActionId;
		resolveActionId = newResolveActionId;
		boolean oldResolveActionIdESet = (ALL_FLAGS & RESOLVE_ACTION_ID_ESETFLAG) != 0;
		ALL_FLAGS |= RESOLVE_ACTION_ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 2, oldResolveActionId, resolveActionId, !oldResolveActionIdESet));
	}

	public void unsetResolveActionId() {
		String oldResolveActionId = resolveActionId;
		boolean oldResolveActionIdESet = (ALL_FLAGS & RESOLVE_ACTION_ID_ESETFLAG) != 0;
		resolveActionId = RESOLVE_ACTION_ID_EDEFAULT;
		ALL_FLAGS &= ~RESOLVE_ACTION_ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 2, oldResolveActionId, RESOLVE_ACTION_ID_EDEFAULT, oldResolveActionIdESet));
	}

	public boolean isSetResolveActionId() {
		return (ALL_FLAGS & RESOLVE_ACTION_ID_ESETFLAG) != 0;
	}

	public String getStartActionId() {
		return startActionId;
	}

	public void setStartActionId(String newStartActionId) {
		String oldStartActionId = startActionId;
		startActionId = newStartActionId;
		boolean oldStartActionIdESet = (ALL_FLAGS & START_ACTION_ID_ESETFLAG) != 0;
		ALL_FLAGS |= START_ACTION_ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 3, oldStartActionId, startActionId, !oldStartActionIdESet));
	}

	public void unsetStartActionId() {
		String oldStartActionId = startActionId;
		boolean oldStartActionIdESet = (ALL_FLAGS & START_ACTION_ID_ESETFLAG) != 0;
		startActionId = START_ACTION_ID_EDEFAULT;
		ALL_FLAGS &= ~START_ACTION_ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 3, oldStartActionId, START_ACTION_ID_EDEFAULT, oldStartActionIdESet));
	}

	public boolean isSetStartActionId() {
		return (ALL_FLAGS & START_ACTION_ID_ESETFLAG) != 0;
	}

	public List getResolutions() {
		if (resolutions == null) {
			resolutions = new EObjectResolvingEList.Unsettable(Resolution.class, this, 5);
		}
		return resolutions;
	}

	public void unsetResolutions() {
		if (resolutions != null) ((InternalEList.Unsettable)resolutions).unset();
	}

	public boolean isSetResolutions() {
		return resolutions != null && ((InternalEList.Unsettable)resolutions).isSet();
	}

	public List getActions() {
		if (actions == null) {
			actions = new EObjectResolvingEList.Unsettable(Action.class, this, 6);
		}
		return actions;
	}

	public void unsetActions() {
		if (actions != null) ((InternalEList.Unsettable)actions).unset();
	}

	public boolean isSetActions() {
		return actions != null && ((InternalEList.Unsettable)actions).isSet();
	}

	public List getStates() {
		if (states == null) {
			states = new EObjectResolvingEList.Unsettable(State.class, this, 7);
		}
		return states;
	}

	public void unsetStates() {
		if (states != null) ((InternalEList.Unsettable)states).unset();
	}

	public boolean isSetStates() {
		return states != null && ((InternalEList.Unsettable)states).isSet();
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String newDescription) {
		String oldDescription = description;
		description = newDescription;
		boolean oldDescriptionESet = (ALL_FLAGS & DESCRIPTION_ESETFLAG) != 0;
		ALL_FLAGS |= DESCRIPTION_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 8, oldDescription, description, !oldDescriptionESet));
	}

	public void unsetDescription() {
		String oldDescription = description;
		boolean oldDescriptionESet = (ALL_FLAGS & DESCRIPTION_ESETFLAG) != 0;
		description = DESCRIPTION_EDEFAULT;
		ALL_FLAGS &= ~DESCRIPTION_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 8, oldDescription, DESCRIPTION_EDEFAULT, oldDescriptionESet));
	}

	public boolean isSetDescription() {
		return (ALL_FLAGS & DESCRIPTION_ESETFLAG) != 0;
	}

	public String getDuplicateResolutionId() {
		return duplicateResolutionId;
	}

	public void setDuplicateResolutionId(String newDuplicateResolutionId) {
		String oldDuplicateResolutionId = duplicateResolutionId;
		duplicateResolutionId = newDuplicateResolutionId;
		boolean oldDuplicateResolutionIdESet = (ALL_FLAGS & DUPLICATE_RESOLUTION_ID_ESETFLAG) != 0;
		ALL_FLAGS |= DUPLICATE_RESOLUTION_ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 4, oldDuplicateResolutionId, duplicateResolutionId, !oldDuplicateResolutionIdESet));
	}

	public void unsetDuplicateResolutionId() {
		String oldDuplicateResolutionId = duplicateResolutionId;
		boolean oldDuplicateResolutionIdESet = (ALL_FLAGS & DUPLICATE_RESOLUTION_ID_ESETFLAG) != 0;
		duplicateResolutionId = DUPLICATE_RESOLUTION_ID_EDEFAULT;
		ALL_FLAGS &= ~DUPLICATE_RESOLUTION_ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 4, oldDuplicateResolutionId, DUPLICATE_RESOLUTION_ID_EDEFAULT, oldDuplicateResolutionIdESet));
	}

	public boolean isSetDuplicateResolutionId() {
		return (ALL_FLAGS & DUPLICATE_RESOLUTION_ID_ESETFLAG) != 0;
	}

	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case 0:
				return getName();
			case 1:
				return getReopenActionId();
			case 2:
				return getResolveActionId();
			case 3:
				return getStartActionId();
			case 4:
				return getDuplicateResolutionId();
			case 5:
				return getResolutions();
			case 6:
				return getActions();
			case 7:
				return getStates();
			case 8:
				return getDescription();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case 0:
				setName((String)newValue);
				return;
			case 1:
				setReopenActionId((String)newValue);
				return;
			case 2:
				setResolveActionId((String)newValue);
				return;
			case 3:
				setStartActionId((String)newValue);
				return;
			case 4:
				setDuplicateResolutionId((String)newValue);
				return;
			case 5:
				getResolutions().clear();
				getResolutions().addAll((Collection)newValue);
				return;
			case 6:
				getActions().clear();
				getActions().addAll((Collection)newValue);
				return;
			case 7:
				getStates().clear();
				getStates().addAll((Collection)newValue);
				return;
			case 8:
				setDescription((String)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	public void eUnset(int featureID) {
		switch (featureID) {
			case 0:
				unsetName();
				return;
			case 1:
				unsetReopenActionId();
				return;
			case 2:
				unsetResolveActionId();
				return;
			case 3:
				unsetStartActionId();
				return;
			case 4:
				unsetDuplicateResolutionId();
				return;
			case 5:
				unsetResolutions();
				return;
			case 6:
				unsetActions();
				return;
			case 7:
				unsetStates();
				return;
			case 8:
				unsetDescription();
				return;
		}
		super.eUnset(featureID);
	}

	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case 0:
				return isSetName();
			case 1:
				return isSetReopenActionId();
			case 2:
				return isSetResolveActionId();
			case 3:
				return isSetStartActionId();
			case 4:
				return isSetDuplicateResolutionId();
			case 5:
				return isSetResolutions();
			case 6:
				return isSetActions();
			case 7:
				return isSetStates();
			case 8:
				return isSetDescription();
		}
		return super.eIsSet(featureID);
	}

	public String toString() {
		if (eIsProxy()) return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (name: ");
		if ((ALL_FLAGS & NAME_ESETFLAG) != 0) result.append(name); else result.append("<unset>");
		result.append(", reopenActionId: ");
		if ((ALL_FLAGS & REOPEN_ACTION_ID_ESETFLAG) != 0) result.append(reopenActionId); else result.append("<unset>");
		result.append(", resolveActionId: ");
		if ((ALL_FLAGS & RESOLVE_ACTION_ID_ESETFLAG) != 0) result.append(resolveActionId); else result.append("<unset>");
		result.append(", startActionId: ");
		if ((ALL_FLAGS & START_ACTION_ID_ESETFLAG) != 0) result.append(startActionId); else result.append("<unset>");
		result.append(", duplicateResolutionId: ");
		if ((ALL_FLAGS & DUPLICATE_RESOLUTION_ID_ESETFLAG) != 0) result.append(duplicateResolutionId); else result.append("<unset>");
		result.append(", description: ");
		if ((ALL_FLAGS & DESCRIPTION_ESETFLAG) != 0) result.append(description); else result.append("<unset>");
		result.append(')');
		return result.toString();
	}

}
