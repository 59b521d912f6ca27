/*
 * A concrete info view that renders the adapter's HTML for the current input in an embedded SWT
 * Browser, and falls back to a read-only StyledText when no browser can be created. It passes null
 * to the base constructor, so its domain adapter comes only from what computeInput finds for a
 * selection. handleInputChanged builds content in a UIUpdaterJob. The background part resolves a
 * hyperlink reference for the context provider and generates HTML, and the UI part puts the HTML
 * into whichever widget is in use. The nested SelectionProvider exposes the selected text of the
 * StyledText fallback as a TextSelection and reports an empty selection for the browser.
 */
package com.ibm.team.jface.preview;

import com.ibm.team.foundation.common.URIReference;
import com.ibm.team.foundation.rcp.core.hyperlinks.Hyperlinks;
import com.ibm.team.foundation.rcp.core.hyperlinks.StandardContextProvider;
import com.ibm.team.jface.BrowserLocationListener;
import com.ibm.team.jface.internal.HelpContextIds;
import com.ibm.team.jface.internal.JFacePlugin;
import com.ibm.team.jface.tooltip.BrowserTooltipSupport;
import com.ibm.team.jface.util.UIUpdaterJob;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.TextSelection;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * Base class for Browser information views.
 * <p>
 * Browser information views are rich text information views
 * which use an embedded SWT Browser to display the content.
 * </p>
 * 
 */
public class BrowserInfoView extends AbstractInfoView {
	
	/**
	 * Selection provider registered on the view site for whichever control the view uses.
	 */
	static class SelectionProvider implements ISelectionProvider {		
		private ListenerList fListeners = new ListenerList();
		private Control fControl;
		
		public SelectionProvider(Control control) {
			Assert.isNotNull(control);
			fControl = control;
			
			// Only a StyledText reports selection changes; with the Browser, listeners are never
			// notified.
			if(fControl instanceof StyledText){
				StyledText text = (StyledText)fControl;
				text.addSelectionListener(new SelectionAdapter(){
					public void widgetSelected(SelectionEvent e) {
						fireSelectionChanged();
					}
				});
			}
		}
		
		/**
		 * Builds one event from the current selection and notifies each listener from the array
		 * snapshot that ListenerList returns.
		 */
		protected void fireSelectionChanged() {
			ISelection selection = getSelection();
			SelectionChangedEvent event= new SelectionChangedEvent(this, selection);
			Object [] list = fListeners.getListeners();
			for(int i=0; i < list.length; i++){
				((ISelectionChangedListener) list[i]).selectionChanged(event);
			}
		}
		
		/* (non-Javadoc)
		 * @see org.eclipse.jface.viewers.ISelectionProvider#addSelectionChangedListener(org.eclipse.jface.viewers.ISelectionChangedListener)
		 */
		public void addSelectionChangedListener(ISelectionChangedListener listener) {
			fListeners.add(listener);
		}

		/* (non-Javadoc)
		 * @see org.eclipse.jface.viewers.ISelectionProvider#removeSelectionChangedListener(org.eclipse.jface.viewers.ISelectionChangedListener)
		 */
		public void removeSelectionChangedListener(ISelectionChangedListener listener) {
			fListeners.remove(listener);
		}

		/* (non-Javadoc)
		 * @see org.eclipse.jface.viewers.ISelectionProvider#getSelection()
		 */
		public ISelection getSelection() {
			if(fControl instanceof StyledText){
				StyledText text = (StyledText)fControl;
				// The selected text is wrapped in a fresh Document, and the selection spans that
				// whole document. Example: selecting "abc" gives offset 0 and length 3.
				IDocument doc = new Document(text.getSelectionText());
				return new TextSelection(doc, 0, doc.getLength());
			}
			else{
				// The Browser exposes no selection, so it is always empty.
				return StructuredSelection.EMPTY;
			}
		}

		/* (non-Javadoc)
		 * @see org.eclipse.jface.viewers.ISelectionProvider#setSelection(org.eclipse.jface.viewers.ISelection)
		 */
		public void setSelection(ISelection selection) {
			// nothing to do
		}		
	}
	
