package com.ibm.team.workitem.rcp.core.internal.bugzilla.importer;

import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.client.IWorkItemClient;
import com.ibm.team.workitem.client.WorkItemOperation;
import com.ibm.team.workitem.client.WorkItemWorkingCopy;
import com.ibm.team.workitem.common.internal.model.Comment;
import com.ibm.team.workitem.common.internal.util.ItemHandleAwareHashSet;
import com.ibm.team.workitem.common.model.IComment;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.common.model.ItemProfile;
import com.ibm.team.workitem.rcp.core.internal.bugzilla.BugzillaException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Util class to parse a bugzilla item and replace bugzilla refs "bug <bugnr>"
 * with work item refs "bug <workitemid>"
 * 
 * refs to bugs that have not been imported, yet, can only be get rewritten later-on
 * if the work item that has a ref needs to get modified to replace the bug ref.
 */
public class BugzillaBugNumbersResolver {

    //bugzilla duplicate messages
    public static final String COMMENT_DUPOF_BEGIN_PATTERN = "*** This bug has been marked as a duplicate of "; //$NON-NLS-1$
	public static final String COMMENT_DUPOF_END_PATTERN = " ***"; //$NON-NLS-1$
	public static final String COMMENT_HASDUPS_BEGIN_PATTERN = "*** Bug ";	 //$NON-NLS-1$
	public static final String COMMENT_HASDUPS_END_PATTERN = " has been marked as a duplicate of this bug. ***"; //$NON-NLS-1$

	//regex patterns
	private Pattern BUG_IMPORT_PATTERN = Pattern.compile("([Bb][Uu][Gg]#?\\s)(\\d+)"); //$NON-NLS-1$
    private Pattern INTEGER_BUGNUMBER = Pattern.compile("(\\d+)"); //$NON-NLS-1$
    /**
     * Group 2 is the reference after the optional "bug", up to the closing " ***".
     */
    private Pattern DUPOF = Pattern.compile("\\Q*** This bug has been marked as a duplicate of \\E(bug)? (.+)\\Q ***\\E"); //$NON-NLS-1$
    private Pattern HASDUP = Pattern.compile("\\Q*** Bug \\E(.+)\\Q has been marked as a duplicate of this bug. ***\\E"); //$NON-NLS-1$

	//map (BUGZILLA-ID -> WORK ITEM ID) for imported bugs
	private Map fBugIdWorkItemIdMap = null;
    //map (BUGZILLA-ID -> WORK_ITEMs) of work items that have refs to bugzilla items that have not been imported, yet
	private Map<String,Set<IWorkItemHandle>> fWorkItemsThatHaveReferencesMap = null;
	
	private ITeamRepository fTeamRepository;
	private String fServerUrl = null;		
	
	public BugzillaBugNumbersResolver(ITeamRepository teamRepository, String serverUrl) {
		this.fBugIdWorkItemIdMap = new HashMap();
		this.fWorkItemsThatHaveReferencesMap = new HashMap();
		this.fTeamRepository = teamRepository;
		this.fServerUrl = serverUrl;
	}	
	
	/* get the current bugzilla server url */
	private String getServerUrl() throws BugzillaException			
	{		
		return this.fServerUrl;
	}

	/* put the workingCopy into cache and replace bugzilla id chars with respective workitem ids */
	public void addToCache(WorkItemWorkingCopy workingCopy, Set<String> unresolvedIds) throws TeamRepositoryException {

		// The waiting entries are stored before this item's own id is mapped. The mapping is then
		// in place when resolveWaiting rewrites the items that were waiting for it.
		addToWaiting(workingCopy.getWorkItem(), unresolvedIds);
		IWorkItemClient wiClient = (IWorkItemClient) fTeamRepository.getClientLibrary(IWorkItemClient.class);
		// The url attribute value is the key for imported bugs. It has to be in the same serverUrl
		// + number form that rewriteId builds, or waiting items never match it.
		String id = DependenciesResolver.getAttributeValue(workingCopy, wiClient.findAttribute(workingCopy.getWorkItem().getProjectArea(), "com.ibm.team.workitem.rcp.core.url", null)); //$NON-NLS-1$
		fBugIdWorkItemIdMap.put(id, new Long(workingCopy.getWorkItem().getId()));

		if (hasWaiting(id)) {
			resolveWaiting(id);
		}
	}
			
