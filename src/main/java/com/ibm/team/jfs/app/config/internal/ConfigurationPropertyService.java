package com.ibm.team.jfs.app.config.internal;

import com.ibm.team.jfs.app.config.ConfigurationPropertyException;
import com.ibm.team.jfs.app.config.IConfigurationPropertiesService;
import com.ibm.team.jfs.app.config.IConfigurationPropertyChange;
import com.ibm.team.jfs.app.config.IConfigurationPropertyChangeListener;
import com.ibm.team.jfs.app.config.IConfigurationUpdate;
import com.ibm.team.jfs.app.config.IDefaultConfigurationLocation;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The configuration properties of the application, read from the properties file that the
 * {@link IDefaultConfigurationLocation} gives. Updates are applied to the values in memory and,
 * when they are persistent, written back to that file; the listeners are told of each applied
 * batch.
 */
public class ConfigurationPropertyService implements IConfigurationPropertiesService {

	private final List<IConfigurationPropertyChangeListener> listeners = new CopyOnWriteArrayList<IConfigurationPropertyChangeListener>();

	/** Guarded by this service. */
	private Map<String, String> properties = Collections.emptyMap();

	/** Guarded by this service. */
	private URL location;

	/** When the file at the location was last read, 0 when it is not a file or was not read. */
	private long lastRead;

	/**
	 * Binds the location of the properties file and reads the properties from it.
	 * 
	 * @param defaultLocation gives the properties file
	 * @throws IllegalStateException when the file cannot be read
	 */
	public void setDefaultConfigurationLocation(IDefaultConfigurationLocation defaultLocation) {
		synchronized (this) {
			location = defaultLocation.getLocation();
			try {
				read();
			} catch (ConfigurationPropertyException e) {
				throw new IllegalStateException(e.getMessage(), e);
			}
		}
	}

	public synchronized String getString(String key) {
		return properties.get(key);
	}

	public synchronized Map<String, String> getAllProperties() {
		return Collections.unmodifiableMap(new HashMap<String, String>(properties));
	}

	public synchronized void ensureUpToDate() throws ConfigurationPropertyException {
		File file = getFile();
		if (file != null && file.lastModified() != lastRead) {
			read();
		}
	}

	public IConfigurationUpdate createUpdate(final boolean persist) {
		return new IConfigurationUpdate() {
			private final List<IConfigurationPropertyChange> changes = new ArrayList<IConfigurationPropertyChange>();

			public void addUpdate(IConfigurationPropertyChange change) {
				changes.add(change);
			}

			public void apply(String userId) throws ConfigurationPropertyException {
				applyUpdate(new ArrayList<IConfigurationPropertyChange>(changes), persist, userId);
			}
		};
	}

	public void addPropertyChangeListener(IConfigurationPropertyChangeListener listener) {
		listeners.add(listener);
	}

	public void removePropertyChangeListener(IConfigurationPropertyChangeListener listener) {
		listeners.remove(listener);
	}

	private void applyUpdate(Collection<IConfigurationPropertyChange> changes, boolean persist, String userId) throws ConfigurationPropertyException {
		synchronized (this) {
			if (persist) {
				ensureUpToDate();
				Map<String, String> currentValues = Collections.unmodifiableMap(properties);
				for (IConfigurationPropertyChangeListener listener : listeners) {
					changes = listener.prePersistHook(currentValues, changes);
				}
			}
			Map<String, String> newValues = new HashMap<String, String>(properties);
			for (IConfigurationPropertyChange change : changes) {
				change.applyChange(newValues);
			}
			if (persist) {
				write(newValues, userId);
			}
			properties = newValues;
		}
		for (IConfigurationPropertyChangeListener listener : listeners) {
			listener.configurationChanged(changes);
		}
	}

	/**
	 * Reads the properties from the location.
	 */
	private void read() throws ConfigurationPropertyException {
		if (location == null) {
			throw new ConfigurationPropertyException("No configuration properties file is located."); //$NON-NLS-1$
		}
		File file = getFile();
		long modified = file != null ? file.lastModified() : 0;
		Properties read = new Properties();
		try {
			InputStream in = location.openStream();
			try {
				read.load(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			throw new ConfigurationPropertyException("The configuration properties could not be read from " + location, e); //$NON-NLS-1$
		}
		Map<String, String> values = new HashMap<String, String>();
		for (String key : read.stringPropertyNames()) {
			values.put(key, read.getProperty(key));
		}
		properties = values;
		lastRead = modified;
	}

	/**
	 * Writes the properties to the file at the location.
	 */
	private void write(Map<String, String> values, String userId) throws ConfigurationPropertyException {
		File file = getFile();
		if (file == null) {
			throw new ConfigurationPropertyException("The configuration properties cannot be stored at " + location); //$NON-NLS-1$
		}
		Properties toStore = new Properties();
		toStore.putAll(values);
		try {
			OutputStream out = new FileOutputStream(file);
			try {
				toStore.store(out, userId != null ? "Updated by " + userId : null); //$NON-NLS-1$
			} finally {
				out.close();
			}
		} catch (IOException e) {
			throw new ConfigurationPropertyException("The configuration properties could not be stored in " + file, e); //$NON-NLS-1$
		}
		lastRead = file.lastModified();
	}

	/**
	 * @return the file at the location, or <code>null</code> when the location is not a file
	 */
	private File getFile() {
		if (location == null || !"file".equals(location.getProtocol())) { //$NON-NLS-1$
			return null;
		}
		try {
			return new File(location.toURI());
		} catch (URISyntaxException e) {
			return new File(location.getPath());
		}
	}
}
