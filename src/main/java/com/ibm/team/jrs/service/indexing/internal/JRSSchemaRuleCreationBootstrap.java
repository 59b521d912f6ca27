/*
 * Seeds a new repository with the baseline indexing configuration: two plain indexers, plus one
 * full rule set for each of two schema namespaces. For each of these two namespaces, an XML index
 * specification is stored as content and wrapped in an audited resource. An XML schema item then
 * points at that resource and collects one index description per indexed element, and an indexer
 * named after the namespace is created last. Every item is created as a working copy in the public
 * context and handed to the initializer context together with its own fixed identifier constant.
 */
package com.ibm.team.jrs.service.indexing.internal;

import com.ibm.team.jrs.IXMLSchema;
import com.ibm.team.jrs.internal.IndexDescription;
import com.ibm.team.jrs.internal.IndexType;
import com.ibm.team.jrs.internal.Indexer;
import com.ibm.team.jrs.internal.JrsFactory;
import com.ibm.team.jrs.internal.Resource;
import com.ibm.team.jrs.internal.XMLSchema;
import com.ibm.team.jrs.service.internal.util.Properties;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.IContext;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.Contributor;
import com.ibm.team.repository.common.model.ContributorHandle;
import com.ibm.team.repository.common.model.RepositoryFactory;
import com.ibm.team.repository.common.transport.HttpUtil;
import com.ibm.team.repository.service.AbstractRepositoryComponentInitializer;
import com.ibm.team.repository.service.IContentService;
import com.ibm.team.repository.service.IRepositoryInitializerContext;

import java.io.ByteArrayInputStream;
import java.sql.Timestamp;

/**
 * Creates some baseline indexing rules needed to get the service up and
 * running.
 */
public class JRSSchemaRuleCreationBootstrap extends AbstractRepositoryComponentInitializer {

	/**
	 * Namespace of the Atom rule set; it becomes the schema namespace, and its quoted form
	 * supplies the spec resource URI suffix.
	 */
	private static final String SCHEMA_DEFAULT_ATOM = "http://www.w3.org/2005/Atom";

	/**
	 * Serves twice: as the raw name of the system indexer and as the namespace of the redirect
	 * rule set, whose indexer instead gets the prefixed name from getIndexerName.
	 */
	private static final String SCHEMA_DEFAULT_JRS_REDIRECT = "http://galbenia.net/xmlns/v0.6";
	/**
	 * Fixed identifiers passed alongside each item registered with the initializer context; each
	 * constant here is used for exactly one item, so none may be reused when adding new items.
	 */
	private static final UUID SYSTEM_INDEXER_SENTINEL = UUID.valueOf("_niIKYMsMEd2NOZaQbPeWGQ");
	private static final UUID PROPERTIES_INDEXER_SENTINEL = UUID.valueOf("_niIKYcsMEd2NOZaQbPeWGQ");
	private static final UUID REDIRECT_INDEXER_SENTINEL = UUID.valueOf("_niIKYssMEd2NOZaQbPeWGQ");
	private static final UUID REDIRECT_INDEXER_SENTINEL_1 = UUID.valueOf("_niIKY8sMEd2NOZaQbPeWGQ");
	private static final UUID REDIRECT_INDEXER_SENTINEL_2 = UUID.valueOf("_niIKZMsMEd2NOZaQbPeWGQ");
	private static final UUID REDIRECT_INDEXER_SENTINEL_3 = UUID.valueOf("_niIKZcsMEd2NOZaQbPeWGQ");
	private static final UUID REDIRECT_INDEXER_SENTINEL_4 = UUID.valueOf("_niIKZssMEd2NOZaQbPeWGQ");
	private static final UUID REDIRECT_INDEXER_SENTINEL_5 = UUID.valueOf("_niIKZ8sMEd2NOZaQbPeWGQ");

