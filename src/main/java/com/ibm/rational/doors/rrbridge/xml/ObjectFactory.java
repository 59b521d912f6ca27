package com.ibm.rational.doors.rrbridge.xml;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * This object contains factory methods for each Java content interface and Java
 * element interface generated in the com.ibm.rational.doors.rrbridge.xml package.
 * <p>
 * An ObjectFactory allows you to programatically construct new instances of the
 * Java representation for XML content. The Java representation of XML content
 * can consist of schema derived interfaces and classes representing the binding
 * of schema type definitions, element declarations and model groups. Factory
 * methods for each of these are provided in this class.
 * 
 */
@XmlRegistry
public class ObjectFactory
{

	private final static QName _LinkType_QNAME = new QName(
			"http://galbenia.net/xmlns/alm/rm/datasource/v0.1", "linkType");
	private final static QName _IsParentLink_QNAME = new QName(
			"http://galbenia.net/xmlns/alm/rm/datasource/v0.1", "isParentLink");
	private final static QName _DataSourceArtifactLocation_QNAME = new QName(
			"http://galbenia.net/xmlns/alm/rm/datasource/v0.1", "location");
	private final static QName _DataSourceArtifactTraceability_QNAME = new QName(
			"http://galbenia.net/xmlns/alm/rm/datasource/v0.1", "traceability");
	private final static QName _DataSourceArtifactModuleContext_QNAME = new QName(
			"http://galbenia.net/xmlns/alm/rm/datasource/v0.1", "moduleContext");
	private final static QName _DataSourceArtifactContent_QNAME = new QName(
			"http://galbenia.net/xmlns/alm/rm/datasource/v0.1", "content");
	private final static QName _DataSourceArtifactAggregatedContent_QNAME = new QName(
			"http://galbenia.net/xmlns/alm/rm/datasource/v0.1", "aggregatedContent");

	/**
	 * Create a new ObjectFactory that can be used to create new instances of
	 * schema derived classes for package: com.ibm.rational.doors.rrbridge.xml
	 * 
	 */
	public ObjectFactory()
	{
	}

	/**
	 * Create an instance of {@link DataSource }
	 * 
	 */
	public DataSource createDataSource()
	{
		// This class is marked @XmlRegistry, so JAXB reads its factory methods and element
		// declarations when building a context for this package.
		return new DataSource();
	}

	/**
	 * Create an instance of {@link DataSource.Artifact }
	 * 
	 */
	public DataSource.Artifact createDataSourceArtifact()
	{
		return new DataSource.Artifact();
	}

	/**
	 * Create an instance of {@link DataSource.Artifact.Traceability }
	 * 
	 */
	public DataSource.Artifact.Traceability createDataSourceArtifactTraceability()
	{
		return new DataSource.Artifact.Traceability();
	}

	/**
	 * Create an instance of {@link DataSource.Artifact.Traceability.Links }
	 * 
	 */
	public DataSource.Artifact.Traceability.Links createDataSourceArtifactTraceabilityLinks()
	{
		return new DataSource.Artifact.Traceability.Links();
	}

	/**
	 * Create an instance of {@link DataSource.Artifact.Traceability.Links.DerivedLink
	 * }
	 * 
	 */
	public DataSource.Artifact.Traceability.Links.DerivedLink createDataSourceArtifactTraceabilityLinksDerivedLink()
	{
		// Each link kind has a matching factory for its nested Content class further down. Adding
		// a link kind means adding both.
		return new DataSource.Artifact.Traceability.Links.DerivedLink();
	}

	/**
	 * Create an instance of {@link DataSource.Artifact.Traceability.Links.Derives
	 * }
	 * 
	 */
	public DataSource.Artifact.Traceability.Links.Derives createDataSourceArtifactTraceabilityLinksDerives()
	{
		return new DataSource.Artifact.Traceability.Links.Derives();
	}

	/**
	 * Create an instance of {@link DataSource.Artifact.Traceability.Links.References
	 * }
	 * 
	 */
	public DataSource.Artifact.Traceability.Links.References createDataSourceArtifactTraceabilityLinksReferences()
	{
		return new DataSource.Artifact.Traceability.Links.References();
	}

