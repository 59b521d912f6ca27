/*
 * Gives short labels and the tracked shared item for component-related elements. Both methods
 * first replace a RepositoryFilesComponentNode with its wrapper and then test the same types in
 * the same order. Component and workspace-component wrappers use the static helpers of their own
 * label providers, a bare IComponent uses its name, and a baseline wrapper uses its label.
 * Elements of other types get a null item and an unchanged label.
 */
package com.ibm.team.internal.filesystem.ui.labelproviders;

import com.ibm.team.filesystem.ui.wrapper.BaselineWrapper;
import com.ibm.team.filesystem.ui.wrapper.ComponentWrapper;
import com.ibm.team.filesystem.ui.wrapper.WorkspaceComponentWrapper;
import com.ibm.team.internal.filesystem.ui.ImagePool;
import com.ibm.team.internal.filesystem.ui.views.repositoryfiles.RepositoryFilesComponentNode;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.rcp.ui.internal.viewers.ISetWithListeners;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.scm.common.IComponent;

import org.eclipse.jface.viewers.ViewerLabel;
import org.eclipse.swt.graphics.Image;

/**
 * This label provider handles elements of kind ComponentWrapper, WorkspaceComponentWrapper,
 * IComponent, BaselineWrapper and RepositoryFilesComponentNode.
 */
public class ComponentShortLabelProvider extends SharedItemLabelProvider {

	public ComponentShortLabelProvider() {
		super();
	}

	public ComponentShortLabelProvider(ISetWithListeners knownElements, IOperationRunner operationRunner) {
		super(knownElements, operationRunner);
	}

	/**
	 * Returns the item the base class tracks for this element. For a baseline wrapper this is the
	 * baseline, not a component.
	 */
	protected IItem getSharedItemFor(Object element) {
		if (element instanceof RepositoryFilesComponentNode) {
			RepositoryFilesComponentNode node = (RepositoryFilesComponentNode) element;
		    // The unwrapped value falls through the checks below. A node whose wrapper matches
		    // none of them yields null.
		    element = node.getWrapper();
		}
		if (element instanceof ComponentWrapper) {
			ComponentWrapper componentWrapper = (ComponentWrapper) element;
			return componentWrapper.getComponent();
		}
		if (element instanceof WorkspaceComponentWrapper) {
			WorkspaceComponentWrapper componentWrapper = (WorkspaceComponentWrapper) element;
			return componentWrapper.getComponent();
		}
		if (element instanceof IComponent) {
			return (IComponent) element;
		}
		if (element instanceof BaselineWrapper) {
			BaselineWrapper wrapper = (BaselineWrapper) element;
			return wrapper.getBaseline();
		}
		return null;
	} 
	
	/**
	 * Each branch sets both text and image. Images are obtained from descriptors through
	 * getResources().
	 */
	protected void doUpdateLabel(ViewerLabel label, Object element) {
		if (element instanceof RepositoryFilesComponentNode) {
			RepositoryFilesComponentNode node = (RepositoryFilesComponentNode) element;
		    element = node.getWrapper();
		}
		if (element instanceof ComponentWrapper) {
			ComponentWrapper componentWrapper = (ComponentWrapper) element;
			label.setText(ComponentWrapperLabelProvider.computeShortLabel(componentWrapper));
			label.setImage((Image) getResources().get(ComponentWrapperLabelProvider.computeImage(componentWrapper)));
		} else if (element instanceof WorkspaceComponentWrapper) {
			WorkspaceComponentWrapper componentWrapper = (WorkspaceComponentWrapper) element;
			label.setText(WorkspaceComponentLabelProvider.computeShortLabel(componentWrapper));
			// Workspace components use the basic image rather than any dynamic variant.
			label.setImage((Image) getResources().get(WorkspaceComponentLabelProvider.computeBasicImage(componentWrapper)));
		} else if (element instanceof IComponent) {
			IComponent component = (IComponent) element;
			label.setText(component.getName());
			label.setImage((Image) getResources().get(ImagePool.COMPONENT));
		} else if (element instanceof BaselineWrapper) {
			BaselineWrapper wrapper = (BaselineWrapper) element;
			label.setText(wrapper.getLabel());
			label.setImage((Image) getResources().get(ImagePool.BASELINE));
		}
	} 

}
