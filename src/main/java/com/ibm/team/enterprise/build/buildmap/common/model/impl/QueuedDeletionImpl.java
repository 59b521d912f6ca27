package com.ibm.team.enterprise.build.buildmap.common.model.impl;

import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.enterprise.build.buildmap.common.model.BuildmapPackage;
import com.ibm.team.enterprise.build.buildmap.common.model.IBuildMapHandle;
import com.ibm.team.enterprise.build.buildmap.common.model.QueuedDeletion;
import com.ibm.team.enterprise.build.buildmap.common.model.QueuedDeletionHandle;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.impl.SimpleItemImpl;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.util.EDataTypeEList;
import org.eclipse.emf.ecore.util.InternalEList;

/**
 * <!-- begin-user-doc -->
 * An implementation of the model object '<em><b>Queued Deletion</b></em>'.
 * <!-- end-user-doc -->
 * <p>
 * The following features are implemented:
 * </p>
 * <ul>
 *   <li>{@link com.ibm.team.enterprise.build.buildmap.common.model.impl.QueuedDeletionImpl#getBuildmap <em>Buildmap</em>}</li>
 *   <li>{@link com.ibm.team.enterprise.build.buildmap.common.model.impl.QueuedDeletionImpl#getBuildDefinition <em>Build Definition</em>}</li>
 *   <li>{@link com.ibm.team.enterprise.build.buildmap.common.model.impl.QueuedDeletionImpl#getStates <em>States</em>}</li>
 * </ul>
 *
 * @generated
 */
public class QueuedDeletionImpl extends SimpleItemImpl implements QueuedDeletion {
	/**
	 * The cached base flags - which include the first is set flag and all is set.
	 * @generated NOT
	 */
	protected int ALL_FLAGS = 0;

	/**
	 * The cached value of the '{@link #getBuildmap() <em>Buildmap</em>}' reference.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getBuildmap()
	 * @generated
	 * @ordered
	 */
	protected IBuildMapHandle buildmap;

	/**
	 * This is true if the Buildmap reference has been set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final int BUILDMAP_ESETFLAG = 1 << 11;

	/**
	 * The cached value of the '{@link #getBuildDefinition() <em>Build Definition</em>}' reference.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getBuildDefinition()
	 * @generated
	 * @ordered
	 */
	protected IBuildDefinitionHandle buildDefinition;

	/**
	 * This is true if the Build Definition reference has been set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final int BUILD_DEFINITION_ESETFLAG = 1 << 12;

	/**
	 * The cached value of the '{@link #getStates() <em>States</em>}' attribute list.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getStates()
	 * @generated
	 * @ordered
	 */
	protected EList states;

	protected QueuedDeletionImpl() {
		super();
	}

	protected EClass eStaticClass() {
		return BuildmapPackage.Literals.QUEUED_DELETION;
	}

	public IBuildMapHandle getBuildmap() {
		if (buildmap != null && ((EObject)buildmap).eIsProxy()) {
			InternalEObject oldBuildmap = (InternalEObject)buildmap;
			buildmap = (IBuildMapHandle)eResolveProxy(oldBuildmap);
			if (buildmap != oldBuildmap) {
				if (eNotificationRequired())
					eNotify(new ENotificationImpl(this, Notification.RESOLVE, 18 + EOFFSET_CORRECTION, oldBuildmap, buildmap));
			}
		}
		return buildmap;
	}

	public IBuildMapHandle basicGetBuildmap() {
		return buildmap;
	}

