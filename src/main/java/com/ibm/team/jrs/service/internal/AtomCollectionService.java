/*
 * Serves Atom feeds and entries kept as repository resources. GET and HEAD stream a stored
 * document through a pooled SAX reader into a writer handler that adds current metadata and, for
 * feeds, a page of member entries. PUT, POST and DELETE go to inner operation classes that
 * prepare, perform, raise change and index events and write the response. Posted feeds are parsed
 * with pooled DOM builders, checked against naming, jurisdiction, accepts and validation rules,
 * and turned into collection working copies. New member URIs come from a naming strategy chosen by
 * the collection's policy, then a path template and a clash check.
 */
package com.ibm.team.jrs.service.internal;

import com.ibm.team.jfs.app.http.HttpConflictException;
import com.ibm.team.jfs.app.http.HttpNotFoundException;
import com.ibm.team.jfs.app.xml.DocumentBuilderPool;
import com.ibm.team.jfs.app.xml.PooledXmlReader;
import com.ibm.team.jfs.app.xml.util.EmptyEntityResolver;
import com.ibm.team.jfs.app.xml.util.IterableNodeList;
import com.ibm.team.jfs.app.xml.util.XmlDocument;
import com.ibm.team.jfs.app.xml.util.XmlWriter;
import com.ibm.team.jfs.internal.http.ContentTypes;
import com.ibm.team.jfs.internal.http.Formatter;
import com.ibm.team.jfs.internal.http.Http;
import com.ibm.team.jrs.IAtomCollectionHandle;
import com.ibm.team.jrs.IAtomEntryHandle;
import com.ibm.team.jrs.IResourceHandle;
import com.ibm.team.jrs.internal.Ancestor;
import com.ibm.team.jrs.internal.AtomCollection;
import com.ibm.team.jrs.internal.AtomEntry;
import com.ibm.team.jrs.internal.ContentPolicy;
import com.ibm.team.jrs.internal.JrsFactory;
import com.ibm.team.jrs.internal.MemberNamingPolicy;
import com.ibm.team.jrs.internal.Resource;
import com.ibm.team.jrs.internal.ValidationRule;
import com.ibm.team.jrs.internal.xml.AtomDocument;
import com.ibm.team.jrs.internal.xml.CollectionWriter;
import com.ibm.team.jrs.internal.xml.EntryValidator;
import com.ibm.team.jrs.internal.xml.EntryWriter;
import com.ibm.team.jrs.internal.xml.XPathExpressions;
import com.ibm.team.jrs.service.IAtomCollectionService;
import com.ibm.team.jrs.service.IJRSChangeEvent;
import com.ibm.team.jrs.service.IJRSChangeEventRecorder;
import com.ibm.team.jrs.service.IJRSChangeEventService;
import com.ibm.team.jrs.service.IJRSIndexEvent;
import com.ibm.team.jrs.service.IJRSIndexRecorder;
import com.ibm.team.jrs.service.IJRSIndexingService;
import com.ibm.team.jrs.service.IOpaqueResourceService;
import com.ibm.team.jrs.service.IResourceValidator;
import com.ibm.team.jrs.service.internal.operations.ResourceAction;
import com.ibm.team.jrs.service.internal.util.Atom;
import com.ibm.team.jrs.service.internal.util.HttpResourceUtil;
import com.ibm.team.jrs.service.internal.util.JRSConstants;
import com.ibm.team.jrs.service.internal.util.Queries;
import com.ibm.team.jrs.service.internal.util.XmlResourceUtil;
import com.ibm.team.jrs.service.resource.IJRSCollectionResourceService;
import com.ibm.team.jrs.service.resource.IJRSResourceService;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.PermissionDeniedException;
import com.ibm.team.repository.common.QueryExpiredException;
import com.ibm.team.repository.common.RetryableDatabaseException;
import com.ibm.team.repository.common.StaleDataException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.IItemQueryPage;
import com.ibm.team.repository.common.service.IPermissionService;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.common.transport.TeamContent;
import com.ibm.team.repository.service.IContentService;
import com.ibm.team.repository.service.IRepositoryItemService;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;

import org.apache.commons.logging.Log;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.XMLReader;

/**
 * Handles the methods isMethodAllowed permits for Atom resources. Naming strategies are built
 * lazily and cached in fields, and the XML pools are built once in the constructor, so one
 * instance serves many requests.
 */
public class AtomCollectionService extends AbstractResourceService implements IAtomCollectionService {

	/**
	 * Compared as a prefix of the request content type. isCollectionRequest also rules out the
	 * entry type, so an entry type that begins with this one is not taken for a feed.
	 */
	public static final String CONTENT_TYPE_COLLECTION = ContentTypes.CT_APP_ATOM;
	public static final String CONTENT_TYPE_ENTRY = ContentTypes.CT_APP_ATOM_ENTRY;

	/**
	 * Sent with status 400 by createFeed when a feed would be created from a request whose content
	 * type is not the collection type.
	 */
	private static final String UNSAFE_CLOBBER_MSG = "An Atom collection or entry cannot be overwritten with another type of resource on this server.";
	
	/**
	 * DOM builders for whole-document parses: posted feeds, stored entry content and root element
	 * checks.
	 */
	private DocumentBuilderPool documentBuilderPool = null;
	
	/**
	 * SAX readers that stream stored feed and entry content into writer handlers, and posted
	 * entries into the validator. They are configured in createReaderPool.
	 */
	private PooledXmlReader readerPool = null;
	
	/**
	 * Validators for posted entries. createNew logs and returns null when an EntryValidator cannot
	 * be built.
	 */
	private Pool<EntryValidator> entryValidatorPool = null;
	
	private Pool<EntryWriter> entryWriterPool = null;
	
	private Pool<CollectionWriter> collectionWriterPool = null;
	
	/**
	 * Prefix map for XPath queries on feed documents. Only the atom prefix is given here; the
	 * constructor adds jrs and jrsv, so queries using those prefixes depend on the constructor
	 * having run.
	 */
	private XmlDocument.NamespaceMap FEED_MAP = new XmlDocument.NamespaceMap("atom", "http://www.w3.org/2005/Atom");

	
	/**
	 * One strategy per naming scheme. Each is created by its getter on first use and reused for
	 * every later collection with that scheme.
	 */
	private MemberNamingStrategy simpleNaming;
	private MemberNamingStrategy strictNaming;
	private MemberNamingStrategy serialNumberNaming;
	private MemberNamingStrategy uuidNaming;
	private MemberNamingStrategy rfc4122Naming;
	
	/**
	 * Seeded from the clock; supplies the random backoff between serial-number save retries.
	 */
	private Random rand;
	
	/**
	 * Builds the namespace map, the random source and the five object pools. The two XML pools
	 * install an empty entity resolver on each parser they create.
	 */
	public AtomCollectionService() {
		FEED_MAP.addMapping("jrs", "http://galbenia.net/xmlns/v0.6");
		FEED_MAP.addMapping("jrsv", "http://galbenia.net/xmlns/validation/v0.6");
		
		rand = new Random(System.currentTimeMillis());
		
		documentBuilderPool = createDocumentBuilderPool();
		
		
		readerPool = createReaderPool();
		
		// Pooled validators are reset for each use in prepareNewEntry rather than rebuilt.
		entryValidatorPool = new Pool<EntryValidator>() {
			@Override
			protected EntryValidator createNew() {
				try {
					return new EntryValidator();
				} catch (Exception e) {
					getLog().error("A problem occurred creating an entry validator", e);
				}
				return null;
			}
		};
		
		entryWriterPool = new Pool<EntryWriter>() {
			@Override
			protected EntryWriter createNew() {
				return new EntryWriter();
			}
		};
		
		collectionWriterPool = new Pool<CollectionWriter>() {
			@Override
			protected CollectionWriter createNew() {
				return new CollectionWriter();
			}
		};
	}
	
	
	/**
	 * Returns the naming strategy used to name new members of the given collection,
	 * based on the collection's member naming policy.
	 * @param parent
	 */
	final MemberNamingStrategy getNamingStrategy(AtomCollection parent) throws JRSException {
		
		// A missing policy or a null scheme selects simple naming, so collections created without
		// a memberNamingPolicy element get slug-derived names.
		MemberNamingPolicy policy = parent.getMemberNamingPolicy();
		String schemeName = policy != null ? parent.getMemberNamingPolicy().getScheme() : null;

		// Scheme names are matched case-sensitively. They are the same five names
		// validateMemberNamingPolicy accepts, so a scheme from a feed that passed that check
		// selects one of these branches.
		if(schemeName == null || schemeName.equals("name")) {
			return getSimpleNaming();
		}
		
		if(schemeName.equals("serial-number")) {
			return getSerialNumberNaming();
		}
		
		if(schemeName.equals("UUID")) {
			return getUUIDNaming();
		}

		if(schemeName.equals("UUID-rfc4122")) {
			return getRFC4122Naming();
		}
		
		if(schemeName.equals("name-strict")) {
			return getStrictNaming();
		}
		
		throw new JRSException(HttpServletResponse.SC_BAD_REQUEST,
				"Unknown member naming scheme. Must be one of 'name', 'name-strict', 'serial-number', 'UUID', 'UUID-rfc4122'.");
	}
	
	/**
	 * Returns the naming strategy for strict "same-as-slug" naming.
	 */
	private MemberNamingStrategy getStrictNaming() {
		// Strict naming keeps the client's slug as the name segment. The slug is checked instead
		// of rewritten, and validateSlug lets a missing slug through.
		if(strictNaming == null) {
			strictNaming = new MemberNamingStrategy() {

				public String calculateNewNameSegment(AtomCollection parent, String suggestion) throws TeamRepositoryException {
					
					// Returned unchanged. The slug was already checked by validateSlug during POST
					// preparation, so only the path template and the clash check change the final
					// URI.
					return suggestion;
				}

				public String calculateNewEntryUri(AtomCollection parent, String nameSegment) throws TeamRepositoryException {
					return calculateNewUri(parent, nameSegment, PathType.ENTRY);
				}

				public String calculateNewMediaUri(AtomCollection parent, String nameSegment) throws TeamRepositoryException {
					return calculateNewUri(parent, nameSegment, PathType.MEDIA);
				}

				// Throws a 400 JRSException for a slug that is not a valid URI path segment.
				// CollectionPostOperation.prepareOperation calls this before any content is
				// stored.
				public void validateSlug(String slug) throws JRSException {
					if(slug == null) {
						return;
					}
					if(!Http.isValidSlug(slug)) {
						throw new JRSException(HttpServletResponse.SC_BAD_REQUEST, "This collection requires slugs to be a valid URI path segment");
					}
				}
			};
		}
		return strictNaming;
	}

	/**
	 * Returns the naming strategy that names new members with random RFC 4122 UUIDs.
	 */
	private MemberNamingStrategy getRFC4122Naming() {
		// RFC 4122 naming ignores the slug and uses a fresh random UUID for each new member.
		if(rfc4122Naming == null) {
			
			rfc4122Naming = new MemberNamingStrategy() {

				public String calculateNewEntryUri(AtomCollection parent, String nameSegment) throws TeamRepositoryException {
					return calculateNewUri(parent, nameSegment, PathType.ENTRY);
				}

				public String calculateNewMediaUri(AtomCollection parent, String nameSegment) throws TeamRepositoryException {
					return calculateNewUri(parent, nameSegment, PathType.MEDIA);
				}

				public String calculateNewNameSegment(AtomCollection parent, String suggestion) throws TeamRepositoryException {
					
					// Gives the standard 36-character hyphenated form, which is usable as a path
					// segment as it is.
					UUID uuid = UUID.randomUUID();
					return uuid.toString();
				}

				public void validateSlug(String slug) throws IllegalArgumentException {
					// empty: no slug to validate
				}
			};
		}
		return rfc4122Naming;
	}
	
	/**
	 * Returns the naming strategy that names new members with repository UUIDs.
	 */
	private MemberNamingStrategy getUUIDNaming() {
		// Repository UUID naming ignores the slug; each call generates a new repository UUID.
		if(uuidNaming == null) {
			
			uuidNaming = new MemberNamingStrategy() {

				public String calculateNewEntryUri(AtomCollection parent, String nameSegment) throws TeamRepositoryException {
					return calculateNewUri(parent, nameSegment, PathType.ENTRY);
				}

				public String calculateNewMediaUri(AtomCollection parent, String nameSegment) throws TeamRepositoryException {
					return calculateNewUri(parent, nameSegment, PathType.MEDIA);
				}

				public String calculateNewNameSegment(AtomCollection parent, String suggestion) throws TeamRepositoryException {
					
					com.ibm.team.repository.common.UUID uuid = com.ibm.team.repository.common.UUID.generate();
					return uuid.getUuidValue().substring(1);
				}

				public void validateSlug(String slug) throws IllegalArgumentException {
					// empty: no slug to validate
				}
			};
		}
		return uuidNaming;
	}

	/**
	 * Returns the naming strategy that assigns serial numbers to new resources.
	 * This naming strategy will update the collection's counter when names are calculated.
	 */
	private MemberNamingStrategy getSerialNumberNaming() {
		if(serialNumberNaming == null) {
			serialNumberNaming = new MemberNamingStrategy() {

				public String calculateNewEntryUri(AtomCollection parent, String nameSegment) throws TeamRepositoryException {
					return calculateNewUri(parent, nameSegment, PathType.ENTRY);
				}

				public String calculateNewMediaUri(AtomCollection parent, String nameSegment) throws TeamRepositoryException {
					return calculateNewUri(parent, nameSegment, PathType.MEDIA);
				}

				// Reserves the next number by saving the incremented counter on the collection. A
				// concurrent save makes this save fail; the loop then re-reads the collection and
				// tries again, up to three attempts in total. The third failed save throws 503, so
				// the method ends either with a saved number or with an exception.
				public String calculateNewNameSegment(AtomCollection parent, String suggestion) throws TeamRepositoryException {
					IJRSCollectionResourceService resourceService = (IJRSCollectionResourceService)getService(IJRSCollectionResourceService.class);
					int number = 0;
					int tries = 0;
					
					while(tries < 3)
					{
						tries++;
						try {
							// Reloads the collection on every attempt so the counter reflects the
							// latest saved state, including numbers taken by other requests since
							// the caller read it.
							parent = (AtomCollection)resourceService.getCollectionByHandle(parent);
						} catch(HttpNotFoundException e) {
							// not possible
						}
						AtomCollection workingCopy = (AtomCollection)parent.getWorkingCopy();
						
						MemberNamingPolicy policy = workingCopy.getMemberNamingPolicy();
						// Example: a saved counter of 41 gives number 42. That value is written
						// back and, once the save succeeds, returned as the segment "42".
						number = policy.getSerialCounter() + 1;
						policy.setSerialCounter(number);
						
						try {
							resourceService.saveCollection(workingCopy);
							return Integer.toString(number);
						} catch (StaleDataException e) {
							// Stale data, a retryable database error and a conflict are handled
							// alike: retry while fewer than three attempts were made, otherwise
							// return 503.
							if(tries < 3) {
								// try again
							} else {
								throw new JRSException(HttpServletResponse.SC_SERVICE_UNAVAILABLE);
							}
						} catch (RetryableDatabaseException e) {
							if(tries < 3) {
								// try again
							} else {
								throw new JRSException(HttpServletResponse.SC_SERVICE_UNAVAILABLE);
							}
						} catch(HttpConflictException e) {
							if(tries < 3) {
								// try again
							} else {
								throw new JRSException(HttpServletResponse.SC_SERVICE_UNAVAILABLE);
							}
						}
						
						// random backoff before retrying
						int random = rand.nextInt(100);
						// Backoff grows with the attempt count. A draw of 40 gives 40 ms after the
						// first failure and 80 ms after the second; the sleep happens only after a
						// failed save.
						long interval = (random * tries);
						try {
							Thread.sleep(interval);
						} catch (InterruptedException e) {
							// empty
						}
					}
					throw new JRSException(HttpServletResponse.SC_CONFLICT);
				}

				public void validateSlug(String slug) throws IllegalArgumentException {
					// empty: no slug to validate
				}
			};
		}
		return serialNumberNaming;
	}

