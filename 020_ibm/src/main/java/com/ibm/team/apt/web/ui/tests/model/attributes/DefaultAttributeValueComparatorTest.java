/*
 * Checks the ordering that DefaultAttributeValueComparator.createComparator produces for owner,
 * workflow state, work item type, iteration and enumeration attributes. setUp builds a mock plan
 * model holding one MockAttribute per attribute id, together with pairs of fixture values. Each
 * test looks up one attribute and gives it a description naming an attribute type. It then stubs
 * getValue for two mock plan elements and asserts compareTo. Several fixture pairs share a label,
 * so a nonzero result shows the order comes from something other than the label. Results must be
 * exactly -1, 0 or 1, not just negative or positive.
 */
package com.ibm.team.apt.web.ui.tests.model.attributes;

import com.ibm.jdojo.junit.JDojoTestCase;
import com.ibm.jdojo.util.JSMap;
import com.ibm.team.apt.api.client.IAttributeValueComparator;
import com.ibm.team.apt.api.client.IPlanElement;
import com.ibm.team.apt.api.client.IPlanItem;
import com.ibm.team.apt.api.client.IPlanModel;
import com.ibm.team.apt.api.client.IPlanningAttribute;
import com.ibm.team.apt.api.common.planning.PlanningAttributeType;
import com.ibm.team.apt.api.common.process.IIteration;
import com.ibm.team.apt.api.common.repository.IContributor;
import com.ibm.team.apt.api.common.workitem.IEnumerationElement;
import com.ibm.team.apt.api.common.workitem.IWorkItemType;
import com.ibm.team.apt.api.common.workitem.IWorkflowState;
import com.ibm.team.apt.shared.client.internal.duration.Instant;
import com.ibm.team.apt.shared.client.internal.model.PlanElement;
import com.ibm.team.apt.shared.client.internal.model.attributes.DefaultAttributeValueComparator;
import com.ibm.team.apt.web.ui.tests.mocks.MockAttribute;
import com.ibm.team.apt.web.ui.tests.mocks.MockAttributeDescription;
import com.ibm.team.apt.web.ui.tests.mocks.MockContributor;
import com.ibm.team.apt.web.ui.tests.mocks.MockEnumerationElement;
import com.ibm.team.apt.web.ui.tests.mocks.MockIteration;
import com.ibm.team.apt.web.ui.tests.mocks.MockPlanModel;
import com.ibm.team.apt.web.ui.tests.mocks.MockTimeline;
import com.ibm.team.apt.web.ui.tests.mocks.MockWorkflowState;
import com.ibm.team.apt.web.ui.tests.mocks.MockWorkitemType;
import com.ibm.team.dev.jdojo.jsmock.JSMock;

/**
 * Tests for DefaultAttributeValueComparator.
 */
public class DefaultAttributeValueComparatorTest extends JDojoTestCase {

	/**
	 * Rebuilt in setUp, so descriptions and getValue stubs set by one test sit on attribute
	 * objects that the next test does not reuse.
	 */
	private IPlanModel fModel;

	private IWorkflowState fState1;
	private IWorkflowState fState2;
	private IWorkItemType fType1;
	private IWorkItemType fType2;
	private IIteration fIteration1;
	private IIteration fIteration2;
	private IEnumerationElement fEnum1;
	private IEnumerationElement fEnum2;
	private IContributor fContributor1;
	private IContributor fContributor2;

