package com.ibm.team.social.lotus.connections.xml;

import com.ibm.team.social.common.JTextUtil;

import java.io.IOException;
import java.util.Date;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Atom XML helper class.
 */
public class AtomEntry {

	/** Used for an XML template load failure */
	private static final String CANNOT_LOAD_ATOM_ENTRY_XML_TEMPLATE = "Cannot load atom <entry> XML template"; //$NON-NLS-1$
	
	/** Live XML document */
	protected XmlDocument xmlDoc = new XmlDocument();

	/**
	 * Every instance parses its own copy of the entry template; any checked parse failure becomes
	 * an Error, with no cause attached.
	 */
	public AtomEntry() {
		try {
			xmlDoc.LoadXml(Messages.Entry_XML);
		} catch (ParserConfigurationException e) {
			throw new Error(CANNOT_LOAD_ATOM_ENTRY_XML_TEMPLATE);
		} catch (SAXException e) {
			throw new Error(CANNOT_LOAD_ATOM_ENTRY_XML_TEMPLATE);
		} catch (IOException e) {
			throw new Error(CANNOT_LOAD_ATOM_ENTRY_XML_TEMPLATE);
		}
	}

	/**
	 * Add the title XML, if any.
	 * 
	 * @param ttl
	 * @return the title XML
	 */
	public XmlNode addTitle(String ttl) {
		// Each add method appends a new child to the root element, so repeated calls give repeated
		// elements in call order.
		XmlNode ndNew = xmlDoc.createElement("atom", "title", "http://www.w3.org/2005/Atom");
		ndNew.setInnerText(ttl);
		return xmlDoc.getDocumentElement().appendChild(ndNew);
	}

	/**
	 * Add the content XML, if any.
	 * 
	 * @param content
	 * @param type
	 * @return the content XML
	 */
	public XmlNode addContent(String content, String type) {
		XmlNode ndNew = xmlDoc.createElement("atom", "content", "http://www.w3.org/2005/Atom");
		ndNew.setInnerText(content);
		// The type attribute is left out when null or empty.
		if (!JTextUtil.IsNullOrEmpty(type))
			ndNew.setAttribute("type", type);
		return xmlDoc.getDocumentElement().appendChild(ndNew);
	}

	/**
	 * Add the category XML, if any.
	 * 
	 * @param scheme
	 * @param term
	 * @param label
	 * @return the category XML
	 */
	public XmlNode addCategory(String scheme, String term, String label) {
		XmlNode ndNew = xmlDoc.createElement("atom", "category", "http://www.w3.org/2005/Atom");
		if (!JTextUtil.IsNullOrEmpty(scheme))
			ndNew.setAttribute("scheme", scheme);
		if (!JTextUtil.IsNullOrEmpty(term))
			ndNew.setAttribute("term", term);
		if (!JTextUtil.IsNullOrEmpty(label))
			ndNew.setAttribute("label", label);
		return xmlDoc.getDocumentElement().appendChild(ndNew);
	}

	/**
	 * Each child element is added only for a non-empty value; if all three are empty an empty
	 * atom:contributor is still appended.
	 */
	public XmlNode addContributor(String name, String mail, String ldapId) {
		XmlNode ndContrib = xmlDoc.createElement("atom", "contributor", "http://www.w3.org/2005/Atom");
		if (!JTextUtil.IsNullOrEmpty(name)) {
			XmlNode ndName = xmlDoc.createElement("snx", "userid", "http://www.ibm.com/xmlns/prod/sn");
			ndName.setInnerText(name);
			ndContrib.appendChild(ndName);
		}
		if (!JTextUtil.IsNullOrEmpty(mail)) {
			XmlNode ndEmail = xmlDoc.createElement("atom", "email", "http://www.w3.org/2005/Atom");
			ndEmail.setInnerText(mail);
			ndContrib.appendChild(ndEmail);
		}
		if (!JTextUtil.IsNullOrEmpty(ldapId)) {
			XmlNode ndLdapid = xmlDoc.createElement("snx", "ldapid", "http://www.ibm.com/xmlns/prod/sn");
			ndLdapid.setInnerText(ldapId);
			ndContrib.appendChild(ndLdapid);
		}

		return xmlDoc.getDocumentElement().appendChild(ndContrib);
	}

	public XmlNode addPublished(Date dt) {
		XmlNode ndNew = xmlDoc.createElement("atom", "published", "http://www.w3.org/2005/Atom");
		// Text comes from AtomDate, the same format as addUpdated.
		ndNew.setInnerText(new AtomDate(dt).getValue());
		return xmlDoc.getDocumentElement().appendChild(ndNew);
	}

	public XmlNode addUpdated(Date dt) {
		XmlNode ndNew = xmlDoc.createElement("atom", "updated", "http://www.w3.org/2005/Atom");
		ndNew.setInnerText(new AtomDate(dt).getValue());
		return xmlDoc.getDocumentElement().appendChild(ndNew);
	}

	public String toString() {
		// The default serializer puts an XML declaration first; everything before the first
		// "<entry" is dropped.
		String strXml = xmlDoc.getDocumentElement().toString();
		// Strip of the xml information at the beginning of the XML
		int begin = strXml.indexOf("<entry"); //$NON-NLS-1$
		assert (begin > 0);
		return strXml.substring(begin);
	}
}
