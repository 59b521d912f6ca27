package com.ibm.team.jfs.app.xml.util;

import java.io.StringReader;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * Resolves every external entity (DTD or entity reference) to empty content, so that parsing a
 * document never reads files or URLs that the document names.
 */
public class EmptyEntityResolver implements EntityResolver {

	@Override
	public InputSource resolveEntity(String publicId, String systemId) {
		InputSource empty = new InputSource(new StringReader("")); //$NON-NLS-1$
		empty.setPublicId(publicId);
		empty.setSystemId(systemId);
		return empty;
	}
}