	/**
	 * ATOM_INDEXER_SENTINEL identifies the Atom schema, suffixes 1 through 8 its eight index
	 * descriptions, and suffix 9 its indexer.
	 */
	private static final UUID ATOM_INDEXER_SENTINEL = UUID.valueOf("_niIKaMsMEd2NOZaQbPeWGQ");
	private static final UUID ATOM_INDEXER_SENTINEL_1 = UUID.valueOf("_niIKacsMEd2NOZaQbPeWGQ");
	private static final UUID ATOM_INDEXER_SENTINEL_2 = UUID.valueOf("_niIKassMEd2NOZaQbPeWGQ");
	private static final UUID ATOM_INDEXER_SENTINEL_3 = UUID.valueOf("_niIKa8sMEd2NOZaQbPeWGQ");
	private static final UUID ATOM_INDEXER_SENTINEL_4 = UUID.valueOf("_niIKbMsMEd2NOZaQbPeWGQ");
	private static final UUID ATOM_INDEXER_SENTINEL_5 = UUID.valueOf("_niIKbcsMEd2NOZaQbPeWGQ");
	private static final UUID ATOM_INDEXER_SENTINEL_6 = UUID.valueOf("_niRUUMsMEd2NOZaQbPeWGQ");
	private static final UUID ATOM_INDEXER_SENTINEL_7 = UUID.valueOf("_niRUUcsMEd2NOZaQbPeWGQ");
	private static final UUID ATOM_INDEXER_SENTINEL_8 = UUID.valueOf("_niRUUssMEd2NOZaQbPeWGQ");
	private static final UUID ATOM_INDEXER_SENTINEL_9 = UUID.valueOf("_niRUU8sMEd2NOZaQbPeWGQ");
	
	/**
	 * Identifiers for the two stored specification resources, the only items registered through
	 * addNewAuditable rather than addNewSimpleItem.
	 */
	private static final UUID ATOM_XML_SENTINEL = UUID.valueOf("_niRUVMsMEd2NOZaQbPeWGQ");
	private static final UUID REDIRECT_XML_SENTINEL = UUID.valueOf("_niRUVcsMEd2NOZaQbPeWGQ");

	public JRSSchemaRuleCreationBootstrap() {
		super();
	}

	/**
	 * Runs the four creation steps in a fixed order; none catches TeamRepositoryException, so a
	 * failure in one step skips every step after it.
	 */
	public void initializeNewRepository(IRepositoryInitializerContext initializerContext) throws TeamRepositoryException {

		createSystemIndexer(initializerContext);
		createPropertiesIndexer(initializerContext);
		createAtomIndexer(initializerContext);
		createRedirectIndexer(initializerContext);

	}

	/**
	 * Creates a bare indexer carrying only a public context and a name; no schema or descriptions
	 * are attached to it.
	 */
	private void createSystemIndexer(IRepositoryInitializerContext initializerContext) throws TeamRepositoryException {
		Indexer systemIndexer = JrsFactory.eINSTANCE.createIndexer();
		// We use the wc-iface as from here we will use the 'setters' in a struct similar fashion
		systemIndexer = (Indexer) systemIndexer.getWorkingCopy();
		// The working copy is reassigned above because only that copy is filled in and registered;
		// the freshly created original is left untouched.
		systemIndexer.setContextId(IContext.PUBLIC);
		systemIndexer.setName(SCHEMA_DEFAULT_JRS_REDIRECT);
		initializerContext.addNewSimpleItem(systemIndexer, SYSTEM_INDEXER_SENTINEL);
	}

	/**
	 * Same shape as the system indexer, but named from the namespace URI held by
	 * Properties.NAMESPACE_JRS.
	 */
	private void createPropertiesIndexer(IRepositoryInitializerContext initializerContext) throws TeamRepositoryException {
		Indexer propertiesIndexer = JrsFactory.eINSTANCE.createIndexer();
		propertiesIndexer = (Indexer) propertiesIndexer.getWorkingCopy();
		propertiesIndexer.setContextId(IContext.PUBLIC);
		propertiesIndexer.setName(Properties.NAMESPACE_JRS.getUri());
		initializerContext.addNewSimpleItem(propertiesIndexer, PROPERTIES_INDEXER_SENTINEL);
	}

