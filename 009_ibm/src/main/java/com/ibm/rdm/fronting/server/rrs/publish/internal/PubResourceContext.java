/*
 * Holds the per-request state and caches that the publishing code uses to describe resources,
 * resolve project, folder, tag, link-type and attribute metadata, gather links, and render change
 * history into PubElement trees. The constructor reads a snapshotId or baselineURI parameter; when
 * one is present, initializeSnapshotInfo builds uriMap from the baseline's references, and
 * getResourceUri then lets every describe path decide whether to query against snapshotUrl.
 * Describe results pass through createDescribeInfo into DescribeInfo objects, which are cached by
 * short id, with custom attributes resolved from per-project attribute-definition queries. Mode
 * flags (ETL, links-only, attribute selection) change how much each describe fills in, so they
 * only affect describes made after they are set. The token and the resources list are static, so
 * every instance shares them and uses the same scrubber-map keys.
 */
package com.ibm.rdm.fronting.server.rrs.publish.internal;

import com.google.common.base.Charsets;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.hp.hpl.jena.datatypes.RDFDatatype;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.ResIterator;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.rdf.model.StmtIterator;
import com.hp.hpl.jena.vocabulary.DC;
import com.hp.hpl.jena.vocabulary.RDF;
import com.ibm.rdm.fronting.server.Activator;
import com.ibm.rdm.fronting.server.RMRestClientBridge;
import com.ibm.rdm.fronting.server.common.HttpContentTypes;
import com.ibm.rdm.fronting.server.common.OSLCLinkType;
import com.ibm.rdm.fronting.server.common.XmlNamespaces;
import com.ibm.rdm.fronting.server.common.comment.CommentEntry;
import com.ibm.rdm.fronting.server.common.discovery.JFSProjectAreaResource;
import com.ibm.rdm.fronting.server.common.folder.Folder;
import com.ibm.rdm.fronting.server.common.history.ChangeEntry;
import com.ibm.rdm.fronting.server.common.history.ChangeLog;
import com.ibm.rdm.fronting.server.common.history.ChangeLogSource;
import com.ibm.rdm.fronting.server.common.history.History;
import com.ibm.rdm.fronting.server.common.jena.core.JFSFoundationVocabulary;
import com.ibm.rdm.fronting.server.common.jena.core.RRMModel;
import com.ibm.rdm.fronting.server.common.jena.core.RRMRequirements;
import com.ibm.rdm.fronting.server.common.jena.core.RRMType;
import com.ibm.rdm.fronting.server.common.jena.core.RRMWrapperResource;
import com.ibm.rdm.fronting.server.common.jena.core.TRS;
import com.ibm.rdm.fronting.server.common.link.ClientLink;
import com.ibm.rdm.fronting.server.common.query.Binding;
import com.ibm.rdm.fronting.server.common.query.DescribeEntry;
import com.ibm.rdm.fronting.server.common.query.DescribeResult;
import com.ibm.rdm.fronting.server.common.query.QueryResults;
import com.ibm.rdm.fronting.server.common.query.QueryResultsParser;
import com.ibm.rdm.fronting.server.common.query.Result;
import com.ibm.rdm.fronting.server.common.recentartifact.RecentFeedsUtil;
import com.ibm.rdm.fronting.server.common.tag.Tag;
import com.ibm.rdm.fronting.server.common.views.View;
import com.ibm.rdm.fronting.server.core.CoreParams;
import com.ibm.rdm.fronting.server.core.CoreServices;
import com.ibm.rdm.fronting.server.core.IServiceExchange;
import com.ibm.rdm.fronting.server.core.IServiceRequest;
import com.ibm.rdm.fronting.server.core.IServiceResponse;
import com.ibm.rdm.fronting.server.core.URIUtil;
import com.ibm.rdm.fronting.server.core.http.IRestClient;
import com.ibm.rdm.fronting.server.core.http.RestParams;
import com.ibm.rdm.fronting.server.core.internal.HttpClientWrapperService;
import com.ibm.rdm.fronting.server.core.internal.ICALMHttpClientWrapperService;
import com.ibm.rdm.fronting.server.core.internal.IPreAuthorizedAuthenticationService;
import com.ibm.rdm.fronting.server.core.internal.InternalHttpExecutionContext;
import com.ibm.rdm.fronting.server.core.internal.RequestUtils;
import com.ibm.rdm.fronting.server.core.query.IQueryService;
import com.ibm.rdm.fronting.server.core.query.QueryParams;
import com.ibm.rdm.fronting.server.core.storage.IStorageService;
import com.ibm.rdm.fronting.server.core.storage.StorageParams;
import com.ibm.rdm.fronting.server.exception.RRSException;
import com.ibm.rdm.fronting.server.rrs.publish.PublishService;
import com.ibm.rdm.fronting.server.services.RRCConstants;
import com.ibm.rdm.fronting.server.services.calm.internal.OSLC20ContentHandler;
import com.ibm.rdm.fronting.server.services.folders.IFolderHelper;
import com.ibm.rdm.fronting.server.services.query.internal.QueryServiceUtil;
import com.ibm.rdm.fronting.server.services.tags.internal.ArtifactTagger;
import com.ibm.rdm.fronting.server.services.trs.ITrackedResourceSetBaseService;
import com.ibm.rdm.fronting.server.services.trs.ITrackedResourceSetChangeLogService;
import com.ibm.rdm.fronting.server.services.types.IProjectTypeSystem;
import com.ibm.rdm.fronting.server.services.types.IProjectTypeSystemProvider;
import com.ibm.rdm.fronting.server.util.Config;
import com.ibm.rdm.fronting.server.util.IConfig;
import com.ibm.rdm.fronting.server.util.IProjectAreaService;
import com.ibm.rdm.fronting.server.util.PubUtils;
import com.ibm.team.jfs.app.http.util.HttpConstants;
import com.ibm.team.jfs.app.query.InvalidQuerySyntax;
import com.ibm.team.repository.common.UUID;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.apache.http.Header;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.ProtocolVersion;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHttpRequest;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.message.BasicStatusLine;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

@SuppressWarnings("unused")
public class PubResourceContext
{
   private static final String UNUSED = "unused";
   public static final int LINK_PAGE_SIZE = 100;

   /**
    * Filled by initializeSnapshotInfo from the baseline's own describe result. It stays null when
    * no baseline is given or the baseline cannot be described. Its id is copied into every
    * DescribeInfo built afterwards.
    */
   public DescribeInfo snapshotInfo = null;
   /**
    * Baseline URL passed to describe and link queries. The constructor takes it from snapshotId
    * when that is present, otherwise from baselineURI.
    */
   public String snapshotUrl = null;
   public String snapshotId = null;
   /**
    * Locale-formatted modified date of the baseline. addHistory uses it as the history end date in
    * preference to any HistoryInfo end date.
    */
   public String snapshotModificationDate = null;
   /**
    * Maps a front-side folder, resource or tag URL to the same URL with the baseline revision
    * appended after '?'. It stays the shared empty map, so every lookup misses, until
    * initializeSnapshotInfo replaces it. Entries are added only after the baseline itself was
    * described, so a mapped URI implies snapshotInfo is set.
    */
   private Map<String, String> uriMap = Collections.emptyMap();

   private final InternalHttpExecutionContext executionContext;

   /**
    * Per-context caches with no eviction: project, folder and tag metadata by URI; link types by
    * type URI; describe results by short id (last path segment) or by whatever key callers pass to
    * putDescribeInfo.
    */
   private final Map<String, MetaInfo> metaInfoMap = new HashMap<>();
   private final Map<String, LinkTypeInfo> linkTypeInfoMap = new HashMap<>();
   private final Map<String, DescribeInfo> describeInfoMap = new HashMap<>();

   /**
    * Only handed out by getDerivedLinksMap; nothing in this class adds to it.
    */
   private final Map<String, List<ClientLink>> derivedLinksMap = new HashMap<>();
   /**
    * Lazily filled project lists. The first holds every project area and serves isArchivedProject;
    * the second holds only non-archived ones and serves getNonArchivedProjects. Neither is
    * refreshed once filled.
    */
   private List<JFSProjectAreaResource> allProjectAreasList = null;
   private List<JFSProjectAreaResource> nonArchivedProjectAreasList = null;

   /**
    * When true, getLinkResults loads every link once into a map keyed through the token, instead
    * of querying for each resource separately.
    */
   private boolean allResources = false;
   /**
    * etlMode alone skips tags in createDescribeInfo and the QM lookup in getQMLink. Together with
    * linksOnlyMode it also skips etag, project, dates, creator and object-type data.
    */
   private boolean etlMode = false;
   private boolean linksOnlyMode = false;
   private boolean embedsTitles = false;
   private boolean embedMaximized = false;
   private boolean considerPwnedLinks = false;
   private boolean ptext = false;
   private String contextProjectURL;
   private boolean noLinksMode = false;
   /**
    * Static, so the resource id list built by getResourceURIs is shared by all instances until its
    * requiresInitialization reports true.
    */
   private static SelfAwareResourcesList resourcesList = null;
   /**
    * Static key prefix for the short-lived scrubber maps. Combined with RESOURCES or LINKS, it
    * names the resources list and the links map.
    */
   private static String token = null;
   private static final String RESOURCES = "-RESOURCES";
   public static final String LINKS = "-LINKS";

   /**
    * Attribute definitions found by getAttributeInfo, keyed by the last path segment of the
    * definition URL.
    */
   private final Map<String, PubAttributeDefinition> attributesCache = new HashMap<>();

   private HistoryInfo historyInfo = null;

   /**
    * List of matchingAttributeDefinitions per project
    */
   private final Map<String, Map<String, MatchingAttrDefDetails>> projMatchingAttrDefDetails = new HashMap<>();

   /**
    * Map of types of Attribute Enums that have values
    */
   private final Map<String, Map<String, PubAttributeTypeEnum>> projAttrTypeEnumDetails = new HashMap<>();
   
   /**
    * Created on the first describe call and then reused, so binding info for all later describes
    * in this context goes through the same loader.
    */
   BindingInfoLoader bLoader = null;

   /**
    * Describe results of object types, keyed by the ofType value, so each type is described once
    * per context. Empty describes are not stored and are tried again on the next artifact of that
    * type.
    */
   private final Map<String, DescribeResult> attrDescribesCache = new HashMap<>();

   /**
    * Parsed storage documents from startHarvesting and coreHarvesting, keyed by the last segment
    * of the server path URI; load and getCoreId read from it.
    */
   private final Map<String, Document> loaded = Maps.newHashMap();

   /**
    * Looks up the cache by id, then by the id's last path segment when id is a full front-side
    * URL. On a miss with fetchOnDemand, a bare id becomes <front-side>/resources/<id> with any '@'
    * suffix dropped, so "ABC@5" is described as .../resources/ABC. Returns null when fetchOnDemand
    * is false or the describe yields nothing usable.
    */
   public DescribeInfo getDescribeInfo(String id, boolean fetchOnDemand) throws InvalidQuerySyntax, IOException
   {
      DescribeInfo info = describeInfoMap.get(id);
      if (info == null && id.startsWith(Config.getInstance().getRDMFrontSideURL()))
      {
         String idPart = id.replaceFirst(".*/","");
         info = describeInfoMap.get(idPart);
      }
      if (info == null && fetchOnDemand)
      {
         String uri = id.startsWith(Config.getInstance().getRDMFrontSideURL()) ? id :
            Config.getInstance().getRDMFrontSideURL() + "/resources/" + id.replaceAll("@.*", "");

         // An unchanged URI is not part of the loaded baseline, so the describe runs against
         // current data with a null baseline.
         String describeUri = getResourceUri(uri);
         Map<String, DescribeResult> describeResultsMap
         = QueryServiceUtil.describeWithNodes(Arrays.asList(uri), describeUri.equals(uri) ? null : snapshotUrl, 
               getDescribeParams(null)).getDescribeResultMap();
         // createDescribeInfo also stores the result in describeInfoMap, so the next lookup of
         // this id hits the cache.
         info = createDescribeInfo(uri, null, describeResultsMap);
      }
      return info;
   }

   /**
    * Same lookup as the two-argument form, but an on-demand describe uses contextUrl as the
    * project context, both for the query and for the object-type describe. A null contextUrl falls
    * back to the other overload.
    */
   public DescribeInfo getDescribeInfo(String id, String contextUrl, boolean fetchOnDemand) throws InvalidQuerySyntax, IOException
   {
	   if (contextUrl == null)
		   return getDescribeInfo(id, fetchOnDemand);
	   
      DescribeInfo info = describeInfoMap.get(id);
      if (info == null && id.startsWith(Config.getInstance().getRDMFrontSideURL()))
      {
         String idPart = id.replaceFirst(".*/","");
         info = describeInfoMap.get(idPart);
      }
      if (info == null && fetchOnDemand)
      {
         String uri = id.startsWith(Config.getInstance().getRDMFrontSideURL()) ? id :
            Config.getInstance().getRDMFrontSideURL() + "/resources/" + id.replaceAll("@.*", "");

         String describeUri = getResourceUri(uri);
         
         Map<String, DescribeResult> describeResultsMap
         = QueryServiceUtil.describeWithNodes(Arrays.asList(uri), describeUri.equals(uri) ? null : snapshotUrl, 
               getDescribeParams(contextUrl)).getDescribeResultMap();
         info = createDescribeInfo(uri, contextUrl, describeResultsMap);
      }
      return info;
   }
   
   /**
    * Returns the live cache, so a caller's changes are seen by every later lookup.
    */
   public Map<String, DescribeInfo> getdescribeInfoMap()
   {
      return describeInfoMap;
   }
   
   /**
    * Returns the enum entries of a project's attribute definitions, keyed by enum URL. On first
    * use for that project, they are loaded together with the matching-attribute map.
    */
   private Map<String, PubAttributeTypeEnum> getAttrTypeEnumDetails(String projUrl)
   {
      Map<String, PubAttributeTypeEnum> projAttrTypeEnums = null;
      // The check and the load both happen while holding this map's lock.
      synchronized (projAttrTypeEnumDetails)
      {
         projAttrTypeEnums = projAttrTypeEnumDetails.get(projUrl);
         if (projAttrTypeEnums == null)
         {
            loadMatchingAttrDefDetailsForProj(projUrl);            
         }
         // Read again after loading. The loader always stores a map for the project, possibly
         // empty, so the result is non-null unless the query threw.
         projAttrTypeEnums = projAttrTypeEnumDetails.get(projUrl);
      }
      
      return projAttrTypeEnums;
   }

   /**
    * Counterpart of getAttrTypeEnumDetails for the matching-property map. The shared loader fills
    * both maps, so whichever getter runs first for a project runs the query.
    */
   private Map<String, MatchingAttrDefDetails> getMatchingAttrDefDetails(String projUrl)
   {
      Map<String, MatchingAttrDefDetails> matchingAttrs = null;
      synchronized (projMatchingAttrDefDetails)
      {
         matchingAttrs = projMatchingAttrDefDetails.get(projUrl);
         if (matchingAttrs == null)
         {
            loadMatchingAttrDefDetailsForProj(projUrl);            
         }
         matchingAttrs = projMatchingAttrDefDetails.get(projUrl);
      }
      
      return matchingAttrs;
   }
   
