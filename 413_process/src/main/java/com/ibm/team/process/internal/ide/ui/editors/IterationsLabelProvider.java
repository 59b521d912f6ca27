/*
 * Supplies icons, text and foreground colors for development lines and iterations in the iteration
 * structure tree. Icons and text depend on state the working copy reports: current path,
 * completion and project line. Each query fetches the working copy from the provider again, and
 * yields false when there is none. All images and colors come from a local resource manager that
 * dispose releases.
 */
package com.ibm.team.process.internal.ide.ui.editors;

import com.ibm.team.process.client.workingcopies.IIterationStructureWorkingCopy;
import com.ibm.team.process.common.IDevelopmentLine;
import com.ibm.team.process.common.IIteration;
import com.ibm.team.process.common.IProcessItem;
import com.ibm.team.process.internal.ide.ui.ImagePool;

import java.text.DateFormat;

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

public class IterationsLabelProvider extends LabelProvider implements IColorProvider {
	
	/**
	 * Asked for the working copy on every query, so a null or replaced working copy is seen at
	 * once.
	 */
	private IIterationStructureWorkingCopyProvider fWorkingCopyProvider;
	/**
	 * Owns every image and color this provider creates; disposing it frees them together.
	 */
	private ResourceManager fResourceManager;
	/**
	 * Short date style of the default locale, used for both start and end dates.
	 */
	private DateFormat fDateFormat;


    public IterationsLabelProvider(IIterationStructureWorkingCopyProvider workingCopyProvider) {
        fWorkingCopyProvider = workingCopyProvider;
        fResourceManager = new LocalResourceManager(JFaceResources.getResources());
        fDateFormat = DateFormat.getDateInstance(DateFormat.SHORT);
    }    

    public Image getImage(Object element) {
    	if (element instanceof IIteration) {
    		IIteration iteration = (IIteration)element;
    		// Icon precedence is: on the path to the current iteration, then completed, then
    		// plain, each with an archived variant.
    		if (isOnPathToCurrentIteration(iteration)) {
    			return fResourceManager.createImageWithDefault(iteration.isArchived() ? ImagePool.PROCESS_CURRENT_ITERATION_ARCHIVED : ImagePool.PROCESS_CURRENT_ITERATION);
    		}
    		else if (isCompletedIteration(iteration)) {
    			return fResourceManager.createImageWithDefault(iteration.isArchived() ? ImagePool.PROCESS_COMPLETED_ITERATION_ARCHIVED : ImagePool.PROCESS_COMPLETED_ITERATION);
    		}
    		else {
	    		return fResourceManager.createImageWithDefault(iteration.isArchived() ? ImagePool.PROCESS_ITERATION_ARCHIVED : ImagePool.PROCESS_ITERATION);
    		}
    	}
    	else if (element instanceof IDevelopmentLine) {
    		IDevelopmentLine developmentLine = (IDevelopmentLine)element;
    		// Project development lines use their own icon set, distinct from other development
    		// lines.
    		if(isProjectDevelopmentLine(developmentLine)){
	    		if (developmentLine.isArchived())
	    			return fResourceManager.createImageWithDefault(ImagePool.PROJECT_DEVELOPMENT_LINE_ARCHIVED);
	    		else
	    			return fResourceManager.createImageWithDefault(ImagePool.PROJECT_DEVELOPMENT_LINE);
    		} else {
	    		if (developmentLine.isArchived())
	    			return fResourceManager.createImageWithDefault(ImagePool.PROCESS_DEVELOPMENT_LINE_ARCHIVED);
	    		else
	    			return fResourceManager.createImageWithDefault(ImagePool.PROCESS_DEVELOPMENT_LINE);
    		}
    	}
   		return super.getImage(element);
    }

