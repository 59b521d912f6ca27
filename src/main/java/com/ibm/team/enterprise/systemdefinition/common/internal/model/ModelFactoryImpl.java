package com.ibm.team.enterprise.systemdefinition.common.internal.model;

import com.ibm.team.enterprise.systemdefinition.common.model.IDependencyType;
import com.ibm.team.enterprise.systemdefinition.common.model.IHFSOutput;
import com.ibm.team.enterprise.systemdefinition.common.model.IStringHelper;
import com.ibm.team.enterprise.systemdefinition.common.model.ModelFactory;

/**
 * The factory of ModelFactory.eINSTANCE.
 */
public class ModelFactoryImpl implements ModelFactory {

	public IHFSOutput createHFSOutput() {
		return new HFSOutput();
	}

	public IHFSOutput createHFSOutputCopy(IHFSOutput output) {
		IHFSOutput copy = new HFSOutput();
		copy.setPath(output.getPath());
		copy.setDeployType(output.getDeployType());
		copy.setCondition(output.getCondition());
		return copy;
	}

	public IDependencyType createDependencyType() {
		return new DependencyType();
	}

	public IStringHelper createStringHelper() {
		return new StringHelper();
	}
}
