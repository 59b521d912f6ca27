/*
 * Defines the Ecore model of the resource DTOs. init yields a single package instance and runs
 * build() on it. The overridden hook createPackageContents makes the nineteen EClasses with their
 * attributes and in-package references. The other hook, createReferencesToOtherPackages, adds
 * references whose targets live in the core, ignores and changeset packages. The DTO
 * implementation classes pass the features these getters return to eGet and eSet, and the factory
 * compares EClasses against them by identity.
 */
package com.ibm.team.filesystem.common.internal.rest.client.resource.impl;

import com.ibm.team.filesystem.common.internal.rest.DTOPackageSupport;
import com.ibm.team.filesystem.common.internal.rest.client.changeset.impl.FilesystemRestClientDTOchangesetPackageImpl;
import com.ibm.team.filesystem.common.internal.rest.client.core.impl.FilesystemRestClientDTOcorePackageImpl;
import com.ibm.team.filesystem.common.internal.rest.client.ignores.impl.FilesystemRestClientDTOignoresPackageImpl;
import com.ibm.team.filesystem.common.internal.rest.client.resource.ChangeSummaryDTO;
import com.ibm.team.filesystem.common.internal.rest.client.resource.CheckinPolicyDTO;
import com.ibm.team.filesystem.common.internal.rest.client.resource.ContentTransferDTO;
import com.ibm.team.filesystem.common.internal.rest.client.resource.CustomAttributesDTO;
import com.ibm.team.filesystem.common.internal.rest.client.resource.EclipseWorkspacePathsResultDTO;
import com.ibm.team.filesystem.common.internal.rest.client.resource.EncodingErrorDTO;
import com.ibm.team.filesystem.common.internal.rest.client.resource.FileLinkTypeDTO;
import com.ibm.team.filesystem.common.internal.rest.client.resource.FilePropertiesDTO;
import com.ibm.team.filesystem.common.internal.rest.client.resource.FilesystemRestClientDTOresourceFactory;
import com.ibm.team.filesystem.common.internal.rest.client.resource.FilesystemRestClientDTOresourcePackage;
import com.ibm.team.filesystem.common.internal.rest.client.resource.FindShareableDTO;
import com.ibm.team.filesystem.common.internal.rest.client.resource.FindShareablesDTO;
import com.ibm.team.filesystem.common.internal.rest.client.resource.IgnoreReasonDTO;
import com.ibm.team.filesystem.common.internal.rest.client.resource.LineDelimiterErrorDTO;
import com.ibm.team.filesystem.common.internal.rest.client.resource.MagicDTO;
import com.ibm.team.filesystem.common.internal.rest.client.resource.OSPathsResultDTO;
import com.ibm.team.filesystem.common.internal.rest.client.resource.RelatedArtifactsDTO;
import com.ibm.team.filesystem.common.internal.rest.client.resource.ResourcePropertiesDTO;
import com.ibm.team.filesystem.common.internal.rest.client.resource.ResourcePropertyChangeResultDTO;
import com.ibm.team.filesystem.common.internal.rest.client.resource.ResourcesDTO;
import com.ibm.team.filesystem.common.internal.rest.client.resource.SandboxPathsResultDTO;
import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EcorePackage;

/**
 * Builds the EClasses of the resource DTOs once, registers the package under its namespace URI and
 * freezes it.
 */
public class FilesystemRestClientDTOresourcePackageImpl extends DTOPackageSupport implements FilesystemRestClientDTOresourcePackage {

	/**
	 * Each EClass field stays null until createPackageContents assigns it, and its getter returns
	 * the field as is. A caller that runs before the package is built therefore gets null.
	 */
	private EClass changeSummaryDTOEClass;

	private EClass checkinPolicyDTOEClass;

	private EClass contentTransferDTOEClass;

	private EClass customAttributesDTOEClass;

	private EClass eclipseWorkspacePathsResultDTOEClass;

	private EClass encodingErrorDTOEClass;

	private EClass fileLinkTypeDTOEClass;

	private EClass filePropertiesDTOEClass;

	private EClass findShareableDTOEClass;

	private EClass findShareablesDTOEClass;

	private EClass ignoreReasonDTOEClass;

