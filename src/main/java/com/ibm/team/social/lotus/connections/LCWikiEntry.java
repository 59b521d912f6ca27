/*
 * Builds a wiki list entry from an Atom entry node, adding the modifier's user info, the owning
 * community id and a content link to the properties the base entry already read. The base
 * constructor runs first, so its "entryUri" property is available here for the final fallback.
 */
package com.ibm.team.social.lotus.connections;

import com.ibm.team.social.lotus.connections.xml.XmlNamespaceManager;
import com.ibm.team.social.lotus.connections.xml.XmlNode;

public class LCWikiEntry extends LCListEntry{

	public LCWikiEntry(XmlNode entry, XmlNamespaceManager nsmng, String type) throws Exception {
		super(entry, nsmng, type);

		// handle user info which is not in the standard place
		XmlNode node = entry.selectSingleNode("./td:modifier", nsmng);
		if (node != null) {
			readUserInfo(node, nsmng, "modifier");
		}
		
		node = entry.selectSingleNode("./td:libraryCommunity", nsmng);
		if (node != null) {	
			String communityId = node.getInnerText();
		    addProperty("communityId", communityId);
		}
		
	
		
		
		// An Atom-typed content source is preferred and stored as "feedUri"; only when it is
		// absent are the HTML content source and the enclosure link tried.
		XmlNode feedUriNode = entry.selectSingleNode("./atom:content[@type='application/atom+xml']/@src", nsmng);
		if (feedUriNode != null) {
			String feedUri = feedUriNode.getValue();
			addProperty("feedUri", feedUri);
		} else {
			XmlNode htmlFeedUriNode = entry.selectSingleNode("./atom:content[@type='text/html']/@src", nsmng);
			if (htmlFeedUriNode != null) {
				String htmlFeedUri = htmlFeedUriNode.getValue();
				addProperty("htmlFeedUri", htmlFeedUri);
			}
			XmlNode htmlUrlNode = entry.selectSingleNode("./atom:link[@rel='enclosure']/@href", nsmng);
			if (htmlUrlNode != null) {
				String htmlUrl = htmlUrlNode.getValue();
				addProperty("htmlUrl", htmlUrl);
			}
			// Example: entryUri ".../wiki/abc/entry" yields feedUri ".../wiki/abc/feed"; an
			// entryUri not ending in "/entry" adds no feedUri at all.
			if ((htmlFeedUriNode == null) && (htmlUrlNode == null)) {
				// If we didn't get a valid result from either of these, fall back to deriving
			    // a feed URI from the entry URI
				String relEdit = getStringProperty("entryUri");
				if (relEdit != null && relEdit.endsWith("/entry")) {
					addProperty("feedUri", 
					(new StringBuilder(String.valueOf(relEdit.substring(0, relEdit.lastIndexOf("/entry"))))).append("/feed").toString());
				}
			}
		}
	}
	
}
