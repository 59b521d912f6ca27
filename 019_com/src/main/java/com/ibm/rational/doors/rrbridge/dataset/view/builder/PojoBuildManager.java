/*
 * Turns RDF statements read from dataset locations into pojos for data sources, projects and
 * artifacts, handing each piece to a small builder from the PojoBuilderFactory.
 * processResourceShape fills two caches held by this instance: custom attribute templates and
 * internal link type templates. buildArtifact reads both caches when it classifies each predicate,
 * so shapes should be processed before artifacts are built. Every dataset read opens an access
 * manager from the factory and closes it in a finally block. newArtifactBuildTask lets artifacts
 * be built on other threads, and those tasks all read the same cache maps.
 */
package com.ibm.rational.doors.rrbridge.dataset.view.builder;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.rdf.model.StmtIterator;
import com.hp.hpl.jena.tdb.base.file.Location;
import com.ibm.rational.doors.rrbridge.dataset.access.DatasetAccessManagerFactory;
import com.ibm.rational.doors.rrbridge.dataset.access.IDatasetAccessManager;
import com.ibm.rational.doors.rrbridge.logging.Logger;
import com.ibm.rational.doors.rrbridge.logging.LoggerFactory;
import com.ibm.rational.doors.rrbridge.logging.Message;
import com.ibm.rational.doors.rrbridge.util.ResourceProperty;
import com.ibm.rational.doors.rrbridge.util.ResourceType;
import com.ibm.rational.doors.rrbridge.util.template.CustomAttributeTemplate;
import com.ibm.rational.doors.rrbridge.util.template.LinkTypeTemplate;
import com.ibm.rational.doors.rrbridge.util.transformer.HtmlToPlainTextConverter;
import com.ibm.rational.doors.rrbridge.xml.DataSource;
import com.ibm.rational.doors.rrbridge.xml.DataSource.Artifact;
import com.ibm.rational.doors.rrbridge.xml.Project;
import com.ibm.xmlns.rdm.rdf.LinkType;
import com.ibm.xmlns.rrm._1.ObjectFactory;
import com.ibm.xmlns.rrm._1.Title;

import java.io.StringReader;
import java.io.StringWriter;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import javax.xml.XMLConstants;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import net.galbenia.xmlns.alm.rm.attribute.v0.ObjectType;
import net.galbenia.xmlns.alm.rm.attribute.v0.ObjectType.CustomAttribute;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * Parses RDF statements from a data set into POJOs.
 */
public class PojoBuildManager {

	private final PojoBuilderFactory builderFactory;
	private final DatasetAccessManagerFactory accessManagerFactory;
	/**
	 * Internal link types found in resource shapes, keyed by property definition URI.
	 * buildArtifact treats any predicate found here as a link before it looks at ResourceProperty.
	 */
	private final Map<URI, LinkTypeTemplate> internalLinkTypeMap;
	/**
	 * Keyed by the item id of each built attribute, but buildCustomAttribute looks entries up by
	 * predicate URI, so a lookup only hits when the two strings are equal.
	 */
	private final Map<String, CustomAttributeTemplate> attributeTemplateMap;
	private final Logger logger;
	/**
	 * When false, primary text is still converted but stored on artifacts as an empty string.
	 */
	private boolean includePrimaryText=true;

	/**
	 * Starts with new empty caches and a logger named after PojoBuilderFactory, then replaces the
	 * default of true that the other constructor leaves.
	 */
	PojoBuildManager(PojoBuilderFactory builderFactory, DatasetAccessManagerFactory accessFactory, boolean includePrimaryText) {
		this(builderFactory, accessFactory, new HashMap<String, CustomAttributeTemplate>(), new HashMap<URI, LinkTypeTemplate>(), LoggerFactory.getInstance().getLogger(PojoBuilderFactory.class));
		this.includePrimaryText = includePrimaryText;
	}

