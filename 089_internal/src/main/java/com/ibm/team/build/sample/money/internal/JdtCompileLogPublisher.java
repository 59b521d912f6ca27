/*
 * Reads the bundled compile.xml JDT compile log from the classpath, parses it, and builds one
 * compile contribution whose top-level packages of type "package" hold compile sources with their
 * errors, warnings and output class files. After the tree is built, updateCompilePackage
 * recomputes counts bottom-up for each package, and publishCompileResults adds the package totals
 * into the contribution. Packages are then saved depth-first with sub-packages before parents,
 * then the compile contribution, and finally the wrapping build result contribution is published.
 * Counts are computed before any save so the stored items carry their totals.
 */
package com.ibm.team.build.sample.money.internal;

import com.ibm.team.build.common.BuildItemFactory;
import com.ibm.team.build.common.TeamBuildException;
import com.ibm.team.build.common.model.BuildStatus;
import com.ibm.team.build.common.model.CompileProblemType;
import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.common.model.IBuildResultContribution;
import com.ibm.team.build.common.model.ICompileContribution;
import com.ibm.team.build.common.model.ICompileOutputFile;
import com.ibm.team.build.common.model.ICompilePackage;
import com.ibm.team.build.common.model.ICompileProblem;
import com.ibm.team.build.common.model.ICompileSource;
import com.ibm.team.build.internal.common.ITeamBuildService;
import com.ibm.team.build.sample.money.internal.parser.JdtXmlCompileLogParser;
import com.ibm.team.build.sample.money.internal.parser.data.JdtParserCompileData;
import com.ibm.team.build.sample.money.internal.parser.data.JdtParserProblemData;
import com.ibm.team.build.sample.money.internal.parser.data.JdtParserSourceData;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;

import java.io.InputStream;
import java.util.Collection;
import java.util.List;

import org.xml.sax.SAXParseException;

/**
 * Publishes the JDT compile log as a compile contribution, saving all compile packages of the hierarchy.
 */
@SuppressWarnings("restriction")
public class JdtCompileLogPublisher {
	
	/**
	 * Resolved under "/data/" on the class loader in publishCompileResults.
	 */
	private static final String FILE_COMPILE_RESULTS = "compile.xml"; 

	public static void publishCompileResults(IBuildResult buildResult, ITeamBuildService buildService) 
				throws IllegalArgumentException, TeamRepositoryException
	{
		// read compile data
		
		String relativeFile = "/data/" +FILE_COMPILE_RESULTS;
		InputStream is = JdtCompileLogPublisher.class.getClassLoader().getResourceAsStream(relativeFile);		
		
		JdtXmlCompileLogParser parser= new JdtXmlCompileLogParser(is);
		try {
			// SAXParseException must be caught before the general Exception so its line number
			// goes into the message; any other failure is wrapped without extra text.
			parser.parse();
		} catch(SAXParseException exception) {
			throw new TeamBuildException(NLS.bind("XML parsing error: \"{0}\" at line \"{1}\".", exception.getMessage(), //$NON-NLS-1$
					exception.getLineNumber()), exception);
		} catch(Exception exception) {
			throw new TeamBuildException(exception);
		}

		// A null result means nothing is saved or published and the method returns quietly.
		JdtParserCompileData compileData = parser.getParsedData();
		if (compileData == null)
			return;
		
		// build model objects based on parsed compile data

		ICompileContribution compileContribution = BuildItemFactory.createCompileContribution();
		compileContribution.setBuildResult(buildResult);

		IBuildResultContribution contribution = BuildItemFactory.createBuildResultContribution();
		contribution.setLabel("Compilation");
		// The status is set to OK here and is not changed later, whatever error count is summed
		// below.
		contribution.setStatus(BuildStatus.OK);
		contribution.setImpactsPrimaryResult(true);
		contribution.setExtendedContribution(compileContribution);
		contribution.setExtendedContributionTypeId(ICompileContribution.EXTENDED_CONTRIBUTION_TYPE_ID);

		// add java sources to packages (single level of packages)
		for (String packageName : compileData.getPackageNames())
			JdtCompileLogPublisher.addSourcesToJavaPackage(compileContribution.getCompilePackages(), packageName, compileData.getSourcesInPackage(packageName));
		
		// update analysis (warnings, errors, etc.) at higher levels
		for (Object item : compileContribution.getCompilePackages()) {
			// Each top-level package is linked to the build result before its counts are
			// refreshed.
			ICompilePackage compilePackage = (ICompilePackage) item;
			compilePackage.setBuildResult(buildResult);
			
			// Refreshes this package's counts from its sources and sub-packages so the sums below
			// use current totals.
			updateCompilePackage(buildResult, compilePackage);
			
			// add sum of lower level errors, etc.
			compileContribution.setErrorCount(compileContribution.getErrorCount() + compilePackage.getErrorCount());
			compileContribution.setWarningCount(compileContribution.getWarningCount() + compilePackage.getWarningCount());
			// Class count is the number of sources; for example packages with 3 and 2 sources add
			// 5 to the contribution's count.
			compileContribution.setClassCount(compileContribution.getClassCount() + compilePackage.getClassCount());			
		}

		// Save all items before publishing them
		for (Object item : compileContribution.getCompilePackages())
			JdtCompileLogPublisher.saveCompilePackage((ICompilePackage) item, buildService);
		
		// save the compile contribution
		
		buildService.save(compileContribution);
		
		// publish build result contribution
        buildService.addBuildResultContributions(buildResult, new IBuildResultContribution[] { contribution }, IBuildResult.PROPERTIES_COMPLETE);
    }
	
