/*
 * Builds a form section for editing the output-publishing settings of a build definition working
 * copy: three checkboxes and a batch-size spinner, each filled from a definition property and
 * written back to it on every change, after which the editor is marked dirty. setWorkingCopy must
 * run before createContent, which reads the definition straight away. The first checkbox decides
 * whether the error-only checkbox is enabled. Stored values are strings: "true" or "false" for the
 * checkboxes and a decimal count for the batch size.
 */
package com.ibm.team.enterprise.build.ui.editors;

import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildProperty;
import com.ibm.team.build.ui.editors.builddefinition.AbstractConfigurationElementEditor;
import com.ibm.team.enterprise.internal.build.ui.nls.Messages;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.forms.widgets.TableWrapData;
import org.eclipse.ui.forms.widgets.TableWrapLayout;

public class OutputPublishingConfigurationEditor extends AbstractConfigurationElementEditor {
	/**
	 * Set by setWorkingCopy. createContent reads it at once and the listeners read it at each
	 * event, so it must be set before the content is built.
	 */
	private IBuildDefinition fBuildDefinitionWorkingCopy;

	protected Button fShouldPublishButton;
	protected Button fShouldPublishForErrorOnlyButton;
	protected Button fPublishLogsAsZipFilesButton;

	public OutputPublishingConfigurationEditor(String elementId, String title) {
		super(elementId, title);
	}

