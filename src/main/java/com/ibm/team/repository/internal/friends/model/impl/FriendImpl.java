/*
 * Holds one friend record as an EMF model object: eight single-valued attributes plus a contained,
 * unsettable list of URL objects, with each attribute remembering whether it was explicitly set,
 * separately from its value. The six strings live in plain fields and keep only their set flags in
 * the shared ALL_FLAGS int, while the two booleans keep both value and set flag there. Typed
 * setters and unsetters capture the old value and set state before changing anything, then notify
 * listeners. The reflective eGet, eSet, eUnset and eIsSet methods translate package feature IDs
 * and dispatch to those typed methods, so both paths share one state.
 */
package com.ibm.team.repository.internal.friends.model.impl;

import com.ibm.team.repository.common.model.impl.SimpleItemImpl;
import com.ibm.team.repository.internal.friends.model.Friend;
import com.ibm.team.repository.internal.friends.model.FriendHandle;
import com.ibm.team.repository.internal.friends.model.FriendsPackage;
import com.ibm.team.repository.internal.friends.model.URL;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.util.EObjectContainmentEList;
import org.eclipse.emf.ecore.util.InternalEList;

/**
 * An implementation of the model object '<em><b>Friend</b></em>'.
 * <p>
 * The following features are implemented:
 * <ul>
 *   <li>{@link com.ibm.team.repository.internal.friends.model.impl.FriendImpl#getTitle <em>Title</em>}</li>
 *   <li>{@link com.ibm.team.repository.internal.friends.model.impl.FriendImpl#getId <em>Id</em>}</li>
 *   <li>{@link com.ibm.team.repository.internal.friends.model.impl.FriendImpl#getConsumerKey <em>Consumer Key</em>}</li>
 *   <li>{@link com.ibm.team.repository.internal.friends.model.impl.FriendImpl#getConsumerSecret <em>Consumer Secret</em>}</li>
 *   <li>{@link com.ibm.team.repository.internal.friends.model.impl.FriendImpl#getRootServicesLocation <em>Root Services Location</em>}</li>
 *   <li>{@link com.ibm.team.repository.internal.friends.model.impl.FriendImpl#isTrusted <em>Trusted</em>}</li>
 *   <li>{@link com.ibm.team.repository.internal.friends.model.impl.FriendImpl#isInternal <em>Internal</em>}</li>
 *   <li>{@link com.ibm.team.repository.internal.friends.model.impl.FriendImpl#getOauthDomains <em>Oauth Domains</em>}</li>
 *   <li>{@link com.ibm.team.repository.internal.friends.model.impl.FriendImpl#getHostConsumerKey <em>Host Consumer Key</em>}</li>
 * </ul>
 * </p>
 */
public class FriendImpl extends SimpleItemImpl implements Friend {
    /**
     * Bit field holding the values of the boolean attributes and the
     * flags that record which attributes have been explicitly set.
     * By default, all flags are clear.
     */
    protected int ALL_FLAGS = 0;

    /**
     * The default value of the '{@link #getTitle() <em>Title</em>}' attribute.
     * @see #getTitle()
     */
    protected static final String TITLE_EDEFAULT = null;

    /**
     * The cached value for the '{@link #getTitle() <em>Title</em>}' attribute.
     * @see #getTitle()
     */
    protected String title = TITLE_EDEFAULT;

    /**
     * This is true if the Title attribute has been set.
     */
    protected static final int TITLE_ESETFLAG = 1<<11;

    /**
     * The default value of the '{@link #getId() <em>Id</em>}' attribute.
     * @see #getId()
     */
    protected static final String ID_EDEFAULT = null;

    /**
     * The cached value for the '{@link #getId() <em>Id</em>}' attribute.
     * @see #getId()
     */
    protected String id = ID_EDEFAULT;

    /**
     * This is true if the Id attribute has been set.
     */
    protected static final int ID_ESETFLAG = 1<<12;

    /**
     * The default value of the '{@link #getConsumerKey() <em>Consumer Key</em>}' attribute.
     * @see #getConsumerKey()
     */
    protected static final String CONSUMER_KEY_EDEFAULT = null;

