package com.ibm.team.repository.internal.tests.readaccess.impl;

import com.ibm.team.repository.common.model.impl.AuditableImpl;
import com.ibm.team.repository.internal.tests.readaccess.AddressHandle;
import com.ibm.team.repository.internal.tests.readaccess.BookHandle;
import com.ibm.team.repository.internal.tests.readaccess.ContactInfo;
import com.ibm.team.repository.internal.tests.readaccess.Event;
import com.ibm.team.repository.internal.tests.readaccess.Library;
import com.ibm.team.repository.internal.tests.readaccess.LibraryHandle;
import com.ibm.team.repository.internal.tests.readaccess.PersonHandle;
import com.ibm.team.repository.internal.tests.readaccess.ReadaccessPackage;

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
 * <!-- begin-user-doc -->
 * An implementation of the model object '<em><b>Library</b></em>'.
 * <!-- end-user-doc -->
 * <p>
 * The following features are implemented:
 * </p>
 * <ul>
 *   <li>{@link com.ibm.team.repository.internal.tests.readaccess.impl.LibraryImpl#getAddress <em>Address</em>}</li>
 *   <li>{@link com.ibm.team.repository.internal.tests.readaccess.impl.LibraryImpl#getBooks <em>Books</em>}</li>
 *   <li>{@link com.ibm.team.repository.internal.tests.readaccess.impl.LibraryImpl#getMembers <em>Members</em>}</li>
 *   <li>{@link com.ibm.team.repository.internal.tests.readaccess.impl.LibraryImpl#getContactInfo <em>Contact Info</em>}</li>
 *   <li>{@link com.ibm.team.repository.internal.tests.readaccess.impl.LibraryImpl#getEvents <em>Events</em>}</li>
 * </ul>
 *
 * @generated
 */
public class LibraryImpl extends AuditableImpl implements Library {
    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    protected int ALL_FLAGS = 0;

    /**
     * The cached value of the '{@link #getAddress() <em>Address</em>}' reference.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #getAddress()
     * @generated
     * @ordered
     */
    protected AddressHandle address;

    /**
     * The flag representing whether the Address reference has been set.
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
    protected ContactInfo contactInfo;

    /**
     * The flag representing whether the Contact Info containment reference has been set.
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
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    protected LibraryImpl() {
        super();
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    @Override
    protected EClass eStaticClass() {
        return ReadaccessPackage.Literals.LIBRARY;
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public AddressHandle getAddress() {
        if (address != null && ((EObject)address).eIsProxy()) {
            InternalEObject oldAddress = (InternalEObject)address;
            address = (AddressHandle)eResolveProxy(oldAddress);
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
    public AddressHandle basicGetAddress() {
        return address;
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public void setAddress(AddressHandle newAddress) {
        AddressHandle oldAddress = address;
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
        AddressHandle oldAddress = address;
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
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public List getBooks() {
        if (books == null) {
            books = new EObjectResolvingEList.Unsettable(BookHandle.class, this, 21 + EOFFSET_CORRECTION);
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
        return books != null && ((InternalEList.Unsettable)books).isSet();
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public List getMembers() {
        if (members == null) {
            members = new EObjectResolvingEList.Unsettable(PersonHandle.class, this, 22 + EOFFSET_CORRECTION);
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
        return members != null && ((InternalEList.Unsettable)members).isSet();
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public ContactInfo getContactInfo() {
        return contactInfo;
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public NotificationChain basicSetContactInfo(ContactInfo newContactInfo, NotificationChain msgs) {
        ContactInfo oldContactInfo = contactInfo;
        contactInfo = newContactInfo;
        boolean oldContactInfoESet = (ALL_FLAGS & CONTACT_INFO_ESETFLAG) != 0;
        ALL_FLAGS |= CONTACT_INFO_ESETFLAG;
        if (eNotificationRequired()) {
            ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, 23 + EOFFSET_CORRECTION, oldContactInfo, newContactInfo, !oldContactInfoESet);
            if (msgs == null) msgs = notification; else msgs.add(notification);
        }
        return msgs;
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public void setContactInfo(ContactInfo newContactInfo) {
        if (newContactInfo != contactInfo) {
            NotificationChain msgs = null;
            if (contactInfo != null)
                msgs = ((InternalEObject)contactInfo).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - (23 + EOFFSET_CORRECTION), null, msgs);
            if (newContactInfo != null)
                msgs = ((InternalEObject)newContactInfo).eInverseAdd(this, EOPPOSITE_FEATURE_BASE - (23 + EOFFSET_CORRECTION), null, msgs);
            msgs = basicSetContactInfo(newContactInfo, msgs);
            if (msgs != null) msgs.dispatch();
        }
        else {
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
        ContactInfo oldContactInfo = contactInfo;
        contactInfo = null;
        boolean oldContactInfoESet = (ALL_FLAGS & CONTACT_INFO_ESETFLAG) != 0;
        ALL_FLAGS &= ~CONTACT_INFO_ESETFLAG;
        if (eNotificationRequired()) {
            ENotificationImpl notification = new ENotificationImpl(this, Notification.UNSET, 23 + EOFFSET_CORRECTION, oldContactInfo, null, oldContactInfoESet);
            if (msgs == null) msgs = notification; else msgs.add(notification);
        }
        return msgs;
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public void unsetContactInfo() {
        if (contactInfo != null) {
            NotificationChain msgs = null;
            msgs = ((InternalEObject)contactInfo).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - (23 + EOFFSET_CORRECTION), null, msgs);
            msgs = basicUnsetContactInfo(msgs);
            if (msgs != null) msgs.dispatch();
        }
        else {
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
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public List getEvents() {
        if (events == null) {
            events = new EObjectContainmentEList.Unsettable(Event.class, this, 24 + EOFFSET_CORRECTION);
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
        return events != null && ((InternalEList.Unsettable)events).isSet();
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    @Override
    public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
        switch (featureID - EOFFSET_CORRECTION) {
            case 23:
                return basicUnsetContactInfo(msgs);
            case 24:
                return ((InternalEList)getEvents()).basicRemove(otherEnd, msgs);
        }
        return super.eInverseRemove(otherEnd, featureID, msgs);
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    @Override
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
        }
        return super.eGet(featureID, resolve, coreType);
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    @SuppressWarnings("unchecked")
    @Override
    public void eSet(int featureID, Object newValue) {
        switch (featureID - EOFFSET_CORRECTION) {
            case 20:
                setAddress((AddressHandle)newValue);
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
                setContactInfo((ContactInfo)newValue);
                return;
            case 24:
                getEvents().clear();
                getEvents().addAll((Collection)newValue);
                return;
        }
        super.eSet(featureID, newValue);
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    @Override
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
        }
        super.eUnset(featureID);
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    @Override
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
        }
        return super.eIsSet(featureID);
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    @Override
    public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass) {
        if (baseClass == LibraryHandle.class) {
            return -1;
        }
        if (baseClass == Library.class) {
            switch (baseFeatureID - EOFFSET_CORRECTION) {
                case 20: return 20 + EOFFSET_CORRECTION;
                case 21: return 21 + EOFFSET_CORRECTION;
                case 22: return 22 + EOFFSET_CORRECTION;
                case 23: return 23 + EOFFSET_CORRECTION;
                case 24: return 24 + EOFFSET_CORRECTION;
                default: return -1;
            }
        }
        return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
    }

    /**
     * Offset between the runtime feature IDs of this class and the static ones.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    private static final int EOFFSET_CORRECTION = ReadaccessPackage.Literals.LIBRARY.getFeatureID(ReadaccessPackage.Literals.LIBRARY__ADDRESS) - 20;

} //LibraryImpl
