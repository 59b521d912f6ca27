/*
 * Converts file metadata between RDF text and trees of TransportProperty objects held in a
 * TransportFile, using a Jena model in both directions. Reading parses the RDF, finds the file
 * resource URI by a text search, and turns each statement chosen by a ResourceSelector into a
 * property, recursing into blank nodes. Writing builds a model with namespace prefixes and a
 * subject named from the file item's slug, adds one statement per property (nesting through blank
 * nodes), and serializes it as Turtle. The class also builds scan-lock keys and reads streams into
 * UTF-8 strings.
 */
package com.ibm.team.enterprise.internal.metadata.collection.utils;

import com.hp.hpl.jena.rdf.model.Literal;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.rdf.model.StmtIterator;
import com.ibm.team.enterprise.jfs.commons.ResourceUtil;
import com.ibm.team.enterprise.metadata.collection.common.transport.TransportFile;
import com.ibm.team.enterprise.metadata.collection.common.transport.TransportProperty;
import com.ibm.team.enterprise.metadata.collection.common.transport.TransportPropertyValue;
import com.ibm.team.scm.common.IWorkspaceHandle;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Every member is static and keeps no state, so calls do not depend on each other or on order.
 */
public class MetadataCollectionServiceUtil {

    /**
     * Converts an RDF file to a TransportFile object.
     * 
     * @param rdf
     *                The metadata in RDF format.
     * @param fileItemId
     * @param format
     *                The format the rdf is read with.
     * @return
     * @throws Exception
     */
    public static TransportFile createTransportFileFromRDF(String rdf, String fileItemId, String format) throws Exception {
        // convert the incoming rdf to objects.
        TransportFile transportFile = null;
        // A null rdf skips all work and the method returns null.
        if (rdf != null) {
            String resourceURI = null;
            Resource resource;
            Model model = ModelFactory.createDefaultModel();
            // The whole text is parsed before the URI search, so malformed input throws here even
            // if no file URI would be found.
            model.read(new ByteArrayInputStream(rdf.getBytes("UTF-8")), null, format);
            StmtIterator statements;
            int beginIdx = 0;
            int endIdx = 0;
            beginIdx = rdf.indexOf("http://www.ibm.com/xmlns/prod/rational/rtc/scd/file/");
            endIdx = rdf.indexOf(">", beginIdx);
            // If the namespace is absent beginIdx is -1 and no TransportFile is made.
            if (beginIdx > -1 && endIdx > -1) {
                resourceURI = rdf.substring(beginIdx, endIdx);
                resource = model.getResource(resourceURI);
                if (resource != null) {
                    transportFile = new TransportFile(resourceURI);
                    ResourceSelector selector = new ResourceSelector(resource);
                    statements = model.listStatements(selector);
                    Statement statement;
                    // Each chosen statement becomes one top-level property, in the iterator's
                    // order.
                    while (statements.hasNext()) {
                        statement = statements.next();
                        transportFile.getProperties().add(
                                createMetadataProperty(statement.getPredicate(), statement.getObject(), model));
                    }
                }
            }
        }
        return transportFile;
    }

    /**
     * Converts a TransportFile object to an RDF string in TURTLE format.
     * 
     * @param metadata
     *                The TransportFile to be converted.
     * @param streamId
     * @param fileItemId
     * @param format
     *                Not used; the model is always written as TURTLE.
     * @return An RDF string.
     * @throws Exception
     */
    public static String convertTransportFileToRDF(TransportFile metadata, String streamId, String fileItemId,
            String format) throws Exception {
        // A null metadata object yields null rather than an empty document.
        if (metadata != null) {
            Model model = ModelFactory.createDefaultModel();
            // The scm and dep prefixes are set up front; updatePrefixMap skips those two
            // namespaces so they keep these short names.
            model.setNsPrefix("scm", "http://www.ibm.com/xmlns/prod/rational/rtc/metadata/sourcefile/scm/");
            model.setNsPrefix("dep", "http://www.ibm.com/xmlns/prod/rational/rtc/metadata/sourcefile/dependency/");
            model.setNsPrefix("xsd", "http://www.w3.org/2001/XMLSchema#");
            Resource resource = model.createResource("http://www.ibm.com/xmlns/prod/rational/rtc/scd/file/"
                    + ResourceUtil.getSCDSlug(fileItemId, null, null));
            Iterator<TransportProperty> properties = metadata.getProperties().iterator();
            // The counter carries across all properties so each newly seen namespace gets a
            // distinct prefix: scanns1, scanns2, and so on.
            int namespaceCounter = 0;
            TransportProperty tProp;
            while (properties.hasNext()) {
                tProp = properties.next();
                // Only top-level property namespaces are registered here; namespaces used only by
                // nested properties get no scanns prefix.
                namespaceCounter = updatePrefixMap(tProp, model, namespaceCounter);
                addStatement(tProp, resource, model);
            }
            return modelToString(model, "TURTLE");
        }
        return null;
    }

    /**
     * Adds a prefix only for a namespace that is neither scm nor dep and has none yet, and returns
     * the counter. Example: namespaces A, A, B give scanns1=A, then no change, then scanns2=B,
     * returning 2.
     */
    private static int updatePrefixMap(TransportProperty property, Model model, int namespaceCounter) {
        String namespace = property.getNamespace();
        if (!namespace.equals("http://www.ibm.com/xmlns/prod/rational/rtc/metadata/sourcefile/scm/")
                && !namespace.equals("http://www.ibm.com/xmlns/prod/rational/rtc/metadata/sourcefile/dependency/")
                && model.getNsURIPrefix(namespace) == null) {
            namespaceCounter++;
            model.setNsPrefix("scanns" + namespaceCounter, namespace);
        }

        return namespaceCounter;
    }

