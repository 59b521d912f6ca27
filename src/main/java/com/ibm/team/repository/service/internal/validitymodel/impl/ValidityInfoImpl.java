package com.ibm.team.repository.service.internal.validitymodel.impl;

import com.ibm.team.repository.common.model.impl.AuditableImpl;
import com.ibm.team.repository.service.internal.validitymodel.IValidityContextHandle;
import com.ibm.team.repository.service.internal.validitymodel.IValidityInfoHandle;
import com.ibm.team.repository.service.internal.validitymodel.ValidityInfo;
import com.ibm.team.repository.service.internal.validitymodel.ValidityInfoHandle;
import com.ibm.team.repository.service.internal.validitymodel.ValidityStatus;
import com.ibm.team.repository.service.internal.validitymodel.ValiditymodelPackage;
import com.ibm.team.repository.service.validity.IValidityInfo;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

/**
 * <!-- begin-user-doc -->
 * An implementation of the model object '<em><b>Validity Info</b></em>'.
 * <!-- end-user-doc -->
 * <p>
 * The following features are implemented:
 * </p>
 * <ul>
 *   <li>{@link com.ibm.team.repository.service.internal.validitymodel.impl.ValidityInfoImpl#getLinktype <em>Linktype</em>}</li>
 *   <li>{@link com.ibm.team.repository.service.internal.validitymodel.impl.ValidityInfoImpl#getValidityDescription <em>Validity Description</em>}</li>
 *   <li>{@link com.ibm.team.repository.service.internal.validitymodel.impl.ValidityInfoImpl#getSourceConceptId <em>Source Concept Id</em>}</li>
 *   <li>{@link com.ibm.team.repository.service.internal.validitymodel.impl.ValidityInfoImpl#getSourceContentHash <em>Source Content Hash</em>}</li>
 *   <li>{@link com.ibm.team.repository.service.internal.validitymodel.impl.ValidityInfoImpl#getTargetConceptId <em>Target Concept Id</em>}</li>
 *   <li>{@link com.ibm.team.repository.service.internal.validitymodel.impl.ValidityInfoImpl#getTargetContentHash <em>Target Content Hash</em>}</li>
 *   <li>{@link com.ibm.team.repository.service.internal.validitymodel.impl.ValidityInfoImpl#getStatus <em>Status</em>}</li>
 *   <li>{@link com.ibm.team.repository.service.internal.validitymodel.impl.ValidityInfoImpl#getValidityContext <em>Validity Context</em>}</li>
 * </ul>
 *
 * @generated
 */
public class ValidityInfoImpl extends AuditableImpl implements ValidityInfo {
	/**
	 * <em>ALL_FLAGS</em> - a composite of all boolean attributes
	 * <p>
	 * This field differs from the standard implementation in that is it
	 * always present, even if there are no boolean attributes in this class
	 * or any of its super classes.
	 * This ensures that it is always safe to use the ALL_FLAGS field in generated code.
	 * </p>
	 *
	 * @generated
	 */
	protected int ALL_FLAGS = 0;

