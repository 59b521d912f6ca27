/*
 * Renders a work item report as HTML. It declares three parameters (presentation, query and
 * grouping) and supplies their choices. To render, it runs the chosen stored query for per-group
 * counts, resolves each group key to a display label, merges groups that share a value, and sorts
 * them by label. The rows are then placed in a script that embeds the report's stored design
 * content as a JavaScript expression and calls it with the chart element, the parameters and the
 * data array. With the compatible-mode flag set, the script is inlined in the returned HTML;
 * otherwise it is written to a temp file and referenced by URL.
 */
package com.ibm.team.reports.workitem.service.internal;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.reports.common.IReportDescriptor;
import com.ibm.team.reports.common.dto.IReportEngineDescriptor;
import com.ibm.team.reports.common.dto.IReportParameter;
import com.ibm.team.reports.common.dto.IReportParameterGroupValues;
import com.ibm.team.reports.common.dto.IReportParameterValues;
import com.ibm.team.reports.service.AbstractReportEngineService;
import com.ibm.team.reports.service.IInternalReportService;
import com.ibm.team.reports.service.IReportEngineService;
import com.ibm.team.reports.workitem.service.internal.nls.Messages;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.service.IContentService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.workitem.common.model.IAttribute;
import com.ibm.team.workitem.common.model.ICategory;
import com.ibm.team.workitem.common.model.ICategoryHandle;
import com.ibm.team.workitem.common.model.IEnumeration;
import com.ibm.team.workitem.common.model.IPriority;
import com.ibm.team.workitem.common.model.IResolution;
import com.ibm.team.workitem.common.model.ISeverity;
import com.ibm.team.workitem.common.model.IState;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemType;
import com.ibm.team.workitem.common.model.Identifier;
import com.ibm.team.workitem.common.query.IGroupCount;
import com.ibm.team.workitem.common.query.IQueryDescriptor;
import com.ibm.team.workitem.common.workflow.ICombinedWorkflowInfos;
import com.ibm.team.workitem.service.IQueryServer;
import com.ibm.team.workitem.service.IWorkItemServer;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.core.runtime.NullProgressMonitor;

/**
 * Work item report rendering engine
 * 
 */
public class WorkItemReportEngineService extends AbstractReportEngineService implements IReportEngineService {

	/**
	 * Selects the inline-script branch in generateHtml; when false, the script is saved to a temp
	 * file instead. Nothing in this class reassigns it, so the inline branch is the one taken.
	 */
	private static boolean COMPATIBLE_MODE = true;
	
	/**
	 * Localized label for groups whose key is empty or whose name cannot be resolved. GroupCount
	 * also substitutes it for a null value or label.
	 */
	private static final String UNASSIGNED = Messages.getString("WorkItemReportEngineService.7"); //$NON-NLS-1$
	
	/**
	 * Parameter names: getParameters declares them, getParameterValues switches on them and
	 * getRenderedReport reads values by them, so all three places must use the same strings.
	 */
	private static final String PRESENTATION = "Presentation"; //$NON-NLS-1$
	private static final String TABLE = "Table"; //$NON-NLS-1$
	/**
	 * Presentation choices are passed through unchanged to the embedded design script, which
	 * decides how each one is drawn.
	 */
	private static final String BAR_CHART = "BarChart"; //$NON-NLS-1$
	private static final String PIE_CHART = "PieChart"; //$NON-NLS-1$
	private static final String TAG_CLOUD = "TagCloud"; //$NON-NLS-1$
	private static final String QUERY = "Query"; //$NON-NLS-1$
	private static final String GROUPING = "Grouping"; //$NON-NLS-1$
	/**
	 * Returned in place of a report whenever a required parameter is missing or blank after
	 * processParameter.
	 */
	private static final String EMPTY_HTML = "<p/>"; //$NON-NLS-1$
	/**
	 * Id of the div that generateHtml writes and that the generated script finds again with
	 * dojo.query, so both uses must agree.
	 */
	private static final String CHART_DIV = "reportsWorkitemsChart"; //$NON-NLS-1$
	
