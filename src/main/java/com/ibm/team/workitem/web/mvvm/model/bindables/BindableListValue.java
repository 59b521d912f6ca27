/*
 * Keeps a BindableList and a list-valued attribute model synchronized in both directions. Model
 * changes replace the list's contents, and list edits write a fresh copy back to the model. A
 * shared _inUpdate flag stops the list's own change events from echoing back while it is being
 * refilled.
 */
package com.ibm.team.workitem.web.mvvm.model.bindables;

import com.ibm.jdojox.util.ArrayList;
import com.ibm.jdojox.util.IList;
import com.ibm.team.rtc.foundation.api.common.CallBacks;
import com.ibm.team.rtc.foundation.web.Destroyable;
import com.ibm.team.rtc.foundation.web.IDestroyable;
import com.ibm.team.rtc.foundation.web.model.BindableList;
import com.ibm.team.rtc.foundation.web.model.IBindableList;
import com.ibm.team.workitem.web.client.internal.IListenerHandle;
import com.ibm.team.workitem.web.mvvm.model.AttributeModel;

public class BindableListValue<T> extends BindableList<T> implements IDestroyable {

	protected final AttributeModel<IList<T>> _model;
	private final IListenerHandle _listener;
	private final Destroyable _destroyable = new Destroyable();
	private boolean _inUpdate;

	public BindableListValue(AttributeModel<IList<T>> model) {
		// The list starts out seeded with the model's current value.
		super(model.getValue());
		_model = model;
		// The list is captured as self because, inside the anonymous callback, this refers to the
		// callback.
		final BindableListValue<T> self = this;
		_listener = _model.addAttributeValueChangedListener(new CallBacks.ICallback<AttributeModel.ValueChangedEvent<IList<T>>>() {

			public void invokeCallback(AttributeModel.ValueChangedEvent<IList<T>> event) {
				// When the model's value already matches this list, the handler returns without
				// clearing and refilling it.
				if(_model.sameValue(self)) return;
				// suppress writing back to the model while syncing from it
				_inUpdate = true;
				// Both clear and addAll raise list-change events, which the _inUpdate check at 271
				// ignores.
				clear();
				addAll(event.newValue);
				_inUpdate = false;
			}
		});
		// The list-change subscription is owned by _destroyable so that destroy releases it.
		_destroyable.owns(onListChanged().addListener(new CallBacks.ICallback<IBindableList.ChangeEvent<T>>() {
			public void invokeCallback(IBindableList.ChangeEvent<T> callbackArg) {
				if (_inUpdate)
					return;
				updateModel();
			}
		}));
	}

	/**
	 * Subclasses can override this to alter what is written back. By default the model gets a new
	 * ArrayList copied from the list's current elements.
	 */
	protected void updateModel() {
		_model.setValue(new ArrayList<T>(toArray()));
	}

	public void destroy() {
		_listener.destroy();
		_destroyable.destroy();
	}

}
