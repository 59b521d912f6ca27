// Stand-in for the browser-side binding class Gadget (package jazz.opensocial): the widget that
// embeds an OpenSocial gadget in a page. The binding declares browser API for Java code that is
// translated to JavaScript and run in a browser. This stand-in declares only the classes, fields
// and constructors that the program's files use; it has no behaviour of its own on the JVM.
package jazz.opensocial;

public class Gadget extends com.ibm.jdojo.dijit._Widget {
	public com.ibm.jdojo.dom.HTMLIFrameElement _iFrame;
	public Gadget(jazz.opensocial.Gadget.GadgetParameters params) {
	}

	public interface IParameters {
	}

	public static class GadgetParameters extends com.ibm.jdojo.dijit._Widget._WidgetParameters {
		public String url;
		public com.ibm.jdojo.base.Deferred.IDeferredHandler<String> onTitle;
		public Object prefs;
	}
}
