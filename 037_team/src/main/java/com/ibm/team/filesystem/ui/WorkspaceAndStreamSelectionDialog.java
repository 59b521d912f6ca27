/*
 * Shows a resizable dialog for choosing repository workspaces and streams, built on
 * SelectionStatusDialog, and returns the chosen place wrappers. Each getWorkspaceOrStream overload
 * fills in defaults and delegates down to the nine-argument version, which builds a single-select
 * options object; getWorkspacesOrStreams builds a multi-select one, and getWorkspacesOrStreams2
 * uses the caller's options as given. The dialog passes its repository and options to a
 * WorkspaceAndStreamSelectionPart, which reports problems to the status line and can press OK
 * itself, and computeResult reads the part's items as the result. After OK in the single-select
 * path, the flow direction and same-as-repository-workspace flag are copied into static fields, so
 * the static getters reflect the last single-select dialog confirmed.
 */
package com.ibm.team.filesystem.ui;

import com.ibm.team.filesystem.ui.framework.geometry.Units;
import com.ibm.team.filesystem.ui.wrapper.AbstractPlaceWrapper;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.StatusCollectorAdapter;
import com.ibm.team.repository.rcp.ui.parts.impl.IPartResult;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IWorkspaceHandle;

import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.DialogSettings;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.viewers.IFilter;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.SelectionStatusDialog;

public class WorkspaceAndStreamSelectionDialog extends SelectionStatusDialog {
    
    /**
     * Key of the dialog-settings section that stores this dialog's bounds; using the fully
     * qualified class name keeps it apart from other dialogs' sections.
     */
    private static final String SETTINGS = WorkspaceAndStreamSelectionDialog.class.getName();

    private final ITeamRepository fRepo;
    
    private WorkspaceAndStreamSelectionPart fSelectionPart;
    private WorkspaceAndStreamSelectionDialogOptions fOptions;
    
    /**
     * Static, so all dialog instances share it; it is written only after OK in the single-select
     * getWorkspaceOrStream and stays null until then.
     */
    private static INCOMING_OR_OUTGOING fDirection;
    /**
     * Shares the lifecycle of fDirection: false until a single-select dialog is confirmed, then
     * the value from that dialog's options.
     */
    private static boolean isSameAsRepositoryWorkspace;

    public static AbstractPlaceWrapper getWorkspaceOrStream(final Shell parent, final ITeamRepository repo) {
        // The empty list is not null, so setToIgnore still installs a filter, and that filter
        // accepts every item because there is nothing to match against.
        return getWorkspaceOrStream(parent, repo, Collections.EMPTY_LIST);
    }
    
    public static AbstractPlaceWrapper getWorkspaceOrStream(final Shell parent, final ITeamRepository repo, final List<? extends IWorkspaceHandle> toIgnore) {
        // Defaults: no target workspace connection, and streams are the kind shown.
        return getWorkspaceOrStream(parent, repo, null, WORKSPACES_OR_STREAMS.STREAMS, toIgnore);
    }

    public static AbstractPlaceWrapper getWorkspaceOrStream(final Shell parent, final ITeamRepository repo, final IWorkspaceConnection target, final List<? extends IWorkspaceHandle> toIgnore) {
        return getWorkspaceOrStream(parent, repo, target, WORKSPACES_OR_STREAMS.STREAMS, toIgnore);
    }

    public static AbstractPlaceWrapper getWorkspaceOrStream(final Shell parent, final ITeamRepository repo, final IWorkspaceConnection target, final WORKSPACES_OR_STREAMS showWorkspaces, final List<? extends IWorkspaceHandle> toIgnore) {
        // A null component list is passed on unchanged.
        return getWorkspaceOrStream(parent, repo, target, null, showWorkspaces, toIgnore);
    }
    
    public static AbstractPlaceWrapper getWorkspaceOrStream(final Shell parent, final ITeamRepository repo, final IWorkspaceConnection target, final List<IComponentHandle> components, final WORKSPACES_OR_STREAMS showWorkspaces, final List<? extends IWorkspaceHandle> toIgnore) {
        // Shows the workspaces/streams radio by default.
        return getWorkspaceOrStream(parent, repo, target, components, showWorkspaces, true, null, toIgnore);
    }

    public static AbstractPlaceWrapper getWorkspaceOrStream(final Shell parent, final ITeamRepository repo, final IWorkspaceConnection target, final List<IComponentHandle> components, final WORKSPACES_OR_STREAMS showWorkspaces, final String exactOwnerName, final List<? extends IWorkspaceHandle> toIgnore) {
        return getWorkspaceOrStream(parent, repo, target, components, showWorkspaces, true, exactOwnerName, toIgnore);
    }

