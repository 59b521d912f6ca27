/*
 * Parses an iWidget XML definition from a stream into its id, mode, language, supported modes and
 * an optional attributes item set. Namespace-aware XPath extractors read each value during
 * construction, and any parse or extraction failure is rethrown as a RuntimeException. main parses
 * a file named on the command line and prints the result.
 */
package com.ibm.team.dashboard.service.internal.iwidget;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.StringTokenizer;

import javax.xml.xpath.XPathConstants;

import net.galbenia.ajax.internal.util.XmlExtractor;
import net.galbenia.ajax.internal.util.XmlNamespaceContext;
import net.galbenia.ajax.internal.util.XmlSupport;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class IWidgetSpecification {

	public static enum Mode {
		VIEW("view"),
		EDIT("edit"),
		HELP("help");
		
		private final String name;
		
		public String toString() {
			return this.name;
		}
		
		/**
		 * Overloads rather than overrides equals, so it compares the mode's name to the string
		 * exactly and case-sensitively: VIEW.equals("view") is true, but "View" or null gives
		 * false.
		 */
		public boolean equals(String mode) {
			if(mode == null) {
				return false;
			}
			if(this.name.compareTo(mode) == 0) {
				return true;
			}
			return false;
		}
		
		private Mode(String name) {
			this.name = name;
		}
	}
	
	
	/**
	 * Binds the iw prefix used in every XPath expression below to the iWidget namespace URI.
	 */
	public static XmlNamespaceContext NAMESPACE = new XmlNamespaceContext("iw", "http://www.ibm.com/xmlns/prod/iWidget");
	
	static XmlExtractor<String> ID                 = XmlExtractor.stringExtractor("//iw:iwidget/@id", NAMESPACE);
	static XmlExtractor<String> NAME               = XmlExtractor.stringExtractor("//iw:iwidget/@name", NAMESPACE);
	static XmlExtractor<String> MODE               = XmlExtractor.stringExtractor("//iw:iwidget/@mode", NAMESPACE);
	static XmlExtractor<String> SUPPORTED_MODES    = XmlExtractor.stringExtractor("//iw:iwidget/@supportedModes", NAMESPACE);
	static XmlExtractor<String> LANG               = XmlExtractor.stringExtractor("//iw:iwidget/@lang", NAMESPACE);
	
	
	final String                          id;
	final String                          mode;
	final String                          lang;
	final ItemSet                         attributes;
	final Collection<String>              supportedModes;
	
	
	public IWidgetSpecification(InputStream is) {
		
		try {
			Document doc = XmlSupport.parse(is);
			String name = NAME.extract(doc);
			String id = ID.extract(doc);
			// The name attribute stands in for a missing id; if both are missing, id stays null.
			if (id==null && name != null) {
				this.id = name;
			} else {
				this.id = id;
			}
			this.mode  = MODE.extract(doc);
			this.lang = LANG.extract(doc);
			this.attributes = findAttributes(doc);
			this.supportedModes = getSupportedModes(doc);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
	
	
	public Collection<String> getSupportedModes() { return supportedModes; }
	public String             getId()             { return id; }
	public String             getMode()           { return mode; }
	public String             getLang()           { return lang; }
	public ItemSet            getAttributes()     { return attributes; }
	
	
	public String toString() {
		StringBuffer sb = new StringBuffer();

		sb.append("IWidgetSpecification\n");
		sb.append("      id              : " + getId() + "\n");
		sb.append("      mode            : " + getMode() + "\n");
		sb.append("      lang            : " + getLang() + "\n");
		
		sb.append("      supportedModes  : ");
		boolean first = true;
		// Modes are joined with ", " and no leading separator, so ["view","edit"] prints as "view,
		// edit".
		for (String mode : getSupportedModes()) {
			if (!first) sb.append(", ");
			sb.append(mode);
			first = false;
		}
		sb.append("\n");
				
		ItemSet itemSet = getAttributes();
		// Guards against findAttributes returning null when the widget has no attributes item set.
		if (itemSet != null) {
			sb.append("  ItemSet - attributes\n");
			for (String id : itemSet.getItemIds()) {
				sb.append("     " + id + "  -  " + itemSet.getItemValue(id) + "  -  " + itemSet.isItemReadOnly(id) + "\n");
			}
		}

		return sb.toString();
	}
	
	
	static Collection<String> getSupportedModes(Document doc) {
		
		ArrayList<String> modes = new ArrayList<String>();
		
		String supportedModes = SUPPORTED_MODES.extract(doc);
		// A missing supportedModes attribute yields an empty list, not null.
		if (supportedModes == null) return modes;
		// Splits on spaces; StringTokenizer skips empty tokens, so "view  edit" yields
		// ["view","edit"].
		StringTokenizer tok = new StringTokenizer(supportedModes, " ");
		while (tok.hasMoreTokens()) {
			modes.add(tok.nextToken());
		}
		return modes;
	}
	


	static ItemSet findAttributes(Document doc) {
		
		// Each matching node is converted into an ItemSet by convertNode, so the extracted list
		// holds ItemSets and not raw nodes.
		XmlExtractor<List<ItemSet>> ATTRIBUTES =
			new XmlExtractor<List<ItemSet>>("//iw:iwidget/iw:itemSet[@id=\"attributes\"]", XPathConstants.NODESET, NAMESPACE) {
				protected Object convertNode(Node node) {
					return new ItemSet(node);
				}
			};
		
		List<ItemSet> list =  ATTRIBUTES.extract(doc);
		// Returns null when no itemSet with id "attributes" exists; when several match, only the
		// first is used.
		if  (list.isEmpty()) return null;
		return (ItemSet)(list.get(0));
	}

	public static void main(String[] args) {
		if (args.length < 1) {
			System.out.println("Usage: IWigetSpecification filename");
			return;
		}
		
		try {
			FileInputStream fis = new FileInputStream(args[0]);
			IWidgetSpecification iw = new IWidgetSpecification(fis);
			System.out.println(iw);
		} catch (Exception e) {
			System.out.println("ERRROR: " + e.getMessage());
		}
		
	}
}
