/*
 * Wraps a shared audit-history page so it can sit among the language-definition editor pages,
 * passing working-copy, validation, init and dispose calls through to it. init must run before
 * createContent, because init installs the history helper built from this page's definition cache
 * and repository. createContent builds the history controls, then fetches the enclosing editor's
 * observer adapter and registers the page's history-log listener with it. dispose unregisters that
 * listener only when createContent has set both editor and observer.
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

/**
 * Adapter for the common implementation of a full-page editor that contains the
 * audit history.
 */
public class LangDefHistoryPageAdapter extends AbstractLanguageDefinitionItemEditorPage {

	/**
	 * Shared history implementation that does the real work; every overridden method here
	 * delegates to it.
	 */
	private final SysDefHistoryPage historyPage;
	
	// pointer to the editor in which the history page is embedded
	IWorkbenchPart editor = null;
	
	/**
	 * Obtained from the editor's adapter in createContent; dispose uses it to unregister the
	 * history-log listener.
	 */
	ISysDefUIObserver observer = null;
	
	public LangDefHistoryPageAdapter(String editorId, String title) {
		super(editorId, title);
		this.historyPage = new SysDefHistoryPage(editorId, title);
	}

	@Override
	public void setWorkingCopy(ISystemDefinition builder) {
		historyPage.setWorkingCopy(builder);
	}

	@Override
	public void createContent(Composite parent, FormToolkit toolkit) {
		
		// The site is passed on because the history page has no site of its own.
		historyPage.createContent(parent, toolkit, getSite());
		
		editor = getSite().getPart();
		// The observer comes from the editor part's adapter, so the hosting editor must supply an
		// ISysDefUIObserver adapter.
		observer = (ISysDefUIObserver) editor.getAdapter(ISysDefUIObserver.class);

		//register page to listen to editor events
		observer.addListener(historyPage.getHistoryLogListener());
	}

	@Override
	public boolean validate() {
		return historyPage.validate();
	}

	@Override
	public String getContextHelpId() {
		// The help id depends on the hosting editor: a TranslatorEditor gets the translator
		// history topic, and any other editor gets the language-definition one.
		if (editor instanceof TranslatorEditor){
			return "com.ibm.team.build.ui.editor_translator_history"; //$NON-NLS-1$
		}else{
			return "com.ibm.team.build.ui.editor_lang_def_history"; //$NON-NLS-1$
		}
	}

	@Override
	public void init(IEditorSite site, IEditorInput input) {
		super.init(site, input);
		historyPage.init(site, input);

		// The helper needs the cache and repository that super.init has just set, so this line
		// must follow super.init.
		historyPage.setHistoryHelper(new ZSystemDefHistoryHelper(getSystemDefinitionCache(), getTeamRepository()));
	}
	
	@Override
	public void dispose(){
		// clean up the listener and pointers
		if (editor != null && observer != null){
			editor = getSite().getPart();
			// The page's resources are disposed only after a listener was registered, so a page
			// whose content was never created skips both steps.
			observer.removeListener(historyPage.getHistoryLogListener());
			
			historyPage.dispose();
		}
	}
	
}
