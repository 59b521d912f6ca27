/*
 * Acts as a SAX callback that turns each "language" element into a zImportLanguageElement and puts
 * it into a map the caller supplies. The key is the element's type followed by its subtype. Only
 * startElement does any work. Closing tags and text content are ignored, so all data must come
 * from attributes.
 */
package com.ibm.team.enterprise.smpe.toolkit.internal.zimport.util;

import com.ibm.team.build.extensions.common.debug.Debug;
import com.ibm.team.build.extensions.common.debug.IDebugger;

import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

class zImportLanguageSaxHandler extends DefaultHandler {

	private final IDebugger dbg;

	private final String simpleName;

	/**
	 * Owned by the caller and filled in place during parsing. Entries remain after the parse ends.
	 */
	private final Map<String, IImportLanguageElement> languageMap;

	public zImportLanguageSaxHandler(Map<String, IImportLanguageElement> languageMap, IDebugger dbg) {
		this.languageMap = languageMap;
		this.dbg = dbg;
		this.simpleName = this.getClass().getSimpleName();
		// Setup here depends on isFlow, whereas zImportLanguageElement checks isDebug.
		if (dbg.isFlow()) {
			Debug.setup(dbg, this.simpleName);
		}
	}

	@Override
	public final void startElement(String uri, String localName, String qName, Attributes attributes)
			throws SAXException {
		// Exact, case-sensitive match on the qualified name. Every other element is skipped.
		if (qName.equals("language")) {
			IImportLanguageElement le = new zImportLanguageElement(dbg);
			le.setType(attributes.getValue("type"));
			le.setSubtype(attributes.getValue("subtype"));
			// The XML attribute is spelled "fileExtension" but is stored through setFileExtention.
			le.setFileExtention(attributes.getValue("fileExtension"));
			le.setFileDirectory(attributes.getValue("fileDirectory"));
			le.setFileFolderMcs(attributes.getValue("fileFolderMcs"));
			le.setFileFolderUpd(attributes.getValue("fileFolderUpd"));
			le.setFileLineFilter(attributes.getValue("fileLineFilter"));
			le.setFileLongRecord(attributes.getValue("fileLongRecord"));
			le.setFormattingOpt(attributes.getValue("formattingOpt"));
			// parseBoolean returns true only for "true" in any case. A missing attribute (null) or
			// any other text gives false.
			le.setCompilerParms(Boolean.parseBoolean(attributes.getValue("compilerParms")));
			le.setLinkEditAmode(Boolean.parseBoolean(attributes.getValue("linkEditAmode")));
			le.setPackageLEParm(Boolean.parseBoolean(attributes.getValue("packageLEParm")));
			// Type and subtype are joined with no separator. For example, type "COB" with subtype
			// "X" gives "COBX", and a missing subtype appends "null", giving "COBnull". A later
			// element with the same key replaces the earlier map entry.
			String key = new StringBuilder() //
					.append(le.getType()) //
					.append(le.getSubtype()).toString();
			this.languageMap.put(key, le);
		}
	}

	/**
	 * Both remaining callbacks have empty bodies, so closing tags and character data are dropped.
	 */
	@Override
	public final void endElement(String uri, String localName, String qName) throws SAXException {
	}

	@Override
	public final void characters(char[] ch, int start, int len) throws SAXException {
	}

}
