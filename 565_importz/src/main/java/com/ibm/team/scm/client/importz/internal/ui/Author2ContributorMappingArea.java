/*
 * Builds an SWT options area that shows a table mapping source-repository author ids to repository
 * contributors, and lets the user add, edit, create, remove, load and save those mappings. The
 * inner Author2ContributorSet holds the mutable list of mappings and fires add and remove events.
 * ContributorConversion and ContributorIdLabelProvider derive the contributor and id columns, and
 * updateElements pushes in-place changes of a mapping to both of them. Repository work such as
 * fetching contributors, creating them or resolving a loaded file runs through the supplied
 * IRunnableContext with progress. The table only gets its input once linkInputToViewer is called
 * with a repository, and updateEnablements re-evaluates the buttons after each action. Static
 * helpers let callers warn about mappings that point at the logged-in user, create missing
 * contributors outside the UI, and test for the JazzAdmins permission.
 */
package com.ibm.team.scm.client.importz.internal.ui;

import com.ibm.team.filesystem.ui.wrapper.ContributorWrapper;
import com.ibm.team.process.rcp.ui.TeamContributorSelectionDialog;
import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.util.IClientLibraryContext;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.ItemNotFoundException;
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
 * Table-based editor over the configuration's author mappings; canAdd decides whether new author
 * rows can be typed in and whether Remove deletes rows or only clears their contributor.
 */
public class Author2ContributorMappingArea extends AbstractOptionsArea {

	private SimpleTableViewer<Author2ContributorMapping> viewer;
	/**
	 * Live set of mappings seeded from the configuration; getAuthorMappings hands out this same
	 * object, so edits made here are visible to callers.
	 */
	private Author2ContributorSet input;
	/**
	 * Null until linkInputToViewer runs, and recreated there when the repository id changes.
	 */
	private FetchContributorsFunction fetchFunction;
	private boolean canAdd;
	/**
	 * Stays null when canAdd is false, since createButtons only builds it in that case.
	 */
	private Button addButton;
	private Button editButton;
	private Button removeButton;
	private final ImportConfiguration configuration;
	private Composite composite;
	/**
	 * Both derived columns must be told through updateElements whenever a mapping is changed in
	 * place, because such changes fire no set event.
	 */
	private ContributorIdLabelProvider labelUpdater;
	private ContributorConversion contributorUpdater;
	/**
	 * Repository calls are run with fork and cancelable both true, so they leave the UI thread and
	 * can be cancelled.
	 */
	private IRunnableContext runnableContext;
	private Button loadButton;
	private Button saveButton;
	private Button createButton;

	/**
	 * Derives the Contributor column value, a ContributorWrapper, from each mapping; a mapping
	 * with no contributor yields null.
	 */
	private final class ContributorConversion extends
			SetTransformer<Author2ContributorMapping, ContributorWrapper> {
		public ContributorConversion(
				ISetWithListeners<Author2ContributorMapping> domain) {
			super(domain, true);
		}

		/**
		 * Recomputes results only for the given elements, skipping objects that are not mappings,
		 * and reports them in one batch. This is how the column refreshes after mappings were
		 * mutated in place.
		 */
		public final void fireEvent(Collection elementsThatChanged) {
			Map<Author2ContributorMapping, ContributorWrapper> newResults = new HashMap<Author2ContributorMapping, ContributorWrapper>();
			for (Object next : elementsThatChanged) {
				if (next instanceof Author2ContributorMapping) {
					Author2ContributorMapping mapping = (Author2ContributorMapping) next;
					newResults.put(mapping, doComputeResult(mapping));
				}
			}
			reportResults(newResults);
		}

		protected ContributorWrapper doComputeResult(
				Author2ContributorMapping element) {
			IContributor contributor = element.getContributor();
			if (contributor == null) {
				return null;
			}
			return new ContributorWrapper(contributor);
		}
	}

