/*
 * Serves a GET with an RDF/XML document listing entries for an administration home page, streamed
 * straight into the response through an XmlWriter. doGet opens the root element, declares every
 * namespace in PREFIX_BY_NS, then writes four richer entries through addActionLink and five plain
 * ones through addEntry inside one container element. Both entry writers use toPublicURL to make
 * link targets absolute, attr to wrap them as rdf:resource attributes, and qName to turn
 * vocabulary URIs into prefixed names from the same map.
 */
package com.ibm.team.rtc.web.internal.servlets;

import com.ibm.team.jfs.app.rdf.names.DC;
import com.ibm.team.jfs.app.rdf.names.RDF;
import com.ibm.team.jfs.app.xml.util.XmlUtil;
import com.ibm.team.jfs.app.xml.util.XmlWriter;

import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.galbenia.ajax.BootstrapProperties;

import org.xml.sax.SAXException;

public class AdminHomeServlet extends HttpServlet {
	
	private static final String JfsNs = "http://galbenia.net/xmlns/foundation/1.0/"; //$NON-NLS-1$
	private static final String JuNs  = "http://galbenia.net/ns/ui#"; //$NON-NLS-1$
	
	private static final String JfsPrefix = "jfs"; //$NON-NLS-1$
	private static final String JuPrefix  = "ju"; //$NON-NLS-1$
	
	/**
	 * Namespace-to-prefix table shared by doGet, which declares each pair, and qName, which looks
	 * prefixes up; a URI given to qName only gets its intended prefix if its namespace, including
	 * the trailing '#' or '/', is a key here.
	 */
	private static final Map<String, String> PREFIX_BY_NS = Collections.synchronizedMap(new HashMap<String, String>());
	static {
		PREFIX_BY_NS.put("http://purl.org/dc/terms/", "dc"); //$NON-NLS-1$ //$NON-NLS-2$
		PREFIX_BY_NS.put("http://www.w3.org/1999/02/22-rdf-syntax-ns#", "rdf"); //$NON-NLS-1$ //$NON-NLS-2$
		PREFIX_BY_NS.put(JfsNs, JfsPrefix);
		PREFIX_BY_NS.put(JuNs, JuPrefix);
	}
	
	private static final String INDENT = "\t"; //$NON-NLS-1$
	/**
	 * Newline plus three tabs, putting each child of an entry on its own line one tab deeper than
	 * the two tabs written before the entry.
	 */
	private static final String NEWINDENT3 = "\n\t\t\t"; //$NON-NLS-1$
	private static final String NEWLINE = "\n"; //$NON-NLS-1$
	
	private static final String EL_RDF = "rdf:RDF"; //$NON-NLS-1$
	
	private static final String EL_ADMIN_HOME_ENTRIES = "jfs:AdminHomeEntries"; //$NON-NLS-1$
	
	private static final String EL_ENTRY = "jfs:entry"; //$NON-NLS-1$
	private static final String EL_HREF = "jfs:href"; //$NON-NLS-1$
	
	private static final String EL_ICON = "ju:icon"; //$NON-NLS-1$
	private static final String EL_USAGE = "ju:usage"; //$NON-NLS-1$
	
	private static final String EL_VISIBILITY = "ju:visibility"; //$NON-NLS-1$
	private static final String EL_PERMISSION = "jfs:permission"; //$NON-NLS-1$
	
	private static final String USAGE_ACTION = "http://galbenia.net/ns/ui/usage#action"; //$NON-NLS-1$
	
	private static final String EL_PROMOTED = "ju:promoted"; //$NON-NLS-1$
	
	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		// Set before anything is written to the output stream, so they still reach the response
		// headers.
		resp.setContentType("application/rdf+xml"); //$NON-NLS-1$
		resp.setCharacterEncoding("utf-8"); //$NON-NLS-1$
		
