package com.ibm.team.apt.internal.common.rest.dto.impl;

import com.ibm.team.apt.internal.common.rest.dto.RestPackage;
import com.ibm.team.apt.internal.common.rest.dto.WorkflowActionDTO;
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
public class WorkflowActionDTOImpl extends UIItemDTOImpl implements WorkflowActionDTO {
    /**
     * Offset between the feature IDs used in this class and the feature IDs of the WorkflowActionDTO class.
     *
     * @generated
     */
    private static final int EOFFSET_CORRECTION = RestPackage.Literals.WORKFLOW_ACTION_DTO.getFeatureID(RestPackage.Literals.WORKFLOW_ACTION_DTO__ID) - 7;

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
     * The cached value of the '{@link #getStartStates() <em>Start States</em>}' attribute list. <!-- begin-user-doc --> <!-- end-user-doc -->
     *
     * @see #getStartStates()
     * @generated
     * @ordered
     */
    protected EList<String> startStates;
    /**
     * The default value of the '{@link #getEndState() <em>End State</em>}' attribute. <!-- begin-user-doc --> <!-- end-user-doc -->
     *
     * @see #getEndState()
     * @generated
     * @ordered
     */
    protected static final String END_STATE_EDEFAULT = null;

    /**
     * The cached value of the '{@link #getEndState() <em>End State</em>}' attribute. <!-- begin-user-doc --> <!-- end-user-doc -->
     *
     * @see #getEndState()
     * @generated
     * @ordered
     */
    protected String endState = END_STATE_EDEFAULT;

    /**
     * The flag representing whether the End State overridden feature
     *
     * has been set. <!-- begin-user-doc --> <!-- end-user-doc -->
     *
     * @generated
     * @ordered
     */
    protected static final int END_STATE_ESETFLAG = 256;

    /**
     * The cached value of the '{@link #getResolutions() <em>Resolutions</em>}' attribute list. <!-- begin-user-doc --> <!-- end-user-doc -->
     *
     * @see #getResolutions()
     * @generated
     * @ordered
     */
    protected EList<String> resolutions;

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     *
     * @generated
     */
    protected WorkflowActionDTOImpl() {
        super();
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     *
     * @generated
     */
    @Override
    protected EClass eStaticClass() {
        return RestPackage.Literals.WORKFLOW_ACTION_DTO;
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
    public List getStartStates() {
        if (startStates == null) {
            startStates = new EDataTypeUniqueEList.Unsettable(String.class, this, 8 + EOFFSET_CORRECTION);
        }
        return startStates;
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     *
     * @generated
     */
    public void unsetStartStates() {
        if (startStates != null)
            ((InternalEList.Unsettable) startStates).unset();
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     *
     * @generated
     */
    public boolean isSetStartStates() {
        if (startStates != null)
            return ((InternalEList.Unsettable) startStates).isSet();
        return false;
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     *
     * @generated
     */
    public String getEndState() {
        return endState;
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     *
     * @generated
     */
    public void setEndState(String newEndState) {
        String oldEndState = endState;
        endState = newEndState;
        boolean oldEndStateESet = (ALL_FLAGS & END_STATE_ESETFLAG) != 0;
        ALL_FLAGS |= END_STATE_ESETFLAG;
        if (eNotificationRequired()) {
            eNotify(new ENotificationImpl(this, Notification.SET, 9 + EOFFSET_CORRECTION, oldEndState, endState, !oldEndStateESet));
        }
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     *
     * @generated
     */
    public void unsetEndState() {
        String oldEndState = endState;
        boolean oldEndStateESet = (ALL_FLAGS & END_STATE_ESETFLAG) != 0;
        endState = END_STATE_EDEFAULT;
        ALL_FLAGS &= ~END_STATE_ESETFLAG;
        if (eNotificationRequired()) {
            eNotify(new ENotificationImpl(this, Notification.UNSET, 9 + EOFFSET_CORRECTION, oldEndState, END_STATE_EDEFAULT, oldEndStateESet));
        }
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     *
     * @generated
     */
    public boolean isSetEndState() {
        if ((ALL_FLAGS & END_STATE_ESETFLAG) != 0)
            return true;
        return false;
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     *
     * @generated
     */
    public List getResolutions() {
        if (resolutions == null) {
            resolutions = new EDataTypeUniqueEList.Unsettable(String.class, this, 10 + EOFFSET_CORRECTION);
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
    public Object eGet(int featureID, boolean resolve, boolean coreType) {
        switch (featureID - EOFFSET_CORRECTION) {
        case 7:
            return getId();
        case 8:
            return getStartStates();
        case 9:
            return getEndState();
        case 10:
            return getResolutions();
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
            getStartStates().clear();
            getStartStates().addAll((Collection) newValue);
            return;
        case 9:
            setEndState((String) newValue);
            return;
        case 10:
            getResolutions().clear();
            getResolutions().addAll((Collection) newValue);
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
            unsetStartStates();
            return;
        case 9:
            unsetEndState();
            return;
        case 10:
            unsetResolutions();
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
            return isSetStartStates();
        case 9:
            return isSetEndState();
        case 10:
            return isSetResolutions();
        }
        return super.eIsSet(featureID);
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     *
     * @generated
     */
    public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass) {
        if (baseClass == WorkflowActionDTO.class) {
            switch (baseFeatureID - EOFFSET_CORRECTION) {
            case 7:
                return 7 + EOFFSET_CORRECTION;
            case 8:
                return 8 + EOFFSET_CORRECTION;
            case 9:
                return 9 + EOFFSET_CORRECTION;
            case 10:
                return 10 + EOFFSET_CORRECTION;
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
        result.append(", startStates: ");
        result.append(startStates);
        result.append(", endState: ");
        if ((ALL_FLAGS & END_STATE_ESETFLAG) != 0)
            result.append(endState);
        else
            result.append("<unset>");
        result.append(", resolutions: ");
        result.append(resolutions);
        result.append(')');
        return result.toString();
    }

} //WorkflowActionDTOImpl