	/**
	 * Declares the three required parameters in the order presentation, query, grouping. Only
	 * presentation has a default (the tag cloud) and is concealed. All three get the same kind,
	 * display and sort codes.
	 */
	public IReportParameter[] getParameters(IReportDescriptor reportDescriptor) throws TeamRepositoryException {
		IReportParameter presentationParameter = createReportParameter();
		presentationParameter.setName(PRESENTATION);
		presentationParameter.setDisplayName(Messages.getString("WorkItemReportEngineService.4")); //$NON-NLS-1$
		presentationParameter.setKind(1);
		presentationParameter.setDisplay(1);
		presentationParameter.setRequired(true);
		presentationParameter.setDefaultValue(TAG_CLOUD);
		presentationParameter.setConcealed(true);
		presentationParameter.setSort(3);
		
		IReportParameter queryParameter = createReportParameter();
		queryParameter.setName(QUERY);
		queryParameter.setDisplayName(Messages.getString("WorkItemReportEngineService.5")); //$NON-NLS-1$
		queryParameter.setKind(1);
		queryParameter.setDisplay(1);
		queryParameter.setRequired(true);
		queryParameter.setSort(3);
		
		IReportParameter groupingParameter = createReportParameter();
		groupingParameter.setName(GROUPING);
		groupingParameter.setDisplayName(Messages.getString("WorkItemReportEngineService.6")); //$NON-NLS-1$
		groupingParameter.setKind(1);
		groupingParameter.setDisplay(1);
		groupingParameter.setRequired(true);
		groupingParameter.setSort(3);
		
		return new IReportParameter[] { presentationParameter, queryParameter, groupingParameter };
	}

	/**
	 * Builds the choices for one named parameter. Values and labels are appended in step, so index
	 * i of both lists describes the same choice. An unrecognised name returns an object with only
	 * its name set and empty lists.
	 */
	public IReportParameterValues getParameterValues(IReportDescriptor reportDescriptor, String parameterName, boolean isRefreshAction) throws TeamRepositoryException {
		IReportParameterValues parameter = this.createReportParameterValues();
		parameter.setParameterName(parameterName);
		
		// Four fixed presentations, with labels from the message bundle added in the same order as
		// the values.
		if (parameterName.equals(PRESENTATION)) {
			parameter.getValues().add(PIE_CHART);
			parameter.getValues().add(BAR_CHART);
			parameter.getValues().add(TABLE);
			parameter.getValues().add(TAG_CLOUD);
			parameter.getLabels().add(Messages.getString("WorkItemReportEngineService.0")); //$NON-NLS-1$
			parameter.getLabels().add(Messages.getString("WorkItemReportEngineService.1")); //$NON-NLS-1$
			parameter.getLabels().add(Messages.getString("WorkItemReportEngineService.2")); //$NON-NLS-1$
			parameter.getLabels().add(Messages.getString("WorkItemReportEngineService.3")); //$NON-NLS-1$
		} else if (parameterName.equals(QUERY)) {
			// Each query value is the descriptor's UUID string, which getRenderedReport turns back
			// into a handle with UUID.valueOf; the query name is only the label.
			List<IQueryDescriptor> queries = getQueries(reportDescriptor.getProjectArea(), reportDescriptor);
			
			for(IQueryDescriptor query : queries) {
				parameter.getValues().add(query.getItemId().getUuidValue());
				parameter.getLabels().add(query.getName());
			}
		} else if (parameterName.equals(GROUPING)) {
			// Offers nine built-in attributes as groupings. Each value is the attribute
			// identifier, which getRenderedReport passes to the query server and processGroupCount
			// compares against the IWorkItem property constants.
			IWorkItemServer server = getWorkItemServer();
			
			IAttribute category = server.findAttribute(reportDescriptor.getProjectArea(), IWorkItem.CATEGORY_PROPERTY, new NullProgressMonitor());
			IAttribute creator = server.findAttribute(reportDescriptor.getProjectArea(), IWorkItem.CREATOR_PROPERTY, new NullProgressMonitor());
			IAttribute owner = server.findAttribute(reportDescriptor.getProjectArea(), IWorkItem.OWNER_PROPERTY, new NullProgressMonitor());
			IAttribute priority = server.findAttribute(reportDescriptor.getProjectArea(), IWorkItem.PRIORITY_PROPERTY, new NullProgressMonitor());
			IAttribute resolution = server.findAttribute(reportDescriptor.getProjectArea(), IWorkItem.RESOLUTION_PROPERTY, new NullProgressMonitor());
			IAttribute severity = server.findAttribute(reportDescriptor.getProjectArea(), IWorkItem.SEVERITY_PROPERTY, new NullProgressMonitor());
			IAttribute state = server.findAttribute(reportDescriptor.getProjectArea(), IWorkItem.STATE_PROPERTY, new NullProgressMonitor());
			IAttribute tags = server.findAttribute(reportDescriptor.getProjectArea(), IWorkItem.TAGS_PROPERTY, new NullProgressMonitor());
			IAttribute type = server.findAttribute(reportDescriptor.getProjectArea(), IWorkItem.TYPE_PROPERTY, new NullProgressMonitor());
			
			parameter.getValues().add(category.getIdentifier());
			parameter.getValues().add(creator.getIdentifier());
			parameter.getValues().add(owner.getIdentifier());
			parameter.getValues().add(priority.getIdentifier());
			parameter.getValues().add(resolution.getIdentifier());
			parameter.getValues().add(severity.getIdentifier());
			parameter.getValues().add(state.getIdentifier());
			parameter.getValues().add(tags.getIdentifier());
			parameter.getValues().add(type.getIdentifier());
			
			parameter.getLabels().add(category.getDisplayName());
			parameter.getLabels().add(creator.getDisplayName());
			parameter.getLabels().add(owner.getDisplayName());
			parameter.getLabels().add(priority.getDisplayName());
			parameter.getLabels().add(resolution.getDisplayName());
			parameter.getLabels().add(severity.getDisplayName());
			parameter.getLabels().add(state.getDisplayName());
			parameter.getLabels().add(tags.getDisplayName());
			parameter.getLabels().add(type.getDisplayName());
		}

		return parameter;
	}

