/*
 * Builds the General tab of an editor for a search path definition: an object library and a source
 * library, an ordered table of referenced libraries, a description box and a non-impacting
 * checkbox. setWorkingCopy must give it an IIBMiSearchPath before createContent runs, because
 * every control reads its first value from that working copy and writes each edit straight back
 * into it, then marks the page dirty. Libraries are held as UUID strings, and a name is shown for
 * each by fetching its resource definition from the repository. The table's content provider keeps
 * its own list, which the Add and Remove handlers change along with the working copy's path;
 * moveEntries rebuilds the path and resets the input instead. After each change,
 * updateButtonEnablement works out which buttons and fields are active.
 */
package com.ibm.team.enterprise.ibmi.internal.definitions.ui.editors;

import com.ibm.team.enterprise.ibmi.internal.definitions.ui.actions.EditSystemDefinitionActionDelegate;
import com.ibm.team.enterprise.ibmi.internal.langdef.ui.dialogs.ResourceDefinitionSelectionDialog;
import com.ibm.team.enterprise.systemdefinition.client.ClientFactory;
import com.ibm.team.enterprise.systemdefinition.client.ISystemDefinitionModelClient;
import com.ibm.team.enterprise.systemdefinition.common.model.IIBMiResourceDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.IIBMiSearchPath;
import com.ibm.team.enterprise.systemdefinition.common.model.IResourceDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.IResourceDefinitionHandle;
import com.ibm.team.enterprise.systemdefinition.common.model.IStringHelper;
import com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.ModelFactory;
import com.ibm.team.enterprise.systemdefinition.common.util.SearchPathUtils;
import com.ibm.team.enterprise.systemdefinition.common.util.SystemDefinitionUtil;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.IOpenListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.OpenEvent;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

/**
 * Form page for Search Path editor "General" tab.
 * 
 */
public class SearchPathEditorGeneralPage extends AbstractSystemDefinitionEditorPage {

	// Search Path
	private IIBMiSearchPath fSearchPathWorkingCopy;
	
	// Widgets
	private FormToolkit fToolkit;
	private Section fGeneralSection;
	private Text fDescriptionText;
	private Button fNonImpactingCheckbox;
	/**
	 * Read-only display of the chosen object library's name, or of the default-library message
	 * when none is set; updateButtonEnablement compares against that message.
	 */
	private Text fObjectLibrary;
	private Text fSourceLibrary;
	private Button fAddButton;
	private Button fRemoveButton;
	private Button fMoveUpButton;
	private Button fMoveDownButton;
	private Button fBrowseObjectLibrary;
	private Button fClearObjectLibrary;
	private Button fBrowseSourceLibrary;
	private Button fClearSourceLibrary;
	private TableViewer fTableViewer;
	
	/**
	 * Filter for the Add dialog: it hides archived definitions and any library whose UUID is
	 * already in the working copy's referenced list, so one library cannot be added twice. It
	 * reads the list afresh for each element, so it reflects edits made earlier in this editor.
	 * Elements that are not resource definitions are let through.
	 */
	private ViewerFilter referencedLibrariesFilter = new ViewerFilter() {
		public boolean select(Viewer viewer, Object parentElement, Object element) {
			if( element instanceof IIBMiResourceDefinition ) {
				IResourceDefinition definitionHandle = (IResourceDefinition)element;
				if(!definitionHandle.isArchived()
						&& !SearchPathUtils.getReferencedLibrariesUUIDs(fSearchPathWorkingCopy).contains(
						definitionHandle.getItemId().getUuidValue())) {
					return true;
				}
				
				return false;
			}
			
			return true;
		}
	};
	
	/**
	 * Filter for the Browse dialogs: it hides only archived definitions, so a library already in
	 * the referenced list can still be picked as object or source library.
	 */
	private ViewerFilter objectOrSourceLibrariesFilter = new ViewerFilter() {
		@Override
		public boolean select(Viewer viewer, Object parentElement, Object element) {
			
			if(element instanceof IIBMiResourceDefinition) {
				IIBMiResourceDefinition definition = (IIBMiResourceDefinition)element;
				return !definition.isArchived();
			}
			
			return true;
		}
		
	};

