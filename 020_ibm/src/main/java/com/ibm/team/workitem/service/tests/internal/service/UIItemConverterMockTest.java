/*
 * Tests how UIItemConverter turns iterations, attribute variables and boolean values into UI DTOs,
 * using Mockito mocks of the work item server and the auditable server. setUp wires the mocks to
 * each other. findAttribute answers from the inherited fAttributes map. resolveAuditable hands
 * back its argument, and both getPeer lookups return the work item server mock. The converter is
 * then created from that mock. Each test stubs findDefaultDevelopmentLine and calls
 * convertPlannedForIterations or convertIterations. The first is checked against the input order
 * and the second against a copy sorted by label. Helpers addElement and doLexicalSort build the
 * inputs and the expected arrays.
 */
package com.ibm.team.workitem.service.tests.internal.service;

import static org.mockito.Matchers.any;
import static org.mockito.Matchers.anyString;
import static org.mockito.Matchers.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.ibm.icu.text.Collator;
import com.ibm.team.process.common.IDevelopmentLine;
import com.ibm.team.process.common.IIteration;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.common.internal.setup.builders.IterationBuilder;
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.workitem.common.IAuditableCommon;
import com.ibm.team.workitem.common.IWorkItemCommon;
import com.ibm.team.workitem.common.expression.variables.AttributeParameterVariable;
import com.ibm.team.workitem.common.internal.expression.QueryableAttribute;
import com.ibm.team.workitem.common.internal.expression.QueryableAttributeDescriptor;
import com.ibm.team.workitem.common.internal.query.rest.dto.UIItemDTO;
import com.ibm.team.workitem.common.internal.web.rest.dto.IterationDTO;
import com.ibm.team.workitem.common.model.IAttribute;
import com.ibm.team.workitem.common.model.ICategory;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.ItemProfile;
import com.ibm.team.workitem.service.IAuditableServer;
import com.ibm.team.workitem.service.IWorkItemServer;
import com.ibm.team.workitem.service.internal.rest.UIItemConverter;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Locale;

import junit.framework.Test;
import junit.framework.TestSuite;

import org.eclipse.core.runtime.IProgressMonitor;
import org.mockito.invocation.InvocationOnMock;
import org.mockito.stubbing.Answer;

/**
 * Mock test for UIItemConverter.
 * Uses Mockito to test for specific conditions.
 */
@SuppressWarnings("nls")
public class UIItemConverterMockTest extends MockTestBase {

	/**
	 * Converter under test, obtained again in every setUp so no state carries over between tests.
	 */
	private UIItemConverter fTestObj;
	/**
	 * Mock auditable server; most tests stub findDefaultDevelopmentLine on it, and the
	 * duplicate-name test replaces its resolveAuditable answer.
	 */
	private IAuditableServer fAuditableServer;
	/**
	 * Mock work item server; it is the object the converter is built from, and both peer lookups
	 * return it.
	 */
	private	IWorkItemServer	fWorkItemServer;

	/**
	 * JUnit 3 style suite that picks up every public method whose name starts with test.
	 */
	public static Test suite() {
		return new TestSuite(UIItemConverterMockTest.class);
	}

