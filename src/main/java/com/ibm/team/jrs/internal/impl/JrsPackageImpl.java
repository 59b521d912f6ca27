/*
 * Builds and serves the Ecore metadata for resources, Atom collections and entries, XML schemas,
 * index descriptions, index entries, typed triples, indexers and their small helper types, as one
 * EMF package under the namespace URI "com.ibm.team.jrs". Callers get the package through init.
 * init reuses a registered instance or constructs one, forces the repository package to load, then
 * runs createPackageContents, initializePackageContents and freeze, in that order. The first phase
 * allocates bare classifiers and features with numeric IDs. The second phase gives them names,
 * supertypes, types, bounds and flags, then adds enum literals and annotations. The getters are
 * lookups into what the first phase built.
 */
package com.ibm.team.jrs.internal.impl;

import com.ibm.team.jrs.IAtomCollection;
import com.ibm.team.jrs.IAtomCollectionHandle;
import com.ibm.team.jrs.IAtomEntry;
import com.ibm.team.jrs.IAtomEntryHandle;
import com.ibm.team.jrs.IIndexDescription;
import com.ibm.team.jrs.IIndexDescriptionHandle;
import com.ibm.team.jrs.IIndexEntry;
import com.ibm.team.jrs.IIndexEntryHandle;
import com.ibm.team.jrs.IIndexer;
import com.ibm.team.jrs.IIndexerHandle;
import com.ibm.team.jrs.IResource;
import com.ibm.team.jrs.IResourceHandle;
import com.ibm.team.jrs.IXMLSchema;
import com.ibm.team.jrs.IXMLSchemaHandle;
import com.ibm.team.jrs.internal.Ancestor;
import com.ibm.team.jrs.internal.AtomCollection;
import com.ibm.team.jrs.internal.AtomCollectionHandle;
import com.ibm.team.jrs.internal.AtomEntry;
import com.ibm.team.jrs.internal.AtomEntryHandle;
import com.ibm.team.jrs.internal.BooleanTriple;
import com.ibm.team.jrs.internal.ContentPolicy;
import com.ibm.team.jrs.internal.ContentType;
import com.ibm.team.jrs.internal.DefaultTextDescription;
import com.ibm.team.jrs.internal.DefaultTextDescriptionHandle;
import com.ibm.team.jrs.internal.DefaultTextIndexType;
import com.ibm.team.jrs.internal.FieldDescription;
import com.ibm.team.jrs.internal.FieldsTextDescription;
import com.ibm.team.jrs.internal.FieldsTextDescriptionHandle;
import com.ibm.team.jrs.internal.IndexDescription;
import com.ibm.team.jrs.internal.IndexDescriptionHandle;
import com.ibm.team.jrs.internal.IndexEntry;
import com.ibm.team.jrs.internal.IndexEntryHandle;
import com.ibm.team.jrs.internal.IndexType;
import com.ibm.team.jrs.internal.Indexer;
import com.ibm.team.jrs.internal.IndexerHandle;
import com.ibm.team.jrs.internal.IntegerTriple;
import com.ibm.team.jrs.internal.JrsFactory;
import com.ibm.team.jrs.internal.JrsLink;
import com.ibm.team.jrs.internal.JrsPackage;
import com.ibm.team.jrs.internal.MemberNamingPolicy;
import com.ibm.team.jrs.internal.Resource;
import com.ibm.team.jrs.internal.ResourceHandle;
import com.ibm.team.jrs.internal.StringTriple;
import com.ibm.team.jrs.internal.TimestampTriple;
import com.ibm.team.jrs.internal.UrlTriple;
import com.ibm.team.jrs.internal.ValidationRule;
import com.ibm.team.jrs.internal.XMLSchema;
import com.ibm.team.jrs.internal.XMLSchemaHandle;
import com.ibm.team.jrs.internal.XMLTextSchema;
import com.ibm.team.jrs.internal.XMLTextSchemaHandle;
import com.ibm.team.repository.common.model.RepositoryPackage;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EEnum;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.impl.EPackageImpl;

/**
 * Most modeled item types appear here as up to four EClasses: a concrete class, a Handle class,
 * and abstract interface facades for each. initializePackageContents makes the concrete class
 * extend its Handle and Facade, and makes the Handle extend its HandleFacade. XMLTextSchema and
 * the two text description types have only a concrete class and a Handle. Small value types such
 * as the triples, links and policies get a single EClass that extends the repository Helper class
 * and has no handle.
 */
public class JrsPackageImpl extends EPackageImpl implements JrsPackage {
	/**
	 * Each classifier field stays null until createPackageContents runs. A class getter called
	 * earlier returns null, and a feature getter called earlier throws a NullPointerException when
	 * it asks the null class for its features. The 46 EClass fields below receive classifier IDs 0
	 * to 45, in the order they are created.
	 */
	private EClass resourceEClass = null;
	private EClass resourceHandleEClass = null;
	private EClass resourceHandleFacadeEClass = null;
	private EClass resourceFacadeEClass = null;
	private EClass atomCollectionEClass = null;
	private EClass atomCollectionHandleEClass = null;
	private EClass atomCollectionHandleFacadeEClass = null;
	private EClass atomCollectionFacadeEClass = null;
	private EClass atomEntryEClass = null;
	private EClass atomEntryHandleEClass = null;
	private EClass atomEntryHandleFacadeEClass = null;
	private EClass atomEntryFacadeEClass = null;
	private EClass jrsLinkEClass = null;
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
	private EClass contentPolicyEClass = null;
	private EClass validationRuleEClass = null;
	/**
	 * The two enums are created after all 46 classes and take classifier IDs 46 and 47. Their
	 * literals are added only near the end of initializePackageContents.
	 */
	private EEnum indexTypeEEnum = null;
	private EEnum defaultTextIndexTypeEEnum = null;

	/**
	 * The constructor is private, so instances come only from init. The super call passes the
	 * nsURI and the factory singleton to EPackageImpl, which also stores the new package in
	 * EPackage.Registry.INSTANCE under that URI. init reads that registry entry back on later
	 * calls.
	 */
	private JrsPackageImpl() {
		super("com.ibm.team.jrs", JrsFactory.eINSTANCE);
	}
	/**
	 * This flag is static, so it is shared by every instance and set once per class loader. init
	 * sets it to true before the build phases run, not after them.
	 */
	private static boolean isInited = false;
	/**
	 * Returns the single package instance and builds it on the first call. On a first call the
	 * registry has no JrsPackageImpl under the URI, so a new one is constructed, which also
	 * registers it. The flag is then set, the repository package is loaded, and the contents are
	 * created, initialized and frozen. Every later call takes the early return and gets the
	 * registered object without rebuilding anything.
	 */
	public static JrsPackage init() {
		// The early return reads the registry rather than a field. It relies on the entry the
		// constructor made for the instance built on the first call.
		if (isInited) return (JrsPackage)EPackage.Registry.INSTANCE.getEPackage("com.ibm.team.jrs");
		// An existing JrsPackageImpl under the URI is reused, so the package is never constructed
		// twice. Any other registry value, a missing entry included, leads to a fresh instance.
		JrsPackageImpl theJrsPackage = (JrsPackageImpl)(EPackage.Registry.INSTANCE.getEPackage("com.ibm.team.jrs") instanceof JrsPackageImpl ? EPackage.Registry.INSTANCE.getEPackage("com.ibm.team.jrs") : new JrsPackageImpl());
		// The flag is set before the nested work. If anything in the steps below re-enters init,
		// that call takes the early return instead of starting a second build.
		isInited = true;
		// Touching RepositoryPackage.eINSTANCE forces that package to initialize.
		// initializePackageContents later looks it up by the URI "com.ibm.team.repository" and
		// needs its Auditable, SimpleItem, Helper, handle, facade and Timestamp classifiers to
		// exist.
		RepositoryPackage.eINSTANCE.eClass();
		// The create phase must come first. Supertypes, feature types and annotations set in the
		// next phase all point at objects this call makes.
		theJrsPackage.createPackageContents();
		theJrsPackage.initializePackageContents();
		// freeze runs last, so the package is marked frozen only after both phases have filled it
		// in.
		theJrsPackage.freeze();
		return theJrsPackage;
	}

	/**
	 * The class getters just return the fields set in createPackageContents. The feature getters
	 * instead index into the owning class's own feature list.
	 */
	public EClass getResource() {
	return resourceEClass;
	}

	/**
	 * The index is the feature's position in resourceEClass.getEStructuralFeatures(). That list
	 * holds only the class's own features, in the order of the createEAttribute and
	 * createEReference calls made for it. uri was created first, with feature ID 20, so it sits at
	 * position 0. Reordering those calls would make these getters return different features, or
	 * fail on the cast.
	 */
	public EAttribute getResource_Uri() {
	return (EAttribute)resourceEClass.getEStructuralFeatures().get(0);
	}

	/**
	 * content is at position 1 and was made with createEReference, so the EReference cast matches.
	 * Each getter's cast has to follow which create method was used at that position.
	 */
	public EReference getResource_Content() {
	return (EReference)resourceEClass.getEStructuralFeatures().get(1);
	}

	public EReference getResource_ReferencedResource() {
	return (EReference)resourceEClass.getEStructuralFeatures().get(2);
	}

	/**
	 * contentType was the fourth feature created for Resource, with ID 23, and so sits at position
	 * 3 as an attribute.
	 */
	public EAttribute getResource_ContentType() {
	return (EAttribute)resourceEClass.getEStructuralFeatures().get(3);
	}

	/**
	 * links, created fifth with ID 24, is a reference at position 4.
	 */
	public EReference getResource_Links() {
	return (EReference)resourceEClass.getEStructuralFeatures().get(4);
	}

	/**
	 * parent is at position 5, ID 25. It is a plain String attribute, not a reference to another
	 * Resource.
	 */
	public EAttribute getResource_Parent() {
	return (EAttribute)resourceEClass.getEStructuralFeatures().get(5);
	}

	public EAttribute getResource_Archived() {
	return (EAttribute)resourceEClass.getEStructuralFeatures().get(6);
	}

	public EAttribute getResource_ContextUri() {
	return (EAttribute)resourceEClass.getEStructuralFeatures().get(7);
	}

	/**
	 * creator is the reference at position 8, ID 28. Its target type is the repository's
	 * contributor handle facade.
	 */
	public EReference getResource_Creator() {
	return (EReference)resourceEClass.getEStructuralFeatures().get(8);
	}

	public EAttribute getResource_Created() {
	return (EAttribute)resourceEClass.getEStructuralFeatures().get(9);
	}

	/**
	 * ancestors is at position 10, ID 30, and is the second containment reference on Resource
	 * after content.
	 */
	public EReference getResource_Ancestors() {
	return (EReference)resourceEClass.getEStructuralFeatures().get(10);
	}

	public EAttribute getResource_MergePredecessorUri() {
	return (EAttribute)resourceEClass.getEStructuralFeatures().get(11);
	}

	public EAttribute getResource_CopiedFromUri() {
	return (EAttribute)resourceEClass.getEStructuralFeatures().get(12);
	}

	/**
	 * expiresOn is the last Resource feature, at position 13 with ID 33. The own features of
	 * AtomCollection and AtomEntry start their IDs at 34, one past this value.
	 */
	public EAttribute getResource_ExpiresOn() {
	return (EAttribute)resourceEClass.getEStructuralFeatures().get(13);
	}

	/**
	 * The handle and facade classes have no features of their own. They carry only supertypes and
	 * annotations, so they have no feature getters.
	 */
	public EClass getResourceHandle() {
	return resourceHandleEClass;
	}

	public EClass getResourceHandleFacade() {
	return resourceHandleFacadeEClass;
	}

	public EClass getResourceFacade() {
	return resourceFacadeEClass;
	}

	public EClass getAtomCollection() {
	return atomCollectionEClass;
	}

	/**
	 * AtomCollection's positions start again at 0 because getEStructuralFeatures holds only this
	 * class's own features. The fourteen features it inherits from Resource are reached through
	 * the Resource getters instead.
	 */
	public EAttribute getAtomCollection_Title() {
	return (EAttribute)atomCollectionEClass.getEStructuralFeatures().get(0);
	}

	public EAttribute getAtomCollection_Updated() {
	return (EAttribute)atomCollectionEClass.getEStructuralFeatures().get(1);
	}

	public EReference getAtomCollection_ShreddedContent() {
	return (EReference)atomCollectionEClass.getEStructuralFeatures().get(2);
	}

	/**
	 * memberNamingPolicy is at position 3, ID 37, between the reference shreddedContent and the
	 * attribute jurisdictionManagement.
	 */
	public EReference getAtomCollection_MemberNamingPolicy() {
	return (EReference)atomCollectionEClass.getEStructuralFeatures().get(3);
	}

