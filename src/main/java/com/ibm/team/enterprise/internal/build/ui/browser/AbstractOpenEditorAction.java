package com.ibm.team.enterprise.internal.build.ui.browser;

import com.ibm.team.enterprise.build.ui.editors.EnterpriseBrowserEditor;
import com.ibm.team.enterprise.internal.build.ui.nls.Messages;
import com.ibm.team.repository.client.ITeamRepository;

import java.net.URI;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.ide.IDE;

/**
 * Base class for open editor actions of resources
 * 
 *
 */
public abstract class AbstractOpenEditorAction extends AbstractBrowserAction {
    
    private static final String[] SCHEMA_NAMES = {"open", "file"};//$NON-NLS-1$ //$NON-NLS-2$
    
    private static final String EDITOR_ID = "com.ibm.team.enterprise.build.ui.editors.EnterpriseBrowserEditor"; //$NON-NLS-1$
 
    /**
     * Returns the editor input object of a given file to open editor
     * 
     * @param editorId the editor ID
     * @param filePath the file path
     * @param repository the repository
     * @return the editor input
     * @throws Exception if an error occurs
     */
    protected abstract IEditorInput getEditorInput(String editorId, String filePath, ITeamRepository repository) throws Exception;
    
    /**
     * Evaluates if a given file can be handled
     * 
     * @param filePath the file path
     * @return true if the file can be handled, false otherwise
     */
    protected abstract boolean canSupportFile(String filePath);
    
    /*
     * (non-Javadoc)
     * @see com.ibm.team.enterprise.internal.build.ui.browser.AbstractBrowserAction#getSchema()
     */
    public final String[] getSchema() {
        return SCHEMA_NAMES;
    }

    /*
     * (non-Javadoc)
     * @see com.ibm.team.enterprise.internal.build.ui.browser.AbstractBrowserAction#canSupport(java.net.URI)
     */
    public final boolean canSupport(URI uri) {
        //basic check
        if(!super.canSupport(uri))
            return false;
        
        //parse
        final String temp[] = parseURI(uri);
        String filePath = temp[1];
        return canSupportFile(filePath);
    }

    /*
     * (non-Javadoc)
     * @see com.ibm.team.enterprise.internal.build.ui.browser.IBrowserAction#run(java.net.URI, com.ibm.team.enterprise.build.ui.editors.EnterpriseBrowserEditor, org.eclipse.core.runtime.IProgressMonitor, com.ibm.team.repository.client.ITeamRepository)
     */
    public void run(final URI uri, final EnterpriseBrowserEditor browser, final IProgressMonitor monitor, final ITeamRepository repository) {
        ExecutorService executor = null;
        try {
            //split to get essential information.
            final String temp[] = parseURI(uri);
            final String anEditorId = EDITOR_ID;
            //use the default editor id
            final String editorId = anEditorId;
            final String filePath = temp[1];
            //run long operation in another thread and obtain result
            executor = Executors.newSingleThreadExecutor();
            Future<IEditorInput> future = executor.submit(new Callable<IEditorInput>() {
                public IEditorInput call() throws Exception {
                    return getEditorInput(editorId, filePath, repository);
                }});
            IEditorInput editorInput = future.get();
           
            //open editor using the specified editor input
            openEditor(editorInput, editorId, browser,  monitor);
        }
        catch (Exception e) {
            MessageDialog.openError(browser.getSite().getShell(), 
                    Messages.DIALOG_TITLE_ERROR, Messages.DIALOG_MSG_ERROR_PREFIX
                            + e.getLocalizedMessage());
            e.printStackTrace();
        }
        finally {
            if (executor != null)
                executor.shutdown();
        }
    }
    
    protected void openEditor(IEditorInput editorInput, String editorId, EnterpriseBrowserEditor browser, IProgressMonitor monitor) throws PartInitException {
        try {
            //open editor using the specified editor input
            IDE.openEditor(browser.getEditorSite().getWorkbenchWindow().getActivePage(),editorInput, editorId );
        }
        catch (PartInitException e) {
            MessageDialog.openError(browser.getSite().getShell(), 
                    Messages.DIALOG_TITLE_ERROR, Messages.DIALOG_MSG_ERROR_PREFIX
                            + e.getLocalizedMessage());
            e.printStackTrace();
        }
    }

    
    /**
     * Teases the components in a specified URI
     * 
     * @param uri the URI to parse
     * @return String[]{required editor, file path}
     */
    protected String[] parseURI(URI uri) {
        String editorId = null;
        String uriValue = uri.toString();
        int index = uriValue.indexOf("://");
        if(index > -1 && index+3 < uriValue.length()) {
            String temp[] = uriValue.substring(index+3).split(":");
            //contains editor ID as well
            if(temp.length > 1) {
                editorId = temp[0];
                uriValue = temp[1];
            }
            //editor ID not found
            else if(temp.length > 0) {
                uriValue = temp[0];
            }
        }
        return new String[]{editorId, uriValue};
    }
    
    protected String getTempDirPath() {
        return System.getProperty("java.io.tmpdir");//$NON-NLS-1$
    }
}
