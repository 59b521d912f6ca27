/*
 * Stores the fields of an authentication token item: principal id, token id, expiration, a
 * contributor reference, roles, a verification id and a second queriable expiration timestamp.
 * Each field has a cached value and its own bit in ALL_FLAGS that records whether it was
 * explicitly set, so a value set to null still counts as set. The set and unset methods update the
 * value and the bit together and, when listeners are attached, send an EMF notification with the
 * old and new values. The reflective eGet, eSet, eUnset and eIsSet methods subtract
 * EOFFSET_CORRECTION from a feature ID to get a local number from 17 to 23 and dispatch to the
 * matching accessor. Any other ID goes to SimpleItemImpl.
 */
package com.ibm.team.repository.internal.auth.model.impl;

import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.model.impl.SimpleItemImpl;
import com.ibm.team.repository.internal.auth.model.AuthPackage;
import com.ibm.team.repository.internal.auth.model.JAuthToken;
import com.ibm.team.repository.internal.auth.model.JAuthTokenHandle;

import java.sql.Timestamp;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

/**
 * An implementation of the model object '<em><b>JAuth Token</b></em>'.
 * <p>
 * The following features are implemented:
 * </p>
 * <ul>
 *   <li>{@link com.ibm.team.repository.internal.auth.model.impl.JAuthTokenImpl#getPrincipalId <em>Principal Id</em>}</li>
 *   <li>{@link com.ibm.team.repository.internal.auth.model.impl.JAuthTokenImpl#getTokenId <em>Token Id</em>}</li>
 *   <li>{@link com.ibm.team.repository.internal.auth.model.impl.JAuthTokenImpl#getExpiration <em>Expiration</em>}</li>
 *   <li>{@link com.ibm.team.repository.internal.auth.model.impl.JAuthTokenImpl#getContributor <em>Contributor</em>}</li>
 *   <li>{@link com.ibm.team.repository.internal.auth.model.impl.JAuthTokenImpl#getRoles <em>Roles</em>}</li>
 *   <li>{@link com.ibm.team.repository.internal.auth.model.impl.JAuthTokenImpl#getVerificationId <em>Verification Id</em>}</li>
 *   <li>{@link com.ibm.team.repository.internal.auth.model.impl.JAuthTokenImpl#getQueriableExpiration <em>Queriable Expiration</em>}</li>
 * </ul>
 * <p>
 * The following features are specified to be automatically checked by the overridden eIsSet() method:
 * </p>
 * <ul>
 *   <li>{@link JAuthTokenImpl#PRINCIPAL_ID_ESETFLAG <em>Principal Id</em>}</li>
 *   <li>{@link JAuthTokenImpl#TOKEN_ID_ESETFLAG <em>Token Id</em>}</li>
 *   <li>{@link JAuthTokenImpl#EXPIRATION_ESETFLAG <em>Expiration</em>}</li>
 *   <li>{@link JAuthTokenImpl#CONTRIBUTOR_ESETFLAG <em>Contributor</em>}</li>
 *   <li>{@link JAuthTokenImpl#ROLES_ESETFLAG <em>Roles</em>}</li>
 *   <li>{@link JAuthTokenImpl#VERIFICATION_ID_ESETFLAG <em>Verification Id</em>}</li>
 *   <li>{@link JAuthTokenImpl#QUERIABLE_EXPIRATION_ESETFLAG <em>Queriable Expiration</em>}</li>
 * </ul>
 *
 * @extends SimpleItemImpl
 */
public class JAuthTokenImpl extends SimpleItemImpl implements JAuthToken {

    /**
     * Protected, so only code in this package or a subclass can create an instance. A new object
     * starts with every field at its null default and every set bit cleared.
     */
    protected JAuthTokenImpl() {
        super();
    }

    /**
     * Returns the JAUTH_TOKEN metaclass, so EMF reflection finds this class's features on an
     * instance that has no other class assigned.
     */
    protected EClass eStaticClass() {
        return AuthPackage.Literals.JAUTH_TOKEN;
    }

