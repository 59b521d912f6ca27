/*
 * Stand-in for javax.wvcm.DetailedFeedback of the versioning and configuration management API
 * (JSR 147), which no registry serves. Only the members the program calls.
 */
package javax.wvcm;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import javax.wvcm.PropertyRequestItem.PropertyRequest;

/**
 * A feedback that keeps what is reported: the percent completed ({@link #_last}), the warnings
 * and an abort request. A nested feedback covers a part of its parent's range: its percents are
 * scaled into that part, its warnings, messages and abort go to the root. Subclasses override the
 * notify methods to show what is reported.
 */
public class DetailedFeedback implements Feedback {

	/** The last percent completed reported to this feedback (0..100). */
	protected int _last = 0;

	private final DetailedFeedback parent;
	private final int begin;
	private final int end;
	private final PropertyRequest resultPropertyRequest;
	private final List<String> warnings;
	private boolean abortRequested;

	public DetailedFeedback() {
		this(null, null, 0, 100);
	}

	private DetailedFeedback(DetailedFeedback parent, PropertyRequest resultPropertyRequest, int begin, int end) {
		this.parent = parent;
		this.resultPropertyRequest = resultPropertyRequest;
		this.begin = begin;
		this.end = end;
		this.warnings = parent == null ? new ArrayList<String>() : null;
	}

	/** The given feedback, or a new one where it is null. */
	public static Feedback fb(Feedback feedback) {
		return feedback != null ? feedback : new DetailedFeedback();
	}

	private DetailedFeedback root() {
		return parent == null ? this : parent.root();
	}

	private static int clamp(int percent) {
		return percent < 0 ? 0 : (percent > 100 ? 100 : percent);
	}

	public Feedback nest() {
		return nest(null, _last);
	}

	public Feedback nest(PropertyRequest resultPropertyRequest) {
		return nest(resultPropertyRequest, _last);
	}

	public Feedback nest(int percentToBeCompleted) {
		return nest(null, percentToBeCompleted);
	}

	public Feedback nest(PropertyRequest resultPropertyRequest, int percentToBeCompleted) {
		int to = Math.max(clamp(percentToBeCompleted), _last);
		return new DetailedFeedback(this, resultPropertyRequest, _last, to);
	}

	/** No properties are asked of the modified resources. */
	public PropertyRequest getPropertyRequestForModified() {
		return null;
	}

	public PropertyRequest getPropertyRequestForResult() {
		return resultPropertyRequest;
	}

	public void abortRequested(boolean isAbortRequested) {
		root().abortRequested = isAbortRequested;
	}

	public boolean isAbortRequested() {
		return root().abortRequested;
	}

	public String format(String fmt, Object... arguments) {
		return MessageFormat.format(fmt, arguments);
	}

	public void notifyActive(String message) {
		if (parent != null) {
			parent.notifyNestedActive(message);
		}
	}

	/** What a nested feedback reports as its activity; the root reports it as its own. */
	public void notifyNestedActive(String message) {
		if (parent != null) {
			parent.notifyNestedActive(message);
		} else {
			notifyActive(message);
		}
	}

	public void notifyCompleted(String message) {
		if (parent != null) {
			parent.notifyCompleted(message);
		}
	}

	public void notifyWarning(String message) {
		if (parent != null) {
			parent.notifyWarning(message);
		} else {
			warnings.add(message);
		}
	}

	public void notifyIsModified(Resource resource) {
		if (parent != null) {
			parent.notifyIsModified(resource);
		}
	}

	public void notifyPercentComplete(int percentComplete) {
		int percent = clamp(percentComplete);
		if (percent <= _last) {
			return;
		}
		_last = percent;
		if (parent != null) {
			parent.notifyPercentComplete(begin + percent * (end - begin) / 100);
		}
	}

	/** The warnings reported to this feedback or to those nested in it. */
	public List<String> warnings() {
		return root().warnings;
	}
}