	/**
	 * Builds the redirect rule set in dependency order: spec resource first, then the schema that
	 * references it with its four descriptions, and the indexer last.
	 */
	private void createRedirectIndexer(IRepositoryInitializerContext initializerContext) throws TeamRepositoryException {
		// The specification lists four index elements that match, one for one, the index
		// descriptions built below; its encoding header comes from HttpUtil's UTF8 constant.
		String redirectIndexer = new StringBuilder("<?xml version=\"1.0\" encoding=\"").append(HttpUtil.CharsetEncoding.UTF8.toString()).append("\"?>").append("<jrsi:indexSpecification xmlns:jrsi=\"http://galbenia.net/xmlns/indexing/v0.6\" ").append("namespace=\"").append(SCHEMA_DEFAULT_JRS_REDIRECT).append("\">").append("<jrsi:index element=\"/title\"/>").append("<jrsi:index element=\"//type\"/>").append("<jrsi:index element=\"//uri\"/>").append("<jrsi:index element=\"//operation\" object=\".\" objectType=\"string\"/>").append("</jrsi:indexSpecification>").toString();

		Resource xmlResource = JrsFactory.eINSTANCE.createResource();
		// We use the wc-iface as from here we will use the 'setters' in a struct similar fashion
		xmlResource = (Resource) xmlResource.getWorkingCopy();
		xmlResource.setContextId(IContext.PUBLIC);

		// In order to properly add a Resource to the repository we need to fill in all the 'missing' 'fields'
		IContentService contentService = initializerContext.getContentService();
		ByteArrayInputStream stream = new ByteArrayInputStream(redirectIndexer.getBytes());
		int length = redirectIndexer.length();
		// The spec text is stored as content tagged "text/xml" with a "UTF8" encoding label, and
		// the returned IContent becomes the resource body.
		IContent content = contentService.storeContent2("text/xml", "UTF8", stream, length, null);
		xmlResource.setContent(content);
		xmlResource.setContentType("application/xml");
		// The URI is the indexing-rules prefix followed by the underscore-quoted namespace, built
		// by getIndexerXmlUri.
		xmlResource.setUri(getIndexerXmlUri(SCHEMA_DEFAULT_JRS_REDIRECT));

		// The resource is attributed to the administrator contributor through a handle that
		// carries only its item id, and it is stamped with the current time before being
		// registered as an auditable item.
		ContributorHandle ADMIN_HANDLE = RepositoryFactory.eINSTANCE.createContributorHandle();
		ADMIN_HANDLE.setItemId(Contributor.ADMIN_UUID);
		xmlResource.setCreator(ADMIN_HANDLE);
		xmlResource.setCreated(new Timestamp(System.currentTimeMillis()));
		// The resource is registered before the schema below points at it through setIndexerXml.
		initializerContext.addNewAuditable(xmlResource, REDIRECT_XML_SENTINEL);

		XMLSchema schema = JrsFactory.eINSTANCE.createXMLSchema();
		// We use the wc-iface as from here we will use the 'setters' in a struct similar fashion
		schema = (XMLSchema) schema.getWorkingCopy();
		schema.setContextId(IContext.PUBLIC);
		schema.setNamespace(SCHEMA_DEFAULT_JRS_REDIRECT);
		schema.setIndexerXml(xmlResource);
		// The URI-friendly namespace matches the suffix used in the resource URI, since both come
		// from onewayQuoteUrl on the same namespace.
		schema.setUriFriendlyNamespace(onewayQuoteUrl(SCHEMA_DEFAULT_JRS_REDIRECT));

		// Each description follows one pattern: take a fresh working copy, use the public context,
		// set the element path, set no secondary resource, register it under its own identifier,
		// then append it to the schema's list in spec order.
		IndexDescription index = JrsFactory.eINSTANCE.createIndexDescription();
		index = (IndexDescription) index.getWorkingCopy();
		index.setContextId(IContext.PUBLIC);
		index.setElement("/title");
		index.setSecondaryResource(null);
		initializerContext.addNewSimpleItem(index, REDIRECT_INDEXER_SENTINEL_1);
		schema.getIndexDescriptions().add(index);

		index = JrsFactory.eINSTANCE.createIndexDescription();
		index = (IndexDescription) index.getWorkingCopy();
		index.setContextId(IContext.PUBLIC);
		index.setElement("//type");
		index.setSecondaryResource(null);
		initializerContext.addNewSimpleItem(index, REDIRECT_INDEXER_SENTINEL_2);
		schema.getIndexDescriptions().add(index);

		index = JrsFactory.eINSTANCE.createIndexDescription();
		index = (IndexDescription) index.getWorkingCopy();
		index.setContextId(IContext.PUBLIC);
		index.setElement("//uri");
		index.setSecondaryResource(null);
		initializerContext.addNewSimpleItem(index, REDIRECT_INDEXER_SENTINEL_3);
		schema.getIndexDescriptions().add(index);

		// Only this description sets an object and an object type: "." with STRING_LITERAL,
		// mirroring the spec's objectType="string" entry.
		index = JrsFactory.eINSTANCE.createIndexDescription();
		index = (IndexDescription) index.getWorkingCopy();
		index.setContextId(IContext.PUBLIC);
		index.setElement("//operation");
		index.setObject(".");
		index.setSecondaryResource(null);
		index.setObjectType(IndexType.STRING_LITERAL);
		initializerContext.addNewSimpleItem(index, REDIRECT_INDEXER_SENTINEL_4);
		schema.getIndexDescriptions().add(index);

		// The schema is registered only after all four descriptions have been attached to its
		// list.
		initializerContext.addNewSimpleItem(schema, REDIRECT_INDEXER_SENTINEL);

		// The indexer name uses the raw namespace, unlike the resource URI, so the two differ
		// whenever the namespace contains characters that onewayQuoteUrl replaces.
		Indexer indexer = JrsFactory.eINSTANCE.createIndexer();
		// We use the wc-iface as from here we will use the 'setters' in a struct similar fashion
		indexer = (Indexer) indexer.getWorkingCopy();
		indexer.setContextId(IContext.PUBLIC);
		indexer.setName(getIndexerName(schema));
		initializerContext.addNewSimpleItem(indexer, REDIRECT_INDEXER_SENTINEL_5);
	}

