/*
 * Resolves and talks to the applications registered in the server's friends configuration. Lookups
 * start from FriendsConfig and keep only internal apps via getRegisteredApps. Each app is then
 * classified by fetching its rootservices document through RootServicesUtil and checking for a
 * service-provider entry taken from serverServiceMap, unless it also has the entry listed in
 * serverServiceExclusionMap. Remote calls join a friend's root URL to a fixed REST suffix and go
 * through send, which puts the OAuth consumer and token properties on a fresh context and runs the
 * request on one lazily built JazzHttpClient shared under lock. Most replies are read as text and
 * cut between the first <value> and </value>.
 */
package com.ibm.team.datawarehouse.service.util;

import com.ibm.team.datawarehouse.common.IEtlApplicationData;
import com.ibm.team.datawarehouse.common.internal.dto.EtlApplications;
import com.ibm.team.datawarehouse.service.IRemoteSnapshotService;
import com.ibm.team.datawarehouse.service.internal.util.RootServicesUtil;
import com.ibm.team.jfs.app.friendsconfig.FriendsConfig;
import com.ibm.team.jfs.app.friendsconfig.IFriend;
import com.ibm.team.jfs.app.http.client.HttpClientBuilder;
import com.ibm.team.jfs.app.http.client.JazzHttpClient;
import com.ibm.team.jfs.app.oauth.OAuthAccessToken;
import com.ibm.team.jfs.app.oauth.OAuthConsumerProperties;
import com.ibm.team.jfs.app.oauth.OAuthContextUtil;
import com.ibm.team.jfs.app.oauth.OAuthRequestException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.transport.UriUtil;
import com.ibm.team.repository.service.IServerDescriptionService;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.xmi.impl.XMLResourceFactoryImpl;

public class FriendsUtil {

	/**
	 * Server variables used as keys. $jts and $public are answered directly by lookupServerUrl;
	 * only $rm, $cm, $qm and $dm have entries in serverServiceMap and so can be classified by a
	 * rootservices lookup.
	 */
	public static final String PUBLIC_URL = "$public"; //$NON-NLS-1$
	public static final String JTS_URL = "$jts"; //$NON-NLS-1$
	public static final String RM_URL = "$rm"; //$NON-NLS-1$
	public static final String QM_URL = "$qm"; //$NON-NLS-1$
	public static final String CCM_URL = "$cm"; //$NON-NLS-1$
	public static final String DM_URL = "$dm"; //$NON-NLS-1$
	
	// Services
	private static final String RM_ROOTSERVICES_NAME = "oslc_rm:rmServiceProviders"; //$NON-NLS-1$
	private static final String SCM_ROOTSERVICES_NAME = "oslc_scm:scmServiceProviders"; //$NON-NLS-1$
	private static final String QM_ROOTSERVICES_NAME = "oslc_qm:qmServiceProviders"; //$NON-NLS-1$
	private static final String AM_ROOTSERVICES_NAME = "oslc_am:amServiceProviders"; //$NON-NLS-1$

	// Remote DW service
	private static final String RUN_REMOTE_SNAPSHOTS_SUFFIX = "service/com.ibm.team.reports.common.internal.service.IReportRestService/updateSnapshotsDataByPrecedence"; //$NON-NLS-1$
	/**
	 * Each suffix is appended to a root URL that already ends in a slash, except where a caller
	 * joins it to a JTS URI exactly as given.
	 */
	private static final String GET_REPOSITORY_ITEMID_SUFFIX = "service/com.ibm.team.reports.common.internal.service.IReportRestService/repositoryRootItemId"; //$NON-NLS-1$
	private static final String GET_JTS_FRIENDS_OF_TYPE_SUFFIX = "service/com.ibm.team.reports.common.internal.service.IReportRestService/registeredFriendsForApplicationType?type="; //$NON-NLS-1$
	private static final String GET_REPO_ROOT_ID_FROM_JTS_SUFFIX = "service/com.ibm.team.reports.common.internal.service.IReportRestService/repoRootIdForTarget?url="; //$NON-NLS-1$
	private static final String GET_APPLICATION_ETL_DATA = "service/com.ibm.team.reports.common.internal.service.IReportRestService/applicationEtlData"; //$NON-NLS-1$
	private static final String GET_ALL_APPLICATION_ETL_DATA = "service/com.ibm.team.reports.common.internal.service.IReportRestService/allApplicationEtlData"; //$NON-NLS-1$
	private static final String PERFORM_DIAGNOSTICS = "service/com.ibm.team.reports.common.internal.service.IReportRestService/performDataWarehouseDiagnostics"; //$NON-NLS-1$
	private static final String GET_ETLS_CURRENTLY_EXECUTING_SUFFIX = "service/com.ibm.team.reports.common.internal.service.IReportRestService/areEtlsCurrentlyExecuting"; //$NON-NLS-1$

