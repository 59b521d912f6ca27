/*
 * Launches the Impact Analysis wizard for one selected file, which may be a local resource, a
 * query result row or a remote resource. selectionChanged stores the selection and enables the
 * action only when exactly one element is selected. setActivePart stores the shell and part. run
 * first rejects local or remote resources that are not shared. Then, under a busy cursor, it
 * builds a JazzFile for the selection and reads the language-definition UUID recorded for that
 * file, resolving it to an ILanguageDefinition. Finally it opens the wizard with that definition
 * preselected, or with none if no UUID was found.
 */
package com.ibm.team.enterprise.metadata.ui.query.action;

import com.ibm.team.enterprise.build.ui.metadata.api.IMetadata;
import com.ibm.team.enterprise.build.ui.metadata.core.api.MetadataFactory;
import com.ibm.team.enterprise.common.ui.util.Utils;
import com.ibm.team.enterprise.metadata.ui.MetadataUIPlugin;
import com.ibm.team.enterprise.metadata.ui.query.util.ImpactAnalysisUtils;
import com.ibm.team.enterprise.metadata.ui.query.util.JazzFile;
import com.ibm.team.enterprise.metadata.ui.query.util.UIUtils;
import com.ibm.team.enterprise.metadata.ui.query.wizard.ImpactAnalysisWizard;
import com.ibm.team.enterprise.rdf.query.common.select.result.SelectResult;
import com.ibm.team.enterprise.systemdefinition.client.ClientFactory;
import com.ibm.team.enterprise.systemdefinition.common.model.ILanguageDefinition;
import com.ibm.team.filesystem.common.IFileItem;
import com.ibm.team.filesystem.common.IFileItemHandle;
import com.ibm.team.internal.filesystem.ui.adapters.AbstractAdaptableRemoteResource;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.client.IConfiguration;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;

import java.io.File;
import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;

/**
 * An action to launch the Impact Analysis wizard
 */
