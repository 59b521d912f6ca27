package com.ibm.team.coverage.internal.common.component;

import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Component map registry object.
 */
public final class ComponentMapRegistry {

	/** The Component element attribute. */
	private static final String ATTRIBUTE_NAME= "name"; //$NON-NLS-1$
	
	/** The Component element. */
	private static final String ELEMENT_COMPONENT= "component"; //$NON-NLS-1$
	
	/** The IncludePackage element. */
	private static final String ELEMENT_INCLUDE_PACKAGE= "includePackage"; //$NON-NLS-1$
	
	/** The SAX component handler object. */
	private final class ComponentMapHandler extends DefaultHandler {

		/** The current component being parsed. */
		private String fComponent= null;
		
		/**
		 * Constructs a new component map handler object.
		 */
		public ComponentMapHandler() {
		}
		
		/*
		 * (non-Javadoc)
		 * @see org.xml.sax.helpers.DefaultHandler#endElement(java.lang.String, java.lang.String, java.lang.String)
		 */
		@Override
		public void endElement(final String uri, final String localName, final String qName) throws SAXException {
			// Leaving a component closes its scope, so includePackage elements outside any
			// component are ignored.
			if ( ELEMENT_COMPONENT.equals(qName) ) {
				fComponent= null;
			}
		}
		
		/*
		 * (non-Javadoc)
		 * @see org.xml.sax.helpers.DefaultHandler#startElement(java.lang.String, java.lang.String, java.lang.String, org.xml.sax.Attributes)
		 */
		@Override
		public void startElement(final String uri, final String localName, final String qName, final Attributes attributes) throws SAXException {
			if ( ELEMENT_COMPONENT.equals(qName) ) {
				// Reset so that a component without a name attribute does not inherit the previous
				// component's name.
				fComponent= null;
				
				for ( int i= 0, length= attributes.getLength(); i < length; i++ ) {
					final String name= attributes.getQName(i);
					final String value= attributes.getValue(i);
					
					if ( ATTRIBUTE_NAME.equals(name) ) {
						fComponent= value;
					}
				}
			}
			else if ( ELEMENT_INCLUDE_PACKAGE.equals(qName) ) {
				if ( fComponent == null ) {
					return;
				}
				
				for ( int i= 0, length= attributes.getLength(); i < length; i++ ) {
					final String name= attributes.getQName(i);
					final String value= attributes.getValue(i);
					
					if ( ATTRIBUTE_NAME.equals(name) ) {
						// "*" sets the fallback component; a later "*" replaces an earlier one.
						if ( value.equals("*") ) { //$NON-NLS-1$
							fDefaultComponent= fComponent;
						}
						else if ( value.endsWith(".*") ) { //$NON-NLS-1$
							// The trailing ".*" is stripped and the rest is matched with
							// startsWith, so "com.foo.*" becomes the key "com.foo", which matches
							// "com.foo.bar" and also "com.foobar".
							fPrefixComponents.put(value.substring(0, value.length() - 2), fComponent);
						}
						else {
							// An exact package name; a repeated name maps to the last component
							// that lists it.
							fPackageComponents.put(value, fComponent);
						}
					}
				}
			}
		}
		
	}
	
	/** The component map file. */
	private final File fFile;

	/** The SAX handler object. */
	private final ComponentMapHandler fHandler= new ComponentMapHandler();

	/** The package map. */
	/* package */ Map<String, String> fPackageComponents= null;
	
	/** The package preffix map. */
	/* package */ Map<String, String> fPrefixComponents= null;
	
	/** The default component. */
	/* package */ String fDefaultComponent= null;
	
	/**
	 * Constructs a new component map registry object.
	 * 
	 * @param file
	 *            the component map file
	 */
	public ComponentMapRegistry(final File file) {
		Assert.isNotNull(file);
		fFile= file;
	}

	/**
	 * Creates the map parser.
	 * @param factory the SAX factory to use
	 * @return the map parser
	 * @throws ParserConfigurationException if the parser configuration does not support the specified features
	 * @throws SAXException if the parser cannot be created
	 */
	private SAXParser createParser(final SAXParserFactory factory) throws ParserConfigurationException, SAXException {
		final SAXParser parser= factory.newSAXParser();
		final XMLReader reader= parser.getXMLReader();

		try {
			// Validation and loading of external DTDs and entities are turned off, so parsing
			// reads only the map file itself.
			reader.setFeature("http://xml.org/sax/features/validation", false); //$NON-NLS-1$
			reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false); //$NON-NLS-1$
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
		} catch ( SAXNotRecognizedException exception ) {
			// Ignore: map validation is not required.
		} catch ( SAXNotSupportedException exception ) {
			// Ignore: map validation is not required.
		}
		
		return parser;
	}
	
	/**
	 * Flushes the currently cached component map.
	 */
	public void flush() {
		// Nulling the maps makes the next getComponent re-read the file.
		fDefaultComponent= null;
		fPackageComponents= null;
		fPrefixComponents= null;
	}
	
	/**
	 * Obtains a component for the specified full-qualified fragment.
	 * 
	 * @param fragment
	 *            the fragment to return the component for
	 * @return the corresponding component, or <code>null</code> if not found
	 * @throws CoreException
	 *             if an error occurs while reading the component map
	 */
	public String getComponent(final String fragment) throws CoreException {
		if ( fPackageComponents == null || fPrefixComponents == null ) {
			readComponentMap();
		}
		
		// An exact package match wins over any prefix. Prefixes are then tried in file order and
		// the first match wins, so a broader prefix listed earlier shadows a narrower one.
		final String component= fPackageComponents.get(fragment);
		if ( component != null ) {
			return component;
		}
		
		for ( final Map.Entry<String, String> entry : fPrefixComponents.entrySet() ) {
			if ( fragment.startsWith(entry.getKey()) ) {
				return entry.getValue();
			}
		}
		
		// This is null when the map has no "*" entry.
		return fDefaultComponent;
	}
	
	/**
	 * Reads the component map.
	 * @throws CoreException if an error occurs while reading the registry
	 */
	private void readComponentMap() throws CoreException {
		fPackageComponents= new HashMap<String, String>(4);
		// Insertion order is kept so the prefix scan honours the order of the file.
		fPrefixComponents= new LinkedHashMap<String, String>(32);
		
		try ( final FileInputStream stream= new FileInputStream(fFile) ) {
			final InputSource source= new InputSource(stream);
			source.setSystemId("/"); //$NON-NLS-1$
			
			final SAXParserFactory factory= SAXParserFactory.newInstance();
			final SAXParser parser= createParser(factory);
			
			parser.parse(source, fHandler);
		}
		catch ( Exception exception ) {
			// Any failure, including a missing file or malformed XML, surfaces as a CoreException
			// carrying the original message.
			final String id= "com.ibm.team.coverage.common"; //$NON-NLS-1$
			final String message= exception.getLocalizedMessage();
			throw new CoreException(new Status(IStatus.ERROR, id, message, exception));
		}
	}
	
}