	/* Resolve refs for the parameter id (bugzilla id) in the waiting work items */
	private void resolveWaiting(String id) throws TeamRepositoryException {
		if (fWorkItemsThatHaveReferencesMap.containsKey(id)) {
			final Set<IWorkItemHandle> handles = fWorkItemsThatHaveReferencesMap.get(id);
			// A full profile loads the comments, summary and description so they can be edited and
			// saved.
			ItemProfile<IWorkItem> profile = ItemProfile.createFullProfile(IWorkItem.ITEM_TYPE); 
			WorkItemOperation operation = new WorkItemOperation(Messages.BugzillaBugNumbersResolver_RESOLVING_WORK_ITEM_IDS, profile) {
				@Override
				protected void execute(WorkItemWorkingCopy workingCopy, IProgressMonitor monitor) throws TeamRepositoryException {
					rewriteAbsoluteBugzillaIds(workingCopy.getWorkItem(), id);
				}
			};
			// Every item waiting on this id is loaded, rewritten and saved. Its entry stays in the
			// map afterwards.
			operation.run(handles.toArray(new IWorkItemHandle[handles.size()]), null);
		}
	}

	/* Checks if any work item is waiting for the given bugzilla-id. */ 
	private boolean hasWaiting(String id) {
		if (fWorkItemsThatHaveReferencesMap.containsKey(id)) {
			return true;
		}
		return false;
	}

	/** 
	 * 
	 * @param unresolvedIds contains the bugzilla ids (prefixed with bugzilla server url) that have not an imported workitem, yet and thus cannot get rewritten
	 * @param item the workItem to be imported
	 * @param text the comment to be processed
	 * @return the text with rewritten bug refs
	 * @throws TeamRepositoryException
	 * @throws BugzillaException
	 */
	public String rewriteBugzillaIds(Set<String> unresolvedIds, IWorkItem item, String text) throws TeamRepositoryException, BugzillaException {
		//Duplicate comments do not contain the keyword "bug" before the id
		//e.g.: *** This bug has been marked as a duplicate of 70126 ***
		//and thus would not be matched by BUG_IMPORT_PATTERN
		String tempText = preFormatDuplicateCommentForRewriting(text);
		
		Matcher matcher = BUG_IMPORT_PATTERN.matcher(tempText);
		StringBuffer sb = new StringBuffer();
		while (matcher.find()) {
			String bugNrString = matcher.group(1);
			String stringId = matcher.group(2);
			String newId = rewriteId(stringId);
			// appendReplacement reads '$' and '\' in the replacement as group references and
			// escapes, so neither the server url nor the id may contain them.
			matcher.appendReplacement(sb, bugNrString + newId);
			if (isUnresolvedBugzillaId(newId))
				unresolvedIds.add(newId);
		}
		matcher.appendTail(sb);
		return sb.toString();
	}


