package com.ibm.team.enterprise.metadata.ui.collection.editors;

import com.ibm.team.enterprise.metadata.ui.collection.nls.Messages;

import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.editor.FormEditor;
import org.eclipse.ui.forms.editor.FormPage;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

/**
 * The Empty collection page is used to provide the layout of the MetadataCollectionEditor.
 * It is a 2 column layout with a dependency section.
 * 
 */
public class EmptyCollectionPage extends FormPage {
	
	/**
	 * Initializes an empty collection page
	 * 
	 * @param editor the form editor
	 */
	public EmptyCollectionPage(FormEditor editor) {
		// The page id is a fixed string, so the editor can find this page by id.
		super(editor, 
			"com.ibm.team.enterprise.metadata.collection.empty",//$NON-NLS-1$
			Messages.EmptyCollectionPage_TITLE);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected final void createFormContent(IManagedForm managedForm) {
		FormToolkit toolkit = managedForm.getToolkit();
		Composite formBody = managedForm.getForm().getBody();
		
		GridData layoutData = new GridData(GridData.FILL_BOTH);
		// Two columns: defaultBody spans both in the first row, and widgetBody fills the first
		// cell of the next row.
		GridLayout layout = new GridLayout(2, false);
		
		formBody.setLayoutData(layoutData);
		formBody.setLayout(layout);
		
		Composite defaultBody = toolkit.createComposite(formBody);
		GridData defaultData = new GridData(GridData.FILL_HORIZONTAL);
		defaultData.horizontalSpan = 2;
		defaultBody.setLayoutData(defaultData);
		defaultBody.setLayout(new GridLayout());

		// This page is laid out in a 3 column grid like the other pages,
		// even though it is empty.
		Composite widgetBody = toolkit.createComposite(formBody);
		widgetBody.setLayoutData(new GridData(GridData.FILL_BOTH));
		// Three columns, matching the grid used by the other collection pages; the section below
		// spans all three.
		widgetBody.setLayout(new GridLayout(3, false));

		// Unlike the default section in CommonCollectionPage, this one starts expanded because
		// EXPANDED is among its styles.
		Section dependencySection = toolkit.createSection(widgetBody, Section.TITLE_BAR | Section.DESCRIPTION | Section.EXPANDED | Section.TWISTIE);
		GridData sectionData = new GridData(GridData.FILL_HORIZONTAL);
		sectionData.horizontalSpan = 3;
		dependencySection.setLayoutData(sectionData);
		dependencySection.setLayout(new GridLayout());
		dependencySection.setText(Messages.EmptyCollectionPage_SECTION_DEPENDENCY + " < - >"); //$NON-NLS-1$

		Composite dependencyComposite = toolkit.createComposite(dependencySection);

		dependencyComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		dependencyComposite.setLayout(new GridLayout(3, false));

		toolkit.createLabel(dependencyComposite, Messages.EmptyCollectionPage_LABEL_DEPENDENCY);

		// Now set the client
		dependencySection.setClient(dependencyComposite);
	}
}
