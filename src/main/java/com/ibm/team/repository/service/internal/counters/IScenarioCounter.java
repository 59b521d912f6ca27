package com.ibm.team.repository.service.internal.counters;

/**
 * Interface representing scenario aware counters. Method for getting a counter in a 
 * {@link IScenario} instance, or just getting a counter itself. 
 * @param <T> AbstractCounterImpl for ICounter implementation
 */
public interface IScenarioCounter<T extends AbstractCounterImpl> extends IResettableCounter {
	
	/**
	 * {@link IScenario} represents a scenario name, and a counter. 
	 */
	static public interface IScenario {
	    
	    /**
	     * @return scenarioName.
	     */
		public String getScenarioName();
		
		/**
		 * @return Counter representing scenario.
		 */
		public ICounter getCounter();
	}
	
	/**
	 * @param scenarioName
	 * @return Counter from {@link #getCounters()} that matches the scenario
	 * name argument.
	 */
	public T getCounter( String scenarioName );
	
	/**
	 * @param scenarioName
	 * @param defaultCounter
	 * @return Counter from {@link #getCounters()} that matches the scenario name argument. If not
	 * found then the provided default is returned.
	 */
	public T getCounter( String scenarioName, T defaultCounter );
	
	/**
	 * @return Counter representing the default counter. This is the counter that will be updated 
	 * outside the context of a user defined scenario. 
	 */
	public T getCounter();
	
	/**
	 * @return IScenario containing counters for each scenario 
	 * defined.
	 */
	public IScenario[] getCounters();
	
	/**
	 * @param counter
	 */
	public void setCounter( T counter );
	
	/**
	 * @return Array of scenario names registered with
	 * this counter.
	 */
	public String[] getScenarios();
    
	/**
	 * @param scenarioName
	 * @return True if the scenario is being counted, false otherwise
	 */
	public boolean isScenarioCounted( String scenarioName );

}
