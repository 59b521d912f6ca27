/*
 * Holds a workflow configuration as an EMF model object. It has two lists of references, one to
 * workflow definitions and one to state group definitions, plus two boolean attributes and two
 * string attributes. Every attribute keeps an "is set" marker apart from its value. The markers
 * and both boolean values are packed into the single ALL_FLAGS bit field. Typed accessors change
 * the state and send change notifications, and the reflective eGet/eSet/eUnset/eIsSet methods
 * route feature IDs 0 to 5 to those same accessors.
 */
package com.ibm.team.workitem.service.process.internal.dto.model.impl;

import com.ibm.team.workitem.service.process.internal.dto.model.DtoPackage;
import com.ibm.team.workitem.service.process.internal.dto.model.StateGroupDefinition;
import com.ibm.team.workitem.service.process.internal.dto.model.WorkflowDefinition;
import com.ibm.team.workitem.service.process.internal.dto.model.WorkflowsDTO;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;
import org.eclipse.emf.ecore.util.EObjectResolvingEList;
import org.eclipse.emf.ecore.util.InternalEList;

public class WorkflowsDTOImpl extends EObjectImpl implements WorkflowsDTO {
    
    /**
     * Bit layout: 1 is the isFinal value, 2 marks isFinal as set, 4 marks processProviderURL as
     * set, 8 marks processProviderName as set, 16 is the isProcessProviderFinal value, and 32
     * marks it as set. Starting at 0 means every attribute is unset and both booleans read false.
     */
    protected int ALL_FLAGS = 0;
    /**
     * Stays null until getWorkflowDefinitions first runs; the isSet and unset methods treat null
     * as an untouched, unset list.
     */
    protected EList workflowDefinitions;

    protected EList stateGroupDefinitions;

    protected static final boolean IS_FINAL_EDEFAULT = false;

    /**
     * IS_FINAL_EFLAG holds the value and IS_FINAL_ESETFLAG records whether it was ever set, so an
     * explicit false can be told apart from the default false.
     */
    protected static final int IS_FINAL_EFLAG = 1;

    protected static final int IS_FINAL_ESETFLAG = 2;

    protected static final String PROCESS_PROVIDER_URL_EDEFAULT = null;

    /**
     * The set flag is kept apart from the value, so an explicit setProcessProviderURL(null)
     * reports isSet true even though the value equals the null default.
     */
    protected String processProviderURL = PROCESS_PROVIDER_URL_EDEFAULT;

    protected static final int PROCESS_PROVIDER_URL_ESETFLAG = 4;

    protected static final String PROCESS_PROVIDER_NAME_EDEFAULT = null;

    protected String processProviderName = PROCESS_PROVIDER_NAME_EDEFAULT;

    protected static final int PROCESS_PROVIDER_NAME_ESETFLAG = 8;

    protected static final boolean IS_PROCESS_PROVIDER_FINAL_EDEFAULT = false;

    protected static final int IS_PROCESS_PROVIDER_FINAL_EFLAG = 16;

    protected static final int IS_PROCESS_PROVIDER_FINAL_ESETFLAG = 32;

    protected WorkflowsDTOImpl() {
        super();
    }

    /**
     * Gives the metaclass against which the reflective feature IDs 0 to 5 are read.
     */
    protected EClass eStaticClass() {
        return DtoPackage.Literals.WORKFLOWS_DTO;
    }

    public List getWorkflowDefinitions() {
        if (workflowDefinitions == null) {
            // Created lazily with feature ID 0, so list change notifications carry the same ID
            // that eGet uses. The Unsettable variant tracks its own set state, so a list that was
            // just created still reports unset.
            workflowDefinitions = new EObjectResolvingEList.Unsettable(WorkflowDefinition.class, this, 0);
        }
        return workflowDefinitions;
    }

    /**
     * Does nothing if the list was never created; otherwise the Unsettable list empties itself and
     * drops its set state.
     */
    public void unsetWorkflowDefinitions() {
        if (workflowDefinitions != null)
            ((InternalEList.Unsettable)workflowDefinitions).unset();
    }

