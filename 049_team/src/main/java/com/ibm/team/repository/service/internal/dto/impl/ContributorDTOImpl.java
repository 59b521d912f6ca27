/*
 * Holds a contributor record as an EMF data object with six single-valued attributes and a roles
 * string list, and tracks for each one whether it has been explicitly set. Boolean values and all
 * "is set" markers are bits in ALL_FLAGS, an int this class inherits rather than declares; string
 * values live in their own fields. Each setter and unsetter captures the old value and old set
 * state before changing anything. It then notifies listeners with the real feature ID, which is a
 * local index plus EOFFSET_CORRECTION. The reflective eGet, eSet, eUnset and eIsSet subtract that
 * offset to route to the typed accessors and pass any other ID to the superclass.
 */
package com.ibm.team.repository.service.internal.dto.impl;

import com.ibm.team.repository.service.internal.dto.ContributorDTO;
import com.ibm.team.repository.service.internal.dto.DtoPackage;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.util.EDataTypeUniqueEList;
import org.eclipse.emf.ecore.util.InternalEList;

/**
 * Bits 2 through 9 of ALL_FLAGS belong to this class: a value bit for each boolean attribute and a
 * set bit for each of the six single-valued attributes. Roles keeps its set state inside its own
 * list instead of in a bit.
 */
public class ContributorDTOImpl extends RepoItemImpl implements ContributorDTO {
    /**
     * The default value of the '{@link #isArchived() <em>Archived</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #isArchived()
     * @ordered
     */
    protected static final boolean ARCHIVED_EDEFAULT = false;

    /**
     * The cached value of the '{@link #isArchived() <em>Archived</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #isArchived()
     * @ordered
     */
	protected static final int ARCHIVED_EFLAG = 1 << 2;
	/**
	 * Set marker for archived, kept separate from ARCHIVED_EFLAG so that a stored false can be
	 * told apart from a false that was never set. Both bits must stay distinct from every other
	 * flag in ALL_FLAGS.
	 */
	protected static final int ARCHIVED_ESETFLAG = 1 << 3;

    /**
     * The default value of the '{@link #getEmailAddress() <em>Email Address</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #getEmailAddress()
     * @ordered
     */
    protected static final String EMAIL_ADDRESS_EDEFAULT = null;

    /**
     * The cached value of the '{@link #getEmailAddress() <em>Email Address</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #getEmailAddress()
     * @ordered
     */
    protected String emailAddress = EMAIL_ADDRESS_EDEFAULT;
	/**
	 * Setting the email to null still turns this bit on, so isSetEmailAddress reports true while
	 * getEmailAddress returns null.
	 */
	protected static final int EMAIL_ADDRESS_ESETFLAG = 1 << 4;

    /**
     * The default value of the '{@link #getName() <em>Name</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #getName()
     * @ordered
     */
    protected static final String NAME_EDEFAULT = null;

    /**
     * The cached value of the '{@link #getName() <em>Name</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #getName()
     * @ordered
     */
    protected String name = NAME_EDEFAULT;
	protected static final int NAME_ESETFLAG = 1 << 5;

    /**
     * The default value of the '{@link #isPhotoExists() <em>Photo Exists</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #isPhotoExists()
     * @ordered
     */
    protected static final boolean PHOTO_EXISTS_EDEFAULT = false;

    /**
     * The cached value of the '{@link #isPhotoExists() <em>Photo Exists</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #isPhotoExists()
     * @ordered
     */
	protected static final int PHOTO_EXISTS_EFLAG = 1 << 6;
	/**
	 * photoExists uses the same value-bit and set-bit pair as archived, at bits 6 and 7.
	 */
	protected static final int PHOTO_EXISTS_ESETFLAG = 1 << 7;

    /**
     * The default value of the '{@link #getUri() <em>Uri</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #getUri()
     * @ordered
     */
    protected static final String URI_EDEFAULT = null;

    /**
     * The cached value of the '{@link #getUri() <em>Uri</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #getUri()
     * @ordered
     */
    protected String uri = URI_EDEFAULT;
	protected static final int URI_ESETFLAG = 1 << 8;

