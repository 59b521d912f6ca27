package com.ibm.team.apt.internal.common.rest.dto.impl;

import com.ibm.team.apt.internal.common.rest.dto.RestPackage;
import com.ibm.team.apt.internal.common.rest.dto.WorkflowInfoDTO;
import com.ibm.team.apt.internal.common.rest.items.dto.impl.UIItemDTOImpl;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.util.EDataTypeUniqueEList;
import org.eclipse.emf.ecore.util.InternalEList;

/**
 * @generated
 */
public class WorkflowInfoDTOImpl extends UIItemDTOImpl implements WorkflowInfoDTO {
    /**
     * Offset between the feature IDs used in this class and the feature IDs of the WorkflowInfoDTO class.
     *
     * @generated
     */
    private static final int EOFFSET_CORRECTION = RestPackage.Literals.WORKFLOW_INFO_DTO.getFeatureID(RestPackage.Literals.WORKFLOW_INFO_DTO__ID) - 7;

    /**
     * Bit field holding the "is set" flags of the unsettable features.
     *
     * @generated
     */
    protected int ALL_FLAGS = 0;

    /**
     * The default value of the '{@link #getId() <em>Id</em>}' attribute. <!-- begin-user-doc --> <!-- end-user-doc -->
     *
     * @see #getId()
     * @generated
     * @ordered
     */
    protected static final String ID_EDEFAULT = null;

    /**
     * The cached value of the '{@link #getId() <em>Id</em>}' attribute. <!-- begin-user-doc --> <!-- end-user-doc -->
     *
     * @see #getId()
     * @generated
     * @ordered
     */
    protected String id = ID_EDEFAULT;

    /**
     * The flag representing whether the Id overridden feature
     *
     * has been set. <!-- begin-user-doc --> <!-- end-user-doc -->
     *
     * @generated
     * @ordered
     */
    protected static final int ID_ESETFLAG = 128;

    /**
     * The cached value of the '{@link #getStates() <em>States</em>}' attribute list. <!-- begin-user-doc --> <!-- end-user-doc -->
     *
     * @see #getStates()
     * @generated
     * @ordered
     */
    protected EList<String> states;

    /**
     * The cached value of the '{@link #getResolutions() <em>Resolutions</em>}' attribute list. <!-- begin-user-doc --> <!-- end-user-doc -->
     *
     * @see #getResolutions()
     * @generated
     * @ordered
     */
    protected EList<String> resolutions;

    /**
     * The cached value of the '{@link #getActions() <em>Actions</em>}' attribute list. <!-- begin-user-doc --> <!-- end-user-doc -->
     *
     * @see #getActions()
     * @generated
     * @ordered
     */
    protected EList<String> actions;

    /**
     * The default value of the '{@link #getStartAction() <em>Start Action</em>}' attribute. <!-- begin-user-doc --> <!-- end-user-doc -->
     *
     * @see #getStartAction()
     * @generated
     * @ordered
     */
    protected static final String START_ACTION_EDEFAULT = null;

    /**
     * The cached value of the '{@link #getStartAction() <em>Start Action</em>}' attribute. <!-- begin-user-doc --> <!-- end-user-doc -->
     *
     * @see #getStartAction()
     * @generated
     * @ordered
     */
    protected String startAction = START_ACTION_EDEFAULT;

