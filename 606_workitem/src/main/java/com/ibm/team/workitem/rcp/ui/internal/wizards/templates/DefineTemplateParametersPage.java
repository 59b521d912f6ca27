/*
 * Wizard page that shows one row per candidate template parameter and writes the checked rows back
 * into the wizard's template. The parent wizard supplies the candidates. Each time the page is
 * shown, the rows are reconciled with the current candidates: rows for parameters no longer
 * offered are disposed, and rows for new ones are added. The map of rows is the state shared by
 * the visibility handler, the widget listeners, the completion check and the parameter export.
 * createControl must run before the page is made visible, because rows are added to the composite
 * it creates.
 */
package com.ibm.team.workitem.rcp.ui.internal.wizards.templates;

import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.workitem.common.internal.template.WorkItemTemplateHandle;
import com.ibm.team.workitem.common.internal.template.WorkItemTemplateParameter;
import com.ibm.team.workitem.common.template.IWorkItemTemplateParameter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.ScrolledForm;

public class DefineTemplateParametersPage extends AbstractWorkItemTemplatePage {

	/**
	 * Holds the three widgets of one parameter row; the checkbox's data is set to the parameter
	 * key, which is how listeners find the row again.
	 */
	public static class ParameterControls {
		public final Button fIdCheckbox;
		public final Text fName;
		public final Text fDefaultValue;
		public ParameterControls(Button idCheckBox, Text name, Text defaultValue) {
			fIdCheckbox = idCheckBox;
			fName = name;
			fDefaultValue = defaultValue;
		}
	}
	
	private Composite fComposite;
	private ScrolledForm fScrolledForm;
	/**
	 * One entry per row currently on the page, keyed by parameter string; setVisible keeps it in
	 * step with the widgets that exist.
	 */
	private Map<String, ParameterControls> fParameterControls = new HashMap<String, ParameterControls>();
	/**
	 * The candidate set last fetched from the wizard in setVisible; getParameterValues walks it to
	 * decide which rows are exported.
	 */
	private Set<String> fPossibleParameters;
	
	protected DefineTemplateParametersPage(String pageName, String title, ImageDescriptor titleImage) {
		super(pageName, title, titleImage);		
		setDescription(Messages.CreateWorkItemTemplateWizard_PARAMETERS_PAGE_DESCRIPTION);
	}

	private CreateWorkItemTemplateWizard getParentWizard() {
		return (CreateWorkItemTemplateWizard)getWizard();
	}
	
	public void createControl(Composite parent) {
		
		fScrolledForm = new ScrolledForm(parent, SWT.V_SCROLL | SWT.H_SCROLL);
		fScrolledForm.setExpandHorizontal(true);
		fScrolledForm.setExpandVertical(true);
		
		fComposite = fScrolledForm.getBody();
		// Three columns: the header labels fill the first row, and each parameter row adds
		// checkbox, name and default in that order, so creation order decides where widgets land.
		GridLayout layout = new GridLayout(3, false);
		
		fComposite.setLayout(layout);
		
		Label idTitle = new Label(fComposite, SWT.NONE); 
		idTitle.setText(Messages.CreateWorkItemTemplateWizard_PARAMETERS_PAGE_PARAMETER_ID);
		Label nameTitle = new Label(fComposite, SWT.NONE);
		nameTitle.setText(Messages.CreateWorkItemTemplateWizard_PARAMETERS_PAGE_PARAMETER_NAME);
		Label defaultTitle = new Label(fComposite, SWT.NONE);
		defaultTitle.setText(Messages.CreateWorkItemTemplateWizard_PARAMETERS_PAGE_DEFAULT_VALUE);
		
		initializeDialogUnits(fComposite);
		setControl(fScrolledForm);
		Dialog.applyDialogFont(fComposite);
	}
	
