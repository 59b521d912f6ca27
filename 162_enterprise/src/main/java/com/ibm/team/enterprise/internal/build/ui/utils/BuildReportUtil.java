/*
 * Static helpers behind the build report and build map views. They page a BuildReportCache, turn
 * one page into tree nodes grouped by project and component, build sortable columns and tabs, and
 * fetch build maps, system definitions, component names, version IDs and build properties from the
 * team repository. The paging path runs in a fixed order: calculatePageCapacity fills a page book
 * for each build result, getCurrentRootNodes reads one page through that book, and
 * setTreeViewInput shows the nodes in the viewer for that result. Several lookups start a new
 * thread and join it at once, so the caller still blocks until the fetch ends. Those lookups store
 * their results in maps the caller owns, and the maps act as caches across calls.
 */
package com.ibm.team.enterprise.internal.build.ui.utils;

import com.ibm.team.build.client.ClientFactory;
import com.ibm.team.build.client.ITeamBuildClient;
import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.common.model.IBuildResultContribution;
import com.ibm.team.build.common.model.IBuildResultHandle;
import com.ibm.team.enterprise.build.client.buildmap.IBuildMapClient;
import com.ibm.team.enterprise.build.common.BuildableFileBuildResult;
import com.ibm.team.enterprise.build.common.buildreport.BuildReportCache;
import com.ibm.team.enterprise.build.common.buildreport.CommonBuildReportUtil;
import com.ibm.team.enterprise.build.common.buildreport.IReportBuildFile;
import com.ibm.team.enterprise.build.ui.Activator;
import com.ibm.team.enterprise.build.ui.editors.buildmap.AbstractBuildMapComparator;
import com.ibm.team.enterprise.build.ui.editors.buildmap.BuildMapInputsResolvedComparator;
import com.ibm.team.enterprise.build.ui.editors.buildmap.BuildMapInputsUnresolvedComparator;
import com.ibm.team.enterprise.build.ui.editors.buildmap.BuildMapOutputsComparator;
import com.ibm.team.enterprise.build.ui.editors.buildmap.BuildMapParserOutputsComparator;
import com.ibm.team.enterprise.build.ui.editors.result.BuildReportContentFilter;
import com.ibm.team.enterprise.build.ui.editors.result.internal.BuildReportTreeLeafNode;
import com.ibm.team.enterprise.build.ui.editors.result.internal.BuildReportTreeNode;
import com.ibm.team.enterprise.build.ui.editors.result.internal.BuildReportTreeViewerComparator;
import com.ibm.team.enterprise.build.ui.editors.result.internal.IBuildReportNode;
import com.ibm.team.enterprise.build.ui.views.DependencySetComparator;
import com.ibm.team.enterprise.common.ui.util.Utils;
import com.ibm.team.enterprise.internal.build.ui.nls.Messages;
import com.ibm.team.enterprise.internal.buildmap.common.IBuildFile;
import com.ibm.team.enterprise.internal.buildmap.common.IBuildMap;
import com.ibm.team.enterprise.internal.buildmap.common.util.BuildMapConversionUtil;
import com.ibm.team.enterprise.systemdefinition.client.ISystemDefinitionModelClient;
import com.ibm.team.enterprise.systemdefinition.common.model.IIBMiPlatformObject;
import com.ibm.team.enterprise.systemdefinition.common.model.ILanguageDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.IResourceDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.ISearchPath;
import com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.ITranslator;
import com.ibm.team.enterprise.systemdefinition.common.model.IZosPlatformObject;
import com.ibm.team.enterprise.zos.internal.systemdefinition.ui.domain.actions.EditSystemDefinitionActionDelegate;
import com.ibm.team.filesystem.common.IFileItem;
import com.ibm.team.foundation.client.util.FoundationJob;
import com.ibm.team.foundation.rcp.core.hyperlinks.HyperlinkHandler;
import com.ibm.team.foundation.rcp.core.internal.HyperlinkHandlerRegistry;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.internal.TeamRepository;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.client.IWorkspaceManager;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.dto.IVersionableIdentifier;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.ParserConfigurationException;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.layout.TreeColumnLayout;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.xml.sax.SAXException;

/**
 * Has only static methods and keeps no state of its own; every cache it uses is a map passed in by
 * the caller.
 */
public class BuildReportUtil extends CommonBuildReportUtil {

	/**
	 * Compiles the pattern again on every call. Matching ignores case, and DOTALL lets '.' cross
	 * line breaks. The returned Matcher has not been run yet, so the caller must still call find
	 * or matches.
	 */
	public static Matcher getMatcher(String listStr, String pattern) {
		Pattern p = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
		Matcher m = p.matcher(listStr);
		return m;
	}
	
	/**
	 * 
	 * Calculate page capacity based on the paging rules:
	 * 
	 * 1. group items by the project name
	 * 2. the stop point(starting number of this page) lies between the first and last item in the page
	 * 3. exactly the last item in the page
	 * 
	 * Generate a map like this:
	 * {1=0, 2=6, 3=11, 4=28, 5=43, 6=48, 7=62, 8=81}
	 * pagebook relationship info: current page,current rows 
	 * 
	 * @param fCache
	 * @param pageSize
	 * @param fPageBookMap
	 * @param fCurrentPageMap
	 */
	
	public static void calculatePageCapacity(BuildReportCache fCache,int pageSize,
			Map<BuildableFileBuildResult, Map<Integer, Integer>> fPageBookMap,Map<BuildableFileBuildResult,
			AtomicInteger> fCurrentPageMap){
		// If any argument is null, both maps are left untouched.
		if(fCache == null || fPageBookMap == null || fCurrentPageMap == null){
			return;
		}
		// Only the page book is cleared. fCurrentPageMap keeps its entries for results that now
		// have no files, while each result that has files is reset to page 1 below.
		fPageBookMap.clear();
		// A book is built only for a result with at least one file, so callers must expect a
		// missing key for an empty result.
		if(fCache.getSuccessBuildFileSize() > 0){
			Map<Integer,Integer> pageBook = calculatePageCapacityForBuildResult(fCache, pageSize, BuildableFileBuildResult.SUCCESS);
			fPageBookMap.put(BuildableFileBuildResult.SUCCESS,pageBook);
			fCurrentPageMap.put(BuildableFileBuildResult.SUCCESS, new AtomicInteger(1));
		}
		if(fCache.getFailedBuildFileSize() > 0){
			Map<Integer,Integer> pageBook = calculatePageCapacityForBuildResult(fCache, pageSize, BuildableFileBuildResult.FAILED);
			fPageBookMap.put(BuildableFileBuildResult.FAILED,pageBook);
			fCurrentPageMap.put(BuildableFileBuildResult.FAILED, new AtomicInteger(1));
		}
		if(fCache.getUnBuiltBuildFileSize() > 0){
			Map<Integer,Integer> pageBook = calculatePageCapacityForBuildResult(fCache, pageSize, BuildableFileBuildResult.UNBUILD);
			fPageBookMap.put(BuildableFileBuildResult.UNBUILD,pageBook);
			fCurrentPageMap.put(BuildableFileBuildResult.UNBUILD, new AtomicInteger(1));
		}
	}
	
