/*
 * Shows a table that maps source-repository author ids to repository contributors, and lets the
 * user add, edit, remove, load, save and create those mappings. The mappings live in an inner
 * list-backed set seeded from the import configuration. Two column updaters, one wrapping each
 * mapping's contributor and one showing its contributor id, are refreshed together through
 * updateElements whenever a mapping changes in place. Repository work (fetching contributors by
 * handle or user id, creating contributors) runs forked and cancelable through the supplied
 * runnable context, and its failures become error dialogs or log entries. Button enablement
 * depends on the enabled flag, the table selection and whether any mapping exists, and is
 * recomputed after every action.
 */
package com.ibm.team.scm.client.importz.ui;

import com.ibm.team.filesystem.ui.wrapper.ContributorWrapper;
import com.ibm.team.process.rcp.ui.TeamContributorSelectionDialog;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.util.IClientLibraryContext;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.PermissionDeniedException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.service.IPermissionService;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.repository.rcp.ui.internal.utils.BaseLabelProvider;
import com.ibm.team.repository.rcp.ui.internal.utils.JFaceUtils;
import com.ibm.team.repository.rcp.ui.internal.viewers.AbstractSetWithListeners;
import com.ibm.team.repository.rcp.ui.internal.viewers.ConvertColumn;
import com.ibm.team.repository.rcp.ui.internal.viewers.IConversion;
import com.ibm.team.repository.rcp.ui.internal.viewers.ISetWithListeners;
import com.ibm.team.repository.rcp.ui.internal.viewers.LabelColumn;
import com.ibm.team.repository.rcp.ui.internal.viewers.SetTransformer;
import com.ibm.team.repository.rcp.ui.internal.viewers.SimpleTableViewer;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.scm.client.importz.internal.SCMImportMessages;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.operation.IRunnableContext;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.ViewerLabel;
import org.eclipse.jface.window.Window;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * The composite returned by getControl holds both the table and the button column, and setEnabled
 * drives every control in it.
 */
public class Author2ContributorMappingArea  extends AbstractOptionsArea {
	private SimpleTableViewer<Author2ContributorMapping> viewer;
	private Author2ContributorSet input;
	/**
	 * Created only in linkInputToViewer; until then the viewer has no input and shows no rows.
	 */
	private FetchContributorsFunction fetchFunction;
	/**
	 * Decides whether the add button exists and whether remove deletes rows or only clears their
	 * contributor.
	 */
	private boolean canAdd;
	/**
	 * Stays null when canAdd is false, which is why updateEnablements checks it before use.
	 */
	private Button addButton;
	private Button editButton;
	private Button removeButton;
	private final ImportConfiguration configuration;
	private Composite composite;
	private ContributorIdLabelProvider labelUpdater;
	private ContributorConversion contributorUpdater;
	/**
	 * Starts false, so every button and the table stay disabled until setEnabled(true) is called.
	 */
	private boolean enabled;
	/**
	 * Every repository call here goes through run(true, true, ...), which means forked and
	 * cancelable.
	 */
	private IRunnableContext runnableContext;
	private Button loadButton;
	private Button saveButton;
	private Button createButton;

	
	/**
	 * Supplies the contributor column's values, computed per mapping from the same set the viewer
	 * shows.
	 */
	private final class ContributorConversion extends SetTransformer<Author2ContributorMapping, ContributorWrapper> {
		public ContributorConversion(ISetWithListeners<Author2ContributorMapping> domain) {
			super(domain, true);
		}
		/**
		 * Recomputes only the mappings passed in and ignores any other objects, then reports the
		 * new values as one map so the column refreshes just those rows.
		 */
		public final void fireEvent(Collection elementsThatChanged) {
			Map<Author2ContributorMapping, ContributorWrapper> newResults = new HashMap<>();
			for (Object next : elementsThatChanged) {
				if (next instanceof Author2ContributorMapping) {
					Author2ContributorMapping mapping = (Author2ContributorMapping) next;
					newResults.put(mapping, doComputeResult(mapping));
				}
			}
			reportResults(newResults);
		}
		protected ContributorWrapper doComputeResult(Author2ContributorMapping element) {
			IContributor contributor = element.getContributor();
			// A mapping without a resolved contributor yields null instead of a wrapper.
			if (contributor == null) return null;
			return new ContributorWrapper(contributor);
		}
	}
	
