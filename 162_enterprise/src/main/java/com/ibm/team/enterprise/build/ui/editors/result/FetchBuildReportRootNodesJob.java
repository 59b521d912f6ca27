/*
 * Loads a build report into a shared BuildReportCache and fills the build result editor's tree
 * viewers and paging controls from it. runProtected marks the editor busy, then schedules an inner
 * job. When no report content was supplied, that job finds the report and failed-report content
 * among the editor's contributions, streams both from the repository and parses them into the
 * cache. When the inner job succeeds, its finish handler sizes pages on the UI thread, picks the
 * result category, removes empty tabs and sets up navigation. Meanwhile the outer job takes
 * page-one root nodes from the cache and pushes them into the viewers when it finishes. All widget
 * updates are posted through Display.asyncExec.
 */
package com.ibm.team.enterprise.build.ui.editors.result;

import com.ibm.team.build.common.model.IBuildResultContribution;
import com.ibm.team.build.internal.ui.editors.result.BuildResultEditor;
import com.ibm.team.build.internal.ui.jobs.TeamBuildJob;
import com.ibm.team.enterprise.build.common.BuildableFileBuildResult;
import com.ibm.team.enterprise.build.common.buildreport.BuildReportCache;
import com.ibm.team.enterprise.build.ui.editors.result.internal.BuildReportParser;
import com.ibm.team.enterprise.build.ui.editors.result.internal.BuildReportTreeNode;
import com.ibm.team.enterprise.common.ui.util.Utils;
import com.ibm.team.enterprise.internal.build.ui.nls.Messages;
import com.ibm.team.enterprise.internal.build.ui.utils.BuildReportUtil;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IContent;

import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;

public class FetchBuildReportRootNodesJob extends TeamBuildJob {
	private BuildResultEditor fEditor = null;
	private CTabFolder fTabFolder = null;
	private TreeViewer fViewer = null;
	private TreeViewer fFailedViewer = null;
	private TreeViewer fUnbuiltViewer = null;
	private BuildReportCache fCache = null;
	private ITeamRepository fTeamRepository = null;
	private IContent fBuildReportContent = null;
	private IContent fFailedBuildReportContent = null;
	private Button fPageNextBtn = null;
	private Button fPageTailBtn = null;
	private Label fBookMarkLabel = null;
	/**
	 * Root nodes handed to the viewers; set right after the inner job is scheduled, and replaced
	 * by page one of the page book when the report spans several pages.
	 */
	private BuildReportTreeNode[] fRootNodes = null;
	/**
	 * Taken from the constructor's needVersionID argument and passed to the BuildReportParser as
	 * is.
	 */
	private boolean fNeedInputs = false;
	private String fResourcePrefix = null;
	/**
	 * Per result category, the page book handed to BuildReportUtil.calculatePageCapacity; its
	 * number of entries is used as the page count.
	 */
	private Map<BuildableFileBuildResult, Map<Integer, Integer>> fPageBookMap = null;
	/**
	 * Per result category, the current page number, handed to BuildReportPage after parsing.
	 */
	private Map<BuildableFileBuildResult, AtomicInteger> fCurrentPageMap = null;
	private Composite fNavigatorComposite = null;
	private boolean fIsPersonal = false;
	private boolean fIsZos = false;
	private BuildReportStyledLabelProvider fLabelProvider = null;
	private BuildReportStyledLabelProvider fFailedLabelProvider = null;
	private BuildReportStyledLabelProvider fUnbuiltLabelProvider = null;
	/**
	 * Created by the inner job once the report stream is opened; setNeedPrefix reads its prefix
	 * flag.
	 */
	private BuildReportParser fParser = null;
	private BuildReportContentFilter fFilter = null;
	/**
	 * Result category whose tab is selected and whose page book drives navigation; recomputed from
	 * the cache's three counts after parsing.
	 */
	private BuildableFileBuildResult fBuildResult = null;
	private BuildReportPage fBuildReportPage = null;
	
