// Stand-in for the browser-side binding class HoverMenu (package net.galbenia.ajax.ui.internal): a
// menu that opens while the pointer rests on its button node. The binding declares browser API for
// Java code that is translated to JavaScript and run in a browser. This stand-in declares only the
// members that the program's files use; the methods are native declarations, with no body on the JVM.
package net.galbenia.ajax.ui.internal;

public class HoverMenu extends com.ibm.jdojo.dijit._Widget {
	/** button: the node that opens the menu. */
	public HoverMenu(net.galbenia.ajax.ui.internal.HoverMenu.HoverMenuConstructorParameters params, com.ibm.jdojo.dom.HTMLElement button) {
	}

	public static class HoverMenuConstructorParameters {
		public HoverMenuConstructorParameters() {
		}
		/** Builds the menu when it first opens. */
		public com.ibm.jdojo.base.Deferred.IDeferredHandler<?> menuProvider;
		public boolean showCaret;
		/** true: the menu built once is kept for later openings. */
		public boolean cacheMenu;
		public boolean stopClick;
		/** The CSS class that the button carries while the menu is open. */
		public String buttonMenuOpenClass;
	}
}
