package com.ibm.team.repository.internal.tests.configaware.impl;

import com.ibm.team.repository.common.model.impl.ConfigurationAwareAuditableImpl;
import com.ibm.team.repository.internal.tests.configaware.BookmobileHandle;
import com.ibm.team.repository.internal.tests.configaware.CAddressHandle;
import com.ibm.team.repository.internal.tests.configaware.CBookHandle;
import com.ibm.team.repository.internal.tests.configaware.CContactInfo;
import com.ibm.team.repository.internal.tests.configaware.CEvent;
import com.ibm.team.repository.internal.tests.configaware.CLibrary;
import com.ibm.team.repository.internal.tests.configaware.CLibraryHandle;
import com.ibm.team.repository.internal.tests.configaware.CPersonHandle;
import com.ibm.team.repository.internal.tests.configaware.ConfigawarePackage;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.util.EObjectContainmentEList;
import org.eclipse.emf.ecore.util.EObjectResolvingEList;
import org.eclipse.emf.ecore.util.InternalEList;

/**
 * An implementation of the model object '<em><b>CLibrary</b></em>'.
 * <!-- begin-user-doc -->
 * The following features are implemented:
 * <ul>
 *   <li>{@link com.ibm.team.repository.internal.tests.configaware.impl.CLibraryImpl#getAddress <em>Address</em>}</li>
 *   <li>{@link com.ibm.team.repository.internal.tests.configaware.impl.CLibraryImpl#getBooks <em>Books</em>}</li>
 *   <li>{@link com.ibm.team.repository.internal.tests.configaware.impl.CLibraryImpl#getMembers <em>Members</em>}</li>
 *   <li>{@link com.ibm.team.repository.internal.tests.configaware.impl.CLibraryImpl#getContactInfo <em>Contact Info</em>}</li>
 *   <li>{@link com.ibm.team.repository.internal.tests.configaware.impl.CLibraryImpl#getEvents <em>Events</em>}</li>
 *   <li>{@link com.ibm.team.repository.internal.tests.configaware.impl.CLibraryImpl#getBookmobile <em>Bookmobile</em>}</li>
 * </ul>
 * </p>
 *
 * @generated
 */
public class CLibraryImpl extends ConfigurationAwareAuditableImpl implements CLibrary {
	/**
	 * The cached value of the '{@link #getAddress() <em>Address</em>}' reference.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getAddress()
	 * @generated
	 * @ordered
	 */
	protected CAddressHandle address;

	/**
	 * The flag representing whether the address reference has been set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final int ADDRESS_ESETFLAG = 1 << 14;

	/**
	 * The cached value of the '{@link #getBooks() <em>Books</em>}' reference list.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getBooks()
	 * @generated
	 * @ordered
	 */
	protected EList books;

	/**
	 * The cached value of the '{@link #getMembers() <em>Members</em>}' reference list.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getMembers()
	 * @generated
	 * @ordered
	 */
	protected EList members;

	/**
	 * The cached value of the '{@link #getContactInfo() <em>Contact Info</em>}' containment reference.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getContactInfo()
	 * @generated
	 * @ordered
	 */
	protected CContactInfo contactInfo;

	/**
	 * The flag representing whether the contact info containment reference has been set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final int CONTACT_INFO_ESETFLAG = 1 << 15;

	/**
	 * The cached value of the '{@link #getEvents() <em>Events</em>}' containment reference list.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getEvents()
	 * @generated
	 * @ordered
	 */
	protected EList events;

	/**
	 * The cached value of the '{@link #getBookmobile() <em>Bookmobile</em>}' reference.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getBookmobile()
	 * @generated
	 * @ordered
	 */
	protected BookmobileHandle bookmobile;

	/**
	 * The flag representing whether the bookmobile reference has been set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final int BOOKMOBILE_ESETFLAG = 1 << 16;

	// pedestrian flag-field that captures and represent all flags
	protected int ALL_FLAGS = 0;

	/**
	 * Constructs an empty instance with all features in their default state.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	protected CLibraryImpl() {
		super();
	}

	/**
	 * Returns the meta object for this class.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the meta object for this class.
	 * @generated
	 */
	protected EClass eStaticClass() {
		return ConfigawarePackage.Literals.CLIBRARY;
	}

