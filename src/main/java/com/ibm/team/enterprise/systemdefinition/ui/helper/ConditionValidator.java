/*
 * Checks an XML condition string against a fixed table of allowed element names, their permitted
 * and required attributes, and how each element may contain children. validate parses the string
 * with SAX and feeds it to a Handler, which visits elements in document order while keeping a
 * stack of open element names and a counter for subtrees it is skipping. The table is built once
 * in a static block, before any validation can run. The handler keeps only the latest error and
 * the latest warning it finds, an error outranks a warning in the returned status, and a parse
 * failure becomes an error status.
 */
package com.ibm.team.enterprise.systemdefinition.ui.helper;

import com.ibm.team.enterprise.systemdefinition.ui.nls.Messages;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ConditionValidator {
	
	static {
		// Fills the shared table when the class loads; initAllowed returns early once the map
		// exists, so a later call keeps the same table.
		initAllowed();
	}
	
	/**
	 * Keyed by the element's qualified name exactly as written, so the antcontrib entries include
	 * their "ac:" prefix.
	 */
	protected static Map<String, Info> allowed; 
	
	protected static class Info {
        /**
         * The handler only acts on NONE (any child is an error) and IGNORE (the whole child
         * subtree is skipped); ONE and MANY are treated alike, and each child is then checked
         * against its own entry.
         */
        public enum Nested { NONE, ONE, MANY, IGNORE}; // one = child element optional; many = multiple child elements optional
		
		public List<String> attributes;
		/**
		 * Each required name also appears in attributes for every entry; otherwise supplying a
		 * required attribute would be reported as illegal.
		 */
		public List<String> required;
		public Nested nested;
		
		public Info(String[] attributes, String[] required, Nested nested) {
			this.attributes = Arrays.asList(attributes);
			this.required = Arrays.asList(required);
			this.nested = nested;
		}
	}
	
	/**
	 * Errors and warnings overwrite earlier ones, so only the last problem of each kind reaches
	 * the status.
	 */
	private static class Handler extends DefaultHandler {
		public String warning = null;
		public String error = null;
		
		protected Stack<String> nameStack = new Stack<String>();
		protected int ignoreCount = 0; //number of elements to ignore (because they are contained in another element for which elements are ignored)
		
		
		public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
			try {
				// Inside a skipped subtree each start raises the count, so endElement's decrements
				// return it to zero at the skipped element's own end tag. Example: in
				// <available><a><b/></a></available>, starting a gives 1 and b gives 2; ending b
				// gives 1 and ending a gives 0.
				if (ignoreCount > 0) {
					ignoreCount++;
					return;
				}
				
				// If the parent was itself unknown (already an error), its nesting rule is not
				// applied and the child is checked on its own.
				if (!nameStack.isEmpty() &&				                                  //not the first element,
						allowed.containsKey(nameStack.peek())) {						 //its parent's not unknown (invalid elements are either errors or ignored)
					Info.Nested n = allowed.get(nameStack.peek()).nested;
					if (n == Info.Nested.IGNORE) {
						ignoreCount++;
						return;
					} else if (n == Info.Nested.NONE) {
						// Returns without checking the child's own name or attributes; the finally
						// block still pushes it so that the stack stays balanced.
						error = NLS.bind(Messages.ConditionValidator_ILLEGAL_NESTED_ELEMENT, nameStack.peek());	
						return;
					}
				}
				
				// Only a colon after the first character counts as a prefix. "antz:x" and "antp:x"
				// pass this check but still fail the lookup below, because only "ac:" names are in
				// the table.
				if (qName.indexOf(':') >= 1) {
					String prefix = qName.substring(0, qName.indexOf(':'));
					if (!("ac".equals(prefix) || "antz".equals(prefix) || "antp".equals(prefix))) {
						warning = NLS.bind(Messages.ConditionValidator_UNRECOGNIZED_PREFIX, prefix, qName);
						// An unknown prefix is only a warning, and this element and all its
						// descendants are skipped.
						ignoreCount++;
						return;
					}
				}
				
				if (!allowed.containsKey(qName)) {
					error = NLS.bind(Messages.ConditionValidator_ILLEGAL_ELEMENT, qName);
					return;
				}
				
				Info info = allowed.get(qName);
				
				for (int i = 0; i < attributes.getLength(); i++) {
					// The loop keeps going after a bad attribute, so the last illegal attribute is
					// the one reported.
					if (!info.attributes.contains(attributes.getQName(i))) {
						error = NLS.bind(Messages.ConditionValidator_ILLEGAL_ATTRIBUTE, qName, attributes.getQName(i));
					}
				}
				
				for (int i = 0; i < info.required.size(); i++) {
					// getIndex returns -1 when no attribute has that qualified name.
					if (attributes.getIndex(info.required.get(i)) < 0) {
						error = NLS.bind(Messages.ConditionValidator_MISSING_REQUIRED_ATTRIBUTE, qName, info.required.get(i));
					}
				}
				
			} finally {
				// Runs on every early return as well, so each endElement pop has a matching push,
				// including for skipped and invalid elements.
				nameStack.push(qName);
			}
		}
		
		public void endElement(String uri, String localName, String qName) throws SAXException {
			// Pops first; the count drops only while inside a skipped subtree, and never below
			// zero.
			nameStack.pop();
			if (ignoreCount > 0) {
				ignoreCount--;
			}
		}
	}
	
	/**
	 * @param condition the condition xml
	 * @return a status object with ERROR or WARNING severity if there is a problem,
	 *     or a status object with OK severity if no problem.
	 *     The status message is a description of the problem.
	 */
	public static IStatus validate(String condition) {
		// condition must be non-null; its bytes use the platform default charset.
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// external entities and DTDs are never resolved
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			SAXParser parser = factory.newSAXParser();
			Handler h = new Handler();
			// The handler does not stop at the first problem, so parsing always reaches the end of
			// well-formed input.
			parser.parse(new ByteArrayInputStream(condition.getBytes()), h);
			// An empty message counts as no problem. The status plug-in id is the literal
			// "unknown".
			if (h.error != null && !h.error.equals(""))
				return new Status(IStatus.ERROR, "unknown", h.error);
			else if (h.warning != null && !h.warning.equals(""))
				return new Status(IStatus.WARNING, "unknown", h.warning);
		} catch (ParserConfigurationException e) {
			// This and the IOException case only print the trace and fall through to the OK status
			// below.
			e.printStackTrace();
		} catch (SAXException e) {
			// Malformed XML ends here, with the parser's message as the error text.
			return new Status(IStatus.ERROR, "unknown", e.getLocalizedMessage());
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return Status.OK_STATUS;
	}
	
	/**
	 * The guard makes repeated calls do nothing after the first.
	 */
	protected static void initAllowed() {
		if (allowed != null)
			return;
		
		allowed = new HashMap<String, Info>();
		// The logical operators accept any number of children, each checked against its own entry.
		allowed.put("not",      new Info(new String[]{ }, new String[]{ }, Info.Nested.MANY));
		allowed.put("and",      new Info(new String[]{ }, new String[]{ }, Info.Nested.MANY));
		allowed.put("or",       new Info(new String[]{ }, new String[]{ }, Info.Nested.MANY));
		allowed.put("xor",      new Info(new String[]{ }, new String[]{ }, Info.Nested.MANY));
        // For IGNORE entries the element's own attributes are still checked, but nothing beneath
        // it is.
        allowed.put("available", new Info(new String[]{ "property", "value", "classname", "file", "resource", "classpath", "filepath", "classpathref", "type", "ignoresystemclasses", "searchparents" }, new String[]{ }, Info.Nested.IGNORE)); // nested elements are in default namespace (not 'ac' namespace)
        allowed.put("uptodate", new Info(new String[]{ "property", "value", "srcfile", "targetfile" }, new String[]{ }, Info.Nested.IGNORE)); // nested elements are in default namespace (not 'ac' namespace)
		// NONE entries are leaf conditions; any child element is reported as illegal nesting.
		allowed.put("os",       new Info(new String[]{"family", "name", "arch", "version" }, new String[]{ }, Info.Nested.NONE));
		// Example: <equals arg1="a"/> yields a missing-required-attribute error for arg2.
		allowed.put("equals",   new Info(new String[]{"arg1", "arg2", "casesensitive", "trim", "forecasting" }, new String[]{ "arg1", "arg2" }, Info.Nested.NONE));
		allowed.put("isset",    new Info(new String[]{"property" }, new String[]{ "property" }, Info.Nested.NONE));
		allowed.put("http",     new Info(new String[]{"url", "errorsBeginAt", "requestMethod" }, new String[]{ "url" }, Info.Nested.NONE));
		allowed.put("socket",   new Info(new String[]{"server", "port" }, new String[]{ "server", "port" }, Info.Nested.NONE));
		allowed.put("filesmatch", new Info(new String[]{"file1", "file2", "textfile" }, new String[]{ "file1", "file2" }, Info.Nested.NONE));
		allowed.put("contains", new Info(new String[]{"string", "substring", "casesensitive" }, new String[]{ "string", "substring" }, Info.Nested.NONE));
		allowed.put("istrue",   new Info(new String[]{"value" }, new String[]{ "value" }, Info.Nested.NONE));
		allowed.put("isfalse",  new Info(new String[]{"value" }, new String[]{ "value" }, Info.Nested.NONE));
		allowed.put("isreference", new Info(new String[]{"refid", "type" }, new String[]{ "refid" }, Info.Nested.NONE));
        allowed.put("issigned", new Info(new String[]{"file", "name" }, new String[]{ "file" }, Info.Nested.NONE));
		allowed.put("isfileselected", new Info(new String[]{"file", "basedir" }, new String[]{ "file" }, Info.Nested.IGNORE)); //nested element is ignored (not in 'ac' namespace)
		allowed.put("typefound", new Info(new String[]{"uri", "name" }, new String[]{ "name" }, Info.Nested.NONE));
		allowed.put("scriptcondition", new Info(new String[]{ "language", "manager", "value", "src", "setbeans", "classpath", "classpathref" }, new String[]{ "language" }, Info.Nested.NONE));
		allowed.put("parsersupports", new Info(new String[]{ "property", "feature", "value" }, new String[]{ }, Info.Nested.NONE));
		allowed.put("isreachable", new Info(new String[]{ "host", "url", "timeout" }, new String[]{ }, Info.Nested.NONE));
        allowed.put("length",   new Info(new String[]{ "property", "file", "resource", "string", "mode", "trim", "length", "when" }, new String[]{ }, Info.Nested.IGNORE)); // nested elements are in default namespace (not 'ac' namespace)
		allowed.put("isfailure", new Info(new String[]{"code" }, new String[]{ "code" }, Info.Nested.NONE));
        allowed.put("resourcecount", new Info(new String[]{ "property", "refid", "count", "when" }, new String[]{ }, Info.Nested.IGNORE)); // nested elements are in default namespace (not 'ac' namespace)
        allowed.put("resourcesmatch", new Info(new String[]{ "astext" }, new String[]{ }, Info.Nested.IGNORE)); // nested elements are in default namespace (not 'ac' namespace)
        // Unlike the other resource checks, children here are validated against the table rather
        // than skipped.
        allowed.put("resourcecontains", new Info(new String[]{ "resource", "refid", "substring", "casesensitive" }, new String[]{ "substring" }, Info.Nested.MANY));
        allowed.put("hasmethod", new Info(new String[]{ "classname", "field", "method", "ignoreSystemClasses", "classpath", "classpathref" }, new String[]{ "classname" }, Info.Nested.IGNORE));
        allowed.put("matches",  new Info(new String[]{ "string", "pattern", "casesensitive", "multiline", "singleline" }, new String[]{ "string" }, Info.Nested.IGNORE)); // nested elements are in default namespace (not 'ac' namespace)
		allowed.put("antversion", new Info(new String[]{ "atleast", "exactly", "property" }, new String[]{ }, Info.Nested.NONE));
		allowed.put("hasfreespace", new Info(new String[]{ "partition", "needed" }, new String[]{ "partition", "needed" }, Info.Nested.NONE));
        allowed.put("islastmodified", new Info(new String[]{ "millis", "datetime", "pattern", "mode" }, new String[]{ }, Info.Nested.IGNORE)); // nested elements are in default namespace (not 'ac' namespace)
        allowed.put("resourceexists", new Info(new String[]{ }, new String[]{ }, Info.Nested.IGNORE)); // nested elements are in default namespace (not 'ac' namespace)
                
		//antcontrib version:
        allowed.put("ac:ispropertytrue", new Info(new String[]{"property" }, new String[]{ "property" }, Info.Nested.NONE));
        // These pass the prefix check through "ac" and are then found by their full prefixed name.
        allowed.put("ac:ispropertyfalse", new Info(new String[]{"property" }, new String[]{ "property" }, Info.Nested.NONE));
        allowed.put("ac:startswith", new Info(new String[]{"string", "with" }, new String[]{ "string", "with" }, Info.Nested.NONE));
        allowed.put("ac:endswith", new Info(new String[]{"string", "with" }, new String[]{ "string", "with" }, Info.Nested.NONE));
        allowed.put("ac:isgreaterthan", new Info(new String[]{"arg1", "arg2" }, new String[]{ "arg1", "arg2" }, Info.Nested.NONE));
        allowed.put("ac:islessthan", new Info(new String[]{"arg1", "arg2" }, new String[]{ "arg1", "arg2" }, Info.Nested.NONE));
	}

}
