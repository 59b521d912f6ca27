// Stand-in for the browser-side binding class DomParser (package com.ibm.jdojo.dojox.xml).
// The binding declares browser API (dojo, DOM, dijit and the web UI's script modules) for Java code
// that is translated to JavaScript and run in a browser. This stand-in declares only the classes,
// fields and methods that the program's files use; the methods are native declarations, with no
// body on the JVM.
package com.ibm.jdojo.dojox.xml;

public class DomParser {
	public static native com.ibm.jdojo.dojox.xml.DomParser.DomParserNode parse(String arg);

	public static class DomParserNode {
		public com.ibm.jdojo.dojox.xml.DomParser.DomParserNode[] childNodes;
		public Object nodeName;
		public String nodeValue;
		public native com.ibm.jdojo.dojox.xml.DomParser.DomParserNode[] childrenByName(String arg);
		public native com.ibm.jdojo.dojox.xml.DomParser.DomParserNode[] childrenByNameNS(String arg0, String arg1);
		public native String getAttribute(String arg);
		public native String getAttributeNS(String arg0, String arg1);
		public native com.ibm.jdojo.dojox.xml.DomParser.DomParserNode[] getElementsByTagName(String arg);
		public native com.ibm.jdojo.dojox.xml.DomParser.DomParserNode[] getElementsByTagNameNS(String arg0, String arg1);
	}
}
