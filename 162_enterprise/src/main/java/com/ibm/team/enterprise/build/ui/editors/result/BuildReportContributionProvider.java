/*
 * Adds the build report entry to a build result editor. It reads the report contribution's label
 * as the summary text, works out total and failed file counts, and finds the build report, failed
 * build report and build properties among the artifact contributions.
 * initializeContributionProvider must run first, because the summary link and the page both depend
 * on the fields it fills. When the build is completed and at least one report file was found, the
 * summary becomes a link to the report page, and getBuildResultPage builds that page from the
 * collected values.
 */
package com.ibm.team.enterprise.build.ui.editors.result;

import com.ibm.team.build.common.model.BuildState;
import com.ibm.team.build.common.model.BuildStatus;
import com.ibm.team.build.common.model.IBuildProperty;
import com.ibm.team.build.common.model.IBuildRequest;
import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.common.model.IBuildResultContribution;
import com.ibm.team.build.ui.editors.result.AbstractBuildResultContributionProvider;
import com.ibm.team.build.ui.editors.result.AbstractBuildResultPage;
import com.ibm.team.build.ui.editors.result.IBuildResultContext;
import com.ibm.team.enterprise.build.common.IBuildConstants;
import com.ibm.team.enterprise.internal.build.ui.nls.Messages;
import com.ibm.team.enterprise.internal.build.ui.utils.BuildReportUtil;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IContent;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Properties;
import java.util.regex.Matcher;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.ui.forms.editor.FormEditor;

/**
 * Contributes the build report summary and page to the build result editor.
 */
public class BuildReportContributionProvider extends AbstractBuildResultContributionProvider  {

	private IBuildResultContribution[] fContributions;
	
	private static final String ZERO_LENGTH_STRING = "";//$NON-NLS-1$
	
	private String label = ZERO_LENGTH_STRING; 
	
	private IContent fBuildReportContent = null;
	private IContent fFailedBuildReportContent = null;
	private ITeamRepository fTeamRepository = null;
	/**
	 * Counts start at -1, meaning unknown, and stay that way when no number can be read.
	 */
	private int fTotalBuildFiles = -1;
	private int fFailedBuildFiles = -1;
	private String fBuildDefUUID = null;
	private boolean fIsPreview = false;  //whether it is a preview build
	private boolean fIsPersonal = false; //whether it is a personal build
	private boolean isZos = false;
	private String fResourcePrefix = null;
	
	public BuildReportContributionProvider(FormEditor buildEditor, String contributionId, IBuildResultContext buildResultContext) {
		super(buildEditor, contributionId, buildResultContext);
		// The repository is used later to download the build properties, and it is handed to the
		// report page.
		this.fTeamRepository = buildResultContext.getTeamRepository();
	}
	
	
	/**
	 * Create the artifact extension contribution with given id.
	 * 
	 * @see com.ibm.team.build.ui.editors.result.AbstractBuildResultContributionProvider#getExtendedContributionIds()
	 */
	public String[] getExtendedContributionIds(){
	    return new String[] {"com.ibm.team.enterprise.build.buildReport"}; //$NON-NLS-1$
	}
	
