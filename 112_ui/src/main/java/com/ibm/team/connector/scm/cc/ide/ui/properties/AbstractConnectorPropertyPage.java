package com.ibm.team.connector.scm.cc.ide.ui.properties;

import com.ibm.team.connector.scm.cc.ide.ui.ClearCaseInteropManager;
import com.ibm.team.connector.scm.cc.ide.ui.EventTypes;
import com.ibm.team.connector.scm.cc.ide.ui.ISynchronizedStream;
import com.ibm.team.connector.scm.cc.ide.ui.InteropConstants;
import com.ibm.team.connector.scm.cc.ide.ui.InteropPlugin;
import com.ibm.team.connector.scm.cc.ide.ui.MessageController;
import com.ibm.team.connector.scm.cc.ide.ui.NotifyEvents;
import com.ibm.team.connector.scm.cc.ide.ui.common.WorkItemWrapper;
import com.ibm.team.connector.scm.cc.ide.ui.properties.initargs.InitArgsRow;
import com.ibm.team.connector.scm.cc.ide.ui.properties.initargs.InitArgsTablePart;
import com.ibm.team.connector.scm.cc.ide.ui.wvcm.InteropWrappedException;
import com.ibm.team.connector.scm.client.JzProvider;
import com.ibm.team.jface.util.UIUpdaterJob;
import com.ibm.team.repository.common.util.NLS;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.IJobChangeListener;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.operation.ModalContext;
import org.eclipse.jface.preference.IPreferencePageContainer;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.wizard.ProgressMonitorPart;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.dialogs.PropertyPage;
import org.eclipse.ui.progress.UIJob;

/**
 * Each connector property page class must extend this class.
 * The advantage is that this base class will take care of most issues so you do not
 * need to reinvent the wheel.  In particular, any connector page should override the
 * pure virtual methods of: createContentsImpl(), fetchRealValues(), and disablePageControls().
 * 
 */
public abstract class AbstractConnectorPropertyPage extends PropertyPage
{
    protected ISynchronizedStream m_stream;
    private ProgressMonitorPart m_progressMonitor;
    protected Control m_pageControl;
    private PreferenceDialog m_dialog;
    private boolean m_bInitDoneOnce;
    private boolean m_bLastNotifyDoneOnce;
    
    protected static final String FETCHING_TEXT = Messages.AbstractConnectorPropertyPage_FETCHING_VALUE_MSG;
    
    protected InitArgsTablePart m_tablePart;
    private boolean m_bLicenseOK;

    /**
     * Hides the Defaults and Apply buttons, so the page is only committed through OK or closed
     * through Cancel.
     */
    public AbstractConnectorPropertyPage()
    {
	noDefaultAndApplyButton();

	m_stream = null;
	m_progressMonitor = null;
	m_pageControl = null;
	m_dialog = null;
	m_bInitDoneOnce = false;
	m_bLastNotifyDoneOnce = false;
	m_bLicenseOK = false;
	// Clears the update job shared by all pages, so the first update from this page starts at once
	// instead of waiting on an earlier one.
	s_updateJob = null;
    }
    
    protected Control createContents(Composite parent)
    {
        // createContents can run more than once per page. Looking up the stream, expanding the
        // tree and checking the license happen only the first time, but the controls are rebuilt
        // on every call.
        if (! m_bInitDoneOnce)
        {
            m_bInitDoneOnce = true;
            m_stream = getSyncElement();

            autoExpandTree();

            // Need a license check here
            new UIUpdaterJob(InteropConstants.EMPTY_STRING)
            {
                @Override
                public IStatus runInBackground(IProgressMonitor monitor)
                {
                    m_bLicenseOK = InteropPlugin.hasGoodLicense(
                        ClearCaseInteropManager.getInstance().getJazzRepository(), m_stream.isImportOnly(), monitor);
                    return Status.OK_STATUS;
                }

                @Override
                public IStatus runInUI(IProgressMonitor monitor)
                {
                    if (! m_bLicenseOK)
                    {
                        getDialog().close();
                        return Status.CANCEL_STATUS;
                    }
                    return Status.OK_STATUS;
                }
            }.schedule();
        } 
        
        // The progress part is added after the subclass controls, so it sits below them in the
        // parent.
        m_pageControl = createContentsImpl(parent);
        contributeProgressMonitor(parent);
        
        return m_pageControl;
    }
    