	@Override
	protected void setUp() throws Exception {
		super.setUp();
		// The model is built only from MockAttribute instances, which is what lets the tests cast
		// findAttribute results to MockAttribute.
		fModel = new MockPlanModel(//
						new IPlanningAttribute[] { new MockAttribute(IPlanItem.COMPLEXITY.getId()), //
						new MockAttribute(IPlanItem.WORKFLOW_STATE.getId()), //
						new MockAttribute(IPlanItem.ITEM_TYPE.getId()), //
						new MockAttribute(IPlanItem.TARGET.getId()), //
						new MockAttribute(IPlanItem.OWNER.getId()) //
		});

		// Both states carry the label New and differ only in id, 0 versus 1, so any ordering
		// between them cannot come from the label.
		fState1 = aState("New", 0); //$NON-NLS-1$
		fState2 = aState("New", 1); //$NON-NLS-1$
		// Two separate type instances with the same label Story; the tests on different types use
		// them to show the label does not decide the order.
		fType1 = aType("Story"); //$NON-NLS-1$
		fType2 = aType("Story"); //$NON-NLS-1$
		// Like the types, two separate iterations share the label Release 1.0.
		fIteration1 = anIteration("Release 1.0"); //$NON-NLS-1$
		fIteration2 = anIteration("Release 1.0"); //$NON-NLS-1$
		// fEnum1 has sequence value 3 and fEnum2 has 2, while the literal ids run the other way,
		// l4 against l3.
		fEnum1 = anEnum("priority.literal.l4", "High", 3); //$NON-NLS-1$ //$NON-NLS-2$
		fEnum2 = anEnum("priority.literal.l3", "Medium", 2); //$NON-NLS-1$ //$NON-NLS-2$
		// Label and name are equal in each contributor, so these fixtures do not separate ordering
		// by label from ordering by name.
		fContributor1 = aContributor("Auser", "Auser"); //$NON-NLS-1$ //$NON-NLS-2$
		fContributor2 = aContributor("Buser", "Buser"); //$NON-NLS-1$//$NON-NLS-2$
	}

	// compare users alphabetically by name (indicated by -1)
	public void testTwoContributorsWithDifferentNameIsBasedOnNameAndReturnMinusOneIfFirstElementIsLexicographicallySmaller() {
		IPlanElement element1 = aPlanElement();
		IPlanElement element2 = aPlanElement();
		JSMap<String> mockAttributeParams = new JSMap<String>();

		@SuppressWarnings("unchecked")
		MockAttribute<Object> contributorAttribute = ((MockAttribute<Object>) fModel.findAttribute(IPlanItem.OWNER));
		// The description gives the owner attribute the ITEM type, and its parameter map is empty,
		// as in every test below.
		contributorAttribute.setDescription(new MockAttributeDescription(IPlanItem.OWNER.getId(), //
						mockAttributeParams, PlanningAttributeType.ITEM));
		JSMock.doReturn(fContributor1).when(contributorAttribute).getValue(element1);
		JSMock.doReturn(fContributor2).when(contributorAttribute).getValue(element2);

		// The comparator is created after getValue is stubbed, and compareTo reads each element's
		// value through that stubbed attribute.
		IAttributeValueComparator comparator = DefaultAttributeValueComparator.createComparator(contributorAttribute);
		// Auser sorts before Buser, so the first element compares as smaller and the result is
		// exactly -1.
		assertEquals(-1, comparator.compareTo(element1, element2));
	}

	public void testTwoItemsWithSameStateIsBasedOnIdAndNotLabelAndReturnsZero() {
		IPlanElement element1 = aPlanElement();
		IPlanElement element2 = aPlanElement();
		JSMap<String> mockAttributeParams = new JSMap<String>();

		@SuppressWarnings("unchecked")
		MockAttribute<Object> workflowStateAttribute = (MockAttribute<Object>) fModel.findAttribute(IPlanItem.WORKFLOW_STATE);
		workflowStateAttribute.setDescription(new MockAttributeDescription(IPlanItem.WORKFLOW_STATE.getId(), //
						mockAttributeParams, PlanningAttributeType.WORKFLOW_STATE));
		JSMock.doReturn(fState1).when(workflowStateAttribute).getValue(element1);
		// Both elements return the same state object, so the comparison must yield 0.
		JSMock.doReturn(fState1).when(workflowStateAttribute).getValue(element2);

		IAttributeValueComparator comparator = DefaultAttributeValueComparator.createComparator(workflowStateAttribute);
		assertEquals(0, comparator.compareTo(element1, element2));
	}

