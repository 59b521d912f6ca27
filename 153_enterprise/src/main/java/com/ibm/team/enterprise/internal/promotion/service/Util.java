/*
 * Static helpers for a promotion service. Some methods match change sets by item id, in lists and
 * arrays. One pair packs buildable file item ids into consecutively numbered build properties, and
 * the other reads them back until a number is missing. Others print a report to standard out and
 * build localized change set descriptions. The rest find the work item mapped to a change set,
 * query the newest non-personal build result of a definition, load a class-path text resource with
 * optional ${key} translation, and read a build map's self SCM location. Shared state is limited
 * to static constants: a date format, indent strings and a compiled placeholder pattern.
 */
package com.ibm.team.enterprise.internal.promotion.service;

import com.ibm.team.build.common.BuildItemFactory;
import com.ibm.team.build.common.model.BuildState;
import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.build.common.model.IBuildProperty;
import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.common.model.query.IBaseBuildResultQueryModel;
import com.ibm.team.enterprise.build.buildmap.common.model.IBuildMap;
import com.ibm.team.enterprise.build.buildmap.common.model.IInputBuildFile;
import com.ibm.team.enterprise.build.buildmap.common.model.IInputBuildFileHandle;
import com.ibm.team.enterprise.internal.promotion.service.nls.Messages;
import com.ibm.team.enterprise.promotion.common.IPromotableFile;
import com.ibm.team.enterprise.promotion.common.IPromotableResource;
import com.ibm.team.enterprise.promotion.common.build.PropertyParser;
import com.ibm.team.enterprise.promotion.common.report.info.BuildMapValidationInfo;
import com.ibm.team.enterprise.promotion.common.report.info.ChangeSetInfo;
import com.ibm.team.enterprise.promotion.common.report.info.ChangeSetValidationInfo;
import com.ibm.team.enterprise.promotion.common.report.info.InputsInfo;
import com.ibm.team.enterprise.promotion.common.report.info.PreconditionInfo;
import com.ibm.team.enterprise.promotion.common.report.info.ReportInfo;
import com.ibm.team.enterprise.promotion.common.report.info.ValidationInfo;
import com.ibm.team.enterprise.promotion.common.report.info.WorkItemInfo;
import com.ibm.team.enterprise.promotion.common.util.PromotionInfo;
import com.ibm.team.enterprise.services.common.utils.Utils;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.IItemQueryPage;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.links.ChangeSetLocationFactory;
import com.ibm.team.workitem.common.internal.util.ItemHandleAwareHashMap;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Utility class.
 */
public class Util {
    
