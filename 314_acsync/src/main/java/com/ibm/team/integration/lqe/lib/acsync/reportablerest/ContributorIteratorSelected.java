package com.ibm.team.integration.lqe.lib.acsync.reportablerest;

import com.ibm.team.integration.lqe.lib.acsync.nls.Messages;
import com.ibm.team.integration.lqe.lib.acsync.util.XMLResponseHandler;
import com.ibm.team.integration.lqe.lib.httpcontext.HttpContextConstants;
import com.ibm.team.integration.lqe.lib.httpcontext.IHttpContextFactory;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import org.apache.http.Consts;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Fetches contributors from the reportable REST API for a given set of items.  The set of items should be relatively small, typically limited by the
 * set of users across a single project area. Therefore, all operations are done in an instance of the class, with no static lookups.
 * 
 * The access list for a large project can be in the thousands, so results are loaded a batch at a time, rather than all at once.  This improves latency for
 * the first request.  It ends up costing slightly more overall since more roundtrips are required, but the number of roundtrips is still relatively small and incremental
 * use case should result in shorter sync times.
 *
 */
public class ContributorIteratorSelected implements Iterator<ContributorIteratorSelected.Contributor> {	
	private static final String URI_PATTERN = "%s/rpt/repository/foundation";
	/**
	 * Expands to foundation/contributor[<filter>]/(emailAddress|itemId|userId), percent-encoded.
	 * %% survives String.format as %, and the filter must already be URL-encoded when substituted.
	 */
	private static final String FIELDS_PATTERN = "fields=foundation%%2Fcontributor%%5B%s%%5D%%2F%%28emailAddress%%7CitemId%%7CuserId%%29";	

	/**
	 * At most this many filter values go in one request. For example, 45 values take 3 requests of
	 * 20, 20 and 5.
	 */
	private static final int BATCH_SIZE = 20;	// worth testing with larger batch sizes
	
	private final HttpClient httpClient;
	private final IHttpContextFactory httpContextFactory;
	private final String baseUri; // without "/rpt/repository/foundation"	
	private final Queue<String> filterValues;
	/**
	 * Contributors parsed from the last batch but not yet returned.
	 */
	private final Queue<Contributor> next;
	
	private final String filterAttribute;
	
	public static class Contributor {
		private final String itemId;
		private final String email;
		private final String userId;
		public Contributor(String itemId, String email, String userId) {
			this.itemId = itemId;
			this.email = email;
			this.userId = userId;
		}
		public String getItemId() {
			return itemId;
		}
		public String getEmail() {
			return email;
		}
		public String getUserId() {
			return userId;
		}				
	}
	
	private boolean isGet = false;
	
	public ContributorIteratorSelected(HttpClient httpClient, IHttpContextFactory httpContextFactory, String baseUri, Collection<String> filterValues, String filterAttribute) {		
		if (httpClient == null)
			throw new IllegalArgumentException("httpClient must not be null");
		if (httpContextFactory == null)
			throw new IllegalArgumentException("httpContextFactory must not be null");
		if (baseUri == null)
			throw new IllegalArgumentException("baseUri must not be null");
		if (filterValues == null)
			throw new IllegalArgumentException("itemIds must not be null");
			
		this.httpClient = httpClient;
		this.httpContextFactory = httpContextFactory;
		this.baseUri = baseUri;
	
		// in case one doesn't understand it's not thread-safe, we'll copy the queue
		this.filterValues = new LinkedList<String>(filterValues);
		this.next = new LinkedList<Contributor>();
		this.filterAttribute = filterAttribute;
	}
	
	ContributorIteratorSelected(HttpClient httpClient, IHttpContextFactory httpContextFactory, String baseUri, Collection<String> filterValues, String filterAttribute, boolean isGet) {
		this(httpClient, httpContextFactory, baseUri, filterValues, filterAttribute);
		this.isGet = isGet;		
	}
	
	/**
	 * A batch is fetched only when the buffer is empty. The recursion covers batches that match no
	 * contributor. Each call uses up to 20 values, so depth is bounded: 45 unmatched values give 3
	 * nested fetches, then false.
	 */
	public boolean hasNext() {
		if (!next.isEmpty()) {
			return true;
		} else if (filterValues.isEmpty()) {
			return false;
		} else {
			fetchNext();
			return hasNext();
		}
	}