	/**
	 * No parameter groups are offered by this engine; callers receive null.
	 */
	public IReportParameterGroupValues getParameterGroupValues(IReportDescriptor reportDescriptor, String groupName, boolean isRefreshAction) throws TeamRepositoryException {
		return null;
	}

	/**
	 * Reads and unquotes the three parameters, then fetches the query and its per-group counts,
	 * labels and merges the groups, sorts them and generates HTML. If any parameter is missing,
	 * the empty paragraph is returned without querying. The html and imagesContextRoot arguments
	 * are not read.
	 */
	public String getRenderedReport(IReportDescriptor reportDescriptor, Map<String, String> parametersValues, boolean html, String jsContextRoot, String imagesContextRoot) throws TeamRepositoryException {		
		String presentation = parametersValues.get(PRESENTATION);
		String query = parametersValues.get(QUERY);
		String grouping = parametersValues.get(GROUPING);
		
		// Values may arrive wrapped in single quotes, so "'Table'" becomes "Table"; blank values
		// become null and trigger the early returns below.
		presentation = processParameter(presentation);
		query = processParameter(query);
		grouping = processParameter(grouping);
		
		if (presentation == null) {
			return EMPTY_HTML;
		}
		
		if (query == null) {
			return EMPTY_HTML;
		}
		
		if (grouping == null) {
			return EMPTY_HTML;
		}
		
		// The query parameter is a UUID string; fetching with COMPLETE loads the whole descriptor
		// before it is handed to the query server.
		IQueryDescriptor queryDescriptor = (IQueryDescriptor) getItemService().fetchItem(IQueryDescriptor.ITEM_TYPE
				.createItemHandle(UUID.valueOf(query), null), IRepositoryItemService.COMPLETE);
		List<IGroupCount> counts = getQueryServer().getQueryGroupCounts(queryDescriptor, grouping, new NullProgressMonitor());
		IProjectAreaHandle projectArea = reportDescriptor.getProjectArea();
		// Workflow infos are fetched once here and shared by every processGroupCount call below;
		// they supply state and resolution names and may be null.
		ICombinedWorkflowInfos info = getWorkItemServer().findCombinedWorkflowInfos(projectArea, new NullProgressMonitor());
		
		// collapse sum groups that have the same value
		Map<String, GroupCount> allData = new LinkedHashMap<String, GroupCount>();
		// A null result from the query server leaves allData empty, which still renders a script
		// with an empty data array.
		if (counts != null) {
			for(IGroupCount c : counts) {
				List<GroupCount> groupCounts = processGroupCount(projectArea, info, c, grouping);
				
				// Null means the raw count was missing or below one, so that group contributes
				// nothing.
				if (groupCounts == null) {
					continue;
				}
				
				for(GroupCount groupCount : groupCounts) {
					// collapse groups with same value
					GroupCount all = allData.get(groupCount.value);
					// Entries are keyed by value in insertion order. The first GroupCount seen for
					// a value is kept with its label, and later ones only add their count into it.
					// For example, tag groups "ui|db" with count 3 and "ui" with count 2 merge
					// into ui=5 and db=3.
					if (all == null) {
						allData.put(groupCount.value, groupCount);
					} else {
						all.count += groupCount.count;
					}
				}
			}
		}
		
		// Sorts by label with String.compareTo, which is case-sensitive, so "Zed" precedes
		// "alpha". Because Collections.sort is stable, equal labels keep their merge order.
		List<GroupCount> sortedData = new ArrayList<GroupCount>(allData.values());
		Collections.sort(sortedData, new Comparator<GroupCount>(){
			public int compare(GroupCount d1, GroupCount d2) {
				return d1.label.compareTo(d2.label);
			}
		});
		
		return generateHtml(reportDescriptor, presentation, query, grouping, sortedData, jsContextRoot);
	}
	
