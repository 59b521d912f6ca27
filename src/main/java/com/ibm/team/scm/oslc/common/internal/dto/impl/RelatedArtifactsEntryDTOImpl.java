package com.ibm.team.scm.oslc.common.internal.dto.impl;

import com.ibm.team.scm.oslc.common.internal.dto.OslcFileLinksDTO;
import com.ibm.team.scm.oslc.common.internal.dto.RelatedArtifactsEntryDTO;
import com.ibm.team.scm.oslc.common.internal.dto.ScmOslcDtoPackage;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;
import org.eclipse.emf.ecore.util.EObjectResolvingEList;
import org.eclipse.emf.ecore.util.InternalEList;

public class RelatedArtifactsEntryDTOImpl extends EObjectImpl implements RelatedArtifactsEntryDTO {
	/**
	 * The cached value of the '{@link #getRelatedArtifacts() <em>Related Artifacts</em>}' reference list.
	 * @see #getRelatedArtifacts()
	 * @generated
	 * @ordered
	 */
	protected EList relatedArtifacts;

	/**
	 * The flags representing values of attribute that are not their default. This is a combination of the
	 * {@link #VERSIONABLE_ITEM_ID_ESETFLAG}, etc. flags.
	 * @generated
	 * @ordered
	 */
	protected int ALL_FLAGS = 0;

