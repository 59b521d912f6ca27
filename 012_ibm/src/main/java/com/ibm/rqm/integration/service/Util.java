package com.ibm.rqm.integration.service;

import com.ibm.rqm.common.service.util.CommonUtils;
import com.ibm.rqm.history.common.service.IAuditEventService;
import com.ibm.team.interop.common.IExternalProxy;
import com.ibm.team.interop.common.IExternalProxyHandle;
import com.ibm.team.interop.common.IExternalState;
import com.ibm.team.interop.common.internal.ExternalProxy;
import com.ibm.team.interop.common.service.IInteropService;
import com.ibm.team.links.common.IItemReference;
import com.ibm.team.links.common.ILink;
import com.ibm.team.links.common.ILinkHandle;
import com.ibm.team.links.common.ILinkQueryPage;
import com.ibm.team.links.common.IReference;
import com.ibm.team.links.common.IURIReference;
import com.ibm.team.links.common.factory.IReferenceFactory;
import com.ibm.team.links.common.service.ILinkService;
import com.ibm.team.links.internal.links.query.BaseAuditableLinkQueryModel;
import com.ibm.team.links.internal.links.query.BaseReferenceQueryModel;
import com.ibm.team.links.service.ILinkServiceLibrary;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.json.JSONObject;
import com.ibm.team.repository.common.query.IDataQuery;
import com.ibm.team.repository.common.query.IDataQueryPage;
import com.ibm.team.repository.common.query.IDataRow;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.common.query.ast.ISelectionElement;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.service.IRepositoryItemService;

import java.io.IOException;
import java.io.StringReader;
import java.net.URI;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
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

/**
 * Static helpers for date parsing, string escaping and size limits, link queries and creation, and
 * id validation. No instances hold state; the only shared state is the lazily created
 * DatatypeFactory.
 */
@SuppressWarnings("nls")
public class Util implements IntegrationFrameworkConstants {

    /**
     * An endpoint of a link, as represented by either the
     * {@link ILink#getSourceRef()} or {@link ILink#getTargetRef()} methods
     */
    public enum LinkSide {
        /**
         * The source of a link, as represented by {@link ILink#getSourceRef()}
         */
        SOURCE,

        /**
         * The target of a link, as represented by {@link ILink#getTargetRef()}
         */
        TARGET
    };

    private static final Log log = LogFactory.getLog(Util.class);

    private static final Pattern EMPTY_EXTERNAL_ID_PATTERN = Pattern.compile("[/\\s]*");

    private static final Pattern INTERNAL_ID_PATTERN = Pattern.compile(new StringBuilder(Pattern.quote("urn:com.ibm.rqm:")) //$NON-NLS-1$
            .append("[a-zA-Z]+\\:((\\d+)|(_[\\w\\-]{22}))").toString(), Pattern.CASE_INSENSITIVE); //$NON-NLS-1$

    private static final Pattern URI_RESERVED_WHITESPACE_CHARACTERS_PATTERN = // ;
                                                                              // /?:@&=+$,
                                                                              // and
                                                                              // whitespace
            Pattern.compile("[\\;\\/\\?\\:\\@\\&\\=\\+\\$\\,\\s]+"); //$NON-NLS-1$

    private static final String dateFormats[] = new String[] { "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
            "yyyy-MM-dd'T'HH:mm:ss.SSSZ", "yyyy-MM-dd'T'HH:mm:ss.SSSz", "yyyy-MM-dd'T'HH:mm:ss'Z'",
            "yyyy-MM-dd'T'HH:mm:ssz", "yyyy-MM-dd't'HH:mm:ss.SSS'z'", "yyyy-MM-dd't'HH:mm:ss.SSSz",
            "yyyy-MM-dd't'HH:mm:ss.SSSZ", "yyyy-MM-dd't'HH:mm:ssz", "yyyy-MM-dd't'HH:mm:ss'z'",
            "yyyy-MM-dd'T'HH:mmz", "yyyy-MM-dd't'HH:mmz", "yyyy-MM-dd'T'HH:mm'Z'", "yyyy-MM-dd't'HH:mm'z'",
            "yyyy-MM-dd", "yyyy-MM", "yyyy" };

    private static final Pattern ABSOLUTE_HTTP_URL_WITH_DEFAULT_PORT_PATTERN = Pattern.compile(
            "^(\\s*http)(((://[\\w\\.\\-]+):80)|((s://[\\w\\.\\-]+):443))((/.*)*\\s*)$", Pattern.CASE_INSENSITIVE);

    /**
     * Parse an date.
     * 
     * The string is first parsed as an XML Schema date/time. If that fails,
     * the following formats are tried.
     * 
     * <PRE>
     *     yyyy-MM-dd'T'HH:mm:ss.SSS'Z'
     *     yyyy-MM-dd'T'HH:mm:ss.SSSZ
     *     yyyy-MM-dd'T'HH:mm:ss.SSSz
     *     yyyy-MM-dd'T'HH:mm:ss'Z'
     *     yyyy-MM-dd'T'HH:mm:ssz
     *     yyyy-MM-dd't'HH:mm:ss.SSS'z'
     *     yyyy-MM-dd't'HH:mm:ss.SSSz
     *     yyyy-MM-dd't'HH:mm:ss.SSSZ
     *     yyyy-MM-dd't'HH:mm:ssz
     *     yyyy-MM-dd't'HH:mm:ss'z'
     *     yyyy-MM-dd'T'HH:mmz
     *     yyyy-MM-dd't'HH:mmz
     *     yyyy-MM-dd'T'HH:mm'Z'
     *     yyyy-MM-dd't'HH:mm'z'
     *     yyyy-MM-dd
     *     yyyy-MM
     *     yyyy
     * </PRE>
     * 
     * In the above patterns "Z" and "z" represent timezone information.
     * These patterns are parsed with GMT as the default timezone.
     * 
     * 
     * @param date
     *            String representing a date.
     * 
     * @return The Date represented by the string.
     * 
     * @throws IllegalArgumentException If the date has an invalid format.
     */
    public final static Date parseDate( final String date )
    {
        if( log.isTraceEnabled() )
        {
            log.trace( "ENTRY:" + Util.class + ":parseDate(" + date + ")" );
        }
        
        XMLGregorianCalendar gregorianCalendar = null;

        try {
            // XML Schema lexical forms are tried first. A value without an offset is read in the
            // JVM default time zone here, not in GMT. A null or unparsable string throws, and the
            // exception is swallowed so that the fallback patterns get a try.
            gregorianCalendar = getDefaultFactory().newXMLGregorianCalendar( date );
        }
        catch( Exception calException )
        {
            // eat it
        }

        Date result = null;

        if( gregorianCalendar != null )
        {
            result = gregorianCalendar.toGregorianCalendar().getTime();
        }

        if( result == null )
        {
            // Try to parse it with one of the common date formats.

            SimpleDateFormat formatter = new SimpleDateFormat();

            // Patterns are tried in order and the first one that yields a Date wins. The parse is
            // given a ParsePosition and does not have to consume the whole string, so longer, more
            // specific patterns must stay ahead of "yyyy-MM-dd", "yyyy-MM" and "yyyy". Those last
            // ones would otherwise accept the leading part of a full timestamp.
            for( String format : dateFormats )
            {
                try
                {

                    formatter.applyPattern( format );
                    formatter.setTimeZone( TimeZone.getTimeZone( "GMT" ) );
                    formatter.setLenient( true );
                    // With a ParsePosition, SimpleDateFormat returns null instead of throwing when
                    // a pattern does not fit. Lenient mode also lets out-of-range fields roll
                    // over, so "2020-13" becomes January 2021.
                    result = formatter.parse( date, new ParsePosition( 0 ) );

                    if( result != null )
                    {
                        break;
                    }
                }
                catch( Exception dateException )
                {
                    // Eat this we will try to parse it again in another format
                }
            }

            // No form matched. This includes a null argument, which fails in every attempt.
            if( result == null )
            {
                throw new IllegalArgumentException();
            }
        }
        
        if( log.isTraceEnabled() )
        {
            log.trace( "EXIT:" + Util.class + ":parseDate(" + date + ")" );
        }

        return result;
    }
    
    private static TimeZone GMT = TimeZone.getTimeZone( "GMT_ID" );
 
    private static DatatypeFactory defaultDatatypeFactory;
    private static Object defaultFactoryLock = new Object();

