/*
 * Shows a process area's process name, summary and content URL in a form part, either as a
 * read-only reader made of two wrapped links or as an editor with two text viewers and a content
 * selector. A check-box toolbar action switches between the two views, and each switch disposes
 * the current view before building the other, so they never exist together. setInput attaches one
 * document listener to the working copy's name, summary and URL documents, so each edit re-renders
 * the reader text, and update binds whichever view exists to the current working copy. setInput
 * and commit use ProcessContentUtil.needShowStaticContent to hide or restore the static link and
 * the edit action. Clicking the static link resolves its real URL in a background job, and the
 * browser is then opened on the UI thread.
 */
package com.ibm.team.process.internal.ide.ui.editors;

import com.ibm.team.process.client.workingcopies.IProcessAreaWorkingCopy;
import com.ibm.team.process.internal.client.workingcopies.ProcessAreaWorkingCopy;
import com.ibm.team.process.internal.common.NLS;
import com.ibm.team.process.internal.ide.ui.ProcessIdeUIPlugin;
import com.ibm.team.process.internal.ide.ui.editors.util.SectionHelper;
import com.ibm.team.process.internal.rcp.ui.DisplayHelper;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.ui.editor.TeamFormPart;

import java.io.IOException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentListener;
import org.eclipse.jface.text.TextViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

public class ProcessDescriptionPart extends TeamFormPart {

    /**
     * Placeholder href of the static content link. The real process content url is computed
     * when the link is clicked.
     */
    private static final String STATIC_PROCESS_CONTENT_URL_MARK= "com.ibm.team.process.processContentURLMark"; //$NON-NLS-1$

    /**
     * Null until setInput receives a ProcessAreaEditorInput, and set back to null for a future
     * input or any other input; update and updateReader check it before touching any document.
     */
    private IProcessAreaWorkingCopy fProcessAreaWorkingCopy;

    /**
     * Changes to any listened document re-render only the reader text, because the editor's
     * viewers display the same documents directly.
     */
    private class WorkingCopyListener implements IDocumentListener {

        public void documentAboutToBeChanged(DocumentEvent event) {
        }

        public void documentChanged(DocumentEvent event) {
            updateReader();
        }
    }

    /**
     * A check-box action: JFace flips the checked state before calling run, so isChecked already
     * holds the new state, where checked means editor and unchecked means reader.
     */
    private class EditAction extends Action {
        public EditAction() {
            super("", AS_CHECK_BOX); //$NON-NLS-1$
            setImageDescriptor(ProcessIdeUIPlugin.getImageDescriptor("icons/elcl16/edit_process_desc_co.gif")); //$NON-NLS-1$
            setDisabledImageDescriptor(ProcessIdeUIPlugin.getImageDescriptor("icons/dlcl16/edit_process_desc_co.gif")); //$NON-NLS-1$
            setChecked(false);
            setToolTipText(Messages.ProcessDescriptionPart_3);
        }

        public void run() {
            showEditor(isChecked());
        }
    }

    /**
     * A new instance is attached each time the static link is created, so its job guard starts
     * empty for each link.
     */
    private class HyperlinkListener extends SelectionAdapter {
        /**
         * Non-null while a click is being handled, and while it is set, further clicks on this
         * link schedule nothing.
         */
        private Job fJob;

