/*
 * Answers anonymous GET requests with a small RDF/XML document describing one admin menu item. The
 * item has a usage, an icon, a link and a title, and its URLs are based on the application's
 * front-side root URL. The DOM is built element by element with explicit rdf, ju and dc prefixes
 * and serialized as UTF-8 with content type application/rdf+xml. XML parser and transformer
 * failures are rethrown as IOException.
 */
package com.ibm.team.lpa.services;

import com.ibm.team.lpa.common.LpaParams;
import com.ibm.team.lpa.common.services.AbstractLpaRestHandler;
import com.ibm.team.lpa.common.services.AllowAnonymousAccess;
import com.ibm.team.lpa.common.util.XmlUtil;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HttpContext;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class HomeMenuDescriptorService extends AbstractLpaRestHandler  {

	private static final String RESOURCE = "resource";
	private static final String RDF = "RDF";
	private static final String USAGE = "usage";
	private static final String LINK = "link";
	private static final String ICON = "icon";
	private static final String TITLE = "title";
	private static final String MENU_ITEM = "MenuItem";
	private static final String LIFECYCLE_PROJECT_ADMINISTRATION = "Lifecycle Project Administration";
	private static final String MENU_USAGE = "http://galbenia.net/ns/ui/menuUsage#admin";
	private static final String ICON_PATH = "/web/com.ibm.team.lpa.app/ui/graphics/icons/lpa_obj.png";

	@AllowAnonymousAccess
	public void doGet(HttpRequest request, HttpResponse response, HttpContext context) throws HttpException, IOException {
		
		// Used as the link target as is and as the prefix of the icon URL.
		String baseUrl = LpaParams.getLpaRootFrontsideUrl(request.getParams());
		
		try {
			Document xmlDoc = XmlUtil.getNewXMLDoc();

			
			// rdf:RDF
			Element rootElem = xmlDoc.createElementNS("http://www.w3.org/1999/02/22-rdf-syntax-ns#", RDF);
			// The prefix is set after creation so the element serializes as rdf:RDF. The three
			// xmlns attributes on the root declare every prefix used below it.
			rootElem.setPrefix("rdf");
			rootElem.setAttribute("xmlns:ju", "http://galbenia.net/ns/ui#");
			rootElem.setAttribute("xmlns:dc", "http://purl.org/dc/terms/");
			rootElem.setAttribute("xmlns:rdf", "http://www.w3.org/1999/02/22-rdf-syntax-ns#");

			// rdf:RDF/ju:MenuItem
			Element menuItem = xmlDoc.createElementNS("http://galbenia.net/ns/ui#", MENU_ITEM);
			menuItem.setPrefix("ju");

			// rdf:RDF/ju:MenuItem/ju:usage
			Element usage = xmlDoc.createElementNS("http://galbenia.net/ns/ui#", USAGE);
			usage.setPrefix("ju");

			// rdf:RDF/ju:MenuItem/ju:usage@rdf:resource
			Attr usageAttr = xmlDoc.createAttributeNS("http://www.w3.org/1999/02/22-rdf-syntax-ns#", RESOURCE);
			usageAttr.setValue(MENU_USAGE);
			usageAttr.setPrefix("rdf");
			usage.setAttributeNode(usageAttr);
			menuItem.appendChild(usage);

			// rdf:RDF/ju:MenuItem/ju:icon
			Element icon = xmlDoc.createElementNS("http://galbenia.net/ns/ui#", ICON);
			icon.setPrefix("ju");

			// rdf:RDF/ju:MenuItem/ju:icon@rdf:resource
			Attr iconAttr = xmlDoc.createAttributeNS("http://www.w3.org/1999/02/22-rdf-syntax-ns#", RESOURCE);
			// Plain concatenation with no separator handling, so a base URL "X" gives
			// "X/web/…/lpa_obj.png".
			iconAttr.setValue(baseUrl + ICON_PATH);
			iconAttr.setPrefix("rdf");
			icon.setAttributeNode(iconAttr);
			menuItem.appendChild(icon);

			// rdf:RDF/ju:MenuItem/ju:link
			Element link = xmlDoc.createElementNS("http://galbenia.net/ns/ui#", LINK);
			link.setPrefix("ju");

			// rdf:RDF/ju:MenuItem/ju:link@rdf:resource
			Attr linkAttr = xmlDoc.createAttributeNS("http://www.w3.org/1999/02/22-rdf-syntax-ns#", RESOURCE);
			linkAttr.setValue(baseUrl);
			linkAttr.setPrefix("rdf");
			link.setAttributeNode(linkAttr);
			menuItem.appendChild(link);

			// rdf:RDF/ju:MenuItem/dc:title
			Element title = xmlDoc.createElementNS("http://purl.org/dc/terms/", TITLE);
			title.setPrefix("dc");
			title.appendChild(xmlDoc.createTextNode(LIFECYCLE_PROJECT_ADMINISTRATION));
			menuItem.appendChild(title);

			// Children are attached bottom-up: usage, icon, link and title go into the menu item,
			// the item goes into the root, and the root becomes the document's single top element.
			rootElem.appendChild(menuItem);
			xmlDoc.appendChild(rootElem);

			StringEntity homeMenuDescriptor = new StringEntity(XmlUtil.xmlDocToString(xmlDoc), "UTF-8");

			homeMenuDescriptor.setContentType("application/rdf+xml");
			response.setEntity(homeMenuDescriptor);
			response.setStatusCode(HttpStatus.SC_OK);
			
		} catch (ParserConfigurationException e) {
			IOException ioe = new IOException();
			ioe.initCause(e);
			throw ioe;
		} catch (TransformerException e) {
			IOException ioe = new IOException();
			ioe.initCause(e);
			throw ioe;
		} 
	}
}
