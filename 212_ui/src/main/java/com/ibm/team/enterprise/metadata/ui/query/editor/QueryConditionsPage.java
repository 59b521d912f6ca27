/*
 * Builds the query editor's conditions tab: a page book holding one page that stacks the scope
 * part above the conditions part. createFormContent lays out the page book, fills the page through
 * createBasicModeContent, shows it, and only then passes the editor input to the managed form. The
 * part containers must be registered with the form before that input is set so they receive it.
 */
package com.ibm.team.enterprise.metadata.ui.query.editor;

import com.ibm.team.enterprise.metadata.ui.query.control.PageBookControl;
import com.ibm.team.enterprise.metadata.ui.query.part.ConditionsPartContainer;
import com.ibm.team.enterprise.metadata.ui.query.part.ScopePartContainer;
import com.ibm.team.enterprise.metadata.ui.query.part.TitlePart;
import com.ibm.team.ui.editor.TeamFormPage;
import com.ibm.team.ui.editor.TeamFormPartContainer;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.widgets.ScrolledForm;

public class QueryConditionsPage extends TeamFormPage {
	
	/**
	 * Key of the single page in the page book; each of createPage, getPage and showPage must use
	 * the same key.
	 */
	private enum Pages {
		BASIC
	}
	
	private QueryEditorToolkit toolkit;
	private PageBookControl pageBook;
	
	public QueryConditionsPage(QueryEditorToolkit toolkit, TitlePart titlePart) {
		super("com.ibm.team.enterprise.metadata.ui.query.editor.QueryConditionsPage", Messages.QueryConditionsPage_TAB_NAME); //$NON-NLS-1$
		this.toolkit = toolkit;
	}

	@Override
	protected void createFormContent(IManagedForm managedForm) {
		ScrolledForm form = managedForm.getForm();
		Composite body = form.getBody();
	        GridLayout bodyLayout = new GridLayout();
	        bodyLayout.marginHeight = 10;
	        bodyLayout.marginWidth = 10;
	        body.setLayout(bodyLayout);
		
	        pageBook = new PageBookControl(body, SWT.NONE);
	        // Adapting the page book lets the editor's toolkit give it the form's colors.
	        toolkit.adapt(pageBook.getPageBook());
		GridDataFactory.fillDefaults().grab(true, true).applyTo(pageBook.getPageBook());
		 
		// The page must exist before getPage can return its composite to fill, and before showPage
		// can show it.
		pageBook.createPage(Pages.BASIC);
		createBasicModeContent(pageBook.getPage(Pages.BASIC));

		pageBook.showPage(Pages.BASIC);
		// IManagedForm.setInput hands the input to every part already added, so this comes after
		// createBasicModeContent has registered the scope and conditions parts.
		managedForm.setInput(getEditorInput());
	}

	@Override
	protected void setInput(IEditorInput input) {
		super.setInput(input);
	}

	/**
	 * Creates the content for the conditions page. 
	 * 
	 * @param body
	 */
	private void createBasicModeContent(Composite body) {
		  GridLayoutFactory.fillDefaults().applyTo(body);  

		  IManagedForm managedForm = getManagedForm();
		  ScopePartContainer scopePartContainer = new ScopePartContainer();
		  Control scopePartControl = TeamFormPartContainer.setup(scopePartContainer, managedForm, body);
		  managedForm.addPart(scopePartContainer);
		  // The scope part grabs only horizontal space, so extra height goes to the conditions
		  // part below it, which grabs both directions.
		  GridDataFactory.fillDefaults().grab(true, false).applyTo(scopePartControl);
		  
		  // Create the conditions section
		  ConditionsPartContainer conditionsPartContainer = new ConditionsPartContainer();
		  Control conditionsPartControl = TeamFormPartContainer.setup(conditionsPartContainer, managedForm, body);
		  managedForm.addPart(conditionsPartContainer);
		  GridDataFactory.fillDefaults().grab(true, true).applyTo(conditionsPartControl);
	}

	
	public void setActive(boolean active) {
		super.setActive(active);
		if (active) {
			// Set the help information
			PlatformUI.getWorkbench().getHelpSystem().setHelp(getManagedForm().getForm(), "com.ibm.team.filesystem.ide.ui.editor_conditions"); //$NON-NLS-1$
		}
	}
}
