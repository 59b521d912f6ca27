package com.ibm.team.repository.service.internal;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.mapping.IJPIMappingService;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A util class that help to get modified URL for links in a string
 */
public class URLRewriterUtil {

    /**
     * defines the mapping style
     */
    public enum MappingStyle {
        /**
         * Indicates mapping JPI URLs to HTTP URLs 
         */
        JPI_TO_URL,

        /**
         * Indicates mapping HTTP URLs to JPI URLs 
         */
        URL_TO_JPI };

    /**
     * Group 2 is the tag's attribute text and group 4 is the link body with surrounding whitespace
     * trimmed. Group 3 is optional, so a self-closing or unclosed tag still matches with group 4
     * null. The lazy body stops at the first closing a or area tag.
     */
    public static final Pattern PATTERN_LINK = Pattern.compile( "<(a|area)\\s+?([^>]*)/?>(\\s*(.*?)\\s*</(a|area)>)?",
            Pattern.DOTALL | Pattern.CASE_INSENSITIVE );

    /**
     * Only double-quoted href values match, and group 1 is the URL. Single-quoted or unquoted
     * hrefs are left untouched.
     */
    public static final Pattern PATTERN_HREF = Pattern.compile( "\\s*href\\s*?=\\s*?\"(.*?)\"",
            Pattern.DOTALL | Pattern.CASE_INSENSITIVE );

    /**
     * Returns a new string that copy from the input string but modified for the
     * JPI. Example: input string has href="jpi://xxx/yyy" and will be modified
     * to be href="http://zzz/uuu".
     * <p>
     * 
     * @param mappingService the mapping service used for the conversion
     * @param toBeReplacedStr the input string
     * @return a new string that copy from the input string but modified for the
     *         JPI
     * @throws TeamRepositoryException
     */
    public static String jpiToUrl(IJPIMappingService mappingService, String toBeReplacedStr) throws TeamRepositoryException {
        return convert( mappingService, toBeReplacedStr, MappingStyle.JPI_TO_URL );
    }

    /**
     * Returns a new string that copy from the input string but modified for the
     * HTTP URL. Example: input string has href="http://xxx/yyy" and will be modified to
     * be href="jpi://zzz/uuu".
     * <p>
     * 
     * @param mappingService the mapping service used for the conversion
     * @param toBeReplacedStr the input string
     * @return a new string that copy from the input string but modified for the
     *         HTTP URL
     * @throws TeamRepositoryException
     */
    public static String urlToJpi(IJPIMappingService mappingService, String toBeReplacedStr) throws TeamRepositoryException {
        return convert( mappingService, toBeReplacedStr, MappingStyle.URL_TO_JPI );
    }

    /**
     * do a conversion
     * @param mappingService the mapping service used for the conversion
     * @param toBeReplacedStr the input string
     * @param mappingStyle mapping style
     * @return a new string that copy from the input string but modified the URL or JPI
     * @throws TeamRepositoryException
     */
    private static String convert( IJPIMappingService mappingService, String toBeReplacedStr, MappingStyle mappingStyle ) throws TeamRepositoryException
    {
        // A null input yields null; an empty string comes back empty.
        if (toBeReplacedStr == null) {
            return null;
        }

        // we will need to work through a series of regex to get to the part of the string we actually care about
        Matcher m1 = PATTERN_LINK.matcher(toBeReplacedStr);
        StringBuffer sb = new StringBuffer();
        while( m1.find() ){
            final String m1M2 = m1.group(2);
            final String m1M4 = m1.group(4); // link text
            Matcher m3 = PATTERN_HREF.matcher(m1M2);
            // A link without a matching href gets no appendReplacement. Its text is still copied
            // unchanged by the next appendReplacement or by appendTail.
            if (m3.find()) {
                final String source = m3.group(1);
                String converted = null;
                switch( mappingStyle ){
                case JPI_TO_URL:
                    converted = mappingService.jpiToUrl(source);
                    break;
                case URL_TO_JPI:
                    converted = mappingService.urlToJpi(source);
                    break;
                default:
                    converted = source;
                }
                // The mapping service must return a non-null string. Unchanged links are skipped
                // the same way and copied as-is.
                if( converted.equals(source) )
                    continue;
                
                // replacement of href of link. 
                String m3Replacement = new StringBuilder(m1M2.substring( m3.start(), m3.start(1) )).
                                                        append( converted ).append( m1M2.substring( m3.end(1), m3.end() )).toString();
                // Only the first href in the attribute text is rewritten; all other attributes and
                // their spacing are kept.
                StringBuffer sbLink = new StringBuffer();
                m3.appendReplacement( sbLink, Matcher.quoteReplacement( m3Replacement ) );
                m3.appendTail( sbLink );

                // use this one to replace for the whole link string. 
                StringBuilder sbReplacement =
                            new StringBuilder(toBeReplacedStr.substring(m1.start(), m1.start(2))). // <a
                                append(sbLink);

                // replace the body of link also if the text is exactly the same string as the href
                if (m1M4 != null && m1M4.equals(source)) {
                    sbReplacement.append(toBeReplacedStr.substring(m1.end(2), m1.start(4)));// <a ... href = [xxx] ...> =>
                    sbReplacement.append(converted);// replaced xxx
                    sbReplacement.append(toBeReplacedStr.substring(m1.end(4), m1.end()));// xxx</a>
                } else {
                    sbReplacement.append(toBeReplacedStr.substring(m1.end(2), m1.end()));// <a ... href = [xxx] ... >xxx</a> =>
                }
                
                final String replacement = sbReplacement.toString();
                // quoteReplacement keeps '$' and '\' in URLs literal instead of treating them as
                // group references.
                m1.appendReplacement(sb, Matcher.quoteReplacement(replacement));
            }
        }
        m1.appendTail(sb);

        return sb.toString();
    }

}
