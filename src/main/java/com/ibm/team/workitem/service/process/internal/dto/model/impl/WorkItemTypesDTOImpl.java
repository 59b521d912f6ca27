package com.ibm.team.workitem.service.process.internal.dto.model.impl;

import com.ibm.team.workitem.service.process.internal.dto.model.AttributeDefinition;
import com.ibm.team.workitem.service.process.internal.dto.model.CustomAttributes;
import com.ibm.team.workitem.service.process.internal.dto.model.DtoPackage;
import com.ibm.team.workitem.service.process.internal.dto.model.PresentationBindingTarget;
import com.ibm.team.workitem.service.process.internal.dto.model.WorkItemAttribute;
import com.ibm.team.workitem.service.process.internal.dto.model.WorkItemType;
import com.ibm.team.workitem.service.process.internal.dto.model.WorkItemTypesDTO;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;
import org.eclipse.emf.ecore.util.EDataTypeUniqueEList;
import org.eclipse.emf.ecore.util.EObjectResolvingEList;
import org.eclipse.emf.ecore.util.InternalEList;

/**
 * <!-- begin-user-doc -->
 * An implementation of the model object '<em><b>Work Item Types DTO</b></em>'.
 * <!-- end-user-doc -->
 * <p>
 * The following features are implemented:
 * <ul>
 *   <li>{@link com.ibm.team.workitem.service.process.internal.dto.model.impl.WorkItemTypesDTOImpl#getTypes <em>Types</em>}</li>
 *   <li>{@link com.ibm.team.workitem.service.process.internal.dto.model.impl.WorkItemTypesDTOImpl#getBuiltInAttributes <em>Built In Attributes</em>}</li>
 *   <li>{@link com.ibm.team.workitem.service.process.internal.dto.model.impl.WorkItemTypesDTOImpl#getCustomAttributes <em>Custom Attributes</em>}</li>
 *   <li>{@link com.ibm.team.workitem.service.process.internal.dto.model.impl.WorkItemTypesDTOImpl#getArchivedAttributes <em>Archived Attributes</em>}</li>
 *   <li>{@link com.ibm.team.workitem.service.process.internal.dto.model.impl.WorkItemTypesDTOImpl#getAttributeDefinitions <em>Attribute Definitions</em>}</li>
 *   <li>{@link com.ibm.team.workitem.service.process.internal.dto.model.impl.WorkItemTypesDTOImpl#getPresentationBindingTargets <em>Presentation Binding Targets</em>}</li>
 *   <li>{@link com.ibm.team.workitem.service.process.internal.dto.model.impl.WorkItemTypesDTOImpl#isIsFinal <em>Is Final</em>}</li>
 *   <li>{@link com.ibm.team.workitem.service.process.internal.dto.model.impl.WorkItemTypesDTOImpl#getProcessProviderURL <em>Process Provider URL</em>}</li>
 *   <li>{@link com.ibm.team.workitem.service.process.internal.dto.model.impl.WorkItemTypesDTOImpl#getProcessProviderName <em>Process Provider Name</em>}</li>
 *   <li>{@link com.ibm.team.workitem.service.process.internal.dto.model.impl.WorkItemTypesDTOImpl#isIsProcessProviderFinal <em>Is Process Provider Final</em>}</li>
 *   <li>{@link com.ibm.team.workitem.service.process.internal.dto.model.impl.WorkItemTypesDTOImpl#isIsProcessConsumerWithDelta <em>Is Process Consumer With Delta</em>}</li>
 *   <li>{@link com.ibm.team.workitem.service.process.internal.dto.model.impl.WorkItemTypesDTOImpl#getReservedAttributeNames <em>Reserved Attribute Names</em>}</li>
 * </ul>
 * </p>
 *
 * @generated
 */
public class WorkItemTypesDTOImpl extends EObjectImpl implements WorkItemTypesDTO {
    /**
     * Bit field holding the boolean attribute values and the "is set" state of the attributes.
     */
    protected int ALL_FLAGS = 0;

    /**
     * The cached value of the '{@link #getTypes() <em>Types</em>}' reference list.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #getTypes()
     * @generated
     * @ordered
     */
    protected EList types;

    /**
     * The cached value of the '{@link #getBuiltInAttributes() <em>Built In Attributes</em>}' reference list.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #getBuiltInAttributes()
     * @generated
     * @ordered
     */
    protected EList builtInAttributes;

