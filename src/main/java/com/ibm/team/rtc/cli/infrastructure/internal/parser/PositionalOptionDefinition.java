/*
 * Describes a positional option by the minimum and maximum number of values it takes, where
 * ARG_INFINITE as the maximum means unbounded. The option counts as required exactly when the
 * minimum is above zero. The display-only required flag is separate and can only be switched on.
 */
package com.ibm.team.rtc.cli.infrastructure.internal.parser;

import com.ibm.team.rtc.cli.infrastructure.internal.Messages;

import org.eclipse.osgi.util.NLS;

public class PositionalOptionDefinition extends AbstractOptionDefinition implements IPositionalOptionDefinition {

	private final int minCount;
	private final int maxCount;
	boolean showAsRequired = false;

	public PositionalOptionDefinition(IOptionKey id, String name, int minCount, int maxCount) {
		this(id, name, minCount, maxCount, null);
	}

	public PositionalOptionDefinition(IOptionKey id, String name, int minCount, int maxCount, String delimiter) {
		super(id, name, delimiter);
		// Validate the count
		if (minCount > maxCount && maxCount != Options.ARG_INFINITE) {
			throw new IllegalArgumentException(
					NLS.bind(Messages.PositionalOptionDefinition_0, minCount, maxCount));
		}
		this.minCount = minCount;
		this.maxCount = maxCount;
	}

	/**
	 * Uses the inherited USE_SELF_AS_ID constant in place of an explicit key.
	 */
	public PositionalOptionDefinition(String name, int minCount, int maxCount) {
		this(USE_SELF_AS_ID, name, minCount, maxCount, null);
	}

	public PositionalOptionDefinition(String name, int minCount, int maxCount, String delimiter) {
		this(USE_SELF_AS_ID, name, minCount, maxCount, delimiter);
	}

	@Override
	public int getMaxCount() {
		return maxCount;
	}

	@Override
	public int getMinCount() {
		return minCount;
	}

	@Override
	public String toString() {
		return super.getName();
	}

	@Override
	public boolean isRequired() {
		if (getMinCount() > 0) {
			return true;
		}
		return false;
	}

	@Override
	public void setShowAsRequired() {
		this.showAsRequired = true;	}

	@Override
	public boolean isShowAsRequired() {
		return this.showAsRequired;
	}
}
