/*
 * Single-method contract through which callers get a list of function definitions.
 */
package com.ibm.team.enterprise.smpe.ui;

import com.ibm.team.enterprise.systemdefinition.common.model.IFunctionDefinition;

import java.util.List;

/**
 * <p>Interface for details data provider.
 */
public interface IDetailsDataProvider {

    public List<IFunctionDefinition> getFunctionList();

}
