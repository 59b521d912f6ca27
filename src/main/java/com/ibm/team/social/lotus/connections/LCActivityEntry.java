package com.ibm.team.social.lotus.connections;

import com.ibm.team.social.lotus.connections.xml.XmlNamespaceManager;
import com.ibm.team.social.lotus.connections.xml.XmlNode;

public class LCActivityEntry extends LCActivityEntryBase {

	/*
	 * Initializes a new instance of the <see cref="LCActivityEntry"/> class.
	 * @param entry
	 * @param nsmng
	 * @param type
	 */
	public LCActivityEntry(XmlNode entry, XmlNamespaceManager nsmng, String type) throws Exception {
		// Delegates with a null list entry type.
		this(entry, nsmng, type, null);
	}

	public LCActivityEntry(XmlNode entry, XmlNamespaceManager nsmng, String type, String listEntryType) throws Exception {
		super(entry, nsmng, type, listEntryType);

		// feedUri is set only when the entry has a self link.
		XmlNode feedUriNode = entry.selectSingleNode("./atom:link[@rel='self']/@href", nsmng);
		if (feedUriNode != null) {
			String feedUri = feedUriNode.getValue();

			// Cut the URI off at the first '&', if any
			int indexOfAmp = feedUri.indexOf("&"); //$NON-NLS-1$
			// Everything from the first '&' onward is dropped, so "a?x=1&y=2" becomes "a?x=1". An
			// '&' at index 0 is kept, because the check is > 0.
			if (indexOfAmp > 0) {
				feedUri = feedUri.substring(0, indexOfAmp);
			}

			addProperty("feedUri", feedUri);
		}

	}

}
