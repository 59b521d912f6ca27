/*
 * Keeps current-iteration annotations in a process specification editor in step with the process
 * state. install starts the annotation model, connects to the working copy of a process
 * definition, listens to its process state model and builds an accessor over that working copy;
 * uninstall undoes these steps and clears the fields. Whenever the state model or the
 * specification model reports a change, updateCurrentIterationAnnotations recomputes the
 * annotations from getCurrentIterationElements, which asks the accessor for each development
 * line's current iteration. install and uninstall both synchronize on the instance.
 */
package com.ibm.team.process.internal.ide.ui.settings.text;

import com.ibm.team.process.client.workingcopies.IProcessDefinitionWorkingCopy;
import com.ibm.team.process.client.workingcopies.IProcessStateModelHandle;
import com.ibm.team.process.client.workingcopies.IWorkingCopyManager;
import com.ibm.team.process.common.IProcessDefinition;
import com.ibm.team.process.internal.client.workingcopies.ProcessModelChangeEvent;
import com.ibm.team.process.internal.client.workingcopies.ProcessModelHandle;
import com.ibm.team.process.internal.common.model.AbstractElement;
import com.ibm.team.process.internal.common.model.specification.DevelopmentLineConfiguration;
import com.ibm.team.process.internal.common.model.specification.ProcessSpecificationElement;
import com.ibm.team.process.internal.common.model.specification.TeamConfigurationElement;
import com.ibm.team.process.internal.ide.ui.settings.model.ProcessSpecificationEditorModel;
import com.ibm.team.process.internal.ide.ui.settings.outline.AbstractProcessStateAccessor;
import com.ibm.team.process.internal.ide.ui.settings.outline.TextModelBasedProcessStateProvider;

import java.util.ArrayList;

import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentListener;
import org.eclipse.jface.text.source.AnnotationModel;

public class TextModelBasedCurrentIterationAnnotater extends AbstractCurrentIterationAnnotater implements IDocumentListener {

	private IProcessDefinition fProcessDefinition;
	private IWorkingCopyManager fWorkingCopyManager;
	private IProcessDefinitionWorkingCopy fProcessDefinitionWorkingCopy;
	private ProcessSpecificationEditorModel fProcessSpecificationModelHandle;
	/**
	 * Detached from this listener and cleared in uninstall.
	 */
	protected IDocument fProcessStateDocument;
	private IProcessStateModelHandle fProcessStateModelHandle;
	private AbstractProcessStateAccessor fProcessStateAccessor;

	/**
	 * Null events and events without a model are ignored, and only the two models this annotater
	 * holds trigger a refresh; changes to any other model pass through untouched.
	 */
	public void modelChanged(ProcessModelChangeEvent event) {
		if (event == null) {
			return;
		}

		ProcessModelHandle model= event.getModel();
		if (model == null) {
			return;
		}

		// if either the process specification or process state changes..
		if (model.equals(fProcessStateModelHandle) || model.equals(fProcessSpecificationModelHandle)) {
			updateCurrentIterationAnnotations();
		}
	}

	/**
	 * Must run before getDocument or getCurrentIterationElements, which read the fields set here.
	 * The manager is connected before getWorkingCopy is asked for the copy, and uninstall later
	 * disconnects the same definition.
	 */
	public void install(ProcessSpecificationEditorModel processSpecificationModelHandle, AnnotationModel annotationModel, IWorkingCopyManager workingCopyManager, IProcessDefinition processDefinition) {
		synchronized (this) {

			start(annotationModel);

			// hook up
			fProcessSpecificationModelHandle = processSpecificationModelHandle;
			fWorkingCopyManager = workingCopyManager;
			fProcessDefinition = processDefinition;
			fWorkingCopyManager.connect(fProcessDefinition);

			fProcessDefinitionWorkingCopy = (IProcessDefinitionWorkingCopy) fWorkingCopyManager.getWorkingCopy(fProcessDefinition);
			fProcessStateModelHandle = fProcessDefinitionWorkingCopy.getProcessStateModel(); 
			((ProcessModelHandle) fProcessStateModelHandle).addModelChangeListener(this);
			fProcessStateAccessor = new TextModelBasedProcessStateProvider(fProcessDefinitionWorkingCopy);

		}
	}

	/**
	 * Releases in reverse order: stops annotating, removes the model listener, disconnects the
	 * working copy and detaches from the document. Each release has its own null check, so a field
	 * that was never set is skipped.
	 */
	public void uninstall() {
		synchronized (this) {

			stop();

			if (fProcessStateModelHandle != null) {
				// hook down
				((ProcessModelHandle) fProcessStateModelHandle).removeModelChangeListener(this);
				fProcessStateModelHandle = null;
			}

			if (fProcessDefinitionWorkingCopy != null) {
				fWorkingCopyManager.disconnect(fProcessDefinition);
				fProcessDefinitionWorkingCopy = null;
				fProcessDefinition = null;
			}
			
			if (fProcessStateDocument != null) {
				fProcessStateDocument.removeDocumentListener(this);
				fProcessStateDocument = null;
			}

			fProcessSpecificationModelHandle = null;
			fProcessStateAccessor = null;
		}
	}

	public void documentAboutToBeChanged(DocumentEvent event) {}

	// when the process state document changed, reconcile the process state model
	public void documentChanged(DocumentEvent event) {
		// Reads the field into a local first, because this method is not synchronized and
		// uninstall may clear the field between the null check and the call.
		IProcessStateModelHandle pssmh = fProcessStateModelHandle;
		if (pssmh != null) {
			((ProcessModelHandle) pssmh).reconcile();
		}
	}

	/**
	 * Annotations are placed on the specification editor's document, not on the process state
	 * document.
	 */
	protected IDocument getDocument() {
		return fProcessSpecificationModelHandle.getDocument();
	}

	/**
	 * Walks root, team configuration and development lines, and collects the current iteration of
	 * each line. For example, three development lines where one has no current iteration give an
	 * array of two elements.
	 */
	protected AbstractElement[] getCurrentIterationElements() {
		ArrayList iterations= new ArrayList();

		ProcessSpecificationElement root= fProcessSpecificationModelHandle.getRoot();
		if (root != null) {
			TeamConfigurationElement teamConfigurationElement= root.getTeamConfiguration();
			if (teamConfigurationElement != null) {

				DevelopmentLineConfiguration[] developmentLineConfigurations= teamConfigurationElement.getDevelopmentLineConfigurations();
				if (developmentLineConfigurations != null) {
					for (int j= 0; j < developmentLineConfigurations.length; j++) {

						DevelopmentLineConfiguration developmentLineConfiguration= developmentLineConfigurations[j];
						// A line without a current iteration yields null and is left out of the
						// result.
						AbstractElement iteration= (AbstractElement) fProcessStateAccessor.getCurrentIteration(developmentLineConfiguration);
						if (iteration != null) {
							iterations.add(iteration);
						}
					}
				}
			}
		}

		// A missing root, team configuration or line array yields an empty array, not null.
		return (AbstractElement[]) iterations.toArray(new AbstractElement[iterations.size()] );
	}
}