    private static DatatypeFactory getDefaultFactory() throws DatatypeConfigurationException  
    {
        // One DatatypeFactory is created lazily and shared by all callers under this lock. If
        // newInstance throws, the field stays null and the next call tries again.
        synchronized( defaultFactoryLock )
        {
            if( defaultDatatypeFactory == null )
            {
                defaultDatatypeFactory = DatatypeFactory.newInstance();                
            }

            return defaultDatatypeFactory;
        }
    }

    /**
     * Get an XMLGregorianCalendar  form a Date. The Date it interpreted in GMT. 
     * 
     * @param date Date to convert.
     * @return The converted date or <B>null</B> if the date could not be
     *          converted. 
     */
    public final static XMLGregorianCalendar getGregorianCalendar( Date date )
    {
        return getGregorianCalendar(date, GMT);
    }

    /**
     * Get an XMLGregorianCalendar  form a Date. The Date it interpreted in GMT. 
     * 
     * @param date              The Date to convert.
     * 
     * @param maxFourDigitYear  If <coe>true</code> and the year of the converted
     *                          date is greater then 9999 then year is set to
     *                          9999. <coe>XMLGregorianCalendar</code> limits
     *                          years to a 4 digit representation.
     * 
     * @return The converted date or <B>null</B> if the date could not be
     *          converted. 
     */
    public final static XMLGregorianCalendar getGregorianCalendar( 
        Date    date, 
        boolean maxFourDigitYear )
    {
        return getGregorianCalendar(date, GMT, maxFourDigitYear);
    }

    /**
     * Get an XMLGregorianCalendar  form a Date in the specified TimeZone. 
     * 
     * @param date      Date to convert.
     * @param timezone  The TimeZone to interpret the Date in.
     * 
     * @return The converted date or <B>null</B> if the date could not be
     *          converted. 
     */
    public final static XMLGregorianCalendar getGregorianCalendar( 
        Date        date,
        TimeZone    timezone )
    {
        return getGregorianCalendar(date, timezone, false);
    }

    /**
     * Get an XMLGregorianCalendar  form a Date in the specified TimeZone. 
     * 
     * @param date              The Date to convert.
     * 
     * @param timezone          The TimeZone to interpret the Date in.
     * 
     * @param maxFourDigitYear  If <coe>true</code> and the year of the converted
     *                          date is greater then 9999 then year is set to
     *                          9999. <coe>XMLGregorianCalendar</code> limits
     *                          years to a 4 digit representation.
     * 
     * @return The converted date or <B>null</B> if the date could not be
     *          converted. 
     */
    public final static XMLGregorianCalendar getGregorianCalendar( 
        Date        date,
        TimeZone    timezone,
        boolean     maxFourDigitYear )
    {
        XMLGregorianCalendar result = null;

        // A null date or a null zone gives a null result instead of an exception. A factory
        // failure is logged and also gives null.
        if( date != null && timezone != null )
        {
            GregorianCalendar calendar = new GregorianCalendar();
            // The instant is set first and the zone second, so the calendar fields are recomputed
            // for the requested zone while the moment in time stays the same.
            calendar.setTime( date );
            calendar.setTimeZone( timezone );

            // Only the year is clamped; month, day and time are kept. Example: 12000-03-05 becomes
            // 9999-03-05.
            if( maxFourDigitYear && calendar.get(GregorianCalendar.YEAR) > 9999 )
            {
                calendar.set(GregorianCalendar.YEAR, 9999);
            }
            
            try
            {
               result  = getDefaultFactory().newXMLGregorianCalendar( calendar );
            }
            catch( DatatypeConfigurationException e )
            {
                log.error( "cannot create XMLGregorianCalendar", e );
            }
        }

        return result;
    }
    /**
     * Escapes a description for use with the puthandler command. Converts
     * non-ASCII characters to their unicode escape equivalents, then replaces
     * double quotes, spaces, parentheses and equals signs with their
     * percent-encoded hex equivalents.
     * 
     * @param description
     * @return an escaped description
     */
    public static String escapeDescriptionForPuthandler(String description) {
		
    	// description must not be null. "" is returned as it is. The non-ASCII escaping runs
    	// before the percent replacements, so any characters it inserts are also subject to them.
    	if (!description.equals("")) {
		// convert non-ASCII characters to unicode escape equivalents
		String desc = CommonUtils.escapeAsUnicode(description);

		desc = desc.replaceAll("\"", "%22"); //$NON-NLS-1$ //$NON-NLS-2$
		desc = desc.replaceAll(" ", "%20"); //$NON-NLS-1$ //$NON-NLS-2$
		desc = desc.replaceAll("\\(", "%28"); //$NON-NLS-1$ //$NON-NLS-2$
		desc = desc.replaceAll("\\)", "%29"); //$NON-NLS-1$ //$NON-NLS-2$
		desc = desc.replaceAll("=", "%3D"); //$NON-NLS-1$ //$NON-NLS-2$

		return desc;
    	}
    	else
    		return description;
	}

	public static String unEscapeCleanCode(String rawString) {
		// return an unescaped version that is suitable for use in a clean code editor
		if (rawString != null) {
			// Exactly four consecutive "&nbsp;" become one tab; shorter runs are left as entities.
			// The entity replacements run before the "<br/>" ones, so an escaped "&lt;br/&gt;"
			// also ends up as a newline. "&amp;" is not unescaped.
			String newString = rawString.replaceAll("(&nbsp;){4}", "\t"); //$NON-NLS-1$ //$NON-NLS-2$
			newString = newString.replaceAll("&lt;", "<"); //$NON-NLS-1$ //$NON-NLS-2$
			newString = newString.replaceAll("&gt;", ">"); //$NON-NLS-1$ //$NON-NLS-2$
			newString = newString.replaceAll("&quot;", "\""); //$NON-NLS-1$ //$NON-NLS-2$
			newString = newString.replaceAll("<br/>", "\n"); //$NON-NLS-1$ //$NON-NLS-2$
			newString = newString.replaceAll("<br />", "\n"); //$NON-NLS-1$ //$NON-NLS-2$
			return newString;
		}
		else
			return rawString;
	}
    /**
     * Unescape a string containing entity escapes to a string
     * containing the actual Unicode characters corresponding to the
     * escapes. For example, convert &amp;lt; into &lt;
     *
     * @param escapedString string with the escaped data
     * @return unescaped string
     */
    public static String unescapeHTML (String escapedString) {
      return StringEscapeUtils.unescapeHtml(escapedString);
    }

    /**
     * Escape a string containing Unicode characters to a string
     * containing escaped data which will be valid XML. for
     * example, convert &lt; into &amp;lt;
     *
     * @param unencodedString string without any escaping
     * @return escaped string
     */
    public static String escapeXML (String unencodedString) {
     return StringEscapeUtils.escapeXml(unencodedString);
    }

    /**
     * Unescape a string containing entity escapes to a string
     * containing the actual Unicode characters corresponding to the
     * escapes. For example, convert &amp;lt; into &lt;
     *
     * @param encodedString string with escaped data
     * @return unescaped string
     */
    public static String unescapeXML (String encodedString) {
     return StringEscapeUtils.unescapeXml(encodedString);
    }

    /**
     * Find all the links of a specified type that have the same source item handle.
     * 
     * @param linkTypeId    The link type identifier of the links to find.
     * @param sourceItem    The source of the links which will be searched for.
     * @param linkService   The link service to search with. 
     * @return All the links with the specified sourceItem and linkTypeId.
     * 
     * @throws TeamRepositoryException If there is a problem accessing the repository.
     */
    public static List<ILink> findLinksFrom( String linkTypeId, IItemHandle sourceItem,
            ILinkService linkService ) throws TeamRepositoryException
    {
        return findLinksFrom( linkTypeId, sourceItem, (ILinkServiceLibrary) linkService.getServiceLibrary( ILinkServiceLibrary.class ) );
    }

    /**
     * Find all the links of a specified type that have the same source item handle.
     * 
     * @param linkTypeId            The link type identifier of the links to find.
     * @param sourceItem            The source of the links which will be searched for.
     * @param linkServiceLibrary    The link service library to search with. 
     * @return All the links with the specified sourceItem and linkTypeId.
     * 
     * @throws TeamRepositoryException If there is a problem accessing the repository.
     */
    public static List<ILink> findLinksFrom( String linkTypeId, IItemHandle sourceItem,
            ILinkServiceLibrary linkServiceLibrary ) throws TeamRepositoryException
    {
        return findLinksFrom( linkTypeId, IReferenceFactory.INSTANCE.createReferenceToItem( sourceItem ), linkServiceLibrary );
    }

