/*
 * Builds and registers the EMF metadata for the resource model: forty-three classes and three
 * enumerations, their attributes and references, their supertypes from the repository package, and
 * key/value annotations that describe persistence and querying. init() is the entry point. It
 * obtains one package instance and runs createPackageContents, which makes every class and feature
 * in a fixed order, then initializePackageContents, which names them, sets types, bounds and
 * flags, links supertypes and adds annotations. The many getters hand out those objects and read
 * features by position, so they work only after creation and stay correct only while creation
 * order matches their indices.
 */
package com.ibm.team.jfs.resource.internal.impl;

import com.ibm.team.jfs.resource.IApplicationStorageArea;
import com.ibm.team.jfs.resource.IApplicationStorageAreaHandle;
import com.ibm.team.jfs.resource.IIndexDescription;
import com.ibm.team.jfs.resource.IIndexDescriptionHandle;
import com.ibm.team.jfs.resource.IIndexEntry;
import com.ibm.team.jfs.resource.IIndexEntryHandle;
import com.ibm.team.jfs.resource.IIndexer;
import com.ibm.team.jfs.resource.IIndexerHandle;
import com.ibm.team.jfs.resource.IResource;
import com.ibm.team.jfs.resource.IResourceHandle;
import com.ibm.team.jfs.resource.IXMLSchema;
import com.ibm.team.jfs.resource.IXMLSchemaHandle;
import com.ibm.team.jfs.resource.internal.Ancestor;
import com.ibm.team.jfs.resource.internal.ApplicationStorageArea;
import com.ibm.team.jfs.resource.internal.ApplicationStorageAreaHandle;
import com.ibm.team.jfs.resource.internal.BooleanTriple;
import com.ibm.team.jfs.resource.internal.Configuration;
import com.ibm.team.jfs.resource.internal.ConfigurationHandle;
import com.ibm.team.jfs.resource.internal.ConfigurationType;
import com.ibm.team.jfs.resource.internal.ContentType;
import com.ibm.team.jfs.resource.internal.DefaultTextDescription;
import com.ibm.team.jfs.resource.internal.DefaultTextDescriptionHandle;
import com.ibm.team.jfs.resource.internal.DefaultTextIndexType;
import com.ibm.team.jfs.resource.internal.FieldDescription;
import com.ibm.team.jfs.resource.internal.FieldsTextDescription;
import com.ibm.team.jfs.resource.internal.FieldsTextDescriptionHandle;
import com.ibm.team.jfs.resource.internal.IndexDescription;
import com.ibm.team.jfs.resource.internal.IndexDescriptionHandle;
import com.ibm.team.jfs.resource.internal.IndexEntry;
import com.ibm.team.jfs.resource.internal.IndexEntryHandle;
import com.ibm.team.jfs.resource.internal.IndexType;
import com.ibm.team.jfs.resource.internal.Indexer;
import com.ibm.team.jfs.resource.internal.IndexerHandle;
import com.ibm.team.jfs.resource.internal.IntegerTriple;
import com.ibm.team.jfs.resource.internal.MemberNamingPolicy;
import com.ibm.team.jfs.resource.internal.Resource;
import com.ibm.team.jfs.resource.internal.ResourceFactory;
import com.ibm.team.jfs.resource.internal.ResourceHandle;
import com.ibm.team.jfs.resource.internal.ResourcePackage;
import com.ibm.team.jfs.resource.internal.StringTriple;
import com.ibm.team.jfs.resource.internal.TimestampTriple;
import com.ibm.team.jfs.resource.internal.UrlTriple;
import com.ibm.team.jfs.resource.internal.Version;
import com.ibm.team.jfs.resource.internal.VersionHandle;
import com.ibm.team.jfs.resource.internal.XMLSchema;
import com.ibm.team.jfs.resource.internal.XMLSchemaHandle;
import com.ibm.team.jfs.resource.internal.XMLTextSchema;
import com.ibm.team.jfs.resource.internal.XMLTextSchemaHandle;
import com.ibm.team.repository.common.model.RepositoryPackage;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EEnum;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.impl.EPackageImpl;

/**
 * Keeps one field per classifier, filled in by createPackageContents. Feature getters do not keep
 * fields of their own: each reads the owning class's local feature list at a fixed index, so the
 * class objects are the single store of feature metadata.
 */
public class ResourcePackageImpl extends EPackageImpl implements ResourcePackage {
	/**
	 * Each EClass field stays null until createPackageContents assigns it, so any getter called
	 * before that returns null or throws NullPointerException when it indexes the feature list.
	 */
	private EClass resourceEClass = null;

	private EClass resourceHandleEClass = null;

	private EClass resourceHandleFacadeEClass = null;

	private EClass resourceFacadeEClass = null;

	private EClass xmlSchemaEClass = null;

	private EClass xmlSchemaHandleEClass = null;

	private EClass xmlSchemaHandleFacadeEClass = null;

	private EClass xmlSchemaFacadeEClass = null;

	private EClass indexDescriptionEClass = null;

	private EClass indexDescriptionHandleEClass = null;

	private EClass indexDescriptionHandleFacadeEClass = null;

	private EClass indexDescriptionFacadeEClass = null;

	private EClass stringTripleEClass = null;

	private EClass integerTripleEClass = null;

	private EClass timestampTripleEClass = null;

	private EClass booleanTripleEClass = null;

	private EClass urlTripleEClass = null;

	private EClass indexEntryEClass = null;

	private EClass indexEntryHandleEClass = null;

	private EClass indexEntryHandleFacadeEClass = null;

	private EClass indexEntryFacadeEClass = null;

	private EClass indexerEClass = null;

	private EClass indexerHandleEClass = null;

	private EClass indexerHandleFacadeEClass = null;

	private EClass indexerFacadeEClass = null;

	private EClass memberNamingPolicyEClass = null;

	private EClass xmlTextSchemaEClass = null;

	private EClass xmlTextSchemaHandleEClass = null;

	private EClass defaultTextDescriptionEClass = null;

	private EClass defaultTextDescriptionHandleEClass = null;

	private EClass fieldsTextDescriptionEClass = null;

	private EClass fieldsTextDescriptionHandleEClass = null;

	private EClass fieldDescriptionEClass = null;

	private EClass contentTypeEClass = null;

	private EClass ancestorEClass = null;

	private EClass applicationStorageAreaEClass = null;

	private EClass applicationStorageAreaHandleEClass = null;

	private EClass applicationStorageAreaHandleFacadeEClass = null;

	private EClass applicationStorageAreaFacadeEClass = null;

	private EClass configurationEClass = null;

	private EClass configurationHandleEClass = null;

	private EClass versionEClass = null;

	private EClass versionHandleEClass = null;

	/**
	 * The three enumerations get classifier IDs 43 to 45, after the forty-three classes, and their
	 * literals are added in initializePackageContents.
	 */
	private EEnum indexTypeEEnum = null;

	private EEnum defaultTextIndexTypeEEnum = null;

	private EEnum configurationTypeEEnum = null;

	/**
	 * Private, so instances come only from init(). The namespace URI passed here is the same key
	 * init() uses for the global registry, and the factory becomes the one getResourceFactory
	 * returns.
	 */
	private ResourcePackageImpl() {
		super("com.ibm.team.jfs.resource", ResourceFactory.eINSTANCE);
	}

	/**
	 * Static, so it is shared by every caller in the class loader and makes the build below run at
	 * most once per loader.
	 */
	private static boolean isInited = false;

	/**
	 * Returns the single package instance, building and registering it on the first call and
	 * reading it back from the registry on later calls.
	 */
	public static ResourcePackage init() {
		// After the first build, the package is fetched from the registry by its namespace URI, so
		// later callers get the same object.
		if (isInited)
			return (ResourcePackage) EPackage.Registry.INSTANCE
					.getEPackage("com.ibm.team.jfs.resource");
		// The registry entry for the URI is reused only if it is already an instance of this
		// class. Anything else, such as no entry or an entry of another type, leads to a fresh
		// instance.
		ResourcePackageImpl theResourcePackage = (ResourcePackageImpl) (EPackage.Registry.INSTANCE
				.get("com.ibm.team.jfs.resource") instanceof ResourcePackageImpl ? EPackage.Registry.INSTANCE
				.get("com.ibm.team.jfs.resource")
				: new ResourcePackageImpl());
		// Set before the build starts, so a call to init() made while the contents are still being
		// built takes the early-return path and does not start a second build.
		isInited = true;
		// Touching eClass() on the repository package forces that package to initialize and
		// register itself. initializePackageContents later looks it up in the registry by URI and
		// uses its types as supertypes and attribute types.
		RepositoryPackage.eINSTANCE.eClass();
		// Creation must come first. The initialize step reaches every feature through getters that
		// index the lists that creation fills.
		theResourcePackage.createPackageContents();
		theResourcePackage.initializePackageContents();
		// Freezing marks the finished metadata as complete, so from here on the structure is not
		// meant to change.
		theResourcePackage.freeze();
		// Registers the built package under its namespace URI, which is what the early-return
		// branch and other lookups read.
		EPackage.Registry.INSTANCE.put("com.ibm.team.jfs.resource", theResourcePackage);
		return theResourcePackage;
	}

	/**
	 * Returns the class object for Resource, whose thirteen local features are reached through the
	 * getResource_* getters below.
	 */
	@Override
	public EClass getResource() {
		return resourceEClass;
	}

	@Override
	public EAttribute getResource_Uri() {
		// Index 0 is the first feature createPackageContents adds to Resource, the one given
		// feature ID 20. Local positions start at 0 even though the IDs start at 20.
		return (EAttribute) resourceEClass.getEStructuralFeatures().get(0);
	}

	@Override
	public EReference getResource_Content() {
		// The cast type must match the kind created at that position. Position 1 was made with
		// createEReference, so casting it to EAttribute would throw ClassCastException.
		return (EReference) resourceEClass.getEStructuralFeatures().get(1);
	}

	@Override
	public EAttribute getResource_ContentType() {
		return (EAttribute) resourceEClass.getEStructuralFeatures().get(2);
	}

	@Override
	public EAttribute getResource_Archived() {
		return (EAttribute) resourceEClass.getEStructuralFeatures().get(3);
	}

	@Override
	public EAttribute getResource_ContextUri() {
		return (EAttribute) resourceEClass.getEStructuralFeatures().get(4);
	}

	@Override
	public EReference getResource_Creator() {
		return (EReference) resourceEClass.getEStructuralFeatures().get(5);
	}

	@Override
	public EAttribute getResource_Created() {
		return (EAttribute) resourceEClass.getEStructuralFeatures().get(6);
	}

	@Override
	public EReference getResource_Ancestors() {
		return (EReference) resourceEClass.getEStructuralFeatures().get(7);
	}

	@Override
	public EAttribute getResource_MergePredecessorUri() {
		return (EAttribute) resourceEClass.getEStructuralFeatures().get(8);
	}

	@Override
	public EAttribute getResource_CopiedFromUri() {
		return (EAttribute) resourceEClass.getEStructuralFeatures().get(9);
	}

	@Override
	public EAttribute getResource_ExpiresOn() {
		return (EAttribute) resourceEClass.getEStructuralFeatures().get(10);
	}

	@Override
	public EReference getResource_StorageArea() {
		return (EReference) resourceEClass.getEStructuralFeatures().get(11);
	}

	@Override
	public EAttribute getResource_ChangeId() {
		// Index 12 is the last of Resource's thirteen local features. Its feature ID is 32, which
		// is 20 plus 12.
		return (EAttribute) resourceEClass.getEStructuralFeatures().get(12);
	}

	/**
	 * The handle class carries no local features. Its role comes from the supertypes set in
	 * initializePackageContents.
	 */
	@Override
	public EClass getResourceHandle() {
		return resourceHandleEClass;
	}

	/**
	 * The two facade classes are abstract interfaces. Resource and ResourceHandle list them as
	 * supertypes, and the public resource interfaces are bound to them.
	 */
	@Override
	public EClass getResourceHandleFacade() {
		return resourceHandleFacadeEClass;
	}

	@Override
	public EClass getResourceFacade() {
		return resourceFacadeEClass;
	}

	@Override
	public EClass getXMLSchema() {
		return xmlSchemaEClass;
	}

	@Override
	public EAttribute getXMLSchema_Namespace() {
		// XMLSchema has five local features at positions 0 to 4, with feature IDs 17 to 21. This
		// is the layout shared by classes whose first supertype is the repository SimpleItem.
		return (EAttribute) xmlSchemaEClass.getEStructuralFeatures().get(0);
	}

	@Override
	public EAttribute getXMLSchema_OnlyForType() {
		return (EAttribute) xmlSchemaEClass.getEStructuralFeatures().get(1);
	}

	@Override
	public EReference getXMLSchema_IndexDescriptions() {
		return (EReference) xmlSchemaEClass.getEStructuralFeatures().get(2);
	}

	@Override
	public EAttribute getXMLSchema_UriFriendlyNamespace() {
		return (EAttribute) xmlSchemaEClass.getEStructuralFeatures().get(3);
	}

	@Override
	public EReference getXMLSchema_IndexerXml() {
		return (EReference) xmlSchemaEClass.getEStructuralFeatures().get(4);
	}

	@Override
	public EClass getXMLSchemaHandle() {
		return xmlSchemaHandleEClass;
	}

	@Override
	public EClass getXMLSchemaHandleFacade() {
		return xmlSchemaHandleFacadeEClass;
	}

	@Override
	public EClass getXMLSchemaFacade() {
		return xmlSchemaFacadeEClass;
	}

	@Override
	public EClass getIndexDescription() {
		return indexDescriptionEClass;
	}

	@Override
	public EAttribute getIndexDescription_Element() {
		// IndexDescription's six attributes sit at positions 0 to 5, in the order they were
		// created with IDs 17 to 22.
		return (EAttribute) indexDescriptionEClass.getEStructuralFeatures()
				.get(0);
	}

	@Override
	public EAttribute getIndexDescription_SecondaryResource() {
		return (EAttribute) indexDescriptionEClass.getEStructuralFeatures()
				.get(1);
	}

	@Override
	public EAttribute getIndexDescription_Predicate() {
		return (EAttribute) indexDescriptionEClass.getEStructuralFeatures()
				.get(2);
	}

