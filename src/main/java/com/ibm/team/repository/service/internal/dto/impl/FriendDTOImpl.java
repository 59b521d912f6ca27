/*
 * Holds the state of a FriendDTO model object in EMF form: eleven features, seven of them strings,
 * three booleans and one list of strings, each of which can be read, set, unset and tested for
 * being set. Every typed setter and unsetter updates one shared int bit field, ALL_FLAGS, and
 * sends an EMF notification with the old and new value when listeners need one. The reflective
 * methods eGet, eSet, eUnset and eIsSet shift a class-wide feature ID back to a local number from
 * 1 to 11 and dispatch to the typed methods, passing any other ID to the superclass. toString
 * prints every feature, showing "<unset>" where a feature's set bit is clear.
 */
package com.ibm.team.repository.service.internal.dto.impl;

import com.ibm.team.repository.common.model.impl.HelperImpl;
import com.ibm.team.repository.service.internal.dto.DtoPackage;
import com.ibm.team.repository.service.internal.dto.FriendDTO;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.util.EDataTypeUniqueEList;
import org.eclipse.emf.ecore.util.InternalEList;

public class FriendDTOImpl extends HelperImpl implements FriendDTO {
	/**
	 * Bit field shared by all features, starting at 0 so every feature begins unset; bits 1 to 13
	 * are used and bit 0 is not. Each string feature has one bit saying whether it is set, and
	 * each boolean feature has one bit holding its value and another saying whether it is set. A
	 * string set to null still has its set bit on, so get and isSet answer different questions.
	 */
	protected int ALL_FLAGS = 0;
	protected static final String TITLE_EDEFAULT = null;
	protected String title = TITLE_EDEFAULT;
	protected static final int TITLE_ESETFLAG = 1 << 1;
	protected static final String ROOT_SERVICES_URL_EDEFAULT = null;
	protected String rootServicesURL = ROOT_SERVICES_URL_EDEFAULT;
	protected static final int ROOT_SERVICES_URL_ESETFLAG = 1 << 2;
	protected static final String OAUTH_CONSUMER_KEY_EDEFAULT = null;	
	protected String oAuthConsumerKey = OAUTH_CONSUMER_KEY_EDEFAULT;
	protected static final int OAUTH_CONSUMER_KEY_ESETFLAG = 1 << 3;
	protected static final boolean INTERNAL_EDEFAULT = false;
	/**
	 * The internal feature has no field of its own; this bit is its value, and INTERNAL_ESETFLAG
	 * below records whether it has been set.
	 */
	protected static final int INTERNAL_EFLAG = 1 << 4;
	protected static final int INTERNAL_ESETFLAG = 1 << 5;
	protected static final String ID_EDEFAULT = ""; //$NON-NLS-1$
	protected String id = ID_EDEFAULT;
	protected static final int ID_ESETFLAG = 1 << 6;
	protected static final String OAUTH_CONSUMER_SECRET_EDEFAULT = null;	
	protected String oAuthConsumerSecret = OAUTH_CONSUMER_SECRET_EDEFAULT;
	protected static final int OAUTH_CONSUMER_SECRET_ESETFLAG = 1 << 7;
	protected static final String SCR_URL_EDEFAULT = null;
	protected String scrURL = SCR_URL_EDEFAULT;
	protected static final int SCR_URL_ESETFLAG = 1 << 8;
	/**
	 * Created lazily by getOAuthDomainUris; while it is null the feature counts as unset and
	 * toString prints null for it.
	 */
	protected EList oAuthDomainUris;
	protected static final String HOST_CONSUMER_KEY_EDEFAULT = null;
	protected String hostConsumerKey = HOST_CONSUMER_KEY_EDEFAULT;
	protected static final int HOST_CONSUMER_KEY_ESETFLAG = 1 << 9;
	protected static final boolean TRUSTED_EDEFAULT = false;
	protected static final int TRUSTED_EFLAG = 1 << 10;
	protected static final int TRUSTED_ESETFLAG = 1 << 11;
	protected static final boolean REMOTE_EDEFAULT = false;
	protected static final int REMOTE_EFLAG = 1 << 12;
	protected static final int REMOTE_ESETFLAG = 1 << 13;
	// Shift from the local feature numbers (title = 1) to the feature IDs of the FriendDTO class
	private static final int EOFFSET_CORRECTION = DtoPackage.Literals.FRIEND_DTO.getFeatureID(DtoPackage.Literals.FRIEND_DTO__TITLE) - 1;

