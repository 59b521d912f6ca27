/*
 * Builds the Ecore metamodel for the reports package and registers it. The model has twenty-eight
 * EClasses: core, sharable, report, folder and report-query descriptors, storage nodes, data sets
 * and two map-entry helpers, each with its attributes, references, supertypes and annotations. The
 * static init method is the entry point. It gets or constructs the package instance, then calls
 * createPackageContents to allocate the classes and features, then initializePackageContents to
 * type, bound and link them and attach annotations, and finally freezes and registers the package.
 * The accessors return cached EClass fields or index into a class's own feature list, so they only
 * work after the create step.
 */
package com.ibm.team.reports.common.internal.impl;

import com.ibm.team.process.internal.common.ProcessPackage;
import com.ibm.team.reports.common.ICoreDescriptor;
import com.ibm.team.reports.common.ICoreDescriptorHandle;
import com.ibm.team.reports.common.IDataSet;
import com.ibm.team.reports.common.IFolderDescriptor;
import com.ibm.team.reports.common.IFolderDescriptorHandle;
import com.ibm.team.reports.common.IReportDescriptor;
import com.ibm.team.reports.common.IReportDescriptorHandle;
import com.ibm.team.reports.common.IReportQueryDescriptor;
import com.ibm.team.reports.common.IReportQueryDescriptorHandle;
import com.ibm.team.reports.common.ISharableDescriptor;
import com.ibm.team.reports.common.ISharableDescriptorHandle;
import com.ibm.team.reports.common.IStorageNode;
import com.ibm.team.reports.common.IStorageNodeHandle;
import com.ibm.team.reports.common.internal.CoreDescriptor;
import com.ibm.team.reports.common.internal.CoreDescriptorHandle;
import com.ibm.team.reports.common.internal.DataSet;
import com.ibm.team.reports.common.internal.FolderDescriptor;
import com.ibm.team.reports.common.internal.FolderDescriptorHandle;
import com.ibm.team.reports.common.internal.ReportDescriptor;
import com.ibm.team.reports.common.internal.ReportDescriptorHandle;
import com.ibm.team.reports.common.internal.ReportQueryDescriptor;
import com.ibm.team.reports.common.internal.ReportQueryDescriptorHandle;
import com.ibm.team.reports.common.internal.ReportsFactory;
import com.ibm.team.reports.common.internal.ReportsPackage;
import com.ibm.team.reports.common.internal.SharableDescriptor;
import com.ibm.team.reports.common.internal.SharableDescriptorHandle;
import com.ibm.team.reports.common.internal.StorageNode;
import com.ibm.team.reports.common.internal.StorageNodeHandle;
import com.ibm.team.repository.common.model.RepositoryPackage;

import java.util.Map;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.impl.EPackageImpl;

/**
 * Extends EMF's EPackageImpl, whose protected helpers (createEClass, createEAttribute,
 * createEReference, initEClass, initEAttribute, initEReference, addAnnotation) do the model
 * building; this class supplies the order of calls, the ids and the values.
 */
public class ReportsPackageImpl extends EPackageImpl implements ReportsPackage {
	/**
	 * Each descriptor or storage item comes as four EClasses: the item, its handle, a handle
	 * facade and an item facade. All fields start null and only createPackageContents assigns
	 * them, so every getter below returns null, and every feature getter throws, until that method
	 * has run.
	 */
	private EClass coreDescriptorEClass = null;

	private EClass coreDescriptorHandleEClass = null;

	private EClass coreDescriptorHandleFacadeEClass = null;

	private EClass coreDescriptorFacadeEClass = null;

	private EClass sharableDescriptorEClass = null;

	private EClass sharableDescriptorHandleEClass = null;

	private EClass sharableDescriptorHandleFacadeEClass = null;

	private EClass sharableDescriptorFacadeEClass = null;

	private EClass reportDescriptorEClass = null;

	private EClass reportDescriptorHandleEClass = null;

	private EClass reportDescriptorHandleFacadeEClass = null;

	private EClass reportDescriptorFacadeEClass = null;

	private EClass reportQueryDescriptorEClass = null;

	private EClass reportQueryDescriptorHandleEClass = null;

	private EClass reportQueryDescriptorHandleFacadeEClass = null;

	private EClass reportQueryDescriptorFacadeEClass = null;

	private EClass storageNodeEClass = null;

	private EClass storageNodeHandleEClass = null;

	private EClass storageNodeHandleFacadeEClass = null;

	private EClass storageNodeFacadeEClass = null;

	/**
	 * ContentEntry, DataSet and ParameterEntry have no handle classes; initializePackageContents
	 * derives them from the repository Helper type instead of SimpleItem, and of the three only
	 * DataSet has a facade.
	 */
	private EClass contentEntryEClass = null;

	private EClass dataSetEClass = null;

	private EClass dataSetFacadeEClass = null;

	private EClass parameterEntryEClass = null;

	private EClass folderDescriptorEClass = null;

	private EClass folderDescriptorHandleEClass = null;

	private EClass folderDescriptorHandleFacadeEClass = null;

	private EClass folderDescriptorFacadeEClass = null;

	/**
	 * Private so that instances come only from init. The factory passed here is the one
	 * getReportsFactory later casts and returns.
	 */
	private ReportsPackageImpl() {
		super("com.ibm.team.reports", ReportsFactory.eINSTANCE);
	}

	/**
	 * Static and set before any contents are built, so a call to init that arrives while the first
	 * call is still building returns the registry entry instead of starting a second build.
	 */
	private static boolean isInited = false;

	public static ReportsPackage init() {
		// On every call after the first, no building happens; the result is whatever the global
		// registry holds under the package URI, cast to ReportsPackage.
		if (isInited)
			return (ReportsPackage) EPackage.Registry.INSTANCE
					.getEPackage("com.ibm.team.reports");

		// Obtain or create and register package
		ReportsPackageImpl theReportsPackage = (ReportsPackageImpl) (EPackage.Registry.INSTANCE
				.get("com.ibm.team.reports") instanceof ReportsPackageImpl
				? EPackage.Registry.INSTANCE.get("com.ibm.team.reports")
				: new ReportsPackageImpl());

		isInited = true;

		// Obtain or create and register interdependencies
		ProcessPackage.eINSTANCE.eClass();

		// Create package meta-data objects
		theReportsPackage.createPackageContents();

		// Initialize created meta-data
		theReportsPackage.initializePackageContents();

		// Mark meta-data to indicate it can't be changed
		theReportsPackage.freeze();

		// Update the registry and return the package
		EPackage.Registry.INSTANCE.put("com.ibm.team.reports", theReportsPackage);
		return theReportsPackage;
	}

