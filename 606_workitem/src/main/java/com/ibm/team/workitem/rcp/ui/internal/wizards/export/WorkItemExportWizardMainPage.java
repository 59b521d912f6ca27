/*
 * Builds the main page of a work item export wizard, with a query picker, an export format combo,
 * CSV options (encoding, delimiter, quoting, headers), a destination path combo and overwrite/open
 * checkboxes. The widget listeners write the user's choices into the shared
 * WorkItemExportWizardContext, and updateControls copies the context's values back into every
 * widget. The context is initialized asynchronously the first time the page is shown. Until then,
 * updateControls shows a placeholder query text and disables the format combo. Changes that affect
 * the file path, format or query also call updateWizardState so the container refreshes its
 * buttons.
 */
package com.ibm.team.workitem.rcp.ui.internal.wizards.export;

import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.workitem.common.internal.query.IExportDescriptor;
import com.ibm.team.workitem.common.internal.query.util.ExportLocations;
import com.ibm.team.workitem.common.query.IQueryDescriptorHandle;
import com.ibm.team.workitem.rcp.ui.internal.HelpContextIds;
import com.ibm.team.workitem.rcp.ui.internal.ImagePool;
import com.ibm.team.workitem.rcp.ui.internal.queries.QuerySelectionDialog;

import java.util.List;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * This page displays related query information and options pertinent to the query.
 */
public class WorkItemExportWizardMainPage extends WizardPage {

	/**
	 * Identifier passed to the WizardPage constructor to name this page.
	 */
	public static final String PAGE_NAME = "com.ibm.team.workitem.rcp.ui.ExportWizardMainPage"; //$NON-NLS-1$
	/**
	 * Includes the leading dot, matching IExportDescriptor.getExtension(). It is compared against
	 * the selected format to decide whether the CSV options group is enabled.
	 */
	private static final String CSV_SUFFIX = ".csv"; //$NON-NLS-1$

	/**
	 * Holds all export settings. It is set once in the constructor and read and written by every
	 * update method on this page.
	 */
	private WorkItemExportWizardContext fContext;
	/**
	 * False until initializeContext has run. setVisible checks it to decide whether to schedule
	 * initialization.
	 */
	private boolean fIsInitialized;

	private Text fQueryText;
	private ComboViewer fFormatCombo;
	private ComboViewer fDelimiterCombo;
	private ComboViewer fFileEncodingCombo;
	/**
	 * A plain Combo holding path strings. Its modify listener is attached only in
	 * initializeContext, so text set before initialization is not fed back into the context.
	 */
	private Combo fDestinationCombo; 

	private Button fBrowseQueryButton; 

	/**
	 * Enabled only while the selected export format has the CSV extension.
	 */
	private Group fFileFormatOptionsGroup;
	private Button fOverWriteCheckBox; 

	private Button fOpenCheckBox; 

	/**
	 * Selectable CSV Delimiter Strings
	 */
	private static enum CSVDelimiters {

		/**
		 * Each constant pairs a localized label, shown in the delimiter combo, with the literal
		 * delimiter stored in the context. updateControls maps the context's delimiter back to a
		 * constant by string equality, so "," selects COMMA.
		 */
		CARET(Messages.WorkItemExportWizardMainPage_DELIMITERS_CARET, "^"), COLON(Messages.WorkItemExportWizardMainPage_DELIMITERS_COLON, ":"), COMMA(Messages.WorkItemExportWizardMainPage_DELIMITERS_COMMA, ","), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		SEMICOLON(Messages.WorkItemExportWizardMainPage_DELIMITERS_SEMICOLON, ";"), SPACE(Messages.WorkItemExportWizardMainPage_DELIMITERS_SPACE, " "), TAB(Messages.WorkItemExportWizardMainPage_DELIMITERS_TAB, "\t"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

		private final String fLabel;
		private final String fDelimiter;

		private CSVDelimiters(final String label, final String delimiter) {
			fLabel = label;
			fDelimiter = delimiter;
		}

		public String getDelimiter() {
			return fDelimiter;
		}

		public String getLabel() {
			return fLabel;
		}
	}

	private Button fQuoteStringsCheckBox;

	private Button fIncludeHeadersCheckBox;

