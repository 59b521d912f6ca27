package com.ibm.team.enterprise.service.sample.money.internal;

import com.ibm.team.build.common.BuildItemFactory;
import com.ibm.team.build.common.TeamBuildException;
import com.ibm.team.build.common.model.BuildStatus;
import com.ibm.team.build.common.model.CompileProblemType;
import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.common.model.IBuildResultContribution;
import com.ibm.team.build.common.model.ICompileContribution;
import com.ibm.team.build.common.model.ICompilePackage;
import com.ibm.team.build.common.model.ICompileProblem;
import com.ibm.team.build.common.model.ICompileSource;
import com.ibm.team.build.internal.common.ITeamBuildService;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.net.URL;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads a compile-results XML file and stores it as compile contributions, packages, sources and
 * problems through the team build service. Each zproject element yields its own contribution.
 */
public class CompilePublisher {

    // XML elements and attributes of published compile results
    private static final String ZPROJECT_ELEMENT       = "zproject"; //$NON-NLS-1$
    private static final String ZFOLDER_ELEMENT        = "zfolder"; //$NON-NLS-1$
    private static final String ZFILE_ELEMENT          = "zfile"; //$NON-NLS-1$
    private static final String PROBLEM_ELEMENT        = "problem"; //$NON-NLS-1$
    private static final String NAME_ATTRIBUTE         = "name"; //$NON-NLS-1$
    private static final String CLASS_COUNT_ATTRIBUTE  = "classCount"; //$NON-NLS-1$
    private static final String WARNING_COUNT_ATTRIBUTE = "warningCount"; //$NON-NLS-1$
    private static final String ERROR_COUNT_ATTRIBUTE  = "errorCount"; //$NON-NLS-1$
    private static final String LINE_ATTRIBUTE         = "line"; //$NON-NLS-1$
    private static final String MSG_ATTRIBUTE          = "msg"; //$NON-NLS-1$
    private static final String TYPE_ATTRIBUTE         = "type"; //$NON-NLS-1$
    
