/*
 * Builds the EMF model for the changelog DTOs: ten EClasses with their attributes, references and
 * supertype links, which the DTO Impl classes use as their storage layout for eGet and eSet.
 * init() is the only entry point. It returns the cached or registered package, or else constructs
 * one and calls build() from DTOPackageSupport. The two overridden hooks below supply the classes
 * and the cross-package references. Feature getters find features by name on the EClasses made
 * here, so the strings in the builder and in the getters must agree.
 */
package com.ibm.team.filesystem.common.internal.rest.client.changelog.impl;

import com.ibm.team.filesystem.common.internal.rest.DTOPackageSupport;
import com.ibm.team.filesystem.common.internal.rest.client.changelog.ChangeLogBaselineEntryDTO;
import com.ibm.team.filesystem.common.internal.rest.client.changelog.ChangeLogChangeSetEntryDTO;
import com.ibm.team.filesystem.common.internal.rest.client.changelog.ChangeLogComponentEntryDTO;
import com.ibm.team.filesystem.common.internal.rest.client.changelog.ChangeLogDirectionEntryDTO;
import com.ibm.team.filesystem.common.internal.rest.client.changelog.ChangeLogEntryDTO;
import com.ibm.team.filesystem.common.internal.rest.client.changelog.ChangeLogOslcLinkEntryDTO;
import com.ibm.team.filesystem.common.internal.rest.client.changelog.ChangeLogRootEntryDTO;
import com.ibm.team.filesystem.common.internal.rest.client.changelog.ChangeLogVersionableEntry2DTO;
import com.ibm.team.filesystem.common.internal.rest.client.changelog.ChangeLogVersionableEntryDTO;
import com.ibm.team.filesystem.common.internal.rest.client.changelog.ChangeLogWorkItemEntryDTO;
import com.ibm.team.filesystem.common.internal.rest.client.changelog.FilesystemRestClientDTOchangelogFactory;
import com.ibm.team.filesystem.common.internal.rest.client.changelog.FilesystemRestClientDTOchangelogPackage;
import com.ibm.team.filesystem.common.internal.rest.client.core.impl.FilesystemRestClientDTOcorePackageImpl;
import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EcorePackage;

/**
 * Builds the EClasses of the changelog DTOs once, registers the package under its namespace URI and
 * freezes it.
 */
public class FilesystemRestClientDTOchangelogPackageImpl extends DTOPackageSupport implements FilesystemRestClientDTOchangelogPackage {

	/**
	 * One EClass handle per DTO type. They stay null until createPackageContents assigns them, so
	 * the getters below return null on a package that has not been built.
	 */
	private EClass changeLogEntryDTOEClass;

	private EClass changeLogRootEntryDTOEClass;

	private EClass changeLogDirectionEntryDTOEClass;

	private EClass changeLogComponentEntryDTOEClass;

	private EClass changeLogBaselineEntryDTOEClass;

	private EClass changeLogChangeSetEntryDTOEClass;

	private EClass changeLogWorkItemEntryDTOEClass;

	private EClass changeLogOslcLinkEntryDTOEClass;

	private EClass changeLogVersionableEntryDTOEClass;

	private EClass changeLogVersionableEntry2DTOEClass;

	/**
	 * Private so that only init() creates an instance. Reading
	 * FilesystemRestClientDTOchangelogFactory.eINSTANCE here runs the factory's init() if it has
	 * not run yet.
	 */
	private FilesystemRestClientDTOchangelogPackageImpl() {
		super(eNS_URI, FilesystemRestClientDTOchangelogFactory.eINSTANCE);
	}

	/**
	 * Cached result of init(), read and written only while init() holds the class lock.
	 */
	private static FilesystemRestClientDTOchangelogPackage instance;