	public WorkItemExportWizardMainPage(final WorkItemExportWizardContext context) {
		// Page title and wizard image are fixed here. The description is set separately below.
		super(PAGE_NAME, Messages.WorkItemExportWizardMainPage_PAGE_TITLE, ImagePool.WORKITEM_EXPORT_WIZARD);
		setDescription(Messages.WorkItemExportWizardMainPage_PAGE_DESCRIPTION);
		fContext = context;
		fIsInitialized = false;
	}

	/*
	 * @non-javadoc
	 * @see org.eclipse.jface.dialogs.IDialogPage#createControl(org.eclipse.swt.widgets.Composite)
	 */
	public void createControl(final Composite parent) {
		initializeDialogUnits(parent);
		final Composite composite = new Composite(parent, SWT.NONE);
		// Three columns: label, field and button. Full-width sections use span(3, 1) so they start
		// on their own rows.
		GridLayoutFactory.fillDefaults().numColumns(3).margins(7, 7).applyTo(composite);

		// Parts are created in grid order, so this order is the visual top-to-bottom order. All
		// widgets must exist before updateControls runs, because it touches each of them.
		createQueryPart(composite);
		createFileFormatPart(composite);
		createFileFormatOptionsPart(composite);
		createDestinationPart(composite);
		createDestinationOptionsPart(composite);
		setControl(composite);
		// If the context is not yet initialized, this shows the empty-query placeholder and
		// disables the format combo.
		updateControls();
		Dialog.applyDialogFont(composite);
		HelpContextIds.hookHelpListener(composite, "com.ibm.team.workitem.rcp.ui.work_item_export_wizard_main_page"); //$NON-NLS-1$
	}

