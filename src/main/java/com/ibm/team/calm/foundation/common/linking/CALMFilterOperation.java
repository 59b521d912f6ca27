package com.ibm.team.calm.foundation.common.linking;

import com.ibm.team.calm.foundation.common.CALMDocument;
import com.ibm.team.calm.foundation.common.HttpHeaders;
import com.ibm.team.calm.foundation.common.IHttpClient;
import com.ibm.team.calm.foundation.common.ServiceProvider;
import com.ibm.team.calm.foundation.common.internal.Messages;
import com.ibm.team.calm.foundation.common.internal.linking.ConfigurationManagementUtil;
import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.NotLoggedInException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.transport.HttpUtil;
import com.ibm.team.repository.common.transport.UriUtil;

import java.io.IOException;
import java.io.Reader;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Instances of this class are used to perform CALM filters for a specified
 * target resource.
 * 
 * 
 */
public final class CALMFilterOperation {

	// our data
	private final IProjectLinkingContext fLinkingContext;
	private final IHttpClient fHttpClient;

	/**
	 * Creates a filter operation to resolve filters for the specified target
	 * link type
	 * 
	 * @param httpClient
	 *            the HTTP client to use to retrieve data over the network
	 *            (CALM filter definitions, etc)
	 * @param linkingContext
	 *            the project linking context, used to obtain the registered
	 *            CALM service providers
	 */
	public static final CALMFilterOperation create(final IHttpClient httpClient, final IProjectLinkingContext linkingContext) {
		// The operation holds no per-call state, so a single instance can serve repeated filter
		// requests against the same client and linking context.
		return new CALMFilterOperation(httpClient, linkingContext);
	}

	// constructor
	private CALMFilterOperation(final IHttpClient httpClient, final IProjectLinkingContext linkingContext) {
		this.fHttpClient = httpClient;
		this.fLinkingContext = linkingContext;
	}

	/**
	 * Returns the list of OSLC filter descriptions for the given filter identifier.
	 * 
	 * @param linkTypeInformation
	 * @param filterId
	 * @param items
	 * @param status
	 * @return
	 * @throws TeamRepositoryException
	 */
	public List<FilterDescription> getFilterDescriptions(final CALMLinkTypeInformation linkTypeInformation, final String filterId,
			final Collection<String> items, final MultiStatus status) throws TeamRepositoryException {

		// Providers come from the active project links plus, when the link type supports local
		// links, the local provider, so one filter can hit several servers.
		final Collection<ServiceProvider> serviceProviders = linkTypeInformation.getServiceProviders(fLinkingContext);
		final List<FilterDescription> result = new ArrayList<FilterDescription>(serviceProviders.size());

		// now request the description itself
		for (final ServiceProvider serviceProvider : serviceProviders) {
			final String serviceURL = serviceProvider.getProviderServiceUrl();
			// Each provider is handled in its own try, so a failing provider is recorded in the
			// status and the loop moves on to the next.
			try {
				final OSLCResourceDescription resourceDescription = serviceProvider.getLinkTypeInfo().getTargetResourceDescription();
				final OSLCResourceDescription.ServiceDocument serviceDocument = resourceDescription.loadServiceDocument(serviceURL, fHttpClient);

				final List<FilterDescription> filterDescription = serviceDocument.getFilterDescription(filterId);
				// A provider without a matching filter yields an error for that provider rather
				// than a silent skip.
				if (!filterDescription.isEmpty()) {
					result.add(filterDescription.get(0)); // TODO: we select the
															// first matching
															// here,
															// which is not
															// always maybe the
															// best...
				} else {
					throw new InternalRepositoryException(MessageFormat.format(Messages.getString("CALMFilterOperation.error_no_filter"), filterId, serviceURL)); //$NON-NLS-1$
				}
			} catch (CALMDocument.DocumentParseException pe) {
				final String message = Messages.getString("CALMFilterOperation.error_reading_filter_url"); //$NON-NLS-1$
				status.add(new Status(IStatus.ERROR, "com.ibm.team.calm.foundation.common", message, pe)); //$NON-NLS-1$
			} catch (NotLoggedInException nle) {
				// A lost login is rethrown rather than collected, so it aborts the whole operation
				// instead of being recorded per provider.
				throw nle;
			} catch (TeamRepositoryException tre) {
				// for any other issue, add to status and continue with next
				// provider
				final String message = NLS.bind(Messages.getString("CALMFilterOperation.error_access_service_document"), serviceURL); //$NON-NLS-1$
				status.add(new Status(IStatus.ERROR, "com.ibm.team.calm.foundation.common", message, tre)); //$NON-NLS-1$
			}
		}

		return result;
	}

