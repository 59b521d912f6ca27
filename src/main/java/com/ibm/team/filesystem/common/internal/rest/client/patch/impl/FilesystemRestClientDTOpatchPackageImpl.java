/*
 * Builds and serves the patch DTO model at run time. init() yields a cached instance, a package
 * found in the EMF registry under eNS_URI, or a new package whose build() runs after the package
 * has been stored. createPackageContents() creates the seventeen EClasses first and then their
 * attributes and references. The getters return those EClasses, or look features up on them by
 * name. The DTO implementations and the factory read all of it through
 * FilesystemRestClientDTOpatchPackage.eINSTANCE.
 */
package com.ibm.team.filesystem.common.internal.rest.client.patch.impl;

import com.ibm.team.filesystem.common.internal.rest.DTOPackageSupport;
import com.ibm.team.filesystem.common.internal.rest.client.patch.AbortCurrentPatchResultDTO;
import com.ibm.team.filesystem.common.internal.rest.client.patch.AcceptQueueDTO;
import com.ibm.team.filesystem.common.internal.rest.client.patch.ChangeDetailDTO;
import com.ibm.team.filesystem.common.internal.rest.client.patch.ChangeSetSourceDTO;
import com.ibm.team.filesystem.common.internal.rest.client.patch.ContentChangeDetailDTO;
import com.ibm.team.filesystem.common.internal.rest.client.patch.ContentTypeChangeDetailDTO;
import com.ibm.team.filesystem.common.internal.rest.client.patch.CurrentPatchDTO;
import com.ibm.team.filesystem.common.internal.rest.client.patch.EncodingChangeDetailDTO;
import com.ibm.team.filesystem.common.internal.rest.client.patch.ExecuteBitChangeDetailDTO;
import com.ibm.team.filesystem.common.internal.rest.client.patch.FilesystemRestClientDTOpatchFactory;
import com.ibm.team.filesystem.common.internal.rest.client.patch.FilesystemRestClientDTOpatchPackage;
import com.ibm.team.filesystem.common.internal.rest.client.patch.LineDelimiterChangeDetailDTO;
import com.ibm.team.filesystem.common.internal.rest.client.patch.MoveChangeDetailDTO;
import com.ibm.team.filesystem.common.internal.rest.client.patch.PageDescriptorDTO;
import com.ibm.team.filesystem.common.internal.rest.client.patch.ProcessAcceptQueueResultDTO;
import com.ibm.team.filesystem.common.internal.rest.client.patch.PropertyChangeDetailDTO;
import com.ibm.team.filesystem.common.internal.rest.client.patch.SymbolicLinkChangeDetailDTO;
import com.ibm.team.filesystem.common.internal.rest.client.patch.UpdateCurrentPatchResultDTO;
import com.ibm.team.filesystem.common.internal.rest.client.patch.VersionableChangeDTO;
import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EcorePackage;

/**
 * Builds the EClasses of the patch DTOs once, registers the package under its namespace URI and
 * freezes it.
 */
public class FilesystemRestClientDTOpatchPackageImpl extends DTOPackageSupport implements FilesystemRestClientDTOpatchPackage {

	/**
	 * One field per DTO type, each null until createPackageContents() assigns it. Both the EClass
	 * getters and the feature getters read these fields, so calling a feature getter earlier
	 * throws NullPointerException.
	 */
	private EClass abortCurrentPatchResultDTOEClass;

	private EClass acceptQueueDTOEClass;

	private EClass changeDetailDTOEClass;

	private EClass changeSetSourceDTOEClass;

	private EClass contentChangeDetailDTOEClass;

	private EClass contentTypeChangeDetailDTOEClass;

	private EClass currentPatchDTOEClass;

	private EClass encodingChangeDetailDTOEClass;

	private EClass executeBitChangeDetailDTOEClass;

	private EClass lineDelimiterChangeDetailDTOEClass;

	private EClass moveChangeDetailDTOEClass;

	private EClass pageDescriptorDTOEClass;

	private EClass processAcceptQueueResultDTOEClass;

	private EClass propertyChangeDetailDTOEClass;

