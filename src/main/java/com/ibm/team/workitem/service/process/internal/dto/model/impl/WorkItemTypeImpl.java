package com.ibm.team.workitem.service.process.internal.dto.model.impl;

import com.ibm.team.workitem.service.process.internal.dto.model.DtoPackage;
import com.ibm.team.workitem.service.process.internal.dto.model.EditorBinding;
import com.ibm.team.workitem.service.process.internal.dto.model.WorkItemType;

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
 * An implementation of the model object '<em><b>Work Item Type</b></em>'.
 * <p>
 * The following features are implemented:
 * </p>
 * <ul>
 *   <li>{@link com.ibm.team.workitem.service.process.internal.dto.model.impl.WorkItemTypeImpl#getCategory <em>Category</em>}</li>
 *   <li>{@link com.ibm.team.workitem.service.process.internal.dto.model.impl.WorkItemTypeImpl#getName <em>Name</em>}</li>
 *   <li>{@link com.ibm.team.workitem.service.process.internal.dto.model.impl.WorkItemTypeImpl#getId <em>Id</em>}</li>
 *   <li>{@link com.ibm.team.workitem.service.process.internal.dto.model.impl.WorkItemTypeImpl#getIcon <em>Icon</em>}</li>
 *   <li>{@link com.ibm.team.workitem.service.process.internal.dto.model.impl.WorkItemTypeImpl#getIconUrl <em>Icon Url</em>}</li>
 *   <li>{@link com.ibm.team.workitem.service.process.internal.dto.model.impl.WorkItemTypeImpl#getDimmedicon <em>Dimmedicon</em>}</li>
 *   <li>{@link com.ibm.team.workitem.service.process.internal.dto.model.impl.WorkItemTypeImpl#getWorkflowId <em>Workflow Id</em>}</li>
 *   <li>{@link com.ibm.team.workitem.service.process.internal.dto.model.impl.WorkItemTypeImpl#getEditorBindings <em>Editor Bindings</em>}</li>
 *   <li>{@link com.ibm.team.workitem.service.process.internal.dto.model.impl.WorkItemTypeImpl#getAliases <em>Aliases</em>}</li>
 * </ul>
 */
public class WorkItemTypeImpl extends EObjectImpl implements WorkItemType {
	/**
	 * Bit field recording which of the seven single-valued attributes have been set: bit 0 for
	 * category up to bit 6 for workflowId, matching their feature IDs 0 to 6. For example, after
	 * setName and setIcon the value is 2 | 8 = 10. The two lists keep their own set state instead.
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
	 * The flag representing whether the Category attribute has been set.
	 */
	protected static final int CATEGORY_ESETFLAG = 1 << 0;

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
	 * The flag representing whether the Name attribute has been set.
	 */
	protected static final int NAME_ESETFLAG = 1 << 1;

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
	 * The flag representing whether the Id attribute has been set.
	 */
	protected static final int ID_ESETFLAG = 1 << 2;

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
	 * The flag representing whether the Icon attribute has been set.
	 */
	protected static final int ICON_ESETFLAG = 1 << 3;

	/**
	 * The default value of the '{@link #getIconUrl() <em>Icon Url</em>}' attribute.
	 * @see #getIconUrl()
	 */
	protected static final String ICON_URL_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getIconUrl() <em>Icon Url</em>}' attribute.
	 * @see #getIconUrl()
	 */
	protected String iconUrl = ICON_URL_EDEFAULT;

	/**
	 * The flag representing whether the Icon Url attribute has been set.
	 */
	protected static final int ICON_URL_ESETFLAG = 1 << 4;

	/**
	 * The default value of the '{@link #getDimmedicon() <em>Dimmedicon</em>}' attribute.
	 * @see #getDimmedicon()
	 */
	protected static final String DIMMEDICON_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getDimmedicon() <em>Dimmedicon</em>}' attribute.
	 * @see #getDimmedicon()
	 */
	protected String dimmedicon = DIMMEDICON_EDEFAULT;

	/**
	 * The flag representing whether the Dimmedicon attribute has been set.
	 */
	protected static final int DIMMEDICON_ESETFLAG = 1 << 5;

	/**
	 * The default value of the '{@link #getWorkflowId() <em>Workflow Id</em>}' attribute.
	 * @see #getWorkflowId()
	 */
	protected static final String WORKFLOW_ID_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getWorkflowId() <em>Workflow Id</em>}' attribute.
	 * @see #getWorkflowId()
	 */
	protected String workflowId = WORKFLOW_ID_EDEFAULT;

	/**
	 * The flag representing whether the Workflow Id attribute has been set.
	 */
	protected static final int WORKFLOW_ID_ESETFLAG = 1 << 6;

	/**
	 * The cached value of the '{@link #getEditorBindings() <em>Editor Bindings</em>}' reference list.
	 * @see #getEditorBindings()
	 */
	protected EList editorBindings;

	/**
	 * The cached value of the '{@link #getAliases() <em>Aliases</em>}' attribute list.
	 * @see #getAliases()
	 */
	protected EList aliases;

	protected WorkItemTypeImpl() {
		super();
	}

	/**
	 * The feature IDs used throughout this class are relative to this EClass.
	 */
	protected EClass eStaticClass() {
		return DtoPackage.Literals.WORK_ITEM_TYPE;
	}

	public String getCategory() {
		return category;
	}

	/**
	 * Setting null still marks the attribute as set, so isSetCategory() returns true and toString
	 * prints "null" rather than "<unset>"; only unsetCategory() clears the flag.
	 */
	public void setCategory(String newCategory) {
		String oldCategory = category;
		category = newCategory;
		// Reads the flag before setting it, so the notification can report whether this call
		// changed the attribute from unset to set.
		boolean oldCategoryESet = (ALL_FLAGS & CATEGORY_ESETFLAG) != 0;
		ALL_FLAGS |= CATEGORY_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 0, oldCategory, category, !oldCategoryESet));
	}

	/**
	 * Restores the null default and clears the flag; the last notification argument is true only
	 * if the attribute had been set before this call.
	 */
	public void unsetCategory() {
		String oldCategory = category;
		boolean oldCategoryESet = (ALL_FLAGS & CATEGORY_ESETFLAG) != 0;
		category = CATEGORY_EDEFAULT;
		ALL_FLAGS &= ~CATEGORY_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 0, oldCategory, CATEGORY_EDEFAULT, oldCategoryESet));
	}

	public boolean isSetCategory() {
		return (ALL_FLAGS & CATEGORY_ESETFLAG) != 0;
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
			eNotify(new ENotificationImpl(this, Notification.SET, 1, oldName, name, !oldNameESet));
	}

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

	public String getId() {
		return id;
	}

	public void setId(String newId) {
		String oldId = id;
		id = newId;
		boolean oldIdESet = (ALL_FLAGS & ID_ESETFLAG) != 0;
		ALL_FLAGS |= ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 2, oldId, id, !oldIdESet));
	}

	public void unsetId() {
		String oldId = id;
		boolean oldIdESet = (ALL_FLAGS & ID_ESETFLAG) != 0;
		id = ID_EDEFAULT;
		ALL_FLAGS &= ~ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 2, oldId, ID_EDEFAULT, oldIdESet));
	}

	public boolean isSetId() {
		return (ALL_FLAGS & ID_ESETFLAG) != 0;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String newIcon) {
		String oldIcon = icon;
		icon = newIcon;
		boolean oldIconESet = (ALL_FLAGS & ICON_ESETFLAG) != 0;
		ALL_FLAGS |= ICON_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 3, oldIcon, icon, !oldIconESet));
	}

	public void unsetIcon() {
		String oldIcon = icon;
		boolean oldIconESet = (ALL_FLAGS & ICON_ESETFLAG) != 0;
		icon = ICON_EDEFAULT;
		ALL_FLAGS &= ~ICON_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 3, oldIcon, ICON_EDEFAULT, oldIconESet));
	}

	public boolean isSetIcon() {
		return (ALL_FLAGS & ICON_ESETFLAG) != 0;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String newIconUrl) {
		String oldIconUrl = iconUrl;
		iconUrl = newIconUrl;
		boolean oldIconUrlESet = (ALL_FLAGS & ICON_URL_ESETFLAG) != 0;
		ALL_FLAGS |= ICON_URL_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 4, oldIconUrl, iconUrl, !oldIconUrlESet));
	}

	public void unsetIconUrl() {
		String oldIconUrl = iconUrl;
		boolean oldIconUrlESet = (ALL_FLAGS & ICON_URL_ESETFLAG) != 0;
		iconUrl = ICON_URL_EDEFAULT;
		ALL_FLAGS &= ~ICON_URL_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 4, oldIconUrl, ICON_URL_EDEFAULT, oldIconUrlESet));
	}

	public boolean isSetIconUrl() {
		return (ALL_FLAGS & ICON_URL_ESETFLAG) != 0;
	}

	public String getDimmedicon() {
		return dimmedicon;
	}

	public void setDimmedicon(String newDimmedicon) {
		String oldDimmedicon = dimmedicon;
		dimmedicon = newDimmedicon;
		boolean oldDimmediconESet = (ALL_FLAGS & DIMMEDICON_ESETFLAG) != 0;
		ALL_FLAGS |= DIMMEDICON_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 5, oldDimmedicon, dimmedicon, !oldDimmediconESet));
	}

	public void unsetDimmedicon() {
		String oldDimmedicon = dimmedicon;
		boolean oldDimmediconESet = (ALL_FLAGS & DIMMEDICON_ESETFLAG) != 0;
		dimmedicon = DIMMEDICON_EDEFAULT;
		ALL_FLAGS &= ~DIMMEDICON_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 5, oldDimmedicon, DIMMEDICON_EDEFAULT, oldDimmediconESet));
	}

	public boolean isSetDimmedicon() {
		return (ALL_FLAGS & DIMMEDICON_ESETFLAG) != 0;
	}

	public String getWorkflowId() {
		return workflowId;
	}

	public void setWorkflowId(String newWorkflowId) {
		String oldWorkflowId = workflowId;
		workflowId = newWorkflowId;
		boolean oldWorkflowIdESet = (ALL_FLAGS & WORKFLOW_ID_ESETFLAG) != 0;
		ALL_FLAGS |= WORKFLOW_ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 6, oldWorkflowId, workflowId, !oldWorkflowIdESet));
	}

	public void unsetWorkflowId() {
		String oldWorkflowId = workflowId;
		boolean oldWorkflowIdESet = (ALL_FLAGS & WORKFLOW_ID_ESETFLAG) != 0;
		workflowId = WORKFLOW_ID_EDEFAULT;
		ALL_FLAGS &= ~WORKFLOW_ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 6, oldWorkflowId, WORKFLOW_ID_EDEFAULT, oldWorkflowIdESet));
	}

	public boolean isSetWorkflowId() {
		return (ALL_FLAGS & WORKFLOW_ID_ESETFLAG) != 0;
	}

	/**
	 * Creates the list on first access and keeps it for the life of the object. Feature ID 7 ties
	 * its notifications to the editorBindings feature. The elements are references, so the list
	 * does not take ownership of the bindings.
	 */
	public List getEditorBindings() {
		if (editorBindings == null) {
			editorBindings = new EObjectResolvingEList.Unsettable(EditorBinding.class, this, 7);
		}
		return editorBindings;
	}

	/**
	 * Does nothing if the list was never created, because an absent list already counts as unset.
	 */
	public void unsetEditorBindings() {
		if (editorBindings != null) ((InternalEList.Unsettable)editorBindings).unset();
	}

	/**
	 * Checks for null first so that asking about set state never creates the list.
	 */
	public boolean isSetEditorBindings() {
		return editorBindings != null && ((InternalEList.Unsettable)editorBindings).isSet();
	}

	/**
	 * Created on first access with feature ID 8. Because the list is unique, adding a string that
	 * is already present leaves the list unchanged.
	 */
	public List getAliases() {
		if (aliases == null) {
			aliases = new EDataTypeUniqueEList.Unsettable(String.class, this, 8);
		}
		return aliases;
	}

	public void unsetAliases() {
		if (aliases != null) ((InternalEList.Unsettable)aliases).unset();
	}

	/**
	 * Returns false without creating the list if aliases has never been accessed.
	 */
	public boolean isSetAliases() {
		return aliases != null && ((InternalEList.Unsettable)aliases).isSet();
	}

	/**
	 * The numeric cases must match the feature IDs used in the notifications and in the list
	 * constructors (0 to 8), and the feature order of DtoPackage.Literals.WORK_ITEM_TYPE. Any
	 * other ID goes to the superclass. The resolve flag is ignored here because the bindings list
	 * is returned as a whole.
	 */
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case 0:
				return getCategory();
			case 1:
				return getName();
			case 2:
				return getId();
			case 3:
				return getIcon();
			case 4:
				return getIconUrl();
			case 5:
				return getDimmedicon();
			case 6:
				return getWorkflowId();
			case 7:
				return getEditorBindings();
			case 8:
				return getAliases();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	/**
	 * A value that is not a String for IDs 0 to 6, or not a Collection for IDs 7 and 8, throws
	 * ClassCastException before any field changes.
	 */
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case 0:
				setCategory((String)newValue);
				return;
			case 1:
				setName((String)newValue);
				return;
			case 2:
				setId((String)newValue);
				return;
			case 3:
				setIcon((String)newValue);
				return;
			case 4:
				setIconUrl((String)newValue);
				return;
			case 5:
				setDimmedicon((String)newValue);
				return;
			case 6:
				setWorkflowId((String)newValue);
				return;
			// The list is cleared before the new elements are added, so the call replaces the
			// contents rather than appending. If addAll throws, for example on a null value, the
			// list stays empty.
			case 7:
				getEditorBindings().clear();
				getEditorBindings().addAll((Collection)newValue);
				return;
			// The aliases list keeps each string only once, so duplicates in the new collection
			// are dropped.
			case 8:
				getAliases().clear();
				getAliases().addAll((Collection)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	/**
	 * Each case returns the attribute to its default and clears its set state. For the lists this
	 * goes through the list's own unset, not ALL_FLAGS.
	 */
	public void eUnset(int featureID) {
		switch (featureID) {
			case 0:
				unsetCategory();
				return;
			case 1:
				unsetName();
				return;
			case 2:
				unsetId();
				return;
			case 3:
				unsetIcon();
				return;
			case 4:
				unsetIconUrl();
				return;
			case 5:
				unsetDimmedicon();
				return;
			case 6:
				unsetWorkflowId();
				return;
			case 7:
				unsetEditorBindings();
				return;
			case 8:
				unsetAliases();
				return;
		}
		super.eUnset(featureID);
	}

	/**
	 * Reports explicit set state, not whether a value differs from its default. An attribute set
	 * to null counts as set.
	 */
	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case 0:
				return isSetCategory();
			case 1:
				return isSetName();
			case 2:
				return isSetId();
			case 3:
				return isSetIcon();
			case 4:
				return isSetIconUrl();
			case 5:
				return isSetDimmedicon();
			case 6:
				return isSetWorkflowId();
			case 7:
				return isSetEditorBindings();
			case 8:
				return isSetAliases();
		}
		return super.eIsSet(featureID);
	}

	/**
	 * A proxy prints only the superclass form, because its attributes have not been loaded.
	 */
	public String toString() {
		if (eIsProxy()) return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (category: ");
		// Each attribute prints "<unset>" when its flag bit is clear, even though the field then
		// holds null.
		if ((ALL_FLAGS & CATEGORY_ESETFLAG) != 0) result.append(category); else result.append("<unset>");
		result.append(", name: ");
		if ((ALL_FLAGS & NAME_ESETFLAG) != 0) result.append(name); else result.append("<unset>");
		result.append(", id: ");
		if ((ALL_FLAGS & ID_ESETFLAG) != 0) result.append(id); else result.append("<unset>");
		result.append(", icon: ");
		if ((ALL_FLAGS & ICON_ESETFLAG) != 0) result.append(icon); else result.append("<unset>");
		result.append(", iconUrl: ");
		if ((ALL_FLAGS & ICON_URL_ESETFLAG) != 0) result.append(iconUrl); else result.append("<unset>");
		result.append(", dimmedicon: ");
		if ((ALL_FLAGS & DIMMEDICON_ESETFLAG) != 0) result.append(dimmedicon); else result.append("<unset>");
		result.append(", workflowId: ");
		if ((ALL_FLAGS & WORKFLOW_ID_ESETFLAG) != 0) result.append(workflowId); else result.append("<unset>");
		// Aliases are printed straight from the field, so this shows "null" if getAliases() was
		// never called. Editor bindings are left out.
		result.append(", aliases: ");
		result.append(aliases);
		result.append(')');
		return result.toString();
	}

} //WorkItemTypeImpl
