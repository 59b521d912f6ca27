/*
 * Stores a list of component names in a memento and edits that list in a form table. The names sit
 * under a "components" child, with one "component" child per name holding a "name" attribute.
 * createControl builds a label, a table viewer and add/remove buttons. The viewer's input is used
 * as the model, and both buttons change it in place, so the caller must set a mutable List of
 * Strings as input before either button is used. Adding opens a selection dialog filled by a
 * background job that fetches the repository's component names in case-insensitive order; after
 * any change the editor is marked dirty and the table refreshed.
 */
package com.ibm.team.filesystem.ide.ui.process;

import com.ibm.team.foundation.common.util.IMemento;
import com.ibm.team.process.common.IProcessItem;
import com.ibm.team.process.ide.ui.ProcessAspect;
import com.ibm.team.process.ide.ui.ProcessAspectEditor;
import com.ibm.team.process.internal.ide.ui.editors.util.DeferredElementListSelectionDialog;
import com.ibm.team.process.internal.rcp.ui.DisplayHelper;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.scm.client.IWorkspaceManager;
import com.ibm.team.scm.client.SCMPlatform;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class ComponentScopeDefinitionBlock {

	private static final String TAG_COMPONENTS = "components";

	private static final String TAG_COMPONENT = "component";

	private static final String ATTR_NAME = "name";

	/**
	 * Returns an empty list when the components child or its component children are absent. Blank
	 * or whitespace-only names are skipped, and the remaining names keep the order of the memento
	 * children.
	 */
	public static List readComponents(IMemento memento) {
		List componentNames = new ArrayList();
		IMemento componentsMemento = memento.getChild(TAG_COMPONENTS);
		if (componentsMemento != null) {
			IMemento[] componentMementos = componentsMemento.getChildren(TAG_COMPONENT);
			if (componentMementos != null) {
				componentNames.clear();
				for (int i=0; i<componentMementos.length; i++) {
					IMemento componentMemento = componentMementos[i];
					String componentName = componentMemento.getString(ATTR_NAME);
					if (isNotNull(componentName)) {
						componentNames.add(componentName);
					}
				}
				return componentNames;
			}
		}
		return componentNames;
	}
	
	/**
	 * Writes nothing for a null or empty list, and creates the components child only on the first
	 * non-blank name, so a list of only blank names leaves the memento unchanged. Every element
	 * must be a String or the cast fails; the result is always true.
	 */
	public static boolean saveComponents(List componentNames, IMemento memento) {
		if (componentNames == null || componentNames.isEmpty())
			return true;
		
		IMemento components = null;
		for (Iterator iterator = componentNames.iterator(); iterator.hasNext();) {
			String componentName = (String) iterator.next();
			if (isNotNull(componentName)) {
				if (components == null) {
					components = memento.createChild(TAG_COMPONENTS);
				}
				IMemento child = components.createChild(TAG_COMPONENT);
				child.putString(ATTR_NAME, componentName);
			}
		}
		return true;
	}

	/**
	 * Null, empty and whitespace-only strings are rejected alike, e.g. "  " trims to length 0.
	 */
	private static boolean isNotNull(String string) {
		if (string == null || string.trim().length() <= 0) {
			return false;
		}
		return true;
	}
	
	private TableViewer fComponentList;
	/**
	 * Replaced on every add; the fetch job's UI runnable reads this field when it posts the
	 * fetched elements.
	 */
	private DeferredElementListSelectionDialog fDialog;
	
	public TableViewer createControl(Composite parent, FormToolkit toolkit, final ProcessAspectEditor editor) {
		Label label = toolkit.createLabel(parent, Messages.ComponentScopeDefinitionBlock_1);
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.TOP).applyTo(label);
		
		fComponentList = new TableViewer(parent, SWT.BORDER | SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
		fComponentList.setContentProvider(new ArrayContentProvider());
		fComponentList.setLabelProvider(new LabelProvider());
		// The height hint is two rows' item height plus the table trim from computeTrim, so the
		// table starts about two rows tall; the 500 width only feeds the trim calculation.
		int h = fComponentList.getTable().getItemHeight() * 2;
		h = fComponentList.getTable().computeTrim(0, 0, 500, h).height;
		GridDataFactory.fillDefaults().grab(true, true).hint(200, h).applyTo(fComponentList.getTable());
		
		Composite buttonComposite = toolkit.createComposite(parent);
		GridDataFactory.fillDefaults().align(SWT.END, SWT.TOP).grab(false, true).applyTo(buttonComposite);
		GridLayoutFactory.fillDefaults().spacing(5, 3).numColumns(1).applyTo(buttonComposite);
		
		final Button addComponentButton = toolkit.createButton(buttonComposite, Messages.ComponentScopeDefinitionBlock_2, SWT.FLAT);
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.TOP).grab(false, false).applyTo(addComponentButton);
		addComponentButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Refresh and dirty marking happen only when the model list actually gained a
				// name.
				if (addComponents(editor, (List)fComponentList.getInput())) {
					editor.setDirty();
					fComponentList.refresh();
				}
			}
		});
		
		final Button removeComponentButton = toolkit.createButton(buttonComposite, Messages.ComponentScopeDefinitionBlock_3, SWT.FLAT);
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.TOP).grab(false, false).applyTo(removeComponentButton);
		removeComponentButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (removeComponents(editor, (List)fComponentList.getInput())) {
					editor.setDirty();
					fComponentList.refresh();
				}
			}
		});
		// Stays disabled until the selection listener below sees a non-empty selection.
		removeComponentButton.setEnabled(false);
		
		fComponentList.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				ISelection selection = event.getSelection();
				removeComponentButton.setEnabled(selection != null && !selection.isEmpty());
			}
		});
		
		return fComponentList;
	}
	
	/**
	 * Wraps fetched names so they can be told apart from the plain placeholder and error strings
	 * the dialog may also list; toString supplies the label through LabelProvider.
	 */
	private static class SubvertingComponentName {
		private final String componentName;
		
		SubvertingComponentName(String componentName) {
			this.componentName = componentName;
		}
		
		public String toString() {
			return componentName;
		}
	}
	
	private boolean addComponents(final ProcessAspectEditor editor, final List componentNameModel) {
		ProcessAspect aspect = editor.getAspect();
		IProcessItem underlyingProcessItem = aspect.getProcessContainerWorkingCopy().getUnderlyingProcessItem();
		
		final ITeamRepository repository = (ITeamRepository)underlyingProcessItem.getOrigin();
		// Runs off the UI thread. On a repository failure it logs the error and replaces the list
		// with a single message string, which is not a wrapper, so selecting it adds nothing.
		Job fetchComponentNames = new Job(Messages.ComponentScopeDefinitionBlock_4) {
			protected IStatus run(IProgressMonitor monitor) {
				final ArrayList<Object> componentNames = new ArrayList<Object>();
				try {
					queryComponents(componentNames, monitor);
				} catch (TeamRepositoryException x) {
					StatusUtil.log(this, x);
					componentNames.clear();
					componentNames.add(Messages.ComponentScopeDefinitionBlock_5); 
				}
				// Dialog updates must run on the UI thread, so they are posted with asyncExec on
				// the table's control.
				DisplayHelper.asyncExec(fComponentList.getControl(), new Runnable() {
					public void run() {
						fDialog.setFetchingDone();
						fDialog.setElements(componentNames.toArray());
					}
				});
				return Status.OK_STATUS;
			}
			
			private void queryComponents(ArrayList componentNames, IProgressMonitor monitor) throws TeamRepositoryException {
				IWorkspaceManager workspaceManager = SCMPlatform.getWorkspaceManager(repository);
				
				// The case-insensitive set also merges names differing only in case: for "Core"
				// and "core" only the first one added is kept.
				TreeSet<String> sorted = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);
				sorted.addAll(workspaceManager.findAllComponentNames(monitor));
				
				componentNames.ensureCapacity(sorted.size());
				for (String name : sorted) {
					componentNames.add(new SubvertingComponentName(name));
				}
			}			
		};
		
		fDialog = new DeferredElementListSelectionDialog(fetchComponentNames, fComponentList.getControl().getShell(), new LabelProvider());
		// Placeholder element shown until the fetch job delivers its results.
		fDialog.setElements(new String[] { Messages.ComponentScopeDefinitionBlock_6 });
		fDialog.setTitle(Messages.ComponentScopeDefinitionBlock_7);
		fDialog.setMessage(Messages.ComponentScopeDefinitionBlock_8);

		fetchComponentNames.setUser(false);
		if (fDialog.open() != Window.OK) {
			// The job is cancelled on both exits so a fetch still running when the dialog closes
			// does not go on.
			fetchComponentNames.cancel();
			return false;
		}
		fetchComponentNames.cancel();
		
		boolean added = false;
		
		Object[] result = fDialog.getResult();
		if (result != null)  {
			for (int i=0; i<result.length; i++) {
				// Only wrapped names are taken, skipping placeholder and error strings; contains
				// on the plain name prevents adding a component twice.
				if (result[i] instanceof SubvertingComponentName) {
					SubvertingComponentName scn = (SubvertingComponentName)result[i];
					if (!componentNameModel.contains(scn.componentName)) {
						componentNameModel.add(scn.componentName);
						added = true;
					}
				}
			}
			return added;
		}
		return added;
	}

	private boolean removeComponents(ProcessAspectEditor editor, final List componentNameModel) {
		ISelection selection = fComponentList.getSelection();
		if (selection instanceof IStructuredSelection) {
			IStructuredSelection ss = (IStructuredSelection)selection;
			// The selected elements are the model's own Strings; removeAll returns true only if
			// the list changed, which drives the refresh and dirty marking.
			return componentNameModel.removeAll(ss.toList());
		}
		return false;
	}


}
