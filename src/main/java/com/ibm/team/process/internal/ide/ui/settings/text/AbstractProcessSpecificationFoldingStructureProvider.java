package com.ibm.team.process.internal.ide.ui.settings.text;

import com.ibm.team.process.internal.client.workingcopies.ProcessModelHandle;
import com.ibm.team.process.internal.common.model.AbstractElement;
import com.ibm.team.process.internal.common.model.settings.ProcessConfiguration;
import com.ibm.team.process.internal.common.model.settings.RoleDefinition;
import com.ibm.team.process.internal.common.model.specification.ConfigurationDataElement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.projection.ProjectionAnnotation;
import org.eclipse.jface.text.source.projection.ProjectionAnnotationModel;
import org.eclipse.jface.text.source.projection.ProjectionSupport;

/**
 * Provider to update the folding regions for the process specification.
 *  
 */
public abstract class AbstractProcessSpecificationFoldingStructureProvider {

	/**
	 * The viewer and document this update is based on.
	 */
	private final ProjectionSupport			fProjectionSupport;
	/**
	 * The viewer and projection support are fixed. The document is set later and must be set
	 * before an update whose model root has children.
	 */
	private final ISourceViewer 			fSourceViewer;
	private IDocument 						fDocument;
	
	/**
	 * Cache of the annotations currently used.
	 */
	private Map fPositionToElementMap = new HashMap();
	
	/**
	 * True until the first update that reaches the annotation model finishes. It is cleared even
	 * if that update fails.
	 */
	protected boolean	fInitialUpdate = true;
	
	protected AbstractProcessSpecificationFoldingStructureProvider(ProjectionSupport projectionSupport, ISourceViewer sourceViewer) {
		fProjectionSupport = projectionSupport;
		fSourceViewer = sourceViewer;
	}
	
	public void setDocument(IDocument document) {
		fDocument = document;
	}
	
	private void updateFoldingRegions(ProjectionAnnotationModel model, Set currentRegions, IProgressMonitor monitor) {
		monitor.beginTask(Messages.AbstractProcessSpecificationFoldingStructureProvider_0, 1000);
		try {
			// Compute difference between current and new.
			Annotation[] deletions = computeDifferences(model, currentRegions);
			
			// Annotations to be added.
			Map additionsMap = new HashMap();
			// After computeDifferences the set holds only regions that have no annotation yet.
			// Collapse state is therefore computed only for new regions, and existing ones keep
			// their current state.
			for (Iterator iter = currentRegions.iterator(); iter.hasNext();) {
				Position position = (Position) iter.next();				
				// This lookup relies on the same Position instances that addFoldingRegions stored
				// as keys.
				boolean collapseState = computeCollapseState(fPositionToElementMap.get(position), new SubProgressMonitor(monitor, 1000));
				ProjectionAnnotation projectionAnnotation = new ProjectionAnnotation(collapseState);
				additionsMap.put(/*annotation*/projectionAnnotation, /*position*/position);
			}
			// An unchanged structure leaves the model untouched.
			if (deletions.length != 0 || additionsMap.size() != 0) {
				model.modifyAnnotations(deletions, additionsMap, new Annotation[] {});
			}
		} finally {
			monitor.done();
			// Cleared in finally, so a first pass that throws does not leave the flag set.
			fInitialUpdate= false;
		}
	}

 	/**
	 * Check to see if the model element is configured to collapse.
 	 * 
	 * @param element - the model element to check.
	 * @param monitor.
	 * @return boolean - <code>true</code> if the folding region for the model element should be collapsed; <code>false</code> otherwise.
	 */
	protected abstract boolean computeCollapseState(Object element, IProgressMonitor monitor);
	
