/*
 * Defines the conflict model at run time. init() hands out one package instance, creating it on
 * first use unless EMF's registry already holds one under eNS_URI. Creation calls build(),
 * inherited from DTOPackageSupport. The two overridden hooks then declare the seven EClasses with
 * their in-package features, and add the features typed by the core, changeset and resource
 * packages after calling those packages' own init(). The EClasses are kept in fields and returned
 * directly. Every feature getter instead looks its feature up by name on the owning EClass, so the
 * name strings in newAttribute or newReference and in the getters must agree.
 */
package com.ibm.team.filesystem.common.internal.rest.client.conflict.impl;

import com.ibm.team.filesystem.common.internal.rest.DTOPackageSupport;
import com.ibm.team.filesystem.common.internal.rest.client.changeset.impl.FilesystemRestClientDTOchangesetPackageImpl;
import com.ibm.team.filesystem.common.internal.rest.client.conflict.AutoResolveLocalConflictsResultDTO;
import com.ibm.team.filesystem.common.internal.rest.client.conflict.ConflictedChangeDTO;
import com.ibm.team.filesystem.common.internal.rest.client.conflict.FailedMergeDTO;
import com.ibm.team.filesystem.common.internal.rest.client.conflict.FilesystemRestClientDTOconflictFactory;
import com.ibm.team.filesystem.common.internal.rest.client.conflict.FilesystemRestClientDTOconflictPackage;
import com.ibm.team.filesystem.common.internal.rest.client.conflict.ResolveAsMergedResultDTO;
import com.ibm.team.filesystem.common.internal.rest.client.conflict.ResolveAutoMergeResultDTO;
import com.ibm.team.filesystem.common.internal.rest.client.conflict.ResolveWithProposedEvaluationDTO;
import com.ibm.team.filesystem.common.internal.rest.client.conflict.ResolveWithProposedResultDTO;
import com.ibm.team.filesystem.common.internal.rest.client.core.impl.FilesystemRestClientDTOcorePackageImpl;
import com.ibm.team.filesystem.common.internal.rest.client.resource.impl.FilesystemRestClientDTOresourcePackageImpl;
import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EcorePackage;

/**
 * Builds the EClasses of the conflict DTOs once, registers the package under its namespace URI and
 * freezes it.
 */
public class FilesystemRestClientDTOconflictPackageImpl extends DTOPackageSupport implements FilesystemRestClientDTOconflictPackage {

	/**
	 * EClass handles are set in createPackageContents and are null before it runs. The getters
	 * return them as they are, and the factory's create compares against them by identity.
	 */
	private EClass autoResolveLocalConflictsResultDTOEClass;

	private EClass conflictedChangeDTOEClass;

	private EClass failedMergeDTOEClass;

	private EClass resolveAsMergedResultDTOEClass;

	private EClass resolveAutoMergeResultDTOEClass;

	private EClass resolveWithProposedEvaluationDTOEClass;

	private EClass resolveWithProposedResultDTOEClass;

	/**
	 * Being private, this makes init() the only way to get an instance. Evaluating
	 * FilesystemRestClientDTOconflictFactory.eINSTANCE for the superclass initializes the factory
	 * if that has not happened yet.
	 */
	private FilesystemRestClientDTOconflictPackageImpl() {
		super(eNS_URI, FilesystemRestClientDTOconflictFactory.eINSTANCE);
	}

	/**
	 * Caches the result of init(); it is guarded by the class-level lock that the static
	 * synchronized init() holds.
	 */
	private static FilesystemRestClientDTOconflictPackage instance;

	/**
	 * The first call fixes the instance and later calls return it; synchronization keeps two
	 * threads from both building the package.
	 */
	public static synchronized FilesystemRestClientDTOconflictPackage init() {
		if (instance != null) {
			return instance;
		}
		// A package already registered under the same URI is adopted, rather than building a
		// second one with the same namespace, provided it implements this interface.
		Object registered = EPackage.Registry.INSTANCE.get(eNS_URI);
		if (registered instanceof FilesystemRestClientDTOconflictPackage) {
			instance = (FilesystemRestClientDTOconflictPackage) registered;
			return instance;
		}
		FilesystemRestClientDTOconflictPackageImpl thePackage = new FilesystemRestClientDTOconflictPackageImpl();
		// The instance is stored before build() runs. Java locks are reentrant, so any init() call
		// reached on this thread while build() is running returns this same, partly built object
		// rather than starting a second build. If build() throws, instance still points at this
		// object, and later calls return it without building again.
		instance = thePackage;
		thePackage.build();
		return thePackage;
	}

