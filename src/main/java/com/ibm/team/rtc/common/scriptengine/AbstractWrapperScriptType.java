package com.ibm.team.rtc.common.scriptengine;

import com.ibm.team.rtc.common.scriptengine.annotation.Function;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.Undefined;
import org.mozilla.javascript.UniqueTag;
import org.mozilla.javascript.Wrapper;

/**
 * Base class for {@link AbstractScriptType} implementations that wrap an in-script manipulatable subject.
 */
public class AbstractWrapperScriptType extends AbstractScriptType implements Wrapper {

	private final Object fWrapped;

	public AbstractWrapperScriptType(Context cx, Scriptable scope, Object wrapped) {
		super(cx, scope);
		this.fWrapped = wrapped;
	}

	/**
	 * Exposed to scripts as equals(). It compares the wrapped subjects, so an unwrapped Java
	 * object or another wrapper around an equal object also matches.
	 */
	@Function("equals")
	public Object equivalentValues(Object value) {
		if (this == value) {
			return Boolean.TRUE;
		}
		// JavaScript null and undefined never match, even when the wrapped subject is null.
		if (value == null || value == Undefined.instance || value == UniqueTag.NULL_VALUE) {
			return Boolean.FALSE;
		}
		Object other = value instanceof Wrapper ? ((Wrapper) value).unwrap() : value;

		// A wrapper around null matches only a value that unwraps to null.
		if (fWrapped == null) {
			return Boolean.valueOf(other == null);
		}
		return Boolean.valueOf(fWrapped.equals(other));
	}


	public Object unwrap() {
		return fWrapped;
	}

	protected Object getSubject() {
		return fWrapped;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// This depends only on the wrapped object, in step with equals. A null subject gives 31 *
		// 1 + 0 = 31.
		result = prime * result + ((fWrapped == null) ? 0 : fWrapped.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		/*
		 * FIXME This implementation contradicts requirement to allow sub-classes to meaningfully implement equals()
		 * sub-classes are disallowed to compare on the meaningful values but compare on the wrapped one
		 * the proper implementation must ask all involved actors for equality and can return 'true' only if all
		 * of them agree that equality exists.
		 */
		if (getClass() != obj.getClass()) {
			return false;
		}
		AbstractWrapperScriptType other = (AbstractWrapperScriptType) obj;
		if (fWrapped == null) {
			if (other.fWrapped != null) {
				return false;
			}
		} else if (!fWrapped.equals(other.fWrapped)) {
			return false;
		}
		return true;
	}
}