	/**
	 * Compares by item id through sameItemId, so a different object for the same contributor still
	 * matches; mappings with no contributor are skipped.
	 */
	private static boolean hasMappingToLoggedInUser(IContributor loggedInContributor, Collection<Author2ContributorMapping> mappings) {		
		for (Author2ContributorMapping m : mappings) {
			IContributor contributor = m.getContributor();
			if (contributor != null && contributor.sameItemId(loggedInContributor)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Returns true without any dialog when no mapping points at the logged-in user. Otherwise it
	 * returns the user's answer to the confirmation, which is true only for OK.
	 */
	public static boolean promptForSuspectMappings(Shell shell, IContributor loggedInContributor, Collection<Author2ContributorMapping> mappings, String repoType) {
		if (hasMappingToLoggedInUser(loggedInContributor, mappings)) {
			return MessageDialog.openConfirm(shell, SCMImportMessages.Author2ContributorMappingArea_0, NLS.bind(SCMImportMessages.Author2ContributorMappingArea_1, repoType));
		}
		return true;
	}

	
	private final class ContributorIdLabelProvider extends BaseLabelProvider {
		public void updateLabel(ViewerLabel label, Object element) {
			if (element instanceof Author2ContributorMapping) {
				Author2ContributorMapping mapping = (Author2ContributorMapping) element;
				IContributor contributor = mapping.getContributor();
				// The id is written only when a contributor is assigned or the contributor id
				// differs from the author id. A placeholder made by ensureAuthorIdsAreAvailable
				// for author "a1" has contributor id "a1" and no contributor, so its label text is
				// not set.
				if (contributor != null || !mapping.getContributorId().equals(mapping.getAuthorId())) {
					label.setText(mapping.getContributorId());
				}
			}
		}
		
		public void fireLabelChange(Collection changed) {
			fireChangeEvent(changed);
		}
		
	}

	private final class Author2ContributorSet extends AbstractSetWithListeners<Author2ContributorMapping> {
		/**
		 * Kept as an ordered list; lookups scan it linearly and return the first matching author
		 * id.
		 */
		private List<Author2ContributorMapping> elements = new ArrayList<Author2ContributorMapping>();
		
		/**
		 * Copies the configuration's mappings into this set's own list, so later adds and removes
		 * change only that list and not the caller's collection; a null argument starts the set
		 * empty.
		 */
		public Author2ContributorSet(Collection<Author2ContributorMapping> authorMappings) {
			if (authorMappings != null) {
			for (Author2ContributorMapping author2ContributorMapping : authorMappings) {
				elements.add(author2ContributorMapping);	
			}
		}
		}
		
		/**
		 * Returns the live list, not a copy.
		 */
		protected Collection<Author2ContributorMapping> computeElements() {
			return elements;
		}

		/**
		 * Removes one equal occurrence per selected mapping and ignores objects that are not
		 * mappings; the removal event lists only the mappings actually handled.
		 */
		public void remove(List list) {
			List<Author2ContributorMapping> removed = new ArrayList<Author2ContributorMapping>(list.size());
			for (Object object : list) {
				if (object instanceof Author2ContributorMapping) {
					Author2ContributorMapping mapping = (Author2ContributorMapping) object;
					elements.remove(mapping);
					removed.add(mapping);
				}
			}
			fireCollectionRemoved(removed);
		}

		public void addAuthor(String filter, IContributor contributor) {
			Author2ContributorMapping mapping = new Author2ContributorMapping(filter, contributor);
			elements.add(mapping);
			fireAdded(mapping);
		}

		public Author2ContributorMapping getMapping(String author) {
			// An empty id never matches here, so the add dialog's validator does not report an
			// empty entry as a duplicate. Apart from this check it behaves like getAuthor.
			if (author.length() == 0) return null;
			for (Author2ContributorMapping mapping : elements) {
				if (mapping.getAuthorId().equals(author)) return mapping;
			}
			return null;
		}

		public void addAll(List<Author2ContributorMapping> toAdd) {
			// An empty list fires no event.
			if (toAdd.isEmpty()) return;
			elements.addAll(toAdd);
			fireCollectionAdded(toAdd);				
		}

		public boolean containsAuthor(String author) {
			Author2ContributorMapping authorMapping = getAuthor(author);
			return authorMapping != null;
		}

		public Author2ContributorMapping getAuthor(String author) {
			for (Author2ContributorMapping mapping : elements) {
				if (mapping.getAuthorId().equals(author)) return mapping;
			}
			return null;
		}

		public void write(PrintStream out) {
			// The line format is whatever Author2ContributorMapping.write produces, and load reads
			// it back through createFrom.
			for (Author2ContributorMapping mapping : elements) {
				mapping.write(out);
			}
			
		}

		public void load(BufferedReader in) throws IOException {
			String line;
			// Keyed by author id, so when the file lists the same author twice the later line
			// wins.
			Map<String, Author2ContributorMapping> loaded = new HashMap<String, Author2ContributorMapping>();
			while ((line = in.readLine()) != null) {
				Author2ContributorMapping mapping = Author2ContributorMapping.createFrom(line);	
				loaded.put(mapping.getAuthorId(), mapping);
			}
			try {
				// Contributors for all loaded lines are fetched in one forked run. A failure is
				// only logged and a cancel is ignored; the merge below still runs with whatever
				// was resolved.
				runnableContext.run(true, true, new IRunnableWithProgress() {
					public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
						FetchContributorsFunction.fetchContributors(configuration.getRepository(), loaded.values(), monitor);
					}
				});
			} catch (InvocationTargetException e) {
				StatusUtil.log(this, e);
			} catch (InterruptedException e) {
				// ignore
			}
			List<Author2ContributorMapping> added = new ArrayList<Author2ContributorMapping>();
			List<Author2ContributorMapping> changed = new ArrayList<Author2ContributorMapping>();
			// Merge rules: an unknown author is appended. A known author whose contributor id
			// differs takes both the loaded id and contributor. A known author with the same id
			// but no contributor takes the loaded contributor. Anything else is left alone.
			// Example: existing a1→x with loaded a1→y and a new a2 gives changed=[a1] and
			// added=[a2].
			for (Map.Entry<String, Author2ContributorMapping> entry : loaded.entrySet()) {
				Author2ContributorMapping mapping = entry.getValue();
				Author2ContributorMapping existing = getAuthor(mapping.getAuthorId());
				if (existing == null) {
					elements.add(mapping);
					added.add(mapping);
				} else {
					if (!existing.getContributorId().equals(mapping.getContributorId())) {
						existing.setContributorId(mapping.getContributorId());
						existing.setContributor(mapping.getContributor());
						changed.add(existing);
					} else if (existing.getContributor() == null) {
						existing.setContributor(mapping.getContributor());
						changed.add(existing);
					}
				}
			}
			// Iteration over the HashMap gives no defined order, so appended rows need not follow
			// the file order.
			if (!added.isEmpty())
				fireCollectionAdded(added);
			if (!changed.isEmpty())
				updateElements(changed);
		}

		public List<Author2ContributorMapping> getElements() {
			return elements;
		}
	}

	public Author2ContributorMappingArea(Composite parent, ImportConfiguration configuration, boolean canAdd, IRunnableContext runnableContext, IOperationRunner operationRunner) {
		this.configuration = configuration;
		this.canAdd = canAdd;
		this.runnableContext = runnableContext;

		composite = new Composite(parent, SWT.NONE);
		// Multi-selection lets edit, remove and create act on several rows at once.
		viewer = new SimpleTableViewer(composite, SWT.MULTI | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION, getConfigPrefs(), null);
		input = new Author2ContributorSet(configuration.getAuthorMappings());
		viewer.getSelectionProvider().addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				updateEnablements();
			}
		});
		new ConvertColumn(viewer, NLS.bind(SCMImportMessages.Author2ContributorMappingArea_2, configuration.getSourceRepositoryKind()), 100, new IConversion<Author2ContributorMapping, String>() {
			public String createAdapter(Author2ContributorMapping source) {
				return source.getAuthorId();
			}
		});
		// Built over input, so it observes the same set whose rows the viewer displays.
		contributorUpdater = new ContributorConversion(input);
		new ConvertColumn(viewer, SCMImportMessages.Author2ContributorMappingArea_3, 150, contributorUpdater);
		labelUpdater = new ContributorIdLabelProvider();
		new LabelColumn(viewer, SCMImportMessages.Author2ContributorMappingArea_4, 100, labelUpdater);