	public EClass getCoreDescriptor() {
		return coreDescriptorEClass;
	}

	/**
	 * Feature getters index getEStructuralFeatures(), which lists only the class's own features,
	 * in the order createPackageContents created them. Here index 0 is the attribute created with
	 * id 17 and index 1 the one created with id 18; reordering those create calls would swap what
	 * these getters return without any error.
	 */
	public EAttribute getCoreDescriptor_Name() {
		return (EAttribute) coreDescriptorEClass.getEStructuralFeatures().get(0);
	}

	public EAttribute getCoreDescriptor_Description() {
		return (EAttribute) coreDescriptorEClass.getEStructuralFeatures().get(1);
	}

	public EClass getCoreDescriptorHandle() {
		return coreDescriptorHandleEClass;
	}

	public EClass getCoreDescriptorHandleFacade() {
		return coreDescriptorHandleFacadeEClass;
	}

	public EClass getCoreDescriptorFacade() {
		return coreDescriptorFacadeEClass;
	}

	public EClass getSharableDescriptor() {
		return sharableDescriptorEClass;
	}

	public EAttribute getSharableDescriptor_Name() {
		return (EAttribute) sharableDescriptorEClass.getEStructuralFeatures().get(0);
	}

	public EAttribute getSharableDescriptor_Description() {
		return (EAttribute) sharableDescriptorEClass.getEStructuralFeatures().get(1);
	}

	/**
	 * Positions follow the creation order for SharableDescriptor: name 0, description 1, then
	 * three references (owner 2, projectArea 3, processArea 4), then the shared attribute 5. The
	 * getters are not declared in that order, which is why ProcessArea reads index 4 while
	 * ProjectArea, declared after it, reads index 3.
	 */
	public EReference getSharableDescriptor_Owner() {
		return (EReference) sharableDescriptorEClass.getEStructuralFeatures().get(2);
	}

	public EReference getSharableDescriptor_ProcessArea() {
		return (EReference) sharableDescriptorEClass.getEStructuralFeatures().get(4);
	}

	public EAttribute getSharableDescriptor_Shared() {
		return (EAttribute) sharableDescriptorEClass.getEStructuralFeatures().get(5);
	}

	public EReference getSharableDescriptor_ProjectArea() {
		return (EReference) sharableDescriptorEClass.getEStructuralFeatures().get(3);
	}

	public EClass getSharableDescriptorHandle() {
		return sharableDescriptorHandleEClass;
	}

	public EClass getSharableDescriptorHandleFacade() {
		return sharableDescriptorHandleFacadeEClass;
	}

	public EClass getSharableDescriptorFacade() {
		return sharableDescriptorFacadeEClass;
	}

	public EClass getReportDescriptor() {
		return reportDescriptorEClass;
	}

	/**
	 * These indices cover only ReportDescriptor's own five features; the features it inherits from
	 * SharableDescriptor, such as name and owner, are reached through the SharableDescriptor
	 * getters, not through these positions.
	 */
	public EAttribute getReportDescriptor_Id() {
		return (EAttribute) reportDescriptorEClass.getEStructuralFeatures().get(0);
	}

	public EReference getReportDescriptor_Contents() {
		return (EReference) reportDescriptorEClass.getEStructuralFeatures().get(1);
	}

	public EReference getReportDescriptor_ParentProjectArea() {
		return (EReference) reportDescriptorEClass.getEStructuralFeatures().get(2);
	}

	/**
	 * DataCachable is the only feature in the package given a default literal;
	 * initializePackageContents sets it to "true" with bounds 1..1.
	 */
	public EAttribute getReportDescriptor_DataCachable() {
		return (EAttribute) reportDescriptorEClass.getEStructuralFeatures().get(3);
	}

	public EReference getReportDescriptor_DataSets() {
		return (EReference) reportDescriptorEClass.getEStructuralFeatures().get(4);
	}

	public EClass getReportDescriptorHandle() {
		return reportDescriptorHandleEClass;
	}

	public EClass getReportDescriptorHandleFacade() {
		return reportDescriptorHandleFacadeEClass;
	}

	public EClass getReportDescriptorFacade() {
		return reportDescriptorFacadeEClass;
	}

	public EClass getReportQueryDescriptor() {
		return reportQueryDescriptorEClass;
	}

	/**
	 * Parameters is the third reference created for ReportQueryDescriptor (id 21), so it reads
	 * index 2 even though its getter comes first; report is index 0 (id 19) and folder index 1 (id
	 * 20).
	 */
	public EReference getReportQueryDescriptor_Parameters() {
		return (EReference) reportQueryDescriptorEClass.getEStructuralFeatures().get(2);
	}

	public EReference getReportQueryDescriptor_Report() {
		return (EReference) reportQueryDescriptorEClass.getEStructuralFeatures().get(0);
	}

	public EReference getReportQueryDescriptor_Folder() {
		return (EReference) reportQueryDescriptorEClass.getEStructuralFeatures().get(1);
	}

	public EClass getReportQueryDescriptorHandle() {
		return reportQueryDescriptorHandleEClass;
	}

	public EClass getReportQueryDescriptorHandleFacade() {
		return reportQueryDescriptorHandleFacadeEClass;
	}

	public EClass getReportQueryDescriptorFacade() {
		return reportQueryDescriptorFacadeEClass;
	}

	public EClass getStorageNode() {
		return storageNodeEClass;
	}

	/**
	 * Type, key and subKey are the three attributes created first (ids 17 to 19) and content the
	 * single reference created last (id 20), giving indices 0 to 3.
	 */
	public EAttribute getStorageNode_Type() {
		return (EAttribute) storageNodeEClass.getEStructuralFeatures().get(0);
	}

	public EAttribute getStorageNode_Key() {
		return (EAttribute) storageNodeEClass.getEStructuralFeatures().get(1);
	}

	public EAttribute getStorageNode_SubKey() {
		return (EAttribute) storageNodeEClass.getEStructuralFeatures().get(2);
	}

	public EReference getStorageNode_Content() {
		return (EReference) storageNodeEClass.getEStructuralFeatures().get(3);
	}

	public EClass getStorageNodeHandle() {
		return storageNodeHandleEClass;
	}

	public EClass getStorageNodeHandleFacade() {
		return storageNodeHandleFacadeEClass;
	}

	public EClass getStorageNodeFacade() {
		return storageNodeFacadeEClass;
	}

	public EClass getContentEntry() {
		return contentEntryEClass;
	}

	/**
	 * Both map-entry classes keep key at index 0 and value at index 1, matching their create calls
	 * with ids 1 and 2.
	 */
	public EAttribute getContentEntry_Key() {
		return (EAttribute) contentEntryEClass.getEStructuralFeatures().get(0);
	}

