/*
 * Workbench trim contribution that creates a MetronomeControl, registers it with MetronomePlugin
 * so the shared visibility preference applies to it, and later unregisters and disposes it.
 */
package com.ibm.team.metronome.internal;

import com.ibm.team.filesystem.ui.UiPlugin;
import com.ibm.team.metronome.MetronomePlugin;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.menus.AbstractWorkbenchTrimWidget;

public class MetronomeWidget extends AbstractWorkbenchTrimWidget {
    
    private MetronomeControl metronome;

    @Override
    public void fill(Composite parent, int oldSide, int newSide) {
        // Captured on the UI thread because the job below runs on a worker thread and posts back
        // through this display.
        final Display display = parent.getShell().getDisplay();
        this.metronome = new MetronomeControl(parent);
        MetronomePlugin plugin = MetronomePlugin.getDefault();
        plugin.addMetronomeTrimWidget(metronome);
        plugin.setTrimWidgetVisibility(UiPlugin.getBooleanPreference("prefs_show_metronome_trim")); //$NON-NLS-1$

        /*
         * Apply the visibility preference once more, asynchronously on the UI thread after a short delay.
         */
		Job job = new Job("") { //$NON-NLS-1$
			@Override
			public IStatus run(IProgressMonitor monitor) {
				if (display != null && !display.isDisposed()) {
					display.asyncExec(new Runnable() {
						public void run() {
							MetronomePlugin.getDefault().setTrimWidgetVisibility(UiPlugin.getBooleanPreference("prefs_show_metronome_trim")); //$NON-NLS-1$
						}
					});
				}
				return Status.OK_STATUS;
			}
		};
		// A system job is kept out of the progress UI; schedule(50) delays its run by 50
		// milliseconds.
		job.setSystem(true);
		job.schedule(50);
    }

    @Override
    public void dispose() {
        if (metronome != null) {
            // Unregisters before disposing so setTrimWidgetVisibility stops visiting it; nulling
            // the field makes a second dispose a no-op.
            MetronomePlugin.getDefault().removeMetronomeTrimWidget(metronome);
            this.metronome.dispose();
            this.metronome = null;
        }
    }

}