   /**
    * Runs one SPARQL query for every attribute definition of the project that has a matching
    * property, a title and a range, with an optional multi-valued flag, value type and enum
    * entries. Because the enum part joins inside OPTIONAL, a definition with three enum entries
    * yields three rows with the same matchPropUrl, and ORDER BY keeps them together. The results
    * replace both per-project maps.
    */
   private void loadMatchingAttrDefDetailsForProj(String projUrl) 
   {
      Map<String, MatchingAttrDefDetails> matchingAttrs = new HashMap<>();
      Map<String, PubAttributeTypeEnum> projAttrTypeEnums = new HashMap<>();
      StringBuilder queryBuilder = new StringBuilder();
      queryBuilder.append("PREFIX rdf:" + '<' + XmlNamespaces.Rdf.getURL() + '>' + "\n");
      queryBuilder.append("PREFIX jazz:" + '<' + XmlNamespaces.Jfs.getURL() + '>' + "\n");
      queryBuilder.append("PREFIX xsd:" + '<' + XmlNamespaces.Xsd.getURL() + '>' + "\n");
      queryBuilder.append("PREFIX dc:" + '<' + XmlNamespaces.DcTerms.getURL() + '>' + "\n");
      queryBuilder.append("PREFIX rm:" + '<' + XmlNamespaces.RRS30.getURL() + '>' + "\n");
      queryBuilder.append("PREFIX owl:" + '<' + XmlNamespaces.OWL.getURL() + '>' + "\n");
      queryBuilder.append("PREFIX rmattruris:" + '<' + XmlNamespaces.RMAttrUris.getURL() + '>' + "\n");
      queryBuilder.append("SELECT " + " ?matchPropUrl ?attrDef ?attrDefTitle ?value ?isMultiValued ?enumValue ?valueType ?enumUrl ?enumLabel ?rangeUrl WHERE {\n");
      queryBuilder.append(" ?attrDef rdf:type rm:AttributeDefinition . \n");
      queryBuilder.append(" ?attrDef jazz:resourceContext <" + projUrl + ">. \n");
      queryBuilder.append("?attrDef rm:matchingProperty ?matchPropUrl. \n");
      queryBuilder.append("?attrDef dc:title ?attrDefTitle. \n");
      queryBuilder.append("?attrDef rm:range ?rangeUrl. \n");
      // query to get multipleFlag of attribute definition.
      queryBuilder.append("OPTIONAL { ?attrDef rm:multiValued ?isMultiValued }\n");
      queryBuilder.append("OPTIONAL { ?rangeUrl rm:valueType  ?valueType }\n");
      // Enum URL, label and value are bound together or not at all. That is why a row with enumUrl
      // and enumLabel can read enumValue without a null check.
      queryBuilder.append("OPTIONAL { ?rangeUrl rm:enumEntries ?enumEntries. ?enumEntries ?enum ?enumUrl . ?enumUrl dc:title ?enumLabel. ?enumUrl rdf:value ?enumValue }\n");
      
      queryBuilder.append(" } \n");
      queryBuilder.append(" ORDER BY ?matchPropUrl \n");
      String queryString = queryBuilder.toString();
      InternalHttpExecutionContext context = getExecutionContext();
      IQueryService queryService = (IQueryService) Activator.getInstance().getService(IQueryService.class);
      QueryParams params = context.getQueryParams();
      // Uses ARQ syntax, scoped to the project, with size -1 and the preauthorized user; the query
      // string itself is attached in the query call.
      params.setSyntax("ARQ").setProjectContext(projUrl);
      params.setSize(-1);
      params.setPreauthorizedUser();
      IServiceResponse queryResponse = queryService.query(params.setQuery(queryString));
      QueryResults queryResults = queryResponse.getAdapter(QueryResults.class);
      if (queryResults != null && queryResults.getResults().size() > 0)
      {
         List<Result> results = queryResults.getResults();
         for (Result res : results)
         {
            String matchingPropUrl = res.getBindingByName("matchPropUrl").getUri();
            // Keeps only properties in the RM attribute namespace or starting with the well-known
            // Identifier definition URI; addCustomAttrs applies the same test when reading values.
            if (!matchingPropUrl.startsWith(XmlNamespaces.RMAttrUris.getURL())
                  && !matchingPropUrl.startsWith(RRMType.WellKnownAttributeDefinition.Identifier.getResource().getURI()))
               continue;
            // The first usable row for a property builds its details; later rows for the same
            // property only contribute enum entries.
            if (!matchingAttrs.containsKey(matchingPropUrl))
            {
               String attrDefUrl = res.getBindingByName("attrDef").getUri();
               String attrDefTitle = res.getBindingByName("attrDefTitle").getLiteral().getContent();
               Binding valueTypeBinding = res.getBindingByName("valueType");
               // A range without a value type skips the whole row, including its enum columns, and
               // the next row for the same property gets another chance to create the details.
               if(valueTypeBinding == null)
                  continue;
               String valueType = valueTypeBinding.getUri();
               
               String type = res.getBindingByName("rangeUrl").getUri();
               Binding isMultiValuedBinding = res.getBindingByName("isMultiValued");
               boolean isMultiValued = false;
               boolean isEnum = false;
               if(isMultiValuedBinding != null){
                  // Boolean of the literal text: true only for "true" in any letter case, false
                  // for anything else.
                  isMultiValued = new Boolean(isMultiValuedBinding.getLiteral().getContent());
               }
               Binding enumUrl = res.getBindingByName("enumUrl");
               // The property counts as an enum when the row that creates its details carries an
               // enum entry.
               if(enumUrl!=null){
                  isEnum = true;
               }
               MatchingAttrDefDetails attrDef = new MatchingAttrDefDetails(attrDefTitle, attrDefUrl, type, valueType, isMultiValued, isEnum);
               matchingAttrs.put(matchingPropUrl, attrDef);
            }
            Binding enumUrl = res.getBindingByName("enumUrl");
            Binding enumLabel = res.getBindingByName("enumLabel");
            Binding enumValue = res.getBindingByName("enumValue");
            // Enum entries of all the project's properties share one map keyed by enum URL, so
            // addCustomAttrs resolves a stored value URI without knowing its property.
            if(enumUrl != null && enumLabel != null){
              PubAttributeTypeEnum attrType = new PubAttributeTypeEnum(enumUrl.getUri(), enumLabel.getLiteral().getContent(), enumValue.getLiteral().getContent());
              projAttrTypeEnums.put(enumUrl.getUri(), attrType);
            }
         }
      }
      // Both maps are stored even when empty, so a project without attribute definitions is not
      // queried again.
      projMatchingAttrDefDetails.put(projUrl, matchingAttrs);
      projAttrTypeEnumDetails.put(projUrl, projAttrTypeEnums);
   }

   /**
    * Cache-only lookup by the exact key, with no last-segment fallback and no fetch.
    */
   public DescribeInfo getDescribeInfo(String id)
   {
      return describeInfoMap.get(id);
   }

   public void putDescribeInfo(String id, DescribeInfo info)
   {
      describeInfoMap.put(id, info);
   }

   /**
    * Describes several resources at once and returns their infos keyed by short id. Cached entries
    * are reused. The rest are split into URIs that uriMap maps, described against the baseline,
    * and the others, described against current data. The two result maps are merged, turned into
    * DescribeInfo objects, enriched from their node entries and handed to the binding loader. Null
    * input, an empty collection and null elements are ignored.
    */
   public Map<String, DescribeInfo> describe(Collection<String> toDescribe) throws Exception
   {
      if (toDescribe == null || toDescribe.isEmpty())
         return Collections.emptyMap();

      String resourcesPrefix = Config.getInstance().getRDMFrontSideURL() + "/resources/";
      Map<String, DescribeInfo> results = new HashMap<>();
      Set<String> snapshotToDescribe = new HashSet<>();
      Set<String> toDescribeCopy = new HashSet<>();
      for (String d : toDescribe)
      {
         if (d == null)
            continue;
         String td = d;
         DescribeInfo info = null;
         // Example with P = <front-side>/resources/: P + "ABC" is looked up as "ABC"; another
         // absolute URL containing ":/" is looked up as given; a bare "ABC" is looked up as "ABC"
         // but described as P + "ABC".
         if (d.startsWith(resourcesPrefix) || d.indexOf(":/") != -1)
         {
            if (d.startsWith(resourcesPrefix))
               info = describeInfoMap.get(d.substring(resourcesPrefix.length()));
            else
               info = describeInfoMap.get(d);
         }
         else
         {
            td = resourcesPrefix + d;
            info = describeInfoMap.get(d);
         }
         if (info == null)
         {
            String resourceUri = getResourceUri(td);
            if (resourceUri.equals(td))
               toDescribeCopy.add(td);
            else
               snapshotToDescribe.add(td);
         }
         else
            results.put(info.id, info);
      }

      // The baseline describe runs first; its map is the base that current-data results are merged
      // into.
      Map<String, DescribeResult> describeResultsMap = QueryServiceUtil.describeWithNodes
      (snapshotToDescribe, snapshotUrl, getDescribeParams(null)).getDescribeResultMap();
      if (!toDescribeCopy.isEmpty())
      {
         Map<String, DescribeResult> tempMap = QueryServiceUtil.describeWithNodes(toDescribeCopy, null, 
               getDescribeParams(null)).getDescribeResultMap();
         // When a key is in both maps, the current-data result wins because it is put last.
         if (!(tempMap == null || tempMap.isEmpty()))
         {
            Map<String, DescribeResult> updatedResultsMap = new HashMap<>();
            updatedResultsMap.putAll(describeResultsMap);
            updatedResultsMap.putAll(tempMap);
            describeResultsMap = updatedResultsMap;
         }
      }
      // The merged map also holds the node entries that resources reference. createDescribeInfo
      // returns null for entries that have no dcterms format and are not bindings, which drops
      // such entries here.
      for (Map.Entry<String, DescribeResult> entry : describeResultsMap.entrySet())
      {
         DescribeInfo info = createDescribeInfo(entry.getKey(), null, describeResultsMap);
         if (info != null)
         {
            // Node-typed entries are the attribute-value nodes; addDescribeNodeInfo reads their
            // title and description values.
            for (DescribeEntry de : entry.getValue().getDescribeEntryList())
            {
               if (DescribeEntry.BINDING_TYPE.NODE.equals(de.getBindingType()))
                  info.nodes.add(de.getValue());
            }
            addDescribeNodeInfo(describeResultsMap, info);
            results.put(info.id, info);
         }
      }
      // Runs last, so the loader sees every info of this call, cache hits included.
      describeBindings(results);
      return results;
   }
   
   /**
    * Returns a copy of the context's query params, so setting the project here leaves the shared
    * params untouched. The project is contextURL when given, else the execution context's project,
    * else contextProjectUrl; with none of them, no project is set. The user is always the
    * preauthorized one.
    */
   public QueryParams getDescribeParams(String contextURL)
   {
      QueryParams describeParams = getExecutionContext().getQueryParams().copy(new QueryParams());
      String context = contextURL;
      if (context == null)
    	  context = getExecutionContext().getProjectContext();
      String prj = context == null ? getContextProjectUrl() : context;
      if(prj != null){
    	  describeParams.setProjectContext(prj);
      }
      
      describeParams.setPreauthorizedUser();
      return describeParams;
   }
   
   /**
    * Hands the results to BindingInfoLoader, which is created lazily with this execution context.
    */
   private void describeBindings(Map<String, DescribeInfo> results) {
	   if (bLoader == null)
		   bLoader = new BindingInfoLoader(getExecutionContext());
	   bLoader.updateInfo(results);
   }
   
   /**
    * Scans each node named in info.nodes. The entry named hasAttrDef tells which attribute the
    * node's value belongs to, and only the model's title and description are copied, overriding
    * values set by createDescribeInfo. Nodes missing from the map are ignored, and the info is
    * cached again at the end.
    */
   private void addDescribeNodeInfo(Map<String, DescribeResult> describeResultsMap, DescribeInfo info)
   {
      for (String node : info.nodes)
      {
         DescribeResult result = describeResultsMap.get(node);
         if (result != null)
         {
            String nodeName = null;
            String nodeValue = null;
            for (DescribeEntry de : result.getDescribeEntryList())
            {
               if ("hasAttrDef".equals(de.getName()))
                  nodeName = de.getValue();
               else if ("value".equals(de.getName()))
                  nodeValue = de.getValue();
            }
            if (RRMModel.title.getURI().equals(nodeName))
               info.title = nodeValue;
            else if (RRMModel.description.getURI().equals(nodeName))
               info.description = nodeValue;
         }
      }
      putDescribeInfo(info.id, info);
   }

   /**
    * True once a baseline URL is known, whether or not the baseline could be described.
    */
   public boolean hasSnapshot()
   {
      if (snapshotUrl != null)
         return true;
      return false;
   }
   
   /**
    * Builds the context for one request. Conditional headers are removed from the incoming
    * request, then a baseline is taken from snapshotId or baselineURI and loaded if present.
    */
   public PubResourceContext(InternalHttpExecutionContext executionContext) throws Exception
   {
      this.executionContext = executionContext;
      HttpRequest request = this.executionContext.getRequest();
      // Removed before the request is reused, so later internal fetches based on it carry no
      // conditional validators.
      request.removeHeaders("If-None-Match");
      request.removeHeaders("If-Modified-Since");
      snapshotId = RequestUtils.getFirstParameterValue(request, "snapshotId");
      // snapshotId wins over baselineURI and is turned into <baselines URL>/<snapshotId>.
      if (snapshotId == null){
         snapshotUrl = RequestUtils.getFirstParameterValue(request, "baselineURI");
      }
      else
      {
         snapshotUrl = Config.getInstance().getJFSBaselinesUrl() + "/" + snapshotId;
      }

      if (snapshotUrl != null)
      {
         initializeSnapshotInfo(snapshotUrl);
      }
   }

