// Stand-in for the browser-side binding class Editor (package com.fenmevo.stubs) of the rich-text editor CKEditor.
// The binding declares the editor's script API for Java code that is translated to JavaScript and run
// in a browser. This stand-in declares only the classes, fields and methods that the program's files
// use; the methods are native declarations, with no body on the JVM.
package com.fenmevo.stubs;

public abstract class Editor extends com.fenmevo.stubs.Event {
	public com.fenmevo.stubs.Config config;
	public com.fenmevo.stubs.HtmlDataProcessor dataProcessor;
	public com.fenmevo.stubs.dom.Element element;
	public com.fenmevo.stubs.FocusManager focusManager;
	public com.fenmevo.stubs.KeystrokeHandler keystrokeHandler;
	public String name;
	public boolean readOnly;
	public com.fenmevo.stubs.Config.Toolbar[] toolbar;
	public com.fenmevo.stubs.ui.UI ui;
	public native void addCommand(String commandName, com.fenmevo.stubs.CommandDefinition commandDefinition);
	public native com.fenmevo.stubs.dom.Range createRange();
	public native void destroy(boolean noUpdate);
	public native com.fenmevo.stubs.dom.Element editable();
	public native com.fenmevo.stubs.Command getCommand(String commandName);
	public native String getData();
	public native com.fenmevo.stubs.dom.Selection getSelection(boolean forceRealSelection);
	public native void insertElement(com.fenmevo.stubs.dom.Element element);
	public native void insertHtml(String html, String mode);
	public native void insertText(String text);
	public native void setData(String data);
	public native void setKeystroke(int keystroke, String commandName);
	public native void setReadOnly(boolean isReadOnly);
}
