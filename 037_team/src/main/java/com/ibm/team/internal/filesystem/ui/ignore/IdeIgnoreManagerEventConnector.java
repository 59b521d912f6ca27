/*
 * Passes changes of the IDE's team ignore preference on to the platform ignore update. `start`
 * adds a listener to the team core instance preferences and `stop` removes it. While added, each
 * change of the "ignore_files" key schedules `UpdatePlatformIgnoreOperation` with all current team
 * ignores and the current dilemma handler. The default handler runs a
 * `PlatformIgnoreChangeCollector` over old and new patterns with a dialog factory and returns its
 * return code. A single shared instance is made lazily.
 */
package com.ibm.team.internal.filesystem.ui.ignore;

import com.ibm.team.filesystem.ide.ui.platformignores.PlatformIgnoreChangeCollector;
import com.ibm.team.filesystem.ide.ui.platformignores.PlatformIgnoreChangeDialog;
import com.ibm.team.filesystem.ide.ui.platformignores.UpdatePlatformIgnoreOperation;

import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.team.core.IIgnoreInfo;
import org.eclipse.team.core.Team;

public class IdeIgnoreManagerEventConnector {

	private static IdeIgnoreManagerEventConnector instance;
	/**
	 * Synchronized so concurrent first calls create only one instance.
	 */
	public static synchronized IdeIgnoreManagerEventConnector getInstance() {
		if (instance == null)
			instance = new IdeIgnoreManagerEventConnector();
		return instance;
	}

	private IEclipsePreferences.IPreferenceChangeListener platformIgnoreListener = new IEclipsePreferences.IPreferenceChangeListener() {

		// Only the "ignore_files" key matters, and other team preference changes are ignored. Both
		// the method and the block lock the listener object itself, so scheduling from concurrent
		// events is serialized.
		public synchronized void preferenceChange(IEclipsePreferences.PreferenceChangeEvent event) {
			if ("ignore_files".equals(event.getKey())) { //$NON-NLS-1$
				// changes happened in IDE ignore list
				// must update platform ignore list
				synchronized (this) {
					// The handler field is read at event time, so a handler set later through the
					// setter applies to later events.
					UpdatePlatformIgnoreOperation.getInstance().schedule(Team.getAllIgnores(),updatePlatformIgnoreDilemmaHandler);
				}
			}
		}
	};

	private IdeIgnoreManagerEventConnector() {
		// not instantiable
	}

	/**
	 * Declared after the listener, but the listener reads it only when an event arrives, by which
	 * point construction has set it.
	 */
	private UpdatePlatformIgnoreOperation.IUpdatePlatformIgnoreDilemmaHandler updatePlatformIgnoreDilemmaHandler =
		new UpdatePlatformIgnoreOperation.IUpdatePlatformIgnoreDilemmaHandler() {

			// The returned value is exactly the collector's return code after it has run, with the
			// dialog factory below supplying its dialog.
			public int changesAcceptable(IIgnoreInfo[] oldPatterns,
					IIgnoreInfo[] newPatterns, SubMonitor monitor) {

				PlatformIgnoreChangeCollector collector =
					new PlatformIgnoreChangeCollector(oldPatterns, newPatterns);
				collector.setDialogFactory(new PlatformIgnoreChangeCollector.DialogFactory() {
					@Override
					public PlatformIgnoreChangeDialog createDialog(IIgnoreInfo[] fromInfo, IIgnoreInfo[] toInfo,
							PlatformIgnoreChangeCollector collector) {
						return new PlatformIgnoreChangeDialog(fromInfo, toInfo, collector);
					}
				});
				collector.run(SubMonitor.convert(monitor));
				return collector.getReturnCode();
			}
	};
	public void setUpdatePlatformIgnoreDilemmaHandler(UpdatePlatformIgnoreOperation.IUpdatePlatformIgnoreDilemmaHandler handler) {
		updatePlatformIgnoreDilemmaHandler = handler;
	}
	public UpdatePlatformIgnoreOperation.IUpdatePlatformIgnoreDilemmaHandler getUpdatePlatformIgnoreDilemmaHandler() {
		return updatePlatformIgnoreDilemmaHandler;
	}

	public void start() {
		IEclipsePreferences prefs = getTeamPrefs();
		prefs.addPreferenceChangeListener(platformIgnoreListener);
	}

	public void stop() {
		getTeamPrefs().removePreferenceChangeListener(platformIgnoreListener);
	}

	private IEclipsePreferences getTeamPrefs() {
		// Each call makes a new `InstanceScope` but asks for the same node, so `stop` removes the
		// listener from the node `start` added it to.
		return new InstanceScope().getNode("org.eclipse.team.core"); //$NON-NLS-1$
	}

}
