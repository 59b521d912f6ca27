/*
 * Builds the objects and enumeration values of the JRS model from its EMF metadata. Generic EMF
 * code calls create with an EClass, and a switch on the classifier ID picks one of the typed
 * create methods. Each of those returns a new implementation instance with no further setup.
 * createFromString and convertToString do the same for the two enumeration data types. init reuses
 * a factory already registered under the package key and builds a new one only when none is found
 * or the lookup fails. The classifier IDs in every switch must stay in step with the IDs the
 * package assigns, or the wrong object is built.
 */
package com.ibm.team.jrs.internal.impl;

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

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EDataType;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.impl.EFactoryImpl;
import org.eclipse.emf.ecore.plugin.EcorePlugin;

/**
 * An implementation of the model <b>Factory</b>.
 */
public class JrsFactoryImpl extends EFactoryImpl implements JrsFactory {
	/**
	 * Creates the default factory implementation.
	 */
	public static JrsFactory init() {
		// Any exception from the registry lookup or the cast is logged and swallowed, so init
		// never throws from here and never returns null: it returns either the registered factory
		// or a new one.
		try {
			// The cast throws ClassCastException if something other than a JrsFactory is
			// registered under this key; that case lands in the catch below and falls through to a
			// new instance.
			JrsFactory theJrsFactory = (JrsFactory)EPackage.Registry.INSTANCE.getEFactory("com.ibm.team.jrs"); 
			// A null result means no factory has been registered under this key yet.
			if (theJrsFactory != null) {
				return theJrsFactory;
			}
		}
		catch (Exception exception) {
			EcorePlugin.INSTANCE.log(exception);
		}
		// Reached when nothing was registered or the lookup threw; init does not register the new
		// instance in the registry.
		return new JrsFactoryImpl();
	}

	/**
	 * Creates an instance of the factory.
	 */
	public JrsFactoryImpl() {
		super();
	}

	/**
	 * Only the numeric classifier ID is checked, not the owning package, so the caller must pass
	 * an EClass of this package. An EClass from another package that happens to have ID 22 would
	 * still yield an IntegerTriple.
	 */
	public EObject create(EClass eClass) {
		// Classifier IDs of the instantiable classes in the package
		switch (eClass.getClassifierID()) {
			// IDs left out of the switch, such as 2, 3, 6, 7, 10 and 11, fall to the default
			// branch and throw instead of building an object.
			case 0: return (EObject)createResource();
			case 1: return (EObject)createResourceHandle();
			case 4: return (EObject)createAtomCollection();
			case 5: return (EObject)createAtomCollectionHandle();
			case 8: return (EObject)createAtomEntry();
			case 9: return (EObject)createAtomEntryHandle();
			case 12: return (EObject)createJrsLink();
			case 13: return (EObject)createXMLSchema();
			case 14: return (EObject)createXMLSchemaHandle();
			case 17: return (EObject)createIndexDescription();
			case 18: return (EObject)createIndexDescriptionHandle();
			case 21: return (EObject)createStringTriple();
			// Example: an EClass with ID 22 yields an IntegerTripleImpl. Its subject id and
			// predicate start null, its object starts at 0, and all three report themselves as
			// unset until a setter runs.
			case 22: return (EObject)createIntegerTriple();
			case 23: return (EObject)createTimestampTriple();
			case 24: return (EObject)createBooleanTriple();
			case 25: return (EObject)createUrlTriple();
			case 26: return (EObject)createIndexEntry();
			case 27: return (EObject)createIndexEntryHandle();
			case 30: return (EObject)createIndexer();
			case 31: return (EObject)createIndexerHandle();
			case 34: return (EObject)createMemberNamingPolicy();
			case 35: return (EObject)createXMLTextSchema();
			case 36: return (EObject)createXMLTextSchemaHandle();
			case 37: return (EObject)createDefaultTextDescription();
			case 38: return (EObject)createDefaultTextDescriptionHandle();
			case 39: return (EObject)createFieldsTextDescription();
			case 40: return (EObject)createFieldsTextDescriptionHandle();
			case 41: return (EObject)createFieldDescription();
			case 42: return (EObject)createContentType();
			case 43: return (EObject)createAncestor();
			case 44: return (EObject)createContentPolicy();
			case 45: return (EObject)createValidationRule();
			default:
				// The message uses the EClass name, which helps tell a wrong-package class from an
				// ID that has no case here.
				throw new IllegalArgumentException("The class '" + eClass.getName() + "' is not a valid classifier");
		}
	}