	/**
	 * super.setUp runs first; eq(fProjectArea) captures the value the field holds at stubbing
	 * time, so the stubs must follow whatever sets it.
	 */
	@Override
	protected void setUp() throws Exception {
		super.setUp();
		fWorkItemServer = mock(IWorkItemServer.class);
		// Enable finding the attributes, which will do the name to id resolution for the fields, if necessary
		when(fWorkItemServer.findAttribute(eq(fProjectArea), anyString(), any(IProgressMonitor.class))).thenAnswer(new Answer<IAttribute>() {
			@Override
			public IAttribute answer(InvocationOnMock invocation) throws Throwable {
				// Index 1 is the second parameter of findAttribute, the attribute id string used
				// as the map key.
				Object attributeId = invocation.getArguments()[1];
				IAttribute result = fAttributes.get(attributeId);
				// Failing here names the missing id at once, instead of returning null and failing
				// later inside the converter.
				assertNotNull("Cannot find attribute " + attributeId + " in mocked project", result);
				return result;
			}
		});

		// Enable resolve auditable
		fAuditableServer = mock(IAuditableServer.class);
		// The casts on any() select this resolveAuditable overload and its generic type. The
		// answer returns the handle argument itself, so items built as both handle and item
		// resolve to themselves.
		when(fAuditableServer.resolveAuditable((IAuditableHandle) any(IAuditableHandle.class), (ItemProfile<Object>) any(ItemProfile.class), (IProgressMonitor) any(IProgressMonitor.class))).thenAnswer(new Answer<IAuditable>() {
			@Override
			public IAuditable answer(InvocationOnMock invocation) throws Throwable {
				return (IAuditable) invocation.getArguments()[0];
			}
		});
		// Both peer lookups return the same work item server mock, so the converter sees one
		// server whichever interface it asks for.
		when(fAuditableServer.getPeer(IWorkItemServer.class)).thenReturn(fWorkItemServer);
		when(fAuditableServer.getPeer(IWorkItemCommon.class)).thenReturn(fWorkItemServer);
		// An Answer reads fAuditableServer at call time rather than when the stub is made, so it
		// follows the field's current value.
		when(fWorkItemServer.getAuditableCommon()).thenAnswer(new Answer<IAuditableCommon>() {
			@Override
			public IAuditableCommon answer(InvocationOnMock invocation) throws Throwable {
				return fAuditableServer;
			}
		});
		when(fWorkItemServer.getAuditableServer()).thenAnswer(new Answer<IAuditableServer>() {
			@Override
			public IAuditableServer answer(InvocationOnMock invocation) throws Throwable {
				return fAuditableServer;
			}
		});

		// The English locale matters to the label assertions, such as "Unassigned" in the
		// duplicate-name test.
		fTestObj = UIItemConverter.getInstance(fWorkItemServer, Locale.ENGLISH);
	}

	/**
	 * Fields are nulled before super.tearDown, the reverse of the order used in setUp.
	 */
	@Override
	protected void tearDown() throws Exception {
		fTestObj = null;
		fAuditableServer = null;
		fWorkItemServer = null;
		super.tearDown();
	}

	/**
	 * A null work item is passed, so only the given iterations and the stubbed default line take
	 * part in the conversion.
	 */
	public void testConvertPlannedForIterationsConvertsAllProperties() throws Exception {
		IIteration[] expected = { anIteration("M1") };
		when(fAuditableServer.findDefaultDevelopmentLine(fProjectArea, null)).thenReturn(aDevelopmentLine("line1", expected));

		UIItemDTO[] actual = fTestObj.convertPlannedForIterations(null, fProjectArea, expected);
		assertEqualsIterations(expected, actual);
	}

	/**
	 * Three iterations already in label order; the result must keep that order.
	 */
	public void testConvertPlannedForIterationsConvertsInGivenOrder() throws Exception {
		IIteration[] expected = { anIteration("M1"), anIteration("M2"), anIteration("M3") };
		when(fAuditableServer.findDefaultDevelopmentLine(fProjectArea, null)).thenReturn(aDevelopmentLine("line1", expected));

		UIItemDTO[] actual = fTestObj.convertPlannedForIterations(null, fProjectArea, expected);
		assertEqualsIterations(expected, actual);
	}

	/**
	 * The input is out of label order (A0 after M1), so a pass here shows that
	 * convertPlannedForIterations does not sort.
	 */
	public void testConvertPlannedForIterationsConvertsInGivenOrderUnsorted() throws Exception {
		IIteration[] expected = { anIteration("M1"), anIteration("A0"), anIteration("M3"), anIteration("M0"), anIteration("M2") };
		when(fAuditableServer.findDefaultDevelopmentLine(fProjectArea, null)).thenReturn(aDevelopmentLine("line1", expected));

		UIItemDTO[] actual = fTestObj.convertPlannedForIterations(null, fProjectArea, expected);
		assertEqualsIterations(expected, actual);
	}

	/**
	 * The variable is appended after the four iterations, and the expectation keeps it last.
	 */
	public void testConvertPlannedForIterationsConvertsAttributeVariable() throws Exception {
		IIteration[] iterations = { anIteration("M1"), anIteration("A0"), anIteration("M3"), anIteration("M0") };
		when(fAuditableServer.findDefaultDevelopmentLine(fProjectArea, null)).thenReturn(aDevelopmentLine("line1", iterations));

		Object[] expected = addElement(iterations, new AttributeParameterVariable("variable"));
		UIItemDTO[] actual = fTestObj.convertPlannedForIterations(null, fProjectArea, expected);
		assertEqualsIterations(expected, actual);
	}

