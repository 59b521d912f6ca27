/*
 * Configures a source viewer for styled text with link support. Text in style positions is painted
 * by a configurable repairer, and text in the reference position categories is underlined in the
 * hyperlink colour. The same categories drive the hyperlink detector and the text hover, so
 * painting, clicking and hovering all agree on what a link is. Links open without a modifier key,
 * and the only visual cue is a hand cursor. Optional spell checking runs a delayed,
 * non-incremental reconciler whose quick-assist corrections are wrapped to force a re-check when
 * applying one leaves the document unchanged. Content assist is built only when proposal
 * categories are supplied.
 */
package com.ibm.team.foundation.ide.ui.internal.styledtextviewer;

import com.ibm.team.foundation.ide.ui.internal.FoundationIDEUIPlugin;
import com.ibm.team.foundation.ide.ui.internal.styledtextviewer.contentassist.ContentAssistContext;
import com.ibm.team.foundation.ide.ui.internal.styledtextviewer.contentassist.ContentAssistContextProvider;
import com.ibm.team.foundation.ide.ui.internal.styledtextviewer.contentassist.ContentAssistProcessor;
import com.ibm.team.foundation.ide.ui.internal.styledtextviewer.contentassist.ContentAssistProposalCategory;
import com.ibm.team.foundation.ide.ui.internal.styledtextviewer.contentassist.ContextProviderContentAssistContext;
import com.ibm.team.foundation.rcp.core.hyperlinks.ContextProvider;
import com.ibm.team.foundation.rcp.core.hyperlinks.StandardContextProvider;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.internal.text.html.HTMLTextPresenter;
import org.eclipse.jface.resource.JFaceColors;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.jface.text.DefaultInformationControl;
import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentListener;
import org.eclipse.jface.text.IInformationControl;
import org.eclipse.jface.text.IInformationControlCreator;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextHover;
import org.eclipse.jface.text.ITextHoverExtension;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.contentassist.ContentAssistant;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.contentassist.IContentAssistant;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.text.hyperlink.IHyperlink;
import org.eclipse.jface.text.hyperlink.IHyperlinkDetector;
import org.eclipse.jface.text.hyperlink.IHyperlinkPresenter;
import org.eclipse.jface.text.presentation.IPresentationDamager;
import org.eclipse.jface.text.presentation.IPresentationReconciler;
import org.eclipse.jface.text.presentation.PresentationReconciler;
import org.eclipse.jface.text.quickassist.IQuickAssistAssistant;
import org.eclipse.jface.text.quickassist.IQuickAssistInvocationContext;
import org.eclipse.jface.text.quickassist.IQuickAssistProcessor;
import org.eclipse.jface.text.quickassist.QuickAssistAssistant;
import org.eclipse.jface.text.reconciler.IReconciler;
import org.eclipse.jface.text.reconciler.IReconcilingStrategy;
import org.eclipse.jface.text.reconciler.MonoReconciler;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.IAnnotationHover;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.SourceViewerConfiguration;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.editors.text.EditorsUI;
import org.eclipse.ui.texteditor.spelling.SpellingCorrectionProcessor;
import org.eclipse.ui.texteditor.spelling.SpellingReconcileStrategy;
import org.eclipse.ui.texteditor.spelling.SpellingService;

public class StyledViewerConfiguration extends SourceViewerConfiguration {

    /**
     * Shows links only by switching the widget cursor to a hand and restoring it on hide; no
     * underline or colour is drawn by this presenter. The cursor is created lazily on show and
     * disposed on hide, so at most one native cursor is held at a time.
     */
    private static class NullHyperlinkPresenter implements IHyperlinkPresenter {

        private ITextViewer fTextViewer;
        private Cursor fCursor;

        /**
         * Reports that only a single link can be shown at a time.
         */
        public boolean canShowMultipleHyperlinks() {
            return false;
        }

        /**
         * The hyperlinks passed in are not inspected; any show request just activates the hand
         * cursor.
         */
        public void showHyperlinks(IHyperlink[] hyperlinks) throws IllegalArgumentException {
            activateCursor();
        }
        
        public void hideHyperlinks() {
            resetCursor();
        }

        /**
         * Must run before show or hide, because both dereference the stored viewer to reach its
         * widget.
         */
        public void install(ITextViewer textViewer) {
            fTextViewer= textViewer;
        }