	private EClass lineDelimiterErrorDTOEClass;

	private EClass magicDTOEClass;

	private EClass oSPathsResultDTOEClass;

	private EClass relatedArtifactsDTOEClass;

	private EClass resourcePropertiesDTOEClass;

	private EClass resourcePropertyChangeResultDTOEClass;

	private EClass resourcesDTOEClass;

	private EClass sandboxPathsResultDTOEClass;

	/**
	 * The constructor is private, so instances come only from init(). It passes the namespace URI
	 * and the factory's eINSTANCE on to DTOPackageSupport.
	 */
	private FilesystemRestClientDTOresourcePackageImpl() {
		super(eNS_URI, FilesystemRestClientDTOresourceFactory.eINSTANCE);
	}

	/**
	 * Cached result of init(). It is read and written only inside the synchronized init, so every
	 * caller after the first sees the same object.
	 */
	private static FilesystemRestClientDTOresourcePackage instance;

	public static synchronized FilesystemRestClientDTOresourcePackage init() {
		// Once set, the cached instance is returned, even if the registry later maps eNS_URI to
		// something else.
		if (instance != null) {
			return instance;
		}
		// A package already in the global EMF registry under eNS_URI is adopted and cached, rather
		// than building a second model whose EClasses would not be identical to the registered
		// ones. instanceof also rejects null and registry entries of other types.
		Object registered = EPackage.Registry.INSTANCE.get(eNS_URI);
		if (registered instanceof FilesystemRestClientDTOresourcePackage) {
			instance = (FilesystemRestClientDTOresourcePackage) registered;
			return instance;
		}
		FilesystemRestClientDTOresourcePackageImpl thePackage = new FilesystemRestClientDTOresourcePackageImpl();
		// instance is set before build(), so a call to init() made during the build on the same
		// thread returns this object instead of constructing another. The monitor is reentrant, so
		// that nested call does not block, but it may see a package whose contents are not
		// complete yet.
		instance = thePackage;
		thePackage.build();
		return thePackage;
	}

