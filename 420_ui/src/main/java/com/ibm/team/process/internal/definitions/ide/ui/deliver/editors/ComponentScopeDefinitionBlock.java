/*
 * Lets an aspect editor keep a list of component names. The two static helpers move names between
 * such a list and a memento under a components element, and both skip blank names. createControl
 * builds a label, a multi-select table and Add and Remove buttons over a List that the caller sets
 * as the table input. Add opens a selection dialog while a background job pages through a
 * repository query for every component name and passes the names to the dialog on the UI thread;
 * chosen names not already present are appended. Remove drops the selected names, and both buttons
 * change the list in place, then mark the editor dirty and refresh the table.
 */
package com.ibm.team.process.internal.definitions.ide.ui.deliver.editors;

import com.ibm.team.foundation.common.util.IMemento;
import com.ibm.team.process.common.IProcessItem;
import com.ibm.team.process.ide.ui.ProcessAspect;
import com.ibm.team.process.ide.ui.ProcessAspectEditor2;
import com.ibm.team.process.internal.ide.ui.editors.util.DeferredElementListSelectionDialog;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.util.IClientLibraryContext;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.query.IDataQuery;
import com.ibm.team.repository.common.query.IDataQueryPage;
import com.ibm.team.repository.common.query.IDataRow;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.scm.common.internal.query.BaseComponentQueryModel;
import com.ibm.team.process.internal.definitions.ide.ui.DefinitionsIdeUIPlugin;
import com.ibm.team.process.internal.ide.ui.editors.util.DisplayHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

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

/**
 * Helper for reading and writing component names to persistent state.
 * Provides list viewer and "add" button that opens component selection dialog.
 * <p>
 * XML Example:
 *
 * <pre>
 * &lt;components&gt;
 *   &lt;component name="component name 1"/&gt;
 *   &lt;component name="component name 2"/&gt;
 *     ...
 * &lt;/components&gt;
 * </pre>
 * </p>
 */
public class ComponentScopeDefinitionBlock {

	/**
	 * Element and attribute names for the XML layout shown in the class comment; readComponents
	 * and saveComponents must use the same three.
	 */
	private final static String TAG_COMPONENTS = "components"; //$NON-NLS-1$
	private final static String TAG_COMPONENT = "component"; //$NON-NLS-1$
	private final static String ATTR_NAME = "name"; //$NON-NLS-1$
	/**
	 * Set by createControl and read by both button actions, so createControl must run before
	 * either of them.
	 */
	TableViewer fComponentList;
	/**
	 * Replaced by a new dialog on each Add click; the fetch job's UI runnable reads this field, so
	 * it must be assigned before that job is scheduled.
	 */
	DeferredElementListSelectionDialog fDialog;

	/**
	 * Read component names from given memento.
	 *
	 * @param memento
	 * @return list of component names
	 */
	public static List readComponents(IMemento memento) {
		// Returned empty when the memento has no components child, so callers never get null.
		List componentNames = new ArrayList();
		IMemento componentsMemento = memento.getChild(TAG_COMPONENTS);
		if (componentsMemento != null) {
			IMemento[] component = componentsMemento.getChildren(TAG_COMPONENT);
			if (component != null) {
				componentNames.clear();
				for (int i = 0; i < component.length; i++) {
					IMemento componentMemento = component[i];
					String componentName = componentMemento.getString(ATTR_NAME);
					// A name that is null or only whitespace is dropped, so a stored name "  "
					// never reaches the list.
					if (isNotNull(componentName))
						componentNames.add(componentName);
				}
				return componentNames;
			}
		}
		return componentNames;
	}

	/**
	 * Saves component names to memento.
	 *
	 * @param componentNames
	 * @param memento
	 * @return status (true if OK)
	 */
	public static boolean saveComponents(List componentNames, IMemento memento) {
		// A null or empty list writes nothing, and the method returns true whether or not anything
		// was written.
		if (componentNames != null && !componentNames.isEmpty()) {
			IMemento components = null;
			for (Iterator iterator = componentNames.iterator(); iterator.hasNext();) {
				String componentName = (String) iterator.next();
				if (isNotNull(componentName)) {
					// The components element is created only on the first non-blank name, so a
					// list holding only blanks, such as [" ", ""], adds no empty components
					// element.
					if (components == null)
						components = memento.createChild(TAG_COMPONENTS);
					IMemento child = components.createChild(TAG_COMPONENT);
					child.putString(ATTR_NAME, componentName);
				}
			}
			return true;
		}
		return true;
	}

