/*
 * Holds one optional input, whether OAuth is disabled, as an attribute of the AbstractTaskIO built
 * from the given IExecutionContext. The setter, the getter and clear() all address the single
 * OAUTH_DISABLED key, so they read, write and remove the same entry.
 */
package com.ibm.team.lpa.common.tasks.io;

import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.common.tasks.AbstractTaskIO;

public class CommonTaskInput extends AbstractTaskIO {
	/**
	 * Prefixes keys with the canonical class name and a dot. OAUTH_DISABLED thus becomes
	 * "com.ibm.team.lpa.common.tasks.io.CommonTaskInput.OAUTH_DISABLED", apart from same-named
	 * keys under other prefixes.
	 */
	private static final String NS = CommonTaskInput.class.getCanonicalName() + ".";
	private static final String OAUTH_DISABLED = NS + "OAUTH_DISABLED";

	public CommonTaskInput(IExecutionContext context) {
		super(context);
	}

	@Override
	public void clear() {
		// Removes only the one key this class writes. Any new property added here needs its key
		// removed in clear() as well.
		removeAttribute(OAUTH_DISABLED);
	}

	/**
	 * Takes a boxed Boolean, so null is an argument distinct from false.
	 */
	public void setOAuthDisabled(Boolean value) {
		setAttribute(OAUTH_DISABLED, value);
	}

	public Boolean getOAuthDisabled() {
		// Reads back under the same key the setter used. The result is boxed, so unboxing it
		// directly assumes a value is present.
		return getBooleanAttribute(OAUTH_DISABLED);
	}
}