	/**
	 * Rendering from a bundle file is not offered by this engine; null is returned.
	 */
	public String getRenderedReportFromBundle(String bundleName, String reportFile, Map<String, String> parametersValues, boolean html, String jsContextRoot, String imagesContextRoot) throws TeamRepositoryException {
		return null;
	}

	public void rawRenderReport(IReportDescriptor reportDescriptor, String format, Map<String, String> parameters, boolean forExport, String jsContextRoot, HttpServletRequest req, HttpServletResponse resp) throws TeamRepositoryException {
	}

	/**
	 * Uses the descriptor produced by the base class unchanged.
	 */
	public IReportEngineDescriptor getReportEngineDescriptor() {
		return createReportEngineDescriptor();
	}

	public void processReportDescriptor(IReportDescriptor reportDescriptor, int flags) throws TeamRepositoryException {
	}

	/**
	 * Removes at most one leading and one trailing single quote, then trims. For example, "' Table
	 * '" becomes "Table", and "''" becomes null. Quotes are stripped before trimming, so " 'x' "
	 * (with outer spaces) comes back as "'x'".
	 */
	private String processParameter(String parameter)  {
		if (parameter == null) {
			return null;
		}
		
		if (parameter.startsWith("'")) { //$NON-NLS-1$
			parameter = parameter.substring(1);
		}
		if (parameter.endsWith("'")) { //$NON-NLS-1$
			parameter = parameter.substring(0, parameter.length()-1);
		}
		
		parameter = parameter.trim();
		return parameter.length() == 0 ? null : parameter;
	}

