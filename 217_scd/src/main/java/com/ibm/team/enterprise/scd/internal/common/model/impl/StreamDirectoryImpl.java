/*
 * Stores a stream directory item's three single-valued references, to a scan configuration, a
 * build definition and a build result, plus a map of component directory entries. Each reference
 * has an is-set bit in ALL_FLAGS and is resolved lazily: the plain getters swap a proxy for the
 * loaded object and announce it with a RESOLVE notification, while the basicGet variants return
 * whatever is stored. The map is created on first access and tracks its own is-set state.
 * Reflective calls subtract EOFFSET_CORRECTION and dispatch local numbers 18 to 21 to these
 * accessors, passing any other ID to the superclass.
 */
package com.ibm.team.enterprise.scd.internal.common.model.impl;

import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.build.common.model.IBuildResultHandle;
import com.ibm.team.enterprise.scd.common.model.IScanConfigurationHandle;
import com.ibm.team.enterprise.scd.common.model.IStreamDirectory;
import com.ibm.team.enterprise.scd.common.model.IStreamDirectoryHandle;
import com.ibm.team.enterprise.scd.internal.common.model.ScdPackage;
import com.ibm.team.enterprise.scd.internal.common.model.StreamDirectory;
import com.ibm.team.enterprise.scd.internal.common.model.StreamDirectoryHandle;
import com.ibm.team.repository.common.model.impl.SimpleItemImpl;

import java.util.Map;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.util.EMap;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.util.EcoreEMap;
import org.eclipse.emf.ecore.util.InternalEList;

public class StreamDirectoryImpl extends SimpleItemImpl implements StreamDirectory {
	
	/**
	 * Bits 11, 12 and 13 mark scan configuration, build definition and build result as set; the
	 * component directories map keeps its own is-set state and has no bit here.
	 */
	protected int ALL_FLAGS = 0;
	