	/**
	 * Reads the namespace from the schema and delegates to the string overload.
	 */
	private String getIndexerName(IXMLSchema schema) {
		return getIndexerName(schema.getNamespace());
	}

	/**
	 * The namespace is appended unchanged; for example, a namespace "a:b" yields the
	 * indexing-rules prefix followed by "a:b".
	 */
	private String getIndexerName(String namespace) {
		StringBuilder name = new StringBuilder("/jazz/indexing-rules/");
		name.append(namespace);
		return name.toString();
	}

	/**
	 * Builds the Atom rule set with the same dependency order as the redirect set: spec resource,
	 * then the schema and its eight descriptions, then the indexer.
	 */
	private void createAtomIndexer(IRepositoryInitializerContext initializerContext) throws TeamRepositoryException {
		// Unlike the redirect spec, this one hard-codes its UTF-8 encoding header and groups
		// properties under the link and category index elements.
		String atomIndexer = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + "<jrsi:indexSpecification xmlns:jrsi=\"http://galbenia.net/xmlns/indexing/v0.6\" namespace=\"http://www.w3.org/2005/Atom\">" + 

		"<jrsi:index element=\"/entry/title\"/>" + "<jrsi:index element=\"/entry/subtitle\"/>" +

		"<jrsi:index element=\"/entry/link\">" + 

		"   <jrsi:property predicate=\"./@rel\" object=\"./@href\" objectType=\"uri\" />" +

		"   <jrsi:property predicate=\"./@rel\" object=\"./@type\" />" + 
		
		"</jrsi:index>" +

		"<jrsi:index element=\"/entry/content\" object=\"./@src\" objectType=\"uri\" />" +

		"<jrsi:index element=\"/entry/category\">" + 
		
		"   <jrsi:property object=\"./@term\"/>" + 
				
		"   <jrsi:property object=\"./@categoryScheme\" objectType=\"uri\"/>" + 
		
		"</jrsi:index>" + 

		"</jrsi:indexSpecification>";

		// Resource setup mirrors the redirect path, differing only in the spec text, the namespace
		// used for the URI and the identifier constant.
		Resource xmlResource = JrsFactory.eINSTANCE.createResource();
		// We use the wc-iface as from here we will use the 'setters' in a struct similar fashion
		xmlResource = (Resource) xmlResource.getWorkingCopy();
		xmlResource.setContextId(IContext.PUBLIC);

		// In order to properly add a Resource to the repository we need to fill in all the 'missing' 'fields'
		IContentService contentService = initializerContext.getContentService();
		ByteArrayInputStream stream = new ByteArrayInputStream(atomIndexer.getBytes());
		int length = atomIndexer.length();
		IContent content = contentService.storeContent2("text/xml", "UTF8", stream, length, null);
		xmlResource.setContent(content);
		xmlResource.setContentType("application/xml");
		xmlResource.setUri(getIndexerXmlUri(SCHEMA_DEFAULT_ATOM));

		ContributorHandle ADMIN_HANDLE = RepositoryFactory.eINSTANCE.createContributorHandle();
		ADMIN_HANDLE.setItemId(Contributor.ADMIN_UUID);
		xmlResource.setCreator(ADMIN_HANDLE);
		xmlResource.setCreated(new Timestamp(System.currentTimeMillis()));
		initializerContext.addNewAuditable(xmlResource, ATOM_XML_SENTINEL);

		XMLSchema schema = JrsFactory.eINSTANCE.createXMLSchema();
		// We use the wc-iface as from here we will use the 'setters' in a struct similar fashion
		schema = (XMLSchema) schema.getWorkingCopy();
		schema.setContextId(IContext.PUBLIC);
		schema.setNamespace(SCHEMA_DEFAULT_ATOM);
		schema.setIndexerXml(xmlResource);
		schema.setUriFriendlyNamespace(onewayQuoteUrl(SCHEMA_DEFAULT_ATOM));

		// The descriptions are appended in the order built below; each is registered under its own
		// ATOM_INDEXER_SENTINEL suffix from 1 to 8.
		IndexDescription index = JrsFactory.eINSTANCE.createIndexDescription();
		index = (IndexDescription) index.getWorkingCopy();
		index.setContextId(IContext.PUBLIC);
		index.setElement("/title");
		index.setSecondaryResource(null);
		initializerContext.addNewSimpleItem(index, ATOM_INDEXER_SENTINEL_1);
		schema.getIndexDescriptions().add(index);

		index = JrsFactory.eINSTANCE.createIndexDescription();
		index = (IndexDescription) index.getWorkingCopy();
		index.setContextId(IContext.PUBLIC);
		index.setElement("/entry/title");
		index.setSecondaryResource(null);
		initializerContext.addNewSimpleItem(index, ATOM_INDEXER_SENTINEL_2);
		schema.getIndexDescriptions().add(index);

		index = JrsFactory.eINSTANCE.createIndexDescription();
		index = (IndexDescription) index.getWorkingCopy();
		index.setContextId(IContext.PUBLIC);
		index.setElement("/entry/subtitle");
		index.setSecondaryResource(null);
		initializerContext.addNewSimpleItem(index, ATOM_INDEXER_SENTINEL_3);
		schema.getIndexDescriptions().add(index);

		// The two link descriptions share element, property group and predicate ./@rel; this one
		// reads ./@href typed as a URI.
		index = JrsFactory.eINSTANCE.createIndexDescription();
		index = (IndexDescription) index.getWorkingCopy();
		index.setContextId(IContext.PUBLIC);
		index.setElement("/entry/link");
		index.setPropertyGroup("/entry/link");
		index.setPredicate("./@rel");
		index.setObject("./@href");
		index.setSecondaryResource(null);
		index.setObjectType(IndexType.URI_LITERAL);
		initializerContext.addNewSimpleItem(index, ATOM_INDEXER_SENTINEL_4);
		schema.getIndexDescriptions().add(index);

		// This second link description reads ./@type and sets no object type, matching the spec
		// property that has no objectType.
		index = JrsFactory.eINSTANCE.createIndexDescription();
		index = (IndexDescription) index.getWorkingCopy();
		index.setContextId(IContext.PUBLIC);
		index.setElement("/entry/link");
		index.setPropertyGroup("/entry/link");
		index.setPredicate("./@rel");
		index.setObject("./@type");
		index.setSecondaryResource(null);
		initializerContext.addNewSimpleItem(index, ATOM_INDEXER_SENTINEL_5);
		schema.getIndexDescriptions().add(index);
		
		// Content has no property group or predicate: only its ./@src attribute, typed as a URI.
		index = JrsFactory.eINSTANCE.createIndexDescription();
		index = (IndexDescription) index.getWorkingCopy();
		index.setContextId(IContext.PUBLIC);
		index.setElement("/entry/content");
		index.setObject("./@src");
		index.setSecondaryResource(null);
		index.setObjectType(IndexType.URI_LITERAL);
		initializerContext.addNewSimpleItem(index, ATOM_INDEXER_SENTINEL_6);
		schema.getIndexDescriptions().add(index);
		
		// The two category descriptions share a property group; this one reads ./@term and sets no
		// object type.
		index = JrsFactory.eINSTANCE.createIndexDescription();
		index = (IndexDescription) index.getWorkingCopy();
		index.setContextId(IContext.PUBLIC);
		index.setElement("/entry/category");
		index.setPropertyGroup("/entry/category");
		index.setSecondaryResource(null);
		index.setObject("./@term");
		initializerContext.addNewSimpleItem(index, ATOM_INDEXER_SENTINEL_7);
		schema.getIndexDescriptions().add(index);		

		// This second category description reads ./@categoryScheme typed as a URI, matching the
		// spec's second category property.
		index = JrsFactory.eINSTANCE.createIndexDescription();
		index = (IndexDescription) index.getWorkingCopy();
		index.setContextId(IContext.PUBLIC);
		index.setElement("/entry/category");
		index.setPropertyGroup("/entry/category");
		index.setObject("./@categoryScheme");
		index.setSecondaryResource(null);
		index.setObjectType(IndexType.URI_LITERAL);
		initializerContext.addNewSimpleItem(index, ATOM_INDEXER_SENTINEL_8);
		schema.getIndexDescriptions().add(index);		
		
		// Registered only after all eight descriptions have been added to the schema's list.
		initializerContext.addNewSimpleItem(schema, ATOM_INDEXER_SENTINEL);

		// Named via getIndexerName, giving the indexing-rules prefix followed by the raw Atom
		// namespace.
		Indexer indexer = JrsFactory.eINSTANCE.createIndexer();
		// We use the wc-iface as from here we will use the 'setters' in a struct similar fashion
		indexer = (Indexer) indexer.getWorkingCopy();
		indexer.setContextId(IContext.PUBLIC);
		indexer.setName(getIndexerName(schema));
		initializerContext.addNewSimpleItem(indexer, ATOM_INDEXER_SENTINEL_9);
	}