    // Auto-expand the tree that shows the pages (available plugins)
    private void autoExpandTree()
    {
        // getDialog() sets m_dialog whenever it returns non-null, so m_dialog can be used directly
        // here.
        if (getDialog() != null)
        {
            m_dialog.getTreeViewer().expandAll();
        }
    }
    
    /**
     * Gets the dialog in which this property dialog is contained (actually the "property dialog"),
     * and sets (caches) it for later sessions.
     * @return the dialog containing this page.
     */
    protected PreferenceDialog getDialog()
    {
        // Caches only when the container is a PreferenceDialog. Otherwise this returns null and
        // the container is checked again on the next call.
        if (m_dialog == null)
        {
            IPreferencePageContainer container = getContainer();
            if (container instanceof PreferenceDialog)
            {
                m_dialog = (PreferenceDialog) container;
            }
        }
        return m_dialog;
    }
    
    /**
     * This calls pack, redraw, and update methods on the page control.
     * Additionally, it notifies the sync view so that the UI can be updated properly.
     */
    protected void updatePageControls()
    {
        // m_pageControl is set in createContents, so this must not be called before the contents
        // exist.
        m_pageControl.pack(true);
        m_pageControl.redraw();
        m_pageControl.update();
        notifySyncView();
    }

    /**
     * This method must be overridden and it should assemble all the UI controls.
     */
    protected abstract Control createContentsImpl(Composite parent);
    
    /**
     * This is responsible for creating a progress monitor part on the page in
     * order to display status of "long-running" operations.
     * @param parent The container to place the progress monitor part.
     */
    protected void contributeProgressMonitor(Composite parent)
    {
        // No cancel button is attached to the progress part.
        m_progressMonitor = new ProgressMonitorPart(parent, null);
        GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
        m_progressMonitor.setLayoutData(gridData);
    }

    /**
     * This is responsible for retrieving the Synchronized Stream
     * object associated with this page.
     * @return The sync element or null if not present.
     */
    protected ISynchronizedStream getSyncElement()
    {
	// Returns null when the element does not adapt to ISynchronizedStream. Callers that use
	// m_stream rely on a non-null result.
	IAdaptable adapt = getElement();
	if (adapt.getAdapter(ISynchronizedStream.class) != null)
	{
	    return (ISynchronizedStream)adapt.getAdapter(ISynchronizedStream.class);
	}
	return null;
    }
    
    @Override
    public boolean performCancel()
    {
	// OK and Cancel share one flag, so the sync view gets at most one closing notification from
	// this page.
	if (! m_bLastNotifyDoneOnce)
	{
	    m_bLastNotifyDoneOnce = true;
	    notifySyncView();
	}
	
	return super.performCancel();
    }
    
    @Override
    public boolean performOk()
    {
	if (! m_bLastNotifyDoneOnce)
	{
	    m_bLastNotifyDoneOnce = true;
	    notifySyncView();
	}
	
	return super.performOk();
    }

    /**
     * Errors are reported to the user and not rethrown, so callers cannot tell whether the
     * operation completed.
     */
    protected void runIt(IRunnableWithProgress toRun, String task)
    {
        try
        {
            // We MUST warn the user and block all other activity on the UI
            ModalContext.run(toRun, true, m_progressMonitor, getShell().getDisplay());
        }
        catch (InvocationTargetException except)
        {
            MessageController.showError(NLS.bind(Messages.AbstractConnectorPropertyPage_ERROR_OCCURRED_WHILE_ERROR,
                				 task), except);
        }
        catch (InterruptedException except)
        {
            MessageController.showError(NLS.bind(Messages.AbstractConnectorPropertyPage_OPERATION_CANCELED_ERROR,
                				 task), except);
        }
    }
    