        public void uninstall() {
            fTextViewer= null;
        }

        private void activateCursor() {
            // If the widget is missing or already disposed, no cursor is created and nothing
            // changes.
            StyledText text= fTextViewer.getTextWidget();
            if (text == null || text.isDisposed())
                return;

            Display display = text.getDisplay();
            // Reused across repeated show calls until a hide disposes it.
            if (fCursor == null)
                fCursor= new Cursor(display, SWT.CURSOR_HAND);
            text.setCursor(fCursor);
        }

        private void resetCursor() {
            StyledText text= fTextViewer.getTextWidget();
            // The cursor is freed even when the widget is already disposed, so the native resource
            // is still released.
            if (text != null && !text.isDisposed())
                text.setCursor(null);

            if (fCursor != null) {
                fCursor.dispose();
                fCursor= null;
            }
        }
    }
    
    /**
     * Delegates spelling quick assist to the platform SpellingCorrectionProcessor, returns no
     * proposals while spelling is switched off in the editors preferences, and wraps each proposal
     * it does return.
     */
    private static class InternalSpellingCorrectionProcessor implements IQuickAssistProcessor {
        
        // Wraps a spelling proposal and forces reconciling when applying it left the document unchanged
        private static class InternalSpellingCorrectionProposal implements ICompletionProposal, IDocumentListener {
            private ICompletionProposal fSpellingCompletionProposal;
            private IQuickAssistInvocationContext fInvocationContext;
            /**
             * Reset at the start of each apply and set by documentChanged, so it tells whether
             * that single apply edited the document.
             */
            private boolean fChanged;
            
            public InternalSpellingCorrectionProposal(ICompletionProposal spellingCompletionProposal, IQuickAssistInvocationContext invocationContext) {
                fSpellingCompletionProposal = spellingCompletionProposal;
                fInvocationContext = invocationContext;
            }
            
            /**
             * The listener is attached only while the delegate applies, and the finally block
             * detaches it even when the delegate throws.
             */
            public void apply(IDocument document) {
                try {
                    fChanged = false;
                    document.addDocumentListener(this);
                    fSpellingCompletionProposal.apply(document);
                } finally {
                    document.removeDocumentListener(this);
                }
                // When applying made no document edit, no change would trigger the spelling
                // reconciler, so it is forced to run here. This works only when the viewer is an
                // IEmbeddedViewer whose reconciler is the StyledViewerReconciler built by
                // getReconciler; otherwise nothing more happens.
                if (!fChanged) {
                    ISourceViewer sourceViewer = fInvocationContext.getSourceViewer();
                    if (sourceViewer instanceof StyledTextViewerSupport.IEmbeddedViewer) {
                        IReconciler reconciler = ((StyledTextViewerSupport.IEmbeddedViewer)sourceViewer).getReconciler();
                        if (reconciler instanceof StyledViewerReconciler) {
                            ((StyledViewerReconciler)reconciler).forceReconciling();
                        }
                    }
                }
            }

            /**
             * This and the following getters pass straight through to the wrapped proposal, so the
             * popup shows exactly what the delegate would.
             */
            public String getAdditionalProposalInfo() {
                return fSpellingCompletionProposal.getAdditionalProposalInfo();
            }

            public IContextInformation getContextInformation() {
                return fSpellingCompletionProposal.getContextInformation();
            }

            public String getDisplayString() {
                return fSpellingCompletionProposal.getDisplayString();
            }

            public Image getImage() {
                return fSpellingCompletionProposal.getImage();
            }

            public Point getSelection(IDocument document) {
                return fSpellingCompletionProposal.getSelection(document);
            }

            public void documentAboutToBeChanged(DocumentEvent event) {
                // nothing to do
            }

            public void documentChanged(DocumentEvent event) {
                fChanged = true;
            }
        }

        /**
         * One delegate processor per instance, reused for every request.
         */
        private IQuickAssistProcessor fSpellingCorrectionProcessor = new SpellingCorrectionProcessor();

