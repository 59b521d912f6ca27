/*
 * Stand-in for com.ibm.rational.wvcm.ri.srvc.SrvcFeedback, the feedback of the service layer of
 * the reference implementation of the versioning and configuration management API (JSR 147),
 * an outside library that no registry serves. Only the members the program calls.
 */
package com.ibm.rational.wvcm.ri.srvc;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import javax.wvcm.Feedback;
import javax.wvcm.PropertyRequestItem.PropertyRequest;
import javax.wvcm.Resource;

/**
 * The feedback a provider works with: it wraps the client's feedback (which may be null), passes
 * on what is reported and keeps the last percent completed ({@link #_last}).
 */
public class SrvcFeedback implements Feedback {

	/** The last percent completed reported to this feedback (0..100). */
	protected int _last = 0;

	private final Feedback clientFeedback;
	private final List<String> warnings = new ArrayList<String>();
	private boolean abortRequested;

	public SrvcFeedback(Feedback clientFeedback) {
		this.clientFeedback = clientFeedback;
	}

	public SrvcFeedback nest() {
		return new SrvcFeedback(clientFeedback == null ? null : clientFeedback.nest());
	}

	public SrvcFeedback nest(PropertyRequest resultPropertyRequest) {
		return new SrvcFeedback(clientFeedback == null ? null : clientFeedback.nest(resultPropertyRequest));
	}

	public SrvcFeedback nest(int percentToBeCompleted) {
		return new SrvcFeedback(clientFeedback == null ? null : clientFeedback.nest(percentToBeCompleted));
	}

	public SrvcFeedback nest(PropertyRequest resultPropertyRequest, int percentToBeCompleted) {
		return new SrvcFeedback(clientFeedback == null ? null
				: clientFeedback.nest(resultPropertyRequest, percentToBeCompleted));
	}

	/** The client's feedback this one wraps, or null. */
	public Feedback get_feedback() {
		return clientFeedback;
	}

	public PropertyRequest getPropertyRequestForModified() {
		return clientFeedback == null ? null : clientFeedback.getPropertyRequestForModified();
	}

	public PropertyRequest getPropertyRequestForResult() {
		return clientFeedback == null ? null : clientFeedback.getPropertyRequestForResult();
	}

	public void abortRequested(boolean isAbortRequested) {
		if (clientFeedback != null) {
			clientFeedback.abortRequested(isAbortRequested);
		} else {
			abortRequested = isAbortRequested;
		}
	}

	public boolean isAbortRequested() {
		return clientFeedback != null ? clientFeedback.isAbortRequested() : abortRequested;
	}

	public String format(String fmt, Object... arguments) {
		return clientFeedback != null ? clientFeedback.format(fmt, arguments) : MessageFormat.format(fmt, arguments);
	}

	public void notifyActive(String message) {
		if (clientFeedback != null) {
			clientFeedback.notifyActive(message);
		}
	}

	public void notifyCompleted(String message) {
		if (clientFeedback != null) {
			clientFeedback.notifyCompleted(message);
		}
	}

	public void notifyWarning(String message) {
		if (clientFeedback != null) {
			clientFeedback.notifyWarning(message);
		} else {
			warnings.add(message);
		}
	}

	public void notifyIsModified(Resource resource) {
		if (clientFeedback != null) {
			clientFeedback.notifyIsModified(resource);
		}
	}

	public void notifyPercentComplete(int percentComplete) {
		int percent = percentComplete < 0 ? 0 : (percentComplete > 100 ? 100 : percentComplete);
		if (percent > _last) {
			_last = percent;
		}
		if (clientFeedback != null) {
			clientFeedback.notifyPercentComplete(percent);
		}
	}

	public List<String> warnings() {
		return clientFeedback != null ? clientFeedback.warnings() : warnings;
	}
}