	private EClass symbolicLinkChangeDetailDTOEClass;

	private EClass updateCurrentPatchResultDTOEClass;

	private EClass versionableChangeDTOEClass;

	/**
	 * Private, so init() is the only way to get a package. Passing
	 * FilesystemRestClientDTOpatchFactory.eINSTANCE here initializes that interface, and its
	 * FilesystemRestClientDTOpatchFactoryImpl.init() runs before this package has any classes.
	 */
	private FilesystemRestClientDTOpatchPackageImpl() {
		super(eNS_URI, FilesystemRestClientDTOpatchFactory.eINSTANCE);
	}

	/**
	 * Cache for init(); it is read and written only inside the static synchronized init(), under
	 * the class lock.
	 */
	private static FilesystemRestClientDTOpatchPackage instance;

	/**
	 * Synchronized so that two threads starting at once cannot each construct and build a package;
	 * the second thread waits and then returns the first one's result.
	 */
	public static synchronized FilesystemRestClientDTOpatchPackage init() {
		if (instance != null) {
			return instance;
		}
		// A package already registered under eNS_URI is adopted and cached without building
		// anything; a descriptor, or any other kind of entry, fails the instanceof test.
		Object registered = EPackage.Registry.INSTANCE.get(eNS_URI);
		if (registered instanceof FilesystemRestClientDTOpatchPackage) {
			instance = (FilesystemRestClientDTOpatchPackage) registered;
			return instance;
		}
		FilesystemRestClientDTOpatchPackageImpl thePackage = new FilesystemRestClientDTOpatchPackageImpl();
		// Stored before build() runs, so a call back into init() on this thread during building,
		// which the reentrant lock allows, returns this package instead of constructing a second
		// one.
		instance = thePackage;
		thePackage.build();
		return thePackage;
	}