	/**
	 * No feature is touched here, so a new instance has ALL_FLAGS at 0 and every feature unset
	 * with its default value.
	 */
	protected FriendDTOImpl() {
		super();
	}

	/**
	 * Names the EMF class that describes this object; the feature IDs used below are numbered
	 * within that class, which is what EOFFSET_CORRECTION is computed from.
	 */
	protected EClass eStaticClass() {
		return DtoPackage.Literals.FRIEND_DTO;
	}

	public String getTitle() {
		return title;
	}

	/**
	 * The old value and old set bit are read before either changes, so the notification reports
	 * the prior state. Its last argument is true only when this call moves the feature from unset
	 * to set; later sets report false. Passing null still marks the feature set.
	 */
	public void setTitle(String newTitle) {
		String oldTitle = title;
		title = newTitle;
		boolean oldTitleESet = (ALL_FLAGS & TITLE_ESETFLAG) != 0;
		ALL_FLAGS |= TITLE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 1 + EOFFSET_CORRECTION, oldTitle, title, !oldTitleESet));
	}

	/**
	 * Puts back the default and clears the set bit. The notification's last argument is the old
	 * set state, so a second unset in a row reports no change of set state.
	 */
	public void unsetTitle() {
		String oldTitle = title;
		boolean oldTitleESet = (ALL_FLAGS & TITLE_ESETFLAG) != 0;
		title = TITLE_EDEFAULT;
		ALL_FLAGS &= ~TITLE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 1 + EOFFSET_CORRECTION, oldTitle, TITLE_EDEFAULT, oldTitleESet));
	}

	/**
	 * True from the first setTitle call, even one with null, until unsetTitle clears the bit.
	 */
	public boolean isSetTitle() {
		if ((ALL_FLAGS & TITLE_ESETFLAG) == 0)
			return false;
		return true;
	}

	public String getRootServicesURL() {
		return rootServicesURL;
	}

	/**
	 * Same steps as setTitle, with local feature number 2 so listeners and eGet agree on which
	 * feature changed.
	 */
	public void setRootServicesURL(String newRootServicesURL) {
		String oldRootServicesURL = rootServicesURL;
		rootServicesURL = newRootServicesURL;
		boolean oldRootServicesURLESet = (ALL_FLAGS & ROOT_SERVICES_URL_ESETFLAG) != 0;
		ALL_FLAGS |= ROOT_SERVICES_URL_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 2 + EOFFSET_CORRECTION, oldRootServicesURL, rootServicesURL, !oldRootServicesURLESet));
	}

	public void unsetRootServicesURL() {
		String oldRootServicesURL = rootServicesURL;
		boolean oldRootServicesURLESet = (ALL_FLAGS & ROOT_SERVICES_URL_ESETFLAG) != 0;
		rootServicesURL = ROOT_SERVICES_URL_EDEFAULT;
		ALL_FLAGS &= ~ROOT_SERVICES_URL_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 2 + EOFFSET_CORRECTION, oldRootServicesURL, ROOT_SERVICES_URL_EDEFAULT, oldRootServicesURLESet));
	}

	public boolean isSetRootServicesURL() {
		if ((ALL_FLAGS & ROOT_SERVICES_URL_ESETFLAG) == 0)
			return false;
		return true;
	}

	public String getOAuthConsumerKey() {
		return oAuthConsumerKey;
	}

	/**
	 * Same steps as setTitle with local feature number 3; the shift by EOFFSET_CORRECTION must
	 * match the case numbers in eGet and eSet.
	 */
	public void setOAuthConsumerKey(String newOAuthConsumerKey) {
		String oldOAuthConsumerKey = oAuthConsumerKey;
		oAuthConsumerKey = newOAuthConsumerKey;
		boolean oldOAuthConsumerKeyESet = (ALL_FLAGS & OAUTH_CONSUMER_KEY_ESETFLAG) != 0;
		ALL_FLAGS |= OAUTH_CONSUMER_KEY_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 3 + EOFFSET_CORRECTION, oldOAuthConsumerKey, oAuthConsumerKey, !oldOAuthConsumerKeyESet));
	}

	public void unsetOAuthConsumerKey() {
		String oldOAuthConsumerKey = oAuthConsumerKey;
		boolean oldOAuthConsumerKeyESet = (ALL_FLAGS & OAUTH_CONSUMER_KEY_ESETFLAG) != 0;
		oAuthConsumerKey = OAUTH_CONSUMER_KEY_EDEFAULT;
		ALL_FLAGS &= ~OAUTH_CONSUMER_KEY_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 3 + EOFFSET_CORRECTION, oldOAuthConsumerKey, OAUTH_CONSUMER_KEY_EDEFAULT, oldOAuthConsumerKeyESet));
	}

	public boolean isSetOAuthConsumerKey() {
		if ((ALL_FLAGS & OAUTH_CONSUMER_KEY_ESETFLAG) == 0)
			return false;
		return true;
	}

	/**
	 * Reads the value bit alone, so an unset feature returns false, equal to INTERNAL_EDEFAULT.
	 */
	public boolean isInternal() {
		if ((ALL_FLAGS & INTERNAL_EFLAG) != 0)
			return true;
		return false;
	}

	/**
	 * The old value is read from the bit before it is changed. Passing false still turns on the
	 * set bit, so isSetInternal becomes true while isInternal stays false.
	 */
	public void setInternal(boolean newInternal) {
		boolean oldInternal = (ALL_FLAGS & INTERNAL_EFLAG) != 0;
		if (newInternal)
			ALL_FLAGS |= INTERNAL_EFLAG;
		else
			ALL_FLAGS &= ~INTERNAL_EFLAG;
		boolean oldInternalESet = (ALL_FLAGS & INTERNAL_ESETFLAG) != 0;
		ALL_FLAGS |= INTERNAL_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 4 + EOFFSET_CORRECTION, oldInternal, newInternal, !oldInternalESet));
	}

	/**
	 * Clears both the value bit and the set bit, so isInternal afterwards returns false, matching
	 * INTERNAL_EDEFAULT sent as the new value.
	 */
	public void unsetInternal() {
		boolean oldInternal = (ALL_FLAGS & INTERNAL_EFLAG) != 0;
		boolean oldInternalESet = (ALL_FLAGS & INTERNAL_ESETFLAG) != 0;
		ALL_FLAGS &= ~INTERNAL_EFLAG;
		ALL_FLAGS &= ~INTERNAL_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 4 + EOFFSET_CORRECTION, oldInternal, INTERNAL_EDEFAULT, oldInternalESet));
	}

	public boolean isSetInternal() {
		if ((ALL_FLAGS & INTERNAL_ESETFLAG) == 0)
			return false;
		return true;
	}

	public String getId() {
		return id;
	}

	/**
	 * Follows setTitle with local feature number 5; unlike the other strings, id starts at and is
	 * unset back to ID_EDEFAULT rather than null.
	 */
	public void setId(String newId) {
		String oldId = id;
		id = newId;
		boolean oldIdESet = (ALL_FLAGS & ID_ESETFLAG) != 0;
		ALL_FLAGS |= ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 5 + EOFFSET_CORRECTION, oldId, id, !oldIdESet));
	}

	public void unsetId() {
		String oldId = id;
		boolean oldIdESet = (ALL_FLAGS & ID_ESETFLAG) != 0;
		id = ID_EDEFAULT;
		ALL_FLAGS &= ~ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 5 + EOFFSET_CORRECTION, oldId, ID_EDEFAULT, oldIdESet));
	}

	public boolean isSetId() {
		if ((ALL_FLAGS & ID_ESETFLAG) == 0)
			return false;
		return true;
	}

	public String getOAuthConsumerSecret() {
		return oAuthConsumerSecret;
	}

	/**
	 * Same steps as setTitle with local feature number 6; toString prints this value in full
	 * whenever it is set.
	 */
	public void setOAuthConsumerSecret(String newOAuthConsumerSecret) {
		String oldOAuthConsumerSecret = oAuthConsumerSecret;
		oAuthConsumerSecret = newOAuthConsumerSecret;
		boolean oldOAuthConsumerSecretESet = (ALL_FLAGS & OAUTH_CONSUMER_SECRET_ESETFLAG) != 0;
		ALL_FLAGS |= OAUTH_CONSUMER_SECRET_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 6 + EOFFSET_CORRECTION, oldOAuthConsumerSecret, oAuthConsumerSecret, !oldOAuthConsumerSecretESet));
	}

	public void unsetOAuthConsumerSecret() {
		String oldOAuthConsumerSecret = oAuthConsumerSecret;
		boolean oldOAuthConsumerSecretESet = (ALL_FLAGS & OAUTH_CONSUMER_SECRET_ESETFLAG) != 0;
		oAuthConsumerSecret = OAUTH_CONSUMER_SECRET_EDEFAULT;
		ALL_FLAGS &= ~OAUTH_CONSUMER_SECRET_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 6 + EOFFSET_CORRECTION, oldOAuthConsumerSecret, OAUTH_CONSUMER_SECRET_EDEFAULT, oldOAuthConsumerSecretESet));
	}

	public boolean isSetOAuthConsumerSecret() {
		if ((ALL_FLAGS & OAUTH_CONSUMER_SECRET_ESETFLAG) == 0)
			return false;
		return true;
	}

	public String getScrURL() {
		return scrURL;
	}

	/**
	 * Same steps as setTitle with local feature number 7.
	 */
	public void setScrURL(String newScrURL) {
		String oldScrURL = scrURL;
		scrURL = newScrURL;
		boolean oldScrURLESet = (ALL_FLAGS & SCR_URL_ESETFLAG) != 0;
		ALL_FLAGS |= SCR_URL_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 7 + EOFFSET_CORRECTION, oldScrURL, scrURL, !oldScrURLESet));
	}

	public void unsetScrURL() {
		String oldScrURL = scrURL;
		boolean oldScrURLESet = (ALL_FLAGS & SCR_URL_ESETFLAG) != 0;
		scrURL = SCR_URL_EDEFAULT;
		ALL_FLAGS &= ~SCR_URL_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 7 + EOFFSET_CORRECTION, oldScrURL, SCR_URL_EDEFAULT, oldScrURLESet));
	}

	public boolean isSetScrURL() {
		if ((ALL_FLAGS & SCR_URL_ESETFLAG) == 0)
			return false;
		return true;
	}

	/**
	 * Creates on first call an unsettable, unique list of strings bound to local feature 8, so
	 * changes made through the list notify as that feature and duplicate entries are not added.
	 * Creating the list does not by itself mark the feature set.
	 */
	public List getOAuthDomainUris() {
		if (oAuthDomainUris == null) {
			oAuthDomainUris = new EDataTypeUniqueEList.Unsettable(String.class, this, 8 + EOFFSET_CORRECTION);
		}
		return oAuthDomainUris;
	}

	/**
	 * A list never created needs no work since the feature is already unset; otherwise the list
	 * clears its contents and its own set state.
	 */
	public void unsetOAuthDomainUris() {
		if (oAuthDomainUris != null) {
			((InternalEList.Unsettable)oAuthDomainUris).unset();
		}
	}

	/**
	 * Defers to the list's own set state, which changes when the list is modified; a list never
	 * created counts as unset.
	 */
	public boolean isSetOAuthDomainUris() {
		if (oAuthDomainUris != null) {
			return ((InternalEList.Unsettable)oAuthDomainUris).isSet();
		}
		return false;
	}

	public String getHostConsumerKey() {
		return hostConsumerKey;
	}

	/**
	 * Same steps as setTitle with local feature number 9.
	 */
	public void setHostConsumerKey(String newHostConsumerKey) {
		String oldHostConsumerKey = hostConsumerKey;
		hostConsumerKey = newHostConsumerKey;
		boolean oldHostConsumerKeyESet = (ALL_FLAGS & HOST_CONSUMER_KEY_ESETFLAG) != 0;
		ALL_FLAGS |= HOST_CONSUMER_KEY_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 9 + EOFFSET_CORRECTION, oldHostConsumerKey, hostConsumerKey, !oldHostConsumerKeyESet));
	}

	public void unsetHostConsumerKey() {
		String oldHostConsumerKey = hostConsumerKey;
		boolean oldHostConsumerKeyESet = (ALL_FLAGS & HOST_CONSUMER_KEY_ESETFLAG) != 0;
		hostConsumerKey = HOST_CONSUMER_KEY_EDEFAULT;
		ALL_FLAGS &= ~HOST_CONSUMER_KEY_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 9 + EOFFSET_CORRECTION, oldHostConsumerKey, HOST_CONSUMER_KEY_EDEFAULT, oldHostConsumerKeyESet));
	}

	public boolean isSetHostConsumerKey() {
		if ((ALL_FLAGS & HOST_CONSUMER_KEY_ESETFLAG) == 0)
			return false;
		return true;
	}
		
	public boolean isTrusted() {
		if ((ALL_FLAGS & TRUSTED_EFLAG) != 0)
			return true;
		return false;
	}

	/**
	 * TRUSTED_EFLAG holds the value and TRUSTED_ESETFLAG the set state; as with setInternal, false
	 * still counts as set.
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
			eNotify(new ENotificationImpl(this, Notification.SET, 10 + EOFFSET_CORRECTION, oldTrusted, newTrusted, !oldTrustedESet));
	}

	public void unsetTrusted() {
		boolean oldTrusted = (ALL_FLAGS & TRUSTED_EFLAG) != 0;
		boolean oldTrustedESet = (ALL_FLAGS & TRUSTED_ESETFLAG) != 0;
		ALL_FLAGS &= ~TRUSTED_EFLAG;
		ALL_FLAGS &= ~TRUSTED_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 10 + EOFFSET_CORRECTION, oldTrusted, TRUSTED_EDEFAULT, oldTrustedESet));
	}

	public boolean isSetTrusted() {
		if ((ALL_FLAGS & TRUSTED_ESETFLAG) == 0)
			return false;
		return true;
	}
	
	public boolean isRemote() {
		if ((ALL_FLAGS & REMOTE_EFLAG) != 0)
			return true;
		return false;
	}

	/**
	 * Uses local feature number 11, the highest handled in this class; REMOTE_EFLAG holds the
	 * value.
	 */
	public void setRemote(boolean newRemote) {
		boolean oldRemote = (ALL_FLAGS & REMOTE_EFLAG) != 0;
		if (newRemote)
			ALL_FLAGS |= REMOTE_EFLAG;
		else
			ALL_FLAGS &= ~REMOTE_EFLAG;
		boolean oldRemoteESet = (ALL_FLAGS & REMOTE_ESETFLAG) != 0;
		ALL_FLAGS |= REMOTE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 11 + EOFFSET_CORRECTION, oldRemote, newRemote, !oldRemoteESet));
	}

	/**
	 * Clears both remote bits, leaving isRemote false to match REMOTE_EDEFAULT.
	 */
	public void unsetRemote() {
		boolean oldRemote = (ALL_FLAGS & REMOTE_EFLAG) != 0;
		boolean oldRemoteESet = (ALL_FLAGS & REMOTE_ESETFLAG) != 0;
		ALL_FLAGS &= ~REMOTE_EFLAG;
		ALL_FLAGS &= ~REMOTE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 11 + EOFFSET_CORRECTION, oldRemote, REMOTE_EDEFAULT, oldRemoteESet));
	}

	public boolean isSetRemote() {
		if ((ALL_FLAGS & REMOTE_ESETFLAG) == 0)
			return false;
		return true;
	}
	
	/**
	 * Subtracting EOFFSET_CORRECTION turns a class feature ID into the local numbers used by the
	 * typed methods. For example, if title's class ID were 7, the correction is 6, so ID 7 maps to
	 * 1 and ID 17 maps to 11, remote. Boolean features come back as the Boolean constants, and any
	 * ID outside 1 to 11 after the shift goes to the superclass.
	 */
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID - EOFFSET_CORRECTION) {
		case 1:
			return getTitle();
		case 2:
			return getRootServicesURL();
		case 3:
			return getOAuthConsumerKey();
		case 4:
			return (isInternal() ? Boolean.TRUE : Boolean.FALSE);
		case 5:
			return getId();
		case 6:
			return getOAuthConsumerSecret();
		case 7:
			return getScrURL();
		case 8:
			return getOAuthDomainUris();
		case 9:
			return getHostConsumerKey();
		case 10:
			return (isTrusted() ? Boolean.TRUE : Boolean.FALSE);
		case 11:
			return (isRemote() ? Boolean.TRUE : Boolean.FALSE);	
		}
		return super.eGet(featureID, resolve, coreType);
	}

	/**
	 * newValue is cast to each feature's type, so a value of the wrong type throws
	 * ClassCastException, and a null Boolean for features 4, 10 or 11 throws NullPointerException
	 * on unboxing.
	 */
	public void eSet(int featureID, Object newValue) {
		switch (featureID - EOFFSET_CORRECTION) {
		case 1:
			setTitle((String)newValue);
			return;
		case 2:
			setRootServicesURL((String)newValue);
			return;
		case 3:
			setOAuthConsumerKey((String)newValue);
			return;
		case 4:
			setInternal(((Boolean)newValue).booleanValue());
			return;
		case 5:
			setId((String)newValue);
			return;
		case 6:
			setOAuthConsumerSecret((String)newValue);
			return;
		case 7:
			setScrURL((String)newValue);
			return;
		// Replaces the contents, not the reference: the list is cleared, then each element of the
		// given collection is added, with duplicates dropped by the unique list.
		case 8:
			getOAuthDomainUris().clear();
			getOAuthDomainUris().addAll((Collection)newValue);
			return;
		case 9:
			setHostConsumerKey((String)newValue);
			return;
		case 10:
			setTrusted(((Boolean)newValue).booleanValue());
			return;
		case 11:
			setRemote(((Boolean)newValue).booleanValue());
			return;	
		}
		super.eSet(featureID, newValue);
	}

	/**
	 * Each feature goes through its typed unsetter, so reflective and typed unsets send the same
	 * notifications.
	 */
	public void eUnset(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
		case 1:
			unsetTitle();
			return;
		case 2:
			unsetRootServicesURL();
			return;
		case 3:
			unsetOAuthConsumerKey();
			return;
		case 4:
			unsetInternal();
			return;
		case 5:
			unsetId();
			return;
		case 6:
			unsetOAuthConsumerSecret();
			return;
		case 7:
			unsetScrURL();
			return;
		case 8:
			unsetOAuthDomainUris();
			return;
		case 9:
			unsetHostConsumerKey();
			return;
		case 10:
			unsetTrusted();
			return;
		case 11:
			unsetRemote();
			return;	
		}
		super.eUnset(featureID);
	}

	/**
	 * Answers from the set bits and the list's set state, not from the values, so a string set to
	 * null gives true here while a never-set string gives false.
	 */
	public boolean eIsSet(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
		case 1:
			return isSetTitle();
		case 2:
			return isSetRootServicesURL();
		case 3:
			return isSetOAuthConsumerKey();
		case 4:
			return isSetInternal();
		case 5:
			return isSetId();
		case 6:
			return isSetOAuthConsumerSecret();
		case 7:
			return isSetScrURL();
		case 8:
			return isSetOAuthDomainUris();
		case 9:
			return isSetHostConsumerKey();
		case 10:
			return isSetTrusted();
		case 11:
			return isSetRemote();
		}
		return super.eIsSet(featureID);
	}

	/**
	 * Maps a feature ID numbered in FriendDTO to this class's numbering. Both share the same
	 * offset, so each of the 11 features maps to itself; an ID that is not one of them returns -1,
	 * and IDs from any other base class are left to the superclass.
	 */
	public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass) {
		if (baseClass == FriendDTO.class) {
			switch (baseFeatureID - EOFFSET_CORRECTION) {
				case 1: return 1 + EOFFSET_CORRECTION;
				case 2: return 2 + EOFFSET_CORRECTION;
				case 3: return 3 + EOFFSET_CORRECTION;
				case 4: return 4 + EOFFSET_CORRECTION;
				case 5: return 5 + EOFFSET_CORRECTION;
				case 6: return 6 + EOFFSET_CORRECTION;
				case 7: return 7 + EOFFSET_CORRECTION;
				case 8: return 8 + EOFFSET_CORRECTION;
				case 9: return 9 + EOFFSET_CORRECTION;
				case 10: return 10 + EOFFSET_CORRECTION;
				case 11: return 11 + EOFFSET_CORRECTION;	
				default: return -1;
			}
		}
		return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
	}

	/**
	 * A proxy prints only the superclass text, since its features are not loaded. Otherwise
	 * features appear in declaration order; a clear set bit prints <unset>, a string set to null
	 * prints null, and booleans print true or false from their value bits.
	 */
	public String toString() {
		if (eIsProxy()) return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (title: "); //$NON-NLS-1$
		if ((ALL_FLAGS & TITLE_ESETFLAG) != 0) result.append(title); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", rootServicesURL: "); //$NON-NLS-1$
		if ((ALL_FLAGS & ROOT_SERVICES_URL_ESETFLAG) != 0) result.append(rootServicesURL); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", oAuthConsumerKey: "); //$NON-NLS-1$
		if ((ALL_FLAGS & OAUTH_CONSUMER_KEY_ESETFLAG) != 0) result.append(oAuthConsumerKey); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", internal: "); //$NON-NLS-1$
		if ((ALL_FLAGS & INTERNAL_ESETFLAG) != 0) result.append((ALL_FLAGS & INTERNAL_EFLAG) != 0); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", id: "); //$NON-NLS-1$
		if ((ALL_FLAGS & ID_ESETFLAG) != 0) result.append(id); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", oAuthConsumerSecret: "); //$NON-NLS-1$
		if ((ALL_FLAGS & OAUTH_CONSUMER_SECRET_ESETFLAG) != 0) result.append(oAuthConsumerSecret); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", scrURL: "); //$NON-NLS-1$
		if ((ALL_FLAGS & SCR_URL_ESETFLAG) != 0) result.append(scrURL); else result.append("<unset>"); //$NON-NLS-1$
		// Appended with no set check, so it prints null before the list is created and its
		// bracketed contents afterwards, even after an unset.
		result.append(", oAuthDomainUris: "); //$NON-NLS-1$
		result.append(oAuthDomainUris);
		result.append(", hostConsumerKey: "); //$NON-NLS-1$
		if ((ALL_FLAGS & HOST_CONSUMER_KEY_ESETFLAG) != 0) result.append(hostConsumerKey); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", trusted: "); //$NON-NLS-1$
		if ((ALL_FLAGS & TRUSTED_ESETFLAG) != 0) result.append((ALL_FLAGS & TRUSTED_EFLAG) != 0); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", remote: "); //$NON-NLS-1$
		if ((ALL_FLAGS & REMOTE_ESETFLAG) != 0) result.append((ALL_FLAGS & REMOTE_EFLAG) != 0); else result.append("<unset>"); //$NON-NLS-1$
		result.append(')');
		return result.toString();
	}

}