	/**
	 * Maps a server variable to the rootservices entry whose presence marks an app of that type; a
	 * variable missing here makes every type check return false or null.
	 */
	private static Map<String, String> serverServiceMap;
	/**
	 * Maps a server variable to an entry that disqualifies an app. With only $rm listed, an app
	 * offering both the rm and am provider entries is not counted as $rm but can still match $dm.
	 */
	private static Map<String, String> serverServiceExclusionMap;
	static {
		serverServiceMap = new HashMap<String, String>();
		serverServiceMap.put(RM_URL, RM_ROOTSERVICES_NAME);
		serverServiceMap.put(CCM_URL, SCM_ROOTSERVICES_NAME);
		serverServiceMap.put(QM_URL, QM_ROOTSERVICES_NAME);
		serverServiceMap.put(DM_URL, AM_ROOTSERVICES_NAME);
		
		serverServiceExclusionMap = new HashMap<String, String>();		
		serverServiceExclusionMap.put(RM_URL, AM_ROOTSERVICES_NAME);
		
	}
	

	/**
	 * Built on first use by getHttpClient and shared by every send call; it is static, so all
	 * callers share its connection manager.
	 */
	private static JazzHttpClient jazzHttpClient;
	/**
	 * Guards creation of jazzHttpClient and its reads in send.
	 */
	private static Object lock = new Object();
	
	/**
	 * Shuts down the connection manager of the shared static client, if one was built, when an
	 * instance of this class is finalized.
	 */
	@Override
	protected void finalize() throws Throwable {
		
		if(jazzHttpClient != null){
			jazzHttpClient.getConnectionManager().shutdown();
		}
		
	}
	
	/**
	 * Returns every friend from the configuration without filtering, or an empty immutable list
	 * when no configuration exists.
	 */
	public static List<IFriend> getServerFriends() {

		FriendsConfig fc = FriendsConfig.getFriendsConfig();
		if (fc != null) {
			return fc.getFriends();
		}
		return Collections.emptyList();
	}

	/**
	 * Asks FriendsConfig for its friends with the flag set to true, then keeps internal ones, plus
	 * external ones only when includeExternal is set. The empty result when no configuration
	 * exists is immutable, while the normal result is a fresh ArrayList.
	 */
	public static List<IFriend> getRegisteredApps(boolean includeExternal) {
		
		FriendsConfig fc = FriendsConfig.getFriendsConfig();
		List<IFriend> apps = new ArrayList<IFriend>();
		
		if (fc != null) {
			for(IFriend friend : fc.getFriends(true)){
				if(includeExternal || friend.isInternal()){
					apps.add(friend);
				}
			}
			return apps;
		}
		return Collections.emptyList();
	}
	/**
	 * Returns the root URLs of internal apps whose rootservices match the type; a null type or an
	 * unknown type key gives an empty list.
	 */
	public static List<String> getRegisteredAppsOfType(String type) {
		
		List<String> apps = new ArrayList<String>();
		if(type == null){
			return apps;
		}

		List<IFriend> registeredApps = getRegisteredApps(false);
		for(IFriend app : registeredApps){
			try {
				// serverOfType wraps an HttpException in a TeamRepositoryException, so an app
				// whose rootservices cannot be read is dropped instead of failing the whole scan.
				if(serverOfType(type, app.getRootServicesLocation().toString())){
					apps.add(getRootUrlForFriend(app));
				}
			} catch (TeamRepositoryException e) {
				// Unreachable rootservices: skip this app
			}
		}
		
		return apps;
	}

	
	
