/*
 * Holds ContextBinding, a bean describing one binding in a module that sorts by book order.
 */
package com.ibm.rdm.fronting.server.rrs.publish.internal;

public class PubModules extends PubResourceBase {

	static public class ContextBinding implements Comparable<ContextBinding> {
		public String title;
		public String parentUrl;
		public String moduleUrl;
		public String section;
		public int bookOrder = -1;
		public String depth;
		public String identifier;
		public String url;
		public String coreUrl;
		public String coreTag;
		public String isHeading;
		public String artifactFormat;
        
        @Override
        public int compareTo(ContextBinding o) {
            // Explicit comparisons order by ascending bookOrder without subtraction, so extreme
            // values cannot overflow; the default -1 sorts before any non-negative order.
            if( bookOrder > o.bookOrder){
                return 1;
            } else if( bookOrder < o.bookOrder ) {
                return -1;
            }
            return 0;
        }
	}
}