        public ICompletionProposal[] computeQuickAssistProposals(IQuickAssistInvocationContext invocationContext) {
            // The preference is read on each request, so toggling spelling takes effect at the
            // next quick-assist call. Only proposal computation is gated; canAssist and canFix
            // still consult the delegate.
            if (!EditorsUI.getPreferenceStore().getBoolean(SpellingService.PREFERENCE_SPELLING_ENABLED))
                return new ICompletionProposal[0];
            List<ICompletionProposal> proposals = new ArrayList<ICompletionProposal>();
            ICompletionProposal[] originalProposals = fSpellingCorrectionProcessor.computeQuickAssistProposals(invocationContext);
            for (ICompletionProposal originalProposal : originalProposals) {
                proposals.add(new InternalSpellingCorrectionProposal(originalProposal, invocationContext));
            }
            // The array has one wrapper per delegate proposal, in the delegate's order, and is
            // empty when the delegate returns none.
            return proposals.toArray(new ICompletionProposal[proposals.size()]);
        }

        public boolean canAssist(IQuickAssistInvocationContext invocationContext) {
            return fSpellingCorrectionProcessor.canAssist(invocationContext);
        }

        public boolean canFix(Annotation annotation) {
            return fSpellingCorrectionProcessor.canFix(annotation);
        }

        public String getErrorMessage() {
            return fSpellingCorrectionProcessor.getErrorMessage();
        }

    }
    
    /**
     * Exists so forceReconciling, which is protected in the platform reconciler base class, can be
     * called by the spelling proposal wrapper in this file.
     */
    private static class StyledViewerReconciler extends MonoReconciler {

        public StyledViewerReconciler(IReconcilingStrategy strategy, boolean isIncremental) {
            super(strategy, isIncremental);
        }
        
        @Override
        public void forceReconciling() {
            super.forceReconciling();
        }
        
    }

    private ContextProvider fContextProvider;
    private ResourceManager fResourceManager;
    /**
     * Categories whose positions count as links. The same array is given to the repairer for
     * underlining and to the hyperlink detector, which the text hover also uses.
     */
    private String[] fReferencePositionCategories = new String[] { "__referencePosition", "__temporaryReferencePosition" }; //$NON-NLS-1$ //$NON-NLS-2$
    /**
     * When false, getReconciler returns null and no spell checking runs.
     */
    private boolean fEnableSpellChecking;
    /**
     * May be null or empty, in which case getContentAssistant returns null.
     */
    private final ContentAssistProposalCategory[] fProposalCategories;
    private final ContentAssistContextProvider fContentAssistContextProvider;

    public StyledViewerConfiguration(ResourceManager resourceManager, ContextProvider contextProvider, boolean enableSpellChecking, ContentAssistProposalCategory[] completionCategories, ContentAssistContextProvider contentAssistContextProvider) {
        super();
        fResourceManager = resourceManager;
        fContextProvider = contextProvider;
        fEnableSpellChecking = enableSpellChecking;
        fProposalCategories = completionCategories;
        fContentAssistContextProvider = contentAssistContextProvider;
    }
    
    /**
     * Only the default content type gets a damager and a repairer, so text in any other partition
     * is not restyled by this reconciler.
     */
    @Override
    public IPresentationReconciler getPresentationReconciler(ISourceViewer sourceViewer) {
        
        PresentationReconciler pr = new PresentationReconciler();
        pr.setDocumentPartitioning(getConfiguredDocumentPartitioning(sourceViewer));

        IPresentationDamager damager = new PartitionDamager();
        pr.setDamager(damager, IDocument.DEFAULT_CONTENT_TYPE);

        // Plain text uses the list foreground with no background; links use the platform hyperlink
        // colour and an underline. The cast requires the resource manager's device to be a
        // Display.
        TextAttribute tat = new TextAttribute(fResourceManager.getDevice().getSystemColor(SWT.COLOR_LIST_FOREGROUND), null, SWT.NORMAL);
        TextAttribute rtat = new TextAttribute(JFaceColors.getHyperlinkText((Display)fResourceManager.getDevice()), null, TextAttribute.UNDERLINE);
        // Styled ranges are read from the "__stylePosition" category, with the reference
        // categories painted using the link attribute.
        ConfigurableRepairer repairer = new ConfigurableRepairer(fResourceManager, tat, "__stylePosition", fReferencePositionCategories, rtat); //$NON-NLS-1$
        
        pr.setRepairer(repairer, IDocument.DEFAULT_CONTENT_TYPE);

        return pr;
    }

    @Override
    public IHyperlinkPresenter getHyperlinkPresenter(ISourceViewer sourceViewer) {
        // A fresh presenter per call, so each viewer owns its own cursor state.
        return new NullHyperlinkPresenter();
    }
    
