package com.ibm.rational.doors.rrbridge.dataset.view.builder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import net.galbenia.xmlns.alm.rm.attribute.v0.ObjectType.CustomAttribute;

import org.junit.Test;

public class CustomAttributeBuilderTest {

	@Test
	public void dateTimeIsStoredInGmt() {
		CustomAttribute attribute = new CustomAttribute();
		CustomAttributeBuilder builder = new CustomAttributeBuilder(attribute);
		builder.setDatatype("http://www.w3.org/2001/XMLSchema#dateTime");
		builder.setValue("2010-08-20T21:18:16.100+02:00");
		assertEquals("2010-08-20T19:18:16.100Z", attribute.getValue());
		assertEquals("2010-08-20T19:18:16.100Z", attribute.getValueTS());
	}

	@Test
	public void unreadableDateLeavesTheAttributeAlone() {
		CustomAttribute attribute = new CustomAttribute();
		CustomAttributeBuilder builder = new CustomAttributeBuilder(attribute);
		builder.setDatatype("http://www.w3.org/2001/XMLSchema#date");
		builder.setValue("20 August 2010");
		assertNull(attribute.getValue());
		assertNull(attribute.getValueTS());
	}
}
