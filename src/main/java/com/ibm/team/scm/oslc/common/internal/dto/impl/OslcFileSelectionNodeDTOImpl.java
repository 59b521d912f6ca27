package com.ibm.team.scm.oslc.common.internal.dto.impl;

import com.ibm.team.scm.oslc.common.internal.dto.OslcFileSelectionNodeDTO;
import com.ibm.team.scm.oslc.common.internal.dto.ScmOslcDtoPackage;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;

public class OslcFileSelectionNodeDTOImpl extends EObjectImpl implements OslcFileSelectionNodeDTO {
	/**
	 * The flag representing the value of the '{@link #isLockedByMe() <em>Locked By Me</em>}' attribute.
	 * @see #isLockedByMe()
	 * @generated
	 * @ordered
	 */
	protected static final int LOCKED_BY_ME_EFLAG = 1 << 4;

	/**
	 * The flag representing the value of the '{@link #isLockedByOther() <em>Locked By Other</em>}' attribute.
	 * @see #isLockedByOther()
	 * @generated
	 * @ordered
	 */
	protected static final int LOCKED_BY_OTHER_EFLAG = 1 << 6;

	/**
	 * The flags representing values of attribute that are not their default. This is a combination of the
	 * {@link #NAME_ESETFLAG}, etc. flags, plus the {@link #LOCKED_BY_ME_EFLAG}, {@link #LOCKED_BY_OTHER_EFLAG} flags.
	 * @generated
	 * @ordered
	 */
	protected int ALL_FLAGS = 0;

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
	 * The flag indicating whether the '{@link #getName() <em>Name</em>}' attribute has been set.
	 * @see #getName()
	 * @generated
	 * @ordered
	 */
	protected static final int NAME_ESETFLAG = 1 << 0;

