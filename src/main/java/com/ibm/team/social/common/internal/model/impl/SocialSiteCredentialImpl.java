package com.ibm.team.social.common.internal.model.impl;

import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.model.impl.SimpleItemImpl;
import com.ibm.team.social.common.internal.model.SocialPackage;
import com.ibm.team.social.common.internal.model.SocialSiteCredential;
import com.ibm.team.social.common.internal.model.SocialSiteCredentialHandle;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

/**
 * <!-- begin-user-doc --> An implementation of the model object '<em><b>Social Site Credential</b></em>'. <!--
 * end-user-doc -->
 * <p>
 * The following features are implemented:
 * </p>
 * <ul>
 *   <li>{@link com.ibm.team.social.common.internal.model.impl.SocialSiteCredentialImpl#getUrl <em>Url</em>}</li>
 *   <li>{@link com.ibm.team.social.common.internal.model.impl.SocialSiteCredentialImpl#getUsername <em>Username</em>}</li>
 *   <li>{@link com.ibm.team.social.common.internal.model.impl.SocialSiteCredentialImpl#getPassword <em>Password</em>}</li>
 *   <li>{@link com.ibm.team.social.common.internal.model.impl.SocialSiteCredentialImpl#getOwner <em>Owner</em>}</li>
 *   <li>{@link com.ibm.team.social.common.internal.model.impl.SocialSiteCredentialImpl#getServerType <em>Server Type</em>}</li>
 *   <li>{@link com.ibm.team.social.common.internal.model.impl.SocialSiteCredentialImpl#getUserId <em>User Id</em>}</li>
 *   <li>{@link com.ibm.team.social.common.internal.model.impl.SocialSiteCredentialImpl#getRecentPostConfiguration <em>Recent Post Configuration</em>}</li>
 * </ul>
 *
 */