	public void testTwoItemsWithDifferentStateIsBasedOnIdAndNotLabelAndReturnsMinusOneIfSecondElementIsHigher() {
		IPlanElement element1 = aPlanElement();
		IPlanElement element2 = aPlanElement();

		// This test uses its own model from the builder rather than fModel, so the stubs and
		// description here go on that model's workflow state attribute.
		IPlanModel model = MockPlanModel.Builder.create().referenceTime(Instant.currentTime()).build();

		JSMap<String> mockAttributeParams = new JSMap<String>();
		@SuppressWarnings("unchecked")
		MockAttribute<Object> workflowStateAttribute = (MockAttribute<Object>) model.findAttribute(IPlanItem.WORKFLOW_STATE);
		JSMock.doReturn(fState1).when(workflowStateAttribute).getValue(element1);
		// The stubs are set before setDescription here, while the other tests set the description
		// first; both orders come before createComparator.
		JSMock.doReturn(fState2).when(workflowStateAttribute).getValue(element2);
		workflowStateAttribute.setDescription(new MockAttributeDescription(IPlanItem.WORKFLOW_STATE.getId(), //
						mockAttributeParams, PlanningAttributeType.WORKFLOW_STATE));

		IAttributeValueComparator comparator = DefaultAttributeValueComparator.createComparator(workflowStateAttribute);
		// fState1 has id 0 and fState2 has id 1, both labelled New, so the lower id on the first
		// element gives -1.
		assertEquals(-1, comparator.compareTo(element1, element2));
	}

	public void testTwoItemsWithDifferentStateIsBasedOnIdAndNotLabelAndReturnsOneIfFirstElementIsHigher() {
		IPlanElement element1 = aPlanElement();
		IPlanElement element2 = aPlanElement();

		IPlanModel model = MockPlanModel.Builder.create().referenceTime(Instant.currentTime()).build();
		JSMap<String> mockAttributeParams = new JSMap<String>();
		@SuppressWarnings("unchecked")
		MockAttribute<Object> workflowStateAttribute = (MockAttribute<Object>) model.findAttribute(IPlanItem.WORKFLOW_STATE);
		JSMock.doReturn(fState2).when(workflowStateAttribute).getValue(element1);
		JSMock.doReturn(fState1).when(workflowStateAttribute).getValue(element2);
		workflowStateAttribute.setDescription(new MockAttributeDescription(IPlanItem.WORKFLOW_STATE.getId(), //
						mockAttributeParams, PlanningAttributeType.WORKFLOW_STATE));

		IAttributeValueComparator comparator = DefaultAttributeValueComparator.createComparator(workflowStateAttribute);
		// Arguments are swapped from the previous test, id 1 against id 0, so the result flips to
		// 1.
		assertEquals(1, comparator.compareTo(element1, element2));
	}

	public void testTwoItemsWithSameTypeIsBasedOnIdAndNotLabelAndReturnsZero() {
		IPlanElement element1 = aPlanElement();
		IPlanElement element2 = aPlanElement();
		JSMap<String> mockAttributeParams = new JSMap<String>();

		@SuppressWarnings("unchecked")
		MockAttribute<Object> workitemTypeAttribute = (MockAttribute<Object>) fModel.findAttribute(IPlanItem.ITEM_TYPE);
		workitemTypeAttribute.setDescription(new MockAttributeDescription(IPlanItem.ITEM_TYPE.getId(), //
						mockAttributeParams, PlanningAttributeType.WORKITEM_TYPE));
		JSMock.doReturn(fType1).when(workitemTypeAttribute).getValue(element1);
		// The same type object on both sides must compare as equal, giving 0.
		JSMock.doReturn(fType1).when(workitemTypeAttribute).getValue(element2);

		IAttributeValueComparator comparator = DefaultAttributeValueComparator.createComparator(workitemTypeAttribute);
		assertEquals(0, comparator.compareTo(element1, element2));
	}