    /**
     * The flag representing whether the Start Action overridden feature
     *
     * has been set. <!-- begin-user-doc --> <!-- end-user-doc -->
     *
     * @generated
     * @ordered
     */
    protected static final int START_ACTION_ESETFLAG = 256;

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     *
     * @generated
     */
    protected WorkflowInfoDTOImpl() {
        super();
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     *
     * @generated
     */
    @Override
    protected EClass eStaticClass() {
        return RestPackage.Literals.WORKFLOW_INFO_DTO;
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     *
     * @generated
     */
    public String getId() {
        return id;
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     *
     * @generated
     */
    public void setId(String newId) {
        String oldId = id;
        id = newId;
        boolean oldIdESet = (ALL_FLAGS & ID_ESETFLAG) != 0;
        ALL_FLAGS |= ID_ESETFLAG;
        if (eNotificationRequired()) {
            eNotify(new ENotificationImpl(this, Notification.SET, 7 + EOFFSET_CORRECTION, oldId, id, !oldIdESet));
        }
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     *
     * @generated
     */
    public void unsetId() {
        String oldId = id;
        boolean oldIdESet = (ALL_FLAGS & ID_ESETFLAG) != 0;
        id = ID_EDEFAULT;
        ALL_FLAGS &= ~ID_ESETFLAG;
        if (eNotificationRequired()) {
            eNotify(new ENotificationImpl(this, Notification.UNSET, 7 + EOFFSET_CORRECTION, oldId, ID_EDEFAULT, oldIdESet));
        }
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     *
     * @generated
     */
    public boolean isSetId() {
        if ((ALL_FLAGS & ID_ESETFLAG) != 0)
            return true;
        return false;
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     *
     * @generated
     */
    public List getStates() {
        if (states == null) {
            states = new EDataTypeUniqueEList.Unsettable(String.class, this, 8 + EOFFSET_CORRECTION);
        }
        return states;
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     *
     * @generated
     */
    public void unsetStates() {
        if (states != null)
            ((InternalEList.Unsettable) states).unset();
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     *
     * @generated
     */
    public boolean isSetStates() {
        if (states != null)
            return ((InternalEList.Unsettable) states).isSet();
        return false;
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     *
     * @generated
     */
    public List getResolutions() {
        if (resolutions == null) {
            resolutions = new EDataTypeUniqueEList.Unsettable(String.class, this, 9 + EOFFSET_CORRECTION);
        }
        return resolutions;
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     *
     * @generated
     */
    public void unsetResolutions() {
        if (resolutions != null)
            ((InternalEList.Unsettable) resolutions).unset();
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     *
     * @generated
     */
    public boolean isSetResolutions() {
        if (resolutions != null)
            return ((InternalEList.Unsettable) resolutions).isSet();
        return false;
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     *
     * @generated
     */
    public List getActions() {
        if (actions == null) {
            actions = new EDataTypeUniqueEList.Unsettable(String.class, this, 10 + EOFFSET_CORRECTION);
        }
        return actions;
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     *
     * @generated
     */
    public void unsetActions() {
        if (actions != null)
            ((InternalEList.Unsettable) actions).unset();
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     *
     * @generated
     */
    public boolean isSetActions() {
        if (actions != null)
            return ((InternalEList.Unsettable) actions).isSet();
        return false;
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     *
     * @generated
     */
    public String getStartAction() {
        return startAction;
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     *
     * @generated
     */
    public void setStartAction(String newStartAction) {
        String oldStartAction = startAction;
        startAction = newStartAction;
        boolean oldStartActionESet = (ALL_FLAGS & START_ACTION_ESETFLAG) != 0;
        ALL_FLAGS |= START_ACTION_ESETFLAG;
        if (eNotificationRequired()) {
            eNotify(new ENotificationImpl(this, Notification.SET, 11 + EOFFSET_CORRECTION, oldStartAction, startAction, !oldStartActionESet));
        }
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     *
     * @generated
     */
    public void unsetStartAction() {
        String oldStartAction = startAction;
        boolean oldStartActionESet = (ALL_FLAGS & START_ACTION_ESETFLAG) != 0;
        startAction = START_ACTION_EDEFAULT;
        ALL_FLAGS &= ~START_ACTION_ESETFLAG;
        if (eNotificationRequired()) {
            eNotify(new ENotificationImpl(this, Notification.UNSET, 11 + EOFFSET_CORRECTION, oldStartAction, START_ACTION_EDEFAULT, oldStartActionESet));
        }
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     *
     * @generated
     */
    public boolean isSetStartAction() {
        if ((ALL_FLAGS & START_ACTION_ESETFLAG) != 0)
            return true;
        return false;
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     *
     * @generated
     */
    public Object eGet(int featureID, boolean resolve, boolean coreType) {
        switch (featureID - EOFFSET_CORRECTION) {
        case 7:
            return getId();
        case 8:
            return getStates();
        case 9:
            return getResolutions();
        case 10:
            return getActions();
        case 11:
            return getStartAction();
        }
        return super.eGet(featureID, resolve, coreType);
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     *
     * @generated
     */
    @SuppressWarnings("unchecked")
    public void eSet(int featureID, Object newValue) {
        switch (featureID - EOFFSET_CORRECTION) {
        case 7:
            setId((String) newValue);
            return;
        case 8:
            getStates().clear();
            getStates().addAll((Collection) newValue);
            return;
        case 9:
            getResolutions().clear();
            getResolutions().addAll((Collection) newValue);
            return;
        case 10:
            getActions().clear();
            getActions().addAll((Collection) newValue);
            return;
        case 11:
            setStartAction((String) newValue);
            return;
        }
        super.eSet(featureID, newValue);
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     *
     * @generated
     */
    public void eUnset(int featureID) {
        switch (featureID - EOFFSET_CORRECTION) {
        case 7:
            unsetId();
            return;
        case 8:
            unsetStates();
            return;
        case 9:
            unsetResolutions();
            return;
        case 10:
            unsetActions();
            return;
        case 11:
            unsetStartAction();
            return;
        }
        super.eUnset(featureID);
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     *
     * @generated
     */
    public boolean eIsSet(int featureID) {
        switch (featureID - EOFFSET_CORRECTION) {
        case 7:
            return isSetId();
        case 8:
            return isSetStates();
        case 9:
            return isSetResolutions();
        case 10:
            return isSetActions();
        case 11:
            return isSetStartAction();
        }
        return super.eIsSet(featureID);
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     *
     * @generated
     */
    public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass) {
        if (baseClass == WorkflowInfoDTO.class) {
            switch (baseFeatureID - EOFFSET_CORRECTION) {
            case 7:
                return 7 + EOFFSET_CORRECTION;
            case 8:
                return 8 + EOFFSET_CORRECTION;
            case 9:
                return 9 + EOFFSET_CORRECTION;
            case 10:
                return 10 + EOFFSET_CORRECTION;
            case 11:
                return 11 + EOFFSET_CORRECTION;
            default:
                return -1;
            }
        }
        return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     *
     * @generated
     */
    public String toString() {
        if (eIsProxy())
            return super.toString();

        StringBuffer result = new StringBuffer(super.toString());
        result.append(" (id: ");
        if ((ALL_FLAGS & ID_ESETFLAG) != 0)
            result.append(id);
        else
            result.append("<unset>");
        result.append(", states: ");
        result.append(states);
        result.append(", resolutions: ");
        result.append(resolutions);
        result.append(", actions: ");
        result.append(actions);
        result.append(", startAction: ");
        if ((ALL_FLAGS & START_ACTION_ESETFLAG) != 0)
            result.append(startAction);
        else
            result.append("<unset>");
        result.append(')');
        return result.toString();
    }

} //WorkflowInfoDTOImpl