	@Override
	public void createContent(Composite form, FormToolkit toolkit) {
		form.setLayout(new TableWrapLayout());
		Section section = toolkit.createSection(form, Section.TITLE_BAR | Section.DESCRIPTION);
		section.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.FILL_GRAB));
		section.setLayout(new TableWrapLayout());
		section.setText(Messages.JobOutputPublishingConfigurationEditor_SECTION_TITLE);
		section.setDescription(Messages.JobOutputPublishingConfigurationEditor_SECTION_DESCRIPTION);
		Composite client = toolkit.createComposite(section);
		client.setLayoutData(new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.FILL_GRAB));
		TableWrapLayout layout = new TableWrapLayout();
		// One column stacks the three checkboxes and the batch-size row vertically.
		layout.numColumns = 1;
		layout.horizontalSpacing = 10;
		client.setLayout(layout);

		// 'Publish outputs' checkbox
		fShouldPublishButton = toolkit.createButton(client, Messages.JobOutputPublishingConfigurationEditor_SHOULDPUBLISH_BUTTON_LABEL, SWT.CHECK);
		fShouldPublishButton.setLayoutData(new TableWrapData(TableWrapData.LEFT, TableWrapData.TOP, 1, 1));
		// Boolean.valueOf yields true only for "true" in any letter case, and a null value gives
		// false. Unlike the two later checkbox properties, this one is read with no null check on
		// the property, so the definition is expected to have it.
		boolean publishOutputs = Boolean.valueOf(fBuildDefinitionWorkingCopy.getProperty("team.enterprise.build.publishoutputs").getValue()).booleanValue();
		fShouldPublishButton.setSelection(publishOutputs);
		fShouldPublishButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				validate();
				boolean selected = fShouldPublishButton.getSelection();
				fBuildDefinitionWorkingCopy.getProperty("team.enterprise.build.publishoutputs")
						.setValue(Boolean.toString(selected));
				// Keeps the error-only checkbox usable only while publishing is on. Its stored
				// value is left as it was when it is disabled.
				fShouldPublishForErrorOnlyButton.setEnabled(selected);
				setDirty(true);
			}
		});

		// 'Publish outputs for errors only' checkbox
		fShouldPublishForErrorOnlyButton = toolkit.createButton(client, Messages.JobOutputPublishingConfigurationEditor_SHOULDPUBLISH_ERROR_ONLY_BUTTON_LABEL, SWT.CHECK);
		fShouldPublishForErrorOnlyButton.setLayoutData(new TableWrapData(TableWrapData.LEFT, TableWrapData.TOP, 1, 1));
		IBuildProperty publishOutputsForErrorOnlyProperty = fBuildDefinitionWorkingCopy.getProperty("team.enterprise.build.publishoutputs.erroronly");
		// An absent property reads as false instead of failing.
		boolean publishOutputsForErrorOnly = publishOutputsForErrorOnlyProperty == null ? false : Boolean.valueOf(publishOutputsForErrorOnlyProperty.getValue()).booleanValue();
		fShouldPublishForErrorOnlyButton.setSelection(publishOutputsForErrorOnly);
		// The initial enablement mirrors the publish checkbox, and the publish listener keeps the
		// two in step afterwards.
		fShouldPublishForErrorOnlyButton.setEnabled(publishOutputs);

		fShouldPublishForErrorOnlyButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				validate();
				boolean selected = fShouldPublishForErrorOnlyButton.getSelection();
				fBuildDefinitionWorkingCopy.getProperty("team.enterprise.build.publishoutputs.erroronly")
						.setValue(Boolean.toString(selected));
				setDirty(true);
			}
		});

		// 'Publish successful logs as zips' checkbox
		fPublishLogsAsZipFilesButton = toolkit.createButton(client, Messages.JobOutputPublishingConfigurationEditor_PUBLISH_SUCCESSFUL_LOGS_AS_ZIPS_LABEL,
				SWT.CHECK);
		fPublishLogsAsZipFilesButton.setLayoutData(new TableWrapData(TableWrapData.LEFT, TableWrapData.TOP, 1, 1));
		IBuildProperty publishSuccessfulLogsAsZipsProperty = fBuildDefinitionWorkingCopy
				.getProperty("team.enterprise.build.publishoutputs.successfulLogsAsZips");
		boolean publishSuccessfulLogsAsZips = publishSuccessfulLogsAsZipsProperty == null ? false
				: Boolean.valueOf(publishSuccessfulLogsAsZipsProperty.getValue()).booleanValue();
		fPublishLogsAsZipFilesButton.setSelection(publishSuccessfulLogsAsZips);
		fPublishLogsAsZipFilesButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				validate();
				fBuildDefinitionWorkingCopy.getProperty("team.enterprise.build.publishoutputs.successfulLogsAsZips")
						.setValue(Boolean.toString(fPublishLogsAsZipFilesButton.getSelection()));
				setDirty(true);
			}
		});

		// Publish batch size
		Composite batchComposite = new Composite(client, SWT.NONE);
		// Two columns put the label and the spinner side by side, and the zero left margin lines
		// the row up with the checkboxes above.
		layout = new TableWrapLayout();
		layout.numColumns = 2;
		layout.horizontalSpacing = 10;
		layout.leftMargin = 0;
		batchComposite.setLayout(layout);
		TableWrapData data = new TableWrapData(TableWrapData.FILL_GRAB);
		batchComposite.setLayoutData(data);

		Label nameLabel = new Label(batchComposite, SWT.NONE);
		nameLabel.setText(Messages.JobOutputPublishingConfigurationEditor_PUBLISH_BATCH_SIZE);
		nameLabel.setLayoutData(new TableWrapData(TableWrapData.LEFT, TableWrapData.TOP));

		final Spinner batchSpinner = new Spinner(batchComposite, SWT.BORDER);
		batchSpinner.setMinimum(1);
		batchSpinner.setMaximum(Integer.MAX_VALUE);
		// A missing property falls back to "10" through the default argument. An empty stored
		// value is caught below and also becomes 10.
		String valueStr = fBuildDefinitionWorkingCopy.getPropertyValue("team.enterprise.build.publishoutputs.batchsize", String.valueOf(10));
		int value = 0;
		if (valueStr != null && valueStr.length() > 0) {
			value = Integer.valueOf(valueStr);
		} else {
			value = 10;
		}
		// Clamps to the spinner minimum: a stored "0" or "-5" shows as 1, while "25" stays 25.
		if (value < 1) {
			value = 1;
		}
		// The selection is set before the listener is attached, so the initial value does not mark
		// the editor dirty.
		batchSpinner.setSelection(value);
		// Runs on every change to the spinner, so each change rewrites the property and marks the
		// editor dirty.
		batchSpinner.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				IBuildProperty property = fBuildDefinitionWorkingCopy.getProperty("team.enterprise.build.publishoutputs.batchsize");
				String spinValue = String.valueOf(batchSpinner.getSelection());
				// When the property is absent it is created, then fetched again so it can be
				// marked as not editable through generic property editing.
				if (property == null) {
					fBuildDefinitionWorkingCopy.setProperty("team.enterprise.build.publishoutputs.batchsize",
							spinValue);
					property = fBuildDefinitionWorkingCopy.getProperty("team.enterprise.build.publishoutputs.batchsize");
					if (property != null) {
						property.setGenericEditAllowed(false);
					}
				} else {
					property.setValue(spinValue);
				}
				setDirty(true);
			}
		});
		batchSpinner.setLayoutData(new TableWrapData());

		// Attaching the client makes the section show the controls built above.
		section.setClient(client);
	}

	/**
	 * Always reports valid. Each checkbox listener calls it before writing its property.
	 */
	public boolean validate() {
		return true;
	}

	/**
	 * Only stores the reference. Widgets that are already built keep the state read from the
	 * earlier copy, but later edits go to this one.
	 */
	@Override
	public void setWorkingCopy(IBuildDefinition newWorkingCopy) {
		fBuildDefinitionWorkingCopy = newWorkingCopy;
	}
}
