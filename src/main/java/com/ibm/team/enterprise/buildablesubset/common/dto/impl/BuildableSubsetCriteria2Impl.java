package com.ibm.team.enterprise.buildablesubset.common.dto.impl;

import com.ibm.team.enterprise.buildablesubset.common.dto.BuildableSubsetCriteria2;
import com.ibm.team.enterprise.buildablesubset.common.dto.BuildablesubsetPackage;
import com.ibm.team.enterprise.buildablesubset.common.dto.IBuildableFileDesc2;
import com.ibm.team.enterprise.buildablesubset.common.dto.IBuildableSubset2;
import com.ibm.team.repository.common.UUID;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;
import org.eclipse.emf.ecore.util.EObjectResolvingEList;
import org.eclipse.emf.ecore.util.InternalEList;

/**
 * <!-- begin-user-doc -->
 * An implementation of the model object '<em><b>Buildable Subset Criteria2</b></em>'.
 * <!-- end-user-doc -->
 * <p>
 * The following features are implemented:
 * </p>
 * <ul>
 *   <li>{@link com.ibm.team.enterprise.buildablesubset.common.dto.impl.BuildableSubsetCriteria2Impl#getUUID <em>UUID</em>}</li>
 *   <li>{@link com.ibm.team.enterprise.buildablesubset.common.dto.impl.BuildableSubsetCriteria2Impl#getSubset <em>Subset</em>}</li>
 *   <li>{@link com.ibm.team.enterprise.buildablesubset.common.dto.impl.BuildableSubsetCriteria2Impl#isDynamic <em>Dynamic</em>}</li>
 *   <li>{@link com.ibm.team.enterprise.buildablesubset.common.dto.impl.BuildableSubsetCriteria2Impl#getBuildableFileDescs <em>Buildable File Descs</em>}</li>
 * </ul>
 *
 */
public abstract class BuildableSubsetCriteria2Impl extends EObjectImpl implements BuildableSubsetCriteria2 {
	/**
	 * A bit field holding the set-state flags of the features and the value of the Dynamic attribute.
	 */
	protected int ALL_FLAGS = 0;

    /**
	 * The default value of the '{@link #getUUID() <em>UUID</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getUUID()
	 * @generated NOT
	 * @ordered
	 */
	protected static final UUID UUID_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getUUID() <em>UUID</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getUUID()
	 * @generated NOT
	 * @ordered
	 */
	protected UUID uuid = UUID_EDEFAULT;

	/**
	 * The flag representing whether the Unique Identifier (UUID) attribute has been set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final int UUID_ESETFLAG = 1;

	/**
	 * The cached value of the '{@link #getSubset() <em>Subset</em>}' reference.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getSubset()
	 * @generated
	 * @ordered
	 */
	protected IBuildableSubset2 subset;

	/**
	 * The flag representing whether the Subset reference has been set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final int SUBSET_ESETFLAG = 2;

	/**
	 * The default value of the '{@link #isDynamic() <em>Dynamic</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #isDynamic()
	 * @generated
	 * @ordered
	 */
	protected static final boolean DYNAMIC_EDEFAULT = false;

