package com.ibm.team.scm.trs.common.internal.rest.dto.impl;

import com.ibm.team.scm.trs.common.internal.rest.dto.ScmTrsRestDtoPackage;
import com.ibm.team.scm.trs.common.internal.rest.dto.TrsStatusDTO;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;

/**
 * An implementation of the model object '<em><b>Trs Status DTO</b></em>'.
 * <p>
 * The following features are implemented:
 * </p>
 * <ul>
 * <li>
 * {@link com.ibm.team.scm.trs.common.internal.rest.dto.impl.TrsStatusDTOImpl#getResourceUri
 * <em>Resource Uri</em>}</li>
 * <li>
 * {@link com.ibm.team.scm.trs.common.internal.rest.dto.impl.TrsStatusDTOImpl#getPublicationStatus
 * <em>Publication Status</em>}</li>
 * </ul>
 */
public class TrsStatusDTOImpl extends EObjectImpl implements TrsStatusDTO {
	/**
	 * Bit set of the "is set" flags of all attributes.
	 */
	protected int ALL_FLAGS = 0;

	/**
	 * The default value of the '{@link #getResourceUri() <em>Resource Uri</em>}
	 * ' attribute.
	 * 
	 * @see #getResourceUri()
	 */
	protected static final String RESOURCE_URI_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getResourceUri() <em>Resource Uri</em>}
	 * ' attribute.
	 * 
	 * @see #getResourceUri()
	 */
	protected String resourceUri = RESOURCE_URI_EDEFAULT;

	/**
	 * The flag representing whether the resourceUri attribute has been set.
	 */
	protected static final int RESOURCE_URI_ESETFLAG = 1 << 0;

	/**
	 * The default value of the '{@link #getPublicationStatus()
	 * <em>Publication Status</em>}' attribute.
	 * 
	 * @see #getPublicationStatus()
	 */
	protected static final int PUBLICATION_STATUS_EDEFAULT = 0;

	/**
	 * The cached value of the '{@link #getPublicationStatus()
	 * <em>Publication Status</em>}' attribute.
	 * 
	 * @see #getPublicationStatus()
	 */
	protected int publicationStatus = PUBLICATION_STATUS_EDEFAULT;

	/**
	 * The flag representing whether the publicationStatus attribute has been
	 * set.
	 */
	protected static final int PUBLICATION_STATUS_ESETFLAG = 1 << 1;

	protected TrsStatusDTOImpl() {
		super();
	}

	protected EClass eStaticClass() {
		return ScmTrsRestDtoPackage.Literals.TRS_STATUS_DTO;
	}

	public String getResourceUri() {
		return resourceUri;
	}

	/**
	 * This marks the attribute as set even when newValue is null, so a null that was set differs
	 * from unset. A notification is sent even when the value is unchanged.
	 */
	public void setResourceUri(String newResourceUri) {
		String oldResourceUri = resourceUri;
		resourceUri = newResourceUri;
		// Read before the flag is raised, so the notification can report whether this call moved
		// the attribute from unset to set.
		boolean oldResourceUriESet = (ALL_FLAGS & RESOURCE_URI_ESETFLAG) != 0;
		ALL_FLAGS |= RESOURCE_URI_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET,
					0,
					oldResourceUri, resourceUri, !oldResourceUriESet));
	}

	/**
	 * Restores the null default and clears bit 0. The notification's last argument is true only if
	 * the attribute was set before.
	 */
	public void unsetResourceUri() {
		String oldResourceUri = resourceUri;
		boolean oldResourceUriESet = (ALL_FLAGS & RESOURCE_URI_ESETFLAG) != 0;
		resourceUri = RESOURCE_URI_EDEFAULT;
		ALL_FLAGS &= ~RESOURCE_URI_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET,
					0,
					oldResourceUri, RESOURCE_URI_EDEFAULT, oldResourceUriESet));
	}

	public boolean isSetResourceUri() {
		if ((ALL_FLAGS & RESOURCE_URI_ESETFLAG) != 0) {
			return true;
		} else {
			return false;
		}
	}

	public int getPublicationStatus() {
		return publicationStatus;
	}

	/**
	 * This uses bit 1 of ALL_FLAGS. Setting 0 still counts as set, which is how it differs from
	 * the unset default of 0.
	 */
	public void setPublicationStatus(int newPublicationStatus) {
		int oldPublicationStatus = publicationStatus;
		publicationStatus = newPublicationStatus;
		boolean oldPublicationStatusESet = (ALL_FLAGS & PUBLICATION_STATUS_ESETFLAG) != 0;
		ALL_FLAGS |= PUBLICATION_STATUS_ESETFLAG;
		// Feature ID 1 here, and 0 for resourceUri, must match the eGet, eSet, eUnset and eIsSet
		// cases and the feature order in the package.
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET,
					1,
					oldPublicationStatus, publicationStatus,
					!oldPublicationStatusESet));
	}

	public void unsetPublicationStatus() {
		int oldPublicationStatus = publicationStatus;
		boolean oldPublicationStatusESet = (ALL_FLAGS & PUBLICATION_STATUS_ESETFLAG) != 0;
		publicationStatus = PUBLICATION_STATUS_EDEFAULT;
		ALL_FLAGS &= ~PUBLICATION_STATUS_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET,
					1,
					oldPublicationStatus, PUBLICATION_STATUS_EDEFAULT,
					oldPublicationStatusESet));
	}

	public boolean isSetPublicationStatus() {
		if ((ALL_FLAGS & PUBLICATION_STATUS_ESETFLAG) != 0) {
			return true;
		} else {
			return false;
		}
	}

	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
		case 0:
			return getResourceUri();
		case 1:
			// The int is boxed because eGet returns Object.
			return new Integer(getPublicationStatus());
		}
		// Feature IDs other than 0 and 1 go to EObjectImpl.
		return super.eGet(featureID, resolve, coreType);
	}

	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
		case 0:
			setResourceUri((String) newValue);
			return;
		case 1:
			// newValue must be a non-null Integer. A null throws NullPointerException and any
			// other type throws ClassCastException.
			setPublicationStatus(((Integer) newValue).intValue());
			return;
		}
		super.eSet(featureID, newValue);
	}

	public void eUnset(int featureID) {
		switch (featureID) {
		case 0:
			unsetResourceUri();
			return;
		case 1:
			unsetPublicationStatus();
			return;
		}
		super.eUnset(featureID);
	}

	public boolean eIsSet(int featureID) {
		switch (featureID) {
		case 0:
			return isSetResourceUri();
		case 1:
			return isSetPublicationStatus();
		}
		return super.eIsSet(featureID);
	}

	/**
	 * A proxy prints only the inherited text. Unset attributes print as "<unset>", while a
	 * resourceUri set to null prints "null".
	 */
	public String toString() {
		if (eIsProxy())
			return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (resourceUri: "); //$NON-NLS-1$
		if ((ALL_FLAGS & RESOURCE_URI_ESETFLAG) != 0)
			result.append(resourceUri);
		else
			result.append("<unset>"); //$NON-NLS-1$
		result.append(", publicationStatus: "); //$NON-NLS-1$
		if ((ALL_FLAGS & PUBLICATION_STATUS_ESETFLAG) != 0)
			result.append(publicationStatus);
		else
			result.append("<unset>"); //$NON-NLS-1$
		result.append(')');
		return result.toString();
	}

} //TrsStatusDTOImpl
