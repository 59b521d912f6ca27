/*
 * Fills table cells for type rows and category rows in state selection tables. Column 0 shows a
 * type's name and icon, or a category's identifier with the category image. Column 1 shows any
 * state container's states as text. Each filled cell is drawn in the plug-in's mid-shadow colour
 * when its element has no states and in the default colour otherwise. Images come from a resource
 * manager that this provider owns and releases in dispose.
 */
package com.ibm.team.enterprise.internal.process.ui.aspect;

import com.ibm.team.enterprise.common.common.process.IStateContainerElement;
import com.ibm.team.enterprise.internal.common.common.process.CategoryElement;
import com.ibm.team.enterprise.internal.common.common.process.TypeElement;
import com.ibm.team.jface.JazzResources;
import com.ibm.team.process.ide.ui.ProcessAspect;
import com.ibm.team.workitem.ide.ui.internal.ImagePool;
import com.ibm.team.workitem.ide.ui.internal.WorkItemIDEUIPlugin;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.jface.viewers.LabelProviderChangedEvent;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.graphics.Image;

/**
 * Used to display the modeled elements of a category in state selection tables. 
 * The foreground color depends on whether the element has states.
 */
public class ModeledElementLabelProvider extends CellLabelProvider {

	/**
	 * A local manager layered on the shared JFace resources, so images created through it stay
	 * alive until dispose.
	 */
	private ResourceManager fResourceManager = new LocalResourceManager(JFaceResources.getResources());
	private final ProcessAspect processAspect;
	
	public ModeledElementLabelProvider(ProcessAspect processAspect) {
		this.processAspect = processAspect;
	}

	public void update(ViewerCell cell) {
		Object element = cell.getElement();
		// A cell in any other column, or one holding an element kind not tested here, is left
		// untouched by this method.
		if (cell.getColumnIndex() == 0 && (element instanceof TypeElement)) {
			TypeElement typeElement = (TypeElement) element;
			cell.setText(typeElement.getName());
			if (typeElement.getIcon() != null) {
				cell.setImage(getImage(element, typeElement.getIcon()));
			} else {
				cell.setImage(null);
			}
			if (typeElement.hasStates()) {
				// Null resets the foreground to the default, so a row whose element has gained
				// states loses an earlier gray.
				cell.setForeground(null);
			}
			else {
				cell.setForeground(WorkItemIDEUIPlugin.getDefault().getMidShadow());
			}
		} else if (cell.getColumnIndex() == 0 && (element instanceof CategoryElement)) {
			CategoryElement categoryElement = (CategoryElement) element;
			cell.setText(categoryElement.getIdentifier());
			cell.setImage(JazzResources.getImage(fResourceManager, ImagePool.TYPE_CATEGORY, null));
			if (categoryElement.hasStates()) {
				cell.setForeground(null);
			}
			else {
				cell.setForeground(WorkItemIDEUIPlugin.getDefault().getMidShadow());
			}
		} else if (cell.getColumnIndex() == 1 && (element instanceof IStateContainerElement)) {
			IStateContainerElement stateContainerElement = (IStateContainerElement)element;
			cell.setText(stateContainerElement.getStatesAsString());
			if (stateContainerElement.hasStates()) {
				cell.setForeground(null);
			}
			else {
				cell.setForeground(WorkItemIDEUIPlugin.getDefault().getMidShadow());
			}
		}
	}

	private Image getImage(final Object element, String iconPath) {
		// The runnable handed to the helper fires a label change for this element when it runs,
		// which asks listening viewers to redraw that element.
		return AspectEditorUtil.getImage(processAspect.getProcessContainerWorkingCopy(), iconPath, fResourceManager, new Runnable() {
            @Override
			public void run() {
                fireChanged(element);
            }						
        });
	}

	private void fireChanged(Object element) {
		fireLabelProviderChanged(new LabelProviderChangedEvent(this, element));		
	}
	
	public void dispose() {
		// Nulling the field means a second dispose skips the manager.
		if(fResourceManager != null) {
    		fResourceManager.dispose();
    		fResourceManager = null;
    	}
		super.dispose();
	} 
}