		XmlWriter writer = new XmlWriter(resp.getOutputStream());
		try {
			writer.startDocument();
			
			writer.startElement(EL_RDF);
			
			// HashMap order, so the namespace declarations come out in no fixed order; they are
			// declared right after the root element is started, ahead of every prefixed name
			// below.
			for (Iterator<Map.Entry<String, String>> iter = PREFIX_BY_NS.entrySet().iterator(); iter.hasNext(); )
			{
				Map.Entry<String, String> entry = iter.next();
				writer.startPrefixMapping(entry.getValue(), entry.getKey());
			}
			
			// Write the content
			writer.ignorableWhitespace(NEWLINE);
			
			writer.ignorableWhitespace(INDENT);
			
			writer.startElement(EL_ADMIN_HOME_ENTRIES);
			
			writer.ignorableWhitespace(NEWLINE);
			
			// Arguments are path, title key, description key, icon path, promoted, adminOnly: only
			// the first link is promoted, and the first and fourth get the admin-only visibility
			// block. The fourth path already contains ://, so toPublicURL leaves it unchanged.
			addActionLink(writer, "/admin#action=com.ibm.team.process.editProjectArea&itemId=new", "AdminHomeServlet.createProjectActionTitle", "AdminHomeServlet.createProjectActionDesc", "/web/com.ibm.team.rtc.web/graphics/icons/create-projarea_obj.gif", true, true, req);		 //$NON-NLS-1$
			addActionLink(writer, "/admin#action=jazz.viewPage&id=com.ibm.team.process.ProjectAreaManagement", "AdminHomeServlet.manageProjectsActionTitle", "AdminHomeServlet.manageProjectsActionDesc" , "/web/com.ibm.team.rtc.web/graphics/icons/manage-all-projs_obj.gif", false, false, req); //$NON-NLS-1$
			addActionLink(writer, "/web#action=jazz.viewPage&id=com.ibm.team.process.projectAreaList", "AdminHomeServlet.allProjectsActionTitle", "AdminHomeServlet.allProjectsActionDesc" , "/web/com.ibm.team.rtc.web/graphics/icons/all-proj-dash_obj.gif", false, false, req); //$NON-NLS-1$
			addActionLink(writer, "http://www.ibm.com/support/knowledgecenter/SSYMRC_6.0.0/com.ibm.jazz.platform.doc/topics/tcreateprojarea.html", "AdminHomeServlet.aboutCreatingActionTitle", "AdminHomeServlet.aboutCreatingActionDesc" , "/web/com.ibm.team.rtc.web/graphics/icons/info_obj.gif", false, true, req); //$NON-NLS-1$
			
			// Plain entries carry only a link and a localized title, with no description, icon or
			// flags.
			addEntry(writer, "/admin#action=jazz.viewPage&id=com.ibm.team.repository.server", "AdminHomeServlet.applicationLinkTitle", req); //$NON-NLS-1$
			addEntry(writer, "/admin#action=jazz.viewPage&id=com.ibm.team.repository.users", "AdminHomeServlet.usersLinkTitle", req); //$NON-NLS-1$
			addEntry(writer, "/admin#action=jazz.viewPage&id=com.ibm.team.process.ProjectAreaManagement", "AdminHomeServlet.projectsLinkTitle", req); //$NON-NLS-1$
			addEntry(writer, "/admin#action=jazz.viewPage&id=com.ibm.team.process.ProcessTemplateManagement", "AdminHomeServlet.templatesLinkTitle", req); //$NON-NLS-1$
			addEntry(writer, "/admin#action=jazz.viewPage&id=com.ibm.team.reports.reportsManagementPage", "AdminHomeServlet.reportsLinkTitle", req); //$NON-NLS-1$		
			
			writer.ignorableWhitespace(INDENT);
			
			writer.endElement(EL_ADMIN_HOME_ENTRIES);
			
			writer.endElement(EL_RDF);
			
			writer.endDocument();
		} catch (SAXException e) {
			resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}
	}
	
	/**
	 * Writes one entry with an href to the public form of path and a title named through
	 * qName(DC.TITLE), indented the same way as addActionLink so both kinds of entry line up.
	 */
	private void addEntry(XmlWriter writer, String path, String titleKey, HttpServletRequest request) throws SAXException {
		writer.ignorableWhitespace(INDENT);
		
		writer.ignorableWhitespace(INDENT);
		
		writer.startElement(EL_ENTRY);
		
		writer.ignorableWhitespace(NEWINDENT3);
		
		List<XmlWriter.Attribute> attrs = attr(RDF.RESOURCE, toPublicURL(path), false);
		writer.startElement(JfsNs, EL_HREF, EL_HREF, attrs);
		
		writer.endElement(EL_HREF);
		
		writer.ignorableWhitespace(NEWINDENT3);
		
		writer.startElement(qName(DC.TITLE));
		
		// Looks the key up against every locale the client accepts, in the request's preference
		// order, and escapes the text so markup characters in a translation cannot break the
		// document.
		writer.characters(XmlUtil.xmlSafe(Messages.getClientString(titleKey, request.getLocales())));
		
		writer.endElement(qName(DC.TITLE));
		
		writer.ignorableWhitespace(INDENT);
		
		writer.ignorableWhitespace(INDENT);
		
		writer.endElement(EL_ENTRY);
	}
	
	/**
	 * Extends the addEntry layout with a description, an icon resource and a usage marker, then
	 * optional parts: promoted adds a promoted element with text true, adminOnly adds a visibility
	 * element holding two permission names. Example: promoted false and adminOnly true yields
	 * href, title, description, icon, usage and visibility, in that order.
	 */
	private void addActionLink(XmlWriter writer, String path, String titleKey, String descKey, String iconPath, boolean promoted, boolean adminOnly, HttpServletRequest request) throws SAXException {
		writer.ignorableWhitespace(INDENT);
		
		writer.ignorableWhitespace(INDENT);
		
		writer.startElement(EL_ENTRY);
		
		writer.ignorableWhitespace(NEWINDENT3);
		
		List<XmlWriter.Attribute> attrs = attr(RDF.RESOURCE, toPublicURL(path), false);
		writer.startElement(JfsNs, EL_HREF, EL_HREF, attrs);
		
		writer.endElement(EL_HREF);
		
		writer.ignorableWhitespace(NEWINDENT3);
		
		writer.startElement(qName(DC.TITLE));
		
		writer.characters(XmlUtil.xmlSafe(Messages.getClientString(titleKey, request.getLocales())));
		
		writer.endElement(qName(DC.TITLE));
		
		writer.ignorableWhitespace(NEWINDENT3);
		
		writer.startElement(qName(DC.DESCRIPTION));
		
		writer.characters(XmlUtil.xmlSafe(Messages.getClientString(descKey, request.getLocales())));
		
		writer.endElement(qName(DC.DESCRIPTION));
		
		writer.ignorableWhitespace(NEWINDENT3);
		
		// The icon path is relative, so it is made absolute the same way as the link target.
		attrs = attr(RDF.RESOURCE, toPublicURL(iconPath), false);
		writer.startElement(JuNs, EL_ICON, EL_ICON, attrs);
		
		writer.endElement(EL_ICON);
		
		writer.ignorableWhitespace(NEWINDENT3);
		
		attrs = attr(RDF.RESOURCE, USAGE_ACTION, false);
		writer.startElement(JuNs, EL_USAGE, EL_USAGE, attrs);
		
		writer.endElement(EL_USAGE);
		
		if (promoted) {
			writer.ignorableWhitespace(NEWINDENT3);
			
			writer.startElement(EL_PROMOTED);
			
			writer.characters("true"); //$NON-NLS-1$
			
			writer.endElement(EL_PROMOTED);
		}
		
		if (adminOnly) {
			writer.ignorableWhitespace(NEWINDENT3);
			
			writer.startElement(EL_VISIBILITY);
			
			// Each permission goes on its own line, one tab deeper than the visibility element.
			writer.ignorableWhitespace(NEWINDENT3);
			writer.ignorableWhitespace(INDENT);
			writer.startElement(EL_PERMISSION);
			writer.characters("JazzAdmins"); //$NON-NLS-1$
			writer.endElement(EL_PERMISSION);
			
			writer.ignorableWhitespace(NEWINDENT3);
			writer.ignorableWhitespace(INDENT);
			writer.startElement(EL_PERMISSION);
			writer.characters("JazzProjectAdmins"); //$NON-NLS-1$
			writer.endElement(EL_PERMISSION);
			
			writer.endElement(EL_VISIBILITY);
		}
		
		writer.ignorableWhitespace(INDENT);
		
		writer.ignorableWhitespace(INDENT);
		
		writer.endElement(EL_ENTRY);
	}
	
	/**
	 * Builds a one-attribute list named by qName(uri); the value goes through XmlUtil.xmlSafe only
	 * when safe is true, otherwise it is used as given.
	 */
	private static List<XmlWriter.Attribute> attr(URI uri, String value, boolean safe) {
		List<XmlWriter.Attribute> attrs = new ArrayList<XmlWriter.Attribute>();
		attrs.add(new XmlWriter.Attribute(qName(uri), safe ? XmlUtil.xmlSafe(value) : value));
		return attrs;
	}
	
	/**
	 * Splits at the last '#', or at the last '/' when there is no '#', keeping the separator in
	 * the namespace part. Example: a URI ending in terms/title splits into a namespace ending in
	 * terms/ and the local name title, giving dc:title when that namespace maps to dc. With
	 * neither separator the index stays -1, the namespace is empty and the whole string becomes
	 * the local name.
	 */
	private static String qName(URI uri) {
		String uriString = uri.toString();
		
		int index = uriString.lastIndexOf('#');
		if (index == -1) {
			index = uriString.lastIndexOf('/');
		}
		
		String ns = uriString.substring(0, index + 1);
		String localName = uriString.substring(index + 1);
		
		String prefix = PREFIX_BY_NS.get(ns);
		return new StringBuilder().append(prefix).append(':').append(localName).toString();
	}
	/**
	 * Anything containing :// counts as absolute and is returned unchanged; anything else is
	 * appended directly to the front-side URL with no slash added, so relative paths are passed
	 * starting with '/'.
	 */
	private static String toPublicURL(String path) {
		if (path.indexOf("://") != -1) { //$NON-NLS-1$
			// Path is already a full URL
			return path;
		} else {
			// Convert the path to a public URL
			return BootstrapProperties.getFrontsideUrl() + path;
		}
	}
}