	/**
	 * Synchronized so that two threads cannot both build the package. The cases are checked in
	 * order: the cached instance, then a package already in EPackage.Registry under eNS_URI, then
	 * a new build.
	 */
	public static synchronized FilesystemRestClientDTOchangelogPackage init() {
		if (instance != null) {
			return instance;
		}
		Object registered = EPackage.Registry.INSTANCE.get(eNS_URI);
		if (registered instanceof FilesystemRestClientDTOchangelogPackage) {
			// A registered package is adopted and cached without building, so later calls take the
			// first branch.
			instance = (FilesystemRestClientDTOchangelogPackage) registered;
			return instance;
		}
		FilesystemRestClientDTOchangelogPackageImpl thePackage = new FilesystemRestClientDTOchangelogPackageImpl();
		// The instance is cached before build(). Because Java locks are re-entrant, a call to
		// init() made again on this thread during building returns this same object instead of
		// starting a second build; such a caller may see EClass fields not yet set.
		instance = thePackage;
		thePackage.build();
		return thePackage;
	}

	@Override
	protected void createPackageContents() {
		setName(eNAME);
		setNsPrefix(eNS_PREFIX);
		setNsURI(eNS_URI);
		// All EClasses are created before any feature or supertype is added, because childEntries,
		// workItems, oslcLinks and the supertype links refer to classes made in this list.
		changeLogEntryDTOEClass = newClass("ChangeLogEntryDTO", ChangeLogEntryDTO.class, false); //$NON-NLS-1$
		changeLogRootEntryDTOEClass = newClass("ChangeLogRootEntryDTO", ChangeLogRootEntryDTO.class, false); //$NON-NLS-1$
		changeLogDirectionEntryDTOEClass = newClass("ChangeLogDirectionEntryDTO", ChangeLogDirectionEntryDTO.class, false); //$NON-NLS-1$
		changeLogComponentEntryDTOEClass = newClass("ChangeLogComponentEntryDTO", ChangeLogComponentEntryDTO.class, false); //$NON-NLS-1$
		changeLogBaselineEntryDTOEClass = newClass("ChangeLogBaselineEntryDTO", ChangeLogBaselineEntryDTO.class, false); //$NON-NLS-1$
		changeLogChangeSetEntryDTOEClass = newClass("ChangeLogChangeSetEntryDTO", ChangeLogChangeSetEntryDTO.class, false); //$NON-NLS-1$
		changeLogWorkItemEntryDTOEClass = newClass("ChangeLogWorkItemEntryDTO", ChangeLogWorkItemEntryDTO.class, false); //$NON-NLS-1$
		changeLogOslcLinkEntryDTOEClass = newClass("ChangeLogOslcLinkEntryDTO", ChangeLogOslcLinkEntryDTO.class, false); //$NON-NLS-1$
		changeLogVersionableEntryDTOEClass = newClass("ChangeLogVersionableEntryDTO", ChangeLogVersionableEntryDTO.class, false); //$NON-NLS-1$
		changeLogVersionableEntry2DTOEClass = newClass("ChangeLogVersionableEntry2DTO", ChangeLogVersionableEntry2DTO.class, false); //$NON-NLS-1$
		// For both newAttribute and newReference, the last argument is true exactly for the
		// features whose DTO getters return a List and have no setter: childEntries, workItems,
		// oslcLinks and segments.
		newAttribute(changeLogEntryDTOEClass, "entryType", EcorePackage.Literals.ESTRING, false); //$NON-NLS-1$
		newAttribute(changeLogEntryDTOEClass, "entryName", EcorePackage.Literals.ESTRING, false); //$NON-NLS-1$
		newAttribute(changeLogEntryDTOEClass, "itemId", EcorePackage.Literals.ESTRING, false); //$NON-NLS-1$
		// childEntries points back at ChangeLogEntryDTO itself, so an entry of any subtype can be
		// a child, and the tree can nest to any depth.
		newReference(changeLogEntryDTOEClass, "childEntries", changeLogEntryDTOEClass, true); //$NON-NLS-1$
		// Each of the other classes gets ChangeLogEntryDTO as supertype, directly or, for the
		// version-2 class, through ChangeLogVersionableEntryDTO. This matches the Java hierarchy
		// of the Impl classes.
		changeLogRootEntryDTOEClass.getESuperTypes().add(changeLogEntryDTOEClass);
		newAttribute(changeLogRootEntryDTOEClass, "repositoryId", EcorePackage.Literals.ESTRING, false); //$NON-NLS-1$
		newAttribute(changeLogRootEntryDTOEClass, "repositoryUri", EcorePackage.Literals.ESTRING, false); //$NON-NLS-1$
		changeLogDirectionEntryDTOEClass.getESuperTypes().add(changeLogEntryDTOEClass);
		newAttribute(changeLogDirectionEntryDTOEClass, "flowDirection", EcorePackage.Literals.ESTRING, false); //$NON-NLS-1$
		changeLogComponentEntryDTOEClass.getESuperTypes().add(changeLogEntryDTOEClass);
		newAttribute(changeLogComponentEntryDTOEClass, "changeType", EcorePackage.Literals.ESTRING, false); //$NON-NLS-1$
		newAttribute(changeLogComponentEntryDTOEClass, "contextWherePresent", EcorePackage.Literals.ESTRING, false); //$NON-NLS-1$
		newAttribute(changeLogComponentEntryDTOEClass, "contextWhereNotPresent", EcorePackage.Literals.ESTRING, false); //$NON-NLS-1$
		changeLogBaselineEntryDTOEClass.getESuperTypes().add(changeLogEntryDTOEClass);
		// baselineId is EINT and creationDate is ELONG. The Impl getters cast eGet's result to
		// Integer and Long, so changing a type here means changing those casts as well.
		newAttribute(changeLogBaselineEntryDTOEClass, "baselineId", EcorePackage.Literals.EINT, false); //$NON-NLS-1$
		newAttribute(changeLogBaselineEntryDTOEClass, "creationDate", EcorePackage.Literals.ELONG, false); //$NON-NLS-1$
		changeLogChangeSetEntryDTOEClass.getESuperTypes().add(changeLogEntryDTOEClass);
		// Change sets get their own creationDate. It has the same name as the baseline one but is
		// a distinct EAttribute, because no shared supertype declares it.
		newAttribute(changeLogChangeSetEntryDTOEClass, "creationDate", EcorePackage.Literals.ELONG, false); //$NON-NLS-1$
		// workItems and oslcLinks are typed to the work-item and OSLC-link EClasses, rather than
		// the base entry EClass that childEntries uses.
		newReference(changeLogChangeSetEntryDTOEClass, "workItems", changeLogWorkItemEntryDTOEClass, true); //$NON-NLS-1$
		newReference(changeLogChangeSetEntryDTOEClass, "oslcLinks", changeLogOslcLinkEntryDTOEClass, true); //$NON-NLS-1$
		changeLogWorkItemEntryDTOEClass.getESuperTypes().add(changeLogEntryDTOEClass);
		newAttribute(changeLogWorkItemEntryDTOEClass, "workItemNumber", EcorePackage.Literals.ELONG, false); //$NON-NLS-1$
		changeLogOslcLinkEntryDTOEClass.getESuperTypes().add(changeLogEntryDTOEClass);
		newAttribute(changeLogOslcLinkEntryDTOEClass, "targetUri", EcorePackage.Literals.ESTRING, false); //$NON-NLS-1$
		changeLogVersionableEntryDTOEClass.getESuperTypes().add(changeLogEntryDTOEClass);
		newAttribute(changeLogVersionableEntryDTOEClass, "resolved", EcorePackage.Literals.EBOOLEAN, false); //$NON-NLS-1$
		newAttribute(changeLogVersionableEntryDTOEClass, "segments", EcorePackage.Literals.ESTRING, true); //$NON-NLS-1$
		// The version-2 class extends the versionable class rather than the base entry class
		// directly, so it inherits resolved and segments along with the base entry features.
		changeLogVersionableEntry2DTOEClass.getESuperTypes().add(changeLogVersionableEntryDTOEClass);
		newAttribute(changeLogVersionableEntry2DTOEClass, "shortVersionId", EcorePackage.Literals.ESTRING, false); //$NON-NLS-1$
		newAttribute(changeLogVersionableEntry2DTOEClass, "longVersionId", EcorePackage.Literals.ESTRING, false); //$NON-NLS-1$
	}

