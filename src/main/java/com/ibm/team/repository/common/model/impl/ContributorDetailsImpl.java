/*
 * Holds a photo and gives typed access to extension values keyed by string. The photo is a
 * contained object kept in a field with its own bit in eSetFlags, so whether it is set is tracked
 * apart from whether it is null. setPhoto and unsetPhoto update the photo's container link, then
 * the field, and send all resulting notifications in one chain. The reflective eGet, eSet, eUnset,
 * eIsSet and eInverseRemove route the photo's feature ID to these methods and pass any other ID to
 * AuditableImpl. Extension reads and writes go to typed maps from inherited getters.
 */
package com.ibm.team.repository.common.model.impl;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.model.ContributorDetails;
import com.ibm.team.repository.common.model.RepositoryPackage;

/**
 * Contributor details: the photo, and the extensions of the item.
 */
public class ContributorDetailsImpl extends AuditableImpl implements ContributorDetails {
	/** One bit a feature of this class: set while the feature holds a value. */
	private int eSetFlags = 0;

	/**
	 * Null until set; isSetPhoto reads the flag bit, not this field.
	 */
	protected IContent photo;

	private static final int PHOTO_ESETFLAG = 1 << 0;

	protected ContributorDetailsImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return RepositoryPackage.Literals.CONTRIBUTOR_DETAILS;
	}

	public IContent getPhoto() {
		return photo;
	}

	/**
	 * Writes the field and raises the bit without touching the photo's container link, which
	 * setPhoto handles first. The notification's last flag is true only when the feature changes
	 * from unset to set. The notification is appended to msgs, or becomes the chain when msgs is
	 * null, for the caller to dispatch.
	 */
	public NotificationChain basicSetPhoto(IContent newValue, NotificationChain msgs) {
		IContent old = photo;
		photo = newValue;
		boolean oldESet = (eSetFlags & PHOTO_ESETFLAG) != 0;
		eSetFlags |= PHOTO_ESETFLAG;
		if (eNotificationRequired()) {
			ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, RepositoryPackage.CONTRIBUTOR_DETAILS__PHOTO, old, newValue, !oldESet);
			if (msgs == null) msgs = notification; else msgs.add(notification);
		}
		return msgs;
	}

	public void setPhoto(IContent newValue) {
		// A different photo object is detached and the new one attached before the field changes.
		// Every notification is gathered in msgs and dispatched once, after the field holds the
		// new value.
		if (newValue != photo) {
			NotificationChain msgs = null;
			// Subtracting the feature ID from EOPPOSITE_FEATURE_BASE marks a containment with no
			// opposite reference, so the child only drops or takes this object as its container.
			if (photo != null)
				msgs = ((InternalEObject) photo).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - RepositoryPackage.CONTRIBUTOR_DETAILS__PHOTO, null, msgs);
			if (newValue != null)
				msgs = ((InternalEObject) newValue).eInverseAdd(this, EOPPOSITE_FEATURE_BASE - RepositoryPackage.CONTRIBUTOR_DETAILS__PHOTO, null, msgs);
			msgs = basicSetPhoto(newValue, msgs);
			if (msgs != null) msgs.dispatch();
		} else {
			// Same object, including null to null: the value stays, but the bit is raised and a
			// SET notification with equal old and new values is sent, so setPhoto(null) on a new
			// object makes isSetPhoto true.
			boolean oldESet = (eSetFlags & PHOTO_ESETFLAG) != 0;
			eSetFlags |= PHOTO_ESETFLAG;
			if (eNotificationRequired())
				eNotify(new ENotificationImpl(this, Notification.SET, RepositoryPackage.CONTRIBUTOR_DETAILS__PHOTO, newValue, newValue, !oldESet));
		}
	}

	/**
	 * Counterpart of basicSetPhoto: clears the field and the bit, and the notification's flag is
	 * true only if the photo was set before.
	 */
	public NotificationChain basicUnsetPhoto(NotificationChain msgs) {
		IContent old = photo;
		photo = null;
		boolean oldESet = (eSetFlags & PHOTO_ESETFLAG) != 0;
		eSetFlags &= ~PHOTO_ESETFLAG;
		if (eNotificationRequired()) {
			ENotificationImpl notification = new ENotificationImpl(this, Notification.UNSET, RepositoryPackage.CONTRIBUTOR_DETAILS__PHOTO, old, null, oldESet);
			if (msgs == null) msgs = notification; else msgs.add(notification);
		}
		return msgs;
	}

	public void unsetPhoto() {
		// With no photo there is no child to detach, so only the bit is cleared and a single UNSET
		// notification is sent.
		if (photo != null) {
			NotificationChain msgs = null;
			msgs = ((InternalEObject) photo).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - RepositoryPackage.CONTRIBUTOR_DETAILS__PHOTO, null, msgs);
			msgs = basicUnsetPhoto(msgs);
			if (msgs != null) msgs.dispatch();
		} else {
			boolean oldESet = (eSetFlags & PHOTO_ESETFLAG) != 0;
			eSetFlags &= ~PHOTO_ESETFLAG;
			if (eNotificationRequired())
				eNotify(new ENotificationImpl(this, Notification.UNSET, RepositoryPackage.CONTRIBUTOR_DETAILS__PHOTO, null, null, oldESet));
		}
	}

	public boolean isSetPhoto() {
		return (eSetFlags & PHOTO_ESETFLAG) != 0;
	}

	/**
	 * Reached when the photo is detached from its own side; it calls basicUnsetPhoto, not
	 * unsetPhoto, so no call goes back into the photo.
	 */
	@Override
	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		switch (featureID) {
		case RepositoryPackage.CONTRIBUTOR_DETAILS__PHOTO:
			return basicUnsetPhoto(msgs);
		}
		return super.eInverseRemove(otherEnd, featureID, msgs);
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
		case RepositoryPackage.CONTRIBUTOR_DETAILS__PHOTO:
			return getPhoto();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
		case RepositoryPackage.CONTRIBUTOR_DETAILS__PHOTO:
			setPhoto((IContent) newValue);
			return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
		case RepositoryPackage.CONTRIBUTOR_DETAILS__PHOTO:
			unsetPhoto();
			return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
		case RepositoryPackage.CONTRIBUTOR_DETAILS__PHOTO:
			return isSetPhoto();
		}
		return super.eIsSet(featureID);
	}

	/**
	 * The keys of all the extensions set, of any type.
	 */
	public Set<String> getExtensionKeys() {
		// A HashSet merges keys used under more than one type, so a key stored as both a string
		// and an int extension appears once. The set is new on each call, so changing it leaves
		// the maps as they are.
		Set<String> keys = new HashSet<String>();
		keys.addAll(getStringExtensions().keySet());
		keys.addAll(getMediumStringExtensions().keySet());
		keys.addAll(getLargeStringExtensions().keySet());
		keys.addAll(getIntExtensions().keySet());
		keys.addAll(getLongExtensions().keySet());
		keys.addAll(getBigDecimalExtensions().keySet());
		keys.addAll(getBooleanExtensions().keySet());
		keys.addAll(getTimestampExtensions().keySet());
		return keys;
	}

	public boolean isStringExtensionSet(String key) {
		return getStringExtensions().containsKey(key);
	}

	public boolean isMediumStringExtensionSet(String key) {
		return getMediumStringExtensions().containsKey(key);
	}

	public String getMediumStringExtension(String key) {
		return getMediumStringExtensions().get(key);
	}

	public boolean isLargeStringExtensionSet(String key) {
		return getLargeStringExtensions().containsKey(key);
	}

	public String getLargeStringExtension(String key) {
		return getLargeStringExtensions().get(key);
	}

	public boolean isIntExtensionSet(String key) {
		return getIntExtensions().containsKey(key);
	}

	/**
	 * @return the value, or 0 where none is set
	 */
	public int getIntExtension(String key) {
		// An absent key gives null here and then 0, the same result as a stored 0;
		// isIntExtensionSet tells them apart, and getLongExtension follows the same rule.
		Integer value = getIntExtensions().get(key);
		return value == null ? 0 : value.intValue();
	}

	public boolean isLongExtensionSet(String key) {
		return getLongExtensions().containsKey(key);
	}

	/**
	 * @return the value, or 0 where none is set
	 */
	public long getLongExtension(String key) {
		Long value = getLongExtensions().get(key);
		return value == null ? 0L : value.longValue();
	}

	public boolean isBigDecimalExtensionSet(String key) {
		return getBigDecimalExtensions().containsKey(key);
	}

	public BigDecimal getBigDecimalExtension(String key) {
		return getBigDecimalExtensions().get(key);
	}

	public boolean isBooleanExtensionSet(String key) {
		return getBooleanExtensions().containsKey(key);
	}

	public boolean isTimestampExtensionSet(String key) {
		return getTimestampExtensions().containsKey(key);
	}

	public Timestamp getTimestampExtension(String key) {
		return getTimestampExtensions().get(key);
	}


	/**
	 * Each setter passes the map for its own type to the inherited putExtension, with no
	 * conversion of the value here.
	 */
	public void setMediumStringExtension(String key, String value) {
		putExtension(getMediumStringExtensions(), key, value);
	}

	public void setLargeStringExtension(String key, String value) {
		putExtension(getLargeStringExtensions(), key, value);
	}

	public void setIntExtension(String key, Integer value) {
		putExtension(getIntExtensions(), key, value);
	}

	public void setLongExtension(String key, Long value) {
		putExtension(getLongExtensions(), key, value);
	}

	public void setBigDecimalExtension(String key, BigDecimal value) {
		putExtension(getBigDecimalExtensions(), key, value);
	}

	public void setBooleanExtension(String key, Boolean value) {
		putExtension(getBooleanExtensions(), key, value);
	}

	public void setTimestampExtension(String key, Timestamp value) {
		putExtension(getTimestampExtensions(), key, value);
	}
}
