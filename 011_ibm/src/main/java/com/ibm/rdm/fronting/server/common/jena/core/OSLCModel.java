/*
 * Defines, as static constants, the RDF classes, properties and URI strings used for requirements
 * management, the OSLC core vocabulary and the change and quality management link terms. Every
 * Resource and Property constant is built once, during class initialization, from one private
 * shared Jena model, using namespace URLs supplied by XmlNamespaces. The factory methods each
 * return a new, empty model with a chosen set of namespace prefixes, ready to fill and serialize.
 * The static link helpers sort a well-known link type URI into a domain (QM, RM-to-RM, DM or CM)
 * and translate it into the property URI to write.
 */
package com.ibm.rdm.fronting.server.common.jena.core;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.vocabulary.DCTerms;
import com.ibm.rdm.fronting.server.common.OSLCLinkType;
import com.ibm.rdm.fronting.server.common.XmlNamespaces;

/**
 * 
 * Holds semantic disposition of relevant OSLC Resource/Property definitions.
 * 
 */

public class OSLCModel {

	/**
	 * The single model behind every constant below. Java runs static initializers in the order
	 * they appear, so this field must stay above all the fields that call it. Moved lower, it
	 * would still be null when they run, and class initialization would fail with a
	 * NullPointerException. Constants built here belong to this model and are only used as
	 * identifiers; they are never written into the models returned by the factory methods.
	 */
	private static Model m_model = ModelFactory.createDefaultModel();
	public static final String OSLC20_VERSION = "2.0";

	/**
	 * Returns the older RM namespace URL. It is called during static initialization, so
	 * XmlNamespaces must be able to initialize without touching this class.
	 */
	public static String getURI() {

		return XmlNamespaces.OSLC_RM.getURL();
	}

	public static String getCALMURI() {

		return XmlNamespaces.CALM.getURL();
	}

	public static String getOSLC_RM_20_URI() {

		return XmlNamespaces.OSLC_RM_20.getURL();
	}

	public static String getOSLC_RM_NAV_uri() {

		return XmlNamespaces.OSLC_RMNAV.getURL();
	}

	// collection property names

	public static final Resource requirementClass = m_model.createResource(OSLCModel.getURI() + "Requirement");
	/**
	 * Built by joining the namespace URL and the local name as plain text. The URL must therefore
	 * already end in its separator, for example "#" or "/", or the two parts run together.
	 */
	public static final Resource requirementCollectionClass = m_model.createResource(OSLCModel.getURI() + "RequirementCollection");

	/**
	 * The two-argument createProperty also joins the namespace and local name into one URI. It
	 * yields the same URI as the string constant IMPLEMENTED_BY_COLLECTION placed after the CALM
	 * URL.
	 */
	public static final Property implementedByCollection = m_model.createProperty(OSLCModel.getCALMURI(),
			"implementedByCollection");

	/**
	 * These local names are kept as strings as well as properties, so code can compare a bare
	 * local name without building a Property.
	 */
	public static final String VALIDATED_BY_COLLECTION = "validatedByCollection";
	public static final String IMPLEMENTED_BY_COLLECTION = "implementedByCollection";

	/**
	 * Uses the string constant as its local name, so this property and VALIDATED_BY_COLLECTION
	 * always agree.
	 */
	public static final Property validatedByCollection = m_model.createProperty(OSLCModel.getCALMURI(), VALIDATED_BY_COLLECTION);
	public static final Resource linkCollectionClass = m_model.createResource(OSLCModel.getURI() + "LinkCollection");

	// actual rm resource names
	public static final Property implementedBy = m_model.createProperty(OSLCModel.getCALMURI(), "implementedBy");
	public static final Property validatedBy = m_model.createProperty(OSLCModel.getCALMURI(), "validatedBy");
	/**
	 * Created as a Property, not a Resource, under the RM navigation namespace with local name
	 * "folder".
	 */
	public static final Property folderClass = m_model.createProperty(OSLCModel.getOSLC_RM_NAV_uri(), "folder");

	// rm 2.0 property names

	public static final Resource requirementClass20 = m_model.createResource(OSLCModel.getOSLC_RM_20_URI() + "Requirement");
	public static final Resource requirementCollectionClass20 = m_model.createResource(OSLCModel.getOSLC_RM_20_URI()
			+ "RequirementCollection");

