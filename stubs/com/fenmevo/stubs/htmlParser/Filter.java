// Stand-in for the browser-side binding class Filter (package com.fenmevo.stubs.htmlParser) of the rich-text editor CKEditor.
// The binding declares the editor's script API for Java code that is translated to JavaScript and run
// in a browser. This stand-in declares only the classes, fields and methods that the program's files
// use; the methods are native declarations, with no body on the JVM.
package com.fenmevo.stubs.htmlParser;

public class Filter {
	/** Returns the node to write in place of the given one. */
	public interface IRuleFunction extends com.ibm.jdojo.lang.IJSFunction {
		public com.fenmevo.stubs.htmlParser.Node apply(com.fenmevo.stubs.htmlParser.Node node);
	}

	public static class Rules {
		public Rules() {
		}
		/** elements: the rule for each element, keyed by tag name. */
		public native com.fenmevo.stubs.htmlParser.Filter.Rules elements(com.ibm.jdojo.util.JSMap<com.fenmevo.stubs.htmlParser.Filter.IRuleFunction> elements);
	}

	public native void addRules(com.fenmevo.stubs.htmlParser.Filter.Rules rules);
}
