// Stand-in for the browser-side binding class Config (package com.fenmevo.stubs) of the rich-text editor CKEditor.
// The binding declares the editor's script API for Java code that is translated to JavaScript and run
// in a browser. This stand-in declares only the classes, fields and methods that the program's files
// use; the methods are native declarations, with no body on the JVM.
package com.fenmevo.stubs;

public class Config {
	public Config() {
	}
	public boolean autoParagraph;
	public int baseFloatZIndex;
	public boolean browserContextMenuOnCtrl;
	public String customConfig;
	public boolean disableNativeSpellChecker;
	public int enterMode;
	public boolean fillEmptyBlocks;
	public int floatSpaceDockedOffsetY;
	public int floatSpacePinnedOffsetY;
	public boolean forceEnterMode;
	public String plugins;
	public String removePlugins;
	public int tabSpaces;
	public com.fenmevo.stubs.Config.Toolbar[] toolbar;
	public String uiColor;

	/** A named group of toolbar items. */
	public static class Toolbar {
		public String name;
		public String[] items;
		public Toolbar(String name, String[] items) {
		}
	}
}
