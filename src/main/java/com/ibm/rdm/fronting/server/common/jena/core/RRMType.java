package com.ibm.rdm.fronting.server.common.jena.core;

import com.hp.hpl.jena.datatypes.xsd.XSDDatatype;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.vocabulary.DC;
import com.hp.hpl.jena.vocabulary.DCTerms;
import com.ibm.rdm.fronting.server.common.XmlNamespaces;

/**
 * The RRM type system vocabulary: the classes of a project's types (object types, attribute
 * types, attribute definitions, link types), the properties that describe them, and the
 * well-known types that every project's types are the same as (owl:sameAs).
 * <p>
 * Properties and classes are in the RRS 3.0 namespace (prefix "rm"); the well-known types that
 * are not Dublin Core terms or XML Schema datatypes are in the RRS 3.0 types namespace (prefix
 * "rmTypes").
 */
public class RRMType extends RRMModel {

	private static final String NS = XmlNamespaces.RRS30.getURL();
	private static final String TYPES_NS = XmlNamespaces.RRS30Types.getURL();

	/** The namespace of the well-known types (prefix "rmTypes"). */
	public static final String TypesNS = TYPES_NS;

	// Classes
	public static final Resource Artifact = m_model.createResource(NS + "Artifact"); //$NON-NLS-1$
	public static final Resource ObjectType = m_model.createResource(NS + "ObjectType"); //$NON-NLS-1$
	public static final Resource AttributeType = m_model.createResource(NS + "AttributeType"); //$NON-NLS-1$
	public static final Resource AttributeDefinition = m_model.createResource(NS + "AttributeDefinition"); //$NON-NLS-1$
	public static final Resource LinkType = m_model.createResource(NS + "LinkType"); //$NON-NLS-1$
	/** The class of the entries of an enumerated attribute type. */
	public static final Resource enumEntry = m_model.createResource(NS + "enumEntry"); //$NON-NLS-1$
	/** The class of the report of a task (such as an import). */
	public static final Resource report = m_model.createResource(NS + "report"); //$NON-NLS-1$
	/** The class of the error report of a task. */
	public static final Resource error = m_model.createResource(NS + "error"); //$NON-NLS-1$

	// Roles an object type can play (values of objectTypeRole)
	public static final Resource objectTypeRolesModuleHeading = m_model.createResource(NS + "objectTypeRoles#ModuleHeading"); //$NON-NLS-1$
	public static final Resource objectTypeRolesGlossaryTerm = m_model.createResource(NS + "objectTypeRoles#GlossaryTerm"); //$NON-NLS-1$

	// Artifacts and their attribute values
	public static final Property ofType = m_model.createProperty(NS, "ofType"); //$NON-NLS-1$
	public static final Property hasAttrVal = m_model.createProperty(NS, "hasAttrVal"); //$NON-NLS-1$
	public static final Property hasAttrDef = m_model.createProperty(NS, "hasAttrDef"); //$NON-NLS-1$

	// Object types
	public static final Property hasAttribute = m_model.createProperty(NS, "hasAttribute"); //$NON-NLS-1$
	public static final Property hasSystemAttribute = m_model.createProperty(NS, "hasSystemAttribute"); //$NON-NLS-1$
	public static final Property hasWorkflowAttribute = m_model.createProperty(NS, "hasWorkflowAttribute"); //$NON-NLS-1$
	public static final Property attributeOrdering = m_model.createProperty(NS, "attributeOrdering"); //$NON-NLS-1$
	public static final Property defaultFormat = m_model.createProperty(NS, "defaultFormat"); //$NON-NLS-1$
	public static final Property inCreationMenu = m_model.createProperty(NS, "inCreationMenu"); //$NON-NLS-1$
	public static final Property iconReference = m_model.createProperty(NS, "iconReference"); //$NON-NLS-1$
	public static final Property objectTypeRole = m_model.createProperty(NS, "objectTypeRole"); //$NON-NLS-1$
	public static final Property workflow = m_model.createProperty(NS, "workflow"); //$NON-NLS-1$
	public static final Property actionId = m_model.createProperty(NS, "actionId"); //$NON-NLS-1$

	// Attribute definitions
	public static final Property range = m_model.createProperty(NS, "range"); //$NON-NLS-1$
	public static final Property defaultValue = m_model.createProperty(NS, "defaultValue"); //$NON-NLS-1$
	public static final Property multiValued = m_model.createProperty(NS, "multiValued"); //$NON-NLS-1$
	public static final Property mandatory = m_model.createProperty(NS, "mandatory"); //$NON-NLS-1$
	public static final Property matchingProperty = m_model.createProperty(NS, "matchingProperty"); //$NON-NLS-1$
	public static final Property isSystemMaintained = m_model.createProperty(NS, "isSystemMaintained"); //$NON-NLS-1$

	// Attribute types
	public static final Property valueType = m_model.createProperty(NS, "valueType"); //$NON-NLS-1$
	public static final Property enumEntries = m_model.createProperty(NS, "enumEntries"); //$NON-NLS-1$
	public static final Property minValue = m_model.createProperty(NS, "minValue"); //$NON-NLS-1$
	public static final Property maxValue = m_model.createProperty(NS, "maxValue"); //$NON-NLS-1$

