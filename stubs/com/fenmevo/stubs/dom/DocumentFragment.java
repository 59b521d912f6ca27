// Stand-in for the browser-side binding class DocumentFragment (package com.fenmevo.stubs.dom) of the rich-text editor CKEditor.
// The binding declares the editor's script API for Java code that is translated to JavaScript and run
// in a browser. This stand-in declares only the classes, fields and methods that the program's files
// use; the methods are native declarations, with no body on the JVM.
package com.fenmevo.stubs.dom;

public class DocumentFragment extends com.fenmevo.stubs.dom.Node {
}