	@Override
	protected void createPackageContents() {
		// Name, prefix and URI come from the interface constants, so the model carries the
		// identity that init() and the factory look up.
		setName(eNAME);
		setNsPrefix(eNS_PREFIX);
		setNsURI(eNS_URI);
		// All seven EClasses are created before any feature, because the newReference calls below
		// use them as reference types. For example, missingStorageMergers is typed by
		// failedMergeDTOEClass, which would still be null if its assignment came later.
		autoResolveLocalConflictsResultDTOEClass = newClass("AutoResolveLocalConflictsResultDTO", AutoResolveLocalConflictsResultDTO.class, false); //$NON-NLS-1$
		conflictedChangeDTOEClass = newClass("ConflictedChangeDTO", ConflictedChangeDTO.class, false); //$NON-NLS-1$
		failedMergeDTOEClass = newClass("FailedMergeDTO", FailedMergeDTO.class, false); //$NON-NLS-1$
		resolveAsMergedResultDTOEClass = newClass("ResolveAsMergedResultDTO", ResolveAsMergedResultDTO.class, false); //$NON-NLS-1$
		resolveAutoMergeResultDTOEClass = newClass("ResolveAutoMergeResultDTO", ResolveAutoMergeResultDTO.class, false); //$NON-NLS-1$
		resolveWithProposedEvaluationDTOEClass = newClass("ResolveWithProposedEvaluationDTO", ResolveWithProposedEvaluationDTO.class, false); //$NON-NLS-1$
		resolveWithProposedResultDTOEClass = newClass("ResolveWithProposedResultDTO", ResolveWithProposedResultDTO.class, false); //$NON-NLS-1$
		// Attribute names must match the literals in the feature getters below exactly, since
		// those getters find features by name. The last argument is false for every attribute, and
		// every attribute maps to a single value in the DTO interfaces.
		newAttribute(conflictedChangeDTOEClass, "componentItemId", EcorePackage.Literals.ESTRING, false); //$NON-NLS-1$
		newAttribute(conflictedChangeDTOEClass, "conflictType", EcorePackage.Literals.ESTRING, false); //$NON-NLS-1$
		newAttribute(conflictedChangeDTOEClass, "kind", EcorePackage.Literals.ESTRING, false); //$NON-NLS-1$
		newAttribute(conflictedChangeDTOEClass, "versionableItemId", EcorePackage.Literals.ESTRING, false); //$NON-NLS-1$
		newAttribute(conflictedChangeDTOEClass, "versionableItemType", EcorePackage.Literals.ESTRING, false); //$NON-NLS-1$
		// FailedMergeDTO repeats three of ConflictedChangeDTO's names; features are scoped to
		// their EClass, so these are separate objects.
		newAttribute(failedMergeDTOEClass, "componentItemId", EcorePackage.Literals.ESTRING, false); //$NON-NLS-1$
		// EBOOLEAN, matching the primitive boolean setter of FailedMergeDTO.
		newAttribute(failedMergeDTOEClass, "noMergerForContentType", EcorePackage.Literals.EBOOLEAN, false); //$NON-NLS-1$
		newAttribute(failedMergeDTOEClass, "unknownContentType", EcorePackage.Literals.EBOOLEAN, false); //$NON-NLS-1$
		newAttribute(failedMergeDTOEClass, "versionableItemId", EcorePackage.Literals.ESTRING, false); //$NON-NLS-1$
		newAttribute(failedMergeDTOEClass, "versionableItemType", EcorePackage.Literals.ESTRING, false); //$NON-NLS-1$
		// Each of the three result EClasses gets its own cancelled attribute; these are distinct
		// features even though their names match.
		newAttribute(resolveAsMergedResultDTOEClass, "cancelled", EcorePackage.Literals.EBOOLEAN, false); //$NON-NLS-1$
		// For references the last argument is true exactly where the interface getter returns a
		// List; both lists here hold ConflictedChangeDTO.
		newReference(resolveAsMergedResultDTOEClass, "missingRequiredChanges", conflictedChangeDTOEClass, true); //$NON-NLS-1$
		newReference(resolveAsMergedResultDTOEClass, "unmergedChanges", conflictedChangeDTOEClass, true); //$NON-NLS-1$
		newAttribute(resolveAutoMergeResultDTOEClass, "cancelled", EcorePackage.Literals.EBOOLEAN, false); //$NON-NLS-1$
		newReference(resolveAutoMergeResultDTOEClass, "missingRequiredChanges", conflictedChangeDTOEClass, true); //$NON-NLS-1$
		// Typed by this package's failedMergeDTOEClass, which is why it sits with the in-package
		// features and not among the cross-package references.
		newReference(resolveAutoMergeResultDTOEClass, "missingStorageMergers", failedMergeDTOEClass, true); //$NON-NLS-1$
		// needContentToRemoved is both the name this feature carries and the key that
		// getResolveWithProposedEvaluationDTO_NeedContentToRemoved looks up, so the two literals
		// must change together.
		newReference(resolveWithProposedEvaluationDTOEClass, "needContentToRemoved", conflictedChangeDTOEClass, true); //$NON-NLS-1$
		newReference(resolveWithProposedEvaluationDTOEClass, "needParentForResolution", conflictedChangeDTOEClass, true); //$NON-NLS-1$
		newAttribute(resolveWithProposedResultDTOEClass, "cancelled", EcorePackage.Literals.EBOOLEAN, false); //$NON-NLS-1$
		// The cross-package lists of ResolveWithProposedResultDTO (backedUpToShed,
		// outOfSyncShares) are added in createReferencesToOtherPackages. Until that runs, only
		// cancelled and missingRequiredChanges exist on it.
		newReference(resolveWithProposedResultDTOEClass, "missingRequiredChanges", conflictedChangeDTOEClass, true); //$NON-NLS-1$
	}