	/**
	 * Two variables appended in order foo then bar; the result must keep both, in that order.
	 */
	public void testConvertPlannedForIterationsConvertsMultipleAttributeVariables() throws Exception {
		IIteration[] iterations = { anIteration("M1"), anIteration("A0"), anIteration("M3"), anIteration("M0") };
		when(fAuditableServer.findDefaultDevelopmentLine(fProjectArea, null)).thenReturn(aDevelopmentLine("line1", iterations));

		Object[] expected = addElement(iterations, new AttributeParameterVariable("foo"));
		expected = addElement(expected, new AttributeParameterVariable("bar"));
		UIItemDTO[] actual = fTestObj.convertPlannedForIterations(null, fProjectArea, expected);
		assertEqualsIterations(expected, actual);
	}

	/**
	 * target carries a trailing null, but the check compares against expected without it, so the
	 * null must not produce an extra entry.
	 */
	public void testConvertPlannedForIterationsDoesNotAddNullValueIfContainedAlready() throws Exception {
		IIteration[] expected = { anIteration("M1"), anIteration("A0"), anIteration("M3"), anIteration("M0") };
		when(fAuditableServer.findDefaultDevelopmentLine(fProjectArea, null)).thenReturn(aDevelopmentLine("line1", expected));

		Object[] target = addElement(expected, null);
		UIItemDTO[] actual = fTestObj.convertPlannedForIterations(null, fProjectArea, target);
		assertEqualsIterations(expected, actual);
	}

	/**
	 * Two lines are set up: main with current iteration M1 (expected[0]) and side with A0
	 * (expected[1]). The category defaults to a team on main.
	 */
	public void testConvertPlannedForIterationsWithWorkItemMarksTheCurrentIterationDependingOnTheCategoryWhenTheCategoriesDefaultTeamAreaIsFromTheMainTimeLine() throws Exception {
		IIteration[] expected = { anIteration("M1"), anIteration("A0"), anIteration("M3"), anIteration("M0") };
		// Prepare
		$.developmentLine("main").projectArea(fProjectArea).id("main").currentIteration(expected[0]).build();
		// The side line and its team exist only so that the converter has a second, different
		// current iteration to choose from.
		$.developmentLine("side").projectArea(fProjectArea).id("side").currentIteration(expected[1]).build();
		ITeamArea mainTeam = $.teamArea().projectArea(fProjectArea).developmentLine((IDevelopmentLine) $.get("main")).build();
		$.teamArea().projectArea(fProjectArea).developmentLine((IDevelopmentLine) $.get("side")).build();
		ICategory category = $.category().defaultTeamArea(mainTeam).build();
		IWorkItem workItem = $.workItem().projectArea(fProjectArea).filedAgainst(category).build();
		// The default line stubbed here is line1, not main or side, so a current mark on M1 can
		// only come from the category's team area.
		when(fAuditableServer.findDefaultDevelopmentLine(fProjectArea, null)).thenReturn(aDevelopmentLine("line1", expected));

		Object[] target = addElement(expected, null);
		// Test
		UIItemDTO[] actual = fTestObj.convertPlannedForIterations(workItem, fProjectArea, target);

		// Verify
		assertEqualsIterations(expected, actual);
		// actual is one entry ahead of expected. Here actual[1] is M1 (expected[0]), just as the
		// side test below checks actual[2] for A0 (expected[1]).
		assertEquals(true, ((IterationDTO) actual[1]).isCurrent());
	}

