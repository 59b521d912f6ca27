package com.ibm.adrenaline.core;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Abstract implementation of IAdrenalineOptimization which automates
 * the configuration of addrenaline and the handling of options.
 */

public abstract class AbstractAdrenalineOptimization implements IAdrenalineOptimization{

	/**
	 * Mutable pair of an option's description (first) and current value (second); setSecond lets
	 * setOption change the value in place without replacing the map entry.
	 */
	private static class Pair<T,P>{
		private T first;
		private P second;

		public Pair(T first, P second) {
			this.first = first;
			this.second = second;
		}
		public T getFirst() {
			return first;
		}
		public P getSecond() {
			return second;
		}
		public void setFirst(T first) {
			this.first = first;
		}
		public void setSecond(P second) {
			this.second = second;
		}
	}

	private Adrenaline adrenaline;
	/**
	 * Keyed by option name. Only addOption creates entries, so getOption, setOption and
	 * getOptionDescription throw for any name a subclass never registered.
	 */
	private Map<String, Pair<String, Object>> options = 
		new HashMap<String, Pair<String, Object>>();

	/**
	 * Default constructor for AbstractAdrenalineOptimization that takes
	 * an Adrenaline object to work on.
	 *
	 * @param adrenaline the Adrenaline object to work on
	 */

	public AbstractAdrenalineOptimization(Adrenaline adrenaline){
		this.adrenaline = adrenaline;
	}

	/**
	 * Returns the Adrenaline object being worked on
	 *
	 * @return the Adrenaline object being worked on
	 */

	public Adrenaline getAdrenaline(){
		return adrenaline;
	}

	public Set<String> availableOptions(){
		// This is the map's live key set, not a copy.
		return options.keySet();
	}

	public Object getOption(String opt){
		if (!options.containsKey(opt)){
			throw new NoSuchOptionException();
		}
	    return options.get(opt).getSecond();
	}

	public void setOption(String opt, Object value){
		if (!options.containsKey(opt)){
			throw new NoSuchOptionException();
		}
		options.get(opt).setSecond(value);
	}

	protected void addOption(String opt, String description, Object defaultValue){
		// Adding a name that already exists replaces both its description and its current value.
		options.put(opt, new Pair<String, Object>(description, defaultValue));
	}

	public String getOptionDescription(String opt){
		if (!options.containsKey(opt)){
			throw new NoSuchOptionException();
		}
		return options.get(opt).getFirst();
	}

	public void optimize(){
		// Only checks that an Adrenaline was supplied; no optimization work is done here.
		if (adrenaline == null) throw new NullPointerException("Adrenaline has not been set.");
	}
}
