/*
 * Rewrites link targets inside XML-escaped markup through a pluggable ILinkConverter. replaceLinks
 * unescapes the text and records which characters it unescaped. It then runs three regex passes:
 * anchor text that shows its own href, the href attribute of each anchor, and image references.
 * Finally it re-escapes only the recorded characters. convertUriToJpi and convertJpiToUri wrap the
 * mapping service in a converter, and return the input unchanged when the service reports no
 * mappings.
 */
package com.ibm.team.process.internal.authoring.service.utils;

import com.ibm.team.process.internal.authoring.common.utils.ProcessAuthoringException;
import com.ibm.team.process.internal.authoring.common.utils.ResourceHelper;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.mapping.IJPIMappingService;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;

public class TextHelper {

    /**
     * Returning a string equal to the input means no change. replaceLinks compares with equals and
     * leaves that match untouched.
     */
    public static interface ILinkConverter {
        String convert(String href) throws ProcessAuthoringException;
    }

    /**
     * Two strings match if they are equal, or equal after URL decoding: "a%20b" and "a b" both
     * decode to "a b". URLDecoder also turns '+' into a space.
     */
    private static boolean sameText(String text, String href) {
        if (text.equals(href)) {
            return true;
        }
        try {
            String urlDecodedText = URLDecoder.decode(text, "UTF-8"); //$NON-NLS-1$
            String urlDecodedHref = URLDecoder.decode(href, "UTF-8"); //$NON-NLS-1$
            return urlDecodedText.equals(urlDecodedHref);
        } catch (UnsupportedEncodingException e) {
            return false;
        }
    }

    /**
     * Matcher.appendReplacement treats '\' and '$' specially. Backslashes are doubled first, so
     * the backslash added before '$' is not doubled again: "a$1" becomes "a\$1".
     */
    private static String escapeReplacement(String text) {
        return text.replace("\\", "\\\\").replace("$", "\\$"); //$NON-NLS-1$ //$NON-NLS-2$
    }

    public static String replaceLinks(String xmlEscapedMarkup, ILinkConverter converter) throws ProcessAuthoringException {
    	Set<Character> unescaped = new HashSet<Character>();
        // The set records which characters were unescaped, so the escapeXML call at the end
        // restores only those.
        xmlEscapedMarkup = com.ibm.team.process.internal.authoring.common.utils.XMLHelper.unescapeXMLWithHistory(xmlEscapedMarkup, unescaped);
        
        // First pass: group 1 is the anchor tag and group 2 its text. Only the text is rewritten,
        // and only when the converter changes the href and the text is the same link as the href.
        Matcher m = ResourceHelper.PATTERN_LINK_WITH_LABEL.matcher(xmlEscapedMarkup);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            String anchorTag = m.group(1);
            String anchorText = m.group(2);
            Matcher m1 = ResourceHelper.PATTERN_HREF.matcher(anchorTag);
            if (m1.find()) {
                String href = m1.group(1);
                String replacement0 = converter.convert(href);
                if (!href.equals(replacement0) && sameText(anchorText, href)) {                            
                    // construct replacement string
                    StringBuffer sbAnchor = new StringBuffer();
                    // appendTail after find, with no appendReplacement, copies the whole anchor
                    // tag, so the tag is kept as is here. The second pass rewrites the href.
                    m1.appendTail(sbAnchor);
                    StringBuilder replacement = new StringBuilder(xmlEscapedMarkup.substring(m.start(), m.start(1)));
                    replacement.append(sbAnchor);
                    replacement.append(xmlEscapedMarkup.substring(m.end(1), m.start(2)));
                    // If the text equals the href exactly, the already converted href is reused.
                    // If it matched only after decoding, the text is converted on its own.
                    anchorText = anchorText.equals(href) ? replacement0 : converter.convert(anchorText);
                    replacement.append(anchorText);
                    replacement.append(xmlEscapedMarkup.substring(m.end(2), m.end()));
                    
                    // append replacement
                    String r0 = escapeReplacement(replacement.toString());
                    m.appendReplacement(sb, r0);
                }
            }
        }
        m.appendTail(sb);
        xmlEscapedMarkup = sb.toString();