	private Browser fBrowser;
	/**
	 * Decides which of fBrowser and fText is live; getControl and runInUI both branch on it.
	 */
	private boolean fIsUsingBrowserWidget;
	private StyledText fText;
	/**
	 * Shared between the browser's location listener and the background job, which sets its
	 * context to the reference of the current input.
	 */
	private StandardContextProvider fContextProvider = new StandardContextProvider(null);
	
	public BrowserInfoView() {
		super(null);
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.team.jface.preview.AbstractInfoView#doCreatePartControl(org.eclipse.swt.widgets.Composite)
	 */
	protected void doCreatePartControl(Composite parent) {
		try{
			// The UI context is set before the location listener is attached, so link handling has
			// a shell to work with.
			fContextProvider.setUIContext(parent.getShell());
			fBrowser = new Browser(parent, SWT.NONE);
			fBrowser.addLocationListener(new BrowserLocationListener(fContextProvider));
			fIsUsingBrowserWidget = true;
			new BrowserTooltipSupport(fBrowser, true, true);
		}
		catch(SWTError x){
			handleBrowserError(x);
			fIsUsingBrowserWidget = false;
		}

		if(!fIsUsingBrowserWidget){
			fText = new StyledText(parent, SWT.H_SCROLL | SWT.V_SCROLL);
			fText.setEditable(false);
			// On resize the fallback passes its own current text to setInput, which runs
			// handleInputChanged with that string as the new input.
			fText.addControlListener(new ControlAdapter() {
				public void controlResized(ControlEvent e) {
					setInput(fText.getText());
				}
			});
		}
		
		// Set during part creation, before the base class's createContextMenu reads the site's
		// selection provider.
		getViewSite().setSelectionProvider(new SelectionProvider(getControl()));
		HelpContextIds.hookHelpListener(parent, "com.ibm.team.jface.preview_view"); //$NON-NLS-1$
	}	
	
	protected void handleBrowserError(SWTError error) {
		JFacePlugin.getDefault().log(Messages.BrowserInfoView_ERROR_CREATE_BROWSER, error);
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.jface.preview.AbstractInfoView#getControl()
	 */
	protected Control getControl() {
		// Exactly one of the two widgets is created, and this returns that one.
		return (fIsUsingBrowserWidget) ? (Control)fBrowser : (Control)fText;
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.jface.preview.AbstractInfoView#doDispose()
	 */
	protected void doDispose() {
		// Nulling the widgets makes the UI step of any pending job skip, because runInUI checks
		// for null.
		fBrowser = null;
		fText = null;
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.jface.preview.AbstractInfoView#handleInputChanged(java.lang.Object, java.lang.Object)
	 */
	protected void handleInputChanged(final Object oldInput, final Object newInput) {
		final IDomainAdapter.Info info = new IDomainAdapter.Info();
		// The right-to-left flag comes from the shell style, so the adapter can take text
		// direction into account.
		info.rightToLeft = (getSite().getShell().getStyle() & SWT.RIGHT_TO_LEFT) != 0;

		UIUpdaterJob job = new UIUpdaterJob(Messages.BrowserInfoView_GENERATE_PREVIEW) {
			private String fHtml;
			
			public IStatus runInBackground(IProgressMonitor monitor) {
				// Also sets the context provider to the new input's reference, which the browser's
				// location listener uses for links.
				URIReference ref = Hyperlinks.create(newInput, new NullProgressMonitor());
				fContextProvider.setContext(ref);
				
				IDomainAdapter domainAdapter = getDomainAdapter();
				// Without an adapter fHtml stays null, and runInUI leaves the display unchanged.
				if(domainAdapter != null){
					fHtml = DomainAdapterUtils.generateContentAsHTML(domainAdapter, newInput, info);
				}
				return Status.OK_STATUS;
			}
			
			public IStatus runInUI(IProgressMonitor monitor) {
				if(fHtml != null){
					if(fIsUsingBrowserWidget){
						if(fBrowser != null && !fBrowser.isDisposed())
							fBrowser.setText(fHtml);
					}
					else{
						// The fallback shows the generated HTML as plain text, markup included.
						if(fText != null && !fText.isDisposed())
							fText.setText(fHtml);
					}
				}
				return Status.OK_STATUS;
			}
		};
		
		// Every input change schedules its own job.
		job.schedule();
	}
}
