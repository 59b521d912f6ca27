/*
 * Routes hyperlink URIs to Eclipse editors. handles claims build report links, build map links,
 * and any link that a registered local-file handler accepts while the internal browser is the
 * chosen browser. open2 acts only when such a handler matches the URI. It then switches the active
 * form editor to its report page, opens a build map editor through a UI job, or writes a local
 * file with the handler and shows it in the enterprise browser editor. UI work is pushed to the
 * display thread, and failures there are logged rather than returned.
 */
package com.ibm.team.enterprise.internal.build.ui.browser;

import com.ibm.team.enterprise.build.buildmap.common.model.IBuildMap;
import com.ibm.team.enterprise.build.ui.Activator;
import com.ibm.team.enterprise.build.ui.editors.EnterpriseBrowserEditorInput;
import com.ibm.team.enterprise.build.ui.editors.buildmap.BuildMapEditorInput;
import com.ibm.team.foundation.client.internal.util.ClientURIUtils;
import com.ibm.team.foundation.rcp.core.hyperlinks.ContextProvider;
import com.ibm.team.foundation.rcp.core.hyperlinks.HyperlinkHandler;
import com.ibm.team.jface.util.UIUpdaterJob;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.editor.FormEditor;
import org.eclipse.ui.forms.editor.IFormPage;
import org.eclipse.ui.internal.browser.WebBrowserPreference;

public class OpenHtmlLinkHandler extends HyperlinkHandler{

	/**
	 * Matched as a plain substring anywhere in the URI text, so any URI that contains it is
	 * treated as a build report link.
	 */
	private static final String BUILD_REPORT = "buildReport";
	
	@Override
	public boolean handles(URI url) {
		if (url != null) {
			// the handler supports build report and build map links
			if (url.toString().contains(BUILD_REPORT) || isBuildMapSlug(url.toString()))
				return true;
			
			// other links are handled when a local file handler supports them and the internal browser is in use
			if (getSupportHandler(url) != null && isInternalBrowser())
				return true;
		}
		return false;
	}

	private boolean isInternalBrowser = false;
	/**
	 * Reads the browser preference on the display thread. syncExec blocks the caller until the
	 * value is read, and the result comes back through the field because the anonymous Runnable
	 * cannot assign a local variable.
	 */
	private boolean isInternalBrowser(){
		Display.getDefault().syncExec(new Runnable() {
			public void run() {
				isInternalBrowser = (WebBrowserPreference.getBrowserChoice()== WebBrowserPreference.INTERNAL);
			}
		});
		return isInternalBrowser;
	}

	@Override
	public IStatus open2(final URI uri, ContextProvider context,
			IProgressMonitor monitor) {
		// Every branch below, including the build report and build map ones, runs only when some
		// registered handler accepts the URI; otherwise nothing opens and OK is returned.
		IOpenLocalFileInBrowserHandler handler = getSupportHandler(uri);
		if (handler != null) {
			try {
				final ITeamRepository repository = getTeamRepository(uri);
				if (uri.toString().contains(BUILD_REPORT)) {
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							try {
								IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
								IWorkbenchPage wbPage = window.getActivePage();
								// The cast assumes the active editor is a form editor; if it is
								// not, or no page has that id, the exception is caught and logged.
								FormEditor editor = (FormEditor) wbPage.getActiveEditor( );
								IFormPage page = editor.setActivePage( "com.ibm.team.enterprise.build.ui.editors.result.BuildReportPage" ); //$NON-NLS-1$
								page.setActive(true);
							} catch (Exception e) {
								Activator.getDefault().logError(e);
							}
						}});
				} else if(isBuildMapSlug(uri.toString())){
					final BuildMapEditorInput editorInput = new BuildMapEditorInput(uri, null, null, null, null, repository);
					UIUpdaterJob job = new UIUpdaterJob("") { //$NON-NLS-1$
						public IStatus runInUI(IProgressMonitor monitor) {
							try{
								PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().openEditor( 
										editorInput, "com.ibm.team.enterprise.build.ui.editors.buildMapEditor"); //$NON-NLS-1$
							}catch(PartInitException ex){
								Activator.getDefault().logError(ex);
							}
							return super.runInUI(monitor);
						}
					};
					// The job opens the editor later on the UI thread, so open2 returns before the
					// editor exists.
					job.schedule();
				} else {
					final File file = handler.getLocalFile(uri);
					if (file != null) {
						
						// An existing file is reused unless the handler asks for regeneration; for
						// example, with alwaysOverwrite false and the file present, no content is
						// generated.
						if (handler.alwaysOverwrite() || !file.exists())
							handler.generateLocalContent(uri, file, repository);
						
						Display.getDefault().asyncExec(new Runnable() {
							public void run() {
								try {
									IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
									IWorkbenchPage wbPage = window.getActivePage();
									IEditorInput input = new EnterpriseBrowserEditorInput(file.toURI(), repository);
									wbPage.openEditor(input, "com.ibm.team.enterprise.build.ui.editors.EnterpriseBrowserEditor"); //$NON-NLS-1$
								} catch (Exception e) {
									Activator.getDefault().logError(e);
								}
							}
						});
					}
				}
			} catch (Exception e) {
				// Only failures raised before the UI work is scheduled, such as from content
				// generation, reach this status; failures inside the scheduled runnables are
				// logged instead.
				return new Status(IStatus.ERROR, "com.ibm.team.enterprise.build.ui", e.getMessage(), e); //$NON-NLS-1$
			}
		}
		return Status.OK_STATUS;
	}
	
	private IOpenLocalFileInBrowserHandler getSupportHandler(URI url) {
		// The first handler in registry order whose canOpen accepts the URL wins, so overlapping
		// handlers are resolved by that order.
		for (IOpenLocalFileInBrowserHandler handler : OpenLocalFileInBrowserHandlerFactory.getInstance().getAllHandlers()) {
			if (handler.canOpen(url))
				return handler;
		}
		return null;
	}
	
	private ITeamRepository getTeamRepository(URI uri) {
		return ClientURIUtils.guessTeamRepository(uri);
	}

	@SuppressWarnings("deprecation")
	private boolean isBuildMapSlug(String slug)
	{
		if(slug.contains("enterprise_buildmap") || slug.contains("teamz_buildmap")) //$NON-NLS-1$ //$NON-NLS-2$
		{
			return true;
		}
		else
		{
			if(slug.contains("itemOid"))  //$NON-NLS-1$
			{
				// Parses everything from the first itemOid occurrence to the end of the string as
				// a repository location.
				String slugItemOid = slug.substring(slug.indexOf("itemOid")); //$NON-NLS-1$
				try{
					Location loc = Location.location(new java.net.URI(slugItemOid));
					if(loc.isItem())
					{
						if(loc.getItemType().equals(IBuildMap.ITEM_TYPE))
						{
							return true;
						}
					}
					else
						return false;
				}catch(TeamRepositoryException ex)
				{
					return false;
				} catch (URISyntaxException e) {
					return false;
				}
			}
		}
		// Also reached for an item location whose type is not a build map, and for strings with
		// neither a build map marker nor itemOid.
		return false;
	}
	
}
