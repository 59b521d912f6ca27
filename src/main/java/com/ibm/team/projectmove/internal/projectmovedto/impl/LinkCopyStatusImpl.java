package com.ibm.team.projectmove.internal.projectmovedto.impl;

import com.ibm.team.links.common.ILinkHandle;
import com.ibm.team.projectmove.internal.projectmovedto.LinkCopyStatus;
import com.ibm.team.projectmove.internal.projectmovedto.LinkCopyStatusCode;
import com.ibm.team.projectmove.internal.projectmovedto.ProjectmovedtoPackage;
import com.ibm.team.repository.common.model.impl.HelperImpl;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

/**
 * <!-- begin-user-doc -->
 * An implementation of the model object '<em><b>Link Copy Status</b></em>'.
 * <!-- end-user-doc -->
 * <p>
 * The following features are implemented:
 * <ul>
 *   <li>{@link com.ibm.team.projectmove.internal.projectmovedto.impl.LinkCopyStatusImpl#getLinkToCopy <em>Link To Copy</em>}</li>
 *   <li>{@link com.ibm.team.projectmove.internal.projectmovedto.impl.LinkCopyStatusImpl#getStatusCode <em>Status Code</em>}</li>
 * </ul>
 * </p>
 *
 * @generated
 */
public class LinkCopyStatusImpl extends HelperImpl implements LinkCopyStatus {
    protected int ALL_FLAGS = 0; 

	/**
	 * The cached value of the '{@link #getLinkToCopy() <em>Link To Copy</em>}' reference.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getLinkToCopy()
	 * @generated
	 * @ordered
	 */
	protected ILinkHandle linkToCopy;

    protected static final int LINK_TO_COPY_ESETFLAG = 1 << 1;

	/**
	 * The default value of the '{@link #getStatusCode() <em>Status Code</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getStatusCode()
	 * @generated
	 * @ordered
	 */
	protected static final LinkCopyStatusCode STATUS_CODE_EDEFAULT = LinkCopyStatusCode.COPY_LINK_LITERAL;

	/**
	 * The cached value of the '{@link #getStatusCode() <em>Status Code</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getStatusCode()
	 * @generated
	 * @ordered
	 */
	protected LinkCopyStatusCode statusCode = STATUS_CODE_EDEFAULT;

    protected static final int STATUS_CODE_ESETFLAG = 1 << 2;

    // Shift between the package feature IDs and the local feature numbers used below.
	private static final int EOFFSET_CORRECTION = ProjectmovedtoPackage.Literals.LINK_COPY_STATUS.getFeatureID(ProjectmovedtoPackage.Literals.LINK_COPY_STATUS__LINK_TO_COPY) - 1;

	protected LinkCopyStatusImpl() {
		super();
	}

	protected EClass eStaticClass() {
		return ProjectmovedtoPackage.Literals.LINK_COPY_STATUS;
	}

	public ILinkHandle getLinkToCopy() {
		if (linkToCopy != null && ((EObject)linkToCopy).eIsProxy()) {
			InternalEObject oldLinkToCopy = (InternalEObject)linkToCopy;
			linkToCopy = (ILinkHandle)eResolveProxy(oldLinkToCopy);
			if (linkToCopy != oldLinkToCopy) {
				if (eNotificationRequired())
					eNotify(new ENotificationImpl(this, Notification.RESOLVE, 1 + EOFFSET_CORRECTION, oldLinkToCopy, linkToCopy));
			}
		}
		return linkToCopy;
	}

	public ILinkHandle basicGetLinkToCopy() {
		return linkToCopy;
	}

	public void setLinkToCopy(ILinkHandle newLinkToCopy) {
		ILinkHandle oldLinkToCopy = linkToCopy;
		linkToCopy = newLinkToCopy;
		boolean oldLinkToCopyESet = (ALL_FLAGS & LINK_TO_COPY_ESETFLAG) != 0;
		ALL_FLAGS |= LINK_TO_COPY_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 1 + EOFFSET_CORRECTION, oldLinkToCopy, linkToCopy, !oldLinkToCopyESet));
	}

	public void unsetLinkToCopy() {
		ILinkHandle oldLinkToCopy = linkToCopy;
		boolean oldLinkToCopyESet = (ALL_FLAGS & LINK_TO_COPY_ESETFLAG) != 0;
		linkToCopy = null;
		ALL_FLAGS &= ~LINK_TO_COPY_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 1 + EOFFSET_CORRECTION, oldLinkToCopy, null, oldLinkToCopyESet));
	}

	public boolean isSetLinkToCopy() {
		if ((ALL_FLAGS & LINK_TO_COPY_ESETFLAG) != 0) return true;
		return false;
	}

	public LinkCopyStatusCode getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(LinkCopyStatusCode newStatusCode) {
		LinkCopyStatusCode oldStatusCode = statusCode;
		statusCode = newStatusCode == null ? STATUS_CODE_EDEFAULT : newStatusCode;
		boolean oldStatusCodeESet = (ALL_FLAGS & STATUS_CODE_ESETFLAG) != 0;
		ALL_FLAGS |= STATUS_CODE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 2 + EOFFSET_CORRECTION, oldStatusCode, statusCode, !oldStatusCodeESet));
	}

	public void unsetStatusCode() {
		LinkCopyStatusCode oldStatusCode = statusCode;
		boolean oldStatusCodeESet = (ALL_FLAGS & STATUS_CODE_ESETFLAG) != 0;
		statusCode = STATUS_CODE_EDEFAULT;
		ALL_FLAGS &= ~STATUS_CODE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 2 + EOFFSET_CORRECTION, oldStatusCode, STATUS_CODE_EDEFAULT, oldStatusCodeESet));
	}

	public boolean isSetStatusCode() {
		if ((ALL_FLAGS & STATUS_CODE_ESETFLAG) != 0) return true;
		return false;
	}

	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 1:
				if (resolve) return getLinkToCopy();
				return basicGetLinkToCopy();
			case 2:
				return getStatusCode();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	public void eSet(int featureID, Object newValue) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 1:
				setLinkToCopy((ILinkHandle)newValue);
				return;
			case 2:
				setStatusCode((LinkCopyStatusCode)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	public void eUnset(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 1:
				unsetLinkToCopy();
				return;
			case 2:
				unsetStatusCode();
				return;
		}
		super.eUnset(featureID);
	}

	public boolean eIsSet(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 1:
				return isSetLinkToCopy();
			case 2:
				return isSetStatusCode();
		}
		return super.eIsSet(featureID);
	}

	public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass) {
		if (baseClass == LinkCopyStatus.class) {
			switch (baseFeatureID - EOFFSET_CORRECTION) {
				case 1: return 1 + EOFFSET_CORRECTION;
				case 2: return 2 + EOFFSET_CORRECTION;
				default: return -1;
			}
		}
		return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
	}

	public String toString() {
		if (eIsProxy()) return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (statusCode: ");
		if ((ALL_FLAGS & STATUS_CODE_ESETFLAG) != 0) result.append(statusCode); else result.append("<unset>");
		result.append(')');
		return result.toString();
	}

}