	@Override
	protected void createPackageContents() {
		// eNAME, eNS_PREFIX and eNS_URI come from the interface, so the package carries the same
		// namespace URI that the factory's init and this class's init look up in the registry.
		setName(eNAME);
		setNsPrefix(eNS_PREFIX);
		setNsURI(eNS_URI);
		// All EClasses are made before any feature, because some references target EClasses of
		// this same package, and those EClasses must already exist. For example, results needs
		// findShareableDTOEClass, and resourceProperties needs resourcePropertiesDTOEClass.
		changeSummaryDTOEClass = newClass("ChangeSummaryDTO", ChangeSummaryDTO.class, false); //$NON-NLS-1$
		checkinPolicyDTOEClass = newClass("CheckinPolicyDTO", CheckinPolicyDTO.class, false); //$NON-NLS-1$
		contentTransferDTOEClass = newClass("ContentTransferDTO", ContentTransferDTO.class, false); //$NON-NLS-1$
		customAttributesDTOEClass = newClass("CustomAttributesDTO", CustomAttributesDTO.class, false); //$NON-NLS-1$
		eclipseWorkspacePathsResultDTOEClass = newClass("EclipseWorkspacePathsResultDTO", EclipseWorkspacePathsResultDTO.class, false); //$NON-NLS-1$
		encodingErrorDTOEClass = newClass("EncodingErrorDTO", EncodingErrorDTO.class, false); //$NON-NLS-1$
		fileLinkTypeDTOEClass = newClass("FileLinkTypeDTO", FileLinkTypeDTO.class, false); //$NON-NLS-1$
		filePropertiesDTOEClass = newClass("FilePropertiesDTO", FilePropertiesDTO.class, false); //$NON-NLS-1$
		findShareableDTOEClass = newClass("FindShareableDTO", FindShareableDTO.class, false); //$NON-NLS-1$
		findShareablesDTOEClass = newClass("FindShareablesDTO", FindShareablesDTO.class, false); //$NON-NLS-1$
		ignoreReasonDTOEClass = newClass("IgnoreReasonDTO", IgnoreReasonDTO.class, false); //$NON-NLS-1$
		lineDelimiterErrorDTOEClass = newClass("LineDelimiterErrorDTO", LineDelimiterErrorDTO.class, false); //$NON-NLS-1$
		magicDTOEClass = newClass("MagicDTO", MagicDTO.class, false); //$NON-NLS-1$
		oSPathsResultDTOEClass = newClass("OSPathsResultDTO", OSPathsResultDTO.class, false); //$NON-NLS-1$
		relatedArtifactsDTOEClass = newClass("RelatedArtifactsDTO", RelatedArtifactsDTO.class, false); //$NON-NLS-1$
		resourcePropertiesDTOEClass = newClass("ResourcePropertiesDTO", ResourcePropertiesDTO.class, false); //$NON-NLS-1$
		resourcePropertyChangeResultDTOEClass = newClass("ResourcePropertyChangeResultDTO", ResourcePropertyChangeResultDTO.class, false); //$NON-NLS-1$
		resourcesDTOEClass = newClass("ResourcesDTO", ResourcesDTO.class, false); //$NON-NLS-1$
		sandboxPathsResultDTOEClass = newClass("SandboxPathsResultDTO", SandboxPathsResultDTO.class, false); //$NON-NLS-1$
		// These feature names are the keys the getters below pass to getEStructuralFeature.
		// Renaming one here without renaming it in its getter makes that getter return null, and
		// the DTO implementation then hands eGet or eSet no feature.
		newAttribute(changeSummaryDTOEClass, "afterStateId", EcorePackage.Literals.ESTRING, false); //$NON-NLS-1$
		newAttribute(changeSummaryDTOEClass, "beforeStateId", EcorePackage.Literals.ESTRING, false); //$NON-NLS-1$
		newAttribute(changeSummaryDTOEClass, "lastMergeState", EcorePackage.Literals.ESTRING, false); //$NON-NLS-1$
		newAttribute(checkinPolicyDTOEClass, "autoCheckin", EcorePackage.Literals.EBOOLEAN, false); //$NON-NLS-1$
		newAttribute(checkinPolicyDTOEClass, "autoCheckinDefault", EcorePackage.Literals.EBOOLEAN, false); //$NON-NLS-1$
		// maxThreads and its two companions are EInt, which matches ContentTransferDTOImpl's int
		// setters that box to Integer.
		newAttribute(contentTransferDTOEClass, "maxThreads", EcorePackage.Literals.EINT, false); //$NON-NLS-1$
		newAttribute(contentTransferDTOEClass, "maxThreadsDefault", EcorePackage.Literals.EINT, false); //$NON-NLS-1$
		newAttribute(contentTransferDTOEClass, "maxThreadsLimit", EcorePackage.Literals.EINT, false); //$NON-NLS-1$
		newAttribute(encodingErrorDTOEClass, "atomicCommit", EcorePackage.Literals.EBOOLEAN, false); //$NON-NLS-1$
		newAttribute(encodingErrorDTOEClass, "directionProvided", EcorePackage.Literals.EBOOLEAN, false); //$NON-NLS-1$
		newAttribute(encodingErrorDTOEClass, "encoding", EcorePackage.Literals.ESTRING, false); //$NON-NLS-1$
		newAttribute(encodingErrorDTOEClass, "malformedContent", EcorePackage.Literals.EBOOLEAN, false); //$NON-NLS-1$
		newAttribute(encodingErrorDTOEClass, "predecessorEncoding", EcorePackage.Literals.ESTRING, false); //$NON-NLS-1$
		newAttribute(encodingErrorDTOEClass, "unknownEncoding", EcorePackage.Literals.EBOOLEAN, false); //$NON-NLS-1$
		newAttribute(filePropertiesDTOEClass, "executable", EcorePackage.Literals.EBOOLEAN, false); //$NON-NLS-1$
		// The last argument is true for features that the DTO interfaces expose as List, such as
		// lineDelimiterFailures and resourceProperties below. It is false for single-valued ones
		// such as fileProperties.
		newReference(findShareablesDTOEClass, "results", findShareableDTOEClass, true); //$NON-NLS-1$
		newAttribute(lineDelimiterErrorDTOEClass, "lineDelimiter", EcorePackage.Literals.ESTRING, false); //$NON-NLS-1$
		// ResourcePropertiesDTO gets its eleven local attributes and in-package references here.
		// Its path, remotePath and share references target core classes and are added in
		// createReferencesToOtherPackages.
		newAttribute(resourcePropertiesDTOEClass, "dirty", EcorePackage.Literals.EBOOLEAN, false); //$NON-NLS-1$
		newReference(resourcePropertiesDTOEClass, "fileProperties", filePropertiesDTOEClass, false); //$NON-NLS-1$
		newAttribute(resourcePropertiesDTOEClass, "fullPath", EcorePackage.Literals.ESTRING, false); //$NON-NLS-1$
		newReference(resourcePropertiesDTOEClass, "ignoreReason", ignoreReasonDTOEClass, false); //$NON-NLS-1$
		newAttribute(resourcePropertiesDTOEClass, "ignored", EcorePackage.Literals.EBOOLEAN, false); //$NON-NLS-1$
		newAttribute(resourcePropertiesDTOEClass, "itemId", EcorePackage.Literals.ESTRING, false); //$NON-NLS-1$
		newAttribute(resourcePropertiesDTOEClass, "local", EcorePackage.Literals.EBOOLEAN, false); //$NON-NLS-1$
		newAttribute(resourcePropertiesDTOEClass, "remote", EcorePackage.Literals.EBOOLEAN, false); //$NON-NLS-1$
		newAttribute(resourcePropertiesDTOEClass, "shared", EcorePackage.Literals.EBOOLEAN, false); //$NON-NLS-1$
		newAttribute(resourcePropertiesDTOEClass, "stateId", EcorePackage.Literals.ESTRING, false); //$NON-NLS-1$
		newAttribute(resourcePropertiesDTOEClass, "versionableItemType", EcorePackage.Literals.ESTRING, false); //$NON-NLS-1$
		newAttribute(resourcePropertyChangeResultDTOEClass, "cancelled", EcorePackage.Literals.EBOOLEAN, false); //$NON-NLS-1$
		newReference(resourcePropertyChangeResultDTOEClass, "lineDelimiterFailures", lineDelimiterErrorDTOEClass, true); //$NON-NLS-1$
		newReference(resourcesDTOEClass, "resourceProperties", resourcePropertiesDTOEClass, true); //$NON-NLS-1$
	}

