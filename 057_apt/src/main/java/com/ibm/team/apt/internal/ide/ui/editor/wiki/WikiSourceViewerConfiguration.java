/*
 * Configures a source viewer for the wiki editor: it names the wiki partitioning and content
 * types, and builds the content assistant, presentation reconciler, spelling reconciler, text
 * hover and quick assist. Content assist gets one WikiCompletionProcessor per partition type, each
 * fed the same seven proposal categories. The only category that differs is the default one, which
 * is told its partition. Spelling problems come from a SpellingReconcileStrategy run by
 * getReconciler, and quick assist offers corrections for them through the two inner classes. When
 * a correction leaves the text unchanged, those classes call getReconciler again to re-check the
 * selected region. The information control creator and the text hover are created lazily, stored
 * in fields, and returned on later calls.
 */
package com.ibm.team.apt.internal.ide.ui.editor.wiki;

import com.ibm.team.apt.internal.ide.ui.editor.wiki.WikiPartitionScanner.Partitions;
import com.ibm.team.foundation.ide.ui.internal.styledtextviewer.contentassist.ContentAssistContextProvider;
import com.ibm.team.foundation.ide.ui.internal.styledtextviewer.contentassist.ContentAssistProcessor;
import com.ibm.team.foundation.ide.ui.internal.styledtextviewer.contentassist.ContentAssistProposalCategory;
import com.ibm.team.foundation.ide.ui.internal.styledtextviewer.contentassist.FavoritesProposalComputer;
import com.ibm.team.foundation.ide.ui.internal.styledtextviewer.contentassist.IContentAssistProposalsComputer;
import com.ibm.team.jface.tooltip.EditorTooltipSupport;
import com.ibm.team.workitem.ide.ui.internal.editor.UserPickerProposalComputer;
import com.ibm.team.workitem.ide.ui.internal.editor.WorkItemPickerProposalComputer;
import com.ibm.team.workitem.ide.ui.internal.editor.templates.TemplateProposalComputer;
import com.ibm.team.workitem.rcp.ui.internal.UserProposalComputer;
import com.ibm.team.workitem.rcp.ui.internal.WorkItemHistoryProposalComputer;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.internal.text.html.HTMLTextPresenter;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.jface.text.DefaultInformationControl;
import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentListener;
import org.eclipse.jface.text.IInformationControl;
import org.eclipse.jface.text.IInformationControlCreator;
import org.eclipse.jface.text.ITextHover;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.contentassist.ContentAssistant;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContentAssistant;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.text.presentation.IPresentationReconciler;
import org.eclipse.jface.text.quickassist.IQuickAssistAssistant;
import org.eclipse.jface.text.quickassist.IQuickAssistInvocationContext;
import org.eclipse.jface.text.quickassist.IQuickAssistProcessor;
import org.eclipse.jface.text.quickassist.QuickAssistAssistant;
import org.eclipse.jface.text.reconciler.IReconciler;
import org.eclipse.jface.text.reconciler.IReconcilingStrategy;
import org.eclipse.jface.text.reconciler.MonoReconciler;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.editors.text.EditorsUI;
import org.eclipse.ui.editors.text.TextSourceViewerConfiguration;
import org.eclipse.ui.texteditor.spelling.SpellingCorrectionProcessor;
import org.eclipse.ui.texteditor.spelling.SpellingReconcileStrategy;
import org.eclipse.ui.texteditor.spelling.SpellingService;

public class WikiSourceViewerConfiguration extends TextSourceViewerConfiguration {

	
	/**
	 * Wraps one proposal from the platform spelling processor and forwards every query to it. The
	 * only behaviour it adds is in apply, which spell-checks the new selection again when applying
	 * the proposal did not change the document.
	 */
	private final class InternalSpellingCorrectionProposal implements ICompletionProposal, IDocumentListener {
		private ICompletionProposal fSpellingCompletionProposal;
		private IQuickAssistInvocationContext fInvocationContext;
		/**
		 * Set by documentChanged while this object is registered as a listener during apply, so
		 * after apply it tells whether the wrapped proposal edited the text.
		 */
		private boolean fChanged;
		
