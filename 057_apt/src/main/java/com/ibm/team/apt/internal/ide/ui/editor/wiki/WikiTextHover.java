/*
 * Shows wiki markup as rendered XHTML in a hover. It finds the partition under the mouse,
 * transforms that partition's text with the document's own transformer and options, and returns
 * the result. Before transforming, it gives the transformer a blocking variable resolver, created
 * once, when the viewer's context provider is a TeamContextProvider. The hover result is delayed
 * to at least 500 ms after the request. getHoverControlCreator supplies one EditorTooltipSupport
 * that displays the returned string.
 */
package com.ibm.team.apt.internal.ide.ui.editor.wiki;

import com.ibm.team.apt.internal.ide.ui.PlanningUIPlugin;
import com.ibm.team.apt.internal.ide.ui.editor.DeferredVariableResolver;
import com.ibm.team.apt.internal.ide.ui.editor.wiki.WikiPartitionScanner.Partitions;
import com.ibm.team.foundation.ide.ui.internal.styledtextviewer.contentassist.TeamContextProvider;
import com.ibm.team.jface.tooltip.EditorTooltipSupport;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.workitem.common.internal.wiki.transformer.Transformer;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.BadPartitioningException;
import org.eclipse.jface.text.DefaultTextHover;
import org.eclipse.jface.text.IInformationControl;
import org.eclipse.jface.text.IInformationControlCreator;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextHoverExtension;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.ITypedRegion;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.swt.widgets.Shell;

public final class WikiTextHover extends DefaultTextHover implements ITextHoverExtension {

	private WikiViewer fSourceViewer;
	private IInformationControlCreator fInfomationControlCreator;
	private DeferredVariableResolver fVariableResolver;
	
	public WikiTextHover(ISourceViewer sourceViewer) {
		super(sourceViewer);
		Assert.isLegal(sourceViewer instanceof WikiViewer);
		fSourceViewer = (WikiViewer) sourceViewer;
	}

	public String getHoverInfo(ITextViewer textViewer, IRegion region) {
				
		// Only a WikiDocument has the transformer and options needed to render, so any other
		// document produces no hover.
		if (!(fSourceViewer.getDocument() instanceof WikiDocument)) {
			return null;
		}
		
		// The start time is taken before any work, so the 500 ms minimum covers the time spent
		// transforming.
		long now = System.currentTimeMillis();
		
		WikiDocument document = (WikiDocument) fSourceViewer.getDocument();
		Transformer transformer = document.getTransformer();
		// The resolver is built only once. If the context provider is not a TeamContextProvider,
		// it stays null and null is set on the transformer on every hover.
		if (fVariableResolver == null) {
			if (fSourceViewer.getContextProvider() instanceof TeamContextProvider) {
				ITeamRepository repository = ((TeamContextProvider)fSourceViewer.getContextProvider()).getTeamRepository();
				fVariableResolver = new DeferredVariableResolver(DeferredVariableResolver.Mode.Blocking,  repository.itemManager(), null);
			}
		}
		
		transformer.setVariableResolver(fVariableResolver);

		
		try {
			// The passing true prefers an open partition when the offset sits on a boundary. The
			// whole partition is transformed, not just the hovered region.
			ITypedRegion partition = document.getPartition(Partitions.WIKI_PARTITING, region.getOffset(), true);
			String xhtml = transformer.transform(document.get(partition.getOffset(), partition.getLength()), document.getOptions());
			
			// return no sooner than 500 ms after the hover was requested
			try {
				// If the transform took 120 ms this sleeps 380 ms. If it took 700 ms, 500 - 700 is
				// negative, so max gives 0 and there is no sleep.
				Thread.sleep(Math.max(0, 500 - (System.currentTimeMillis() - now)));
			} catch (InterruptedException e) {
				// continue
			}
			
			return xhtml;
		} catch (BadLocationException e) {
			// On either partitioning failure the exception is logged and the method falls through
			// to return null, so no hover is shown.
			PlanningUIPlugin.log(e);
		} catch (BadPartitioningException e) {
			PlanningUIPlugin.log(e);
		}
		
		return null;
	}

	public IInformationControlCreator getHoverControlCreator() {
		
		if (fInfomationControlCreator == null) {
			fInfomationControlCreator = new IInformationControlCreator() {
				// The creator keeps the first control it makes and returns that same control for
				// every later call, whatever parent shell is passed.
				private IInformationControl fInformationControl; 
				public IInformationControl createInformationControl(Shell parent) {
					if (fInformationControl == null) {
						fInformationControl = new EditorTooltipSupport(parent, true, false) {
							@Override
							protected String getMarkup(Object element, boolean isFocus) {
								if (element instanceof String) {
									return (String) element;
								}
								return null;
							}
						};
					}
					return fInformationControl;
				}
			};
		}
		return fInfomationControlCreator;
	}

}
