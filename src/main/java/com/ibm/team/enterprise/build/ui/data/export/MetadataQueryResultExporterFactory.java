/*
 * A lazily created singleton that reads each configuration element of the dataExporter extension
 * point once. For each element it instantiates the contributed class, fills in its id, label and
 * extension from the element's attributes, and stores it by id. An element that fails is logged
 * and skipped, so the others still load. getAllExporters returns a new list on every call, so
 * callers such as the dialog can sort it without touching the map.
 */
package com.ibm.team.enterprise.build.ui.data.export;

import com.ibm.team.enterprise.build.ui.Activator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

public class MetadataQueryResultExporterFactory {

	private static MetadataQueryResultExporterFactory _instance;

	private final Map<String, IMetadataQueryResultExporter> exporterMap;

	private MetadataQueryResultExporterFactory() {
		exporterMap = new HashMap<String, IMetadataQueryResultExporter>();
		
		IExtensionRegistry registry = Platform.getExtensionRegistry();
		IExtensionPoint extensionPoint = registry.getExtensionPoint("com.ibm.team.enterprise.build.ui.dataExporter"); //$NON-NLS-1$
		IConfigurationElement[] members = extensionPoint.getConfigurationElements();
		for (int m = 0; m < members.length; m++) {

			IConfigurationElement member = members[m];
			try {
				IMetadataQueryResultExporter exporter = createExporter(member);
				// A later contribution with the same id replaces the earlier one.
				exporterMap.put(exporter.getId(), exporter);

			} catch (Exception e) {
				Activator.getDefault().logError(e);
			}
		}
	}

	/**
	 * Get an installed exporter.
	 * @param id exporter Id
	 * @return the exporter, or null
	 */
	public IMetadataQueryResultExporter getExporter(String id) {
		return exporterMap.get(id);
	}

	/**
	 * @return All registered exporters
	 */
	public List<IMetadataQueryResultExporter> getAllExporters() {
		// The list is a fresh copy in HashMap iteration order, which is unspecified.
		List<IMetadataQueryResultExporter> exporters = new ArrayList<IMetadataQueryResultExporter>(exporterMap.size());
		exporters.addAll(exporterMap.values());
		return exporters;
	}
	
	/**
	 * @return An instance of this factory
	 */
	public static MetadataQueryResultExporterFactory getInstance() {
		
		// The registry is scanned only on the first call; contributions added later are not picked
		// up.
		if(_instance == null) {
			_instance = new MetadataQueryResultExporterFactory();
		}
		
		return _instance;
	}

	@SuppressWarnings("nls")
	private IMetadataQueryResultExporter createExporter(IConfigurationElement element) throws ClassNotFoundException {
		try {
			// Instantiates the class named by the element's "class" attribute. A CoreException
			// here is converted into ClassNotFoundException below.
			Object obj = element.createExecutableExtension("class");
			if (!(obj instanceof IMetadataQueryResultExporter)) {
				// An object of the wrong type is reported as ClassNotFoundException naming the
				// interface, matching the declared exception.
				throw new ClassNotFoundException(IMetadataQueryResultExporter.class.getName());
			}
			IMetadataQueryResultExporter exporter = (IMetadataQueryResultExporter) obj;

			String id = element.getAttribute("id");
			if (id == null || id.trim().equals("")) {
				// NullPointerException is not declared, but the constructor's catch of Exception
				// still logs the element and skips it.
				throw new NullPointerException("id is NULL");
			} else {
				exporter.setId(id);
			}
			String label = element.getAttribute("label");
			if(label == null || label.trim().equals("")) {
				// When the label is blank, the id is shown instead.
				label = id;
			}
			exporter.setLabel(label);
			
			String fileExtension = element.getAttribute("fileExtension");
			if(fileExtension == null || fileExtension.trim().equals("")) {
				fileExtension = "*.*";
			}
			// "csv" becomes "*.csv", ".csv" becomes "*.csv", "*.csv" is unchanged, and an absent
			// or blank value has already become "*.*".
			if(!fileExtension.startsWith("*.")) {
				if(fileExtension.startsWith(".")) {
					fileExtension = "*" + fileExtension;
				} else {
					fileExtension = "*." + fileExtension;
				}
			}
			exporter.setFileExtension(fileExtension);
			
			return exporter;
		} catch (CoreException e) {
			throw new ClassNotFoundException(e.getLocalizedMessage(), e);
		}
	}
}
