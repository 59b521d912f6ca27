package com.ibm.team.process.internal.rcp.ui;

import java.io.IOException;

import org.eclipse.jface.preference.IPersistentPreferenceStore;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.util.IPropertyChangeListener;

/**
 * The preference store the process UI plug-ins hand out: it reads and writes the plug-in's
 * persistent store, and saves that store after each value that changes it, so that a value set
 * through it outlives the session without the caller saving. A failed save is logged.
 */
public class ProcessUIPreferenceStore implements IPreferenceStore {

	private final IPersistentPreferenceStore fStore;

	public ProcessUIPreferenceStore(IPersistentPreferenceStore store) {
		fStore = store;
	}

	/**
	 * Logs an exception of the store; the process RCP UI plug-in's log, unless a plug-in logs them
	 * itself.
	 */
	protected void log(Exception e) {
		ProcessRCPUIPlugin.getDefault().log(e);
	}

	private void save() {
		if (!fStore.needsSaving())
			return;
		try {
			fStore.save();
		} catch (IOException e) {
			log(e);
		}
	}

	public void addPropertyChangeListener(IPropertyChangeListener listener) {
		fStore.addPropertyChangeListener(listener);
	}

	public void removePropertyChangeListener(IPropertyChangeListener listener) {
		fStore.removePropertyChangeListener(listener);
	}

	public void firePropertyChangeEvent(String name, Object oldValue, Object newValue) {
		fStore.firePropertyChangeEvent(name, oldValue, newValue);
	}

	public boolean contains(String name) {
		return fStore.contains(name);
	}

	public boolean getBoolean(String name) {
		return fStore.getBoolean(name);
	}

	public boolean getDefaultBoolean(String name) {
		return fStore.getDefaultBoolean(name);
	}

	public double getDefaultDouble(String name) {
		return fStore.getDefaultDouble(name);
	}

	public float getDefaultFloat(String name) {
		return fStore.getDefaultFloat(name);
	}

	public int getDefaultInt(String name) {
		return fStore.getDefaultInt(name);
	}

	public long getDefaultLong(String name) {
		return fStore.getDefaultLong(name);
	}

	public String getDefaultString(String name) {
		return fStore.getDefaultString(name);
	}

	public double getDouble(String name) {
		return fStore.getDouble(name);
	}

	public float getFloat(String name) {
		return fStore.getFloat(name);
	}

	public int getInt(String name) {
		return fStore.getInt(name);
	}

	public long getLong(String name) {
		return fStore.getLong(name);
	}

	public String getString(String name) {
		return fStore.getString(name);
	}

	public boolean isDefault(String name) {
		return fStore.isDefault(name);
	}

	public boolean needsSaving() {
		return fStore.needsSaving();
	}

	public void putValue(String name, String value) {
		fStore.putValue(name, value);
		save();
	}

	public void setDefault(String name, double value) {
		fStore.setDefault(name, value);
	}

	public void setDefault(String name, float value) {
		fStore.setDefault(name, value);
	}

	public void setDefault(String name, int value) {
		fStore.setDefault(name, value);
	}

	public void setDefault(String name, long value) {
		fStore.setDefault(name, value);
	}

	public void setDefault(String name, String defaultObject) {
		fStore.setDefault(name, defaultObject);
	}

	public void setDefault(String name, boolean value) {
		fStore.setDefault(name, value);
	}

	public void setToDefault(String name) {
		fStore.setToDefault(name);
		save();
	}

	public void setValue(String name, double value) {
		fStore.setValue(name, value);
		save();
	}

	public void setValue(String name, float value) {
		fStore.setValue(name, value);
		save();
	}

	public void setValue(String name, int value) {
		fStore.setValue(name, value);
		save();
	}

	public void setValue(String name, long value) {
		fStore.setValue(name, value);
		save();
	}

	public void setValue(String name, String value) {
		fStore.setValue(name, value);
		save();
	}

	public void setValue(String name, boolean value) {
		fStore.setValue(name, value);
		save();
	}
}