        @Override
        public void widgetSelected(final SelectionEvent e) {
            // Keeps the null check and the creation of the job together, so two selection events
            // cannot both see a null job.
            synchronized (this) {
                if (fJob == null) {
                    fJob= new Job(Messages.ProcessDescriptionPart_4) {
                        protected IStatus run(IProgressMonitor monitor) {
                            try {
                                // For an SWT Link selection event, e.text is the href of the
                                // clicked anchor.
                                String url= e.text;
                                if (url == null || url.length() == 0) {
                                    return Status.OK_STATUS;
                                }
                                // The placeholder href needs the real URL computed: the process
                                // content is loaded first (repository or I/O work, which is why a
                                // job is used) and the URL is then derived from the working copy.
                                // Any other href is opened as it is.
                                if (url.equals(STATIC_PROCESS_CONTENT_URL_MARK)) {
                                    ProcessContentUtil.loadContent(fProcessAreaWorkingCopy, monitor);
                                    url= ProcessContentUtil.computeProcessContentURL(fProcessAreaWorkingCopy);
                                }
                                final String finalUrl= url;
                                // Opening a browser is UI work, so it is posted to the display
                                // thread; clearing fJob in finally there lets the next click start
                                // a new job even if openBrowser throws.
                                Display.getDefault().asyncExec(new Runnable() {
                                    public void run() {
                                        try {
                                            ProcessContentUtil.openBrowser(finalUrl);
                                        } finally {
                                            fJob= null;
                                        }
                                    }
                                });
                            } catch (TeamRepositoryException e1) {
                                // Load failures are only logged, and the job still returns
                                // OK_STATUS.
                                ProcessIdeUIPlugin.getDefault().log(e1);
                            } catch (IOException e1) {
                                ProcessIdeUIPlugin.getDefault().log(e1);
                            }
                            return Status.OK_STATUS;
                        }
                    };
                    // Marks the job as user-initiated, so the platform shows its progress to the
                    // user.
                    fJob.setUser(true);
                    fJob.schedule();
                }
            }
        }
    }

    /**
     * One instance is shared by all three documents, so setInput can remove the same object from
     * each one.
     */
    private WorkingCopyListener fWorkingCopyListener = new WorkingCopyListener();

    private Composite fSectionComposite;

    /**
     * Reader view, holding the authoring link above the static content link; null while the editor
     * is shown.
     */
    private Composite fReader;
    /**
     * Set to null only by toggleStaticContent(false), which hides the name and summary link.
     */
    private Link fReaderTextLink;
    private Link fAuthoringLinkTextLink;

    /**
     * Editor view, null while the reader is shown; fName, fSummary and fSelector hold live widgets
     * only while it exists.
     */
    private Composite fEditor;
    private TextViewer fName;
    private TextViewer fSummary;
    private ProcessContentSelector fSelector;

    /**
     * A value of 1 or less gives a single-line summary viewer; a larger value gives a wrapping
     * multi-line viewer whose height fits that many lines.
     */
    private final int fMinLinesSummary;
    /**
     * Reader text used when there is no content URL and both name and summary are blank.
     */
    private final String fEmptyCaseDescription;

    private ActionContributionItem fProcessDescriptionEditorActionItem;
    private ToolBarManager fToolbarManager;

    /**
     * Starts true because createContent always builds the static link and adds the edit action;
     * toggleStaticContent keeps this flag and those widgets in step.
     */
    private boolean fShowStaticContentLink= true;

    public ProcessDescriptionPart(int minLinesSummary, String emptyCaseDescription) {
        fMinLinesSummary= minLinesSummary;
        fEmptyCaseDescription= emptyCaseDescription;
    }

    /**
     * Builds the header toolbar with the edit action, starts in reader mode, then fills it from
     * the input; the reader must exist before update so that updateReader has links to write into.
     */
    public void createContent(Composite parent) {
        parent.setLayout(new FillLayout());

        fSectionComposite= new WidthConstrainedComposite(parent, SWT.NONE);
        fSectionComposite.setLayout(new FillLayout());

        fToolbarManager= SectionHelper.createSectionHeader(fSectionComposite, getSite().getToolkit());
        fProcessDescriptionEditorActionItem= new ActionContributionItem(new EditAction());
        fToolbarManager.add(fProcessDescriptionEditorActionItem);
        fToolbarManager.update(true);

        createReader();
        update();
    }

