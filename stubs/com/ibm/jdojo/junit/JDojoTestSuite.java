// Stand-in for the browser-side binding class JDojoTestSuite (package com.ibm.jdojo.junit).
// The binding declares browser API (dojo, DOM, dijit and the web UI's script modules) for Java code
// that is translated to JavaScript and run in a browser. This stand-in declares only the classes,
// fields and methods that the program's files use; the methods are native declarations, with no
// body on the JVM.
package com.ibm.jdojo.junit;

public class JDojoTestSuite implements com.ibm.jdojo.junit.IJDojoTest {
	public Object _TypeModelTests;
	public Object _WorkflowModelTests;
	public JDojoTestSuite(String arg) {
	}
	public native void addTest(com.ibm.jdojo.junit.IJDojoTest arg);
	public native void addTestSuite(Class<?> arg);
}