	/**
	 * Performs the filter without Global Configuration.
	 * 
	 * @param linkType
	 *            the link type
	 * @param filterId
	 *            the filter identifier
	 * @param inputResourceURLs
	 *            the input resource URLs
	 * @param status
	 *            a status collecting the errors during execution
	 * @return the collection of results.
	 * @throws TeamRepositoryException
	 *             if the filter execution fails with an severe error.
	 */
	public Collection<String> performCalmFilter(final CALMLinkTypeInformation linkType, final String filterId, final Collection<String> inputResourceURLs,
			final MultiStatus status) throws TeamRepositoryException {

		List<FilterDescription> filterDescriptions = getFilterDescriptions(linkType, filterId, inputResourceURLs, status);

		// run the filter
		final String emptyGlobalConfiguration = ""; //$NON-NLS-1$

		// assemble the query parameters
		StringBuilder params = getFilterParams(inputResourceURLs, emptyGlobalConfiguration);

		// A set, so an href returned by several providers or filters appears once.
		Collection<String> result = new HashSet<String>();
		for (FilterDescription filterDescription : filterDescriptions) {
			// With EMPTY_GC every filter is run, GC-aware or not, because performCalmFilter2 only
			// skips non-aware filters for a non-empty configuration.
			result.addAll(performCalmFilter2(EMPTY_GC, params, filterDescription, status));
		}

		return result;
	}

	/**
	 * Builds a form-encoded query; each URL is encoded and every later parameter starts with "&",
	 * so the first parameter must stay in front. Example: two URLs and no configuration give
	 * "oslc_cm.properties=x&item=<a>&item=<b>".
	 */
	public StringBuilder getFilterParams(final Collection<String> inputResourceURLs, String globalConfiguration) {
		StringBuilder params = new StringBuilder("oslc_cm.properties=x"); //$NON-NLS-1$
		// A null or empty configuration adds no context parameter, so the same call serves filters
		// with and without Global Configuration.
		if (globalConfiguration != null && !globalConfiguration.equals(EMPTY_GC)) {
			params.append("&oslc_config.context=" + globalConfiguration); //$NON-NLS-1$
		}
		// With no input URLs the query holds only the first parameter.
		for (String resourceURL : inputResourceURLs) {
			params.append("&item="); //$NON-NLS-1$
			params.append(UriUtil.encode(resourceURL));
		}
		return params;
	}

	/**
	 * @param globalConfiguration
	 * @param params
	 * @param filterDescription
	 * @return
	 * @throws NotLoggedInException
	 */
	public Collection<String> performCalmFilter2(String globalConfiguration, StringBuilder params, final FilterDescription filterDescription, final MultiStatus status)
			throws NotLoggedInException {
		Collection<String> result = new HashSet<String>();
		// A non-empty configuration is only sent to GC-aware filters; for a non-aware filter the
		// result is an empty set and no request is made.
		if (globalConfiguration != null && !globalConfiguration.equals(EMPTY_GC) && !filterDescription.isGcAware()) {
			return result;
		}

		try {
			final HttpHeaders headers = new HttpHeaders();
			headers.addHeader("Accept", HttpUtil.MediaType.APP.toString()); //$NON-NLS-1$
			// The parameters go out as form-urlencoded extra parameters of a GET, asking for an
			// application media type in return.
			final IHttpClient.IResponse response = fHttpClient.performGetWithExtraParameters(filterDescription.getFilterURL(), params
					.toString(), HttpUtil.MediaType.FORM_URLENCODED.toString(),
					headers);

			// parse the filter result, e.g. the atom syndication fragment.
			if (response != null) {
				final Reader resourceReader = response.getResponseReader();
				// A missing response or reader gives an empty result, not an error.
				if (resourceReader != null) {
					parseAtomFeed(resourceReader, result);
				}
			}

		} catch (NotLoggedInException nle) {
			// Same rule as for providers: a lost login aborts, any other repository error is added
			// to the status and an empty or partial set is returned.
			throw nle;
		} catch (TeamRepositoryException tre) {
			// for any other issue, add to status and continue
			final String message = NLS.bind(Messages.getString("CALMFilterOperation.error_accessing_filter"), filterDescription.getFilterURL()); //$NON-NLS-1$
			status.add(new Status(IStatus.ERROR, "com.ibm.team.calm.foundation.common", message, tre)); //$NON-NLS-1$
		}
		return result;
	}