	public EReference getContentEntry_Value() {
		return (EReference) contentEntryEClass.getEStructuralFeatures().get(1);
	}

	public EClass getDataSet() {
		return dataSetEClass;
	}

	public EAttribute getDataSet_Snapshot() {
		return (EAttribute) dataSetEClass.getEStructuralFeatures().get(0);
	}

	public EAttribute getDataSet_Table() {
		return (EAttribute) dataSetEClass.getEStructuralFeatures().get(1);
	}

	public EClass getDataSetFacade() {
		return dataSetFacadeEClass;
	}

	public EClass getParameterEntry() {
		return parameterEntryEClass;
	}

	/**
	 * Both parts of a parameter entry are strings; the value is optional (0..1) and is the only
	 * attribute that createTeamAttributeAnnotations marks with dbStringSize LARGE.
	 */
	public EAttribute getParameterEntry_Key() {
		return (EAttribute) parameterEntryEClass.getEStructuralFeatures().get(0);
	}

	public EAttribute getParameterEntry_Value() {
		return (EAttribute) parameterEntryEClass.getEStructuralFeatures().get(1);
	}

	public EClass getFolderDescriptor() {
		return folderDescriptorEClass;
	}

	/**
	 * FolderDescriptor has a single own feature, parent, typed as a folder handle facade and
	 * optional (0..1), so a folder can point to another folder without containing it.
	 */
	public EReference getFolderDescriptor_Parent() {
		return (EReference) folderDescriptorEClass.getEStructuralFeatures().get(0);
	}

	public EClass getFolderDescriptorHandle() {
		return folderDescriptorHandleEClass;
	}

	public EClass getFolderDescriptorHandleFacade() {
		return folderDescriptorHandleFacadeEClass;
	}

	public EClass getFolderDescriptorFacade() {
		return folderDescriptorFacadeEClass;
	}

	public ReportsFactory getReportsFactory() {
		// Returns the factory instance cast to ReportsFactory; the constructor installs
		// ReportsFactory.eINSTANCE as that instance.
		return (ReportsFactory) getEFactoryInstance();
	}

	/**
	 * Per instance, unlike the static isInited, so a repeated call on the same package object does
	 * not allocate a second set of classes and features.
	 */
	private boolean isCreated = false;

	/**
	 * Allocates every EClass with its classifier id and every structural feature with its feature
	 * id, leaving names, types, bounds and supertypes to initializePackageContents. createEClass
	 * adds each class to the package's classifier list, so ids 0 to 27 given in call order also
	 * match list positions. Feature ids continue past the ids used by the class's supertype chain:
	 * CoreDescriptor and the other SimpleItem-based classes start at 17, while the Helper-based
	 * classes start at 1.
	 */
	public void createPackageContents() {
		if (isCreated)
			return;
		isCreated = true;

		coreDescriptorEClass = createEClass(0);
		createEAttribute(coreDescriptorEClass, 17);
		createEAttribute(coreDescriptorEClass, 18);

		coreDescriptorHandleEClass = createEClass(1);

		coreDescriptorHandleFacadeEClass = createEClass(2);

		coreDescriptorFacadeEClass = createEClass(3);

		sharableDescriptorEClass = createEClass(4);
		// This creation order fixes the indices the SharableDescriptor getters read: the name and
		// description attributes, three references, and then the shared attribute.
		createEAttribute(sharableDescriptorEClass, 17);
		createEAttribute(sharableDescriptorEClass, 18);
		createEReference(sharableDescriptorEClass, 19);
		createEReference(sharableDescriptorEClass, 20);
		createEReference(sharableDescriptorEClass, 21);
		createEAttribute(sharableDescriptorEClass, 22);

		sharableDescriptorHandleEClass = createEClass(5);

		sharableDescriptorHandleFacadeEClass = createEClass(6);

		sharableDescriptorFacadeEClass = createEClass(7);

		reportDescriptorEClass = createEClass(8);
		// ReportDescriptor begins at feature id 23 because its ids follow SharableDescriptor's
		// last id, 22, which initializePackageContents makes its supertype.
		createEAttribute(reportDescriptorEClass, 23);
		createEReference(reportDescriptorEClass, 24);
		createEReference(reportDescriptorEClass, 25);
		createEAttribute(reportDescriptorEClass, 26);
		createEReference(reportDescriptorEClass, 27);

		reportDescriptorHandleEClass = createEClass(9);

		reportDescriptorHandleFacadeEClass = createEClass(10);

		reportDescriptorFacadeEClass = createEClass(11);

		// FolderDescriptor is created before ReportQueryDescriptor, so it gets classifier id 12
		// although its fields and getters are listed last; moving these calls would change the
		// ids.
		folderDescriptorEClass = createEClass(12);
		// FolderDescriptor also starts at 23 because it too extends SharableDescriptor; feature
		// ids are numbered per class hierarchy, not unique across the package.
		createEReference(folderDescriptorEClass, 23);

		folderDescriptorHandleEClass = createEClass(13);

		folderDescriptorHandleFacadeEClass = createEClass(14);

		folderDescriptorFacadeEClass = createEClass(15);

		reportQueryDescriptorEClass = createEClass(16);
		// ReportQueryDescriptor starts at 19 because it extends CoreDescriptor, whose own features
		// use 17 and 18.
		createEReference(reportQueryDescriptorEClass, 19);
		createEReference(reportQueryDescriptorEClass, 20);
		createEReference(reportQueryDescriptorEClass, 21);

		reportQueryDescriptorHandleEClass = createEClass(17);

		reportQueryDescriptorHandleFacadeEClass = createEClass(18);

		reportQueryDescriptorFacadeEClass = createEClass(19);

		storageNodeEClass = createEClass(20);
		createEAttribute(storageNodeEClass, 17);
		createEAttribute(storageNodeEClass, 18);
		createEAttribute(storageNodeEClass, 19);
		createEReference(storageNodeEClass, 20);

		storageNodeHandleEClass = createEClass(21);

		storageNodeHandleFacadeEClass = createEClass(22);

		storageNodeFacadeEClass = createEClass(23);

		contentEntryEClass = createEClass(24);
		// Helper-based classes number their own features from 1, whereas the SimpleItem-based
		// classes start at 17.
		createEAttribute(contentEntryEClass, 1);
		createEReference(contentEntryEClass, 2);

		dataSetEClass = createEClass(25);
		createEAttribute(dataSetEClass, 1);
		createEAttribute(dataSetEClass, 2);

		dataSetFacadeEClass = createEClass(26);

		parameterEntryEClass = createEClass(27);
		createEAttribute(parameterEntryEClass, 1);
		createEAttribute(parameterEntryEClass, 2);
	}