   /**
    * Loads a baseline: records its id and URL, appends baseline=<url> to the Request-URI header,
    * describes the baseline itself, and builds uriMap from its references. It can be called again
    * later; uriMap is replaced each time and stays empty when the baseline describe returns
    * nothing.
    */
   public void initializeSnapshotInfo(String snapshotUrl) throws Exception
   {
      // The id is the last path segment, so ".../baselines/_S1" gives "_S1".
      snapshotId = snapshotUrl.replaceAll(".*/", "");
      this.snapshotUrl = snapshotUrl;
      String requestUri = RequestUtils.getRequestURI(executionContext.getRequest());
      // Appends with '&' when the URI already has a query string, and with '?' otherwise.
      if (requestUri.contains("?"))
         requestUri += "&baseline=" + snapshotUrl;
      else
         requestUri += "?baseline=" + snapshotUrl;

      executionContext.getRequest().setHeader("Request-URI", requestUri);
      uriMap = new HashMap<>();

      // Describes with the execution context itself rather than getDescribeParams, so that
      // method's project selection does not apply.
      Map<String, DescribeResult> describeResultsMap = QueryServiceUtil.describeWithNodes(Arrays.asList(snapshotUrl), null,
            executionContext).getDescribeResultMap();
      DescribeResult describeResult = describeResultsMap.get(snapshotUrl);
      if (describeResult != null)
      {
         snapshotInfo = createDescribeInfo(snapshotUrl, null, describeResultsMap);

         snapshotModificationDate = snapshotInfo.modified;
         for (DescribeEntry reference : describeResult.getDescribeEntries("references"))
         {
            String referenceUri = reference.getValue();
            // Each reference is expected to start with the storage URL; the rest is split on '/'
            // or '?' into namespace, root and revision. Example: <storage>NS/ABC/7 gives NS, ABC
            // and 7, and when NS is the resources namespace, <front-side>/<resources name>/ABC
            // maps to the same URL with ?7 appended. Fewer than three parts throw.
            referenceUri = referenceUri.substring(Config.getInstance().getJFSStorageUrl().length());
            String[] parts = referenceUri.split("[\\/\\?]");
            String namespace = parts[0];
            String root = parts[1];
            String revision = parts[2];
            String prefix = null;
            if (RRCConstants.Service.Folders.getNamespace().equals(namespace))
               prefix = Config.getInstance().getRDMFrontSideURL() + "/" + RRCConstants.Service.Folders.getName() + "/";
            else if (RRCConstants.Service.Resources.getNamespace().equals(namespace))
               prefix = Config.getInstance().getRDMFrontSideURL() + "/" + RRCConstants.Service.Resources.getName() + "/";
            else if (RRCConstants.Service.Tags.getNamespace().equals(namespace))
               prefix = Config.getInstance().getRDMFrontSideURL() + "/" + RRCConstants.Service.Tags.getName() + "/";
            // References from any other namespace add no entry, so those URIs keep resolving to
            // current data.
            if (prefix != null)
            {
               uriMap.put(prefix + root, prefix + root + "?" + revision);
            }
         }
      }
   }

   
   public InternalHttpExecutionContext getExecutionContext()
   {
      return this.executionContext;
   }

   public MetaInfo getMetaInfo(String url)
   {
      return metaInfoMap.get(url);
   }

   private LinkTypeInfo getLinkTypeInfo(String url)
   {
      return linkTypeInfoMap.get(url);
   }

   /**
    * Returns the baseline-revision URI for a mapped URI, otherwise the input unchanged; callers
    * compare the two to decide whether to pass the baseline.
    */
   private String getResourceUri(String originalUri)
   {
      String resourceUri = uriMap.get(originalUri);
      if (resourceUri == null)
         return originalUri;
      return resourceUri;
   }

   /**
    * Builds a DescribeInfo for one URI from a describe map that must also contain the
    * attribute-value nodes the URI references. Returns null when the URI has no result, when a
    * non-binding has no dcterms format, or when a binding's bound artifact cannot be described. A
    * later exception is logged, and the partly filled info is still cached and returned.
    */
   private DescribeInfo createDescribeInfo(String uri, String contextUrl, Map<String, DescribeResult> describeResultsMap)
   {
      DescribeResult r = describeResultsMap.get(uri);
      if (r == null){
         return null;
      }

      DescribeInfo info = new DescribeInfo();
      DescribeEntry module = null;
      try
      {
         DescribeEntry type = r.getFirstDescribeEntryNS("type", "http://www.w3.org/1999/02/22-rdf-syntax-ns#");
         if (type != null)
            info.type = type.getValue();
         boolean isBinding = false;
         boolean hasBoundArtifact = false;
         // A module entry marks the resource as a binding unless it is a view; a binding may name
         // its core artifact through boundArtifact.
         module = r.getFirstDescribeEntryNS("module", XmlNamespaces.RRS30.getURL());
         if (module != null & !View.VIEW_TYPE.equals(info.type))
         {
            isBinding = true;
            DescribeEntry bound = r.getFirstDescribeEntryNS("boundArtifact", XmlNamespaces.RRS30.getURL());
            if (bound != null)
            {
               info.getModuleContext().boundUri = bound.getValue();
               hasBoundArtifact = true;
            }
         }
         if (!isBinding)
         {
            DescribeEntry e = r.getFirstDescribeEntryNS("format", "http://purl.org/dc/terms/");
            if (e == null)
               return null;
         }
         else
         {
            if (hasBoundArtifact)
            {
               // The bound core is described, or taken from the cache, by its last segment. A copy
               // is used so that setting the binding's id and uri below does not change the cached
               // core entry.
               info = getDescribeInfo(info.getModuleContext().boundUri.replaceFirst(".*/", ""), true);
               if (info == null)
                  return null;
               info = DescribeInfoFactory.copy(info);
            }
         }
         // The id is the URI's last path segment; it is also the describeInfoMap key used at the
         // end.
         info.id = uri.replaceFirst(".*/", "");
         info.uri = uri;
         
         DescribeEntry wrappedResourceURI = r.getFirstDescribeEntryNS(RRMWrapperResource.wrappedResourceURI.getLocalName(), XmlNamespaces.RRS30.getURL());
         if (wrappedResourceURI != null) {
           info.wrappedResourceURI = wrappedResourceURI.getValue();
         }
         
         DescribeEntry wrappedResourceRevisionURI = r.getFirstDescribeEntryNS(RRMWrapperResource.wrappedResourceRevisionURI.getLocalName(), XmlNamespaces.RRS30.getURL());
         if (wrappedResourceRevisionURI != null) {
           info.wrappedResourceRevisionURI = wrappedResourceRevisionURI.getValue();
         }
         
         DescribeEntry projectURL = r.getFirstDescribeEntryNS(JFSFoundationVocabulary.resourceContext.getLocalName(), XmlNamespaces.Jfs.getURL());
        
         if (module != null)
         {
        	 info.getModuleContext().moduleUri = module.getValue();
         }

         // Binding takes precedence. Otherwise a structure entry makes the info a Module, and
         // anything else is Core.
         if (isBinding)
            info.infoType = InfoType.Binding;
         else
         {
            DescribeEntry struct = r.getFirstDescribeEntryNS("structure", XmlNamespaces.RRS30.getURL());
            if (struct != null)
               info.infoType = InfoType.Module;
            else
               info.infoType = InfoType.Core;
         }
         // ETL links-only mode skips this whole block, leaving etag, project, dates, creator and
         // tags unset.
         if (!isETLLinkOnlyMode()){
        	 DescribeEntry dEntry = r.getFirstDescribeEntryNS("etag", "http://galbenia.net/xmlns/foundation/1.0/");
        	 if(dEntry != null && !PublishService.isNullOrEmpty(dEntry.getValue())){
        		 info.eTag = dEntry.getValue();
        		 // Quote characters are stripped, so an etag written as "abc" with quotes is
        		 // stored as abc.
        		 info.eTag = info.eTag.replaceAll("\"", "");
        	 }
        	 // resourceContext is required here; if it is absent, the call throws and the catch
        	 // below handles it.
        	 info.projectArea = r.getFirstDescribeEntry("resourceContext").getValue();
        	 info.projectAreaId = null;
        	 try
         	{
        		 // projectAreaId is the project URI's last segment, or empty when the URI cannot
        		 // be parsed.
        		 info.projectAreaId = URIUtil.parse(info.projectArea).toLastSegment();
         	}
        	 catch (Exception e)
         	{
        		 info.projectAreaId = "";
         	}
        	 if (snapshotInfo != null)
        		 info.snapshotId = snapshotInfo.id;
        	 DescribeEntry e;
        	 e = r.getFirstDescribeEntryNS("parent", "http://com.ibm.rdm/navigation#");
        	 info.parentFolder = e == null ? null : e.getValue();
        	 // created, modified and creator are required; PubUtils converts both dates to the
        	 // locale format.
        	 info.created = PubUtils.getInstance().convertDateToLocale(r.getFirstDescribeEntryNS("created", "http://purl.org/dc/terms/").getValue());
        	 info.modified = PubUtils.getInstance().convertDateToLocale(r.getFirstDescribeEntryNS("modified", "http://purl.org/dc/terms/").getValue());
        	 info.creator = r.getFirstDescribeEntryNS("creator", "http://purl.org/dc/terms/").getValue();

        	 // Tags are collected only outside ETL mode, and empty values are skipped.
        	 if (isNonEtlMode()){
        		 for ( DescribeEntry tagEntry : r.getDescribeEntriesNS("tag", "http://com.ibm.rdm/navigation#")){
        			 if(tagEntry != null && !PublishService.isNullOrEmpty(tagEntry.getValue())){
        				 info.tags.add(tagEntry.getValue());
        			 }
        		 }
        	 }
         }
         
         DescribeEntry objectType = r.getFirstDescribeEntry("ofType");
         DescribeEntry[] attributeEntries = r.getDescribeEntries("hasAttrVal");
         
         // Runs after projectArea is set, because the per-project attribute definitions are looked
         // up by it.
         addCustomAttrs(info, r);
        
         HashMap<String, List<DescribeEntry>> attribs = new HashMap<>();
         String artifactFormat = "";
         // Title, description and identifier come first from dcterms; attribute values below
         // override them when present.
         DescribeEntry titleEntry = r.getFirstDescribeEntryNS(DC.title.getLocalName(), "http://purl.org/dc/terms/");
         if (titleEntry != null)
        	 info.title = titleEntry.getValue();
         DescribeEntry descEntry = r.getFirstDescribeEntryNS(DC.description.getLocalName(), "http://purl.org/dc/terms/");
         if (descEntry != null)
        	 info.description = descEntry.getValue();
         DescribeEntry identifierEntry = r.getFirstDescribeEntryNS(DC.identifier.getLocalName(), "http://purl.org/dc/terms/");
         if (identifierEntry != null)
        	 info.identifier = identifierEntry.getValue();
         
         DescribeEntry artifiactFormatEntry = r.getFirstDescribeEntry(RRMType.WellKnownAttributeDefinition.ArtifactFormat.getResource().getLocalName());
         if (artifiactFormatEntry != null){
        	 // Keeps the part after '#', so "...#Text" gives "Text"; without a '#', the whole
        	 // value is kept.
        	 artifactFormat = artifiactFormatEntry.getValue().substring(artifiactFormatEntry.getValue().indexOf("#") + 1);
         }
         
         DescribeEntry primaryTextEntry = r.getFirstDescribeEntryNS(RRMType.WellKnownAttributeDefinition.PrimaryText.getResource().getLocalName(), RRMType.WellKnownAttributeDefinition.PrimaryText.getResource().getNameSpace());
         if(primaryTextEntry != null)
        	 info.primaryText = primaryTextEntry.getValue();
         
         IProjectTypeSystemProvider typeSystemProvider = (IProjectTypeSystemProvider)Activator.getInstance().getService(IProjectTypeSystemProvider.class);
         // The project comes from the resourceContext entry and must be present;
         // checkForNullOrEmpty checks it before the type system is fetched.
         String value = projectURL.getValue();
         PublishServiceUtil.checkForNullOrEmpty(value, true);
         IProjectTypeSystem typeSystem = typeSystemProvider.getProjectTypesystem(value);
         Resource artifactFormatDefinition = null;
         Resource titleDefinition = null;
         Resource descriptionDefinition = null;
         Resource identifierDefinition = null;
         Resource primaryTextDefinition = null;
         // If a well-known definition lookup fails, the failure is logged and that definition and
         // the ones after it stay null.
         try
         {
        	 artifactFormatDefinition = typeSystem.getWellKnownAttributeDefinition(RRMType.WellKnownAttributeDefinition.ArtifactFormat);
        	 titleDefinition = typeSystem.getWellKnownAttributeDefinition(RRMType.WellKnownAttributeDefinition.Title);
        	 descriptionDefinition = typeSystem.getWellKnownAttributeDefinition(RRMType.WellKnownAttributeDefinition.Description);
        	 identifierDefinition = typeSystem.getWellKnownAttributeDefinition(RRMType.WellKnownAttributeDefinition.Identifier);
        	 primaryTextDefinition = typeSystem.getWellKnownAttributeDefinition(RRMType.WellKnownAttributeDefinition.PrimaryText);
         }
         catch (Exception e1){
        	 PublishService.logger.warn(e1.getMessage(), e1);
         }
         // Each hasAttrVal entry names a node in describeResultsMap whose hasAttrDef says which
         // attribute it holds. Well-known definitions fill format, title, description, identifier
         // and primary text. Identifier and every other attribute are also grouped by definition
         // URI in attribs, keeping repeated values in order. Entries without a value are skipped.
         for(DescribeEntry attribEntry: attributeEntries){
        	 DescribeResult attributeInfo = describeResultsMap.get(attribEntry.getValue());
        	 DescribeEntry attributeType = attributeInfo.getFirstDescribeEntry("hasAttrDef");
        	 DescribeEntry attributeValue = attributeInfo.getFirstDescribeEntry("value");
        	 if (attributeValue != null)
        	 {
        		 if(attributeType.getValue().equals(artifactFormatDefinition.getURI())){
        			 artifactFormat = attributeValue.getValue().substring(attributeValue.getValue().indexOf("#") + 1);
        		 }
        		 else if(attributeType.getValue().equals(titleDefinition.getURI())){
        			 info.title = attributeValue.getValue();
        		 }
        		 else if(attributeType.getValue().equals(descriptionDefinition.getURI())){
        			 info.description = attributeValue.getValue();
        		 }
        		 else if(attributeType.getValue().equals(identifierDefinition.getURI())){
        			 info.identifier = attributeValue.getValue();
        			 List<DescribeEntry> desEntries = attribs.get(attributeType.getValue());
        			 if (desEntries == null)
        			 {
        				 desEntries = new ArrayList<>(1);
        				 attribs.put(attributeType.getValue(), desEntries);
        			 }
        			 desEntries.add(attributeValue);
        		 }
        		 else if(attributeType.getValue().equals(primaryTextDefinition.getURI())){
        			 info.primaryText = attributeValue.getValue();
        		 }
        		 else{
        			 List<DescribeEntry> desEntries = attribs.get(attributeType.getValue());
        			 if (desEntries == null){
        				 desEntries = new ArrayList<>(1);
        				 attribs.put(attributeType.getValue(), desEntries);
        			 }
        			 desEntries.add(attributeValue);
        		 }
        	 }
         }
         // Object-type data is skipped in ETL links-only mode. For view URIs, a fresh module
         // context holding only the module URI replaces any earlier one.
         if (objectType != null && !isETLLinkOnlyMode())
         {
        	 if (LegacyPublishService.isViewUri(info.uri))
        	 {
        		 String moduleUrl = null;
        		 if (module != null)
        			 moduleUrl = module.getValue();
        		 info.moduleContext = new ModuleContext();
        		 info.moduleContext.moduleUri = moduleUrl;
        	 }
        	 // The grouped attributes are stored under the object-type URI.
        	 info.attributes.put(objectType.getValue(), attribs);
        	 String key = objectType.getValue();
        	 // The object type is described once per context, through attrDescribesCache, to get
        	 // its title and roles. A failure is logged and leaves objectType unset.
        	 if (key != null && !key.equals("GridView"))
        	 {
        		 Map<String, DescribeResult> describe = null;
        		 DescribeResult describeResult = null;
        		 try
        		 {
        			 describeResult = attrDescribesCache.get(key);
        			 if(describeResult == null) {
        				 describe = QueryServiceUtil.describe(key, getDescribeParams(contextUrl)).getDescribeResultMap();
						describeResult = describe.get(key);
        				 if(describeResult != null)
        					 	attrDescribesCache.put(key, describeResult);
        			 }
        			 if (describeResult != null)
        			 {
        				 DescribeEntry title = describeResult.getFirstDescribeEntry("title");
        				 if (title != null)
        					 info.objectType = title.getValue();
        				 for (DescribeEntry role : describeResult.getDescribeEntries("objectTypeRole"))
        				 {
        					 if (role != null)
        						 info.objectTypeRoles.add(role.getValue());
        				 }
        			 }
        		 }
        		 catch (Exception ex){
        			 PublishService.logger.error(new StringBuilder("Describe failed for URIs:").append(key).toString(),
            				 ex);
        		 }
        	 }
         }
         // Bindings with a bound artifact keep the core's format. Otherwise format is
         // artifactFormat, which starts as an empty string, so a resource with no format attribute
         // gets "".
         if (!hasBoundArtifact)
         {
        	 if (artifactFormat != null)
        		 info.format = artifactFormat;
        	 else if (View.VIEW_TYPE.equals(info.type))
        		 info.format = RRMType.ArtifactFormats.Collection.name();
         }
      }
      catch (Exception e)
      {
         PublishService.logger.error(new StringBuilder("DESCRIBE failure for the following resource : ").append(uri).toString(), e);
      }

      // Caches under the short id even when an exception occurred above.
      putDescribeInfo(info.id, info);
      return info;
   }

