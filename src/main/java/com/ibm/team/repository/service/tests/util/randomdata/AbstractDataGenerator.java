package com.ibm.team.repository.service.tests.util.randomdata;

/**
 * A generator that builds its values from those of another generator, its
 * default one unless another is set. {@link #next()} answers the other
 * generator's value; subclasses turn it into theirs.
 */
public abstract class AbstractDataGenerator implements DataGeneration {

	private DataGeneration generator;

	public AbstractDataGenerator() {
		super();
	}

	/**
	 * @return the generator to use when none was set
	 */
	public abstract DataGeneration defaultGenerator();

	public DataGeneration getGenerator() {
		if (generator == null) {
			generator = defaultGenerator();
		}
		return generator;
	}

	/**
	 * Drops the generator, so that the next value comes from a new default one
	 * (made from the settings as they are then).
	 */
	public void resetGenerator() {
		generator = null;
	}

	public Object next() {
		return getGenerator().next();
	}
}
