/*
 * Gives a debugging command for client metadata. When executed, it runs a metadata validate
 * operation on the root of every registered sandbox, with output going to standard output. It then
 * shows an information dialog if no copy file areas exist. Separate static helpers build a text
 * report for one share: its forward item info, its inverse item info, and the repository, item and
 * state IDs, with each line ending in the platform line separator.
 */
package com.ibm.team.filesystem.ide.ui.internal.metadata.spy.handlers;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.FileSystemStatusException;
import com.ibm.team.filesystem.client.ILocation;
import com.ibm.team.filesystem.client.IOperationFactory;
import com.ibm.team.filesystem.client.ISandbox;
import com.ibm.team.filesystem.client.IShare;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.ISharingDescriptor;
import com.ibm.team.filesystem.client.internal.FileItemInfo;
import com.ibm.team.filesystem.client.internal.InverseFileItemInfo;
import com.ibm.team.filesystem.client.internal.SharingManager;
import com.ibm.team.filesystem.client.internal.copyfileareas.CopyFileAreaManager;
import com.ibm.team.filesystem.client.internal.copyfileareas.ICopyFileArea;
import com.ibm.team.filesystem.client.operations.IMetadataValidateOperation;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.common.IFolderHandle;
import com.ibm.team.scm.common.IVersionableHandle;

import java.io.PrintWriter;
import java.util.Collection;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.handlers.HandlerUtil;

public class MetaDataHandler extends AbstractHandler {

    /**
     * Builds a validate operation for one location, with its writer wrapping standard output and
     * its dump flag set.
     */
    private static IMetadataValidateOperation getMetadataValidator(ILocation dir) {
        IMetadataValidateOperation op = IOperationFactory.instance.getMetadataValidateOperation(dir);
        op.setWriter(new PrintWriter(System.out));
        op.setDump(true);
        return op;
    }
    
    
    /**
     * Runs the validator synchronously with no progress reporting. Failures are printed and
     * swallowed, so one failing sandbox does not stop dumpAllMetadatas from visiting the rest.
     */
    private static void runValidator(ILocation dir) {
        IMetadataValidateOperation op = getMetadataValidator(dir);
        try {
            op.run(new NullProgressMonitor());
        } catch (FileSystemStatusException e) {
            e.printStackTrace();
        } catch (TeamRepositoryException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Command entry point. All the work happens in dumpAllMetadatas, and the handler returns null
     * because it has no result value.
     */
    public Object execute(ExecutionEvent event) throws ExecutionException {
        dumpAllMetadatas(event);

        return null;
    }

    public void dumpAllMetadatas(ExecutionEvent event) throws ExecutionException {
        Collection<ISandbox> sandboxes = SharingManager.getInstance().getRegisteredSandboxes();
        for(ISandbox sandbox: sandboxes) {
            runValidator(sandbox.getRoot());
        }
        
        // Copy file areas are only counted here so the user can be told when there are none; the
        // list is not otherwise used.
        Collection<ICopyFileArea> cfas = CopyFileAreaManager.instance.getAllCopyFileAreas();
        if (cfas.size() == 0) {
            // The checked lookup throws ExecutionException when the event has no active workbench
            // window, so the dialog always gets a shell.
            IWorkbenchWindow window = HandlerUtil.getActiveWorkbenchWindowChecked(event);
            MessageDialog.openInformation(window.getShell(), "Metadata Spy", "No Copy File Areas defined"); //$NON-NLS-1$ //$NON-NLS-2$
        }

    }
    /**
     * Appends a report for one share to result. Forward info is looked up by the share's path, and
     * inverse info by the shareable's remote item within the descriptor's component and
     * connection. A FileSystemException is printed and ends the report, leaving any lines already
     * appended in result.
     */
    static void dumpShare(StringBuilder result, ICopyFileArea cfa, IShareable shareable, IShare baseShare) {
        try {
            FileItemInfo info = cfa.getItemInfo(baseShare.getPath());
            ISharingDescriptor descriptor = baseShare.getSharingDescriptor();
            InverseFileItemInfo invInfo = cfa.getItemInfo(shareable.getRemote(new NullProgressMonitor()), descriptor.getComponent(), descriptor.getConnectionHandle(), false);
            dumpFileItemInfo(result, info);
            dumpInverseFileItemInfo(result, invInfo);
            printLn(result, "Repository ID: " + descriptor. getRepositoryId().getUuidValue());             //$NON-NLS-1$
            
            IVersionableHandle handle = shareable.getVersionable(new NullProgressMonitor()); 
            printLn(result,"Item ID:       " + handle.getItemId().getUuidValue()); //$NON-NLS-1$
            // Handles without a state ID print a placeholder instead of reading a missing state.
            printLn(result,"State ID :     " + (handle.hasStateId() ? String.valueOf(handle.getStateId().getUuidValue()) : "<no state id>")); //$NON-NLS-1$ //$NON-NLS-2$
            
        } catch (FileSystemException e) {
            e.printStackTrace();
        }
        
    }
    
    
    private static void dumpFileItemInfo(StringBuilder buffer, FileItemInfo info) {
        printLn(buffer, "====== begin info ======="); //$NON-NLS-1$
        printLn(buffer, "Name:   " + info.getName()); //$NON-NLS-1$
        printLn(buffer, "Parent: " + info.getParent()); //$NON-NLS-1$
        printLn(buffer, "====== end of info ======="); //$NON-NLS-1$
    }
   
    /**
     * The local parent is always printed, but the remote parent line is skipped when getParent
     * returns null.
     */
    private static void dumpInverseFileItemInfo(StringBuilder buffer, InverseFileItemInfo info) {
        printLn(buffer, "====== begin  Inverse info ======="); //$NON-NLS-1$
        printLn(buffer, "Name             : " + info.getName()); //$NON-NLS-1$
        printLn(buffer, "Local name       : " + info.getLocalName());          //$NON-NLS-1$
        IFolderHandle localParent = info.getLocalParent();
        printLn(buffer,"Local parent ID  : " + localParent.getItemId().getUuidValue()); //$NON-NLS-1$
        IFolderHandle remoteParent = info.getParent();
        if (remoteParent != null) {
            printLn(buffer, "Remote Parent ID : " + remoteParent.getItemId().getUuidValue()); //$NON-NLS-1$
        }
        printLn(buffer, "====== end of Inverse info ======="); //$NON-NLS-1$
    }

    
    
    /**
     * Uses the line.separator system property, so reports get the platform line ending, for
     * example "\n" on Linux or "\r\n" on Windows.
     */
    private static void printLn(StringBuilder result, String value) {
        result.append(value);
        result.append(System.getProperty("line.separator")); //$NON-NLS-1$

    }
}