   /**
    * Adds one PubCustomAttrDetails for each stored value of each matching property of the info's
    * project. When setAttributes chose attributes, only definitions whose UUID (taken from the
    * definition URI) is in that set are kept. Values are found by the property's last path
    * segment, so .../attrs/priority reads entries named priority. An enum value is resolved by its
    * URI to a label and value, which stay null when unknown.
    */
   private void addCustomAttrs(DescribeInfo info, DescribeResult r)
   {
	   // For linksOnly optimizations, we will request a list of attributes that we want... if we don't do this, we give ALL
	   // which affects 'just' link performance.
	   Set<String> requestedAttributes = getAttributes(Set.class);
	   Map<String, MatchingAttrDefDetails> matchingAttrDefDetailsMap = getMatchingAttrDefDetails(info.projectArea);
	   Map<String, PubAttributeTypeEnum> attrTypeEnumDetails = getAttrTypeEnumDetails(info.projectArea);
	   
	   for (String matchingPropUrl : matchingAttrDefDetailsMap.keySet())
	   {
		   MatchingAttrDefDetails matchingAttrDefDetails = matchingAttrDefDetailsMap.get(matchingPropUrl);
		   if (matchingAttrDefDetails == null)
			   continue;
	       // When attributes were requested, skip the ones that were not
		   if(requestedAttributes != null && !(requestedAttributes.contains(PubUtils.getInstance().getUUIDFromURL(matchingAttrDefDetails.getUri()))))
			   continue;
		   // Repeats the loader's namespace test; every key the loader stored already passes it.
		   if (matchingPropUrl.startsWith(XmlNamespaces.RMAttrUris.getURL())
	           || matchingPropUrl.startsWith(RRMType.WellKnownAttributeDefinition.Identifier.getResource().getURI()))
		   {
			   DescribeEntry[] customAttrValBindings = r.getDescribeEntries(matchingPropUrl.substring(matchingPropUrl.lastIndexOf('/') + 1));
			   for (DescribeEntry customAttrValBinding : customAttrValBindings)
			   {
		            if (customAttrValBinding == null)
		               continue;
		            String attrVal = customAttrValBinding.getValue();
		            String enumLabel = null;
		            String enumValue = null;
		            if(matchingAttrDefDetails.isEnum()){
		               PubAttributeTypeEnum pubAttributeTypeEnum = attrTypeEnumDetails.get(attrVal);
		               if(pubAttributeTypeEnum !=null){
		            	   enumLabel = pubAttributeTypeEnum.getLabel();
		            	   enumValue = pubAttributeTypeEnum.getValue();
		               }
		            }
            
		            PubCustomAttrDetails customAttrDetails = new PubCustomAttrDetails(matchingAttrDefDetails.getLabel(), 
		                  matchingAttrDefDetails.getUri(), matchingAttrDefDetails.getType(), matchingAttrDefDetails.getValueType(), attrVal, enumLabel, enumValue, 
		                  matchingAttrDefDetails.isMultiValued(), matchingAttrDefDetails.isEnum());
		            info.customAttrs.add(customAttrDetails);
			   }
		   }
	   }
   }
   
   /**
    * Returns cached project metadata or, with fetchOnDemand, reads the project area through
    * IProjectAreaService and caches its name and description.
    */
   public MetaInfo getProjectInfo(String projectAreaUri, boolean fetchOnDemand) throws Exception
   {
	   MetaInfo info = getMetaInfo(projectAreaUri);
	   if (info == null && fetchOnDemand)
	   {
		   IProjectAreaService projectService = (IProjectAreaService) Activator.getInstance().getService(IProjectAreaService.class);
		   JFSProjectAreaResource project = projectService.getProjectArea(getExecutionContext(), projectAreaUri);

		   info = new MetaInfo();
		   info.uri = projectAreaUri;
		   info.title = project.getName();
		   info.description = project.getDescription();

		   metaInfoMap.put(projectAreaUri, info);
	   }
	   return info;
   }
   
   /**
    * Describes the folder against the baseline only when uriMap maps it; snapshotInfo is then set,
    * because uriMap gains entries only after the baseline was described. A folder without a
    * describe result returns null and is not cached. A title is required; a description is
    * optional.
    */
   public MetaInfo getFolderInfo(String folderUri, boolean fetchOnDemand) throws Exception
   {
      MetaInfo info = getMetaInfo(folderUri);
      if (info == null && fetchOnDemand)
      {
         DescribeResult result = QueryServiceUtil.describe(folderUri, getResourceUri(folderUri).equals(folderUri) ? null : snapshotInfo.uri, executionContext).getFirstDescribeResult();
         if (result != null)
         {
            info = new MetaInfo();
            info.uri = folderUri;
            info.title = result.getFirstDescribeEntryNS("title", "http://purl.org/dc/terms/").getValue();
            DescribeEntry e = result.getFirstDescribeEntryNS("description", "http://purl.org/dc/terms/");
            info.description = e == null ? null : e.getValue();
            metaInfoMap.put(folderUri, info);
         }
      }
      return info;
   }

   /**
    * Returns cached tag metadata first, then describes the missing tag URIs in one call and caches
    * each. The baseline is used when the info carries a snapshot id. Title and scope are required
    * for each described tag, and tags absent from the describe result are left out.
    */
   public List<MetaInfo> getTagInfos(DescribeInfo info) throws Exception
   {
      List<MetaInfo> tags = new ArrayList<>();
      List<String> toDescribe = new ArrayList<>();
      for (String uri : info.tags)
      {
         MetaInfo tag = getMetaInfo(uri);
         if (tag == null)
            toDescribe.add(uri);
         else
            tags.add(tag);
      }
      if (!toDescribe.isEmpty())
      {
         for (Map.Entry<String, DescribeResult> tag : QueryServiceUtil.describe(toDescribe, info.snapshotId == null ? null : snapshotInfo.uri, executionContext).getDescribeResultMap().entrySet())
         {
            DescribeResult r = tag.getValue();

            MetaInfo tagInfo = new MetaInfo();
            tagInfo.uri = tag.getKey();
            tagInfo.title = r.getFirstDescribeEntryNS("title", "http://purl.org/dc/terms/").getValue();
            DescribeEntry e = r.getFirstDescribeEntryNS("description", "http://purl.org/dc/terms/");
            tagInfo.description = e == null ? null : e.getValue();
            tagInfo.scope = r.getFirstDescribeEntryNS("scope", "http://com.ibm.rdm/navigation#").getValue();

            metaInfoMap.put(tagInfo.uri, tagInfo);
            tags.add(tagInfo);
         }
      }
      else
         return tags;
      return tags;
   }

   /**
    * Returns cached link-type info, or describes the type using resourceContext, else
    * contextProjectUrl, as the project. sameAs is normalised to an enum name: absent gives Link,
    * an OSLC well-known URI gives its OSLCLinkType name, another known URI gives the matching RRM
    * link type, and an unknown URI gives Link. Labels for both directions are optional.
    */
   public LinkTypeInfo getLinkTypeInfo(String typeUri, String resourceContext, boolean fetchOnDemand) throws Exception
   {
      LinkTypeInfo info = getLinkTypeInfo(typeUri);
      if (info == null && fetchOnDemand)
      {
         // Uses the baseline only for mapped URIs; uriMap entries imply snapshotInfo is set.
         String uri = getResourceUri(typeUri).equals(typeUri) ? null : snapshotInfo.uri;
         String prj = resourceContext == null ? getContextProjectUrl() : resourceContext;
         RestParams restParams = executionContext.getRestParams();
         if(prj != null){
        	 restParams.setProjectContext(prj);
         }
         restParams.setPreauthorizedUser();
         DescribeResult result = QueryServiceUtil.describe(typeUri, uri, restParams).getFirstDescribeResult();

         if (result != null)
         {
            info = new LinkTypeInfo();
            info.uri = typeUri;
            info.title = result.getFirstDescribeEntryNS("title", "http://purl.org/dc/terms/").getValue();

            DescribeEntry e = result.getFirstDescribeEntryNS("sameAs", "http://www.w3.org/2002/07/owl#");
            String sameAsUri = e == null ? null : e.getValue();
            if (sameAsUri == null)
            {
               info.sameAs = RRMType.WellKnownLinkType.Link.name();
            }
            else
            {
               OSLCLinkType lnkType = OSLCLinkType.findWellKnownType(sameAsUri);
               info.sameAs = lnkType == null ? null : lnkType.name();
               if (info.sameAs == null){
            	   RRMType.WellKnownLinkType linkType = RRMType.WellKnownLinkType.findWellKnownLinktType(sameAsUri);
            	   if (linkType == null)
            		   linkType = RRMType.WellKnownLinkType.Link;
            	   info.sameAs = linkType.name();
               }
            }
            e = result.getFirstDescribeEntryNS("subjectToObjectLabel", "http://www.ibm.com/xmlns/rdm/rdf/");
            info.subjectToObjectLabel = e == null ? null : e.getValue();
            e = result.getFirstDescribeEntryNS("objectToSubjectLabel", "http://www.ibm.com/xmlns/rdm/rdf/");
            info.objectToSubjectLabel = e == null ? null : e.getValue();

            linkTypeInfoMap.put(typeUri, info);
         }
      }
      return info;
   }

   /**
    * Resolves each attribute-definition URL to a label, short id and value type, caching by the
    * URL's last segment. The definition is described for its title, then its range is described
    * for valueType. A URL whose describe fails is logged and left out, so the returned map may
    * hold fewer entries than urls.
    */
   public Map<String, PubAttributeDefinition> getAttributeInfo(String... urls){

      PubAttributeDefinition attribute = null;
      HashMap<String, PubAttributeDefinition> attributes = new HashMap<>();

      //cache the attribute definition, which is a link to a vocabulary term
      for (String url : urls)
      {
         String uri = url.substring(url.lastIndexOf('/') + 1);
         if (attributesCache.containsKey(uri))
         {
            attributes.put(uri, attributesCache.get(uri));
         }
         else
         {
            List<String> resourceURLs = Arrays.asList(url);
            Map<String, DescribeResult> describe = null;
            DescribeResult describeResult = null;
            try
            {
               describe = QueryServiceUtil.describe(resourceURLs, getExecutionContext()).getDescribeResultMap();
               describeResult = describe.get(url);
               String label = describeResult.getFirstDescribeEntry("title").getValue();
               String type = null;

               while (type == null)
               {
                  if (describeResult.getFirstDescribeEntry("type").getValue().endsWith("AttributeDefinition"))
                  {
                     String range = describeResult.getFirstDescribeEntry("range").getValue();
                     resourceURLs = Arrays.asList(range);
                     describe = QueryServiceUtil.describe(resourceURLs, getExecutionContext()).getDescribeResultMap();
                     describeResult = describe.get(range);
                     try
                     {
                        //if object type is a label from a vocabulary term
                        type = describeResult.getFirstDescribeEntry("valueType").getValue();
                     }
                     catch (NullPointerException e)
                     {
                        type = null;
                        continue;
                     }
                  }
               }

               attribute = new PubAttributeDefinition(label, uri, type);
               attributes.put(uri, attribute);
               attributesCache.put(uri, attribute);
            }
            catch (Exception e)
            {
               PublishService.logger.warn(e.getMessage(),e);
            }
         }
      }
      return attributes;
   }

   /**
    * POSTs the query as UTF-8 text/plain to url, forwarding the incoming request through passThru
    * with name and extraHeaders, then reads the RDF reply. Each resource with hasAttribute becomes
    * a PubObjectTypes keyed by its local name, with its title; with describeAttributes, its
    * attributes are resolved through getAttributeInfo. Returns null on 410 and throws RRSException
    * on any other non-200 status.
    */
   public Map<String, PubObjectTypes> getPostResources(String url, String query, String name, Map<String, String> extraHeaders, boolean describeAttributes) throws Exception
   {

      Map<String, PubObjectTypes> objectTypes = new HashMap<>();
      HttpPost post = new HttpPost(url);
      RMRestClientBridge.passThru(post, executionContext.getRequest(), name, extraHeaders);

      ByteArrayEntity ba = new ByteArrayEntity(query.getBytes(Charsets.UTF_8));
      ba.setContentType(HttpContentTypes.TextPlain.getMimeType());
      post.setEntity(ba);

      HttpResponse internalResponse = RMRestClientBridge.dispatch(post, RMRestClientBridge.createEmptyResponse());

      if (internalResponse.getStatusLine().getStatusCode() != 200)
      {
         if (internalResponse.getStatusLine().getStatusCode() == 410)
            return null;
         else{
            throw new RRSException(internalResponse.getStatusLine().getReasonPhrase());
         }
      }

      Model model = ModelFactory.createDefaultModel();
      InputStream in = internalResponse.getEntity().getContent();
      // Jena reads the body with a null base URI in its default RDF/XML syntax.
      model.read(in, null);

      ResIterator iter = model.listResourcesWithProperty(RRMType.hasAttribute);
      while (iter.hasNext())
      {
         Resource hasAttributeResource = iter.next();
         String objectUri = hasAttributeResource.getLocalName();
         String title = hasAttributeResource.getProperty(RRMType.title).getString();

         if (describeAttributes)
         {
            StmtIterator stmtIterator = hasAttributeResource.listProperties(RRMType.hasAttribute);

            Map<String, PubAttributeDefinition> attributes = new HashMap<>();

            while (stmtIterator.hasNext())
            {
               Statement hasPropertyStatement = stmtIterator.next();
               attributes.putAll(getAttributeInfo(((Resource)hasPropertyStatement.getObject()).getURI()));
            }
            objectTypes.put(objectUri, new PubObjectTypes(objectUri, title, attributes));
         }
         else{
            objectTypes.put(objectUri, new PubObjectTypes(objectUri, title));
         }
      }
      return objectTypes;
   }

   /**
    * GETs the resource as the preauthorized user and parses it to DOM; a missing response or body
    * is logged and gives null.
    */
   public Document getResourceDocument(String uri, List<Header> extraHeaders) throws Exception
   {
	  Document resourceDOM  = null;
      RestParams params = new RestParams().setPreauthorizedUser();
      IServiceRequest isr = IRestClient.GET.create(params.setURI(uri));
      IServiceResponse response = isr.execute();
      InputStream stream = null;
      if (response != null && (stream = response.getAdapter(InputStream.class)) != null){
    	  resourceDOM = PublishServiceUtil.loadDOMInputStream(stream);
    	  return resourceDOM;
      }
      else
      {
		  PublishService.logger.error(
					new StringBuilder("GET failure for the following resource : ").append(uri).toString(),
					new RRSException("Null response"));
		  return null;
      }
   }
   