	public EAttribute getAtomCollection_JurisdictionManagement() {
	return (EAttribute)atomCollectionEClass.getEStructuralFeatures().get(4);
	}

	/**
	 * memberContentPolicy is the last AtomCollection feature, at position 5 with ID 39.
	 */
	public EReference getAtomCollection_MemberContentPolicy() {
	return (EReference)atomCollectionEClass.getEStructuralFeatures().get(5);
	}

	public EClass getAtomCollectionHandle() {
	return atomCollectionHandleEClass;
	}

	public EClass getAtomCollectionHandleFacade() {
	return atomCollectionHandleFacadeEClass;
	}

	public EClass getAtomCollectionFacade() {
	return atomCollectionFacadeEClass;
	}

	public EClass getAtomEntry() {
	return atomEntryEClass;
	}

	/**
	 * AtomEntry has one own feature, mediaResource. It was created with ID 34, the same value as
	 * AtomCollection's first feature, since both classes take Resource as supertype.
	 */
	public EReference getAtomEntry_MediaResource() {
	return (EReference)atomEntryEClass.getEStructuralFeatures().get(0);
	}

	public EClass getAtomEntryHandle() {
	return atomEntryHandleEClass;
	}

	public EClass getAtomEntryHandleFacade() {
	return atomEntryHandleFacadeEClass;
	}

	public EClass getAtomEntryFacade() {
	return atomEntryFacadeEClass;
	}

	public EClass getJrsLink() {
	return jrsLinkEClass;
	}

	/**
	 * JrsLink's three attributes, rel, href and contentType, hold IDs 1 to 3 at positions 0 to 2.
	 * Every Helper-based class here starts its IDs at 1.
	 */
	public EAttribute getJrsLink_Rel() {
	return (EAttribute)jrsLinkEClass.getEStructuralFeatures().get(0);
	}

	public EAttribute getJrsLink_Href() {
	return (EAttribute)jrsLinkEClass.getEStructuralFeatures().get(1);
	}

	public EAttribute getJrsLink_ContentType() {
	return (EAttribute)jrsLinkEClass.getEStructuralFeatures().get(2);
	}

	public EClass getXMLSchema() {
	return xmlSchemaEClass;
	}

	/**
	 * XMLSchema positions 0 to 4 map to IDs 17 to 21. Positions 2 (indexDescriptions) and 4
	 * (indexerXml) are references; the others are attributes.
	 */
	public EAttribute getXMLSchema_Namespace() {
	return (EAttribute)xmlSchemaEClass.getEStructuralFeatures().get(0);
	}

	public EAttribute getXMLSchema_OnlyForType() {
	return (EAttribute)xmlSchemaEClass.getEStructuralFeatures().get(1);
	}

	public EReference getXMLSchema_IndexDescriptions() {
	return (EReference)xmlSchemaEClass.getEStructuralFeatures().get(2);
	}

	public EAttribute getXMLSchema_UriFriendlyNamespace() {
	return (EAttribute)xmlSchemaEClass.getEStructuralFeatures().get(3);
	}

	public EReference getXMLSchema_IndexerXml() {
	return (EReference)xmlSchemaEClass.getEStructuralFeatures().get(4);
	}

	public EClass getXMLSchemaHandle() {
	return xmlSchemaHandleEClass;
	}

	public EClass getXMLSchemaHandleFacade() {
	return xmlSchemaHandleFacadeEClass;
	}

	public EClass getXMLSchemaFacade() {
	return xmlSchemaFacadeEClass;
	}

	public EClass getIndexDescription() {
	return indexDescriptionEClass;
	}

	/**
	 * IndexDescription has six attributes and no references, with IDs 17 to 22 at positions 0 to
	 * 5.
	 */
	public EAttribute getIndexDescription_Element() {
	return (EAttribute)indexDescriptionEClass.getEStructuralFeatures().get(0);
	}

	public EAttribute getIndexDescription_SecondaryResource() {
	return (EAttribute)indexDescriptionEClass.getEStructuralFeatures().get(1);
	}

	public EAttribute getIndexDescription_Predicate() {
	return (EAttribute)indexDescriptionEClass.getEStructuralFeatures().get(2);
	}

	public EAttribute getIndexDescription_Object() {
	return (EAttribute)indexDescriptionEClass.getEStructuralFeatures().get(3);
	}

	/**
	 * objectType is at position 4. It is the only IndexDescription attribute typed by an enum
	 * (IndexType) rather than a String.
	 */
	public EAttribute getIndexDescription_ObjectType() {
	return (EAttribute)indexDescriptionEClass.getEStructuralFeatures().get(4);
	}

	public EAttribute getIndexDescription_PropertyGroup() {
	return (EAttribute)indexDescriptionEClass.getEStructuralFeatures().get(5);
	}

	public EClass getIndexDescriptionHandle() {
	return indexDescriptionHandleEClass;
	}

	public EClass getIndexDescriptionHandleFacade() {
	return indexDescriptionHandleFacadeEClass;
	}

	public EClass getIndexDescriptionFacade() {
	return indexDescriptionFacadeEClass;
	}

	/**
	 * The five triple classes share one layout: subjectId at position 0, predicate at 1 and object
	 * at 2, with IDs 1 to 3. Only the object's data type differs between them.
	 */
	public EClass getStringTriple() {
	return stringTripleEClass;
	}

	public EAttribute getStringTriple_SubjectId() {
	return (EAttribute)stringTripleEClass.getEStructuralFeatures().get(0);
	}

	public EAttribute getStringTriple_Predicate() {
	return (EAttribute)stringTripleEClass.getEStructuralFeatures().get(1);
	}

	public EAttribute getStringTriple_Object() {
	return (EAttribute)stringTripleEClass.getEStructuralFeatures().get(2);
	}

	public EClass getIntegerTriple() {
	return integerTripleEClass;
	}

	public EAttribute getIntegerTriple_SubjectId() {
	return (EAttribute)integerTripleEClass.getEStructuralFeatures().get(0);
	}

	public EAttribute getIntegerTriple_Predicate() {
	return (EAttribute)integerTripleEClass.getEStructuralFeatures().get(1);
	}

	/**
	 * For IntegerTriple the object at position 2 is typed EInt, which initializePackageContents
	 * sets.
	 */
	public EAttribute getIntegerTriple_Object() {
	return (EAttribute)integerTripleEClass.getEStructuralFeatures().get(2);
	}

	public EClass getTimestampTriple() {
	return timestampTripleEClass;
	}

	public EAttribute getTimestampTriple_SubjectId() {
	return (EAttribute)timestampTripleEClass.getEStructuralFeatures().get(0);
	}

	public EAttribute getTimestampTriple_Predicate() {
	return (EAttribute)timestampTripleEClass.getEStructuralFeatures().get(1);
	}

	/**
	 * For TimestampTriple the object at position 2 is typed by the repository's Timestamp data
	 * type, not by an Ecore date.
	 */
	public EAttribute getTimestampTriple_Object() {
	return (EAttribute)timestampTripleEClass.getEStructuralFeatures().get(2);
	}

	public EClass getBooleanTriple() {
	return booleanTripleEClass;
	}

	public EAttribute getBooleanTriple_SubjectId() {
	return (EAttribute)booleanTripleEClass.getEStructuralFeatures().get(0);
	}

	public EAttribute getBooleanTriple_Predicate() {
	return (EAttribute)booleanTripleEClass.getEStructuralFeatures().get(1);
	}

	public EAttribute getBooleanTriple_Object() {
	return (EAttribute)booleanTripleEClass.getEStructuralFeatures().get(2);
	}

	public EClass getUrlTriple() {
	return urlTripleEClass;
	}

	public EAttribute getUrlTriple_SubjectId() {
	return (EAttribute)urlTripleEClass.getEStructuralFeatures().get(0);
	}

	public EAttribute getUrlTriple_Predicate() {
	return (EAttribute)urlTripleEClass.getEStructuralFeatures().get(1);
	}

	public EAttribute getUrlTriple_Object() {
	return (EAttribute)urlTripleEClass.getEStructuralFeatures().get(2);
	}

	public EClass getIndexEntry() {
	return indexEntryEClass;
	}

	/**
	 * Positions 0 to 4 hold the five triple-list references in the order string, timestamp,
	 * boolean, integer, url. That differs from the order the triple classes were created in, where
	 * integer comes before timestamp. Lookups by position must follow the order shown here.
	 */
	public EReference getIndexEntry_InternalStringTriples() {
	return (EReference)indexEntryEClass.getEStructuralFeatures().get(0);
	}

	public EReference getIndexEntry_InternalTimestampTriples() {
	return (EReference)indexEntryEClass.getEStructuralFeatures().get(1);
	}

	public EReference getIndexEntry_InternalBooleanTriples() {
	return (EReference)indexEntryEClass.getEStructuralFeatures().get(2);
	}

	public EReference getIndexEntry_InternalIntegerTriples() {
	return (EReference)indexEntryEClass.getEStructuralFeatures().get(3);
	}

	public EReference getIndexEntry_InternalUrlTriples() {
	return (EReference)indexEntryEClass.getEStructuralFeatures().get(4);
	}

	/**
	 * subjectId at position 5 is the one attribute among the first eight IndexEntry features, so
	 * it is cast to EAttribute while its neighbours are EReferences.
	 */
	public EAttribute getIndexEntry_SubjectId() {
	return (EAttribute)indexEntryEClass.getEStructuralFeatures().get(5);
	}

	public EReference getIndexEntry_Resource() {
	return (EReference)indexEntryEClass.getEStructuralFeatures().get(6);
	}

	public EReference getIndexEntry_Indexer() {
	return (EReference)indexEntryEClass.getEStructuralFeatures().get(7);
	}

	/**
	 * propertyGroup is the ninth and last IndexEntry feature, at position 8. The nine features use
	 * IDs 17 through 25.
	 */
	public EAttribute getIndexEntry_PropertyGroup() {
	return (EAttribute)indexEntryEClass.getEStructuralFeatures().get(8);
	}

	public EClass getIndexEntryHandle() {
	return indexEntryHandleEClass;
	}

	public EClass getIndexEntryHandleFacade() {
	return indexEntryHandleFacadeEClass;
	}

	public EClass getIndexEntryFacade() {
	return indexEntryFacadeEClass;
	}

	public EClass getIndexer() {
	return indexerEClass;
	}

	/**
	 * Indexer's single own attribute, name, sits at position 0 with ID 17.
	 */
	public EAttribute getIndexer_Name() {
	return (EAttribute)indexerEClass.getEStructuralFeatures().get(0);
	}

	public EClass getIndexerHandle() {
	return indexerHandleEClass;
	}

	public EClass getIndexerHandleFacade() {
	return indexerHandleFacadeEClass;
	}

	public EClass getIndexerFacade() {
	return indexerFacadeEClass;
	}

	public EClass getMemberNamingPolicy() {
	return memberNamingPolicyEClass;
	}

	/**
	 * MemberNamingPolicy has five attributes with IDs 1 to 5. Four are Strings; serialCounter, at
	 * position 4, is an int.
	 */
	public EAttribute getMemberNamingPolicy_Scheme() {
	return (EAttribute)memberNamingPolicyEClass.getEStructuralFeatures().get(0);
	}

	public EAttribute getMemberNamingPolicy_EntryPath() {
	return (EAttribute)memberNamingPolicyEClass.getEStructuralFeatures().get(1);
	}

	public EAttribute getMemberNamingPolicy_MediaPath() {
	return (EAttribute)memberNamingPolicyEClass.getEStructuralFeatures().get(2);
	}

	public EAttribute getMemberNamingPolicy_ClashPolicy() {
	return (EAttribute)memberNamingPolicyEClass.getEStructuralFeatures().get(3);
	}

	public EAttribute getMemberNamingPolicy_SerialCounter() {
	return (EAttribute)memberNamingPolicyEClass.getEStructuralFeatures().get(4);
	}

	public EClass getXMLTextSchema() {
	return xmlTextSchemaEClass;
	}

	/**
	 * XMLTextSchema has three references and no attributes, with IDs 17 to 19 in the order
	 * defaultText, fields, schemaXml.
	 */
	public EReference getXMLTextSchema_DefaultText() {
	return (EReference)xmlTextSchemaEClass.getEStructuralFeatures().get(0);
	}

	public EReference getXMLTextSchema_Fields() {
	return (EReference)xmlTextSchemaEClass.getEStructuralFeatures().get(1);
	}

	public EReference getXMLTextSchema_SchemaXml() {
	return (EReference)xmlTextSchemaEClass.getEStructuralFeatures().get(2);
	}

