/*
 * Reads and writes EMF objects as generic XML through a GenericXMLResourceFactoryImpl resource.
 * parseXmlFromStream loads from a stream with external entities and external DTD loading turned
 * off and returns the first root object. renderAsXML places an object in a fresh resource and
 * saves it to a stream.
 */
package com.ibm.team.jrs.service.internal.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.xmi.XMLResource;
import org.eclipse.emf.ecore.xmi.impl.GenericXMLResourceFactoryImpl;

public class Marshalling {

    /**
     * Load an object from XML using the EMF Generic loader
     * 
     * @throws IOException
     */
    public static EObject parseXmlFromStream(InputStream requestBodyStream) throws IOException {
        // The empty file URI only names the resource; content comes from the stream passed to
        // load.
        URI xmlDataURI = URI.createFileURI("");
        Resource resource = new GenericXMLResourceFactoryImpl().createResource(xmlDataURI);
        Map<String, Boolean> parserFeatures = new HashMap<String, Boolean>();
        parserFeatures.put("http://xml.org/sax/features/external-general-entities", Boolean.FALSE); //$NON-NLS-1$
        parserFeatures.put("http://xml.org/sax/features/external-parameter-entities", Boolean.FALSE); //$NON-NLS-1$
        parserFeatures.put("http://apache.org/xml/features/nonvalidating/load-external-dtd", Boolean.FALSE); //$NON-NLS-1$
        Map<Object, Object> loadOptions = new HashMap<Object, Object>();
        loadOptions.put(XMLResource.OPTION_PARSER_FEATURES, parserFeatures);
        resource.load(requestBodyStream, loadOptions);
        // An input that yields no root objects makes get(0) throw IndexOutOfBoundsException.
        return resource.getContents().get(0);
    }

    public static void renderAsXML(EObject object, OutputStream responseOutputStream) throws IOException {
        URI xmlDataURI = URI.createFileURI("");
        Resource xmlDataResource = new GenericXMLResourceFactoryImpl().createResource(xmlDataURI);
        // Adding the object to this resource's contents makes eResource() return this resource,
        // which the save below relies on.
        xmlDataResource.getContents().add(object);
        object.eResource().save(responseOutputStream, null);
    }
}