	/**
	 * The default value of the '{@link #getVersionableItemId() <em>Versionable Item Id</em>}' attribute.
	 * @see #getVersionableItemId()
	 * @generated
	 * @ordered
	 */
	protected static final String VERSIONABLE_ITEM_ID_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getVersionableItemId() <em>Versionable Item Id</em>}' attribute.
	 * @see #getVersionableItemId()
	 * @generated
	 * @ordered
	 */
	protected String versionableItemId = VERSIONABLE_ITEM_ID_EDEFAULT;

	/**
	 * The flag indicating whether the '{@link #getVersionableItemId() <em>Versionable Item Id</em>}' attribute has been
	 * set.
	 * @see #getVersionableItemId()
	 * @generated
	 * @ordered
	 */
	protected static final int VERSIONABLE_ITEM_ID_ESETFLAG = 1 << 0;

	/**
	 * The default value of the '{@link #getVersionableStateId() <em>Versionable State Id</em>}' attribute.
	 * @see #getVersionableStateId()
	 * @generated
	 * @ordered
	 */
	protected static final String VERSIONABLE_STATE_ID_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getVersionableStateId() <em>Versionable State Id</em>}' attribute.
	 * @see #getVersionableStateId()
	 * @generated
	 * @ordered
	 */
	protected String versionableStateId = VERSIONABLE_STATE_ID_EDEFAULT;

	/**
	 * The flag indicating whether the '{@link #getVersionableStateId() <em>Versionable State Id</em>}' attribute has
	 * been set.
	 * @see #getVersionableStateId()
	 * @generated
	 * @ordered
	 */
	protected static final int VERSIONABLE_STATE_ID_ESETFLAG = 1 << 1;

	/**
	 * The default value of the '{@link #getVersionableOslcUri() <em>Versionable Oslc Uri</em>}' attribute.
	 * @see #getVersionableOslcUri()
	 * @generated
	 * @ordered
	 */
	protected static final String VERSIONABLE_OSLC_URI_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getVersionableOslcUri() <em>Versionable Oslc Uri</em>}' attribute.
	 * @see #getVersionableOslcUri()
	 * @generated
	 * @ordered
	 */
	protected String versionableOslcUri = VERSIONABLE_OSLC_URI_EDEFAULT;

	/**
	 * The flag indicating whether the '{@link #getVersionableOslcUri() <em>Versionable Oslc Uri</em>}' attribute has
	 * been set.
	 * @see #getVersionableOslcUri()
	 * @generated
	 * @ordered
	 */
	protected static final int VERSIONABLE_OSLC_URI_ESETFLAG = 1 << 2;

	protected RelatedArtifactsEntryDTOImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return ScmOslcDtoPackage.Literals.RELATED_ARTIFACTS_ENTRY_DTO;
	}

	@Override
	public List getRelatedArtifacts() {
		if (relatedArtifacts == null) {
			relatedArtifacts = new EObjectResolvingEList.Unsettable(OslcFileLinksDTO.class, this, 0);
		}
		return relatedArtifacts;
	}

	@Override
	public void unsetRelatedArtifacts() {
		if (relatedArtifacts != null)
			((InternalEList.Unsettable) relatedArtifacts).unset();
	}

	@Override
	public boolean isSetRelatedArtifacts() {
		return relatedArtifacts != null && ((InternalEList.Unsettable) relatedArtifacts).isSet();
	}

	@Override
	public String getVersionableItemId() {
		return versionableItemId;
	}

	@Override
	public void setVersionableItemId(String newVersionableItemId) {
		String oldVersionableItemId = versionableItemId;
		versionableItemId = newVersionableItemId;
		boolean oldVersionableItemIdESet = (ALL_FLAGS & VERSIONABLE_ITEM_ID_ESETFLAG) != 0;
		ALL_FLAGS |= VERSIONABLE_ITEM_ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 1, oldVersionableItemId, versionableItemId,
					!oldVersionableItemIdESet));
	}

	@Override
	public void unsetVersionableItemId() {
		String oldVersionableItemId = versionableItemId;
		boolean oldVersionableItemIdESet = (ALL_FLAGS & VERSIONABLE_ITEM_ID_ESETFLAG) != 0;
		versionableItemId = VERSIONABLE_ITEM_ID_EDEFAULT;
		ALL_FLAGS &= ~VERSIONABLE_ITEM_ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 1, oldVersionableItemId,
					VERSIONABLE_ITEM_ID_EDEFAULT, oldVersionableItemIdESet));
	}

	@Override
	public boolean isSetVersionableItemId() {
		return (ALL_FLAGS & VERSIONABLE_ITEM_ID_ESETFLAG) != 0;
	}

	@Override
	public String getVersionableStateId() {
		return versionableStateId;
	}

	@Override
	public void setVersionableStateId(String newVersionableStateId) {
		String oldVersionableStateId = versionableStateId;
		versionableStateId = newVersionableStateId;
		boolean oldVersionableStateIdESet = (ALL_FLAGS & VERSIONABLE_STATE_ID_ESETFLAG) != 0;
		ALL_FLAGS |= VERSIONABLE_STATE_ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 2, oldVersionableStateId, versionableStateId,
					!oldVersionableStateIdESet));
	}

	@Override
	public void unsetVersionableStateId() {
		String oldVersionableStateId = versionableStateId;
		boolean oldVersionableStateIdESet = (ALL_FLAGS & VERSIONABLE_STATE_ID_ESETFLAG) != 0;
		versionableStateId = VERSIONABLE_STATE_ID_EDEFAULT;
		ALL_FLAGS &= ~VERSIONABLE_STATE_ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 2, oldVersionableStateId,
					VERSIONABLE_STATE_ID_EDEFAULT, oldVersionableStateIdESet));
	}

	@Override
	public boolean isSetVersionableStateId() {
		return (ALL_FLAGS & VERSIONABLE_STATE_ID_ESETFLAG) != 0;
	}

	@Override
	public String getVersionableOslcUri() {
		return versionableOslcUri;
	}

	@Override
	public void setVersionableOslcUri(String newVersionableOslcUri) {
		String oldVersionableOslcUri = versionableOslcUri;
		versionableOslcUri = newVersionableOslcUri;
		boolean oldVersionableOslcUriESet = (ALL_FLAGS & VERSIONABLE_OSLC_URI_ESETFLAG) != 0;
		ALL_FLAGS |= VERSIONABLE_OSLC_URI_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 3, oldVersionableOslcUri, versionableOslcUri,
					!oldVersionableOslcUriESet));
	}

	@Override
	public void unsetVersionableOslcUri() {
		String oldVersionableOslcUri = versionableOslcUri;
		boolean oldVersionableOslcUriESet = (ALL_FLAGS & VERSIONABLE_OSLC_URI_ESETFLAG) != 0;
		versionableOslcUri = VERSIONABLE_OSLC_URI_EDEFAULT;
		ALL_FLAGS &= ~VERSIONABLE_OSLC_URI_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 3, oldVersionableOslcUri,
					VERSIONABLE_OSLC_URI_EDEFAULT, oldVersionableOslcUriESet));
	}

	@Override
	public boolean isSetVersionableOslcUri() {
		return (ALL_FLAGS & VERSIONABLE_OSLC_URI_ESETFLAG) != 0;
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
		case 0:
			return getRelatedArtifacts();
		case 1:
			return getVersionableItemId();
		case 2:
			return getVersionableStateId();
		case 3:
			return getVersionableOslcUri();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
		case 0:
			getRelatedArtifacts().clear();
			getRelatedArtifacts().addAll((Collection) newValue);
			return;
		case 1:
			setVersionableItemId((String) newValue);
			return;
		case 2:
			setVersionableStateId((String) newValue);
			return;
		case 3:
			setVersionableOslcUri((String) newValue);
			return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
		case 0:
			unsetRelatedArtifacts();
			return;
		case 1:
			unsetVersionableItemId();
			return;
		case 2:
			unsetVersionableStateId();
			return;
		case 3:
			unsetVersionableOslcUri();
			return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
		case 0:
			return isSetRelatedArtifacts();
		case 1:
			return isSetVersionableItemId();
		case 2:
			return isSetVersionableStateId();
		case 3:
			return isSetVersionableOslcUri();
		}
		return super.eIsSet(featureID);
	}

	@Override
	public String toString() {
		if (eIsProxy())
			return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (versionableItemId: ");
		if ((ALL_FLAGS & VERSIONABLE_ITEM_ID_ESETFLAG) != 0)
			result.append(versionableItemId);
		else
			result.append("<unset>");
		result.append(", versionableStateId: ");
		if ((ALL_FLAGS & VERSIONABLE_STATE_ID_ESETFLAG) != 0)
			result.append(versionableStateId);
		else
			result.append("<unset>");
		result.append(", versionableOslcUri: ");
		if ((ALL_FLAGS & VERSIONABLE_OSLC_URI_ESETFLAG) != 0)
			result.append(versionableOslcUri);
		else
			result.append("<unset>");
		result.append(')');
		return result.toString();
	}

} //RelatedArtifactsEntryDTOImpl