	/**
	 * Guards against a second run on the same instance, which would repeat every supertype
	 * addition, class initialization and annotation.
	 */
	private boolean isInitialized = false;

	/**
	 * Fills in the objects that createPackageContents allocated, so it must run after that method.
	 * It sets the package identity first, then supertypes, then each class's instance class, flags
	 * and features, and last the resource and annotations. The repository and process packages are
	 * read from the global registry. init forces the process package to load beforehand; the
	 * repository package must also already be registered, or the lookup yields null and the first
	 * supertype line fails with a NullPointerException.
	 */
	public void initializePackageContents() {
		if (isInitialized)
			return;
		isInitialized = true;

		setName("reports");
		setNsPrefix("reports");
		// The namespace URI set here is the same string init uses for its registry lookups and
		// registration, and the same one passed to createResource below.
		setNsURI("com.ibm.team.reports");

		RepositoryPackage theRepositoryPackage = (RepositoryPackage) EPackage.Registry.INSTANCE
				.getEPackage("com.ibm.team.repository");
		ProcessPackage theProcessPackage = (ProcessPackage) EPackage.Registry.INSTANCE
				.getEPackage("com.ibm.team.process");

		// Each item class gets three supertypes in a fixed order: a base item type, its own handle
		// and its own facade. Each handle likewise gets a base handle type and its own handle
		// facade.
		coreDescriptorEClass.getESuperTypes().add(theRepositoryPackage.getSimpleItem());
		coreDescriptorEClass.getESuperTypes().add(getCoreDescriptorHandle());
		coreDescriptorEClass.getESuperTypes().add(getCoreDescriptorFacade());
		coreDescriptorHandleEClass.getESuperTypes().add(theRepositoryPackage.getSimpleItemHandle());
		coreDescriptorHandleEClass.getESuperTypes().add(getCoreDescriptorHandleFacade());
		sharableDescriptorEClass.getESuperTypes().add(theRepositoryPackage.getSimpleItem());
		sharableDescriptorEClass.getESuperTypes().add(getSharableDescriptorHandle());
		sharableDescriptorEClass.getESuperTypes().add(getSharableDescriptorFacade());
		sharableDescriptorHandleEClass.getESuperTypes().add(theRepositoryPackage.getSimpleItemHandle());
		sharableDescriptorHandleEClass.getESuperTypes().add(getSharableDescriptorHandleFacade());
		// ReportDescriptor and FolderDescriptor extend SharableDescriptor rather than SimpleItem,
		// and their handles extend SharableDescriptorHandle. They therefore inherit name,
		// description, owner, projectArea, processArea and shared.
		reportDescriptorEClass.getESuperTypes().add(getSharableDescriptor());
		reportDescriptorEClass.getESuperTypes().add(getReportDescriptorHandle());
		reportDescriptorEClass.getESuperTypes().add(getReportDescriptorFacade());
		reportDescriptorHandleEClass.getESuperTypes().add(getSharableDescriptorHandle());
		reportDescriptorHandleEClass.getESuperTypes().add(getReportDescriptorHandleFacade());
		folderDescriptorEClass.getESuperTypes().add(getSharableDescriptor());
		folderDescriptorEClass.getESuperTypes().add(getFolderDescriptorHandle());
		folderDescriptorEClass.getESuperTypes().add(getFolderDescriptorFacade());
		folderDescriptorHandleEClass.getESuperTypes().add(getSharableDescriptorHandle());
		folderDescriptorHandleEClass.getESuperTypes().add(getFolderDescriptorHandleFacade());
		// ReportQueryDescriptor extends CoreDescriptor instead, so it inherits only name and
		// description, with no owner, area references or shared flag.
		reportQueryDescriptorEClass.getESuperTypes().add(getCoreDescriptor());
		reportQueryDescriptorEClass.getESuperTypes().add(getReportQueryDescriptorHandle());
		reportQueryDescriptorEClass.getESuperTypes().add(getReportQueryDescriptorFacade());
		reportQueryDescriptorHandleEClass.getESuperTypes().add(getCoreDescriptorHandle());
		reportQueryDescriptorHandleEClass.getESuperTypes().add(getReportQueryDescriptorHandleFacade());
		storageNodeEClass.getESuperTypes().add(theRepositoryPackage.getSimpleItem());
		storageNodeEClass.getESuperTypes().add(getStorageNodeHandle());
		storageNodeEClass.getESuperTypes().add(getStorageNodeFacade());
		storageNodeHandleEClass.getESuperTypes().add(theRepositoryPackage.getSimpleItemHandle());
		storageNodeHandleEClass.getESuperTypes().add(getStorageNodeHandleFacade());
		// The two map-entry classes and DataSet extend the repository Helper type rather than
		// SimpleItem.
		contentEntryEClass.getESuperTypes().add(theRepositoryPackage.getHelper());
		dataSetEClass.getESuperTypes().add(theRepositoryPackage.getHelper());
		dataSetEClass.getESuperTypes().add(getDataSetFacade());
		parameterEntryEClass.getESuperTypes().add(theRepositoryPackage.getHelper());

		// The three flags after the model name are abstract, interface and generated instance
		// class. Concrete items pass false, false, true; CoreDescriptor and SharableDescriptor
		// pass true, false, true; each facade passes true, true, false and is bound to a public
		// I-prefixed interface.
		initEClass(coreDescriptorEClass, CoreDescriptor.class, "CoreDescriptor", true, false,
				true);
		// After the owning Java class come eight flags: transient, volatile, changeable,
		// unsettable, id, unique, derived and ordered. Name has bounds 1..1, making it required,
		// while description is 0..1.
		initEAttribute(getCoreDescriptor_Name(), ecorePackage.getEString(), "name", null, 1, 1, CoreDescriptor.class,
				false, false, true, true, false, true, false,
				false);
		initEAttribute(getCoreDescriptor_Description(), ecorePackage.getEString(), "description", null, 0, 1,
				CoreDescriptor.class, false, false, true, true, false, true,
				false, false);

		// The CoreDescriptor and SharableDescriptor handles are abstract, while the handles of the
		// report, folder, query and storage node classes are not.
		initEClass(coreDescriptorHandleEClass, CoreDescriptorHandle.class, "CoreDescriptorHandle", true,
				false, true);

		initEClass(coreDescriptorHandleFacadeEClass, ICoreDescriptorHandle.class, "CoreDescriptorHandleFacade",
				true, true, false);

		initEClass(coreDescriptorFacadeEClass, ICoreDescriptor.class, "CoreDescriptorFacade", true, true,
				false);

		initEClass(sharableDescriptorEClass, SharableDescriptor.class, "SharableDescriptor", true,
				false, true);
		initEAttribute(getSharableDescriptor_Name(), ecorePackage.getEString(), "name", null, 1, 1,
				SharableDescriptor.class, false, false, true, true, false, true,
				false, false);
		initEAttribute(getSharableDescriptor_Description(), ecorePackage.getEString(), "description", null, 0, 1,
				SharableDescriptor.class, false, false, true, true, false, true,
				false, false);
		// The reference flags after the owning class are transient, volatile, changeable,
		// containment, resolve-proxies, unsettable, unique, derived and ordered. Owner and the two
		// area references are non-containment links to handle facades of other items that resolve
		// proxies. Only owner is required (1..1).
		initEReference(getSharableDescriptor_Owner(), theRepositoryPackage.getContributorHandleFacade(), null, "owner",
				null, 1, 1, SharableDescriptor.class, false, false, true, false,
				true, true, true, false, true);
		initEReference(getSharableDescriptor_ProjectArea(), theProcessPackage.getProjectAreaHandleFacade(), null,
				"projectArea", null, 0, 1, SharableDescriptor.class, false, false, true,
				false, true, true, true, false, true);
		initEReference(getSharableDescriptor_ProcessArea(), theProcessPackage.getProcessAreaHandleFacade(), null,
				"processArea", null, 0, 1, SharableDescriptor.class, false, false, true,
				false, true, true, true, false, true);
		initEAttribute(getSharableDescriptor_Shared(), ecorePackage.getEBoolean(), "shared", null, 0, 1,
				SharableDescriptor.class, false, false, true, true, false, true,
				false, true);

		initEClass(sharableDescriptorHandleEClass, SharableDescriptorHandle.class, "SharableDescriptorHandle",
				true, false, true);

		initEClass(sharableDescriptorHandleFacadeEClass, ISharableDescriptorHandle.class,
				"SharableDescriptorHandleFacade", true, true, false);

		initEClass(sharableDescriptorFacadeEClass, ISharableDescriptor.class, "SharableDescriptorFacade", true,
				true, false);

		initEClass(reportDescriptorEClass, ReportDescriptor.class, "ReportDescriptor", false, false,
				true);
		initEAttribute(getReportDescriptor_Id(), ecorePackage.getEString(), "id", null, 1, 1, ReportDescriptor.class,
				false, false, true, true, false, true, false, false);
		// Contents is a containment list of ContentEntry with no upper bound (-1). Because
		// ContentEntry uses Map.Entry as its instance class, with key and value features, EMF
		// handles this list as a map from string keys to repository content.
		initEReference(getReportDescriptor_Contents(), this.getContentEntry(), null, "contents", null, 0, -1,
				ReportDescriptor.class, false, false, true, true,
				false, true, true, false, true);
		initEReference(getReportDescriptor_ParentProjectArea(), theProcessPackage.getProjectAreaHandleFacade(), null,
				"parentProjectArea", null, 0, 1, ReportDescriptor.class, false, false, true,
				false, true, true, true, false, true);
		initEAttribute(getReportDescriptor_DataCachable(), ecorePackage.getEBoolean(), "dataCachable", "true", 1, 1,
				ReportDescriptor.class, false, false, true, true, false, true,
				false, true);
		// DataSets is also contained and unbounded, typed by DataSetFacade, whose instance class
		// is IDataSet, rather than by the DataSet class itself.
		initEReference(getReportDescriptor_DataSets(), this.getDataSetFacade(), null, "dataSets", null, 0, -1,
				ReportDescriptor.class, false, false, true, true,
				false, true, true, false, true);

		initEClass(reportDescriptorHandleEClass, ReportDescriptorHandle.class, "ReportDescriptorHandle", false,
				false, true);

		initEClass(reportDescriptorHandleFacadeEClass, IReportDescriptorHandle.class, "ReportDescriptorHandleFacade",
				true, true, false);

		initEClass(reportDescriptorFacadeEClass, IReportDescriptor.class, "ReportDescriptorFacade", true,
				true, false);

		initEClass(folderDescriptorEClass, FolderDescriptor.class, "FolderDescriptor", false, false,
				true);
		// Parent is a non-containment, proxy-resolving link to a folder handle facade. Folders can
		// form a hierarchy without one owning another, and a top-level folder leaves it unset.
		initEReference(getFolderDescriptor_Parent(), this.getFolderDescriptorHandleFacade(), null, "parent", null, 0, 1,
				FolderDescriptor.class, false, false, true, false, true,
				true, true, false, true);

		initEClass(folderDescriptorHandleEClass, FolderDescriptorHandle.class, "FolderDescriptorHandle", false,
				false, true);

		initEClass(folderDescriptorHandleFacadeEClass, IFolderDescriptorHandle.class, "FolderDescriptorHandleFacade",
				true, true, false);

		initEClass(folderDescriptorFacadeEClass, IFolderDescriptor.class, "FolderDescriptorFacade", true,
				true, false);

		initEClass(reportQueryDescriptorEClass, ReportQueryDescriptor.class, "ReportQueryDescriptor", false,
				false, true);
		// A query descriptor must name both a report and a folder (1..1 each) as handle facades,
		// while its parameters are a contained, unbounded string-to-string map built from
		// ParameterEntry.
		initEReference(getReportQueryDescriptor_Report(), this.getReportDescriptorHandleFacade(), null, "report", null,
				1, 1, ReportQueryDescriptor.class, false, false, true, false,
				true, true, true, false, true);
		initEReference(getReportQueryDescriptor_Folder(), this.getFolderDescriptorHandleFacade(), null, "folder", null,
				1, 1, ReportQueryDescriptor.class, false, false, true, false,
				true, true, true, false, true);
		initEReference(getReportQueryDescriptor_Parameters(), this.getParameterEntry(), null, "parameters", null, 0, -1,
				ReportQueryDescriptor.class, false, false, true, true,
				false, true, true, false, true);

		initEClass(reportQueryDescriptorHandleEClass, ReportQueryDescriptorHandle.class, "ReportQueryDescriptorHandle",
				false, false, true);

		initEClass(reportQueryDescriptorHandleFacadeEClass, IReportQueryDescriptorHandle.class,
				"ReportQueryDescriptorHandleFacade", true, true, false);

		initEClass(reportQueryDescriptorFacadeEClass, IReportQueryDescriptor.class, "ReportQueryDescriptorFacade",
				true, true, false);

		// A storage node requires type and key, leaves subKey optional, and contains exactly one
		// repository content object (content is 1..1 and a containment reference).
		initEClass(storageNodeEClass, StorageNode.class, "StorageNode", false, false,
				true);
		initEAttribute(getStorageNode_Type(), ecorePackage.getEString(), "type", null, 1, 1, StorageNode.class,
				false, false, true, true, false, true, false, false);
		initEAttribute(getStorageNode_Key(), ecorePackage.getEString(), "key", null, 1, 1, StorageNode.class,
				false, false, true, true, false, true, false, false);
		initEAttribute(getStorageNode_SubKey(), ecorePackage.getEString(), "subKey", null, 0, 1, StorageNode.class,
				false, false, true, true, false, true, false, false);
		initEReference(getStorageNode_Content(), theRepositoryPackage.getContentFacade(), null, "content", null, 1, 1,
				StorageNode.class, false, false, true, true, false,
				true, true, false, true);

		initEClass(storageNodeHandleEClass, StorageNodeHandle.class, "StorageNodeHandle", false, false,
				true);

		initEClass(storageNodeHandleFacadeEClass, IStorageNodeHandle.class, "StorageNodeHandleFacade", true,
				true, false);

		initEClass(storageNodeFacadeEClass, IStorageNode.class, "StorageNodeFacade", true, true,
				false);

		// Map.Entry as the instance class is the EMF convention for a map-entry class.
		// ContentEntry's key is required, while its value, a repository content object, is
		// optional and contained.
		initEClass(contentEntryEClass, Map.Entry.class, "ContentEntry", false, false,
				false);
		initEAttribute(getContentEntry_Key(), ecorePackage.getEString(), "key", null, 1, 1, Map.Entry.class,
				false, false, true, true, false, true, false, true);
		initEReference(getContentEntry_Value(), theRepositoryPackage.getContentFacade(), null, "value", null, 0, 1,
				Map.Entry.class, false, false, true, true, false,
				true, true, false, true);

		// A data set requires both its snapshot and table strings (1..1 each).
		initEClass(dataSetEClass, DataSet.class, "DataSet", false, false,
				true);
		initEAttribute(getDataSet_Snapshot(), ecorePackage.getEString(), "snapshot", null, 1, 1, DataSet.class,
				false, false, true, true, false, true, false, false);
		initEAttribute(getDataSet_Table(), ecorePackage.getEString(), "table", null, 1, 1, DataSet.class, false,
				false, true, true, false, true, false, false);

		initEClass(dataSetFacadeEClass, IDataSet.class, "DataSetFacade", true, true,
				false);

		// ParameterEntry follows the same map-entry pattern with a required string key and an
		// optional string value.
		initEClass(parameterEntryEClass, Map.Entry.class, "ParameterEntry", false, false,
				false);
		initEAttribute(getParameterEntry_Key(), ecorePackage.getEString(), "key", null, 1, 1, Map.Entry.class,
				false, false, true, true, false, true, false, true);
		initEAttribute(getParameterEntry_Value(), ecorePackage.getEString(), "value", null, 0, 1, Map.Entry.class,
				false, false, true, true, false, true, false, true);

		// The annotation calls come last because each one reaches its features through the indexed
		// getters, which rely on all features being created and initialized.
		createResource("com.ibm.team.reports");
		createTeamPackageAnnotations();
		createTeamClassAnnotations();
		createTeamAttributeAnnotations();
		createQueryablePropertyAnnotations();
		createTeamReferenceAnnotations();
		createComAnnotations();
	}

