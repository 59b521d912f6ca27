package com.ibm.team.enterprise.smpe.ui.editors;

import com.ibm.team.enterprise.smpe.ui.helpers.FunctionDefinitionHistoryHelper;
import com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinition;
import com.ibm.team.enterprise.systemdefinition.ui.ISysDefUIObserver;
import com.ibm.team.enterprise.systemdefinition.ui.editors.pages.SysDefHistoryPage;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Simple history page for editors.
 *
 */
public class FunctionDefinitionEditorPageHistory extends AbstractFunctionDefinitionEditorPageItem {

	/** The history page embedded in this page */
	private final SysDefHistoryPage historyPage;
	/**
	 * Both fields stay null until createContent runs. dispose relies on that to do nothing when no
	 * content was created.
	 */
	private IWorkbenchPart editor = null;
	private ISysDefUIObserver observer = null;

	/**
	 * Constructor.
	 * 
	 * @param id
	 *            id for page
	 * @param title
	 *            page title
	 */
	public FunctionDefinitionEditorPageHistory(String id, String title) {
		super(id, title);
		historyPage = new SysDefHistoryPage(id, title);
	}

	/**
	 * Creates the History page.
	 * 
	 * @param site
	 *            editor site
	 * @param input
	 *            editor input
	 */
	@Override
	public void init(IEditorSite site, IEditorInput input) {
		super.init(site, input);
		historyPage.init(site, input);
		// The helper is attached only after both pages have been initialised with the site and
		// input.
		historyPage.setHistoryHelper(new FunctionDefinitionHistoryHelper(getSystemDefinitionCache(),
				getTeamRepository()));

	}

	/**
	 * Add the listener to the view.
	 * 
	 * @param parent
	 *            the parent composite
	 * @param toolkit
	 *            the form toolkit to use.
	 */
	@Override
	public void createContent(Composite parent, FormToolkit toolkit) {
		historyPage.createContent(parent, toolkit, getSite());
		editor = getSite().getPart();
		// The editor part must adapt to ISysDefUIObserver. A null adapter makes the next line
		// throw NullPointerException.
		observer = (ISysDefUIObserver) editor.getAdapter(ISysDefUIObserver.class);
		observer.addListener(historyPage.getHistoryLogListener());
	}

	/**
	 * Remove the listener from the view.
	 */
	public void dispose() {
		// Without content there is no listener to remove, so the history page is not disposed
		// either.
		if (editor != null && observer != null) {
			editor = getSite().getPart();
			observer.removeListener(historyPage.getHistoryLogListener());
			historyPage.dispose();
		}
	}

	/**
	 * Get the context ID for the page.
	 * 
	 * @return help context ID.
	 */
	@Override
	public String getContextHelpId() {
		return "com.ibm.team.enterprise.smpe.ui.editor_functiondefinitionhistory"; //$NON-NLS-1$
	}

	/**
	 * Set the working copy shown by the history page.
	 */
	@Override
	public void setWorkingCopy(ISystemDefinition item) {
		historyPage.setWorkingCopy(item);
	}

	/**
	 * Validate the page by delegating to the history page.
	 * 
	 */
	@Override
	public boolean validate() {
		return historyPage.validate();
	}

}
