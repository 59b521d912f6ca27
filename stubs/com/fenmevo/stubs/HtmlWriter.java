// Stand-in for the browser-side binding class HtmlWriter (package com.fenmevo.stubs) of the rich-text editor CKEditor.
// The binding declares the editor's script API for Java code that is translated to JavaScript and run
// in a browser. This stand-in declares only the classes, fields and methods that the program's files
// use; the methods are native declarations, with no body on the JVM.
package com.fenmevo.stubs;

public class HtmlWriter {
	public String indentationChars;
	public String lineBreakChars;
	public native void setRules(String tagName, com.fenmevo.stubs.HtmlWriter.RuleData rules);

	/** How the writer lays out a tag: indent, breakBeforeOpen, breakAfterOpen, breakBeforeClose, breakAfterClose. */
	public static class RuleData {
		public RuleData(boolean indent, boolean breakBeforeOpen, boolean breakAfterOpen, boolean breakBeforeClose, boolean breakAfterClose) {
		}
	}
}
