package com.ibm.team.enterprise.systemdefinition.common.internal.model;

import com.ibm.team.enterprise.systemdefinition.common.model.IAntSnippetModel;
import com.ibm.team.enterprise.systemdefinition.common.model.ISnippetProblemCollector;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parses the text of an Ant snippet. A snippet is the body of a target: a sequence of task
 * elements. It is parsed as XML inside a target element; each error the parser finds is passed to
 * handleError, and the problems of a parse go to the collector, when there is one, between
 * beginReporting and endReporting.
 */
public abstract class AbstractAntSnippetModel implements IAntSnippetModel {

	private static final String TARGET_START = "<target>"; //$NON-NLS-1$
	private static final String TARGET_END = "</target>"; //$NON-NLS-1$

	/**
	 * Receives the problems of each parse, or null to drop them.
	 */
	protected ISnippetProblemCollector fCollector;

	/**
	 * The target of the last parse; null when the snippet is not well formed.
	 */
	protected AntSnippetTarget fTarget;

	/**
	 * Reports a parse error of the snippet.
	 *
	 * @param message the message of the parser.
	 * @param locator where the parser stood; its line counts the target start tag as part of
	 *            line 1.
	 */
	protected abstract void handleError(String message, Locator locator);

	/**
	 * Parses the snippet text and sets fTarget to its target, or to null when it is not well
	 * formed.
	 */
	protected void parseRawSnippet(String snippet) {
		if (fCollector != null) {
			fCollector.beginReporting();
		}
		try {
			SnippetHandler handler = new SnippetHandler();
			try {
				SAXParserFactory factory = SAXParserFactory.newInstance();
				factory.setNamespaceAware(true);
				factory.newSAXParser().parse(
						new InputSource(new StringReader(TARGET_START + (snippet == null ? "" : snippet) + TARGET_END)), //$NON-NLS-1$
						handler);
			} catch (SAXParseException e) {
				// already reported through fatalError
			} catch (SAXException e) {
				handler.failed = true;
				handleError(e.getMessage(), handler.locator);
			} catch (IOException e) {
				handler.failed = true;
				handleError(e.getMessage(), handler.locator);
			} catch (ParserConfigurationException e) {
				handler.failed = true;
				handleError(e.getMessage(), handler.locator);
			}
			fTarget = handler.failed ? null : handler.target;
		} finally {
			if (fCollector != null) {
				fCollector.endReporting();
			}
		}
	}

	private class SnippetHandler extends DefaultHandler {
		private final AntSnippetTarget target = new AntSnippetTarget();
		private Locator locator;
		private boolean failed;

		@Override
		public void setDocumentLocator(Locator locator) {
			this.locator = locator;
		}

		@Override
		public void error(SAXParseException e) {
			failed = true;
			handleError(e.getMessage(), locator);
		}

		@Override
		public void fatalError(SAXParseException e) throws SAXException {
			failed = true;
			handleError(e.getMessage(), locator);
			throw e;
		}
	}
}