	/**
	 * The given maps are stored as they are and filled later by processResourceShape;
	 * includePrimaryText keeps its default of true.
	 */
	PojoBuildManager(PojoBuilderFactory builderFactory, DatasetAccessManagerFactory accessFactory, Map<String, CustomAttributeTemplate> attributeTemplateMap, Map<URI, LinkTypeTemplate> internalLinkTypeMap, Logger logger) {
		this.builderFactory = builderFactory;
		this.accessManagerFactory = accessFactory;
		this.attributeTemplateMap = attributeTemplateMap;
		this.internalLinkTypeMap = internalLinkTypeMap;
		this.logger = logger;
	}

	/**
	 * Nothing is built until the task is run, for example by an executor. Any exception from
	 * buildArtifact is rethrown from the task's get().
	 */
	public FutureTask<Artifact> newArtifactBuildTask(final URI uri, final Location location, final URI projectUri) {
		FutureTask<Artifact> task = new FutureTask<Artifact>(new Callable<Artifact>() {
			@Override
			public Artifact call() throws Exception {
				return buildArtifact(uri, location, projectUri);
			}
		});
		return task;
	}

	/**
	 * Processes the shape to cache the custom attribute pojos and the link type
	 * pojos.
	 * 
	 * @param uri
	 *            the URI of the resource shape
	 * @param location
	 * @see LinkTypeTemplate
	 * @see CustomAttributeTemplate
	 */
	public void processResourceShape(URI uri, Location location) {
		// Every path closes this manager in the finally block, including when a statement lookup
		// throws.
		IDatasetAccessManager accessManager = accessManagerFactory.newDatasetAccessManager(location);
		try {
			Resource resource = accessManager.createResource(uri);
			Property propertyProperty = accessManager.createProperty("http://open-services.net/ns/core#", "property");
			Property representationProperty = accessManager.createProperty("http://open-services.net/ns/core#", "representation");
			Property propertyDefinitionProperty = accessManager.createProperty("http://open-services.net/ns/core#", "propertyDefinition");
			Property titleProperty = accessManager.createProperty("http://purl.org/dc/terms/", "title");
			// Each oslc:property of the shape is examined. Properties represented as
			// oslc:Reference may become link types, and all others, including those with no
			// representation, become custom attribute templates.
			for (Statement statement : accessManager.listStatements(resource, propertyProperty, (RDFNode)null)) {
				Resource propertyResource = statement.getResource();
				Resource representationResource = propertyResource.getPropertyResourceValue(representationProperty);
				if (representationResource != null && "http://open-services.net/ns/core#Reference".equals(representationResource.getURI())) {
					Resource propertyDefinitionResource = propertyResource.getPropertyResourceValue(propertyDefinitionProperty);
					if (propertyDefinitionResource != null) {
						String propertyDefinitionResourceUri = propertyDefinitionResource.getURI();
						// Only references whose definition resolves to CUSTOM are registered;
						// standard link predicates are skipped here and handled by the switch in
						// buildArtifact.
						if (ResourceProperty.resolve(propertyDefinitionResourceUri) == ResourceProperty.CUSTOM) {
							// Expects the property node to carry a dcterms:title; without one,
							// getProperty yields null and this call throws.
							String linkTypeTitle = propertyResource.getProperty(titleProperty).getString();
							addInternalLinkType(URI.create(propertyDefinitionResourceUri), linkTypeTitle);
						}
					}
				} else {
					// Every statement about the property node feeds one builder, so the template
					// reflects all of the node's predicates.
					CustomAttribute attribute = buildCustomAttribute(accessManager.listStatements(statement.getResource(), null, (RDFNode) null));
					// A later property with the same item id replaces the earlier template.
					this.attributeTemplateMap.put(attribute.getItemId(), new CustomAttributeTemplate(attribute));
				}
			}
		} finally {
			accessManager.close();
		}
	}

	/**
	 * Passes every statement, in list order, to a new builder. An empty list returns the builder's
	 * starting pojo.
	 */
	public ObjectType.CustomAttribute buildCustomAttribute(List<Statement> statementList) {
		CustomAttributeBuilder builder = builderFactory.newCustomAttributeBuilder();
		for (Statement statement : statementList) {
			builder.setStatement(statement);
		}
		return builder.getPojo();
	}

	public DataSource buildDataSource(Project project) {
		return buildDataSource(project, null);
	}

	public DataSource buildDataSource(List<Artifact> artifactList) {
		return buildDataSource(null, artifactList);
	}

