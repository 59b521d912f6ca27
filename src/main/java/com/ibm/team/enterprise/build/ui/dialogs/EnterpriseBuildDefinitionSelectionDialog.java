package com.ibm.team.enterprise.build.ui.dialogs;

import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.internal.ui.dialogs.definitions.BuildDefinitionSelectionDialog;
import com.ibm.team.enterprise.internal.build.ui.nls.Messages;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;

import java.util.ArrayList;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * Build Definition dialog that adds the updated build properties as radio buttons
 *
 */
@SuppressWarnings("restriction")
public class EnterpriseBuildDefinitionSelectionDialog extends BuildDefinitionSelectionDialog {
	
	private IProcessAreaHandle fProcessArea = null;
	private ITeamRepository fRepository = null;
	private Button fShowAllItemsButton;
	private Button fShowSubSetItemsButton;
	/**
	 * This holds the first non-empty build-definition array passed to setListElements. It is kept
	 * as the full list that both radio choices filter.
	 */
	private Object[] fElements = null;
	private boolean fShowRepository = false;

	/**
	 * Constructor for this dialog.  ProcessArea is used to provide context on the associated process area for the build definition.
	 * @param parent parent shell
	 * @param isMultiSelectAllowed multi select allowed.
	 * @param processArea the Process Area
	 */
	public EnterpriseBuildDefinitionSelectionDialog(Shell parent, boolean isMultiSelectAllowed, IProcessAreaHandle processArea) {
		super(parent, isMultiSelectAllowed);
		fProcessArea = processArea;
	}

	/**
	 * Constructor for this dialog.  Repository is used to provide context on the build definition.
	 * @param parent parent shell
	 * @param isMultiSelectAllowed multi select allowed.
	 * @param repository the repository
	 */
	public EnterpriseBuildDefinitionSelectionDialog(Shell parent, boolean isMultiSelectAllowed, ITeamRepository repository) {
		super(parent, isMultiSelectAllowed);
		fRepository = repository;
	}

	/**
	 * Constructor for this dialog.  ProcessArea is used to provide context on the associated process area for the build definition.
	 * @param parent parent shell
	 * @param title title of dialog.
	 * @param message message displayed in dialog.
	 * @param isMultiSelectAllowed multi select allowed.
	 * @param showRepository show repository in label.
	 * @param processArea the Process Area
	 */
	public EnterpriseBuildDefinitionSelectionDialog(Shell parent, String title, String message, boolean isMultiSelectAllowed, boolean showRepository, IProcessAreaHandle processArea) {
		super(parent, title, message, isMultiSelectAllowed, showRepository);
		fProcessArea = processArea;
		fShowRepository = showRepository;
	}
	
	@Override
	protected final Control createDialogArea(Composite parentComposite) {
		Composite composite = (Composite)super.createDialogArea(parentComposite);

		// Add Build Properties (showing radio selections)
		if (fProcessArea != null || fRepository != null) {
			// The layout is reset so the new radio row and the inherited controls share one grid.
			GridLayoutFactory.swtDefaults().applyTo(composite);
			GridDataFactory.createFrom(GridDataFactory.fillDefaults().grab(true, true).create()).applyTo(composite);

			createRadioButtonBar(composite);
		 			  
			if (fProcessArea  != null) {
				fFilteredList.setLabelProvider(new EnterpriseBuildDefinitionLabelProvider(fShowRepository, fProcessArea));
			} else {
				fFilteredList.setLabelProvider(new EnterpriseBuildDefinitionLabelProvider(fShowRepository, fRepository));
			}
			((EnterpriseBuildDefinitionLabelProvider)fFilteredList.getLabelProvider()).setShowProjectArea(fShowAllItemsButton.getSelection());
			
		}

		return composite;
	}
	
	/**
	 * Add the label controls
	 * 
	 * @param parent the parent composite
	 */
	private void createRadioButtonBar(Composite parent) {
		Composite composite = new Composite(parent, 4);
		final int defaultMargin = 4;
		// Two equal-width columns, one per radio button.
		GridLayoutFactory.fillDefaults().numColumns(2).margins(defaultMargin, defaultMargin).equalWidth(true).applyTo(composite);
		GridDataFactory.fillDefaults().applyTo(composite); 	

		fShowSubSetItemsButton = createRadioButton(composite, 
				Messages.EnterpriseBuildDefinitionSelectionDialog_SHOW_BUILD_DEFINITIONS_IN_PROJECT_AREA, getShowListener(), fProcessArea != null);
		fShowAllItemsButton = createRadioButton(composite,
				Messages.EnterpriseBuildDefinitionSelectionDialog_SHOW_ALL_BUILD_DEFINITIONS, getShowListener(), fProcessArea == null);
	}	
	
	/**
	 * Create the radio button
	 * 
	 * @param parent parent composite
	 * @param text label
	 * @param adapter selection adapter
	 * @param isSelected default selection
	 * @return the radio button
	 */
	private Button createRadioButton(Composite parent, String text, SelectionAdapter adapter, boolean isSelected) {
		Button newButton =  new Button(parent,SWT.RADIO);
		newButton.setText(text);
		newButton.addSelectionListener(adapter);
		newButton.setSelection(isSelected);
		
		GridDataFactory.fillDefaults().grab(true, false).align(SWT.BEGINNING, SWT.FILL).applyTo(newButton);
		
		return newButton;
	}
	
	/**
	 * Creates the selection adapter object to change the displayed list depending on the selected radio button.
	 * 
	 * @return SelectionAdapter the adapter to use.
	 */
	private SelectionAdapter getShowListener() {
		return new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Radio deselection also fires, so only the newly selected button acts. Nothing
				// happens until elements are stored, or when there is no process area.
				if(((Button)e.widget).getSelection() && fElements != null && fProcessArea != null) {
					if (e.widget == fShowSubSetItemsButton) {
						((EnterpriseBuildDefinitionLabelProvider)fFilteredList.getLabelProvider()).setShowProjectArea(false);
					} else {
						((EnterpriseBuildDefinitionLabelProvider)fFilteredList.getLabelProvider()).setShowProjectArea(true);
					}
					// This re-filters from the stored array and dispatches to any subclass
					// override of setListElements.
					setListElements(fElements);
				}
			}
		};
	}
	
	@Override
	public void setListElements(Object[] elements) {
		// The list is captured only once. Once fElements is set, later arrays are ignored and the
		// stored one is filtered and shown again.
		if (fElements == null && elements != null && elements.length != 0 && (elements[0] instanceof IBuildDefinition)) {
			fElements = elements;
		}
		
		if (fElements != null) {
			super.setListElements(getSelectedList());
		} else {
			super.setListElements(elements);
		}
	}

	/**
	 * Based on the selected button, get the list to associate with the label provider.
	 * 
	 * @return Object[] List of default elements
	 */
	private Object[] getSelectedList() {
		// In subset mode, only definitions owned directly by a project area with the same item id
		// as fProcessArea are kept. Definitions owned by a team area are left out.
		if (fShowSubSetItemsButton != null && fShowSubSetItemsButton.getSelection()) {
			ArrayList<Object> subsetElements = new ArrayList<Object> ();
			for(Object buildDef : fElements) {
				if (buildDef instanceof IBuildDefinition && 
				   (((IBuildDefinition)buildDef).getProcessArea() instanceof IProjectAreaHandle) && 
				   ((IBuildDefinition)buildDef).getProcessArea().getItemId().equals(fProcessArea.getItemId())){
					subsetElements.add(buildDef);
				}
			}
			return (Object[]) subsetElements.toArray();
		}
		return fElements;
	}
}
