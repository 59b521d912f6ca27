/*
 * Receives SAX callbacks while zImportLanguage parses the languages file, and turns each language
 * element into a zImportLanguageElement stored in the caller's map. Only start tags matter; end
 * tags and text are ignored, so all data comes from attributes.
 */
package com.ibm.team.enterprise.smpe.toolkit.internal.zimport.util;

import com.ibm.team.build.extensions.common.debug.Debug;
import com.ibm.team.build.extensions.common.debug.IDebugger;

import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

class zImportLanguageSaxHandler extends DefaultHandler {

    //Fields
    private final IDebugger dbg;
    private final String simpleName;
    /**
     * The caller's map, held by reference, so entries put here are visible through
     * zImportLanguage.getLanguageMap.
     */
    private final Map<String, IImportLanguageElement> languageMap;

    // Constructor
    public zImportLanguageSaxHandler(Map<String, IImportLanguageElement> languageMap, IDebugger dbg) {
        this.languageMap = languageMap;
        this.dbg = dbg;
        simpleName = this.getClass().getSimpleName();
        if (dbg.isDebug()) {
            Debug.setup(this.dbg, simpleName);
        }
    }

    // Methods
    @Override
    public final void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        // Matched exactly on the qualified name, so a prefixed tag such as x:language does not
        // match.
        if (qName.equals("language")) {
            IImportLanguageElement le = new zImportLanguageElement(dbg);
            le.setType(attributes.getValue("type"));
            le.setSubtype(attributes.getValue("subtype"));
            le.setFileExtention(attributes.getValue("fileExtension"));
            le.setFileDirectory(attributes.getValue("fileDirectory"));
            le.setFileFolderMcs(attributes.getValue("fileFolderMcs"));
            le.setFileFolderUpd(attributes.getValue("fileFolderUpd"));
            le.setFileLineFilter(attributes.getValue("fileLineFilter"));
            le.setFileLongRecord(attributes.getValue("fileLongRecord"));
            le.setFormattingOpt(attributes.getValue("formattingOpt"));
            // parseBoolean returns true only for true, ignoring case; an absent attribute gives
            // null, which parses as false.
            le.setCompilerParms(Boolean.parseBoolean(attributes.getValue("compilerParms")));
            le.setLinkEditAmode(Boolean.parseBoolean(attributes.getValue("linkEditAmode")));
            le.setPackageLEParm(Boolean.parseBoolean(attributes.getValue("packageLEParm")));
            // The key is type followed by subtype with no separator, so type COBOL and subtype
            // BATCH give COBOLBATCH; a later element with the same key replaces the earlier one.
            String key = le.getType() + le.getSubtype();
            languageMap.put(key, le);
        }
    }

    @Override
    public final void endElement(String uri, String localName, String qName) throws SAXException {
        // Nothing to do
    }

    @Override
    public final void characters(char[] ch, int start, int length) throws SAXException {
        // Nothing to do
    }
}
