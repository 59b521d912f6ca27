/*
 * Builds the model objects and enum values of the resource package for EMF, turning a metaclass or
 * data type into a concrete instance by its classifier ID. Generic callers go through create,
 * createFromString and convertToString, which switch on the ID and delegate to one typed method
 * per class or enum. Code that knows the type can call those typed methods directly. init reuses
 * the factory registered for the package's namespace URI and builds a new one only when that
 * lookup yields nothing. The class keeps no state of its own beyond what EFactoryImpl holds, and
 * each typed create call returns a fresh object.
 */
package com.ibm.team.jfs.resource.internal.impl;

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

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EDataType;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.impl.EFactoryImpl;
import org.eclipse.emf.ecore.plugin.EcorePlugin;

public class ResourceFactoryImpl extends EFactoryImpl implements ResourceFactory {
	/**
	 * Prefers the factory already registered in the global EPackage registry under the package's
	 * namespace URI, so callers share one instance. If the lookup returns null, or throws (for
	 * example a ClassCastException when the registered factory is not a ResourceFactory), it falls
	 * back to a new, unregistered instance.
	 */
	public static ResourceFactory init() {
		try {
			ResourceFactory theResourceFactory = (ResourceFactory)EPackage.Registry.INSTANCE.getEFactory("com.ibm.team.jfs.resource"); 
			if (theResourceFactory != null) {
				return theResourceFactory;
			}
		}
		catch (Exception exception) {
			// A failed lookup is logged rather than rethrown, so init still returns a usable
			// factory.
			EcorePlugin.INSTANCE.log(exception);
		}
		return new ResourceFactoryImpl();
	}

	/**
	 * Public so init can fall back to it and other code can build one directly; it adds nothing to
	 * EFactoryImpl's setup.
	 */
	public ResourceFactoryImpl() {
		super();
	}

	/**
	 * Maps a metaclass to a new instance by its classifier ID within the package. Only the IDs
	 * listed here can be instantiated. Any other ID, such as 2 or 3, which have no case, reaches
	 * default and throws IllegalArgumentException naming the class. These case values must stay in
	 * step with the package's classifier numbering, so renumbering classifiers there means
	 * updating these cases too.
	 */
	public EObject create(EClass eClass) {
		switch (eClass.getClassifierID()) {
			case 0: return (EObject)createResource();
			case 1: return (EObject)createResourceHandle();
			case 4: return (EObject)createXMLSchema();
			case 5: return (EObject)createXMLSchemaHandle();
			case 8: return (EObject)createIndexDescription();
			case 9: return (EObject)createIndexDescriptionHandle();
			case 12: return (EObject)createStringTriple();
			case 13: return (EObject)createIntegerTriple();
			case 14: return (EObject)createTimestampTriple();
			case 15: return (EObject)createBooleanTriple();
			case 16: return (EObject)createUrlTriple();
			case 17: return (EObject)createIndexEntry();
			case 18: return (EObject)createIndexEntryHandle();
			case 21: return (EObject)createIndexer();
			case 22: return (EObject)createIndexerHandle();
			case 25: return (EObject)createMemberNamingPolicy();
			case 26: return (EObject)createXMLTextSchema();
			case 27: return (EObject)createXMLTextSchemaHandle();
			case 28: return (EObject)createDefaultTextDescription();
			case 29: return (EObject)createDefaultTextDescriptionHandle();
			case 30: return (EObject)createFieldsTextDescription();
			case 31: return (EObject)createFieldsTextDescriptionHandle();
			case 32: return (EObject)createFieldDescription();
			case 33: return (EObject)createContentType();
			case 34: return (EObject)createAncestor();
			case 35: return (EObject)createApplicationStorageArea();
			case 36: return (EObject)createApplicationStorageAreaHandle();
			case 39: return (EObject)createConfiguration();
			case 40: return (EObject)createConfigurationHandle();
			case 41: return (EObject)createVersion();
			case 42: return (EObject)createVersionHandle();
			default:
				throw new IllegalArgumentException("The class '" + eClass.getName() + "' is not a valid classifier");
		}
	}

	/**
	 * Parses a serialized value of one of the three enum data types, IDs 43 to 45, by delegating
	 * to its typed parser. Any other data type ID throws IllegalArgumentException naming the data
	 * type.
	 */
	public Object createFromString(EDataType eDataType, String initialValue) {
		switch (eDataType.getClassifierID()) {
			case 43:
				return createIndexTypeFromString(eDataType, initialValue);
			case 44:
				return createDefaultTextIndexTypeFromString(eDataType, initialValue);
			case 45:
				return createConfigurationTypeFromString(eDataType, initialValue);
			default:
				throw new IllegalArgumentException("The datatype '" + eDataType.getName() + "' is not a valid classifier");
		}
	}

