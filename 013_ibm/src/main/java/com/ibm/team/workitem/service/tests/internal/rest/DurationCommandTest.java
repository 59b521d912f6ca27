/*
 * Checks that a duration-typed attribute command turns text into a millisecond count and stores it
 * on a work item as a Long. Each test builds a fresh attribute and work item in the same project
 * area, creates the command for that attribute, and passes a string to modify. It then reads the
 * stored value back through getValue. Bare integers are expected to be read as milliseconds.
 * Values with a unit label are expected to be scaled to milliseconds, with English labels selected
 * through Locale.ENGLISH.
 */
package com.ibm.team.workitem.service.tests.internal.rest;

import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.workitem.common.internal.model.Attribute;
import com.ibm.team.workitem.common.internal.model.WorkItem;
import com.ibm.team.workitem.common.model.IAttribute;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.tests.WorkItemUnitTestCase;
import com.ibm.team.workitem.service.internal.rest.AttributeCommand;

import java.util.Locale;

public class DurationCommandTest extends WorkItemUnitTestCase {
	
	/**
	 * Project area shared by the attribute and the work item of one test; setUp makes a new one
	 * before each test and tearDown drops it.
	 */
	private IProjectArea fProjectArea;

	protected void setUp() throws Exception {
		super.setUp();
		// Casting through Object first keeps the compiler from rejecting the cast, so the type is
		// checked only at run time.
		this.fProjectArea = (IProjectArea) (Object) IProjectArea.ITEM_TYPE.createItem();
	}

	protected void tearDown() throws Exception {
		this.fProjectArea = null;
		super.tearDown();
	}
	
	public void testDurationCommandParsesValuesAsMillisecondsWhenALongValueLessThanOneSecIsPassed() throws Exception {

		// given
		IAttribute durationAttribtue = this.aDurationAttribute();
		IWorkItem target = aWorkItem(durationAttribtue);
		// The locale is null here because a bare number carries no unit label to match.
		AttributeCommand testObject = AttributeCommand.create(durationAttribtue, null, null, false, false);
		// One millisecond is below one second, so a seconds reading would give 1000 and fail the
		// assertion.
		Long expected = new Long(1);
		
		// when
		testObject.modify(target, expected.toString());
		
		// then
		assertEquals(expected,target.getValue(durationAttribtue));
		
	}

	public void testDurationCommandParsesValuesAsMillisecondsWhenALongValueBiggerThanOneSecIsPassed() throws Exception {

		// given
		IAttribute durationAttribtue = this.aDurationAttribute();
		IWorkItem target = aWorkItem(durationAttribtue);
		AttributeCommand testObject = AttributeCommand.create(durationAttribtue, null, null, false, false);
		// 6000 must come back as 6000, not as 6000 seconds (6,000,000).
		Long expected = new Long(6000);
		
		// when
		testObject.modify(target, expected.toString());
		
		// then
		assertEquals(expected,target.getValue(durationAttribtue));
		
	}

	public void testDurationCommandParsesValuesAsMillisecondsWhenAStringValueWithMillisecondsLabelIsPassed() throws Exception {

		// given
		IAttribute durationAttribtue = this.aDurationAttribute();
		IWorkItem target = aWorkItem(durationAttribtue);
		// Locale.ENGLISH lets the "ms" label be recognised; the result stays 2000 with no scaling.
		AttributeCommand testObject = AttributeCommand.create(durationAttribtue, null, Locale.ENGLISH, false, false);
		
		// when
		testObject.modify(target, "2000 ms");
		
		// then
		assertEquals(new Long(2000),target.getValue(durationAttribtue));
		
	}

