/*
 * Builds an in-memory tree of compile results and publishes it to a build result on a team
 * repository. The tree is a compile contribution holding a top-level package, nested "folder"
 * packages, and per-file sources that carry error and warning problems. createProject or
 * createPlaceHolderCompilePackage starts a tree and appends a wrapping build result contribution
 * to the caller's collection; addCompilePackage, createSourceFile, the add*ToSource methods and
 * updateCompilePackageCounts fill it in. publishBuildResultContributions rolls package counts up,
 * saves the packages and attaches the contributions. publishCompileContributionsXml writes the
 * same tree to an XML file and publishes that file as an artifact, while getTeamRepository
 * supplies a logged-in repository for both.
 */
package com.ibm.team.enterprise.build.ant;

import com.ibm.team.build.client.ClientFactory;
import com.ibm.team.build.common.BuildItemFactory;
import com.ibm.team.build.common.model.BuildStatus;
import com.ibm.team.build.common.model.CompileProblemType;
import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.common.model.IBuildResultContribution;
import com.ibm.team.build.common.model.IBuildResultHandle;
import com.ibm.team.build.common.model.ICompileContribution;
import com.ibm.team.build.common.model.ICompilePackage;
import com.ibm.team.build.common.model.ICompileProblem;
import com.ibm.team.build.common.model.ICompileSource;
import com.ibm.team.build.internal.PasswordHelper;
import com.ibm.team.build.internal.client.ProxyHelper;
import com.ibm.team.build.internal.publishing.ContentPublisher;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.TeamPlatform;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collection;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.tools.ant.BuildEvent;
import org.apache.tools.ant.BuildException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Static utility class for producing and publishing compilation contributions and problems.
 */
public class CompileContributionUtility {

    private static final String UTF_8 = "UTF-8"; //$NON-NLS-1$
    private static final String TEXT_XML = "text/xml"; //$NON-NLS-1$
    private static final String YES = "yes"; //$NON-NLS-1$
    /**
     * Transformer output property key for indentation width; paired with THREE it requests
     * three-space indenting in publishCompileContributionsXml.
     */
    private static final String INDENT_AMOUNT = "{http://xml.apache.org/xalan}indent-amount"; //$NON-NLS-1$
    private static final String THREE = "3"; //$NON-NLS-1$

    /**
     * The counts come only from the arguments and are not tied to problems added later with
     * addErrorToSource or addWarningToSource, so callers keep them in step. The source is not
     * attached to any package here; the XML export reads sources from each folder package's source
     * list.
     */
    public static ICompileSource createSourceFile(String filename, String path, int errors,
            int warnings) {
        ICompileSource compileSource = BuildItemFactory.createCompileSource();
        compileSource.setSourceName(filename);
        compileSource.setSourcePath(path);
        compileSource.setWarningCount(warnings);
        compileSource.setErrorCount(errors);
        return compileSource;
    }

    /**
     * Appends to the list returned by getErrors, so the problem is stored only if that list is the
     * source's live list; the source's error count is left unchanged.
     */
    public static void addErrorToSource(ICompileSource sourceFile, int lineNumber, String msg) {
        ICompileProblem errorObject = BuildItemFactory.createCompileProblem();
        errorObject.setLineNumber(lineNumber);
        errorObject.setMessageText(msg);
        List<ICompileProblem> compileProblems = sourceFile.getErrors();
        compileProblems.add(errorObject);
    }

    /**
     * Same as addErrorToSource but targets the warnings list; the warning count is not incremented
     * here.
     */
    public static void addWarningToSource(ICompileSource sourceFile, int lineNumber, String msg) {
        ICompileProblem warningObject = BuildItemFactory.createCompileProblem();
        warningObject.setLineNumber(lineNumber);
        warningObject.setMessageText(msg);
        List<ICompileProblem> compileProblems = sourceFile.getWarnings();
        compileProblems.add(warningObject);
    }

