/*
 * Configures an AntSnippetViewer for XML-style Ant snippets: syntax coloring, background
 * reconciling of the snippet model, text hovers and an information popup. Every part reads
 * partitions from ANT_SNIPPET_PARTITIONING with the content types AntSnippetDocumentProvider
 * installs, so this class and that provider must agree on both. The reconciler is built only for
 * AntSnippetViewer instances and drives AntSnippetReconcilingStrategy, which re-parses the
 * viewer's snippet model once edits pause.
 */
package com.ibm.team.enterprise.systemdefinition.ui.viewers;

import org.eclipse.ant.internal.ui.AntUIPlugin;
import org.eclipse.ant.internal.ui.editor.text.AntEditorTagScanner;
import org.eclipse.ant.internal.ui.editor.text.MultilineDamagerRepairer;
import org.eclipse.ant.internal.ui.editor.text.XMLAnnotationHover;
import org.eclipse.jface.text.DefaultInformationControl;
import org.eclipse.jface.text.IInformationControl;
import org.eclipse.jface.text.IInformationControlCreator;
import org.eclipse.jface.text.ITextHover;
import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.information.IInformationPresenter;
import org.eclipse.jface.text.information.IInformationProvider;
import org.eclipse.jface.text.information.InformationPresenter;
import org.eclipse.jface.text.presentation.IPresentationReconciler;
import org.eclipse.jface.text.presentation.PresentationReconciler;
import org.eclipse.jface.text.reconciler.IReconciler;
import org.eclipse.jface.text.reconciler.MonoReconciler;
import org.eclipse.jface.text.source.IAnnotationHover;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.SourceViewerConfiguration;
import org.eclipse.swt.widgets.Shell;

/**
 * Provides the Ant snippet viewer configuration.
 */
public class AntSnippetSourceViewerConfiguration extends SourceViewerConfiguration {

    /**
     * Created lazily and shared by the tag and default-content repairers.
     */
    private AntEditorTagScanner tagScanner;
    private final AntSnippetViewer fViewer;
    private AntSnippetTextHover fTextHover;

    /**
     * Both are replaced each time getPresentationReconciler runs.
     */
    private MultilineDamagerRepairer damageRepairer;
    private TextAttribute xmlCommentAttribute;

