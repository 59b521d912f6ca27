package com.ibm.teamz.supa.admin.internal.common.model.impl;

import com.ibm.team.repository.common.model.impl.HelperImpl;
import com.ibm.teamz.supa.admin.common.SearchAdminItemFactory;
import com.ibm.teamz.supa.admin.common.model.ISearchAdminProperty;
import com.ibm.teamz.supa.admin.internal.common.model.AdminPackage;
import com.ibm.teamz.supa.admin.internal.common.model.SearchAdminProperty;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

/**
 * <!-- begin-user-doc --> An implementation of the model object '<em><b>Search Admin Property</b></em>'.
 * <!-- end-user-doc -->
 * <p>
 * The following features are implemented:
 * <ul>
 *   <li>{@link com.ibm.teamz.supa.admin.internal.common.model.impl.SearchAdminPropertyImpl#getName <em>Name</em>}</li>
 *   <li>{@link com.ibm.teamz.supa.admin.internal.common.model.impl.SearchAdminPropertyImpl#getValue_2 <em>Value</em>}</li>
 *   <li>{@link com.ibm.teamz.supa.admin.internal.common.model.impl.SearchAdminPropertyImpl#getDescription <em>Description</em>}</li>
 *   <li>{@link com.ibm.teamz.supa.admin.internal.common.model.impl.SearchAdminPropertyImpl#getKind <em>Kind</em>}</li>
 *   <li>{@link com.ibm.teamz.supa.admin.internal.common.model.impl.SearchAdminPropertyImpl#isRequired <em>Required</em>}</li>
 *   <li>{@link com.ibm.teamz.supa.admin.internal.common.model.impl.SearchAdminPropertyImpl#isGenericEditAllowed <em>Generic Edit Allowed</em>}</li>
 * </ul>
 * </p>
 *
 */
