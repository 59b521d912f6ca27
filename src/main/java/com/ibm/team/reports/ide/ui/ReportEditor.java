/*
 * Shows a report URL in an embedded SWT browser inside a workbench editor and intercepts
 * navigation away from it. init takes the project area and URL from the editor input's adapters,
 * createPartControl loads that URL, and every browser location event goes to handleEvent. When the
 * decoded target differs from the report URL and ReportURLHandlerRegistry has handlers for it, the
 * navigation is vetoed and a background job offers the URL to those handlers, with
 * ViewReportHandler run only as a fallback. open and viewReport open further editors of this type
 * on the active page.
 */
package com.ibm.team.reports.ide.ui;

import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.reports.ide.ui.internal.ReportURLHandlerRegistry;
import com.ibm.team.reports.ide.ui.internal.ReportsHelpContextIds;
import com.ibm.team.reports.ide.ui.internal.ViewReportHandler;
import com.ibm.team.reports.ide.ui.internal.nls.Messages;
import com.ibm.team.reports.ide.ui.internal.util.Util;
import com.ibm.team.reports.rcp.ui.utils.StatusUtil;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.emf.common.util.URI;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.LocationEvent;
import org.eclipse.swt.browser.LocationListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.EditorPart;
import org.eclipse.ui.progress.UIJob;

/**
 * The ReportEditor will display the contents of an external URL.  Instances of
 * this ReportEditor must atleast provide an IProjectArea and a URL.  The URL is
 * used to determine what report data to show while the IProjectArea is used in
 * to decide how to react to certain URLs in the report pane.
 */
public class ReportEditor extends EditorPart {

    /**
     * The ID of this editor.
     */
    private static final String ID = "com.ibm.team.reports.editor.ReportEditor"; //$NON-NLS-1$

    /**
     * Created in createPartControl, so it stays null until the workbench builds the part's
     * controls.
     */
    private Browser browser = null;

    /**
     * Set in init from the input's adapter; handlers read it through getProjectArea, and
     * viewReport copies it into each new input so child reports keep the same project area.
     */
    private IProjectArea projectArea = null;
    /**
     * Must be non-null once createPartControl runs, because both createPartControl and handleEvent
     * call url.toString() without a check.
     */
    private URL url = null;

    /**
     * With no active window or page, which is the case off the UI thread, a PartInitException is
     * built here and only logged, like any failure from openEditor, so callers never learn that
     * nothing opened.
     */
    public static void open(ReportEditorInput input) {
        try {
            IWorkbenchWindow workbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
            IWorkbenchPage page = null;
            if (workbenchWindow != null) {
                page = workbenchWindow.getActivePage();
            }
            if (page == null) {
                throw new PartInitException(Messages.getString("ReportEditor.1")); //$NON-NLS-1$
            }
            page.openEditor(input, ID);
        } catch (PartInitException e) {
            StatusUtil.log(ReportEditor.class, e);
        }
    }



    /* (non-Javadoc)
     * @see org.eclipse.ui.part.EditorPart#doSave(org.eclipse.core.runtime.IProgressMonitor)
     */
    @Override
    public void doSave(IProgressMonitor monitor) {
        // do nothing
    }

    /* (non-Javadoc)
     * @see org.eclipse.ui.part.EditorPart#doSaveAs()
     */
    @Override
    public void doSaveAs() {
        // do nothing

    }

    /* (non-Javadoc)
     * @see org.eclipse.ui.part.EditorPart#init(org.eclipse.ui.IEditorSite, org.eclipse.ui.IEditorInput)
     */
    @Override
    public void init(IEditorSite site, IEditorInput input) throws PartInitException {
        setSite(site);
        setInput(input);
        setPartName(input.getName());

        // Both adapter lookups may yield null; nothing here rejects such an input, so the null
        // surfaces later in createPartControl or handleEvent.
        this.projectArea = (IProjectArea) input.getAdapter(IProjectArea.class);
        this.url = (URL) input.getAdapter(URL.class);
    }

    /* (non-Javadoc)
     * @see org.eclipse.ui.part.EditorPart#isDirty()
     */
    @Override
    public boolean isDirty() {
        return false;
    }

    /* (non-Javadoc)
     * @see org.eclipse.ui.part.EditorPart#isSaveAsAllowed()
     */
    @Override
    public boolean isSaveAsAllowed() {
        return false;
    }

