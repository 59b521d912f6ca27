/*
 * Puts a SysDefHistoryPage into the data set definition editor as one of its pages. init, content
 * creation, validation, working-copy updates and disposal are all forwarded to the wrapped history
 * page. When the content is created, the history page's log listener is registered with the
 * observer that the hosting editor gives through getAdapter. dispose removes that listener again.
 */
package com.ibm.team.enterprise.zos.internal.systemdefinition.ui.editors;

import com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinition;
import com.ibm.team.enterprise.systemdefinition.ui.ISysDefUIObserver;
import com.ibm.team.enterprise.systemdefinition.ui.editors.pages.SysDefHistoryPage;
import com.ibm.team.enterprise.zos.internal.systemdefinition.ui.utils.ZSystemDefHistoryHelper;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class DataSetHistoryPageAdatper extends AbstractDataSetDefinitionEditorPage {

	private SysDefHistoryPage historyPage = null;
	private IWorkbenchPart editor = null;
	private ISysDefUIObserver observer = null;
	
	
	public DataSetHistoryPageAdatper(String id, String title) {
		super(id, title);
		// The wrapped page is created in the constructor, so init and setWorkingCopy can forward
		// to it before any content exists.
		historyPage = new SysDefHistoryPage(id, title);
	}


	@Override
	public void createContent(Composite parent, FormToolkit toolkit) {
		historyPage.createContent(parent, toolkit, getSite());
    	editor = getSite().getPart();
		// The observer comes from the editor's adapter; if the editor returns none, the next line
		// throws.
		observer = (ISysDefUIObserver) editor.getAdapter(ISysDefUIObserver.class);
		observer.addListener(historyPage.getHistoryLogListener());
	}

	@Override
	public boolean validate() {
		return historyPage.validate();
	}

	@Override
	public String getContextHelpId() {
		return "com.ibm.team.build.ui.editor_dataset_history";
	}
	
	@Override
	public void init(IEditorSite site,	IEditorInput input) {
		super.init(site, input);
		historyPage.init(site, input);
	    // The history helper is built from this page's cache and repository as soon as the wrapped
	    // page is initialized.
	    historyPage.setHistoryHelper(new ZSystemDefHistoryHelper(getSystemDefinitionCache(), getTeamRepository()));
	}


	@Override
	public void dispose() {
		// If createContent never ran, editor and observer are still null, so no listener is
		// removed and the wrapped page is not disposed.
		if (editor != null && observer != null) {
			editor = getSite().getPart();
			observer.removeListener(historyPage.getHistoryLogListener());
			historyPage.dispose();
		}
	}

	@Override
	public void setWorkingCopy(ISystemDefinition cd) {
		historyPage.setWorkingCopy(cd);
	}

}