	public static final Property implementedBy20 = m_model.createProperty(OSLCModel.getOSLC_RM_20_URI(), "implementedBy");
	public static final Property validatedBy20 = m_model.createProperty(OSLCModel.getOSLC_RM_20_URI(), "validatedBy");
	public static final Property affectedBy = m_model.createProperty(OSLCModel.getOSLC_RM_20_URI(), "affectedBy");
	public static final Property trackedBy = m_model.createProperty(OSLCModel.getOSLC_RM_20_URI(), "trackedBy");
	/**
	 * accessContext and versionId are the only members of this group taken from the access and
	 * configuration namespaces. They are not in the RM 2.0 namespace.
	 */
	public static final Property accessContext = m_model.createProperty(XmlNamespaces.OSLC_Acc.getURL(), "accessContext");
	public static final Property versionId = m_model.createProperty(XmlNamespaces.OSLC_Config.getURL(), "versionId");
	public static final Property uses = m_model.createProperty(OSLCModel.getOSLC_RM_20_URI(), "uses");

	// common jena property names

	public static final Property rdfsLabel = m_model.createProperty(XmlNamespaces.Rdfs.getURL(), "label");;
	public static final Property rdfsComment = m_model.createProperty(XmlNamespaces.Rdfs.getURL(), "comment");;
	public static final Property rmLinks = m_model.createProperty(getURI(), "links");
	/**
	 * Made in the RDF namespace with the local names exactly as written, so their URIs differ from
	 * rdf:li and rdf:type and do not match triples that use those terms.
	 */
	public static final Property rdfLiWORKAROUND = m_model.createProperty(XmlNamespaces.Rdf.getURL(), "liWORKAROUND");
	public static final Property rdfTypeWORKAROUND = m_model.createProperty(XmlNamespaces.Rdf.getURL(), "typeWORKAROUND");

	/**
	 * The parent link in the RM navigation namespace, alongside folderClass above.
	 */
	public static final Property rmParentProperty = m_model.createProperty(XmlNamespaces.OSLC_RMNAV.getURL(), "parent");

	public static final Property jazz_rmPrimarytext = m_model.createProperty(XmlNamespaces.EXTERNAL_RM.getURL(), "primaryText");

	public static final Resource DngExternalTaskType = m_model.createResource(XmlNamespaces.DNG_EXTERNAL_TASK.getURL() + "Task");

	public static final Property dngExternalTaskPercentage = m_model.createProperty(XmlNamespaces.DNG_EXTERNAL_TASK.getURL(),
			"percentage");

	public static final Property oslcShortTitle = m_model.createProperty(XmlNamespaces.OSLC_Core.getURL(), "shortTitle");

	public static final Property oslcShortId = m_model.createProperty(XmlNamespaces.OSLC_Core.getURL(), "shortId");

	/**
	 * OSLC occurrence values, kept as plain URI strings rather than Resources. They are compared
	 * as text against the URI of an oslc:occurs value.
	 */
	public static final String OCCURS_EXACTLY_ONE = "http://open-services.net/ns/core#Exactly-one";
	public static final String OCCURS_ZERO_OR_ONE = "http://open-services.net/ns/core#Zero-or-one";
	public static final String OCCURS_ZERO_OR_MANY = "http://open-services.net/ns/core#Zero-or-many";
	public static final String OCCURS_ONE_OR_MANY = "http://open-services.net/ns/core#One-or-many";

	/**
	 * URIs for value type and representation, also kept as strings. RESOURCE has the same URI as
	 * the resourceValueType Resource further down.
	 */
	public static final String RESOURCE = "http://open-services.net/ns/core#Resource";
	public static final String REPRESENTATION_REFERENCE = "http://open-services.net/ns/core#Reference";
	public static final String REPRESENTATION_INLINE = "http://open-services.net/ns/core#Inline";

	public static final String REPRESENTATION_EITHER = "http://open-services.net/ns/core#Either";

	// static const string for semantics open-services.net OSLC CM and QM

	public static final String CM_CHANGEREQUEST = "http://open-services.net/ns/cm#ChangeRequest";

	public static final String CM_TRACKSCHANGESET = "http://open-services.net/ns/cm#tracksChangeSet";

