/*
 * Builds a blog-post list entry from an Atom entry node. After the base class has parsed the
 * common fields, it reads optional snx elements and adds properties for the comment count, the
 * visit count, a community subtype, the container id and the handle. A count is added only when
 * its node exists and its text parses as an int. A string is added only when its node exists and
 * its text is non-empty.
 */
package com.ibm.team.social.lotus.connections;

import com.ibm.team.social.common.JTextUtil;
import com.ibm.team.social.lotus.connections.xml.XmlNamespaceManager;
import com.ibm.team.social.lotus.connections.xml.XmlNode;

public class LCBlogEntry extends LCListEntry
{

    public LCBlogEntry(XmlNode entry, XmlNamespaceManager nsmng, String type) throws Exception
    {
        super(entry, nsmng, type);

        XmlNode node;
        node = entry.selectSingleNode("./snx:rank[@scheme='http://www.ibm.com/xmlns/prod/sn/comment']", nsmng);
        if (node != null)
        {
            // The one-element array is the out parameter for TryParse; the property is added only
            // when TryParse returns true, so non-numeric text leaves commentsCount unset.
            int[] commentsCount = new int[1];
            if (LCUtil.TryParse(node.getInnerText(), commentsCount))
            {
                addProperty("commentsCount", Integer.valueOf(commentsCount[0]));
            }
        }

        node = entry.selectSingleNode("./snx:rank[@scheme='http://www.ibm.com/xmlns/prod/sn/hit']", nsmng);
        if (node != null)
        {
            int[] visitsCount = new int[1];
            if (LCUtil.TryParse(node.getInnerText(), visitsCount))
            {
                addProperty("visitsCount", Integer.valueOf(visitsCount[0]));
            }
        }

        node = entry.selectSingleNode("./snx:containertype", nsmng);
        // Only a container type of exactly "0" marks the entry as a community blog; any other
        // value adds no subType.
        if (node != null && "0".equals(node.getInnerText()))
        {
            addProperty("subType", "communities:blogs");
        }

        node = entry.selectSingleNode("./snx:containerid", nsmng);
        if (node != null && !JTextUtil.IsNullOrEmpty(node.getInnerText()))
        {
            addProperty("containerId", node.getInnerText());
        }

        node = entry.selectSingleNode("./snx:handle", nsmng);
        if (node != null && !JTextUtil.IsNullOrEmpty(node.getInnerText()))
        {
            addProperty("private_prop_handle", node.getInnerText());
        }
    }


}
