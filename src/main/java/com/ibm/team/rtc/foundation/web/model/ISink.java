/*
 * Write side of a binding: accepts a new value through setValue.
 */
package com.ibm.team.rtc.foundation.web.model;

public interface ISink<T> {

	void setValue(T t);

}