    /**
     * The flag representing whether the Principal Id property has been set.
     */
    protected static final int PRINCIPAL_ID_ESETFLAG = 1 << 11;

    /**
     * The flag representing whether the Token Id property has been set.
     */
    protected static final int TOKEN_ID_ESETFLAG = 1 << 12;

    /**
     * The flag representing whether the Expiration property has been set.
     */
    protected static final int EXPIRATION_ESETFLAG = 1 << 13;

    /**
     * The flag representing whether the Contributor property has been set.
     */
    protected static final int CONTRIBUTOR_ESETFLAG = 1 << 14;

    /**
     * The flag representing whether the Roles property has been set.
     */
    protected static final int ROLES_ESETFLAG = 1 << 15;

    /**
     * The flag representing whether the Verification Id property has been set.
     */
    protected static final int VERIFICATION_ID_ESETFLAG = 1 << 16;

    /**
     * The flag representing whether the Queriable Expiration property has been set.
     */
    protected static final int QUERIABLE_EXPIRATION_ESETFLAG = 1 << 17;

    /**
     * Per-instance bitmask of set states, using bits 11 through 17 as defined above. It starts at
     * 0, so every field reads as unset until its setter runs. For example, after setPrincipalId
     * and setRoles it holds (1 << 11) | (1 << 15).
     */
    protected int ALL_FLAGS = 0;

    /**
     * The default value of the '{@link #getPrincipalId() <em>Principal Id</em>}' attribute.
     */
    protected static final String PRINCIPAL_ID_EDEFAULT = null;

    /**
     * The cached value of the '{@link #getPrincipalId() <em>Principal Id</em>}' attribute.
     */
    protected String principalId = PRINCIPAL_ID_EDEFAULT;

    public String getPrincipalId() {
        return principalId;
    }

