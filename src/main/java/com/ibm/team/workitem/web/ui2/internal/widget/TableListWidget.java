/*
 * Templated widget marked @Stub whose only declared member is a native setter taking an array of
 * possible values.
 */
package com.ibm.team.workitem.web.ui2.internal.widget;

import com.ibm.jdojo.dijit._Templated;
import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.lang.annotations.Stub;

@Stub
public class TableListWidget extends _Widget implements _Templated {
	public native void setPossibleValues(Object[] possibleValues);
}
