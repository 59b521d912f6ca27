/*
 * Validates a languages XML file against a schema packaged on the classpath and lets a SAX handler
 * fill a map of language elements, which callers read afterwards. parseFile checks that the file
 * exists and is readable, compiles the schema, then parses with external entities and external DTD
 * loading turned off; each failure along the way becomes a BuildException. The map belongs to this
 * object and the handler writes into it, so it stays empty until a parse runs. A second call
 * parses into the same map without clearing it first.
 */
package com.ibm.team.enterprise.smpe.toolkit.internal.zimport.util;

import com.ibm.team.build.extensions.common.debug.Debug;
import com.ibm.team.build.extensions.common.debug.IDebugger;
import com.ibm.team.build.extensions.common.debug.MethodName;
import com.ibm.team.build.extensions.common.nls.Common;
import com.ibm.team.repository.common.util.NLS;

import java.io.File;
import java.io.InputStream;
import java.util.HashMap;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.Source;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;

import org.apache.tools.ant.BuildException;
import org.xml.sax.SAXException;

public class zImportLanguage {

    // fields
    private final IDebugger dbg;
    private final String simpleName;
    /**
     * Filled only by zImportLanguageSaxHandler during parseFile; the keys are whatever strings the
     * handler chooses.
     */
    private final HashMap<String, IImportLanguageElement> languageMap = new HashMap<String, IImportLanguageElement>();

    // constructor
    public zImportLanguage(IDebugger dbg) {
        this.dbg = dbg;
        // The class's simple name is the label passed to every Debug call below.
        simpleName = this.getClass().getSimpleName();
        if (dbg.isDebug()) {
            Debug.setup(this.dbg, simpleName);
        }
    }

    // methods
    public final void parseFile(String languagesXml) throws BuildException {
        if (dbg.isTrace()) {
            Debug.enter(dbg, simpleName, new MethodName() { }.getName());
        }
        // stop now if the file is missing or unreadable
        File xml = new File(languagesXml);
        if (!xml.exists())
            throw new BuildException(NLS.bind(Common.COMMON_EXCEPTION_FILE_NOT_FOUND, xml.toString()));
        if (!xml.canRead())
            throw new BuildException(NLS.bind(Common.COMMON_EXCEPTION_FILE_NO_READ, xml.toString()));

        // The schema is read through the class loader, so it must be packaged with the classes; a
        // null stream means it was not found there.
        InputStream xsd = getClass().getClassLoader().getResourceAsStream("schema/zImport.languages.xsd");
        if (xsd == null)
            throw new BuildException(NLS.bind(Common.COMMON_EXCEPTION_FILE_NOT_FOUND, "schema/zImport.languages.xsd"));

        SchemaFactory schemaFactory = SchemaFactory.newInstance("http://www.w3.org/2001/XMLSchema");
        Schema schema = null;
        try {
            Source schemaSource = new StreamSource(xsd);
            schema = schemaFactory.newSchema(schemaSource);
        } catch (SAXException e) {
            throw new BuildException(NLS.bind(Common.COMMON_EXCEPTION_SAX_SCHEMA, "schema/zImport.languages.xsd"), e);
        }

        // parse the file according to the schema
        SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
        // Attaching the schema makes the parser validate the document against it while parsing.
        saxParserFactory.setSchema(schema);

        try {
            // do not resolve external entities or DTDs
            saxParserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            saxParserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            saxParserFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            SAXParser saxParser = saxParserFactory.newSAXParser();
            zImportLanguageSaxHandler saxHandler = new zImportLanguageSaxHandler(languageMap, dbg);
            saxParser.parse(xml, saxHandler);

        } catch (Exception e) {
            // Parser configuration, I/O and SAX errors all end up here, wrapped with the file
            // name, and the original exception is kept as the cause.
            throw new BuildException(NLS.bind(Common.COMMON_EXCEPTION_SAX_PARSE, xml.toString()), e);
        }
        if (dbg.isTrace()) {
            // Skipped when an exception leaves the method, so a trace may show an enter without a
            // matching leave.
            Debug.leave(dbg, simpleName, new MethodName(){}.getName());
        }
    }

    /**
     * Returns the internal map itself rather than a copy, so changes made by a caller are seen by
     * this object.
     */
    public final HashMap<String, IImportLanguageElement> getLanguageMap() {
        return languageMap;
    }
}