	protected StreamDirectoryImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return ScdPackage.Literals.STREAM_DIRECTORY;
	}
	
	protected IScanConfigurationHandle scanConfiguration;
	protected static final int SCAN_CONFIGURATION_ESETFLAG = (1 << 11);
	
	public IScanConfigurationHandle getScanConfiguration() {
		// Resolution happens only for a non-null reference that is still a proxy, and the resolved
		// object replaces the field, so later calls skip this step.
		if (this.scanConfiguration != null && ((EObject)this.scanConfiguration).eIsProxy()) {
			InternalEObject oldScanConfiguration = (InternalEObject)this.scanConfiguration;
			this.scanConfiguration = (IScanConfigurationHandle)eResolveProxy(oldScanConfiguration);
			// eResolveProxy can return the same proxy when it cannot load the target, so RESOLVE
			// is sent only when the stored object actually changed.
			if (this.scanConfiguration != oldScanConfiguration) {
				if (eNotificationRequired())
				eNotify(new ENotificationImpl(this, Notification.RESOLVE, 18 + EOFFSET_CORRECTION, oldScanConfiguration, this.scanConfiguration));
			}
		}
		return this.scanConfiguration;
	}
	
	public IScanConfigurationHandle basicGetScanConfiguration() {
		// May return an unresolved proxy; eGet uses this when resolve is false.
		return this.scanConfiguration;
	}
	
	public void setScanConfiguration(IScanConfigurationHandle newScanConfiguration) {
		IScanConfigurationHandle oldScanConfiguration = scanConfiguration;
		scanConfiguration = newScanConfiguration;
		boolean oldScanConfigurationESet = (ALL_FLAGS & SCAN_CONFIGURATION_ESETFLAG) != 0;
		// Setting null still raises the bit, so an explicitly cleared reference reads as set until
		// unsetScanConfiguration is called.
		ALL_FLAGS |= SCAN_CONFIGURATION_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 18 + EOFFSET_CORRECTION, oldScanConfiguration, scanConfiguration, !oldScanConfigurationESet));
	}
	
	public void unsetScanConfiguration() {
		IScanConfigurationHandle oldScanConfiguration = scanConfiguration;
		boolean oldScanConfigurationESet = (ALL_FLAGS & SCAN_CONFIGURATION_ESETFLAG) != 0;
		// The field is nulled and the bit cleared; the notification's last argument is true only
		// if the reference was set before.
		scanConfiguration = null;
		ALL_FLAGS &= ~SCAN_CONFIGURATION_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 18 + EOFFSET_CORRECTION, oldScanConfiguration, null, oldScanConfigurationESet));
	}
	
	public boolean isSetScanConfiguration() {
		if ((ALL_FLAGS & SCAN_CONFIGURATION_ESETFLAG) != 0)
			return true;
		return false;
	}
	
	protected IBuildDefinitionHandle buildDefinition;
	protected static final int BUILD_DEFINITION_ESETFLAG = (1 << 12);
	
	public IBuildDefinitionHandle getBuildDefinition() {
		// Same proxy resolution as the scan configuration, reported as local feature 19.
		if (this.buildDefinition != null && ((EObject)this.buildDefinition).eIsProxy()) {
			InternalEObject oldBuildDefinition = (InternalEObject)this.buildDefinition;
			this.buildDefinition = (IBuildDefinitionHandle)eResolveProxy(oldBuildDefinition);
			if (this.buildDefinition != oldBuildDefinition) {
				if (eNotificationRequired())
				eNotify(new ENotificationImpl(this, Notification.RESOLVE, 19 + EOFFSET_CORRECTION, oldBuildDefinition, this.buildDefinition));
			}
		}
		return this.buildDefinition;
	}
	
	public IBuildDefinitionHandle basicGetBuildDefinition() {
		return this.buildDefinition;
	}
	
	public void setBuildDefinition(IBuildDefinitionHandle newBuildDefinition) {
		IBuildDefinitionHandle oldBuildDefinition = buildDefinition;
		buildDefinition = newBuildDefinition;
		boolean oldBuildDefinitionESet = (ALL_FLAGS & BUILD_DEFINITION_ESETFLAG) != 0;
		// Bit 12 is raised even for null, matching the other references.
		ALL_FLAGS |= BUILD_DEFINITION_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 19 + EOFFSET_CORRECTION, oldBuildDefinition, buildDefinition, !oldBuildDefinitionESet));
	}
	
	public void unsetBuildDefinition() {
		IBuildDefinitionHandle oldBuildDefinition = buildDefinition;
		boolean oldBuildDefinitionESet = (ALL_FLAGS & BUILD_DEFINITION_ESETFLAG) != 0;
		buildDefinition = null;
		ALL_FLAGS &= ~BUILD_DEFINITION_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 19 + EOFFSET_CORRECTION, oldBuildDefinition, null, oldBuildDefinitionESet));
	}
	
	public boolean isSetBuildDefinition() {
		if ((ALL_FLAGS & BUILD_DEFINITION_ESETFLAG) != 0)
			return true;
		return false;
	}
	
	protected IBuildResultHandle buildResult;
	protected static final int BUILD_RESULT_ESETFLAG = (1 << 13);
	
	public IBuildResultHandle getBuildResult() {
		// Same proxy resolution as the scan configuration, reported as local feature 20.
		if (this.buildResult != null && ((EObject)this.buildResult).eIsProxy()) {
			InternalEObject oldBuildResult = (InternalEObject)this.buildResult;
			this.buildResult = (IBuildResultHandle)eResolveProxy(oldBuildResult);
			if (this.buildResult != oldBuildResult) {
				if (eNotificationRequired())
				eNotify(new ENotificationImpl(this, Notification.RESOLVE, 20 + EOFFSET_CORRECTION, oldBuildResult, this.buildResult));
			}
		}
		return this.buildResult;
	}
	
	public IBuildResultHandle basicGetBuildResult() {
		return this.buildResult;
	}
	
	public void setBuildResult(IBuildResultHandle newBuildResult) {
		IBuildResultHandle oldBuildResult = buildResult;
		buildResult = newBuildResult;
		boolean oldBuildResultESet = (ALL_FLAGS & BUILD_RESULT_ESETFLAG) != 0;
		ALL_FLAGS |= BUILD_RESULT_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 20 + EOFFSET_CORRECTION, oldBuildResult, buildResult, !oldBuildResultESet));
	}
	
	public void unsetBuildResult() {
		IBuildResultHandle oldBuildResult = buildResult;
		boolean oldBuildResultESet = (ALL_FLAGS & BUILD_RESULT_ESETFLAG) != 0;
		buildResult = null;
		ALL_FLAGS &= ~BUILD_RESULT_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 20 + EOFFSET_CORRECTION, oldBuildResult, null, oldBuildResultESet));
	}
	
	public boolean isSetBuildResult() {
		if ((ALL_FLAGS & BUILD_RESULT_ESETFLAG) != 0)
			return true;
		return false;
	}
	
	/**
	 * Stays null until getComponentDirectories first runs; null counts as unset.
	 */
	protected EMap componentDirectories;
	
	@SuppressWarnings("unchecked")
	@Override
	public Map getComponentDirectories() {
		if (componentDirectories == null) {
			// The Unsettable map records its own set state and holds ComponentDirectoryEntryImpl
			// entries under local feature 21.
			componentDirectories = new EcoreEMap.Unsettable(ScdPackage.Literals.COMPONENT_DIRECTORY_ENTRY, ComponentDirectoryEntryImpl.class, this, 21 + EOFFSET_CORRECTION);
		}
		// Callers get the java.util.Map view; eGet, eSet and eInverseRemove unwrap it through
		// InternalMapView to reach the EMap.
		return componentDirectories.map();
	}
	
	public void unsetComponentDirectories() {
		// A map that was never created is left alone rather than created just to be cleared.
		if (componentDirectories != null) ((InternalEList.Unsettable)componentDirectories).unset();
	}
	
	public boolean isSetComponentDirectories() {
		return componentDirectories != null && ((InternalEList.Unsettable)componentDirectories).isSet();
	}
	
	@Override
	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 21:
				// An entry detached from this item is taken out of the map's backing list with
				// basicRemove, adding its notifications to msgs; this creates the map if it did
				// not exist.
				return ((InternalEList)((EMap.InternalMapView)getComponentDirectories()).eMap()).basicRemove(otherEnd, msgs);
		}
		return super.eInverseRemove(otherEnd, featureID, msgs);
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		// If the scan configuration's feature ID were 25, the correction is 7, so ID 28 maps to 21
		// and returns the map.
		switch (featureID - EOFFSET_CORRECTION) {
			case 18:
				if (resolve) return getScanConfiguration();
				return basicGetScanConfiguration();
			case 19:
				if (resolve) return getBuildDefinition();
				return basicGetBuildDefinition();
			case 20:
				if (resolve) return getBuildResult();
				return basicGetBuildResult();
			case 21:
				// coreType asks for the EMap itself, otherwise the java.util.Map view is returned;
				// either way the map is created if missing.
				if (coreType) return ((EMap.InternalMapView)getComponentDirectories()).eMap();
				else return getComponentDirectories();
		}
		return super.eGet(featureID, resolve, coreType);
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 18:
				setScanConfiguration((IScanConfigurationHandle)newValue);
				return;
			case 19:
				setBuildDefinition((IBuildDefinitionHandle)newValue);
				return;
			case 20:
				setBuildResult((IBuildResultHandle)newValue);
				return;
			case 21:
				((EStructuralFeature.Setting)((EMap.InternalMapView)getComponentDirectories()).eMap()).set(newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}
	
	@Override
	public void eUnset(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 18:
				unsetScanConfiguration();
				return;
			case 19:
				unsetBuildDefinition();
				return;
			case 20:
				unsetBuildResult();
				return;
			case 21:
				unsetComponentDirectories();
				return;
		}
		super.eUnset(featureID);
	}
	
	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 18:
				return isSetScanConfiguration();
			case 19:
				return isSetBuildDefinition();
			case 20:
				return isSetBuildResult();
			case 21:
				return isSetComponentDirectories();
		}
		return super.eIsSet(featureID);
	}
	
	@Override
	public int eDerivedStructuralFeatureID(int baseFeatureID, @SuppressWarnings("rawtypes") Class baseClass) {
		// The handle interfaces and the public item interface have no features mapped here, so
		// they yield -1; for the internal interface, local numbers 18 to 21 come back unchanged
		// and any other gives -1.
		if (baseClass == IStreamDirectoryHandle.class) {
			return -1;
		}
		if (baseClass == StreamDirectoryHandle.class) {
			return -1;
		}
		if (baseClass == IStreamDirectory.class) {
			return -1;
		}
		if (baseClass == StreamDirectory.class) {
			switch (baseFeatureID - EOFFSET_CORRECTION) {
				case 18: return 18 + EOFFSET_CORRECTION;
				case 19: return 19 + EOFFSET_CORRECTION;
				case 20: return 20 + EOFFSET_CORRECTION;
				case 21: return 21 + EOFFSET_CORRECTION;
				default: return -1;
			}
		}
		return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
	}
	
	/**
	 * Scan configuration's feature ID in STREAM_DIRECTORY minus 18, so it becomes local number 18
	 * and the other three follow as 19 to 21; the switches rely on those IDs being consecutive.
	 */
	private final static int EOFFSET_CORRECTION = ScdPackage.Literals.STREAM_DIRECTORY.getFeatureID(ScdPackage.Literals.STREAM_DIRECTORY__SCAN_CONFIGURATION) - 18;
}