	@Override
	protected void createReferencesToOtherPackages() {
		// Each target EClass is obtained by calling the other package's init(), so building this
		// package can in turn build the core, ignores or changeset package. These references can
		// only be added after this package's own EClasses exist.
		newReference(encodingErrorDTOEClass, "shareable", FilesystemRestClientDTOcorePackageImpl.init().getShareableDTO(), false); //$NON-NLS-1$
		newReference(findShareableDTOEClass, "shareables", FilesystemRestClientDTOcorePackageImpl.init().getShareableDTO(), true); //$NON-NLS-1$
		newReference(ignoreReasonDTOEClass, "inheritsFrom", FilesystemRestClientDTOcorePackageImpl.init().getPathDTO(), false); //$NON-NLS-1$
		// rules is the only reference here that targets the ignores package, and, like the other
		// references passed true, it is multi-valued.
		newReference(ignoreReasonDTOEClass, "rules", FilesystemRestClientDTOignoresPackageImpl.init().getIgnoreRuleDTO(), true); //$NON-NLS-1$
		newReference(lineDelimiterErrorDTOEClass, "share", FilesystemRestClientDTOcorePackageImpl.init().getShareDTO(), false); //$NON-NLS-1$
		newReference(resourcePropertiesDTOEClass, "path", FilesystemRestClientDTOcorePackageImpl.init().getShareableDTO(), false); //$NON-NLS-1$
		newReference(resourcePropertiesDTOEClass, "remotePath", FilesystemRestClientDTOcorePackageImpl.init().getPathDTO(), false); //$NON-NLS-1$
		newReference(resourcePropertiesDTOEClass, "share", FilesystemRestClientDTOcorePackageImpl.init().getShareDTO(), false); //$NON-NLS-1$
		// backedUpToShed and outOfSyncShares are both lists on ResourcePropertyChangeResultDTO,
		// matching its List getters, though their element types come from the changeset and core
		// packages respectively.
		newReference(resourcePropertyChangeResultDTOEClass, "backedUpToShed", FilesystemRestClientDTOchangesetPackageImpl.init().getBackupInShedDTO(), true); //$NON-NLS-1$
		newReference(resourcePropertyChangeResultDTOEClass, "outOfSyncShares", FilesystemRestClientDTOcorePackageImpl.init().getShareDTO(), true); //$NON-NLS-1$
		newReference(sandboxPathsResultDTOEClass, "paths", FilesystemRestClientDTOcorePackageImpl.init().getShareableDTO(), true); //$NON-NLS-1$
	}

