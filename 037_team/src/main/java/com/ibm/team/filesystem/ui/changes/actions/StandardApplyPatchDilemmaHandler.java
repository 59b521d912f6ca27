/*
 * Answers the questions raised while applying or creating a patch by showing dialogs on the UI
 * context's display. The inner CreatePatchHandler records in the shared nonText set the non-text
 * file changes that were left out of a patch. patchApplied later reads that set to list the
 * unpatched files after showing the applied changes. reportInvalidPatch, reportNothingToDo and
 * patchApplied open their dialogs without waiting, while duplicateChangeFound and
 * changeSetNotFound block for an answer that decides whether the operation goes on.
 * explainAndShowPatches is static and needs only a UI context.
 */
package com.ibm.team.filesystem.ui.changes.actions;

import com.ibm.team.filesystem.client.internal.FileSystemStatusUtil;
import com.ibm.team.filesystem.client.internal.namespace.ItemLocator;
import com.ibm.team.filesystem.client.internal.patches.CreatePatchDilemmaHandler;
import com.ibm.team.filesystem.common.changemodel.FileChange;
import com.ibm.team.filesystem.ide.ui.internal.dialogs.DetailsDialog;
import com.ibm.team.filesystem.ide.ui.internal.dialogs.ErrorDialog;
import com.ibm.team.filesystem.rcp.core.patches.Patch;
import com.ibm.team.filesystem.ui.UiPlugin;
import com.ibm.team.filesystem.ui.changes.views.LocalWorkspaceChangesView;
import com.ibm.team.foundation.common.util.Adapters;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.patches.ApplyPatchUtil;
import com.ibm.team.internal.filesystem.ui.patches.StandardCreatePatchDilemmaHandler;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.repository.rcp.ui.parts.impl.IPartResult;
import com.ibm.team.repository.rcp.ui.parts.impl.MessageDialogFactory;
import com.ibm.team.repository.rcp.ui.utils.UIContext;
import com.ibm.team.scm.common.IChangeSet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.window.Window;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PartInitException;

public class StandardApplyPatchDilemmaHandler extends ApplyPatchDilemmaHandler {

    private UIContext context;
    
    /**
     * Holds the non-text changes that the create-patch prompt did not return as text. Nothing here
     * clears it, so entries build up across every patch made through the same handler.
     */
    private Set<FileChange> nonText = new HashSet<FileChange>();
    
    /**
     * Inner (non-static) so it can reach the outer handler's nonText set while otherwise keeping
     * the standard create-patch behaviour.
     */
    private class CreatePatchHandler extends StandardCreatePatchDilemmaHandler {

        public CreatePatchHandler(UIContext context) {
            super(context);
        }

        @Override
        public Collection<FileChange> nonTextChangesDetected(
                Collection<FileChange> nonText) throws OperationCanceledException {
            // Adds every non-text change first, then removes those that the standard prompt
            // returns to include. Example: for {a, b, c} with {a} returned, the set gains b and c.
            StandardApplyPatchDilemmaHandler.this.nonText.addAll(nonText);
            Collection<FileChange> text = super.nonTextChangesDetected(nonText);
            StandardApplyPatchDilemmaHandler.this.nonText.removeAll(text);
            return text;
        }
        
    }
    
    private CreatePatchDilemmaHandler createPatchDilemmaHandler;
    
    /**
     * Optional; stays null unless setCallback is called, and when set it is told of success before
     * any patch dialog opens.
     */
    private IPartResult<Object> resultCallback;
    
    public StandardApplyPatchDilemmaHandler(UIContext context) {
        this.context = context;
        this.createPatchDilemmaHandler = new CreatePatchHandler(context);
    }

    public void setCallback(IPartResult<Object> callback) {
        resultCallback = callback;
    }
    
