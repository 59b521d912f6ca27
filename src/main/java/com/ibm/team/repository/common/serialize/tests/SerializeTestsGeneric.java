/*
 * Builds a Request in memory with MessageFactory and checks that its parameter list keeps each
 * TypedObject's value in order, without serializing anything.
 */
package com.ibm.team.repository.common.serialize.tests;

import com.ibm.team.repository.common.serialize.internal.message.MessageFactory;
import com.ibm.team.repository.common.serialize.internal.message.Request;
import com.ibm.team.repository.common.serialize.internal.message.TypedObject;

import junit.framework.TestCase;

/** 
 * These tests don't require running external plug-ins.
 *
 */
public class SerializeTestsGeneric extends TestCase {

	public SerializeTestsGeneric() {
    }

	public SerializeTestsGeneric(String name) {
		super(name);
	}
	
	public void setUp() {
	}
	
	public void tearDown() {
	}
	
	public void testUniqueRequestParameters() {
		Request request = MessageFactory.eINSTANCE.createRequest();
		request.setInterface("x"); //$NON-NLS-1$
		request.setMethod("y"); //$NON-NLS-1$
		// Repeated values and nulls check that parameters with equal values each stay at their own
		// index.
		Object[] parameters = new Object[] {null, "1", null, "1", Request.class, null, Request.class, null}; //$NON-NLS-1$ //$NON-NLS-2$
		
		for(int i = 0; i < parameters.length; ++i) {
			request.getParameters().add(getSelfTypedObject(parameters[i]));
		}
		for(int i = 0; i < parameters.length; ++i) {
			TypedObject actualParameter = (TypedObject)request.getParameters().get(i);
			assertEquals(actualParameter.getValue(), parameters[i]);
		}
	}
	
	/**
	 * Wraps o with its runtime class name, so "1" gives java.lang.String and Request.class gives
	 * java.lang.Class. A null has no class, so java.lang.Object is recorded instead.
	 */
	private TypedObject getSelfTypedObject(Object o) {
		TypedObject result = MessageFactory.eINSTANCE.createTypedObject();
		result.setValue(o);
		if(o == null)
			result.setValueClass("java.lang.Object"); //$NON-NLS-1$
		else
			result.setValueClass(o.getClass().getName());
		return result;
	}
	
}