	/**
	 * The EClass getters return the fields themselves, which are the very objects the factory's
	 * create compares against by identity.
	 */
	public EClass getChangeSummaryDTO() {
		return changeSummaryDTOEClass;
	}

	/**
	 * The feature getters look the feature up by name on every call rather than caching it. The
	 * DTO implementations call them on each get and set, so every property access pays for that
	 * lookup.
	 */
	public EAttribute getChangeSummaryDTO_AfterStateId() {
		return (EAttribute) changeSummaryDTOEClass.getEStructuralFeature("afterStateId"); //$NON-NLS-1$
	}

	public EAttribute getChangeSummaryDTO_BeforeStateId() {
		return (EAttribute) changeSummaryDTOEClass.getEStructuralFeature("beforeStateId"); //$NON-NLS-1$
	}

	public EAttribute getChangeSummaryDTO_LastMergeState() {
		return (EAttribute) changeSummaryDTOEClass.getEStructuralFeature("lastMergeState"); //$NON-NLS-1$
	}

	public EClass getCheckinPolicyDTO() {
		return checkinPolicyDTOEClass;
	}

	public EAttribute getCheckinPolicyDTO_AutoCheckin() {
		return (EAttribute) checkinPolicyDTOEClass.getEStructuralFeature("autoCheckin"); //$NON-NLS-1$
	}

	public EAttribute getCheckinPolicyDTO_AutoCheckinDefault() {
		return (EAttribute) checkinPolicyDTOEClass.getEStructuralFeature("autoCheckinDefault"); //$NON-NLS-1$
	}

	public EClass getContentTransferDTO() {
		return contentTransferDTOEClass;
	}

	public EAttribute getContentTransferDTO_MaxThreads() {
		return (EAttribute) contentTransferDTOEClass.getEStructuralFeature("maxThreads"); //$NON-NLS-1$
	}

	public EAttribute getContentTransferDTO_MaxThreadsDefault() {
		return (EAttribute) contentTransferDTOEClass.getEStructuralFeature("maxThreadsDefault"); //$NON-NLS-1$
	}

	public EAttribute getContentTransferDTO_MaxThreadsLimit() {
		return (EAttribute) contentTransferDTOEClass.getEStructuralFeature("maxThreadsLimit"); //$NON-NLS-1$
	}

	public EClass getCustomAttributesDTO() {
		return customAttributesDTOEClass;
	}

	public EClass getEclipseWorkspacePathsResultDTO() {
		return eclipseWorkspacePathsResultDTOEClass;
	}

	public EClass getEncodingErrorDTO() {
		return encodingErrorDTOEClass;
	}

	public EAttribute getEncodingErrorDTO_AtomicCommit() {
		return (EAttribute) encodingErrorDTOEClass.getEStructuralFeature("atomicCommit"); //$NON-NLS-1$
	}

	public EAttribute getEncodingErrorDTO_DirectionProvided() {
		return (EAttribute) encodingErrorDTOEClass.getEStructuralFeature("directionProvided"); //$NON-NLS-1$
	}

	public EAttribute getEncodingErrorDTO_Encoding() {
		return (EAttribute) encodingErrorDTOEClass.getEStructuralFeature("encoding"); //$NON-NLS-1$
	}

	public EAttribute getEncodingErrorDTO_MalformedContent() {
		return (EAttribute) encodingErrorDTOEClass.getEStructuralFeature("malformedContent"); //$NON-NLS-1$
	}