    /**
     * Creates a contribution holding one package of type "project" named after the label, wraps it
     * in a build result contribution marked as impacting the primary result, and appends the
     * wrapper to contributions. The returned object is the same one the publish methods later
     * reach through getExtendedContribution.
     */
    public static ICompileContribution createProject(String compileContributionLabel,
            IBuildResultHandle buildResult, Collection<IBuildResultContribution> contributions) {
        ICompileContribution compileContribution = BuildItemFactory.createCompileContribution();
        compileContribution.setBuildResult(buildResult);
        List<ICompilePackage> compilePackageList = compileContribution.getCompilePackages();
        ICompilePackage compilePackage = BuildItemFactory.createCompilePackage();
        compilePackage.setPackageName(compileContributionLabel);
        compilePackage.setPackageType("project"); //$NON-NLS-1$
        compilePackage.setBuildResult(buildResult);
        compilePackageList.add(compilePackage);
        IBuildResultContribution buildResultContribution = BuildItemFactory
                .createBuildResultContribution();
        buildResultContribution.setLabel(compileContributionLabel);
        buildResultContribution.setImpactsPrimaryResult(true);
        buildResultContribution.setExtendedContribution(compileContribution);
        buildResultContribution
                .setExtendedContributionTypeId(ICompileContribution.EXTENDED_CONTRIBUTION_TYPE_ID);
        contributions.add(buildResultContribution);
        return compileContribution;
    }

    /**
     * Creates a child package of type "folder" under the given package and returns it so callers
     * can add sources or deeper folders to it.
     */
    public static ICompilePackage addCompilePackage(ICompilePackage compilePackage,
            String compilePackageLabel, IBuildResultHandle buildResult) {
        List<ICompilePackage> subPackages = compilePackage.getSubCompilePackages();
        ICompilePackage subCompilePackage = BuildItemFactory.createCompilePackage();
        subCompilePackage.setPackageName(compilePackageLabel);
        subCompilePackage.setPackageType("folder"); //$NON-NLS-1$
        subCompilePackage.setBuildResult(buildResult);
        subPackages.add(subCompilePackage);
        return subCompilePackage;
    }

    /**
     * Adds onto the existing counts and counts one class per call. For example, a package at 2
     * errors, 1 warning and 3 classes, called with errors 1 and warnings 0, ends at 3 errors, 1
     * warning and 4 classes.
     */
    public static void updateCompilePackageCounts(ICompilePackage compilePackage, int errors,
            int warnings) {
        compilePackage.setErrorCount(compilePackage.getErrorCount() + errors);
        compilePackage.setWarningCount(compilePackage.getWarningCount() + warnings);
        compilePackage.setClassCount(compilePackage.getClassCount() + 1);
    }

    /**
     * Only when the passed repository is null is a new unmanaged repository created and
     * configured. Because the parameter is a local copy, callers must keep the returned reference
     * to reuse it. An existing repository is returned as is after a login check.
     */
    public static ITeamRepository getTeamRepository(ITeamRepository fTeamRepository,
            final BuildEvent event, final String user, final String pwd, String repositoryAddress) throws TeamRepositoryException, FileNotFoundException, IOException {
        if (fTeamRepository == null) {
        	fTeamRepository = TeamPlatform.getTeamRepositoryService().getUnmanagedRepository(repositoryAddress);
            final String userId = user;
            final String password =  pwd;
            // The handler answers each login challenge with the captured user and password.
            fTeamRepository.registerLoginHandler(new ITeamRepository.ILoginHandler() {
            
                @Override
                public ILoginInfo challenge(ITeamRepository repository) { 

                    return new ILoginInfo() {
                        @Override
                        public String getUserId() {
                            return userId;
                        }

                        @Override
                        public String getPassword() {
                        	return password;
                        }
                    };
                }

            });
            // A proxy is configured only when ProxyHelper reports a host for the address, and it
            // reuses the repository credentials.
            String host = ProxyHelper.getProxyHost(repositoryAddress);
            if (host != null) {
                int port = ProxyHelper.getProxyPort(repositoryAddress);
                String proxyType = ProxyHelper.getProxyType(repositoryAddress);
                fTeamRepository.setProxy(host, proxyType, port, userId, password);
            }
        }
        // Login is skipped when a session is already active, so repeated calls with the same
        // repository are cheap.
        if (!fTeamRepository.loggedIn()) {
        	fTeamRepository.login(getProgressMonitor());
        }
        return fTeamRepository;
    }


