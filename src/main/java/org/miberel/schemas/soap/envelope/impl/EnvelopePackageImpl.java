/*
 * Builds the Ecore metadata of the envelope model in code and registers it under the envelope
 * namespace. init builds or reuses the package instance and touches the XML type and services
 * packages it refers to. It then calls createPackageContents to make the classes, features and
 * data types by ID, and initializePackageContents to name, type and bound them and attach their
 * XML names. Last it freezes the package and puts it in the global registry. The feature getters
 * read features back by their position in each class, so they depend on the order in which
 * createPackageContents adds them.
 */
package org.miberel.schemas.soap.envelope.impl;

import com.ibm.team.repository.common.transport.internal.services.ServicesPackage;

import java.util.List;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EDataType;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.impl.EPackageImpl;
import org.eclipse.emf.ecore.xml.type.XMLTypePackage;
import org.miberel.schemas.soap.envelope.Body;
import org.miberel.schemas.soap.envelope.Detail;
import org.miberel.schemas.soap.envelope.DocumentRoot;
import org.miberel.schemas.soap.envelope.Envelope;
import org.miberel.schemas.soap.envelope.EnvelopeFactory;
import org.miberel.schemas.soap.envelope.EnvelopePackage;
import org.miberel.schemas.soap.envelope.Fault;
import org.miberel.schemas.soap.envelope.Header;

/**
 * The metadata of the SOAP envelope model. The XML names of its classes and features are given
 * by ExtendedMetaData annotations: the marshallers write the envelope's body as "soapenv:Body"
 * and the body's fault as "soapenv:Fault" from them, and read those names back through them,
 * while the body's request and response keep their plain names.
 */
public class EnvelopePackageImpl extends EPackageImpl implements EnvelopePackage {

	/**
	 * Assigned by createPackageContents; until then these fields are null and so is every getter
	 * result.
	 */
	private EClass bodyEClass = null;

	private EClass detailEClass = null;

	private EClass documentRootEClass = null;

	private EClass envelopeEClass = null;

	private EClass faultEClass = null;

	private EClass headerEClass = null;

	/**
	 * The envelope factory converts these three data types to and from text, switching on their
	 * classifier IDs.
	 */
	private EDataType encodingStyleEDataType = null;

	private EDataType mustUnderstandTypeEDataType = null;

	private EDataType mustUnderstandTypeObjectEDataType = null;

	/**
	 * Private, so instances come only from init; the namespace URI and the factory instance go to
	 * EPackageImpl.
	 */
	private EnvelopePackageImpl() {
		super(eNS_URI, EnvelopeFactory.eINSTANCE);
	}

	/**
	 * Static, so after the first init every later call reads the registry instead of rebuilding.
	 */
	private static boolean isInited = false;

	/**
	 * Builds, registers and returns the package the first time; returns the registered package
	 * afterwards.
	 */
	public static EnvelopePackage init() {
		if (isInited) {
			// A later call gets whatever the registry gives back under the namespace, not a new
			// package.
			return (EnvelopePackage) EPackage.Registry.INSTANCE.getEPackage(eNS_URI);
		}
		// get returns what the registry holds under the URI without resolving it. An already built
		// EnvelopePackageImpl is reused, and anything else, such as a descriptor or nothing, leads
		// to a new instance.
		Object registered = EPackage.Registry.INSTANCE.get(eNS_URI);
		EnvelopePackageImpl theEnvelopePackage = registered instanceof EnvelopePackageImpl ? (EnvelopePackageImpl) registered : new EnvelopePackageImpl();
		// Set before the dependencies are touched and the contents built, so a call of init made
		// while they run takes the first branch instead of building a second package.
		isInited = true;

		// The packages whose types the envelope uses
		XMLTypePackage.eINSTANCE.eClass();
		// Touching eINSTANCE makes each package initialise. initializePackageContents then looks
		// the XML type package up in the registry and takes the request, response and map-entry
		// classes from the services package.
		ServicesPackage.eINSTANCE.eClass();

		// The order matters: initializePackageContents and every feature getter read objects that
		// createPackageContents makes, and freezing needs the contents complete.
		theEnvelopePackage.createPackageContents();
		theEnvelopePackage.initializePackageContents();
		theEnvelopePackage.freeze();

		// Registered only once frozen; from here EnvelopeFactoryImpl.init finds the factory
		// through this same namespace URI.
		EPackage.Registry.INSTANCE.put(eNS_URI, theEnvelopePackage);
		return theEnvelopePackage;
	}