    /**
     * Acts only when the requested view does not exist yet, so repeated calls with the same value
     * do nothing. Entering the editor defers update through asyncExec after the new layout, while
     * returning to the reader updates at once.
     */
    private void showEditor(boolean showEditor) {
        if (showEditor) {
            if (fEditor == null) {
                if (fReader != null) {
                    fReader.dispose();
                    fReader= null;
                }
                createEditor();
                fSectionComposite.layout(true);

                DisplayHelper.asyncExec(fSectionComposite, new Runnable() {
                    public void run() {
                        update();
                    }
                });
            }
        } else {
            if (fReader == null) {
                if (fEditor != null) {
                    fEditor.dispose();
                    fEditor= null;
                }

                createReader();
                fSectionComposite.layout(true);
                update();
            }
        }
    }

    /**
     * Returns early when the state is unchanged, so the toolbar item is never added or removed
     * twice in a row.
     */
    private void toggleStaticContent(boolean show) {
        if (fShowStaticContentLink == show) {
            return;
        }
        fShowStaticContentLink= show;

        if (show) {
            if (fReaderTextLink == null) {
                // Recreates the link disposed by an earlier hide, appending it to the reader below
                // the authoring link.
                createStaticContentTextLink();
            }
            fToolbarManager.add(fProcessDescriptionEditorActionItem);
            // Resets the check mark so that the restored action matches the reader view.
            fProcessDescriptionEditorActionItem.getAction().setChecked(false);

        } else {
            // Switches back to the reader first, because the action that could leave the editor is
            // removed below.
            showEditor(false);

            if (fReaderTextLink != null) {
                fReaderTextLink.dispose();
                fReaderTextLink= null;
            }
            fToolbarManager.remove(fProcessDescriptionEditorActionItem);
        }

        fToolbarManager.update(true);
        // Needed so that a recreated link gets its text.
        update();
    }

    /**
     * On commit, decides again from the working copy's current state whether the static link and
     * edit action should be visible; this is the only path that can show them again after setInput
     * hid them.
     */
    public void commit() {
        toggleStaticContent(ProcessContentUtil.needShowStaticContent(fProcessAreaWorkingCopy));
    }

    /**
     * The authoring link is created before the static link, so in the one-column grid it sits on
     * top.
     */
    protected void createReader() {
        final FormToolkit toolkit= getSite().getToolkit();

        fReader= toolkit.createComposite(fSectionComposite);
        GridLayout layout= new GridLayout();
        layout.marginHeight= 0;
        layout.marginWidth= 0;
        layout.verticalSpacing= 10;
        fReader.setLayout(layout);
        fReader.setBackground(null);

        createDescriptionContentTextLink();
        createStaticContentTextLink();
    }

    private void createStaticContentTextLink() {
        fReaderTextLink= new Link(fReader, SWT.WRAP);
        fReaderTextLink.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
        // Each recreated link gets a fresh listener, and with it its own pending-job guard.
        fReaderTextLink.addSelectionListener(new HyperlinkListener());

        getSite().getToolkit().adapt(fReaderTextLink, false, true);
    }

