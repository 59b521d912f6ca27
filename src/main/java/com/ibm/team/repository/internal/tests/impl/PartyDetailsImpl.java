package com.ibm.team.repository.internal.tests.impl;

import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.model.impl.AuditableImpl;
import com.ibm.team.repository.internal.tests.PartyDetails;
import com.ibm.team.repository.internal.tests.PartyDetailsHandle;
import com.ibm.team.repository.internal.tests.TestsPackage;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

/**
 * <!-- begin-user-doc -->
 * An implementation of the model object '<em><b>Party Details</b></em>'.
 * <!-- end-user-doc -->
 * <p>
 * The following features are implemented:
 * <ul>
 *   <li>{@link com.ibm.team.repository.internal.tests.impl.PartyDetailsImpl#getPhoto <em>Photo</em>}</li>
 * </ul>
 * </p>
 *
 * @generated
 */
public class PartyDetailsImpl extends AuditableImpl implements PartyDetails {
    /**
     * All Flags
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    protected int ALL_FLAGS = 0;

    /**
     * The cached value of the '{@link #getPhoto <em>Photo</em>}' containment reference.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * <p>Used for internal storage of a value for a model reference.
     * This should never be accessed directly, it is here for performance reasons only.
     * It may be removed in future releases or replaced with a generated HashMap or similar.
     * </p>
     * <p>Accessing this value may be out of sync with the actual value in that the actual value may have changed
     * without updating this value, provided the change does not require any notification.
     * For example: a proxy may have been resolved
     * </p>
     * @see #getPhoto()
     * @generated
     * @ordered
     */
    protected IContent photo;

    /**
     * The flag representing whether the photo reference has been set.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    protected static final int PHOTO_ESETFLAG = 16384;

    protected PartyDetailsImpl() {
    }
    
    /**
	 * Correction to convert a feature ID from the current class feature IDs
	 * to the combined List of the super and current class
	 * depends on the ordering of the features in the model
	 */
	private static final int EOFFSET_CORRECTION = TestsPackage.Literals.PARTY_DETAILS
			.getFeatureID(TestsPackage.Literals.PARTY_DETAILS__PHOTO) - 20;
    
    /**
     * <!-- begin-user-doc -->
     * This method must be overriden in subclasses
     * to avoid any initialization/memory overhead
     * when instantiating the class.
     * The code above is often is used to avoid this,
     * but EMF supports multiple inheritance and you
     * must assume that someone else may make this call.
     * <!-- end-user-doc -->
     * @return the meta object for this class
     * @generated
     */
    @Override
	protected EClass eStaticClass() {
        return TestsPackage.Literals.PARTY_DETAILS;
    }

    public IContent getPhoto() {
        return photo;
    }

    public NotificationChain basicSetPhoto(IContent newPhoto, NotificationChain msgs) {
        Object msgs1 = msgs;
        IContent oldPhoto = photo;
        photo = newPhoto;
        boolean oldPhotoESet = (ALL_FLAGS & PHOTO_ESETFLAG) != 0;
        ALL_FLAGS |= PHOTO_ESETFLAG;
        if (eNotificationRequired()) {
            ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, 20 + EOFFSET_CORRECTION, oldPhoto, newPhoto, !oldPhotoESet);
            if (msgs1 == null) msgs1 = notification; else ((NotificationChain)msgs1).add(notification);
        }
        return (NotificationChain)msgs1;
    }

    public void setPhoto(IContent newPhoto) {
        if (newPhoto != photo) {
            NotificationChain msgs = null;
            if (photo != null)
                msgs = ((InternalEObject)photo).eInverseRemove(this, -21 - EOFFSET_CORRECTION, null, msgs);
            if (newPhoto != null)
                msgs = ((InternalEObject)newPhoto).eInverseAdd(this, -21 - EOFFSET_CORRECTION, null, msgs);
            msgs = basicSetPhoto(newPhoto, msgs);
            if (msgs != null) msgs.dispatch();
        }
        else {
            boolean oldPhotoESet = (ALL_FLAGS & PHOTO_ESETFLAG) != 0;
            ALL_FLAGS |= PHOTO_ESETFLAG;
            if (eNotificationRequired())
                eNotify(new ENotificationImpl(this, Notification.SET, 20 + EOFFSET_CORRECTION, newPhoto, newPhoto, !oldPhotoESet));
        }
    }

    public NotificationChain basicUnsetPhoto(NotificationChain msgs) {
        Object msgs1 = msgs;
        IContent oldPhoto = photo;
        photo = null;
        boolean oldPhotoESet = (ALL_FLAGS & PHOTO_ESETFLAG) != 0;
        ALL_FLAGS &= ~PHOTO_ESETFLAG;
        if (eNotificationRequired()) {
            ENotificationImpl notification = new ENotificationImpl(this, Notification.UNSET, 20 + EOFFSET_CORRECTION, oldPhoto, null, oldPhotoESet);
            if (msgs1 == null) msgs1 = notification; else ((NotificationChain)msgs1).add(notification);
        }
        return (NotificationChain)msgs1;
    }

    public void unsetPhoto() {
        if (photo != null) {
            NotificationChain msgs = null;
            msgs = ((InternalEObject)photo).eInverseRemove(this, -21 - EOFFSET_CORRECTION, null, msgs);
            msgs = basicUnsetPhoto(msgs);
            if (msgs != null) msgs.dispatch();
        }
        else {
            boolean oldPhotoESet = (ALL_FLAGS & PHOTO_ESETFLAG) != 0;
            ALL_FLAGS &= ~PHOTO_ESETFLAG;
            if (eNotificationRequired())
                eNotify(new ENotificationImpl(this, Notification.UNSET, 20 + EOFFSET_CORRECTION, null, null, oldPhotoESet));
        }
    }

    public boolean isSetPhoto() {
        if ((ALL_FLAGS & PHOTO_ESETFLAG) != 0) {
            return true;
        }        return false;
	}

    @Override
	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
        switch (featureID - EOFFSET_CORRECTION) {
            case 20:
                return basicUnsetPhoto(msgs);
        }
        return super.eInverseRemove(otherEnd, featureID, msgs);
    }

    @Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
        switch (featureID - EOFFSET_CORRECTION) {
            case 20:
                return getPhoto();
        }
        return super.eGet(featureID, resolve, coreType);
    }

    @Override
	public void eSet(int featureID, Object newValue) {
        switch (featureID - EOFFSET_CORRECTION) {
            case 20:
                setPhoto((IContent)newValue);
                return;
        }
        super.eSet(featureID, newValue);
    }

    @Override
	public void eUnset(int featureID) {
        switch (featureID - EOFFSET_CORRECTION) {
            case 20:
                unsetPhoto();
                return;
        }
        super.eUnset(featureID);
    }

    @Override
	public boolean eIsSet(int featureID) {
        switch (featureID - EOFFSET_CORRECTION) {
            case 20:
                return isSetPhoto();
        }
        return super.eIsSet(featureID);
    }
    
    @Override
	public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass) {
        if (baseClass == PartyDetailsHandle.class) {
            return -1;
        }
        if (baseClass == PartyDetails.class) {
            switch (baseFeatureID - EOFFSET_CORRECTION) {
                case 20: return 20 + EOFFSET_CORRECTION;
                default: return -1;
            }
        }        return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
    }

} //PartyDetailsImpl
