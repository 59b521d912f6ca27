// Stand-in for the browser-side binding class TeamRepositoryExceptionData (package com.ibm.jdojo.repository.web.rest).
// The binding declares browser API (dojo, DOM, dijit and the web UI's script modules) for Java code
// that is translated to JavaScript and run in a browser. This stand-in declares only the classes,
// fields and methods that the program's files use; the methods are native declarations, with no
// body on the JVM.
package com.ibm.jdojo.repository.web.rest;

public class TeamRepositoryExceptionData {
	public String errorClass;
	public Object errorData;
	public String[] exception;
	public String message;
	public int status;
}