    /**
     * This method is used to fetch the true information from back-end SCM system
     * as an alternative to simply displaying the local information.
     * This should be invoked by fetchValuesInJob() to prevent locking up the UI.
     */
    protected abstract void fetchRealValues(IProgressMonitor monitor, boolean bShowProgress);
   
    /**
     * This fetches the property page values from the connector asynchronously
     * so that the UI is never locked up.  Note: one or more of the controls
     * in this page need to get their values, so an IRunnableWithProgress is used.
     * @param thisPage This is the current page
     */
    protected void fetchValuesInJob(final AbstractConnectorPropertyPage thisPage)
    {
        String name = Messages.AbstractConnectorPropertyPage_FETCHING_REAL_VALUES_TASK;
        UIJob job = new UIJob(name)
        {
            @Override
            public IStatus runInUIThread(final IProgressMonitor monitor)
            {
                final String task = Messages.AbstractConnectorPropertyPage_FETCHING_REAL_VALUES_TASK;
                thisPage.runIt(new IRunnableWithProgress()
                {
                    public void run(IProgressMonitor runMonitor) throws InvocationTargetException, InterruptedException
                    {
                        // Controls stay disabled for the duration of the fetch, so the user cannot
                        // edit values that are about to be replaced.
                        disablePageControls(true);
                        fetchRealValues(monitor, true);
                        disablePageControls(false);
                    }
                    
                }, task);
                
                return Status.OK_STATUS;
            }
        };

        // A system job does not show in the progress view; progress appears in this page's own
        // progress part instead.
        job.setSystem(true);
        job.schedule();
    }
    
    /**
     * This will disable/enable page controls depending on the boolean
     * value.
     * @param bDisable true to disable the page controls, false to enable them.
     */
    protected abstract void disablePageControls(boolean bDisable);
    
    /**
     * This will be called when one wants to notify the Synchronized Stream item
     * in the sync view that something has changed in this page, and that the UI
     * for that stream should be updated to reflect those changes.
     */
    protected void notifySyncView()
    {
        notifySyncViewOfEvent(new NotifyEvents(EventTypes.UPDATE_VIEW, m_stream));
    }
    
    /**
     * The user of the connector property pages can invoke this when it 
     * becomes necessary to notify the Synchronized Stream item
     * in the sync view that something has changed in this page, and that the UI
     * for that stream should be updated according to the event types passed
     * in as a parameter.  The single parameter will happen to be a NotifyEvents
     * object, which is an aggregation of the types of events to be notified.
     * @param ev A single parameter which can include any combination of
     * event types.
     */
    protected void notifySyncViewOfEvent(NotifyEvents ev)
    {
        ClearCaseInteropManager.getInstance().fireNotifyEvent(ev);
    }
    
    /**
     * This invokes the code within the init args table part class to fetch
     * those Map items for updating purposes.  It will be null if nothing's changed.
     * @param bJazzPage true if working with the JazzProviderPropertyPage.
     * @return An Map of the init args or null if there are no changes.
     */
    protected Map<String, String> getUpdatedInitArgs(boolean bJazzPage)
    {
        // Returns null when the table reports no change. The map can be empty if the table changed
        // but no row is flagged as changed.
        Map<String, String> map = null;
        
        if (m_tablePart.hasInitArgsChanged())
        {
            map = new HashMap<String, String>();
        
            // Update init args
            ArrayList<InitArgsRow> list = m_tablePart.getUpdatedInitArgsList();
            
            for (InitArgsRow row : list)
            {
                if (row.hasValueChanged())
                {
                    // Only changed rows are sent, with surrounding whitespace removed from the
                    // value.
                    map.put(row.getName(), row.getValue().trim());
                }
            }
        }
        
        return map;
    }
    
    /**
     * This method will actually update the init args using the Map provided.
     * This performs the actual setting on the synchronized stream.
     * @param map
     * @param bJazzPage
     */
    protected synchronized void updateInitArgs(Map<String, String> map, boolean bJazzPage,
	IProgressMonitor monitor)
    {
        // Use the right provider properties depending on the page
        if (bJazzPage)
        {
            m_stream.setThisProviderInitArgs(map, monitor);
        }
        else
        {
            m_stream.setThatProviderInitArgs(map, monitor);
        }
    }
    
