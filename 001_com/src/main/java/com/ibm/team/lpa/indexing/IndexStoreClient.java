/*
 * Sends index entries to the IndexStore service over HTTP. The three URL methods build endpoints
 * from the secure or unsecure base plus IndexConfig paths. Each operation parses the post URL,
 * builds one request, executes it through the inherited client, resets the request and returns the
 * result. Create and update send the entry's serialized bytes, while delete and get address the
 * entry by URI. Only get maps status codes, through GetHandler; the other operations return the
 * raw response for the caller to check.
 */
package com.ibm.team.lpa.indexing;

import com.ibm.team.lpa.common.jfs.clients.AbstractResourceClient;
import com.ibm.team.lpa.rdf.IndexEntry;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;

import unnamed.ByteArrayEntity;
import unnamed.HTTP;
import unnamed.HttpContext;
import unnamed.HttpException;
import unnamed.HttpHeaders;
import unnamed.HttpParams;
import unnamed.HttpResponse;
import unnamed.HttpStatus;

/**
 * HTTP client for communicating with the IndexStore OSGi service
 */
public class IndexStoreClient extends AbstractResourceClient
{
	// CONTRUCT

	public IndexStoreClient()
	{
		super();
	}

	/**
	 * Same store path as getFrontsideUrl, but on the secure base; both end with a slash, unlike
	 * getPostUrl.
	 */
	@Override
	public String getStorageUrl(HttpParams params, HttpContext context, String resourceName)
	{
		return getSecureUrl(params, context) + IndexConfig.INDEX_STORE_PATH + '/';
	}
	
	@Override
	public String getFrontsideUrl(HttpParams params, HttpContext context, String resourceName)
	{
		return getUnsecureUrl(params, context) + IndexConfig.INDEX_STORE_PATH + '/';
	}
	
	@Override
	public String getPostUrl(HttpParams params, HttpContext context)
	{
		return getSecureUrl(params, context) + IndexConfig.INDEX_POST_PATH;

	}
	
	
	// INDEX
	
	public HttpResponse createIndexEntry(
			IndexEntry entry,
			HttpParams params,
			HttpContext context) throws HttpException, IOException 
	{
		// All four operations start from the post URL, not the store URL.
		UrlBase createIndexUrlBase = UrlBase.parse(getPostUrl(params, context));
		HttpPost request = createIndexUrlBase.newPostOp();
		// Asks for RDF back; the body is whatever entry.serialize() produces, and no content type
		// is set here.
		request.setHeader(HttpHeaders.ACCEPT, IndexEntry.RDF_MIME_TYPE);
		request.setEntity(new ByteArrayEntity(entry.serialize()));
		HttpResponse response = execute(request, params, context);

		// The request is reset only after execute has returned normally; an exception from execute
		// skips this line.
		request.reset();

		return response;
	}
	
	public HttpResponse deleteIndexEntry(
			IndexEntry entry,
			HttpParams params,
			HttpContext context) throws HttpException, IOException 
	{
		UrlBase getIndexUrlBase = UrlBase.parse(getPostUrl(params, context));
		// The entry's public URI selects the resource to delete, and the reply's status is not
		// turned into an exception here.
		HTTP.HttpOp request = getIndexUrlBase.newDeleteOp(entry.getPublicURI());

		HttpResponse response = execute(request, params, context);

		request.reset();

		return response;
	}
	
	public HttpResponse updateIndexEntry(
			IndexEntry entry,
			HttpParams params,
			HttpContext context) throws HttpException, IOException 
	{
		UrlBase getIndexUrlBase = UrlBase.parse(getPostUrl(params, context));
		// Replaces the entry at its public URI with the newly serialized entry; unlike create, no
		// Accept header is set.
		HttpPut request = getIndexUrlBase.newPutOp(entry.getPublicURI());
		request.setEntity(new ByteArrayEntity(entry.serialize()));
		HttpResponse response = execute(request, params, context);

		request.reset();

		return response;
	}
	

	public IndexEntry getIndexEntry( String uri, HttpParams params,
			HttpContext context) throws HttpException, IOException {
		UrlBase getIndexUrlBase = UrlBase.parse(getPostUrl(params, context));
	    HTTP.HttpOp request = getIndexUrlBase.newGet(uri);
		// GetHandler returns a value only on a 200 reply and throws otherwise.
		IndexEntry response = execute(request, params, context, new GetHandler(uri));
		request.reset();
		return response;
	}
	

	
	/**
	 * Maps the GET status to a result. 200 builds an IndexEntry from the response, 403 and 404
	 * become IllegalArgumentException, and any other status becomes an HttpException carrying the
	 * reason phrase.
	 */
	protected class GetHandler implements ResponseHandler<IndexEntry>
	{
		protected String _resourceName;
		
		public GetHandler(String resourceName) throws UnsupportedEncodingException
		{
			_resourceName = resourceName;
		}

		public IndexEntry handleResponse(HttpResponse response)
				throws ClientProtocolException, IOException {
			switch (response.getStatusLine().getStatusCode())
			{
				case HttpStatus.SC_OK:
					return new IndexEntry( app.ErrorUtils.isHttpEntityChunkConfigProblem(), response );
				case HttpStatus.SC_FORBIDDEN:
					throw new IllegalArgumentException(app.Messages.getDefault().HTTP_UNAUTHORIZED());
				case HttpStatus.SC_NOT_FOUND:
					// The message names the requested URI kept by the constructor.
					throw new IllegalArgumentException(app.Messages.getDefault().HTTP_INVALID_URI(_resourceName));
				default:
					throw new HttpException(app.HttpResponseUtil.getReasonPhrase(response));
			}
		}
		
	}
	
	/**
	 * Uses the same mapping as GetHandler, but returns the response itself on 200 after an
	 * optional trace log, and also treats 301 as an invalid URI.
	 */
	protected class DeleteHandler implements ResponseHandler<HttpResponse>
	{
		protected String _resourceName;
		
		public DeleteHandler(String resourceName) throws UnsupportedEncodingException
		{
			_resourceName = resourceName;
		}

		public HttpResponse handleResponse(HttpResponse response)
				throws ClientProtocolException, IOException {
			switch (response.getStatusLine().getStatusCode())
			{
			case HttpStatus.SC_OK:
				if (_logger.isTraceEnabled())
					_logger.trace(IndexStoreClient.class.toString(), app.Messages.getDefault().INDEX_DELETED(_resourceName));
				break;
			case HttpStatus.SC_MOVED_PERMANENTLY:
				// Reports the moved-to location from the Content-Location header rather than the
				// requested URI.
				throw new IllegalArgumentException(app.Messages.getDefault().HTTP_INVALID_URI(response.getFirstHeader(HttpHeaders.CONTENT_LOCATION).getValue()));
			case HttpStatus.SC_FORBIDDEN:
				throw new IllegalArgumentException(app.Messages.getDefault().HTTP_UNAUTHORIZED());
			case HttpStatus.SC_NOT_FOUND:
				throw new IllegalArgumentException(app.Messages.getDefault().HTTP_INVALID_URI(_resourceName));
			default:
				throw new HttpException(app.HttpResponseUtil.getReasonPhrase(response));
			}
			return response;
		}
		
	} // class DeleteHandler

}