	@Override
	public EAttribute getIndexDescription_Object() {
		return (EAttribute) indexDescriptionEClass.getEStructuralFeatures()
				.get(3);
	}

	@Override
	public EAttribute getIndexDescription_ObjectType() {
		return (EAttribute) indexDescriptionEClass.getEStructuralFeatures()
				.get(4);
	}

	@Override
	public EAttribute getIndexDescription_PropertyGroup() {
		return (EAttribute) indexDescriptionEClass.getEStructuralFeatures()
				.get(5);
	}

	@Override
	public EClass getIndexDescriptionHandle() {
		return indexDescriptionHandleEClass;
	}

	@Override
	public EClass getIndexDescriptionHandleFacade() {
		return indexDescriptionHandleFacadeEClass;
	}

	@Override
	public EClass getIndexDescriptionFacade() {
		return indexDescriptionFacadeEClass;
	}

	@Override
	public EClass getStringTriple() {
		return stringTripleEClass;
	}

	@Override
	public EAttribute getStringTriple_SubjectId() {
		// Each of the five triple classes holds subjectId, predicate and object at positions 0, 1
		// and 2. Their feature IDs are 1 to 3, because their supertype is the repository Helper.
		return (EAttribute) stringTripleEClass.getEStructuralFeatures().get(0);
	}

	@Override
	public EAttribute getStringTriple_Predicate() {
		return (EAttribute) stringTripleEClass.getEStructuralFeatures().get(1);
	}

	@Override
	public EAttribute getStringTriple_Object() {
		return (EAttribute) stringTripleEClass.getEStructuralFeatures().get(2);
	}

	@Override
	public EClass getIntegerTriple() {
		return integerTripleEClass;
	}

	@Override
	public EAttribute getIntegerTriple_SubjectId() {
		// The integer triple uses the same positions as the string triple. Only the object's data
		// type differs, set to EInt during initialization.
		return (EAttribute) integerTripleEClass.getEStructuralFeatures().get(0);
	}

	@Override
	public EAttribute getIntegerTriple_Predicate() {
		return (EAttribute) integerTripleEClass.getEStructuralFeatures().get(1);
	}

	@Override
	public EAttribute getIntegerTriple_Object() {
		return (EAttribute) integerTripleEClass.getEStructuralFeatures().get(2);
	}

	@Override
	public EClass getTimestampTriple() {
		return timestampTripleEClass;
	}

	@Override
	public EAttribute getTimestampTriple_SubjectId() {
		return (EAttribute) timestampTripleEClass.getEStructuralFeatures()
				.get(0);
	}

	@Override
	public EAttribute getTimestampTriple_Predicate() {
		return (EAttribute) timestampTripleEClass.getEStructuralFeatures()
				.get(1);
	}

	@Override
	public EAttribute getTimestampTriple_Object() {
		return (EAttribute) timestampTripleEClass.getEStructuralFeatures()
				.get(2);
	}

	@Override
	public EClass getBooleanTriple() {
		return booleanTripleEClass;
	}

	@Override
	public EAttribute getBooleanTriple_SubjectId() {
		return (EAttribute) booleanTripleEClass.getEStructuralFeatures().get(0);
	}

	@Override
	public EAttribute getBooleanTriple_Predicate() {
		return (EAttribute) booleanTripleEClass.getEStructuralFeatures().get(1);
	}

	@Override
	public EAttribute getBooleanTriple_Object() {
		return (EAttribute) booleanTripleEClass.getEStructuralFeatures().get(2);
	}

	@Override
	public EClass getUrlTriple() {
		return urlTripleEClass;
	}

	@Override
	public EAttribute getUrlTriple_SubjectId() {
		return (EAttribute) urlTripleEClass.getEStructuralFeatures().get(0);
	}

	@Override
	public EAttribute getUrlTriple_Predicate() {
		return (EAttribute) urlTripleEClass.getEStructuralFeatures().get(1);
	}

	@Override
	public EAttribute getUrlTriple_Object() {
		return (EAttribute) urlTripleEClass.getEStructuralFeatures().get(2);
	}

	@Override
	public EClass getIndexEntry() {
		return indexEntryEClass;
	}

	@Override
	public EReference getIndexEntry_InternalStringTriples() {
		// IndexEntry mixes kinds by position: five references at 0 to 4, an attribute at 5, two
		// references at 6 and 7, and an attribute at 8. Each getter's cast follows that pattern.
		return (EReference) indexEntryEClass.getEStructuralFeatures().get(0);
	}

	@Override
	public EReference getIndexEntry_InternalTimestampTriples() {
		return (EReference) indexEntryEClass.getEStructuralFeatures().get(1);
	}

	@Override
	public EReference getIndexEntry_InternalBooleanTriples() {
		return (EReference) indexEntryEClass.getEStructuralFeatures().get(2);
	}

	@Override
	public EReference getIndexEntry_InternalIntegerTriples() {
		return (EReference) indexEntryEClass.getEStructuralFeatures().get(3);
	}

	@Override
	public EReference getIndexEntry_InternalUrlTriples() {
		return (EReference) indexEntryEClass.getEStructuralFeatures().get(4);
	}

	@Override
	public EAttribute getIndexEntry_SubjectId() {
		// Position 5 is the first attribute after the five triple-list references, created with ID
		// 22.
		return (EAttribute) indexEntryEClass.getEStructuralFeatures().get(5);
	}

	@Override
	public EReference getIndexEntry_Resource() {
		return (EReference) indexEntryEClass.getEStructuralFeatures().get(6);
	}

	@Override
	public EReference getIndexEntry_Indexer() {
		return (EReference) indexEntryEClass.getEStructuralFeatures().get(7);
	}

	@Override
	public EAttribute getIndexEntry_PropertyGroup() {
		return (EAttribute) indexEntryEClass.getEStructuralFeatures().get(8);
	}

	@Override
	public EClass getIndexEntryHandle() {
		return indexEntryHandleEClass;
	}

	@Override
	public EClass getIndexEntryHandleFacade() {
		return indexEntryHandleFacadeEClass;
	}

	@Override
	public EClass getIndexEntryFacade() {
		return indexEntryFacadeEClass;
	}

	@Override
	public EClass getIndexer() {
		return indexerEClass;
	}

	@Override
	public EAttribute getIndexer_Name() {
		// Indexer has a single local feature, its name, which is the only Indexer feature
		// annotated as unique among queryable properties.
		return (EAttribute) indexerEClass.getEStructuralFeatures().get(0);
	}

	@Override
	public EClass getIndexerHandle() {
		return indexerHandleEClass;
	}

	@Override
	public EClass getIndexerHandleFacade() {
		return indexerHandleFacadeEClass;
	}

	@Override
	public EClass getIndexerFacade() {
		return indexerFacadeEClass;
	}

	@Override
	public EClass getMemberNamingPolicy() {
		return memberNamingPolicyEClass;
	}

	@Override
	public EAttribute getMemberNamingPolicy_Scheme() {
		// MemberNamingPolicy is a Helper subtype, so its five attributes use IDs 1 to 5 while they
		// sit at positions 0 to 4.
		return (EAttribute) memberNamingPolicyEClass.getEStructuralFeatures()
				.get(0);
	}

	@Override
	public EAttribute getMemberNamingPolicy_EntryPath() {
		return (EAttribute) memberNamingPolicyEClass.getEStructuralFeatures()
				.get(1);
	}

	@Override
	public EAttribute getMemberNamingPolicy_MediaPath() {
		return (EAttribute) memberNamingPolicyEClass.getEStructuralFeatures()
				.get(2);
	}

	@Override
	public EAttribute getMemberNamingPolicy_ClashPolicy() {
		return (EAttribute) memberNamingPolicyEClass.getEStructuralFeatures()
				.get(3);
	}

	@Override
	public EAttribute getMemberNamingPolicy_SerialCounter() {
		return (EAttribute) memberNamingPolicyEClass.getEStructuralFeatures()
				.get(4);
	}

	@Override
	public EClass getXMLTextSchema() {
		return xmlTextSchemaEClass;
	}

	@Override
	public EReference getXMLTextSchema_DefaultText() {
		// All three XMLTextSchema features are references, at positions 0 to 2 with IDs 17 to 19.
		return (EReference) xmlTextSchemaEClass.getEStructuralFeatures().get(0);
	}

	@Override
	public EReference getXMLTextSchema_Fields() {
		return (EReference) xmlTextSchemaEClass.getEStructuralFeatures().get(1);
	}

	@Override
	public EReference getXMLTextSchema_SchemaXml() {
		return (EReference) xmlTextSchemaEClass.getEStructuralFeatures().get(2);
	}

	@Override
	public EClass getXMLTextSchemaHandle() {
		return xmlTextSchemaHandleEClass;
	}

	@Override
	public EClass getDefaultTextDescription() {
		return defaultTextDescriptionEClass;
	}

	@Override
	public EAttribute getDefaultTextDescription_Index() {
		// Position 0 is the enum-typed index attribute, and position 1 is the forTypes containment
		// reference.
		return (EAttribute) defaultTextDescriptionEClass
				.getEStructuralFeatures().get(0);
	}

	@Override
	public EReference getDefaultTextDescription_ForTypes() {
		return (EReference) defaultTextDescriptionEClass
				.getEStructuralFeatures().get(1);
	}

	@Override
	public EClass getDefaultTextDescriptionHandle() {
		return defaultTextDescriptionHandleEClass;
	}

	@Override
	public EClass getFieldsTextDescription() {
		return fieldsTextDescriptionEClass;
	}

	@Override
	public EAttribute getFieldsTextDescription_Namespace() {
		// FieldsTextDescription has one attribute at position 0, followed by two references at
		// positions 1 and 2.
		return (EAttribute) fieldsTextDescriptionEClass
				.getEStructuralFeatures().get(0);
	}

	@Override
	public EReference getFieldsTextDescription_Fields() {
		return (EReference) fieldsTextDescriptionEClass.getEStructuralFeatures()
				.get(1);
	}

	@Override
	public EReference getFieldsTextDescription_ForTypes() {
		return (EReference) fieldsTextDescriptionEClass.getEStructuralFeatures()
				.get(2);
	}

	@Override
	public EClass getFieldsTextDescriptionHandle() {
		return fieldsTextDescriptionHandleEClass;
	}

	@Override
	public EClass getFieldDescription() {
		return fieldDescriptionEClass;
	}

	@Override
	public EAttribute getFieldDescription_Match() {
		// FieldDescription's match, name and weight attributes use Helper-style IDs 1 to 3 at
		// positions 0 to 2.
		return (EAttribute) fieldDescriptionEClass.getEStructuralFeatures()
				.get(0);
	}

	@Override
	public EAttribute getFieldDescription_Name() {
		return (EAttribute) fieldDescriptionEClass.getEStructuralFeatures()
				.get(1);
	}

	@Override
	public EAttribute getFieldDescription_Weight() {
		return (EAttribute) fieldDescriptionEClass.getEStructuralFeatures()
				.get(2);
	}

	@Override
	public EClass getContentType() {
		return contentTypeEClass;
	}

	@Override
	public EAttribute getContentType_Name() {
		// ContentType and Ancestor each have one attribute with ID 1 at position 0.
		return (EAttribute) contentTypeEClass.getEStructuralFeatures().get(0);
	}

	@Override
	public EClass getAncestor() {
		return ancestorEClass;
	}

	@Override
	public EAttribute getAncestor_Href() {
		return (EAttribute) ancestorEClass.getEStructuralFeatures().get(0);
	}

	@Override
	public EClass getApplicationStorageArea() {
		return applicationStorageAreaEClass;
	}

	@Override
	public EAttribute getApplicationStorageArea_AuthKey() {
		// AuthKey sits at local index 0 even though its feature ID is 33. Index 0 counts only
		// features declared on ApplicationStorageArea itself, while the ID also counts what it
		// inherits from Resource.
		return (EAttribute) applicationStorageAreaEClass.getEStructuralFeatures()
				.get(0);
	}

	@Override
	public EClass getApplicationStorageAreaHandle() {
		return applicationStorageAreaHandleEClass;
	}

	@Override
	public EClass getApplicationStorageAreaHandleFacade() {
		return applicationStorageAreaHandleFacadeEClass;
	}

	@Override
	public EClass getApplicationStorageAreaFacade() {
		return applicationStorageAreaFacadeEClass;
	}

	@Override
	public EClass getConfiguration() {
		return configurationEClass;
	}

	@Override
	public EAttribute getConfiguration_Name() {
		// Configuration's four features at positions 0 to 3 alternate attribute, reference,
		// attribute, attribute, matching the calls with IDs 17 to 20.
		return (EAttribute) configurationEClass.getEStructuralFeatures().get(0);
	}

	@Override
	public EReference getConfiguration_Parent() {
		return (EReference) configurationEClass.getEStructuralFeatures().get(1);
	}

	@Override
	public EAttribute getConfiguration_CreationTime() {
		return (EAttribute) configurationEClass.getEStructuralFeatures().get(2);
	}

	@Override
	public EAttribute getConfiguration_Type() {
		return (EAttribute) configurationEClass.getEStructuralFeatures().get(3);
	}

	@Override
	public EClass getConfigurationHandle() {
		return configurationHandleEClass;
	}

	@Override
	public EClass getVersion() {
		return versionEClass;
	}

	@Override
	public EReference getVersion_Configuration() {
		// Version begins with two references at positions 0 and 1, followed by seven attributes at
		// positions 2 to 8.
		return (EReference) versionEClass.getEStructuralFeatures().get(0);
	}

	@Override
	public EReference getVersion_ChangeSet() {
		return (EReference) versionEClass.getEStructuralFeatures().get(1);
	}

	@Override
	public EAttribute getVersion_Concept() {
		return (EAttribute) versionEClass.getEStructuralFeatures().get(2);
	}

	@Override
	public EAttribute getVersion_Version() {
		return (EAttribute) versionEClass.getEStructuralFeatures().get(3);
	}

	@Override
	public EAttribute getVersion_Storage() {
		return (EAttribute) versionEClass.getEStructuralFeatures().get(4);
	}

	@Override
	public EAttribute getVersion_IsCurrent() {
		return (EAttribute) versionEClass.getEStructuralFeatures().get(5);
	}

	@Override
	public EAttribute getVersion_IsDeleted() {
		return (EAttribute) versionEClass.getEStructuralFeatures().get(6);
	}

