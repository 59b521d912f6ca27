package com.ibm.team.workitem.service.process.internal.dto.model.impl;

import com.ibm.team.workitem.service.process.internal.dto.model.DtoPackage;
import com.ibm.team.workitem.service.process.internal.dto.model.Editor;
import com.ibm.team.workitem.service.process.internal.dto.model.PresentationMapping;
import com.ibm.team.workitem.service.process.internal.dto.model.PresentationsDTO;
import com.ibm.team.workitem.service.process.internal.dto.model.Section;
import com.ibm.team.workitem.service.process.internal.dto.model.Tab;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;
import org.eclipse.emf.ecore.util.EObjectResolvingEList;
import org.eclipse.emf.ecore.util.InternalEList;

/**
 * <!-- begin-user-doc --> An implementation of the model object '<em><b>Presentations DTO</b></em>'. <!--
 * end-user-doc -->
 * <p>
 * The following features are implemented:
 * <ul>
 *   <li>{@link com.ibm.team.workitem.service.process.internal.dto.model.impl.PresentationsDTOImpl#getPresentationMappings <em>Presentation Mappings</em>}</li>
 *   <li>{@link com.ibm.team.workitem.service.process.internal.dto.model.impl.PresentationsDTOImpl#getEditor <em>Editor</em>}</li>
 *   <li>{@link com.ibm.team.workitem.service.process.internal.dto.model.impl.PresentationsDTOImpl#getTab <em>Tab</em>}</li>
 *   <li>{@link com.ibm.team.workitem.service.process.internal.dto.model.impl.PresentationsDTOImpl#getSection <em>Section</em>}</li>
 *   <li>{@link com.ibm.team.workitem.service.process.internal.dto.model.impl.PresentationsDTOImpl#isIsFinal <em>Is Final</em>}</li>
 *   <li>{@link com.ibm.team.workitem.service.process.internal.dto.model.impl.PresentationsDTOImpl#getProcessProviderURL <em>Process Provider URL</em>}</li>
 *   <li>{@link com.ibm.team.workitem.service.process.internal.dto.model.impl.PresentationsDTOImpl#getProcessProviderName <em>Process Provider Name</em>}</li>
 *   <li>{@link com.ibm.team.workitem.service.process.internal.dto.model.impl.PresentationsDTOImpl#isIsProcessProviderFinal <em>Is Process Provider Final</em>}</li>
 *   <li>{@link com.ibm.team.workitem.service.process.internal.dto.model.impl.PresentationsDTOImpl#isIsProcessConsumerWithDelta <em>Is Process Consumer With Delta</em>}</li>
 * </ul>
 * </p>
 *
 * @generated
 */
public class PresentationsDTOImpl extends EObjectImpl implements PresentationsDTO {
    
    /**
     * The cached value of the '{@link #getPresentationMappings() <em>Presentation Mappings</em>}'
     * reference list. <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @see #getPresentationMappings()
     * @generated
     * @ordered
     */
    protected EList presentationMappings;
    
    /**
     * The cached value of the '{@link #getEditor() <em>Editor</em>}' reference list.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @see #getEditor()
     * @generated
     * @ordered
     */
    protected EList editor;
    
    /**
     * The cached value of the '{@link #getTab() <em>Tab</em>}' reference list.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @see #getTab()
     * @generated
     * @ordered
     */
    protected EList tab;
    
    /**
     * The cached value of the '{@link #getSection() <em>Section</em>}' reference list.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @see #getSection()
     * @generated
     * @ordered
     */
    protected EList section;
    
    /**
     * The default value of the '{@link #isIsFinal() <em>Is Final</em>}' attribute. <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * 
     * @see #isIsFinal()
     * @generated
     * @ordered
     */
    protected static final boolean IS_FINAL_EDEFAULT = false;
    
    /** These are the bit flags that are used to maintain which boolean features have been set. */
    /**
     * The flag representing the value of the '{@link #isIsFinal() <em>Is Final</em>}' attribute.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @see #isIsFinal()
     * @generated
     * @ordered
     */
    protected static final int IS_FINAL_EFLAG = 1;
    
    /**
     * The flag representing whether the Is Final attribute has been set. <!-- begin-user-doc
     * --> <!-- end-user-doc -->
     * 
     * @see #isSetIsFinal()
     * @generated
     * @ordered
     */
    protected static final int IS_FINAL_ESETFLAG = 2;
    
