/*
 * Text merge viewer that shows wiki pages using wiki partitioning and highlighting. The
 * partitioner and partitioning name come from WikiPartitionScanner. Source viewers get a
 * WikiSourceViewerConfiguration, and other text viewers fall back to the default setup.
 */
package com.ibm.team.apt.internal.ide.ui.editor.wiki.compare;

import com.ibm.team.apt.internal.ide.ui.editor.wiki.WikiPartitionScanner;
import com.ibm.team.apt.internal.ide.ui.editor.wiki.WikiSourceViewerConfiguration;

import org.eclipse.compare.CompareConfiguration;
import org.eclipse.compare.contentmergeviewer.TextMergeViewer;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.text.IDocumentPartitioner;
import org.eclipse.jface.text.TextViewer;
import org.eclipse.jface.text.rules.FastPartitioner;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.swt.widgets.Composite;

/**
 * Merge two versions of a wiki page
 * 
 */
public class WikiMergeViewer extends TextMergeViewer {

	private LocalResourceManager fResources;

	/**
	 * Creates a merge viewer for wiki pages.
	 * 
	 * @param parent
	 * @param style
	 * @param configuration
	 */
	public WikiMergeViewer(Composite parent, int style, CompareConfiguration configuration) {
		super(parent, style, configuration);
	}

	@Override
	protected IDocumentPartitioner getDocumentPartitioner() {
		return new FastPartitioner(new WikiPartitionScanner(), WikiPartitionScanner.Partitions.TYPES);
	}

	@Override
	protected String getDocumentPartitioning() {
		return WikiPartitionScanner.Partitions.WIKI_PARTITING;
	}

	@Override
	protected void configureTextViewer(TextViewer textViewer) {
		if (textViewer instanceof SourceViewer) {
			((SourceViewer) textViewer).configure(new WikiSourceViewerConfiguration(getResources(textViewer), null));
		} else {
			super.configureTextViewer(textViewer);
		}
	}

	/**
	 * Created lazily, once, and owned by the first text viewer's control, so it is disposed with
	 * that control. Later viewers share the same manager.
	 */
	private LocalResourceManager getResources(TextViewer textViewer) {
		if (fResources == null) {
			fResources = new LocalResourceManager(JFaceResources.getResources(), textViewer.getControl());
		}
		return fResources;
	}
}
