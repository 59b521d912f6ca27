/*
 * Maintains the XML index entries of a repository resource in response to resource lifecycle
 * events. Every event handler funnels into indexer, which times the work and delegates to
 * newIndexer. Depending on the operation code, newIndexer deletes the resource's existing XML
 * index entries in one item operation, parses the resource content with a pooled SAX reader
 * driving an XmlIndexExtractor, and saves the extracted entries in a second transaction; for
 * deletes it also removes the resource's system index entry. The extractor reaches schemas,
 * indexers, counters and the root-element update through the SchemaProvider inner class, and each
 * phase's elapsed time goes to range counters created on first use.
 */
package com.ibm.team.jrs.service.internal.indexing;

import com.ibm.team.jfs.app.xml.PooledXmlReader;
import com.ibm.team.jfs.app.xml.util.EmptyEntityResolver;
import com.ibm.team.jfs.internal.http.Http;
import com.ibm.team.jrs.IIndexDescription;
import com.ibm.team.jrs.IIndexEntryHandle;
import com.ibm.team.jrs.IIndexerHandle;
import com.ibm.team.jrs.IXMLSchema;
import com.ibm.team.jrs.internal.IndexEntry;
import com.ibm.team.jrs.internal.Indexer;
import com.ibm.team.jrs.internal.JrsFactory;
import com.ibm.team.jrs.internal.Resource;
import com.ibm.team.jrs.service.indexing.IXMLIndexingSchemaService;
import com.ibm.team.jrs.service.internal.operations.ItemOperation;
import com.ibm.team.jrs.service.internal.util.Properties;
import com.ibm.team.jrs.service.internal.util.Queries;
import com.ibm.team.repository.common.IContext;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.ITransactionRunnable;
import com.ibm.team.repository.service.ITransactionService;
import com.ibm.team.repository.service.internal.counters.ICounterService;
import com.ibm.team.repository.service.internal.counters.IIntegralRangeCounter;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.apache.commons.logging.Log;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class XmlIndexer extends AbstractResourceIndexer {

	public static final String NS_XML = "http___www.w3.org_XML_1998_namespace"; //$NON-NLS-1$

	/**
	 * Property key under which the system index entry stores the resource's root element, read and
	 * written by UpdateRootElementOperation.
	 */
	public static final String KEY_ROOT_ELEMENT = Properties.NAMESPACE_RDF.namespacedName("type"); //$NON-NLS-1$
	public static final String DEFAULT_PREFIX = "pre"; //$NON-NLS-1$
	public static final String ANY_PREFIX = "any"; //$NON-NLS-1$
	private static final String FRAGMENT = "#"; //$NON-NLS-1$

	/**
	 * Cached host names from Http.getSystemLocalNames, filled at activation or on first request
	 * and cleared at deactivation so the next request fetches them again.
	 */
	private List<String> SYSTEM_LOCAL_NAMES;

	@Override
	public List<IIndexEntryHandle> onPostCreate(Resource modified) throws IOException, TeamRepositoryException {
		// A newly created resource has no prior entries, so OP_CREATE skips the delete phase and
		// only parses and saves.
		return indexer(modified, OP_CREATE);
	}

	@Override
	protected void activate() {
		super.activate();
		SYSTEM_LOCAL_NAMES = getSystemLocalNames();
	}

	@Override
	protected void deactivate() {
		SYSTEM_LOCAL_NAMES = null;
		super.deactivate();
	}

	@Override
	public List<IIndexEntryHandle> onPostCreateChangeEvent(Resource modified) throws IOException, TeamRepositoryException {
		return indexer(modified, OP_CREATE);
	}

	@Override
	public List<IIndexEntryHandle> onPreUpdate(Resource original) throws IOException, TeamRepositoryException {
		// Before an update, the original content's entries are removed, including the system
		// root-element entry, because OP_DELETE runs the delete phase and deleteRootElement but no
		// parse.
		return indexer(original, OP_DELETE);
	}

	@Override
	public List<IIndexEntryHandle> onPostUpdate(Resource modified) throws IOException, TeamRepositoryException {
		// OP_UPDATE clears any remaining entries for the resource and then reparses the new
		// content.
		return indexer(modified, OP_UPDATE);
	}

	@Override
	public List<IIndexEntryHandle> onReindex(Resource original) throws IOException, TeamRepositoryException {
		// OP_REINDEX follows the same path as OP_UPDATE in newIndexer: delete the old entries,
		// then parse and save.
		return indexer(original, OP_REINDEX);
	}

	/**
	 * Deletes every XML index entry currently attached to a resource, appending each handle to the
	 * caller's list so the caller can report it as changed.
	 */
	private class DeleteOperation extends ItemOperation {
		List<IIndexEntryHandle> xmlIndexEntries;
		List<IIndexEntryHandle> updatedHandles;
		Resource resource;

		public DeleteOperation(Resource resource, List<IIndexEntryHandle> updatedHandles) {
			this.resource = resource;
			this.updatedHandles = updatedHandles;
		}

		@Override
		protected ITransactionService getTransactionService() throws TeamRepositoryException {
			return (ITransactionService) getService(ITransactionService.class);
		}

		@Override
		protected void prepare() throws TeamRepositoryException {
			// perform iterates this list, so it must be populated before perform runs.
			xmlIndexEntries = Queries.queryForXmlIndexEntries((IQueryService) getService(IQueryService.class), getLog(), resource);
		}

		@Override
		protected void perform() throws TeamRepositoryException {
			IRepositoryItemService itemService = (IRepositoryItemService) getService(IRepositoryItemService.class);
			for (IIndexEntryHandle indexEntryHandle : xmlIndexEntries) {
				// The handle is recorded before deleteItem is called, so it is already in the
				// caller's list even if the deletion throws.
				updatedHandles.add(indexEntryHandle);
				itemService.deleteItem(indexEntryHandle);
			}
		}
	}

	/**
	 * Adapter handed to XmlIndexExtractor that exposes this component's services; lookup failures
	 * are logged and turned into null returns, so callers receive null rather than an exception.
	 */
	private class SchemaProvider implements XmlIndexExtractor.XmlSchemaProvider {

		public IXMLSchema getSchemaByNS(String nsUri) {
			IXMLIndexingSchemaService schemaService = ((IXMLIndexingSchemaService) getService(IXMLIndexingSchemaService.class));
			try {
				return schemaService.getSchemaByNS(nsUri);
			} catch (TeamRepositoryException e) {
				getLog().error("An error occurred during indexing.", e); //$NON-NLS-1$
				return null;
			}
		}

		public IIndexerHandle queryForIndexer(IXMLSchema schema) {
			return XmlIndexer.this.queryForIndexer(schema);
		}

		public List<IIndexDescription> getIndexDescriptionsFor(IXMLSchema schema) {
			IXMLIndexingSchemaService schemaService = ((IXMLIndexingSchemaService) getService(IXMLIndexingSchemaService.class));
			try {
				return schemaService.getIndexDescriptionsFor(schema);
			} catch (TeamRepositoryException e) {
				getLog().error("An error occurred during indexing.", e); //$NON-NLS-1$
				return null;
			}
		}

		/**
		 * IO and repository failures while storing the root element are logged and swallowed, so
		 * they do not propagate into the caller.
		 */
		public void updateRootElement(Resource resource, String nsURI, String elementName) {
			try {
				XmlIndexer.this.updateRootElement(resource, nsURI, elementName);
			} catch (IOException e) {
				getLog().error(e);
			} catch (TeamRepositoryException e) {
				getLog().error(e);
			}
		}

		public Log getLog() {
			return XmlIndexer.this.getLog();
		}

		public ICounterService getCounterService() {
			return (ICounterService) getService(ICounterService.class);
		}

		public List<String> getSystemLocalNames() {
			return XmlIndexer.this.getSystemLocalNames();
		}

		public IRepositoryItemService getItemService() {
			return (IRepositoryItemService) getService(IRepositoryItemService.class);
		}

	}

	private SchemaProvider schemaProvider = new SchemaProvider();

	/**
	 * Lazily built pool of SAX readers, created on the first getReaderPool call.
	 */
	private PooledXmlReader readerPool;

	/**
	 * Builds the pool once. Each pooled reader gets a no-op default handler and an
	 * EmptyEntityResolver, plus features that turn off external general and parameter entities,
	 * DTD URI resolution and validation while keeping namespace processing on.
	 */
	private PooledXmlReader getReaderPool() {
		if (readerPool == null) {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(true);
			factory.setValidating(true);

			readerPool = new PooledXmlReader(factory) {

				@Override
				protected XMLReader createNewReader() throws SAXException, ParserConfigurationException {
					XMLReader reader = super.createNewReader();
					DefaultHandler handler = new DefaultHandler();
					reader.setContentHandler(handler);
					reader.setEntityResolver(new EmptyEntityResolver());

					reader.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
					reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
					reader.setFeature("http://xml.org/sax/features/namespaces", true); //$NON-NLS-1$
					reader.setFeature("http://xml.org/sax/features/namespace-prefixes", false); //$NON-NLS-1$
					reader.setFeature("http://xml.org/sax/features/resolve-dtd-uris", false); //$NON-NLS-1$
					reader.setFeature("http://xml.org/sax/features/validation", false); //$NON-NLS-1$
					// xmlns-uris is optional: a parser that does not recognize it throws
					// SAXNotRecognizedException, which is ignored so the reader is still returned
					// without that feature.
					try {
						reader.setFeature("http://xml.org/sax/features/xmlns-uris", true); //$NON-NLS-1$
					} catch (SAXNotRecognizedException e) {
					}

					return reader;
				}
			};
		}

		return readerPool;
	}

	/**
	 * Operation codes consumed by newIndexer. CREATE skips the delete phase, DELETE skips the
	 * parse phase and adds root-element removal, and UPDATE and REINDEX run both delete and parse.
	 */
	private static final int OP_CREATE = 1;
	private static final int OP_UPDATE = 2;
	private static final int OP_DELETE = 3;
	private static final int OP_REINDEX = 4;

	/**
	 * Null until the first indexer call, which creates it along with the three phase counters;
	 * newIndexer relies on those counters having been created there.
	 */
	private IIntegralRangeCounter indexCounter = null;

	/**
	 * Wraps newIndexer with a measurement of total elapsed time in milliseconds.
	 */
	private List<IIndexEntryHandle> indexer(Resource indexResource, int op) throws IOException, TeamRepositoryException {
		ICounterService counterService = (ICounterService) getService(ICounterService.class);
		if (indexCounter == null) {
			indexCounter = counterService.createIntegralRangeCounter("Xml Indexing", "Xml Indexing", "Index Time"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			deleteOldCounter = counterService.createIntegralRangeCounter("Xml Indexing", "Xml Indexing", "Delete Old Entries"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			parseCounter = counterService.createIntegralRangeCounter("Xml Indexing", "Xml Indexing", "Parse Resource"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			saveCounter = counterService.createIntegralRangeCounter("Xml Indexing", "Xml Indexing", "Save New Entries"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		long start = System.currentTimeMillis();
		List<IIndexEntryHandle> ret = newIndexer(indexResource, op);
		long stop = System.currentTimeMillis();
		counterService.updateIntegralRangeCounter(indexCounter, (stop - start));
		return ret;
	}

	private IIntegralRangeCounter deleteOldCounter = null;
	private IIntegralRangeCounter parseCounter = null;
	private IIntegralRangeCounter saveCounter = null;

	private List<IIndexEntryHandle> newIndexer(Resource indexResource, int op) throws IOException, TeamRepositoryException {
		// Collects handles of every entry this call deletes or saves. It is shared with
		// DeleteOperation, the save transaction and deleteRootElement, each of which appends to
		// it.
		List<IIndexEntryHandle> indexEntries = new ArrayList<IIndexEntryHandle>();
		List<IndexEntry> newEntries = null;
		ICounterService counterService = (ICounterService) getService(ICounterService.class);

		if (op != OP_CREATE) {
			long start = System.currentTimeMillis();
			DeleteOperation deleteOperation = new DeleteOperation(indexResource, indexEntries);
			deleteOperation.run();
			counterService.updateIntegralRangeCounter(deleteOldCounter, (System.currentTimeMillis() - start));
		}

		if (op != OP_DELETE) {
			long start = System.currentTimeMillis();
			// Parse, SAX and IO failures are logged, not thrown. newEntries then stays null and
			// nothing is saved; for UPDATE or REINDEX, the resource is left without the entries
			// the delete phase removed.
			try {
				getLog().info("Updating indexes for " + indexResource.getUri()); //$NON-NLS-1$
				final XmlIndexExtractor extractor = new XmlIndexExtractor(schemaProvider, indexResource);
				XMLReader reader = getReaderPool().getReader();
				// The extractor replaces the pooled reader's default handler, so it receives every
				// SAX event of this parse and accumulates the entries.
				reader.setContentHandler(extractor);
				InputStream is = contentAsInputStream(indexResource);
				reader.parse(new InputSource(is));
				newEntries = extractor.getIndexEntries();
			} catch (ParserConfigurationException e) {
				getLog().error(e);
			} catch (SAXException e) {
				getLog().error(e);
			} catch (IOException e) {
				getLog().error(e);
			}
			counterService.updateIntegralRangeCounter(parseCounter, (System.currentTimeMillis() - start));
			// The save transaction runs only when the extractor produced at least one entry; an
			// empty or failed parse leaves indexEntries holding just the deleted handles.
			if (newEntries != null && newEntries.size() > 0) {
				start = System.currentTimeMillis();
				final List<IndexEntry> allEntries = newEntries;
				ITransactionRunnable<Object> txRunnable = new ITransactionRunnable<Object>() {
					public Object run() throws TeamRepositoryException {
						IRepositoryItemService itemService = (IRepositoryItemService) getService(IRepositoryItemService.class);
						for (IndexEntry entry : allEntries) {
							// saveItem returns the stored item, which replaces the working copy so
							// the returned list holds the saved versions.
							entry = (IndexEntry) itemService.saveItem(entry);
							indexEntries.add(entry);
						}
						return null;
					}
				};
				ITransactionService txService = (ITransactionService) getService(ITransactionService.class);
				txService.runInTransaction(false, txRunnable);
				counterService.updateIntegralRangeCounter(saveCounter, (System.currentTimeMillis() - start));
			}
		}

		if (op == OP_DELETE) {
			long start = System.currentTimeMillis();
			// The operation appends the removed system entry to indexEntries itself; the handle
			// returned here is only checked for null before being added.
			IIndexEntryHandle handle = deleteRootElement(indexResource, indexEntries);
			if (handle != null) {
				indexEntries.add(handle);
			}
			counterService.updateIntegralRangeCounter(deleteOldCounter, (System.currentTimeMillis() - start));
		}
		return indexEntries;
	}

	/**
	 * Returns the cached names, fetching them from Http on first use or after deactivate cleared
	 * the field.
	 */
	private List<String> getSystemLocalNames() {
		if (SYSTEM_LOCAL_NAMES == null) {
			SYSTEM_LOCAL_NAMES = Http.getSystemLocalNames();
		}
		return SYSTEM_LOCAL_NAMES;
	}

	/**
	 * Removes the system index entry that records the resource's root element, if one exists.
	 */
	private IIndexEntryHandle deleteRootElement(final Resource indexResource, final List<IIndexEntryHandle> indexEntries) throws IOException, TeamRepositoryException {
		ItemOperation operation = new ItemOperation() {

			IndexEntry systemIndex;

			@Override
			protected ITransactionService getTransactionService() throws TeamRepositoryException {
				return (ITransactionService) getService(ITransactionService.class);
			}

			@Override
			protected void prepare() throws TeamRepositoryException {
				IRepositoryItemService itemService = (IRepositoryItemService) getService(IRepositoryItemService.class);
				IQueryService queryService = (IQueryService) getService(IQueryService.class);
				Log log = getLog();

				systemIndex = Queries.queryForSystemXmlIndex(itemService, queryService, log, indexResource);
			}

			@Override
			protected void perform() throws TeamRepositoryException {
				if (systemIndex != null) {
					IRepositoryItemService itemService = (IRepositoryItemService) getService(IRepositoryItemService.class);
					itemService.deleteItem(systemIndex);
					indexEntries.add(systemIndex);
				}
			}
		};

		operation.run();
		return null;
	}

	/**
	 * Creates or refreshes the resource's system index entry holding its root element, and returns
	 * that entry after the operation runs.
	 */
	private IndexEntry updateRootElement(Resource indexResource, String nsURI, String elementName) throws IOException, TeamRepositoryException {
		UpdateRootElementOperation operation = new UpdateRootElementOperation(indexResource, nsURI, elementName);
		operation.run();
		return operation.systemIndex;
	}

	private class UpdateRootElementOperation extends ItemOperation {
		private IndexEntry systemIndex;
		private Indexer systemIndexer;
		private Resource indexResource;
		private String nsURI;
		private String elementName;

		public UpdateRootElementOperation(Resource indexResource, String nsURI, String elementName) {
			this.indexResource = indexResource;
			this.nsURI = nsURI;
			this.elementName = elementName;
		}

		@Override
		protected ITransactionService getTransactionService() throws TeamRepositoryException {
			return (ITransactionService) getService(ITransactionService.class);
		}

		@Override
		protected void prepare() throws TeamRepositoryException {
			IQueryService queryService = (IQueryService) getService(IQueryService.class);
			IRepositoryItemService itemService = (IRepositoryItemService) getService(IRepositoryItemService.class);
			Log log = getLog();

			// When no system entry exists yet, the system XML indexer is looked up so perform can
			// attach a new entry to it.
			systemIndex = Queries.queryForSystemXmlIndex(itemService, queryService, log, indexResource);
			if (systemIndex == null) {
				systemIndexer = Queries.queryForSystemXmlIndexer(itemService, queryService, log);
			}
		}

		@Override
		protected void perform() throws TeamRepositoryException {
			IRepositoryItemService itemService = (IRepositoryItemService) getService(IRepositoryItemService.class);
			if (systemIndex == null) {
				// A new entry is given the public context, bound to the resource, owned by the
				// system indexer, and given the resource URI as its subject.
				systemIndex = JrsFactory.eINSTANCE.createIndexEntry();
				systemIndex = (IndexEntry) systemIndex.getWorkingCopy();

				systemIndex.setContextId(IContext.PUBLIC);
				systemIndex.setResource(indexResource);
				systemIndex.setIndexer(systemIndexer);

				systemIndex.setSubjectId(indexResource.getUri());
			} else {
				systemIndex = (IndexEntry) systemIndex.getWorkingCopy();
			}

			String rootElement = elementName;
			String storedRootElement = systemIndex.getUrlTripleObject(null, KEY_ROOT_ELEMENT);
			// A non-empty namespace is joined with '#': nsURI "ns1" and element "doc" give
			// "ns1#doc", while a null or empty namespace keeps just "doc".
			if (nsURI != null && !nsURI.equals("")) { //$NON-NLS-1$
				rootElement = nsURI + FRAGMENT + rootElement;
			}

			// Saves only when nothing is stored yet or the stored value differs, so an unchanged
			// root element causes no write.
			if (storedRootElement == null) {
				systemIndex.setUrlTriple(null, KEY_ROOT_ELEMENT, rootElement);
				systemIndex = (IndexEntry) itemService.saveItem(systemIndex);
			} else {
				if (!storedRootElement.equals(rootElement)) {
					systemIndex.setUrlTriple(null, KEY_ROOT_ELEMENT, rootElement);
					systemIndex = (IndexEntry) itemService.saveItem(systemIndex);
				}
			}
		}

	}

	/**
	 * Looks up a schema by namespace, given in the URI-friendly form the query expects.
	 */
	public IXMLSchema queryForSchemaByNS(String uriFriendlyNamespace) throws TeamRepositoryException {
		IQueryService queryService = (IQueryService) getService(IQueryService.class);
		IRepositoryItemService itemService = (IRepositoryItemService) getService(IRepositoryItemService.class);

		return Queries.queryForSchemaByNS(queryService, itemService, uriFriendlyNamespace);
	}

	/**
	 * Resolves the indexer for a schema; failures are logged and yield null.
	 */
	public IIndexerHandle queryForIndexer(IXMLSchema schema) {
		IXMLIndexingSchemaService schemaService = (IXMLIndexingSchemaService) getService(IXMLIndexingSchemaService.class);
		try {
			return schemaService.getIndexerHandleFor(schema);
		} catch (TeamRepositoryException e) {
			getLog().error("An error occurred during indexing.", e); //$NON-NLS-1$
			return null;
		}
	}
}