    /**
     * The cached value of the '{@link #getCustomAttributes() <em>Custom Attributes</em>}' reference list.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #getCustomAttributes()
     * @generated
     * @ordered
     */
    protected EList customAttributes;

    /**
     * The cached value of the '{@link #getArchivedAttributes() <em>Archived Attributes</em>}' reference list.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #getArchivedAttributes()
     * @generated
     * @ordered
     */
    protected EList archivedAttributes;

    /**
     * The cached value of the '{@link #getAttributeDefinitions() <em>Attribute Definitions</em>}' reference list.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #getAttributeDefinitions()
     * @generated
     * @ordered
     */
    protected EList attributeDefinitions;

    /**
     * The cached value of the '{@link #getPresentationBindingTargets() <em>Presentation Binding Targets</em>}' reference list.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #getPresentationBindingTargets()
     * @generated
     * @ordered
     */
    protected EList presentationBindingTargets;

    /**
     * The default value of the '{@link #isIsFinal() <em>Is Final</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #isIsFinal()
     * @generated
     * @ordered
     */
    protected static final boolean IS_FINAL_EDEFAULT = false;

    /**
     * The flag representing the value of the '{@link #isIsFinal() <em>Is Final</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #isIsFinal()
     * @generated
     * @ordered
     */
    protected static final int IS_FINAL_EFLAG = 1 << 0;

    /**
     * The flag representing whether the Is Final attribute has been set.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #isIsFinal()
     * @generated
     * @ordered
     */
    protected static final int IS_FINAL_ESETFLAG = 1 << 1;

    /**
     * The default value of the '{@link #getProcessProviderURL() <em>Process Provider URL</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #getProcessProviderURL()
     * @generated
     * @ordered
     */
    protected static final String PROCESS_PROVIDER_URL_EDEFAULT = null;

    /**
     * The cached value of the '{@link #getProcessProviderURL() <em>Process Provider URL</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #getProcessProviderURL()
     * @generated
     * @ordered
     */
    protected String processProviderURL = PROCESS_PROVIDER_URL_EDEFAULT;

    /**
     * The flag representing whether the Process Provider URL attribute has been set.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #getProcessProviderURL()
     * @generated
     * @ordered
     */
    protected static final int PROCESS_PROVIDER_URL_ESETFLAG = 1 << 2;

    /**
     * The default value of the '{@link #getProcessProviderName() <em>Process Provider Name</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #getProcessProviderName()
     * @generated
     * @ordered
     */
    protected static final String PROCESS_PROVIDER_NAME_EDEFAULT = null;

    /**
     * The cached value of the '{@link #getProcessProviderName() <em>Process Provider Name</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #getProcessProviderName()
     * @generated
     * @ordered
     */
    protected String processProviderName = PROCESS_PROVIDER_NAME_EDEFAULT;

    /**
     * The flag representing whether the Process Provider Name attribute has been set.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #getProcessProviderName()
     * @generated
     * @ordered
     */
    protected static final int PROCESS_PROVIDER_NAME_ESETFLAG = 1 << 3;

    /**
     * The default value of the '{@link #isIsProcessProviderFinal() <em>Is Process Provider Final</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #isIsProcessProviderFinal()
     * @generated
     * @ordered
     */
    protected static final boolean IS_PROCESS_PROVIDER_FINAL_EDEFAULT = false;

    /**
     * The flag representing the value of the '{@link #isIsProcessProviderFinal() <em>Is Process Provider Final</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #isIsProcessProviderFinal()
     * @generated
     * @ordered
     */
    protected static final int IS_PROCESS_PROVIDER_FINAL_EFLAG = 1 << 4;

    /**
     * The flag representing whether the Is Process Provider Final attribute has been set.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #isIsProcessProviderFinal()
     * @generated
     * @ordered
     */
    protected static final int IS_PROCESS_PROVIDER_FINAL_ESETFLAG = 1 << 5;

    /**
     * The default value of the '{@link #isIsProcessConsumerWithDelta() <em>Is Process Consumer With Delta</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #isIsProcessConsumerWithDelta()
     * @generated
     * @ordered
     */
    protected static final boolean IS_PROCESS_CONSUMER_WITH_DELTA_EDEFAULT = false;

    /**
     * The flag representing the value of the '{@link #isIsProcessConsumerWithDelta() <em>Is Process Consumer With Delta</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #isIsProcessConsumerWithDelta()
     * @generated
     * @ordered
     */
    protected static final int IS_PROCESS_CONSUMER_WITH_DELTA_EFLAG = 1 << 6;