    @Override
    public void patchApplied(final Collection<Patch> pendingContentChanges) {
        // Runs later on the UI thread, so the caller returns before the changes view or the
        // dialogs appear.
        context.getDisplay().asyncExec(new Runnable() {
            @SuppressWarnings("synthetic-access")
            public void run() {
                if (resultCallback != null) {
                    resultCallback.setResult(ApplyPatchUtil.PATCH_RESULT_SUCCESS);
                }
                explainAndShowPatches(context, pendingContentChanges);
                
                if(nonText.size() > 0){
                    IPreferenceStore prefStore = UiPlugin.getDefault().getPreferenceStore();
                    // When this preference is off, the method returns here, after the applied
                    // changes have already been shown.
                    boolean prompt = prefStore.getBoolean("show_files_not_patched");
                    if (!prompt)
                    {
                        return;
                    }
                    
                    
                    // Keeps an iterator and an index in step; this works because nothing changes
                    // the set's size during the loop, and it builds one INFO status per file,
                    // named by its final path.
                    Iterator<FileChange> iter = nonText.iterator();
                    IStatus[] stats = new IStatus[nonText.size()];
                    for(int i=0;i < nonText.size(); i++)
                    {
                        FileChange fileChange =iter.next();
                        stats[i] = FileSystemStatusUtil.getStatusFor(IStatus.INFO, fileChange.getFinal().getPath().getName());
                    }
                    IStatus status = new MultiStatus("com.ibm.team.filesystem.client", 0, stats, Messages.StandardApplyPatchDilemmaHandler_4, null);
                    ErrorDialog dialog = new ErrorDialog(context.getShell(), 
                                                         Messages.StandardApplyPatchDilemmaHandler_1, 
                                                         Messages.StandardApplyPatchDilemmaHandler_5, 
                                                         SWT.ICON_INFORMATION, status, DetailsDialog.ButtonBar.OkDetails); 
                    dialog.initializeToggleButtonDontShowMeThisAgain(null, null);
                    dialog.open(context.getDisplay());
                }
            }
        });
    }

    @Override
    public void reportInvalidPatch() {
        // Shown asynchronously, so the caller goes on without waiting for the error dialog to
        // close.
        context.getDisplay().asyncExec(new Runnable() {
            @SuppressWarnings("synthetic-access")
            public void run() {
                new DetailsDialog(context.getShell(), Messages.StandardApplyPatchDilemmaHandler_6, 
                        Messages.StandardApplyPatchDilemmaHandler_7, 
                        SWT.ICON_ERROR, DetailsDialog.ButtonBar.Ok).open();
            }
        });
    }

    @Override
    public void duplicateChangeFound() 
    	throws OperationCanceledException {
        // Blocks for the answer; any result other than OK, including closing the dialog, cancels
        // the operation.
        int dialogResult = new DetailsDialog(context.getShell(), Messages.StandardApplyPatchDilemmaHandler_8, 
                Messages.StandardApplyPatchDilemmaHandler_9,
                SWT.ICON_QUESTION, DetailsDialog.ButtonBar.OkCancel).open(context.getDisplay());
        if (dialogResult != Window.OK) {
            throw new OperationCanceledException();
        }
    }

    @Override
    public void reportNothingToDo()
    {
        // Opened asynchronously, so this report never holds up the caller.
        new DetailsDialog(context.getShell(), Messages.StandardApplyPatchDilemmaHandler_10, 
                Messages.StandardApplyPatchDilemmaHandler_11,
               SWT.ICON_INFORMATION, DetailsDialog.ButtonBar.Ok).openAsync(context.getDisplay());
    }

    @Override
    public void reportUnmergedRelatedArtifacts() {
        // Blocks until the warning is dismissed, but the result is ignored, so the operation goes
        // on either way.
        new DetailsDialog(context.getShell(), 
                     MessageDialogFactory.getTitleForType(SWT.ICON_QUESTION), 
                     Messages.StandardApplyPatchDilemmaHandler_WarnPatchedLinks,
                     SWT.ICON_WARNING, DetailsDialog.ButtonBar.Ok).open(context.getDisplay());
    }
    
    @Override
    public CreatePatchDilemmaHandler getCreatePatchHandler() {
        return createPatchDilemmaHandler;
    }
    
