/*
 * Wraps a shared system-definition history page so it can serve as a page of the version
 * definition editor, forwarding init, content creation, working-copy updates and validation to it.
 * init must run before createContent. createContent registers the inner page's history-log
 * listener with the editor part's ISysDefUIObserver adapter, and dispose unregisters it.
 */
package com.ibm.team.enterprise.smpe.ui.editors;

import com.ibm.team.enterprise.smpe.ui.helpers.VersionDefinitionHistoryHelper;
import com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinition;
import com.ibm.team.enterprise.systemdefinition.ui.ISysDefUIObserver;
import com.ibm.team.enterprise.systemdefinition.ui.editors.pages.SysDefHistoryPage;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class VersionDefinitionEditorPageHistory extends
		AbstractVersionDefinitionEditorPageItem {

	private final SysDefHistoryPage historyPage;
	private IWorkbenchPart editor = null;
	private ISysDefUIObserver observer = null;
	
	public VersionDefinitionEditorPageHistory(String id, String title) {
		super(id, title);
		
		this.historyPage = new SysDefHistoryPage(id, title);
	}
	
	@Override
	public void init(IEditorSite site, IEditorInput input) {
		super.init(site, input);
		
		this.historyPage.init(site, input);
		// The history helper is built from this page's definition cache and repository, which are
		// read here only after super.init has run.
		this.historyPage.setHistoryHelper(new VersionDefinitionHistoryHelper(getSystemDefinitionCache(), getTeamRepository()));
	}
	
	@Override
	public void createContent(Composite parent, FormToolkit toolkit) {
		this.historyPage.createContent(parent, toolkit, getSite());

		this.editor = getSite().getPart();
		this.observer = (ISysDefUIObserver) this.editor.getAdapter(ISysDefUIObserver.class);
		this.observer.addListener(this.historyPage.getHistoryLogListener());
	}

	@Override
	public void dispose() {
		// Editor and observer are set only by createContent, so a page whose content was never
		// created skips listener removal and the inner page's disposal.
		if (this.editor != null && this.observer != null) {
			this.editor = getSite().getPart();
			this.observer.removeListener(this.historyPage.getHistoryLogListener());
			this.historyPage.dispose();
		}
	}

	@Override
	public String getContextHelpId() {
		return "com.ibm.team.enterprise.smpe.ui.editor_versiondefinitionhistory"; //$NON-NLS-1$
	}

	@Override
	public void setWorkingCopy(ISystemDefinition workingCopy) {
		this.historyPage.setWorkingCopy(workingCopy);
	}

	@Override
	public boolean validate() {
		return this.historyPage.validate();
	}
}