	@Override
	public void setVisible(boolean visible) {
		if (visible) {
			fPossibleParameters = getParentWizard().getPossibleParameters();
			// Example: existing rows {a, b} and candidates {b, c} give add {c} and remove {a},
			// while row b keeps whatever the user already typed.
			Set<String> parametersToAdd = new HashSet<String>(fPossibleParameters);
			Set<String> parametersToRemove = new HashSet<String>();
			for (String existingParameter : fParameterControls.keySet()) {
				if (parametersToAdd.contains(existingParameter)) {
					parametersToAdd.remove(existingParameter);
				} else {
					parametersToRemove.add(existingParameter);
				}
			}

			for (String parameterToRemove : parametersToRemove) {
				ParameterControls controls = fParameterControls.get(parameterToRemove);
				// Disposing removes the widgets from the grid, and removing the map entry keeps
				// later lookups and validation from touching disposed widgets.
				controls.fIdCheckbox.dispose();
				controls.fDefaultValue.dispose();
				controls.fName.dispose();
				fParameterControls.remove(parameterToRemove);
			}

			List<String> sortedParametersToAdd = new ArrayList<String>(parametersToAdd);
			// Sorting orders only the newly added rows among themselves; they are appended after
			// any rows that survived.
			Collections.sort(sortedParametersToAdd);
			for (String parameter : sortedParametersToAdd) {
				Button idCheckBox = new Button(fComposite, SWT.CHECK);
				String parameterId = NLS.bind(Messages.CreateWorkItemTemplateWizard_PARAMETERS_PAGE_ID_WRAPPER, parameter);
				idCheckBox.setText(parameterId);
				// The raw parameter string is stored here because the checkbox label is the
				// wrapped, localized form.
				idCheckBox.setData(parameter);
				Text name = new Text(fComposite, SWT.BORDER);
				name.setText(parameter);
				name.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
				// Name and default fields stay disabled until the row's checkbox is ticked.
				name.setEnabled(false);
				Text defaultValue = new Text(fComposite, SWT.BORDER);
				defaultValue.setEnabled(false);
				defaultValue.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

				idCheckBox.addSelectionListener(new SelectionListener()  {
					public void widgetSelected(SelectionEvent e) {
						if(e.getSource() instanceof Button) {
							Button b = (Button) e.getSource();
							// Lookup by the button's data; null when the row is no longer in the
							// map, in which case only validation and the template update run.
							ParameterControls controls =  fParameterControls.get(b.getData());
							if(controls != null) {
								controls.fName.setEnabled(b.getSelection());
								controls.fDefaultValue.setEnabled(b.getSelection());
							}
						}
						updatePageComplete();
						updateTemplate();
					}
					public void widgetDefaultSelected(SelectionEvent e) {}
				});
				
				name.addModifyListener(new ModifyListener() {
					public void modifyText(ModifyEvent e) {
						// A name edit revalidates the page because an empty name blocks
						// completion; default value edits only update the template, since an empty
						// default is allowed.
						updatePageComplete();
						updateTemplate();
					}
				});
				
				defaultValue.addModifyListener(new ModifyListener() {
					public void modifyText(ModifyEvent e) {
						updateTemplate();
					}
				});
				
				ParameterControls controls = new ParameterControls(idCheckBox, name, defaultValue);
				fParameterControls.put(parameter, controls);
			}

			// re-layout so that added and removed parameter rows are shown correctly
			fScrolledForm.pack();
			Dialog.applyDialogFont(fComposite);
			fScrolledForm.getParent().layout(true, true);

			// Pushes the reconciled rows into the template right away, so it matches the page even
			// if the user changes nothing.
			updateTemplate();
			updatePageComplete();
		}
		
		// Reached for both showing and hiding; hiding leaves rows and template untouched.
		super.setVisible(visible);
	}

	private void updateTemplate() {
		WorkItemTemplateHandle template = ((CreateWorkItemTemplateWizard)getWizard()).getTemplate();
		// Without a template nothing is written.
		if (template != null) {
			template.setTemplateParameters(getParameterValues());
		}
	}
	
	private void updatePageComplete() {
		boolean canCompletePage = true;
		for (ParameterControls controls : fParameterControls.values()) {
			// Only a checked row with an empty name blocks the page; for example, an unchecked row
			// with an empty name is ignored.
			if (controls.fIdCheckbox.getSelection() && (controls.fName.getText().isEmpty())) {
				canCompletePage = false;
				break;
			}
		}
		
		if (canCompletePage) {
			setErrorMessage(null);
		} else {
			setErrorMessage(Messages.CreateWorkItemTemplateWizard_PARAMETERS_PAGE_EMPTY_NAME);
		}
				
		setPageComplete(canCompletePage);
	}

	private IWorkItemTemplateParameter[] getParameterValues() {
		List<IWorkItemTemplateParameter> parameters = new ArrayList<IWorkItemTemplateParameter>();
		// Output order follows the iteration order of the candidate set, not the sorted row order,
		// and candidates without a row are skipped.
		for (String parameter : fPossibleParameters) {
			ParameterControls control = fParameterControls.get(parameter);
			if ((control != null) && (control.fIdCheckbox.getSelection())) {
				parameters.add(new WorkItemTemplateParameter(parameter, control.fName.getText(), control.fDefaultValue.getText()));
			}
		}
		return parameters.toArray(new IWorkItemTemplateParameter[parameters.size()]);
	}
	
	/**
	 * Returns the live map, so callers see later additions and removals.
	 */
	public Map<String, ParameterControls> getParameterControls() {
		return fParameterControls;
	}

}
