/*
 * EMF model object for a buildable subset: it holds references to an owner, a build definition and
 * a workspace, a visibility literal, three strings, two non-containment lists and a
 * string-to-string property map. Each single-valued feature has typed get, set, unset and isSet
 * methods, and the set state of those seven features is kept as one bit each in ALL_FLAGS. The
 * reference getters resolve proxies lazily and replace the stored field with the resolved object.
 * The reflective eGet, eSet, eUnset and eIsSet methods route feature IDs 0 to 9 to those typed
 * accessors, and every change sends an EMF notification only when eNotificationRequired() is true.
 */
package com.ibm.team.enterprise.buildablesubset.common.dto.impl;

import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.enterprise.buildablesubset.common.dto.BuildableSubset2;
import com.ibm.team.enterprise.buildablesubset.common.dto.BuildablesubsetPackage;
import com.ibm.team.enterprise.buildablesubset.common.dto.IBuildableFileDesc2;
import com.ibm.team.enterprise.buildablesubset.common.dto.IBuildableSubsetCriteria2;
import com.ibm.team.enterprise.buildablesubset.common.dto.Visibility;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.scm.common.IWorkspaceHandle;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.common.util.EMap;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;
import org.eclipse.emf.ecore.util.EObjectResolvingEList;
import org.eclipse.emf.ecore.util.EcoreEMap;
import org.eclipse.emf.ecore.util.InternalEList;

public class BuildableSubset2Impl extends EObjectImpl implements BuildableSubset2 {
	protected IContributorHandle owner;

	/**
	 * Each ESETFLAG constant is a distinct bit in ALL_FLAGS: owner 1, visibility 2,
	 * buildDefinition 4, workspace 8, label 16, description 32, modifiedTimestamp 64. For example,
	 * calling setOwner and then setLabel leaves ALL_FLAGS at 1 | 16 = 17, and unsetOwner then
	 * clears it back to 16.
	 */
	protected static final int OWNER_ESETFLAG = 1 << 0;

	/**
	 * setVisibility(null) and unsetVisibility both fall back to this literal, so the visibility
	 * field never holds null.
	 */
	protected static final Visibility VISIBILITY_EDEFAULT = Visibility.PUBLIC_LITERAL;

	protected Visibility visibility = VISIBILITY_EDEFAULT;

	protected static final int VISIBILITY_ESETFLAG = 1 << 1;

	protected IBuildDefinitionHandle buildDefinition;

	protected static final int BUILD_DEFINITION_ESETFLAG = 1 << 2;

	protected IWorkspaceHandle workspace;

	protected static final int WORKSPACE_ESETFLAG = 1 << 3;

	/**
	 * unsetLabel restores this empty string, but setLabel(null) stores null as given, so getLabel
	 * can return null while isSetLabel is true.
	 */
	protected static final String LABEL_EDEFAULT = "";

	protected String label = LABEL_EDEFAULT;

	protected static final int LABEL_ESETFLAG = 1 << 4;

	protected static final String DESCRIPTION_EDEFAULT = "";

	protected String description = DESCRIPTION_EDEFAULT;

	protected static final int DESCRIPTION_ESETFLAG = 1 << 5;

	protected static final String MODIFIED_TIMESTAMP_EDEFAULT = "";

	protected String modifiedTimestamp = MODIFIED_TIMESTAMP_EDEFAULT;

	protected static final int MODIFIED_TIMESTAMP_ESETFLAG = 1 << 6;

	/**
	 * The three collections are created on first access by their getters; while a field is still
	 * null, its isSet method reports false and its unset method does nothing.
	 */
	protected EList buildableFileDescs;

	protected EList criteria;

	protected EMap properties;

	/**
	 * ALL_FLAGS is a per-instance field despite its constant-style name and holds set bits only
	 * for the seven single-valued features; the lists and the map track their own set state.
	 */
	protected int ALL_FLAGS = 0;

	protected BuildableSubset2Impl() {
		super();
	}

	/**
	 * Feature IDs used in this class: 0 owner, 1 visibility, 2 buildDefinition, 3 workspace, 4
	 * label, 5 description, 6 modifiedTimestamp, 7 buildableFileDescs, 8 criteria, 9 properties.
	 */
	protected EClass eStaticClass() {
		return BuildablesubsetPackage.Literals.BUILDABLE_SUBSET2;
	}

