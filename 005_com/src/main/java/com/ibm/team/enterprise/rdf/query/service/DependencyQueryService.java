/*
 * Answers SPARQL SELECT queries on the dependency metadata index and returns file dependency data
 * read from stored component models. runSELECTQuery checks the caller's foundation configuration.
 * Callers below 4.0 go through run301Query, where the query text is rewritten token by token to
 * pull out a stream id, run against that stream's baseline URL, and, when an id was found, given
 * streamId and streamName bindings in each result. An SCD query with no fixed stream runs once per
 * scannable stream, and the feeds are merged into one with renumbered entries. getFileDependencies
 * parses a component's Turtle content with Jena, gathers the file's dependency targets, and writes
 * their statements back out as Turtle.
 */
package com.ibm.team.enterprise.rdf.query.service;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.NodeIterator;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.Resource;
import com.ibm.team.enterprise.jfs.commons.ResourceUtil;
import com.ibm.team.enterprise.jfs.commons.query.JfsQueryUtil;
import com.ibm.team.enterprise.jfs.commons.sdk.JfsClientUtil;
import com.ibm.team.enterprise.rdf.query.common.IDependencyQueryService;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.dto.IWorkspaceSearchCriteria;
import com.ibm.team.scm.common.internal.IScmQueryService;
import com.ibm.team.scm.common.internal.dto.ItemQueryResult;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Has no instance fields, only the static logger and a constant, so every call builds its own
 * query or client util and keeps no state between calls.
 */
public class DependencyQueryService extends AbstractService implements IDependencyQueryService {

	public static Log logger = LogFactory.getLog(DependencyQueryService.class);
	/**
	 * The configuration id whose version runSELECTQuery compares against 4.0 to decide whether a
	 * caller takes the rewriting path.
	 */
	public static final String FOUNDATION_COMPONENT_CONFIG_ID = "com.ibm.team.jazz.foundation";

	/**
	 * builds the query util for the dependency metadata application
	 * 
	 * @return JfsQueryUtil the query util
	 * @throws Exception
	 */
	private JfsQueryUtil makeJfsQueryUtil() throws Exception {

		// The wait time is multiplied by 1000 before it is passed on, so the default of 30 becomes
		// 30000.
		return JfsQueryUtil.makeDefaultClient(this, "com.ibm.team.enterprise.dependencyMetadata", getIndexUpdateWaitTime()*1000);
	}

	/**
	 * builds the client util for the dependency metadata application
	 * 
	 * @return JfsClientUtil the client util
	 * @throws Exception
	 */
	private JfsClientUtil makeJfsClientUtil() throws Exception {

		// Unlike the query util, this one gets no wait time; it is used only by getComponentModel
		// to read stored resource content.
		return JfsClientUtil.makeDefaultClient(this, "com.ibm.team.enterprise.dependencyMetadata");
	}

	/**
	 * Reads RDFQuery.IndexUpdateWaitTime from the service configuration and falls back to 30 when
	 * the property is absent; runSELECTQueryWithModifiedSince repeats the same lookup and default
	 * inline.
	 */
	public long getIndexUpdateWaitTime() {
		
		Long timeout = getLongConfigProperty("RDFQuery.IndexUpdateWaitTime");
		if (timeout == null)
			timeout = new Long(30);
		logger.debug("IndexUpdateWaitTime = " + timeout);
		return timeout;
	}
	
