/*
 * A list entry of type "search" that maps the entry link to a "url" property and reads component
 * and access-control categories into the "type", "subType" and "visibility" properties.
 */
package com.ibm.team.social.lotus.connections;

import com.ibm.team.social.common.JTextUtil;
import com.ibm.team.social.lotus.connections.xml.XmlNamespaceManager;
import com.ibm.team.social.lotus.connections.xml.XmlNode;

public class LCSearchEntry extends LCListEntry
{
	public LCSearchEntry(XmlNode entry, XmlNamespaceManager nsmng) throws Exception {
		super(entry, nsmng, "search");
	}
	
	protected void setLink(EntryLink link) {
		// Replaces the base link handling entirely: only the href is kept, as "url".
		addProperty("url",link.getHref());
	}

	protected void setCategories(EntryCategory[] categories) {
		// Base category handling runs first, and these properties are added on top of it.
		super.setCategories(categories);
		
        if (categories==null || categories.length==0)
        	return;
        
        for (int i=0; i<categories.length; i++) {
        	EntryCategory cat = categories[i];
        	if ("http://www.ibm.com/xmlns/prod/sn/component".equals(cat.getscheme())) { //$NON-NLS-1$
        		String type = cat.getterm();
        		// A component term containing a colon, such as "x:y", is stored as "subType"; a
        		// plain term such as "x" is stored as "type".
        		if (type.indexOf(':')>=0) { // subtype category
        			addProperty("subType", cat.getterm()); //$NON-NLS-1$
        		} else {
        			addProperty("type", cat.getterm()); //$NON-NLS-1$
        		}
            } else if ("http://www.ibm.com/xmlns/prod/sn/accesscontrolled".equals(cat.getscheme())) { //$NON-NLS-1$
        		String visibility = cat.getterm();
            	// Falls back to the category value when the term is empty. When both are empty, no
            	// visibility is recorded.
            	if (JTextUtil.IsNullOrEmpty(visibility))
            		visibility = cat.getcategory();
                if (!JTextUtil.IsNullOrEmpty(visibility))
                	addProperty("visibility", visibility); //$NON-NLS-1$
            }
        }
	}
}