	/**
	 * True only for a non-null string with a non-whitespace character: "  " gives false, " a "
	 * gives true.
	 */
	static boolean isNotNull(String string) {
		if (string != null && string.trim().length() > 0)
			return true;
		return false;
	}

	/**
	 * Adds three widgets straight to parent (label, table, button column), so in a three-column
	 * grid they fill one row. The caller must set a List as the table input, because both buttons
	 * cast getInput() to List and change it directly.
	 */
	public TableViewer createControl(Composite parent, FormToolkit toolkit, final ProcessAspectEditor2 editor) {
		// add description for component list viewer
		Label label = toolkit.createLabel(parent, Messages.ComponentScopeDefinitionBlock_1);
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.TOP).applyTo(label);

		// add component list viewer
		fComponentList = new TableViewer(parent, SWT.MULTI | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		fComponentList.setContentProvider(new ArrayContentProvider());
		fComponentList.setLabelProvider(new LabelProvider());
		// Height hint for two rows plus the table's border and scrollbar trim. For an item height
		// of 18, h starts at 36, and computeTrim then adds the trim around that client area.
		int h = fComponentList.getTable().getItemHeight() * 2;
		h = fComponentList.getTable().computeTrim(0, 0, 500, h).height;
		GridDataFactory.fillDefaults().grab(true, true).hint(200, h).applyTo(fComponentList.getTable());

		// add buttons
		Composite buttonComposite = toolkit.createComposite(parent);
		GridDataFactory.fillDefaults().align(SWT.RIGHT, SWT.TOP).grab(false, true).applyTo(buttonComposite);
		GridLayoutFactory.fillDefaults().spacing(5, 3).numColumns(1).applyTo(buttonComposite);

		// add "Add" button
		final Button addComponentButton = toolkit.createButton(buttonComposite, Messages.ComponentScopeDefinitionBlock_2, SWT.FLAT);
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.TOP).grab(false, false).applyTo(addComponentButton);
		addComponentButton.addSelectionListener(new SelectionAdapter() {

			/*
			 * (non-Javadoc)
			 *
			 * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
			 */
			public void widgetSelected(SelectionEvent e) {
				// The input is the caller's list, so addComponents changes the model itself;
				// refresh only redraws it.
				if (addComponents(editor, ((List) fComponentList.getInput()))) {
					editor.setDirty();
					fComponentList.refresh();
				}
			}
		});

