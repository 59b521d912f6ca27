/*
 * Reads and writes a gadget's value as an untyped Object.
 */
package com.ibm.team.rtc.foundation.web.ui.gadgets;

public interface IUpdateable {
	public Object getGadgetValue();
	public void setGadgetValue(Object value);
}
