// Binding declaration of the web UI's own script widget RemoteChooserContainer (package com.ibm.jdojo.jazz.ui), not a stand-in:
// it declares, for Java code that is translated to JavaScript and run in a browser, the fields and
// methods of the program's own script module that the program's files use; the methods are native
// declarations, with no body on the JVM.
package com.ibm.jdojo.jazz.ui;

import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.lang.annotations.Stub;

@Stub("jazz.ui.RemoteChooserContainer")
public class RemoteChooserContainer extends _Widget {

	@Stub("jazz.ui.RemoteChooserContainer.Mode")
	public static enum Mode {
		OSLC1, OSLC2
	}

	public static interface IOnDataCallback {
	}

	public static interface IResizeCallback {
	}

	public static class RemoteChooserContainerParameters extends _Widget._WidgetParameters {
		public Mode mode;
		public String remoteLocation;
		public IOnDataCallback onData;
		public IResizeCallback onResize;
	}

	public RemoteChooserContainer(RemoteChooserContainerParameters params) {
	}
}
