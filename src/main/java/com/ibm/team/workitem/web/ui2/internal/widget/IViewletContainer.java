/*
 * Interface marked @Stub for a container that accepts header and content DOM nodes plus a header
 * icon URI.
 */
package com.ibm.team.workitem.web.ui2.internal.widget;

import com.ibm.jdojo.dom.Node;
import com.ibm.jdojo.lang.annotations.Stub;

@Stub
public interface IViewletContainer {
	public void setContent(Node headerNode, Node contentNode);
	public void setHeaderIcon(String iconUri);
}