	// fixes the impact analysis queries from 3.0.1 clients:
	// replaces stream scoped source file URIs by file index URIs
	// and returns the stream id found together with the rewritten query
	private String[] fixImpactAnalysis301Queries(String sparql){
		
		StringBuilder buffer = new StringBuilder();
		String streamId = null;
		String fileId = null;
		// StringTokenizer splits only on whitespace, so the stream-scoped URI must be a single
		// token with no spaces for the substring offsets below to line up.
		StringTokenizer tokenizer = new StringTokenizer(sparql);
		while(tokenizer.hasMoreElements()){
			String token = tokenizer.nextToken();
			StringBuffer fileIndexURL = null;
			if (token.contains("sourcefile/_streamId")){
				
				if (fileIndexURL == null){
					// The +10 and +8 skip the lengths of "_streamId=" and "_itemId="; a token
					// ending in _streamId=ABC_itemId=XYZ> gives streamId ABC and fileId XYZ. A
					// token lacking _itemId= or > makes substring throw, which run301Query only
					// logs before sending the query unchanged.
					streamId = token.substring(token.indexOf("_streamId=") + 10, token.indexOf("_itemId="));
					fileId = token.substring(token.indexOf("_itemId=") + 8, token.indexOf(">"));
					fileIndexURL = new StringBuffer();
					// The new URI keeps only the item id; the stream id is returned separately as
					// element 0 of the array.
					fileIndexURL.append("<http://www.ibm.com/xmlns/prod/rational/rtc/scd/file/_itemId=");
					fileIndexURL.append(fileId);
					fileIndexURL.append("> ");
				}
				// The rewritten URI goes on its own line and already ends in a space, so continue
				// skips the shared trailing space below.
				buffer.append("\n");
				buffer.append(fileIndexURL);
				continue;
			}
			else buffer.append(token);
			buffer.append(" ");
		}
		// Element 0 is the stream id from the last matching token, or null if none matched;
		// element 1 is the rewritten query, with all whitespace collapsed to single spaces.
		String[] result = new String[2];
		result[0] = streamId;
		result[1] = buffer.toString();
		return result;
	}
	
	// fixes the impact analysis queries from 3.0.1 clients
	private String[] fixImpactAnalysis301QueriesStep2(String sparql){
		
		StringBuilder buffer = new StringBuilder();
		String streamId = null;
		StringTokenizer tokenizer = new StringTokenizer(sparql);
		while(tokenizer.hasMoreElements()){
			String token = tokenizer.nextToken();
			// Standalone tokens equal to ?streamId or ?fileStateId are dropped wherever they
			// occur, so the rewritten query no longer mentions those variables there; a form with
			// a trailing dot is not matched here.
			if (token.equals("?streamId")){				
				continue;
			}
			if (token.equals("?fileStateId")){				
				continue;
			}
			// A ?zindex subject opens a triple pattern. The scm:streamId and scm:fileStateId
			// patterns are removed together with their object. Any other predicate is copied with
			// its subject on a new line, and its object is handled on the next loop pass.
			if (token.equals("?zindex")){
				String token1 = tokenizer.nextToken();
				if (token1.equals("scm:streamId")){
					String token2 = tokenizer.nextToken();
					// A variable object "?streamId." captures nothing. A literal object loses its
					// first character and its last two, so the quoted value "S" followed by a dot
					// yields S.
					if (!token2.equals("?streamId.")){
						streamId = token2.substring(1, token2.length() - 2);
						logger.debug("found streamId = " + streamId);
					}
					continue;
				}
				if (token1.equals("scm:fileStateId")){
					// Drops the object of the fileStateId pattern, whatever its value.
					tokenizer.nextToken();
					continue;
				}
				buffer.append("\n");
				buffer.append(token);
				buffer.append(" ");
				buffer.append(token1);
				buffer.append(" ");
				continue;
			}
			else buffer.append(token);
			buffer.append(" ");
		}
		String[] result = new String[2];
		result[0] = streamId;
		result[1] = buffer.toString();
		return result;
	}
	
