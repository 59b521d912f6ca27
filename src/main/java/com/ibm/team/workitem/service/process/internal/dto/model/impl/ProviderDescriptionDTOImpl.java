package com.ibm.team.workitem.service.process.internal.dto.model.impl;

import com.ibm.team.workitem.service.process.internal.dto.model.DtoPackage;
import com.ibm.team.workitem.service.process.internal.dto.model.ProviderDescriptionDTO;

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
 * <p>
 * Represents a ProviderDescription element.
 * </p>
 */
public class ProviderDescriptionDTOImpl extends EObjectImpl implements
		ProviderDescriptionDTO {

	/**
	 * Bit field for attribute values and set flags.
	 */
	protected int ALL_FLAGS = 0;

	/**
	 * The default value of the '{@link #getId() <em>Id</em>}' attribute.
	 * 
	 * @see #getId()
	 */
	protected static final String ID_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getId() <em>Id</em>}' attribute.
	 * 
	 * @see #getId()
	 */
	protected String id = ID_EDEFAULT;

	/**
	 * This is true if the Id attribute has been set.
	 * 
	 */
	protected static final int ID_ESETFLAG = 1 << 0;

	/**
	 * The default value of the '{@link #getName() <em>Name</em>}' attribute.
	 * 
	 * @see #getName()
	 */
	protected static final String NAME_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getName() <em>Name</em>}' attribute.
	 * 
	 * @see #getName()
	 */
	protected String name = NAME_EDEFAULT;

	/**
	 * This is true if the Name attribute has been set.
	 * 
	 */
	protected static final int NAME_ESETFLAG = 1 << 1;

	/**
	 * The default value of the '{@link #getElementName() <em>Element Name</em>}' attribute.
	 * 
	 * @see #getElementName()
	 */
	protected static final String ELEMENT_NAME_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getElementName() <em>Element Name</em>}' attribute.
	 * 
	 * @see #getElementName()
	 */
	protected String elementName = ELEMENT_NAME_EDEFAULT;

	/**
	 * This is true if the Element Name attribute has been set.
	 * 
	 */
	protected static final int ELEMENT_NAME_ESETFLAG = 1 << 2;

	/**
	 * The default value of the '{@link #getIcon() <em>Icon</em>}' attribute.
	 * 
	 * @see #getIcon()
	 */
	protected static final String ICON_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getIcon() <em>Icon</em>}' attribute.
	 * 
	 * @see #getIcon()
	 */
	protected String icon = ICON_EDEFAULT;

	/**
	 * This is true if the Icon attribute has been set.
	 * 
	 */
	protected static final int ICON_ESETFLAG = 1 << 3;

	/**
	 * The default value of the '{@link #isRequiresConfiguration() <em>Requires Configuration</em>}' attribute.
	 * 
	 * @see #isRequiresConfiguration()
	 */
	protected static final boolean REQUIRES_CONFIGURATION_EDEFAULT = false;

	/**
	 * The flag representing the value of the '{@link #isRequiresConfiguration() <em>Requires Configuration</em>}' attribute.
	 * 
	 */
	protected static final int REQUIRES_CONFIGURATION_EFLAG = 1 << 4;

	/**
	 * This is true if the Requires Configuration attribute has been set.
	 * 
	 */
	protected static final int REQUIRES_CONFIGURATION_ESETFLAG = 1 << 5;

	/**
	 * The cached value of the '{@link #getAttributeTypes() <em>Attribute Types</em>}' attribute list.
	 * 
	 * @see #getAttributeTypes()
	 */
	protected EList attributeTypes;

	/**
	 * The cached value of the '{@link #getAttributes() <em>Attributes</em>}' attribute list.
	 * 
	 * @see #getAttributes()
	 */
	protected EList attributes;

	/**
	 * The default value of the '{@link #getScriptClass() <em>Script Class</em>}' attribute.
	 * 
	 * @see #getScriptClass()
	 */
	protected static final String SCRIPT_CLASS_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getScriptClass() <em>Script Class</em>}' attribute.
	 * 
	 * @see #getScriptClass()
	 */
	protected String scriptClass = SCRIPT_CLASS_EDEFAULT;

	/**
	 * This is true if the Script Class attribute has been set.
	 * 
	 */
	protected static final int SCRIPT_CLASS_ESETFLAG = 1 << 6;

	/**
	 * ALL_FLAGS starts at 0, so every feature begins unset and requiresConfiguration begins false.
	 * Bits 0 to 3 mark id, name, elementName and icon as set. Bit 4 holds the
	 * requiresConfiguration value, bit 5 marks it set, and bit 6 marks scriptClass set. The two
	 * lists keep their own set state and use no bits. Example: setId("x") followed by
	 * setRequiresConfiguration(true) leaves ALL_FLAGS at 1 | 16 | 32 = 49.
	 */
	protected ProviderDescriptionDTOImpl() {
		super();
	}

	/**
	 * Return the {@link EClass}
	 * 
	 * @return the {@link EClass}
	 */
	protected EClass eStaticClass() {
		return DtoPackage.Literals.PROVIDER_DESCRIPTION_DTO;
	}

	/**
	 * Get 'Id' feature.
	 * 
	 * @see com.ibm.team.workitem.service.process.internal.dto.model.ProviderDescriptionDTO#getId()
	 */
	@Override
	public String getId() {
		return id;
	}

	/**
	 * Set 'Id' feature.
	 * 
	 * @param newId
	 *            the new 'Id' value.
	 * @see com.ibm.team.workitem.service.process.internal.dto.model.ProviderDescriptionDTO#setId(java.lang.String)
	 */
	@Override
	public void setId(String newId) {
		String oldId = id;
		id = newId;
		// The set flag is read before the next line raises it, so the notification can report
		// whether this call moved id from unset to set. Setting null still counts as set, and
		// isSetId tells that apart from never set.
		boolean oldIdESet = (ALL_FLAGS & ID_ESETFLAG) != 0;
		ALL_FLAGS |= ID_ESETFLAG;
		// The notification object is built only when something is listening.
		if (eNotificationRequired()) {
			// The last argument is true only on the first set after creation or unset. Feature ID
			// 0 must match case 0 in eGet, eSet, eUnset and eIsSet.
			eNotify(new ENotificationImpl(this, Notification.SET, 0, oldId, id, !oldIdESet));
		}
	}

	/**
	 * Unset the Id.
	 * 
	 * @see com.ibm.team.workitem.service.process.internal.dto.model.ProviderDescriptionDTO#unsetId()
	 */
	@Override
	public void unsetId() {
		String oldId = id;
		// The old value and set state are captured before the reset so the UNSET notification can
		// carry them. Unsetting an id that is already unset still notifies listeners, with the
		// set-change argument false.
		boolean oldIdESet = (ALL_FLAGS & ID_ESETFLAG) != 0;
		id = ID_EDEFAULT;
		ALL_FLAGS &= ~ID_ESETFLAG;
		if (eNotificationRequired()) {
			eNotify(new ENotificationImpl(this, Notification.UNSET, 0, oldId, ID_EDEFAULT, oldIdESet));
		}
	}

	/**
	 * Return whether the Id is set
	 * 
	 * @return <code>true</code> if it has been set, <code>false</code> otherwise.
	 * @see com.ibm.team.workitem.service.process.internal.dto.model.ProviderDescriptionDTO#isSetId()
	 */
	@Override
	public boolean isSetId() {
		if ((ALL_FLAGS & ID_ESETFLAG) != 0) {
			return true;
		}
		return false;
	}

	/**
	 * Get 'Name' feature.
	 * 
	 * @see com.ibm.team.workitem.service.process.internal.dto.model.ProviderDescriptionDTO#getName()
	 */
	@Override
	public String getName() {
		return name;
	}

	/**
	 * Set 'Name' feature.
	 * 
	 * @param newName
	 *            the new 'Name' value.
	 * @see com.ibm.team.workitem.service.process.internal.dto.model.ProviderDescriptionDTO#setName(java.lang.String)
	 */
	@Override
	public void setName(String newName) {
		String oldName = name;
		name = newName;
		boolean oldNameESet = (ALL_FLAGS & NAME_ESETFLAG) != 0;
		ALL_FLAGS |= NAME_ESETFLAG;
		if (eNotificationRequired()) {
			eNotify(new ENotificationImpl(this, Notification.SET, 1, oldName, name, !oldNameESet));
		}
	}

	/**
	 * Unset the Name.
	 * 
	 * @see com.ibm.team.workitem.service.process.internal.dto.model.ProviderDescriptionDTO#unsetName()
	 */
	@Override
	public void unsetName() {
		String oldName = name;
		boolean oldNameESet = (ALL_FLAGS & NAME_ESETFLAG) != 0;
		name = NAME_EDEFAULT;
		ALL_FLAGS &= ~NAME_ESETFLAG;
		if (eNotificationRequired()) {
			eNotify(new ENotificationImpl(this, Notification.UNSET, 1, oldName, NAME_EDEFAULT, oldNameESet));
		}
	}

	/**
	 * Return whether the Name is set
	 * 
	 * @return <code>true</code> if it has been set, <code>false</code> otherwise.
	 * @see com.ibm.team.workitem.service.process.internal.dto.model.ProviderDescriptionDTO#isSetName()
	 */
	@Override
	public boolean isSetName() {
		if ((ALL_FLAGS & NAME_ESETFLAG) != 0) {
			return true;
		}
		return false;
	}

	/**
	 * Get 'Element Name' feature.
	 * 
	 * @see com.ibm.team.workitem.service.process.internal.dto.model.ProviderDescriptionDTO#getElementName()
	 */
	@Override
	public String getElementName() {
		return elementName;
	}

	/**
	 * Set 'Element Name' feature.
	 * 
	 * @param newElementName
	 *            the new 'Element Name' value.
	 * @see com.ibm.team.workitem.service.process.internal.dto.model.ProviderDescriptionDTO#setElementName(java.lang.String)
	 */
	@Override
	public void setElementName(String newElementName) {
		String oldElementName = elementName;
		elementName = newElementName;
		boolean oldElementNameESet = (ALL_FLAGS & ELEMENT_NAME_ESETFLAG) != 0;
		ALL_FLAGS |= ELEMENT_NAME_ESETFLAG;
		if (eNotificationRequired()) {
			eNotify(new ENotificationImpl(this, Notification.SET, 2, oldElementName, elementName, !oldElementNameESet));
		}
	}

	/**
	 * Unset the Element Name.
	 * 
	 * @see com.ibm.team.workitem.service.process.internal.dto.model.ProviderDescriptionDTO#unsetElementName()
	 */
	@Override
	public void unsetElementName() {
		String oldElementName = elementName;
		boolean oldElementNameESet = (ALL_FLAGS & ELEMENT_NAME_ESETFLAG) != 0;
		elementName = ELEMENT_NAME_EDEFAULT;
		ALL_FLAGS &= ~ELEMENT_NAME_ESETFLAG;
		if (eNotificationRequired()) {
			eNotify(new ENotificationImpl(this, Notification.UNSET, 2, oldElementName, ELEMENT_NAME_EDEFAULT, oldElementNameESet));
		}
	}

	/**
	 * Return whether the Element Name is set
	 * 
	 * @return <code>true</code> if it has been set, <code>false</code> otherwise.
	 * @see com.ibm.team.workitem.service.process.internal.dto.model.ProviderDescriptionDTO#isSetElementName()
	 */
	@Override
	public boolean isSetElementName() {
		if ((ALL_FLAGS & ELEMENT_NAME_ESETFLAG) != 0) {
			return true;
		}
		return false;
	}

	/**
	 * Get 'Icon' feature.
	 * 
	 * @see com.ibm.team.workitem.service.process.internal.dto.model.ProviderDescriptionDTO#getIcon()
	 */
	@Override
	public String getIcon() {
		return icon;
	}

	/**
	 * Set 'Icon' feature.
	 * 
	 * @param newIcon
	 *            the new 'Icon' value.
	 * @see com.ibm.team.workitem.service.process.internal.dto.model.ProviderDescriptionDTO#setIcon(java.lang.String)
	 */
	@Override
	public void setIcon(String newIcon) {
		String oldIcon = icon;
		icon = newIcon;
		boolean oldIconESet = (ALL_FLAGS & ICON_ESETFLAG) != 0;
		ALL_FLAGS |= ICON_ESETFLAG;
		if (eNotificationRequired()) {
			eNotify(new ENotificationImpl(this, Notification.SET, 3, oldIcon, icon, !oldIconESet));
		}
	}

	/**
	 * Unset the Icon.
	 * 
	 * @see com.ibm.team.workitem.service.process.internal.dto.model.ProviderDescriptionDTO#unsetIcon()
	 */
	@Override
	public void unsetIcon() {
		String oldIcon = icon;
		boolean oldIconESet = (ALL_FLAGS & ICON_ESETFLAG) != 0;
		icon = ICON_EDEFAULT;
		ALL_FLAGS &= ~ICON_ESETFLAG;
		if (eNotificationRequired()) {
			eNotify(new ENotificationImpl(this, Notification.UNSET, 3, oldIcon, ICON_EDEFAULT, oldIconESet));
		}
	}

	/**
	 * Return whether the Icon is set
	 * 
	 * @return <code>true</code> if it has been set, <code>false</code> otherwise.
	 * @see com.ibm.team.workitem.service.process.internal.dto.model.ProviderDescriptionDTO#isSetIcon()
	 */
	@Override
	public boolean isSetIcon() {
		if ((ALL_FLAGS & ICON_ESETFLAG) != 0) {
			return true;
		}
		return false;
	}

	/**
	 * Get 'Requires Configuration' feature.
	 * 
	 * @see com.ibm.team.workitem.service.process.internal.dto.model.ProviderDescriptionDTO#isRequiresConfiguration()
	 */
	@Override
	public boolean isRequiresConfiguration() {
		if ((ALL_FLAGS & REQUIRES_CONFIGURATION_EFLAG) != 0) {
			return true;
		}
		return false;
	}

	/**
	 * Set 'Requires Configuration' feature.
	 * 
	 * @param newRequiresConfiguration
	 *            the new 'Requires Configuration' value.
	 * @see com.ibm.team.workitem.service.process.internal.dto.model.ProviderDescriptionDTO#setRequiresConfiguration(boolean)
	 */
	@Override
	public void setRequiresConfiguration(boolean newRequiresConfiguration) {
		// The value bit is read before it is rewritten, so the notification carries the real old
		// value.
		boolean oldRequiresConfiguration = (ALL_FLAGS & REQUIRES_CONFIGURATION_EFLAG) != 0;
		if (newRequiresConfiguration) {
			ALL_FLAGS |= REQUIRES_CONFIGURATION_EFLAG;
		} else {
			ALL_FLAGS &= ~REQUIRES_CONFIGURATION_EFLAG;
		}
		// The set flag is separate from the value bit. setRequiresConfiguration(false) leaves the
		// value equal to the default, yet isSetRequiresConfiguration becomes true.
		boolean oldRequiresConfigurationESet = (ALL_FLAGS & REQUIRES_CONFIGURATION_ESETFLAG) != 0;
		ALL_FLAGS |= REQUIRES_CONFIGURATION_ESETFLAG;
		if (eNotificationRequired()) {
			eNotify(new ENotificationImpl(this, Notification.SET, 4, oldRequiresConfiguration, newRequiresConfiguration, !oldRequiresConfigurationESet));
		}
	}

	/**
	 * Unset the Requires Configuration.
	 * 
	 * @see com.ibm.team.workitem.service.process.internal.dto.model.ProviderDescriptionDTO#unsetRequiresConfiguration()
	 */
	@Override
	public void unsetRequiresConfiguration() {
		boolean oldRequiresConfiguration = (ALL_FLAGS & REQUIRES_CONFIGURATION_EFLAG) != 0;
		boolean oldRequiresConfigurationESet = (ALL_FLAGS & REQUIRES_CONFIGURATION_ESETFLAG) != 0;
		// Both bits are cleared, so after unset the value reads back as the default false and the
		// feature reports unset.
		ALL_FLAGS &= ~REQUIRES_CONFIGURATION_EFLAG;
		ALL_FLAGS &= ~REQUIRES_CONFIGURATION_ESETFLAG;
		if (eNotificationRequired()) {
			eNotify(new ENotificationImpl(this, Notification.UNSET, 4, oldRequiresConfiguration, REQUIRES_CONFIGURATION_EDEFAULT, oldRequiresConfigurationESet));
		}
	}

	/**
	 * Return whether the Requires Configuration is set
	 * 
	 * @return <code>true</code> if it has been set, <code>false</code> otherwise.
	 * @see com.ibm.team.workitem.service.process.internal.dto.model.ProviderDescriptionDTO#isSetRequiresConfiguration()
	 */
	@Override
	public boolean isSetRequiresConfiguration() {
		if ((ALL_FLAGS & REQUIRES_CONFIGURATION_ESETFLAG) != 0) {
			return true;
		}
		return false;
	}

	/**
	 * Get 'Attribute Types' feature.
	 * 
	 * @see com.ibm.team.workitem.service.process.internal.dto.model.ProviderDescriptionDTO#getAttributeTypes()
	 */
	@Override
	public List getAttributeTypes() {
		if (attributeTypes == null) {
			// This is a unique list of Strings, so adding a value already present does not add it
			// again. It is created on first access with feature ID 5; the attributes list uses 6.
			attributeTypes = new EDataTypeUniqueEList.Unsettable(String.class, this, 5);
		}
		return attributeTypes;
	}

	/**
	 * Unset the Attribute Types.
	 * 
	 * @see com.ibm.team.workitem.service.process.internal.dto.model.ProviderDescriptionDTO#unsetAttributeTypes()
	 */
	@Override
	public void unsetAttributeTypes() {
		// With no list yet there is nothing to unset, and no list is created.
		if (attributeTypes != null) ((InternalEList.Unsettable)attributeTypes).unset();
	}

	/**
	 * Return whether the Attribute Types is set
	 * 
	 * @return <code>true</code> if it has been set, <code>false</code> otherwise.
	 * @see com.ibm.team.workitem.service.process.internal.dto.model.ProviderDescriptionDTO#isSetAttributeTypes()
	 */
	@Override
	public boolean isSetAttributeTypes() {
		if (attributeTypes != null && ((InternalEList.Unsettable)attributeTypes).isSet()) {
			return true;
		}
		return false;
	}

	/**
	 * Get 'Attributes' feature.
	 * 
	 * @see com.ibm.team.workitem.service.process.internal.dto.model.ProviderDescriptionDTO#getAttributes()
	 */
	@Override
	public List getAttributes() {
		if (attributes == null) {
			attributes = new EDataTypeUniqueEList.Unsettable(String.class, this, 6);
		}
		return attributes;
	}

	/**
	 * Unset the Attributes.
	 * 
	 * @see com.ibm.team.workitem.service.process.internal.dto.model.ProviderDescriptionDTO#unsetAttributes()
	 */
	@Override
	public void unsetAttributes() {
		if (attributes != null) ((InternalEList.Unsettable)attributes).unset();
	}

	/**
	 * Return whether the Attributes is set
	 * 
	 * @return <code>true</code> if it has been set, <code>false</code> otherwise.
	 * @see com.ibm.team.workitem.service.process.internal.dto.model.ProviderDescriptionDTO#isSetAttributes()
	 */
	@Override
	public boolean isSetAttributes() {
		if (attributes != null && ((InternalEList.Unsettable)attributes).isSet()) {
			return true;
		}
		return false;
	}

	/**
	 * Get 'Script Class' feature.
	 * 
	 * @see com.ibm.team.workitem.service.process.internal.dto.model.ProviderDescriptionDTO#getScriptClass()
	 */
	@Override
	public String getScriptClass() {
		return scriptClass;
	}

	/**
	 * Set 'Script Class' feature.
	 * 
	 * @param newScriptClass
	 *            the new 'Script Class' value.
	 * @see com.ibm.team.workitem.service.process.internal.dto.model.ProviderDescriptionDTO#setScriptClass(java.lang.String)
	 */
	@Override
	public void setScriptClass(String newScriptClass) {
		String oldScriptClass = scriptClass;
		scriptClass = newScriptClass;
		boolean oldScriptClassESet = (ALL_FLAGS & SCRIPT_CLASS_ESETFLAG) != 0;
		ALL_FLAGS |= SCRIPT_CLASS_ESETFLAG;
		if (eNotificationRequired()) {
			// Script Class is feature 7 even though its set flag is bit 6. The two lists take
			// feature IDs 5 and 6 but no flag bits, so a feature ID and a flag bit cannot be
			// derived from each other.
			eNotify(new ENotificationImpl(this, Notification.SET, 7, oldScriptClass, scriptClass, !oldScriptClassESet));
		}
	}

	/**
	 * Unset the Script Class.
	 * 
	 * @see com.ibm.team.workitem.service.process.internal.dto.model.ProviderDescriptionDTO#unsetScriptClass()
	 */
	@Override
	public void unsetScriptClass() {
		String oldScriptClass = scriptClass;
		boolean oldScriptClassESet = (ALL_FLAGS & SCRIPT_CLASS_ESETFLAG) != 0;
		scriptClass = SCRIPT_CLASS_EDEFAULT;
		ALL_FLAGS &= ~SCRIPT_CLASS_ESETFLAG;
		if (eNotificationRequired()) {
			eNotify(new ENotificationImpl(this, Notification.UNSET, 7, oldScriptClass, SCRIPT_CLASS_EDEFAULT, oldScriptClassESet));
		}
	}

	/**
	 * Return whether the Script Class is set
	 * 
	 * @return <code>true</code> if it has been set, <code>false</code> otherwise.
	 * @see com.ibm.team.workitem.service.process.internal.dto.model.ProviderDescriptionDTO#isSetScriptClass()
	 */
	@Override
	public boolean isSetScriptClass() {
		if ((ALL_FLAGS & SCRIPT_CLASS_ESETFLAG) != 0) {
			return true;
		}
		return false;
	}

	/**
	 * Return the value of the given feature.
	 * 
	 * @param featureID
	 *            the feature identifier.
	 * @param resolve
	 *            whether to resolve proxies.
	 * @param coreType
	 *            whether to return core type.
	 * @return the feature value.
	 */
	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case 0:
				return getId();
			case 1:
				return getName();
			case 2:
				return getElementName();
			case 3:
				return getIcon();
			case 4:
				// The primitive is returned as one of the shared Boolean constants.
				return isRequiresConfiguration() ? Boolean.TRUE : Boolean.FALSE;
			case 5:
				return getAttributeTypes();
			case 6:
				return getAttributes();
			case 7:
				return getScriptClass();
		}
		// Feature IDs outside 0 to 7 are handled by the superclass.
		return super.eGet(featureID, resolve, coreType);
	}

	/**
	 * Set the value of the given feature.
	 * 
	 * @param featureID
	 *            the feature identifier.
	 * @param newValue
	 *            the new feature value.
	 */
	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case 0:
				setId((String)newValue);
				return;
			case 1:
				setName((String)newValue);
				return;
			case 2:
				setElementName((String)newValue);
				return;
			case 3:
				setIcon((String)newValue);
				return;
			case 4:
				// newValue must be a non-null Boolean; a null throws NullPointerException on
				// unboxing.
				setRequiresConfiguration(((Boolean)newValue).booleanValue());
				return;
			case 5:
				// Clearing first makes this a replacement, not an append, and duplicates in
				// newValue end up in the list once. The clear runs before addAll, so an addAll
				// that fails leaves the list empty.
				getAttributeTypes().clear();
				getAttributeTypes().addAll((Collection)newValue);
				return;
			case 6:
				getAttributes().clear();
				getAttributes().addAll((Collection)newValue);
				return;
			case 7:
				setScriptClass((String)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	/**
	 * Unset the value of the given feature.
	 * 
	 * @param featureID
	 *            the feature identifier.
	 */
	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
			case 0:
				unsetId();
				return;
			case 1:
				unsetName();
				return;
			case 2:
				unsetElementName();
				return;
			case 3:
				unsetIcon();
				return;
			case 4:
				unsetRequiresConfiguration();
				return;
			case 5:
				unsetAttributeTypes();
				return;
			case 6:
				unsetAttributes();
				return;
			case 7:
				unsetScriptClass();
				return;
		}
		super.eUnset(featureID);
	}

	/**
	 * Return whether the value of the given feature is set.
	 * 
	 * @param featureID
	 *            the feature identifier.
	 * @return whether the value of the given feature is set.
	 */
	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case 0:
				return isSetId();
			case 1:
				return isSetName();
			case 2:
				return isSetElementName();
			case 3:
				return isSetIcon();
			case 4:
				return isSetRequiresConfiguration();
			case 5:
				return isSetAttributeTypes();
			case 6:
				return isSetAttributes();
			case 7:
				return isSetScriptClass();
		}
		return super.eIsSet(featureID);
	}

	/**
	 * Returns a string representation of this object.
	 * 
	 * @return a string representation of this object.
	 */
	@Override
	public String toString() {
		// A proxy prints only the superclass form, without feature values.
		if (eIsProxy()) return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (id: ");
		// An unset feature prints as <unset>, while a feature set to null prints as null. That is
		// how this output tells the two cases apart.
		if ((ALL_FLAGS & ID_ESETFLAG) != 0) {
			result.append(id);
		} else {
			result.append("<unset>");
		}
		result.append(", name: ");
		if ((ALL_FLAGS & NAME_ESETFLAG) != 0) {
			result.append(name);
		} else {
			result.append("<unset>");
		}
		result.append(", elementName: ");
		if ((ALL_FLAGS & ELEMENT_NAME_ESETFLAG) != 0) {
			result.append(elementName);
		} else {
			result.append("<unset>");
		}
		result.append(", icon: ");
		if ((ALL_FLAGS & ICON_ESETFLAG) != 0) {
			result.append(icon);
		} else {
			result.append("<unset>");
		}
		result.append(", requiresConfiguration: ");
		// The value is printed only when the set flag is on. Otherwise <unset> is shown, although
		// isRequiresConfiguration returns false.
		if ((ALL_FLAGS & REQUIRES_CONFIGURATION_ESETFLAG) != 0) {
			result.append((ALL_FLAGS & REQUIRES_CONFIGURATION_EFLAG) != 0);
		} else {
			result.append("<unset>");
		}
		result.append(", attributeTypes: ");
		// The lists are printed as they are, with no <unset> marker. A list never accessed prints
		// as null; one that has been accessed prints its elements, even when empty.
		result.append(attributeTypes);
		result.append(", attributes: ");
		result.append(attributes);
		result.append(", scriptClass: ");
		if ((ALL_FLAGS & SCRIPT_CLASS_ESETFLAG) != 0) {
			result.append(scriptClass);
		} else {
			result.append("<unset>");
		}
		result.append(')');
		return result.toString();
	}

} // ProviderDescriptionDTOImpl
