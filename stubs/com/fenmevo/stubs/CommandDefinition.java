// Stand-in for the browser-side binding class CommandDefinition (package com.fenmevo.stubs) of the rich-text editor CKEditor.
// The binding declares the editor's script API for Java code that is translated to JavaScript and run
// in a browser. This stand-in declares only the classes, fields and methods that the program's files
// use; the methods are native declarations, with no body on the JVM.
package com.fenmevo.stubs;

public class CommandDefinition {
	public CommandDefinition() {
	}

	public interface IExecFunction extends com.ibm.jdojo.lang.IJSFunction {
		public boolean exec(com.fenmevo.stubs.Editor editor, Object data);
	}

	public native com.fenmevo.stubs.CommandDefinition canUndo(boolean canUndo);
	public native com.fenmevo.stubs.CommandDefinition exec(com.fenmevo.stubs.CommandDefinition.IExecFunction exec);
}