	public void testTwoItemsWithDifferentTypeIsBasedOnIdAndNotLabelAndReturnsMinusOneIfSecondElementIsHigher() {
		IPlanElement element1 = aPlanElement();
		IPlanElement element2 = aPlanElement();
		JSMap<String> mockAttributeParams = new JSMap<String>();

		@SuppressWarnings("unchecked")
		MockAttribute<Object> workitemTypeAttribute = (MockAttribute<Object>) fModel.findAttribute(IPlanItem.ITEM_TYPE);
		workitemTypeAttribute.setDescription(new MockAttributeDescription(IPlanItem.ITEM_TYPE.getId(), //
						mockAttributeParams, PlanningAttributeType.WORKITEM_TYPE));
		JSMock.doReturn(fType1).when(workitemTypeAttribute).getValue(element1);
		// fType1 and fType2 share the label Story, so the -1 here can only come from something
		// other than the label; the next test swaps them and expects 1.
		JSMock.doReturn(fType2).when(workitemTypeAttribute).getValue(element2);

		IAttributeValueComparator comparator = DefaultAttributeValueComparator.createComparator(workitemTypeAttribute);
		assertEquals(-1, comparator.compareTo(element1, element2));
	}

	public void testTwoItemsWithDifferentTypeIsBasedOnIdAndNotLabelAndReturnsOneIfFirstElementIsHigher() {
		IPlanElement element1 = aPlanElement();
		IPlanElement element2 = aPlanElement();
		JSMap<String> mockAttributeParams = new JSMap<String>();

		@SuppressWarnings("unchecked")
		MockAttribute<Object> workitemTypeAttribute = (MockAttribute<Object>) fModel.findAttribute(IPlanItem.ITEM_TYPE);
		workitemTypeAttribute.setDescription(new MockAttributeDescription(IPlanItem.ITEM_TYPE.getId(), //
						mockAttributeParams, PlanningAttributeType.WORKITEM_TYPE));
		JSMock.doReturn(fType2).when(workitemTypeAttribute).getValue(element1);
		JSMock.doReturn(fType1).when(workitemTypeAttribute).getValue(element2);

		IAttributeValueComparator comparator = DefaultAttributeValueComparator.createComparator(workitemTypeAttribute);
		// Swapping the two types from the previous test must reverse the result exactly, which
		// checks that the ordering is antisymmetric.
		assertEquals(1, comparator.compareTo(element1, element2));
	}

	public void testTwoItemsPlannedForSameIterationIsBasedOnIdAndNotLabelAndReturnsZero() {
		IPlanElement element1 = aPlanElement();
		IPlanElement element2 = aPlanElement();
		JSMap<String> mockAttributeParams = new JSMap<String>();

		@SuppressWarnings("unchecked")
		MockAttribute<Object> iterationAttribute = (MockAttribute<Object>) fModel.findAttribute(IPlanItem.TARGET);
		// The target attribute is described with the ITEM type, not a dedicated iteration type, as
		// in the owner test.
		iterationAttribute.setDescription(new MockAttributeDescription(IPlanItem.TARGET.getId(), //
						mockAttributeParams, PlanningAttributeType.ITEM));
		JSMock.doReturn(fIteration1).when(iterationAttribute).getValue(element1);
		JSMock.doReturn(fIteration1).when(iterationAttribute).getValue(element2);

		IAttributeValueComparator comparator = DefaultAttributeValueComparator.createComparator(iterationAttribute);
		// Identical iteration objects on both sides give 0.
		assertEquals(0, comparator.compareTo(element1, element2));
	}

