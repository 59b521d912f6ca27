package com.ibm.team.rtc.foundation.web.ui.views.controller;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.util.JSMap;
import com.ibm.jdojo.util.NLS;
import com.ibm.team.rtc.foundation.api.common.IStatus;
import com.ibm.team.rtc.foundation.api.common.Severity;
import com.ibm.team.rtc.foundation.api.common.Status;
import com.ibm.team.rtc.foundation.web.EventSource;
import com.ibm.team.rtc.foundation.web.model.Bindable;
import com.ibm.team.rtc.foundation.web.model.IBindable;

/**
 * A composite status is a single IBindable for a collection of statuses. It is
 * used to allow useful messages to be displayed to a user about the state of a
 * view. Consumers are expected to set the value of the status though
 * {@link #put(String, IStatus)} and {@link #clear(String)}. If
 * {@link #setValue(IStatus)} is called an exception will be thrown.
 * The composite status will compute the most severe status and combine its
 * message with all of the messages computed to have the same severity. If no
 * status is more severe than OK then {@link Status#OK_STATUS} will be returned.
 */
public class CompositeStatus extends DojoObject implements IBindable<IStatus> {

	/**
	 * Holds the last computed status. Listeners are notified only when a recomputation yields a
	 * different status.
	 */
	private Bindable<IStatus> _status;
	private JSMap<IStatus> _children;

	public CompositeStatus() {
		_status = new Bindable<IStatus>(Status.OK_STATUS);
		_children = new JSMap<IStatus>();
	}

	public EventSource<Void> onChanged() {
		return _status.onChanged();
	}

	public IStatus getValue() {
		return _status.getValue();
	}

	/**
	 * The value is derived only from the children, so direct writes are rejected.
	 */
	public void setValue(IStatus valueOrUpdate) {
		throw new com.ibm.jdojox.util.UnsupportedOperationException("setValue is not allowed on a Composite Status"); //$NON-NLS-1$
	}

	/**
	 * Sets the status associated with the id. If a prior status existed for
	 * this id it will be replaced. The computed status will be compared to the
	 * current value and a change event will be fired to the map's listeners if
	 * these differ.
	 * 
	 * @param id
	 *            the id associated with the analyzed data
	 * @param status
	 *            the status of the analyzed data or {@link Status#OK_STATUS}
	 * @return this status object
	 */
	public CompositeStatus put(String id, IStatus status) {
		// One entry per id. Putting an id again replaces its status rather than adding a second
		// one.
		_children.put(id, status);
		IStatus newStatus = _compute();
		// isEqual avoids a change event when the recomputed status matches the current one.
		if (!newStatus.isEqual(_status.getValue())) {
			_status.setValue(newStatus);
		}
		return this;
	}

	/**
	 * Clears the status associated with the id. If a prior status does not exit
	 * than this method does nothing. The computed status will be compared to
	 * the current value and a change event will be fired to the map's listeners
	 * if these differ.
	 * 
	 * @param id
	 *            the id of the status to clear
	 * @return this status object
	 */
	public CompositeStatus clear(String id) {
		// Removing an absent id still recomputes, but fires no event because the result is
		// unchanged.
		_children.remove(id);
		IStatus newStatus = _compute();
		if (!newStatus.isEqual(_status.getValue())) {
			_status.setValue(newStatus);
		}
		return this;
	}

	/**
	 * The most severe child wins, and messages of equal severity are joined with the bulk message.
	 * Example: WARNING "x", ERROR "y", ERROR "z" give ERROR "y, z". With no children, or all at
	 * OK, the result is OK_STATUS.
	 */
	private IStatus _compute() {
		IStatus[] statuses = _children.values();
		Severity severity = Severity.OK;
		String message = ""; //$NON-NLS-1$
		for (IStatus status : statuses) {
			int comparison = severity.compareTo(status.getSeverity());
			if (comparison < 0) {
				severity = status.getSeverity();
				message = status.getMessage();
			} else if (comparison == 0) {
				message = NLS.bind(Messages.CompositeStatus_bulkMessageStatus, message, status.getMessage());
			}
		}
		return severity == Severity.OK ? Status.OK_STATUS : new Status(severity, message);
	}
}
