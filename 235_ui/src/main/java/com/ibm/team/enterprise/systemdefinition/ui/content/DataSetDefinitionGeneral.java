/*
 * Builds the General section of the data set definition editor and binds each of its widgets to
 * the shared DataSetDefinitionCommon object. createContent hands off to createGeneralSection,
 * which creates the titled section and a two-column client, then adds the optional name row, the
 * description, the usage radio buttons, the data set and member names, and three checkboxes. Each
 * widget is stored on common so other code can reach it. Each listener writes the trimmed text or
 * the selection back into common.dataSetDefinition and marks the editor dirty. The enablement
 * updates run last, once every widget holds its initial value.
 */
package com.ibm.team.enterprise.systemdefinition.ui.content;

import com.ibm.team.enterprise.systemdefinition.ui.nls.Messages;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.ui.forms.widgets.ExpandableComposite;
import org.eclipse.ui.forms.widgets.Section;

/**
 * Populates the General data set definition details.
 *
 */
public class DataSetDefinitionGeneral extends AbstractContentSection {

	/**
	 * Shared state for the data set definition editor; this section reads the toolkit, the model
	 * and the flags from it and writes its widget references back into it.
	 */
	DataSetDefinitionCommon common;

	public DataSetDefinitionGeneral(DataSetDefinitionCommon common) {
		this.common = common;
	}

	@Override
	public void createContent(Composite parent) {
		createGeneralSection(parent);
	}

	/**
	 * The section lives on the shared object, not on this instance, and is only assigned by
	 * createGeneralSection.
	 */
	public final Section getSection() {
		return common.generalSection;
	}

