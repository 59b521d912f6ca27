/*
 * Implements the Person model object on top of AuditableImpl, with four unsettable features:
 * phone, address, photo and name. Each setter stores the value and sets that feature's bit in
 * ALL_FLAGS. When listeners exist, it also emits an EMF notification whose feature id is a local
 * number from 20 to 23 shifted by EOFFSET_CORRECTION. Each unset method resets the value and
 * clears the bit. The reflective eGet, eSet, eUnset and eIsSet subtract the same shift, route to
 * the typed methods, and pass other ids to the superclass. Address is resolved lazily from a
 * proxy, and photo changes are paired with inverse calls on the photo object.
 */
package com.ibm.team.repository.internal.tests.readaccess.impl;

import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.model.impl.AuditableImpl;
import com.ibm.team.repository.internal.tests.readaccess.AddressHandle;
import com.ibm.team.repository.internal.tests.readaccess.Person;
import com.ibm.team.repository.internal.tests.readaccess.PersonHandle;
import com.ibm.team.repository.internal.tests.readaccess.ReadaccessPackage;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

public class PersonImpl extends AuditableImpl implements Person {
	/**
	 * Records which features have been explicitly set. The isSet methods read only this, so a
	 * feature set to null still counts as set until its unset method runs.
	 */
	protected int ALL_FLAGS = 0;
	
	protected static final String PHONE_EDEFAULT = null;
	protected String phone = PHONE_EDEFAULT;
	/**
	 * Each feature owns one bit: 16384, 32768, 65536 and 131072 are bits 14 to 17, so raising or
	 * clearing one never changes another's state.
	 */
	protected static final int PHONE_ESETFLAG = 16384;
	
	protected AddressHandle address;
	protected static final int ADDRESS_ESETFLAG = 32768;
	
	protected IContent photo;
	protected static final int PHOTO_ESETFLAG = 65536;
	
	protected static final String NAME_EDEFAULT = null;
	protected String name = NAME_EDEFAULT;
	protected static final int NAME_ESETFLAG = 131072;
	
	protected PersonImpl() {
		super();
	}
	
	protected EClass eStaticClass() {
		return ReadaccessPackage.Literals.PERSON;
	}
	
	@Override
	public String getPhone() {
		return phone;
	}
	
	@Override
	public void setPhone(String newPhone) {
		String oldPhone = phone;
		phone = newPhone;
		// The old set state is read before the bit is raised, so the notification's last argument
		// is true only on the first set since creation or the last unset.
		boolean oldPhoneESet = (ALL_FLAGS & PHONE_ESETFLAG) != 0;
		ALL_FLAGS |= PHONE_ESETFLAG;
		if (eNotificationRequired()) {
			eNotify(new ENotificationImpl(this, Notification.SET, 20 + EOFFSET_CORRECTION, oldPhone, phone, !oldPhoneESet));
		}
	}
	
	@Override
	public void unsetPhone() {
		String oldPhone = phone;
		// The old value and flag are captured before the reset, so the UNSET notification reports
		// what was stored and whether it had been set.
		boolean oldPhoneESet = (ALL_FLAGS & PHONE_ESETFLAG) != 0;
		phone = PHONE_EDEFAULT;
		ALL_FLAGS &= ~PHONE_ESETFLAG;
		if (eNotificationRequired()) {
			eNotify(new ENotificationImpl(this, Notification.UNSET, 20 + EOFFSET_CORRECTION, oldPhone, PHONE_EDEFAULT, oldPhoneESet));
		}
	}
	
	@Override
	public boolean isSetPhone() {
		if ((ALL_FLAGS & PHONE_ESETFLAG) != 0) {
			return true;
		}
		return false;
	}
	
	@Override
	public AddressHandle getAddress() {
		// Only a non-null proxy is resolved. The resolved object replaces the field so later calls
		// return it directly, and RESOLVE fires only when resolution yields a different object.
		if (address != null && ((EObject)address).eIsProxy()) {
			InternalEObject oldAddress = (InternalEObject)address;
			address = (AddressHandle)eResolveProxy(oldAddress);
			if (address != oldAddress) {
				if (eNotificationRequired()) {
					eNotify(new ENotificationImpl(this, Notification.RESOLVE, 21 + EOFFSET_CORRECTION, oldAddress, address));
				}
			}
		}
		return address;
	}
	
	/**
	 * Returns the stored reference without proxy resolution; eGet uses this when called with
	 * resolve false.
	 */
	public AddressHandle basicGetAddress() {
		return address;
	}
	