    /**
     * Builds a property from a predicate and its object, recursing for blank nodes. A URI-resource
     * object matches neither branch, so the property is returned with a null value.
     */
    private static TransportProperty createMetadataProperty(Property property, RDFNode object, Model model) {
        TransportProperty prop = new TransportProperty(property.getNameSpace(), property.getLocalName());
        TransportPropertyValue value = null;
        if (object.isLiteral()) {
            // Typed literals map by their Java value; types other than String, Boolean or Number,
            // such as dates, fall back to the literal's lexical text.
            Object litValue = ((Literal) object).getValue();
            if (litValue instanceof String) {
                value = new TransportPropertyValue((String) litValue);
            } else if (litValue instanceof Boolean) {
                value = new TransportPropertyValue((Boolean) litValue);
            } else if (litValue instanceof Number) {
                value = new TransportPropertyValue(((Number) litValue));
            } else {
                value = new TransportPropertyValue(((Literal) object).getLexicalForm());
            }
        } else if (object.isAnon()) {
            // The blank node's own statements become the nested list, built with the same
            // recursion at any depth.
            ArrayList<TransportProperty> properties = new ArrayList<TransportProperty>();
            Resource resource = (Resource) object;
            ResourceSelector selector = new ResourceSelector(resource);
            StmtIterator statements = model.listStatements(selector);
            Statement statement;
            while (statements.hasNext()) {
                statement = statements.next();
                properties.add(createMetadataProperty(statement.getPredicate(), statement.getObject(), model));
            }
            value = new TransportPropertyValue(properties);
        }
        prop.setValue(value);
        return prop;
    }

    /**
     * Writes one property as a statement on resource, choosing the object from the value type
     * code; a null value or an unrecognized code adds nothing.
     */
    public static void addStatement(TransportProperty property, Resource resource, Model model) {
        Property prop = model.createProperty(property.getNamespace(), property.getLocalName());
        TransportPropertyValue value = property.getValue();
        if (value != null) {
            Statement statement = null;
            RDFNode object = null;
            switch (value.getValueType()) {
            case 0: // string
                // Strings are written as plain literals without a datatype.
                object = model.createLiteral(value.getStringValue());
                break;
            case 1: // boolean
                object = model.createTypedLiteral(value.getBooleanValue().booleanValue());
                break;
            case 2: // number
                Number number = value.getNumberValue();
                if (number instanceof Integer) {
                    object = model.createTypedLiteral(number.intValue());
                } else if (number instanceof Long) {
                    object = model.createTypedLiteral(number.longValue());
                } else if (number instanceof Short) {
                    object = model.createTypedLiteral(number.shortValue());
                } else if (number instanceof Float) {
                    object = model.createTypedLiteral(number.floatValue());
                } else if (number instanceof Double) {
                    object = model.createTypedLiteral(number.doubleValue());
                } else {
                    object = model.createTypedLiteral(number.doubleValue());
                }
                break;
            case 3: // nested property list
                Iterator<TransportProperty> properties = value.getPropertyList().iterator();
                // A fresh blank node becomes the subject of each child statement; the parent
                // statement linking to it is added after the loop, even when the list is empty.
                object = model.createResource();
                while (properties.hasNext()) {
                    addStatement(properties.next(), (Resource) object, model);
                }
                break;
            }
            if (object != null) {
                statement = model.createStatement(resource, prop, object);
                model.add(statement);
            }
        }
    }

    /**
     * Writes the model to memory, then re-reads it line by line, so the result always uses "\n"
     * line endings and ends with a newline.
     */
    private static String modelToString(Model model, String format) throws Exception {
        String result = null;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        model.write(out, format);
        InputStream is = new ByteArrayInputStream(out.toByteArray());
        result = getStringFromStream(is);
        return result;
    }

    private static String getStringFromStream(InputStream is) throws Exception {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
        StringBuilder sb = new StringBuilder();
        String line = null;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

    public static String createScanlockKey(IWorkspaceHandle stream)
    {
        // The key joins the stream UUID and the current time, e.g. "streamId=<uuid>_timestamp="
        // followed by the time.
        StringBuffer key = new StringBuffer("streamId=" + stream.getItemId().getUuidValue());
        // Timestamp.toString gives "yyyy-mm-dd hh:mm:ss.fffffffff"; the space becomes 'T' and
        // colons become '-', so the key has no spaces or colons.
        key.append("_timestamp=" + new Timestamp(System.currentTimeMillis()).toString().replace(' ', 'T').replace(':', '-'));
        return key.toString();
    }
    
    /**
     * Reads until end of stream and does not close it; the caller still owns the stream.
     */
    public static String readInputStream( InputStream readStream ) throws IOException {
        ByteArrayOutputStream accumulator = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int readSize = readStream.read( buffer, 0, 4096 );
        // Read returns -1 only at end of stream; a read of zero bytes writes nothing and the loop
        // continues.
        while ( readSize >= 0 ) {
            accumulator.write( buffer, 0, readSize );
            readSize = readStream.read( buffer, 0, 4096 );
        }
        // Decoding happens once over all bytes, so a multi-byte UTF-8 character split across two
        // 4096-byte reads is still decoded correctly.
        return accumulator.toString( "UTF-8" ) ;
    }
   
}
