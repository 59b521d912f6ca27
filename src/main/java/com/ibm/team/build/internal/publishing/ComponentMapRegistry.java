package com.ibm.team.build.internal.publishing;

import com.ibm.team.build.internal.common.helper.ValidationHelper;
import com.ibm.team.build.internal.parser.ComponentMapParser;

import java.io.File;
import java.io.IOException;
import java.util.Hashtable;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * The structure for mapping component names.
 */
public class ComponentMapRegistry {

	private ComponentMapParser fParser;
	
	/**
	 * Create a ComponentMapRegistry
	 * 
	 * @param mappingFilePath the absolute path to the component map.
	 * @throws ParserConfigurationException
	 * @throws SAXException
	 * @throws IOException
	 */
	public ComponentMapRegistry(String mappingFilePath) throws IOException, SAXException, ParserConfigurationException {
		ValidationHelper.validateNotEmpty(mappingFilePath, mappingFilePath);
		
		fParser = new ComponentMapParser(new File(mappingFilePath));
		fParser.parse();
	}
	
	/**
	 * Map a fully qualified package name to a component. 
	 * If a mapping for the packageName cannot be found, the longest matching
	 * package prefix is used, and failing that the default component name.
	 * 
	 * @param packageName the fully qualified package name.
	 * @return the component name.
	 */
	public String mapPackageToComponent(String packageName) {
		ValidationHelper.validateNotNull("packageName", packageName); //$NON-NLS-1$
		
		final Hashtable<String, String> packageNameToComponentMappings = fParser.getPackageNameToComponentMappings();
		final Hashtable<String, String> packagePrefixToComponentMappings = fParser.getPackagePrefixToComponentMappings();		
		
		String componentName = packageNameToComponentMappings.get(packageName);
		
		if (componentName == null) {
			
			int longestMatch = 0;
			
			for (String packagePrefix : packagePrefixToComponentMappings.keySet()) {
	        	if (packageName.startsWith(packagePrefix) && packagePrefix.length() > longestMatch) {
	        		componentName = packagePrefixToComponentMappings.get(packagePrefix);
	        		longestMatch = packagePrefix.length();            		
	        	}
	        }
		}
		
		return componentName == null ? fParser.getDefaultComponentName() : componentName;
	}
	
}