	/**
	 * Builds a page book that maps each page number, counted from 1, to the index of that page's
	 * first row. Small project(component) groups are packed together until the next one would
	 * overflow the page. A group of pageSize rows or more is cut into pages pageSize rows apart.
	 * pageSize is used as a divisor, so it must be positive. Example with pageSize 10 and groups
	 * of 6, 5 and 3 rows (14 in all): the 6 rows fit, 6+5 overflows so page 2 starts at row 6, and
	 * the 3 rows join page 2, giving {1=0, 2=6}.
	 */
	private static Map<Integer,Integer> calculatePageCapacityForBuildResult(BuildReportCache fCache,int pageSize,BuildableFileBuildResult buildResult){
		//page and current page,
		//current page is a rough num,the real current page is based on starting number 
		Map<Integer,Integer> pageBook = new HashMap<Integer,Integer>();
		// Holds the lengths of runs of consecutive rows that share a project(component) key,
		// numbered from 1 in cache order, e.g. {1=6, 2=5, 3=3}.
		Map<Integer,Integer> projectMap = new HashMap<Integer,Integer>();
		int rowNum = 0;
		String previousKey = null;
		// Counts rows already placed on the page being filled that no new page entry has closed
		// yet.
		int rowNumByPage = 0;
		// Stays -1 for any result other than the three known ones, so the scan below does not run.
		int buildFileSize = -1;
		if(BuildableFileBuildResult.SUCCESS.equals(buildResult)){
			buildFileSize = fCache.getSuccessBuildFileSize();
		}else if(BuildableFileBuildResult.FAILED.equals(buildResult)){
			buildFileSize = fCache.getFailedBuildFileSize();
		}else if(BuildableFileBuildResult.UNBUILD.equals(buildResult)){
			buildFileSize = fCache.getUnBuiltBuildFileSize();
		}
		int projectByRow = 0;
		//when first load all cache items if all greater than page size,we always show page size items per page
		while(rowNum < buildFileSize && pageSize < buildFileSize){
			// The scan runs only when the result holds more rows than one page. Otherwise
			// projectMap stays empty and the book is just {1=0}.
			IReportBuildFile buildFile = null;
			if(BuildableFileBuildResult.SUCCESS.equals(buildResult)){
				buildFile = fCache.getSuccessReportBuildFile(rowNum);
			}else if(BuildableFileBuildResult.FAILED.equals(buildResult)){
				buildFile = fCache.getFailedReportBuildFile(rowNum);
			}else if(BuildableFileBuildResult.UNBUILD.equals(buildResult)){
				buildFile = fCache.getUnbuiltReportBuildFile(rowNum);
			}
			if(buildFile == null){
				continue;
			}
			String projectName = buildFile.getProject();
			String componentName = buildFile.getComponent();
			String rootKey = new StringBuilder(String.valueOf(projectName)).append("(").append(componentName).append(")").toString(); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			// Keys are compared ignoring case, and only consecutive rows form a run, so a key that
			// appears again later starts a new run.
			if(previousKey != null && !previousKey.equalsIgnoreCase(rootKey)){
				//an item like {1=6,2=5,3=3}
				projectMap.put(projectMap.size()+1, projectByRow);
				projectByRow = 0;
			}
			projectByRow++;
			// A key change never closes the final run, so that run is stored when the last row is
			// read.
			if((rowNum+1) == buildFileSize){
				//calculate the last one
				projectMap.put(projectMap.size()+1, projectByRow);
			}
			rowNum++;
			previousKey = rootKey;
		}
		//{1=0, 2=6, 3=11, 4=28, 5=43, 6=48, 7=62, 8=81}
		//pagebook relationship info: current page,current rows 
		int totalPage = 1;
		//always 1 page,row 0
		pageBook.put(1, 0);
		// Walks the runs in order. pageBook.get(totalPage) is the start of the page being filled,
		// and totalPage grows by one each time a page entry is added.
		for(int i = 1; i <= projectMap.size() ; i ++){
			int projectRows = projectMap.get(i);
			// A run of at least one page is split into whole pages plus a remainder. Example with
			// pageSize 10 and a first run of 25: pageByProject is 2 and remainingRows is 5;
			// pageByProject is raised to 3 below and the 5 rows are carried in rowNumByPage.
			int pageByProject = projectRows / pageSize;
			int remainingRows = projectRows % pageSize;
			//this condition is when total rows is multiple of page size,it's not needed increase the page number
			if(remainingRows != 0 && projectRows > pageSize){
				//increase this page number,move in this page
				pageByProject ++;
				rowNumByPage += remainingRows;
			}
			// Adds one page start for each full page of the run, each pageSize past the one
			// before. When there is a remainder, the last pass breaks because that page is already
			// open. For the run of 25 this adds {2=10, 3=20}, and rows 20 to 24 stay on page 3.
			if(projectRows >= pageSize){
				for(int j = 0; j < pageByProject; j++){
					int previousPageCut = pageBook.get(totalPage);
					//just skip the last page except the remaining rows !=0 
					if(j == pageByProject - 1 && remainingRows != 0){
						break;
					}
					totalPage ++;
					pageBook.put(totalPage, previousPageCut+pageSize);
				}
			}else{
				// A run shorter than a page is packed with the rows carried in rowNumByPage. The
				// three cases below decide whether it opens a new page.
				int previousPageCut = pageBook.get(totalPage);
				//total row = previous remaing rows + current page's rows > page's rows
				if(rowNumByPage + projectRows > pageSize){
					// On overflow, the new page starts right after the carried rows and this run
					// becomes its first rows. For example, 6 carried rows plus a run of 5 with
					// pageSize 10 opens page 2 at row 6.
					totalPage++;
					pageBook.put(totalPage, previousPageCut + rowNumByPage);
					rowNumByPage = projectRows;
				} 
				//total row = previous remaing rows + current page's rows = page's rows
				else if (rowNumByPage + projectRows == pageSize){
					//add some extra check about the last page info ,because those info will be removed
					if((previousPageCut + rowNumByPage + projectRows) != buildFileSize){
						// Here the run fills the page exactly, so the next page starts after it.
						// No entry is added when that start equals the result size, because that
						// page would be empty.
						totalPage++;
						pageBook.put(totalPage, previousPageCut + rowNumByPage + projectRows);
						rowNumByPage = 0;
					}
				} 
				//totoal row = previous remainging rows + current page's rows < page's rows
				else {
					//check following one
					if(i + 1 <= projectMap.size()){
						// With room left on the page, the page is closed after this run only when
						// the next run is at least a page long, so that large run starts its own
						// page. Otherwise this run is carried. When there is no next run nothing
						// is added, and the trailing rows stay on the current page.
						int nProjectRows = projectMap.get(i+1);
						//totoal row = previous remainging rows + current page's rows + (following one > page size) > current page	
						if(nProjectRows >= pageSize){
							totalPage++;
							pageBook.put(totalPage, previousPageCut + rowNumByPage + projectRows);
							rowNumByPage = 0;
						}
						//totoal row = previous remainging rows + current page's rows + following one  < current page
						else{
							rowNumByPage += projectRows;
						}
					}
				}
			}
		}
		//post work,avoid unexpected problems
		int lastPageCut = pageBook.get(pageBook.size());
		// pageBook.size() equals the last page number because pages are numbered 1 to n with no
		// gaps. A last page that starts at or past the final row would be empty, so it is dropped.
		if(lastPageCut >= buildFileSize){
			//always remove the last page info
			pageBook.remove(pageBook.size());
		}
		return pageBook;
	}
	
