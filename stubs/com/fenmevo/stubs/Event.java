// Stand-in for the browser-side binding class Event (package com.fenmevo.stubs) of the rich-text editor CKEditor.
// The binding declares the editor's script API for Java code that is translated to JavaScript and run
// in a browser. This stand-in declares only the classes, fields and methods that the program's files
// use; the methods are native declarations, with no body on the JVM.
package com.fenmevo.stubs;

public class Event {
	/** A registered listener, as on() returns it. */
	public interface IEventListener {
		public void removeListener();
	}

	public interface IEventListenerFunction extends com.ibm.jdojo.lang.IJSFunction {
		public void handleEvent(com.fenmevo.stubs.EventInfo eventInfo);
	}

	/** A listener whose result false cancels the event. */
	public interface IReturnableEventListenerFunction extends com.ibm.jdojo.lang.IJSFunction {
		public Object handleEvent(com.fenmevo.stubs.EventInfo eventInfo);
	}

	/** eventName: a CKEditorEvent or the name of a DOM event. */
	public native com.fenmevo.stubs.Event.IEventListener on(Object eventName, com.ibm.jdojo.lang.IJSFunction listener);
	public native boolean fire(Object eventName);
}