	public static final String CM_PLAN = "http://open-services.net/ns/cm-x#Plan";

	public static final String QM_TESTPLAN = "http://open-services.net/ns/qm#TestPlan";

	public static final String QM_TESTCASE = "http://open-services.net/ns/qm#TestCase";

	public static final String CM_AFFECTSREQUIREMENT = "http://open-services.net/ns/cm#affectsRequirement";

	public static final String CM_IMPLEMENTSREQUIREMENT = "http://open-services.net/ns/cm#implementsRequirement";

	public static final String CM_TRACKSREQUIREMENT = "http://open-services.net/ns/cm#tracksRequirement";

	public static final String QM_VALIDATESREQUIREMENT = "http://open-services.net/ns/qm#validatesRequirement";

	/**
	 * Returned by getLinkPropertyUri for ImplementedBy when the source is a module. Unlike its
	 * neighbours, it lives under the CALM 1.0 namespace.
	 */
	public static final String CM_IMPLEMENTSREQUIREMENTCOLLECTION = "http://galbenia.net/xmlns/prod/jazz/calm/1.0/implementsRequirementCollection";

	public static final String QM_VALIDATESREQUIREMENTCOLLECTION = "http://open-services.net/ns/qm#validatesRequirementCollection";

	public static final String DM_ARTIFACT = "http://open-services.net/ns/am#Resource";

	public static final String CM_APPROVED = "http://open-services.net/ns/cm#approved";

	/**
	 * Domain namespace roots given without a trailing separator. Matching them against a full term
	 * URI therefore needs a prefix test, not an equality test.
	 */
	public static final String CM_NS_DOMAIN = "http://open-services.net/ns/cm";

	public static final String QM_NS_DOMAIN = "http://open-services.net/ns/qm";

	// Constants from OSLC Core 2.0 Specification

	public static final Resource Dialog = m_model.createResource(XmlNamespaces.OSLC_Core.getURL() + "Dialog");

	public static final Resource ResourceShape = m_model.createResource(XmlNamespaces.OSLC_Core.getURL() + "ResourceShape");

	public static final Resource propertyResource = m_model.createResource(XmlNamespaces.OSLC_Core.getURL() + "Property");
	
	public static final Resource resourceValueType = m_model.createResource(XmlNamespaces.OSLC_Core.getURL() + "Resource");;
	
	public static final Resource resourceAllowedValues = m_model.createResource(XmlNamespaces.OSLC_Core.getURL() + "AllowedValues");;
	
	public static final Resource propertyRdf = m_model.createResource(XmlNamespaces.Rdf.getURL() + "Property");;

	public static final Resource reference = m_model.createResource(XmlNamespaces.OSLC_Core.getURL() + "Reference");

	public static final Resource serviceProviderResource = m_model.createResource(XmlNamespaces.OSLC_Core.getURL()
			+ "ServiceProvider");
	
	public static final Resource Service = m_model.createResource(XmlNamespaces.OSLC_Core.getURL() + "Service");

	public static final Resource CreationFactory = m_model.createResource(XmlNamespaces.OSLC_Core.getURL() + "CreationFactory");

	public static final Resource QueryCapability = m_model.createResource(XmlNamespaces.OSLC_Core.getURL() + "QueryCapability");

	public static final Resource defaultUsage = m_model.createResource(XmlNamespaces.OSLC_Core.getURL() + "default");
	
	public static final Resource ErrorType = m_model.createResource(XmlNamespaces.OSLC_Core.getURL() + "Error");

	/**
	 * Declared as a Resource but made with createProperty. This compiles because a Jena Property
	 * is a Resource. Its URI is the DNGBatch URL joined to "v1".
	 */
	public static final Resource batchUsage = m_model.createProperty(XmlNamespaces.DNGBatch.getURL(), "v1");

	public static final Property oslcshape = m_model.createProperty(XmlNamespaces.OSLC_Core.getURL(), "shape");
	
	public static final Property instanceShape = m_model.createProperty(XmlNamespaces.OSLC_Core.getURL(), "instanceShape");

	public static final Property serviceProvider = m_model.createProperty(XmlNamespaces.OSLC_Core.getURL(), "serviceProvider");
	
