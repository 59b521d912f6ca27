/*
 * Maps an object of type T to the ILabel used to display it.
 */
package com.ibm.team.rtc.foundation.web.model;

public interface ILabelProvider<T> {
	ILabel getLabel(T object);
}