    /* (non-Javadoc)
     * @see org.eclipse.ui.part.WorkbenchPart#createPartControl(org.eclipse.swt.widgets.Composite)
     */
    @Override
    public void createPartControl(Composite parent) {
        browser = new Browser(parent, SWT.NONE);
        // Both callbacks route into handleEvent; setting doit to false only cancels navigation
        // during changing, so a changed event just reaches the handlers after the browser has
        // moved.
        browser.addLocationListener(new LocationListener() {

            public void changed(LocationEvent event) {
                handleEvent(event);
            }

            public void changing(LocationEvent event) {
                handleEvent(event);
            }
        });
        Util.hookHelpListener(parent, ReportsHelpContextIds.REPORT_EDITOR);

        // Loading starts only after the listener is attached, so redirects during the initial load
        // are also offered to the handlers.
        browser.setUrl(url.toString());

    }

    /* (non-Javadoc)
     * @see org.eclipse.ui.part.WorkbenchPart#setFocus()
     */
    @Override
    public void setFocus() {
        // do nothing
    }

    /**
     * Returns the <code>IProjectArea</code> associated with this editor.
     *
     * @return
     */
    public IProjectArea getProjectArea() {
        return projectArea;
    }

    /**
     * A malformed location fails here as a TeamRepositoryException before anything is scheduled; a
     * valid one is opened through a UIJob because open needs the active workbench window, which is
     * only available on the UI thread.
     */
    public void viewReport(String location) throws TeamRepositoryException {
        try {
            final URL url = new URL(location);
            Job uiJob = new UIJob(Messages.getString("ReportEditor.6")) {

                @Override
                public IStatus runInUIThread(IProgressMonitor monitor) {
                    open(new ReportEditorInput(projectArea, url, Messages.getString("ReportEditorInput.0")));
                    return Status.OK_STATUS;
                }
            };
            uiJob.setUser(false);
            uiJob.schedule();
        } catch (MalformedURLException e) {
            throw new TeamRepositoryException(e);
        }
    }

    private void handleEvent(LocationEvent event) {
        String location = url.toString();
        // The event location is percent-decoded before comparing, so a browser-encoded form of the
        // report URL still matches and the report's own load is never intercepted.
        String eventLocation = URI.decode(event.location);

        if (!location.equals(eventLocation)) {
            final List<ReportURLHandler> handlers = ReportURLHandlerRegistry.INSTANCE.getHandlers(eventLocation);

            // With no matching handler the browser is left to navigate normally.
            if (!handlers.isEmpty()) {
                event.doit = false;

                // The window and page are captured here, on the UI thread, because the job below
                // runs in the background where the active window is not available; if either is
                // missing the navigation stays cancelled and nothing handles it.
                final IWorkbenchWindow workbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
                if (workbenchWindow == null) {
                    return;
                }
                final IWorkbenchPage workbenchPage = workbenchWindow.getActivePage();
                if (workbenchPage == null) {
                    return;
                }

                Job job = new Job(Messages.getString("ReportEditor.0")) { //$NON-NLS-1$

                    @Override
                    protected IStatus run(IProgressMonitor monitor) {
                        ReportURLHandler viewReportHandler = null;
                        boolean handled = false;
                        MultiStatus multiStatus = new MultiStatus("com.ibm.team.reports.ide.ui", IStatus.OK, "", null); //$NON-NLS-1$//$NON-NLS-2$

                        // ViewReportHandler is held back and every other handler is tried first.
                        // Example: handlers ViewReportHandler, A, B where A returns false and B
                        // throws; handled stays false, so ViewReportHandler then runs, whereas if
                        // A returned true it would be skipped.
                        for (ReportURLHandler handler : handlers) {
                            if (handler instanceof ViewReportHandler) {
                                // if any other handlers handle this url, don't run the ViewReportHandler
                                viewReportHandler = handler;
                                continue;
                            }
                            if (handle(handler, multiStatus)) {
                                handled = true;
                            }
                        }
                        if (!handled && viewReportHandler != null) {
                            handle(viewReportHandler, multiStatus);
                        }
                        return multiStatus;
                    }

                    // A false return and a thrown exception both count as not handled; an
                    // exception is also recorded in the MultiStatus, which raises its severity to
                    // ERROR and is reported as the job's result.
                    private boolean handle(ReportURLHandler handler, MultiStatus multiStatus) {
                        try {
                            boolean handled = handler.handleURL(workbenchPage, ReportEditor.this, eventLocation);
                            if (!handled) {
                                return false;
                            }
                        } catch (Exception e) {
                            multiStatus.add(new Status(IStatus.ERROR, "com.ibm.team.reports.ide.ui", //$NON-NLS-1$
                                            Messages.getString("ReportEditor.5"), e)); //$NON-NLS-1$
                            return false;
                        }
                        return true;
                    }
                };
                job.setUser(false);
                job.schedule();
            }
        }
    }
}