	/**
	 * Holds all widgets, viewers and maps by reference, so page data and tree input set here
	 * appear in the caller's editor; both content arguments may be null, in which case the inner
	 * job looks them up.
	 */
	public FetchBuildReportRootNodesJob(String name, boolean isUserInitiated,
			BuildResultEditor editor, CTabFolder tabfolder, TreeViewer viewer,
			TreeViewer failedViewer, TreeViewer unbuiltViewer,
			BuildReportCache cache, ITeamRepository repository,
			IContent buildReportContent, IContent failedBuildReportContent,
			Label bookMarkLabel, Button pageNextButton,
			Button pageTailButton, boolean needVersionID,
			String resourcePrefix,
			Map<BuildableFileBuildResult, Map<Integer, Integer>> pageBookMap,
			Map<BuildableFileBuildResult, AtomicInteger> currentPageMap,
			Composite navigatorComp, boolean isPersonal,
			boolean isZos, BuildReportStyledLabelProvider labelProvider,
			BuildReportStyledLabelProvider failedLabelProvider,
			BuildReportStyledLabelProvider unbuiltLabelProvider,
			BuildReportContentFilter filter, BuildableFileBuildResult buildResult,
			BuildReportPage buildReportPage) {
		super(name, isUserInitiated);
		this.fEditor = editor;
		this.fTabFolder = tabfolder;
		this.fViewer = viewer;
		this.fFailedViewer = failedViewer;
		this.fUnbuiltViewer = unbuiltViewer;
		this.fCache = cache;
		this.fTeamRepository = repository;
		this.fBuildReportContent = buildReportContent;
		this.fFailedBuildReportContent = failedBuildReportContent;
		this.fPageNextBtn = pageNextButton;
		this.fPageTailBtn = pageTailButton;
		this.fBookMarkLabel = bookMarkLabel;
		this.fNeedInputs = needVersionID;
		this.fResourcePrefix = resourcePrefix;
		this.fPageBookMap = pageBookMap;
		this.fCurrentPageMap = currentPageMap;
		this.fNavigatorComposite = navigatorComp;
		this.fIsPersonal = isPersonal;
		this.fIsZos = isZos;
		this.fLabelProvider = labelProvider;
		this.fFailedLabelProvider = failedLabelProvider;
		this.fUnbuiltLabelProvider = unbuiltLabelProvider;
		this.fFilter = filter;
		this.fBuildResult = buildResult;
		this.fBuildReportPage = buildReportPage;
	}

