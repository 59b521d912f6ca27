/*
 * Handle whose destroy call detaches a registered listener, as AttributeListenerHandle does.
 */
package com.ibm.team.workitem.web.client.internal;

import com.ibm.jdojo.lang.IJSFunction;

public interface IListenerHandle extends IJSFunction {

	void destroy();

}