	/**
	 * Performs the filter using Configuration Management link filter
	 * descriptions to implement filters across repositories with Global
	 * Configuration.
	 * 
	 * @param linkType
	 *            the link type
	 * @param filterId
	 *            the filter identifier
	 * @param inputResourceURLs
	 *            the input resource URLs
	 * @param resourceURLsAreGlobalConfigurationAware
	 *            are the input resources Global Configuration aware
	 * @param status
	 *            a status collecting the errors during execution
	 * @return the collection of results.
	 * @throws TeamRepositoryException
	 *             if the filter execution fails with an severe error.
	 */
	public Collection<String> performCalmFilter(final CALMLinkTypeInformation linkType, final String filterId, final Collection<String> inputResourceURLs,
			final boolean resourceURLsAreGlobalConfigurationAware, final MultiStatus status) throws TeamRepositoryException {

		List<FilterDescription> filterDescriptions = getFilterDescriptions(linkType, filterId, inputResourceURLs, status);

		// Resources without Global Configuration fall back to the plain overload and never reach
		// the per-configuration path.
		if (!resourceURLsAreGlobalConfigurationAware) {
			return performCalmFilter(linkType, filterId, inputResourceURLs, status);
		}

		// else, create table globalConfiguration -> resource
		final Map<String, Collection<String>> gcToResourceUrlMap = ConfigurationManagementUtil.buildGlobalConfigurationToResourceUrlMap(inputResourceURLs);

		// run the filter
		return performCalmFilterWithGlobalConfigurations(linkType, filterId, filterDescriptions, status, gcToResourceUrlMap);
	}

	// parse the content of the filter, which is assumed to have syndication
	// atom feed format with link/href/rel="via"
	private void parseAtomFeed(final Reader input, final Collection<String> result) throws TeamRepositoryException {

		try {
			// Only the start of each element matters; text content is never read, so one pass over
			// the feed suffices.
			DefaultHandler handler = new DefaultHandler() {
				public void startElement(String uriNamespace, String localName, String qname, Attributes attributes) {
					// Matching is on the local name alone, so a link element in any namespace
					// counts as long as rel is "via".
					if ("link".equals(localName) && "via".equals(attributes.getValue("rel"))) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						final String value = attributes.getValue("href"); //$NON-NLS-1$
						result.add(value);
					}
				}
			};

			final SAXParserFactory factory = SAXParserFactory.newInstance();
			// Needed so the parser fills in localName; without namespace awareness localName may
			// be empty and no link would ever match.
			factory.setNamespaceAware(true);
			// do not resolve external entities or DTDs of the remote document
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false); //$NON-NLS-1$
			final SAXParser saxParser;
			saxParser = factory.newSAXParser();
			saxParser.getXMLReader().setContentHandler(handler);
			// DefaultHandler ignores warnings and recoverable errors and throws on fatal ones, so
			// only a malformed feed ends the parse with a SAXException.
			saxParser.getXMLReader().setErrorHandler(handler);