	// removes a fixed stream id triple from an SCD query and returns the stream id with the rewritten query
	private String[] fixSCD301Query(String sparql){
		
		StringBuilder buffer = new StringBuilder();
		String streamId = null;
		StringTokenizer tokenizer = new StringTokenizer(sparql);
		while(tokenizer.hasMoreElements()){
			String token = tokenizer.nextToken();
			// Only a ?index prefixScm:streamId pattern is inspected. With the variable ?streamId
			// as its object it is copied unchanged, the returned id stays null, and run301Query
			// then fans the query out over all streams. With a fixed value, the pattern is removed
			// and the value is kept.
			if (token.equals("?index")){				
				String token1 = tokenizer.nextToken();
				if (token1.equals("prefixScm:streamId")){
					String token2 = tokenizer.nextToken();
					if (token2.equals("?streamId")){
						buffer.append("\n");
						buffer.append(token);
						buffer.append(" ");
						buffer.append(token1);
						buffer.append(" ");
						buffer.append(token2);
						buffer.append(" ");
						continue;
					}
					// One character is stripped from each end, so the token "S" gives S. The next
					// token, which is logged as the point, is consumed and so left out of the
					// rewritten query.
					streamId = token2.substring(1, token2.length() - 1);
					logger.debug("found streamId = " + streamId);
					String token3 = tokenizer.nextToken();
					logger.debug("point = " + token3);
					continue;
				}
				// Any other ?index predicate is copied with its subject on a new line, and its
				// object is handled on the next pass.
				buffer.append("\n");
				buffer.append(token);
				buffer.append(" ");
				buffer.append(token1);
				buffer.append(" ");
				continue;
			}
			else buffer.append(token);
			buffer.append(" ");
		}
			
		String[] result = new String[2];
		result[0] = streamId;
		result[1] = buffer.toString();
			
		return result;
	}
		
	private String run301Query(String sparql) throws TeamRepositoryException {

		logger.debug("301 query handling");
		logger.debug("sparql = " + sparql);

		String streamId = null;
		String queryString = sparql;
		String[] result = null;
		boolean allStreams = false;;
		try{
			//this is a scd query
			if (sparql.contains("prefixScm")){
				result = fixSCD301Query(queryString);
				streamId = result[0];
				// Only the SCD branch can set allStreams. The impact analysis branches run a
				// single query even when their stream id is null.
				allStreams = streamId == null;
				logger.debug("this is an all stream SCD query:"+ allStreams);
			}
			//this is a query to get a file index uri in an impact analysis query
			else if (sparql.contains("sourcefile/_streamId")){
				result = fixImpactAnalysis301Queries(queryString);				
			}
			//this is a query to get a first streamId
			else if (sparql.contains("scm:streamId")) {
				result = fixImpactAnalysis301QueriesStep2(queryString);
			}
		}
		catch (Exception e){
			// A rewrite failure is only logged. If it happened inside a fix method, result stays
			// null and the original text runs once with a null stream id.
			logger.error(e);
		}

		if (result != null){
			streamId = result[0];
			queryString = result[1];
		}

		// With one stream id, or none, a single query runs; the overload builds a baseline URL
		// only when the id is non-null.
		if (!allStreams){ 
			String resultFeed = run301Query(queryString , streamId);
			return resultFeed;
		}

		// The streams and the feeds share indexes, because mergeFeeds pairs the n-th feed with the
		// n-th stream; both lists must keep this order.
		List<IWorkspaceHandle> streams = getAllScannedStreams();
		ArrayList<String> resultFeeds = new ArrayList<String>();
		String resultFeed;
		for(IWorkspaceHandle stream: streams){
			resultFeed = run301Query(queryString, stream.getItemId().getUuidValue());
			resultFeeds.add(resultFeed);
		}

		// now merge the feeds:
		resultFeed = mergeFeeds(resultFeeds, streams);
		return resultFeed;
	}
	