	/**
	 * Returns the first row of pageNum from the book, or 0 for a page the book does not hold.
	 */
	private static int getStartingRowNum(int pageNum,Map<Integer,Integer> pageBook){
		if(pageNum <= pageBook.size()){
			return pageBook.get(pageNum);
		}else{
			return 0;
		}
	}
	
	/**
	 * The exclusive end row of pageNum is the next page's start, and the last page ends at
	 * rowSize. Example with {1=0, 2=6} and 14 rows: page 1 ends at 6 and page 2 at 14.
	 */
	private static int getRowLimitNum(int pageNum,int rowSize,Map<Integer,Integer> pageBook){
		if((pageNum + 1) <= pageBook.size()){
			///The last page's end cut is the build file size,so if the precondition is this extra page is valid,we will use it
			return pageBook.get(pageNum + 1);
		}else{
			return rowSize;
		}
	}
	
	/**
	 * Builds the tree roots for one page of one build result. Each row in the page range becomes a
	 * leaf under a root for its project(component), and the optional filter runs on the finished
	 * root array. Without a page book the range is row 0 up to the configured page size. Returns
	 * an empty array when the cache is null or no row is read.
	 */
	public static BuildReportTreeNode[] getCurrentRootNodes(BuildReportCache fCache,BuildReportContentFilter filter,int pageNum,Map<Integer,Integer> pageBook,BuildableFileBuildResult buildResult){
		BuildReportTreeNode[] result = null;
		int pageSize = Utils.getCurrentBuildReportPageSize();
		if(fCache == null){
			return new BuildReportTreeNode[0];
		}
		int rowNum = 0;
		int rowLimit = pageSize;
		if(pageBook != null){
			rowNum = getStartingRowNum(pageNum, pageBook);
			rowLimit = getRowLimitNum(pageNum,fCache.getBuildFileSize(buildResult), pageBook);
		}
		// A LinkedHashMap keeps roots in the order their first row appears, and it merges rows
		// with the same key even when they are not next to each other.
		LinkedHashMap<String, BuildReportTreeNode> treeNodeMpas = new LinkedHashMap<String, BuildReportTreeNode>();
		//only popup first page size data
		while((fCache.isEnded() && !fCache.isEmpty(buildResult) && rowNum < fCache.getBuildFileSize(buildResult) && rowNum < rowLimit)
			|| (!fCache.isEnded() && rowNum < pageSize)){
			// Once the cache has ended, rows run from the page start to the smaller of the page
			// end and the result size. While the cache is still filling, the upper bound is
			// pageSize whatever the page.
			IReportBuildFile buildFile = fCache.getReportBuildFile(rowNum,buildResult);
			if(buildFile == null){
				continue;
			}
			String projectName = buildFile.getProject();
			String componentName = buildFile.getComponent();
			String rootKey = new StringBuilder(String.valueOf(projectName)).append("(").append(componentName).append(")").toString(); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			BuildReportTreeNode rootNode = treeNodeMpas.get(rootKey);
			if(rootNode == null){
				rootNode = new BuildReportTreeNode(null,projectName,componentName,null);
				treeNodeMpas.put(rootKey,rootNode);
			}
			if(rootNode != null){
				List<IBuildReportNode> children = rootNode.getChildren();
				if(children == null){
					children = new ArrayList<IBuildReportNode>();
					rootNode.setChildren(children);
				}
				// Each file becomes one leaf that points back to its root.
				children.add(new BuildReportTreeLeafNode(rootNode, buildFile));
				rowNum++;
			}
		}
		if(treeNodeMpas.size() > 0){
			Collection<BuildReportTreeNode> treeNodes = treeNodeMpas.values();
			result = treeNodes.toArray(new BuildReportTreeNode[treeNodes.size()]);
			// Filtering happens after grouping and sees only this page's roots.
			if(filter != null){
				result = filter.filter(result);
			}
		}else{
			result = new BuildReportTreeNode[0];
		}
		return result;
	}
	
	
	/**
	 * Looks up the build map by build file and build definition through the IBuildMapClient
	 * library, then converts the returned model with BuildMapConversionUtil. Returns null when the
	 * client finds no map.
	 */
	public static IBuildMap getBuildMap(ITeamRepository fTeamRepository,UUID buildDefinitionUUID,UUID buildFileUUID)throws TeamRepositoryException{
		IBuildMapClient buildMapClient = (IBuildMapClient)fTeamRepository.getClientLibrary(IBuildMapClient.class);
		com.ibm.team.enterprise.build.buildmap.common.model.IBuildMap newBuildMap = buildMapClient.getBuildMap(buildFileUUID, buildDefinitionUUID, null);
		return newBuildMap != null ? BuildMapConversionUtil.convert(newBuildMap) : null;
	}
	