	/**
	 * Annotation details are a flat array of alternating keys and values. Here the package-level
	 * readAccessPolicy is PROTECTED, the value that classes annotated with
	 * USE_READ_ACCESS_POLICY_OF_PACKAGE defer to.
	 */
	protected void createTeamPackageAnnotations() {
		String source = "teamPackage";
		addAnnotation(this, source, new String[] { "clientBasePackage", "com.ibm.team", "clientPackageSuffix",
				"common.internal", "dbMapQueryablePropertiesOnly", "true", "queryFacadePackage",
				"com.ibm.team.reports.common.query", "queryModelPackage", "com.ibm.team.reports.common.internal.query",
				"readAccessPolicy", "PROTECTED" });
	}

	/**
	 * Every non-facade class gets the same six keys. The values differ in only two places:
	 * ReportDescriptor and its handle set allowsStateExtensions to true, and StorageNode and its
	 * handle carry a PUBLIC read policy instead of deferring to the package. Facade classes get
	 * only facadeForClass, naming by model name the class they stand for.
	 */
	protected void createTeamClassAnnotations() {
		String source = "teamClass";
		addAnnotation(coreDescriptorEClass, source,
				new String[] { "allowsStateExtensions", "false", "dbPersistable", "true", "hasHandle", "false",
						"indices", "", "queryModelVisibility", "FACADE", "readAccessPolicy",
						"USE_READ_ACCESS_POLICY_OF_PACKAGE" });
		addAnnotation(coreDescriptorHandleEClass, source,
				new String[] { "allowsStateExtensions", "false", "dbPersistable", "true", "hasHandle", "false",
						"indices", "", "queryModelVisibility", "FACADE", "readAccessPolicy",
						"USE_READ_ACCESS_POLICY_OF_PACKAGE" });
		addAnnotation(coreDescriptorHandleFacadeEClass, source, new String[] { "facadeForClass", "CoreDescriptorHandle" });
		addAnnotation(coreDescriptorFacadeEClass, source, new String[] { "facadeForClass", "CoreDescriptor" });
		addAnnotation(sharableDescriptorEClass, source,
				new String[] { "allowsStateExtensions", "false", "dbPersistable", "true", "hasHandle", "false",
						"indices", "", "queryModelVisibility", "FACADE", "readAccessPolicy",
						"USE_READ_ACCESS_POLICY_OF_PACKAGE" });
		addAnnotation(sharableDescriptorHandleEClass, source,
				new String[] { "allowsStateExtensions", "false", "dbPersistable", "true", "hasHandle", "false",
						"indices", "", "queryModelVisibility", "FACADE", "readAccessPolicy",
						"USE_READ_ACCESS_POLICY_OF_PACKAGE" });
		addAnnotation(sharableDescriptorHandleFacadeEClass, source,
				new String[] { "facadeForClass", "SharableDescriptorHandle" });
		addAnnotation(sharableDescriptorFacadeEClass, source, new String[] { "facadeForClass", "SharableDescriptor" });
		addAnnotation(reportDescriptorEClass, source,
				new String[] { "allowsStateExtensions", "true", "dbPersistable", "true", "hasHandle", "false",
						"indices", "", "queryModelVisibility", "FACADE", "readAccessPolicy",
						"USE_READ_ACCESS_POLICY_OF_PACKAGE" });
		addAnnotation(reportDescriptorHandleEClass, source,
				new String[] { "allowsStateExtensions", "true", "dbPersistable", "true", "hasHandle", "false",
						"indices", "", "queryModelVisibility", "FACADE", "readAccessPolicy",
						"USE_READ_ACCESS_POLICY_OF_PACKAGE" });
		addAnnotation(reportDescriptorHandleFacadeEClass, source,
				new String[] { "facadeForClass", "ReportDescriptorHandle" });
		addAnnotation(reportDescriptorFacadeEClass, source, new String[] { "facadeForClass", "ReportDescriptor" });
		addAnnotation(folderDescriptorEClass, source,
				new String[] { "allowsStateExtensions", "false", "dbPersistable", "true", "hasHandle", "false",
						"indices", "", "queryModelVisibility", "FACADE", "readAccessPolicy",
						"USE_READ_ACCESS_POLICY_OF_PACKAGE" });
		addAnnotation(folderDescriptorHandleEClass, source,
				new String[] { "allowsStateExtensions", "false", "dbPersistable", "true", "hasHandle", "false",
						"indices", "", "queryModelVisibility", "FACADE", "readAccessPolicy",
						"USE_READ_ACCESS_POLICY_OF_PACKAGE" });
		addAnnotation(folderDescriptorHandleFacadeEClass, source,
				new String[] { "facadeForClass", "FolderDescriptorHandle" });
		addAnnotation(folderDescriptorFacadeEClass, source, new String[] { "facadeForClass", "FolderDescriptor" });
		addAnnotation(reportQueryDescriptorEClass, source,
				new String[] { "allowsStateExtensions", "false", "dbPersistable", "true", "hasHandle", "false",
						"indices", "", "queryModelVisibility", "FACADE", "readAccessPolicy",
						"USE_READ_ACCESS_POLICY_OF_PACKAGE" });
		addAnnotation(reportQueryDescriptorHandleEClass, source,
				new String[] { "allowsStateExtensions", "false", "dbPersistable", "true", "hasHandle", "false",
						"indices", "", "queryModelVisibility", "FACADE", "readAccessPolicy",
						"USE_READ_ACCESS_POLICY_OF_PACKAGE" });
		addAnnotation(reportQueryDescriptorHandleFacadeEClass, source,
				new String[] { "facadeForClass", "ReportQueryDescriptorHandle" });
		addAnnotation(reportQueryDescriptorFacadeEClass, source, new String[] { "facadeForClass", "ReportQueryDescriptor" });
		addAnnotation(storageNodeEClass, source,
				new String[] { "allowsStateExtensions", "false", "dbPersistable", "true", "hasHandle", "false",
						"indices", "", "queryModelVisibility", "FACADE", "readAccessPolicy", "PUBLIC" });
		addAnnotation(storageNodeHandleEClass, source,
				new String[] { "allowsStateExtensions", "false", "dbPersistable", "true", "hasHandle", "false",
						"indices", "", "queryModelVisibility", "FACADE", "readAccessPolicy", "PUBLIC" });
		addAnnotation(storageNodeHandleFacadeEClass, source, new String[] { "facadeForClass", "StorageNodeHandle" });
		addAnnotation(storageNodeFacadeEClass, source, new String[] { "facadeForClass", "StorageNode" });
		addAnnotation(contentEntryEClass, source,
				new String[] { "allowsStateExtensions", "false", "dbPersistable", "true", "hasHandle", "false",
						"indices", "", "queryModelVisibility", "FACADE", "readAccessPolicy",
						"USE_READ_ACCESS_POLICY_OF_PACKAGE" });
		addAnnotation(dataSetEClass, source,
				new String[] { "allowsStateExtensions", "false", "dbPersistable", "true", "hasHandle", "false",
						"indices", "", "queryModelVisibility", "FACADE", "readAccessPolicy",
						"USE_READ_ACCESS_POLICY_OF_PACKAGE" });
		addAnnotation(dataSetFacadeEClass, source, new String[] { "facadeForClass", "DataSet" });
		addAnnotation(parameterEntryEClass, source,
				new String[] { "allowsStateExtensions", "false", "dbPersistable", "true", "hasHandle", "false",
						"indices", "", "queryModelVisibility", "FACADE", "readAccessPolicy",
						"USE_READ_ACCESS_POLICY_OF_PACKAGE" });
	}

