/*
 * Collects report entries contributed through the reportBundle extension point. For each bundle
 * element, it loads the named properties file from the contributing bundle and turns each
 * id-to-path line into an entry. All entries sit in one list, and that list's monitor guards the
 * list and both lookup maps. Each map is built from the list on first request and then cached.
 * Removing an extension drops every entry from that bundle. dispose empties the list and discards
 * both maps.
 */
package com.ibm.team.reports.common.internal;

import com.ibm.team.reports.common.ReportConstants;
import com.ibm.team.repository.common.FileLocator;
import com.ibm.team.repository.common.LogFactory;
import com.ibm.team.repository.common.util.ExtensionRegistryReader;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Path;

public class ReportBundleRegistry extends ExtensionRegistryReader<String> implements IReportBundleRegistry {

	private static final String PLUGIN_ID = "com.ibm.team.reports.common"; //$NON-NLS-1$

	private static final String EXTENSION_POINT_ID = "reportBundle"; //$NON-NLS-1$

	private static final String BUNDLE_ELEMENT_NAME = "bundle"; //$NON-NLS-1$

	private static final String MAP_FILE_ATTRIBUTE = "mapFile"; //$NON-NLS-1$

	private static final Log LOG = LogFactory.getLog(ReportConstants.REPORTS_COMPOENENT_ID);

	private final List<ReportInfo> reports = new LinkedList<ReportInfo>();

	private Map<String,ReportInfo> idToInfoMap = null;

	private Map<String,ReportInfo> nameToInfoMap = null;

	ReportBundleRegistry() {
		super(PLUGIN_ID, EXTENSION_POINT_ID);
		// Starts the extension reader during construction, so the factory hands out a registry
		// that is already started.
		start();
	}

	@Override
	public Map<String, ReportInfo> getIdToInfoMap() {
		// Builds the map once under the list's lock and returns that same map on later calls. With
		// duplicate ids, the later list entry wins; for example, two entries with id r1 leave only
		// the second.
		synchronized (reports) {
			if (idToInfoMap == null) {
				idToInfoMap = new HashMap<String, ReportInfo>(reports.size());
				for (final ReportInfo reportInfo : reports) {
					idToInfoMap.put(reportInfo.id, reportInfo);
				}
			}
			return idToInfoMap;
		}
	}

  @Override
	public Map<String, ReportInfo> getNameToInfoMap() {
    synchronized (reports) {
      // Same lazy build, keyed by name. Names come from file names, so paths x/summary.rpt and
      // y/summary.rpt share the name summary, and only the last one stays in the map.
      if (nameToInfoMap == null) {
        nameToInfoMap = new HashMap<String, ReportInfo>(reports.size());
        for (final ReportInfo reportInfo : reports) {
          nameToInfoMap.put(reportInfo.name, reportInfo);
        }
      }
      return nameToInfoMap;
    }
	}

	@Override
	public void dispose() {
		// Clears the list and both maps and sets the maps to null, so a later getter call rebuilds
		// from the now empty list.
		synchronized (reports) {
			reports.clear();
			if (idToInfoMap != null) {
				idToInfoMap.clear();
				idToInfoMap = null;
			}
			if (nameToInfoMap != null) {
				nameToInfoMap.clear();
				nameToInfoMap = null;
			}
		}
	}

	@Override
	protected String handleExtensionAdded(IConfigurationElement element) {
		// Only bundle elements are handled. For these it returns the contributing bundle's
		// symbolic name, the same String that handleExtensionRemoved takes; any other element
		// yields null.
		if (element.getName().equals(BUNDLE_ELEMENT_NAME)) {
			final String bundleSymbolicName = element.getDeclaringExtension().getContributor().getName();
			final String mapFile = element.getAttribute(MAP_FILE_ATTRIBUTE);
			add(bundleSymbolicName, mapFile);
			return bundleSymbolicName;
		}
		return null;
	}

	@Override
	protected void handleExtensionRemoved(IConfigurationElement element, String bundleSymbolicName) {
		// Drops every entry whose bundle field matches the name that was returned when the
		// extension was added.
		if (element.getName().equals(BUNDLE_ELEMENT_NAME)) {
			remove(bundleSymbolicName);
		}
	}

	private void add(final String bundleSymboclicName, final String mapFile) {
		// Finds the map file inside the contributing bundle. When it is not found, nothing is
		// added and nothing is logged.
		final URL url = FileLocator.find(bundleSymboclicName, new Path(mapFile), null);
		if (url != null) {
			InputStream stream = null;
			try {
				stream = url.openStream();
				final Properties properties = new Properties();
				// Parses the file as Java properties, so each key is read as a report id and each
				// value as its path.
				properties.load(stream);

				// Each entry maps a report id to its path; the report name is the file name without extension.
				for (final Enumeration<?> e = properties.propertyNames(); e.hasMoreElements();) {
					final Object property = e.nextElement();
					// Keys that are null or not String are skipped.
					if (property == null || !(property instanceof String)) {
						continue;
					}

					String id = ((String) property).trim();
					String path = properties.getProperty(id);
					// A key with no value is skipped.
					if (path == null) {
						continue;
					}
					path = path.trim();
					// An id or path that is empty after trimming skips the entry.
					if (id.length() == 0 || path.length() == 0) {
						continue;
					}

					// Takes the last slash-separated segment as the file name; for example,
					// reports/trend/summary.rpt gives summary.rpt. A path like / splits into
					// nothing and is skipped.
					String[] segments = path.split("/"); //$NON-NLS-1$
					if (segments.length == 0) {
						continue;
					}

					String file = segments[segments.length - 1];
					// Splits the file name on dots. A file name made only of dots, such as a
					// trailing segment of ".", yields no segments and is skipped.
					segments = file.split("\\."); //$NON-NLS-1$
					if (segments.length == 0) {
						continue;
					}

					// Keeps the part before the first dot, so summary.rpt gives summary and
					// a.b.rpt gives a. A file named .rpt gives an empty name, which is still
					// stored.
					final String name = segments[0].trim();

					final ReportInfo reportInfo = new ReportInfo(id, name, bundleSymboclicName, path);

					// Adds under the same lock that the getters, dispose and remove use.
					synchronized (reports) {
						reports.add(reportInfo);
					}

				}
			} catch (IOException e) {
				// An I/O failure is logged with the bundle and map file names. Entries already
				// added from this file before the failure stay in the list.
				LOG.error("Could not open file: " + bundleSymboclicName + '.' + mapFile); //$NON-NLS-1$
			} finally {
				// Any failure while closing the stream is ignored.
				try {
					if (stream != null) {
						stream.close();
					}
				} catch (IOException e) {}
			}
		}
	}

	private void remove(String bundleSymbolicName) {
		synchronized (reports) {
			// Uses the iterator's remove, so entries can be deleted during the walk without a
			// ConcurrentModificationException.
			for (ListIterator<ReportInfo> i = reports.listIterator(); i.hasNext();) {
				final ReportInfo reportInfo = i.next();
				if (reportInfo.bundle.equals(bundleSymbolicName)) {
          i.remove();
				}
			}
		}
	}

}