	/**
	 * Handles the same three data type IDs as createFromString. Each typed converter returns null
	 * for a null value and the enumerator's toString otherwise. Any other ID throws.
	 */
	public String convertToString(EDataType eDataType, Object instanceValue) {
		switch (eDataType.getClassifierID()) {
			case 43:
				return convertIndexTypeToString(eDataType, instanceValue);
			case 44:
				return convertDefaultTextIndexTypeToString(eDataType, instanceValue);
			case 45:
				return convertConfigurationTypeToString(eDataType, instanceValue);
			default:
				throw new IllegalArgumentException("The datatype '" + eDataType.getName() + "' is not a valid classifier");
		}
	}

	/**
	 * Each typed create method below returns a new Impl instance on every call. Nothing is cached,
	 * so two calls never return the same object and the caller owns what it gets.
	 */
	public Resource createResource() {
		ResourceImpl resource = new ResourceImpl();
		return resource;
	}

	/**
	 * Handle variants are created exactly like the full objects; the factory does not link a new
	 * handle to any existing object.
	 */
	public ResourceHandle createResourceHandle() {
		ResourceHandleImpl resourceHandle = new ResourceHandleImpl();
		return resourceHandle;
	}

	public XMLSchema createXMLSchema() {
		XMLSchemaImpl xmlSchema = new XMLSchemaImpl();
		return xmlSchema;
	}

	public XMLSchemaHandle createXMLSchemaHandle() {
		XMLSchemaHandleImpl xmlSchemaHandle = new XMLSchemaHandleImpl();
		return xmlSchemaHandle;
	}

	public IndexDescription createIndexDescription() {
		IndexDescriptionImpl indexDescription = new IndexDescriptionImpl();
		return indexDescription;
	}

	public IndexDescriptionHandle createIndexDescriptionHandle() {
		IndexDescriptionHandleImpl indexDescriptionHandle = new IndexDescriptionHandleImpl();
		return indexDescriptionHandle;
	}

	public StringTriple createStringTriple() {
		StringTripleImpl stringTriple = new StringTripleImpl();
		return stringTriple;
	}

	public IntegerTriple createIntegerTriple() {
		IntegerTripleImpl integerTriple = new IntegerTripleImpl();
		return integerTriple;
	}

	public TimestampTriple createTimestampTriple() {
		TimestampTripleImpl timestampTriple = new TimestampTripleImpl();
		return timestampTriple;
	}

	public BooleanTriple createBooleanTriple() {
		BooleanTripleImpl booleanTriple = new BooleanTripleImpl();
		return booleanTriple;
	}

	public UrlTriple createUrlTriple() {
		UrlTripleImpl urlTriple = new UrlTripleImpl();
		return urlTriple;
	}

	public IndexEntry createIndexEntry() {
		IndexEntryImpl indexEntry = new IndexEntryImpl();
		return indexEntry;
	}

	public IndexEntryHandle createIndexEntryHandle() {
		IndexEntryHandleImpl indexEntryHandle = new IndexEntryHandleImpl();
		return indexEntryHandle;
	}

	public Indexer createIndexer() {
		IndexerImpl indexer = new IndexerImpl();
		return indexer;
	}

	public IndexerHandle createIndexerHandle() {
		IndexerHandleImpl indexerHandle = new IndexerHandleImpl();
		return indexerHandle;
	}

	public MemberNamingPolicy createMemberNamingPolicy() {
		MemberNamingPolicyImpl memberNamingPolicy = new MemberNamingPolicyImpl();
		return memberNamingPolicy;
	}

	public XMLTextSchema createXMLTextSchema() {
		XMLTextSchemaImpl xmlTextSchema = new XMLTextSchemaImpl();
		return xmlTextSchema;
	}

	public XMLTextSchemaHandle createXMLTextSchemaHandle() {
		XMLTextSchemaHandleImpl xmlTextSchemaHandle = new XMLTextSchemaHandleImpl();
		return xmlTextSchemaHandle;
	}

	public DefaultTextDescription createDefaultTextDescription() {
		DefaultTextDescriptionImpl defaultTextDescription = new DefaultTextDescriptionImpl();
		return defaultTextDescription;
	}

	public DefaultTextDescriptionHandle createDefaultTextDescriptionHandle() {
		DefaultTextDescriptionHandleImpl defaultTextDescriptionHandle = new DefaultTextDescriptionHandleImpl();
		return defaultTextDescriptionHandle;
	}

