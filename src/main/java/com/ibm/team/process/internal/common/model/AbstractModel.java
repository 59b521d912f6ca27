package com.ibm.team.process.internal.common.model;

import java.io.IOException;
import java.io.StringWriter;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.eclipse.jface.text.IDocument;
import org.w3c.dom.Document;

/**
 * A model read from XML text: a virtual root element (no name, no parent) whose child is the root
 * element of the document. The last problem met while parsing is kept.
 */
public abstract class AbstractModel extends AbstractElement {

	private Exception fException;
	private boolean fInitialized;

	protected AbstractModel() {
		super(null, null, "", null, null); //$NON-NLS-1$
	}

	/**
	 * Parses the given XML into this model. A model is parsed once: a second call is refused. Blank
	 * text leaves the model empty.
	 *
	 * @return the problem met while parsing, or null
	 */
	public Exception initialize(String xmlData) {
		if (fInitialized) {
			fException = new IllegalStateException("The model has already been initialized"); //$NON-NLS-1$
			return fException;
		}
		fInitialized = true;
		if (xmlData != null && xmlData.trim().length() > 0) {
			try {
				createModelGenerator().generate(xmlData);
			} catch (RuntimeException x) {
				fException = x;
			}
		}
		return fException;
	}

	/**
	 * Parses the text of the given document into this model, as {@link #initialize(String)} does.
	 *
	 * @return the problem met while parsing, or null
	 */
	public Exception initialize(IDocument document) {
		return initialize(document.get());
	}

	protected ModelGenerator createModelGenerator() {
		return new ModelGenerator(this);
	}

	/**
	 * The builder of the root element of the document.
	 */
	public abstract AbstractElementBuilder getRootBuilder();

	/**
	 * The root element of the document, or null when none was read.
	 */
	public abstract AbstractElement getRoot();

	public void warning(Exception x) {
		// warnings do not make the model invalid
	}

	public void error(Exception x) {
		fException = x;
	}

	public void fatalError(Exception x) {
		fException = x;
	}

	/**
	 * Writes a DOM document as XML text.
	 */
	public static String serializeDocument(Document document) throws TransformerException, IOException {
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		StringWriter writer = new StringWriter();
		try {
			transformer.transform(new DOMSource(document), new StreamResult(writer));
			return writer.toString();
		} finally {
			writer.close();
		}
	}
}