	/**
	 * Same setup as above, but the category defaults to the side team, whose current iteration is
	 * A0.
	 */
	public void testConvertPlannedForIterationsWithWorkItemMarksTheCurrentIterationDependingOnTheCategory() throws Exception {
		IIteration[] expected = { anIteration("M1"), anIteration("A0"), anIteration("M3"), anIteration("M0") };
		// Prepare
		$.developmentLine("main").projectArea(fProjectArea).id("main").currentIteration(expected[0]).build();
		$.developmentLine("side").projectArea(fProjectArea).id("side").currentIteration(expected[1]).build();
		$.teamArea().projectArea(fProjectArea).developmentLine((IDevelopmentLine) $.get("main")).build();
		ITeamArea sideTeam = $.teamArea().projectArea(fProjectArea).developmentLine((IDevelopmentLine) $.get("side")).build();
		ICategory category = $.category().defaultTeamArea(sideTeam).build();
		IWorkItem workItem = $.workItem().projectArea(fProjectArea).filedAgainst(category).build();
		when(fAuditableServer.findDefaultDevelopmentLine(fProjectArea, null)).thenReturn(aDevelopmentLine("line1", expected));

		Object[] target = addElement(expected, null);
		// Test
		UIItemDTO[] actual = fTestObj.convertPlannedForIterations(workItem, fProjectArea, target);

		// Verify
		assertEqualsIterations(expected, actual);
		// actual[2] lines up with expected[1], A0, the side line's current iteration.
		assertEquals(true, ((IterationDTO) actual[2]).isCurrent());
	}

	/**
	 * The category has no default team area, so the default development line is stubbed to main,
	 * whose current iteration is M1.
	 */
	public void testConvertPlannedForIterationsWithWorkItemMarksTheCurrentIterationDependingOnTheCategoryWhenThereIsNoTeamArea() throws Exception {
		IIteration[] expected = { anIteration("M1"), anIteration("A0"), anIteration("M3"), anIteration("M0") };
		// Prepare
		IDevelopmentLine main = $.developmentLine("main").projectArea(fProjectArea).id("main").currentIteration(expected[0]).build();
		$.teamArea().projectArea(fProjectArea).developmentLine((IDevelopmentLine) $.get("main")).build();
		ICategory category = $.category().build();
		IWorkItem workItem = $.workItem().projectArea(fProjectArea).filedAgainst(category).build();
		when(fAuditableServer.findDefaultDevelopmentLine(fProjectArea, null)).thenReturn(main);

		Object[] target = addElement(expected, null);
		// Test
		UIItemDTO[] actual = fTestObj.convertPlannedForIterations(workItem, fProjectArea, target);

		// Verify
		assertEqualsIterations(expected, actual);
		// With no team area, M1 at actual[1] is marked current through the project's default line.
		assertEquals(true, ((IterationDTO) actual[1]).isCurrent());
	}

	/**
	 * The work item has no category at all; as above, main is the default line and its current M1
	 * must be marked.
	 */
	public void testConvertPlannedForIterationsWithWorkItemMarksTheCurrentIterationWhenThereIsNoCategory() throws Exception {
		IIteration[] expected = { anIteration("M1"), anIteration("A0"), anIteration("M3"), anIteration("M0") };
		// Prepare
		IDevelopmentLine main = $.developmentLine("main").projectArea(fProjectArea).id("main").currentIteration(expected[0]).build();
		$.teamArea().projectArea(fProjectArea).developmentLine((IDevelopmentLine) $.get("main")).build();
		IWorkItem workItem = $.workItem().projectArea(fProjectArea).build();
		when(fAuditableServer.findDefaultDevelopmentLine(fProjectArea, null)).thenReturn(main);
		
		Object[] target = addElement(expected, null);
		// Test
		UIItemDTO[] actual = fTestObj.convertPlannedForIterations(workItem, fProjectArea, target);

		// Verify
		assertEqualsIterations(expected, actual);
		assertEquals(true, ((IterationDTO) actual[1]).isCurrent());
	}

	/**
	 * convertIterations also takes an element count. doLexicalSort runs only after actual is
	 * computed, because it sorts iterations in place.
	 */
	public void testConvertIterationsConvertsAllProperties() throws Exception {
		IIteration[] iterations = { anIteration("M1"), anIteration("M2"), anIteration("M3") };
		when(fAuditableServer.findDefaultDevelopmentLine(fProjectArea, null)).thenReturn(aDevelopmentLine("line1", iterations));

		UIItemDTO[] actual = fTestObj.convertIterations(fProjectArea, iterations, iterations.length);
		assertEqualsIterations(doLexicalSort(iterations), actual);
	}

	/**
	 * The input M1, M2, M3 is already in label order, so the expectation equals the input order.
	 */
	public void testConvertIterationsConvertsInReverseLexcialOrder() throws Exception {
		IIteration[] iterations = { anIteration("M1"), anIteration("M2"), anIteration("M3") };
		when(fAuditableServer.findDefaultDevelopmentLine(fProjectArea, null)).thenReturn(aDevelopmentLine("line1", iterations));

		UIItemDTO[] actual = fTestObj.convertIterations(fProjectArea, iterations, iterations.length);
		assertEqualsIterations(doLexicalSort(iterations), actual);
	}

