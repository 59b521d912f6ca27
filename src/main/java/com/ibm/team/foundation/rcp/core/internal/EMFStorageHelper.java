/*
 * Loads and saves EMF models as XML resources, each call using a fresh resource set, and builds
 * the file location of a plug-in's model under the workspace metadata folder. Loading can fall
 * back once to a backup location when the primary file is missing or unreadable.
 */
package com.ibm.team.foundation.rcp.core.internal;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.Platform;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.emf.ecore.xmi.XMLResource;

public class EMFStorageHelper {

	public static EObject loadModel(URI uri) {
		return loadModel(uri, null);
	}
	
	/**
	 * Returns the first root object of the resource, or null when nothing was loaded. A missing
	 * file is not logged and other I/O errors are; both switch to backupUri when one is given.
	 * ClassCastException and IllegalArgumentException are only logged and never trigger the
	 * backup.
	 */
	public static EObject loadModel(URI uri, URI backupUri) {
		boolean tryBackup = false;
		ResourceSet resourceSet = new ResourceSetImpl();
		Resource resource = resourceSet.createResource(uri);
		try {
			resource.load(null);
		} catch (FileNotFoundException x) {
			tryBackup = true;
		} catch (IOException x) {
			tryBackup = true;
			FoundationRCPCorePlugin.getDefault().log("Exception while loading resource", x);
		} catch (ClassCastException x) {
			FoundationRCPCorePlugin.getDefault().log("Exception while loading resource", x);
		} catch (IllegalArgumentException x) {
			FoundationRCPCorePlugin.getDefault().log("Exception while loading resource", x);
		}
		
		if (tryBackup && backupUri != null) {
			// The one-argument overload passes a null backup, which is what ends the chain.
			return loadModel(backupUri); // No other attempt
		}
		
		EObject root = null;
		List<EObject> contents = resource.getContents();
		// A resource whose load failed may be empty, and then null is returned.
		if (contents.size() > 0) {
			root = contents.get(0);
		}
		return root;
	}

	/**
	 * Writes UTF-8 XML; save failures reach the caller as IOException.
	 */
	public static void storeModel(URI uri, EObject model) throws IOException {
        ResourceSet resourceSet = new ResourceSetImpl();
        Resource resource = resourceSet.createResource(uri);		
		resource.getContents().add(model);
		Map saveOptions = new HashMap<Object, Object>(1);
        saveOptions.put(XMLResource.OPTION_ENCODING, "UTF-8"); //$NON-NLS-1$
		resource.save(saveOptions);
	}
	
	public static URI getModelURI(String pluginID) {
		return getModelURI(pluginID, "data.xml"); //$NON-NLS-1$
	}
	
	/**
	 * Appends .metadata/.plugins/<pluginID>/<fileName> to the instance location URL, adding a
	 * slash only when it is missing. E.g. "file:/C:/ws/" with plug-in "p" and "data.xml" gives
	 * "file:/C:/ws/.metadata/.plugins/p/data.xml". Returns null when the instance location has no
	 * URL.
	 */
	public static URI getModelURI(String pluginID, String fileName) {
		URL location = Platform.getInstanceLocation().getURL();
		if (location == null) return null;
		StringBuffer buf = new StringBuffer(256);
		buf.append(location.toString());
		if (buf.charAt(buf.length() - 1) != '/')
			buf.append("/"); //$NON-NLS-1$
		buf.append(new StringBuilder(".metadata/.plugins/").append(pluginID).append("/").append(fileName).toString()); //$NON-NLS-1$ //$NON-NLS-2$			
		URI uri = URI.createURI(buf.toString());
		return uri;

	}
}
