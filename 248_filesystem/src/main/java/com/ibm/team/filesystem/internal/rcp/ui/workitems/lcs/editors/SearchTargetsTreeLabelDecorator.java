package com.ibm.team.filesystem.internal.rcp.ui.workitems.lcs.editors;

import com.ibm.team.filesystem.internal.rcp.ui.workitems.lcs.editors.SearchTargetsControlInput.SearchTargetBaselineEntry;
import com.ibm.team.filesystem.internal.rcp.ui.workitems.lcs.editors.SearchTargetsControlInput.SearchTargetComponentEntry;
import com.ibm.team.filesystem.internal.rcp.ui.workitems.lcs.editors.SearchTargetsControlInput.SearchTargetContributorEntry;
import com.ibm.team.filesystem.internal.rcp.ui.workitems.lcs.editors.SearchTargetsControlInput.SearchTargetEntry;
import com.ibm.team.filesystem.internal.rcp.ui.workitems.lcs.editors.SearchTargetsControlInput.SearchTargetProjectAreaEntry;
import com.ibm.team.filesystem.internal.rcp.ui.workitems.lcs.editors.SearchTargetsControlInput.SearchTargetRepositoryWorkspaceEntry;
import com.ibm.team.filesystem.internal.rcp.ui.workitems.lcs.editors.SearchTargetsControlInput.SearchTargetSnapshotEntry;
import com.ibm.team.filesystem.internal.rcp.ui.workitems.lcs.editors.SearchTargetsControlInput.SearchTargetStreamEntry;
import com.ibm.team.filesystem.internal.rcp.ui.workitems.lcs.editors.SearchTargetsControlInput.SearchTargetTeamAreaEntry;
import com.ibm.team.internal.filesystem.ui.changes.CustomTreeViewer;
import com.ibm.team.jface.labelProviders.ElementRemovedNotifierImpl;
import com.ibm.team.jface.labelProviders.StandardLabelProvider;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.jface.viewers.ILabelDecorator;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.graphics.Image;

/**
 * The search targets tree label decorator.
 */
public class SearchTargetsTreeLabelDecorator implements ILabelDecorator {

	/** The tree viewer in which to decorate. */
	private TreeViewer fTreeViewer;

	/** A standard label provider with some decoration and image facilities. */
	private StandardLabelProvider fStandardLabelProvider;

	/** A resource manager for the local implementation within a view */
	private ResourceManager fResources;

	/**
	 * Constructor.
	 * 
	 * @param treeViewer the tree viewer in which to decorate
	 */
	public SearchTargetsTreeLabelDecorator(TreeViewer treeViewer) {
		fTreeViewer = treeViewer;
		fStandardLabelProvider = new StandardLabelProvider(new ElementRemovedNotifierImpl());
		// Images from this manager are freed when the tree is disposed or when dispose is called,
		// whichever comes first.
		fResources = new LocalResourceManager(JFaceResources.getResources(), fTreeViewer.getTree());
	}

	@Override
	public Image decorateImage(Image image, Object element) {
		// Returning null means no decoration, so the decorating provider keeps the undecorated
		// image. A decoration is only looked up when the viewer input is a
		// SearchTargetsControlInput.
		Object input = fTreeViewer.getInput();
		if (input instanceof SearchTargetsControlInput) {
			if (element instanceof SearchTargetEntry) {
				SearchTargetEntry searchTargetEntry = (SearchTargetEntry) element;
				SearchTargetsControlInput searchTargetsInput = (SearchTargetsControlInput) input;
				LocateChangeSetsResultManager resultsManager = searchTargetsInput.getSearchResultManager();
				SearchTargetDecorationImageDescriptor decoratedImageDescriptor = resultsManager.getDecoratedSearchTargetEntryImage(image, searchTargetEntry);
				if (decoratedImageDescriptor != null) {
					return getImage(decoratedImageDescriptor);
				}
			}
		}
		return null;
	}

	@Override
	public String decorateText(String text, Object element) {
		// Streams, repository workspaces, snapshots and baselines show their own combined result.
		// Project areas, team areas, contributors and components show an owner summary. Other
		// elements and null text stay undecorated (null).
		String decoratedText = null;
		if (text != null) {
			if (element instanceof SearchTargetStreamEntry || element instanceof SearchTargetRepositoryWorkspaceEntry ||
					element instanceof SearchTargetSnapshotEntry || element instanceof SearchTargetBaselineEntry) {
				decoratedText = applyResultDecoration(text, getSearchTargetResultText(element));
			} else if (element instanceof SearchTargetProjectAreaEntry ||
					element instanceof SearchTargetTeamAreaEntry ||
					element instanceof SearchTargetContributorEntry ||
					element instanceof SearchTargetComponentEntry) {
				decoratedText = applyResultDecoration(text, getSearchTargetOwnerResultText(element));
			}
		}
		return decoratedText;
	}

