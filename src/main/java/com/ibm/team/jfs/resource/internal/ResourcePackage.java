/*
 * Declares the EMF package interface of the resource model. It has one getter per class,
 * attribute, reference and enum, plus a factory getter, and each is answered by the single
 * eINSTANCE that ResourcePackageImpl.init() returns. Callers either call a getter on eINSTANCE or
 * read the matching constant in Literals, which is filled from those same getters. The int
 * constants give the feature ids of three classes. The first use of this interface runs init()
 * once, so a failure there surfaces as an initialization error on that first use rather than
 * later.
 */
package com.ibm.team.jfs.resource.internal;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EEnum;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;

import com.ibm.team.jfs.resource.internal.impl.ResourcePackageImpl;

/**
 * The metadata of the resource model ("com.ibm.team.jfs.resource"): its classes, their features
 * and enums, as {@link ResourcePackageImpl} builds them. The feature ids are those that
 * ResourcePackageImpl.createPackageContents gives the features (a Helper's own features start at
 * 1, a SimpleItem's at 17).
 */
public interface ResourcePackage extends EPackage {

	/** The one instance, built and registered on first use. */
	ResourcePackage eINSTANCE = ResourcePackageImpl.init();

	/**
	 * Feature ids of DefaultTextDescription, in the same order as its getters below: Index is 17
	 * and ForTypes is the next, 18.
	 */
	int DEFAULT_TEXT_DESCRIPTION__INDEX = 17;
	int DEFAULT_TEXT_DESCRIPTION__FOR_TYPES = 18;

	/**
	 * Feature ids are counted per class, so FieldsTextDescription can also start at 17 without
	 * clashing with DefaultTextDescription: Namespace 17, Fields 18, ForTypes 19.
	 */
	int FIELDS_TEXT_DESCRIPTION__NAMESPACE = 17;
	int FIELDS_TEXT_DESCRIPTION__FIELDS = 18;
	int FIELDS_TEXT_DESCRIPTION__FOR_TYPES = 19;

	/**
	 * FieldDescription's ids start at 1 (Match 1, Name 2, Weight 3), following the order of its
	 * getters below.
	 */
	int FIELD_DESCRIPTION__MATCH = 1;
	int FIELD_DESCRIPTION__NAME = 2;
	int FIELD_DESCRIPTION__WEIGHT = 3;