    /**
     * The default value of the '{@link #getProcessProviderURL() <em>Process Provider URL</em>}'
     * attribute. <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @see #getProcessProviderURL()
     * @generated
     * @ordered
     */
    protected static final String PROCESS_PROVIDER_URL_EDEFAULT = null;
    
    /**
     * The cached value of the '{@link #getProcessProviderURL() <em>Process Provider URL</em>}'
     * attribute. <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @see #getProcessProviderURL()
     * @generated
     * @ordered
     */
    protected String processProviderURL = PROCESS_PROVIDER_URL_EDEFAULT;
    
    /**
     * The flag representing whether the Process Provider URL attribute has been set.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @see #isSetProcessProviderURL()
     * @generated
     * @ordered
     */
    protected static final int PROCESS_PROVIDER_URL_ESETFLAG = 4;
    
    /**
     * The default value of the '{@link #getProcessProviderName() <em>Process Provider Name</em>}'
     * attribute. <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @see #getProcessProviderName()
     * @generated
     * @ordered
     */
    protected static final String PROCESS_PROVIDER_NAME_EDEFAULT = null;
    
    /**
     * The cached value of the '{@link #getProcessProviderName() <em>Process Provider Name</em>}'
     * attribute. <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @see #getProcessProviderName()
     * @generated
     * @ordered
     */
    protected String processProviderName = PROCESS_PROVIDER_NAME_EDEFAULT;
    
    /**
     * The flag representing whether the Process Provider Name attribute has been set.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @see #isSetProcessProviderName()
     * @generated
     * @ordered
     */
    protected static final int PROCESS_PROVIDER_NAME_ESETFLAG = 8;
    
    /**
     * The default value of the '{@link #isIsProcessProviderFinal() <em>Is Process Provider
     * Final</em>}' attribute. <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @see #isIsProcessProviderFinal()
     * @generated
     * @ordered
     */
    protected static final boolean IS_PROCESS_PROVIDER_FINAL_EDEFAULT = false;
    
    /**
     * The flag representing the value of the '{@link #isIsProcessProviderFinal() <em>Is Process
     * Provider Final</em>}' attribute. <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @see #isIsProcessProviderFinal()
     * @generated
     * @ordered
     */
    protected static final int IS_PROCESS_PROVIDER_FINAL_EFLAG = 16;
    
    /**
     * The flag representing whether the Is Process Provider Final attribute has been set.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @see #isSetIsProcessProviderFinal()
     * @generated
     * @ordered
     */
    protected static final int IS_PROCESS_PROVIDER_FINAL_ESETFLAG = 32;
    
    /**
     * The default value of the '{@link #isIsProcessConsumerWithDelta() <em>Is Process Consumer With
     * Delta</em>}' attribute. <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @see #isIsProcessConsumerWithDelta()
     * @generated
     * @ordered
     */
    protected static final boolean IS_PROCESS_CONSUMER_WITH_DELTA_EDEFAULT = false;
    
    /**
     * The flag representing the value of the '{@link #isIsProcessConsumerWithDelta() <em>Is Process
     * Consumer With Delta</em>}' attribute. <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @see #isIsProcessConsumerWithDelta()
     * @generated
     * @ordered
     */
    protected static final int IS_PROCESS_CONSUMER_WITH_DELTA_EFLAG = 64;
    
    /**
     * The flag representing whether the Is Process Consumer With Delta attribute has been set.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @see #isSetIsProcessConsumerWithDelta()
     * @generated
     * @ordered
     */
    protected static final int IS_PROCESS_CONSUMER_WITH_DELTA_ESETFLAG = 128;
    
