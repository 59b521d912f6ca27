// Stand-in for the browser-side binding class CkEditor (package com.fenmevo.stubs) of the rich-text editor CKEditor.
// The binding declares the editor's script API for Java code that is translated to JavaScript and run
// in a browser. This stand-in declares only the classes, fields and methods that the program's files
// use; the methods are native declarations, with no body on the JVM.
package com.fenmevo.stubs;

public class CkEditor {
	/** Modifier flags that are added to a key code. */
	public static final int CTRL = 0x110000;
	public static final int SHIFT = 0x220000;
	public static final int ALT = 0x440000;
	/** The enter mode that makes Enter insert a line break. */
	public static final int ENTER_BR = 2;
	/** The node type of an element, as the DOM numbers it. */
	public static final int NODE_ELEMENT = 1;

	public static boolean disableAutoInline;
	public static com.fenmevo.stubs.dom.Document document;
	public static com.fenmevo.stubs.Env env;
	public static com.fenmevo.stubs.Plugins plugins;
	public static com.fenmevo.stubs.Skin skin;
	public static com.fenmevo.stubs.Tools tools;
	public static native com.fenmevo.stubs.Editor inline(Object element, com.fenmevo.stubs.Config config);
}