    private static Job s_updateJob = null;
    
    private void startUpdateJob(final String taskName, final boolean bJazzPage,
	final Map<String, String> map, final String password)
    {
        // The job is kept in a static field so that later updates from any page can queue behind
        // it.
        s_updateJob = new Job(taskName != null ? taskName : InteropConstants.EMPTY_STRING)
        {
            @Override
            protected IStatus run(IProgressMonitor monitor)
            {
        	if (map != null)
        	{
                    // Work item validation is only done on the Jazz side...
                    String workItemId = JzProvider.getTemplateId(map);
                    
                    // The template ID is checked only for the Jazz page and only when it is
                    // non-empty.
                    if ( (bJazzPage) && (workItemId != null) && (workItemId.length() > 0))
                    {
                        WorkItemWrapper workItem = new WorkItemWrapper(workItemId, m_stream);
                        String workItemSummary = workItem.getWorkItemSummary(monitor);
                        
                        // Cannot yet put up a progress monitor so this should not be time-consuming
                        if ( (workItemSummary == null) || (workItemSummary.length() == 0) )
                        {
                            // An unknown work item is reported and its ID is blanked, but the
                            // other changed init args are still stored.
                            MessageController.showError(Messages.AbstractConnectorPropertyPage_INVALID_WORK_ITEM_ID_ERROR, null);
                            
                            // Parse the Map and reset the value...
                            JzProvider.setTemplateId(map, InteropConstants.EMPTY_STRING);
                        }
                    }
                    
            	    updateInitArgs(map, bJazzPage, monitor);
            	}
            	
            	// The password is handled even when no init args changed, but only on the Jazz
            	// page.
            	if (bJazzPage && (password != null) && (password.length() > 0))
    		{
		    SubMonitor subMon = SubMonitor.convert(monitor, 100);
        	    boolean bValidated = true;
	    
        	    // Validate the build user password (show an error if it's not valid)
        	    try
		    {
        		m_stream.validateBuildUserPassword(password);
		    }
		    catch (InteropWrappedException except)
		    {
			bValidated = false;
			MessageController.showError(except.getLocalizedMessage(), except.getCause());
		    }
        	    
        	    // The password file is written only after validation succeeds; a rejected password
        	    // leaves it untouched.
        	    if (bValidated)
        	    {
        		m_stream.createBuildPasswordFile(password, subMon);
        	    }
    		}
                return Status.OK_STATUS;
            }
        };
        
        s_updateJob.setSystem(true);
        // SHORT priority lets this job run ahead of longer background jobs.
        s_updateJob.setPriority(Job.SHORT);
        s_updateJob.schedule();
    }

    protected void updateInitArgs(final String taskName, final String password)
    {
        final boolean bJazzPage = (this instanceof JazzProviderPropertyPage);
        final Map<String, String> map = getUpdatedInitArgs(bJazzPage);
         
        // This test is valid when no password was added either
        if ( (map == null) && ((password == null) || (password.trim().length() == 0)) )
        {
            return;
        }
        
        // Perform this stuff asynchronously to not lock-up the UI
        if (s_updateJob == null)
        {
            startUpdateJob(taskName, bJazzPage, map, password);
        }
        else
        {
            // While an earlier update job exists, the new update starts only when that job's done
            // event fires, so updates run one after another.
            s_updateJob.addJobChangeListener(new IJobChangeListener()
            {
        	public void aboutToRun(IJobChangeEvent event) {}
        	public void awake(IJobChangeEvent event) {}
        	public void done(IJobChangeEvent event)
        	{
        	    startUpdateJob(taskName, bJazzPage, map, password);
        	}
        	public void running(IJobChangeEvent event) {}
        	public void scheduled(IJobChangeEvent event) {}
        	public void sleeping(IJobChangeEvent event) {}
            });
        }
    }
}
