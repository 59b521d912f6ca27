/*
 * Static helpers that find a node's neighbours within one owner's ordered node list, locating the
 * node's position with dojo.indexOf.
 */
package com.ibm.team.tempo.shared.client;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.lang.DojoObject;

public class OwnerNodeListUtil extends DojoObject {

    public static GraphNode getNextFreeNode(GraphNode graphNode, GraphNode[] ownerNodeList) {
        GraphNode nextFreeNode = null;
        // Only nodes with positive slack look ahead; the first later node in the list with no
        // unprocessed predecessors is returned, otherwise null.
        if (graphNode.getSlack() > 0) {
            int index = dojo.indexOf(ownerNodeList, graphNode);
            for (int i = index + 1; i < ownerNodeList.length; i++) {
                GraphNode nextOwnerNode = ownerNodeList[i];
                if (nextOwnerNode.getUnprocessedPredecessors() > 0) {
                    // still waiting on predecessors
                } else {
                    nextFreeNode = nextOwnerNode;
                    break;
                }
            }
        }
        return nextFreeNode;
    }

    public static GraphNode getPreviousOwnerNode(GraphNode graphNode, GraphNode[] ownerNodeList) {
        GraphNode previousOwnerNode = null;
        if (graphNode != null) {
            int index = dojo.indexOf(ownerNodeList, graphNode);
            // The first node in the list, or a node not found (index -1), has no previous node and
            // yields null.
            if (index > 0) {
                previousOwnerNode = ownerNodeList[index - 1];
            }
        }
        return previousOwnerNode;
    }

    public static GraphNode getNextOwnerNode(GraphNode graphNode, GraphNode[] ownerNodeList) {
        GraphNode nextOwnerNode = null;
        if (graphNode != null) {
            int index = dojo.indexOf(ownerNodeList, graphNode);
            // A node not found gives index -1, so the first list element is returned; the last
            // element yields null.
            if (index + 1 < ownerNodeList.length) {
                nextOwnerNode = ownerNodeList[index + 1];
            }
        }
        return nextOwnerNode;
    }
}
