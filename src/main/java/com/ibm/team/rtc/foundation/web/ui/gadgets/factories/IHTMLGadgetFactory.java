/*
 * Contract for objects that produce a gadget of type T on request.
 */
package com.ibm.team.rtc.foundation.web.ui.gadgets.factories;

import com.ibm.team.rtc.foundation.web.ui.gadgets.IHTMLGadget;

public interface IHTMLGadgetFactory<T extends IHTMLGadget> {

	public T createGadget();
}