	/**
	 * Adds every feature whose type belongs to another package; each call to that package's init()
	 * obtains the EClass the feature points at.
	 */
	@Override
	protected void createReferencesToOtherPackages() {
		// The only reference passed false as the last argument, matching the single PathDTO that
		// ConflictedChangeDTO.getPath() returns.
		newReference(conflictedChangeDTOEClass, "path", FilesystemRestClientDTOcorePackageImpl.init().getPathDTO(), false); //$NON-NLS-1$
		// BackupInShedDTO also types backedUpToShed on the auto-merge and proposed result classes
		// below; each EClass still gets its own reference feature.
		newReference(resolveAsMergedResultDTOEClass, "backedUpToShed", FilesystemRestClientDTOchangesetPackageImpl.init().getBackupInShedDTO(), true); //$NON-NLS-1$
		newReference(resolveAsMergedResultDTOEClass, "configurationsWithUnCheckedInChanges", FilesystemRestClientDTOcorePackageImpl.init().getConfigurationDescriptorDTO(), true); //$NON-NLS-1$
		newReference(resolveAsMergedResultDTOEClass, "encodingFailures", FilesystemRestClientDTOresourcePackageImpl.init().getEncodingErrorDTO(), true); //$NON-NLS-1$
		newReference(resolveAsMergedResultDTOEClass, "lineDelimiterFailures", FilesystemRestClientDTOresourcePackageImpl.init().getLineDelimiterErrorDTO(), true); //$NON-NLS-1$
		newReference(resolveAsMergedResultDTOEClass, "nonAtomicCheckInOffers", FilesystemRestClientDTOchangesetPackageImpl.init().getNonAtomicCheckInDTO(), true); //$NON-NLS-1$
		newReference(resolveAsMergedResultDTOEClass, "outOfSyncShares", FilesystemRestClientDTOcorePackageImpl.init().getShareDTO(), true); //$NON-NLS-1$
		// ResolveAutoMergeResultDTO receives the same six cross-package lists as
		// ResolveAsMergedResultDTO; the two differ only in their in-package lists.
		newReference(resolveAutoMergeResultDTOEClass, "backedUpToShed", FilesystemRestClientDTOchangesetPackageImpl.init().getBackupInShedDTO(), true); //$NON-NLS-1$
		newReference(resolveAutoMergeResultDTOEClass, "configurationsWithUnCheckedInChanges", FilesystemRestClientDTOcorePackageImpl.init().getConfigurationDescriptorDTO(), true); //$NON-NLS-1$
		newReference(resolveAutoMergeResultDTOEClass, "encodingFailures", FilesystemRestClientDTOresourcePackageImpl.init().getEncodingErrorDTO(), true); //$NON-NLS-1$
		newReference(resolveAutoMergeResultDTOEClass, "lineDelimiterFailures", FilesystemRestClientDTOresourcePackageImpl.init().getLineDelimiterErrorDTO(), true); //$NON-NLS-1$
		newReference(resolveAutoMergeResultDTOEClass, "nonAtomicCheckInOffers", FilesystemRestClientDTOchangesetPackageImpl.init().getNonAtomicCheckInDTO(), true); //$NON-NLS-1$
		newReference(resolveAutoMergeResultDTOEClass, "outOfSyncShares", FilesystemRestClientDTOcorePackageImpl.init().getShareDTO(), true); //$NON-NLS-1$
		// ResolveWithProposedResultDTO takes only two of these lists; together with cancelled and
		// missingRequiredChanges they make up the four properties of its interface.
		newReference(resolveWithProposedResultDTOEClass, "backedUpToShed", FilesystemRestClientDTOchangesetPackageImpl.init().getBackupInShedDTO(), true); //$NON-NLS-1$
		newReference(resolveWithProposedResultDTOEClass, "outOfSyncShares", FilesystemRestClientDTOcorePackageImpl.init().getShareDTO(), true); //$NON-NLS-1$
	}

