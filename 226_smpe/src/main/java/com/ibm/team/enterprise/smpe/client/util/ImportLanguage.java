/*
 * Parses a language XML file into a list of imported-language objects. parseFile first checks that
 * the file exists and is readable. It then loads the zPackaging language schema from the class
 * path and builds a schema-validating SAX parser with external entities turned off. It hands the
 * parse to ImportLanguageSaxHandler, which appends one entry per language element to the imports
 * list held here. getImports returns that same list, and each failure along the way surfaces as a
 * PackagingException.
 */
package com.ibm.team.enterprise.smpe.client.util;

import com.ibm.team.build.extensions.common.debug.Debug;
import com.ibm.team.build.extensions.common.debug.IDebugger;
import com.ibm.team.build.extensions.common.debug.MethodName;
import com.ibm.team.build.extensions.common.nls.Common;
import com.ibm.team.enterprise.smpe.common.IImportLanguage;
import com.ibm.team.enterprise.smpe.common.IImportedLanguage;
import com.ibm.team.enterprise.smpe.common.PackagingException;
import com.ibm.team.repository.common.util.NLS;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.XMLConstants;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.Source;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;

import org.xml.sax.SAXException;

/**
 * Gets the list of imported languages from a zPackaging language XML file.
 */

public class ImportLanguage implements IImportLanguage
{
    /**
     * @param dbg
     */
    public ImportLanguage(IDebugger dbg)
    {
        this.dbg = dbg;
        // Computed once so each Debug call tags its trace with the runtime class name.
        simpleName = getClass().getSimpleName();

        if (dbg.isFlow())
        {
            Debug.setup(dbg, simpleName);
        }
    }

    /**
     * (non Javadoc)
     * 
     * @see com.ibm.team.enterprise.smpe.common.IImportLanguage#parseFile(File)
     */
    @Override
    final public void parseFile(File xml) throws PackagingException
    {
        if (dbg.isFlow())
        {
            Debug.enter(dbg, simpleName, new MethodName() {}.getName());
        }

        // Existence is checked before readability, so a missing file reports not-found rather than
        // a read error.
        if (!xml.exists())
        {
            throw new PackagingException(NLS.bind(Common.COMMON_EXCEPTION_FILE_NOT_FOUND, xml.toString()));
        }
        if (!xml.canRead())
        {
            throw new PackagingException(NLS.bind(Common.COMMON_EXCEPTION_FILE_NO_READ, xml.toString()));
        }

        // The schema is read as a class-path resource relative to the root, so it must be packaged
        // with the classes loaded by this class loader.
        InputStream xsd = getClass().getClassLoader().
                          getResourceAsStream("schema/zPackaging.language.xsd"); //$NON-NLS-1$
        if ( xsd == null )
        {
            throw new PackagingException(NLS.bind(Common.COMMON_EXCEPTION_FILE_NOT_FOUND,
                                                  "schema/zPackaging.language.xsd")); //$NON-NLS-1$
        }
       
        SchemaFactory schemaFactory = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);
        Schema schema = null;
        try
        {
            Source schemaSource = new StreamSource(xsd);
            // A schema that fails to compile is reported with the schema path, not the input file
            // name.
            schema = schemaFactory.newSchema(schemaSource);
        }
        catch (SAXException e)
        {
            throw new PackagingException(NLS.bind(Common.COMMON_EXCEPTION_SAX_SCHEMA, "schema/zPackaging.language.xsd"), e); //$NON-NLS-1$
        }

        SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
        // Attaching the schema makes each parser built by this factory validate the input against
        // it while parsing.
        saxParserFactory.setSchema(schema);

        try
        {
            // Do not resolve external entities from the parsed file
            saxParserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
            saxParserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
            // The features must be set before this call, since the factory applies them to the
            // parsers it creates.
            SAXParser saxParser = saxParserFactory.newSAXParser();
            // The handler writes into the imports field directly, so parsed languages are visible
            // through getImports without a copy step.
            ImportLanguageSaxHandler saxHandler = new ImportLanguageSaxHandler(imports, dbg);
            
            saxParser.parse(xml, saxHandler);
        }
        catch (Exception e)
        {
            // Any failure here is wrapped with the input file name, including the SAXException the
            // handler throws when an element appears without its parent.
            throw new PackagingException(NLS.bind(Common.COMMON_EXCEPTION_SAX_PARSE,
                                                  xml.toString()), e);
         }

        if (dbg.isFlow())
        {
            Debug.leave(dbg, simpleName, new MethodName() {}.getName());
        }
    }

    /**
     * (non Javadoc)
     * 
     * @see com.ibm.team.enterprise.smpe.common.IImportLanguage#getImports()
     */
    @Override
    final public List<IImportedLanguage> getImports()
    {
        // Returns the live list. Because it is never cleared, calling parseFile twice on one
        // instance appends the second file's languages after the first.
        return imports;
    }

    private final IDebugger dbg;
    private final String    simpleName;
    private final List<IImportedLanguage> imports = new ArrayList<IImportedLanguage>();
}