	public static final Property describes = m_model.createProperty(XmlNamespaces.OSLC_Core.getURL(), "describes");

	public static final Property property = m_model.createProperty(XmlNamespaces.OSLC_Core.getURL(), "property");

	/**
	 * projectArea and process are built from the same namespace and local name, so they have equal
	 * URIs.
	 */
	public static final Property projectArea = m_model.createProperty(XmlNamespaces.Process.getURL(), "projectArea");

	public static final Property process = m_model.createProperty(XmlNamespaces.Process.getURL(), "projectArea");

	public static final Property procesShape = m_model.createProperty(XmlNamespaces.ProcesShapes.getURL(), "ProjectArea");
	
	public static final Property label = m_model.createProperty(XmlNamespaces.OSLC_Core.getURL(), "label");

	public static final Property dialog = m_model.createProperty(XmlNamespaces.OSLC_Core.getURL(), "dialog");

	public static final Property hintWidth = m_model.createProperty(XmlNamespaces.OSLC_Core.getURL(), "hintWidth");

	public static final Property hintHeight = m_model.createProperty(XmlNamespaces.OSLC_Core.getURL(), "hintHeight");
	
	public static final Property resourceType = m_model.createProperty(XmlNamespaces.OSLC_Core.getURL(), "resourceType");
	
	public static final Property creationDialog = m_model.createProperty(XmlNamespaces.OSLC_Core.getURL(), "creationDialog");
	
	public static final Property creationFactory = m_model.createProperty(XmlNamespaces.OSLC_Core.getURL(), "creationFactory");
	
	public static final Property creation = m_model.createProperty(XmlNamespaces.OSLC_Core.getURL(), "creation");

	public static final Property resourceShape = m_model.createProperty(XmlNamespaces.OSLC_Core.getURL(), "resourceShape");
	
	public static final Property usage = m_model.createProperty(XmlNamespaces.OSLC_Core.getURL(), "usage");

	public static final Property queryCapability = m_model.createProperty(XmlNamespaces.OSLC_Core.getURL(), "queryCapability");

	public static final Property queryBase = m_model.createProperty(XmlNamespaces.OSLC_Core.getURL(), "queryBase");
	
	public static final Property details = m_model.createProperty(XmlNamespaces.OSLC_Core.getURL(), "details");

	public static final Property service = m_model.createProperty(XmlNamespaces.OSLC_Core.getURL(), "service");

	public static final Property domain = m_model.createProperty(XmlNamespaces.OSLC_Core.getURL(), "domain");
	
	public static final Property selectionDialog = m_model.createProperty(XmlNamespaces.OSLC_Core.getURL(), "selectionDialog");

	public static final Property name = m_model.createProperty(XmlNamespaces.OSLC_Core.getURL(), "name");

	public static final Property occurs = m_model.createProperty(XmlNamespaces.OSLC_Core.getURL(), "occurs");

	public static final Property propertyDefinition = m_model.createProperty(XmlNamespaces.OSLC_Core.getURL(), "propertyDefinition");
	
	public static final Property valueType = m_model.createProperty(XmlNamespaces.OSLC_Core.getURL(), "valueType");

	public static final Property defaultValue = m_model.createProperty(XmlNamespaces.OSLC_Core.getURL(), "defaultValue");
	
	public static final Property allowedValue = m_model.createProperty(XmlNamespaces.OSLC_Core.getURL(), "allowedValue");

	public static final Property allowedValues = m_model.createProperty(XmlNamespaces.OSLC_Core.getURL(), "allowedValues");
	
	public static final Property hidden = m_model.createProperty(XmlNamespaces.OSLC_Core.getURL(), "hidden");
	
	public static final Property range = m_model.createProperty(XmlNamespaces.OSLC_Core.getURL(), "range");
	
	public static final Property readOnly = m_model.createProperty(XmlNamespaces.OSLC_Core.getURL(), "readOnly");
	
	public static final Property representation = m_model.createProperty(XmlNamespaces.OSLC_Core.getURL(), "representation");

	public static final Property valueShape = m_model.createProperty(XmlNamespaces.OSLC_Core.getURL(), "valueShape");

	public static final Property accessControl = m_model.createProperty(XmlNamespaces.ACP.getURL(), "accessControl");

