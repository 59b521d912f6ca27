/*
 * Exposes the metadata of the resource server's model as EMF objects: one EClass per model class,
 * and for some classes one EAttribute or EReference per listed feature. The single instance in
 * eINSTANCE comes from JrsPackageImpl.init(), run when the interface is initialized, which happens
 * the first time eINSTANCE or a Literals constant is read. Literals copies each getter's answer
 * into a constant, so code can name a class or feature without calling through eINSTANCE. A new
 * class or feature needs both a getter here and a matching constant in Literals.
 */
package com.ibm.team.jrs.internal;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;

import com.ibm.team.jrs.internal.impl.JrsPackageImpl;

/**
 * The metadata of the resource server's model ("com.ibm.team.jrs"): its classes and the features
 * that the model's implementation classes and the item types ask for, as {@link JrsPackageImpl}
 * builds them.
 */
public interface JrsPackage extends EPackage {

	/** The one instance, built and registered on first use. */
	JrsPackage eINSTANCE = JrsPackageImpl.init();

	/**
	 * Getters come in a fixed pattern: getX answers the EClass of model class X, and getX_Feature
	 * answers that class's feature, typed EAttribute for a plain value and EReference for a link
	 * to another model object.
	 */
	EClass getResource();
	EAttribute getResource_Uri();
	/**
	 * The handle classes are separate EClasses that sit next to their full class and have no
	 * feature getters here.
	 */
	EClass getResourceHandle();
	EClass getAtomCollection();
	EAttribute getAtomCollection_Title();
	EClass getAtomCollectionHandle();
	EClass getAtomEntry();
	/**
	 * One of three features typed EReference, together with getIndexEntry_InternalStringTriples
	 * and getXMLTextSchema_DefaultText; every other feature getter answers an EAttribute.
	 */
	EReference getAtomEntry_MediaResource();
	EClass getAtomEntryHandle();
	EClass getJrsLink();
	EAttribute getJrsLink_Rel();
	EClass getXMLSchema();
	EAttribute getXMLSchema_Namespace();
	EClass getXMLSchemaHandle();
	EClass getIndexDescription();
	EAttribute getIndexDescription_Element();
	EClass getIndexDescriptionHandle();
	/**
	 * Five triple classes (string, integer, timestamp, boolean and URL) each have their own
	 * SubjectId getter, so code must ask the getter of the triple class it works with.
	 */
	EClass getStringTriple();
	EAttribute getStringTriple_SubjectId();
	EClass getIntegerTriple();
	EAttribute getIntegerTriple_SubjectId();
	EClass getTimestampTriple();
	EAttribute getTimestampTriple_SubjectId();
	EClass getBooleanTriple();
	EAttribute getBooleanTriple_SubjectId();
	EClass getUrlTriple();
	EAttribute getUrlTriple_SubjectId();
	EClass getIndexEntry();
	EReference getIndexEntry_InternalStringTriples();
	EClass getIndexEntryHandle();
	EClass getIndexer();
	EAttribute getIndexer_Name();
	EClass getIndexerHandle();
	EClass getMemberNamingPolicy();
	EAttribute getMemberNamingPolicy_Scheme();
	EClass getXMLTextSchema();
	EReference getXMLTextSchema_DefaultText();
	EClass getXMLTextSchemaHandle();
	EClass getDefaultTextDescription();
	EAttribute getDefaultTextDescription_Index();
	EClass getDefaultTextDescriptionHandle();
	EClass getFieldsTextDescription();
	EAttribute getFieldsTextDescription_Namespace();
	EClass getFieldsTextDescriptionHandle();
	EClass getFieldDescription();
	EAttribute getFieldDescription_Match();
	EClass getContentType();
	EAttribute getContentType_Name();
	EClass getAncestor();
	EAttribute getAncestor_Href();
	EClass getContentPolicy();
	EAttribute getContentPolicy_Accepts();
	EClass getValidationRule();
	EAttribute getValidationRule_ForType();

	/** The classes and features of the model, as constants. */
	interface Literals {
		/**
		 * Each constant is set once, when Literals is initialized, by reading eINSTANCE, which
		 * makes sure the package has been built first. Names follow the getters: the class in
		 * upper case with underscores, then a double underscore and the feature, so
		 * getAtomCollection_Title becomes ATOM_COLLECTION__TITLE.
		 */
		EClass RESOURCE = eINSTANCE.getResource();
		EAttribute RESOURCE__URI = eINSTANCE.getResource_Uri();
		EClass RESOURCE_HANDLE = eINSTANCE.getResourceHandle();
		EClass ATOM_COLLECTION = eINSTANCE.getAtomCollection();
		EAttribute ATOM_COLLECTION__TITLE = eINSTANCE.getAtomCollection_Title();
		EClass ATOM_COLLECTION_HANDLE = eINSTANCE.getAtomCollectionHandle();
		EClass ATOM_ENTRY = eINSTANCE.getAtomEntry();
		EReference ATOM_ENTRY__MEDIA_RESOURCE = eINSTANCE.getAtomEntry_MediaResource();
		EClass ATOM_ENTRY_HANDLE = eINSTANCE.getAtomEntryHandle();
		EClass JRS_LINK = eINSTANCE.getJrsLink();
		EAttribute JRS_LINK__REL = eINSTANCE.getJrsLink_Rel();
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
		/**
		 * Typed EReference, like its getter; a constant's type has to match the type its getter
		 * returns.
		 */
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
		EClass CONTENT_POLICY = eINSTANCE.getContentPolicy();
		EAttribute CONTENT_POLICY__ACCEPTS = eINSTANCE.getContentPolicy_Accepts();
		EClass VALIDATION_RULE = eINSTANCE.getValidationRule();
		/**
		 * The constants follow the getters one for one and in the same order; a getter added above
		 * needs its constant added here.
		 */
		EAttribute VALIDATION_RULE__FOR_TYPE = eINSTANCE.getValidationRule_ForType();
	}
}
