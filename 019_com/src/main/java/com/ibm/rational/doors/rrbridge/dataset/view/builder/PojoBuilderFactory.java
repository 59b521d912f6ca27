/*
 * Creates the builders that fill in the XML data-set model. Each factory method asks one of the
 * held object factories for a new model object and hands it to a fresh builder; the typed link
 * methods also fetch a LinkType from the link type factory for a project URI. The constructor is
 * private, so the single shared instance is the only one, and every builder made here uses the
 * same object factories. newBuildManager is the public entry point, while the other methods are
 * package-private for use inside this package.
 */
package com.ibm.rational.doors.rrbridge.dataset.view.builder;

import com.ibm.rational.doors.rrbridge.dataset.access.DatasetAccessManagerFactory;
import com.ibm.rational.doors.rrbridge.dataset.view.linktype.LinkTypeFactory;
import com.ibm.rational.doors.rrbridge.util.ResourceProperty;
import com.ibm.rational.doors.rrbridge.xml.DataSource;
import com.ibm.rational.doors.rrbridge.xml.ObjectFactory;
import com.ibm.rational.doors.rrbridge.xml.Project;
import com.ibm.xmlns.rdm.rdf.LinkType;
import com.ibm.xmlns.rrm._1.Title;

import java.net.URI;

import net.galbenia.xmlns.alm.rm.attribute.v0.ObjectType;

public class PojoBuilderFactory {

	/**
	 * Created during class initialisation; because the constructor is private, this is the only
	 * instance, and it is the one newBuildManager passes on.
	 */
	public static final PojoBuilderFactory INSTANCE = new PojoBuilderFactory();

	/**
	 * Taken from LinkTypeFactory.INSTANCE rather than created here; every typed link builder below
	 * gets its LinkType through it.
	 */
	private final LinkTypeFactory linkTypeFactory;
	private final ObjectFactory doorsObjectFactory;
	/**
	 * Makes the Title, Identifier, Attributes and collaboration values, and is passed into
	 * ProjectBuilder, ArtifactBuilder and LocationProjectBuilder so they can create such values
	 * themselves.
	 */
	private final com.ibm.xmlns.rrm._1.ObjectFactory rrmObjectFactory;
	private final com.ibm.xmlns.rdm.rdf.ObjectFactory rdmObjectFactory;
	/**
	 * Used only for custom attributes, while attrObjectFactory, an instance of the same class, is
	 * used only for object types.
	 */
	private final net.galbenia.xmlns.alm.rm.attribute.v0.ObjectFactory almObjectFactory;
	private final net.galbenia.xmlns.alm.rm.attribute.v0.ObjectFactory attrObjectFactory;

	private PojoBuilderFactory() {
		linkTypeFactory = LinkTypeFactory.INSTANCE;
		doorsObjectFactory = new ObjectFactory();
		rrmObjectFactory = new com.ibm.xmlns.rrm._1.ObjectFactory();
		rdmObjectFactory = new com.ibm.xmlns.rdm.rdf.ObjectFactory();
		almObjectFactory = new net.galbenia.xmlns.alm.rm.attribute.v0.ObjectFactory();
		attrObjectFactory = new net.galbenia.xmlns.alm.rm.attribute.v0.ObjectFactory();
	}

	/**
	 * Each call returns a new manager tied to the shared factory instance and the shared data-set
	 * access manager factory, passing includePrimaryText through unchanged.
	 */
	public PojoBuildManager newBuildManager(boolean includePrimaryText) {
		return new PojoBuildManager(INSTANCE, DatasetAccessManagerFactory.INSTANCE, includePrimaryText);
	}

	DataSourceBuilder newDataSourceBuilder() {
		DataSource dsPojo = doorsObjectFactory.createDataSource();
		return new DataSourceBuilder(dsPojo);
	}

	ProjectBuilder newProjectBuilder() {
		Project projectPojo = doorsObjectFactory.createProject();
		return new ProjectBuilder(projectPojo, rrmObjectFactory);
	}

	ArtifactBuilder newArtifactBuilder() {
		return new ArtifactBuilder(doorsObjectFactory.createDataSourceArtifact(), rrmObjectFactory);
	}

