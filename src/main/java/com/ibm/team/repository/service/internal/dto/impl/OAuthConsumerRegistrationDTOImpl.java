/*
 * Holds the fields of an OAuth consumer registration as an EMF object: a key, a trusted flag, a
 * name, a user id, a secret type, a secret, a list of reasons to deny deletion and a registration
 * status. Every field except the list records whether it is set as a bit in the shared ALL_FLAGS
 * word, and the trusted value itself is kept as a bit of that word rather than in its own field.
 * The typed setters and unsetters change the value and its bit, then send an EMF notification when
 * listeners need one. The reflective eGet, eSet, eUnset and eIsSet methods subtract
 * EOFFSET_CORRECTION from an EClass feature ID to get a local index from 1 to 8, hand that index
 * to the typed methods, and pass any other ID to the superclass.
 */
package com.ibm.team.repository.service.internal.dto.impl;

import com.ibm.team.repository.common.model.OAuthSecretType;
import com.ibm.team.repository.common.model.impl.HelperImpl;
import com.ibm.team.repository.service.internal.dto.ConsumerRegistrationStatus;
import com.ibm.team.repository.service.internal.dto.DtoPackage;
import com.ibm.team.repository.service.internal.dto.OAuthConsumerRegistrationDTO;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.util.EDataTypeUniqueEList;
import org.eclipse.emf.ecore.util.InternalEList;

public class OAuthConsumerRegistrationDTOImpl extends HelperImpl implements OAuthConsumerRegistrationDTO {
    /**
     * Per-instance bit set: each *_ESETFLAG bit records whether its field was explicitly set, and
     * TRUSTED_EFLAG holds the trusted value itself.
     */
    protected int ALL_FLAGS = 0;
    protected static final String KEY_EDEFAULT = null;
    protected String key = KEY_EDEFAULT;
    /**
     * Each *_ESETFLAG constant is a distinct power of two, so each field's set state can be tested
     * with &, marked with |= and cleared with &= ~ without touching the others.
     */
    protected static final int KEY_ESETFLAG = 1 << 1;
    protected static final boolean TRUSTED_EDEFAULT = false;
    /**
     * Keeping the trusted value and its set state in two separate bits lets "never set, so false
     * by default" be told apart from "explicitly set to false".
     */
    protected static final int TRUSTED_EFLAG = 1 << 2;
    protected static final int TRUSTED_ESETFLAG = 1 << 3;
    protected static final String NAME_EDEFAULT = null;
    protected String name = NAME_EDEFAULT;
    protected static final int NAME_ESETFLAG = 1 << 4;
    protected static final String USER_ID_EDEFAULT = null;
    protected String userId = USER_ID_EDEFAULT;
    protected static final int USER_ID_ESETFLAG = 1 << 5;
    /**
     * setSecretType maps a null argument to this default, so getSecretType never returns null
     * through the typed setters.
     */
    protected static final OAuthSecretType SECRET_TYPE_EDEFAULT = OAuthSecretType.STRING_LITERAL;
    protected OAuthSecretType secretType = SECRET_TYPE_EDEFAULT;
    protected static final int SECRET_TYPE_ESETFLAG = 1 << 6;
    protected static final String SECRET_EDEFAULT = null;
    protected String secret = SECRET_EDEFAULT;
    protected static final int SECRET_ESETFLAG = 1 << 7;
    /**
     * Stays null until getReasonsToDenyDeletion first creates it. The list tracks its own set
     * state, so it has no bit in ALL_FLAGS.
     */
    protected EList               reasonsToDenyDeletion;
    /**
     * setRegistrationStatus maps null to PENDING_LITERAL in the same way that setSecretType maps
     * null to its default.
     */
    protected static final ConsumerRegistrationStatus REGISTRATION_STATUS_EDEFAULT = ConsumerRegistrationStatus.PENDING_LITERAL;
    protected ConsumerRegistrationStatus registrationStatus = REGISTRATION_STATUS_EDEFAULT;
    protected static final int REGISTRATION_STATUS_ESETFLAG = 1 << 8;
    /**
     * Feature ID of key in the EClass minus one, so local index n (1 for key through 8 for
     * registrationStatus) is EClass feature ID n + EOFFSET_CORRECTION. For example, if key's
     * feature ID is 10 the correction is 9, name (index 3) is feature 12, and eGet(12, ...)
     * switches on 12 - 9 = 3.
     */
    private static final int      EOFFSET_CORRECTION                          = DtoPackage.Literals.OAUTH_CONSUMER_REGISTRATION_DTO
                                                                                      .getFeatureID(DtoPackage.Literals.OAUTH_CONSUMER_REGISTRATION_DTO__KEY) - 1;

