/*
 * Edits the component scope of an advisor: either all components or an explicit list. restoreState
 * must run before createControl, because createControl reads initialState to set the radio buttons
 * and to know which component handles to load. createControl builds the radio choice and a table
 * with add and remove buttons, then a background job fetches the stored components and fills the
 * table. Adding opens a selection dialog that a second job fills with every component in the
 * repository. saveState writes the current matchAll flag and the uuid of each listed component
 * back to the memento.
 */
package com.ibm.team.filesystem.ide.ui.process;

import com.ibm.team.filesystem.ide.ui.internal.util.DisplayHelper;
import com.ibm.team.filesystem.ide.ui.process.providers.StringOrComponentWrapperLabelProvider;
import com.ibm.team.filesystem.ui.wrapper.ComponentWrapper;
import com.ibm.team.foundation.common.util.IMemento;
import com.ibm.team.process.common.IProcessItem;
import com.ibm.team.process.ide.ui.OperationDetailsAspectEditor;
import com.ibm.team.process.ide.ui.ProcessAspect;
import com.ibm.team.process.ide.ui.ProcessAspectEditor;
import com.ibm.team.process.internal.ide.ui.editors.util.DeferredElementListSelectionDialog;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.scm.client.IWorkspaceManager;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.dto.IComponentSearchCriteria;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class DisallowIncomingChangeAdvisorAspectEditor extends OperationDetailsAspectEditor {

	/**
	 * The table's input is a mutable list that doubles as the model. It first holds a loading
	 * message, then ComponentWrapper entries that the add and remove buttons and the load job edit
	 * in place.
	 */
	private TableViewer fComponentList;
	/**
	 * Set by addComponents before its fetch job can finish, and read by that job's UI-thread
	 * runnable to deliver the results.
	 */
	private DeferredElementListSelectionDialog fDialog;

	/**
	 * Filled by restoreState with the saved flag and handles, and null before that.
	 */
	private ComponentBlockState initialState;
    /**
     * Holds the current radio choice. Selection listeners and createControl write it, and
     * saveState reads it.
     */
    private volatile boolean matchAll;


	public TableViewer createControl(
			final Composite parent,
			FormToolkit toolkit, final ProcessAspectEditor editor) {

		// Layout data is applied to the parent itself, so it spans two columns of its own
		// container's grid and fills the space there.
		GridDataFactory.fillDefaults().grab(true,true).span(2, 1).applyTo(parent);
		GridLayoutFactory.fillDefaults().spacing(5,3).numColumns(1).applyTo(parent);

		//------------------------------------------------------------
		// Component scope definition widgets 
		//------------------------------------------------------------
		
		toolkit.createLabel(parent,Messages.ComponentScopeDefinitionBlock_1);
		
		
		final Button matchAllButton = toolkit.createButton(parent,Messages.DisallowIncomingChangeAdvisorAspectEditor_MATCH_ALL_COMPONENTS_BUTTON_TEXT,SWT.RADIO);
		GridDataFactory.fillDefaults().align(SWT.LEFT,SWT.TOP).grab(true, false).applyTo(matchAllButton);
		
		matchAllButton.addSelectionListener(new SelectionListener() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				editor.setDirty();
				// SWT radio buttons also fire a selection event when they lose selection, so
				// choosing the specific option resets this flag to false here.
				matchAll = matchAllButton.getSelection();
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				editor.setDirty();
				matchAll = matchAllButton.getSelection();
			}
		});
		
		final Button matchSpecificButton = toolkit.createButton(parent,Messages.DisallowIncomingChangeAdvisorAspectEditor_MATCH_SPECIFIC_COMPONENTS_BUTTON_TEXT,SWT.RADIO);
		GridDataFactory.fillDefaults().align(SWT.LEFT,SWT.TOP).grab(true, false).applyTo(matchSpecificButton);

		
		final Composite componentComposite = toolkit.createComposite(parent);
		GridLayoutFactory.fillDefaults().spacing(5,3).numColumns(2).applyTo(componentComposite);
		// The 30-pixel indent nests the component list visually under the specific-components
		// radio button.
		GridDataFactory.fillDefaults().align(SWT.LEFT,SWT.TOP).indent(30, 0).grab(true, true).applyTo(componentComposite);

		fComponentList = new TableViewer(componentComposite, SWT.V_SCROLL
				| SWT.H_SCROLL | SWT.MULTI | SWT.BORDER);
		toolkit.adapt(fComponentList.getTable(), true, true);
		fComponentList.setContentProvider(new ArrayContentProvider());
		fComponentList
		.setLabelProvider(new StringOrComponentWrapperLabelProvider());
		fComponentList.setInput(new ArrayList<Object>());
		fComponentList.setComparator(new ViewerComparator());
		// The hint is two table rows plus the table's trim. The 500 width is used only to compute
		// the trim height.
		int lines = 2;
		int h = fComponentList.getTable().getItemHeight() * lines;
		h = fComponentList.getTable().computeTrim(0, 0, 500, h).height;
		GridDataFactory.fillDefaults().grab(true, true).hint(300,h).applyTo(fComponentList.getTable());

		final Composite buttonComposite = toolkit.createComposite(componentComposite);
		GridDataFactory.fillDefaults().align(SWT.RIGHT,SWT.TOP).grab(false, true).applyTo(buttonComposite);
		GridLayoutFactory.fillDefaults().spacing(5,3).numColumns(1).applyTo(buttonComposite);

		Button addComponentButton = toolkit.createButton(buttonComposite, Messages.ComponentScopeDefinitionBlock_2, SWT.FLAT);
		GridDataFactory.fillDefaults().align(SWT.FILL,SWT.TOP).grab(false, false).applyTo(addComponentButton);
		
		addComponentButton.addSelectionListener(new SelectionAdapter() {
		       @Override
		    	public void widgetSelected(SelectionEvent e) {
		    		// addComponents appends to the input list directly, so the editor is marked
		    		// dirty and the table refreshed only when something was actually added.
		    		if (addComponents(editor,(List<ComponentWrapper>) fComponentList.getInput())) {
		    			editor.setDirty();
		    			fComponentList.refresh();
		    		}
		    	}
	    });
			
	    final Button removeComponentButton = toolkit.createButton(buttonComposite, Messages.ComponentScopeDefinitionBlock_3, SWT.FLAT);
	    GridDataFactory.fillDefaults().align(SWT.FILL,SWT.TOP).grab(false, false).applyTo(removeComponentButton);
	    removeComponentButton.addSelectionListener(new SelectionAdapter() {
    		@Override
	    	public void widgetSelected(SelectionEvent e) {
	    		if (removeComponents(editor,(List<ComponentWrapper>) fComponentList.getInput())) {
	    			editor.setDirty();
	    			fComponentList.refresh();
	    		}
	    	}
	    });
		
		// Starts disabled until the table has a non-empty selection, which the listener below
		// tracks.
		removeComponentButton.setEnabled(false);

		fComponentList.addSelectionChangedListener(new ISelectionChangedListener() {

			// Update remove button enablement when selection changes.
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				ISelection selection = event.getSelection();
				removeComponentButton.setEnabled(selection != null && !selection.isEmpty());
			}

		});
		
		final Control[] controls = {fComponentList.getTable(), removeComponentButton, addComponentButton};
		
	    // Init the enablement of the comp selection widgets
	    Display display = parent.getDisplay();
	    // Deferred so that it runs after the radio selections below are restored from
	    // initialState. Evaluated now, it would see the specific button still unselected.
	    display.asyncExec(new Runnable() {
			@Override
			public void run() {
				setEnablementFor(controls, matchSpecificButton.getSelection());
			}
		});
	    
        // Restore the match all / specific selection
        matchAllButton.setSelection(initialState.matchAll);
        // Programmatic setSelection fires no SWT selection events, so matchAll is set directly
        // instead of through the listeners.
        matchSpecificButton.setSelection(!initialState.matchAll);
        matchAll = initialState.matchAll;
        // Only this button drives enablement. Selecting match-all deselects it, which fires this
        // listener with false and disables the list and its buttons.
        matchSpecificButton.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				setEnablementFor(controls, matchSpecificButton.getSelection());
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				setEnablementFor(controls, matchSpecificButton.getSelection());
			}
        	
        });

		
		// Async load the selected components
	    Job populateCompsJob = new Job(Messages.ComponentScopeDefinitionBlock_4) {			
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					DisallowIncomingChangeAdvisorAspectEditor.this.populateComps(editor);
				} catch (TeamRepositoryException e) {
					// The checked repository exception escapes the job wrapped in a
					// RuntimeException instead of being returned as a status.
					throw new RuntimeException(e);
				}
				return Status.OK_STATUS;
			}
		};
		((List<Object>)fComponentList.getInput()).add(Messages.DisallowIncomingChangeAdvisorAspectEditor_LOADING_COMPONENTS);
		fComponentList.refresh();
		// A non-system job, so the load appears in the progress UI.
		populateCompsJob.setSystem(false);
		populateCompsJob.schedule();
		return fComponentList;

	} 
	private void setEnablementFor(Control[] widgets, boolean enabled) {
		for (Control w : widgets) {
			w.setEnabled(enabled);
		}
	}

	/**
	 * Runs on the job thread. It fetches full items for the restored handles, replaces the list
	 * contents with wrappers, and then refreshes the table on the UI thread.
	 */
	private void populateComps(final ProcessAspectEditor editor) throws TeamRepositoryException {
		ProcessAspect aspect = editor.getAspect();
		IProcessItem underlyingProcessItem =
			aspect.getProcessContainerWorkingCopy().getUnderlyingProcessItem();
		ITeamRepository repo = (ITeamRepository) underlyingProcessItem.getOrigin();

		// Fetch the actual components
		ArrayList<IComponentHandle> compHandles = new ArrayList<IComponentHandle>(initialState.comps.values());
		List<IComponent> full = repo.itemManager().fetchCompleteItems(compHandles, 0, null);

		// Populate the async loaded component list
		List<ComponentWrapper> comps = (List<ComponentWrapper>)fComponentList.getInput();
		comps.clear();
		// An individual component might have been deleted!
		for (IComponent comp : full) {
			if ( comp == null ) {
				continue;
			}
			ComponentWrapper component = new ComponentWrapper(repo, comp);
			comps.add(component);
		}

		// Update the table (on the UI thread)
		Display display = fComponentList.getTable().getDisplay();
		// Without a display, the list contents are replaced but the table is not refreshed.
		if (display == null) {
			return;
		}
		display.asyncExec (new Runnable() {
			@Override
			public void run () {
				// The editor may close before the job finishes, so a disposed table is left alone.
				if (fComponentList.getTable().isDisposed()) {
					return;
				}
				fComponentList.refresh();
			}

		});

	}
	/**
	 * Opens a modal dialog that shows a placeholder while a job queries every component. On OK,
	 * each ComponentWrapper in the result is appended to the model. Returns true only when at
	 * least one wrapper was added, so cancelling or picking just the placeholder or error string
	 * changes nothing.
	 */
	private boolean addComponents(final ProcessAspectEditor editor,List<ComponentWrapper> componentNameModel) {
		ProcessAspect aspect = editor.getAspect();
		IProcessItem underlyingProcessItem =
			aspect.getProcessContainerWorkingCopy().getUnderlyingProcessItem();
		final ITeamRepository repository = (ITeamRepository) underlyingProcessItem.getOrigin();

		Job fetchComponentNames = new Job(Messages.ComponentScopeDefinitionBlock_4) {  
			
			@Override  
			protected IStatus run(IProgressMonitor monitor) {  
				List<?> components;
				try {  
					// Do the search  
					components = queryComponents(repository, SubMonitor.convert(monitor));  
				} catch (TeamRepositoryException x) {  
					StatusUtil.log(this, x);  
					// On failure, the dialog receives a one-element list holding the error
					// message. Because that entry is a string, it is skipped if the user selects
					// it.
					components = Collections.singletonList((Object)Messages.ComponentScopeDefinitionBlock_5);
				}  
				
				// Update dialog  
				final List<?> toPassIn = components;
				DisplayHelper.asyncExec(fComponentList.getControl(), new Runnable() {  
					@Override  
					public void run() {
						// Marks fetching as finished before replacing the placeholder elements
						// with the results.
						fDialog.setFetchingDone();
						fDialog.setElements(toPassIn.toArray());
					}  
				});  
				return Status.OK_STATUS;  
			}  
			private List<ComponentWrapper> queryComponents(ITeamRepository repo, SubMonitor monitor) throws TeamRepositoryException {
				IWorkspaceManager workspaceManager = SCMPlatform.getWorkspaceManager(repository);
				// find all components
				List<IComponentHandle> comps = workspaceManager.findComponents(IComponentSearchCriteria.FACTORY.newInstance(), Integer.MAX_VALUE, monitor.newChild(1));
				List<IComponent> complete = repo.itemManager().fetchCompleteItems(comps, 0, monitor.newChild(1));
				comps = null;
				ArrayList<ComponentWrapper> wrapped = new ArrayList<ComponentWrapper>(complete.size());
				for (IComponent comp : complete) {
					wrapped.add(new ComponentWrapper(repo, comp));
				}
				return wrapped;
			}
		};   

		fDialog = new DeferredElementListSelectionDialog(fetchComponentNames, fComponentList.getControl().getShell(), new StringOrComponentWrapperLabelProvider());  
		fDialog.setElements(new String[] {Messages.ComponentScopeDefinitionBlock_6});
		fDialog.setTitle(Messages.ComponentScopeDefinitionBlock_7); 
		fDialog.setMessage(Messages.ComponentScopeDefinitionBlock_8); 
		fDialog.setComparator(new ViewerComparator());
		fetchComponentNames.setUser(false);  
         

		fetchComponentNames.schedule();

		// The job is cancelled on both paths, so a dialog closed before the query completes stops
		// the remaining fetch.
		if (fDialog.open() != Dialog.OK) {  
			fetchComponentNames.cancel();  
			return false;  
		}             
		else {  
			fetchComponentNames.cancel();  
			boolean added = false;
			Object[] result = fDialog.getResult();  
			if (result != null) {  
				for (int i = 0; i < result.length; i++) {  
					if ( result[i] instanceof ComponentWrapper) {
						ComponentWrapper comp = (ComponentWrapper) result[i];
						componentNameModel.add(comp);
						added = true;
					}
				}
				return added;
			}  

			return added;
		}
	}

	/**
	 * A snapshot read from the memento. Handles are keyed by UUID, so a uuid saved twice collapses
	 * into one entry.
	 */
	private static class ComponentBlockState {
        boolean matchAll;
        Hashtable<UUID,IComponentHandle> comps;
    }

	private boolean removeComponents(ProcessAspectEditor editor,
			List componentNameModel) {
		ISelection selection = fComponentList.getSelection();
		if (selection instanceof IStructuredSelection) {
			IStructuredSelection ss = (IStructuredSelection) selection;
			// Removes every selected entry from the model. Returns true only if the list changed,
			// which gates setDirty and refresh.
			return componentNameModel.removeAll(ss.toList());
		}
		return false;
	}

    @Override
	public boolean saveState(IMemento memento) {
		// Writes one components child with a match-all boolean and one component child per listed
		// wrapper, each holding that component's uuid string. It casts every entry in the input
		// list to ComponentWrapper.
		List<ComponentWrapper> comps = (List<ComponentWrapper>)fComponentList.getInput();
        IMemento componentsRoot = memento.createChild("components"); //$NON-NLS-1$
        componentsRoot.putBoolean("match-all", this.matchAll); //$NON-NLS-1$
        for (ComponentWrapper comp : comps) {
            IMemento perComp = componentsRoot.createChild("component"); //$NON-NLS-1$
            perComp.putString("uuid", comp.getComponent().getItemId().getUuidValue()); //$NON-NLS-1$
        }
        
        return true;
    }

    /**
     * Restores the match-all flag and the component handles, which are stored by their uuid.
     */
	@Override
    public void restoreState(IMemento memento) {
        // Defaults are match-all with no components; they stay in place when the memento has no
        // components child.
        this.initialState = new ComponentBlockState();
        this.initialState.matchAll = true;
        this.initialState.comps = new Hashtable<UUID,IComponentHandle>();
       
        IMemento componentsRoot = memento.getChild("components"); //$NON-NLS-1$
        if (componentsRoot == null) return;
        // Boolean.valueOf yields true only for the string "true", ignoring case. A missing
        // attribute therefore restores as false.
        this.initialState.matchAll = Boolean.valueOf(componentsRoot.getString("match-all")); //$NON-NLS-1$
        
        for (IMemento child : componentsRoot.getChildren()) {
            String uuidStr = child.getString("uuid"); //$NON-NLS-1$
            try {
                // A uuid string that UUID.valueOf rejects with IllegalArgumentException is logged,
                // and only that entry is skipped.
                UUID uuid = UUID.valueOf(uuidStr);
				// The handle carries just the item id and a null state id. populateComps later
				// fetches the full item.
				IComponentHandle handle = (IComponentHandle) IComponent.ITEM_TYPE.createItemHandle(uuid, null);
                this.initialState.comps.put(uuid, handle);
            }
            catch (IllegalArgumentException e) {
                StatusUtil.log(this, e);
            }
            
        }
    }

    @Override
	public void createControl(Composite parent, FormToolkit toolkit) {
        Label heading = toolkit.createLabel(parent, Messages.GenericComponentScopeAspectEditor_0);
        heading.setFont(getBoldFont());
        
        // Passes this editor as the ProcessAspectEditor, so the dirty marking and the aspect
        // lookup inside the shared builder go to this instance.
        createControl(parent, toolkit, this);
        
    }
    
    private Font getBoldFont() {
        return JFaceResources.getFontRegistry().getBold("org.eclipse.jface.defaultfont"); //$NON-NLS-1$
    }
	@Override
	public void dispose() {
	}

}