public class SocialSiteCredentialImpl extends SimpleItemImpl implements
        SocialSiteCredential {
    /**
     * Bit flags recording which features have been set:
     * <ul>
     * <li>{@link #URL_ESETFLAG} - set flag of the '{@link #getUrl() <em>Url</em>}' attribute, starting at bit 11 (1<<11)</li>
     * <li>{@link #USERNAME_ESETFLAG} - set flag of the '{@link #getUsername() <em>Username</em>}' attribute.</li>
     * <li>{@link #PASSWORD_ESETFLAG} - set flag of the '{@link #getPassword() <em>Password</em>}' attribute.</li>
     * <li>{@link #OWNER_ESETFLAG} - set flag of the '{@link #getOwner() <em>Owner</em>}' reference.</li>
     * <li>{@link #SERVER_TYPE_ESETFLAG} - set flag of the '{@link #getServerType() <em>Server Type</em>}' attribute.</li>
     * <li>{@link #USER_ID_ESETFLAG} - set flag of the '{@link #getUserId() <em>User Id</em>}' attribute.</li>
     * <li>{@link #RECENT_POST_CONFIGURATION_ESETFLAG} - set flag of the '{@link #getRecentPostConfiguration() <em>Recent Post Configuration</em>}' attribute.</li>
     * </ul>
     */
    protected int ALL_FLAGS = 0;
    /**
     * The default value of the '{@link #getUrl() <em>Url</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #getUrl()
     * @ordered
     */
    protected static final String URL_EDEFAULT = null;

    /**
      * The cached value of the '{@link #getUrl() <em>Url</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #getUrl()
     * @ordered
     */
    protected String url = URL_EDEFAULT;

    /**
      * The flag used to denote a value of the feature '{@link #getUrl() <em>Url</em>}' attribute #isSet().
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #getUrl()
     * @ordered
     */
    protected static final int URL_ESETFLAG = 1 << 11;

    /**
     * The default value of the '{@link #getUsername() <em>Username</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #getUsername()
     * @ordered
     */
    protected static final String USERNAME_EDEFAULT = null;

    /**
      * The cached value of the '{@link #getUsername() <em>Username</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #getUsername()
     * @ordered
     */
    protected String username = USERNAME_EDEFAULT;

    /**
      * The flag used to denote a value of the feature '{@link #getUsername() <em>Username</em>}' attribute #isSet().
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #getUsername()
     * @ordered
     */
    protected static final int USERNAME_ESETFLAG = 1 << 12;

    /**
     * The default value of the '{@link #getPassword() <em>Password</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #getPassword()
     * @ordered
     */
    protected static final String PASSWORD_EDEFAULT = null;

    /**
      * The cached value of the '{@link #getPassword() <em>Password</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #getPassword()
     * @ordered
     */
    protected String password = PASSWORD_EDEFAULT;

    /**
      * The flag used to denote a value of the feature '{@link #getPassword() <em>Password</em>}' attribute #isSet().
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #getPassword()
     * @ordered
     */
    protected static final int PASSWORD_ESETFLAG = 1 << 13;

    /**
     * The cached value of the '{@link #getOwner() <em>Owner</em>}' reference.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #getOwner()
     * @ordered
     */
    protected IAuditableHandle owner;

    /**
     * The flag used to denote a value of the feature '{@link #getOwner() <em>Owner</em>}' reference #isSet().
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #getOwner()
     * @ordered
     */
    protected static final int OWNER_ESETFLAG = 1 << 14;

    /**
     * The default value of the '{@link #getServerType() <em>Server Type</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #getServerType()
     * @ordered
     */
    protected static final String SERVER_TYPE_EDEFAULT = "SharePoint";

    /**
     * The cached value of the '{@link #getServerType() <em>Server Type</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #getServerType()
     * @ordered
     */
    protected String serverType = SERVER_TYPE_EDEFAULT;

    /**
     * The flag used to denote a value of the feature '{@link #getServerType() <em>Server Type</em>}' attribute #isSet().
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #getServerType()
     * @ordered
     */
    protected static final int SERVER_TYPE_ESETFLAG = 1 << 15;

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

    /**
     * The flag used to denote a value of the feature '{@link #getUserId() <em>User Id</em>}' attribute #isSet().
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #getUserId()
     * @ordered
     */
    protected static final int USER_ID_ESETFLAG = 1 << 16;

    /**
     * The default value of the '{@link #getRecentPostConfiguration() <em>Recent Post Configuration</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #getRecentPostConfiguration()
     * @ordered
     */
    protected static final String RECENT_POST_CONFIGURATION_EDEFAULT = "";

    /**
     * The cached value of the '{@link #getRecentPostConfiguration() <em>Recent Post Configuration</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #getRecentPostConfiguration()
     * @ordered
     */
    protected String recentPostConfiguration = RECENT_POST_CONFIGURATION_EDEFAULT;

    /**
     * The flag used to denote a value of the feature '{@link #getRecentPostConfiguration() <em>Recent Post Configuration</em>}' attribute #isSet().
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #getRecentPostConfiguration()
     * @ordered
     */
    protected static final int RECENT_POST_CONFIGURATION_ESETFLAG = 1 << 17;

    /**
     * Difference between the package's feature IDs and the local feature numbers used in this class.
     */
    private static final int EOFFSET_CORRECTION = SocialPackage.Literals.SOCIAL_SITE_CREDENTIAL
            .getFeatureID(SocialPackage.Literals.SOCIAL_SITE_CREDENTIAL__URL)
            - 17;

    protected SocialSiteCredentialImpl() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        return SocialPackage.Literals.SOCIAL_SITE_CREDENTIAL;
    }

    @Override
    public String getUrl() {
        return this.url;
    }

    /**
     * Stores the value and marks Url as set, even when newUrl is null. Afterwards isSetUrl is
     * true, so a stored null is kept apart from the unset default.
     */
    public void setUrl(final String newUrl) {
        String oldUrl = this.url;
        this.url = newUrl;
        // Read the old set state before the flag is raised. The notification must report whether
        // this call changed the set state.
        boolean oldUrlESet = (this.ALL_FLAGS & URL_ESETFLAG) != 0;
        this.ALL_FLAGS |= URL_ESETFLAG;
        if (eNotificationRequired()) {
            // The last argument is the isSet-change marker. It is true only on the first set after
            // construction or after an unset.
            eNotify(new ENotificationImpl(this, Notification.SET,
                    17 + EOFFSET_CORRECTION, oldUrl, this.url, !oldUrlESet));
        }
    }

    /**
     * Restores URL_EDEFAULT (null) and clears the set flag. After this, getUrl and isSetUrl agree
     * with a fresh instance.
     */
    public void unsetUrl() {
        String oldUrl = this.url;
        boolean oldUrlESet = (this.ALL_FLAGS & URL_ESETFLAG) != 0;
        this.url = URL_EDEFAULT;
        this.ALL_FLAGS &= ~URL_ESETFLAG;
        if (eNotificationRequired()) {
            // The isSet-change marker is true only if Url was set before this call. Unsetting an
            // already unset feature reports no change of set state.
            eNotify(new ENotificationImpl(this, Notification.UNSET,
                    17 + EOFFSET_CORRECTION, oldUrl, URL_EDEFAULT, oldUrlESet));
        }
    }

    /**
     * Tests only the flag bit and never the value. An explicit set to null still counts as set.
     */
    public boolean isSetUrl() {
        if ((this.ALL_FLAGS & URL_ESETFLAG) != 0) {
            return true;
        }
        return false;
    }

    @Override
    public String getUsername() {
        return this.username;
    }

    /**
     * Same pattern as setUrl, using bit 12 and local feature number 18.
     */
    public void setUsername(final String newUsername) {
        String oldUsername = this.username;
        this.username = newUsername;
        boolean oldUsernameESet = (this.ALL_FLAGS & USERNAME_ESETFLAG) != 0;
        this.ALL_FLAGS |= USERNAME_ESETFLAG;
        if (eNotificationRequired()) {
            eNotify(new ENotificationImpl(this, Notification.SET,
                    18 + EOFFSET_CORRECTION, oldUsername, this.username,
                    !oldUsernameESet));
        }
    }

    /**
     * Resets to USERNAME_EDEFAULT (null) and clears bit 12.
     */
    public void unsetUsername() {
        String oldUsername = this.username;
        boolean oldUsernameESet = (this.ALL_FLAGS & USERNAME_ESETFLAG) != 0;
        this.username = USERNAME_EDEFAULT;
        this.ALL_FLAGS &= ~USERNAME_ESETFLAG;
        if (eNotificationRequired()) {
            eNotify(new ENotificationImpl(this, Notification.UNSET,
                    18 + EOFFSET_CORRECTION, oldUsername, USERNAME_EDEFAULT,
                    oldUsernameESet));
        }
    }

    public boolean isSetUsername() {
        if ((this.ALL_FLAGS & USERNAME_ESETFLAG) != 0) {
            return true;
        }
        return false;
    }

    @Override
    public String getPassword() {
        return this.password;
    }

    /**
     * Same pattern as setUrl, using bit 13 and local feature number 19.
     */
    public void setPassword(final String newPassword) {
        String oldPassword = this.password;
        this.password = newPassword;
        boolean oldPasswordESet = (this.ALL_FLAGS & PASSWORD_ESETFLAG) != 0;
        this.ALL_FLAGS |= PASSWORD_ESETFLAG;
        if (eNotificationRequired()) {
            eNotify(new ENotificationImpl(this, Notification.SET,
                    19 + EOFFSET_CORRECTION, oldPassword, this.password,
                    !oldPasswordESet));
        }
    }

    /**
     * Resets to PASSWORD_EDEFAULT (null) and clears bit 13.
     */
    public void unsetPassword() {
        String oldPassword = this.password;
        boolean oldPasswordESet = (this.ALL_FLAGS & PASSWORD_ESETFLAG) != 0;
        this.password = PASSWORD_EDEFAULT;
        this.ALL_FLAGS &= ~PASSWORD_ESETFLAG;
        if (eNotificationRequired()) {
            eNotify(new ENotificationImpl(this, Notification.UNSET,
                    19 + EOFFSET_CORRECTION, oldPassword, PASSWORD_EDEFAULT,
                    oldPasswordESet));
        }
    }

    public boolean isSetPassword() {
        if ((this.ALL_FLAGS & PASSWORD_ESETFLAG) != 0) {
            return true;
        }
        return false;
    }

    /**
     * Resolves a proxy owner lazily and stores the resolved object back in the field, so later
     * calls skip resolution. A RESOLVE notification is sent only when resolution produced a
     * different object.
     */
    public IAuditableHandle getOwner() {
        if (this.owner != null && ((EObject) this.owner).eIsProxy()) {
            InternalEObject oldOwner = (InternalEObject) (Object) this.owner;
            this.owner = (IAuditableHandle) eResolveProxy(oldOwner);
            // When eResolveProxy returns the same proxy, resolution failed or was not possible.
            // The field is left as it was, and no event is sent.
            if (this.owner != oldOwner) {
                if (eNotificationRequired()) {
                    eNotify(new ENotificationImpl(this, Notification.RESOLVE,
                            20 + EOFFSET_CORRECTION, oldOwner, this.owner));
                }
            }
        }
        return this.owner;
    }

    /**
     * Returns the stored reference as-is, possibly an unresolved proxy. eGet uses it when resolve
     * is false.
     */
    public IAuditableHandle basicGetOwner() {
        return this.owner;
    }

    /**
     * Marks owner as set even for a null handle. No proxy resolution happens here.
     */
    public void setOwner(final IAuditableHandle newOwner) {
        IAuditableHandle oldOwner = this.owner;
        this.owner = newOwner;
        boolean oldOwnerESet = (this.ALL_FLAGS & OWNER_ESETFLAG) != 0;
        this.ALL_FLAGS |= OWNER_ESETFLAG;
        if (eNotificationRequired()) {
            eNotify(new ENotificationImpl(this, Notification.SET,
                    20 + EOFFSET_CORRECTION, oldOwner, this.owner,
                    !oldOwnerESet));
        }
    }

    public void unsetOwner() {
        IAuditableHandle oldOwner = this.owner;
        boolean oldOwnerESet = (this.ALL_FLAGS & OWNER_ESETFLAG) != 0;
        // Owner has no default constant. Unsetting always leaves the field null.
        this.owner = null;
        this.ALL_FLAGS &= ~OWNER_ESETFLAG;
        if (eNotificationRequired()) {
            eNotify(new ENotificationImpl(this, Notification.UNSET,
                    20 + EOFFSET_CORRECTION, oldOwner, null, oldOwnerESet));
        }
    }

    public boolean isSetOwner() {
        if ((this.ALL_FLAGS & OWNER_ESETFLAG) != 0)
            return true;
        return false;
    }

    /**
     * Returns "SharePoint" both before any set and after unsetServerType. Use isSetServerType to
     * tell an explicit value from the default.
     */
    public String getServerType() {
        return this.serverType;
    }

    public void setServerType(final String newServerType) {
        String oldServerType = this.serverType;
        this.serverType = newServerType;
        boolean oldServerTypeESet = (this.ALL_FLAGS & SERVER_TYPE_ESETFLAG) != 0;
        this.ALL_FLAGS |= SERVER_TYPE_ESETFLAG;
        if (eNotificationRequired()) {
            eNotify(new ENotificationImpl(this, Notification.SET,
                    21 + EOFFSET_CORRECTION, oldServerType, this.serverType,
                    !oldServerTypeESet));
        }
    }

    /**
     * Restores "SharePoint", not null. The UNSET notification therefore carries that value as its
     * new value.
     */
    public void unsetServerType() {
        String oldServerType = this.serverType;
        boolean oldServerTypeESet = (this.ALL_FLAGS & SERVER_TYPE_ESETFLAG) != 0;
        this.serverType = SERVER_TYPE_EDEFAULT;
        this.ALL_FLAGS &= ~SERVER_TYPE_ESETFLAG;
        if (eNotificationRequired()) {
            eNotify(new ENotificationImpl(this, Notification.UNSET,
                    21 + EOFFSET_CORRECTION, oldServerType,
                    SERVER_TYPE_EDEFAULT, oldServerTypeESet));
        }
    }

    public boolean isSetServerType() {
        if ((this.ALL_FLAGS & SERVER_TYPE_ESETFLAG) != 0) {
            return true;
        }
        return false;
    }

    public String getUserId() {
        return this.userId;
    }

    /**
     * Same pattern as setUrl, using bit 16 and local feature number 22.
     */
    public void setUserId(final String newUserId) {
        String oldUserId = this.userId;
        this.userId = newUserId;
        boolean oldUserIdESet = (this.ALL_FLAGS & USER_ID_ESETFLAG) != 0;
        this.ALL_FLAGS |= USER_ID_ESETFLAG;
        if (eNotificationRequired()) {
            eNotify(new ENotificationImpl(this, Notification.SET,
                    22 + EOFFSET_CORRECTION, oldUserId, this.userId,
                    !oldUserIdESet));
        }
    }

    /**
     * Resets to USER_ID_EDEFAULT (null) and clears bit 16.
     */
    public void unsetUserId() {
        String oldUserId = this.userId;
        boolean oldUserIdESet = (this.ALL_FLAGS & USER_ID_ESETFLAG) != 0;
        this.userId = USER_ID_EDEFAULT;
        this.ALL_FLAGS &= ~USER_ID_ESETFLAG;
        if (eNotificationRequired()) {
            eNotify(new ENotificationImpl(this, Notification.UNSET,
                    22 + EOFFSET_CORRECTION, oldUserId, USER_ID_EDEFAULT,
                    oldUserIdESet));
        }
    }

    public boolean isSetUserId() {
        if ((this.ALL_FLAGS & USER_ID_ESETFLAG) != 0) {
            return true;
        }
        return false;
    }

    /**
     * Never null unless null was set explicitly. The default and the unset value are both the
     * empty string.
     */
    public String getRecentPostConfiguration() {
        return this.recentPostConfiguration;
    }

    public void setRecentPostConfiguration(String newRecentPostConfiguration) {
        String oldRecentPostConfiguration = this.recentPostConfiguration;
        this.recentPostConfiguration = newRecentPostConfiguration;
        boolean oldRecentPostConfigurationESet = (this.ALL_FLAGS & RECENT_POST_CONFIGURATION_ESETFLAG) != 0;
        this.ALL_FLAGS |= RECENT_POST_CONFIGURATION_ESETFLAG;
        if (eNotificationRequired()) {
            eNotify(new ENotificationImpl(this, Notification.SET,
                    23 + EOFFSET_CORRECTION, oldRecentPostConfiguration,
                    this.recentPostConfiguration,
                    !oldRecentPostConfigurationESet));
        }
    }

    /**
     * Restores the empty-string default and clears bit 17.
     */
    public void unsetRecentPostConfiguration() {
        String oldRecentPostConfiguration = this.recentPostConfiguration;
        boolean oldRecentPostConfigurationESet = (this.ALL_FLAGS & RECENT_POST_CONFIGURATION_ESETFLAG) != 0;
        this.recentPostConfiguration = RECENT_POST_CONFIGURATION_EDEFAULT;
        this.ALL_FLAGS &= ~RECENT_POST_CONFIGURATION_ESETFLAG;
        if (eNotificationRequired()) {
            eNotify(new ENotificationImpl(this, Notification.UNSET,
                    23 + EOFFSET_CORRECTION, oldRecentPostConfiguration,
                    RECENT_POST_CONFIGURATION_EDEFAULT,
                    oldRecentPostConfigurationESet));
        }
    }

    public boolean isSetRecentPostConfiguration() {
        if ((this.ALL_FLAGS & RECENT_POST_CONFIGURATION_ESETFLAG) != 0) {
            return true;
        }
        return false;
    }

    @Override
    public Object eGet(final int featureID, final boolean resolve,
            final boolean coreType) {
        // featureID arrives as the package-wide ID; subtracting EOFFSET_CORRECTION turns it back
        // into the local numbers 17 to 23. For example, if the package gives Url the ID 20, the
        // correction is 3, and 20 - 3 = 17 selects the Url case. IDs outside 17 to 23 fall through
        // to the superclass.
        switch (featureID - EOFFSET_CORRECTION) {
            case 17:
                return getUrl();
            case 18:
                return getUsername();
            case 19:
                return getPassword();
            case 20:
                // A resolve of false returns the raw, possibly proxy, owner without triggering
                // resolution.
                if (resolve)
                    return getOwner();
                return basicGetOwner();
            case 21:
                return getServerType();
            case 22:
                return getUserId();
            case 23:
                return getRecentPostConfiguration();
        }
        return super.eGet(featureID, resolve, coreType);
    }

    /**
     * newValue is cast to the feature's type. A value of the wrong type throws ClassCastException
     * before any state changes.
     */
    @Override
    public void eSet(final int featureID, final Object newValue) {
        switch (featureID - EOFFSET_CORRECTION) {
            case 17:
                setUrl((String) newValue);
                return;
            case 18:
                setUsername((String) newValue);
                return;
            case 19:
                setPassword((String) newValue);
                return;
            case 20:
                setOwner((IAuditableHandle) newValue);
                return;
            case 21:
                setServerType((String) newValue);
                return;
            case 22:
                setUserId((String) newValue);
                return;
            case 23:
                setRecentPostConfiguration((String) newValue);
                return;
        }
        super.eSet(featureID, newValue);
    }

    /**
     * Delegates to the per-feature unset methods, so each feature gets its own default and
     * notification.
     */
    @Override
    public void eUnset(final int featureID) {
        switch (featureID - EOFFSET_CORRECTION) {
            case 17:
                unsetUrl();
                return;
            case 18:
                unsetUsername();
                return;
            case 19:
                unsetPassword();
                return;
            case 20:
                unsetOwner();
                return;
            case 21:
                unsetServerType();
                return;
            case 22:
                unsetUserId();
                return;
            case 23:
                unsetRecentPostConfiguration();
                return;
        }
        super.eUnset(featureID);
    }

    /**
     * Reports the set flag, not whether the value differs from its default.
     */
    @Override
    public boolean eIsSet(final int featureID) {
        switch (featureID - EOFFSET_CORRECTION) {
            case 17:
                return isSetUrl();
            case 18:
                return isSetUsername();
            case 19:
                return isSetPassword();
            case 20:
                return isSetOwner();
            case 21:
                return isSetServerType();
            case 22:
                return isSetUserId();
            case 23:
                return isSetRecentPostConfiguration();
        }
        return super.eIsSet(featureID);
    }

    /**
     * Maps feature IDs as seen from an interface onto this class's IDs. The IDs of
     * SocialSiteCredential are the same as this class's, so each case maps to itself.
     */
    @Override
    public int eDerivedStructuralFeatureID(final int baseFeatureID,
            final Class baseClass) {
        // SocialSiteCredentialHandle contributes no features that map here. Any ID asked for
        // through it yields -1.
        if (baseClass == SocialSiteCredentialHandle.class) {
            return -1;
        }
        if (baseClass == SocialSiteCredential.class) {
            switch (baseFeatureID - EOFFSET_CORRECTION) {
                case 17:
                    return 17 + EOFFSET_CORRECTION;
                case 18:
                    return 18 + EOFFSET_CORRECTION;
                case 19:
                    return 19 + EOFFSET_CORRECTION;
                case 20:
                    return 20 + EOFFSET_CORRECTION;
                case 21:
                    return 21 + EOFFSET_CORRECTION;
                case 22:
                    return 22 + EOFFSET_CORRECTION;
                case 23:
                    return 23 + EOFFSET_CORRECTION;
                // An ID that is not one of this interface's seven features has no counterpart
                // here.
                default:
                    return -1;
            }
        }
        return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
    }

    @Override
    public String toString() {
        // For a proxy only the superclass text is returned, and no feature values are appended.
        if (eIsProxy())
            return super.toString();

        StringBuffer result = new StringBuffer(super.toString());
        result.append(" (url: ");
        // Prints "<unset>" for a feature whose flag is clear. An explicitly set null prints as
        // "null" instead.
        if ((this.ALL_FLAGS & URL_ESETFLAG) != 0)
            result.append(this.url);
        else
            result.append("<unset>");
        result.append(", username: ");
        if ((this.ALL_FLAGS & USERNAME_ESETFLAG) != 0)
            result.append(this.username);
        else
            result.append("<unset>");
        result.append(", password: ");
        if ((this.ALL_FLAGS & PASSWORD_ESETFLAG) != 0)
            result.append(this.password);
        else
            result.append("<unset>");
        // Owner is not included in this output. Only the six string attributes are.
        result.append(", serverType: ");
        if ((this.ALL_FLAGS & SERVER_TYPE_ESETFLAG) != 0)
            result.append(this.serverType);
        else
            result.append("<unset>");
        result.append(", userId: ");
        if ((this.ALL_FLAGS & USER_ID_ESETFLAG) != 0)
            result.append(this.userId);
        else
            result.append("<unset>");
        result.append(", recentPostConfiguration: ");
        if ((this.ALL_FLAGS & RECENT_POST_CONFIGURATION_ESETFLAG) != 0)
            result.append(this.recentPostConfiguration);
        else
            result.append("<unset>");
        result.append(')');
        return result.toString();
    }

} //SocialSiteCredentialImpl