	/**
	 * Same lookup, but by build map URI. A null URI returns null without a call to the client,
	 * although the client library is still fetched first.
	 */
	public static IBuildMap getBuildMap(ITeamRepository fTeamRepository,URI fBuildMapURI)throws TeamRepositoryException,SAXException, IOException, ParserConfigurationException{
		IBuildMap result = null;
		IBuildMapClient buildMapClient = (IBuildMapClient)fTeamRepository.getClientLibrary(IBuildMapClient.class);
		if(fBuildMapURI != null){
			com.ibm.team.enterprise.build.buildmap.common.model.IBuildMap newBuildMap = buildMapClient.getBuildMap(fBuildMapURI, null); 
			result = newBuildMap != null ? BuildMapConversionUtil.convert(newBuildMap) : null;
		}
		return result;
	}
	
	/**
	 *  latest map file exists & different build label,show warning message
	 *  return false: latest map file does not exist or (exists but the same build label) 
	 * @throws TeamRepositoryException 
	 */
	public static boolean isOldBuildMap(IBuildMap currentBuildMap, URI fBuildMapURI, ITeamRepository fTeamRepository) throws TeamRepositoryException {
		// Checked only when MVS member hyperlinks are on and a URI is given. The map at the URI is
		// fetched again and compared by build label, so a null latest label counts as current.
		// currentBuildMap and its build must be non-null here.
		boolean result = false;
		if(MVSMemberHyperLinkUtils.getInstance().isMVSMemberHyperLink() && fBuildMapURI != null){
			IBuildMapClient fBuildMapClient = (IBuildMapClient)((TeamRepository)fTeamRepository).getClientLibrary(IBuildMapClient.class);
			com.ibm.team.enterprise.build.buildmap.common.model.IBuildMap buildMap = fBuildMapClient.getBuildMap(fBuildMapURI, null);
			if(buildMap!=null){
				String latestBuildLabel = buildMap.getBuildLabel();
				String currentBuildLabel = currentBuildMap.getBuild().getBuildLabel();
				if(latestBuildLabel != null && !latestBuildLabel.equals(currentBuildLabel)){
					result = true;
				}
			}
		}
		return result;
	}
	
