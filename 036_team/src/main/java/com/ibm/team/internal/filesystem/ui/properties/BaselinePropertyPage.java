/*
 * Shows a property page that edits a baseline's name and comment through a BaselineEditPart, and
 * writes only the changed fields back to the repository. createControl must run before performOk,
 * because performOk reads the edited values from the part that createControl creates. The save
 * runs as a RepositoryOperation passed to WorkbenchUtil.runBackgroundSave, with a busy cursor
 * showing and the shell disabled. A CoreException is logged and shown in an error dialog, and
 * performOk then returns false.
 */
package com.ibm.team.internal.filesystem.ui.properties;

import com.ibm.team.filesystem.client.internal.ClientRepositoryUtil;
import com.ibm.team.filesystem.client.internal.TempHelper;
import com.ibm.team.filesystem.ui.wrapper.BaselineWrapper;
import com.ibm.team.internal.filesystem.ui.BaselineEditPart;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.common.NullUtil;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.repository.rcp.ui.internal.utils.WorkbenchUtil;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;
import com.ibm.team.scm.client.IBaselineConnection;
import com.ibm.team.scm.client.IWorkspaceManager;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.IBaseline;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.util.IOpenEventListener;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbenchPropertyPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PropertyPage;

public class BaselinePropertyPage extends PropertyPage implements IWorkbenchPropertyPage {

    /**
     * Created in createControl, so it is null until the page's control exists; performOk reads the
     * edited name and comment from it.
     */
    private BaselineEditPart baselinePart;

    /**
     * Constructor for BaselinePropertyPage.
     */
    public BaselinePropertyPage() {
        super();
    }

    /**
     * Builds the page here instead of in createContents. The wrapper is used without a null check,
     * so the element must adapt to BaselineWrapper.
     */
    public void createControl(Composite parent) {
        final IAdaptable element = getElement();
        final BaselineWrapper baselineWrapper = (BaselineWrapper) element.getAdapter(BaselineWrapper.class);
        baselinePart = new BaselineEditPart(baselineWrapper.getRepository(), baselineWrapper.getBaseline(), new IOpenEventListener() {
            // An open event in the part saves as if OK were pressed. The surrounding dialog closes
            // only when the save succeeded and the container is a Dialog.
            public void handleOpen(SelectionEvent e) {
                if (performOk()) {
                    if (getContainer() instanceof Dialog) {
                        ((Dialog)getContainer()).close();
                    }
                }
            }
        });
        Control control = baselinePart.createContents(parent);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(control);
        setControl(control);
        PlatformUI.getWorkbench().getHelpSystem().setHelp(getControl(), "com.ibm.team.filesystem.ide.ui.property_page_baseline"); //$NON-NLS-1$
    }

    /**
     * Never called to build this page, because createControl is overridden without calling the
     * superclass version that would call it.
     */
    @Override
    protected Control createContents(Composite parent) {
        return null;
        
    }
    
    /*
     * @see IPreferencePage#performOk()
     */
    @Override
    public boolean performOk() {
        final IAdaptable element = getElement();
        final BaselineWrapper baselineWrapper = (BaselineWrapper) element.getAdapter(BaselineWrapper.class);
        IBaseline baseline = baselineWrapper.getBaseline();

        final String newName = baselinePart.getName();
        final String newComment = baselinePart.getComment();
        // If neither field changed, the page accepts OK without contacting the repository.
        if (NullUtil.equals(baseline.getName(), newName) && NullUtil.equals(baseline.getComment(), newComment)) {
            return true;
        }
        
        // A one-element array lets the anonymous Runnable report a failure back to this method.
        final boolean[] result = {true};
        BusyIndicator.showWhile(null, new Runnable() {
            public void run() {
                RepositoryOperation op = new RepositoryOperation() {
                    @Override
                    public void repositoryRun(IProgressMonitor pm,IStatusCollector statusCollector) throws TeamRepositoryException {
                        // The four units are login, connection lookup, rename and comment update;
                        // a field that is not written leaves its unit unused.
                        SubMonitor progress = SubMonitor.convert(pm, 4);

                        ITeamRepository repo = ClientRepositoryUtil.getRepository(baseline);
                        repo.login(progress.newChild(1));
                        IWorkspaceManager wm = SCMPlatform.getWorkspaceManager(repo);
                        IBaselineConnection connection = wm.getBaselineConnection(baseline, progress.newChild(1));
                        // Each field is written only if it differs. For example, if only the
                        // comment was edited, only setComment is sent.
                        if (!NullUtil.equals(baseline.getName(), newName)) {
                            connection.setName(newName, progress.newChild(1));
                        }
                        if (!NullUtil.equals(baseline.getComment(), newComment)) {
                            connection.setComment(newComment, progress.newChild(1));
                        }
                    }
                };
                try {
                    // The shell stays disabled during the save so the page takes no input while
                    // the baseline is being written.
                    getShell().setEnabled(false);
                    WorkbenchUtil.runBackgroundSave(TempHelper.MONITOR, op, Messages.BaselinePropertyPage_0); 
                } catch (CoreException e) {
                    StatusUtil.log(this, "Error saving baseline", e);//$NON-NLS-1$
                    ErrorDialog.openError(getShell(), Messages.BaselinePropertyPage_2, null, StatusUtil.newStatus(this, e));
                    // Returning false keeps the dialog open after the error has been shown.
                    result[0] = false;
                } finally {
                    // The shell may have been disposed during the save, so it is re-enabled only
                    // if it still exists.
                    if (!getShell().isDisposed()) {
                        getShell().setEnabled(true);
                    }
                }
            }
        });
        return result[0];
    }

}