	public void setBuildmap(IBuildMapHandle newBuildmap) {
		IBuildMapHandle oldBuildmap = buildmap;
		buildmap = newBuildmap;
		boolean oldBuildmapESet = (ALL_FLAGS & QueuedDeletionImpl.BUILDMAP_ESETFLAG) != 0;
		ALL_FLAGS |= QueuedDeletionImpl.BUILDMAP_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 18 + EOFFSET_CORRECTION, oldBuildmap, buildmap, !oldBuildmapESet));
	}

	public void unsetBuildmap() {
		IBuildMapHandle oldBuildmap = buildmap;
		boolean oldBuildmapESet = (ALL_FLAGS & QueuedDeletionImpl.BUILDMAP_ESETFLAG) != 0;
		buildmap = null;
		ALL_FLAGS &= ~QueuedDeletionImpl.BUILDMAP_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 18 + EOFFSET_CORRECTION, oldBuildmap, null, oldBuildmapESet));
	}

	public boolean isSetBuildmap() {
		if ((ALL_FLAGS & QueuedDeletionImpl.BUILDMAP_ESETFLAG) != 0)
			return true;
		return false;
	}

	public IBuildDefinitionHandle getBuildDefinition() {
		if (buildDefinition != null && ((EObject)buildDefinition).eIsProxy()) {
			InternalEObject oldBuildDefinition = (InternalEObject)buildDefinition;
			buildDefinition = (IBuildDefinitionHandle)eResolveProxy(oldBuildDefinition);
			if (buildDefinition != oldBuildDefinition) {
				if (eNotificationRequired())
					eNotify(new ENotificationImpl(this, Notification.RESOLVE, 19 + EOFFSET_CORRECTION, oldBuildDefinition, buildDefinition));
			}
		}
		return buildDefinition;
	}

	public IBuildDefinitionHandle basicGetBuildDefinition() {
		return buildDefinition;
	}

	public void setBuildDefinition(IBuildDefinitionHandle newBuildDefinition) {
		IBuildDefinitionHandle oldBuildDefinition = buildDefinition;
		buildDefinition = newBuildDefinition;
		boolean oldBuildDefinitionESet = (ALL_FLAGS & QueuedDeletionImpl.BUILD_DEFINITION_ESETFLAG) != 0;
		ALL_FLAGS |= QueuedDeletionImpl.BUILD_DEFINITION_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 19 + EOFFSET_CORRECTION, oldBuildDefinition, buildDefinition, !oldBuildDefinitionESet));
	}

	public void unsetBuildDefinition() {
		IBuildDefinitionHandle oldBuildDefinition = buildDefinition;
		boolean oldBuildDefinitionESet = (ALL_FLAGS & QueuedDeletionImpl.BUILD_DEFINITION_ESETFLAG) != 0;
		buildDefinition = null;
		ALL_FLAGS &= ~QueuedDeletionImpl.BUILD_DEFINITION_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 19 + EOFFSET_CORRECTION, oldBuildDefinition, null, oldBuildDefinitionESet));
	}

	public boolean isSetBuildDefinition() {
		if ((ALL_FLAGS & QueuedDeletionImpl.BUILD_DEFINITION_ESETFLAG) != 0)
			return true;
		return false;
	}

	public List getStates() {
		if (states == null) {
			states = new EDataTypeEList.Unsettable(UUID.class, this, 20 + EOFFSET_CORRECTION);
		}
		return states;
	}

	public void unsetStates() {
		if (states != null) ((InternalEList.Unsettable)states).unset();
	}

	public boolean isSetStates() {
		if (states != null && ((InternalEList.Unsettable)states).isSet()) return true;
		return false;
	}

	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 18:
				if (resolve) return getBuildmap();
				return basicGetBuildmap();
			case 19:
				if (resolve) return getBuildDefinition();
				return basicGetBuildDefinition();
			case 20:
				return getStates();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	public void eSet(int featureID, Object newValue) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 18:
				setBuildmap((IBuildMapHandle)newValue);
				return;
			case 19:
				setBuildDefinition((IBuildDefinitionHandle)newValue);
				return;
			case 20:
				getStates().clear();
				getStates().addAll((Collection)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	public void eUnset(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 18:
				unsetBuildmap();
				return;
			case 19:
				unsetBuildDefinition();
				return;
			case 20:
				unsetStates();
				return;
		}
		super.eUnset(featureID);
	}

	public boolean eIsSet(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 18:
				return isSetBuildmap();
			case 19:
				return isSetBuildDefinition();
			case 20:
				return isSetStates();
		}
		return super.eIsSet(featureID);
	}

	public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass) {
		if (baseClass == QueuedDeletionHandle.class) {
			return -1;
		}
		if (baseClass == QueuedDeletion.class) {
			switch (baseFeatureID - EOFFSET_CORRECTION) {
				case 18: return 18 + EOFFSET_CORRECTION;
				case 19: return 19 + EOFFSET_CORRECTION;
				case 20: return 20 + EOFFSET_CORRECTION;
				default: return -1;
			}
		}
		return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
	}

	public String toString() {
		if (eIsProxy()) return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (states: "); //$NON-NLS-1$
		result.append(states);
		result.append(')');
		return result.toString();
	}

	/**
	 * The offset correction between the runtime feature IDs and the local feature numbers.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	private static final int EOFFSET_CORRECTION = BuildmapPackage.Literals.QUEUED_DELETION.getFeatureID(BuildmapPackage.Literals.QUEUED_DELETION__BUILDMAP) - 18;

} //QueuedDeletionImpl
