/*
 * Rewrites a streamed Atom entry as SAX events pass through, putting in its own id, updated time,
 * author name, link hrefs and content src before the events go on to the serializer. The
 * constructor grafts the entry paths into the match forest, and a public reset loads the values
 * for one entry. Element text is swapped through the base class's content-action stack, and
 * attribute values are replaced in copied attribute lists. Each value is nulled once it is
 * written. Any value still set when the entry element closes is then written as a new element, so
 * each part appears exactly once.
 */
package com.ibm.team.jrs.internal.xml;

import com.ibm.team.jfs.app.xml.xtree.XmlPath;
import com.ibm.team.jfs.app.xml.xtree.XmlTreeNode;
import com.ibm.team.jfs.internal.http.Formatter;
import com.ibm.team.jrs.internal.AtomEntry;
import com.ibm.team.jrs.service.internal.AtomCollectionService;
import com.ibm.team.jrs.service.internal.util.Atom;

import java.io.OutputStream;
import java.util.List;

import org.apache.xml.serialize.XMLSerializer;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

public class EntryWriter extends AtomWriter {

	/**
	 * Each path constant is also the match name that startElement and processContentActions
	 * compare against, so a path and its name must stay identical.
	 */
	private static final String pathToID = "/entry/id";
	private static final String pathToUpdated = "/entry/updated";
	private static final String pathToAuthorName = "/entry/author/name";
	private static final String pathToLinkRel = "/entry/link/@rel";
	private static final String pathToContent = "/entry/content";

	private static final XmlPath xmlPathToID = xmlPath(pathToID);
	private static final XmlPath xmlPathToUpdated = xmlPath(pathToUpdated);
	private static final XmlPath xmlPathToAuthorName = xmlPath(pathToAuthorName);
	private static final XmlPath xmlPathToLinkRel = xmlPath(pathToLinkRel);
	private static final XmlPath xmlPathToContent = xmlPath(pathToContent);

	/**
	 * Values still waiting to be written for the current entry; null means the value was already
	 * written or does not apply.
	 */
	private String id;
	private String author;
	private String updated;
	private String selfLink;
	private String editLink;
	private String editMediaLink;
	private String alternateLink;
	private String contentSrc;		
	private String mediaType;
		
	/**
	 * The paths must be grafted before any events arrive, or the forest matches nothing and the
	 * entry passes through unchanged.
	 */
	public EntryWriter() {
		super();

		forest.graft(xmlPathToID);
		forest.graft(xmlPathToAuthorName);
		forest.graft(xmlPathToLinkRel);
		forest.graft(xmlPathToUpdated);
		forest.graft(xmlPathToContent);
	}

	
	/**
	 * Writes to a serializer the caller supplies; this or the other public reset must run before
	 * each entry so the stacks are cleared and the values reloaded.
	 */
	public void reset(AtomEntry entry, String author, String mediaUri, String mediaType, XMLSerializer serializer) throws Exception {
		super.reset(serializer);
		reset(entry, author, mediaUri, mediaType);
	}

	/**
	 * Writes to a stream in the given encoding, through the base class's cached serializer.
	 */
	public void reset(AtomEntry entry, String author, String mediaUri, String mediaType, OutputStream os, String encoding) throws Exception {
		super.reset(os, encoding);
		reset(entry, author, mediaUri, mediaType);
	}

	/**
	 * Recomputes every value from the entry, so values left over from the last entry are all
	 * replaced or nulled.
	 */
	private void reset(AtomEntry entry, String author, String mediaUri, String mediaType) {
		this.author = author;
		
		id = Atom.getJazzIdIRI(entry.getItemId());
		
		updated = Formatter.toXmlString(entry.getModified());
		
		// For example, an entry URI of "abc" gives "/jazz/resources/abc", which is used for both
		// the self and the edit link.
		selfLink = "/jazz/resources/" + entry.getUri();
		
		editLink = selfLink;
		
		// A media URI serves as the edit-media link, the alternate link and the content src at
		// once; without one all three stay null, so none of them is written or rewritten.
		if (mediaUri != null) {
			editMediaLink = mediaUri;
			alternateLink = editMediaLink;
			contentSrc = editMediaLink;
			this.mediaType = mediaType;
		} else {
			editMediaLink = null;
			alternateLink= null;
			contentSrc = null;
			this.mediaType = null;
		}		
	}


