/*
 * Declares the factory for the resource package's model objects. It has one create method per
 * type, and most types are paired with a separate create method for their ...Handle type. It also
 * gives access to the package metadata.
 */
package com.ibm.team.jfs.resource.internal;

import com.ibm.team.jfs.resource.internal.impl.ResourceFactoryImpl;

import org.eclipse.emf.ecore.EFactory;

/**
 * Extends EFactory so EMF can also build these objects reflectively from their EClass. The shared
 * eINSTANCE constant is filled by ResourceFactoryImpl.init() when this interface is first
 * initialized, so the first read of eINSTANCE triggers that setup.
 */
public interface ResourceFactory extends EFactory {
    //Class Attributes
    ResourceFactory eINSTANCE = ResourceFactoryImpl.init();

    //Factory Methods
    
    Resource createResource();
    ResourceHandle createResourceHandle();
    XMLSchema createXMLSchema();
    XMLSchemaHandle createXMLSchemaHandle();
    IndexDescription createIndexDescription();
    IndexDescriptionHandle createIndexDescriptionHandle();
    StringTriple createStringTriple();
    IntegerTriple createIntegerTriple();
    TimestampTriple createTimestampTriple();
    BooleanTriple createBooleanTriple();
    UrlTriple createUrlTriple();
    IndexEntry createIndexEntry();
    IndexEntryHandle createIndexEntryHandle();
    Indexer createIndexer();
    IndexerHandle createIndexerHandle();
    MemberNamingPolicy createMemberNamingPolicy();
    XMLTextSchema createXMLTextSchema();
    XMLTextSchemaHandle createXMLTextSchemaHandle();
    DefaultTextDescription createDefaultTextDescription();
    DefaultTextDescriptionHandle createDefaultTextDescriptionHandle();
    FieldsTextDescription createFieldsTextDescription();
    FieldsTextDescriptionHandle createFieldsTextDescriptionHandle();
    FieldDescription createFieldDescription();
    ContentType createContentType();
    Ancestor createAncestor();
    ApplicationStorageArea createApplicationStorageArea();
    ApplicationStorageAreaHandle createApplicationStorageAreaHandle();
    Configuration createConfiguration();
    ConfigurationHandle createConfigurationHandle();
    Version createVersion();
    VersionHandle createVersionHandle();
    
    /**
     * Returns the package this factory belongs to, typed as ResourcePackage rather than the
     * generic EPackage.
     */
    ResourcePackage getResourcePackage();
}