	/**
	 * Fills the package in two passes, first all EClasses and then their features. The passes
	 * cannot be interleaved freely, because each newReference call takes its target EClass from a
	 * field that must already be set.
	 */
	@Override
	protected void createPackageContents() {
		// The name, prefix and URI come from the interface constants, so they agree with the URI
		// that init() and the factory use for registry lookups.
		setName(eNAME);
		setNsPrefix(eNS_PREFIX);
		setNsURI(eNS_URI);
		// Seventeen classes are created, one per DTO interface, in alphabetical order; nine of
		// them, this one among them, receive no features below.
		abortCurrentPatchResultDTOEClass = newClass("AbortCurrentPatchResultDTO", AbortCurrentPatchResultDTO.class, false); //$NON-NLS-1$
		acceptQueueDTOEClass = newClass("AcceptQueueDTO", AcceptQueueDTO.class, false); //$NON-NLS-1$
		changeDetailDTOEClass = newClass("ChangeDetailDTO", ChangeDetailDTO.class, false); //$NON-NLS-1$
		changeSetSourceDTOEClass = newClass("ChangeSetSourceDTO", ChangeSetSourceDTO.class, false); //$NON-NLS-1$
		contentChangeDetailDTOEClass = newClass("ContentChangeDetailDTO", ContentChangeDetailDTO.class, false); //$NON-NLS-1$
		contentTypeChangeDetailDTOEClass = newClass("ContentTypeChangeDetailDTO", ContentTypeChangeDetailDTO.class, false); //$NON-NLS-1$
		currentPatchDTOEClass = newClass("CurrentPatchDTO", CurrentPatchDTO.class, false); //$NON-NLS-1$
		encodingChangeDetailDTOEClass = newClass("EncodingChangeDetailDTO", EncodingChangeDetailDTO.class, false); //$NON-NLS-1$
		executeBitChangeDetailDTOEClass = newClass("ExecuteBitChangeDetailDTO", ExecuteBitChangeDetailDTO.class, false); //$NON-NLS-1$
		lineDelimiterChangeDetailDTOEClass = newClass("LineDelimiterChangeDetailDTO", LineDelimiterChangeDetailDTO.class, false); //$NON-NLS-1$
		moveChangeDetailDTOEClass = newClass("MoveChangeDetailDTO", MoveChangeDetailDTO.class, false); //$NON-NLS-1$
		pageDescriptorDTOEClass = newClass("PageDescriptorDTO", PageDescriptorDTO.class, false); //$NON-NLS-1$
		processAcceptQueueResultDTOEClass = newClass("ProcessAcceptQueueResultDTO", ProcessAcceptQueueResultDTO.class, false); //$NON-NLS-1$
		propertyChangeDetailDTOEClass = newClass("PropertyChangeDetailDTO", PropertyChangeDetailDTO.class, false); //$NON-NLS-1$
		symbolicLinkChangeDetailDTOEClass = newClass("SymbolicLinkChangeDetailDTO", SymbolicLinkChangeDetailDTO.class, false); //$NON-NLS-1$
		updateCurrentPatchResultDTOEClass = newClass("UpdateCurrentPatchResultDTO", UpdateCurrentPatchResultDTO.class, false); //$NON-NLS-1$
		versionableChangeDTOEClass = newClass("VersionableChangeDTO", VersionableChangeDTO.class, false); //$NON-NLS-1$
		// The final flag is true exactly for the features whose DTO getter returns a List: here
		// acceptQueue is many-valued, while currentPatch and pageDescriptor below are
		// single-valued.
		newReference(acceptQueueDTOEClass, "acceptQueue", changeSetSourceDTOEClass, true); //$NON-NLS-1$
		newReference(acceptQueueDTOEClass, "currentPatch", currentPatchDTOEClass, false); //$NON-NLS-1$
		newReference(acceptQueueDTOEClass, "pageDescriptor", pageDescriptorDTOEClass, false); //$NON-NLS-1$
		// The names given here are the keys the getters further down pass to
		// getEStructuralFeature, so renaming one here without changing the matching getter makes
		// that getter return null.
		newAttribute(changeDetailDTOEClass, "id", EcorePackage.Literals.ESTRING, false); //$NON-NLS-1$
		newAttribute(changeDetailDTOEClass, "kind", EcorePackage.Literals.ESTRING, false); //$NON-NLS-1$
		// EBOOLEAN features are read by isResolved() and isCancelled() with a Boolean cast and
		// unboxing.
		newAttribute(changeDetailDTOEClass, "resolved", EcorePackage.Literals.EBOOLEAN, false); //$NON-NLS-1$
		newAttribute(changeSetSourceDTOEClass, "sourceId", EcorePackage.Literals.ESTRING, false); //$NON-NLS-1$
		newAttribute(changeSetSourceDTOEClass, "sourceType", EcorePackage.Literals.ESTRING, false); //$NON-NLS-1$
		// Targets versionableChangeDTOEClass, the last class created above, so this line works
		// only after every newClass call.
		newReference(currentPatchDTOEClass, "changes", versionableChangeDTOEClass, true); //$NON-NLS-1$
		newAttribute(currentPatchDTOEClass, "componentId", EcorePackage.Literals.ESTRING, false); //$NON-NLS-1$
		newReference(currentPatchDTOEClass, "source", changeSetSourceDTOEClass, false); //$NON-NLS-1$
		newAttribute(currentPatchDTOEClass, "targetChangeSetId", EcorePackage.Literals.ESTRING, false); //$NON-NLS-1$
		newAttribute(currentPatchDTOEClass, "workspaceId", EcorePackage.Literals.ESTRING, false); //$NON-NLS-1$
		// The same feature name on three classes gives three separate features, and the getters
		// look each one up on its own EClass.
		newReference(processAcceptQueueResultDTOEClass, "currentPatch", currentPatchDTOEClass, false); //$NON-NLS-1$
		newAttribute(propertyChangeDetailDTOEClass, "type", EcorePackage.Literals.ESTRING, false); //$NON-NLS-1$
		newAttribute(updateCurrentPatchResultDTOEClass, "cancelled", EcorePackage.Literals.EBOOLEAN, false); //$NON-NLS-1$
		newReference(updateCurrentPatchResultDTOEClass, "currentPatch", currentPatchDTOEClass, false); //$NON-NLS-1$
		// Many-valued string attributes such as this one, childChanges and incidentals surface as
		// List<String> in the DTOs, which declare no setters for them.
		newAttribute(updateCurrentPatchResultDTOEClass, "resolvedChangeDetailIds", EcorePackage.Literals.ESTRING, true); //$NON-NLS-1$
		newAttribute(updateCurrentPatchResultDTOEClass, "resolvedVersionableIds", EcorePackage.Literals.ESTRING, true); //$NON-NLS-1$
		newReference(versionableChangeDTOEClass, "changeDetails", changeDetailDTOEClass, true); //$NON-NLS-1$
		newAttribute(versionableChangeDTOEClass, "changeType", EcorePackage.Literals.ESTRING, false); //$NON-NLS-1$
		newAttribute(versionableChangeDTOEClass, "childChanges", EcorePackage.Literals.ESTRING, true); //$NON-NLS-1$
		newAttribute(versionableChangeDTOEClass, "configurationStateId", EcorePackage.Literals.ESTRING, false); //$NON-NLS-1$
		newAttribute(versionableChangeDTOEClass, "dependsOnId", EcorePackage.Literals.ESTRING, false); //$NON-NLS-1$
		newAttribute(versionableChangeDTOEClass, "incidentals", EcorePackage.Literals.ESTRING, true); //$NON-NLS-1$
		// Distinct from ChangeDetailDTO's kind and resolved features;
		// getVersionableChangeDTO_Kind() finds this one because it searches
		// versionableChangeDTOEClass.
		newAttribute(versionableChangeDTOEClass, "kind", EcorePackage.Literals.ESTRING, false); //$NON-NLS-1$
		newAttribute(versionableChangeDTOEClass, "name", EcorePackage.Literals.ESTRING, false); //$NON-NLS-1$
		newAttribute(versionableChangeDTOEClass, "parentPathHint", EcorePackage.Literals.ESTRING, false); //$NON-NLS-1$
		newAttribute(versionableChangeDTOEClass, "resolved", EcorePackage.Literals.EBOOLEAN, false); //$NON-NLS-1$
		newAttribute(versionableChangeDTOEClass, "versionableItemId", EcorePackage.Literals.ESTRING, false); //$NON-NLS-1$
		newAttribute(versionableChangeDTOEClass, "versionableType", EcorePackage.Literals.ESTRING, false); //$NON-NLS-1$
	}

