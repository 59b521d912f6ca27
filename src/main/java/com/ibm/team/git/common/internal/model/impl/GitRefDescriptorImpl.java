package com.ibm.team.git.common.internal.model.impl;

import com.ibm.team.git.common.internal.model.GitPackage;
import com.ibm.team.git.common.internal.model.GitRefDescriptor;
import com.ibm.team.git.common.model.IGitRefDescriptor;
import com.ibm.team.git.common.model.IGitRepositoryDescriptorHandle;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.repository.common.model.impl.HelperImpl;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

/**
 * <!-- begin-user-doc -->
 * An implementation of the model object '<em><b>Git Ref Descriptor</b></em>'.
 * <!-- end-user-doc -->
 * <p>
 * The following features are implemented:
 * <ul>
 *   <li>{@link com.ibm.team.git.common.internal.model.impl.GitRefDescriptorImpl#getRefName <em>Ref Name</em>}</li>
 *   <li>{@link com.ibm.team.git.common.internal.model.impl.GitRefDescriptorImpl#getRefId <em>Ref Id</em>}</li>
 *   <li>{@link com.ibm.team.git.common.internal.model.impl.GitRefDescriptorImpl#getDescription <em>Description</em>}</li>
 *   <li>{@link com.ibm.team.git.common.internal.model.impl.GitRefDescriptorImpl#getOwner <em>Owner</em>}</li>
 *   <li>{@link com.ibm.team.git.common.internal.model.impl.GitRefDescriptorImpl#getRepository <em>Repository</em>}</li>
 * </ul>
 * </p>
 *
 * @generated NOT
 */
public class GitRefDescriptorImpl extends HelperImpl implements GitRefDescriptor {
    protected int ALL_FLAGS = 0;

	/**
	 * The default value of the '{@link #getRefName() <em>Ref Name</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getRefName()
	 * @generated NOT
	 */
	protected static final String REF_NAME_EDEFAULT     = "ref";

	/**
	 * The cached value of the '{@link #getRefName() <em>Ref Name</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getRefName()
	 * @generated NOT
	 * @ordered
	 */
	protected String       refName                 = REF_NAME_EDEFAULT;

	/**
	 * The offset of the flag representing whether the '{@link #getRefName() <em>Ref Name</em>}' attribute has been set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final int    REF_NAME_ESETFLAG   = 1 << 1;

	/**
	 * The default value of the '{@link #getRefId() <em>Ref Id</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getRefId()
	 * @generated NOT
	 */
	protected static final String REF_ID_EDEFAULT = "";

	/**
	 * The cached value of the '{@link #getRefId() <em>Ref Id</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getRefId()
	 * @generated NOT
	 * @ordered
	 */
	protected String refId = REF_ID_EDEFAULT;

	/**
	 * The offset of the flag representing whether the '{@link #getRefId() <em>Ref Id</em>}' attribute has been set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final int REF_ID_ESETFLAG = 1 << 2;

	/**
	 * The default value of the '{@link #getDescription() <em>Description</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getDescription()
	 * @generated NOT
	 */
	protected static final String DESCRIPTION_EDEFAULT = "";

	/**
	 * The cached value of the '{@link #getDescription() <em>Description</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getDescription()
	 * @generated NOT
	 * @ordered
	 */
	protected String description = DESCRIPTION_EDEFAULT;

	/**
	 * The offset of the flag representing whether the '{@link #getDescription() <em>Description</em>}' attribute has been set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final int DESCRIPTION_ESETFLAG = 1 << 3;

	/**
	 * The cached value of the '{@link #getOwner() <em>Owner</em>}' reference.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getOwner()
	 * @generated
	 * @ordered
	 */
	protected ITeamAreaHandle owner;

	/**
	 * The offset of the flag representing whether the '{@link #getOwner() <em>Owner</em>}' reference has been set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final int OWNER_ESETFLAG = 1 << 4;

	/**
	 * The cached value of the '{@link #getRepository() <em>Repository</em>}' reference.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getRepository()
	 * @generated
	 * @ordered
	 */
	protected IGitRepositoryDescriptorHandle repository;