	/**
	 * True when any internal registered app advertises the service for serverVar and lacks its
	 * excluded service. Apps are probed in list order, and the scan stops at the first match.
	 */
	public static boolean hasServerFriend(String serverVar) {
		
		// Checked first so that serviceName below is never null for the rootservices lookups.
		if(!serverServiceMap.containsKey(serverVar)){
			return false;
		}
		
		String serviceName = serverServiceMap.get(serverVar);
		String excludedService = serverServiceExclusionMap.get(serverVar);
		FriendsConfig fc = FriendsConfig.getFriendsConfig();
		RootServicesUtil rs = null;
		
		if (fc == null) {
			return false;
		}

		// For each registered app
		for(IFriend friend : getRegisteredApps(false)){
			rs = RootServicesUtil.instance(friend.getRootServicesLocation().toString());
			try {
				if(rs.getService(serviceName) != null ){
					// The excluded service is fetched only after the main service is found, and
					// only for variables that have one.
					if(excludedService == null || rs.getService(excludedService) == null){
						return true;
					}
				}
			} catch (HttpException e) {
				// Not such service on server
			}
		}
		
		return false;
	}

	/**
	 * Same test as hasServerFriend, but the candidates come from the JTS REST call for serverVar
	 * instead of the local friends list. An IOException from that call propagates.
	 */
	public static boolean jtsHasServerFriend(String serverVar,
			String jtsUri) throws IOException {
		
		if(!serverServiceMap.containsKey(serverVar)){
			return false;
		}
		
		String serviceName = serverServiceMap.get(serverVar);
		String excludedService = serverServiceExclusionMap.get(serverVar);
		FriendsConfig fc = FriendsConfig.getFriendsConfig();
		RootServicesUtil rs = null;
		
		if (fc == null) {
			return false;
		}

		// For each registered app
		for(String friend : getJtsRegisteredAppsOfType(jtsUri, serverVar)){
			
			// Candidate URLs from the JTS may lack a trailing slash; without one, "rootservices"
			// would be glued onto the last path segment.
			if (!friend.endsWith("/")) { //$NON-NLS-1$
				friend = friend + "/"; //$NON-NLS-1$
			}
			
			rs = RootServicesUtil.instance(friend + "rootservices");
			try {
				if(rs.getService(serviceName) != null ){
					if(excludedService == null || rs.getService(excludedService) == null){
						return true;
					}
				}
			} catch (HttpException e) {
				// Not such service on server
			}
		}
		
		return false;
	}

	
	/**
	 * Returns the first friend, in configuration order, that matches serverVar; includeExternal
	 * widens the search to external friends.
	 */
	public static IFriend getServerFriend(String serverVar, boolean includeExternal) {
		
		if(!serverServiceMap.containsKey(serverVar)){
			return null;
		}
		
		String serviceName = serverServiceMap.get(serverVar);
		String excludedService = serverServiceExclusionMap.get(serverVar);
		FriendsConfig fc = FriendsConfig.getFriendsConfig();
		RootServicesUtil rs = null;
		
		if (fc == null) {
			return null;
		}

		// For each registered app
		for(IFriend friend : getRegisteredApps(includeExternal)){
			rs = RootServicesUtil.instance(friend.getRootServicesLocation().toString());
			try {
				if(rs.getService(serviceName) != null ){
					if(excludedService == null || rs.getService(excludedService) == null){
						return friend;
					}
				}
			} catch (HttpException e) {
				// Not such service on server
			}
		}
		
		return null;
	}

	
	/**
	 * Finds the friend whose rootservices location contains the JTS rootservices URL. After
	 * normalizing and lowercasing both, a jtsUri ending in /jts is matched as
	 * ".../jts/rootservices". A location that fails to parse is skipped.
	 */
	public static IFriend getJtsFriend(String jtsUri){
	
		List<IFriend> friends = getServerFriends();
		// The slash is added so that a URI with or without one builds the same rootservices URL.
		if(!jtsUri.endsWith("/")){
			jtsUri = jtsUri.concat("/");
		}

		jtsUri = jtsUri.concat("rootservices");
		for(IFriend friend : friends){
			String friendUrl = friend.getRootServicesLocation().toString(); 
			try {
				if(UriUtil.normalize(friendUrl, false).toLowerCase(Locale.ENGLISH).contains(UriUtil.normalize(jtsUri, false).toLowerCase(Locale.ENGLISH))){
					return friend;
				}
			} catch (URISyntaxException e) {
			}
		}
		
		return null;
		
	}
	