	/**
	 * Either argument may be null, and an empty artifact list is skipped just like null.
	 */
	public DataSource buildDataSource(Project project, List<Artifact> artifactList) {
		DataSourceBuilder builder = builderFactory.newDataSourceBuilder();
		if (project != null) {
			builder.setProject(project);
		}
		if (artifactList != null && !artifactList.isEmpty()) {
			builder.addArtifacts(artifactList);
		}
		return builder.getPojo();
	}

	/**
	 * The title comes from the catalog resource, while identifier and about both use the project
	 * URI. linkTypeList must not be null.
	 */
	public Project buildProject(URI projectUri, URI catalogUri, Location location, List<LinkType> linkTypeList) {
		ProjectBuilder builder = builderFactory.newProjectBuilder();
		builder.setTitle(fetchTitleForProject(catalogUri, location));
		builder.setIdentifier(projectUri.toString());
		builder.setAbout(projectUri.toString());
		for (LinkType linkType : linkTypeList) {
			builder.addLinkType(linkType);
		}
		return builder.getPojo();
	}

	String fetchTitleForProject(URI uri, Location location) {
		IDatasetAccessManager accessManager = accessManagerFactory.newDatasetAccessManager(location);
		try {
			Resource projectResource = accessManager.createResource(uri);
			Property titleProperty = accessManager.createProperty("http://purl.org/dc/terms/", "title");
			List<Statement> statementList = accessManager.listStatements(projectResource, titleProperty, (RDFNode) null);
			// If there are several titles, the first one listed is used; with none the result is
			// an empty string.
			return (!statementList.isEmpty() ? statementList.get(0).getString() : "");
		} finally {
			accessManager.close();
		}
	}

	/**
	 * Un-escape statement string.
	 * 
	 * @param stmtString
	 *            Statement string.
	 * 
	 * @return Un-escaped string.
	 */
	private String unescapeStatementString(String stmtString) {
		// Reverts XML entity escapes, e.g. "&lt;b&gt;" becomes "<b>".
		return StringEscapeUtils.unescapeXml(stmtString);
	}