	/**
	 * Marks the queryable features, all with unique false and visibility DEFAULT. Not listed:
	 * name, description, dataCachable, the contents and parameters maps, the storage node content
	 * and the map-entry fields. The package annotation sets dbMapQueryablePropertiesOnly to true.
	 */
	protected void createQueryablePropertyAnnotations() {
		String source = "queryableProperty";
		addAnnotation(getSharableDescriptor_Owner(), source, new String[] { "unique", "false", "visibility", "DEFAULT" });
		addAnnotation(getSharableDescriptor_ProjectArea(), source,
				new String[] { "unique", "false", "visibility", "DEFAULT" });
		addAnnotation(getSharableDescriptor_ProcessArea(), source,
				new String[] { "unique", "false", "visibility", "DEFAULT" });
		addAnnotation(getSharableDescriptor_Shared(), source, new String[] { "unique", "false", "visibility", "DEFAULT" });
		addAnnotation(getReportDescriptor_Id(), source, new String[] { "unique", "false", "visibility", "DEFAULT" });
		addAnnotation(getReportDescriptor_ParentProjectArea(), source,
				new String[] { "unique", "false", "visibility", "DEFAULT" });
		addAnnotation(getReportDescriptor_DataSets(), source, new String[] { "unique", "false", "visibility", "DEFAULT" });
		addAnnotation(getFolderDescriptor_Parent(), source, new String[] { "unique", "false", "visibility", "DEFAULT" });
		addAnnotation(getReportQueryDescriptor_Report(), source,
				new String[] { "unique", "false", "visibility", "DEFAULT" });
		addAnnotation(getReportQueryDescriptor_Folder(), source,
				new String[] { "unique", "false", "visibility", "DEFAULT" });
		addAnnotation(getStorageNode_Type(), source, new String[] { "unique", "false", "visibility", "DEFAULT" });
		addAnnotation(getStorageNode_Key(), source, new String[] { "unique", "false", "visibility", "DEFAULT" });
		addAnnotation(getStorageNode_SubKey(), source, new String[] { "unique", "false", "visibility", "DEFAULT" });
		addAnnotation(getDataSet_Snapshot(), source, new String[] { "unique", "false", "visibility", "DEFAULT" });
		addAnnotation(getDataSet_Table(), source, new String[] { "unique", "false", "visibility", "DEFAULT" });
	}

