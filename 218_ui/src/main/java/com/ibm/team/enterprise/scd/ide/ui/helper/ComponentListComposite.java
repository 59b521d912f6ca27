/*
 * Builds a labelled list of component entries with Add and Remove buttons, backed by a scan
 * configuration, and reports edits to registered listeners. setInput fills the viewer directly
 * when the first entry's handle is already a full IComponent. Otherwise it fills the viewer after
 * a background job has fetched names into componentNameMap, and the label provider and sorter read
 * unresolved handles' names from that map. Add offers components from the configuration's stream
 * that the configuration does not already hold, and Remove drops selected entries from the viewer
 * only. getComponents reads back whatever the viewer currently holds.
 */
package com.ibm.team.enterprise.scd.ide.ui.helper;

import com.ibm.team.enterprise.scd.common.model.IComponentEntry;
import com.ibm.team.enterprise.scd.common.model.IScanConfiguration;
import com.ibm.team.enterprise.scd.ide.ui.Activator;
import com.ibm.team.enterprise.scd.ide.ui.ScdUIUtil;
import com.ibm.team.enterprise.scd.internal.common.model.ComponentEntry;
import com.ibm.team.enterprise.scd.internal.common.model.ScdFactory;
import com.ibm.team.enterprise.scd.internal.ide.ui.nls.Messages;
import com.ibm.team.jface.labelProviders.BaseLabelProvider;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.jface.viewers.ViewerLabel;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.ListSelectionDialog;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class ComponentListComposite {

	private Composite composite;
	private Composite componentButtonComposite;
	private Text promptLabel;
	private ListViewer componentViewer;
	private Button addButton;
	private Button removeButton;
	private IScanConfiguration scanConfiguration;
	private List<IComponentListChangedListener> componentListChangedListeners;
	/**
	 * Maps a component item id to its name. fetchComponentNames clears and refills it, and the
	 * label provider and comparator read it for handles that are not full IComponent objects.
	 */
	private Map<UUID, String> componentNameMap = new HashMap<UUID, String>();
	
	public ComponentListComposite(Composite contentContainer, String label, String dialogDescription, final FormToolkit toolkit) {
		
		composite = new Composite(contentContainer, SWT.NONE);
		// Three columns: prompt label, list, and the button column.
		GridLayoutFactory.fillDefaults().numColumns(3).applyTo(composite);
		
		promptLabel = createLabel(composite, label, toolkit);
		GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.BEGINNING).applyTo(promptLabel);
		
		componentViewer = new ListViewer(composite, SWT.FULL_SELECTION | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		org.eclipse.swt.widgets.List componentControl = componentViewer.getList();
		
		componentViewer.setContentProvider(new ArrayContentProvider());
		componentViewer.setLabelProvider(new BaseLabelProvider() {
			@Override
			public void updateLabel(ViewerLabel label, Object element) {
				if (element instanceof ComponentEntry) {
					IComponentHandle	componentHandle = ((ComponentEntry)element).getComponent();
					if (componentHandle instanceof IComponent) {
						label.setText(((IComponent)componentHandle).getName());
					} else {
						// Unresolved handles are looked up by item id; setInput only puts such
						// entries into the viewer after the fetch job has filled the map.
						label.setText(componentNameMap.get((componentHandle.getItemId())));
					}
				}
			}
		});
		// Sorts entries case-insensitively by the same name the label provider shows. For example,
		// "beta" sorts before "Gamma", although plain String order would put "Gamma" first.
		componentViewer.setComparator(new ViewerComparator() {
			@Override
			public int compare(Viewer viewer, Object e1, Object e2) {
				IComponentHandle componentHandle1 = ((ComponentEntry)e1).getComponent();
				IComponentHandle componentHandle2 = ((ComponentEntry)e2).getComponent();
				
				String componentName1 = (componentHandle1 instanceof IComponent) ? 
						((IComponent)componentHandle1).getName(): componentNameMap.get(componentHandle1.getItemId());
						
				String componentName2 = (componentHandle2 instanceof IComponent) ? 
							((IComponent)componentHandle2).getName(): componentNameMap.get(componentHandle2.getItemId());
							
				return componentName1.compareToIgnoreCase(componentName2);		
			}
		});
		componentViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				updateButtonStates();
			}
		});
	
		// A 200-pixel width hint and a height of five rows; the list grows horizontally only.
		GridDataFactory.fillDefaults().hint(200, componentControl.getItemHeight() * 5).grab(true, false).applyTo(componentControl);
		
		componentButtonComposite = new Composite(composite, SWT.NONE);
		FillLayout fillLayout = new FillLayout(SWT.VERTICAL);
		fillLayout.spacing = 5;
		componentButtonComposite.setLayout(fillLayout);
		GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.BEGINNING).applyTo(componentButtonComposite);
		
		// Create the ADD & REMOVE buttons

		addButton = createButton(componentButtonComposite, Messages.ScanConfigurationsOverviewEditorPage_ADD_LABEL, toolkit);
		addButton.addSelectionListener(new SelectionAdapter() {
			@SuppressWarnings("unchecked")
			public void widgetSelected(SelectionEvent e) {
				// Nothing can be added before setInput has supplied a configuration.
				if (scanConfiguration == null) {
					return;
				}
				
				// Components already in the configuration are passed to the dialog so they are not
				// offered again.
				List<ComponentEntry> componentEntries = scanConfiguration.getComponents();
				List<IComponentHandle> excludedFromShowingComponentHandles = new ArrayList<IComponentHandle>();
				for (ComponentEntry componentEntry: componentEntries) {
					excludedFromShowingComponentHandles.add(componentEntry.getComponent());
				}
				
				IWorkspaceHandle streamHandle = scanConfiguration.getStream();
				// The stream handle's origin is the repository queried for selectable components.
				ITeamRepository repository = (ITeamRepository)streamHandle.getOrigin();
				ListSelectionDialog selectionDialog = ScdUIUtil.getComponentSelectionDialog(
						composite.getShell(), 
						repository, 
						streamHandle, 
						label, 
						dialogDescription,
						excludedFromShowingComponentHandles);
				
				if (selectionDialog.open() == Window.OK) {
					Object[] result = selectionDialog.getResult();
					if (result != null) {
						// Both lists start as copies of the configuration's entries, and the new
						// list then gets one freshly created entry per chosen handle. For example,
						// two existing entries plus three picks give an old list of 2 and a new
						// list of 5.
						List<IComponentEntry> oldComponentList = new ArrayList<IComponentEntry>(componentEntries.size());
						oldComponentList.addAll(componentEntries);
						List<IComponentEntry> newComponentList = new ArrayList<IComponentEntry>(componentEntries);
						for (int i = 0; i < result.length; i++) {
							ComponentEntry componentEntry = ScdFactory.eINSTANCE.createComponentEntry();
							componentEntry.setComponent((IComponentHandle) result[i]);
							newComponentList.add(componentEntry);
						}
						// The viewer input is replaced rather than appended to; the
						// configuration's own list is not changed here.
						componentViewer.setInput(newComponentList);
						fireComponentListChanged(new ComponentListChangedEvent(oldComponentList, newComponentList, ComponentListChangedEvent.Type.ADD));
					}
				}
			}
		});

		removeButton = createButton(componentButtonComposite, Messages.ScanConfigurationsOverviewEditorPage_REMOVE_LABEL, toolkit);
		removeButton.addSelectionListener(new SelectionAdapter() {
			@SuppressWarnings("unchecked")
			public void widgetSelected(SelectionEvent e) {
				IStructuredSelection selection = (IStructuredSelection) componentViewer.getSelection();
				if (!selection.isEmpty()) {
					// Only the viewer changes here. The REMOVE event carries null as the old list
					// and the removed entries as the new list.
					componentViewer.remove(selection.toArray());
					fireComponentListChanged(new ComponentListChangedEvent(null, selection.toList(), ComponentListChangedEvent.Type.REMOVE));
				}
			}
		});

	}

	@SuppressWarnings("unchecked")
	public void setInput(IScanConfiguration scanConfiguration) {
		// A null or empty configuration shows an empty list. Otherwise only the first entry is
		// checked: if its handle is a full IComponent the entries are shown at once, else they
		// appear after names are fetched in the background.
		if (scanConfiguration == null || scanConfiguration.getComponents().size() <= 0) {
			componentViewer.setInput(Collections.EMPTY_LIST);
		} else {
			if (((IComponentEntry) scanConfiguration.getComponents().get(0)).getComponent() instanceof IComponent) {
				componentViewer.setInput(scanConfiguration.getComponents());
			} else {
				fetchComponentNames(scanConfiguration.getComponents());
			}
		}
		// Stored even while names are still being fetched, so the Add button already works from
		// this configuration.
		this.scanConfiguration = scanConfiguration;
	}
	
	public Composite getComposite() {
		return composite;
	}
	
	public void updateButtonStates() {
		if (removeButton != null && !removeButton.isDisposed()) {
			// Remove is enabled exactly when something is selected; the disposal check allows
			// calls after the button is gone.
			removeButton.setEnabled(!((IStructuredSelection) componentViewer.getSelection()).isEmpty());
		}
	}
	
	@SuppressWarnings("unchecked")
	public List<IComponentEntry> getComponents() {
		// Reads entries in viewer order, which is the sorted display order, so callers see
		// additions and removals made through the buttons.
		int size = componentViewer.getList().getItemCount();
		List<IComponentEntry> components = new ArrayList<IComponentEntry>(size);
		for (int i = 0; i < size; ++i) {
			components.add((IComponentEntry) componentViewer.getElementAt(i));
		}
		return components;
	}

	private void fireComponentListChanged(ComponentListChangedEvent event) {
		// The listener list is created on the first add, so it is null until something subscribes.
		if (componentListChangedListeners != null) {
			for (IComponentListChangedListener listener : componentListChangedListeners) {
				listener.componentListChanged(event);
			}
		}
	}

	public void addComponentListChangedListener(IComponentListChangedListener listener) {
		if (componentListChangedListeners == null) {
			componentListChangedListeners = new ArrayList<IComponentListChangedListener>();
		}
		componentListChangedListeners.add(listener);
	}
	public void removeComponentListChangedListener(IComponentListChangedListener listener) {
		if (componentListChangedListeners != null) {
			componentListChangedListeners.remove(listener);
		}
	}

	private Text createLabel(Composite parent, String value, FormToolkit toolkit) {
		Text text;
		// Without a form toolkit, a read-only single-line Text borrows the parent's colours to
		// look like a label; with a toolkit, the shared helper builds it.
		if (toolkit == null) {
			text = new Text(parent, SWT.SINGLE);
			text.setEditable(false);
			text.setBackground(parent.getBackground());
			text.setForeground(parent.getForeground());
			if (value != null) {
				text.setText(value);
			}
		} else {
			text = ScdUIUtil.createNonEditableText(parent, value, toolkit);
		}
		return text;
	}

	private Button createButton(Composite parent, String value, FormToolkit toolkit) {
		Button button;
		if (toolkit == null) {
			button = new Button(parent, SWT.PUSH);
			if (value != null) {
				button.setText(value);
			}
		} else {
			button = toolkit.createButton(parent, value, SWT.PUSH);
		}
		return button;
	}
	
	private void fetchComponentNames(final List<IComponentEntry> componentEntries) {
		Job job = new Job("") {
			@Override
			@SuppressWarnings("unchecked")
			protected IStatus run(IProgressMonitor monitor) {
				// Runs off the UI thread and clears the shared name map before refilling it.
				componentNameMap.clear();
				
				if (componentEntries.size() > 0) {
					List<IComponentHandle> componentHandles = new ArrayList<IComponentHandle>(componentEntries.size());
					for (IComponentEntry componentEntry : componentEntries) {
						componentHandles.add((IComponentHandle)componentEntry.getComponent());
					}

					try {
						// The first handle's origin is used as the repository for all handles, and
						// only the name property is fetched.
						ITeamRepository repository = (ITeamRepository)componentHandles.get(0).getOrigin();
						List<IComponent> components = (List<IComponent>)repository.itemManager().
							fetchPartialItems(componentHandles, 1, Arrays.asList(
								new String[] {IWorkspace.NAME_PROPERTY}), monitor);

						for (IComponent component : components) {
							 componentNameMap.put(component.getItemId(), component.getName());
						}
					} catch (TeamRepositoryException e) {
						Activator.log(e);
					}
				}

				return Status.OK_STATUS;
			}
		};

		job.addJobChangeListener(new JobChangeAdapter() {
			public void done(final IJobChangeEvent event) {
				// When the job ends, the entries become the viewer input on the UI thread via
				// asyncExec, unless the list control is already disposed.
				if (componentViewer != null && !componentViewer.getControl().isDisposed()) {
					Display.getDefault().asyncExec(new Runnable() {

						@Override
						public void run() {
							componentViewer.setInput(componentEntries);
						}
					});
				}
			}
		});
		job.schedule();	
	}
	
	public void setReadOnly(boolean value) {
		// Read-only disables every control; leaving read-only re-enables Remove only if a
		// selection exists.
		if (value) {
			promptLabel.setEnabled(false);
			componentViewer.getList().setEnabled(false);
			addButton.setEnabled(false);
			removeButton.setEnabled(false);
		} else {
			promptLabel.setEnabled(true);
			componentViewer.getList().setEnabled(true);
			addButton.setEnabled(true);
			updateButtonStates();
		}
	}
}
