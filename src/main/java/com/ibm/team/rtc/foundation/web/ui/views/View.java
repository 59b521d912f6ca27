/*
 * Provides an abstract templated Dojo widget that copies the model, aria label and required flag
 * from its parameter object into fields. Its postCreate places a status indicator into the
 * template's status node and keeps that indicator in step with the model's status bindable. The
 * indicator and the binding are owned by the widget, so they are torn down when the widget is
 * destroyed. Subclasses narrow the model type by overriding _model.
 */
package com.ibm.team.rtc.foundation.web.ui.views;

import com.ibm.jdojo.dijit._Templated;
import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.lang.JSConstants;
import com.ibm.jdojo.lang.annotations.InitializeInPrototype;
import com.ibm.jdojo.lang.annotations.Overload;
import com.ibm.team.rtc.foundation.api.common.IStatus;
import com.ibm.team.rtc.foundation.web.IDestroyable;
import com.ibm.team.rtc.foundation.web.model.Bindings;
import com.ibm.team.rtc.foundation.web.model.IBindable;
import com.ibm.team.rtc.foundation.web.ui.Theme;
import com.ibm.team.rtc.foundation.web.ui.widgets.StatusIndicator;

/**
 * A basic templated view backed by a {@link ViewModel} that shows the model's status.
 */
public abstract class View extends _Widget implements _Templated, IDestroyable {

	public abstract static class ViewParams extends _Widget._WidgetParameters {
		public ViewModel model;
		public String ariaLabel;

		/**
		 * Controls whether the view shows a required indicator.
		 */
		public boolean isRequired;

		public ViewParams(ViewModel model) {
		}

		public native ViewParams model(ViewModel model);

		public native ViewParams ariaLabel(String ariaLabel);

		public native ViewParams isRequired(boolean isRequired);
	}

	public static abstract class ViewModel {
		/**
		 * Bindable status that the view's indicator follows; postCreate binds to it, so it must be
		 * set before the widget is created.
		 */
		public final IBindable<IStatus> status;
		public ViewModel(IBindable<IStatus> status) {
			this.status = status;
		}
	}

	@InitializeInPrototype
	protected final Class<Theme> theme = Theme.class;
	protected final Class<ViewCss> viewCss = ViewCss.class;

	protected ViewModel _viewModel;
	protected String _ariaLabel;

	/**
	 * Template attach point that the indicator is appended into; postCreate asserts that the
	 * template has filled it in.
	 */
	private HTMLElement _status;
	protected boolean _initialIsRequired;

	@Overload
	public View() {
		// Missing arguments are passed as undefined so that all three constructors end in the same
		// full constructor.
		this((ViewParams) JSConstants.VOID, (HTMLElement) JSConstants.VOID);
	}

	@Overload
	public View(ViewParams params) {
		this(params, (HTMLElement) JSConstants.VOID);
	}

	public View(ViewParams params, HTMLElement node) {
		super(params, node);
		this._viewModel = params.model;
		this._ariaLabel = params.ariaLabel;
		this._initialIsRequired = params.isRequired;
	}

	@Override
	public void postCreate() {
		super.postCreate();
		assert this._status != null;

		final StatusIndicator indicator = new StatusIndicator();
		this._status.appendChild(indicator.domNode);
		//This call ensures that even if "required" information is specified before postCreate is called,
		//it will be displayed.
		if(_initialIsRequired) {
			setRequired(_initialIsRequired);
		}

		// Owning the indicator and the binding ties their teardown to this widget's destroy.
		own(indicator);
		own(Bindings.<IStatus>bindWithHandler(this._viewModel.status, new Bindings.IHandler<IStatus>() {
			public void handle(IStatus t) {
				// Reads the current value from the model rather than using the handler argument.
				indicator.setStatus(_viewModel.status.getValue());
			}
		}));
	}

	public void setRequired(boolean isRequired) {

	}

	/**
	 * Returns the model passed in through the parameters; subclasses override this with a narrower
	 * return type.
	 */
	protected ViewModel _model() {
		return this._viewModel;
	}

	@Override
	@Overload
	public void destroy() {
		// Forwards to the one-argument destroy with an undefined preserve flag, filling the
		// missing argument the same way the constructors do.
		this.destroy((Boolean) JSConstants.VOID);
	}

}