	/**
	 * Reads the build report contributions and the build properties of the build result.
	 */
	public void initializeContributionProvider(IProgressMonitor monitor)
		throws Exception {
		
		// With no contribution the method returns early. The label stays empty and the counts stay
		// at -1, so isSummaryLink later returns false.
		fContributions = getContributions(); 
		if (fContributions == null || fContributions.length <= 0) 
		    return;
		// Only the first contribution supplies the label and the counts; any others are ignored.
		IBuildResultContribution contribution = fContributions[0];
		label = contribution.getLabel();
		// The total is reset to -1 here so that label parsing takes the first number it finds as
		// the total.
		fTotalBuildFiles = -1;
		if (label != null) {
		    setTotalAndFailedBuildFiles(contribution);
		}
		fBuildDefUUID = getBuildResultContext().getBuildResultRecord().getBuildDefinition().getItemId().getUuidValue();
		fIsPersonal = getBuildResultContext().getBuildResult().isPersonalBuild();
		IBuildResultContribution[] tmpContributions = getBuildResultContext().getBuildResultContributions(
		        new String[] {IBuildResultContribution.ARTIFACT_EXTENDED_CONTRIBUTION_ID});
		if(tmpContributions.length > 0){
		    // Each artifact is recognised by its file name. If the same name occurs more than
		    // once, the later artifact replaces the earlier one.
		    for(IBuildResultContribution contributionTmp: tmpContributions){
		        String fileName = contributionTmp.getExtendedContributionProperty(IBuildResultContribution.PROPERTY_NAME_FILE_NAME);		            
		        if("buildReport.xml".equals(fileName)){ //$NON-NLS-1$
		            fBuildReportContent = contributionTmp.getExtendedContributionData();
		        }else if("build.properties".equals(contributionTmp.getExtendedContributionProperty(IBuildResultContribution.PROPERTY_NAME_FILE_NAME))){ //$NON-NLS-1$
		            IContent tmpContent = contributionTmp.getExtendedContributionData();
		            
		            ByteArrayOutputStream tmpBuf = new ByteArrayOutputStream();
		            // The whole properties file is downloaded into memory before it is parsed.
		            fTeamRepository.contentManager().retrieveContent(tmpContent, tmpBuf, null );
		            
		            Properties properties = new Properties();
		            ByteArrayInputStream input = new ByteArrayInputStream(tmpBuf.toByteArray());
                    properties.load(input);
                    tmpBuf.close();
                    Object previewBuildObj = properties.get("team.enterprise.build.dependency.previewBuild"); //$NON-NLS-1$
                    if(previewBuildObj != null){
                        // The preview flag comes from the stored build properties. Boolean.valueOf
                        // gives true only for "true", ignoring case, and false for anything else.
                        fIsPreview = Boolean.valueOf(previewBuildObj.toString());
                    }
                    Object prefixObj = properties.get("team.enterprise.scm.resourcePrefix"); //$NON-NLS-1$
                    if(prefixObj != null){
                        fResourcePrefix = String.valueOf(prefixObj.toString());
                    }
		            
		            Object obj =  properties.get("com.ibm.team.build.internal.template.id"); //$NON-NLS-1$
		            if (obj != null) {
		                String templetID = obj.toString();
		                if (templetID != null) {
		                    // Either of these two template ids sets isZos. Any other id, or a
		                    // missing one, leaves it false.
		                    if ("com.ibm.team.enterprise.zos.build.dependency.template".equals(templetID) ||  //$NON-NLS-1$
		                            "com.ibm.teamz.build.antz".equals(templetID)) { //$NON-NLS-1$
		                        isZos = true;
		                    }
		                }
		            }
		        }else if("failedBuildReport.xml".equals(fileName)){ //$NON-NLS-1$
		            fFailedBuildReportContent = contributionTmp.getExtendedContributionData();
		        }
		    }
		}
	}
	