	/**
	 * Returns the value of '<em><b>Address</b></em>' reference.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the value of '<em>Address</em>' reference.
	 * @see #isSetAddress()
	 * @see #unsetAddress()
	 * @see #setAddress(CAddressHandle)
	 * @generated
	 */
	public CAddressHandle getAddress() {
		if (address != null && ((EObject)address).eIsProxy()) {
			InternalEObject oldAddress = (InternalEObject)address;
			address = (CAddressHandle)eResolveProxy(oldAddress);
			if (address != oldAddress) {
				if (eNotificationRequired())
					eNotify(new ENotificationImpl(this, Notification.RESOLVE, 20 + EOFFSET_CORRECTION, oldAddress, address));
			}
		}
		return address;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public CAddressHandle basicGetAddress() {
		return address;
	}

	/**
	 * Sets the value of the '{@link com.ibm.team.repository.internal.tests.configaware.CLibrary#getAddress <em>Address</em>}' reference.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @param newAddress the new value of the '<em>Address</em>' reference.
	 * @see #isSetAddress()
	 * @see #unsetAddress()
	 * @see #getAddress()
	 * @generated
	 */
	public void setAddress(CAddressHandle newAddress) {
		CAddressHandle oldAddress = address;
		address = newAddress;
		boolean oldAddressESet = (ALL_FLAGS & ADDRESS_ESETFLAG) != 0;
		ALL_FLAGS |= ADDRESS_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 20 + EOFFSET_CORRECTION, oldAddress, address, !oldAddressESet));
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void unsetAddress() {
		CAddressHandle oldAddress = address;
		boolean oldAddressESet = (ALL_FLAGS & ADDRESS_ESETFLAG) != 0;
		address = null;
		ALL_FLAGS &= ~ADDRESS_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 20 + EOFFSET_CORRECTION, oldAddress, null, oldAddressESet));
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public boolean isSetAddress() {
		if ((ALL_FLAGS & ADDRESS_ESETFLAG) != 0)
			return true;
		return false;
	}

	/**
	 * Returns the value of '<em><b>Books</b></em>' reference list.
	 * The list contents are of type {@link com.ibm.team.repository.internal.tests.configaware.CBookHandle}.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the value of '<em>Books</em>' reference list.
	 * @see #isSetBooks()
	 * @see #unsetBooks()
	 * @generated
	 */
	public List getBooks() {
		if (books == null) {
			books = new EObjectResolvingEList.Unsettable(CBookHandle.class, this, 21 + EOFFSET_CORRECTION);
		}
		return books;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void unsetBooks() {
		if (books != null) ((InternalEList.Unsettable)books).unset();
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public boolean isSetBooks() {
		if (books != null) return ((InternalEList.Unsettable)books).isSet();
		return false;
	}

	/**
	 * Returns the value of '<em><b>Members</b></em>' reference list.
	 * The list contents are of type {@link com.ibm.team.repository.internal.tests.configaware.CPersonHandle}.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the value of '<em>Members</em>' reference list.
	 * @see #isSetMembers()
	 * @see #unsetMembers()
	 * @generated
	 */
	public List getMembers() {
		if (members == null) {
			members = new EObjectResolvingEList.Unsettable(CPersonHandle.class, this, 22 + EOFFSET_CORRECTION);
		}
		return members;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void unsetMembers() {
		if (members != null) ((InternalEList.Unsettable)members).unset();
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public boolean isSetMembers() {
		if (members != null) return ((InternalEList.Unsettable)members).isSet();
		return false;
	}

	/**
	 * Returns the value of '<em><b>Contact Info</b></em>' containment reference.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the value of '<em>Contact Info</em>' containment reference.
	 * @see #isSetContactInfo()
	 * @see #unsetContactInfo()
	 * @see #setContactInfo(CContactInfo)
	 * @generated
	 */
	public CContactInfo getContactInfo() {
		return contactInfo;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public NotificationChain basicSetContactInfo(CContactInfo newContactInfo, NotificationChain msgs) {
		Object msgsAsObject = msgs;
		CContactInfo oldContactInfo = contactInfo;
		contactInfo = newContactInfo;
		boolean oldContactInfoESet = (ALL_FLAGS & CONTACT_INFO_ESETFLAG) != 0;
		ALL_FLAGS |= CONTACT_INFO_ESETFLAG;
		if (eNotificationRequired()) {
			ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, 23 + EOFFSET_CORRECTION, oldContactInfo, newContactInfo, !oldContactInfoESet);
			if (msgsAsObject == null) {
				msgsAsObject = notification;
			} else {
				((NotificationChain)msgsAsObject).add(notification);
			}
		}
		return (NotificationChain) msgsAsObject;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void setContactInfo(CContactInfo newContactInfo) {
		if (newContactInfo != contactInfo) {
			NotificationChain msgs = null;
			if (contactInfo != null)
				msgs = ((InternalEObject)contactInfo).eInverseRemove(this, -24 - EOFFSET_CORRECTION, null, msgs);
			if (newContactInfo != null)
				msgs = ((InternalEObject)newContactInfo).eInverseAdd(this, -24 - EOFFSET_CORRECTION, null, msgs);
			msgs = basicSetContactInfo(newContactInfo, msgs);
			if (msgs != null) msgs.dispatch();
		} else {
			boolean oldContactInfoESet = (ALL_FLAGS & CONTACT_INFO_ESETFLAG) != 0;
			ALL_FLAGS |= CONTACT_INFO_ESETFLAG;
			if (eNotificationRequired())
				eNotify(new ENotificationImpl(this, Notification.SET, 23 + EOFFSET_CORRECTION, newContactInfo, newContactInfo, !oldContactInfoESet));
		}
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public NotificationChain basicUnsetContactInfo(NotificationChain msgs) {
		Object msgsAsObject = msgs;
		CContactInfo oldContactInfo = contactInfo;
		contactInfo = null;
		boolean oldContactInfoESet = (ALL_FLAGS & CONTACT_INFO_ESETFLAG) != 0;
		ALL_FLAGS &= ~CONTACT_INFO_ESETFLAG;
		if (eNotificationRequired()) {
			ENotificationImpl notification = new ENotificationImpl(this, Notification.UNSET, 23 + EOFFSET_CORRECTION, oldContactInfo, null, oldContactInfoESet);
			if (msgsAsObject == null) {
				msgsAsObject = notification;
			} else {
				((NotificationChain)msgsAsObject).add(notification);
			}
		}
		return (NotificationChain) msgsAsObject;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void unsetContactInfo() {
		if (contactInfo != null) {
			NotificationChain msgs = null;
			msgs = ((InternalEObject)contactInfo).eInverseRemove(this, -24 - EOFFSET_CORRECTION, null, msgs);
			msgs = basicUnsetContactInfo(msgs);
			if (msgs != null) msgs.dispatch();
		} else {
			boolean oldContactInfoESet = (ALL_FLAGS & CONTACT_INFO_ESETFLAG) != 0;
			ALL_FLAGS &= ~CONTACT_INFO_ESETFLAG;
			if (eNotificationRequired())
				eNotify(new ENotificationImpl(this, Notification.UNSET, 23 + EOFFSET_CORRECTION, null, null, oldContactInfoESet));
		}
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public boolean isSetContactInfo() {
		if ((ALL_FLAGS & CONTACT_INFO_ESETFLAG) != 0)
			return true;
		return false;
	}

	/**
	 * Returns the value of '<em><b>Events</b></em>' containment reference list.
	 * The list contents are of type {@link com.ibm.team.repository.internal.tests.configaware.CEvent}.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the value of '<em>Events</em>' containment reference list.
	 * @see #isSetEvents()
	 * @see #unsetEvents()
	 * @generated
	 */
	public List getEvents() {
		if (events == null) {
			events = new EObjectContainmentEList.Unsettable(CEvent.class, this, 24 + EOFFSET_CORRECTION);
		}
		return events;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void unsetEvents() {
		if (events != null) ((InternalEList.Unsettable)events).unset();
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public boolean isSetEvents() {
		if (events != null) return ((InternalEList.Unsettable)events).isSet();
		return false;
	}

	/**
	 * Returns the value of '<em><b>Bookmobile</b></em>' reference.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the value of '<em>Bookmobile</em>' reference.
	 * @see #isSetBookmobile()
	 * @see #unsetBookmobile()
	 * @see #setBookmobile(BookmobileHandle)
	 * @generated
	 */
	public BookmobileHandle getBookmobile() {
		if (bookmobile != null && ((EObject)bookmobile).eIsProxy()) {
			InternalEObject oldBookmobile = (InternalEObject)bookmobile;
			bookmobile = (BookmobileHandle)eResolveProxy(oldBookmobile);
			if (bookmobile != oldBookmobile) {
				if (eNotificationRequired())
					eNotify(new ENotificationImpl(this, Notification.RESOLVE, 25 + EOFFSET_CORRECTION, oldBookmobile, bookmobile));
			}
		}
		return bookmobile;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public BookmobileHandle basicGetBookmobile() {
		return bookmobile;
	}

	/**
	 * Sets the value of '{@link com.ibm.team.repository.internal.tests.configaware.CLibrary#getBookmobile <em>Bookmobile</em>}' reference.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @param newBookmobile the new value of the '<em>Bookmobile</em>' reference.
	 * @see #isSetBookmobile()
	 * @see #unsetBookmobile()
	 * @see #getBookmobile()
	 * @generated
	 */
	public void setBookmobile(BookmobileHandle newBookmobile) {
		BookmobileHandle oldBookmobile = bookmobile;
		bookmobile = newBookmobile;
		boolean oldBookmobileESet = (ALL_FLAGS & BOOKMOBILE_ESETFLAG) != 0;
		ALL_FLAGS |= BOOKMOBILE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 25 + EOFFSET_CORRECTION, oldBookmobile, bookmobile, !oldBookmobileESet));
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void unsetBookmobile() {
		BookmobileHandle oldBookmobile = bookmobile;
		boolean oldBookmobileESet = (ALL_FLAGS & BOOKMOBILE_ESETFLAG) != 0;
		bookmobile = null;
		ALL_FLAGS &= ~BOOKMOBILE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 25 + EOFFSET_CORRECTION, oldBookmobile, null, oldBookmobileESet));
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public boolean isSetBookmobile() {
		if ((ALL_FLAGS & BOOKMOBILE_ESETFLAG) != 0)
			return true;
		return false;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 23:
				return basicUnsetContactInfo(msgs);
			case 24:
				return ((InternalEList)getEvents()).basicRemove(otherEnd, msgs);
			default:
				return super.eInverseRemove(otherEnd, featureID, msgs);
		}
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 20:
				if (resolve) return getAddress();
				return basicGetAddress();
			case 21:
				return getBooks();
			case 22:
				return getMembers();
			case 23:
				return getContactInfo();
			case 24:
				return getEvents();
			case 25:
				if (resolve) return getBookmobile();
				return basicGetBookmobile();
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
			case 20:
				setAddress((CAddressHandle)newValue);
				return;
			case 21:
				getBooks().clear();
				getBooks().addAll((Collection)newValue);
				return;
			case 22:
				getMembers().clear();
				getMembers().addAll((Collection)newValue);
				return;
			case 23:
				setContactInfo((CContactInfo)newValue);
				return;
			case 24:
				getEvents().clear();
				getEvents().addAll((Collection)newValue);
				return;
			case 25:
				setBookmobile((BookmobileHandle)newValue);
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
			case 20:
				unsetAddress();
				return;
			case 21:
				unsetBooks();
				return;
			case 22:
				unsetMembers();
				return;
			case 23:
				unsetContactInfo();
				return;
			case 24:
				unsetEvents();
				return;
			case 25:
				unsetBookmobile();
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
			case 20:
				return isSetAddress();
			case 21:
				return isSetBooks();
			case 22:
				return isSetMembers();
			case 23:
				return isSetContactInfo();
			case 24:
				return isSetEvents();
			case 25:
				return isSetBookmobile();
		}
		return super.eIsSet(featureID);
	}

	private static final int EOFFSET_CORRECTION = ConfigawarePackage.Literals.CLIBRARY.getFeatureID(ConfigawarePackage.Literals.CLIBRARY__ADDRESS) - 20;

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass) {
		if (baseClass == CLibraryHandle.class) {
			return -1;
		}
		if (baseClass == CLibrary.class) {
			switch (baseFeatureID - EOFFSET_CORRECTION) {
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

} //CLibraryImpl
