/*
 * Builds a Feed from an RSS, RDF or Atom document through SAX callbacks. startElement extends an
 * element path and looks it up in a static path-to-field map, characters collects text while a
 * field is mapped, and endElement stores the trimmed text on the current item or else on the feed.
 * Paths mapped to NEWSITEM_MARKER add an item that takes fields until that element ends. Atom
 * links and categories are read from attributes, and XHTML content is copied as tag markup.
 * startDocument must run first, since it creates the Feed.
 */
package com.ibm.team.feed.core.internal.dao;

import com.ibm.team.feed.core.internal.Feed;
import com.ibm.team.feed.core.internal.NewsItem;

import java.util.HashMap;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class FeedHandler extends DefaultHandler {

    /**
     * Path-map value marking the elements that open a news item; startElement and endElement both
     * test for it.
     */
    public static final String NEWSITEM_MARKER = "com.ibm.feed.core.NewsItemMarker"; //$NON-NLS-1$

    /**
     * Built once at class load and only read afterwards. Keys are element paths spelled with
     * qualified names as written, and values are field keys.
     */
    private static final Map<String, String> MAPPER = createMapper();

    private Feed fFeed;

    private NewsItem fCurrentItem;

    /**
     * a representation of the path within the xml document that has been processed so far.
     * eg: /rss/channel/item/title
     */
    private String fXPath = ""; //$NON-NLS-1$

    /**
     * Holds the current element's text, or the copied markup inside XHTML content.
     */
    private final StringBuffer fBuffer = new StringBuffer();

    /**
     * While null, characters are ignored and endElement stores nothing. Every element end resets
     * it, so a parent loses its key once a child ends and only leaf elements yield values.
     */
    private String fCurrentField;

    private final String fUrl;

    private boolean fInAtomContentXHTMLMode = false;

    /**
     * Div depth inside XHTML content. The outer wrapper div counts as 1 and is not copied.
     */
    private int fDivCounter = 0;

    private static final String DIV="div"; //$NON-NLS-1$

    public FeedHandler(String url) {
        fUrl = url;
    }

    public Feed getFeed() {
        return fFeed;
    }

    public void startDocument() {
        fFeed = new Feed(fUrl);
        clear();
    }

    public void endDocument() {
        clear();
    }

    /**
     * Clears this handler.
     */
    private void clear() {
        fXPath = ""; //$NON-NLS-1$
        fBuffer.setLength(0);
        fCurrentField = null;
        fCurrentItem = null;
    }

    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        // In XHTML mode the element becomes an opening tag without its attributes, and the path
        // stays at the content element's path.
        if (fInAtomContentXHTMLMode) {
            if (DIV.equals(qName)) {
                fDivCounter++;
            }
            if (fCurrentField == null) {
                fCurrentField = MAPPER.get(fXPath);
            }
            // Example: for <div><p> inside content, the div sets the counter to 1 and is skipped,
            // while <p> is appended.
            if (fDivCounter > 1 || !DIV.equals(qName)) { // don't include first div.
                fBuffer.append('<').append(qName).append('>');
            }
        } else {
            fBuffer.setLength(0);
            fXPath = new StringBuffer(fXPath).append('/').append(qName).toString();
            // Only prefixed names get the namespace fallback. An unmapped unprefixed element keeps
            // a null field, so its text is ignored.
            fCurrentField = MAPPER.get(fXPath);
            // no mapping? check for namespace alias
            if (fCurrentField == null && qName.indexOf(':') >= 0)
                handleUnknownNamespace(uri, localName);
            if (NEWSITEM_MARKER.equals(fCurrentField)) {
                fCurrentItem = new NewsItem();
                fFeed.addItem(fCurrentItem);
            }
            // These are substring tests, so /feed/link and /feed/entry/link both reach the link
            // handler. Branch order decides which handler runs when a path matches more than one
            // test.
            if (fXPath.indexOf("/feed") >= 0 && fXPath.indexOf("/link") >= 0) { //$NON-NLS-1$
                handleAtomLinkElement(attributes);
            } else if (fXPath.indexOf("/feed/entry/category") >= 0) { //$NON-NLS-1$
                handleAtomCategoryElement(attributes);
            } else if (fXPath.indexOf("/feed/entry/content") >= 0) { //$NON-NLS-1$
                handleAtomContentElement(attributes);
            }
        }
    }

    private void handleUnknownNamespace(String uri, String localName) {
        if ("http:///magnolia/model.ecore".equals(uri) || "http://com.ibm.magnolia.rss".equals(uri) //$NON-NLS-1$ //$NON-NLS-2$
            || "com.ibm.team.workitem".equals(uri)) uri = "http://www.ibm.com/team/Feed"; //$NON-NLS-1$ //$NON-NLS-2$
        fCurrentField = new StringBuffer(uri).append(':').append(localName).toString();
    }

    private void handleAtomContentElement(Attributes attributes) {
        final String type = attributes.getValue("type"); //$NON-NLS-1$
        if ("xhtml".equals(type) || "application/xhtml+xml".equals(type)) fInAtomContentXHTMLMode = true; //$NON-NLS-1$//$NON-NLS-2$
    }

    /**
     * Label wins over term; with neither, or with no current item, nothing is set. Clearing the
     * field keeps endElement from overwriting the value with element text.
     */
    private void handleAtomCategoryElement(Attributes attributes) {
        final String label = attributes.getValue("label"); //$NON-NLS-1$
        final String term = attributes.getValue("term"); //$NON-NLS-1$
        if (label != null && fCurrentItem != null)
            fCurrentItem.setField(fCurrentField, label);
        else if (term != null && fCurrentItem != null)
            fCurrentItem.setField(fCurrentField, term);
        fCurrentField = null;
    }

    /**
     * Takes href when rel is alternate or missing, setting it on the current item or else on the
     * feed, and clears the field so endElement keeps it. A link with any other rel keeps its
     * field, so endElement stores that link's trimmed text.
     */
    private void handleAtomLinkElement(Attributes attributes) {
        final String relValue = attributes.getValue("rel"); //$NON-NLS-1$
        final String hrefValue = attributes.getValue("href"); //$NON-NLS-1$
        if (("alternate".equals(relValue) || relValue == null) && hrefValue != null) { //$NON-NLS-1$
            if (fCurrentItem == null)
                fFeed.setField(fCurrentField, hrefValue);
            else
                fCurrentItem.setField(fCurrentField, hrefValue);
            fCurrentField = null;
        }
    }

    public void endElement(String uri, String localName, String qName) {
        if (DIV.equals(qName)) {
            fDivCounter--;
        }
        // Closing the outer div brings the counter to 0 and ends XHTML mode, so the code below
        // stores the copied markup. Example: <div><p>Hi</p></div> inside content stores <p>Hi</p>.
        if (fInAtomContentXHTMLMode && fDivCounter == 0) {
            fInAtomContentXHTMLMode = false;
        }
        if (fInAtomContentXHTMLMode && fDivCounter > 0) {
            fBuffer.append("</").append(qName).append('>'); //$NON-NLS-1$
            return;
        }
        if (fCurrentField != null) {
            // found a value?
            if (fCurrentItem != null)
                fCurrentItem.setField(fCurrentField, fBuffer.toString().trim());
            else
                fFeed.setField(fCurrentField, fBuffer.toString().trim());
        }

        // Tested before the path is shortened, so it matches only when the item element itself
        // ends.
        if (NEWSITEM_MARKER.equals(MAPPER.get(fXPath))) {
            fCurrentItem = null;
        }

        // Leaves the path alone for elements that were never added to it, such as divs inside
        // XHTML content.
        if (fXPath.endsWith('/' + qName)) {
            fXPath = fXPath.substring(0, fXPath.length() - qName.length() - 1);
        }
        fCurrentField = null;
    }

    /**
     * SAX may split one element's text across several calls; the pieces accumulate until the
     * element ends.
     */
    public void characters(char[] ch, int start, int length) {
        if (fCurrentField != null)
            fBuffer.append(ch, start, length);
    }

    private static Map<String, String> createMapper() {
        // defines mappings from the path within the xml document to model properties
        // build by combining the individual mapping for the different known
        // news formats
        final Map<String, String> mapper = new HashMap<>();
        // No key is shared, because the roots /rss, /rdf:RDF and /feed differ, so the putAll order
        // does not change the result.
        mapper.putAll(createRSSMapper());
        mapper.putAll(createRDFMapper());
        mapper.putAll(createAtomMapper());
        return mapper;
    }

    private static Map<String, String> createRSSMapper() {
        final Map<String, String> mapper = new HashMap<>();
        final String channel = "/rss/channel"; //$NON-NLS-1$
        mapper.put(channel + "/link", "link"); //$NON-NLS-1$//$NON-NLS-2$
        mapper.put(channel + "/title", "title"); //$NON-NLS-1$//$NON-NLS-2$
        mapper.put(channel + "/dc:title", "title"); //$NON-NLS-1$//$NON-NLS-2$
        mapper.put(channel + "/description", "description"); //$NON-NLS-1$//$NON-NLS-2$
        mapper.put(channel + "/dc:description", "description"); //$NON-NLS-1$//$NON-NLS-2$
        mapper.put(channel + "/item", NEWSITEM_MARKER); //$NON-NLS-1$
        mapper.put(channel + "/item/title", "title"); //$NON-NLS-1$//$NON-NLS-2$
        mapper.put(channel + "/item/dc:title", "title"); //$NON-NLS-1$//$NON-NLS-2$
        mapper.put(channel + "/item/link", "link"); //$NON-NLS-1$//$NON-NLS-2$
        mapper.put(channel + "/item/description", "description"); //$NON-NLS-1$//$NON-NLS-2$
        mapper.put(channel + "/item/dc:description", "description"); //$NON-NLS-1$//$NON-NLS-2$
        mapper.put(channel + "/item/pubDate", "pubDate"); //$NON-NLS-1$//$NON-NLS-2$
        mapper.put(channel + "/item/dc:date", "pubDate"); //$NON-NLS-1$//$NON-NLS-2$
        mapper.put(channel + "/item/category", "category"); //$NON-NLS-1$//$NON-NLS-2$
        mapper.put(channel + "/item/guid", "guid"); //$NON-NLS-1$//$NON-NLS-2$
        return mapper;
    }

    private static Map<String, String> createRDFMapper() {
        final Map<String, String> mapper = new HashMap<>();
        final String root = "/rdf:RDF"; //$NON-NLS-1$
        mapper.put(root, ""); //$NON-NLS-1$
        mapper.put(root + "/channel/link", "link"); //$NON-NLS-1$//$NON-NLS-2$
        mapper.put(root + "/channel/title", "title"); //$NON-NLS-1$//$NON-NLS-2$
        mapper.put(root + "/channel/dc:title", "title"); //$NON-NLS-1$//$NON-NLS-2$
        mapper.put(root + "/channel/description", "description"); //$NON-NLS-1$//$NON-NLS-2$
        mapper.put(root + "/channel/dc:description", "description"); //$NON-NLS-1$//$NON-NLS-2$
        mapper.put(root + "/item", NEWSITEM_MARKER); //$NON-NLS-1$
        mapper.put(root + "/item/title", "title"); //$NON-NLS-1$//$NON-NLS-2$
        mapper.put(root + "/item/dc:title", "title"); //$NON-NLS-1$//$NON-NLS-2$
        mapper.put(root + "/item/link", "link"); //$NON-NLS-1$//$NON-NLS-2$
        mapper.put(root + "/item/description", "description"); //$NON-NLS-1$//$NON-NLS-2$
        mapper.put(root + "/item/dc:description", "description"); //$NON-NLS-1$//$NON-NLS-2$
        mapper.put(root + "/item/dc:date", "pubDate"); //$NON-NLS-1$//$NON-NLS-2$
        return mapper;
    }

    /**
     * Atom names map onto the same keys. id gives guid, tagline or subtitle and content or summary
     * give description, and issued, published or updated give pubDate.
     */
    private static Map<String, String> createAtomMapper() {
        final Map<String, String> mapper = new HashMap<>();
        final String root = "/feed"; //$NON-NLS-1$
        mapper.put(root + "/link", "link"); //$NON-NLS-1$//$NON-NLS-2$
        mapper.put(root + "/title", "title"); //$NON-NLS-1$//$NON-NLS-2$
        mapper.put(root + "/tagline", "description"); //$NON-NLS-1$//$NON-NLS-2$
        mapper.put(root + "/subtitle", "description"); //$NON-NLS-1$//$NON-NLS-2$
        mapper.put(root + "/entry", NEWSITEM_MARKER); //$NON-NLS-1$
        mapper.put(root + "/entry/title", "title"); //$NON-NLS-1$//$NON-NLS-2$
        mapper.put(root + "/entry/link", "link"); //$NON-NLS-1$//$NON-NLS-2$
        mapper.put(root + "/entry/id", "guid"); //$NON-NLS-1$//$NON-NLS-2$
        mapper.put(root + "/entry/content", "description"); //$NON-NLS-1$//$NON-NLS-2$
        mapper.put(root + "/entry/summary", "description"); //$NON-NLS-1$//$NON-NLS-2$
        mapper.put(root + "/entry/issued", "pubDate"); //$NON-NLS-1$//$NON-NLS-2$
        mapper.put(root + "/entry/published", "pubDate"); //$NON-NLS-1$//$NON-NLS-2$
        mapper.put(root + "/entry/updated", "pubDate"); //$NON-NLS-1$//$NON-NLS-2$
        mapper.put(root + "/entry/category", "category"); //$NON-NLS-1$//$NON-NLS-2$
        return mapper;
    }

}