    /**
     * Protected, so by the language rules it can be called only from this package or from
     * subclasses.
     */
    protected OAuthConsumerRegistrationDTOImpl() {
        super();
    }

    /**
     * EMF reflection uses this EClass to find the features that the feature IDs in the methods
     * below refer to.
     */
    protected EClass eStaticClass() {
        return DtoPackage.Literals.OAUTH_CONSUMER_REGISTRATION_DTO;
    }

    public String getKey() {
        return key;
    }

    /**
     * Captures the old value and the old set state before changing anything, so the notification
     * can report both. A null argument is stored as given and still marks key as set. The final
     * notification argument is true only when this call moves key from unset to set, and a
     * notification is sent even when the new value equals the old one.
     */
    public void setKey(String newKey) {
        String oldKey = key;
        key = newKey;
        boolean oldKeyESet = (ALL_FLAGS & KEY_ESETFLAG) != 0;
        ALL_FLAGS |= KEY_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 1 + EOFFSET_CORRECTION, oldKey, key, !oldKeyESet));
    }

    /**
     * Resets key to null and clears its bit. The notification's final argument is true only if key
     * had been set, so a listener can tell a real unset from one with no effect.
     */
    public void unsetKey() {
        String oldKey = key;
        boolean oldKeyESet = (ALL_FLAGS & KEY_ESETFLAG) != 0;
        key = KEY_EDEFAULT;
        ALL_FLAGS &= ~KEY_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 1 + EOFFSET_CORRECTION, oldKey, KEY_EDEFAULT, oldKeyESet));
    }

    /**
     * Reads only the bit, so a key explicitly set to null still counts as set.
     */
    public boolean isSetKey() {
        if ((ALL_FLAGS & KEY_ESETFLAG) != 0)
            return true;
        return false;
    }

    /**
     * Returns false when trusted is unset, because unsetTrusted clears the value bit as well as
     * the set bit.
     */
    public boolean isTrusted() {
        if ((ALL_FLAGS & TRUSTED_EFLAG) != 0)
            return true;
        return false;
    }

    /**
     * Updates two bits of the same word in turn: first TRUSTED_EFLAG to the new value, then
     * TRUSTED_ESETFLAG. For example, starting from ALL_FLAGS 0, setTrusted(true) leaves 4 | 8 = 12
     * and notifies with old false, new true, and a change of set state.
     */
    public void setTrusted(boolean newTrusted) {
        boolean oldTrusted = (ALL_FLAGS & TRUSTED_EFLAG) != 0;
        if (newTrusted)
            ALL_FLAGS |= TRUSTED_EFLAG;
        else
            ALL_FLAGS &= ~TRUSTED_EFLAG;
        boolean oldTrustedESet = (ALL_FLAGS & TRUSTED_ESETFLAG) != 0;
        ALL_FLAGS |= TRUSTED_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 2 + EOFFSET_CORRECTION, oldTrusted, newTrusted, !oldTrustedESet));
    }

    /**
     * Clears both bits, so isTrusted then returns TRUSTED_EDEFAULT (false) and isSetTrusted
     * returns false.
     */
    public void unsetTrusted() {
        boolean oldTrusted = (ALL_FLAGS & TRUSTED_EFLAG) != 0;
        boolean oldTrustedESet = (ALL_FLAGS & TRUSTED_ESETFLAG) != 0;
        ALL_FLAGS &= ~TRUSTED_EFLAG;
        ALL_FLAGS &= ~TRUSTED_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 2 + EOFFSET_CORRECTION, oldTrusted, TRUSTED_EDEFAULT, oldTrustedESet));
    }

    public boolean isSetTrusted() {
        if ((ALL_FLAGS & TRUSTED_ESETFLAG) != 0)
            return true;
        return false;
    }

    public String getName() {
        return name;
    }

    /**
     * Same pattern as setKey, at local index 3: a null name is stored and still counts as set.
     */
    public void setName(String newName) {
        String oldName = name;
        name = newName;
        boolean oldNameESet = (ALL_FLAGS & NAME_ESETFLAG) != 0;
        ALL_FLAGS |= NAME_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 3 + EOFFSET_CORRECTION, oldName, name, !oldNameESet));
    }

    /**
     * Resets name to null and reports, in the notification, whether it had been set.
     */
    public void unsetName() {
        String oldName = name;
        boolean oldNameESet = (ALL_FLAGS & NAME_ESETFLAG) != 0;
        name = NAME_EDEFAULT;
        ALL_FLAGS &= ~NAME_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 3 + EOFFSET_CORRECTION, oldName, NAME_EDEFAULT, oldNameESet));
    }

    public boolean isSetName() {
        if ((ALL_FLAGS & NAME_ESETFLAG) != 0)
            return true;
        return false;
    }

    public String getUserId() {
        return userId;
    }

    /**
     * Same pattern as setKey, at local index 4.
     */
    public void setUserId(String newUserId) {
        String oldUserId = userId;
        userId = newUserId;
        boolean oldUserIdESet = (ALL_FLAGS & USER_ID_ESETFLAG) != 0;
        ALL_FLAGS |= USER_ID_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 4 + EOFFSET_CORRECTION, oldUserId, userId, !oldUserIdESet));
    }

    /**
     * Resets userId to null and clears its bit. The notification reports the prior set state.
     */
    public void unsetUserId() {
        String oldUserId = userId;
        boolean oldUserIdESet = (ALL_FLAGS & USER_ID_ESETFLAG) != 0;
        userId = USER_ID_EDEFAULT;
        ALL_FLAGS &= ~USER_ID_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 4 + EOFFSET_CORRECTION, oldUserId, USER_ID_EDEFAULT, oldUserIdESet));
    }

    public boolean isSetUserId() {
        if ((ALL_FLAGS & USER_ID_ESETFLAG) != 0)
            return true;
        return false;
    }

    public OAuthSecretType getSecretType() {
        return secretType;
    }

    public void setSecretType(OAuthSecretType newSecretType) {
        OAuthSecretType oldSecretType = secretType;
        // The field and the notification both use the stored value rather than the argument, so
        // setSecretType(null) stores and reports STRING_LITERAL while still marking the field as
        // set.
        secretType = newSecretType == null ? SECRET_TYPE_EDEFAULT : newSecretType;
        boolean oldSecretTypeESet = (ALL_FLAGS & SECRET_TYPE_ESETFLAG) != 0;
        ALL_FLAGS |= SECRET_TYPE_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 5 + EOFFSET_CORRECTION, oldSecretType, secretType, !oldSecretTypeESet));
    }

    /**
     * After this call getSecretType returns STRING_LITERAL rather than null, but isSetSecretType
     * returns false.
     */
    public void unsetSecretType() {
        OAuthSecretType oldSecretType = secretType;
        boolean oldSecretTypeESet = (ALL_FLAGS & SECRET_TYPE_ESETFLAG) != 0;
        secretType = SECRET_TYPE_EDEFAULT;
        ALL_FLAGS &= ~SECRET_TYPE_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 5 + EOFFSET_CORRECTION, oldSecretType, SECRET_TYPE_EDEFAULT, oldSecretTypeESet));
    }

    public boolean isSetSecretType() {
        if ((ALL_FLAGS & SECRET_TYPE_ESETFLAG) != 0)
            return true;
        return false;
    }

    public String getSecret() {
        return secret;
    }

    /**
     * Same pattern as setKey, at local index 6.
     */
    public void setSecret(String newSecret) {
        String oldSecret = secret;
        secret = newSecret;
        boolean oldSecretESet = (ALL_FLAGS & SECRET_ESETFLAG) != 0;
        ALL_FLAGS |= SECRET_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 6 + EOFFSET_CORRECTION, oldSecret, secret, !oldSecretESet));
    }

    /**
     * Resets secret to null and clears its bit. The notification reports whether it had been set.
     */
    public void unsetSecret() {
        String oldSecret = secret;
        boolean oldSecretESet = (ALL_FLAGS & SECRET_ESETFLAG) != 0;
        secret = SECRET_EDEFAULT;
        ALL_FLAGS &= ~SECRET_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 6 + EOFFSET_CORRECTION, oldSecret, SECRET_EDEFAULT, oldSecretESet));
    }

    public boolean isSetSecret() {
        if ((ALL_FLAGS & SECRET_ESETFLAG) != 0)
            return true;
        return false;
    }

    /**
     * Creates an unsettable list of unique String values on first call, owned by this object at
     * local index 7, so edits to the list send their own notifications. The returned list is live:
     * changes made through it change this object.
     */
    @SuppressWarnings("unchecked")
	public List getReasonsToDenyDeletion() {
        if (reasonsToDenyDeletion == null) {
            reasonsToDenyDeletion = (EList)new EDataTypeUniqueEList.Unsettable(String.class, this, 7 + EOFFSET_CORRECTION);
        }
        return reasonsToDenyDeletion;
    }

    /**
     * If the list was never created there is nothing to unset; otherwise the list empties itself
     * and reports itself unset.
     */
    public void unsetReasonsToDenyDeletion() {
        if (reasonsToDenyDeletion != null)
            ((InternalEList.Unsettable)reasonsToDenyDeletion).unset();
    }

    /**
     * Returns false when the list was never created; otherwise the list's own set state decides.
     */
    public boolean isSetReasonsToDenyDeletion() {
        if (reasonsToDenyDeletion != null && ((InternalEList.Unsettable)reasonsToDenyDeletion).isSet())
            return true;
        return false;
    }

    public ConsumerRegistrationStatus getRegistrationStatus() {
        return registrationStatus;
    }

    /**
     * Null maps to PENDING_LITERAL, and the field is still marked as set. The notification carries
     * the stored value.
     */
    public void setRegistrationStatus(ConsumerRegistrationStatus newRegistrationStatus) {
        ConsumerRegistrationStatus oldRegistrationStatus = registrationStatus;
        registrationStatus = newRegistrationStatus == null ? REGISTRATION_STATUS_EDEFAULT : newRegistrationStatus;
        boolean oldRegistrationStatusESet = (ALL_FLAGS & REGISTRATION_STATUS_ESETFLAG) != 0;
        ALL_FLAGS |= REGISTRATION_STATUS_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 8 + EOFFSET_CORRECTION, oldRegistrationStatus, registrationStatus, !oldRegistrationStatusESet));
    }

    /**
     * Restores PENDING_LITERAL and clears the set bit, so getRegistrationStatus stays non-null.
     */
    public void unsetRegistrationStatus() {
        ConsumerRegistrationStatus oldRegistrationStatus = registrationStatus;
        boolean oldRegistrationStatusESet = (ALL_FLAGS & REGISTRATION_STATUS_ESETFLAG) != 0;
        registrationStatus = REGISTRATION_STATUS_EDEFAULT;
        ALL_FLAGS &= ~REGISTRATION_STATUS_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 8 + EOFFSET_CORRECTION, oldRegistrationStatus, REGISTRATION_STATUS_EDEFAULT, oldRegistrationStatusESet));
    }

    public boolean isSetRegistrationStatus() {
        if ((ALL_FLAGS & REGISTRATION_STATUS_ESETFLAG) != 0)
            return true;
        return false;
    }

    /**
     * Converts the EClass feature ID to a local index and returns the matching value. Trusted is
     * boxed to Boolean, and the list is returned live, created if needed. The resolve and coreType
     * flags matter only for IDs passed on to the superclass.
     */
    public Object eGet(int featureID, boolean resolve, boolean coreType) {
        switch (featureID - EOFFSET_CORRECTION) {
            case 1:
                return getKey();
            case 2:
                return isTrusted() ? Boolean.TRUE : Boolean.FALSE;
            case 3:
                return getName();
            case 4:
                return getUserId();
            case 5:
                return getSecretType();
            case 6:
                return getSecret();
            case 7:
                return getReasonsToDenyDeletion();
            case 8:
                return getRegistrationStatus();
        }
        return super.eGet(featureID, resolve, coreType);
    }

    /**
     * Casts newValue to the feature's type, so a value of the wrong type throws
     * ClassCastException, and a null for trusted throws NullPointerException when it is unboxed.
     * Nulls for the two enum features are mapped to their defaults by the typed setters.
     */
    @SuppressWarnings("unchecked")
	public void eSet(int featureID, Object newValue) {
        switch (featureID - EOFFSET_CORRECTION) {
            case 1:
                setKey((String)newValue);
                return;
            case 2:
                setTrusted(((Boolean)newValue).booleanValue());
                return;
            case 3:
                setName((String)newValue);
                return;
            case 4:
                setUserId((String)newValue);
                return;
            case 5:
                setSecretType((OAuthSecretType)newValue);
                return;
            case 6:
                setSecret((String)newValue);
                return;
            case 7:
                // Replaces the list's contents by clearing it and then adding every element of
                // newValue. Because the list is unique, a string that appears more than once in
                // newValue is held only once.
                getReasonsToDenyDeletion().clear();
                getReasonsToDenyDeletion().addAll((Collection)newValue);
                return;
            case 8:
                setRegistrationStatus((ConsumerRegistrationStatus)newValue);
                return;
        }
        super.eSet(featureID, newValue);
    }

    /**
     * Each case resets its field to the default and clears its set state. IDs outside 1 to 8 go to
     * the superclass.
     */
    public void eUnset(int featureID) {
        switch (featureID - EOFFSET_CORRECTION) {
            case 1:
                unsetKey();
                return;
            case 2:
                unsetTrusted();
                return;
            case 3:
                unsetName();
                return;
            case 4:
                unsetUserId();
                return;
            case 5:
                unsetSecretType();
                return;
            case 6:
                unsetSecret();
                return;
            case 7:
                unsetReasonsToDenyDeletion();
                return;
            case 8:
                unsetRegistrationStatus();
                return;
        }
        super.eUnset(featureID);
    }

    /**
     * Reports explicit set state, not whether the value differs from its default.
     */
    public boolean eIsSet(int featureID) {
        switch (featureID - EOFFSET_CORRECTION) {
            case 1:
                return isSetKey();
            case 2:
                return isSetTrusted();
            case 3:
                return isSetName();
            case 4:
                return isSetUserId();
            case 5:
                return isSetSecretType();
            case 6:
                return isSetSecret();
            case 7:
                return isSetReasonsToDenyDeletion();
            case 8:
                return isSetRegistrationStatus();
        }
        return super.eIsSet(featureID);
    }

    /**
     * For this interface, local indexes 1 to 8 map back to the same feature IDs and any other ID
     * gives -1. For any other base class the superclass decides.
     */
    public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass) {
        if (baseClass == OAuthConsumerRegistrationDTO.class) {
            switch (baseFeatureID - EOFFSET_CORRECTION) {
                case 1: return 1 + EOFFSET_CORRECTION;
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

    public String toString() {
        // A proxy object shows only the superclass text, without field values.
        if (eIsProxy()) return super.toString();

        StringBuffer result = new StringBuffer(super.toString());
        result.append(" (key: ");
        // An unset field prints "<unset>" while a field set to null prints "null", so the two
        // states stay distinct in the output.
        if ((ALL_FLAGS & KEY_ESETFLAG) != 0) result.append(key); else result.append("<unset>");
        result.append(", trusted: ");
        // The trusted value is read from its value bit, and only when its set bit is present.
        if ((ALL_FLAGS & TRUSTED_ESETFLAG) != 0) result.append((ALL_FLAGS & TRUSTED_EFLAG) != 0); else result.append("<unset>");
        result.append(", name: ");
        if ((ALL_FLAGS & NAME_ESETFLAG) != 0) result.append(name); else result.append("<unset>");
        result.append(", userId: ");
        if ((ALL_FLAGS & USER_ID_ESETFLAG) != 0) result.append(userId); else result.append("<unset>");
        result.append(", secretType: ");
        if ((ALL_FLAGS & SECRET_TYPE_ESETFLAG) != 0) result.append(secretType); else result.append("<unset>");
        result.append(", secret: ");
        if ((ALL_FLAGS & SECRET_ESETFLAG) != 0) result.append(secret); else result.append("<unset>");
        result.append(", reasonsToDenyDeletion: ");
        // The list is appended directly, so it prints "null" if it was never created and the
        // list's own text otherwise.
        result.append(reasonsToDenyDeletion);
        result.append(", registrationStatus: ");
        if ((ALL_FLAGS & REGISTRATION_STATUS_ESETFLAG) != 0) result.append(registrationStatus); else result.append("<unset>");
        result.append(')');
        return result.toString();
    }

}
