package com.ibm.team.social.lotus.connections.xml;

import com.ibm.team.social.common.JTextUtil;

/**
 * <entry> <id>http://example.org/community/thumbnail</id> <title>Community Name</title> <summary>Summary of Community</summary> <snx:communityType>private</snx:communityType> <snx:role>leader</snx:role>
 * <snx:role xmlns:snx="http://www.ibm.com/xmlns/prod/sn" component="blogsv2">author</snx:role> <snx:role component="bookmarkv2">read-only</snx:role> <category scheme="http://my.example.com/categories"
 * term="music"></category> </entry>
 */
public class CommunityAtomEntry extends AtomEntry {

	/**
	 * Add the community type XML, if any.
	 * 
	 * @param accessCode
	 * @return the community type XML
	 */
	public XmlNode addCommunityType(String accessCode) {
		// The text is set as given, with no empty check; appended to the root element.
		XmlNode ndNew = xmlDoc.createElement("snx", "communityType", "http://www.ibm.com/xmlns/prod/sn");
		ndNew.setInnerText(accessCode);
		return xmlDoc.getDocumentElement().appendChild(ndNew);
	}

	/**
	 * Add the role XML, if any.
	 * 
	 * @param access
	 * @param component
	 * @return the role XML
	 */
	public XmlNode addRole(String access, String component) {
		// One element per call; call again for each component, as in the class example. The
		// component attribute is left out when null or empty.
		XmlNode ndRole = xmlDoc.createElement("snx", "role", "http://www.ibm.com/xmlns/prod/sn");
		ndRole.setInnerText(access);
		if (!JTextUtil.IsNullOrEmpty(component))
			ndRole.setAttribute("component", component);
		return xmlDoc.getDocumentElement().appendChild(ndRole);
	}

}