	public FieldsTextDescription createFieldsTextDescription() {
		FieldsTextDescriptionImpl fieldsTextDescription = new FieldsTextDescriptionImpl();
		return fieldsTextDescription;
	}

	public FieldsTextDescriptionHandle createFieldsTextDescriptionHandle() {
		FieldsTextDescriptionHandleImpl fieldsTextDescriptionHandle = new FieldsTextDescriptionHandleImpl();
		return fieldsTextDescriptionHandle;
	}

	public FieldDescription createFieldDescription() {
		FieldDescriptionImpl fieldDescription = new FieldDescriptionImpl();
		return fieldDescription;
	}

	public ContentType createContentType() {
		ContentTypeImpl contentType = new ContentTypeImpl();
		return contentType;
	}

	public Ancestor createAncestor() {
		AncestorImpl ancestor = new AncestorImpl();
		return ancestor;
	}

	public ApplicationStorageArea createApplicationStorageArea() {
		ApplicationStorageAreaImpl applicationStorageArea = new ApplicationStorageAreaImpl();
		return applicationStorageArea;
	}

	public ApplicationStorageAreaHandle createApplicationStorageAreaHandle() {
		ApplicationStorageAreaHandleImpl applicationStorageAreaHandle = new ApplicationStorageAreaHandleImpl();
		return applicationStorageAreaHandle;
	}

	public Configuration createConfiguration() {
		ConfigurationImpl configuration = new ConfigurationImpl();
		return configuration;
	}

	public ConfigurationHandle createConfigurationHandle() {
		ConfigurationHandleImpl configurationHandle = new ConfigurationHandleImpl();
		return configurationHandle;
	}

	public Version createVersion() {
		VersionImpl version = new VersionImpl();
		return version;
	}

	public VersionHandle createVersionHandle() {
		VersionHandleImpl versionHandle = new VersionHandleImpl();
		return versionHandle;
	}

	/**
	 * Looks the string up with IndexType.get and turns a null result into an
	 * IllegalArgumentException naming both the bad value and the data type. An unknown string
	 * therefore fails here instead of yielding a null field.
	 */
	public IndexType createIndexTypeFromString(EDataType eDataType, String initialValue) {
		IndexType result = IndexType.get(initialValue);
		if (result == null) throw new IllegalArgumentException("The value '" + initialValue + "' is not a valid enumerator of '" + eDataType.getName() + "'");
		return result;
	}

	/**
	 * Null stays null; any other value is rendered through its own toString.
	 */
	public String convertIndexTypeToString(EDataType eDataType, Object instanceValue) {
		return instanceValue == null ? null : instanceValue.toString();
	}

	/**
	 * Same check as createIndexTypeFromString: a null from DefaultTextIndexType.get becomes an
	 * IllegalArgumentException.
	 */
	public DefaultTextIndexType createDefaultTextIndexTypeFromString(EDataType eDataType, String initialValue) {
		DefaultTextIndexType result = DefaultTextIndexType.get(initialValue);
		if (result == null) throw new IllegalArgumentException("The value '" + initialValue + "' is not a valid enumerator of '" + eDataType.getName() + "'");
		return result;
	}

	public String convertDefaultTextIndexTypeToString(EDataType eDataType, Object instanceValue) {
		return instanceValue == null ? null : instanceValue.toString();
	}

	/**
	 * Same check as the other parsers: a null from ConfigurationType.get becomes an
	 * IllegalArgumentException.
	 */
	public ConfigurationType createConfigurationTypeFromString(EDataType eDataType, String initialValue) {
		ConfigurationType result = ConfigurationType.get(initialValue);
		if (result == null) throw new IllegalArgumentException("The value '" + initialValue + "' is not a valid enumerator of '" + eDataType.getName() + "'");
		return result;
	}

	public String convertConfigurationTypeToString(EDataType eDataType, Object instanceValue) {
		return instanceValue == null ? null : instanceValue.toString();
	}

	/**
	 * Returns the EPackage held by EFactoryImpl as a ResourcePackage. The cast throws
	 * ClassCastException if this factory is attached to some other package.
	 */
	public ResourcePackage getResourcePackage() {
		return (ResourcePackage)getEPackage();
	}

	/**
	 * Static shortcut to the package singleton, usable without a factory instance. Unlike
	 * getResourcePackage, it does not depend on which package this factory is attached to.
	 */
	public static ResourcePackage getPackage() {
		return ResourcePackage.eINSTANCE;
	}

}