	public EClass getXMLTextSchemaHandle() {
	return xmlTextSchemaHandleEClass;
	}

	public EClass getDefaultTextDescription() {
	return defaultTextDescriptionEClass;
	}

	/**
	 * index is at position 0 and typed by the DefaultTextIndexType enum. forTypes follows at
	 * position 1.
	 */
	public EAttribute getDefaultTextDescription_Index() {
	return (EAttribute)defaultTextDescriptionEClass.getEStructuralFeatures().get(0);
	}

	public EReference getDefaultTextDescription_ForTypes() {
	return (EReference)defaultTextDescriptionEClass.getEStructuralFeatures().get(1);
	}

	public EClass getDefaultTextDescriptionHandle() {
	return defaultTextDescriptionHandleEClass;
	}

	public EClass getFieldsTextDescription() {
	return fieldsTextDescriptionEClass;
	}

	/**
	 * FieldsTextDescription was built as one attribute (ID 17) followed by two references (IDs 18
	 * and 19). namespace is the attribute at position 0.
	 */
	public EAttribute getFieldsTextDescription_Namespace() {
	return (EAttribute)fieldsTextDescriptionEClass.getEStructuralFeatures().get(0);
	}

	/**
	 * forTypes reads position 2 and the fields getter below reads position 1, so the getters are
	 * declared in the opposite order to the list. initializePackageContents names features through
	 * these getters. The third-created feature (ID 19) is therefore named "forTypes" and the
	 * second (ID 18) "fields".
	 */
	public EReference getFieldsTextDescription_ForTypes() {
	return (EReference)fieldsTextDescriptionEClass.getEStructuralFeatures().get(2);
	}

	public EReference getFieldsTextDescription_Fields() {
	return (EReference)fieldsTextDescriptionEClass.getEStructuralFeatures().get(1);
	}

	public EClass getFieldsTextDescriptionHandle() {
	return fieldsTextDescriptionHandleEClass;
	}

	public EClass getFieldDescription() {
	return fieldDescriptionEClass;
	}

	/**
	 * FieldDescription's attributes match, name and weight take IDs 1 to 3. weight is later typed
	 * as a double.
	 */
	public EAttribute getFieldDescription_Match() {
	return (EAttribute)fieldDescriptionEClass.getEStructuralFeatures().get(0);
	}

	public EAttribute getFieldDescription_Name() {
	return (EAttribute)fieldDescriptionEClass.getEStructuralFeatures().get(1);
	}

	public EAttribute getFieldDescription_Weight() {
	return (EAttribute)fieldDescriptionEClass.getEStructuralFeatures().get(2);
	}

	public EClass getContentType() {
	return contentTypeEClass;
	}

	/**
	 * ContentType and Ancestor each have a single attribute at position 0. ContentType's is "name"
	 * and Ancestor's is "href".
	 */
	public EAttribute getContentType_Name() {
	return (EAttribute)contentTypeEClass.getEStructuralFeatures().get(0);
	}

	public EClass getAncestor() {
	return ancestorEClass;
	}

	public EAttribute getAncestor_Href() {
	return (EAttribute)ancestorEClass.getEStructuralFeatures().get(0);
	}

	public EClass getContentPolicy() {
	return contentPolicyEClass;
	}

	/**
	 * ContentPolicy has one attribute, accepts, at position 0 and one reference, validationRules,
	 * at position 1.
	 */
	public EAttribute getContentPolicy_Accepts() {
	return (EAttribute)contentPolicyEClass.getEStructuralFeatures().get(0);
	}

	public EReference getContentPolicy_ValidationRules() {
	return (EReference)contentPolicyEClass.getEStructuralFeatures().get(1);
	}

	public EClass getValidationRule() {
	return validationRuleEClass;
	}

	/**
	 * ValidationRule's three String attributes, forType, ruleId and ruleConfig, hold IDs 1 to 3.
	 */
	public EAttribute getValidationRule_ForType() {
	return (EAttribute)validationRuleEClass.getEStructuralFeatures().get(0);
	}

	public EAttribute getValidationRule_RuleId() {
	return (EAttribute)validationRuleEClass.getEStructuralFeatures().get(1);
	}

	public EAttribute getValidationRule_RuleConfig() {
	return (EAttribute)validationRuleEClass.getEStructuralFeatures().get(2);
	}

	/**
	 * The enum getters return EEnum objects with no features. Their literals come from the
	 * constants on IndexType and DefaultTextIndexType, added in initializePackageContents.
	 */
	public EEnum getIndexType() {
	return indexTypeEEnum;
	}

	public EEnum getDefaultTextIndexType() {
	return defaultTextIndexTypeEEnum;
	}

	/**
	 * Casts the factory this package holds. That is the JrsFactory.eINSTANCE given to the
	 * constructor unless something has replaced it since.
	 */
	public JrsFactory getJrsFactory() {
		return (JrsFactory)getEFactoryInstance();
	}

	/**
	 * Per-instance guard. Without it a second createPackageContents call would replace the
	 * classifier objects that initializePackageContents and any callers already hold.
	 */
	private boolean isCreated = false;

	/**
	 * First build phase. It makes bare classifiers and features that carry only their IDs, with no
	 * names, types, bounds or supertypes; initializePackageContents adds those. Classifier IDs run
	 * from 0 to 47 in call order. Each feature's ID is the second argument, and its position in
	 * the owner's list is its order among that owner's calls.
	 */
	public void createPackageContents() {
		// The flag is set before any object is made. If a step below throws, a later call returns
		// at once and the fields not yet reached stay null.
		if (isCreated) return;
		isCreated = true;
		// Resource's fourteen features get IDs 20 to 33 in the order uri, content,
		// referencedResource, contentType, links, parent, archived, contextUri, creator, created,
		// ancestors, mergePredecessorUri, copiedFromUri and expiresOn. Getter positions 0 to 13
		// follow this order one to one.
		resourceEClass = createEClass(0);
		createEAttribute(resourceEClass, 20);
		createEReference(resourceEClass, 21);
		createEReference(resourceEClass, 22);
		createEAttribute(resourceEClass, 23);
		createEReference(resourceEClass, 24);
		createEAttribute(resourceEClass, 25);
		createEAttribute(resourceEClass, 26);
		createEAttribute(resourceEClass, 27);
		createEReference(resourceEClass, 28);
		createEAttribute(resourceEClass, 29);
		createEReference(resourceEClass, 30);
		createEAttribute(resourceEClass, 31);
		createEAttribute(resourceEClass, 32);
		createEAttribute(resourceEClass, 33);

		// The handle and facade classes are created with no features. Their only content comes
		// from supertypes and annotations in the second phase.
		resourceHandleEClass = createEClass(1);

		resourceHandleFacadeEClass = createEClass(2);

		resourceFacadeEClass = createEClass(3);

		// AtomCollection's IDs 34 to 39 continue from Resource's last ID, 33. Resource is the
		// first supertype that initializePackageContents adds to AtomCollection.
		atomCollectionEClass = createEClass(4);
		createEAttribute(atomCollectionEClass, 34);
		createEAttribute(atomCollectionEClass, 35);
		createEReference(atomCollectionEClass, 36);
		createEReference(atomCollectionEClass, 37);
		createEAttribute(atomCollectionEClass, 38);
		createEReference(atomCollectionEClass, 39);

		atomCollectionHandleEClass = createEClass(5);

		atomCollectionHandleFacadeEClass = createEClass(6);

		atomCollectionFacadeEClass = createEClass(7);

		// AtomEntry's only feature also gets ID 34. Feature IDs are counted per class, so this
		// does not clash with AtomCollection's feature 34.
		atomEntryEClass = createEClass(8);
		createEReference(atomEntryEClass, 34);

		atomEntryHandleEClass = createEClass(9);

		atomEntryHandleFacadeEClass = createEClass(10);

		atomEntryFacadeEClass = createEClass(11);

		// JrsLink is the first Helper-based class. Its attribute IDs start at 1, as do those of
		// the triples, MemberNamingPolicy, FieldDescription, ContentType, Ancestor, ContentPolicy
		// and ValidationRule.
		jrsLinkEClass = createEClass(12);
		createEAttribute(jrsLinkEClass, 1);
		createEAttribute(jrsLinkEClass, 2);
		createEAttribute(jrsLinkEClass, 3);

		// Classes whose first supertype is SimpleItem start their feature IDs at 17. These are
		// XMLSchema, IndexDescription, IndexEntry, Indexer, XMLTextSchema and the two text
		// descriptions. Resource, which extends Auditable, starts at 20.
		xmlSchemaEClass = createEClass(13);
		createEAttribute(xmlSchemaEClass, 17);
		createEAttribute(xmlSchemaEClass, 18);
		createEReference(xmlSchemaEClass, 19);
		createEAttribute(xmlSchemaEClass, 20);
		createEReference(xmlSchemaEClass, 21);

		xmlSchemaHandleEClass = createEClass(14);

		xmlSchemaHandleFacadeEClass = createEClass(15);

		xmlSchemaFacadeEClass = createEClass(16);

		indexDescriptionEClass = createEClass(17);
		createEAttribute(indexDescriptionEClass, 17);
		createEAttribute(indexDescriptionEClass, 18);
		createEAttribute(indexDescriptionEClass, 19);
		createEAttribute(indexDescriptionEClass, 20);
		createEAttribute(indexDescriptionEClass, 21);
		createEAttribute(indexDescriptionEClass, 22);

		indexDescriptionHandleEClass = createEClass(18);

		indexDescriptionHandleFacadeEClass = createEClass(19);

		indexDescriptionFacadeEClass = createEClass(20);

		// The five triple classes take consecutive classifier IDs 21 to 25 in the order string,
		// integer, timestamp, boolean, url. Each gets three attributes with IDs 1 to 3.
		stringTripleEClass = createEClass(21);
		createEAttribute(stringTripleEClass, 1);
		createEAttribute(stringTripleEClass, 2);
		createEAttribute(stringTripleEClass, 3);

		integerTripleEClass = createEClass(22);
		createEAttribute(integerTripleEClass, 1);
		createEAttribute(integerTripleEClass, 2);
		createEAttribute(integerTripleEClass, 3);

		timestampTripleEClass = createEClass(23);
		createEAttribute(timestampTripleEClass, 1);
		createEAttribute(timestampTripleEClass, 2);
		createEAttribute(timestampTripleEClass, 3);

		booleanTripleEClass = createEClass(24);
		createEAttribute(booleanTripleEClass, 1);
		createEAttribute(booleanTripleEClass, 2);
		createEAttribute(booleanTripleEClass, 3);

		urlTripleEClass = createEClass(25);
		createEAttribute(urlTripleEClass, 1);
		createEAttribute(urlTripleEClass, 2);
		createEAttribute(urlTripleEClass, 3);

		// IndexEntry's nine features take IDs 17 to 25. The five triple-list references come
		// first, then subjectId, resource, indexer and propertyGroup.
		indexEntryEClass = createEClass(26);
		createEReference(indexEntryEClass, 17);
		createEReference(indexEntryEClass, 18);
		createEReference(indexEntryEClass, 19);
		createEReference(indexEntryEClass, 20);
		createEReference(indexEntryEClass, 21);
		createEAttribute(indexEntryEClass, 22);
		createEReference(indexEntryEClass, 23);
		createEReference(indexEntryEClass, 24);
		createEAttribute(indexEntryEClass, 25);

		indexEntryHandleEClass = createEClass(27);

		indexEntryHandleFacadeEClass = createEClass(28);

		indexEntryFacadeEClass = createEClass(29);

		indexerEClass = createEClass(30);
		createEAttribute(indexerEClass, 17);

		indexerHandleEClass = createEClass(31);

		indexerHandleFacadeEClass = createEClass(32);

		indexerFacadeEClass = createEClass(33);

		memberNamingPolicyEClass = createEClass(34);
		createEAttribute(memberNamingPolicyEClass, 1);
		createEAttribute(memberNamingPolicyEClass, 2);
		createEAttribute(memberNamingPolicyEClass, 3);
		createEAttribute(memberNamingPolicyEClass, 4);
		createEAttribute(memberNamingPolicyEClass, 5);

		// XMLTextSchema has three references. DefaultTextDescription and FieldsTextDescription
		// below mix one attribute with references, again starting at ID 17.
		xmlTextSchemaEClass = createEClass(35);
		createEReference(xmlTextSchemaEClass, 17);
		createEReference(xmlTextSchemaEClass, 18);
		createEReference(xmlTextSchemaEClass, 19);

		xmlTextSchemaHandleEClass = createEClass(36);

		defaultTextDescriptionEClass = createEClass(37);
		createEAttribute(defaultTextDescriptionEClass, 17);
		createEReference(defaultTextDescriptionEClass, 18);

		defaultTextDescriptionHandleEClass = createEClass(38);

		// namespace gets ID 17 at position 0, followed by references 18 and 19. Through the
		// getters, 18 is later named "fields" and 19 "forTypes".
		fieldsTextDescriptionEClass = createEClass(39);
		createEAttribute(fieldsTextDescriptionEClass, 17);
		createEReference(fieldsTextDescriptionEClass, 18);
		createEReference(fieldsTextDescriptionEClass, 19);

		fieldsTextDescriptionHandleEClass = createEClass(40);

		// The last Helper-based classes, FieldDescription through ValidationRule, take classifier
		// IDs 41 to 45. ContentPolicy's second feature is a reference and the others are
		// attributes.
		fieldDescriptionEClass = createEClass(41);
		createEAttribute(fieldDescriptionEClass, 1);
		createEAttribute(fieldDescriptionEClass, 2);
		createEAttribute(fieldDescriptionEClass, 3);

		contentTypeEClass = createEClass(42);
		createEAttribute(contentTypeEClass, 1);

		ancestorEClass = createEClass(43);
		createEAttribute(ancestorEClass, 1);

		contentPolicyEClass = createEClass(44);
		createEAttribute(contentPolicyEClass, 1);
		createEReference(contentPolicyEClass, 2);

		validationRuleEClass = createEClass(45);
		createEAttribute(validationRuleEClass, 1);
		createEAttribute(validationRuleEClass, 2);
		createEAttribute(validationRuleEClass, 3);

		// The two enums receive the last classifier IDs, 46 and 47, after every class.
		indexTypeEEnum = createEEnum(46);

		defaultTextIndexTypeEEnum = createEEnum(47);
	}

