/*
 * Holds three string attributes (ref name, ref id, description), each defaulting to the empty
 * string, and one team area reference (owner) as an EMF object. Whether each feature has been
 * explicitly set is tracked in the ALL_FLAGS bitmask, separately from its value, so a feature set
 * to "" counts as set while an unset one only reads its default. Each setter and unsetter captures
 * the old value and old set-state before changing anything, then sends an EMF notification when
 * listeners need one. The reflective eGet/eSet/eUnset/eIsSet methods map DtoPackage feature IDs
 * onto the typed accessors and pass any other ID to EObjectImpl.
 */
package com.ibm.team.git.common.internal.model.dto.impl;

import com.ibm.team.git.common.internal.model.dto.DtoPackage;
import com.ibm.team.git.common.internal.model.dto.GitRefDescriptorDTO;
import com.ibm.team.process.common.ITeamArea;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;

/**
 *
 * <!-- begin-user-doc -->
 * <p>
 * The following features are implemented:
 * <ul>
 *   <li>{@link com.ibm.team.git.common.internal.model.dto.impl.GitRefDescriptorDTOImpl#getRefName <em>Ref Name</em>}</li>
 *   <li>{@link com.ibm.team.git.common.internal.model.dto.impl.GitRefDescriptorDTOImpl#getRefId <em>Ref Id</em>}</li>
 *   <li>{@link com.ibm.team.git.common.internal.model.dto.impl.GitRefDescriptorDTOImpl#getDescription <em>Description</em>}</li>
 *   <li>{@link com.ibm.team.git.common.internal.model.dto.impl.GitRefDescriptorDTOImpl#getOwner <em>Owner</em>}</li>
 * </ul>
 * </p>
 *
 */
public class GitRefDescriptorDTOImpl extends EObjectImpl implements GitRefDescriptorDTO {
    /**
     * The bit flags recording which features have been set.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @ordered
     */
	protected int ALL_FLAGS =0;

	/**
     * The default value of the '{@link #getRefName() <em>Ref Name</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #getRefName()
     * @ordered
     */
	protected static final String REF_NAME_EDEFAULT = "";

	/**
     * The cached value of the '{@link #getRefName() <em>Ref Name</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #getRefName()
     * @ordered
     */
	protected String refName = REF_NAME_EDEFAULT;

	/**
     * The flag representing whether the ref name attribute has been set.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @ordered
     */
	protected static final int REF_NAME_ESETFLAG = 1 << 0;

	/**
     * The default value of the '{@link #getRefId() <em>Ref Id</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #getRefId()
     * @ordered
     */
	protected static final String REF_ID_EDEFAULT = "";

	/**
     * The cached value of the '{@link #getRefId() <em>Ref Id</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #getRefId()
     * @ordered
     */
	protected String refId = REF_ID_EDEFAULT;

	/**
     * The flag representing whether the ref id attribute has been set.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @ordered
     */
	protected static final int REF_ID_ESETFLAG = 1 << 1;

	/**
     * The default value of the '{@link #getDescription() <em>Description</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #getDescription()
     * @ordered
     */
	protected static final String DESCRIPTION_EDEFAULT = "";

	/**
     * The cached value of the '{@link #getDescription() <em>Description</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #getDescription()
     * @ordered
     */
	protected String description = DESCRIPTION_EDEFAULT;

	/**
     * The flag representing whether the description attribute has been set.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @ordered
     */
	protected static final int DESCRIPTION_ESETFLAG = 1 << 2;

	/**
     * The cached value of the '{@link #getOwner() <em>Owner</em>}' reference.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #getOwner()
     * @ordered
     */
	protected ITeamArea owner;

	/**
     * The flag representing whether the owner reference has been set.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @ordered
     */
	protected static final int OWNER_ESETFLAG = 1 << 3;

	/**
	 * Protected, so only this package or subclasses can call it; all four features start with
	 * their defaults and every bit of ALL_FLAGS clear.
	 */
	protected GitRefDescriptorDTOImpl() {
        super();
    }

	@Override
	protected EClass eStaticClass() {
        // The EClass returned here is what EMF's reflective methods use to resolve feature IDs for
        // this object.
        return DtoPackage.Literals.GIT_REF_DESCRIPTOR_DTO;
    }

	public String getRefName() {
        return refName;
    }