	/**
	 * Gets the repository root item id from the friend's REST service. It returns null when the
	 * friend is null or the reply has no <value> element, and an IOException from the request
	 * propagates.
	 */
	public static String getRepositoryRootUUID(IFriend friend) throws IOException{
		
		if(friend == null){
			return null;
		}

		String url = getRootUrlForFriend(friend);
		if(!url.endsWith("/")){
			url = url.concat("/");
		}

		HttpGet request = new HttpGet(url + GET_REPOSITORY_ITEMID_SUFFIX);
		
		// Send the request
		HttpResponse response = send(request, friend, null);
		
		// Do we have a response?
		InputStreamReader reader = new InputStreamReader(response.getEntity().getContent());
		BufferedReader in = new BufferedReader(reader);
		StringBuilder content = new StringBuilder();
		String line = in.readLine();
		while(line != null)
		{
			content.append(line);
			line = in.readLine();
		}
	
		String value = content.toString();
		if(!value.contains("<value>")){
			return null;
		}
		
		// Seven is the length of "<value>". For "<value>abc</value>" the start index is 7 and
		// "</value>" begins at 10, which yields "abc".
		return value.substring(value.indexOf("<value>") + 7, value.indexOf("</value>"));

	}
	
	/**
	 * Returns the first friend whose normalized, lowercased root URL occurs anywhere in the
	 * normalized, lowercased url. A url ending in /ccm/service/x therefore matches a friend rooted
	 * at /ccm, and the trailing slashes trimmed on both sides keep a slash difference from
	 * breaking the match.
	 */
	public static IFriend getFriendForUrl(String url){
		
		url = UriUtil.trimTrailingSlash(url);
		List<IFriend> friends = getServerFriends();
		for(IFriend friend : friends){
			try {
				// A URISyntaxException on either side skips only this friend.
				if(UriUtil.normalize(url, false).toLowerCase(Locale.ENGLISH).contains(
						UriUtil.normalize(UriUtil.trimTrailingSlash(getRootUrlForFriend(friend)), false).toLowerCase(Locale.ENGLISH)
				  )){ 
				
					return friend;
				}
			} catch (URISyntaxException e) {
			}
		}
		
		return null;
	}
	/**
	 * Same containment match as getFriendForUrl, restricted to internal registered apps.
	 */
	public static IFriend getRegisteredAppForUrl(String url){
		
		url = UriUtil.trimTrailingSlash(url);
		List<IFriend> friends = getRegisteredApps(false);
		for(IFriend friend : friends){
			try {
				if(UriUtil.normalize(url, false).toLowerCase(Locale.ENGLISH).contains(
						UriUtil.normalize(UriUtil.trimTrailingSlash(getRootUrlForFriend(friend)), false).toLowerCase(Locale.ENGLISH)
				  )){ 
				
					return friend;
				}
			} catch (URISyntaxException e) {
			}
		}
		
		return null;
	}
	
