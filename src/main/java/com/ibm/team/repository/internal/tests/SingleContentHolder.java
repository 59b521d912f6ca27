/*
 * SimpleItem that is its own handle and holds a single IContent feature.
 */
package com.ibm.team.repository.internal.tests;

import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.model.SimpleItem;

public interface SingleContentHolder extends SimpleItem, SingleContentHolderHandle {
	IContent getContent();
	void setContent(IContent value);
	void unsetContent();
	boolean isSetContent();
}
