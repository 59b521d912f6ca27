package com.ibm.team.tpt.internal.common.Impex.model.impl;

import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.model.impl.SimpleItemImpl;
import com.ibm.team.tpt.internal.common.Impex.IImportRequest;
import com.ibm.team.tpt.internal.common.Impex.IImportRequestHandle;
import com.ibm.team.tpt.internal.common.Impex.model.ImpexPackage;
import com.ibm.team.tpt.internal.common.Impex.model.ImportRequest;
import com.ibm.team.tpt.internal.common.Impex.model.ImportRequestHandle;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

/**
 * <!-- begin-user-doc --> An implementation of the model object '<em><b>Import Request</b></em>'.
 * <!-- end-user-doc -->
 * <p>
 * The following features are implemented:
 * <ul>
 *   <li>{@link com.ibm.team.tpt.internal.common.Impex.model.impl.ImportRequestImpl#getImportRequestID <em>Import Request ID</em>}</li>
 *   <li>{@link com.ibm.team.tpt.internal.common.Impex.model.impl.ImportRequestImpl#getContent <em>Content</em>}</li>
 * </ul>
 * </p>
 *
 * @generated
 */
public class ImportRequestImpl extends SimpleItemImpl implements ImportRequest {
	/**
	 * Bit field holding the "is set" flags of this class's features.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	protected int ALL_FLAGS = 0;

    /**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	protected ImportRequestImpl() {
		super();
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	protected EClass eStaticClass() {
		return ImpexPackage.Literals.IMPORT_REQUEST;
	}

	/**
	 * The default value of the '{@link #getImportRequestID() <em>Import Request ID</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getImportRequestID()
	 * @generated
	 * @ordered
	 */
	protected static final String IMPORT_REQUEST_ID_EDEFAULT = "";

	/**
	 * The cached value of the '{@link #getImportRequestID() <em>Import Request ID</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getImportRequestID()
	 * @generated
	 * @ordered
	 */
	protected String importRequestID = IMPORT_REQUEST_ID_EDEFAULT;

	/**
	 * The flag representing whether the Import Request ID attribute has been set.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final int IMPORT_REQUEST_ID_ESETFLAG = 2048;

	/**
	 * The cached value of the '{@link #getContent() <em>Content</em>}' reference.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getContent()
	 * @generated
	 * @ordered
	 */
	protected IContent content;