	/**
	 * Created, Modified and Collaboration objects are made together, so the collaboration builder
	 * starts with all three in hand.
	 */
	CollaborationBuilder newCollaborationBuilder() {
		return new CollaborationBuilder(rrmObjectFactory.createCreated(), rrmObjectFactory.createModified(),
				rrmObjectFactory.createCollaboration());
	}

	LocationBuilder newLocationBuilder() {
		return new LocationBuilder(doorsObjectFactory.createDataSourceArtifactLocation(), doorsObjectFactory);
	}

	LocationProjectBuilder newLocationProjectBuilder() {
		return new LocationProjectBuilder(doorsObjectFactory.createDataSourceArtifactLocationProject(),
				rrmObjectFactory);
	}

	AttributesBuilder newAttributesBuilder() {
		return new AttributesBuilder(rrmObjectFactory.createAttributes());
	}

	TraceabilityBuilder newTraceabilityBuilder() {
		DataSource.Artifact.Traceability tracePojo = doorsObjectFactory.createDataSourceArtifactTraceability();
		return new TraceabilityBuilder(tracePojo, doorsObjectFactory);
	}

	CustomAttributeBuilder newCustomAttributeBuilder() {
		ObjectType.CustomAttribute attrPojo = almObjectFactory.createObjectTypeCustomAttribute();
		return newCustomAttributeBuilder(attrPojo);
	}

	/**
	 * Lets a caller keep filling an existing custom attribute object instead of the new one the
	 * no-argument form creates.
	 */
	CustomAttributeBuilder newCustomAttributeBuilder(ObjectType.CustomAttribute attrPojo) {
		return new CustomAttributeBuilder(attrPojo);
	}

	ObjectTypeBuilder newObjectTypeBuilder() {
		ObjectType typePojo = attrObjectFactory.createObjectType();
		return new ObjectTypeBuilder(typePojo);
	}

	LinksBuilder newLinksBuilder() {
		DataSource.Artifact.Traceability.Links linksPojo = doorsObjectFactory.createDataSourceArtifactTraceabilityLinks();
		return new LinksBuilder(linksPojo);
	}

	LinkBuilder newLinkBuilder() {
		DataSource.Artifact.Traceability.Links.Link linkPojo = doorsObjectFactory.createDataSourceArtifactTraceabilityLinksLink();
		return new LinkBuilder(linkPojo);
	}

	/**
	 * Unlike the no-argument overload, this one also resolves the link type from linkProperty and
	 * projectUri, so the returned builder starts with that type already applied.
	 */
	LinkBuilder newLinkBuilder(URI projectUri, ResourceProperty linkProperty) {
		DataSource.Artifact.Traceability.Links.Link childLinkPojo = doorsObjectFactory.createDataSourceArtifactTraceabilityLinksLink();
		LinkType linkTypePojo = linkTypeFactory.getLinkType(linkProperty, projectUri);
		return new LinkBuilder(childLinkPojo, linkTypePojo);
	}

	/**
	 * The typed methods from here on follow one pattern: create the matching link element, fetch
	 * the LinkType for a fixed property in the given project, and hand both to the builder, whose
	 * constructor copies the type URI and title onto the element. Because the property is fixed
	 * per method, a caller picks the relation kind only by which method it calls.
	 */
	AffectedByBuilder newAffectedByBuilder(URI projectUri) {
		DataSource.Artifact.Traceability.Links.AffectedBy affect = doorsObjectFactory.createDataSourceArtifactTraceabilityLinksAffectedBy();
		LinkType linkType = linkTypeFactory.getLinkType(ResourceProperty.OSLC_AFFECTED_BY, projectUri);
		return new AffectedByBuilder(affect, linkType);
	}

	ElaboratedByBuilder newElaboratedByBuilder(URI projectUri) {
		DataSource.Artifact.Traceability.Links.ElaboratedBy elabBy = doorsObjectFactory.createDataSourceArtifactTraceabilityLinksElaboratedBy();
		LinkType linkType = linkTypeFactory.getLinkType(ResourceProperty.OSLC_ELABORATED_BY, projectUri);
		return new ElaboratedByBuilder(elabBy, linkType);
	}

