/*
 * Builds the import page, which collects a repository, the path of an existing mapping file, and
 * an overwrite flag. Repository and text changes call validate, which sets the error message and
 * whether the page is complete. The first repository is preselected whenever any exists. The file
 * must exist on disk before the page can complete. The four importable type names are kept in a
 * fixed list that the page does not display and that getAvailableTypes hands out.
 */
package com.ibm.team.enterprise.systemdefinition.ui.wizards;

import com.ibm.team.enterprise.systemdefinition.common.model.ILanguageDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.IResourceDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.ISearchPath;
import com.ibm.team.enterprise.systemdefinition.common.model.ITranslator;
import com.ibm.team.enterprise.systemdefinition.ui.nls.Messages;
import com.ibm.team.jface.labelProviders.ElementRemovedNotifierImpl;
import com.ibm.team.jface.labelProviders.StandardLabelProvider;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.TeamPlatform;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.Path;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ArrayContentProvider;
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

public class ImportSystemDefinitionMappingPage extends WizardPage {

	private TableViewer repositoryViewer;
	private Text fileField;
	private Button overwriteButton;
	/**
	 * The same four item type names as on the export page. No control shows them; they are
	 * returned as is by getAvailableTypes.
	 */
	private final List<String> availableTypes;

	protected ImportSystemDefinitionMappingPage() {
		super("ExportSystemDefinitionMappingPage"); //$NON-NLS-1$
		setTitle(Messages.ImportSystemDefinitionMappingPage_TITLE);
		setDescription(Messages.ImportSystemDefinitionMappingPage_DESC);

		availableTypes = new ArrayList<String>();
		availableTypes.add(IResourceDefinition.ITEM_TYPE.getName());
		availableTypes.add(ILanguageDefinition.ITEM_TYPE.getName());
		availableTypes.add(ITranslator.ITEM_TYPE.getName());
		availableTypes.add(ISearchPath.ITEM_TYPE.getName());
	}

	public void createControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(composite);
		GridLayoutFactory.fillDefaults().numColumns(3).applyTo(composite);
		Label label = new Label(composite, SWT.LEAD);
		label.setText(Messages.ImportSystemDefinitionMappingPage_REPOSITORY_LABEL);
		GridDataFactory.fillDefaults().span(3, 1).applyTo(label);

		Table table = new Table(composite, SWT.SINGLE | SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
		repositoryViewer = new TableViewer(table);
		repositoryViewer.setContentProvider(new ArrayContentProvider());
		repositoryViewer.setLabelProvider(new StandardLabelProvider(new ElementRemovedNotifierImpl()));
		repositoryViewer.setInput(TeamPlatform.getTeamRepositoryService().getTeamRepositories());
		GridDataFactory.fillDefaults().grab(true, true).span(3, 1).applyTo(repositoryViewer.getTable());
		repositoryViewer.addSelectionChangedListener(new ISelectionChangedListener() {

			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				validate();
			}
		});
		// The first repository is selected whenever at least one exists. The validate call at the
		// end of createControl accounts for it, since select fires no listener.
		if (repositoryViewer.getTable().getItemCount() > 0) {
			repositoryViewer.getTable().select(0);
		}

		label = new Label(composite, SWT.LEAD);
		label.setText(Messages.ImportSystemDefinitionMappingPage_FILE_LABEL);
		GridDataFactory.fillDefaults().span(3, 1).applyTo(label);

		label = new Label(composite, SWT.LEAD);
		label.setText(Messages.ExportSystemDefinitionMappingPage_XML_FILE_LABEL);
		GridDataFactory.fillDefaults().applyTo(label);

		fileField = new Text(composite, SWT.BORDER);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(fileField);
		fileField.addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(ModifyEvent e) {
				validate();
			}
		});

		final Button browseBtn = new Button(composite, SWT.PUSH);
		browseBtn.setText(Messages.ExportSystemDefinitionMappingPage_BROWSE_LABEL);
		browseBtn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				FileDialog fileDialog = new FileDialog(browseBtn.getShell(), SWT.OPEN);
				fileDialog.setText(Messages.ImportSystemDefinitionMappingPage_BROWSE_FILE_DESC);
				String exportFile = fileField.getText();
				if (exportFile != null) {
					// For a field holding "C:/in/map.xml", the dialog opens in "C:/in" with the
					// full text offered as the file name.
					fileDialog.setFilterPath(new Path(exportFile).removeLastSegments(1).toOSString());
					fileDialog.setFileName(exportFile);
				}
				fileDialog.setFilterExtensions(new String[] { "*.xml", "*" }); //$NON-NLS-1$//$NON-NLS-2$
				String result = fileDialog.open();
				if (result != null) {
					// The chosen path is used as is; unlike export, no extension is added.
					fileField.setText(result);
				}
			}
		});

		// Starts unchecked and has no listener, so it plays no part in validation. The wizard
		// reads it through isOverwrite.
		overwriteButton = new Button(composite, SWT.CHECK);
		overwriteButton.setText(Messages.ImportSystemDefinitionMappingPage_OVERWRITE);
		GridDataFactory.fillDefaults().span(3, 1).grab(true, false).applyTo(overwriteButton);

		setControl(composite);
		validate();
	}

	/**
	 * The repository is checked before the file, and only the first failure is shown. The null
	 * checks let validate run before every control exists.
	 */
	private void validate() {
		if (repositoryViewer != null && getTeamRepository() == null) {
			setErrorMessage(Messages.ImportSystemDefinitionMappingPage_ERROR_NO_REPO_SELECTED);
			setPageComplete(false);
		} else if (fileField != null
				&& (fileField.getText() == null || fileField.getText().equals("") //$NON-NLS-1$
						|| !new File(fileField.getText()).exists())) {
			setErrorMessage(Messages.ImportSystemDefinitionMappingPage_ERROR_FILE_INVALID);
			setPageComplete(false);
		} else {
			setErrorMessage(null);
			setPageComplete(true);
		}
	}

	/**
	 * The table is single-select; the method returns the selected repository, or null when nothing
	 * is selected.
	 */
	public ITeamRepository getTeamRepository() {
		if (repositoryViewer.getSelection().isEmpty()) {
			return null;
		}
		return (ITeamRepository) ((IStructuredSelection) repositoryViewer.getSelection()).getFirstElement();
	}
	
	/**
	 * Returns the raw field text with no extension added.
	 */
	public String getFile(){
		return fileField.getText();
	}

	/**
	 * True when the overwrite checkbox is checked.
	 */
	public boolean isOverwrite() {
		return overwriteButton.getSelection();
	}

	/**
	 * Returns the page's own list instance rather than a copy, so changes made by a caller also
	 * change this page's list.
	 */
	public List<String> getAvailableTypes() {
		return availableTypes;
	}
}
