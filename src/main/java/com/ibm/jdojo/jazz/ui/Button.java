// Binding declaration of the web UI's own script widget Button (package com.ibm.jdojo.jazz.ui), not a stand-in:
// it declares, for Java code that is translated to JavaScript and run in a browser, the fields and
// methods of the program's own script module that the program's files use; the methods are native
// declarations, with no body on the JVM.
package com.ibm.jdojo.jazz.ui;

import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dom.events.IEventHandler;
import com.ibm.jdojo.dom.events.MouseEvent;
import com.ibm.jdojo.lang.annotations.Stub;

@Stub("jazz.ui.Button")
public class Button extends _Widget {

	public static class ButtonParameters extends _Widget._WidgetParameters {
		public String buttonText;
		public IEventHandler<MouseEvent> callback;
	}

	public Button(ButtonParameters params) {
	}
}
