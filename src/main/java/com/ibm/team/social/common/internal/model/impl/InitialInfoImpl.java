package com.ibm.team.social.common.internal.model.impl;

import com.ibm.team.repository.common.model.impl.HelperImpl;
import com.ibm.team.social.common.internal.model.InitialInfo;
import com.ibm.team.social.common.internal.model.ListEntry;
import com.ibm.team.social.common.internal.model.SocialPackage;
import com.ibm.team.social.common.internal.model.SocialSiteInfo;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

/**
 * <!-- begin-user-doc -->
 * An implementation of the model object '<em><b>Initial Info</b></em>'.
 * <!-- end-user-doc -->
 * <p>
 * The following features are implemented:
 * <ul>
 *   <li>{@link com.ibm.team.social.common.internal.model.impl.InitialInfoImpl#getSocialSiteInfo <em>Social Site Info</em>}</li>
 *   <li>{@link com.ibm.team.social.common.internal.model.impl.InitialInfoImpl#getLinkedCommunity <em>Linked Community</em>}</li>
 *   <li>{@link com.ibm.team.social.common.internal.model.impl.InitialInfoImpl#isUpdateStatusSupported <em>Update Status Supported</em>}</li>
 *   <li>{@link com.ibm.team.social.common.internal.model.impl.InitialInfoImpl#isSameSNasProjectCommunity <em>Same SNas Project Community</em>}</li>
 *   <li>{@link com.ibm.team.social.common.internal.model.impl.InitialInfoImpl#getRecentPostConfiguration <em>Recent Post Configuration</em>}</li>
 *   <li>{@link com.ibm.team.social.common.internal.model.impl.InitialInfoImpl#getUpdatesRefreshIntervalSeconds <em>Updates Refresh Interval Seconds</em>}</li>
 * </ul>
 * </p>
 *
 * @generated
 */
public class InitialInfoImpl extends HelperImpl implements InitialInfo {

    protected int ALL_FLAGS = 0;

    /**
     * The cached value of the '{@link #getSocialSiteInfo() <em>Social Site Info</em>}' reference.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #getSocialSiteInfo()
     * @generated
     * @ordered
     */
    protected SocialSiteInfo socialSiteInfo;

    /**
     * This is true if the Social Site Info reference has been set.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    protected static final int SOCIAL_SITE_INFO_ESETFLAG = 1 << 1;

    /**
     * The cached value of the '{@link #getLinkedCommunity() <em>Linked Community</em>}' reference.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #getLinkedCommunity()
     * @generated
     * @ordered
     */
    protected ListEntry linkedCommunity;

    /**
     * This is true if the Linked Community reference has been set.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    protected static final int LINKED_COMMUNITY_ESETFLAG = 1 << 2;

    /**
     * The default value of the '{@link #isUpdateStatusSupported() <em>Update Status Supported</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #isUpdateStatusSupported()
     * @generated
     * @ordered
     */
    protected static final boolean UPDATE_STATUS_SUPPORTED_EDEFAULT = false;

    /**
     * This bit represents the boolean value of the '{@link #isUpdateStatusSupported() <em>Update Status Supported</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #isUpdateStatusSupported()
     * @generated
     * @ordered
     */
    protected static final int UPDATE_STATUS_SUPPORTED_EFLAG = 1 << 3;

    /**
     * This is true if the Update Status Supported attribute has been set.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    protected static final int UPDATE_STATUS_SUPPORTED_ESETFLAG = 1 << 4;

    /**
     * The default value of the '{@link #isSameSNasProjectCommunity() <em>Same SNas Project Community</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #isSameSNasProjectCommunity()
     * @generated
     * @ordered
     */
    protected static final boolean SAME_SNAS_PROJECT_COMMUNITY_EDEFAULT = false;

    /**
     * This bit represents the boolean value of the '{@link #isSameSNasProjectCommunity() <em>Same SNas Project Community</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #isSameSNasProjectCommunity()
     * @generated
     * @ordered
     */
    protected static final int SAME_SNAS_PROJECT_COMMUNITY_EFLAG = 1 << 5;

    /**
     * This is true if the Same SNas Project Community attribute has been set.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    protected static final int SAME_SNAS_PROJECT_COMMUNITY_ESETFLAG = 1 << 6;

    /**
     * The default value of the '{@link #getRecentPostConfiguration() <em>Recent Post Configuration</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #getRecentPostConfiguration()
     * @generated
     * @ordered
     */
    protected static final String RECENT_POST_CONFIGURATION_EDEFAULT = "";