public class SearchAdminPropertyImpl extends HelperImpl implements SearchAdminProperty {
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
	 * The flag representing whether the {@link #getName() <em>Name</em>} attribute has been set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getName()
	 * @generated
	 * @ordered
	 */
	protected static final int NAME_ESETFLAG = 2;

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
	 * The default value of the '{@link #getValue_2() <em>Value</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getValue_2()
	 * @generated
	 * @ordered
	 */
	protected static final String VALUE_EDEFAULT = null;

	/**
	 * The flag representing whether the {@link #getValue_2() <em>Value</em>} attribute has been set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getValue_2()
	 * @generated
	 * @ordered
	 */
	protected static final int VALUE_ESETFLAG = 4;

	/**
	 * The cached value of the '{@link #getValue_2() <em>Value</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getValue_2()
	 * @generated
	 * @ordered
	 */
	protected String value = VALUE_EDEFAULT;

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
	 * The flag representing whether the {@link #getDescription() <em>Description</em>} attribute has been set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getDescription()
	 * @generated
	 * @ordered
	 */
	protected static final int DESCRIPTION_ESETFLAG = 8;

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
	 * The default value of the '{@link #getKind() <em>Kind</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getKind()
	 * @generated
	 * @ordered
	 */
	protected static final String KIND_EDEFAULT = null;

	/**
	 * The flag representing whether the {@link #getKind() <em>Kind</em>} attribute has been set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getKind()
	 * @generated
	 * @ordered
	 */
	protected static final int KIND_ESETFLAG = 16;

	/**
	 * The cached value of the '{@link #getKind() <em>Kind</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getKind()
	 * @generated
	 * @ordered
	 */
	protected String kind = KIND_EDEFAULT;

	/**
	 * The default value of the '{@link #isRequired() <em>Required</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #isRequired()
	 * @generated
	 * @ordered
	 */
	protected static final boolean REQUIRED_EDEFAULT = false;

	/**
	 * The flag representing the value of the '{@link #isRequired() <em>Required</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #isRequired()
	 * @generated
	 * @ordered
	 */
	protected static final int REQUIRED_EFLAG = 1 << 5;

	/**
	 * The flag representing whether the {@link #isRequired() <em>Required</em>} attribute has been set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #isRequired()
	 * @generated
	 * @ordered
	 */
	protected static final int REQUIRED_ESETFLAG = 1 << 6;

	/**
	 * The default value of the '{@link #isGenericEditAllowed() <em>Generic Edit Allowed</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #isGenericEditAllowed()
	 * @generated
	 * @ordered
	 */
	protected static final boolean GENERIC_EDIT_ALLOWED_EDEFAULT = true;

	/**
	 * The flag representing the value of the '{@link #isGenericEditAllowed() <em>Generic Edit Allowed</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #isGenericEditAllowed()
	 * @generated
	 * @ordered
	 */
	protected static final int GENERIC_EDIT_ALLOWED_EFLAG = 1 << 7;

	/**
	 * The flag representing whether the {@link #isGenericEditAllowed() <em>Generic Edit Allowed</em>} attribute has been set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #isGenericEditAllowed()
	 * @generated
	 * @ordered
	 */
	protected static final int GENERIC_EDIT_ALLOWED_ESETFLAG = 1 << 8;

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	private static final int EOFFSET_CORRECTION = AdminPackage.Literals.SEARCH_ADMIN_PROPERTY.getFeatureID(AdminPackage.Literals.SEARCH_ADMIN_PROPERTY__NAME) - 1;

	/**
	 * Bit flags for the values and set states of the features.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	protected int ALL_FLAGS = 0;

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	protected SearchAdminPropertyImpl() {
		super();
		ALL_FLAGS |= GENERIC_EDIT_ALLOWED_EFLAG;  // genericEditAllowed starts out true
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	protected EClass eStaticClass() {
		return AdminPackage.Literals.SEARCH_ADMIN_PROPERTY;
	}

	/**
	 * Returns the value of the '<em><b>Name</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the value of the '<em>Name</em>' attribute.
	 * @see #setName(String)
	 * @see #unsetName()
	 * @see #isSetName()
	 * @model unsettable="true"
	 * @generated
	 */
	public String getName() {
		return name;
	}

	/**
	 * Sets the value of the '{@link com.ibm.teamz.supa.admin.internal.common.model.impl.SearchAdminPropertyImpl#getName <em>Name</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @param newName the new value of the '<em>Name</em>' attribute.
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
			eNotify(new ENotificationImpl(this, Notification.SET, 1 + EOFFSET_CORRECTION, oldName, name, !oldNameESet));
	}

	/**
	 * Unsets the value of the '{@link com.ibm.teamz.supa.admin.internal.common.model.impl.SearchAdminPropertyImpl#getName <em>Name</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #isSetName()
	 * @see #getName()
	 * @see #setName(String)
	 * @generated
	 */
	public void unsetName() {
		String oldName = name;
		boolean oldNameESet = (ALL_FLAGS & NAME_ESETFLAG) != 0;
		name = NAME_EDEFAULT;
		ALL_FLAGS &= ~NAME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 1 + EOFFSET_CORRECTION, oldName, NAME_EDEFAULT, oldNameESet));
	}

	/**
	 * Returns whether the value of the '{@link com.ibm.teamz.supa.admin.internal.common.model.impl.SearchAdminPropertyImpl#getName <em>Name</em>}' attribute is set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return whether the value of the '<em>Name</em>' attribute is set.
	 * @see #unsetName()
	 * @see #getName()
	 * @see #setName(String)
	 * @generated
	 */
	public boolean isSetName() {
		return (ALL_FLAGS & NAME_ESETFLAG) != 0;
	}

	/**
	 * Returns the value of the '<em><b>Value</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the value of the '<em>Value</em>' attribute.
	 * @see #setValue(String)
	 * @see #unsetValue()
	 * @see #isSetValue()
	 * @model unsettable="true"
	 * @generated
	 */
	public String getValue_2() {
		return value;
	}