	/**
	 * Build an Artifact from the given URI.
	 * 
	 * @param uri
	 *            the URI of the artifact
	 * @param location
	 * @param projectUri - URI of a project the artifact belongs to
	 * @return the built artifact
	 */
	public Artifact buildArtifact(URI uri, Location location, URI projectUri) {
		// All builders are created before the dataset is read, because statements arrive in any
		// order and each one fills only its own part.
		ArtifactBuilder artifactBuilder = builderFactory.newArtifactBuilder();
		TraceabilityBuilder traceabilityBuilder = builderFactory.newTraceabilityBuilder();
		LinksBuilder linksBuilder = builderFactory.newLinksBuilder();
		LocationBuilder locationBuilder = builderFactory.newLocationBuilder();
		LocationProjectBuilder projectBuilder = builderFactory.newLocationProjectBuilder();
		CollaborationBuilder collaborationBuilder = builderFactory.newCollaborationBuilder();
		AttributesBuilder attributesBuilder = builderFactory.newAttributesBuilder();
		ObjectTypeBuilder objectTypeBuilder = builderFactory.newObjectTypeBuilder();
		// Closed before the pojos are assembled, so every dataset lookup has to happen inside the
		// loop.
		IDatasetAccessManager accessManager = this.accessManagerFactory.newDatasetAccessManager(location);
		try {
			Resource resource = accessManager.createResource(uri);
			for (Statement statement : accessManager.listStatements(resource, null, (RDFNode)null)) {
				String predicateUri = statement.getPredicate().getURI();
				ResourceProperty property = ResourceProperty.resolve(predicateUri);
				// This check comes before the switch, so a cached internal link predicate becomes
				// a plain link even if ResourceProperty also recognises it. URI.create throws on a
				// predicate that is not a valid URI.
				LinkTypeTemplate internalLinkTemplate = getInternalLinkTypeTemplate(URI.create(predicateUri));
				if(internalLinkTemplate != null) {
					// Treat internal link types first
					LinkBuilder internalLinkBuilder = builderFactory.newLinkBuilder();
					// The object must be a resource; Jena's getResource throws for a literal
					// object.
					internalLinkBuilder.setRelation(statement.getResource().getURI());
					internalLinkBuilder.setLinkType(predicateUri);
					linksBuilder.addLink(internalLinkBuilder.getPojo());
				} else {
					switch (property) {
					case TITLE:
						artifactBuilder.setTitle(unescapeStatementString(statement.getString()));
						break;
					case DESCRIPTION:
						artifactBuilder.setDescription(unescapeStatementString(statement.getString()));
						break;
					case IDENTIFIER:
						artifactBuilder.setIdentifier(unescapeStatementString(statement.getString()));
						break;
					case PRIMARY_TEXT:
						// If conversion fails, the raw markup stays in plainText and is still
						// stored.
						String plainText = statement.getString();
						try {
							HtmlToPlainTextConverter htmlConverter = new HtmlToPlainTextConverter(logger);
							plainText = unescapeStatementString(htmlConverter.transform(plainText));
						} catch (Exception e) {
							logger.error("Failed to convert xhtml to plain text: "+statement.getString());
						}
						artifactBuilder.setPrimaryText(includePrimaryText?plainText:"");
						break;
					case RDF_TYPE:
						// Resolves the type from the object's string form. When there are several
						// rdf:type statements, the last one processed wins for each setter.
						ResourceType type = ResourceType.resolve(statement.getObject().toString());						
						// Requirement collections get no object type id or name. Modules and
						// applied views keep their object type but get no format.
						if(type != ResourceType.REQUIREMENT_COLLECTION){
							objectTypeBuilder.setItemId(type.uri);
							objectTypeBuilder.setName(type.name);
						}
						if(type != ResourceType.MODULE && type != ResourceType.APPLIED_VIEW){
							artifactBuilder.setFormat(type);
						}						
						break;
					case CREATED:
						collaborationBuilder.setCreated(unescapeStatementString(statement.getString()));						
						break;
					case MODIFIED:
						collaborationBuilder.setModified(unescapeStatementString(statement.getString()));
						break;
					case OSLC_USES:	
					case CALM_USES:
						// The OSLC and CALM variants produce the same link, always tagged as
						// OSLC_USES; the cases below follow the same pattern.
						LinkBuilder linkBuilder = builderFactory.newLinkBuilder(projectUri, ResourceProperty.OSLC_USES);
						linkBuilder.setRelation(statement.getResource().getURI());
						linksBuilder.addLink(linkBuilder.getPojo());
						break;
					case OSLC_AFFECTED_BY:
					case CALM_AFFECTED_BY:
						// Affected-by, implemented-by, tracked-by and validated-by links use
						// builders of their own, all scoped to the project URI.
						AffectedByBuilder affectedByBuilder = builderFactory.newAffectedByBuilder(projectUri);
						affectedByBuilder.setRelation(statement.getResource().getURI());
						linksBuilder.addLink(affectedByBuilder.getPojo());
						break;						
					case OSLC_IMPLEMENTED_BY:	
					case CALM_IMPLEMENTED_BY:
						ImplementedByBuilder implementedByBuilder = builderFactory.newImplementedByBuilder(projectUri);
						implementedByBuilder.setRelation(statement.getResource().getURI());
						linksBuilder.addLink(implementedByBuilder.getPojo());
						break;
					case OSLC_TRACKED_BY:	
					case CALM_TRACKED_BY:
						TrackedByBuilder trackedByBuilder = builderFactory.newTrackedByBuilder(projectUri);
						trackedByBuilder.setRelation(statement.getResource().getURI());
						linksBuilder.addLink(trackedByBuilder.getPojo());
						break;					
					case OSLC_VALIDATED_BY:		
					case CALM_VALIDATED_BY:
						ValidatedByBuilder validatedByBuilder = builderFactory.newValidatedByBuilder(projectUri);
						validatedByBuilder.setRelation(statement.getResource().getURI());
						linksBuilder.addLink(validatedByBuilder.getPojo());
						break;
					case OSLC_ELABORATED_BY:
					case CALM_ELABORATED_BY:
						LinkBuilder elaboratedByBuilder = builderFactory.newLinkBuilder(projectUri, ResourceProperty.OSLC_ELABORATED_BY);
						elaboratedByBuilder.setRelation(statement.getResource().getURI());
						linksBuilder.addLink(elaboratedByBuilder.getPojo());
						break;
					case OSLC_ELABORATES:
					case CALM_ELABORATES:
						LinkBuilder elaboratesBuilder = builderFactory.newLinkBuilder(projectUri, ResourceProperty.OSLC_ELABORATES);
						elaboratesBuilder.setRelation(statement.getResource().getURI());
						linksBuilder.addLink(elaboratesBuilder.getPojo());
						break;
					case DCTERMS_REFERENCES:
						LinkBuilder referencesBuilder = builderFactory.newLinkBuilder(projectUri, ResourceProperty.DCTERMS_REFERENCES);
						referencesBuilder.setRelation(statement.getResource().getURI());
						linksBuilder.addLink(referencesBuilder.getPojo());
						break;
					case DCTERMS_IS_REFERENCED_BY:
						LinkBuilder isRefrencedByBuilder = builderFactory.newLinkBuilder(projectUri, ResourceProperty.DCTERMS_IS_REFERENCED_BY);
						isRefrencedByBuilder.setRelation(statement.getResource().getURI());
						linksBuilder.addLink(isRefrencedByBuilder.getPojo());
						break;		
					case OSLC_SPECIFIED_BY:
					case CALM_SPECIFIED_BY:
						LinkBuilder specifiedByBuilder = builderFactory.newLinkBuilder(projectUri, ResourceProperty.OSLC_SPECIFIED_BY);
						specifiedByBuilder.setRelation(statement.getResource().getURI());
						linksBuilder.addLink(specifiedByBuilder.getPojo());
						break;					
					case OSLC_SPECIFIES:
					case CALM_SPECIFIES:
						LinkBuilder specifiesBuilder = builderFactory.newLinkBuilder(projectUri, ResourceProperty.OSLC_SPECIFIES);
						specifiesBuilder.setRelation(statement.getResource().getURI());
						linksBuilder.addLink(specifiesBuilder.getPojo());
						break;						
					case CUSTOM:
						// Each occurrence of a custom predicate appends one attribute, so repeated
						// values give repeated attributes.
						objectTypeBuilder.addCustomAttribute(buildCustomAttribute(statement, predicateUri));
						break;
					case DOORS_EXTERNAL_LINK_IN:
					case DOORS_EXTERNAL_LINK_OUT:
						Resource r = statement.getResource();
						// Looked up while the access manager is still open, using both the
						// artifact and the link target.
						String title = accessManager.getExternalLinkTitle(resource, r);
						// The resolved property is passed on so incoming and outgoing DOORS links
						// remain distinct.
						ExternalLinkBuilder  externalLinkBuilder = builderFactory.newExternalLinkBuilder(projectUri, property, title);
						externalLinkBuilder.setRelation(r.getURI());
						linksBuilder.addLink(externalLinkBuilder.getPojo());
						break;
					case DELETED:
						artifactBuilder.setDeleted(unescapeStatementString(statement.getString()));
						break;
					default:
						if(logger.isTraceEnabled()) {
							// Logs the artifact URI, not the predicate URI.
							logger.trace("No setter has been specified for the property "+property+" with URI "+uri);
						}
					}
				}
			}
		} finally {
			accessManager.close();
		}
		// Each child pojo is attached to its parent before its own contents are set. The nesting
		// is artifact, location, project; artifact, collaboration, attributes, object type; and
		// artifact, traceability, links.
		artifactBuilder.setAbout(uri);
		projectBuilder.setAbout(projectUri);
		artifactBuilder.setLocation(locationBuilder.getWrappedPojo());
		locationBuilder.setProject(projectBuilder.getPojo());
		artifactBuilder.setCollaboration(collaborationBuilder.getPojo());
		collaborationBuilder.setAttributes(attributesBuilder.getPojo());
		attributesBuilder.setObjectType(objectTypeBuilder.getPojo());
		artifactBuilder.setTraceability(traceabilityBuilder.getWrappedPojo());
		traceabilityBuilder.setLinks(linksBuilder.getPojo());

		return artifactBuilder.getPojo();
	}