    /**
     * Find all the links of a specified type that have the same source URI.
     * 
     * @param linkTypeId            The link type identifier of the links to find.
     * @param sourceUri             The URI source of the links which will be searched for.
     * @param linkServiceLibrary    The link service library to search with. 
     * @return All the links with the specified sourceUri and linkTypeId.
     * 
     * @throws TeamRepositoryException If there is a problem accessing the repository.
     */
    public static List<ILink> findLinksFrom( String linkTypeId, URI sourceUri,
            ILinkServiceLibrary linkServiceLibrary ) throws TeamRepositoryException
    {
        return findLinksFrom( linkTypeId, IReferenceFactory.INSTANCE.createReferenceFromURI( sourceUri ), linkServiceLibrary );
    }

    /**
     * Find all the links of a specified type that have the same source reference.
     * 
     * @param linkTypeId            The link type identifier of the links to find.
     * @param sourceReference       The source of the links which will be searched for.
     * @param linkServiceLibrary    The link service library to search with. 
     * @return All the links with the specified sourceReference and linkTypeId.
     * 
     * @throws TeamRepositoryException If there is a problem accessing the repository.
     */
    public static List<ILink> findLinksFrom( String linkTypeId, IReference sourceReference,
            ILinkServiceLibrary linkServiceLibrary ) throws TeamRepositoryException
    {
        assert( linkTypeId != null );
        assert( sourceReference != null );

        if( log.isTraceEnabled() )
        {
            log.trace( "ENTRY:" + Util.class + ":findLinksFrom(" + linkTypeId + ',' + toString( sourceReference ) + ')' );
        }

        ILinkQueryPage linkQueryPage = linkServiceLibrary.findLinksBySource( linkTypeId, sourceReference );
        // The capacity comes from the total result size reported by the first page, not from that
        // page's length.
        List<ILink> links = new ArrayList<ILink>( linkQueryPage.getResultSize() );

        // The first page is always added, even when it is empty. Further pages are fetched until
        // hasNext is false, so the whole result is held in memory.
        do 
        { 
          links.addAll( linkQueryPage.getLinks() );

            if( linkQueryPage.hasNext() )
            {
                linkQueryPage = linkQueryPage.next();
            }
            else
            {
                break;
            }
        }
        while( true );

        if( log.isTraceEnabled() )
        {
            log.trace( "EXIT:" + Util.class + ":findLinksFrom(" + linkTypeId + ',' + toString( sourceReference ) + ')' );
        }

        return links;
    }

    /**
     * Find all the links of a specified type that have the same target item handle.
     * 
     * @param linkTypeId    The link type identifier of the links to find.
     * @param targetItem    The target of the links which will be searched for.
     * @param linkService   The link service to search with. 
     * @return All the links with the specified targetItem and linkTypeId.
     * 
     * @throws TeamRepositoryException If there is a problem accessing the repository.
     */
    public static List<ILink> findLinksTo( String linkTypeId, IItemHandle targetItem,
            ILinkService linkService ) throws TeamRepositoryException
    {
        return findLinksTo( linkTypeId, targetItem, (ILinkServiceLibrary) linkService.getServiceLibrary( ILinkServiceLibrary.class ) );
    }

    /**
     * Find all the links of a specified type that have the same target item handle.
     * 
     * @param linkTypeId            The link type identifier of the links to find.
     * @param targetItem            The target of the links which will be searched for.
     * @param linkServiceLibrary    The link service library to search with. 
     * @return All the links with the specified targetItem and linkTypeId.
     * 
     * @throws TeamRepositoryException If there is a problem accessing the repository.
     */
    public static List<ILink> findLinksTo( String linkTypeId, IItemHandle targetItem,
            ILinkServiceLibrary linkServiceLibrary ) throws TeamRepositoryException
    {
        return findLinksTo( linkTypeId, IReferenceFactory.INSTANCE.createReferenceToItem( targetItem ), linkServiceLibrary );
    }

    /**
     * Find all the links of a specified type that have the same target URI.
     * 
     * @param linkTypeId            The link type identifier of the links to find.
     * @param targetUri             The target of the links which will be searched for.
     * @param linkServiceLibrary    The link service library to search with. 
     * @return All the links with the specified targetUri and linkTypeId.
     * 
     * @throws TeamRepositoryException If there is a problem accessing the repository.
     */
    public static List<ILink> findLinksTo( String linkTypeId, URI targetUri,
            ILinkServiceLibrary linkServiceLibrary ) throws TeamRepositoryException
    {
        return findLinksTo( linkTypeId, IReferenceFactory.INSTANCE.createReferenceFromURI( targetUri ), linkServiceLibrary );
    }

    /**
     * Find all the links of a specified type that have the same target reference.
     * 
     * @param linkTypeId            The link type identifier of the links to find.
     * @param targetReference       The target of the links which will be searched for.
     * @param linkServiceLibrary    The link service library to search with. 
     * @return All the links with the specified targetReference and linkTypeId.
     * 
     * @throws TeamRepositoryException If there is a problem accessing the repository.
     */
    public static List<ILink> findLinksTo( String linkTypeId, IReference targetReference,
            ILinkServiceLibrary linkServiceLibrary ) throws TeamRepositoryException
    {
        assert( linkTypeId != null );
        assert( targetReference != null );

        if( log.isTraceEnabled() )
        {
            log.trace( "ENTRY:" + Util.class + ":findLinksTo(" + linkTypeId + ',' + toString( targetReference ) + ')' );
        }

        ILinkQueryPage linkQueryPage = linkServiceLibrary.findLinksByTarget( linkTypeId, targetReference );

        List<ILink> links = new ArrayList<ILink>( linkQueryPage.getResultSize() );

        do 
        { 
            links.addAll( linkQueryPage.getLinks() );

            if( linkQueryPage.hasNext() )
            {
                linkQueryPage = linkQueryPage.next();
            }
            else
            {
                break;
            }
        }
        while( true );

        if( log.isTraceEnabled() )
        {
            log.trace( "EXIT:" + Util.class + ":findLinksTo(" + linkTypeId + ',' + toString( targetReference ) + ')' );
        }

        return links;
    }


    /**
     * Find all the links of a specified type between a source item and a target URI.
     * 
     * @param linkTypeId            The link type identifier of the links to find.
     * @param sourceItem            The source of the links which will be searched for.
     * @param targetUri             The target of the links which will be searched for.
     * @param linkServiceLibrary    The link service library to search with. 
     * @return All the links with the specified sourceItem, targetURI and linkTypeId.
     * 
     * @throws TeamRepositoryException If there is a problem accessing the repository.
     */
    public static List<ILink> findLinks( String linkTypeId, IItemHandle sourceItem, URI targetUri,
            ILinkServiceLibrary linkServiceLibrary ) throws TeamRepositoryException
    {
        assert( linkTypeId != null );
        assert( targetUri != null );

        if( log.isTraceEnabled() )
        {
            log.trace( "ENTRY:" + Util.class + ":findLinksTo(" + linkTypeId + ',' + targetUri.toString() + ')' );
        }

        // sourceItem is dereferenced for its item type below, so it must not be null, even though
        // only linkTypeId and targetUri are asserted.
        IReference sourceReference = IReferenceFactory.INSTANCE.createReferenceToItem( sourceItem );
        IReference targetReference = IReferenceFactory.INSTANCE.createReferenceFromURI( targetUri );

        ILinkQueryPage linkQueryPage = linkServiceLibrary.findLinks(
                new String[]{ linkTypeId },
                true,
                new IReference[]{ sourceReference },
                sourceItem.getItemType(),
                false,
                new IReference[]{ targetReference },
                null,
                false );

        List<ILink> links = new ArrayList<ILink>( linkQueryPage.getResultSize() );

        do 
        { 
            links.addAll( linkQueryPage.getLinks() );

            if( linkQueryPage.hasNext() )
            {
                linkQueryPage = linkQueryPage.next();
            }
            else
            {
                break;
            }
        }
        while( true );

        if( log.isTraceEnabled() )
        {
            log.trace( "EXIT:" + Util.class + ":findLinksTo(" + linkTypeId + ',' + targetUri.toString() + ')' );
        }

        return links;
    }

    /**
     * Create a link between the source and target with the specified linkTypeId.
     * 
     * @param linkTypeId        The link type identifier of the link to create.
     * @param sourceItem        The source of the link.
     * @param sourceComment     Optional comment for the source reference.
     * @param targetItem        The target of the link.
     * @param targetComment     Optional comment for the target reference.
     * @param linkService       The link service for creating the link.
     * @param auditService      An audit service to store create link information.
     * 
     * @throws TeamRepositoryException If there is a problem accessing the repository.
     */
    public static void createLink( 
        String          linkTypeId,
        IItemHandle     sourceItem,
        String			sourceComment, 
        IItemHandle     targetItem,
        String          targetComment,
        ILinkService    linkService,
        IAuditEventService auditService) throws TeamRepositoryException
    {
    	createLink(linkTypeId, sourceItem, sourceComment, targetItem,
    			targetComment, linkService,
    			(ILinkServiceLibrary) linkService
    			.getServiceLibrary(ILinkServiceLibrary.class),
    			auditService);
    }