	public EClass getBody() {
		return bodyEClass;
	}

	public EReference getBody_Fault() {
		// Index 0 because fault is the first feature createPackageContents adds to Body, with
		// request and response at 1 and 2. Inserting a feature shifts every later getter.
		return (EReference) bodyEClass.getEStructuralFeatures().get(0);
	}

	public EReference getBody_Request() {
		return (EReference) bodyEClass.getEStructuralFeatures().get(1);
	}

	public EReference getBody_Response() {
		return (EReference) bodyEClass.getEStructuralFeatures().get(2);
	}

	public EClass getDetail() {
		return detailEClass;
	}

	public EAttribute getDetail_Any() {
		return (EAttribute) detailEClass.getEStructuralFeatures().get(0);
	}

	public EAttribute getDetail_AnyAttribute() {
		return (EAttribute) detailEClass.getEStructuralFeatures().get(1);
	}

	public EClass getDocumentRoot() {
		return documentRootEClass;
	}

	public EAttribute getDocumentRoot_Mixed() {
		// The document root's ten features follow creation order. Mixed is 0 and the two maps are
		// 1 and 2. Body, envelope, fault and header take 3 to 6, then actor, encodingStyle and
		// mustUnderstand take 7 to 9.
		return (EAttribute) documentRootEClass.getEStructuralFeatures().get(0);
	}

	public EReference getDocumentRoot_XMLNSPrefixMap() {
		return (EReference) documentRootEClass.getEStructuralFeatures().get(1);
	}

	public EReference getDocumentRoot_XSISchemaLocation() {
		return (EReference) documentRootEClass.getEStructuralFeatures().get(2);
	}

	public EReference getDocumentRoot_Body() {
		return (EReference) documentRootEClass.getEStructuralFeatures().get(3);
	}

	public EReference getDocumentRoot_Envelope() {
		return (EReference) documentRootEClass.getEStructuralFeatures().get(4);
	}

	public EReference getDocumentRoot_Fault() {
		return (EReference) documentRootEClass.getEStructuralFeatures().get(5);
	}

	public EReference getDocumentRoot_Header() {
		return (EReference) documentRootEClass.getEStructuralFeatures().get(6);
	}

	public EAttribute getDocumentRoot_Actor() {
		return (EAttribute) documentRootEClass.getEStructuralFeatures().get(7);
	}

	public EAttribute getDocumentRoot_EncodingStyle() {
		return (EAttribute) documentRootEClass.getEStructuralFeatures().get(8);
	}

	public EAttribute getDocumentRoot_MustUnderstand() {
		return (EAttribute) documentRootEClass.getEStructuralFeatures().get(9);
	}

	public EClass getEnvelope() {
		return envelopeEClass;
	}

	public EReference getEnvelope_Header() {
		return (EReference) envelopeEClass.getEStructuralFeatures().get(0);
	}

	public EReference getEnvelope_Body() {
		return (EReference) envelopeEClass.getEStructuralFeatures().get(1);
	}

	public EAttribute getEnvelope_AnyAttribute() {
		return (EAttribute) envelopeEClass.getEStructuralFeatures().get(2);
	}

	public EClass getFault() {
		return faultEClass;
	}

	public EAttribute getFault_Faultcode() {
		// Fault's indices follow creation order: faultcode 0, faultstring 1, detail 2, extraData
		// 3.
		return (EAttribute) faultEClass.getEStructuralFeatures().get(0);
	}

	public EAttribute getFault_Faultstring() {
		return (EAttribute) faultEClass.getEStructuralFeatures().get(1);
	}

	public EReference getFault_Detail() {
		return (EReference) faultEClass.getEStructuralFeatures().get(2);
	}

	public EReference getFault_ExtraData() {
		return (EReference) faultEClass.getEStructuralFeatures().get(3);
	}

	public EClass getHeader() {
		return headerEClass;
	}

	public EAttribute getHeader_Any() {
		return (EAttribute) headerEClass.getEStructuralFeatures().get(0);
	}

