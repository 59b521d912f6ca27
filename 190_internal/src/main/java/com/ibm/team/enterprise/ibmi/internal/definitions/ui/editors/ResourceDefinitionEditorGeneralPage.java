/*
 * Builds the general form section of a resource definition editor page and binds its widgets to an
 * IIBMiResourceDefinition working copy. setWorkingCopy must supply a definition before
 * createContent, because building the section reads the usage type, name, description and
 * non-impacting flag from it. The name, description and checkbox listeners write edits straight
 * back into that working copy and mark the page dirty. validate checks the library name text
 * against rules that differ by usage type. Each rule adds or removes its own keyed error message
 * on the name field, and the combined result sets the page error indicator.
 */
package com.ibm.team.enterprise.ibmi.internal.definitions.ui.editors;

import com.ibm.team.enterprise.systemdefinition.common.model.IIBMiResourceDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinition;
import com.ibm.teami.filesystem.common.validators.IBMiLibraryValidator;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

/**
 * This class is the general page for a ResourceDefinitionEditor. It handles either a Target
 * Library definition or an Existing Library definition.
 */

public class ResourceDefinitionEditorGeneralPage extends AbstractSystemDefinitionEditorPage {
	
	// Working copy of the system definition.
	private IIBMiResourceDefinition fResourceDefWorkingCopy;

	// Page elements.
	private FormToolkit fToolkit;
	private Composite fParent;
	private Section fGeneralSection;
	private Text fDescriptionText;
	/**
	 * Limited to 10 characters for usage type 1 and 9 otherwise; every change runs validate and
	 * updates the resource name.
	 */
	private Text fLibraryNameText;
	private Label fLibraryNameLabel;
	private Button fNonImpactingCheckbox;

	
    public ResourceDefinitionEditorGeneralPage(String elementId, String title) {
		super(elementId, title);
	}

	@Override
	public void setWorkingCopy(ISystemDefinition item) {
		// Items of any other type, including null, are ignored, and the previous working copy
		// stays in place.
		if (item instanceof IIBMiResourceDefinition) {
			fResourceDefWorkingCopy = (IIBMiResourceDefinition) item;
		}
	}


