/*
 * Keeps current-iteration annotations in the process specification editor up to date. install
 * connects to the project area through the working-copy manager, hands the working copy and
 * annotation model to the base annotater, and builds a process state accessor from the working
 * copy and the editor model; uninstall undoes this and disconnects. The base class reads the text
 * and the annotated elements through getDocument and getCurrentIterationElements, and modelChanged
 * refreshes the annotations only when the changed model is this editor's own.
 */
package com.ibm.team.process.internal.ide.ui.settings.text;

import com.ibm.team.process.client.workingcopies.IProjectAreaWorkingCopy;
import com.ibm.team.process.client.workingcopies.IWorkingCopyManager;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.internal.client.workingcopies.ProcessModelChangeEvent;
import com.ibm.team.process.internal.client.workingcopies.ProcessModelHandle;
import com.ibm.team.process.internal.common.model.AbstractElement;
import com.ibm.team.process.internal.common.model.specification.DevelopmentLineConfiguration;
import com.ibm.team.process.internal.common.model.specification.ProcessSpecificationElement;
import com.ibm.team.process.internal.common.model.specification.TeamConfigurationElement;
import com.ibm.team.process.internal.ide.ui.settings.model.ProcessSpecificationEditorModel;
import com.ibm.team.process.internal.ide.ui.settings.outline.AbstractProcessStateAccessor;
import com.ibm.team.process.internal.ide.ui.settings.outline.ProcessSpecificationProcessStateProvider;

import java.util.ArrayList;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.source.AnnotationModel;

public class ProcessSpecificationAnnotater extends IterationStructureBasedCurrentIterationAnnotater {

	/**
	 * Editor model whose document and root element are annotated; set by install and cleared by
	 * uninstall, so getDocument and getCurrentIterationElements need a prior install.
	 */
	private ProcessSpecificationEditorModel fProcessSpecificationModelHandle;
	/**
	 * Resolves the current iteration of each development line; created in install.
	 */
	private AbstractProcessStateAccessor fProcessStateAccessor;
	private IWorkingCopyManager fWorkingCopyManager;
	private IProjectArea fProjectArea;
	
	/*
	 * @see com.ibm.team.process.internal.client.workingcopies.IProcessModelListener#modelChanged(com.ibm.team.process.internal.client.workingcopies.ProcessModelChangeEvent)
	 */
	public void modelChanged(ProcessModelChangeEvent event) {
		// Null events and null models are ignored, and changes to any other model trigger no
		// refresh.
		if (event != null) {
			ProcessModelHandle modelHandle = event.getModel();
			if (modelHandle != null) {
				if (modelHandle.equals(fProcessSpecificationModelHandle)) {
					updateCurrentIterationAnnotations();
				}
			}
		}
	}

	/**
	 * @param processSpecificationModelHandle
	 * @param annotationModel
	 */
	public void install(ProcessSpecificationEditorModel processSpecificationModelHandle, AnnotationModel annotationModel, IWorkingCopyManager manager, IProjectArea projectArea) {
		synchronized(this) {
			fProcessSpecificationModelHandle = processSpecificationModelHandle;
			fWorkingCopyManager = manager;
			fProjectArea = projectArea;
			// This connect is balanced by the disconnect in uninstall.
			fWorkingCopyManager.connect(fProjectArea);
			super.install(annotationModel, (IProjectAreaWorkingCopy)fWorkingCopyManager.getWorkingCopy(fProjectArea));
			// Created after super.install, using the working copy field held by the base class.
			fProcessStateAccessor = new ProcessSpecificationProcessStateProvider(fProjectAreaWorkingCopy, fProcessSpecificationModelHandle);
		}
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.team.process.internal.ide.ui.settings.text.IterationStructureBasedCurrentIterationAnnotater#uninstall()
	 */
	public void uninstall() {
		synchronized(this) {
			super.uninstall();
			// The null check keeps a second uninstall, or one with no install before it, from
			// disconnecting again.
			if (fWorkingCopyManager != null && fProjectArea != null) {
				fWorkingCopyManager.disconnect(fProjectArea);
				fWorkingCopyManager = null;
				fProjectArea = null;
			}
			// From here until the next install, getDocument and getCurrentIterationElements have
			// no model to read.
			fProcessSpecificationModelHandle = null;
		}
	}


	/*
	 * @see com.ibm.team.process.internal.ide.ui.settings.text.IterationStructureBasedCurrentIterationAnnotater#getDocument()
	 */
	protected IDocument getDocument() {
		return fProcessSpecificationModelHandle.getDocument();
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.process.internal.ide.ui.settings.text.IterationStructureBasedCurrentIterationAnnotater#getCurrentIterationElements()
	 */
	protected AbstractElement[] getCurrentIterationElements() {
		// Collects at most one element per development line, skipping lines with no current
		// iteration: with three lines where only the second has one, the result holds one element.
		// A missing root, team configuration or line array gives an empty array.
		ArrayList iterations = new ArrayList();
		ProcessSpecificationElement spec = fProcessSpecificationModelHandle.getRoot();
		if (spec != null) {
			TeamConfigurationElement configuration = spec.getTeamConfiguration();
			if (configuration != null) {
				DevelopmentLineConfiguration[] lines = configuration.getDevelopmentLineConfigurations();
				if (lines != null) {
					for (int j = 0; j < lines.length; j++) {
						DevelopmentLineConfiguration line = lines[j];
						// The accessor returns a plain object; it is cast because the base
						// annotater works with AbstractElement.
						AbstractElement current = (AbstractElement) fProcessStateAccessor.getCurrentIteration(line);
						if (current != null){
							iterations.add(current);
						}
					}
				}
			}

		}
		return (AbstractElement[]) iterations.toArray(new AbstractElement[iterations.size()]);
	}

}