	/**
	 * Saves the sub-packages recursively, then the package itself.
	 */
	private static void saveCompilePackage(ICompilePackage compilePackage, ITeamBuildService buildService)
					throws TeamBuildException, IllegalArgumentException, TeamRepositoryException {
		// Children are saved first, so a parent is saved only after every package under it.
		for (Object subPackage : compilePackage.getSubCompilePackages())
			saveCompilePackage((ICompilePackage) subPackage, buildService);
		buildService.save(compilePackage);
	}	
	
	/**
	 * Recursively sets error, warning and class counts on a package from its sub-packages and
	 * direct sources. Example: one sub-package with 2 errors and class count 4, plus one source
	 * with 1 error and 3 warnings, gives errors 3, warnings 3, class count 5.
	 */
	private static void updateCompilePackage(IBuildResult buildResult, ICompilePackage compilePackage) {
		int errors = 0;
		int warnings = 0;
		int sourceFiles = 0;
		
		// update child package analysis data
		for (Object subItem : compilePackage.getSubCompilePackages()) {
			ICompilePackage subPackage = (ICompilePackage) subItem;
			updateCompilePackage(buildResult, subPackage);
			
			errors += subPackage.getErrorCount();
			warnings += subPackage.getWarningCount();
			sourceFiles += subPackage.getClassCount();
		}
		
		for (Object item : compilePackage.getCompileSources()) {
			ICompileSource source = (ICompileSource) item;
			// Overwrites the counts copied from the parser in addSources with the sizes of the
			// attached problem lists, so stored counts match the problems actually present.
			source.setErrorCount(source.getErrors().size());
			source.setWarningCount(source.getWarnings().size());
			errors += source.getErrorCount();
			warnings += source.getWarningCount();
			
			sourceFiles++;
		}		
		compilePackage.setErrorCount(errors);
		compilePackage.setWarningCount(warnings);
		compilePackage.setClassCount(sourceFiles);
		
		// Set build result
		compilePackage.setBuildResult(buildResult);
	}
	
	/*
	 * assumes one package level (not sub-packages)
	 */
	private static void addSourcesToJavaPackage(List compilePackages, String packageName, Collection<JdtParserSourceData> sourcesInPackage)
	{
		// Finds the first existing package with type "package" and the same name, so repeated
		// package names merge into one package.
		ICompilePackage compilePackage = null;
		for (Object item : compilePackages) {
			ICompilePackage listedCompilePackage = (ICompilePackage) item;
			if (listedCompilePackage.getPackageType().equals("package") && listedCompilePackage.getPackageName().equals(packageName)) {
				compilePackage = listedCompilePackage;
				break;
			}
		}
		
		// No match, so a new top-level package is created and appended to the contribution's list.
		if (compilePackage == null)
		{
			compilePackage = BuildItemFactory.createCompilePackage();
			compilePackage.setPackageType("package");
			compilePackage.setPackageName(packageName);
			compilePackages.add(compilePackage);
		}
		
		addSources(compilePackage.getCompileSources(), sourcesInPackage);		
	}	
	
	/**
	 * Creates one compile source per parsed source and appends each to the given list.
	 */
	private static void addSources(List compileSources, Collection<JdtParserSourceData> sourcesInPackage)
	{
		for (JdtParserSourceData sourceData : sourcesInPackage)
		{
			ICompileSource source = BuildItemFactory.createCompileSource();
			source.setSourceName(sourceData.getClassName());
			source.setSourcePath(sourceData.getPath());
			// These parser counts are later replaced by list sizes in updateCompilePackage.
			source.setErrorCount(sourceData.getErrorCount());
			source.setWarningCount(sourceData.getWarningCount());
			
			for (JdtParserProblemData problemData : sourceData.getErrors()) {
				ICompileProblem error = createCompileProblem(problemData);
				source.getErrors().add(error);
			}
			
			for (JdtParserProblemData problemData : sourceData.getWarnings()) {
				ICompileProblem warning = createCompileProblem(problemData);
				source.getWarnings().add(warning);
			}
			
			// Each class file name becomes one output file on the source.
			for (String classfileName : sourceData.getClassfileNames())
			{
				ICompileOutputFile outputFile = BuildItemFactory.createCompileOutputFile();
				outputFile.setOutputFilePath(classfileName);
				source.getCompileOutputFiles().add(outputFile);
			}
			
			compileSources.add(source);
		}			
	}
	
	/**
	 * Copies one parsed problem; its type comes from the problem's own error flag, not from
	 * whether it sat in the error or warning list.
	 */
	private static ICompileProblem createCompileProblem(JdtParserProblemData problemData) {
		ICompileProblem problem = BuildItemFactory.createCompileProblem();
		problem.setLineNumber(problemData.getLineNumber());
		problem.setMessageText(problemData.getMessage());
		problem.setSourceText(problemData.getSource());
		problem.setSourceStart(problemData.getSourceStart());
		problem.setSourceEnd(problemData.getSourceEnd());
		problem.setProblemType(problemData.isError() ? CompileProblemType.ERROR : CompileProblemType.WARNING);
		return problem;
	}
}