	// Link types
	public static final Property objectToSubjectLabel = m_model.createProperty(NS, "objectToSubjectLabel"); //$NON-NLS-1$

	// Task trackers
	public static final Property taskResult = m_model.createProperty(NS, "taskResult"); //$NON-NLS-1$
	public static final Property taskProgress = m_model.createProperty(NS, "taskProgress"); //$NON-NLS-1$

	protected RRMType() {
	}

	/**
	 * @return the URI of the Dublin Core terms property with the local name of the given
	 *         resource, where that is a Dublin Core elements (1.1) or terms property; otherwise
	 *         the resource's own URI. For example dc:title gives dcterms:title.
	 */
	public static String getDcTermsUrlFor(Resource resource) {
		String uri = resource.getURI();
		if (uri.startsWith(DC.getURI())) {
			return DCTerms.getURI() + uri.substring(DC.getURI().length());
		}
		return uri;
	}

	/**
	 * The kinds of type resource a project has, with their classes.
	 */
	public enum RmType {
		ObjectType(RRMType.ObjectType),
		AttributeType(RRMType.AttributeType),
		AttributeDefinition(RRMType.AttributeDefinition),
		LinkType(RRMType.LinkType);

		private final Resource resource;

		private RmType(Resource resource) {
			this.resource = resource;
		}

		/**
		 * @return the class of the type resources of this kind
		 */
		public Resource getResource() {
			return resource;
		}

		/**
		 * @return the kind whose class has the given URI, or null
		 */
		public static RmType findByResourceUri(java.lang.String uri) {
			for (RmType type : values()) {
				if (type.resource.getURI().equals(uri)) {
					return type;
				}
			}
			return null;
		}
	}

	/**
	 * Well-known URIs that name a kind of type rather than a single resource.
	 */
	public enum WellKnownTypes {
		/** The enumeration of artifact formats; a format is this URI, '#' and its name. */
		Format(TYPES_NS + "ArtifactFormats"), //$NON-NLS-1$
		/** The primary text attribute. */
		PrimaryText(TYPES_NS + "PrimaryText"), //$NON-NLS-1$
		/** The artifact format attribute. */
		ArtifactFormat(TYPES_NS + "ArtifactFormat"); //$NON-NLS-1$

		private final java.lang.String namespace;

		private WellKnownTypes(java.lang.String namespace) {
			this.namespace = namespace;
		}

		/**
		 * @return the well-known URI
		 */
		public java.lang.String getNamespace() {
			return namespace;
		}
	}

	/**
	 * The attribute definitions that every project has. A project's attribute definition is the
	 * same as (owl:sameAs) one of these.
	 */
	public enum WellKnownAttributeDefinition {
		Title(DCTerms.title, false),
		Description(DCTerms.description, false),
		Identifier(DCTerms.identifier, true),
		Creator(DCTerms.creator, true),
		CreatedOn(DCTerms.created, true),
		Contributor(DCTerms.contributor, true),
		ModifiedOn(DCTerms.modified, true),
		PrimaryText(m_model.createProperty(WellKnownTypes.PrimaryText.getNamespace()), false),
		ArtifactFormat(m_model.createProperty(WellKnownTypes.ArtifactFormat.getNamespace()), false),
		AlternateSpelling(m_model.createProperty(TYPES_NS, "AlternateSpelling"), false); //$NON-NLS-1$

		private final Property property;
		private final boolean systemAttribute;

		/**
		 * @param systemAttribute
		 *            whether the server sets the attribute's values (an object type's
		 *            hasSystemAttribute) rather than users (hasAttribute)
		 */
		private WellKnownAttributeDefinition(Property property, boolean systemAttribute) {
			this.property = property;
			this.systemAttribute = systemAttribute;
		}

		/**
		 * @return whether a project's attribute definition that is the same as this one has an
		 *         action id (for the permission to change its values): those that users set do,
		 *         those that the server sets do not
		 */
		public boolean hasActionId() {
			return !systemAttribute;
		}

		/**
		 * @return the well-known resource
		 */
		public Resource getResource() {
			return property;
		}

		/**
		 * @return the well-known resource as the property that holds the attribute's value
		 */
		public Property asProperty() {
			return property;
		}

		/**
		 * @return the well-known URI
		 */
		public java.lang.String getURI() {
			return property.getURI();
		}

		/**
		 * @return the attribute definition with the given well-known URI (a Dublin Core elements
		 *         URI is taken as the terms URI of the same name), or null
		 */
		public static WellKnownAttributeDefinition findWellKnownAttributeDefinition(java.lang.String uri) {
			if (uri == null) {
				return null;
			}
			java.lang.String termsUri = uri.startsWith(DC.getURI()) ? DCTerms.getURI() + uri.substring(DC.getURI().length()) : uri;
			for (WellKnownAttributeDefinition definition : values()) {
				if (definition.getURI().equals(termsUri)) {
					return definition;
				}
			}
			return null;
		}
	}