	public EAttribute getHeader_AnyAttribute() {
		return (EAttribute) headerEClass.getEStructuralFeatures().get(1);
	}

	public EDataType getEncodingStyle() {
		return encodingStyleEDataType;
	}

	public EDataType getMustUnderstandType() {
		return mustUnderstandTypeEDataType;
	}

	public EDataType getMustUnderstandTypeObject() {
		return mustUnderstandTypeObjectEDataType;
	}

	public EnvelopeFactory getEnvelopeFactory() {
		// The factory instance the constructor handed to EPackageImpl, cast to the envelope
		// factory type.
		return (EnvelopeFactory) getEFactoryInstance();
	}

	/**
	 * Makes a repeated createPackageContents call a no-op instead of adding the classes twice.
	 */
	private boolean isCreated = false;

	/**
	 * Creates the classes, their features and the data types, in the order of their IDs.
	 */
	public void createPackageContents() {
		if (isCreated) {
			return;
		}
		isCreated = true;

		// createEClass gives the class its classifier ID. Each createEReference or
		// createEAttribute call appends the next feature, fixing the index the getters use.
		bodyEClass = createEClass(BODY);
		createEReference(bodyEClass, BODY__FAULT);
		createEReference(bodyEClass, BODY__REQUEST);
		createEReference(bodyEClass, BODY__RESPONSE);

		detailEClass = createEClass(DETAIL);
		createEAttribute(detailEClass, DETAIL__ANY);
		createEAttribute(detailEClass, DETAIL__ANY_ATTRIBUTE);

		// Body, Envelope, Fault and Header are created one after another here, which the document
		// root's range check on feature IDs relies on.
		documentRootEClass = createEClass(DOCUMENT_ROOT);
		createEAttribute(documentRootEClass, DOCUMENT_ROOT__MIXED);
		createEReference(documentRootEClass, DOCUMENT_ROOT__XMLNS_PREFIX_MAP);
		createEReference(documentRootEClass, DOCUMENT_ROOT__XSI_SCHEMA_LOCATION);
		createEReference(documentRootEClass, DOCUMENT_ROOT__BODY);
		createEReference(documentRootEClass, DOCUMENT_ROOT__ENVELOPE);
		createEReference(documentRootEClass, DOCUMENT_ROOT__FAULT);
		createEReference(documentRootEClass, DOCUMENT_ROOT__HEADER);
		createEAttribute(documentRootEClass, DOCUMENT_ROOT__ACTOR);
		createEAttribute(documentRootEClass, DOCUMENT_ROOT__ENCODING_STYLE);
		createEAttribute(documentRootEClass, DOCUMENT_ROOT__MUST_UNDERSTAND);

		envelopeEClass = createEClass(ENVELOPE);
		createEReference(envelopeEClass, ENVELOPE__HEADER);
		createEReference(envelopeEClass, ENVELOPE__BODY);
		createEAttribute(envelopeEClass, ENVELOPE__ANY_ATTRIBUTE);

		faultEClass = createEClass(FAULT);
		createEAttribute(faultEClass, FAULT__FAULTCODE);
		createEAttribute(faultEClass, FAULT__FAULTSTRING);
		createEReference(faultEClass, FAULT__DETAIL);
		createEReference(faultEClass, FAULT__EXTRA_DATA);

		headerEClass = createEClass(HEADER);
		createEAttribute(headerEClass, HEADER__ANY);
		createEAttribute(headerEClass, HEADER__ANY_ATTRIBUTE);

		// Created with bare IDs; initializePackageContents gives them names and instance classes.
		encodingStyleEDataType = createEDataType(ENCODING_STYLE);
		mustUnderstandTypeEDataType = createEDataType(MUST_UNDERSTAND_TYPE);
		mustUnderstandTypeObjectEDataType = createEDataType(MUST_UNDERSTAND_TYPE_OBJECT);
	}

	/**
	 * Kept apart from isCreated so that each stage is guarded on its own.
	 */
	private boolean isInitialized = false;

