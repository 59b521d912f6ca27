package com.ibm.team.workitem.service.process.internal.dto.model.impl;

import com.ibm.team.workitem.service.process.internal.dto.model.DtoPackage;
import com.ibm.team.workitem.service.process.internal.dto.model.WorkItemAttribute;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;

/**
 * <!-- begin-user-doc --> An implementation of the model object '<em><b>Work Item Attribute</b></em>'. <!--
 * end-user-doc -->
 * <p>
 * The following features are implemented:
 * <ul>
 * <li>{@link com.ibm.team.workitem.service.process.internal.dto.model.impl.WorkItemAttributeImpl#getId <em>Id</em>}</li>
 * <li>{@link com.ibm.team.workitem.service.process.internal.dto.model.impl.WorkItemAttributeImpl#getStringIdentifier <em>String Identifier</em>}</li>
 * <li>{@link com.ibm.team.workitem.service.process.internal.dto.model.impl.WorkItemAttributeImpl#getName <em>Name</em>}</li>
 * <li>{@link com.ibm.team.workitem.service.process.internal.dto.model.impl.WorkItemAttributeImpl#getTypeId <em>Type Id</em>}</li>
 * <li>{@link com.ibm.team.workitem.service.process.internal.dto.model.impl.WorkItemAttributeImpl#getTypeName <em>Type Name</em>}</li>
 * <li>{@link com.ibm.team.workitem.service.process.internal.dto.model.impl.WorkItemAttributeImpl#isIsEnumeration <em>Is Enumeration</em>}</li>
 * </ul>
 * </p>
 * 
 * @generated
 */
public class WorkItemAttributeImpl extends EObjectImpl implements WorkItemAttribute {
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
	 * This is true if the Id attribute has been set. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 * @ordered
	 */
	protected static final int ID_ESETFLAG = 1 << 0;