 	/**
 	 * Compute the difference between what is represented within the projection
 	 * annotation model and what is in the map created from the content.
 	 * 
	 * @param model
	 * @param additions - wil be modified to no longer contain anything that has already been added.
	 * @return Annotation[] - not currently in the annotation model.
	 */
	private Annotation[] computeDifferences(ProjectionAnnotationModel model, Set additions) {
		// Only projection annotations are compared, and other annotation types stay in the model.
		// Positions match by offset and length because Position defines equals and hashCode on
		// them.
		List deletions = new ArrayList();
		for (Iterator iter= model.getAnnotationIterator(); iter.hasNext();) {
			Object annotation = iter.next();
			if (annotation instanceof ProjectionAnnotation) {
				Position position = model.getPosition((Annotation)annotation);
				if (!additions.contains(position)) {
					deletions.add(annotation);
				} else {
					// This removal mutates the caller's set.
					additions.remove(position);	// Annotation already there. No need to add.
				}
			}
		}
		return (Annotation[]) deletions.toArray(new Annotation[deletions.size()]);
	}

	/**
	 * @return ProjectionAnnotationModel
	 */
	private ProjectionAnnotationModel getProjectionAnnotationModel() {
		// Returns null when the support or the viewer is missing, and updates then do nothing.
		if (fProjectionSupport != null) {
			if (fSourceViewer != null) {
				return (ProjectionAnnotationModel)fProjectionSupport.getAdapter(fSourceViewer, ProjectionAnnotationModel.class);
			}
		}
		return null;
	}

	public void updateFoldingRegions(ProcessModelHandle model, IProgressMonitor monitor) {
		if (monitor == null) {
			monitor= new NullProgressMonitor();
		}
		// Cleared on every call, even when no update follows, so no element from an earlier model
		// is ever looked up.
		fPositionToElementMap.clear();
		ProjectionAnnotationModel annotationModel = getProjectionAnnotationModel();
		if (model != null && annotationModel != null) {
			Set currentRegions= new HashSet();
			AbstractElement modelRoot = model.getModelRoot();
			// Offsets of -1 mean the root was not located. The root itself gets no region; only
			// its descendants do.
			if (modelRoot != null && modelRoot.getStartOffset() != -1 && modelRoot.getEndOffset() != -1) {
				addFoldingRegions(currentRegions, modelRoot.getChildElements());
				updateFoldingRegions(annotationModel, currentRegions, monitor);
			}
		}
	}

	/**
	 * Check children model elements and determine if there any folding region candidates.
	 * 
	 * @param regions - set to have folding candidates added to it.
	 * @param children - list of children model elements to check for contents.
	 */
	private void addFoldingRegions(Set regions, List children) {
		for (Iterator iter = children.iterator(); iter.hasNext();) {
			AbstractElement modelElement = (AbstractElement) iter.next();
			try {
				// Only elements spanning more than one line fold. The region runs from the start
				// of the first line to the end of the last line, including its delimiter. Example:
				// lines starting at 40 and 95, with a last line of length 12, give Position(40,
				// 67).
				int startLine = fDocument.getLineOfOffset(modelElement.getStartOffset());
				int endLine = fDocument.getLineOfOffset(modelElement.getEndOffset());
				if (startLine < endLine) {
					int start = fDocument.getLineOffset(startLine);
					int end = fDocument.getLineOffset(endLine) + fDocument.getLineLength(endLine);
					Position p= new Position(start, end - start);
					regions.add(p);
					fPositionToElementMap.put(p, modelElement);
				}
			} catch (BadLocationException ble) {
			}
			/*
			 * Configuration elements shall not have any children examined.
			 */
			if (modelElement instanceof RoleDefinition ||
					modelElement instanceof ProcessConfiguration ||
					modelElement instanceof ConfigurationDataElement) {
				// A bad offset skips only the element's own region, and its children are still
				// examined. These configuration types stop the descent.
				continue;
			}
			// Reassigning the parameter does not disturb the loop, which holds its own iterator.
			children = modelElement.getChildElements();
			if (children != null) {
				addFoldingRegions(regions, children);
			}
		}
	}
}