	/**
	 * Create an instance of {@link DataSource.Artifact.Traceability.Links.Specifies
	 * }
	 * 
	 */
	public DataSource.Artifact.Traceability.Links.Specifies createDataSourceArtifactTraceabilityLinksSpecifies()
	{
		return new DataSource.Artifact.Traceability.Links.Specifies();
	}

	/**
	 * Create an instance of {@link DataSource.Artifact.Traceability.Links.Elaborates
	 * }
	 * 
	 */
	public DataSource.Artifact.Traceability.Links.Elaborates createDataSourceArtifactTraceabilityLinksElaborates()
	{
		return new DataSource.Artifact.Traceability.Links.Elaborates();
	}

	/**
	 * Create an instance of {@link DataSource.Artifact.Traceability.Links.ValidatedBy
	 * }
	 * 
	 */
	public DataSource.Artifact.Traceability.Links.ValidatedBy createDataSourceArtifactTraceabilityLinksValidatedBy()
	{
		return new DataSource.Artifact.Traceability.Links.ValidatedBy();
	}

	/**
	 * Create an instance of {@link DataSource.Artifact.Traceability.Links.ImplementedBy
	 * }
	 * 
	 */
	public DataSource.Artifact.Traceability.Links.ImplementedBy createDataSourceArtifactTraceabilityLinksImplementedBy()
	{
		return new DataSource.Artifact.Traceability.Links.ImplementedBy();
	}

	/**
	 * Create an instance of {@link DataSource.Artifact.Traceability.Links.TrackedBy
	 * }
	 * 
	 */
	public DataSource.Artifact.Traceability.Links.TrackedBy createDataSourceArtifactTraceabilityLinksTrackedBy()
	{
		return new DataSource.Artifact.Traceability.Links.TrackedBy();
	}

	/**
	 * Create an instance of {@link DataSource.Artifact.Traceability.Links.AffectedBy
	 * }
	 * 
	 */
	public DataSource.Artifact.Traceability.Links.AffectedBy createDataSourceArtifactTraceabilityLinksAffectedBy()
	{
		return new DataSource.Artifact.Traceability.Links.AffectedBy();
	}

	/**
	 * Create an instance of {@link DataSource.Artifact.Traceability.Links.SpecifiedBy
	 * }
	 * 
	 */
	public DataSource.Artifact.Traceability.Links.SpecifiedBy createDataSourceArtifactTraceabilityLinksSpecifiedBy()
	{
		return new DataSource.Artifact.Traceability.Links.SpecifiedBy();
	}

	/**
	 * Create an instance of {@link DataSource.Artifact.Traceability.Links.ElaboratedBy
	 * }
	 * 
	 */
	public DataSource.Artifact.Traceability.Links.ElaboratedBy createDataSourceArtifactTraceabilityLinksElaboratedBy()
	{
		return new DataSource.Artifact.Traceability.Links.ElaboratedBy();
	}

	/**
	 * Create an instance of {@link DataSource.Artifact.Traceability.Links.SynonymLink
	 * }
	 * 
	 */
	public DataSource.Artifact.Traceability.Links.SynonymLink createDataSourceArtifactTraceabilityLinksSynonymLink()
	{
		return new DataSource.Artifact.Traceability.Links.SynonymLink();
	}

	/**
	 * Create an instance of {@link DataSource.Artifact.Traceability.Links.Link
	 * }
	 * 
	 */
	public DataSource.Artifact.Traceability.Links.Link createDataSourceArtifactTraceabilityLinksLink()
	{
		return new DataSource.Artifact.Traceability.Links.Link();
	}

	/**
	 * Create an instance of {@link DataSource.Artifact.Traceability.Links.GlossaryLink
	 * }
	 * 
	 */
	public DataSource.Artifact.Traceability.Links.GlossaryLink createDataSourceArtifactTraceabilityLinksGlossaryLink()
	{
		return new DataSource.Artifact.Traceability.Links.GlossaryLink();
	}

