/*
 * Builds the Ecore model for the workspace DTOs: nine EClasses, four attributes and seventeen
 * references, the references pointing at classes of the changeset, core and resource packages.
 * init hands out one shared instance, reusing a package already in the EPackage registry under
 * eNS_URI. createPackageContents makes the classes and attributes, and
 * createReferencesToOtherPackages adds the cross-package references. The getters then supply the
 * EClasses and features that the factory and the DTO Impl classes pass to eGet and eSet. Feature
 * getters find features by the same name strings used at creation, which ties these parts
 * together.
 */
package com.ibm.team.filesystem.common.internal.rest.client.workspace.impl;

import com.ibm.team.filesystem.common.internal.rest.DTOPackageSupport;
import com.ibm.team.filesystem.common.internal.rest.client.changeset.impl.FilesystemRestClientDTOchangesetPackageImpl;
import com.ibm.team.filesystem.common.internal.rest.client.core.impl.FilesystemRestClientDTOcorePackageImpl;
import com.ibm.team.filesystem.common.internal.rest.client.resource.impl.FilesystemRestClientDTOresourcePackageImpl;
import com.ibm.team.filesystem.common.internal.rest.client.workspace.BaselineCustomAttributesDTO;
import com.ibm.team.filesystem.common.internal.rest.client.workspace.ChangeSetCustomAttributesDTO;
import com.ibm.team.filesystem.common.internal.rest.client.workspace.ComponentCustomAttributesDTO;
import com.ibm.team.filesystem.common.internal.rest.client.workspace.CreateBaselineResultDTO;
import com.ibm.team.filesystem.common.internal.rest.client.workspace.CreateBaselineSetResultDTO;
import com.ibm.team.filesystem.common.internal.rest.client.workspace.DeleteFoldersInWorkspaceResultDTO;
import com.ibm.team.filesystem.common.internal.rest.client.workspace.FilesystemRestClientDTOworkspaceFactory;
import com.ibm.team.filesystem.common.internal.rest.client.workspace.FilesystemRestClientDTOworkspacePackage;
import com.ibm.team.filesystem.common.internal.rest.client.workspace.GetWorkspaceDetailsErrorDTO;
import com.ibm.team.filesystem.common.internal.rest.client.workspace.MoveFoldersInWorkspaceResultDTO;
import com.ibm.team.filesystem.common.internal.rest.client.workspace.WorkspaceCustomAttributesDTO;
import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EcorePackage;

/**
 * Builds the EClasses of the workspace DTOs once, registers the package under its namespace URI and
 * freezes it.
 */
public class FilesystemRestClientDTOworkspacePackageImpl extends DTOPackageSupport implements FilesystemRestClientDTOworkspacePackage {

	/**
	 * Each EClass field stays null until createPackageContents runs, and the getters below return
	 * the field as is.
	 */
	private EClass baselineCustomAttributesDTOEClass;

	private EClass changeSetCustomAttributesDTOEClass;

	private EClass componentCustomAttributesDTOEClass;

	private EClass createBaselineResultDTOEClass;

	private EClass createBaselineSetResultDTOEClass;

	private EClass deleteFoldersInWorkspaceResultDTOEClass;

	private EClass getWorkspaceDetailsErrorDTOEClass;

	private EClass moveFoldersInWorkspaceResultDTOEClass;

	private EClass workspaceCustomAttributesDTOEClass;

	/**
	 * Private, so init is the only way to obtain an instance. The superclass receives the
	 * namespace URI and the factory's eINSTANCE.
	 */
	private FilesystemRestClientDTOworkspacePackageImpl() {
		super(eNS_URI, FilesystemRestClientDTOworkspaceFactory.eINSTANCE);
	}

	/**
	 * Caches the package for later init calls. It is assigned before build, so it is already
	 * visible while build runs.
	 */
	private static FilesystemRestClientDTOworkspacePackage instance;

	/**
	 * synchronized makes the check-and-create atomic across threads, so concurrent first calls
	 * build the package only once.
	 */
	public static synchronized FilesystemRestClientDTOworkspacePackage init() {
		if (instance != null) {
			return instance;
		}
		// A package already in the global registry under eNS_URI is reused and never built here.
		// An object of another type under that URI falls through to building a new package.
		Object registered = EPackage.Registry.INSTANCE.get(eNS_URI);
		if (registered instanceof FilesystemRestClientDTOworkspacePackage) {
			instance = (FilesystemRestClientDTOworkspacePackage) registered;
			return instance;
		}
		// instance is set before build, so any reentrant init call on this thread during the build
		// returns this package instead of constructing a second. Such a call could come through
		// another package's init.
		FilesystemRestClientDTOworkspacePackageImpl thePackage = new FilesystemRestClientDTOworkspacePackageImpl();
		instance = thePackage;
		thePackage.build();
		return thePackage;
	}