	/**
	 * Worked example: M1, A0, M3, M0, M2 must come out as A0, M0, M1, M2, M3.
	 */
	public void testConvertIterationsConvertsInCorrectLexcialOrder() throws Exception {
		IIteration[] iterations = { anIteration("M1"), anIteration("A0"), anIteration("M3"), anIteration("M0"), anIteration("M2") };
		when(fAuditableServer.findDefaultDevelopmentLine(fProjectArea, null)).thenReturn(aDevelopmentLine("line1", iterations));

		UIItemDTO[] actual = fTestObj.convertIterations(fProjectArea, iterations, iterations.length);
		assertEqualsIterations(doLexicalSort(iterations), actual);
	}

	/**
	 * doLexicalSort gives the variable an empty label, so the expectation puts it before A0.
	 */
	public void testConvertIterationsConvertsAttributeVariable() throws Exception {
		IIteration[] iterations = { anIteration("M1"), anIteration("A0"), anIteration("M3"), anIteration("M0") };
		when(fAuditableServer.findDefaultDevelopmentLine(fProjectArea, null)).thenReturn(aDevelopmentLine("line1", iterations));

		Object[] elements = addElement(iterations, new AttributeParameterVariable("variable"));
		UIItemDTO[] actual = fTestObj.convertIterations(fProjectArea, elements, elements.length);
		assertEqualsIterations(doLexicalSort(elements), actual);
	}

	/**
	 * Both variables compare equal under doLexicalSort. Arrays.sort on objects is stable, so the
	 * expectation keeps "variable" before "bar", ahead of all iterations.
	 */
	public void testConvertIterationsConvertsMultipleAttributeVariables() throws Exception {
		IIteration[] iterations = { anIteration("M1"), anIteration("A0"), anIteration("M3"), anIteration("M0") };
		when(fAuditableServer.findDefaultDevelopmentLine(fProjectArea, null)).thenReturn(aDevelopmentLine("line1", iterations));

		Object[] elements = addElement(iterations, new AttributeParameterVariable("variable"));
		elements = addElement(elements, new AttributeParameterVariable("bar"));
		UIItemDTO[] actual = fTestObj.convertIterations(fProjectArea, elements, elements.length);
		assertEqualsIterations(doLexicalSort(elements), actual);
	}

	public void testConvertIterationsDoesNotAddNullValueIfContainedAlready() throws Exception {
		IIteration[] elements = { anIteration("M1"), anIteration("A0"), anIteration("M3"), anIteration("M0") };
		when(fAuditableServer.findDefaultDevelopmentLine(fProjectArea, null)).thenReturn(aDevelopmentLine("line1", elements));
		// target is a copy, so sorting elements afterwards does not change what the converter
		// received.
		Object[] target = addElement(elements, null);

		UIItemDTO[] actual = fTestObj.convertIterations(fProjectArea, target, target.length);
		assertEqualsIterations(doLexicalSort(elements), actual);
	}

	/**
	 * A boolean attribute descriptor with id archived; converting true must yield a DTO whose id
	 * is the string "true".
	 */
	public void testConvertBooleanTrueValueForNormalQueryableAttribute() throws Exception {
		QueryableAttribute input =  new QueryableAttribute(
				new QueryableAttributeDescriptor("archived", "Archived", "boolean"));
		UIItemDTO actual = fTestObj.convertToDTO(input, new Boolean(true), false);
		assertNotNull(actual);
		assertEquals("true", actual.getId());
	}

	/**
	 * Same descriptor with false; the DTO id must be "false".
	 */
	public void testConvertBooleanFalseValueForNormalQueryableAttribute() throws Exception {
		QueryableAttribute input =  new QueryableAttribute(
				new QueryableAttributeDescriptor("archived", "Archived", "boolean"));
		UIItemDTO actual = fTestObj.convertToDTO(input, new Boolean(false), false);
		assertNotNull(actual);
		assertEquals("false", actual.getId());
	}