	/**
	 * Create an instance of
	 * {@link DataSource.Artifact.Traceability.Links.ArtifactTermReferenceLink
	 * }
	 * 
	 */
	public DataSource.Artifact.Traceability.Links.ArtifactTermReferenceLink createDataSourceArtifactTraceabilityLinksArtifactTermReferenceLink()
	{
		return new DataSource.Artifact.Traceability.Links.ArtifactTermReferenceLink();
	}

	/**
	 * Create an instance of {@link DataSource.Artifact.Traceability.Links.Extraction
	 * }
	 * 
	 */
	public DataSource.Artifact.Traceability.Links.Extraction createDataSourceArtifactTraceabilityLinksExtraction()
	{
		return new DataSource.Artifact.Traceability.Links.Extraction();
	}

	/**
	 * Create an instance of {@link DataSource.Artifact.Traceability.Links.External
	 * }
	 * 
	 */
	public DataSource.Artifact.Traceability.Links.External createDataSourceArtifactTraceabilityLinksExternal()
	{
		return new DataSource.Artifact.Traceability.Links.External();
	}

	/**
	 * Create an instance of {@link DataSource.Artifact.Traceability.Links.Embedding
	 * }
	 * 
	 */
	public DataSource.Artifact.Traceability.Links.Embedding createDataSourceArtifactTraceabilityLinksEmbedding()
	{
		return new DataSource.Artifact.Traceability.Links.Embedding();
	}

	/**
	 * Create an instance of {@link DataSource.Artifact.Traceability.Links.Decomposition
	 * }
	 * 
	 */
	public DataSource.Artifact.Traceability.Links.Decomposition createDataSourceArtifactTraceabilityLinksDecomposition()
	{
		return new DataSource.Artifact.Traceability.Links.Decomposition();
	}

	/**
	 * Create an instance of {@link DataSource.Artifact.Traceability.Links.ReqArtifact
	 * }
	 * 
	 */
	public DataSource.Artifact.Traceability.Links.ReqArtifact createDataSourceArtifactTraceabilityLinksReqArtifact()
	{
		return new DataSource.Artifact.Traceability.Links.ReqArtifact();
	}

	/**
	 * Create an instance of {@link DataSource.Artifact.Location }
	 * 
	 */
	public DataSource.Artifact.Location createDataSourceArtifactLocation()
	{
		// This no-argument overload builds a bare Location. The one-argument overload of the same
		// name, below, wraps a Location in a JAXBElement.
		return new DataSource.Artifact.Location();
	}

	/**
	 * Create an instance of {@link Project }
	 * 
	 */
	public Project createProject()
	{
		// This builds the top-level Project. createDataSourceArtifactLocationProject builds the
		// separate nested Location.Project type.
		return new Project();
	}

	/**
	 * Create an instance of {@link DataSource.Artifact.AggregatedContent }
	 * 
	 */
	public DataSource.Artifact.AggregatedContent createDataSourceArtifactAggregatedContent()
	{
		// This has a one-argument overload that wraps the value as an aggregatedContent element.
		// ModuleContext, Traceability and Location are paired the same way.
		return new DataSource.Artifact.AggregatedContent();
	}

	/**
	 * Create an instance of {@link DataSource.Artifact.ModuleContext }
	 * 
	 */
	public DataSource.Artifact.ModuleContext createDataSourceArtifactModuleContext()
	{
		return new DataSource.Artifact.ModuleContext();
	}

	/**
	 * Create an instance of
	 * {@link DataSource.Artifact.Traceability.Links.DerivedLink.Content }
	 * 
	 */
	public DataSource.Artifact.Traceability.Links.DerivedLink.Content createDataSourceArtifactTraceabilityLinksDerivedLinkContent()
	{
		return new DataSource.Artifact.Traceability.Links.DerivedLink.Content();
	}

	/**
	 * Create an instance of
	 * {@link DataSource.Artifact.Traceability.Links.Derives.Content }
	 * 
	 */
	public DataSource.Artifact.Traceability.Links.Derives.Content createDataSourceArtifactTraceabilityLinksDerivesContent()
	{
		return new DataSource.Artifact.Traceability.Links.Derives.Content();
	}

