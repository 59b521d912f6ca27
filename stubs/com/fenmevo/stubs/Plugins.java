// Stand-in for the browser-side binding class Plugins (package com.fenmevo.stubs) of the rich-text editor CKEditor.
// The binding declares the editor's script API for Java code that is translated to JavaScript and run
// in a browser. This stand-in declares only the classes, fields and methods that the program's files
// use; the methods are native declarations, with no body on the JVM.
package com.fenmevo.stubs;

public class Plugins {
	/** A plugin: CKEditor calls onLoad once, then init and afterInit for each editor that uses it. */
	public interface ICKEditorPlugin {
		public void onLoad();
		public void init(com.fenmevo.stubs.Editor editor);
		public void afterInit(com.fenmevo.stubs.Editor editor);
	}

	public native void add(String name, com.fenmevo.stubs.Plugins.ICKEditorPlugin plugin);
}
