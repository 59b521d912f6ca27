package com.ibm.team.repository.service.feed.internal;

import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.internal.marshal.util.XMLConstructionUtil;
import com.ibm.team.repository.common.internal.marshal.util.XMLEscapeUtil;
import com.ibm.team.repository.common.internal.util.ItemUtil;
import com.ibm.team.repository.common.internal.util.LocationUtil;
import com.ibm.team.repository.common.model.Auditable;
import com.ibm.team.repository.common.model.ItemType;
import com.ibm.team.repository.common.service.IChangeEventService;
import com.ibm.team.repository.common.service.IContributorService;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.IServerDescriptionService;
import com.ibm.team.repository.service.feed.IFeedFactory;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A utility class with helper methods for feeds.
 */
public class FeedUtils {

    private static Log _logger = LogFactory.getLog(FeedUtils.class);

    /**
     * query for change events
     * <p>
     * @param queryService the query service
     * @param changeEventService the changeEvent service
     * @param contributorService the contributor service
     * @param since the timestamp last viewed change item
     * @param maxResults the maximum change events to fetch
     * @param typeName the item type name
     * @param author the change event modifier's user identifier
     * @param contrib the change event contributor's user identifier
     * @param authorOrContrib if true the query will match either the modified_by or.
     *            contributor properties, otherwise the values will be AND'd.
     * @param categories the change event categories, may be null.
     * @param processAreaId the process area to search for events
     * @return a List of the changebe events in decending order
     * @throws TeamRepositoryException if an error occurs
     * @throws IllegalArgumentException if maxResults is negative.
     * @see IChangeEventService
     */
    public static List queryChangeEvents(IQueryService queryService,
        IChangeEventService changeEventService, IContributorService contributorService,
        Timestamp since, int maxResults, String typeName,
        String author, String contrib, boolean authorOrContrib,
        String[] categories, String processAreaId) throws TeamRepositoryException {

        // Zero is accepted and passed through unchanged; only negatives are rejected.
        if (maxResults < 0) {
            throw new IllegalArgumentException("maxResults must not be negative");
        }

        IItemType itemType = null;
        if (typeName != null) {
            try {
                itemType = ItemUtil.nameToItemType(typeName);
            }
            catch (Throwable e) {
                _logger.debug(NLS.bind(Messages.getServerString("FeedUtils.ERROR_RESOLVE_ITEMTYPE"), //$NON-NLS-1$
                        typeName, new Object[0]));
            }
            finally {
                // This finally block returns an empty list whenever the name did not resolve,
                // whether nameToItemType threw (any Throwable, caught and logged above) or
                // returned null. An unknown type therefore never widens the query to all types.
                if (itemType == null) {
                    /* return no results if the typeName was not resolved to an ItemType */
                    return new ArrayList();
                }
            }
        }

        IContributorHandle authorHandle = null;
        IContributorHandle contribHandle = null;

        // An author or contributor id that matches no contributor ends the query with an empty
        // list instead of dropping that filter. A null id applies no filter.
        if (author != null) {
            authorHandle = contributorService.fetchContributorByUserId(author);
            if (authorHandle == null) {
                _logger.debug(NLS.bind(Messages.getServerString("FeedUtils.ERROR_CONTRIBUTOR_NOT_FOUND"), author, new Object[0])); //$NON-NLS-1$ 
                return new ArrayList();
            }
        }
        if (contrib != null) {
            contribHandle = contributorService.fetchContributorByUserId(contrib);
            if (contribHandle == null) {
                _logger.debug(NLS.bind(Messages.getServerString("FeedUtils.ERROR_CONTRIBUTOR_NOT_FOUND"), contrib, new Object[0])); //$NON-NLS-1$ 
                return new ArrayList();
            }
        }

        UUID processAreaUUID = null;
        // A null id means no process-area filter; a malformed one yields an empty list.
        if (processAreaId != null) {
            try {
                processAreaUUID = UUID.valueOf(processAreaId);
            } catch (IllegalArgumentException e) {
                _logger.debug(Messages.getServerString("FeedUtils.ERROR_INVALID_PROCESS_ID"));
                return new ArrayList();
            }
        }
        
        // Both values are fixed-size lists: EMPTY_LIST is immutable and Arrays.asList is backed by
        // the caller's array.
        List categoryList = Collections.EMPTY_LIST; // as default value if categories list = null
        if (categories != null) {
            categoryList = Arrays.asList(categories);
        }
        List changeEvents = changeEventService.findByQuery(categoryList,
            itemType, authorHandle, contribHandle, authorOrContrib, processAreaUUID,
            since, maxResults);
        return changeEvents;
    }