	@Override
	public EAttribute getVersion_IsUnreferenced() {
		return (EAttribute) versionEClass.getEStructuralFeatures().get(7);
	}

	@Override
	public EAttribute getVersion_CreationTime() {
		return (EAttribute) versionEClass.getEStructuralFeatures().get(8);
	}

	@Override
	public EClass getVersionHandle() {
		return versionHandleEClass;
	}

	@Override
	public EEnum getIndexType() {
		// The enum getters return the objects made with classifier IDs 43 to 45. Their literals
		// exist only after initializePackageContents.
		return indexTypeEEnum;
	}

	@Override
	public EEnum getDefaultTextIndexType() {
		return defaultTextIndexTypeEEnum;
	}

	@Override
	public EEnum getConfigurationType() {
		return configurationTypeEEnum;
	}

	@Override
	public ResourceFactory getResourceFactory() {
		// Casts the factory held by the superclass. For an instance built by the constructor, this
		// is the ResourceFactory instance passed in there.
		return (ResourceFactory) getEFactoryInstance();
	}

	/**
	 * A per-instance guard, separate from the static isInited, so a repeated call on the same
	 * object leaves the existing classes and features alone.
	 */
	private boolean isCreated = false;

	/**
	 * Creates each classifier with a sequential classifier ID from 0 to 45, and each feature with
	 * a feature ID. In EMF the feature ID counts inherited features as well, so a class's first
	 * own ID equals the number of features its supertypes contribute. The order of the create
	 * calls fixes the local index every getter reads.
	 */
	public void createPackageContents() {
		if (isCreated)
			return;
		isCreated = true;
		// Resource's thirteen features take IDs 20 to 32. ApplicationStorageArea, which has
		// Resource as a supertype, therefore starts its own feature at 20 + 13 = 33.
		resourceEClass = createEClass(0);
		createEAttribute(resourceEClass, 20);
		createEReference(resourceEClass, 21);
		createEAttribute(resourceEClass, 22);
		createEAttribute(resourceEClass, 23);
		createEAttribute(resourceEClass, 24);
		createEReference(resourceEClass, 25);
		createEAttribute(resourceEClass, 26);
		createEReference(resourceEClass, 27);
		createEAttribute(resourceEClass, 28);
		createEAttribute(resourceEClass, 29);
		createEAttribute(resourceEClass, 30);
		createEReference(resourceEClass, 31);
		createEAttribute(resourceEClass, 32);

		// Handle and facade classes get classifier IDs but no features. Their meaning comes
		// entirely from supertypes and annotations added later.
		resourceHandleEClass = createEClass(1);

		resourceHandleFacadeEClass = createEClass(2);

		resourceFacadeEClass = createEClass(3);

		// IDs 17 onward are used by every class whose first supertype is the repository
		// SimpleItem, implying that SimpleItem and its companions contribute 17 inherited
		// features.
		xmlSchemaEClass = createEClass(4);
		createEAttribute(xmlSchemaEClass, 17);
		createEAttribute(xmlSchemaEClass, 18);
		createEReference(xmlSchemaEClass, 19);
		createEAttribute(xmlSchemaEClass, 20);
		createEReference(xmlSchemaEClass, 21);

		xmlSchemaHandleEClass = createEClass(5);

		xmlSchemaHandleFacadeEClass = createEClass(6);

		xmlSchemaFacadeEClass = createEClass(7);

		// Six attributes, IDs 17 to 22, in the order the IndexDescription getters expect at
		// positions 0 to 5.
		indexDescriptionEClass = createEClass(8);
		createEAttribute(indexDescriptionEClass, 17);
		createEAttribute(indexDescriptionEClass, 18);
		createEAttribute(indexDescriptionEClass, 19);
		createEAttribute(indexDescriptionEClass, 20);
		createEAttribute(indexDescriptionEClass, 21);
		createEAttribute(indexDescriptionEClass, 22);

		indexDescriptionHandleEClass = createEClass(9);

		indexDescriptionHandleFacadeEClass = createEClass(10);

		indexDescriptionFacadeEClass = createEClass(11);

		// Triple classes begin at feature ID 1 because their only supertype, the repository
		// Helper, contributes one feature. The same holds for the other Helper subtypes below.
		stringTripleEClass = createEClass(12);
		createEAttribute(stringTripleEClass, 1);
		createEAttribute(stringTripleEClass, 2);
		createEAttribute(stringTripleEClass, 3);

		integerTripleEClass = createEClass(13);
		createEAttribute(integerTripleEClass, 1);
		createEAttribute(integerTripleEClass, 2);
		createEAttribute(integerTripleEClass, 3);

		timestampTripleEClass = createEClass(14);
		createEAttribute(timestampTripleEClass, 1);
		createEAttribute(timestampTripleEClass, 2);
		createEAttribute(timestampTripleEClass, 3);

		booleanTripleEClass = createEClass(15);
		createEAttribute(booleanTripleEClass, 1);
		createEAttribute(booleanTripleEClass, 2);
		createEAttribute(booleanTripleEClass, 3);

		urlTripleEClass = createEClass(16);
		createEAttribute(urlTripleEClass, 1);
		createEAttribute(urlTripleEClass, 2);
		createEAttribute(urlTripleEClass, 3);

		// Swapping a createEReference and a createEAttribute call here would not fail at this
		// point, but the IndexEntry getters would then throw ClassCastException on the swapped
		// positions.
		indexEntryEClass = createEClass(17);
		createEReference(indexEntryEClass, 17);
		createEReference(indexEntryEClass, 18);
		createEReference(indexEntryEClass, 19);
		createEReference(indexEntryEClass, 20);
		createEReference(indexEntryEClass, 21);
		createEAttribute(indexEntryEClass, 22);
		createEReference(indexEntryEClass, 23);
		createEReference(indexEntryEClass, 24);
		createEAttribute(indexEntryEClass, 25);

		indexEntryHandleEClass = createEClass(18);

		indexEntryHandleFacadeEClass = createEClass(19);

		indexEntryFacadeEClass = createEClass(20);

		// A single attribute with ID 17, read by getIndexer_Name at position 0.
		indexerEClass = createEClass(21);
		createEAttribute(indexerEClass, 17);

		indexerHandleEClass = createEClass(22);

		indexerHandleFacadeEClass = createEClass(23);

		indexerFacadeEClass = createEClass(24);

		// Five Helper-style attributes with IDs 1 to 5, matching the MemberNamingPolicy getters at
		// positions 0 to 4.
		memberNamingPolicyEClass = createEClass(25);
		createEAttribute(memberNamingPolicyEClass, 1);
		createEAttribute(memberNamingPolicyEClass, 2);
		createEAttribute(memberNamingPolicyEClass, 3);
		createEAttribute(memberNamingPolicyEClass, 4);
		createEAttribute(memberNamingPolicyEClass, 5);

		// Three references with IDs 17 to 19, for defaultText, fields and schemaXml, in that
		// order.
		xmlTextSchemaEClass = createEClass(26);
		createEReference(xmlTextSchemaEClass, 17);
		createEReference(xmlTextSchemaEClass, 18);
		createEReference(xmlTextSchemaEClass, 19);

		xmlTextSchemaHandleEClass = createEClass(27);

		// One attribute followed by one reference, with IDs 17 and 18.
		defaultTextDescriptionEClass = createEClass(28);
		createEAttribute(defaultTextDescriptionEClass, 17);
		createEReference(defaultTextDescriptionEClass, 18);

		defaultTextDescriptionHandleEClass = createEClass(29);

		// One attribute, then two references, with IDs 17 to 19. This mirrors the
		// FieldsTextDescription getter casts.
		fieldsTextDescriptionEClass = createEClass(30);
		createEAttribute(fieldsTextDescriptionEClass, 17);
		createEReference(fieldsTextDescriptionEClass, 18);
		createEReference(fieldsTextDescriptionEClass, 19);

		fieldsTextDescriptionHandleEClass = createEClass(31);

		// Helper-style attributes with IDs 1 to 3 for match, name and weight.
		fieldDescriptionEClass = createEClass(32);
		createEAttribute(fieldDescriptionEClass, 1);
		createEAttribute(fieldDescriptionEClass, 2);
		createEAttribute(fieldDescriptionEClass, 3);

		// ContentType and Ancestor each get one Helper-style attribute with ID 1.
		contentTypeEClass = createEClass(33);
		createEAttribute(contentTypeEClass, 1);

		ancestorEClass = createEClass(34);
		createEAttribute(ancestorEClass, 1);

		// ID 33 continues numbering after the thirty-three features inherited through Resource:
		// IDs 0 to 19 from its repository supertypes plus 20 to 32 from Resource.
		applicationStorageAreaEClass = createEClass(35);
		createEAttribute(applicationStorageAreaEClass, 33);

		applicationStorageAreaHandleEClass = createEClass(36);

		applicationStorageAreaHandleFacadeEClass = createEClass(37);

		applicationStorageAreaFacadeEClass = createEClass(38);

		// Configuration's features use IDs 17 to 20, with the parent reference as the second of
		// the four.
		configurationEClass = createEClass(39);
		createEAttribute(configurationEClass, 17);
		createEReference(configurationEClass, 18);
		createEAttribute(configurationEClass, 19);
		createEAttribute(configurationEClass, 20);

		configurationHandleEClass = createEClass(40);

		// Two references with IDs 17 and 18 precede seven attributes with IDs 19 to 25. Version's
		// getters rely on this order.
		versionEClass = createEClass(41);
		createEReference(versionEClass, 17);
		createEReference(versionEClass, 18);
		createEAttribute(versionEClass, 19);
		createEAttribute(versionEClass, 20);
		createEAttribute(versionEClass, 21);
		createEAttribute(versionEClass, 22);
		createEAttribute(versionEClass, 23);
		createEAttribute(versionEClass, 24);
		createEAttribute(versionEClass, 25);

		versionHandleEClass = createEClass(42);

		// Enumerations share the classifier ID sequence with classes, so they continue at 43 after
		// the last class, 42.
		indexTypeEEnum = createEEnum(43);

		defaultTextIndexTypeEEnum = createEEnum(44);

		configurationTypeEEnum = createEEnum(45);
	}

	/**
	 * Guards initialization per instance in the same way isCreated guards creation.
	 */
	private boolean isInitialized = false;

