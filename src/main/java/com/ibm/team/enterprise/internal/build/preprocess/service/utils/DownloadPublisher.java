package com.ibm.team.enterprise.internal.build.preprocess.service.utils;

import com.ibm.team.build.common.BuildItemFactory;
import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.common.model.IBuildResultContribution;
import com.ibm.team.build.common.model.IBuildResultHandle;
import com.ibm.team.build.internal.service.IInternalTeamBuildService;
import com.ibm.team.enterprise.internal.build.preprocess.service.nls.Messages;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.LineDelimiter;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.utils.HashCode;
import com.ibm.team.repository.service.IContentService;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.eclipse.osgi.util.NLS;

/**
 * Publishes local files, links and report entries as extended contributions on a build result. The
 * only per-instance state is the lock used while storing content.
 */
public class DownloadPublisher {

    /**
     * Publish a descriptor file to the repository and add it as a build result contribution to the
     * build result
     * 
     * @param resultHandle the build result for which to add the contribution
     * @param teamBuildService an reference to the team build service
     * @param contentService a reference to the content service
     * @param file the file to add to the repository
     * @param label the label of the contribution
     * @throws TeamRepositoryException
     * @throws IOException
     * @throws IllegalArgumentException
     */
    public void publishDownload(IBuildResultHandle resultHandle,
            IInternalTeamBuildService teamBuildService, IContentService contentService,
            File file, String label)
            throws IOException, IllegalArgumentException, TeamRepositoryException {
        // The stored file name defaults to the file's own base name; the absolute path is kept as
        // a separate property.
        this.publishDownload(resultHandle, teamBuildService, contentService, file, file.getName(),
                label);
    }

    /**
     * Publish a descriptor file to the repository and add it as a build result contribution to the
     * build result
     * 
     * @param resultHandle the build result for which to add the contribution
     * @param teamBuildService an reference to the team build service
     * @param contentService a reference to the content service
     * @param file the file to add to the repository
     * @param name the name of the file to add to the repository
     * @param label the label of the contribution
     * @throws TeamRepositoryException
     * @throws IOException
     * @throws IllegalArgumentException
     */
    public void publishDownload(IBuildResultHandle resultHandle, IInternalTeamBuildService teamBuildService,
            IContentService contentService, File file, String name, String label)
            throws IOException, IllegalArgumentException, TeamRepositoryException {
        // Create and add a contribution in the build result for the file.
        IBuildResultContribution contribution = BuildItemFactory
                .createBuildResultContribution();
        // Artifact contributions are what BuildResultUtil searches, matching on the FILE_NAME
        // property. The name given here is therefore the lookup key, e.g. "build.properties".
        contribution.setExtendedContributionTypeId(IBuildResultContribution.ARTIFACT_EXTENDED_CONTRIBUTION_ID);
        contribution.setImpactsPrimaryResult(false);
        contribution.setLabel(label);
        contribution.setExtendedContributionProperty(
                IBuildResultContribution.PROPERTY_NAME_FILE_PATH, file.getAbsolutePath());
        // Content is stored before the contribution is added, so a failed upload adds nothing to
        // the build result.
        contribution.setExtendedContributionData(storeContent(contentService, file));
        contribution.setExtendedContributionProperty(IBuildResultContribution.PROPERTY_NAME_FILE_NAME, name);
        teamBuildService.addBuildResultContributionsWithoutProcess(
                resultHandle, new IBuildResultContribution[] { contribution },
                IBuildResult.PROPERTIES_COMPLETE);
    }
    
    /**
     * Publish a link which points to the reports results 
     *
     */
    public void publishLink(IBuildResultHandle resultHandle, IInternalTeamBuildService teamBuildService,
            IContentService contentService, String url, String label)
            throws IOException, IllegalArgumentException, TeamRepositoryException {
        // Create and add a link contribution in the build result.
        IBuildResultContribution contribution = BuildItemFactory
                .createBuildResultContribution();
        // Link contributions are what fetchBuildMapFromBuildResult scans, reading the URL property
        // set below.
        contribution.setExtendedContributionTypeId(IBuildResultContribution.LINK_EXTENDED_CONTRIBUTION_ID);
        contribution.setImpactsPrimaryResult(false);
        contribution.setLabel(label);
        contribution.setExtendedContributionProperty(
                IBuildResultContribution.PROPERTY_NAME_URL, url);
        // Groups the link under the reports component heading.
        contribution.setComponentName(Messages.EXTERNAL_LINKS_REPORTS);
        teamBuildService.addBuildResultContributionsWithoutProcess(
                resultHandle, new IBuildResultContribution[] { contribution },
                IBuildResult.PROPERTIES_COMPLETE);
    }

    /**
     * The file is read twice: once to compute the hash and once to upload it. The hash and
     * file.length() must describe the same bytes, so the file must not change in between.
     */
    private IContent storeContent(IContentService contentService, File file) throws IOException, TeamRepositoryException {

        // Serializes uploads on this publisher instance only; separate instances are not
        // coordinated.
        synchronized (this) {
            FileInputStream fis = new FileInputStream(file);

            HashCode hashCode = HashCode.createHashCode(fis);
            fis.close();

            fis = new FileInputStream(file);
            IContent content;

            // Every file is stored as text/plain UTF-8 with no line-delimiter conversion, whatever
            // its actual content.
            content = contentService.storeContent3("text/plain", "UTF-8", //$NON-NLS-1$ //$NON-NLS-2$
                    LineDelimiter.LINE_DELIMITER_NONE, fis, file.length(), null, hashCode);

            fis.close();
            return content;
        }
    }
    
    /**
     * Attaches the Preview Build Report Build Result Contribution in the
     * Output Tab
     * 
     * @param resultHandle
     *            the build result for which to add the contribution
     * @param teamBuildService
     *            an reference to the team build service
     * @param contentService
     *            a reference to the content service
     * @param url
     *            the URL of the Preview Build's report
     * @param numOfProgramsToBuild
     *            total number of programs to be built
     * @throws TeamRepositoryException
     */
    public void publishBuildReportExtendedContribution(IBuildResultHandle resultHandle,
            IInternalTeamBuildService teamBuildService, IContentService contentService, 
            String url, int numOfProgramsToBuild) throws TeamRepositoryException {
        // Create and add a contribution in the build result to the new preview build report contribution
        IBuildResultContribution contribution = BuildItemFactory.createBuildResultContribution();
        // Anyone reading this contribution must query by this exact type id string.
        contribution.setExtendedContributionTypeId("com.ibm.team.enterprise.build.buildReport"); //$NON-NLS-1$
        contribution.setImpactsPrimaryResult(false);
        // The singular label is used only when exactly one program is built; zero uses the plural
        // form.
        String label = NLS.bind(numOfProgramsToBuild==1 ? Messages.PREVIEW_BUILD_REPORT_LABEL_1 : Messages.PREVIEW_BUILD_REPORT_LABEL, numOfProgramsToBuild);
        contribution.setLabel(label);
        contribution.setExtendedContributionProperty(IBuildResultContribution.PROPERTY_NAME_URL,
                url);
        
        teamBuildService.addBuildResultContributionsWithoutProcess(resultHandle,
                new IBuildResultContribution[] { contribution },
                IBuildResult.PROPERTIES_COMPLETE);
    }

}