	/**
	 * This function will create general section
	 *
	 * @param parent
	 *            parent composite to insert section widget.
	 */
	protected void createGeneralSection(Composite parent) {
		// Create General section
		common.generalSection = common.toolkit.createSection(parent,
				ExpandableComposite.TITLE_BAR);
		common.generalSection.setLayout(new GridLayout(1, false));
		common.generalSection
				.setText(Messages.DataSetDefinitionContent_GENERAL_HEADER);
		// An archived definition gets a disabled section, so none of its child widgets accept
		// input. The null check guards only this test, because later lines call dataSetDefinition
		// without one.
		if (common.dataSetDefinition != null
				&& common.dataSetDefinition.isArchived()) {
			common.generalSection.setEnabled(false);
		}
		// Create data composite to place widgets
		Composite composite = common.toolkit.createComposite(common.generalSection);
		// Two columns hold a label and its control, so each createLabel/createText pair fills one
		// row, while the checkboxes span both columns.
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		composite.setLayout(new GridLayout(2, false));
		common.generalSection.setClient(composite);

		// When addName is false, nameLabel and name are not assigned here, so code using them on
		// common must allow for that.
		if (common.addName) {
			common.nameLabel = createLabel(common.toolkit, composite,
					Messages.DataSetDefinitionContent_NAME_LABEL,
					Messages.DataSetDefinitionContent_NAME_TOOLTIP);
			// Name field, disabled on request
			common.name = createText(common.toolkit, composite,
					common.dataSetDefinition.getName(), 1);
			common.name.addModifyListener(new ModifyListener() {
				@Override
				public void modifyText(ModifyEvent e) {
					// The model is updated on every keystroke with the trimmed text, so leading or
					// trailing spaces stay in the box but never reach the model.
					common.dataSetDefinition.setName(common.name.getText().trim());
					common.setDirty(true);
				}
			});
			// addNameDisabled only matters when addName is true, since no name field exists
			// otherwise.
			if (common.addNameDisabled) {
				common.name.setEnabled(false);
			}
		}

		common.descriptionLabel = createLabel(common.toolkit, composite,
				Messages.DataSetDefinitionContent_DESCRIPTION_LABEL,
				Messages.DataSetDefinitionContent_DESCRIPTION_TOOLTIP);
		common.descriptionLabel
				.setLayoutData(new GridData(SWT.CENTER));
		common.description = common.toolkit.createText(composite,
				common.dataSetDefinition.getDescription(), SWT.MULTI | SWT.WRAP
						| SWT.BORDER | SWT.V_SCROLL);
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		// A fixed 60-pixel height and the shared width hint keep the multi-line box from
		// collapsing to one line inside the grabbing cell.
		gridData.heightHint = 60;
		gridData.widthHint = common.widthHint;
		common.description.setLayoutData(gridData);
		common.description.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				common.dataSetDefinition.setDescription(common.description.getText().trim());
				common.setDirty(true);
			}
		});

		// Data Definition usage button
		createUsageButtons(composite);

		// The usage buttons are built before this field, so common.existingDataset already exists
		// when the dsName listener reads it on the first edit.
		common.dsNameLabel = createLabel(common.toolkit, composite,
				Messages.DataSetDefinitionContent_DATA_SET_NAME_LABEL,
				Messages.DataSetDefinitionContent_DATA_SET_NAME_TOOLTIP);
		common.dsName = createText(common.toolkit, composite,
				common.dataSetDefinition.getDsName(), 1);
		common.dsName.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				// The text reaches the model only when validateDataSetName returns true. An
				// invalid name stays in the box while the model keeps the last valid one, yet the
				// editor is still marked dirty below.
				if (common.validateDataSetName()) {
					common.dataSetDefinition.setDsName(common
							.dsName.getText().trim());
				}

				// Check to see if the user has entered the special dataset file
				// name for null file
				if (common.existingDataset.getSelection()
						&& "NULLFILE".equals(common.dsName.getText().trim())) { //$NON-NLS-1$
					// enable those controls that need to be enabled
					common.enableBlkLreclElements(true);
				}
				common.setDirty(true);
			}
		});

		common.memberNameLabel = createLabel(common.toolkit, composite,
				Messages.DataSetDefinitionContent_DATA_SET_MEMBER_LABEL,
				Messages.DataSetDefinitionContent_DATA_SET_MEMBER_TOOLTIP);
		common.memberName = createText(common.toolkit, composite,
				common.dataSetDefinition.getDsMember(), 1);
		common.memberName.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				// Both validation results are ignored here, so the member name is stored even when
				// validation fails. The data set name is checked again because its validity can
				// depend on the member.
				common.validateMemberName();
				common.validateDataSetName(); // In case user changed the member
												// and didn't clear the dsname
				common.dataSetDefinition.setDsMember(common.memberName.getText()
						.trim());
				common.setDirty(true);
			}
		});

		// Prefix data set name
		common.prefixedDataset = common.toolkit.createButton(
				composite,
				Messages.DataSetDefinitionContent_PREFIX_DATA_SET_NAME_LABEL,
				SWT.CHECK);
		// Spanning both columns gives each checkbox a full row of its own instead of pairing it
		// with the next control.
		GridDataFactory.fillDefaults().span(2, 1).grab(true, false)
				.applyTo(common.prefixedDataset);
		common.prefixedDataset
				.setToolTipText(Messages.DataSetDefinitionContent_PREFIX_DATA_SET_NAME_TOOLTIP);
		common.prefixedDataset.setSelection(common.dataSetDefinition
				.isPrefixDSN());
		common.prefixedDataset.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				common.dataSetDefinition.setPrefixDSN(common.prefixedDataset
						.getSelection());
				common.validateDataSetName(); // In case user changed
												// "prefix DSN" checkbox
												// and didn't update
												// dsName
				common.setDirty(true);
			}
		});

		// Compact dataset
		common.compactDataset = common.toolkit.createButton(composite,
				Messages.DataSetDefinitionContent_COMPACT_LABEL, SWT.CHECK);
		GridDataFactory.fillDefaults().span(2, 1).grab(true, false)
				.applyTo(common.compactDataset);
		common.compactDataset
				.setToolTipText(Messages.DataSetDefinitionContent_COMPACT_TOOLTIP);
		common.compactDataset.setSelection(common.dataSetDefinition
				.isCompact());
		common.compactDataset.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				common.dataSetDefinition.setCompact(common.compactDataset
						.getSelection());
				common.setDirty(true);
			}
		});

		// Non impacting
		common.nonImpacting = common.toolkit.createButton(composite,
				Messages.SystemDefinitionEditorPage_NON_IMPACT_LABEL, SWT.CHECK);
		GridDataFactory.fillDefaults().span(2, 1).grab(true, false)
				.applyTo(common.nonImpacting);
		common.nonImpacting
				.setToolTipText(Messages.SystemDefinitionEditorPage_NON_IMPACT_DESCRIPTION);
		common.nonImpacting.setSelection(common.dataSetDefinition
				.isNonImpacting());
		common.nonImpacting.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				common.dataSetDefinition.setNonImpacting(common.nonImpacting
						.getSelection());
				common.setDirty(true);
			}
		});

		// Adjust the enablement of widget based on selection
		common.updateMemberNameEnabled();
		// These updates run after all widgets have their initial selections from the model, so the
		// enablement they compute matches the loaded definition.
		common.updatePrefixEnabled();
		common.updateCompactEnabled();
		createSpacer(common.toolkit, composite, 5, 4);
	}

	/**
	 * Adds a label and a group in the two-column grid, then four radio buttons inside it, and
	 * selects the one that matches the model's usage type.
	 */
	private void createUsageButtons(Composite parent) {
		// Data Definition usage buttons
		common.usageGroupLabel = createLabel(common.toolkit, parent,
				Messages.DataSetDefinitionContent_DATA_DEF_USAGE,
				Messages.DataSetDefinitionContent_DATA_SET_NAME_TOOLTIP);
		common.usageGroupLabel
				.setLayoutData(new GridData(SWT.CENTER));
		common.usageGroup = new Group(parent, SWT.NONE);
		common.usageGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,
				false));
		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.verticalSpacing = 10;
		common.usageGroup.setLayout(gridLayout);
		// All four radios share this composite as parent, which makes SWT treat them as one
		// mutually exclusive group, while FillLayout stacks them vertically.
		Composite radioComp = new Composite(common.usageGroup, SWT.NONE);
		radioComp.setLayout(new FillLayout(SWT.VERTICAL));

		common.zFolder = createUsageButton(
				radioComp,
				Messages.DataSetDefinitionContent_DATA_DEF_USAGE_ZFOLDER,
				SWT.RADIO | SWT.LEFT);
		common.zFolder
				.setToolTipText(Messages.DataSetDefinitionContent_DATA_DEF_USAGE_ZFOLDER_TOOLTIP);

		common.newDataset = createUsageButton(radioComp,
				Messages.DataSetDefinitionContent_DATA_DEF_USAGE_NEW,
				SWT.RADIO | SWT.LEFT);
		common.newDataset
				.setToolTipText(Messages.DataSetDefinitionContent_DATA_DEF_USAGE_NEW_TOOLTIP);

		common.existingDataset = createUsageButton(
				radioComp,
				Messages.DataSetDefinitionContent_DATA_DEF_USAGE_EXISTING,
				SWT.RADIO | SWT.LEFT);
		common.existingDataset
				.setToolTipText(Messages.DataSetDefinitionContent_DATA_DEF_USAGE_EXISTING_TOOLTIP);

		common.temporaryDataset = createUsageButton(
				radioComp,
				Messages.DataSetDefinitionContent_DATA_DEF_USAGE_TEMPORARY,
				SWT.RADIO | SWT.LEFT);
		common.temporaryDataset
				.setToolTipText(Messages.DataSetDefinitionContent_DATA_DEF_USAGE_TEMPORARY_TOOLTIP);

		// Usage types: 0 zFolder, 1 new, 2 temporary, 3 existing
		if (common.dataSetDefinition.getUsageType() == 0) {
			// The display order (zFolder, new, existing, temporary) differs from the code order,
			// so 2 selects the fourth button and 3 selects the third. Any value outside 0 to 3
			// leaves no button selected.
			common.zFolder.setSelection(true);
		} else if (common.dataSetDefinition.getUsageType() == 1) {
			common.newDataset.setSelection(true);
		} else if (common.dataSetDefinition.getUsageType() == 2) {
			common.temporaryDataset.setSelection(true);
		} else if (common.dataSetDefinition.getUsageType() == 3) {
			common.existingDataset.setSelection(true);
		}
	}

	/**
	 * Creates a radio button which allows users of the dialog to indicate
	 * the way the data set is used.
	 *
	 * @param text
	 *            Text added next to the button.
	 * @param style
	 *            Style vars describing this button
	 * @return Button
	 */
	private Button createUsageButton(Composite parent, String text, int style) {
		Button usageButton = common.toolkit.createButton(parent, text, style);
		// SWT sends selection events both to the radio being selected and to the one being
		// cleared. Checking getSelection runs handleUsageUpdate once per change, for the new
		// choice only.
		usageButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				Button button = (Button) e.getSource();
				if (button.getSelection()) {
					common.handleUsageUpdate();
				}
			}
		});
		return usageButton;
	}

}