	/**
	 * True when a mapping points at the logged-in contributor (same item id) under an author id
	 * that differs from that contributor's user id. For example, author 'bob' mapped to logged-in
	 * user 'alice' counts, while 'alice' mapped to 'alice' does not. Mappings without a
	 * contributor are skipped.
	 */
	private static boolean hasMappingToLoggedInUser(IContributor loggedInContributor, Collection<Author2ContributorMapping> mappings) {
		for (Iterator it = mappings.iterator(); it.hasNext();) {
			Author2ContributorMapping mapping = (Author2ContributorMapping) it.next();
			IContributor contributor = mapping.getContributor();
			if (contributor != null && contributor.sameItemId(loggedInContributor)) {
				if(! loggedInContributor.getUserId().equals(mapping.getAuthorId())) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Returns true without asking when no such mapping exists; otherwise it returns the user's
	 * answer to a confirm dialog naming the repository type, so false means the user backed out.
	 */
	public static boolean promptForSuspectMappings(Shell shell, IContributor loggedInContributor, Collection<Author2ContributorMapping> mappings, String repoType) {
		if (hasMappingToLoggedInUser(loggedInContributor, mappings)) {
			return MessageDialog.openConfirm(
					shell, 
					SCMImportMessages.Author2ContributorMappingArea_0,
					NLS.bind(SCMImportMessages.Author2ContributorMappingArea_1, repoType));
		}
		return true;
	}

	private final class ContributorIdLabelProvider extends BaseLabelProvider {
		public void updateLabel(ViewerLabel label, Object element) {
			if (element instanceof Author2ContributorMapping) {
				Author2ContributorMapping mapping = (Author2ContributorMapping) element;
				IContributor contributor = mapping.getContributor();
				// The id is shown when a contributor is set, or when the contributor id differs
				// from the author id; an unresolved mapping whose ids are equal leaves the label
				// unset.
				if (contributor != null || !mapping.getContributorId().equals(mapping.getAuthorId())) {
					label.setText(mapping.getContributorId());
				}
			}
		}

		/**
		 * Exposes fireChangeEvent so the area can ask the viewer to relabel mappings it changed in
		 * place.
		 */
		public void fireLabelChange(Collection changed) {
			fireChangeEvent(changed);
		}
	}

	/**
	 * Ordered list of mappings where each add or remove fires the matching event, keeping the
	 * viewer and the transformer in step. Changing a mapping's fields fires nothing, so callers
	 * must go through the outer updateElements.
	 */
	private final class Author2ContributorSet extends AbstractSetWithListeners<Author2ContributorMapping> {
		private List<Author2ContributorMapping> elements = new ArrayList<Author2ContributorMapping>();

		/**
		 * Copies the given mappings into its own list; a null collection gives an empty set.
		 */
		public Author2ContributorSet(
				Collection<Author2ContributorMapping> authorMappings) {
			if (authorMappings != null) {
				for (Author2ContributorMapping author2ContributorMapping : authorMappings) {
					elements.add(author2ContributorMapping);
				}
			}
		}

		@Override
		protected Collection<Author2ContributorMapping> computeElements() {
			return elements;
		}

		/**
		 * Removes each mapping in the list and fires a single removal event for the mappings
		 * handled; objects that are not mappings are ignored.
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

		/**
		 * Appends a new mapping and fires an add event. It does no duplicate check itself;
		 * addAuthor's input validator rejects existing author ids beforehand.
		 */
		public void addAuthor(String author, IContributor contributor) {
			Author2ContributorMapping mapping = new Author2ContributorMapping(
					author, contributor);
			elements.add(mapping);
			fireAdded(mapping);
		}

		/**
		 * Same search as getAuthor, but it returns null for the empty string, so the input
		 * dialog's validator does not flag empty text as a duplicate.
		 */
		public Author2ContributorMapping getMapping(String author) {
			if (author.length() == 0) {
				return null;
			}
			for (Iterator iterator = elements.iterator(); iterator.hasNext();) {
				Author2ContributorMapping mapping = (Author2ContributorMapping) iterator
						.next();
				if (mapping.getAuthorId().equals(author)) {
					return mapping;
				}
			}
			return null;
		}

		/**
		 * Returns early on empty input so that no empty add event is fired.
		 */
		public void addAll(List<Author2ContributorMapping> toAdd) {
			if (toAdd.isEmpty()) {
				return;
			}
			elements.addAll(toAdd);
			fireCollectionAdded(toAdd);
		}

		public boolean containsAuthor(String authorId) {
			if (getAuthor(authorId) != null) {
				return true;
			}
			return false;
		}

		public Author2ContributorMapping getAuthor(String authorId) {
			for (Iterator iterator = elements.iterator(); iterator.hasNext();) {
				Author2ContributorMapping mapping = (Author2ContributorMapping) iterator
						.next();
				if (mapping.getAuthorId().equals(authorId)) {
					return mapping;
				}
			}
			return null;
		}

		/**
		 * Counterpart of load, which parses each line it reads with createFrom.
		 */
		public void write(PrintStream out) {
			for (Author2ContributorMapping mapping : elements) {
				mapping.write(out);
			}
		}

		/**
		 * Merges a saved mapping file into the set. Lines are parsed into a map keyed by author
		 * id, so a later line for the same author replaces an earlier one. Contributors for all
		 * parsed mappings are fetched in one forked, cancelable run; a failure is logged and
		 * cancellation is ignored, and the merge still runs with whatever was fetched.
		 */
		public void load(BufferedReader in) throws IOException {
			final Map<String, Author2ContributorMapping> loaded = new HashMap<String, Author2ContributorMapping>();
			String line;
			while ((line = in.readLine()) != null) {
				Author2ContributorMapping mapping = Author2ContributorMapping
						.createFrom(line);
				loaded.put(mapping.getAuthorId(), mapping);
			}
			try {
				runnableContext.run(true, true, new IRunnableWithProgress() {
					public void run(IProgressMonitor monitor)
							throws InvocationTargetException,
							InterruptedException {
						FetchContributorsFunction.fetchContributors(
								configuration.getRepository(), loaded.values(),
								monitor);
					}
				});
			} catch (InvocationTargetException e) {
				StatusUtil.log(this, e);
			} catch (InterruptedException e) {
				// Ignore
			}
			// Merge rules: new authors are appended; an existing author whose contributor id
			// differs takes the file's id and contributor; an existing author with the same id but
			// no contributor takes the fetched one. For example, a file line for 'bob' to 'robert'
			// updates a 'bob' to 'bob' row, while a matching, already-resolved row is left alone.
			List<Author2ContributorMapping> added = new ArrayList<Author2ContributorMapping>();
			List<Author2ContributorMapping> changed = new ArrayList<Author2ContributorMapping>();
			for (Map.Entry<String, Author2ContributorMapping> entry : loaded
					.entrySet()) {
				Author2ContributorMapping mapping = entry.getValue();
				Author2ContributorMapping existing = getAuthor(mapping
						.getAuthorId());
				if (existing == null) {
					elements.add(mapping);
					added.add(mapping);
				} else if (!existing.getContributorId().equals(
						mapping.getContributorId())) {
					existing.setContributorId(mapping.getContributorId());
					existing.setContributor(mapping.getContributor());
					changed.add(existing);
				} else if (existing.getContributor() == null) {
					existing.setContributor(mapping.getContributor());
					changed.add(existing);
				}
			}
			// Added rows need an add event, but changed rows were mutated in place and so go
			// through updateElements to refresh both derived columns.
			if (!added.isEmpty()) {
				fireCollectionAdded(added);
			}
			if (!changed.isEmpty()) {
				updateElements(changed);
			}
		}

		/**
		 * Returns the live list rather than a copy; updateEnablements and createContributors read
		 * it directly.
		 */
		public List<Author2ContributorMapping> getElements() {
			return elements;
		}
	}

	/**
	 * Builds the table with author id, contributor and contributor id columns, adds the button
	 * column beside it, then sets the initial enablement.
	 */
	public Author2ContributorMappingArea(Composite parent, ImportConfiguration configuration, boolean canAdd, IRunnableContext runnableContext, IOperationRunner operationRunner) {
		this.configuration = configuration;
		this.canAdd = canAdd;
		this.runnableContext = runnableContext;
		composite = new Composite(parent, SWT.NONE);
		// Multi-selection lets Edit, Create and Remove act on several rows at once.
		viewer = new SimpleTableViewer<Author2ContributorMapping>(composite, SWT.MULTI | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION, getConfigPrefs(), null);
		input = new Author2ContributorSet(configuration.getAuthorMappings());
		// Edit and Remove depend on the selection, so enablement is recomputed on each selection
		// change.
		viewer.getSelectionProvider().addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				updateEnablements();
			}
		});
		new ConvertColumn(
				viewer,
				NLS
						.bind(
								SCMImportMessages.Author2ContributorMappingArea_2,
								configuration.getSourceRepositoryKind()),
				100,
				new IConversion<Author2ContributorMapping, String>() {
					public String createAdapter(
							Author2ContributorMapping source) {
						return source.getAuthorId();
					}
				});
		// contributorUpdater listens to input, and updateElements also drives it directly.
		contributorUpdater = new ContributorConversion(input);
		new ConvertColumn(
				viewer,
				SCMImportMessages.Author2ContributorMappingArea_3,
				150, contributorUpdater);
		labelUpdater = new ContributorIdLabelProvider();
		new LabelColumn(viewer,
				SCMImportMessages.Author2ContributorMappingArea_4,
				100, labelUpdater);
		GridDataFactory.defaultsFor(viewer.getTable()).grab(true, true).applyTo(viewer.getTable());
		Composite buttons = new Composite(composite, SWT.NONE);
		createButtons(buttons);
		GridLayoutFactory.fillDefaults().applyTo(buttons);
		// Two columns, with the table on the left and the buttons on the right.
		GridLayoutFactory.fillDefaults().numColumns(2).generateLayout(composite);
		// Must run after createButtons, because updateEnablements dereferences editButton,
		// createButton, loadButton and saveButton without null checks.
		updateEnablements();
	}