    /**
     * Returns null when the file does not exist, leaving the caller to decide what a missing
     * password means. pwdFile must be non-null, since File's constructor rejects null.
     */
    public static String getProvidedPassword(BuildEvent event, String pwdFile) throws TeamRepositoryException, FileNotFoundException, IOException {
    	File passwordFile = new File(pwdFile);
        if (passwordFile != null && passwordFile.exists()) {
            try {
                // Any decryption failure is rethrown as a TeamRepositoryException wrapping the
                // cause.
                return decryptPassword(passwordFile);
            } catch (Exception e) {
                // cant decrypt throw nice error message 
                throw new TeamRepositoryException(e);
            }
        }
        return null;
    }

    public static String decryptPassword(File passwordFile) throws Exception {
        return PasswordHelper.getPassword(passwordFile);
    }

    /**
     * Each call returns a new monitor that reports nothing and is never cancelled.
     */
    public static IProgressMonitor getProgressMonitor() {
        return new NullProgressMonitor();
    }

    /**
     * Only top-level packages are summed; sub-package counts are not read here. Sums are added
     * onto the contribution's current counts, so a fresh contribution with packages of 2 and 3
     * errors ends at 5.
     */
    public static void publishBuildResultContributions(IBuildResult buildResult,
            ITeamRepository teamRepository, Collection<IBuildResultContribution> contributions)
            throws TeamRepositoryException {
        IProgressMonitor monitor = getProgressMonitor();

        //first adjust the counts for the totals
        for (IBuildResultContribution contribution : contributions) {
            // The cast expects every contribution in the collection to carry an
            // ICompileContribution, as both creator methods here produce; any other type would
            // raise ClassCastException.
            ICompileContribution compileContribution = (ICompileContribution) contribution
                    .getExtendedContribution();
            for (ICompilePackage compilePackage : compileContribution.getCompilePackages()) {
                compileContribution.setClassCount(compileContribution.getClassCount()
                        + compilePackage.getClassCount());
                compileContribution.setErrorCount(compileContribution.getErrorCount()
                        + compilePackage.getErrorCount());
                compileContribution.setWarningCount(compileContribution.getWarningCount()
                        + compilePackage.getWarningCount());
                // Each package tree is saved before its owning contribution, which is saved before
                // the batch attach below.
                saveCompilePackage(compilePackage, teamRepository, getProgressMonitor());
            }
            // Only errors mark the contribution as ERROR; warnings alone leave its status as it
            // was.
            if (compileContribution.getErrorCount() > 0) {
                contribution.setStatus(BuildStatus.ERROR);
            }
            // This save happens after the loop so the stored contribution carries the final summed
            // counts.
            ClientFactory.getTeamBuildClient(teamRepository).save(compileContribution, monitor);
        }
        // All contributions are attached to the build result in one call, after every package and
        // contribution has been saved.
        ClientFactory
                .getTeamBuildClient(teamRepository)
                .addBuildResultContributions(buildResult,
                        contributions.toArray(new IBuildResultContribution[contributions.size()]),
                        monitor);
    }