	@Override
    public void createContent(Composite parent, FormToolkit toolkit) {

        fToolkit = toolkit;
        fParent = parent;

        FormLayout formLayout = new FormLayout();
        parent.setLayout(formLayout);

        createGeneralSection(parent);

     // Associate the help context with the general page.
        PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, getContextHelpId());   
}
	

	private void createGeneralSection(Composite parent) {
		fGeneralSection = fToolkit.createSection(parent, Section.TITLE_BAR | Section.DESCRIPTION);
		// Archived definitions get a disabled section, so none of its widgets can be edited. Later
		// lines read the working copy without a null check, so a definition must already be set.
		if (fResourceDefWorkingCopy != null && fResourceDefWorkingCopy.isArchived()) {
			this.fGeneralSection.setEnabled(false);
		}
		FormData fd = new FormData();
		// The section sits 10 pixels from the top and left edges, and its right edge is attached
		// at 50% of the parent's width.
		fd.top = new FormAttachment(0, 10);
		fd.left = new FormAttachment(0, 10);
		fd.right = new FormAttachment(50);
		this.fGeneralSection.setLayoutData(fd);

		fGeneralSection.setLayout(new GridLayout(1, false));
		this.fGeneralSection.setText(Messages.SystemDefinitionEditor_General); 
		
		// usage type 1 is an existing library
		if (fResourceDefWorkingCopy.getUsageType() == 1){
			this.fGeneralSection.setDescription(Messages.ResourceDefinitionEditorGeneralPage_GeneralDescriptionExistingLibrary); 
		} else {
			this.fGeneralSection.setDescription(Messages.ResourceDefinitionEditorGeneralPage_GeneralDescriptionTargetLibrary); 
		}


		Composite client = fToolkit.createComposite(this.fGeneralSection);
		client.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		// Four columns: labels take the first column, the text fields span the remaining three,
		// and the checkbox spans all four.
		client.setLayout(new GridLayout(4, false));
		this.fGeneralSection.setClient(client);

		fLibraryNameLabel = createLabel(fToolkit, client, 
				Messages.ResourceDefinitionEditorGeneralPage_LibraryNameLabel, Messages.ResourceDefinitionEditorGeneralPage_LibraryNameDescription); 
		fLibraryNameText = createText(fToolkit, client, fResourceDefWorkingCopy.getResourceName(), 3);
		if (fResourceDefWorkingCopy.getUsageType() == 1){		
			fLibraryNameText.setTextLimit(10);
		} else {
			fLibraryNameText.setTextLimit(9);
		}
		fLibraryNameText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				// validate reads only the text field, so running it before the working copy is
				// updated does not change its result.
				validate();
				// Unquoted names are stored trimmed and upper-cased, so " mylib " becomes "MYLIB".
				// A name containing a double quote is only trimmed and keeps its case.
				if (fLibraryNameText.getText().indexOf('"') < 0){
					fResourceDefWorkingCopy.setResourceName(fLibraryNameText.getText().toUpperCase().trim());
				} else {
					fResourceDefWorkingCopy.setResourceName(fLibraryNameText.getText().trim());
				}
				setDirty(true);
			}
		});

		Label lbl = fToolkit.createLabel(client, Messages.SystemDefinitionEditor_DescriptionText);
		GridData gd = new GridData();
		gd.verticalAlignment = SWT.TOP;
		lbl.setLayoutData(gd);

		this.fDescriptionText = fToolkit.createText(client, fResourceDefWorkingCopy.getDescription(), SWT.MULTI | SWT.WRAP
				| SWT.V_SCROLL | SWT.BORDER);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		// The description box is 60 pixels high with a 200-pixel width hint and fills the three
		// columns beside its label.
		gd.heightHint = 60;
		gd.widthHint = 200;
		gd.horizontalSpan = 3;
		this.fDescriptionText.setLayoutData(gd);
		this.fDescriptionText.addModifyListener(new ModifyListener() {

			public void modifyText(ModifyEvent e) {
				// The working copy stores the trimmed text, while the field keeps what was typed.
				fResourceDefWorkingCopy.setDescription(fDescriptionText.getText().trim());
				setDirty(true);
			}
		});

		// non-impact setting
		this.fNonImpactingCheckbox = fToolkit.createButton(client, Messages.SystemDefinitionEditorPage_NON_IMPACT_LABEL, SWT.CHECK);
		this.fNonImpactingCheckbox.setToolTipText(Messages.SystemDefinitionEditorPage_NON_IMPACT_DESCRIPTION);
		GridDataFactory.fillDefaults().span(4, 1).grab(true, false).applyTo(this.fNonImpactingCheckbox);
		this.fNonImpactingCheckbox.setSelection(fResourceDefWorkingCopy.isNonImpacting());
		this.fNonImpactingCheckbox.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				fResourceDefWorkingCopy.setNonImpacting(fNonImpactingCheckbox.getSelection());
				setDirty(true);
			}
		});
	}

    @Override
    public boolean validate() {

        boolean isValid = true;
        // Trimmed the same way the listener does before storing the name. fLibraryNameText must
        // exist, so this method only works after createContent.
        String proposedName = fLibraryNameText.getText().trim();

        // The empty-name rule applies to every usage type. Each rule uses its own message key, so
        // messages are added and removed independently.
        if (proposedName.equals("")) { //$NON-NLS-1$
            isValid = false;
            String errorMessage = Messages.ResourceDefinitionEditorGeneralPage_ErrorNoLibraryName;
            addErrorMessage("ResourceDefinitionNoLibraryName", errorMessage, fLibraryNameText); //$NON-NLS-1$
        } else {
            removeErrorMessage("ResourceDefinitionNoLibraryName", fLibraryNameText); //$NON-NLS-1$
        }

        // For usage types other than 0 and 1, only the empty-name rule applies.
        if (fResourceDefWorkingCopy.getUsageType() == 1) {
            // Test against the specification for what constitutes a valid IBMi Library name
            // (length > zero and containing only allowed characters).
            if (!proposedName.isEmpty() && !IBMiLibraryValidator.isValidLibraryName(proposedName)) {
                isValid = false;
                String errorMessage = NLS
                        .bind(Messages.ResourceDefinitionEditorGeneralPage_ErrorLibraryNameNonConformance, proposedName);
                addErrorMessage("ResourceDefinitionInvalidIBMiLibraryName", errorMessage, fLibraryNameText); //$NON-NLS-1$
            } else {
                removeErrorMessage("ResourceDefinitionInvalidIBMiLibraryName", fLibraryNameText); //$NON-NLS-1$
            }
        } else if (fResourceDefWorkingCopy.getUsageType() == 0) {
            // two kinds of library names for target libraries: plain and quoted
            String msg = null;
            // For example, MYLIB" has one quote as its last character and passes. MY"LIB and
            // "MYLIB" both fail the location rule: the first because the quote is not last, the
            // second because it has two quotes.
            if (proposedName.indexOf('"') > -1) {
                // quoted variation; the only quote must be the last character
                if (!proposedName.endsWith("\"") || (proposedName.indexOf('"') != proposedName.lastIndexOf('"'))) {
                    isValid = false;
                    msg = Messages.ResourceDefinitionEditorGeneralPage_WRONG_QUOTE_LOCATION;
                    addErrorMessage("ResourceDefinitionInvalidQuoteLocation", msg, fLibraryNameText); //$NON-NLS-1$
                } else {
                    removeErrorMessage("ResourceDefinitionInvalidQuoteLocation", fLibraryNameText); //$NON-NLS-1$
                }
                // Only names ending in a quote are checked here: the trailing quote is stripped,
                // and the rest must not contain ', ? or *.
                if (proposedName.endsWith("\"")
                        && IBMiLibraryValidator.containsBadCharacters(
                                proposedName.substring(0, proposedName.length() - 1), new StringBuffer("'?*"), 0)) { //$NON-NLS-1$
                    isValid = false;
                    msg = Messages.ResourceDefinitionEditorGeneralPage_INVALID_CHARACTERS_QUOTED;
                    addErrorMessage("ResourceDefinitionInvalidIBMiQuotedLibraryName", msg, fLibraryNameText); //$NON-NLS-1$
                } else {
                    removeErrorMessage("ResourceDefinitionInvalidIBMiQuotedLibraryName", fLibraryNameText); //$NON-NLS-1$
                }
                // Clears the unquoted-name message, so a name that changes from plain to quoted
                // keeps no stale error.
                removeErrorMessage("ResourceDefinitionInvalidIBMiLibraryNameSuffix", fLibraryNameText); //$NON-NLS-1$
            } else {
                // suffixed variation
                if (!IBMiLibraryValidator
                        .onlyContains(proposedName, IBMiLibraryValidator.VALIDCHARS_ENDPOS, 0)) {
                    isValid = false;
                    msg = Messages.ResourceDefinitionEditorGeneralPage_INVALID_CHARACTERS;
                    addErrorMessage("ResourceDefinitionInvalidIBMiLibraryNameSuffix", msg, fLibraryNameText); //$NON-NLS-1$
                } else {
                    removeErrorMessage("ResourceDefinitionInvalidIBMiLibraryNameSuffix", fLibraryNameText); //$NON-NLS-1$
                }
                // Clears both quoted-name messages, so a name that changes from quoted to plain
                // keeps no stale error.
                removeErrorMessage("ResourceDefinitionInvalidQuoteLocation", fLibraryNameText); //$NON-NLS-1$
                removeErrorMessage("ResourceDefinitionInvalidIBMiQuotedLibraryName", fLibraryNameText); //$NON-NLS-1$
            }
        }

        // The indicator reflects every rule checked on this pass.
        setPageErrorIndicator(!isValid);

        return isValid;
    }

	@Override
	protected FormToolkit getToolkit() {
		return this.fToolkit;
	}

	@Override
	protected String getContextHelpId() {
		// Help context is chosen by usage type, so a working copy must be set before this is
		// called.
		if(fResourceDefWorkingCopy.getUsageType() == 1){
        return "com.ibm.team.build.ui.editor_existinglibraryDefinition"; //$NON-NLS-1$
		} else {
			return "com.ibm.team.build.ui.editor_targetlibraryDefinition"; //$NON-NLS-1$
		}
		}



}
