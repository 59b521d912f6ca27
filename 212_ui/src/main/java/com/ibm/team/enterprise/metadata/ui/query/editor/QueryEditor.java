/*
 * Provides the form editor for a metadata query, wiring a header with title and status, a
 * conditions page and a result layout page to a QueryEditorInput. Changes to the query reach the
 * editor through the input, which forwards them to uiWorkingCopyAdapter; the editor's listener
 * then renames the tab and fires PROP_INPUT, and isDirty reads the input's flag. Saving validates
 * the query, runs the repository call in the workbench window's progress context via
 * runLongOperation, and reports failures through the title part. Custom attributes are fetched
 * from the server once and cached until cleared.
 */
package com.ibm.team.enterprise.metadata.ui.query.editor;

import com.ibm.team.enterprise.metadata.client.query.IMetadataQueryClient;
import com.ibm.team.enterprise.metadata.common.query.util.Util;
import com.ibm.team.enterprise.metadata.query.common.IAttribute;
import com.ibm.team.enterprise.metadata.query.common.IMetadataQuery;
import com.ibm.team.enterprise.metadata.query.common.MetadataQueryChangeEvent;
import com.ibm.team.enterprise.metadata.ui.query.action.DuplicateMetadataQueryAction;
import com.ibm.team.enterprise.metadata.ui.query.event.IWorkingCopyListener;
import com.ibm.team.enterprise.metadata.ui.query.event.UIWorkingCopyAdapter;
import com.ibm.team.enterprise.metadata.ui.query.event.WorkingCopyChangeEvent;
import com.ibm.team.enterprise.metadata.ui.query.part.QueryEditorHeaderSection;
import com.ibm.team.enterprise.metadata.ui.query.part.TitlePart;
import com.ibm.team.enterprise.metadata.ui.query.view.ViewUtil;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.ui.editor.TeamFormColors;
import com.ibm.team.ui.editor.TeamFormEditor;
import com.ibm.team.ui.editor.TeamFormPartContainer;

