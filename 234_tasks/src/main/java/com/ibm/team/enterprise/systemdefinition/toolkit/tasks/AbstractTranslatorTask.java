/*
 * An abstract Ant task that collects nested variable elements and copies them onto a translator.
 * Ant fills the list through addVariable; a subclass's execute then calls addVariables with the
 * translator it builds.
 */
package com.ibm.team.enterprise.systemdefinition.toolkit.tasks;

import com.ibm.team.enterprise.systemdefinition.common.ITranslator;
import com.ibm.team.enterprise.systemdefinition.common.IVariable;
import com.ibm.team.enterprise.systemdefinition.common.SystemDefinitionFactory;
import com.ibm.team.enterprise.systemdefinition.toolkit.types.VariableType;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractTranslatorTask extends AbstractSystemDefinitionTask {

	private static final int DEFAULT_ARRAY_SIZE = 5;

	/**
	 * Holds the nested variable elements in the order Ant added them.
	 */
	private ArrayList<VariableType> variables = new ArrayList<VariableType>(DEFAULT_ARRAY_SIZE);
	
	public abstract void execute();
	
	/**
	 * Ant calls this for each nested variable element.
	 */
	public final void addVariable(VariableType variableType) {
		this.variables.add(variableType);
	}
	
	
	/**
	 * Get list of VariableType objects from the ant task instance
	 * @return The list of VariableType objects
	 */
	protected final List<VariableType> getVariables() {
		return this.variables;
	}

	/**
	 * Does nothing for a null translator or an empty list; otherwise each element becomes a new
	 * IVariable appended to the translator's variable list, with no duplicate check.
	 */
	protected final void addVariables(ITranslator translator) {
		List<VariableType> vars = getVariables();
		if (translator == null || getVariables().isEmpty()) {
			return;
		} else {
			List<IVariable> variableList = translator.getVariables();
			for (VariableType v : vars) {
				IVariable variable = SystemDefinitionFactory.createVariable();
				variable.setName(v.getName());
				variable.setType(v.getType());
				variable.setValue(v.getValue());
				variableList.add(variable);
			}
		}
	}
}
