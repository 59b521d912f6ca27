package com.ibm.team.enterprise.automation.common.jfs;

import java.io.InputStream;
import java.io.StringWriter;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

/**
 * Turns the stored XML of a JFS resource into HTML with the stylesheet a subclass supplies.
 */
public abstract class HtmlTranslator {

	/**
	 * @return the XSL stylesheet that makes the HTML, or null when it cannot be read
	 */
	public abstract InputStream getXslContent();

	/**
	 * @return the HTML that the stylesheet makes of the XML read from the stream
	 * @throws TransformerException when the stylesheet is missing or the transformation fails
	 */
	public String translate(InputStream xml) throws TransformerException {
		InputStream xsl = getXslContent();
		if (xsl == null) {
			throw new TransformerException("No XSL stylesheet for " + getClass().getName()); //$NON-NLS-1$
		}
		Transformer transformer = TransformerFactory.newInstance().newTransformer(new StreamSource(xsl));
		StringWriter html = new StringWriter();
		transformer.transform(new StreamSource(xml), new StreamResult(html));
		return html.toString();
	}
}