    /**
     * Read compiler results xml file and translate its nodes and attributes to the build toolkit model 
     * @param file points to the zos compiler xml file which tracks the number of compiled classes, and warnings or errors
     * @param buildResult containing the compiler results provided to it with the ITeamBuildService instance
     * @param teamBuildService The team build service which exposes the ability to store information in the build toolkit repository 
     * @throws IllegalArgumentException
     * @throws TeamRepositoryException
     */
    public static void publishCompileResults(URL file, IBuildResult buildResult, ITeamBuildService teamBuildService) throws IllegalArgumentException, TeamRepositoryException{
    
        // A null URL publishes nothing and raises no error.
        if (file != null) { 
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            Document document = null;
            try {
                // Do not resolve external entities or DTDs
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
                factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false); //$NON-NLS-1$
                factory.setXIncludeAware(false);
                factory.setExpandEntityReferences(false);
                document = factory.newDocumentBuilder().parse(file.openStream());
            } catch (Exception e) {
                // Any failure is wrapped, so callers only see TeamRepositoryException. This covers
                // a parser that rejects one of the features above, an unreadable stream and
                // malformed XML. Nothing has been saved at this point.
                throw new TeamRepositoryException(e);
            }
            
            // Iterate over all zProject nodes.
            NodeList zProjectNodes = document.getElementsByTagName(ZPROJECT_ELEMENT);   
            for(int i=0; i < zProjectNodes.getLength(); i++) {
                Node zProjectNode = zProjectNodes.item(i);
                if (zProjectNode.getNodeType() == Element.ELEMENT_NODE) {
                    Element zProjectElement = (Element) zProjectNode;
                    // Each zproject is saved in full before the next is read. A failure on a later
                    // zproject leaves the earlier ones already stored.
                    addZProjectContribution(zProjectElement, buildResult, teamBuildService);
                }        
            }
        }
    }
    
    /**
     * Translates the zProject XML element and attributes to build toolkit model
     * @param zProject XML element that is the top level compiler xml
     * @param buildResult The build result context that has been provided to the ITeamBuildService instance
     * @param teamBuildService The team build service instance
     * @throws TeamBuildException
     * @throws IllegalArgumentException
     * @throws TeamRepositoryException
     */
    private static void addZProjectContribution(final Element zProject, IBuildResult buildResult, ITeamBuildService teamBuildService) throws TeamBuildException, IllegalArgumentException, TeamRepositoryException {
        ICompileContribution compileContribution = BuildItemFactory.createCompileContribution();
        compileContribution.setBuildResult(buildResult);
        // A missing or non-numeric count attribute makes Integer.valueOf throw
        // NumberFormatException. That is an IllegalArgumentException and passes out of
        // publishCompileResults unwrapped. The counts are taken as given and are never checked
        // against the problem elements below.
        compileContribution.setClassCount(Integer.valueOf(zProject.getAttribute(CLASS_COUNT_ATTRIBUTE)));
        compileContribution.setWarningCount(Integer.valueOf(zProject.getAttribute(WARNING_COUNT_ATTRIBUTE)));
        compileContribution.setErrorCount(Integer.valueOf(zProject.getAttribute(ERROR_COUNT_ATTRIBUTE)));
      
        // this build result contribution represents the CompileContribution entry point in the top level Buildresult context
        IBuildResultContribution contribution = BuildItemFactory.createBuildResultContribution();
        contribution.setLabel(zProject.getAttribute(NAME_ATTRIBUTE));
        // The status is OK even when errorCount is above zero.
        contribution.setStatus(BuildStatus.OK);
        contribution.setImpactsPrimaryResult(true);
        contribution.setExtendedContribution(compileContribution);
        contribution.setExtendedContributionTypeId(ICompileContribution.EXTENDED_CONTRIBUTION_TYPE_ID);
    
        List<ICompilePackage> projectPackageContributions = compileContribution.getCompilePackages();
       
        // This compilePackage represents the reference to the top level zProject element in the compiler
        // In the Build Toolkit compile object model, a zProject is the top level element under the Compile contribution.
        // It contains an array of zfolder elements, and a summary of all of warnings, error feedback for the entire project.
        ICompilePackage projectPackage = BuildItemFactory.createCompilePackage();
        // The project is recorded twice: once in the contribution counts and once as a package of
        // type "project". Both take the same name and counts from the zproject element.
        projectPackage.setPackageName(zProject.getAttribute(NAME_ATTRIBUTE));
        projectPackage.setPackageType("project"); //$NON-NLS-1$
        projectPackage.setBuildResult(buildResult);
        projectPackage.setClassCount(Integer.valueOf(zProject.getAttribute(CLASS_COUNT_ATTRIBUTE)));
        projectPackage.setWarningCount(Integer.valueOf(zProject.getAttribute(WARNING_COUNT_ATTRIBUTE)));
        projectPackage.setErrorCount(Integer.valueOf(zProject.getAttribute(ERROR_COUNT_ATTRIBUTE)));
        
        projectPackageContributions.add(projectPackage);    
     
        // For each child folder of this top level node, add a representation to the project package subcompilePackages array to reflect it's own subfolders and summary information.
        NodeList zProjectFolderNodes = zProject.getElementsByTagName(ZFOLDER_ELEMENT);
        for (int i=0; i < zProjectFolderNodes.getLength(); i++){
            Node zFolderNode = zProjectFolderNodes.item(i);
            if (zFolderNode.getNodeType() == Element.ELEMENT_NODE){
                Element zFolderElement = (Element) zFolderNode;
                addZFolder(zFolderElement, projectPackage, buildResult, teamBuildService);    
            }
        }
        // Save all of the Compile Packages and children links.
        for (Object zProjectCompilePackage : compileContribution.getCompilePackages()) {
            saveCompilePackage((ICompilePackage) zProjectCompilePackage, teamBuildService);
        }
           
        // Save the top level compile contribution. This saves the information and children information in the build toolkit repository
        teamBuildService.save(compileContribution);
           
        // Must still add a BuildResultContribution for our CompileContribution. This line takes the build result context provided to it, adds the build result contribution, and makes the appropriate updates
        teamBuildService.addBuildResultContributions(buildResult, new IBuildResultContribution[] { contribution }, IBuildResult.PROPERTIES_COMPLETE);   
    }
    
    /**
     * Translates the zFolder XML element and attributes to build toolkit model
     * @param zFolder XML element that represents the actual subfolder
     * @param zProjectCompilePackage The compilePackage representation of the top level compiler summary of type "project"
     * @param buildResult The build result context that has been provided to the ITeamBuildService instance
     * @param teamBuildService The team build service instance
     */
    private static void addZFolder(final Element zFolder, ICompilePackage zProjectCompilePackage, IBuildResult buildResult, ITeamBuildService teamBuildService){    
        // Folder packages go under the project package's sub-packages, not into the contribution's
        // top-level package list.
        List<ICompilePackage> zFolderContribution = zProjectCompilePackage.getSubCompilePackages();
                  
        // this compile contribution represents the reference to the top level zFolder element in the compiler
        // In the Build toolkit model, each folder can contain an array of children folders, zfile elements with their XML problem entry errors or warnings
        ICompilePackage zFolderCompilePackage = BuildItemFactory.createCompilePackage();
        zFolderCompilePackage.setPackageName(zFolder.getAttribute(NAME_ATTRIBUTE));
        zFolderCompilePackage.setPackageType("folder"); //$NON-NLS-1$
        zFolderCompilePackage.setBuildResult(buildResult); // set the accompanying buildResult context reference for mutual discovery
        zFolderCompilePackage.setClassCount(Integer.valueOf(zFolder.getAttribute(CLASS_COUNT_ATTRIBUTE)));
        zFolderCompilePackage.setWarningCount(Integer.valueOf(zFolder.getAttribute(WARNING_COUNT_ATTRIBUTE)));
        zFolderCompilePackage.setErrorCount(Integer.valueOf(zFolder.getAttribute(ERROR_COUNT_ATTRIBUTE)));
        zFolderContribution.add(zFolderCompilePackage);
    
        // Iterate on all the zFiles beneath the current zFolder and add their compile sources to the current folder package entry 
        NodeList zFileList = zFolder.getElementsByTagName(ZFILE_ELEMENT);
        for (int i=0; i < zFileList.getLength(); i++){
            Node zFileNode = zFileList.item(i);
            if (zFileNode.getNodeType() == Element.ELEMENT_NODE){
                Element zFileElement = (Element) zFileNode;
                addZFile(zFileElement,zFolderCompilePackage, buildResult, teamBuildService);
            }        
        }
    }
    
    /**
     * Translates the zFile XML element and attributes to build toolkit model
     * @param zFile XML element that represents the actual source file
     * @param zFolderCompilePackage The compilePackage representation of the compiler summary subfolder of type "folder"
     * @param buildResult The build result context that has been provided to the ITeamBuildService instance
     * @param teamBuildService The team build service instance
     */
    private static void addZFile(final Element zFile, ICompilePackage zFolderCompilePackage, IBuildResult buildResult, ITeamBuildService teamBuildService){  
        // Add source code level information to the currently visited folder representation in the repository. Problems along with line numbers etc. will be attached to problem entry XML in the next step.
        ICompileSource compileSource = BuildItemFactory.createCompileSource();
        compileSource.setSourceName(zFile.getAttribute(NAME_ATTRIBUTE));
        // The file name is used both as source name and source path. A zfile has no classCount, so
        // none is read.
        compileSource.setSourcePath(zFile.getAttribute(NAME_ATTRIBUTE));
        compileSource.setWarningCount(Integer.valueOf((zFile.getAttribute(WARNING_COUNT_ATTRIBUTE))));
        compileSource.setErrorCount(Integer.valueOf(zFile.getAttribute(ERROR_COUNT_ATTRIBUTE)));
        zFolderCompilePackage.getCompileSources().add(compileSource);
                
        // Iterate on all the child entries below this file and add them as problem entries below the currently visited source file element in the repository 
        NodeList zProblemList = zFile.getElementsByTagName(PROBLEM_ELEMENT);
        for (int i=0; i < zProblemList.getLength(); i++){
            Node zProblemNode = zProblemList.item(i);
            if (zProblemNode.getNodeType() == Element.ELEMENT_NODE){
                Element zFileProblemElement = (Element) zProblemNode;
                addProblem(zFileProblemElement,compileSource, buildResult, teamBuildService);
            }        
        }
    }
        
        
    /**
     * Appends the zFile problem XML element and attributes to build toolkit model
     * @param problem XML element that represents an available problem entry for a particular source file
     * @param compileSource compileSource where the problem XML can be appended to
     * @param buildResult The build result context that has been provided to the ITeamBuildService instance
     * @param teamBuildService The team build service instance
     */
    private static void addProblem(final Element problem, ICompileSource compileSource, IBuildResult buildResult, ITeamBuildService teamBuildService){    
        ICompileProblem compileProblem = BuildItemFactory.createCompileProblem();
        // A missing or non-numeric line attribute throws NumberFormatException, as the counts do.
        compileProblem.setLineNumber(Integer.valueOf(problem.getAttribute(LINE_ATTRIBUTE)));
        compileProblem.setMessageText(problem.getAttribute(MSG_ATTRIBUTE));
        // Only a type matching CompileProblemType.ERROR is filed as an error. Any other type value
        // is filed as a warning.
        if (problem.getAttribute(TYPE_ATTRIBUTE).equals(CompileProblemType.ERROR)){
            compileSource.getErrors().add(compileProblem);
        }
        else{
            compileSource.getWarnings().add(compileProblem);
        }
    }
        
    /**
     * Post-order recursion: every sub-package is saved before the package that contains it. For
     * project P with folders F1 and F2, the save order is F1, F2, P.
     */
    private static void saveCompilePackage(final ICompilePackage compilePackage, final ITeamBuildService teamBuildService) throws TeamBuildException,
            IllegalArgumentException, TeamRepositoryException {
        for (final Object subCompilePackage : compilePackage.getSubCompilePackages()) {
            saveCompilePackage((ICompilePackage) subCompilePackage, teamBuildService);
        }
        teamBuildService.save(compilePackage);
    }
}