	/**
	 * The plain EClass getters return the field as it is, so they give null before
	 * createPackageContents() has run.
	 */
	public EClass getAbortCurrentPatchResultDTO() {
		return abortCurrentPatchResultDTOEClass;
	}

	public EClass getAcceptQueueDTO() {
		return acceptQueueDTOEClass;
	}

	/**
	 * The feature getters search the EClass by name on every call. The cast to EReference or
	 * EAttribute must match whether newReference or newAttribute made the feature, or a
	 * ClassCastException follows.
	 */
	public EReference getAcceptQueueDTO_AcceptQueue() {
		return (EReference) acceptQueueDTOEClass.getEStructuralFeature("acceptQueue"); //$NON-NLS-1$
	}

	public EReference getAcceptQueueDTO_CurrentPatch() {
		return (EReference) acceptQueueDTOEClass.getEStructuralFeature("currentPatch"); //$NON-NLS-1$
	}

	public EReference getAcceptQueueDTO_PageDescriptor() {
		return (EReference) acceptQueueDTOEClass.getEStructuralFeature("pageDescriptor"); //$NON-NLS-1$
	}

	public EClass getChangeDetailDTO() {
		return changeDetailDTOEClass;
	}

	/**
	 * A name absent from the EClass makes getEStructuralFeature return null, which the cast passes
	 * through; the DTO accessor that hands that null to eGet or eSet then throws.
	 */
	public EAttribute getChangeDetailDTO_Id() {
		return (EAttribute) changeDetailDTOEClass.getEStructuralFeature("id"); //$NON-NLS-1$
	}

