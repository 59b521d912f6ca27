// Binding declaration of the web UI's own script widget Wizard (package com.ibm.jdojo.jazz.ui), not a stand-in:
// it declares, for Java code that is translated to JavaScript and run in a browser, the fields and
// methods of the program's own script module that the program's files use; the methods are native
// declarations, with no body on the JVM.
package com.ibm.jdojo.jazz.ui;

import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.jazz.ui.wizard.WizardStep;
import com.ibm.jdojo.lang.annotations.Stub;

@Stub("jazz.ui.Wizard")
public class Wizard extends _Widget {

	public static class WizardPrameters extends _Widget._WidgetParameters {
		public String primaryTitle;
		public String width;
		public boolean showStepSummary;
		public WizardStep[] steps;
	}

	public static class WizardContent extends _Widget {
		public native void processNext();
	}

	public WizardContent contentWidget;

	public Wizard(WizardPrameters params) {
	}
}