	/**
	 * The default value of the '{@link #getUri() <em>Uri</em>}' attribute.
	 * @see #getUri()
	 * @generated
	 * @ordered
	 */
	protected static final String URI_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getUri() <em>Uri</em>}' attribute.
	 * @see #getUri()
	 * @generated
	 * @ordered
	 */
	protected String uri = URI_EDEFAULT;

	/**
	 * The flag indicating whether the '{@link #getUri() <em>Uri</em>}' attribute has been set.
	 * @see #getUri()
	 * @generated
	 * @ordered
	 */
	protected static final int URI_ESETFLAG = 1 << 1;

	/**
	 * The default value of the '{@link #getId() <em>Id</em>}' attribute.
	 * @see #getId()
	 * @generated
	 * @ordered
	 */
	protected static final String ID_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getId() <em>Id</em>}' attribute.
	 * @see #getId()
	 * @generated
	 * @ordered
	 */
	protected String id = ID_EDEFAULT;

	/**
	 * The flag indicating whether the '{@link #getId() <em>Id</em>}' attribute has been set.
	 * @see #getId()
	 * @generated
	 * @ordered
	 */
	protected static final int ID_ESETFLAG = 1 << 2;

	/**
	 * The default value of the '{@link #getItemType() <em>Item Type</em>}' attribute.
	 * @see #getItemType()
	 * @generated
	 * @ordered
	 */
	protected static final String ITEM_TYPE_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getItemType() <em>Item Type</em>}' attribute.
	 * @see #getItemType()
	 * @generated
	 * @ordered
	 */
	protected String itemType = ITEM_TYPE_EDEFAULT;

	/**
	 * The flag indicating whether the '{@link #getItemType() <em>Item Type</em>}' attribute has been set.
	 * @see #getItemType()
	 * @generated
	 * @ordered
	 */
	protected static final int ITEM_TYPE_ESETFLAG = 1 << 3;

	/**
	 * The default value of the '{@link #isLockedByMe() <em>Locked By Me</em>}' attribute.
	 * @see #isLockedByMe()
	 * @generated
	 * @ordered
	 */
	protected static final boolean LOCKED_BY_ME_EDEFAULT = false;

	/**
	 * The flag indicating whether the '{@link #isLockedByMe() <em>Locked By Me</em>}' attribute has been set.
	 * @see #isLockedByMe()
	 * @generated
	 * @ordered
	 */
	protected static final int LOCKED_BY_ME_ESETFLAG = 1 << 5;

	/**
	 * The default value of the '{@link #isLockedByOther() <em>Locked By Other</em>}' attribute.
	 * @see #isLockedByOther()
	 * @generated
	 * @ordered
	 */
	protected static final boolean LOCKED_BY_OTHER_EDEFAULT = false;

	/**
	 * The flag indicating whether the '{@link #isLockedByOther() <em>Locked By Other</em>}' attribute has been set.
	 * @see #isLockedByOther()
	 * @generated
	 * @ordered
	 */
	protected static final int LOCKED_BY_OTHER_ESETFLAG = 1 << 7;

	protected OslcFileSelectionNodeDTOImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return ScmOslcDtoPackage.Literals.OSLC_FILE_SELECTION_NODE_DTO;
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
			eNotify(new ENotificationImpl(this, Notification.SET, 0, oldName, name, !oldNameESet));
	}

	@Override
	public void unsetName() {
		String oldName = name;
		boolean oldNameESet = (ALL_FLAGS & NAME_ESETFLAG) != 0;
		name = NAME_EDEFAULT;
		ALL_FLAGS &= ~NAME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 0, oldName, NAME_EDEFAULT, oldNameESet));
	}

	@Override
	public boolean isSetName() {
		return (ALL_FLAGS & NAME_ESETFLAG) != 0;
	}

	@Override
	public String getUri() {
		return uri;
	}

	@Override
	public void setUri(String newUri) {
		String oldUri = uri;
		uri = newUri;
		boolean oldUriESet = (ALL_FLAGS & URI_ESETFLAG) != 0;
		ALL_FLAGS |= URI_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 1, oldUri, uri, !oldUriESet));
	}

	@Override
	public void unsetUri() {
		String oldUri = uri;
		boolean oldUriESet = (ALL_FLAGS & URI_ESETFLAG) != 0;
		uri = URI_EDEFAULT;
		ALL_FLAGS &= ~URI_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 1, oldUri, URI_EDEFAULT, oldUriESet));
	}

	@Override
	public boolean isSetUri() {
		return (ALL_FLAGS & URI_ESETFLAG) != 0;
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
			eNotify(new ENotificationImpl(this, Notification.SET, 2, oldId, id, !oldIdESet));
	}

	@Override
	public void unsetId() {
		String oldId = id;
		boolean oldIdESet = (ALL_FLAGS & ID_ESETFLAG) != 0;
		id = ID_EDEFAULT;
		ALL_FLAGS &= ~ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 2, oldId, ID_EDEFAULT, oldIdESet));
	}

	@Override
	public boolean isSetId() {
		return (ALL_FLAGS & ID_ESETFLAG) != 0;
	}

	@Override
	public String getItemType() {
		return itemType;
	}

	@Override
	public void setItemType(String newItemType) {
		String oldItemType = itemType;
		itemType = newItemType;
		boolean oldItemTypeESet = (ALL_FLAGS & ITEM_TYPE_ESETFLAG) != 0;
		ALL_FLAGS |= ITEM_TYPE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 3, oldItemType, itemType, !oldItemTypeESet));
	}

	@Override
	public void unsetItemType() {
		String oldItemType = itemType;
		boolean oldItemTypeESet = (ALL_FLAGS & ITEM_TYPE_ESETFLAG) != 0;
		itemType = ITEM_TYPE_EDEFAULT;
		ALL_FLAGS &= ~ITEM_TYPE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 3, oldItemType, ITEM_TYPE_EDEFAULT,
					oldItemTypeESet));
	}

	@Override
	public boolean isSetItemType() {
		return (ALL_FLAGS & ITEM_TYPE_ESETFLAG) != 0;
	}

	@Override
	public boolean isLockedByMe() {
		return (ALL_FLAGS & LOCKED_BY_ME_EFLAG) != 0;
	}

	@Override
	public void setLockedByMe(boolean newLockedByMe) {
		boolean oldLockedByMe = (ALL_FLAGS & LOCKED_BY_ME_EFLAG) != 0;
		if (newLockedByMe)
			ALL_FLAGS |= LOCKED_BY_ME_EFLAG;
		else
			ALL_FLAGS &= ~LOCKED_BY_ME_EFLAG;
		boolean oldLockedByMeESet = (ALL_FLAGS & LOCKED_BY_ME_ESETFLAG) != 0;
		ALL_FLAGS |= LOCKED_BY_ME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 4, oldLockedByMe, newLockedByMe,
					!oldLockedByMeESet));
	}

	@Override
	public void unsetLockedByMe() {
		boolean oldLockedByMe = (ALL_FLAGS & LOCKED_BY_ME_EFLAG) != 0;
		boolean oldLockedByMeESet = (ALL_FLAGS & LOCKED_BY_ME_ESETFLAG) != 0;
		ALL_FLAGS &= ~LOCKED_BY_ME_EFLAG;
		ALL_FLAGS &= ~LOCKED_BY_ME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 4, oldLockedByMe, LOCKED_BY_ME_EDEFAULT,
					oldLockedByMeESet));
	}

	@Override
	public boolean isSetLockedByMe() {
		return (ALL_FLAGS & LOCKED_BY_ME_ESETFLAG) != 0;
	}

	@Override
	public boolean isLockedByOther() {
		return (ALL_FLAGS & LOCKED_BY_OTHER_EFLAG) != 0;
	}

	@Override
	public void setLockedByOther(boolean newLockedByOther) {
		boolean oldLockedByOther = (ALL_FLAGS & LOCKED_BY_OTHER_EFLAG) != 0;
		if (newLockedByOther)
			ALL_FLAGS |= LOCKED_BY_OTHER_EFLAG;
		else
			ALL_FLAGS &= ~LOCKED_BY_OTHER_EFLAG;
		boolean oldLockedByOtherESet = (ALL_FLAGS & LOCKED_BY_OTHER_ESETFLAG) != 0;
		ALL_FLAGS |= LOCKED_BY_OTHER_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 5, oldLockedByOther, newLockedByOther,
					!oldLockedByOtherESet));
	}

	@Override
	public void unsetLockedByOther() {
		boolean oldLockedByOther = (ALL_FLAGS & LOCKED_BY_OTHER_EFLAG) != 0;
		boolean oldLockedByOtherESet = (ALL_FLAGS & LOCKED_BY_OTHER_ESETFLAG) != 0;
		ALL_FLAGS &= ~LOCKED_BY_OTHER_EFLAG;
		ALL_FLAGS &= ~LOCKED_BY_OTHER_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 5, oldLockedByOther, LOCKED_BY_OTHER_EDEFAULT,
					oldLockedByOtherESet));
	}

	@Override
	public boolean isSetLockedByOther() {
		return (ALL_FLAGS & LOCKED_BY_OTHER_ESETFLAG) != 0;
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
		case 0:
			return getName();
		case 1:
			return getUri();
		case 2:
			return getId();
		case 3:
			return getItemType();
		case 4:
			return isLockedByMe() ? Boolean.TRUE : Boolean.FALSE;
		case 5:
			return isLockedByOther() ? Boolean.TRUE : Boolean.FALSE;
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
		case 0:
			setName((String) newValue);
			return;
		case 1:
			setUri((String) newValue);
			return;
		case 2:
			setId((String) newValue);
			return;
		case 3:
			setItemType((String) newValue);
			return;
		case 4:
			setLockedByMe((Boolean) newValue);
			return;
		case 5:
			setLockedByOther((Boolean) newValue);
			return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
		case 0:
			unsetName();
			return;
		case 1:
			unsetUri();
			return;
		case 2:
			unsetId();
			return;
		case 3:
			unsetItemType();
			return;
		case 4:
			unsetLockedByMe();
			return;
		case 5:
			unsetLockedByOther();
			return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
		case 0:
			return isSetName();
		case 1:
			return isSetUri();
		case 2:
			return isSetId();
		case 3:
			return isSetItemType();
		case 4:
			return isSetLockedByMe();
		case 5:
			return isSetLockedByOther();
		}
		return super.eIsSet(featureID);
	}

	@Override
	public String toString() {
		if (eIsProxy())
			return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (name: ");
		if ((ALL_FLAGS & NAME_ESETFLAG) != 0)
			result.append(name);
		else
			result.append("<unset>");
		result.append(", uri: ");
		if ((ALL_FLAGS & URI_ESETFLAG) != 0)
			result.append(uri);
		else
			result.append("<unset>");
		result.append(", id: ");
		if ((ALL_FLAGS & ID_ESETFLAG) != 0)
			result.append(id);
		else
			result.append("<unset>");
		result.append(", itemType: ");
		if ((ALL_FLAGS & ITEM_TYPE_ESETFLAG) != 0)
			result.append(itemType);
		else
			result.append("<unset>");
		result.append(", lockedByMe: ");
		if ((ALL_FLAGS & LOCKED_BY_ME_ESETFLAG) != 0)
			result.append((ALL_FLAGS & LOCKED_BY_ME_EFLAG) != 0);
		else
			result.append("<unset>");
		result.append(", lockedByOther: ");
		if ((ALL_FLAGS & LOCKED_BY_OTHER_ESETFLAG) != 0)
			result.append((ALL_FLAGS & LOCKED_BY_OTHER_EFLAG) != 0);
		else
			result.append("<unset>");
		result.append(')');
		return result.toString();
	}

} //OslcFileSelectionNodeDTOImpl