	/**
	 * Builds an iteration in the project's context, named "Iteration " plus its id, with the given
	 * children added in argument order.
	 */
	protected IIteration anIterationWithChildren(String id, IIteration... children) {
		IterationBuilder iterationBuilder = $.iteration().id(id).contextId(fProjectArea.getItemId()).name("Iteration " + id);
		for (IIteration child : children) {
			iterationBuilder.child(child);
		}
		return iterationBuilder.build();
	}

	/**
	 * Two lines share top-level names (M1, Backlog) and child names (S1). Labels that clash get
	 * the line name, or line/parent path, in brackets. Unique names such as M2 and S2 stay plain.
	 */
	public void testConvertIterationsQualifiedNamesIfDuplicates() throws Exception {
		IDevelopmentLine dev = $.developmentLine("dev").projectArea(fProjectArea).name("Development").iteration(
				$.iteration("dm1").name("M1").child($.iteration("dm1s1").name("S1")).child($.iteration("dm1s2").name("S2")),
				$.iteration("dm2").name("M2").child($.iteration("dm2s1").name("S1")),
				$.iteration("db").name("Backlog")).build();
		// mnt is final because the anonymous Answer below reads it; dev is read there too as an
		// effectively final local.
		final IDevelopmentLine mnt = $.developmentLine("mnt").projectArea(fProjectArea).name("Maintenance").iteration(
				$.iteration("mm1").name("M1").child($.iteration("mm1s1").name("S1")),
				$.iteration("mb").name("Backlog")).build();
		// Nine iterations looked up by builder id; with the converter's Unassigned entry, ten
		// labels are expected.
		IIteration[] elements = {$.get("dm1"), $.get("dm1s1"), $.get("dm1s2"), $.get("dm2"), $.get("dm2s1"), $.get("db"),
								  $.get("mm1"), $.get("mm1s1"), $.get("mb")};
		when(fAuditableServer.findDefaultDevelopmentLine(fProjectArea, null)).thenReturn(dev);
		// Resolve the handles of both development lines to the built lines
		when(fAuditableServer.resolveAuditable((IAuditableHandle) any(IAuditableHandle.class), (ItemProfile<Object>) any(ItemProfile.class), (IProgressMonitor) any(IProgressMonitor.class))).thenAnswer(new Answer<IAuditable>() {
			@Override
			public IAuditable answer(InvocationOnMock invocation) throws Throwable {
				IAuditableHandle handle = (IAuditableHandle) invocation.getArguments()[0];
				if (dev.sameItemId(handle)) {
					return dev;
				} else if (mnt.sameItemId(handle)) {
					return mnt;
				}
				return (IAuditable) invocation.getArguments()[0];
			}
		});

		// Test
		UIItemDTO[] actual = fTestObj.convertIterations(fProjectArea, elements, elements.length);

		// Verify
		String[] expected = { "Unassigned", "Backlog (Development)", "Backlog (Maintenance)",
				"M1 (Development)", "M1 (Maintenance)", "M2",
				"S1 (Development/M1)", "S1 (Development/M2)", "S1 (Maintenance/M1)", "S2" };
		// Labels are compared in order, from Unassigned first through the sorted, qualified names,
		// and then the count is checked.
		for (int i = 0; i < expected.length; i++) {
			assertEquals(expected[i], actual[i].getLabel());
		}
		assertEquals(expected.length, actual.length);
	}

	/**
	 * Returns a new Object array one longer, with newElement (null allowed) last. The input array
	 * is left unchanged, and the Object type lets callers append non-iteration values.
	 */
	protected Object[] addElement(Object[] elements, Object newElement) {
		Object[] result = new Object[elements.length + 1];
		System.arraycopy(elements, 0, result, 0, elements.length);
		result[elements.length] = newElement;
		return result;
	}

	/**
	 * Sorts the given array in place and returns that same array. The Collator uses the default
	 * locale, not the converter's English one.
	 */
	protected <T> T[] doLexicalSort(T[] iterations) {
		Arrays.sort(iterations, new Comparator<Object>() {
			public int compare(Object o1, Object o2) {
				// Anything that is not an iteration, such as a variable or null, gets an empty
				// label and so sorts before every iteration.
				String label1 = o1 instanceof IIteration ? ((IIteration) o1).getLabel() : "";
				String label2 = o2 instanceof IIteration ? ((IIteration) o2).getLabel() : "";
				return Collator.getInstance().compare(label1, label2);
			}
		});
		return iterations;
	}

}