	/**
	 * An EClass getter returns the class itself, and a getter named Class_Feature returns that
	 * class's attribute or reference, so getResource_Uri is an attribute of the class that
	 * getResource returns.
	 */
	EClass getResource();
	EAttribute getResource_Uri();
	EReference getResource_Content();
	EAttribute getResource_ContentType();
	EAttribute getResource_Archived();
	EAttribute getResource_ContextUri();
	EReference getResource_Creator();
	EAttribute getResource_Created();
	EReference getResource_Ancestors();
	EAttribute getResource_MergePredecessorUri();
	EAttribute getResource_CopiedFromUri();
	EAttribute getResource_ExpiresOn();
	EReference getResource_StorageArea();
	EAttribute getResource_ChangeId();
	/**
	 * Resource is followed by its handle, handle facade and facade classes; XMLSchema,
	 * IndexDescription, IndexEntry, Indexer and ApplicationStorageArea have the same three, while
	 * XMLTextSchema, DefaultTextDescription, FieldsTextDescription, Configuration and Version have
	 * only a handle class.
	 */
	EClass getResourceHandle();
	EClass getResourceHandleFacade();
	EClass getResourceFacade();
	EClass getXMLSchema();
	EAttribute getXMLSchema_Namespace();
	EAttribute getXMLSchema_OnlyForType();
	EReference getXMLSchema_IndexDescriptions();
	EAttribute getXMLSchema_UriFriendlyNamespace();
	EReference getXMLSchema_IndexerXml();
	EClass getXMLSchemaHandle();
	EClass getXMLSchemaHandleFacade();
	EClass getXMLSchemaFacade();
	EClass getIndexDescription();
	EAttribute getIndexDescription_Element();
	EAttribute getIndexDescription_SecondaryResource();
	EAttribute getIndexDescription_Predicate();
	EAttribute getIndexDescription_Object();
	EAttribute getIndexDescription_ObjectType();
	EAttribute getIndexDescription_PropertyGroup();
	EClass getIndexDescriptionHandle();
	EClass getIndexDescriptionHandleFacade();
	EClass getIndexDescriptionFacade();
	/**
	 * Five triple classes, one per object kind (string, integer, timestamp, boolean, URL), and
	 * each has the same three attributes: SubjectId, Predicate and Object.
	 */
	EClass getStringTriple();
	EAttribute getStringTriple_SubjectId();
	EAttribute getStringTriple_Predicate();
	EAttribute getStringTriple_Object();
	EClass getIntegerTriple();
	EAttribute getIntegerTriple_SubjectId();
	EAttribute getIntegerTriple_Predicate();
	EAttribute getIntegerTriple_Object();
	EClass getTimestampTriple();
	EAttribute getTimestampTriple_SubjectId();
	EAttribute getTimestampTriple_Predicate();
	EAttribute getTimestampTriple_Object();
	EClass getBooleanTriple();
	EAttribute getBooleanTriple_SubjectId();
	EAttribute getBooleanTriple_Predicate();
	EAttribute getBooleanTriple_Object();
	EClass getUrlTriple();
	EAttribute getUrlTriple_SubjectId();
	EAttribute getUrlTriple_Predicate();
	EAttribute getUrlTriple_Object();
	/**
	 * IndexEntry has one reference per triple kind, in addition to its subject id, its resource,
	 * its indexer and a property group.
	 */
	EClass getIndexEntry();
	EReference getIndexEntry_InternalStringTriples();
	EReference getIndexEntry_InternalTimestampTriples();
	EReference getIndexEntry_InternalBooleanTriples();
	EReference getIndexEntry_InternalIntegerTriples();
	EReference getIndexEntry_InternalUrlTriples();
	EAttribute getIndexEntry_SubjectId();
	EReference getIndexEntry_Resource();
	EReference getIndexEntry_Indexer();
	EAttribute getIndexEntry_PropertyGroup();
	EClass getIndexEntryHandle();
	EClass getIndexEntryHandleFacade();
	EClass getIndexEntryFacade();
	EClass getIndexer();
	EAttribute getIndexer_Name();
	EClass getIndexerHandle();
	EClass getIndexerHandleFacade();
	EClass getIndexerFacade();
	EClass getMemberNamingPolicy();
	EAttribute getMemberNamingPolicy_Scheme();
	EAttribute getMemberNamingPolicy_EntryPath();
	EAttribute getMemberNamingPolicy_MediaPath();
	EAttribute getMemberNamingPolicy_ClashPolicy();
	EAttribute getMemberNamingPolicy_SerialCounter();
	/**
	 * XMLTextSchema points to its default text description and its field descriptions by
	 * reference, and its schema XML is also a reference rather than an attribute.
	 */
	EClass getXMLTextSchema();
	EReference getXMLTextSchema_DefaultText();
	EReference getXMLTextSchema_Fields();
	EReference getXMLTextSchema_SchemaXml();
	EClass getXMLTextSchemaHandle();
	EClass getDefaultTextDescription();
	EAttribute getDefaultTextDescription_Index();
	EReference getDefaultTextDescription_ForTypes();
	EClass getDefaultTextDescriptionHandle();
	EClass getFieldsTextDescription();
	EAttribute getFieldsTextDescription_Namespace();
	EReference getFieldsTextDescription_Fields();
	EReference getFieldsTextDescription_ForTypes();
	EClass getFieldsTextDescriptionHandle();
	EClass getFieldDescription();
	EAttribute getFieldDescription_Match();
	EAttribute getFieldDescription_Name();
	EAttribute getFieldDescription_Weight();
	EClass getContentType();
	EAttribute getContentType_Name();
	EClass getAncestor();
	EAttribute getAncestor_Href();
	EClass getApplicationStorageArea();
	EAttribute getApplicationStorageArea_AuthKey();
	EClass getApplicationStorageAreaHandle();
	EClass getApplicationStorageAreaHandleFacade();
	EClass getApplicationStorageAreaFacade();
	EClass getConfiguration();
	EAttribute getConfiguration_Name();
	EReference getConfiguration_Parent();
	EAttribute getConfiguration_CreationTime();
	EAttribute getConfiguration_Type();
	EClass getConfigurationHandle();
	EClass getVersion();
	EReference getVersion_Configuration();
	EReference getVersion_ChangeSet();
	EAttribute getVersion_Concept();
	EAttribute getVersion_Version();
	EAttribute getVersion_Storage();
	EAttribute getVersion_IsCurrent();
	EAttribute getVersion_IsDeleted();
	EAttribute getVersion_IsUnreferenced();
	EAttribute getVersion_CreationTime();
	EClass getVersionHandle();
	/**
	 * Enums of the model, reached like the classes through eINSTANCE.
	 */
	EEnum getIndexType();
	EEnum getDefaultTextIndexType();
	EEnum getConfigurationType();
	/**
	 * The factory of this package's model, answered by the same eINSTANCE.
	 */
	ResourceFactory getResourceFactory();