	public void testTwoItemsPlannedForDifferentIterationsIsBasedOnIdAndNotLabelAndReturnsMinusOneIfSecondElementIsHigher() {
		IPlanElement element1 = aPlanElement();
		IPlanElement element2 = aPlanElement();
		JSMap<String> mockAttributeParams = new JSMap<String>();

		@SuppressWarnings("unchecked")
		MockAttribute<Object> iterationAttribute = (MockAttribute<Object>) fModel.findAttribute(IPlanItem.TARGET);
		iterationAttribute.setDescription(new MockAttributeDescription(IPlanItem.TARGET.getId(), //
						mockAttributeParams, PlanningAttributeType.ITEM));
		JSMock.doReturn(fIteration1).when(iterationAttribute).getValue(element1);
		// Both iterations are labelled Release 1.0, so the -1 expected below shows the comparison
		// does not rest on the label.
		JSMock.doReturn(fIteration2).when(iterationAttribute).getValue(element2);

		IAttributeValueComparator comparator = DefaultAttributeValueComparator.createComparator(iterationAttribute);
		assertEquals(-1, comparator.compareTo(element1, element2));
	}

	public void testTwoItemsPlannedForDifferentIterationsIsBasedOnIdAndNotLabelAndReturnsOneIfFirstElementIsHigher() {
		IPlanElement element1 = aPlanElement();
		IPlanElement element2 = aPlanElement();
		JSMap<String> mockAttributeParams = new JSMap<String>();

		@SuppressWarnings("unchecked")
		MockAttribute<Object> iterationAttribute = (MockAttribute<Object>) fModel.findAttribute(IPlanItem.TARGET);
		iterationAttribute.setDescription(new MockAttributeDescription(IPlanItem.TARGET.getId(), //
						mockAttributeParams, PlanningAttributeType.ITEM));
		JSMock.doReturn(fIteration2).when(iterationAttribute).getValue(element1);
		JSMock.doReturn(fIteration1).when(iterationAttribute).getValue(element2);

		IAttributeValueComparator comparator = DefaultAttributeValueComparator.createComparator(iterationAttribute);
		// The reverse of the previous case; fIteration2 first must give 1.
		assertEquals(1, comparator.compareTo(element1, element2));
	}

	/*
	 * Verify that Enumerations compare using sequence value so it doesn't matter if in the list,
	 * l4 is less than l3
	 */
	public void testTwoItemsWithDifferentEnumerationsReturnsOneIfFirstElementIsHigher() {
		IPlanElement element1 = aPlanElement();
		IPlanElement element2 = aPlanElement();
		JSMap<String> mockAttributeParams = new JSMap<String>();

		@SuppressWarnings("unchecked")
		MockAttribute<Object> complexityAttribute = (MockAttribute<Object>) fModel.findAttribute(IPlanItem.COMPLEXITY);
		// The ENUMERATION type in the description is what the comparator receives for the
		// complexity attribute.
		complexityAttribute.setDescription(new MockAttributeDescription(IPlanItem.COMPLEXITY.getId(), //
						mockAttributeParams, PlanningAttributeType.ENUMERATION));
		JSMock.doReturn(fEnum1).when(complexityAttribute).getValue(element1);
		JSMock.doReturn(fEnum2).when(complexityAttribute).getValue(element2);

		IAttributeValueComparator comparator = DefaultAttributeValueComparator.createComparator(complexityAttribute);
		// Sequence value 3 (High) against 2 (Medium) gives 1, even though literal id l4 would sort
		// after l3 as text.
		assertEquals(1, comparator.compareTo(element1, element2));
	}

	public void testTwoItemsWithDifferentEnumerationsReturnsMinusOneIfSecondElementIsHigher() {
		IPlanElement element1 = aPlanElement();
		IPlanElement element2 = aPlanElement();
		JSMap<String> mockAttributeParams = new JSMap<String>();

		@SuppressWarnings("unchecked")
		MockAttribute<Object> complexityAttribute = (MockAttribute<Object>) fModel.findAttribute(IPlanItem.COMPLEXITY);
		complexityAttribute.setDescription(new MockAttributeDescription(IPlanItem.COMPLEXITY.getId(), //
						mockAttributeParams, PlanningAttributeType.ENUMERATION));
		JSMock.doReturn(fEnum2).when(complexityAttribute).getValue(element1);
		// Sequence value 2 on the first element against 3 on the second gives -1.
		JSMock.doReturn(fEnum1).when(complexityAttribute).getValue(element2);

		IAttributeValueComparator comparator = DefaultAttributeValueComparator.createComparator(complexityAttribute);
		assertEquals(-1, comparator.compareTo(element1, element2));
	}

