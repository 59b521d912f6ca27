/*
 * Builds a bookmark list entry from an Atom entry. After the base parsing, it stores the href of
 * the first link without a rel attribute, when one exists, as the "url" property.
 */
package com.ibm.team.social.lotus.connections;

import com.ibm.team.social.lotus.connections.xml.XmlNamespaceManager;
import com.ibm.team.social.lotus.connections.xml.XmlNode;

public class LCBookmarkEntry extends LCListEntry
{

    public LCBookmarkEntry(XmlNode entry, XmlNamespaceManager nsmng, String type) throws Exception
    {
        super(entry, nsmng, type);

        XmlNode node;
        node = entry.selectSingleNode("./atom:link[not(@rel)]/@href", nsmng);
        if (node != null)
        {
            String url = node.getValue();
            addProperty("url", url);
        }

    }
}
