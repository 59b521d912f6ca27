/*
 * Removes all children of a DOM node, one first child at a time, and does nothing for null.
 */
package com.ibm.team.rtc.foundation.web.ui.util;

import com.ibm.jdojo.dom.Node;
import com.ibm.jdojo.lang.DojoObject;

public class NodeUtils extends DojoObject
{
    public static void empty(Node node)
    {
        if(node == null)
        {
            return;
        }
        while(node.hasChildNodes())
        {
            node.removeChild(node.firstChild);
        }
    }
}