    public static AbstractPlaceWrapper getWorkspaceOrStream(final Shell parent, final ITeamRepository repo, final IWorkspaceConnection target, final List<IComponentHandle> components, final WORKSPACES_OR_STREAMS showWorkspaces, final boolean showWorkspacesRadio, final String exactOwnerName, final List<? extends IWorkspaceHandle> toIgnore) {
        // forceRepo defaults to true.
        return getWorkspaceOrStream(parent, repo, target, components, showWorkspaces, showWorkspacesRadio, exactOwnerName, toIgnore, true);
    }
    
    /**
     * This method is used to bring up a dialog to select a workspace or stream
     */
    public static AbstractPlaceWrapper getWorkspaceOrStream(final Shell parent, final ITeamRepository repo, final IWorkspaceConnection target, final List<IComponentHandle> components, final WORKSPACES_OR_STREAMS showWorkspaces, final boolean showWorkspacesRadio, final String exactOwnerName, final List<? extends IWorkspaceHandle> toIgnore, final boolean forceRepo) {
        // The setters return the same options object, so the chain configures one instance;
        // multi-select is off, so getFirstResult below is the whole choice.
        final WorkspaceAndStreamSelectionDialogOptions options = new WorkspaceAndStreamSelectionDialogOptions()
                                                            .setTarget(target)
                                                            .setAllowMultiSelect(false)
                                                            .setComponents(components)
                                                            .setShowWorkspaces(showWorkspaces)
                                                            .setShowWorkspacesRadio(showWorkspacesRadio)
                                                            .setExactOwnerName(exactOwnerName)
                                                            .setToIgnore(toIgnore)
                                                            .setForceRepo(forceRepo);

        final WorkspaceAndStreamSelectionDialog dialog = new WorkspaceAndStreamSelectionDialog(parent, repo, options);
        dialog.setTitle(getDialogTitle(options));
        // open returns the button code once the dialog closes, so the options can be read only
        // after that point.
        if (dialog.open() == Window.OK) {
        	// Keep the chosen flow options so callers can read them through the static getters
        	fDirection = dialog.fOptions.getFlowDirection();
        	isSameAsRepositoryWorkspace = dialog.fOptions.isSameAsRepositoryWorkspace();
            // The cast holds because computeResult stores the part's AbstractPlaceWrapper items as
            // the selection result.
            return (AbstractPlaceWrapper) dialog.getFirstResult();
        } else {
	        // Cancel leaves the static flow fields at whatever the last confirmed dialog set.
	        return null;
        }
    }
    
    public static AbstractPlaceWrapper[] getWorkspacesOrStreams(final Shell parent, final ITeamRepository repo, final IFilter filter) {
        // Only this entry point checks the repository; a null repo throws IllegalArgumentException
        // before any UI is built.
        Assert.isLegal(repo != null);
        // The filter is set directly rather than derived from an ignore list, and both workspaces
        // and streams are offered for multi-selection.
        final WorkspaceAndStreamSelectionDialogOptions options = new WorkspaceAndStreamSelectionDialogOptions()
                                                        .setAllowMultiSelect(true)
                                                        .setShowWorkspaces(WORKSPACES_OR_STREAMS.BOTH)
                                                        .setShowWorkspacesRadio(true)
                                                        .setFilter(filter)
                                                        .setForceRepo(true);

        final WorkspaceAndStreamSelectionDialog dialog = new WorkspaceAndStreamSelectionDialog(parent, repo, options);
        dialog.setTitle(getDialogTitle(options));
        if (dialog.open() == Window.OK) {
            // getResult returns the array that computeResult stored, which is an
            // AbstractPlaceWrapper[], so this array cast succeeds.
            return (AbstractPlaceWrapper[]) dialog.getResult();
        } else {
	        return null;
        }
    }
    
    /**
     * Uses the caller's options unchanged and, unlike the single-select path, does not copy the
     * flow direction into the static fields.
     */
    public static AbstractPlaceWrapper[] getWorkspacesOrStreams2(final Shell parent, final ITeamRepository repo, final WorkspaceAndStreamSelectionDialogOptions options) {
        final WorkspaceAndStreamSelectionDialog dialog = new WorkspaceAndStreamSelectionDialog(parent, repo, options);
        dialog.setTitle(getDialogTitle(options));
        if (dialog.open() == Window.OK) {
            return (AbstractPlaceWrapper[]) dialog.getResult();
        } else {
	        return null;
        }
    }

