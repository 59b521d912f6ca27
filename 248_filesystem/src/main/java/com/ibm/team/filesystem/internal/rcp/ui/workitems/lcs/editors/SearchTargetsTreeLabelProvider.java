/*
 * Supplies the icon and text for each search-target tree entry. Most entries are unwrapped and
 * handed to a StandardLabelProvider, but process area and component names are read directly and
 * baselines get a fixed pool image. Images built from descriptors come from a LocalResourceManager
 * tied to the tree, so they are freed when the tree is disposed or dispose is called. getText
 * never returns null; getImage may.
 */
package com.ibm.team.filesystem.internal.rcp.ui.workitems.lcs.editors;

import com.ibm.team.filesystem.internal.rcp.ui.workitems.lcs.editors.SearchTargetsControlInput.AbstractSearchTargetWorkspaceEntry;
import com.ibm.team.filesystem.internal.rcp.ui.workitems.lcs.editors.SearchTargetsControlInput.SearchTargetBaselineEntry;
import com.ibm.team.filesystem.internal.rcp.ui.workitems.lcs.editors.SearchTargetsControlInput.SearchTargetComponentEntry;
import com.ibm.team.filesystem.internal.rcp.ui.workitems.lcs.editors.SearchTargetsControlInput.SearchTargetProjectAreaEntry;
import com.ibm.team.filesystem.internal.rcp.ui.workitems.lcs.editors.SearchTargetsControlInput.SearchTargetSnapshotEntry;
import com.ibm.team.filesystem.internal.rcp.ui.workitems.lcs.editors.SearchTargetsControlInput.SearchTargetTeamAreaEntry;
import com.ibm.team.internal.filesystem.ui.ImagePool;
import com.ibm.team.jface.labelProviders.ElementRemovedNotifierImpl;
import com.ibm.team.jface.labelProviders.StandardLabelProvider;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.graphics.Image;

/**
 * The search target tree label provider and image cache.
 */
public class SearchTargetsTreeLabelProvider extends LabelProvider {

	/** A standard label provider with some decoration and image facilities. */
	private StandardLabelProvider fStandardLabelProvider;
	
	/** A resource manager for the local implementation within a view */
	private ResourceManager fResources;

	/**
	 * Constructor.
	 */
	public SearchTargetsTreeLabelProvider(TreeViewer treeViewer) {
		// ElementRemovedNotifierImpl is passed so the standard provider can be told when elements
		// go away; its images are its own to free, in dispose.
		fStandardLabelProvider = new StandardLabelProvider(new ElementRemovedNotifierImpl());
		// Binding the local manager to the tree frees its images automatically when the tree
		// widget is disposed.
		fResources = new LocalResourceManager(JFaceResources.getResources(), treeViewer.getTree());
	}

	@Override
	public Image getImage(Object element) {
		Image image = null;
		// Workspace, snapshot and component entries pass their wrapper, not themselves, because
		// the standard provider knows how to draw the wrapped object.
		if (element instanceof AbstractSearchTargetWorkspaceEntry) {
			AbstractSearchTargetWorkspaceEntry workspaceEntry = (AbstractSearchTargetWorkspaceEntry) element;
			image = fStandardLabelProvider.getImage(workspaceEntry.getWrapper());

		} else if (element instanceof SearchTargetSnapshotEntry) {
			SearchTargetSnapshotEntry snapshotEntry = (SearchTargetSnapshotEntry) element;
			image = fStandardLabelProvider.getImage(snapshotEntry.getWrapper());

		} else if (element instanceof SearchTargetBaselineEntry) {
			// The baseline icon comes from a pool descriptor through fResources, so every baseline
			// row shares one Image created on first use.
			image = getImage(ImagePool.BASELINE);

		} else if (element instanceof SearchTargetComponentEntry) {
			SearchTargetComponentEntry componentEntry = (SearchTargetComponentEntry) element;
			image = fStandardLabelProvider.getImage(componentEntry.getWrapper());

		} else {
			// Project area, team area and contributor entries, and any non-entry element, go to
			// the standard provider unchanged.
			image = fStandardLabelProvider.getImage(element);
		}
		return image;
	}

	/**
	 * Gets an image using the resource manager.
	 * 
	 * @param imageDescriptor the image descriptor
	 * @return the image
	 */
	private Image getImage(ImageDescriptor imageDescriptor) {
		// Returns null once dispose has cleared fResources.
		Image image = null;
		if (fResources != null) {
			image = (Image) fResources.get(imageDescriptor);
		}
		return image;
	}

	@Override
	public String getText(Object element) {
		String text = ""; //$NON-NLS-1$
		if (element instanceof AbstractSearchTargetWorkspaceEntry) {
			AbstractSearchTargetWorkspaceEntry workspaceEntry = (AbstractSearchTargetWorkspaceEntry) element;
			text = fStandardLabelProvider.getText(workspaceEntry.getWrapper());

		} else if (element instanceof SearchTargetSnapshotEntry) {
			SearchTargetSnapshotEntry snapshotEntry = (SearchTargetSnapshotEntry) element;
			text = fStandardLabelProvider.getText(snapshotEntry.getWrapper());
	
		} else if (element instanceof SearchTargetBaselineEntry) {
			SearchTargetBaselineEntry baselineEntry = (SearchTargetBaselineEntry) element;
			text = fStandardLabelProvider.getText(baselineEntry.getWrapper());
		
		} else if (element instanceof SearchTargetProjectAreaEntry) {
			SearchTargetProjectAreaEntry projectAreaEntry = (SearchTargetProjectAreaEntry) element;
			// Project and team area text is the area's plain name, read straight from the model
			// object.
			text = projectAreaEntry.getProjectArea().getName();
			
		} else if (element instanceof SearchTargetTeamAreaEntry) {
			SearchTargetTeamAreaEntry teamAreaEntry = (SearchTargetTeamAreaEntry) element;
			text = teamAreaEntry.getTeamArea().getName();
			
		} else if (element instanceof SearchTargetComponentEntry) {
			SearchTargetComponentEntry componentEntry = (SearchTargetComponentEntry) element;
			// Component text is the bare component name, taken from the wrapper's component rather
			// than the standard provider's label.
			text = componentEntry.getWrapper().getComponent().getName();
			
		} else {
			text = fStandardLabelProvider.getText(element);
		}
		// A null from the standard provider or a model name becomes an empty string, so the viewer
		// and the decorator's text append always get a non-null string.
		if (text == null) {
			text = ""; //$NON-NLS-1$
		}
		return text;
	}

	/**
	 * Resources are released before the superclass dispose, and both fields are set to null so a
	 * second call does nothing.
	 */
	public void dispose() {
		if(fResources != null) {
			fResources.dispose();
			fResources = null;
		}
		if(fStandardLabelProvider != null) {
			fStandardLabelProvider.dispose();
			fStandardLabelProvider = null;
		}
		super.dispose();
	}
}
