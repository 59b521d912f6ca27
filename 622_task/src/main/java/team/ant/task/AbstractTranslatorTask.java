package team.ant.task;

import com.ibm.team.enterprise.systemdefinition.common.model.IHFSOutput;
import com.ibm.team.enterprise.systemdefinition.common.model.ITranslator;
import com.ibm.team.enterprise.systemdefinition.common.model.IVariable;
import com.ibm.team.enterprise.systemdefinition.common.model.IZosTranslator;
import com.ibm.team.enterprise.systemdefinition.common.model.ModelFactory;

import java.util.ArrayList;
import java.util.List;

import team.ant.type.HFSOutput;
import team.ant.type.VariableType;

/**
 * An abstract Ant task that handles data shared between the various
 * translator tasks. 
 */
public abstract class AbstractTranslatorTask extends AbstractSystemDefinitionTask {

	/**
	 * The default size of the array lists
	 */
	private static final int DEFAULT_ARRAY_SIZE = 5;
	
	/**
	 * All variables used by this translator
	 */
	private ArrayList<VariableType> variables = new ArrayList<VariableType>(DEFAULT_ARRAY_SIZE);
	
	/**
	 * All HFS output files used by this translator
	 */
	private ArrayList<HFSOutput> hfsOutputs = new ArrayList<HFSOutput>(DEFAULT_ARRAY_SIZE);

	/**
	 * This is redeclared without a throws clause, so subclasses may throw only unchecked
	 * exceptions.
	 */
	public abstract void execute();
	
	/**
	 * Add the supplied variable to the list of variables managed by 
	 * this class
	 * @param concatenation The variable to add to the list
	 */
	public final void addVariable(VariableType concatenation) {
		variables.add(concatenation);
	}

	/**
	 * Get all the variables in this list
	 * @return The variables in this object
	 */
	protected final List<VariableType> getVariables() {
		return variables;
	}

	/**
	 * Helper method to add variables from the tasks list to the translator.
	 * 
	 * @param translator The translator in which to add the variables to
	 */
	protected final void addVariables(ITranslator translator) {
		List<VariableType> vars = getVariables();
		// Nothing happens when there is no translator or no variable. Otherwise each variable is
		// appended, so calling this twice adds duplicates.
		if (translator == null || getVariables().isEmpty()) {
			return;
		}

		List<IVariable> variableList = translator.getVariables();
		for (VariableType v : vars) {
			// A new model object is created for each task variable; the task's own objects are not
			// attached.
			IVariable variable = ModelFactory.eINSTANCE.createVariable();
			variable.setName(v.getName());
			variable.setValue(v.getValue());
			variableList.add(variable);
		}
	}
	
	/**
	 * Add an HFS output to the list managed by this object
	 * @param output The HFS output to add to the list
	 */
	public final void addHFSOutput(HFSOutput output) {
		hfsOutputs.add(output);
	}

	/**
	 * Get all the HFS outputs in this list
	 * @return The HFS outputs in this object
	 */
	protected final List<HFSOutput> getHFSOutputs() {
		return hfsOutputs;
	}	

	/**
	 * Helper method to add HFS outputs from the tasks list to a z/OS translator.
	 * 
	 * @param translator The translator in which to add the HFS outputs to
	 */
	protected final void addHFSOutputs(ITranslator translator) {
		List<HFSOutput> outputs = getHFSOutputs();
		// Only z/OS translators receive HFS outputs; for any other translator they are silently
		// ignored.
		if (translator == null || !(translator instanceof IZosTranslator) || getHFSOutputs().isEmpty()) {
			return;
		}

		// The outputs are appended to the translator's existing list, in the order they were
		// nested.
		List<IHFSOutput> outputList = ((IZosTranslator)translator).getHFSOutputs();
		for (HFSOutput output : outputs) {
			IHFSOutput hfsOutput = ModelFactory.eINSTANCE.createHFSOutput();
			hfsOutput.setPath(output.getPath());
			hfsOutput.setCondition(output.getCondition());
			hfsOutput.setDeployType(output.getDeployType());
			outputList.add(hfsOutput);
		}
	}
}