	@Override
	public void setAddress(AddressHandle newAddress) {
		AddressHandle oldAddress = address;
		address = newAddress;
		boolean oldAddressESet = (ALL_FLAGS & ADDRESS_ESETFLAG) != 0;
		ALL_FLAGS |= ADDRESS_ESETFLAG;
		if (eNotificationRequired()) {
			eNotify(new ENotificationImpl(this, Notification.SET, 21 + EOFFSET_CORRECTION, oldAddress, address, !oldAddressESet));
		}
	}
	
	@Override
	public void unsetAddress() {
		AddressHandle oldAddress = address;
		boolean oldAddressESet = (ALL_FLAGS & ADDRESS_ESETFLAG) != 0;
		address = null;
		ALL_FLAGS &= ~ADDRESS_ESETFLAG;
		if (eNotificationRequired()) {
			eNotify(new ENotificationImpl(this, Notification.UNSET, 21 + EOFFSET_CORRECTION, oldAddress, null, oldAddressESet));
		}
	}
	
	@Override
	public boolean isSetAddress() {
		if ((ALL_FLAGS & ADDRESS_ESETFLAG) != 0) {
			return true;
		}
		return false;
	}
	
	@Override
	public IContent getPhoto() {
		return photo;
	}
	
	/**
	 * Updates photo and its flag but dispatches nothing. The notification is appended to msgs, or
	 * becomes the chain when msgs is null, and the caller must dispatch the result; the result is
	 * null when msgs was null and no listener needed a notification.
	 */
	public NotificationChain basicSetPhoto(IContent newPhoto, NotificationChain msgs) {
		IContent oldPhoto = photo;
		photo = newPhoto;
		boolean oldPhotoESet = (ALL_FLAGS & PHOTO_ESETFLAG) != 0;
		ALL_FLAGS |= PHOTO_ESETFLAG;
		if (eNotificationRequired()) {
			ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, 22 + EOFFSET_CORRECTION, oldPhoto, newPhoto, !oldPhotoESet);
			if (msgs == null) {
				msgs = notification;
			} else {
				msgs.add(notification);
			}
		}
		return msgs;
	}
	
	@Override
	public void setPhoto(IContent newPhoto) {
		// For a different photo, the old one is detached and the new one attached through their
		// eInverseRemove and eInverseAdd with id -23 - EOFFSET_CORRECTION, that is -1 minus the
		// photo feature id. All gathered notifications are then dispatched once.
		if (newPhoto != photo) {
			NotificationChain msgs = null;
			if (photo != null) msgs = ((InternalEObject)photo).eInverseRemove(this, -23 - EOFFSET_CORRECTION, null, msgs);
			if (newPhoto != null) msgs = ((InternalEObject)newPhoto).eInverseAdd(this, -23 - EOFFSET_CORRECTION, null, msgs);
			msgs = basicSetPhoto(newPhoto, msgs);
			if (msgs != null) msgs.dispatch();
		}
		else {
			// Same object, including null over null: no inverse calls are made, but the flag is
			// still raised and a SET with equal old and new values is sent.
			boolean oldPhotoESet = (ALL_FLAGS & PHOTO_ESETFLAG) != 0;
			ALL_FLAGS |= PHOTO_ESETFLAG;
			if (eNotificationRequired()) {
				eNotify(new ENotificationImpl(this, Notification.SET, 22 + EOFFSET_CORRECTION, newPhoto, newPhoto, !oldPhotoESet));
			}
		}
	}
	
	/**
	 * Counterpart of basicSetPhoto: clears photo and its flag and appends an UNSET for the caller
	 * to dispatch; eInverseRemove calls it when the photo side drops this link.
	 */
	public NotificationChain basicUnsetPhoto(NotificationChain msgs) {
		IContent oldPhoto = photo;
		photo = null;
		boolean oldPhotoESet = (ALL_FLAGS & PHOTO_ESETFLAG) != 0;
		ALL_FLAGS &= ~PHOTO_ESETFLAG;
		if (eNotificationRequired()) {
			ENotificationImpl notification = new ENotificationImpl(this, Notification.UNSET, 22 + EOFFSET_CORRECTION, oldPhoto, null, oldPhotoESet);
			if (msgs == null) {
				msgs = notification;
			} else {
				msgs.add(notification);
			}
		}
		return msgs;
	}
	
	@Override
	public void unsetPhoto() {
		// With a photo present it is detached first and the notifications are dispatched together.
		// With none, only the flag is cleared and an UNSET with null old and new values is sent.
		if (photo != null) {
			NotificationChain msgs = null;
			msgs = ((InternalEObject)photo).eInverseRemove(this, -23 - EOFFSET_CORRECTION, null, msgs);
			msgs = basicUnsetPhoto(msgs);
			if (msgs != null) msgs.dispatch();
		}
		else {
			boolean oldPhotoESet = (ALL_FLAGS & PHOTO_ESETFLAG) != 0;
			ALL_FLAGS &= ~PHOTO_ESETFLAG;
			if (eNotificationRequired()) {
				eNotify(new ENotificationImpl(this, Notification.UNSET, 22 + EOFFSET_CORRECTION, null, null, oldPhotoESet));
			}
		}
	}
	
	@Override
	public boolean isSetPhoto() {
		if ((ALL_FLAGS & PHOTO_ESETFLAG) != 0) {
			return true;
		}
		return false;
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
		if (eNotificationRequired()) {
			eNotify(new ENotificationImpl(this, Notification.SET, 23 + EOFFSET_CORRECTION, oldName, name, !oldNameESet));
		}
	}
	
	@Override
	public void unsetName() {
		String oldName = name;
		boolean oldNameESet = (ALL_FLAGS & NAME_ESETFLAG) != 0;
		name = NAME_EDEFAULT;
		ALL_FLAGS &= ~NAME_ESETFLAG;
		if (eNotificationRequired()) {
			eNotify(new ENotificationImpl(this, Notification.UNSET, 23 + EOFFSET_CORRECTION, oldName, NAME_EDEFAULT, oldNameESet));
		}
	}
	
	@Override
	public boolean isSetName() {
		if ((ALL_FLAGS & NAME_ESETFLAG) != 0) {
			return true;
		}
		return false;
	}
	
	@Override
	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		// Only the photo feature (local id 22) is handled here; any other id goes to the
		// superclass.
		switch (featureID - EOFFSET_CORRECTION) {
			case 22:
				return basicUnsetPhoto(msgs);
		}
		return super.eInverseRemove(otherEnd, featureID, msgs);
	}
	
	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		// Example: if the package gives phone feature id 25, EOFFSET_CORRECTION is 5, so eGet(28,
		// ...) computes 23 and returns getName().
		switch (featureID - EOFFSET_CORRECTION) {
			case 20:
				return getPhone();
			case 21:
				// With resolve false, the address is returned as stored, even if it is a proxy,
				// and no RESOLVE notification is sent.
				if (resolve) {
					return getAddress();
				}
				return basicGetAddress();
			case 22:
				return getPhoto();
			case 23:
				return getName();
		}
		return super.eGet(featureID, resolve, coreType);
	}
	
	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 20:
				setPhone((String)newValue);
				return;
			case 21:
				setAddress((AddressHandle)newValue);
				return;
			case 22:
				setPhoto((IContent)newValue);
				return;
			case 23:
				setName((String)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}
	
	@Override
	public void eUnset(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 20:
				unsetPhone();
				return;
			case 21:
				unsetAddress();
				return;
			case 22:
				unsetPhoto();
				return;
			case 23:
				unsetName();
				return;
		}
		super.eUnset(featureID);
	}
	
	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 20:
				return isSetPhone();
			case 21:
				return isSetAddress();
			case 22:
				return isSetPhoto();
			case 23:
				return isSetName();
		}
		return super.eIsSet(featureID);
	}
	
	@Override
	public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass) {
		// Ids asked for through PersonHandle have no counterpart here and map to -1. For Person,
		// one of the four shifted ids is returned unchanged and anything else gives -1.
		if (baseClass == PersonHandle.class) {
			return -1;
		}
		if (baseClass == Person.class) {
			switch (baseFeatureID - EOFFSET_CORRECTION) {
				case 20:
					return 20 + EOFFSET_CORRECTION;
				case 21:
					return 21 + EOFFSET_CORRECTION;
				case 22:
					return 22 + EOFFSET_CORRECTION;
				case 23:
					return 23 + EOFFSET_CORRECTION;
				default:
					return -1;
			}
		}
		return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
	}
	
	@Override
	public String toString() {
		// Proxies print only the superclass form. Otherwise phone and name are appended, with
		// <unset> when their bit is clear, so a phone set to null prints as null rather than
		// <unset>; address and photo are not printed.
		if (eIsProxy()) {
			return super.toString();
		}
		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (phone: ");
		if ((ALL_FLAGS & PHONE_ESETFLAG) != 0) {
			result.append(phone);
		} else {
			result.append("<unset>");
		}
		result.append(", name: ");
		if ((ALL_FLAGS & NAME_ESETFLAG) != 0) {
			result.append(name);
		} else {
			result.append("<unset>");
		}
		result.append(')');
		return result.toString();
	}
	
	// Shift between the local feature ids (20..23) and the actual ids in the package
	private static final int EOFFSET_CORRECTION = ReadaccessPackage.Literals.PERSON.getFeatureID(ReadaccessPackage.Literals.PERSON__PHONE) - 20;
}