	@Override
	protected void createPackageContents() {
		setName(eNAME);
		setNsPrefix(eNS_PREFIX);
		setNsURI(eNS_URI);
		// All nine EClasses are created before any feature, so that newAttribute and newReference
		// are never passed a null owning class.
		baselineCustomAttributesDTOEClass = newClass("BaselineCustomAttributesDTO", BaselineCustomAttributesDTO.class, false); //$NON-NLS-1$
		changeSetCustomAttributesDTOEClass = newClass("ChangeSetCustomAttributesDTO", ChangeSetCustomAttributesDTO.class, false); //$NON-NLS-1$
		componentCustomAttributesDTOEClass = newClass("ComponentCustomAttributesDTO", ComponentCustomAttributesDTO.class, false); //$NON-NLS-1$
		createBaselineResultDTOEClass = newClass("CreateBaselineResultDTO", CreateBaselineResultDTO.class, false); //$NON-NLS-1$
		createBaselineSetResultDTOEClass = newClass("CreateBaselineSetResultDTO", CreateBaselineSetResultDTO.class, false); //$NON-NLS-1$
		deleteFoldersInWorkspaceResultDTOEClass = newClass("DeleteFoldersInWorkspaceResultDTO", DeleteFoldersInWorkspaceResultDTO.class, false); //$NON-NLS-1$
		getWorkspaceDetailsErrorDTOEClass = newClass("GetWorkspaceDetailsErrorDTO", GetWorkspaceDetailsErrorDTO.class, false); //$NON-NLS-1$
		moveFoldersInWorkspaceResultDTOEClass = newClass("MoveFoldersInWorkspaceResultDTO", MoveFoldersInWorkspaceResultDTO.class, false); //$NON-NLS-1$
		workspaceCustomAttributesDTOEClass = newClass("WorkspaceCustomAttributesDTO", WorkspaceCustomAttributesDTO.class, false); //$NON-NLS-1$
		// Four classes get one attribute each: cancelled on the baseline, delete and move results,
		// and message on the details error. Each name must match the string its getter below
		// passes to getEStructuralFeature, or that getter returns null.
		newAttribute(createBaselineResultDTOEClass, "cancelled", EcorePackage.Literals.EBOOLEAN, false); //$NON-NLS-1$
		newAttribute(deleteFoldersInWorkspaceResultDTOEClass, "cancelled", EcorePackage.Literals.EBOOLEAN, false); //$NON-NLS-1$
		newAttribute(getWorkspaceDetailsErrorDTOEClass, "message", EcorePackage.Literals.ESTRING, false); //$NON-NLS-1$
		newAttribute(moveFoldersInWorkspaceResultDTOEClass, "cancelled", EcorePackage.Literals.EBOOLEAN, false); //$NON-NLS-1$
	}

