/*
 * Supplies tree icons, text and colours for development lines and iterations. The icon depends on
 * whether the working copy reports an iteration as current, completed or neither, each with an
 * archived variant. Iteration text appends a start-to-end date range. Foreground colour is grey
 * for items not yet on the server, otherwise a preference colour for the current leaf iteration.
 * Images and colours are created through a local resource manager that is released in dispose.
 * After dispose, the provider no longer works, because both the manager and the working copy
 * provider are set to null.
 */
package com.ibm.team.process.internal.ide.ui.editors;

import com.ibm.team.process.client.workingcopies.IIterationStructureWorkingCopy;
import com.ibm.team.process.common.IDevelopmentLine;
import com.ibm.team.process.common.IIteration;
import com.ibm.team.process.common.IProcessItem;
import com.ibm.team.process.internal.ide.ui.ImagePool;
import com.ibm.team.process.internal.ide.ui.ProcessIdeUIPlugin;

import java.text.DateFormat;

import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.jface.viewers.IColorProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;

public class IterationsLabelProvider2 extends LabelProvider implements IColorProvider {

	/**
	 * The working copy is fetched from this provider on every status query, so icons and colours
	 * follow whatever working copy is current; a null working copy makes every status check false.
	 */
	private IIterationStructureWorkingCopyProvider fWorkingCopyProvider;
	private ResourceManager fResourceManager;
	private DateFormat fDateFormat;
	
	public IterationsLabelProvider2(IIterationStructureWorkingCopyProvider workingCopyProvider) {
		fWorkingCopyProvider = workingCopyProvider;
		// The local manager tracks the images and colours it creates on top of the shared JFace
		// registry, so disposing it releases exactly those.
		fResourceManager= new LocalResourceManager(JFaceResources
				.getResources());
		// Short date style of the default locale, used for both ends of the date range.
		fDateFormat= DateFormat
				.getDateInstance(DateFormat.SHORT);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.viewers.ILabelProvider#getImage(java.lang.Object)
	 */
	public Image getImage(Object element) {
		if (element instanceof IIteration) {
			IIteration iteration= (IIteration) element;
			// Current is checked before completed, so an iteration the working copy reports as
			// both gets the current icon.
			if (isCurrentIteration(iteration)) { 
				return fResourceManager.createImageWithDefault(iteration
						.isArchived() ? ImagePool.PROCESS_CURRENT_ITERATION_ARCHIVED
						: ImagePool.PROCESS_CURRENT_ITERATION);
			}
			if (isCompletedIteration(iteration)) { 
				return fResourceManager.createImageWithDefault(iteration
						.isArchived() ? ImagePool.PROCESS_COMPLETED_ITERATION_ARCHIVED
						: ImagePool.PROCESS_COMPLETED_ITERATION);
			}
			return fResourceManager.createImageWithDefault(iteration
					.isArchived() ? ImagePool.PROCESS_ITERATION_ARCHIVED
					: ImagePool.PROCESS_ITERATION);
		} else if (element instanceof IDevelopmentLine) {
			IDevelopmentLine developmentLine= (IDevelopmentLine) element;
			return fResourceManager.createImageWithDefault(developmentLine
					.isArchived() ? ImagePool.PROCESS_DEVELOPMENT_LINE_ARCHIVED
					: ImagePool.PROCESS_DEVELOPMENT_LINE);
		} else
			return super.getImage(element);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.viewers.ILabelProvider#getText(java.lang.Object)
	 */
	public String getText(Object element) {
		if (element instanceof IDevelopmentLine) {
			IDevelopmentLine line = (IDevelopmentLine) element;
			return line.getLabel();
		}
		if (element instanceof IIteration) {
			IIteration iteration = (IIteration) element;
			String name = iteration.getLabel();
			// With no dates at all the plain label is shown; if only one date is missing, that
			// side is filled with a localized placeholder message instead.
			if (iteration.getStartDate() == null && iteration.getEndDate() == null)
				return name;
			String startDate= Messages.IterationsLabelProvider2_0;
			if (iteration.getStartDate() != null)
				startDate= fDateFormat.format(iteration.getStartDate());
			String endDate= Messages.IterationsLabelProvider2_1;
			if (iteration.getEndDate() != null)
				endDate= fDateFormat.format(iteration.getEndDate());
			// Yields "name [start - end]", e.g. "Sprint 1 [<formatted start> - <placeholder>]"
			// when only the end date is absent.
			return NLS.bind("{0} [{1} - {2}]", new Object[] { name, startDate, endDate}); //$NON-NLS-1$
		}

		return super.getText(element);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.viewers.IColorProvider#getBackground(java.lang.Object)
	 */
	public Color getBackground(Object element) {
		// Null keeps the viewer's default background for every element.
		return null;
	}

	public Color getForeground(Object element) {
		if (element instanceof IProcessItem) {
			IProcessItem processItem = (IProcessItem) element;
			// This check comes first, so a new item is grey even when it is also the current leaf
			// iteration.
			if (processItem.isNewItem()) {
				// when a working copy item does not exist on the server
				return fResourceManager.createColor(new RGB(128, 128, 128));
			}
		}
		if (element instanceof IIteration) {
			IIteration iteration= (IIteration) element;
			if (isCurrentLeafIteration(iteration)) {
				// The colour is read from the plug-in preference store on each call, so a changed
				// preference shows on the next refresh.
				return fResourceManager.createColor(PreferenceConverter.getColor(ProcessIdeUIPlugin
						.getDefault().getPreferenceStore(), "currentIterationColor")); //$NON-NLS-1$
			}
		}
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.viewers.IBaseLabelProvider#dispose()
	 */
	public void dispose() {
		// The null check makes a second dispose call harmless.
		if (fResourceManager != null) {
			fResourceManager.dispose();
			fResourceManager= null;
		}
		fWorkingCopyProvider = null;
		super.dispose();
	}

	/**
	 * Each status helper delegates to the working copy and answers false when there is none.
	 */
	private boolean isCompletedIteration(IIteration iteration) {
		IIterationStructureWorkingCopy workingCopy = fWorkingCopyProvider.getWorkingCopy();
		if (workingCopy != null)
			return workingCopy.isCompletedIteration(iteration);
		else
			return false;
	}

	private boolean isCurrentIteration(IIteration iteration) {
		IIterationStructureWorkingCopy workingCopy = fWorkingCopyProvider.getWorkingCopy();
		if (workingCopy != null)
			return workingCopy.isCurrentIteration(iteration);
		else
			return false;
	}

	private boolean isCurrentLeafIteration(IIteration iteration) {
		IIterationStructureWorkingCopy workingCopy = fWorkingCopyProvider.getWorkingCopy();
		if (workingCopy != null)
			return workingCopy.isCurrentLeafIteration(iteration);
		else
			return false;
	}

}
