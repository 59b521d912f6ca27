package com.ibm.team.repository.service.compatibility.contributor.internal;

import com.ibm.team.jfs.app.friendsconfig.FriendsConfig;
import com.ibm.team.jfs.app.friendsconfig.IFriend;
import com.ibm.team.jfs.app.oauth.OAuthConsumerProperties;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.IServerDescriptionService;
import com.ibm.team.repository.service.compatibility.contributor.internal.ContributorSaveResultParser.SaveResult;
import com.ibm.team.repository.service.compatibility.contributor.internal.nls.Messages;
import com.ibm.team.repository.service.compatibility.util.http.CrossServerHttpClient;
import com.ibm.team.repository.service.internal.IInternalFriendsService;
import com.ibm.team.repository.service.internal.IUrlAliasMappingService;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHttpEntityEnclosingRequest;
import org.apache.http.message.BasicHttpRequest;
import org.xml.sax.SAXException;

public class ContributorSyncHttpClient extends CrossServerHttpClient implements
		IContributorSyncHttpClientService {

	private static final String MULTI_URL_SECTION = "/multi"; //$NON-NLS-1$
	private static final String MSGID_NO_FRIEND_CONFIGURED = "ContributorSyncHttpClient.NoFriendConfigured"; //$NON-NLS-1$
	private static final String MSGID_NO_FRIENDS_SERVICE = "ContributorSyncHttpClient.NoFriendsService"; //$NON-NLS-1$

	/**
	 * This inner class is non-static, so each instance is tied to an enclosing client.
	 * validateConfiguration throws it when the sync setup is missing.
	 */
	public class AppNotConfiguredForSynchrnoziationException extends TeamRepositoryException
	{
		public AppNotConfiguredForSynchrnoziationException(String msg)
		{
			super(msg);			
		}

	}
	
	public ContributorSyncHttpClient(IInternalFriendsService friendsSvc, IUrlAliasMappingService hostnameAliasService, final IServerDescriptionService descriptionSvc, String masterServerUrl)
	{
		super(friendsSvc, hostnameAliasService, descriptionSvc, masterServerUrl);
	}
	
	/**
	 * Perform a simple query (GET) operation at a cross-server URL that's the local part
	 * of a URL (without the base URL of the server).
	 * 
	 * @param queryUrl the local URL to GET.
	 * @return the content returned by this URL
	 */
	public InputStream query(String queryUrl) throws TeamRepositoryException {
		// The relative URL is resolved against this server's base URL before the GET.
		String absoluteUrl = makeAbsoluteUrl(queryUrl); // fully qualified this server + query URL
		HttpRequest request = new BasicHttpRequest("GET", absoluteUrl); //$NON-NLS-1$

		InputStream contents = null;
		contents = get(absoluteUrl, request);
		return contents;
	}

	/**
	 * @see com.ibm.team.repository.service.compatibility.contributor.internal.IContributorSyncHttpClientService#get(java.lang.String, org.apache.http.HttpRequest)
	 */
	public InputStream get(String absoluteUrl, HttpRequest request)
			throws TeamRepositoryException {
		try {
			HttpResponse response = send(request, absoluteUrl);
			InputStream contents = null;
			// The returned stream is the live response body, so the caller must read and close it.
			contents = response.getEntity().getContent();
			return contents;
		} catch (IOException e) {
			throw new TeamRepositoryException(e);
		}
	}

		
	/**
	 * Save a contributor.
	 * 
	 * @param contents the new contributor.
	 * @return SaveResult holding results of save.
	 * @see ContributorSaveResultParser
	 * @throws TeamRepositoryException
	 */
	@Override
	public ContributorSaveResultParser.SaveResult saveNew(byte[] contents) throws TeamRepositoryException {
		// Null arguments are rejected before any request is built, so nothing is sent to the
		// server.
		if (contents == null) 
			throw new IllegalArgumentException("contents must not be null"); //$NON-NLS-1$
		
		// A new contributor is POSTed to the master server URL itself. Later updates PUT to the
		// URL that this save returns.
		return doSave(contents, getMasterServerUrl(), "POST", null); //$NON-NLS-1$
	}
	
	/**
	 * Save multiple contributors.
	 * 
	 * @param contents the new contributors.
	 * @return SaveResults holding results of each save.
	 * @see ContributorMultiSaveResultParser
	 * @throws TeamRepositoryException
	 */
	public List<ContributorSaveResultParser.SaveResult> saveMultiple(byte[] contents) throws TeamRepositoryException {
		if (contents == null) 
			throw new IllegalArgumentException("contents must not be null"); //$NON-NLS-1$
		// Batch saves go to the master URL plus "/multi" and get back one SaveResult per
		// contributor.
		String url = getMasterServerUrl() + MULTI_URL_SECTION;
		return doSaveMultiple(contents, url, "POST", null); //$NON-NLS-1$
	}
		
	/**
	 * Update a contributor.
	 * 
	 * @param contents the new contributor.
	 * @param updateUrl the URL for the contributor, as returned from save of a new contributor.
	 * @param oldETag the ETag of the contributor prior to updating. Used for optimistic concurrency.
	 * @return SaveResult holding results of update.
	 * @see ContributorSaveResultParser
	 * @throws TeamRepositoryException
	 */
	public ContributorSaveResultParser.SaveResult update(byte[] contents, String updateUrl, String oldETag) throws TeamRepositoryException {
		if (contents == null) 
			throw new IllegalArgumentException("contents must not be null"); //$NON-NLS-1$
		if (updateUrl == null) 
			throw new IllegalArgumentException("updateUrl must not be null"); //$NON-NLS-1$
		
		return doSave(contents, updateUrl, "PUT", oldETag); //$NON-NLS-1$ 
	}
	
	/**
	 * Fetches a photo from the specified contributor.
	 * @param userId - the userId of the requested photo
	 * @return HttpResponse of the requested photo. May return null for contributors without photos.
	 * @throws TeamRepositoryException
	 */
	public HttpResponse fetchPhoto(String userId) throws TeamRepositoryException {
		// Encoding keeps the whole userId in one path segment; "/" and other reserved characters
		// are escaped.
		String absoluteUrl = makeAbsoluteUrl("photo/" +encode(userId)); // fully qualified this server + query URL
		HttpRequest request = new BasicHttpRequest("GET", absoluteUrl); //$NON-NLS-1$
		HttpResponse response = null;
		try{
		response = send(request, absoluteUrl);
		}
		catch(CrossServerHttpClient.RestCommunicationException e)
		{
			// A 404 means the contributor has no photo, so it becomes a null return rather than an
			// error; every other status code is rethrown to the caller.
			if(e.getErrorCode() == 404)
			{
				response = null;
			}
			else
			{
				throw e;
			}
		}
		return response;
	}
	private String encode(String stringToEncode) throws TeamRepositoryException
	{
		
		try
		{
			// URLEncoder uses form encoding, which turns spaces into "+", while this value becomes
			// a URL path segment. For example "jo doe" becomes "jo+doe" and then "jo%20doe". A
			// literal "+" in the input is already escaped to "%2B", so the replace only rewrites
			// spaces.
			String encodedString = URLEncoder.encode(stringToEncode, "UTF-8"); 
			// translate "+" into "%20" so spaces are sent percent-encoded
			
			return encodedString.replace("+", "%20"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		catch (UnsupportedEncodingException ex)
		{
			// UTF-8 support is required of every Java platform, so this branch is not expected to
			// run.
			throw new TeamRepositoryException(ex);
		}
	}
	
	public OAuthConsumerProperties getOAuthPropertiesForUser(String userId) throws TeamRepositoryException
	{
		// This builds the same photo URL that fetchPhoto and putPhoto use, so the OAuth properties
		// match the endpoint the photo is written to.
		String absoluteUrl = makeAbsoluteUrl("photo/"+ encode(userId)); // fully qualified this server + query URL
		return getOauthConsumerProperties(absoluteUrl);
	}
	
	/**
	 * @see IContributorSyncHttpClientService#validateConfiguration
	 */
	@Override
	public void validateConfiguration() throws TeamRepositoryException 
	{
		// Synchronization needs the friends service, and the master URL must match a friend's
		// OAuth domain. Either gap raises the not-configured exception with a localized message.
		if(this.friendsService == null)
		{
			String msg = Messages.getServerString(MSGID_NO_FRIENDS_SERVICE);
			throw new AppNotConfiguredForSynchrnoziationException(msg);
		}
		FriendsConfig friends = this.friendsService.getFriendsConfig();
		String masterUrl = this.getMasterServerUrl();
		IFriend masterFriend = friends.getFriendMatchForOauthDomain(masterUrl);
		if(masterFriend == null)
		{
			String specializedMsg = Messages.getServerString(MSGID_NO_FRIEND_CONFIGURED);
			// The master URL is bound into the message so the administrator can see which server
			// lacks a friend entry.
			String msg = NLS.bind(specializedMsg, masterUrl);
			throw new AppNotConfiguredForSynchrnoziationException(msg);

		}
	}
	/** 
	 * Writes the photo supplied to the server identified by the masterServerUrl 
	 * @param bytes the photo data
	 * @param mimeType the mimeType of the photo to write
	 * @param userId the photo owner
	 * @param etag the etag of the photo to be update - use null if there is no existing etag
	 * @param masterServerOauthProps the OAuth properties used to send the request
	 * @return SaveResult holding results of the write.
	 * @throws TeamRepositoryException
	 */
	@Override
	public SaveResult putPhoto(byte[] bytes, String mimeType, String userId,
			String etag, OAuthConsumerProperties masterServerOauthProps) throws TeamRepositoryException {
		String absoluteUrl = makeAbsoluteUrl("photo/"+ encode(userId)); // fully qualified this server + query URL
		ByteArrayEntity bae = new ByteArrayEntity(bytes);
		bae.setContentType(mimeType);
		HttpEntityEnclosingRequest request = new BasicHttpEntityEnclosingRequest("PUT", absoluteUrl); //$NON-NLS-1$
		request.setEntity(bae);
		request.setHeader("ETag",""+etag); //$NON-NLS-1$ //$NON-NLS-2$
		// Unlike the contributor saves, this request is signed with the OAuth properties the
		// caller passes in.
		HttpResponse response = send(request, absoluteUrl, masterServerOauthProps);
		InputStream stream;
		try {
			stream = response.getEntity().getContent();
		} catch (IOException e) {
			throw new TeamRepositoryException(e);
		}
		
		return getSaveResultFromStream(stream);
	}

	/**
	 * Performs the save operation a given URL -- either create or update.
	 * 
	 * @param contents contents of contributor
	 * @param completeUrl URL to save to, created url for save to a new server, update URL for save to existing URL.
	 * @param method whether POST (new) or PUT (update).
	 * @param oldETag
	 * @return Results of save
	 * @throws TeamRepositoryException
	 */
	private SaveResult doSave(byte[] contents, String completeUrl, String method, String oldETag) throws TeamRepositoryException {
		
		InputStream contentStream = basicDoSave(contents, completeUrl, method, oldETag);
		SaveResult result = getSaveResultFromStream(contentStream);
		return result;
	}
	
	/**
	 * Performs the save operation a given URL -- either create or update.
	 * 
	 * @param contents contents of contributor
	 * @param completeUrl URL to save to, created url for save to a new server, update URL for save to existing URL.
	 * @param method whether POST (new) or PUT (update).
	 * @param oldETag
	 * @return Results of save
	 * @throws TeamRepositoryException
	 */
	private List<SaveResult> doSaveMultiple(byte[] contents, String completeUrl, String method, String oldETag) throws TeamRepositoryException {
		
		InputStream contentStream = basicDoSave(contents, completeUrl, method, oldETag);
		List<SaveResult> result = getMultiSaveResultFromStream(contentStream);
		return result;
	}

	private InputStream basicDoSave(byte[] contents, String completeUrl, String method, String oldETag) throws TeamRepositoryException {
		ByteArrayEntity bae = new ByteArrayEntity(contents);
		// Contributor payloads are always sent as XML, whether POST or PUT.
		bae.setContentType("application/xml"); //$NON-NLS-1$
		HttpEntityEnclosingRequest request = new BasicHttpEntityEnclosingRequest(method, completeUrl);
		request.setEntity(bae);
		// New contributors are POSTed without an ETag. Updates send the old ETag so the server can
		// reject a stale write.
		if (oldETag != null) { 	// Add etag for concurrency checking
			request.setHeader("ETag",""+oldETag); //$NON-NLS-1$ //$NON-NLS-2$
		}
		HttpResponse response = send(request, completeUrl);
		InputStream contentStream;
		try {
			contentStream = response.getEntity().getContent();
		} catch (IOException e) {
			throw new TeamRepositoryException(e);
		}
		return contentStream;
	
	}
	
	/**
	 * A new parser is created on each call. SAX and I/O failures are wrapped so callers only
	 * handle TeamRepositoryException.
	 */
	private SaveResult getSaveResultFromStream(InputStream contentStream) throws TeamRepositoryException
	{
		SaveResult result;
		ContributorSaveResultParser parser = new ContributorSaveResultParser();
		try {
			result = parser.parse(contentStream);
		} catch (SAXException e) {
			throw new TeamRepositoryException(e);
		} catch (IOException e) {
			throw new TeamRepositoryException(e);
		}
		return result;
	}
	
	private List<SaveResult> getMultiSaveResultFromStream(InputStream contentStream) throws TeamRepositoryException
	{
		List<SaveResult> result;
		// The multi-save response uses its own parser, which yields a list rather than a single
		// result.
		ContributorMultiSaveResultParser parser = new ContributorMultiSaveResultParser();
		try {
			result = parser.parse(contentStream);
		} catch (SAXException e) {
			throw new TeamRepositoryException(e);
		} catch (IOException e) {
			throw new TeamRepositoryException(e);
		}
		return result;
	}


}