		// add "Remove" button
		final Button removeComponentButton = toolkit.createButton(buttonComposite, Messages.ComponentScopeDefinitionBlock_3, SWT.FLAT);
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.TOP).grab(false, false).applyTo(removeComponentButton);
		removeComponentButton.addSelectionListener(new SelectionAdapter() {

			/*
			 * (non-Javadoc)
			 *
			 * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
			 */
			public void widgetSelected(SelectionEvent e) {
				if (removeComponents(editor, ((List) fComponentList.getInput()))) {
					editor.setDirty();
					fComponentList.refresh();
				}
			}
		});
		// Starts disabled and follows the selection below, so Remove is enabled only when at least
		// one row is selected.
		removeComponentButton.setEnabled(false);

		fComponentList.addSelectionChangedListener(new ISelectionChangedListener() {

			/* (non-Javadoc)
			 * @see org.eclipse.jface.viewers.ISelectionChangedListener#selectionChanged(org.eclipse.jface.viewers.SelectionChangedEvent)
			 */
			public void selectionChanged(SelectionChangedEvent event) {
				ISelection selection = event.getSelection();
				removeComponentButton.setEnabled(selection != null && !selection.isEmpty());
			}
		});

		return fComponentList;
	}

	/**
	 * Open component selection dialog. Add selected components to given list.
	 *
	 * @param editor
	 *            - this aspect editor
	 * @param componentNameModel
	 *            - the list to which to add the selections
	 * @return true if component(s) have been added
	 */
	private boolean addComponents(final ProcessAspectEditor2 editor, final List componentNameModel) {
		final ProcessAspect aspect = editor.getAspect();
		// The repository to query is taken from the origin of the process item behind the aspect's
		// working copy.
		IProcessItem underlyingProcessItem = aspect.getProcessContainerWorkingCopy().getUnderlyingProcessItem();
		final ITeamRepository repository = (ITeamRepository) underlyingProcessItem.getOrigin();
		Job fetchComponentNames = new Job(Messages.ComponentScopeDefinitionBlock_4) {

			protected IStatus run(IProgressMonitor monitor) {
				final List componentNames = new ArrayList();
				try {
					// Runs queryComponents through the repository's service context, passing the
					// job's monitor so cancelling the job can reach the query.
					IClientLibraryContext context = (IClientLibraryContext) repository;
					context.callCancelableService(new IClientLibraryContext.IServiceRunnable() {

						public Object run(IProgressMonitor monitor) throws TeamRepositoryException {
							queryComponents(componentNames, monitor);
							return null;
						}
					}, monitor);
				} catch (TeamRepositoryException x) {
					// On failure the error is logged and any partial names are replaced by one
					// message entry, so the dialog shows that message instead of an incomplete
					// list.
					DefinitionsIdeUIPlugin.getDefault().log(x);
					componentNames.clear();
					componentNames.add(Messages.ComponentScopeDefinitionBlock_5);
				}

				// The job runs off the UI thread, so the dialog is updated through
				// DisplayHelper.asyncExec on the table control rather than directly.
				DisplayHelper.asyncExec(fComponentList.getControl(), new Runnable() {

					public void run() {
						fDialog.setFetchingDone();
						fDialog.setListElements(componentNames.toArray());
					}
				});
				return Status.OK_STATUS;
			}

			final void queryComponents(List componentNames, IProgressMonitor monitor) throws TeamRepositoryException {

				// Queries every component and selects only its name, so column 0 of each row is
				// the name.
				BaseComponentQueryModel.ComponentQueryModel cqm = BaseComponentQueryModel.ComponentQueryModel.ROOT;
				IDataQuery query = (IDataQuery) IDataQuery.FACTORY.newInstance(cqm);
				query.select(cqm.name());

				IClientLibraryContext context = (IClientLibraryContext) repository;
				IQueryService queryService = (IQueryService) context.getServiceInterface(IQueryService.class);
				// Results come in pages of up to 512 rows. For 1100 components that means pages of
				// 512, 512 and 76, each later page fetched with the previous page's token and next
				// start position.
				IDataQueryPage data = queryService.queryData(query, IQueryService.EMPTY_PARAMETERS, 512);
				while (data != null) {
					for (int i = 0; i < data.getSize(); i++) {
						IDataRow values = data.getRow(i);
						String componentName = values.getString(0);
						if (ComponentScopeDefinitionBlock.isNotNull(componentName))
							componentNames.add(componentName);
					}
					if (data.hasNext()) {
						UUID token = data.getToken();
						int nextStartPosition = data.getNextStartPosition();
						data = (IDataQueryPage) queryService.fetchPage(token, nextStartPosition, 512);
					} else {
						data = null;
					}
				}
			}
		};

		// The dialog is created before the job is scheduled. It shows a single placeholder element
		// until the job calls setFetchingDone and setListElements.
		fDialog = new DeferredElementListSelectionDialog(fetchComponentNames, fComponentList.getControl().getShell(), new LabelProvider());
		fDialog.setElements(new String[] { Messages.ComponentScopeDefinitionBlock_6 });
		fDialog.setTitle(Messages.ComponentScopeDefinitionBlock_7);
		fDialog.setMessage(Messages.ComponentScopeDefinitionBlock_8);
		fDialog.setMultipleSelection(true);

		// A system job, so the Jobs framework does not show it as a user-started operation.
		fetchComponentNames.setUser(false);
		fetchComponentNames.schedule();

		// The job is cancelled whether the dialog closes with OK or not, so a fetch still running
		// stops once the dialog is gone.
		if (fDialog.open() != Window.OK) {
			fetchComponentNames.cancel();
			return false;
		} else {
			fetchComponentNames.cancel();
		}
		boolean added = false;
		Object[] result = fDialog.getResult();
		if (result != null) {
			for (int i = 0; i < result.length; i++) {
				if (result[i] instanceof String) {
					String name = (String) result[i];
					// Names already in the list are skipped. With [A] in the list, choosing A and
					// B adds only B and returns true; choosing only A returns false, so the editor
					// is not marked dirty.
					if (!componentNameModel.contains(name)) {
						componentNameModel.add(name);
						added = true;
					}
				}
			}
			return added;
		}
		return added;
	}

	/**
	 * Remove component selection from given list.
	 *
	 * @param editor
	 *            - this aspect editor
	 * @param componentNameModel
	 *            - the list from which to remove the selection
	 * @return true if selected item(s) were removed
	 */
	private boolean removeComponents(ProcessAspectEditor2 editor, List componentNameModel) {

		ISelection selection = fComponentList.getSelection();
		if (selection instanceof IStructuredSelection) {
			IStructuredSelection ss = (IStructuredSelection) selection;
			// The selected elements are the list's own name strings, because ArrayContentProvider
			// shows the input list's items. removeAll returns true only if the list changed.
			return componentNameModel.removeAll(ss.toList());
		}
		return false;
	}
}