	/**
	 * The element types come from the changeset, core and resource packages, obtained through
	 * their init methods, so those packages must be able to initialise while this one is being
	 * built.
	 */
	@Override
	protected void createReferencesToOtherPackages() {
		// The last argument is true for each reference that its Impl reads as a List. It is false
		// only for baselineSet, which CreateBaselineSetResultDTOImpl reads as a single
		// BaselineSetDTO.
		newReference(createBaselineResultDTOEClass, "backedUpToShed", FilesystemRestClientDTOchangesetPackageImpl.init().getBackupInShedDTO(), true); //$NON-NLS-1$
		newReference(createBaselineResultDTOEClass, "baselines", FilesystemRestClientDTOcorePackageImpl.init().getBaselineDTO(), true); //$NON-NLS-1$
		newReference(createBaselineResultDTOEClass, "configurationsWithConflicts", FilesystemRestClientDTOcorePackageImpl.init().getConfigurationDescriptorDTO(), true); //$NON-NLS-1$
		newReference(createBaselineResultDTOEClass, "configurationsWithUnCheckedInChanges", FilesystemRestClientDTOcorePackageImpl.init().getConfigurationDescriptorDTO(), true); //$NON-NLS-1$
		newReference(createBaselineResultDTOEClass, "encodingFailures", FilesystemRestClientDTOresourcePackageImpl.init().getEncodingErrorDTO(), true); //$NON-NLS-1$
		newReference(createBaselineResultDTOEClass, "lineDelimiterFailures", FilesystemRestClientDTOresourcePackageImpl.init().getLineDelimiterErrorDTO(), true); //$NON-NLS-1$
		newReference(createBaselineResultDTOEClass, "nonAtomicCheckInOffers", FilesystemRestClientDTOchangesetPackageImpl.init().getNonAtomicCheckInDTO(), true); //$NON-NLS-1$
		newReference(createBaselineResultDTOEClass, "outOfSyncShares", FilesystemRestClientDTOcorePackageImpl.init().getShareDTO(), true); //$NON-NLS-1$
		newReference(createBaselineSetResultDTOEClass, "baselineSet", FilesystemRestClientDTOcorePackageImpl.init().getBaselineSetDTO(), false); //$NON-NLS-1$
		// The delete and move results reuse the names backedUpToShed and outOfSyncShares, but each
		// call creates a separate feature on its own EClass.
		newReference(deleteFoldersInWorkspaceResultDTOEClass, "backedUpToShed", FilesystemRestClientDTOchangesetPackageImpl.init().getBackupInShedDTO(), true); //$NON-NLS-1$
		newReference(deleteFoldersInWorkspaceResultDTOEClass, "outOfSyncShares", FilesystemRestClientDTOcorePackageImpl.init().getShareDTO(), true); //$NON-NLS-1$
		newReference(moveFoldersInWorkspaceResultDTOEClass, "backedUpToShed", FilesystemRestClientDTOchangesetPackageImpl.init().getBackupInShedDTO(), true); //$NON-NLS-1$
		newReference(moveFoldersInWorkspaceResultDTOEClass, "configurationsWithUnCheckedInChanges", FilesystemRestClientDTOcorePackageImpl.init().getConfigurationDescriptorDTO(), true); //$NON-NLS-1$
		newReference(moveFoldersInWorkspaceResultDTOEClass, "encodingFailures", FilesystemRestClientDTOresourcePackageImpl.init().getEncodingErrorDTO(), true); //$NON-NLS-1$
		newReference(moveFoldersInWorkspaceResultDTOEClass, "lineDelimiterFailures", FilesystemRestClientDTOresourcePackageImpl.init().getLineDelimiterErrorDTO(), true); //$NON-NLS-1$
		newReference(moveFoldersInWorkspaceResultDTOEClass, "nonAtomicCheckInOffers", FilesystemRestClientDTOchangesetPackageImpl.init().getNonAtomicCheckInDTO(), true); //$NON-NLS-1$
		newReference(moveFoldersInWorkspaceResultDTOEClass, "outOfSyncShares", FilesystemRestClientDTOcorePackageImpl.init().getShareDTO(), true); //$NON-NLS-1$
	}

	/**
	 * FilesystemRestClientDTOworkspaceFactoryImpl.create compares incoming EClasses against the
	 * values these class getters return.
	 */
	public EClass getBaselineCustomAttributesDTO() {
		return baselineCustomAttributesDTOEClass;
	}

	public EClass getChangeSetCustomAttributesDTO() {
		return changeSetCustomAttributesDTOEClass;
	}

	public EClass getComponentCustomAttributesDTO() {
		return componentCustomAttributesDTOEClass;
	}

	public EClass getCreateBaselineResultDTO() {
		return createBaselineResultDTOEClass;
	}

	/**
	 * Feature getters look the feature up by name on every call and cast it. A name that no longer
	 * matches the one given to newReference yields null, and the DTO accessors that pass it to
	 * eGet then fail.
	 */
	public EReference getCreateBaselineResultDTO_BackedUpToShed() {
		return (EReference) createBaselineResultDTOEClass.getEStructuralFeature("backedUpToShed"); //$NON-NLS-1$
	}

	public EReference getCreateBaselineResultDTO_Baselines() {
		return (EReference) createBaselineResultDTOEClass.getEStructuralFeature("baselines"); //$NON-NLS-1$
	}

	/**
	 * Cast to EAttribute to match the newAttribute call for cancelled. Because the type is
	 * EBOOLEAN, the Impl getter unboxes the value as a Boolean.
	 */
	public EAttribute getCreateBaselineResultDTO_Cancelled() {
		return (EAttribute) createBaselineResultDTOEClass.getEStructuralFeature("cancelled"); //$NON-NLS-1$
	}

	public EReference getCreateBaselineResultDTO_ConfigurationsWithConflicts() {
		return (EReference) createBaselineResultDTOEClass.getEStructuralFeature("configurationsWithConflicts"); //$NON-NLS-1$
	}

	public EReference getCreateBaselineResultDTO_ConfigurationsWithUnCheckedInChanges() {
		return (EReference) createBaselineResultDTOEClass.getEStructuralFeature("configurationsWithUnCheckedInChanges"); //$NON-NLS-1$
	}

	public EReference getCreateBaselineResultDTO_EncodingFailures() {
		return (EReference) createBaselineResultDTOEClass.getEStructuralFeature("encodingFailures"); //$NON-NLS-1$
	}

	public EReference getCreateBaselineResultDTO_LineDelimiterFailures() {
		return (EReference) createBaselineResultDTOEClass.getEStructuralFeature("lineDelimiterFailures"); //$NON-NLS-1$
	}