	/**
	 * The flag representing whether the Content reference has been set.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final int CONTENT_ESETFLAG = 4096;

	/**
	 * Difference between the runtime feature ids and the static ones in {@link ImpexPackage}.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	private static final int EOFFSET_CORRECTION = ImpexPackage.Literals.IMPORT_REQUEST.getFeatureID(ImpexPackage.Literals.IMPORT_REQUEST__IMPORT_REQUEST_ID) - ImpexPackage.IMPORT_REQUEST__IMPORT_REQUEST_ID;

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public String getImportRequestID() {
		return importRequestID;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public void setImportRequestID(String newImportRequestID) {
		String oldImportRequestID = importRequestID;
		importRequestID = newImportRequestID;
		boolean oldImportRequestIDESet = (ALL_FLAGS & IMPORT_REQUEST_ID_ESETFLAG) != 0;
		ALL_FLAGS |= IMPORT_REQUEST_ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, ImpexPackage.IMPORT_REQUEST__IMPORT_REQUEST_ID + EOFFSET_CORRECTION, oldImportRequestID, importRequestID, !oldImportRequestIDESet));
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public void unsetImportRequestID() {
		String oldImportRequestID = importRequestID;
		boolean oldImportRequestIDESet = (ALL_FLAGS & IMPORT_REQUEST_ID_ESETFLAG) != 0;
		importRequestID = IMPORT_REQUEST_ID_EDEFAULT;
		ALL_FLAGS &= ~IMPORT_REQUEST_ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, ImpexPackage.IMPORT_REQUEST__IMPORT_REQUEST_ID + EOFFSET_CORRECTION, oldImportRequestID, IMPORT_REQUEST_ID_EDEFAULT, oldImportRequestIDESet));
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public boolean isSetImportRequestID() {
		if ((ALL_FLAGS & IMPORT_REQUEST_ID_ESETFLAG) != 0) return true;
		return false;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public IContent getContent() {
		return content;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public NotificationChain basicSetContent(IContent newContent, NotificationChain msgs) {
		IContent oldContent = content;
		content = newContent;
		boolean oldContentESet = (ALL_FLAGS & CONTENT_ESETFLAG) != 0;
		ALL_FLAGS |= CONTENT_ESETFLAG;
		if (eNotificationRequired()) {
			ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, ImpexPackage.IMPORT_REQUEST__CONTENT + EOFFSET_CORRECTION, oldContent, newContent, !oldContentESet);
			if (msgs == null) msgs = notification; else msgs.add(notification);
		}
		return msgs;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public void setContent(IContent newContent) {
		if (newContent != content) {
			NotificationChain msgs = null;
			if (content != null)
				msgs = ((InternalEObject)content).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - ImpexPackage.IMPORT_REQUEST__CONTENT - EOFFSET_CORRECTION, null, msgs);
			if (newContent != null)
				msgs = ((InternalEObject)newContent).eInverseAdd(this, EOPPOSITE_FEATURE_BASE - ImpexPackage.IMPORT_REQUEST__CONTENT - EOFFSET_CORRECTION, null, msgs);
			msgs = basicSetContent(newContent, msgs);
			if (msgs != null) msgs.dispatch();
		}
		else {
			boolean oldContentESet = (ALL_FLAGS & CONTENT_ESETFLAG) != 0;
			ALL_FLAGS |= CONTENT_ESETFLAG;
			if (eNotificationRequired())
				eNotify(new ENotificationImpl(this, Notification.SET, ImpexPackage.IMPORT_REQUEST__CONTENT + EOFFSET_CORRECTION, newContent, newContent, !oldContentESet));
		}
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public NotificationChain basicUnsetContent(NotificationChain msgs) {
		IContent oldContent = content;
		content = null;
		boolean oldContentESet = (ALL_FLAGS & CONTENT_ESETFLAG) != 0;
		ALL_FLAGS &= ~CONTENT_ESETFLAG;
		if (eNotificationRequired()) {
			ENotificationImpl notification = new ENotificationImpl(this, Notification.UNSET, ImpexPackage.IMPORT_REQUEST__CONTENT + EOFFSET_CORRECTION, oldContent, null, oldContentESet);
			if (msgs == null) msgs = notification; else msgs.add(notification);
		}
		return msgs;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public void unsetContent() {
		if (content != null) {
			NotificationChain msgs = null;
			msgs = ((InternalEObject)content).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - ImpexPackage.IMPORT_REQUEST__CONTENT - EOFFSET_CORRECTION, null, msgs);
			msgs = basicUnsetContent(msgs);
			if (msgs != null) msgs.dispatch();
		}
		else {
			boolean oldContentESet = (ALL_FLAGS & CONTENT_ESETFLAG) != 0;
			ALL_FLAGS &= ~CONTENT_ESETFLAG;
			if (eNotificationRequired())
				eNotify(new ENotificationImpl(this, Notification.UNSET, ImpexPackage.IMPORT_REQUEST__CONTENT + EOFFSET_CORRECTION, null, null, oldContentESet));
		}
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public boolean isSetContent() {
		if ((ALL_FLAGS & CONTENT_ESETFLAG) != 0) return true;
		return false;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		switch (featureID - EOFFSET_CORRECTION) {
			case ImpexPackage.IMPORT_REQUEST__CONTENT:
				return basicUnsetContent(msgs);
		}
		return super.eInverseRemove(otherEnd, featureID, msgs);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public Object eGet(final int featureID, final boolean resolve, final boolean coreType) {
		switch (featureID - EOFFSET_CORRECTION) {
			case ImpexPackage.IMPORT_REQUEST__IMPORT_REQUEST_ID:
				return getImportRequestID();
			case ImpexPackage.IMPORT_REQUEST__CONTENT:
				return getContent();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public void eSet(final int featureID, final Object newValue) {
		switch (featureID - EOFFSET_CORRECTION) {
			case ImpexPackage.IMPORT_REQUEST__IMPORT_REQUEST_ID:
				setImportRequestID((String)newValue);
				return;
			case ImpexPackage.IMPORT_REQUEST__CONTENT:
				setContent((IContent)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public void eUnset(final int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case ImpexPackage.IMPORT_REQUEST__IMPORT_REQUEST_ID:
				unsetImportRequestID();
				return;
			case ImpexPackage.IMPORT_REQUEST__CONTENT:
				unsetContent();
				return;
		}
		super.eUnset(featureID);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public boolean eIsSet(final int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case ImpexPackage.IMPORT_REQUEST__IMPORT_REQUEST_ID:
				return isSetImportRequestID();
			case ImpexPackage.IMPORT_REQUEST__CONTENT:
				return isSetContent();
		}
		return super.eIsSet(featureID);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public int eDerivedStructuralFeatureID(final int baseFeatureID, final Class baseClass) {
		if (baseClass == IImportRequestHandle.class) {
			switch (baseFeatureID) {
				default: return -1;
			}
		}
		if (baseClass == ImportRequestHandle.class) {
			switch (baseFeatureID) {
				default: return -1;
			}
		}
		if (baseClass == IImportRequest.class) {
			switch (baseFeatureID) {
				default: return -1;
			}
		}
		if (baseClass == ImportRequest.class) {
			switch (baseFeatureID - EOFFSET_CORRECTION) {
				case ImpexPackage.IMPORT_REQUEST__IMPORT_REQUEST_ID: return ImpexPackage.IMPORT_REQUEST__IMPORT_REQUEST_ID + EOFFSET_CORRECTION;
				case ImpexPackage.IMPORT_REQUEST__CONTENT: return ImpexPackage.IMPORT_REQUEST__CONTENT + EOFFSET_CORRECTION;
				default: return -1;
			}
		}
		return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public String toString() {
		if (eIsProxy()) return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (importRequestID: ");
		if ((ALL_FLAGS & IMPORT_REQUEST_ID_ESETFLAG) != 0) result.append(importRequestID); else result.append("<unset>");
		result.append(')');
		return result.toString();
	}

} //ImportRequestImpl
