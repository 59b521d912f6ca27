/*
 * Builds and registers the Ecore metadata for the trs model: 33 EClasses (entity classes, their
 * handle classes and interface-bound facade classes), with their attributes, references,
 * supertypes and annotations. Callers get it through the static init(). That method runs
 * createPackageContents to make the bare classes and features, then initializePackageContents to
 * link supertypes, set types, bounds and flags, and attach annotations. It then freezes the
 * package and registers it under its namespace URI. The feature getters find features by position
 * in each class's own feature list, so they depend on the creation order in createPackageContents.
 */
package com.ibm.team.rtc.trs.common.internal.trs.model.impl;

import com.ibm.team.repository.common.model.RepositoryPackage;
import com.ibm.team.rtc.trs.common.IBaseEntry;
import com.ibm.team.rtc.trs.common.IBaseEntryHandle;
import com.ibm.team.rtc.trs.common.IChangeLogEntry;
import com.ibm.team.rtc.trs.common.IChangeLogEntryHandle;
import com.ibm.team.rtc.trs.common.IChangeLogPatchEntry;
import com.ibm.team.rtc.trs.common.IChangeLogPatchEntryHandle;
import com.ibm.team.rtc.trs.common.ITriple;
import com.ibm.team.rtc.trs.common.IValidationData;
import com.ibm.team.rtc.trs.common.IValidationEntry;
import com.ibm.team.rtc.trs.common.IValidationEntryHandle;
import com.ibm.team.rtc.trs.common.IValidationResult;
import com.ibm.team.rtc.trs.common.IValidationResultHandle;
import com.ibm.team.rtc.trs.common.internal.trs.model.AttributeRepairData;
import com.ibm.team.rtc.trs.common.internal.trs.model.BaseEntry;
import com.ibm.team.rtc.trs.common.internal.trs.model.BaseEntryHandle;
import com.ibm.team.rtc.trs.common.internal.trs.model.ChangeLogEntry;
import com.ibm.team.rtc.trs.common.internal.trs.model.ChangeLogEntryHandle;
import com.ibm.team.rtc.trs.common.internal.trs.model.ChangeLogPatchEntry;
import com.ibm.team.rtc.trs.common.internal.trs.model.ChangeLogPatchEntryHandle;
import com.ibm.team.rtc.trs.common.internal.trs.model.ETagRepairData;
import com.ibm.team.rtc.trs.common.internal.trs.model.MissingBaseEntryRepairData;
import com.ibm.team.rtc.trs.common.internal.trs.model.ProgressData;
import com.ibm.team.rtc.trs.common.internal.trs.model.StringTriple;
import com.ibm.team.rtc.trs.common.internal.trs.model.Triple;
import com.ibm.team.rtc.trs.common.internal.trs.model.TrsFactory;
import com.ibm.team.rtc.trs.common.internal.trs.model.TrsPackage;
import com.ibm.team.rtc.trs.common.internal.trs.model.ValidationData;
import com.ibm.team.rtc.trs.common.internal.trs.model.ValidationEntry;
import com.ibm.team.rtc.trs.common.internal.trs.model.ValidationEntryHandle;
import com.ibm.team.rtc.trs.common.internal.trs.model.ValidationResult;
import com.ibm.team.rtc.trs.common.internal.trs.model.ValidationResultHandle;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.impl.EPackageImpl;

/**
 * Implements TrsPackage on top of EMF's EPackageImpl. The instance is built by init(), and the
 * private constructor means no other class can construct one directly.
 */
public class TrsPackageImpl extends EPackageImpl implements TrsPackage {

	/**
	 * Every EClass field starts as null and is set once, in createPackageContents. The class
	 * getters return these fields unchanged, and the feature getters dereference them, so before
	 * init() has built the package those getters return null or throw NullPointerException.
	 */
	private EClass changeLogEntryEClass = null;

	/**
	 * Handle class for ChangeLogEntry. It owns no features, takes the repository simple item
	 * handle and its own facade as supertypes, and is itself a supertype of both ChangeLogEntry
	 * and ChangeLogPatchEntryHandle.
	 */
	private EClass changeLogEntryHandleEClass = null;

	/**
	 * Facade classes such as this one are abstract interface classes bound to a public interface,
	 * here IChangeLogEntryHandle, rather than to a model class. Each one carries a teamClass
	 * annotation naming the class it stands in front of.
	 */
	private EClass changeLogEntryHandleFacadeEClass = null;

	private EClass changeLogEntryFacadeEClass = null;

	/**
	 * ChangeLogPatchEntry has ChangeLogEntry as its first supertype. It adds a before-ETag string
	 * and two contained, ordered lists for additions and deletions, whose element type is the
	 * triple facade.
	 */
	private EClass changeLogPatchEntryEClass = null;

	private EClass changeLogPatchEntryHandleEClass = null;

	private EClass changeLogPatchEntryHandleFacadeEClass = null;

	private EClass changeLogPatchEntryFacadeEClass = null;

	/**
	 * Triple takes the repository Helper as its base instead of the simple item and holds three
	 * required strings. Its facade is the element type of the patch entry's additions and
	 * deletions.
	 */
	private EClass tripleEClass = null;

	private EClass tripleFacadeEClass = null;

	/**
	 * BaseEntry has eight features, one of them a reference to a repository item. Its teamClass
	 * annotation allows state extensions and lists two index entries, both marked UNIQUE.
	 */
	private EClass baseEntryEClass = null;

	private EClass baseEntryHandleEClass = null;

	private EClass baseEntryHandleFacadeEClass = null;

	private EClass baseEntryFacadeEClass = null;

	/**
	 * ValidationResult refers to its entries through the ValidationEntryHandleFacade type without
	 * containing them. This differs from ValidationEntry, which contains its single data object.
	 */
	private EClass validationResultEClass = null;

	private EClass validationResultHandleEClass = null;

	private EClass validationResultHandleFacadeEClass = null;

	private EClass validationResultFacadeEClass = null;

	/**
	 * ValidationEntry defaults severity to 0 and resolved to false. It can optionally contain one
	 * object of the ValidationData facade type as its data.
	 */
	private EClass validationEntryEClass = null;

	private EClass validationEntryHandleEClass = null;

	private EClass validationEntryHandleFacadeEClass = null;

	private EClass validationEntryFacadeEClass = null;

	/**
	 * ValidationData is the only non-facade class declared abstract and the only class annotated
	 * as not database persistable. It has the repository Helper as a supertype and is the first
	 * supertype of the AttributeRepairData, ETagRepairData, MissingBaseEntryRepairData and
	 * ProgressData classes.
	 */
	private EClass validationDataEClass = null;

	private EClass validationDataFacadeEClass = null;

	/**
	 * AttributeRepairData adds two required strings, an attribute name and an expected value, to
	 * the entry UUID it gets through its ValidationData supertype.
	 */
	private EClass attributeRepairDataEClass = null;

	private EClass attributeRepairDataFacadeEClass = null;

	private EClass eTagRepairDataEClass = null;

	private EClass eTagRepairDataFacadeEClass = null;

	/**
	 * MissingBaseEntryRepairData declares no features of its own, so the only data it holds is
	 * what ValidationData defines.
	 */
	private EClass missingBaseEntryRepairDataEClass = null;

	private EClass missingBaseEntryRepairDataFacadeEClass = null;

	/**
	 * ProgressData adds two required int counters, totalItems and completedItems, neither with a
	 * default literal.
	 */
	private EClass progressDataEClass = null;

	private EClass progressDataFacadeEClass = null;

	/**
	 * StringTriple has Triple as its only supertype and adds no features. It and Triple are the
	 * two classes given the helper-type marker annotation.
	 */
	private EClass stringTripleEClass = null;

	/**
	 * Passes the package namespace URI and the factory singleton to EPackageImpl. Because the
	 * constructor is private, init() is the only place an instance is constructed.
	 */
	private TrsPackageImpl() {
		super("com.ibm.team.rtc.trs", TrsFactory.eINSTANCE); //$NON-NLS-1$
	}

	/**
	 * Static guard shared by every call to init(). Once it is true, init() skips building and
	 * returns whatever the global registry holds for the namespace.
	 */
	private static boolean isInited = false;

	/**
	 * Returns the package, building it on the first call. The steps are: reuse or construct the
	 * instance, make sure the repository package is loaded, create contents, initialize them,
	 * freeze, then register. The order matters because initialization fills in features that
	 * creation must already have made, and freezing comes only once the metadata is complete.
	 */
	public static TrsPackage init() {
		// Later calls take this path and look the package up in the global registry rather than
		// holding their own reference.
		if (isInited)
			return (TrsPackage) EPackage.Registry.INSTANCE.getEPackage("com.ibm.team.rtc.trs"); //$NON-NLS-1$
		// If the registry entry for the namespace is already a TrsPackageImpl, it is reused. Any
		// other kind of entry, or no entry at all, leads to a new instance.
		TrsPackageImpl theTrsPackage = (TrsPackageImpl) (EPackage.Registry.INSTANCE
				.get("com.ibm.team.rtc.trs") instanceof TrsPackageImpl ? EPackage.Registry.INSTANCE //$NON-NLS-1$
				.get("com.ibm.team.rtc.trs") : new TrsPackageImpl()); //$NON-NLS-1$
		// Set before building rather than after, so a call to init() made during the build takes
		// the early return above instead of starting a second build.
		isInited = true;
		// Touching the repository package's singleton makes it load before this package is built.
		// initializePackageContents fetches it from the registry for its simple item, helper,
		// UUID, timestamp and item handle facade types.
		RepositoryPackage.eINSTANCE.eClass();
		// createPackageContents and initializePackageContents each guard themselves with their own
		// flag, so calling either a second time on the same instance changes nothing.
		theTrsPackage.createPackageContents();
		theTrsPackage.initializePackageContents();
		// Called only after both build phases have run, so the metadata being frozen is already
		// complete.
		theTrsPackage.freeze();
		// Puts the finished package into the registry under its namespace URI; calls to init()
		// that take the early branch afterwards look it up there.
		EPackage.Registry.INSTANCE.put("com.ibm.team.rtc.trs", theTrsPackage); //$NON-NLS-1$
		return theTrsPackage;
	}

	@Override
	public EClass getChangeLogEntry() {
		return changeLogEntryEClass;
	}

	/**
	 * Feature getters read a class's own feature list by position. Positions follow creation order
	 * in createPackageContents, not the order of these getters: feedId is position 0 because it
	 * was created first, with ID 18, and sequence, created second, is position 1.
	 */
	@Override
	public EAttribute getChangeLogEntry_FeedId() {
		return (EAttribute) changeLogEntryEClass.getEStructuralFeatures().get(0);
	}

	/**
	 * resourceUri was the third feature created for ChangeLogEntry, so it sits at position 2.
	 */
	@Override
	public EAttribute getChangeLogEntry_ResourceUri() {
		return (EAttribute) changeLogEntryEClass.getEStructuralFeatures().get(2);
	}

	/**
	 * The cast to EReference depends on position 4 holding the one feature ChangeLogEntry makes
	 * with createEReference, which has ID 22. Reordering the create calls would make this cast
	 * throw ClassCastException or return a different feature.
	 */
	@Override
	public EReference getChangeLogEntry_Item() {
		return (EReference) changeLogEntryEClass.getEStructuralFeatures().get(4);
	}

	@Override
	public EAttribute getChangeLogEntry_ChangeEventId() {
		return (EAttribute) changeLogEntryEClass.getEStructuralFeatures().get(5);
	}

	@Override
	public EAttribute getChangeLogEntry_Sequence() {
		// sequence appears among the getters after changeEventId, but it was created second, so it
		// is read at position 1.
		return (EAttribute) changeLogEntryEClass.getEStructuralFeatures().get(1);
	}

