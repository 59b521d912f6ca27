package com.ibm.team.enterprise.automation.common.jfs;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import javax.xml.transform.TransformerException;

import org.junit.Test;

public class HtmlTranslatorTest {

	private static InputStream stream(String text) throws Exception {
		return new ByteArrayInputStream(text.getBytes("UTF-8")); //$NON-NLS-1$
	}

	@Test
	public void theStylesheetTurnsTheStoredXmlIntoHtml() throws Exception {
		HtmlTranslator translator = new HtmlTranslator() {
			@Override
			public InputStream getXslContent() {
				try {
					return stream("<xsl:stylesheet version=\"1.0\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\">" //$NON-NLS-1$
							+ "<xsl:output method=\"html\"/>" //$NON-NLS-1$
							+ "<xsl:template match=\"/package\"><html><body><h1><xsl:value-of select=\"@label\"/></h1></body></html></xsl:template>" //$NON-NLS-1$
							+ "</xsl:stylesheet>"); //$NON-NLS-1$
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
			}
		};

		String html = translator.translate(stream("<package label=\"PKG-1\"/>")); //$NON-NLS-1$

		assertTrue(html, html.contains("<h1>PKG-1</h1>")); //$NON-NLS-1$
	}

	@Test(expected = TransformerException.class)
	public void aMissingStylesheetIsReportedRatherThanGivingEmptyHtml() throws Exception {
		HtmlTranslator translator = new HtmlTranslator() {
			@Override
			public InputStream getXslContent() {
				return null;
			}
		};
		translator.translate(stream("<package/>")); //$NON-NLS-1$
	}
}