	/**
	 * The attribute types that every project has. A project's attribute type is the same as
	 * (owl:sameAs) one of these.
	 */
	public enum WellKnownAttributeType {
		String(XSDDatatype.XSDstring.getURI(), false),
		Integer(XSDDatatype.XSDinteger.getURI(), false),
		Float(XSDDatatype.XSDfloat.getURI(), false),
		Boolean(XSDDatatype.XSDboolean.getURI(), false),
		Date(XSDDatatype.XSDdate.getURI(), false),
		Time(XSDDatatype.XSDtime.getURI(), false),
		DateTime(XSDDatatype.XSDdateTime.getURI(), false),
		Duration(XSDDatatype.XSDduration.getURI(), false),
		/** A user of the server. */
		User(TYPES_NS + "UserAttributeType", true), //$NON-NLS-1$
		/** The enumeration of artifact formats. */
		ArtifactFormats(WellKnownTypes.Format.getNamespace(), true);

		private final Resource resource;
		private final boolean resourceValued;

		private WellKnownAttributeType(java.lang.String uri, boolean resourceValued) {
			this.resource = m_model.createResource(uri);
			this.resourceValued = resourceValued;
		}

		/**
		 * @return true where the values of the type are resources (users, formats), false where
		 *         they are literals
		 */
		public boolean isResource() {
			return resourceValued;
		}

		/**
		 * @return the well-known resource
		 */
		public Resource getResource() {
			return resource;
		}

		/**
		 * @return the attribute type with the given well-known URI, or null
		 */
		public static WellKnownAttributeType findWellKnownAttributeType(java.lang.String uri) {
			for (WellKnownAttributeType type : values()) {
				if (type.resource.getURI().equals(uri)) {
					return type;
				}
			}
			return null;
		}

		/**
		 * @return the attribute type that a project's type with the given owl:sameAs URI stands
		 *         for, or null
		 */
		public static WellKnownAttributeType findWellKnownAttributeTypeBySameAs(java.lang.String sameAsUri) {
			return findWellKnownAttributeType(sameAsUri);
		}

		/**
		 * @return the attribute type whose well-known resource has the URI of the given one, or
		 *         null
		 */
		public static WellKnownAttributeType findWellKnownAttributeTypeByResource(Resource resource) {
			return resource == null ? null : findWellKnownAttributeType(resource.getURI());
		}
	}

	/**
	 * The link types that every project has. A project's link type is the same as (owl:sameAs)
	 * one of these.
	 */
	public enum WellKnownLinkType {
		Link,
		Decomposition,
		Extraction,
		Embedding,
		External;

		private final Resource resource = m_model.createResource(TYPES_NS + name());

		/**
		 * @return the well-known resource
		 */
		public Resource getResource() {
			return resource;
		}

		/**
		 * @return the link type with the given well-known URI, or null
		 */
		public static WellKnownLinkType findWellKnownLinktType(java.lang.String uri) {
			for (WellKnownLinkType type : values()) {
				if (type.resource.getURI().equals(uri)) {
					return type;
				}
			}
			return null;
		}
	}

	/**
	 * The formats an artifact can have: the values of the artifact format attribute. A format's
	 * well-known URI is the {@link WellKnownTypes#Format} URI, '#' and the format's name.
	 */
	public enum ArtifactFormats {
		Text(1),
		Module(2),
		Collection(3),
		WrapperResource(4),
		Sketch(5),
		Storyboard(6),
		ScreenFlow(7),
		Part(8),
		SimpleFlowDiagram(9),
		UseCaseDiagram(10),
		BusinessProcessDiagram(11);

		private final Resource resource = m_model.createResource(WellKnownTypes.Format.getNamespace() + '#' + name());
		private final int intValue;

		private ArtifactFormats(int intValue) {
			this.intValue = intValue;
		}

		/**
		 * @return the number that stands for the format where formats are exchanged as numbers
		 *         (the keys of a ReqIF enumeration)
		 */
		public int getIntValue() {
			return intValue;
		}

		/**
		 * @return the URL that stands for the format outside a project: its well-known URI
		 */
		public java.lang.String toExternalURL() {
			return resource.getURI();
		}

		/**
		 * @return the name of the format, the fragment of its URIs
		 */
		public java.lang.String getName() {
			return name();
		}

		/**
		 * @return the well-known resource of the format
		 */
		public Resource getResource() {
			return resource;
		}

		/**
		 * @return the format with the given name, or the format whose name is the fragment of the
		 *         given URI; null where there is none
		 */
		public static ArtifactFormats findArtifactFormat(java.lang.String nameOrUri) {
			if (nameOrUri == null) {
				return null;
			}
			java.lang.String name = nameOrUri.substring(nameOrUri.lastIndexOf('#') + 1);
			for (ArtifactFormats format : values()) {
				if (format.name().equals(name)) {
					return format;
				}
			}
			return null;
		}

		/**
		 * @return the format whose well-known URI is the given one, or null
		 */
		public static ArtifactFormats findArtifactFormatByExternalURL(java.lang.String uri) {
			for (ArtifactFormats format : values()) {
				if (format.resource.getURI().equals(uri)) {
					return format;
				}
			}
			return null;
		}
	}
}