	/**
	 * Returns the stored handle, or null if called before createPackageContents has run.
	 */
	public EClass getAutoResolveLocalConflictsResultDTO() {
		return autoResolveLocalConflictsResultDTOEClass;
	}

	public EClass getConflictedChangeDTO() {
		return conflictedChangeDTOEClass;
	}

	/**
	 * getEStructuralFeature searches the EClass by name on each call and returns null for an
	 * unknown name. A misspelled literal here therefore yields null, which the DTO accessors would
	 * hand to eGet or eSet.
	 */
	public EAttribute getConflictedChangeDTO_ComponentItemId() {
		return (EAttribute) conflictedChangeDTOEClass.getEStructuralFeature("componentItemId"); //$NON-NLS-1$
	}

	public EAttribute getConflictedChangeDTO_ConflictType() {
		return (EAttribute) conflictedChangeDTOEClass.getEStructuralFeature("conflictType"); //$NON-NLS-1$
	}

	public EAttribute getConflictedChangeDTO_Kind() {
		return (EAttribute) conflictedChangeDTOEClass.getEStructuralFeature("kind"); //$NON-NLS-1$
	}

	/**
	 * The path reference exists only after createReferencesToOtherPackages has run; before that
	 * this returns null.
	 */
	public EReference getConflictedChangeDTO_Path() {
		return (EReference) conflictedChangeDTOEClass.getEStructuralFeature("path"); //$NON-NLS-1$
	}

	public EAttribute getConflictedChangeDTO_VersionableItemId() {
		return (EAttribute) conflictedChangeDTOEClass.getEStructuralFeature("versionableItemId"); //$NON-NLS-1$
	}

	public EAttribute getConflictedChangeDTO_VersionableItemType() {
		return (EAttribute) conflictedChangeDTOEClass.getEStructuralFeature("versionableItemType"); //$NON-NLS-1$
	}

	public EClass getFailedMergeDTO() {
		return failedMergeDTOEClass;
	}

