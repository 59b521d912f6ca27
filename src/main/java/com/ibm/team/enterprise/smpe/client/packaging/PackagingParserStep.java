package com.ibm.team.enterprise.smpe.client.packaging;

import com.ibm.team.enterprise.smpe.common.ILanguageDataset;
import com.ibm.team.enterprise.smpe.common.IPackagingParserStep;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One job step found by the packaging JCL parser: its name and program, the text of its EXEC
 * parameters and of each of its DD statements, and what the parser derives from them (the single
 * parameters, and the data sets of each DD). The parameter list and the data set map start empty,
 * ready for the parser to fill.
 */
public class PackagingParserStep implements IPackagingParserStep {

	private StringBuilder parameterExec;
	private Map<String, StringBuilder> parameterDds;
	private String stepName;
	private String programName;
	private List<String> parameters = new ArrayList<String>();
	private Map<String, List<ILanguageDataset>> datasets = new HashMap<String, List<ILanguageDataset>>();

	public StringBuilder getParameterExec() {
		return parameterExec;
	}

	public void setParameterExec(StringBuilder parameterExec) {
		this.parameterExec = parameterExec;
	}

	public Map<String, StringBuilder> getParameterDds() {
		return parameterDds;
	}

	public void setParameterDds(Map<String, StringBuilder> parameterDds) {
		this.parameterDds = parameterDds;
	}

	public String getStepName() {
		return stepName;
	}

	public void setStepName(String stepName) {
		this.stepName = stepName;
	}

	public String getProgramName() {
		return programName;
	}

	public void setProgramName(String programName) {
		this.programName = programName;
	}

	public List<String> getParameters() {
		return parameters;
	}

	public void setParameters(List<String> parameters) {
		this.parameters = parameters;
	}

	public Map<String, List<ILanguageDataset>> getDatasets() {
		return datasets;
	}

	public void setDatasets(Map<String, List<ILanguageDataset>> datasets) {
		this.datasets = datasets;
	}
}
