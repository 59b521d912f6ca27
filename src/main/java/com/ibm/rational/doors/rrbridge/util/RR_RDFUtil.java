/*
 * Builds Jena models with a fixed set of namespace prefixes and turns models into RDF/XML text.
 * Callers create a model with getDefaultModel or getDefaultModelForCatalog and fill it. They then
 * pass a writer from getWriter and the model to serializeModelToString, and the prefixes bound up
 * front become the namespace declarations in that output.
 */
package com.ibm.rational.doors.rrbridge.util;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.RDFWriter;
import com.hp.hpl.jena.shared.PrefixMapping;
import com.hp.hpl.jena.vocabulary.DC;
import com.hp.hpl.jena.vocabulary.DCTerms;
import com.ibm.rational.doors.rrbridge.IConstants;

import java.io.BufferedWriter;
import java.io.StringWriter;
import java.io.Writer;

/**
 * Static utility methods for RDF data and Jena
 */
public final class RR_RDFUtil implements IConstants {

	/**
	 * Obtain a Model instance and set default namespace values.
	 * 
	 * @see RR_RDFUtil#setDefaultNSValuesForCatalog(Model)
	 * @return Model
	 */
	public static Model getDefaultModelForCatalog(){
		Model model = ModelFactory.createDefaultModel();
		setDefaultNSValuesForCatalog(model);
		
		return model;
	}
	
	/**
	 * Obtain a Model instance and set default namespace values.
	 * 
	 * @see RR_RDFUtil#setDefaultNSValues(Model)
	 * @return Model
	 */
	public static Model getDefaultModel(){
		Model model = ModelFactory.createDefaultModel();
		setDefaultNSValues(model);
		
		return model;
	}
	
	/**
	 * The catalog variant binds the oslc_rm prefix to the RM 1.0 namespace, while
	 * setDefaultNSValues below binds the same prefix to the 2.0 namespace.
	 */
	public static void setDefaultNSValuesForCatalog(Model model){
		// Define frequently used namespaces

		PrefixMapping rrmPM = model.setNsPrefix(XmlNamespaces.OSLC_RM.getPrefix(),
				XmlNamespaces.OSLC_RM.getURL());
		PrefixMapping jfsPM = model.setNsPrefix(XmlNamespaces.Jfs.getPrefix(),
				XmlNamespaces.Jfs.getURL());
		PrefixMapping dcTermsPM = model.setNsPrefix(XmlNamespaces.DcTerms.getPrefix(),
				DCTerms.getURI());
		PrefixMapping dcPM = model.setNsPrefix(XmlNamespaces.Dc.getPrefix(),
				DC.getURI());
		PrefixMapping oslcPM = model.setNsPrefix(XmlNamespaces.OSLC_Core.getPrefix(),
				XmlNamespaces.OSLC_Core.getURL());
		model.setNsPrefixes(dcPM);
		model.setNsPrefixes(dcTermsPM);
		model.setNsPrefixes(rrmPM);
		model.setNsPrefixes(jfsPM);
		model.setNsPrefixes(oslcPM);
	}

	public static void setDefaultNSValues(Model model){
		// Define frequently used namespaces

		PrefixMapping rrmPM = model.setNsPrefix(XmlNamespaces.OSLC_RM_20.getPrefix(),
				XmlNamespaces.OSLC_RM_20.getURL());
		PrefixMapping jfsPM = model.setNsPrefix(XmlNamespaces.Jfs.getPrefix(),
				XmlNamespaces.Jfs.getURL());
		PrefixMapping dcTermsPM = model.setNsPrefix(XmlNamespaces.DcTerms.getPrefix(),
				DCTerms.getURI());
		PrefixMapping dcPM = model.setNsPrefix(XmlNamespaces.Dc.getPrefix(),
				DC.getURI());
		PrefixMapping oslcPM = model.setNsPrefix(XmlNamespaces.OSLC_Core.getPrefix(),
				XmlNamespaces.OSLC_Core.getURL());
		model.setNsPrefixes(dcPM);
		model.setNsPrefixes(dcTermsPM);
		model.setNsPrefixes(rrmPM);
		model.setNsPrefixes(jfsPM);
		model.setNsPrefixes(oslcPM);
	}
		
	
	public static RDFWriter getWriter(Model model){
		// RDF/XML-ABBREV is Jena's compact RDF/XML form, which nests descriptions and uses typed
		// element names.
		RDFWriter writer = model.getWriter("RDF/XML-ABBREV");
		// Lets the writer shorten URIs to any of these relative forms against the base URI passed
		// at write time.
		writer.setProperty("relativeURIs", "same-document, absolute, relative, parent, grandparent");
		// Makes the writer output URIs that Jena would otherwise reject, instead of failing on
		// them.
		writer.setProperty("allowBadURIs","true");
		return writer;
	}
	
	
	public static String serializeModelToString(RDFWriter writer, Model model, String baseURI) {
        try {
            StringWriter sw = new StringWriter();
            Writer osw = new BufferedWriter(sw);
            writer.write(model, osw, baseURI);
            // Closing flushes the buffer into the StringWriter; reading sw before this could
            // return partial or empty text.
            osw.close();
            return sw.toString();
        }
        catch (Exception ioe) {
            // Any failure, checked or unchecked, surfaces as a RuntimeException that keeps the
            // original cause.
            throw new RuntimeException("Error serializing model", ioe);
        }
    }
}
