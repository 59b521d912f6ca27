/*
 * Lazily streams contributors whose filter attribute matches any of a given set of values,
 * querying the repository foundation report endpoint in batches of up to 20 values. The values are
 * copied into a queue that getNextGroupOfItemIds drains. fetchNext turns each batch into an
 * or-joined filter and sends it as a GET query or, by default, as a form-encoded POST. It then
 * parses the XML reply into Contributor objects queued for hasNext and next. Network work
 * therefore happens inside hasNext or next, and I/O failures surface there as
 * IllegalStateException.
 */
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
 * Iterates over contributors from the {@code foundation} endpoint, fetched in
 * batches filtered by the given attribute.
 *
 */
public class ContributorIteratorSelected implements Iterator<ContributorIteratorSelected.Contributor> {
	
	/**
	 * Immutable value holding the three fields requested for each contributor.
	 */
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
	
	private static final String URI_PATTERN = "%s/rpt/repository/foundation"; //$NON-NLS-1$
	/**
	 * String.format turns each %% into a literal percent sign, so only the single %s is
	 * substituted, with the filter text.
	 */
	private static final String FIELDS_PATTERN = "fields=foundation%%2Fcontributor%%5B%s%%5D%%2F%%28emailAddress%%7CitemId%%7CuserId%%29"; //$NON-NLS-1$
	/**
	 * Example: 45 filter values are queried as batches of 20, 20 and 5.
	 */
	private static final int BATCH_SIZE = 20;
	
	private final HttpClient httpClient;
	private final IHttpContextFactory httpContextFactory;
	private final String baseUri;
	/**
	 * Values not yet sent; shrinks by one batch on each fetchNext.
	 */
	private final Queue<String> filterValues;	
	/**
	 * Contributors already parsed but not yet returned.
	 */
	private final Queue<Contributor> next;
	private final String filterAttribute;

	
	/**
	 * Defaults to POST; only the package-private constructor can switch to GET.
	 */
	private boolean isGet = false;
	
	public ContributorIteratorSelected(HttpClient httpClient,
			IHttpContextFactory httpContextFactory, String baseUri,
			Collection<String> filterValues, String filterAttribute) {
		
		if (httpClient == null) {
			throw new IllegalArgumentException("httpClient must not be null"); //$NON-NLS-1$
		}
		
		if (httpContextFactory == null) {
			throw new IllegalArgumentException("httpContextFactory must not be null"); //$NON-NLS-1$
		}
		
		if (baseUri == null) {
			throw new IllegalArgumentException("baseUri must not be null"); //$NON-NLS-1$
		}

		if (filterValues == null) {
			throw new IllegalArgumentException("itemIds must not be null"); //$NON-NLS-1$
		}
		
		this.httpClient = httpClient;
		this.httpContextFactory = httpContextFactory;
		this.baseUri = baseUri;
		// The collection is copied into a new LinkedList, so draining the queue leaves the
		// caller's collection unchanged.
		this.filterValues = new LinkedList<String>(filterValues);
		this.next = new LinkedList<Contributor>();
		this.filterAttribute = filterAttribute;
		
	}
	
	/**
	 * Allows choosing between a GET request and a form-encoded POST request.
	 */
	ContributorIteratorSelected(HttpClient httpClient,
			IHttpContextFactory httpContextFactory, String baseUri,
			Collection<String> filterValues, String filterAttribute, boolean isGet) {
		
		this(httpClient, httpContextFactory, baseUri, filterValues, filterAttribute);
		this.isGet = isGet;
	}

	@Override
	public boolean hasNext() {
		
		if (!this.next.isEmpty()) {
			return true;
		}
		
		if (this.filterValues.isEmpty()) {
			return false;
		}
		
		fetchNext(); // if we have filterValues, we'll either find the next contributor or an empty set of contributors
		
		// A batch that matches no contributors leaves next empty, so this call moves on to the
		// following batch. The recursion ends once a contributor is queued or every value has been
		// sent.
		return hasNext();
	}

	@Override
	public Contributor next() {
		
		if (!this.next.isEmpty()) {
			Contributor pair = this.next.poll();
			return pair;
		}
		
		if (this.filterValues.isEmpty()) {
			// With both queues empty, next returns null instead of throwing.
			return null;
		}
		
		fetchNext(); // if we have filterValues, we'll either find the next contributor or an empty set of contributors
		
		return next();
		
	}