	/**
	 * Completes the metadata made by createPackageContents. It names the package, links
	 * supertypes, gives each classifier its Java class and each feature its type, bounds and
	 * flags, adds enum literals, puts the package in a resource, and attaches annotations. It
	 * needs creation to have run, and it needs the repository package to be registered.
	 */
	public void initializePackageContents() {
		if (isInitialized)
			return;
		isInitialized = true;
		// The name, prefix and namespace URI set here identify the package. The URI equals the
		// registry key used by init().
		setName("resource");
		setNsPrefix("resource");
		setNsURI("com.ibm.team.jfs.resource");
		// The lookup goes through the global registry, which init() prepared by touching the
		// repository package first. If the repository package is absent, the lookup yields null
		// and the first supertype call below throws NullPointerException.
		RepositoryPackage theRepositoryPackage = (RepositoryPackage) EPackage.Registry.INSTANCE
				.getEPackage("com.ibm.team.repository");

		// Supertypes are added in a fixed order: the repository type first, then this package's
		// handle, then its facade. In EMF the features of supertypes are gathered in supertype
		// order before a class's own features, which is why Resource's own IDs begin at 20.
		resourceEClass.getESuperTypes().add(theRepositoryPackage.getAuditable());
		resourceEClass.getESuperTypes().add(getResourceHandle());
		resourceEClass.getESuperTypes().add(getResourceFacade());
		resourceHandleEClass.getESuperTypes().add(
				theRepositoryPackage.getAuditableHandle());
		resourceHandleEClass.getESuperTypes().add(getResourceHandleFacade());
		// The XMLSchema, IndexDescription, IndexEntry, Indexer, XMLTextSchema, text descriptions,
		// Configuration and Version classes all take the repository SimpleItem first and
		// SimpleItemHandle for their handles. This matches their shared starting feature ID of 17.
		xmlSchemaEClass.getESuperTypes().add(theRepositoryPackage.getSimpleItem());
		xmlSchemaEClass.getESuperTypes().add(getXMLSchemaHandle());
		xmlSchemaEClass.getESuperTypes().add(getXMLSchemaFacade());
		xmlSchemaHandleEClass.getESuperTypes().add(
				theRepositoryPackage.getSimpleItemHandle());
		xmlSchemaHandleEClass.getESuperTypes().add(getXMLSchemaHandleFacade());
		indexDescriptionEClass.getESuperTypes().add(theRepositoryPackage.getSimpleItem());
		indexDescriptionEClass.getESuperTypes().add(getIndexDescriptionHandle());
		indexDescriptionEClass.getESuperTypes().add(getIndexDescriptionFacade());
		indexDescriptionHandleEClass.getESuperTypes().add(
				theRepositoryPackage.getSimpleItemHandle());
		indexDescriptionHandleEClass.getESuperTypes().add(
				getIndexDescriptionHandleFacade());
		// Each triple class has the repository Helper as its sole supertype. It gets no handle or
		// facade, unlike the item classes above.
		stringTripleEClass.getESuperTypes().add(theRepositoryPackage.getHelper());
		integerTripleEClass.getESuperTypes().add(theRepositoryPackage.getHelper());
		timestampTripleEClass.getESuperTypes().add(theRepositoryPackage.getHelper());
		booleanTripleEClass.getESuperTypes().add(theRepositoryPackage.getHelper());
		urlTripleEClass.getESuperTypes().add(theRepositoryPackage.getHelper());
		indexEntryEClass.getESuperTypes().add(theRepositoryPackage.getSimpleItem());
		indexEntryEClass.getESuperTypes().add(getIndexEntryHandle());
		indexEntryEClass.getESuperTypes().add(getIndexEntryFacade());
		indexEntryHandleEClass.getESuperTypes().add(
				theRepositoryPackage.getSimpleItemHandle());
		indexEntryHandleEClass.getESuperTypes().add(getIndexEntryHandleFacade());
		indexerEClass.getESuperTypes().add(theRepositoryPackage.getSimpleItem());
		indexerEClass.getESuperTypes().add(getIndexerHandle());
		indexerEClass.getESuperTypes().add(getIndexerFacade());
		indexerHandleEClass.getESuperTypes().add(
				theRepositoryPackage.getSimpleItemHandle());
		indexerHandleEClass.getESuperTypes().add(getIndexerHandleFacade());
		memberNamingPolicyEClass.getESuperTypes().add(theRepositoryPackage.getHelper());
		xmlTextSchemaEClass.getESuperTypes().add(theRepositoryPackage.getSimpleItem());
		xmlTextSchemaEClass.getESuperTypes().add(getXMLTextSchemaHandle());
		xmlTextSchemaHandleEClass.getESuperTypes().add(
				theRepositoryPackage.getSimpleItemHandle());
		defaultTextDescriptionEClass.getESuperTypes().add(
				theRepositoryPackage.getSimpleItem());
		defaultTextDescriptionEClass.getESuperTypes().add(
				getDefaultTextDescriptionHandle());
		defaultTextDescriptionHandleEClass.getESuperTypes().add(
				theRepositoryPackage.getSimpleItemHandle());
		fieldsTextDescriptionEClass.getESuperTypes().add(
				theRepositoryPackage.getSimpleItem());
		fieldsTextDescriptionEClass.getESuperTypes().add(
				getFieldsTextDescriptionHandle());
		fieldsTextDescriptionHandleEClass.getESuperTypes().add(
				theRepositoryPackage.getSimpleItemHandle());
		fieldDescriptionEClass.getESuperTypes().add(theRepositoryPackage.getHelper());
		contentTypeEClass.getESuperTypes().add(theRepositoryPackage.getHelper());
		ancestorEClass.getESuperTypes().add(theRepositoryPackage.getHelper());
		// ApplicationStorageArea extends Resource from this same package, and its handle extends
		// ResourceHandle. An ApplicationStorageArea handle therefore also counts as a
		// ResourceHandleFacade wherever a reference expects one.
		applicationStorageAreaEClass.getESuperTypes().add(this.getResource());
		applicationStorageAreaEClass.getESuperTypes().add(
				this.getApplicationStorageAreaHandle());
		applicationStorageAreaEClass.getESuperTypes().add(
				this.getApplicationStorageAreaFacade());
		applicationStorageAreaHandleEClass.getESuperTypes().add(
				this.getResourceHandle());
		applicationStorageAreaHandleEClass.getESuperTypes().add(
				this.getApplicationStorageAreaHandleFacade());
		// Configuration and Version have a handle supertype but no facade class.
		configurationEClass.getESuperTypes().add(
				theRepositoryPackage.getSimpleItem());
		configurationEClass.getESuperTypes().add(this.getConfigurationHandle());
		configurationHandleEClass.getESuperTypes().add(
				theRepositoryPackage.getSimpleItemHandle());
		versionEClass.getESuperTypes().add(
				theRepositoryPackage.getSimpleItem());
		versionEClass.getESuperTypes().add(this.getVersionHandle());
		versionHandleEClass.getESuperTypes().add(
				theRepositoryPackage.getSimpleItemHandle());


		// initEClass binds each class to its Java type and name. Concrete model classes are
		// non-abstract, non-interface and generated, while facades below are abstract interfaces
		// whose Java types are not generated.
		initEClass(resourceEClass, Resource.class, "Resource", !IS_ABSTRACT,
				!IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		// uri is a required single-valued string, with bounds 1 and 1. Like every feature in this
		// package it is unsettable, so an unset value is told apart from one explicitly set.
		initEAttribute(getResource_Uri(), ecorePackage.getEString(), "uri", null,
				1, 1, Resource.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE,
				IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		// content is a containment reference of at most one repository ContentFacade. Containment
		// means the Resource owns that object, and proxies are not resolved across it.
		initEReference(getResource_Content(), theRepositoryPackage
				.getContentFacade(), null, "content", null, 0, 1, Resource.class,
				!IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES,
				IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, !IS_ORDERED);
		// contentType is also required. Its non-unique flag has no effect on a single-valued
		// feature.
		initEAttribute(getResource_ContentType(), ecorePackage.getEString(),
				"contentType", null, 1, 1, Resource.class, !IS_TRANSIENT,
				!IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, !IS_UNIQUE,
				!IS_DERIVED, IS_ORDERED);
		initEAttribute(getResource_Archived(), ecorePackage.getEBoolean(), "archived",
				null, 1, 1, Resource.class, !IS_TRANSIENT, !IS_VOLATILE,
				IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED,
				IS_ORDERED);
		initEAttribute(getResource_ContextUri(), ecorePackage.getEString(),
				"contextUri", null, 0, 1, Resource.class, !IS_TRANSIENT,
				!IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, !IS_UNIQUE,
				!IS_DERIVED, IS_ORDERED);
		// creator is a plain, non-owning reference to a repository contributor handle. It resolves
		// proxies, so a stored proxy is turned into the real object when read.
		initEReference(getResource_Creator(), theRepositoryPackage
				.getContributorHandleFacade(), null, "creator", null, 0, 1,
				Resource.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE,
				!IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE,
				!IS_DERIVED, IS_ORDERED);
		initEAttribute(getResource_Created(), theRepositoryPackage.getTimestamp(),
				"created", null, 0, 1, Resource.class, !IS_TRANSIENT,
				!IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE,
				!IS_DERIVED, IS_ORDERED);
		// An upper bound of -1 means unbounded. A Resource owns any number of Ancestor objects,
		// kept in order.
		initEReference(getResource_Ancestors(), this.getAncestor(), null,
				"ancestors", null, 0, -1, Resource.class, !IS_TRANSIENT,
				!IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES,
				IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getResource_MergePredecessorUri(), ecorePackage.getEString(),
				"mergePredecessorUri", null, 0, 1, Resource.class, !IS_TRANSIENT,
				!IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, !IS_UNIQUE,
				!IS_DERIVED, IS_ORDERED);
		initEAttribute(getResource_CopiedFromUri(), ecorePackage.getEString(),
				"copiedFromUri", null, 0, 1, Resource.class, !IS_TRANSIENT,
				!IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, !IS_UNIQUE,
				!IS_DERIVED, IS_ORDERED);
		// expiresOn uses EDate, while created uses the repository Timestamp type.
		initEAttribute(getResource_ExpiresOn(), ecorePackage.getEDate(), "expiresOn",
				null, 0, 1, Resource.class, !IS_TRANSIENT, !IS_VOLATILE,
				IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED,
				IS_ORDERED);
		// storageArea points at any ResourceHandleFacade, a supertype of both ResourceHandle and
		// ApplicationStorageAreaHandle. The reference is non-owning and resolves proxies.
		initEReference(getResource_StorageArea(), this.getResourceHandleFacade(),
				null, "storageArea", null, 0, 1, Resource.class, !IS_TRANSIENT,
				!IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES,
				IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getResource_ChangeId(), ecorePackage.getEString(), "changeId",
				null, 0, 1, Resource.class, !IS_TRANSIENT, !IS_VOLATILE,
				IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, !IS_UNIQUE, !IS_DERIVED,
				IS_ORDERED);

		initEClass(resourceHandleEClass, ResourceHandle.class, "ResourceHandle",
				!IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);

		// The facade classes are abstract interfaces backed by the public IResource-style types.
		// Passing not-generated tells EMF that those Java types are not produced from this model.
		initEClass(resourceHandleFacadeEClass, IResourceHandle.class,
				"ResourceHandleFacade", IS_ABSTRACT, IS_INTERFACE,
				!IS_GENERATED_INSTANCE_CLASS);

		initEClass(resourceFacadeEClass, IResource.class, "ResourceFacade",
				IS_ABSTRACT, IS_INTERFACE, !IS_GENERATED_INSTANCE_CLASS);

		initEClass(xmlSchemaEClass, XMLSchema.class, "XMLSchema", !IS_ABSTRACT,
				!IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getXMLSchema_Namespace(), ecorePackage.getEString(),
				"namespace", null, 1, 1, XMLSchema.class, !IS_TRANSIENT,
				!IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE,
				!IS_DERIVED, IS_ORDERED);
		// onlyForType carries a default literal, unlike namespace, and is optional with bounds 0
		// to 1.
		initEAttribute(getXMLSchema_OnlyForType(), ecorePackage.getEString(),
				"onlyForType", "", 0, 1, XMLSchema.class, !IS_TRANSIENT,
				!IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE,
				!IS_DERIVED, IS_ORDERED);
		// indexDescriptions is an unbounded, ordered, non-owning list of IndexDescription handle
		// facades. The schema refers to the descriptions but does not contain them.
		initEReference(getXMLSchema_IndexDescriptions(),
				this.getIndexDescriptionHandleFacade(), null, "indexDescriptions",
				null, 0, -1, XMLSchema.class, !IS_TRANSIENT, !IS_VOLATILE,
				IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE,
				IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getXMLSchema_UriFriendlyNamespace(), ecorePackage.getEString(),
				"uriFriendlyNamespace", null, 1, 1, XMLSchema.class, !IS_TRANSIENT,
				!IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE,
				!IS_DERIVED, IS_ORDERED);
		// indexerXml is required, with a lower bound of 1, and points to a resource handle facade
		// rather than holding the data inline.
		initEReference(getXMLSchema_IndexerXml(), this.getResourceHandleFacade(),
				null, "indexerXml", null, 1, 1, XMLSchema.class, !IS_TRANSIENT,
				!IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES,
				IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(xmlSchemaHandleEClass, XMLSchemaHandle.class, "XMLSchemaHandle",
				!IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);

		initEClass(xmlSchemaHandleFacadeEClass, IXMLSchemaHandle.class,
				"XMLSchemaHandleFacade", IS_ABSTRACT, IS_INTERFACE,
				!IS_GENERATED_INSTANCE_CLASS);

		initEClass(xmlSchemaFacadeEClass, IXMLSchema.class, "XMLSchemaFacade",
				IS_ABSTRACT, IS_INTERFACE, !IS_GENERATED_INSTANCE_CLASS);

		initEClass(indexDescriptionEClass, IndexDescription.class, "IndexDescription",
				!IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getIndexDescription_Element(), ecorePackage.getEString(),
				"element", null, 0, 1, IndexDescription.class, !IS_TRANSIENT,
				!IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE,
				!IS_DERIVED, IS_ORDERED);
		initEAttribute(getIndexDescription_SecondaryResource(),
				ecorePackage.getEString(), "secondaryResource", "", 0, 1,
				IndexDescription.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE,
				IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getIndexDescription_Predicate(), ecorePackage.getEString(),
				"predicate", null, 0, 1, IndexDescription.class, !IS_TRANSIENT,
				!IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE,
				!IS_DERIVED, IS_ORDERED);
		initEAttribute(getIndexDescription_Object(), ecorePackage.getEString(),
				"object", null, 0, 1, IndexDescription.class, !IS_TRANSIENT,
				!IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE,
				!IS_DERIVED, IS_ORDERED);
		// objectType uses this package's IndexType enumeration, whose five literals are added near
		// the end of this method.
		initEAttribute(getIndexDescription_ObjectType(), this.getIndexType(),
				"objectType", "", 0, 1, IndexDescription.class, !IS_TRANSIENT,
				!IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE,
				!IS_DERIVED, IS_ORDERED);
		initEAttribute(getIndexDescription_PropertyGroup(), ecorePackage.getEString(),
				"propertyGroup", null, 0, 1, IndexDescription.class, !IS_TRANSIENT,
				!IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE,
				!IS_DERIVED, IS_ORDERED);

		initEClass(indexDescriptionHandleEClass, IndexDescriptionHandle.class,
				"IndexDescriptionHandle", !IS_ABSTRACT, !IS_INTERFACE,
				IS_GENERATED_INSTANCE_CLASS);

		initEClass(indexDescriptionHandleFacadeEClass,
				IIndexDescriptionHandle.class, "IndexDescriptionHandleFacade",
				IS_ABSTRACT, IS_INTERFACE, !IS_GENERATED_INSTANCE_CLASS);

		initEClass(indexDescriptionFacadeEClass, IIndexDescription.class,
				"IndexDescriptionFacade", IS_ABSTRACT, IS_INTERFACE,
				!IS_GENERATED_INSTANCE_CLASS);

		// Every triple has an optional subjectId, a required predicate and an optional object.
		// Only the object's data type changes between the five triple classes.
		initEClass(stringTripleEClass, StringTriple.class, "StringTriple",
				!IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getStringTriple_SubjectId(), ecorePackage.getEString(),
				"subjectId", null, 0, 1, StringTriple.class, !IS_TRANSIENT,
				!IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE,
				!IS_DERIVED, IS_ORDERED);
		// A predicate's lower bound of 1 makes it the one required field of each triple.
		initEAttribute(getStringTriple_Predicate(), ecorePackage.getEString(),
				"predicate", null, 1, 1, StringTriple.class, !IS_TRANSIENT,
				!IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE,
				!IS_DERIVED, IS_ORDERED);
		initEAttribute(getStringTriple_Object(), ecorePackage.getEString(), "object",
				null, 0, 1, StringTriple.class, !IS_TRANSIENT, !IS_VOLATILE,
				IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED,
				IS_ORDERED);

		initEClass(integerTripleEClass, IntegerTriple.class, "IntegerTriple",
				!IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getIntegerTriple_SubjectId(), ecorePackage.getEString(),
				"subjectId", null, 0, 1, IntegerTriple.class, !IS_TRANSIENT,
				!IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE,
				!IS_DERIVED, IS_ORDERED);
		initEAttribute(getIntegerTriple_Predicate(), ecorePackage.getEString(),
				"predicate", null, 1, 1, IntegerTriple.class, !IS_TRANSIENT,
				!IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE,
				!IS_DERIVED, IS_ORDERED);
		// The integer triple's object is EInt, where the string and URL triples use EString for
		// theirs.
		initEAttribute(getIntegerTriple_Object(), ecorePackage.getEInt(), "object",
				null, 0, 1, IntegerTriple.class, !IS_TRANSIENT, !IS_VOLATILE,
				IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED,
				IS_ORDERED);

		initEClass(timestampTripleEClass, TimestampTriple.class, "TimestampTriple",
				!IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getTimestampTriple_SubjectId(), ecorePackage.getEString(),
				"subjectId", null, 0, 1, TimestampTriple.class, !IS_TRANSIENT,
				!IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE,
				!IS_DERIVED, IS_ORDERED);
		initEAttribute(getTimestampTriple_Predicate(), ecorePackage.getEString(),
				"predicate", null, 1, 1, TimestampTriple.class, !IS_TRANSIENT,
				!IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE,
				!IS_DERIVED, IS_ORDERED);
		// The timestamp triple's object uses the repository Timestamp data type, the same type as
		// Resource.created.
		initEAttribute(getTimestampTriple_Object(), theRepositoryPackage
				.getTimestamp(), "object", null, 0, 1, TimestampTriple.class,
				!IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID,
				IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(booleanTripleEClass, BooleanTriple.class, "BooleanTriple",
				!IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getBooleanTriple_SubjectId(), ecorePackage.getEString(),
				"subjectId", null, 0, 1, BooleanTriple.class, !IS_TRANSIENT,
				!IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE,
				!IS_DERIVED, IS_ORDERED);
		initEAttribute(getBooleanTriple_Predicate(), ecorePackage.getEString(),
				"predicate", null, 1, 1, BooleanTriple.class, !IS_TRANSIENT,
				!IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE,
				!IS_DERIVED, IS_ORDERED);
		initEAttribute(getBooleanTriple_Object(), ecorePackage.getEBoolean(),
				"object", null, 0, 1, BooleanTriple.class, !IS_TRANSIENT,
				!IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE,
				!IS_DERIVED, IS_ORDERED);

		initEClass(urlTripleEClass, UrlTriple.class, "UrlTriple", !IS_ABSTRACT,
				!IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getUrlTriple_SubjectId(), ecorePackage.getEString(), "subjectId",
				null, 0, 1, UrlTriple.class, !IS_TRANSIENT, !IS_VOLATILE,
				IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED,
				IS_ORDERED);
		initEAttribute(getUrlTriple_Predicate(), ecorePackage.getEString(), "predicate",
				null, 1, 1, UrlTriple.class, !IS_TRANSIENT, !IS_VOLATILE,
				IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED,
				IS_ORDERED);
		initEAttribute(getUrlTriple_Object(), ecorePackage.getEString(), "object",
				null, 0, 1, UrlTriple.class, !IS_TRANSIENT, !IS_VOLATILE,
				IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED,
				IS_ORDERED);

		initEClass(indexEntryEClass, IndexEntry.class, "IndexEntry", !IS_ABSTRACT,
				!IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		// IndexEntry owns five separate unbounded, ordered lists, one per triple class. The entry
		// contains its triples, while resource and indexer further down are non-owning references.
		initEReference(getIndexEntry_InternalStringTriples(), getStringTriple(),
				null, "internalStringTriples", null, 0, -1, IndexEntry.class,
				!IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE,
				!IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED,
				IS_ORDERED);
		initEReference(getIndexEntry_InternalTimestampTriples(),
				getTimestampTriple(), null, "internalTimestampTriples", null, 0, -1,
				IndexEntry.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE,
				IS_COMPOSITE, !IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE,
				!IS_DERIVED, IS_ORDERED);
		initEReference(getIndexEntry_InternalBooleanTriples(), getBooleanTriple(),
				null, "internalBooleanTriples", null, 0, -1, IndexEntry.class,
				!IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE,
				!IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED,
				IS_ORDERED);
		initEReference(getIndexEntry_InternalIntegerTriples(), getIntegerTriple(),
				null, "internalIntegerTriples", null, 0, -1, IndexEntry.class,
				!IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE,
				!IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED,
				IS_ORDERED);
		initEReference(getIndexEntry_InternalUrlTriples(), getUrlTriple(), null,
				"internalUrlTriples", null, 0, -1, IndexEntry.class, !IS_TRANSIENT,
				!IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES,
				IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getIndexEntry_SubjectId(), ecorePackage.getEString(),
				"subjectId", null, 0, 1, IndexEntry.class, !IS_TRANSIENT,
				!IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE,
				!IS_DERIVED, IS_ORDERED);
		// resource links an index entry to the resource handle facade it describes. The link does
		// not own the resource.
		initEReference(getIndexEntry_Resource(), this.getResourceHandleFacade(),
				null, "resource", null, 0, 1, IndexEntry.class, !IS_TRANSIENT,
				!IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES,
				IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		// indexer is an optional, non-owning reference to the Indexer handle facade that produced
		// the entry.
		initEReference(getIndexEntry_Indexer(), this.getIndexerHandleFacade(), null,
				"indexer", null, 0, 1, IndexEntry.class, !IS_TRANSIENT,
				!IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES,
				IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getIndexEntry_PropertyGroup(), ecorePackage.getEString(),
				"propertyGroup", null, 0, 1, IndexEntry.class, !IS_TRANSIENT,
				!IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE,
				!IS_DERIVED, IS_ORDERED);

		initEClass(indexEntryHandleEClass, IndexEntryHandle.class, "IndexEntryHandle",
				!IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);

		initEClass(indexEntryHandleFacadeEClass, IIndexEntryHandle.class,
				"IndexEntryHandleFacade", IS_ABSTRACT, IS_INTERFACE,
				!IS_GENERATED_INSTANCE_CLASS);

		initEClass(indexEntryFacadeEClass, IIndexEntry.class, "IndexEntryFacade",
				IS_ABSTRACT, IS_INTERFACE, !IS_GENERATED_INSTANCE_CLASS);

		initEClass(indexerEClass, Indexer.class, "Indexer", !IS_ABSTRACT,
				!IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getIndexer_Name(), ecorePackage.getEString(), "name", null, 0,
				1, Indexer.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE,
				IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(indexerHandleEClass, IndexerHandle.class, "IndexerHandle",
				!IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);

		initEClass(indexerHandleFacadeEClass, IIndexerHandle.class,
				"IndexerHandleFacade", IS_ABSTRACT, IS_INTERFACE,
				!IS_GENERATED_INSTANCE_CLASS);

		initEClass(indexerFacadeEClass, IIndexer.class, "IndexerFacade", IS_ABSTRACT,
				IS_INTERFACE, !IS_GENERATED_INSTANCE_CLASS);

		initEClass(memberNamingPolicyEClass, MemberNamingPolicy.class,
				"MemberNamingPolicy", !IS_ABSTRACT, !IS_INTERFACE,
				IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getMemberNamingPolicy_Scheme(), ecorePackage.getEString(),
				"scheme", null, 0, 1, MemberNamingPolicy.class, !IS_TRANSIENT,
				!IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE,
				!IS_DERIVED, IS_ORDERED);
		initEAttribute(getMemberNamingPolicy_EntryPath(), ecorePackage.getEString(),
				"entryPath", null, 0, 1, MemberNamingPolicy.class, !IS_TRANSIENT,
				!IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE,
				!IS_DERIVED, IS_ORDERED);
		initEAttribute(getMemberNamingPolicy_MediaPath(), ecorePackage.getEString(),
				"mediaPath", null, 0, 1, MemberNamingPolicy.class, !IS_TRANSIENT,
				!IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE,
				!IS_DERIVED, IS_ORDERED);
		initEAttribute(getMemberNamingPolicy_ClashPolicy(), ecorePackage.getEString(),
				"clashPolicy", null, 0, 1, MemberNamingPolicy.class, !IS_TRANSIENT,
				!IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE,
				!IS_DERIVED, IS_ORDERED);
		// serialCounter is the only integer attribute of MemberNamingPolicy. Its other four
		// attributes are strings.
		initEAttribute(getMemberNamingPolicy_SerialCounter(),
				ecorePackage.getEInt(), "serialCounter", null, 0, 1,
				MemberNamingPolicy.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE,
				IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(xmlTextSchemaEClass, XMLTextSchema.class, "XMLTextSchema",
				!IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		// defaultText and fields point to description handles without owning them, while schemaXml
		// is required, with a lower bound of 1.
		initEReference(getXMLTextSchema_DefaultText(), this
				.getDefaultTextDescriptionHandle(), null, "defaultText", null, 0, 1,
				XMLTextSchema.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE,
				!IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE,
				!IS_DERIVED, IS_ORDERED);
		initEReference(getXMLTextSchema_Fields(), this.getFieldsTextDescriptionHandle(),
				null, "fields", null, 0, 1, XMLTextSchema.class, !IS_TRANSIENT,
				!IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES,
				IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getXMLTextSchema_SchemaXml(), this.getResourceHandleFacade(),
				null, "schemaXml", null, 1, 1, XMLTextSchema.class, !IS_TRANSIENT,
				!IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES,
				IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(xmlTextSchemaHandleEClass, XMLTextSchemaHandle.class,
				"XMLTextSchemaHandle", !IS_ABSTRACT, !IS_INTERFACE,
				IS_GENERATED_INSTANCE_CLASS);

		initEClass(defaultTextDescriptionEClass, DefaultTextDescription.class,
				"DefaultTextDescription", !IS_ABSTRACT, !IS_INTERFACE,
				IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getDefaultTextDescription_Index(),
				this.getDefaultTextIndexType(), "index", null, 0, 1,
				DefaultTextDescription.class, !IS_TRANSIENT, !IS_VOLATILE,
				IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED,
				IS_ORDERED);
		// forTypes is a containment list of ContentType objects. Each description owns its own
		// ContentType instances instead of sharing them.
		initEReference(getDefaultTextDescription_ForTypes(), this.getContentType(),
				null, "forTypes", null, 0, -1, DefaultTextDescription.class,
				!IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE,
				!IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED,
				IS_ORDERED);

		initEClass(defaultTextDescriptionHandleEClass,
				DefaultTextDescriptionHandle.class, "DefaultTextDescriptionHandle",
				!IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);

		initEClass(fieldsTextDescriptionEClass, FieldsTextDescription.class,
				"FieldsTextDescription", !IS_ABSTRACT, !IS_INTERFACE,
				IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getFieldsTextDescription_Namespace(), ecorePackage.getEString(),
				"namespace", null, 0, 1, FieldsTextDescription.class, !IS_TRANSIENT,
				!IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE,
				!IS_DERIVED, IS_ORDERED);
		// fields owns an unbounded, ordered list of FieldDescription objects.
		initEReference(getFieldsTextDescription_Fields(), this.getFieldDescription(),
				null, "fields", null, 0, -1, FieldsTextDescription.class,
				!IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE,
				!IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED,
				IS_ORDERED);
		initEReference(getFieldsTextDescription_ForTypes(), this.getContentType(),
				null, "forTypes", null, 0, -1, FieldsTextDescription.class,
				!IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE,
				!IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED,
				IS_ORDERED);

		initEClass(fieldsTextDescriptionHandleEClass,
				FieldsTextDescriptionHandle.class, "FieldsTextDescriptionHandle",
				!IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);

		initEClass(fieldDescriptionEClass, FieldDescription.class, "FieldDescription",
				!IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getFieldDescription_Match(), ecorePackage.getEString(), "match",
				null, 0, 1, FieldDescription.class, !IS_TRANSIENT, !IS_VOLATILE,
				IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED,
				IS_ORDERED);
		initEAttribute(getFieldDescription_Name(), ecorePackage.getEString(), "name",
				null, 0, 1, FieldDescription.class, !IS_TRANSIENT, !IS_VOLATILE,
				IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED,
				IS_ORDERED);
		// weight is the only double-valued attribute in the package.
		initEAttribute(getFieldDescription_Weight(), ecorePackage.getEDouble(),
				"weight", null, 0, 1, FieldDescription.class, !IS_TRANSIENT,
				!IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE,
				!IS_DERIVED, IS_ORDERED);

		initEClass(contentTypeEClass, ContentType.class, "ContentType", !IS_ABSTRACT,
				!IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getContentType_Name(), ecorePackage.getEString(), "name", null,
				1, 1, ContentType.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE,
				IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(ancestorEClass, Ancestor.class, "Ancestor", !IS_ABSTRACT,
				!IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getAncestor_Href(), ecorePackage.getEString(), "href", null, 1,
				1, Ancestor.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE,
				IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(applicationStorageAreaEClass, ApplicationStorageArea.class,
				"ApplicationStorageArea", !IS_ABSTRACT, !IS_INTERFACE,
				IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getApplicationStorageArea_AuthKey(), ecorePackage
				.getEString(), "authKey", null, 0, 1, ApplicationStorageArea.class,
				!IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID,
				IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(applicationStorageAreaHandleEClass,
				ApplicationStorageAreaHandle.class, "ApplicationStorageAreaHandle",
				!IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);

		initEClass(applicationStorageAreaHandleFacadeEClass,
				IApplicationStorageAreaHandle.class, "ApplicationStorageAreaHandleFacade",
				IS_ABSTRACT, IS_INTERFACE, !IS_GENERATED_INSTANCE_CLASS);

		initEClass(applicationStorageAreaFacadeEClass, IApplicationStorageArea.class,
				"ApplicationStorageAreaFacade", IS_ABSTRACT, IS_INTERFACE,
				!IS_GENERATED_INSTANCE_CLASS);

		initEClass(configurationEClass, Configuration.class, "Configuration",
				!IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getConfiguration_Name(), ecorePackage.getEString(), "name",
				null, 1, 1, Configuration.class, !IS_TRANSIENT, !IS_VOLATILE,
				IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED,
				IS_ORDERED);
		// parent refers to another ConfigurationHandle, so configurations can form a chain through
		// their parents. The link is optional and non-owning.
		initEReference(getConfiguration_Parent(), getConfigurationHandle(), null,
				"parent", null, 0, 1, Configuration.class, !IS_TRANSIENT,
				!IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES,
				IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getConfiguration_CreationTime(), theRepositoryPackage
				.getTimestamp(), "creationTime", null, 0, 1, Configuration.class,
				!IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID,
				IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getConfiguration_Type(), this.getConfigurationType(), "type",
				null, 1, 1, Configuration.class, !IS_TRANSIENT, !IS_VOLATILE,
				IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED,
				IS_ORDERED);

		initEClass(configurationHandleEClass, ConfigurationHandle.class,
				"ConfigurationHandle", !IS_ABSTRACT, !IS_INTERFACE,
				IS_GENERATED_INSTANCE_CLASS);

		initEClass(versionEClass, Version.class, "Version", !IS_ABSTRACT,
				!IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		// Every Version must name a configuration, with bounds 1 and 1. changeSet is optional and
		// is also typed as a ConfigurationHandle.
		initEReference(getVersion_Configuration(), getConfigurationHandle(), null,
				"configuration", null, 1, 1, Version.class, !IS_TRANSIENT,
				!IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES,
				IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getVersion_ChangeSet(), getConfigurationHandle(), null,
				"changeSet", null, 0, 1, Version.class, !IS_TRANSIENT, !IS_VOLATILE,
				IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE,
				IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getVersion_Concept(), ecorePackage.getEString(), "concept",
				null, 1, 1, Version.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE,
				IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getVersion_Version(), ecorePackage.getEString(), "version",
				null, 1, 1, Version.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE,
				IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getVersion_Storage(), ecorePackage.getEString(), "storage",
				null, 0, 1, Version.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE,
				IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getVersion_IsCurrent(), ecorePackage.getEBoolean(),
				"isCurrent", null, 1, 1, Version.class, !IS_TRANSIENT, !IS_VOLATILE,
				IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED,
				IS_ORDERED);
		initEAttribute(getVersion_IsDeleted(), ecorePackage.getEBoolean(), "isDeleted",
				null, 1, 1, Version.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE,
				IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		// isUnreferenced is the only Version attribute with a default literal, "false". All four
		// of its booleans and its creationTime are required.
		initEAttribute(getVersion_IsUnreferenced(), ecorePackage.getEBoolean(),
				"isUnreferenced", "false", 1, 1, Version.class, !IS_TRANSIENT,
				!IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE,
				!IS_DERIVED, IS_ORDERED);
		initEAttribute(getVersion_CreationTime(), theRepositoryPackage.getTimestamp(),
				"creationTime", null, 1, 1, Version.class, !IS_TRANSIENT,
				!IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE,
				!IS_DERIVED, IS_ORDERED);

		initEClass(versionHandleEClass, VersionHandle.class, "VersionHandle",
				!IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);

		// Literals are added in order, so their position within each enumeration follows the order
		// of these calls.
		initEEnum(indexTypeEEnum, IndexType.class, "IndexType");
		addEEnumLiteral(indexTypeEEnum, IndexType.STRING_LITERAL);
		addEEnumLiteral(indexTypeEEnum, IndexType.INT_LITERAL);
		addEEnumLiteral(indexTypeEEnum, IndexType.BOOLEAN_LITERAL);
		addEEnumLiteral(indexTypeEEnum, IndexType.DATE_LITERAL);
		addEEnumLiteral(indexTypeEEnum, IndexType.URI_LITERAL);

		// DefaultTextIndexType has three literals, used by DefaultTextDescription.index.
		initEEnum(defaultTextIndexTypeEEnum, DefaultTextIndexType.class,
				"DefaultTextIndexType");
		addEEnumLiteral(defaultTextIndexTypeEEnum, DefaultTextIndexType.NONE_LITERAL);
		addEEnumLiteral(defaultTextIndexTypeEEnum, DefaultTextIndexType.ALL_LITERAL);
		addEEnumLiteral(defaultTextIndexTypeEEnum,
				DefaultTextIndexType.ELEMENTS_LITERAL);

		// ConfigurationType has five literals and types the required Configuration.type attribute.
		initEEnum(configurationTypeEEnum, ConfigurationType.class, "ConfigurationType");
		addEEnumLiteral(configurationTypeEEnum, ConfigurationType.WORKSPACE_LITERAL);
		addEEnumLiteral(configurationTypeEEnum, ConfigurationType.SNAPSHOT_LITERAL);
		addEEnumLiteral(configurationTypeEEnum,
				ConfigurationType.CHANGE_SET_OPEN_LITERAL);
		addEEnumLiteral(configurationTypeEEnum,
				ConfigurationType.CHANGE_SET_COMPLETE_LITERAL);
		addEEnumLiteral(configurationTypeEEnum,
				ConfigurationType.CHANGE_SET_COMMITTED_LITERAL);

		// Places the package in an EMF resource named by its namespace URI, so references to its
		// classifiers have a resource to resolve against.
		createResource("com.ibm.team.jfs.resource");
		// Annotation creation runs last because these methods reach classes through fields and
		// features through getters, which need both earlier phases finished.
		createTeamPackageAnnotations();
		createTeamClassAnnotations();
		createQueryablePropertyAnnotations();
		createTeamAttributeAnnotations();
		createTeamReferenceAnnotations();
		createComAnnotations();
	}

	/**
	 * Annotates the package itself under the teamPackage source.
	 */
	protected void createTeamPackageAnnotations() {
		String source = "teamPackage";
		// Each details array alternates key and value, so this one holds four pairs. The
		// package-level read policy here is the one class annotations below defer to.
		addAnnotation(this, source, new String[] {
				"clientBasePackage", "com.ibm.team.jfs",
				"clientPackageSuffix", "internal",
				"dbMapQueryablePropertiesOnly", "true",
				"readAccessPolicy", "APPLICATION_MANAGED" });
	}

	/**
	 * Attaches teamClass details to every class except Configuration, ConfigurationHandle, Version
	 * and VersionHandle, which receive none. Concrete classes get six pairs, and facades get a
	 * single facadeForClass pair naming the class they front.
	 */
	protected void createTeamClassAnnotations() {
		String source = "teamClass";
		// Resource and ResourceHandle declare hasHandle true, as do IndexEntry, Indexer and their
		// handles. Every other concrete class annotated here declares false.
		addAnnotation(resourceEClass, source, new String[] {
				"allowsStateExtensions", "false",
				"dbPersistable", "true",
				"hasHandle", "true",
				"indices", "",
				"queryModelVisibility", "DEFAULT",
				"readAccessPolicy", "USE_READ_ACCESS_POLICY_OF_PACKAGE" });
		addAnnotation(resourceHandleEClass, source, new String[] {
				"allowsStateExtensions", "false",
				"dbPersistable", "true",
				"hasHandle", "true",
				"indices", "",
				"queryModelVisibility", "DEFAULT",
				"readAccessPolicy", "USE_READ_ACCESS_POLICY_OF_PACKAGE" });
		// A facade's details name its concrete class by string. Renaming that class without
		// updating the string breaks the pairing.
		addAnnotation(resourceHandleFacadeEClass, source, new String[] {
				"facadeForClass", "ResourceHandle"
			});
		addAnnotation(resourceFacadeEClass, source, new String[] {
				"facadeForClass", "Resource"
			});
		// From XMLSchema on, the concrete and handle classes repeat the same six pairs with
		// hasHandle false. The exceptions are IndexEntry, Indexer and their handles.
		addAnnotation(xmlSchemaEClass, source, new String[] {
				"allowsStateExtensions", "false",
				"dbPersistable", "true",
				"hasHandle", "false",
				"indices", "",
				"queryModelVisibility", "DEFAULT",
				"readAccessPolicy", "USE_READ_ACCESS_POLICY_OF_PACKAGE" });
		addAnnotation(xmlSchemaHandleEClass, source, new String[] {
				"allowsStateExtensions", "false",
				"dbPersistable", "true",
				"hasHandle", "false",
				"indices", "",
				"queryModelVisibility", "DEFAULT",
				"readAccessPolicy", "USE_READ_ACCESS_POLICY_OF_PACKAGE" });
		addAnnotation(xmlSchemaHandleFacadeEClass, source, new String[] {
				"facadeForClass", "XMLSchemaHandle"
			});
		addAnnotation(xmlSchemaFacadeEClass, source, new String[] {
				"facadeForClass", "XMLSchema"
			});
		addAnnotation(indexDescriptionEClass, source, new String[] {
				"allowsStateExtensions", "false",
				"dbPersistable", "true",
				"hasHandle", "false",
				"indices", "",
				"queryModelVisibility", "DEFAULT",
				"readAccessPolicy", "USE_READ_ACCESS_POLICY_OF_PACKAGE" });
		addAnnotation(indexDescriptionHandleEClass, source, new String[] {
				"allowsStateExtensions", "false",
				"dbPersistable", "true",
				"hasHandle", "false",
				"indices", "",
				"queryModelVisibility", "DEFAULT",
				"readAccessPolicy", "USE_READ_ACCESS_POLICY_OF_PACKAGE" });
		addAnnotation(indexDescriptionHandleFacadeEClass, source, new String[] {
				"facadeForClass", "IndexDescriptionHandle"
			});
		addAnnotation(indexDescriptionFacadeEClass, source, new String[] {
				"facadeForClass", "IndexDescription"
			});
		addAnnotation(stringTripleEClass, source, new String[] {
				"allowsStateExtensions", "false",
				"dbPersistable", "true",
				"hasHandle", "false",
				"indices", "",
				"queryModelVisibility", "DEFAULT",
				"readAccessPolicy", "USE_READ_ACCESS_POLICY_OF_PACKAGE" });
		addAnnotation(integerTripleEClass, source, new String[] {
				"allowsStateExtensions", "false",
				"dbPersistable", "true",
				"hasHandle", "false",
				"indices", "",
				"queryModelVisibility", "DEFAULT",
				"readAccessPolicy", "USE_READ_ACCESS_POLICY_OF_PACKAGE" });
		addAnnotation(timestampTripleEClass, source, new String[] {
				"allowsStateExtensions", "false",
				"dbPersistable", "true",
				"hasHandle", "false",
				"indices", "",
				"queryModelVisibility", "DEFAULT",
				"readAccessPolicy", "USE_READ_ACCESS_POLICY_OF_PACKAGE" });
		addAnnotation(booleanTripleEClass, source, new String[] {
				"allowsStateExtensions", "false",
				"dbPersistable", "true",
				"hasHandle", "false",
				"indices", "",
				"queryModelVisibility", "DEFAULT",
				"readAccessPolicy", "USE_READ_ACCESS_POLICY_OF_PACKAGE" });
		addAnnotation(urlTripleEClass, source, new String[] {
				"allowsStateExtensions", "false",
				"dbPersistable", "true",
				"hasHandle", "false",
				"indices", "",
				"queryModelVisibility", "DEFAULT",
				"readAccessPolicy", "USE_READ_ACCESS_POLICY_OF_PACKAGE" });
		// IndexEntry and its handle return to hasHandle true, like Resource.
		addAnnotation(indexEntryEClass, source, new String[] {
				"allowsStateExtensions", "false",
				"dbPersistable", "true",
				"hasHandle", "true",
				"indices", "",
				"queryModelVisibility", "DEFAULT",
				"readAccessPolicy", "USE_READ_ACCESS_POLICY_OF_PACKAGE" });
		addAnnotation(indexEntryHandleEClass, source, new String[] {
				"allowsStateExtensions", "false",
				"dbPersistable", "true",
				"hasHandle", "true",
				"indices", "",
				"queryModelVisibility", "DEFAULT",
				"readAccessPolicy", "USE_READ_ACCESS_POLICY_OF_PACKAGE" });
		addAnnotation(indexEntryHandleFacadeEClass, source, new String[] {
				"facadeForClass", "IndexEntryHandle"
			});
		addAnnotation(indexEntryFacadeEClass, source, new String[] {
				"facadeForClass", "IndexEntry"
			});
		addAnnotation(indexerEClass, source, new String[] {
				"allowsStateExtensions", "false",
				"dbPersistable", "true",
				"hasHandle", "true",
				"indices", "",
				"queryModelVisibility", "DEFAULT",
				"readAccessPolicy", "USE_READ_ACCESS_POLICY_OF_PACKAGE" });
		addAnnotation(indexerHandleEClass, source, new String[] {
				"allowsStateExtensions", "false",
				"dbPersistable", "true",
				"hasHandle", "true",
				"indices", "",
				"queryModelVisibility", "DEFAULT",
				"readAccessPolicy", "USE_READ_ACCESS_POLICY_OF_PACKAGE" });
		addAnnotation(indexerHandleFacadeEClass, source, new String[] {
				"facadeForClass", "IndexerHandle"
			});
		addAnnotation(indexerFacadeEClass, source, new String[] {
				"facadeForClass", "Indexer"
			});
		// Helper-based classes, such as MemberNamingPolicy and the triples, receive the full class
		// details even though they have no handle class.
		addAnnotation(memberNamingPolicyEClass, source, new String[] {
				"allowsStateExtensions", "false",
				"dbPersistable", "true",
				"hasHandle", "false",
				"indices", "",
				"queryModelVisibility", "DEFAULT",
				"readAccessPolicy", "USE_READ_ACCESS_POLICY_OF_PACKAGE" });
		addAnnotation(xmlTextSchemaEClass, source, new String[] {
				"allowsStateExtensions", "false",
				"dbPersistable", "true",
				"hasHandle", "false",
				"indices", "",
				"queryModelVisibility", "DEFAULT",
				"readAccessPolicy", "USE_READ_ACCESS_POLICY_OF_PACKAGE" });
		addAnnotation(xmlTextSchemaHandleEClass, source, new String[] {
				"allowsStateExtensions", "false",
				"dbPersistable", "true",
				"hasHandle", "false",
				"indices", "",
				"queryModelVisibility", "DEFAULT",
				"readAccessPolicy", "USE_READ_ACCESS_POLICY_OF_PACKAGE" });
		addAnnotation(defaultTextDescriptionEClass, source, new String[] {
				"allowsStateExtensions", "false",
				"dbPersistable", "true",
				"hasHandle", "false",
				"indices", "",
				"queryModelVisibility", "DEFAULT",
				"readAccessPolicy", "USE_READ_ACCESS_POLICY_OF_PACKAGE" });
		addAnnotation(defaultTextDescriptionHandleEClass, source, new String[] {
				"allowsStateExtensions", "false",
				"dbPersistable", "true",
				"hasHandle", "false",
				"indices", "",
				"queryModelVisibility", "DEFAULT",
				"readAccessPolicy", "USE_READ_ACCESS_POLICY_OF_PACKAGE" });
		addAnnotation(fieldsTextDescriptionEClass, source, new String[] {
				"allowsStateExtensions", "false",
				"dbPersistable", "true",
				"hasHandle", "false",
				"indices", "",
				"queryModelVisibility", "DEFAULT",
				"readAccessPolicy", "USE_READ_ACCESS_POLICY_OF_PACKAGE" });
		addAnnotation(fieldsTextDescriptionHandleEClass, source, new String[] {
				"allowsStateExtensions", "false",
				"dbPersistable", "true",
				"hasHandle", "false",
				"indices", "",
				"queryModelVisibility", "DEFAULT",
				"readAccessPolicy", "USE_READ_ACCESS_POLICY_OF_PACKAGE" });
		addAnnotation(fieldDescriptionEClass, source, new String[] {
				"allowsStateExtensions", "false",
				"dbPersistable", "true",
				"hasHandle", "false",
				"indices", "",
				"queryModelVisibility", "DEFAULT",
				"readAccessPolicy", "USE_READ_ACCESS_POLICY_OF_PACKAGE" });
		addAnnotation(contentTypeEClass, source, new String[] {
				"allowsStateExtensions", "false",
				"dbPersistable", "true",
				"hasHandle", "false",
				"indices", "",
				"queryModelVisibility", "DEFAULT",
				"readAccessPolicy", "USE_READ_ACCESS_POLICY_OF_PACKAGE" });
		addAnnotation(ancestorEClass, source, new String[] {
				"allowsStateExtensions", "false",
				"dbPersistable", "true",
				"hasHandle", "false",
				"indices", "",
				"queryModelVisibility", "DEFAULT",
				"readAccessPolicy", "USE_READ_ACCESS_POLICY_OF_PACKAGE"
			});
		// ApplicationStorageArea and its handle declare hasHandle false, although their
		// supertypes, Resource and ResourceHandle, declare true.
		addAnnotation(applicationStorageAreaEClass, source, new String[] {
				"allowsStateExtensions", "false",
				"dbPersistable", "true",
				"hasHandle", "false",
				"indices", "",
				"queryModelVisibility", "DEFAULT",
				"readAccessPolicy", "USE_READ_ACCESS_POLICY_OF_PACKAGE"
			});
		addAnnotation(applicationStorageAreaHandleEClass, source, new String[] {
				"allowsStateExtensions", "false",
				"dbPersistable", "true",
				"hasHandle", "false",
				"indices", "",
				"queryModelVisibility", "DEFAULT",
				"readAccessPolicy", "USE_READ_ACCESS_POLICY_OF_PACKAGE"
			});
		addAnnotation(applicationStorageAreaHandleFacadeEClass, source, new String[] {
				"facadeForClass", "ApplicationStorageAreaHandle"
			});
		addAnnotation(applicationStorageAreaFacadeEClass, source, new String[] {
				"facadeForClass", "ApplicationStorageArea"
			});
	}

	/**
	 * Marks features as queryable, with a uniqueness flag and usually a visibility. Configuration
	 * and Version features carry only the unique pair.
	 */
	protected void createQueryablePropertyAnnotations() {
		String source = "queryableProperty";
		// uri is one of three features flagged unique. The other two are Indexer.name and
		// Configuration.name, and every other entry says false.
		addAnnotation(getResource_Uri(), source, new String[] {
				"unique", "true",
				"visibility", "DEFAULT"
			});
		addAnnotation(getResource_ContentType(), source, new String[] {
				"unique", "false",
				"visibility", "DEFAULT"
			});
		addAnnotation(getResource_Archived(), source, new String[] {
				"unique", "false",
				"visibility", "DEFAULT"
			});
		addAnnotation(getResource_ContextUri(), source, new String[] {
				"unique", "false",
				"visibility", "DEFAULT"
			});
		addAnnotation(getResource_Creator(), source, new String[] {
				"unique", "false",
				"visibility", "DEFAULT"
			});
		addAnnotation(getResource_Created(), source, new String[] {
				"unique", "false",
				"visibility", "DEFAULT"
			});
		addAnnotation(getResource_Ancestors(), source, new String[] {
				"unique", "false",
				"visibility", "DEFAULT"
			});
		addAnnotation(getResource_MergePredecessorUri(), source, new String[] {
				"unique", "false",
				"visibility", "DEFAULT"
			});
		addAnnotation(getResource_CopiedFromUri(), source, new String[] {
				"unique", "false",
				"visibility", "DEFAULT"
			});
		// Of Resource's thirteen features, ten are annotated here. content, expiresOn and
		// storageArea receive no queryableProperty entry.
		addAnnotation(getResource_ChangeId(), source, new String[] {
				"unique", "false",
				"visibility", "DEFAULT"
			});
		addAnnotation(getXMLSchema_Namespace(), source, new String[] {
				"unique", "false",
				"visibility", "DEFAULT"
			});
		addAnnotation(getXMLSchema_UriFriendlyNamespace(), source, new String[] {
				"unique", "false",
				"visibility", "DEFAULT"
			});
		addAnnotation(getStringTriple_SubjectId(), source, new String[] {
				"unique", "false",
				"visibility", "DEFAULT"
			});
		addAnnotation(getStringTriple_Predicate(), source, new String[] {
				"unique", "false",
				"visibility", "DEFAULT"
			});
		addAnnotation(getStringTriple_Object(), source, new String[] {
				"unique", "false",
				"visibility", "DEFAULT"
			});
		addAnnotation(getIntegerTriple_SubjectId(), source, new String[] {
				"unique", "false",
				"visibility", "DEFAULT"
			});
		addAnnotation(getIntegerTriple_Predicate(), source, new String[] {
				"unique", "false",
				"visibility", "DEFAULT"
			});
		addAnnotation(getIntegerTriple_Object(), source, new String[] {
				"unique", "false",
				"visibility", "DEFAULT"
			});
		addAnnotation(getTimestampTriple_SubjectId(), source, new String[] {
				"unique", "false",
				"visibility", "DEFAULT"
			});
		addAnnotation(getTimestampTriple_Predicate(), source, new String[] {
				"unique", "false",
				"visibility", "DEFAULT"
			});
		addAnnotation(getTimestampTriple_Object(), source, new String[] {
				"unique", "false",
				"visibility", "DEFAULT"
			});
		addAnnotation(getBooleanTriple_SubjectId(), source, new String[] {
				"unique", "false",
				"visibility", "DEFAULT"
			});
		addAnnotation(getBooleanTriple_Predicate(), source, new String[] {
				"unique", "false",
				"visibility", "DEFAULT"
			});
		addAnnotation(getBooleanTriple_Object(), source, new String[] {
				"unique", "false",
				"visibility", "DEFAULT"
			});
		addAnnotation(getUrlTriple_SubjectId(), source, new String[] {
				"unique", "false",
				"visibility", "DEFAULT"
			});
		addAnnotation(getUrlTriple_Predicate(), source, new String[] {
				"unique", "false",
				"visibility", "DEFAULT"
			});
		addAnnotation(getUrlTriple_Object(), source, new String[] {
				"unique", "false",
				"visibility", "DEFAULT"
			});
		addAnnotation(getIndexEntry_InternalStringTriples(), source, new String[] {
				"unique", "false",
				"visibility", "DEFAULT"
			});
		addAnnotation(getIndexEntry_InternalTimestampTriples(), source, new String[] {
				"unique", "false",
				"visibility", "DEFAULT"
				});
		addAnnotation(getIndexEntry_InternalBooleanTriples(), source, new String[] {
				"unique", "false",
				"visibility", "DEFAULT"
			});
		addAnnotation(getIndexEntry_InternalIntegerTriples(), source, new String[] {
				"unique", "false",
				"visibility", "DEFAULT"
			});
		addAnnotation(getIndexEntry_InternalUrlTriples(), source, new String[] {
				"unique", "false",
				"visibility", "DEFAULT"
			});
		addAnnotation(getIndexEntry_SubjectId(), source, new String[] {
				"unique", "false",
				"visibility", "DEFAULT"
			});
		addAnnotation(getIndexEntry_Resource(), source, new String[] {
				"unique", "false",
				"visibility", "DEFAULT"
			});
		addAnnotation(getIndexEntry_Indexer(), source, new String[] {
				"unique", "false",
				"visibility", "DEFAULT"
			});
		// Indexer name is marked unique, matching its single-feature class.
		addAnnotation(getIndexer_Name(), source, new String[] {
				"unique", "true",
				"visibility", "DEFAULT"
			});
		addAnnotation(getXMLTextSchema_SchemaXml(), source, new String[] {
				"unique", "false",
				"visibility", "DEFAULT"
			});
		addAnnotation(getDefaultTextDescription_ForTypes(), source, new String[] {
				"unique", "false",
				"visibility", "DEFAULT"
			});
		addAnnotation(getFieldsTextDescription_Fields(), source, new String[] {
				"unique", "false",
				"visibility", "DEFAULT"
			});
		addAnnotation(getFieldsTextDescription_ForTypes(), source, new String[] {
				"unique", "false",
				"visibility", "DEFAULT"
			});
		addAnnotation(getContentType_Name(), source, new String[] {
				"unique", "false",
				"visibility", "DEFAULT"
			});
		addAnnotation(getAncestor_Href(), source, new String[] {
				"unique", "false",
				"visibility", "DEFAULT"
			});
		addAnnotation(getApplicationStorageArea_AuthKey(), source, new String[] {
				"unique", "false",
				"visibility", "DEFAULT"
			});
		// The trailing comma adds no element, so the array still holds one key/value pair.
		addAnnotation(getConfiguration_Name(), source, new String[] {
			"unique", "true",
		});
		addAnnotation(getConfiguration_Parent(), source, new String[] {
			"unique", "false",
		});
		addAnnotation(getConfiguration_CreationTime(), source, new String[] {
			"unique", "false",
		});
		addAnnotation(getConfiguration_Type(), source, new String[] {
			"unique", "false",
		});
		addAnnotation(getVersion_Configuration(), source, new String[] {
			"unique", "false",
		});
		addAnnotation(getVersion_ChangeSet(), source, new String[] {
			"unique", "false",
		});
		addAnnotation(getVersion_Concept(), source, new String[] {
			"unique", "false",
		});
		addAnnotation(getVersion_Version(), source, new String[] {
			"unique", "false",
		});
		addAnnotation(getVersion_Storage(), source, new String[] {
			"unique", "false",
		});
		addAnnotation(getVersion_IsCurrent(), source, new String[] {
			"unique", "false",
		});
		addAnnotation(getVersion_IsDeleted(), source, new String[] {
			"unique", "false",
		});
		addAnnotation(getVersion_IsUnreferenced(), source, new String[] {
			"unique", "false",
		});
		addAnnotation(getVersion_CreationTime(), source, new String[] {
			"unique", "false",
		});
	}

	/**
	 * Adds storage details to attributes and to some references. Keys include whether the value
	 * belongs to the handle, a string column size, whether it is an id, and a retrieval profile.
	 */
	protected void createTeamAttributeAnnotations() {
		String source = "teamAttribute";
		// Every full entry here says belongsToHandle false, id false and profile LARGE, and only
		// dbStringSize varies.
		addAnnotation(getResource_Uri(), source, new String[] {
				"belongsToHandle", "false",
				"dbStringSize", "SMALL",
				"id", "false",
				"minRetrievalProfile", "LARGE"
			});
		addAnnotation(getResource_ContentType(), source, new String[] {
				"belongsToHandle", "false",
				"dbStringSize", "SMALL",
				"id", "false",
				"minRetrievalProfile", "LARGE"
			});
		// Non-string features such as the boolean archived still receive a dbStringSize value.
		addAnnotation(getResource_Archived(), source, new String[] {
				"belongsToHandle", "false",
				"dbStringSize", "SMALL",
				"id", "false",
				"minRetrievalProfile", "LARGE"
		});
		addAnnotation(getResource_ContextUri(), source, new String[] {
				"belongsToHandle", "false",
				"dbStringSize", "SMALL",
				"id", "false",
				"minRetrievalProfile", "LARGE"
			});
		// creator is a reference, yet it gets teamAttribute details here as well as teamReference
		// details later. The same holds for the XMLSchema and XMLTextSchema references below.
		addAnnotation(getResource_Creator(), source, new String[] {
				"belongsToHandle", "false",
				"dbStringSize", "SMALL",
				"id", "false",
				"minRetrievalProfile", "LARGE"
			});
		addAnnotation(getResource_Created(), source, new String[] {
				"belongsToHandle", "false",
				"dbStringSize", "SMALL",
				"id", "false",
				"minRetrievalProfile", "LARGE"
			});
		addAnnotation(getResource_MergePredecessorUri(), source, new String[] {
				"belongsToHandle", "false",
				"dbStringSize", "SMALL",
				"id", "false",
				"minRetrievalProfile", "LARGE"
			});
		addAnnotation(getResource_CopiedFromUri(), source, new String[] {
				"belongsToHandle", "false",
				"dbStringSize", "SMALL",
				"id", "false",
				"minRetrievalProfile", "LARGE"
			});
		addAnnotation(getResource_ExpiresOn(), source, new String[] {
				"belongsToHandle", "false",
				"dbStringSize", "SMALL",
				"id", "false",
				"minRetrievalProfile", "LARGE"
		});
		addAnnotation(getResource_ChangeId(), source, new String[] {
				"belongsToHandle", "false",
				"dbStringSize", "SMALL",
				"id", "false",
				"minRetrievalProfile", "LARGE"
		});
		addAnnotation(getXMLSchema_Namespace(), source, new String[] {
				"belongsToHandle", "false",
				"dbStringSize", "SMALL",
				"id", "false",
				"minRetrievalProfile", "LARGE"
			});
		addAnnotation(getXMLSchema_OnlyForType(), source, new String[] {
				"belongsToHandle", "false",
				"dbStringSize", "SMALL",
				"id", "false",
				"minRetrievalProfile", "LARGE"
		});
		addAnnotation(getXMLSchema_IndexDescriptions(), source, new String[] {
				"belongsToHandle", "false",
				"dbStringSize", "SMALL",
				"id", "false",
				"minRetrievalProfile", "LARGE"
			});
		addAnnotation(getXMLSchema_UriFriendlyNamespace(), source, new String[] {
				"belongsToHandle", "false",
				"dbStringSize", "SMALL",
				"id", "false",
				"minRetrievalProfile", "LARGE"
			});
		addAnnotation(getXMLSchema_IndexerXml(), source, new String[] {
				"belongsToHandle", "false",
				"dbStringSize", "SMALL",
				"id", "false",
				"minRetrievalProfile", "LARGE"
			});
		addAnnotation(getIndexDescription_Element(), source, new String[] {
				"belongsToHandle", "false",
				"dbStringSize", "SMALL",
				"id", "false",
				"minRetrievalProfile", "LARGE"
		});
		addAnnotation(getIndexDescription_SecondaryResource(), source, new String[] {
				"belongsToHandle", "false",
				"dbStringSize", "SMALL",
				"id", "false",
				"minRetrievalProfile", "LARGE"
		});
		addAnnotation(getIndexDescription_Predicate(), source, new String[] {
				"belongsToHandle", "false",
				"dbStringSize", "SMALL",
				"id", "false",
				"minRetrievalProfile", "LARGE"
			});
		addAnnotation(getIndexDescription_Object(), source, new String[] {
				"belongsToHandle", "false",
				"dbStringSize", "SMALL",
				"id", "false",
				"minRetrievalProfile", "LARGE"
			});
		addAnnotation(getIndexDescription_ObjectType(), source, new String[] {
				"belongsToHandle", "false",
				"dbStringSize", "SMALL",
				"id", "false",
				"minRetrievalProfile", "LARGE"
			});
		addAnnotation(getIndexDescription_PropertyGroup(), source, new String[] {
				"belongsToHandle", "false",
				"dbStringSize", "SMALL",
				"id", "false",
				"minRetrievalProfile", "LARGE"
			});
		addAnnotation(getStringTriple_SubjectId(), source, new String[] {
				"belongsToHandle", "false",
				"dbStringSize", "SMALL",
				"id", "false",
				"minRetrievalProfile", "LARGE"
			});
		addAnnotation(getStringTriple_Predicate(), source, new String[] {
				"belongsToHandle", "false",
				"dbStringSize", "SMALL",
				"id", "false",
				"minRetrievalProfile", "LARGE"
			});
		// The string triple's object uses MEDIUM where its subject and predicate use SMALL. The
		// URL triple's object is the only other MEDIUM entry.
		addAnnotation(getStringTriple_Object(), source, new String[] {
				"belongsToHandle", "false",
				"dbStringSize", "MEDIUM",
				"id", "false",
				"minRetrievalProfile", "LARGE"
			});
		addAnnotation(getIntegerTriple_SubjectId(), source, new String[] {
				"belongsToHandle", "false",
				"dbStringSize", "SMALL",
				"id", "false",
				"minRetrievalProfile", "LARGE"
			});
		addAnnotation(getIntegerTriple_Predicate(), source, new String[] {
				"belongsToHandle", "false",
				"dbStringSize", "SMALL",
				"id", "false",
				"minRetrievalProfile", "LARGE"
			});
		addAnnotation(getIntegerTriple_Object(), source, new String[] {
				"belongsToHandle", "false",
				"dbStringSize", "SMALL",
				"id", "false",
				"minRetrievalProfile", "LARGE"
			});
		addAnnotation(getTimestampTriple_SubjectId(), source, new String[] {
				"belongsToHandle", "false",
				"dbStringSize", "SMALL",
				"id", "false",
				"minRetrievalProfile", "LARGE"
			});
		addAnnotation(getTimestampTriple_Predicate(), source, new String[] {
				"belongsToHandle", "false",
				"dbStringSize", "SMALL",
				"id", "false",
				"minRetrievalProfile", "LARGE"
			});
		addAnnotation(getTimestampTriple_Object(), source, new String[] {
				"belongsToHandle", "false",
				"dbStringSize", "SMALL",
				"id", "false",
				"minRetrievalProfile", "LARGE"
			});
		addAnnotation(getBooleanTriple_SubjectId(), source, new String[] {
				"belongsToHandle", "false",
				"dbStringSize", "SMALL",
				"id", "false",
				"minRetrievalProfile", "LARGE"
			});
		addAnnotation(getBooleanTriple_Predicate(), source, new String[] {
				"belongsToHandle", "false",
				"dbStringSize", "SMALL",
				"id", "false",
				"minRetrievalProfile", "LARGE"
			});
		addAnnotation(getBooleanTriple_Object(), source, new String[] {
				"belongsToHandle", "false",
				"dbStringSize", "SMALL",
				"id", "false",
				"minRetrievalProfile", "LARGE"
			});
		addAnnotation(getUrlTriple_SubjectId(), source, new String[] {
				"belongsToHandle", "false",
				"dbStringSize", "SMALL",
				"id", "false",
				"minRetrievalProfile", "LARGE"
			});
		addAnnotation(getUrlTriple_Predicate(), source, new String[] {
				"belongsToHandle", "false",
				"dbStringSize", "SMALL",
				"id", "false",
				"minRetrievalProfile", "LARGE"
			});
		// The URL triple's object also uses MEDIUM, matching the string triple's object.
		addAnnotation(getUrlTriple_Object(), source, new String[] {
				"belongsToHandle", "false",
				"dbStringSize", "MEDIUM",
				"id", "false",
				"minRetrievalProfile", "LARGE"
			});
		addAnnotation(getIndexEntry_SubjectId(), source, new String[] {
				"belongsToHandle", "false",
				"dbStringSize", "SMALL",
				"id", "false",
				"minRetrievalProfile", "LARGE"
			});
		addAnnotation(getIndexEntry_PropertyGroup(), source, new String[] {
				"belongsToHandle", "false",
				"dbStringSize", "SMALL",
				"id", "false",
				"minRetrievalProfile", "LARGE"
			});
		addAnnotation(getIndexer_Name(), source, new String[] {
				"belongsToHandle", "false",
				"dbStringSize", "SMALL",
				"id", "false",
				"minRetrievalProfile", "LARGE"
			});
		addAnnotation(getMemberNamingPolicy_Scheme(), source, new String[] {
				"belongsToHandle", "false",
				"dbStringSize", "SMALL",
				"id", "false",
				"minRetrievalProfile", "LARGE"
			});
		addAnnotation(getMemberNamingPolicy_EntryPath(), source, new String[] {
				"belongsToHandle", "false",
				"dbStringSize", "SMALL",
				"id", "false",
				"minRetrievalProfile", "LARGE"
			});
		addAnnotation(getMemberNamingPolicy_MediaPath(), source, new String[] {
				"belongsToHandle", "false",
				"dbStringSize", "SMALL",
				"id", "false",
				"minRetrievalProfile", "LARGE"
			});
		addAnnotation(getMemberNamingPolicy_ClashPolicy(), source, new String[] {
				"belongsToHandle", "false",
				"dbStringSize", "SMALL",
				"id", "false",
				"minRetrievalProfile", "LARGE"
			});
		addAnnotation(getMemberNamingPolicy_SerialCounter(), source, new String[] {
				"belongsToHandle", "false",
				"dbStringSize", "SMALL",
				"id", "false",
				"minRetrievalProfile", "LARGE"
			});
		addAnnotation(getXMLTextSchema_DefaultText(), source, new String[] {
				"belongsToHandle", "false",
				"dbStringSize", "SMALL",
				"id", "false",
				"minRetrievalProfile", "LARGE"
			});
		addAnnotation(getXMLTextSchema_Fields(), source, new String[] {
				"belongsToHandle", "false",
				"dbStringSize", "SMALL",
				"id", "false",
				"minRetrievalProfile", "LARGE"
			});
		addAnnotation(getXMLTextSchema_SchemaXml(), source, new String[] {
				"belongsToHandle", "false",
				"dbStringSize", "SMALL",
				"id", "false",
				"minRetrievalProfile", "LARGE"
			});
		addAnnotation(getDefaultTextDescription_Index(), source, new String[] {
				"belongsToHandle", "false",
				"dbStringSize", "SMALL",
				"id", "false",
				"minRetrievalProfile", "LARGE"
			});
		addAnnotation(getFieldsTextDescription_Namespace(), source, new String[] {
				"belongsToHandle", "false",
				"dbStringSize", "SMALL",
				"id", "false",
				"minRetrievalProfile", "LARGE"
			});
		addAnnotation(getFieldDescription_Match(), source, new String[] {
				"belongsToHandle", "false",
				"dbStringSize", "SMALL",
				"id", "false",
				"minRetrievalProfile", "LARGE"
			});
		addAnnotation(getFieldDescription_Name(), source, new String[] {
				"belongsToHandle", "false",
				"dbStringSize", "SMALL",
				"id", "false",
				"minRetrievalProfile", "LARGE"
			});
		addAnnotation(getFieldDescription_Weight(), source, new String[] {
				"belongsToHandle", "false",
				"dbStringSize", "SMALL",
				"id", "false",
				"minRetrievalProfile", "LARGE"
			});
		addAnnotation(getContentType_Name(), source, new String[] {
				"belongsToHandle", "false",
				"dbStringSize", "SMALL",
				"id", "false",
				"minRetrievalProfile", "LARGE"
			});
		addAnnotation(getAncestor_Href(), source, new String[] {
				"belongsToHandle", "false",
				"dbStringSize", "SMALL",
				"id", "false",
				"minRetrievalProfile", "LARGE"
			});
		addAnnotation(getApplicationStorageArea_AuthKey(), source, new String[] {
				"belongsToHandle", "false",
				"dbStringSize", "SMALL",
				"id", "false",
				"minRetrievalProfile", "LARGE"
			});
		// Version.storage receives only a string size. No other Version or Configuration attribute
		// gets a teamAttribute entry.
		addAnnotation(getVersion_Storage(), source, new String[] {
			"dbStringSize", "SMALL",
		});
	}

	/**
	 * Gives references three pairs: belongsToHandle, forceNonHandleType and minRetrievalProfile.
	 * All three carry the same values in every entry.
	 */
	protected void createTeamReferenceAnnotations() {
		String source = "teamReference";
		// Both containment and non-owning references are annotated, so the annotation does not
		// depend on ownership.
		addAnnotation(getResource_Content(), source, new String[] {
				"belongsToHandle", "false",
				"forceNonHandleType", "false",
				"minRetrievalProfile", "LARGE"
			});
		addAnnotation(getResource_Creator(), source, new String[] {
				"belongsToHandle", "false",
				"forceNonHandleType", "false",
				"minRetrievalProfile", "LARGE"
				});
		addAnnotation(getResource_Ancestors(), source, new String[] {
				"belongsToHandle", "false",
				"forceNonHandleType", "false",
				"minRetrievalProfile", "LARGE"
				});
		// storageArea has a teamReference entry but, as noted above, no queryableProperty entry.
		addAnnotation(getResource_StorageArea(), source, new String[] {
				"belongsToHandle", "false",
				"forceNonHandleType", "false",
				"minRetrievalProfile", "LARGE"
		});
		addAnnotation(getXMLSchema_IndexDescriptions(), source, new String[] {
				"belongsToHandle", "false",
				"forceNonHandleType", "false",
				"minRetrievalProfile", "LARGE"
				});
		addAnnotation(getXMLSchema_IndexerXml(), source, new String[] {
				"belongsToHandle", "false",
				"forceNonHandleType", "false",
				"minRetrievalProfile", "LARGE"
			});
		addAnnotation(getIndexEntry_InternalStringTriples(), source, new String[] {
				"belongsToHandle", "false",
				"forceNonHandleType", "false",
				"minRetrievalProfile", "LARGE"
				});
		addAnnotation(getIndexEntry_InternalTimestampTriples(), source, new String[] {
				"belongsToHandle", "false",
				"forceNonHandleType", "false",
				"minRetrievalProfile", "LARGE"
				});
		addAnnotation(getIndexEntry_InternalBooleanTriples(), source, new String[] {
				"belongsToHandle", "false",
				"forceNonHandleType", "false",
				"minRetrievalProfile", "LARGE"
				});
		addAnnotation(getIndexEntry_InternalIntegerTriples(), source, new String[] {
				"belongsToHandle", "false",
				"forceNonHandleType", "false",
				"minRetrievalProfile", "LARGE"
			});
		addAnnotation(getIndexEntry_InternalUrlTriples(), source, new String[] {
				"belongsToHandle", "false",
				"forceNonHandleType", "false",
				"minRetrievalProfile", "LARGE"
			});
		addAnnotation(getIndexEntry_Resource(), source, new String[] {
				"belongsToHandle", "false",
				"forceNonHandleType", "false",
				"minRetrievalProfile", "LARGE"
			});
		addAnnotation(getIndexEntry_Indexer(), source, new String[] {
				"belongsToHandle", "false",
				"forceNonHandleType", "false",
				"minRetrievalProfile", "LARGE"
			});
		addAnnotation(getXMLTextSchema_DefaultText(), source, new String[] {
				"belongsToHandle", "false",
				"forceNonHandleType", "false",
				"minRetrievalProfile", "LARGE"
		});
		addAnnotation(getXMLTextSchema_Fields(), source, new String[] {
				"belongsToHandle", "false",
				"forceNonHandleType", "false",
				"minRetrievalProfile", "LARGE"
		});
		addAnnotation(getXMLTextSchema_SchemaXml(), source, new String[] {
				"belongsToHandle", "false",
				"forceNonHandleType", "false",
				"minRetrievalProfile", "LARGE"
				});
		addAnnotation(getDefaultTextDescription_ForTypes(), source, new String[] {
				"belongsToHandle", "false",
				"forceNonHandleType", "false",
				"minRetrievalProfile", "LARGE"
				});
		addAnnotation(getFieldsTextDescription_Fields(), source, new String[] {
				"belongsToHandle", "false",
				"forceNonHandleType", "false",
				"minRetrievalProfile", "LARGE"
			});
		addAnnotation(getFieldsTextDescription_ForTypes(), source, new String[] {
				"belongsToHandle", "false",
				"forceNonHandleType", "false",
				"minRetrievalProfile", "LARGE"
		});
	}

	/**
	 * Tags classes with a marker source whose details are empty. Only the annotation's presence
	 * carries meaning.
	 */
	protected void createComAnnotations() {
		String source = "com.ibm.team.codegen.helperTypeMarker";
		// The nine marked classes are exactly the ones whose supertype is the repository Helper:
		// five triples, MemberNamingPolicy, FieldDescription, ContentType and Ancestor.
		addAnnotation(stringTripleEClass, source, new String[] {});
		addAnnotation(integerTripleEClass, source, new String[] {});
		addAnnotation(timestampTripleEClass, source, new String[] {});
		addAnnotation(booleanTripleEClass, source, new String[] {});
		addAnnotation(urlTripleEClass, source, new String[] {});
		addAnnotation(memberNamingPolicyEClass, source, new String[] {});
		addAnnotation(fieldDescriptionEClass, source, new String[] {});
		addAnnotation(contentTypeEClass, source, new String[] {});
		addAnnotation(ancestorEClass, source, new String[] {});
	}

} // ResourcePackageImpl
