/*
 * Bundle activator for the metronome trim: it keeps the running instance in a static field, tracks
 * the MetronomeControl and TrafficControl objects placed in workbench trim, and shows or hides
 * them together. Trim widgets register through the add methods when created and unregister through
 * the remove methods when disposed. A listener on an instance preference node reacts to the
 * show-metronome key, so writing that key (as the repository menu's close entry does) toggles
 * every registered widget at once. getDefault returns null until start has run.
 */
package com.ibm.team.metronome;

import com.ibm.team.filesystem.ui.UiPlugin;
import com.ibm.team.metronome.internal.MetronomeControl;
import com.ibm.team.metronome.traffic.TrafficControl;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

public class MetronomePlugin extends AbstractUIPlugin {
    public static final String PLUGIN_ID = "com.ibm.team.metronome";
    public static final String METRONOME_TRIM_GROUP = "com.ibm.team.metronome.group"; //$NON-NLS-1$
    
    /**
     * Set in start and cleared in stop, so getDefault returns null outside that span.
     */
    private static MetronomePlugin plugin; 
    
    /**
     * SWT widgets keep identity equality, so adding the same control twice leaves a single entry.
     */
    private Set<MetronomeControl> fMetronomeTrimWidgets = new HashSet<MetronomeControl>();
    private Set<TrafficControl> fTrafficTrimWidgets = new HashSet<TrafficControl>();

	/**
	 * Ignores every other key on the node, and re-reads the boolean through UiPlugin rather than
	 * taking the new value from the event.
	 */
	IEclipsePreferences.IPreferenceChangeListener listener = new IEclipsePreferences.IPreferenceChangeListener() {
		@Override
		public void preferenceChange(IEclipsePreferences.PreferenceChangeEvent event) {
			if ("prefs_show_metronome_trim".equals(event.getKey())) { //$NON-NLS-1$
				setTrimWidgetVisibility(UiPlugin.getBooleanPreference("prefs_show_metronome_trim")); //$NON-NLS-1$
			}
		}
	};

    public void setTrimWidgetVisibility(boolean visible) {
    	// Shells are gathered in a set so each shell is laid out once, even when it hosts both
    	// kinds of control.
    	Set<Shell> toLayout = new HashSet<Shell>(fMetronomeTrimWidgets.size());
        for (MetronomeControl metronomeWidget : fMetronomeTrimWidgets) {
        	if (!metronomeWidget.isDisposed()) {
            	metronomeWidget.setVisible(visible);
            	Shell shell = metronomeWidget.getShell();
            	Composite statusBar = metronomeWidget.getParent();
            	// Climbs from the control's parent to the composite whose parent is the shell,
            	// then recomputes that composite's size with changed=true so cached sizes are
            	// dropped before the relayout.
            	while (statusBar.getParent()!= shell) {
            		statusBar = statusBar.getParent();
            	} 
            	statusBar.computeSize(SWT.DEFAULT, SWT.DEFAULT, true);
            	toLayout.add(shell);
        	}
        }
        for (TrafficControl trafficWidget : fTrafficTrimWidgets) {
        	if (!trafficWidget.isDisposed()) {
        		trafficWidget.setVisible(visible);
            	Shell shell = trafficWidget.getShell();
            	Composite statusBar = trafficWidget.getParent();
            	while (statusBar.getParent()!= shell) {
            		statusBar = statusBar.getParent();
            	} 
            	statusBar.computeSize(SWT.DEFAULT, SWT.DEFAULT, true);
            	toLayout.add(shell);
        	}
        }
        // Layout runs only after every visibility change is applied, so each shell is sized to the
        // final state.
        for (Shell shell : toLayout) {
        	shell.layout();
        }
        
    }
    
    private IEclipsePreferences getUiPreferences() {
		return new InstanceScope().getNode("com.ibm.team.filesystem.ide.ui"); //$NON-NLS-1$
	}
        
    @Override
    public void start(BundleContext context) throws Exception {
        super.start(context);
        plugin = this;
    	// Registered after super.start and the static field are set, so a preference change can
    	// already reach setTrimWidgetVisibility.
    	getUiPreferences().addPreferenceChangeListener(listener);
    }
    
    @Override
    public void stop(BundleContext context) throws Exception {
        // Tear-down mirrors start in reverse order, removing the listener from the node looked up
        // by the same qualifier.
        getUiPreferences().removePreferenceChangeListener(listener);
        plugin = null;
        super.stop(context);
    }

    public static MetronomePlugin getDefault() {
        return plugin;
    }
    

    public void addMetronomeTrimWidget(MetronomeControl control) {
    	fMetronomeTrimWidgets.add(control);
    }

	public void removeMetronomeTrimWidget(MetronomeControl control) {
    	fMetronomeTrimWidgets.remove(control);
    }

    public void addTrafficTrimWidget(TrafficControl control) {
    	fTrafficTrimWidgets.add(control);
    }

	public void removeTrafficTrimWidget(TrafficControl control) {
    	fTrafficTrimWidgets.remove(control);
    }

}
