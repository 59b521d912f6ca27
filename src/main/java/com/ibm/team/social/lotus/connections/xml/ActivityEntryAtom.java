package com.ibm.team.social.lotus.connections.xml;

/**
 * <entry>
 * <id>urn:lsid:ibm.com:activities:activity-3</id>
 * <title>Third Activity</title>
 * <content type="html">Cock-a-doo-dle-doo!</content>
 * <category scheme="http://www.ibm.com/xmlns/prod/sn/type" term="media"></category>
 * <author>
 * <snx:contributorId>bob</snx:contributorId>
 * </author>
 * <neatphoto>Activity Entry Extension</neatphoto>
 * <published>2011-09-08T20:56:30+00:00</published>
 * <updated>2011-09-08T20:56:30+00:00</updated>
 * </entry>
 */
public class ActivityEntryAtom extends AtomEntry {

	/**
	 * Add the link field XML.
	 * 
	 * @param name
	 * @param title
	 * @param href
	 * @return the link XML node
	 */
	public XmlNode addLinkField(String name, String title, String href) {
		// Builds an snx:field with name and type="link" around one atom:link carrying title and
		// href, appends it to the root entry element and returns the appended field.
		XmlNode ndField = xmlDoc.createElement("snx", "field", "http://www.ibm.com/xmlns/prod/sn");
		ndField.setAttribute("name", name);
		ndField.setAttribute("type", "link");
		XmlNode ndLink = xmlDoc.createElement("atom", "link", "http://www.w3.org/2005/Atom");
		ndLink.setAttribute("title", title);
		ndLink.setAttribute("href", href);
		ndField.appendChild(ndLink);
		return xmlDoc.getDocumentElement().appendChild(ndField);
	}
}
