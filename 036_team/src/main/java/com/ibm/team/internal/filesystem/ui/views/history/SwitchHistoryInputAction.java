/*
 * Switches the history view to a held input. In collaborator mode, that input's collaborator input
 * is loaded first. The input and mode are stored by setInput, and the action stays disabled until
 * a non-null input arrives. Running queues a repository operation on the view's operation runner,
 * then hands the resulting input back to the captured display thread, which asks the view to
 * change input unless its control has been disposed.
 */
package com.ibm.team.internal.filesystem.ui.views.history;

import com.ibm.team.filesystem.ui.inputs.AbstractHistoryViewInput;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.ui.internal.menus.AbstractActionExt;
import com.ibm.team.repository.rcp.ui.internal.utils.SWTUtil;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.widgets.Display;

/**
 * History view action that switches the view to another input, or to that input's collaborator input.
 * 
 */
public class SwitchHistoryInputAction extends AbstractActionExt {

    private HistoryView historyView;
    private AbstractHistoryViewInput input;
    /**
     * Compared with MODE_COLLABORATOR in run; any other value shows the held input itself.
     */
    private int mode;
    public static int MODE_DEFAULT = 0;
    public static int MODE_COLLABORATOR = 1;

    public SwitchHistoryInputAction(ImageDescriptor image, ImageDescriptor disabledImage, String defaultName, HistoryView historyView) {
        super(image, disabledImage, defaultName);
        // Starts disabled because no input has been set yet.
        setEnabled(false);
        this.historyView = historyView;
    }

    public void setInput(AbstractHistoryViewInput input) {
        // Plain input switches use the default mode and show the input unchanged.
        setInput(input, MODE_DEFAULT);
    }

    public void setInput(AbstractHistoryViewInput input, int mode) {
        this.input = input;
        this.mode = mode;
        setEnabled(input != null);
    }

    public void setDescription(String text) {
        setText(text);
        // The tooltip uses the same text with mnemonic markers filtered out, so they do not appear
        // in the hover text.
        setTooltip(SWTUtil.filterMnemonics(text));
    }

    public int getStyle() {
        return IAction.AS_PUSH_BUTTON;
    }

    public void run() {
        if (input != null) {
            // The display is captured on the calling thread, because the operation below runs
            // elsewhere and needs it to get back to the UI.
            final Display d = Display.getCurrent();
            historyView.getControlSite().getOperationRunner().enqueue(Messages.SwitchHistoryInputAction_loadingInputJobName, new RepositoryOperation() {
                public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException, OperationFailedException {
                    final AbstractHistoryViewInput newInput;
                    if (mode == MODE_COLLABORATOR) {
                        // Loading the collaborator input may hit the repository, so it happens
                        // inside the operation.
                        newInput = input.getCollaboratorInput(monitor);
                    } else {
                        newInput = input;
                    }
                    SWTUtil.greedyExec(d, new Runnable() {
                        public void run() {
                            // The view may have been closed while the operation ran, so the change
                            // is skipped if its parent control is disposed.
                            if (historyView.getControlSite().getParent().isDisposed()) {
                                return; // View is disposed
                            }
                            historyView.requestInputChange(newInput);
                        }
                    });
                }
            });
        }
    }
}
