/*
 * Wizard page with two checkboxes, iteration and category, that decide which attributes become
 * variables of the work item template being created. Every toggle rebuilds the whole variable list
 * and sets it on the template. When shown or hidden, the page first asks the work item selection
 * page to update the template, then has the wizard discover possible parameters. Those parameters
 * decide whether the user may move on to the next page.
 */
package com.ibm.team.workitem.rcp.ui.internal.wizards.templates;

import com.ibm.team.workitem.common.internal.identifiers.IIdentifierMapping;
import com.ibm.team.workitem.common.internal.identifiers.IInternalAttributeIdentifiers;
import com.ibm.team.workitem.common.internal.identifiers.IInternalTypeIdentifiers;
import com.ibm.team.workitem.common.internal.identifiers.IPublicAttribute;
import com.ibm.team.workitem.common.internal.identifiers.IPublicType;
import com.ibm.team.workitem.common.internal.identifiers.IdentifierMapping;
import com.ibm.team.workitem.common.internal.template.AttributeVariable;
import com.ibm.team.workitem.common.internal.template.WorkItemTemplateHandle;
import com.ibm.team.workitem.common.internal.template.WorkItemTemplateIdentifierRegistry;
import com.ibm.team.workitem.common.model.Identifier;
import com.ibm.team.workitem.common.template.IAttributeVariable;
import com.ibm.team.workitem.rcp.ui.internal.HelpContextIds;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;

/**
 * A wizard page to choose which attributes become variables of a work item template
 */
public class DefineTemplateVariablesPage extends AbstractWorkItemTemplatePage {

	/**
	 * Read in updateTemplate; its selection adds the category variable.
	 */
	private Button fCategoryCheck;
	/**
	 * Read in updateTemplate; its selection adds the iteration variable.
	 */
	private Button fIterationCheck;
	
	/**
	 * Create a template page
	 * @param pageName
	 * @param title
	 * @param titleImage
	 */
	protected DefineTemplateVariablesPage(String pageName, String title, ImageDescriptor titleImage) {
		super(pageName, title, titleImage);
		setDescription(Messages.CreateWorkItemTemplateWizard_VARIABLES_PAGE_DESCRIPTION);
	}

	/**
	 * Create the page contents
	 * @param parent
	 */
	public void createControl(Composite parent) {
		
		Composite composite = createComposite(parent, 1, true, true);
		initializeDialogUnits(composite);
		
		Group attrGroup = new Group(composite, SWT.SHADOW_IN);
		attrGroup.setText(Messages.DefineTemplateAttributesPage_VARIABLE_GROUP_LABEL);
		GridLayout layout = new GridLayout();
		attrGroup.setLayout(layout);
		GridData gd = new GridData(SWT.FILL, SWT.NULL, true, false);
		attrGroup.setLayoutData(gd);
		
		fIterationCheck = new Button(attrGroup, SWT.CHECK);
		fIterationCheck.setText(Messages.DefineTemplateAttributesPage_CHECK_ITERATION_ACTION);
		fIterationCheck.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent evt){
				updateTemplate();
				fIterationCheck.setFocus();
			}
		});
		setButtonLayoutData(fIterationCheck);
		
		fCategoryCheck = new Button(attrGroup, SWT.CHECK);
		fCategoryCheck.setText(Messages.DefineTemplateAttributesPage_CHECK_CATEGORY_ACTION);
		fCategoryCheck.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent evt){
				updateTemplate();
				fCategoryCheck.setFocus();
			}
		});
		setButtonLayoutData(fCategoryCheck);
		
		setControl(composite);
		Dialog.applyDialogFont(composite);
		
		// Binds this page's composite to its help topic id.
		HelpContextIds.hookHelpListener(composite, "com.ibm.team.workitem.rcp.ui.new_work_item_template_variables_page");
	}
	
	/**
	 * shows or hide the page
	 */
	public void setVisible(boolean visible) {
		// The selection page is found by its registered name; if none is registered under that
		// name, its template update is skipped.
		SelectWorkItemsPage selItemPage = (SelectWorkItemsPage) getParentWizard().getPage("selectWorkItemsPage");
		if (selItemPage != null) {
			selItemPage.updateTemplate();
		}
		// Runs before super.setVisible, so the wizard's parameter set is current by the time
		// canFlipToNextPage reads it.
		getParentWizard().discoverPossibleParametersFromWorkItems();
		super.setVisible(visible);
	}

	/** 
	 * Indicates if the current page allows flipping to next page
	 * @return true if the current page allows flipping to next page
	 */
	public boolean canFlipToNextPage() {
		// Next is offered only when at least one possible parameter exists and the base page also
		// allows it; with zero parameters the user cannot move on from here.
		if (getParentWizard().getPossibleParameters().size() > 0  && super.canFlipToNextPage()) {
			return true;
		}
		return false;
	}
	
	/**
	 * Update the model from the data in the page
	 */
	private void updateTemplate() {
		WorkItemTemplateHandle template = ((CreateWorkItemTemplateWizard)getWizard()).getTemplate();
		if (template != null) {
			
			// Converts internal attribute and type ids into the public identifiers that the
			// template's variables use.
			IIdentifierMapping identifiers = IdentifierMapping.create(WorkItemTemplateIdentifierRegistry.class);
			List<IAttributeVariable> variables = new ArrayList<IAttributeVariable>();
			
			// The list is built from scratch each time, so unticking a box drops its variable;
			// category is always added before iteration, whatever the click order.
			if(fCategoryCheck.getSelection() == true) {
				// add category variable
				Identifier<IPublicAttribute> pubAttr = identifiers.getPublicIdentifier(IInternalAttributeIdentifiers.WORKITEM_CATEGORY);
				Identifier<IPublicType> pubType = identifiers.getPublicIdentifier(IInternalTypeIdentifiers.CATEGORY);
				variables.add(new AttributeVariable(pubAttr, pubType));
			} 
		
			if(fIterationCheck.getSelection() == true) {
				Identifier<IPublicAttribute> pubAttr = identifiers.getPublicIdentifier(IInternalAttributeIdentifiers.WORKITEM_ITERATION);
				Identifier<IPublicType> pubType = identifiers.getPublicIdentifier(IInternalTypeIdentifiers.ITERATION);
				variables.add(new AttributeVariable(pubAttr, pubType));
			}
			
			// Replaces the template's variables wholesale, so with both boxes unticked an empty
			// list is set.
			template.setVariables(variables);
		}
	}
	
	/**
	 * @return the parent wizard
	 */
	private CreateWorkItemTemplateWizard getParentWizard() {
		return (CreateWorkItemTemplateWizard)getWizard();
	}
}
