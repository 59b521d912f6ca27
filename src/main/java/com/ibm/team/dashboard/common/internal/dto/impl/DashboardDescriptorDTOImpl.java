/*
 * Holds a dashboard description as an EMF object with seven features numbered 0 to 6: four string
 * attributes id, itemId, title and url, a user reference to a ContributorDTO, and two boolean
 * attributes shared and default. All set-state lives in the single int ALL_FLAGS, one bit per
 * feature. The two booleans also keep their values there rather than in fields, so bits 5 and 7
 * hold values while bits 6 and 8 hold their set-state. Each feature has a setter, an unsetter and
 * an is-set test that keep these bits in step with the notifications they send, and the reflective
 * eGet, eSet, eUnset and eIsSet dispatch on the feature number to them. toString prints each
 * attribute, or <unset>, from those same bits.
 */
package com.ibm.team.dashboard.common.internal.dto.impl;

import com.ibm.team.dashboard.common.internal.dto.ContributorDTO;
import com.ibm.team.dashboard.common.internal.dto.DashboardDescriptorDTO;
import com.ibm.team.dashboard.common.internal.dto.DtoPackage;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;

public class DashboardDescriptorDTOImpl extends EObjectImpl implements
		DashboardDescriptorDTO {
	/**
	 * Bit set holding the set-state of each feature and the boolean attribute values.
	 */
	protected int ALL_FLAGS = 0;
	/**
	 * The default value of the '{@link #getId() <em>Id</em>}' attribute.
	 */
	protected static final String ID_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getId() <em>Id</em>}' attribute.
	 */
	protected String id = ID_EDEFAULT;
	/**
	 * The flag indicating whether the idattribute has been set.
	 */
	protected static final int ID_ESETFLAG = 1 << 0;

	/**
	 * The default value of the '{@link #getItemId() <em>Item Id</em>}' attribute.
	 */
	protected static final String ITEM_ID_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getItemId() <em>Item Id</em>}' attribute.
	 */
	protected String itemId = ITEM_ID_EDEFAULT;
	/**
	 * The flag indicating whether the itemIdattribute has been set.
	 */
	protected static final int ITEM_ID_ESETFLAG = 1 << 1;

	/**
	 * The default value of the '{@link #getTitle() <em>Title</em>}' attribute.
	 */
	protected static final String TITLE_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getTitle() <em>Title</em>}' attribute.
	 */
	protected String title = TITLE_EDEFAULT;
	/**
	 * The flag indicating whether the titleattribute has been set.
	 */
	protected static final int TITLE_ESETFLAG = 1 << 2;

	/**
	 * The default value of the '{@link #getUrl() <em>Url</em>}' attribute.
	 */
	protected static final String URL_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getUrl() <em>Url</em>}' attribute.
	 */
	protected String url = URL_EDEFAULT;
	/**
	 * The flag indicating whether the urlattribute has been set.
	 */
	protected static final int URL_ESETFLAG = 1 << 3;

	/**
	 * The cached value of the '{@link #getUser() <em>User</em>}' reference.
	 */
	protected ContributorDTO user;
	/**
	 * The flag indicating whether the userreference has been set.
	 */
	protected static final int USER_ESETFLAG = 1 << 4;

	/**
	 * The default value of the '{@link #isShared() <em>Shared</em>}' attribute.
	 */
	protected static final boolean SHARED_EDEFAULT = false;

	/**
	 * The flag representing the value of the '{@link #isShared() <em>Shared</em>}' attribute.
	 */
	protected static final int SHARED_EFLAG = 1 << 5;
	/**
	 * The flag indicating whether the sharedattribute has been set.
	 */
	protected static final int SHARED_ESETFLAG = 1 << 6;

	/**
	 * The default value of the '{@link #isDefault() <em>Default</em>}' attribute.
	 */
	protected static final boolean DEFAULT_EDEFAULT = false;

	/**
	 * The flag representing the value of the '{@link #isDefault() <em>Default</em>}' attribute.
	 */
	protected static final int DEFAULT_EFLAG = 1 << 7;
	/**
	 * The flag indicating whether the defaultattribute has been set.
	 */
	protected static final int DEFAULT_ESETFLAG = 1 << 8;

	/**
	 * Starts with every string and the user null and ALL_FLAGS at 0, so both booleans read false
	 * and no feature counts as set.
	 */
	protected DashboardDescriptorDTOImpl() {
		super();
	}

	protected EClass eStaticClass() {
		return DtoPackage.Literals.DASHBOARD_DESCRIPTOR_DTO;
	}

	/**
	 * Plain field read; unlike getUser there is no proxy to resolve for a string attribute.
	 */
	public String getId() {
		return id;
	}

	public void setId(String newId) {
		String oldId = id;
		id = newId;
		// The old set-state is read before the bit is raised, so the SET notice carries true only
		// for the first set after construction or an unset; setting null still marks id as set.
		boolean oldIdESet = (ALL_FLAGS & ID_ESETFLAG) != 0;
		ALL_FLAGS |= ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 0, oldId, id, !oldIdESet));
	}

	public void unsetId() {
		String oldId = id;
		boolean oldIdESet = (ALL_FLAGS & ID_ESETFLAG) != 0;
		// Restores the null default and clears only the id bit, leaving the other features' bits
		// in ALL_FLAGS untouched.
		id = ID_EDEFAULT;
		ALL_FLAGS &= ~ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 0, oldId, ID_EDEFAULT, oldIdESet));
	}

	/**
	 * Answers from the set bit alone, so an id explicitly set to null returns true while a fresh
	 * object returns false.
	 */
	public boolean isSetId() {
		if ((ALL_FLAGS & ID_ESETFLAG) != 0)
			return true;
		return false;
	}

	public String getItemId() {
		return itemId;
	}

	/**
	 * itemId, title and url below repeat the id pattern with feature numbers 1, 2 and 3 and set
	 * bits 1 << 1, 1 << 2 and 1 << 3.
	 */
	public void setItemId(String newItemId) {
		String oldItemId = itemId;
		itemId = newItemId;
		boolean oldItemIdESet = (ALL_FLAGS & ITEM_ID_ESETFLAG) != 0;
		ALL_FLAGS |= ITEM_ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 1, oldItemId, itemId, !oldItemIdESet));
	}

	public void unsetItemId() {
		String oldItemId = itemId;
		boolean oldItemIdESet = (ALL_FLAGS & ITEM_ID_ESETFLAG) != 0;
		itemId = ITEM_ID_EDEFAULT;
		ALL_FLAGS &= ~ITEM_ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 1, oldItemId, ITEM_ID_EDEFAULT, oldItemIdESet));
	}

	public boolean isSetItemId() {
		if ((ALL_FLAGS & ITEM_ID_ESETFLAG) != 0)
			return true;
		return false;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String newTitle) {
		String oldTitle = title;
		title = newTitle;
		boolean oldTitleESet = (ALL_FLAGS & TITLE_ESETFLAG) != 0;
		ALL_FLAGS |= TITLE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 2, oldTitle, title, !oldTitleESet));
	}

	public void unsetTitle() {
		String oldTitle = title;
		boolean oldTitleESet = (ALL_FLAGS & TITLE_ESETFLAG) != 0;
		title = TITLE_EDEFAULT;
		ALL_FLAGS &= ~TITLE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 2, oldTitle, TITLE_EDEFAULT, oldTitleESet));
	}

	public boolean isSetTitle() {
		if ((ALL_FLAGS & TITLE_ESETFLAG) != 0)
			return true;
		return false;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String newUrl) {
		String oldUrl = url;
		url = newUrl;
		boolean oldUrlESet = (ALL_FLAGS & URL_ESETFLAG) != 0;
		ALL_FLAGS |= URL_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 3, oldUrl, url, !oldUrlESet));
	}

	public void unsetUrl() {
		String oldUrl = url;
		boolean oldUrlESet = (ALL_FLAGS & URL_ESETFLAG) != 0;
		url = URL_EDEFAULT;
		ALL_FLAGS &= ~URL_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 3, oldUrl, URL_EDEFAULT, oldUrlESet));
	}

	public boolean isSetUrl() {
		if ((ALL_FLAGS & URL_ESETFLAG) != 0)
			return true;
		return false;
	}

	/**
	 * A proxy user is resolved in place and the result stored, with a RESOLVE notice for feature 4
	 * only if the resolved object differs from the proxy.
	 */
	public ContributorDTO getUser() {
		if (user != null && ((EObject) user).eIsProxy()) {
			InternalEObject oldUser = (InternalEObject) user;
			user = (ContributorDTO) eResolveProxy(oldUser);
			if (user != oldUser) {
				if (eNotificationRequired())
					eNotify(new ENotificationImpl(this, Notification.RESOLVE, 4, oldUser, user));
			}
		}
		return user;
	}

	/**
	 * Returns the stored user without resolving; eGet uses it when resolve is false.
	 */
	public ContributorDTO basicGetUser() {
		return user;
	}

	public void setUser(ContributorDTO newUser) {
		ContributorDTO oldUser = user;
		user = newUser;
		boolean oldUserESet = (ALL_FLAGS & USER_ESETFLAG) != 0;
		ALL_FLAGS |= USER_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 4, oldUser, user, !oldUserESet));
	}

	public void unsetUser() {
		ContributorDTO oldUser = user;
		boolean oldUserESet = (ALL_FLAGS & USER_ESETFLAG) != 0;
		user = null;
		ALL_FLAGS &= ~USER_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 4, oldUser, null, oldUserESet));
	}

	public boolean isSetUser() {
		if ((ALL_FLAGS & USER_ESETFLAG) != 0)
			return true;
		return false;
	}

	/**
	 * The shared value lives in bit 5 of ALL_FLAGS rather than in a field, so it reads false until
	 * set true.
	 */
	public boolean isShared() {
		if ((ALL_FLAGS & SHARED_EFLAG) != 0)
			return true;
		return false;
	}

	public void setShared(boolean newShared) {
		// The old value must be read before the value bit changes, so the notice can report it.
		boolean oldShared = (ALL_FLAGS & SHARED_EFLAG) != 0;
		// Writes the value bit first, then the set bit: from ALL_FLAGS 0, setShared(true) gives 0
		// | 32 = 32 and then 32 | 64 = 96, while setShared(false) gives 64, so shared reads false
		// yet counts as set.
		if (newShared) ALL_FLAGS |= SHARED_EFLAG; else ALL_FLAGS &= ~SHARED_EFLAG;
		boolean oldSharedESet = (ALL_FLAGS & SHARED_ESETFLAG) != 0;
		ALL_FLAGS |= SHARED_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 5, oldShared, newShared, !oldSharedESet));
	}

	public void unsetShared() {
		boolean oldShared = (ALL_FLAGS & SHARED_EFLAG) != 0;
		boolean oldSharedESet = (ALL_FLAGS & SHARED_ESETFLAG) != 0;
		// Clears both the value bit and the set bit, so from 96 ALL_FLAGS returns to 0 and
		// isShared gives the default false.
		ALL_FLAGS &= ~SHARED_EFLAG;
		ALL_FLAGS &= ~SHARED_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 5, oldShared, SHARED_EDEFAULT, oldSharedESet));
	}

	public boolean isSetShared() {
		if ((ALL_FLAGS & SHARED_ESETFLAG) != 0)
			return true;
		return false;
	}

	public boolean isDefault() {
		if ((ALL_FLAGS & DEFAULT_EFLAG) != 0)
			return true;
		return false;
	}

	/**
	 * Uses bit 7 for the value and bit 8 for the set-state, in the same order of steps as
	 * setShared; from 0, setDefault(true) gives 128 | 256 = 384.
	 */
	public void setDefault(boolean newDefault) {
		boolean oldDefault = (ALL_FLAGS & DEFAULT_EFLAG) != 0;
		if (newDefault) ALL_FLAGS |= DEFAULT_EFLAG; else ALL_FLAGS &= ~DEFAULT_EFLAG;
		boolean oldDefaultESet = (ALL_FLAGS & DEFAULT_ESETFLAG) != 0;
		ALL_FLAGS |= DEFAULT_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 6, oldDefault, newDefault, !oldDefaultESet));
	}

	public void unsetDefault() {
		boolean oldDefault = (ALL_FLAGS & DEFAULT_EFLAG) != 0;
		boolean oldDefaultESet = (ALL_FLAGS & DEFAULT_ESETFLAG) != 0;
		ALL_FLAGS &= ~DEFAULT_EFLAG;
		ALL_FLAGS &= ~DEFAULT_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 6, oldDefault, DEFAULT_EDEFAULT, oldDefaultESet));
	}

	public boolean isSetDefault() {
		if ((ALL_FLAGS & DEFAULT_ESETFLAG) != 0)
			return true;
		return false;
	}

	/**
	 * Feature numbers follow the declaration order; the user is resolved only when resolve is
	 * true, and both booleans are returned boxed as Boolean.TRUE or Boolean.FALSE.
	 */
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case 0:
				return getId();
			case 1:
				return getItemId();
			case 2:
				return getTitle();
			case 3:
				return getUrl();
			case 4:
				if (resolve) return getUser();
				return basicGetUser();
			case 5:
				return isShared() ? Boolean.TRUE : Boolean.FALSE;
			case 6:
				return isDefault() ? Boolean.TRUE : Boolean.FALSE;
		}
		return super.eGet(featureID, resolve, coreType);
	}

	/**
	 * newValue is cast to the feature's type; for features 5 and 6 the Boolean is unboxed, so null
	 * throws NullPointerException and a non-Boolean throws ClassCastException.
	 */
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case 0:
				setId((String)newValue);
				return;
			case 1:
				setItemId((String)newValue);
				return;
			case 2:
				setTitle((String)newValue);
				return;
			case 3:
				setUrl((String)newValue);
				return;
			case 4:
				setUser((ContributorDTO)newValue);
				return;
			case 5:
				setShared((Boolean)newValue);
				return;
			case 6:
				setDefault((Boolean)newValue);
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
				unsetItemId();
				return;
			case 2:
				unsetTitle();
				return;
			case 3:
				unsetUrl();
				return;
			case 4:
				unsetUser();
				return;
			case 5:
				unsetShared();
				return;
			case 6:
				unsetDefault();
				return;
		}
		super.eUnset(featureID);
	}

	/**
	 * Reports set bits only; a feature set to its default value still counts as set.
	 */
	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case 0:
				return isSetId();
			case 1:
				return isSetItemId();
			case 2:
				return isSetTitle();
			case 3:
				return isSetUrl();
			case 4:
				return isSetUser();
			case 5:
				return isSetShared();
			case 6:
				return isSetDefault();
		}
		return super.eIsSet(featureID);
	}

	/**
	 * A proxy prints only the superclass form; otherwise each attribute is chosen by its set bit,
	 * so a field set to null prints null while one never set prints <unset>.
	 */
	public String toString() {
		if (eIsProxy()) return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (id: ");
		if ((ALL_FLAGS & ID_ESETFLAG) != 0) result.append(id); else result.append("<unset>");
		result.append(", itemId: ");
		if ((ALL_FLAGS & ITEM_ID_ESETFLAG) != 0) result.append(itemId); else result.append("<unset>");
		result.append(", title: ");
		if ((ALL_FLAGS & TITLE_ESETFLAG) != 0) result.append(title); else result.append("<unset>");
		result.append(", url: ");
		if ((ALL_FLAGS & URL_ESETFLAG) != 0) result.append(url); else result.append("<unset>");
		result.append(", shared: ");
		// For the booleans the set bit chooses between the value bit and <unset>; with ALL_FLAGS
		// at 64, shared prints false.
		if ((ALL_FLAGS & SHARED_ESETFLAG) != 0) result.append((ALL_FLAGS & SHARED_EFLAG) != 0); else result.append("<unset>");
		result.append(", default: ");
		if ((ALL_FLAGS & DEFAULT_ESETFLAG) != 0) result.append((ALL_FLAGS & DEFAULT_EFLAG) != 0); else result.append("<unset>");
		result.append(')');
		return result.toString();
	}

}
