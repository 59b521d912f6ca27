package com.ibm.rqm.common.service.util;

import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;

import org.w3c.tidy.Tidy;

/**
 * Cleans rich text that is not well-formed XML (mixed content, unclosed tags, HTML entities) into
 * XHTML that an XML parser reads.
 */
public class XMLCleaner {

	private XMLCleaner() {
	}

	/**
	 * Tidies a fragment of (X)HTML into XHTML. The result is the content of the body only: it may
	 * hold several top-level elements or bare text, so callers wrap it in one element before they
	 * parse it. Entities are written as numeric references, which need no DTD.
	 * 
	 * @param text the fragment to clean
	 * @return the cleaned fragment
	 */
	public static String tidyXHTML(String text) {
		Tidy tidy = new Tidy();
		tidy.setXHTML(true);
		tidy.setPrintBodyOnly(true);
		tidy.setNumEntities(true);
		tidy.setInputEncoding("UTF-8"); //$NON-NLS-1$
		tidy.setOutputEncoding("UTF-8"); //$NON-NLS-1$
		tidy.setForceOutput(true);
		tidy.setTidyMark(false);
		tidy.setWraplen(0);
		tidy.setQuiet(true);
		tidy.setShowWarnings(false);
		tidy.setShowErrors(0);
		tidy.setErrout(new PrintWriter(new StringWriter()));
		StringWriter out = new StringWriter();
		tidy.parse(new StringReader(text), out);
		return out.toString();
	}
}