	public EReference getCreateBaselineResultDTO_NonAtomicCheckInOffers() {
		return (EReference) createBaselineResultDTOEClass.getEStructuralFeature("nonAtomicCheckInOffers"); //$NON-NLS-1$
	}

	public EReference getCreateBaselineResultDTO_OutOfSyncShares() {
		return (EReference) createBaselineResultDTOEClass.getEStructuralFeature("outOfSyncShares"); //$NON-NLS-1$
	}

	public EClass getCreateBaselineSetResultDTO() {
		return createBaselineSetResultDTOEClass;
	}

	/**
	 * baselineSet was created with false as the last newReference argument, which matches the
	 * single-valued getBaselineSet.
	 */
	public EReference getCreateBaselineSetResultDTO_BaselineSet() {
		return (EReference) createBaselineSetResultDTOEClass.getEStructuralFeature("baselineSet"); //$NON-NLS-1$
	}

	public EClass getDeleteFoldersInWorkspaceResultDTO() {
		return deleteFoldersInWorkspaceResultDTOEClass;
	}

	public EReference getDeleteFoldersInWorkspaceResultDTO_BackedUpToShed() {
		return (EReference) deleteFoldersInWorkspaceResultDTOEClass.getEStructuralFeature("backedUpToShed"); //$NON-NLS-1$
	}

	/**
	 * Distinct from the cancelled features of the baseline and move results even though all three
	 * share the name, since each belongs to its own EClass.
	 */
	public EAttribute getDeleteFoldersInWorkspaceResultDTO_Cancelled() {
		return (EAttribute) deleteFoldersInWorkspaceResultDTOEClass.getEStructuralFeature("cancelled"); //$NON-NLS-1$
	}

	public EReference getDeleteFoldersInWorkspaceResultDTO_OutOfSyncShares() {
		return (EReference) deleteFoldersInWorkspaceResultDTOEClass.getEStructuralFeature("outOfSyncShares"); //$NON-NLS-1$
	}

	public EClass getGetWorkspaceDetailsErrorDTO() {
		return getWorkspaceDetailsErrorDTOEClass;
	}

	/**
	 * message is the package's only string attribute, and GetWorkspaceDetailsErrorDTOImpl casts
	 * what eGet returns to String.
	 */
	public EAttribute getGetWorkspaceDetailsErrorDTO_Message() {
		return (EAttribute) getWorkspaceDetailsErrorDTOEClass.getEStructuralFeature("message"); //$NON-NLS-1$
	}

	public EClass getMoveFoldersInWorkspaceResultDTO() {
		return moveFoldersInWorkspaceResultDTOEClass;
	}

	/**
	 * The move result has every reference of the baseline-creation result except baselines and
	 * configurationsWithConflicts, each a separate feature of the move EClass.
	 */
	public EReference getMoveFoldersInWorkspaceResultDTO_BackedUpToShed() {
		return (EReference) moveFoldersInWorkspaceResultDTOEClass.getEStructuralFeature("backedUpToShed"); //$NON-NLS-1$
	}

	public EAttribute getMoveFoldersInWorkspaceResultDTO_Cancelled() {
		return (EAttribute) moveFoldersInWorkspaceResultDTOEClass.getEStructuralFeature("cancelled"); //$NON-NLS-1$
	}

	public EReference getMoveFoldersInWorkspaceResultDTO_ConfigurationsWithUnCheckedInChanges() {
		return (EReference) moveFoldersInWorkspaceResultDTOEClass.getEStructuralFeature("configurationsWithUnCheckedInChanges"); //$NON-NLS-1$
	}

	public EReference getMoveFoldersInWorkspaceResultDTO_EncodingFailures() {
		return (EReference) moveFoldersInWorkspaceResultDTOEClass.getEStructuralFeature("encodingFailures"); //$NON-NLS-1$
	}

	public EReference getMoveFoldersInWorkspaceResultDTO_LineDelimiterFailures() {
		return (EReference) moveFoldersInWorkspaceResultDTOEClass.getEStructuralFeature("lineDelimiterFailures"); //$NON-NLS-1$
	}

	public EReference getMoveFoldersInWorkspaceResultDTO_NonAtomicCheckInOffers() {
		return (EReference) moveFoldersInWorkspaceResultDTOEClass.getEStructuralFeature("nonAtomicCheckInOffers"); //$NON-NLS-1$
	}

	public EReference getMoveFoldersInWorkspaceResultDTO_OutOfSyncShares() {
		return (EReference) moveFoldersInWorkspaceResultDTOEClass.getEStructuralFeature("outOfSyncShares"); //$NON-NLS-1$
	}

	/**
	 * The workspace custom-attributes class has no features, so this is its only getter.
	 */
	public EClass getWorkspaceCustomAttributesDTO() {
		return workspaceCustomAttributesDTOEClass;
	}
}