   /**
    * GETs the view, using its baseline-revision URI when mapped, and parses the body as query
    * results. A 410 gives null without logging; any other non-200 code is logged and gives null.
    * The finally block finalizes the response on every path, early returns included.
    */
   public QueryResults getViewResults(String uri) throws Exception
   {
       HttpClientWrapperService httpClient = (HttpClientWrapperService) executionContext.getClientWrapper();
       HttpResponse internalResponse = httpClient.getResource(getResourceUri(uri), executionContext.getRequest());
       try{
           if (internalResponse.getStatusLine().getStatusCode() != 200)
           {
              if (internalResponse.getStatusLine().getStatusCode() == 410)
                 return null;
              else
              {
	             PublishService.logger.error(
	                   new StringBuilder("GET failure for the following resource : ").append(uri).toString(),
	                   new RRSException(internalResponse));
	             return null;
              }
           }
    	   InputStream inputStream = internalResponse.getEntity().getContent();
           QueryResultsParser qp = new QueryResultsParser(inputStream);
           QueryResults rawResults = qp.getQueryResults();
           return rawResults;
        } finally{
           httpClient.finalizeResponse(internalResponse);
        }
   }
   public Document getResourceDocument(String uri) throws  Exception{
	   return getResourceDocument(uri, null);
   }
   
  /**
   * Renders with the info's uri, format and eTag and the context's baseline.
   */
  public String generateImageRendering(DescribeInfo info){
	  return generateImageRendering(info.uri, info.format, info.eTag, snapshotUrl);
  }
  
  /**
   * Harvests the given id into loaded, then reads the first attribute node of the document's first
   * rm:boundArtifact and keeps its last path segment. Returns "" when there is no bound artifact
   * or anything fails. Expects a short id, since loaded is keyed by last segment.
   */
  public String getCoreId(String uri) {
	  String [] Ids = new String [1];
	  Ids[0] = uri;
	  String coreuri = "";
	  try {
		  startHarvesting(Ids);
		NodeList nodeList = PublishServiceUtil.xPathQuery(loaded.get(uri), "/rdf:RDF/rm:Artifact/rm:boundArtifact");
		if(nodeList!= null && nodeList.getLength() > 0){
			coreuri = nodeList.item(0).getAttributes().item(0).getNodeValue(); 
			coreuri = coreuri.substring(coreuri.lastIndexOf("/") + 1);
		}
	} catch (Exception e) {
		PublishService.logger.warn(e.getMessage(),e);
	}
	  return coreuri;
  }
  
  /**
   * Builds the converter render URL. For a binding, the core id replaces the binding id in the URL
   * and no revision is sent; otherwise revision=<eTag> is added. Example: uri .../resources/B1
   * with core C9 and format F gives
   * ...render?resourceURL=.../resources/C9&contentType=%23F&doSuppressHtmlCreation=true&private=true&accept=*,
   * with &snapshotUri=... inserted before &private when a baseline is given.
   */
  public String generateImageRendering(String uri, String format, String eTag, String snapshotUrl){
	  String Id, coreuri = "";
	  if(uri != null){
		  Id = uri.substring(uri.lastIndexOf("/") + 1);
		  coreuri = getCoreId(Id);
		  if(!coreuri.matches("")){
			  // replaceAll treats the id as a regular expression and replaces every occurrence in
			  // the URI.
			  uri = uri.replaceAll(Id, coreuri);
		  }
	  }
	  StringBuffer renderImg = new StringBuffer(Config.getInstance().getRDMFrontSideURL());	  
	  renderImg.append("/");
	  renderImg.append(RRCConstants.Service.ConverterProxy.getName());
	  renderImg.append("/render?resourceURL=");
	  renderImg.append(uri);
	  // %23 is the URL-encoded '#' placed in front of the format.
	  renderImg.append("&contentType=%23");
	  renderImg.append(format);
	  if(coreuri.matches("")){
		  renderImg.append("&revision=");
		  renderImg.append(eTag);
	  }
	  renderImg.append("&doSuppressHtmlCreation=true");
	  if(snapshotUrl != null){
		  renderImg.append("&snapshotUri=");
		  renderImg.append(snapshotUrl);
	  }
	  renderImg.append("&private=true&accept=*");

	  return renderImg.toString();
	}
  
  /**
   * Fetched once per context, archived projects included, then filtered; later calls return the
   * same list object.
   */
  public List<JFSProjectAreaResource> getNonArchivedProjects() throws Exception
  {
	  if (nonArchivedProjectAreasList != null)
		  return nonArchivedProjectAreasList;
	  
	  nonArchivedProjectAreasList = new ArrayList<JFSProjectAreaResource>();
	  IProjectAreaService projectService = (IProjectAreaService) Activator.getInstance().getService(IProjectAreaService.class);
	  List<JFSProjectAreaResource> projectAreas = projectService.getProjectAreasIncludeArchived(getExecutionContext());
	  
	  for(JFSProjectAreaResource jfsProjectAreaResource : projectAreas)
	  {
		  if(!jfsProjectAreaResource.isArchived()) 
		  {
			  nonArchivedProjectAreasList.add(jfsProjectAreaResource);
		  }
	  }
	  
	  return nonArchivedProjectAreasList;
  }
  
  /**
   * Loads all projects once. A URL not among them is reported as not archived, and matching is by
   * exact URL string.
   */
  public boolean isArchivedProject(String projectUrl) throws Exception
  {
	  if (allProjectAreasList == null)
	  {
		  getExecutionContext();
		  IProjectAreaService projectService = (IProjectAreaService) Activator.getInstance().getService(IProjectAreaService.class);
		  allProjectAreasList = projectService.getProjectAreasIncludeArchived(getExecutionContext());
	  }
	  
	  for (JFSProjectAreaResource projectArea : allProjectAreasList) 
	  {
		  if (projectArea.getUrl().equals(projectUrl))  
			  return projectArea.isArchived();
	  }
	  
	  return false;
  }
  
  public Map<String, List<ClientLink>> getDerivedLinksMap()
  {
	  return derivedLinksMap;
  }
  
  /**
   * Set before getLinkResults to switch it to the single-query path.
   */
  public void setAllResources(boolean allResources)
  {
      this.allResources = allResources;
  }

  /**
   * Returns link query results whose subject or object is the resource's materialized-view URI.
   * With allResources, every link is queried once and indexed by endpoint in a scrubber map, and
   * later calls only look up. Otherwise one query per resource asks for links with that URI as
   * subject or as object. The baseline applies to both paths when set, and a resource with no
   * links gives an empty list.
   */
  public List<Result> getLinkResults(String resourceUri) throws InvalidQuerySyntax, IOException, InstantiationException, IllegalAccessException
  { 
	  String mvResourceUri = OSLC20ContentHandler.convertViewURIToMaterializedViewURI(resourceUri).toString();
	  
      if (allResources)
      {
          // The map is keyed by token + LINKS; since the token is static, every context asks for
          // the same key.
          SelfAwareLinksMap linksMap = (SelfAwareLinksMap) (Object) ShortLivedAutoScrubber.getMap(getToken() + LINKS, SelfAwareLinksMap.class);
          if (linksMap == null || linksMap.requiresInitialization())
          {
              StringBuilder sparql = new StringBuilder();
              sparql.append("PREFIX jazz: <http://galbenia.net/xmlns/foundation/1.0/>\n");
              sparql.append("PREFIX xsd: <http://www.w3.org/2001/XMLSchema#>\n");
              sparql.append("PREFIX dc: <http://purl.org/dc/terms/>\n");
              sparql.append("PREFIX rm: <http://www.ibm.com/xmlns/rdm/rdf/>\n");
              sparql.append("PREFIX rdf: <http://www.w3.org/1999/02/22-rdf-syntax-ns#>\n"); 
              sparql.append("SELECT ?resource ?subject ?object ?predicate ?resourceContext \n");
              sparql.append("WHERE {\n");
              sparql.append("GRAPH ?g {\n");
              sparql.append("?resource rdf:type <http://www.ibm.com/xmlns/rdm/rdf/Link> .\n");
              sparql.append("?resource rdf:subject ?subject .\n");
              sparql.append("?resource rdf:object ?object .\n");
              sparql.append("?resource rdf:predicate ?predicate .\n");
              sparql.append("?resource jazz:resourceContext ?resourceContext .\n");
              sparql.append("}\n");
              sparql.append("}");
             
              QueryParams params = getExecutionContext().getQueryParams().copy(new QueryParams());
              params.setSyntax("ARQ");
              if (snapshotUrl != null)
                  params.setBaseline(snapshotUrl);
              // Pages of 100 with automatic paging off; the loop below fetches each next page
              // itself and indexes every page as it arrives.
              params.setSize(100);
              params.setAutoPage(false);
              params.setPreauthorizedUser();

              IQueryService queryService = (IQueryService) Activator.getInstance().getService(IQueryService.class);
              IServiceResponse queryResponse = queryService.query(params.setQuery(sparql.toString()));
              QueryResults queryResult = queryResponse.getAdapter(QueryResults.class);
              String nextPageUrl = null;
              while (queryResult != null)
              {
                  processLinkQueryResults(queryResult, linksMap);
                    
                  // Get next page.
                  boolean nextPage = false;
                  // Next-page URLs are rebased onto the base query URL. One that starts with the
                  // query service name has that name replaced; any other keeps only its query
                  // string, so "/other?page=2" becomes <base>?page=2.
                  if (queryResult.getNextPageUrl() != null)
                  {
                      nextPage = true;
                      nextPageUrl = queryResult.getNextPageUrl();
                      if (nextPageUrl.startsWith(RRCConstants.Service.Query.getName()))
                          nextPageUrl = nextPageUrl.replace(RRCConstants.Service.Query.getName(), Config.getInstance().getJFSBaseQueryUrl());
                      else {
                          int index = nextPageUrl.indexOf("?");
                          if (index != -1)
                              nextPageUrl = Config.getInstance().getJFSBaseQueryUrl() + nextPageUrl.substring(index);
                      }
                  }
                  if (nextPage){
                      getExecutionContext();
                      params.setPreauthorizedUser();
                      // Parameters carried in the next-page URL are copied into params before
                      // paging.
                      QueryServiceUtil.addQueryParamsFromUrl(nextPageUrl, params);
                      IServiceResponse response = queryService.page(params.setURIs(new String[] {nextPageUrl}));
                      queryResult = response.getAdapter(QueryResults.class);
                  }
                  else
                      queryResult = null;
              }
          }
          List<Result>results = linksMap.get(mvResourceUri);
          if (results == null)
              results = new ArrayList<>();
          return results;
      }
      else
      {
          // A union of two conditions, links whose rdf:subject is the URI and links whose
          // rdf:object is the URI, each restricted to the Link type.
          String queryRdfType = "type=<http://www.ibm.com/xmlns/rdm/rdf/Link>";
          StringBuffer queryBuffer = new StringBuffer();
          queryBuffer.append("rdf:subject=<");
          queryBuffer.append(mvResourceUri);
          queryBuffer.append(">");
          queryBuffer.append(" and ");
          queryBuffer.append(queryRdfType);
          queryBuffer.append(" union ");
          queryBuffer.append("rdf:object=<");
          queryBuffer.append(mvResourceUri);
          queryBuffer.append(">");
          queryBuffer.append(" and ");
          queryBuffer.append(queryRdfType);
   
          String[] properties = new String[] {"rdf:subject", "rdf:object", "rdf:predicate", "jazz:resourceContext", "RRS_graph"};
          String[] namespaces = new String[] {"rdf=http://www.w3.org/1999/02/22-rdf-syntax-ns#"};
   
          Map<String, String[]>paramMap = null;
          if (snapshotUrl != null)
          {
              paramMap = new HashMap<>();
              paramMap.put("baseline", new String[]{snapshotUrl});
          }
          QueryResults queryResult = QueryServiceUtil.query(queryBuffer.toString(), properties, namespaces, getExecutionContext(), paramMap, true);
          return queryResult.getResults();
      }
  }
  
  /**
   * Indexes each link result under both its subject and its object URI, so a lookup by either
   * endpoint finds it. A link from a resource to itself is added twice to the same list.
   */
  public void processLinkQueryResults(QueryResults queryResult, SelfAwareLinksMap linksMap){
      List<Result>results = queryResult.getResults();
      for (Result result : results)
      {
          String linkSource = result.getBindingByName("subject").getUri();
          String linkTarget = result.getBindingByName("object").getUri();
          
          List<Result> sourceResult = linksMap.get(linkSource);
          
          if (sourceResult == null)
              sourceResult = new ArrayList<>();
          sourceResult.add(result);
          linksMap.put(linkSource, sourceResult);
          
          List<Result> targetResult = linksMap.get(linkTarget);
          
          if (targetResult == null)
              targetResult = new ArrayList<>();
          targetResult.add(result);
          linksMap.put(linkTarget, targetResult);
      }
  }
  
  /**
   * Returns the slice from start to end of all tracked resource ids, as answered by the shared
   * list's get. The list is built on first use or when it asks for initialization. The ids are the
   * last segments of every member of the current base plus every resource changed by a creation
   * event in the change log. The set has no defined order, but the stored array is fixed, so
   * successive slices stay consistent.
   */
  public String[] getResourceURIs(int start, int end) throws Exception {
      if (resourcesList == null || resourcesList.requiresInitialization()) {
          resourcesList = (SelfAwareResourcesList) (Object) ShortLivedAutoScrubber.getMap(getToken() + RESOURCES, SelfAwareResourcesList.class);
          getExecutionContext();
          ITrackedResourceSetBaseService baseService = (ITrackedResourceSetBaseService) Activator.getInstance().getService(ITrackedResourceSetBaseService.class);
          getExecutionContext();
          ITrackedResourceSetChangeLogService changeLogService = (ITrackedResourceSetChangeLogService) Activator.getInstance().getService(ITrackedResourceSetChangeLogService.class);
          
          String baseUrl = baseService.getCurrentBaseURL();
          
          // The cast requires the base service to return a HashSet.
          HashSet<String> resourceUris = (HashSet<String>) baseService.getAllMembersFromBase(baseUrl);
          List<Resource> changes = changeLogService.getChangeLogEntriesSinceCutoffEvent(null);
          
          Resource currResource = null;
          Iterator<Resource> it = changes.iterator();
          while (it.hasNext()){
              currResource = it.next();
              if (TRS.EventType.CREATION.getURI().equals(currResource.getProperty(RDF.type).getObject().toString())){
                  String uri = currResource.getProperty(TRS.changed).getObject().toString();
                  resourceUris.add(uri);
              }
              
          }
          String[] arrayResources = new String[resourceUris.size()];
          arrayResources = resourceUris.toArray(arrayResources);
          for (int i = 0; i < arrayResources.length; i++) {           
              // Keeps only the last path segment, so ".../resources/ABC" is stored as "ABC".
              arrayResources[i] = arrayResources[i].substring(arrayResources[i].lastIndexOf("/") + 1);
          }
          resourcesList.set(arrayResources);
      }
      return resourcesList.get(start, end);
  }
  