	@Override
	public EAttribute getChangeLogEntry_EventTime() {
		return (EAttribute) changeLogEntryEClass.getEStructuralFeatures().get(6);
	}

	@Override
	public EAttribute getChangeLogEntry_AfterETag() {
		return (EAttribute) changeLogEntryEClass.getEStructuralFeatures().get(7);
	}

	/**
	 * kind was created fourth, with ID 21, so it is fetched at position 3 even though its getter
	 * comes last among the ChangeLogEntry features.
	 */
	@Override
	public EAttribute getChangeLogEntry_Kind() {
		return (EAttribute) changeLogEntryEClass.getEStructuralFeatures().get(3);
	}

	@Override
	public EClass getChangeLogEntryHandle() {
		return changeLogEntryHandleEClass;
	}

	@Override
	public EClass getChangeLogEntryHandleFacade() {
		return changeLogEntryHandleFacadeEClass;
	}

	@Override
	public EClass getChangeLogEntryFacade() {
		return changeLogEntryFacadeEClass;
	}

	@Override
	public EClass getChangeLogPatchEntry() {
		return changeLogPatchEntryEClass;
	}

	/**
	 * ChangeLogPatchEntry's own list starts again at 0 with beforeETag. ChangeLogEntry's features
	 * are not in this list, so positions restart at 0 even though the IDs continue from 26.
	 */
	@Override
	public EAttribute getChangeLogPatchEntry_BeforeETag() {
		return (EAttribute) changeLogPatchEntryEClass.getEStructuralFeatures().get(0);
	}

	@Override
	public EReference getChangeLogPatchEntry_Additions() {
		// additions and deletions are the second and third features created for the patch entry,
		// both by createEReference, which is why positions 1 and 2 are cast to EReference.
		return (EReference) changeLogPatchEntryEClass.getEStructuralFeatures().get(1);
	}

	@Override
	public EReference getChangeLogPatchEntry_Deletions() {
		return (EReference) changeLogPatchEntryEClass.getEStructuralFeatures().get(2);
	}

	@Override
	public EClass getChangeLogPatchEntryHandle() {
		return changeLogPatchEntryHandleEClass;
	}

	@Override
	public EClass getChangeLogPatchEntryHandleFacade() {
		return changeLogPatchEntryHandleFacadeEClass;
	}

	@Override
	public EClass getChangeLogPatchEntryFacade() {
		return changeLogPatchEntryFacadeEClass;
	}

	@Override
	public EClass getTriple() {
		return tripleEClass;
	}

	/**
	 * Triple's features were created with IDs 1 to 3 but are read at positions 0 to 2, in the same
	 * order.
	 */
	@Override
	public EAttribute getTriple_Subject() {
		return (EAttribute) tripleEClass.getEStructuralFeatures().get(0);
	}

	@Override
	public EAttribute getTriple_Predicate() {
		return (EAttribute) tripleEClass.getEStructuralFeatures().get(1);
	}

	@Override
	public EAttribute getTriple_Object() {
		return (EAttribute) tripleEClass.getEStructuralFeatures().get(2);
	}

	@Override
	public EClass getTripleFacade() {
		return tripleFacadeEClass;
	}

	@Override
	public EClass getBaseEntry() {
		return baseEntryEClass;
	}

	/**
	 * BaseEntry's positions 0 to 7 correspond to IDs 18 to 25. item, the third feature created, is
	 * its only reference and sits at position 2.
	 */
	@Override
	public EAttribute getBaseEntry_FeedId() {
		return (EAttribute) baseEntryEClass.getEStructuralFeatures().get(0);
	}

	@Override
	public EAttribute getBaseEntry_ResourceUri() {
		return (EAttribute) baseEntryEClass.getEStructuralFeatures().get(1);
	}

	@Override
	public EReference getBaseEntry_Item() {
		return (EReference) baseEntryEClass.getEStructuralFeatures().get(2);
	}

	@Override
	public EAttribute getBaseEntry_Deleted() {
		return (EAttribute) baseEntryEClass.getEStructuralFeatures().get(3);
	}

	@Override
	public EAttribute getBaseEntry_TimeAdded() {
		return (EAttribute) baseEntryEClass.getEStructuralFeatures().get(4);
	}

	@Override
	public EAttribute getBaseEntry_TimeDeleted() {
		return (EAttribute) baseEntryEClass.getEStructuralFeatures().get(5);
	}

	@Override
	public EAttribute getBaseEntry_ETag() {
		return (EAttribute) baseEntryEClass.getEStructuralFeatures().get(6);
	}

	@Override
	public EAttribute getBaseEntry_PageOffset() {
		return (EAttribute) baseEntryEClass.getEStructuralFeatures().get(7);
	}

	@Override
	public EClass getBaseEntryHandle() {
		return baseEntryHandleEClass;
	}

	@Override
	public EClass getBaseEntryHandleFacade() {
		return baseEntryHandleFacadeEClass;
	}

	@Override
	public EClass getBaseEntryFacade() {
		return baseEntryFacadeEClass;
	}

	@Override
	public EClass getValidationResult() {
		return validationResultEClass;
	}

	/**
	 * ValidationResult has two references among its seven features: entries at position 2 and item
	 * at position 4. These match the two createEReference calls, with IDs 20 and 22.
	 */
	@Override
	public EAttribute getValidationResult_FeedId() {
		return (EAttribute) validationResultEClass.getEStructuralFeatures().get(0);
	}

	@Override
	public EAttribute getValidationResult_EventTime() {
		return (EAttribute) validationResultEClass.getEStructuralFeatures().get(1);
	}

	@Override
	public EReference getValidationResult_Entries() {
		return (EReference) validationResultEClass.getEStructuralFeatures().get(2);
	}

	@Override
	public EAttribute getValidationResult_Status() {
		return (EAttribute) validationResultEClass.getEStructuralFeatures().get(3);
	}

	@Override
	public EReference getValidationResult_Item() {
		return (EReference) validationResultEClass.getEStructuralFeatures().get(4);
	}

	@Override
	public EAttribute getValidationResult_Type() {
		return (EAttribute) validationResultEClass.getEStructuralFeatures().get(5);
	}

	@Override
	public EAttribute getValidationResult_Description() {
		return (EAttribute) validationResultEClass.getEStructuralFeatures().get(6);
	}

	@Override
	public EClass getValidationResultHandle() {
		return validationResultHandleEClass;
	}

	@Override
	public EClass getValidationResultHandleFacade() {
		return validationResultHandleFacadeEClass;
	}

	@Override
	public EClass getValidationResultFacade() {
		return validationResultFacadeEClass;
	}

	@Override
	public EClass getValidationEntry() {
		return validationEntryEClass;
	}

	/**
	 * ValidationEntry's one reference, data, is its fourth feature (ID 21), so it is read at
	 * position 3.
	 */
	@Override
	public EAttribute getValidationEntry_Severity() {
		return (EAttribute) validationEntryEClass.getEStructuralFeatures().get(0);
	}

	@Override
	public EAttribute getValidationEntry_ResourceUri() {
		return (EAttribute) validationEntryEClass.getEStructuralFeatures().get(1);
	}

	@Override
	public EAttribute getValidationEntry_Message() {
		return (EAttribute) validationEntryEClass.getEStructuralFeatures().get(2);
	}

	@Override
	public EReference getValidationEntry_Data() {
		return (EReference) validationEntryEClass.getEStructuralFeatures().get(3);
	}

	@Override
	public EAttribute getValidationEntry_Resolved() {
		return (EAttribute) validationEntryEClass.getEStructuralFeatures().get(4);
	}

	@Override
	public EAttribute getValidationEntry_Resolution() {
		return (EAttribute) validationEntryEClass.getEStructuralFeatures().get(5);
	}

	@Override
	public EClass getValidationEntryHandle() {
		return validationEntryHandleEClass;
	}

	@Override
	public EClass getValidationEntryHandleFacade() {
		return validationEntryHandleFacadeEClass;
	}

	@Override
	public EClass getValidationEntryFacade() {
		return validationEntryFacadeEClass;
	}

	@Override
	public EClass getValidationData() {
		return validationDataEClass;
	}

	/**
	 * ValidationData's own list has a single feature, so entry is at position 0. Each subclass's
	 * own list also starts at 0 with that subclass's first feature.
	 */
	@Override
	public EAttribute getValidationData_Entry() {
		return (EAttribute) validationDataEClass.getEStructuralFeatures().get(0);
	}

	@Override
	public EClass getValidationDataFacade() {
		return validationDataFacadeEClass;
	}

	@Override
	public EClass getAttributeRepairData() {
		return attributeRepairDataEClass;
	}

	/**
	 * AttributeRepairData's two features were created with IDs 2 and 3, continuing after
	 * ValidationData's ID 1, and are read at positions 0 and 1.
	 */
	@Override
	public EAttribute getAttributeRepairData_AttributeName() {
		return (EAttribute) attributeRepairDataEClass.getEStructuralFeatures().get(0);
	}

	@Override
	public EAttribute getAttributeRepairData_ExpectedValue() {
		return (EAttribute) attributeRepairDataEClass.getEStructuralFeatures().get(1);
	}

	@Override
	public EClass getAttributeRepairDataFacade() {
		return attributeRepairDataFacadeEClass;
	}

	@Override
	public EClass getETagRepairData() {
		return eTagRepairDataEClass;
	}

	/**
	 * ETagRepairData has one own feature, so expectedValue is at position 0. It is a separate
	 * feature from AttributeRepairData's expectedValue, even though the two share a name.
	 */
	@Override
	public EAttribute getETagRepairData_ExpectedValue() {
		return (EAttribute) eTagRepairDataEClass.getEStructuralFeatures().get(0);
	}

	@Override
	public EClass getETagRepairDataFacade() {
		return eTagRepairDataFacadeEClass;
	}

	@Override
	public EClass getMissingBaseEntryRepairData() {
		return missingBaseEntryRepairDataEClass;
	}

	@Override
	public EClass getMissingBaseEntryRepairDataFacade() {
		return missingBaseEntryRepairDataFacadeEClass;
	}

	@Override
	public EClass getProgressData() {
		return progressDataEClass;
	}

	/**
	 * totalItems was created first for ProgressData (ID 2) and completedItems second (ID 3),
	 * giving positions 0 and 1.
	 */
	@Override
	public EAttribute getProgressData_TotalItems() {
		return (EAttribute) progressDataEClass.getEStructuralFeatures().get(0);
	}

	@Override
	public EAttribute getProgressData_CompletedItems() {
		return (EAttribute) progressDataEClass.getEStructuralFeatures().get(1);
	}

	@Override
	public EClass getProgressDataFacade() {
		return progressDataFacadeEClass;
	}

	@Override
	public EClass getStringTriple() {
		return stringTripleEClass;
	}

	@Override
	public TrsFactory getTrsFactory() {
		// Casts the factory passed by the constructor, TrsFactory.eINSTANCE, back to TrsFactory.
		return (TrsFactory) getEFactoryInstance();
	}

	/**
	 * Guard that lets createPackageContents run its body at most once per instance.
	 */
	private boolean isCreated = false;