	/**
	 * Posts a form asking the friend to update its snapshot data for the given precedence and
	 * waits for the reply.
	 */
	public static void runSnapshotsForPrecedence(IFriend friend, IRemoteSnapshotService.Precedence precedence) throws IOException{
		
		String uri = friend.getRootServicesLocation().toString();
		// Remove the trailing rootservices segment if present
		if(uri.endsWith("rootservices")){
			// Stripping "rootservices" and then making sure of one trailing slash turns
			// ".../ccm/rootservices" into ".../ccm/" before the suffix is added.
			uri = uri.substring(0, uri.lastIndexOf("rootservices"));
		}
		if (!uri.endsWith("/")) { //$NON-NLS-1$
			uri = uri + "/"; //$NON-NLS-1$
		}
		uri += RUN_REMOTE_SNAPSHOTS_SUFFIX;

		HttpPost request = new HttpPost(uri);
		// The body carries the precedence as its toString value, such as "precedence=X" for a
		// constant named X.
		String content = "precedence=" + precedence; //$NON-NLS-1$
		StringEntity contentEntity = new StringEntity(content);
		contentEntity.setContentType("application/x-www-form-urlencoded"); //$NON-NLS-1$
		request.setEntity(contentEntity);
		// A socket timeout of zero means no read timeout in Apache HttpClient, so this call blocks
		// until the remote snapshot run answers.
		request.getParams().setParameter("http.socket.timeout", 0); //$NON-NLS-1$
		
		// Send the request
		HttpResponse response = send(request, friend, null);
		
		// Consuming the entity reads it to the end so that the pooled connection is released; the
		// reply content itself is ignored.
		EntityUtils.consume(response.getEntity());
	}
	
	/**
	 * Asks the JTS for the registered apps of a type, but only when jtsUri resolves to a known
	 * friend; otherwise it returns an empty list.
	 */
	public static List<String> getJtsRegisteredAppsOfType(String jtsUri, String type) throws IOException{

		List<String> apps = new ArrayList<String>();
		IFriend jts = getJtsFriend(jtsUri);
		
		if(jts == null || type == null){
			return apps;
		}

		// The suffix and type are joined to jtsUri exactly as given, with no slash added and the
		// type not URL-encoded.
		HttpGet request = new HttpGet(jtsUri + GET_JTS_FRIENDS_OF_TYPE_SUFFIX + type);
		
		// Send the request
		HttpResponse response = send(request, jts, null);
		
		// Do we have a response?
		InputStreamReader reader = new InputStreamReader(response.getEntity().getContent());
		BufferedReader in = new BufferedReader(reader);
		StringBuilder content = new StringBuilder();
		String line = in.readLine();
		while(line != null)
		{
			content.append(line);
			line = in.readLine();
		}
		
	
		String value = content.toString();
		// Each piece after a "<values>" split that contains "</values>" yields the text before it.
		// For "<r><values>a</values><values>b</values></r>" the pieces "a</values>" and
		// "b</values></r>" give "a" and "b".
		String[] values = value.split("<values>");
		for(int i=0; i<values.length; i++){
			if(values[i].contains("</values>")){
				apps.add(values[i].substring(0, values[i].indexOf("</values>")));
			}
		}
		
		return apps;
		
	}

	/**
	 * Asks the JTS for the repository root id of targetUri; null when the JTS is unknown,
	 * targetUri is null, or the reply lacks <value>.
	 */
	public static String getRepoRootUUIDFromJts(String jtsUri,
			String targetUri) throws IOException {

		IFriend jts = getJtsFriend(jtsUri);
		if(jts == null || targetUri == null){
			return null;
		}

		if(!jtsUri.endsWith("/")){
			jtsUri += "/";
		}
		
		// targetUri is URL-encoded as UTF-8 because it travels as a query parameter value.
		HttpGet request = new HttpGet(jtsUri + GET_REPO_ROOT_ID_FROM_JTS_SUFFIX + URLEncoder.encode(targetUri, "UTF-8"));
		
		// Send the request
		HttpResponse response = send(request, jts, null);
		
		// Do we have a response?
		InputStreamReader reader = new InputStreamReader(response.getEntity().getContent());
		BufferedReader in = new BufferedReader(reader);
		StringBuilder content = new StringBuilder();
		String line = in.readLine();
		while(line != null)
		{
			content.append(line);
			line = in.readLine();
		}

		String value = content.toString();
		if(!value.contains("<value>")){
			return null;
		}
		
		return value.substring(value.indexOf("<value>") + 7, value.indexOf("</value>"));

	}

