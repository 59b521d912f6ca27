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
 * Feed Service utility functions.
 */
public class FeedUtils {

  /**
   * Logger for this class.
   */
  private static Log _logger = LogFactory.getLog(FeedUtils.class);

  /**
   * quasi-URI for use when the type of an item is not resolvable.
   */
  public static final String URI_FOR_UNKNOWN_TYPE = "/{unknown}";

  /**
   * Query for change events.
   * 
   * @param queryService Query service for the query.
   * @param changeEventService Change event service for the query. Must not be null.
   * @param contributorService Contributor service for the query. Must not be null.
   * @param since Return only change events more recent than this timestamp. May be null.
   * @param maxToReturn Maximum number of change events to return. Must not be negative.
   * @param typeName Only return change events for items of this type. May be null.
   * @param producer Only return change events for items authored by this contributor. May be null.
   * @param editor Only return change events for items edited by this contributor. May be null.
   * @param authorOrEditor Author/Editor query type.
   * @param changeEventMetaTypes Only return events whose meta-type is one of these. May be
   *        null/empty, indicating all meta-types.
   * @param processAreaId Only return events for changes to items contained in this process area.
   *        If null then events for all process areas will be returned.
   * @return A list of {@link IChangeEvent changeEvent} items that are hits.
   * @throws TeamRepositoryException Thrown in case of server errors.
   */
  public static List queryChangeEvents(IQueryService queryService,
      IChangeEventService changeEventService, IContributorService contributorService,
      Timestamp since, int maxToReturn, String typeName, String producer, String editor,
      boolean authorOrEditor, String[] changeEventMetaTypes, String processAreaId)
      throws TeamRepositoryException {
    // Zero is passed through to the query as is; only negative counts are rejected.
    if (maxToReturn < 0) {
      throw new IllegalArgumentException("maxResults must not be negative");
    }
    // A type name that cannot be resolved gives an empty list rather than an unfiltered query, so
    // a bad name never widens the result.
    IItemType itemType = null;
    if (typeName != null) {
      try {
        itemType = ItemUtil.nameToItemType(typeName);
      } catch (Throwable e) {
        _logger
        .info(NLS.bind(
            Messages.getServerString("FeedUtils.ERROR_RESOLVE_ITEMTYPE"), new Object[] { typeName })); //$NON-NLS-1$
      } finally {
        // Returning from finally covers both a thrown lookup failure and a null result, and the
        // caught Throwable is not rethrown.
        if (itemType == null) { // can't resolve the itemtype, so return nothing
          return new ArrayList();
        }
      }
    }
    IContributorHandle authorHandle = null;
    IContributorHandle editorHandle = null;
    // An unknown producer or editor id gives an empty list instead of silently dropping that
    // filter.
    if (producer != null) {
      authorHandle = contributorService.fetchContributorByUserId(producer);
      if (authorHandle == null) {
        _logger
        .info(NLS.bind(
            Messages.getServerString("FeedUtils.ERROR_CONTRIBUTOR_NOT_FOUND"), new Object[] { producer })); //$NON-NLS-1$
        return new ArrayList();
      }
    }
    if (editor != null) {
      editorHandle = contributorService.fetchContributorByUserId(editor);
      if (editorHandle == null) {
        _logger
        .info(NLS.bind(
            Messages.getServerString("FeedUtils.ERROR_CONTRIBUTOR_NOT_FOUND"), new Object[] { editor })); //$NON-NLS-1$
        return new ArrayList();
      }
    }

    UUID processAreaUUID = null;
    // A process area id that is not a valid UUID is logged and gives an empty list, like the other
    // unresolvable filters.
    if (processAreaId != null) {
      try {
        processAreaUUID = UUID.valueOf(processAreaId);
      } catch (IllegalArgumentException e) {
        _logger
          .info(Messages.getServerString("FeedUtils.ERROR_INVALID_PROCESS_ID")); //$NON-NLS-1$
        return new ArrayList();
      }
    }
    // Null meta-types become an empty list, which the query treats as all meta-types.
    List mtarray = Collections.EMPTY_LIST;
    if (changeEventMetaTypes != null) {
      mtarray = Arrays.asList(changeEventMetaTypes);
    }

    List changeEvents =
        changeEventService.findByQuery(
        mtarray, itemType,
        authorHandle, editorHandle,
        authorOrEditor,
        processAreaUUID,
        since,
        maxToReturn);
    return changeEvents;
  }