    /**
     * Fetch the full current state for the auditable, either from the
     * auditable's full state if it has it; or via a fetch.
     * <p>
     * @param auditable the auditible
     * @param service the repository item service
     * @return the full current state, or null if the service could not get it for some reason
     * @throws IllegalArgumentException if auditable or service is null.
     */
    public static Auditable fetchFullCurrent(IAuditableHandle auditable,
        IRepositoryItemService service) {

        if (auditable == null) {
            throw new IllegalArgumentException("auditable must not be null");
        }
        if (service == null) {
            throw new IllegalArgumentException("service must not be null");
        }

        // A handle carrying full state is returned as it is, without a fetch. The cast throws
        // ClassCastException if that state is not an Auditable.
        if (auditable.hasFullState()) {
            return (Auditable) auditable.getFullState();
        }

        // Stays null when the fetch fails, so callers must handle a null result.
        Auditable result = null;
        try {
            result = (Auditable) (service.fetchItem(auditable, IRepositoryItemService.COMPLETE));
        } catch (TeamRepositoryException ex) {
            _logger.debug(Messages.getServerString("FeedUtils.ERROR_CHANGE_EVENT_CONTRIBUTOR"), ex); ////$NON-NLS-1$
        }
        return result;
    }

    /**
     * Create a named location for the referenced item.
     * <p>
     * @param repositoryURI the repository's URI
     * @param itemHandle the referenced item.
     * @param itemService the service used to fetch the item if necessary.
     * @param feedFactory used to find base url. not null
     * @param overrideBaseUrl a different base uri to use if non-null
     * @return the named location
     * @throws IllegalArgumentException if itemHandle or feedFactory is null, or
     *             the item type has no named property
     * @throws TeamRepositoryException if some error occurs resolving a named
     *             location.
     */
    public static Location createNamedLocation(String repositoryURI,
            IRepositoryItemService itemService,
            IFeedFactory feedFactory,
            String overrideBaseUrl,
            IItemHandle itemHandle) throws TeamRepositoryException {

        if (feedFactory == null) {
            throw new IllegalArgumentException("feedFactory must not be null");
        }
        if (itemHandle == null) {
            throw new IllegalArgumentException("itemHandle must not be null");
        }
        IItem item = null;
        
        // Only the id property is fetched, so the returned item carries just that property.
        // itemService is needed only on this path.
        if (!itemHandle.hasFullState()) {
            // Fetch only the property that identifies the item.
            String[] wantedProps = new String[] { ((ItemType)itemHandle.getItemType()).idPropertyName() };
            // Item types without an id property cannot have a named location.
            if (wantedProps[0] == null) {
                throw new IllegalArgumentException("Referenced itemHandle has no named property value");
            }
            item = itemService.fetchItem(itemHandle, wantedProps);
        } else {
            item = (IItem) itemHandle.getFullState();
        }

        // A non-null override wins over repositoryURI; e.g. createLink passes its chosen base URI
        // here.
        String baseUrl = overrideBaseUrl;
        if (baseUrl == null) {
            baseUrl = repositoryURI;
        }

        return Location.namedLocation(item, baseUrl);
    }

    public static final String URI_FOR_UNKNOWN_TYPE = "/{unknown}"; //$NON-NLS-1$