	/**
	 * Adds a table column that keeps its index as widget data and sorts the viewer when its header
	 * is clicked. sortType chooses the comparator through getBuildMapSortComparator. The weight
	 * goes to the layout with a minimum width of 0.
	 */
	public static TableColumn createTableColumn(
			final TableViewer tableView,
			final Table table,
			final TableColumnLayout tableColumnLayout, 
			String columnName, 
			int weight, 
			int style, 
			final int index, 
			String tooltip,
			final int sortType){
		TableColumn tableColumn = new TableColumn(table,style);
		if(columnName != null){
			tableColumn.setText(columnName);
		}
		tableColumn.setData(index);
		tableColumn.addSelectionListener(new SelectionListener(){

			public void widgetSelected(SelectionEvent e) {
				final TableColumn treeCol = (TableColumn)e.getSource();
				// The sort change is posted with asyncExec, so it runs on the UI thread after the
				// selection event returns.
				PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable(){
					public void run() {
						int colIndex = (Integer)treeCol.getData();
						// Clicking the current sort column flips its direction. Any other column
						// counts as sorted DOWN, so its first click gives UP. A current direction
						// other than UP or DOWN, such as SWT.NONE, also gives UP.
						int oldSortDir = (treeCol == table.getSortColumn())?table.getSortDirection():SWT.DOWN;
						int newSortDir = SWT.UP;
						switch(oldSortDir){
							case SWT.UP:
								newSortDir = SWT.DOWN;
								break;
							case SWT.DOWN:
								newSortDir = SWT.UP;
								break;
						}
						table.setSortColumn(treeCol);
						table.setSortDirection(newSortDir);
						// A sortType outside 0 to 3 yields a null comparator, which JFace treats
						// as no sorting.
						tableView.setComparator(getBuildMapSortComparator(colIndex, newSortDir,sortType));
					}
				});
			}

			public void widgetDefaultSelected(SelectionEvent e) {
			}
			
		});
		tableColumn.setToolTipText(tooltip);
		tableColumnLayout.setColumnData(tableColumn, new ColumnWeightData(weight,0));
		return tableColumn;
	}
	
	/**
	 * Tree version of createTableColumn. The column is inserted at position index, that index is
	 * stored as data for the sort handler, and type chooses the comparator through
	 * getTreeSortComparator. The layout gets ColumnWeightData(weight) with its default minimum
	 * width.
	 */
	public static TreeColumn createTreeColumn(Tree tree,
			final TreeViewer fViewer, 
			TreeColumnLayout treeColumnLayout, String columnName, int weight,int style, final int index,String tooltip,final int type) {
		TreeColumn treeColumn = new TreeColumn(tree,style,index);
		treeColumn.setText(columnName);
		treeColumn.setData(index);
		treeColumn.addSelectionListener(new SelectionListener(){
			
			public void widgetSelected(SelectionEvent e) {
				final TreeColumn treeCol = (TreeColumn)e.getSource();
				PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable(){
					public void run() {
						int colIndex = (Integer)treeCol.getData();
						// Uses the same toggle rule as the table column, read from the viewer's
						// own Tree.
						int oldSortDir = (treeCol == fViewer.getTree().getSortColumn())?fViewer.getTree().getSortDirection():SWT.DOWN;
						int newSortDir = SWT.UP;
						switch(oldSortDir){
							case SWT.UP:
								newSortDir = SWT.DOWN;
								break;
							case SWT.DOWN:
								newSortDir = SWT.UP;
								break;
						}
						fViewer.getTree().setSortColumn(treeCol);
						fViewer.getTree().setSortDirection(newSortDir);
						fViewer.setComparator(getTreeSortComparator(colIndex, newSortDir, type));
					}
				});
			}

			public void widgetDefaultSelected(SelectionEvent e) {
				
			}
			
		});
		treeColumn.setToolTipText(tooltip);
		treeColumnLayout.setColumnData(treeColumn, new ColumnWeightData(weight));
		return treeColumn;
	}
	
	
	/**
	 * Type 0 sorts the build report tree and type 1 the resolved inputs; any other value returns
	 * null.
	 */
	public static AbstractBuildMapComparator getTreeSortComparator(int colIndex, int newSortDir,int type){
		AbstractBuildMapComparator result = null;
		switch(type){
			case 0:
				result = new BuildReportTreeViewerComparator(colIndex, newSortDir);
				break;
			case 1:
				result = new BuildMapInputsResolvedComparator(colIndex, newSortDir);
				break;
		}
		return result;
	}
	/**
	 * Type 0 is unresolved inputs, 1 outputs, 2 parser outputs and 3 the dependency set; any other
	 * value returns null.
	 */
	public static AbstractBuildMapComparator getBuildMapSortComparator(int colIndex, int newSortDir,int type){
		AbstractBuildMapComparator result = null;
		switch(type){
			case 0:
				result = new BuildMapInputsUnresolvedComparator(colIndex, newSortDir);
				break;
			case 1:
				result = new BuildMapOutputsComparator(colIndex, newSortDir);
				break;
			case 2:
				result = new BuildMapParserOutputsComparator(colIndex, newSortDir);
				break;
			case 3:
				result = new DependencySetComparator(colIndex, newSortDir);
				break;
		}
		return result;
	}
	
	/**
	 * scm location: <project>/<part>
	 */
	public static String getPartLocation(String scmLocation,String project){
		// Returns scmLocation unchanged when either argument is null or empty.
		if(scmLocation == null || scmLocation.isEmpty() || project == null || project.isEmpty()){
			return scmLocation;
		}
		String result = null;
		// indexOf finds the project text anywhere in the string, not only at the start, and the
		// cut also skips one separator character. Example: "Proj/src/a.cbl" with project "Proj"
		// gives start 5 and returns "src/a.cbl". For "Proj/" or "Proj" nothing is left after the
		// cut, so the result is null. A location that does not contain the project is returned
		// whole.
		int index = scmLocation.indexOf(project);
		if(index > -1){
			int start = (index + project.length() + 1);
			if(start < scmLocation.length()){
				result = scmLocation.substring(start);	
			}
		}else{
			result = scmLocation;
		}
		return result;
	}
	
	/**
	 * Filters inputs into a dependency set and completes each kept resolved file in place:
	 * component name, project name, SCM location trimmed by getPartLocation, and a "versionID"
	 * user property. A file counts as resolved when it has a non-empty file UUID; unresolved files
	 * are kept only when ignoreResolved is false. Version IDs come from fUuidStateIDVersionIDMap,
	 * keyed by file UUID followed by state UUID. Missing ones are fetched in one batch and added
	 * to that same map, so a caller that passes its map in reuses them on later calls.
	 */
	public static List<IBuildFile> createDependencySetFromInputs(final IWorkspaceManager fWorkspaceManager,final ITeamRepository fTeamRepository,
			Map<String, String> fUuidStateIDVersionIDMap,final Map<String,String> componentUUIDNameMap,List<IBuildFile> inputs,boolean ignoreResolved){
		
		List<IBuildFile> results = new ArrayList<IBuildFile>();
		if(fUuidStateIDVersionIDMap == null){
			fUuidStateIDVersionIDMap = new HashMap<String,String>();
		}
		final Map<String,String> uuidStateIDVersionIDMap = fUuidStateIDVersionIDMap;
		// Holds the handles that still need a version ID. The contains check keeps each file
		// version once, so the batch has no duplicates.
		final List<IVersionableHandle> fVersionableList = new ArrayList<IVersionableHandle>();
		for(IBuildFile inputFile: inputs){
			String uuid = inputFile.getFileUUID();
			if(uuid != null && uuid.length() > 0){
				//resolved
				results.add(inputFile);
				String name = inputFile.getComponentName();
				// A missing component name is looked up in the caller's UUID-to-name map, which is
				// filled from the repository on a miss. A failed fetch is logged, and the name
				// written back may stay null or empty.
				if(componentUUIDNameMap != null && (name == null || name.isEmpty())){
					try {
						name = getComponentName(fTeamRepository,componentUUIDNameMap, inputFile.getComponentUUID());
					} catch (Exception e) {
						Activator.getDefault().logError(e);
					}
					inputFile.setComponentName(name);
				}
				String projectName = inputFile.getProjectName();
				
				// When there is no project name, the text before the first '/' of the SCM location
				// is used. A location with no '/', or one that starts with '/', gives no project
				// name.
				if(projectName == null || projectName.isEmpty()){
					String scmLocation = inputFile.getSCMLocation();
					if(scmLocation != null){
						int projectInde = scmLocation.indexOf('/');
						if(projectInde > 0){
							projectName = scmLocation.substring(0, projectInde);
							if(projectName != null){
								inputFile.setProjectName(projectName);
							}
						}
					}
				}
				// Runs for every resolved file. When a project name is known, the SCM location
				// becomes relative to it, so "Proj/src/a.cbl" becomes "src/a.cbl".
				inputFile.setSCMLocation(getPartLocation(inputFile.getSCMLocation(), inputFile.getProjectName()));
				//get version id
				String stateID = inputFile.getFileStateUUID();
				String versionID = fUuidStateIDVersionIDMap.get(new StringBuilder(uuid).append(stateID).toString());
				if(versionID == null || versionID.isEmpty()){
					// The handle carries the state UUID when there is one, so each file version is
					// looked up on its own.
					IVersionableHandle versionableHandle = (IVersionableHandle) IFileItem.ITEM_TYPE.createItemHandle(UUID.valueOf(uuid), stateID == null ? null : UUID.valueOf(stateID));
					if(!fVersionableList.contains(versionableHandle)){
						fVersionableList.add(versionableHandle);
					}
				}
			}else{
				//unresolved
				if(!ignoreResolved){
					results.add(inputFile);
				}
			}
		}
		// Blocks until the batch lookup ends and its results are in the shared map, because the
		// second pass reads that map.
		retrieveVersionIDMap(fWorkspaceManager, fTeamRepository, uuidStateIDVersionIDMap, fVersionableList);
		// Second pass: a file that already has a "versionID" user property keeps it. Otherwise the
		// value from the map is stored, which is null when the lookup found nothing.
		for(IBuildFile inputBuildFile : results){
			String uuid = inputBuildFile.getFileUUID();
			if(uuid != null){
				String versionID = inputBuildFile.getUserPropertyValue("versionID"); //$NON-NLS-1$
				if(versionID == null){
					// A missing state UUID adds nothing to the key, which matches how
					// retrieveVersionIDMap builds its keys.
					String stateID = inputBuildFile.getFileStateUUID() != null ? inputBuildFile.getFileStateUUID() : ""; //$NON-NLS-1$
					String key = new StringBuilder(uuid).append(stateID).toString();
					versionID = fUuidStateIDVersionIDMap.get(key);
					inputBuildFile.getUserProperties().put("versionID", versionID); //$NON-NLS-1$
				}
			}
		}
		return results;
	}
	
	/**
	 * Runs getVersionableIdentifiers on a new thread and joins it, so the caller waits for the
	 * result. Identifiers are matched to handles by their position in fVersionableList. A failed
	 * lookup is logged and leaves the map as it was. An interrupted join is logged and the method
	 * returns, possibly before the map is filled.
	 */
	private static void retrieveVersionIDMap(final IWorkspaceManager fWorkspaceManager,
			final ITeamRepository fTeamRepository,final Map<String,String> uuidStateIDVersionIDMap,final List<IVersionableHandle> fVersionableList){
		Thread thread = new Thread(){
		@Override
		public void run(){
			// A null workspace manager is replaced by the one SCMPlatform gives for the
			// repository.
			IWorkspaceManager workspaceManager = fWorkspaceManager; 
			if(workspaceManager == null){
				workspaceManager = SCMPlatform.getWorkspaceManager(fTeamRepository);
			}
			IVersionableHandle[] versionableArray = fVersionableList.toArray(new IVersionableHandle[fVersionableList.size()]);
			IVersionableIdentifier[] versionableIdentifiers = null;
			try {
				versionableIdentifiers = workspaceManager.getVersionableIdentifiers(versionableArray, null);
			} catch (Exception e) {
				Activator.getDefault().logError(e);
			}
			if(versionableIdentifiers != null && versionableIdentifiers.length > 0){
				for(int i =0;i < versionableIdentifiers.length; i++){
					IVersionableIdentifier versionableIdentifier = versionableIdentifiers[i];
					// A null entry means that handle got no identifier, so it adds nothing to the
					// map.
					if(versionableIdentifier != null){
						String versionID = versionableIdentifier.getShortVersionId();
						IVersionableHandle versionHandle =  fVersionableList.get(i);
						String uuid = versionHandle.getItemId().getUuidValue();
						String stateid = versionHandle.getStateId() != null ? versionHandle.getStateId().getUuidValue() : ""; //$NON-NLS-1$
						// The key is the item UUID followed by the state UUID, or the item UUID
						// alone when there is no state.
						uuidStateIDVersionIDMap.put(new StringBuilder(uuid).append(stateid).toString(), versionID);
						
					}
				}
			}
		}};
		try {
			thread.start();
			// join makes the calling thread wait, and its happens-before edge makes the worker's
			// map writes visible to the caller afterwards.
			thread.join();
		} catch (InterruptedException e) {
			Activator.getDefault().logError(e);
		}
	}
	
	/**
	 * Returns null for any missing argument. Otherwise it reads the cache, and on a miss it
	 * fetches once and reads again, which still gives null if the fetch failed.
	 */
	private static String getComponentName(ITeamRepository fTeamRepository,Map<String,String> componentUUIDNameMap,String uuid) throws TeamRepositoryException{
		String result = null;
		if(fTeamRepository == null || uuid == null || uuid.isEmpty() || componentUUIDNameMap == null){
			return result;
		}
		result = componentUUIDNameMap.get(uuid);
		if(result == null){
			setComponentNameToMap(fTeamRepository, componentUUIDNameMap, uuid);
			result = componentUUIDNameMap.get(uuid);
		}
		return result;
	}
	
	/**
	 * Fetches the complete component item on a new thread and joins it. The name is stored only
	 * when found, so a failed fetch leaves no entry and a later call tries again.
	 */
	private static void setComponentNameToMap(final ITeamRepository fTeamRepository,final Map<String,String> componentUUIDNameMap,final String uuid){
		// fetch the component in a separate thread and wait for it
		Thread thread = new Thread() {
			@Override
			public void run() {
				IItemHandle comHandle = IComponent.ITEM_TYPE.createItemHandle((UUID.valueOf(uuid)), null);
				IComponent component = null;
				try {
					component = (IComponent) fTeamRepository.itemManager().fetchCompleteItem(comHandle, 0, null);
				} catch (TeamRepositoryException e) {
					Activator.getDefault().logError(e);
				}
				String componentName = component == null?null:component.getName();
				if(componentName != null){
					componentUUIDNameMap.put(uuid,componentName);	
				}
			}
		};
		try {
			thread.start();
			thread.join();
		} catch (InterruptedException e) {
			Activator.getDefault().logError(e);
		}
	}
	
	/**
	 * Builds "project (component)", or just the project when there is no component. Returns null
	 * when project is null or empty.
	 */
	public static String getTooltipForSource(String project,String component){
		String result = null;
		if(project == null || project.isEmpty()){
			return result;
		}
		StringBuilder builder = new StringBuilder();
		if(project != null && project.length() > 0){
			builder.append(project);
		}
		if(component != null && component.length() > 0){
			builder.append(" "); //$NON-NLS-1$
			builder.append("("); //$NON-NLS-1$
			builder.append(component);
			builder.append(")"); //$NON-NLS-1$
		}
		result = builder.toString();
		return result;
	}
	
	
	/**
	 * Styled form of getTooltipForSource: the project in the default style and the bracketed
	 * component in the qualifier style. Returns an empty StyledString when there is no project.
	 */
	public static StyledString getQualifierSourceString(String projectName,String componentName){
		StyledString st = new StyledString();
		if(projectName == null || projectName.isEmpty()){
			return st;
		}
		st.append(projectName);
		if(componentName != null && componentName.length() > 0){
			st.append(" "); //$NON-NLS-1$
			st.append("(", StyledString.QUALIFIER_STYLER); //$NON-NLS-1$
			st.append(componentName, StyledString.QUALIFIER_STYLER);
			st.append(")", StyledString.QUALIFIER_STYLER); //$NON-NLS-1$
		}
		return st;
	}
	
	/**
	 * Returns the system definition for a UUID. It reads the caller's cache first, keyed by UUID
	 * plus state ID, or by UUID alone when no state ID is given. On a miss, a SystemDefThread
	 * fetches the definition while the caller waits on join, and that thread also fills the cache.
	 * Returns null for an empty UUID, a failed or interrupted fetch, or a type the thread does not
	 * recognise.
	 */
	public static ISystemDefinition getSystemDefinition(final String fSysDefUUID,final String fSysDefStateID,
			final String fSysType,final Map<String,ISystemDefinition> fSysDefCache, 
			final ITeamRepository fTeamRepository,final IProgressMonitor fMonitor) throws TeamRepositoryException{
		ISystemDefinition result = null;
		if(fSysDefUUID == null || fSysDefUUID.length() == 0){
			return result;
		}
		String key = fSysDefStateID != null ? new StringBuilder(fSysDefUUID).append(fSysDefStateID).toString() : fSysDefUUID;
		if(fSysDefCache != null){
			result = fSysDefCache.get(key);
		}
		if(result == null){
			SystemDefThread sysThread = new SystemDefThread(fSysDefUUID,fSysDefStateID,fSysType,key,fSysDefCache,fTeamRepository,fMonitor);
			try {
				sysThread.start();
				sysThread.join();
				result = sysThread.getResult();
			} catch (InterruptedException e) {
				Activator.getDefault().logError(e);
			}
		}
		return result;
	}
	
	/**
	 * Worker that fetches one system definition. tempResult is written in run and read through
	 * getResult after join, and join makes the write visible to the joining thread.
	 */
	private static class SystemDefThread extends Thread{
		
		private ISystemDefinition tempResult = null;
		private String fSysDefUUID = null;
		private String fSysDefStateID = null;
		private String fSysType = null;
		private String fKey = null;
		private Map<String,ISystemDefinition> fSysDefCache = null;
		private ITeamRepository fTeamRepository = null;
		private IProgressMonitor fMonitor = null;
		
		public SystemDefThread(String fSysDefUUID,String fSysDefStateID,String fSysType,String fKey,final Map<String,ISystemDefinition> fSysDefCache,
				final ITeamRepository fTeamRepository,final IProgressMonitor fMonitor){

			this.fSysDefUUID = fSysDefUUID;
			this.fSysDefStateID = fSysDefStateID;
			this.fSysDefCache = fSysDefCache;
			this.fSysType = fSysType;
			this.fTeamRepository = fTeamRepository;
			this.fMonitor = fMonitor;
			this.fKey = fKey;
		}
		
		@Override
		public void run() {
			ISystemDefinitionModelClient client = (ISystemDefinitionModelClient) fTeamRepository.getClientLibrary(ISystemDefinitionModelClient.class);
			if(client != null){
				try {
					// fSysType chooses the item type: "languagedefinition", "resourcedefinition",
					// "searchpath" or "translator". Any other value, or any exception from the
					// client, leaves tempResult null.
					if("languagedefinition".equals(fSysType)){ //$NON-NLS-1$
						tempResult = client.findSystemDefinitionComplete(fSysDefUUID,fSysDefStateID, ILanguageDefinition.ITEM_TYPE, fMonitor);
					}
					else if("resourcedefinition".equals(fSysType)){ //$NON-NLS-1$
						tempResult = client.findSystemDefinitionComplete(fSysDefUUID,fSysDefStateID, IResourceDefinition.ITEM_TYPE, fMonitor);
					}
					else if("searchpath".equals(fSysType)){ //$NON-NLS-1$
						tempResult = client.findSystemDefinitionComplete(fSysDefUUID,fSysDefStateID, ISearchPath.ITEM_TYPE, fMonitor);
					}
					else if("translator".equals(fSysType)){ //$NON-NLS-1$
						tempResult = client.findSystemDefinitionComplete(fSysDefUUID,fSysDefStateID, ITranslator.ITEM_TYPE, fMonitor);
					}
				} catch (Exception e) {
					
				}
				// Only a definition that was found is cached, so a miss is fetched again on the
				// next call.
				if(tempResult != null && fSysDefCache != null){
					fSysDefCache.put(fKey, tempResult);
				}
			}
		}

		public ISystemDefinition getResult() {
			return tempResult;
		}
	}
	
	/**
	 * Opens the editor for sysDef in the given page, or in the active window's page when none is
	 * given. The editing delegate depends on whether sysDef is an IZosPlatformObject or an
	 * IIBMiPlatformObject. Any other kind of definition, or no page, does nothing.
	 */
	public static void openSystemDefinitionEditor(final IProjectAreaHandle fProjectAreaHandle,ISystemDefinition sysDef,boolean isLatest,IWorkbenchPage fWorkbenchPage){
		if(sysDef == null || fProjectAreaHandle == null){
			return;
		}
		IWorkbenchPage page = fWorkbenchPage;
		if(page == null){
			IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
			if(window != null){
				page = window.getActivePage();
			}
		}
		if(page != null){
			if(sysDef instanceof IZosPlatformObject){
				EditSystemDefinitionActionDelegate.run(sysDef, fProjectAreaHandle, page, isLatest, true);
			}else if(sysDef instanceof IIBMiPlatformObject){
				com.ibm.team.enterprise.ibmi.internal.definitions.ui.actions.EditSystemDefinitionActionDelegate.run(sysDef, fProjectAreaHandle, page, isLatest, true);
			}
		}
	}
	
	/**
	 * Returns true for null and for IZosPlatformObject instances, and false for any other non-null
	 * definition.
	 */
	public static boolean isOnZos(ISystemDefinition sysDef){
		if(sysDef != null && !(sysDef instanceof IZosPlatformObject)){
			return false;
		}
		return true;
	}
	
	/**
	 * Shows the root nodes in the viewer that matches the build result; a null result means
	 * SUCCESS. A disposed tree is skipped. A non-empty input is fully expanded and its first root
	 * is selected.
	 */
	public static void setTreeViewInput(BuildReportTreeNode[] fRootNodes,
			TreeViewer fSuccessViewer,TreeViewer fFailedViewer,TreeViewer fUnbuiltViewer,BuildableFileBuildResult fBuildResult){
		if(fRootNodes == null){
			return;
		}
		if(fBuildResult == null){
			fBuildResult = BuildableFileBuildResult.SUCCESS;
		}
		TreeViewer treeViewer = null;
		if(BuildableFileBuildResult.SUCCESS.equals(fBuildResult)){
			treeViewer = fSuccessViewer;
		}else if(BuildableFileBuildResult.FAILED.equals(fBuildResult)){
			treeViewer = fFailedViewer;
		}else if(BuildableFileBuildResult.UNBUILD.equals(fBuildResult)){
			treeViewer = fUnbuiltViewer;
		}
		if(treeViewer != null && !treeViewer.getTree().isDisposed()){
			treeViewer.setInput(fRootNodes);
			if(fRootNodes.length > 0){
				treeViewer.expandAll();
				treeViewer.setSelection(new StructuredSelection(fRootNodes[0]));
			}
		}
	}
	
	/**
	 * Chooses the tab to show first. FAILED wins whenever a file failed. UNBUILD is chosen only
	 * when nothing failed or succeeded and fUnbuildSize is -1 or positive. Otherwise the result is
	 * SUCCESS. Examples: (2, 1, 0) gives FAILED, (0, 0, -1) gives UNBUILD, and (0, 0, 0) gives
	 * SUCCESS.
	 */
	public static BuildableFileBuildResult getBuildResult(int fSuccessSize,int fFailedSize,int fUnbuildSize){
		BuildableFileBuildResult result = null;
		if(fFailedSize > 0){
			result = BuildableFileBuildResult.FAILED;
		}else if(fFailedSize == 0 && fSuccessSize == 0 && (-1 == fUnbuildSize || fUnbuildSize > 0)){
			result = BuildableFileBuildResult.UNBUILD;
		}else{
			result = BuildableFileBuildResult.SUCCESS;
		}
		return result;
	}
	
	/**
	 * Tabs are matched by the BuildableFileBuildResult stored as their data. The first match is
	 * selected; with no match nothing changes.
	 */
	public static void setTabSelection(CTabFolder folder,BuildableFileBuildResult result){
		if(folder == null || result == null){
			return;
		}
		CTabItem[] items = folder.getItems();
		CTabItem selectItem = null;
		for(CTabItem item : items){
			Object temp = item.getData();
			if(temp instanceof BuildableFileBuildResult){
				BuildableFileBuildResult tempResult = (BuildableFileBuildResult)temp;
				if(tempResult.equals(result)){
					selectItem = item;
					break;
				}
			}
		}
		if(selectItem != null){
			folder.setSelection(selectItem);
		}
	}
	
	/**
	 * Disposes only the first tab whose data equals buildResult; nothing happens when no tab
	 * matches.
	 */
	public static void disposeTab(CTabFolder folder,BuildableFileBuildResult buildResult){
		if(folder == null || buildResult == null){
			return;
		}
		CTabItem[] items = folder.getItems();
		CTabItem disposedItem = null;
		for(CTabItem item : items){
			Object temp = item.getData();
			if(temp instanceof BuildableFileBuildResult){
				BuildableFileBuildResult tempResult = (BuildableFileBuildResult)temp;
				if(buildResult.equals(tempResult)){
					disposedItem = item;
					break;
				}
			}
		}
		if(disposedItem != null){
			disposedItem.dispose();
		}
	}
	
	/**
	 * Uses the same data lookup as setTabSelection and sets the tooltip of the first matching tab.
	 */
	public static void setTabTooltipText(CTabFolder folder,BuildableFileBuildResult result,String message){
		if(folder == null || result == null || message == null){
			return;
		}
		CTabItem[] items = folder.getItems();
		CTabItem selectItem = null;
		for(CTabItem item : items){
			Object temp = item.getData();
			if(temp instanceof BuildableFileBuildResult){
				BuildableFileBuildResult tempResult = (BuildableFileBuildResult)temp;
				if(tempResult.equals(result)){
					selectItem = item;
					break;
				}
			}
		}
		if(selectItem != null){
			selectItem.setToolTipText(message);
		}
	}
	
	/**
	 * Opens a data set member through the custom hyperlink handler registered for its mvs or mvsc
	 * URI, inside a background FoundationJob. An empty argument, or no registered handler, does
	 * nothing.
	 */
	public static void handleOpenMVSMember(final String hostName, final String dataSet, final String memberName,
				final boolean isCompacted) {

			if(hostName == null || hostName.length() == 0 || dataSet == null
					|| dataSet.length() == 0 || memberName == null
					|| memberName.length() == 0) {
				return;
			}

			final URI memberURI = toURI(hostName, dataSet, memberName,
					isCompacted);


			if(memberURI != null) {
				HyperlinkHandler handler = HyperlinkHandlerRegistry.getDefault().getCustomOpenHandler(memberURI);
				if (handler != null) {
					new FoundationJob(MessageFormat.format(Messages.BuildMapEditor_LOGS_INFO_JOB_OPEN_HYPERLINK,
									Messages.BuildMapEditor_LOGS_INFO_JOB_TITLE_MVS_MEMBER)) {
						@Override
						protected IStatus runProtected(IProgressMonitor monitor) {
							// open2 runs inside the job and uses the job's progress monitor.
							return handler.open2(memberURI, null, monitor);
						}
					}.schedule();
				}
			}

	}
	
	private static URI toURI(final String hostName, final String dsName,
			final String memberName, final boolean isCompacted) {
		final StringBuilder fullPathBuilder = new StringBuilder();
		if (isCompacted) {
			fullPathBuilder.append("mvsc"); //$NON-NLS-1$
		} else {
			fullPathBuilder.append("mvs"); //$NON-NLS-1$
		}
		fullPathBuilder.append("://") //$NON-NLS-1$
				.append(hostName).append('/').append(dsName).append('/')
				.append(memberName);

		final String fullPathName = fullPathBuilder.toString();

		try {
			return new URI(fullPathName);
		} catch (URISyntaxException e) {
			// Assert.isTrue(false) throws an AssertionFailedException, so a malformed path ends
			// here with that exception rather than returning null.
			Assert.isTrue(false);

		}
		return null;
	}

	/**
	 * Copy the properties out of the build.properties attached to a build result.
	 * 
	 * @param buildResultUUID
	 * @param fTeamRepository
	 * @param progressMonitor
	 */
	public static Properties gatherPropertiesFromBuildResult(String buildResultUUID,
			ITeamRepository fTeamRepository, IProgressMonitor progressMonitor)
			throws TeamRepositoryException, IOException {
		// Only extended artifact contributions are fetched. The first one whose file name is
		// build.properties is read; if there is none, an empty Properties is returned.
		ITeamBuildClient client = ClientFactory.getTeamBuildClient(fTeamRepository);
		IBuildResultHandle buildResultHandle = (IBuildResultHandle) IBuildResult.ITEM_TYPE.createItemHandle(
				UUID.valueOf(buildResultUUID), null);
		IBuildResultContribution[] contributions = client.getBuildResultContributions(
				buildResultHandle, new String[] { IBuildResultContribution.ARTIFACT_EXTENDED_CONTRIBUTION_ID },
				progressMonitor);
		if (contributions.length > 0) {
			for(IBuildResultContribution contribution : contributions) {
				String fileName = contribution.getExtendedContributionProperty(IBuildResultContribution.PROPERTY_NAME_FILE_NAME);
				// we only look for build.properties
				if("build.properties".equals(fileName)) {//$NON-NLS-1$ 
					//Download the contents into memory.
					IContent content = contribution.getExtendedContributionData();
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					// The whole file is held in memory before parsing, and Properties.load from a
					// byte stream reads it as ISO 8859-1.
					fTeamRepository.contentManager().retrieveContent(content, baos, (IProgressMonitor) null);
					Properties properties = new Properties();
					properties.load(new ByteArrayInputStream(baos.toByteArray()));
					baos.close();
					return properties;
				}
			}
		}
		return new Properties();
	}
	
	
}