	/**
	 * Returns the naming strategy for simple (default) naming.
	 * This is the naming strategy for member resources if nothing is specified.
	 */
	private MemberNamingStrategy getSimpleNaming() {
		// Default naming turns the slug into a name segment with translateSlug, replacing
		// characters outside letters, digits and -_.+ with underscores.
		if(simpleNaming == null) {
			simpleNaming = new MemberNamingStrategy() {

				public String calculateNewNameSegment(AtomCollection parent, String suggestion) throws TeamRepositoryException {
				
					return translateSlug(suggestion);
				}
			
				public String calculateNewEntryUri(AtomCollection parent, String nameSegment) throws TeamRepositoryException {
					return calculateNewUri(parent, nameSegment, PathType.ENTRY);
				}

				public String calculateNewMediaUri(AtomCollection parent, String nameSegment) throws TeamRepositoryException {
					return calculateNewUri(parent, nameSegment, PathType.MEDIA);
				}

				public void validateSlug(String slug) throws IllegalArgumentException {
					// empty: no slug to validate
				}
			};
		}
		return simpleNaming;
	}

	/**
	 * Shared by every strategy for the final URI. The path template first turns the segment into a
	 * full member segment, then the clash check makes it unique under the parent.
	 */
	private String calculateNewUri(AtomCollection parent, String nameSegment, PathType type) throws TeamRepositoryException, IllegalArgumentException {
		String completeSegment = applyPolicyPathTemplate(parent, nameSegment, type);
		return handleNameClashing(parent, completeSegment);
	}
	
	/**
	 * Picks the entry or media template from the policy, falling back to the type's default when
	 * there is no policy or the policy has no template, and replaces each {1} with the segment.
	 * Example: template "{1}.entry" with segment "report" gives "report.entry".
	 */
	private String applyPolicyPathTemplate(AtomCollection parent, String nameSegment, PathType type) throws JRSException {
		MemberNamingPolicy policy = parent.getMemberNamingPolicy();
		String template;
		if(type == PathType.ENTRY) {
			
			template = policy != null ? policy.getEntryPath() : type.defaultPathTemplate;
		} else {
			
			template = policy != null ? policy.getMediaPath() : type.defaultPathTemplate;
		}
		if(template == null) {
			
			template = type.defaultPathTemplate;
		}
		
		String completeSegment = template.replace("{1}", nameSegment);
		// Happens when, for example, the template is "{1}" and the segment is empty, as with a
		// missing slug under strict naming.
		if("".equals(completeSegment)) {
			
			throw new JRSException(HttpServletResponse.SC_BAD_REQUEST, "The combination of the slug and the collection's path template resulted in an empty segment name for the new resource. Did you supply a non-empty slug header?");
		}
		
		return template.replace("{1}", nameSegment);
	}
	
	private String handleNameClashing(AtomCollection parent, String segment)
			throws TeamRepositoryException {
		// Example: parent URI "docs" and segment "report.entry" give "docs/report.entry". That URI
		// is returned as it is when no resource holds it.
		String baseUri = parent.getUri() + "/" + segment;
		Resource existingResource = getResource(baseUri);
		if(existingResource == null) {
			
			return baseUri;
		}
		
		// With clash policy "fail", a taken URI gives 409. A missing policy, a missing clash
		// policy or "unique-suffix" fall through to the suffix loop.
		MemberNamingPolicy policy = parent.getMemberNamingPolicy();
		if(policy != null) {
			String clashPolicy = policy.getClashPolicy();
			if(clashPolicy != null) {
				if("fail".equals(clashPolicy)) {
					
					throw new JRSException(HttpServletResponse.SC_CONFLICT);
				}
			}
		}
		
		// Appends a hyphen and a random UUID, drawing again until no resource has the URI, so a
		// taken "docs/report.entry" becomes "docs/report.entry-" followed by the UUID text.
		UUID uuid = UUID.randomUUID();
		String candidateUri = baseUri + "-" + uuid.toString();
		while(getResource(candidateUri) != null) {
			
			uuid = UUID.randomUUID();
			candidateUri = baseUri + "-" + uuid.toString();
		}
			
		return candidateUri;
	}
	
	/**
	 * Create an XML document builder pool that utilizes an empty
	 * entity resolver to prevent external entity expansion.
	 * @return An xml document builder pool that uses the EmptyEntityResolver
	 * for all builders in the pool.
	 */
	private DocumentBuilderPool createDocumentBuilderPool()
	{
		// Builders are namespace-aware because later code runs prefixed XPath queries and compares
		// namespace URIs and local names. They do not validate against a DTD or schema.
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		factory.setValidating(false);
		return new DocumentBuilderPool(factory) {
			
				@Override
				protected DocumentBuilder createNewDocumentBuilder() throws ParserConfigurationException {
					
					DocumentBuilder ret = super.createNewDocumentBuilder();
					ret.setEntityResolver(new EmptyEntityResolver());
					return ret;
				}
		};
	}
	
	
	/**
	 * Creates a pooled XML reader whose readers use an empty entity resolver and
	 * have external entity and DTD resolution features turned off, to prevent
	 * external entity expansion.
	 * 
	 * @return A pooled XML reader which uses an empty entity resolver.
	 */
	private PooledXmlReader createReaderPool()
	{
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setNamespaceAware(true);
		factory.setValidating(false);
		return new PooledXmlReader(factory) {
			
			@Override
			protected XMLReader createNewReader() throws SAXException, ParserConfigurationException {
				XMLReader reader = super.createNewReader();
				reader.setEntityResolver(new EmptyEntityResolver());
				// These feature calls throw SAXException if a parser rejects them, which fails
				// reader creation. Only xmlns-uris below is treated as optional.
				reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
				reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				// With namespaces on and namespace-prefixes off, handlers receive namespace URIs
				// and local names, and xmlns attributes are left out of the attribute lists.
				reader.setFeature("http://xml.org/sax/features/namespaces", true);
				reader.setFeature("http://xml.org/sax/features/namespace-prefixes", false);
				reader.setFeature("http://xml.org/sax/features/resolve-dtd-uris", false);
				reader.setFeature("http://xml.org/sax/features/validation", false);
				try {
					reader.setFeature("http://xml.org/sax/features/xmlns-uris", true);
				} catch(SAXNotRecognizedException e) {
					// empty: not every parser supports this feature
				}
				return reader;
			}
			
		};
	}
	
	/**
	 * A prefix test, so parameters such as a charset after the media type still match.
	 */
	protected boolean isEntryRequest(HttpServletRequest request) {
		return request.getContentType().startsWith(CONTENT_TYPE_ENTRY);
	}
	
	/**
	 * True for a feed content type that is not also an entry content type; both checks are prefix
	 * tests.
	 */
	protected boolean isCollectionRequest(HttpServletRequest request) {
		if(request.getContentType().startsWith(CONTENT_TYPE_COLLECTION)) {
			
			if(!request.getContentType().startsWith(CONTENT_TYPE_ENTRY)) {

				return true;
			}
		}	
		return false;
	}
	
	@Override
	protected PutOperation getPutOperation(String uri, HttpServletRequest request, HttpServletResponse response) {
		return new CollectionPutOperation(uri, request, response);
	}
	
	@Override
	protected Operation getPostOperation(String uri, HttpServletRequest request, HttpServletResponse response) {
		return new CollectionPostOperation(uri, request, response);
	}
	
	@Override
	protected DeleteOperation getDeleteOperation(String uri, HttpServletRequest request, HttpServletResponse response) {
		return new CollectionDeleteOperation(uri, request, response);
	}

	/**
	 * get the next page of a collection for iteration.
	 * 
	 * @param queryPage
	 * @return the next page, or null if there is none
	 * @throws TeamRepositoryException
	 */
	protected IItemQueryPage getNextPage(IItemQueryPage queryPage) throws TeamRepositoryException {
		
		// A next start position of -1 marks the last page. Otherwise the next page of up to 100
		// handles is fetched with the same query token.
		if(queryPage.getNextStartPosition() != -1) {
			
			IQueryService queryService = (IQueryService)getService(IQueryService.class);
			return (IItemQueryPage)
					queryService.fetchPage(queryPage.getToken(),
							queryPage.getNextStartPosition(),
							100);
		}
		return null;
	}
	
	@Override
	public void head(Resource resource, String uri, HttpServletRequest request, HttpServletResponse response) throws IOException,
			TeamRepositoryException {
		
		// HEAD shares the GET path with doGet false, so headers are computed the same way but no
		// body is written.
		doGetOrHead(resource, uri, false, request, response);
	}
	
	@Override
	public void get(Resource resource, String uri, HttpServletRequest request, HttpServletResponse response) throws IOException,
			TeamRepositoryException {
		
		doGetOrHead(resource, uri, true, request, response);
	}
	
	/**
	 * Collection subclasses can override this to allow additional paging parameters.
	 * @param name
	 * @return true if the parameter is a valid paging parameter
	 */
	protected boolean validParameterForPaging(String name) {
		
		// Only pageSize is allowed next to token and page here; subclasses widen this by
		// overriding.
		return "pageSize".equals(name);
	}

	/**
	 * Allow paging parameters or the default set for verifying conditional requests, but
	 * no filters.
	 */
	@Override
	protected void validateGetParameters(HttpServletRequest request) throws JRSException {
		
		// Token and page must appear together. With both, any parameter other than those and
		// paging parameters gives 400; with neither, other parameters go to the superclass check.
		// Example: ?token=T&page=2&pageSize=20 passes, ?page=2 alone gives 400, and ?pageSize=20
		// alone passes without the superclass check.
		boolean hasToken = false;
		boolean hasPage = false;
		boolean hasOther = false;
		
		Enumeration<String> parameterNames = request.getParameterNames();
		while(parameterNames.hasMoreElements()) {
			String name = parameterNames.nextElement();
			
			if("token".equals(name)) {
				hasToken = true;
				continue;
			}
			if("page".equals(name)) {
				hasPage = true;
				continue;
			}

			if(!validParameterForPaging(name)) {
				hasOther = true;
			}
		}
		
		if(hasToken && hasPage) {
			if(hasOther) {
				throw new JRSException(HttpServletResponse.SC_BAD_REQUEST, "\"token\" and \"page\" parameters cannot not be combined with other parameters.");
			} else {
				// page and token: always valid
			}
		} else if(hasToken ^ hasPage) {
			if(hasToken) {
				throw new JRSException(HttpServletResponse.SC_BAD_REQUEST, "Must specify both properties and revisions parameters.");
			} else {
				throw new JRSException(HttpServletResponse.SC_BAD_REQUEST, "Must specify both properties and revisions parameters.");
			}
		} else if(hasOther) {
			// other
			super.validateGetParameters(request);
		} 
		// else
		// no parameters: ok
	}

	private void doGetOrHead(Resource resource, String uri, boolean doGet, HttpServletRequest request,
			HttpServletResponse response) throws IOException, TeamRepositoryException {
		
		// Entries and collections are rendered here; any other resource type is passed to the
		// opaque resource service.
		if(resource instanceof AtomEntry) {
			
			buildEntry((AtomEntry)resource, request, response, doGet);
		} else if(resource instanceof AtomCollection) {
			
			// note: multi-jurisdictional collections require admin permission to be read
			if(doGet) validateAccessForMultipleJurisdictionCollection((AtomCollection)resource);
			// The admin check runs for GET only, so HEAD on a multi-jurisdiction collection still
			// returns its headers.
			buildFeed((AtomCollection)resource, request, response, doGet);
		} else {
	
			IOpaqueResourceService resourceService = (IOpaqueResourceService)getService(IOpaqueResourceService.class);
			if(doGet) {
				
				resourceService.get(resource, uri, request, response);
			} else {
				
				resourceService.head(resource, uri, request, response);
			}
		}
	}

	/**
	 * Writes one entry to a stream. It checks out a reader and an entry writer for the call and
	 * returns both afterwards, even when writing fails. A null encoding means the stored content's
	 * own character encoding is used.
	 */
	private void buildEntry(AtomEntry entry, Resource mediaResource, OutputStream outputStream, String encoding) throws TeamRepositoryException {
		XMLReader reader = null;
		EntryWriter entryWriter = null;

		try {
			
	            reader = readerPool.getReader();
	            entryWriter = entryWriterPool.checkout();
	            
	            String writeEncoding = encoding != null ? encoding : entry.getContent().getCharacterEncoding();
				buildEntry(entry, mediaResource, entryWriter, reader, outputStream, writeEncoding);

		} catch (ParserConfigurationException e) {
	
			throw new TeamRepositoryException(e);
		} catch (SAXException e) {
			
			throw new TeamRepositoryException(e);
		} catch (Exception e) {
			
			throw new TeamRepositoryException(e);
		} finally {
	    	if(reader != null) {
	    		
	    		readerPool.returnReader(reader);
	    	}
	        if(entryWriter != null)
	        {
	        	entryWriterPool.checkin(entryWriter);
	        }
		}
	}
	
	/**
	 * Serializer form: writes the entry into an XML serializer that is already writing an
	 * enclosing feed.
	 */
	private void buildEntry(AtomEntry entry, Resource mediaResource, EntryWriter writer, XMLReader reader, XMLSerializer serializer) throws TeamRepositoryException {
		buildEntry(entry, mediaResource, writer, reader, serializer, null, null);
	}

	/**
	 * Stream form: the entry writer produces a standalone document on the stream in the given
	 * encoding.
	 */
	private void buildEntry(AtomEntry entry, Resource mediaResource, EntryWriter writer, XMLReader reader, OutputStream os, String encoding) throws TeamRepositoryException {
		buildEntry(entry, mediaResource, writer, reader, null, os, encoding);
	}
	
	/**
	 * The entry writer is the SAX handler for the stored entry content, so output is produced
	 * while the stored document is parsed. The author is the modifier's user path, and the media
	 * link comes from the media resource when there is one.
	 */
	private void buildEntry(AtomEntry entry, Resource mediaResource, EntryWriter writer, XMLReader reader, XMLSerializer serializer, OutputStream os, String encoding) throws TeamRepositoryException {
		try {
			
			IContributorHandle contributorHandle = entry.getModifiedBy();
			IContributor contributor = (IContributor)((IRepositoryItemService)getService(IRepositoryItemService.class)).fetchItem(contributorHandle, IRepositoryItemService.COMPLETE);
			String author = "/jazz/users/" + contributor.getUserId();
			
			String mediaUri = null;
        	String mediaType = null;
        	if(mediaResource != null) {
        		
        		// The media URI is the internal URI behind the resources path prefix, the same
        		// form that calculateAbsoluteUri builds.
        		mediaUri = "/jazz/resources/" + mediaResource.getUri();
        		mediaType = mediaResource.getContentType();
        	}
        	// Exactly one of serializer and os is expected; the two overloads above pass null for
        	// the other.
        	if(serializer == null) {
	        	writer.reset(entry, author, mediaUri, mediaType, os, encoding);
        	} else {
        		writer.reset(entry, author, mediaUri, mediaType, serializer);
        	}
        	reader.setContentHandler(writer);
			IContentService contentService = (IContentService)getService(IContentService.class);
			TeamContent teamContent = contentService.get(entry.getContent().getContentId().getUuidValue());
			
			reader.parse(new InputSource(teamContent.getInputStream()));
			
		} catch (SAXException e) {
			
			throw new TeamRepositoryException(e);
		} catch (IOException e) {
			
			throw new TeamRepositoryException(e);
		} catch (Exception e) {
			
			throw new TeamRepositoryException(e);
		} 
	}
	