	/**
	 * Medium date with short time in the default locale; the private getDescription uses it to
	 * format each change set's last change date.
	 */
	private static final DateFormat format = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);

	
    /**
     * Return true, if the list of Changesets already contains a bean that matches
     * the specified Changeset
     */
    public static boolean containsChangeSet(List<IChangeSet> changeSets, IChangeSetHandle aChangeSetHandle) {
    	// Matching is by item id through getChangeSet, so a different object for the same change
    	// set still counts; an empty list gives false.
    	IChangeSet cs = getChangeSet(changeSets, aChangeSetHandle);
    	if (cs != null) return true;
    	return false;
    }
    
    /**
     * Uses sameItemId rather than reference equality; an empty array returns false without
     * consulting aChangeSetHandle.
     */
    public static boolean containsChangeSet(IChangeSetHandle[] changeSetHandles, IChangeSetHandle aChangeSetHandle) {
        // deal with each change set handle
        for (IChangeSetHandle handle : changeSetHandles) {
            if (handle.sameItemId(aChangeSetHandle))
                return true;
        }
        return false;
    }

    
    private static final String singleIndent = "   ";
    private static final String doubleIndent = "      ";
    private static final String tripleIndent = "         ";
    
    /**
     * Group 1 is greedy, so when a line holds several placeholders the last one is matched first;
     * group 2 is a ${...} token whose key uses only letters, digits and underscore, and group 3 is
     * the rest of the line.
     */
    private static final String MSG_PATTERN_STRING = "(.*)(\\$\\{[0-9a-zA-Z_]*})(.*)";
    private static final Pattern MSG_PATTERN = Pattern.compile(MSG_PATTERN_STRING);
    private static final String UTF_8 = "UTF-8";
    
    
    /**
     * Joins the handles' UUID strings with ';' and starts a new property whenever the estimated
     * byte size would pass MAX_SIZE; an empty array yields an empty list.
     */
    public static List<IBuildProperty> convertBuildableFilesToProperties(IItemHandle[] handles) {
        
        StringBuffer buffer = new StringBuffer();
        // The byte length of one id is measured once, from the first handle, and used as the size
        // of every id.
        int unitSize = -1;
        
        int MAX_SIZE = 30000; // in Bytes
        
        // split the item ids over several numbered properties
        int innnerIndex = 0;
        List<IBuildProperty> fileList = new ArrayList<IBuildProperty>();
        int handleSize = handles.length;
        for (int i=0; i<handleSize; i++) {
            // A separator goes before every id except the first in a buffer; a flushed buffer is
            // replaced, so the next property starts without a leading ';'.
            if (buffer.length() > 0) {
                buffer.append(";");
            }
            if(i == 0) {
                String sampleStr = handles[i].getItemId().getUuidValue();
                unitSize = sampleStr.getBytes().length;
            }
            buffer.append(handles[i].getItemId().getUuidValue());
            innnerIndex++;
            // Flushes when one more id would pass the limit; with a unitSize of 20, (n+1)*20 >
            // 30000 first holds at n = 1500, so each full property carries 1500 ids.
            if(((innnerIndex+1)*unitSize) > MAX_SIZE) {
                // The suffix is the count of properties already made, giving keys ending 0, 1, 2
                // and so on with no gaps, which parseVersionaleHandleFromProperties needs to stop
                // at the right place.
                fileList.add(BuildItemFactory.createBuildProperty("team.enterprise.promotion.buildableFileList" + fileList.size(), buffer.toString()));
                innnerIndex = 0;
                buffer = new StringBuffer();
            }
        }   
        // Emits the final, partly filled group; when the last id triggered a flush the buffer is
        // empty and no extra property is added.
        if(buffer.length() != 0) {
            fileList.add(BuildItemFactory.createBuildProperty("team.enterprise.promotion.buildableFileList" + fileList.size(), buffer.toString()));
        }
        
        return fileList;
    }
    
    /**
     * Reverses convertBuildableFilesToProperties, gathering the handles from keys ending 0, 1, 2
     * and so on into one array in suffix order.
     */
    public static IVersionableHandle[] parseVersionaleHandleFromProperties(Map<String, String> buildProperties) {
        
	    // read the numbered properties until one is missing
	    List<IVersionableHandle>  handles = new ArrayList<IVersionableHandle>();
	    String buildableFilePropertyStr;
	    int suffix = 0;
	    // The do-while stops at the first suffix with no value, so a property after a gap in the
	    // numbering is never read; with no property at suffix 0 the result is an empty array.
	    do {
	        String propertyKey = "team.enterprise.promotion.buildableFileList" + suffix;
            buildableFilePropertyStr = buildProperties.get(propertyKey);
            if (buildableFilePropertyStr != null) {
                handles.addAll(PropertyParser.toList(buildableFilePropertyStr));
                // removing the used property so as not to re parse it.
                buildProperties.remove(propertyKey);
            }
            suffix++;
        } while (buildableFilePropertyStr != null);
	    
	    //Construct result set of buildable file handles
	    IVersionableHandle[] result = new IVersionableHandle[handles.size()];
	    return handles.toArray(result);
    }

    /**
     * Return a changeset that matches the specified changeset handle or null if not found.
     * @param aChangeSetHandle
     * @return IChangeSet
     */
    public static IChangeSet getChangeSet(List<IChangeSet> changeSets, IChangeSetHandle aChangeSetHandle) {
    	// Linear scan returning the first list entry with the same item id as the handle, or null.
    	Iterator<IChangeSet> iterator = changeSets.iterator();
    	while (iterator.hasNext()) {
    		IChangeSet cs = iterator.next();
    		if (aChangeSetHandle.sameItemId(cs)) return cs;
    	}
    	return null;
    }
    
    /**
     * Returns the change set if found and removes it from the list of change sets
     * @param changeSets
     * @param aChangeSetHandle
     * @return the removed change set, or null if not found
     */
    public static IChangeSet findAndRemove(List<IChangeSet> changeSets, IChangeSetHandle aChangeSetHandle) {
        // Index-based loop, so remove(i) can be called during the scan; only the first match is
        // removed and returned, and later duplicates stay in the list.
        for(int i = 0; i < changeSets.size(); i++) {
            IChangeSet cs = changeSets.get(i);
            if (aChangeSetHandle.sameItemId(cs)) return changeSets.remove(i);
        }
        return null;
    }
    
    /**
     * Convenience method to output the contents of the specified report in a readable format for logging or display to the
     * client-side console.
     */
    public static void debug(ReportInfo reportInfo, IRepositoryItemService repositoryItemService) {
        // Everything is printed to standard out; any exception stops the listing part way and only
        // its localized message goes to standard error.
        try {
            System.out.println("Report...");
            InputsInfo inputsInfo = reportInfo.getInputsInfo();
            System.out.println("Inputs:");
            System.out.println(singleIndent + "Work Items:");
            for (WorkItemInfo workItemInfo : inputsInfo.getWorkItemInfos()) {
                System.out.println(doubleIndent + getDetail(workItemInfo.getWorkItem()));
                for (ChangeSetInfo changeSetInfo : workItemInfo.getChangeSetInfos()) {
                    // Each change set line also shows whether it was already delivered; the detail
                    // lookup fetches the author from the repository and may throw.
                    System.out.println(tripleIndent + getDetail(changeSetInfo.getChangeSet(), repositoryItemService) +
                            " -- " + changeSetInfo.isAlreadyDelivered());
                }
            }
            System.out.println(singleIndent + "Build Definition: " + inputsInfo.getBuildDefinitionInfo().getBuildDefinition().getId());
            System.out.println(singleIndent + "Options:");
            // Option names come from an untyped enumeration and are cast to String before their
            // values are looked up.
            for (Enumeration<?> names = inputsInfo.optionNames(); names.hasMoreElements();) {
                String name = (String) names.nextElement();
                String value = inputsInfo.getOptionValue(name);
                System.out.println(doubleIndent + name + '=' + value);
            }
            
            // Show precondition checks...
            List<PreconditionInfo> preconditionInfos = reportInfo.getPreconditionInfos();
            System.out.println("Preconditions check");
            // An empty precondition list prints a fixed no-errors line instead of entries.
            if (preconditionInfos.size() != 0) {
                for(PreconditionInfo info : preconditionInfos) {
                    System.out.println(singleIndent + info.getErrorMessage());
                    if (info.getBadWorkItems() != null) {
                        for (IWorkItem wi : info.getBadWorkItems())
                            System.out.println(doubleIndent + getDetail(wi));
                    }
                    if (info.getBadBuildDefinition() != null) {
                        // The bad build definition is printed without indentation, unlike the
                        // other precondition entries.
                        System.out.println(getDetail(info.getBadBuildDefinition()));
                    }
                }
            } else {
                System.out.println(singleIndent + "There are no errors occurred during precondition check");
            }
            System.out.println("Validation");
            ValidationInfo validationInfo = reportInfo.getValidationInfo();
            // Change set and build map errors are listed only when the validation info reports
            // errors.
            if (validationInfo.hasErrors()) {
                // show each changeset in error
                for (ChangeSetValidationInfo changeSetValidationInfo : validationInfo.getChangeSetValidationInfos()) {
                    // A validation entry without a change set prints only its error message at the
                    // single indent.
                    if (changeSetValidationInfo.getChangeSet() == null) {
                        System.out.println(singleIndent + changeSetValidationInfo.getErrorInfo().getErrorMessage());
                    } else {
                        System.out.println(singleIndent + getDetail(changeSetValidationInfo.getChangeSet(), repositoryItemService) + " contains the following errors:");
                        System.out.println(doubleIndent + changeSetValidationInfo.getErrorInfo().getErrorMessage());
                    }
                }
                // show each build map with errors
                for (BuildMapValidationInfo buildMapValidationInfo : validationInfo.getBuildMapValidationInfos()) {
                    System.out.println(singleIndent + "The build map of the following file " +
                            buildMapValidationInfo.getBuildableFile().getName() + " contains errors: ");
                    System.out.println(doubleIndent + buildMapValidationInfo.getErrorInfo().getErrorMessage());
                }
            }
            System.out.println("Binary and build maps...");
            PromotionInfo promotionInfo = reportInfo.getPromotionInfo();
            // A null promotion info prints a placeholder line; otherwise each promotable resource
            // prints its source, target and file names.
            if (promotionInfo != null) {
                for (String key : promotionInfo.getPromotableResources().keySet()) {
                    IPromotableResource residualResource = promotionInfo.getPromotableResources().get(key);
                    System.out.println(singleIndent + "Promoting Resource: ");
                    System.out.println(doubleIndent + "Source: " + residualResource.getSourceResource());
                    System.out.println(doubleIndent + "Target: " + residualResource.getTargetResource());
                    System.out.println(doubleIndent + "Files: ");
                    for(IPromotableFile file : residualResource.getFiles()) {
                        System.out.println(tripleIndent + file.getName());
                    }
                }
            } else {
                System.out.println(singleIndent + "No Promotion Info");
            }
        }
        catch (Exception e) {
            System.err.println(e.getLocalizedMessage());
        }
    }
    
    /**
     * Plain-text summary followed by the work item id in parentheses.
     */
    private static String getDetail(IWorkItem workItem) {
        return workItem.getHTMLSummary().getPlainText() + " (" + workItem.getId() + ')';
    }

    /**
     * Fetches only the author's name property; a null contributor prints as "unknown", while
     * repository errors propagate to debug's catch block.
     */
    private static String getDetail(IChangeSet changeSet, IRepositoryItemService repositoryItemService) throws TeamRepositoryException {
        String comment = ChangeSetLocationFactory.getFullContextLabel(changeSet);
        IContributor creator = (IContributor) repositoryItemService.fetchItem(changeSet.getAuthor(), new String[] {IContributor.NAME_PROPERTY});
        String creatorName = (creator != null) ? creator.getName() : "unknown";
        
        // Formats with a default date-time instance rather than the shared format field.
        return comment + " (" + creatorName + ") - " + DateFormat.getDateTimeInstance().format(changeSet.getLastChangeDate());
    }

    private static String getDetail(IBuildDefinition buildDefinition) {
        return buildDefinition.getId();
    }

	/**
	 * With no work item, the description uses the label without a work item.
	 */
	public static String getDescription(IChangeSet changeSet, IRepositoryItemService repositoryItemService) {
		return getDescription(changeSet, null, repositoryItemService);
	}

	public static String getDescription(IChangeSet changeSet, IWorkItem workItem, IRepositoryItemService repositoryItemService) {
		try {
			// Order matters: the component is read back from index 0 and the author from index 1
			// below.
			IItemHandle[] handles = new IItemHandle[] {
					changeSet.getComponent(),
					changeSet.getAuthor()
			};
			
			IItem[] itemsFromRepository = Utils.getItemsFromRepository(repositoryItemService, handles, IRepositoryItemService.COMPLETE);
			IComponent component = (IComponent) itemsFromRepository[0];
			IContributor contributor = (IContributor) itemsFromRepository[1];
			
	        return getDescription(changeSet, component, contributor, workItem);
	    }
		catch (TeamRepositoryException e) {
            // On repository failure the description comes from ChangeSetLocationFactory without
            // component or contributor.
            return ChangeSetLocationFactory.getDescription(changeSet, null, null);
	    }
    }

	private static String getDescription(IChangeSet cs, IComponent component, IContributor contributor, IWorkItem workItem) {
		
	    // Both names default to the unknown label when the repository returned no component or
	    // contributor.
	    String componentName = Messages.PromotionReport_UNKNOWN_LABEL;
	    String whoName = Messages.PromotionReport_UNKNOWN_LABEL;
	    if (contributor != null) {
	        whoName = contributor.getName();
	    }
	    if (component != null) {
	        componentName = component.getName();
	    }
        Date when = cs.getLastChangeDate();
	    StringBuilder builder = new StringBuilder();
	    String comment = ChangeSetLocationFactory.getFullContextLabel(cs, " ");
	    // Two templates: without a work item the component name is the first argument, then label,
	    // author and date; with one, the work item id comes first and the component moves into the
	    // array.
	    if (workItem == null) {
	    	builder.append(
        		NLS.bind(Messages.PromotionReport_DEFAULT_CHANGESET_LABEL, componentName, new Object[] {
        			comment,
        			whoName, 
        			format.format(when)}));
	    }
	    else {
            builder.append(NLS.bind(Messages.PromotionReport_DEFAULT_CHANGESET_LABEL2, workItem.getId(), new Object[] {
            		componentName,
            		comment,
            		whoName, 
            		format.format(when)}));
	    }
	    return builder.toString();
	}

	/**
	 * Scans every work item's change set list for an item id equal to the change set's, then
	 * resolves that handle against workItems; the first key found in the map's iteration order
	 * wins.
	 */
	public static IWorkItem getAssociatedWorkItem(
			IChangeSet cs,
			List<IWorkItem> workItems,
			ItemHandleAwareHashMap<IWorkItemHandle, List<IChangeSetHandle>> workItemChangeSetMap) {
		for (IWorkItemHandle wih: workItemChangeSetMap.keySet()) {
			for (IChangeSetHandle ch : workItemChangeSetMap.get(wih)) {
				if (ch.getItemId().equals(cs.getItemId())) {
					// Returns null when the mapped work item is not in workItems, even though a
					// mapping exists.
					return getWorkItem(wih, workItems);
				}
			}
		}
		return null;
	}

	/**
	 * Matches by item id and returns the first equal entry, or null.
	 */
	private static IWorkItem getWorkItem(IWorkItemHandle workItemHandle, List<IWorkItem> workItems) {
		for (IWorkItem workItem : workItems) {
			if (workItem.getItemId().equals(workItemHandle.getItemId())) {
				return workItem;
			}
		}
		return null;
	}

	/*
     * Fetches the most recent non-personal build result that is completed, in progress or not started
     */
    public static IBuildResult getSuccessfulLastBuildResult(IBuildDefinitionHandle buildDefinitionHandle, IQueryService queryService, IRepositoryItemService repositoryItemService ) throws TeamRepositoryException{

        // Builds a query over build results: same definition, not personal, state COMPLETED,
        // IN_PROGRESS or NOT_STARTED, newest start time first, at most one result.
        IBaseBuildResultQueryModel.IBuildResultQueryModel queryModel = IBaseBuildResultQueryModel.IBuildResultQueryModel.ROOT;
        IItemQuery itemQuery = (IItemQuery)IItemQuery.FACTORY.newInstance(queryModel);
        // The definition is a query parameter whose value is the buildDefinitionHandle supplied in
        // queryItems below.
        IPredicate buildDefPredicate = queryModel.buildDefinition()._eq(itemQuery.newItemHandleArg());
        IPredicate excludePersonalPredicate = queryModel.personalBuild()._isFalse();
        IPredicate buildStatePredicate = queryModel.buildState()._in(new String[] {BuildState.COMPLETED.name(), BuildState.IN_PROGRESS.name(), BuildState.NOT_STARTED.name()});
        itemQuery.filter(buildDefPredicate._and(excludePersonalPredicate)._and(buildStatePredicate));
        itemQuery.orderByDsc(queryModel.buildStartTime()); 
        itemQuery.setResultLimit(1);
        IItemQueryPage queryPage = (IItemQueryPage)queryService.queryItems(itemQuery, new Object[] {buildDefinitionHandle},1);
        IItemHandle[] itemHandles = queryPage.handlesAsArray();
        // No matching result gives null; otherwise the single handle is fetched with all
        // properties.
        if (itemHandles.length > 0) {
            return (IBuildResult) repositoryItemService.fetchItem(itemHandles[0], IRepositoryItemService.COMPLETE);
        }
        return null;
    } 
    
    /**
     * Get a String containing the contents of a resource.
     * 
     * If the resource cannot be found null is returned.
     * @param locales the locales used to translate message keys
     * @param translate whether ${key} placeholders are replaced by translated messages
     * 
     * @param resourcePath the path to the resource in the class path
     * @return a String containing the contents of the resource
     */
    public static String getStringFromResource(String resourcePath, boolean translate, Vector<Locale> locales) throws UnsupportedEncodingException, IOException {
        // Class.getResourceAsStream resolves a path without a leading '/' relative to this class's
        // package.
        InputStream input = Util.class.getResourceAsStream(resourcePath);
        StringBuffer result = null;

        if( input != null )
        {
            result = new StringBuffer();
            try
            {
                String line = null;
                // Decodes as UTF-8; readLine drops line terminators and lines are appended without
                // them, so "a\nb" yields "ab".
                BufferedReader reader = new BufferedReader(new InputStreamReader(input, UTF_8));
                while ( (line = reader.readLine()) != null)
                {
	                result.append(translate ? translate(line, locales) : line);
                }
            }
            finally
            {
                // Closing the stream in finally releases it even when reading or translating
                // throws.
                input.close();
            }
        }

        // A missing resource gives null, while an empty one gives an empty string.
        return result == null ? null : result.toString();
    }
    
    /**
     * Replaces placeholders one per pass until none match, starting from the last one on the line;
     * the inserted text is scanned again on the next pass.
     */
    private static String translate(String line, Vector<Locale> locales)
    {
        String result = line;
        Matcher matcher;
        while ((matcher = MSG_PATTERN.matcher(result)).find()) {
            String key = matcher.group(2);
            // Strips the "${" prefix and "}" suffix, so "${title}" becomes "title", and the key is
            // then looked up through Messages for the given locales.
            key = key.substring(2, key.length()-1);
            key = Messages.getClientString(key, locales);
            result = new StringBuilder(matcher.group(1)).append(key).append(matcher.group(3)).toString();
        }
        return result;
    }
	/**
	 * Get the RTC Scm location for the 'Self Property' build map entry, or none if not defined.
	 * 
	 * @param buildMap
	 * @return The Scm location URI of the 'Self' property, or null if not found.
	 */
    public static String getSelfScmLocation(IBuildMap buildMap)
    {
    	// Only when the self handle is a full IInputBuildFile object is its SCM location read;
    	// null, or a handle that is not a full item, gives null.
    	IInputBuildFileHandle selfHandle = buildMap.getSelf();
        if ((selfHandle != null) && (selfHandle instanceof IInputBuildFile)) {
            IInputBuildFile self = (IInputBuildFile) selfHandle;
            return self.getSCMLocation();
        }
        return null;
    }


}
