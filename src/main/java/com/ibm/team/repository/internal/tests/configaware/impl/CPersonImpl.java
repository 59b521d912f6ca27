/*
 * An EMF model object for a person with four unsettable features: phone, address, photo and name.
 * Each feature has a field and an is-set bit in ALL_FLAGS. The typed set and unset methods update
 * both and fire a notification when adapters are listening. The reflective eGet, eSet, eUnset and
 * eIsSet subtract EOFFSET_CORRECTION from the incoming feature ID and route to those same typed
 * methods; unknown IDs go to the superclass. Address is a reference whose proxy is resolved on
 * read. Photo keeps a two-way link with its content object through eInverseAdd and eInverseRemove.
 */
package com.ibm.team.repository.internal.tests.configaware.impl;

import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.model.impl.ConfigurationAwareAuditableImpl;
import com.ibm.team.repository.internal.tests.configaware.CAddressHandle;
import com.ibm.team.repository.internal.tests.configaware.CPerson;
import com.ibm.team.repository.internal.tests.configaware.CPersonHandle;
import com.ibm.team.repository.internal.tests.configaware.ConfigawarePackage;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

public class CPersonImpl extends ConfigurationAwareAuditableImpl implements CPerson
{

	/**
	 * Per-instance bit set. Bits 14 to 17 (the *_ESETFLAG constants) record whether phone,
	 * address, photo and name have been set, so a value explicitly set to null can be told apart
	 * from one never set. It starts at 0, so all four begin unset.
	 */
	protected int ALL_FLAGS = 0;

	/**
	 * The default value of the '{@link #getPhone() <em>Phone</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getPhone()
	 * @ordered
	 */
	protected static final String PHONE_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getPhone() <em>Phone</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getPhone()
	 * @ordered
	 */
	protected String phone = PHONE_EDEFAULT;

	/**
	 * This is true if the Phone attribute has been set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @ordered
	 */
	protected static final int PHONE_ESETFLAG = 1 << 14;

	/**
	 * The cached value of the '{@link #getAddress() <em>Address</em>}' reference.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getAddress()
	 * @ordered
	 */
	protected CAddressHandle address;

	/**
	 * This is true if the Address reference has been set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @ordered
	 */
	protected static final int ADDRESS_ESETFLAG = 1 << 15;

	/**
	 * The cached value of the '{@link #getPhoto() <em>Photo</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getPhoto()
	 * @ordered
	 */
	protected IContent photo;

	/**
	 * This is true if the Photo attribute has been set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @ordered
	 */
	protected static final int PHOTO_ESETFLAG = 1 << 16;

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

	/**
	 * This is true if the Name attribute has been set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @ordered
	 */
	protected static final int NAME_ESETFLAG = 1 << 17;

	/** EOFFSET_CORRECTION allows us to skip route ids that are taken by superclasses as 
	   well as route ids taken by the delegates of any non-unique features at a lower index than this feature
	   By adding this feature's route_id (position within CPerson) to EOFFSET_CORRECTION we should get the correct
	   route_id for this feature.
	 */
	private static final int EOFFSET_CORRECTION = ConfigawarePackage.Literals.CPERSON.getFeatureID(ConfigawarePackage.Literals.CPERSON__PHONE) - 20;

	/**
	 * Protected, so outside code obtains instances through ConfigawareFactoryImpl.createCPerson in
	 * the same package.
	 */
	protected CPersonImpl()
	{
		super();
	}

	@Override
	protected EClass eStaticClass()
	{
		return ConfigawarePackage.Literals.CPERSON;
	}

	public String getPhone()
	{
		return phone;
	}

