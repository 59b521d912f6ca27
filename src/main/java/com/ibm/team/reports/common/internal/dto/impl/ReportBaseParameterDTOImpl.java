package com.ibm.team.reports.common.internal.dto.impl;

import com.ibm.team.reports.common.internal.dto.DtoPackage;
import com.ibm.team.reports.common.internal.dto.ReportBaseParameterDTO;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;

/**
 * An implementation of the model object '<em><b>Report Base Parameter DTO</b></em>'.
 * <!-- begin-user-doc -->
 * An implementation of the model object '<em><b>Report Base Parameter DTO</b></em>'.
 * <!-- end-user-doc -->
 * @generated
 */
public abstract class ReportBaseParameterDTOImpl extends EObjectImpl implements ReportBaseParameterDTO {
	/*
	 * Bit field holding the "is set" state of every attribute.
	 */
	protected int ALL_FLAGS = 0;

	/**
	 * The default value of the '{@link #getName() <em>Name</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @see #getName()
	 * @generated
	 * @ordered
	 */
	protected static final String NAME_EDEFAULT = "";			//$NON-NLS-1$

	/**
	 * The cached value of the '{@link #getName() <em>Name</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @see #getName()
	 * @generated
	 * @ordered
	 */
	protected String name = NAME_EDEFAULT;

	/**
	 * The flag representing whether the name attribute has been set or not.
	 * <!-- begin-user-doc -->  <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final int NAME_ESETFLAG = 1 << 0;

	/**
	 * The default value of the '{@link #getDisplayName() <em>Display Name</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @see #getDisplayName()
	 * @generated
	 * @ordered
	 */
	protected static final String DISPLAY_NAME_EDEFAULT = "";	//$NON-NLS-1$

	/**
	 * The cached value of the '{@link #getDisplayName() <em>Display Name</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @see #getDisplayName()
	 * @generated
	 * @ordered
	 */
	protected String displayName = DISPLAY_NAME_EDEFAULT;

	/**
	 * The flag representing whether the displayName attribute has been set or not.
	 * <!-- begin-user-doc -->  <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final int DISPLAY_NAME_ESETFLAG = 1 << 1;


	/**
     * <!-- begin-user-doc --> Constructs a new report base parameter dto.
     *  <!-- end-user-doc -->
     */
	protected ReportBaseParameterDTOImpl() {
		super();
	}
	
    /**
     * @return <!-- begin-user-doc --> the static eclass object.
     * <!-- end-user-doc -->
     * @generated
     */
	protected EClass eStaticClass() {
		return DtoPackage.Literals.REPORT_BASE_PARAMETER_DTO;
	}

    /**
     * <!-- begin-user-doc --> Returns the value of the '<em><b>Name</b></em>' attribute.
     * <!-- end-user-doc -->
     * @return the value of the '<em>Name</em>' attribute.
     * @see #isSetName()
     * @see #unsetName()
     * @see #setName(java.lang.String)
     * @generated
     */
    public String getName() {
	return this.name;
    }

