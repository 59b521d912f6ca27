/*
 * Describes one piece of scanned DOM text as a node in a singly linked chain: each segment keeps
 * its node, the node path, optional anchor, plain text and separator or cursor flags, and
 * constructing a segment appends it after the given previous one.
 */
package com.ibm.team.workitem.web.ui.internal.view.linkdetection;

import com.ibm.jdojo.dom.HTMLAnchorElement;
import com.ibm.jdojo.dom.Node;
import com.ibm.jdojo.lang.DojoObject;

public class Segment extends DojoObject{
    
        public Node[] path;
        
        public Node node;
        
        public HTMLAnchorElement linkElement;
        
        public boolean isSeparator;
        
        public boolean isCursor;
        
        public String plainText;
        
        public Segment next;

        public Segment(Node[] path, Node node, HTMLAnchorElement linkElement, String plainText, Segment previousSegment, boolean isSeparator, boolean isCursor){
            this.path = path;
            this.node = node;
            this.isSeparator = isSeparator;
            this.plainText = plainText;
            // A new segment is the tail until a later segment names it as previousSegment.
            this.next = null;
            this.isCursor = isCursor;
            this.linkElement = linkElement;

            // Passing null starts a new chain; otherwise any existing next link of previousSegment
            // is overwritten by this segment.
            if(previousSegment != null){
                previousSegment.next = this;
            }
        }
        
    };