	/**
	 * Create an instance of
	 * {@link DataSource.Artifact.Traceability.Links.References.Content }
	 * 
	 */
	public DataSource.Artifact.Traceability.Links.References.Content createDataSourceArtifactTraceabilityLinksReferencesContent()
	{
		return new DataSource.Artifact.Traceability.Links.References.Content();
	}

	/**
	 * Create an instance of
	 * {@link DataSource.Artifact.Traceability.Links.Specifies.Content }
	 * 
	 */
	public DataSource.Artifact.Traceability.Links.Specifies.Content createDataSourceArtifactTraceabilityLinksSpecifiesContent()
	{
		return new DataSource.Artifact.Traceability.Links.Specifies.Content();
	}

	/**
	 * Create an instance of
	 * {@link DataSource.Artifact.Traceability.Links.Elaborates.Content }
	 * 
	 */
	public DataSource.Artifact.Traceability.Links.Elaborates.Content createDataSourceArtifactTraceabilityLinksElaboratesContent()
	{
		return new DataSource.Artifact.Traceability.Links.Elaborates.Content();
	}

	/**
	 * Create an instance of
	 * {@link DataSource.Artifact.Traceability.Links.ValidatedBy.Content }
	 * 
	 */
	public DataSource.Artifact.Traceability.Links.ValidatedBy.Content createDataSourceArtifactTraceabilityLinksValidatedByContent()
	{
		return new DataSource.Artifact.Traceability.Links.ValidatedBy.Content();
	}

	/**
	 * Create an instance of
	 * {@link DataSource.Artifact.Traceability.Links.ImplementedBy.Content }
	 * 
	 */
	public DataSource.Artifact.Traceability.Links.ImplementedBy.Content createDataSourceArtifactTraceabilityLinksImplementedByContent()
	{
		return new DataSource.Artifact.Traceability.Links.ImplementedBy.Content();
	}

	/**
	 * Create an instance of
	 * {@link DataSource.Artifact.Traceability.Links.TrackedBy.Content }
	 * 
	 */
	public DataSource.Artifact.Traceability.Links.TrackedBy.Content createDataSourceArtifactTraceabilityLinksTrackedByContent()
	{
		return new DataSource.Artifact.Traceability.Links.TrackedBy.Content();
	}

	/**
	 * Create an instance of
	 * {@link DataSource.Artifact.Traceability.Links.AffectedBy.Content }
	 * 
	 */
	public DataSource.Artifact.Traceability.Links.AffectedBy.Content createDataSourceArtifactTraceabilityLinksAffectedByContent()
	{
		return new DataSource.Artifact.Traceability.Links.AffectedBy.Content();
	}

	/**
	 * Create an instance of
	 * {@link DataSource.Artifact.Traceability.Links.SpecifiedBy.Content }
	 * 
	 */
	public DataSource.Artifact.Traceability.Links.SpecifiedBy.Content createDataSourceArtifactTraceabilityLinksSpecifiedByContent()
	{
		return new DataSource.Artifact.Traceability.Links.SpecifiedBy.Content();
	}

	/**
	 * Create an instance of
	 * {@link DataSource.Artifact.Traceability.Links.ElaboratedBy.Content }
	 * 
	 */
	public DataSource.Artifact.Traceability.Links.ElaboratedBy.Content createDataSourceArtifactTraceabilityLinksElaboratedByContent()
	{
		return new DataSource.Artifact.Traceability.Links.ElaboratedBy.Content();
	}

	/**
	 * Create an instance of
	 * {@link DataSource.Artifact.Traceability.Links.SynonymLink.Content }
	 * 
	 */
	public DataSource.Artifact.Traceability.Links.SynonymLink.Content createDataSourceArtifactTraceabilityLinksSynonymLinkContent()
	{
		return new DataSource.Artifact.Traceability.Links.SynonymLink.Content();
	}

	/**
	 * Create an instance of
	 * {@link DataSource.Artifact.Traceability.Links.Link.Content }
	 * 
	 */
	public DataSource.Artifact.Traceability.Links.Link.Content createDataSourceArtifactTraceabilityLinksLinkContent()
	{
		return new DataSource.Artifact.Traceability.Links.Link.Content();
	}

