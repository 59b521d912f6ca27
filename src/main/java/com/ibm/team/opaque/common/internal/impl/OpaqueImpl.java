package com.ibm.team.opaque.common.internal.impl;

import com.ibm.team.opaque.common.internal.Opaque;
import com.ibm.team.opaque.common.internal.OpaqueHandle;
import com.ibm.team.opaque.common.internal.OpaquePackage;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.model.impl.AuditableImpl;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

public class OpaqueImpl extends AuditableImpl implements Opaque {
	/**
	 * This is for enhanced bit flag management.
	 * @ordered
	 * @generated
	 */
	protected int ALL_FLAGS = 0;

	/**
	 * The default value of the '{@link #getLocation() <em>Location</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getLocation()
	 * @generated NOT
	 * @ordered
	 */
	protected static final String LOCATION_EDEFAULT = "";

	/**
	 * The cached value of the '{@link #getLocation() <em>Location</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getLocation()
	 * @generated NOT
	 * @ordered
	 */
	protected String location = LOCATION_EDEFAULT;

	/**
	 * A set bit in the corresponding {@link #ALL_FLAGS flag} indicates that the attribute '{@link #getLocation() <em>Location</em>}' is set.
	 * @generated NOT
	 */
	protected static final int LOCATION_ESETFLAG = 1 << 14;

	/**
	 * The cached value of the '{@link #getContent() <em>Content</em>}' containment reference.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getContent()
	 * @generated NOT
	 * @ordered
	 */
	protected IContent content;

	/**
	 * A set bit in the corresponding {@link #ALL_FLAGS flag} indicates that the feature '{@link #getContent() <em>Content</em>}' is set.
	 * @generated NOT
	 */
	protected static final int CONTENT_ESETFLAG = 1 << 15;