	/** The classes and features of the model, as constants. */
	interface Literals {
		/**
		 * Every constant here is read from eINSTANCE when Literals is first initialized, and that
		 * forces ResourcePackage and so ResourcePackageImpl.init() first. Only some features have
		 * a constant, for example RESOURCE__URI but none for Resource's Content; the rest are
		 * reached through the getters.
		 */
		EClass RESOURCE = eINSTANCE.getResource();
		EAttribute RESOURCE__URI = eINSTANCE.getResource_Uri();
		EClass RESOURCE_HANDLE = eINSTANCE.getResourceHandle();
		EClass XML_SCHEMA = eINSTANCE.getXMLSchema();
		EAttribute XML_SCHEMA__NAMESPACE = eINSTANCE.getXMLSchema_Namespace();
		EClass XML_SCHEMA_HANDLE = eINSTANCE.getXMLSchemaHandle();
		EClass INDEX_DESCRIPTION = eINSTANCE.getIndexDescription();
		EAttribute INDEX_DESCRIPTION__ELEMENT = eINSTANCE.getIndexDescription_Element();
		EClass INDEX_DESCRIPTION_HANDLE = eINSTANCE.getIndexDescriptionHandle();
		EClass STRING_TRIPLE = eINSTANCE.getStringTriple();
		EAttribute STRING_TRIPLE__SUBJECT_ID = eINSTANCE.getStringTriple_SubjectId();
		EClass INTEGER_TRIPLE = eINSTANCE.getIntegerTriple();
		EAttribute INTEGER_TRIPLE__SUBJECT_ID = eINSTANCE.getIntegerTriple_SubjectId();
		EClass TIMESTAMP_TRIPLE = eINSTANCE.getTimestampTriple();
		EAttribute TIMESTAMP_TRIPLE__SUBJECT_ID = eINSTANCE.getTimestampTriple_SubjectId();
		EClass BOOLEAN_TRIPLE = eINSTANCE.getBooleanTriple();
		EAttribute BOOLEAN_TRIPLE__SUBJECT_ID = eINSTANCE.getBooleanTriple_SubjectId();
		EClass URL_TRIPLE = eINSTANCE.getUrlTriple();
		EAttribute URL_TRIPLE__SUBJECT_ID = eINSTANCE.getUrlTriple_SubjectId();
		EClass INDEX_ENTRY = eINSTANCE.getIndexEntry();
		EReference INDEX_ENTRY__INTERNAL_STRING_TRIPLES = eINSTANCE.getIndexEntry_InternalStringTriples();
		EClass INDEX_ENTRY_HANDLE = eINSTANCE.getIndexEntryHandle();
		EClass INDEXER = eINSTANCE.getIndexer();
		EAttribute INDEXER__NAME = eINSTANCE.getIndexer_Name();
		EClass INDEXER_HANDLE = eINSTANCE.getIndexerHandle();
		EClass MEMBER_NAMING_POLICY = eINSTANCE.getMemberNamingPolicy();
		EAttribute MEMBER_NAMING_POLICY__SCHEME = eINSTANCE.getMemberNamingPolicy_Scheme();
		EClass XML_TEXT_SCHEMA = eINSTANCE.getXMLTextSchema();
		EReference XML_TEXT_SCHEMA__DEFAULT_TEXT = eINSTANCE.getXMLTextSchema_DefaultText();
		EClass XML_TEXT_SCHEMA_HANDLE = eINSTANCE.getXMLTextSchemaHandle();
		EClass DEFAULT_TEXT_DESCRIPTION = eINSTANCE.getDefaultTextDescription();
		EAttribute DEFAULT_TEXT_DESCRIPTION__INDEX = eINSTANCE.getDefaultTextDescription_Index();
		EClass DEFAULT_TEXT_DESCRIPTION_HANDLE = eINSTANCE.getDefaultTextDescriptionHandle();
		EClass FIELDS_TEXT_DESCRIPTION = eINSTANCE.getFieldsTextDescription();
		EAttribute FIELDS_TEXT_DESCRIPTION__NAMESPACE = eINSTANCE.getFieldsTextDescription_Namespace();
		EClass FIELDS_TEXT_DESCRIPTION_HANDLE = eINSTANCE.getFieldsTextDescriptionHandle();
		EClass FIELD_DESCRIPTION = eINSTANCE.getFieldDescription();
		EAttribute FIELD_DESCRIPTION__MATCH = eINSTANCE.getFieldDescription_Match();
		EClass CONTENT_TYPE = eINSTANCE.getContentType();
		EAttribute CONTENT_TYPE__NAME = eINSTANCE.getContentType_Name();
		EClass ANCESTOR = eINSTANCE.getAncestor();
		EAttribute ANCESTOR__HREF = eINSTANCE.getAncestor_Href();
		EClass APPLICATION_STORAGE_AREA = eINSTANCE.getApplicationStorageArea();
		EAttribute APPLICATION_STORAGE_AREA__AUTH_KEY = eINSTANCE.getApplicationStorageArea_AuthKey();
		EClass APPLICATION_STORAGE_AREA_HANDLE = eINSTANCE.getApplicationStorageAreaHandle();
		EClass CONFIGURATION = eINSTANCE.getConfiguration();
		EAttribute CONFIGURATION__NAME = eINSTANCE.getConfiguration_Name();
		EClass CONFIGURATION_HANDLE = eINSTANCE.getConfigurationHandle();
		EClass VERSION = eINSTANCE.getVersion();
		EReference VERSION__CONFIGURATION = eINSTANCE.getVersion_Configuration();
		EClass VERSION_HANDLE = eINSTANCE.getVersionHandle();
	}
}