	@Override
	public void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException {
		// Also pushes this element's matches on matchStack, which endElement pops again.
		List<XmlTreeNode> matches = handleStartElementMatches(uri, localName, name, attributes);
		Attributes actualAttributes = attributes;

		// An atom content element gets its src rewritten instead of a queued content action
		for (XmlTreeNode match : matches) {
			for (String matchName : match.getNames()) {
				// When there is no content src to put in, the content path is pushed like the
				// others and goes through processContentActions.
				if (matchName.equals(pathToContent) && contentSrc != null) {
					actualAttributes = updateContentSrc(attributes);
				} else {
					// The pushed name makes the next characters call, or this element's
					// endElement, write the new value in place of the element's text.
					currentContentAction.push(matchName);
				}
			}
		}
		
		for (int i=0; i<attributes.getLength(); i++) {
			String attrUri = attributes.getURI(i);
			// An attribute without a namespace takes the element's namespace, so a plain rel
			// attribute on an Atom link still matches the Atom path /entry/link/@rel.
			if (attrUri == null || "".equals(attrUri)) {
				attrUri = uri;
			}
			XmlTreeNode attrCurrent = new XmlTreeNode("@" + attributes.getLocalName(i), attrUri);
			List<XmlTreeNode> attrMatches = forest.matches(matches, attrCurrent);
			if (attrMatches.size() > 0) {
				// The rewrite is handed the original attributes each time, so matching more than
				// one attribute still gives a single rewrite.
				actualAttributes = processAttributeActions(attrMatches, localName, attributes); 
			}
		}
		super.startElement(uri, localName, name, actualAttributes);
	}
	
	/**
	 * Looks for src first in the Atom namespace and then with no namespace. It replaces the value
	 * in place, keeping the qualified name and type, or adds the attribute if it is absent; type
	 * is handled the same way when a media type is set.
	 */
	private Attributes updateContentSrc(Attributes attributes) {
		AttributesImpl newAttributes = new AttributesImpl(attributes);
		
		int srcIndex = newAttributes.getIndex("http://www.w3.org/2005/Atom", "src");
		if (srcIndex < 0) {
			srcIndex = newAttributes.getIndex("", "src");
		}
		if (srcIndex >= 0) {
			newAttributes.setAttribute(srcIndex, "http://www.w3.org/2005/Atom", "", 
					attributes.getQName(srcIndex), attributes.getType(srcIndex),	contentSrc);
		} else {
			newAttributes.addAttribute("http://www.w3.org/2005/Atom", "src", "", "ENTITY", contentSrc);
		}

		if (mediaType != null) {
			int index = newAttributes.getIndex("http://www.w3.org/2005/Atom", "type");
			if (index < 0) {
				index = newAttributes.getIndex("", "type");
			}
			if (index >= 0) {
				newAttributes.setAttribute(index, "http://www.w3.org/2005/Atom", "", 
						attributes.getQName(index), attributes.getType(index), mediaType);
			} else {
				newAttributes.addAttribute("http://www.w3.org/2005/Atom", "type", "", "ENTITY", mediaType);
			}
		}
		// Clearing contentSrc stops processRemainingActions from adding a second content element;
		// mediaType stays set because the edit-media and alternate links still need it.
		contentSrc = null;
		return newAttributes;
	}	
	
	/**
	 * Only link elements are rewritten; any other element keeps the attributes it came with.
	 */
	private Attributes processAttributeActions(List<XmlTreeNode> attrMatches, String elementName,
			Attributes originalAttributes) throws SAXException {
		
		// Only link elements have attributes to rewrite; they work on the original attributes
		if (elementName.equals("link")) {
			return updateLinkAttributes(originalAttributes);
		}
		
		return originalAttributes;
	}
	
	/**
	 * Picks the href value by the rel value: self and edit are always replaced, while alternate
	 * and edit-media are replaced only while a media URI is pending. Any other rel value is left
	 * as it is.
	 */
	private Attributes updateLinkAttributes(Attributes attributes) throws SAXException {
		AttributesImpl ret = new AttributesImpl(attributes);
		int relIndex = attributes.getIndex("http://www.w3.org/2005/Atom", "rel");
		if (relIndex < 0) {
			relIndex = attributes.getIndex("", "rel");
		}
		int hrefIndex = attributes.getIndex("http://www.w3.org/2005/Atom", "href");
		if (hrefIndex < 0) {
			hrefIndex = attributes.getIndex("", "href");
		}
		// With no rel attribute the index is -1 and the SAX getValue returns null, so none of the
		// branches match.
		String relName = attributes.getValue(relIndex);
		if ("self".equals(relName)) {
			if (hrefIndex >= 0) {
				ret.setAttribute(hrefIndex, "http://www.w3.org/2005/Atom", "",
						attributes.getQName(hrefIndex), attributes.getType(hrefIndex), selfLink);
			} else {
				ret.addAttribute("http://www.w3.org/2005/Atom", "href", "", "ENTITY", selfLink);
			}
			// Nulling the link once it is written keeps processRemainingActions from writing a
			// duplicate link of the same kind.
			selfLink = null;
		} else if ("edit".equals(relName)) {
			if (hrefIndex >= 0) {
				ret.setAttribute(hrefIndex, "http://www.w3.org/2005/Atom", "",
						attributes.getQName(hrefIndex), attributes.getType(hrefIndex), editLink);
			} else {
				ret.addAttribute("http://www.w3.org/2005/Atom", "href", "", "ENTITY", editLink);
			}
			editLink = null;
		} else if (alternateLink != null && "alternate".equals(relName)) {
			if (hrefIndex >= 0) {
				ret.setAttribute(hrefIndex, "http://www.w3.org/2005/Atom", "",
						attributes.getQName(hrefIndex), attributes.getType(hrefIndex), alternateLink);
			} else {
				ret.addAttribute("http://www.w3.org/2005/Atom", "href", "", "ENTITY", alternateLink);
			}
			alternateLink = null;
		} else if (editMediaLink != null && "edit-media".equals(relName)) {
			if (hrefIndex >= 0) {
				ret.setAttribute(hrefIndex, "http://www.w3.org/2005/Atom", "",
						attributes.getQName(hrefIndex), attributes.getType(hrefIndex), editMediaLink);
			} else {
				ret.addAttribute("http://www.w3.org/2005/Atom", "href", "", "ENTITY", editMediaLink);
			}
			editMediaLink = null;
		}
		return ret;
	}
	