	/**
	 * A one-shot guard like isCreated, so a repeated call cannot add supertypes, literals or
	 * annotations a second time.
	 */
	private boolean isInitialized = false;

	/**
	 * Second build phase. It requires createPackageContents to have run and the repository package
	 * to be registered. It gives each object its name, supertypes, types, multiplicity and flags,
	 * then adds enum literals, creates the package resource and attaches the annotation sets.
	 */
	public void initializePackageContents() {
		if (isInitialized) return;
		isInitialized = true;

		// Name and prefix are both "jrs". The nsURI equals the URI that init and the constructor
		// use for the registry.
		setName("jrs");
		setNsPrefix("jrs");
		setNsURI("com.ibm.team.jrs");

		// The repository package is fetched from the registry, which the
		// RepositoryPackage.eINSTANCE call in init has filled. If this method is called without
		// that package registered, the lookup yields null and the first supertype addition throws
		// a NullPointerException.
		RepositoryPackage theRepositoryPackage = (RepositoryPackage)EPackage.Registry.INSTANCE.getEPackage("com.ibm.team.repository");

		// Add supertypes to classes
		resourceEClass.getESuperTypes().add(theRepositoryPackage.getAuditable());
		// Besides Auditable, Resource also gets its own handle and facade as supertypes. A
		// Resource object can therefore stand wherever a ResourceHandle or an IResource value is
		// expected in the model.
		resourceEClass.getESuperTypes().add(this.getResourceHandle());
		resourceEClass.getESuperTypes().add(this.getResourceFacade());
		// ResourceHandle sits under the repository's AuditableHandle and the IResourceHandle
		// facade, mirroring Resource sitting under Auditable.
		resourceHandleEClass.getESuperTypes().add(theRepositoryPackage.getAuditableHandle());
		resourceHandleEClass.getESuperTypes().add(this.getResourceHandleFacade());
		// AtomCollection and AtomEntry take Resource as their first supertype rather than
		// Auditable, so they inherit all fourteen Resource features. Their handles extend
		// ResourceHandle in the same way.
		atomCollectionEClass.getESuperTypes().add(this.getResource());
		atomCollectionEClass.getESuperTypes().add(this.getAtomCollectionHandle());
		atomCollectionEClass.getESuperTypes().add(this.getAtomCollectionFacade());
		atomCollectionHandleEClass.getESuperTypes().add(this.getResourceHandle());
		atomCollectionHandleEClass.getESuperTypes().add(this.getAtomCollectionHandleFacade());
		atomEntryEClass.getESuperTypes().add(this.getResource());
		atomEntryEClass.getESuperTypes().add(this.getAtomEntryHandle());
		atomEntryEClass.getESuperTypes().add(this.getAtomEntryFacade());
		atomEntryHandleEClass.getESuperTypes().add(this.getResourceHandle());
		atomEntryHandleEClass.getESuperTypes().add(this.getAtomEntryHandleFacade());
		// Helper-based classes get exactly one supertype, the repository Helper, and no handle or
		// facade.
		jrsLinkEClass.getESuperTypes().add(theRepositoryPackage.getHelper());
		// The SimpleItem-based classes XMLSchema, IndexDescription, IndexEntry and Indexer get a
		// handle and a facade each. Their handles extend SimpleItemHandle and the matching
		// HandleFacade.
		xmlSchemaEClass.getESuperTypes().add(theRepositoryPackage.getSimpleItem());
		xmlSchemaEClass.getESuperTypes().add(this.getXMLSchemaHandle());
		xmlSchemaEClass.getESuperTypes().add(this.getXMLSchemaFacade());
		xmlSchemaHandleEClass.getESuperTypes().add(theRepositoryPackage.getSimpleItemHandle());
		xmlSchemaHandleEClass.getESuperTypes().add(this.getXMLSchemaHandleFacade());
		indexDescriptionEClass.getESuperTypes().add(theRepositoryPackage.getSimpleItem());
		indexDescriptionEClass.getESuperTypes().add(this.getIndexDescriptionHandle());
		indexDescriptionEClass.getESuperTypes().add(this.getIndexDescriptionFacade());
		indexDescriptionHandleEClass.getESuperTypes().add(theRepositoryPackage.getSimpleItemHandle());
		indexDescriptionHandleEClass.getESuperTypes().add(this.getIndexDescriptionHandleFacade());
		stringTripleEClass.getESuperTypes().add(theRepositoryPackage.getHelper());
		integerTripleEClass.getESuperTypes().add(theRepositoryPackage.getHelper());
		timestampTripleEClass.getESuperTypes().add(theRepositoryPackage.getHelper());
		booleanTripleEClass.getESuperTypes().add(theRepositoryPackage.getHelper());
		urlTripleEClass.getESuperTypes().add(theRepositoryPackage.getHelper());
		indexEntryEClass.getESuperTypes().add(theRepositoryPackage.getSimpleItem());
		indexEntryEClass.getESuperTypes().add(this.getIndexEntryHandle());
		indexEntryEClass.getESuperTypes().add(this.getIndexEntryFacade());
		indexEntryHandleEClass.getESuperTypes().add(theRepositoryPackage.getSimpleItemHandle());
		indexEntryHandleEClass.getESuperTypes().add(this.getIndexEntryHandleFacade());
		indexerEClass.getESuperTypes().add(theRepositoryPackage.getSimpleItem());
		indexerEClass.getESuperTypes().add(this.getIndexerHandle());
		indexerEClass.getESuperTypes().add(this.getIndexerFacade());
		indexerHandleEClass.getESuperTypes().add(theRepositoryPackage.getSimpleItemHandle());
		indexerHandleEClass.getESuperTypes().add(this.getIndexerHandleFacade());
		memberNamingPolicyEClass.getESuperTypes().add(theRepositoryPackage.getHelper());
		// XMLTextSchema and the two text description classes get only a handle supertype, because
		// no facade classes exist for them.
		xmlTextSchemaEClass.getESuperTypes().add(theRepositoryPackage.getSimpleItem());
		xmlTextSchemaEClass.getESuperTypes().add(this.getXMLTextSchemaHandle());
		xmlTextSchemaHandleEClass.getESuperTypes().add(theRepositoryPackage.getSimpleItemHandle());
		defaultTextDescriptionEClass.getESuperTypes().add(theRepositoryPackage.getSimpleItem());
		defaultTextDescriptionEClass.getESuperTypes().add(this.getDefaultTextDescriptionHandle());
		defaultTextDescriptionHandleEClass.getESuperTypes().add(theRepositoryPackage.getSimpleItemHandle());
		fieldsTextDescriptionEClass.getESuperTypes().add(theRepositoryPackage.getSimpleItem());
		fieldsTextDescriptionEClass.getESuperTypes().add(this.getFieldsTextDescriptionHandle());
		fieldsTextDescriptionHandleEClass.getESuperTypes().add(theRepositoryPackage.getSimpleItemHandle());
		fieldDescriptionEClass.getESuperTypes().add(theRepositoryPackage.getHelper());
		contentTypeEClass.getESuperTypes().add(theRepositoryPackage.getHelper());
		ancestorEClass.getESuperTypes().add(theRepositoryPackage.getHelper());
		contentPolicyEClass.getESuperTypes().add(theRepositoryPackage.getHelper());
		validationRuleEClass.getESuperTypes().add(theRepositoryPackage.getHelper());

		// Initialize classes and features
		initEClass(resourceEClass, Resource.class, "Resource", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		// uri is a required (1..1) String. It is unsettable, so an explicit unset state is tracked
		// apart from a stored value. A later queryableProperty annotation marks it unique.
		initEAttribute(getResource_Uri(), ecorePackage.getEString(), "uri", null, 1, 1, Resource.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		// content is a containment reference to the repository content facade, so the content
		// object is owned by its Resource. It does not resolve proxies and, unlike the other
		// Resource references, is unordered.
		initEReference(getResource_Content(), theRepositoryPackage.getContentFacade(), null, "content", null, 0, 1, Resource.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, !IS_ORDERED);
		// referencedResource points at another resource through the handle facade type. It is
		// non-containment and resolves proxies when read.
		initEReference(getResource_ReferencedResource(), this.getResourceHandleFacade(), null, "referencedResource", null, 0, 1, Resource.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		// contentType is required like uri, but its uniqueness flag is off.
		initEAttribute(getResource_ContentType(), ecorePackage.getEString(), "contentType", null, 1, 1, Resource.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, !IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		// links is many-valued (upper bound -1). It holds JrsLink helpers by plain reference, not
		// containment, and keeps them ordered.
		initEReference(getResource_Links(), this.getJrsLink(), null, "links", null, 0, -1, Resource.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getResource_Parent(), ecorePackage.getEString(), "parent", null, 0, 1, Resource.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		// archived is a required boolean, typed by Ecore's EBoolean.
		initEAttribute(getResource_Archived(), ecorePackage.getEBoolean(), "archived", null, 1, 1, Resource.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getResource_ContextUri(), ecorePackage.getEString(), "contextUri", null, 0, 1, Resource.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, !IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		// creator points to a contributor through the repository's handle facade type and is
		// optional.
		initEReference(getResource_Creator(), theRepositoryPackage.getContributorHandleFacade(), null, "creator", null, 0, 1, Resource.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		// created uses the repository Timestamp data type, while expiresOn below uses Ecore's
		// EDate.
		initEAttribute(getResource_Created(), theRepositoryPackage.getTimestamp(), "created", null, 0, 1, Resource.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		// ancestors is a containment list, so each Ancestor helper belongs to one Resource. links,
		// by contrast, is held by reference.
		initEReference(getResource_Ancestors(), this.getAncestor(), null, "ancestors", null, 0, -1, Resource.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		// mergePredecessorUri and copiedFromUri are optional Strings with uniqueness off, set up
		// the same way as contextUri.
		initEAttribute(getResource_MergePredecessorUri(), ecorePackage.getEString(), "mergePredecessorUri", null, 0, 1, Resource.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, !IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getResource_CopiedFromUri(), ecorePackage.getEString(), "copiedFromUri", null, 0, 1, Resource.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, !IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getResource_ExpiresOn(), ecorePackage.getEDate(), "expiresOn", null, 0, 1, Resource.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		// ResourceHandle is concrete, not an interface, and its instance class is ResourceHandle.
		initEClass(resourceHandleEClass, ResourceHandle.class, "ResourceHandle", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);

		// The facade classes are abstract interfaces whose instance classes are the public I*
		// types. The flag says those types are not generated, which ties the public interfaces
		// into the model.
		initEClass(resourceHandleFacadeEClass, IResourceHandle.class, "ResourceHandleFacade", IS_ABSTRACT, IS_INTERFACE, !IS_GENERATED_INSTANCE_CLASS);

		initEClass(resourceFacadeEClass, IResource.class, "ResourceFacade", IS_ABSTRACT, IS_INTERFACE, !IS_GENERATED_INSTANCE_CLASS);

		// AtomCollection's own features come in addition to the fourteen it inherits from
		// Resource.
		initEClass(atomCollectionEClass, AtomCollection.class, "AtomCollection", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getAtomCollection_Title(), ecorePackage.getEString(), "title", null, 1, 1, AtomCollection.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getAtomCollection_Updated(), theRepositoryPackage.getTimestamp(), "updated", "", 1, 1, AtomCollection.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		// shreddedContent uses the same content facade type as Resource.content, but it is
		// non-containment and resolves proxies.
		initEReference(getAtomCollection_ShreddedContent(), theRepositoryPackage.getContentFacade(), null, "shreddedContent", null, 0, 1, AtomCollection.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		// memberNamingPolicy is a containment reference, so the policy helper is owned by its
		// collection. memberContentPolicy, two lines below, points to a ContentPolicy without
		// owning it.
		initEReference(getAtomCollection_MemberNamingPolicy(), this.getMemberNamingPolicy(), null, "memberNamingPolicy", null, 0, 1, AtomCollection.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		// jurisdictionManagement is optional and takes the default literal "single".
		initEAttribute(getAtomCollection_JurisdictionManagement(), ecorePackage.getEString(), "jurisdictionManagement", "single", 0, 1, AtomCollection.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getAtomCollection_MemberContentPolicy(), this.getContentPolicy(), null, "memberContentPolicy", null, 0, 1, AtomCollection.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(atomCollectionHandleEClass, AtomCollectionHandle.class, "AtomCollectionHandle", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);

		initEClass(atomCollectionHandleFacadeEClass, IAtomCollectionHandle.class, "AtomCollectionHandleFacade", IS_ABSTRACT, IS_INTERFACE, !IS_GENERATED_INSTANCE_CLASS);

		initEClass(atomCollectionFacadeEClass, IAtomCollection.class, "AtomCollectionFacade", IS_ABSTRACT, IS_INTERFACE, !IS_GENERATED_INSTANCE_CLASS);

		initEClass(atomEntryEClass, AtomEntry.class, "AtomEntry", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		// mediaResource links an entry to another resource through the handle facade. It is
		// non-containment and optional.
		initEReference(getAtomEntry_MediaResource(), this.getResourceHandleFacade(), null, "mediaResource", null, 0, 1, AtomEntry.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(atomEntryHandleEClass, AtomEntryHandle.class, "AtomEntryHandle", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);

		initEClass(atomEntryHandleFacadeEClass, IAtomEntryHandle.class, "AtomEntryHandleFacade", IS_ABSTRACT, IS_INTERFACE, !IS_GENERATED_INSTANCE_CLASS);

		initEClass(atomEntryFacadeEClass, IAtomEntry.class, "AtomEntryFacade", IS_ABSTRACT, IS_INTERFACE, !IS_GENERATED_INSTANCE_CLASS);

		initEClass(jrsLinkEClass, JrsLink.class, "JrsLink", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getJrsLink_Rel(), ecorePackage.getEString(), "rel", null, 0, 1, JrsLink.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		// href is the only required JrsLink attribute; rel and contentType may be absent.
		initEAttribute(getJrsLink_Href(), ecorePackage.getEString(), "href", null, 1, 1, JrsLink.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getJrsLink_ContentType(), ecorePackage.getEString(), "contentType", null, 0, 1, JrsLink.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(xmlSchemaEClass, XMLSchema.class, "XMLSchema", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		// namespace and uriFriendlyNamespace are both required Strings on XMLSchema.
		initEAttribute(getXMLSchema_Namespace(), ecorePackage.getEString(), "namespace", null, 1, 1, XMLSchema.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getXMLSchema_OnlyForType(), ecorePackage.getEString(), "onlyForType", "", 0, 1, XMLSchema.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		// indexDescriptions is an ordered, many-valued list of IndexDescription handle facades
		// held by reference. The descriptions are separate items that the schema points to.
		initEReference(getXMLSchema_IndexDescriptions(), this.getIndexDescriptionHandleFacade(), null, "indexDescriptions", null, 0, -1, XMLSchema.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getXMLSchema_UriFriendlyNamespace(), ecorePackage.getEString(), "uriFriendlyNamespace", null, 1, 1, XMLSchema.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		// indexerXml is a required single reference to a resource handle facade.
		initEReference(getXMLSchema_IndexerXml(), this.getResourceHandleFacade(), null, "indexerXml", null, 1, 1, XMLSchema.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(xmlSchemaHandleEClass, XMLSchemaHandle.class, "XMLSchemaHandle", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);

		initEClass(xmlSchemaHandleFacadeEClass, IXMLSchemaHandle.class, "XMLSchemaHandleFacade", IS_ABSTRACT, IS_INTERFACE, !IS_GENERATED_INSTANCE_CLASS);

		initEClass(xmlSchemaFacadeEClass, IXMLSchema.class, "XMLSchemaFacade", IS_ABSTRACT, IS_INTERFACE, !IS_GENERATED_INSTANCE_CLASS);

		initEClass(indexDescriptionEClass, IndexDescription.class, "IndexDescription", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getIndexDescription_Element(), ecorePackage.getEString(), "element", null, 0, 1, IndexDescription.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getIndexDescription_SecondaryResource(), ecorePackage.getEString(), "secondaryResource", "", 0, 1, IndexDescription.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getIndexDescription_Predicate(), ecorePackage.getEString(), "predicate", null, 0, 1, IndexDescription.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getIndexDescription_Object(), ecorePackage.getEString(), "object", null, 0, 1, IndexDescription.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		// objectType is typed by the IndexType EEnum. That EEnum gets its literals only near the
		// end of this method, but here the attribute needs only the EEnum object, which the first
		// phase made.
		initEAttribute(getIndexDescription_ObjectType(), this.getIndexType(), "objectType", "", 0, 1, IndexDescription.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getIndexDescription_PropertyGroup(), ecorePackage.getEString(), "propertyGroup", null, 0, 1, IndexDescription.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(indexDescriptionHandleEClass, IndexDescriptionHandle.class, "IndexDescriptionHandle", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);

		initEClass(indexDescriptionHandleFacadeEClass, IIndexDescriptionHandle.class, "IndexDescriptionHandleFacade", IS_ABSTRACT, IS_INTERFACE, !IS_GENERATED_INSTANCE_CLASS);

		initEClass(indexDescriptionFacadeEClass, IIndexDescription.class, "IndexDescriptionFacade", IS_ABSTRACT, IS_INTERFACE, !IS_GENERATED_INSTANCE_CLASS);

		// In every triple class, subjectId is optional, predicate is required (1..1) and object is
		// optional.
		initEClass(stringTripleEClass, StringTriple.class, "StringTriple", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getStringTriple_SubjectId(), ecorePackage.getEString(), "subjectId", null, 0, 1, StringTriple.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getStringTriple_Predicate(), ecorePackage.getEString(), "predicate", null, 1, 1, StringTriple.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getStringTriple_Object(), ecorePackage.getEString(), "object", null, 0, 1, StringTriple.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(integerTripleEClass, IntegerTriple.class, "IntegerTriple", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getIntegerTriple_SubjectId(), ecorePackage.getEString(), "subjectId", null, 0, 1, IntegerTriple.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getIntegerTriple_Predicate(), ecorePackage.getEString(), "predicate", null, 1, 1, IntegerTriple.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		// An integer triple's object is EInt. A string triple's object is a String, and a url
		// triple's object is also a String.
		initEAttribute(getIntegerTriple_Object(), ecorePackage.getEInt(), "object", null, 0, 1, IntegerTriple.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(timestampTripleEClass, TimestampTriple.class, "TimestampTriple", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getTimestampTriple_SubjectId(), ecorePackage.getEString(), "subjectId", null, 0, 1, TimestampTriple.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getTimestampTriple_Predicate(), ecorePackage.getEString(), "predicate", null, 1, 1, TimestampTriple.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getTimestampTriple_Object(), theRepositoryPackage.getTimestamp(), "object", null, 0, 1, TimestampTriple.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(booleanTripleEClass, BooleanTriple.class, "BooleanTriple", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getBooleanTriple_SubjectId(), ecorePackage.getEString(), "subjectId", null, 0, 1, BooleanTriple.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getBooleanTriple_Predicate(), ecorePackage.getEString(), "predicate", null, 1, 1, BooleanTriple.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		// A boolean triple's object is typed EBoolean.
		initEAttribute(getBooleanTriple_Object(), ecorePackage.getEBoolean(), "object", null, 0, 1, BooleanTriple.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(urlTripleEClass, UrlTriple.class, "UrlTriple", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getUrlTriple_SubjectId(), ecorePackage.getEString(), "subjectId", null, 0, 1, UrlTriple.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getUrlTriple_Predicate(), ecorePackage.getEString(), "predicate", null, 1, 1, UrlTriple.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getUrlTriple_Object(), ecorePackage.getEString(), "object", null, 0, 1, UrlTriple.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(indexEntryEClass, IndexEntry.class, "IndexEntry", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		// The five triple lists are containment references. Each triple is owned by one IndexEntry
		// and does not resolve proxies.
		initEReference(getIndexEntry_InternalStringTriples(), this.getStringTriple(), null, "internalStringTriples", null, 0, -1, IndexEntry.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getIndexEntry_InternalTimestampTriples(), this.getTimestampTriple(), null, "internalTimestampTriples", null, 0, -1, IndexEntry.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getIndexEntry_InternalBooleanTriples(), this.getBooleanTriple(), null, "internalBooleanTriples", null, 0, -1, IndexEntry.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getIndexEntry_InternalIntegerTriples(), this.getIntegerTriple(), null, "internalIntegerTriples", null, 0, -1, IndexEntry.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getIndexEntry_InternalUrlTriples(), this.getUrlTriple(), null, "internalUrlTriples", null, 0, -1, IndexEntry.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getIndexEntry_SubjectId(), ecorePackage.getEString(), "subjectId", null, 0, 1, IndexEntry.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		// resource and indexer are non-containment references through handle facades. An entry
		// names a resource and an indexer without owning either.
		initEReference(getIndexEntry_Resource(), this.getResourceHandleFacade(), null, "resource", null, 0, 1, IndexEntry.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getIndexEntry_Indexer(), this.getIndexerHandleFacade(), null, "indexer", null, 0, 1, IndexEntry.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getIndexEntry_PropertyGroup(), ecorePackage.getEString(), "propertyGroup", null, 0, 1, IndexEntry.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(indexEntryHandleEClass, IndexEntryHandle.class, "IndexEntryHandle", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);

		initEClass(indexEntryHandleFacadeEClass, IIndexEntryHandle.class, "IndexEntryHandleFacade", IS_ABSTRACT, IS_INTERFACE, !IS_GENERATED_INSTANCE_CLASS);

		initEClass(indexEntryFacadeEClass, IIndexEntry.class, "IndexEntryFacade", IS_ABSTRACT, IS_INTERFACE, !IS_GENERATED_INSTANCE_CLASS);

		initEClass(indexerEClass, Indexer.class, "Indexer", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		// Indexer's name is optional in the model. The queryableProperty annotation still marks it
		// unique.
		initEAttribute(getIndexer_Name(), ecorePackage.getEString(), "name", null, 0, 1, Indexer.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(indexerHandleEClass, IndexerHandle.class, "IndexerHandle", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);

		initEClass(indexerHandleFacadeEClass, IIndexerHandle.class, "IndexerHandleFacade", IS_ABSTRACT, IS_INTERFACE, !IS_GENERATED_INSTANCE_CLASS);

		initEClass(indexerFacadeEClass, IIndexer.class, "IndexerFacade", IS_ABSTRACT, IS_INTERFACE, !IS_GENERATED_INSTANCE_CLASS);

		initEClass(memberNamingPolicyEClass, MemberNamingPolicy.class, "MemberNamingPolicy", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getMemberNamingPolicy_Scheme(), ecorePackage.getEString(), "scheme", null, 0, 1, MemberNamingPolicy.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getMemberNamingPolicy_EntryPath(), ecorePackage.getEString(), "entryPath", null, 0, 1, MemberNamingPolicy.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getMemberNamingPolicy_MediaPath(), ecorePackage.getEString(), "mediaPath", null, 0, 1, MemberNamingPolicy.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getMemberNamingPolicy_ClashPolicy(), ecorePackage.getEString(), "clashPolicy", null, 0, 1, MemberNamingPolicy.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		// serialCounter is typed EInt. The other MemberNamingPolicy attributes are Strings.
		initEAttribute(getMemberNamingPolicy_SerialCounter(), ecorePackage.getEInt(), "serialCounter", null, 0, 1, MemberNamingPolicy.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(xmlTextSchemaEClass, XMLTextSchema.class, "XMLTextSchema", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		// defaultText and fields point to handles of the two description classes by reference.
		// schemaXml, the third reference, is required.
		initEReference(getXMLTextSchema_DefaultText(), this.getDefaultTextDescriptionHandle(), null, "defaultText", null, 0, 1, XMLTextSchema.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getXMLTextSchema_Fields(), this.getFieldsTextDescriptionHandle(), null, "fields", null, 0, 1, XMLTextSchema.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getXMLTextSchema_SchemaXml(), this.getResourceHandleFacade(), null, "schemaXml", null, 1, 1, XMLTextSchema.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(xmlTextSchemaHandleEClass, XMLTextSchemaHandle.class, "XMLTextSchemaHandle", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);

		initEClass(defaultTextDescriptionEClass, DefaultTextDescription.class, "DefaultTextDescription", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		// index is typed by the DefaultTextIndexType enum made in the first phase.
		initEAttribute(getDefaultTextDescription_Index(), this.getDefaultTextIndexType(), "index", null, 0, 1, DefaultTextDescription.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		// forTypes contains ContentType helpers in both description classes, so each ContentType
		// is owned by one description.
		initEReference(getDefaultTextDescription_ForTypes(), this.getContentType(), null, "forTypes", null, 0, -1, DefaultTextDescription.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(defaultTextDescriptionHandleEClass, DefaultTextDescriptionHandle.class, "DefaultTextDescriptionHandle", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);

		initEClass(fieldsTextDescriptionEClass, FieldsTextDescription.class, "FieldsTextDescription", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getFieldsTextDescription_Namespace(), ecorePackage.getEString(), "namespace", null, 0, 1, FieldsTextDescription.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getFieldsTextDescription_ForTypes(), this.getContentType(), null, "forTypes", null, 0, -1, FieldsTextDescription.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		// fields contains FieldDescription helpers, again as an ordered containment list.
		initEReference(getFieldsTextDescription_Fields(), this.getFieldDescription(), null, "fields", null, 0, -1, FieldsTextDescription.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(fieldsTextDescriptionHandleEClass, FieldsTextDescriptionHandle.class, "FieldsTextDescriptionHandle", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);

		initEClass(fieldDescriptionEClass, FieldDescription.class, "FieldDescription", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getFieldDescription_Match(), ecorePackage.getEString(), "match", null, 0, 1, FieldDescription.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getFieldDescription_Name(), ecorePackage.getEString(), "name", null, 0, 1, FieldDescription.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		// weight is typed EDouble, the only double in the package.
		initEAttribute(getFieldDescription_Weight(), ecorePackage.getEDouble(), "weight", null, 0, 1, FieldDescription.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(contentTypeEClass, ContentType.class, "ContentType", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		// A ContentType's name is required (1..1), as is an Ancestor's href.
		initEAttribute(getContentType_Name(), ecorePackage.getEString(), "name", null, 1, 1, ContentType.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(ancestorEClass, Ancestor.class, "Ancestor", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getAncestor_Href(), ecorePackage.getEString(), "href", null, 1, 1, Ancestor.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(contentPolicyEClass, ContentPolicy.class, "ContentPolicy", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getContentPolicy_Accepts(), ecorePackage.getEString(), "accepts", null, 0, 1, ContentPolicy.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		// validationRules holds ValidationRule helpers by reference. The forTypes and fields
		// lists, by contrast, contain their items.
		initEReference(getContentPolicy_ValidationRules(), this.getValidationRule(), null, "validationRules", null, 0, -1, ContentPolicy.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(validationRuleEClass, ValidationRule.class, "ValidationRule", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getValidationRule_ForType(), ecorePackage.getEString(), "forType", null, 0, 1, ValidationRule.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getValidationRule_RuleId(), ecorePackage.getEString(), "ruleId", null, 0, 1, ValidationRule.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getValidationRule_RuleConfig(), ecorePackage.getEString(), "ruleConfig", null, 0, 1, ValidationRule.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		// Initialize enums and add enum literals
		initEEnum(indexTypeEEnum, IndexType.class, "IndexType");
		// Literals are added in the order STRING, INT, BOOLEAN, DATE, URI, which becomes their
		// order in the EEnum. Each literal's value and name come from the IndexType constant.
		addEEnumLiteral(indexTypeEEnum, IndexType.STRING_LITERAL);
		addEEnumLiteral(indexTypeEEnum, IndexType.INT_LITERAL);
		addEEnumLiteral(indexTypeEEnum, IndexType.BOOLEAN_LITERAL);
		addEEnumLiteral(indexTypeEEnum, IndexType.DATE_LITERAL);
		addEEnumLiteral(indexTypeEEnum, IndexType.URI_LITERAL);

		initEEnum(defaultTextIndexTypeEEnum, DefaultTextIndexType.class, "DefaultTextIndexType");
		// DefaultTextIndexType gets three literals in the order NONE, ALL, ELEMENTS.
		addEEnumLiteral(defaultTextIndexTypeEEnum, DefaultTextIndexType.NONE_LITERAL);
		addEEnumLiteral(defaultTextIndexTypeEEnum, DefaultTextIndexType.ALL_LITERAL);
		addEEnumLiteral(defaultTextIndexTypeEEnum, DefaultTextIndexType.ELEMENTS_LITERAL);

		// Create resource
		createResource("com.ibm.team.jrs");

		// Create annotations
		// teamPackage
		createTeamPackageAnnotations();
		// teamClass
		createTeamClassAnnotations();
		// queryableProperty
		createQueryablePropertyAnnotations();
		// teamAttribute
		createTeamAttributeAnnotations();
		// teamReference
		createTeamReferenceAnnotations();
		// com.ibm.team.codegen.helperTypeMarker
		createComAnnotations();
	}

	/**
	 * addAnnotation reads the String array as alternating keys and values, so this attaches four
	 * pairs to the package itself under the source "teamPackage".
	 */
	protected void createTeamPackageAnnotations() {
		String source = "teamPackage";	
		addAnnotation
		  (this, 
		   source, 
		   new String[] {
			 "clientBasePackage", "com.ibm.team",
			 "clientPackageSuffix", "internal",
			 "dbMapQueryablePropertiesOnly", "true",
			 "readAccessPolicy", "PUBLIC"
		   });
	}

	/**
	 * Each teamClass entry attaches key/value details to one classifier. The concrete class and
	 * its handle get the same set, and the facades get only facadeForClass. Only the Resource,
	 * AtomCollection and AtomEntry families carry readAccessPolicy. Only the AtomCollection and
	 * AtomEntry families set allowsStateExtensions to true.
	 */
	protected void createTeamClassAnnotations() {
		String source = "teamClass";	
		addAnnotation
		  (resourceEClass, 
		   source, 
		   new String[] {
			 "allowsStateExtensions", "false",
			 "dbPersistable", "true",
			 "hasHandle", "true",
			 "indices", "",
			 "queryModelVisibility", "DEFAULT",
			 "readAccessPolicy", "PROTECTED"
		   });	
		addAnnotation
		  (resourceHandleEClass, 
		   source, 
		   new String[] {
			 "allowsStateExtensions", "false",
			 "dbPersistable", "true",
			 "hasHandle", "true",
			 "indices", "",
			 "queryModelVisibility", "DEFAULT",
			 "readAccessPolicy", "PROTECTED"
		   });	
		// A facade's single detail, facadeForClass, names the class it fronts by the same string
		// given to initEClass. Renaming a class there means changing this string too.
		addAnnotation
		  (resourceHandleFacadeEClass, 
		   source, 
		   new String[] {
			 "facadeForClass", "ResourceHandle"
		   });	
		addAnnotation
		  (resourceFacadeEClass, 
		   source, 
		   new String[] {
			 "facadeForClass", "Resource"
		   });	
		// AtomCollection differs from Resource's entry only in allowsStateExtensions, which is
		// "true" here and "false" there.
		addAnnotation
		  (atomCollectionEClass, 
		   source, 
		   new String[] {
			 "allowsStateExtensions", "true",
			 "dbPersistable", "true",
			 "hasHandle", "true",
			 "indices", "",
			 "queryModelVisibility", "DEFAULT",
			 "readAccessPolicy", "PROTECTED"
		   });	
		addAnnotation
		  (atomCollectionHandleEClass, 
		   source, 
		   new String[] {
			 "allowsStateExtensions", "true",
			 "dbPersistable", "true",
			 "hasHandle", "true",
			 "indices", "",
			 "queryModelVisibility", "DEFAULT",
			 "readAccessPolicy", "PROTECTED"
		   });	
		addAnnotation
		  (atomCollectionHandleFacadeEClass, 
		   source, 
		   new String[] {
			 "facadeForClass", "AtomCollectionHandle"
		   });	
		addAnnotation
		  (atomCollectionFacadeEClass, 
		   source, 
		   new String[] {
			 "facadeForClass", "AtomCollection"
		   });	
		addAnnotation
		  (atomEntryEClass, 
		   source, 
		   new String[] {
			 "allowsStateExtensions", "true",
			 "dbPersistable", "true",
			 "hasHandle", "true",
			 "indices", "",
			 "queryModelVisibility", "DEFAULT",
			 "readAccessPolicy", "PROTECTED"
		   });	
		addAnnotation
		  (atomEntryHandleEClass, 
		   source, 
		   new String[] {
			 "allowsStateExtensions", "true",
			 "dbPersistable", "true",
			 "hasHandle", "true",
			 "indices", "",
			 "queryModelVisibility", "DEFAULT",
			 "readAccessPolicy", "PROTECTED"
		   });	
		addAnnotation
		  (atomEntryHandleFacadeEClass, 
		   source, 
		   new String[] {
			 "facadeForClass", "AtomEntryHandle"
		   });	
		addAnnotation
		  (atomEntryFacadeEClass, 
		   source, 
		   new String[] {
			 "facadeForClass", "AtomEntry"
		   });	
		// JrsLink is Helper-based but still gets a teamClass entry, with hasHandle "false" and no
		// readAccessPolicy. Ancestor is the only other Helper-based class given one.
		addAnnotation
		  (jrsLinkEClass, 
		   source, 
		   new String[] {
			 "allowsStateExtensions", "false",
			 "dbPersistable", "true",
			 "hasHandle", "false",
			 "indices", "",
			 "queryModelVisibility", "DEFAULT"
		   });	
		addAnnotation
		  (xmlSchemaEClass, 
		   source, 
		   new String[] {
			 "allowsStateExtensions", "false",
			 "dbPersistable", "true",
			 "hasHandle", "false",
			 "indices", "",
			 "queryModelVisibility", "DEFAULT"
		   });	
		addAnnotation
		  (xmlSchemaHandleEClass, 
		   source, 
		   new String[] {
			 "allowsStateExtensions", "false",
			 "dbPersistable", "true",
			 "hasHandle", "false",
			 "indices", "",
			 "queryModelVisibility", "DEFAULT"
		   });	
		addAnnotation
		  (xmlSchemaHandleFacadeEClass, 
		   source, 
		   new String[] {
			 "facadeForClass", "XMLSchemaHandle"
		   });	
		addAnnotation
		  (xmlSchemaFacadeEClass, 
		   source, 
		   new String[] {
			 "facadeForClass", "XMLSchema"
		   });	
		addAnnotation
		  (indexDescriptionEClass, 
		   source, 
		   new String[] {
			 "allowsStateExtensions", "false",
			 "dbPersistable", "true",
			 "hasHandle", "false",
			 "indices", "",
			 "queryModelVisibility", "DEFAULT"
		   });	
		addAnnotation
		  (indexDescriptionHandleEClass, 
		   source, 
		   new String[] {
			 "allowsStateExtensions", "false",
			 "dbPersistable", "true",
			 "hasHandle", "false",
			 "indices", "",
			 "queryModelVisibility", "DEFAULT"
		   });	
		addAnnotation
		  (indexDescriptionHandleFacadeEClass, 
		   source, 
		   new String[] {
			 "facadeForClass", "IndexDescriptionHandle"
		   });	
		addAnnotation
		  (indexDescriptionFacadeEClass, 
		   source, 
		   new String[] {
			 "facadeForClass", "IndexDescription"
		   });	
		// IndexEntry and Indexer, with their handles, set hasHandle "true". The other
		// SimpleItem-based classes here set it to "false".
		addAnnotation
		  (indexEntryEClass, 
		   source, 
		   new String[] {
			 "allowsStateExtensions", "false",
			 "dbPersistable", "true",
			 "hasHandle", "true",
			 "indices", "",
			 "queryModelVisibility", "DEFAULT"
		   });	
		addAnnotation
		  (indexEntryHandleEClass, 
		   source, 
		   new String[] {
			 "allowsStateExtensions", "false",
			 "dbPersistable", "true",
			 "hasHandle", "true",
			 "indices", "",
			 "queryModelVisibility", "DEFAULT"
		   });	
		addAnnotation
		  (indexEntryHandleFacadeEClass, 
		   source, 
		   new String[] {
			 "facadeForClass", "IndexEntryHandle"
		   });	
		addAnnotation
		  (indexEntryFacadeEClass, 
		   source, 
		   new String[] {
			 "facadeForClass", "IndexEntry"
		   });	
		addAnnotation
		  (indexerEClass, 
		   source, 
		   new String[] {
			 "allowsStateExtensions", "false",
			 "dbPersistable", "true",
			 "hasHandle", "true",
			 "indices", "",
			 "queryModelVisibility", "DEFAULT"
		   });	
		addAnnotation
		  (indexerHandleEClass, 
		   source, 
		   new String[] {
			 "allowsStateExtensions", "false",
			 "dbPersistable", "true",
			 "hasHandle", "true",
			 "indices", "",
			 "queryModelVisibility", "DEFAULT"
		   });	
		addAnnotation
		  (indexerHandleFacadeEClass, 
		   source, 
		   new String[] {
			 "facadeForClass", "IndexerHandle"
		   });	
		addAnnotation
		  (indexerFacadeEClass, 
		   source, 
		   new String[] {
			 "facadeForClass", "Indexer"
		   });	
		// XMLTextSchema and the two text description classes, with their handles, get the same
		// five-key entry. They have no facade entries because no facade classes exist for them.
		addAnnotation
		  (xmlTextSchemaEClass, 
		   source, 
		   new String[] {
			 "allowsStateExtensions", "false",
			 "dbPersistable", "true",
			 "hasHandle", "false",
			 "indices", "",
			 "queryModelVisibility", "DEFAULT"
		   });	
		addAnnotation
		  (xmlTextSchemaHandleEClass, 
		   source, 
		   new String[] {
			 "allowsStateExtensions", "false",
			 "dbPersistable", "true",
			 "hasHandle", "false",
			 "indices", "",
			 "queryModelVisibility", "DEFAULT"
		   });	
		addAnnotation
		  (defaultTextDescriptionEClass, 
		   source, 
		   new String[] {
			 "allowsStateExtensions", "false",
			 "dbPersistable", "true",
			 "hasHandle", "false",
			 "indices", "",
			 "queryModelVisibility", "DEFAULT"
		   });	
		addAnnotation
		  (defaultTextDescriptionHandleEClass, 
		   source, 
		   new String[] {
			 "allowsStateExtensions", "false",
			 "dbPersistable", "true",
			 "hasHandle", "false",
			 "indices", "",
			 "queryModelVisibility", "DEFAULT"
		   });	
		addAnnotation
		  (fieldsTextDescriptionEClass, 
		   source, 
		   new String[] {
			 "allowsStateExtensions", "false",
			 "dbPersistable", "true",
			 "hasHandle", "false",
			 "indices", "",
			 "queryModelVisibility", "DEFAULT"
		   });	
		addAnnotation
		  (fieldsTextDescriptionHandleEClass, 
		   source, 
		   new String[] {
			 "allowsStateExtensions", "false",
			 "dbPersistable", "true",
			 "hasHandle", "false",
			 "indices", "",
			 "queryModelVisibility", "DEFAULT"
		   });	
		addAnnotation
		  (ancestorEClass, 
		   source, 
		   new String[] {
			 "allowsStateExtensions", "false",
			 "dbPersistable", "true",
			 "hasHandle", "false",
			 "indices", "",
			 "queryModelVisibility", "DEFAULT"
		   });	
	}

	/**
	 * Each queryableProperty entry pairs a unique flag with visibility DEFAULT. Only Resource.uri
	 * and Indexer.name set unique to "true". Features left out of this method, such as links,
	 * expiresOn and the AtomCollection features, carry no queryableProperty annotation.
	 */
	protected void createQueryablePropertyAnnotations() {
		String source = "queryableProperty";	
		// uri is the only Resource feature annotated unique "true", and it is also required in the
		// model.
		addAnnotation
		  (getResource_Uri(), 
		   source, 
		   new String[] {
			 "unique", "true",
			 "visibility", "DEFAULT"
		   });	
		addAnnotation
		  (getResource_ContentType(), 
		   source, 
		   new String[] {
			 "unique", "false",
			 "visibility", "DEFAULT"
		   });	
		addAnnotation
		  (getResource_Parent(), 
		   source, 
		   new String[] {
			 "unique", "false",
			 "visibility", "DEFAULT"
		   });	
		addAnnotation
		  (getResource_Archived(), 
		   source, 
		   new String[] {
			 "unique", "false",
			 "visibility", "DEFAULT"
		   });	
		addAnnotation
		  (getResource_ContextUri(), 
		   source, 
		   new String[] {
			 "unique", "false",
			 "visibility", "DEFAULT"
		   });	
		// creator is annotated even though it is a reference. The same holds for ancestors and
		// mediaResource below.
		addAnnotation
		  (getResource_Creator(), 
		   source, 
		   new String[] {
			 "unique", "false",
			 "visibility", "DEFAULT"
		   });	
		addAnnotation
		  (getResource_Created(), 
		   source, 
		   new String[] {
			 "unique", "false",
			 "visibility", "DEFAULT"
		   });	
		addAnnotation
		  (getResource_Ancestors(), 
		   source, 
		   new String[] {
			 "unique", "false",
			 "visibility", "DEFAULT"
		   });	
		addAnnotation
		  (getResource_MergePredecessorUri(), 
		   source, 
		   new String[] {
			 "unique", "false",
			 "visibility", "DEFAULT"
		   });	
		addAnnotation
		  (getResource_CopiedFromUri(), 
		   source, 
		   new String[] {
			 "unique", "false",
			 "visibility", "DEFAULT"
		   });	
		addAnnotation
		  (getAtomEntry_MediaResource(), 
		   source, 
		   new String[] {
			 "unique", "false",
			 "visibility", "DEFAULT"
		   });	
		addAnnotation
		  (getXMLSchema_Namespace(), 
		   source, 
		   new String[] {
			 "unique", "false",
			 "visibility", "DEFAULT"
		   });	
		addAnnotation
		  (getXMLSchema_UriFriendlyNamespace(), 
		   source, 
		   new String[] {
			 "unique", "false",
			 "visibility", "DEFAULT"
		   });	
		// Every subjectId, predicate and object of all five triple classes is annotated, each with
		// unique "false".
		addAnnotation
		  (getStringTriple_SubjectId(), 
		   source, 
		   new String[] {
			 "unique", "false",
			 "visibility", "DEFAULT"
		   });	
		addAnnotation
		  (getStringTriple_Predicate(), 
		   source, 
		   new String[] {
			 "unique", "false",
			 "visibility", "DEFAULT"
		   });	
		addAnnotation
		  (getStringTriple_Object(), 
		   source, 
		   new String[] {
			 "unique", "false",
			 "visibility", "DEFAULT"
		   });	
		addAnnotation
		  (getIntegerTriple_SubjectId(), 
		   source, 
		   new String[] {
			 "unique", "false",
			 "visibility", "DEFAULT"
		   });	
		addAnnotation
		  (getIntegerTriple_Predicate(), 
		   source, 
		   new String[] {
			 "unique", "false",
			 "visibility", "DEFAULT"
		   });	
		addAnnotation
		  (getIntegerTriple_Object(), 
		   source, 
		   new String[] {
			 "unique", "false",
			 "visibility", "DEFAULT"
		   });	
		addAnnotation
		  (getTimestampTriple_SubjectId(), 
		   source, 
		   new String[] {
			 "unique", "false",
			 "visibility", "DEFAULT"
		   });	
		addAnnotation
		  (getTimestampTriple_Predicate(), 
		   source, 
		   new String[] {
			 "unique", "false",
			 "visibility", "DEFAULT"
		   });	
		addAnnotation
		  (getTimestampTriple_Object(), 
		   source, 
		   new String[] {
			 "unique", "false",
			 "visibility", "DEFAULT"
		   });	
		addAnnotation
		  (getBooleanTriple_SubjectId(), 
		   source, 
		   new String[] {
			 "unique", "false",
			 "visibility", "DEFAULT"
		   });	
		addAnnotation
		  (getBooleanTriple_Predicate(), 
		   source, 
		   new String[] {
			 "unique", "false",
			 "visibility", "DEFAULT"
		   });	
		addAnnotation
		  (getBooleanTriple_Object(), 
		   source, 
		   new String[] {
			 "unique", "false",
			 "visibility", "DEFAULT"
		   });	
		addAnnotation
		  (getUrlTriple_SubjectId(), 
		   source, 
		   new String[] {
			 "unique", "false",
			 "visibility", "DEFAULT"
		   });	
		addAnnotation
		  (getUrlTriple_Predicate(), 
		   source, 
		   new String[] {
			 "unique", "false",
			 "visibility", "DEFAULT"
		   });	
		addAnnotation
		  (getUrlTriple_Object(), 
		   source, 
		   new String[] {
			 "unique", "false",
			 "visibility", "DEFAULT"
		   });	
		// IndexEntry's five triple-list references are annotated the same way as the attributes.
		addAnnotation
		  (getIndexEntry_InternalStringTriples(), 
		   source, 
		   new String[] {
			 "unique", "false",
			 "visibility", "DEFAULT"
		   });	
		addAnnotation
		  (getIndexEntry_InternalTimestampTriples(), 
		   source, 
		   new String[] {
			 "unique", "false",
			 "visibility", "DEFAULT"
		   });	
		addAnnotation
		  (getIndexEntry_InternalBooleanTriples(), 
		   source, 
		   new String[] {
			 "unique", "false",
			 "visibility", "DEFAULT"
		   });	
		addAnnotation
		  (getIndexEntry_InternalIntegerTriples(), 
		   source, 
		   new String[] {
			 "unique", "false",
			 "visibility", "DEFAULT"
		   });	
		addAnnotation
		  (getIndexEntry_InternalUrlTriples(), 
		   source, 
		   new String[] {
			 "unique", "false",
			 "visibility", "DEFAULT"
		   });	
		addAnnotation
		  (getIndexEntry_SubjectId(), 
		   source, 
		   new String[] {
			 "unique", "false",
			 "visibility", "DEFAULT"
		   });	
		addAnnotation
		  (getIndexEntry_Resource(), 
		   source, 
		   new String[] {
			 "unique", "false",
			 "visibility", "DEFAULT"
		   });	
		addAnnotation
		  (getIndexEntry_Indexer(), 
		   source, 
		   new String[] {
			 "unique", "false",
			 "visibility", "DEFAULT"
		   });	
		// Indexer.name is the second and last feature with unique "true".
		addAnnotation
		  (getIndexer_Name(), 
		   source, 
		   new String[] {
			 "unique", "true",
			 "visibility", "DEFAULT"
		   });	
		// Both forTypes lists and the fields list of the description classes are annotated.
		// ContentType.name and Ancestor.href follow.
		addAnnotation
		  (getDefaultTextDescription_ForTypes(), 
		   source, 
		   new String[] {
			 "unique", "false",
			 "visibility", "DEFAULT"
		   });	
		addAnnotation
		  (getFieldsTextDescription_Fields(), 
		   source, 
		   new String[] {
			 "unique", "false",
			 "visibility", "DEFAULT"
		   });	
		addAnnotation
		  (getFieldsTextDescription_ForTypes(), 
		   source, 
		   new String[] {
			 "unique", "false",
			 "visibility", "DEFAULT"
		   });	
		addAnnotation
		  (getContentType_Name(), 
		   source, 
		   new String[] {
			 "unique", "false",
			 "visibility", "DEFAULT"
		   });	
		addAnnotation
		  (getAncestor_Href(), 
		   source, 
		   new String[] {
			 "unique", "false",
			 "visibility", "DEFAULT"
		   });	
	}

	/**
	 * Most teamAttribute entries carry the same four pairs with dbStringSize "SMALL". Some
	 * references, such as creator, mediaResource, indexDescriptions, indexerXml and the
	 * XMLTextSchema references, get entries here as well.
	 */
	protected void createTeamAttributeAnnotations() {
		String source = "teamAttribute";	
		addAnnotation
		  (getResource_Uri(), 
		   source, 
		   new String[] {
			 "belongsToHandle", "false",
			 "dbStringSize", "SMALL",
			 "id", "false",
			 "minRetrievalProfile", "LARGE"
		   });	
		addAnnotation
		  (getResource_ContentType(), 
		   source, 
		   new String[] {
			 "belongsToHandle", "false",
			 "dbStringSize", "SMALL",
			 "id", "false",
			 "minRetrievalProfile", "LARGE"
		   });	
		addAnnotation
		  (getResource_Parent(), 
		   source, 
		   new String[] {
			 "belongsToHandle", "false",
			 "dbStringSize", "SMALL",
			 "id", "false",
			 "minRetrievalProfile", "LARGE"
		   });	
		addAnnotation
		  (getResource_Archived(), 
		   source, 
		   new String[] {
			 "belongsToHandle", "false",
			 "dbStringSize", "SMALL",
			 "id", "false",
			 "minRetrievalProfile", "LARGE"
		   });	
		addAnnotation
		  (getResource_ContextUri(), 
		   source, 
		   new String[] {
			 "belongsToHandle", "false",
			 "dbStringSize", "SMALL",
			 "id", "false",
			 "minRetrievalProfile", "LARGE"
		   });	
		addAnnotation
		  (getResource_Creator(), 
		   source, 
		   new String[] {
			 "belongsToHandle", "false",
			 "dbStringSize", "SMALL",
			 "id", "false",
			 "minRetrievalProfile", "LARGE"
		   });	
		addAnnotation
		  (getResource_Created(), 
		   source, 
		   new String[] {
			 "belongsToHandle", "false",
			 "dbStringSize", "SMALL",
			 "id", "false",
			 "minRetrievalProfile", "LARGE"
		   });	
		addAnnotation
		  (getResource_MergePredecessorUri(), 
		   source, 
		   new String[] {
			 "belongsToHandle", "false",
			 "dbStringSize", "SMALL",
			 "id", "false",
			 "minRetrievalProfile", "LARGE"
		   });	
		addAnnotation
		  (getResource_CopiedFromUri(), 
		   source, 
		   new String[] {
			 "belongsToHandle", "false",
			 "dbStringSize", "SMALL",
			 "id", "false",
			 "minRetrievalProfile", "LARGE"
		   });	
		addAnnotation
		  (getAtomCollection_Title(), 
		   source, 
		   new String[] {
			 "belongsToHandle", "false",
			 "dbStringSize", "SMALL",
			 "id", "false",
			 "minRetrievalProfile", "LARGE"
		   });	
		addAnnotation
		  (getAtomEntry_MediaResource(), 
		   source, 
		   new String[] {
			 "belongsToHandle", "false",
			 "dbStringSize", "SMALL",
			 "id", "false",
			 "minRetrievalProfile", "LARGE"
		   });	
		addAnnotation
		  (getJrsLink_Rel(), 
		   source, 
		   new String[] {
			 "belongsToHandle", "false",
			 "dbStringSize", "SMALL",
			 "id", "false",
			 "minRetrievalProfile", "LARGE"
		   });	
		addAnnotation
		  (getJrsLink_Href(), 
		   source, 
		   new String[] {
			 "belongsToHandle", "false",
			 "dbStringSize", "SMALL",
			 "id", "false",
			 "minRetrievalProfile", "LARGE"
		   });	
		addAnnotation
		  (getJrsLink_ContentType(), 
		   source, 
		   new String[] {
			 "belongsToHandle", "false",
			 "dbStringSize", "SMALL",
			 "id", "false",
			 "minRetrievalProfile", "LARGE"
		   });	
		addAnnotation
		  (getXMLSchema_Namespace(), 
		   source, 
		   new String[] {
			 "belongsToHandle", "false",
			 "dbStringSize", "SMALL",
			 "id", "false",
			 "minRetrievalProfile", "LARGE"
		   });	
		addAnnotation
		  (getXMLSchema_OnlyForType(), 
		   source, 
		   new String[] {
			 "belongsToHandle", "false",
			 "dbStringSize", "SMALL",
			 "id", "false",
			 "minRetrievalProfile", "LARGE"
		   });	
		addAnnotation
		  (getXMLSchema_IndexDescriptions(), 
		   source, 
		   new String[] {
			 "belongsToHandle", "false",
			 "dbStringSize", "SMALL",
			 "id", "false",
			 "minRetrievalProfile", "LARGE"
		   });	
		addAnnotation
		  (getXMLSchema_UriFriendlyNamespace(), 
		   source, 
		   new String[] {
			 "belongsToHandle", "false",
			 "dbStringSize", "SMALL",
			 "id", "false",
			 "minRetrievalProfile", "LARGE"
		   });	
		addAnnotation
		  (getXMLSchema_IndexerXml(), 
		   source, 
		   new String[] {
			 "belongsToHandle", "false",
			 "dbStringSize", "SMALL",
			 "id", "false",
			 "minRetrievalProfile", "LARGE"
		   });	
		addAnnotation
		  (getIndexDescription_Element(), 
		   source, 
		   new String[] {
			 "belongsToHandle", "false",
			 "dbStringSize", "SMALL",
			 "id", "false",
			 "minRetrievalProfile", "LARGE"
		   });	
		addAnnotation
		  (getIndexDescription_SecondaryResource(), 
		   source, 
		   new String[] {
			 "belongsToHandle", "false",
			 "dbStringSize", "SMALL",
			 "id", "false",
			 "minRetrievalProfile", "LARGE"
		   });	
		addAnnotation
		  (getIndexDescription_Predicate(), 
		   source, 
		   new String[] {
			 "belongsToHandle", "false",
			 "dbStringSize", "SMALL",
			 "id", "false",
			 "minRetrievalProfile", "LARGE"
		   });	
		addAnnotation
		  (getIndexDescription_Object(), 
		   source, 
		   new String[] {
			 "belongsToHandle", "false",
			 "dbStringSize", "SMALL",
			 "id", "false",
			 "minRetrievalProfile", "LARGE"
		   });	
		addAnnotation
		  (getIndexDescription_PropertyGroup(), 
		   source, 
		   new String[] {
			 "belongsToHandle", "false",
			 "dbStringSize", "SMALL",
			 "id", "false",
			 "minRetrievalProfile", "LARGE"
		   });	
		// StringTriple.object and UrlTriple.object get a single pair, setting dbStringSize to
		// "MEDIUM". No other key is set on them.
		addAnnotation
		  (getStringTriple_Object(), 
		   source, 
		   new String[] {
			 "dbStringSize", "MEDIUM"
		   });	
		addAnnotation
		  (getUrlTriple_Object(), 
		   source, 
		   new String[] {
			 "dbStringSize", "MEDIUM"
		   });	
		addAnnotation
		  (getXMLTextSchema_DefaultText(), 
		   source, 
		   new String[] {
			 "belongsToHandle", "false",
			 "dbStringSize", "SMALL",
			 "id", "false",
			 "minRetrievalProfile", "LARGE"
		   });	
		addAnnotation
		  (getXMLTextSchema_Fields(), 
		   source, 
		   new String[] {
			 "belongsToHandle", "false",
			 "dbStringSize", "SMALL",
			 "id", "false",
			 "minRetrievalProfile", "LARGE"
		   });	
		addAnnotation
		  (getXMLTextSchema_SchemaXml(), 
		   source, 
		   new String[] {
			 "belongsToHandle", "false",
			 "dbStringSize", "SMALL",
			 "id", "false",
			 "minRetrievalProfile", "LARGE"
		   });	
		// DefaultTextDescription.index, an enum-typed attribute, gets the same four-pair set as
		// the String attributes.
		addAnnotation
		  (getDefaultTextDescription_Index(), 
		   source, 
		   new String[] {
			 "belongsToHandle", "false",
			 "dbStringSize", "SMALL",
			 "id", "false",
			 "minRetrievalProfile", "LARGE"
		   });	
		addAnnotation
		  (getFieldsTextDescription_Namespace(), 
		   source, 
		   new String[] {
			 "belongsToHandle", "false",
			 "dbStringSize", "SMALL",
			 "id", "false",
			 "minRetrievalProfile", "LARGE"
		   });	
		addAnnotation
		  (getAncestor_Href(), 
		   source, 
		   new String[] {
			 "belongsToHandle", "false",
			 "dbStringSize", "SMALL",
			 "id", "false",
			 "minRetrievalProfile", "LARGE"
		   });	
	}

	/**
	 * Each teamReference entry carries three pairs: belongsToHandle and forceNonHandleType both
	 * "false", and minRetrievalProfile "LARGE". Of Resource's references, content,
	 * referencedResource, links and ancestors are listed here. creator appears only under
	 * teamAttribute.
	 */
	protected void createTeamReferenceAnnotations() {
		String source = "teamReference";	
		addAnnotation
		  (getResource_Content(), 
		   source, 
		   new String[] {
			 "belongsToHandle", "false",
			 "forceNonHandleType", "false",
			 "minRetrievalProfile", "LARGE"
		   });	
		addAnnotation
		  (getResource_ReferencedResource(), 
		   source, 
		   new String[] {
			 "belongsToHandle", "false",
			 "forceNonHandleType", "false",
			 "minRetrievalProfile", "LARGE"
		   });	
		addAnnotation
		  (getResource_Links(), 
		   source, 
		   new String[] {
			 "belongsToHandle", "false",
			 "forceNonHandleType", "false",
			 "minRetrievalProfile", "LARGE"
		   });	
		addAnnotation
		  (getResource_Ancestors(), 
		   source, 
		   new String[] {
			 "belongsToHandle", "false",
			 "forceNonHandleType", "false",
			 "minRetrievalProfile", "LARGE"
		   });	
		addAnnotation
		  (getAtomEntry_MediaResource(), 
		   source, 
		   new String[] {
			 "belongsToHandle", "false",
			 "forceNonHandleType", "false",
			 "minRetrievalProfile", "LARGE"
		   });	
		addAnnotation
		  (getXMLSchema_IndexDescriptions(), 
		   source, 
		   new String[] {
			 "belongsToHandle", "false",
			 "forceNonHandleType", "false",
			 "minRetrievalProfile", "LARGE"
		   });	
		addAnnotation
		  (getXMLSchema_IndexerXml(), 
		   source, 
		   new String[] {
			 "belongsToHandle", "false",
			 "forceNonHandleType", "false",
			 "minRetrievalProfile", "LARGE"
		   });	
		// IndexEntry's resource and indexer references are listed, but its five triple-list
		// references are not.
		addAnnotation
		  (getIndexEntry_Resource(), 
		   source, 
		   new String[] {
			 "belongsToHandle", "false",
			 "forceNonHandleType", "false",
			 "minRetrievalProfile", "LARGE"
		   });	
		addAnnotation
		  (getIndexEntry_Indexer(), 
		   source, 
		   new String[] {
			 "belongsToHandle", "false",
			 "forceNonHandleType", "false",
			 "minRetrievalProfile", "LARGE"
		   });	
		addAnnotation
		  (getXMLTextSchema_DefaultText(), 
		   source, 
		   new String[] {
			 "belongsToHandle", "false",
			 "forceNonHandleType", "false",
			 "minRetrievalProfile", "LARGE"
		   });	
		addAnnotation
		  (getXMLTextSchema_Fields(), 
		   source, 
		   new String[] {
			 "belongsToHandle", "false",
			 "forceNonHandleType", "false",
			 "minRetrievalProfile", "LARGE"
		   });	
		addAnnotation
		  (getXMLTextSchema_SchemaXml(), 
		   source, 
		   new String[] {
			 "belongsToHandle", "false",
			 "forceNonHandleType", "false",
			 "minRetrievalProfile", "LARGE"
		   });	
	}

	/**
	 * An empty details array attaches an annotation with this source and no entries, so its
	 * presence alone is the marker. The twelve classes listed are exactly the twelve classes that
	 * extend the repository Helper.
	 */
	protected void createComAnnotations() {
		String source = "com.ibm.team.codegen.helperTypeMarker";	
		addAnnotation
		  (jrsLinkEClass, 
		   source, 
		   new String[] {
		   });	
		addAnnotation
		  (stringTripleEClass, 
		   source, 
		   new String[] {
		   });	
		addAnnotation
		  (integerTripleEClass, 
		   source, 
		   new String[] {
		   });	
		addAnnotation
		  (timestampTripleEClass, 
		   source, 
		   new String[] {
		   });	
		addAnnotation
		  (booleanTripleEClass, 
		   source, 
		   new String[] {
		   });	
		addAnnotation
		  (urlTripleEClass, 
		   source, 
		   new String[] {
		   });	
		addAnnotation
		  (memberNamingPolicyEClass, 
		   source, 
		   new String[] {
		   });	
		addAnnotation
		  (fieldDescriptionEClass, 
		   source, 
		   new String[] {
		   });	
		addAnnotation
		  (contentTypeEClass, 
		   source, 
		   new String[] {
		   });	
		addAnnotation
		  (ancestorEClass, 
		   source, 
		   new String[] {
		   });	
		addAnnotation
		  (contentPolicyEClass, 
		   source, 
		   new String[] {
		   });	
		addAnnotation
		  (validationRuleEClass, 
		   source, 
		   new String[] {
		   });	
	}

}