	public EAttribute getEncodingErrorDTO_PredecessorEncoding() {
		return (EAttribute) encodingErrorDTOEClass.getEStructuralFeature("predecessorEncoding"); //$NON-NLS-1$
	}

	/**
	 * The cast must match how the feature was made. shareable is created with newReference, so it
	 * is cast to EReference; creating it with newAttribute instead would make this cast throw a
	 * ClassCastException.
	 */
	public EReference getEncodingErrorDTO_Shareable() {
		return (EReference) encodingErrorDTOEClass.getEStructuralFeature("shareable"); //$NON-NLS-1$
	}

	public EAttribute getEncodingErrorDTO_UnknownEncoding() {
		return (EAttribute) encodingErrorDTOEClass.getEStructuralFeature("unknownEncoding"); //$NON-NLS-1$
	}

	public EClass getFileLinkTypeDTO() {
		return fileLinkTypeDTOEClass;
	}

	public EClass getFilePropertiesDTO() {
		return filePropertiesDTOEClass;
	}

	public EAttribute getFilePropertiesDTO_Executable() {
		return (EAttribute) filePropertiesDTOEClass.getEStructuralFeature("executable"); //$NON-NLS-1$
	}

	public EClass getFindShareableDTO() {
		return findShareableDTOEClass;
	}

	/**
	 * shareables is added in createReferencesToOtherPackages, so this returns null until that hook
	 * has run, even though findShareableDTOEClass already exists by then.
	 */
	public EReference getFindShareableDTO_Shareables() {
		return (EReference) findShareableDTOEClass.getEStructuralFeature("shareables"); //$NON-NLS-1$
	}

	public EClass getFindShareablesDTO() {
		return findShareablesDTOEClass;
	}

	public EReference getFindShareablesDTO_Results() {
		return (EReference) findShareablesDTOEClass.getEStructuralFeature("results"); //$NON-NLS-1$
	}

	public EClass getIgnoreReasonDTO() {
		return ignoreReasonDTOEClass;
	}

	/**
	 * inheritsFrom is single-valued and targets the core PathDTO, unlike rules, which is a list
	 * from the ignores package.
	 */
	public EReference getIgnoreReasonDTO_InheritsFrom() {
		return (EReference) ignoreReasonDTOEClass.getEStructuralFeature("inheritsFrom"); //$NON-NLS-1$
	}

	public EReference getIgnoreReasonDTO_Rules() {
		return (EReference) ignoreReasonDTOEClass.getEStructuralFeature("rules"); //$NON-NLS-1$
	}

	public EClass getLineDelimiterErrorDTO() {
		return lineDelimiterErrorDTOEClass;
	}

	public EAttribute getLineDelimiterErrorDTO_LineDelimiter() {
		return (EAttribute) lineDelimiterErrorDTOEClass.getEStructuralFeature("lineDelimiter"); //$NON-NLS-1$
	}

	public EReference getLineDelimiterErrorDTO_Share() {
		return (EReference) lineDelimiterErrorDTOEClass.getEStructuralFeature("share"); //$NON-NLS-1$
	}

	public EClass getMagicDTO() {
		return magicDTOEClass;
	}

	public EClass getOSPathsResultDTO() {
		return oSPathsResultDTOEClass;
	}

	public EClass getRelatedArtifactsDTO() {
		return relatedArtifactsDTOEClass;
	}

	public EClass getResourcePropertiesDTO() {
		return resourcePropertiesDTOEClass;
	}

	/**
	 * These getters cover all fourteen ResourcePropertiesDTO features: eleven from
	 * createPackageContents, plus path, remotePath and share, which point into the core package.
	 */
	public EAttribute getResourcePropertiesDTO_Dirty() {
		return (EAttribute) resourcePropertiesDTOEClass.getEStructuralFeature("dirty"); //$NON-NLS-1$
	}

	public EReference getResourcePropertiesDTO_FileProperties() {
		return (EReference) resourcePropertiesDTOEClass.getEStructuralFeature("fileProperties"); //$NON-NLS-1$
	}

	public EAttribute getResourcePropertiesDTO_FullPath() {
		return (EAttribute) resourcePropertiesDTOEClass.getEStructuralFeature("fullPath"); //$NON-NLS-1$
	}

