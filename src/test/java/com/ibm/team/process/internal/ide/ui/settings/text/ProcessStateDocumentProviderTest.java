package com.ibm.team.process.internal.ide.ui.settings.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.ibm.team.process.client.IProcessItemService;
import com.ibm.team.process.client.workingcopies.IProcessDefinitionWorkingCopy;
import com.ibm.team.process.client.workingcopies.IWorkingCopyManager;
import com.ibm.team.process.common.IProcessDefinition;
import com.ibm.team.process.internal.client.workingcopies.ProcessStateModelHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.UUID;

import java.util.Iterator;

import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentExtension3;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.junit.Test;

/**
 * The process state source editor opens the state of a process definition as a partitioned
 * document and shows the problems its model finds as annotations.
 */
public class ProcessStateDocumentProviderTest {

	@Test
	public void opensTheStateAndMarksItsProblems() throws Exception {
		String xml = "<?xml version=\"1.0\"?><!-- state --><process-state xmlns=\"http://com.ibm.team.process\">" //$NON-NLS-1$
				+ "<timeline id=\"a>b\"></process-state>"; //$NON-NLS-1$
		IProcessDefinition definition = mock(IProcessDefinition.class);
		ITeamRepository repository = mock(ITeamRepository.class);
		IProcessItemService processService = mock(IProcessItemService.class);
		IWorkingCopyManager manager = mock(IWorkingCopyManager.class);
		IProcessDefinitionWorkingCopy workingCopy = mock(IProcessDefinitionWorkingCopy.class);
		when(definition.isComplete()).thenReturn(true);
		when(definition.getItemId()).thenReturn(UUID.generate());
		when(definition.getOrigin()).thenReturn(repository);
		when(repository.getClientLibrary(IProcessItemService.class)).thenReturn(processService);
		when(processService.getWorkingCopyManager()).thenReturn(manager);
		when(manager.createPrivateWorkingCopy(definition)).thenReturn(workingCopy);
		when(workingCopy.getProcessState()).thenReturn(new Document(xml));
		when(workingCopy.getProcessStateModel()).thenReturn(new ProcessStateModelHandle(workingCopy));
		ProcessStateEditorInput input = new ProcessStateEditorInput(definition, false);

		ProcessStateDocumentProvider provider = new ProcessStateDocumentProvider();
		provider.connect(input);
		IDocument document = provider.getDocument(input);
		String partitioning = "com.ibm.team.process.client.ui.processConfigPartitioning"; //$NON-NLS-1$
		IDocumentExtension3 partitioned = (IDocumentExtension3) document;
		assertEquals("__xml_tag", partitioned.getPartition(partitioning, 0, false).getType()); //$NON-NLS-1$
		assertEquals("__xml_comment", partitioned.getPartition(partitioning, xml.indexOf("<!--"), false).getType()); //$NON-NLS-1$ //$NON-NLS-2$
		// The ">" inside the quoted id does not end the tag.
		int timeline = xml.indexOf("<timeline"); //$NON-NLS-1$
		assertEquals(timeline, partitioned.getPartition(partitioning, xml.indexOf("b\""), false).getOffset()); //$NON-NLS-1$

		provider.getStateModel(input).reconcile();
		IAnnotationModel annotations = provider.getAnnotationModel(input);
		Iterator<?> iter = annotations.getAnnotationIterator();
		assertTrue(iter.hasNext());
		assertEquals(ProcessSourceExternalAnnotationModel.ERROR_ANNOTATION_TYPE, ((Annotation) iter.next()).getType());
		provider.disconnect(input);
	}
}