	public void setPhone(String newPhone)
	{
		String oldPhone = phone;
		phone = newPhone;
		// The old is-set bit is read before it is raised, so the SET notification's last argument
		// is true only when the phone was unset before this call.
		boolean oldPhoneESet = (ALL_FLAGS & PHONE_ESETFLAG) != 0;
		ALL_FLAGS |= PHONE_ESETFLAG;
		// The field and flag change either way; only the notification depends on adapters
		// listening.
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 20 + EOFFSET_CORRECTION, oldPhone, phone, !oldPhoneESet));
	}

	public void unsetPhone()
	{
		String oldPhone = phone;
		boolean oldPhoneESet = (ALL_FLAGS & PHONE_ESETFLAG) != 0;
		// Restores the null default and clears the bit. The UNSET notification carries whether the
		// phone was set before, so a second unsetPhone in a row reports false.
		phone = PHONE_EDEFAULT;
		ALL_FLAGS &= ~PHONE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 20 + EOFFSET_CORRECTION, oldPhone, PHONE_EDEFAULT, oldPhoneESet));
	}

	public boolean isSetPhone()
	{
		// True after setPhone even with a null value; only unsetPhone clears it.
		if ((ALL_FLAGS & PHONE_ESETFLAG) != 0)
			return true;
		return false;
	}

	public CAddressHandle getAddress()
	{
		// A proxy is resolved and the result replaces the cached field, so later reads skip
		// resolution. RESOLVE is fired only when resolution returned a different object.
		if (address != null && ((EObject) address).eIsProxy())
		{
			InternalEObject oldAddress = (InternalEObject) address;
			address = (CAddressHandle) eResolveProxy(oldAddress);
			if (address != oldAddress)
			{
				if (eNotificationRequired())
					eNotify(new ENotificationImpl(this, Notification.RESOLVE, 21 + EOFFSET_CORRECTION, oldAddress, address));
			}
		}
		return address;
	}

	public CAddressHandle basicGetAddress()
	{
		// Returns the cached value without resolving a proxy; eGet uses this when resolve is
		// false.
		return address;
	}

	public void setAddress(CAddressHandle newAddress)
	{
		CAddressHandle oldAddress = address;
		address = newAddress;
		boolean oldAddressESet = (ALL_FLAGS & ADDRESS_ESETFLAG) != 0;
		ALL_FLAGS |= ADDRESS_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 21 + EOFFSET_CORRECTION, oldAddress, address, !oldAddressESet));
	}

	public void unsetAddress()
	{
		CAddressHandle oldAddress = address;
		boolean oldAddressESet = (ALL_FLAGS & ADDRESS_ESETFLAG) != 0;
		address = null;
		ALL_FLAGS &= ~ADDRESS_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 21 + EOFFSET_CORRECTION, oldAddress, null, oldAddressESet));
	}

	public boolean isSetAddress()
	{
		if ((ALL_FLAGS & ADDRESS_ESETFLAG) != 0)
			return true;
		return false;
	}

	public IContent getPhoto()
	{
		return photo;
	}

	/**
	 * Updates the field and flag without touching the link on the photo side. The notification
	 * becomes the chain if msgs is null or is appended to it otherwise, and the caller must
	 * dispatch the returned chain.
	 */
	public NotificationChain basicSetPhoto(IContent newPhoto, NotificationChain msgs)
	{
		IContent oldPhoto = photo;
		photo = newPhoto;
		boolean oldPhotoESet = (ALL_FLAGS & PHOTO_ESETFLAG) != 0;
		ALL_FLAGS |= PHOTO_ESETFLAG;
		if (eNotificationRequired())
		{
			ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, 22 + EOFFSET_CORRECTION, oldPhoto, newPhoto, !oldPhotoESet);
			if (msgs == null)
				msgs = notification;
			else
				msgs.add(notification);
		}
		return msgs;
	}

	public void setPhoto(IContent newPhoto)
	{
		// Only a different photo changes links. The old photo is detached, the new one attached,
		// and the field updated, with all notifications gathered in one chain and dispatched once
		// at the end.
		if (newPhoto != photo)
		{
			NotificationChain msgs = null;
			if (photo != null)
				msgs = ((InternalEObject) photo).eInverseRemove(this, -23 - EOFFSET_CORRECTION, null, msgs);
			if (newPhoto != null)
				msgs = ((InternalEObject) newPhoto).eInverseAdd(this, -23 - EOFFSET_CORRECTION, null, msgs);
			msgs = basicSetPhoto(newPhoto, msgs);
			if (msgs != null)
				msgs.dispatch();
		}
		else
		{
			// Same photo, including null to null: nothing is relinked. Only the is-set bit is
			// raised and a SET with equal old and new values is sent.
			boolean oldPhotoESet = (ALL_FLAGS & PHOTO_ESETFLAG) != 0;
			ALL_FLAGS |= PHOTO_ESETFLAG;
			if (eNotificationRequired())
				eNotify(new ENotificationImpl(this, Notification.SET, 22 + EOFFSET_CORRECTION, newPhoto, newPhoto, !oldPhotoESet));
		}
	}

	/**
	 * Clears the field and flag without detaching the photo. unsetPhoto calls it after detaching,
	 * and eInverseRemove calls it when the photo side breaks the link.
	 */
	public NotificationChain basicUnsetPhoto(NotificationChain msgs)
	{
		IContent oldPhoto = photo;
		photo = null;
		boolean oldPhotoESet = (ALL_FLAGS & PHOTO_ESETFLAG) != 0;
		ALL_FLAGS &= ~PHOTO_ESETFLAG;
		if (eNotificationRequired())
		{
			ENotificationImpl notification = new ENotificationImpl(this, Notification.UNSET, 22 + EOFFSET_CORRECTION, oldPhoto, null, oldPhotoESet);
			if (msgs == null)
				msgs = notification;
			else
				msgs.add(notification);
		}
		return msgs;
	}

	public void unsetPhoto()
	{
		// A present photo is detached before the field is cleared. With no photo, only the bit is
		// cleared and an UNSET with null values is sent.
		if (photo != null)
		{
			NotificationChain msgs = null;
			msgs = ((InternalEObject) photo).eInverseRemove(this, -23 - EOFFSET_CORRECTION, null, msgs);
			msgs = basicUnsetPhoto(msgs);
			if (msgs != null)
				msgs.dispatch();
		}
		else
		{
			boolean oldPhotoESet = (ALL_FLAGS & PHOTO_ESETFLAG) != 0;
			ALL_FLAGS &= ~PHOTO_ESETFLAG;
			if (eNotificationRequired())
				eNotify(new ENotificationImpl(this, Notification.UNSET, 22 + EOFFSET_CORRECTION, null, null, oldPhotoESet));
		}
	}

	public boolean isSetPhoto()
	{
		if ((ALL_FLAGS & PHOTO_ESETFLAG) != 0)
			return true;
		return false;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String newName)
	{
		String oldName = name;
		name = newName;
		boolean oldNameESet = (ALL_FLAGS & NAME_ESETFLAG) != 0;
		ALL_FLAGS |= NAME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 23 + EOFFSET_CORRECTION, oldName, name, !oldNameESet));
	}

	public void unsetName()
	{
		String oldName = name;
		boolean oldNameESet = (ALL_FLAGS & NAME_ESETFLAG) != 0;
		name = NAME_EDEFAULT;
		ALL_FLAGS &= ~NAME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 23 + EOFFSET_CORRECTION, oldName, NAME_EDEFAULT, oldNameESet));
	}

	public boolean isSetName()
	{
		if ((ALL_FLAGS & NAME_ESETFLAG) != 0)
			return true;
		return false;
	}

	@Override
	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs)
	{
		// Case 22 is photo. This clears only this side, since unsetPhoto would call eInverseRemove
		// on the photo again.
		switch (featureID - EOFFSET_CORRECTION)
		{
			case 22:
				return basicUnsetPhoto(msgs);
		}
		return super.eInverseRemove(otherEnd, featureID, msgs);
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType)
	{
		// Subtracting EOFFSET_CORRECTION maps runtime IDs back to the local 20..23. Phone's ID is
		// 20 + EOFFSET_CORRECTION, so if the package gives phone ID 25, the correction is 5 and an
		// incoming 26 lands on case 21 (address).
		switch (featureID - EOFFSET_CORRECTION)
		{
			case 20:
				return getPhone();
			case 21:
				// Address is the only feature here with proxy resolution, so resolve matters only
				// in this case.
				if (resolve) return getAddress();
				return basicGetAddress();
			case 22:
				return getPhoto();
			case 23:
				return getName();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue)
	{
		switch (featureID - EOFFSET_CORRECTION)
		{
			case 20:
				// Each cast throws ClassCastException when a value of the wrong type is passed for
				// that feature.
				setPhone((String) newValue);
				return;
			case 21:
				setAddress((CAddressHandle) newValue);
				return;
			case 22:
				// Routed through setPhoto so the link on the photo side is kept in step.
				setPhoto((IContent) newValue);
				return;
			case 23:
				setName((String) newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID)
	{
		switch (featureID - EOFFSET_CORRECTION)
		{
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
	public boolean eIsSet(int featureID)
	{
		switch (featureID - EOFFSET_CORRECTION)
		{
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
	public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass)
	{
		// No feature ID of the handle type maps to a CPerson feature, so every ID yields -1.
		if (baseClass == CPersonHandle.class)
		{
			switch (baseFeatureID)
			{
				default:
					return -1;
			}
		}
		if (baseClass == CPerson.class)
		{
			// Each of CPerson's four IDs maps to itself. Any other ID yields -1 instead of being
			// passed to the superclass.
			switch (baseFeatureID - EOFFSET_CORRECTION)
			{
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
	public String toString()
	{
		// Proxies print only the superclass text.
		if (eIsProxy())
			return super.toString();

		// Only phone and name are printed. "<unset>" marks a clear bit, so a phone explicitly set
		// to null prints as "null" rather than "<unset>".
		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (phone: ");
		if ((ALL_FLAGS & PHONE_ESETFLAG) != 0)
			result.append(phone);
		else
			result.append("<unset>");
		result.append(", name: ");
		if ((ALL_FLAGS & NAME_ESETFLAG) != 0)
			result.append(name);
		else
			result.append("<unset>");
		result.append(')');
		return result.toString();
	}

} //CPersonImpl
