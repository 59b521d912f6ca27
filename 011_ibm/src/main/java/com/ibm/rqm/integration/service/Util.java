/*
 * Static helpers for a server-side integration service. They convert timestamps between text, Date
 * and XMLGregorianCalendar, escape and clean text for XML and HTML, and measure or trim strings by
 * UTF-8 byte size. They also find, create and delete links through the link service library,
 * recording audit events, and validate internal IDs, external IDs and URI segments. The link
 * lookups all use the same loop, which drains every result page into one list. Link comments and
 * extra info are always passed through trimToSmallString before a reference is built. The only
 * mutable shared state is the lazily created DatatypeFactory, which is guarded by its own lock.
 */
package com.ibm.rqm.integration.service;

import com.ibm.rqm.common.service.util.CommonUtils;
import com.ibm.rqm.common.service.util.RepositoryUtils;
import com.ibm.rqm.history.common.service.IAuditEventService;
import com.ibm.team.interop.common.IExternalState;
import com.ibm.team.links.common.IItemReference;
import com.ibm.team.links.common.ILink;
import com.ibm.team.links.common.ILinkQueryPage;
import com.ibm.team.links.common.IReference;
import com.ibm.team.links.common.IURIReference;
import com.ibm.team.links.common.factory.IReferenceFactory;
import com.ibm.team.links.common.service.ILinkService;
import com.ibm.team.links.service.ILinkServiceLibrary;
import com.ibm.team.process.common.IIteration;
import com.ibm.team.process.common.IIterationHandle;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.json.JSONObject;
import com.ibm.team.repository.service.IRepositoryItemService;