	/**
	 * Sets headers for both GET and HEAD; only GET fetches the media resource and writes the body.
	 * Example: entry URI "c/e.entry" with state id S gives the Content-Location
	 * "c/e.entry?revision=S".
	 */
	private void buildEntry(AtomEntry entry, HttpServletRequest request, HttpServletResponse response, boolean isGet) throws TeamRepositoryException, IOException {
		
		response.setContentType(ContentTypes.CT_APP_ATOM_ENTRY);
		
		String contentLocation = entry.getUri() + "?revision=" + entry.getStateId().getUuidValue();
		Http.setAbsContentLocation(response, contentLocation);
		
		HttpResourceUtil.setETag(response, entry);
		HttpResourceUtil.setLastModified(response, entry);
		
		if(isGet) {
		
			Resource media = null;
			if(entry.getMediaResource() != null) {

				IRepositoryItemService itemService = (IRepositoryItemService)getService(IRepositoryItemService.class);
				media = (Resource)itemService.fetchItem(entry.getMediaResource(), IRepositoryItemService.COMPLETE);
			}
			buildEntry(entry, media, response.getOutputStream(), null);
		}
	}
	
	/**
	 * DOM form used for XmlWriter output. Only entries whose content type equals the entry type
	 * exactly are written; others produce no output. The stored document is parsed, then the
	 * author, id, self and edit links and the updated time are set on it before the root is
	 * inserted.
	 */
	protected void buildEntry(AtomEntry atomEntry, String absoluteUri, XmlWriter writer) throws IOException, TeamRepositoryException, ParserConfigurationException, SAXException, TransformerException, TransformerConfigurationException {
		
		IContent content = atomEntry.getContent();
		if(content.getContentType().equals(CONTENT_TYPE_ENTRY)) {
			IContentService contentService = (IContentService)getService(IContentService.class);
			TeamContent teamContent = contentService.get(content.getContentId().getUuidValue());
			Document doc = documentBuilderPool.parse(teamContent.getInputStream());
			
			// get the media resource for the content type
			Resource media = atomEntry.getMediaResource() != null ?
					(Resource)((IRepositoryItemService)getService(IRepositoryItemService.class)).fetchItem(atomEntry.getMediaResource(), IRepositoryItemService.COMPLETE) : null;
					
			String mediaUri = media != null ? calculateAbsoluteUri(media.getUri()) : null;
			String mediaType = media != null ? media.getContentType() : null;
			
			AtomDocument entry = new AtomDocument(doc.getDocumentElement(), this);
			IContributorHandle contributorHandle = atomEntry.getModifiedBy();
			IContributor contributor = (IContributor)((IRepositoryItemService)getService(IRepositoryItemService.class)).fetchItem(contributorHandle, IRepositoryItemService.COMPLETE);
			entry.setAuthor("/jazz/users/" + contributor.getUserId());
			
			entry.setId(Atom.getJazzIdIRI(atomEntry.getItemId()));
			entry.setLink("self", absoluteUri, CONTENT_TYPE_ENTRY);
			entry.setLink("edit", absoluteUri, CONTENT_TYPE_ENTRY);
			entry.setUpdated(Formatter.toXmlString(atomEntry.getModified()));
			
			// write the media for the content type
			if(mediaUri != null) {
				
				// A media resource adds edit-media and alternate links and turns the content
				// element into a reference to the media URI with its type.
				entry.setLink("edit-media", mediaUri, mediaType);
				entry.setLink("alternate", mediaUri, mediaType);
				entry.setContent(mediaUri, mediaType);
			}
			
			writer.insertNode(doc.getDocumentElement());
		}
	}
	
	/**
	 * Feed headers come from getETag's choice of the collection or its newest member, so a new or
	 * changed member changes the feed's ETag and Last-Modified. Content-Location keeps the
	 * collection's own state id.
	 */
	private void buildFeed(AtomCollection collection, HttpServletRequest request, HttpServletResponse response, boolean isGet) throws IOException, TeamRepositoryException {
		response.setContentType(ContentTypes.CT_APP_ATOM_FEED);
		
		// generate the etag based on newest entry in collection or modified date of the collection
		Resource collectionEtagResource = getETag(collection);
	
		String contentLocation = collection.getUri() + "?revision=" + collection.getStateId().getUuidValue();
		Http.setAbsContentLocation(response, contentLocation);
		response.setHeader("ETag", "\"" + collectionEtagResource.getStateId().getUuidValue() + "\"");
		Http.setLastModified(response, collectionEtagResource.modified());
		
		if(isGet) {
			
			IContent content = collection.getContent();
			IContentService contentService = (IContentService)getService(IContentService.class);
			TeamContent teamContent = contentService.get(content.getContentId().getUuidValue());
			CollectionWriter collectionWriter = null;
			XMLReader reader = null;
			try {
				IContributorHandle contributorHandle = collection.getModifiedBy();
				IContributor contributor = (IContributor)((IRepositoryItemService)getService(IRepositoryItemService.class)).fetchItem(contributorHandle, IRepositoryItemService.COMPLETE);
				String author = "/jazz/users/" + contributor.getUserId();

				reader = readerPool.getReader();
				collectionWriter = collectionWriterPool.checkout();
				
				String tokenStr = request.getParameter("token");
				String pageStr = request.getParameter("page");
				int pageSize = Http.getPageSize(request);
				IItemQueryPage queryPage = null;
				// With a token, the request asks for a page of an earlier query; without one, a
				// new entry query runs and its first page is shown.
				if(tokenStr != null) {
					
					com.ibm.team.repository.common.UUID token = com.ibm.team.repository.common.UUID.valueOf(tokenStr);
	
					// page is read whenever token is present; validateGetParameters rejects a
					// token without a page.
					int page = Integer.parseInt(pageStr);
					
					// Example: page 3 with pageSize 20 starts at position 60.
					int start = page * pageSize;
					IQueryService queryService = (IQueryService)getService(IQueryService.class);
					queryPage = (IItemQueryPage)
							queryService.fetchPage(
									token,
									start, 
									pageSize);
				} else {
					queryPage = getEntriesFor(collection.getUri(), pageSize);
				}
				
				final IItemQueryPage queryPageFinal = queryPage;
				// Supplies the member entries to the collection writer, which calls writeTo with
				// its own serializer while it writes the feed.
				CollectionWriter.ContentWriter contentWriter = new CollectionWriter.ContentWriter() {
					
					public void writeTo(XMLSerializer serializer) throws TeamRepositoryException {
					
						buildEntries(collection.getUri(), queryPageFinal, serializer);
					}
					
				};
				
				CollectionWriter.CollectionData data = new CollectionWriter.CollectionData(collection);
				data.setContentWriter(contentWriter);
				data.setAuthor(author);
				data.setUpdated(Formatter.toXmlString((Date)collectionEtagResource.modified()));
				data.setSelfLink(request.getRequestURI());
				// With a token, the self link keeps the query string so that it names this exact
				// page.
				if(tokenStr != null) {
					
					data.setSelfLink(request.getRequestURI() + "?" + request.getQueryString());
				} else {
					
					data.setSelfLink(request.getRequestURI());
				}
				// Paging metadata is written only when the total result count exceeds this page's
				// size. A feed that fits on one page gets no size or navigation links.
				if(queryPageFinal.getResultSize() > queryPageFinal.getSize()) {
					
					data.setCollectionSize(queryPageFinal.getResultSize());
					
					// Example: 45 results, pageSize 20 and start 20 give page 1 and last page 2.
					// Previous then points to page 0, next to page 2, first to 0 and last to 2.
					int page = queryPageFinal.getStartPosition()/pageSize;
					int lastPage = (queryPageFinal.getResultSize() - 1)/pageSize;
					String token = queryPageFinal.getToken().getUuidValue();
					String baseUrl = request.getRequestURI();
					data.setFirst(buildPagedUrl(baseUrl, token, 0, pageSize));
					if(page > 0) {
						
						data.setPrevious(buildPagedUrl(baseUrl, token, page - 1, pageSize));
					}
					if(page < lastPage) {
						
						data.setNext(buildPagedUrl(baseUrl, token, page +1, pageSize));
					}
					data.setLast(buildPagedUrl(baseUrl, token, lastPage, pageSize));
				}
				// Feed output uses the default encoding, and the header is set to match before the
				// body is written.
				response.setCharacterEncoding(JRSConstants.DEFAULT_ENCODING);
				collectionWriter.reset(data, response.getOutputStream(), JRSConstants.DEFAULT_ENCODING);
				reader.setContentHandler(collectionWriter);
				// Parsing the stored feed drives the collection writer, which emits the feed and
				// calls back for the entries.
				reader.parse(new InputSource(teamContent.getInputStream()));
			} catch (ParserConfigurationException e) {
				
				throw new TeamRepositoryException(e);
			} catch (SAXException e) {
				
				throw new TeamRepositoryException(e);
			} catch (TransformerException e) {
				
				throw new TeamRepositoryException(e);
			} catch (IOException e) {
				
				throw new TeamRepositoryException(e);
			} catch (QueryExpiredException e) {
				// the paging token has expired
				response.sendError(HttpServletResponse.SC_NOT_FOUND);
			} catch (Exception e) {
				
				// Repository exceptions are rethrown as they are, so their type and status
				// survive; anything else is wrapped.
				if(e instanceof TeamRepositoryException) {
					throw (TeamRepositoryException)e;
				}
				
				throw new TeamRepositoryException(e);
			} finally {
				// Pooled objects go back in finally, so an error while writing does not drain the
				// pools.
				if(reader != null) {
					
					readerPool.returnReader(reader);
				}
				if(collectionWriter != null) {
					
					collectionWriterPool.checkin(collectionWriter);
				}
			}
		}
		
		// Runs for both GET and HEAD.
		response.getOutputStream().flush();
		response.setStatus(HttpServletResponse.SC_OK);
	}
	
	/**
	 * Builds the query string that buildFeed and validateGetParameters read back. Example: "/r/c",
	 * token T, page 2 and pageSize 20 give "/r/c?token=T&page=2&pageSize=20".
	 */
	protected String buildPagedUrl(String baseUrl, String token, int page, int pageSize) {
		
		return baseUrl + "?" +
				"token" + "=" + token + "&" +
				"page" + "=" + page + "&" +
				"pageSize" + "=" + pageSize;
	}
	
	/**
	 * DOM form: loads each entry on the page through the collection service and writes it with its
	 * external URI.
	 */
	protected void buildEntries(String parentUri, IItemQueryPage queryPage, XmlWriter writer) throws IOException, TeamRepositoryException, TransformerException, SAXException, ParserConfigurationException {
		// get the entries
		List<IAtomEntryHandle> entryHandles = queryPage.getItemHandles();
		
		IJRSCollectionResourceService collectionService = (IJRSCollectionResourceService)getService(IJRSCollectionResourceService.class);
		for(IAtomEntryHandle handle : entryHandles) {
			AtomEntry entry = null;
			try {
				
				entry = (AtomEntry)collectionService.getEntryByHandle(handle); 
			} catch(HttpNotFoundException e) {
			
				// not possible
			}
			
			buildEntry(entry, calculateAbsoluteUri(entry.getUri()), writer);
		}
	}
	/**
	 * Serializer form used while a feed is written. One reader and one entry writer are reused for
	 * all entries on the page; buildEntry resets the writer for each entry.
	 */
	protected void buildEntries(String parentUri, IItemQueryPage queryPage, XMLSerializer serializer) throws TeamRepositoryException {
		XMLReader reader = null;
		EntryWriter entryWriter = null;
		try {
			
			reader = readerPool.getReader();
			entryWriter = entryWriterPool.checkout();
			
			// get the entries
			List<IAtomEntryHandle> entryHandles = queryPage.getItemHandles();
			IRepositoryItemService itemService = (IRepositoryItemService)getService(IRepositoryItemService.class);
			for(IAtomEntryHandle handle : entryHandles) {
				AtomEntry entry = (AtomEntry)itemService.fetchItem(handle, IRepositoryItemService.COMPLETE);
				
				Resource mediaResource = null;
				if(entry.getMediaResource() != null) {
					
					mediaResource = (Resource)itemService.fetchItem(entry.getMediaResource(), IRepositoryItemService.COMPLETE);
				}
				buildEntry(entry, mediaResource, entryWriter, reader, serializer);
			}
			
		} catch (ParserConfigurationException e) {
			
			throw new TeamRepositoryException(e);
		} catch (SAXException e) {
			
			throw new TeamRepositoryException(e);
		} catch (Exception e) {
			
			throw new TeamRepositoryException(e);
		} finally {
			if(reader != null)
	        {
	            readerPool.returnReader(reader);
	        }
	        if(entryWriter != null)
	        {
	        	entryWriterPool.checkin(entryWriter);
	        }
		}
	}

	/**
	 * A collection's entries are queried by this URI. Here it is the request URI itself;
	 * subclasses can map it to another parent URI.
	 */
	protected String getParentUri(String uri) {
		
		return uri;
	}
	
	/**
	 * Streams the posted entry through a pooled validator that writes accepted content into a
	 * buffer. That buffer is stored as entry content in the request's encoding, then an unsaved
	 * entry working copy is built and an owner header is applied if one was sent.
	 */
	final AtomEntry prepareNewEntry(String uri, String parentUri, HttpServletRequest request) throws IOException, TeamRepositoryException {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
        XMLReader reader = null;
        EntryValidator validator = null;
        
        try {
            reader = readerPool.getReader();
            validator = entryValidatorPool.checkout();
            try
            {
            	// If reset throws IllegalStateException, the validator is replaced with a new one,
            	// which the finally block then puts into the pool.
            	validator.reset(os, request.getCharacterEncoding());
            }
            catch (IllegalStateException e)
            {
                getLog().error("Validator reset error.", e);
                validator = new EntryValidator();
                validator.reset(os, request.getCharacterEncoding());
            }
            reader.setContentHandler(validator);
            reader.parse(new InputSource(request.getInputStream()));
        } catch (SAXException e) {

        	// clear re-used state
        	validator = null;
    		// With both set to null, the finally block keeps these objects out of the pools after
    		// a failed parse.
    		reader = null;
            getLog().error("Error parsing posted entry.", e);
			// the validator wraps JRSException in SAXException.  Get at it. 
            if (e.getCause() instanceof JRSException)
            {
			    // A JRSException raised by the validator keeps its status and message. Other parse
			    // errors become 400 with the parser's message.
			    throw (JRSException)e.getCause();
			}
            
            throw new JRSException(HttpServletResponse.SC_BAD_REQUEST, e.getMessage());
        } catch (ParserConfigurationException e) {

			throw new TeamRepositoryException(e);
		} catch(Exception e) {
			
			if(e instanceof TeamRepositoryException) {
				throw (TeamRepositoryException)e;
			}
			
			throw new TeamRepositoryException(e);
		} finally {
        	if(reader != null)
        	{
        		readerPool.returnReader(reader);
        	}
            if(validator != null)
            {
            	entryValidatorPool.checkin(validator);
            }
        }

        // store the validated entry as content
		IContentService contentService = (IContentService)getService(IContentService.class);
		// Only the validated output is stored, with its length taken from the buffer.
		IContent content = contentService.storeContent(ContentTypes.CT_APP_ATOM_ENTRY, request.getCharacterEncoding(), new ByteArrayInputStream(os.toByteArray()), os.size());
		
		// The argument order differs from this method's: the private overload takes parentUri
		// first and uri third.
		AtomEntry newEntry = prepareNewEntry(parentUri, content, uri, null);
		String owner = getOwnerHeader(request);
		if (owner != null) {
			
			IProjectArea containingProjectArea = getContainingProjectArea(request);
			// setOwner returning null means the owner could not be applied, which is reported as
			// 403.
			newEntry = (AtomEntry)setOwner(containingProjectArea, owner, newEntry);
			if(newEntry == null) 
				throw new JRSException(HttpServletResponse.SC_FORBIDDEN, "Insufficent Permission to Move Resource");
		}
		
		return newEntry;
	}
	
