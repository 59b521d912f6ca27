/*
 * Shows the single page of the system definition mapping export wizard, where the user picks one
 * repository, the item types to export and an XML file to write. Every widget change calls
 * validate, which sets the page's error message and completeness, so the wizard's Finish stays
 * disabled until a repository, at least one type and a non-empty destination are given. The owning
 * wizard reads the choices afterwards through getTeamRepository, getSelectedTypes and
 * getDestination, which touch the widgets and so need createControl to have run first.
 */
package com.ibm.team.enterprise.systemdefinition.ui.wizards;

import com.ibm.team.enterprise.systemdefinition.common.model.ILanguageDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.IResourceDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.ISearchPath;
import com.ibm.team.enterprise.systemdefinition.common.model.ITranslator;
import com.ibm.team.enterprise.systemdefinition.ui.nls.Messages;
import com.ibm.team.enterprise.systemdefinition.ui.util.TypeLabelProvider;
import com.ibm.team.jface.labelProviders.ElementRemovedNotifierImpl;
import com.ibm.team.jface.labelProviders.StandardLabelProvider;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.TeamPlatform;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.Path;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;

public class ExportSystemDefinitionMappingPage extends WizardPage {

	private CheckboxTableViewer typeViewer;
	/**
	 * Names of the four item types offered for export, fixed in the constructor and used directly
	 * as the check list's input, so checked elements are these same strings.
	 */
	private final List<String> exportTypes;
	private TableViewer repositoryViewer;
	private Text destinationField;

	protected ExportSystemDefinitionMappingPage() {
		super("ExportSystemDefinitionMappingPage"); //$NON-NLS-1$
		setTitle(Messages.ExportSystemDefinitionMappingPage_TITLE);
		setDescription(Messages.ExportSystemDefinitionMappingPage_DESC);

		exportTypes = new ArrayList<String>();
		exportTypes.add(IResourceDefinition.ITEM_TYPE.getName());
		exportTypes.add(ILanguageDefinition.ITEM_TYPE.getName());
		exportTypes.add(ITranslator.ITEM_TYPE.getName());
		exportTypes.add(ISearchPath.ITEM_TYPE.getName());
	}

	public void createControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(composite);
		GridLayoutFactory.fillDefaults().numColumns(3).applyTo(composite);
		Label label = new Label(composite, SWT.LEAD);
		label.setText(Messages.ExportSystemDefinitionMappingPage_REPOSITORY_LABEL);
		GridDataFactory.fillDefaults().span(3, 1).applyTo(label);

		// SWT.SINGLE keeps the selection to at most one row, which getTeamRepository relies on
		// when it takes the first element.
		Table table = new Table(composite, SWT.SINGLE | SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
		repositoryViewer = new TableViewer(table);
		repositoryViewer.setContentProvider(new ArrayContentProvider());
		repositoryViewer.setLabelProvider(new StandardLabelProvider(new ElementRemovedNotifierImpl()));
		// The list is the repositories known to the platform when the page is built; it is not
		// refreshed later.
		repositoryViewer.setInput(TeamPlatform.getTeamRepositoryService().getTeamRepositories());
		GridDataFactory.fillDefaults().grab(true, true).span(3, 1).applyTo(repositoryViewer.getTable());
		repositoryViewer.addSelectionChangedListener(new ISelectionChangedListener() {

			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				validate();
			}
		});
		// With exactly one repository it is preselected; validate at the end of createControl then
		// sees it as chosen.
		if (repositoryViewer.getTable().getItemCount() == 1) {
			repositoryViewer.getTable().select(0);
		}

		label = new Label(composite, SWT.LEAD);
		label.setText(Messages.ExportSystemDefinitionMappingPage_TYPE_LABEL);
		GridDataFactory.fillDefaults().span(3, 1).applyTo(label);
		typeViewer = CheckboxTableViewer.newCheckList(composite, SWT.BORDER);
		GridDataFactory.fillDefaults().grab(true, true).span(3, 1).applyTo(typeViewer.getTable());

		typeViewer.setContentProvider(new ArrayContentProvider());
		typeViewer.setLabelProvider(new TypeLabelProvider());