	//merge the feeds
	private String mergeFeeds(ArrayList<String> resultFeeds, List<IWorkspaceHandle> streams){
		
		// An empty list, as when no stream is marked scannable, gives an empty string rather than
		// an empty feed.
		if (resultFeeds.size() < 1) return "";
		StringBuilder buffer = new StringBuilder();
		String token = null;
		String fileURL = null;
		String afterClosingURI = null;
		StringTokenizer tokenizer = null;
		boolean isEntry = false;
		int entries = 0;
		int c = 0;
		IWorkspaceHandle stream = null;

		//get the feed header
		String firstFeed = resultFeeds.get(0);
		// The header is rebuilt from the first feed only, one token per line, up to its first
		// <entry>. Any token containing <id> is replaced whole by a fixed merged id.
		StringTokenizer firstTokenizer = new StringTokenizer(firstFeed);
		while (firstTokenizer.hasMoreElements()){
			token = firstTokenizer.nextToken();
			if (token.equals("<entry>")) break;
			if (token.contains("<id>")){
				buffer.append("<id>urn:uuid:_merged</id>");
				buffer.append("\n");
				continue;
			}
			buffer.append(token);
			buffer.append("\n");
		}
		
		//now do the entries
		for(String feed: resultFeeds){
			// c counts feeds from 1, so streams.get(c-1) is the stream whose query produced this
			// feed.
			c++;
			//separate each feed back into tokens
			tokenizer = new StringTokenizer(feed);
			stream = streams.get(c-1);
			isEntry = false;
			while(tokenizer.hasMoreElements()){
				token = tokenizer.nextToken();				
				if (token.equals("<entry>")){
					//beginning of entry
					isEntry = true;
					// entries keeps counting across all feeds, so two feeds with two entries each
					// are titled Result 1 to Result 4.
					entries++;
					buffer.append("\n");
					buffer.append(token);
					//skip past the original title
					while (!token.contains("</title>")) {
						token = tokenizer.nextToken();
					}
					buffer.append("<title>");
					buffer.append("Result ");
					buffer.append(entries);
					buffer.append("</title>");
					//skip next token now
					token = tokenizer.nextToken();
				}
				// totalResults ends one feed's entries. For every feed but the last, the rest of
				// that feed is discarded.
				if (token.equals("<opensearch:totalResults")){
					//end of the entries of this feed
					break;
				}
				// Tokens outside entries, such as each feed's own header, are not copied.
				if (isEntry){
					//replace the index uri by one carrying the stream id, but copy the rest of the token
					if (token.contains("name=\"index\">")){
						// The index URI is cut from its first "http" up to </uri> and extended
						// with _streamId= and this feed's stream id, so each hit names its stream.
						// Whatever follows </uri> in the token is kept.
						fileURL = token.substring(token.indexOf("http"), token.indexOf("</uri>"));
						buffer.append("name=\"index\"><uri>");
						buffer.append(fileURL);
						buffer.append("_streamId=");
						buffer.append(stream.getItemId().getUuidValue());
						buffer.append("</uri>");
						int i = token.indexOf("</uri>");
						if (i != -1){
							//append whatever follows the closing uri tag
							i += 6;
							afterClosingURI = token.substring(i, token.length());
							buffer.append(afterClosingURI);
							buffer.append(" ");
						}
						continue;
					}
					// Each entry id gets the merged prefix plus the running entry number, which
					// keeps ids distinct across feeds.
					if (token.contains("<id>")){
						buffer.append("<id>urn:uuid:_merged");
						buffer.append(entries);
						buffer.append("</id>");
						buffer.append("\n");
						continue;
					}
					buffer.append(token);
					buffer.append(" ");
				}
			}
		}
		
		//append the last token
		buffer.append("\n");
		// At this point token is the totalResults token that stopped the last feed, and tokenizer
		// still reads that feed. The footer, including its result count, is therefore copied from
		// the last feed only.
		buffer.append(token);
		buffer.append(" ");
		// just copy everything past the last entry
		while (tokenizer.hasMoreElements()){
			token = tokenizer.nextToken();
			buffer.append(token);
			buffer.append(" ");
		}
		String result = buffer.toString();
		logger.debug("merged feeds = " + result);
		return result;
	}
	
	/*
	 * populate a list with the streams that are scannable
	 */
	private List<IWorkspaceHandle> getAllScannedStreams(){
		
		ArrayList<IWorkspaceHandle> streams = new ArrayList<IWorkspaceHandle>();
		
		try{
			IScmQueryService scmQueryService = (IScmQueryService) getService(IScmQueryService.class);
			IWorkspaceSearchCriteria criteria = IWorkspaceSearchCriteria.FACTORY.newInstance();
			// streams only
			criteria.setKind(1);
			// Passing Integer.MAX_VALUE as the limit asks for every matching workspace in one
			// call.
			ItemQueryResult queryResult = scmQueryService.findWorkspaces(criteria, Integer.MAX_VALUE, null);
			List handles = queryResult.getItemHandles();
			IRepositoryItemService repositoryItemService = (IRepositoryItemService) getService(IRepositoryItemService.class);
			for(Object handle: handles){
				IWorkspace stream = null;				
				// Each stream is fetched complete so that its properties can be read. Only those
				// whose team.enterprise.scan.stream property parses as true are kept, and the
				// handle from the query result is what gets added.
				stream = (IWorkspace) repositoryItemService.fetchItem((IItemHandle) handle, IRepositoryItemService.COMPLETE);
				@SuppressWarnings("unchecked")
				Map<String,String> properties = stream.getProperties();
				String scannable = properties.get("team.enterprise.scan.stream");
				if ((scannable != null) && (Boolean.parseBoolean(scannable))){
					streams.add((IWorkspaceHandle) handle);
				}
			}
			logger.debug("Number of streams found: " + streams.size());
		}
		catch (Exception e){
			// Any failure is logged, and the method returns the streams gathered so far, possibly
			// none, instead of throwing.
			e.printStackTrace();
			logger.error(e);
		}
		return streams;
	}

