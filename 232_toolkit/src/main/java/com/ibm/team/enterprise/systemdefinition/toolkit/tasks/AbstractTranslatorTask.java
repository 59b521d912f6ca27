/*
 * Gathers variables and HFS outputs on a translator task, then copies them into a translator's own
 * lists. Callers register entries with addVariable and addHFSOutput before the subclass's execute
 * runs. Execute can then call addVariables and addHFSOutputs to turn each entry into a new
 * factory-made object appended to the translator. The stored lists are never cleared, so each
 * repeat call appends the same entries again.
 */
package com.ibm.team.enterprise.systemdefinition.toolkit.tasks;

import com.ibm.team.enterprise.systemdefinition.common.IHFSOutput;
import com.ibm.team.enterprise.systemdefinition.common.ITranslator;
import com.ibm.team.enterprise.systemdefinition.common.IVariable;
import com.ibm.team.enterprise.systemdefinition.common.SystemDefinitionFactory;
import com.ibm.team.enterprise.systemdefinition.toolkit.types.HFSOutput;
import com.ibm.team.enterprise.systemdefinition.toolkit.types.VariableType;

import java.util.ArrayList;
import java.util.List;

/**
 * Base class for translator tasks.
 */
public abstract class AbstractTranslatorTask extends AbstractSystemDefinitionTask {
	
    /**
     * Only the starting capacity of both lists; they grow past five entries as needed.
     */
    private static final int DEFAULT_ARRAY_SIZE = 5;
	
	private ArrayList<VariableType> variables = new ArrayList<VariableType>(DEFAULT_ARRAY_SIZE);
	private ArrayList<HFSOutput> hfsOutputs = new ArrayList<HFSOutput>(DEFAULT_ARRAY_SIZE);

	@Override
	public abstract void execute();
	
	public final void addVariable(VariableType concatenation) {
		variables.add(concatenation);
	}
	
	/**
	 * Returns the live field rather than a copy, so a caller's changes alter what addVariables
	 * later copies.
	 */
	protected final List<VariableType> getVariables(){
		return this.variables;
	}
	
	/**
	 * Adds the defined variables to the translator.
	 * 
	 * @param translator the translator to add the variables to
	 */
	protected final void addVariables(ITranslator translator){
		List<VariableType> vars = getVariables();
		// With a null translator or no variables nothing happens, and the translator's list is
		// left untouched.
		if(translator==null||getVariables().isEmpty()){
			return;
		}
		// Entries are appended to the list the translator returns, keeping existing ones, with no
		// duplicate check.
		List<IVariable> variableList = translator.getVariables();
		for(VariableType v: vars){
			IVariable variable = SystemDefinitionFactory.createVariable();
			variable.setName(v.getName());
			variable.setType(v.getType());
			variable.setValue(v.getValue());
			variableList.add(variable);
		}
	}

	public final void addHFSOutput(HFSOutput output) {
		hfsOutputs.add(output);
	}
	
	protected final List<HFSOutput> getHFSOutputs(){
		return this.hfsOutputs;
	}
	
	/**
	 * Adds the defined (optional) HFS outputs to the translator.
	 * 
	 * @param translator the translator to add the HFS outputs to
	 */
	protected final void addHFSOutputs(ITranslator translator){
		List<HFSOutput> outputs = getHFSOutputs();
		if(translator==null||getHFSOutputs().isEmpty()){
			return;
		}
		// Same rule as for variables: existing translator outputs stay, and the new ones follow
		// them in insertion order.
		List<IHFSOutput> outputList = translator.getHFSOutputs();
		for(HFSOutput output: outputs){
			IHFSOutput hfsOutput = SystemDefinitionFactory.createHFSOutput();
			hfsOutput.setPath(output.getPath());
			hfsOutput.setCondition(output.getCondition());
			hfsOutput.setDeployType(output.getDeployType());
			outputList.add(hfsOutput);
		}
	}
	
}
