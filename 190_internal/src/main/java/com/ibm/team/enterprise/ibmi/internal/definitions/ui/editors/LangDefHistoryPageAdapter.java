/*
 * Adapts a SysDefHistoryPage so it can sit in an IBM i system definition editor, forwarding the
 * working copy, content creation, validation, init and dispose to that delegate. The `init` method
 * must run before `createContent`, because `init` installs an IBMiSystemDefHistoryHelper on the
 * delegate and `createContent` needs the site. After creating the content, `createContent` looks
 * up the editor's ISysDefUIObserver adapter and registers the delegate's history log listener with
 * it. The `dispose` method removes that listener again, and the help id depends on which editor
 * type was captured.
 */
package com.ibm.team.enterprise.ibmi.internal.definitions.ui.editors;

import com.ibm.team.enterprise.ibmi.internal.definitions.ui.helper.IBMiSystemDefHistoryHelper;
import com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinition;
import com.ibm.team.enterprise.systemdefinition.ui.ISysDefUIObserver;
import com.ibm.team.enterprise.systemdefinition.ui.editors.pages.SysDefHistoryPage;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.forms.widgets.FormToolkit;

@SuppressWarnings("restriction")
public class LangDefHistoryPageAdapter extends AbstractSystemDefinitionEditorPage
{
	
	/**
	 * The delegate that does all the history work; it is built in the constructor, so it exists
	 * before any other call forwards to it.
	 */
	private SysDefHistoryPage historyPage = null;
	/**
	 * Both `editor` and `observer` are set only in `createContent`, and `dispose` treats the
	 * non-null pair as proof that the listener was registered.
	 */
	private IWorkbenchPart editor = null;
	private ISysDefUIObserver observer = null;
	
	public LangDefHistoryPageAdapter(String id, String title)
	{
		super(id, title);
		
		historyPage = new SysDefHistoryPage(id, title);
	}
	
	@Override
	public void setWorkingCopy(ISystemDefinition workingCopy)
	{
		historyPage.setWorkingCopy(workingCopy);
	}
	
	@Override
	public void createContent(Composite parent, FormToolkit toolkit)
	{
		historyPage.createContent(parent, toolkit, getSite());
		
		editor = (IWorkbenchPart) getSite().getPart();
		// The observer comes from the editor part's adapter, so the editor must supply an
		// ISysDefUIObserver here or the next call fails on null.
		observer = (ISysDefUIObserver) editor.getAdapter(ISysDefUIObserver.class);
		observer.addListener(historyPage.getHistoryLogListener());
	}
	
	@Override
	public boolean validate()
	{
		return(historyPage.validate());
	}
	
	@Override
	public String getContextHelpId()
	{
		// `editor` is null until `createContent` has run, so an earlier call falls through every
		// branch to the last default id, the same one a LanguageDefinitionEditor gets.
		if (editor instanceof TranslatorEditor)
		{
			return "com.ibm.team.build.ui.editor_ibmitranslator_history"; //$NON-NLS-1$
		}
		else if (editor instanceof SearchPathEditor)
		{
			return "com.ibm.team.build.ui.editor_searchPath_history"; //$NON-NLS-1$
		}
		else if (editor instanceof ResourceDefinitionEditor)
		{
			return "com.ibm.team.build.ui.editor_existinglibraryDefinition_history"; //$NON-NLS-1$
		}
		else if (editor instanceof LanguageDefinitionEditor)
		{
			return "com.ibm.team.build.ui.editor_languageDefinitionIBMiHistory"; //$NON-NLS-1$
		}
		else
			return "com.ibm.team.build.ui.editor_languageDefinitionIBMiHistory"; //$NON-NLS-1$
	}
	
	
	@Override
	public void init(IEditorSite site, IEditorInput input)
	{
		super.init(site, input);
		// The delegate is initialised after `super.init`, so the helper on the next line can use
		// the cache and repository from this page's own init.
		historyPage.init(site, input);
		// This is where we set our own IBM i history helper for this page.
		historyPage.setHistoryHelper(new IBMiSystemDefHistoryHelper(getSystemDefinitionCache(), getTeamRepository()));
	}
	
	@Override
	public void dispose()
	{
		// Cleanup runs only when `createContent` found an observer; otherwise neither the listener
		// removal nor the delegate's dispose happens.
		if (editor != null && observer != null)
		{
			editor = (IWorkbenchPart) getSite().getPart();
			observer.removeListener(historyPage.getHistoryLogListener());
			historyPage.dispose();
		}
	}
	
	protected FormToolkit getToolkit()
	{
		return historyPage.getToolkit();
	}	
}