	/**
	 * Turns one raw group count into labelled rows for the selected grouping. It returns null for
	 * a count below one, several rows for tags and one row otherwise. In each branch, an empty key
	 * gives an empty value with the UNASSIGNED label, and a key whose name resolves to null keeps
	 * the raw key as value with UNASSIGNED as label.
	 */
	private List<GroupCount> processGroupCount(IProjectAreaHandle projectArea, ICombinedWorkflowInfos info, IGroupCount groupCount, String grouping) throws TeamRepositoryException {
		if (groupCount == null || groupCount.getCount() < 1) {
			return null;
		}
		
		String key = groupCount.getKey();
		
		// Category keys are item UUID strings; only the name property is fetched for the label.
		if (grouping.equals(IWorkItem.CATEGORY_PROPERTY)) {
			if (key == null || key.length() == 0) {
				return Collections.singletonList(new GroupCount("", UNASSIGNED, groupCount.getCount())); //$NON-NLS-1$
			}
			
			// UUID.valueOf parses the key, so for category, creator and owner the key is expected
			// in UUID form.
			ICategoryHandle category = (ICategoryHandle) ICategory.ITEM_TYPE.createItemHandle(UUID.valueOf(key), null);
			String value = ((ICategory) getItemService().fetchItem(category, new String[] { ICategory.NAME_PROPERTY } )).getName();
			
			if (value != null) {
				return Collections.singletonList(new GroupCount(category.getItemId().getUuidValue(), value, groupCount.getCount()));
			} else {
				return Collections.singletonList(new GroupCount(key, UNASSIGNED, groupCount.getCount()));
			}
		} else if (grouping.equals(IWorkItem.CREATOR_PROPERTY)) {
			if (key == null || key.length() == 0) {
				return Collections.singletonList(new GroupCount("", UNASSIGNED, groupCount.getCount())); //$NON-NLS-1$
			}
			
			IContributorHandle creator = (IContributorHandle) IContributor.ITEM_TYPE.createItemHandle(UUID.valueOf(key), null);
			String value = ((IContributor) getItemService().fetchItem(creator, new String[] { IContributor.NAME_PROPERTY } )).getName();
			if (value != null) {
				return Collections.singletonList(new GroupCount(creator.getItemId().getUuidValue(), value, groupCount.getCount()));
			} else {
				return Collections.singletonList(new GroupCount(key, UNASSIGNED, groupCount.getCount()));
			}
		} else if (grouping.equals(IWorkItem.OWNER_PROPERTY)) {
			if (key == null || key.length() == 0) {
				return Collections.singletonList(new GroupCount("", UNASSIGNED, groupCount.getCount())); //$NON-NLS-1$
			}
			
			IContributorHandle owner = (IContributorHandle) IContributor.ITEM_TYPE.createItemHandle(UUID.valueOf(key), null);
			String value = ((IContributor) getItemService().fetchItem(owner, new String[] { IContributor.NAME_PROPERTY } )).getName();
			if (value != null) {
				return Collections.singletonList(new GroupCount(owner.getItemId().getUuidValue(), value, groupCount.getCount()));
			} else {
				return Collections.singletonList(new GroupCount(key, UNASSIGNED, groupCount.getCount()));
			}
		} else if (grouping.equals(IWorkItem.PRIORITY_PROPERTY)) {
			if (key == null || key.length() == 0) {
				return Collections.singletonList(new GroupCount("", UNASSIGNED, groupCount.getCount())); //$NON-NLS-1$
			}
			
			// The priority label comes from the enumeration resolved from the project area's
			// priority attribute. The literal is found by the key used as an identifier, and the
			// attribute and enumeration are looked up again for every group count.
			Identifier<IPriority> identifier = Identifier.create(IPriority.class, key);
			IWorkItemServer service = (IWorkItemServer) getService(IWorkItemServer.class);
			IEnumeration enumeration = service.resolveEnumeration(service.findAttribute(projectArea, IWorkItem.PRIORITY_PROPERTY, 
					new NullProgressMonitor()), new NullProgressMonitor());
			String value = enumeration.findEnumerationLiteral(identifier).getName();
			if (value != null) {
				return Collections.singletonList(new GroupCount(identifier.getStringIdentifier(), value, groupCount.getCount()));
			} else {
				return Collections.singletonList(new GroupCount(key, UNASSIGNED, groupCount.getCount()));
			}
		} else if (grouping.equals(IWorkItem.RESOLUTION_PROPERTY)) {
			if (key == null || key.length() == 0) {
				return Collections.singletonList(new GroupCount("", UNASSIGNED, groupCount.getCount())); //$NON-NLS-1$
			}
			
			Identifier<IResolution> identifier = Identifier.create(IResolution.class, key);
			// Without workflow infos no resolution name can be looked up, so the raw key is kept
			// with UNASSIGNED as label.
			if (info == null) {
				return Collections.singletonList(new GroupCount(key, UNASSIGNED, groupCount.getCount()));
			}
			String value = info.getResolutionName(identifier);
			if (value != null) {
				return Collections.singletonList(new GroupCount(identifier.getStringIdentifier(), value, groupCount.getCount()));
			} else {
				return Collections.singletonList(new GroupCount(key, UNASSIGNED, groupCount.getCount()));
			}
		} else if (grouping.equals(IWorkItem.SEVERITY_PROPERTY)) {
			if (key == null || key.length() == 0) {
				return Collections.singletonList(new GroupCount("", UNASSIGNED, groupCount.getCount())); //$NON-NLS-1$
			}
			
			// Severity follows the same enumeration lookup as priority, using the severity
			// attribute.
			Identifier<ISeverity> identifier = Identifier.create(ISeverity.class, key);
			IWorkItemServer service = (IWorkItemServer) getService(IWorkItemServer.class);
			IEnumeration enumeration = service.resolveEnumeration(service.findAttribute(projectArea, IWorkItem.SEVERITY_PROPERTY, 
					new NullProgressMonitor()), new NullProgressMonitor());
			String value = enumeration.findEnumerationLiteral(identifier).getName();
			if (value != null) {
				return Collections.singletonList(new GroupCount(identifier.getStringIdentifier(), value, groupCount.getCount()));
			} else {
				return Collections.singletonList(new GroupCount(key, UNASSIGNED, groupCount.getCount()));
			}
		} else if (grouping.equals(IWorkItem.STATE_PROPERTY)) {
			if (key == null || key.length() == 0) {
				return Collections.singletonList(new GroupCount("", UNASSIGNED, groupCount.getCount())); //$NON-NLS-1$
			}
			
			Identifier<IState> identifier = Identifier.create(IState.class, key);
			// As for resolutions, missing workflow infos leave the state key unlabelled under
			// UNASSIGNED.
			if (info == null) {
				return Collections.singletonList(new GroupCount(key, UNASSIGNED, groupCount.getCount()));
			}
			String value = info.getStateName(identifier);
			if (value != null) {
				return Collections.singletonList(new GroupCount(identifier.getStringIdentifier(), value, groupCount.getCount()));
			} else {
				return Collections.singletonList(new GroupCount(key, UNASSIGNED, groupCount.getCount()));
			}
		} else if (grouping.equals(IWorkItem.TAGS_PROPERTY)) {
			if (key == null || key.length() == 0) {
				return Collections.singletonList(new GroupCount("", UNASSIGNED, groupCount.getCount())); //$NON-NLS-1$
			}
			
			// The tags key holds several tags separated by "|". Each non-empty tag becomes its own
			// row carrying the whole group's count, so key "ui||db" with count 4 yields ui=4 and
			// db=4, and a work item with several tags counts under each. A key of only separators,
			// such as "|", returns an empty list.
			String[] tags = key.split("\\|");
			List<GroupCount> groupCounts = new ArrayList<GroupCount>(tags.length);
			for(String tag : tags) {
				if (tag == null || tag.length() == 0) {
					continue;
				}
				
				GroupCount count = new GroupCount(tag, tag, groupCount.getCount());
				groupCounts.add(count);
			}
			return groupCounts;
		} else if (grouping.equals(IWorkItem.TYPE_PROPERTY)) {
			if (key == null || key.length() == 0) {
				return Collections.singletonList(new GroupCount("", UNASSIGNED, groupCount.getCount())); //$NON-NLS-1$
			}
			
			// Type keys are type identifiers; if the project area has no such type, the identifier
			// itself is used as the label.
			String identifier = key;
			IWorkItemServer service = (IWorkItemServer) getService(IWorkItemServer.class);
			IWorkItemType type = service.findWorkItemType(projectArea, identifier, new NullProgressMonitor());
			String value = type == null ? identifier : type.getDisplayName();
			if (value != null) {
				return Collections.singletonList(new GroupCount(identifier, value, groupCount.getCount()));
			} else {
				return Collections.singletonList(new GroupCount(key, UNASSIGNED, groupCount.getCount()));
			}
		}
		
		// Any grouping other than the nine handled above keeps the raw key as value with
		// UNASSIGNED as label; a null key becomes UNASSIGNED in the constructor.
		return Collections.singletonList(new GroupCount(key, UNASSIGNED, groupCount.getCount()));
	}
	