	/**
	 * Runs the request signed with the friend's own consumer key and secret. Each call gets a new
	 * context, so OAuth settings never leak between requests on the shared client.
	 */
	public static HttpResponse send(HttpUriRequest request, IFriend friend, OAuthAccessToken accessToken) throws OAuthRequestException, IOException {
		
		HttpContext httpContext = getHttpClient().createDefaultHttpContext();
		OAuthConsumerProperties consumer = new OAuthConsumerProperties(friend.getOauthConsumerKey(), friend.getOauthConsumerSecret());
		// With no access token given, a token made of two empty strings is set, so the context
		// always holds a token object.
		OAuthContextUtil.setOAuthAccessToken(httpContext, (accessToken == null)? new OAuthAccessToken("", "") : accessToken);
		OAuthContextUtil.setOAuthConsumerProperties(httpContext, consumer);

		JazzHttpClient client;
		// getHttpClient above has already created the client; reading it under the lock pairs with
		// its creation under the same lock.
		synchronized(lock){
			client = jazzHttpClient;
		}
		return client.execute(request, httpContext);
	
	}
	
	/**
	 * Same as the friend-based send, but with caller-supplied consumer properties instead of ones
	 * built from a friend.
	 */
	public static HttpResponse send(HttpUriRequest request, OAuthConsumerProperties consumerProperties, OAuthAccessToken accessToken) throws OAuthRequestException, IOException {
		
		HttpContext httpContext = getHttpClient().createDefaultHttpContext();
		OAuthContextUtil.setOAuthAccessToken(httpContext, (accessToken == null)? new OAuthAccessToken("", "") : accessToken);
		OAuthContextUtil.setOAuthConsumerProperties(httpContext, consumerProperties);

		JazzHttpClient client;
		synchronized(lock){
			client = jazzHttpClient;
		}
		return client.execute(request, httpContext);
	
	}
	
	/**
	 * Maps a server variable to a URL. $jts and $public come from the server description service;
	 * any other variable gives the root URL of the first internal app that matches its service
	 * entry, or null.
	 */
	public static String lookupServerUrl(String serverVar, IServerDescriptionService serverDescriptionService){
		
		// compareTo returning zero is used as exact string equality here.
		if(serverVar.compareTo(JTS_URL) == 0){
			return serverDescriptionService.getJazzTeamServerURI();
			
		} else if (serverVar.compareTo(PUBLIC_URL) == 0){
			return serverDescriptionService.getPublicUriRoot();
		}
		
		String serviceName = serverServiceMap.get(serverVar);
		String excludedService = serverServiceExclusionMap.get(serverVar);
		FriendsConfig fc = FriendsConfig.getFriendsConfig();
		RootServicesUtil rs = null;
		
		if (fc == null) {
			return null;
		}

		// For each registered app
		for(IFriend friend : getRegisteredApps(false)){
			rs = RootServicesUtil.instance(friend.getRootServicesLocation().toString());
			try {
				if(rs.getService(serviceName) != null ){
					if(excludedService == null || rs.getService(excludedService) == null){
						return getRootUrlForFriend(friend);
					}
				}
			} catch (HttpException e) {
				// Not such service on server
			}
		}
	
		return null;
	}
	
	/**
	 * Checks a server given by its public URI by fetching its rootservices directly; an unreadable
	 * rootservices document counts as not of the type.
	 */
	public static boolean isServerOfType(String type, String publicUri) {
		
		if (type == null || publicUri == null || !serverServiceMap.containsKey(type)){
			return false;
		}

		if (!publicUri.endsWith("/")) { //$NON-NLS-1$
			publicUri = publicUri + "/"; //$NON-NLS-1$
		}

		// A URI ending in /qm becomes ".../qm/rootservices".
		RootServicesUtil rs = RootServicesUtil.instance(publicUri + "rootservices"); //$NON-NLS-1$
		try {
			if(rs.getService(serverServiceMap.get(type)) != null ){
				String excludedService = serverServiceExclusionMap.get(type);
				// For $rm, a server that also advertises the am provider entry is rejected.
				if(excludedService != null && rs.getService(excludedService) != null){
					return false;
				}
				return true;
			}
		} catch (HttpException e) {
			// Not such service on server
		}
		
		return false;
	}
	