	public EReference getResourcePropertiesDTO_IgnoreReason() {
		return (EReference) resourcePropertiesDTOEClass.getEStructuralFeature("ignoreReason"); //$NON-NLS-1$
	}

	public EAttribute getResourcePropertiesDTO_Ignored() {
		return (EAttribute) resourcePropertiesDTOEClass.getEStructuralFeature("ignored"); //$NON-NLS-1$
	}

	public EAttribute getResourcePropertiesDTO_ItemId() {
		return (EAttribute) resourcePropertiesDTOEClass.getEStructuralFeature("itemId"); //$NON-NLS-1$
	}

	public EAttribute getResourcePropertiesDTO_Local() {
		return (EAttribute) resourcePropertiesDTOEClass.getEStructuralFeature("local"); //$NON-NLS-1$
	}

	public EReference getResourcePropertiesDTO_Path() {
		return (EReference) resourcePropertiesDTOEClass.getEStructuralFeature("path"); //$NON-NLS-1$
	}

	public EAttribute getResourcePropertiesDTO_Remote() {
		return (EAttribute) resourcePropertiesDTOEClass.getEStructuralFeature("remote"); //$NON-NLS-1$
	}

	public EReference getResourcePropertiesDTO_RemotePath() {
		return (EReference) resourcePropertiesDTOEClass.getEStructuralFeature("remotePath"); //$NON-NLS-1$
	}

	public EReference getResourcePropertiesDTO_Share() {
		return (EReference) resourcePropertiesDTOEClass.getEStructuralFeature("share"); //$NON-NLS-1$
	}

	public EAttribute getResourcePropertiesDTO_Shared() {
		return (EAttribute) resourcePropertiesDTOEClass.getEStructuralFeature("shared"); //$NON-NLS-1$
	}

	public EAttribute getResourcePropertiesDTO_StateId() {
		return (EAttribute) resourcePropertiesDTOEClass.getEStructuralFeature("stateId"); //$NON-NLS-1$
	}

	public EAttribute getResourcePropertiesDTO_VersionableItemType() {
		return (EAttribute) resourcePropertiesDTOEClass.getEStructuralFeature("versionableItemType"); //$NON-NLS-1$
	}

	public EClass getResourcePropertyChangeResultDTO() {
		return resourcePropertyChangeResultDTOEClass;
	}

	public EReference getResourcePropertyChangeResultDTO_BackedUpToShed() {
		return (EReference) resourcePropertyChangeResultDTOEClass.getEStructuralFeature("backedUpToShed"); //$NON-NLS-1$
	}

	public EAttribute getResourcePropertyChangeResultDTO_Cancelled() {
		return (EAttribute) resourcePropertyChangeResultDTOEClass.getEStructuralFeature("cancelled"); //$NON-NLS-1$
	}

	/**
	 * lineDelimiterFailures holds LineDelimiterErrorDTO objects of this same package. The class's
	 * other two references target the changeset and core packages.
	 */
	public EReference getResourcePropertyChangeResultDTO_LineDelimiterFailures() {
		return (EReference) resourcePropertyChangeResultDTOEClass.getEStructuralFeature("lineDelimiterFailures"); //$NON-NLS-1$
	}

	public EReference getResourcePropertyChangeResultDTO_OutOfSyncShares() {
		return (EReference) resourcePropertyChangeResultDTOEClass.getEStructuralFeature("outOfSyncShares"); //$NON-NLS-1$
	}

	public EClass getResourcesDTO() {
		return resourcesDTOEClass;
	}

	public EReference getResourcesDTO_ResourceProperties() {
		return (EReference) resourcesDTOEClass.getEStructuralFeature("resourceProperties"); //$NON-NLS-1$
	}

	public EClass getSandboxPathsResultDTO() {
		return sandboxPathsResultDTOEClass;
	}

	/**
	 * paths is a list of core ShareableDTO objects, matching SandboxPathsResultDTO.getPaths().
	 * Like every cross-package feature here, it exists only after createReferencesToOtherPackages
	 * has run.
	 */
	public EReference getSandboxPathsResultDTO_Paths() {
		return (EReference) sandboxPathsResultDTOEClass.getEStructuralFeature("paths"); //$NON-NLS-1$
	}
}