	/**
	 * Builds an unsaved entry working copy with a new item id and the caller as creator. Its
	 * ancestor list is the parent collection's ancestors plus the collection's own parent.
	 * Example: collection "a/b" with parent "a" and ancestors ["root"] gives the entry ancestors
	 * ["root", "a"] and parent "a/b".
	 */
	private AtomEntry prepareNewEntry(String parentUri, IContent content, String uri, Resource mediaResource) throws IOException, TeamRepositoryException {
				
		AtomEntry entry = (AtomEntry)JrsFactory.eINSTANCE.createAtomEntry().getWorkingCopy();

		entry.setContentType(content.getContentType());
		entry.setUri(uri);
		entry.setContent(content);
		entry.setItemId(com.ibm.team.repository.common.UUID.generate());
		entry.setParent(parentUri);
		// Ancestors are filled in only when a parent URI is given and a resource with that URI
		// exists. A parent that cannot be found is logged, not treated as an error, and the entry
		// is still returned.
		if(parentUri != null && !parentUri.equals("")) {
			IJRSCollectionResourceService collectionService = (IJRSCollectionResourceService)getService(IJRSCollectionResourceService.class);
			IQueryService queryService = (IQueryService)getService(IQueryService.class);
			IItemHandle handle = Queries.queryForResourceByURI(queryService, getLog(), parentUri);
			
			if(handle != null) {
				
				AtomCollection parent = null;
				try {
					
					parent = (AtomCollection)collectionService.getCollectionByHandle(handle);
				} catch(HttpNotFoundException e) {
					
					// not possible
				}
				// put parents in both container (parent) and hierarchy ancestor path (ancestors) 
				// for more efficient lookups, depending on query context.
				for(Object object : parent.getAncestors()) {
					
					Ancestor gp = (Ancestor)object;
					Ancestor newGp = JrsFactory.eINSTANCE.createAncestor();
					newGp.setHref(gp.getHref());
					entry.getAncestors().add(newGp);
				}
			
				if(parent.getParent() != null && !parent.getParent().equals("")) {
					
					Ancestor gp = JrsFactory.eINSTANCE.createAncestor();
					gp.setHref(parent.getParent());
					entry.getAncestors().add(gp);
				}
			} else {
				getLog().error("Parent could not be found " + parentUri);
			}
		}
		entry.setCreated(new Timestamp(System.currentTimeMillis()));
		entry.setCreator(getAuthenticatedContributor());
		// With media, both sides are linked: the entry gets the media handle and the media gets a
		// reference back to the entry.
		if(mediaResource != null) {

			entry.setMediaResource((IResourceHandle)mediaResource.getItemHandle());
			mediaResource.setReferencedResource(entry);
		}
			
		return entry;
	}
	
	/**
	 * Creates the entry that describes a media resource or nested feed. A small Atom document is
	 * built from the Slug header, author name, media type and media URL, stored as entry content
	 * in the default encoding, then turned into an unsaved entry.
	 */
	final AtomEntry postMediaEntry(Resource parent, String parentUri, String name, String contentType, String mediaUrl, String nameSegment, Resource targetResource, HttpServletRequest request) throws IOException, TeamRepositoryException {
		
		// make up some content for this entry
		String entry = JRSConstants.XML_PREAMBLE +
						"<entry xmlns=\"http://www.w3.org/2005/Atom\">\n" +
		                "  <id></id>\n" +
		                "  <title>" + escapeXml(request.getHeader("Slug")) + "</title>\n" +
		                "  <summary></summary>\n" +
		                "  <updated></updated>\n" +
		                "  <author><name>" + escapeXml(name) + "</name></author>\n" +
		                "  <content type=\"" + escapeXml(contentType) + "\"\n" +
		                "           src=\"" + escapeXml(mediaUrl) + "\"/>\n" +
		                "  <link rel=\"self\"\n" +
		                "        href=\"\"/>\n" +
		                "  <link rel=\"edit-media\"\n" +
		                "        href=\"" + escapeXml(mediaUrl) + "\"/>\n" +
		                "</entry>\n";
		
		byte[] bytes = entry.getBytes(JRSConstants.DEFAULT_ENCODING);
		IContentService contentService = (IContentService)getService(IContentService.class);
		IContent content = contentService.storeContent2(CONTENT_TYPE_ENTRY, JRSConstants.DEFAULT_ENCODING, new ByteArrayInputStream(bytes), bytes.length, null);
			
		// need to calculate the uri for the new entry
		String newUri;
		// A collection parent uses its naming strategy and the given segment. Any other parent
		// numbers the translated slug with an ".entry" suffix through the prefix-count scheme of
		// calculateNewUri.
		if(parent instanceof AtomCollection) {

			newUri = calculateNewEntryUri((AtomCollection)parent, nameSegment);
		} else {
			
			newUri = calculateNewUri(parent, request.getHeader("Slug"), ".entry");
		}

		AtomEntry newResource = prepareNewEntry(parentUri, content, newUri, targetResource);
		return newResource;
	}
	