	/**
	 * Rebuilds the fetch function and resets the viewer input only when there is none yet or the
	 * repository id differs, so repeated calls with the same repository keep the current input.
	 */
	public void linkInputToViewer(ITeamRepository repository, IOperationRunner operationRunner) {
		if (fetchFunction == null || !fetchFunction.getRepository().getId().equals(repository.getId())) {
			fetchFunction = new FetchContributorsFunction(repository, input, operationRunner);
			viewer.setInput(fetchFunction.getRange());
			updateEnablements();
		}
	}

	/**
	 * Add and Remove are null-checked because Add exists only when canAdd is true. Edit and Remove
	 * need a selection, Create and Save need at least one mapping, and Load needs only the area to
	 * be enabled.
	 */
	protected void updateEnablements() {
		boolean enabled = isEnabled();
		if (addButton != null) {
			addButton.setEnabled(enabled);
		}
		if (removeButton != null) {
			removeButton.setEnabled(enabled && !viewer.getSelection().isEmpty());
		}
		editButton.setEnabled(enabled && !viewer.getSelection().isEmpty());
		createButton.setEnabled(enabled && !input.getElements().isEmpty());
		loadButton.setEnabled(enabled);
		saveButton.setEnabled(enabled && !input.getElements().isEmpty());
		viewer.getTable().setEnabled(enabled);
		getControl().setEnabled(enabled);
	}