  /**
   * Fetches a full state item if the provided auditable handle does not already have it bound.
   * 
   * @param auditable Auditable handle to be fetched.
   * @param service Service to use for fetch.
   * @return Full state item that can be accessed by calling getFullState.
   * @throws IllegalArgumentException if auditable or service is null.
   */
  public static Auditable fetchFullCurrent(IAuditableHandle auditable,
      IRepositoryItemService service) {
    if (auditable == null) {
      throw new IllegalArgumentException("auditable must not be null"); //$NON-NLS-1$
    }
    if (service == null) {
      throw new IllegalArgumentException("service must not be null"); //$NON-NLS-1$
    }
    // A handle that already carries its full state is returned without a fetch.
    if (auditable.hasFullState()) {
      return (Auditable) auditable.getFullState();
    }
    Auditable result = null;
    // A failed fetch is logged and null is returned, so callers must handle a null result.
    try {
      result = (Auditable) service.fetchItem(auditable, IRepositoryItemService.COMPLETE);
    } catch (TeamRepositoryException ex) {
      // log the error and return null
      _logger
          .info(Messages.getServerString("FeedUtils.ERROR_CHANGE_EVENT_CONTRIBUTOR"), ex); //$NON-NLS-1$
    }
    return result;
  }

  /**
   * Create a location object for a named item.
   * 
   * @param repositoryURI URI for the current repository.
   * @param itemService Item service instance.
   * @param feedFactory Feed factory to use.
   * @param overrideBaseUrl Base URL to use for creating location. May be null.
   * @param itemHandle The item handle for referenced item.
   * @return The {@link com.ibm.team.repository.common.Location location} for the item.
   * @throws TeamRepositoryException Thrown in case of server errors.
   */
  public static Location createNamedLocation(String repositoryURI,
      IRepositoryItemService itemService, IFeedFactory feedFactory, String overrideBaseUrl,
      IItemHandle itemHandle)
      throws TeamRepositoryException {
    IItem item = null;
    if (feedFactory == null) {
      throw new IllegalArgumentException("feedFactory must not be null"); //$NON-NLS-1$
    }
    if (itemHandle == null) {
      throw new IllegalArgumentException("itemHandle must not be null"); //$NON-NLS-1$
    }
    // Only the type's id property is fetched, which is all a named location needs.
    if (!itemHandle.hasFullState()) {
      String[] wantedProps = new String[1];
      wantedProps[0] = ((ItemType) itemHandle.getItemType()).idPropertyName();
      // if the result is null then no named location can be created
      if (wantedProps[0] == null) {
        throw new IllegalArgumentException("Referenced itemHandle has no named property value"); //$NON-NLS-1$
      }
      item = itemService.fetchItem(itemHandle, wantedProps);
    } else {
      item = itemHandle.getFullState();
    }

    // The override base URL wins over repositoryURI. For example, a null override with
    // repositoryURI "base" uses "base".
    String baseUrl = overrideBaseUrl;
    if (baseUrl == null) {
      baseUrl = repositoryURI;
    }

    // create the namedLocation
    Location location = Location.namedLocation(item, baseUrl);
    return location;
  }

  /**
   * Creates an absolute link URI for an item, falling back to a current state location
   * when no named location can be created.
   */
  public static String createLink(FeedService feedService, IRepositoryItemService itemService,
      IFeedFactory feedFactory, IItemHandle item) {
    IServerDescriptionService serverDesc = feedService.getService(IServerDescriptionService.class);
    String baseweburl = serverDesc.getPublicUriRoot();
    // Returned as is when the item is null, when no location can be built, or when an
    // IllegalStateException is thrown.
    String uri = URI_FOR_UNKNOWN_TYPE;
    // The public URI root is preferred. It is passed below as the override, so repositoryURI only
    // matters when that root is null.
    String baseUri = (baseweburl != null) ? baseweburl : feedService.getRepositoryURI();
    if (item != null) {
      try {
        Location location = null;
        if (LocationUtil.hasNamedIdentifier(item)) {
          try {
            location =
                FeedUtils.createNamedLocation(feedService.getRepositoryURI(), itemService, feedFactory,
                    baseUri, item);
          } catch (ItemNotFoundException e) {
            // No point logging an error in this case - just use the current state.
            location = createCurrentStateLocation(item, baseUri);
          } catch (Throwable ex) {
            // something went wrong trying to create a named location,
            // log the error and use an id or state based location and return
            _logger
            .info(
                NLS.bind(
                    Messages.getServerString("FeedUtils.ERROR_NAMED_LOCATION_RESOLVE"), new Object[] { ex.getMessage() }), ex); //$NON-NLS-1$
            location = createCurrentStateLocation(item, baseUri);
          }
        } else { // no name
          location = createCurrentStateLocation(item, baseUri);
        }

        // Null here means createCurrentStateLocation did not recognise the item kind.
        if (location != null) {
          uri = location.toAbsoluteUri().toString();
        }

      } catch (IllegalStateException e) {
        _logger.warn(Messages.getServerString("FeedUtils.ERROR_CREATING_FEED_LINK"), //$NON-NLS-1$
            e);
      }
    }
    return uri;
  }

