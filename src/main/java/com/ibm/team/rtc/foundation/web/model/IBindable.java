/*
 * A value that can be both read and observed as an ISource and set as an ISink.
 */
package com.ibm.team.rtc.foundation.web.model;

public interface IBindable<T> extends ISource<T>, ISink<T> {
}