	/**
	 * Accepts null as well and still marks the feature set. The last notification argument is true
	 * only when the feature was unset before. A fresh object given setRefName("main") reports old
	 * "" and new "main" with true; a second call reports false.
	 */
	public void setRefName(String newRefName) {
        String oldRefName = refName;
        refName = newRefName;
        // The old flag must be read before the OR below, or the notification could never tell a
        // first set from a later one.
        boolean oldRefNameESet = (ALL_FLAGS & REF_NAME_ESETFLAG) != 0;
        ALL_FLAGS |= REF_NAME_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, DtoPackage.GIT_REF_DESCRIPTOR_DTO__REF_NAME, oldRefName, refName, !oldRefNameESet));
    }

	/**
	 * Restores the empty-string default and clears bit 1 (value 1). The notification carries the
	 * old set-state, so unsetting an already unset feature still notifies, but with false.
	 */
	public void unsetRefName() {
        String oldRefName = refName;
        boolean oldRefNameESet = (ALL_FLAGS & REF_NAME_ESETFLAG) != 0;
        refName = REF_NAME_EDEFAULT;
        ALL_FLAGS &= ~REF_NAME_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, DtoPackage.GIT_REF_DESCRIPTOR_DTO__REF_NAME, oldRefName, REF_NAME_EDEFAULT, oldRefNameESet));
    }

	/**
	 * Reads only the bit, never the value: after setRefName("") this returns true, while
	 * getRefName gives the same "" it gives after an unset.
	 */
	public boolean isSetRefName() {
        return (ALL_FLAGS & REF_NAME_ESETFLAG) != 0;
    }

	public String getRefId() {
        return refId;
    }

	/**
	 * Same pattern as setRefName, using bit value 2; the old flag is captured before the OR so the
	 * notification can report a first set.
	 */
	public void setRefId(String newRefId) {
        String oldRefId = refId;
        refId = newRefId;
        boolean oldRefIdESet = (ALL_FLAGS & REF_ID_ESETFLAG) != 0;
        ALL_FLAGS |= REF_ID_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, DtoPackage.GIT_REF_DESCRIPTOR_DTO__REF_ID, oldRefId, refId, !oldRefIdESet));
    }

	/**
	 * Puts back the "" default and clears bit value 2; listeners get the prior set-state, not
	 * whether the value changed.
	 */
	public void unsetRefId() {
        String oldRefId = refId;
        boolean oldRefIdESet = (ALL_FLAGS & REF_ID_ESETFLAG) != 0;
        refId = REF_ID_EDEFAULT;
        ALL_FLAGS &= ~REF_ID_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, DtoPackage.GIT_REF_DESCRIPTOR_DTO__REF_ID, oldRefId, REF_ID_EDEFAULT, oldRefIdESet));
    }

	public boolean isSetRefId() {
        return (ALL_FLAGS & REF_ID_ESETFLAG) != 0;
    }

	public String getDescription() {
        return description;
    }

	/**
	 * Same pattern again with bit value 4; null is stored as given and still counts as set.
	 */
	public void setDescription(String newDescription) {
        String oldDescription = description;
        description = newDescription;
        boolean oldDescriptionESet = (ALL_FLAGS & DESCRIPTION_ESETFLAG) != 0;
        ALL_FLAGS |= DESCRIPTION_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, DtoPackage.GIT_REF_DESCRIPTOR_DTO__DESCRIPTION, oldDescription, description, !oldDescriptionESet));
    }

	/**
	 * Resets to "" and clears bit value 4, notifying with the set-state held before the call.
	 */
	public void unsetDescription() {
        String oldDescription = description;
        boolean oldDescriptionESet = (ALL_FLAGS & DESCRIPTION_ESETFLAG) != 0;
        description = DESCRIPTION_EDEFAULT;
        ALL_FLAGS &= ~DESCRIPTION_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, DtoPackage.GIT_REF_DESCRIPTOR_DTO__DESCRIPTION, oldDescription, DESCRIPTION_EDEFAULT, oldDescriptionESet));
    }

	public boolean isSetDescription() {
        return (ALL_FLAGS & DESCRIPTION_ESETFLAG) != 0;
    }

	/**
	 * Resolves the owner lazily: a stored proxy is passed to eResolveProxy and the field is
	 * overwritten with the result, so later calls skip resolution. A RESOLVE notification goes out
	 * only when resolution returned a different object, and the set flag is not touched. The
	 * stored team area must be an EObject for the cast to succeed.
	 */
	public ITeamArea getOwner() {
        if (owner != null && ((EObject)owner).eIsProxy()) {
            InternalEObject oldOwner = (InternalEObject)owner;
            owner = (ITeamArea)eResolveProxy(oldOwner);
            if (owner != oldOwner) {
                if (eNotificationRequired())
                    eNotify(new ENotificationImpl(this, Notification.RESOLVE, DtoPackage.GIT_REF_DESCRIPTOR_DTO__OWNER, oldOwner, owner));
            }
        }
        return owner;
    }

	/**
	 * Returns the field as stored, proxy or not; eGet uses this when the caller asks for no
	 * resolution.
	 */
	public ITeamArea basicGetOwner() {
        return owner;
    }

	/**
	 * The new owner is stored without proxy resolution, which happens on the next getOwner.
	 * setOwner(null) leaves isSetOwner true, unlike unsetOwner.
	 */
	public void setOwner(ITeamArea newOwner) {
        ITeamArea oldOwner = owner;
        owner = newOwner;
        boolean oldOwnerESet = (ALL_FLAGS & OWNER_ESETFLAG) != 0;
        ALL_FLAGS |= OWNER_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, DtoPackage.GIT_REF_DESCRIPTOR_DTO__OWNER, oldOwner, owner, !oldOwnerESet));
    }

	/**
	 * The default for this reference is null. Bit value 8 is cleared, so eIsSet reports false even
	 * though the value matches setOwner(null).
	 */
	public void unsetOwner() {
        ITeamArea oldOwner = owner;
        boolean oldOwnerESet = (ALL_FLAGS & OWNER_ESETFLAG) != 0;
        owner = null;
        ALL_FLAGS &= ~OWNER_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, DtoPackage.GIT_REF_DESCRIPTOR_DTO__OWNER, oldOwner, null, oldOwnerESet));
    }

	public boolean isSetOwner() {
        return (ALL_FLAGS & OWNER_ESETFLAG) != 0;
    }

	/**
	 * The resolve argument matters only for the owner, choosing getOwner or basicGetOwner.
	 * coreType is ignored here and only passed on for IDs this class does not handle.
	 */
	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
        switch (featureID) {
            case DtoPackage.GIT_REF_DESCRIPTOR_DTO__REF_NAME:
                return getRefName();
            case DtoPackage.GIT_REF_DESCRIPTOR_DTO__REF_ID:
                return getRefId();
            case DtoPackage.GIT_REF_DESCRIPTOR_DTO__DESCRIPTION:
                return getDescription();
            case DtoPackage.GIT_REF_DESCRIPTOR_DTO__OWNER:
                if (resolve) return getOwner();
                return basicGetOwner();
        }
        return super.eGet(featureID, resolve, coreType);
    }

	/**
	 * newValue is cast to the feature's type, so a value of the wrong type throws
	 * ClassCastException. Each case returns, so super sees only unknown IDs.
	 */
	@Override
	public void eSet(int featureID, Object newValue) {
        switch (featureID) {
            case DtoPackage.GIT_REF_DESCRIPTOR_DTO__REF_NAME:
                setRefName((String)newValue);
                return;
            case DtoPackage.GIT_REF_DESCRIPTOR_DTO__REF_ID:
                setRefId((String)newValue);
                return;
            case DtoPackage.GIT_REF_DESCRIPTOR_DTO__DESCRIPTION:
                setDescription((String)newValue);
                return;
            case DtoPackage.GIT_REF_DESCRIPTOR_DTO__OWNER:
                setOwner((ITeamArea)newValue);
                return;
        }
        super.eSet(featureID, newValue);
    }

	/**
	 * Routes to the typed unsetters, which reset defaults and clear the matching bit; other IDs go
	 * to EObjectImpl.
	 */
	@Override
	public void eUnset(int featureID) {
        switch (featureID) {
            case DtoPackage.GIT_REF_DESCRIPTOR_DTO__REF_NAME:
                unsetRefName();
                return;
            case DtoPackage.GIT_REF_DESCRIPTOR_DTO__REF_ID:
                unsetRefId();
                return;
            case DtoPackage.GIT_REF_DESCRIPTOR_DTO__DESCRIPTION:
                unsetDescription();
                return;
            case DtoPackage.GIT_REF_DESCRIPTOR_DTO__OWNER:
                unsetOwner();
                return;
        }
        super.eUnset(featureID);
    }

	/**
	 * Answers from the bit flags rather than comparing with defaults, so a feature explicitly set
	 * to its default is still reported as set.
	 */
	@Override
	public boolean eIsSet(int featureID) {
        switch (featureID) {
            case DtoPackage.GIT_REF_DESCRIPTOR_DTO__REF_NAME:
                return isSetRefName();
            case DtoPackage.GIT_REF_DESCRIPTOR_DTO__REF_ID:
                return isSetRefId();
            case DtoPackage.GIT_REF_DESCRIPTOR_DTO__DESCRIPTION:
                return isSetDescription();
            case DtoPackage.GIT_REF_DESCRIPTOR_DTO__OWNER:
                return isSetOwner();
        }
        return super.eIsSet(featureID);
    }

	/**
	 * A proxy returns only the base text. Otherwise the three strings are appended, and the owner
	 * is never included. With only refName set to "main" the suffix is " (refName: main, refId:
	 * <unset>, description: <unset>)".
	 */
	@Override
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

} //GitRefDescriptorDTOImpl