	/**
	 * An unknown predicate logs a warning and returns the empty attribute from a default builder
	 * rather than failing.
	 */
	CustomAttribute buildCustomAttribute(Statement statement, String predicateUri) {
		CustomAttributeTemplate attributeTemplate = attributeTemplateMap.get(predicateUri);
		if (attributeTemplate == null) {
			logger.warn(Message.UNKNOWN_PREDICATE_URI, predicateUri);
			return builderFactory.newCustomAttributeBuilder().getPojo();
		}
		CustomAttributeBuilder attributeBuilder = builderFactory.newCustomAttributeBuilder(attributeTemplate.newAttribute());
		Model model = statement.getModel();
		RDFNode object = statement.getObject();
		Property allowedValueProperty = model.createProperty("http://open-services.net/ns/core#", "allowedValue");
		// The object counts as an enumeration literal if any statement in the model lists it as an
		// oslc:allowedValue.
		StmtIterator iter = model.listStatements(null, allowedValueProperty, object);
		if (iter.hasNext()) {
			// For enumeration literals, the name comes from oslc:label, the id from the literal's
			// URI, and the value from dcterms:identifier; missing label or identifier are simply
			// left unset.
			Resource resource = statement.getObject().asResource();
			Property labelProperty = model.createProperty("http://open-services.net/ns/core#", "label");
			Statement labelStatement = resource.getProperty(labelProperty);
			if (labelStatement != null) {
				attributeBuilder.setLiteralName(labelStatement.getObject().asLiteral().getString());
			}
			attributeBuilder.setLiteralId(resource.getURI());
			
			Property identifierProperty = model.createProperty("http://purl.org/dc/terms/", "identifier");
			Statement identifierStatement = resource.getProperty(identifierProperty);
			if (identifierStatement != null) {
				attributeBuilder.setValue(identifierStatement.getObject().asLiteral().getString());
			}
		} else if(object.isResource()) {
			// Resource values are stored as their URI string
			attributeBuilder.setDatatype("http://www.w3.org/2001/XMLSchema#string");
			attributeBuilder.setValue(object.asResource().getURI());
		} else if(object.isLiteral() && "http://www.w3.org/1999/02/22-rdf-syntax-ns#XMLLiteral".equals(object.asLiteral().getDatatypeURI())) {
			String escapedXml = object.asLiteral().getString();
			String unescapedXml = StringEscapeUtils.unescapeXml(escapedXml);
			String rawText = removeXmlTags(unescapedXml);
			attributeBuilder.setValue(rawText);
		} else {
			// Any other literal is stored as its XML-unescaped lexical string.
			attributeBuilder.setValue(unescapeStatementString(statement.getString()));
		}
		// Closed only after the branches run, because the branch choice depends on iter.hasNext().
		iter.close();
		return attributeBuilder.getPojo();
	}

