package com.ibm.team.enterprise.systemdefinition.common.internal.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ibm.team.enterprise.systemdefinition.common.model.ISnippetProblem;
import com.ibm.team.enterprise.systemdefinition.common.model.ISnippetProblemCollector;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.xml.sax.Locator;

public class AbstractAntSnippetModelTest {

	private static class Collector implements ISnippetProblemCollector {
		final List<String> events = new ArrayList<String>();

		public void beginReporting() {
			events.add("begin");
		}

		public void report(ISnippetProblem problem) {
			events.add(problem.getMessage());
		}

		public void endReporting() {
			events.add("end");
		}
	}

	private static class Model extends AbstractAntSnippetModel {
		Model(ISnippetProblemCollector collector) {
			fCollector = collector;
		}

		public void reconcile() {
		}

		public void dispose() {
		}

		protected void handleError(String message, Locator locator) {
			fCollector.report(new AntSnippetProblem(message, 0, 0, 1));
		}

		AntSnippetTarget parse(String snippet) {
			parseRawSnippet(snippet);
			return fTarget;
		}
	}

	@Test
	public void aWellFormedSnippetGivesItsTopLevelTasks() {
		Collector collector = new Collector();
		AntSnippetTarget target = new Model(collector).parse(
				"<echo message=\"a\"/>\n<copy todir=\"x\"><fileset dir=\"y\"/></copy>");
		assertNotNull(target);
		assertEquals(Arrays.asList("echo", "copy"), target.getTasks());
		assertEquals(Arrays.asList("begin", "end"), collector.events);
	}

	@Test
	public void aBrokenSnippetIsReportedBetweenBeginAndEnd() {
		Collector collector = new Collector();
		Model model = new Model(collector);
		model.parse("<echo/>");
		assertNull(model.parse("<echo>"));
		// the first parse reports nothing; the second reports the unclosed element
		assertEquals(5, collector.events.size());
		assertEquals("begin", collector.events.get(2));
		assertTrue(collector.events.get(3).length() > 0);
		assertEquals("end", collector.events.get(4));
	}
}