	/**
	 * Returns a new model each call, so callers never share state through it. The prefixes affect
	 * only how output is written, for example rdf:about instead of a full URI; they add no
	 * triples. This set uses the older OSLC_RM namespace, not OSLC_RM_20.
	 */
	public static Model initialiseRRMModel() {

		Model rrmModel = ModelFactory.createDefaultModel();

		addPrefix(rrmModel, XmlNamespaces.Rdf, XmlNamespaces.Rdfs, XmlNamespaces.Dc, XmlNamespaces.CALM,
				XmlNamespaces.OSLC_RM, XmlNamespaces.Process);

		return rrmModel;
	}

	/**
	 * Maps each namespace's prefix to its URL on the given model. With no namespaces passed, the
	 * loop does nothing. Jena replaces an existing mapping for a prefix, so if two entries shared
	 * a prefix, the last one passed would win.
	 */
	private static void addPrefix(Model rrmModel, XmlNamespaces... spaces) {
		for (XmlNamespaces ns : spaces) {
			rrmModel.setNsPrefix(ns.getPrefix(), ns.getURL());
		}
	}

	/**
	 * Like initialiseRRMModel, but registers the RM 2.0, OSLC Core, access, configuration,
	 * navigation and automation namespaces. These are what 2.0 documents that use the constants
	 * above need.
	 */
	public static Model initializeRRMModel20() {

		Model rrmModel = ModelFactory.createDefaultModel();

		addPrefix(rrmModel, XmlNamespaces.RRS30, XmlNamespaces.Rdf, XmlNamespaces.Dc, XmlNamespaces.DcTerms,
				XmlNamespaces.CALM, XmlNamespaces.OSLC_RM_20, XmlNamespaces.OSLC_Core, XmlNamespaces.ACP,
				XmlNamespaces.OSLC_Config, XmlNamespaces.OSLC_Acc, XmlNamespaces.Process, XmlNamespaces.OSLC_RMNAV,
				XmlNamespaces.EXTERNAL_RM, XmlNamespaces.DNG_EXTERNAL_TASK, XmlNamespaces.OSLC_AUTOMATION);

		return rrmModel;
	}

	/**
	 * The prefix set for resource shape documents. It includes Rdfs, which shape labels and
	 * comments need, and leaves out the navigation and external namespaces.
	 */
	public static Model initializeResourceShapeModel() {

		Model rrmModel = ModelFactory.createDefaultModel();

		addPrefix(rrmModel, XmlNamespaces.Rdf, XmlNamespaces.Dc, XmlNamespaces.DcTerms, XmlNamespaces.CALM, 
				XmlNamespaces.OSLC_RM_20, XmlNamespaces.OSLC_Core, XmlNamespaces.ACP, 
				XmlNamespaces.Rdfs, XmlNamespaces.Process, XmlNamespaces.OSLC_Config, XmlNamespaces.OSLC_Acc);

		return rrmModel;
	}

	/**
	 * The smallest prefix set: RDF, RDFS, ACP and the OSLC core, configuration and access
	 * namespaces.
	 */
	public static Model initializeResourceAttributeModel() {

		Model rrmModel = ModelFactory.createDefaultModel();

		addPrefix(rrmModel, XmlNamespaces.Rdf, XmlNamespaces.ACP, 
				XmlNamespaces.Rdfs, XmlNamespaces.OSLC_Core, XmlNamespaces.OSLC_Config, XmlNamespaces.OSLC_Acc);

		return rrmModel;
	}

	/**
	 * Only ValidatedBy counts as a QM link. equals is called on the link type's URI, so a null
	 * argument gives false, not an exception.
	 */
	public static boolean isQMLink(final String wellKnownLinkTypeUrl) {

		return OSLCLinkType.ValidatedBy.getWellKnownURI().equals(wellKnownLinkTypeUrl);

	}

	/**
	 * Only References counts as an RM-to-RM link.
	 */
	public static boolean isRM2RMLink(final String wellKnownLinkTypeUrl) {

		return OSLCLinkType.References.getWellKnownURI().equals(wellKnownLinkTypeUrl);

	}