	/**
	 * First build phase: creates each EClass with its classifier ID (0 to 32, in the order written
	 * here) and each class's features with their feature IDs. It sets no names, types, bounds or
	 * supertypes; initializePackageContents fills those in. The order of the create calls fixes
	 * the positions the feature getters use.
	 */
	public void createPackageContents() {
		// A second call returns at once, so the fields keep the objects made by the first call.
		if (isCreated)
			return;
		isCreated = true;
		// ChangeLogEntry's feature IDs run from 18 to 25. BaseEntry, ValidationResult and
		// ValidationEntry also start at 18, and all four take the repository simple item as a
		// supertype.
		changeLogEntryEClass = createEClass(0);
		createEAttribute(changeLogEntryEClass, 18);
		createEAttribute(changeLogEntryEClass, 19);
		createEAttribute(changeLogEntryEClass, 20);
		createEAttribute(changeLogEntryEClass, 21);
		// The fifth feature is made with createEReference rather than createEAttribute, so it
		// becomes the item reference that initializePackageContents later types.
		createEReference(changeLogEntryEClass, 22);
		createEAttribute(changeLogEntryEClass, 23);
		createEAttribute(changeLogEntryEClass, 24);
		createEAttribute(changeLogEntryEClass, 25);

		// Handle and facade classes get classifier IDs here but no features.
		changeLogEntryHandleEClass = createEClass(1);

		changeLogEntryHandleFacadeEClass = createEClass(2);

		changeLogEntryFacadeEClass = createEClass(3);

		changeLogPatchEntryEClass = createEClass(4);
		// Numbering continues at 26, right after ChangeLogEntry's last ID of 25.
		// initializePackageContents makes ChangeLogEntry this class's first supertype.
		createEAttribute(changeLogPatchEntryEClass, 26);
		createEReference(changeLogPatchEntryEClass, 27);
		createEReference(changeLogPatchEntryEClass, 28);

		changeLogPatchEntryHandleEClass = createEClass(5);

		changeLogPatchEntryHandleFacadeEClass = createEClass(6);

		changeLogPatchEntryFacadeEClass = createEClass(7);

		// Triple and ValidationData, whose supertype is the repository Helper, start their feature
		// IDs at 1 instead of 18.
		tripleEClass = createEClass(8);
		createEAttribute(tripleEClass, 1);
		createEAttribute(tripleEClass, 2);
		createEAttribute(tripleEClass, 3);

		tripleFacadeEClass = createEClass(9);

		baseEntryEClass = createEClass(10);
		createEAttribute(baseEntryEClass, 18);
		createEAttribute(baseEntryEClass, 19);
		createEReference(baseEntryEClass, 20);
		createEAttribute(baseEntryEClass, 21);
		createEAttribute(baseEntryEClass, 22);
		createEAttribute(baseEntryEClass, 23);
		createEAttribute(baseEntryEClass, 24);
		createEAttribute(baseEntryEClass, 25);

		baseEntryHandleEClass = createEClass(11);

		baseEntryHandleFacadeEClass = createEClass(12);

		baseEntryFacadeEClass = createEClass(13);

		// ValidationResult creates two references, at IDs 20 and 22, between its attributes. That
		// interleaving is why its getters use positions 2 and 4 for them.
		validationResultEClass = createEClass(14);
		createEAttribute(validationResultEClass, 18);
		createEAttribute(validationResultEClass, 19);
		createEReference(validationResultEClass, 20);
		createEAttribute(validationResultEClass, 21);
		createEReference(validationResultEClass, 22);
		createEAttribute(validationResultEClass, 23);
		createEAttribute(validationResultEClass, 24);

		validationResultHandleEClass = createEClass(15);

		validationResultHandleFacadeEClass = createEClass(16);

		validationResultFacadeEClass = createEClass(17);

		// The 18 passed to createEClass here is a classifier ID. It is unrelated to the feature ID
		// 18 used for this class's first feature just below.
		validationEntryEClass = createEClass(18);
		createEAttribute(validationEntryEClass, 18);
		createEAttribute(validationEntryEClass, 19);
		createEAttribute(validationEntryEClass, 20);
		createEReference(validationEntryEClass, 21);
		createEAttribute(validationEntryEClass, 22);
		createEAttribute(validationEntryEClass, 23);

		validationEntryHandleEClass = createEClass(19);

		validationEntryHandleFacadeEClass = createEClass(20);

		validationEntryFacadeEClass = createEClass(21);

		// ValidationData's lone feature has ID 1, and each class built on it below starts its own
		// features at 2.
		validationDataEClass = createEClass(22);
		createEAttribute(validationDataEClass, 1);

		validationDataFacadeEClass = createEClass(23);

		attributeRepairDataEClass = createEClass(24);
		createEAttribute(attributeRepairDataEClass, 2);
		createEAttribute(attributeRepairDataEClass, 3);

		attributeRepairDataFacadeEClass = createEClass(25);

		eTagRepairDataEClass = createEClass(26);
		createEAttribute(eTagRepairDataEClass, 2);

		eTagRepairDataFacadeEClass = createEClass(27);

		missingBaseEntryRepairDataEClass = createEClass(28);

		missingBaseEntryRepairDataFacadeEClass = createEClass(29);

		progressDataEClass = createEClass(30);
		createEAttribute(progressDataEClass, 2);
		createEAttribute(progressDataEClass, 3);

		progressDataFacadeEClass = createEClass(31);

		// StringTriple, the last classifier (ID 32), is created without features.
		stringTripleEClass = createEClass(32);
	}

	/**
	 * Guard that lets initializePackageContents run its body at most once per instance.
	 */
	private boolean isInitialized = false;