    /**
     * A visible radio means both kinds can be picked, so it wins over showWorkspaces; BOTH or null
     * falls to the combined title. Example: radio off, WORKSPACES, multi-select gives the plural
     * repository-workspaces title.
     */
    private static String getDialogTitle(WorkspaceAndStreamSelectionDialogOptions options) {
        String dialogTitle;
        if (options.isShowWorkspacesRadio()) {
            if (options.isAllowMultiSelect()) {
                dialogTitle = Messages.WorkspaceAndStreamSelectionDialog_SelectStreamsAndWorkspacesDialogTitle;
            } else {
                dialogTitle = Messages.WorkspaceAndStreamSelectionDialog_SelectStreamOrWorkspaceDialogTitle;
            }
        } else if (WORKSPACES_OR_STREAMS.STREAMS.equals(options.getShowWorkspaces())) {
            if (options.isAllowMultiSelect()) {
                dialogTitle = Messages.WorkspaceAndStreamSelectionDialog_SelectStreamsDialogTitle;
            } else {
                dialogTitle = Messages.WorkspaceAndStreamSelectionDialog_SelectStreamDialogTitle;
            }
        } else if (WORKSPACES_OR_STREAMS.WORKSPACES.equals(options.getShowWorkspaces())) {
            if (options.isAllowMultiSelect()) {
                dialogTitle = Messages.WorkspaceAndStreamSelectionDialog_SelectRepositoryWorkspacesDialogTitle;
            } else {
                dialogTitle = Messages.WorkspaceAndStreamSelectionDialog_SelectRepositoryWorkspaceDialogTitle;
            }
        } else {
            if (options.isAllowMultiSelect()) {
                dialogTitle = Messages.WorkspaceAndStreamSelectionDialog_SelectStreamsAndWorkspacesDialogTitle;
            } else {
                dialogTitle = Messages.WorkspaceAndStreamSelectionDialog_SelectStreamOrWorkspaceDialogTitle;
            }
        }
        return dialogTitle;
    }
    
    public static INCOMING_OR_OUTGOING getFlowDirection() {
    	return fDirection;
    }
    
    public static boolean isSameAsRepositoryWorkspace() {
    	return isSameAsRepositoryWorkspace;
    }
    
    /**
     * A null options argument is replaced by defaults, which are streams, radio shown, forceRepo
     * on and single select; SWT.RESIZE is added to the inherited shell style so the user can
     * resize the dialog.
     */
    private WorkspaceAndStreamSelectionDialog(final Shell parent, final ITeamRepository repo, WorkspaceAndStreamSelectionDialogOptions options) {
        super(parent);
        fRepo = repo;
        if (options == null) {
        	fOptions = new WorkspaceAndStreamSelectionDialogOptions();
        } else {
        	fOptions = options;
        }
        setShellStyle(getShellStyle() | SWT.RESIZE);
    }
    
    @Override
	protected Control createDialogArea(Composite parent) {
		// The superclass area uses a GridLayout, and the cast widens it to two columns for the
		// selection part's controls.
		Composite composite = (Composite)super.createDialogArea(parent);
		((GridLayout) composite.getLayout()).numColumns = 2;
        setStatusLineAboveButtons(true);
        
        // Problems the part reports go through updateStatus, which shows them in the status line
        // and re-evaluates the OK button.
        IStatusCollector statusCollector = new StatusCollectorAdapter() {
			@Override
			public void reportProblem(final IStatus status) {
				updateStatus(status);
			}
		};
		
		// When the part delivers a result, the dialog simply presses OK; the array passed in is
		// ignored because computeResult reads the items from the part again.
		IPartResult<AbstractPlaceWrapper[]> partResult = new IPartResult<AbstractPlaceWrapper[]>() {
			@Override
			public void setResult(AbstractPlaceWrapper[] result) {
				okPressed();
			}
		};
        
        // Must be created here, because computeResult and updateButtonsEnableState both read
        // fSelectionPart.
        fSelectionPart = new WorkspaceAndStreamSelectionPart(composite, fRepo, fOptions, statusCollector, partResult);
        applyDialogFont(composite);
        PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "com.ibm.team.filesystem.ide.ui.dialog_selectworkspaceorstream"); //$NON-NLS-1$
        return composite;
    }
   
    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        // The minimum size is given as 225 by 150 dialog units and converted to pixels, so it
        // scales with the dialog font.
        shell.setMinimumSize(Units.getDLUToPixels().multiply(new Point(225, 150)));
    }

    /**
     * Called by SelectionStatusDialog when OK is pressed, before the dialog closes, so the result
     * reflects the part's selection at that moment.
     */
    protected void computeResult() {
        AbstractPlaceWrapper items[] = fSelectionPart.getItems();
        setSelectionResult(items);
    }
    
    @Override
    protected void updateButtonsEnableState(IStatus status) {
    	AbstractPlaceWrapper[] selection = fSelectionPart.getItems();
    	// With nothing selected, OK stays disabled even when the status is fine; otherwise the
    	// superclass decides from the status severity.
    	if (selection.length == 0) {
    		getOkButton().setEnabled(false);
    	} else {
    		super.updateButtonsEnableState(status);
    	}
    }
    
    @Override
    protected IDialogSettings getDialogBoundsSettings() {
        // Reuses this dialog's section, or creates and registers it on first use so the stored
        // bounds persist.
        IDialogSettings all = UiPlugin.getDefault().getDialogSettings();
        IDialogSettings result = all.getSection(SETTINGS);
        if (result == null) {
            result = new DialogSettings(SETTINGS);
            all.addSection(result);
        }
        return result;
    }

}