    @Override
    public IHyperlinkDetector[] getHyperlinkDetectors(ISourceViewer sourceViewer) {
        // A single detector, built over the shared reference categories and the context provider.
        return new IHyperlinkDetector[]{new HyperlinkPositionDetector(fReferencePositionCategories, fContextProvider)};
    }
    
    @Override
    public int getHyperlinkStateMask(ISourceViewer sourceViewer) {
        // A mask of zero means links respond to the pointer alone, without a modifier key held
        // down.
        return 0;
    }
    
    @Override
    public IAnnotationHover getAnnotationHover(ISourceViewer sourceViewer) {
        // The same hover class serves both rulers; only the constant passed selects vertical or
        // overview behaviour.
        return new AnnotationHover(fContextProvider, AnnotationHover.VERTICAL_RULER_HOVER);
    }
    
    @Override
    public IAnnotationHover getOverviewRulerAnnotationHover(ISourceViewer sourceViewer) {
        return new AnnotationHover(fContextProvider, AnnotationHover.OVERVIEW_RULER_HOVER);
    }
    
    @Override
    public IReconciler getReconciler(ISourceViewer sourceViewer) {
        // With spell checking disabled, null is returned and the viewer runs no reconciler at all.
        if (fEnableSpellChecking) {
            IReconcilingStrategy strategy = new SpellingReconcileStrategy(sourceViewer, EditorsUI.getSpellingService());
            // Built as the subclass so the quick-assist wrapper can later find it and force a
            // reconcile.
            MonoReconciler r = new StyledViewerReconciler(strategy, false);
            r.setIsIncrementalReconciler(false);
            // Reconciling waits 500 ms after the last change, and each run checks the whole
            // document rather than only the changed region.
            r.setDelay(500);
            return r;
        }
        return null;
    }
    
    @Override
    public IQuickAssistAssistant getQuickAssistAssistant(ISourceViewer sourceViewer) {
        // Created whether or not spell checking is enabled; when the spelling preference is off,
        // its processor simply yields no proposals.
        IQuickAssistAssistant assistant= new QuickAssistAssistant();
        assistant.setQuickAssistProcessor(new InternalSpellingCorrectionProcessor());
        // Proposal details are shown in a default information control with an HTML text presenter.
        assistant.setInformationControlCreator(new IInformationControlCreator() {
                    public IInformationControl createInformationControl(Shell parent) {
                        return new DefaultInformationControl(parent, SWT.NONE, new HTMLTextPresenter(true));
                    }
                });
        // The proposal list is drawn black on white regardless of the viewer's own colours.
        assistant.setProposalSelectorBackground(sourceViewer.getTextWidget().getDisplay().getSystemColor(SWT.COLOR_WHITE));
        assistant.setProposalSelectorForeground(sourceViewer.getTextWidget().getDisplay().getSystemColor(SWT.COLOR_BLACK));
        return assistant;
    }
    
    /**
     * Builds the hover's information control from the outer configuration's context, with a new
     * context provider whose UI context is set to the hover's parent shell.
     */
    private class InternalInformationControlCreator implements IInformationControlCreator {

        public IInformationControl createInformationControl(Shell parent) {
            StandardContextProvider contextProvider = new StandardContextProvider(null, fContextProvider.getContext());
            contextProvider.setUIContext(parent);
            EditorSupport2 editorSupport = new EditorSupport2(parent, contextProvider, true, true);
            return editorSupport;
        }
        
    }
    
    /**
     * Shows the reference behind a link as hover text, by asking the configured hyperlink
     * detectors for a link at the pointer.
     */
    private class InternalTextHover implements ITextHover, ITextHoverExtension {

        public IRegion getHoverRegion(ITextViewer textViewer, int offset) {
            // Probes with a one-character region; if a link is found, the whole link region is
            // returned, so the hover stays while the pointer moves inside it. For example, a probe
            // at offset 10 inside a link spanning offsets 8 to 14 returns the region at offset 8
            // with length 7.
            Region hoverRegion = new Region(offset, 1);

            // The cast requires the text viewer to be an ISourceViewer.
            IHyperlinkDetector[] hds = getHyperlinkDetectors((ISourceViewer)textViewer);
            for (int i = 0; i < hds.length; i++) {
                HyperlinkPositionDetector.Hyperlink link = getLink(textViewer, hds[i], hoverRegion);
                if (link != null) {
                    return link.getHyperlinkRegion();
                }
            }

            // With no link found, the one-character region at the pointer is used.
            return new Region(offset, 1);
        }