	/**
	 * Create an instance of
	 * {@link DataSource.Artifact.Traceability.Links.GlossaryLink.Content }
	 * 
	 */
	public DataSource.Artifact.Traceability.Links.GlossaryLink.Content createDataSourceArtifactTraceabilityLinksGlossaryLinkContent()
	{
		return new DataSource.Artifact.Traceability.Links.GlossaryLink.Content();
	}

	/**
	 * Create an instance of
	 * {@link DataSource.Artifact.Traceability.Links.ArtifactTermReferenceLink.Content
	 * }
	 * 
	 */
	public DataSource.Artifact.Traceability.Links.ArtifactTermReferenceLink.Content createDataSourceArtifactTraceabilityLinksArtifactTermReferenceLinkContent()
	{
		return new DataSource.Artifact.Traceability.Links.ArtifactTermReferenceLink.Content();
	}

	/**
	 * Create an instance of
	 * {@link DataSource.Artifact.Traceability.Links.Extraction.Content }
	 * 
	 */
	public DataSource.Artifact.Traceability.Links.Extraction.Content createDataSourceArtifactTraceabilityLinksExtractionContent()
	{
		return new DataSource.Artifact.Traceability.Links.Extraction.Content();
	}

	/**
	 * Create an instance of
	 * {@link DataSource.Artifact.Traceability.Links.External.Content }
	 * 
	 */
	public DataSource.Artifact.Traceability.Links.External.Content createDataSourceArtifactTraceabilityLinksExternalContent()
	{
		return new DataSource.Artifact.Traceability.Links.External.Content();
	}

	/**
	 * Create an instance of
	 * {@link DataSource.Artifact.Traceability.Links.Embedding.Content }
	 * 
	 */
	public DataSource.Artifact.Traceability.Links.Embedding.Content createDataSourceArtifactTraceabilityLinksEmbeddingContent()
	{
		return new DataSource.Artifact.Traceability.Links.Embedding.Content();
	}

	/**
	 * Create an instance of
	 * {@link DataSource.Artifact.Traceability.Links.Decomposition.Content }
	 * 
	 */
	public DataSource.Artifact.Traceability.Links.Decomposition.Content createDataSourceArtifactTraceabilityLinksDecompositionContent()
	{
		return new DataSource.Artifact.Traceability.Links.Decomposition.Content();
	}

	/**
	 * Create an instance of
	 * {@link DataSource.Artifact.Traceability.Links.ReqArtifact.Content }
	 * 
	 */
	public DataSource.Artifact.Traceability.Links.ReqArtifact.Content createDataSourceArtifactTraceabilityLinksReqArtifactContent()
	{
		return new DataSource.Artifact.Traceability.Links.ReqArtifact.Content();
	}

	/**
	 * Create an instance of {@link DataSource.Artifact.Location.Project }
	 * 
	 */
	public DataSource.Artifact.Location.Project createDataSourceArtifactLocationProject()
	{
		// This is the nested Location.Project, not the top-level Project returned by
		// createProject.
		return new DataSource.Artifact.Location.Project();
	}

	/**
	 * Create an instance of {@link DataSource.Artifact.Location.ParentFolder }
	 * 
	 */
	public DataSource.Artifact.Location.ParentFolder createDataSourceArtifactLocationParentFolder()
	{
		return new DataSource.Artifact.Location.ParentFolder();
	}

	/**
	 * Create an instance of {@link DataSource.Artifact.Location.Resource }
	 * 
	 */
	public DataSource.Artifact.Location.Resource createDataSourceArtifactLocationResource()
	{
		return new DataSource.Artifact.Location.Resource();
	}