    public static void createLink( 
            String          linkTypeId,
            IItemHandle     sourceItem,
            String			sourceComment, 
            IItemHandle     targetItem,
            String          targetComment,
            ILinkService    linkService,
        ILinkServiceLibrary linkServiceLibrary,
		IAuditEventService auditService
            ) throws TeamRepositoryException
        {
        assert( linkTypeId != null );
        assert( sourceItem != null );
        assert( targetItem != null );

        if( log.isTraceEnabled() )
        {
            log.trace( "ENTRY:" + Util.class + ":createLink(" + linkTypeId + ',' + toString( sourceItem ) + ',' + toString( targetItem ) + ')' );
        }

        // A non-null comment is trimmed to 250 UTF-8 bytes before it is stored on the reference. A
        // null comment creates a reference without one.
        IReference sourceReference = null;
        if (sourceComment != null) {
        	sourceReference = IReferenceFactory.INSTANCE.createReferenceToItem(sourceItem, 
    				trimToSmallString(sourceComment));	
        }else {
    		sourceReference = IReferenceFactory.INSTANCE.createReferenceToItem(sourceItem);
    	}
        
    	IReference targetReference = null;
    	if (targetComment != null) {
    		targetReference = IReferenceFactory.INSTANCE.createReferenceToItem(targetItem,
    				trimToSmallString(targetComment));
    	} else {
    		targetReference = IReferenceFactory.INSTANCE.createReferenceToItem(targetItem);  
    	}

        ILink link = linkServiceLibrary.createLink( linkTypeId, sourceReference, targetReference );
        // The link is saved in the current transaction before the audit event is written. The
        // event is recorded against the source item only, and its message names the target's item
        // type.
        linkService.saveAuditableLinkInTxn( link );

		auditService
				.createEvent(sourceItem,
						Messages.getServerString("CreatedLink", new Object[] { linkTypeId, //$NON-NLS-1$
								targetItem.getItemType().getName() }));

        if( log.isTraceEnabled() )
        {
            log.trace( "EXIT:" + Util.class + ":createLink(" + linkTypeId + ',' + toString( sourceItem ) + ',' + toString( targetItem ) + ')' );
        }
    }

    public static void createLink( 
        String          linkTypeId,
        IItemHandle     sourceItem,
        String			sourceComment, 
        URI             targetUri,
        String          targetComment,
        ILinkService    linkService,
        ILinkServiceLibrary linkServiceLibrary,
        IAuditEventService auditService) throws TeamRepositoryException
    {
        assert( linkTypeId != null );
        assert( sourceItem != null );
        assert( targetUri != null );

        if( log.isTraceEnabled() )
        {
            log.trace( "ENTRY:" + Util.class + ":createLink(" + linkTypeId + ',' + toString( sourceItem ) + ',' + targetUri.toString() + ')' );
        }

        IReference sourceReference = null;
        if (sourceComment != null) {
        	sourceReference = IReferenceFactory.INSTANCE.createReferenceToItem(sourceItem, 
    				trimToSmallString(sourceComment));	
        }else {
    		sourceReference = IReferenceFactory.INSTANCE.createReferenceToItem(sourceItem);
    	}
        
    	IReference targetReference = null;
    	if (targetComment != null) {
    		targetReference = IReferenceFactory.INSTANCE.createReferenceFromURI(targetUri,
				trimToSmallString(targetComment));
    	} else {
    		targetReference = IReferenceFactory.INSTANCE.createReferenceFromURI(targetUri);  
    	}

        ILink link = linkServiceLibrary.createLink( linkTypeId, sourceReference, targetReference );
        // Same flow as the item overload, except that the audit message names the target URI
        // string.
        linkService.saveAuditableLinkInTxn( link );

		auditService.createEvent(
				sourceItem,
				Messages.getServerString("CreatedLink", new Object[] { //$NON-NLS-1$
								linkTypeId, targetUri.toString() }));

        if( log.isTraceEnabled() )
        {
            log.trace( "EXIT:" + Util.class + ":createLink(" + linkTypeId + ',' + toString( sourceItem ) + ',' + targetUri.toString() + ')' );
        }
    }

    public static void createLink( 
        String          linkTypeId,
        IItemHandle     sourceItem,
        String			sourceComment, 
        URI             targetUri,
        String          targetComment,
        ILinkService    linkService,
        IAuditEventService auditService) throws TeamRepositoryException
    {
        assert( linkTypeId != null );
        assert( sourceItem != null );
        assert( targetUri != null );

        if( log.isTraceEnabled() )
        {
            log.trace( "ENTRY:" + Util.class + ":createLink(" + linkTypeId + ',' + toString( sourceItem ) + ',' + targetUri.toString() + 
            		',' + targetComment + ',' + linkService.getClass() + ',' + auditService.getClass() + ')' );
        }

        IReference sourceReference = null;
        if (sourceComment != null) {
        	sourceReference = IReferenceFactory.INSTANCE.createReferenceToItem(sourceItem, 
    				trimToSmallString(sourceComment));	
        }else {
    		sourceReference = IReferenceFactory.INSTANCE.createReferenceToItem(sourceItem);
    	}
        
    	IReference targetReference = null;
    	if (targetComment != null) {
    		targetReference = IReferenceFactory.INSTANCE.createReferenceFromURI(targetUri,
				trimToSmallString(targetComment));
    	} else {
    		targetReference = IReferenceFactory.INSTANCE.createReferenceFromURI(targetUri);  
    	}
        
        // Unlike the overload above, the library is taken from the link service passed in, so both
        // always come from the same service.
        ILinkServiceLibrary linkServiceLibrary = (ILinkServiceLibrary) linkService.getServiceLibrary( ILinkServiceLibrary.class );

        ILink link = linkServiceLibrary.createLink( linkTypeId, sourceReference, targetReference );
        linkService.saveAuditableLinkInTxn( link );

		auditService.createEvent(
				sourceItem,
				Messages.getServerString("CreatedLink", new Object[] { //$NON-NLS-1$
								linkTypeId, targetUri.toString() }));

        if( log.isTraceEnabled() )
        {
            log.trace( "EXIT:" + Util.class + ":createLink(" + linkTypeId + ',' + toString( sourceItem ) + ',' + targetUri.toString() + 
            		',' + targetComment + ',' + linkService.getClass() + ',' + auditService.getClass() + ')' );
        }
    }
    
    
    /**
     * Remove all the links of a specified type that to have the same source item handle.
     * 
     * @param linkTypeId    The link type identifier of the links to find.
     * @param sourceItem    The source of the links which will be searched for.
     * @param linkService   The link service to search with. 
     * 
     * @throws TeamRepositoryException If there is a problem accessing the repository.
     */
    
    public static void clearLinks( String linkTypeId, IItemHandle sourceItem, 
            ILinkService linkService, IAuditEventService auditService)
            throws TeamRepositoryException {
        clearLinks( linkTypeId, sourceItem, (ILinkServiceLibrary) linkService.getServiceLibrary( ILinkServiceLibrary.class ), auditService);
    }

    /**
     * Remove all the links of a specified type that to have the same source item handle.
     * 
     * @param linkTypeId            The link type identifier of the links to find.
     * @param sourceItem            The source of the links which will be searched for.
     * @param linkServiceLibrary    The link service library to search with. 
     * 
     * @throws TeamRepositoryException If there is a problem accessing the repository.
     */
    public static void clearLinks( String linkTypeId, IItemHandle sourceItem, 
            ILinkServiceLibrary linkServiceLibrary, IAuditEventService auditService)
            throws TeamRepositoryException {
        assert( linkTypeId != null );
        assert( sourceItem != null );

        if( log.isTraceEnabled() )
        {
            log.trace( "ENTRY:" + Util.class + ":clearLinks(" + linkTypeId + ',' + toString( sourceItem ) + ')' );
        }

        List<ILink> links = findLinksFrom( linkTypeId, sourceItem, linkServiceLibrary );

        // The audit event is written only when something was deleted, and there is one event per
        // call however many links were removed.
        if( !links.isEmpty() )
        {
            linkServiceLibrary.deleteLinks( links );
            auditService.createEvent(
					sourceItem,
					Messages.getServerString("ClearedLinks",
							new Object[] { linkTypeId }));
        }

        if( log.isTraceEnabled() )
        {
            log.trace( "EXIT:" + Util.class + ":clearLinks(" + linkTypeId + ',' + toString( sourceItem ) + ')' );
        }
    }