  /**
   * With null, addHistory adds no date or contributor filters.
   */
  public void setHistoryInfo(HistoryInfo historyInfo) {
	  this.historyInfo = historyInfo;
  }
  
  public boolean hasHistoryInfo() {
	  if (historyInfo != null)
		  return true;
	  else 
		  return false;
  }
  
  /**
   * Fetches the artifact's full history and appends one history:changeLog element per change log
   * to element, each with creator, date, origin and one history:changeEntry per change. The URL
   * carries startDate and contributor from historyInfo, and endDate from the snapshot date if
   * known, else from historyInfo. A non-200 reply is logged and adds nothing.
   */
  public void addHistory(String artifactURI, PubElement element) {
	  StringBuilder historyUrl = new StringBuilder();
	  historyUrl.append(Config.getInstance().getRDMFrontSideURL());
	  historyUrl.append("/");
	  historyUrl.append(RRCConstants.Service.History.getName());
	  historyUrl.append("?details=full&uri=");
	  historyUrl.append(artifactURI);
	  if (hasHistoryInfo()) {
		  if (historyInfo.hasStartDate()) {
			  historyUrl.append("&startDate=");
			  historyUrl.append(historyInfo.getStartDate());
		  }
		  // The snapshot date takes precedence over any end date given in historyInfo.
		  if (snapshotModificationDate != null)
			  historyUrl.append("&endDate=").append(snapshotModificationDate);
		  else if (historyInfo.hasEndDate())
			  historyUrl.append("&endDate=").append(historyInfo.getEndDate());
		  if (historyInfo.hasContributorURI()) {
			  historyUrl.append("&contributor=");
			  historyUrl.append(historyInfo.getContributorURI());
		  }
	  }
	  
	  PublishService.logger.debug("Getting history " + historyUrl.toString());
	  
	  // A synthetic OK response and a preauthorized context, built on a GET of the history URL.
	  // They are used only by getHistoryValue, where the comment lookup checks authorization
	  // against them.
	  HttpResponse response = new BasicHttpResponse(new BasicStatusLine(new ProtocolVersion("https", 1, 1), 200, "OK"));
	  HttpRequest request = new BasicHttpRequest(HttpConstants.HttpMethod.GET.toString(), historyUrl.toString());
      InternalHttpExecutionContext context = new InternalHttpExecutionContext(request, response).setPreAuth(true);
      request.addHeader("DoorsRP-Request-Type","private");
      
      InputStream input = null;
      try {
    	// The actual fetch forwards the incoming request through passThru.
    	HttpGet get = new HttpGet(historyUrl.toString()); 
  		RMRestClientBridge.passThru(get, executionContext.getRequest());
  		HttpResponse jfsResponse = RMRestClientBridge.dispatch(get, RMRestClientBridge.createEmptyResponse());  		
  		if (jfsResponse.getStatusLine().getStatusCode() != 200) {
  			PublishService.logger.debug("Get history request returned " + jfsResponse.getStatusLine().getStatusCode());
  			return;
  		}
       input = jfsResponse.getEntity().getContent();
      } catch (IllegalStateException e) {
          PublishService.logger.warn("Unable to get history", e);
      } catch (IOException e) {
          PublishService.logger.warn("Unable to read history", e);
      } catch (Exception e) {
          PublishService.logger.warn("Error while performing GET history", e);
      }   
      
      Model historymodel = RRMRequirements.initialiseRRMModel();
      historymodel.read(input, artifactURI, null);
      
      History history = History.deserializeHistoryFromModel(historymodel);

      PublishService.logger.debug(history.getChangeLogs().size() + " history entries returned");
      
      for (ChangeLog changeLog : history.getChangeLogs()) {
    	  PubElement change = element.addPubElement("history:changeLog", null);
    	  PubElement creator = change.addPubElement("rrm:creator", null);
    	  creator.addPubElement("rrm:about", changeLog.getContributor());
    	  // The contributor URI is written as-is and also resolved to a user name.
    	  String userName = LegacyPublishService.getUserNameFromURL(changeLog.getContributor(), getExecutionContext());
    	  creator.addPubElement("rrm:title", userName);
    	  String dateWithLocation = "";
    	  try {
			// A date that cannot be converted is written as it came.
			dateWithLocation = PubUtils.getInstance().convertDateToLocale(changeLog.getModified());
		} catch (ParseException e1) {
			dateWithLocation = changeLog.getModified();
		}
    	  change.addPubElement("rrm:modified",dateWithLocation);
    	  ChangeLogSource changeLogSource = changeLog.getChangeLogSource();
    	  PubElement changeOrigin = change.addPubElement("history:changeOrigin", null);
    	  changeOrigin.addAttribute("history:changeEvent", changeLogSource.getChangeEvent().name());
    	  changeOrigin.addPubElement("rrm:about", changeLogSource.getSourceUri());
    	  // For module changes, the origin title is "<identifier>: <title>" of the module that the
    	  // artifact's describe info points to. An empty display name, a missing module or any
    	  // failure falls back to the display name.
    	  switch (changeLogSource.getChangeEvent()) {
    	  case MODULE_ARTIFACT:
    		  try {
    			  // An empty display name reaches the fallback through the NullPointerException
    			  // handler; a null one goes on to the module lookup.
    			  if (changeLogSource.getDisplayName() != null && changeLogSource.getDisplayName().equals(""))
    				  throw new NullPointerException();
    			  // The module name is taken from the module URI of the artifact's describe info.
    			  DescribeInfo artifactDescribe = getDescribeInfo(PublishServiceUtil.getIdFromURI(artifactURI), true);
    			  if ((artifactDescribe != null) && (artifactDescribe.getModuleContext().moduleUri != null))
    			  {
    				  DescribeInfo moduleDescribe = getDescribeInfo(PublishServiceUtil.getIdFromURI(artifactDescribe.getModuleContext().moduleUri), true);
    				  if (moduleDescribe != null)
    					  changeOrigin.addPubElement("rrm:title", moduleDescribe.identifier + ": " + moduleDescribe.title);
    			  }
    		  } catch (NullPointerException npe) {
    			  // Missing module information: fall back to the display name.
    			  changeOrigin.addPubElement("rrm:title", changeLogSource.getDisplayName());
    		  } catch (Exception e) {
    			  PublishService.logger.warn("Unable to retrieve module name for history");
    			  changeOrigin.addPubElement("rrm:title", changeLogSource.getDisplayName());
    		  }
    		  break;
    	  default:
    		  changeOrigin.addPubElement("rrm:title", changeLogSource.getDisplayName());
    		  break;
    	  }
    	  for (ChangeEntry changeEntry : changeLog.getChangeEntries()) {
    		  PubElement entry = change.addPubElement("history:changeEntry", null);
    		  entry.addAttribute("history:changeEvent", changeEntry.getChangeEvent().name());
    		  entry.addAttribute("history:eventType", changeEntry.getChangeType().toString());
    		  if (changeEntry.getChangeSubjectTitle() != null)
    			  entry.addPubElement("rrm:title", changeEntry.getChangeSubjectTitle());
    		  else
    			  entry.addPubElement("rrm:title", changeEntry.getChangeEvent().name());
    		  String value = "";
    		  String valueType = "string";
    		  String oldValue = "";
    		  String oldValueType = "string";
    		  // Only removals, modifications and moves have an old value: its title, else the
    		  // resolved previous value, else the previous source URI typed url.
    		  switch (changeEntry.getChangeType()) {
    		  case REMOVED:
    		  case MODIFIED:
    		  case MOVED:
    			  if (changeEntry.getPreviousValueTitle() != null) {
    				  oldValue = changeEntry.getPreviousValueTitle();
    			  } else if (changeEntry.getPreviousValue() != null) {
    				  oldValue = getHistoryValue(response, context, changeEntry, changeEntry.getPreviousValue());
    			  } else if (changeEntry.getPreviousSourceUri() != null) {
    				  oldValue = changeEntry.getPreviousSourceUri();
    				  oldValueType = "url";
    			  }
    			  break;
    		  }    		  
    		  // The new value is its title; else every listed resource, resolved and joined by
    		  // commas; else the resolved value; else the resolved source URI typed url. Example:
    		  // a list of two users gives "Name1,Name2" once the trailing comma is removed.
    		  if (changeEntry.getValueTitle() != null) {
    			  value = changeEntry.getValueTitle();
    		  } else if (changeEntry.getValueResourceList() != null && changeEntry.getValueResourceList().size() > 0) {
    			  StringBuilder changeValue = new StringBuilder();
    			  for (String valueFromList : changeEntry.getValueResourceList()) {
    				  value = getHistoryValue(response, context, changeEntry, valueFromList);
    				  changeValue.append(value);
    				  changeValue.append(",");
    			  }
    			  changeValue.deleteCharAt(changeValue.length() - 1);
    			  value = changeValue.toString();
    		  } else if (changeEntry.getValue() != null) {
    			  value = getHistoryValue(response, context, changeEntry, changeEntry.getValue());
    		  } else if (changeEntry.getSourceUri() != null) {
    			  value = getHistoryValue(response, context, changeEntry, changeEntry.getSourceUri());
    			  valueType = "url";
    		  }
    		  
    		  // oldValue is written only when non-empty; value is always written, empty when no
    		  // case applied.
    		  if (!oldValue.isEmpty()) {
    			  entry.addPubElement("history:oldValue", oldValue).addAttribute("type", oldValueType);
    		  }
    		  
    		  entry.addPubElement("history:value", value).addAttribute("type", valueType);
    	  }
      }
  }
  
  /**
   * Turns a raw history value into display text according to the change's event. The TAG, COMMENT,
   * FOLDER and LINK lookups fall back to the raw value when they fail.
   */
  private String getHistoryValue(HttpResponse response, InternalHttpExecutionContext context, ChangeEntry changeEntry, String valueFromHistory) {
	  String value = "";
	  switch (changeEntry.getChangeEvent()) {
	  case ATTRIBUTE:
		  // User URLs become user names; other values are formatted by their RDF datatype when one
		  // is known.
		  if (valueFromHistory.startsWith(Config.getInstance().getJFSUsersUrl())) {
			  value = LegacyPublishService.getUserNameFromURL(valueFromHistory, getExecutionContext());
		  } else {
			  RDFDatatype type = changeEntry.getValueDataType();
			  if (type != null) {
				  value = PublishServiceUtil.formatAttributeValue(type.getURI(), valueFromHistory);
			  } else {
				  value = valueFromHistory;
			  }
		  }
		  break;
	  case TAG:
		  ArtifactTagger tagger = (ArtifactTagger) Activator.getInstance().getService(ArtifactTagger.class);
		  try {
			Tag tag = tagger.getTag(valueFromHistory, executionContext);
			value = tag.getTitle();
		} catch (Exception e) {
			value = valueFromHistory;
		} 
		  break;
	  case COMMENT:
		  try {
	  		  IPreAuthorizedAuthenticationService authService = (IPreAuthorizedAuthenticationService) Activator.getInstance().getService(IPreAuthorizedAuthenticationService.class);
	          IConfig config = (IConfig) Activator.getInstance().getService(IConfig.class);
	  		  // The RM context root gets a leading '/' if it lacks one, so "rm" becomes "/rm", and
	  		  // is then set as the request context path.
	  		  String ctx = config.getRmURI().toContextRoot();
	  		  if (!ctx.startsWith("/"))
	  			  ctx = new StringBuilder("/").append(ctx).toString();
	  		  HttpGet get = new HttpGet(valueFromHistory); 
	  		  RMRestClientBridge.passThru(get, context.getRequest(), (String) null, (List) null);
	  		  get.getParams().setParameter("com.ibm.team.jfs.request.context.path", ctx);
	  		  // Authentication is added only when the service says the request needs it; the first
	  		  // comment entry's title is the result.
	  		  if (authService.requiresAuthorization(get, context.getResponse())) {  
	  			  authService.authenticateRequest(get, context.getRequest());
	  		  }
	  		  HttpResponse jfsResponse = RMRestClientBridge.dispatch(get, RMRestClientBridge.createEmptyResponse());
			CommentEntry comment = (CommentEntry) RecentFeedsUtil.deserializeCommentEntries(jfsResponse.getEntity().getContent()).get(0);
			value = comment.getTitle();
		} catch (Exception e) {
			value = valueFromHistory;
		}
		  break;
	  case FOLDER:
		  IFolderHelper service = (IFolderHelper) Activator.getInstance().getService(IFolderHelper.class);
		  try {
			Folder folder = service.readFolder(valueFromHistory);
			value = folder.getTitle();
		} catch (Exception e) {
			value = valueFromHistory;
		 }
		  break;
	  case LINK:
		  value = valueFromHistory;
		  String sourceURI = changeEntry.getSourceUri();
		  // Query parameters are cut from the source URI before it is described, so ".../L1?rev=3"
		  // is described as ".../L1".
		  int paramsStart = sourceURI.indexOf('?');
		  if (paramsStart > 0)
			  sourceURI = sourceURI.substring(0, paramsStart);
		  try {
			  //This is a link
  			  Map<String, DescribeResult> describeResultsMap = QueryServiceUtil.describeWithNodes(Arrays.asList(sourceURI), null, getExecutionContext()).getDescribeResultMap();
  			  DescribeResult result = describeResultsMap.get(sourceURI);
  			  // A non-empty link title replaces the raw value.
  			  DescribeEntry linkDescribe = result.getFirstDescribeEntry("title");
  			  if ((linkDescribe != null) && (linkDescribe.getValue() != null) && !linkDescribe.getValue().isEmpty())
  				  value = linkDescribe.getValue();
  		  } catch (Exception e) {
  			  // When the source URI cannot be described, OSLC links (other than References)
  			  // take their label from the target.
  			  String oslcLabel = null;
  			  // Spaces are removed before matching the OSLC type names; References links keep the
  			  // raw value.
  			  String linkType = changeEntry.getChangeSubjectTitle();
  			  //Replace space with an empty string so isOSLCLinkType works
  			  if (linkType != null)
  				  linkType = linkType.replaceAll(" ","");
  			  if (OSLCLinkType.isOSLCLinkType(linkType))
  				  if (!OSLCLinkType.References.name().equals(linkType))
  					  oslcLabel = getOSLCLinkLabel(valueFromHistory);
  			  if (oslcLabel != null)
  				  value = oslcLabel;
  		  }  
		  
		break;
	  default:
		  if (valueFromHistory.startsWith(Config.getInstance().getJFSUsersUrl())) {
			  value = LegacyPublishService.getUserNameFromURL(valueFromHistory, getExecutionContext());
		  } else {
			  RDFDatatype type = changeEntry.getValueDataType();
			  if (type != null) {
				  value = PublishServiceUtil.formatAttributeValue(type.getURI(), valueFromHistory);
			  } else {
				  value = valueFromHistory;
			  }
		  }
	  	  break;
	  }
	  return value;
  }
  
  public boolean isEtlMode()
  {
      return etlMode;
  }
  
  /**
   * True only when both ETL and links-only modes are on.
   */
  public boolean isETLLinkOnlyMode()
  {
      if(etlMode && linksOnlyMode) 
          return true;
      else
          return false;
  }

  public boolean isNonEtlMode() {
	  return !etlMode;
  }
  