	/**
	 * Runs one rewritten query and tags its results with the stream. A failure to build the query
	 * util keeps the cause, while a query failure is reported only through its localized message.
	 */
	private String run301Query(String queryString, String streamId)throws TeamRepositoryException{
		logger.debug("filtered query = " + queryString );
		String baselineURL = null;
		if (streamId != null){
			// construct the URL of the baseline to be queried
			baselineURL = getPublicRepositoryURL() +
					"storage" + '/' +
					"team_enterprise_scd" + "/_itemId=" + streamId;		
		}
		logger.debug("baseline URL = " + baselineURL);
		String resultFeed = null;

		JfsQueryUtil queryUtil = null;
		try {
			queryUtil = makeJfsQueryUtil();
		} catch (Exception e) {
			logger.error(Messages.getServerString("DependencyQueryService.FailedToObtainAccessToken"));
			logger.error(e.getMessage());
			throw new TeamRepositoryException(Messages.getServerString("DependencyQueryService.FailedToObtainAccessToken"), e);
		}
		try{
			logger.debug("query = " + queryString);
			long start = System.currentTimeMillis();
			resultFeed = queryUtil.performSELECTQuery(queryString, baselineURL, null);
			long stop = System.currentTimeMillis();
			logger.debug("Query takes " + (stop-start) + " milliseconds");
		}catch(Exception e){
			throw new TeamRepositoryException(MessageFormat.format(Messages.getServerString("DependencyQueryService.DependencyQueryFailed"), e.getLocalizedMessage()));
		}
		logger.debug(resultFeed);

		if (streamId != null){
			//fix this result feed by adding a new binding so a client can tell back which streams hits are from
			resultFeed = fixResultFeed(resultFeed, streamId);
			logger.debug(resultFeed);
		}

		return resultFeed;
	}

	private String fixResultFeed(String resultFeed, String streamId) throws TeamRepositoryException{

		StringBuilder buffer = new StringBuilder();
		String streamName = null;
		String token = null;

		IRepositoryItemService repositoryItemService = (IRepositoryItemService) getService(IRepositoryItemService.class);
		IWorkspaceHandle streamHandle =(IWorkspaceHandle) IWorkspace.ITEM_TYPE.createItemHandle(UUID.valueOf(streamId), null);
		IWorkspace stream = null;
		// Only the name property is fetched, which is all the streamName binding needs.
		stream = (IWorkspace) repositoryItemService.fetchItem(streamHandle, new String[] { IWorkspace.NAME_PROPERTY});
		streamName = stream.getName();

		// Tokens are rejoined with single spaces, so the feed's original line breaks are lost.
		StringTokenizer tokenizer = new StringTokenizer(resultFeed);
		while(tokenizer.hasMoreElements()){
			token = tokenizer.nextToken();
			int i = token.indexOf("</result>");
			// Only a token ending in </result> is changed: the streamId and streamName bindings
			// are inserted just before the closing tag, so ...</binding></result> becomes
			// ...</binding><binding name="streamId">...</binding><binding
			// name="streamName">...</binding></result>.
			if (token.endsWith("</result>")){
				String tokenWithoutResult = token.substring(0, i);
				buffer.append(tokenWithoutResult);
				buffer.append("<binding name=\"streamId\"><literal>");
				buffer.append(streamId);
				buffer.append("</literal></binding>");
				buffer.append("<binding name=\"streamName\"><literal>");
				buffer.append(streamName);
				buffer.append("</literal></binding>");
				buffer.append("</result>");
			}
			else buffer.append(token);
			buffer.append(" ");
		}
		return buffer.toString();
	}