    /**
     * Create an absolute link for the referenced item, using its named
     * location when it has one and its current state location otherwise.
     * <p>
     * @param feedService
     * @param itemService
     * @param feedFactory
     * @param item
     *            the referenced item.
     * @return the link, or URI_FOR_UNKNOWN_TYPE if none could be created
     */
    public static String createLink(FeedService feedService, IRepositoryItemService itemService,
            IFeedFactory feedFactory, IItemHandle item) {

        IServerDescriptionService serverDesc = (IServerDescriptionService) feedService.getService(IServerDescriptionService.class);
        String baseweburl = serverDesc.getPublicUriRoot();
        String uri = URI_FOR_UNKNOWN_TYPE;

        // The public URI root is preferred, and the repository URI is used only when
        // getPublicUriRoot returns null.
        String baseUri = baseweburl != null ? baseweburl : feedService.getRepositoryURI();
        if (item != null) {
            try {
                Location location = null;
                if (LocationUtil.hasNamedIdentifier(item)) {
                    // A missing item or any other failure on the named path falls back to the
                    // current-state location, so one unresolved name never drops the link.
                    try {
                        location = createNamedLocation(feedService.getRepositoryURI(), itemService, feedFactory, baseUri, item);
                    } catch (ItemNotFoundException e) {
                        location = createCurrentStateLocation(item, baseUri);
                    } catch (Throwable ex) {
                        _logger.debug(NLS.bind(Messages.getServerString("FeedUtils.ERROR_NAMED_LOCATION_RESOLVE"), //$NON-NLS-1$
                                ex.getMessage(), new Object[0]), ex);
                        location = createCurrentStateLocation(item, baseUri);
                    }
                } else {
                    location = createCurrentStateLocation(item, baseUri);
                }
                // Null here means the item kind was not recognised. The link then stays
                // URI_FOR_UNKNOWN_TYPE, as it does for a null item.
                if (location != null) {
                    uri = location.toAbsoluteUri().toString();
                }
            } catch (IllegalStateException e) {
                _logger.warn(Messages.getServerString("FeedUtils.ERROR_CREATING_FEED_LINK"), e); //$NON-NLS-1$
            }
        }
        return uri;
    }

    private static Location createCurrentStateLocation(IItemHandle item, String baseUri) {
        Location location = null;
        // Simple and auditable items get an item location and unmanaged ones a state location. Any
        // other kind logs an error and returns null.
        if (item.isSimple() || item.isAuditable()) {
            location = Location.itemLocation(item, baseUri);
        } else if (item.isUnmanaged()) {
            location = Location.stateLocation(item, baseUri);
        } else {
            _logger.error("Unknown item type passed to createCurrentStateLocation"); //$NON-NLS-1$
        }
        return location;
    }

    /**
     * Quote an arbitrary string for use in an XML document. All XML entities
     * excluding entities are escaped. Characters are replaced as follows: <li>
     * & with &amp;amp;</li> <li>&lt; with &amp;lt;</li> <li>&gt; with
     * &amp;gt;</li> <li>&quot; with &amp;quot;</li> <li>&apos; with
     * &amp;apos;</li>
     * <p>
     * <p>
     * @param s the string to quote or null
     * @return the formated string
     */
    public static String quote(String s) {
        // Null yields the empty string, so callers such as FeedText.toRSS can pass values without
        // checking them.
        if (s == null) {
            return ""; //$NON-NLS-1$
        }
        return XMLEscapeUtil.convert(s);
    }

    /**
     * Create an ATOM urn:uuid from the uuid value.<br>
     * e.g. the UUID value _RNtbIDEqEdi3TqZeV8RCYQ would be formatted as:
     * urn:uuid:_RNtbIDEqEdi3TqZeV8RCYQ
     * <p>
     * <p>
     * @param uuid the UUID value
     * @return the urn:uuid representation
     */
    public static String uuidToURN(UUID uuid) {
        if (uuid == null) {
            throw new IllegalArgumentException("uuid must not be null");
        }
        return String.format("urn:uuid:%s", uuid.getUuidValue()); //$NON-NLS-1$
    }