	/**
	 * Lists all fifteen attributes, including the two booleans, with the same four keys and
	 * identical values. The one exception is ParameterEntry's value, whose dbStringSize is LARGE
	 * rather than SMALL.
	 */
	protected void createTeamAttributeAnnotations() {
		String source = "teamAttribute";
		addAnnotation(getCoreDescriptor_Name(), source,
				new String[] { "belongsToHandle", "false", "dbStringSize", "SMALL", "id", "false", "minRetrievalProfile",
						"LARGE" });
		addAnnotation(getCoreDescriptor_Description(), source,
				new String[] { "belongsToHandle", "false", "dbStringSize", "SMALL", "id", "false", "minRetrievalProfile",
						"LARGE" });
		addAnnotation(getSharableDescriptor_Name(), source,
				new String[] { "belongsToHandle", "false", "dbStringSize", "SMALL", "id", "false", "minRetrievalProfile",
						"LARGE" });
		addAnnotation(getSharableDescriptor_Description(), source,
				new String[] { "belongsToHandle", "false", "dbStringSize", "SMALL", "id", "false", "minRetrievalProfile",
						"LARGE" });
		addAnnotation(getSharableDescriptor_Shared(), source,
				new String[] { "belongsToHandle", "false", "dbStringSize", "SMALL", "id", "false", "minRetrievalProfile",
						"LARGE" });
		addAnnotation(getReportDescriptor_Id(), source,
				new String[] { "belongsToHandle", "false", "dbStringSize", "SMALL", "id", "false", "minRetrievalProfile",
						"LARGE" });
		addAnnotation(getReportDescriptor_DataCachable(), source,
				new String[] { "belongsToHandle", "false", "dbStringSize", "SMALL", "id", "false", "minRetrievalProfile",
						"LARGE" });
		addAnnotation(getStorageNode_Type(), source,
				new String[] { "belongsToHandle", "false", "dbStringSize", "SMALL", "id", "false", "minRetrievalProfile",
						"LARGE" });
		addAnnotation(getStorageNode_Key(), source,
				new String[] { "belongsToHandle", "false", "dbStringSize", "SMALL", "id", "false", "minRetrievalProfile",
						"LARGE" });
		addAnnotation(getStorageNode_SubKey(), source,
				new String[] { "belongsToHandle", "false", "dbStringSize", "SMALL", "id", "false", "minRetrievalProfile",
						"LARGE" });
		addAnnotation(getContentEntry_Key(), source,
				new String[] { "belongsToHandle", "false", "dbStringSize", "SMALL", "id", "false", "minRetrievalProfile",
						"LARGE" });
		addAnnotation(getDataSet_Snapshot(), source,
				new String[] { "belongsToHandle", "false", "dbStringSize", "SMALL", "id", "false", "minRetrievalProfile",
						"LARGE" });
		addAnnotation(getDataSet_Table(), source,
				new String[] { "belongsToHandle", "false", "dbStringSize", "SMALL", "id", "false", "minRetrievalProfile",
						"LARGE" });
		addAnnotation(getParameterEntry_Key(), source,
				new String[] { "belongsToHandle", "false", "dbStringSize", "SMALL", "id", "false", "minRetrievalProfile",
						"LARGE" });
		addAnnotation(getParameterEntry_Value(), source,
				new String[] { "belongsToHandle", "false", "dbStringSize", "LARGE", "id", "false", "minRetrievalProfile",
						"LARGE" });
	}