	/**
	 * One row of report data: value identifies the group and is the merge key, label is shown and
	 * drives the sort, and count is the number of work items. Count is mutable because
	 * getRenderedReport adds merged counts into the first row stored for a value.
	 */
	private static class GroupCount {
		public final String value;
		public final String label;
		public long count;
		public GroupCount(String value, String label, long count) {
			this.value = value == null ? UNASSIGNED : value;
			this.label = label == null ? UNASSIGNED : label;
			this.count = count;
		}
	}

	/**
	 * Lists the current user's personal queries first, then the project area's shared queries,
	 * both limited to work item queries and loaded with the full profile.
	 */
	private List<IQueryDescriptor> getQueries(IProjectAreaHandle projectArea, IReportDescriptor reportDescriptor) throws TeamRepositoryException {
		List<IQueryDescriptor> queries = new LinkedList<IQueryDescriptor>();
		queries.addAll(getQueryServer().findPersonalQueries(projectArea, getAuthenticatedContributor(), "com.ibm.team.workitem.workItemType", //$NON-NLS-1$
				IQueryDescriptor.FULL_PROFILE, new NullProgressMonitor()));
		queries.addAll(getQueryServer().findSharedQueries(projectArea, Collections.singletonList(projectArea),
				"com.ibm.team.workitem.workItemType", //$NON-NLS-1$
				IQueryDescriptor.FULL_PROFILE, new NullProgressMonitor()));
		return queries;
	}
	