	/**
	 * Names and types the classes, features and data types, and annotates them with their XML
	 * names.
	 */
	public void initializePackageContents() {
		if (isInitialized) {
			return;
		}
		isInitialized = true;

		// Name, prefix and namespace URI come from constants of the EnvelopePackage interface.
		setName(eNAME);
		setNsPrefix(eNS_PREFIX);
		setNsURI(eNS_URI);

		// Taken from the registry, which holds it because init touched XMLTypePackage.eINSTANCE
		// first.
		XMLTypePackage theXMLTypePackage = (XMLTypePackage) EPackage.Registry.INSTANCE.getEPackage(XMLTypePackage.eNS_URI);
		ServicesPackage theServicesPackage = ServicesPackage.eINSTANCE;

		initEClass(bodyEClass, Body.class, "Body", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
		// Bounds 0 and 1 make fault optional and single, and IS_COMPOSITE makes it a containment,
		// the kind the base class's setContained handles.
		initEReference(getBody_Fault(), this.getFault(), null, "fault", null, 0, 1, Body.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		// Request and response use classes of the services package, so this line needs that
		// package built, which init ensures.
		initEReference(getBody_Request(), theServicesPackage.getRequest(), null, "request", null, 0, 1, Body.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		initEReference(getBody_Response(), theServicesPackage.getResponse(), null, "response", null, 0, 1, Body.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$

		initEClass(detailEClass, Detail.class, "Detail", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
		// Upper bound -1 means unbounded, and !IS_UNIQUE lets equal feature map entries repeat, as
		// repeated XML elements need.
		initEAttribute(getDetail_Any(), ecorePackage.getEFeatureMapEntry(), "any", null, 0, -1, Detail.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, !IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		initEAttribute(getDetail_AnyAttribute(), ecorePackage.getEFeatureMapEntry(), "anyAttribute", null, 0, -1, Detail.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, !IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$

		// The document root's features have no Java accessors: DocumentRoot is reached reflectively.
		initEClass(documentRootEClass, DocumentRoot.class, "DocumentRoot", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
		// The mixed content is a feature map of any length, and the root-element references below
		// are derived from it.
		initEAttribute(getDocumentRoot_Mixed(), ecorePackage.getEFeatureMapEntry(), "mixed", null, 0, -1, null, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, !IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		// Both string maps are transient, unlike the mixed content and the attributes.
		initEReference(getDocumentRoot_XMLNSPrefixMap(), ecorePackage.getEStringToStringMapEntry(), null, "xMLNSPrefixMap", null, 0, -1, null, IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		initEReference(getDocumentRoot_XSISchemaLocation(), ecorePackage.getEStringToStringMapEntry(), null, "xSISchemaLocation", null, 0, -1, null, IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		// Upper bound -2 leaves the multiplicity unspecified. Being transient, volatile and
		// derived, these references keep no state of their own, and DocumentRootImpl reads and
		// writes them through the mixed content; IS_UNSETTABLE lets eUnset apply to them.
		initEReference(getDocumentRoot_Body(), this.getBody(), null, "body", null, 0, -2, null, IS_TRANSIENT, IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		initEReference(getDocumentRoot_Envelope(), this.getEnvelope(), null, "envelope", null, 0, -2, null, IS_TRANSIENT, IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		initEReference(getDocumentRoot_Fault(), this.getFault(), null, "fault", null, 0, -2, null, IS_TRANSIENT, IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		initEReference(getDocumentRoot_Header(), this.getHeader(), null, "header", null, 0, -2, null, IS_TRANSIENT, IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		// Actor is typed as anyURI from the XML type package.
		initEAttribute(getDocumentRoot_Actor(), theXMLTypePackage.getAnyURI(), "actor", null, 0, 1, null, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		initEAttribute(getDocumentRoot_EncodingStyle(), this.getEncodingStyle(), "encodingStyle", null, 0, 1, null, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		// The only attribute marked unsettable, which the mustUnderstandESet flag in
		// DocumentRootImpl backs.
		initEAttribute(getDocumentRoot_MustUnderstand(), this.getMustUnderstandType(), "mustUnderstand", null, 0, 1, null, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$

		initEClass(envelopeEClass, Envelope.class, "Envelope", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
		initEReference(getEnvelope_Header(), this.getHeader(), null, "header", null, 0, 1, Envelope.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		// Lower bound 1 makes body required, unlike the optional header before it.
		initEReference(getEnvelope_Body(), this.getBody(), null, "body", null, 1, 1, Envelope.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		initEAttribute(getEnvelope_AnyAttribute(), ecorePackage.getEFeatureMapEntry(), "anyAttribute", null, 0, -1, Envelope.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, !IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$

		initEClass(faultEClass, Fault.class, "Fault", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
		// Faultcode and faultstring both have lower bound 1; faultcode is a QName, faultstring a
		// plain string.
		initEAttribute(getFault_Faultcode(), theXMLTypePackage.getQName(), "faultcode", null, 1, 1, Fault.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		initEAttribute(getFault_Faultstring(), theXMLTypePackage.getString(), "faultstring", null, 1, 1, Fault.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		initEReference(getFault_Detail(), this.getDetail(), null, "detail", null, 0, 1, Fault.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		// Upper bound -1 makes extraData a list of contained map entries taken from the services
		// package.
		initEReference(getFault_ExtraData(), theServicesPackage.getEStringToEObjectMapEntry(), null, "extraData", null, 0, -1, Fault.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$

		initEClass(headerEClass, Header.class, "Header", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
		initEAttribute(getHeader_Any(), ecorePackage.getEFeatureMapEntry(), "any", null, 0, -1, Header.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, !IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		initEAttribute(getHeader_AnyAttribute(), ecorePackage.getEFeatureMapEntry(), "anyAttribute", null, 0, -1, Header.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, !IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$

		// EncodingStyle has List as its instance class. The factory's createFromString and
		// convertToString turn its values to and from text, splitting on and joining with spaces.
		initEDataType(encodingStyleEDataType, List.class, "EncodingStyle", IS_SERIALIZABLE, !IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
		// The primitive type serves the document root's mustUnderstand attribute, and the boxed
		// one below shares its XML form.
		initEDataType(mustUnderstandTypeEDataType, boolean.class, "MustUnderstandType", IS_SERIALIZABLE, !IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
		initEDataType(mustUnderstandTypeObjectEDataType, Boolean.class, "MustUnderstandTypeObject", IS_SERIALIZABLE, !IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$

		// Puts the package in a resource under the namespace URI, so its classifiers can be
		// addressed through that URI.
		createResource(eNS_URI);

		// Annotations come last, once every class and feature they attach to has its name and
		// type.
		createExtendedMetaDataAnnotations();
	}

	/**
	 * The XML names: elements of the envelope's namespace are written with its prefix, the
	 * body's request and response and the fault's own elements without one.
	 */
	protected void createExtendedMetaDataAnnotations() {
		// The annotation source that EMF's ExtendedMetaData reads; it takes no notice of
		// annotations under any other source.
		String source = "http:///org/eclipse/emf/ecore/util/ExtendedMetaData"; //$NON-NLS-1$
		// A namespace of ##targetNamespace qualifies a name with the package's own namespace;
		// features with no namespace key get unqualified names.
		String target = "##targetNamespace"; //$NON-NLS-1$
		// The XML type namespace with its fragment separator, so appending a type name, such as
		// anyURI, gives that type's URI.
		String xmlType = "http://www.eclipse.org/emf/2003/XMLType#"; //$NON-NLS-1$
		// With kind elementOnly, Body's content is elements only, with no text between them.
		addAnnotation(bodyEClass, source, new String[] { "name", "Body", "kind", "elementOnly" }); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		// The body's fault is an element named Fault in the envelope namespace, while request and
		// response below carry no namespace.
		addAnnotation(getBody_Fault(), source, new String[] { "kind", "element", "name", "Fault", "namespace", target }); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
		addAnnotation(getBody_Request(), source, new String[] { "kind", "element", "name", "request" }); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		addAnnotation(getBody_Response(), source, new String[] { "kind", "element", "name", "response" }); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		addAnnotation(detailEClass, source, new String[] { "name", "detail", "kind", "elementOnly" }); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		// Detail takes elements of any namespace (##any) but attributes only from other namespaces
		// (##other). Lax processing checks content only where its declaration is known.
		addAnnotation(getDetail_Any(), source, new String[] { "kind", "elementWildcard", "wildcards", "##any", "name", ":0", "processing", "lax" }); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$
		addAnnotation(getDetail_AnyAttribute(), source, new String[] { "kind", "attributeWildcard", "wildcards", "##other", "name", ":1", "processing", "lax" }); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$
		// The empty class name and mixed kind mark this class as the document root, whose mixed
		// feature holds the top element and the text around it.
		addAnnotation(documentRootEClass, source, new String[] { "name", "", "kind", "mixed" }); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		addAnnotation(getDocumentRoot_Mixed(), source, new String[] { "kind", "elementWildcard", "name", ":mixed" }); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		// The names xmlns:prefix and xsi:schemaLocation tie these maps to the document's namespace
		// declarations and schema locations.
		addAnnotation(getDocumentRoot_XMLNSPrefixMap(), source, new String[] { "kind", "attribute", "name", "xmlns:prefix" }); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		addAnnotation(getDocumentRoot_XSISchemaLocation(), source, new String[] { "kind", "attribute", "name", "xsi:schemaLocation" }); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		addAnnotation(getDocumentRoot_Body(), source, new String[] { "kind", "element", "name", "Body", "namespace", target }); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
		addAnnotation(getDocumentRoot_Envelope(), source, new String[] { "kind", "element", "name", "Envelope", "namespace", target }); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
		addAnnotation(getDocumentRoot_Fault(), source, new String[] { "kind", "element", "name", "Fault", "namespace", target }); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
		addAnnotation(getDocumentRoot_Header(), source, new String[] { "kind", "element", "name", "Header", "namespace", target }); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
		// The global attributes actor, encodingStyle and mustUnderstand are all qualified with the
		// envelope namespace.
		addAnnotation(getDocumentRoot_Actor(), source, new String[] { "kind", "attribute", "name", "actor", "namespace", target }); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
		addAnnotation(getDocumentRoot_EncodingStyle(), source, new String[] { "kind", "attribute", "name", "encodingStyle", "namespace", target }); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
		addAnnotation(getDocumentRoot_MustUnderstand(), source, new String[] { "kind", "attribute", "name", "mustUnderstand", "namespace", target }); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
		// A list type of anyURI items, matching the space-separated form the factory reads and
		// writes.
		addAnnotation(encodingStyleEDataType, source, new String[] { "name", "encodingStyle", "itemType", xmlType + "anyURI" }); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		// Based on the XML boolean type, with a pattern that limits the lexical form to 0 or 1.
		addAnnotation(mustUnderstandTypeEDataType, source, new String[] { "name", "mustUnderstand_._type", "baseType", xmlType + "boolean", "pattern", "0|1" }); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
		// The boxed form takes the primitive mustUnderstand type as its base.
		addAnnotation(mustUnderstandTypeObjectEDataType, source, new String[] { "name", "mustUnderstand_._type:Object", "baseType", "mustUnderstand_._type" }); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		addAnnotation(envelopeEClass, source, new String[] { "name", "Envelope", "kind", "elementOnly" }); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		addAnnotation(getEnvelope_Header(), source, new String[] { "kind", "element", "name", "Header", "namespace", target }); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
		addAnnotation(getEnvelope_Body(), source, new String[] { "kind", "element", "name", "Body", "namespace", target }); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
		addAnnotation(getEnvelope_AnyAttribute(), source, new String[] { "kind", "attributeWildcard", "wildcards", "##other", "name", ":2", "processing", "lax" }); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$
		addAnnotation(faultEClass, source, new String[] { "name", "Fault", "kind", "elementOnly" }); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		// Fault's own elements have no namespace key, so they are named unqualified.
		addAnnotation(getFault_Faultcode(), source, new String[] { "kind", "element", "name", "faultcode" }); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		addAnnotation(getFault_Faultstring(), source, new String[] { "kind", "element", "name", "faultstring" }); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		addAnnotation(getFault_Detail(), source, new String[] { "kind", "element", "name", "detail" }); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		addAnnotation(getFault_ExtraData(), source, new String[] { "kind", "element", "name", "extraData" }); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		addAnnotation(headerEClass, source, new String[] { "name", "Header", "kind", "elementOnly" }); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		// Unlike Detail, Header takes elements only from other namespaces.
		addAnnotation(getHeader_Any(), source, new String[] { "kind", "elementWildcard", "wildcards", "##other", "name", ":0", "processing", "lax" }); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$
		addAnnotation(getHeader_AnyAttribute(), source, new String[] { "kind", "attributeWildcard", "wildcards", "##other", "name", ":1", "processing", "lax" }); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$
	}
}
