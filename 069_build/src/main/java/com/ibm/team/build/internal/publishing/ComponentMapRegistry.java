package com.ibm.team.build.internal.publishing;

import com.ibm.team.build.internal.common.helper.ValidationHelper;
import com.ibm.team.build.internal.parser.ComponentMapParser;

import java.io.File;
import java.io.IOException;
import java.util.Hashtable;

import org.xml.sax.SAXException;

/**
 * ComponentMapRegistry
 * 
 * Manages the look-up of package names and prefixes to their mapped component
 * names.
 */
public class ComponentMapRegistry
{
	private ComponentMapParser fParser;
    
    /**
     * Construct a ComponentMapRegistry for the file at the provided path.
     * 
     * @param mappingFilePath
     *            path to the mapping file
     * @throws IOException
     *             problem reading from the file
     * @throws SAXException
     *             the file was not in the expected format
     */
    public ComponentMapRegistry(String mappingFilePath)
		throws IOException, SAXException
	{
        ValidationHelper.validateNotEmpty("mappingFilePath", mappingFilePath); //$NON-NLS-1$
		// The file is parsed once, here, so read and format errors surface at construction.
		// Lookups never touch the file again.
		fParser = new ComponentMapParser(new File(mappingFilePath));
		fParser.parse();
	}

    /**
     * Identify the component name associated with the package name
     * 
     * @param packageName
     *            the package name
     * @return the name of the component mapped to the package name. If no
     *         component names have been mapped to the package name, the default
     *         name is returned.
     */
	public String mapPackageToComponent(String packageName)
	{
		ValidationHelper.validateNotNull("packageName", packageName); //$NON-NLS-1$
		Hashtable<String,String> packageNameToComponentMappings = fParser.getPackageNameToComponentMappings();
		Hashtable<String,String> packagePrefixToComponentMappings = fParser.getPackagePrefixToComponentMappings();
		// An exact package name match always wins over any prefix match.
		String componentName = packageNameToComponentMappings.get(packageName);
		
		/* If no component accepted this package being just the name of
		 * the package, then check for prefix matches.
		 */
		int longestPrefix = 0;
		if (componentName == null)
		{
			for (String packagePrefix : packagePrefixToComponentMappings.keySet())
			{
				// The longest matching prefix wins: for "com.ibm.team.build", the prefix
				// "com.ibm.team" beats "com.ibm". An empty prefix has length 0 and is never
				// chosen, because the test needs a length strictly greater than the best so far.
				if (packageName.startsWith(packagePrefix) && (packagePrefix.length() > longestPrefix))
				{
					componentName = packagePrefixToComponentMappings.get(packagePrefix);
					longestPrefix = packagePrefix.length();
				}
			}
		}
		
		/* If there's still no matches, use the default component name.
		 */
		if (componentName == null)
		{
			componentName = fParser.getDefaultComponentName();
		}
		
		return componentName;
	}
}