	/**
	 * Create an instance of {@link DataSource.Artifact.Location.ParentComment }
	 * 
	 */
	public DataSource.Artifact.Location.ParentComment createDataSourceArtifactLocationParentComment()
	{
		return new DataSource.Artifact.Location.ParentComment();
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link String }
	 * {@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "http://galbenia.net/xmlns/alm/rm/datasource/v0.1", name = "linkType")
	public JAXBElement<String> createLinkType(String value)
	{
		// A null scope declares linkType as a global element in the namespace, not one tied to an
		// enclosing type. isParentLink below is declared the same way.
		return new JAXBElement<String>(_LinkType_QNAME, String.class, null,
				value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link String }
	 * {@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "http://galbenia.net/xmlns/alm/rm/datasource/v0.1", name = "isParentLink")
	public JAXBElement<String> createIsParentLink(String value)
	{
		// The String value is wrapped as given; this method applies no parsing or checks to it.
		return new JAXBElement<String>(_IsParentLink_QNAME, String.class, null,
				value);
	}

	/**
	 * Create an instance of
	 * {@link JAXBElement }{@code <}{@link DataSource.Artifact.Location
	 * }{@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "http://galbenia.net/xmlns/alm/rm/datasource/v0.1", name = "location", scope = DataSource.Artifact.class)
	public JAXBElement<DataSource.Artifact.Location> createDataSourceArtifactLocation(
			DataSource.Artifact.Location value)
	{
		// The scope is DataSource.Artifact, so this declaration applies only to a location element
		// found directly inside an artifact. The same holds for every scoped factory below.
		return new JAXBElement<DataSource.Artifact.Location>(
				_DataSourceArtifactLocation_QNAME,
				DataSource.Artifact.Location.class,
				DataSource.Artifact.class, value);
	}

	/**
	 * Create an instance of
	 * {@link JAXBElement }{@code <}{@link DataSource.Artifact.Traceability
	 * }{@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "http://galbenia.net/xmlns/alm/rm/datasource/v0.1", name = "traceability", scope = DataSource.Artifact.class)
	public JAXBElement<DataSource.Artifact.Traceability> createDataSourceArtifactTraceability(
			DataSource.Artifact.Traceability value)
	{
		return new JAXBElement<DataSource.Artifact.Traceability>(
				_DataSourceArtifactTraceability_QNAME,
				DataSource.Artifact.Traceability.class,
				DataSource.Artifact.class, value);
	}

	/**
	 * Create an instance of
	 * {@link JAXBElement }{@code <}{@link DataSource.Artifact.ModuleContext
	 * }{@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "http://galbenia.net/xmlns/alm/rm/datasource/v0.1", name = "moduleContext", scope = DataSource.Artifact.class)
	public JAXBElement<DataSource.Artifact.ModuleContext> createDataSourceArtifactModuleContext(
			DataSource.Artifact.ModuleContext value)
	{
		return new JAXBElement<DataSource.Artifact.ModuleContext>(
				_DataSourceArtifactModuleContext_QNAME,
				DataSource.Artifact.ModuleContext.class,
				DataSource.Artifact.class, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link Object }
	 * {@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "http://galbenia.net/xmlns/alm/rm/datasource/v0.1", name = "content", scope = DataSource.Artifact.class)
	public JAXBElement<Object> createDataSourceArtifactContent(Object value)
	{
		// The declared type is Object, so any value can be wrapped here. Whether it marshals
		// depends on its runtime class being known to the JAXB context.
		return new JAXBElement<Object>(_DataSourceArtifactContent_QNAME,
				Object.class, DataSource.Artifact.class, value);
	}

	/**
	 * Create an instance of
	 * {@link JAXBElement }{@code <}
	 * {@link DataSource.Artifact.AggregatedContent }{@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "http://galbenia.net/xmlns/alm/rm/datasource/v0.1", name = "aggregatedContent", scope = DataSource.Artifact.class)
	public JAXBElement<DataSource.Artifact.AggregatedContent> createDataSourceArtifactAggregatedContent(
			DataSource.Artifact.AggregatedContent value)
	{
		// This uses the same Artifact scope as location, traceability and moduleContext above.
		return new JAXBElement<DataSource.Artifact.AggregatedContent>(
				_DataSourceArtifactAggregatedContent_QNAME,
				DataSource.Artifact.AggregatedContent.class,
				DataSource.Artifact.class, value);
	}

}
