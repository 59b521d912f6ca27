package com.ibm.team.server.monitoring.resources.expressions.rules;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.Charset;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.sax.SAXSource;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;

import org.eclipse.core.runtime.FileLocator;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Utility for serializing & deserializing <code>IssueRuleSet</code>s.
 *
 */
public class IssueRuleSetSerializer {

	/**
	 * All public parse overloads funnel here, so every input is validated against the schema and
	 * read with the same parser settings.
	 */
	private static final IssueRuleSet parse(Source source) throws JAXBException {
        //Just validate the schema for just the rulesets
        SchemaFactory sf = SchemaFactory.newInstance("http://www.w3.org/2001/XMLSchema");
        Schema schema = null;
        try {
            // rules.xsd is loaded from this class's package. A schema that fails to load is
            // reported as a JAXBException, the same as a parse error.
            schema = sf.newSchema(new StreamSource(IssueRuleSetSerializer.class.getResourceAsStream("rules.xsd")));
        } catch (SAXException ex) {
            throw new JAXBException(ex);
        }

		// Read the input with a parser that rejects DOCTYPE declarations so no external entities are resolved
		Source safeSource;
		try {
			SAXParserFactory spf = SAXParserFactory.newInstance();
			// The reader must be namespace aware for JAXB to bind elements read through a
			// SAXSource.
			spf.setNamespaceAware(true);
			// If the parser does not recognise this feature, setFeature throws a SAXException,
			// which is rethrown as a JAXBException.
			spf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			XMLReader xmlReader = spf.newSAXParser().getXMLReader();
			safeSource = new SAXSource(xmlReader, SAXSource.sourceToInputSource(source));
		} catch (ParserConfigurationException | SAXException ex) {
			throw new JAXBException(ex);
		}

		JAXBContext jaxbContext = JAXBContext.newInstance(IssueRuleSet.class);

		Unmarshaller jaxbUnmarshaller = jaxbContext.createUnmarshaller();

		// With a schema set, unmarshal rejects documents that do not conform to rules.xsd.
		jaxbUnmarshaller.setSchema(schema);
		
		return (IssueRuleSet) jaxbUnmarshaller.unmarshal(safeSource);
		
	}
	
	/**
	 * Parse the specified String into an IssueRuleSet
	 * @param xmlSource
	 * @throws JAXBException
	 */
	public static final IssueRuleSet parse(String xmlSource) throws JAXBException {
		StringReader reader = new StringReader(xmlSource);
		StreamSource streamSource = new StreamSource(reader);
		return parse(streamSource);
	}
	
	
	/**
	 * Read the XML source from the specified <code>InputStream</code>
	 * @param stream
	 * @throws JAXBException
	 */
	public static final IssueRuleSet parse(InputStream stream) throws JAXBException {
		return parse(new StreamSource(stream));
	}
	
	
	public static final IssueRuleSet parse(File file) throws FileNotFoundException, JAXBException {
		return parse(new StreamSource(file));
	}
	
	/**
	 * Turns a URL into a File that can be read or written. bundleresource URLs are resolved first.
	 * If the raw path is unreadable, it is retried through the URI, which decodes escapes: a path
	 * containing %20 fails as given, but toURI yields a space.
	 */
	private static File urlToFile(URL fileURL) throws MalformedURLException {
		// for bundle resources eclipse games around with the protocol for the resource
		// and we need to fix that, otherwise, the Marshaller wont work on the File object
		if(fileURL.getProtocol().equals("bundleresource")) {
			URL resolved = FileLocator.find(fileURL);
			if(resolved == null) {
				// we could pull it out of the URL form a file in a bundle, but not easy
				return new File(fileURL.getFile());
			} else {
				fileURL = resolved;
			}
		}

		File file = new File(fileURL.getFile());
		if(!file.canRead()) {
			try {
				file = new File(fileURL.toURI());
			} catch (URISyntaxException e) {
				// URI syntax errors are reported as MalformedURLException so the declared
				// exceptions stay the same.
				throw new MalformedURLException(e.getMessage());
			}
		}
		return file;
	}
	
	/**
	 * Read the <code>IssueRuleSet</code> from the resource identified by the specified URL.
	 * @param fileURL
	 * @throws FileNotFoundException
	 * @throws JAXBException
	 * @throws MalformedURLException
	 */
	public static final IssueRuleSet parse(URL fileURL) throws FileNotFoundException, JAXBException, MalformedURLException {
		try {
			return parse(urlToFile(fileURL));
		} catch(JAXBException ex) {
			// If the linked cause is a FileNotFoundException, it is rethrown directly so callers
			// can catch the type this method declares.
			Throwable t = ex.getLinkedException();
			if(t instanceof FileNotFoundException) {
				throw (FileNotFoundException) t;
			}
			throw ex;
		}
	}
	
	public static final void write(IssueRuleSet ruleset, URL fileURL) throws JAXBException, MalformedURLException, FileNotFoundException {
		JAXBContext jaxbContext = JAXBContext.newInstance(IssueRuleSet.class);
		 
		Marshaller jaxbMarshaller = jaxbContext.createMarshaller();

		jaxbMarshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
		
		// Opening the stream truncates the file before marshalling starts, so if marshal throws,
		// the file can be left partial or empty.
		FileOutputStream fos = new FileOutputStream(urlToFile(fileURL));
		// UTF-8 is fixed so the output does not depend on the platform default charset.
		OutputStreamWriter osw = new OutputStreamWriter(fos, Charset.forName("UTF-8"));
		try {
			jaxbMarshaller.marshal(ruleset, osw);
		} finally {
			// Errors from flush and close are ignored so they never replace an exception from
			// marshal. The writer is flushed and closed before the stream beneath it.
			try { osw.flush(); } catch (IOException e) {}
			try { osw.close(); } catch (IOException e) {}
			try { fos.flush(); } catch (IOException e) {}
			try { fos.close(); } catch (IOException e) {}
		}
	}

	
	/**
	 * Produces the same formatted output as the URL variant, but the caller owns the Result and
	 * must close it.
	 */
	public static final void write(IssueRuleSet ruleset, Result result) throws JAXBException {
		JAXBContext jaxbContext = JAXBContext.newInstance(IssueRuleSet.class);
		 
		Marshaller jaxbMarshaller = jaxbContext.createMarshaller();

		jaxbMarshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
		jaxbMarshaller.marshal(ruleset, result);
	}
}
