/*
 * Supplies the text, icon and foreground color for each development line and iteration shown in a
 * viewer. The three sets passed to the constructor decide how an iteration is drawn. The current
 * set picks both the icon and the color. The completed set only changes the icon. The third set
 * only removes the color. Images and colors come from one LocalResourceManager layered on the
 * shared JFace resources, and dispose releases them all at once.
 */
package com.ibm.team.process.internal.ide.ui.editors;

import com.ibm.team.process.common.IDevelopmentLineState;
import com.ibm.team.process.common.IIterationState;
import com.ibm.team.process.internal.ide.ui.ImagePool;

import java.util.Set;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.jface.viewers.IColorProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.ui.PlatformUI;

public class IterationsStateLabelProvider extends LabelProvider implements IColorProvider{

	
	/**
	 * Iterations that get the completed icon. Lookups use contains, so IIterationState equality
	 * decides membership.
	 */
	private final Set fCompletedIterations;
	private Set fCurrentIterations;
	private ResourceManager fResourceManager;
	/**
	 * Iterations in this set keep the current icon but get no highlight color.
	 */
	private Set fCurrentAsChildIsCurrent;
	
	public IterationsStateLabelProvider(Set completedIterations, Set currentIterations, Set currentAsChildIsCurrent) {
		fCompletedIterations =completedIterations;
		fCurrentIterations=currentIterations;
		fCurrentAsChildIsCurrent = currentAsChildIsCurrent;
		// Every image and color is created through this manager, so the part holding the viewer
		// must dispose this provider to free them.
		fResourceManager = new LocalResourceManager(JFaceResources.getResources());
	}

	
	public Image getImage(Object element) {
		if (element instanceof IIterationState) {
			IIterationState iterationState = (IIterationState) element;
			// Current is tested before completed, so an iteration in both sets shows the current
			// icon.
			if(isCurrentIteration(iterationState)){
				return fResourceManager.createImageWithDefault(ImagePool.PROCESS_CURRENT_ITERATION);
			}
			if(isCompletedIteration(iterationState)){
				return fResourceManager.createImageWithDefault(ImagePool.PROCESS_COMPLETED_ITERATION);
			}
			return fResourceManager.createImageWithDefault(ImagePool.PROCESS_ITERATION);
		} else if (element instanceof IDevelopmentLineState) {
			IDevelopmentLineState state = (IDevelopmentLineState) element;
			if (state.isProjectDevelopmentLine()) {
				return fResourceManager.createImageWithDefault(ImagePool.PROJECT_DEVELOPMENT_LINE);
			}
			
				// Development lines that are not the project line get the plain process icon.
				return fResourceManager.createImageWithDefault(ImagePool.PROCESS_DEVELOPMENT_LINE);
			
		}
		// Any other element falls back to the LabelProvider default.
		return super.getImage(element);
	}

	private boolean isCurrentIteration(IIterationState iterationState) {
		return fCurrentIterations.contains(iterationState);
		
	}
	
	/**
	 * True only when the iteration is current and absent from fCurrentAsChildIsCurrent.
	 */
	private boolean isTrueCurrentIteration(IIterationState iterationState) {
		if(fCurrentIterations.contains(iterationState)&& !fCurrentAsChildIsCurrent.contains(iterationState))
		return true;
		else return false;
		
	}
	public String getText(Object element) {
		if (element instanceof IDevelopmentLineState) {
			IDevelopmentLineState state = (IDevelopmentLineState) element;
			String name = state.getDevelopmentLineName();
			// An unnamed line is labeled by its id.
			if (name == null)
				name = state.getId();

			if (state.isProjectDevelopmentLine()) {
				// Only the project development line has its name bound into a message pattern.
				return NLS.bind(Messages.IterationsStateLabelProvider_0, name);
			}
			else return name;
		}
		if (element instanceof IIterationState) {
			IIterationState iterationState = (IIterationState) element;
			String name = iterationState.getIterationName();
			if (name == null) {
				name = iterationState.getId();
			}
			return name;
		}

		return super.getText(element);
	}
	
	private boolean isCompletedIteration(IIterationState is){
		return fCompletedIterations.contains(is);
	}

	
	public Color getBackground(Object element) {
		// Null keeps the viewer's default background for every element.
		return null;
	}

	
	public Color getForeground(Object element) {
		if (element instanceof IIterationState) {
			IIterationState iterationState = (IIterationState) element;
			if(isTrueCurrentIteration(iterationState)){
				
									
					 // The color is read from the active workbench theme on each call, so a theme
					 // change shows on the next refresh.
					 RGB rgb = PlatformUI.getWorkbench().getThemeManager().getCurrentTheme().getColorRegistry()
				        		.getRGB("com.ibm.team.process.ide.ui.currentIterationColor"); //$NON-NLS-1$
					
				 			
				// The manager caches the color and frees it on dispose, so repeated calls do not
				// leak.
				return fResourceManager.createColor(rgb);
				
			}
			
		}
		return null;
	}
	
	
	public void dispose(){
		super.dispose();
		// Clearing the field turns a second dispose call into a no-op.
		if (fResourceManager != null) {
			fResourceManager.dispose();
			fResourceManager = null;
		}
	}



	
}