    /**
     * The cached value for the '{@link #getConsumerKey() <em>Consumer Key</em>}' attribute.
     * @see #getConsumerKey()
     */
    protected String consumerKey = CONSUMER_KEY_EDEFAULT;

    /**
     * This is true if the Consumer Key attribute has been set.
     */
    protected static final int CONSUMER_KEY_ESETFLAG = 1<<13;

    /**
     * The default value of the '{@link #getConsumerSecret() <em>Consumer Secret</em>}' attribute.
     * @see #getConsumerSecret()
     */
    protected static final String CONSUMER_SECRET_EDEFAULT = null;

    /**
     * The cached value for the '{@link #getConsumerSecret() <em>Consumer Secret</em>}' attribute.
     * @see #getConsumerSecret()
     */
    protected String consumerSecret = CONSUMER_SECRET_EDEFAULT;

    /**
     * This is true if the Consumer Secret attribute has been set.
     */
    protected static final int CONSUMER_SECRET_ESETFLAG = 1<<14;

    /**
     * The default value of the '{@link #getRootServicesLocation() <em>Root Services Location</em>}' attribute.
     * @see #getRootServicesLocation()
     */
    protected static final String ROOT_SERVICES_LOCATION_EDEFAULT = null;

    /**
     * The cached value for the '{@link #getRootServicesLocation() <em>Root Services Location</em>}' attribute.
     * @see #getRootServicesLocation()
     */
    protected String rootServicesLocation = ROOT_SERVICES_LOCATION_EDEFAULT;

    /**
     * This is true if the Root Services Location attribute has been set.
     */
    protected static final int ROOT_SERVICES_LOCATION_ESETFLAG = 1<<15;

    /**
     * The default value of the '{@link #isTrusted() <em>Trusted</em>}' attribute.
     * @see #isTrusted()
     */
    protected static final boolean TRUSTED_EDEFAULT = false;

    /**
     * The flag representing the value of the '{@link #isTrusted() <em>Trusted</em>}' attribute.
     * @see #isTrusted()
     */
    protected static final int TRUSTED_EFLAG = 1<<16;

    /**
     * This is true if the Trusted attribute has been set.
     */
    protected static final int TRUSTED_ESETFLAG = 1<<17;

    /**
     * The default value of the '{@link #isInternal() <em>Internal</em>}' attribute.
     * @see #isInternal()
     */
    protected static final boolean INTERNAL_EDEFAULT = false;

    /**
     * The flag representing the value of the '{@link #isInternal() <em>Internal</em>}' attribute.
     * @see #isInternal()
     */
    protected static final int INTERNAL_EFLAG = 1<<18;

    /**
     * This is true if the Internal attribute has been set.
     */
    protected static final int INTERNAL_ESETFLAG = 1<<19;

    /**
     * The cached value for the '{@link #getOauthDomains() <em>Oauth Domains</em>}' containment reference list.
     * @see #getOauthDomains()
     */
    protected EList oauthDomains;

    /**
     * The default value of the '{@link #getHostConsumerKey() <em>Host Consumer Key</em>}' attribute.
     * @see #getHostConsumerKey()
     */
    protected static final String HOST_CONSUMER_KEY_EDEFAULT = null;

    /**
     * The cached value for the '{@link #getHostConsumerKey() <em>Host Consumer Key</em>}' attribute.
     * @see #getHostConsumerKey()
     */
    protected String hostConsumerKey = HOST_CONSUMER_KEY_EDEFAULT;

    /**
     * This is true if the Host Consumer Key attribute has been set.
     */
    protected static final int HOST_CONSUMER_KEY_ESETFLAG = 1<<20;

    /**
     * Difference between the local feature IDs used below and the feature IDs in the package.
     */
    private static final int EOFFSET_CORRECTION = FriendsPackage.Literals.FRIEND.getFeatureID(FriendsPackage.Literals.FRIEND__TITLE) - 17;

    /**
     * FriendsFactoryImpl.createFriend builds instances through this constructor; every attribute
     * starts at its null or false default, ALL_FLAGS is zero, and the URL list is not created
     * until first use.
     */
    protected FriendImpl() {
        super();
    }