    /**
     * Shows the given content changes in the pending changes view and, unless
     * the user turned it off, explains them in an information dialog.
     */
    @SuppressWarnings("synthetic-access")
	public static void explainAndShowPatches(UIContext context, final Collection<Patch>contentChanges) {
        try {
            // showView opens the view or brings it forward; if the part cannot be adapted to the
            // changes view, the content changes are simply not shown.
            IViewPart viewPart = context.getPage().showView("com.ibm.team.filesystem.ui.changes.views.LocalWorkspaceChangesView");
            LocalWorkspaceChangesView changesView = (LocalWorkspaceChangesView) Adapters.getAdapter(viewPart, LocalWorkspaceChangesView.class);
            if (changesView != null) {
                changesView.getFullChangesViewPage().showContentChanges(contentChanges);
            }
            
            IPreferenceStore store = UiPlugin.getDefault().getPreferenceStore();
            // Keeps asking while this preference is true; the toggle is stored inverted, so
            // checking it turns the dialog off, and it is saved only when the dialog ends with OK.
            boolean prompt = store.getBoolean("info_apply_patch");
            if (prompt) {
	            MessageDialogWithToggle dialog = MessageDialogWithToggle.openInformation(context.getShell(),
	                Messages.StandardApplyPatchDilemmaHandler_2,
	                Messages.StandardApplyPatchDilemmaHandler_3,
	                Messages.StandardApplyPatchDilemmaHandler_0,
	                false, null, null);
	            if (dialog.getReturnCode() == Window.OK) {
	            	store.setValue("info_apply_patch", !dialog.getToggleState());
	            }
            }

        } catch (PartInitException e) {
            // A view that fails to open is logged and reported asynchronously; the explanation
            // dialog is skipped because it sits in the same try block.
            IStatus status = StatusUtil.newStatus(StandardAcceptDilemmaHandler.class, e);
            StatusUtil.log(status);
            new ErrorDialog(context.getShell(), null, null, SWT.ICON_ERROR, status, DetailsDialog.ButtonBar.OkDetails).openAsync(context.getDisplay());
        }
    }
    
	@Override
	public int changeSetNotFound(List<ItemLocator<IChangeSet>> changeSets,
			Map<ItemLocator<IChangeSet>, IChangeSet> fetchedChangeSets,
			Set<ItemLocator<IChangeSet>> notFound) {
        // Builds one status per missing change set, showing its item UUID, so the details list
        // names each change set that was not found.
        List<IStatus> stats = new ArrayList<IStatus>();
        
        for (ItemLocator<IChangeSet> locator : notFound) {
            IStatus status = StatusUtil.newStatus(
            		AcceptChangeSetFromWildAction.class, 
                NLS.bind(Messages.AbstractDeliveryHyperlinkHandler_ErrorChangeSetNotAccessableWithLocation,
            		locator.getItemId().getItemUUID().getUuidValue()));
            stats.add(status);
        }
        
        // Compares counts only. Example: with 3 requested and 3 missing, the dialog shows an error
        // icon with just OK and Details; with 3 requested and 1 missing, it shows an information
        // icon and also offers Cancel.
        final boolean allNotFound = changeSets.size() == notFound.size();
        String message = (allNotFound) ?
        		Messages.StandardApplyPatchDilemmaHandler_NoChangeSetsCouldBeFetched
        		: Messages.StandardApplyPatchDilemmaHandler_NotAllChangeSetsCouldBeFetched;
        
        ErrorDialog dialog = new ErrorDialog(null,
			Messages.StandardApplyPatchDilemmaHandler_CannotFindChangeSets, message,
			(allNotFound) ? SWT.ICON_ERROR : SWT.ICON_INFORMATION,
    		StatusUtil.newStatus(
				AcceptChangeSetFromWildAction.class, 
				Messages.AbstractDeliveryHyperlinkHandler_ERROR_CHANGESET_NOTACCESSIBLE, stats),
			(allNotFound) ? DetailsDialog.ButtonBar.OkDetails : DetailsDialog.ButtonBar.OkCancelDetails);
        int result = dialog.open(context.getDisplay());
        // Maps the window result to dialog button ids: OK becomes OK_ID, and everything else,
        // including closing the dialog, becomes CANCEL_ID.
        if(result == Window.OK){
        	return IDialogConstants.OK_ID;
        }
		return IDialogConstants.CANCEL_ID;
	}
}