	/**
	 * Replaces url-ids=<bugzilla-url>/show_bug.cgi?<bugzillaID> with url-ids=<wi-id>
	 * @param item
	 * @param id
	 * @throws TeamRepositoryException
	 */
	private void rewriteAbsoluteBugzillaIds(IWorkItem item, String id) throws TeamRepositoryException {
		String newId = String.valueOf(getWorkitemId(id));
		IComment[] comments = item.getComments().getContents();
		for (int i = 0; i < comments.length; i++) {
			IComment comment = comments[i];
			String commentString = comment.getHTMLContent().getXMLText();
			// A plain substring test on the XML text of the comment.
			if (commentString.indexOf(id) != -1) 			
			{
				String newCommentString = this.replace(id, newId, commentString);
				((Comment)comment).setContent(newCommentString);
			}
		}
		//set the HTMLSummary and HTMLDescription AFTER the comments are replaced in order to avoid a conflict (ItemNotModifiedException) 
		//on the commments.setContent
		String summary = item.getHTMLSummary().getXMLText();		
		item.setHTMLSummary(XMLString.createFromXMLText(replace(id, newId, summary)));
		String description = item.getHTMLDescription().getXMLText();
		item.setHTMLDescription(XMLString.createFromXMLText(replace(id, newId, description)));
	}    

    /* replaces id with newId in text, ignoring the '?' before "id=" */
    private String replace(String id, String newId, String text)
    {
        String tempId = id.replace("?id=", "id=");
        String tempComment = text.replace("?id=", "id=");
        String newCommentString = tempComment.replace(tempId, newId);
        newCommentString = newCommentString.replace("id=", "?id=");   
        return newCommentString;
    }

    /* remember the item as waiting for each of the unresolved ids */
	private void addToWaiting(IWorkItem item, Set<String> unresolvedIds) throws TeamRepositoryException {
		IWorkItemHandle handle = (IWorkItemHandle) item.getItemHandle();				
		for (String id : unresolvedIds)
		{
			Object o = fWorkItemsThatHaveReferencesMap.get(id);
			if(o == null)
			{
				o = new ItemHandleAwareHashSet();
				fWorkItemsThatHaveReferencesMap.put(id, (Set<IWorkItemHandle>)o);
			}
			((Set<IWorkItemHandle>)o).add(handle);
		}
	}

	/**
	 * Returns the mapped work item id when the bug has been imported. Otherwise it returns the
	 * server url followed by the number, which marks the id as unresolved.
	 */
	private String rewriteId(String stringId) throws BugzillaException {
	    
	    Long workitemId = getWorkitemId(getServerUrl() + stringId);
		if (workitemId != null) {
			return String.valueOf(workitemId);
		}
		else {
			return getServerUrl() + stringId;
		}
	}

    /**
     * An id counts as unresolved while it still starts with the server url. The url must not be
     * null, because startsWith(null) throws.
     */
    private boolean isUnresolvedBugzillaId(String id) throws BugzillaException {
        if (id.startsWith(getServerUrl()))
            return true;
        else
            return false;
    }

    private Long getWorkitemId(String bugzillaID) {
        if (fBugIdWorkItemIdMap.containsKey(bugzillaID))
            return (Long)fBugIdWorkItemIdMap.get(bugzillaID);
        else
            return null;
    }
    
    private String preFormatDuplicateCommentForRewriting(String text) {
	    //if the string contains a duplicate comment do
		String tempText = text;				
		int index = text.indexOf(COMMENT_DUPOF_BEGIN_PATTERN);
		if (index >= 0) {
		    String searchFor = "duplicate of";
		    String replaceWith = searchFor+" bug"; //add keyword bug
		    // Every "duplicate of" in the text becomes "duplicate of bug". Example: "duplicate of
		    // 70126" becomes "duplicate of bug 70126", which BUG_IMPORT_PATTERN then matches.
		    tempText = text.replace(searchFor, replaceWith);            
		}
        return tempText;
    }

    /**
     * 
     * @param comments
     * @return the bugzilla id (may contain server url) of the last duplicate ref found in the comments. 
     * @throws TeamRepositoryException
     */
	public String getDuplicateBugId(IComment[] comments) throws TeamRepositoryException  {
		String isDupOf = null;
		for (int i = 0; i < comments.length; i++) {
			IComment comment = comments[i];
            String commentString = comment.getHTMLContent().getPlainText();
            //COMMENT_DUPOF_BEGIN_PATTERN = "*** This bug has been marked as a duplicate of ";
            if (commentString.lastIndexOf(COMMENT_DUPOF_BEGIN_PATTERN) >= 0){
                Matcher matcher = DUPOF.matcher(commentString);
                while (matcher.find()) {
                    // The loop does not stop at the first match, so the last duplicate marker
                    // across all comments wins. The result is null if no comment has one.
                    isDupOf = getBugzillaId(matcher.group(2));
                    // don't break here, because we want to make sure we get the last dups id from the comments 
                }    
			}
		}
		return isDupOf;
	}
	