	private static final int EOFFSET_CORRECTION = OpaquePackage.Literals.OPAQUE.getFeatureID(OpaquePackage.Literals.OPAQUE__LOCATION) - OpaquePackage.OPAQUE__LOCATION;

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	protected OpaqueImpl() {
		super();
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	protected EClass eStaticClass() {
		return OpaquePackage.Literals.OPAQUE;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated NOT
	 */
	public String getLocation() {
		return location;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated NOT
	 */
	public void setLocation(String newLocation) {
		String oldLocation = location;
		location = newLocation;
        boolean oldLocationESet = (ALL_FLAGS & LOCATION_ESETFLAG) != 0;
        ALL_FLAGS |= LOCATION_ESETFLAG;
        if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, OpaquePackage.OPAQUE__LOCATION + EOFFSET_CORRECTION, oldLocation, location, !oldLocationESet));
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated NOT
	 */
	public void unsetLocation() {
		String oldLocation = location;
        boolean oldLocationESet = (ALL_FLAGS & LOCATION_ESETFLAG) != 0;
        location = LOCATION_EDEFAULT;
        ALL_FLAGS &= ~LOCATION_ESETFLAG;
        if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, OpaquePackage.OPAQUE__LOCATION + EOFFSET_CORRECTION, oldLocation, LOCATION_EDEFAULT, oldLocationESet));
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated NOT
	 */
	public boolean isSetLocation() {
        if ((ALL_FLAGS & LOCATION_ESETFLAG) != 0) {
            return true;
        }
		return false;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated NOT
	 */
	public IContent getContent() {
		return content;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated NOT
	 */
	public NotificationChain basicSetContent(IContent newContent, NotificationChain msgs) {
		NotificationChain msgChain = msgs;
		IContent oldContent = content;
		content = newContent;
        boolean oldContentESet = (ALL_FLAGS & CONTENT_ESETFLAG) != 0;
        ALL_FLAGS |= CONTENT_ESETFLAG;
        if (eNotificationRequired()) {
			ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, OpaquePackage.OPAQUE__CONTENT + EOFFSET_CORRECTION, oldContent, newContent, !oldContentESet);
			if (msgChain == null)
				msgChain = notification;
			else
				msgChain.add(notification);
		}
		return msgChain;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated NOT
	 */
	public void setContent(IContent newContent) {
		if (newContent != content) {
			NotificationChain msgs = null;
			if (content != null)
				msgs = ((InternalEObject)content).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - OpaquePackage.OPAQUE__CONTENT - EOFFSET_CORRECTION, null, msgs);
			if (newContent != null)
				msgs = ((InternalEObject)newContent).eInverseAdd(this, EOPPOSITE_FEATURE_BASE - OpaquePackage.OPAQUE__CONTENT - EOFFSET_CORRECTION, null, msgs);
			msgs = basicSetContent(newContent, msgs);
			if (msgs != null) msgs.dispatch();
		} else {
            boolean oldContentESet = (ALL_FLAGS & CONTENT_ESETFLAG) != 0;
            ALL_FLAGS |= CONTENT_ESETFLAG;
            if (eNotificationRequired())
				eNotify(new ENotificationImpl(this, Notification.SET, OpaquePackage.OPAQUE__CONTENT + EOFFSET_CORRECTION, newContent, newContent, !oldContentESet));
		}
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated NOT
	 */
	public NotificationChain basicUnsetContent(NotificationChain msgs) {
		NotificationChain msgChain = msgs;
		IContent oldContent = content;
		content = null;
        boolean oldContentESet = (ALL_FLAGS & CONTENT_ESETFLAG) != 0;
        ALL_FLAGS &= ~CONTENT_ESETFLAG;
        if (eNotificationRequired()) {
			ENotificationImpl notification = new ENotificationImpl(this, Notification.UNSET, OpaquePackage.OPAQUE__CONTENT + EOFFSET_CORRECTION, oldContent, null, oldContentESet);
			if (msgChain == null)
				msgChain = notification;
			else
				msgChain.add(notification);
		}
		return msgChain;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated NOT
	 */
	public void unsetContent() {
		if (content != null) {
			NotificationChain msgs = null;
			msgs = ((InternalEObject)content).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - OpaquePackage.OPAQUE__CONTENT - EOFFSET_CORRECTION, null, msgs);
			msgs = basicUnsetContent(msgs);
			if (msgs != null) msgs.dispatch();
		} else {
            boolean oldContentESet = (ALL_FLAGS & CONTENT_ESETFLAG) != 0;
            ALL_FLAGS &= ~CONTENT_ESETFLAG;
            if (eNotificationRequired())
				eNotify(new ENotificationImpl(this, Notification.UNSET, OpaquePackage.OPAQUE__CONTENT + EOFFSET_CORRECTION, null, null, oldContentESet));
		}
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated NOT
	 */
	public boolean isSetContent() {
        if ((ALL_FLAGS & CONTENT_ESETFLAG) != 0) {
            return true;
        }
		return false;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated NOT
	 */
	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		switch (featureID - EOFFSET_CORRECTION) {
			case OpaquePackage.OPAQUE__CONTENT:
				return basicUnsetContent(msgs);
		}
		return super.eInverseRemove(otherEnd, featureID, msgs);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated NOT
	 */
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID - EOFFSET_CORRECTION) {
			case OpaquePackage.OPAQUE__LOCATION:
				return getLocation();
			case OpaquePackage.OPAQUE__CONTENT:
				return getContent();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated NOT
	 */
	public void eSet(int featureID, Object newValue) {
		switch (featureID - EOFFSET_CORRECTION) {
			case OpaquePackage.OPAQUE__LOCATION:
				setLocation((String)newValue);
				return;
			case OpaquePackage.OPAQUE__CONTENT:
				setContent((IContent)newValue);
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
			case OpaquePackage.OPAQUE__LOCATION:
				unsetLocation();
				return;
			case OpaquePackage.OPAQUE__CONTENT:
				unsetContent();
				return;
		}
		super.eUnset(featureID);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated NOT
	 */
	public boolean eIsSet(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case OpaquePackage.OPAQUE__LOCATION:
				return isSetLocation();
			case OpaquePackage.OPAQUE__CONTENT:
				return isSetContent();
		}
		return super.eIsSet(featureID);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated NOT
	 */
	public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass) {
		if (baseClass == OpaqueHandle.class) {
			return -1;
		}
		if (baseClass == Opaque.class) {
			switch (baseFeatureID - EOFFSET_CORRECTION) {
				case OpaquePackage.OPAQUE__LOCATION: return OpaquePackage.OPAQUE__LOCATION + EOFFSET_CORRECTION;
				case OpaquePackage.OPAQUE__CONTENT: return OpaquePackage.OPAQUE__CONTENT + EOFFSET_CORRECTION;
				default: return -1;
			}
		}
		return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated NOT
	 */
	public String toString() {
		if (eIsProxy()) return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (location: ");
        if ((ALL_FLAGS & LOCATION_ESETFLAG) != 0) {
            result.append(location);
        } else {
			result.append("<unset>");
        }
		result.append(')');
		return result.toString();
	}

} //OpaqueImpl
