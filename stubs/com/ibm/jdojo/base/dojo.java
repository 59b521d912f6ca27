// Stand-in for the browser-side binding class dojo (package com.ibm.jdojo.base).
// The binding declares browser API (dojo, DOM, dijit and the web UI's script modules) for Java code
// that is translated to JavaScript and run in a browser. This stand-in declares only the classes,
// fields and methods that the program's files use; the methods are native declarations, with no
// body on the JVM.
package com.ibm.jdojo.base;

/**
 * Mirrors dojo's static helpers, browser flags, callback interfaces and key codes so the program's
 * Java compiles; every method is native with no library behind it, so calling any of them on the
 * JVM fails with UnsatisfiedLinkError, whereas dojo carries them out in the browser.
 */
public class dojo {
	public static String baseUrl;
	public static com.ibm.jdojo.dom.HTMLDocument doc;
	/**
	 * Nothing here assigns these fields, so on the JVM baseUrl and doc stay null, isBrowser stays
	 * false and the browser version numbers below all read 0. When dojo loads in a browser, it
	 * sets isBrowser to true and gives the matching browser's flag a version number.
	 */
	public static boolean isBrowser;
	public static double isChrome;
	public static double isFF;
	public static double isIE;
	public static double isMozilla;
	public static double isWebKit;
	public static native com.ibm.jdojo.dom.XMLHttpRequest _xhrObj();
	public static native void addClass(Object node, Object classNames);
	public static native void addOnLoad(com.ibm.jdojo.base.ILoadHandler handler);
	public static native <T> T attr(Object node, String name);
	public static native void attr(Object node, String name, Object value);
	public static native com.ibm.jdojo.base.Color blendColors(com.ibm.jdojo.base.Color start, com.ibm.jdojo.base.Color end, double weight);
	public static native com.ibm.jdojo.dom.HTMLElement body();
	public static native <T> T byId(String id);
	public static native <T> T clone(T object);
	public static native com.ibm.jdojo.base.ConnectHandle connect(Object object, Object event, Object method);
	public static native com.ibm.jdojo.base.ConnectHandle connect(Object object, Object event, Object scope, Object method);
	public static native com.ibm.jdojo.base.dojo.Box contentBox(Object node);
	public static native String cookie(String name);
	public static native void cookie(String name, String value, Object properties);
	public static native <T> T create(Object tag);
	public static native <T> T create(Object tag, Object attrs);
	public static native <T> T create(Object tag, Object attrs, Object refNode);
	public static native <T> T create(Object tag, Object attrs, Object refNode, Object position);
	public static native void destroy(Object node);
	public static native void disconnect(com.ibm.jdojo.base.ConnectHandle handle);
	public static native void empty(Object node);
	public static native <T> boolean every(T[] array, com.ibm.jdojo.base.dojo.Selector<T> selector);
	public static native <T> T[] filter(T[] array, com.ibm.jdojo.base.dojo.Selector<T> selector);
	public static native <T> void forEach(T[] array, com.ibm.jdojo.base.dojo.Iterator<T> iterator);
	public static native <T> T fromJson(String json);
	public static native com.ibm.jdojo.dom.CSS2Properties.CSS2Attrs getComputedStyle(Object node);
	public static native String getNodeProp(Object node, String name);
	public static native <T> T getObject(String name);
	public static native boolean hasAttr(Object node, String name);
	public static native boolean hasClass(Object node, String className);
	public static native String hash();
	public static native <T> T hitch(Object scope, Object method);
	public static native <T> int indexOf(T[] array, T value);
	public static native boolean isAndroid();
	public static native boolean isArray(Object value);
	public static native boolean isChrome();
	public static native boolean isDescendant(Object node, Object ancestor);
	public static native boolean isFF();
	public static native boolean isFunction(Object value);
	public static native boolean isIE();
	public static native boolean isIos();
	public static native boolean isMac();
	public static native boolean isObject(Object value);
	public static native boolean isSafari();
	public static native boolean isString(Object value);
	public static native boolean isWebKit();
	public static native <K, V> V[] map(K[] array, com.ibm.jdojo.base.dojo.Mapper<K, V> mapper);
	public static native com.ibm.jdojo.base.dojo.Box marginBox(Object node);
	public static native void mixin(Object target, Object source);
	public static native String moduleUrl(String module, String url);
	public static native String objectToQuery(Object map);
	public static native void place(Object node, Object refNode);
	public static native void place(Object node, Object refNode, Object position);
	public static native com.ibm.jdojo.base.dojo.Coordinates position(Object node);
	public static native com.ibm.jdojo.base.dojo.Coordinates position(Object node, boolean includeScroll);
	public static native void publish(String topic);
	public static native void publish(String topic, Object... args);
	public static native com.ibm.jdojo.base.NodeList query(String selector);
	public static native com.ibm.jdojo.base.NodeList query(String selector, Object root);
	public static native <T> T queryToObject(String query);
	public static native void removeAttr(Object node, String name);
	public static native void removeClass(Object node);
	public static native void removeClass(Object node, Object classNames);
	public static native void replaceClass(Object node, String addClassNames);
	public static native void replaceClass(Object node, String addClassNames, String removeClassNames);
	public static native void require(String module);
	public static native void setObject(String name, Object value);
	public static native boolean some(Object arg0, com.ibm.jdojo.base.dojo.Selector<?> arg1);
	public static native void stopEvent(Object event);
	public static native <T> T style(Object node, Object style);
	public static native void style(Object node, Object style, Object value);
	public static native com.ibm.jdojo.base.dojo.SubscribeHandle subscribe(String topic, Object scope, Object listener);
	public static native String toJson(Object object, boolean prettyPrint);
	public static native void toggleClass(Object node, String classNames);
	public static native void toggleClass(Object node, String classNames, Object condition);
	public static native String trim(String value);
	public static native void unsubscribe(com.ibm.jdojo.base.dojo.SubscribeHandle handle);
	public static native void xhrDelete(com.ibm.jdojo.base.XhrArgs args);
	public static native com.ibm.jdojo.base.Deferred<String> xhrGet(com.ibm.jdojo.base.XhrArgs args);

	public static class Box {
		public int h;
		public int t;
		public int w;
	}

	public static class CookieProperties {
		public native Object expires(int arg);
	}

	public static class Coordinates {
		public int h;
		public int w;
		public int x;
		public int y;
	}

	public interface ITopicListener {
		void topicInvoked(Object[] args);
	}

	public interface Iterator<T> {
		void apply(T item, int index, T[] array);
	}

	public interface Mapper<K, V> {
		V map(K item, int index, K[] array);
	}

	public static class Position {
		public static com.ibm.jdojo.base.dojo.Position after;
		public static com.ibm.jdojo.base.dojo.Position before;
		public static com.ibm.jdojo.base.dojo.Position first;
		public static com.ibm.jdojo.base.dojo.Position last;
		public static com.ibm.jdojo.base.dojo.Position only;
		public static com.ibm.jdojo.base.dojo.Position replace;
	}

	public interface Selector<T> {
		boolean select(T item, int index, T[] array);
	}

	public static class SubscribeHandle {
	}

	public static class keys {
		public static final int ENTER = 13;
		public static final int ESCAPE = 27;
		public static final int F2 = 113;
		public static final int SPACE = 32;
	}
}