	public String runSELECTQuery(String sparql) throws TeamRepositoryException {

		// check client version
		logger.debug("checking if client is 3.01 or 4.0");
		// Callers whose requesting foundation configuration is below 4.0 go to the rewriting path.
		// Callers at 4.0 or above have the query passed through unchanged via the single-argument
		// performSELECTQuery.
		boolean legacyClient = ! isRequestingConfigurationGreaterOrEqual( FOUNDATION_COMPONENT_CONFIG_ID, new int[]{4,0});
		if (legacyClient){
			return run301Query(sparql);
		}

		//this is a 4.0 client
		logger.debug("this is a 4.0 client maling the request");
		String resultFeed = null;
		JfsQueryUtil queryUtil = null;
		try {
			queryUtil = makeJfsQueryUtil();
		} catch (Exception e) {
			logger.error(Messages.getServerString("DependencyQueryService.FailedToObtainAccessToken"));
			logger.error(e.getMessage());
			throw new TeamRepositoryException(Messages.getServerString("DependencyQueryService.FailedToObtainAccessToken"), e);
		}

		try {
			logger.debug("query = " + sparql);
			long start = System.currentTimeMillis();
			resultFeed = queryUtil.performSELECTQuery(sparql);
			long stop = System.currentTimeMillis();
			logger.debug("Query takes " + (stop-start) + " milliseconds");
			logger.debug("result feed =  " + resultFeed);
		} catch (Exception e) {
			throw new TeamRepositoryException(MessageFormat.format(Messages.getServerString("DependencyQueryService.DependencyQueryFailed"), e.getLocalizedMessage()));
		}
		return resultFeed;
	}

	/**
	 * Passes the baseline URL and the ifModifiedSince value straight to the query util; unlike
	 * runSELECTQuery it does no version check and no query rewriting.
	 */
	public String runSELECTQueryWithModifiedSince(String sparql,String baselineURL, String ifModifiedSince) throws TeamRepositoryException {

		logger.debug("DependencyQueryService.runSELECTQueryWithModifiedSince - sparql[" + sparql + "] baseline[" + baselineURL + "] ifModifiedSince[" + ifModifiedSince + "]" );
		String resultFeed = null;
		JfsQueryUtil queryUtil = null;
		try {
			queryUtil = makeJfsQueryUtil();
		} catch (Exception e) {
			logger.error(Messages.getServerString("DependencyQueryService.FailedToObtainAccessToken"));
			logger.error(e.getMessage());
			throw new TeamRepositoryException(Messages.getServerString("DependencyQueryService.FailedToObtainAccessToken"), e);
		}

		Long timeout = getLongConfigProperty("RDFQuery.IndexUpdateWaitTime");
		if (timeout == null)
			timeout = new Long(30);
		
		try {
			long start = System.currentTimeMillis();
			resultFeed = queryUtil.performSELECTQuery(sparql, baselineURL, ifModifiedSince);
			long stop = System.currentTimeMillis();
			logger.debug("Query takes " + (stop-start) + " milliseconds");
			logger.debug("DependencyQueryService.runSELECTQueryAgainstBaseline - resultFeed[" + resultFeed + "]" );
		} catch (Exception e) {
			throw new TeamRepositoryException(MessageFormat.format(Messages.getServerString("DependencyQueryService.DependencyQueryFailed"), e.getLocalizedMessage()));
		}
		return resultFeed;
	}

	public String getFileDependencies(String componentResourceURL, String fileResourceURI) throws TeamRepositoryException {

		Model fileModel = getFileModel( componentResourceURL, fileResourceURI);
		Resource fileResource = fileModel.getResource(fileResourceURI);
		// Jena's removeAll deletes every statement whose subject is the file and returns the same
		// model, so the result holds only the dependency targets' statements.
		Model dependencyModel = fileModel.removeAll(fileResource, null, null );
		return modelToString(dependencyModel, "TURTLE");
	}

