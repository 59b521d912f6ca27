/*
 * A form page that shows the query's SPARQL text in an editable box and runs whatever text is in
 * the box when its button is pressed. Each time the page becomes active, the box is refilled from
 * the statement.
 */
package com.ibm.team.enterprise.metadata.query.ui.editor;

import com.ibm.team.enterprise.metadata.query.common.Statement;
import com.ibm.team.enterprise.metadata.query.ui.action.RunAction;
import com.ibm.team.ui.editor.TeamFormPage;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.widgets.ScrolledForm;

public class SourcePage extends TeamFormPage {
	
	private Statement statement;
	private QueryEditorToolkit toolkit;
	private StyledText text;
	private Button runButton;
	
	public SourcePage(QueryEditorToolkit toolkit, Statement statement) {
		super("source", "Source (for development debugging only)");
		
		this.statement = statement;
		this.toolkit = toolkit;
	}
	
	@Override
	protected void createFormContent(IManagedForm managedForm) {
		final ScrolledForm form = managedForm.getForm();
		Composite body = form.getBody();
		FormLayout layout = new FormLayout();
		layout.marginHeight = 10;
		layout.marginWidth = 10;
		body.setLayout(layout);
		GridLayoutFactory.fillDefaults().applyTo(body);		
		
		runButton = toolkit.createButton(body, "Edit and click here to run", SWT.PUSH);
		runButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Builds a new RunAction for every press and gives it the editor part and then
				// four single-item selections in turn: the stored query, the current box text, the
				// repository and the project area.
				QueryEditorInput input = (QueryEditorInput) getEditorInput();
				
				RunAction runAction = new RunAction();
				runAction.setActivePart(getEditor().getSite().getPart());
				runAction.selectionChanged(new StructuredSelection(input.getMetadataQuery()));
				runAction.selectionChanged(new StructuredSelection(text.getText()));
				runAction.selectionChanged(new StructuredSelection(input.getTeamRepository()));
				runAction.selectionChanged(new StructuredSelection(input.getProjectArea()));
				runAction.run();
			}
		});
		
		// Created after the button, so in the grid layout it sits below it and takes the spare
		// space.
		text = new StyledText(body, SWT.BORDER);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(text);
		
		managedForm.setInput(getEditorInput());
	}
	
	@Override
    public void setActive(boolean active) {
        super.setActive(active);
        
        if (active) {
        	// Overwrites any edits left in the box with the statement's current SPARQL string.
        	text.setText(statement.getSPARQLString());
        }
    }
}
