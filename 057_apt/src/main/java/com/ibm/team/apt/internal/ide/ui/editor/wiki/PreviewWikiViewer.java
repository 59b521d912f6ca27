/*
 * A wiki text viewer that shares one composite with a browser through a stack layout. The rendered
 * HTML is shown while not editable, and the text editor while editable. Setting a document rewires
 * the partitioner and undo manager to it, then re-renders. Rendering transforms the document on a
 * background job, loads the HTML into the browser on the UI thread, and then schedules the script
 * executor. The variable resolver, reference detector and reference transformer are created once
 * from the team context provider and reused.
 */
package com.ibm.team.apt.internal.ide.ui.editor.wiki;

import com.ibm.team.apt.internal.common.wiki.transformer.WikiPageAttachmentReferenceDetector;
import com.ibm.team.apt.internal.ide.ui.editor.DeferredVariableResolver;
import com.ibm.team.foundation.ide.ui.internal.styledtextviewer.contentassist.ContentAssistContextProvider;
import com.ibm.team.foundation.ide.ui.internal.styledtextviewer.contentassist.TeamContextProvider;
import com.ibm.team.jface.util.UIUpdaterJob;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.workitem.common.internal.wiki.transformer.IItemReferenceDetector;
import com.ibm.team.workitem.common.internal.wiki.transformer.IReferenceTransformer;
import com.ibm.team.workitem.common.internal.wiki.transformer.IVariableResolver;
import com.ibm.team.workitem.rcp.ui.internal.IProjectAreaContextProvider;