		GridDataFactory.defaultsFor(viewer.getTable()).grab(true, true).applyTo(viewer.getTable());
		Composite buttons = new Composite(composite, SWT.NONE);
		// Buttons must exist before the final updateEnablements, which uses edit, create, load and
		// save without null checks.
		createButtons(buttons);
		GridLayoutFactory.fillDefaults().applyTo(buttons);
		// Two columns put the table and the button column side by side.
		GridLayoutFactory.fillDefaults().numColumns(2).generateLayout(composite);
		updateEnablements();
	}

	public void linkInputToViewer(ITeamRepository repository, IOperationRunner operationRunner) {
		// A new fetch function, and with it new viewer input, is made only the first time or when
		// the repository id changes; calling again with the same repository keeps the current
		// ones.
		if (fetchFunction == null || !fetchFunction.getRepository().getId().equals(repository.getId())) {
			fetchFunction = new FetchContributorsFunction(repository, input, operationRunner);
			viewer.setInput(fetchFunction.getRange());
		}
	}

	/**
	 * Edit and remove need a selection; create and save need at least one mapping; load needs only
	 * the enabled flag.
	 */
	private void updateEnablements() {
		if (addButton != null)
			addButton.setEnabled(enabled);
		if (removeButton != null)
			removeButton.setEnabled(enabled && !viewer.getSelection().isEmpty());
		editButton.setEnabled(enabled && !viewer.getSelection().isEmpty());
		createButton.setEnabled(enabled && !input.getElements().isEmpty());
		loadButton.setEnabled(enabled);
		saveButton.setEnabled(enabled && !input.getElements().isEmpty());
		viewer.getTable().setEnabled(enabled);
	}

	/**
	 * Buttons are laid out top to bottom as add (only when canAdd), edit, create, remove, load,
	 * save.
	 */
	private void createButtons(Composite buttons) {
		GridDataFactory gdFactory = GridDataFactory.swtDefaults().align(SWT.FILL, SWT.TOP);
		if (canAdd) {
			addButton = new Button(buttons, SWT.PUSH);
			addButton.setText(NLS.bind(SCMImportMessages.Author2ContributorMappingArea_5, configuration.getSourceRepositoryKind()));
			addButton.addSelectionListener(new SelectionListener() {
				public void widgetSelected(SelectionEvent e) {
					addAuthor();
				}
				public void widgetDefaultSelected(SelectionEvent e) {
					// nothing to do
				}
			});
			gdFactory.applyTo(addButton);
		}	
		editButton = new Button(buttons, SWT.PUSH);
		editButton.setText(SCMImportMessages.Author2ContributorMappingArea_6);
		editButton.setToolTipText(NLS.bind(SCMImportMessages.Author2ContributorMappingArea_7, configuration.getSourceRepositoryKind()));
		editButton.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				editAuthors();
			}
			public void widgetDefaultSelected(SelectionEvent e) {
				// nothing to do
			}
		});
		gdFactory.applyTo(editButton);
		createButton = new Button(buttons, SWT.PUSH);
		createButton.setText(SCMImportMessages.Author2ContributorMappingArea_25);
		createButton.setToolTipText(NLS.bind(SCMImportMessages.Author2ContributorMappingArea_26, configuration.getSourceRepositoryKind()));
		createButton.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				createContributors();
			}
			public void widgetDefaultSelected(SelectionEvent e) {
				// nothing to do
			}
		});
		gdFactory.applyTo(createButton);
		removeButton = new Button(buttons, SWT.PUSH);
		// The remove label differs because without canAdd removeAuthors clears the contributor and
		// keeps the row.
		if (canAdd) {
			removeButton.setText(SCMImportMessages.Author2ContributorMappingArea_8);
			removeButton.setToolTipText(SCMImportMessages.Author2ContributorMappingArea_9);
		} else {
			removeButton.setText(SCMImportMessages.Author2ContributorMappingArea_27);
			removeButton.setToolTipText(SCMImportMessages.Author2ContributorMappingArea_28);
		}
		removeButton.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				removeAuthors();
			}
			public void widgetDefaultSelected(SelectionEvent e) {
				// nothing to do
			}
		});
		gdFactory.applyTo(removeButton);

		loadButton = new Button(buttons, SWT.PUSH);
		loadButton.setText(SCMImportMessages.Author2ContributorMappingArea_10);
		loadButton.setToolTipText(NLS.bind(SCMImportMessages.Author2ContributorMappingArea_11, configuration.getSourceRepositoryKind()));
		gdFactory.applyTo(loadButton);
		loadButton.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				loadFromFile();
			}
			public void widgetDefaultSelected(SelectionEvent e) {
				// nothing to do
			}
		});
		saveButton = new Button(buttons, SWT.PUSH);
		saveButton.setText(SCMImportMessages.Author2ContributorMappingArea_12);
		saveButton.setToolTipText(NLS.bind(SCMImportMessages.Author2ContributorMappingArea_13, configuration.getSourceRepositoryKind()));
		gdFactory.applyTo(saveButton);
		saveButton.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				saveToFile();
			}
			public void widgetDefaultSelected(SelectionEvent e) {
				// nothing to do
			}
		});
	}
	
	protected void saveToFile() {
		FileDialog dialog = new FileDialog(composite.getShell(), SWT.SAVE);
		String fileName = dialog.open();
		// A null file name means the dialog was canceled.
		if (fileName != null) {
			PrintStream out = null;
			try {
				out = new PrintStream(new FileOutputStream(fileName));
				input.write(out);
			} catch (IOException e) {
				JFaceUtils.showError(SCMImportMessages.Author2ContributorMappingArea_14, NLS.bind(SCMImportMessages.Author2ContributorMappingArea_15, fileName), e);
			} finally {
				if (out != null) out.close();
			}
		}
		
	}

	protected void loadFromFile() {
		FileDialog dialog = new FileDialog(composite.getShell(), SWT.OPEN);
		String fileName = dialog.open();
		if (fileName != null) {
			try {
				BufferedReader in = null;
				try {
					in = new BufferedReader(new FileReader(fileName));
					input.load(in);
				} finally {
					// A failure on close is ignored; only open and read errors reach the error
					// dialog.
					if (in != null) try { in.close(); } catch (IOException e) { /* ignore */ }
				}
			} catch (IOException e) {
				JFaceUtils.showError(SCMImportMessages.Author2ContributorMappingArea_16, NLS.bind(SCMImportMessages.Author2ContributorMappingArea_17, fileName), e);
			}
			// Runs after an error too, so save and create reflect whatever rows exist now.
			updateEnablements();
		}
	}

	protected void editAuthors() {
		TeamContributorSelectionDialog dialog = new TeamContributorSelectionDialog(editButton.getShell(), getTeamRepository(), Collections.EMPTY_LIST, false);
		int result = dialog.open();
		// Only the first chosen contributor is used, and it is applied to every selected row.
		if (result == Window.OK) {
			try {
				Object element = dialog.getFirstResult();
				if (element instanceof IContributor) {
					IContributor contributor = (IContributor) element;
					updateContributor(contributor);
				} else if (element instanceof IContributorHandle){
					IContributorHandle handle = (IContributorHandle) element;
					IContributor c = fetchContributor(handle);
					if (c != null) {
						updateContributor(c);
					}
				}
				updateEnablements();	
			} catch (InvocationTargetException e) {
				ImportLoggingHelper.displayError(SCMImportMessages.Author2ContributorMappingArea_18, e.getTargetException());
			} catch (InterruptedException e) {
				// canceled
			}
		}
	}

	/**
	 * The one-element array carries the result out of the anonymous runnable. A
	 * TeamRepositoryException is wrapped so run rethrows it to the caller as
	 * InvocationTargetException.
	 */
	private IContributor fetchContributor(final IContributorHandle handle) throws InvocationTargetException, InterruptedException {
		final IContributor[] contributor = new IContributor[1];
		runnableContext.run(true, true, new IRunnableWithProgress() {
			public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
				try {
					contributor[0] = fetchContributor(handle, monitor);
				} catch (TeamRepositoryException e) {
					throw new InvocationTargetException(e);
				}
			}
		});
		return contributor[0];
	}

	private IContributor fetchContributor(IContributorHandle handle, IProgressMonitor monitor) throws TeamRepositoryException {
		// The zero flags argument is passed straight to fetchCompleteItem.
		return (IContributor) getTeamRepository().itemManager().fetchCompleteItem(handle, 0, monitor);
	}
	
	private IContributor fetchContributorFor(final String userId) throws InvocationTargetException, InterruptedException {
		final IContributor[] contributor = new IContributor[1];
		runnableContext.run(true, true, new IRunnableWithProgress() {
			public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
				try {
					// The fetch gets a null monitor, so the lookup reports no progress. A missing
					// user arrives wrapped in InvocationTargetException, which addAuthor inspects.
					contributor[0] = getTeamRepository().contributorManager().fetchContributorByUserId(userId, null);
				} catch (TeamRepositoryException e) {
					throw new InvocationTargetException(e);
				}
			}
		});
		return contributor[0];
	}

	/**
	 * Sets the same contributor on every selected mapping, then refreshes both columns for the
	 * whole selection.
	 */
	private void updateContributor(IContributor contributor) {
		IStructuredSelection selection = viewer.getSelection();
		List list = selection.toList();
		for (Object object : list) {
			if (object instanceof Author2ContributorMapping) {
				Author2ContributorMapping mapping = (Author2ContributorMapping) object;
				mapping.setContributor(contributor);
			}
		}
		updateElements(list);
	}

	/**
	 * Creates contributors for the selected mappings (or all mappings if nothing
	 * is selected) that do not have a contributor yet.
	 */
	protected void createContributors() {
		// Example: three rows, one already linked and none selected, means two contributors are
		// created.
		IStructuredSelection selection = viewer.getSelection();
		List list;
		if (selection.isEmpty()) {
			list = input.getElements();
		} else {
			list = selection.toList();
		}
		List<Author2ContributorMapping> result = new ArrayList<Author2ContributorMapping>(list.size());
		for (Object object : list) {
			if (object instanceof Author2ContributorMapping) {
				Author2ContributorMapping mapping = (Author2ContributorMapping) object;
				if (mapping.getContributor() == null) {
					result.add(mapping);
				}
			}
		}
		if (!result.isEmpty()) {
			createContributors(result);
		}
	}

	/**
	 * Both columns must refresh because the id label's visibility depends on whether a contributor
	 * is present.
	 */
	private void updateElements(List list) {
		labelUpdater.fireLabelChange(list);
		contributorUpdater.fireEvent(list);
	}

	private ITeamRepository getTeamRepository() {
		return configuration.getRepository();
	}

	protected void removeAuthors() {
		List list = viewer.getSelection().toList();
		// Without canAdd, removing clears each selected mapping's contributor and keeps the row.
		if (!canAdd) {
			for (Object object : list) {
				if (object instanceof Author2ContributorMapping) {
					Author2ContributorMapping mapping = (Author2ContributorMapping) object;
					mapping.setContributor(null);
				}
			}
			updateElements(list);
		} else {
			input.remove(list);
		}
		updateEnablements();
	}

	protected void addAuthor() {
		InputDialog dialog = new InputDialog(editButton.getShell(), NLS.bind(SCMImportMessages.Author2ContributorMappingArea_19, getSourceRepositoryKind()), NLS.bind(SCMImportMessages.Author2ContributorMappingArea_20, getSourceRepositoryKind()), "", //$NON-NLS-1$
				new IInputValidator() {
					// Any whitespace character rejects the entry, as does an author id already in
					// the set.
					public String isValid(String newText) {
						for (int i = 0; i < newText.length(); i++) {
							char c = newText.charAt(i);
							if (Character.isWhitespace(c)) return SCMImportMessages.Author2ContributorMappingArea_22; 
						}						
						if (input.getMapping(newText) != null)
							return NLS.bind(SCMImportMessages.Author2ContributorMappingArea_23, newText); 
						return null;
					}
				});
		int result = dialog.open();
		if (result == Window.OK) {
			String author = dialog.getValue();
			IContributor contributor;
			try {
				// The entered author id is looked up as a repository user id.
				contributor = fetchContributorFor(author);
			} catch (InvocationTargetException e) {
				// A user that does not exist quietly gives an unlinked row; other failures are
				// shown, and a cancel also gives null. In every case the row is still added.
				if (!(e.getTargetException() instanceof ItemNotFoundException)) {
					ImportLoggingHelper.displayError(NLS.bind(SCMImportMessages.Author2ContributorMappingArea_24, author), e);
				}
				contributor = null;
			} catch (InterruptedException e) {
				contributor = null;
			}
			input.addAuthor(author, contributor);
			Author2ContributorMapping mapping = input.getMapping(author);
			// Selecting the new row also fires the selection listener, which recomputes
			// enablement.
			viewer.getSelectionProvider().setSelection(new StructuredSelection(mapping));
			
			updateEnablements();
		}
	}

	private String getSourceRepositoryKind() {
		return configuration.getSourceRepositoryKind();
	}

	public Control getControl() {
		return composite;
	}

	public void setEnabled(boolean enabled) {
		// The flag is stored first because updateEnablements reads it.
		this.enabled = enabled;
		updateEnablements();
		getControl().setEnabled(enabled);
	}

	public ISetWithListeners<Author2ContributorMapping> getAuthorMappings() {
		return input;
	}
	
	protected IEclipsePreferences getConfigPrefs() {
		// The node path includes the runtime class name, so a subclass gets its own preference
		// node.
		IEclipsePreferences result = new ConfigurationScope().getNode("com.ibm.team.scm.client.importz/" + getClass().getName()); //$NON-NLS-1$
	    return result;
	}
	
	public void ensureAuthorIdsAreAvailable(Collection<String> authorsForSelectedFolders) {
		List<Author2ContributorMapping> toAdd = new ArrayList<Author2ContributorMapping>();
		
		for (String authorId : authorsForSelectedFolders) {
			// Known authors are left untouched; each missing one gets a placeholder whose
			// contributor id equals the author id and which has no contributor.
			if (!input.containsAuthor(authorId)) {
				// create an empty mapping
				toAdd.add(new Author2ContributorMapping(authorId, authorId));
			}
		}
		input.addAll(toAdd);
	}	
	
	
	/**
	 * Creates a contributor for each mapping; presents a progress dialog while working.
	 * 
	 * @param mappings the mappings to create contributors for.
	 */
	protected void createContributors(final List<Author2ContributorMapping> mappings) {
		try {
			runnableContext.run(true, true, new IRunnableWithProgress() {
				public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
					// Each mapping gets 100 units of work, so three mappings give a total of 300,
					// with one 100-unit child per save.
					SubMonitor progress = SubMonitor.convert(monitor, SCMImportMessages.Author2ContributorMappingArea_29, 100 * mappings.size());
					try {
						for (Author2ContributorMapping mapping : mappings) {
							// Name and user id both come from the mapping's contributor id; the
							// saved item returned by saveContributor replaces the mapping's
							// contributor.
							IContributor contributor = (IContributor) IContributor.ITEM_TYPE.createItem(getTeamRepository());
							contributor.setName(mapping.getContributorId());
							contributor.setEmailAddress(SCMImportMessages.Author2ContributorMappingArea_30);
							contributor.setUserId(mapping.getContributorId());
							mapping.setContributor(getTeamRepository().contributorManager().saveContributor(contributor, progress.newChild(100)));
						}
					} catch (TeamRepositoryException e) {
						throw new InvocationTargetException(e);
					}
				}
			});
		} catch (OperationCanceledException e) {
			// nothing to do
		} catch (InvocationTargetException e) {
			ImportLoggingHelper.displayError(SCMImportMessages.Author2ContributorMappingArea_31, e.getTargetException());
		} catch (InterruptedException e) {
			//ignore
		} finally {
			// Runs after success, failure or cancel alike, so contributors created before an error
			// still show in the table.
			updateElements(mappings);
		}
	}
	
	/**
	 * Checks the Permissions Service to make sure the current User has JazzAdmin permissions
	 * Used if you want to verify if the user has permissions to perform a certain task
	 * @return true if user has JazzAdmin permissions, false otherwise
	 */
	public static boolean hasJazzAdminPermissions(ITeamRepository repository) {
		// The repository is cast to IClientLibraryContext to obtain the service. Only
		// PermissionDeniedException turns into false; any other exception from assertPermission
		// propagates to the caller.
		IPermissionService permissionService = (IPermissionService)((IClientLibraryContext)repository).getServiceInterface(IPermissionService.class);
		try {
			permissionService.assertPermission("JazzAdmins");
			return true;
		} catch (PermissionDeniedException e) {
			return false;
		}
	}
	
	
}