  /**
   * The mode flags are read during describes and history building, so they only affect calls made
   * after they are set.
   */
  public void setEtlMode(boolean etlMode)
  {
      this.etlMode = etlMode;
  }

  public boolean isLinksOnlyMode()
  {
      return linksOnlyMode;
  }

  public void setLinksOnlyMode(boolean linksOnlyMode)
  {
      this.linksOnlyMode = linksOnlyMode;
  }

  public boolean outputPtext() {
	  return ptext;
  }

  public void setPtext(boolean processPtext) {
	  this.ptext = processPtext;
  }

  public boolean isNoLinksMode()
  {
      return noLinksMode;
  }

  public void setNoLinksMode(boolean noLinksMode)
  {
      this.noLinksMode = noLinksMode;
  }

  private String[] attributesArray;
  private Set<String> attributesSet;

  /**
   * Null or empty input leaves any earlier selection in place. Otherwise both the array and a set
   * of the same names are stored; addCustomAttrs filters by the set.
   */
  public void setAttributes(String... attribs) {
	  if (attribs == null || attribs.length <= 0)
		  return;
	  attributesArray = attribs;
	  attributesSet = new HashSet<String>();
	  attributesSet.addAll(Arrays.asList(attribs));
  }
  
  @SuppressWarnings("unchecked")
  public <T> T getAttributes(Class<T> clazz) {
	  if (clazz == Set.class)
		  return clazz.cast(attributesSet);
	  if (clazz == String[].class)
		  return clazz.cast(attributesArray);
	  return null;
  }

  public boolean showEmbedTitles()
  {
      return embedsTitles;
  }
  
  public void setEmbedTitles(boolean showEmbedTitles)
  {
      embedsTitles = showEmbedTitles;
  }

  public boolean showEmbedMaximized()
  {
      return embedMaximized;
  }
  
  public void setEmbedMaximized(boolean showEmbedMaximized)
  {
      embedMaximized = showEmbedMaximized;
  }
  
  /**
   * Retrieves every given resource from storage in one bulk call, using the context's
   * BASELINE_CONTEXT object as baseline, and parses each reply into loaded under its last path
   * segment. Bare ids are expanded to <front-side>/<resources name>/<id>. A request that cannot be
   * built is logged and dropped; a reply that fails to parse is logged at debug level and left
   * out.
   */
  public void startHarvesting(String [] resourceUris) throws Exception {
	  	InternalHttpExecutionContext context = getExecutionContext();
		List<IServiceRequest> actions = Lists.newArrayList();
	    for(String resourceUri : resourceUris) {
	    	String url;
	    		if (resourceUri.startsWith(Config.getInstance().getRDMFrontSideURL()))
	    			url = resourceUri;
	    		else
	    			url = Config.getInstance().getRDMFrontSideURL() + "/" + RRCConstants.Service.Resources.getName() + "/" + resourceUri;
	    		try {
					actions.add(IStorageService.RETRIEVE.create(context.getStorageParams().setURI(url).setBaseline((String)context.getObject("BASELINE_CONTEXT")).setPreauthorizedUser()));
				} catch (Exception e) {
					PublishService.logger.error(e);
				}
	    }
		   List<IServiceExchange> loadedArtifacts = CoreServices.bulk(context.getParams().as(CoreParams.class).setPreauthorizedUser(), actions);
		    for(IServiceExchange x : loadedArtifacts) {
			    try {
			    	String lastSegment = URIUtil.parse(x.getResponse().getServerPathURI()).toLastSegment();
					loaded.put(lastSegment, PublishServiceUtil.loadDOMInputStream(x.getResponse().getAdapter(InputStream.class))) ;
		        } catch (RuntimeException e) {
		            if (PublishService.logger.isDebugEnabled()) {
		                PublishService.logger.debug(String.format("Exception loading %s", ((StorageParams)x.getRequest().getParameters()).getURI()), e);
		            }
		        }
		    }
  }
  
 /**
  * Loads the core artifact as startHarvesting does, then copies every rm:hasAttrVal node of the
  * core document into the binding's document, which must already be in loaded under bindingId.
  * Nothing is copied when either document is missing.
  */
 public void coreHarvesting(String coreId, String bindingId) throws Exception{
	    InternalHttpExecutionContext context = getExecutionContext();
	    List<IServiceRequest> actions = Lists.newArrayList();
	    String url = Config.getInstance().getRDMFrontSideURL() + "/" + RRCConstants.Service.Resources.getName() + "/" + coreId;
		actions.add(IStorageService.RETRIEVE.create(context.getStorageParams().setURI(url).setBaseline((String)context.getObject("BASELINE_CONTEXT")).setPreauthorizedUser()));
		List<IServiceExchange> loadedArtifacts = CoreServices.bulk(context.getParams().as(CoreParams.class).setPreauthorizedUser(), actions);
		for(IServiceExchange x : loadedArtifacts) {
		    try {
		    	String lastSegment = URIUtil.parse(x.getResponse().getServerPathURI()).toLastSegment();
				loaded.put(lastSegment, PublishServiceUtil.loadDOMInputStream(x.getResponse().getAdapter(InputStream.class))) ;
	        } catch (RuntimeException e) {
	            if (PublishService.logger.isDebugEnabled()) {
	                PublishService.logger.debug(String.format("Exception loading %s", ((StorageParams)x.getRequest().getParameters()).getURI()), e);
	            }
	        }
		  }
		    Document srcDomCore = loaded.get(coreId);
		    Document srcDombinding = loaded.get(bindingId);
		  if(srcDomCore != null && srcDombinding != null){	    	
			    NodeList nodeList = PublishServiceUtil.xPathQuery(srcDomCore, "/rdf:RDF/rm:Artifact/rm:hasAttrVal");
				for(int x = 0; x < nodeList.getLength(); x ++){	 
					Node richtext =  nodeList.item(x).cloneNode(true);
					// The target is the first child's first child's next sibling, expected to be
					// the binding's artifact element.
					Node artifactNode = srcDombinding.getFirstChild().getFirstChild().getNextSibling();
					// The clone belongs to the core document; adoptNode moves it into the binding
					// document, without which appendChild would reject a node from another
					// document.
					srcDombinding.adoptNode(richtext);
					artifactNode.appendChild(richtext);
				}
		  }
 }
 
  /**
   * Looks up a loaded document by key, then by the key's last path segment, so both full URLs and
   * short ids work; returns null if the resource was not harvested.
   */
  public Document load(String resourceId) {
 	 Document document = loaded.get(resourceId);
 	 // Fall back to the last path segment
 	 if (document == null) {
			resourceId = resourceId.replaceFirst(".*/","");
			document = loaded.get(resourceId);
		}
 	 return document;
  }
  
  /**
   * Creates a UUID on first use. Because the field is static, the value is shared by all
   * instances, and setToken changes it for every one.
   */
  public String getToken(){
      if (token == null){
          setToken(UUID.generate().getUuidValue());
      }
      return token;
  }
  
  public void setToken(String token){
      PubResourceContext.token = token;
  }
  /**
   * Appends exactly two entries to qmLinks: the alternative (relation) URL and the title of a QM
   * OSLC resource, each null when not found. Only URLs containing oslc_qm are fetched, and never
   * in ETL mode; every other call adds two nulls. Results with an alternative are cached in the
   * execution context under QMAlternativeLinksCache, and a cache hit copies the cached entries
   * into qmLinks.
   */
  protected void getQMLink(String qmURL, ArrayList<String>qmLinks) {
		final long startTime = System.currentTimeMillis();
		String alternative = null;
		String qmTitle = null;
		
		if (qmURL.contains("oslc_qm") && !isEtlMode()) {
			Map<String, ArrayList<String>> qmAlternativeLinksCache = null;
			// Get previous cached QM alternative links
			qmAlternativeLinksCache = (Map<String, ArrayList<String>>) getExecutionContext().getObject("QMAlternativeLinksCache");
			if (qmAlternativeLinksCache == null) {
				qmAlternativeLinksCache = new HashMap<String, ArrayList<String>>();
			} else {
				if (qmAlternativeLinksCache.containsKey(qmURL)) {
					PublishService.logger.debug("QM Alternative link found on cache");
					qmLinks.addAll(qmAlternativeLinksCache.get(qmURL));
					return;
				}
			}
			try {				
				getExecutionContext();
				ICALMHttpClientWrapperService calmClient = (ICALMHttpClientWrapperService) Activator.getInstance().getService(ICALMHttpClientWrapperService.class);
				HttpResponse httpResponse = new BasicHttpResponse(new BasicStatusLine(new ProtocolVersion("HTTP", 1, 1), 200, "OK"));
				// Only dcterms:relation and dcterms:title are requested, through oslc.properties.
				httpResponse = calmClient.getResource(qmURL +"?oslc.properties=dcterms:relation" + ",dcterms:title", getExecutionContext().getRequest(), httpResponse, null);
				Document qmOSLCArtifactDOM = PublishServiceUtil.loadDOMInputStream(httpResponse.getEntity().getContent());
				NodeList relationList = PublishServiceUtil.xPathQuery(qmOSLCArtifactDOM, "//*[local-name()='relation']");
				// A relation or title is taken only when exactly one element matches; zero or
				// several matches leave it null.
				if (relationList.getLength() == 1)
				{
					alternative = relationList.item(0).getAttributes().getNamedItem("rdf:resource").getTextContent();
				}
				NodeList titleList = PublishServiceUtil.xPathQuery(qmOSLCArtifactDOM, "//*[local-name()='title']");
				if (titleList.getLength() == 1) {
					qmTitle = titleList.item(0).getTextContent();				
				}
			}
			catch (Exception e) {
				PublishService.logger.error(ExceptionUtils.getStackTrace(e));
			}
			
			qmLinks.add(alternative);
			// Store the title of the alternative link, if available
			qmLinks.add(qmTitle);
			
			PublishService.logger.debug("QM OSLC link retrieved in " + (System.currentTimeMillis() - startTime) + " ms");
			if (alternative != null) {
				// The caller's list itself is cached, so later changes to that list show up in
				// later cache hits.
				qmAlternativeLinksCache.put(qmURL, qmLinks);
				getExecutionContext().putObject("QMAlternativeLinksCache", qmAlternativeLinksCache);
			}
		
		} else {
			qmLinks.add(null);
			qmLinks.add(null);
		}
	}
  
  /**
   * Returns a label for an OSLC URL: the first title in the front-side links?target= reply, cached
   * in the execution context under OSLCLinkLabelsCache. Failures are logged and give null; null
   * labels are not cached, so the lookup is tried again next time.
   */
  protected String getOSLCLinkLabel(String oslcURL) {
		final long startTime = System.currentTimeMillis();
		Map<String, String> OSLCLinkLabelsCache = null;
		// Get previously cached link labels
		OSLCLinkLabelsCache = (Map<String, String>) getExecutionContext().getObject("OSLCLinkLabelsCache");
		if (OSLCLinkLabelsCache == null) {
			OSLCLinkLabelsCache = new HashMap<String, String>();
		} else {
			if (OSLCLinkLabelsCache.containsKey(oslcURL)) {
				PublishService.logger.debug("Link label found on cache");
				return OSLCLinkLabelsCache.get(oslcURL);
			}
		}
		String label = null;
		try {				
			getExecutionContext();
			ICALMHttpClientWrapperService calmClient = (ICALMHttpClientWrapperService) Activator.getInstance().getService(ICALMHttpClientWrapperService.class);
			HttpResponse httpResponse = new BasicHttpResponse(new BasicStatusLine(new ProtocolVersion("HTTP", 1, 1), 200, "OK"));
			String url = Config.getInstance().getRDMFrontSideURL() + "/links?target=" + oslcURL;
			httpResponse = calmClient.getResource(url, getExecutionContext().getRequest(), httpResponse, null);
			Document linkArtifactDOM = PublishServiceUtil.loadDOMInputStream(httpResponse.getEntity().getContent());
			NodeList resultNode = PublishServiceUtil.xPathQuery(linkArtifactDOM, "//*[local-name()='title']");
			if (resultNode.getLength() > 0)
			{
				label = resultNode.item(0).getTextContent();
			}
			// For URLs containing the checked resource path, the last segment is prefixed unless
			// the label already starts with it: URL .../123 with label Fix gives "123: Fix".
			if (label != null && (oslcURL.contains("/ccm/resource"))) {
				String hasId = oslcURL.substring(oslcURL.lastIndexOf('/')+1, oslcURL.length()) + ": ";
				if (!label.startsWith(hasId)) {
					label =  hasId + label;
				}
			}
		}
		catch (Exception e) {
			PublishService.logger.error(ExceptionUtils.getStackTrace(e));
		}
		
		PublishService.logger.debug("Link label retrieved in " + (System.currentTimeMillis() - startTime) + " ms");
		if (label != null) {
			// Cache the label in the execution context.
			OSLCLinkLabelsCache.put(oslcURL, label);
			getExecutionContext().putObject("OSLCLinkLabelsCache", OSLCLinkLabelsCache);
		}							
		return label;
	}

  public boolean shouldConsiderPwnedLinks()
  {
	  return considerPwnedLinks;
  }

  public void setConsiderPwnedLinks(boolean considerPwnedLinks)
  {
	  this.considerPwnedLinks = considerPwnedLinks;
  }

public String getContextProjectUrl()
{
	return this.contextProjectURL;
}

/**
 * Only stored and read through its accessors in this class.
 */
private boolean fullLoad = false;
public void setFullLoad(boolean isFullLoad)
{
	this.fullLoad = isFullLoad;
}

public boolean isFullLoad()
{
	return this.fullLoad;
}



/**
 * Flattened description of one resource, filled by createDescribeInfo and addDescribeNodeInfo and
 * cached by short id. attributes maps object-type URI to definition URI to values, and nodes lists
 * the node ids found in the describe.
 */
static class DescribeInfo
  {
     public String id;
     public String eTag = "";
     public String uri;
     public String format;
     public String title;
     public String description;
     public String identifier;
     public String projectAreaId;
     public String projectArea;
     public String snapshotId;
     public String parentFolder;
     public String created;
     public String modified;
     public String creator;
     public String primaryText;
     public String type;
     public String objectType;
     public List<String> objectTypeRoles = new ArrayList<>();
     public InfoType infoType = InfoType.Core;
     private ModuleContext moduleContext = null;
     public List<String> tags = new ArrayList<>();
     public List<LinkInfo> outgoing = new ArrayList<>();
     public List<LinkInfo> incoming = new ArrayList<>();
     public List<String> nodes = new ArrayList<>();
     public HashMap<String, Map<String, List<DescribeEntry>>> attributes = new HashMap<>();

     public List<PubCustomAttrDetails> customAttrs = new ArrayList<>();
     
     public String wrappedResourceURI;
     public String wrappedResourceRevisionURI;
     
     
     /**
      * Created on first access, so callers can set module fields without a null check.
      */
     public ModuleContext getModuleContext()
     {
        if (moduleContext == null)
           moduleContext = new ModuleContext();
        return moduleContext;
     }
  }