    private void setTotalAndFailedBuildFiles(IBuildResultContribution contribution) {
        boolean preview = false;
        
        // The preview setting here comes from the start request's definition instance, not from
        // the build properties read in initializeContributionProvider.
        IBuildRequest request = getStartRequest(getBuildResultContext().getBuildResultRecord().getBuildRequests());
        if (request != null) {
            IBuildProperty property = request.getBuildDefinitionInstance().getProperty("team.enterprise.build.dependency.previewBuild"); //$NON-NLS-1$
            if (property != null) {
                preview = Boolean.parseBoolean(property.getValue());
            }
        }
        
        String total = contribution.getExtendedContributionProperty(IBuildResultContribution.PROPERTY_NAME_FILE_SIZE);
        String failed = contribution.getExtendedContributionProperty(IBuildConstants.PROPERTY_NAME_FILE_FAILED);
        // The label is parsed when the build is a preview, or when the contribution carries
        // neither count property.
        if (preview || (total == null && failed == null && label != null)) {
            // the label holds the total count first and the failed count second
            Matcher paraMatch = BuildReportUtil.getMatcher(label, "([0-9]+)"); //$NON-NLS-1$
            String numStr = null;
            // Every run of digits is found, but only the first two can fill the counts. For the
            // label "Built 12 files, 3 failed", total becomes 12 and failed becomes 3 if it was
            // still -1. Any later numbers are ignored.
            while (paraMatch.find()) {
                numStr = paraMatch.group(1);
                if (numStr != null && (!numStr.isEmpty())) {
                    if (-1 == fTotalBuildFiles) {
                        fTotalBuildFiles = Integer.valueOf(numStr.trim());
                    } else if (-1 == fFailedBuildFiles) {
                        fFailedBuildFiles = Integer.valueOf(numStr.trim());
                    }
                }
            }
        } else {
            // Each count is parsed on its own. Text that is not an integer is logged and leaves
            // that count at its previous value.
            if (total != null) {
                try {
                    fTotalBuildFiles = Integer.parseInt(total);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (failed != null) {
                try {
                    fFailedBuildFiles = Integer.parseInt(failed);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
    
    private IBuildRequest getStartRequest(IBuildRequest[] buildRequests) {
        for (IBuildRequest currentRequest : buildRequests) {
            // The first request with the request-build action is returned. If none matches, the
            // result is null and the caller keeps preview false.
            if (currentRequest.getBuildAction().getAction().equals("com.ibm.team.build.action.requestBuild")) { //$NON-NLS-1$
                return currentRequest;
            }       
        }

        return null;
    }

    /**
	 * Overrider method to retrieve the summary
	 */
	public String getSummaryText() {
		return label;
	}
	
	/**
	 * Overrider method to retrieve the summary title
	 */
	public String getSummaryTitle(){
		return Messages.BuildReportContributionProvider_SUMMARY_TITLE;
	}

	/**
	 * Overrider method to retrieve the status
	 */
	public BuildStatus getStatus() {
		return BuildStatus.INFO;
	}
	
	/**
	 * Return true if the summary text is a link; overrider method isSummaryLink
	 */
	public boolean isSummaryLink() {
		boolean result = false;
		IBuildResult buildResult = getBuildResultContext() != null ? getBuildResultContext().getBuildResult() : null;
		// The summary is a link only when initialization found a contribution with a label, the
		// build state is COMPLETED, and at least one of the two report files is present. A missing
		// context or result counts as not completed.
		if (label != null && fContributions != null && fContributions.length > 0 && BuildState.COMPLETED == (buildResult!= null ? buildResult.getState() :null)
		        && (fBuildReportContent != null || fFailedBuildReportContent != null)) {
			result = true;
		}
		return result;
	}
	
	/**
	 * Overrider method summaryLinkActivated
	 */
	public void summaryLinkActivated(){
	    // Switches the editor to the report page by its id. The page exists only if
	    // getBuildResultPage returned one, and that method uses the same isSummaryLink test.
	    getBuildResultEditor().setActivePage("com.ibm.team.enterprise.build.ui.editors.result.BuildReportPage"); //$NON-NLS-1$
	}
	
	/**
	 * Called by the overall form page to get the form page representing this
	 * contribution.
	 * 
	 * @return the form page, or <code>null</code> if this contribution does not
	 *         contribute a form page.
	 */
	public AbstractBuildResultPage getBuildResultPage() {
		BuildReportPage page = null;
		// Returns null when the summary is not a link, so no page is added for builds without a
		// report or builds that have not completed.
		if (isSummaryLink()) {
			page = new BuildReportPage(getBuildResultEditor(),
					Messages.BuildReportContributionProvider_PAGE_TITLE,
					getExtendedContributionIds(), getBuildResultContext(), 
					fBuildReportContent, fFailedBuildReportContent, fTotalBuildFiles, fFailedBuildFiles, fBuildDefUUID, fTeamRepository, fIsPersonal, fIsPreview, isZos, fResourcePrefix);
		}
		return page;
	}

	
}