	/**
	 * Fetches one application's ETL data from url, but only if url belongs to a known friend,
	 * whose credentials then sign the request. The decoded <value> content is loaded as an EMF
	 * resource.
	 */
	public static IEtlApplicationData getEtlApplicationData(String url) throws IOException{
		
		IFriend friend = getFriendForUrl(url);
		if(friend == null){
			return null;
		}

		
		// The slash goes on after the friend lookup, since that lookup trims trailing slashes
		// itself.
		if(!url.endsWith("/")){
			url+="/";
		}

		HttpGet request = new HttpGet(url + GET_APPLICATION_ETL_DATA);
		
		// Send the request
		HttpResponse response = send(request, friend, null);
		
		// Do we have a response?
		InputStreamReader reader = new InputStreamReader(response.getEntity().getContent());
		BufferedReader in = new BufferedReader(reader);
		StringBuilder content = new StringBuilder();
		String line = in.readLine();
		while(line != null)
		{
			content.append(line);
			line = in.readLine();
		}
	
		String value = content.toString();
		if(!value.contains("<value>")){
			return null;
		}
		
		value = value.substring(value.indexOf("<value>") + 7, value.indexOf("</value>"));
		return deserializeEtlApplicationData(value);
	}

	/**
	 * Loads the ETL data of all applications through the JTS. Any IOException while requesting or
	 * decoding yields null rather than an exception.
	 */
	public static EtlApplications getAllEtlApplicationData(String jtsUri){
	
		IFriend friend = getJtsFriend(jtsUri);
		if(friend == null){
			return null;
		}
		
		String value = null;
		try {
			// The suffix is joined to jtsUri as given, with no slash added.
			HttpGet request = new HttpGet(jtsUri + GET_ALL_APPLICATION_ETL_DATA);
			
			// Send the request
			HttpResponse response = send(request, friend, null);
			
			// Do we have a response?
			InputStreamReader reader = new InputStreamReader(response.getEntity().getContent());
			BufferedReader in = new BufferedReader(reader);
			StringBuilder content = new StringBuilder();
			String line = in.readLine();
			while(line != null)
			{
				content.append(line);
				line = in.readLine();
			}
		
			value = content.toString();
		} catch (IOException e){
			return null;
		}
		

		// Without a <value> element the method falls through to null.
		if(value.contains("<value>")){
			try {
				return deserializeEtlApplications(value.substring(value.indexOf("<value>") + 7, value.indexOf("</value>")));
			} catch (IOException e) {
				return null;
			}
		}
		return null;
	}

	/**
	 * Triggers the friend's data warehouse diagnostics and reports whether the exchange completed.
	 */
	public static boolean performDiagnostics(IFriend friend) {

		try {
			
			String baseUrl = getRootUrlForFriend(friend);
			if(!baseUrl.endsWith("/")){
				baseUrl += "/";
			}
			HttpGet request = new HttpGet(baseUrl + PERFORM_DIAGNOSTICS);
			HttpResponse response = send(request, friend, null);
			EntityUtils.consume(response.getEntity());
			
			// The status code is not examined; true means only that the request and the reading of
			// its body threw no IOException.
			return true;

		} catch (IOException e) {
			
			return false;
		
		}
	}
	
