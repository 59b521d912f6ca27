package com.ibm.team.dashboard.service.internal.iwidget;

import java.util.Collection;
import java.util.HashMap;

import javax.xml.xpath.XPathConstants;

import net.galbenia.ajax.internal.util.XmlExtractor;

import org.w3c.dom.Node;

/**
 * Holds the items of one iw:itemSet keyed by item id. values and readOnly are always filled
 * together, so they hold the same keys.
 */
public class ItemSet {
	
	static Boolean READONLY_DEFAULT = false;
	
	static XmlExtractor<String> ID       = XmlExtractor.stringExtractor("@id", IWidgetSpecification.NAMESPACE);
	static XmlExtractor<String> VALUE    = XmlExtractor.stringExtractor("@value", IWidgetSpecification.NAMESPACE);
	static XmlExtractor<Boolean> READONLY = XmlExtractor.booleanExtractor("@readOnly", IWidgetSpecification.NAMESPACE);
	

	final HashMap<String, String>  values   = new HashMap<String, String>();
	final HashMap<String, Boolean> readOnly = new HashMap<String, Boolean>();
	
	
	public ItemSet(Node setNode) {
		
		// The extractor is run only to fill the maps, one iw:item child of setNode at a time. A
		// repeated item id overwrites the earlier entry.
		new XmlExtractor<ItemSet>("iw:item", XPathConstants.NODESET, IWidgetSpecification.NAMESPACE) {
			
			protected Object convertNode(Node node) {
				String id = ItemSet.ID.extract(node);
				ItemSet.this.values.put(id, ItemSet.VALUE.extract(node));
				// An item without a readOnly attribute is treated as writable.
				ItemSet.this.readOnly.put(id, ItemSet.READONLY.extract(node, ItemSet.READONLY_DEFAULT));
				return null;
			}
		}.extract(setNode);	
	}


	public Collection<String> getItemIds()         { return values.keySet(); }
	public String             getItemValue(String id)  { return values.get(id); }
	public boolean isItemReadOnly(String id) { return readOnly.get(id); }

}