	/**
	 * Looks in failedMergeDTOEClass, so it returns a different object from
	 * getConflictedChangeDTO_ComponentItemId despite the shared name.
	 */
	public EAttribute getFailedMergeDTO_ComponentItemId() {
		return (EAttribute) failedMergeDTOEClass.getEStructuralFeature("componentItemId"); //$NON-NLS-1$
	}

	/**
	 * The cast to EAttribute matches the newAttribute declaration; a feature declared with
	 * newReference under this name would make it throw ClassCastException.
	 */
	public EAttribute getFailedMergeDTO_NoMergerForContentType() {
		return (EAttribute) failedMergeDTOEClass.getEStructuralFeature("noMergerForContentType"); //$NON-NLS-1$
	}

	public EAttribute getFailedMergeDTO_UnknownContentType() {
		return (EAttribute) failedMergeDTOEClass.getEStructuralFeature("unknownContentType"); //$NON-NLS-1$
	}

	public EAttribute getFailedMergeDTO_VersionableItemId() {
		return (EAttribute) failedMergeDTOEClass.getEStructuralFeature("versionableItemId"); //$NON-NLS-1$
	}

	public EAttribute getFailedMergeDTO_VersionableItemType() {
		return (EAttribute) failedMergeDTOEClass.getEStructuralFeature("versionableItemType"); //$NON-NLS-1$
	}

	public EClass getResolveAsMergedResultDTO() {
		return resolveAsMergedResultDTOEClass;
	}

	public EReference getResolveAsMergedResultDTO_BackedUpToShed() {
		return (EReference) resolveAsMergedResultDTOEClass.getEStructuralFeature("backedUpToShed"); //$NON-NLS-1$
	}

	/**
	 * Casts to EAttribute, while its neighbours cast to EReference, mirroring which of the class's
	 * features were declared with newAttribute.
	 */
	public EAttribute getResolveAsMergedResultDTO_Cancelled() {
		return (EAttribute) resolveAsMergedResultDTOEClass.getEStructuralFeature("cancelled"); //$NON-NLS-1$
	}

	public EReference getResolveAsMergedResultDTO_ConfigurationsWithUnCheckedInChanges() {
		return (EReference) resolveAsMergedResultDTOEClass.getEStructuralFeature("configurationsWithUnCheckedInChanges"); //$NON-NLS-1$
	}

	public EReference getResolveAsMergedResultDTO_EncodingFailures() {
		return (EReference) resolveAsMergedResultDTOEClass.getEStructuralFeature("encodingFailures"); //$NON-NLS-1$
	}

	public EReference getResolveAsMergedResultDTO_LineDelimiterFailures() {
		return (EReference) resolveAsMergedResultDTOEClass.getEStructuralFeature("lineDelimiterFailures"); //$NON-NLS-1$
	}

	public EReference getResolveAsMergedResultDTO_MissingRequiredChanges() {
		return (EReference) resolveAsMergedResultDTOEClass.getEStructuralFeature("missingRequiredChanges"); //$NON-NLS-1$
	}

	public EReference getResolveAsMergedResultDTO_NonAtomicCheckInOffers() {
		return (EReference) resolveAsMergedResultDTOEClass.getEStructuralFeature("nonAtomicCheckInOffers"); //$NON-NLS-1$
	}

	public EReference getResolveAsMergedResultDTO_OutOfSyncShares() {
		return (EReference) resolveAsMergedResultDTOEClass.getEStructuralFeature("outOfSyncShares"); //$NON-NLS-1$
	}

	public EReference getResolveAsMergedResultDTO_UnmergedChanges() {
		return (EReference) resolveAsMergedResultDTOEClass.getEStructuralFeature("unmergedChanges"); //$NON-NLS-1$
	}

	public EClass getResolveAutoMergeResultDTO() {
		return resolveAutoMergeResultDTOEClass;
	}

	public EReference getResolveAutoMergeResultDTO_BackedUpToShed() {
		return (EReference) resolveAutoMergeResultDTOEClass.getEStructuralFeature("backedUpToShed"); //$NON-NLS-1$
	}

