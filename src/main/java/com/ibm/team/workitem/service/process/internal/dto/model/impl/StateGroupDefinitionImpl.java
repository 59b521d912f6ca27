package com.ibm.team.workitem.service.process.internal.dto.model.impl;

import com.ibm.team.workitem.service.process.internal.dto.model.DtoPackage;
import com.ibm.team.workitem.service.process.internal.dto.model.StateGroupDefinition;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;

/**
 * An implementation of the model object '<em><b>State Group Definition</b></em>'.
 * <p>
 * The following features are implemented:
 * <ul>
 *   <li>{@link com.ibm.team.workitem.service.process.internal.dto.model.impl.StateGroupDefinitionImpl#getCategory <em>Category</em>}</li>
 *   <li>{@link com.ibm.team.workitem.service.process.internal.dto.model.impl.StateGroupDefinitionImpl#getId <em>Id</em>}</li>
 *   <li>{@link com.ibm.team.workitem.service.process.internal.dto.model.impl.StateGroupDefinitionImpl#getName <em>Name</em>}</li>
 *   <li>{@link com.ibm.team.workitem.service.process.internal.dto.model.impl.StateGroupDefinitionImpl#getIcon <em>Icon</em>}</li>
 * </ul>
 * </p>
 */
public class StateGroupDefinitionImpl extends EObjectImpl implements StateGroupDefinition {
	/**
	 * The bit flags recording which of this object's attributes have been set.
	 */
	protected int ALL_FLAGS = 0;