	// escapes markup characters so values can be embedded in XML text and attributes
	private static String escapeXml(String value) {
		// Ampersands are replaced first, so the entities added by the later replacements are not
		// escaped twice. Example: a<b&c becomes a&lt;b&amp;c. Single quotes stay as they are,
		// since the values go into text or double-quoted attributes.
		if(value == null) {
			return null;
		}
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
	
	/**
	 * Builds an unsaved plain resource for posted media, with a new item id, the caller as creator
	 * and the given parent.
	 */
	final Resource postResource(IContent content, String uri, String parentUri, HttpServletRequest request)
			throws IOException, TeamRepositoryException {
		Resource resource = (Resource)JrsFactory.eINSTANCE.createResource().getWorkingCopy();

		resource.setContentType(content.getContentType());
		resource.setUri(uri);
		resource.setContent(content);
		resource.setItemId(com.ibm.team.repository.common.UUID.generate());
		resource.setParent(parentUri);
		resource.setCreator(getAuthenticatedContributor());
		resource.setCreated(new Timestamp(System.currentTimeMillis()));
		return resource;
	}
	
	/**
	 * Parses the request body and accepts it only when the root tag name is exactly entry.
	 * getTagName gives the qualified name, so a prefixed root such as atom:entry is rejected with
	 * 400.
	 */
	final Document validateEntryInput(HttpServletRequest request)
			throws IOException, TeamRepositoryException {

		Document entryDoc = readXmlFrom(request, CONTENT_TYPE_ENTRY);
		Element entryElement = entryDoc.getDocumentElement();
		if(entryElement != null && entryElement.getTagName().equals("entry")) {

		} else {

			throw new JRSException(400, "A valid Entry document must be submitted for content-type: " + CONTENT_TYPE_ENTRY);
		}
		return entryDoc;
	}
	
	/**
	 * Applies each validation rule whose forType matches the resource's content type.
	 * createValidationRuleFrom builds rule ids as namespace#localName, so these two ids correspond
	 * to rootElement and xsdValidate elements. An xsdValidate rule runs only when its text is
	 * "true".
	 */
	final void validateContent(AtomCollection collection, Resource resource) throws TeamRepositoryException, IOException {
	
		ContentPolicy policy = collection.getMemberContentPolicy();
		if(policy != null && policy.getValidationRules().size() > 0) {

			for(ValidationRule rule : (List<ValidationRule>)policy.getValidationRules()) {
				
				if(ContentTypes.isContentTypeMatch(resource.getContentType(), rule.getForType())) {
					
					if("http://galbenia.net/xmlns/validation/v0.6#rootElement".equals(rule.getRuleId())) {

						validateRootElement(resource, rule);
					} 
					
					if("http://galbenia.net/xmlns/validation/v0.6#xsdValidate".equals(rule.getRuleId()) && "true".equals(rule.getRuleConfig())) {

						validateXsd(resource, rule);
					}
				}
			}
		}
	}
	
	
	/**
	 * Hands the resource to the resource validator service, with the rule's text as configuration
	 * and an empty option map.
	 */
	private void validateXsd(Resource resource, ValidationRule rule) throws TeamRepositoryException, IOException {
		
		IResourceValidator validator = (IResourceValidator)getService(IResourceValidator.class);
		validator.validate(resource, rule.getRuleConfig(), new HashMap());
	}
	
	/**
	 * The rule text names the expected root as namespace#local, split at the first '#'. Example:
	 * "urn:x#doc" requires namespace urn:x and local name doc, and "doc" alone checks only the
	 * local name. "#doc" has its '#' at index 0, so the whole text "#doc" is compared with the
	 * local name.
	 */
	private void validateRootElement(Resource resource, ValidationRule rule) throws TeamRepositoryException, IOException {
		XmlDocument xmlDoc = getXmlDoc(resource.getContent());
		
		String fullTagName = rule.getRuleConfig();
		int separatorIndex = fullTagName.indexOf('#');
		String namespace = separatorIndex > 0 ? fullTagName.substring(0, separatorIndex) : null;
		String tagName = separatorIndex > 0 ? fullTagName.substring(separatorIndex + 1) : fullTagName;
		
		if(namespace != null && !namespace.equals(xmlDoc.rootElement().getNamespaceURI())) {
			
			throw new JRSException(400, "The document has an invalid root element for this collection.");
		}
		if(!tagName.equals(xmlDoc.rootElement().getLocalName())) {
			
			throw new JRSException(400, "The document has an invalid root element for this collection.");
		}
	}
	
	/**
	 * The content is already stored, so a parse failure here is reported as a server error (500)
	 * rather than a client error.
	 */
	private XmlDocument getXmlDoc(IContent content) throws TeamRepositoryException, IOException {

		IContentService contentService = (IContentService)getService(IContentService.class);
		TeamContent teamContent = contentService.get(content.getContentId().getUuidValue());
		
		try {
			Document doc = documentBuilderPool.parse(teamContent.getInputStream());
			return new XmlDocument(doc);
		} catch(ParserConfigurationException e) {
			getLog().error(e);
			throw new JRSException(500, e.getMessage());
		} catch(SAXException e) {
			// shouldn't be possible if content stored successfully
			getLog().error(e);
			throw new JRSException(500, e.getMessage());
		}
	}

	
	XmlDocument validateFeedInput(HttpServletRequest request)
			throws IOException, TeamRepositoryException {
	
		Document feedDoc = readXmlFrom(request, CONTENT_TYPE_COLLECTION);
		return validatefeedInput(feedDoc);
	}

	/**
	 * Parses a feed given as text, for callers that have no request.
	 */
	private XmlDocument validateFeedInput(String feedStr)
			throws IOException, TeamRepositoryException {
	
		Document feedDoc = readXmlFrom(feedStr, CONTENT_TYPE_COLLECTION);
		return validatefeedInput(feedDoc);
	}
	
	/**
	 * The root must have the tag name feed without a prefix. Entries are looked up with or without
	 * the Atom namespace depending on the root's namespace, and any entry gives 400. The policy
	 * checks then run in the order naming, jurisdiction, accepts, validation; their queries use
	 * the atom prefix, so a feed without a namespace matches none of them.
	 */
	private XmlDocument validatefeedInput(Document feedDoc) throws TeamRepositoryException {
		Element feedElement = feedDoc.getDocumentElement();
		if(feedElement == null || !feedElement.getTagName().equals("feed")) {

			throw new JRSException(400, "A valid Feed document must be submitted for content-type: " + CONTENT_TYPE_COLLECTION);
		}
	
		XmlDocument xmlDocument = new XmlDocument(feedElement, FEED_MAP);
		
		String exprStr;
		if(feedElement.getNamespaceURI() != null && !"".equals(feedElement.getNamespaceURI())) {
			
			exprStr = "/atom:feed/atom:entry";
		
		} else {
			exprStr = "/feed/entry";
		}
		
		XPathExpression expr = XPathExpressions.getExpression(exprStr);
		try {
			NodeList nodes = (NodeList)expr.evaluate(feedElement, XPathConstants.NODESET);
			if(nodes.getLength() != 0) {
				
				throw new JRSException(400, "This server will not accept feeds that contain entries. All entries must be submitted via a POST to a collection.");
			}
			
		} catch (XPathExpressionException e) {
			throw new TeamRepositoryException(e);
		}
		
		validateMemberNamingPolicy(xmlDocument);
		validateJurisdictionManagement(xmlDocument);
		
		validateAcceptsPolicy(xmlDocument);
		validateValidationPolicy(xmlDocument);
		return xmlDocument;
	}
	
	/**
	 * Allows at most one jurisdictionManagement element, with a scheme attribute of single or
	 * multiple; with no element there is nothing to check.
	 */
	private void validateJurisdictionManagement(XmlDocument xmlDocument) throws JRSException {
		
		NodeList nodes = xmlDocument.query("/atom:feed/jrs:jurisdictionManagement");
		if(nodes.getLength() > 0) {
			
			if(nodes.getLength() > 1) {
				
				throw new JRSException(400, "A collection may specify only one jurisdictionManagement scheme.");
			}
			Element element = (Element)nodes.item(0);
			Attr attr = element.getAttributeNode("scheme");
			if(attr == null) {
				throw new JRSException(400, "A jurisdictionManagement element must specify a scheme.");
			}
			String scheme = attr.getValue();
			if(!scheme.equals("single") &&
					!scheme.equals("multiple")) {
				throw new JRSException(400, "'" + scheme + "' is not a valid scheme for a jurisdictionManagement element.");
			}
		}
	}
	
	/**
	 * Each accepts element must hold a well-formed content type. An empty one gets a readable
	 * message in place of the empty value.
	 */
	private void validateAcceptsPolicy(XmlDocument xmlDocument) throws JRSException {
		NodeList nodes = xmlDocument.query("/atom:feed/jrsv:accepts");
		for(int i=0; i< nodes.getLength(); i++) {

			Element element = (Element)nodes.item(i);
			if(!ContentTypes.validateContentType(element.getTextContent())) {
				String value = element.getTextContent();
				if(value == null || "".equals(value)) {
					
					value = "The <accepts> element must not be empty!";
				}
				throw new JRSException(HttpServletResponse.SC_BAD_REQUEST, "Bad content-type for accepts policy: " + value);
			}
		}
	}
	
	/**
	 * Each validation element needs at least one rule. Each rule needs exactly one well-formed
	 * forType, which must match the accepts policy when there is one, plus at least one
	 * rootElement or xsdValidate constraint.
	 */
	private void validateValidationPolicy(XmlDocument xmlDoc) throws JRSException {
		IterableNodeList nodes = xmlDoc.query("/atom:feed/jrsv:validation");
		for(Node node : nodes) {

			IterableNodeList ruleList = xmlDoc.query(node, "./jrsv:rule");
			if(ruleList.getLength() == 0) {
				
				throw new JRSException(HttpServletResponse.SC_BAD_REQUEST, "A <validation> element must have at least one <rule>.");
			}
			for(Node rule : ruleList) {
				NodeList forTypeList = xmlDoc.query(rule, "./jrsv:forType");
				if(forTypeList.getLength() == 0) {
					
					throw new JRSException(HttpServletResponse.SC_BAD_REQUEST, "A <rule> element must specify a <forType> element.");
				}
				if(forTypeList.getLength() > 1) {
					
					throw new JRSException(HttpServletResponse.SC_BAD_REQUEST, "A <rule> element may specify only one <forType> element.");
				}
				Element forTypeElement = (Element)forTypeList.item(0);
				String forType = forTypeElement.getTextContent();
				if(!ContentTypes.validateContentType(forType)) {
					
					throw new JRSException(HttpServletResponse.SC_BAD_REQUEST, "A <rule> element specifies a <forType> element that is not well-formed.\nThe invalid content type is: " + forType);
				}
				
				// Joins every accepts element with ", ". It is null when the feed has none, which
				// skips the compatibility check.
				String acceptsStr = getAcceptsString(xmlDoc);
				if(acceptsStr != null) {

				    // the forType must be compatible with the accepts policy, if there is one.
				    if(!ContentTypes.isContentTypeMatch(forType, acceptsStr)) {
				    	
					    throw new JRSException(HttpServletResponse.SC_BAD_REQUEST, "A <rule> element specifies a <forType> element that is incompatible with the content-type accepts policy.\nThe invalid content type is: " + forType);
				    }
				}
				
				IterableNodeList rootElementList = xmlDoc.query(rule, "./jrsv:rootElement");
				IterableNodeList xsdValidateList = xmlDoc.query(rule, "./jrsv:xsdValidate");
				if(rootElementList.getLength() == 0 && xsdValidateList.getLength() == 0) {
					
					throw new JRSException(HttpServletResponse.SC_BAD_REQUEST, "The <rule> element must specify at least one validation constraint.");
				}
			}
		}
	}
	
	/**
	 * Checks the naming policy before it is stored: at most one element, a known scheme, path
	 * templates that produce a valid segment, and a known clash policy.
	 */
	private void validateMemberNamingPolicy(XmlDocument xmlDocument) throws JRSException {
		NodeList nodes = xmlDocument.query("/atom:feed/jrs:memberNamingPolicy");
		if(nodes.getLength() > 0) {

			if(nodes.getLength() > 1) {
				
				throw new JRSException(400, "A collection may specify only one memberNamingPolicy element.");
			}
			Element policyElement = (Element)nodes.item(0);
			Attr attr = policyElement.getAttributeNode("scheme");
			if(attr == null) {
				throw new JRSException(400, "A memberNamingPolicy element must specify a scheme.");
			}
			String scheme = attr.getNodeValue();
			if(!scheme.equals("name") &&
					!scheme.equals("serial-number") &&
					!scheme.equals("UUID") &&
					!scheme.equals("UUID-rfc4122") &&
					!scheme.equals("name-strict")) {
				throw new JRSException(400, "'" + attr.getNodeValue() + "' is not a valid scheme for a memberNamingPolicy element.");
			}

			// Absent templates take the type defaults, so the equality check further down also
			// compares against the defaults.
			String entryPath = PathType.ENTRY.defaultPathTemplate;
			nodes = xmlDocument.query("/atom:feed/jrs:memberNamingPolicy/jrs:entryPath");
			if(nodes.getLength() > 0) {
				
				// check that entry path actually makes sense
				Element entryPathElement = (Element)nodes.item(0);
				entryPath = entryPathElement.getTextContent();
				// A template is tested by substituting foo. The result must be non-empty and free
				// of URI delimiters, spaces and similar characters, and the template must contain
				// {1}. Example: "{1}.entry" becomes "foo.entry" and passes; "a/{1}" becomes
				// "a/foo" and fails on the slash; "entry" passes the character test but fails for
				// lacking {1}.
				String testPath = entryPath.replace("{1}", "foo");
				if("".equals(testPath)) {
					throw new JRSException(400, "An invalid entryPath template was provided. The entryPath template must not be an empty string.");
				}
				if(!testPath.matches("[^:/\\?#\\[\\] \\^\\{\\}\\|\\\\\"`]*")) {
					
					throw new JRSException(400, "An invalid entryPath template was provided. Entry path templates must produce valid URI segments.");
				}
				if(!entryPath.contains("{1}")) {
					
					throw new JRSException(400, "An invalid entryPath template was provided. The entryPath template must specify a substitution for system generated name segment. For example: {1}.entry");
				}
			}
			
			String mediaPath = PathType.MEDIA.defaultPathTemplate;
			nodes = xmlDocument.query("/atom:feed/jrs:memberNamingPolicy/jrs:mediaPath");
			if(nodes.getLength() > 0) {
				
				// check that media path actually makes sense
				Element mediaPathElement = (Element)nodes.item(0);
				mediaPath = mediaPathElement.getTextContent();
				// Same three checks as for entryPath.
				String testPath = mediaPath.replace("{1}", "foo");
				if("".equals(testPath)) {
					throw new JRSException(400, "An invalid mediaPath template was provided. The mediaPath template must not be an empty string.");
				}
				if(!testPath.matches("[^:/\\?#\\[\\] \\^\\{\\}\\|\\\\\"`]*")) {
					
					throw new JRSException(400, "An invalid mediaPath template was provided. Entry path templates must produce valid URI segments.");
				}
				if(!mediaPath.contains("{1}")) {
					
					throw new JRSException(400, "An invalid mediaPath template was provided. The mediaPath template must specify a substitution for system generated name segment. For example: {1}.entry");
				}				
			}
			
			// Distinct templates keep an entry and its media from getting the same base URI for
			// one segment. Example: entryPath "{1}" with mediaPath "{1}" is rejected.
			if(mediaPath.equals(entryPath)) {
				
				throw new JRSException(400, "The entryPath and mediaPath templates cannot be the same.");
			}
			
			nodes = xmlDocument.query("/atom:feed/jrs:memberNamingPolicy/jrs:clashPolicy");
			// Only the first clashPolicy element is checked; its scheme must be fail or
			// unique-suffix.
			if(nodes.getLength() > 0) {
				
				Element clashPolicyElement = (Element)nodes.item(0);
				Attr schemeAttr = clashPolicyElement.getAttributeNode("scheme");
				if(schemeAttr == null) {
					
					throw new JRSException(400, "The clashPolicy element requires a scheme attribute.");
				}
				
				String clashScheme = schemeAttr.getValue();
				if(!clashScheme.equals("fail") && !clashScheme.equals("unique-suffix")) {
					
					throw new JRSException(400, "The scheme attribute of the clashPolicy element must be either 'fail' or 'unique-suffix'.");
				}
			}
		}
	}

	/**
	 * For nested collections (multiple jurisdictions), repository admin permission
	 * is required to perform any operation on a collection.
	 * 
	 * @param collection
	 */
	final void validateAccessForMultipleJurisdictionCollection(AtomCollection collection) throws TeamRepositoryException {
		// Collections managed as multiple jurisdictions require the admin permission. A denial
		// becomes 403 with sub-code 10001.
		if(collection.getJurisdictionManagement().equals("multiple")) {
			IPermissionService permissionService = (IPermissionService)getService(IPermissionService.class);
			try {
				permissionService.assertPermission("JazzAdmins");
			} catch(PermissionDeniedException e) {
				throw new JRSException(HttpServletResponse.SC_FORBIDDEN, "10001", "Must have Repository ADMIN permission to access a multi-jurisdictional collection.");
			}
		}
	}

	/**
	 * Rejects with 415 a request whose content type the parent's accepts policy does not match; a
	 * collection with no policy accepts anything.
	 */
	final void validateContentType(HttpServletRequest request, AtomCollection parent) throws JRSException {
	
		// POST and PUT(create) should check if the posted content type matches the accepts policy of the collection.
		if(!accepts(parent, request.getContentType())) {
		    throw new JRSException(HttpServletResponse.SC_UNSUPPORTED_MEDIA_TYPE);		    
		}
	}
	
	/**
	 * True unless an accepts policy exists that strictly rules out the feed type. getETag uses
	 * this to choose whether the newest-member query may look into nested collections.
	 */
	private boolean acceptsNestedCollections(AtomCollection collection) {
	
		ContentPolicy policy = collection.getMemberContentPolicy();
		if(policy != null && policy.getAccepts() != null) {
	
			if(!ContentTypes.isStrictContentTypeMatch(ContentTypes.CT_APP_ATOM_FEED, policy.getAccepts())) {
				
			    return false;
			}
		}
		return true;
	}
	
	private boolean accepts(AtomCollection collection, String contentType) {
		
		ContentPolicy policy = collection.getMemberContentPolicy();
		if(policy != null && policy.getAccepts() != null) {
			
			if(!ContentTypes.isContentTypeMatch(contentType, policy.getAccepts())) {
				
			    return false;
			}
		}
		return true;
	}

	@Override
	public Resource prepareNewResource(Resource resource, String uri, HttpServletRequest request,
			HttpServletResponse response) throws IOException,
			TeamRepositoryException {
		
		return null;
	}
	
	/**
	 * Creates an unsaved collection from a posted feed after the feed checks, using the request's
	 * encoding and owner header.
	 */
	public AtomCollection createFeed(String uri, String parentUri, HttpServletRequest request) throws IOException, TeamRepositoryException {
		if(!request.getContentType().startsWith(CONTENT_TYPE_COLLECTION)) {
			
			throw new JRSException(400, UNSAFE_CLOBBER_MSG);
		}

		XmlDocument feedDoc = validateFeedInput(request);
		return createCollection(uri, parentUri, feedDoc, request.getCharacterEncoding(), request);
	}

	/**
	 * Text form: there is no request, so the content has no declared encoding and no owner is
	 * applied.
	 */
	public AtomCollection createFeed(String feed, String parentUri, String title, String projectName, String uri) throws IOException, TeamRepositoryException {
		XmlDocument feedDoc = validateFeedInput(feed);
		// title and projectName are not used
		return createCollection(uri, parentUri, feedDoc, null, null);
	}
	
	/**
	 * Builds the collection working copy. The title is required, policies come from the feed, and
	 * jurisdictionManagement is set only when the feed names one. With a request, setOwner must
	 * succeed or the call fails with 403 sub-code 10000. Nothing is saved here.
	 */
	private AtomCollection createCollection(String uri, String parentUri, XmlDocument feedDoc, String characterEncoding, HttpServletRequest request) throws IOException, TeamRepositoryException {	
		
		String title = getTitle(feedDoc);
		
		IContentService contentService = (IContentService)getService(IContentService.class);
		IContent content = XmlResourceUtil.createContentFor(feedDoc.root, characterEncoding, CONTENT_TYPE_COLLECTION, contentService);
		
		AtomCollection workingCopy = (AtomCollection)JrsFactory.eINSTANCE.createAtomCollection().getWorkingCopy();
		com.ibm.team.repository.common.UUID id = com.ibm.team.repository.common.UUID.generate();
		
		MemberNamingPolicy namingPolicy = createMemberNamingPolicy(feedDoc);
		ContentPolicy contentPolicy = createContentPolicy(feedDoc);
		String jurisdictionManagement = getJurisdictionManagement(feedDoc);

		workingCopy.setMemberNamingPolicy(namingPolicy);
		workingCopy.setMemberContentPolicy(contentPolicy);
		if(jurisdictionManagement != null) {
		
			workingCopy.setJurisdictionManagement(jurisdictionManagement);
		}
		workingCopy.setItemId(id);
		workingCopy.setUri(uri);
		workingCopy.setParent(parentUri);
		workingCopy.setContentType(CONTENT_TYPE_COLLECTION);
		workingCopy.setTitle(title);
		workingCopy.setContent(content);
		workingCopy.setUpdated(new Timestamp(System.currentTimeMillis()));
		workingCopy.setCreated(new Timestamp(System.currentTimeMillis()));
		workingCopy.setCreator(getAuthenticatedContributor());
		
		if(request != null ) {
			String owner = getOwnerHeader(request);			
			IProjectArea containingProjectArea = getContainingProjectArea(request);
			workingCopy = (AtomCollection)setOwner(containingProjectArea, owner, workingCopy);
			if(workingCopy == null)
				throw new JRSException(HttpServletResponse.SC_FORBIDDEN, "10000", "Insufficent Permission to Move Resource");
		}		
		
		return workingCopy;
	}
	
	/**
	 * Reads the first scheme attribute; returns null when the feed has no jurisdictionManagement
	 * element.
	 */
	final String getJurisdictionManagement(XmlDocument xmlDoc) {
		NodeList nodes = xmlDoc.query("/atom:feed/jrs:jurisdictionManagement/@scheme");
		if(nodes.getLength() > 0) {
			Attr attr = (Attr)nodes.item(0);
			return attr.getValue();
		}
		return null;
	}
	
	/**
	 * Copies the first policy element and its first entryPath, mediaPath and clashPolicy children
	 * into a new policy; returns null when the feed has none. getAttribute gives an empty string
	 * for an absent attribute, and handleNameClashing treats an empty clash policy like
	 * unique-suffix.
	 */
	private MemberNamingPolicy createMemberNamingPolicy(XmlDocument xmlDoc) {
		NodeList nodes = xmlDoc.query("/atom:feed/jrs:memberNamingPolicy");
		if(nodes.getLength() > 0) {
			
			Element policyElement = (Element)nodes.item(0);
			MemberNamingPolicy policy = JrsFactory.eINSTANCE.createMemberNamingPolicy();
			
			policy.setScheme(policyElement.getAttribute("scheme"));
			nodes = xmlDoc.query(policyElement, "./jrs:entryPath");
			if(nodes.getLength() > 0) {
				
				Element entryPathElement = (Element)nodes.item(0);
				policy.setEntryPath(entryPathElement.getTextContent());
			}
			nodes = xmlDoc.query(policyElement, "./jrs:mediaPath");
			if(nodes.getLength() > 0) {
				
				Element mediaPathElement = (Element)nodes.item(0);
				policy.setMediaPath(mediaPathElement.getTextContent());
			}
			nodes = xmlDoc.query(policyElement, "./jrs:clashPolicy");
			if(nodes.getLength() > 0) {
				
				Element clashPolicyElement = (Element)nodes.item(0);
				policy.setClashPolicy(clashPolicyElement.getAttribute("scheme"));
			}
			return policy;
		}
		return null;
	}
	
	/**
	 * Creates a policy when there is an accepts element or any validation element. Each
	 * rootElement or xsdValidate under a rule becomes one ValidationRule carrying that rule's
	 * forType, so a rule with both constraints yields two entries.
	 */
	private ContentPolicy createContentPolicy(XmlDocument xmlDoc) {
		Element element;
		ContentPolicy policy = null;
		
		// get the accepts policy
		String acceptsStr = getAcceptsString(xmlDoc);
		if(acceptsStr != null) {
			
			policy = JrsFactory.eINSTANCE.createContentPolicy();
			policy.setAccepts(acceptsStr);
		}
		
		// get validation rules
		for(Node validationNode : xmlDoc.query("/atom:feed/jrsv:validation")) {
			if(policy == null) {
				
				policy = JrsFactory.eINSTANCE.createContentPolicy();
			}
			
			for(Node ruleNode : xmlDoc.query(validationNode, "./jrsv:rule")) {
				
				NodeList list = xmlDoc.query(ruleNode, "./jrsv:forType");
				element = (Element)list.item(0);
				String forTypeStr = element.getTextContent();
				
				for(Node rootElementNode : xmlDoc.query(ruleNode, "./jrsv:rootElement")) {
					
					ValidationRule rule = createValidationRuleFrom(rootElementNode, forTypeStr);
					policy.getValidationRules().add(rule);
				}
				for(Node xsdValidateNode : xmlDoc.query(ruleNode, "./jrsv:xsdValidate")) {
					
					ValidationRule rule = createValidationRuleFrom(xsdValidateNode, forTypeStr);
					policy.getValidationRules().add(rule);
				}
			}
		}
		
		return policy;
	}

	/**
	 * The rule id is namespace#localName, such as the validation namespace followed by
	 * #rootElement. validateContent matches on these ids, and the element text becomes the config.
	 */
	private ValidationRule createValidationRuleFrom(Node node, String forTypeStr) {
		
		Element element = (Element)node;
		ValidationRule rule = JrsFactory.eINSTANCE.createValidationRule();
		rule.setForType(forTypeStr);
		rule.setRuleId(element.getNamespaceURI() + "#" + element.getLocalName());
		rule.setRuleConfig(element.getTextContent());
		return rule;
	}
	
	/**
	 * Example: accepts elements text/xml and application/json give "text/xml, application/json";
	 * with no accepts element the result is null.
	 */
	private String getAcceptsString(XmlDocument xmlDoc) {
		
		NodeList nodes = xmlDoc.query("/atom:feed/jrsv:accepts");
		if(nodes.getLength() > 0) {
			
			String acceptsStr = "";
		    for(int i=0; i< nodes.getLength(); i++) {
		    	
		    	if(i> 0) {
		    		
		    		acceptsStr += ", ";
		    	}
	
		    	Element element = (Element)nodes.item(i);
		    	acceptsStr += element.getTextContent();
		    }
		    return acceptsStr;
		}
		return null;
	}

	/**
	 * Replaces the title, content and both policies from the feed, so a policy missing from the
	 * new feed is cleared. URI, parent and jurisdiction stay as they were. Returns an unsaved
	 * working copy.
	 */
	final AtomCollection update(AtomCollection collection, XmlDocument feedDoc, HttpServletRequest request) throws IOException, TeamRepositoryException {
		
		String title = getTitle(feedDoc);
		
		IContentService contentService = (IContentService)getService(IContentService.class);
		IContent content = XmlResourceUtil.createContentFor(feedDoc.root, request.getCharacterEncoding(), CONTENT_TYPE_COLLECTION, contentService);
		
		AtomCollection workingCopy = (AtomCollection)collection.getWorkingCopy();
		MemberNamingPolicy newNamingPolicy = createMemberNamingPolicy(feedDoc);
		ContentPolicy newContentPolicy = createContentPolicy(feedDoc);
		
		workingCopy.setMemberNamingPolicy(newNamingPolicy);
		workingCopy.setMemberContentPolicy(newContentPolicy);
		workingCopy.setTitle(title);
		workingCopy.setContent(content);
		workingCopy.setUpdated(new Timestamp(System.currentTimeMillis()));
		return workingCopy;
	}
	
	protected IItemQueryPage getAllResourcesFor(String uri) {
		IQueryService queryService = (IQueryService)getService(IQueryService.class);
		
		IItemQueryPage queryPage = Queries.queryForResourcesByParent(queryService, getLog(), uri);
		return queryPage;
	}
	
	/**
	 * Default page size of 100, the same size getNextPage fetches.
	 */
	protected IItemQueryPage getEntriesFor(String uri) {
		
		return getEntriesFor(uri, 100);
	}	
	
	protected IItemQueryPage getEntriesFor(String uri, int pageSize) {
		
		IQueryService queryService = (IQueryService)getService(IQueryService.class);
		IItemQueryPage queryPage = Queries.queryForEntries(queryService, getLog(), uri, pageSize);
		return queryPage;
	}

	protected IItemQueryPage getEntriesFor(String uri, String[] categories) {

		IQueryService queryService = (IQueryService)getService(IQueryService.class);
		IItemQueryPage queryPage = Queries.queryForEntries(queryService, getLog(), uri, categories);
		return queryPage;
	}

	/**
	 * Queries for the newest member with one result and uses it only when its modification time is
	 * later than the collection's; equal times keep the collection. Example: a collection modified
	 * at 10:00 with its newest entry at 10:05 makes the entry the source.
	 */
	private Resource getETag(AtomCollection collection) throws TeamRepositoryException {
		IJRSResourceService resourceService = (IJRSResourceService)getService(IJRSResourceService.class);
		IQueryService queryService = (IQueryService)getService(IQueryService.class);
	
		IItemQuery itemQuery = null;
		if(acceptsNestedCollections(collection)) {
			
			itemQuery = Queries.getNewestEntryInCollectionQuery();
		} else {
			// nested collections not possible
			itemQuery = Queries.getNewestEntryInFlatCollectionQuery();
		}
		
		Resource lastModified = null;
		Resource etagSource = collection;
		IItemQueryPage itemQueryPage = queryService.queryItems(
				itemQuery,
				new Object []{collection.getUri()},
				1);
		
		if(itemQueryPage.getResultSize() > 0) {
			try {
				
				lastModified = (Resource)resourceService.getResourceByHandle((IItemHandle)itemQueryPage.getItemHandles().get(0));
			} catch(HttpNotFoundException e) {
				
				// not possible
			}
		}
		
		if(lastModified != null) {
			if(lastModified.getModified().after(collection.getModified())) {
				
				etagSource = lastModified;
			}
		}
		return etagSource;
	}

	/**
	 * Example: " My Report!.xml " is trimmed to "My Report!.xml" and becomes "My_Report_.xml". A
	 * null slug becomes "_".
	 */
	private String translateSlug(String slug) {
		
		if(slug == null) {
			
			slug = "_";
		}

		slug = slug.trim();
		// replace any invalid chars with _
		slug = slug.replaceAll("[^a-zA-Z0-9\\-_\\.+]", "_");
		return slug;
	}

	/**
	 * These three pick the strategy from the collection's policy on each call, so a naming policy
	 * changed by PUT takes effect for the next POST.
	 */
	final String calculateNewEntryUri(AtomCollection parent, String slug) throws TeamRepositoryException {

		MemberNamingStrategy namingStrategy = getNamingStrategy(parent);
		return namingStrategy.calculateNewEntryUri(parent, slug);
	}

	final String calculateNewMediaUri(AtomCollection parent, String slug) throws TeamRepositoryException {
		MemberNamingStrategy namingStrategy = getNamingStrategy(parent);
		return namingStrategy.calculateNewMediaUri(parent, slug);
	}
	
	final String calculateNewNameSegment(AtomCollection parent, String slug) throws TeamRepositoryException {
		MemberNamingStrategy namingStrategy = getNamingStrategy(parent);
		return namingStrategy.calculateNewNameSegment(parent, slug);
	}

	/**
	 * Names members of a parent that is not an Atom collection. It counts resources whose URI
	 * starts with the base; when there are any, it numbers from that count upward until a free URI
	 * is found. Example: base "p/doc" with suffix ".entry" and two matches tries "p/doc_2.entry",
	 * then "p/doc_3.entry" if that one is taken.
	 */
	private String calculateNewUri(Resource parent, String suggestion, String suffix) throws TeamRepositoryException {
		String slug = translateSlug(suggestion);
		
		String baseUri = parent.getUri() + "/" + slug;
		
		IQueryService queryService = (IQueryService)getService(IQueryService.class);
		IItemQuery itemQuery = Queries.getStartsWithURIQuery();
		IItemQueryPage page = queryService.queryItems(itemQuery,
				new String [] {baseUri + "%"},
				512);
		
		String candidateUri = baseUri + suffix;
		if(page.getResultSize() != 0) {
			
			candidateUri = baseUri + "_" + page.getResultSize() + suffix;
			int i = page.getResultSize();
			while(getResource(candidateUri) != null) {
				i++;
				candidateUri = baseUri + "_" + i + suffix;
			}
		}
	
		return candidateUri;
	}
	
	/**
	 * Convert the uri of an internal resource to the resource's uri outside of the repository.
	 * @param relativeUri
	 * @return the public uri to refer to this resource externally
	 */
	protected String calculateAbsoluteUri(String relativeUri) {
		return  "/jazz/resources/" + relativeUri;
	}

	/**
	 * Returns an empty string when no contributor is authenticated; otherwise the user path built
	 * from the contributor's user id.
	 */
	final String getContributorName() throws TeamRepositoryException {
		
		IRepositoryItemService itemService = (IRepositoryItemService)getService(IRepositoryItemService.class);
		IContributor contributor = getAuthenticatedContributor() != null ? (IContributor)itemService.fetchItem(getAuthenticatedContributor(), IRepositoryItemService.COMPLETE) : null;
		return contributor != null ? "/jazz/users/" + contributor.getUserId() : "";
	}

	/**
	 * String.getBytes without a charset uses the platform default encoding.
	 */
	private Document readXmlFrom(String feed, String contentType) throws IOException, TeamRepositoryException {

		return readXmlFrom(new ByteArrayInputStream(feed.getBytes()), contentType);
	}
		
	private Document readXmlFrom(HttpServletRequest request, String contentType)
			throws IOException, TeamRepositoryException {
			
		return readXmlFrom(request.getInputStream(), contentType);
	}
	
	/**
	 * A parse error or a null document becomes 400. A parser configuration problem becomes a
	 * TeamRepositoryException.
	 */
	private Document readXmlFrom(InputStream inputStream, String contentType)
			throws IOException, TeamRepositoryException {
		
		String type = contentType.equals(CONTENT_TYPE_COLLECTION) ? "Feed" : "Entry";
		Document doc = null;
		try {

			doc = documentBuilderPool.parse(inputStream);
		} catch(SAXException e) {

			throw new JRSException(400, "An well-formed Atom " + type + " document is required on PUT for " + contentType + " content type.");
		} catch(ParserConfigurationException e) {

			throw new TeamRepositoryException(e);
		}

		if(doc == null) {

			throw new JRSException(400, "An Atom " + type + " document is required on PUT for " + contentType + " content type.");
		}
		return doc;
	}
	
	/**
	 * Looks first for exactly one unprefixed title under an unnamespaced feed, then for exactly
	 * one Atom-namespace title; otherwise returns 400.
	 */
	private String getTitle(XmlDocument xmlDoc) throws IOException, TeamRepositoryException {
		NodeList nodes = xmlDoc.query("/feed/title");
		if(nodes.getLength() != 1) {
			
			nodes = xmlDoc.query("/atom:feed/atom:title");
			if(nodes.getLength() != 1) {
							
				throw new JRSException(400, "An Atom Feed document must have exactly one title element.");
			}
		}

		return ((Element)nodes.item(0)).getTextContent();
	}
	
	/**
	 * GET, HEAD, PUT and DELETE are always allowed; POST needs the URI to name an existing Atom
	 * collection. A missing resource gives 404 on POST rather than a false result.
	 */
	@Override
	protected boolean isMethodAllowed(Http.Method method, String uri,
			HttpServletRequest request) throws TeamRepositoryException {

		switch(method) {
			case GET:
				// these methods are supported for all collection resources
			case HEAD:
			case PUT:
			case DELETE:
				return true;
	
			case POST:
				Resource resource = getResource(uri);
				if(resource == null) {
					
					throw new JRSException(HttpServletResponse.SC_NOT_FOUND);
				}
				// post only supported for collections
				if(resource == null || !(resource instanceof AtomCollection)) {
					
					return false;
				}
				return true;
			default:
				return false;
		}
	}
	
	/**
	 * Builds the allow list by calling isMethodAllowed for POST, so a missing resource makes this
	 * method throw 404 too.
	 */
	@Override
	protected Http.Method[] getAllowedMethods(String uri, HttpServletRequest request) throws TeamRepositoryException {
		
		if(isMethodAllowed(Http.Method.POST, uri, request)) {
			
			return new Http.Method[] {
					Http.Method.GET,
					Http.Method.HEAD,
					Http.Method.PUT, 
					Http.Method.POST, 
					Http.Method.DELETE };
		} else {
			
			return new Http.Method[] {
					Http.Method.GET, 
					Http.Method.HEAD,
					Http.Method.PUT, 
					Http.Method.DELETE };
		}
	}
	
	/**
	 * Collections use the newest-member rule of the private getETag; other resources use their own
	 * state.
	 */
	@Override
	protected String getETag(Resource resource) throws TeamRepositoryException {
		
		if(resource instanceof AtomCollection) {
			resource = getETag((AtomCollection)resource);
		}
		return HttpResourceUtil.getETag(resource);
	}
	
	
	/**
	 * Shared event plumbing for actions. The event getters come from ResourceAction, and a null
	 * event is skipped instead of sent.
	 */
	protected abstract class AbstractAction implements ResourceAction {

		public final void createChangeEvents() throws IOException, TeamRepositoryException {
			
			IJRSChangeEvent event = getChangeEvent();
			if(event != null) {

				IJRSChangeEventService changeService = (IJRSChangeEventService)getService(IJRSChangeEventService.class);
				changeService.accept(event);
			}
		}
		
		public final void performIndexing() throws TeamRepositoryException {
			
			IJRSIndexEvent event = getIndexEvent();
			if(event != null) {
				IJRSIndexingService indexService = (IJRSIndexingService)getService(IJRSIndexingService.class);
				indexService.accept(event);
			}
		}
	}
	
	/**
	 * savedMedia and the inherited savedEntry are set by perform and read later by the event
	 * callbacks and the POST response.
	 */
	protected abstract class CreateAction extends EntryAction {
		Resource savedMedia;
	}
	
	protected abstract class EntryAction extends AbstractAction {	
		Resource savedEntry;
	}
	
	/**
	 * Deletes by archiving. prepareOperation collects every affected handle and loads the items,
	 * perform archives each one, and the event methods report each archived resource.
	 */
	protected class CollectionDeleteOperation extends DeleteOperation 
	{
		/**
		 * Items loaded in prepareOperation, in the same order as resourcesDeleted.
		 */
		protected IItem[] resourcesToDelete;
		
		/**
		 * Archived copies returned by the resource service, index-aligned with resourcesToDelete.
		 */
		protected Resource[] resourcesDeleted;
		
		protected AtomEntry targetEntry;
			
		public CollectionDeleteOperation(String uri, HttpServletRequest request,
				HttpServletResponse response) {
			super(uri, request, response);
			
		}

		/**
		 * The owning entry is recorded whether the target is an entry, a media resource or a
		 * nested collection.
		 */
		@Override
		protected void prepareOperation() throws TeamRepositoryException {
			
			Resource target = resolveTarget();
			
			IResourceHandle [] resourceHandlesToDelete = getAllItemsToDelete(target);
			fetchItemsToDelete(resourceHandlesToDelete);

			// capture the target entry, or the entry that owns the target resource
			if(target instanceof AtomEntry && target.getParent() != null) {
				
				targetEntry  = (AtomEntry)target;
			} else {

				targetEntry = getOwningEntry(target);
			}
		}
		
		/**
		 * Large sets are fetched in chunks of 2048 handles. Example: 5000 handles are fetched as
		 * 2048, 2048 and 904, and each chunk is copied into the result at its start index.
		 */
		protected void fetchItemsToDelete(IResourceHandle[] resourceHandlesToDelete) throws TeamRepositoryException {
			IRepositoryItemService itemService = (IRepositoryItemService)getService(IRepositoryItemService.class);

			if(resourceHandlesToDelete.length >= 2048) {
				// arrays too big: do it in pieces  

				resourcesToDelete = new Resource[resourceHandlesToDelete.length];
				for(int i=0; i< resourcesToDelete.length; i+= 2048) {

					// allocate a temp array for the current piece
					int len = resourceHandlesToDelete.length - i > 2048 ? 2048 : resourceHandlesToDelete.length - i;
					IResourceHandle [] tempArray = new IResourceHandle[len];
					System.arraycopy(resourceHandlesToDelete, i, tempArray, 0, tempArray.length);

					IItem [] result = itemService.fetchItems(tempArray, IRepositoryItemService.COMPLETE);
					System.arraycopy(result, 0, resourcesToDelete, i, result.length);
				}
			} else if(resourceHandlesToDelete.length > 0) {

				// fetch all at once
				resourcesToDelete = itemService.fetchItems(resourceHandlesToDelete, IRepositoryItemService.COMPLETE);
			} else {
				
				resourcesToDelete = new IItem [0];
			}
		}
		
		/**
		 * Does nothing when prepareOperation loaded no items. Otherwise it archives each item, so
		 * resources are kept in archived form rather than removed.
		 */
		@Override
		protected void perform() throws TeamRepositoryException {
			
			IJRSResourceService resourceService = (IJRSResourceService)getService(IJRSResourceService.class);
			if(resourcesToDelete == null) {
			
				return;
			}

			resourcesDeleted = new Resource [resourcesToDelete.length];
			for(int i=0; i< resourcesToDelete.length; i++)	{
	
				Resource resource = (Resource)resourcesToDelete[i];
				Resource savedResource = null;
	
				try {
	
					savedResource = (Resource)resourceService.archiveResource(resource);
				} catch(HttpConflictException e) {
					
					// not possible
				}
				resourcesDeleted[i] = savedResource;
			}
		}
		
		@Override
		protected IJRSChangeEvent getChangeEvent() {
			
			// Uses each archived copy's modification time as the time of its delete. This needs
			// perform to have filled resourcesDeleted.
			return new IJRSChangeEvent() {
				public void recordChanges(IJRSChangeEventRecorder recorder) throws TeamRepositoryException {
					
					for(int i=0; i< resourcesToDelete.length; i++) {
	
						Timestamp t = new Timestamp(resourcesDeleted[i].modified().getTime());
						recorder.recordChangeForDELETE((Resource)resourcesToDelete[i], userId, projectId, t);
					}
				}
			};
		}

		@Override
		protected IJRSIndexEvent getIndexEvent() {
			
			return new IJRSIndexEvent() {
				public void registerIndexingChanges(IJRSIndexRecorder recorder) {
					
					for(int i = 0; i< resourcesDeleted.length; i++) {
						
						recorder.onDelete(resourcesDeleted[i]);
					}
				}
			};
		}
		
		/**
		 * A plain resource is deleted together with its owning entry when there is one.
		 */
		protected IResourceHandle [] getAllItemsToDelete(Resource resource) throws TeamRepositoryException {
	
			if(resource instanceof AtomCollection) {
	
				return getAllItemsToDelete((AtomCollection)resource);
			} else if(resource instanceof AtomEntry){
	
				return getAllItemsToDelete((AtomEntry)resource);
			} else {
				
				IAtomEntryHandle entryHandle = getOwningEntry(resource);
				if(entryHandle != null) {
					
					return new IResourceHandle [] { entryHandle, resource };
				} else {
					return new IResourceHandle [] { resource };
				}
			}
		}
	
		AtomEntry getOwningEntry(Resource resource) throws TeamRepositoryException {
	
			IQueryService queryService = (IQueryService)getService(IQueryService.class);
	
			IAtomEntryHandle entryHandle = Queries.queryForOwningEntry(queryService, getLog(), resource);
			if(entryHandle != null) {
	
				IJRSCollectionResourceService collectionService = (IJRSCollectionResourceService)getService(IJRSCollectionResourceService.class);
				try {
					return (AtomEntry)collectionService.getEntryByHandle(entryHandle);
				} catch(HttpNotFoundException e) {
	
					return null;
				}
			} else {
	
				return null;
			}
		}
	
		/**
		 * Checks the admin rule first, then gathers the collection, the entry that owns it if any,
		 * and all members. The set removes duplicates reached by more than one path.
		 */
		private IResourceHandle [] getAllItemsToDelete(AtomCollection collection) throws TeamRepositoryException {
			
			validateAccessForMultipleJurisdictionCollection(collection);
			Set<IResourceHandle> ret = new HashSet<IResourceHandle>();
			ret.add(collection);
			
			IQueryService queryService = (IQueryService)getService(IQueryService.class);
			IAtomEntryHandle entryHandle = Queries.queryForOwningEntry(queryService, getLog(), collection);
			if(entryHandle != null) {
				
				ret.add(entryHandle);
			}
			
			getAllItemsToDelete(collection, ret);
			return ret.toArray(new IResourceHandle[ret.size()]);
		}
	
		private IResourceHandle [] getAllItemsToDelete(AtomEntry entry) throws TeamRepositoryException {
			
			Set<IResourceHandle> ret = new HashSet<IResourceHandle>();
			getAllItemsToDelete(entry, ret);
			return ret.toArray(new IResourceHandle[ret.size()]);
		}
	
		/**
		 * Collects the collection, then every entry queried under its parent URI.
		 */
		private void getAllItemsToDelete(AtomCollection collection, Set<IResourceHandle> itemsToDelete)	throws TeamRepositoryException {
			
			itemsToDelete.add(collection);
			getAllItemsToDelete(getParentUri(collection.getUri()), itemsToDelete);
		}
	
		/**
		 * Walks every page of the entry query, loading each page's entries in one fetch.
		 */
		protected void getAllItemsToDelete(String parentUri, Set<IResourceHandle> itemsToDelete) throws TeamRepositoryException {
			
			IRepositoryItemService itemService = (IRepositoryItemService)getService(IRepositoryItemService.class);
			for(IItemQueryPage queryPage=getEntriesFor(parentUri); queryPage != null; queryPage= getNextPage(queryPage)) {
				
				List<IItemHandle> entryHandles = queryPage.getItemHandles();
				IItem [] entries = itemService.fetchItems(entryHandles.toArray(new IItemHandle[entryHandles.size()]),
						IRepositoryItemService.COMPLETE);
				
				for(IItem item : entries) {
					
					getAllItemsToDelete((AtomEntry)item, itemsToDelete);
				}
			}
		}
	
		/**
		 * Adds the entry and its media. Media that is itself a collection is descended into, so a
		 * nested feed removes its whole subtree.
		 */
		protected void getAllItemsToDelete(AtomEntry entry, Set<IResourceHandle> itemsToDelete) throws TeamRepositoryException {
			
			itemsToDelete.add(entry);
			if(entry.getMediaResource() != null) {
				if(entry.getMediaResource() instanceof IAtomCollectionHandle) {
	
					IRepositoryItemService itemService = (IRepositoryItemService)getService(IRepositoryItemService.class);
					AtomCollection collection = (AtomCollection)itemService.fetchItem(entry.getMediaResource(), IRepositoryItemService.COMPLETE);
	
					getAllItemsToDelete(collection, itemsToDelete);
				} else {
					itemsToDelete.add(entry.getMediaResource());
				}
			}
		}

		@Override
		protected void writeResponse(HttpServletResponse response) throws IOException,
				TeamRepositoryException {

			// Success is a 200 with an empty body.
			response.getOutputStream().flush();
			response.setStatus(HttpServletResponse.SC_OK);
		}
	}

	/**
	 * prepareOperation picks one ResourceAction by content type and target. perform, the event
	 * getters and writeResponse then delegate to it, so they need prepareOperation to have run.
	 */
	protected class CollectionPutOperation extends PutOperation {
		/** The service this operation runs in; its actions reach the service's members through it. */
		final AtomCollectionService service = AtomCollectionService.this;
		/**
		 * Set only by prepareOperation.
		 */
		protected ResourceAction action;

		public CollectionPutOperation(String uri, HttpServletRequest request, HttpServletResponse response) {
			super(uri, request, response);
		}

		@Override
		protected void prepareOperation() throws TeamRepositoryException {
			Resource target;
			try {
				target = this.resolveTarget();
			}
			catch(IOException e) {
				getLog().error("An error occurred during PUT.", e); //$NON-NLS-1$
				throw new JRSException( HttpServletResponse.SC_INTERNAL_SERVER_ERROR );
			}

			IJRSCollectionResourceService resourceService = (IJRSCollectionResourceService) getService( IJRSCollectionResourceService.class );
			IQueryService queryService = (IQueryService) getService( IQueryService.class );
			// An entry body goes to an entry action, a feed body to a collection action, and
			// anything else to a media action. A missing or archived target means creation.
			Log log = getLog();

			// Figure out what kind of content we're updating: entry, feed,
			// resource.

			if( isEntryRequest( this.request ) )
			{
				// The content is an Entry.
				if( target == null || target.isArchived() )
					this.action = opaqueEntryPUT(target);
				else
				{
					// An existing entry whose parent resolves is updated as an entry; one whose
					// parent is gone is handled like a new opaque entry.
					AtomCollection parent = (AtomCollection) getResource( target.getParent() );

					if( parent != null )
						this.action = entryPUT( target, parent );
					else
						this.action = opaqueEntryPUT( target );
				}
			}
			else if( isCollectionRequest( this.request ) ) {
				// A missing or archived target gets collectionPUT with no parent entry. An
				// existing collection must pass the admin rule; when an entry owns it, it is
				// updated together with that entry and the entry's feed.
				if (target == null || target.isArchived()){
					this.action = collectionPUT((AtomCollection)target, null, null);
				}
				else if (!(target instanceof AtomCollection)){
					throw new JRSException( 400, "An Atom collection or entry cannot be overwritten with another type of resource on this server." ); //$NON-NLS-1$
				}
				else{
					AtomCollection parentCollection = (AtomCollection)target;

					validateAccessForMultipleJurisdictionCollection(parentCollection);

					IAtomEntryHandle parentEntryHandle = Queries.queryForOwningEntry( queryService, log, target );
					if (parentEntryHandle == null){
						this.action = collectionPUT((AtomCollection)target, null, null);
					}
					else{
						AtomEntry parentEntry = null;
						try {
							parentEntry = (AtomEntry)resourceService.getEntryByHandle( parentEntryHandle );
						} catch (HttpNotFoundException e) {}
						AtomCollection parentFeed = (AtomCollection) getResource(
								parentEntry.getParent() );

						this.action = collectionPUT((AtomCollection)target, parentEntry, parentFeed);
					}
				}
			}
			else{
				// Other bodies may not replace a feed or an entry. A media update is checked
				// against the accepts policy of the collection that holds its entry.
				if( (target instanceof AtomCollection) || (target instanceof AtomEntry) )
					throw new JRSException( 400, "An Atom collection or entry cannot be overwritten with another type of resource on this server." ); //$NON-NLS-1$
				{
					// The content is a resource that is not a representation of
					// a feed or entry.
					// Look up the corresponding entry using a query.

					IAtomEntryHandle queryResultHandle = Queries.queryForOwningEntry( queryService, log, target );

					AtomEntry queryResult = null;
					try {
						queryResult = (AtomEntry)resourceService.getEntryByHandle( queryResultHandle );
					} catch (HttpNotFoundException e) {}

					AtomCollection queryResultParent = (AtomCollection) getResource( queryResult.getParent() );

					validateContentType( this.request, queryResultParent );

					this.action = mediaPUT( target, queryResult, queryResultParent );
				}
			}
		}

		@Override
		protected void perform() throws TeamRepositoryException {
			this.action.perform();
		}

		@Override
		protected IJRSChangeEvent getChangeEvent() {
			return this.action.getChangeEvent();
		}

		@Override
		protected IJRSIndexEvent getIndexEvent() {
			return this.action.getIndexEvent();
		}

		/**
		 * Each factory wraps this operation, and for entry and media actions also the service, so
		 * the actions can reach the request and the service members.
		 */
		protected ResourceAction collectionPUT( final AtomCollection target, final AtomEntry parentEntry, final AtomCollection parentFeed ) throws JRSException{
			return new CollectionPutAction( this, target, parentEntry, parentFeed );
		}

		// The PUT request is targeted at a resource without an entry.
		protected ResourceAction opaqueEntryPUT( final Resource target ) throws JRSException
		{
			return new EntryContentPutAction( this, service, target );
		}

		// The PUT request is targeted at an Atom entry resource.
		protected ResourceAction entryPUT( final Resource target, final Resource containingFeed )
		{
			return new EntryPutAction( this, service, target );
		}

		// The PUT request is targeted at a resource with an entry.
		protected ResourceAction mediaPUT( final Resource target,
												final AtomEntry containingEntry,
												final Resource containingFeed )
		{
			return new MediaPutAction( this, service, target, containingFeed, containingEntry );
		}

		/**
		 * I/O failures while writing are logged and reported as 500.
		 */
		@Override
		protected void writeResponse( HttpServletResponse response ) throws TeamRepositoryException {
			try {
				action.writeResponse();
			}
			catch( IOException e )
			{
				getLog().error( "An error occurred during PUT.", e ); //$NON-NLS-1$
				throw new JRSException( HttpServletResponse.SC_INTERNAL_SERVER_ERROR );
			}
		}
	}

	/**
	 * Creates one member per POST. prepareOperation checks the request and queues one
	 * CreateAction, perform runs the queued actions, and writeResponse sends the created entry.
	 */
	protected class CollectionPostOperation extends Operation
    {
		/**
		 * Actions run in list order; the event getters combine their events.
		 */
		List<ResourceAction> actions = new ArrayList<ResourceAction>();
        /**
         * The single create action, kept apart from the list so writeResponse can read its saved
         * entry and media.
         */
        AtomCollectionService.CreateAction createAction;
        
        public CollectionPostOperation(String uri, HttpServletRequest request, HttpServletResponse response) {
            super(uri, request, response);
        }

	    protected IJRSChangeEvent getChangeEvent() {

			// Compound event built only from the actions that produced one.
			CompoundChangeEvent ret = new CompoundChangeEvent();
				
				for (ResourceAction action : this.actions){
					IJRSChangeEvent event = action.getChangeEvent();
					if (event!= null)
						ret.add(event);
					
				}
				
			return ret;
		}
    
	    
	    protected IJRSIndexEvent getIndexEvent() {
	       CompoundIndexEvent ret = new CompoundIndexEvent();
			
			for (ResourceAction action : this.actions){
				IJRSIndexEvent event = action.getIndexEvent();
				if (event != null)
					ret.add(event);
				
			}
			
        return ret;
	    }                                              
        
        protected void perform() throws TeamRepositoryException {
        	for (ResourceAction action : this.actions){
        		action.perform();
        	}
        }
        
        /**
         * Checks in order that the collection exists (404), the conditional headers against the
         * collection (status from that check), the content type against accepts (415), and the
         * slug against the naming scheme, then queues the create action. Other repository errors
         * become 500, and IllegalArgumentException becomes 400.
         */
        protected void prepareOperation() throws TeamRepositoryException {
            try
            {
				AtomCollection parent = (AtomCollection) getResource( this.uri );
				if(parent == null)
					throw new JRSException(HttpServletResponse.SC_NOT_FOUND);
				Http.ValidationResponse valid = HttpResourceUtil.validateConditionalMatch(this.request, parent, false, null);
				if (!valid.isValid()){
            		getLog().error(new StringBuilder().append("POST returning ").append(valid.statusCode).append(": ").append(valid.message).toString()); //$NON-NLS-1$ //$NON-NLS-2$
	            	throw new JRSException( valid.statusCode, valid.message);		
				}
				validateContentType( this.request, parent );
				validateSlug(this.request, parent);
				this.createAction = createEntry( parent ); 
			
				actions.add(createAction);
			
            }
            catch (JRSException e){
            	throw e;
            }
        	catch( TeamRepositoryException e ) {
            	getLog().error( "An error occurred during POST.", e );//$NON-NLS-1$
                throw new JRSException( HttpServletResponse.SC_INTERNAL_SERVER_ERROR );                
            }
        	catch (IllegalArgumentException e){
        		getLog().error( "An invalid slug was provided during POST.", e );//$NON-NLS-1$
        		throw new JRSException( HttpServletResponse.SC_BAD_REQUEST );
        	}
        }
        
        /**
         * Asks the collection's naming strategy to check the raw Slug header; only strict naming
         * rejects any slug.
         */
        private void validateSlug(HttpServletRequest request,AtomCollection parent) throws JRSException {
        	MemberNamingStrategy naming;
				naming = getNamingStrategy(parent);
				naming.validateSlug(request.getHeader( "Slug" ));
			
			
		}


        protected AtomCollectionService.CreateAction createEntry( final Resource parent ) {
            return new CreateAction() {
			        // Builds the new entry, and for feed or media bodies the member resource as
			        // well. It applies ownership and ancestry, saves the media and then the entry,
			        // and records both in savedMedia and savedEntry. Errors are mapped to
			        // JRSException statuses at the end.
			        public void perform() throws JRSException {
			            AtomEntry newEntry = null;
			            Resource media = null;
			            // The collection URI that new members record as their parent.
			            String collectionUri = getParentUri(uri);

			            try {
			                String slugValue = request.getHeader( "Slug" ); //$NON-NLS-1$

			                // Later URI code receives an empty string rather than null for a
			                // missing Slug.
			                if( slugValue == null )
			                    slugValue = ""; //$NON-NLS-1$

							// For a serial-number collection, computing the segment saves the
							// bumped counter right here, once per POST. The conflict retries below
							// reuse this segment and rely on path templating and clash handling
							// for a fresh URI.
							String slug = null;
							// only a collection parent supplies a name segment
							if(parent instanceof AtomCollection)
							{
								// For a parent that is not an AtomCollection, slug stays null and URIs come
								// from calculateNewUri with the raw slug value.
								slug = calculateNewNameSegment((AtomCollection)parent, slugValue);
							}
			                // An entry body becomes the entry itself. A feed body creates a nested
			                // collection plus an entry describing it. Any other body is stored as
			                // media with a describing entry.
			                if( isEntryRequest( request ) )
								{
									String entryUri;
									if(parent instanceof AtomCollection)
									{
										// entry should be created as child of the parent feed
										entryUri = calculateNewEntryUri((AtomCollection)parent,slug);
									}
									else
									{
										entryUri = calculateNewUri( parent,  slugValue , "" );
									}
			                        newEntry = prepareNewEntry( entryUri, collectionUri, request );
			                    }
			                else if( isCollectionRequest( request ) )
			                    { 
									String feedUri;
									if(parent instanceof AtomCollection)
									{
										// feed should be created as child of the parent feed
										feedUri = calculateNewMediaUri((AtomCollection)parent,slug);
									}
									else
									{
										feedUri = calculateNewUri( parent,  slugValue , "" ); 
									}
			                        // The nested feed takes a media URI from the parent's
			                        // template, and its describing entry links to that feed's
			                        // external URI.
			                        media = createFeed( feedUri, 
			                                                                 collectionUri, request );

			                        String collectionMediaUri = calculateAbsoluteUri( feedUri );
                        
			                        newEntry = postMediaEntry(
			                        		parent,
			                                collectionUri,
			                                getContributorName(),
			                                AtomCollectionService.CONTENT_TYPE_COLLECTION,
			                                collectionMediaUri,
			                                slug,
			                                media, 
			                                request);
			                    }
			                else
			                {
			                    IContentService contentService = (IContentService) getService( IContentService.class );

			                    // The raw request body is stored with the request's own content
			                    // type, encoding and length.
			                    IContent content = contentService.storeContent2( request.getContentType(),
			                                                                     Http.getCharacterEncoding(request),
			                                                                     request.getInputStream(),
			                                                                     request.getContentLength(),
			                                                                     null );
								String resourceUri;
								if(parent instanceof AtomCollection)
								{
									// media resource should be created as child of the parent feed
									resourceUri = calculateNewMediaUri((AtomCollection)parent,slug);
								}
								else
								{
									resourceUri = calculateNewUri( parent,  request.getHeader( "Slug" ) , "" ); 
								}
			                    media = postResource( content, resourceUri, collectionUri, request );
								// The parent's content rules run on the new media before any
								// resource is saved.
								validateContent( (AtomCollection)parent, media );
			                    String contributorName = getContributorName();
			                    String absoluteMediaUri = calculateAbsoluteUri( media.getUri() );

								String slugToUse = null;
								if(parent instanceof AtomCollection)
									slugToUse = slug;
			                    newEntry = postMediaEntry( parent,
			                                                               collectionUri, 
			                                                               contributorName,
			                                                               media.getContentType(), 
			                                                               absoluteMediaUri,
			                                                               slugToUse,
			                                                               media, 
			                                                               request );
			                }
							String owningTeamUrl = getOwnerHeader(request);
							IProjectArea processArea = getContainingProjectArea(request);
							// The default owner is the projects path followed by the containing
							// project area's name; it is used when no owner header is sent.
							String defaultOwner = "/jazz/projects/" + processArea.getName();
							if(owningTeamUrl == null){
								owningTeamUrl = defaultOwner;
							}
				
							// Single-jurisdiction collections pin the owner. Without an owning
							// team only the default owner is allowed; with one, the owner must
							// equal it. Example: a collection owned by team T with header U gives
							// 400 unless U equals T.
							if ( parent instanceof AtomCollection  && "single".equals(((AtomCollection) parent).getJurisdictionManagement())){
								if((parent.getContextUri() == null) && !defaultOwner.equals(owningTeamUrl)){
									throw new JRSException(HttpServletResponse.SC_BAD_REQUEST, "The parent collection does not have an owning team and is a single jurisdiction collection. The X-Owning-Team header should not be specified.");
								}
								if((parent.getContextUri() != null) && !owningTeamUrl.equals(parent.getContextUri())){
									throw new JRSException(HttpServletResponse.SC_BAD_REQUEST, "The value of X-Owning-Team header must match the owning team of the collection.");
								}	
							}
				 				
							newEntry = (AtomEntry)setOwner(processArea, owningTeamUrl,newEntry);
							if (newEntry == null) //Insufficient permission or some other issue
								throw new JRSException( HttpServletResponse.SC_FORBIDDEN, "10000", "Insufficent Permission to Move Resource");

			                IJRSResourceService resourceService = (IJRSResourceService) getService( IJRSResourceService.class );
			                IJRSCollectionResourceService feedService = (IJRSCollectionResourceService) getService( IJRSCollectionResourceService.class );

								if (media != null)
								{
									// The media points back to its entry, gets the same owner, and
									// is saved before the entry.
									media.setReferencedResource( newEntry );
						
									media = setOwner(processArea, owningTeamUrl,media);
									if (media == null) //Insufficient permission or some other issue
										throw new JRSException( HttpServletResponse.SC_FORBIDDEN, "10000", "Insufficent Permission to Move Resource");
						
									if (collectionUri != null && !collectionUri.equals(""))
									{
										IQueryService queryService = (IQueryService) getService( IQueryService.class ); 
										IItemHandle parentResourceHandle = Queries.queryForResourceByURI(
											queryService,
											getLog(),
											collectionUri ); 
							
										if (parentResourceHandle != null)
										{
								
											AtomCollection parentFeed = null;
											try {
												parentFeed = (AtomCollection)feedService.getCollectionByHandle(parentResourceHandle);
											} catch (HttpNotFoundException e) {}
								
											// The parent feed's ancestors are copied onto the new
											// entry, while the feed's own parent is added to the
											// media's ancestors.
											for( Object o : parentFeed.getAncestors() )
											{
												Ancestor ancestor = (Ancestor) o;
	
												Ancestor ancestorClone = JrsFactory.eINSTANCE.createAncestor();
												ancestorClone.setHref(ancestor.getHref());
												newEntry.getAncestors().add(ancestorClone);
									
											}
											// add the parent's parent as an ancestor
											if (parentFeed.getParent() != null && !parentFeed.getParent().equals(""))
											{
												Ancestor ancestor = JrsFactory.eINSTANCE.createAncestor();
												ancestor.setHref(parentFeed.getParent());
												media.getAncestors().add(ancestor);
											}
							
										}
										else
											getLog().error(new StringBuilder().append("Parent could not be found ").append(collectionUri).toString());							
									}
						
						
									try{
										// The media ETag is returned in X-Media-ETag as each save
										// succeeds; the entry headers are set later by
										// writeResponse.
										savedMedia = (Resource) resourceService.saveResource( media );	
										response.setHeader( "X-Media-ETag",  getETag( savedMedia ) );
									} catch (HttpConflictException e1) {
										//Try a second time with a different media Uri
										try{
												// Fresh URIs come from the same strategy calls as
												// the first attempt. For a collection parent,
												// handleNameClashing now finds the earlier URI taken
												// and adds a random suffix, unless the clash policy
												// is fail.
												String slugToUseDup = null;
												if(parent instanceof AtomCollection)
													slugToUseDup = calculateNewMediaUri((AtomCollection)parent,slug);
												else
													slugToUseDup = calculateNewUri( parent,  slugValue , "" ); 
										
												media.setUri(slugToUseDup);
												savedMedia = (Resource) resourceService.saveResource( media );	
												response.setHeader( "X-Media-ETag",  getETag( savedMedia ) );
								
												if(parent instanceof AtomCollection)
													slugToUseDup = calculateNewEntryUri((AtomCollection)parent,slug);
												else
													slugToUseDup = calculateNewUri( parent,  slugValue , "" ); 
									
												newEntry.setUri(slugToUseDup);
												savedEntry = (Resource)resourceService.saveResource(newEntry);
												getLog().error("Retry succeeded.");								
										}catch (HttpConflictException e2)
										{
											//Try once more with newly calculated URIs
											String slugToUseDup = null;
											// Third attempt; one more conflict escapes to the
											// outer HttpConflictException handler.
											if(parent instanceof AtomCollection)
												slugToUseDup = calculateNewMediaUri((AtomCollection)parent,slug);
											else
												slugToUseDup = calculateNewUri( parent,  slugValue , "" ); 
									
											media.setUri(slugToUseDup);
											savedMedia = (Resource) resourceService.saveResource( media );	
											response.setHeader( "X-Media-ETag",  getETag( savedMedia ) );
								
											if(parent instanceof AtomCollection)
												slugToUseDup = calculateNewEntryUri((AtomCollection)parent,slug);
											else
												slugToUseDup = calculateNewUri( parent,  slugValue , "" ); 
								
											newEntry.setUri(slugToUseDup);
											savedEntry = (Resource)resourceService.saveResource(newEntry);
											getLog().error("Retry succeeded.");
										}
									}
								}						
                	
								// Still null unless a retry above saved the entry together with
								// its media.
								if (savedEntry == null){
									try{
										savedEntry = (Resource)resourceService.saveResource(newEntry);
									}catch (InternalRepositoryException e){
							
										// A database-level cause is taken as a URI assignment
										// problem: the entry gets one fresh URI and one more save.
										// Other repository errors are rethrown.
										if ((e.getCause() != null) && e.getCause() instanceof SQLException)
										{
											getLog().error("Problem with assigning URI to a posted entry, retrying");//$NON-NLS-1$
					                		String slugToUseFix = null;
		                		
					                		if(parent instanceof AtomCollection)
					    						slugToUseFix = calculateNewEntryUri((AtomCollection)parent,slug);
					    					else
					    						slugToUseFix = calculateNewUri( parent,  slugValue , "" ); 

					                		newEntry.setUri( slugToUseFix);
											savedEntry = (Resource)resourceService.saveResource(newEntry);
					                		getLog().error("Retry succeeded.");//$NON-NLS-1$
										}else{
											throw e;
										}
									}
								}

			            }
			            catch( IOException e ) {
			                getLog().error( "An error occurred during POST.", e );//$NON-NLS-1$
			                throw new JRSException( HttpServletResponse.SC_INTERNAL_SERVER_ERROR );
			            }
			            catch (JRSException e){
			            	throw e;
			            }
			            catch (HttpConflictException e){
			            	// Sub-status 20000 is answered as a naming conflict (409); any other
			            	// conflict becomes 500.
			            	if (e.getSubStatusCode() == 20000)
			            	{
			            		getLog().error( "An error occurred during POST. Naming conflict, return 409.", e ); //$NON-NLS-1$
				                throw new JRSException( HttpServletResponse.SC_CONFLICT );
			            	}
			            	else
			            	{
								getLog().error( "An error occurred during POST.", e ); //$NON-NLS-1$
								throw new JRSException( HttpServletResponse.SC_INTERNAL_SERVER_ERROR );
			            	}
			            }
			            catch (TeamRepositoryException e)
						{
			            	getLog().error( "An error occurred during POST.", e ); //$NON-NLS-1$
			            	throw new JRSException( HttpServletResponse.SC_INTERNAL_SERVER_ERROR );	
						}
			            catch (IllegalArgumentException e) {
			            	throw new JRSException( HttpServletResponse.SC_BAD_REQUEST, e.getMessage() );
			            }
			        }

                public IJRSChangeEvent getChangeEvent() {
                    return new IJRSChangeEvent() {
                        /**
                         * Records the saved entry, and the saved media when there is one, both
                         * under the operation's user and project.
                         */
                        public void recordChanges( IJRSChangeEventRecorder recorder ) throws TeamRepositoryException {
                            recorder.recordChangeForPOST( savedEntry, userId, projectId );

                            if( savedMedia != null )
                                recorder.recordChangeForPOST( savedMedia, userId, projectId );
                        }
                    };
                }

                public IJRSIndexEvent getIndexEvent() {
                    return new IJRSIndexEvent() {
                        public void registerIndexingChanges( IJRSIndexRecorder recorder ) {
                            // Both saved items are announced as created; savedEntry is expected to
                            // have been set by perform.
                            recorder.onCreate( savedEntry );

                            if( savedMedia != null )
                                recorder.onCreate( savedMedia );
                        }
                    };
                }

                // Empty: the POST response is written by the operation's writeResponse, not by the
                // action.
                public void writeResponse() throws TeamRepositoryException, IOException {

                }
            };
        }
        

        
        /**
         * Sends 201 with the entry's Location, ETag and Last-Modified, then the entry body in its
         * stored encoding, with media links when media was saved.
         */
        protected void writeResponse( AtomEntry entry, Resource savedMedia ) throws TeamRepositoryException {

        	Http.setAbsLocation( this.response, entry.getUri() );
			HttpResourceUtil.setETag(response, entry);
			HttpResourceUtil.setLastModified(response, entry);
            this.response.setStatus( HttpServletResponse.SC_CREATED );
            try {
				buildEntry( entry, savedMedia, this.response.getOutputStream(), null );
			} catch (IOException e) {
            	throw new TeamRepositoryException("An error occurred while writing the entry response on POST.", e);//$NON-NLS-1$
			}
        }
        
        /**
         * Uses the create action's saved items, so perform must have completed successfully first.
         */
        protected void writeResponse(HttpServletResponse response) throws TeamRepositoryException {
				writeResponse( (AtomEntry) this.createAction.savedEntry, this.createAction.savedMedia );
        }
    }

	protected enum PutType {
		
		PUTC_OPAQUE_ENTRY,
		PUTU_OPAQUE_ENTRY,
		PUTC_COLLECTION,
		PUTU_COLLECTION,
		PUTU_ENTRY,
		PUTU_MEDIA	
	}
}