	@Override
	public void remove() {
		throw new IllegalStateException("The remove method is not supported on this iterator"); //$NON-NLS-1$
	}
	
	private void fetchNext() {
		
		// obtain the next batch of item Ids
		List<String> nextIds = getNextGroupOfItemIds();
		
		// build the filter with the item IDs in the current batch
		StringBuilder filterSb = new StringBuilder();
		for (int i = 0; i < nextIds.size(); i++) {
			if (i > 0) {
				filterSb.append(" or "); //$NON-NLS-1$
			}
			// With attribute itemId and values a and b, the filter is itemId=a or itemId=b; values
			// are joined as they are, without quoting.
			filterSb.append(filterAttribute + '=' + nextIds.get(i));
		}		
		
		String endpoint = null;

		HttpRequest request = null;

		Document nextDoc = null;

		if (isGet) {

			try {
				// In the GET branch the whole filter is URL-encoded into the query string; UTF-8
				// is always supported, so the encoding exception cannot occur.
				endpoint = String.format(URI_PATTERN, this.baseUri)
						+ '?'
						+ String.format(FIELDS_PATTERN,
								URLEncoder.encode(filterSb.toString(),
										Consts.UTF_8.toString()));
			} catch (UnsupportedEncodingException e) {
				// when using constants, this exception should never occur
				throw new IllegalStateException();
			}

			request = new HttpGet(endpoint);

			try {
				nextDoc = httpClient
						.execute(
								new HttpGet(endpoint),
								new XMLResponseHandler(),
								httpContextFactory
										.createContext(HttpContextConstants.CLIENT_CREDS_USER));
			} catch (IOException e) {
				throw new IllegalStateException(
						MessageFormat
								.format(Messages
										.getString("AbstractReportableRestIterator.errorProcessingEndpoint"), endpoint), e); //$NON-NLS-1$
			}

		} else {

			endpoint = String.format(URI_PATTERN, this.baseUri);

			// In the POST branch the same fields text is sent as the form body instead of in the
			// URL.
			String fields = String.format(FIELDS_PATTERN, filterSb.toString());

			request = new HttpPost(endpoint);

			StringEntity entity = new StringEntity(fields,
					ContentType.APPLICATION_FORM_URLENCODED);
			((HttpPost) request).setEntity(entity);

			try {

				URI uriObj = URI.create(endpoint);

				// The target host comes from the endpoint; a URI without an explicit port gives
				// -1, which HttpHost treats as the scheme's default port.
				HttpHost target = new HttpHost(uriObj.getHost(),
						uriObj.getPort(), uriObj.getScheme());

				nextDoc = httpClient
						.execute(
								target,
								request,
								new XMLResponseHandler(),
								httpContextFactory
										.createContext(HttpContextConstants.CLIENT_CREDS_USER));

			} catch (IOException e) {
				throw new IllegalStateException(
						MessageFormat
								.format(Messages
										.getString("AbstractReportableRestIterator.errorProcessingEndpoint"), endpoint), e); //$NON-NLS-1$
			}
		}

		// Each contributor element is expected to contain emailAddress, itemId and userId
		// children, and only the first of each is read. A missing child makes item(0) null and
		// leads to a NullPointerException.
		NodeList contributorNodes = nextDoc.getElementsByTagName("contributor"); //$NON-NLS-1$
				
		for (int i = 0; i < contributorNodes.getLength(); i++) {

			Element contributorElem = (Element) contributorNodes.item(i);

			NodeList emailAddressNodes = contributorElem.getElementsByTagName("emailAddress"); //$NON-NLS-1$
			NodeList itemIdNodes = contributorElem.getElementsByTagName("itemId"); //$NON-NLS-1$
			NodeList userIdNodes = contributorElem.getElementsByTagName("userId"); //$NON-NLS-1$

			String email = emailAddressNodes.item(0).getTextContent();
			String itemId = itemIdNodes.item(0).getTextContent();
			String userId = userIdNodes.item(0).getTextContent();

			this.next.add(new Contributor(itemId, email, userId));
		}
	}
	
	private List<String> getNextGroupOfItemIds() {
		List<String> group = new ArrayList<>();
		// Takes at most BATCH_SIZE values off the front of the queue, or fewer when the queue runs
		// short.
		for (int count = BATCH_SIZE; !this.filterValues.isEmpty() && count > 0; count--) {
			group.add(this.filterValues.poll());
		}
		return group;
	}

}