  /**
   * Simple and auditable items get an item-id location, and unmanaged items get a state location.
   * Any other kind is logged and gives null.
   */
  private static Location createCurrentStateLocation(IItemHandle item, String baseUri) {
    Location location = null;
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
   * Escapes a string for use in XML.
   * @param s String to be escaped.
   * @return The XML-escaped string, or an empty string if <code>s</code> is null.
   */
   public static String quote(String s) {
    // Null becomes an empty string, so callers can append the result without checking for null.
    if (s == null) {
      return new String();
    }
    return XMLEscapeUtil.convert(s);
   }

   /**
    * Converts a UUID to a URN UUID string.
   * 
    * @param uuid UUID to be converted to a URN.
    * @return URN form of uuid.
   * @throws IllegalArgumentException Thrown if uuid is null.
   */
   public static String uuidToURN(UUID uuid) {
    if (uuid == null) {
      throw new IllegalArgumentException("uuid must not be null"); //$NON-NLS-1$
    }
    // For example, a UUID whose value is "X" gives "urn:uuid:X".
    return String.format("urn:uuid:%s", uuid.getUuidValue()); //$NON-NLS-1$
   }

   /**
    * A URI expressed in the context of a repository.
    * 
    * @param uri Location relative to the service.
    * 
    * @param repositoryURL URL of the repository.
    * @param currentServiceName Current service context.
    * 
    * @return <code>uri</code> attached to the service URL of the repository.
    * @throws IllegalArgumentException Thrown if uri, repositoryURL or currentServiceName is null.
    */
   public static String serviceURL(String uri, String repositoryURL, String currentServiceName) {
     if (uri == null) {
       throw new IllegalArgumentException("uri must not be null"); //$NON-NLS-1$
     }
     if (repositoryURL == null) {
       throw new IllegalArgumentException("repositoryURL must not be null"); //$NON-NLS-1$
     }
     if (currentServiceName == null) {
       throw new IllegalArgumentException("currentServiceName must not be null"); //$NON-NLS-1$
     }

     StringBuffer buf = new StringBuffer(256);
     buf.append(repositoryURL);
     // A slash is added only when missing, so "base" and "base/" with service "feed" and uri "x"
     // both give "base/service/feed/x".
     if (!repositoryURL.endsWith("/")) { //$NON-NLS-1$
       buf.append("/"); //$NON-NLS-1$
     }
     buf.append("service/"); //$NON-NLS-1$
     buf.append(currentServiceName);
     // An empty uri gives "base/service/feed", with no trailing slash.
     if (uri.length() != 0) {
       buf.append("/"); //$NON-NLS-1$
     }
     buf.append(uri);
     return buf.toString();
   }

   /**
    * Formats a namespace attribute.
    * 
    * @param prefix Prefix for namespace.
    * @param uri URI of the namespace.  Might already be quoted.
    * @return Formats <prefix> with alias <uri>.
    * @throws IllegalArgumentException Thrown if prefix or uri is null.
    */
   public static String formatNamespace(String prefix, String uri) {
     if (prefix == null) {
       throw new IllegalArgumentException("prefix must not be null"); //$NON-NLS-1$
     }
     if (uri == null) {
       throw new IllegalArgumentException("uri must not be null"); //$NON-NLS-1$
     }
     StringBuffer buf = new StringBuffer(128);
     buf.append("xmlns:"); //$NON-NLS-1$
     buf.append(prefix);
     buf.append("="); //$NON-NLS-1$
     // Only a leading quote is checked. For example, prefix "a" with uri "u" gives xmlns:a="u",
     // while "\"u\"" is used unchanged.
     if (!uri.startsWith("\"")) { //$NON-NLS-1$
       buf.append(String.format("\"%s\"", uri)); //$NON-NLS-1$
     } else {
       buf.append(uri);
     }
     return buf.toString();
   }

   /**
    * Validates a string as an XML element name.
    * 
    * @param name Element name to be validated.
    * @return <code>true</code> if <code>name</code> is a legal element name.
    */
   public static boolean isValidElementName(String name) {
     return XMLConstructionUtil.validXMLName(name);
   }

   /**
    * Checks and converts a HashMap of map parameters.
    * 
    * @param parms Map to be copied.
    * @return A clone of <code>parms</code>, with null values replaced by empty arrays.
    * @throws IllegalArgumentException Thrown if parms has key values that are not String
    * objects or has values that are neither String[] or null.
    */
   public static Map<String,String[]> copyParmMap(Map parms) {
     // The result is a new map, but the String[] values are the same arrays as in parms, not
     // copies.
     Map<String,String[]> newParms = new HashMap<String,String[]>();
     Iterator keys = parms.keySet().iterator();
     while (keys.hasNext()) {
       Object key = keys.next();
       // The first bad key or value throws, and no partial map is returned.
       if (!(key instanceof String)) {
         throw new IllegalArgumentException("parameter map must use Strings for keys"); //$NON-NLS-1$
       }
       Object value = parms.get(key);
       if (value != null) {
         if (!(value instanceof String[])) {
           throw new IllegalArgumentException("feed parameter map must use String[] for values"); //$NON-NLS-1$
         }
         newParms.put((String) key, (String[]) value);
       } else {
         // A null value becomes an empty array, so readers of the copy never see null values.
         newParms.put((String) key, new String[0]);
       }
     }
     return newParms;
   }
}
