/*
 * Base widget for one aspect of plan-mode configuration: on creation it appends a content
 * container div and a toolbar div to its node and attaches a SimpleToolbarManager to the toolbar.
 * Subclasses receive edit data through setInput and react to it in onInputChanged.
 */
package com.ibm.team.apt.web.ui.internal.editor.config;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.team.rtc.foundation.web.ui.toolbar.SimpleToolbarManager;

public abstract class PlanModeConfigAspectWidget extends _Widget {

	public static class PlanModeConfigAspectWidgetParameters extends _WidgetParameters {
	}

	protected SimpleToolbarManager fToolbarManager;
	protected PlanModeConfigWidget.PlanModeEditData fInput;

	public PlanModeConfigAspectWidget(PlanModeConfigAspectWidgetParameters parameter) {
	}

	protected abstract void onRemove();

	/**
	 * Stores the input before calling the hook, so onInputChanged can already read fInput.
	 */
	public void setInput(PlanModeConfigWidget.PlanModeEditData input) {
		this.fInput= input;
		onInputChanged();
	}

	protected abstract void onInputChanged();

	/**
	 * Null until postCreate has run.
	 */
	public SimpleToolbarManager getToolbarManager() {
		return fToolbarManager;
	}

	@Override
	public void postCreate() {
		HTMLElement container= (HTMLElement) dojo.create(HTMLTags.DIV, null);
		dojo.addClass(container, "container"); //$NON-NLS-1$
		HTMLElement toolbar= (HTMLElement) dojo.create(HTMLTags.DIV, null);
		dojo.addClass(toolbar, "toolbar"); //$NON-NLS-1$
		this.fToolbarManager= new SimpleToolbarManager();
		this.fToolbarManager.createToolbar(toolbar);
		domNode.appendChild(container);
		domNode.appendChild(toolbar);
		dojo.addClass(domNode, "com-ibm-team-apt-web-ui-internal-editor-config-PlanModeConfigAspectWidget"); //$NON-NLS-1$
	}

	@Override
	public void destroy(boolean preserveDom) {
		// Relies on postCreate having created the toolbar manager; the toolbar is torn down before
		// the widget itself.
		this.fToolbarManager.destroy(preserveDom);
		super.destroy(preserveDom);
	}

}