    /**
     * @param id
     * @return
     *      if id is not an integer:
     *          id
     *      if id is an integer work item ID:
     *          the bugzilla id mapped to it
     */   
    private String getBugzillaId(String id)
    {
        Matcher matcher = INTEGER_BUGNUMBER.matcher(id);
        // The id must be digits only. Values too large for a long make Long.valueOf throw
        // NumberFormatException.
        if (matcher.matches())
            return getBugzillaId(Long.valueOf(id));
        else
            return id;
    }
    
    public String getBugzillaId(Long workItemID)
    {
        // Linear scan over the map. When several bugs map to the same work item id, the first key
        // found is returned; otherwise the result is null.
        if(fBugIdWorkItemIdMap.containsValue(workItemID))
        {
            //need to traverse the map in order to get the bugzilla id from the WI id
            Iterator iter = fBugIdWorkItemIdMap.keySet().iterator();
            while(iter.hasNext())
            {
                String key = (String)iter.next();
                Long value = (Long)fBugIdWorkItemIdMap.get(key);
                if (value.equals(workItemID))
                    return key;
            }
        }
        return null;
    }

	/**
	 * 
	 * @param comments
	 * @return space separated list of all duplicate bugzilla ids (may contain server url) found in the comment duplicates refs.
	 */
	public String getDuplicatesOfBug(IComment[] comments) {
	    // The LinkedHashSet keeps the first-seen order and drops repeated ids.
	    Set dups = new LinkedHashSet();
		for (int i = 0; i < comments.length; i++) {
			IComment comment = comments[i];
            String commentString = comment.getHTMLContent().getPlainText();
            //COMMENT_HASDUPS_BEGIN_PATTERN = "*** Bug ";
			if (commentString.lastIndexOf(COMMENT_HASDUPS_BEGIN_PATTERN) >= 0) {
	            /* the "?" before "id=" in a bugzilla url is removed before matching
	             * and restored afterwards, e.g. for:
	               *** Bug https://bugzilla.example/show_bug.cgi?id=58372 has been marked as a duplicate of this bug. ***
	             */
	            String tempComment = commentString.replace("?id=", "id=");
	            Matcher matcher = HASDUP.matcher(tempComment);
	            while (matcher.find()) {
	                String newCommentString = matcher.group(1).replace("id=", "?id=");
	                dups.add(getBugzillaId(newCommentString));
	            }    
			}
		}
		// The result is null, not an empty string, when no duplicate marker is found.
		return createSpaceSeparatedStringFromSet(dups);
	}

    /**
     * @param urlids
     *      a set of bugzilla ids (may contain server url)
     * @return
     *      space separated string containing the ids, or null if the set is empty.
     */
    private String createSpaceSeparatedStringFromSet(Set urlids)
    {
       
        // Stays null for an empty set; the first id turns it into a string.
        String duplicates = null;
        for(Iterator iter = urlids.iterator(); iter.hasNext();)
        {
            if (duplicates == null)
               duplicates = ""; //$NON-NLS-1$
            String id = (String)iter.next();
            duplicates+=id;
            if(iter.hasNext())
               duplicates+=" "; //$NON-NLS-1$
        }
        return duplicates;
    }

	/**
	 * Only later rewrites use the new url. Keys already stored keep the old prefix.
	 */
	public void setServerUrl(String serverUrl) {
		this.fServerUrl = serverUrl;
	}
}
