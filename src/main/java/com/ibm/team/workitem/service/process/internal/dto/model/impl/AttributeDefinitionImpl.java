/*
 * Holds one attribute definition as an EMF object: three strings (id, name, typeId), a boolean
 * readOnly, and five lists of strings. Each part also tracks whether it is set, so set-to-default
 * differs from never set. For the scalars, the set state and the boolean value share one int bit
 * field. Each setter or unsetter records the old value and old set state, updates, and then
 * notifies listeners only when any are attached. The lists are created on first get. The
 * reflective eGet, eSet, eUnset and eIsSet methods route feature numbers 0 to 8 to the typed
 * methods, so those numbers must match the ones passed to notifications and list constructors.
 */
package com.ibm.team.workitem.service.process.internal.dto.model.impl;

import com.ibm.team.workitem.service.process.internal.dto.model.AttributeDefinition;
import com.ibm.team.workitem.service.process.internal.dto.model.DtoPackage;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;
import org.eclipse.emf.ecore.util.EDataTypeUniqueEList;
import org.eclipse.emf.ecore.util.InternalEList;

/**
 * Ids 0 to 8 are handled here; any other feature number goes to EObjectImpl.
 */
public class AttributeDefinitionImpl extends EObjectImpl implements AttributeDefinition {


	/**
	 * The default value of the '{@link #getId() <em>Id</em>}' attribute.
	 * @see #getId()
	 */
	protected static final String ID_EDEFAULT = null;
	/**
	 * Bit field holding the set state of the attributes and the read-only value.
	 */
	protected int ALL_FLAGS = 0;
	/**
	 * Stays null until setId is called, and can be null even after. Whether it is set lives in bit
	 * ID_ESETFLAG of ALL_FLAGS, so after setId(null) getId() is null but isSetId() is true.
	 */
	protected String id = ID_EDEFAULT;

	/**
	 * The flag representing whether the '{@link #getId() <em>Id</em>}' attribute has been set.
	 * @see #isSetId()
	 */
	protected static final int ID_ESETFLAG = 1 << 0;

	/**
	 * The default value of the '{@link #getName() <em>Name</em>}' attribute.
	 * @see #getName()
	 */
	protected static final String NAME_EDEFAULT = null;
	/**
	 * Same set-state scheme as id, using bit NAME_ESETFLAG. For example, after setName("x") and
	 * setReadOnly(true), ALL_FLAGS is 2 | 8 | 16 = 26.
	 */
	protected String name = NAME_EDEFAULT;

	/**
	 * The flag representing whether the '{@link #getName() <em>Name</em>}' attribute has been set.
	 * @see #isSetName()
	 */
	protected static final int NAME_ESETFLAG = 1 << 1;

	/**
	 * The default value of the '{@link #getTypeId() <em>Type Id</em>}' attribute.
	 * @see #getTypeId()
	 */
	protected static final String TYPE_ID_EDEFAULT = null;
	/**
	 * Set state is kept in bit TYPE_ID_ESETFLAG; unsetTypeId puts this back to null.
	 */
	protected String typeId = TYPE_ID_EDEFAULT;

	/**
	 * The flag representing whether the '{@link #getTypeId() <em>Type Id</em>}' attribute has been set.
	 * @see #isSetTypeId()
	 */
	protected static final int TYPE_ID_ESETFLAG = 1 << 2;

	/**
	 * The default value of the '{@link #isReadOnly() <em>Read Only</em>}' attribute.
	 * @see #isReadOnly()
	 */
	protected static final boolean READ_ONLY_EDEFAULT = false;
	/**
	 * The flag representing the value of the '{@link #isReadOnly() <em>Read Only</em>}' attribute.
	 * @see #isReadOnly()
	 */
	protected static final int READ_ONLY_EFLAG = 1 << 3;
	/**
	 * The flag representing whether the '{@link #isReadOnly() <em>Read Only</em>}' attribute has been set.
	 * @see #isSetReadOnly()
	 */
	protected static final int READ_ONLY_ESETFLAG = 1 << 4;