	public AntSnippetSourceViewerConfiguration(AntSnippetViewer antSnippetViewer) {		
		fViewer = antSnippetViewer;
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.text.source.SourceViewerConfiguration#getConfiguredContentTypes(org.eclipse.jface.text.source.ISourceViewer)
	 */
	public String[] getConfiguredContentTypes(ISourceViewer sourceViewer) {
		return AntSnippetDocumentProvider.CONTENT_TYPES;
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.text.source.SourceViewerConfiguration#getConfiguredDocumentPartitioning(org.eclipse.jface.text.source.ISourceViewer)
	 */
	public String getConfiguredDocumentPartitioning(ISourceViewer sourceViewer) {
		// Must be the name the provider registered its partitioner under; with any other name the
		// reconciler and presenter would see no XML partitions.
		return AntSnippetDocumentProvider.ANT_SNIPPET_PARTITIONING;
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.text.source.SourceViewerConfiguration#getPresentationReconciler(org.eclipse.jface.text.source.ISourceViewer)
	 */
	public IPresentationReconciler getPresentationReconciler(ISourceViewer sourceviewer) {
		
		PresentationReconciler reconciler = new PresentationReconciler();
		reconciler.setDocumentPartitioning(getConfiguredDocumentPartitioning(sourceviewer));

		// Tag partitions are colored token by token by the shared tag scanner.
		MultilineDamagerRepairer dr= new MultilineDamagerRepairer(getTagScanner());
		reconciler.setDamager(dr, "__xml_tag");
		reconciler.setRepairer(dr, "__xml_tag");

		// Comments get one fixed attribute: the Ant UI comment color preference with the plain
		// style from getStyle; the null background keeps the widget's own background.
		int style = getStyle("org.eclipse.ant.ui.commentsColor");
		xmlCommentAttribute= new TextAttribute(AntUIPlugin.getPreferenceColor("org.eclipse.ant.ui.commentsColor"), null, style);
		damageRepairer= new MultilineDamagerRepairer(null, xmlCommentAttribute);
		reconciler.setDamager(damageRepairer, "__xml_comment");
		reconciler.setRepairer(damageRepairer, "__xml_comment");

		dr= new MultilineDamagerRepairer(getTagScanner());
		// The default content type, meaning text outside the four XML partitions, reuses the
		// shared tag scanner through a second repairer; CDATA and DTD partitions get no damager or
		// repairer here.
		reconciler.setDamager(dr, "__dftl_partition_content_type");
		reconciler.setRepairer(dr, "__dftl_partition_content_type");			

		return reconciler;
	}
	
	/**
	 * Styles are not read from the preferences; always returns the plain style.
	 */
	private int getStyle(String pref) {
		int style= 0;
		return style;	
	}
	
	/**
	 * Returns the XML scanner for this configuration.
	 *
	 * @return the XML scanner for this configuration
	 */
	private AntEditorTagScanner getTagScanner() {
		if (tagScanner == null)
			tagScanner= new AntEditorTagScanner();
		return tagScanner;
	}

	/**
	 * @see org.eclipse.jface.text.source.SourceViewerConfiguration#getReconciler(org.eclipse.jface.text.source.ISourceViewer)
	 */
	public IReconciler getReconciler(ISourceViewer sourceViewer) {		
		if (sourceViewer instanceof AntSnippetViewer) {
			// Passing false makes the reconciler non-incremental, so the strategy is handed the
			// whole document instead of each dirty region; the delay waits DELAY, 500 ms, after
			// the last change before running it.
			MonoReconciler reconciler= new MonoReconciler(new AntSnippetReconcilingStrategy((AntSnippetViewer)sourceViewer), false);
			reconciler.setDelay(AntSnippetReconcilingStrategy.DELAY);
			return reconciler;
		}
		
		// Other viewers get the default from SourceViewerConfiguration, which supplies no
		// reconciler.
		return super.getReconciler(sourceViewer);
	}
	
    /**
     * Returns an <code>XMLAnnotationHover</code> as the annotation hover.
     * 
     * @param sourceViewer the source viewer to be configured by this configuration
     * @return the annotation hover object
     */
    public IAnnotationHover getAnnotationHover(ISourceViewer sourceViewer) {
       return new XMLAnnotationHover();
    }
	
	/*
	 * @see SourceViewerConfiguration#getTextHover(ISourceViewer, String)
	 */
	 public ITextHover getTextHover(ISourceViewer sourceViewer, String contentType) {
		 // One hover is cached and returned for every content type.
		 if(fTextHover == null){
			 fTextHover = new AntSnippetTextHover(fViewer);
		 }
		  
		 return fTextHover;
    }

	public IInformationPresenter getInformationPresenter(ISourceViewer sourceViewer) {
		
		InformationPresenter presenter= new InformationPresenter(getInformationPresenterControlCreator());
		presenter.setDocumentPartitioning(getConfiguredDocumentPartitioning(sourceViewer));
		// A separate hover instance, not the cached fTextHover, feeds the information provider.
		IInformationProvider provider= new AntSnippetInformationProvider(new AntSnippetTextHover(fViewer));
		
		// The same provider serves all five content types, so the popup works anywhere in the
		// snippet.
		presenter.setInformationProvider(provider, 
				"__dftl_partition_content_type");
	
			presenter.setInformationProvider(provider, 
			"__xml_cdata");
			presenter.setInformationProvider(provider,
			"__xml_comment");	
			presenter.setInformationProvider(provider,
			"__xml_dtd");			
			presenter.setInformationProvider(provider,
			"__xml_tag");
		
		// Width and height are given in characters, 60 by 10, and enforced as both minimum and
		// maximum, so the popup keeps that size.
		presenter.setSizeConstraints(60, 10, true, true);
		return presenter;
	}	
	
	 public static IInformationControlCreator getInformationPresenterControlCreator() {
		return new IInformationControlCreator() {
			public IInformationControl createInformationControl(Shell parent) {
				// Passing true makes the popup resizable.
				return new DefaultInformationControl(parent, true);
			}
		};
	}

}