	/**
	 * Remove XML tags from the specified XML string. Works like a text
	 * parser, removes tags and retains the text values within those 
	 * tags.
	 * 
	 * @param xml String containing XML with tags.
	 * 
	 * @return Raw text with no tags.
	 */	
	String removeXmlTags(String xml) {
		try {
			logger.traceEntry();
			if( logger.isTraceEnabled() ) {
				logger.trace(xml);
			}
			// Strings with no '<' cannot contain tags, so they are returned unchanged without
			// parsing, for example "plain text".
			if( xml == null || xml.indexOf("<") < 0 ) {
				return xml;
			}
			// Wrapping gives the input a single root element, so fragments such as
			// "<b>x</b><i>y</i>" parse and produce "xy".
			String wrappedXml = "<div>".concat(xml).concat("</div>");
			Source streamSource = new StreamSource(new StringReader(wrappedXml));
			StringWriter buffer = new StringWriter();
			Result streamResult = new StreamResult(buffer);
			Transformer transformer;
			try {
				TransformerFactory transformerFactory = TransformerFactory.newInstance();
				// Asks the factory to apply its secure processing limits while parsing the input.
				transformerFactory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
				transformer = transformerFactory.newTransformer();
				// Text output emits only character data, which drops every tag.
				transformer.setOutputProperty(OutputKeys.METHOD, "text");
				transformer.transform(streamSource, streamResult);
			} catch(TransformerException e) {
				logger.error(e, Message.FAILED_TO_CONVERT_XML_TO_PLAIN_TEXT, xml);
				// The original string is appended to whatever the buffer already holds, so a
				// partial output may come before it.
				buffer.append(xml);
			}
			// Trimming removes whitespace left over from the markup around the text.
			return buffer.toString().trim();
		} finally {
			logger.traceExit();
		}
	}