	public IContributorHandle getOwner() {
		// The handle is cast to EObject to test for a proxy, and eResolveProxy may return the same
		// proxy if resolution fails, in which case no RESOLVE notification is sent.
		if (owner != null && ((EObject) owner).eIsProxy()) {
			InternalEObject oldOwner = (InternalEObject) owner;
			owner = (IContributorHandle) eResolveProxy(oldOwner);
			if (owner != oldOwner) {
				if (eNotificationRequired())
					eNotify(new ENotificationImpl(this, Notification.RESOLVE, 0, oldOwner, owner));
			}
		}
		return owner;
	}

	/**
	 * Returns the stored value without resolving proxies; eGet uses it when the resolve argument
	 * is false.
	 */
	public IContributorHandle basicGetOwner() {
		return owner;
	}

	public void setOwner(IContributorHandle newOwner) {
		IContributorHandle oldOwner = owner;
		owner = newOwner;
		// The old set state is read before the bit is set so that the notification's final
		// argument is true only when this call turns the feature from unset to set. A SET
		// notification is sent even when the new owner equals the old one.
		boolean oldOwnerESet = (ALL_FLAGS & OWNER_ESETFLAG) != 0;
		ALL_FLAGS |= OWNER_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 0, oldOwner, owner, !oldOwnerESet));
	}

	public void unsetOwner() {
		IContributorHandle oldOwner = owner;
		// For UNSET, the final argument is true only when the feature was set before this call.
		boolean oldOwnerESet = (ALL_FLAGS & OWNER_ESETFLAG) != 0;
		owner = null;
		ALL_FLAGS &= ~OWNER_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 0, oldOwner, null, oldOwnerESet));
	}

	public boolean isSetOwner() {
		return (ALL_FLAGS & OWNER_ESETFLAG) != 0;
	}

	public Visibility getVisibility() {
		return visibility;
	}

	public void setVisibility(Visibility newVisibility) {
		Visibility oldVisibility = visibility;
		// A null argument is replaced by PUBLIC_LITERAL, yet the set bit is still raised, so
		// isSetVisibility returns true even though the value equals the default.
		visibility = newVisibility == null ? VISIBILITY_EDEFAULT : newVisibility;
		boolean oldVisibilityESet = (ALL_FLAGS & VISIBILITY_ESETFLAG) != 0;
		ALL_FLAGS |= VISIBILITY_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 1, oldVisibility, visibility,
					!oldVisibilityESet));
	}

	public void unsetVisibility() {
		Visibility oldVisibility = visibility;
		boolean oldVisibilityESet = (ALL_FLAGS & VISIBILITY_ESETFLAG) != 0;
		// Unlike owner, visibility returns to its default literal rather than null.
		visibility = VISIBILITY_EDEFAULT;
		ALL_FLAGS &= ~VISIBILITY_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 1, oldVisibility, VISIBILITY_EDEFAULT,
					oldVisibilityESet));
	}

	public boolean isSetVisibility() {
		return (ALL_FLAGS & VISIBILITY_ESETFLAG) != 0;
	}

	public IBuildDefinitionHandle getBuildDefinition() {
		// Same lazy proxy resolution as getOwner, reported under feature ID 2.
		if (buildDefinition != null && ((EObject) buildDefinition).eIsProxy()) {
			InternalEObject oldBuildDefinition = (InternalEObject) buildDefinition;
			buildDefinition = (IBuildDefinitionHandle) eResolveProxy(oldBuildDefinition);
			if (buildDefinition != oldBuildDefinition) {
				if (eNotificationRequired())
					eNotify(new ENotificationImpl(this, Notification.RESOLVE, 2, oldBuildDefinition,
							buildDefinition));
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
		boolean oldBuildDefinitionESet = (ALL_FLAGS & BUILD_DEFINITION_ESETFLAG) != 0;
		ALL_FLAGS |= BUILD_DEFINITION_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 2, oldBuildDefinition, buildDefinition,
					!oldBuildDefinitionESet));
	}

	/**
	 * Clears the reference to null and drops bit 4; a later getBuildDefinition then returns null.
	 */
	public void unsetBuildDefinition() {
		IBuildDefinitionHandle oldBuildDefinition = buildDefinition;
		boolean oldBuildDefinitionESet = (ALL_FLAGS & BUILD_DEFINITION_ESETFLAG) != 0;
		buildDefinition = null;
		ALL_FLAGS &= ~BUILD_DEFINITION_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 2, oldBuildDefinition, null,
					oldBuildDefinitionESet));
	}

	public boolean isSetBuildDefinition() {
		return (ALL_FLAGS & BUILD_DEFINITION_ESETFLAG) != 0;
	}

	public IWorkspaceHandle getWorkspace() {
		// Same lazy proxy resolution as getOwner, reported under feature ID 3.
		if (workspace != null && ((EObject) workspace).eIsProxy()) {
			InternalEObject oldWorkspace = (InternalEObject) workspace;
			workspace = (IWorkspaceHandle) eResolveProxy(oldWorkspace);
			if (workspace != oldWorkspace) {
				if (eNotificationRequired())
					eNotify(new ENotificationImpl(this, Notification.RESOLVE, 3, oldWorkspace, workspace));
			}
		}
		return workspace;
	}

	public IWorkspaceHandle basicGetWorkspace() {
		return workspace;
	}

	public void setWorkspace(IWorkspaceHandle newWorkspace) {
		IWorkspaceHandle oldWorkspace = workspace;
		workspace = newWorkspace;
		boolean oldWorkspaceESet = (ALL_FLAGS & WORKSPACE_ESETFLAG) != 0;
		ALL_FLAGS |= WORKSPACE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 3, oldWorkspace, workspace, !oldWorkspaceESet));
	}

	public void unsetWorkspace() {
		IWorkspaceHandle oldWorkspace = workspace;
		boolean oldWorkspaceESet = (ALL_FLAGS & WORKSPACE_ESETFLAG) != 0;
		workspace = null;
		ALL_FLAGS &= ~WORKSPACE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 3, oldWorkspace, null, oldWorkspaceESet));
	}

	public boolean isSetWorkspace() {
		return (ALL_FLAGS & WORKSPACE_ESETFLAG) != 0;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String newLabel) {
		String oldLabel = label;
		label = newLabel;
		boolean oldLabelESet = (ALL_FLAGS & LABEL_ESETFLAG) != 0;
		ALL_FLAGS |= LABEL_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 4, oldLabel, label, !oldLabelESet));
	}

	public void unsetLabel() {
		String oldLabel = label;
		boolean oldLabelESet = (ALL_FLAGS & LABEL_ESETFLAG) != 0;
		// Restores the empty-string default and clears bit 16, so toString prints "<unset>" for
		// the label from then on.
		label = LABEL_EDEFAULT;
		ALL_FLAGS &= ~LABEL_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 4, oldLabel, LABEL_EDEFAULT, oldLabelESet));
	}

	public boolean isSetLabel() {
		return (ALL_FLAGS & LABEL_ESETFLAG) != 0;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String newDescription) {
		String oldDescription = description;
		description = newDescription;
		boolean oldDescriptionESet = (ALL_FLAGS & DESCRIPTION_ESETFLAG) != 0;
		ALL_FLAGS |= DESCRIPTION_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 5, oldDescription, description,
					!oldDescriptionESet));
	}

	public void unsetDescription() {
		String oldDescription = description;
		boolean oldDescriptionESet = (ALL_FLAGS & DESCRIPTION_ESETFLAG) != 0;
		description = DESCRIPTION_EDEFAULT;
		ALL_FLAGS &= ~DESCRIPTION_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 5, oldDescription, DESCRIPTION_EDEFAULT,
					oldDescriptionESet));
	}

	public boolean isSetDescription() {
		return (ALL_FLAGS & DESCRIPTION_ESETFLAG) != 0;
	}

	public String getModifiedTimestamp() {
		return modifiedTimestamp;
	}

	public void setModifiedTimestamp(String newModifiedTimestamp) {
		String oldModifiedTimestamp = modifiedTimestamp;
		// The timestamp is kept as an opaque string; no format is checked here.
		modifiedTimestamp = newModifiedTimestamp;
		boolean oldModifiedTimestampESet = (ALL_FLAGS & MODIFIED_TIMESTAMP_ESETFLAG) != 0;
		ALL_FLAGS |= MODIFIED_TIMESTAMP_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 6, oldModifiedTimestamp,
					modifiedTimestamp, !oldModifiedTimestampESet));
	}

	public void unsetModifiedTimestamp() {
		String oldModifiedTimestamp = modifiedTimestamp;
		boolean oldModifiedTimestampESet = (ALL_FLAGS & MODIFIED_TIMESTAMP_ESETFLAG) != 0;
		modifiedTimestamp = MODIFIED_TIMESTAMP_EDEFAULT;
		ALL_FLAGS &= ~MODIFIED_TIMESTAMP_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 6, oldModifiedTimestamp,
					MODIFIED_TIMESTAMP_EDEFAULT, oldModifiedTimestampESet));
	}

	public boolean isSetModifiedTimestamp() {
		return (ALL_FLAGS & MODIFIED_TIMESTAMP_ESETFLAG) != 0;
	}

	public List getBuildableFileDescs() {
		if (buildableFileDescs == null) {
			// An unsettable, proxy-resolving, non-containment list whose elements must be
			// IBuildableFileDesc2, registered as feature 7 of this object.
			buildableFileDescs = new EObjectResolvingEList.Unsettable(IBuildableFileDesc2.class, this, 7);
		}
		return buildableFileDescs;
	}

	public void unsetBuildableFileDescs() {
		// Only an existing list is unset; calling this before getBuildableFileDescs leaves the
		// field null.
		if (buildableFileDescs != null)
			((InternalEList.Unsettable) buildableFileDescs).unset();
	}

	public boolean isSetBuildableFileDescs() {
		return buildableFileDescs != null && ((InternalEList.Unsettable) buildableFileDescs).isSet();
	}

	public List getCriteria() {
		if (criteria == null) {
			// Same kind of list as buildableFileDescs, typed to IBuildableSubsetCriteria2 and
			// registered as feature 8.
			criteria = new EObjectResolvingEList.Unsettable(IBuildableSubsetCriteria2.class, this, 8);
		}
		return criteria;
	}

	public void unsetCriteria() {
		if (criteria != null)
			((InternalEList.Unsettable) criteria).unset();
	}

	public boolean isSetCriteria() {
		return criteria != null && ((InternalEList.Unsettable) criteria).isSet();
	}

	public Map getProperties() {
		if (properties == null) {
			// The entries are StringToStringMapEntryImpl objects of the STRING_TO_STRING_MAP_ENTRY
			// class, and the map is registered as feature 9.
			properties = new EcoreEMap.Unsettable(BuildablesubsetPackage.Literals.STRING_TO_STRING_MAP_ENTRY,
					StringToStringMapEntryImpl.class, this, 9);
		}
		// Callers receive the java.util.Map view; eGet with coreType true and eInverseRemove reach
		// the underlying EMap through EMap.InternalMapView.eMap().
		return properties.map();
	}

	public void unsetProperties() {
		if (properties != null)
			((InternalEList.Unsettable) properties).unset();
	}

	public boolean isSetProperties() {
		return properties != null && ((InternalEList.Unsettable) properties).isSet();
	}

	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		switch (featureID) {
		case 9:
			// Map entries are held as contained objects, so an inverse removal for feature 9 takes
			// the entry out of the entry list without further inverse handshakes; every other
			// feature ID is passed to the superclass.
			return ((InternalEList) ((EMap.InternalMapView) getProperties()).eMap()).basicRemove(otherEnd, msgs);
		default:
			return super.eInverseRemove(otherEnd, featureID, msgs);
		}
	}

	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
		case 0:
			// With resolve false, eGet returns a possibly unresolved proxy and sends no RESOLVE
			// notification.
			if (resolve)
				return getOwner();
			return basicGetOwner();
		case 1:
			return getVisibility();
		case 2:
			if (resolve)
				return getBuildDefinition();
			return basicGetBuildDefinition();
		case 3:
			if (resolve)
				return getWorkspace();
			return basicGetWorkspace();
		case 4:
			return getLabel();
		case 5:
			return getDescription();
		case 6:
			return getModifiedTimestamp();
		case 7:
			return getBuildableFileDescs();
		case 8:
			return getCriteria();
		case 9:
			// coreType true returns the EMap of entry objects, which EMF serialization and
			// reflection expect; otherwise the plain Map view is returned.
			if (coreType)
				return ((EMap.InternalMapView) getProperties()).eMap();
			else
				return getProperties();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
		case 0:
			// Each single-valued case casts newValue to the feature's type, so a value of the
			// wrong type fails with ClassCastException before any state changes.
			setOwner((IContributorHandle) newValue);
			return;
		case 1:
			setVisibility((Visibility) newValue);
			return;
		case 2:
			setBuildDefinition((IBuildDefinitionHandle) newValue);
			return;
		case 3:
			setWorkspace((IWorkspaceHandle) newValue);
			return;
		case 4:
			setLabel((String) newValue);
			return;
		case 5:
			setDescription((String) newValue);
			return;
		case 6:
			setModifiedTimestamp((String) newValue);
			return;
		case 7:
			// A list feature is replaced by clearing the existing list and then adding every
			// element of newValue, which must be a Collection.
			getBuildableFileDescs().clear();
			getBuildableFileDescs().addAll((Collection) newValue);
			return;
		case 8:
			getCriteria().clear();
			getCriteria().addAll((Collection) newValue);
			return;
		case 9:
			((EStructuralFeature.Setting) ((EMap.InternalMapView) getProperties()).eMap()).set(newValue);
			return;
		}
		// Feature IDs outside 0 to 9 are handled by the superclass.
		super.eSet(featureID, newValue);
	}

	public void eUnset(int featureID) {
		switch (featureID) {
		case 0:
			// Each case calls the matching unset method, so defaults and flag bits are restored
			// exactly as when those methods are called directly.
			unsetOwner();
			return;
		case 1:
			unsetVisibility();
			return;
		case 2:
			unsetBuildDefinition();
			return;
		case 3:
			unsetWorkspace();
			return;
		case 4:
			unsetLabel();
			return;
		case 5:
			unsetDescription();
			return;
		case 6:
			unsetModifiedTimestamp();
			return;
		case 7:
			unsetBuildableFileDescs();
			return;
		case 8:
			unsetCriteria();
			return;
		case 9:
			unsetProperties();
			return;
		}
		super.eUnset(featureID);
	}

	public boolean eIsSet(int featureID) {
		switch (featureID) {
		case 0:
			// Single-valued features report their ALL_FLAGS bit, while features 7 to 9 report
			// false until their collection exists and has been set.
			return isSetOwner();
		case 1:
			return isSetVisibility();
		case 2:
			return isSetBuildDefinition();
		case 3:
			return isSetWorkspace();
		case 4:
			return isSetLabel();
		case 5:
			return isSetDescription();
		case 6:
			return isSetModifiedTimestamp();
		case 7:
			return isSetBuildableFileDescs();
		case 8:
			return isSetCriteria();
		case 9:
			return isSetProperties();
		}
		return super.eIsSet(featureID);
	}

	public String toString() {
		// For a proxy only the superclass text is printed, without the attribute values.
		if (eIsProxy())
			return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (visibility: ");
		// Only visibility and the three strings are printed, and "<unset>" is shown when the bit
		// is clear, even if the field holds a value. For example, with only the label set to "A",
		// the text ends in "(visibility: <unset>, label: A, description: <unset>,
		// modifiedTimestamp: <unset>)".
		if ((ALL_FLAGS & VISIBILITY_ESETFLAG) != 0)
			result.append(visibility);
		else
			result.append("<unset>");
		result.append(", label: ");
		if ((ALL_FLAGS & LABEL_ESETFLAG) != 0)
			result.append(label);
		else
			result.append("<unset>");
		result.append(", description: ");
		if ((ALL_FLAGS & DESCRIPTION_ESETFLAG) != 0)
			result.append(description);
		else
			result.append("<unset>");
		result.append(", modifiedTimestamp: ");
		if ((ALL_FLAGS & MODIFIED_TIMESTAMP_ESETFLAG) != 0)
			result.append(modifiedTimestamp);
		else
			result.append("<unset>");
		result.append(')');
		return result.toString();
	}

} //BuildableSubset2Impl
