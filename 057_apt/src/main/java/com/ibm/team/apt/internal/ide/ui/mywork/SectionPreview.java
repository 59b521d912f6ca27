/*
 * Renders an HTML preview of the work item selected in the My Work view, in an SWT Browser. A
 * selection listener is added to the view site's selection provider in onInit and removed in
 * onDispose. It acts only while the last selected section is a plan item viewer section, and it
 * passes the first selected work item, or null, to handleInputChanged. That method updates the
 * hyperlink context at once and schedules a job that builds the HTML in the background and writes
 * it to the browser. Opening the section opens the work item that is currently shown in an editor.
 */
package com.ibm.team.apt.internal.ide.ui.mywork;

import com.ibm.team.apt.internal.client.ResolvedPersonalPlan;
import com.ibm.team.apt.internal.ide.ui.util.UI;
import com.ibm.team.foundation.common.URIReference;
import com.ibm.team.foundation.rcp.core.hyperlinks.Hyperlinks;
import com.ibm.team.foundation.rcp.core.hyperlinks.StandardContextProvider;
import com.ibm.team.jface.BrowserLocationListener;
import com.ibm.team.jface.dashboard.SectionLabel;
import com.ibm.team.jface.internal.dashboard.views.SectionPart;
import com.ibm.team.jface.preview.DomainAdapterUtils;
import com.ibm.team.jface.preview.IDomainAdapter;
import com.ibm.team.jface.tooltip.BrowserTooltipSupport;
import com.ibm.team.jface.util.UIUpdaterJob;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.rcp.ui.WorkItemUI;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IMemento;

/**
 * This section shows the preview of whatever element is selected in the
 * currently active section.
 *
 */
public class SectionPreview extends AbstractPlanSection {

	public static final String SECTION_ID= "com.ibm.team.apt.internal.ui.mywork.SectionPreview"; //$NON-NLS-1$
	
	/**
	 * Null until createContent runs, so every use checks for null and for disposal.
	 */
	private Browser fBrowser;
	/**
	 * Set only when HTML is actually written to the browser, or reset when the preview is cleared,
	 * so it names the item on screen; sectionOpened opens it.
	 */
	private IWorkItemHandle fCurrentWorkItem;
	private StandardContextProvider fContextProvider;
	{
		// Created with null. It receives the shell in createContent and a new URI context on each
		// selection, and the browser's location listener reads it.
		fContextProvider= new StandardContextProvider(null);
	}
	
	/**
	 * This listener is used to get the current selection from the currently active section
	 */
	private ISelectionChangedListener fSelectionListener= new ISelectionChangedListener() {
		public void selectionChanged(SelectionChangedEvent event) {
			MyWorkView myWorkView= getPersonalPlanService();
			// The section last selected in the view decides the case, not the event's source:
			// selections are handled only while that section is an AbstractPlanItemViewerSection.
			SectionPart currentSection= myWorkView.getSectionsManager().getLastSelectedSection();
			// TODO: should only process the selection if the section is __my__ section
			if( currentSection.getSectionImpl() instanceof AbstractPlanItemViewerSection ) {
				// only process the selection change if it originated from our own sections
				ISelection sel = event.getSelection();
				if( sel instanceof IStructuredSelection ) {
					// Only the first element counts, and anything that is not a work item handle,
					// including the null from an empty selection, is passed on as null.
					Object selection= ((IStructuredSelection)sel).getFirstElement();
					// we're interested in work items at the moment
					handleInputChanged( (IWorkItemHandle)( (selection instanceof IWorkItemHandle) ? selection : null ) );
				}
			}
		}
	};
	
	public SectionPreview() {
		super("com.ibm.team.apt.actions.mywork.preview");	//$NON-NLS-1$
	}
	
	protected void onInit(IMemento memento) {
		MyWorkView myWorkView= getPersonalPlanService();
		ISelectionProvider sp= myWorkView.getViewSite().getSelectionProvider();
		sp.addSelectionChangedListener(fSelectionListener);
	}
	
	public void createContent(Composite parent) {
		// The shell is given to the context provider before the location listener that uses it is
		// attached.
		fContextProvider.setUIContext(parent.getShell());
		
		fBrowser= new Browser(parent, SWT.NONE);
		fBrowser.addLocationListener(new BrowserLocationListener(fContextProvider));
		
		new BrowserTooltipSupport(fBrowser, true, true);
		
		UI.hookHelpListener(fBrowser, "com.ibm.team.apt.ide.ui.section_preview"); //$NON-NLS-1$
	}
	
	public void createTeaser(Composite parent) {
		super.createTeaser(parent);
		UI.hookHelpListener(parent.getParent(), "com.ibm.team.apt.ide.ui.section_preview"); //$NON-NLS-1$
	}
	
	@Override
	protected void onUpdateSectionHeader(SectionLabel teaserLabel) {
		final StringBuilder teaserTextBuilder = new StringBuilder();
		// The teaser for this section is always empty.
		teaserLabel.setText(teaserTextBuilder.toString());
	}

	protected void onDispose() {
		MyWorkView myWorkView= getPersonalPlanService();
		ISelectionProvider sp= myWorkView.getViewSite().getSelectionProvider();
		sp.removeSelectionChangedListener(fSelectionListener);
	}
	
	/**
	 * Changes to the plan input are ignored; the preview follows only the selection.
	 */
	protected void onInputChanged(ResolvedPersonalPlan oldInput, ResolvedPersonalPlan newInput) {
		// ignored
	}
	
	public void setFocus() {
		if (fBrowser != null) {
			fBrowser.setFocus();
		}
	}
	
	public Action getAction(String id) {
		// The section contributes no actions for any id.
		return null;
	}
	
	@Override
	public void sectionOpened() {
		// Nothing opens until a preview has been shown, because fCurrentWorkItem stays null until
		// then.
		if (fCurrentWorkItem != null) {
			// TODO: Why do we open the editor page using the view's page?
			WorkItemUI.open(getSectionSite().getViewSite().getPage(), fCurrentWorkItem);
		}
	}
	
	private void handleInputChanged(final IWorkItemHandle handle) {
		// The link context switches to the new item immediately, while the browser may still show
		// the previous HTML until the job completes.
		final URIReference uriRef= Hyperlinks.create(handle, new NullProgressMonitor());
		fContextProvider.setContext(uriRef);
		
		IDomainAdapter adapter= DomainAdapterUtils.getDomainAdapter(handle);
		if (adapter != null) {
			final IDomainAdapter.Info info= new IDomainAdapter.Info();
			final IDomainAdapter domainAdapter= adapter;
			
			// The HTML is generated in runInBackground and applied in runInUI. The disposal check
			// there covers a section closed while the job was running, and null HTML is shown as
			// an empty page.
			final UIUpdaterJob job= new UIUpdaterJob(Messages.SectionPreview_JOB_GENERATE_PREVIEW) {
				private String fHtml;
				
				public IStatus runInBackground(IProgressMonitor monitor) {
					fHtml= DomainAdapterUtils.generateContentAsHTML(domainAdapter, handle, info);
					return Status.OK_STATUS;
				};
				public IStatus runInUI(IProgressMonitor monitor) {
					if (fBrowser != null && !fBrowser.isDisposed()) {
						fBrowser.setText((fHtml != null) ? fHtml : ""); //$NON-NLS-1$
						fCurrentWorkItem= handle;
					}
					return Status.OK_STATUS;
				};
			};
			job.schedule();
		} else if (fBrowser != null && !fBrowser.isDisposed()) {
			fBrowser.setText(""); //$NON-NLS-1$
			fCurrentWorkItem= null;
		}
	}
}