    /**
     * Create a service URL, such as service/com.ibm.team.build.internal.service.feed.IFeed/getFeed
     * <p>
     * @param uriSuffix the path after the service name e.g. getFeed or
     *            teampiazza/downloads/mybuildprijebt
     * @param repositoryUrl the repository's URL, e.g. http://hostname:port/ccm
     * @param serviceName the service name e.g.
     *            com.ibm.team.build.internal.service.feed.IFeed
     * @return the service URL
     * @throws IllegalArgumentException if uri, repositoryURL or
     *             currentServiceName is null.
     */
    public static String serviceURL(String uriSuffix, String repositoryUrl,
        String serviceName) {

        if (uriSuffix == null) {
            throw new IllegalArgumentException("uri must not be null");
        }
        if (repositoryUrl == null) {
            throw new IllegalArgumentException("repositoryURL must not be null");
        }
        if (serviceName == null) {
            throw new IllegalArgumentException("currentServiceName must not be null");
        }
                
        StringBuffer buf = new StringBuffer(256);
        buf.append(repositoryUrl);
        if (!repositoryUrl.endsWith("/")) { //$NON-NLS-1$ 
            buf.append("/"); //$NON-NLS-1$
        }
        buf.append("service/"); //$NON-NLS-1$
        buf.append(serviceName);
        // An empty suffix adds no separator, so the URL ends with the service name.
        if (uriSuffix.length() != 0) {
            buf.append("/");  //$NON-NLS-1$ 
        }
        buf.append(uriSuffix);

        return buf.toString();
    }

    /**
     * Format a values for use in an XML document xmlns:[prefix]=[uri], e.g.
     * for &quot;foo&quot; and &quot;http://ibm.com/foo&quot; the returned
     * result would be xmlns:foo=&quot;http://ibm.com/foo&quot;
     * <p>
     * <p>
     * @param prefix the prefix to use in the namespace
     * @param uri the URI, if it does not start with &quot; it will be enclosed
     *            in them
     * @return the formatted text
     * @throws IllegalArgumentException if prefix or uri is null
     */
    public static String formatNamespace(String prefix, String uri) {
        if (prefix == null) {
            throw new IllegalArgumentException("prefix must not be null");
        }
        if (uri == null) {
            throw new IllegalArgumentException("uri must not be null");
        }
        
        StringBuffer buf = new StringBuffer(128);
        buf.append("xmlns:"); //$NON-NLS-1$
        buf.append(prefix);
        buf.append("="); //$NON-NLS-1$
        // Only a leading quote is checked; e.g. ("a", "u") gives xmlns:a="u", while a uri already
        // starting with a quote is appended unchanged.
        if (!uri.startsWith("\"")) { //$NON-NLS-1$ 
            buf.append(String.format("\"%s\"", uri)); //$NON-NLS-1$
        } else {
            buf.append(uri);
        }
        return buf.toString();
    }

    /**
     * Validate an XML element name.
     * <p>
     * @param name the XML element.
     * @return true if the name is valid, false otherwise
     */
    public static boolean isValidElementName(String name) {
        return XMLConstructionUtil.validXMLName(name);
    }

    /**
     * Copies a Map of parameters into a new Map
     * @param parms the map of parameters to process
     * @return the new Map. A list of non-null elements that can be used as feed parameters
     * @throws IllegalArgumentException if any element key or value is not the correct type.
     */
    public static Map<String, String[]> copyParmMap (Map parms) {
        /*
         *  We make a clone of the parms and make sure the parms get converted. We currently only take Strings
         *  so lets make sure that is what we are given  
         */
        Map<String,String[]> newParms = new HashMap<String,String[]>();
        // The first non-String key or non-String[] value throws and the partial copy is discarded.
        // A null parms map throws NullPointerException.
        Iterator<Map.Entry> entries = parms.entrySet().iterator();
        while (entries.hasNext()) {
            Map.Entry entry = entries.next();
            Object key = entry.getKey();
            if (key instanceof String) {
                Object value = entry.getValue();
                // A null value becomes an empty array, so every key in the copy maps to a non-null
                // array. The caller's arrays are stored, not copied.
                if (value != null) {
                    if (value instanceof String[]) {
                        newParms.put((String)key, (String[])value);
                    } else {
                        throw new IllegalArgumentException("feed parameter map must use String[] for values");
                    }
                } else {
                    newParms.put((String)key, new String[0]);
                }
            } else {
                throw new IllegalArgumentException("parameter map must use Strings for keys");
            }
        }
        return newParms;
    }

}