	// test null values for compare
	public void testTwoItemsWithDifferentEnumerationsReturnsOneIfSecondElementIsNullValue() {
		IPlanElement element1 = aPlanElement();
		IPlanElement element2 = aPlanElement();
		JSMap<String> mockAttributeParams = new JSMap<String>();

		@SuppressWarnings("unchecked")
		MockAttribute<Object> complexityAttribute = (MockAttribute<Object>) fModel.findAttribute(IPlanItem.COMPLEXITY);
		complexityAttribute.setDescription(new MockAttributeDescription(IPlanItem.COMPLEXITY.getId(), //
						mockAttributeParams, PlanningAttributeType.ENUMERATION));
		JSMock.doReturn(fEnum1).when(complexityAttribute).getValue(element1);
		// The second element has no value at all, while the first holds High.
		JSMock.doReturn(null).when(complexityAttribute).getValue(element2);

		IAttributeValueComparator comparator = DefaultAttributeValueComparator.createComparator(complexityAttribute);
		// A present value against null gives 1, so null ranks below any enumeration value.
		assertEquals(1, comparator.compareTo(element1, element2));
	}

	public void testTwoItemsWithDifferentEnumerationsReturnsMinusOneIfFirstElementIsNullValue() {
		IPlanElement element1 = aPlanElement();
		IPlanElement element2 = aPlanElement();
		JSMap<String> mockAttributeParams = new JSMap<String>();

		@SuppressWarnings("unchecked")
		MockAttribute<Object> complexityAttribute = (MockAttribute<Object>) fModel.findAttribute(IPlanItem.COMPLEXITY);
		complexityAttribute.setDescription(new MockAttributeDescription(IPlanItem.COMPLEXITY.getId(), //
						mockAttributeParams, PlanningAttributeType.ENUMERATION));
		// Here the null value is on the first element, the mirror of the previous test.
		JSMock.doReturn(null).when(complexityAttribute).getValue(element1);
		JSMock.doReturn(fEnum2).when(complexityAttribute).getValue(element2);

		IAttributeValueComparator comparator = DefaultAttributeValueComparator.createComparator(complexityAttribute);
		// A null first value against Medium gives -1, which agrees with null ranking below any
		// value in the previous test.
		assertEquals(-1, comparator.compareTo(element1, element2));
	}

	private IPlanElement aPlanElement() {
		// The element is only a mock used as a lookup key; every value under test comes from the
		// stubbed getValue of the attribute, not from the element itself.
		return JSMock.mock(PlanElement.class);
	}

	private IWorkflowState aState(String label, int id) {
		// The id is passed separately from the label, which lets two states share a label and
		// still differ.
		return new MockWorkflowState(label, id);
	}

	private IWorkItemType aType(String type) {
		return new MockWorkitemType(type);
	}

	private MockIteration anIteration(String label) {
		// Each call creates a new timeline named main and passes null as the second argument, so
		// two iterations differ only by instance.
		return new MockIteration(new MockTimeline("main"), null, label); //$NON-NLS-1$
	}

	private MockEnumerationElement anEnum(String literalId, String label, int sequenceValue) {
		return new MockEnumerationElement(literalId, label, sequenceValue);
	}

	private MockContributor aContributor(String label, String name) {
		// The label is passed to the constructor and the name is set afterward; the tests pass the
		// same string for both.
		MockContributor mContributor = new MockContributor(label);
		mContributor.setName(name);
		return mContributor;
	}

}