    /**
     * The cached value of the '{@link #getRecentPostConfiguration() <em>Recent Post Configuration</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #getRecentPostConfiguration()
     * @generated
     * @ordered
     */
    protected String recentPostConfiguration = RECENT_POST_CONFIGURATION_EDEFAULT;

    /**
     * This is true if the Recent Post Configuration attribute has been set.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    protected static final int RECENT_POST_CONFIGURATION_ESETFLAG = 1 << 7;

    /**
     * The default value of the '{@link #getUpdatesRefreshIntervalSeconds() <em>Updates Refresh Interval Seconds</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #getUpdatesRefreshIntervalSeconds()
     * @generated
     * @ordered
     */
    protected static final int UPDATES_REFRESH_INTERVAL_SECONDS_EDEFAULT = 120;

    /**
     * The cached value of the '{@link #getUpdatesRefreshIntervalSeconds() <em>Updates Refresh Interval Seconds</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #getUpdatesRefreshIntervalSeconds()
     * @generated
     * @ordered
     */
    protected int updatesRefreshIntervalSeconds = UPDATES_REFRESH_INTERVAL_SECONDS_EDEFAULT;

    /**
     * This is true if the Updates Refresh Interval Seconds attribute has been set.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    protected static final int UPDATES_REFRESH_INTERVAL_SECONDS_ESETFLAG = 1 << 8;

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    protected InitialInfoImpl() {
        super();
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    protected EClass eStaticClass() {
        return SocialPackage.Literals.INITIAL_INFO;
    }

    /** 
     * Feature IDs are offset by the superclass count
     * @see SocialPackage.Literals.INITIAL_INFO__SOCIAL_SITE_INFO
     */
    private static final int EOFFSET_CORRECTION = SocialPackage.Literals.INITIAL_INFO.getFeatureID(SocialPackage.Literals.INITIAL_INFO__SOCIAL_SITE_INFO) - 1;

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public SocialSiteInfo getSocialSiteInfo() {
        if (socialSiteInfo != null && ((EObject)socialSiteInfo).eIsProxy()) {
            InternalEObject oldSocialSiteInfo = (InternalEObject)socialSiteInfo;
            socialSiteInfo = (SocialSiteInfo)eResolveProxy(oldSocialSiteInfo);
            if (socialSiteInfo != oldSocialSiteInfo) {
                if (eNotificationRequired())
                    eNotify(new ENotificationImpl(this, Notification.RESOLVE, 1 + EOFFSET_CORRECTION, oldSocialSiteInfo, socialSiteInfo));
            }
        }
        return socialSiteInfo;
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public SocialSiteInfo basicGetSocialSiteInfo() {
        return socialSiteInfo;
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public void setSocialSiteInfo(SocialSiteInfo newSocialSiteInfo) {
        SocialSiteInfo oldSocialSiteInfo = socialSiteInfo;
        socialSiteInfo = newSocialSiteInfo;
        boolean oldSocialSiteInfoESet = (ALL_FLAGS & SOCIAL_SITE_INFO_ESETFLAG) != 0;
        ALL_FLAGS |= SOCIAL_SITE_INFO_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 1 + EOFFSET_CORRECTION, oldSocialSiteInfo, socialSiteInfo, !oldSocialSiteInfoESet));
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public void unsetSocialSiteInfo() {
        SocialSiteInfo oldSocialSiteInfo = socialSiteInfo;
        boolean oldSocialSiteInfoESet = (ALL_FLAGS & SOCIAL_SITE_INFO_ESETFLAG) != 0;
        socialSiteInfo = null;
        ALL_FLAGS &= ~SOCIAL_SITE_INFO_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 1 + EOFFSET_CORRECTION, oldSocialSiteInfo, null, oldSocialSiteInfoESet));
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public boolean isSetSocialSiteInfo() {
        return (ALL_FLAGS & SOCIAL_SITE_INFO_ESETFLAG) != 0;
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public ListEntry getLinkedCommunity() {
        if (linkedCommunity != null && ((EObject)linkedCommunity).eIsProxy()) {
            InternalEObject oldLinkedCommunity = (InternalEObject)linkedCommunity;
            linkedCommunity = (ListEntry)eResolveProxy(oldLinkedCommunity);
            if (linkedCommunity != oldLinkedCommunity) {
                if (eNotificationRequired())
                    eNotify(new ENotificationImpl(this, Notification.RESOLVE, 2 + EOFFSET_CORRECTION, oldLinkedCommunity, linkedCommunity));
            }
        }
        return linkedCommunity;
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public ListEntry basicGetLinkedCommunity() {
        return linkedCommunity;
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public void setLinkedCommunity(ListEntry newLinkedCommunity) {
        ListEntry oldLinkedCommunity = linkedCommunity;
        linkedCommunity = newLinkedCommunity;
        boolean oldLinkedCommunityESet = (ALL_FLAGS & LINKED_COMMUNITY_ESETFLAG) != 0;
        ALL_FLAGS |= LINKED_COMMUNITY_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 2 + EOFFSET_CORRECTION, oldLinkedCommunity, linkedCommunity, !oldLinkedCommunityESet));
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public void unsetLinkedCommunity() {
        ListEntry oldLinkedCommunity = linkedCommunity;
        boolean oldLinkedCommunityESet = (ALL_FLAGS & LINKED_COMMUNITY_ESETFLAG) != 0;
        linkedCommunity = null;
        ALL_FLAGS &= ~LINKED_COMMUNITY_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 2 + EOFFSET_CORRECTION, oldLinkedCommunity, null, oldLinkedCommunityESet));
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public boolean isSetLinkedCommunity() {
        return (ALL_FLAGS & LINKED_COMMUNITY_ESETFLAG) != 0;
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public boolean isUpdateStatusSupported() {
        return (ALL_FLAGS & UPDATE_STATUS_SUPPORTED_EFLAG) != 0;
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public void setUpdateStatusSupported(boolean newUpdateStatusSupported) {
        boolean oldUpdateStatusSupported = (ALL_FLAGS & UPDATE_STATUS_SUPPORTED_EFLAG) != 0;
        if (newUpdateStatusSupported) ALL_FLAGS |= UPDATE_STATUS_SUPPORTED_EFLAG; else ALL_FLAGS &= ~UPDATE_STATUS_SUPPORTED_EFLAG;
        boolean oldUpdateStatusSupportedESet = (ALL_FLAGS & UPDATE_STATUS_SUPPORTED_ESETFLAG) != 0;
        ALL_FLAGS |= UPDATE_STATUS_SUPPORTED_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 3 + EOFFSET_CORRECTION, oldUpdateStatusSupported, newUpdateStatusSupported, !oldUpdateStatusSupportedESet));
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public void unsetUpdateStatusSupported() {
        boolean oldUpdateStatusSupported = (ALL_FLAGS & UPDATE_STATUS_SUPPORTED_EFLAG) != 0;
        boolean oldUpdateStatusSupportedESet = (ALL_FLAGS & UPDATE_STATUS_SUPPORTED_ESETFLAG) != 0;
        ALL_FLAGS &= ~UPDATE_STATUS_SUPPORTED_EFLAG;
        ALL_FLAGS &= ~UPDATE_STATUS_SUPPORTED_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 3 + EOFFSET_CORRECTION, oldUpdateStatusSupported, UPDATE_STATUS_SUPPORTED_EDEFAULT, oldUpdateStatusSupportedESet));
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public boolean isSetUpdateStatusSupported() {
        return (ALL_FLAGS & UPDATE_STATUS_SUPPORTED_ESETFLAG) != 0;
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public boolean isSameSNasProjectCommunity() {
        return (ALL_FLAGS & SAME_SNAS_PROJECT_COMMUNITY_EFLAG) != 0;
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public void setSameSNasProjectCommunity(boolean newSameSNasProjectCommunity) {
        boolean oldSameSNasProjectCommunity = (ALL_FLAGS & SAME_SNAS_PROJECT_COMMUNITY_EFLAG) != 0;
        if (newSameSNasProjectCommunity) ALL_FLAGS |= SAME_SNAS_PROJECT_COMMUNITY_EFLAG; else ALL_FLAGS &= ~SAME_SNAS_PROJECT_COMMUNITY_EFLAG;
        boolean oldSameSNasProjectCommunityESet = (ALL_FLAGS & SAME_SNAS_PROJECT_COMMUNITY_ESETFLAG) != 0;
        ALL_FLAGS |= SAME_SNAS_PROJECT_COMMUNITY_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 4 + EOFFSET_CORRECTION, oldSameSNasProjectCommunity, newSameSNasProjectCommunity, !oldSameSNasProjectCommunityESet));
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public void unsetSameSNasProjectCommunity() {
        boolean oldSameSNasProjectCommunity = (ALL_FLAGS & SAME_SNAS_PROJECT_COMMUNITY_EFLAG) != 0;
        boolean oldSameSNasProjectCommunityESet = (ALL_FLAGS & SAME_SNAS_PROJECT_COMMUNITY_ESETFLAG) != 0;
        ALL_FLAGS &= ~SAME_SNAS_PROJECT_COMMUNITY_EFLAG;
        ALL_FLAGS &= ~SAME_SNAS_PROJECT_COMMUNITY_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 4 + EOFFSET_CORRECTION, oldSameSNasProjectCommunity, SAME_SNAS_PROJECT_COMMUNITY_EDEFAULT, oldSameSNasProjectCommunityESet));
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public boolean isSetSameSNasProjectCommunity() {
        return (ALL_FLAGS & SAME_SNAS_PROJECT_COMMUNITY_ESETFLAG) != 0;
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public String getRecentPostConfiguration() {
        return recentPostConfiguration;
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public void setRecentPostConfiguration(String newRecentPostConfiguration) {
        String oldRecentPostConfiguration = recentPostConfiguration;
        recentPostConfiguration = newRecentPostConfiguration;
        boolean oldRecentPostConfigurationESet = (ALL_FLAGS & RECENT_POST_CONFIGURATION_ESETFLAG) != 0;
        ALL_FLAGS |= RECENT_POST_CONFIGURATION_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 5 + EOFFSET_CORRECTION, oldRecentPostConfiguration, recentPostConfiguration, !oldRecentPostConfigurationESet));
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public void unsetRecentPostConfiguration() {
        String oldRecentPostConfiguration = recentPostConfiguration;
        boolean oldRecentPostConfigurationESet = (ALL_FLAGS & RECENT_POST_CONFIGURATION_ESETFLAG) != 0;
        recentPostConfiguration = RECENT_POST_CONFIGURATION_EDEFAULT;
        ALL_FLAGS &= ~RECENT_POST_CONFIGURATION_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 5 + EOFFSET_CORRECTION, oldRecentPostConfiguration, RECENT_POST_CONFIGURATION_EDEFAULT, oldRecentPostConfigurationESet));
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public boolean isSetRecentPostConfiguration() {
        return (ALL_FLAGS & RECENT_POST_CONFIGURATION_ESETFLAG) != 0;
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public int getUpdatesRefreshIntervalSeconds() {
        return updatesRefreshIntervalSeconds;
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public void setUpdatesRefreshIntervalSeconds(int newUpdatesRefreshIntervalSeconds) {
        int oldUpdatesRefreshIntervalSeconds = updatesRefreshIntervalSeconds;
        updatesRefreshIntervalSeconds = newUpdatesRefreshIntervalSeconds;
        boolean oldUpdatesRefreshIntervalSecondsESet = (ALL_FLAGS & UPDATES_REFRESH_INTERVAL_SECONDS_ESETFLAG) != 0;
        ALL_FLAGS |= UPDATES_REFRESH_INTERVAL_SECONDS_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 6 + EOFFSET_CORRECTION, oldUpdatesRefreshIntervalSeconds, updatesRefreshIntervalSeconds, !oldUpdatesRefreshIntervalSecondsESet));
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public void unsetUpdatesRefreshIntervalSeconds() {
        int oldUpdatesRefreshIntervalSeconds = updatesRefreshIntervalSeconds;
        boolean oldUpdatesRefreshIntervalSecondsESet = (ALL_FLAGS & UPDATES_REFRESH_INTERVAL_SECONDS_ESETFLAG) != 0;
        updatesRefreshIntervalSeconds = UPDATES_REFRESH_INTERVAL_SECONDS_EDEFAULT;
        ALL_FLAGS &= ~UPDATES_REFRESH_INTERVAL_SECONDS_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 6 + EOFFSET_CORRECTION, oldUpdatesRefreshIntervalSeconds, UPDATES_REFRESH_INTERVAL_SECONDS_EDEFAULT, oldUpdatesRefreshIntervalSecondsESet));
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public boolean isSetUpdatesRefreshIntervalSeconds() {
        return (ALL_FLAGS & UPDATES_REFRESH_INTERVAL_SECONDS_ESETFLAG) != 0;
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public Object eGet(int featureID, boolean resolve, boolean coreType) {
        switch (featureID - EOFFSET_CORRECTION) {
            case 1:
                if (resolve) return getSocialSiteInfo();
                return basicGetSocialSiteInfo();
            case 2:
                if (resolve) return getLinkedCommunity();
                return basicGetLinkedCommunity();
            case 3:
                return isUpdateStatusSupported() ? Boolean.TRUE : Boolean.FALSE;
            case 4:
                return isSameSNasProjectCommunity() ? Boolean.TRUE : Boolean.FALSE;
            case 5:
                return getRecentPostConfiguration();
            case 6:
                return new Integer(getUpdatesRefreshIntervalSeconds());
        }
        return super.eGet(featureID, resolve, coreType);
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public void eSet(int featureID, Object newValue) {
        switch (featureID - EOFFSET_CORRECTION) {
            case 1:
                setSocialSiteInfo((SocialSiteInfo)newValue);
                return;
            case 2:
                setLinkedCommunity((ListEntry)newValue);
                return;
            case 3:
                setUpdateStatusSupported(((Boolean)newValue).booleanValue());
                return;
            case 4:
                setSameSNasProjectCommunity(((Boolean)newValue).booleanValue());
                return;
            case 5:
                setRecentPostConfiguration((String)newValue);
                return;
            case 6:
                setUpdatesRefreshIntervalSeconds(((Integer)newValue).intValue());
                return;
        }
        super.eSet(featureID, newValue);
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public void eUnset(int featureID) {
        switch (featureID - EOFFSET_CORRECTION) {
            case 1:
                unsetSocialSiteInfo();
                return;
            case 2:
                unsetLinkedCommunity();
                return;
            case 3:
                unsetUpdateStatusSupported();
                return;
            case 4:
                unsetSameSNasProjectCommunity();
                return;
            case 5:
                unsetRecentPostConfiguration();
                return;
            case 6:
                unsetUpdatesRefreshIntervalSeconds();
                return;
        }
        super.eUnset(featureID);
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public boolean eIsSet(int featureID) {
        switch (featureID - EOFFSET_CORRECTION) {
            case 1:
                return isSetSocialSiteInfo();
            case 2:
                return isSetLinkedCommunity();
            case 3:
                return isSetUpdateStatusSupported();
            case 4:
                return isSetSameSNasProjectCommunity();
            case 5:
                return isSetRecentPostConfiguration();
            case 6:
                return isSetUpdatesRefreshIntervalSeconds();
        }
        return super.eIsSet(featureID);
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass) {
        if (baseClass == InitialInfo.class) {
            switch (baseFeatureID - EOFFSET_CORRECTION) {
                case 1: return 1 + EOFFSET_CORRECTION;
                case 2: return 2 + EOFFSET_CORRECTION;
                case 3: return 3 + EOFFSET_CORRECTION;
                case 4: return 4 + EOFFSET_CORRECTION;
                case 5: return 5 + EOFFSET_CORRECTION;
                case 6: return 6 + EOFFSET_CORRECTION;
                default: return -1;
            }
        }
        return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public String toString() {
        if (eIsProxy()) return super.toString();

        StringBuffer result = new StringBuffer(super.toString());
        result.append(" (updateStatusSupported: ");
        if ((ALL_FLAGS & UPDATE_STATUS_SUPPORTED_ESETFLAG) != 0) result.append((ALL_FLAGS & UPDATE_STATUS_SUPPORTED_EFLAG) != 0); else result.append("<unset>");
        result.append(", sameSNasProjectCommunity: ");
        if ((ALL_FLAGS & SAME_SNAS_PROJECT_COMMUNITY_ESETFLAG) != 0) result.append((ALL_FLAGS & SAME_SNAS_PROJECT_COMMUNITY_EFLAG) != 0); else result.append("<unset>");
        result.append(", recentPostConfiguration: ");
        if ((ALL_FLAGS & RECENT_POST_CONFIGURATION_ESETFLAG) != 0) result.append(recentPostConfiguration); else result.append("<unset>");
        result.append(", updatesRefreshIntervalSeconds: ");
        if ((ALL_FLAGS & UPDATES_REFRESH_INTERVAL_SECONDS_ESETFLAG) != 0) result.append(updatesRefreshIntervalSeconds); else result.append("<unset>");
        result.append(')');
        return result.toString();
    }

} // InitialInfoImpl
