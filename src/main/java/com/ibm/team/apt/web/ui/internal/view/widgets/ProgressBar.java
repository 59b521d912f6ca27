/*
 * Declares a progress bar widget as a stub, with native methods and an empty constructor. Callers
 * build its parameters, pass them with a target node to the constructor, and may then set its
 * width and call update.
 */
package com.ibm.team.apt.web.ui.internal.view.widgets;

import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.lang.annotations.Stub;
import com.ibm.team.apt.api.common.planning.IProgressInformation;
import com.ibm.team.apt.api.common.planning.IProgressLabelProvider;
import com.ibm.team.apt.shared.client.internal.progress.ProgressLabelProvider;

/**
 * JSStub class for ProgressBar
 * 
 */
@Stub
public class ProgressBar extends _Widget {
	
	public class ProgressBarParameters extends _WidgetParameters {
	}
	
	public ProgressBar(ProgressBarParameters args, HTMLElement progressBarNode) {
	}
	
	public native ProgressLabelProvider getLabelProvider();
	
	/**
	 * Builds constructor parameters from progress information, a label provider, a message key and
	 * a token name.
	 */
	public native static ProgressBarParameters constructorArgs(IProgressInformation progress, IProgressLabelProvider labelProvider, String messageKey, String tokenName);

	public native void setWidth(String w);

	public native void update();

}