        /**
         * Returns the first link's reference as a string, or null when no detector finds a link
         * over the region.
         */
        public String getHoverInfo(ITextViewer textViewer, IRegion hoverRegion) {
            IHyperlinkDetector[] hds = getHyperlinkDetectors((ISourceViewer)textViewer);
            for (int i = 0; i < hds.length; i++) {
                HyperlinkPositionDetector.Hyperlink hl = getLink(textViewer, hds[i], hoverRegion);
                if (hl != null) {
                    return hl.getReference().toString();
                }
            }
            return null;
        }

        /**
         * A new creator for each request, reading the outer context provider at the time the
         * control is made.
         */
        public IInformationControlCreator getHoverControlCreator() {
            return new InternalInformationControlCreator();
        }

        /**
         * Picks the first link produced by HyperlinkPositionDetector, skipping links of any other
         * type. It returns null when the detector reports nothing or only other types.
         */
        private HyperlinkPositionDetector.Hyperlink getLink(ITextViewer textViewer, IHyperlinkDetector detector, IRegion region) {
            // Passing false asks the detector for links without allowing several to be shown at
            // once.
            IHyperlink[] hyperlinks = detector.detectHyperlinks(textViewer, region, false);
            if (hyperlinks != null) {
                for (int i = 0; i < hyperlinks.length; i++) {
                    IHyperlink hyperlink = hyperlinks[i];
                    if (hyperlink instanceof HyperlinkPositionDetector.Hyperlink) {
                        return (HyperlinkPositionDetector.Hyperlink)hyperlink;
                    }
                }
                return null;
            }
            return null;
        }
    }
    
    @Override
    public ITextHover getTextHover(ISourceViewer sourceViewer, String contentType) {
        return new InternalTextHover();
    }
    
    /**
     * Built only when at least one proposal category is supplied; otherwise null is returned and
     * the viewer has no content assist.
     */
    public IContentAssistant getContentAssistant(ISourceViewer sourceViewer) {
        if (fProposalCategories != null && fProposalCategories.length != 0) {
            ContentAssistant assistant = new ContentAssistant();
    
            // The proposal list uses the same background as the text widget.
            assistant.setProposalSelectorBackground(sourceViewer.getTextWidget().getBackground());
    
            assistant.setDocumentPartitioning(getConfiguredDocumentPartitioning(sourceViewer));
            // The popup size is stored in the plugin's dialog settings, so a resized popup keeps
            // its size across openings.
            assistant.setRestoreCompletionProposalSize(getSettings("completion_proposal_size")); //$NON-NLS-1$
            
            // Serves only the default content type, choosing the context per request: with a
            // context provider supplied, a context backed by that provider, otherwise a plain
            // context for the viewer and offset.
            IContentAssistProcessor defaultProcessor = new ContentAssistProcessor(fProposalCategories, assistant, IDocument.DEFAULT_CONTENT_TYPE) {
                @Override
                protected ContentAssistContext createContext(ITextViewer viewer, int offset) {
                    if (fContentAssistContextProvider != null) {
                        return new ContextProviderContentAssistContext(viewer, offset, fContentAssistContextProvider);
                    } else {
                        return new ContentAssistContext(viewer, offset);
                    }
                }
            };
            assistant.setContentAssistProcessor(defaultProcessor, IDocument.DEFAULT_CONTENT_TYPE);
    
            // Context information pops up above the line being edited.
            assistant.setContextInformationPopupOrientation(IContentAssistant.CONTEXT_INFO_ABOVE);
    
            // Proposal details use the viewer's standard information control creator.
            assistant.setInformationControlCreator(getInformationControlCreator(sourceViewer));
    
            return assistant;
        }
        return null;

    }
    
    /**
     * Returns the named section of the plugin's dialog settings, adding it on first use, so every
     * call with the same name gets the same section.
     */
    private IDialogSettings getSettings(String sectionName) {

        IDialogSettings result = FoundationIDEUIPlugin.getDefault().getDialogSettings().getSection(sectionName);
        if (result == null) {
            result = FoundationIDEUIPlugin.getDefault().getDialogSettings().addNewSection(sectionName);
        }

        return result;
    }
    
}