  static class DescribeInfoFactory
  {
     /**
      * Copies a DescribeInfo. Scalar fields are copied; the lists and the attribute maps are
      * rebuilt with copied entries; nodes start empty; links are copied without their
      * DescribeInfo; and customAttrs is the same list object as the source's.
      */
     static DescribeInfo copy(DescribeInfo info)
     {
        DescribeInfo copy = new DescribeInfo();

        copy.id = info.id;
        copy.eTag = info.eTag;
        copy.uri = info.uri;
        copy.format = info.format;
        copy.title = info.title;
        copy.description = info.description;
        copy.identifier = info.identifier;
        copy.projectAreaId = info.projectAreaId;
        copy.projectArea = info.projectArea;
        copy.snapshotId = info.snapshotId;
        copy.parentFolder = info.parentFolder;
        copy.created = info.created;
        copy.modified = info.modified;
        copy.creator = info.creator;
        copy.primaryText = info.primaryText;
        copy.objectType = info.objectType;
        for (String toCopy : info.objectTypeRoles){
        	copy.objectTypeRoles.add(toCopy);
        }
        copy.infoType = info.infoType;
        copy.moduleContext = copy(info.getModuleContext());
        copy.tags = new ArrayList<>(info.tags.size());
        for (String tag : info.tags)
           copy.tags.add(tag);
        copy.nodes = new ArrayList<>();
        copy.outgoing = new ArrayList<>(info.outgoing.size());
        for (LinkInfo toCopy : info.outgoing)
           copy.outgoing.add(semiCopy(toCopy));
        copy.incoming = new ArrayList<>(info.incoming.size());
        for (LinkInfo toCopy : info.incoming)
           copy.incoming.add(semiCopy(toCopy));
        copy.attributes = copy(info.attributes);
        copy.customAttrs = info.customAttrs;
        copy.wrappedResourceURI = info.wrappedResourceURI;
        copy.wrappedResourceRevisionURI = info.wrappedResourceRevisionURI;
        
        return copy;
     }

     /**
      * Copies both map levels and each DescribeEntry, so the copy's lists can change without
      * touching the source.
      */
     static HashMap<String, Map<String, List<DescribeEntry>>> copy(HashMap<String, Map<String, List<DescribeEntry>>> attributes)
     {
        HashMap<String, Map<String, List<DescribeEntry>>> copy = new HashMap<>();
        for (String key : attributes.keySet())
        {
           Map<String, List<DescribeEntry>> entries = attributes.get(key);
           Map<String, List<DescribeEntry>> entriesCopy = new HashMap<>(entries.size());
           for (String eKey : entries.keySet())
           {
              List<DescribeEntry> eList = entries.get(eKey);
              List<DescribeEntry> eListCopy = new ArrayList<>(eList.size());
              for (DescribeEntry describe : eList)
                 eListCopy.add(copy(describe));
              entriesCopy.put(eKey, eListCopy);
           }
           copy.put(key, entriesCopy);
        }
        return copy;
     }

     static DescribeEntry copy(DescribeEntry entry)
     {
        DescribeEntry copy = new DescribeEntry();
        copy.setBindingType(entry.getBindingType());
        copy.setName(entry.getName());
        copy.setNamespace(entry.getNamespace());
        copy.setValue(entry.getValue());
        copy.setDatatype(entry.getDatatype());
        return copy;
     }

     static ModuleContext copy(ModuleContext ctx)
     {
        ModuleContext copy = new ModuleContext();
        copy.moduleUri = ctx.moduleUri;
        copy.parentUri = ctx.parentUri;
        copy.bookOrder = ctx.bookOrder;
        copy.section = ctx.section;
        copy.depth = ctx.depth;
        copy.isHeading = ctx.isHeading;
        copy.boundUri = ctx.boundUri;
        return copy;
     }

     /**
      * Copies the link's own fields but not its info, so the copy's getters answer from those
      * fields alone.
      */
     static LinkInfo semiCopy(LinkInfo info)
     {
        LinkInfo copy = new LinkInfo();
        copy.id = info.id;
        copy.uri = info.uri;
        copy.title = info.title;
        copy.format = info.format;
        copy.rel = info.rel;
        copy.type = info.type;
        copy.linktype = info.linktype;
        copy.revision = info.revision;
        copy.snapshotId = info.snapshotId;
        copy.relation = info.relation;
        copy.alternative = info.alternative;
        copy.label = info.label;
        return copy;
     }
  }

  /**
   * Options for addHistory: start and end dates, plus a comma-joined contributor list.
   */
  static class HistoryInfo {

	  private String startDate = null;
	  private String endDate = null;
	  private String contributorURI = "";

	  public HistoryInfo(String startDate, String endDate, String[] contributorURI) {
		  this.startDate = startDate;
		  this.endDate = endDate;

		  // Joins the non-empty contributor URIs with commas: {"a", "", null, "b"} gives "a,b",
		  // and null or all-empty input leaves "".
		  boolean hasLastComa = false;
		  if(contributorURI != null) {
			  for(int i = 0; i < contributorURI.length; i++) {
				  if(contributorURI[i] != null && !contributorURI[i].equals("")) {
					  this.contributorURI += contributorURI[i] + ",";
					  hasLastComa = true;
				  }
			  }
			  
			  //Removes the last ','
			  if(hasLastComa) {
				  this.contributorURI = this.contributorURI.substring(0, this.contributorURI.length()-1);
			  }
		  }
	  }

	  public String getStartDate(){return startDate;}
	  /**
	   * Calls equals on the date, so startDate must be non-null; an empty string means no start
	   * date.
	   */
	  public boolean hasStartDate(){
		  if(startDate.equals("")) {return false;}
		  else {return true;}
	  }

	  public String getEndDate(){return endDate;}
	  /**
	   * Same rule for endDate: it must be non-null, and empty means no end date.
	   */
	  public boolean hasEndDate(){
		  if(endDate.equals("")) {return false;}
		  else {return true;}
	  }
	  
	  public String getContributorURI(){return contributorURI;}
	  public boolean hasContributorURI(){
		  if(contributorURI.equals("")) {return false;}
		  else {return true;}
	  }
  }
  /**
   * A link endpoint. When info is attached, id, uri, format, revision and snapshot id come from
   * it; otherwise they come from the link's own fields.
   */
  static class LinkInfo
  {
     public String id;
     public String uri;
     public String title;
     public String format;
     public String rel;
     public String type;
     public String linktype;
     public String revision;
     public String snapshotId;
     public String relation;
     public String alternative;
     public String label;
     public DescribeInfo info;

     public String getId()
     {
        return info == null ? id : info.id;
     }

     public String getUri()
     {
        return info == null ? uri : info.uri;
     }

     /**
      * Title prefers the link's own value and falls back to the title of info.
      */
     public String getTitle()
     {
        return title == null && info != null ? info.title : title;
     }

     public String getFormat()
     {
        return info == null ? format : info.format;
     }

     public String getRel()
     {
        return rel;
     }

     /**
      * An explicit type wins. Otherwise a "Managed requirement" rel or the requirement format
      * gives reqArtifact, and anything else gives Link.
      */
     public String getType()
     {
        if (type != null)
           return type;
        if ("Managed requirement".equals(getRel()))
           return "reqArtifact";
        return "application/x-com.ibm.rdm.requirement+xml".equals(getFormat()) ? "reqArtifact" : "Link";
     }
   
     public String getLinkType()
     {
    	 return linktype;
     }

     public String getRevision()
     {
        // With info attached, the revision is its eTag.
        return info == null ? revision : info.eTag;
     }

     public String getSnapshotId()
     {
        return info == null ? snapshotId : info.snapshotId;
     }

     /**
      * Falls back to the endpoint URI when no relation is set.
      */
     public String getRelation()
     {
        if (relation != null)
           return relation;
        return getUri();
     }

     /**
      * With a relation set, alternative is returned as stored, even when null. Otherwise a stored
      * alternative is used, or a publish URL is built, using requirements for the requirement
      * format and resources otherwise. Example: id A1 in snapshot S1 gives
      * <front-side>/publish/requirements?snapshotId=S1&resourceURI=A1.
      */
     public String getAlternative()
     {
        if (relation != null)
           return alternative;
        if (alternative != null)
           return alternative;
        String alternative = Config.getInstance().getRDMFrontSideURL() + "/publish/";
        alternative += "application/x-com.ibm.rdm.requirement+xml".equals(getFormat()) ? "requirements" : "resources";
        if (getSnapshotId() != null)
           alternative += "?snapshotId=" + getSnapshotId() + "&resourceURI=" + getId();
        else
           alternative += "?resourceURI=" + getId();
        return alternative;
     }
  }

  /**
   * Cached link-type description; as set by getLinkTypeInfo, sameAs holds an enum constant name
   * rather than a URI.
   */
  static class LinkTypeInfo
  {
     public String uri;
     public String title;
     public String subjectToObjectLabel;
     public String objectToSubjectLabel;
     public String sameAs;
  }
  
  /**
   * Immutable summary of one attribute definition found by loadMatchingAttrDefDetailsForProj: the
   * definition's label and URI, its range URL as type, the range's value type, and the
   * multi-valued and enum flags.
   */
  static class MatchingAttrDefDetails
  {
     private final String label;
     private final String uri;
     private final String type;
     private final boolean isMultiValued;
     private final boolean isEnum;
     private final String valueType;
     
     public MatchingAttrDefDetails(String label, String uri, String type, String valueType, boolean isMultiValued, boolean isEnum)
     {
        this.label = label;
        this.uri = uri;
        this.type = type;
        this.valueType = valueType;
        this.isMultiValued = isMultiValued;
        this.isEnum = isEnum;
     }   

     public String getLabel()
     {
        return label;
     }
     
     public String getUri()
     {
        return uri;
     }
     
     public String getType()
     {
        return type;
     }
     
     public String getValueType()
     {
        return valueType;
     }
     
     public boolean isMultiValued()
     {
        return isMultiValued;
     }
     
     public boolean isEnum()
     {
        return isEnum;
     }
     
     public String toString() {
        StringBuilder mtchingAttrDefDetails = new StringBuilder("Label:");
        mtchingAttrDefDetails.append(label);
        mtchingAttrDefDetails.append("\nURI:").append(uri);
        mtchingAttrDefDetails.append("\nType:").append(type);
        mtchingAttrDefDetails.append("\nValue Type:").append(valueType);
        mtchingAttrDefDetails.append("\nIs Enum:").append(isEnum);
        mtchingAttrDefDetails.append("\nIs Multivalued:").append(isMultiValued);
        return mtchingAttrDefDetails.toString();
     }
  }

  /**
   * Title and description of a project, folder or tag; scope is set only for tags.
   */
  static class MetaInfo
  {
     public String uri;
     public String title;
     public String description;
     public String scope;
  }

  /**
   * Module placement of an artifact, held as strings. createDescribeInfo sets moduleUri and
   * boundUri; the other fields are not assigned in this class.
   */
  static class ModuleContext {
     public String moduleUri;
     public String parentUri;
     public String bookOrder;
     public String section;
     public String depth;
     public String boundUri;
     public String isHeading;
     public String artifactFormat;
  }

  /**
   * Label, short id and value type of an attribute as built by getAttributeInfo; uri holds the
   * last path segment of the definition URL.
   */
  static class PubAttributeDefinition {
     public String label;
     public String uri;
     public String type;

     public PubAttributeDefinition(String label, String uri, String type) {
        this.label = label;
        this.uri = uri;
        this.type = type;
     }

     public String toString() {
        return "URI: " + uri + ", " +
        "Label: " + label + ", " +
        "Type: " + type;
     }

     public String getLabel() {
        return label;
     }
     
     public String getUri() {
        return uri;
     }
     
     public String getType() {
        return type;
     }
     
  }

  /**
   * One enum entry of a project's attribute type: its URI, label and rdf:value.
   */
  static class PubAttributeTypeEnum {
     private final String label;
     private final String uri;
     private final String value;
     
     public PubAttributeTypeEnum(String uri, String label, String value)
     {
        this.label = label;
        this.uri = uri;
        this.value = value;
     }   

     public String getLabel()
     {
        return label;
     }
     
     public String getUri()
     {
        return uri;
     }
     public String getValue()
     {
    	 return value;
      }

     public String toString() {
        StringBuilder attributeTypeEnum = new StringBuilder("Label:");
        attributeTypeEnum.append(label);
        attributeTypeEnum.append("\nURI:").append(uri);
        attributeTypeEnum.append("\nValue:").append(value);
        return attributeTypeEnum.toString();
     }
  }
 
  /**
   * One value of a custom attribute on an artifact. It combines the definition's details with the
   * raw value and, for enums, the resolved label and value.
   */
  static class PubCustomAttrDetails
  {
     private final String label;
     private final String uri;
     private final String type;
     private final String valueType;
     private final String attrVal;
     private final String enumLabel;
     private final String enumValue;
    
     private final boolean isMultiValued;
     private final boolean isEnum;
     
     public PubCustomAttrDetails(String label, String uri, String type, String valueType, String attrVal, String enumLabel, String enumValue,
           boolean isMultiValued, boolean isEnum)
     {
        this.label = label;
        this.uri = uri;
        this.type = type;
        this.valueType = valueType;
        this.attrVal = attrVal;
        this.enumLabel = enumLabel;
        this.enumValue = enumValue;
        this.isMultiValued = isMultiValued;
        this.isEnum = isEnum;
     }   
     public String getLabel()
     {
        return label;
     }
     
     public String getUri()
     {
        return uri;
     }
     
     public String getType()
     {
        return type;
     }
     
     public String getValueType()
     {
        return valueType;
     }

     public String getAttrVal()
     {
        return attrVal;
     }

     public String getEnumLabel()
     {
        return enumLabel;
     }

     public boolean isMultiValued()
     {
        return isMultiValued;
     }
     
     public boolean isEnum()
     {
        return isEnum;
     }
     
     public String getEnumValue()
     {
        return enumValue;
     }
    
     /**
      * Enum label and value are printed only for enum attributes.
      */
     public String toString() {
        StringBuilder customAttrDetails = new StringBuilder("Label:");
        customAttrDetails.append(label);
        customAttrDetails.append("\nURI:").append(uri);
        customAttrDetails.append("\nType:").append(type);
        customAttrDetails.append("\nValue Type:").append(valueType);
        customAttrDetails.append("\nAttr Val:").append(attrVal);
        customAttrDetails.append("\nIs Enum:").append(isEnum);
        if(isEnum){
          customAttrDetails.append("\nEnum Label:").append(enumLabel);
          customAttrDetails.append("\nEnum Value:").append(enumValue);
        }
        customAttrDetails.append("\nIs Multivalued:").append(isMultiValued);
        return customAttrDetails.toString();
     }
  }

  /**
   * An object type read by getPostResources; the two-argument constructor leaves attributes as an
   * empty map.
   */
  static class PubObjectTypes {
     public String uri;
     public String name;
     public Map<String, PubAttributeDefinition>attributes = new HashMap<>();

     public PubObjectTypes(String objectUri, String name, Map<String, PubAttributeDefinition>attributes) {
        this.uri = objectUri;
        this.name = name;
        this.attributes = attributes;
     }

     public PubObjectTypes(String objectUri, String name) {
        this.uri = objectUri;
        this.name = name;
     }

     public String getUri() {
        return uri;
     }

     public String getName() {
        return name;
     }

     public Map<String, PubAttributeDefinition> getAttributes() {
        return attributes;
     }
  }

  /**
   * Kind of DescribeInfo as decided in createDescribeInfo: a plain artifact, a module binding, or
   * a module with structure.
   */
  enum InfoType { Core, Binding, Module }

}
