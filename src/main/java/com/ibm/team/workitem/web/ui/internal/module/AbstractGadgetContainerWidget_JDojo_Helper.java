package com.ibm.team.workitem.web.ui.internal.module;

import com.ibm.jdojo.lang.annotations.Stub;

/**
 * Stub declaring the native frame operations of the gadget container.
 */
@Stub
public class AbstractGadgetContainerWidget_JDojo_Helper extends AbstractFrameContainerWidget {
	/**
	 * These are native declarations whose bodies are supplied outside Java. They satisfy the
	 * abstract methods of the parent.
	 */
	@Override
	protected native void _setHeightInFrame(String frameId, String height);

	@Override
	protected native void _openUrlInFrame(String frameId, String url, boolean newWindow);
}