import java.io.IOException;
import java.io.StringReader;
import java.net.URI;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class Util implements IntegrationFrameworkConstants {
  
  public enum LinkSide {SOURCE, TARGET};
  
  /**
   * The logger for this class.
   */
  private static final Log LOG = LogFactory.getLog(Util.class);

  /**
   * Matches a string made only of slashes and whitespace, including the empty string, such as "/
   * /"; isValidExternalId treats such a string as empty.
   */
  private static final Pattern EMPTY_EXTERNAL_ID_PATTERN = Pattern.compile("[/\\s]*");
  
  /**
   * Fixed URN prefix, then a run of letters, a colon, and either digits or an underscore followed
   * by exactly 22 word or hyphen characters, case-insensitive; for example prefix + "testcase:42"
   * matches, while an underscore followed by 21 characters does not.
   */
  private static final Pattern INTERNAL_ID_PATTERN = Pattern.compile(Pattern.quote("urn:com.ibm.rqm:") + "[a-zA-Z]+\\:((\\d+)|(_[\\w\\-]{22}))", Pattern.CASE_INSENSITIVE);
  
  /**
   * Any one of ; / ? : @ & = + $ , or whitespace; a single occurrence is enough to reject a URI
   * segment.
   */
  private static final Pattern URI_RESERVED_WHITESPACE_CHARACTERS_PATTERN = Pattern.compile("[\\;\\/\\?\\:\\@\\&\\=\\+\\$\\,\\s]+");
  
  /**
   * Tried in this order by parseDate. Longer patterns must come before "yyyy-MM" and "yyyy",
   * because parsing from a ParsePosition accepts a matching prefix and ignores the rest, so an
   * early "yyyy" would read a full timestamp as only its year.
   */
  private static final String[] dateFormats = { "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "yyyy-MM-dd'T'HH:mm:ss.SSSZ", "yyyy-MM-dd'T'HH:mm:ss.SSSz", "yyyy-MM-dd'T'HH:mm:ss'Z'", "yyyy-MM-dd'T'HH:mm:ssz", "yyyy-MM-dd't'HH:mm:ss.SSS'z'", "yyyy-MM-dd't'HH:mm:ss.SSSz", "yyyy-MM-dd't'HH:mm:ss.SSSZ", "yyyy-MM-dd't'HH:mm:ssz", "yyyy-MM-dd't'HH:mm:ss'z'", "yyyy-MM-dd'T'HH:mmz", "yyyy-MM-dd't'HH:mmz", "yyyy-MM-dd'T'HH:mm'Z'", "yyyy-MM-dd't'HH:mm'z'", "yyyy-MM-dd", "yyyy-MM", "yyyy" };

  private static final Pattern ABSOLUTE_HTTP_URL_WITH_DEFAULT_PORT_PATTERN = Pattern.compile("^(\\s*http)(((://[\\w\\.\\-]+):80)|((s://[\\w\\.\\-]+):443))((/.*)*\\s*)$", Pattern.CASE_INSENSITIVE);
  
  /**
   * Returns a Date, or throws an IllegalArgumentException with no message when no format matches;
   * it never returns null.
   */
  public static final Date parseDate(String textTimestamp) {
    if (LOG.isTraceEnabled()) {
      LOG.trace("ENTRY:" + Util.class + ":parseDate(" + textTimestamp + ")");
    }
    XMLGregorianCalendar xgc = null;
    try {
      // Any failure from the XML lexical parse is swallowed so that the SimpleDateFormat patterns
      // get a chance.
      xgc = getDefaultFactory().newXMLGregorianCalendar(textTimestamp);
    } catch (Exception ex) {
    }
    Date result = null;
    if (xgc != null) {
      result = xgc.toGregorianCalendar().getTime();
    }
    // Example: "2020-05-17T10:00:00.000+0100" fails the XML parse because its offset has no colon.
    // The first pattern then fails on its literal Z, and the second, whose Z reads "+0100",
    // succeeds.
    if (result == null) {
      SimpleDateFormat simpleDateFormat = new SimpleDateFormat();
      for (String dateFormat : dateFormats) {
        try {
          simpleDateFormat.applyPattern(dateFormat);
          simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
          simpleDateFormat.setLenient(true);
          // The ParsePosition overload returns null on failure instead of throwing, which is why
          // the loop tests for null to decide whether to stop.
          result = simpleDateFormat.parse(textTimestamp, new ParsePosition(0));
          if (result != null) {
            break;
          }
        } catch (Exception ex) {
        }
      }
      if (result == null) {
        throw new IllegalArgumentException();
      }
    }
    if (LOG.isTraceEnabled()) {
      LOG.trace("EXIT:" + Util.class + ":parseDate(" + textTimestamp + ")");
    }
    return result;
  }

  private static TimeZone GMT = TimeZone.getTimeZone("GMT_ID"); // unknown ID, falls back to GMT
  
  private static DatatypeFactory defaultDatatypeFactory;
  
  private static Object defaultFactoryLock = new Object();
  
  /**
   * Creates the factory on first use and reuses it afterwards; every call takes the lock, so
   * concurrent first callers cannot build two factories.
   */
  private static DatatypeFactory getDefaultFactory()
      throws DatatypeConfigurationException{
    synchronized (defaultFactoryLock) {
      if (defaultDatatypeFactory == null) {
        defaultDatatypeFactory = DatatypeFactory.newInstance();
      }
      return defaultDatatypeFactory;
    }
  }
  
  public static final XMLGregorianCalendar getGregorianCalendar(Date date) {
    return getGregorianCalendar(date, GMT);
  }

  public static final XMLGregorianCalendar getGregorianCalendar(Date date, boolean trimTo9999) {
    return getGregorianCalendar(date, GMT, trimTo9999);
  }

  public static final XMLGregorianCalendar getGregorianCalendar(Date date, TimeZone timeZone) {
    return getGregorianCalendar(date, timeZone, false);
  }
  
  /**
   * Returns null when the date or the time zone is null, or when no DatatypeFactory can be
   * created; that failure is logged, not thrown.
   */
  public static final XMLGregorianCalendar getGregorianCalendar(Date date, TimeZone timeZone, boolean trimTo9999) {
    XMLGregorianCalendar result = null;
    if ((date != null) && (timeZone != null)) {
      GregorianCalendar gc = new GregorianCalendar();
      gc.setTime(date);
      // Setting the zone after the time keeps the same instant and only changes the calendar
      // fields, so the year check below is made in the target zone.
      gc.setTimeZone(timeZone);
      if (trimTo9999) {
        // With trimming on, a date in year 12000 becomes year 9999 with the same month, day and
        // time; earlier years are left alone.
        if (gc.get(Calendar.YEAR) > 9999) {
          gc.set(Calendar.YEAR, 9999);
        }
      }
      try {
        result = getDefaultFactory().newXMLGregorianCalendar(gc);
      } catch (DatatypeConfigurationException e) {
        LOG.error("cannot create XMLGregorianCalendar", e);
      }
    }
    return result;
  }

	// only escape unsafe characters for the puthandler
	public static String escapeDescriptionForPuthandler(String description) {
		// The description must not be null. An empty string is returned unchanged, and anything
		// else gets the Unicode escaping first and then the five percent codes.
		if (!description.equals("")) {
			// convert unsafe characters to unicode escapes
			String desc = CommonUtils.escapeAsUnicode(description);
			//convert the following select characters to be more human readable than the unicode equivalent, still safe characters
			desc = desc.replaceAll("\"","%22");
			desc = desc.replaceAll(" ","%20");
			desc = desc.replaceAll("\\(","%28");
			desc = desc.replaceAll("\\)","%29");
			desc = desc.replaceAll("=","%3D");
			return desc;
		} else {
			return description;
		}
	}
	
  // undoes a fixed set of entity and line-break escapes
  public static String unEscapeCleanCode(String rawString) {
    if (rawString != null) {
      // Only runs of exactly four &nbsp; become a tab. Five give a tab and one &nbsp; left as
      // text. &amp; is not decoded.
      String newString = rawString.replaceAll("(&nbsp;){4}", "\t");
      newString = newString.replaceAll("&lt;", "<");
      newString = newString.replaceAll("&gt;", ">");
      newString = newString.replaceAll("&quot;", "\"");
      // Entity decoding runs before the break tags are matched, so "&lt;br/&gt;" first becomes
      // "<br/>" and then a newline.
      newString = newString.replaceAll("<br/>", "\n");
      newString = newString.replaceAll("<br />", "\n");
      return newString;
    } else {
      return rawString;
    }
  }
	
  public static String unescapeHTML(String escapedString) {
    return StringEscapeUtils.unescapeHtml(escapedString);
  }
	
	public static String escapeXML(String unencodedString) {
	  return StringEscapeUtils.escapeXml(unencodedString);
	}
	
	public static String unescapeXML(String encodedString) {
	  return StringEscapeUtils.unescapeXml(encodedString);
	}
  
  public static List<ILink> findLinksFrom(String linkTypeId, IItemHandle sourceItem, ILinkService linkService) throws TeamRepositoryException {
    return findLinksFrom(linkTypeId, sourceItem, (ILinkServiceLibrary)linkService.getServiceLibrary(ILinkServiceLibrary.class));
  }
  
  /**
   * Wraps the item handle in an item reference and delegates to the IReference overload.
   */
  public static List<ILink> findLinksFrom(String linkTypeId, IItemHandle sourceItem, ILinkServiceLibrary linkServiceLibrary) throws TeamRepositoryException {
    return findLinksFrom(linkTypeId, IReferenceFactory.INSTANCE.createReferenceToItem(sourceItem), linkServiceLibrary);
  }
  
  public static List<ILink> findLinksFrom(String linkTypeId, URI sourceUri, ILinkServiceLibrary linkServiceLibrary) throws TeamRepositoryException {
    return findLinksFrom(linkTypeId, IReferenceFactory.INSTANCE.createReferenceFromURI(sourceUri), linkServiceLibrary);
  }
  
  /**
   * Both arguments are checked only by assertions, so when assertions are disabled the checks do
   * nothing.
   */
  public static List<ILink> findLinksFrom(String linkTypeId, IReference sourceReference, ILinkServiceLibrary linkServiceLibrary) throws TeamRepositoryException {
    assert(linkTypeId != null);
    assert(sourceReference != null);
    if (LOG.isTraceEnabled()) {
      LOG.trace("ENTRY:" + Util.class + ":findLinksFrom(" + linkTypeId + ',' + toString(sourceReference) + ')');
    }
    // The query returns results in pages. The loop below appends each page's links and follows
    // next() until hasNext() is false, so the returned list holds every matching link.
    ILinkQueryPage linkQueryPage = linkServiceLibrary.findLinksBySource(linkTypeId, sourceReference);
    // Sized from the result size reported by the first page, so the list does not grow while pages
    // are appended.
    List<ILink> links = new ArrayList<ILink>(linkQueryPage.getResultSize());
    for (;;) {
      links.addAll(linkQueryPage.getLinks());
      if (linkQueryPage.hasNext()) {
        linkQueryPage = linkQueryPage.next();
      } else {
        break;
      }
    }
    if (LOG.isTraceEnabled()) {
      LOG.trace("EXIT:" + Util.class + ":findLinksFrom(" + linkTypeId + ',' + toString(sourceReference) + ')');
    }
    return links;
  }
  
  public static List<ILink> findLinksTo(String linkTypeId, IItemHandle targetItem, ILinkService linkService) throws TeamRepositoryException {
    return findLinksTo(linkTypeId, targetItem, (ILinkServiceLibrary)linkService.getServiceLibrary(ILinkServiceLibrary.class));
  }
  
  public static List<ILink> findLinksTo(String linkTypeId, IItemHandle targetItem, ILinkServiceLibrary linkServiceLibrary) throws TeamRepositoryException {
    return findLinksTo(linkTypeId, IReferenceFactory.INSTANCE.createReferenceToItem(targetItem), linkServiceLibrary);
  }
  
  public static List<ILink> findLinksTo(String linkTypeId, URI targetUri, ILinkServiceLibrary linkServiceLibrary) throws TeamRepositoryException {
    return findLinksTo(linkTypeId, IReferenceFactory.INSTANCE.createReferenceFromURI(targetUri), linkServiceLibrary);
  }
  
  public static List<ILink> findLinksTo(String linkTypeId, IReference targetReference, ILinkServiceLibrary linkServiceLibrary) throws TeamRepositoryException {
    assert(linkTypeId != null);
    assert(targetReference != null);
    if (LOG.isTraceEnabled()) {
      LOG.trace("ENTRY:" + Util.class + ":findLinksTo(" + linkTypeId + ',' + toString(targetReference) + ')');
    }
    ILinkQueryPage linkQueryPage = linkServiceLibrary.findLinksByTarget(linkTypeId, targetReference);
    List<ILink> links = new ArrayList<ILink>(linkQueryPage.getResultSize());
    for (;;) {
      links.addAll(linkQueryPage.getLinks());
      if (linkQueryPage.hasNext()) {
        linkQueryPage = linkQueryPage.next();
      } else {
        break;
      }
    }
    if (LOG.isTraceEnabled()) {
      LOG.trace("EXIT:" + Util.class + ":findLinksTo(" + linkTypeId + ',' + toString(targetReference) + ')');
    }
    return links;
  }
  
  /**
   * Narrows the query to links of one type that start from the given item and end at the given
   * URI. The source item's type is passed as well, and the remaining arguments are passed exactly
   * as written.
   */
  public static List<ILink> findLinks(String linkTypeId, IItemHandle sourceItem, URI targetUri, ILinkServiceLibrary linkServiceLibrary) throws TeamRepositoryException {
    assert(linkTypeId != null);
    assert(targetUri != null);
    if (LOG.isTraceEnabled()) {
        LOG.trace("ENTRY:" + Util.class + ":findLinksTo(" + linkTypeId + ',' + targetUri.toString() + ')');
    }
    IReference sourceReference = IReferenceFactory.INSTANCE.createReferenceToItem(sourceItem);
    IReference targetReference = IReferenceFactory.INSTANCE.createReferenceFromURI(targetUri);
    ILinkQueryPage linkQueryPage = linkServiceLibrary.findLinks(new String[] { linkTypeId }, true, new IReference[] { sourceReference }, sourceItem.getItemType(), false, new IReference[] { targetReference }, null, false);
    List<ILink> links = new ArrayList<ILink>(linkQueryPage.getResultSize());
    for (;;) {
      links.addAll(linkQueryPage.getLinks());
      if (linkQueryPage.hasNext()) {
        linkQueryPage = linkQueryPage.next();
      } else {
        break;
      }
    }
    if (LOG.isTraceEnabled()) {
        LOG.trace("EXIT:" + Util.class + ":findLinksTo(" + linkTypeId + ',' + targetUri.toString() + ')');
    }
    return links;
  }
  
  public static void createLink(String linkTypeId, IItemHandle sourceItem, String sourceComment, IItemHandle targetItem, String targetComment, ILinkService linkService, IAuditEventService auditEventService) throws TeamRepositoryException {
    createLink(linkTypeId, sourceItem, sourceComment, targetItem, targetComment, linkService, (ILinkServiceLibrary)linkService.getServiceLibrary(ILinkServiceLibrary.class), auditEventService);
  }
  
  public static void createLink(String linkTypeId, IItemHandle sourceItem, String sourceComment, IItemHandle targetItem, String targetComment, ILinkService linkService, ILinkServiceLibrary linkServiceLibrary, IAuditEventService auditEventService) throws TeamRepositoryException {
    assert(linkTypeId != null);
    assert(sourceItem != null);
    assert(targetItem != null);
    if (LOG.isTraceEnabled()) {
      LOG.trace("ENTRY:" + Util.class + ":createLink(" + linkTypeId + ',' + toString(sourceItem) + ',' + toString(targetItem) + ')');
    }
    IReference sourceReference = null;
    // A non-null comment is first cut to at most 250 UTF-8 bytes. A null comment builds a
    // reference with no comment at all, not an empty one.
    if (sourceComment != null) {
      sourceReference = IReferenceFactory.INSTANCE.createReferenceToItem(sourceItem, trimToSmallString(sourceComment));
    } else {
      sourceReference = IReferenceFactory.INSTANCE.createReferenceToItem(sourceItem);
    }
    IReference targetReference = null;
    if (targetComment != null) {
      targetReference = IReferenceFactory.INSTANCE.createReferenceToItem(targetItem, trimToSmallString(targetComment));
    } else {
      targetReference = IReferenceFactory.INSTANCE.createReferenceToItem(targetItem);
    }
    // The link is created in the library first, then saved through the link service within the
    // transaction. Only after that is the audit event recorded on the source item, naming the link
    // type and the target's item type.
    ILink link = linkServiceLibrary.createLink(linkTypeId, sourceReference, targetReference);
    linkService.saveAuditableLinkInTxn(link);
    auditEventService.createEvent(sourceItem, Messages.getServerString("CreatedLink", new Object[] { linkTypeId, targetItem.getItemType().getName() }));
    if (LOG.isTraceEnabled()) {
      LOG.trace("EXIT:" + Util.class + ":createLink(" + linkTypeId + ',' + toString(sourceItem) + ',' + toString(targetItem) + ')');
    }
  }
   
  public static void createLink(String linkTypeId, IItemHandle sourceItem, String sourceComment, URI targetUri, String targetComment, ILinkService linkService, ILinkServiceLibrary linkServiceLibrary, IAuditEventService auditEventService) throws TeamRepositoryException {
    assert(linkTypeId != null);
    assert(sourceItem != null);
    assert(targetUri != null);
    if (LOG.isTraceEnabled()) {
        LOG.trace("ENTRY:" + Util.class + ":createLink(" + linkTypeId + ',' + toString(sourceItem) + ',' + targetUri.toString() + ')');
    }
    IReference sourceReference = null;
    if (sourceComment != null) {
      sourceReference = IReferenceFactory.INSTANCE.createReferenceToItem(sourceItem, trimToSmallString(sourceComment));
    } else {
      sourceReference = IReferenceFactory.INSTANCE.createReferenceToItem(sourceItem);
    }
    IReference targetReference = null;
    if (targetComment != null) {
      targetReference = IReferenceFactory.INSTANCE.createReferenceFromURI(targetUri,trimToSmallString(targetComment));
    } else {
      targetReference = IReferenceFactory.INSTANCE.createReferenceFromURI(targetUri);
    }
    ILink link = linkServiceLibrary.createLink(linkTypeId, sourceReference, targetReference);
    linkService.saveAuditableLinkInTxn(link);
    auditEventService.createEvent(sourceItem, Messages.getServerString("CreatedLink", new Object[] { linkTypeId, targetUri.toString() }));
    if (LOG.isTraceEnabled()) {
        LOG.trace("EXIT:" + Util.class + ":createLink(" + linkTypeId + ',' + toString(sourceItem) + ',' + targetUri.toString() + ')');
    }
  }
  
  public static void createLink(String linkTypeId, IItemHandle sourceItem, String sourceComment, URI targetUri, String targetComment, ILinkService linkService, IAuditEventService auditEventService) throws TeamRepositoryException {
    assert(linkTypeId != null);
    assert(sourceItem != null);
    assert(targetUri != null);
    if (LOG.isTraceEnabled()) {
        LOG.trace("ENTRY:" + Util.class + ":createLink(" + linkTypeId + ',' + toString(sourceItem) + ',' + targetUri.toString() + ',' + targetComment + ',' + linkService.getClass() + ',' + auditEventService.getClass() + ')');
    }
    IReference sourceReference = null;
    if (sourceComment != null) {
      sourceReference = IReferenceFactory.INSTANCE.createReferenceToItem(sourceItem, trimToSmallString(sourceComment));
    } else {
      sourceReference = IReferenceFactory.INSTANCE.createReferenceToItem(sourceItem);
    }
    IReference targetReference = null;
    if (targetComment != null) {
      targetReference = IReferenceFactory.INSTANCE.createReferenceFromURI(targetUri,trimToSmallString(targetComment));
    } else {
      targetReference = IReferenceFactory.INSTANCE.createReferenceFromURI(targetUri);
    }
    // Unlike the overload that takes an ILinkServiceLibrary, this one fetches the library from the
    // link service itself. It also traces the target comment and the service classes.
    ILinkServiceLibrary linkServiceLibrary = (ILinkServiceLibrary)linkService.getServiceLibrary(ILinkServiceLibrary.class);
    ILink link = linkServiceLibrary.createLink(linkTypeId, sourceReference, targetReference);
    linkService.saveAuditableLinkInTxn(link);
    auditEventService.createEvent(sourceItem, Messages.getServerString("CreatedLink", new Object[] { linkTypeId, targetUri.toString() }));
    if (LOG.isTraceEnabled()) {
        LOG.trace("EXIT:" + Util.class + ":createLink(" + linkTypeId + ',' + toString(sourceItem) + ',' + targetUri.toString() + ',' + targetComment + ',' + linkService.getClass() + ',' + auditEventService.getClass() + ')');
    }
  }
  
  public static void clearLinks(String linkTypeId, IItemHandle sourceItem, ILinkService linkService, IAuditEventService auditEventService) throws TeamRepositoryException {
    clearLinks(linkTypeId, sourceItem, (ILinkServiceLibrary)linkService.getServiceLibrary(ILinkServiceLibrary.class), auditEventService);
  }
  
  /**
   * Deletes every outgoing link of the given type from the source item. An audit event is recorded
   * only when at least one link was found, so clearing an item with no links leaves no event.
   */
  public static void clearLinks(String linkTypeId, IItemHandle sourceItem, ILinkServiceLibrary linkServiceLibrary, IAuditEventService auditEventService) throws TeamRepositoryException {
    assert(linkTypeId != null);
    assert(sourceItem != null);
    if (LOG.isTraceEnabled()) {
      LOG.trace("ENTRY:" + Util.class + ":clearLinks(" + linkTypeId + ',' + toString(sourceItem) + ')');
    }
    List<ILink> links = findLinksFrom(linkTypeId, sourceItem, linkServiceLibrary);
    if (!links.isEmpty()) {
      linkServiceLibrary.deleteLinks(links);
      auditEventService.createEvent(sourceItem, Messages.getServerString("ClearedLinks", new Object[] { linkTypeId }));
    }
    if (LOG.isTraceEnabled()) {
      LOG.trace("EXIT:" + Util.class + ":clearLinks(" + linkTypeId + ',' + toString(sourceItem) + ')');
    }
  }
  
  /**
   * Returns null when the external state has no map. Otherwise the result comes from the
   * three-argument overload, which is null when the map has no URI entry.
   */
  public static IURIReference createURIReference(IExternalState externalState) {
    Map<String, Object> externalStateMap = externalState.getState();
    if (externalStateMap != null) {
      URI defectUri = null;
      String defectSummary = null;
      String defectId = null;
      String defectState = null;
      String extraInfo = null;
      // The URI value is turned into a string and parsed with URI.create, which throws
      // IllegalArgumentException if the text is not valid URI syntax.
      Object value = externalStateMap.get("WORKITEM_URI_COLUMN");
      if (value != null) {
        defectUri = URI.create(String.valueOf(value));
      }
      value = externalStateMap.get("WORKITEM_NAME");
      if (value != null) {
        defectSummary = String.valueOf(value);
      }
      value = externalStateMap.get("WORKITEM_ID");
      if (value != null) {
        defectId = String.valueOf(value);
      }
      value = externalStateMap.get("WORKITEM_STATEGROUP_COLUMN");
      if (value != null) {
        defectState = String.valueOf(value);
      }
      // Extra info is a JSON object holding only the ID and state group that are present. With
      // only an ID of 7 it is {"workItemId":"7"}.
      if (defectId != null || defectState != null) {
        extraInfo = createJsonString(defectId, defectState);
      }
      return createURIReference(defectUri, defectSummary, extraInfo);
      
    }
    return null;
  }
  
  /**
   * The URI is required: without it the result is null whatever else is given. Extra info is used
   * only when a comment is also present, so a null comment silently drops the extra info. Comment
   * and extra info are each cut to 250 UTF-8 bytes.
   */
  public static IURIReference createURIReference(URI uri, String comment, String extraInfo) {
    IURIReference uriReference = null;
    if (uri != null && comment != null && extraInfo != null) {
      uriReference = IReferenceFactory.INSTANCE.createReferenceFromURI(uri, trimToSmallString(comment), trimToSmallString(extraInfo.toString()));
    }
    else if (uri != null && comment != null) {
      uriReference = IReferenceFactory.INSTANCE.createReferenceFromURI(uri, trimToSmallString(comment));
    }
    else if (uri != null) {
      uriReference = IReferenceFactory.INSTANCE.createReferenceFromURI(uri);
    }
    return uriReference;
  }
  
  public static List<ILink> read(ILinkService linkService, String linkType) throws TeamRepositoryException {
    return read(linkService, new String[] { linkType });
  }
  
  public static List<ILink> read(ILinkService linkService, String[] linkTypes) throws TeamRepositoryException {
    return read((ILinkServiceLibrary)linkService.getServiceLibrary(ILinkServiceLibrary.class), linkTypes);
  }
  
  public static List<ILink> read(ILinkServiceLibrary linkServiceLibrary, String linkType) throws TeamRepositoryException {
    return read(linkServiceLibrary, new String[] { linkType });
  }
  
  /**
   * Reads every link of the given types, following result pages until hasNext() is false; the list
   * is returned from inside the loop once the last page is added.
   */
  public static List<ILink> read(ILinkServiceLibrary linkServiceLibrary, String[] linkTypes) throws TeamRepositoryException {
    ILinkQueryPage linkQueryPage = linkServiceLibrary.findLinks(linkTypes);
    List<ILink> links = new ArrayList<ILink>(linkQueryPage.getResultSize());
    for (;;) {
      links.addAll(linkQueryPage.getLinks());
      if (linkQueryPage.hasNext()) {
        linkQueryPage = linkQueryPage.next();
      } else {
        return links;
      }
    }
  }
  
  /**
   * Joins the elements with ", " inside braces, printing null elements as "null". For example
   * {"a", null, 3} gives "{a, null, 3}", and an empty array gives "{}".
   */
  public static String paramsToString(Object[] params) {
    StringBuilder buffer = new StringBuilder();
    buffer.append("{");
    for (int i=0; i<params.length; i++) {
      if (i > 0) {
        buffer.append(", ");
      }
      buffer.append(String.valueOf(params[i]));
    }
    buffer.append("}");
    return buffer.toString();
  }
  
  /**
   * Null and empty input are returned as given. Otherwise the result is rebuilt character by
   * character, so characters that are not valid XML disappear.
   */
  public static String scrubXmlCharacters(String in) {
    if(in == null || "".equals(in)) {
      return in;
    }
    
    // Only decimal references such as "&#1;" are examined; hexadecimal references are not matched.
    Pattern entityEscapePattern = Pattern.compile("&#(\\d+);");
    Matcher m = entityEscapePattern.matcher(in);
    while(m.find()) {
      int unescaped = Integer.valueOf(m.group(1));
      
      char character = (char)unescaped;
      
      // A reference whose decoded char is not valid XML, such as &#1;, is turned back into that
      // raw char so that the loop below drops it. References to valid characters are kept as text.
      if(!isValidXmlCharacter(character)) {
        in = in.replaceAll(m.group(), Character.toString(character));
      }
    }
    
    
    
    int len = in.length();
    StringBuilder cleaned = new StringBuilder();
    for (int i=0; i < len; i++) {
      char ci = in.charAt(i);
      // These dashes, quotes and prime are written as decimal references, for example U+2014
      // becomes "&#8212;". Every char not caught by a branch below is left out of the result.
      if (ci == '\u2013' || ci == '\u2014' || ci == '\u2032' || ci == '\u201C' || ci == '\u201D'|| ci == '\u2018' || ci == '\u2019') {
        // known problem characters: just escape them
        cleaned.append("&#");
        cleaned.append((int)ci);
        cleaned.append(";");
      } else if (isValidXmlCharacter(ci)) {  
        // any character not in this set is considered invalid and should be excluded.
        cleaned.append(ci);
      } else if (Character.isHighSurrogate(ci) && i + 1 < len) {
        char ci2 = in.charAt(i + 1);
        // The low half is not skipped here. On the next pass it is neither a valid XML char nor a
        // high surrogate, so it is dropped. For example, U+1F600 becomes "&#128512;". A lone
        // surrogate is dropped too.
        if (Character.isLowSurrogate(ci2)) {
          cleaned.append("&#");
          cleaned.append(Character.toCodePoint(ci, ci2));
          cleaned.append(";");
        }
      }
    }
    return cleaned.toString();
  }
  
  /**
   * Accepts tab, newline, carriage return, U+0020 to U+D7FF and U+E000 to U+FFFD. Surrogate
   * halves, U+FFFE, U+FFFF and the other control characters are rejected.
   */
  private static boolean isValidXmlCharacter(char character) {
    if (character == '\t' ||
        character == '\n' ||
        character == '\r' ||
        (character >= ' ' && character <= '\uD7FF') ||
        (character >= '\uE000' && character <= '\uFFFD')) {
      return true;
    }
    else {
      return false;
    }
  }
  
  /**
   * Limits are in UTF-8 bytes, not chars: 250 here, 1000 for medium and 32768 for large. Null
   * measures 0 bytes, so all three checks return true for null.
   */
  public static boolean isSmallString(String s) {
    if (getUtf8ByteSize(s) <= 250L) {
      return true;
    }
    return false;
  }
  
  public static boolean isMediumString(String s) {
    if (getUtf8ByteSize(s) <= 1000L) {
      return true;
    }
    return false;
  }
  
  public static boolean isLargeString(String s) {
    if (getUtf8ByteSize(s) <= 32768L) {
      return true;
    }
    return false;
  }
  
  public static String trimToSmallString(String s) {
    return Util.trim(s, 250);
  }
  
  public static String trimToMediumString(String s) {
    return Util.trim(s, 1000);
  }
  
  public static String trimToLargeString(String s) {
    return Util.trim(s, 32768);
  }
  
  /**
   * Returns the longest prefix that fits in maxSize UTF-8 bytes. Null, a negative maxSize or a
   * string already within the limit come back unchanged.
   */
  public static String trim(String s, int maxSize) {
    if (s != null && maxSize > -1) {
      int utf8Size = getUtf8ByteSize(s);
      // The first cut scales the char count by the byte ratio, then single chars are removed from
      // the end until it fits. For example, 300 chars of two bytes each give 600 bytes, and with a
      // limit of 250 the first cut is 300*250/600 = 125 chars = 250 bytes, so the loop removes
      // nothing.
      if (utf8Size > maxSize) {
        // make a guess based on the average size
        String trimmedString = s.substring(0, (s.length()*maxSize)/utf8Size);
        // now tweak the trimmedString if necessary, removing characters from the end
        for (; getUtf8ByteSize(trimmedString) > maxSize; trimmedString = trimmedString.substring(0, trimmedString.length() -1)) {
        }
        return trimmedString;
      }
    }
    return s;
  }
  
  /**
   * Only non-null values become keys; with both values null the result is an empty JSON object.
   */
  public static String createJsonString(String defectId, String defectStateGroup) {
    JSONObject jsonObject = new JSONObject();
    if (defectId != null) {
      jsonObject.put("workItemId", defectId);
    }
    if (defectStateGroup != null) {
      jsonObject.put("workItemStateGroup", defectStateGroup);
    }
    return jsonObject.toString();
  }
  
  /**
   * Returns null for null input or a parse IOException. Otherwise the map holds only those of the
   * two keys that have non-null values.
   */
  public static Map<String, String> readJsonString(String jsonString) {
    if (jsonString != null) {
      try {
        JSONObject jsonObject = JSONObject.parse(new StringReader(jsonString));
        Map<String, String> properties = new HashMap<String, String>();
        String defectId = (String) jsonObject.get("workItemId");
        if (defectId != null) {
          properties.put("workItemId", defectId);
        }
        String defectStateGroup = (String) jsonObject.get("workItemStateGroup");
        if (defectStateGroup != null) {
          properties.put("workItemStateGroup", defectStateGroup);
        }
        return properties;
      } catch (IOException e) {
        return null;
      }
    }
    return null;
  }
  
  /**
   * Counts bytes per UTF-16 char without encoding. For example "aé€" plus one emoji gives 1 + 2 +
   * 3 + 4 = 10 bytes.
   */
  private static int getUtf8ByteSize(String str) {
    int sizeInUtf8Bytes = 0;
    int i = 0;
    if (str != null) {
      while (i < str.length()) {
        int c2 = str.charAt(i);
        // Masking with 0xFF80 tests for chars below 0x80, and masking with 0xF800 tests for chars
        // below 0x800. The 0xFC00 test picks high surrogates D800 to DBFF. A lone low surrogate
        // falls through to the three-byte case.
        if ((c2 & 0xFF80) == 0) {
          sizeInUtf8Bytes++;
        } else if ((c2 & 0xF800) == 0) {
          sizeInUtf8Bytes += 2; 
        } else if ((c2 & 0xFC00) == 0xD800) { // high surrogate: the pair takes 4 bytes in UTF-8
          sizeInUtf8Bytes += 4;
          i++;  // the low surrogate is counted with this pair
        } else { // 3 byte representation
          sizeInUtf8Bytes += 3; 
        }
        i++;
      }
    }
    return sizeInUtf8Bytes;
  }
  
  /**
   * An http URL on port 80 or an https URL on port 443 loses its ":80" or ":443"; leading
   * whitespace, the path and trailing whitespace are kept. Port 8080 is not touched, because "80"
   * followed by "80" fails the pattern, and neither is http on 443 or https on 80.
   */
  public static String removeDefaultPort(String absoluteUrl) {
    if (absoluteUrl != null && absoluteUrl.length() > 0) {
      Matcher absoluteHttpUrlWithDefaultPortMatcher = ABSOLUTE_HTTP_URL_WITH_DEFAULT_PORT_PATTERN.matcher(absoluteUrl);
      if (absoluteHttpUrlWithDefaultPortMatcher.find()) {
        // first collect the scheme - this is the group 1
        StringBuilder newAbsoluteUrl = new StringBuilder(absoluteHttpUrlWithDefaultPortMatcher.group(1));
        // now take the rest of the scheme and the host without port - group 4 for 'http' or group 6 for 'https', one of these groups will be null
        String host = absoluteHttpUrlWithDefaultPortMatcher.group(4);
        // Exactly one of groups 4 and 6 takes part in a match, so the host comes from whichever
        // one is not null.
        if (host == null) {
          host = absoluteHttpUrlWithDefaultPortMatcher.group(6);
        }
        newAbsoluteUrl.append(host);
        // check for a path
        String path = absoluteHttpUrlWithDefaultPortMatcher.group(7);
        if (path != null) {
          newAbsoluteUrl.append(path);
        }
        return newAbsoluteUrl.toString();
      }
    }
    return absoluteUrl;
  }
  
  /**
   * Null, blank and badly formed values all give false, with a debug message for each case.
   */
  public static boolean isValidInternalId(String string) {
    if (string == null) {
      if (LOG.isDebugEnabled()) {
        LOG.debug("Interal ID is null");
      }
      return false;
    }
    if (string.trim().isEmpty()) {
      if (LOG.isDebugEnabled()) {
        LOG.debug("Internal ID is empty");
      }
      return false;
    }
    // Uses matches(), so the whole string must be a single internal ID, with no extra text around
    // it.
    if (!INTERNAL_ID_PATTERN.matcher(string).matches()) {
      if (LOG.isDebugEnabled()) {
        LOG.debug("Internal ID '" + string + "' is not well-formed");
      }
      return false;
    }
    return true;
  }

  
  
  /**
   * Compares the lowercased value in the root locale against two fixed names, so a mixed-case
   * value still matches; null gives false.
   */
  public static boolean isReqPro(String eid) {
	  if (eid == null) {
		  return false;
	  }
	  String  lowerEid = eid.toLowerCase(Locale.ROOT);
	  if (lowerEid.equals("reqpro") || lowerEid.equals("reqprohttps")) {
		  return true;
	  }
	  return false;
  }

  /**
   * Case-insensitive comparison against a single fixed name; null gives false.
   */
  public static boolean isDoors(String eid) {
	  if (eid == null) {
		  return false;
	  }
	  String  lowerEid = eid.toLowerCase(Locale.ROOT);
	  if (lowerEid.equals("doors")) {
		  return true;
	  }
	  return false;
	  
  }

  
  /**
   * Rejects null, strings made only of slashes and whitespace, and any string that contains an
   * internal ID anywhere. Here find() is used rather than matches(), so an ID inside a longer
   * string is caught too.
   */
  public static boolean isValidExternalId(String string) {
    if (string == null) {
      if (LOG.isDebugEnabled()) {
        LOG.debug("External Id is null");
      }
      return false;
    }
    if (EMPTY_EXTERNAL_ID_PATTERN.matcher(string).matches()) {
      if (LOG.isDebugEnabled()) {
        LOG.debug("External Id is empty");
      }
      return false;
    }
    if (INTERNAL_ID_PATTERN.matcher(string).find()) {
      if (LOG.isDebugEnabled()) {
        LOG.debug("External Id should never contain an internal Id - " + string);
      }
      return false;
    }
    return true;
  }
  
  /**
   * Null and empty segments are accepted. Any reserved character or whitespace rejects the
   * segment, so "a b" and "a/b" both give false.
   */
  public static boolean isValidUriSegment(String uriSegment) {
    if (uriSegment != null && !uriSegment.isEmpty()) {
      if (URI_RESERVED_WHITESPACE_CHARACTERS_PATTERN.matcher(uriSegment).find()) {
        if (LOG.isDebugEnabled()) {
          LOG.debug("URI segment '" + uriSegment + "' contains one/more URI reserved and/or whitespace characters");
        }
        return false;
      }
    }
    return true;
  }
  
  /**
   * Item references print the interface name with the handle formatted by toString(IItemHandle),
   * and URI references print the interface name with the URI. Null or any other kind of reference
   * falls back to String.valueOf, so null prints "null".
   */
  public static String toString(IReference reference) {
    StringBuilder buffer = new StringBuilder();
    if (reference != null) {
      if (reference.isItemReference()) {
        IItemReference itemReference = (IItemReference)reference;
        buffer.append(IItemReference.class.getName());
        buffer.append(" (");
        buffer.append(toString(itemReference.getReferencedItem()));
        buffer.append(")");
      }
      else if (reference.isURIReference()) {
        IURIReference uriReference = (IURIReference)reference;
        buffer.append(IURIReference.class.getName());
        buffer.append(" (");
        buffer.append(uriReference.getURI().toString());
        buffer.append(")");
      }
    }
    if (buffer.length() == 0) {
      buffer.append(reference);
    }
    return buffer.toString();
  }
  
  /**
   * Formats the handle as namespace URI, a dot, the type name and the UUID in parentheses; a null
   * handle gives "null".
   */
  public static String toString(IItemHandle itemHandle) {
    StringBuilder buffer = new StringBuilder();
    if (itemHandle != null) {
      IItemType itemType = itemHandle.getItemType();
      buffer.append(itemType.getNamespaceURI());
      buffer.append(".");
      buffer.append(itemType.getName());
      buffer.append(" (");
      buffer.append(itemHandle.getItemId().getUuidValue());
      buffer.append(")");
    }
    else {
      buffer.append(itemHandle);
    }
    return buffer.toString();
  }
  
  /**
   * Determines if iterationHandle is contained within any of the nested iteration handles
   * contained in childIterationHandles.
   * @param childIterationHandles IIterationHandle array representing the collection of iterations to transition through
   *          to find iterationHandle.
   * @param iterationHandle IIterationHandle of the iteration to find.
   * @param repositoryItemService IRepositoryItemService used to fetch the child iterations.
   * @return true if iterationHandle is contained in childIterationHandles; else false
   */
  public static boolean isChildIteration(IIterationHandle[] childIterationHandles, IIterationHandle iterationHandle, IRepositoryItemService repositoryItemService) throws TeamRepositoryException {
    // Returns false at once for a null or empty child array or a null target, which also ends the
    // recursion at leaf iterations.
    if (childIterationHandles != null && childIterationHandles.length > 0 && iterationHandle != null) {
      for (IIterationHandle childIterationHandle : childIterationHandles) {
        // Each visited child is fetched in full from the repository, so one fetch is made per
        // iteration visited before a match is found.
        IIteration childIteration = (IIteration)RepositoryUtils.fetchItem(repositoryItemService, childIterationHandle, IRepositoryItemService.COMPLETE);
        if (!childIteration.isArchived()) { // skip over archived iterations
          if (iterationHandle.getItemId().equals(childIterationHandle.getItemId())) {
            return true;
          }
          else if (isChildIteration(childIteration.getChildren(), iterationHandle, repositoryItemService)) {
            return true;
          }
        }
      }
    }
    return false;
  }
}