			// now parse the document
			final XMLReader xmlReader = saxParser.getXMLReader();
			xmlReader.parse(new InputSource(input));
		} catch (IOException e) {
			throw new InternalRepositoryException(Messages.getString("CALMFilterOperation.error_parsing_filter_result"), e); //$NON-NLS-1$
		} catch (SAXException e) {
			throw new InternalRepositoryException(Messages.getString("CALMFilterOperation.error_parsing_filter_result"), e); //$NON-NLS-1$
		} catch (ParserConfigurationException e) {
			throw new InternalRepositoryException(Messages.getString("CALMFilterOperation.error_parsing_filter_result"), e); //$NON-NLS-1$
		} finally {
			try {
				// The reader is closed here whatever the outcome, so callers hand ownership of it
				// to this method.
				input.close();
			} catch (IOException e) {
				// ignore
			}
		}
	}

	/**
	 * Checks whether the given link type information object has a service
	 * provider attached it. This is determined by checking whether there is at
	 * least one service provider in the linking context for this link type.
	 * 
	 * @param linkTypeInformation
	 *            the link type information to test
	 * @return whether at least one service provider is active for the given
	 *         link type
	 * @throws TeamRepositoryException
	 */
	public boolean hasServiceProvider(final CALMLinkTypeInformation linkTypeInformation) throws TeamRepositoryException {
		// True also when only the local provider exists.
		return !linkTypeInformation.getServiceProviders(fLinkingContext).isEmpty();
	}

	/**
	 * Merges all input URLs regardless of configuration into one set, dropping duplicates.
	 * Example: {"g1": [a, b], "": [b]} gives the items a and b in one query.
	 */
	private StringBuilder buildGcAgnosticQueryParams(final Map<String, Collection<String>> gcToResourceUrlMap) {
		final Set<String> itemsToFilter = new HashSet<String>();
		for (String gcKey : gcToResourceUrlMap.keySet()) {
			itemsToFilter.addAll(gcToResourceUrlMap.get(gcKey));
		}

		return getFilterParams(itemsToFilter, EMPTY_GC);
	}

	/**
	 * Perform the CALM filter.
	 * 
	 * @param linkTypeInformation
	 * @param filterId
	 * @param status
	 * @param gcToResourceUrlMap
	 * @return
	 * @throws TeamRepositoryException
	 */
	private Collection<String> performCalmFilterWithGlobalConfigurations(final CALMLinkTypeInformation linkTypeInformation, final String filterId,
			final List<FilterDescription> filterDescriptions, final MultiStatus status, final Map<String, Collection<String>> gcToResourceUrlMap)
			throws TeamRepositoryException {

		final Collection<String> result = new HashSet<String>();
		final Set<String> gcKeys = gcToResourceUrlMap.keySet();

		// Aggregate results for non GC-aware filters
		final Set<String> nonPleAwareResults = new HashSet<String>();

		// prepare query parameters for non gcAware filter
		StringBuilder nonGcAwareQueryParams = null;
		for (FilterDescription filterDescription : filterDescriptions) {
			// The merged query is built at most once, and only if some filter is not GC-aware;
			// otherwise it stays null and is never read.
			if (!filterDescription.isGcAware()) {
				// we have a non GC aware filter, we compute the query params
				// once
				nonGcAwareQueryParams = buildGcAgnosticQueryParams(gcToResourceUrlMap);
				break;
			}
		}

		// iterate each global configuration
		for (String key : gcKeys) {

			// We build the query parameters
			final Collection<String> inputResourceURLs = gcToResourceUrlMap.get(key);
			// Each configuration gets its own query holding only its own resources and, for a
			// non-empty key, the context parameter.
			StringBuilder params = getFilterParams(inputResourceURLs, key);

			for (FilterDescription filterDescription : filterDescriptions) {

				// if the filter is global configuration aware
				if (filterDescription.isGcAware()) {

					// and we have the empty GC key (resource belong to the GC)
					// and no resourceURL
					// Now we know that in another GC (different to the empty
					// one), at least one of the selected resource URLs is aware
					if (EMPTY_GC.equals(key) && inputResourceURLs.size() == 0) {
						// we do not execute query. Indeed we can have wrong
						// link when the owner repository is not included in
						// initial list of OSLC provider although it can be
						// queried in a GC.
						continue;
					}

					// GC-aware filters run once per configuration, each with that configuration's
					// resources.
					Collection<String> filterResults = performCalmFilter2(key, params, filterDescription, status);

					// update the resulting set with GC-enhanced versioned
					// resource URLs
					for (String link : filterResults) {
						// Each result is tagged with the configuration it was found in, so the
						// same link under two configurations stays as two entries.
						result.add(ConfigurationManagementUtil.appendConfigurationURIParameter(link, key, false));
					}
				} else {
					// we have a non GC aware filter, we process link resources
					// for all GC
					// (all results will be appended at the end)
					nonPleAwareResults.addAll(performCalmFilter2(key, nonGcAwareQueryParams, filterDescription, status));
				}
			}
		}

		// Process non GC-aware results. This requires to append the global
		// configuration resources to the results
		for (String link : nonPleAwareResults) {
			// A non-aware result cannot be tied to one configuration, so it is paired with every
			// key. Example: one link and keys g1 and g2 give two entries.
			for (String key : gcKeys) {
				result.add(ConfigurationManagementUtil.appendConfigurationURIParameter(link, key, false));
			}
		}

		return result;
	}

	/**
	 * Stands for "no Global Configuration": getFilterParams sends no context for it and
	 * performCalmFilter2 treats it like null.
	 */
	private static final String EMPTY_GC = "";
}