    /**
     * The flag representing whether the Is Process Consumer With Delta attribute has been set.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #isIsProcessConsumerWithDelta()
     * @generated
     * @ordered
     */
    protected static final int IS_PROCESS_CONSUMER_WITH_DELTA_ESETFLAG = 1 << 7;

    /**
     * The cached value of the '{@link #getReservedAttributeNames() <em>Reserved Attribute Names</em>}' attribute list.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #getReservedAttributeNames()
     * @generated
     * @ordered
     */
    protected EList reservedAttributeNames;

    protected WorkItemTypesDTOImpl() {
        super();
    }

    protected EClass eStaticClass() {
        return DtoPackage.Literals.WORK_ITEM_TYPES_DTO;
    }

    public List getTypes() {
        if (types == null) {
            types = new EObjectResolvingEList.Unsettable(WorkItemType.class, this, 0);
        }
        return types;
    }

    public void unsetTypes() {
        if (types != null)
            ((InternalEList.Unsettable)types).unset();
    }

    public boolean isSetTypes() {
        if (types != null)
            return ((InternalEList.Unsettable)types).isSet();
        return false;
    }

    public List getBuiltInAttributes() {
        if (builtInAttributes == null) {
            builtInAttributes = new EObjectResolvingEList.Unsettable(WorkItemAttribute.class, this, 1);
        }
        return builtInAttributes;
    }

    public void unsetBuiltInAttributes() {
        if (builtInAttributes != null)
            ((InternalEList.Unsettable)builtInAttributes).unset();
    }

    public boolean isSetBuiltInAttributes() {
        if (builtInAttributes != null)
            return ((InternalEList.Unsettable)builtInAttributes).isSet();
        return false;
    }

    public List getCustomAttributes() {
        if (customAttributes == null) {
            customAttributes = new EObjectResolvingEList.Unsettable(CustomAttributes.class, this, 2);
        }
        return customAttributes;
    }

    public void unsetCustomAttributes() {
        if (customAttributes != null)
            ((InternalEList.Unsettable)customAttributes).unset();
    }

    public boolean isSetCustomAttributes() {
        if (customAttributes != null)
            return ((InternalEList.Unsettable)customAttributes).isSet();
        return false;
    }

    public List getArchivedAttributes() {
        if (archivedAttributes == null) {
            archivedAttributes = new EObjectResolvingEList.Unsettable(WorkItemAttribute.class, this, 3);
        }
        return archivedAttributes;
    }

    public void unsetArchivedAttributes() {
        if (archivedAttributes != null)
            ((InternalEList.Unsettable)archivedAttributes).unset();
    }

    public boolean isSetArchivedAttributes() {
        if (archivedAttributes != null)
            return ((InternalEList.Unsettable)archivedAttributes).isSet();
        return false;
    }

    public List getAttributeDefinitions() {
        if (attributeDefinitions == null) {
            attributeDefinitions = new EObjectResolvingEList.Unsettable(AttributeDefinition.class, this, 4);
        }
        return attributeDefinitions;
    }

    public void unsetAttributeDefinitions() {
        if (attributeDefinitions != null)
            ((InternalEList.Unsettable)attributeDefinitions).unset();
    }

    public boolean isSetAttributeDefinitions() {
        if (attributeDefinitions != null)
            return ((InternalEList.Unsettable)attributeDefinitions).isSet();
        return false;
    }

    public List getPresentationBindingTargets() {
        if (presentationBindingTargets == null) {
            presentationBindingTargets = new EObjectResolvingEList.Unsettable(PresentationBindingTarget.class, this, 5);
        }
        return presentationBindingTargets;
    }

    public void unsetPresentationBindingTargets() {
        if (presentationBindingTargets != null)
            ((InternalEList.Unsettable)presentationBindingTargets).unset();
    }

    public boolean isSetPresentationBindingTargets() {
        if (presentationBindingTargets != null)
            return ((InternalEList.Unsettable)presentationBindingTargets).isSet();
        return false;
    }

    public boolean isIsFinal() {
        return (ALL_FLAGS & IS_FINAL_EFLAG) != 0;
    }

