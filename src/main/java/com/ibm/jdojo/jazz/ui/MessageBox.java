// Binding declaration of the web UI's own script widget MessageBox (package com.ibm.jdojo.jazz.ui), not a stand-in:
// it declares, for Java code that is translated to JavaScript and run in a browser, the fields and
// methods of the program's own script module that the program's files use; the methods are native
// declarations, with no body on the JVM.
package com.ibm.jdojo.jazz.ui;

import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dom.Node;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.annotations.Stub;

@Stub("jazz.ui.MessageBox")
public class MessageBox extends _Widget {

	@Stub("jazz.ui.MessageBox.Type")
	public static enum Type {
		Error, Warning, Info, Ok
	}

	public static class Detail extends DojoObject {

		public Detail(String message) {
		}
	}

	public static class ShowMessageParams extends DojoObject {
		public String summary;
		public Type type;
		public boolean closable;
		public Detail[] details;
		public Object errorObject;

		public ShowMessageParams() {
		}

		public ShowMessageParams(String summary) {
		}

		public ShowMessageParams(Node summaryNode) {
		}

		public native ShowMessageParams closeable(boolean closable);

		public native ShowMessageParams type(Type type);
	}

	public MessageBox() {
	}

	public native void showMessage(ShowMessageParams params);

	public native void hideMessage();

	public native void hideMessage(boolean fadeOut);
}