	/**
	 * True for exactly four link types: ElaboratedBy, Refines, Trace and Satisfy. Derives is not
	 * one of them, even though getLinkPropertyUri groups it with these four.
	 */
	public static boolean isDMLink(final String wellKnownLinkTypeUrl) {

		if (OSLCLinkType.ElaboratedBy.getWellKnownURI().equals(wellKnownLinkTypeUrl))
			return true;
		if (OSLCLinkType.Refines.getWellKnownURI().equals(wellKnownLinkTypeUrl))
			return true;
		if (OSLCLinkType.Trace.getWellKnownURI().equals(wellKnownLinkTypeUrl))
			return true;
		if (OSLCLinkType.Satisfy.getWellKnownURI().equals(wellKnownLinkTypeUrl))
			return true;
		return false;
	}

	/**
	 * True for ImplementedBy, TrackedBy and AffectedBy. Each is checked in turn, and null or
	 * unknown input falls through to false.
	 */
	public static boolean isCMLink(final String wellKnownLinkTypeUrl) {

		if (OSLCLinkType.ImplementedBy.getWellKnownURI().equals(wellKnownLinkTypeUrl))
			return true;

		if (OSLCLinkType.TrackedBy.getWellKnownURI().equals(wellKnownLinkTypeUrl))
			return true;

		if (OSLCLinkType.AffectedBy.getWellKnownURI().equals(wellKnownLinkTypeUrl))
			return true;
		return false;
	}

	/**
	 * Maps a link type URI to the property URI written on the linked artifact; the first matching
	 * branch wins. isModule matters only for ImplementedBy and ValidatedBy. For example,
	 * ImplementedBy gives CM_IMPLEMENTSREQUIREMENTCOLLECTION when isModule is true and
	 * CM_IMPLEMENTSREQUIREMENT when it is false. Unknown or null input returns null, so callers
	 * must check for null before using the result.
	 */
	public static String getLinkPropertyUri(String wellKnownLinkTypeUrl, boolean isModule) {

		if (OSLCLinkType.ImplementedBy.getWellKnownURI().equals(wellKnownLinkTypeUrl)) {
			if (isModule) {
				return CM_IMPLEMENTSREQUIREMENTCOLLECTION;
			} else {
				return CM_IMPLEMENTSREQUIREMENT;
			}
		}
		// AffectedBy and TrackedBy have no collection form, so isModule is ignored for them.
		if (OSLCLinkType.AffectedBy.getWellKnownURI().equals(wellKnownLinkTypeUrl)) {
			return CM_AFFECTSREQUIREMENT;
		}
		if (OSLCLinkType.TrackedBy.getWellKnownURI().equals(wellKnownLinkTypeUrl)) {
			return CM_TRACKSREQUIREMENT;
		}
		if (OSLCLinkType.ValidatedBy.getWellKnownURI().equals(wellKnownLinkTypeUrl)) {
			if (isModule) {
				return QM_VALIDATESREQUIREMENTCOLLECTION;
			} else {
				return QM_VALIDATESREQUIREMENT;
			}
		}
		// For these five link types, the input URI is returned unchanged: the same predicate names
		// the link whichever way it is stored.
		if (OSLCLinkType.ElaboratedBy.getWellKnownURI().equals(wellKnownLinkTypeUrl)
				|| OSLCLinkType.Derives.getWellKnownURI().equals(wellKnownLinkTypeUrl)
				|| OSLCLinkType.Satisfy.getWellKnownURI().equals(wellKnownLinkTypeUrl)
				|| OSLCLinkType.Trace.getWellKnownURI().equals(wellKnownLinkTypeUrl)
				|| OSLCLinkType.Refines.getWellKnownURI().equals(wellKnownLinkTypeUrl)) {

			return wellKnownLinkTypeUrl;
		}
		// References maps to the Dublin Core Terms references property, taken from Jena's DCTerms
		// vocabulary and not from this class.
		if (OSLCLinkType.References.getWellKnownURI().equals(wellKnownLinkTypeUrl)) {
			return DCTerms.references.getURI();
		}
		return null;
	}

	/**
	 * Jena writer language names, passed to Model.write to choose plain or abbreviated RDF/XML
	 * output.
	 */
	public static final String RDF_XML = "RDF/XML";
	public static final String RDF_XML_ABBREV = "RDF/XML-ABBREV";

	public static final String IGNORE_ETAG = "IgnoreEtag";
}