	/**
	 * Writes the chart div first and then the script that locates it by id, so the element is
	 * already in the markup that precedes the script.
	 */
	private String generateHtml(IReportDescriptor reportDescriptor, String presentation, String query, String grouping, Collection<GroupCount> counters, String jsContextRoot) throws TeamRepositoryException {
		StringBuffer buffer = new StringBuffer();
		
		buffer.append("<div id=\"" + CHART_DIV + "\"></div>\n");
		// start script tag
		
		if (COMPATIBLE_MODE) {
			// Inline case: the handler appends each generated piece to the same buffer in the
			// order generateScript emits it.
			buffer.append("<br><script defer=\"defer\" type=\"text/javascript\">");
			generateScript(reportDescriptor, presentation, query, grouping, jsContextRoot, counters, new IScriptHandler() {
				public void handle(String line) throws TeamRepositoryException {
					buffer.append(line);				
				}
			});
			buffer.append("</script>");
		} else {
			// File case: the returned path has the form reportUuid/randomUuid.js and is appended
			// to a reports content service URL under jsContextRoot.
			String scriptFile = saveScript(reportDescriptor, presentation, query, grouping, counters, jsContextRoot);
			
			String url = jsContextRoot + "service/com.ibm.team.reports.service.internal.IReportsContentService/scripts/" + scriptFile;
			buffer.append("<script defer=\"defer\" type=\"text/javascript\" src=\"" + url + "\"></script>\n");
		}
		
		return buffer.toString();
	}
	
	/**
	 * Emits the script piece by piece through the handler. The pieces are an immediately invoked
	 * wrapper that finds the chart div, then the report's design content wrapped in parentheses,
	 * then a call of that expression with the element, four escaped strings and the data array.
	 * The design content must therefore be one callable JavaScript expression taking these six
	 * arguments.
	 */
	private void generateScript(IReportDescriptor reportDescriptor, String presentation, String query, String grouping, String jsContextRoot, Collection<GroupCount> counters, IScriptHandler handler) throws TeamRepositoryException {
		IContent content = reportDescriptor.getDesignContent();
		InputStream inputStream = null;
		try {
		// set up script environment
		handler.handle("(function(){\n");
		handler.handle("var element = dojo.query(\"div#" + CHART_DIV + "\")[0];\n");
		// start single report code
		handler.handle("(");
		// The design content is fetched from the content service by its content id and decoded
		// with the platform default charset.
		inputStream = getContentService().get(content.getContentId().getUuidValue()).getInputStream();
		BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
		String text = null;
		// readLine drops line endings, so "\n" is re-added after each line; otherwise a line
		// comment in the design script would swallow the code that follows it.
		while ((text = reader.readLine()) != null) {
			handler.handle(text);
			handler.handle("\n");
		}
		handler.handle(")\n");
		// end single report code
		// start rendering code
		handler.handle("(\n");
		handler.handle(" element,\n");
		handler.handle(" \"" + escapeScriptString(presentation) + "\",\n");
		handler.handle(" \"" + escapeScriptString(query) + "\",\n");
		handler.handle(" \"" + escapeScriptString(grouping) + "\",\n");
		handler.handle(" \"" + escapeScriptString(jsContextRoot) + "\",\n");
		handler.handle(" [");
		// The countdown writes a comma after every row except the last: three rows give two
		// commas, and an empty collection gives "[]". Two rows render as {value:"a", label:"A",
		// count:3},{value:"b", label:"B", count:1}.
		int count = counters.size();
		for(GroupCount d : counters) {
			handler.handle("{value:\"");
			handler.handle(escapeScriptString(d.value));
			handler.handle("\", label:\"");
			handler.handle(escapeScriptString(d.label));
			handler.handle("\", count:");
			// Count is written unquoted, so the script receives it as a number.
			handler.handle(Long.valueOf(d.count).toString());
			handler.handle("}");
			if (--count > 0) {
				handler.handle(",");
			}
		}
		handler.handle("]\n");
		handler.handle(");\n");
		// end rendering code
		// end script environment
		handler.handle("})();");
		
		} catch(IOException e) {
			throw new TeamRepositoryException(e);
		} finally {
			if (inputStream != null) {
				try {
				inputStream.close();
				} catch(IOException e) {}
			}
		}
		
	}
	