	/**
	 * The offset of the flag representing whether the '{@link #getRepository() <em>Repository</em>}' reference has been set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final int REPOSITORY_ESETFLAG = 1 << 5;

	/**
	 * Offset between the package feature IDs of this class and the local numbering (1 to 5) used in the switches.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	private static final int EOFFSET_CORRECTION = GitPackage.Literals.GIT_REF_DESCRIPTOR.getFeatureID(GitPackage.Literals.GIT_REF_DESCRIPTOR__REF_NAME) - 1;

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated NOT
	 */
	protected GitRefDescriptorImpl() {
		super();
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated NOT
	 */
	protected EClass eStaticClass() {
		return GitPackage.Literals.GIT_REF_DESCRIPTOR;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated NOT
	 */
	public String getRefName() {
		return refName;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated NOT
	 */
	public void setRefName(String newRefName) {
		String oldRefName = refName;
		refName = newRefName;
		boolean oldRefNameESet = (ALL_FLAGS & REF_NAME_ESETFLAG) != 0;
		ALL_FLAGS |= REF_NAME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 1 + EOFFSET_CORRECTION, oldRefName, refName, !oldRefNameESet));
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated NOT
	 */
	public void unsetRefName() {
		String oldRefName = refName;
		boolean oldRefNameESet = (ALL_FLAGS & REF_NAME_ESETFLAG) != 0;
		refName = REF_NAME_EDEFAULT;
		ALL_FLAGS &= ~REF_NAME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 1 + EOFFSET_CORRECTION, oldRefName, REF_NAME_EDEFAULT, oldRefNameESet));
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated NOT
	 */
	public boolean isSetRefName() {
		return (ALL_FLAGS & REF_NAME_ESETFLAG) != 0 ? true : false;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated NOT
	 */
	public String getRefId() {
		return refId;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated NOT
	 */
	public void setRefId(String newRefId) {
		String oldRefId = refId;
		refId = newRefId;
		boolean oldRefIdESet = (ALL_FLAGS & REF_ID_ESETFLAG) != 0;
		ALL_FLAGS |= REF_ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 2 + EOFFSET_CORRECTION, oldRefId, refId, !oldRefIdESet));
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated NOT
	 */
	public void unsetRefId() {
		String oldRefId = refId;
		boolean oldRefIdESet = (ALL_FLAGS & REF_ID_ESETFLAG) != 0;
		refId = REF_ID_EDEFAULT;
		ALL_FLAGS &= ~REF_ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 2 + EOFFSET_CORRECTION, oldRefId, REF_ID_EDEFAULT, oldRefIdESet));
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated NOT
	 */
	public boolean isSetRefId() {
		return (ALL_FLAGS & REF_ID_ESETFLAG) != 0 ? true : false;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated NOT
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated NOT
	 */
	public void setDescription(String newDescription) {
		String oldDescription = description;
		description = newDescription;
		boolean oldDescriptionESet = (ALL_FLAGS & DESCRIPTION_ESETFLAG) != 0;
		ALL_FLAGS |= DESCRIPTION_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 3 + EOFFSET_CORRECTION, oldDescription, description, !oldDescriptionESet));
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated NOT
	 */
	public void unsetDescription() {
		String oldDescription = description;
		boolean oldDescriptionESet = (ALL_FLAGS & DESCRIPTION_ESETFLAG) != 0;
		description = DESCRIPTION_EDEFAULT;
		ALL_FLAGS &= ~DESCRIPTION_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 3 + EOFFSET_CORRECTION, oldDescription, DESCRIPTION_EDEFAULT, oldDescriptionESet));
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated NOT
	 */
	public boolean isSetDescription() {
		return (ALL_FLAGS & DESCRIPTION_ESETFLAG) != 0 ? true : false;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public ITeamAreaHandle getOwner() {
		if (owner != null && ((EObject)owner).eIsProxy()) {
			InternalEObject oldOwner = (InternalEObject)owner;
			owner = (ITeamAreaHandle)eResolveProxy(oldOwner);
			if (owner != oldOwner) {
				if (eNotificationRequired())
					eNotify(new ENotificationImpl(this, Notification.RESOLVE, 4 + EOFFSET_CORRECTION, oldOwner, owner));
			}
		}
		return owner;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public ITeamAreaHandle basicGetOwner() {
		return owner;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated NOT
	 */
	public void setOwner(ITeamAreaHandle newOwner) {
		ITeamAreaHandle oldOwner = owner;
		owner = newOwner;
		boolean oldOwnerESet = (ALL_FLAGS & OWNER_ESETFLAG) != 0;
		ALL_FLAGS |= OWNER_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 4 + EOFFSET_CORRECTION, oldOwner, owner, !oldOwnerESet));
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated NOT
	 */
	public void unsetOwner() {
		ITeamAreaHandle oldOwner = owner;
		boolean oldOwnerESet = (ALL_FLAGS & OWNER_ESETFLAG) != 0;
		owner = null;
		ALL_FLAGS &= ~OWNER_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 4 + EOFFSET_CORRECTION, oldOwner, null, oldOwnerESet));
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated NOT
	 */
	public boolean isSetOwner() {
		return (ALL_FLAGS & OWNER_ESETFLAG) != 0 ? true : false;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public IGitRepositoryDescriptorHandle getRepository() {
		if (repository != null && ((EObject)repository).eIsProxy()) {
			InternalEObject oldRepository = (InternalEObject)repository;
			repository = (IGitRepositoryDescriptorHandle)eResolveProxy(oldRepository);
			if (repository != oldRepository) {
				if (eNotificationRequired())
					eNotify(new ENotificationImpl(this, Notification.RESOLVE, 5 + EOFFSET_CORRECTION, oldRepository, repository));
			}
		}
		return repository;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public IGitRepositoryDescriptorHandle basicGetRepository() {
		return repository;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated NOT
	 */
	public void setRepository(IGitRepositoryDescriptorHandle newRepository) {
		IGitRepositoryDescriptorHandle oldRepository = repository;
		repository = newRepository;
		boolean oldRepositoryESet = (ALL_FLAGS & REPOSITORY_ESETFLAG) != 0;
		ALL_FLAGS |= REPOSITORY_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 5 + EOFFSET_CORRECTION, oldRepository, repository, !oldRepositoryESet));
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated NOT
	 */
	public void unsetRepository() {
		IGitRepositoryDescriptorHandle oldRepository = repository;
		boolean oldRepositoryESet = (ALL_FLAGS & REPOSITORY_ESETFLAG) != 0;
		repository = null;
		ALL_FLAGS &= ~REPOSITORY_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 5 + EOFFSET_CORRECTION, oldRepository, null, oldRepositoryESet));
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated NOT
	 */
	public boolean isSetRepository() {
		return (ALL_FLAGS & REPOSITORY_ESETFLAG) != 0 ? true : false;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 1:
				return getRefName();
			case 2:
				return getRefId();
			case 3:
				return getDescription();
			case 4:
				if (resolve) return getOwner();
				return basicGetOwner();
			case 5:
				if (resolve) return getRepository();
				return basicGetRepository();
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
			case 1:
				setRefName((String)newValue);
				return;
			case 2:
				setRefId((String)newValue);
				return;
			case 3:
				setDescription((String)newValue);
				return;
			case 4:
				setOwner((ITeamAreaHandle)newValue);
				return;
			case 5:
				setRepository((IGitRepositoryDescriptorHandle)newValue);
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
			case 1:
				unsetRefName();
				return;
			case 2:
				unsetRefId();
				return;
			case 3:
				unsetDescription();
				return;
			case 4:
				unsetOwner();
				return;
			case 5:
				unsetRepository();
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
			case 1:
				return isSetRefName();
			case 2:
				return isSetRefId();
			case 3:
				return isSetDescription();
			case 4:
				return isSetOwner();
			case 5:
				return isSetRepository();
		}
		return super.eIsSet(featureID);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass) {
		if (baseClass == IGitRefDescriptor.class) {
			switch (baseFeatureID) {
				default:
					return -1;
			}
		}
		if (baseClass == GitRefDescriptor.class) {
			switch (baseFeatureID - EOFFSET_CORRECTION) {
				case 1: return 1 + EOFFSET_CORRECTION;
				case 2: return 2 + EOFFSET_CORRECTION;
				case 3: return 3 + EOFFSET_CORRECTION;
				case 4: return 4 + EOFFSET_CORRECTION;
				case 5: return 5 + EOFFSET_CORRECTION;
				default:
					return -1;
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
		result.append(" (refName: ");
		if ((ALL_FLAGS & REF_NAME_ESETFLAG) != 0) result.append(refName); else result.append("<unset>");
		result.append(", refId: ");
		if ((ALL_FLAGS & REF_ID_ESETFLAG) != 0) result.append(refId); else result.append("<unset>");
		result.append(", description: ");
		if ((ALL_FLAGS & DESCRIPTION_ESETFLAG) != 0) result.append(description); else result.append("<unset>");
		result.append(')');
		return result.toString();
	}

} //GitRefDescriptorImpl
