/*
 * Feeds build analysis for the IBM i platform by filling in an analysis report from system
 * definitions. addSearchPathComponents resolves one translator's effective search path into a
 * search-path definition and records its revision and name in the report's build components, once
 * per definition UUID. computeOutputsForLangDefs walks every language definition the report plans
 * to build and adds one output per non-null translator. Each output's file name and library are
 * placeholder strings built by attribute() from 1-based property names, not resolved values. The
 * two report-filling methods share no state, so they can be called in either order.
 */
package com.ibm.team.enterprise.ibmi.internal.build.preprocess.analyzer;

import com.ibm.team.enterprise.build.buildmap.common.model.IOutputBuildFile;
import com.ibm.team.enterprise.build.preprocess.common.IEntepriseBuildPlatformAnalyzer;
import com.ibm.team.enterprise.build.preprocess.common.IEnterpriseBuildAnalysisReport;
import com.ibm.team.enterprise.ibmi.systemdefinition.common.ibmi.IIBMiTranslator;
import com.ibm.team.enterprise.ibmi.systemdefinition.common.ibmi.internal.impl.IBMiTranslator;
import com.ibm.team.enterprise.ibmi.systemdefinition.common.util.ibmi.IBMiSearchPathUtilities;
import com.ibm.team.enterprise.systemdefinition.common.ILanguageDefinition;
import com.ibm.team.enterprise.systemdefinition.common.ISearchPath;
import com.ibm.team.enterprise.systemdefinition.common.ITranslator;
import com.ibm.team.enterprise.systemdefinition.service.IServerSideSystemDefinitionService;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;

import java.util.List;
import java.util.Map;

/**
 * Every translator passed to this analyzer must be an IBM i translator, because both methods cast
 * to IBM i translator types and any other translator fails with ClassCastException.
 */
public class IBMiEntepriseBuildAnalyzer implements IEntepriseBuildPlatformAnalyzer {
	protected static final String OUTPUT_LIBRARY = "output.library"; //$NON-NLS-1$
	protected static final String OUTPUT_NAME = "output.name"; //$NON-NLS-1$

	protected static final String SYMBOL_DOT = "."; //$NON-NLS-1$

	@Override
	public void addSearchPathComponents(IEnterpriseBuildAnalysisReport abfs, ITranslator translator,
			IServerSideSystemDefinitionService sysDefsService) throws TeamRepositoryException {

		// The effective path is derived from the translator together with the build's searchPath
		// property; if neither yields a non-blank value, nothing is added to the report.
		String effectivePath = IBMiSearchPathUtilities.calculateEffectiveSearchPath((IIBMiTranslator) translator,
				(String) abfs.getManagedBuildProperties().get("com.ibm.team.enterprise.ibmi.build.searchPath")); //$NON-NLS-1$
		if (effectivePath != null && !effectivePath.trim().isEmpty()) {
			StringBuffer missingProperty = new StringBuffer();
			// The search path string is turned into a definition UUID using the managed build
			// properties; a null or blank result skips the lookup entirely.
			String uuidSP = IBMiSearchPathUtilities.getUuidFromSPString(effectivePath, abfs.getManagedBuildProperties(),
					missingProperty);
			if (uuidSP != null && !uuidSP.trim().isEmpty()) {
				ISearchPath searchPath = sysDefsService.getSearchPath(UUID.valueOf(uuidSP));
				if (searchPath != null) {
					// The containsKey check keeps the first revision and name recorded for a UUID,
					// so a search path shared by several translators is fetched and stored only
					// once.
					if (!abfs.getBuildComponents().getSearchPathDefStateIDs()
							.containsKey(uuidSP)) {
						String revisionId = sysDefsService.getSearchPathRevision(UUID.valueOf(uuidSP));
						abfs.getBuildComponents().getSearchPathDefStateIDs().put(uuidSP,
								revisionId);
						abfs.getBuildComponents().getSearchPathDefNames().put(uuidSP,
								searchPath.getName());
					}
				}
			} else {
				// We don't add search paths with missing properties to the buildReportEntry
				missingProperty.length();
			}
		}
	}

	@Override
	public void computeOutputsForLangDefs(IEnterpriseBuildAnalysisReport abfs,
			IServerSideSystemDefinitionService sysDefsService) throws TeamRepositoryException {
		Map<ILanguageDefinition, List<ITranslator>> sysDefsToCompute = abfs.getLangsToBuild();

		for (Map.Entry<ILanguageDefinition, List<ITranslator>> entry : sysDefsToCompute.entrySet()) {

			// use index + 1 as the property names are 1 based
			for (int index = 1; index <= entry.getValue().size(); index++) {
				ITranslator translator = entry.getValue().get(index -1);
				if (translator != null) {
					// The cast targets the implementation class, which is what supplies
					// getOutputType.
					IBMiTranslator iTranslator = (IBMiTranslator) translator;
					IOutputBuildFile item = (IOutputBuildFile) IOutputBuildFile.ITEM_TYPE.createItem();
					item.setOutputType(iTranslator.getOutputType());
					item.setBuildFile(attribute(OUTPUT_NAME + SYMBOL_DOT + index));
					item.setBuildPath(attribute(OUTPUT_LIBRARY + SYMBOL_DOT + index));
					abfs.addOutput(UUID.valueOf(entry.getKey().getUuid()), item, null);
				}
			}
		}
	}

	/**
	 * Wraps a property name in the @{name} placeholder form, e.g. output.library.2 becomes
	 * @{output.library.2}.
	 */
	protected static String attribute(String s) {
		return "@{" + s + "}"; //$NON-NLS-1$ //$NON-NLS-2$
	}

}