	/**
	 * Second build phase: names the package, attaches supertypes, and gives every class and
	 * feature its instance class, name, type, default, bounds and flags. It then creates the
	 * package resource and adds annotations. It needs createPackageContents to have run, because
	 * the feature getters it calls index into lists that phase filled.
	 */
	public void initializePackageContents() {
		if (isInitialized)
			return;
		isInitialized = true;
		// The namespace URI set here is the same string init() uses as its registry key.
		setName("trs"); //$NON-NLS-1$
		setNsPrefix("trs"); //$NON-NLS-1$
		setNsURI("com.ibm.team.rtc.trs"); //$NON-NLS-1$
		// Looks up the repository package by its namespace in the global registry; init() loads
		// that package beforehand. If the lookup returns null, the first use of
		// theRepositoryPackage below throws NullPointerException.
		RepositoryPackage theRepositoryPackage = (RepositoryPackage) EPackage.Registry.INSTANCE
				.getEPackage("com.ibm.team.repository"); //$NON-NLS-1$
		// For each entity class, the first supertype added is its base: the repository simple
		// item, the helper, or another class of this package. Its own handle and facade follow.
		changeLogEntryEClass.getESuperTypes().add(theRepositoryPackage.getSimpleItem());
		changeLogEntryEClass.getESuperTypes().add(getChangeLogEntryHandle());
		changeLogEntryEClass.getESuperTypes().add(getChangeLogEntryFacade());
		changeLogEntryHandleEClass.getESuperTypes().add(theRepositoryPackage.getSimpleItemHandle());
		changeLogEntryHandleEClass.getESuperTypes().add(getChangeLogEntryHandleFacade());
		// ChangeLogPatchEntry inherits from ChangeLogEntry, so a patch entry also has all eight
		// change log features. Its handle likewise inherits from ChangeLogEntryHandle.
		changeLogPatchEntryEClass.getESuperTypes().add(getChangeLogEntry());
		changeLogPatchEntryEClass.getESuperTypes().add(getChangeLogPatchEntryHandle());
		changeLogPatchEntryEClass.getESuperTypes().add(getChangeLogPatchEntryFacade());
		changeLogPatchEntryHandleEClass.getESuperTypes().add(getChangeLogEntryHandle());
		changeLogPatchEntryHandleEClass.getESuperTypes().add(getChangeLogPatchEntryHandleFacade());
		// Triple and ValidationData take the repository Helper instead of the simple item and have
		// no handle class.
		tripleEClass.getESuperTypes().add(theRepositoryPackage.getHelper());
		tripleEClass.getESuperTypes().add(getTripleFacade());
		baseEntryEClass.getESuperTypes().add(theRepositoryPackage.getSimpleItem());
		baseEntryEClass.getESuperTypes().add(getBaseEntryHandle());
		baseEntryEClass.getESuperTypes().add(getBaseEntryFacade());
		baseEntryHandleEClass.getESuperTypes().add(theRepositoryPackage.getSimpleItemHandle());
		baseEntryHandleEClass.getESuperTypes().add(getBaseEntryHandleFacade());
		validationResultEClass.getESuperTypes().add(theRepositoryPackage.getSimpleItem());
		validationResultEClass.getESuperTypes().add(getValidationResultHandle());
		validationResultEClass.getESuperTypes().add(getValidationResultFacade());
		validationResultHandleEClass.getESuperTypes().add(theRepositoryPackage.getSimpleItemHandle());
		validationResultHandleEClass.getESuperTypes().add(getValidationResultHandleFacade());
		validationEntryEClass.getESuperTypes().add(theRepositoryPackage.getSimpleItem());
		validationEntryEClass.getESuperTypes().add(getValidationEntryHandle());
		validationEntryEClass.getESuperTypes().add(getValidationEntryFacade());
		validationEntryHandleEClass.getESuperTypes().add(theRepositoryPackage.getSimpleItemHandle());
		validationEntryHandleEClass.getESuperTypes().add(getValidationEntryHandleFacade());
		validationDataEClass.getESuperTypes().add(theRepositoryPackage.getHelper());
		validationDataEClass.getESuperTypes().add(getValidationDataFacade());
		// The four repair and progress classes each list ValidationData first and their own facade
		// second, so each one also holds the required entry UUID.
		attributeRepairDataEClass.getESuperTypes().add(getValidationData());
		attributeRepairDataEClass.getESuperTypes().add(getAttributeRepairDataFacade());
		eTagRepairDataEClass.getESuperTypes().add(getValidationData());
		eTagRepairDataEClass.getESuperTypes().add(getETagRepairDataFacade());
		missingBaseEntryRepairDataEClass.getESuperTypes().add(getValidationData());
		missingBaseEntryRepairDataEClass.getESuperTypes().add(getMissingBaseEntryRepairDataFacade());
		progressDataEClass.getESuperTypes().add(getValidationData());
		progressDataEClass.getESuperTypes().add(getProgressDataFacade());
		// StringTriple's only supertype is Triple; it has no facade of its own.
		stringTripleEClass.getESuperTypes().add(getTriple());
		// The last three arguments mark the class as not abstract, not an interface, and with
		// IS_GENERATED_INSTANCE_CLASS set. The facade classes below pass the opposite value for
		// each of these three.
		initEClass(changeLogEntryEClass, ChangeLogEntry.class, "ChangeLogEntry", false, false, true); //$NON-NLS-1$
		// After the name come the default literal, the lower and upper bound, the owning class and
		// the flags. A lower bound of 1, as here, makes feedId required; 0, as on changeEventId,
		// makes a feature optional. Every feature in this package is unsettable, not transient,
		// not volatile and not derived.
		initEAttribute(getChangeLogEntry_FeedId(), ecorePackage.getEString(), "feedId", null, 1, 1, ChangeLogEntry.class, !IS_TRANSIENT, !IS_VOLATILE, //$NON-NLS-1$
				IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		// sequence is a long with default literal "0". The teamClass annotation later pairs it
		// with feedId in the UNIQUE index entry named CLE_SEQUENCE.
		initEAttribute(getChangeLogEntry_Sequence(), ecorePackage.getELong(), "sequence", "0", 1, 1, ChangeLogEntry.class, !IS_TRANSIENT, !IS_VOLATILE, //$NON-NLS-1$ //$NON-NLS-2$
				IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getChangeLogEntry_ResourceUri(), ecorePackage.getEString(), "resourceUri", null, 1, 1, ChangeLogEntry.class, !IS_TRANSIENT, //$NON-NLS-1$
				!IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getChangeLogEntry_Kind(), ecorePackage.getEInt(), "kind", "0", 1, 1, ChangeLogEntry.class, !IS_TRANSIENT, !IS_VOLATILE, //$NON-NLS-1$ //$NON-NLS-2$
				IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		// item is an optional single reference to the repository item handle facade. It is not a
		// containment, resolves proxies and is unordered, the same settings BaseEntry and
		// ValidationResult use for their item references.
		initEReference(getChangeLogEntry_Item(), theRepositoryPackage.getItemHandleFacade(), null, "item", null, 0, 1, ChangeLogEntry.class, !IS_TRANSIENT, //$NON-NLS-1$
				!IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, !IS_ORDERED);
		// changeEventId uses the repository UUID data type and is the only optional attribute of
		// ChangeLogEntry.
		initEAttribute(getChangeLogEntry_ChangeEventId(), theRepositoryPackage.getUUID(), "changeEventId", null, 0, 1, ChangeLogEntry.class, //$NON-NLS-1$
				!IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getChangeLogEntry_EventTime(), theRepositoryPackage.getTimestamp(), "eventTime", null, 1, 1, ChangeLogEntry.class, !IS_TRANSIENT, //$NON-NLS-1$
				!IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getChangeLogEntry_AfterETag(), ecorePackage.getEString(), "afterETag", null, 1, 1, ChangeLogEntry.class, !IS_TRANSIENT, !IS_VOLATILE, //$NON-NLS-1$
				IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEClass(changeLogEntryHandleEClass, ChangeLogEntryHandle.class, "ChangeLogEntryHandle", false, false, //$NON-NLS-1$
				true);
		// Facade classes are bound to public interfaces such as IChangeLogEntryHandle and marked
		// both abstract and interface, so they describe API types rather than instantiable
		// classes.
		initEClass(changeLogEntryHandleFacadeEClass, IChangeLogEntryHandle.class, "ChangeLogEntryHandleFacade", IS_ABSTRACT, IS_INTERFACE, //$NON-NLS-1$
				!IS_GENERATED_INSTANCE_CLASS);
		initEClass(changeLogEntryFacadeEClass, IChangeLogEntry.class, "ChangeLogEntryFacade", IS_ABSTRACT, IS_INTERFACE, !IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
		initEClass(changeLogPatchEntryEClass, ChangeLogPatchEntry.class, "ChangeLogPatchEntry", false, false, //$NON-NLS-1$
				true);
		initEAttribute(getChangeLogPatchEntry_BeforeETag(), ecorePackage.getEString(), "beforeETag", null, 1, 1, ChangeLogPatchEntry.class, //$NON-NLS-1$
				!IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		// additions and deletions are unbounded lists (upper bound -1) that contain their triples.
		// Containment is on and proxy resolution off, so the triples are owned by the patch entry.
		initEReference(getChangeLogPatchEntry_Additions(), getTripleFacade(), null, "additions", null, 0, -1, ChangeLogPatchEntry.class, //$NON-NLS-1$
				!IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, IS_UNSETTABLE,
				IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getChangeLogPatchEntry_Deletions(), getTripleFacade(), null, "deletions", null, 0, -1, ChangeLogPatchEntry.class, //$NON-NLS-1$
				!IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, IS_UNSETTABLE,
				IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEClass(changeLogPatchEntryHandleEClass, ChangeLogPatchEntryHandle.class, "ChangeLogPatchEntryHandle", false, false, //$NON-NLS-1$
				true);
		initEClass(changeLogPatchEntryHandleFacadeEClass, IChangeLogPatchEntryHandle.class, "ChangeLogPatchEntryHandleFacade", IS_ABSTRACT, //$NON-NLS-1$
				IS_INTERFACE, !IS_GENERATED_INSTANCE_CLASS);
		initEClass(changeLogPatchEntryFacadeEClass, IChangeLogPatchEntry.class, "ChangeLogPatchEntryFacade", IS_ABSTRACT, IS_INTERFACE, //$NON-NLS-1$
				!IS_GENERATED_INSTANCE_CLASS);
		// Triple's three attributes are each required single strings with no default literal.
		initEClass(tripleEClass, Triple.class, "Triple", false, false, true); //$NON-NLS-1$
		initEAttribute(getTriple_Subject(), ecorePackage.getEString(), "subject", null, 1, 1, Triple.class, !IS_TRANSIENT, !IS_VOLATILE, //$NON-NLS-1$
				IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getTriple_Predicate(), ecorePackage.getEString(), "predicate", null, 1, 1, Triple.class, !IS_TRANSIENT, !IS_VOLATILE, //$NON-NLS-1$
				IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getTriple_Object(), ecorePackage.getEString(), "object", null, 1, 1, Triple.class, !IS_TRANSIENT, !IS_VOLATILE, //$NON-NLS-1$
				IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEClass(tripleFacadeEClass, ITriple.class, "TripleFacade", IS_ABSTRACT, IS_INTERFACE, !IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
		initEClass(baseEntryEClass, BaseEntry.class, "BaseEntry", false, false, true); //$NON-NLS-1$
		initEAttribute(getBaseEntry_FeedId(), ecorePackage.getEString(), "feedId", null, 1, 1, BaseEntry.class, !IS_TRANSIENT, !IS_VOLATILE, //$NON-NLS-1$
				IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getBaseEntry_ResourceUri(), ecorePackage.getEString(), "resourceUri", null, 1, 1, BaseEntry.class, !IS_TRANSIENT, !IS_VOLATILE, //$NON-NLS-1$
				IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getBaseEntry_Item(), theRepositoryPackage.getItemHandleFacade(), null, "item", null, 0, 1, BaseEntry.class, !IS_TRANSIENT, !IS_VOLATILE, //$NON-NLS-1$
				IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, !IS_ORDERED);
		initEAttribute(getBaseEntry_Deleted(), ecorePackage.getEBoolean(), "deleted", null, 1, 1, BaseEntry.class, !IS_TRANSIENT, !IS_VOLATILE, //$NON-NLS-1$
				IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getBaseEntry_TimeAdded(), theRepositoryPackage.getTimestamp(), "timeAdded", "", 1, 1, BaseEntry.class, !IS_TRANSIENT, //$NON-NLS-1$ //$NON-NLS-2$
				!IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getBaseEntry_TimeDeleted(), theRepositoryPackage.getTimestamp(), "timeDeleted", "", 0, 1, BaseEntry.class, !IS_TRANSIENT, //$NON-NLS-1$ //$NON-NLS-2$
				!IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getBaseEntry_ETag(), ecorePackage.getEString(), "eTag", null, 1, 1, BaseEntry.class, !IS_TRANSIENT, !IS_VOLATILE, //$NON-NLS-1$
				IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		// pageOffset is an int defaulting to "0". Together with feedId and timeAdded, it forms the
		// second UNIQUE index entry in BaseEntry's teamClass annotation.
		initEAttribute(getBaseEntry_PageOffset(), ecorePackage.getEInt(), "pageOffset", "0", 1, 1, BaseEntry.class, !IS_TRANSIENT, !IS_VOLATILE, //$NON-NLS-1$ //$NON-NLS-2$
				IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEClass(baseEntryHandleEClass, BaseEntryHandle.class, "BaseEntryHandle", false, false, true); //$NON-NLS-1$
		initEClass(baseEntryHandleFacadeEClass, IBaseEntryHandle.class, "BaseEntryHandleFacade", IS_ABSTRACT, IS_INTERFACE, !IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
		initEClass(baseEntryFacadeEClass, IBaseEntry.class, "BaseEntryFacade", IS_ABSTRACT, IS_INTERFACE, !IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
		initEClass(validationResultEClass, ValidationResult.class, "ValidationResult", false, false, true); //$NON-NLS-1$
		initEAttribute(getValidationResult_FeedId(), ecorePackage.getEString(), "feedId", null, 1, 1, ValidationResult.class, !IS_TRANSIENT, //$NON-NLS-1$
				!IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getValidationResult_EventTime(), theRepositoryPackage.getTimestamp(), "eventTime", null, 1, 1, ValidationResult.class, //$NON-NLS-1$
				!IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		// entries is an unbounded, ordered list of ValidationEntry handle facades that
		// ValidationResult does not contain. Proxies are resolved, so the entries are separate
		// objects it refers to rather than owns.
		initEReference(getValidationResult_Entries(), getValidationEntryHandleFacade(), null, "entries", null, 0, -1, ValidationResult.class, //$NON-NLS-1$
				!IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE,
				IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getValidationResult_Status(), ecorePackage.getEInt(), "status", "0", 1, 1, ValidationResult.class, !IS_TRANSIENT, !IS_VOLATILE, //$NON-NLS-1$ //$NON-NLS-2$
				IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getValidationResult_Item(), theRepositoryPackage.getItemHandleFacade(), null, "item", null, 0, 1, ValidationResult.class, !IS_TRANSIENT, //$NON-NLS-1$
				!IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, !IS_ORDERED);
		initEAttribute(getValidationResult_Type(), ecorePackage.getEString(), "type", null, 0, 1, ValidationResult.class, !IS_TRANSIENT, !IS_VOLATILE, //$NON-NLS-1$
				IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getValidationResult_Description(), ecorePackage.getEString(), "description", null, 0, 1, ValidationResult.class, !IS_TRANSIENT, //$NON-NLS-1$
				!IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEClass(validationResultHandleEClass, ValidationResultHandle.class, "ValidationResultHandle", false, false, //$NON-NLS-1$
				true);
		initEClass(validationResultHandleFacadeEClass, IValidationResultHandle.class, "ValidationResultHandleFacade", IS_ABSTRACT, IS_INTERFACE, //$NON-NLS-1$
				!IS_GENERATED_INSTANCE_CLASS);
		initEClass(validationResultFacadeEClass, IValidationResult.class, "ValidationResultFacade", IS_ABSTRACT, IS_INTERFACE, !IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
		initEClass(validationEntryEClass, ValidationEntry.class, "ValidationEntry", false, false, true); //$NON-NLS-1$
		initEAttribute(getValidationEntry_Severity(), ecorePackage.getEInt(), "severity", "0", 1, 1, ValidationEntry.class, !IS_TRANSIENT, !IS_VOLATILE, //$NON-NLS-1$ //$NON-NLS-2$
				IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getValidationEntry_ResourceUri(), ecorePackage.getEString(), "resourceUri", null, 1, 1, ValidationEntry.class, !IS_TRANSIENT, //$NON-NLS-1$
				!IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getValidationEntry_Message(), ecorePackage.getEString(), "message", null, 1, 1, ValidationEntry.class, !IS_TRANSIENT, !IS_VOLATILE, //$NON-NLS-1$
				IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		// data, by contrast, is a containment of at most one ValidationData facade object, so a
		// validation entry owns its data.
		initEReference(getValidationEntry_Data(), getValidationDataFacade(), null, "data", null, 0, 1, ValidationEntry.class, !IS_TRANSIENT, //$NON-NLS-1$
				!IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE,
				!IS_DERIVED, IS_ORDERED);
		// resolved is the only attribute here with default literal "false"; severity, above,
		// defaults to "0".
		initEAttribute(getValidationEntry_Resolved(), ecorePackage.getEBoolean(), "resolved", "false", 1, 1, ValidationEntry.class, !IS_TRANSIENT, //$NON-NLS-1$ //$NON-NLS-2$
				!IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getValidationEntry_Resolution(), ecorePackage.getEString(), "resolution", null, 0, 1, ValidationEntry.class, !IS_TRANSIENT, //$NON-NLS-1$
				!IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEClass(validationEntryHandleEClass, ValidationEntryHandle.class, "ValidationEntryHandle", false, false, //$NON-NLS-1$
				true);
		initEClass(validationEntryHandleFacadeEClass, IValidationEntryHandle.class, "ValidationEntryHandleFacade", IS_ABSTRACT, IS_INTERFACE, //$NON-NLS-1$
				!IS_GENERATED_INSTANCE_CLASS);
		initEClass(validationEntryFacadeEClass, IValidationEntry.class, "ValidationEntryFacade", IS_ABSTRACT, IS_INTERFACE, !IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
		// ValidationData is bound to a model class but marked abstract; it is the common base of
		// the four subclasses initialized below.
		initEClass(validationDataEClass, ValidationData.class, "ValidationData", IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
		initEAttribute(getValidationData_Entry(), theRepositoryPackage.getUUID(), "entry", null, 1, 1, ValidationData.class, !IS_TRANSIENT, !IS_VOLATILE, //$NON-NLS-1$
				IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEClass(validationDataFacadeEClass, IValidationData.class, "ValidationDataFacade", IS_ABSTRACT, IS_INTERFACE, !IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
		initEClass(attributeRepairDataEClass, AttributeRepairData.class, "AttributeRepairData", false, false, //$NON-NLS-1$
				true);
		initEAttribute(getAttributeRepairData_AttributeName(), ecorePackage.getEString(), "attributeName", null, 1, 1, AttributeRepairData.class, //$NON-NLS-1$
				!IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getAttributeRepairData_ExpectedValue(), ecorePackage.getEString(), "expectedValue", null, 1, 1, AttributeRepairData.class, //$NON-NLS-1$
				!IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEClass(attributeRepairDataFacadeEClass, IValidationData.class, "AttributeRepairDataFacade", IS_ABSTRACT, IS_INTERFACE, //$NON-NLS-1$
				!IS_GENERATED_INSTANCE_CLASS);
		initEClass(eTagRepairDataEClass, ETagRepairData.class, "ETagRepairData", false, false, true); //$NON-NLS-1$
		initEAttribute(getETagRepairData_ExpectedValue(), ecorePackage.getEString(), "expectedValue", null, 1, 1, ETagRepairData.class, !IS_TRANSIENT, //$NON-NLS-1$
				!IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEClass(eTagRepairDataFacadeEClass, IValidationData.class, "ETagRepairDataFacade", IS_ABSTRACT, IS_INTERFACE, !IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
		initEClass(missingBaseEntryRepairDataEClass, MissingBaseEntryRepairData.class, "MissingBaseEntryRepairData", false, false, //$NON-NLS-1$
				true);
		initEClass(missingBaseEntryRepairDataFacadeEClass, IValidationData.class, "MissingBaseEntryRepairDataFacade", IS_ABSTRACT, //$NON-NLS-1$
				IS_INTERFACE, !IS_GENERATED_INSTANCE_CLASS);
		initEClass(progressDataEClass, ProgressData.class, "ProgressData", false, false, true); //$NON-NLS-1$
		// Both counters are required ints with no default literal.
		initEAttribute(getProgressData_TotalItems(), ecorePackage.getEInt(), "totalItems", null, 1, 1, ProgressData.class, !IS_TRANSIENT, !IS_VOLATILE, //$NON-NLS-1$
				IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getProgressData_CompletedItems(), ecorePackage.getEInt(), "completedItems", null, 1, 1, ProgressData.class, !IS_TRANSIENT, //$NON-NLS-1$
				!IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEClass(progressDataFacadeEClass, IValidationData.class, "ProgressDataFacade", IS_ABSTRACT, IS_INTERFACE, !IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
		// StringTriple gets no attribute calls, because it creates no features and takes Triple's
		// three strings through its supertype.
		initEClass(stringTripleEClass, StringTriple.class, "StringTriple", false, false, true); //$NON-NLS-1$
		// Creates the resource for the package under its namespace URI, after every class and
		// feature has been initialized.
		createResource("com.ibm.team.rtc.trs"); //$NON-NLS-1$
		// Each annotation method adds EAnnotations under one source string and reaches features
		// through the getters above, so it needs the contents built first.
		createTeamPackageAnnotations();
		createTeamClassAnnotations();
		createQueryablePropertyAnnotations();
		createTeamAttributeAnnotations();
		createComAnnotations();
	}

	/**
	 * addAnnotation reads the details array as alternating keys and values, so this array gives
	 * four pairs; for example, clientPackageSuffix is set to "model".
	 */
	protected void createTeamPackageAnnotations() {
		String source = "teamPackage"; //$NON-NLS-1$
		addAnnotation(this, source, new String[] {
			"clientBasePackage", "com.ibm.team.rtc.trs.common.internal", //$NON-NLS-1$ //$NON-NLS-2$
			"clientPackageSuffix", "model", //$NON-NLS-1$ //$NON-NLS-2$
			"dbMapQueryablePropertiesOnly", "true", //$NON-NLS-1$ //$NON-NLS-2$
			"readAccessPolicy", "PROTECTED" //$NON-NLS-1$ //$NON-NLS-2$
		});
	}

	/**
	 * Gives every non-facade class a six-pair teamClass annotation covering state extensions,
	 * persistence, handle, indices, query visibility and read policy. Every facade class gets a
	 * single facadeForClass pair naming the class it stands in front of.
	 */
	protected void createTeamClassAnnotations() {
		String source = "teamClass"; //$NON-NLS-1$
		// The indices value holds three entries separated by semicolons. The first, CLE_SEQUENCE,
		// is marked UNIQUE and lists feedId and sequence in braces; the other two each list a
		// single feature.
		addAnnotation(changeLogEntryEClass, source, new String[] {
			"allowsStateExtensions", "false", //$NON-NLS-1$ //$NON-NLS-2$
			"dbPersistable", "true", //$NON-NLS-1$ //$NON-NLS-2$
			"hasHandle", "false", //$NON-NLS-1$ //$NON-NLS-2$
			"indices", "CLE_SEQUENCE:UNIQUE{feedId,sequence};CLE_ITEM{item};CLE_CHANGE_EVENT{changeEventId}", //$NON-NLS-1$ //$NON-NLS-2$
			"queryModelVisibility", "DEFAULT", //$NON-NLS-1$ //$NON-NLS-2$
			"readAccessPolicy", "USE_READ_ACCESS_POLICY_OF_PACKAGE" //$NON-NLS-1$ //$NON-NLS-2$
		});
		// The handle class carries the same six pairs, index string included, as its entity class.
		// The same pairing holds for ChangeLogPatchEntry, BaseEntry, ValidationResult and
		// ValidationEntry and their handles.
		addAnnotation(changeLogEntryHandleEClass, source, new String[] {
			"allowsStateExtensions", "false", //$NON-NLS-1$ //$NON-NLS-2$
			"dbPersistable", "true", //$NON-NLS-1$ //$NON-NLS-2$
			"hasHandle", "false", //$NON-NLS-1$ //$NON-NLS-2$
			"indices", "CLE_SEQUENCE:UNIQUE{feedId,sequence};CLE_ITEM{item};CLE_CHANGE_EVENT{changeEventId}", //$NON-NLS-1$ //$NON-NLS-2$
			"queryModelVisibility", "DEFAULT", //$NON-NLS-1$ //$NON-NLS-2$
			"readAccessPolicy", "USE_READ_ACCESS_POLICY_OF_PACKAGE" //$NON-NLS-1$ //$NON-NLS-2$
		});
		addAnnotation(changeLogEntryHandleFacadeEClass, source, new String[] {
			"facadeForClass", "ChangeLogEntryHandle" //$NON-NLS-1$ //$NON-NLS-2$
		});
		addAnnotation(changeLogEntryFacadeEClass, source, new String[] {
			"facadeForClass", "ChangeLogEntry" //$NON-NLS-1$ //$NON-NLS-2$
		});
		addAnnotation(changeLogPatchEntryEClass, source, new String[] {
			"allowsStateExtensions", "false", //$NON-NLS-1$ //$NON-NLS-2$
			"dbPersistable", "true", //$NON-NLS-1$ //$NON-NLS-2$
			"hasHandle", "false", //$NON-NLS-1$ //$NON-NLS-2$
			"indices", "", //$NON-NLS-1$ //$NON-NLS-2$
			"queryModelVisibility", "DEFAULT", //$NON-NLS-1$ //$NON-NLS-2$
			"readAccessPolicy", "USE_READ_ACCESS_POLICY_OF_PACKAGE" //$NON-NLS-1$ //$NON-NLS-2$
		});
		addAnnotation(changeLogPatchEntryHandleEClass, source, new String[] {
			"allowsStateExtensions", "false", //$NON-NLS-1$ //$NON-NLS-2$
			"dbPersistable", "true", //$NON-NLS-1$ //$NON-NLS-2$
			"hasHandle", "false", //$NON-NLS-1$ //$NON-NLS-2$
			"indices", "", //$NON-NLS-1$ //$NON-NLS-2$
			"queryModelVisibility", "DEFAULT", //$NON-NLS-1$ //$NON-NLS-2$
			"readAccessPolicy", "USE_READ_ACCESS_POLICY_OF_PACKAGE" //$NON-NLS-1$ //$NON-NLS-2$
		});
		addAnnotation(changeLogPatchEntryHandleFacadeEClass, source, new String[] {
			"facadeForClass", "ChangeLogPatchEntryHandle" //$NON-NLS-1$ //$NON-NLS-2$
		});
		addAnnotation(changeLogPatchEntryFacadeEClass, source, new String[] {
			"facadeForClass", "ChangeLogPatchEntry" //$NON-NLS-1$ //$NON-NLS-2$
		});
		addAnnotation(tripleEClass, source, new String[] {
			"allowsStateExtensions", "false", //$NON-NLS-1$ //$NON-NLS-2$
			"dbPersistable", "true", //$NON-NLS-1$ //$NON-NLS-2$
			"hasHandle", "false", //$NON-NLS-1$ //$NON-NLS-2$
			"indices", "", //$NON-NLS-1$ //$NON-NLS-2$
			"queryModelVisibility", "DEFAULT", //$NON-NLS-1$ //$NON-NLS-2$
			"readAccessPolicy", "USE_READ_ACCESS_POLICY_OF_PACKAGE" //$NON-NLS-1$ //$NON-NLS-2$
		});
		addAnnotation(tripleFacadeEClass, source, new String[] {
			"facadeForClass", "Triple" //$NON-NLS-1$ //$NON-NLS-2$
		});
		// BaseEntry sets allowsStateExtensions to true, as do its handle, ValidationEntry and
		// ValidationEntry's handle; every other class sets it to false.
		addAnnotation(baseEntryEClass, source, new String[] {
			"allowsStateExtensions", "true", //$NON-NLS-1$ //$NON-NLS-2$
			"dbPersistable", "true", //$NON-NLS-1$ //$NON-NLS-2$
			"hasHandle", "false", //$NON-NLS-1$ //$NON-NLS-2$
			"indices", "BE_RESOURCE:UNIQUE{feedId,resourceUri};BE_TIME:UNIQUE{feedId,timeAdded,pageOffset}", //$NON-NLS-1$ //$NON-NLS-2$
			"queryModelVisibility", "DEFAULT", //$NON-NLS-1$ //$NON-NLS-2$
			"readAccessPolicy", "USE_READ_ACCESS_POLICY_OF_PACKAGE" //$NON-NLS-1$ //$NON-NLS-2$
		});
		addAnnotation(baseEntryHandleEClass, source, new String[] {
			"allowsStateExtensions", "true", //$NON-NLS-1$ //$NON-NLS-2$
			"dbPersistable", "true", //$NON-NLS-1$ //$NON-NLS-2$
			"hasHandle", "false", //$NON-NLS-1$ //$NON-NLS-2$
			"indices", "BE_RESOURCE:UNIQUE{feedId,resourceUri};BE_TIME:UNIQUE{feedId,timeAdded,pageOffset}", //$NON-NLS-1$ //$NON-NLS-2$
			"queryModelVisibility", "DEFAULT", //$NON-NLS-1$ //$NON-NLS-2$
			"readAccessPolicy", "USE_READ_ACCESS_POLICY_OF_PACKAGE" //$NON-NLS-1$ //$NON-NLS-2$
		});
		addAnnotation(baseEntryHandleFacadeEClass, source, new String[] {
			"facadeForClass", "BaseEntryHandle" //$NON-NLS-1$ //$NON-NLS-2$
		});
		addAnnotation(baseEntryFacadeEClass, source, new String[] {
			"facadeForClass", "BaseEntry" //$NON-NLS-1$ //$NON-NLS-2$
		});
		addAnnotation(validationResultEClass, source, new String[] {
			"allowsStateExtensions", "false", //$NON-NLS-1$ //$NON-NLS-2$
			"dbPersistable", "true", //$NON-NLS-1$ //$NON-NLS-2$
			"hasHandle", "false", //$NON-NLS-1$ //$NON-NLS-2$
			"indices", "", //$NON-NLS-1$ //$NON-NLS-2$
			"queryModelVisibility", "DEFAULT", //$NON-NLS-1$ //$NON-NLS-2$
			"readAccessPolicy", "USE_READ_ACCESS_POLICY_OF_PACKAGE" //$NON-NLS-1$ //$NON-NLS-2$
		});
		addAnnotation(validationResultHandleEClass, source, new String[] {
			"allowsStateExtensions", "false", //$NON-NLS-1$ //$NON-NLS-2$
			"dbPersistable", "true", //$NON-NLS-1$ //$NON-NLS-2$
			"hasHandle", "false", //$NON-NLS-1$ //$NON-NLS-2$
			"indices", "", //$NON-NLS-1$ //$NON-NLS-2$
			"queryModelVisibility", "DEFAULT", //$NON-NLS-1$ //$NON-NLS-2$
			"readAccessPolicy", "USE_READ_ACCESS_POLICY_OF_PACKAGE" //$NON-NLS-1$ //$NON-NLS-2$
		});
		addAnnotation(validationResultHandleFacadeEClass, source, new String[] {
			"facadeForClass", "ValidationResultHandle" //$NON-NLS-1$ //$NON-NLS-2$
		});
		addAnnotation(validationResultFacadeEClass, source, new String[] {
			"facadeForClass", "ValidationResult" //$NON-NLS-1$ //$NON-NLS-2$
		});
		addAnnotation(validationEntryEClass, source, new String[] {
			"allowsStateExtensions", "true", //$NON-NLS-1$ //$NON-NLS-2$
			"dbPersistable", "true", //$NON-NLS-1$ //$NON-NLS-2$
			"hasHandle", "false", //$NON-NLS-1$ //$NON-NLS-2$
			"indices", "", //$NON-NLS-1$ //$NON-NLS-2$
			"queryModelVisibility", "DEFAULT", //$NON-NLS-1$ //$NON-NLS-2$
			"readAccessPolicy", "USE_READ_ACCESS_POLICY_OF_PACKAGE" //$NON-NLS-1$ //$NON-NLS-2$
		});
		addAnnotation(validationEntryHandleEClass, source, new String[] {
			"allowsStateExtensions", "true", //$NON-NLS-1$ //$NON-NLS-2$
			"dbPersistable", "true", //$NON-NLS-1$ //$NON-NLS-2$
			"hasHandle", "false", //$NON-NLS-1$ //$NON-NLS-2$
			"indices", "", //$NON-NLS-1$ //$NON-NLS-2$
			"queryModelVisibility", "DEFAULT", //$NON-NLS-1$ //$NON-NLS-2$
			"readAccessPolicy", "USE_READ_ACCESS_POLICY_OF_PACKAGE" //$NON-NLS-1$ //$NON-NLS-2$
		});
		addAnnotation(validationEntryHandleFacadeEClass, source, new String[] {
			"facadeForClass", "ValidationEntryHandle" //$NON-NLS-1$ //$NON-NLS-2$
		});
		addAnnotation(validationEntryFacadeEClass, source, new String[] {
			"facadeForClass", "ValidationEntry" //$NON-NLS-1$ //$NON-NLS-2$
		});
		// ValidationData is the only class annotated with dbPersistable false; each of its four
		// subclasses is marked true.
		addAnnotation(validationDataEClass, source, new String[] {
			"allowsStateExtensions", "false", //$NON-NLS-1$ //$NON-NLS-2$
			"dbPersistable", "false", //$NON-NLS-1$ //$NON-NLS-2$
			"hasHandle", "false", //$NON-NLS-1$ //$NON-NLS-2$
			"indices", "", //$NON-NLS-1$ //$NON-NLS-2$
			"queryModelVisibility", "DEFAULT", //$NON-NLS-1$ //$NON-NLS-2$
			"readAccessPolicy", "USE_READ_ACCESS_POLICY_OF_PACKAGE" //$NON-NLS-1$ //$NON-NLS-2$
		});
		addAnnotation(validationDataFacadeEClass, source, new String[] {
			"facadeForClass", "ValidationData" //$NON-NLS-1$ //$NON-NLS-2$
		});
		addAnnotation(attributeRepairDataEClass, source, new String[] {
			"allowsStateExtensions", "false", //$NON-NLS-1$ //$NON-NLS-2$
			"dbPersistable", "true", //$NON-NLS-1$ //$NON-NLS-2$
			"hasHandle", "false", //$NON-NLS-1$ //$NON-NLS-2$
			"indices", "", //$NON-NLS-1$ //$NON-NLS-2$
			"queryModelVisibility", "DEFAULT", //$NON-NLS-1$ //$NON-NLS-2$
			"readAccessPolicy", "USE_READ_ACCESS_POLICY_OF_PACKAGE" //$NON-NLS-1$ //$NON-NLS-2$
		});
		addAnnotation(attributeRepairDataFacadeEClass, source, new String[] {
			"facadeForClass", "AttributeRepairData" //$NON-NLS-1$ //$NON-NLS-2$
		});
		addAnnotation(eTagRepairDataEClass, source, new String[] {
			"allowsStateExtensions", "false", //$NON-NLS-1$ //$NON-NLS-2$
			"dbPersistable", "true", //$NON-NLS-1$ //$NON-NLS-2$
			"hasHandle", "false", //$NON-NLS-1$ //$NON-NLS-2$
			"indices", "", //$NON-NLS-1$ //$NON-NLS-2$
			"queryModelVisibility", "DEFAULT", //$NON-NLS-1$ //$NON-NLS-2$
			"readAccessPolicy", "USE_READ_ACCESS_POLICY_OF_PACKAGE" //$NON-NLS-1$ //$NON-NLS-2$
		});
		addAnnotation(eTagRepairDataFacadeEClass, source, new String[] {
			"facadeForClass", "ETagRepairData" //$NON-NLS-1$ //$NON-NLS-2$
		});
		addAnnotation(missingBaseEntryRepairDataEClass, source, new String[] {
			"allowsStateExtensions", "false", //$NON-NLS-1$ //$NON-NLS-2$
			"dbPersistable", "true", //$NON-NLS-1$ //$NON-NLS-2$
			"hasHandle", "false", //$NON-NLS-1$ //$NON-NLS-2$
			"indices", "", //$NON-NLS-1$ //$NON-NLS-2$
			"queryModelVisibility", "DEFAULT", //$NON-NLS-1$ //$NON-NLS-2$
			"readAccessPolicy", "USE_READ_ACCESS_POLICY_OF_PACKAGE" //$NON-NLS-1$ //$NON-NLS-2$
		});
		addAnnotation(missingBaseEntryRepairDataFacadeEClass, source, new String[] {
			"facadeForClass", "MissingBaseEntryRepairData" //$NON-NLS-1$ //$NON-NLS-2$
		});
		addAnnotation(progressDataEClass, source, new String[] {
			"allowsStateExtensions", "false", //$NON-NLS-1$ //$NON-NLS-2$
			"dbPersistable", "true", //$NON-NLS-1$ //$NON-NLS-2$
			"hasHandle", "false", //$NON-NLS-1$ //$NON-NLS-2$
			"indices", "", //$NON-NLS-1$ //$NON-NLS-2$
			"queryModelVisibility", "DEFAULT", //$NON-NLS-1$ //$NON-NLS-2$
			"readAccessPolicy", "USE_READ_ACCESS_POLICY_OF_PACKAGE" //$NON-NLS-1$ //$NON-NLS-2$
		});
		addAnnotation(progressDataFacadeEClass, source, new String[] {
			"facadeForClass", "ProgressData" //$NON-NLS-1$ //$NON-NLS-2$
		});
		addAnnotation(stringTripleEClass, source, new String[] {
			"allowsStateExtensions", "false", //$NON-NLS-1$ //$NON-NLS-2$
			"dbPersistable", "true", //$NON-NLS-1$ //$NON-NLS-2$
			"hasHandle", "false", //$NON-NLS-1$ //$NON-NLS-2$
			"indices", "", //$NON-NLS-1$ //$NON-NLS-2$
			"queryModelVisibility", "DEFAULT", //$NON-NLS-1$ //$NON-NLS-2$
			"readAccessPolicy", "USE_READ_ACCESS_POLICY_OF_PACKAGE" //$NON-NLS-1$ //$NON-NLS-2$
		});
	}

	/**
	 * Marks selected features as queryable, all with visibility DEFAULT. Features not listed here,
	 * such as afterETag, beforeETag, the triple strings, description and the repair and progress
	 * values, get no queryableProperty annotation.
	 */
	protected void createQueryablePropertyAnnotations() {
		String source = "queryableProperty"; //$NON-NLS-1$
		addAnnotation(getChangeLogEntry_FeedId(), source, new String[] {
			"unique", "false", //$NON-NLS-1$ //$NON-NLS-2$
			"visibility", "DEFAULT" //$NON-NLS-1$ //$NON-NLS-2$
		});
		addAnnotation(getChangeLogEntry_Sequence(), source, new String[] {
			"unique", "false", //$NON-NLS-1$ //$NON-NLS-2$
			"visibility", "DEFAULT" //$NON-NLS-1$ //$NON-NLS-2$
		});
		addAnnotation(getChangeLogEntry_ResourceUri(), source, new String[] {
			"unique", "false", //$NON-NLS-1$ //$NON-NLS-2$
			"visibility", "DEFAULT" //$NON-NLS-1$ //$NON-NLS-2$
		});
		addAnnotation(getChangeLogEntry_Kind(), source, new String[] {
			"unique", "false", //$NON-NLS-1$ //$NON-NLS-2$
			"visibility", "DEFAULT" //$NON-NLS-1$ //$NON-NLS-2$
		});
		addAnnotation(getChangeLogEntry_Item(), source, new String[] {
			"unique", "false", //$NON-NLS-1$ //$NON-NLS-2$
			"visibility", "DEFAULT" //$NON-NLS-1$ //$NON-NLS-2$
		});
		addAnnotation(getChangeLogEntry_ChangeEventId(), source, new String[] {
			"unique", "false", //$NON-NLS-1$ //$NON-NLS-2$
			"visibility", "DEFAULT" //$NON-NLS-1$ //$NON-NLS-2$
		});
		addAnnotation(getChangeLogEntry_EventTime(), source, new String[] {
			"unique", "false", //$NON-NLS-1$ //$NON-NLS-2$
			"visibility", "DEFAULT" //$NON-NLS-1$ //$NON-NLS-2$
		});
		addAnnotation(getBaseEntry_FeedId(), source, new String[] {
			"unique", "false", //$NON-NLS-1$ //$NON-NLS-2$
			"visibility", "DEFAULT" //$NON-NLS-1$ //$NON-NLS-2$
		});
		// resourceUri is the only queryable property marked unique. BaseEntry's teamClass indices
		// separately list it together with feedId in the UNIQUE entry named BE_RESOURCE.
		addAnnotation(getBaseEntry_ResourceUri(), source, new String[] {
			"unique", "true", //$NON-NLS-1$ //$NON-NLS-2$
			"visibility", "DEFAULT" //$NON-NLS-1$ //$NON-NLS-2$
		});
		addAnnotation(getBaseEntry_Item(), source, new String[] {
			"unique", "false", //$NON-NLS-1$ //$NON-NLS-2$
			"visibility", "DEFAULT" //$NON-NLS-1$ //$NON-NLS-2$
		});
		addAnnotation(getBaseEntry_Deleted(), source, new String[] {
			"unique", "false", //$NON-NLS-1$ //$NON-NLS-2$
			"visibility", "DEFAULT" //$NON-NLS-1$ //$NON-NLS-2$
		});
		addAnnotation(getBaseEntry_TimeAdded(), source, new String[] {
			"unique", "false", //$NON-NLS-1$ //$NON-NLS-2$
			"visibility", "DEFAULT" //$NON-NLS-1$ //$NON-NLS-2$
		});
		addAnnotation(getBaseEntry_TimeDeleted(), source, new String[] {
			"unique", "false", //$NON-NLS-1$ //$NON-NLS-2$
			"visibility", "DEFAULT" //$NON-NLS-1$ //$NON-NLS-2$
		});
		addAnnotation(getBaseEntry_PageOffset(), source, new String[] {
			"unique", "false", //$NON-NLS-1$ //$NON-NLS-2$
			"visibility", "DEFAULT" //$NON-NLS-1$ //$NON-NLS-2$
		});
		addAnnotation(getValidationResult_FeedId(), source, new String[] {
			"unique", "false", //$NON-NLS-1$ //$NON-NLS-2$
			"visibility", "DEFAULT" //$NON-NLS-1$ //$NON-NLS-2$
		});
		addAnnotation(getValidationResult_EventTime(), source, new String[] {
			"unique", "false", //$NON-NLS-1$ //$NON-NLS-2$
			"visibility", "DEFAULT" //$NON-NLS-1$ //$NON-NLS-2$
		});
		addAnnotation(getValidationResult_Entries(), source, new String[] {
			"unique", "false", //$NON-NLS-1$ //$NON-NLS-2$
			"visibility", "DEFAULT" //$NON-NLS-1$ //$NON-NLS-2$
		});
		addAnnotation(getValidationResult_Status(), source, new String[] {
			"unique", "false", //$NON-NLS-1$ //$NON-NLS-2$
			"visibility", "DEFAULT" //$NON-NLS-1$ //$NON-NLS-2$
		});
		addAnnotation(getValidationResult_Item(), source, new String[] {
			"unique", "false", //$NON-NLS-1$ //$NON-NLS-2$
			"visibility", "DEFAULT" //$NON-NLS-1$ //$NON-NLS-2$
		});
		addAnnotation(getValidationResult_Type(), source, new String[] {
			"unique", "false", //$NON-NLS-1$ //$NON-NLS-2$
			"visibility", "DEFAULT" //$NON-NLS-1$ //$NON-NLS-2$
		});
		addAnnotation(getValidationEntry_Severity(), source, new String[] {
			"unique", "false", //$NON-NLS-1$ //$NON-NLS-2$
			"visibility", "DEFAULT" //$NON-NLS-1$ //$NON-NLS-2$
		});
		addAnnotation(getValidationEntry_ResourceUri(), source, new String[] {
			"unique", "false", //$NON-NLS-1$ //$NON-NLS-2$
			"visibility", "DEFAULT" //$NON-NLS-1$ //$NON-NLS-2$
		});
		addAnnotation(getValidationEntry_Resolved(), source, new String[] {
			"unique", "false", //$NON-NLS-1$ //$NON-NLS-2$
			"visibility", "DEFAULT" //$NON-NLS-1$ //$NON-NLS-2$
		});
	}

	/**
	 * Adds a four-pair teamAttribute annotation to every feature in the package, each with
	 * belongsToHandle false. Most use dbStringSize and id. The item references, and the boolean
	 * attributes deleted and resolved, use dbReuseMembers and forceNonHandleType instead.
	 */
	protected void createTeamAttributeAnnotations() {
		String source = "teamAttribute"; //$NON-NLS-1$
		// dbStringSize takes SMALL, MEDIUM_SMALL, MEDIUM or LARGE in this method. Resource URIs
		// and the ValidationResult type use MEDIUM_SMALL; ETags, triple strings and description
		// use MEDIUM; messages, resolutions and repair values use LARGE.
		addAnnotation(getChangeLogEntry_FeedId(), source, new String[] {
			"belongsToHandle", "false", //$NON-NLS-1$ //$NON-NLS-2$
			"dbStringSize", "SMALL", //$NON-NLS-1$ //$NON-NLS-2$
			"id", "false", //$NON-NLS-1$ //$NON-NLS-2$
			"minRetrievalProfile", "LARGE" //$NON-NLS-1$ //$NON-NLS-2$
		});
		addAnnotation(getChangeLogEntry_Sequence(), source, new String[] {
			"belongsToHandle", "false", //$NON-NLS-1$ //$NON-NLS-2$
			"dbStringSize", "SMALL", //$NON-NLS-1$ //$NON-NLS-2$
			"id", "false", //$NON-NLS-1$ //$NON-NLS-2$
			"minRetrievalProfile", "LARGE" //$NON-NLS-1$ //$NON-NLS-2$
		});
		addAnnotation(getChangeLogEntry_ResourceUri(), source, new String[] {
			"belongsToHandle", "false", //$NON-NLS-1$ //$NON-NLS-2$
			"dbStringSize", "MEDIUM_SMALL", //$NON-NLS-1$ //$NON-NLS-2$
			"id", "false", //$NON-NLS-1$ //$NON-NLS-2$
			"minRetrievalProfile", "LARGE" //$NON-NLS-1$ //$NON-NLS-2$
		});
		addAnnotation(getChangeLogEntry_Kind(), source, new String[] {
			"belongsToHandle", "false", //$NON-NLS-1$ //$NON-NLS-2$
			"dbStringSize", "SMALL", //$NON-NLS-1$ //$NON-NLS-2$
			"id", "false", //$NON-NLS-1$ //$NON-NLS-2$
			"minRetrievalProfile", "LARGE" //$NON-NLS-1$ //$NON-NLS-2$
		});
		// Item references pair dbReuseMembers and forceNonHandleType with minRetrievalProfile
		// MEDIUM, whereas the dbStringSize form uses LARGE in every case in this method.
		addAnnotation(getChangeLogEntry_Item(), source, new String[] {
			"belongsToHandle", "false", //$NON-NLS-1$ //$NON-NLS-2$
			"dbReuseMembers", "false", //$NON-NLS-1$ //$NON-NLS-2$
			"forceNonHandleType", "false", //$NON-NLS-1$ //$NON-NLS-2$
			"minRetrievalProfile", "MEDIUM" //$NON-NLS-1$ //$NON-NLS-2$
		});
		addAnnotation(getChangeLogEntry_ChangeEventId(), source, new String[] {
			"belongsToHandle", "false", //$NON-NLS-1$ //$NON-NLS-2$
			"dbStringSize", "SMALL", //$NON-NLS-1$ //$NON-NLS-2$
			"id", "false", //$NON-NLS-1$ //$NON-NLS-2$
			"minRetrievalProfile", "LARGE" //$NON-NLS-1$ //$NON-NLS-2$
		});
		addAnnotation(getChangeLogEntry_EventTime(), source, new String[] {
			"belongsToHandle", "false", //$NON-NLS-1$ //$NON-NLS-2$
			"dbStringSize", "SMALL", //$NON-NLS-1$ //$NON-NLS-2$
			"id", "false", //$NON-NLS-1$ //$NON-NLS-2$
			"minRetrievalProfile", "LARGE" //$NON-NLS-1$ //$NON-NLS-2$
		});
		addAnnotation(getChangeLogEntry_AfterETag(), source, new String[] {
			"belongsToHandle", "false", //$NON-NLS-1$ //$NON-NLS-2$
			"dbStringSize", "MEDIUM", //$NON-NLS-1$ //$NON-NLS-2$
			"id", "false", //$NON-NLS-1$ //$NON-NLS-2$
			"minRetrievalProfile", "LARGE" //$NON-NLS-1$ //$NON-NLS-2$
		});
		addAnnotation(getChangeLogPatchEntry_BeforeETag(), source, new String[] {
			"belongsToHandle", "false", //$NON-NLS-1$ //$NON-NLS-2$
			"dbStringSize", "MEDIUM", //$NON-NLS-1$ //$NON-NLS-2$
			"id", "false", //$NON-NLS-1$ //$NON-NLS-2$
			"minRetrievalProfile", "LARGE" //$NON-NLS-1$ //$NON-NLS-2$
		});
		addAnnotation(getChangeLogPatchEntry_Additions(), source, new String[] {
			"belongsToHandle", "false", //$NON-NLS-1$ //$NON-NLS-2$
			"dbStringSize", "SMALL", //$NON-NLS-1$ //$NON-NLS-2$
			"id", "false", //$NON-NLS-1$ //$NON-NLS-2$
			"minRetrievalProfile", "LARGE" //$NON-NLS-1$ //$NON-NLS-2$
		});
		addAnnotation(getChangeLogPatchEntry_Deletions(), source, new String[] {
			"belongsToHandle", "false", //$NON-NLS-1$ //$NON-NLS-2$
			"dbStringSize", "SMALL", //$NON-NLS-1$ //$NON-NLS-2$
			"id", "false", //$NON-NLS-1$ //$NON-NLS-2$
			"minRetrievalProfile", "LARGE" //$NON-NLS-1$ //$NON-NLS-2$
		});
		addAnnotation(getTriple_Subject(), source, new String[] {
			"belongsToHandle", "false", //$NON-NLS-1$ //$NON-NLS-2$
			"dbStringSize", "MEDIUM", //$NON-NLS-1$ //$NON-NLS-2$
			"id", "false", //$NON-NLS-1$ //$NON-NLS-2$
			"minRetrievalProfile", "LARGE" //$NON-NLS-1$ //$NON-NLS-2$
		});
		addAnnotation(getTriple_Predicate(), source, new String[] {
			"belongsToHandle", "false", //$NON-NLS-1$ //$NON-NLS-2$
			"dbStringSize", "MEDIUM", //$NON-NLS-1$ //$NON-NLS-2$
			"id", "false", //$NON-NLS-1$ //$NON-NLS-2$
			"minRetrievalProfile", "LARGE" //$NON-NLS-1$ //$NON-NLS-2$
		});
		addAnnotation(getTriple_Object(), source, new String[] {
			"belongsToHandle", "false", //$NON-NLS-1$ //$NON-NLS-2$
			"dbStringSize", "MEDIUM", //$NON-NLS-1$ //$NON-NLS-2$
			"id", "false", //$NON-NLS-1$ //$NON-NLS-2$
			"minRetrievalProfile", "LARGE" //$NON-NLS-1$ //$NON-NLS-2$
		});
		addAnnotation(getBaseEntry_FeedId(), source, new String[] {
			"belongsToHandle", "false", //$NON-NLS-1$ //$NON-NLS-2$
			"dbStringSize", "SMALL", //$NON-NLS-1$ //$NON-NLS-2$
			"id", "false", //$NON-NLS-1$ //$NON-NLS-2$
			"minRetrievalProfile", "LARGE" //$NON-NLS-1$ //$NON-NLS-2$
		});
		addAnnotation(getBaseEntry_ResourceUri(), source, new String[] {
			"belongsToHandle", "false", //$NON-NLS-1$ //$NON-NLS-2$
			"dbStringSize", "MEDIUM_SMALL", //$NON-NLS-1$ //$NON-NLS-2$
			"id", "false", //$NON-NLS-1$ //$NON-NLS-2$
			"minRetrievalProfile", "LARGE" //$NON-NLS-1$ //$NON-NLS-2$
		});
		addAnnotation(getBaseEntry_Item(), source, new String[] {
			"belongsToHandle", "false", //$NON-NLS-1$ //$NON-NLS-2$
			"dbReuseMembers", "false", //$NON-NLS-1$ //$NON-NLS-2$
			"forceNonHandleType", "false", //$NON-NLS-1$ //$NON-NLS-2$
			"minRetrievalProfile", "MEDIUM" //$NON-NLS-1$ //$NON-NLS-2$
		});
		addAnnotation(getBaseEntry_Deleted(), source, new String[] {
			"belongsToHandle", "false", //$NON-NLS-1$ //$NON-NLS-2$
			"dbReuseMembers", "false", //$NON-NLS-1$ //$NON-NLS-2$
			"forceNonHandleType", "false", //$NON-NLS-1$ //$NON-NLS-2$
			"minRetrievalProfile", "MEDIUM" //$NON-NLS-1$ //$NON-NLS-2$
		});
		addAnnotation(getBaseEntry_TimeAdded(), source, new String[] {
			"belongsToHandle", "false", //$NON-NLS-1$ //$NON-NLS-2$
			"dbStringSize", "SMALL", //$NON-NLS-1$ //$NON-NLS-2$
			"id", "false", //$NON-NLS-1$ //$NON-NLS-2$
			"minRetrievalProfile", "LARGE" //$NON-NLS-1$ //$NON-NLS-2$
		});
		addAnnotation(getBaseEntry_TimeDeleted(), source, new String[] {
			"belongsToHandle", "false", //$NON-NLS-1$ //$NON-NLS-2$
			"dbStringSize", "SMALL", //$NON-NLS-1$ //$NON-NLS-2$
			"id", "false", //$NON-NLS-1$ //$NON-NLS-2$
			"minRetrievalProfile", "LARGE" //$NON-NLS-1$ //$NON-NLS-2$
		});
		addAnnotation(getBaseEntry_ETag(), source, new String[] {
			"belongsToHandle", "false", //$NON-NLS-1$ //$NON-NLS-2$
			"dbStringSize", "MEDIUM", //$NON-NLS-1$ //$NON-NLS-2$
			"id", "false", //$NON-NLS-1$ //$NON-NLS-2$
			"minRetrievalProfile", "LARGE" //$NON-NLS-1$ //$NON-NLS-2$
		});
		addAnnotation(getBaseEntry_PageOffset(), source, new String[] {
			"belongsToHandle", "false", //$NON-NLS-1$ //$NON-NLS-2$
			"dbStringSize", "SMALL", //$NON-NLS-1$ //$NON-NLS-2$
			"id", "false", //$NON-NLS-1$ //$NON-NLS-2$
			"minRetrievalProfile", "LARGE" //$NON-NLS-1$ //$NON-NLS-2$
		});
		addAnnotation(getValidationResult_FeedId(), source, new String[] {
			"belongsToHandle", "false", //$NON-NLS-1$ //$NON-NLS-2$
			"dbStringSize", "SMALL", //$NON-NLS-1$ //$NON-NLS-2$
			"id", "false", //$NON-NLS-1$ //$NON-NLS-2$
			"minRetrievalProfile", "LARGE" //$NON-NLS-1$ //$NON-NLS-2$
		});
		addAnnotation(getValidationResult_EventTime(), source, new String[] {
			"belongsToHandle", "false", //$NON-NLS-1$ //$NON-NLS-2$
			"dbStringSize", "SMALL", //$NON-NLS-1$ //$NON-NLS-2$
			"id", "false", //$NON-NLS-1$ //$NON-NLS-2$
			"minRetrievalProfile", "LARGE" //$NON-NLS-1$ //$NON-NLS-2$
		});
		addAnnotation(getValidationResult_Entries(), source, new String[] {
			"belongsToHandle", "false", //$NON-NLS-1$ //$NON-NLS-2$
			"dbStringSize", "SMALL", //$NON-NLS-1$ //$NON-NLS-2$
			"id", "false", //$NON-NLS-1$ //$NON-NLS-2$
			"minRetrievalProfile", "LARGE" //$NON-NLS-1$ //$NON-NLS-2$
		});
		addAnnotation(getValidationResult_Status(), source, new String[] {
			"belongsToHandle", "false", //$NON-NLS-1$ //$NON-NLS-2$
			"dbStringSize", "SMALL", //$NON-NLS-1$ //$NON-NLS-2$
			"id", "false", //$NON-NLS-1$ //$NON-NLS-2$
			"minRetrievalProfile", "LARGE" //$NON-NLS-1$ //$NON-NLS-2$
		});
		addAnnotation(getValidationResult_Item(), source, new String[] {
			"belongsToHandle", "false", //$NON-NLS-1$ //$NON-NLS-2$
			"dbReuseMembers", "false", //$NON-NLS-1$ //$NON-NLS-2$
			"forceNonHandleType", "false", //$NON-NLS-1$ //$NON-NLS-2$
			"minRetrievalProfile", "MEDIUM" //$NON-NLS-1$ //$NON-NLS-2$
		});
		addAnnotation(getValidationResult_Type(), source, new String[] {
			"belongsToHandle", "false", //$NON-NLS-1$ //$NON-NLS-2$
			"dbStringSize", "MEDIUM_SMALL", //$NON-NLS-1$ //$NON-NLS-2$
			"id", "false", //$NON-NLS-1$ //$NON-NLS-2$
			"minRetrievalProfile", "LARGE" //$NON-NLS-1$ //$NON-NLS-2$
		});
		addAnnotation(getValidationResult_Description(), source, new String[] {
			"belongsToHandle", "false", //$NON-NLS-1$ //$NON-NLS-2$
			"dbStringSize", "MEDIUM", //$NON-NLS-1$ //$NON-NLS-2$
			"id", "false", //$NON-NLS-1$ //$NON-NLS-2$
			"minRetrievalProfile", "LARGE" //$NON-NLS-1$ //$NON-NLS-2$
		});
		addAnnotation(getValidationEntry_Severity(), source, new String[] {
			"belongsToHandle", "false", //$NON-NLS-1$ //$NON-NLS-2$
			"dbStringSize", "SMALL", //$NON-NLS-1$ //$NON-NLS-2$
			"id", "false", //$NON-NLS-1$ //$NON-NLS-2$
			"minRetrievalProfile", "LARGE" //$NON-NLS-1$ //$NON-NLS-2$
		});
		addAnnotation(getValidationEntry_ResourceUri(), source, new String[] {
			"belongsToHandle", "false", //$NON-NLS-1$ //$NON-NLS-2$
			"dbStringSize", "MEDIUM_SMALL", //$NON-NLS-1$ //$NON-NLS-2$
			"id", "false", //$NON-NLS-1$ //$NON-NLS-2$
			"minRetrievalProfile", "LARGE" //$NON-NLS-1$ //$NON-NLS-2$
		});
		addAnnotation(getValidationEntry_Message(), source, new String[] {
			"belongsToHandle", "false", //$NON-NLS-1$ //$NON-NLS-2$
			"dbStringSize", "LARGE", //$NON-NLS-1$ //$NON-NLS-2$
			"id", "false", //$NON-NLS-1$ //$NON-NLS-2$
			"minRetrievalProfile", "LARGE" //$NON-NLS-1$ //$NON-NLS-2$
		});
		addAnnotation(getValidationEntry_Data(), source, new String[] {
			"belongsToHandle", "false", //$NON-NLS-1$ //$NON-NLS-2$
			"dbStringSize", "SMALL", //$NON-NLS-1$ //$NON-NLS-2$
			"id", "false", //$NON-NLS-1$ //$NON-NLS-2$
			"minRetrievalProfile", "LARGE" //$NON-NLS-1$ //$NON-NLS-2$
		});
		addAnnotation(getValidationEntry_Resolved(), source, new String[] {
			"belongsToHandle", "false", //$NON-NLS-1$ //$NON-NLS-2$
			"dbReuseMembers", "false", //$NON-NLS-1$ //$NON-NLS-2$
			"forceNonHandleType", "false", //$NON-NLS-1$ //$NON-NLS-2$
			"minRetrievalProfile", "MEDIUM" //$NON-NLS-1$ //$NON-NLS-2$
		});
		addAnnotation(getValidationEntry_Resolution(), source, new String[] {
			"belongsToHandle", "false", //$NON-NLS-1$ //$NON-NLS-2$
			"dbStringSize", "LARGE", //$NON-NLS-1$ //$NON-NLS-2$
			"id", "false", //$NON-NLS-1$ //$NON-NLS-2$
			"minRetrievalProfile", "LARGE" //$NON-NLS-1$ //$NON-NLS-2$
		});
		addAnnotation(getValidationData_Entry(), source, new String[] {
			"belongsToHandle", "false", //$NON-NLS-1$ //$NON-NLS-2$
			"dbStringSize", "SMALL", //$NON-NLS-1$ //$NON-NLS-2$
			"id", "false", //$NON-NLS-1$ //$NON-NLS-2$
			"minRetrievalProfile", "LARGE" //$NON-NLS-1$ //$NON-NLS-2$
		});
		addAnnotation(getAttributeRepairData_AttributeName(), source, new String[] {
			"belongsToHandle", "false", //$NON-NLS-1$ //$NON-NLS-2$
			"dbStringSize", "LARGE", //$NON-NLS-1$ //$NON-NLS-2$
			"id", "false", //$NON-NLS-1$ //$NON-NLS-2$
			"minRetrievalProfile", "LARGE" //$NON-NLS-1$ //$NON-NLS-2$
		});
		addAnnotation(getAttributeRepairData_ExpectedValue(), source, new String[] {
			"belongsToHandle", "false", //$NON-NLS-1$ //$NON-NLS-2$
			"dbStringSize", "LARGE", //$NON-NLS-1$ //$NON-NLS-2$
			"id", "false", //$NON-NLS-1$ //$NON-NLS-2$
			"minRetrievalProfile", "LARGE" //$NON-NLS-1$ //$NON-NLS-2$
		});
		addAnnotation(getETagRepairData_ExpectedValue(), source, new String[] {
			"belongsToHandle", "false", //$NON-NLS-1$ //$NON-NLS-2$
			"dbStringSize", "LARGE", //$NON-NLS-1$ //$NON-NLS-2$
			"id", "false", //$NON-NLS-1$ //$NON-NLS-2$
			"minRetrievalProfile", "LARGE" //$NON-NLS-1$ //$NON-NLS-2$
		});
		addAnnotation(getProgressData_TotalItems(), source, new String[] {
			"belongsToHandle", "false", //$NON-NLS-1$ //$NON-NLS-2$
			"dbStringSize", "LARGE", //$NON-NLS-1$ //$NON-NLS-2$
			"id", "false", //$NON-NLS-1$ //$NON-NLS-2$
			"minRetrievalProfile", "LARGE" //$NON-NLS-1$ //$NON-NLS-2$
		});
		addAnnotation(getProgressData_CompletedItems(), source, new String[] {
			"belongsToHandle", "false", //$NON-NLS-1$ //$NON-NLS-2$
			"dbStringSize", "LARGE", //$NON-NLS-1$ //$NON-NLS-2$
			"id", "false", //$NON-NLS-1$ //$NON-NLS-2$
			"minRetrievalProfile", "LARGE" //$NON-NLS-1$ //$NON-NLS-2$
		});
	}

	/**
	 * Attaches the helper-type marker annotation, with an empty details array, to Triple and
	 * StringTriple only.
	 */
	protected void createComAnnotations() {
		String source = "com.ibm.team.codegen.helperTypeMarker"; //$NON-NLS-1$
		addAnnotation(tripleEClass, source, new String[0]);
		addAnnotation(stringTripleEClass, source, new String[0]);
	}

}