	/**
	 * Escape a value for use inside a double-quoted JavaScript string literal embedded in a script block
	 */
	private static String escapeScriptString(String value) {
		// Null stays null; the string concatenation in generateScript then writes the text null
		// between the quotes.
		if (value == null) {
			return null;
		}
		StringBuilder escaped = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			// Backslashes and quotes are escaped so a value cannot end the literal. Line breaks
			// become escapes because a raw newline is not allowed in a JavaScript string. Angle
			// brackets become hex escapes so text like </script> cannot close the surrounding
			// script element. For example, a"b</x> becomes a\"b\x3c/x\x3e.
			switch (c) {
			case '\\': escaped.append("\\\\"); break;
			case '"': escaped.append("\\\""); break;
			case '\'': escaped.append("\\'"); break;
			case '\n': escaped.append("\\n"); break;
			case '\r': escaped.append("\\r"); break;
			case '<': escaped.append("\\x3c"); break;
			case '>': escaped.append("\\x3e"); break;
			default: escaped.append(c);
			}
		}
		return escaped.toString();
	}
	
	private String saveScript(IReportDescriptor reportDescriptor, String presentation, String query, String grouping, Collection<GroupCount> counters, String jsContextRoot) throws TeamRepositoryException {
		// A fresh UUID per call gives each rendering its own file name within the report's folder.
		String scriptFile = UUID.generate().getUuidValue() + ".js";
		String reportPath = reportDescriptor.getItemId().getUuidValue();
		
		OutputStream outputStream = null;
		try {
			String scriptDirectory = getReportService().getTempFolder() + "/" + reportPath;
			File directory = new File(scriptDirectory);
			// The per-report folder has to exist before the FileOutputStream below can create a
			// file inside it.
			ensureDirectoryExists(directory);
			
			String scriptPath = directory.getAbsolutePath() + "/" + scriptFile;
			outputStream = new FileOutputStream(scriptPath);
			// The writer encodes with the platform default charset.
			final BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(outputStream));
			
			// The handler can only throw TeamRepositoryException, so each write failure is wrapped
			// before it propagates.
			generateScript(reportDescriptor, presentation, query, grouping, jsContextRoot, counters, new IScriptHandler() {
				public void handle(String line) throws TeamRepositoryException {
					try {
						writer.write(line);
					} catch(IOException e) {
						throw new TeamRepositoryException(e);
					}
				}
			});
			
			// The flush pushes buffered text through to the stream. The finally block closes the
			// underlying stream directly, not the writer, so without this flush the tail of the
			// script would be lost.
			writer.flush();
			
		} catch(IOException e) {
			throw new TeamRepositoryException(e);
		} finally {
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch(IOException e) {}
			}
		}
		
		// Returns a path relative to the temp folder, joined with a forward slash because
		// generateHtml uses it in a URL.
		return reportPath + "/" + scriptFile;
	}
	
	/**
	 * Receives generated script text in emission order; the implementations above either append it
	 * to the HTML buffer or write it to the script file.
	 */
	private interface IScriptHandler {
		public void handle(String line) throws TeamRepositoryException;
	}
	
	/**
	 * Each service accessor looks the service up through the base class's getService on every
	 * call; nothing is cached in fields.
	 */
	private IRepositoryItemService getItemService() {
		return (IRepositoryItemService) getService(IRepositoryItemService.class);
	}
	
	private IContentService getContentService() {
		return (IContentService) getService(IContentService.class);
	}
	
	/**
	 * Return the required query server
	 */
	private IQueryServer getQueryServer() {
		return (IQueryServer)getService(IQueryServer.class);
	}
	
	/**
	 * Return the required work item server
	 */
	private IWorkItemServer getWorkItemServer() {
		return (IWorkItemServer)getService(IWorkItemServer.class);
	}
	
	private IInternalReportService getReportService() {
		return (IInternalReportService) getService(IInternalReportService.class);
	}
}
