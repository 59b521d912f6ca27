/*
 * Reads an XML document into objects through SAX by the rules of a ParseTree. The handler keeps
 * one stack entry per open element for its path, its text and its current object. When an element
 * starts, a set subcomponent rule may call a method whose result becomes the current object. When
 * it ends, a call method rule passes the element's text to the enclosing object. Every failure
 * reaches the caller as a ParseException.
 */
package com.ibm.es.nuvo.util.parser;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads an XML document into objects by the rules of a ParseTree, starting from a root object.
 */
public class Parser {

	public void parse(InputStream input, ParseTree tree, Object root) throws ParseException {
		try {
			SAXParserFactory.newInstance().newSAXParser().parse(input, new Handler(tree, root));
		} catch (SAXException e) {
			// invoke wraps reflection failures in a SAXException, so the wrapped exception, such
			// as a NoSuchMethodException, becomes the cause.
			Throwable cause = (e.getException() != null) ? e.getException() : e;
			throw new ParseException(cause.toString(), cause);
		} catch (IOException e) {
			throw new ParseException(e.toString(), e);
		} catch (ParserConfigurationException e) {
			throw new ParseException(e.toString(), e);
		}
	}

	private static final class Handler extends DefaultHandler {

		private final ParseTree tree;

		/** The current object of each open element, innermost first. */
		private final Deque<Object> objects = new ArrayDeque<Object>();

		/** The path and the text of each open element, innermost first. */
		private final Deque<String> paths = new ArrayDeque<String>();
		private final Deque<StringBuilder> texts = new ArrayDeque<StringBuilder>();

		Handler(ParseTree tree, Object root) {
			this.tree = tree;
			objects.push(root);
		}

		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes)
				throws SAXException {
			// Paths match ParseTree's keys: root "report" gives "/report", and its child "status"
			// gives "/report/status".
			String path = (paths.isEmpty() ? "" : paths.peek()) + "/" + qName; //$NON-NLS-1$ //$NON-NLS-2$
			paths.push(path);
			texts.push(new StringBuilder());

			Object current = objects.peek();
			ParseTree.SetSubcomponent sub = tree.getSetSubcomponent(path);
			if (sub != null) {
				String[] args = new String[sub.attributes.length];
				for (int i = 0; i < args.length; i++) {
					String value = attributes.getValue(sub.attributes[i]);
					// A missing attribute takes the default at the same index, so defaults must be
					// at least as long as attributes.
					args[i] = (value != null) ? value : sub.defaults[i];
				}
				current = invoke(current, sub.method, args);
			}
			// This is pushed even when no rule matched, so endElement's pop stays paired with this
			// push.
			objects.push(current);
		}

		@Override
		public void characters(char[] ch, int start, int length) {
			if (!texts.isEmpty()) {
				// SAX may split text into several calls; only the innermost element gets it, so an
				// element's text excludes its children's text.
				texts.peek().append(ch, start, length);
			}
		}

		@Override
		public void endElement(String uri, String localName, String qName) throws SAXException {
			String path = paths.pop();
			String text = texts.pop().toString();
			// This is popped first, so the call method rule targets the enclosing element's
			// object.
			objects.pop();
			ParseTree.CallMethod call = tree.getCallMethod(path);
			if (call != null) {
				invoke(objects.peek(), call.method, text);
			}
		}

		private static Object invoke(Object target, String name, String... args) throws SAXException {
			Class<?>[] types = new Class<?>[args.length];
			// Methods are looked up with String parameters only.
			Arrays.fill(types, String.class);
			try {
				Method method = target.getClass().getMethod(name, types);
				return method.invoke(target, (Object[]) args);
			} catch (NoSuchMethodException e) {
				throw new SAXException(e);
			} catch (IllegalAccessException e) {
				throw new SAXException(e);
			} catch (InvocationTargetException e) {
				Throwable cause = e.getCause();
				// Exception causes are unwrapped; an Error keeps the InvocationTargetException.
				throw new SAXException(cause instanceof Exception ? (Exception) cause : e);
			}
		}
	}
}