    /**
     * Marks the field as set even when newPrincipalId is null. After setPrincipalId(null),
     * isSetPrincipalId returns true and toString prints "null" instead of "<unset>".
     */
    public void setPrincipalId(String newPrincipalId) {
        String oldPrincipalId = principalId;
        principalId = newPrincipalId;
        // The bit must be read before the OR below, or the notification could not tell whether
        // this call moved the field from unset to set.
        boolean oldPrincipalIdESet = (ALL_FLAGS & PRINCIPAL_ID_ESETFLAG) != 0;
        ALL_FLAGS |= PRINCIPAL_ID_ESETFLAG;
        // Building the notification is skipped when nobody listens. The last argument is true only
        // when the field was unset before this call, so listeners can tell a first set from a
        // change of value.
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 17 + EOFFSET_CORRECTION, 
                oldPrincipalId, principalId, !oldPrincipalIdESet));
    }

    /**
     * Resets the value to the null default and clears the bit. Calling it on a field that is
     * already unset still sends an UNSET notification, but with false as its last argument.
     */
    public void unsetPrincipalId() {
        String oldPrincipalId = principalId;
        boolean oldPrincipalIdESet = (ALL_FLAGS & PRINCIPAL_ID_ESETFLAG) != 0;
        // The old value and set state are captured first because both are overwritten here and
        // just below, and the notification needs them.
        principalId = PRINCIPAL_ID_EDEFAULT;
        ALL_FLAGS &= ~PRINCIPAL_ID_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 17 + EOFFSET_CORRECTION, 
                oldPrincipalId, PRINCIPAL_ID_EDEFAULT, oldPrincipalIdESet));
    }

    /**
     * Reports only the bit, not whether the value differs from the default: a field explicitly set
     * to null reads as set, and one never set reads as unset.
     */
    public boolean isSetPrincipalId() {
        if ((ALL_FLAGS & PRINCIPAL_ID_ESETFLAG) != 0)
            return true;
        return false;
    }

    /**
     * The default value of the '{@link #getTokenId() <em>Token Id</em>}' attribute.
     */
    protected static final String TOKEN_ID_EDEFAULT = null;

    /**
     * The cached value of the '{@link #getTokenId() <em>Token Id</em>}' attribute.
     */
    protected String tokenId = TOKEN_ID_EDEFAULT;

    public String getTokenId() {
        return tokenId;
    }

    /**
     * Same set-and-flag pattern as setPrincipalId, reported to listeners under local feature
     * number 18.
     */
    public void setTokenId(String newTokenId) {
        String oldTokenId = tokenId;
        tokenId = newTokenId;
        boolean oldTokenIdESet = (ALL_FLAGS & TOKEN_ID_ESETFLAG) != 0;
        ALL_FLAGS |= TOKEN_ID_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 18 + EOFFSET_CORRECTION, 
                oldTokenId, tokenId, !oldTokenIdESet));
    }

    public void unsetTokenId() {
        String oldTokenId = tokenId;
        boolean oldTokenIdESet = (ALL_FLAGS & TOKEN_ID_ESETFLAG) != 0;
        tokenId = TOKEN_ID_EDEFAULT;
        ALL_FLAGS &= ~TOKEN_ID_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 18 + EOFFSET_CORRECTION, 
                oldTokenId, TOKEN_ID_EDEFAULT, oldTokenIdESet));
    }

    public boolean isSetTokenId() {
        if ((ALL_FLAGS & TOKEN_ID_ESETFLAG) != 0)
            return true;
        return false;
    }

    /**
     * The default value of the '{@link #getExpiration() <em>Expiration</em>}' attribute.
     */
    protected static final java.sql.Timestamp EXPIRATION_EDEFAULT = null;

    /**
     * The cached value of the '{@link #getExpiration() <em>Expiration</em>}' attribute.
     */
    protected java.sql.Timestamp expiration = EXPIRATION_EDEFAULT;

    public java.sql.Timestamp getExpiration() {
        return expiration;
    }

    /**
     * Stores the Timestamp object passed in, and getExpiration returns that same object.
     */
    public void setExpiration(java.sql.Timestamp newExpiration) {
        java.sql.Timestamp oldExpiration = expiration;
        expiration = newExpiration;
        boolean oldExpirationESet = (ALL_FLAGS & EXPIRATION_ESETFLAG) != 0;
        ALL_FLAGS |= EXPIRATION_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 19 + EOFFSET_CORRECTION, 
                oldExpiration, expiration, !oldExpirationESet));
    }

    public void unsetExpiration() {
        java.sql.Timestamp oldExpiration = expiration;
        boolean oldExpirationESet = (ALL_FLAGS & EXPIRATION_ESETFLAG) != 0;
        expiration = EXPIRATION_EDEFAULT;
        ALL_FLAGS &= ~EXPIRATION_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 19 + EOFFSET_CORRECTION, 
                oldExpiration, EXPIRATION_EDEFAULT, oldExpirationESet));
    }

    public boolean isSetExpiration() {
        if ((ALL_FLAGS & EXPIRATION_ESETFLAG) != 0)
            return true;
        return false;
    }

    /**
     * The cached value of the '{@link #getContributor() <em>Contributor</em>}' reference.
     */
    protected IContributorHandle contributor;

    /**
     * If the cached contributor is an unresolved proxy, this resolves it, caches the result in
     * place of the proxy and returns it. A null or non-proxy value is returned as is.
     */
    public IContributorHandle getContributor() {
        if (contributor != null && ((EObject) contributor).eIsProxy()) {
            InternalEObject oldContributor = (InternalEObject) contributor;
            // eResolveProxy may return the same proxy if it cannot resolve it, so the next call
            // tries again.
            contributor = (IContributorHandle) eResolveProxy(oldContributor);
            // A RESOLVE notification is sent only when resolution actually replaced the proxy with
            // a different object.
            if (contributor != oldContributor) {
                if (eNotificationRequired())
                    eNotify(new ENotificationImpl(this, Notification.RESOLVE, 20 + EOFFSET_CORRECTION, 
                        oldContributor, contributor));
            }
        }
        return contributor;
    }

    /**
     * Returns the cached reference without resolving a proxy. eGet uses this when its caller asks
     * for no resolution.
     */
    public IContributorHandle basicGetContributor() {
        return contributor;
    }

    /**
     * The new handle is stored as given, without resolving it. A proxy passed here is resolved on
     * the next getContributor call.
     */
    public void setContributor(IContributorHandle newContributor) {
        IContributorHandle oldContributor = contributor;
        contributor = newContributor;
        boolean oldContributorESet = (ALL_FLAGS & CONTRIBUTOR_ESETFLAG) != 0;
        ALL_FLAGS |= CONTRIBUTOR_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 20 + EOFFSET_CORRECTION, 
                oldContributor, contributor, !oldContributorESet));
    }

    public void unsetContributor() {
        IContributorHandle oldContributor = contributor;
        boolean oldContributorESet = (ALL_FLAGS & CONTRIBUTOR_ESETFLAG) != 0;
        // References have no default constant, so unsetting stores null directly.
        contributor = null;
        ALL_FLAGS &= ~CONTRIBUTOR_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 20 + EOFFSET_CORRECTION, 
                oldContributor, null, oldContributorESet));
    }

    public boolean isSetContributor() {
        if ((ALL_FLAGS & CONTRIBUTOR_ESETFLAG) != 0)
            return true;
        return false;
    }

    /**
     * The default value of the '{@link #getRoles() <em>Roles</em>}' attribute.
     */
    protected static final String ROLES_EDEFAULT = null;

    /**
     * The cached value of the '{@link #getRoles() <em>Roles</em>}' attribute.
     */
    protected String roles = ROLES_EDEFAULT;

    /**
     * Roles are held as a single String. No parsing or splitting happens in this class.
     */
    public String getRoles() {
        return roles;
    }

    public void setRoles(String newRoles) {
        String oldRoles = roles;
        roles = newRoles;
        boolean oldRolesESet = (ALL_FLAGS & ROLES_ESETFLAG) != 0;
        ALL_FLAGS |= ROLES_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 21 + EOFFSET_CORRECTION, 
                oldRoles, roles, !oldRolesESet));
    }

    public void unsetRoles() {
        String oldRoles = roles;
        boolean oldRolesESet = (ALL_FLAGS & ROLES_ESETFLAG) != 0;
        roles = ROLES_EDEFAULT;
        ALL_FLAGS &= ~ROLES_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 21 + EOFFSET_CORRECTION, 
                oldRoles, ROLES_EDEFAULT, oldRolesESet));
    }

    public boolean isSetRoles() {
        if ((ALL_FLAGS & ROLES_ESETFLAG) != 0)
            return true;
        return false;
    }

    /**
     * The default value of the '{@link #getVerificationId() <em>Verification Id</em>}' attribute.
     */
    protected static final String VERIFICATION_ID_EDEFAULT = null;

    /**
     * The cached value of the '{@link #getVerificationId() <em>Verification Id</em>}' attribute.
     */
    protected String verificationId = VERIFICATION_ID_EDEFAULT;

    public String getVerificationId() {
        return verificationId;
    }

    /**
     * Same set-and-flag pattern as the other attributes, under local feature number 22.
     */
    public void setVerificationId(String newVerificationId) {
        String oldVerificationId = verificationId;
        verificationId = newVerificationId;
        boolean oldVerificationIdESet = (ALL_FLAGS & VERIFICATION_ID_ESETFLAG) != 0;
        ALL_FLAGS |= VERIFICATION_ID_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 22 + EOFFSET_CORRECTION, 
                oldVerificationId, verificationId, !oldVerificationIdESet));
    }

    public void unsetVerificationId() {
        String oldVerificationId = verificationId;
        boolean oldVerificationIdESet = (ALL_FLAGS & VERIFICATION_ID_ESETFLAG) != 0;
        verificationId = VERIFICATION_ID_EDEFAULT;
        ALL_FLAGS &= ~VERIFICATION_ID_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 22 + EOFFSET_CORRECTION, 
                oldVerificationId, VERIFICATION_ID_EDEFAULT, oldVerificationIdESet));
    }

    public boolean isSetVerificationId() {
        if ((ALL_FLAGS & VERIFICATION_ID_ESETFLAG) != 0)
            return true;
        return false;
    }

    /**
     * The default value of the '{@link #getQueriableExpiration() <em>Queriable Expiration</em>}' attribute.
     */
    protected static final java.sql.Timestamp QUERIABLE_EXPIRATION_EDEFAULT = null;

    /**
     * The cached value of the '{@link #getQueriableExpiration() <em>Queriable Expiration</em>}' attribute.
     */
    protected java.sql.Timestamp queriableExpiration = QUERIABLE_EXPIRATION_EDEFAULT;

    public java.sql.Timestamp getQueriableExpiration() {
        return queriableExpiration;
    }

    /**
     * This timestamp is kept separately from expiration. Neither setter reads or changes the other
     * field.
     */
    public void setQueriableExpiration(java.sql.Timestamp newQueriableExpiration) {
        java.sql.Timestamp oldQueriableExpiration = queriableExpiration;
        queriableExpiration = newQueriableExpiration;
        boolean oldQueriableExpirationESet = (ALL_FLAGS & QUERIABLE_EXPIRATION_ESETFLAG) != 0;
        ALL_FLAGS |= QUERIABLE_EXPIRATION_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 23 + EOFFSET_CORRECTION, 
                oldQueriableExpiration, queriableExpiration, !oldQueriableExpirationESet));
    }

    public void unsetQueriableExpiration() {
        java.sql.Timestamp oldQueriableExpiration = queriableExpiration;
        boolean oldQueriableExpirationESet = (ALL_FLAGS & QUERIABLE_EXPIRATION_ESETFLAG) != 0;
        queriableExpiration = QUERIABLE_EXPIRATION_EDEFAULT;
        ALL_FLAGS &= ~QUERIABLE_EXPIRATION_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 23 + EOFFSET_CORRECTION, 
                oldQueriableExpiration, QUERIABLE_EXPIRATION_EDEFAULT, oldQueriableExpirationESet));
    }

    public boolean isSetQueriableExpiration() {
        if ((ALL_FLAGS & QUERIABLE_EXPIRATION_ESETFLAG) != 0)
            return true;
        return false;
    }

    /**
     * Shift between the local feature numbers (17 to 23) and the actual feature IDs of this class.
     */
    private static final int EOFFSET_CORRECTION = AuthPackage.Literals.JAUTH_TOKEN.getFeatureID(AuthPackage.Literals.JAUTH_TOKEN__PRINCIPAL_ID) - 17;

    /**
     * Local cases 17 to 23 return this class's fields. Any other feature ID is passed unchanged to
     * SimpleItemImpl.
     */
    public Object eGet(int featureID, boolean resolve, boolean coreType) {
        switch (featureID - EOFFSET_CORRECTION) {
            case 17:
                return getPrincipalId();
            case 18:
                return getTokenId();
            case 19:
                return getExpiration();
            case 20:
                // Only the contributor reference honours the resolve argument. The attribute cases
                // ignore it.
                if (resolve) return getContributor();
                return basicGetContributor();
            case 21:
                return getRoles();
            case 22:
                return getVerificationId();
            case 23:
                return getQueriableExpiration();
        }
        return super.eGet(featureID, resolve, coreType);
    }

    /**
     * newValue is cast to the feature's type, so a value of the wrong type throws
     * ClassCastException. Null passes the cast and marks the feature as set.
     */
    public void eSet(int featureID, Object newValue) {
        switch (featureID - EOFFSET_CORRECTION) {
            case 17:
                setPrincipalId((String)newValue);
                return;
            case 18:
                setTokenId((String)newValue);
                return;
            case 19:
                // Uses the imported java.sql.Timestamp, the same type the fields declare by their
                // full name.
                setExpiration((Timestamp)newValue);
                return;
            case 20:
                setContributor((IContributorHandle)newValue);
                return;
            case 21:
                setRoles((String)newValue);
                return;
            case 22:
                setVerificationId((String)newValue);
                return;
            case 23:
                setQueriableExpiration((Timestamp)newValue);
                return;
        }
        super.eSet(featureID, newValue);
    }

    /**
     * Each case calls the matching unset method, which restores the null default, clears the bit
     * and notifies listeners.
     */
    public void eUnset(int featureID) {
        switch (featureID - EOFFSET_CORRECTION) {
            case 17:
                unsetPrincipalId();
                return;
            case 18:
                unsetTokenId();
                return;
            case 19:
                unsetExpiration();
                return;
            case 20:
                unsetContributor();
                return;
            case 21:
                unsetRoles();
                return;
            case 22:
                unsetVerificationId();
                return;
            case 23:
                unsetQueriableExpiration();
                return;
        }
        super.eUnset(featureID);
    }

    /**
     * Answers from the set bits through the isSet methods, so the result can be true even when the
     * current value is null.
     */
    public boolean eIsSet(int featureID) {
        switch (featureID - EOFFSET_CORRECTION) {
            case 17:
                return isSetPrincipalId();
            case 18:
                return isSetTokenId();
            case 19:
                return isSetExpiration();
            case 20:
                return isSetContributor();
            case 21:
                return isSetRoles();
            case 22:
                return isSetVerificationId();
            case 23:
                return isSetQueriableExpiration();
        }
        return super.eIsSet(featureID);
    }

    /**
     * Converts a feature ID numbered by an interface this class implements into this class's own
     * feature ID, so EMF can resolve features declared on those interfaces.
     */
    public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass) {
        // No JAuthTokenHandle feature is mapped here, so every ID asked for under that interface
        // returns -1.
        if (baseClass == JAuthTokenHandle.class) {
            return -1;
        }
        if (baseClass == JAuthToken.class) {
            // The JAuthToken IDs are converted to local numbers and back, so the mapping is the
            // identity for the seven features here. Any ID outside 17 to 23 after correction
            // returns -1 instead of reaching the superclass.
            switch (baseFeatureID - EOFFSET_CORRECTION) {
                case 17: return 17 + EOFFSET_CORRECTION;
                case 18: return 18 + EOFFSET_CORRECTION;
                case 19: return 19 + EOFFSET_CORRECTION;
                case 20: return 20 + EOFFSET_CORRECTION;
                case 21: return 21 + EOFFSET_CORRECTION;
                case 22: return 22 + EOFFSET_CORRECTION;
                case 23: return 23 + EOFFSET_CORRECTION;
                default: return -1;
            }
        }
        return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
    }

    /**
     * Appends each attribute's value, or "<unset>" when its bit is clear, after the superclass
     * text. The contributor reference is not included.
     */
    public String toString() {
        // A proxy returns only the superclass text, without reading any field.
        if (eIsProxy()) return super.toString();

        StringBuffer result = new StringBuffer(super.toString());
        result.append(" (principalId: ");
        // Each field is checked by its set bit rather than by null, so an explicit null prints as
        // "null" while a never-set field prints as "<unset>".
        if ((ALL_FLAGS & PRINCIPAL_ID_ESETFLAG) != 0)
            result.append(principalId);
        else
            result.append("<unset>");
        result.append(", tokenId: ");
        if ((ALL_FLAGS & TOKEN_ID_ESETFLAG) != 0)
            result.append(tokenId);
        else
            result.append("<unset>");
        result.append(", expiration: ");
        if ((ALL_FLAGS & EXPIRATION_ESETFLAG) != 0)
            result.append(expiration);
        else
            result.append("<unset>");
        result.append(", roles: ");
        if ((ALL_FLAGS & ROLES_ESETFLAG) != 0)
            result.append(roles);
        else
            result.append("<unset>");
        result.append(", verificationId: ");
        if ((ALL_FLAGS & VERIFICATION_ID_ESETFLAG) != 0)
            result.append(verificationId);
        else
            result.append("<unset>");
        result.append(", queriableExpiration: ");
        if ((ALL_FLAGS & QUERIABLE_EXPIRATION_ESETFLAG) != 0)
            result.append(queriableExpiration);
        else
            result.append("<unset>");
        // Closes the parenthesis opened before principalId, giving for example " (principalId:
        // <unset>, tokenId: <unset>, ...)".
        result.append(')');
        return result.toString();
    }

} //JAuthTokenImpl
