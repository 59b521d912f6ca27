package com.ibm.team.jrs.internal;

import com.ibm.team.jrs.internal.impl.JrsFactoryImpl;

import org.eclipse.emf.ecore.EFactory;

/**
 * The <b>Factory </b> for the model.
 * It provides a create method for each non-abstract class of the model.
 *
 * @generated
 */
public interface JrsFactory extends EFactory {
    /**
     * The singleton instance of the factory.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * 
     */
    JrsFactory eINSTANCE = JrsFactoryImpl.init();

    /**
     * Returns a new object of class '<em>Resource</em>'.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return a new object of class '<em>Resource</em>'.
     * 
     */
    Resource createResource();

    /**
     * Returns a new object of class '<em>Resource Handle</em>'.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return a new object of class '<em>Resource Handle</em>'.
     * 
     */
    ResourceHandle createResourceHandle();

    /**
     * Returns a new object of class '<em>Atom Collection</em>'.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return a new object of class '<em>Atom Collection</em>'.
     * 
     */
    AtomCollection createAtomCollection();

    /**
     * Returns a new object of class '<em>Atom Collection Handle</em>'.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return a new object of class '<em>Atom Collection Handle</em>'.
     * 
     */
    AtomCollectionHandle createAtomCollectionHandle();

    /**
     * Returns a new object of class '<em>Atom Entry</em>'.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return a new object of class '<em>Atom Entry</em>'.
     * 
     */
    AtomEntry createAtomEntry();

    /**
     * Returns a new object of class '<em>Atom Entry Handle</em>'.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return a new object of class '<em>Atom Entry Handle</em>'.
     * 
     */
    AtomEntryHandle createAtomEntryHandle();

    /**
     * Returns a new object of class '<em>Link</em>'.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return a new object of class '<em>Link</em>'.
     * 
     */
    JrsLink createJrsLink();

    /**
     * Returns a new object of class '<em>XML Schema</em>'.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return a new object of class '<em>XML Schema</em>'.
     * 
     */
    XMLSchema createXMLSchema();

    /**
     * Returns a new object of class '<em>XML Schema Handle</em>'.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return a new object of class '<em>XML Schema Handle</em>'.
     * 
     */
    XMLSchemaHandle createXMLSchemaHandle();

    /**
     * Returns a new object of class '<em>Index Description</em>'.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return a new object of class '<em>Index Description</em>'.
     * 
     */
    IndexDescription createIndexDescription();

    /**
     * Returns a new object of class '<em>Index Description Handle</em>'.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return a new object of class '<em>Index Description Handle</em>'.
     * 
     */
    IndexDescriptionHandle createIndexDescriptionHandle();

    /**
     * Returns a new object of class '<em>String Triple</em>'.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return a new object of class '<em>String Triple</em>'.
     * 
     */
    StringTriple createStringTriple();

    /**
     * Returns a new object of class '<em>Integer Triple</em>'.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return a new object of class '<em>Integer Triple</em>'.
     * 
     */
    IntegerTriple createIntegerTriple();

    /**
     * Returns a new object of class '<em>Timestamp Triple</em>'.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return a new object of class '<em>Timestamp Triple</em>'.
     * 
     */
    TimestampTriple createTimestampTriple();

    /**
     * Returns a new object of class '<em>Boolean Triple</em>'.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return a new object of class '<em>Boolean Triple</em>'.
     * 
     */
    BooleanTriple createBooleanTriple();

    /**
     * Returns a new object of class '<em>Url Triple</em>'.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return a new object of class '<em>Url Triple</em>'.
     * 
     */
    UrlTriple createUrlTriple();

    /**
     * Returns a new object of class '<em>Index Entry</em>'.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return a new object of class '<em>Index Entry</em>'.
     * 
     */
    IndexEntry createIndexEntry();

    /**
     * Returns a new object of class '<em>Index Entry Handle</em>'.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return a new object of class '<em>Index Entry Handle</em>'.
     * 
     */
    IndexEntryHandle createIndexEntryHandle();

    /**
     * Returns a new object of class '<em>Indexer</em>'.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return a new object of class '<em>Indexer</em>'.
     * 
     */
    Indexer createIndexer();

    /**
     * Returns a new object of class '<em>Indexer Handle</em>'.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return a new object of class '<em>Indexer Handle</em>'.
     * 
     */
    IndexerHandle createIndexerHandle();

    /**
     * Returns a new object of class '<em>Member Naming Policy</em>'.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return a new object of class '<em>Member Naming Policy</em>'.
     * 
     */
    MemberNamingPolicy createMemberNamingPolicy();

    /**
     * Returns a new object of class '<em>XML Text Schema</em>'.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return a new object of class '<em>XML Text Schema</em>'.
     * 
     */
    XMLTextSchema createXMLTextSchema();

    /**
     * Returns a new object of class '<em>XML Text Schema Handle</em>'.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return a new object of class '<em>XML Text Schema Handle</em>'.
     * 
     */
    XMLTextSchemaHandle createXMLTextSchemaHandle();

    /**
     * Returns a new object of class '<em>Default Text Description</em>'.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return a new object of class '<em>Default Text Description</em>'.
     * 
     */
    DefaultTextDescription createDefaultTextDescription();

    /**
     * Returns a new object of class '<em>Default Text Description Handle</em>'.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return a new object of class '<em>Default Text Description Handle</em>'.
     * 
     */
    DefaultTextDescriptionHandle createDefaultTextDescriptionHandle();

    /**
     * Returns a new object of class '<em>Fields Text Description</em>'.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return a new object of class '<em>Fields Text Description</em>'.
     * 
     */
    FieldsTextDescription createFieldsTextDescription();

    /**
     * Returns a new object of class '<em>Fields Text Description Handle</em>'.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return a new object of class '<em>Fields Text Description Handle</em>'.
     * 
     */
    FieldsTextDescriptionHandle createFieldsTextDescriptionHandle();

    /**
     * Returns a new object of class '<em>Field Description</em>'.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return a new object of class '<em>Field Description</em>'.
     * 
     */
    FieldDescription createFieldDescription();

    /**
     * Returns a new object of class '<em>Content Type</em>'.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return a new object of class '<em>Content Type</em>'.
     * 
     */
    ContentType createContentType();

    /**
     * Returns a new object of class '<em>Ancestor</em>'.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return a new object of class '<em>Ancestor</em>'.
     * 
     */
    Ancestor createAncestor();

    /**
     * Returns a new object of class '<em>Content Policy</em>'.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return a new object of class '<em>Content Policy</em>'.
     * 
     */
    ContentPolicy createContentPolicy();

    /**
     * Returns a new object of class '<em>Validation Rule</em>'.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return a new object of class '<em>Validation Rule</em>'.
     * 
     */
    ValidationRule createValidationRule();

    /**
     * Returns the package supported by this factory.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @return the package supported by this factory.
     * 
     */
    JrsPackage getJrsPackage();

} //JrsFactory