    /**
     * Returns false for a list that was never created, so calling it does not allocate one.
     */
    public boolean isSetWorkflowDefinitions() {
        if (workflowDefinitions != null && ((InternalEList.Unsettable)workflowDefinitions).isSet()) {
            return true;
        } else {
            return false;
        }
    }

    public List getStateGroupDefinitions() {
        if (stateGroupDefinitions == null) {
            // Same lazy pattern as the workflow list, with feature ID 1.
            stateGroupDefinitions = new EObjectResolvingEList.Unsettable(StateGroupDefinition.class, this, 1);
        }
        return stateGroupDefinitions;
    }

    public void unsetStateGroupDefinitions() {
        if (stateGroupDefinitions != null)
            ((InternalEList.Unsettable)stateGroupDefinitions).unset();
    }

    public boolean isSetStateGroupDefinitions() {
        if (stateGroupDefinitions != null && ((InternalEList.Unsettable)stateGroupDefinitions).isSet()) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isIsFinal() {
        if ((ALL_FLAGS & IS_FINAL_EFLAG) != 0)
            return true;
        else
            return false;
    }

    /**
     * Both old values are read before their bits change, so the notification reports the prior
     * value and whether this call is the first set. For example, calling setIsFinal(false) on a
     * new object leaves the value false but turns on bit 2, and the notification marks a set-state
     * change because the old set flag was off.
     */
    public void setIsFinal(boolean newIsFinal) {
        boolean oldIsFinal = (ALL_FLAGS & IS_FINAL_EFLAG) != 0;
        if (newIsFinal)
            ALL_FLAGS |= IS_FINAL_EFLAG;
        else
            ALL_FLAGS &= ~IS_FINAL_EFLAG;
        boolean oldIsFinalESet = (ALL_FLAGS & IS_FINAL_ESETFLAG) != 0;
        ALL_FLAGS |= IS_FINAL_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 2, oldIsFinal, newIsFinal, !oldIsFinalESet));
    }

    /**
     * Clears the value bit and the set bit together. The notification reports the default false as
     * the new value, and it marks a set-state change only if the attribute had been set.
     */
    public void unsetIsFinal() {
        boolean oldIsFinal = (ALL_FLAGS & IS_FINAL_EFLAG) != 0;
        boolean oldIsFinalESet = (ALL_FLAGS & IS_FINAL_ESETFLAG) != 0;
        ALL_FLAGS &= ~IS_FINAL_EFLAG;
        ALL_FLAGS &= ~IS_FINAL_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 2, oldIsFinal, IS_FINAL_EDEFAULT, oldIsFinalESet));
    }

    public boolean isSetIsFinal() {
        if ((ALL_FLAGS & IS_FINAL_ESETFLAG) != 0)
            return true;
        else
            return false;
    }

    public String getProcessProviderURL() {
        return processProviderURL;
    }

    /**
     * Any value marks the attribute as set, including null. The notification uses feature ID 3 and
     * marks a set-state change only on the first set.
     */
    public void setProcessProviderURL(String newProcessProviderURL) {
        String oldProcessProviderURL = processProviderURL;
        processProviderURL = newProcessProviderURL;
        boolean oldProcessProviderURLESet = (ALL_FLAGS & PROCESS_PROVIDER_URL_ESETFLAG) != 0;
        ALL_FLAGS |= PROCESS_PROVIDER_URL_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 3, oldProcessProviderURL, processProviderURL, !oldProcessProviderURLESet));
    }

    /**
     * Restores the null default and clears bit 4; eIsSet(3) then returns false again.
     */
    public void unsetProcessProviderURL() {
        String oldProcessProviderURL = processProviderURL;
        boolean oldProcessProviderURLESet = (ALL_FLAGS & PROCESS_PROVIDER_URL_ESETFLAG) != 0;
        processProviderURL = PROCESS_PROVIDER_URL_EDEFAULT;
        ALL_FLAGS &= ~PROCESS_PROVIDER_URL_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 3, oldProcessProviderURL, PROCESS_PROVIDER_URL_EDEFAULT, oldProcessProviderURLESet));
    }

    public boolean isSetProcessProviderURL() {
        if ((ALL_FLAGS & PROCESS_PROVIDER_URL_ESETFLAG) != 0)
            return true;
        else
            return false;
    }

    /**
     * Reads bit 16, so it returns false while the attribute is unset.
     */
    public boolean isIsProcessProviderFinal() {
        if ((ALL_FLAGS & IS_PROCESS_PROVIDER_FINAL_EFLAG) != 0)
            return true;
        else
            return false;
    }

    /**
     * Follows the same capture-then-update order as setIsFinal, but uses bits 16 and 32 and
     * feature ID 5.
     */
    public void setIsProcessProviderFinal(boolean newIsProcessProviderFinal) {
        boolean oldIsProcessProviderFinal = (ALL_FLAGS & IS_PROCESS_PROVIDER_FINAL_EFLAG) != 0;
        if (newIsProcessProviderFinal)
            ALL_FLAGS |= IS_PROCESS_PROVIDER_FINAL_EFLAG;
        else
            ALL_FLAGS &= ~IS_PROCESS_PROVIDER_FINAL_EFLAG;
        boolean oldIsProcessProviderFinalESet = (ALL_FLAGS & IS_PROCESS_PROVIDER_FINAL_ESETFLAG) != 0;
        ALL_FLAGS |= IS_PROCESS_PROVIDER_FINAL_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 5, oldIsProcessProviderFinal, newIsProcessProviderFinal, !oldIsProcessProviderFinalESet));
    }

    /**
     * Clears bits 16 and 32 and reports the default false as the new value.
     */
    public void unsetIsProcessProviderFinal() {
        boolean oldIsProcessProviderFinal = (ALL_FLAGS & IS_PROCESS_PROVIDER_FINAL_EFLAG) != 0;
        boolean oldIsProcessProviderFinalESet = (ALL_FLAGS & IS_PROCESS_PROVIDER_FINAL_ESETFLAG) != 0;
        ALL_FLAGS &= ~IS_PROCESS_PROVIDER_FINAL_EFLAG;
        ALL_FLAGS &= ~IS_PROCESS_PROVIDER_FINAL_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 5, oldIsProcessProviderFinal, IS_PROCESS_PROVIDER_FINAL_EDEFAULT, oldIsProcessProviderFinalESet));
    }

    public boolean isSetIsProcessProviderFinal() {
        if ((ALL_FLAGS & IS_PROCESS_PROVIDER_FINAL_ESETFLAG) != 0)
            return true;
        else
            return false;
    }

    public String getProcessProviderName() {
        return processProviderName;
    }

    /**
     * Feature ID 4; as with the URL, a null value still counts as set.
     */
    public void setProcessProviderName(String newProcessProviderName) {
        String oldProcessProviderName = processProviderName;
        processProviderName = newProcessProviderName;
        boolean oldProcessProviderNameESet = (ALL_FLAGS & PROCESS_PROVIDER_NAME_ESETFLAG) != 0;
        ALL_FLAGS |= PROCESS_PROVIDER_NAME_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 4, oldProcessProviderName, processProviderName, !oldProcessProviderNameESet));
    }

    public void unsetProcessProviderName() {
        String oldProcessProviderName = processProviderName;
        boolean oldProcessProviderNameESet = (ALL_FLAGS & PROCESS_PROVIDER_NAME_ESETFLAG) != 0;
        processProviderName = PROCESS_PROVIDER_NAME_EDEFAULT;
        ALL_FLAGS &= ~PROCESS_PROVIDER_NAME_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 4, oldProcessProviderName, PROCESS_PROVIDER_NAME_EDEFAULT, oldProcessProviderNameESet));
    }

    public boolean isSetProcessProviderName() {
        if ((ALL_FLAGS & PROCESS_PROVIDER_NAME_ESETFLAG) != 0)
            return true;
        else
            return false;
    }

    /**
     * Feature IDs match those passed to the lists and notifications: 0 and 1 are the lists, 2 to 5
     * the attributes. The booleans come back as boxed Boolean constants. The resolve and coreType
     * arguments matter only for IDs passed on to the superclass.
     */
    public Object eGet(int featureID, boolean resolve, boolean coreType) {
        switch (featureID) {
            case 0:
                return getWorkflowDefinitions();
            case 1:
                return getStateGroupDefinitions();
            case 2:
                return isIsFinal()?Boolean.TRUE:Boolean.FALSE;
            case 3:
                return getProcessProviderURL();
            case 4:
                return getProcessProviderName();
            case 5:
                return isIsProcessProviderFinal()?Boolean.TRUE:Boolean.FALSE;
        }
        return super.eGet(featureID, resolve, coreType);
    }

    /**
     * For IDs 0 and 1 the list contents are replaced in place by clear then addAll, so the list
     * object stays the same and its owner and feature ID are kept. newValue must be a Collection
     * for the list IDs, a non-null Boolean for IDs 2 and 5 because it is unboxed, and a String for
     * IDs 3 and 4.
     */
    public void eSet(int featureID, Object newValue) {
        switch (featureID) {
            case 0:
                getWorkflowDefinitions().clear();
                getWorkflowDefinitions().addAll((Collection)newValue);
                return;
            case 1:
                getStateGroupDefinitions().clear();
                getStateGroupDefinitions().addAll((Collection)newValue);
                return;
            case 2:
                setIsFinal(((Boolean)newValue).booleanValue());
                return;
            case 3:
                setProcessProviderURL((String)newValue);
                return;
            case 4:
                setProcessProviderName((String)newValue);
                return;
            case 5:
                setIsProcessProviderFinal(((Boolean)newValue).booleanValue());
                return;
        }
        super.eSet(featureID, newValue);
    }

    /**
     * Each case calls the matching typed unset method, so reflective unsets send the same
     * notifications as direct ones.
     */
    public void eUnset(int featureID) {
        switch (featureID) {
            case 0:
                unsetWorkflowDefinitions();
                return;
            case 1:
                unsetStateGroupDefinitions();
                return;
            case 2:
                unsetIsFinal();
                return;
            case 3:
                unsetProcessProviderURL();
                return;
            case 4:
                unsetProcessProviderName();
                return;
            case 5:
                unsetIsProcessProviderFinal();
                return;
        }
        super.eUnset(featureID);
    }

    /**
     * Uses the set flags and list set states, not the values, so an explicitly set false or null
     * still returns true.
     */
    public boolean eIsSet(int featureID) {
        switch (featureID) {
            case 0:
                return isSetWorkflowDefinitions();
            case 1:
                return isSetStateGroupDefinitions();
            case 2:
                return isSetIsFinal();
            case 3:
                return isSetProcessProviderURL();
            case 4:
                return isSetProcessProviderName();
            case 5:
                return isSetIsProcessProviderFinal();
        }
        return super.eIsSet(featureID);
    }

    /**
     * A proxy prints only the superclass text. Otherwise each attribute prints its value only when
     * its set bit is on, and "<unset>" when it is off; the two lists are not printed. For example,
     * a new object after setIsFinal(true) prints "isFinal: true, processProviderURL: <unset>,
     * processProviderName: <unset>, isProcessProviderFinal: <unset>".
     */
    public String toString() {
        if (eIsProxy()) return super.toString();

        StringBuffer result = new StringBuffer(super.toString());
        result.append(" (isFinal: ");
        if ((ALL_FLAGS & IS_FINAL_ESETFLAG) != 0)
            result.append((ALL_FLAGS & IS_FINAL_EFLAG) != 0);
        else
            result.append("<unset>");
        result.append(", processProviderURL: ");
        if ((ALL_FLAGS & PROCESS_PROVIDER_URL_ESETFLAG) != 0)
            result.append(processProviderURL);
        else
            result.append("<unset>");
        result.append(", processProviderName: ");
        if ((ALL_FLAGS & PROCESS_PROVIDER_NAME_ESETFLAG) != 0)
            result.append(processProviderName);
        else
            result.append("<unset>");
        result.append(", isProcessProviderFinal: ");
        if ((ALL_FLAGS & IS_PROCESS_PROVIDER_FINAL_ESETFLAG) != 0)
            result.append((ALL_FLAGS & IS_PROCESS_PROVIDER_FINAL_EFLAG) != 0);
        else
            result.append("<unset>");
        result.append(')');
        return result.toString();
    }

} //WorkflowsDTOImpl