    /**
     * Writes compiler > zproject > zfolder > zfile > problem. Only two package levels are walked:
     * folders nested inside folders are not written, and sources placed directly on a top-level
     * package are not written.
     */
    public static void publishCompileContributionsXml(File file, IBuildResult buildResult,
            ITeamRepository teamRepository, Collection<IBuildResultContribution> contributions)
            throws Exception {

        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        Document doc = factory.newDocumentBuilder().newDocument();
        Element rootElement = doc.createElement("compiler"); //$NON-NLS-1$
        doc.appendChild(rootElement);

        for (IBuildResultContribution contribution : contributions) {
            ICompileContribution compileContribution = (ICompileContribution) contribution
                    .getExtendedContribution();

            for (ICompilePackage compilePackage : compileContribution.getCompilePackages()) {
                // Every top-level package becomes a zproject element, including placeholder
                // packages typed "folder".
                Element projectElement = doc.createElement("zproject"); //$NON-NLS-1$
                rootElement.appendChild(projectElement);
                projectElement.setAttribute("name", compilePackage.getPackageName()); //$NON-NLS-1$
                projectElement.setAttribute("classCount", Integer.toString(compilePackage //$NON-NLS-1$
                        .getClassCount()));
                projectElement.setAttribute("errorCount", Integer.toString(compilePackage //$NON-NLS-1$
                        .getErrorCount()));
                projectElement.setAttribute("warningCount", Integer.toString(compilePackage //$NON-NLS-1$
                        .getWarningCount()));

                for (ICompilePackage folder : compilePackage.getSubCompilePackages()) {
                    Element folderElement = doc.createElement("zfolder"); //$NON-NLS-1$
                    projectElement.appendChild(folderElement);
                    folderElement.setAttribute("name", folder.getPackageName()); //$NON-NLS-1$
                    folderElement.setAttribute("classCount", Integer.toString(folder //$NON-NLS-1$
                            .getClassCount()));
                    folderElement.setAttribute("errorCount", Integer.toString(folder //$NON-NLS-1$
                            .getErrorCount()));
                    folderElement.setAttribute("warningCount", Integer.toString(folder //$NON-NLS-1$
                            .getWarningCount()));

                    for (ICompileSource source : folder.getCompileSources()) {
                        Element sourceElement = doc.createElement("zfile"); //$NON-NLS-1$
                        folderElement.appendChild(sourceElement);
                        sourceElement.setAttribute("name", source.getSourceName()); //$NON-NLS-1$
                        sourceElement.setAttribute("errorCount", Integer.toString(source //$NON-NLS-1$
                                .getErrorCount()));
                        sourceElement.setAttribute("warningCount", Integer.toString(source //$NON-NLS-1$
                                .getWarningCount()));

                        // Errors are written before warnings for each file, each tagged by the
                        // problem type's string form.
                        for (ICompileProblem problem : source.getErrors()) {
                            Element problemElement = doc.createElement("problem"); //$NON-NLS-1$
                            sourceElement.appendChild(problemElement);
                            problemElement.setAttribute("msg", problem.getMessageText()); //$NON-NLS-1$
                            problemElement.setAttribute("line", Integer.toString(problem //$NON-NLS-1$
                                    .getLineNumber()));
                            problemElement.setAttribute("type", CompileProblemType.ERROR //$NON-NLS-1$
                                    .toString());
                        }

                        for (ICompileProblem problem : source.getWarnings()) {
                            Element problemElement = doc.createElement("problem"); //$NON-NLS-1$
                            sourceElement.appendChild(problemElement);
                            problemElement.setAttribute("msg", problem.getMessageText()); //$NON-NLS-1$
                            problemElement.setAttribute("line", Integer.toString(problem //$NON-NLS-1$
                                    .getLineNumber()));
                            problemElement.setAttribute("type", CompileProblemType.WARNING //$NON-NLS-1$
                                    .toString());
                        }
                    }
                }
            }
        }
        // Set up the Transformer.
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        // Indenting makes the file human-readable; the content is the same without it.
        transformer.setOutputProperty(OutputKeys.INDENT, YES);
        transformer.setOutputProperty(INDENT_AMOUNT, THREE);

        // create a byte array output stream to hold the XML
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // the Transformer understands StreamResults, so wrap baos
        StreamResult result = new StreamResult(baos);

        // the Transformer understands DOMSources, so wrap the dom Document
        DOMSource source = new DOMSource(doc);

        // use the transformer to transform the DOMSource to the StreamResult
        transformer.transform(source, result);

        // we've written to baos, now
        // we need to flush it and get the string representation
        baos.flush();
        // The transformer's default XML encoding is UTF-8, so decoding the buffer as UTF-8 matches
        // it before the string is re-encoded for the file.
        String s = baos.toString(UTF_8);
        baos.close();

        // write to the destination file
        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
        // FileOutputStream replaces any existing content of the target file.
        bos.write(s.getBytes(UTF_8));
        bos.flush();
        bos.close();

        // Publish the file to the build result

        publishFile(file, buildResult, teamRepository, "Compilation contribution XML"); //$NON-NLS-1$			

    }