	/**
	 * Sets the value of the '{@link com.ibm.teamz.supa.admin.internal.common.model.impl.SearchAdminPropertyImpl#getValue_2 <em>Value</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @param newValue the new value of the '<em>Value</em>' attribute.
	 * @see #isSetValue()
	 * @see #unsetValue()
	 * @see #getValue_2()
	 * @generated
	 */
	public void setValue(String newValue) {
		String oldValue = value;
		value = newValue;
		boolean oldValueESet = (ALL_FLAGS & VALUE_ESETFLAG) != 0;
		ALL_FLAGS |= VALUE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 2 + EOFFSET_CORRECTION, oldValue, value, !oldValueESet));
	}

	/**
	 * Unsets the value of the '{@link com.ibm.teamz.supa.admin.internal.common.model.impl.SearchAdminPropertyImpl#getValue_2 <em>Value</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #isSetValue()
	 * @see #getValue_2()
	 * @see #setValue(String)
	 * @generated
	 */
	public void unsetValue() {
		String oldValue = value;
		boolean oldValueESet = (ALL_FLAGS & VALUE_ESETFLAG) != 0;
		value = VALUE_EDEFAULT;
		ALL_FLAGS &= ~VALUE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 2 + EOFFSET_CORRECTION, oldValue, VALUE_EDEFAULT, oldValueESet));
	}

	/**
	 * Returns whether the value of the '{@link com.ibm.teamz.supa.admin.internal.common.model.impl.SearchAdminPropertyImpl#getValue_2 <em>Value</em>}' attribute is set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return whether the value of the '<em>Value</em>' attribute is set.
	 * @see #unsetValue()
	 * @see #getValue_2()
	 * @see #setValue(String)
	 * @generated
	 */
	public boolean isSetValue() {
		return (ALL_FLAGS & VALUE_ESETFLAG) != 0;
	}

	/**
	 * Returns the value of the '<em><b>Description</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the value of the '<em>Description</em>' attribute.
	 * @see #setDescription(String)
	 * @see #unsetDescription()
	 * @see #isSetDescription()
	 * @model unsettable="true"
	 * @generated
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * Sets the value of the '{@link com.ibm.teamz.supa.admin.internal.common.model.impl.SearchAdminPropertyImpl#getDescription <em>Description</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @param newDescription the new value of the '<em>Description</em>' attribute.
	 * @see #isSetDescription()
	 * @see #unsetDescription()
	 * @see #getDescription()
	 * @generated
	 */
	public void setDescription(String newDescription) {
		String oldDescription = description;
		description = newDescription;
		boolean oldDescriptionESet = (ALL_FLAGS & DESCRIPTION_ESETFLAG) != 0;
		ALL_FLAGS |= DESCRIPTION_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 3 + EOFFSET_CORRECTION, oldDescription, description, !oldDescriptionESet));
	}

	/**
	 * Unsets the value of the '{@link com.ibm.teamz.supa.admin.internal.common.model.impl.SearchAdminPropertyImpl#getDescription <em>Description</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #isSetDescription()
	 * @see #getDescription()
	 * @see #setDescription(String)
	 * @generated
	 */
	public void unsetDescription() {
		String oldDescription = description;
		boolean oldDescriptionESet = (ALL_FLAGS & DESCRIPTION_ESETFLAG) != 0;
		description = DESCRIPTION_EDEFAULT;
		ALL_FLAGS &= ~DESCRIPTION_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 3 + EOFFSET_CORRECTION, oldDescription, DESCRIPTION_EDEFAULT, oldDescriptionESet));
	}

	/**
	 * Returns whether the value of the '{@link com.ibm.teamz.supa.admin.internal.common.model.impl.SearchAdminPropertyImpl#getDescription <em>Description</em>}' attribute is set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return whether the value of the '<em>Description</em>' attribute is set.
	 * @see #unsetDescription()
	 * @see #getDescription()
	 * @see #setDescription(String)
	 * @generated
	 */
	public boolean isSetDescription() {
		return (ALL_FLAGS & DESCRIPTION_ESETFLAG) != 0;
	}

	/**
	 * Returns the value of the '<em><b>Kind</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the value of the '<em>Kind</em>' attribute.
	 * @see #setKind(String)
	 * @see #unsetKind()
	 * @see #isSetKind()
	 * @model unsettable="true"
	 * @generated
	 */
	public String getKind() {
		return kind;
	}

	/**
	 * Sets the value of the '{@link com.ibm.teamz.supa.admin.internal.common.model.impl.SearchAdminPropertyImpl#getKind <em>Kind</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @param newKind the new value of the '<em>Kind</em>' attribute.
	 * @see #isSetKind()
	 * @see #unsetKind()
	 * @see #getKind()
	 * @generated
	 */
	public void setKind(String newKind) {
		String oldKind = kind;
		kind = newKind;
		boolean oldKindESet = (ALL_FLAGS & KIND_ESETFLAG) != 0;
		ALL_FLAGS |= KIND_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 4 + EOFFSET_CORRECTION, oldKind, kind, !oldKindESet));
	}

	/**
	 * Unsets the value of the '{@link com.ibm.teamz.supa.admin.internal.common.model.impl.SearchAdminPropertyImpl#getKind <em>Kind</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #isSetKind()
	 * @see #getKind()
	 * @see #setKind(String)
	 * @generated
	 */
	public void unsetKind() {
		String oldKind = kind;
		boolean oldKindESet = (ALL_FLAGS & KIND_ESETFLAG) != 0;
		kind = KIND_EDEFAULT;
		ALL_FLAGS &= ~KIND_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 4 + EOFFSET_CORRECTION, oldKind, KIND_EDEFAULT, oldKindESet));
	}

	/**
	 * Returns whether the value of the '{@link com.ibm.teamz.supa.admin.internal.common.model.impl.SearchAdminPropertyImpl#getKind <em>Kind</em>}' attribute is set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return whether the value of the '<em>Kind</em>' attribute is set.
	 * @see #unsetKind()
	 * @see #getKind()
	 * @see #setKind(String)
	 * @generated
	 */
	public boolean isSetKind() {
		return (ALL_FLAGS & KIND_ESETFLAG) != 0;
	}

	/**
	 * Returns the value of the '<em><b>Required</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the value of the '<em>Required</em>' attribute.
	 * @see #setRequired(boolean)
	 * @see #unsetRequired()
	 * @see #isSetRequired()
	 * @model default="false" unsettable="true"
	 * @generated
	 */
	public boolean isRequired() {
		return (ALL_FLAGS & REQUIRED_EFLAG) != 0;
	}

	/**
	 * Sets the value of the '{@link com.ibm.teamz.supa.admin.internal.common.model.impl.SearchAdminPropertyImpl#isRequired <em>Required</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @param newRequired the new value of the '<em>Required</em>' attribute.
	 * @see #isSetRequired()
	 * @see #unsetRequired()
	 * @see #isRequired()
	 * @generated
	 */
	public void setRequired(boolean newRequired) {
		boolean oldRequired = (ALL_FLAGS & REQUIRED_EFLAG) != 0;
		if (newRequired) ALL_FLAGS |= REQUIRED_EFLAG; else ALL_FLAGS &= ~REQUIRED_EFLAG;
		boolean oldRequiredESet = (ALL_FLAGS & REQUIRED_ESETFLAG) != 0;
		ALL_FLAGS |= REQUIRED_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 5 + EOFFSET_CORRECTION, oldRequired, newRequired, !oldRequiredESet));
	}

	/**
	 * Unsets the value of the '{@link com.ibm.teamz.supa.admin.internal.common.model.impl.SearchAdminPropertyImpl#isRequired <em>Required</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #isSetRequired()
	 * @see #isRequired()
	 * @see #setRequired(boolean)
	 * @generated
	 */
	public void unsetRequired() {
		boolean oldRequired = (ALL_FLAGS & REQUIRED_EFLAG) != 0;
		boolean oldRequiredESet = (ALL_FLAGS & REQUIRED_ESETFLAG) != 0;
		ALL_FLAGS &= ~REQUIRED_EFLAG;
		ALL_FLAGS &= ~REQUIRED_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 5 + EOFFSET_CORRECTION, oldRequired, REQUIRED_EDEFAULT, oldRequiredESet));
	}

	/**
	 * Returns whether the value of the '{@link com.ibm.teamz.supa.admin.internal.common.model.impl.SearchAdminPropertyImpl#isRequired <em>Required</em>}' attribute is set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return whether the value of the '<em>Required</em>' attribute is set.
	 * @see #unsetRequired()
	 * @see #isRequired()
	 * @see #setRequired(boolean)
	 * @generated
	 */
	public boolean isSetRequired() {
		return (ALL_FLAGS & REQUIRED_ESETFLAG) != 0;
	}

	/**
	 * Returns the value of the '<em><b>Generic Edit Allowed</b></em>' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the value of the '<em>Generic Edit Allowed</em>' attribute.
	 * @see #setGenericEditAllowed(boolean)
	 * @see #unsetGenericEditAllowed()
	 * @see #isSetGenericEditAllowed()
	 * @model default="true" unsettable="true"
	 * @generated
	 */
	public boolean isGenericEditAllowed() {
		return (ALL_FLAGS & GENERIC_EDIT_ALLOWED_EFLAG) != 0;
	}

	/**
	 * Sets the value of the '{@link com.ibm.teamz.supa.admin.internal.common.model.impl.SearchAdminPropertyImpl#isGenericEditAllowed <em>Generic Edit Allowed</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @param newGenericEditAllowed the new value of the '<em>Generic Edit Allowed</em>' attribute.
	 * @see #isSetGenericEditAllowed()
	 * @see #unsetGenericEditAllowed()
	 * @see #isGenericEditAllowed()
	 * @generated
	 */
	public void setGenericEditAllowed(boolean newGenericEditAllowed) {
		boolean oldGenericEditAllowed = (ALL_FLAGS & GENERIC_EDIT_ALLOWED_EFLAG) != 0;
		if (newGenericEditAllowed) ALL_FLAGS |= GENERIC_EDIT_ALLOWED_EFLAG; else ALL_FLAGS &= ~GENERIC_EDIT_ALLOWED_EFLAG;
		boolean oldGenericEditAllowedESet = (ALL_FLAGS & GENERIC_EDIT_ALLOWED_ESETFLAG) != 0;
		ALL_FLAGS |= GENERIC_EDIT_ALLOWED_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 6 + EOFFSET_CORRECTION, oldGenericEditAllowed, newGenericEditAllowed, !oldGenericEditAllowedESet));
	}

	/**
	 * Unsets the value of the '{@link com.ibm.teamz.supa.admin.internal.common.model.impl.SearchAdminPropertyImpl#isGenericEditAllowed <em>Generic Edit Allowed</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #isSetGenericEditAllowed()
	 * @see #isGenericEditAllowed()
	 * @see #setGenericEditAllowed(boolean)
	 * @generated
	 */
	public void unsetGenericEditAllowed() {
		boolean oldGenericEditAllowed = (ALL_FLAGS & GENERIC_EDIT_ALLOWED_EFLAG) != 0;
		boolean oldGenericEditAllowedESet = (ALL_FLAGS & GENERIC_EDIT_ALLOWED_ESETFLAG) != 0;
		ALL_FLAGS |= GENERIC_EDIT_ALLOWED_EFLAG;   // unsetting restores the default of true
		ALL_FLAGS &= ~GENERIC_EDIT_ALLOWED_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 6 + EOFFSET_CORRECTION, oldGenericEditAllowed, GENERIC_EDIT_ALLOWED_EDEFAULT, oldGenericEditAllowedESet));
	}

	/**
	 * Returns whether the value of the '{@link com.ibm.teamz.supa.admin.internal.common.model.impl.SearchAdminPropertyImpl#isGenericEditAllowed <em>Generic Edit Allowed</em>}' attribute is set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return whether the value of the '<em>Generic Edit Allowed</em>' attribute is set.
	 * @see #unsetGenericEditAllowed()
	 * @see #isGenericEditAllowed()
	 * @see #setGenericEditAllowed(boolean)
	 * @generated
	 */
	public boolean isSetGenericEditAllowed() {
		return (ALL_FLAGS & GENERIC_EDIT_ALLOWED_ESETFLAG) != 0;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID - EOFFSET_CORRECTION) {
		case 1:
			return getName();
		case 2:
			return getValue_2();
		case 3:
			return getDescription();
		case 4:
			return getKind();
		case 5:
			return isRequired() ? Boolean.TRUE : Boolean.FALSE;
		case 6:
			return isGenericEditAllowed() ? Boolean.TRUE : Boolean.FALSE;
		}
		return super.eGet(featureID, resolve, coreType);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void eSet(int featureID, Object newValue) {
		switch (featureID - EOFFSET_CORRECTION) {
		case 1:
			setName((String)newValue);
			return;
		case 2:
			setValue((String)newValue);
			return;
		case 3:
			setDescription((String)newValue);
			return;
		case 4:
			setKind((String)newValue);
			return;
		case 5:
			setRequired(((Boolean)newValue).booleanValue());
			return;
		case 6:
			setGenericEditAllowed(((Boolean)newValue).booleanValue());
			return;
		}
		super.eSet(featureID, newValue);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void eUnset(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
		case 1:
			unsetName();
			return;
		case 2:
			unsetValue();
			return;
		case 3:
			unsetDescription();
			return;
		case 4:
			unsetKind();
			return;
		case 5:
			unsetRequired();
			return;
		case 6:
			unsetGenericEditAllowed();
			return;
		}
		super.eUnset(featureID);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public boolean eIsSet(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
		case 1:
			return isSetName();
		case 2:
			return isSetValue();
		case 3:
			return isSetDescription();
		case 4:
			return isSetKind();
		case 5:
			return isSetRequired();
		case 6:
			return isSetGenericEditAllowed();
		}
		return super.eIsSet(featureID);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass) {
		if (baseClass == ISearchAdminProperty.class)
			return -1;
		if (baseClass == SearchAdminProperty.class) {
			switch (baseFeatureID - EOFFSET_CORRECTION) {
				case 1: return 1 + EOFFSET_CORRECTION;
				case 2: return 2 + EOFFSET_CORRECTION;
				case 3: return 3 + EOFFSET_CORRECTION;
				case 4: return 4 + EOFFSET_CORRECTION;
				case 5: return 5 + EOFFSET_CORRECTION;
				case 6: return 6 + EOFFSET_CORRECTION;
				default: return -1;
			}
		}
		return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public String toString() {
		if (eIsProxy()) return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (name: ");
		if ((ALL_FLAGS & NAME_ESETFLAG) != 0) result.append(name); else result.append("<unset>");
		result.append(", value: ");
		if ((ALL_FLAGS & VALUE_ESETFLAG) != 0) result.append(value); else result.append("<unset>");
		result.append(", description: ");
		if ((ALL_FLAGS & DESCRIPTION_ESETFLAG) != 0) result.append(description); else result.append("<unset>");
		result.append(", kind: ");
		if ((ALL_FLAGS & KIND_ESETFLAG) != 0) result.append(kind); else result.append("<unset>");
		result.append(", required: ");
		if ((ALL_FLAGS & REQUIRED_ESETFLAG) != 0) result.append((ALL_FLAGS & REQUIRED_EFLAG) != 0); else result.append("<unset>");
		result.append(", genericEditAllowed: ");
		if ((ALL_FLAGS & GENERIC_EDIT_ALLOWED_ESETFLAG) != 0) result.append((ALL_FLAGS & GENERIC_EDIT_ALLOWED_EFLAG) != 0); else result.append("<unset>");
		result.append(')');
		return result.toString();
	}

	/**
	 * @generated NOT
	 */
	@Override
	public ISearchAdminProperty copyProperty() {
		ISearchAdminProperty property = SearchAdminItemFactory.createSearchAdminProperty();
		property.setDescription(getDescription());
		property.setGenericEditAllowed(isGenericEditAllowed());
		property.setKind(getKind());
		property.setName(getName());
		property.setRequired(isRequired());
		property.setValue(getValue_2());
		return property;
	}

} //SearchAdminPropertyImpl