	/**
	 * Only IDs 46 and 47 are parsed. Any other data type, including the model classes above,
	 * throws IllegalArgumentException rather than returning null.
	 */
	public Object createFromString(EDataType eDataType, String initialValue) {
		// 46: IndexType, 47: DefaultTextIndexType
		switch (eDataType.getClassifierID()) {
			case 46:
				return createIndexTypeFromString(eDataType, initialValue);
			case 47:
				return createDefaultTextIndexTypeFromString(eDataType, initialValue);
			default:
				throw new IllegalArgumentException("The datatype '" + eDataType.getName() + "' is not a valid classifier");
		}
	}

	/**
	 * Mirrors createFromString. A value whose data type has any other ID throws, even when the
	 * value itself is null.
	 */
	public String convertToString(EDataType eDataType, Object instanceValue) {
		// 46: IndexType, 47: DefaultTextIndexType
		switch (eDataType.getClassifierID()) {
			case 46:
				return convertIndexTypeToString(eDataType, instanceValue);
			case 47:
				return convertDefaultTextIndexTypeToString(eDataType, instanceValue);
			default:
				throw new IllegalArgumentException("The datatype '" + eDataType.getName() + "' is not a valid classifier");
		}
	}

	/**
	 * Each typed create method calls the no-argument constructor of the matching implementation
	 * and returns it as its interface type. All attribute values therefore start at their
	 * defaults, and nothing is attached to a container or resource.
	 */
	public Resource createResource() {
		ResourceImpl resource = new ResourceImpl();
		return resource;
	}

	public ResourceHandle createResourceHandle() {
		ResourceHandleImpl resourceHandle = new ResourceHandleImpl();
		return resourceHandle;
	}

	public AtomCollection createAtomCollection() {
		AtomCollectionImpl atomCollection = new AtomCollectionImpl();
		return atomCollection;
	}

	public AtomCollectionHandle createAtomCollectionHandle() {
		AtomCollectionHandleImpl atomCollectionHandle = new AtomCollectionHandleImpl();
		return atomCollectionHandle;
	}

	public AtomEntry createAtomEntry() {
		AtomEntryImpl atomEntry = new AtomEntryImpl();
		return atomEntry;
	}

	public AtomEntryHandle createAtomEntryHandle() {
		AtomEntryHandleImpl atomEntryHandle = new AtomEntryHandleImpl();
		return atomEntryHandle;
	}

	public JrsLink createJrsLink() {
		JrsLinkImpl jrsLink = new JrsLinkImpl();
		return jrsLink;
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

	public ContentPolicy createContentPolicy() {
		ContentPolicyImpl contentPolicy = new ContentPolicyImpl();
		return contentPolicy;
	}

	public ValidationRule createValidationRule() {
		ValidationRuleImpl validationRule = new ValidationRuleImpl();
		return validationRule;
	}

	/**
	 * IndexType.get returns null for a string it does not recognize. That null is turned into an
	 * IllegalArgumentException naming both the bad value and the data type, so this method never
	 * returns null.
	 */
	public IndexType createIndexTypeFromString(EDataType eDataType, String initialValue) {
		IndexType result = IndexType.get(initialValue);
		// A null initialValue is passed straight to get. Whether that yields null, and so this
		// exception, depends on get.
		if (result == null) throw new IllegalArgumentException("The value '" + initialValue + "' is not a valid enumerator of '" + eDataType.getName() + "'");
		return result;
	}

	/**
	 * The value is not checked to be an IndexType: any object's toString is returned, and null
	 * maps to null rather than to the string "null".
	 */
	public String convertIndexTypeToString(EDataType eDataType, Object instanceValue) {
		return instanceValue == null ? null : instanceValue.toString();
	}

	/**
	 * Same rule as the IndexType parser: an unknown string makes DefaultTextIndexType.get return
	 * null, which becomes an IllegalArgumentException.
	 */
	public DefaultTextIndexType createDefaultTextIndexTypeFromString(EDataType eDataType, String initialValue) {
		DefaultTextIndexType result = DefaultTextIndexType.get(initialValue);
		if (result == null) throw new IllegalArgumentException("The value '" + initialValue + "' is not a valid enumerator of '" + eDataType.getName() + "'");
		return result;
	}

	/**
	 * As with IndexType, the value's type is not checked. A null value converts to null, which
	 * lets unset or absent enumeration values pass through serialization without error.
	 */
	public String convertDefaultTextIndexTypeToString(EDataType eDataType, Object instanceValue) {
		return instanceValue == null ? null : instanceValue.toString();
	}

	/**
	 * Returns the package this factory instance is attached to, cast to JrsPackage. The cast
	 * throws ClassCastException if the instance was attached to a package of another type.
	 */
	public JrsPackage getJrsPackage() {
		return (JrsPackage)getEPackage();
	}

	/**
	 * Static access to the package singleton that needs no factory instance, unlike getJrsPackage,
	 * which reads the instance's own package link.
	 */
	public static JrsPackage getPackage() {
		return JrsPackage.eINSTANCE;
	}

}