	/**
	 * The cached value of the '{@link #getDependsOn() <em>Depends On</em>}' attribute list.
	 * @see #getDependsOn()
	 */
	protected EList dependsOn;
	/**
	 * The cached value of the '{@link #getValueSetProvider() <em>Value Set Provider</em>}' attribute list.
	 * @see #getValueSetProvider()
	 */
	protected EList valueSetProvider;
	/**
	 * The cached value of the '{@link #getValueProvider() <em>Value Provider</em>}' attribute list.
	 * @see #getValueProvider()
	 */
	protected EList valueProvider;
	/**
	 * The cached value of the '{@link #getDefaultValueProvider() <em>Default Value Provider</em>}' attribute list.
	 * @see #getDefaultValueProvider()
	 */
	protected EList defaultValueProvider;
	/**
	 * The cached value of the '{@link #getValidator() <em>Validator</em>}' attribute list.
	 * @see #getValidator()
	 */
	protected EList validator;

	/**
	 * Being protected, it can only be called from this package or from subclasses.
	 */
	protected AttributeDefinitionImpl() {
		super();
	}

	/**
	 * EMF reflection uses this class metadata for this object's features.
	 */
	protected EClass eStaticClass() {
		return DtoPackage.Literals.ATTRIBUTE_DEFINITION;
	}

	public String getId() {
		return id;
	}