import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class QueryEditor extends TeamFormEditor {
	
	/**
	 * Editor id, also passed to openEditor when doSaveAs opens the saved copy.
	 */
	public final static String ID = "com.ibm.team.enterprise.metadata.ui.query.editor.QueryEditor";
	
	/**
	 * Created in createHeaderContents; setStatus writes every status through it, so validation and
	 * save results need the header to exist.
	 */
	private TitlePart titlePart;
	
	/**
	 * Relays working-copy events from the input to the listener added in the constructor and to
	 * any caller that obtains it through getAdapter.
	 */
	private final UIWorkingCopyAdapter uiWorkingCopyAdapter = new UIWorkingCopyAdapter();
	
	private QueryEditorToolkit toolkit;
	
	/**
	 * Null means not fetched yet; getCustomAttributes fills it lazily and
	 * clearCustomAttributeCache resets it.
	 */
	private List<IAttribute> customAttributeCache;
	
	/**
	 * Written by the save-as runnable inside the progress context and read after that run returns,
	 * to build the copy's editor input.
	 */
	private IMetadataQuery newCopyQuery;
	
	public QueryEditor() {
		// Every change fires PROP_INPUT so the workbench re-reads isDirty and the name; only a
		// NAME_CHANGED event also updates the tab title.
		uiWorkingCopyAdapter.addListener(new IWorkingCopyListener() {
			public void workingCopyChanged(WorkingCopyChangeEvent event) {
				if (event.getMetadataQueryChangeEvent() != null && event.getMetadataQueryChangeEventType() == MetadataQueryChangeEvent.Type.NAME_CHANGED) {
					setPartName(event.getMetadataQueryChangeEvent().getName());
				}
				firePropertyChange(IEditorPart.PROP_INPUT);
			}
		});
	}
	
	@Override
	protected void addPages() {
		try {
			((QueryEditorInput)getEditorInput()).addListener(uiWorkingCopyAdapter);
			
			QueryConditionsPage page = new QueryConditionsPage(toolkit, titlePart);
			page.initialize(this);
			addPage(page);
			
			QueryResultLayoutPage page2 = new QueryResultLayoutPage();
			page2.initialize(this);
			addPage(page2);
			
			SourcePage page3 = new SourcePage(toolkit, ((QueryEditorInput)getEditorInput()).getStatement());
			page3.initialize(this);
			
		} catch (PartInitException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Saves the query as a copy under a generated name and opens the copy in a new editor, leaving
	 * this editor's own input and dirty state unchanged.
	 */
	public void doSaveAs() {
		if (getEditorInput() instanceof QueryEditorInput) {
			final QueryEditorInput input = (QueryEditorInput)getEditorInput();
			
			if (!validate(input.getMetadataQuery())) return;
			// The new name is computed before the long operation so the same name can appear in
			// the error message passed to runLongOperation.
			final String newName = DuplicateMetadataQueryAction.generateNewName2(input.getMetadataQuery().getName());
			IStatus status = runLongOperation(new IRunnableWithProgress() {
		            public void run(final IProgressMonitor operationMonitor) throws InvocationTargetException, InterruptedException {
		                try {
		                    operationMonitor.beginTask(Messages.QueryEditor_SAVE_JOB_NAME, 100);
		                    IMetadataQueryClient client = (IMetadataQueryClient)input.getTeamRepository().getClientLibrary(IMetadataQueryClient.class);
		                    
		                    newCopyQuery = client.saveCopy(input.getMetadataQuery(), newName, operationMonitor);
		                    
		                } catch(Exception e) {
		                	e.printStackTrace();
		                    // Wrapping the failure lets runLongOperation turn it into an error
		                    // status that carries the original cause.
		                    throw new InvocationTargetException(e);
		                } finally {
		                    // Close the monitor
		                    operationMonitor.done();
		                }
		            }
			},  MessageFormat.format(Messages.QueryEditor_SAVE_ERROR, newName));
			
			if (status.isOK()) {
				try {
					QueryEditorInput newInput = new QueryEditorInput(input.getProjectArea(), newCopyQuery);
					getEditorSite().getPage().openEditor(newInput, ID);
					
					ViewUtil.refreshTeamArtifacts(newInput);
					
				} catch (PartInitException e) {
					// Should not happen.  If an exception is thrown here, the new metadata query was created.
					setStatus(Messages.QueryEditor_SAVE_PROBLEM, status);
				}
			} else {
				setStatus(Messages.QueryEditor_SAVE_PROBLEM, status);
			}
		}
	}
	
	@Override
	public boolean isSaveAsAllowed() {
		return true;
	}
	
	/**
	 * Builds the header: a title part bound to the editor input, and a QueryEditorHeaderSection
	 * set up as the form's head client and added to the form so the form drives it.
	 */
	protected void createHeaderContents(IManagedForm headerForm) {
		
		// Create the title form headerForm
		titlePart = new TitlePart();
		titlePart.init(this);
		titlePart.setInput(getEditorInput());
		
		QueryEditorHeaderSection headerSection = new QueryEditorHeaderSection();
		Composite head = headerForm.getForm().getForm().getHead();
		Control headClient = TeamFormPartContainer.setup(headerSection, headerForm, head);
		headerForm.addPart(headerSection);
		headerForm.getForm().setHeadClient(headClient);

		// The tab starts with the input's name, which for a new query is the localized
		// placeholder.
		setPartName(getEditorInput().getName());
	}
	
	protected FormToolkit createToolkit(Display display) {
        // Kept in a field so addPages can hand the same toolkit to the pages.
        toolkit = new QueryEditorToolkit(new TeamFormColors(display));
        return toolkit;
}
	
	@SuppressWarnings("unchecked")
	public Object getAdapter(Class adapter) {
		if (UIWorkingCopyAdapter.class.equals(adapter)) {
			return uiWorkingCopyAdapter;
		}

		return super.getAdapter(adapter);
	}
	
	@Override
	public void doSave(IProgressMonitor monitor) {
		// Validation failure returns without calling the server, so the input stays dirty.
		super.doSave(monitor);
		
		if (getEditorInput() instanceof QueryEditorInput) {
			
			final QueryEditorInput input = (QueryEditorInput)getEditorInput();
			if (!validate(input.getMetadataQuery())) return;
			
			IStatus status = runLongOperation(new IRunnableWithProgress() {
		            public void run(final IProgressMonitor operationMonitor) throws InvocationTargetException, InterruptedException {
		                try {
		                    operationMonitor.beginTask(Messages.QueryEditor_SAVE_JOB_NAME, 100);
		                    IMetadataQueryClient client = (IMetadataQueryClient)input.getTeamRepository().getClientLibrary(IMetadataQueryClient.class);
		                    
		                    // New queries are created; existing ones are modified, passing
		                    // input.getName(), which still holds the name from opening or the last
		                    // save even if the query's name has since been edited.
		                    if (input.isNew()) {
		                    	client.saveMetadataQuery(input.getMetadataQuery(), false, operationMonitor);
		                    }
		                    else {
		                    	client.modifyMetadataQuery(input.getMetadataQuery(), input.getName(), operationMonitor);
		                    }
		                    
		                } catch(Exception e) {
		                    throw new InvocationTargetException(e);
		                } finally {
		                    // Close the monitor
		                    operationMonitor.done();
		                }
		            }
			},  MessageFormat.format(Messages.QueryEditor_SAVE_ERROR, input.getMetadataQuery().getName()));
			
			// Only on success are the flags reset and the stored name synced to the query's name,
			// so the next modify call passes the new name; PROP_INPUT makes the workbench re-query
			// isDirty and drop the dirty marker.
			if (status.isOK()) {
				setStatus(null, Status.OK_STATUS);
				input.setIsDirty(false);
				input.setIsNew(false);
				input.setName(input.getMetadataQuery().getName());
				firePropertyChange(IEditorPart.PROP_INPUT);
				
				ViewUtil.refreshTeamArtifacts(input);
			} else {
				setStatus(Messages.QueryEditor_SAVE_PROBLEM, status);
			}
		}
	}
	
	/**
	 * The dirty state lives on the input, set by its query listener and cleared after a successful
	 * save.
	 */
	public boolean isDirty() {
		if (getEditorInput() instanceof QueryEditorInput) {
			return ((QueryEditorInput)getEditorInput()).isDirty();
		} else {
			return super.isDirty();
		}
	}
	
	// Run the long operation using a PlatformUI progress monitor
    private IStatus runLongOperation(IRunnableWithProgress runnable, String defaultErrorMessage)
    {
        // Runs the runnable forked and cancelable in the workbench window's progress context and
        // blocks until it ends. A failure inside becomes an ERROR status with defaultErrorMessage
        // and the unwrapped cause; an interruption is rethrown as the unchecked
        // OperationCanceledException, so callers receive no status in that case.
        Throwable reason = null;

        try {
            // Open the save progress dialog
            getSite().getWorkbenchWindow().run(true, true, runnable);
            return Status.OK_STATUS;
        } catch(InvocationTargetException ex){
            reason = ex.getTargetException();
        } catch(InterruptedException ex) {
            throw new OperationCanceledException(ex.getMessage());
        }
        return new Status(IStatus.ERROR, "com.ibm.team.enterprise.metadata.ui", defaultErrorMessage, reason); //$NON-NLS-1$
    }
    
    /**
     * Checks run in order and stop at the first failure, each putting a message and an action
     * request on the title part. Example: a scope that is not all streams but has no stream UUID
     * chosen passes the name check and fails the second one.
     */
    private boolean validate(IMetadataQuery query) {
    	IStatus status = Util.verifyQueryName(query.getName());
    		
		if (!status.isOK()) {
             setStatus(status.getMessage(), new Status(IStatus.ERROR, "com.ibm.team.enterprise.metadata.ui", IStatus.ERROR, Messages.QueryEditor_NAME_VALIDATION_ACTIONREQUEST, null)); //$NON-NLS-1$
             return false;
		}
		
		if (!query.getStatement().getStreamScope().isAllStreams() && query.getStatement().getStreamScope().getStreamUUID() == null) {
            setStatus(Messages.QueryEditor_STREAM_SCOPE_VALIDATION_ERROR, new Status(IStatus.ERROR, "com.ibm.team.enterprise.metadata.ui", IStatus.ERROR, Messages.QueryEditor_STREAM_SCOPE_VALIDATION_ACTIONREQUEST, null)); //$NON-NLS-1$
		    return false;
		}
		
		return true;
    }
    
    private void setStatus(String message, IStatus status) {
    	titlePart.setStatus(message, status);
    }
    
	/**
	 * @see com.ibm.team.ui.editor.TeamFormEditor#createPageContainer(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	protected Composite createPageContainer(Composite parent) {
		
		        // The help id depends on the page active when the container is built: index 1, the
		        // result layout page added second, selects its help, and any other index uses the
		        // conditions help.
		        String helpId = "com.ibm.team.filesystem.ide.ui.editor_conditions"; //$NON-NLS-1$
		        if (getActivePage() == 1) {
		        	helpId = "com.ibm.team.filesystem.ide.ui.editor_resultLayout"; //$NON-NLS-1$
		        }

		        // Set the help information
		        PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, helpId);

		
		return super.createPageContainer(parent);
	}
    
    /**
     * Returns the list of custom attributes
     * 
     */
    public List<IAttribute> getCustomAttributes() {
    	// Null marks the cache as unfilled, so after clearCustomAttributeCache the next call
    	// fetches again.
    	if (customAttributeCache == null) {
    		
    		fetchCustomAttributes();
    	}
    	return customAttributeCache;
    }
    
    /**
     * Fetches the custom attributes by calling {@link QueryEditor#cacheCustomAttributes()} in a separate thread.
     * The thread is started and join() is called, so the calling thread blocks until that method is complete.
     */
    private void fetchCustomAttributes() {
    	// The caller blocks on join until the server call ends; if join is interrupted the trace
    	// is printed and the field may not be filled yet when getCustomAttributes returns it.
    	Thread thread = new Thread() {
			public void run() {
				cacheCustomAttributes();
			}
    	};
    	thread.start();
    	try {
			thread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
    }

    /**
     * Retrieves the custom attributes from the server
     * 
     */
    private void cacheCustomAttributes() {
    	// The empty list is assigned first, so an ignored TeamRepositoryException leaves an empty
    	// cache rather than null, and the server is not asked again until the cache is cleared.
    	customAttributeCache = new ArrayList<IAttribute>();
    	QueryEditorInput input = (QueryEditorInput)getEditorInput();
		IMetadataQueryClient client = (IMetadataQueryClient)input.getTeamRepository().getClientLibrary(IMetadataQueryClient.class);
    	try {
			customAttributeCache = client.getCustomAttributes(input.getTeamRepository());
		} catch (TeamRepositoryException e) {
		}
    }
    
    public void clearCustomAttributeCache() {
    	customAttributeCache = null;
    }
}