	/**
	 * Applies the decoration of the result text to the end of the specified original text.
	 * 
	 * @param originalText the original text
	 * @param originalResultText the result text to append to the end of the original text
	 * @return the original text decorated with the given result text, or null if nothing to decorate
	 */
	public String applyResultDecoration(String originalText, String originalResultText) {
		String decoratedText = null;
		if (originalText != null && originalResultText != null) {
			// When markupDate returns null, nothing is decorated. Otherwise the result follows two
			// spaces: "Name" and "(abc)" give "Name  " plus the marked-up "(abc)".
			String resultText = CustomTreeViewer.markupDate(originalResultText, true);
			if (resultText != null) {
				decoratedText = new StringBuilder(originalText).append("  ").append(resultText).toString(); //$NON-NLS-1$
			}
		}
		return decoratedText;
	}

	/**
	 * Listeners are not kept, so the decoration changes only when the viewer refreshes.
	 */
	@Override
	public void addListener(ILabelProviderListener listener) {
		// do nothing
	}

	@Override
	public void removeListener(ILabelProviderListener listener) {
		// do nothing
	}

	@Override
	public boolean isLabelProperty(Object element, String property) {
		return false;
	}

	/**
	 * Gets an image using the resource manager.
	 * 
	 * @param imageDescriptor the image descriptor
	 * @return the image
	 */
	private Image getImage(ImageDescriptor imageDescriptor) {
		// Yields null after dispose, when the resource manager is gone.
		Image image = null;
		if (fResources != null) {
			image = (Image) fResources.get(imageDescriptor);
		}
		return image;
	}

	/**
	 * Gets the result text for the specified search target entry's owner, repackaged into a more condensed textual
	 * format.
	 * 
	 * @param element the search targets tree control element
	 * @return the result text
	 */
	private String getSearchTargetOwnerResultText(Object element) {
		String text = null;
		Object input = fTreeViewer.getInput();
		if (input instanceof SearchTargetsControlInput) {
			if (element instanceof SearchTargetEntry) {
				SearchTargetsControlInput searchTargetsInput = (SearchTargetsControlInput) input;
				SearchTargetEntry searchTargetEntry = (SearchTargetEntry) element;
				LocateChangeSetsResultManager resultsManager = searchTargetsInput.getSearchResultManager();
				if (resultsManager != null) {
					String resultText = resultsManager.getOwnerResultSummaryText(searchTargetEntry);
					// Null or whitespace-only summaries count as no result. Otherwise the summary
					// is wrapped in parentheses: "abc" becomes "(abc)".
					if (resultText !=null && resultText.trim().length() > 0) {
						text = new StringBuilder("(").append(resultText).append(")").toString(); //$NON-NLS-1$ //$NON-NLS-2$
					}
				}
			}
		}
		return text;
	}

	/**
	 * Gets the search result text for the specified search target entry.
	 * 
	 * @param element the search targets tree control element
	 * @return the result text
	 */
	private String getSearchTargetResultText(Object element) {
		String text = null;
		Object input = fTreeViewer.getInput();
		if (input instanceof SearchTargetsControlInput) {
			if (element instanceof SearchTargetEntry) {
				SearchTargetsControlInput searchTargetsInput = (SearchTargetsControlInput) input;
				SearchTargetEntry searchTargetEntry = (SearchTargetEntry) element;
				LocateChangeSetsResultManager resultsManager = searchTargetsInput.getSearchResultManager();
				if (resultsManager != null) {
					String resultText = resultsManager.getResultCombinedText(searchTargetEntry);
					// Null or whitespace-only text counts as no result. Otherwise the text is
					// wrapped in parentheses: "abc" becomes "(abc)".
					if (resultText !=null && resultText.trim().length() > 0) {
						text = new StringBuilder("(").append(resultText).append(")").toString(); //$NON-NLS-1$ //$NON-NLS-2$
					}
				}
			}
		}
		return text;
	}

	@Override
	public void dispose() {
		// The viewer reference is only dropped, not disposed, because the viewer belongs to the
		// control. The resources and the standard provider are disposed here.
		if(fResources != null) {
			fResources.dispose();
			fResources = null;
		}
		if (fTreeViewer != null) {
			fTreeViewer = null;
		}
		if(fStandardLabelProvider != null) {
			fStandardLabelProvider.dispose();
			fStandardLabelProvider = null;
		}
	}
}