	@Override
	protected void createReferencesToOtherPackages() {
		// These references are kept apart from createPackageContents because their target belongs
		// to the core DTO package, whose ContributorDTO EClass is fetched through that package's
		// init(). All three are single-valued, matching the getter and setter pairs on the DTOs.
		newReference(changeLogBaselineEntryDTOEClass, "creator", FilesystemRestClientDTOcorePackageImpl.init().getContributorDTO(), false); //$NON-NLS-1$
		newReference(changeLogChangeSetEntryDTOEClass, "creator", FilesystemRestClientDTOcorePackageImpl.init().getContributorDTO(), false); //$NON-NLS-1$
		newReference(changeLogWorkItemEntryDTOEClass, "resolver", FilesystemRestClientDTOcorePackageImpl.init().getContributorDTO(), false); //$NON-NLS-1$
	}

	/**
	 * Returns the field set while building; the feature getters below instead look up their
	 * feature by name on each call.
	 */
	public EClass getChangeLogEntryDTO() {
		return changeLogEntryDTOEClass;
	}

	/**
	 * getEStructuralFeature(name) also finds inherited features and returns null for an unknown
	 * name, which the cast lets through. A feature string renamed in createPackageContents must be
	 * renamed here too.
	 */
	public EAttribute getChangeLogEntryDTO_EntryType() {
		return (EAttribute) changeLogEntryDTOEClass.getEStructuralFeature("entryType"); //$NON-NLS-1$
	}

