/*
 * Supplies the XML and FOP factories used for print rendering by overriding the construction hooks
 * of the parent factory cache. Each hook asks JAXP for a specific Xerces or Xalan implementation
 * by class name. Both parsers are namespace-aware and have external general entities turned off,
 * and the transformer factory sends URI lookups through PrintUriResolver. The FOP factory is
 * looked up in the inherited cache under a UUID key generated when the class loads. Otherwise it
 * is built from a configuration file found through that same resolver.
 */
package com.ibm.rqm.print.render.fop.xml.factory;

import com.ibm.rqm.print.render.fop.xml.util.PrintUriResolver;
import com.ibm.rqm.xml.util.FileReference;
import com.ibm.team.repository.common.UUID;

import java.io.File;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXTransformerFactory;
import javax.xml.xpath.XPathFactory;
import javax.xml.xpath.XPathFactoryConfigurationException;

import org.apache.avalon.framework.configuration.Configuration;
import org.apache.avalon.framework.configuration.DefaultConfigurationBuilder;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.fop.apps.FopFactory;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

public class FactoryCache extends com.ibm.rqm.xml.factory.FactoryCache
{
	/**
	 * Singleton instance.
	 */
	public static final FactoryCache INSTANCE = new FactoryCache();
	
	/**
	 * Key for the default FopFactory.
	 */
	private static final UUID KEY_DEFAULT_FOP_FACTORY = UUID.generate();

	private static final Log _logger = LogFactory.getLog(FactoryCache.class);

	protected static final String EXTERNAL_GENERAL_ENTITIES_PROPERTY = 
			"http://xml.org/sax/features/external-general-entities";
	
	/**
	 * Constructs a new SAXParserFactory object.
	 */
	@Override
	protected SAXParserFactory constructDefaultSaxParserFactory()
	{
		// A null class loader makes JAXP load the named Xerces class through the thread context
		// class loader. If the class cannot be found, newInstance throws
		// FactoryConfigurationError, which is not caught here.
		SAXParserFactory spf = SAXParserFactory.newInstance( "org.apache.xerces.jaxp.SAXParserFactoryImpl", null );

		spf.setNamespaceAware(true);

		try {
			//Disable external general entities
			spf.setFeature(EXTERNAL_GENERAL_ENTITIES_PROPERTY, false);
		} catch (ParserConfigurationException | SAXNotRecognizedException | SAXNotSupportedException e) {
			// A failure to set the feature is only logged, and the factory is still returned with
			// the parser's own default entity handling.
			_logger.warn("An unexpected exception was caught while trying to set properties to the SAXParserFactory",e);
		}

		return spf;
	}

	/**
	 * Constructs a new DocumentBuilderFactory object.
	 */
	@Override
	protected DocumentBuilderFactory constructDefaultDocBuilderFactory()
	{
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance( "org.apache.xerces.jaxp.DocumentBuilderFactoryImpl", null );

		dbf.setNamespaceAware(true);

		// Only ParserConfigurationException is caught, and both features share one try block. If
		// the first setFeature fails, secure processing is never set either.
		try {
			//Disable external general entities
			dbf.setFeature(EXTERNAL_GENERAL_ENTITIES_PROPERTY, false);
			// Enable secure processing to limit entity expansion
			dbf.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
			
		} catch (ParserConfigurationException e) {
			_logger.warn("An unexpected exception was caught while trying to set properties to the DocumentBuilderFactory",e);
		}


		return dbf;
	}

	/**
	 * Constructs a new XPathFactory object.
	 */
	@Override
	protected XPathFactory constructDefaultXPathFactory()
	{
		try {
			// Requests the Xalan XPath implementation for the DOM object model.
			return XPathFactory.newInstance( XPathFactory.DEFAULT_OBJECT_MODEL_URI, "org.apache.xpath.jaxp.XPathFactoryImpl", null );
		}
		catch( XPathFactoryConfigurationException ex) {
			// If that implementation cannot be configured, falls back to the platform's default
			// XPath factory.
			return XPathFactory.newInstance();
		}
	}

	/**
	 * Constructs a new TransformerFactory object and sets the PrintUriResolver on it.
	 */
	@Override
	protected SAXTransformerFactory constructDefaultSaxTransformerFactory()
	{
		TransformerFactory tf = TransformerFactory.newInstance( "org.apache.xalan.processor.TransformerFactoryImpl", null );

		// Stylesheets built from this factory resolve xsl:include, xsl:import and document() hrefs
		// through the custom print schemes by default.
		tf.setURIResolver(PrintUriResolver.INSTANCE);

		// The cast relies on the Xalan factory implementing SAXTransformerFactory.
		return (SAXTransformerFactory) tf;
	}

	/**
	 * Retrieves the default FopFactory.
	 * @return The default FopFactory.
	 */
	public final FopFactory getDefaultFopFactory()
	{
		// Looks in the inherited cache under the UUID key. When that yields null, a freshly
		// configured factory is wrapped in ImmutableFopFactory and returned.
		FopFactory result = (FopFactory) super.get(KEY_DEFAULT_FOP_FACTORY);

		if (result == null)
			result = new ImmutableFopFactory(constructDefaultFopFactory());

		return result;
	}

	private FopFactory constructDefaultFopFactory()
	{
		FopFactory result = FopFactory.newInstance();

		try {
			DefaultConfigurationBuilder builder = new DefaultConfigurationBuilder();
			File cfgFile = PrintUriResolver.INSTANCE.getFile(FileReference.PRINT_FOP_CONFIGURATION);
			Configuration cfg = builder.buildFromFile(cfgFile);
			result.setUserConfig(cfg);
		}
		catch(Exception e) {
			_logger.error(
				"an unexpected exception was thrown while trying to load the configuration file for the default FopFactory.",
				e
			);
		}

		return result;
	}
}