	/**
	 * Lists all twelve references, containment and non-containment alike, each with
	 * belongsToHandle false, forceNonHandleType false and minRetrievalProfile LARGE.
	 */
	protected void createTeamReferenceAnnotations() {
		String source = "teamReference";
		addAnnotation(getSharableDescriptor_Owner(), source,
				new String[] { "belongsToHandle", "false", "forceNonHandleType", "false", "minRetrievalProfile",
						"LARGE" });
		addAnnotation(getSharableDescriptor_ProjectArea(), source,
				new String[] { "belongsToHandle", "false", "forceNonHandleType", "false", "minRetrievalProfile",
						"LARGE" });
		addAnnotation(getSharableDescriptor_ProcessArea(), source,
				new String[] { "belongsToHandle", "false", "forceNonHandleType", "false", "minRetrievalProfile",
						"LARGE" });
		addAnnotation(getReportDescriptor_Contents(), source,
				new String[] { "belongsToHandle", "false", "forceNonHandleType", "false", "minRetrievalProfile",
						"LARGE" });
		addAnnotation(getReportDescriptor_ParentProjectArea(), source,
				new String[] { "belongsToHandle", "false", "forceNonHandleType", "false", "minRetrievalProfile",
						"LARGE" });
		addAnnotation(getReportDescriptor_DataSets(), source,
				new String[] { "belongsToHandle", "false", "forceNonHandleType", "false", "minRetrievalProfile",
						"LARGE" });
		addAnnotation(getFolderDescriptor_Parent(), source,
				new String[] { "belongsToHandle", "false", "forceNonHandleType", "false", "minRetrievalProfile",
						"LARGE" });
		addAnnotation(getReportQueryDescriptor_Report(), source,
				new String[] { "belongsToHandle", "false", "forceNonHandleType", "false", "minRetrievalProfile",
						"LARGE" });
		addAnnotation(getReportQueryDescriptor_Folder(), source,
				new String[] { "belongsToHandle", "false", "forceNonHandleType", "false", "minRetrievalProfile",
						"LARGE" });
		addAnnotation(getReportQueryDescriptor_Parameters(), source,
				new String[] { "belongsToHandle", "false", "forceNonHandleType", "false", "minRetrievalProfile",
						"LARGE" });
		addAnnotation(getStorageNode_Content(), source,
				new String[] { "belongsToHandle", "false", "forceNonHandleType", "false", "minRetrievalProfile",
						"LARGE" });
		addAnnotation(getContentEntry_Value(), source,
				new String[] { "belongsToHandle", "false", "forceNonHandleType", "false", "minRetrievalProfile",
						"LARGE" });
	}

	/**
	 * Tags ContentEntry, DataSet and ParameterEntry, the three Helper-based classes, with an
	 * annotation that has an empty details array, so the marker carries no key/value pairs.
	 */
	protected void createComAnnotations() {
		String source = "com.ibm.team.codegen.helperTypeMarker";
		addAnnotation(contentEntryEClass, source, new String[] {});
		addAnnotation(dataSetEClass, source, new String[] {});
		addAnnotation(parameterEntryEClass, source, new String[] {});
	}

}