import java.net.URI;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IUndoManager;
import org.eclipse.jface.text.rules.FastPartitioner;
import org.eclipse.jface.text.source.AnnotationModel;
import org.eclipse.jface.text.source.IVerticalRuler;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class PreviewWikiViewer extends WikiViewer {

	/**
	 * Shows one direct child of the receiver at a time; reveal makes the given child the top
	 * control and gives it focus.
	 */
	public class PreviewLayout extends StackLayout {
		private Composite fReceiver;

		public PreviewLayout(Composite receiver) {
			fReceiver= receiver;
		}

		public void reveal(Control control) {
			checkHierarchy(control);
			topControl= control;
			// changed=false keeps cached sizes, and all=true lays out every descendant, not just
			// the receiver.
			fReceiver.layout(false, true);
			topControl.forceFocus();
		}

		/**
		 * Answers the composite whose hierarchy contains all the controls
		 * managed by this stack layout.
		 *
		 * @return the composite of this layout
		 */
		public Composite getControl() {
			return fReceiver;
		}

		/*
		 * Asserts that the given control is a child of the layout's receiver.
		 */
		void checkHierarchy(Control control) {
			// Only direct children count; a control nested deeper fails the check and SWT.error
			// raises an invalid-argument error.
			boolean match= false;
			Control[] siblings= fReceiver.getChildren();
			for (Control sibling : siblings) {
				if (sibling.equals(control)) {
					match= true;
					break;
				}
			}
			if (!match) {
				SWT.error(SWT.ERROR_INVALID_ARGUMENT);
			}
		}
	}

	/**
	 * Starts false, so the preview browser is the first thing shown.
	 */
	private boolean fEditable= false;
	private PreviewLayout fLayout;
	private FastPartitioner fPartitioner;
	private ScriptExecutor fScriptExecutor;
	private Browser fBrowser;
	private WikiPageAttachmentReferenceDetector fReferenceDetector;
	private DeferredVariableResolver fVariableResolver;
	private IReferenceTransformer fReferenceTransformer;


	public PreviewWikiViewer(Composite parent, IVerticalRuler ruler, int styles, ContentAssistContextProvider contextProvider) {
		super(parent, ruler, styles, contextProvider);
	}

	@Override
	protected void createControl(Composite parent, int styles) {
		Composite composite= new Composite(parent, SWT.NONE);
		fLayout= new PreviewLayout(composite);
		fPartitioner= new FastPartitioner(new WikiPartitionScanner(), WikiPartitionScanner.Partitions.TYPES);
		composite.setLayout(fLayout);

		// The text viewer is created as a child of the stacked composite, so reveal can later
		// switch to it.
		super.createControl(composite, styles);

		fBrowser= createBrowser(composite);
		// The browser is created after the text viewer and shown first, matching the initial
		// non-editable state.
		fLayout.reveal(fBrowser);
	}

	protected Browser createBrowser(Composite parent) {
		Browser browser= new Browser(parent, SWT.NONE);
		// This executor is passed to the variable resolver and is scheduled after each render.
		this.fScriptExecutor= new ScriptExecutor(browser);
		return browser;
	}

	@Override
	public void setDocument(IDocument document) {
		Assert.isLegal(document == null || document instanceof WikiDocument);

		// The caret is captured before the swap and restored if it still fits; otherwise it goes
		// to 0. Example: caret 120, new document of 80 characters, so the caret goes to 0.
		int oldOffset= getTextWidget().getCaretOffset();
		WikiDocument oldDocument= (WikiDocument) getDocument();
		IUndoManager undoManager= getUndoManager();

		// The shared partitioner and undo manager are detached from the old document before they
		// attach to the new one.
		if (oldDocument != null) {
			fPartitioner.disconnect();
			if (undoManager != null) {
				undoManager.disconnect();
			}
		}

		if (document != null) {
			((WikiDocument)document).setDocumentPartitioner(WikiPartitionScanner.Partitions.WIKI_PARTITING, fPartitioner);
			fPartitioner.connect(document);
			if (undoManager != null) {
				undoManager.connect(this);
			}
			super.setDocument(document, new AnnotationModel());
			getTextWidget().setCaretOffset(oldOffset > getTextWidget().getCharCount() ? 0 : oldOffset);
		}
		// Also runs for a null document, which leaves the browser with an empty page.
		syncView();
	}

	public void setEditable(boolean editable) {
		// Repeating the current state does nothing, so no re-render or relayout happens.
		if (fEditable == editable) {
			return;
		}
		fEditable= editable;
		if (!fEditable) {
			// Leaving edit mode re-renders so the browser shows the latest edits before it is
			// revealed.
			syncView(); // force sync on de-activate
		}
		// super.getControl() is the text viewer's widget, whereas this class's getControl()
		// returns the whole stacked composite.
		fLayout.reveal(fEditable ? super.getControl() : getBrowserWidget());
	}

	@Override
	protected void handleDispose() {
		// A pending render is cancelled before the widgets are disposed.
		if (fUpdaterJob != null) {
			fUpdaterJob.cancel();
		}
		super.handleDispose();
	}

	private UIUpdaterJob fUpdaterJob;
	/**
	 * Cancelling the previous job keeps only the latest render pending. The loading text shows
	 * until the new HTML arrives.
	 */
	private void syncView() {
		if (fUpdaterJob != null) {
			fUpdaterJob.cancel();
		}
		fBrowser.setText(Messages.PreviewWikiViewer_loading);
		fUpdaterJob= new UIUpdaterJob(Messages.PreviewWikiViewer_loadingJobName) {

			String fMarkup;
			@Override
			public IStatus runInBackground(IProgressMonitor monitor) {
				WikiDocument document= (WikiDocument) getDocument();
				if (document != null) {
					// The resolver, detector and transformer are set on the document's transformer
					// on each run, before transform(), so the markup uses them.
					document.getTransformer().setVariableResolver(getVariableResolver());
					document.getTransformer().setItemReferenceDetector(getReferenceDetector());
					document.getTransformer().setReferenceTransformer(getReferenceTransformer());

					fMarkup= document.transform();
				}
				return super.runInBackground(monitor);
			};

			@Override
			public IStatus runInUI(IProgressMonitor monitor) {
				if ((fBrowser != null) && !fBrowser.isDisposed()) {
					// The markup stays null when no document was set, giving an empty page; the
					// disposed check covers a browser closed while transforming.
					fBrowser.setText(fMarkup == null ? "" : fMarkup);//$NON-NLS-1$
					// Runs any queued scripts after the new HTML has been loaded into the browser.
					fScriptExecutor.schedule();
				}
				return super.runInUI(monitor);
			}
		};
		fUpdaterJob.schedule();
	}


	@Override
	public Control getControl() {
		// Callers get the composite that holds both the editor and the browser.
		return (Control) fLayout.getControl();
	}

	public Browser getBrowserWidget() {
		return fBrowser;
	}

	public boolean getEditable() {
		return fEditable;
	}

	@Override
	protected IVariableResolver getVariableResolver() {
		// Created on first use and cached. Only a TeamContextProvider gives a repository; other
		// providers fall back to the superclass resolver.
		if (fVariableResolver != null) {
			return fVariableResolver;
		}
		if (fContextProvider instanceof TeamContextProvider) {
			ITeamRepository repository= ((TeamContextProvider)fContextProvider).getTeamRepository();
			fVariableResolver= new DeferredVariableResolver(DeferredVariableResolver.Mode.SingleDispatch, repository.itemManager(), fScriptExecutor);
			return fVariableResolver;
		} else {
			return super.getVariableResolver();
		}
	}

	@Override
	protected IItemReferenceDetector getReferenceDetector() {
		if (fReferenceDetector != null) {
			return fReferenceDetector;
		}
		if (fContextProvider instanceof TeamContextProvider) {
			ITeamRepository repository= ((TeamContextProvider)fContextProvider).getTeamRepository();
			// The project area stays null when the provider does not supply one.
			IProjectAreaHandle projectArea= null;
			if (fContextProvider instanceof IProjectAreaContextProvider) {
				projectArea= ((IProjectAreaContextProvider)fContextProvider).getProjectArea();
			}
			// Built from the repository URI and cached for later calls.
			fReferenceDetector= new  WikiPageAttachmentReferenceDetector(URI.create(repository.getRepositoryURI()), projectArea);
			return fReferenceDetector;
		}
		return super.getReferenceDetector();
	}

	protected IReferenceTransformer getReferenceTransformer() {
		// Created once from the repository's item manager, then reused for every render.
		if (fReferenceTransformer == null) {
			ITeamRepository repository= ((TeamContextProvider)fContextProvider).getTeamRepository();
			fReferenceTransformer= new WorkItemAttachmentReferenceTransformer(repository.itemManager());
		}
		return fReferenceTransformer;
	}
}