    /**
     * Migrates links for a given link type that has one endpoint as an external proxy to equivalent links in 
     * which the value of the URI reference is derived from the external state.
     * 
     * Migration (of each link ) is achieved in following steps:
     * <ol>
     * <li>Searches for links belonging to the link type and the external proxy link side requested.</li>
     * <li>Get the item id of the external proxy and other endpoint from the above query.</li>
     * <li>Get the external proxy item along with it state item handle.</li>
     * <li>Get item handle of external state and fetch the state item.</li>
     * <li>Extract URI, summary, defect state and defect id from the external state.</li>
     * <li>Create a URIReference with the URI value from external state, from external proxy link side. If the external state
     *     has no URI, no link is created.</li>
     * <li>Create the specified link type with ref1 as the URIReference and ref2 as the item reference for the other end point, if the URIReference ref1 exits.</li>
     * <li>Save the new links and delete the old links of each batch.</li>
     * </ol>
     * 
     * @param queryService queryService required for query to find links
     * @param itemService itemService required for resolving links
     * @param linkService linkService required for saving links
     * @param interopService interopService Interop Service used to fetch External Proxy and corresponding State items
     * @param linkType Link type to migrate. Cannot be null.
     * @param externalProxyLinkSide Link endpoints that is an external proxy. Cannot be null.
     * @param itemType Item type for the other endpoint. Cannot be null.
     * 
     * @return count of newly created links
     * 
     * @throws TeamRepositoryException if thrown by underlying APIs
     */
    @SuppressWarnings("deprecation")
    public static long convertExternalProxyLinks(IQueryService queryService, IRepositoryItemService itemService, ILinkService linkService,
            IInteropService interopService, String linkType, LinkSide externalProxyLinkSide, IItemType itemType) throws TeamRepositoryException {

        if (log != null && log.isInfoEnabled()) {
            log.info("in method Util::convertExternalProxyLinks for linkType ->" + linkType);
        }
        // Every argument is checked before any query runs, so a bad call changes nothing.
        if (linkType == null) {
            throw new IllegalArgumentException("requires linkType"); //$NON-NLS-1$
        }

        if (externalProxyLinkSide == null) {
            throw new IllegalArgumentException("requires externalProxyLinkSide"); //$NON-NLS-1$
        }

        if (itemType == null) {
            throw new IllegalArgumentException("requires itemType"); //$NON-NLS-1$
        }

        if (queryService == null) {
            throw new IllegalArgumentException("requires queryService"); //$NON-NLS-1$
        }

        if (itemService == null) {
            throw new IllegalArgumentException("requires itemService"); //$NON-NLS-1$
        }

        if (linkService == null) {
            throw new IllegalArgumentException("requires linkService"); //$NON-NLS-1$
        }

        if (interopService == null) {
            throw new IllegalArgumentException("requires interopService"); //$NON-NLS-1$
        }

        long stConvTime = 0;
        long endConvTime = 0;
        long startTime = 0;
        long endTime = 0;

        ILinkServiceLibrary libry = (ILinkServiceLibrary) linkService.getServiceLibrary(ILinkServiceLibrary.class);

        stConvTime = System.currentTimeMillis();
        // save off the results
        List<ILink> newLinks = new ArrayList<ILink>();
        List<ILinkHandle> oldLinks = new ArrayList<ILinkHandle>();
        long newLinksCount = 0;

        IReferenceFactory factory = libry.referenceFactory();

        // The conversion is done in batches of size pageSize: the links of each page are fetched and converted,
        // then the links created and deleted for that page are saved and deleted.
        startTime = System.currentTimeMillis();
        long exproxyFetchTime = 0;
        long exStateFetchTime = 0;
        long linkCreationTime = 0;
        if (queryService != null && itemService != null) {
            int pageSize = 512;

            // first find all links for the link type
            BaseAuditableLinkQueryModel.AuditableLinkQueryModel model = BaseAuditableLinkQueryModel.AuditableLinkQueryModel.ROOT;

            IDataQuery linkQuery = (IDataQuery) IDataQuery.FACTORY.newInstance(model);

            BaseReferenceQueryModel.ReferenceQueryModel proxySideReference = null;
            BaseReferenceQueryModel.ReferenceQueryModel otherEndPointReference = null;

            if (externalProxyLinkSide == LinkSide.SOURCE) {
                proxySideReference = model.sourceRef();
                otherEndPointReference = model.targetRef();

            } else {
                proxySideReference = model.targetRef();
                otherEndPointReference = model.sourceRef();
            }

            // first filter by the link type and then by external proxies
            IPredicate linkPredicate = model.name()._eq(linkType)._and(
                proxySideReference.referencedItem()._isTypeOf(ExternalProxy.ITEM_TYPE));

            linkQuery.filter(linkPredicate);
            // The order of these three selections fixes the column indexes read below: 0 is the
            // proxy-side item, 1 is the other endpoint, 2 is the link itself. Reorder one and the
            // other must follow.
            linkQuery.select(new ISelectionElement[] { proxySideReference.referencedItem().itemId(),
                    otherEndPointReference.referencedItem().itemId(), model.itemId() });

            IDataQueryPage queryPage;

            queryPage = queryService.queryData(linkQuery, IQueryService.EMPTY_PARAMETERS, pageSize);

            do {
                Long batchStartTime = System.currentTimeMillis();
                for (int index = 0; index < queryPage.getSize(); index++) {

                    IDataRow row = queryPage.getRow(index);

                    UUID exProxyItemId = row.getUUID(0);

                    UUID otherEndPointItemId = row.getUUID(1);

                    UUID linkItemId = row.getUUID(2);

                    // Handles are built from the selected ids alone, with no state id, because
                    // they are only used as delete targets and to fetch items.
                    ILinkHandle linkHnd = (ILinkHandle) ILink.ITEM_TYPE.createItemHandle(linkItemId, null);
                    IExternalProxyHandle exProxyHndl = (IExternalProxyHandle) IExternalProxy.ITEM_TYPE.createItemHandle(exProxyItemId,
                            null);

                    IExternalProxy externalProxy = null;
                    try {
                        Long exStTime = System.currentTimeMillis();
                        // Only the external-state property is requested, because that handle is
                        // all the conversion reads from the proxy. A missing proxy is logged and
                        // the row is skipped; any other repository exception ends the whole
                        // conversion.
                        externalProxy = interopService.fetchProxy(exProxyHndl, new String[] { IExternalProxy.EXTERNAL_STATE_PROPERTY });
                        Long exEndTime = System.currentTimeMillis();
                        exproxyFetchTime = exproxyFetchTime + (exEndTime - exStTime);
                    } catch (ItemNotFoundException i) {
                        if (log != null && log.isInfoEnabled()) {
                            log.info("Couldn't fetch externalProxy. " + i.getMessage());
                        }

                    }
                    if (externalProxy != null) {

                        IExternalState externalProxyState = null;
                        try {
                            Long exStTime = System.currentTimeMillis();
                            externalProxyState = interopService.fetchExternalState(externalProxy.getExternalStateItemHandle());
                            Long exEndTime = System.currentTimeMillis();
                            exStateFetchTime = exStateFetchTime + (exEndTime - exStTime);
                        } catch (ItemNotFoundException i) {
                            if (log != null && log.isInfoEnabled()) {
                                log.info("Couldn't fetch externalProxyState. " + i.getMessage());
                            }
                        }

                        if (externalProxyState != null) {

                            Long linkStTime = System.currentTimeMillis();

                            IURIReference uriReference = createURIReference(externalProxyState);

                            if (uriReference != null) {
                                // Create the other endpoint item that will be linked to a reference from the external proxy
                                IItemHandle endPointHandle = itemType.createItemHandle(otherEndPointItemId, null);

                                IItemReference otherEndPointRef = factory.createReferenceToItem(endPointHandle);

                                ILink newLink = null;

                                // The URI reference takes the side the proxy held, so the
                                // direction of the link is kept. With SOURCE the URI becomes the
                                // source and the other item stays the target.
                                if (externalProxyLinkSide == LinkSide.SOURCE) {
                                    newLink = libry.createLink(linkType, uriReference, otherEndPointRef);
                                } else {
                                    newLink = libry.createLink(linkType, otherEndPointRef, uriReference);
                                }
                                Long linkEndTime = System.currentTimeMillis();
                                linkCreationTime = linkCreationTime + (linkEndTime - linkStTime);
                                newLinks.add(newLink);
                                // The old link is queued for deletion only when a replacement was
                                // created. A link whose proxy, state or URI cannot be resolved is
                                // kept as it is and only logged.
                                oldLinks.add(linkHnd);
                            } else {
                                if (log != null && log.isInfoEnabled()) {
                                    log.info("External proxy link (type: " + linkType + ", " + ((externalProxyLinkSide == LinkSide.SOURCE) ? "target: " : "source: ")
                                            + otherEndPointItemId + ") not converted since external state map was "
                                            + ((externalProxyState != null && externalProxyState.getState() != null) ? "incomplete ("
                                                    + externalProxyState.getState() + ")" : "null") + ".");
                                }
                            }
                        } else {
                            if (log != null && log.isInfoEnabled()) {
                                log.info("External proxy link (type: " + linkType + ", " + ((externalProxyLinkSide == LinkSide.SOURCE) ? "target: " : "source: ")
                                        + otherEndPointItemId + ") not converted since external state was not found.");
                            }
                        }
                    } else {
                        if (log != null && log.isInfoEnabled()) {
                            log.info("External proxy link (type: " + linkType + ", " + ((externalProxyLinkSide == LinkSide.SOURCE) ? "target: " : "source: ")
                                    + otherEndPointItemId + ") not converted since external proxy was not found.");
                        }
                    }

                }
                endTime = System.currentTimeMillis();
                if (log != null && log.isInfoEnabled()) {
                    log.info("Time taken to fetch external proxy, state and create new links in the batch-> " + ((endTime - startTime) / 1000.0)
                            + " seconds.");
                }
                startTime = endTime;
                // Each page is saved and deleted before the next page is fetched, so newLinks and
                // oldLinks never hold more than one page, up to pageSize (512) rows. If a later
                // page throws, earlier batches have already been passed to saveLinks and
                // deleteLinks.
                if (!newLinks.isEmpty()) {
                    libry.saveLinks(newLinks);
                }
                endTime = System.currentTimeMillis();
                if (log != null && log.isInfoEnabled()) {
                    log.info("Time taken by linkServiceLibray.saveLinks of size " + newLinks.size() + " -> " + ((endTime - startTime) / 1000.0)
                            + " seconds.");
                }
                startTime = endTime;
                if (!oldLinks.isEmpty()) {
                    libry.deleteLinks(oldLinks);
                }
                endTime = System.currentTimeMillis();
                if (log != null && log.isInfoEnabled()) {
                    log.info("Time taken by linkServiceLibray.deleteLinks of size " + oldLinks.size() + " -> " + ((endTime - startTime) / 1000.0)
                            + " seconds.");
                }
                endTime = System.currentTimeMillis();
                // The returned count is the number of links created across all batches. Skipped
                // links are not counted.
                newLinksCount = newLinksCount + newLinks.size();
                newLinks.clear();
                oldLinks.clear();

                Long batchEndTime = System.currentTimeMillis();

                if (log != null && log.isInfoEnabled()) {
                    log.info("Total time taken to process the batch " + ((batchEndTime - batchStartTime) / 1000.0) + " seconds.");
                }

                if (queryPage.hasNext()) {
                    queryPage = (IDataQueryPage) queryService.fetchPage(queryPage.getToken(), queryPage.getNextStartPosition(),
                        pageSize);
                } else {
                    break;
                }
            } while (true);
        } // queryService != null && itemService != null

        endConvTime = System.currentTimeMillis();
        if (log != null && log.isInfoEnabled()) {
            log.info("Total Time spent in fetching external proxy items-> " + (exproxyFetchTime / 1000.0) + " seconds.");
        }
        if (log != null && log.isInfoEnabled()) {
            log.info("Total Time spent in fetching external state items-> " + (exStateFetchTime / 1000.0) + " seconds.");
        }

        if (log != null && log.isInfoEnabled()) {
            log.info("Total Time spent in creation of URIReferences and links-> " + (linkCreationTime / 1000.0) + " seconds.");
        }
        if (log != null && log.isInfoEnabled()) {
            log.info("Total time taken to migrate links of size " + newLinksCount + " is " + ((endConvTime - stConvTime) / 1000.0) + " seconds.");
        }

        return newLinksCount;
    }

