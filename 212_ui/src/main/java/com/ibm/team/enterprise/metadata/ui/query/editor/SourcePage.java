/*
 * Debug tab of the query editor that shows the statement's SPARQL text in an editable box below a
 * run button. Each activation reloads the text from the statement, which discards any edits in the
 * box. Clicking the button builds a RunAction, feeds it the query, the edited text, the repository
 * and the project area as four separate selections, and then runs it.
 */
package com.ibm.team.enterprise.metadata.ui.query.editor;

import com.ibm.team.enterprise.metadata.query.common.Statement;
import com.ibm.team.enterprise.metadata.ui.query.action.RunAction;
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
    /**
     * Created in createFormContent; setActive writes the SPARQL text into it.
     */
    private StyledText text;
    private Button runButton;
    
    public SourcePage(QueryEditorToolkit toolkit, Statement statement) {
		super("source", "Source (for development debugging only)"); //$NON-NLS-1$
		this.statement = statement;
		this.toolkit = toolkit;
	}

	protected void createFormContent(IManagedForm managedForm) {
		ScrolledForm form = managedForm.getForm();
		Composite parent = form.getBody();
		
	    FormLayout layout = new FormLayout();
	    layout.marginHeight = 10;
	    layout.marginWidth = 10;
	    parent.setLayout(layout);
	    GridLayoutFactory.fillDefaults().applyTo(parent);
	    
	    runButton = toolkit.createButton(parent, "Edit and click here to run", SWT.PUSH);
	    runButton.addSelectionListener(new SelectionAdapter() {
	    	public void widgetSelected(SelectionEvent e) {
	    		QueryEditorInput input = (QueryEditorInput)getEditorInput();
	    		RunAction runAction = new RunAction();
	    		runAction.setActivePart(getEditor().getSite().getPart());
	    		runAction.selectionChanged(new StructuredSelection(input.getMetadataQuery()));
	    		// The text is read at click time rather than when the listener is built, so the
	    		// edits currently in the box are what runs.
	    		runAction.selectionChanged(new StructuredSelection(text.getText()));
	    		runAction.selectionChanged(new StructuredSelection(input.getTeamRepository()));
	    		runAction.selectionChanged(new StructuredSelection(input.getProjectArea()));
	    		runAction.run();
	    	}
	    });
	    text = new StyledText(parent, SWT.BORDER);
	    // Grabs the remaining space in both directions so the box fills the page below the button.
	    GridDataFactory.fillDefaults().grab(true, true).applyTo(text);

		managedForm.setInput(getEditorInput());	
	}
	
	@Override
	public void setActive(boolean active) {
	    super.setActive(active);
	    if (active) {
	    	// Overwrites any edits with the statement's current SPARQL every time the tab is
	    	// shown.
	    	text.setText(statement.getSPARQLString());
	    }
	}
}
