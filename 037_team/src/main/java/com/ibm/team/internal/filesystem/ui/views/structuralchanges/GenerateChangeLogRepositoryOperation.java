/*
 * Generates a change log for a structural-changes comparison and delivers it to the clipboard or a
 * file. prompt() opens the options dialog, confirms any overwrite and builds a chain of path
 * resolvers from the view input and the selected snapshot. repositoryRun() then runs the change
 * log request for the sync report and renders the result through the chosen visitor into a text
 * buffer. It writes that text out and, if one direction was requested and nothing was found, shows
 * an information dialog. repositoryRun() depends on fields that only a prompt() returning true has
 * set.
 */
package com.ibm.team.internal.filesystem.ui.views.structuralchanges;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.internal.snapshot.FlowType;
import com.ibm.team.filesystem.client.internal.snapshot.SnapshotId;
import com.ibm.team.filesystem.client.internal.snapshot.SnapshotSyncReport;
import com.ibm.team.filesystem.common.changemodel.IPathResolver;
import com.ibm.team.filesystem.common.internal.rest.client.changelog.ChangeLogEntryDTO;
import com.ibm.team.filesystem.ide.ui.internal.dialogs.ClipboardOrFilePart;
import com.ibm.team.filesystem.rcp.core.internal.changelog.BaseChangeLogEntryVisitor;
import com.ibm.team.filesystem.rcp.core.internal.changelog.BufferedChangeLogOutput;
import com.ibm.team.filesystem.rcp.core.internal.changelog.ChangeLogCustomizer;
import com.ibm.team.filesystem.rcp.core.internal.changelog.ChangeLogEntryVisitor;
import com.ibm.team.filesystem.rcp.core.internal.changelog.GenerateChangeLogOperation;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.CopyFileAreaPathResolver;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.FallbackPathResolver;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.SnapshotPathResolver;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.ui.internal.utils.JFaceUtils;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

@SuppressWarnings("restriction")
public class GenerateChangeLogRepositoryOperation extends RepositoryOperation {
    
    private StructuralChangesViewInput input;
    private SnapshotId selectedSnapshot;
    private SnapshotSyncReport syncReport;
    private FlowType flowType;
    private Shell shell;
    
    private ITeamRepository repo;
    private ChangeLogCustomizer customizer;
    private BaseChangeLogEntryVisitor visitor;
    private ClipboardOrFilePart.ClipboardOrFileResult clipboardOrFile;
    private IPathResolver pathResolver;

    /**
     * The repository passed to the superclass is taken from the input, so input must not be null.
     */
    public GenerateChangeLogRepositoryOperation(StructuralChangesViewInput input,
            SnapshotId selectedSnapshot, SnapshotSyncReport syncReport,
            FlowType flowType, Shell shell) {
        super(input.getRepository());
        this.input = input;
        this.selectedSnapshot = selectedSnapshot;
        this.syncReport = syncReport;
        this.flowType = flowType;
        this.shell = shell;
    }

    /**
     * Returns false if the dialog is cancelled or the user declines to overwrite, and then the
     * operation should not run. The clipboard-or-file choice is stored before the overwrite check,
     * but the customizer, visitor, repository and resolver are assigned only after it passes.
     */
    public boolean prompt() {
        GenerateChangeLogDialog dialog = new GenerateChangeLogDialog(shell,
                new GenerateChangeLogDialog.GenerateChangeLogDialogInput(flowType));
        int code = dialog.open();
        if (code != Dialog.OK) return false;
        GenerateChangeLogDialog.GenerateChangeLogDialogResult result = dialog.getResult();
        
        this.clipboardOrFile = result.getClipboardOrFile();
        if (!clipboardOrFile.confirmOverwrite(shell)) return false;
        
        this.customizer = result.getCustomizer();
        this.visitor = result.getVisitor();
        this.repo = input.getRepository();

        // Resolvers go into the list in this order: the copy file area (skipped when the
        // customizer asks for repository paths only), then the outgoing, incoming and selected
        // snapshots.
        List<IPathResolver> pathResolvers = new ArrayList<IPathResolver>();
        if (!customizer.shouldUseRepositoryPathsOnly()) {
            pathResolvers.add(CopyFileAreaPathResolver.create());
        }
        pathResolvers.add(SnapshotPathResolver.create(input.getOutgoing()));
        pathResolvers.add(SnapshotPathResolver.create(input.getIncoming()));
        pathResolvers.add(SnapshotPathResolver.create(selectedSnapshot));
        
        this.pathResolver = new FallbackPathResolver(pathResolvers, true);
                
        return true;
    }

    /**
     * Runs in three stages. The request is built from the sync report and the resolver chain and
     * produces a tree of entries. The tree is rendered into a buffer, and the buffer is written to
     * the chosen target.
     */
    public void repositoryRun(IProgressMonitor monitor,
            IStatusCollector problems) throws TeamRepositoryException,
            OperationFailedException {
        GenerateChangeLogOperation op = new GenerateChangeLogOperation();
        op.setChangeLogRequest(repo, syncReport, pathResolver, customizer);
        ChangeLogEntryDTO dto = op.run(monitor);
        
        BufferedChangeLogOutput buf = new BufferedChangeLogOutput(customizer);
        // The visitor writes into the buffer, so it must be given the buffer before the tree is
        // walked.
        visitor.setOutput(buf);
        ChangeLogEntryVisitor.acceptInto(dto, visitor);
        
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        try {
            // getBytes() with no argument encodes the text in the platform's default charset.
            outputStream.write(buf.getOutput().getBytes());
        } catch (IOException e) {
            throw new FileSystemException(e);
        }
        
        // A failed write is reported through an error dialog and does not stop the method, so the
        // empty-result check below still runs.
        IStatus status = clipboardOrFile.write(outputStream, shell.getDisplay());
        if (!status.isOK()) {
            JFaceUtils.showError(null, null, status);
        }
        
        // The XOR is true only when exactly one direction is included. With incoming on, outgoing
        // off and no child entries, the dialog names incoming as empty and points to outgoing.
        if (dto.getChildEntries().isEmpty()
                && (customizer.shouldIncludeIncoming() ^ customizer.shouldIncludeOutgoing())) {
         // user asked for either incoming or outgoing with no matches
            Display display = shell.getDisplay();
            // SWT throws if asyncExec is called on a disposed display, so the notice is skipped
            // once the display is gone.
            if (!display.isDisposed()) {
                // SWT dialogs must be opened on the UI thread, so the notice is queued there and
                // this method does not wait for it.
                display.asyncExec(new Runnable() {
                    @Override
                    public void run() {
                        String currentDirection, oppositeDirection;
                        if (customizer.shouldIncludeIncoming()) {
                            currentDirection = Messages.GenerateChangeLogRepositoryOperation_INCOMING;
                            oppositeDirection = Messages.GenerateChangeLogRepositoryOperation_OUTGOING;
                        } else {
                            currentDirection = Messages.GenerateChangeLogRepositoryOperation_OUTGOING;
                            oppositeDirection = Messages.GenerateChangeLogRepositoryOperation_INCOMING;
                        }
                           String dialogTitle = NLS.bind(Messages.GenerateChangeLogRepositoryOperation_NO_CHANGES_DIALOG_TITLE, currentDirection);
                           String dialogMessage = NLS.bind(Messages.GenerateChangeLogRepositoryOperation_NO_CHANGES_DIALOG_MESSAGE, currentDirection, oppositeDirection);
                           MessageDialog.open(MessageDialog.INFORMATION, null, dialogTitle, dialogMessage, MessageDialog.OK);
                    }
                });
            }
        }
    }

}