    /**
     * <!-- begin-user-doc --> Sets the value of the '{@link com.ibm.team.reports.common.internal.dto.ReportBaseParameterDTO#getName <em>Name</em>}'
     * attribute. <!-- end-user-doc -->
     * @param newName the new value of the '{@link com.ibm.team.reports.common.internal.dto.ReportBaseParameterDTO#getName <em>Name</em>}' attribute.
     * @see #isSetName()
     * @see #unsetName()
     * @see #getName()
     * @generated
     */
    public void setName(String newName) {
    	String oldName = name;
        name = newName;
        boolean oldNameESet = (ALL_FLAGS & NAME_ESETFLAG) != 0;
        ALL_FLAGS |= NAME_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 0, oldName, name, !oldNameESet));

    }

    /**
     * <!-- begin-user-doc --> Unsets the value of the '{@link com.ibm.team.reports.common.internal.dto.ReportBaseParameterDTO#getName <em>Name</em>}'
     * attribute. <!-- end-user-doc -->
     * @see #isSetName()
     * @see #getName()
     * @see #setName(java.lang.String)
     * @generated
     */
    public void unsetName() {
        String oldName = name;
        boolean oldNameESet = (ALL_FLAGS & NAME_ESETFLAG) != 0;
        name = NAME_EDEFAULT;
        ALL_FLAGS &= ~NAME_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 0, oldName, NAME_EDEFAULT, oldNameESet));
    }

    /**
     * <!-- begin-user-doc --> Returns whether the value of the '{@link com.ibm.team.reports.common.internal.dto.ReportBaseParameterDTO#getName <em>Name</em>}'
     * attribute is set. <!-- end-user-doc -->
     * @return whether the value of the '<em>Name</em>' attribute is set.
     * @see #unsetName()
     * @see #getName()
     * @see #setName(java.lang.String)
     * @generated
     */
    public boolean isSetName() {
        if ((ALL_FLAGS & NAME_ESETFLAG) != 0)
	    return true;
        else
	    return false;
    }

    /**
     * <!-- begin-user-doc --> Returns the value of the '<em><b>Display Name</b></em>' attribute. <!-- end-user-doc -->
     * @return the value of the '<em>Display Name</em>' attribute.
     * @see #isSetDisplayName()
     * @see #unsetDisplayName()
     * @see #setDisplayName(java.lang.String)
     * @generated
     */
    public String getDisplayName() {
    	return this.displayName;
    }

    /**
     * <!-- begin-user-doc --> Sets the value of the '{@link com.ibm.team.reports.common.internal.dto.ReportBaseParameterDTO#getDisplayName
     * <em>Display Name</em>}' attribute. <!-- end-user-doc -->
     * @param newDisplayName the new value of the '{@link com.ibm.team.reports.common.internal.dto.ReportBaseParameterDTO#getDisplayName <em>Display Name</em>}' attribute.
     * @see #isSetDisplayName()
     * @see #unsetDisplayName()
     * @see #getDisplayName()
     * @generated
     */
    public void setDisplayName(String newDisplayName) {
    	String oldDisplayName = displayName;
        displayName = newDisplayName;
        boolean oldDisplayNameESet = (ALL_FLAGS & DISPLAY_NAME_ESETFLAG) != 0;
        ALL_FLAGS |= DISPLAY_NAME_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 1, oldDisplayName,
            displayName, !oldDisplayNameESet));

    }

    /**
     * <!-- begin-user-doc --> Unsets the value of the '{@link com.ibm.team.reports.common.internal.dto.ReportBaseParameterDTO#getDisplayName
     * <em>Display Name</em>}' attribute. <!-- end-user-doc -->
     * @see #isSetDisplayName()
     * @see #getDisplayName()
     * @see #setDisplayName(java.lang.String)
     * @generated
     */
    public void unsetDisplayName() {
        String oldDisplayName = displayName;
        boolean oldDisplayNameESet = (ALL_FLAGS & DISPLAY_NAME_ESETFLAG) != 0;
        displayName = DISPLAY_NAME_EDEFAULT;
        ALL_FLAGS &= ~DISPLAY_NAME_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 1, oldDisplayName,
                DISPLAY_NAME_EDEFAULT, oldDisplayNameESet));

    }

    /**
     * <!-- begin-user-doc --> Returns whether the value of the '{@link com.ibm.team.reports.common.internal.dto.ReportBaseParameterDTO#getDisplayName
     * <em>Display Name</em>}' attribute is set. <!-- end-user-doc -->
     * @return whether the value of the '<em>Display Name</em>' attribute is set.
     * @see #unsetDisplayName()
     * @see #getDisplayName()
     * @see #setDisplayName(java.lang.String)
     * @generated
     */
    public boolean isSetDisplayName() {
        if ((ALL_FLAGS & DISPLAY_NAME_ESETFLAG) != 0)
	    return true;
        else
	    return false;
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     */
    @Override
    public Object eGet(int featureID, boolean resolve, boolean coreType) {
	switch (featureID){
		case 0:
	    	return getName();
		case 1:
	    	return getDisplayName();
		}		
		return super.eGet(featureID, resolve, coreType);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
    @Override
	public void eSet(int featureID, Object newValue) {
	switch (featureID){
		case 0:
	    	setName((String)newValue);
	    	return;
		case 1:
	    	setDisplayName((String)newValue);
	    	return;
		}		
		super.eSet(featureID, newValue);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
    @Override
	public void eUnset(int featureID) {
	switch (featureID){
		case 0:
	    	unsetName();
	    	return;
		case 1:
	    	unsetDisplayName();
	    	return;
		}		
		super.eUnset(featureID);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
    @Override
	public boolean eIsSet(int featureID) {
	switch (featureID){
		case 0:
	    	return isSetName();
		case 1:
	    	return isSetDisplayName();
		}		
		return super.eIsSet(featureID);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
    @Override
	public String toString() {
	if (eIsProxy()) return super.toString();

	StringBuffer result = new StringBuffer(super.toString());
	result.append(" (name: ");
	if ((ALL_FLAGS & NAME_ESETFLAG) != 0)
	    result.append(name);
	else
	    result.append("<unset>");
	result.append(", displayName: ");
	if ((ALL_FLAGS & DISPLAY_NAME_ESETFLAG) != 0)
	    result.append(displayName);
	else
	    result.append("<unset>");
	result.append(')');
	return result.toString();
    }
}

//ReportBaseParameterDTOImpl