	/**
	 * The default value of the '{@link #getLinktype() <em>Linktype</em>}' attribute.
	 * @see #getLinktype()
	 * @generated
	 * @ordered
	 */
	protected static final String LINKTYPE_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getLinktype() <em>Linktype</em>}' attribute.
	 * @see #getLinktype()
	 * @generated
	 * @ordered
	 */
	protected String linktype = LINKTYPE_EDEFAULT;

	/**
	 * The flag representing whether the linktype attribute has been set.
	 * @see #isSetLinktype()
	 * @see #unsetLinktype()
	 * @see #setLinktype(String)
	 * @generated
	 * @ordered
	 */
	protected static final int LINKTYPE_ESETFLAG = 1 << 14;

	/**
	 * The default value of the '{@link #getValidityDescription() <em>Validity Description</em>}' attribute.
	 * @see #getValidityDescription()
	 * @generated
	 * @ordered
	 */
	protected static final String VALIDITY_DESCRIPTION_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getValidityDescription() <em>Validity Description</em>}' attribute.
	 * @see #getValidityDescription()
	 * @generated
	 * @ordered
	 */
	protected String validityDescription = VALIDITY_DESCRIPTION_EDEFAULT;

	/**
	 * The flag representing whether the validityDescription attribute has been set.
	 * @see #isSetValidityDescription()
	 * @see #unsetValidityDescription()
	 * @see #setValidityDescription(String)
	 * @generated
	 * @ordered
	 */
	protected static final int VALIDITY_DESCRIPTION_ESETFLAG = 1 << 15;

	/**
	 * The default value of the '{@link #getSourceConceptId() <em>Source Concept Id</em>}' attribute.
	 * @see #getSourceConceptId()
	 * @generated
	 * @ordered
	 */
	protected static final String SOURCE_CONCEPT_ID_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getSourceConceptId() <em>Source Concept Id</em>}' attribute.
	 * @see #getSourceConceptId()
	 * @generated
	 * @ordered
	 */
	protected String sourceConceptId = SOURCE_CONCEPT_ID_EDEFAULT;

	/**
	 * The flag representing whether the sourceConceptId attribute has been set.
	 * @see #isSetSourceConceptId()
	 * @see #unsetSourceConceptId()
	 * @see #setSourceConceptId(String)
	 * @generated
	 * @ordered
	 */
	protected static final int SOURCE_CONCEPT_ID_ESETFLAG = 1 << 16;

	/**
	 * The default value of the '{@link #getSourceContentHash() <em>Source Content Hash</em>}' attribute.
	 * @see #getSourceContentHash()
	 * @generated
	 * @ordered
	 */
	protected static final String SOURCE_CONTENT_HASH_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getSourceContentHash() <em>Source Content Hash</em>}' attribute.
	 * @see #getSourceContentHash()
	 * @generated
	 * @ordered
	 */
	protected String sourceContentHash = SOURCE_CONTENT_HASH_EDEFAULT;

	/**
	 * The flag representing whether the sourceContentHash attribute has been set.
	 * @see #isSetSourceContentHash()
	 * @see #unsetSourceContentHash()
	 * @see #setSourceContentHash(String)
	 * @generated
	 * @ordered
	 */
	protected static final int SOURCE_CONTENT_HASH_ESETFLAG = 1 << 17;

	/**
	 * The default value of the '{@link #getTargetConceptId() <em>Target Concept Id</em>}' attribute.
	 * @see #getTargetConceptId()
	 * @generated
	 * @ordered
	 */
	protected static final String TARGET_CONCEPT_ID_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getTargetConceptId() <em>Target Concept Id</em>}' attribute.
	 * @see #getTargetConceptId()
	 * @generated
	 * @ordered
	 */
	protected String targetConceptId = TARGET_CONCEPT_ID_EDEFAULT;

	/**
	 * The flag representing whether the targetConceptId attribute has been set.
	 * @see #isSetTargetConceptId()
	 * @see #unsetTargetConceptId()
	 * @see #setTargetConceptId(String)
	 * @generated
	 * @ordered
	 */
	protected static final int TARGET_CONCEPT_ID_ESETFLAG = 1 << 18;

	/**
	 * The default value of the '{@link #getTargetContentHash() <em>Target Content Hash</em>}' attribute.
	 * @see #getTargetContentHash()
	 * @generated
	 * @ordered
	 */
	protected static final String TARGET_CONTENT_HASH_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getTargetContentHash() <em>Target Content Hash</em>}' attribute.
	 * @see #getTargetContentHash()
	 * @generated
	 * @ordered
	 */
	protected String targetContentHash = TARGET_CONTENT_HASH_EDEFAULT;

	/**
	 * The flag representing whether the targetContentHash attribute has been set.
	 * @see #isSetTargetContentHash()
	 * @see #unsetTargetContentHash()
	 * @see #setTargetContentHash(String)
	 * @generated
	 * @ordered
	 */
	protected static final int TARGET_CONTENT_HASH_ESETFLAG = 1 << 19;

	/**
	 * The default value of the '{@link #getStatus() <em>Status</em>}' attribute.
	 * @see #getStatus()
	 * @generated
	 * @ordered
	 */
	protected static final ValidityStatus STATUS_EDEFAULT = ValidityStatus.VALID_LITERAL;

	/**
	 * The cached value of the '{@link #getStatus() <em>Status</em>}' attribute.
	 * @see #getStatus()
	 * @generated
	 * @ordered
	 */
	protected ValidityStatus status = STATUS_EDEFAULT;

	/**
	 * The flag representing whether the status attribute has been set.
	 * @see #isSetStatus()
	 * @see #unsetStatus()
	 * @see #setStatus(ValidityStatus)
	 * @generated
	 * @ordered
	 */
	protected static final int STATUS_ESETFLAG = 1 << 20;

	/**
	 * The cached value of the '{@link #getValidityContext() <em>Validity Context</em>}' reference.
	 * @see #getValidityContext()
	 * @generated
	 * @ordered
	 */
	protected IValidityContextHandle validityContext;

	/**
	 * The flag representing whether the validityContext reference has been set.
	 * @see #isSetValidityContext()
	 * @see #unsetValidityContext()
	 * @see #setValidityContext(IValidityContextHandle)
	 * @generated
	 * @ordered
	 */
	protected static final int VALIDITY_CONTEXT_ESETFLAG = 1 << 21;

	private static final int EOFFSET_CORRECTION= ValiditymodelPackage.Literals.VALIDITY_INFO.getFeatureID(ValiditymodelPackage.Literals.VALIDITY_INFO__LINKTYPE) - 20;

	protected ValidityInfoImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return ValiditymodelPackage.Literals.VALIDITY_INFO;
	}

	public String getLinktype() {
		return linktype;
	}

	public void setLinktype(String newLinktype) {
		String oldLinktype = linktype;
		linktype = newLinktype;
		boolean oldLinktypeESet = (ALL_FLAGS & LINKTYPE_ESETFLAG) != 0;
		ALL_FLAGS |= LINKTYPE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 20 + EOFFSET_CORRECTION, oldLinktype, linktype, !oldLinktypeESet));
	}

	public void unsetLinktype() {
		String oldLinktype = linktype;
		boolean oldLinktypeESet = (ALL_FLAGS & LINKTYPE_ESETFLAG) != 0;
		linktype = LINKTYPE_EDEFAULT;
		ALL_FLAGS &= ~LINKTYPE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 20 + EOFFSET_CORRECTION, oldLinktype, LINKTYPE_EDEFAULT, oldLinktypeESet));
	}

	public boolean isSetLinktype() {
		return (ALL_FLAGS & LINKTYPE_ESETFLAG) != 0;
	}

	public String getValidityDescription() {
		return validityDescription;
	}

	public void setValidityDescription(String newValidityDescription) {
		String oldValidityDescription = validityDescription;
		validityDescription = newValidityDescription;
		boolean oldValidityDescriptionESet = (ALL_FLAGS & VALIDITY_DESCRIPTION_ESETFLAG) != 0;
		ALL_FLAGS |= VALIDITY_DESCRIPTION_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 21 + EOFFSET_CORRECTION, oldValidityDescription, validityDescription, !oldValidityDescriptionESet));
	}

	public void unsetValidityDescription() {
		String oldValidityDescription = validityDescription;
		boolean oldValidityDescriptionESet = (ALL_FLAGS & VALIDITY_DESCRIPTION_ESETFLAG) != 0;
		validityDescription = VALIDITY_DESCRIPTION_EDEFAULT;
		ALL_FLAGS &= ~VALIDITY_DESCRIPTION_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 21 + EOFFSET_CORRECTION, oldValidityDescription, VALIDITY_DESCRIPTION_EDEFAULT, oldValidityDescriptionESet));
	}

	public boolean isSetValidityDescription() {
		return (ALL_FLAGS & VALIDITY_DESCRIPTION_ESETFLAG) != 0;
	}

	public String getSourceConceptId() {
		return sourceConceptId;
	}

	public void setSourceConceptId(String newSourceConceptId) {
		String oldSourceConceptId = sourceConceptId;
		sourceConceptId = newSourceConceptId;
		boolean oldSourceConceptIdESet = (ALL_FLAGS & SOURCE_CONCEPT_ID_ESETFLAG) != 0;
		ALL_FLAGS |= SOURCE_CONCEPT_ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 22 + EOFFSET_CORRECTION, oldSourceConceptId, sourceConceptId, !oldSourceConceptIdESet));
	}

	public void unsetSourceConceptId() {
		String oldSourceConceptId = sourceConceptId;
		boolean oldSourceConceptIdESet = (ALL_FLAGS & SOURCE_CONCEPT_ID_ESETFLAG) != 0;
		sourceConceptId = SOURCE_CONCEPT_ID_EDEFAULT;
		ALL_FLAGS &= ~SOURCE_CONCEPT_ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 22 + EOFFSET_CORRECTION, oldSourceConceptId, SOURCE_CONCEPT_ID_EDEFAULT, oldSourceConceptIdESet));
	}

	public boolean isSetSourceConceptId() {
		return (ALL_FLAGS & SOURCE_CONCEPT_ID_ESETFLAG) != 0;
	}

	public String getSourceContentHash() {
		return sourceContentHash;
	}

	public void setSourceContentHash(String newSourceContentHash) {
		String oldSourceContentHash = sourceContentHash;
		sourceContentHash = newSourceContentHash;
		boolean oldSourceContentHashESet = (ALL_FLAGS & SOURCE_CONTENT_HASH_ESETFLAG) != 0;
		ALL_FLAGS |= SOURCE_CONTENT_HASH_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 23 + EOFFSET_CORRECTION, oldSourceContentHash, sourceContentHash, !oldSourceContentHashESet));
	}

	public void unsetSourceContentHash() {
		String oldSourceContentHash = sourceContentHash;
		boolean oldSourceContentHashESet = (ALL_FLAGS & SOURCE_CONTENT_HASH_ESETFLAG) != 0;
		sourceContentHash = SOURCE_CONTENT_HASH_EDEFAULT;
		ALL_FLAGS &= ~SOURCE_CONTENT_HASH_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 23 + EOFFSET_CORRECTION, oldSourceContentHash, SOURCE_CONTENT_HASH_EDEFAULT, oldSourceContentHashESet));
	}

	public boolean isSetSourceContentHash() {
		return (ALL_FLAGS & SOURCE_CONTENT_HASH_ESETFLAG) != 0;
	}

	public String getTargetConceptId() {
		return targetConceptId;
	}

	public void setTargetConceptId(String newTargetConceptId) {
		String oldTargetConceptId = targetConceptId;
		targetConceptId = newTargetConceptId;
		boolean oldTargetConceptIdESet = (ALL_FLAGS & TARGET_CONCEPT_ID_ESETFLAG) != 0;
		ALL_FLAGS |= TARGET_CONCEPT_ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 24 + EOFFSET_CORRECTION, oldTargetConceptId, targetConceptId, !oldTargetConceptIdESet));
	}

	public void unsetTargetConceptId() {
		String oldTargetConceptId = targetConceptId;
		boolean oldTargetConceptIdESet = (ALL_FLAGS & TARGET_CONCEPT_ID_ESETFLAG) != 0;
		targetConceptId = TARGET_CONCEPT_ID_EDEFAULT;
		ALL_FLAGS &= ~TARGET_CONCEPT_ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 24 + EOFFSET_CORRECTION, oldTargetConceptId, TARGET_CONCEPT_ID_EDEFAULT, oldTargetConceptIdESet));
	}

	public boolean isSetTargetConceptId() {
		return (ALL_FLAGS & TARGET_CONCEPT_ID_ESETFLAG) != 0;
	}

	public String getTargetContentHash() {
		return targetContentHash;
	}

	public void setTargetContentHash(String newTargetContentHash) {
		String oldTargetContentHash = targetContentHash;
		targetContentHash = newTargetContentHash;
		boolean oldTargetContentHashESet = (ALL_FLAGS & TARGET_CONTENT_HASH_ESETFLAG) != 0;
		ALL_FLAGS |= TARGET_CONTENT_HASH_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 25 + EOFFSET_CORRECTION, oldTargetContentHash, targetContentHash, !oldTargetContentHashESet));
	}

	public void unsetTargetContentHash() {
		String oldTargetContentHash = targetContentHash;
		boolean oldTargetContentHashESet = (ALL_FLAGS & TARGET_CONTENT_HASH_ESETFLAG) != 0;
		targetContentHash = TARGET_CONTENT_HASH_EDEFAULT;
		ALL_FLAGS &= ~TARGET_CONTENT_HASH_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 25 + EOFFSET_CORRECTION, oldTargetContentHash, TARGET_CONTENT_HASH_EDEFAULT, oldTargetContentHashESet));
	}

	public boolean isSetTargetContentHash() {
		return (ALL_FLAGS & TARGET_CONTENT_HASH_ESETFLAG) != 0;
	}

	public ValidityStatus getStatus() {
		return status;
	}

	public void setStatus(ValidityStatus newStatus) {
		ValidityStatus oldStatus = status;
		status = newStatus == null ? STATUS_EDEFAULT : newStatus;
		boolean oldStatusESet = (ALL_FLAGS & STATUS_ESETFLAG) != 0;
		ALL_FLAGS |= STATUS_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 26 + EOFFSET_CORRECTION, oldStatus, status, !oldStatusESet));
	}

	public void unsetStatus() {
		ValidityStatus oldStatus = status;
		boolean oldStatusESet = (ALL_FLAGS & STATUS_ESETFLAG) != 0;
		status = STATUS_EDEFAULT;
		ALL_FLAGS &= ~STATUS_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 26 + EOFFSET_CORRECTION, oldStatus, STATUS_EDEFAULT, oldStatusESet));
	}

	public boolean isSetStatus() {
		return (ALL_FLAGS & STATUS_ESETFLAG) != 0;
	}

	public IValidityContextHandle getValidityContext() {
		if (validityContext != null && ((EObject)validityContext).eIsProxy()) {
			InternalEObject oldValidityContext = (InternalEObject)validityContext;
			validityContext = (IValidityContextHandle)eResolveProxy(oldValidityContext);
			if (validityContext != oldValidityContext) {
				if (eNotificationRequired())
					eNotify(new ENotificationImpl(this, Notification.RESOLVE, 27 + EOFFSET_CORRECTION, oldValidityContext, validityContext));
			}
		}
		return validityContext;
	}

	public IValidityContextHandle basicGetValidityContext() {
		return validityContext;
	}

	public void setValidityContext(IValidityContextHandle newValidityContext) {
		IValidityContextHandle oldValidityContext = validityContext;
		validityContext = newValidityContext;
		boolean oldValidityContextESet = (ALL_FLAGS & VALIDITY_CONTEXT_ESETFLAG) != 0;
		ALL_FLAGS |= VALIDITY_CONTEXT_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 27 + EOFFSET_CORRECTION, oldValidityContext, validityContext, !oldValidityContextESet));
	}

	public void unsetValidityContext() {
		IValidityContextHandle oldValidityContext = validityContext;
		boolean oldValidityContextESet = (ALL_FLAGS & VALIDITY_CONTEXT_ESETFLAG) != 0;
		validityContext = null;
		ALL_FLAGS &= ~VALIDITY_CONTEXT_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 27 + EOFFSET_CORRECTION, oldValidityContext, null, oldValidityContextESet));
	}

	public boolean isSetValidityContext() {
		return (ALL_FLAGS & VALIDITY_CONTEXT_ESETFLAG) != 0;
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 20:
				return getLinktype();
			case 21:
				return getValidityDescription();
			case 22:
				return getSourceConceptId();
			case 23:
				return getSourceContentHash();
			case 24:
				return getTargetConceptId();
			case 25:
				return getTargetContentHash();
			case 26:
				return getStatus();
			case 27:
				if (resolve) return getValidityContext();
				return basicGetValidityContext();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 20:
				setLinktype((String)newValue);
				return;
			case 21:
				setValidityDescription((String)newValue);
				return;
			case 22:
				setSourceConceptId((String)newValue);
				return;
			case 23:
				setSourceContentHash((String)newValue);
				return;
			case 24:
				setTargetConceptId((String)newValue);
				return;
			case 25:
				setTargetContentHash((String)newValue);
				return;
			case 26:
				setStatus((ValidityStatus)newValue);
				return;
			case 27:
				setValidityContext((IValidityContextHandle)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 20:
				unsetLinktype();
				return;
			case 21:
				unsetValidityDescription();
				return;
			case 22:
				unsetSourceConceptId();
				return;
			case 23:
				unsetSourceContentHash();
				return;
			case 24:
				unsetTargetConceptId();
				return;
			case 25:
				unsetTargetContentHash();
				return;
			case 26:
				unsetStatus();
				return;
			case 27:
				unsetValidityContext();
				return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 20:
				return isSetLinktype();
			case 21:
				return isSetValidityDescription();
			case 22:
				return isSetSourceConceptId();
			case 23:
				return isSetSourceContentHash();
			case 24:
				return isSetTargetConceptId();
			case 25:
				return isSetTargetContentHash();
			case 26:
				return isSetStatus();
			case 27:
				return isSetValidityContext();
		}
		return super.eIsSet(featureID);
	}

	@Override
	public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass) {
		if (baseClass == IValidityInfoHandle.class) {
			return -1;
		}
		if (baseClass == ValidityInfoHandle.class) {
			return -1;
		}
		if (baseClass == IValidityInfo.class) {
			return -1;
		}
		if (baseClass == ValidityInfo.class) {
			switch (baseFeatureID - EOFFSET_CORRECTION) {
				case 20: return 20 + EOFFSET_CORRECTION;
				case 21: return 21 + EOFFSET_CORRECTION;
				case 22: return 22 + EOFFSET_CORRECTION;
				case 23: return 23 + EOFFSET_CORRECTION;
				case 24: return 24 + EOFFSET_CORRECTION;
				case 25: return 25 + EOFFSET_CORRECTION;
				case 26: return 26 + EOFFSET_CORRECTION;
				case 27: return 27 + EOFFSET_CORRECTION;
				default: return -1;
			}
		}
		return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
	}

	@Override
	public String toString() {
		if (eIsProxy()) return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (linktype: ");
		if ((ALL_FLAGS & LINKTYPE_ESETFLAG) != 0) result.append(linktype); else result.append("<unset>");
		result.append(", validityDescription: ");
		if ((ALL_FLAGS & VALIDITY_DESCRIPTION_ESETFLAG) != 0) result.append(validityDescription); else result.append("<unset>");
		result.append(", sourceConceptId: ");
		if ((ALL_FLAGS & SOURCE_CONCEPT_ID_ESETFLAG) != 0) result.append(sourceConceptId); else result.append("<unset>");
		result.append(", sourceContentHash: ");
		if ((ALL_FLAGS & SOURCE_CONTENT_HASH_ESETFLAG) != 0) result.append(sourceContentHash); else result.append("<unset>");
		result.append(", targetConceptId: ");
		if ((ALL_FLAGS & TARGET_CONCEPT_ID_ESETFLAG) != 0) result.append(targetConceptId); else result.append("<unset>");
		result.append(", targetContentHash: ");
		if ((ALL_FLAGS & TARGET_CONTENT_HASH_ESETFLAG) != 0) result.append(targetContentHash); else result.append("<unset>");
		result.append(", status: ");
		if ((ALL_FLAGS & STATUS_ESETFLAG) != 0) result.append(status); else result.append("<unset>");
		result.append(')');
		return result.toString();
	}

} //ValidityInfoImpl
