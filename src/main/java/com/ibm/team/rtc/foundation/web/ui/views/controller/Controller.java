/*
 * Base class that ties a view to its bindables and gathers their statuses. The constructor creates
 * a CompositeStatus and hands the controller to the view to own. bind() routes _validation into
 * that status and binds the status to the view model's status.
 */
package com.ibm.team.rtc.foundation.web.ui.views.controller;

import com.ibm.team.rtc.foundation.api.common.IStatus;
import com.ibm.team.rtc.foundation.api.common.Status;
import com.ibm.team.rtc.foundation.web.Destroyable;
import com.ibm.team.rtc.foundation.web.model.Bindable;
import com.ibm.team.rtc.foundation.web.model.Bindings;
import com.ibm.team.rtc.foundation.web.model.IBindable;
import com.ibm.team.rtc.foundation.web.ui.views.AbstractView;
import com.ibm.team.rtc.foundation.web.ui.views.View;

public abstract class Controller extends Destroyable {

	/**
	 * Keys for entries in _status; separate ids let one status be cleared without touching the
	 * others.
	 */
	protected static final String MODEL_VALIDATION_STATUS_ID = "model-validation"; //$NON-NLS-1$
	protected static final String VIEW_CONVERSION_STATUS_ID = "view-validation"; //$NON-NLS-1$
	protected static final String VALUE_SET_RETRIEVIAL_STATUS_ID = "value-set-retrieval"; //$NON-NLS-1$

	protected final View _view;
	protected final CompositeStatus _status;

	/**
	 * Starts as OK, so bind() works when no validation source is set.
	 */
	protected IBindable<IStatus> _validation = new Bindable<IStatus>(Status.OK_STATUS);

	public Controller(View view) {
		_status = new CompositeStatus();
		_view = view;
		_view.own(this);
	}

	public AbstractView<?> getView() {
		return (AbstractView<?>) (Object) _view;
	}

	protected abstract View.ViewModel getViewModel();

	public Controller bind() {
		// Each new validation status replaces the previous entry under its id.
		own(Bindings.bindWithHandler(_validation, new Bindings.IHandler<IStatus>() {

			public void handle(IStatus t) {
				_status.put(MODEL_VALIDATION_STATUS_ID, t);
			}
		}));
		own(Bindings.bind(_status, getViewModel().status));
		return this;
	}
}