    /**
     * Publishes the file as an artifact contribution with text/xml content type and UTF-8
     * encoding. A null result from the publisher becomes a BuildException so the Ant build fails.
     */
    private static void publishFile(File file, IBuildResult buildResult,
            ITeamRepository teamRepository, String label) throws TeamRepositoryException {

        // The status round-trips through name() and valueOf, so the published status is
        // BuildStatus.OK.
        String contributionStatus = BuildStatus.OK.name();
        ContentPublisher filePublisher = new ContentPublisher(
                IBuildResultContribution.ARTIFACT_EXTENDED_CONTRIBUTION_ID, file.getAbsolutePath(),
                label, TEXT_XML, UTF_8);
        IBuildResultContribution contribution = filePublisher.publish(buildResult,
                BuildStatus.valueOf(contributionStatus), teamRepository);

        if (contribution == null) {
            throw new BuildException("LinkPublisher failed (contribution == null)"); //$NON-NLS-1$
        }
    }

    /**
     * Recurses depth-first, saving every descendant before its parent, so a parent is stored only
     * after all packages below it.
     */
    private static void saveCompilePackage(ICompilePackage compilePackage,
            ITeamRepository teamRepository, IProgressMonitor monitor) throws TeamRepositoryException {
        for (ICompilePackage compPackage : compilePackage.getSubCompilePackages()) {
            saveCompilePackage(compPackage, teamRepository, monitor);
        }
        ClientFactory.getTeamBuildClient(teamRepository).save(compilePackage, monitor);
    }

    /**
     * Like createProject, but the single package is typed "folder" and nothing is placed in it. It
     * still gets a wrapper contribution in the collection, so it is counted, saved and exported
     * like any other tree.
     */
    public static ICompileContribution createPlaceHolderCompilePackage(String name,
            IBuildResultHandle buildResult, Collection<IBuildResultContribution> contributions) {
        ICompileContribution compileContribution = BuildItemFactory.createCompileContribution();
        compileContribution.setBuildResult(buildResult);
        
        ICompilePackage compilePackage = BuildItemFactory.createCompilePackage();
        compilePackage.setPackageName(name);
        compilePackage.setPackageType("folder"); //$NON-NLS-1$
        compilePackage.setBuildResult(buildResult);

        compileContribution.getCompilePackages().add(compilePackage);
        
        IBuildResultContribution buildResultContribution = BuildItemFactory.createBuildResultContribution();
        buildResultContribution.setLabel(name);

        buildResultContribution.setImpactsPrimaryResult(true);
        buildResultContribution.setExtendedContribution(compileContribution);
        buildResultContribution.setExtendedContributionTypeId(ICompileContribution.EXTENDED_CONTRIBUTION_TYPE_ID);
        contributions.add(buildResultContribution);
        return compileContribution;
    }
    
}