	public void testDurationCommandParsesValuesAsSecondsWhenAStringValueWithSecondsLabelIsPassed() throws Exception {

		// given
		IAttribute durationAttribtue = this.aDurationAttribute();
		IWorkItem target = aWorkItem(durationAttribtue);
		// 100 s is expected as 100 × 1000 = 100,000 ms.
		AttributeCommand testObject = AttributeCommand.create(durationAttribtue, null, Locale.ENGLISH, false, false);
		
		// when
		testObject.modify(target, "100 s");
		
		// then
		assertEquals(new Long(100l*1000),target.getValue(durationAttribtue));
		
	}

	public void testDurationCommandParsesValuesAsMinutesWhenAStringValueWithMinutesLabelIsPassed() throws Exception {

		// given
		IAttribute durationAttribtue = this.aDurationAttribute();
		IWorkItem target = aWorkItem(durationAttribtue);
		// "m" is expected to mean minutes: 60 × 60 × 1000 = 3,600,000 ms.
		AttributeCommand testObject = AttributeCommand.create(durationAttribtue, null, Locale.ENGLISH, false, false);
		
		// when
		testObject.modify(target, "60 m");
		
		// then
		assertEquals(new Long(60l*60*1000),target.getValue(durationAttribtue));
		
	}

	public void testDurationCommandParsesValuesAsHoursWhenAStringValueWithHoursLabelIsPassed() throws Exception {

		// given
		IAttribute durationAttribtue = this.aDurationAttribute();
		IWorkItem target = aWorkItem(durationAttribtue);
		// 2 h is expected as 2 × 3600 × 1000 = 7,200,000 ms.
		AttributeCommand testObject = AttributeCommand.create(durationAttribtue, null, Locale.ENGLISH, false, false);
		
		// when
		testObject.modify(target, "2 h");
		
		// then
		assertEquals(new Long(2l*60*60*1000),target.getValue(durationAttribtue));
		
	}

	public void testDurationCommandParsesValuesAsWeeksWhenAStringValueWithWeeksLabelIsPassed() throws Exception {

		// given
		IAttribute durationAttribtue = this.aDurationAttribute();
		IWorkItem target = aWorkItem(durationAttribtue);
		// One week is expected to equal 40 hours, 40 × 3600 × 1000 = 144,000,000 ms, not 168
		// hours.
		AttributeCommand testObject = AttributeCommand.create(durationAttribtue, null, Locale.ENGLISH, false, false);
		
		// when
		testObject.modify(target, "1 w");
		
		// then
		assertEquals(new Long(40l*60*60*1000),target.getValue(durationAttribtue));
		
	}

	public void testDurationCommandParsesValuesAsHoursWhenAValueWithZeroFractionsIsPassed() throws Exception {

		// given
		IAttribute durationAttribtue = this.aDurationAttribute();
		IWorkItem target = aWorkItem(durationAttribtue);
		// With a decimal point and no label, "1.00" is expected as one hour (3,600,000 ms), unlike
		// the bare "1" of the first test, which stays 1 ms.
		AttributeCommand testObject = AttributeCommand.create(durationAttribtue, null, Locale.ENGLISH, false, false);
		
		// when
		testObject.modify(target, "1.00");
		
		// then
		assertEquals(new Long(60l*60*1000), target.getValue(durationAttribtue));
		
	}

	/**
	 * Builds an unsaved attribute item with the type string "duration" in the shared project area;
	 * the tests rely on that type to get duration parsing.
	 */
	private IAttribute aDurationAttribute() throws Exception {
		Attribute attribute = (Attribute) IAttribute.ITEM_TYPE.createItem();
		attribute.setIdentifier("durationAttribute");
		attribute.setAttributeType("duration");
		attribute.setProjectArea(fProjectArea);
		return attribute;
	}
	
	/**
	 * The attribute is registered as a custom attribute of the work item so modify and getValue
	 * have a slot for it.
	 */
	private IWorkItem aWorkItem(IAttribute attribute) {
		WorkItem workItem = (WorkItem) IWorkItem.ITEM_TYPE.createItem();
		workItem.setProjectArea(fProjectArea);
		workItem.addCustomAttribute(attribute);
		return workItem;
	}

}
