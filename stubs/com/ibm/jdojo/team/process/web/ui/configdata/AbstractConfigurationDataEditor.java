// Stand-in for the browser-side binding class AbstractConfigurationDataEditor (package com.ibm.jdojo.team.process.web.ui.configdata).
// The binding declares browser API (dojo, DOM, dijit and the web UI's script modules) for Java code
// that is translated to JavaScript and run in a browser. This stand-in declares only the classes,
// fields and methods that the program's files use; the methods are native declarations, with no
// body on the JVM.
package com.ibm.jdojo.team.process.web.ui.configdata;

public class AbstractConfigurationDataEditor extends com.ibm.jdojo.dijit._Widget {
	public ConfigurationDataContent[] _configurationDataContentList;
	public String _configurationDataId;
	public com.ibm.jdojo.process.web.ui.internal.admin.projects.ProjectAreaEditor _editorContainer;
	public ProcessAreaEditor _processAreaEditor;
	public AbstractConfigurationDataEditor() {
	}
	public AbstractConfigurationDataEditor(com.ibm.jdojo.dijit._Widget._WidgetParameters params) {
	}
	public AbstractConfigurationDataEditor(com.ibm.jdojo.dijit._Widget._WidgetParameters params, com.ibm.jdojo.dom.HTMLElement srcNodeRef) {
	}
	public native boolean canSave();
	public native boolean changesPending();
	public native Object[] getUnsavedConfigurationDataList();
	public native void setErrorStatus(String arg);
	public native String validate();

	public static class ConfigurationDataContent {
		public String configurationDataContent;
	}

	public static class ProcessAreaEditor {
		public native boolean changesPending();
		public native void setDirty(boolean arg);
	}

	public static class UnsavedContent {
		public String configurationDataContent;
		public String configurationDataId;
	}
}