	/**
	 * Pops every pending path and writes its value. Each value is then nulled so the entry end
	 * does not write it again; a path with no branch here is dropped without output.
	 */
	@Override
	protected void processContentActions() throws SAXException {
		while (!currentContentAction.isEmpty()) {
			String name = currentContentAction.pop();
			if (name.equals(pathToID)) {
				characters(id);
				id = null;
			} else if (name.equals(pathToAuthorName)) {
				characters(author);
				author = null;
			} else if (name.equals(pathToUpdated)) {
				characters(updated);
				updated = null;
			}
		}
	}

	
	@Override
	public void endElement (String uri, String localName, String name) throws SAXException {
		// Runs here as well as in characters so that an element with no text, such as an empty id,
		// still gets its value.
		processContentActions();
		// Balances the push in handleStartElementMatches, keeping the stack's top equal to the
		// parent's matches.
		matchStack.pop();
		// write out the entry parts not yet written before the entry is closed
		if ("entry".equals(name)) processRemainingActions();
		else if ("author".equals(name)) {
			// processAuthorName gets the author field after any author name content action has
			// nulled it.
			processAuthorName(author);
		}
		super.endElement(uri, localName, name);
	}

	/**
	 * Writes, just before the entry closes, each part the incoming entry did not hold. The order
	 * is id, updated, author, links, then content. For example, an entry with no updated element
	 * gets one here, holding the reset time.
	 */
	private void processRemainingActions() throws SAXException {
		AttributesImpl attr;
		if (id != null) {
			attr = new AttributesImpl();
			super.startElement("http://www.w3.org/2005/Atom", "id", "id", attr);
			characters(id);
			super.endElement("http://www.w3.org/2005/Atom", "id", "id");
		}
		if (updated != null) {
			attr = new AttributesImpl();
			super.startElement("http://www.w3.org/2005/Atom", "updated", "updated", attr);
			characters(updated);
			super.endElement("http://www.w3.org/2005/Atom", "updated", "updated");
		}
		if (author != null) {
			attr = new AttributesImpl();
			super.startElement("http://www.w3.org/2005/Atom", "author", "author", attr);
			processAuthorName(author);
			super.endElement("http://www.w3.org/2005/Atom", "author", "author");
		}
		// The self and edit links get the entry content type, while the media links carry the
		// media type.
		if (selfLink != null) {		
			outputLink("self", selfLink, AtomCollectionService.CONTENT_TYPE_ENTRY);
		}
		if (editLink != null) {
			outputLink("edit", editLink, AtomCollectionService.CONTENT_TYPE_ENTRY);
		}
		if (editMediaLink != null) {
			outputLink("edit-media", editMediaLink, mediaType);
		}
		if (alternateLink != null) {
			outputLink("alternate", alternateLink, mediaType);
		}
		// Still set only if no content element was rewritten, so a content element with src, and
		// type when known, is added.
		if (contentSrc != null) {
			AttributesImpl attributes = new AttributesImpl();
			attributes.addAttribute("http://www.w3.org/2005/Atom", "src", "", "ENTITY", contentSrc);
			if (mediaType != null) {
				attributes.addAttribute("http://www.w3.org/2005/Atom", "type", "", "ENTITY", mediaType);
			}
			super.startElement("http://www.w3.org/2005/Atom", "content", "content", attributes);
			super.endElement("http://www.w3.org/2005/Atom", "content", "content");
		}
	}
}