		public InternalSpellingCorrectionProposal(ICompletionProposal spellingCompletionProposal, IQuickAssistInvocationContext invocationContext) {
			fSpellingCompletionProposal = spellingCompletionProposal;
			fInvocationContext = invocationContext;
		}

		
		public void apply(IDocument document) {
			try {
				// The flag is reset and the listener added before delegating, so only changes made
				// by this one apply call are counted.
				fChanged = false;
				document.addDocumentListener(this);
				fSpellingCompletionProposal.apply(document);
			} finally {
				// Removal is in a finally block so the listener is detached even when the wrapped
				// apply throws.
				document.removeDocumentListener(this);
			}
			
			// A proposal that leaves the text alone would not trigger the normal spelling
			// reconcile, so the strategy is run by hand over the selection that the proposal
			// reports.
			if (!fChanged) {
				Point selection= getSelection(document);
		    	if (selection != null) {
			    	// getReconciler builds a fresh MonoReconciler around a new
			    	// SpellingReconcileStrategy on every call. It returns null when the viewer is
			    	// not editable.
			    	IReconciler reconciler = getReconciler(fInvocationContext.getSourceViewer());
			    	// A MonoReconciler holds a single strategy, so the content-type argument does
			    	// not choose between strategies.
			    	IReconcilingStrategy strategy = reconciler.getReconcilingStrategy(""); //$NON-NLS-1$
			    	strategy.setDocument(document);
		    	    // The selection Point carries an offset in x and a length in y. For example,
		    	    // (10, 5) reconciles characters 10 to 14.
		    	    strategy.reconcile(new Region(selection.x, selection.y));
		    	}		
			}
		}

		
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
			
		}

		
		public void documentChanged(DocumentEvent event) {
			fChanged = true;
		}		
	}

	
	/**
	 * Quick assist processor that delegates to the platform SpellingCorrectionProcessor and wraps
	 * each proposal it returns. canAssist, canFix and getErrorMessage are passed through
	 * unchanged.
	 */
	private final class InternalSpellingCorrectionProcessor implements IQuickAssistProcessor {
		private IQuickAssistProcessor fSpellingCorrectionProcessor = new SpellingCorrectionProcessor();
		
		
		public ICompletionProposal[] computeQuickAssistProposals(IQuickAssistInvocationContext invocationContext) {
			
		    final IPreferenceStore store= EditorsUI.getPreferenceStore();
		    // When spelling is turned off in the shared editors preference store, no corrections
		    // are offered, even if spelling annotations are still shown.
		    if (!store.getBoolean(SpellingService.PREFERENCE_SPELLING_ENABLED))
		    	return new ICompletionProposal[0];

		    List<ICompletionProposal> proposals = new ArrayList<ICompletionProposal>();
		    
		    ICompletionProposal[] orignialProposals = fSpellingCorrectionProcessor.computeQuickAssistProposals(invocationContext);
		    // Each platform proposal is wrapped with the invocation context, so that its apply can
		    // find the source viewer to reconcile against.
		    for (ICompletionProposal originalProposal : orignialProposals) {
		        proposals.add(new InternalSpellingCorrectionProposal(originalProposal, invocationContext));
		    }
		    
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

	
	private final ResourceManager fResources;
	/**
	 * Built once by getInformationControlCreator and reused by every later call, including the
	 * call made from getContentAssistant.
	 */
	private IInformationControlCreator fInfomationControlCreator;
	private ContentAssistContextProvider fContextProvider;
	/**
	 * Created on the first getTextHover call whose viewer is a WikiViewer, then returned for every
	 * content type.
	 */
	private ITextHover fTextHover;
	
	
	public WikiSourceViewerConfiguration(ResourceManager resources, ContentAssistContextProvider contextProvider) {
		this.fResources = resources;
		this.fContextProvider = contextProvider;
	}
	
	
	/**
	 * The content assistant and the presentation reconciler both take this partitioning name, so
	 * both read the same wiki partitions.
	 */
	public String getConfiguredDocumentPartitioning(ISourceViewer sourceViewer) {
		return Partitions.WIKI_PARTITING;
	}

	
	public String[] getConfiguredContentTypes(ISourceViewer sourceViewer) {
		return WikiPartitionScanner.Partitions.TYPES;
	}

	
	/**
	 * Builds a new assistant on each call. Each wiki partition type is mapped to a processor, so
	 * the proposals depend on the kind of block the caret sits in.
	 */
	public IContentAssistant getContentAssistant(ISourceViewer sourceViewer) {
		ContentAssistant assistant = new ContentAssistant();
		assistant.setDocumentPartitioning(getConfiguredDocumentPartitioning(sourceViewer));
		assistant.setInformationControlCreator(getInformationControlCreator(sourceViewer));
		assistant.setProposalSelectorBackground(sourceViewer.getTextWidget().getBackground());
		
		// Auto-activation waits 500 ms. Repeated invocation mode lets pressing the shortcut again
		// step through the proposal categories, and the status line shows the current one.
		assistant.setAutoActivationDelay(500);
		assistant.setStatusLineVisible(true);
		assistant.setRepeatedInvocationMode(true);
		
		// default partition
		ContentAssistProcessor processor = new WikiCompletionProcessor(getCategories(Partitions.PARAGRAPH), assistant, IDocument.DEFAULT_CONTENT_TYPE, fResources, fContextProvider);
		// The paragraph processor is also registered for the default content type, so text outside
		// any named wiki partition gets the same proposals as a paragraph.
		assistant.setContentAssistProcessor(processor, WikiPartitionScanner.Partitions.PARAGRAPH.id);
		assistant.setContentAssistProcessor(processor, IDocument.DEFAULT_CONTENT_TYPE);
		
		// table partition
		processor = new WikiCompletionProcessor(getCategories(Partitions.TABLE), assistant, IDocument.DEFAULT_CONTENT_TYPE, fResources, fContextProvider);
		assistant.setContentAssistProcessor(processor, WikiPartitionScanner.Partitions.TABLE.id);
		
		// bullet list partition
		processor = new WikiCompletionProcessor(getCategories(Partitions.BULLET_LIST), assistant, IDocument.DEFAULT_CONTENT_TYPE, fResources, fContextProvider);
		assistant.setContentAssistProcessor(processor, WikiPartitionScanner.Partitions.BULLET_LIST.id);

		// numbered list partition
		processor = new WikiCompletionProcessor(getCategories(Partitions.NUMBERED_LIST), assistant, IDocument.DEFAULT_CONTENT_TYPE, fResources, fContextProvider);
		assistant.setContentAssistProcessor(processor, WikiPartitionScanner.Partitions.NUMBERED_LIST.id);

		// heading partition
		processor = new WikiCompletionProcessor(getCategories(Partitions.HEADING), assistant, IDocument.DEFAULT_CONTENT_TYPE, fResources, fContextProvider);
		assistant.setContentAssistProcessor(processor, WikiPartitionScanner.Partitions.HEADING.id);
		
		return assistant;
	}

	/**
	 * Returns seven categories in a fixed order that sets the order in which they are cycled. A
	 * new array and new computers are created on each call, so the processors never share computer
	 * instances.
	 */
	private ContentAssistProposalCategory[] getCategories(Partitions partition) {
		ContentAssistProposalCategory[] result = new ContentAssistProposalCategory[7];
		// Only this default category depends on the partition; the other six are built the same
		// way for every partition.
		result[0] = new ContentAssistProposalCategory(Messages.WikiCompletionProcessor_SHOW_DEFAULT_PROPOSAL_MESSAGE, new IContentAssistProposalsComputer[] {new WikiDefaultProposalComputer(partition)});
		result[1] = new ContentAssistProposalCategory(Messages.WikiCompletionProcessor_SHOW_ATTACHMENT_PROPOSAL_MESSAGE, new IContentAssistProposalsComputer[] {new WikiAttachmentProposalComputer()});
		result[2] = new ContentAssistProposalCategory(Messages.WikiCompletionProcessor_SHOW_COLOR_PROPOSAL_MESSAGE, new IContentAssistProposalsComputer[] {new WikiColorProposalComputer()});
		result[3] = new ContentAssistProposalCategory(Messages.WikiSourceViewerConfiguration_FAVORITES_PROPOSAL_MESSAGE, new IContentAssistProposalsComputer[] {new FavoritesProposalComputer(WikiReferenceInsertionStrategy.getDefault())});
		// The work item category and the user category each combine two computers, one for history
		// or known entries and one for a picker, under a single label.
		result[4] = new ContentAssistProposalCategory(Messages.WikiSourceViewerConfiguration_WORK_ITEM_HISTORY_PROPOSAL_MESSAGE, new IContentAssistProposalsComputer[] {new WorkItemHistoryProposalComputer(WikiReferenceInsertionStrategy.getDefault()), new WorkItemPickerProposalComputer(WikiReferenceInsertionStrategy.getDefault())});
		result[5] = new ContentAssistProposalCategory(Messages.WikiSourceViewerConfiguration_USERS_PROPOSAL_MESSAGE, new IContentAssistProposalsComputer[] {new UserProposalComputer(WikiReferenceInsertionStrategy.getDefault()), new UserPickerProposalComputer(WikiReferenceInsertionStrategy.getDefault())});
		result[6] = new ContentAssistProposalCategory(Messages.WikiSourceViewerConfiguration_TEMPLATE_PROPOSAL_MESSAGE, new IContentAssistProposalsComputer[] {new TemplateProposalComputer("context_type_wiki_editor")}); //$NON-NLS-1$
		
		return result;
	}

	
	/**
	 * Lazily creates the creator and caches it. Every control it produces is a new
	 * EditorTooltipSupport.
	 */
	public IInformationControlCreator getInformationControlCreator(ISourceViewer sourceViewer) {
		if (fInfomationControlCreator != null) {
			return fInfomationControlCreator;
		}
		
		fInfomationControlCreator = new IInformationControlCreator() {
			public IInformationControl createInformationControl(Shell parent) {
				return new EditorTooltipSupport(parent, false, false) {
					@Override
					public void setInformation(String information) {
						// dispose() runs before each call to the superclass setInformation, so
						// every new piece of information starts from a disposed state.
						dispose();
						super.setInformation(information);
					}
					@Override
					protected String getMarkup(Object element, boolean isFocus) {
						// Only String elements are rendered, returned as their own markup; any
						// other element yields null.
						if (element instanceof String) {
							return (String) element;
						}
						return null;
					}
				};
			}
		};
		return fInfomationControlCreator;		
	}

	
	public ITextHover getTextHover(ISourceViewer sourceViewer, String contentType) {
		// The hover is only built for a WikiViewer, because WikiTextHover asserts that type. For
		// any other viewer this returns null unless an earlier call already created the hover.
		if (fTextHover == null && sourceViewer instanceof WikiViewer) {
			fTextHover = new WikiTextHover(sourceViewer);
		}
		return fTextHover;
	}
	
	
	public IPresentationReconciler getPresentationReconciler(ISourceViewer sourceViewer) {
		WikiPresentationReconciler reconciler = new WikiPresentationReconciler(this.fResources);
		reconciler.setDocumentPartitioning(getConfiguredDocumentPartitioning(sourceViewer));
		return reconciler;
	}
	
	
	/**
	 * Read-only viewers get no reconciler, so they get no spell checking. Editable viewers get a
	 * non-incremental MonoReconciler around the platform spelling strategy.
	 */
	public IReconciler getReconciler(ISourceViewer sourceViewer) {
		
		if (!sourceViewer.isEditable())
			return null;

		IReconcilingStrategy strategy = new SpellingReconcileStrategy(sourceViewer, EditorsUI.getSpellingService());
		MonoReconciler reconciler = new MonoReconciler(strategy, false);
		// Non-incremental mode makes the strategy reconcile the whole document rather than
		// individual edits. It runs 500 ms after typing stops.
		reconciler.setIsIncrementalReconciler(false);
		reconciler.setDelay(500);
	    return reconciler;
	}

	/**
	 * Quick assist offers only spelling corrections, through InternalSpellingCorrectionProcessor.
	 * Additional proposal info is shown in an HTML-capable DefaultInformationControl.
	 */
	public IQuickAssistAssistant getQuickAssistAssistant(ISourceViewer sourceViewer) {
		QuickAssistAssistant assistant = new QuickAssistAssistant();
		assistant.setQuickAssistProcessor(new InternalSpellingCorrectionProcessor());
		assistant.setInformationControlCreator(new IInformationControlCreator() {
			public IInformationControl createInformationControl(Shell parent) {
				return new DefaultInformationControl(parent, SWT.NONE, new HTMLTextPresenter(true));
			}
		});
		// The proposal list uses fixed white background and black foreground system colours,
		// rather than the widget colours used by the content assistant.
		assistant.setProposalSelectorBackground(sourceViewer.getTextWidget().getDisplay().getSystemColor(SWT.COLOR_WHITE));
		assistant.setProposalSelectorForeground(sourceViewer.getTextWidget().getDisplay().getSystemColor(SWT.COLOR_BLACK));
		return assistant;
	}
}
