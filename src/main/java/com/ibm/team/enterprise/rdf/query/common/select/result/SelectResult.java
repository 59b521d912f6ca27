package com.ibm.team.enterprise.rdf.query.common.select.result;

import java.util.ArrayList;
import java.util.List;

/**
 * One row (feed entry) of a SPARQL SELECT result: its title and its bindings, in the order they
 * were added.
 */
public class SelectResult {
	private String title;

	private final List<Binding> bindings = new ArrayList<Binding>();

	public void setTitle(String title) {
		this.title = title;
	}

	public void add(Binding binding) {
		bindings.add(binding);
	}

	public List<Binding> getBindings() {
		return bindings;
	}

	/**
	 * "SelectResult [bindings=" followed by the binding values, separated by ", ", and "]". With
	 * one binding, the text from index 23 to the last character is that binding's value.
	 */
	@Override
	public String toString() {
		StringBuilder text = new StringBuilder("SelectResult [bindings="); //$NON-NLS-1$
		for (int i = 0; i < bindings.size(); i++) {
			if (i > 0) {
				text.append(", "); //$NON-NLS-1$
			}
			text.append(bindings.get(i).getValue());
		}
		return text.append(']').toString();
	}
}