	public EAttribute getChangeLogEntryDTO_EntryName() {
		return (EAttribute) changeLogEntryDTOEClass.getEStructuralFeature("entryName"); //$NON-NLS-1$
	}

	public EAttribute getChangeLogEntryDTO_ItemId() {
		return (EAttribute) changeLogEntryDTOEClass.getEStructuralFeature("itemId"); //$NON-NLS-1$
	}

	public EReference getChangeLogEntryDTO_ChildEntries() {
		return (EReference) changeLogEntryDTOEClass.getEStructuralFeature("childEntries"); //$NON-NLS-1$
	}

	public EClass getChangeLogRootEntryDTO() {
		return changeLogRootEntryDTOEClass;
	}

	public EAttribute getChangeLogRootEntryDTO_RepositoryId() {
		return (EAttribute) changeLogRootEntryDTOEClass.getEStructuralFeature("repositoryId"); //$NON-NLS-1$
	}

	public EAttribute getChangeLogRootEntryDTO_RepositoryUri() {
		return (EAttribute) changeLogRootEntryDTOEClass.getEStructuralFeature("repositoryUri"); //$NON-NLS-1$
	}

	public EClass getChangeLogDirectionEntryDTO() {
		return changeLogDirectionEntryDTOEClass;
	}

	public EAttribute getChangeLogDirectionEntryDTO_FlowDirection() {
		return (EAttribute) changeLogDirectionEntryDTOEClass.getEStructuralFeature("flowDirection"); //$NON-NLS-1$
	}

	public EClass getChangeLogComponentEntryDTO() {
		return changeLogComponentEntryDTOEClass;
	}

	public EAttribute getChangeLogComponentEntryDTO_ChangeType() {
		return (EAttribute) changeLogComponentEntryDTOEClass.getEStructuralFeature("changeType"); //$NON-NLS-1$
	}

	public EAttribute getChangeLogComponentEntryDTO_ContextWherePresent() {
		return (EAttribute) changeLogComponentEntryDTOEClass.getEStructuralFeature("contextWherePresent"); //$NON-NLS-1$
	}

	public EAttribute getChangeLogComponentEntryDTO_ContextWhereNotPresent() {
		return (EAttribute) changeLogComponentEntryDTOEClass.getEStructuralFeature("contextWhereNotPresent"); //$NON-NLS-1$
	}

	public EClass getChangeLogBaselineEntryDTO() {
		return changeLogBaselineEntryDTOEClass;
	}

	public EAttribute getChangeLogBaselineEntryDTO_BaselineId() {
		return (EAttribute) changeLogBaselineEntryDTOEClass.getEStructuralFeature("baselineId"); //$NON-NLS-1$
	}

