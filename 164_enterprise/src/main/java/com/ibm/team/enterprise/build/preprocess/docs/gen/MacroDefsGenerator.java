/*
 * Produces the macro definitions document by handing the work to a platform-specific
 * IMacrodefGenerator, chosen by the name of the analysis report's platform. generateDocument
 * copies the languages to build, the build properties, the preview, personal and dependency-build
 * flags, the build definition ID, the build components and the system definition service into that
 * generator, then asks it for the document covering every language to build. createFile then
 * serializes the resulting fDocument to an indented temporary XML file, so the two calls have to
 * happen in that order.
 */
package com.ibm.team.enterprise.build.preprocess.docs.gen;

import com.ibm.team.enterprise.build.preprocess.common.IEnterpriseBuildAnalysisReport;
import com.ibm.team.enterprise.internal.build.preprocess.service.nls.Messages;
import com.ibm.team.enterprise.internal.build.preprocess.service.utils.IMacrodefGenerator;
import com.ibm.team.enterprise.internal.build.preprocess.service.utils.MacrodefGeneratorFactory;
import com.ibm.team.enterprise.systemdefinition.common.ILanguageDefinition;
import com.ibm.team.enterprise.systemdefinition.service.IServerSideSystemDefinitionService;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.io.File;
import java.io.IOException;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

/**
 * <p>macrodefs.xml is an XML document that contains the macro definitions for each language definition
 * that needs to be built.
 */
public class MacroDefsGenerator extends EntepriseBuildDocGenerator {

	public static final String MACRO_DEFS_XML_PATH  = "team.enterprise.macroDefsXml";
	private static final String    MACRODEFS_PREFIX = "macrodefs"; //$NON-NLS-1$
	public static final String MACRODEFS_XML = "macrodefs.xml"; //$NON-NLS-1$
	private static final String	XML_EXTENSION = "xml"; //$NON-NLS-1$
	private static final String	DOT = "."; //$NON-NLS-1$
	public static final String OUTPUT_LIBRARY = "output.library"; //$NON-NLS-1$
	public static final String OUTPUT_NAME = "output.name"; //$NON-NLS-1$
	/**
	 * System definition service supplied by the constructor; this class only passes it on to the
	 * macrodef generator.
	 */
	private IServerSideSystemDefinitionService fSystemDefinitionService;
	
	/**
	 * constructor
	 * 
	 * @param analysisReport  analysis report required to generate this document
	 * @param sysDefService system definition service proxy
	 */
	public MacroDefsGenerator (IEnterpriseBuildAnalysisReport analysisReport,IServerSideSystemDefinitionService sysDefService) {
		super(analysisReport,MACRODEFS_XML,Messages.MacroDefsGenerator_MACRO_DEFS_FILE_LABEL );
		fSystemDefinitionService = sysDefService;
	}

	/**
	 * {@inheritDoc}
	 */
	public Document generateDocument() throws TeamRepositoryException {
		enter("generateDocument");
		try {
			// The factory is keyed by the platform enum's name; a null result means no generator
			// exists for that platform, and fDocument is then returned unchanged.
			IMacrodefGenerator macroDefGenerator = MacrodefGeneratorFactory.getInstance().getMacrodefGenerator(fAnalysisReport.getPlatform().name());
			if(macroDefGenerator != null){
				// Every setter runs before createMacroDef, so the generator has its whole
				// configuration before it builds anything.
				macroDefGenerator.setSysDefsToBuild(fAnalysisReport.getLangsToBuild());
				macroDefGenerator.setIsPreviewBuild(fAnalysisReport.isPreview());
				macroDefGenerator.setBuildProperties(fAnalysisReport.getManagedBuildProperties());
				macroDefGenerator.setBuildDefinitionId(fAnalysisReport.getBuildDefinition().getId());
				macroDefGenerator.setSystemDefinitionService(fSystemDefinitionService);
				macroDefGenerator.setOriginalBuildComponents(fAnalysisReport.getBuildComponents());
				macroDefGenerator.setIsPersonalDependencyBuild(fAnalysisReport.isPersonalBuild());
				// Boolean.valueOf gives true only for "true" in any letter case; a missing
				// property gives null, which yields false, and so does any other text such as
				// "yes".
				macroDefGenerator.setIsSkipMvsExec(Boolean.valueOf((String)fAnalysisReport.getManagedBuildProperties().get("team.enterprise.build.ant.skipMvsExec")));
				macroDefGenerator.setIsDependencyBasedBuild(fAnalysisReport.isDependencyBuild());

				
				// The languages passed here are the keys of the same map given to
				// setSysDefsToBuild, copied into an array sized to that key set.
				fDocument = macroDefGenerator.createMacroDef(fAnalysisReport.getLangsToBuild().keySet().toArray(new ILanguageDefinition[fAnalysisReport.getLangsToBuild().keySet().size()]));
			}
		} catch (Exception e) {
			// Catching Exception means that runtime failures thrown inside the platform generator
			// also come out as TeamRepositoryException with this message.
			throw new TeamRepositoryException(Messages.MacroDefsGenerator_3, e);
		}
		exit("generateDocument");
		
		return fDocument;
	}


	/**
	 * {@inheritDoc}
	 */
	public File createFile() throws TeamRepositoryException  {
		enter("createFile");
		Source source;
		Result result;
		try {
			// The name is built from the prefix and DOT plus XML_EXTENSION, giving macrodefs
			// followed by a generated part and .xml.
			fFile = File.createTempFile(MACRODEFS_PREFIX, DOT + XML_EXTENSION);
			source = new DOMSource(fDocument);
			result = new StreamResult(fFile.toURI().getPath());

			Transformer xformer = TransformerFactory.newInstance().newTransformer();
	        xformer.setOutputProperty(OutputKeys.INDENT, "yes"); //$NON-NLS-1$
	        xformer.setOutputProperty("{http://xml.apache.org/xalan}indent-amount", "3"); //$NON-NLS-1$ //$NON-NLS-2$	
	        xformer.transform(source,result);
	        
		} catch (TransformerException e) {
			throw new TeamRepositoryException(Messages.MacroDefsGenerator_9, e); 
		} catch (IOException e) {
			// Temp-file creation errors and transformation errors share one message.
			throw new TeamRepositoryException(Messages.MacroDefsGenerator_9, e); 
		}
		
		exit("createFile");
		return fFile;
	}

}