		typeViewer.setInput(exportTypes);
		// All types start checked, so the type rule in validate passes until the user unchecks
		// everything.
		typeViewer.setAllChecked(true);
		typeViewer.addCheckStateListener(new ICheckStateListener() {

			@Override
			public void checkStateChanged(CheckStateChangedEvent event) {
				validate();
			}
		});

		label = new Label(composite, SWT.LEAD);
		label.setText(Messages.ExportSystemDefinitionMappingPage_DESTINATION_LABEL);
		GridDataFactory.fillDefaults().span(3, 1).applyTo(label);

		label = new Label(composite, SWT.LEAD);
		label.setText(Messages.ExportSystemDefinitionMappingPage_XML_FILE_LABEL);
		GridDataFactory.fillDefaults().applyTo(label);

		destinationField = new Text(composite, SWT.BORDER);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(destinationField);
		destinationField.addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(ModifyEvent e) {
				validate();
			}
		});

		final Button browseBtn = new Button(composite, SWT.PUSH);
		browseBtn.setText(Messages.ExportSystemDefinitionMappingPage_BROWSE_LABEL);
		browseBtn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				FileDialog fileDialog = new FileDialog(browseBtn.getShell(), SWT.SAVE);
				fileDialog.setText(Messages.ExportSystemDefinitionMappingPage_BROWSE_FILE_DESC);
				String exportFile = destinationField.getText();
				// The dialog opens in the folder of the current text, e.g. "/tmp/out.xml" gives
				// filter path "/tmp" and that file name.
				if (exportFile != null) {
					fileDialog.setFilterPath(new Path(exportFile).removeLastSegments(1).toOSString());
					fileDialog.setFileName(exportFile);
				}
				fileDialog.setFilterExtensions(new String[] { "*.xml", "*" }); //$NON-NLS-1$//$NON-NLS-2$
				String result = fileDialog.open();
				if (result != null) {
					// A chosen name without a dot gets ".xml", so "report" becomes "report.xml".
					destinationField.setText(appendExtension(result));
				}
			}
		});
		setControl(composite);
		// Runs once after all widgets exist so the page opens with the right message, usually the
		// destination error since the field starts empty.
		validate();
	}

	/**
	 * Checks run in a fixed order, types, then repository, then destination, and only the first
	 * failure is shown; the null guards let it run before createControl has assigned every field.
	 */
	private void validate() {
		if (typeViewer != null && typeViewer.getCheckedElements().length == 0) {
			setErrorMessage(Messages.ExportSystemDefinitionMappingPage_ERROR_NO_TYPE_SELECTED);
			setPageComplete(false);
		} else if (repositoryViewer != null && getTeamRepository() == null) {
			setErrorMessage(Messages.ExportSystemDefinitionMappingPage_ERROR_NO_REPO_SELECTED);
			setPageComplete(false);
		} else if (destinationField != null
				&& (destinationField.getText() == null || destinationField.getText().equals(""))) { //$NON-NLS-1$
			setErrorMessage(Messages.ExportSystemDefinitionMappingPage_ERROR_DESTINATION_INVALID);
			setPageComplete(false);
		} else {
			setErrorMessage(null);
			setPageComplete(true);
		}
	}

	public List<String> getSelectedTypes() {
		List<String> checkedTypes = new ArrayList<String>();
		// Casting is sound because the viewer's input is the exportTypes string list.
		for (Object object : typeViewer.getCheckedElements()) {
			checkedTypes.add((String) object);
		}
		return checkedTypes;
	}

	/**
	 * Returns null when no row is selected, which validate treats as the missing-repository error.
	 */
	public ITeamRepository getTeamRepository() {
		if (repositoryViewer.getSelection().isEmpty()) {
			return null;
		}
		return (ITeamRepository) ((IStructuredSelection) repositoryViewer.getSelection()).getFirstElement();
	}

	private String appendExtension(String file) {
		if (file.lastIndexOf(".") == -1) { //$NON-NLS-1$
			return file + ".xml"; //$NON-NLS-1$
		} else {
			return file;
		}
	}
	
	/**
	 * Applies the same ".xml" rule as the browse button, so a path typed by hand without a dot
	 * also ends in ".xml".
	 */
	public String getDestination(){
		return appendExtension(destinationField.getText());
	}
}