	/**
	 * Prefix plus the quoted namespace; for example, "a:b/c" becomes the indexing-rules prefix
	 * followed by "a_b_c".
	 */
	private String getIndexerXmlUri(String schemaNamespace) {
		StringBuilder uriBuffer = new StringBuilder("/jazz/indexing-rules/");
		uriBuffer.append(onewayQuoteUrl(schemaNamespace));
		return uriBuffer.toString();
	}

	/**
	 * Replaces URL-significant characters with underscores.
	 */
	private String onewayQuoteUrl(String urlFriendlyNamespace) {
		// Each replace changes every occurrence, and no replacement produces a character that a
		// later step targets, so the order of the steps does not matter. For example, "x?y=1&z#w"
		// becomes "x_y_1_z_w". The mapping cannot be reversed: "a:b" and "a/b" both become "a_b".
		// A null argument throws a NullPointerException.
		urlFriendlyNamespace = urlFriendlyNamespace.replace(":", "_");
		urlFriendlyNamespace = urlFriendlyNamespace.replace("/", "_");
		urlFriendlyNamespace = urlFriendlyNamespace.replace("?", "_");
		urlFriendlyNamespace = urlFriendlyNamespace.replace("&", "_");
		urlFriendlyNamespace = urlFriendlyNamespace.replace("=", "_");
		urlFriendlyNamespace = urlFriendlyNamespace.replace("+", "_");
		urlFriendlyNamespace = urlFriendlyNamespace.replace("#", "_");
		urlFriendlyNamespace = urlFriendlyNamespace.replace(" ", "_");

		return urlFriendlyNamespace;
	}

}