	public EAttribute getChangeDetailDTO_Kind() {
		return (EAttribute) changeDetailDTOEClass.getEStructuralFeature("kind"); //$NON-NLS-1$
	}

	public EAttribute getChangeDetailDTO_Resolved() {
		return (EAttribute) changeDetailDTOEClass.getEStructuralFeature("resolved"); //$NON-NLS-1$
	}

	public EClass getChangeSetSourceDTO() {
		return changeSetSourceDTOEClass;
	}

	public EAttribute getChangeSetSourceDTO_SourceId() {
		return (EAttribute) changeSetSourceDTOEClass.getEStructuralFeature("sourceId"); //$NON-NLS-1$
	}

	public EAttribute getChangeSetSourceDTO_SourceType() {
		return (EAttribute) changeSetSourceDTOEClass.getEStructuralFeature("sourceType"); //$NON-NLS-1$
	}

	public EClass getContentChangeDetailDTO() {
		return contentChangeDetailDTOEClass;
	}

	public EClass getContentTypeChangeDetailDTO() {
		return contentTypeChangeDetailDTOEClass;
	}

	public EClass getCurrentPatchDTO() {
		return currentPatchDTOEClass;
	}

	/**
	 * Returns the many-valued reference whose value CurrentPatchDTOImpl.getChanges() casts to
	 * List<VersionableChangeDTO>.
	 */
	public EReference getCurrentPatchDTO_Changes() {
		return (EReference) currentPatchDTOEClass.getEStructuralFeature("changes"); //$NON-NLS-1$
	}

	public EAttribute getCurrentPatchDTO_ComponentId() {
		return (EAttribute) currentPatchDTOEClass.getEStructuralFeature("componentId"); //$NON-NLS-1$
	}

	public EReference getCurrentPatchDTO_Source() {
		return (EReference) currentPatchDTOEClass.getEStructuralFeature("source"); //$NON-NLS-1$
	}

	public EAttribute getCurrentPatchDTO_TargetChangeSetId() {
		return (EAttribute) currentPatchDTOEClass.getEStructuralFeature("targetChangeSetId"); //$NON-NLS-1$
	}

	public EAttribute getCurrentPatchDTO_WorkspaceId() {
		return (EAttribute) currentPatchDTOEClass.getEStructuralFeature("workspaceId"); //$NON-NLS-1$
	}

	public EClass getEncodingChangeDetailDTO() {
		return encodingChangeDetailDTOEClass;
	}

	public EClass getExecuteBitChangeDetailDTO() {
		return executeBitChangeDetailDTOEClass;
	}

	public EClass getLineDelimiterChangeDetailDTO() {
		return lineDelimiterChangeDetailDTOEClass;
	}

	public EClass getMoveChangeDetailDTO() {
		return moveChangeDetailDTOEClass;
	}

	public EClass getPageDescriptorDTO() {
		return pageDescriptorDTOEClass;
	}

	public EClass getProcessAcceptQueueResultDTO() {
		return processAcceptQueueResultDTOEClass;
	}

	/**
	 * Searches processAcceptQueueResultDTOEClass, so it yields that class's own currentPatch
	 * feature, not the one on AcceptQueueDTO or on UpdateCurrentPatchResultDTO.
	 */
	public EReference getProcessAcceptQueueResultDTO_CurrentPatch() {
		return (EReference) processAcceptQueueResultDTOEClass.getEStructuralFeature("currentPatch"); //$NON-NLS-1$
	}

	public EClass getPropertyChangeDetailDTO() {
		return propertyChangeDetailDTOEClass;
	}

	public EAttribute getPropertyChangeDetailDTO_Type() {
		return (EAttribute) propertyChangeDetailDTOEClass.getEStructuralFeature("type"); //$NON-NLS-1$
	}

	public EClass getSymbolicLinkChangeDetailDTO() {
		return symbolicLinkChangeDetailDTOEClass;
	}

	public EClass getUpdateCurrentPatchResultDTO() {
		return updateCurrentPatchResultDTOEClass;
	}

	public EAttribute getUpdateCurrentPatchResultDTO_Cancelled() {
		return (EAttribute) updateCurrentPatchResultDTOEClass.getEStructuralFeature("cancelled"); //$NON-NLS-1$
	}

