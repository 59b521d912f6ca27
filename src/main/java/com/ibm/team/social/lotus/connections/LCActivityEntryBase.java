/*
 * Copies optional Activities elements of an Atom entry node into named properties once the base
 * list-entry constructor has run. Each lookup is an XPath query against the entry, and a missing
 * element just leaves its property unset.
 */
package com.ibm.team.social.lotus.connections;

import com.ibm.team.social.common.JTextUtil;
import com.ibm.team.social.lotus.connections.xml.XmlNamespaceManager;
import com.ibm.team.social.lotus.connections.xml.XmlNode;

import java.util.Date;

public abstract class LCActivityEntryBase extends LCListEntry {

	/*
	 * Initializes a new instance of the LCActivityEntryBase class.
	 * @param entry
	 * @param nsmng
	 * @param type
	 * @param listEntryType
	 */
	public LCActivityEntryBase(XmlNode entry, XmlNamespaceManager nsmng, String type, String listEntryType) throws Exception {
		super(entry, nsmng, type, listEntryType);

		XmlNode nodePerm = entry.selectSingleNode("./snx:permissions", nsmng); //$NON-NLS-1$
		if (nodePerm != null) {
			String permissions = nodePerm.getInnerText();
			addProperty("permissions", permissions);
		}

		XmlNode node = entry.selectSingleNode("./snx:icon", nsmng); //$NON-NLS-1$
		if (node != null) {
			String icon = node.getInnerText();

			// Blank icon text is skipped, while permissions text is stored even when empty.
			if (!JTextUtil.IsNullOrEmpty(icon)) {
				addProperty("icon", icon);
			}
		}

		node = entry.selectSingleNode("./snx:duedate", nsmng); //$NON-NLS-1$
		if (node != null) {
			// The one-element array acts as an out parameter for TryParse, and the due date is
			// stored as epoch milliseconds only when parsing succeeds.
			Date[] dueDate = new Date[1];
			if (LCUtil.TryParse(node.getInnerText(), dueDate)) {
				addProperty("dueDateTimeStamp", Long.valueOf(dueDate[0].getTime())); //$NON-NLS-1$
			}
		}
		node = entry.selectSingleNode("./atom:contributor", nsmng); //$NON-NLS-1$
		if (node != null) {
			readUserInfo(node, nsmng, "contributor"); //$NON-NLS-1$
		}

		// Only the first matching flags category term is read.
		node = entry.selectSingleNode("./atom:category[@scheme='http://www.ibm.com/xmlns/prod/sn/flags']/@term", nsmng); //$NON-NLS-1$
		if (node != null) {
			String flags = node.getValue();
			addProperty("flags", flags); //$NON-NLS-1$
		}

		// Content with any type other than text gives no summary.
		node = entry.selectSingleNode("./atom:content[@type='text']", nsmng); //$NON-NLS-1$
		if (node != null) {
			String summary = node.getInnerText();
			addProperty("summary", summary); //$NON-NLS-1$
		}

		XmlNode urlEntriesColl = entry.selectSingleNode("./app:collection/@href", nsmng); //$NON-NLS-1$
		if (urlEntriesColl != null) {
			addProperty("childrenUri", urlEntriesColl.getValue()); //$NON-NLS-1$
		}

	}
}