	/**
	 * The shape's title is used for the link type's title and for both direction labels.
	 */
	void addInternalLinkType(URI linkTypeUri, String title) {
		LinkType linkType = new LinkType();
		linkType.setAbout(linkTypeUri.toString());		
		linkType.setTitle(newTitle(title));
		linkType.setObjectToSubjectLabel(title);
		linkType.setSubjectToObjectLabel(title);
		
		LinkTypeTemplate template = new LinkTypeTemplate(linkType);
		// Registering the same URI again replaces the earlier template.
		this.internalLinkTypeMap.put(linkTypeUri, template);
	}

	LinkTypeTemplate getInternalLinkTypeTemplate(URI linkTypeUri) {
		return this.internalLinkTypeMap.get(linkTypeUri);
	}

	private Title newTitle(String title) {
		Title titlePojo = new ObjectFactory().createTitle();
		titlePojo.setValue(title);
		return titlePojo;
	}

	/**
	 * Builds a new LinkType from each template, in the map's iteration order, so changing the
	 * returned list leaves the cache as it is.
	 */
	public List<LinkType> getInternalLinkTypes() {
		List<LinkType> linkTypeList = new ArrayList<LinkType>();
		for (LinkTypeTemplate template : this.internalLinkTypeMap.values()) {
			LinkType linkType = template.newLinkType();
			linkTypeList.add(linkType);
		}
		return linkTypeList;
	}
	
	/**
	 * Builds a deleted artifact without reading any dataset. Format and object type come straight
	 * from resourceType.
	 */
	public Artifact buildDeletedArtifact(String strUri, ResourceType resourceType) {
		ArtifactBuilder artifactBuilder = builderFactory.newArtifactBuilder();
		ObjectTypeBuilder objectTypeBuilder = builderFactory.newObjectTypeBuilder();
		LocationBuilder locationBuilder = builderFactory.newLocationBuilder();
		LocationProjectBuilder projectBuilder = builderFactory.newLocationProjectBuilder();
		CollaborationBuilder collaborationBuilder = builderFactory.newCollaborationBuilder();
		// Unescaping "true" gives "true", so the artifact's deleted value is that literal string.
		artifactBuilder.setDeleted(unescapeStatementString("true"));
		objectTypeBuilder.setItemId(resourceType.uri);
		objectTypeBuilder.setName(resourceType.name);
		artifactBuilder.setFormat(resourceType);
		try {
			// The string must parse as both a URI and a URL; if either fails, the catch below
			// returns an artifact that has only the fields set above.
			URI uri = new URI(strUri);
			URL url = new URL(strUri);
			artifactBuilder.setAbout(uri);
			// The project URI is the scheme, "://", the authority (host and port), then
			// "/dwa/rm/"; any path of the artifact URI is dropped.
			String projectUri = url.getProtocol() + "://" + url.getAuthority() + "/dwa/rm/";
			projectBuilder.setAbout(projectUri);
			artifactBuilder.setLocation(locationBuilder.getWrappedPojo());
			locationBuilder.setProject(projectBuilder.getPojo());
			// The modification time is the current instant in UTC with milliseconds and a literal
			// trailing Z.
			DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
			dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
			collaborationBuilder.setModified(unescapeStatementString(dateFormat.format(Calendar.getInstance().getTime())));
			artifactBuilder.setCollaboration(collaborationBuilder.getPojo());

			// Logged only after location and collaboration have both been attached.
			logger.trace("Setting project \"" + projectUri + "\" for " + strUri);
		} catch (URISyntaxException | MalformedURLException e) {
			// An invalid URI leaves the artifact without location and collaboration
		}
		return artifactBuilder.getPojo();
	}

}