	public EAttribute getResolveAutoMergeResultDTO_Cancelled() {
		return (EAttribute) resolveAutoMergeResultDTOEClass.getEStructuralFeature("cancelled"); //$NON-NLS-1$
	}

	public EReference getResolveAutoMergeResultDTO_ConfigurationsWithUnCheckedInChanges() {
		return (EReference) resolveAutoMergeResultDTOEClass.getEStructuralFeature("configurationsWithUnCheckedInChanges"); //$NON-NLS-1$
	}

	public EReference getResolveAutoMergeResultDTO_EncodingFailures() {
		return (EReference) resolveAutoMergeResultDTOEClass.getEStructuralFeature("encodingFailures"); //$NON-NLS-1$
	}

	public EReference getResolveAutoMergeResultDTO_LineDelimiterFailures() {
		return (EReference) resolveAutoMergeResultDTOEClass.getEStructuralFeature("lineDelimiterFailures"); //$NON-NLS-1$
	}

	public EReference getResolveAutoMergeResultDTO_MissingRequiredChanges() {
		return (EReference) resolveAutoMergeResultDTOEClass.getEStructuralFeature("missingRequiredChanges"); //$NON-NLS-1$
	}

	/**
	 * Only ResolveAutoMergeResultDTO has this feature, and its elements are FailedMergeDTO
	 * objects.
	 */
	public EReference getResolveAutoMergeResultDTO_MissingStorageMergers() {
		return (EReference) resolveAutoMergeResultDTOEClass.getEStructuralFeature("missingStorageMergers"); //$NON-NLS-1$
	}

	public EReference getResolveAutoMergeResultDTO_NonAtomicCheckInOffers() {
		return (EReference) resolveAutoMergeResultDTOEClass.getEStructuralFeature("nonAtomicCheckInOffers"); //$NON-NLS-1$
	}

	public EReference getResolveAutoMergeResultDTO_OutOfSyncShares() {
		return (EReference) resolveAutoMergeResultDTOEClass.getEStructuralFeature("outOfSyncShares"); //$NON-NLS-1$
	}

	public EClass getResolveWithProposedEvaluationDTO() {
		return resolveWithProposedEvaluationDTOEClass;
	}

	/**
	 * Both evaluation lists hold ConflictedChangeDTO; this EClass has no attribute and no
	 * cross-package reference.
	 */
	public EReference getResolveWithProposedEvaluationDTO_NeedContentToRemoved() {
		return (EReference) resolveWithProposedEvaluationDTOEClass.getEStructuralFeature("needContentToRemoved"); //$NON-NLS-1$
	}

	public EReference getResolveWithProposedEvaluationDTO_NeedParentForResolution() {
		return (EReference) resolveWithProposedEvaluationDTOEClass.getEStructuralFeature("needParentForResolution"); //$NON-NLS-1$
	}

	public EClass getResolveWithProposedResultDTO() {
		return resolveWithProposedResultDTOEClass;
	}

	public EReference getResolveWithProposedResultDTO_BackedUpToShed() {
		return (EReference) resolveWithProposedResultDTOEClass.getEStructuralFeature("backedUpToShed"); //$NON-NLS-1$
	}

	public EAttribute getResolveWithProposedResultDTO_Cancelled() {
		return (EAttribute) resolveWithProposedResultDTOEClass.getEStructuralFeature("cancelled"); //$NON-NLS-1$
	}

	public EReference getResolveWithProposedResultDTO_MissingRequiredChanges() {
		return (EReference) resolveWithProposedResultDTOEClass.getEStructuralFeature("missingRequiredChanges"); //$NON-NLS-1$
	}

	/**
	 * Returns the outOfSyncShares reference added in createReferencesToOtherPackages for this
	 * class, which is separate from the features of the same name on the two other result classes.
	 */
	public EReference getResolveWithProposedResultDTO_OutOfSyncShares() {
		return (EReference) resolveWithProposedResultDTOEClass.getEStructuralFeature("outOfSyncShares"); //$NON-NLS-1$
	}
}
