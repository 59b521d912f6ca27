package com.ibm.team.enterprise.systemdefinition.ui.viewers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.eclipse.jface.text.Document;
import org.junit.Test;

public class AntSnippetClientModelTest {

	@Test
	public void eachReconcileReplacesTheProblemsOfTheLastParse() {
		Document document = new Document("<echo message=\"a\"/>\n<copy todir=\"x\"><fileset dir=\"y\"/></copy>"); //$NON-NLS-1$
		AntSnippetAnnotationModel annotations = new AntSnippetAnnotationModel();
		annotations.connect(document);
		AntSnippetClientModel model = new AntSnippetClientModel(document, annotations);

		assertNotNull(model.getTargetNode(true));
		assertTrue(annotations.getSnippetAnnotations().isEmpty());

		document.set("<echo>"); //$NON-NLS-1$
		assertNull(model.getTargetNode(true));
		assertEquals(1, annotations.getSnippetAnnotations().size());
		assertTrue(annotations.getSnippetAnnotations().get(0).getText().length() > 0);

		document.set("<echo/>"); //$NON-NLS-1$
		assertNotNull(model.getTargetNode(true));
		assertTrue(annotations.getSnippetAnnotations().isEmpty());
	}
}
