package com.ibm.team.process.internal.ide.ui.settings.text;

import com.ibm.team.process.client.workingcopies.IIterationStructureWorkingCopy;
import com.ibm.team.process.client.workingcopies.IProjectAreaWorkingCopy;
import com.ibm.team.process.client.workingcopies.IWorkingCopyListener;
import com.ibm.team.process.client.workingcopies.WorkingCopyChangeEvent;

import org.eclipse.jface.text.source.AnnotationModel;

/**
 * An annotater that uses the project area working copy and the iteration
 * structure working copy to keep the current iteration element annotations
 * up to date.  Clients should set a working copy that is not null into this annotater
 * and call uninstall() when they have completed their processing with this annotater.
 *
 */
public abstract class IterationStructureBasedCurrentIterationAnnotater extends AbstractCurrentIterationAnnotater  implements IWorkingCopyListener {
	
	/**
	 * Tracking the project area working copy and adding/removing itself to it as a listener.
	 */
	protected IProjectAreaWorkingCopy fProjectAreaWorkingCopy;
	
	/**
	 * Only the update property from the iteration structure working copy triggers a rebuild, and
	 * the rebuild itself runs later in a job.
	 */
	public void workingCopyChanged(WorkingCopyChangeEvent event) {
		Object source = event.getSource();
		if (source instanceof IIterationStructureWorkingCopy) {
			String property = event.getProperty();
			if ("iterationStructure.update".equals(property)) { //$NON-NLS-1$
				updateCurrentIterationAnnotations();
			}
		}		
	}
	
	/**
	 * Set the project area working copy and install itself as a listener.
	 * 
	 * @param annotationModel
	 * @param projectAreaWorkingCopy
	 */
	protected void install(AnnotationModel annotationModel, IProjectAreaWorkingCopy projectAreaWorkingCopy) {
		// The lock is held across start and listener registration, so an update job sees either
		// the old state or the finished install. The working copy and its iteration structure must
		// be non-null.
		synchronized (this) {
			start(annotationModel);
			fProjectAreaWorkingCopy = projectAreaWorkingCopy;
			IIterationStructureWorkingCopy iterationStructureWorkingCopy = fProjectAreaWorkingCopy.getIterationStructure();
			iterationStructureWorkingCopy.addWorkingCopyListener(this);
		}
	}
	
	/**
	 * Remove itself from the project area working copy as a listener and clear the
	 * project area working copy field.
	 */
	public void uninstall() {
		// stop comes first so this instance's annotations leave the model. Later calls, or calls
		// made before install, find nothing to remove.
		synchronized (this) {
			stop();
			if (fProjectAreaWorkingCopy != null) {
				IIterationStructureWorkingCopy iterationStructureWorkingCopy = fProjectAreaWorkingCopy.getIterationStructure();
				if (iterationStructureWorkingCopy != null) {
					iterationStructureWorkingCopy.removeWorkingCopyListener(this);
				}
				fProjectAreaWorkingCopy = null;
			}
		}
	}
}
