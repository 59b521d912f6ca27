package com.ibm.rdm.fronting.server.common.query;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One result (row) of a query: the values bound to the query's variables.
 */
public class Result {

	private final Map<String, Binding> bindings = new LinkedHashMap<String, Binding>();
	private int index;

	/**
	 * A result with no bindings yet.
	 */
	public Result() {
	}

	/**
	 * @param index
	 *            the position of the result among the results (from 0)
	 */
	Result(int index) {
		this.index = index;
	}

	/** @return the position of the result among the results (from 0) */
	public int getIndex() {
		return index;
	}

	/** @return the bindings by variable name; changes to the map change the result */
	public Map<String, Binding> getBindingsMap() {
		return bindings;
	}

	/** @return the bindings, in the order they were added */
	public List<Binding> getBindings() {
		return new ArrayList<Binding>(bindings.values());
	}

	/** @return the binding of the variable, or null */
	public Binding getBindingByName(String name) {
		return bindings.get(name);
	}

	/** @return the text of the literal bound to the variable; null where none is */
	public String getString(String name) {
		Binding binding = bindings.get(name);
		return binding == null || binding.getLiteral() == null ? null : binding.getLiteral().getContent();
	}

	/** @return the URI bound to the variable; null where none is */
	public String getUri(String name) {
		Binding binding = bindings.get(name);
		return binding == null ? null : binding.getUri();
	}
}