	public EReference getUpdateCurrentPatchResultDTO_CurrentPatch() {
		return (EReference) updateCurrentPatchResultDTOEClass.getEStructuralFeature("currentPatch"); //$NON-NLS-1$
	}

	/**
	 * This attribute was created with the many flag set, so eGet on it gives a list of strings.
	 */
	public EAttribute getUpdateCurrentPatchResultDTO_ResolvedChangeDetailIds() {
		return (EAttribute) updateCurrentPatchResultDTOEClass.getEStructuralFeature("resolvedChangeDetailIds"); //$NON-NLS-1$
	}

	public EAttribute getUpdateCurrentPatchResultDTO_ResolvedVersionableIds() {
		return (EAttribute) updateCurrentPatchResultDTOEClass.getEStructuralFeature("resolvedVersionableIds"); //$NON-NLS-1$
	}

	public EClass getVersionableChangeDTO() {
		return versionableChangeDTOEClass;
	}

	/**
	 * Links each VersionableChangeDTO to its ChangeDetailDTO entries; it is many-valued, like
	 * changes on CurrentPatchDTO.
	 */
	public EReference getVersionableChangeDTO_ChangeDetails() {
		return (EReference) versionableChangeDTOEClass.getEStructuralFeature("changeDetails"); //$NON-NLS-1$
	}

	public EAttribute getVersionableChangeDTO_ChangeType() {
		return (EAttribute) versionableChangeDTOEClass.getEStructuralFeature("changeType"); //$NON-NLS-1$
	}

	public EAttribute getVersionableChangeDTO_ChildChanges() {
		return (EAttribute) versionableChangeDTOEClass.getEStructuralFeature("childChanges"); //$NON-NLS-1$
	}

	public EAttribute getVersionableChangeDTO_ConfigurationStateId() {
		return (EAttribute) versionableChangeDTOEClass.getEStructuralFeature("configurationStateId"); //$NON-NLS-1$
	}

	public EAttribute getVersionableChangeDTO_DependsOnId() {
		return (EAttribute) versionableChangeDTOEClass.getEStructuralFeature("dependsOnId"); //$NON-NLS-1$
	}

	/**
	 * incidentals is many-valued, so the values of this EAttribute come back as a list.
	 */
	public EAttribute getVersionableChangeDTO_Incidentals() {
		return (EAttribute) versionableChangeDTOEClass.getEStructuralFeature("incidentals"); //$NON-NLS-1$
	}

	public EAttribute getVersionableChangeDTO_Kind() {
		return (EAttribute) versionableChangeDTOEClass.getEStructuralFeature("kind"); //$NON-NLS-1$
	}

	public EAttribute getVersionableChangeDTO_Name() {
		return (EAttribute) versionableChangeDTOEClass.getEStructuralFeature("name"); //$NON-NLS-1$
	}

	public EAttribute getVersionableChangeDTO_ParentPathHint() {
		return (EAttribute) versionableChangeDTOEClass.getEStructuralFeature("parentPathHint"); //$NON-NLS-1$
	}

	/**
	 * A feature of versionableChangeDTOEClass, separate from getChangeDetailDTO_Resolved() even
	 * though both are named resolved.
	 */
	public EAttribute getVersionableChangeDTO_Resolved() {
		return (EAttribute) versionableChangeDTOEClass.getEStructuralFeature("resolved"); //$NON-NLS-1$
	}

	public EAttribute getVersionableChangeDTO_VersionableItemId() {
		return (EAttribute) versionableChangeDTOEClass.getEStructuralFeature("versionableItemId"); //$NON-NLS-1$
	}

	/**
	 * Each newAttribute or newReference call added above needs a getter of this form here and a
	 * matching declaration in FilesystemRestClientDTOpatchPackage.
	 */
	public EAttribute getVersionableChangeDTO_VersionableType() {
		return (EAttribute) versionableChangeDTOEClass.getEStructuralFeature("versionableType"); //$NON-NLS-1$
	}
}
