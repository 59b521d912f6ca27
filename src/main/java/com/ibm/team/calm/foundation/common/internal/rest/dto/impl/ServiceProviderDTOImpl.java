package com.ibm.team.calm.foundation.common.internal.rest.dto.impl;

import com.ibm.team.calm.foundation.common.internal.rest.dto.RestPackage;
import com.ibm.team.calm.foundation.common.internal.rest.dto.ServiceProviderDTO;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;

/**
 * <!-- begin-user-doc --> An implementation of the model object '<em><b>Service Provider DTO</b></em>'.
 * <!-- end-user-doc -->
 * <p>
 * The following features are implemented:
 * </p>
 * <ul>
 *   <li>{@link com.ibm.team.calm.foundation.common.internal.rest.dto.impl.ServiceProviderDTOImpl#getServiceDocumentUrl <em>Service Document Url</em>}</li>
 *   <li>{@link com.ibm.team.calm.foundation.common.internal.rest.dto.impl.ServiceProviderDTOImpl#getName <em>Name</em>}</li>
 *   <li>{@link com.ibm.team.calm.foundation.common.internal.rest.dto.impl.ServiceProviderDTOImpl#getItemLinkType <em>Item Link Type</em>}</li>
 *   <li>{@link com.ibm.team.calm.foundation.common.internal.rest.dto.impl.ServiceProviderDTOImpl#getItemLinkName <em>Item Link Name</em>}</li>
 *   <li>{@link com.ibm.team.calm.foundation.common.internal.rest.dto.impl.ServiceProviderDTOImpl#getProjectLinkType <em>Project Link Type</em>}</li>
 *   <li>{@link com.ibm.team.calm.foundation.common.internal.rest.dto.impl.ServiceProviderDTOImpl#isHasSelectionDialog <em>Has Selection Dialog</em>}</li>
 *   <li>{@link com.ibm.team.calm.foundation.common.internal.rest.dto.impl.ServiceProviderDTOImpl#isHasCreationDialog <em>Has Creation Dialog</em>}</li>
 * </ul>
 *
 * @generated
 */
@SuppressWarnings("restriction")
public class ServiceProviderDTOImpl extends EObjectImpl implements ServiceProviderDTO {
	
	/**
	 * A set of bit flags representing the values of boolean attributes and whether unsettable features have been set.
	 * @generated
	 */
	protected int ALL_FLAGS = 0;

