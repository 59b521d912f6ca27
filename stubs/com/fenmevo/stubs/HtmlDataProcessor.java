// Stand-in for the browser-side binding class HtmlDataProcessor (package com.fenmevo.stubs) of the rich-text editor CKEditor.
// The binding declares the editor's script API for Java code that is translated to JavaScript and run
// in a browser. This stand-in declares only the classes, fields and methods that the program's files
// use; the methods are native declarations, with no body on the JVM.
package com.fenmevo.stubs;

public class HtmlDataProcessor {
	public com.fenmevo.stubs.htmlParser.Filter htmlFilter;
	public com.fenmevo.stubs.HtmlWriter writer;
}
