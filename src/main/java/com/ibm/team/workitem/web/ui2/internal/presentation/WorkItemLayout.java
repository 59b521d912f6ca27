package com.ibm.team.workitem.web.ui2.internal.presentation;

import com.ibm.jdojo.dom.Node;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.util.JSMap;

/**
 * Type definition for the work item presentation model.
 *     TODO: replace w/more official LDOM type definitions someday
 */
public class WorkItemLayout extends DojoObject {
    
    /**
     * When hasDeferredLabel is set, labelSpan's children are removed once the link types load.
     */
    public static class DisplaySpec {
        public boolean hasDeferredLabel;
        public Node labelSpan;
        public String partId;
    }
    
    public static class Presentation {
        public String attributeLabel;
        public DisplaySpec displaySpec;
        public String widget;
        /**
         * Searched by DTOArray.findProperty. Null makes the endpoint default to "related".
         */
        public JSMap<String>[] properties;
    }
}