	/**
	 * Buttons are stacked in this order: Add (only when canAdd), Edit, Create, Remove, Load, Save.
	 */
	private void createButtons(Composite buttons) {
		GridDataFactory gdFactory = GridDataFactory.swtDefaults().align(
				SWT.FILL, SWT.TOP);
		if (canAdd) {
			addButton = new Button(buttons, SWT.PUSH);
			addButton.setText(NLS.bind(
					SCMImportMessages.Author2ContributorMappingArea_5,
					configuration.getSourceRepositoryKind()));
			addButton.addSelectionListener(new SelectionListener() {
				public void widgetSelected(SelectionEvent e) {
					addAuthor();
				}

				public void widgetDefaultSelected(SelectionEvent e) {
					// nothing
				}
			});
			gdFactory.applyTo(addButton);
		}
		editButton = new Button(buttons, SWT.PUSH);
		editButton.setText(SCMImportMessages.Author2ContributorMappingArea_6);
		editButton
				.setToolTipText(NLS.bind(
						SCMImportMessages.Author2ContributorMappingArea_7,
						configuration.getSourceRepositoryKind()));
		editButton.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				editAuthors();
			}

			public void widgetDefaultSelected(SelectionEvent e) {
				// nothing
			}
		});
		gdFactory.applyTo(editButton);
		createButton = new Button(buttons, SWT.PUSH);
		createButton
				.setText(SCMImportMessages.Author2ContributorMappingArea_25);
		createButton
				.setToolTipText(NLS.bind(
						SCMImportMessages.Author2ContributorMappingArea_26,
						configuration.getSourceRepositoryKind()));
		createButton.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				createContributors();
			}

			public void widgetDefaultSelected(SelectionEvent e) {
				// nothing
			}
		});
		gdFactory.applyTo(createButton);
		removeButton = new Button(buttons, SWT.PUSH);
		// With canAdd, Remove deletes rows; without it, removeAuthors only clears the contributor,
		// so the label and tooltip differ.
		if (canAdd) {
			removeButton
					.setText(SCMImportMessages.Author2ContributorMappingArea_8);
			removeButton
					.setToolTipText(SCMImportMessages.Author2ContributorMappingArea_9);
		} else {
			removeButton
					.setText(SCMImportMessages.Author2ContributorMappingArea_27);
			removeButton
					.setToolTipText(SCMImportMessages.Author2ContributorMappingArea_28);
		}
		removeButton.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				removeAuthors();
			}

			public void widgetDefaultSelected(SelectionEvent e) {
				// nothing
			}
		});
		gdFactory.applyTo(removeButton);
		loadButton = new Button(buttons, SWT.PUSH);
		loadButton
				.setText(SCMImportMessages.Author2ContributorMappingArea_10);
		loadButton.setToolTipText(NLS.bind(
				SCMImportMessages.Author2ContributorMappingArea_11,
				configuration.getSourceRepositoryKind()));
		gdFactory.applyTo(loadButton);
		loadButton.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				loadFromFile();
			}

			public void widgetDefaultSelected(SelectionEvent e) {
				// nothing
			}
		});
		saveButton = new Button(buttons, SWT.PUSH);
		saveButton
				.setText(SCMImportMessages.Author2ContributorMappingArea_12);
		saveButton.setToolTipText(NLS.bind(
				SCMImportMessages.Author2ContributorMappingArea_13,
				configuration.getSourceRepositoryKind()));
		gdFactory.applyTo(saveButton);
		saveButton.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				saveToFile();
			}

			public void widgetDefaultSelected(SelectionEvent e) {
				// nothing
			}
		});
	}

	/**
	 * Does nothing when the save dialog is cancelled and returns null. PrintStream itself does not
	 * throw IOException, so the catch handles a file that cannot be opened; the stream is closed
	 * in finally either way.
	 */
	protected void saveToFile() {
		FileDialog dialog = new FileDialog(composite.getShell(), SWT.SAVE);
		String fileName = dialog.open();
		if (fileName != null) {
			PrintStream out = null;
			try {
				out = new PrintStream(new FileOutputStream(fileName));
				input.write(out);
			} catch (IOException e) {
				JFaceUtils
						.showError(
								SCMImportMessages.Author2ContributorMappingArea_14,
								NLS
										.bind(
												SCMImportMessages.Author2ContributorMappingArea_15,
												fileName),
								e);
			} finally {
				if (out != null) {
					out.close();
				}
			}
		}
	}

	/**
	 * Open and read errors are shown in an error dialog, and an error while closing is ignored.
	 * Enablement is refreshed afterwards in both cases, since a load may have added the first
	 * rows.
	 */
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
					if (in != null) {
						try {
							in.close();
						} catch (IOException e) {
							// Ignore
						}
					}
				}
			} catch (IOException e) {
				JFaceUtils
						.showError(
								SCMImportMessages.Author2ContributorMappingArea_16,
								NLS
										.bind(
												SCMImportMessages.Author2ContributorMappingArea_17,
												fileName),
								e);
			}
			updateEnablements();
		}
	}

	/**
	 * Lets the user pick one contributor and assigns it to every selected row. The dialog may
	 * return a full IContributor or only a handle, and a handle is fetched in full first. A failed
	 * fetch shows an error, and cancellation is ignored.
	 */
	protected void editAuthors() {
		TeamContributorSelectionDialog dialog = new TeamContributorSelectionDialog(
				editButton.getShell(), getTeamRepository(), Collections.EMPTY_LIST, false);
		int result = dialog.open();
		if (result == Window.OK) {
			try {
				Object element = dialog.getFirstResult();
				if (element instanceof IContributor) {
					IContributor contributor = (IContributor) element;
					updateContributor(contributor);
				} else if (element instanceof IContributorHandle) {
					final IContributorHandle handle = (IContributorHandle) element;
					IContributor c = fetchContributor(handle);
					if (c != null) {
						updateContributor(c);
					}
				}
				updateEnablements();
			}catch (InvocationTargetException e) {
				ImportLoggingHelper
						.displayError(
								SCMImportMessages.Author2ContributorMappingArea_18,
								e.getTargetException());
			} catch (InterruptedException e) {
				// ignore
			}
		}
	}

	/**
	 * Runs the fetch in the runnable context and passes the result out through a one-element
	 * array, since the anonymous runnable cannot assign a local. TeamRepositoryException is
	 * wrapped so it fits run's signature.
	 */
	private IContributor fetchContributor(final IContributorHandle handle)
			throws InvocationTargetException, InterruptedException {
		final IContributor[] contributor = new IContributor[1];
		runnableContext.run(true, true, new IRunnableWithProgress() {
			public void run(IProgressMonitor monitor)
					throws InvocationTargetException, InterruptedException {
				try {
					contributor[0] = fetchContributor(handle, monitor);
				} catch (TeamRepositoryException e) {
					throw new InvocationTargetException(e);
				}
			}
		});
		return contributor[0];
	}

	/**
	 * Fetches on the calling thread with the given monitor; it is only called from inside a
	 * runnable.
	 */
	private IContributor fetchContributor(IContributorHandle handle,
			IProgressMonitor monitor) throws TeamRepositoryException {
		return (IContributor) getTeamRepository().itemManager().fetchCompleteItem(handle, IItemManager.DEFAULT, monitor);
	}

	/**
	 * Looks up a contributor by user id in the same forked way; addAuthor treats a wrapped
	 * ItemNotFoundException as no match.
	 */
	private IContributor fetchContributorFor(final String userId)
			throws InvocationTargetException, InterruptedException {
		final IContributor[] contributor = new IContributor[1];
		runnableContext.run(true, true, new IRunnableWithProgress() {
			public void run(IProgressMonitor monitor)
					throws InvocationTargetException, InterruptedException {
				try {
					contributor[0] = getTeamRepository()
							.contributorManager().fetchContributorByUserId(
									userId, null);
				} catch (TeamRepositoryException e) {
					throw new InvocationTargetException(e);
				}
			}
		});
		return contributor[0];
	}

	/**
	 * Sets the contributor on each selected mapping in place, then refreshes both derived columns
	 * for them, because no set event is fired.
	 */
	private void updateContributor(IContributor contributor) {
		IStructuredSelection selection = (IStructuredSelection) viewer
				.getSelection();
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
	 * Acts on the selection, or on every mapping when nothing is selected. Only mappings still
	 * without a contributor are kept, and nothing runs when none are left.
	 */
	protected void createContributors() {
		IStructuredSelection selection = (IStructuredSelection) viewer
				.getSelection();
		List list;
		if (selection.isEmpty()) {
			list = input.getElements();
		} else {
			list = selection.toList();
		}
		List<Author2ContributorMapping> result = new ArrayList<Author2ContributorMapping>(
				list.size());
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
	 * Refreshes rows after their mappings were mutated in place, by relabelling the id column and
	 * recomputing the contributor column.
	 */
	private void updateElements(List list) {
		labelUpdater.fireLabelChange(list);
		contributorUpdater.fireEvent(list);
	}

	private ITeamRepository getTeamRepository() {
		return configuration.getRepository();
	}

	/**
	 * With canAdd false, rows stay and only lose their contributor; with canAdd true, they are
	 * removed from the set, which fires its own removal event.
	 */
	protected void removeAuthors() {
		List list = ((IStructuredSelection) viewer.getSelection()).toList();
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

	/**
	 * Asks for an author id, rejecting any whitespace and any id already in the set. It then adds
	 * a row mapped to the contributor with the same user id, if one is found.
	 */
	protected void addAuthor() {
		InputDialog dialog = new InputDialog(editButton.getShell(), NLS.bind(
				SCMImportMessages.Author2ContributorMappingArea_19,
				getSourceRepositoryKind()), NLS.bind(
				SCMImportMessages.Author2ContributorMappingArea_20,
				getSourceRepositoryKind()), "", new IInputValidator() { //$NON-NLS-1$
			public String isValid(String newText) {
				for (int i = 0; i < newText.length(); i++) {
					char c = newText.charAt(i);
					if (Character.isWhitespace(c)) {
						return SCMImportMessages.Author2ContributorMappingArea_22;
					}
				}
				// getMapping returns null for empty text, so an empty id is not reported as a
				// duplicate.
				if (input.getMapping(newText) != null) {
					return NLS
							.bind(
									SCMImportMessages.Author2ContributorMappingArea_23,
									newText);
				}
				return null;
			}

		});
		int result = dialog.open();
		if (result == Window.OK) {
			String author = dialog.getValue();
			IContributor contributor;
			try {
				contributor = fetchContributorFor(author);
			} catch (InvocationTargetException e) {
				// A missing user is the expected case for a new author and is not reported, while
				// any other failure is shown. In either case the row is added without a
				// contributor.
				if (!(e.getTargetException() instanceof ItemNotFoundException)) {
					ImportLoggingHelper
							.displayError(
									NLS
											.bind(
													SCMImportMessages.Author2ContributorMappingArea_24,
													author), e);
				}
				contributor = null;
			} catch (InterruptedException e) {
				contributor = null;
			}
			// The new row is selected so that Edit can be applied to it straight away.
			input.addAuthor(author, contributor);
			Author2ContributorMapping mapping = input
					.getMapping(author);
			viewer.getSelectionProvider().setSelection(
					new StructuredSelection(mapping));
			updateEnablements();
		}
	}

	private String getSourceRepositoryKind() {
		return configuration.getSourceRepositoryKind();
	}

	public Control getControl() {
		return composite;
	}

	public ISetWithListeners<Author2ContributorMapping> getAuthorMappings() {
		return input;
	}

	/**
	 * Uses a configuration-scope node keyed by getClass(), so each subclass gets its own node.
	 */
	protected IEclipsePreferences getConfigPrefs() {
		IEclipsePreferences result = new ConfigurationScope()
				.getNode("com.ibm.team.scm.client.importz/" //$NON-NLS-1$
						+ getClass().getName());
		return result;
	}

	/**
	 * Adds a row for each given author id not yet in the set, built from the author id alone with
	 * no contributor. All new rows go out in one add event, and none when every id is already
	 * present.
	 */
	public void ensureAuthorIdsAreAvailable(
			Collection<String> authorsForSelectedFolders) {
		List<Author2ContributorMapping> toAdd = new ArrayList<Author2ContributorMapping>();
		for (String authorId : authorsForSelectedFolders) {
			if (!input.containsAuthor(authorId)) {
				toAdd.add(new Author2ContributorMapping(authorId, authorId));
			}
		}
		input.addAll(toAdd);
	}

	/**
	 * Runs the static creator forked and cancelable; errors are shown and cancellation is ignored.
	 * The finally block refreshes the rows even after a failure, because mappings saved before it
	 * already carry contributors.
	 */
	protected void createContributors(
			final List<Author2ContributorMapping> mappings) {
		try {
			runnableContext.run(true, true, new IRunnableWithProgress() {
				public void run(IProgressMonitor monitor)
						throws InvocationTargetException, InterruptedException {
					createContributors(getTeamRepository(), mappings, monitor);
				}
			});
		} catch (OperationCanceledException e) {
			// Ignore
		} catch (InvocationTargetException e) {
			ImportLoggingHelper.displayError(
					SCMImportMessages.Author2ContributorMappingArea_31, e
							.getTargetException());
		} catch (InterruptedException e) {
			// Ignore
		} finally {
			updateElements(mappings);
		}
	}

	/**
	 * For each mapping still without a contributor, creates a contributor whose name and user id
	 * are the mapping's contributor id, saves it, and stores the saved copy on the mapping.
	 * Progress is 100 units per mapping, so with three mappings of which one is resolved, 100 of
	 * the 300 units go unused. The first TeamRepositoryException stops the loop and is wrapped,
	 * and earlier saves are kept.
	 */
	public static final void createContributors(ITeamRepository reposiory,
			Collection<Author2ContributorMapping> mappings,
			IProgressMonitor monitor)
			throws InvocationTargetException {
		SubMonitor progress = SubMonitor.convert(monitor, SCMImportMessages.Author2ContributorMappingArea_29,
				mappings.size() * 100);
		try {
			for (Author2ContributorMapping mapping : mappings) {
				if (mapping.getContributor() == null) {
					IContributor contributor = (IContributor) IContributor.ITEM_TYPE.createItem(reposiory);
					contributor.setName(mapping.getContributorId());
					contributor.setEmailAddress(SCMImportMessages.Author2ContributorMappingArea_30);
					contributor.setUserId(mapping.getContributorId());
					mapping
							.setContributor(reposiory.contributorManager().saveContributor(contributor, progress
											.newChild(100)));
				}
			}
		} catch (TeamRepositoryException e) {
			throw new InvocationTargetException(e);
		}
	}

	/**
	 * The result depends only on whether asserting the JazzAdmins permission through the server
	 * throws TeamRepositoryException: it returns false if the call throws and true otherwise.
	 */
	public static boolean hasJazzAdminPermissions(
			final ITeamRepository repository, IProgressMonitor monitor) {
		final IClientLibraryContext client = (IClientLibraryContext) repository;
		final IPermissionService permissionService = (IPermissionService) client
				.getServiceInterface(IPermissionService.class);
		try {
			client
					.callCancelableService(
							new IClientLibraryContext.IServiceRunnable<Boolean>() {
								public Boolean run(IProgressMonitor monitor)
										throws TeamRepositoryException {
									permissionService.assertPermission("JazzAdmins"); //$NON-NLS-1$
									return null;
								}
							}, monitor);
		} catch (TeamRepositoryException e) {
			return false;
		}
		return true;
	}
}