    /**
    *
    * Delete the external proxies for a given link type 
    *
    * @param linkService linkService required for searching links
    * @param interopService interopService Interop Service used to find and delete External Proxies
    * @param linkType Link type for which external proxies have to be deleted. Cannot be null.
    * @param wait Wait for external proxy sync works to finish
    *
    * @return number of deleted external proxies
    *
    * @throws TeamRepositoryException if thrown by underlying APIs
    */
   public static long deleteExternalProxies(ILinkService linkService, 
                                               IInteropService interopService,
                                               String linkType,
                                               boolean wait)
           throws TeamRepositoryException
   {
   	if (linkType == null)
      {
          throw new IllegalArgumentException("requires link type"); //$NON-NLS-1$
      }

      long deletedExternalProxies = 0;

      // first find all links of the link type
      List<ILink> existingLinks = read(linkService, linkType);

      // for each link check whether its source or target is a URI with an external proxy
      for (ILink link : existingLinks) {

      	// get URI endpoint
      	IReference reference = link.getSourceRef();
          // The source is used when it is a URI reference; otherwise the target is tried. Only one
          // endpoint per link is examined.
          if (reference != null && reference.isURIReference()) {
          }
          else {
              reference = link.getTargetRef();
          }

          // if this is a uri reference then attempt to delete an external proxy for it
          if (reference != null && reference.isURIReference()) {
          	URI uri = ((IURIReference) reference).getURI();
          	
          	if (uri != null) {
          		String uriString = uri.toString();
          		
          		// get external proxy for the URI
          		if (!uriString.isEmpty()) {
          			IExternalProxy externalProxy = interopService.findProxybyUri(uriString);
          			if (externalProxy != null) {
          				// synchronize the deletion of the external proxy
          				if (wait) {
          					interopService.synchronizeDeletionAndWait(externalProxy);
          				} else {
          					interopService.synchronizeDeletion(externalProxy);
          				}
          				// Counts each link whose URI led to a proxy for which a deletion was
          				// requested. With wait false, the deletion is only scheduled when this
          				// returns.
          				deletedExternalProxies += 1;
          			}
          		}
          	}
          }
      }
      return deletedExternalProxies;
   }
          
    
	// Creates an URIReference object from the state of the External Proxy