	/**
	 * The default value of the '{@link #getStringIdentifier() <em>String Identifier</em>}' attribute. <!--
	 * begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @see #getStringIdentifier()
	 * @generated
	 * @ordered
	 */
	protected static final String STRING_IDENTIFIER_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getStringIdentifier() <em>String Identifier</em>}' attribute. <!--
	 * begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @see #getStringIdentifier()
	 * @generated
	 * @ordered
	 */
	protected String stringIdentifier = STRING_IDENTIFIER_EDEFAULT;

	/**
	 * This is true if the String Identifier attribute has been set. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 * @ordered
	 */
	protected static final int STRING_IDENTIFIER_ESETFLAG = 1 << 1;

	/**
	 * The default value of the '{@link #getName() <em>Name</em>}' attribute. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @see #getName()
	 * @generated
	 * @ordered
	 */
	protected static final String NAME_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getName() <em>Name</em>}' attribute. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @see #getName()
	 * @generated
	 * @ordered
	 */
	protected String name = NAME_EDEFAULT;

	/**
	 * This is true if the Name attribute has been set. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 * @ordered
	 */
	protected static final int NAME_ESETFLAG = 1 << 2;

	/**
	 * The default value of the '{@link #getTypeId() <em>Type Id</em>}' attribute. <!-- begin-user-doc --> <!--
	 * end-user-doc -->
	 * 
	 * @see #getTypeId()
	 * @generated
	 * @ordered
	 */
	protected static final String TYPE_ID_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getTypeId() <em>Type Id</em>}' attribute. <!-- begin-user-doc --> <!--
	 * end-user-doc -->
	 * 
	 * @see #getTypeId()
	 * @generated
	 * @ordered
	 */
	protected String typeId = TYPE_ID_EDEFAULT;

	/**
	 * This is true if the Type Id attribute has been set. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 * @ordered
	 */
	protected static final int TYPE_ID_ESETFLAG = 1 << 3;

	/**
	 * The default value of the '{@link #getTypeName() <em>Type Name</em>}' attribute. <!-- begin-user-doc --> <!--
	 * end-user-doc -->
	 * 
	 * @see #getTypeName()
	 * @generated
	 * @ordered
	 */
	protected static final String TYPE_NAME_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getTypeName() <em>Type Name</em>}' attribute. <!-- begin-user-doc --> <!--
	 * end-user-doc -->
	 * 
	 * @see #getTypeName()
	 * @generated
	 * @ordered
	 */
	protected String typeName = TYPE_NAME_EDEFAULT;

	/**
	 * This is true if the Type Name attribute has been set. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 * @ordered
	 */
	protected static final int TYPE_NAME_ESETFLAG = 1 << 4;

	/**
	 * The default value of the '{@link #isIsEnumeration() <em>Is Enumeration</em>}' attribute. <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * 
	 * @see #isIsEnumeration()
	 * @generated
	 * @ordered
	 */
	protected static final boolean IS_ENUMERATION_EDEFAULT = false;

	/**
	 * The flag holding the value of the Is Enumeration attribute. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 * @ordered
	 */
	protected static final int IS_ENUMERATION_EFLAG = 1 << 5;

	/**
	 * This is true if the Is Enumeration attribute has been set. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 * @ordered
	 */
	protected static final int IS_ENUMERATION_ESETFLAG = 1 << 6;

	protected WorkItemAttributeImpl() {
		super();
	}

	protected EClass eStaticClass() {
		return DtoPackage.Literals.WORK_ITEM_ATTRIBUTE;
	}

	public String getId() {
		return id;
	}

	public void setId(String newId) {
		String oldId = id;
		id = newId;
		boolean oldIdESet = (ALL_FLAGS & ID_ESETFLAG) != 0;
		ALL_FLAGS |= ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET,
					0, oldId, id, !oldIdESet));
	}

	public void unsetId() {
		String oldId = id;
		boolean oldIdESet = (ALL_FLAGS & ID_ESETFLAG) != 0;
		id = ID_EDEFAULT;
		ALL_FLAGS &= ~ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET,
					0, oldId, ID_EDEFAULT, oldIdESet));
	}

	public boolean isSetId() {
		return (ALL_FLAGS & ID_ESETFLAG) != 0;
	}

	public String getStringIdentifier() {
		return stringIdentifier;
	}

	public void setStringIdentifier(String newStringIdentifier) {
		String oldStringIdentifier = stringIdentifier;
		stringIdentifier = newStringIdentifier;
		boolean oldStringIdentifierESet = (ALL_FLAGS & STRING_IDENTIFIER_ESETFLAG) != 0;
		ALL_FLAGS |= STRING_IDENTIFIER_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET,
					1, oldStringIdentifier, stringIdentifier, !oldStringIdentifierESet));
	}

	public void unsetStringIdentifier() {
		String oldStringIdentifier = stringIdentifier;
		boolean oldStringIdentifierESet = (ALL_FLAGS & STRING_IDENTIFIER_ESETFLAG) != 0;
		stringIdentifier = STRING_IDENTIFIER_EDEFAULT;
		ALL_FLAGS &= ~STRING_IDENTIFIER_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET,
					1, oldStringIdentifier, STRING_IDENTIFIER_EDEFAULT, oldStringIdentifierESet));
	}

	public boolean isSetStringIdentifier() {
		return (ALL_FLAGS & STRING_IDENTIFIER_ESETFLAG) != 0;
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
			eNotify(new ENotificationImpl(this, Notification.SET,
					2, oldName, name, !oldNameESet));
	}

	public void unsetName() {
		String oldName = name;
		boolean oldNameESet = (ALL_FLAGS & NAME_ESETFLAG) != 0;
		name = NAME_EDEFAULT;
		ALL_FLAGS &= ~NAME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET,
					2, oldName, NAME_EDEFAULT, oldNameESet));
	}

	public boolean isSetName() {
		return (ALL_FLAGS & NAME_ESETFLAG) != 0;
	}

	public String getTypeId() {
		return typeId;
	}

	public void setTypeId(String newTypeId) {
		String oldTypeId = typeId;
		typeId = newTypeId;
		boolean oldTypeIdESet = (ALL_FLAGS & TYPE_ID_ESETFLAG) != 0;
		ALL_FLAGS |= TYPE_ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET,
					3, oldTypeId, typeId, !oldTypeIdESet));
	}

	public void unsetTypeId() {
		String oldTypeId = typeId;
		boolean oldTypeIdESet = (ALL_FLAGS & TYPE_ID_ESETFLAG) != 0;
		typeId = TYPE_ID_EDEFAULT;
		ALL_FLAGS &= ~TYPE_ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET,
					3, oldTypeId, TYPE_ID_EDEFAULT, oldTypeIdESet));
	}

	public boolean isSetTypeId() {
		return (ALL_FLAGS & TYPE_ID_ESETFLAG) != 0;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String newTypeName) {
		String oldTypeName = typeName;
		typeName = newTypeName;
		boolean oldTypeNameESet = (ALL_FLAGS & TYPE_NAME_ESETFLAG) != 0;
		ALL_FLAGS |= TYPE_NAME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET,
					4, oldTypeName, typeName, !oldTypeNameESet));
	}

	public void unsetTypeName() {
		String oldTypeName = typeName;
		boolean oldTypeNameESet = (ALL_FLAGS & TYPE_NAME_ESETFLAG) != 0;
		typeName = TYPE_NAME_EDEFAULT;
		ALL_FLAGS &= ~TYPE_NAME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET,
					4, oldTypeName, TYPE_NAME_EDEFAULT, oldTypeNameESet));
	}

	public boolean isSetTypeName() {
		return (ALL_FLAGS & TYPE_NAME_ESETFLAG) != 0;
	}

	public boolean isIsEnumeration() {
		return (ALL_FLAGS & IS_ENUMERATION_EFLAG) != 0;
	}

	public void setIsEnumeration(boolean newIsEnumeration) {
		boolean oldIsEnumeration = (ALL_FLAGS & IS_ENUMERATION_EFLAG) != 0;
		if (newIsEnumeration) ALL_FLAGS |= IS_ENUMERATION_EFLAG;
		else ALL_FLAGS &= ~IS_ENUMERATION_EFLAG;
		boolean oldIsEnumerationESet = (ALL_FLAGS & IS_ENUMERATION_ESETFLAG) != 0;
		ALL_FLAGS |= IS_ENUMERATION_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET,
					5, oldIsEnumeration, newIsEnumeration, !oldIsEnumerationESet));
	}

	public void unsetIsEnumeration() {
		boolean oldIsEnumeration = (ALL_FLAGS & IS_ENUMERATION_EFLAG) != 0;
		boolean oldIsEnumerationESet = (ALL_FLAGS & IS_ENUMERATION_ESETFLAG) != 0;
		ALL_FLAGS &= ~IS_ENUMERATION_EFLAG;
		ALL_FLAGS &= ~IS_ENUMERATION_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET,
					5, oldIsEnumeration, IS_ENUMERATION_EDEFAULT, oldIsEnumerationESet));
	}

	public boolean isSetIsEnumeration() {
		return (ALL_FLAGS & IS_ENUMERATION_ESETFLAG) != 0;
	}

	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case 0:
				return getId();
			case 1:
				return getStringIdentifier();
			case 2:
				return getName();
			case 3:
				return getTypeId();
			case 4:
				return getTypeName();
			case 5:
				return isIsEnumeration() ? Boolean.TRUE : Boolean.FALSE;
		}
		return super.eGet(featureID, resolve, coreType);
	}

	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case 0:
				setId((String)newValue);
				return;
			case 1:
				setStringIdentifier((String)newValue);
				return;
			case 2:
				setName((String)newValue);
				return;
			case 3:
				setTypeId((String)newValue);
				return;
			case 4:
				setTypeName((String)newValue);
				return;
			case 5:
				setIsEnumeration((Boolean)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	public void eUnset(int featureID) {
		switch (featureID) {
			case 0:
				unsetId();
				return;
			case 1:
				unsetStringIdentifier();
				return;
			case 2:
				unsetName();
				return;
			case 3:
				unsetTypeId();
				return;
			case 4:
				unsetTypeName();
				return;
			case 5:
				unsetIsEnumeration();
				return;
		}
		super.eUnset(featureID);
	}

	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case 0:
				return isSetId();
			case 1:
				return isSetStringIdentifier();
			case 2:
				return isSetName();
			case 3:
				return isSetTypeId();
			case 4:
				return isSetTypeName();
			case 5:
				return isSetIsEnumeration();
		}
		return super.eIsSet(featureID);
	}

	public String toString() {
		if (eIsProxy()) return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (id: ");
		if ((ALL_FLAGS & ID_ESETFLAG) != 0) result.append(id);
		else result.append("<unset>");
		result.append(", stringIdentifier: ");
		if ((ALL_FLAGS & STRING_IDENTIFIER_ESETFLAG) != 0) result.append(stringIdentifier);
		else result.append("<unset>");
		result.append(", name: ");
		if ((ALL_FLAGS & NAME_ESETFLAG) != 0) result.append(name);
		else result.append("<unset>");
		result.append(", typeId: ");
		if ((ALL_FLAGS & TYPE_ID_ESETFLAG) != 0) result.append(typeId);
		else result.append("<unset>");
		result.append(", typeName: ");
		if ((ALL_FLAGS & TYPE_NAME_ESETFLAG) != 0) result.append(typeName);
		else result.append("<unset>");
		result.append(", isEnumeration: ");
		if ((ALL_FLAGS & IS_ENUMERATION_ESETFLAG) != 0) result.append((ALL_FLAGS & IS_ENUMERATION_EFLAG) != 0);
		else result.append("<unset>");
		result.append(')');
		return result.toString();
	}

} //WorkItemAttributeImpl