	@Override
	protected IStatus runProtected(IProgressMonitor monitor) throws Exception {
		// Busy state is cleared in one of three places: when no report is found, in the inner
		// finish handler when several pages exist, or in this job's jobFinished when root nodes
		// exist.
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				fEditor.setBusy(true);
			}
		});
		
		TeamBuildJob job = new TeamBuildJob("Fetch the build report data", true) {
			@Override
			protected IStatus runProtected(IProgressMonitor monitor)
					throws Exception {
				// With no content supplied, scan the editor's extended artifact contributions;
				// buildReport.xml supplies the main report, failedBuildReport.xml the failed one,
				// and other names are ignored. If several contributions match, the last one wins.
				if (fBuildReportContent == null) {
					IBuildResultContribution[] contributions = fEditor.getBuildResultContributions(
							new String[] {IBuildResultContribution.ARTIFACT_EXTENDED_CONTRIBUTION_ID});
					
					if (contributions.length > 0) {
						for (IBuildResultContribution tempContribution : contributions) {
							String fileName = tempContribution.getExtendedContributionProperty(IBuildResultContribution.PROPERTY_NAME_FILE_NAME);
						
							if ("buildReport.xml".equals(fileName)) {
								fBuildReportContent = tempContribution.getExtendedContributionData();
							} else if ("failedBuildReport.xml".equals(fileName)) {
								fFailedBuildReportContent = tempContribution.getExtendedContributionData();
							}
						}
					}
				}
				
				// Without a main report there is nothing to parse, so busy state is cleared and
				// the job cancels; jobFinished then takes the non-OK branch and calls
				// fCache.markEnd.
				if (fBuildReportContent == null) {
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							fEditor.setBusy(false);
						}
					});
					
					// cancel this job
					monitor.setCanceled(true);
					return Status.CANCEL_STATUS;
				}
				
				// The failed-report stream stays null when there is no failed content; the parser
				// receives it as an optional second input.
				InputStream failedIn = null;
				
				if (fFailedBuildReportContent != null) {
					failedIn = fTeamRepository.contentManager().retrieveContentStream(fFailedBuildReportContent, new NullProgressMonitor());
				}
				
				InputStream in = fTeamRepository.contentManager().retrieveContentStream(fBuildReportContent, new NullProgressMonitor());
				 
				if (in != null) {
					fParser = new BuildReportParser(fTeamRepository, fNeedInputs,
							fResourcePrefix, fIsPersonal, fIsZos);
					
					// Parsing fills fCache, which both the UI-thread code below and the outer job
					// read from.
					fParser.parseXMLFromInputStream(in, fCache, true, failedIn);
				}
				
				return Status.OK_STATUS;
			}
			
			@Override
			protected void jobFinished(IStatus status) {
				// Only a status equal to Status.OK_STATUS, which runProtected returns after
				// parsing, lays out tabs and pages; any other status only marks the cache as
				// ended.
				if (Status.OK_STATUS.equals(status)) {
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							// The label providers and filter must learn the parser's prefix choice
							// before the viewers get their input.
							setNeedPrefix();
								
							int pageSize = Utils.getCurrentBuildReportPageSize();
							
							//calculate page capacity and current page
							BuildReportUtil.calculatePageCapacity(fCache, pageSize, fPageBookMap, fCurrentPageMap);
							
							Map<Integer, Integer> pageBook = null;
								
							// The category is derived from the three counts in the cache, so it
							// reflects the parsed report rather than the constructor's
							// buildResult.
							fBuildResult = BuildReportUtil.getBuildResult(fCache.getSuccessBuildFileSize(),
									fCache.getFailedBuildFileSize(), fCache.getUnBuiltBuildFileSize());
							
							if (fBuildReportPage != null) {
								fBuildReportPage.setBuidResult(fBuildResult);
								fBuildReportPage.setCurrentPage(fCurrentPageMap.get(fBuildResult));
							}
							
							//Dispose the "unbuilt" tab if its content is empty
							if (fCache.getUnBuiltBuildFileSize() == 0) {
								BuildReportUtil.disposeTab(fTabFolder, BuildableFileBuildResult.UNBUILD);
								
							} else if (fCache.getUnBuiltBuildFileSize() > 0) {
								BuildReportUtil.setTabTooltipText(fTabFolder, BuildableFileBuildResult.UNBUILD,
												NLS.bind(Messages.BuildReportPage_TAB_TOTAL_TOOLTIP, fCache.getUnBuiltBuildFileSize()));
							}
							
							//Dispose the "succeeded" tab if its content is empty
							if (fCache.getSuccessBuildFileSize() == 0) {
								BuildReportUtil.disposeTab(fTabFolder, BuildableFileBuildResult.SUCCESS);
								
							} else if (fCache.getSuccessBuildFileSize() > 0) {
								BuildReportUtil.setTabTooltipText(fTabFolder, BuildableFileBuildResult.SUCCESS,
												NLS.bind(Messages.BuildReportPage_TAB_TOTAL_TOOLTIP, fCache.getSuccessBuildFileSize()));
							}
							
							//Dispose the "failed" tab if its content is empty
							if (fCache.getFailedBuildFileSize() == 0) {
								BuildReportUtil.disposeTab(fTabFolder, BuildableFileBuildResult.FAILED);
		
							} else if (fCache.getFailedBuildFileSize() > 0) {									
								BuildReportUtil.setTabTooltipText(fTabFolder, BuildableFileBuildResult.FAILED,
												NLS.bind(Messages.BuildReportPage_TAB_TOTAL_TOOLTIP, fCache.getFailedBuildFileSize()));
							}
							
							// With no category, pageBook stays null and the navigator is hidden
							// below.
							if (fBuildResult != null) {
								BuildReportUtil.setTabSelection(fTabFolder, fBuildResult);
								pageBook = fPageBookMap.get(fBuildResult);
							}
							
							// Paging is shown only when there is more than one page. A page book
							// of 3 entries loads page 1, labels the navigator with 1 and 3, and
							// enables the next and last buttons; a single page or no page book
							// hides the navigator.
							if (pageBook != null && pageBook.size() > 1) {
								//After finished parsing the report file, Getting first bookmark's info
								fRootNodes = BuildReportUtil.getCurrentRootNodes(fCache, null, 1, pageBook, fBuildResult);
				
								fEditor.setBusy(false);
								BuildReportUtil.setTreeViewInput(fRootNodes, fViewer, fFailedViewer, fUnbuiltViewer, fBuildResult);
		
								fNavigatorComposite.setVisible(true);
								
								int pages = pageBook.size();
								if (fBuildReportPage != null) {
									fBuildReportPage.setPageCapacity(pages);
								}
								
								fBookMarkLabel.setText(NLS.bind(Messages.BuildReportPage_Navigator_Label, 1, pages));
								
								if (pageBook.size() > 1) {
									fPageNextBtn.setEnabled(true);
									fPageTailBtn.setEnabled(true);
								}
				
							}  else {
								fNavigatorComposite.setVisible(false);
							}
							
							//Ensure the button will display
							fBookMarkLabel.getParent().layout();
							fBookMarkLabel.getParent().getParent().layout();
						}
					});
				} else {
					fCache.markEnd();
				}
			}
		};
		
		job.schedule();
		
		// Runs right after scheduling, without waiting for the inner job, so it reads whatever the
		// cache holds at that moment, with no page book and the current fBuildResult.
		fRootNodes = BuildReportUtil.getCurrentRootNodes(fCache, null, 1, null, fBuildResult);
		
		return Status.OK_STATUS;
	}
	
	/**
	 * Pushes the parser's prefix decision to each non-null label provider; the filter removes
	 * prefixes only when fIsZos and fIsPersonal are both true and the parser needs no prefix.
	 */
	private void setNeedPrefix() {
		if (fLabelProvider != null) {
			fLabelProvider.setNeedPrefix(fParser.isNeedPrefix());
		}
		
		if (fFailedLabelProvider != null) {
			fFailedLabelProvider.setNeedPrefix(fParser.isNeedPrefix());
		}
		
		if (fUnbuiltLabelProvider != null) {
			fUnbuiltLabelProvider.setNeedPrefix(fParser.isNeedPrefix());
		}
		
		if (fFilter != null) {
			fFilter.setRemovePrefix(fIsZos && fIsPersonal && !fParser.isNeedPrefix());
		}
	}
	
	/**
	 * Runs when the outer job ends. If root nodes were taken, the UI thread clears busy state,
	 * reapplies the prefix settings and sets the viewer input; then IllegalArgumentException is
	 * raised if both content fields are still null.
	 */
	protected void jobFinished(IStatus status) {
		if (fRootNodes != null) {
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					fEditor.setBusy(false);
					setNeedPrefix();
					BuildReportUtil.setTreeViewInput(fRootNodes, fViewer, fFailedViewer,
							fUnbuiltViewer, fBuildResult);
				}
			});
		}
        if (fBuildReportContent == null && fFailedBuildReportContent == null) {
            throw new IllegalArgumentException(Messages.BuildReportPage_FETCH_BUILDREPORT_NOCONTENT_ERROR);
        }
	}
}