	/**
	 * Builds a model holding the statements of the file and of each
	 * resource the file depends on, taken from the component model.
	 * @param componentResourceURL
	 * @param fileResourceURI
	 * @return the file model
	 * @throws TeamRepositoryException
	 */
	private Model getFileModel(String componentResourceURL, String fileResourceURI) throws TeamRepositoryException {

		Model componentModel = getComponentModel(componentResourceURL, "application/x-turtle");
		Resource fileResource = componentModel.getResource(fileResourceURI);
		Property dependency = componentModel.getProperty("http://www.ibm.com/xmlns/prod/rational/rtc/metadata/sourcefile/dependency/", "dependency");

		ResourceSelector selector = new ResourceSelector(fileResource);
		// Jena's query returns a new model of the selected statements, so the statements added
		// below go into fileModel and leave componentModel unchanged.
		Model fileModel = componentModel.query(selector);
		NodeIterator objects = componentModel.listObjectsOfProperty(fileResource, dependency);
		while (objects.hasNext()) {
			RDFNode node = objects.next();
			// Literal objects of the dependency property are skipped; only resource objects have
			// their statements copied in.
			if (node.isResource()) {
				Resource resource = (Resource) node;
				ResourceSelector dependencySelector = new ResourceSelector(resource);
				fileModel.add(componentModel.query(dependencySelector));
			}
		}
		return fileModel;
	}

	/**
	 * Reads the component resource corresponding to componentResourceURL
	 * and parses it as a Turtle model.
	 * @param componentResourceURL
	 * @param contentType
	 * @return the component model, or null if the resource has no content
	 * @throws TeamRepositoryException
	 */
	private Model getComponentModel(String componentResourceURL, String contentType) throws TeamRepositoryException {

		JfsClientUtil clientUtil = null;
		try {
			clientUtil = makeJfsClientUtil();
		} catch (Exception e) {
			logger.error(Messages.getServerString("DependencyQueryService.FailedToObtainAccessToken"));
			logger.error(e.getMessage());
			throw new TeamRepositoryException(Messages.getServerString("DependencyQueryService.FailedToObtainAccessToken"), e);
		}

		// The URL is reduced to namespace/slug. A leading public repository URL is removed first,
		// then a leading storage/, so both <public URL>storage/ns/item and storage/ns/item give
		// namespace ns and slug item.
		if (componentResourceURL.startsWith(getPublicRepositoryURL())) {
			componentResourceURL = componentResourceURL.substring(getPublicRepositoryURL().length());
		}
		if (componentResourceURL.startsWith("storage/"))
			componentResourceURL = componentResourceURL.substring("storage/".length());

		// If no slash remains, idx is -1 and substring throws; the catch below reports this as a
		// read failure.
		int idx = componentResourceURL.indexOf('/');
		String componentResource = null;
		try {
			String namespace = componentResourceURL.substring(0, idx);
			String slug = componentResourceURL.substring(idx + 1);
			componentResource = clientUtil.getResourceContent(namespace, slug);
		} catch (Exception e) {
			logger.debug(e.getMessage());
			throw new TeamRepositoryException(Messages.getServerString("DependencyQueryService.ReadResourceFailed"), e);
		}
		// Content that comes back null yields a null model rather than an empty one.
		if (componentResource == null)
			return null;
		Model componentModel = ModelFactory.createDefaultModel();
		InputStream is = null;
		try {
			is = new ByteArrayInputStream(
					componentResource.getBytes("UTF-8"));
			// The text is encoded as UTF-8 and parsed as Turtle with a null base URI.
			componentModel.read(is, null, "TURTLE");
			return componentModel;
		} catch (UnsupportedEncodingException uee) {
			throw new TeamRepositoryException(uee);
		}
	}

	private String modelToString(Model model, String format) {
		if (model == null)
			return null;
		// The model is written into memory in the given Jena format, such as TURTLE, and read back
		// as a string through ResourceUtil; a null model gives null.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		model.write(out, format);
		InputStream is = new ByteArrayInputStream(out.toByteArray());
		return ResourceUtil.getStringFromStream(is);
	}
}
