package com.ibm.team.enterprise.metadata.scanner.service;

import com.ibm.team.enterprise.metadata.scanner.IFileMetadataScanner;
import com.ibm.team.enterprise.metadata.scanner.common.IMetadataScannerConstants;
import com.ibm.team.enterprise.metadata.scanner.common.IPropertyProvider;
import com.ibm.team.enterprise.metadata.scanner.helper.Messages;
import com.ibm.team.repository.common.util.NLS;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

public class MetadataScannerFactory implements IMetadataScannerConstants {

	/**
	 * Created on the first newInstance call and then reused.
	 */
	private static MetadataScannerFactory INSTANCE = null;

	/*
	 * Map of scanner id to file scanner
	 */
	private Map<String, IFileMetadataScanner> scannerMap = new Hashtable<String, IFileMetadataScanner>();


	public static Log logger = LogFactory.getLog(MetadataScannerFactory.class);

	/**
	 * Class represent factory to get information about enabled scanners.
	 * Class read the "com.ibm.team.enterprise.metadata.scanners" extension point
	 * to get the list of available metadata scanners
	 *
	 */
	private MetadataScannerFactory() {
	}

	public static final MetadataScannerFactory newInstance() {
		// init runs only when the instance is first created; later calls return the existing map
		// unchanged.
		if (INSTANCE == null) {
			INSTANCE = new MetadataScannerFactory();
			INSTANCE.init();
		}

		return INSTANCE;
	}

	/**
	 * Initialize the scanner map
	 */
	public void init() {
		// Clearing first lets a repeated init reload the registry without keeping stale scanners.
		scannerMap.clear();
		// Read the extension point for metadata scanners
		IExtensionRegistry registry = Platform.getExtensionRegistry();
        IExtensionPoint extensionPoint = registry.getExtensionPoint("com.ibm.team.enterprise.metadata.scanners");
        IConfigurationElement[] members = extensionPoint.getConfigurationElements();
        for (int m = 0; m < members.length; m++) {
        	IConfigurationElement member = members[m];
            String id = member.getAttribute("id");
            String label = member.getAttribute("label");
            String type = member.getAttribute("type");
            String classname = member.getAttribute("class");
            String excludeFiles = member.getAttribute("excludeFiles");
            String namespace = member.getAttribute("namespace");
            String dependencyTypes = member.getAttribute("dependencyTypes");
            String category = member.getAttribute("category");
            // A missing or blank category is stored as "all".
            if (category == null || category.trim().length() == 0) category = "all";
            IFileMetadataScanner scanner;
            // The namespace is checked before the class is instantiated, so a rejected entry never
            // creates its scanner. Absolute here means the URI has a scheme.
            if (isAbsoluteURI(namespace) == false) {
            	logger.error("The " + id + " scanner failed to register.  Namespace must be absolute");
            	continue;
            }

            try {
				scanner = createFileMetadataScanner(member);
	            scanner.setName(id);
	            scanner.setLabel(label);
	            scanner.setType(type);
	            scanner.setClassname(classname);
	            scanner.setExcludeFiles(excludeFiles);
            	scanner.setNamespace(namespace);
            	scanner.setDependencyTypes(dependencyTypes);
            	scanner.setCategory(category);
            	// A failure to create the property provider reaches the same catch, so the whole
            	// scanner is dropped, not just its provider.
            	IPropertyProvider propertyProvider = createPropertyProvider(member);
            	if (propertyProvider != null) {
            		scanner.setPropertyProviderClass(propertyProvider);
            	}
			} catch (ClassNotFoundException ce) {
				// scanners that cannot be created are skipped
				continue;
			}

            // A later entry with the same id replaces the earlier one.
            scannerMap.put(id, scanner);
        }

        logger.debug("End initializing");
	}

	/**
	 * Get file metadata scanner by ID
	 *
	 * @param scannerId - metadata scanner id
	 *
	 * @return affected file metadata scanner or <code>null</code> if no file metadata scanner is registered in the ID
	 */
	public IFileMetadataScanner getFileMetadataScanner(String scannerId) {
		return scannerMap.get(scannerId);
	}


	/**
	 * Get all the file metadata scanners registered in EMS
	 * @return a new list of the registered scanners
	 */
	public List<IFileMetadataScanner> getAllFileMetadataScanners() {
		// Returns a copy, so callers cannot change the registered map. Its order follows Hashtable
		// iteration, not registration order.
		List<IFileMetadataScanner> list = new ArrayList<IFileMetadataScanner>();
		list.addAll(scannerMap.values());
		return list;
	}

	/*
	 * Use the attributes from IConfigurationElement to create the IFileMetadataScanner object.
	 *
	 */
	private IFileMetadataScanner createFileMetadataScanner(IConfigurationElement element) throws ClassNotFoundException {
		IFileMetadataScanner scanner = null;
		try {
			final Object obj = element.createExecutableExtension("class");
			if (obj instanceof IFileMetadataScanner)
				scanner = (IFileMetadataScanner) obj;
			else {

				// A class that does not implement IFileMetadataScanner is reported as
				// ClassNotFoundException, so init skips it like a missing class.
				throw new ClassNotFoundException(
						NLS.bind(Messages.getCommonString("MetadataScannerFactory.0"), //$NON-NLS-1$
								obj.getClass().getName(), new Object[0]));
			}
		} catch (CoreException ce) {
			logger.debug("Error in createFileMetadataScanner: " + ce.getLocalizedMessage());

			// CoreException is turned into ClassNotFoundException because that is the only failure
			// init catches.
			throw new ClassNotFoundException(ce.getLocalizedMessage(), ce);
		}

		return scanner;
	}

	/**
	 * Use the propertyProviderClass attribute from IConfigurationElement to create the IPropertyProvider object.
	 *
	 */
	private IPropertyProvider createPropertyProvider(IConfigurationElement element) throws ClassNotFoundException {
		IPropertyProvider provider = null;
		try{
			final Object obj = element.createExecutableExtension("propertyProviderClass");
			if (obj instanceof IPropertyProvider)
				provider = (IPropertyProvider) obj;
			else {
				// A class that does not implement IPropertyProvider is rejected the same way as a
				// wrong scanner class.
				throw new ClassNotFoundException(
						NLS.bind(Messages.getCommonString("MetadataScannerFactory.1"), //$NON-NLS-1$
								obj.getClass().getName(), new Object[0]));
			}
		} catch (CoreException ce) {
			logger.debug("Error in createPropertyProviderClass: " + ce.getLocalizedMessage());

			throw new ClassNotFoundException(ce.getLocalizedMessage(), ce);
		}

		return provider;
	}

	/**
	 * Determines whether the given namespace defined in the extension point is an absolute URI.
	 * @param namespace
	 * @return boolean
	 */
    private boolean isAbsoluteURI(String namespace) {
    	boolean isURI = true;
    	try {
    		URI uri = new URI(namespace);
    		isURI = uri.isAbsolute();
    	} catch (URISyntaxException e) {
    		isURI = false;
    	}

    	return isURI;
    }

}
