/*
 * Wraps a DynamicMBean so that reads pass straight through, while writes are always rejected and
 * operations reach the target only when it is a ThreadMXBean.
 */
package com.ibm.team.server.monitoring.jmx;

import java.lang.management.ThreadMXBean;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.AttributeNotFoundException;
import javax.management.DynamicMBean;
import javax.management.InvalidAttributeValueException;
import javax.management.MBeanException;
import javax.management.MBeanInfo;
import javax.management.ReflectionException;

/**
 * A mbean that proxies a java.lang mbean that disables write access to allow registration in the websphere mbean server 
 */
public class WebsphereReadOnlyBeanProxy implements DynamicMBean {

	private final DynamicMBean target;
	
	public WebsphereReadOnlyBeanProxy(DynamicMBean target) {
		this.target = target;
	}
	
	@Override
	public MBeanInfo getMBeanInfo() {
		// Metadata is passed through unchanged, so clients still see the target's writable
		// attributes and operations; the restriction shows only when they are used.
		return target.getMBeanInfo();
	}

	@Override
	public Object getAttribute(String attribute) throws AttributeNotFoundException, MBeanException, ReflectionException {
		return target.getAttribute(attribute);
	}

	@Override
	public AttributeList getAttributes(String[] attributes) {
		return target.getAttributes(attributes);
	}

	@Override
	public void setAttribute(Attribute attribute) throws AttributeNotFoundException, InvalidAttributeValueException, MBeanException, ReflectionException {
		// SecurityException is unchecked, so it escapes even though setAttribute does not declare
		// it.
		throw new SecurityException("No Write Access");
	}

	@Override
	public AttributeList setAttributes(AttributeList attributes) {
		throw new SecurityException("No Write Access");
	}

	@Override
	public Object invoke(String actionName, Object[] params, String[] signature) throws MBeanException, ReflectionException {
		// For example, an operation on the wrapped threading bean is forwarded, while the same
		// call on the wrapped memory bean throws.
		if(target instanceof ThreadMXBean) {
			return target.invoke(actionName, params, signature);
		} else {
			throw new SecurityException("No Invoke Access");
		}
	}
	
}