	/**
	 * Returns null rather than throwing once both the buffer and the remaining values are empty.
	 */
	public Contributor next() {
		if (!next.isEmpty()) {
			Contributor pair = next.poll();
			return pair;
		} else if (filterValues.isEmpty()) {
			return null;
		} else {
			fetchNext();
			return next();
		}
	}

	public void remove() {
		throw new IllegalStateException("The remove method is not supported on this iterator");
	}
	
	/**
	 * Request failures surface as IllegalStateException, because the Iterator methods cannot throw
	 * IOException.
	 */
	private void fetchNext() {
		List<String> nextIds = getNextGroupOfItemIds();		
		
		StringBuilder filterSb = new StringBuilder();
		for (int i=0; i < nextIds.size(); i++) {
			if (i > 0) {
				filterSb.append(" or ");
			}
			// Builds e.g. "itemId=A or itemId=B". Values are inserted raw, and the whole filter is
			// URL-encoded once below.
			filterSb.append(filterAttribute + "=" + nextIds.get(i));
		}
		
		String endpoint = null;
		HttpRequest request = null;
		Document nextDoc = null;
		if (isGet) {
			try {
				endpoint = String.format(URI_PATTERN, baseUri) + '?' + String.format(FIELDS_PATTERN, URLEncoder.encode(filterSb.toString(), Consts.UTF_8.toString())); 
			} catch (UnsupportedEncodingException e) {
				throw new IllegalStateException(); // should never happen
			}

			request = new HttpGet(endpoint);

			try {								
				nextDoc = httpClient.execute(new HttpGet(endpoint), new XMLResponseHandler(), httpContextFactory.createContext(HttpContextConstants.CLIENT_CREDS_USER));
			} catch (IOException e1) {
				throw new IllegalStateException(MessageFormat.format(Messages.getString("AbstractReportableRestIterator.errorProcessingEndpoint"), endpoint), e1); //$NON-NLS-1$
			}
		} else {			
			// POST sends the same fields string as a form body, so the URL length does not grow
			// with the batch.
			endpoint = String.format(URI_PATTERN, baseUri);
			String fields;
			try {
				// the body is form-encoded, so the filter values must be encoded as well
				fields = String.format(FIELDS_PATTERN, URLEncoder.encode(filterSb.toString(), Consts.UTF_8.toString()));
			} catch (UnsupportedEncodingException e) {
				throw new IllegalStateException(); // should never happen
			}
			request = new HttpPost(endpoint);
			StringEntity entity = new StringEntity(fields, ContentType.APPLICATION_FORM_URLENCODED);
			((HttpPost) request).setEntity(entity);

			try {
				URI uriObj = URI.create(endpoint);
				// A URI without an explicit port gives -1 here, which HttpHost treats as the
				// scheme's default port.
				HttpHost target = new HttpHost(uriObj.getHost(), uriObj.getPort(), uriObj.getScheme());
				
				nextDoc = httpClient.execute(target, request, new XMLResponseHandler(), httpContextFactory.createContext(HttpContextConstants.CLIENT_CREDS_USER));
			} catch (IOException e1) {
				throw new IllegalStateException(MessageFormat.format(Messages.getString("AbstractReportableRestIterator.errorProcessingEndpoint"), endpoint), e1); //$NON-NLS-1$
			}			
		}		

		NodeList contributorNodes = nextDoc.getElementsByTagName("contributor");
		
		for (int i = 0; i < contributorNodes.getLength(); i++) {
			Element contributorElem = (Element) contributorNodes.item(i);			
			NodeList emailAddressNodes = contributorElem.getElementsByTagName("emailAddress");
			NodeList itemIdNodes = contributorElem.getElementsByTagName("itemId");
			NodeList userIdNodes = contributorElem.getElementsByTagName("userId");
			
			// Each contributor must carry all three fields. Otherwise item(0) returns null and
			// this throws NullPointerException.
			String email = emailAddressNodes.item(0).getTextContent();
			String itemId = itemIdNodes.item(0).getTextContent();
			String userId = userIdNodes.item(0).getTextContent();
			
			next.add(new Contributor(itemId, email, userId));
		}
	}

	/**
	 * Takes up to BATCH_SIZE values off the queue, in queue order. The list is empty only when the
	 * queue is empty, which both callers of fetchNext rule out first.
	 */
	private List<String> getNextGroupOfItemIds() {
		List<String> group = new ArrayList<String>();
		int count = BATCH_SIZE;
		while (!filterValues.isEmpty() && count > 0) {
			group.add(filterValues.poll());
			count--;
		}
		return group;
	}
}
