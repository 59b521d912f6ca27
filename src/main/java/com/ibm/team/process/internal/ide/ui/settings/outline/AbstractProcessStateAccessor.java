package com.ibm.team.process.internal.ide.ui.settings.outline;

import com.ibm.team.process.common.IDevelopmentLineConfiguration;
import com.ibm.team.process.common.IIterationConfiguration;

/**
 * State accessor which is plugged into an outline
 */
public abstract class AbstractProcessStateAccessor {

	/**
	 * Queries, whether the given iteration is the current one
	 * 
	 * @param iteration the iteration in question,
	 * @return {@code true} iff the given iteration is the current one
	 */
	public abstract boolean isCurrentIteration(IIterationConfiguration iteration);

	/**
	 * Queries whether the given iteration is already finished, that is, already in historical state.
	 * 
	 * @param iteration the iteration in question,
	 * @return {@code true} iff the iteration is already completed.
	 */
	public abstract boolean isCompletedIteration(IIterationConfiguration iteration);

	/**
	 * Returns the current iteration configuration for a development configuration which is current at the given moment in time.
	 * 
	 * @param devLine the development line configuration where the identification of the current iteration takes place
	 * @return the current iteration configuration or null if there isn't any current iteration at the moment
	 */
	public abstract IIterationConfiguration getCurrentIteration(IDevelopmentLineConfiguration devLine);
}
