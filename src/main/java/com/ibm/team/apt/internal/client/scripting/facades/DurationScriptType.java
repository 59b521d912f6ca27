/*
 * Wraps a work item Duration so scripts can use it as a script object. Scripts can build one from
 * a number, compare it with another Duration, get a formatted label, and read its specified and
 * valid flags. Each member reads the wrapped value through getSubject().
 */
package com.ibm.team.apt.internal.client.scripting.facades;

import com.ibm.team.apt.internal.common.scripting.AbstractWrapperScriptType;
import com.ibm.team.rtc.common.scriptengine.annotation.Constant;
import com.ibm.team.rtc.common.scriptengine.annotation.Constructor;
import com.ibm.team.rtc.common.scriptengine.annotation.Function;
import com.ibm.team.rtc.common.scriptengine.annotation.Property;
import com.ibm.team.rtc.common.scriptengine.annotation.Property.Kind;
import com.ibm.team.rtc.common.scriptengine.annotation.ScriptType;
import com.ibm.team.rtc.common.scriptengine.annotation.WrapType;
import com.ibm.team.workitem.common.model.Duration;
import com.ibm.team.workitem.common.model.DurationFormat;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;

@ScriptType("com.ibm.team.apt.client.Duration") //$NON-NLS-1$
@WrapType(Duration.class)
public class DurationScriptType<T extends Duration> extends AbstractWrapperScriptType<T> {

	@Constant
	public static final Duration UNSPECIFIED = Duration.UNSPECIFIED;
	
	public DurationScriptType(Context context, Scriptable scope, T wrapped) {
		super(context, scope, wrapped);
	}

	@Constructor
	public DurationScriptType(Context context,
			Scriptable scope,
			double time) {
		// Double.longValue drops the fractional part toward zero, so a script value of 1500.9
		// becomes 1500. The cast to T is unchecked.
		super(context, scope, (T) new Duration(Double.valueOf(time).longValue()));
	}

	@Function
	public int compareTo(Duration other) {
		// An unspecified duration counts as smaller than any specified one. Two unspecified
		// durations compare as equal, and their raw long values are never compared.
		if ( ! other.isSpecified() && ! getSubject().isSpecified()) {
			return 0;
		}
		if ( ! other.isSpecified() ) {
			return 1;
		}
		if ( ! getSubject().isSpecified()) {
			return -1;
		}
		if (getSubject().longValue() > other.longValue()) {
			return 1;
		}
		else if (getSubject().longValue() < other.longValue()) {
			return -1;
		}
		return 0;
	}

	@Function
	public String getLabel() {
		// The text comes from the shared DurationFormat instance.
		return DurationFormat.getInstance().format(getSubject());
	}

	@Property(name="specified", accessor=Kind.Getter)
	public boolean isSpecified() {
		return getSubject().isSpecified();
	}

	@Property(name="valid", accessor=Kind.Getter)
	public boolean isValid() {
		return getSubject().isValid();
	}

	@Function
	public long getMilliseconds() {
		// An unspecified duration returns 0 instead of its raw long value, so scripts never see
		// the value that marks it unspecified.
		if (isSpecified()) {
			return getSubject().longValue();
		}
		else {
			return 0L;
		}
	}

}