	/**
	 * Holds its own copy of the viewer input, so code that changes the list from getPathList
	 * changes what the table shows on the next refresh without changing the list that was passed
	 * to setInput.
	 */
	class SearchPathContentProvider implements IStructuredContentProvider {
		
		List<String> pathList = null;
		
		public Object[] getElements(Object inputElement) {
			if (pathList != null) {
				return pathList.toArray();
			}
			return new Object[0]; // no input
		}

		public void dispose() {
			// Empties the copy when the viewer is disposed; a later getPathList sees an empty
			// list, not null.
			if (pathList != null && !pathList.isEmpty()) {
				pathList.clear();
			}
		}

		public void inputChanged(Viewer viewer, Object oldInput,
				Object newInput) {
			// Input that is not a List is ignored and the previous contents stay.
			if (newInput instanceof List) {
				if (pathList == null) {
					pathList = new ArrayList<String>();
				}
				if (!pathList.isEmpty()) {
					pathList.clear();
				}

				// The elements are taken to be library UUID strings; the label provider and the
				// button handlers cast them to String.
				pathList.addAll((Collection<String>) newInput);
			}

		}
		
		/**
		 * Returns the live list and not a copy; it is null until the first List input arrives.
		 */
		public List<String> getPathList() {
			return pathList;
		}
	}
	
	/**
	 * Turns a UUID element into a library name with a repository fetch for each label. An empty
	 * UUID shows as an empty string, and a UUID that cannot be resolved shows the missing-library
	 * message.
	 */
	class LibraryLabelProvider extends LabelProvider {
		
		@Override
		public String getText(Object element) {
			String libraryName = "";
			String libraryUUID = (String) element;
			if(libraryUUID != null && !libraryUUID.isEmpty()) {
				String libName = getLibraryName(libraryUUID);
				if(libName != null && !libName.isEmpty()) {
					libraryName = libName;
				} else {
					libraryName = Messages.SearchPathEditorGeneralPage_libraryMissing;
				}
			} 
			return libraryName;
		}
	}
	
	/**
	 * Construct.
	 * @param elementId
	 * @param title
	 */
	public SearchPathEditorGeneralPage(String elementId, String title) {
		super(elementId, title);
	}
	
	/*
	 * @see AbstractSystemDefinitionEditorPage#setWorkingCopy()
	 */
	@Override
	public void setWorkingCopy(ISystemDefinition item) {
		// Any other kind of item is ignored, and the field keeps whatever it held before.
		if(item instanceof IIBMiSearchPath)
			fSearchPathWorkingCopy = (IIBMiSearchPath)item;
	}