	/**
	 * This looks on the baseline class. getChangeLogChangeSetEntryDTO_CreationDate looks up the
	 * same name on the change-set class and gets the other EAttribute.
	 */
	public EAttribute getChangeLogBaselineEntryDTO_CreationDate() {
		return (EAttribute) changeLogBaselineEntryDTOEClass.getEStructuralFeature("creationDate"); //$NON-NLS-1$
	}

	/**
	 * creator is added in createReferencesToOtherPackages, not with the other baseline features,
	 * so it is found only after that hook has run.
	 */
	public EReference getChangeLogBaselineEntryDTO_Creator() {
		return (EReference) changeLogBaselineEntryDTOEClass.getEStructuralFeature("creator"); //$NON-NLS-1$
	}

	public EClass getChangeLogChangeSetEntryDTO() {
		return changeLogChangeSetEntryDTOEClass;
	}

	public EAttribute getChangeLogChangeSetEntryDTO_CreationDate() {
		return (EAttribute) changeLogChangeSetEntryDTOEClass.getEStructuralFeature("creationDate"); //$NON-NLS-1$
	}

	public EReference getChangeLogChangeSetEntryDTO_Creator() {
		return (EReference) changeLogChangeSetEntryDTOEClass.getEStructuralFeature("creator"); //$NON-NLS-1$
	}

	public EReference getChangeLogChangeSetEntryDTO_WorkItems() {
		return (EReference) changeLogChangeSetEntryDTOEClass.getEStructuralFeature("workItems"); //$NON-NLS-1$
	}

	public EReference getChangeLogChangeSetEntryDTO_OslcLinks() {
		return (EReference) changeLogChangeSetEntryDTOEClass.getEStructuralFeature("oslcLinks"); //$NON-NLS-1$
	}

	public EClass getChangeLogWorkItemEntryDTO() {
		return changeLogWorkItemEntryDTOEClass;
	}

	public EAttribute getChangeLogWorkItemEntryDTO_WorkItemNumber() {
		return (EAttribute) changeLogWorkItemEntryDTOEClass.getEStructuralFeature("workItemNumber"); //$NON-NLS-1$
	}

	public EReference getChangeLogWorkItemEntryDTO_Resolver() {
		// Like creator, resolver exists only after createReferencesToOtherPackages; before that,
		// this lookup returns null.
		return (EReference) changeLogWorkItemEntryDTOEClass.getEStructuralFeature("resolver"); //$NON-NLS-1$
	}

	public EClass getChangeLogOslcLinkEntryDTO() {
		return changeLogOslcLinkEntryDTOEClass;
	}

	public EAttribute getChangeLogOslcLinkEntryDTO_TargetUri() {
		return (EAttribute) changeLogOslcLinkEntryDTOEClass.getEStructuralFeature("targetUri"); //$NON-NLS-1$
	}

	public EClass getChangeLogVersionableEntryDTO() {
		return changeLogVersionableEntryDTOEClass;
	}

	public EAttribute getChangeLogVersionableEntryDTO_Resolved() {
		return (EAttribute) changeLogVersionableEntryDTOEClass.getEStructuralFeature("resolved"); //$NON-NLS-1$
	}

	public EAttribute getChangeLogVersionableEntryDTO_Segments() {
		return (EAttribute) changeLogVersionableEntryDTOEClass.getEStructuralFeature("segments"); //$NON-NLS-1$
	}

	public EClass getChangeLogVersionableEntry2DTO() {
		return changeLogVersionableEntry2DTOEClass;
	}

	public EAttribute getChangeLogVersionableEntry2DTO_ShortVersionId() {
		return (EAttribute) changeLogVersionableEntry2DTOEClass.getEStructuralFeature("shortVersionId"); //$NON-NLS-1$
	}

	public EAttribute getChangeLogVersionableEntry2DTO_LongVersionId() {
		// Declared on the version-2 class itself. Looking up resolved or segments on this class
		// would also succeed, through the supertype.
		return (EAttribute) changeLogVersionableEntry2DTOEClass.getEStructuralFeature("longVersionId"); //$NON-NLS-1$
	}
}
