package com.ibm.team.process.internal.rcp.ui;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

import org.eclipse.jface.preference.PreferenceStore;
import org.junit.Test;

/**
 * A value set through the process UI's store is saved in the plug-in's store at once.
 */
public class ProcessUIPreferenceStoreTest {

	@Test
	public void aValueSetIsSavedAtOnce() throws Exception {
		File file = File.createTempFile("process-ui", ".prefs"); //$NON-NLS-1$ //$NON-NLS-2$
		file.deleteOnExit();
		PreferenceStore pluginStore = new PreferenceStore(file.getPath());
		pluginStore.setDefault("teamArtifactsNavigator.showArchived", false); //$NON-NLS-1$
		ProcessUIPreferenceStore store = new ProcessUIPreferenceStore(pluginStore);

		store.setValue("connectedProjectAreasMemento", "<connectedProjectAreas/>"); //$NON-NLS-1$ //$NON-NLS-2$
		store.setValue("teamArtifactsNavigator.showArchived", true); //$NON-NLS-1$

		Properties saved = new Properties();
		try (FileInputStream in = new FileInputStream(file)) {
			saved.load(in);
		}
		assertEquals("<connectedProjectAreas/>", saved.getProperty("connectedProjectAreasMemento")); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("true", saved.getProperty("teamArtifactsNavigator.showArchived")); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals(true, store.getBoolean("teamArtifactsNavigator.showArchived")); //$NON-NLS-1$
	}

	@Test
	public void aFailedSaveIsLogged() {
		final Exception[] logged = new Exception[1];
		PreferenceStore unsaveable = new PreferenceStore(new File(new File("no-such-folder-" + System.nanoTime()), "x.prefs").getPath()); //$NON-NLS-1$ //$NON-NLS-2$
		ProcessUIPreferenceStore store = new ProcessUIPreferenceStore(unsaveable) {
			protected void log(Exception e) {
				logged[0] = e;
			}
		};

		store.setValue("key", "value"); //$NON-NLS-1$ //$NON-NLS-2$

		assertEquals("value", store.getString("key")); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals(java.io.FileNotFoundException.class, logged[0].getClass());
	}
}
