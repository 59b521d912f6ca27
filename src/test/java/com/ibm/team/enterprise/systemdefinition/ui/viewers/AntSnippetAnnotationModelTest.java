package com.ibm.team.enterprise.systemdefinition.ui.viewers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.team.enterprise.systemdefinition.common.internal.model.AntSnippetProblem;

import org.eclipse.jface.text.Document;
import org.junit.Test;

public class AntSnippetAnnotationModelTest {

	@Test
	public void eachParseReplacesTheProblemsOfThePreviousOne() {
		AntSnippetAnnotationModel model = new AntSnippetAnnotationModel();
		model.connect(new Document("<echo>"));

		model.beginReporting();
		model.report(new AntSnippetProblem("first", 0, 0, 1));
		model.report(new AntSnippetProblem("second", 0, 2, 3));
		model.endReporting();
		assertEquals(2, model.getSnippetAnnotations().size());

		model.beginReporting();
		model.report(new AntSnippetProblem("third", 0, 0, 1));
		model.endReporting();
		assertEquals(1, model.getSnippetAnnotations().size());
		assertEquals("third", model.getSnippetAnnotations().get(0).getText());

		model.beginReporting();
		model.endReporting();
		assertTrue(model.getSnippetAnnotations().isEmpty());
	}
}