	/*
	 * @see AbstractSystemDefinitionEditorPage#createContent()
	 */
	@Override
	public void createContent(Composite parent, FormToolkit toolkit) {
		// Stored first because createGeneralSection and its helpers build every widget through
		// fToolkit.
		fToolkit = toolkit;
		FormLayout formLayout = new FormLayout();
		parent.setLayout(formLayout);
		
		createGeneralSection(parent);
		
		PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, getContextHelpId());
	}
	
	private void createGeneralSection(Composite parent) {
		fGeneralSection = fToolkit.createSection(parent, Section.TITLE_BAR | Section.DESCRIPTION);
		// An archived search path disables the whole section, which makes all its controls
		// read-only.
		if(fSearchPathWorkingCopy != null && fSearchPathWorkingCopy.isArchived()) {
			fGeneralSection.setEnabled(false);
		}
		FormData data = new FormData();
		data.top = new FormAttachment(0, 10);//top edge 10 from top
		data.left = new FormAttachment(0, 10);
		// The right edge sits at 60% of the parent's width, and the top and left edges are 10
		// pixels in.
		data.right = new FormAttachment(60);
		fGeneralSection.setLayoutData(data);
		
		// The section and its client composite use the same column count, and the library rows,
		// the table row and the checkbox are laid out against it.
		int numColumns = 6;
		fGeneralSection.setLayout(new GridLayout(numColumns, false));
		fGeneralSection.setText(Messages.SystemDefinitionEditor_General);
		fGeneralSection.setDescription(Messages.SearchPathEditorGeneralPage_GeneralDescription);
		
		Composite composite = fToolkit.createComposite(fGeneralSection);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		composite.setLayout(new GridLayout(numColumns, false));
		fGeneralSection.setClient(composite);
		
		// Order matters: updateButtonEnablement reads both library fields, their Clear buttons and
		// the table, so it may run only after all three have been created.
		createObjectLibraryControls(composite);
		createSourceLibraryControls(composite);
		createSpacer(fToolkit, composite, 1, numColumns);
		createLabel(fToolkit, composite, Messages.SearchPathEditorGeneralPage_ReferencedLibrariesLable, null);
		createSearchableDatasetTable(composite);
		updateButtonEnablement();
		
		// Description
		createSpacer(fToolkit, composite, 1, numColumns);
		Label descriptionLabel = fToolkit.createLabel(composite, Messages.SearchPathEditorGeneralPage_DESCRIPTION_LABEL);
		descriptionLabel.setToolTipText(Messages.SearchPathEditorGeneralPage_DESCRIPTION_TOOLTIP);
		GridDataFactory.swtDefaults().align(SWT.BEGINNING, SWT.BEGINNING).applyTo(descriptionLabel);

		// Unlike the check above, this line requires a non-null working copy.
		fDescriptionText = fToolkit.createText(composite, fSearchPathWorkingCopy.getDescription(), SWT.WRAP | SWT.V_SCROLL | SWT.MULTI | SWT.BORDER);
		GridDataFactory.fillDefaults().span(2, -1).hint(-1, 60).grab(true, false).applyTo(fDescriptionText);
		fDescriptionText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				// Each keystroke stores the trimmed text in the working copy and marks the page
				// dirty.
				fSearchPathWorkingCopy.setDescription(fDescriptionText.getText().trim());
				setDirty(true);
			}
		});

		// Non-impacting checkbox
		fNonImpactingCheckbox = fToolkit.createButton(composite, Messages.SystemDefinitionEditorPage_NON_IMPACT_LABEL, SWT.CHECK);
		fNonImpactingCheckbox.setToolTipText(Messages.SystemDefinitionEditorPage_NON_IMPACT_DESCRIPTION);
		GridDataFactory.fillDefaults().span(numColumns, 1).grab(true, false).applyTo(fNonImpactingCheckbox);
		// The saved state is set before the listener is attached, and SWT's setSelection fires no
		// selection event, so opening the page does not make it dirty.
		fNonImpactingCheckbox.setSelection(fSearchPathWorkingCopy.isNonImpacting());
		fNonImpactingCheckbox.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				fSearchPathWorkingCopy.setNonImpacting(fNonImpactingCheckbox.getSelection()); 
				setDirty(true);
			}
		});
	}
		
	/**
	 * Shows the object library's name, the default message when no UUID is stored, or the
	 * missing-library message when the UUID no longer resolves to a name.
	 */
	private void createObjectLibraryControls(final Composite parent) {
		createLabel(fToolkit, parent, Messages.SearchPathEditorGeneralPage_ObjectLibraryLabel, null);
		String innerText = Messages.SearchPathEditorGeneralPage_DefaultIProjectObjectLibrary;
		String libUuid = SearchPathUtils.getObjectLibraryUUID(fSearchPathWorkingCopy);
		if(libUuid != null && !libUuid.isEmpty()) {
			String libName = getLibraryName(libUuid);
			if(libName != null && !libName.isEmpty()) {
				innerText = libName;
			} else {
				innerText = Messages.SearchPathEditorGeneralPage_libraryMissing;
			}
		} else {
			// With no UUID stored, an empty value is written under this property key, which
			// changes the working copy while the page is being built without marking it dirty.
			fSearchPathWorkingCopy.getProperties().put("object.library.key", ""); //$NON-NLS-1$ //$NON-NLS-2$
		}
		
		fObjectLibrary = createText(fToolkit, parent, innerText, 3);
		fObjectLibrary.setEditable(false);
		// The field starts disabled; updateButtonEnablement enables it when a non-default library
		// is shown.
		fObjectLibrary.setEnabled(false);
		fBrowseObjectLibrary = fToolkit.createButton(parent, Messages.SearchPathEditorGeneralPage_BrowseButton, SWT.PUSH);
		// Browse and Clear share listeners with other buttons, and those listeners use the event
		// source to tell which button was pressed.
		fBrowseObjectLibrary.addSelectionListener(getAddBrowseSelectionListener());
		fClearObjectLibrary = fToolkit.createButton(parent, Messages.SearchPathEditorGeneralPage_ClearButton, SWT.PUSH);
		fClearObjectLibrary.addSelectionListener(getClearSelectionListener());
	}
	
	private void createSourceLibraryControls(final Composite parent) {
		createLabel(fToolkit, parent, Messages.SearchPathEditorGeneralPage_SourceLibraryLabel, null);
		String innerText = Messages.SearchPathEditorGeneralPage_DefaultIProjectSourceLibrary;
		String libUuid = SearchPathUtils.getSourceLibraryUUID(fSearchPathWorkingCopy);
		if(libUuid != null && !libUuid.isEmpty()) {
			String libName = getLibraryName(libUuid);
			if(libName != null && !libName.isEmpty()) {
				innerText = libName;
			} else {
				innerText = Messages.SearchPathEditorGeneralPage_libraryMissing;
			}
		} else {
			fSearchPathWorkingCopy.getProperties().put("source.library.key", ""); //$NON-NLS-1$ //$NON-NLS-2$
		}
		fSourceLibrary = createText(fToolkit, parent, innerText, 3);
		fSourceLibrary.setEditable(false);
		fSourceLibrary.setEnabled(false);
		fBrowseSourceLibrary = fToolkit.createButton(parent, Messages.SearchPathEditorGeneralPage_BrowseButton, SWT.PUSH);
		fBrowseSourceLibrary.addSelectionListener(getAddBrowseSelectionListener());
		// The source Browse button is hidden, so on this page the source library can only be shown
		// or cleared; it is still created so that setButtonLayoutData can size it.
		fBrowseSourceLibrary.setVisible(false);
		fClearSourceLibrary = fToolkit.createButton(parent, Messages.SearchPathEditorGeneralPage_ClearButton, SWT.PUSH);
		fClearSourceLibrary.addSelectionListener(getClearSelectionListener());
	}
	
	/**
	 * Returns the library name for the given UUID.
	 * @param uuid the given UUID.
	 * @return the library's name corresponding to the UUID.
	 */
	private String getLibraryName(String uuid) {
		// Fetches only the name and archived properties. It returns the name, the name plus the
		// archived suffix, or null when nothing is found or the fetch throws a repository
		// exception. A NullPointerException gives the missing-library message, and a definition
		// that is not a resource definition (a ClassCastException) gives the invalid-library
		// message. Each call is a repository round trip on the calling thread.
		if(uuid != null && !uuid.isEmpty()) {
			IResourceDefinition lib = null;
			try {
				ISystemDefinitionModelClient client = ClientFactory.getSystemDefinitionModelClient(getTeamRepository());
				IResourceDefinitionHandle handle = (IResourceDefinitionHandle) IResourceDefinition.ITEM_TYPE.createItemHandle(
						UUID.valueOf(uuid), null);
				lib = (IResourceDefinition) client.fetchSystemDefinition(handle, 
						Arrays.asList(ISystemDefinition.NAME_PROPERTY, ISystemDefinition.ARCHIVED_PROPERTY), null);
				if(lib == null) {
					// Callers turn a null result into the missing-library message.
					return null;
				} else if(lib.isArchived()) {
					return lib.getName() + com.ibm.team.enterprise.systemdefinition.ui.nls.Messages.SystemDefinition_ARCHIVED_SUFFIX;
				}
				return lib.getName();
			} catch (TeamRepositoryException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
				return Messages.SearchPathEditorGeneralPage_libraryMissing;
			} catch (ClassCastException e) {
				return Messages.SearchPathEditorGeneralPage_ErrorNotAValidLibrary;
			}
		}
		// Reached for a null or empty UUID and after a repository exception.
		return null;
	}
	
	/**
	 * Creates the table viewer that displays the referenced libraries, with its buttons.
	 * 
	 * Sets initial input values.
	 * 
	 * @param parent the parent composite for the table viewer
	 */
	private void createSearchableDatasetTable(final Composite parent) {

		Table table = fToolkit.createTable(parent, SWT.V_SCROLL | SWT.MULTI | SWT.H_SCROLL
				| SWT.FULL_SELECTION);
		// Ten rows tall and spanning three columns, with the button column next to it.
		GridDataFactory.fillDefaults().hint(SWT.DEFAULT, table.getItemHeight() * 10).grab(true, false)
				.span(3, 1).applyTo(table);
		
		fTableViewer = new TableViewer(table);
		fTableViewer.setContentProvider(new SearchPathContentProvider());
		fTableViewer.setLabelProvider(new LibraryLabelProvider());
		
		// The provider copies this UUID list, so the working copy and the table list must both be
		// changed by the handlers that follow.
		fTableViewer.setInput(SearchPathUtils.getReferencedLibrariesUUIDs(fSearchPathWorkingCopy));
		
		final Composite buttonComposite = new Composite(parent, SWT.NONE);
		GridDataFactory.fillDefaults().applyTo(buttonComposite);
		GridLayoutFactory.fillDefaults().numColumns(1).applyTo(buttonComposite);

		fAddButton = fToolkit.createButton(buttonComposite, Messages.SystemDefinitionEditor_AddButton, SWT.PUSH);
		fAddButton.addSelectionListener(getAddBrowseSelectionListener());

		fRemoveButton = fToolkit.createButton(buttonComposite, Messages.SystemDefinitionEditor_RemoveButton, SWT.PUSH);
		// Starts disabled; the selection listener enables it once a row is selected.
		fRemoveButton.setEnabled(false);
		fRemoveButton.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent event) {
			}
			
			public void widgetSelected(SelectionEvent event) {
				ISelection selection = fTableViewer.getSelection();
				List<IStringHelper> path = fSearchPathWorkingCopy.getPath();
				List<String> libraryList = ((SearchPathContentProvider) fTableViewer.getContentProvider()).getPathList();
				// Each selected UUID is removed from the table list and from the working copy's
				// path. The contains check skips an entry that an earlier iteration has already
				// removed.
				for (Object selectionObject : ((StructuredSelection) selection).toList()) {
					if (selectionObject instanceof String) {
						String libraryObject = (String) selectionObject;
						if (libraryList.contains(libraryObject)) {
							libraryList.remove(libraryObject);
							SystemDefinitionUtil.remove(path, libraryObject);
						}
					}
				}

				updateButtonEnablement();
				
				setDirty(true);
				
				fTableViewer.refresh();
			}
		});
		
		fMoveUpButton = fToolkit.createButton(buttonComposite, Messages.SystemDefinitionEditor_UpButton, SWT.PUSH);
		fMoveUpButton.setEnabled(false);
		fMoveUpButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				// The moved entries are written back by moveEntries itself.
				moveEntries(true);
			}
		});

		fMoveDownButton = fToolkit.createButton(buttonComposite, Messages.SystemDefinitionEditor_DownButton, SWT.PUSH);
		fMoveDownButton.setEnabled(false);
		fMoveDownButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				moveEntries(false);
			}
		});
		
		// The selection and double-click listeners are attached only when the page is editable;
		// without them, selecting rows never enables Remove, Up or Down.
		if (isEditable()) {
			fTableViewer.addSelectionChangedListener(getSelectionChangedListener());
			fTableViewer.addOpenListener(getOpenListener());
		}
		// Must run last, because it measures and resizes the list buttons and both Browse buttons,
		// which must all exist by then.
		setButtonLayoutData();
	}

	/**
	 * Shared listener that refreshes the button state on every selection change.
	 */
	private ISelectionChangedListener fSearchableDatasetTableListener = new ISelectionChangedListener() {
		public void selectionChanged(SelectionChangedEvent event) {
			updateButtonEnablement();
		}
	};

	/**
	 * Allow subclasses to provide a listener for table viewer selection changes;
	 * this shared listener will be added to the table viewer if the client
	 * is not read-only.
	 * @return the shared listener for table viewer selection changes
	 */
	protected ISelectionChangedListener getSelectionChangedListener() {
		return fSearchableDatasetTableListener;
	}
	
	/**
	 * Move selected items up/down in the search path.
	 * @param up
	 */
	private void moveEntries(boolean up) {
		// Works on a fresh UUID list from the working copy, moves the selected entries one place,
		// writes the list back and resets the table input.
		IStructuredSelection selection = (IStructuredSelection)fTableViewer.getSelection();
		int offset = up ? -1 : 1;
		
		List<String> path = SearchPathUtils.getReferencedLibrariesUUIDs(fSearchPathWorkingCopy, true);
		
		final Object[] selectionArray = selection.toArray();
		
		// Moving up walks the selection from first to last, and moving down walks it from last to
		// first, so a contiguous block keeps its order. Example: with [A,B,C,D] and B and C
		// selected, Up gives [B,A,C,D] and then [B,C,A,D]; Down moves C first to give [A,B,D,C],
		// and then B to give [A,D,B,C].
		for(int i = up ? 0 : selectionArray.length - 1;
				up ? i < selectionArray.length : i >= 0; i = up ? i + 1 : i - 1) {
			String entry = (String)selectionArray[i];
			int index = path.indexOf(entry);
			if(index > -1) {
				path.remove(entry);
				if(index + offset > -1) {
					path.add(index + offset, entry);
				}
			}
		}

		// The working copy is updated first; the new input then makes the provider copy the new
		// order.
		SearchPathUtils.setReferencedLibrariesByUUIDs(fSearchPathWorkingCopy, path);
		fTableViewer.setInput(path);
		setDirty(true);
		updateButtonEnablement();
	}
	
	/**
	 * Clear and its text field are enabled only while the field shows something other than its
	 * default message, compared without regard to case. Up and Down depend on where the first
	 * selected row sits.
	 */
	private void updateButtonEnablement() {
		
		IStructuredSelection selection = (IStructuredSelection)fTableViewer.getSelection();
		
		fRemoveButton.setEnabled(!selection.isEmpty());
		fClearSourceLibrary.setEnabled(!fSourceLibrary.getText().equalsIgnoreCase(Messages.SearchPathEditorGeneralPage_DefaultIProjectSourceLibrary));
		fClearObjectLibrary.setEnabled(!fObjectLibrary.getText().equalsIgnoreCase(Messages.SearchPathEditorGeneralPage_DefaultIProjectObjectLibrary));
		fSourceLibrary.setEnabled(fClearSourceLibrary.getEnabled());
		fObjectLibrary.setEnabled(fClearObjectLibrary.getEnabled());
		
		if(!selection.isEmpty()) {
			int size = selection.size();

			List<String> libraryList = ((SearchPathContentProvider) fTableViewer.getContentProvider()).getPathList();
			// The elements are UUID strings, so toString gives the UUID itself.
			String library = selection.getFirstElement().toString();

			// if the selected item is on the top of the list, don't allow it to move up
			if (libraryList.indexOf(library) == 0) {
				fMoveUpButton.setEnabled(false);
			} else {
				fMoveUpButton.setEnabled(true);
			}
			// The index of the first selected row plus the selection size equals the list length
			// when a contiguous selection reaches the bottom. Example: in a list of 4 with rows 2
			// and 3 selected, 2+2=4, so Down is disabled.
			if (libraryList.indexOf(library) + size == libraryList.size()) {
				fMoveDownButton.setEnabled(false);
			} else {
				fMoveDownButton.setEnabled(true);
			}
		} else {
			fMoveDownButton.setEnabled(false);
			fMoveUpButton.setEnabled(false);
		}
	}

	/*
	 * @see AbstractSystemDefinitionEditorPage#validate()
	 */
	@Override
	public boolean validate() {
		// The page has no checks of its own, so it always reports valid and clears its error
		// indicator.
		boolean isValid = true;
		
		setPageErrorIndicator(!isValid);
		return isValid;
	}

	/*
	 * @see AbstractSystemDefinitionEditorPage#getToolkit()
	 */
	@Override
	protected FormToolkit getToolkit() {
		return this.fToolkit;
	}

	/**
	 * @return open open listener for double clicking on a definition
	 */
	protected IOpenListener getOpenListener() {
		// A double-click on a single row fetches that library's full definition and opens its
		// editor.
		return new IOpenListener() {
			// Shared between open and the fetch job, which writes the fetched definition here.
			IResourceDefinition resource = null;

			public void open(OpenEvent event) {
				IStructuredSelection selection = (IStructuredSelection) fTableViewer.getSelection();
				if (selection.size() == 1) {
					Object selectionObject = ((StructuredSelection) selection).getFirstElement();

					if (selectionObject instanceof String) {
						try {
							// Reset before each fetch so that a definition from an earlier
							// double-click cannot be opened again after a failed fetch.
							resource = null;
							fetchResourceDefinition((String) selectionObject);
							if (resource != null) {
								EditSystemDefinitionActionDelegate.run(resource, resource.getProjectArea(), getSite().getPage(), true, true);
							}
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						}
					}
				}
			}

			// Schedules a job and joins it, so the calling thread waits until the fetch ends. Any
			// error leaves resource null, and then no editor opens.
			private void fetchResourceDefinition(final String resourceUUID) {
				Job fetchResourceEditorJob = new Job(Messages.LanguageDefinitionEditorGeneralPage_FetchResourceJob) {
					protected IStatus run(IProgressMonitor monitor) {
						ISystemDefinitionModelClient client = ClientFactory.getSystemDefinitionModelClient(getTeamRepository());

						try {
							resource = (IResourceDefinition) client.findSystemDefinitionComplete(resourceUUID, null,
									IIBMiResourceDefinition.ITEM_TYPE, monitor);
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						} catch (TeamRepositoryException e) {
							e.printStackTrace();
						}

						return Status.OK_STATUS;
					}
				};
				fetchResourceEditorJob.schedule();
				
				try {
					fetchResourceEditorJob.join();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		};
	}
	
	/**
	 * One listener serves Add, object Browse and source Browse. The event source chooses the
	 * dialog's filter and title and decides where the chosen definitions go.
	 */
	private SelectionListener getAddBrowseSelectionListener() {
		return new SelectionListener() {
			
			public void widgetDefaultSelected(SelectionEvent event) {	
			}

			/* (non-Javadoc)
			 * @see org.eclipse.swt.events.SelectionListener#widgetSelected(org.eclipse.swt.events.SelectionEvent)
			 */
			@SuppressWarnings("unchecked")
			public void widgetSelected(SelectionEvent event) {
				try {
					Object eventSource = event.getSource();

					List<String> currentList = ((SearchPathContentProvider) fTableViewer.getContentProvider()).getPathList();

					ResourceDefinitionSelectionDialog dialog;
					// The Browse buttons use the filter that hides only archived libraries; Add
					// uses the filter that also hides libraries already referenced.
					if( eventSource == fBrowseObjectLibrary || eventSource == fBrowseSourceLibrary) {
						dialog = new ResourceDefinitionSelectionDialog(getSite().getShell(), getTeamRepository(),
								 null, 
								 objectOrSourceLibrariesFilter, false);
						dialog.setTitle(Messages.SearchPathEditorGeneralPage_SelectLibraryTitle);
					} else {
						dialog = new ResourceDefinitionSelectionDialog(getSite().getShell(), getTeamRepository(),
								 null,
								 referencedLibrariesFilter, true);
						dialog.setTitle(Messages.SearchPathEditorGeneralPage_SelectLibrariesDialogTitle);
					}
				
					if (dialog.open() == Window.OK) {
						Object[] dialogResult = dialog.getSelectedSystemDefinitions();
						
						// Each chosen definition's UUID goes to the table list and, wrapped in a
						// string helper, to the working copy's path. Nothing is added while the
						// provider has had no input.
						if (eventSource == fAddButton) {
							if (currentList != null) {
								for(Object definition : dialogResult) {
									if(definition instanceof IResourceDefinition) {
										IStringHelper helper = ModelFactory.eINSTANCE.createStringHelper();
										helper.setValue(((IResourceDefinition)definition).getItemId().getUuidValue());
										currentList.add(helper.getValue());
										fSearchPathWorkingCopy.getPath().add(helper);
									}
								}
							}
							fTableViewer.refresh();
						} else if( eventSource == fBrowseObjectLibrary) {
							// Only the first chosen definition is used.
							if(dialogResult.length != 0) {
								IResourceDefinition library = (IResourceDefinition)dialogResult[0];
								if (null != library) {
									fObjectLibrary.setText(library.getName());
									SearchPathUtils.setObjectLibrary(fSearchPathWorkingCopy, library);
								}
							}
						} else if( eventSource == fBrowseSourceLibrary) {
							if(dialogResult.length != 0) {
								IResourceDefinition library = (IResourceDefinition)dialogResult[0];
								if (null != library) {
									fSourceLibrary.setText(library.getName());
									SearchPathUtils.setSourceLibrary(fSearchPathWorkingCopy, library);
								}
							}
						}
						
						// Run after any confirmed dialog, so that a newly set library name enables
						// its Clear button and field; the page is marked dirty even if nothing was
						// added.
						updateButtonEnablement();
						setDirty(true);
					}
				} catch (TeamRepositoryException e) {
				}
			}
		};
	}
	
	/**
	 * Shared by both Clear buttons. It puts the default message back in the field and passes null
	 * to the library setter; updateButtonEnablement then sees the default text and disables that
	 * Clear button and field.
	 */
	private SelectionListener getClearSelectionListener() {
		return new SelectionAdapter() {
			/* (non-Javadoc)
			 * @see org.eclipse.swt.events.SelectionListener#widgetSelected(org.eclipse.swt.events.SelectionEvent)
			 */
			public void widgetSelected(SelectionEvent event) {
				if( event.getSource() == fClearSourceLibrary) {
					fSourceLibrary.setText(Messages.SearchPathEditorGeneralPage_DefaultIProjectSourceLibrary);
					SearchPathUtils.setSourceLibrary(fSearchPathWorkingCopy, null);
				} else if(event.getSource() == fClearObjectLibrary) {
					fObjectLibrary.setText(Messages.SearchPathEditorGeneralPage_DefaultIProjectObjectLibrary);
					SearchPathUtils.setObjectLibrary(fSearchPathWorkingCopy, null);
				}
				setDirty(true);
				updateButtonEnablement();
			}
		};
	}
	
	//Set all the same length to longest button text
	private void setButtonLayoutData() {
		GC gc = new GC(fAddButton);
		gc.setFont(fAddButton.getFont());
		FontMetrics fontMetrics = gc.getFontMetrics();
		// The GC holds a native resource, so it is disposed as soon as the font metrics have been
		// read.
		gc.dispose();

		int maxWidth = Dialog.convertHorizontalDLUsToPixels(fontMetrics,61) ;
		Point minSize = fAddButton.computeSize(SWT.DEFAULT, SWT.DEFAULT, true);
		maxWidth = Math.max( maxWidth, minSize.x);
		minSize = fRemoveButton.computeSize(SWT.DEFAULT, SWT.DEFAULT, true);
		maxWidth = Math.max( maxWidth, minSize.x);
		minSize = fMoveUpButton.computeSize(SWT.DEFAULT, SWT.DEFAULT, true);
		maxWidth = Math.max( maxWidth, minSize.x);
		minSize = fMoveDownButton.computeSize(SWT.DEFAULT, SWT.DEFAULT, true);			
		maxWidth = Math.max( maxWidth, minSize.x);
		minSize = fBrowseObjectLibrary.computeSize(SWT.DEFAULT, SWT.DEFAULT, true);			
		maxWidth = Math.max( maxWidth, minSize.x);
		
		// Each button gets its own GridData object, because SWT layout data must not be shared
		// between controls; the source Browse button gets the width without being measured.
		GridData gridData = new GridData(GridData.HORIZONTAL_ALIGN_END);
		gridData.widthHint = maxWidth;
		fAddButton.setLayoutData(gridData);

		gridData = new GridData(GridData.HORIZONTAL_ALIGN_END);
		gridData.widthHint = maxWidth;
		fRemoveButton.setLayoutData(gridData);

		gridData = new GridData(GridData.HORIZONTAL_ALIGN_END);
		gridData.widthHint = maxWidth;
		fMoveUpButton.setLayoutData(gridData);

		gridData = new GridData(GridData.HORIZONTAL_ALIGN_END);
		gridData.widthHint = maxWidth;
		fMoveDownButton.setLayoutData(gridData);
		
		gridData = new GridData(GridData.HORIZONTAL_ALIGN_END);
		gridData.widthHint = maxWidth;
		fBrowseObjectLibrary.setLayoutData(gridData);
		
		gridData = new GridData(GridData.HORIZONTAL_ALIGN_END);
		gridData.widthHint = maxWidth;
		fBrowseSourceLibrary.setLayoutData(gridData);
	}
	
	@Override
	protected String getContextHelpId() {
		// Used by createContent to register the page with the workbench help system.
		return "com.ibm.team.build.ui.editor_searchPath"; //$NON-NLS-1$
	}
}