	/**
	 * The old set state is read before the bit is raised. This lets the notification's last
	 * argument be true only when this call turns the id from unset to set.
	 */
	public void setId(String newId) {
		String oldId = id;
		id = newId;
		boolean oldIdESet = (ALL_FLAGS & ID_ESETFLAG) != 0;
		ALL_FLAGS |= ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 0, oldId, id, !oldIdESet));
	}

	/**
	 * The notification goes out even if id was already unset; its last argument is then false,
	 * meaning the set state did not change.
	 */
	public void unsetId() {
		String oldId = id;
		boolean oldIdESet = (ALL_FLAGS & ID_ESETFLAG) != 0;
		id = ID_EDEFAULT;
		ALL_FLAGS &= ~ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 0, oldId, ID_EDEFAULT, oldIdESet));
	}

	public boolean isSetId() {
		return (ALL_FLAGS & ID_ESETFLAG) != 0;
	}

	public String getName() {
		return name;
	}

	/**
	 * Same pattern as setId, with feature number 1.
	 */
	public void setName(String newName) {
		String oldName = name;
		name = newName;
		boolean oldNameESet = (ALL_FLAGS & NAME_ESETFLAG) != 0;
		ALL_FLAGS |= NAME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 1, oldName, name, !oldNameESet));
	}

	/**
	 * Clears bit NAME_ESETFLAG and restores null. It notifies with feature number 1 even when the
	 * name was never set.
	 */
	public void unsetName() {
		String oldName = name;
		boolean oldNameESet = (ALL_FLAGS & NAME_ESETFLAG) != 0;
		name = NAME_EDEFAULT;
		ALL_FLAGS &= ~NAME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 1, oldName, NAME_EDEFAULT, oldNameESet));
	}

	public boolean isSetName() {
		return (ALL_FLAGS & NAME_ESETFLAG) != 0;
	}

	public String getTypeId() {
		return typeId;
	}

	/**
	 * Same pattern as setId, with feature number 2.
	 */
	public void setTypeId(String newTypeId) {
		String oldTypeId = typeId;
		typeId = newTypeId;
		boolean oldTypeIdESet = (ALL_FLAGS & TYPE_ID_ESETFLAG) != 0;
		ALL_FLAGS |= TYPE_ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 2, oldTypeId, typeId, !oldTypeIdESet));
	}

	/**
	 * Same pattern as unsetId, with feature number 2.
	 */
	public void unsetTypeId() {
		String oldTypeId = typeId;
		boolean oldTypeIdESet = (ALL_FLAGS & TYPE_ID_ESETFLAG) != 0;
		typeId = TYPE_ID_EDEFAULT;
		ALL_FLAGS &= ~TYPE_ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 2, oldTypeId, TYPE_ID_EDEFAULT, oldTypeIdESet));
	}

	public boolean isSetTypeId() {
		return (ALL_FLAGS & TYPE_ID_ESETFLAG) != 0;
	}

	/**
	 * No separate field exists; the value is bit READ_ONLY_EFLAG, so an object that was never set
	 * reads as false.
	 */
	public boolean isReadOnly() {
		return (ALL_FLAGS & READ_ONLY_EFLAG) != 0;
	}

	/**
	 * The old value must be read before the bit changes; reading it afterwards would report the
	 * new value as the old one. Example: with ALL_FLAGS 0, setReadOnly(true) gives 24 and sends
	 * old false, new true, with a set-state change.
	 */
	public void setReadOnly(boolean newReadOnly) {
		boolean oldReadOnly = (ALL_FLAGS & READ_ONLY_EFLAG) != 0;
		if (newReadOnly) ALL_FLAGS |= READ_ONLY_EFLAG; else ALL_FLAGS &= ~READ_ONLY_EFLAG;
		boolean oldReadOnlyESet = (ALL_FLAGS & READ_ONLY_ESETFLAG) != 0;
		ALL_FLAGS |= READ_ONLY_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 3, oldReadOnly, newReadOnly, !oldReadOnlyESet));
	}

	/**
	 * Both bits are cleared, so afterwards isReadOnly() returns the default false and
	 * isSetReadOnly() returns false.
	 */
	public void unsetReadOnly() {
		boolean oldReadOnly = (ALL_FLAGS & READ_ONLY_EFLAG) != 0;
		boolean oldReadOnlyESet = (ALL_FLAGS & READ_ONLY_ESETFLAG) != 0;
		ALL_FLAGS &= ~READ_ONLY_EFLAG;
		ALL_FLAGS &= ~READ_ONLY_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 3, oldReadOnly, READ_ONLY_EDEFAULT, oldReadOnlyESet));
	}

	public boolean isSetReadOnly() {
		return (ALL_FLAGS & READ_ONLY_ESETFLAG) != 0;
	}

	/**
	 * The list is created on first call, bound to this object with feature number 4, and holds
	 * String values. Being a unique list, it does not store the same string twice.
	 */
	public List getDependsOn() {
		if (dependsOn == null) {
			dependsOn = new EDataTypeUniqueEList.Unsettable(String.class, this, 4);
		}
		return dependsOn;
	}

	/**
	 * If the list was never created there is nothing to unset, so nothing happens and no
	 * notification is sent.
	 */
	public void unsetDependsOn() {
		if (dependsOn != null) ((InternalEList.Unsettable)dependsOn).unset();
	}

	/**
	 * Returns false while the list was never created; otherwise the list's own set state decides.
	 */
	public boolean isSetDependsOn() {
		return dependsOn != null && ((InternalEList.Unsettable)dependsOn).isSet();
	}

	/**
	 * Created on first use with feature number 5; the same unique, unsettable rules as dependsOn
	 * apply.
	 */
	public List getValueSetProvider() {
		if (valueSetProvider == null) {
			valueSetProvider = new EDataTypeUniqueEList.Unsettable(String.class, this, 5);
		}
		return valueSetProvider;
	}

	public void unsetValueSetProvider() {
		if (valueSetProvider != null) ((InternalEList.Unsettable)valueSetProvider).unset();
	}

	public boolean isSetValueSetProvider() {
		return valueSetProvider != null && ((InternalEList.Unsettable)valueSetProvider).isSet();
	}

	/**
	 * Created on first use with feature number 6.
	 */
	public List getValueProvider() {
		if (valueProvider == null) {
			valueProvider = new EDataTypeUniqueEList.Unsettable(String.class, this, 6);
		}
		return valueProvider;
	}

	public void unsetValueProvider() {
		if (valueProvider != null) ((InternalEList.Unsettable)valueProvider).unset();
	}

	public boolean isSetValueProvider() {
		return valueProvider != null && ((InternalEList.Unsettable)valueProvider).isSet();
	}

	/**
	 * Created on first use with feature number 7.
	 */
	public List getDefaultValueProvider() {
		if (defaultValueProvider == null) {
			defaultValueProvider = new EDataTypeUniqueEList.Unsettable(String.class, this, 7);
		}
		return defaultValueProvider;
	}

	public void unsetDefaultValueProvider() {
		if (defaultValueProvider != null) ((InternalEList.Unsettable)defaultValueProvider).unset();
	}

	public boolean isSetDefaultValueProvider() {
		return defaultValueProvider != null && ((InternalEList.Unsettable)defaultValueProvider).isSet();
	}

	/**
	 * Created on first use with feature number 8.
	 */
	public List getValidator() {
		if (validator == null) {
			validator = new EDataTypeUniqueEList.Unsettable(String.class, this, 8);
		}
		return validator;
	}

	public void unsetValidator() {
		if (validator != null) ((InternalEList.Unsettable)validator).unset();
	}

	public boolean isSetValidator() {
		return validator != null && ((InternalEList.Unsettable)validator).isSet();
	}

	/**
	 * The resolve and coreType flags are ignored for ids 0 to 8. readOnly is boxed to the shared
	 * Boolean constants, and the list cases return the live list, creating it if needed.
	 */
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case 0:
				return getId();
			case 1:
				return getName();
			case 2:
				return getTypeId();
			case 3:
				return isReadOnly() ? Boolean.TRUE : Boolean.FALSE;
			case 4:
				return getDependsOn();
			case 5:
				return getValueSetProvider();
			case 6:
				return getValueProvider();
			case 7:
				return getDefaultValueProvider();
			case 8:
				return getValidator();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	/**
	 * newValue is cast without checks: a wrong type throws ClassCastException, and a null for case
	 * 3 throws NullPointerException when unboxed.
	 */
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case 0:
				setId((String)newValue);
				return;
			case 1:
				setName((String)newValue);
				return;
			case 2:
				setTypeId((String)newValue);
				return;
			case 3:
				setReadOnly(((Boolean)newValue).booleanValue());
				return;
			case 4:
				// A list is replaced by clearing it and then adding all new values. Since the list
				// is unique, eSet(4, ["a", "a", "b"]) leaves [a, b].
				getDependsOn().clear();
				getDependsOn().addAll((Collection)newValue);
				return;
			case 5:
				getValueSetProvider().clear();
				getValueSetProvider().addAll((Collection)newValue);
				return;
			case 6:
				getValueProvider().clear();
				getValueProvider().addAll((Collection)newValue);
				return;
			case 7:
				getDefaultValueProvider().clear();
				getDefaultValueProvider().addAll((Collection)newValue);
				return;
			case 8:
				getValidator().clear();
				getValidator().addAll((Collection)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	/**
	 * Each case calls the matching unset method, so the list cases do nothing when that list was
	 * never created.
	 */
	public void eUnset(int featureID) {
		switch (featureID) {
			case 0:
				unsetId();
				return;
			case 1:
				unsetName();
				return;
			case 2:
				unsetTypeId();
				return;
			case 3:
				unsetReadOnly();
				return;
			case 4:
				unsetDependsOn();
				return;
			case 5:
				unsetValueSetProvider();
				return;
			case 6:
				unsetValueProvider();
				return;
			case 7:
				unsetDefaultValueProvider();
				return;
			case 8:
				unsetValidator();
				return;
		}
		super.eUnset(featureID);
	}

	/**
	 * The list cases do not create a list; an absent list counts as not set.
	 */
	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case 0:
				return isSetId();
			case 1:
				return isSetName();
			case 2:
				return isSetTypeId();
			case 3:
				return isSetReadOnly();
			case 4:
				return isSetDependsOn();
			case 5:
				return isSetValueSetProvider();
			case 6:
				return isSetValueProvider();
			case 7:
				return isSetDefaultValueProvider();
			case 8:
				return isSetValidator();
		}
		return super.eIsSet(featureID);
	}

	/**
	 * A proxy prints only the superclass text. Otherwise, each scalar prints "<unset>" when its
	 * set bit is clear, whatever its stored value. A list never created prints "null", so an
	 * object with only name "x" set shows "(id: <unset>, name: x, typeId: <unset>, readOnly:
	 * <unset>, dependsOn: null, ...)".
	 */
	public String toString() {
		if (eIsProxy()) return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (id: ");
		if ((ALL_FLAGS & ID_ESETFLAG) != 0) result.append(id); else result.append("<unset>");
		result.append(", name: ");
		if ((ALL_FLAGS & NAME_ESETFLAG) != 0) result.append(name); else result.append("<unset>");
		result.append(", typeId: ");
		if ((ALL_FLAGS & TYPE_ID_ESETFLAG) != 0) result.append(typeId); else result.append("<unset>");
		result.append(", readOnly: ");
		// readOnly's value is read from bit READ_ONLY_EFLAG, but only once bit READ_ONLY_ESETFLAG
		// shows it was set.
		if ((ALL_FLAGS & READ_ONLY_ESETFLAG) != 0) result.append((ALL_FLAGS & READ_ONLY_EFLAG) != 0); else result.append("<unset>");
		result.append(", dependsOn: ");
		result.append(dependsOn);
		result.append(", valueSetProvider: ");
		result.append(valueSetProvider);
		result.append(", valueProvider: ");
		result.append(valueProvider);
		result.append(", defaultValueProvider: ");
		result.append(defaultValueProvider);
		result.append(", validator: ");
		result.append(validator);
		result.append(')');
		return result.toString();
	}

} //AttributeDefinitionImpl