        // Second pass: group 2 is the anchor tag, and the href value inside it is replaced in
        // place. With a converter mapping x to y, <a href="x"> becomes <a href="y">. The rest of
        // the match is copied around it.
        m = ResourceHelper.PATTERN_LINK.matcher(xmlEscapedMarkup);
        sb = new StringBuffer();
        while (m.find()) {
            String anchorTag = m.group(2);
            Matcher m1 = ResourceHelper.PATTERN_HREF.matcher(anchorTag);
            if (m1.find()) {
                String href = m1.group(1);
                String replacement0 = converter.convert(href);
                if (!href.equals(replacement0)) {
                    // construct replacement string
                    String replacement1 = new StringBuilder(anchorTag.substring(m1.start(), m1.start(1)))
                            .append(replacement0).append(anchorTag.substring(m1.end(1), m1.end())).toString();
                    
                    StringBuffer sbAnchor = new StringBuffer();
                    // The rebuilt href fragment replaces exactly the PATTERN_HREF match within the
                    // tag. appendTail then adds the rest of the tag.
                    m1.appendReplacement(sbAnchor, escapeReplacement(replacement1));
                    m1.appendTail(sbAnchor);

                    StringBuilder replacement = new StringBuilder(xmlEscapedMarkup.substring(m.start(), m.start(2)));
                    replacement.append(sbAnchor);
                    replacement.append(xmlEscapedMarkup.substring(m.end(2), m.end()));
                    
                    String r0 = escapeReplacement(replacement.toString());
                    m.appendReplacement(sb, r0);
                }
            }
        }
        m.appendTail(sb);
        xmlEscapedMarkup = sb.toString();

        // img_ref
        m = ResourceHelper.PATTERN_IMG_REF.matcher(xmlEscapedMarkup);
        sb = new StringBuffer();
        while (m.find()) {
            String href = m.group(2);
            String r1 = converter.convert(href);
            if (!href.equals(r1)) {
                StringBuilder r0 = new StringBuilder(xmlEscapedMarkup.substring(m.start(), m.start(2)));
                r0.append(r1);
                r0.append(xmlEscapedMarkup.substring(m.end(2), m.end()));
                m.appendReplacement(sb, escapeReplacement(r0.toString()));
            }
        }
        m.appendTail(sb);
        xmlEscapedMarkup = sb.toString();            
        // Restores the escaping removed at the start, using the recorded characters.
        xmlEscapedMarkup = com.ibm.team.process.internal.authoring.common.utils.XMLHelper.escapeXML(xmlEscapedMarkup, unescaped);
        
        return xmlEscapedMarkup;
    }

    private static class UriToJpiConverter implements ILinkConverter {
        
        private IJPIMappingService mappingService;

        public UriToJpiConverter(IJPIMappingService mappingService) {
            this.mappingService = mappingService;
        }

        public String convert(String uri) throws ProcessAuthoringException {
            return MappingHelper.toJpi(uri, mappingService);
        }
    }

    private static class JpiToUrlConverter implements ILinkConverter {

        private IJPIMappingService mappingService;

        public JpiToUrlConverter(IJPIMappingService mappingService) {
            this.mappingService = mappingService;
        }

        public String convert(String jpi) throws ProcessAuthoringException {
            try {
                return mappingService.jpiToUrl(jpi);
            } catch (TeamRepositoryException e) {
                throw new ProcessAuthoringException(e);
            }
        }
    }

    /**
     * Mapping service errors are rethrown as ProcessAuthoringException, the only checked type the
     * public methods declare.
     */
    private static boolean conversionRequired(IURIConverter converter) throws ProcessAuthoringException {
        try {
            return converter.getMappingService().hasMappings();
        } catch (TeamRepositoryException e) {
            throw new ProcessAuthoringException(e);
        }
    }

    public static String convertUriToJpi(String xmlEscapedMarkup, IURIConverter converter) throws ProcessAuthoringException {
        // With no mappings the markup is returned as given, without unescaping or regex work.
        if (conversionRequired(converter)) {
            return replaceLinks(xmlEscapedMarkup, new UriToJpiConverter(converter.getMappingService()));
        }
        return xmlEscapedMarkup;
    }

    public static String convertJpiToUri(String xmlEscapedMarkup, IURIConverter converter) throws ProcessAuthoringException {
        if (conversionRequired(converter)) {
            return replaceLinks(xmlEscapedMarkup, new JpiToUrlConverter(converter.getMappingService()));
        }
        return xmlEscapedMarkup;
    }
}