	/**
	 * The flag representing the value of the '{@link #isDynamic() <em>Dynamic</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final int DYNAMIC_EFLAG = 4;

	/**
	 * The flag representing whether the Dynamic attribute has been set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final int DYNAMIC_ESETFLAG = 8;

	/**
	 * The cached value of the '{@link #getBuildableFileDescs() <em>Buildable File Descs</em>}' reference list.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getBuildableFileDescs()
	 * @generated
	 * @ordered
	 */
	protected EList buildableFileDescs;

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	protected BuildableSubsetCriteria2Impl() {
		super();
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	protected EClass eStaticClass() {
		return BuildablesubsetPackage.Literals.BUILDABLE_SUBSET_CRITERIA2;
	}


	/**
	 * <!-- begin-user-doc -->
	 * Returns the value of the '<em><b>UUID</b></em>' attribute.
	 * <!-- end-user-doc -->
	 *
	 * @generated NOT
     * @see #setUUID(UUID)
     * @see #unsetUUID()
	 * @see #isSetUUID()
	 */
	public UUID getUUID() {
		return uuid;
	}

	/**
	 * <!-- begin-user-doc -->
     * Set the '{@link #getUUID <em>UUID</em>}' attribute.
     * <!-- end-user-doc -->
	 * @param newUUID the new '<em>UUID</em>' attribute.
	 * @generated NOT
     * @see #unsetUUID()
     * @see #isSetUUID()
	 * @see #getUUID()
	 */
	public void setUUID(UUID newUUID) {
		UUID oldUUID = uuid;
		uuid = newUUID;
		boolean oldUUIDESet = (ALL_FLAGS & UUID_ESETFLAG) != 0;
		ALL_FLAGS |= UUID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 0, oldUUID, uuid, !oldUUIDESet));
	}

	/**
	 * <!-- begin-user-doc -->
	 * Unsets the '{@link #getUUID <em>UUID</em>}' attribute.
	 * <!-- end-user-doc -->
     * @see #setUUID(UUID)
     * @see #getUUID()
     * @see #isSetUUID()
	 * @generated NOT
	 */
    public void unsetUUID() {
		UUID oldUUID = uuid;
		boolean oldUUIDESet = (ALL_FLAGS & UUID_ESETFLAG) != 0;
		uuid = UUID_EDEFAULT;
		ALL_FLAGS &= ~UUID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 0, oldUUID, UUID_EDEFAULT, oldUUIDESet));
	}

	/**
	 * <!-- begin-user-doc -->
	 * Returns whether the value of the '{@link #getUUID <em>UUID</em>}' attribute is set.
	 * <!-- end-user-doc -->
     * @see #getUUID()
     * @see #setUUID(UUID)
     * @see #unsetUUID()
	 * @generated NOT
	 */
    public boolean isSetUUID() {
		if ((ALL_FLAGS & UUID_ESETFLAG) != 0) {
			return true;
		}
		return false;
	}

	/**
	 * <!-- begin-user-doc -->
	 * Returns the value of the '<em><b>Subset</b></em>' reference.
	 * <!-- begin-model-doc -->
	 * The subset object that this criteria object refers to
	 * <!-- end-model-doc -->
	 * @return the value of the '<em>Subset</em>' reference.
	 * @see #setSubset(IBuildableSubset2)
	 * @generated
	 */
	public IBuildableSubset2 getSubset() {
		if (subset != null && ((EObject)subset).eIsProxy()) {
			InternalEObject oldSubset = (InternalEObject)subset;
			subset = (IBuildableSubset2)eResolveProxy(oldSubset);
			if (subset != oldSubset) {
				if (eNotificationRequired())
					eNotify(new ENotificationImpl(this, Notification.RESOLVE, 1, oldSubset, subset));
			}
		}
		return subset;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return the unresolved value of '<em>Subset</em>' reference.
	 * @see #getSubset()
	 * @generated
	 */
	public IBuildableSubset2 basicGetSubset() {
		return subset;
	}

	/**
	 * <!-- begin-user-doc -->
	 * Sets the value of the '{@link #getSubset <em>Subset</em>}' reference.
	 * <!-- end-user-doc -->
	 * @param newSubset the new '<em>Subset</em>' reference.
	 * @see #getSubset()
	 * @see #isSetSubset()
	 * @see #unsetSubset()
	 * @generated
	 */
	public void setSubset(IBuildableSubset2 newSubset) {
		IBuildableSubset2 oldSubset = subset;
		subset = newSubset;
		boolean oldSubsetESet = (ALL_FLAGS & SUBSET_ESETFLAG) != 0;
		ALL_FLAGS |= SUBSET_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 1, oldSubset, subset, !oldSubsetESet));
	}

	/**
	 * <!-- begin-user-doc -->
	 * Unsets the value of the '{@link #getSubset <em>Subset</em>}' reference.
	 * <!-- end-user-doc -->
	 * @see #setSubset(IBuildableSubset2)
	 * @see #getSubset()
	 * @see #isSetSubset()
	 * @generated
	 */
	public void unsetSubset() {
		IBuildableSubset2 oldSubset = subset;
		boolean oldSubsetESet = (ALL_FLAGS & SUBSET_ESETFLAG) != 0;
		subset = null;
		ALL_FLAGS &= ~SUBSET_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 1, oldSubset, null, oldSubsetESet));
	}

	/**
	 * <!-- begin-user-doc -->
	 * Returns whether the value of the '{@link #getSubset <em>Subset</em>}' reference is set.
	 * <!-- end-user-doc -->
	 * @return whether the value of the '<em>Subset</em>' reference is set.
	 * @see #unsetSubset()
	 * @see #getSubset()
	 * @see #setSubset(IBuildableSubset2)
	 * @generated
	 */
	public boolean isSetSubset() {
		if ((ALL_FLAGS & SUBSET_ESETFLAG) != 0) {
			return true;
		}
		return false;
	}

	/**
	 * <!-- begin-user-doc -->
	 * Returns the value of the '<em><b>Dynamic</b></em>' attribute, kept as a flag in ALL_FLAGS.
	 * <!-- end-user-doc -->
	 *
	 * @generated NOT
     * @see #setDynamic(boolean)
     * @see #unsetDynamic()
	 * @see #isSetDynamic()
	 */
	public boolean isDynamic() {
		return (ALL_FLAGS & DYNAMIC_EFLAG) != 0;
	}

	/**
	 * <!-- begin-user-doc -->
     * Set the '{@link #isDynamic <em>Dynamic</em>}' attribute.
     * <!-- end-user-doc -->
	 * @param newDynamic the new '<em>Dynamic</em>' attribute.
	 * @generated NOT
     * @see #unsetDynamic()
     * @see #isSetDynamic()
	 * @see #isDynamic()
	 */
	public void setDynamic(boolean newDynamic) {
		boolean oldDynamic = (ALL_FLAGS & DYNAMIC_EFLAG) != 0;
		if (newDynamic) ALL_FLAGS |= DYNAMIC_EFLAG; else ALL_FLAGS &= ~DYNAMIC_EFLAG;
		boolean oldDynamicESet = (ALL_FLAGS & DYNAMIC_ESETFLAG) != 0;
		ALL_FLAGS |= DYNAMIC_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 2, oldDynamic, newDynamic, !oldDynamicESet));
	}

	/**
	 * <!-- begin-user-doc -->
	 * Unsets the '{@link #isDynamic <em>Dynamic</em>}' attribute.
	 * <!-- end-user-doc -->
     * @see #setDynamic(boolean)
     * @see #isDynamic()
     * @see #isSetDynamic()
	 * @generated NOT
	 */
    public void unsetDynamic() {
		boolean oldDynamic = (ALL_FLAGS & DYNAMIC_EFLAG) != 0;
		boolean oldDynamicESet = (ALL_FLAGS & DYNAMIC_ESETFLAG) != 0;
		ALL_FLAGS &= ~DYNAMIC_EFLAG;
		ALL_FLAGS &= ~DYNAMIC_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 2, oldDynamic, false, oldDynamicESet));
	}

	/**
	 * <!-- begin-user-doc -->
	 * Returns whether the value of the '{@link #isDynamic <em>Dynamic</em>}' attribute is set.
	 * <!-- end-user-doc -->
     * @see #isDynamic()
     * @see #setDynamic(boolean)
     * @see #unsetDynamic()
	 * @generated NOT
	 */
    public boolean isSetDynamic() {
		if ((ALL_FLAGS & DYNAMIC_ESETFLAG) != 0) {
			return true;
		}
		return false;
	}

	/**
	 * <!-- begin-user-doc -->
	 * Returns the value of the '<em><b>Buildable File Descs</b></em>' reference list.
	 * The list contents are of type {@link com.ibm.team.enterprise.buildablesubset.common.dto.IBuildableFileDesc2}.
	 * <!-- end-user-doc -->
	 * @return the value of the '<em>Buildable File Descs</em>' reference list.
	 * @see #isSetBuildableFileDescs()
	 * @see #unsetBuildableFileDescs()
	 * @generated
	 */
	public List getBuildableFileDescs() {
		if (buildableFileDescs == null) {
			buildableFileDescs = new EObjectResolvingEList.Unsettable(IBuildableFileDesc2.class, this, 3);
		}
		return buildableFileDescs;
	}

	/**
	 * <!-- begin-user-doc -->
	 * Unsets the value of the '{@link #getBuildableFileDescs <em>Buildable File Descs</em>}' reference list.
	 * <!-- end-user-doc -->
	 * @see #isSetBuildableFileDescs()
	 * @see #getBuildableFileDescs()
	 * @generated
	 */
	public void unsetBuildableFileDescs() {
		if (buildableFileDescs != null) ((InternalEList.Unsettable)buildableFileDescs).unset();
	}

	/**
	 * <!-- begin-user-doc -->
	 * Returns whether the value of the '{@link #getBuildableFileDescs <em>Buildable File Descs</em>}' reference list is set.
	 * <!-- end-user-doc -->
	 * @return whether the value of the '<em>Buildable File Descs</em>' reference list is set.
	 * @see #unsetBuildableFileDescs()
	 * @see #getBuildableFileDescs()
	 * @generated
	 */
	public boolean isSetBuildableFileDescs() {
		return buildableFileDescs != null && ((InternalEList.Unsettable)buildableFileDescs).isSet();
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case 0: // UUID
				return getUUID();
			case 1: // subset
				if (resolve) return getSubset();
				return basicGetSubset();
			case 2: // dynamic
				return isDynamic() ? Boolean.TRUE : Boolean.FALSE;
			case 3: // buildableFileDescs
				return getBuildableFileDescs();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case 0: // UUID
				setUUID((UUID)newValue);
				return;
			case 1: // subset
				setSubset((IBuildableSubset2)newValue);
				return;
			case 2: // dynamic
				setDynamic(((Boolean)newValue).booleanValue());
				return;
			case 3: // buildableFileDescs
				getBuildableFileDescs().clear();
				getBuildableFileDescs().addAll((Collection)newValue);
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
		switch (featureID) {
			case 0: // UUID
				unsetUUID();
				return;
			case 1: // subset
				unsetSubset();
				return;
			case 2: // dynamic
				unsetDynamic();
				return;
			case 3: // buildableFileDescs
				unsetBuildableFileDescs();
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
		switch (featureID) {
			case 0: // UUID
				return isSetUUID();
			case 1: // subset
				return isSetSubset();
			case 2: // dynamic
				return isSetDynamic();
			case 3: // buildableFileDescs
				return isSetBuildableFileDescs();
		}
		return super.eIsSet(featureID);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @return a string representation of the value of this object.
	 * @generated NOT
	 */
	public String toString() {
		if (eIsProxy()) return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (UUID: ");
		if ((ALL_FLAGS & UUID_ESETFLAG) != 0) result.append(uuid); else result.append("<unset>");
		result.append(", dynamic: ");
		if ((ALL_FLAGS & DYNAMIC_ESETFLAG) != 0) result.append((ALL_FLAGS & DYNAMIC_EFLAG) != 0); else result.append("<unset>");
		result.append(')');
		return result.toString();
	}

} //BuildableSubsetCriteria2Impl
