package com.ibm.team.enterprise.smpe.internal.client.packaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ibm.team.enterprise.smpe.common.ILanguageDataset;
import com.ibm.team.enterprise.smpe.common.IPackagingParserStep;
import com.ibm.team.enterprise.systemdefinition.common.IPackagingVariables;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class PackagingStepLnkTest {

	private static IPackagingParserStep parserStep(final List<String> parameters) {
		return new IPackagingParserStep() {
			public StringBuilder getParameterExec() { return null; }
			public void setParameterExec(StringBuilder parameterExec) { }
			public Map<String, StringBuilder> getParameterDds() { return null; }
			public void setParameterDds(Map<String, StringBuilder> parameterDds) { }
			public String getStepName() { return "LKED"; }
			public void setStepName(String stepName) { }
			public String getProgramName() { return "IEWL"; }
			public void setProgramName(String programName) { }
			public List<String> getParameters() { return parameters; }
			public void setParameters(List<String> p) { }
			public Map<String, List<ILanguageDataset>> getDatasets() { return new HashMap<String, List<ILanguageDataset>>(); }
			public void setDatasets(Map<String, List<ILanguageDataset>> datasets) { }
		};
	}

	@Test
	public void initTakesTheBinderOptionsFromTheParameters() {
		PackagingStepLnk step = new PackagingStepLnk();
		step.init(parserStep(Arrays.asList("ncal", "LET", "REUS=RENT", "LIST", "XREF", "AMODE=31")));

		assertEquals(IPackagingVariables.BinderCall.NCAL, step.getOptionCall());
		assertEquals(IPackagingVariables.BinderLet.LET, step.getOptionLet());
		assertEquals(IPackagingVariables.BinderReus.RENT, step.getOptionReus());
		assertEquals(IPackagingVariables.BinderXref.XREF, step.getOptionXref());
		assertEquals("LIST,AMODE=31", step.getOptionOther());
	}

	@Test
	public void optionsMissingFromTheParametersStayUnset() {
		PackagingStepLnk step = new PackagingStepLnk();
		step.init(parserStep(Arrays.asList("REFR", "MAP")));

		assertNull(step.getOptionCall());
		assertNull(step.getOptionLet());
		assertEquals(IPackagingVariables.BinderReus.REFR, step.getOptionReus());
		assertEquals("MAP", step.getOptionOther());
	}
}