	public static IURIReference createURIReference(IExternalState externalState) {
		// externalState must not be null. A null state map, or a map without
		// "WORKITEM_URI_COLUMN", gives null, and callers treat that as "cannot convert".
		Map<String, Object> externalStateMap = externalState.getState();
		if (externalStateMap != null) {
			// first get the external reference parts
			URI defectUri = null;
			String defectSummary = null;
			String defectId = null;
			String defectState = null;
			String extraInfo = null;
			Object value = externalStateMap.get("WORKITEM_URI_COLUMN");
			if (value != null) {
				// URI.create throws IllegalArgumentException for a value that is not a well-formed
				// URI. That exception is not caught here.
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

			// The JSON extra info is built only when there is an id or a state group. With both
			// absent no "{}" is stored.
			if (defectId != null || defectState != null) {
				extraInfo = Util.createJsonString(defectId, defectState);
			}

			return Util
					.createURIReference(defectUri, defectSummary, extraInfo);
		}
		return null;
	}

	
	public static IURIReference createURIReference(URI uri, String comment,
			String extraInfo) {

		IURIReference uriReference = null;

		// extraInfo is only stored together with a comment. With a null comment it is dropped and
		// only the URI is kept. Comment and extraInfo are each trimmed to 250 UTF-8 bytes.
		if (uri != null && comment != null && extraInfo != null) {
			uriReference = IReferenceFactory.INSTANCE
					.createReferenceFromURI(uri,
							trimToSmallString(comment),
							trimToSmallString(extraInfo.toString()));
		} else if (uri != null && comment != null) {
			uriReference = IReferenceFactory.INSTANCE.createReferenceFromURI(
					uri, trimToSmallString(comment));
		} else if (uri != null) {
			// A null uri always gives a null reference, whatever the other arguments are.
			uriReference = IReferenceFactory.INSTANCE.createReferenceFromURI(uri);
		}
		return uriReference;
	}
	
	
    /**
     * Fetch links.
     * 
     * @param linkService       The link service to search with. 
     * @param linkTypeId        The link type identifier of the links to find.
     * 
     * @return All the links for the linkTypeId.
     * 
     * @throws TeamRepositoryException If there is a problem accessing the repository.
     */
    public static List<ILink> read( ILinkService linkService, String linkTypeId ) throws TeamRepositoryException
    {
        return read( linkService, new String[]{ linkTypeId } );
    }

    /**
     * Fetch links.
     * 
     * @param linkService       The link service to search with. 
     * @param linkTypeIds       Array of link type identifiers of the links to find.
     * 
     * @return All the links for the linkTypeId.
     * 
     * @throws TeamRepositoryException If there is a problem accessing the repository.
     */
    public static List<ILink> read( ILinkService linkService, String[] linkTypeIds ) throws TeamRepositoryException
    {
        return read( (ILinkServiceLibrary) linkService.getServiceLibrary( ILinkServiceLibrary.class ), linkTypeIds );
    }

    /**
     * Fetch links.
     * 
     * @param linkServiceLibrary    The link service library get the links from. 
     * @param linkTypeId            The link type identifier of the links to find.
     * 
     * @return All the links for the linkTypeId.
     * 
     * @throws TeamRepositoryException If there is a problem accessing the repository.
     */
    public static List<ILink> read( ILinkServiceLibrary linkServiceLibrary, String linkTypeId ) throws TeamRepositoryException
    {
        return read( linkServiceLibrary, new String[]{ linkTypeId } );
    }

    /**
     * Fetch links.
     * 
     * @param linkServiceLibrary    The link service library get the links from. 
     * @param linkTypeIds           Array of link type identifiers of the links to find.
     * 
     * @return All the links for the linkTypeId.
     * 
     * @throws TeamRepositoryException If there is a problem accessing the repository.
     */
    public static List<ILink> read( ILinkServiceLibrary linkServiceLibrary, String[] linkTypeIds )
            throws TeamRepositoryException
    {
        // Returns every link of the given types across all pages. Large link types are loaded
        // fully into memory.
        ILinkQueryPage linkQueryPage = linkServiceLibrary.findLinks( linkTypeIds );

        List<ILink> links = new ArrayList<ILink>( linkQueryPage.getResultSize() );

        do
        {
            links.addAll( linkQueryPage.getLinks() );

            if( linkQueryPage.hasNext() )
            {
                linkQueryPage = linkQueryPage.next();
            }
            else
            {
                break;
            }
        }
        while( true );

        return links;
    }

    /**
     * Convert the parameters used in a query to a string.
     * 
     * @param parameters The parameters.
     * @return The string representation of the parameters.
     */
    public static String paramsToString( Object[] parameters )
    {
        StringBuffer result = new StringBuffer();

        result.append( "{");

        for( int index = 0; index < parameters.length; index++ )
        {
            result.append( ", ");
            result.append( String.valueOf(parameters[index]) );
        }

        result.append( "}");

        return result.toString();
    }

    
    /**
     * Replace numeric entity escapes of invalid XML characters with the characters themselves,
     * drop invalid XML characters, and convert dashes, primes, typographic quotes and
     * surrogate pairs to numeric entity escapes.
     * @param s
     * @return
     */
    public static String scrubXmlCharacters(String s) {

		// Null and "" are returned as they are, without a new string being built.
		if (s == null || "".equals(s)) {
			return s;
		}
 
		Pattern entityEscapePattern = Pattern.compile("&#(\\d+);"); //$NON-NLS-1$
		Matcher matcher = entityEscapePattern.matcher(s);
		// The first pass turns escapes such as "&#1;" back into the raw character, which the
		// second pass then drops as invalid. Net effect: numeric escapes of invalid characters
		// disappear, and escapes of valid characters stay as they are.
		while (matcher.find()) {
			int unescaped = Integer.valueOf(matcher.group(1));
			char character = (char) unescaped;

			if (!isValidXmlCharacter(character)) {
				s = s.replaceAll(matcher.group(), Character.toString(character));
			}
		}

		int len = s.length();

		StringBuilder builder = new StringBuilder();

		for (int i = 0; i < len; i++) {
			char c = s.charAt(i);

			// certain html 'fancy' characters are sent as single byte characters but will be
        		// represented differently by html if not converted to html escapse
			if( c=='\u2013' ||	//en-dash
					c=='\u2014' ||	//em-dash
					c=='\u2032' ||	//prime
					c=='\u201c' ||	//open double
					c=='\u201d' ||	//close double
					c=='\u2018' ||	//open single
					c=='\u2019'	) {   //close single quotation
				
				builder.append("&#").append((int)c).append(";"); //$NON-NLS-1$ //$NON-NLS-2$
				
			}
			else {
			
				if (isValidXmlCharacter(c)) {
					builder.append(c);
				} else {
					// Surrogate halves are outside the valid XML character ranges, so a high
					// surrogate reaches this branch. A full pair becomes one numeric entity for
					// the whole code point. The low surrogate is not skipped here; on the next
					// pass it fails isValidXmlCharacter and is dropped, so the pair yields exactly
					// one entity. A lone surrogate is dropped.
					if (Character.isHighSurrogate(c) && i + 1 < len) {
						char c2 = s.charAt(i + 1);
						if (Character.isLowSurrogate(c2)) {
							builder.append("&#") //$NON-NLS-1$
									.append(Character.toCodePoint(c, c2)).append(
											";"); //$NON-NLS-1$
						}
					}
				}
			}
		}
		return builder.toString();
	}

    
    private static boolean isValidXmlCharacter(char c) {
        // The following characters are the only valid character values for XML 1.0 documents:
        // #x9 | #xA | #xD | [#x20-#xD7FF] | [#xE000-#xFFFD] | [#x10000-#x10FFFF]
        if ( c == 0x9 || c == 0xA || c == 0xD || ( c >= 0x20 && c <= 0xD7FF ) || ( c >= 0xE000 && c <= 0xFFFD )
                || ( c >= 0x10000 && c <= 0x10FFFF ) ) {
            return true;
        }
        return false;
    }

    /**
     * Limits are in UTF-8 bytes: 250 for small, 1000 for medium and 32768 for large. A null string
     * is 0 bytes and always fits.
     */
    public static boolean isSmallString( String string )
    {
        if( getUtf8ByteSize( string ) <= 250 )
            return true;
        else
            return false;
    }

    public static boolean isMediumString( String string )
    {
        if( getUtf8ByteSize( string ) <= 1000 )
            return true;
        else
            return false;
    }

    public static boolean isLargeString( String string )
    {
        if( getUtf8ByteSize( string ) <= 32768 )
            return true;
        else
            return false;
    }

    public static String trimToSmallString( String string )
    {
        return trim( string, 250 );
    }

    public static String trimToMediumString( String string )
    {
        return trim( string, 1000 );
    }

    public static String trimToLargeString( String string )
    {
        return trim( string, 32768 );
    }

    public static String trim( String string, int size )
    {
        // A null string is returned unchanged, and so is any string when size is negative. A size
        // of zero cuts every non-empty string to "". Sizes are UTF-8 bytes, not characters.
        if( string == null || size <= -1 )
            return string;

        int utf8ByteSize = getUtf8ByteSize( string );

        if( utf8ByteSize > size )
        {
            // Scale the potential substring size down by the size difference
            string = string.substring( 0, string.length() * size / utf8ByteSize );

            // Iteratively trim more and more of the substring until it fits
            while( getUtf8ByteSize( string ) > size )
            {
                string = string.substring( 0, string.length() - 1 );
            }
        }

        return string;
    }

    /**
     * convert id and state group parameters into basic JSON string
     * will be in the format {"key": "value", "key2" : "value2"}
     * @param workItemId work item id
     * @param workItemStateGroup state group
     * @return json string
     */
    public static String createJsonString(String workItemId,
            String workItemStateGroup) {
        // convert the id and state group into basic json
        JSONObject jsonObject = new JSONObject();
        // A null argument leaves its key out. With both arguments null the result is "{}".
        if (workItemId != null) {
            jsonObject.put("workItemId", //$NON-NLS-1$
                    workItemId);
        }
        if (workItemStateGroup != null) {
            jsonObject.put("workItemStateGroup", //$NON-NLS-1$
                    workItemStateGroup);
        }

        return jsonObject.toString();
    }

    /**
     * translate json string to a map of 0 or more string-string maps
     * @param jsonString
     * @return map of json data or null if the string is null or there is an exception parsing
     */
    public static Map<String, String> readJsonString(String jsonString) {
        if (jsonString != null) {
            try {
                JSONObject jsonObject = JSONObject
                        .parse(new StringReader(jsonString));
                // Only the two known keys are copied, and their values are cast to String. Only an
                // IOException from parsing is swallowed, giving null; a null input also gives
                // null.
                Map<String, String> properties = new HashMap<String, String>();

                String workItemId = (String) jsonObject.get("workItemId"); //$NON-NLS-1$
                if (workItemId != null) {
                    properties.put("workItemId", workItemId); //$NON-NLS-1$
                }

                String workItemStateGroup = (String) jsonObject
                        .get("workItemStateGroup"); //$NON-NLS-1$
                if (workItemStateGroup != null) {
                    properties
                            .put("workItemStateGroup", workItemStateGroup); //$NON-NLS-1$
                }
                return properties;
            } catch (IOException e) {
                // we are ignoring this invalid string and not throwing exception
                // if badly formatted
            }
        }
        return null;
    }

    /**
     * Computes the UTF-8 encoded length from the UTF-16 chars without encoding the string. A null
     * string counts as 0 bytes, so the isSmall/isMedium/isLarge checks below return true for null.
     */
    private static int getUtf8ByteSize( String string )
    {
        int result = 0;

        if( string == null )
            return result;

        for( int i = 0; i < string.length(); i++ )
        {
            char c = string.charAt( i );

            if( ( c & 0xFF80 ) == 0 ) // U+0000 to U+007F 0000 0000 0000 0000 to 0000 0000 0111 1111 1 byte
                result += 1;

            else if( ( c & 0xF800 ) == 0 ) // U+0080 to U+07FF 0000 0000 1000 0000 to 0000 0111 1111 1111 2 bytes
                result += 2;

            else if( ( c & 0xFC00 ) == 0xD800 ) // high surrogate U+D800 to U+DBFF, the pair takes 4 bytes
            {
                // A high surrogate is taken to start a pair, so the pair is counted as 4 bytes and
                // the following char is skipped. A low surrogate that arrives without one falls
                // through to the 3-byte branch. Example: "a", "é", "€" and one supplementary
                // character add up to 1 + 2 + 3 + 4 = 10 bytes.
                result += 4;
                i++;
            }

            else // U+0800 to U+FFFF 0000 1000 0000 0000 to 1111 1111 1111 1111 3 bytes
                result += 3;
        }

        return result;
    }
    
    /**
     * Removes the default port (80 for HTTP, 443 for HTTPS) if specified in an absoluteUrl.  
     * E.g. http://testhost:80/path becomes http://testhost/path
     * @param absoluteUrl URL to operate on
     * @return cleaned URL
     */
    public static String removeDefaultPort(String absoluteUrl) {
    	if (absoluteUrl != null && absoluteUrl.length() > 0) {
    		Matcher absoluteHttpUrlWithDefaultPortMatcher = Util.ABSOLUTE_HTTP_URL_WITH_DEFAULT_PORT_PATTERN.matcher(absoluteUrl);
    		if (absoluteHttpUrlWithDefaultPortMatcher.find()) {
    			StringBuffer newAbsoluteUrl = new StringBuffer(absoluteHttpUrlWithDefaultPortMatcher.group(1));
				String host = absoluteHttpUrlWithDefaultPortMatcher.group(4);
				if (host == null) {
					host = absoluteHttpUrlWithDefaultPortMatcher.group(6);
				}
				newAbsoluteUrl.append(host);
				String path = absoluteHttpUrlWithDefaultPortMatcher.group(7);
				if (path != null) {
					newAbsoluteUrl.append(path);
				}
				return newAbsoluteUrl.toString();
    		}    		
    	}
    	return absoluteUrl;
    }
    
    public static boolean isValidInternalId(final String internalId) {
    	if (internalId == null) {
    		if (Util.log.isDebugEnabled()) {
    			Util.log.debug("Interal ID is null"); //$NON-NLS-1$	
    		}
    		return false;
    	}
    	if (internalId.trim().isEmpty()) {
    		if (Util.log.isDebugEnabled()) {
    			Util.log.debug("Internal ID is empty"); //$NON-NLS-1$
    		}
    		return false;
    	}
		// Example of a match: "urn:com.ibm.rqm:testcase:42", or a type followed by "_" and 22 word
		// or hyphen characters. The match must cover the whole string, so surrounding whitespace
		// fails even though the trim check above passed.
		if (!Util.INTERNAL_ID_PATTERN.matcher(internalId).matches()) {
			if (Util.log.isDebugEnabled()) {
				Util.log.debug("Internal ID '" + internalId + "' is not well-formed"); //$NON-NLS-1$ //$NON-NLS-2$
			}
			return false;
		}
		return true;
    }

    public static boolean isReqPro(String eid){
    	if (eid == null) {
			return false;
		}
		String lowerEid = eid.toLowerCase();
		// Compared case-insensitively: "ReqPro" and "REQPROHTTPS" both match.
		if (lowerEid.equals("reqpro") || lowerEid.equals("reqprohttps"))
			return true;
		else
			return false;
    }
    
    public static boolean isDoors(String eid){
    	if (eid == null) {
			return false;
		}
		String lowerEid = eid.toLowerCase();
		if (lowerEid.equals("doors"))
			return true;
		else
			return false;
    }
    
    public static boolean isValidExternalId(final String externalId) {
    	if (externalId == null) {
    		if (Util.log.isDebugEnabled()) {
    			Util.log.debug("External Id is null"); //$NON-NLS-1$
    		}
    		return false;
    	}

    	// Rejects "" and any value made only of slashes and whitespace.
    	if (Util.EMPTY_EXTERNAL_ID_PATTERN.matcher(externalId).matches()) {
    		if (Util.log.isDebugEnabled()) {
    			Util.log.debug("External Id is empty"); //$NON-NLS-1$
    		}
    		return false;
    	}

    	// find() rejects an internal id anywhere in the value, not only a whole-value match.
    	if (Util.INTERNAL_ID_PATTERN.matcher(externalId).find()) {
			if (Util.log.isDebugEnabled()) {
    			Util.log.debug("External Id should never contain an internal Id - " + externalId); //$NON-NLS-1$
    		}

			return false;
		}

		return true;
    }

    public static boolean isValidUriSegment(final String uriSegment) {
        // Null and "" are treated as valid segments. Only a non-empty value containing ; / ? : @ &
        // = + $ , or whitespace is rejected.
        if (uriSegment != null && !uriSegment.isEmpty()) {
            if (Util.URI_RESERVED_WHITESPACE_CHARACTERS_PATTERN.matcher(uriSegment).find()) {
                if (Util.log.isDebugEnabled()) {
                    Util.log.debug("URI segment '" + uriSegment + "' contains one/more URI reserved and/or whitespace characters"); //$NON-NLS-1$ //$NON-NLS-2$
                }
                return false;
            }
        }
        return true;
    }

    /**
     * Builds text for trace logs. An item reference shows the referenced item's type and id; a URI
     * reference shows the URI.
     */
    public static String toString( IReference reference )
    {
        StringBuffer stringValue = new StringBuffer();

        if( reference != null )
        {
            if( reference.isItemReference() )
            {
                IItemReference itemReference = (IItemReference) reference;

                stringValue.append( IItemReference.class.getName() );
                stringValue.append( " (" );
                stringValue.append( toString( itemReference.getReferencedItem() ) );
                stringValue.append( ")" );
            }
            else
            {
                if( reference.isURIReference() )
                {
                    IURIReference uriReference = (IURIReference) reference;

                    stringValue.append( IURIReference.class.getName() );
                    stringValue.append( " (" );
                    stringValue.append( uriReference.getURI().toString() );
                    stringValue.append( ")" );
                }
            }
        }

        // A reference that is neither an item reference nor a URI reference, or a null one, falls
        // back to its own toString, or to "null".
        if( stringValue.length() == 0 )
        {
            stringValue.append( reference );
        }

        return stringValue.toString();
    }

    public static String toString( IItemHandle itemHandle )
    {
        StringBuffer stringValue = new StringBuffer();

        if( itemHandle != null )
        {
            IItemType itemType = itemHandle.getItemType();
            stringValue.append( itemType.getNamespaceURI() );
            stringValue.append( "." );
            stringValue.append( itemType.getName() );
            stringValue.append( " (" );
            stringValue.append( itemHandle.getItemId().getUuidValue() );
            stringValue.append( ")" );
        }
        else
        {
            // A null handle is rendered as "null".
            stringValue.append( itemHandle );
        }

        return stringValue.toString();
    }
}