    private void createDescriptionContentTextLink() {
        fAuthoringLinkTextLink= new Link(fReader, SWT.WRAP);
        fAuthoringLinkTextLink.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
        fAuthoringLinkTextLink.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                // Unlike the static link, this opens the description editor URL of the underlying
                // process area directly on the UI thread, with no job.
                ProcessContentUtil.openBrowser(ProcessContentUtil.getDescriptionEditorUrl(fProcessAreaWorkingCopy.getUnderlyingProcessArea()));
            }
        });
        getSite().getToolkit().adapt(fAuthoringLinkTextLink, false, true);
    }

    /**
     * The viewers start empty; update later binds them to the working copy's documents.
     */
    protected void createEditor() {
        FormToolkit toolkit= getSite().getToolkit();

        fEditor= toolkit.createComposite(fSectionComposite);
        GridLayout layout= new GridLayout();
        layout.numColumns= 1;
        layout.marginBottom= 5;
        layout.verticalSpacing= 10;
        fEditor.setLayout(layout);

        createNameGroup(fEditor, toolkit);
        createSummaryGroup(fEditor, toolkit);
        createContentPathGroup(fEditor, toolkit);
    }

    protected void createNameGroup(Composite parent, FormToolkit toolkit) {

        parent= toolkit.createComposite(parent);
        parent.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
        toolkit.paintBordersFor(parent);
        GridLayout layout= new GridLayout();
        layout.marginWidth= 2;
        layout.marginHeight= 2;
        parent.setLayout(layout);

        Label label= toolkit.createLabel(parent, Messages.ProcessDescriptionPart_6);
        label.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, false, 1, 1));
        label.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));

        final Composite nameContainer= toolkit.createComposite(parent, SWT.NONE);
        FillLayout fillLayout= new FillLayout();
        fillLayout.marginWidth= 2;
        nameContainer.setLayout(fillLayout);
        // paintBordersFor on the parent reads this key and draws a text-style border around the
        // container.
        nameContainer.setData("FormWidgetFactory.drawBorder", "textBorder");  //$NON-NLS-1$ //$NON-NLS-2$
        fName= new TextViewer(nameContainer, SWT.SINGLE);
        Control control= fName.getControl();
        toolkit.adapt(control, false, false);

        GridData data= new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
        // A width hint of 1 stops the viewer's preferred width from widening the form, so the
        // container takes only the width the grid gives it.
        data.widthHint= 1;
        nameContainer.setLayoutData(data);
        // Only the name container is laid out again when its section resizes.
        hookResizeHandler(nameContainer);
    }

    protected void createSummaryGroup(Composite parent, FormToolkit toolkit) {

        parent= toolkit.createComposite(parent);
        parent.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
        toolkit.paintBordersFor(parent);
        GridLayout layout= new GridLayout();
        layout.marginWidth= 2;
        layout.marginHeight= 2;
        parent.setLayout(layout);

        Label label= toolkit.createLabel(parent, Messages.ProcessDescriptionPart_7);
        label.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, false, 1, 1));
        label.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));

        final Composite summaryContainer= toolkit.createComposite(parent, SWT.NONE);
        FillLayout fillLayout= new FillLayout();
        fillLayout.marginWidth= 2;
        summaryContainer.setLayout(fillLayout);
        summaryContainer.setData("FormWidgetFactory.drawBorder", "textBorder");  //$NON-NLS-1$ //$NON-NLS-2$
        // Single-line when at most one line is wanted; otherwise it wraps and shows a vertical
        // scroll bar.
        fSummary= new TextViewer(summaryContainer, fMinLinesSummary <= 1 ? SWT.SINGLE : SWT.MULTI | SWT.WRAP | SWT.V_SCROLL);
        Control control= fSummary.getControl();
        toolkit.adapt(control, false, false);

        GridData data= new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);
        if (fMinLinesSummary > 1) {
            // Line height times minimum lines: for example, a 15-pixel line height with
            // fMinLinesSummary 4 gives a heightHint of 60.
            data.heightHint= fSummary.getTextWidget().getLineHeight() * fMinLinesSummary;
        }
        data.widthHint= 1;
        summaryContainer.setLayoutData(data);
    }

    private void createContentPathGroup(Composite parent, FormToolkit toolkit) {

        parent= toolkit.createComposite(parent);
        parent.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
        toolkit.paintBordersFor(parent);
        GridLayout layout= new GridLayout();
        layout.marginWidth= 2;
        layout.marginHeight= 2;
        parent.setLayout(layout);

        Label label= toolkit.createLabel(parent, Messages.ProcessDescriptionPart_8);
        label.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, false, 1, 1));
        label.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));

        final Composite urlContainer= toolkit.createComposite(parent, SWT.NONE);
        urlContainer.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, true, false, 1, 1));
        fSelector= new ProcessContentSelector();
        fSelector.createContent(urlContainer, getSite().getToolkit());
    }

    /**
     * Hooks nothing when the composite has no Section ancestor. At most one layout is queued at a
     * time: the flag is set when the runnable is posted and cleared in finally after it runs, so a
     * burst of resize events produces a single layout.
     */
    private void hookResizeHandler(final Composite composite) {
        Section section= getSection(composite);
        if (section == null) {
            return;
        }
        section.addListener(SWT.Resize, new Listener() {

            private boolean fResizeHandlerQueued= false;
            private Runnable fResizeHandler;
            {
                fResizeHandler= new Runnable() {

                    public void run() {
                        try {
                            // The composite may be disposed before the queued runnable runs, for
                            // example after switching back to the reader.
                            if (!composite.isDisposed()) {
                                composite.layout(true);
                            }
                        } finally {
                            fResizeHandlerQueued= false;
                        }
                    }
                };
            }

            public void handleEvent(Event event) {
                if (!fResizeHandlerQueued) {
                    fResizeHandlerQueued= true;

                    DisplayHelper.asyncExec(composite, fResizeHandler);
                }
            }
        });
    }

    /**
     * Walks up the parent chain and returns the nearest Section, which may be the control itself,
     * or null when no ancestor is one.
     */
    private Section getSection(Control control) {
        while (control != null && !(control instanceof Section)) {
            control= control.getParent();
        }
        return (Section) control;
    }

    /**
     * A future input only clears the reference. A real input attaches the shared listener to each
     * non-null document and may hide the static content. Any other input detaches the listener
     * from the previous working copy. Every branch ends in update.
     */
    public void setInput(Object input) {
        if (input instanceof ProcessAreaEditorInputFuture) {
            fProcessAreaWorkingCopy= null;
        } else if (input instanceof ProcessAreaEditorInput) {
            final ProcessAreaEditorInput paei= (ProcessAreaEditorInput) input;
            fProcessAreaWorkingCopy= paei.getProcessAreaWorkingCopy();

            IDocument[] documents= new IDocument[] {
                    fProcessAreaWorkingCopy.getProcessName(),
                    fProcessAreaWorkingCopy.getProcessSummary(),
                    fProcessAreaWorkingCopy.getProcessContentURL(),
            };
            for (int i= 0; i < documents.length; i++) {
                if (documents[i] != null) {
                    documents[i].addDocumentListener(fWorkingCopyListener);
                }
            }
            if (!ProcessContentUtil.needShowStaticContent(fProcessAreaWorkingCopy)) {
                toggleStaticContent(false);
            }
        } else if (fProcessAreaWorkingCopy != null) {
            IDocument[] documents= new IDocument[] {
                    fProcessAreaWorkingCopy.getProcessName(),
                    fProcessAreaWorkingCopy.getProcessSummary(),
                    fProcessAreaWorkingCopy.getProcessContentURL(),
            };
            for (int i= 0; i < documents.length; i++) {
                if (documents[i] != null) {
                    documents[i].removeDocumentListener(fWorkingCopyListener);
                }
            }
            fProcessAreaWorkingCopy= null;
        }
        update();
    }

    /**
     * With a working copy, the reader is refreshed and any existing editor is bound to its
     * documents and made editable. Without one, only an existing editor is emptied and made
     * read-only, and the reader keeps its last text.
     */
    private void update() {
        if (fProcessAreaWorkingCopy != null) {
            updateReader();
            if (fEditor != null) {
                fName.setDocument(fProcessAreaWorkingCopy.getProcessName());
                fName.setEditable(true);

                fSummary.setDocument(fProcessAreaWorkingCopy.getProcessSummary());
                fSummary.setEditable(true);

                fSelector.initialize(fProcessAreaWorkingCopy.getProcessContentURL(),
                        fProcessAreaWorkingCopy.getProcessAttachments());
            }
        } else if (fEditor != null) {
            fName.setDocument(null);
            fName.setEditable(false);

            fSummary.setDocument(null);
            fSummary.setEditable(false);

            fSelector.initialize(null, null);
        }
    }

    /**
     * Blank name or summary falls back to message texts, and non-blank ones get & doubled. With a
     * URL, the name becomes an anchor to the placeholder href and is the whole text when the name
     * is blank. Without a URL, the plain pair is used, or fEmptyCaseDescription when both are
     * blank. Example: name "A&B", summary "x" and a URL give an anchor around "A&&B" bound with
     * "x".
     */
    private void updateReader() {
        String name= null;
        String summary= null;

        if (fProcessAreaWorkingCopy == null || fReader == null) {
            return;
        }

        if (fShowStaticContentLink) {
            name= fProcessAreaWorkingCopy.getProcessName().get();
            summary= fProcessAreaWorkingCopy.getProcessSummary().get();
            String url= ((ProcessAreaWorkingCopy) fProcessAreaWorkingCopy).getProcessContentURL().get();

            String content= null;
            final boolean noName= name == null || name.trim().length() == 0;
            if (noName) {
                name= Messages.ProcessDescriptionPart_11;
            } else {
                name= escapeMnemonicCharacter(name);
            }

            final boolean noSummary= summary == null || summary.trim().length() == 0;
            if (noSummary) {
                summary= Messages.ProcessDescriptionPart_10;
            } else {
                summary= escapeMnemonicCharacter(summary);
            }

            final boolean hasUrl= url != null && url.trim().length() > 0;
            if (hasUrl) {
                String nameLink= new StringBuilder("<a href=\"").append(STATIC_PROCESS_CONTENT_URL_MARK).append("\">").append(name).append("</a>").toString(); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                if (noName) {
                    content= nameLink;
                } else {
                    content= NLS.bind(Messages.ProcessDescriptionPart_1, nameLink, summary);
                }
            } else {
                if (noSummary && noName) {
                    content= fEmptyCaseDescription;
                } else {
                    content= NLS.bind(Messages.ProcessDescriptionPart_2, name, summary);
                }
            }
            fReaderTextLink.setText(getText(content));
        }

        fAuthoringLinkTextLink.setText(ProcessContentUtil.getDescriptionEditorText());

        fReader.layout(true);
        // The section's parent is laid out as well, because new link text can change the reader's
        // height.
        getSection(fReader).getParent().layout(true);
    }

    /**
     * Maps null to an empty string, since SWT Link.setText rejects null.
     */
    private String getText(String content) {
        if (content == null) {
            content= ""; //$NON-NLS-1$
        }
        return content;
    }

    public boolean stretchVertically() {
        return true;
    }

    public boolean stretchHorizontally() {
        return true;
    }

    public TextViewer getNameViewer() {
        return fName;
    }

    public TextViewer getSummaryViewer() {
        return fSummary;
    }

    /**
     * Chooses between two messages depending on whether the name, summary or content URL holds any
     * non-blank text.
     */
    public String getSummary() {
        return isCustomized() ? Messages.ProcessDescriptionPart_16 : Messages.ProcessDescriptionPart_17;
    }

    /**
     * False when there is no working copy; otherwise true as soon as one of the three documents
     * holds non-whitespace text.
     */
    private boolean isCustomized() {
        if (fProcessAreaWorkingCopy != null && (!isEmpty(fProcessAreaWorkingCopy.getProcessName()) || !isEmpty(fProcessAreaWorkingCopy.getProcessSummary()) || !isEmpty(fProcessAreaWorkingCopy.getProcessContentURL()))) {
            return true;
        }
        return false;
    }

    /**
     * The length check skips fetching the text of an empty document; text made only of whitespace
     * also counts as empty.
     */
    private boolean isEmpty(IDocument document) {
        if (document.getLength() == 0) {
            return true;
        }

        String content= document.get();
        if (content.trim().length() == 0) {
            return true;
        }

        return false;
    }

    /**
     * The & character must be escaped, otherwise it will be drawn as a mnemonic.
     */
    private String escapeMnemonicCharacter(String text) {
        // Null or blank text is returned unchanged; otherwise each & is doubled, so "R&D" becomes
        // "R&&D".
        if (text != null && text.trim().length() > 0) {
            text= text.replace("&", "&&"); //$NON-NLS-1$ //$NON-NLS-2$
        }
        return text;
    }
}
