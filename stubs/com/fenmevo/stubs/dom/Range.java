// Stand-in for the browser-side binding class Range (package com.fenmevo.stubs.dom) of the rich-text editor CKEditor.
// The binding declares the editor's script API for Java code that is translated to JavaScript and run
// in a browser. This stand-in declares only the classes, fields and methods that the program's files
// use; the methods are native declarations, with no body on the JVM.
package com.fenmevo.stubs.dom;

public class Range {
	public Range(Object root) {
	}
	public com.fenmevo.stubs.dom.Element root;
	public boolean collapsed;
	public com.fenmevo.stubs.dom.Node endContainer;
	public int endOffset;

	/** The marker nodes (or, from createBookmark2, the node paths) that moveToBookmark restores. */
	public static class CKEditorBookmark {
	}

	@Override
	public native com.fenmevo.stubs.dom.Range clone();
	public native void collapse(boolean toStart);
	public native com.fenmevo.stubs.dom.Range.CKEditorBookmark createBookmark(boolean serializable);
	public native com.fenmevo.stubs.dom.Range.CKEditorBookmark createBookmark2(boolean normalized);
	public native com.fenmevo.stubs.dom.DocumentFragment extractContents(boolean mergeThen);
	public native com.fenmevo.stubs.dom.Element getCommonAncestor(boolean includeSelf, boolean ignoreTextNode);
	public native com.fenmevo.stubs.dom.Element getPreviousNode(com.fenmevo.stubs.dom.Walker.IEvaluator evaluator);
	public native void insertNode(com.fenmevo.stubs.dom.Node node);
	/** bookmark: a CKEditorBookmark from createBookmark or createBookmark2. */
	public native void moveToBookmark(Object bookmark);
	public native void moveToPosition(Object node, int position);
	public native void optimize();
	public native void select();
	public native void selectNodeContents(com.fenmevo.stubs.dom.Node node);
	public native void setEnd(com.fenmevo.stubs.dom.Node endNode, int endOffset);
	public native void setStart(com.fenmevo.stubs.dom.Node startNode, int startOffset);
	public native void setStartAt(com.fenmevo.stubs.dom.Node node, int position);
}
