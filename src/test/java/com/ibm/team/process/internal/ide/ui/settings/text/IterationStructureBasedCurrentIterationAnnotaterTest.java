/*
 * Resolves a process state document through ProcessStateModelHandle to find the iteration element
 * m2, then hands it to an anonymous IterationStructureBasedCurrentIterationAnnotater that answers
 * that element and the document. Installing the annotater on an annotation model and a project
 * area registers it as a listener on the project area's iteration structure. An update event from
 * the structure leads to one CurrentIterationAnnotation, and uninstall clears the model and
 * removes the listener.
 */
package com.ibm.team.process.internal.ide.ui.settings.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.ibm.team.process.client.workingcopies.IIterationStructureWorkingCopy;
import com.ibm.team.process.client.workingcopies.IProcessDefinitionWorkingCopy;
import com.ibm.team.process.client.workingcopies.IProjectAreaWorkingCopy;
import com.ibm.team.process.client.workingcopies.WorkingCopyChangeEvent;
import com.ibm.team.process.internal.client.workingcopies.ProcessModelChangeEvent;
import com.ibm.team.process.internal.client.workingcopies.ProcessStateModelHandle;
import com.ibm.team.process.internal.common.model.AbstractElement;

import java.util.Iterator;

import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.AnnotationModel;
import org.junit.Test;

/**
 * The current iteration of a process state source is marked from the line of its start tag through
 * the line of its end tag, each time the iteration structure reports an update.
 */
public class IterationStructureBasedCurrentIterationAnnotaterTest {

	private static final String STATE = "<process-state xmlns=\"http://com.ibm.team.process\">\n" //$NON-NLS-1$
			+ "<timeline id=\"main\">\n" //$NON-NLS-1$
			+ "<iteration id=\"m1\"/>\n" //$NON-NLS-1$
			+ "  <iteration id=\"m2\" current=\"true\">\n" //$NON-NLS-1$
			+ "  </iteration>\n" //$NON-NLS-1$
			+ "</timeline>\n" //$NON-NLS-1$
			+ "</process-state>\n"; //$NON-NLS-1$

	@Test
	public void updateOfTheIterationStructureAnnotatesTheCurrentIterationLines() throws Exception {
		final IDocument document = new Document(STATE);
		IProcessDefinitionWorkingCopy definition = mock(IProcessDefinitionWorkingCopy.class);
		when(definition.getProcessState()).thenReturn(document);
		ProcessStateModelHandle handle = new ProcessStateModelHandle(definition);
		handle.resolve(true);
		// The offset of the text m2 falls inside the id value of the start tag, and the element
		// found there is the iteration itself.
		final AbstractElement current = handle.getElementForOffset(STATE.indexOf("m2")); //$NON-NLS-1$
		assertEquals("m2", current.getAttribute("id")); //$NON-NLS-1$ //$NON-NLS-2$

		IIterationStructureWorkingCopy structure = mock(IIterationStructureWorkingCopy.class);
		IProjectAreaWorkingCopy projectArea = mock(IProjectAreaWorkingCopy.class);
		when(projectArea.getIterationStructure()).thenReturn(structure);
		IterationStructureBasedCurrentIterationAnnotater annotater = new IterationStructureBasedCurrentIterationAnnotater() {
			protected AbstractElement[] getCurrentIterationElements() {
				return new AbstractElement[] { current };
			}
			protected IDocument getDocument() {
				return document;
			}
			// modelChanged is emptied, so the annotater's own reaction to model changes plays no
			// part here.
			public void modelChanged(ProcessModelChangeEvent event) {
			}
		};
		AnnotationModel model = new AnnotationModel();
		annotater.install(model, projectArea);
		verify(structure).addWorkingCopyListener(annotater);

		// Another property of the structure changes nothing.
		annotater.workingCopyChanged(new WorkingCopyChangeEvent(structure, "iterationStructure.other", null, null)); //$NON-NLS-1$
		annotater.workingCopyChanged(new WorkingCopyChangeEvent(structure, "iterationStructure.update", null, null)); //$NON-NLS-1$
		// awaitAnnotation polls, so the check holds even if the annotation is added some time
		// after the event.
		Annotation annotation = awaitAnnotation(model);
		assertTrue(annotation instanceof CurrentIterationAnnotation);
		Position position = model.getPosition(annotation);
		assertEquals(document.getLineOffset(3), position.getOffset());
		assertEquals(document.getLineOffset(5) - document.getLineOffset(3), position.getLength());

		annotater.uninstall();
		assertFalse(model.getAnnotationIterator().hasNext());
		verify(structure).removeWorkingCopyListener(annotater);
	}

	/**
	 * Polls the model up to 100 times, 50 ms apart, about 5 seconds in all; once an annotation is
	 * there it must be the only one, and if none appears in time an AssertionError is thrown.
	 */
	private static Annotation awaitAnnotation(AnnotationModel model) throws InterruptedException {
		for (int i = 0; i < 100; i++) {
			Iterator<?> annotations = model.getAnnotationIterator();
			if (annotations.hasNext()) {
				Annotation annotation = (Annotation) annotations.next();
				assertFalse(annotations.hasNext());
				return annotation;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no annotation"); //$NON-NLS-1$
	}
}