	public String getText(Object element) {
    	if (element instanceof IDevelopmentLine) {
    		IDevelopmentLine line = (IDevelopmentLine)element;
    		String name = line.getLabel();
    		
            // include the dates if present
    		if (line.getStartDate() == null && line.getEndDate() == null) {
    		    // but not if both dates are null
    		    if(isProjectDevelopmentLine(line)){
    		        return NLS.bind(Messages.IterationsLabelProvider_4, name);
    		    } else {
    		        return name;
    		    }
    		}
    		// A missing date is replaced by a placeholder message. For example, a start date with
    		// no end date gives the formatted start and placeholder _3 as the end.
    		String startDate = Messages.IterationsLabelProvider_2;
    		if (line.getStartDate() != null) {
    			startDate = fDateFormat.format(line.getStartDate());
    		}
    		String endDate = Messages.IterationsLabelProvider_3;
    		if (line.getEndDate() != null) {
    			endDate = fDateFormat.format(line.getEndDate());
    		}

    		// Project lines and other lines bind the same name and date arguments into different
    		// message patterns.
    		if(isProjectDevelopmentLine(line)){
    		    return NLS.bind(Messages.IterationsLabelProvider_5, new Object[] { name, startDate, endDate });  
            } else {
                // add the date ranges
                return NLS.bind(Messages.IterationsLabelProvider_6, new Object[] { name, startDate, endDate });
            }
    		
    	}
    	
    	if (element instanceof IIteration) {
    		IIteration iteration = (IIteration)element;
    		String name = iteration.getLabel();
    		
            // include the dates if present
    		if (iteration.getStartDate() == null && iteration.getEndDate() == null) return name;
    		
    		// Iterations fill missing dates the same way, but use their own placeholders and one
    		// pattern for every iteration.
    		String startDate = Messages.IterationsLabelProvider_0;
    		if (iteration.getStartDate() != null) {
    			startDate = fDateFormat.format(iteration.getStartDate());
    		}
    		String endDate = Messages.IterationsLabelProvider_1;
    		if (iteration.getEndDate() != null) {
    			endDate = fDateFormat.format(iteration.getEndDate());
    		}
    		
    		// add the date ranges
    		return NLS.bind(Messages.IterationsLabelProvider_7, new Object[] { name, startDate, endDate } );
    	}
    	
    	
    	return super.getText(element);
    }
	
    public Color getBackground(Object element) {
        return null;
    }

    public Color getForeground(Object element) {
    	// New items are drawn grey (128,128,128); this check returns first, so a new current
    	// iteration is grey rather than in the theme color.
    	if (element instanceof IProcessItem) {
    		IProcessItem item = (IProcessItem)element;
    		if (item.isNewItem()) {
    			return fResourceManager.createColor(new RGB(128, 128, 128));
    		}
    		
    	}
    	if (element instanceof IIteration && isCurrentIteration((IIteration)element)) {
    		// The current iteration color is looked up in the active workbench theme's color
    		// registry under this key.
    		RGB rgb = PlatformUI.getWorkbench().getThemeManager().getCurrentTheme().getColorRegistry().getRGB("com.ibm.team.process.ide.ui.currentIterationColor"); //$NON-NLS-1$
			return fResourceManager.createColor(rgb);
    	}
    	
        return null;
    }	
    
    public void dispose() {
   		// Releases every image and color handed out earlier; the manager is then nulled, so the
   		// provider is not usable after dispose.
   		if (fResourceManager != null) {
   			fResourceManager.dispose();
   			fResourceManager = null;
        }
   		fWorkingCopyProvider= null;
        super.dispose();
    }

	/**
	 * Each state helper below asks the current working copy and answers false when there is none.
	 */
	private boolean isCompletedIteration(IIteration iteration) {
    	IIterationStructureWorkingCopy workingCopy = fWorkingCopyProvider.getWorkingCopy();
    	if (workingCopy != null) {
    		return workingCopy.isCompletedIteration(iteration);
    	}
    	return false;
    }

    private boolean isOnPathToCurrentIteration(IIteration iteration) {
    	IIterationStructureWorkingCopy workingCopy = fWorkingCopyProvider.getWorkingCopy();
    	if (workingCopy != null) {
    		return workingCopy.isOnPathToCurrentIteration(iteration);
    	}
    	return false;
    }

    private boolean isCurrentIteration(IIteration iteration) {
    	IIterationStructureWorkingCopy workingCopy = fWorkingCopyProvider.getWorkingCopy();
    	if (workingCopy != null) {
    		return workingCopy.isCurrentIteration(iteration);
    	}
    	return false;
    }

    private boolean isProjectDevelopmentLine(IDevelopmentLine developmentLine) {
        IIterationStructureWorkingCopy workingCopy = fWorkingCopyProvider.getWorkingCopy();
        if (workingCopy != null) {
            return workingCopy.isProjectDevelopmentLine(developmentLine);
        }
        return false;
    }
}