    public void setIsFinal(boolean newIsFinal) {
        boolean oldIsFinal = (ALL_FLAGS & IS_FINAL_EFLAG) != 0;
        if (newIsFinal) ALL_FLAGS |= IS_FINAL_EFLAG; else ALL_FLAGS &= ~IS_FINAL_EFLAG;
        boolean oldIsFinalESet = (ALL_FLAGS & IS_FINAL_ESETFLAG) != 0;
        ALL_FLAGS |= IS_FINAL_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 6, oldIsFinal, newIsFinal, !oldIsFinalESet));
    }

    public void unsetIsFinal() {
        boolean oldIsFinal = (ALL_FLAGS & IS_FINAL_EFLAG) != 0;
        boolean oldIsFinalESet = (ALL_FLAGS & IS_FINAL_ESETFLAG) != 0;
        ALL_FLAGS &= ~IS_FINAL_EFLAG;
        ALL_FLAGS &= ~IS_FINAL_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 6, oldIsFinal, IS_FINAL_EDEFAULT, oldIsFinalESet));
    }

    public boolean isSetIsFinal() {
        return (ALL_FLAGS & IS_FINAL_ESETFLAG) != 0;
    }

    public String getProcessProviderURL() {
        return processProviderURL;
    }

    public void setProcessProviderURL(String newProcessProviderURL) {
        String oldProcessProviderURL = processProviderURL;
        processProviderURL = newProcessProviderURL;
        boolean oldProcessProviderURLESet = (ALL_FLAGS & PROCESS_PROVIDER_URL_ESETFLAG) != 0;
        ALL_FLAGS |= PROCESS_PROVIDER_URL_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 7, oldProcessProviderURL, processProviderURL, !oldProcessProviderURLESet));
    }

    public void unsetProcessProviderURL() {
        String oldProcessProviderURL = processProviderURL;
        boolean oldProcessProviderURLESet = (ALL_FLAGS & PROCESS_PROVIDER_URL_ESETFLAG) != 0;
        processProviderURL = PROCESS_PROVIDER_URL_EDEFAULT;
        ALL_FLAGS &= ~PROCESS_PROVIDER_URL_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 7, oldProcessProviderURL, PROCESS_PROVIDER_URL_EDEFAULT, oldProcessProviderURLESet));
    }

    public boolean isSetProcessProviderURL() {
        return (ALL_FLAGS & PROCESS_PROVIDER_URL_ESETFLAG) != 0;
    }

    public boolean isIsProcessProviderFinal() {
        return (ALL_FLAGS & IS_PROCESS_PROVIDER_FINAL_EFLAG) != 0;
    }

    public void setIsProcessProviderFinal(boolean newIsProcessProviderFinal) {
        boolean oldIsProcessProviderFinal = (ALL_FLAGS & IS_PROCESS_PROVIDER_FINAL_EFLAG) != 0;
        if (newIsProcessProviderFinal) ALL_FLAGS |= IS_PROCESS_PROVIDER_FINAL_EFLAG; else ALL_FLAGS &= ~IS_PROCESS_PROVIDER_FINAL_EFLAG;
        boolean oldIsProcessProviderFinalESet = (ALL_FLAGS & IS_PROCESS_PROVIDER_FINAL_ESETFLAG) != 0;
        ALL_FLAGS |= IS_PROCESS_PROVIDER_FINAL_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 9, oldIsProcessProviderFinal, newIsProcessProviderFinal, !oldIsProcessProviderFinalESet));
    }

    public void unsetIsProcessProviderFinal() {
        boolean oldIsProcessProviderFinal = (ALL_FLAGS & IS_PROCESS_PROVIDER_FINAL_EFLAG) != 0;
        boolean oldIsProcessProviderFinalESet = (ALL_FLAGS & IS_PROCESS_PROVIDER_FINAL_ESETFLAG) != 0;
        ALL_FLAGS &= ~IS_PROCESS_PROVIDER_FINAL_EFLAG;
        ALL_FLAGS &= ~IS_PROCESS_PROVIDER_FINAL_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 9, oldIsProcessProviderFinal, IS_PROCESS_PROVIDER_FINAL_EDEFAULT, oldIsProcessProviderFinalESet));
    }

    public boolean isSetIsProcessProviderFinal() {
        return (ALL_FLAGS & IS_PROCESS_PROVIDER_FINAL_ESETFLAG) != 0;
    }

    public boolean isIsProcessConsumerWithDelta() {
        return (ALL_FLAGS & IS_PROCESS_CONSUMER_WITH_DELTA_EFLAG) != 0;
    }

    public void setIsProcessConsumerWithDelta(boolean newIsProcessConsumerWithDelta) {
        boolean oldIsProcessConsumerWithDelta = (ALL_FLAGS & IS_PROCESS_CONSUMER_WITH_DELTA_EFLAG) != 0;
        if (newIsProcessConsumerWithDelta) ALL_FLAGS |= IS_PROCESS_CONSUMER_WITH_DELTA_EFLAG; else ALL_FLAGS &= ~IS_PROCESS_CONSUMER_WITH_DELTA_EFLAG;
        boolean oldIsProcessConsumerWithDeltaESet = (ALL_FLAGS & IS_PROCESS_CONSUMER_WITH_DELTA_ESETFLAG) != 0;
        ALL_FLAGS |= IS_PROCESS_CONSUMER_WITH_DELTA_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 10, oldIsProcessConsumerWithDelta, newIsProcessConsumerWithDelta, !oldIsProcessConsumerWithDeltaESet));
    }

    public void unsetIsProcessConsumerWithDelta() {
        boolean oldIsProcessConsumerWithDelta = (ALL_FLAGS & IS_PROCESS_CONSUMER_WITH_DELTA_EFLAG) != 0;
        boolean oldIsProcessConsumerWithDeltaESet = (ALL_FLAGS & IS_PROCESS_CONSUMER_WITH_DELTA_ESETFLAG) != 0;
        ALL_FLAGS &= ~IS_PROCESS_CONSUMER_WITH_DELTA_EFLAG;
        ALL_FLAGS &= ~IS_PROCESS_CONSUMER_WITH_DELTA_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 10, oldIsProcessConsumerWithDelta, IS_PROCESS_CONSUMER_WITH_DELTA_EDEFAULT, oldIsProcessConsumerWithDeltaESet));
    }

    public boolean isSetIsProcessConsumerWithDelta() {
        return (ALL_FLAGS & IS_PROCESS_CONSUMER_WITH_DELTA_ESETFLAG) != 0;
    }

    public List getReservedAttributeNames() {
        if (reservedAttributeNames == null) {
            reservedAttributeNames = new EDataTypeUniqueEList.Unsettable(String.class, this, 11);
        }
        return reservedAttributeNames;
    }

    public void unsetReservedAttributeNames() {
        if (reservedAttributeNames != null)
            ((InternalEList.Unsettable)reservedAttributeNames).unset();
    }

    public boolean isSetReservedAttributeNames() {
        if (reservedAttributeNames != null)
            return ((InternalEList.Unsettable)reservedAttributeNames).isSet();
        return false;
    }

    public String getProcessProviderName() {
        return processProviderName;
    }

    public void setProcessProviderName(String newProcessProviderName) {
        String oldProcessProviderName = processProviderName;
        processProviderName = newProcessProviderName;
        boolean oldProcessProviderNameESet = (ALL_FLAGS & PROCESS_PROVIDER_NAME_ESETFLAG) != 0;
        ALL_FLAGS |= PROCESS_PROVIDER_NAME_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 8, oldProcessProviderName, processProviderName, !oldProcessProviderNameESet));
    }

    public void unsetProcessProviderName() {
        String oldProcessProviderName = processProviderName;
        boolean oldProcessProviderNameESet = (ALL_FLAGS & PROCESS_PROVIDER_NAME_ESETFLAG) != 0;
        processProviderName = PROCESS_PROVIDER_NAME_EDEFAULT;
        ALL_FLAGS &= ~PROCESS_PROVIDER_NAME_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 8, oldProcessProviderName, PROCESS_PROVIDER_NAME_EDEFAULT, oldProcessProviderNameESet));
    }

    public boolean isSetProcessProviderName() {
        return (ALL_FLAGS & PROCESS_PROVIDER_NAME_ESETFLAG) != 0;
    }

    public Object eGet(int featureID, boolean resolve, boolean coreType) {
        switch (featureID) {
            case 0:
                return getTypes();
            case 1:
                return getBuiltInAttributes();
            case 2:
                return getCustomAttributes();
            case 3:
                return getArchivedAttributes();
            case 4:
                return getAttributeDefinitions();
            case 5:
                return getPresentationBindingTargets();
            case 6:
                return isIsFinal() ? Boolean.TRUE : Boolean.FALSE;
            case 7:
                return getProcessProviderURL();
            case 8:
                return getProcessProviderName();
            case 9:
                return isIsProcessProviderFinal() ? Boolean.TRUE : Boolean.FALSE;
            case 10:
                return isIsProcessConsumerWithDelta() ? Boolean.TRUE : Boolean.FALSE;
            case 11:
                return getReservedAttributeNames();
        }
        return super.eGet(featureID, resolve, coreType);
    }

    public void eSet(int featureID, Object newValue) {
        switch (featureID) {
            case 0:
                getTypes().clear();
                getTypes().addAll((Collection)newValue);
                return;
            case 1:
                getBuiltInAttributes().clear();
                getBuiltInAttributes().addAll((Collection)newValue);
                return;
            case 2:
                getCustomAttributes().clear();
                getCustomAttributes().addAll((Collection)newValue);
                return;
            case 3:
                getArchivedAttributes().clear();
                getArchivedAttributes().addAll((Collection)newValue);
                return;
            case 4:
                getAttributeDefinitions().clear();
                getAttributeDefinitions().addAll((Collection)newValue);
                return;
            case 5:
                getPresentationBindingTargets().clear();
                getPresentationBindingTargets().addAll((Collection)newValue);
                return;
            case 6:
                setIsFinal(((Boolean)newValue).booleanValue());
                return;
            case 7:
                setProcessProviderURL((String)newValue);
                return;
            case 8:
                setProcessProviderName((String)newValue);
                return;
            case 9:
                setIsProcessProviderFinal(((Boolean)newValue).booleanValue());
                return;
            case 10:
                setIsProcessConsumerWithDelta(((Boolean)newValue).booleanValue());
                return;
            case 11:
                getReservedAttributeNames().clear();
                getReservedAttributeNames().addAll((Collection)newValue);
                return;
        }
        super.eSet(featureID, newValue);
    }

    public void eUnset(int featureID) {
        switch (featureID) {
            case 0:
                unsetTypes();
                return;
            case 1:
                unsetBuiltInAttributes();
                return;
            case 2:
                unsetCustomAttributes();
                return;
            case 3:
                unsetArchivedAttributes();
                return;
            case 4:
                unsetAttributeDefinitions();
                return;
            case 5:
                unsetPresentationBindingTargets();
                return;
            case 6:
                unsetIsFinal();
                return;
            case 7:
                unsetProcessProviderURL();
                return;
            case 8:
                unsetProcessProviderName();
                return;
            case 9:
                unsetIsProcessProviderFinal();
                return;
            case 10:
                unsetIsProcessConsumerWithDelta();
                return;
            case 11:
                unsetReservedAttributeNames();
                return;
        }
        super.eUnset(featureID);
    }

    public boolean eIsSet(int featureID) {
        switch (featureID) {
            case 0:
                return isSetTypes();
            case 1:
                return isSetBuiltInAttributes();
            case 2:
                return isSetCustomAttributes();
            case 3:
                return isSetArchivedAttributes();
            case 4:
                return isSetAttributeDefinitions();
            case 5:
                return isSetPresentationBindingTargets();
            case 6:
                return isSetIsFinal();
            case 7:
                return isSetProcessProviderURL();
            case 8:
                return isSetProcessProviderName();
            case 9:
                return isSetIsProcessProviderFinal();
            case 10:
                return isSetIsProcessConsumerWithDelta();
            case 11:
                return isSetReservedAttributeNames();
        }
        return super.eIsSet(featureID);
    }

    public String toString() {
        if (eIsProxy()) return super.toString();

        StringBuffer result = new StringBuffer(super.toString());
        result.append(" (isFinal: ");
        if ((ALL_FLAGS & IS_FINAL_ESETFLAG) != 0) result.append((ALL_FLAGS & IS_FINAL_EFLAG) != 0); else result.append("<unset>");
        result.append(", processProviderURL: ");
        if ((ALL_FLAGS & PROCESS_PROVIDER_URL_ESETFLAG) != 0) result.append(processProviderURL); else result.append("<unset>");
        result.append(", processProviderName: ");
        if ((ALL_FLAGS & PROCESS_PROVIDER_NAME_ESETFLAG) != 0) result.append(processProviderName); else result.append("<unset>");
        result.append(", isProcessProviderFinal: ");
        if ((ALL_FLAGS & IS_PROCESS_PROVIDER_FINAL_ESETFLAG) != 0) result.append((ALL_FLAGS & IS_PROCESS_PROVIDER_FINAL_EFLAG) != 0); else result.append("<unset>");
        result.append(", isProcessConsumerWithDelta: ");
        if ((ALL_FLAGS & IS_PROCESS_CONSUMER_WITH_DELTA_ESETFLAG) != 0) result.append((ALL_FLAGS & IS_PROCESS_CONSUMER_WITH_DELTA_EFLAG) != 0); else result.append("<unset>");
        result.append(", reservedAttributeNames: ");
        result.append(reservedAttributeNames);
        result.append(')');
        return result.toString();
    }

} //WorkItemTypesDTOImpl