public class ImpactAnalysisAction extends Action implements
		IObjectActionDelegate {

	private Shell shell;
	private IStructuredSelection selection;
	private IWorkbenchPart part;

	/**
	 * Create the action
	 */
	public ImpactAnalysisAction() {
		super(Messages.ImpactAnalysisAction_LABEL);
	}

	/**
	 * The setActivePart gets called automatically by the Eclipse framework
	 * before this action is run
	 * 
	 * @see org.eclipse.ui.IObjectActionDelegate#setActivePart(org.eclipse.jface.action.IAction,
	 *      org.eclipse.ui.IWorkbenchPart)
	 */
	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
		// The shell becomes the wizard dialog's parent; the part is used for error dialogs and to
		// reach the workbench.
		shell = targetPart.getSite().getShell();
		part = targetPart;
	}

	/**
	 * Maps each of the three supported object kinds to a JazzFile; any other object gives null,
	 * which run treats as nothing to open.
	 */
	private JazzFile getJazzFile(IProgressMonitor monitor) throws TeamRepositoryException {
		Object obj = ImpactAnalysisWizard.getValidObjectFromSelection(selection);
		if ((obj instanceof IResource)) {
			return JazzFile.createJazzFile((IResource) obj, monitor);
		} else if (obj instanceof SelectResult) {
			return JazzFile.createJazzFile((SelectResult) obj, monitor);
		} else if (obj instanceof AbstractAdaptableRemoteResource) {
			return JazzFile.createJazzFile((AbstractAdaptableRemoteResource) obj, monitor);
		}
		return null;
	}
	
	/**
	 * Run the action. 
	 */
	public void run() {
		// The same helper is called again inside getJazzFile on the same selection field, so both
		// calls see the same object.
		Object object = ImpactAnalysisWizard.getValidObjectFromSelection(selection);
		// Query result rows skip the shared check; only resources and remote resources must be
		// shared.
		if (((object instanceof IResource) || object instanceof AbstractAdaptableRemoteResource) && 
				!Utils.isShared((IAdaptable)object)) {
			MessageDialog.openError(part.getSite().getShell(), Messages.ImpactAnalysis_ERROR_TITLE, 
						Messages.ImpactAnalysis_ERROR_FILE_NOT_SHARED);
		} else {
			// One-element arrays let the anonymous runnable store results that run reads after
			// busyCursorWhile returns, because captured locals must be final.
			final JazzFile[] jazzFile = new JazzFile[1];
			final ILanguageDefinition[] initialLangDef = new ILanguageDefinition[1];
	
			try {
				// busyCursorWhile shows a busy cursor and, if the work takes a while, a progress
				// dialog; it rethrows the runnable's exceptions.
				PlatformUI.getWorkbench().getProgressService().busyCursorWhile(new IRunnableWithProgress() {
	                public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
	                    try {
	                    	jazzFile[0] = getJazzFile(monitor);  
	
	                    	// Preselect the language of the component
	                    	String langdefUUID = null;
	                    	// For a local resource, the property is read from the metadata kept
	                    	// for the file's path on disk.
	                    	if (object instanceof IResource) {
	                    		IMetadata metadata = MetadataFactory.getInstance().getMetadata(new File(jazzFile[0].getFilePath()));
	                    		if (metadata != null) {
	                    			langdefUUID = metadata.getProperty("team.enterprise.language.definition"); //$NON-NLS-1$
	                    		}
	                    	} else if (object instanceof SelectResult) {
	                    		// For a query result row, the property comes from the file version
	                    		// held in the stream: the stream id opens a workspace connection,
	                    		// the component id selects its configuration, and the file item id
	                    		// fetches the complete item.
	                    		IWorkspaceConnection wsConn = SCMPlatform.getWorkspaceManager(jazzFile[0].getTeamRepository())
	                    			.getWorkspaceConnection((IWorkspaceHandle)IWorkspace.ITEM_TYPE.createItemHandle(
	                    				UUID.valueOf(jazzFile[0].getStreamId()), null), monitor);
	                    		IConfiguration config = wsConn.configuration((IComponentHandle) IComponent.ITEM_TYPE.createItemHandle(
	                    				UUID.valueOf(jazzFile[0].getComponentId()),null));
	                    		IVersionable versionableInStream = config.fetchCompleteItem((IFileItemHandle)IFileItem.ITEM_TYPE.createItemHandle(
		                    					UUID.valueOf(jazzFile[0].getFileItemId()), null), monitor);
	                    		langdefUUID = (String)versionableInStream.getUserProperties().get("team.enterprise.language.definition"); //$NON-NLS-1$
	                    	} else if (object instanceof IAdaptable) {
	                    		IMetadata metadata = MetadataFactory.getInstance().getMetadata(ImpactAnalysisUtils.getSharable((IAdaptable)object));
	                    		if (metadata != null) {
	                    			langdefUUID = metadata.getProperty("team.enterprise.language.definition"); //$NON-NLS-1$
	                    		}
	                    	}
	                    	
	                    	// A null or empty UUID leaves initialLangDef null, so the wizard opens
	                    	// without a preselected language.
	                    	boolean hasUUID = (langdefUUID != null && langdefUUID.length() > 0); 
	                    	if (hasUUID) {
	                    		initialLangDef[0] = (ILanguageDefinition)ClientFactory.getSystemDefinitionModelClient(
	                    				jazzFile[0].getTeamRepository()).findSystemDefinitionComplete(langdefUUID, null, ILanguageDefinition.ITEM_TYPE, monitor);	
	                    	}
	                    } catch (TeamRepositoryException ex) {
	                        // The wrapped exception is rethrown by busyCursorWhile and reported in
	                        // the handler below.
	                        throw new InvocationTargetException(ex);
	                    }
	                }
	            });
			} catch (InterruptedException e) {
				/* CANCELED operation from busyCursorWhile 
				 */
			} catch (InvocationTargetException ex) {
				
				String message = Messages.ImpactAnalysis_General_Error;
				Throwable t = ex.getTargetException();
				// If the wrapper has no cause, the wrapper itself is logged and shown.
				if (t == null)
					t = ex;
				MetadataUIPlugin.log(message, t);
				UIUtils.showError(Messages.ImpactAnalysis_ERROR_TITLE, message, t);
			}
	
			// A null JazzFile (unsupported object or failed lookup) means no wizard opens.
			if (jazzFile[0] != null) {
				// The wizard needs a stream; a file with no stream id gets an error instead.
				if (jazzFile[0].getStreamId() == null) {
					UIUtils.showError(Messages.ImpactAnalysis_General_Error, Messages.ImpactAnalysis_ERROR_NO_STREAM, null);
				} else {
		
					ImpactAnalysisWizard wizard = new ImpactAnalysisWizard(jazzFile[0], initialLangDef[0]);
					// init receives the workbench and the current selection; create builds the
					// dialog's controls before open shows it.
					wizard.init(part.getSite().getWorkbenchWindow().getWorkbench(), selection);
					WizardDialog dialog = new WizardDialog(shell, wizard);
					dialog.create();
					dialog.open();
				}
			}
		}
	}

	/**
	 * Entry point for the action delegate; the IAction argument is ignored.
	 */
	public void run(IAction action) {
		run();
	}

	/**
	 * Selection of file in Eclipse solutions view/navigator/content outline have changed
	 * 
	 * @see org.eclipse.ui.IActionDelegate#selectionChanged(org.eclipse.jface.action.IAction,
	 *      org.eclipse.jface.viewers.ISelection)
	 */
	public void selectionChanged(IAction action, ISelection selection) {
		// The cast assumes a structured selection; for example, two selected files give size 2 and
		// disable the action.
		this.selection = (IStructuredSelection) selection;
		setEnabled(this.selection != null && this.selection.size() == 1);
	}
}