	/**
	 * The default value of the '{@link #getServiceDocumentUrl() <em>Service Document Url</em>}' attribute.
	 * @see #getServiceDocumentUrl()
	 * @generated
	 * @ordered
	 */
	protected static final String SERVICE_DOCUMENT_URL_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getServiceDocumentUrl() <em>Service Document Url</em>}' attribute.
	 * @see #getServiceDocumentUrl()
	 * @generated
	 * @ordered
	 */
	protected String serviceDocumentUrl = SERVICE_DOCUMENT_URL_EDEFAULT;

	/**
	 * This is true if the Service Document Url attribute has been set.
	 * @generated NOT
	 * @ordered
	 */
	protected static final int SERVICE_DOCUMENT_URL_ESETFLAG = 1 << 0;

	/**
	 * The default value of the '{@link #getName() <em>Name</em>}' attribute.
	 * @see #getName()
	 * @generated
	 * @ordered
	 */
	protected static final String NAME_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getName() <em>Name</em>}' attribute.
	 * @see #getName()
	 * @generated
	 * @ordered
	 */
	protected String name = NAME_EDEFAULT;

	/**
	 * This is true if the Name attribute has been set.
	 * @generated NOT
	 * @ordered
	 */
	protected static final int NAME_ESETFLAG = 1 << 1;

	/**
	 * The default value of the '{@link #getItemLinkType() <em>Item Link Type</em>}' attribute.
	 * @see #getItemLinkType()
	 * @generated
	 * @ordered
	 */
	protected static final String ITEM_LINK_TYPE_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getItemLinkType() <em>Item Link Type</em>}' attribute.
	 * @see #getItemLinkType()
	 * @generated
	 * @ordered
	 */
	protected String itemLinkType = ITEM_LINK_TYPE_EDEFAULT;

	/**
	 * This is true if the Item Link Type attribute has been set.
	 * @generated NOT
	 * @ordered
	 */
	protected static final int ITEM_LINK_TYPE_ESETFLAG = 1 << 2;

	/**
	 * The default value of the '{@link #getItemLinkName() <em>Item Link Name</em>}' attribute.
	 * @see #getItemLinkName()
	 * @generated
	 * @ordered
	 */
	protected static final String ITEM_LINK_NAME_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getItemLinkName() <em>Item Link Name</em>}' attribute.
	 * @see #getItemLinkName()
	 * @generated
	 * @ordered
	 */
	protected String itemLinkName = ITEM_LINK_NAME_EDEFAULT;

	/**
	 * This is true if the Item Link Name attribute has been set.
	 * @generated NOT
	 * @ordered
	 */
	protected static final int ITEM_LINK_NAME_ESETFLAG = 1 << 3;

	/**
	 * The default value of the '{@link #getProjectLinkType() <em>Project Link Type</em>}' attribute.
	 * @see #getProjectLinkType()
	 * @generated
	 * @ordered
	 */
	protected static final String PROJECT_LINK_TYPE_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getProjectLinkType() <em>Project Link Type</em>}' attribute.
	 * @see #getProjectLinkType()
	 * @generated
	 * @ordered
	 */
	protected String projectLinkType = PROJECT_LINK_TYPE_EDEFAULT;

	/**
	 * This is true if the Project Link Type attribute has been set.
	 * @generated NOT
	 * @ordered
	 */
	protected static final int PROJECT_LINK_TYPE_ESETFLAG = 1 << 4;

	/**
	 * The default value of the '{@link #isHasSelectionDialog() <em>Has Selection Dialog</em>}' attribute.
	 * @see #isHasSelectionDialog()
	 * @generated
	 * @ordered
	 */
	protected static final boolean HAS_SELECTION_DIALOG_EDEFAULT = false;

	/**
	 * The flag holding the value of the Has Selection Dialog attribute.
	 * @generated NOT
	 * @ordered
	 */
	protected static final int HAS_SELECTION_DIALOG_EFLAG = 1 << 5;
	
	/**
	 * This is true if the Has Selection Dialog attribute has been set.
	 */
	protected static final int HAS_SELECTION_DIALOG_ESETFLAG = 1 << 6;
	

	/**
	 * The default value of the '{@link #isHasCreationDialog() <em>Has Creation Dialog</em>}' attribute.
	 * @see #isHasCreationDialog()
	 * @generated
	 * @ordered
	 */
	protected static final boolean HAS_CREATION_DIALOG_EDEFAULT = false;

	/**
	 * The flag holding the value of the Has Creation Dialog attribute.
	 * @generated NOT
	 * @ordered
	 */
	protected static final int HAS_CREATION_DIALOG_EFLAG = 1 << 7;
	/**
	 * This is true if the Has Creation Dialog attribute has been set.
	 */
	protected static final int HAS_CREATION_DIALOG_ESETFLAG = 1 << 8;

	
	/**
	 * @generated NOT
	 */
	protected ServiceProviderDTOImpl() {
		super();
	}

	/**
	 * @generated NOT
	 */
	@Override
	protected EClass eStaticClass() {
		return RestPackage.Literals.SERVICE_PROVIDER_DTO;
	}

	/**
	 * @generated
	 */
	public String getServiceDocumentUrl() {
		return serviceDocumentUrl;
	}

	/**
	 * @generated
	 */
	public void setServiceDocumentUrl(String newServiceDocumentUrl) {
		String oldServiceDocumentUrl = serviceDocumentUrl;
		serviceDocumentUrl = newServiceDocumentUrl;
		boolean oldServiceDocumentUrlESet = (ALL_FLAGS & SERVICE_DOCUMENT_URL_ESETFLAG) != 0;
		ALL_FLAGS |= SERVICE_DOCUMENT_URL_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 0, oldServiceDocumentUrl, serviceDocumentUrl, !oldServiceDocumentUrlESet));
	}

	/**
	 * @generated
	 */
	public void unsetServiceDocumentUrl() {
		String oldServiceDocumentUrl = serviceDocumentUrl;
		boolean oldServiceDocumentUrlESet = (ALL_FLAGS & SERVICE_DOCUMENT_URL_ESETFLAG) != 0;
		serviceDocumentUrl = SERVICE_DOCUMENT_URL_EDEFAULT;
		ALL_FLAGS &= ~SERVICE_DOCUMENT_URL_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 0, oldServiceDocumentUrl, SERVICE_DOCUMENT_URL_EDEFAULT, oldServiceDocumentUrlESet));
	}

	/**
	 * @generated
	 */
	public boolean isSetServiceDocumentUrl() {
		return (ALL_FLAGS & SERVICE_DOCUMENT_URL_ESETFLAG) != 0;
	}

	/**
	 * @generated
	 */
	public String getName() {
		return name;
	}

	/**
	 * @generated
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
	 * @generated
	 */
	public void unsetName() {
		String oldName = name;
		boolean oldNameESet = (ALL_FLAGS & NAME_ESETFLAG) != 0;
		name = NAME_EDEFAULT;
		ALL_FLAGS &= ~NAME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 1, oldName, NAME_EDEFAULT, oldNameESet));
	}

	/**
	 * @generated
	 */
	public boolean isSetName() {
		return (ALL_FLAGS & NAME_ESETFLAG) != 0;
	}

	/**
	 * @generated
	 */
	public String getItemLinkType() {
		return itemLinkType;
	}

	/**
	 * @generated
	 */
	public void setItemLinkType(String newItemLinkType) {
		String oldItemLinkType = itemLinkType;
		itemLinkType = newItemLinkType;
		boolean oldItemLinkTypeESet = (ALL_FLAGS & ITEM_LINK_TYPE_ESETFLAG) != 0;
		ALL_FLAGS |= ITEM_LINK_TYPE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 2, oldItemLinkType, itemLinkType, !oldItemLinkTypeESet));
	}

	/**
	 * @generated
	 */
	public void unsetItemLinkType() {
		String oldItemLinkType = itemLinkType;
		boolean oldItemLinkTypeESet = (ALL_FLAGS & ITEM_LINK_TYPE_ESETFLAG) != 0;
		itemLinkType = ITEM_LINK_TYPE_EDEFAULT;
		ALL_FLAGS &= ~ITEM_LINK_TYPE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 2, oldItemLinkType, ITEM_LINK_TYPE_EDEFAULT, oldItemLinkTypeESet));
	}

	/**
	 * @generated
	 */
	public boolean isSetItemLinkType() {
		return (ALL_FLAGS & ITEM_LINK_TYPE_ESETFLAG) != 0;
	}

	/**
	 * @generated
	 */
	public String getItemLinkName() {
		return itemLinkName;
	}

	/**
	 * @generated
	 */
	public void setItemLinkName(String newItemLinkName) {
		String oldItemLinkName = itemLinkName;
		itemLinkName = newItemLinkName;
		boolean oldItemLinkNameESet = (ALL_FLAGS & ITEM_LINK_NAME_ESETFLAG) != 0;
		ALL_FLAGS |= ITEM_LINK_NAME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 3, oldItemLinkName, itemLinkName, !oldItemLinkNameESet));
	}

	/**
	 * @generated
	 */
	public void unsetItemLinkName() {
		String oldItemLinkName = itemLinkName;
		boolean oldItemLinkNameESet = (ALL_FLAGS & ITEM_LINK_NAME_ESETFLAG) != 0;
		itemLinkName = ITEM_LINK_NAME_EDEFAULT;
		ALL_FLAGS &= ~ITEM_LINK_NAME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 3, oldItemLinkName, ITEM_LINK_NAME_EDEFAULT, oldItemLinkNameESet));
	}

	/**
	 * @generated
	 */
	public boolean isSetItemLinkName() {
		return (ALL_FLAGS & ITEM_LINK_NAME_ESETFLAG) != 0;
	}

	/**
	 * @generated
	 */
	public String getProjectLinkType() {
		return projectLinkType;
	}

	/**
	 * @generated
	 */
	public void setProjectLinkType(String newProjectLinkType) {
		String oldProjectLinkType = projectLinkType;
		projectLinkType = newProjectLinkType;
		boolean oldProjectLinkTypeESet = (ALL_FLAGS & PROJECT_LINK_TYPE_ESETFLAG) != 0;
		ALL_FLAGS |= PROJECT_LINK_TYPE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 4, oldProjectLinkType, projectLinkType, !oldProjectLinkTypeESet));
	}

	/**
	 * @generated
	 */
	public void unsetProjectLinkType() {
		String oldProjectLinkType = projectLinkType;
		boolean oldProjectLinkTypeESet = (ALL_FLAGS & PROJECT_LINK_TYPE_ESETFLAG) != 0;
		projectLinkType = PROJECT_LINK_TYPE_EDEFAULT;
		ALL_FLAGS &= ~PROJECT_LINK_TYPE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 4, oldProjectLinkType, PROJECT_LINK_TYPE_EDEFAULT, oldProjectLinkTypeESet));
	}

	/**
	 * @generated
	 */
	public boolean isSetProjectLinkType() {
		return (ALL_FLAGS & PROJECT_LINK_TYPE_ESETFLAG) != 0;
	}

	/**
	 * @generated NOT
	 */
	public boolean isHasSelectionDialog() {
		return (ALL_FLAGS & HAS_SELECTION_DIALOG_EFLAG) != 0;
	}

	/**
	 * @generated NOT
	 */
	public void setHasSelectionDialog(boolean newHasSelectionDialog) {
		boolean oldHasSelectionDialog = (ALL_FLAGS & HAS_SELECTION_DIALOG_EFLAG) != 0;
		if (newHasSelectionDialog)
			ALL_FLAGS |= HAS_SELECTION_DIALOG_EFLAG;
		else
			ALL_FLAGS &= ~HAS_SELECTION_DIALOG_EFLAG;
		boolean oldHasSelectionDialogESet = (ALL_FLAGS & HAS_SELECTION_DIALOG_ESETFLAG) != 0;
		ALL_FLAGS |= HAS_SELECTION_DIALOG_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 5, oldHasSelectionDialog, newHasSelectionDialog, !oldHasSelectionDialogESet));
	}

	/**
	 * @generated NOT
	 */
	public void unsetHasSelectionDialog() {
		boolean oldHasSelectionDialog = (ALL_FLAGS & HAS_SELECTION_DIALOG_EFLAG) != 0;
		boolean oldHasSelectionDialogESet = (ALL_FLAGS & HAS_SELECTION_DIALOG_ESETFLAG) != 0;
		// reset the value to the default (false)
		ALL_FLAGS &= ~HAS_SELECTION_DIALOG_EFLAG;
		ALL_FLAGS &= ~HAS_SELECTION_DIALOG_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 5, oldHasSelectionDialog, HAS_SELECTION_DIALOG_EDEFAULT, oldHasSelectionDialogESet));
	}

	/**
	 * @generated NOT
	 */
	public boolean isSetHasSelectionDialog() {
		return (ALL_FLAGS & HAS_SELECTION_DIALOG_ESETFLAG) != 0;
	}

	/**
	 * @generated NOT
	 */
	public boolean isHasCreationDialog() {
		return (ALL_FLAGS & HAS_CREATION_DIALOG_EFLAG) != 0;
	}

	/**
	 * @generated NOT
	 */
	public void setHasCreationDialog(boolean newHasCreationDialog) {
		boolean oldHasCreationDialog = (ALL_FLAGS & HAS_CREATION_DIALOG_EFLAG) != 0;
		if (newHasCreationDialog)
			ALL_FLAGS |= HAS_CREATION_DIALOG_EFLAG;
		else
			ALL_FLAGS &= ~HAS_CREATION_DIALOG_EFLAG;
		boolean oldHasCreationDialogESet = (ALL_FLAGS & HAS_CREATION_DIALOG_ESETFLAG) != 0;
		ALL_FLAGS |= HAS_CREATION_DIALOG_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 6, oldHasCreationDialog, newHasCreationDialog, !oldHasCreationDialogESet));
	}

	/**
	 * @generated NOT
	 */
	public void unsetHasCreationDialog() {
		boolean oldHasCreationDialog = (ALL_FLAGS & HAS_CREATION_DIALOG_EFLAG) != 0;
		boolean oldHasCreationDialogESet = (ALL_FLAGS & HAS_CREATION_DIALOG_ESETFLAG) != 0;
		// reset the value to the default (false)
		ALL_FLAGS &= ~HAS_CREATION_DIALOG_EFLAG;
		ALL_FLAGS &= ~HAS_CREATION_DIALOG_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 6, oldHasCreationDialog, HAS_CREATION_DIALOG_EDEFAULT, oldHasCreationDialogESet));
	}

	/**
	 * @generated NOT
	 */
	public boolean isSetHasCreationDialog() {
		return (ALL_FLAGS & HAS_CREATION_DIALOG_ESETFLAG) != 0;
	}

	/**
	 * @generated
	 */
	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case 0:
				return getServiceDocumentUrl();
			case 1:
				return getName();
			case 2:
				return getItemLinkType();
			case 3:
				return getItemLinkName();
			case 4:
				return getProjectLinkType();
			case 5:
				return isHasSelectionDialog() ? Boolean.TRUE : Boolean.FALSE;
			case 6:
				return isHasCreationDialog() ? Boolean.TRUE : Boolean.FALSE;
		}
		return super.eGet(featureID, resolve, coreType);
	}

	/**
	 * @generated
	 */
	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case 0:
				setServiceDocumentUrl((String)newValue);
				return;
			case 1:
				setName((String)newValue);
				return;
			case 2:
				setItemLinkType((String)newValue);
				return;
			case 3:
				setItemLinkName((String)newValue);
				return;
			case 4:
				setProjectLinkType((String)newValue);
				return;
			case 5:
				setHasSelectionDialog((Boolean)newValue);
				return;
			case 6:
				setHasCreationDialog((Boolean)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	/**
	 * @generated
	 */
	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
			case 0:
				unsetServiceDocumentUrl();
				return;
			case 1:
				unsetName();
				return;
			case 2:
				unsetItemLinkType();
				return;
			case 3:
				unsetItemLinkName();
				return;
			case 4:
				unsetProjectLinkType();
				return;
			case 5:
				unsetHasSelectionDialog();
				return;
			case 6:
				unsetHasCreationDialog();
				return;
		}
		super.eUnset(featureID);
	}

	/**
	 * @generated
	 */
	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case 0:
				return isSetServiceDocumentUrl();
			case 1:
				return isSetName();
			case 2:
				return isSetItemLinkType();
			case 3:
				return isSetItemLinkName();
			case 4:
				return isSetProjectLinkType();
			case 5:
				return isSetHasSelectionDialog();
			case 6:
				return isSetHasCreationDialog();
		}
		return super.eIsSet(featureID);
	}

	/**
	 * @generated NOT
	 */
	@Override
	public String toString() {
		if (eIsProxy())
			return super.toString();
		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (serviceDocumentUrl: ");
		if ((ALL_FLAGS & SERVICE_DOCUMENT_URL_ESETFLAG) != 0)
			result.append(serviceDocumentUrl);
		else
			result.append("<unset>");
		result.append(", name: ");
		if ((ALL_FLAGS & NAME_ESETFLAG) != 0)
			result.append(name);
		else
			result.append("<unset>");
		result.append(", itemLinkType: ");
		if ((ALL_FLAGS & ITEM_LINK_TYPE_ESETFLAG) != 0)
			result.append(itemLinkType);
		else
			result.append("<unset>");
		result.append(", itemLinkName: ");
		if ((ALL_FLAGS & ITEM_LINK_NAME_ESETFLAG) != 0)
			result.append(itemLinkName);
		else
			result.append("<unset>");
		result.append(", projectLinkType: ");
		if ((ALL_FLAGS & PROJECT_LINK_TYPE_ESETFLAG) != 0)
			result.append(projectLinkType);
		else
			result.append("<unset>");
		result.append(", hasSelectionDialog: ");
		if ((ALL_FLAGS &HAS_SELECTION_DIALOG_ESETFLAG) != 0)
			result.append((ALL_FLAGS & HAS_SELECTION_DIALOG_EFLAG) != 0);
		else
			result.append("<unset>");
		result.append(", hasCreationDialog: ");
		if ((ALL_FLAGS & HAS_CREATION_DIALOG_ESETFLAG) != 0)
			result.append((ALL_FLAGS & HAS_CREATION_DIALOG_EFLAG) != 0);
		else
			result.append("<unset>");
		result.append(')');
		return result.toString();
	}

} //ServiceProviderDTOImpl
