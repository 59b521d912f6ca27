// Stand-in for the browser-side binding class Walker (package com.fenmevo.stubs.dom) of the rich-text editor CKEditor.
// The binding declares the editor's script API for Java code that is translated to JavaScript and run
// in a browser. This stand-in declares only the classes, fields and methods that the program's files
// use; the methods are native declarations, with no body on the JVM.
package com.fenmevo.stubs.dom;

public class Walker {
	public Walker(com.fenmevo.stubs.dom.Range range) {
	}
	/** Decides which nodes the walk stops at. */
	public com.fenmevo.stubs.dom.Walker.IEvaluator evaluator;

	public interface IEvaluator extends com.ibm.jdojo.lang.IJSFunction {
		public boolean evaluate(com.fenmevo.stubs.dom.Node node);
	}

	public native com.fenmevo.stubs.dom.Node previous();
}