	ElaboratesBuilder newElaboratesBuilder(URI projectUri) {
		DataSource.Artifact.Traceability.Links.Elaborates elaborates = doorsObjectFactory.createDataSourceArtifactTraceabilityLinksElaborates();
		LinkType linkType = linkTypeFactory.getLinkType(ResourceProperty.OSLC_ELABORATES, projectUri);
		return new ElaboratesBuilder(elaborates, linkType);
	}

	ImplementedByBuilder newImplementedByBuilder(URI projectUri) {
		DataSource.Artifact.Traceability.Links.ImplementedBy implBy = doorsObjectFactory.createDataSourceArtifactTraceabilityLinksImplementedBy();
		LinkType linkType = linkTypeFactory.getLinkType(ResourceProperty.OSLC_IMPLEMENTED_BY, projectUri);
		return new ImplementedByBuilder(implBy, linkType);
	}

	ReferencesBuilder newReferencesBuilder(URI projectUri) {
		DataSource.Artifact.Traceability.Links.References references = doorsObjectFactory.createDataSourceArtifactTraceabilityLinksReferences();
		// References is the only typed link here whose property is a DCTERMS one rather than an
		// OSLC one.
		LinkType linkType = linkTypeFactory.getLinkType(ResourceProperty.DCTERMS_REFERENCES, projectUri);
		return new ReferencesBuilder(references, linkType);
	}

	SpecifiedByBuilder newSpecifiedByBuilder(URI projectUri) {
		DataSource.Artifact.Traceability.Links.SpecifiedBy specBy = doorsObjectFactory.createDataSourceArtifactTraceabilityLinksSpecifiedBy();
		LinkType linkType = linkTypeFactory.getLinkType(ResourceProperty.OSLC_SPECIFIED_BY, projectUri);
		return new SpecifiedByBuilder(specBy, linkType);
	}

	SpecifiesBuilder newSpecifiesBuilder(URI projectUri) {
		DataSource.Artifact.Traceability.Links.Specifies specifies = doorsObjectFactory.createDataSourceArtifactTraceabilityLinksSpecifies();
		LinkType linkType = linkTypeFactory.getLinkType(ResourceProperty.OSLC_SPECIFIES, projectUri);
		return new SpecifiesBuilder(specifies, linkType);
	}

	TrackedByBuilder newTrackedByBuilder(URI projectUri) {
		DataSource.Artifact.Traceability.Links.TrackedBy trackedBy = doorsObjectFactory.createDataSourceArtifactTraceabilityLinksTrackedBy();
		LinkType linkType = linkTypeFactory.getLinkType(ResourceProperty.OSLC_TRACKED_BY, projectUri);
		return new TrackedByBuilder(trackedBy, linkType);
	}

	ValidatedByBuilder newValidatedByBuilder(URI projectUri) {
		DataSource.Artifact.Traceability.Links.ValidatedBy validatedBy = doorsObjectFactory.createDataSourceArtifactTraceabilityLinksValidatedBy();
		LinkType linkType = linkTypeFactory.getLinkType(ResourceProperty.OSLC_VALIDATED_BY, projectUri);
		return new ValidatedByBuilder(validatedBy, linkType);
	}

	/**
	 * Build an external link. The link type is derived from 'linkProperty'
	 * and the title of the link content is defined by 'title'
	 */
	ExternalLinkBuilder newExternalLinkBuilder(URI projectUri, ResourceProperty linkProperty, String title) {
		DataSource.Artifact.Traceability.Links.External elPojo = doorsObjectFactory.createDataSourceArtifactTraceabilityLinksExternal();
		// The type string is "Link" for every external link whatever linkProperty is; only the
		// LinkType lookup depends on linkProperty.
		elPojo.setType("Link");
		// Content holds a list that may mix title, identifier and format entries, and only one
		// Title is added here, so for the title "Design spec" the list is exactly one Title with
		// value "Design spec".
		DataSource.Artifact.Traceability.Links.External.Content contentPojo = new DataSource.Artifact.Traceability.Links.External.Content();
		Title titlePojo = rrmObjectFactory.createTitle();
		titlePojo.setValue(title);
		contentPojo.getTitleOrIdentifierOrFormat().add(titlePojo);
		elPojo.setContent(contentPojo);
		LinkType linkType = linkTypeFactory.getLinkType(linkProperty, projectUri);
		return new ExternalLinkBuilder(elPojo, linkType);
	}

}
