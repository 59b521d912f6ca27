package com.ibm.team.process.internal.ide.ui.settings.text;

import com.ibm.team.process.internal.client.workingcopies.IProcessModelChangeListener;
import com.ibm.team.process.internal.common.model.AbstractElement;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.AnnotationModel;

/**
 * Abstract class to allow model elements to be annotated with
 * current iteration annotation.
 * 
 */
public abstract class AbstractCurrentIterationAnnotater implements IProcessModelChangeListener {
		
	// Cached map to be able to remove annotations when they no longer apply.
	private Map fAnnotationsMap = null;

	// Tracked annotation model once started.
	private AnnotationModel fAnnotationModel;
	
	/**
	 * Only records the model. No annotations appear until updateCurrentIterationAnnotations runs
	 * its job.
	 */
	protected final void start(AnnotationModel annotationModel) {
		fAnnotationModel = annotationModel;
	}

	protected final void stop() {
		if (fAnnotationsMap != null && fAnnotationModel != null) {
			// Removes exactly the annotations this instance added last. It then clears both
			// fields, so a job that is still queued finds no model and does nothing.
			fAnnotationModel.replaceAnnotations((Annotation[])fAnnotationsMap.keySet().toArray(new Annotation[fAnnotationsMap.size()]), null);
		}
		fAnnotationsMap = null;
		fAnnotationModel = null;
	}
	
	/**
	 * Update the annotations.
	 */
	protected final void updateCurrentIterationAnnotations() {
		// The rebuild runs in a background job. It locks this instance, which install and
		// uninstall in the subclass also lock, so a rebuild never interleaves with them.
		new Job(Messages.AbstractCurrentIterationAnnotater_0) {
			protected IStatus run(IProgressMonitor monitor) {
				synchronized (AbstractCurrentIterationAnnotater.this) {
					if (fAnnotationModel != null) {
						// The keys of the last map are the annotations now in the model. Null on
						// the first run means there is nothing to remove.
						Annotation[] previousAnnotations = fAnnotationsMap != null ? (Annotation[])fAnnotationsMap.keySet().toArray(new Annotation[fAnnotationsMap.size()]) : null;
						// When there are no elements the map is null, so only the removal happens.
						fAnnotationsMap = createCurrentIterationAnnotationsMap();
						fAnnotationModel.replaceAnnotations(previousAnnotations, fAnnotationsMap);
					}
				}
				return Status.OK_STATUS;
			}
		}.schedule();
	}

	/**
	 * Create the map used by the annotation model to update the annotations.
	 * 
	 */
	private Map createCurrentIterationAnnotationsMap() {
		AbstractElement[] currentIterationElements = getCurrentIterationElements();
		if (currentIterationElements != null) {
			IDocument	document = getDocument();
			Map	annotationsMap = new HashMap();
			for (int i = 0; i < currentIterationElements.length; i++) {
				AbstractElement iteration = currentIterationElements[i];
				// Negative offsets mean the element was not located in the text, so it gets no
				// annotation.
				if (iteration.getStartOffset() >= 0 && iteration.getEndOffset() >= 0) {
					Position annotationPosition = computeAnnotationPosition(iteration, document);
					if (annotationPosition != null) {
						// A new annotation for each element serves as the map key, and the model
						// maps each annotation to its position.
						annotationsMap.put(
								/*id*/new CurrentIterationAnnotation(),
								/*annotation position*/annotationPosition);
					}
				}
			}
			return annotationsMap;
		}
		return null;
	}

	/**
	 * Compute the annotation position for the given model element.
	 * 
	 * @param iteration
	 * @param document
	 * @return Position - annotation position for the model element.
	 */
	private Position computeAnnotationPosition(AbstractElement iteration, IDocument document) {
		try {
			IRegion startOffset = document.getLineInformationOfOffset(iteration.getSelectionStartOffset());
			// Get line just past the element block. This will handle the case
			// where the start and close tags straddle multiple lines.
			// For lines that contain only the close tag we still want the annotation on it as well.
			int endLine = document.getLineOfOffset(iteration.getEndOffset());
			// Moving one line past the close tag makes the position end at the start of the
			// following line, so the close tag's line is covered. Any BadLocationException leaves
			// the element without an annotation.
			int numberOfLines = document.getNumberOfLines();
			if (endLine < numberOfLines) {
				endLine++;
			}
			IRegion endOffset = document.getLineInformation(endLine);
			// Example: the selection line starts at 120 and the line after the end begins at 300,
			// giving Position(120, 180).
			return new Position(
					startOffset.getOffset(),
					endOffset.getOffset() - startOffset.getOffset() 
			);
		} catch (BadLocationException ble) {
			// Ignore.
			return null;
		}
	}
	
	/**
	 * Get the array of model elements which should be annotated with the current iteration annotation.
	 * 
	 * @return array of model elements.
	 */
	protected abstract AbstractElement[] getCurrentIterationElements();

	/**
	 * Get the document that contains the current iterations to be annotated.
	 * 
	 * @return IDocument - the document to get the line information annotation locations from.
	 */
	protected abstract IDocument getDocument();

	/**
	 * Uninstall the annotater.
	 */
	public abstract void uninstall();
}