	/**
	 * Returns true only when the friend's reply holds <value>true</value>, ignoring case. A null
	 * friend or a reply without <value> gives false.
	 */
	public static boolean areEtlsCurrentlyExecuting(IFriend friend) throws IOException{
		
		if(friend == null){
			return false;
		}
		
		String url = getRootUrlForFriend(friend);

		if(!url.endsWith("/")){
			url = url.concat("/");
		}

		HttpGet request = new HttpGet(url + GET_ETLS_CURRENTLY_EXECUTING_SUFFIX);
		StringBuilder content = new StringBuilder();
		
		// Send the request
		try {
			
			// An IOException in this first attempt sends the same request once more. A failure in
			// that second attempt propagates to the caller.
			HttpResponse response = send(request, friend, null);
			
			// Do we have a response?
			InputStreamReader reader = new InputStreamReader(response.getEntity().getContent());
			BufferedReader in = new BufferedReader(reader);
			String line = in.readLine();
			while(line != null)
			{
				content.append(line);
				line = in.readLine();
			}

		} catch(IOException e){
			
			// The buffer is replaced so that partial text from the failed first read is not mixed
			// into the retry's content.
			HttpResponse response = send(request, friend, null);
			
			// Do we have a response?
			InputStreamReader reader = new InputStreamReader(response.getEntity().getContent());
			BufferedReader in = new BufferedReader(reader);
			content = new StringBuilder();
			String line = in.readLine();
			while(line != null)
			{
				content.append(line);
				line = in.readLine();
			}

		}
		
	
		String value = content.toString();
		if(!value.contains("<value>")){
			return false;
		}
		
		// Boolean.parseBoolean returns true only for "true" in any case, so any other text between
		// the tags gives false.
		return Boolean.parseBoolean(value.substring(value.indexOf("<value>") + 7, value.indexOf("</value>")));
	}

	/**
	 * Lowercases the whole location and removes every "/rootservices", so a location ending in
	 * /CCM/rootservices becomes one ending in /ccm. A null rootservices location would throw.
	 */
	public static String getRootUrlForFriend(IFriend friend){
		return friend.getRootServicesLocation().toString().toLowerCase(Locale.ENGLISH).replace("/rootservices", "");
	}
	
	/**
	 * Reverses the URL encoding of the payload and loads it as XML into a resource that has an
	 * empty URI. The first root object is cast to the expected type.
	 */
	private static IEtlApplicationData deserializeEtlApplicationData(String data) throws IOException{

		data = URLDecoder.decode(data , "UTF-8"); //$NON-NLS-1$
		// getBytes uses the platform default charset, so non-ASCII text decodes as expected only
		// when the XML loader agrees with it.
		ByteArrayInputStream stream = new ByteArrayInputStream(data.getBytes());

		Resource resource = new XMLResourceFactoryImpl().createResource(URI.createURI(new String()));
		resource.load(stream, null);
		// An empty resource makes get(0) throw IndexOutOfBoundsException, and a root of another
		// type throws ClassCastException.
		return (IEtlApplicationData) resource.getContents().get(0);

	}

	/**
	 * Same decoding and loading as deserializeEtlApplicationData, but the root object is cast to
	 * EtlApplications.
	 */
	private static EtlApplications deserializeEtlApplications(String data) throws IOException{

		data = URLDecoder.decode(data , "UTF-8"); //$NON-NLS-1$
		ByteArrayInputStream stream = new ByteArrayInputStream(data.getBytes());

		Resource resource = new XMLResourceFactoryImpl().createResource(URI.createURI(new String()));
		resource.load(stream, null);
		return (EtlApplications) resource.getContents().get(0);

	}

	/**
	 * Like isServerOfType, but it takes the rootservices URI itself and reports a failed fetch
	 * instead of treating it as false.
	 */
	private static boolean serverOfType(String type, String rootServicesUri) throws TeamRepositoryException {
		
		if(type == null || rootServicesUri == null || !serverServiceMap.containsKey(type)){
			return false;
		}

		RootServicesUtil rs = RootServicesUtil.instance(rootServicesUri);
		try {
			if(rs.getService(serverServiceMap.get(type)) != null ){
				String excludedService = serverServiceExclusionMap.get(type);
				if(excludedService != null && rs.getService(excludedService) != null){
					return false;
				}
				return true;
			}
		} catch (HttpException e) {
			// The failure is rethrown so that callers such as getRegisteredAppsOfType can tell a
			// fetch error from a plain mismatch.
			throw new TeamRepositoryException(e);
		}
		
		return false;
	}

	/**
	 * Creates the shared OAuth provider client on first call and returns it on every later call.
	 */
	private static JazzHttpClient getHttpClient() {
		
		synchronized(lock){
			// The null check sits inside the lock, so concurrent first calls build only one
			// client.
			if(jazzHttpClient == null){
				jazzHttpClient = HttpClientBuilder.buildOAuthProviderClient();
			}
		}
		
		return jazzHttpClient;

	}

	
}
