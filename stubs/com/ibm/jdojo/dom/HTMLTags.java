// Stand-in for the browser-side binding class HTMLTags (package com.ibm.jdojo.dom).
// The binding declares browser API (dojo, DOM, dijit and the web UI's script modules) for Java code
// that is translated to JavaScript and run in a browser. This stand-in declares only the classes,
// fields and methods that the program's files use; the methods are native declarations, with no
// body on the JVM.
package com.ibm.jdojo.dom;

public class HTMLTags {
	public static com.ibm.jdojo.dom.HTMLTags.Enum<com.ibm.jdojo.dom.HTMLAnchorElement> A;
	public static com.ibm.jdojo.dom.HTMLTags.Enum<com.ibm.jdojo.dom.HTMLElement> BR;
	public static com.ibm.jdojo.dom.HTMLTags.Enum<com.ibm.jdojo.dom.HTMLButtonElement> BUTTON;
	public static com.ibm.jdojo.dom.HTMLTags.Enum<com.ibm.jdojo.dom.HTMLElement> DIV;
	public static com.ibm.jdojo.dom.HTMLTags.Enum<com.ibm.jdojo.dom.HTMLIFrameElement> IFRAME;
	public static com.ibm.jdojo.dom.HTMLTags.Enum<com.ibm.jdojo.dom.HTMLImageElement> IMG;
	public static com.ibm.jdojo.dom.HTMLTags.Enum<com.ibm.jdojo.dom.HTMLInputElement> INPUT;
	public static com.ibm.jdojo.dom.HTMLTags.Enum<com.ibm.jdojo.dom.HTMLLabelElement> LABEL;
	public static com.ibm.jdojo.dom.HTMLTags.Enum<com.ibm.jdojo.dom.HTMLElement> LI;
	public static com.ibm.jdojo.dom.HTMLTags.Enum<com.ibm.jdojo.dom.HTMLElement> OL;
	public static com.ibm.jdojo.dom.HTMLTags.Enum<com.ibm.jdojo.dom.HTMLOptionElement> OPTION;
	public static com.ibm.jdojo.dom.HTMLTags.Enum<com.ibm.jdojo.dom.HTMLSelectElement> SELECT;
	public static com.ibm.jdojo.dom.HTMLTags.Enum<com.ibm.jdojo.dom.HTMLElement> SPAN;
	public static com.ibm.jdojo.dom.HTMLTags.Enum<com.ibm.jdojo.dom.HTMLTableElement> TABLE;
	public static com.ibm.jdojo.dom.HTMLTags.Enum<com.ibm.jdojo.dom.HTMLTableSectionElement> TBODY;
	public static com.ibm.jdojo.dom.HTMLTags.Enum<com.ibm.jdojo.dom.HTMLTableCellElement> TD;
	public static com.ibm.jdojo.dom.HTMLTags.Enum<com.ibm.jdojo.dom.HTMLTextAreaElement> TEXTAREA;
	public static com.ibm.jdojo.dom.HTMLTags.Enum<com.ibm.jdojo.dom.HTMLTableCellElement> TH;
	public static com.ibm.jdojo.dom.HTMLTags.Enum<com.ibm.jdojo.dom.HTMLTableRowElement> TR;
	public static com.ibm.jdojo.dom.HTMLTags.Enum<com.ibm.jdojo.dom.HTMLElement> UL;

	public static class Enum<T> {
	}
}
