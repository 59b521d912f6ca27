/*
 * Drives periodic and on-demand refreshing of a dashboard section. The interval, in minutes, is
 * restored from a memento or a section parameter, changed through a radio menu and saved back to a
 * memento. One lazily created system job calls refresh on the refreshable object and reschedules
 * itself while the interval is positive. init has to run before any refresh is scheduled, because
 * scheduling reads the site's progress service and the job name uses the site's name.
 */
package com.ibm.team.workitem.rcp.ui.internal.dashboard;

import com.ibm.team.foundation.client.util.FoundationJob;
import com.ibm.team.jface.dashboard.ISectionSite;
import com.ibm.team.repository.common.util.NLS;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.IMemento;

public class RefreshHandler {

    private ISectionSite fSite;

    private String fName;

    private static final String PREF_REFRESH_INTERVAL = "PREF_REFRESH_INTERVAL"; //$NON-NLS-1$

    private static final String DEFAULT_PARAMETER_REFRESH_INTERVAL = "refreshInterval"; //$NON-NLS-1$

    IRefreshable fRefreshableObject;

    private Job fRefreshJob;

    /**
     * Minutes between automatic refreshes; -1 means disabled.
     */
    private int fRefreshInterval = -1;

    public RefreshHandler(IRefreshable refreshableObject) {
        fRefreshableObject = refreshableObject;

    }

    public void init(ISectionSite sectionSite, IMemento memento) {
        fName = sectionSite.getName();
        fSite = sectionSite;
        // A memento value takes precedence over the section parameter. The parameter is parsed
        // with Integer.parseInt, so a non-numeric value throws NumberFormatException.
        if (memento != null && memento.getInteger(PREF_REFRESH_INTERVAL) != null) {
            setRefreshInterval(memento.getInteger(PREF_REFRESH_INTERVAL));
        } else if (sectionSite.hasParameter(DEFAULT_PARAMETER_REFRESH_INTERVAL)) {
            setRefreshInterval(Integer.parseInt(sectionSite.getParameter(DEFAULT_PARAMETER_REFRESH_INTERVAL)));
        }
    }

    public void createMenu(Menu sectionMenu) {

        MenuItem refreshMenuItem = new MenuItem(sectionMenu, SWT.CASCADE);
        refreshMenuItem.setText(Messages.RefreshHandler_REFRESH);

        final Menu refreshMenu = new Menu(sectionMenu.getShell(), SWT.DROP_DOWN);
        refreshMenuItem.setMenu(refreshMenu);

        MenuItem refreshNow = new MenuItem(refreshMenu, SWT.NONE);
        refreshNow.setText(Messages.RefreshHandler_NOW);
        refreshNow.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                scheduleRefresh(0);
            }
        });

        new MenuItem(refreshMenu, SWT.SEPARATOR);

        // Menu choices in minutes, with -1 as the Disabled entry.
        final int intervals[] = {-1, 3, 5, 10, 15, 30, 60};
        for (int i = 0; i < intervals.length; i++) {
            final MenuItem refreshInterval = new MenuItem(refreshMenu, SWT.RADIO);
            final int interval = intervals[i];
            String text = interval == -1 ? Messages.RefreshHandler_DISABLED : NLS.bind(Messages.RefreshHandler_PATTERN_INTERVAL, intervals[i]);
            refreshInterval.setText(text);
            // The radio item that matches the current interval starts out checked.
            refreshInterval.setSelection(fRefreshInterval == intervals[i]);
            refreshInterval.addSelectionListener(new SelectionAdapter() {
                public void widgetSelected(SelectionEvent e) {
                    // SWT radio items also fire on deselection: the item being unchecked sets -1,
                    // and the item being checked sets its own interval.
                    setRefreshInterval(refreshInterval.getSelection() ? interval : -1);
                }
            });
        }
    }

    public void setRefreshInterval(int interval) {
        // Setting the current value again is a no-op and does not reschedule.
        if (interval == fRefreshInterval) {
            return;
        }

        fRefreshInterval = interval;
        // A reschedule happens only if the job already exists and the interval is positive. For
        // example, choosing 5 schedules the next run 300000 ms out. Disabling leaves any pending
        // run in place, and after that run the job no longer reschedules itself.
        if (fRefreshJob != null && interval > 0)
            scheduleRefresh(getRefreshIntervalMillis());
    }

    public int getRefreshInterval() {
        return fRefreshInterval;
    }

    private Job getRefreshJob() {
        if (fRefreshJob == null) {
            fRefreshJob = new FoundationJob(NLS.bind(Messages.RefreshHandler_PATTERN_REFRESH_SECTION, fName)) {

                protected IStatus runProtected(IProgressMonitor monitor) {
                    if (!monitor.isCanceled()) {
                        fRefreshableObject.refresh(monitor);
                        // The interval is read again after each refresh, so a change made during a
                        // run controls the next delay.
                        if (fRefreshInterval > 0) // reschedule the refresh job
                            scheduleRefresh(getRefreshIntervalMillis());
                    }
                    return Status.OK_STATUS;
                }

            };
            // Marked as a system job, so it is not shown as a user job in the progress UI.
            fRefreshJob.setSystem(true);
        }
        return fRefreshJob;
    }

    public void dispose() {
        if (fRefreshJob != null) {
            fRefreshJob.cancel();
        }
    }

    public void saveState(IMemento memento) {
        memento.putInteger(PREF_REFRESH_INTERVAL, fRefreshInterval);
    }

    public void scheduleRefresh(long delay) {
        Job refreshJob = getRefreshJob();
        // A waiting or sleeping job is cancelled so that the new delay replaces it. A running job
        // is left alone, and scheduling it queues one more run after it finishes.
        if (refreshJob.getState() != Job.RUNNING) {
            refreshJob.cancel();
        }
        // The site's progress service schedules the job when one is available; otherwise the job
        // schedules itself.
        if (fSite.getProgressService() != null) {
            fSite.getProgressService().schedule(refreshJob, delay);
        } else {
            refreshJob.schedule(delay);
        }
    }

    private int getRefreshIntervalMillis() {
        // Converts minutes to milliseconds: 15 gives 15 * 60 * 1000 = 900000.
        return fRefreshInterval * 60 * 1000;
    }
}