	private void createDestinationOptionsPart(final Composite composite) {
		final Group optionsGroup = new Group(composite, SWT.NONE);
		optionsGroup.setText(Messages.WorkItemExportWizardMainPage_OPTIONS_GROUP_LABEL);
		GridDataFactory.fillDefaults().span(3, 1).applyTo(optionsGroup);
		GridLayoutFactory.fillDefaults().margins(5, 5).applyTo(optionsGroup);

		// These two checkboxes only write their state to the context and do not call
		// updateWizardState.
		fOverWriteCheckBox = new Button(optionsGroup, SWT.CHECK);
		fOverWriteCheckBox.setText(Messages.WorkItemExportWizardMainPage_OVERWRITE_QUERSTION);
		fOverWriteCheckBox.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(final SelectionEvent e) {
				updateOverWrite();
			}
		});
		fOpenCheckBox = new Button(optionsGroup, SWT.CHECK);
		fOpenCheckBox.setText(Messages.WorkItemExportWizardMainPage_OPEN_QUESTION);
		fOpenCheckBox.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(final SelectionEvent e) {
				updateOpenAutomatically();
			}
		});

	}

	private void createDestinationPart(final Composite composite) {
		createLabel(composite, Messages.WorkItemExportWizardMainPage_DESTINATION_LABEL);
		fDestinationCombo = new Combo(composite, SWT.DROP_DOWN);
		// Prefilled with the paths the context supplies. The user may also type a path, because
		// the combo is DROP_DOWN rather than READ_ONLY.
		fDestinationCombo.setItems(fContext.getFilePaths());
		GridDataFactory.fillDefaults().grab(true, false).applyTo(fDestinationCombo);
		final Button browseDestinationButton = new Button(composite, SWT.NONE);
		browseDestinationButton.setText(Messages.WorkItemExportWizardMainPage_BROWSE_DESTINATION_BUTTON);
		browseDestinationButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(final SelectionEvent e) {
				// The save dialog filters on the current format's extension and proposes a name
				// derived from the query. open() returns null on cancel, which leaves the path
				// unchanged.
				final FileDialog dialog = new FileDialog(getShell(), SWT.SAVE);
				dialog.setFilterExtensions(getFileExtensions());
				dialog.setFileName(getFileNameProposal());
				final String filePath = dialog.open();
				if (filePath != null) {
					updateFilePath(filePath);
				}
			}
		});
	}

	/**
	 * Create the CSV delimiter combo
	 * 
	 * @param csvComposite
	 */
	private void createCSVDelimiterCombo(final Composite csvComposite) {
		createLabel(csvComposite, Messages.WorkItemExportWizardMainPage_DELIMITER_LABEL);
		fDelimiterCombo = new ComboViewer(csvComposite);
		fDelimiterCombo.setContentProvider(new ArrayContentProvider());
		// Input is the enum constants themselves. The label provider below shows each constant's
		// localized label instead of the raw delimiter.
		fDelimiterCombo.setInput(CSVDelimiters.values());
		fDelimiterCombo.setLabelProvider(new LabelProvider() {

			public String getText(final Object selectedItem) {
				return ((CSVDelimiters) selectedItem).getLabel();
			}

		});
		fDelimiterCombo.addSelectionChangedListener(new ISelectionChangedListener() {

			@Override
			public void selectionChanged(final SelectionChangedEvent event) {
				final IStructuredSelection selection = (IStructuredSelection) event.getSelection();
				// Ignores empty selections, which can occur when the viewer is given input or the
				// selection is cleared.
				if (!selection.isEmpty()) {
					updateCSVFileDelimiter((CSVDelimiters) selection.getFirstElement());
				}
			}
		});
		GridDataFactory.fillDefaults().grab(true, false).applyTo(fDelimiterCombo.getControl());
	}

	/**
	 * Create the file encoding combo
	 * 
	 * @param fileEncodingComposite
	 */
	private void createFileEncodingCombo(final Composite fileEncodingComposite) {
		createLabel(fileEncodingComposite, Messages.WorkItemExportWizardMainPage_ENCODING_LABEL);
		fFileEncodingCombo = new ComboViewer(fileEncodingComposite);
		fFileEncodingCombo.setContentProvider(new ArrayContentProvider());
		// Choices come from ExportLocations.FileEncoding. The context stores only the chosen
		// value's charset name.
		fFileEncodingCombo.setInput(ExportLocations.FileEncoding.values());
		fFileEncodingCombo.setLabelProvider(new LabelProvider() {

			public String getText(final Object selectedItem) {
				return ((ExportLocations.FileEncoding) selectedItem).getLabel();
			}

		});
		fFileEncodingCombo.addSelectionChangedListener(new ISelectionChangedListener() {

			@Override
			public void selectionChanged(final SelectionChangedEvent event) {
				final IStructuredSelection selection = (IStructuredSelection) event.getSelection();
				if (!selection.isEmpty()) {
					updateFileEncoding((ExportLocations.FileEncoding) selection.getFirstElement());
				}
			}
		});
		GridDataFactory.fillDefaults().grab(true, false).applyTo(fFileEncodingCombo.getControl());
	}

	/*
	 * File Format section of page (combo for selecting the export format)
	 */
	private void createFileFormatPart(final Composite composite) {
		createLabel(composite, Messages.WorkItemExportWizardMainPage_FORMAT_LABEL);
		fFormatCombo = new ComboViewer(composite);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(fFormatCombo.getControl());
		fFormatCombo.setContentProvider(new ArrayContentProvider());
		// The label provider is an instance field initializer, which runs before the constructor
		// body, so it is already set when createControl is called.
		fFormatCombo.setLabelProvider(fExportDescriptorLabelProvider);
		fFormatCombo.addSelectionChangedListener(new ISelectionChangedListener() {
			
			@Override
			public void selectionChanged(final SelectionChangedEvent event) {
				final IStructuredSelection selection = (IStructuredSelection) event.getSelection();
				if (!selection.isEmpty()) {
					updateFileFormat((IExportDescriptor) selection.getFirstElement());
					// For example, a descriptor with ".csv" enables the CSV options group and its
					// direct children. Any other extension disables them.
					if (((IExportDescriptor) selection.getFirstElement()).getExtension().equals(CSV_SUFFIX)) {
						setEnabledComposite(fFileFormatOptionsGroup, true);
					} else {
						setEnabledComposite(fFileFormatOptionsGroup, false);
					}
				}
			}
		});
		// An empty label fills the third column, so the next section begins on a fresh row.
		createLabel(composite, ""); //$NON-NLS-1$
	}

	/*
	 * File Format Options section of page (buttons relating to the export format)
	 */
	private void createFileFormatOptionsPart(final Composite composite) {
		createCSVOptionsPart(composite);
	}

	/**
	 * Creates and layouts the section that appears for CSV Specific File Formats
	 * 
	 * @param composite
	 */
	private void createCSVOptionsPart(final Composite composite) {
		final Composite csvComposite;
		fFileFormatOptionsGroup = new Group(composite, SWT.NONE);
		fFileFormatOptionsGroup.setText(Messages.WorkItemExportWizardMainPage_CSV_FILE_FORMAT_OPTIONS_LABEL);
		GridDataFactory.fillDefaults().span(3, 1).applyTo(fFileFormatOptionsGroup);
		csvComposite = fFileFormatOptionsGroup;
		GridLayoutFactory.fillDefaults().margins(5,5).applyTo(csvComposite);

		// The effective layout is two columns: a label and a combo per row. The checkboxes span
		// both columns.
		GridLayoutFactory.fillDefaults().margins(5, 5).numColumns(2).applyTo(csvComposite);
		createFileEncodingCombo(csvComposite);
		createCSVDelimiterCombo(csvComposite);

		fQuoteStringsCheckBox = new Button(csvComposite, SWT.CHECK);
		GridDataFactory.fillDefaults().span(2, 1).applyTo(fQuoteStringsCheckBox);
		fQuoteStringsCheckBox.setText(Messages.WorkItemExportWizardMainPage_WorkItemExportWizardMainPage_QUOTE_FIELDS_QUESTION);

		fQuoteStringsCheckBox.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(final SelectionEvent e) {
				updateQuoteStrings();
			}
		});

		fIncludeHeadersCheckBox = new Button(csvComposite, SWT.CHECK);
		GridDataFactory.fillDefaults().span(2, 1).applyTo(fIncludeHeadersCheckBox);
		fIncludeHeadersCheckBox.setText(Messages.WorkItemExportWizardMainPage_INCLUDE_HEADERS_QUESTION);

		fIncludeHeadersCheckBox.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(final SelectionEvent event) {
				updateHeadersIncluded();
			}
		});
	}

	/*
	 * Query section of page
	 */
	private void createQueryPart(final Composite composite) {
		createLabel(composite, Messages.WorkItemExportWizardMainPage_QUERY_LABEL);
		// Read-only, because a query is chosen only through the browse dialog. The parent
		// background is copied so the field looks like static text.
		fQueryText = new Text(composite, SWT.READ_ONLY | SWT.BORDER);
		fQueryText.setBackground(composite.getBackground());
		GridDataFactory.fillDefaults().grab(true, false).applyTo(fQueryText);
		fBrowseQueryButton = new Button(composite, SWT.NONE);
		fBrowseQueryButton.setText(Messages.WorkItemExportWizardMainPage_BROWSE_QUERY_BUTTON);
		fBrowseQueryButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(final SelectionEvent e) {
				final QuerySelectionDialog dialog = new QuerySelectionDialog(getShell());
				// Single selection only, so only the first result is ever used.
				dialog.setAllowMultiple(false);
				dialog.setTitle(Messages.WorkItemExportWizardMainPage_SELECT_QUERY_DIALOG_TITLE);
				if (dialog.open() == Window.OK) {
					final IQueryDescriptorHandle found = (IQueryDescriptorHandle) dialog.getFirstResult();
					// No query is applied if the dialog returned OK without a result.
					if (found != null) {
						updateQuery(found);
					}
				}
			}
		});
	}

	/**
	 * Enables or disables all of the children of the specified Composite as well as the Composite itself
	 * 
	 * @param csvComposite
	 *            - The Composite to enable/disable
	 * @param enabled
	 *            - whether or not to enable the composite (true/false, enabled/disabled, respectively)
	 */
	private void setEnabledComposite(final Composite csvComposite, final boolean enabled) {
		// Only direct children are changed. Each child's own enabled state is set, not just the
		// parent's.
		for (final Control c : csvComposite.getChildren()) {
			c.setEnabled(enabled);
		}
		csvComposite.setEnabled(enabled);
	}

	/*
	 * Utility method. Keep things dry.
	 */
	private Label createLabel(final Composite composite, final String text) {
		final Label label = new Label(composite, SWT.NONE);
		label.setText(text);
		return label;
	}

	private String[] getFileExtensions() {
		// For example, ".csv" yields {"*.csv", "*.*"}. With no format chosen, only "*.*" is
		// offered.
		final String extension = getFileExtension();
		if (extension != null) {
			return new String[] { "*" + extension, "*.*" }; //$NON-NLS-1$ //$NON-NLS-2$
		} else {
			return new String[] { "*.*" }; //$NON-NLS-1$ 
		}
	}

	private String getFileExtension() {
		// Returns null when the context has no export descriptor yet.
		final IExportDescriptor exportDescriptor = fContext.getExportDescriptor();
		if (exportDescriptor != null) {
			return exportDescriptor.getExtension();
		}
		return null;
	}

	private String getFileNameProposal() {
		// For example, query "Open Bugs" with extension ".csv" gives "Open Bugs.csv". Without an
		// extension it gives "Open Bugs.txt". Without a query it falls back to the localized
		// default name.
		if (fContext.getQuery() != null) {
			final String name = fContext.getQuery().getName();
			final String extension = getFileExtension();
			if (extension != null)
				return name + extension;
			else
				return name + ".txt"; //$NON-NLS-1$
		} else {
			return Messages.WorkItemExportWizardMainPage_DEFAULT_FILENAME;
		}
	}

	public void setVisible(final boolean visible) {
		// Until initializeContext sets fIsInitialized, each call queues initialization to run
		// later on the UI thread, after the visibility change below has been handled.
		if (!fIsInitialized)
			getShell().getDisplay().asyncExec(new Runnable() {
				public void run() {
					initializeContext();
				}
			});
		super.setVisible(visible);
	}

	private void initializeContext() {
		// The container is passed to the context for its initialization. The returned status
		// decides below whether the page refreshes or shows an error.
		final IStatus status = fContext.initialize(getContainer());
		// Renames the file in the current path after the query before the widgets are refreshed.
		updateProposedFilePath();
		updateFromStatus(status);
		fIsInitialized = true;
		// Added only now, so updateControls' earlier setText calls on this combo did not write
		// back into the context. From here on, every text change stores the typed path.
		fDestinationCombo.addModifyListener(new ModifyListener() {
			public void modifyText(final ModifyEvent e) {
				updateFilePath(fDestinationCombo.getText());
			}
		});
	}

	/**
	 * Order matters: the context gets the new format first so updateProposedFileExtension can read
	 * its extension. Then the widgets are refreshed, then the buttons.
	 */
	private void updateFileFormat(final IExportDescriptor exportDescriptor) {
		fContext.setFileFormat(exportDescriptor);
		updateProposedFileExtension();
		updateControls();
		updateWizardState();
	}

	private void updateFilePath(final String filePath) {
		// Called both from the browse dialog and from the combo's modify listener.
		fContext.setFilePath(filePath);
		updateControls();
		updateWizardState();
	}

	private void updateOverWrite() {
		fContext.setOverwrite(fOverWriteCheckBox.getSelection());
	}

	private void updateOpenAutomatically() {
		fContext.setOpenAutomatically(fOpenCheckBox.getSelection());
	}

	private void updateQuery(final IQueryDescriptorHandle query) {
		// The status shown to the user comes from updateQueryDependencies. The path is then
		// re-proposed so the file name follows the new query's name.
		final IStatus resultStatus = fContext.updateQueryDependencies(query, getWizard().getContainer());
		updateProposedFilePath();
		fContext.checkExportPermitted(getWizard().getContainer());
		updateFromStatus(resultStatus);
	}

	/**
	 * Binds the descriptor's description and extension into the localized combo label format.
	 */
	private final ILabelProvider fExportDescriptorLabelProvider = new LabelProvider() {
		@Override
		public String getText(final Object element) {
			final IExportDescriptor descriptor = (IExportDescriptor) element;
			return NLS.bind(Messages.WorkItemExportWizardMainPage_COMBO_LABEL_FORMAT, descriptor.getDescription(),
					new Object[] { descriptor.getExtension() });
		}
	};

	/*
	 * Stores the state of the quote fields checkbox in the context.
	 */
	private void updateQuoteStrings() {
		fContext.setQuoteFieldsEnabled(fQuoteStringsCheckBox.getSelection());
	}

	/*
	 * Stores the state of the include headers checkbox in the context.
	 */
	private void updateHeadersIncluded() {
		fContext.setColumnHeadersIncluded(fIncludeHeadersCheckBox.getSelection());
	}

	private void updateProposedFilePath() {
		// Keeps the directory and replaces only the last segment. For example, "/tmp/old.csv" with
		// query "Bugs" and ".csv" becomes "/tmp/Bugs.csv". A null or blank path is left unchanged.
		final String currentPath = fContext.getFilePath();
		if (currentPath != null && currentPath.trim().length() > 0) {
			IPath path = Path.fromOSString(currentPath);
			path = path.removeLastSegments(1);
			path = path.append(getFileNameProposal());
			fContext.setFilePath(path.toOSString());
		}
	}

	private void updateProposedFileExtension() {
		final String currentPath = fContext.getFilePath();
		final String extension = getFileExtension();
		// A length greater than 1 requires more than just the dot. substring(1) drops the dot
		// because addFileExtension adds its own. For example, "/tmp/Bugs.csv" with ".html" becomes
		// "/tmp/Bugs.html".
		if (currentPath != null && currentPath.trim().length() > 0 && extension != null && extension.trim().length() > 1) {
			IPath path = new Path(currentPath);
			path = path.removeFileExtension();
			path = path.addFileExtension(extension.substring(1));
			fContext.setFilePath(path.toOSString());
		}
	}

	private void updateFromStatus(final IStatus status) {
		// On success, the widgets and buttons are refreshed. On failure, only the status message
		// is set as the page error, and the widgets keep their previous state.
		if (status.isOK()) {
			updateControls();
			updateWizardState();
		} else {
			setErrorMessage(status.getMessage());
		}
	}

	private void updateCSVFileDelimiter(final CSVDelimiters selectedItem) {
		// The context stores the literal delimiter string, such as "\t" for TAB, not the enum
		// constant.
		fContext.setDelimiter(selectedItem.getDelimiter());
	}

	private void updateFileEncoding(final ExportLocations.FileEncoding selectedItem) {
		fContext.setFileEncoding(selectedItem.getCharsetName());
	}

	private void updateControls() {
		// Pulls the context's state into the widgets. It is called after nearly every change, so
		// each step avoids needless resets.
		if (fContext.isInitialized()) {
			fQueryText.setText(fContext.getQuery().getName());
			final List<IExportDescriptor> availableExports = fContext.getExportDescriptors();

			/* If the inputs for the combo box are different, update */
			if (fFormatCombo.getInput() != availableExports) {
				fFormatCombo.setInput(availableExports);
				fFormatCombo.getControl().setEnabled(true);
			}
			// If the selections are different, update
			final IStructuredSelection currentSelection = (IStructuredSelection) fFormatCombo.getSelection();
			// Also an identity check. setSelection fires the selection listener, which calls
			// updateFileFormat and then this method again. On that second pass the selection
			// matches, so the nesting stops.
			if (!(fContext.getExportDescriptor() == (currentSelection.getFirstElement()))) {
				fFormatCombo.setSelection(new StructuredSelection(fContext.getExportDescriptor()), true);
			}

		} else {
			fQueryText.setText(Messages.WorkItemExportWizardMainPage_EMPTY_QUERY_MESSAGE);
			fFormatCombo.getControl().setEnabled(false);
		}

		// If the destination combo is not showing the correct text, correct it.
		if (!fDestinationCombo.getText().equals(fContext.getFilePath())) {
			fDestinationCombo.setText(fContext.getFilePath() != null ? fContext.getFilePath() : ""); //$NON-NLS-1$
		}

		// sync File Encoding
		for (final ExportLocations.FileEncoding fe : ExportLocations.FileEncoding.values()) {
			// Matches by charset name. If no value matches, the combo's selection is left as it
			// was.
			if (fe.getCharsetName().equals(fContext.getFileEncoding())) {
				fFileEncodingCombo.setSelection(new StructuredSelection(fe), true);
				break;
			}
		}
		// sync Delimiter
		for (final CSVDelimiters cd : CSVDelimiters.values()) {
			// Matches by the literal delimiter string. An unmatched delimiter leaves the combo
			// selection unchanged.
			if (cd.getDelimiter().equals(fContext.getDelimiter())) {
				fDelimiterCombo.setSelection(new StructuredSelection(cd), true);
				break;
			}
		}

		// sync Export Options
		fQuoteStringsCheckBox.setSelection(fContext.isQuoteFieldsEnabled());
		fIncludeHeadersCheckBox.setSelection(fContext.isColumnHeadersIncluded());
		fOverWriteCheckBox.setSelection(fContext.overWriteExisting());
		fOpenCheckBox.setSelection(fContext.openAutomatically());
	}

	private void updateWizardState() {
		// The current page is null until the container has shown a page. updateButtons
		// re-evaluates the Next and Finish buttons.
		if (getContainer().getCurrentPage() != null) {
			getContainer().updateButtons();
		}
	}
}