    /**
     * Names the EClass this object is an instance of; EOFFSET_CORRECTION is computed from the
     * Title feature ID of this same class.
     */
    protected EClass eStaticClass() {
        return FriendsPackage.Literals.FRIEND;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public void setTitle(String newTitle) {
        // The old value and old set flag are read before the field and bit change, so the
        // notification carries the previous state; its last argument is true only when this call
        // moves Title from unset to set. A null argument still counts as set, so isSetTitle then
        // returns true while getTitle returns null.
        String oldTitle = title;
        title = newTitle;
        // This flag and the ID flags below are bits 11 through 20 of ALL_FLAGS, one bit per set
        // state or boolean value, so no two attributes collide.
        boolean oldTitleESet = (ALL_FLAGS & TITLE_ESETFLAG) != 0;
        ALL_FLAGS |= TITLE_ESETFLAG;
        // The notification object is built only when eNotificationRequired reports listeners to
        // deliver to, which avoids the allocation on every plain set.
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 17 + EOFFSET_CORRECTION, oldTitle, title, !oldTitleESet));
    }

    @Override
    public void unsetTitle() {
        // Restores the null default and clears only TITLE_ESETFLAG; the UNSET notification reports
        // whether Title had been set, so unsetting an already unset Title still sends an event,
        // with isSetChange false.
        String oldTitle = title;
        boolean oldTitleESet = (ALL_FLAGS & TITLE_ESETFLAG) != 0;
        title = TITLE_EDEFAULT;
        ALL_FLAGS &= ~TITLE_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 17 + EOFFSET_CORRECTION, oldTitle, TITLE_EDEFAULT, oldTitleESet));
    }

    @Override
    public boolean isSetTitle() {
        // Reads only the set flag, not the value, so an explicit setTitle(null) reads as set.
        if ((ALL_FLAGS&TITLE_ESETFLAG) != 0)
            return true;
        return false;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public void setId(String newId) {
        // Same sequence as setTitle for Id, with local feature ID 18 and set bit 12: capture old
        // value and flag, store, mark set, then notify.
        String oldId = id;
        id = newId;
        boolean oldIdESet = (ALL_FLAGS & ID_ESETFLAG) != 0;
        ALL_FLAGS |= ID_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 18 + EOFFSET_CORRECTION, oldId, id, !oldIdESet));
    }

    @Override
    public void unsetId() {
        // Same sequence as unsetTitle for Id: the null default is restored and bit 12 cleared.
        String oldId = id;
        boolean oldIdESet = (ALL_FLAGS & ID_ESETFLAG) != 0;
        id = ID_EDEFAULT;
        ALL_FLAGS &= ~ID_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 18 + EOFFSET_CORRECTION, oldId, ID_EDEFAULT, oldIdESet));
    }

    @Override
    public boolean isSetId() {
        if ((ALL_FLAGS&ID_ESETFLAG) != 0)
            return true;
        return false;
    }

    @Override
    public String getConsumerKey() {
        return consumerKey;
    }

    @Override
    public void setConsumerKey(String newConsumerKey) {
        // Same sequence as setTitle for Consumer Key, with local feature ID 19 and set bit 13.
        String oldConsumerKey = consumerKey;
        consumerKey = newConsumerKey;
        boolean oldConsumerKeyESet = (ALL_FLAGS & CONSUMER_KEY_ESETFLAG) != 0;
        ALL_FLAGS |= CONSUMER_KEY_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 19 + EOFFSET_CORRECTION, oldConsumerKey, consumerKey, !oldConsumerKeyESet));
    }

    @Override
    public void unsetConsumerKey() {
        // Restores the null default for Consumer Key and clears bit 13, reporting the prior set
        // state.
        String oldConsumerKey = consumerKey;
        boolean oldConsumerKeyESet = (ALL_FLAGS & CONSUMER_KEY_ESETFLAG) != 0;
        consumerKey = CONSUMER_KEY_EDEFAULT;
        ALL_FLAGS &= ~CONSUMER_KEY_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 19 + EOFFSET_CORRECTION, oldConsumerKey, CONSUMER_KEY_EDEFAULT, oldConsumerKeyESet));
    }

    @Override
    public boolean isSetConsumerKey() {
        if ((ALL_FLAGS&CONSUMER_KEY_ESETFLAG) != 0)
            return true;
        return false;
    }

    @Override
    public String getConsumerSecret() {
        return consumerSecret;
    }

    @Override
    public void setConsumerSecret(String newConsumerSecret) {
        // Same sequence as setTitle for Consumer Secret, with local feature ID 20 and set bit 14.
        String oldConsumerSecret = consumerSecret;
        consumerSecret = newConsumerSecret;
        boolean oldConsumerSecretESet = (ALL_FLAGS & CONSUMER_SECRET_ESETFLAG) != 0;
        ALL_FLAGS |= CONSUMER_SECRET_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 20 + EOFFSET_CORRECTION, oldConsumerSecret, consumerSecret, !oldConsumerSecretESet));
    }

    @Override
    public void unsetConsumerSecret() {
        // Restores the null default for Consumer Secret and clears bit 14, reporting the prior set
        // state.
        String oldConsumerSecret = consumerSecret;
        boolean oldConsumerSecretESet = (ALL_FLAGS & CONSUMER_SECRET_ESETFLAG) != 0;
        consumerSecret = CONSUMER_SECRET_EDEFAULT;
        ALL_FLAGS &= ~CONSUMER_SECRET_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 20 + EOFFSET_CORRECTION, oldConsumerSecret, CONSUMER_SECRET_EDEFAULT, oldConsumerSecretESet));
    }

    @Override
    public boolean isSetConsumerSecret() {
        if ((ALL_FLAGS&CONSUMER_SECRET_ESETFLAG) != 0)
            return true;
        return false;
    }

    @Override
    public String getRootServicesLocation() {
        return rootServicesLocation;
    }

    @Override
    public void setRootServicesLocation(String newRootServicesLocation) {
        // Same sequence as setTitle for Root Services Location, with local feature ID 21 and set
        // bit 15.
        String oldRootServicesLocation = rootServicesLocation;
        rootServicesLocation = newRootServicesLocation;
        boolean oldRootServicesLocationESet = (ALL_FLAGS & ROOT_SERVICES_LOCATION_ESETFLAG) != 0;
        ALL_FLAGS |= ROOT_SERVICES_LOCATION_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 21 + EOFFSET_CORRECTION, oldRootServicesLocation, rootServicesLocation, !oldRootServicesLocationESet));
    }

    @Override
    public void unsetRootServicesLocation() {
        // Restores the null default for Root Services Location and clears bit 15, reporting the
        // prior set state.
        String oldRootServicesLocation = rootServicesLocation;
        boolean oldRootServicesLocationESet = (ALL_FLAGS & ROOT_SERVICES_LOCATION_ESETFLAG) != 0;
        rootServicesLocation = ROOT_SERVICES_LOCATION_EDEFAULT;
        ALL_FLAGS &= ~ROOT_SERVICES_LOCATION_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 21 + EOFFSET_CORRECTION, oldRootServicesLocation, ROOT_SERVICES_LOCATION_EDEFAULT, oldRootServicesLocationESet));
    }

    @Override
    public boolean isSetRootServicesLocation() {
        if ((ALL_FLAGS&ROOT_SERVICES_LOCATION_ESETFLAG) != 0)
            return true;
        return false;
    }

    @Override
    public boolean isTrusted() {
        // The value lives in bit 16 of ALL_FLAGS rather than a field; a cleared bit matches
        // TRUSTED_EDEFAULT (false), so a fresh or unset object reports false.
        if ((ALL_FLAGS & TRUSTED_EFLAG) != 0)
            return true;
        return false;
    }

    @Override
    public void setTrusted(boolean newTrusted) {
        // The old value is read from the value bit before it is overwritten, and the set bit is
        // tracked apart from it. Example: on a fresh object setTrusted(false) leaves bit 16 clear
        // but sets bit 17, so isTrusted stays false while isSetTrusted becomes true and the
        // notification marks a first set.
        boolean oldTrusted = (ALL_FLAGS & TRUSTED_EFLAG) != 0;
        if (newTrusted) ALL_FLAGS |= TRUSTED_EFLAG; else ALL_FLAGS &= ~TRUSTED_EFLAG;
        boolean oldTrustedESet = (ALL_FLAGS & TRUSTED_ESETFLAG) != 0;
        ALL_FLAGS |= TRUSTED_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 22 + EOFFSET_CORRECTION, oldTrusted, newTrusted, !oldTrustedESet));
    }

    @Override
    public void unsetTrusted() {
        // Both old states are captured first, then the value bit and the set bit are cleared,
        // which puts isTrusted back at its false default.
        boolean oldTrusted = (ALL_FLAGS & TRUSTED_EFLAG) != 0;
        boolean oldTrustedESet = (ALL_FLAGS & TRUSTED_ESETFLAG) != 0;
        ALL_FLAGS &= ~TRUSTED_EFLAG;
        ALL_FLAGS &= ~TRUSTED_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 22 + EOFFSET_CORRECTION, oldTrusted, TRUSTED_EDEFAULT, oldTrustedESet));
    }

    @Override
    public boolean isSetTrusted() {
        if ((ALL_FLAGS&TRUSTED_ESETFLAG) != 0)
            return true;
        return false;
    }

    @Override
    public boolean isInternal() {
        // Value kept in bit 18 of ALL_FLAGS; a cleared bit matches INTERNAL_EDEFAULT, so a fresh
        // or unset object reports false.
        if ((ALL_FLAGS & INTERNAL_EFLAG) != 0)
            return true;
        return false;
    }

    @Override
    public void setInternal(boolean newInternal) {
        // Same steps as setTrusted, using value bit 18, set bit 19 and local feature ID 23.
        boolean oldInternal = (ALL_FLAGS & INTERNAL_EFLAG) != 0;
        if (newInternal) ALL_FLAGS |= INTERNAL_EFLAG; else ALL_FLAGS &= ~INTERNAL_EFLAG;
        boolean oldInternalESet = (ALL_FLAGS & INTERNAL_ESETFLAG) != 0;
        ALL_FLAGS |= INTERNAL_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 23 + EOFFSET_CORRECTION, oldInternal, newInternal, !oldInternalESet));
    }

    @Override
    public void unsetInternal() {
        // Clears both the value bit and the set bit for Internal after capturing their old states
        // for the notification.
        boolean oldInternal = (ALL_FLAGS & INTERNAL_EFLAG) != 0;
        boolean oldInternalESet = (ALL_FLAGS & INTERNAL_ESETFLAG) != 0;
        ALL_FLAGS &= ~INTERNAL_EFLAG;
        ALL_FLAGS &= ~INTERNAL_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 23 + EOFFSET_CORRECTION, oldInternal, INTERNAL_EDEFAULT, oldInternalESet));
    }

    @Override
    public boolean isSetInternal() {
        if ((ALL_FLAGS&INTERNAL_ESETFLAG) != 0)
            return true;
        return false;
    }

    @Override
    public List getOauthDomains() {
        // Created lazily on first access, including reflective reads through eGet and inverse
        // removal. As a containment list owned by this object under local feature 24, it makes
        // each added URL a child of this friend, and as an unsettable list it keeps its own set
        // state apart from ALL_FLAGS.
        if (oauthDomains == null) {
            oauthDomains = new EObjectContainmentEList.Unsettable(URL.class, this, 24 + EOFFSET_CORRECTION);
        }
        return oauthDomains;
    }

    @Override
    public void unsetOauthDomains() {
        // If the list was never created there is nothing to unset; otherwise the list's own unset
        // empties it and marks it unset.
        if (oauthDomains != null) ((InternalEList.Unsettable)oauthDomains).unset();
    }

    @Override
    public boolean isSetOauthDomains() {
        // Without a list the feature reads as not set; with one, the answer comes from the list's
        // own set flag rather than from whether it holds elements.
        if (oauthDomains != null) return ((InternalEList.Unsettable)oauthDomains).isSet();
        return false;
    }

    @Override
    public String getHostConsumerKey() {
        return hostConsumerKey;
    }

    @Override
    public void setHostConsumerKey(String newHostConsumerKey) {
        // Same sequence as setTitle for Host Consumer Key, with local feature ID 25 and set bit
        // 20.
        String oldHostConsumerKey = hostConsumerKey;
        hostConsumerKey = newHostConsumerKey;
        boolean oldHostConsumerKeyESet = (ALL_FLAGS & HOST_CONSUMER_KEY_ESETFLAG) != 0;
        ALL_FLAGS |= HOST_CONSUMER_KEY_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 25 + EOFFSET_CORRECTION, oldHostConsumerKey, hostConsumerKey, !oldHostConsumerKeyESet));
    }

    @Override
    public void unsetHostConsumerKey() {
        // Restores the null default for Host Consumer Key and clears bit 20, reporting the prior
        // set state.
        String oldHostConsumerKey = hostConsumerKey;
        boolean oldHostConsumerKeyESet = (ALL_FLAGS & HOST_CONSUMER_KEY_ESETFLAG) != 0;
        hostConsumerKey = HOST_CONSUMER_KEY_EDEFAULT;
        ALL_FLAGS &= ~HOST_CONSUMER_KEY_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 25 + EOFFSET_CORRECTION, oldHostConsumerKey, HOST_CONSUMER_KEY_EDEFAULT, oldHostConsumerKeyESet));
    }

    @Override
    public boolean isSetHostConsumerKey() {
        // Reads only bit 20, so a host consumer key explicitly set to null still reads as set.
        if ((ALL_FLAGS&HOST_CONSUMER_KEY_ESETFLAG) != 0)
            return true;
        return false;
    }

    @Override
    public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
        // EMF calls this when a contained URL leaves this object from the other end, for example
        // when it is moved into another container; basicRemove drops it from the list without
        // triggering the inverse update again. All other features go to SimpleItemImpl.
        switch (featureID - EOFFSET_CORRECTION) {
            case 24:
                return ((InternalEList)getOauthDomains()).basicRemove(otherEnd, msgs);
            default:
                return super.eInverseRemove(otherEnd, featureID, msgs);
        }
    }

    @Override
    public Object eGet(int featureID, boolean resolve, boolean coreType) {
        // Subtracting EOFFSET_CORRECTION turns the package feature ID back into the local 17 to 25
        // numbering. Example: if the package gave Title ID 20, the correction would be 3, so
        // package ID 21 maps to local 18 and returns Id. IDs outside 17 to 25 fall through to the
        // superclass.
        switch (featureID - EOFFSET_CORRECTION) {
            case 17:
                return getTitle();
            case 18:
                return getId();
            case 19:
                return getConsumerKey();
            case 20:
                return getConsumerSecret();
            case 21:
                return getRootServicesLocation();
            case 22:
                // Booleans are boxed for the reflective Object result, using the shared Boolean
                // constants.
                return isTrusted() ? Boolean.TRUE : Boolean.FALSE;
            case 23:
                return isInternal() ? Boolean.TRUE : Boolean.FALSE;
            case 24:
                return getOauthDomains();
            case 25:
                return getHostConsumerKey();
        }
        return super.eGet(featureID, resolve, coreType);
    }

    @Override
    public void eSet(int featureID, Object newValue) {
        // Each cast follows the feature's type: a value of the wrong type throws
        // ClassCastException, and a null value for Trusted or Internal throws NullPointerException
        // when unboxed, while a null string is stored and marked set.
        switch (featureID - EOFFSET_CORRECTION) {
            case 17:
                setTitle((String)newValue);
                return;
            case 18:
                setId((String)newValue);
                return;
            case 19:
                setConsumerKey((String)newValue);
                return;
            case 20:
                setConsumerSecret((String)newValue);
                return;
            case 21:
                setRootServicesLocation((String)newValue);
                return;
            case 22:
                setTrusted(((Boolean)newValue).booleanValue());
                return;
            case 23:
                setInternal(((Boolean)newValue).booleanValue());
                return;
            case 24:
                // The list is replaced rather than merged: current contents are cleared, then the
                // new collection is added, so each new element becomes contained by this object.
                getOauthDomains().clear();
                getOauthDomains().addAll((Collection)newValue);
                return;
            case 25:
                setHostConsumerKey((String)newValue);
                return;
        }
        super.eSet(featureID, newValue);
    }

    @Override
    public void eUnset(int featureID) {
        // Routes each local ID to its typed unset method, so reflective unsets send the same
        // notifications and clear the same flags as direct calls.
        switch (featureID - EOFFSET_CORRECTION) {
            case 17:
                unsetTitle();
                return;
            case 18:
                unsetId();
                return;
            case 19:
                unsetConsumerKey();
                return;
            case 20:
                unsetConsumerSecret();
                return;
            case 21:
                unsetRootServicesLocation();
                return;
            case 22:
                unsetTrusted();
                return;
            case 23:
                unsetInternal();
                return;
            case 24:
                unsetOauthDomains();
                return;
            case 25:
                unsetHostConsumerKey();
                return;
        }
        super.eUnset(featureID);
    }

    @Override
    public boolean eIsSet(int featureID) {
        // Reports each feature's explicit set state, not whether its value differs from the
        // default.
        switch (featureID - EOFFSET_CORRECTION) {
            case 17:
                return isSetTitle();
            case 18:
                return isSetId();
            case 19:
                return isSetConsumerKey();
            case 20:
                return isSetConsumerSecret();
            case 21:
                return isSetRootServicesLocation();
            case 22:
                return isSetTrusted();
            case 23:
                return isSetInternal();
            case 24:
                return isSetOauthDomains();
            case 25:
                return isSetHostConsumerKey();
        }
        return super.eIsSet(featureID);
    }

    @Override
    public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass) {
        // Maps a feature ID declared on a supertype to this class's ID; FriendHandle contributes
        // no mapped features here, so every ID given for it yields -1.
        if (baseClass == FriendHandle.class) {
            switch (baseFeatureID) {
                default: return -1;
            }
        }
        // Friend's IDs already match this class's numbering, so IDs 17 to 25 after correction come
        // back unchanged and any other yields -1; other base classes go to the superclass.
        if (baseClass == Friend.class) {
            switch (baseFeatureID - EOFFSET_CORRECTION) {
                case 17: return 17 + EOFFSET_CORRECTION;
                case 18: return 18 + EOFFSET_CORRECTION;
                case 19: return 19 + EOFFSET_CORRECTION;
                case 20: return 20 + EOFFSET_CORRECTION;
                case 21: return 21 + EOFFSET_CORRECTION;
                case 22: return 22 + EOFFSET_CORRECTION;
                case 23: return 23 + EOFFSET_CORRECTION;
                case 24: return 24 + EOFFSET_CORRECTION;
                case 25: return 25 + EOFFSET_CORRECTION;
                default: return -1;
            }
        }
        return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
    }

    @Override
    public String toString() {
        // A proxy stops at the superclass text and lists no attribute values.
        if (eIsProxy()) return super.toString();

        // Each attribute prints its value only when its set flag is on, otherwise <unset>; a
        // string set to null prints as null, and a set boolean prints from its value bit. Example:
        // after setTrusted(false) the text shows trusted: false, while a fresh object shows
        // trusted: <unset>. The URL list is not printed.
        StringBuffer result = new StringBuffer(super.toString());
        result.append(" (title: ");
        if ((ALL_FLAGS&TITLE_ESETFLAG) != 0) result.append(title); else result.append("<unset>");
        result.append(", id: ");
        if ((ALL_FLAGS&ID_ESETFLAG) != 0) result.append(id); else result.append("<unset>");
        result.append(", consumerKey: ");
        if ((ALL_FLAGS&CONSUMER_KEY_ESETFLAG) != 0) result.append(consumerKey); else result.append("<unset>");
        result.append(", consumerSecret: ");
        if ((ALL_FLAGS&CONSUMER_SECRET_ESETFLAG) != 0) result.append(consumerSecret); else result.append("<unset>");
        result.append(", rootServicesLocation: ");
        if ((ALL_FLAGS&ROOT_SERVICES_LOCATION_ESETFLAG) != 0) result.append(rootServicesLocation); else result.append("<unset>");
        result.append(", trusted: ");
        if ((ALL_FLAGS&TRUSTED_ESETFLAG) != 0) result.append((ALL_FLAGS&TRUSTED_EFLAG) != 0); else result.append("<unset>");
        result.append(", internal: ");
        if ((ALL_FLAGS&INTERNAL_ESETFLAG) != 0) result.append((ALL_FLAGS&INTERNAL_EFLAG) != 0); else result.append("<unset>");
        result.append(", hostConsumerKey: ");
        if ((ALL_FLAGS&HOST_CONSUMER_KEY_ESETFLAG) != 0) result.append(hostConsumerKey); else result.append("<unset>");
        result.append(')');
        return result.toString();
    }

}