    /**
     * The default value of the '{@link #getUserId() <em>User Id</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #getUserId()
     * @ordered
     */
    protected static final String USER_ID_EDEFAULT = null;

    /**
     * The cached value of the '{@link #getUserId() <em>User Id</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #getUserId()
     * @ordered
     */
    protected String userId = USER_ID_EDEFAULT;
	protected static final int USER_ID_ESETFLAG = 1 << 9;

    /**
     * The cached value of the '{@link #getRoles() <em>Roles</em>}' attribute list.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #getRoles()
     * @ordered
     */
    protected EList roles;

    protected ContributorDTOImpl() {
        super();
    }

    protected EClass eStaticClass() {
        return DtoPackage.Literals.CONTRIBUTOR_DTO;
    }

    /**
     * Reads only the value bit, so after unsetArchived it returns false, the default, with no way
     * to tell unset from stored false.
     */
    public boolean isArchived() {
		if ((ALL_FLAGS & ARCHIVED_EFLAG) != 0) return true;
		return false;
	}

    /**
     * Reads the old value and old set bit before overwriting them. The notification's last
     * argument is true only when the attribute was not set before, which marks a change of set
     * state as well as of value. Example: with both bits off, setArchived(true) turns on bits 2
     * and 3 (values 4 and 8) and, if listeners exist, sends SET from false to true with that
     * argument true.
     */
    public void setArchived(boolean newArchived) {
		boolean oldArchived = (ALL_FLAGS & ARCHIVED_EFLAG) != 0;
		if (newArchived)
			ALL_FLAGS |= ARCHIVED_EFLAG;
		else
			ALL_FLAGS &= ~ARCHIVED_EFLAG;
		boolean oldArchivedESet = (ALL_FLAGS & ARCHIVED_ESETFLAG) != 0;
		ALL_FLAGS |= ARCHIVED_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 2 + EOFFSET_CORRECTION, oldArchived, newArchived, !oldArchivedESet));
    }

    /**
     * Clears both the value bit and the set bit, so archived reads false afterwards. The
     * notification's last argument is the old set state, so unsetting an attribute that was never
     * set reports no change of set state.
     */
    public void unsetArchived() {
		boolean oldArchived = (ALL_FLAGS & ARCHIVED_EFLAG) != 0;
		boolean oldArchivedESet = (ALL_FLAGS & ARCHIVED_ESETFLAG) != 0;
		ALL_FLAGS &= ~ARCHIVED_EFLAG;
		ALL_FLAGS &= ~ARCHIVED_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 2 + EOFFSET_CORRECTION, oldArchived, ARCHIVED_EDEFAULT, oldArchivedESet));
    }

    /**
     * Tells a stored false apart from a default false, which isArchived alone cannot do.
     */
    public boolean isSetArchived() {
		if ((ALL_FLAGS & ARCHIVED_ESETFLAG) != 0) return true;
		return false;
	}

    public String getEmailAddress() {
        return emailAddress;
    }

    /**
     * Stores the value even when it equals the old one and marks the attribute set in every case,
     * so a notification goes out on each call whenever listeners are present.
     */
    public void setEmailAddress(String newEmailAddress) {
        String oldEmailAddress = emailAddress;
        emailAddress = newEmailAddress;
		boolean oldEmailAddressESet = (ALL_FLAGS & EMAIL_ADDRESS_ESETFLAG) != 0;
		ALL_FLAGS |= EMAIL_ADDRESS_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 3 + EOFFSET_CORRECTION, oldEmailAddress, emailAddress, !oldEmailAddressESet));
    }

    /**
     * Restores the null default and clears the set bit. The old value and old set state go into
     * the UNSET notification.
     */
    public void unsetEmailAddress() {
		String oldEmailAddress = emailAddress;
		boolean oldEmailAddressESet = (ALL_FLAGS & EMAIL_ADDRESS_ESETFLAG) != 0;
		emailAddress = EMAIL_ADDRESS_EDEFAULT;
		ALL_FLAGS &= ~EMAIL_ADDRESS_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 3 + EOFFSET_CORRECTION, oldEmailAddress, EMAIL_ADDRESS_EDEFAULT, oldEmailAddressESet));
	}

	public boolean isSetEmailAddress() {
		if ((ALL_FLAGS & EMAIL_ADDRESS_ESETFLAG) != 0) return true;
		return false;
	}

    public String getName() {
        return name;
    }

    /**
     * Same pattern as setEmailAddress, with local feature index 4.
     */
    public void setName(String newName) {
        String oldName = name;
        name = newName;
		boolean oldNameESet = (ALL_FLAGS & NAME_ESETFLAG) != 0;
		ALL_FLAGS |= NAME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 4 + EOFFSET_CORRECTION, oldName, name, !oldNameESet));
    }

    public void unsetName() {
		String oldName = name;
		boolean oldNameESet = (ALL_FLAGS & NAME_ESETFLAG) != 0;
		name = NAME_EDEFAULT;
		ALL_FLAGS &= ~NAME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 4 + EOFFSET_CORRECTION, oldName, NAME_EDEFAULT, oldNameESet));
	}

	public boolean isSetName() {
		if ((ALL_FLAGS & NAME_ESETFLAG) != 0) return true;
		return false;
	}

    /**
     * Like isArchived, reads value bit 6 without checking whether the attribute has been set.
     */
    public boolean isPhotoExists() {
		if ((ALL_FLAGS & PHOTO_EXISTS_EFLAG) != 0) return true;
		return false;
	}

    /**
     * Same two-bit pattern as setArchived, using bits 6 and 7 and local feature index 5.
     */
    public void setPhotoExists(boolean newPhotoExists) {
		boolean oldPhotoExists = (ALL_FLAGS & PHOTO_EXISTS_EFLAG) != 0;
		if (newPhotoExists)
			ALL_FLAGS |= PHOTO_EXISTS_EFLAG;
		else
			ALL_FLAGS &= ~PHOTO_EXISTS_EFLAG;
		boolean oldPhotoExistsESet = (ALL_FLAGS & PHOTO_EXISTS_ESETFLAG) != 0;
		ALL_FLAGS |= PHOTO_EXISTS_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 5 + EOFFSET_CORRECTION, oldPhotoExists, newPhotoExists, !oldPhotoExistsESet));
    }

    /**
     * Clears both photoExists bits, leaving the value at the false default.
     */
    public void unsetPhotoExists() {
		boolean oldPhotoExists = (ALL_FLAGS & PHOTO_EXISTS_EFLAG) != 0;
		boolean oldPhotoExistsESet = (ALL_FLAGS & PHOTO_EXISTS_ESETFLAG) != 0;
		ALL_FLAGS &= ~PHOTO_EXISTS_EFLAG;
		ALL_FLAGS &= ~PHOTO_EXISTS_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 5 + EOFFSET_CORRECTION, oldPhotoExists, PHOTO_EXISTS_EDEFAULT, oldPhotoExistsESet));
	}

	public boolean isSetPhotoExists() {
		if ((ALL_FLAGS & PHOTO_EXISTS_ESETFLAG) != 0) return true;
		return false;
	}

    public String getUserId() {
        return userId;
    }

    /**
     * userId uses local index 7 and uri uses index 6, matching the cases in eGet, eSet, eUnset and
     * eIsSet. These numbers must change together with those cases.
     */
    public void setUserId(String newUserId) {
        String oldUserId = userId;
        userId = newUserId;
		boolean oldUserIdESet = (ALL_FLAGS & USER_ID_ESETFLAG) != 0;
		ALL_FLAGS |= USER_ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 7 + EOFFSET_CORRECTION, oldUserId, userId, !oldUserIdESet));
    }

    public void unsetUserId() {
		String oldUserId = userId;
		boolean oldUserIdESet = (ALL_FLAGS & USER_ID_ESETFLAG) != 0;
		userId = USER_ID_EDEFAULT;
		ALL_FLAGS &= ~USER_ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 7 + EOFFSET_CORRECTION, oldUserId, USER_ID_EDEFAULT, oldUserIdESet));
	}

	public boolean isSetUserId() {
		if ((ALL_FLAGS & USER_ID_ESETFLAG) != 0) return true;
		return false;
	}

    /**
     * Creates the list on the first call and binds it to this object and local index 8, so every
     * later call returns the same live list. The list holds Strings, rejects duplicates and tracks
     * its own set state, which is why roles has no ALL_FLAGS bit.
     */
    public List getRoles() {
        if (roles == null) {
            roles = new EDataTypeUniqueEList.Unsettable(String.class, this, 8 + EOFFSET_CORRECTION);
        }
        return roles;
    }

    /**
     * If the list was never created, there is nothing to unset and no notification is sent.
     * Otherwise the list clears its contents and its own set marker.
     */
    public void unsetRoles() {
		if (roles != null) ((InternalEList.Unsettable)roles).unset();
	}

	/**
	 * Returns false while the list has never been created, even though getRoles would create it as
	 * an empty, unset list.
	 */
	public boolean isSetRoles() {
		if (roles != null && ((InternalEList.Unsettable)roles).isSet()) return true;
		return false;
	}

    public String getUri() {
        return uri;
    }

    /**
     * Same pattern as setEmailAddress, with local feature index 6.
     */
    public void setUri(String newUri) {
        String oldUri = uri;
        uri = newUri;
		boolean oldUriESet = (ALL_FLAGS & URI_ESETFLAG) != 0;
		ALL_FLAGS |= URI_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 6 + EOFFSET_CORRECTION, oldUri, uri, !oldUriESet));
    }

    /**
     * Restores the null default, clears set bit 8 and reports the old set state.
     */
    public void unsetUri() {
		String oldUri = uri;
		boolean oldUriESet = (ALL_FLAGS & URI_ESETFLAG) != 0;
		uri = URI_EDEFAULT;
		ALL_FLAGS &= ~URI_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 6 + EOFFSET_CORRECTION, oldUri, URI_EDEFAULT, oldUriESet));
	}

	public boolean isSetUri() {
		if ((ALL_FLAGS & URI_ESETFLAG) != 0) return true;
		return false;
	}

	// Shifts the actual feature IDs so that this class's own features are numbered from 2 (archived) to 8 (roles)
	private static final int EOFFSET_CORRECTION = DtoPackage.Literals.CONTRIBUTOR_DTO.getFeatureID(DtoPackage.Literals.CONTRIBUTOR_DTO__ARCHIVED) - 2;

	/**
	 * Subtracts the offset to get the local index. The resolve and coreType flags do not affect
	 * these attributes and are only passed on for inherited IDs. Booleans come back as the shared
	 * Boolean.TRUE or Boolean.FALSE. Example: if the offset were 8, feature ID 13 would give index
	 * 5 and return isPhotoExists().
	 */
	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 2: // archived
				return isArchived() ? Boolean.TRUE : Boolean.FALSE;
			case 3: // emailAddress
				return getEmailAddress();
			case 4: // name
				return getName();
			case 5: // photoExists
				return isPhotoExists() ? Boolean.TRUE : Boolean.FALSE;
			case 6: // uri
				return getUri();
			case 7: // userId
				return getUserId();
			case 8: // roles
				return getRoles();
		}
		// Any ID whose local index falls outside 2 to 8 belongs to the superclass.
		return super.eGet(featureID, resolve, coreType);
	}

	/**
	 * Casts the value to the attribute's type. For index 2 or 5, a non-Boolean throws
	 * ClassCastException and a null throws NullPointerException when unboxed. The string
	 * attributes accept null and still count as set.
	 */
	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 2:
				setArchived(((Boolean)newValue).booleanValue());
				return;
			case 3:
				setEmailAddress((String)newValue);
				return;
			case 4:
				setName((String)newValue);
				return;
			case 5:
				setPhotoExists(((Boolean)newValue).booleanValue());
				return;
			case 6:
				setUri((String)newValue);
				return;
			case 7:
				setUserId((String)newValue);
				return;
			case 8:
				// Roles are replaced as a whole: the list is emptied, then refilled from newValue,
				// which must be a Collection; the unique list drops repeated strings.
				getRoles().clear();
				getRoles().addAll((Collection)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	/**
	 * Each typed unset method restores its default and clears its own set marker.
	 */
	@Override
	public void eUnset(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 2:
				unsetArchived();
				return;
			case 3:
				unsetEmailAddress();
				return;
			case 4:
				unsetName();
				return;
			case 5:
				unsetPhotoExists();
				return;
			case 6:
				unsetUri();
				return;
			case 7:
				unsetUserId();
				return;
			case 8:
				unsetRoles();
				return;
		}
		super.eUnset(featureID);
	}

	/**
	 * Reports explicit set state, not whether the value differs from its default, so an attribute
	 * set to false or null still counts as set.
	 */
	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 2:
				return isSetArchived();
			case 3:
				return isSetEmailAddress();
			case 4:
				return isSetName();
			case 5:
				return isSetPhotoExists();
			case 6:
				return isSetUri();
			case 7:
				return isSetUserId();
			case 8:
				return isSetRoles();
		}
		return super.eIsSet(featureID);
	}

	/**
	 * For ContributorDTO, a base ID whose local index is 2 to 8 maps to itself, and any other ID
	 * of that interface yields -1. Other interfaces go to the superclass.
	 */
	@Override
	public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass) {
		if (baseClass == ContributorDTO.class) {
			switch (baseFeatureID - EOFFSET_CORRECTION) {
				case 2: return 2 + EOFFSET_CORRECTION;
				case 3: return 3 + EOFFSET_CORRECTION;
				case 4: return 4 + EOFFSET_CORRECTION;
				case 5: return 5 + EOFFSET_CORRECTION;
				case 6: return 6 + EOFFSET_CORRECTION;
				case 7: return 7 + EOFFSET_CORRECTION;
				case 8: return 8 + EOFFSET_CORRECTION;
				default: return -1;
			}
		}
		return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
	}

    /**
     * Proxies print only the superclass form. Otherwise each attribute shows either its value or
     * <unset>, depending on its set bit. Roles prints the list as is, or null if getRoles was
     * never called. Example: with only name set to x, the text ends (archived: <unset>,
     * emailAddress: <unset>, name: x, photoExists: <unset>, uri: <unset>, userId: <unset>, roles:
     * null).
     */
    @Override
    public String toString() {
        if (eIsProxy()) return super.toString();

        StringBuffer result = new StringBuffer(super.toString());
        result.append(" (archived: ");
        // A boolean's value bit is printed only when its set bit is on.
        if ((ALL_FLAGS & ARCHIVED_ESETFLAG) != 0) result.append((ALL_FLAGS & ARCHIVED_EFLAG) != 0); else result.append("<unset>");
        result.append(", emailAddress: ");
        if ((ALL_FLAGS & EMAIL_ADDRESS_ESETFLAG) != 0) result.append(emailAddress); else result.append("<unset>");
        result.append(", name: ");
        if ((ALL_FLAGS & NAME_ESETFLAG) != 0) result.append(name); else result.append("<unset>");
        result.append(", photoExists: ");
        if ((ALL_FLAGS & PHOTO_EXISTS_ESETFLAG) != 0) result.append((ALL_FLAGS & PHOTO_EXISTS_EFLAG) != 0); else result.append("<unset>");
        result.append(", uri: ");
        if ((ALL_FLAGS & URI_ESETFLAG) != 0) result.append(uri); else result.append("<unset>");
        result.append(", userId: ");
        if ((ALL_FLAGS & USER_ID_ESETFLAG) != 0) result.append(userId); else result.append("<unset>");
        result.append(", roles: ");
        result.append(roles);
        result.append(')');
        return result.toString();
    }

} //ContributorDTOImpl