    /**
     * The flags representing the values of boolean attributes and whether the boolean attributes
     * have been set. <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @see #isIsFinal()
     * @see #isSetIsFinal()
     * @see #isIsProcessProviderFinal()
     * @see #isSetIsProcessProviderFinal()
     * @see #isIsProcessConsumerWithDelta()
     * @see #isSetIsProcessConsumerWithDelta()
     * @generated NOT
     * @ordered
     */
    protected int ALL_FLAGS = 0;
    
    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    protected PresentationsDTOImpl() {
        super();
    }
    
    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    protected EClass eStaticClass() {
        return DtoPackage.Literals.PRESENTATIONS_DTO;
    }
    
    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    public List getPresentationMappings() {
        if (presentationMappings == null) {
            presentationMappings = new EObjectResolvingEList.Unsettable(PresentationMapping.class, this, 0);
        }
        return presentationMappings;
    }
    
    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    public void unsetPresentationMappings() {
        if (presentationMappings != null) ((InternalEList.Unsettable)presentationMappings).unset();
    }
    
    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    public boolean isSetPresentationMappings() {
        if (presentationMappings != null) return ((InternalEList.Unsettable)presentationMappings).isSet();
        return false;
    }
    
    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    public List getEditor() {
        if (editor == null) {
            editor = new EObjectResolvingEList.Unsettable(Editor.class, this, 1);
        }
        return editor;
    }
    
    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    public void unsetEditor() {
        if (editor != null) ((InternalEList.Unsettable)editor).unset();
    }
    
    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    public boolean isSetEditor() {
        if (editor != null) return ((InternalEList.Unsettable)editor).isSet();
        return false;
    }
    
    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    public List getTab() {
        if (tab == null) {
            tab = new EObjectResolvingEList.Unsettable(Tab.class, this, 2);
        }
        return tab;
    }
    
    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    public void unsetTab() {
        if (tab != null) ((InternalEList.Unsettable)tab).unset();
    }
    
    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    public boolean isSetTab() {
        if (tab != null) return ((InternalEList.Unsettable)tab).isSet();
        return false;
    }
    
    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    public List getSection() {
        if (section == null) {
            section = new EObjectResolvingEList.Unsettable(Section.class, this, 3);
        }
        return section;
    }
    
    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    public void unsetSection() {
        if (section != null) ((InternalEList.Unsettable)section).unset();
    }
    
    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    public boolean isSetSection() {
        if (section != null) return ((InternalEList.Unsettable)section).isSet();
        return false;
    }
    
    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    public boolean isIsFinal() {
        return (ALL_FLAGS & IS_FINAL_EFLAG) != 0;
    }
    
    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    public void setIsFinal(boolean newIsFinal) {
        boolean oldIsFinal = (ALL_FLAGS & IS_FINAL_EFLAG) != 0;
        if (newIsFinal) ALL_FLAGS |= IS_FINAL_EFLAG;
        else ALL_FLAGS &= ~IS_FINAL_EFLAG;
        boolean oldIsFinalESet = (ALL_FLAGS & IS_FINAL_ESETFLAG) != 0;
        ALL_FLAGS |= IS_FINAL_ESETFLAG;
        if (eNotificationRequired()) eNotify(new ENotificationImpl(this, Notification.SET, 4, oldIsFinal, newIsFinal, !oldIsFinalESet));
    }
    
    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    public void unsetIsFinal() {
        boolean oldIsFinal = (ALL_FLAGS & IS_FINAL_EFLAG) != 0;
        boolean oldIsFinalESet = (ALL_FLAGS & IS_FINAL_ESETFLAG) != 0;
        ALL_FLAGS &= ~IS_FINAL_EFLAG;
        ALL_FLAGS &= ~IS_FINAL_ESETFLAG;
        if (eNotificationRequired()) eNotify(new ENotificationImpl(this, Notification.UNSET, 4, oldIsFinal, IS_FINAL_EDEFAULT, oldIsFinalESet));
    }
    
    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    public boolean isSetIsFinal() {
        return (ALL_FLAGS & IS_FINAL_ESETFLAG) != 0;
    }
    
    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    public String getProcessProviderURL() {
        return processProviderURL;
    }
    
    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    public void setProcessProviderURL(String newProcessProviderURL) {
        String oldProcessProviderURL = processProviderURL;
        processProviderURL = newProcessProviderURL;
        boolean oldProcessProviderURLESet = (ALL_FLAGS & PROCESS_PROVIDER_URL_ESETFLAG) != 0;
        ALL_FLAGS |= PROCESS_PROVIDER_URL_ESETFLAG;
        if (eNotificationRequired()) eNotify(new ENotificationImpl(this, Notification.SET, 5, oldProcessProviderURL, processProviderURL, !oldProcessProviderURLESet));
    }
    
    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    public void unsetProcessProviderURL() {
        String oldProcessProviderURL = processProviderURL;
        boolean oldProcessProviderURLESet = (ALL_FLAGS & PROCESS_PROVIDER_URL_ESETFLAG) != 0;
        processProviderURL = PROCESS_PROVIDER_URL_EDEFAULT;
        ALL_FLAGS &= ~PROCESS_PROVIDER_URL_ESETFLAG;
        if (eNotificationRequired()) eNotify(new ENotificationImpl(this, Notification.UNSET, 5, oldProcessProviderURL, PROCESS_PROVIDER_URL_EDEFAULT, oldProcessProviderURLESet));
    }
    
    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    public boolean isSetProcessProviderURL() {
        return (ALL_FLAGS & PROCESS_PROVIDER_URL_ESETFLAG) != 0;
    }
    
    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    public boolean isIsProcessProviderFinal() {
        return (ALL_FLAGS & IS_PROCESS_PROVIDER_FINAL_EFLAG) != 0;
    }
    
    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    public void setIsProcessProviderFinal(boolean newIsProcessProviderFinal) {
        boolean oldIsProcessProviderFinal = (ALL_FLAGS & IS_PROCESS_PROVIDER_FINAL_EFLAG) != 0;
        if (newIsProcessProviderFinal) ALL_FLAGS |= IS_PROCESS_PROVIDER_FINAL_EFLAG;
        else ALL_FLAGS &= ~IS_PROCESS_PROVIDER_FINAL_EFLAG;
        boolean oldIsProcessProviderFinalESet = (ALL_FLAGS & IS_PROCESS_PROVIDER_FINAL_ESETFLAG) != 0;
        ALL_FLAGS |= IS_PROCESS_PROVIDER_FINAL_ESETFLAG;
        if (eNotificationRequired()) eNotify(new ENotificationImpl(this, Notification.SET, 7, oldIsProcessProviderFinal, newIsProcessProviderFinal, !oldIsProcessProviderFinalESet));
    }
    
    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    public void unsetIsProcessProviderFinal() {
        boolean oldIsProcessProviderFinal = (ALL_FLAGS & IS_PROCESS_PROVIDER_FINAL_EFLAG) != 0;
        boolean oldIsProcessProviderFinalESet = (ALL_FLAGS & IS_PROCESS_PROVIDER_FINAL_ESETFLAG) != 0;
        ALL_FLAGS &= ~IS_PROCESS_PROVIDER_FINAL_EFLAG;
        ALL_FLAGS &= ~IS_PROCESS_PROVIDER_FINAL_ESETFLAG;
        if (eNotificationRequired()) eNotify(new ENotificationImpl(this, Notification.UNSET, 7, oldIsProcessProviderFinal, IS_PROCESS_PROVIDER_FINAL_EDEFAULT, oldIsProcessProviderFinalESet));
    }
    
    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    public boolean isSetIsProcessProviderFinal() {
        return (ALL_FLAGS & IS_PROCESS_PROVIDER_FINAL_ESETFLAG) != 0;
    }
    
    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    public boolean isIsProcessConsumerWithDelta() {
        return (ALL_FLAGS & IS_PROCESS_CONSUMER_WITH_DELTA_EFLAG) != 0;
    }
    
    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    public void setIsProcessConsumerWithDelta(boolean newIsProcessConsumerWithDelta) {
        boolean oldIsProcessConsumerWithDelta = (ALL_FLAGS & IS_PROCESS_CONSUMER_WITH_DELTA_EFLAG) != 0;
        if (newIsProcessConsumerWithDelta) ALL_FLAGS |= IS_PROCESS_CONSUMER_WITH_DELTA_EFLAG;
        else ALL_FLAGS &= ~IS_PROCESS_CONSUMER_WITH_DELTA_EFLAG;
        boolean oldIsProcessConsumerWithDeltaESet = (ALL_FLAGS & IS_PROCESS_CONSUMER_WITH_DELTA_ESETFLAG) != 0;
        ALL_FLAGS |= IS_PROCESS_CONSUMER_WITH_DELTA_ESETFLAG;
        if (eNotificationRequired()) eNotify(new ENotificationImpl(this, Notification.SET, 8, oldIsProcessConsumerWithDelta, newIsProcessConsumerWithDelta, !oldIsProcessConsumerWithDeltaESet));
    }
    
    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    public void unsetIsProcessConsumerWithDelta() {
        boolean oldIsProcessConsumerWithDelta = (ALL_FLAGS & IS_PROCESS_CONSUMER_WITH_DELTA_EFLAG) != 0;
        boolean oldIsProcessConsumerWithDeltaESet = (ALL_FLAGS & IS_PROCESS_CONSUMER_WITH_DELTA_ESETFLAG) != 0;
        ALL_FLAGS &= ~IS_PROCESS_CONSUMER_WITH_DELTA_EFLAG;
        ALL_FLAGS &= ~IS_PROCESS_CONSUMER_WITH_DELTA_ESETFLAG;
        if (eNotificationRequired()) eNotify(new ENotificationImpl(this, Notification.UNSET, 8, oldIsProcessConsumerWithDelta, IS_PROCESS_CONSUMER_WITH_DELTA_EDEFAULT, oldIsProcessConsumerWithDeltaESet));
    }
    
    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    public boolean isSetIsProcessConsumerWithDelta() {
        return (ALL_FLAGS & IS_PROCESS_CONSUMER_WITH_DELTA_ESETFLAG) != 0;
    }
    
    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    public String getProcessProviderName() {
        return processProviderName;
    }
    
    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    public void setProcessProviderName(String newProcessProviderName) {
        String oldProcessProviderName = processProviderName;
        processProviderName = newProcessProviderName;
        boolean oldProcessProviderNameESet = (ALL_FLAGS & PROCESS_PROVIDER_NAME_ESETFLAG) != 0;
        ALL_FLAGS |= PROCESS_PROVIDER_NAME_ESETFLAG;
        if (eNotificationRequired()) eNotify(new ENotificationImpl(this, Notification.SET, 6, oldProcessProviderName, processProviderName, !oldProcessProviderNameESet));
    }
    
    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    public void unsetProcessProviderName() {
        String oldProcessProviderName = processProviderName;
        boolean oldProcessProviderNameESet = (ALL_FLAGS & PROCESS_PROVIDER_NAME_ESETFLAG) != 0;
        processProviderName = PROCESS_PROVIDER_NAME_EDEFAULT;
        ALL_FLAGS &= ~PROCESS_PROVIDER_NAME_ESETFLAG;
        if (eNotificationRequired()) eNotify(new ENotificationImpl(this, Notification.UNSET, 6, oldProcessProviderName, PROCESS_PROVIDER_NAME_EDEFAULT, oldProcessProviderNameESet));
    }
    
    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    public boolean isSetProcessProviderName() {
        return (ALL_FLAGS & PROCESS_PROVIDER_NAME_ESETFLAG) != 0;
    }
    
    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    public Object eGet(int featureID, boolean resolve, boolean coreType) {
        switch (featureID) {
            case 0:
                return getPresentationMappings();
            case 1:
                return getEditor();
            case 2:
                return getTab();
            case 3:
                return getSection();
            case 4:
                return isIsFinal() ? Boolean.TRUE : Boolean.FALSE;
            case 5:
                return getProcessProviderURL();
            case 6:
                return getProcessProviderName();
            case 7:
                return isIsProcessProviderFinal() ? Boolean.TRUE : Boolean.FALSE;
            case 8:
                return isIsProcessConsumerWithDelta() ? Boolean.TRUE : Boolean.FALSE;
        }
        return super.eGet(featureID, resolve, coreType);
    }
    
    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    public void eSet(int featureID, Object newValue) {
        switch (featureID) {
            case 0:
                getPresentationMappings().clear();
                getPresentationMappings().addAll((Collection)newValue);
                return;
            case 1:
                getEditor().clear();
                getEditor().addAll((Collection)newValue);
                return;
            case 2:
                getTab().clear();
                getTab().addAll((Collection)newValue);
                return;
            case 3:
                getSection().clear();
                getSection().addAll((Collection)newValue);
                return;
            case 4:
                setIsFinal(((Boolean)newValue).booleanValue());
                return;
            case 5:
                setProcessProviderURL((String)newValue);
                return;
            case 6:
                setProcessProviderName((String)newValue);
                return;
            case 7:
                setIsProcessProviderFinal(((Boolean)newValue).booleanValue());
                return;
            case 8:
                setIsProcessConsumerWithDelta(((Boolean)newValue).booleanValue());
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
        switch (featureID) {
            case 0:
                unsetPresentationMappings();
                return;
            case 1:
                unsetEditor();
                return;
            case 2:
                unsetTab();
                return;
            case 3:
                unsetSection();
                return;
            case 4:
                unsetIsFinal();
                return;
            case 5:
                unsetProcessProviderURL();
                return;
            case 6:
                unsetProcessProviderName();
                return;
            case 7:
                unsetIsProcessProviderFinal();
                return;
            case 8:
                unsetIsProcessConsumerWithDelta();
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
        switch (featureID) {
            case 0:
                return isSetPresentationMappings();
            case 1:
                return isSetEditor();
            case 2:
                return isSetTab();
            case 3:
                return isSetSection();
            case 4:
                return isSetIsFinal();
            case 5:
                return isSetProcessProviderURL();
            case 6:
                return isSetProcessProviderName();
            case 7:
                return isSetIsProcessProviderFinal();
            case 8:
                return isSetIsProcessConsumerWithDelta();
        }
        return super.eIsSet(featureID);
    }
    
    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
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
        result.append(')');
        return result.toString();
    }
    
} //PresentationsDTOImpl