	/**
	 * The default value of the '{@link #getCategory() <em>Category</em>}' attribute.
	 * @see #getCategory()
	 */
	protected static final String CATEGORY_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getCategory() <em>Category</em>}' attribute.
	 * @see #getCategory()
	 */
	protected String category = CATEGORY_EDEFAULT;

	/**
	 * The flag bit that is set when the Category attribute has been set.
	 */
	protected static final int CATEGORY_ESETFLAG = 1 << 0;

	/**
	 * The default value of the '{@link #getId() <em>Id</em>}' attribute.
	 * @see #getId()
	 */
	protected static final String ID_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getId() <em>Id</em>}' attribute.
	 * @see #getId()
	 */
	protected String id = ID_EDEFAULT;

	/**
	 * The flag bit that is set when the Id attribute has been set.
	 */
	protected static final int ID_ESETFLAG = 1 << 1;

	/**
	 * The default value of the '{@link #getName() <em>Name</em>}' attribute.
	 * @see #getName()
	 */
	protected static final String NAME_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getName() <em>Name</em>}' attribute.
	 * @see #getName()
	 */
	protected String name = NAME_EDEFAULT;

	/**
	 * The flag bit that is set when the Name attribute has been set.
	 */
	protected static final int NAME_ESETFLAG = 1 << 2;

	/**
	 * The default value of the '{@link #getIcon() <em>Icon</em>}' attribute.
	 * @see #getIcon()
	 */
	protected static final String ICON_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getIcon() <em>Icon</em>}' attribute.
	 * @see #getIcon()
	 */
	protected String icon = ICON_EDEFAULT;

	/**
	 * The flag bit that is set when the Icon attribute has been set.
	 */
	protected static final int ICON_ESETFLAG = 1 << 3;

	protected StateGroupDefinitionImpl() {
		super();
	}

	/**
	 * This EClass fixes the feature IDs used as literals below: Category 0, Id 1, Name 2 and Icon
	 * 3. Any change to the feature order in DtoPackage must be mirrored in every switch and
	 * notification here.
	 */
	protected EClass eStaticClass() {
		return DtoPackage.Literals.STATE_GROUP_DEFINITION;
	}

	@Override
	public String getCategory() {
		return category;
	}

	@Override
	public void setCategory(String newCategory) {
		String oldCategory = category;
		// Null is accepted and still marks Category as set. Only unsetCategory() returns it to the
		// unset state.
		category = newCategory;
		// The previous set state is captured before the flag is raised. Capturing it afterwards
		// would always give true and hide the first transition to set from listeners.
		boolean oldCategoryESet = (ALL_FLAGS & CATEGORY_ESETFLAG) != 0;
		ALL_FLAGS |= CATEGORY_ESETFLAG;
		// The notification is only built when someone is listening. Its last argument is true when
		// this call turned Category from unset to set.
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 0, oldCategory, category, !oldCategoryESet));
	}

	@Override
	public void unsetCategory() {
		String oldCategory = category;
		// The flag is read before it is cleared, so the UNSET notification says whether there was
		// a set value to remove.
		boolean oldCategoryESet = (ALL_FLAGS & CATEGORY_ESETFLAG) != 0;
		category = CATEGORY_EDEFAULT;
		ALL_FLAGS &= ~CATEGORY_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 0, oldCategory, CATEGORY_EDEFAULT, oldCategoryESet));
	}

	@Override
	public boolean isSetCategory() {
		// Category uses bit 0, Id bit 1, Name bit 2 and Icon bit 3. For example, after setId and
		// setIcon, ALL_FLAGS is 10, so isSetId() is true and this is false.
		return (ALL_FLAGS & CATEGORY_ESETFLAG) != 0;
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public void setId(String newId) {
		String oldId = id;
		id = newId;
		boolean oldIdESet = (ALL_FLAGS & ID_ESETFLAG) != 0;
		ALL_FLAGS |= ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 1, oldId, id, !oldIdESet));
	}

	@Override
	public void unsetId() {
		String oldId = id;
		boolean oldIdESet = (ALL_FLAGS & ID_ESETFLAG) != 0;
		id = ID_EDEFAULT;
		ALL_FLAGS &= ~ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 1, oldId, ID_EDEFAULT, oldIdESet));
	}

	@Override
	public boolean isSetId() {
		return (ALL_FLAGS & ID_ESETFLAG) != 0;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void setName(String newName) {
		String oldName = name;
		name = newName;
		boolean oldNameESet = (ALL_FLAGS & NAME_ESETFLAG) != 0;
		ALL_FLAGS |= NAME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 2, oldName, name, !oldNameESet));
	}

	@Override
	public void unsetName() {
		String oldName = name;
		boolean oldNameESet = (ALL_FLAGS & NAME_ESETFLAG) != 0;
		name = NAME_EDEFAULT;
		ALL_FLAGS &= ~NAME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 2, oldName, NAME_EDEFAULT, oldNameESet));
	}

	@Override
	public boolean isSetName() {
		return (ALL_FLAGS & NAME_ESETFLAG) != 0;
	}

	@Override
	public String getIcon() {
		return icon;
	}

	@Override
	public void setIcon(String newIcon) {
		String oldIcon = icon;
		icon = newIcon;
		boolean oldIconESet = (ALL_FLAGS & ICON_ESETFLAG) != 0;
		ALL_FLAGS |= ICON_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 3, oldIcon, icon, !oldIconESet));
	}

	@Override
	public void unsetIcon() {
		String oldIcon = icon;
		boolean oldIconESet = (ALL_FLAGS & ICON_ESETFLAG) != 0;
		icon = ICON_EDEFAULT;
		ALL_FLAGS &= ~ICON_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 3, oldIcon, ICON_EDEFAULT, oldIconESet));
	}

	@Override
	public boolean isSetIcon() {
		return (ALL_FLAGS & ICON_ESETFLAG) != 0;
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case 0:
				return getCategory();
			case 1:
				return getId();
			case 2:
				return getName();
			case 3:
				return getIcon();
		}
		// IDs outside 0 to 3 are left to EObjectImpl, which handles features it knows.
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case 0:
				// The cast requires a String or null. Any other type throws ClassCastException
				// before the attribute changes.
				setCategory((String)newValue);
				return;
			case 1:
				setId((String)newValue);
				return;
			case 2:
				setName((String)newValue);
				return;
			case 3:
				setIcon((String)newValue);
				return;
		}
		// Unknown feature IDs are delegated to EObjectImpl.
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
			case 0:
				unsetCategory();
				return;
			case 1:
				unsetId();
				return;
			case 2:
				unsetName();
				return;
			case 3:
				unsetIcon();
				return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case 0:
				return isSetCategory();
			case 1:
				return isSetId();
			case 2:
				return isSetName();
			case 3:
				return isSetIcon();
		}
		return super.eIsSet(featureID);
	}

	@Override
	public String toString() {
		// A proxy prints only the base form, without attribute values.
		if (eIsProxy())
			return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (category: ");
		// Each attribute is printed according to its set flag, not its value. An attribute
		// explicitly set to null shows "null", and one never set shows "<unset>".
		if ((ALL_FLAGS & CATEGORY_ESETFLAG) != 0)
			result.append(category);
		else
			result.append("<unset>");
		result.append(", id: ");
		if ((ALL_FLAGS & ID_ESETFLAG) != 0)
			result.append(id);
		else
			result.append("<unset>");
		result.append(", name: ");
		if ((ALL_FLAGS & NAME_ESETFLAG) != 0)
			result.append(name);
		else
			result.append("<unset>");
		result.append(", icon: ");
		if ((ALL_FLAGS & ICON_ESETFLAG) != 0)
			result.append(icon);
		else
			result.append("<unset>");
		result.append(')');
		return result.toString();
	}

} //StateGroupDefinitionImpl
