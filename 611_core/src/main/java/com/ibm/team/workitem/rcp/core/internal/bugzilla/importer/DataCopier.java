/*
 * Copies one Bugzilla-style report (ReportData) into a work item working copy, and can also record
 * and write out a field mapping. copyData is the entry point: it lazily builds a bug-number
 * resolver and a mapper, both kept in fields and reused on later calls, then lets the mapper copy
 * the mapped fields. For a new, non-CSV import it goes on to set the summary, creation date, tags,
 * comments, description, an import comment, custom attributes and attachments. Relationship
 * attributes are stored as space-separated strings, each entry being the server URL followed by a
 * bug id. addToCache needs copyData to have run first, because only copyData creates the resolver.
 */
package com.ibm.team.workitem.rcp.core.internal.bugzilla.importer;

import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.foundation.rcp.core.text.StyledDocument;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.workitem.client.IAuditableClient;
import com.ibm.team.workitem.client.IWorkItemClient;
import com.ibm.team.workitem.client.WorkItemWorkingCopy;
import com.ibm.team.workitem.common.internal.model.Comment;
import com.ibm.team.workitem.common.internal.util.LocalizationContext;
import com.ibm.team.workitem.common.internal.util.Utils;
import com.ibm.team.workitem.common.model.Duration;
import com.ibm.team.workitem.common.model.IAttachment;
import com.ibm.team.workitem.common.model.IAttribute;
import com.ibm.team.workitem.common.model.IComment;
import com.ibm.team.workitem.common.model.IComments;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemReferences;
import com.ibm.team.workitem.common.model.IWorkItemType;
import com.ibm.team.workitem.common.model.WorkItemEndPoints;
import com.ibm.team.workitem.common.model.WorkItemLinkTypes;
import com.ibm.team.workitem.rcp.core.internal.ContentTypeUtils;
import com.ibm.team.workitem.rcp.core.internal.WorkItemRCPCorePlugin;
import com.ibm.team.workitem.rcp.core.internal.bugzilla.BugzillaConfiguration;
import com.ibm.team.workitem.rcp.core.internal.bugzilla.BugzillaException;
import com.ibm.team.workitem.rcp.core.internal.bugzilla.IBugRetrievalStrategy;
import com.ibm.team.workitem.rcp.core.internal.bugzilla.mappers.BugzillaMapper;
import com.ibm.team.workitem.rcp.core.internal.bugzilla.mappers.BugzillaMapping;
import com.ibm.team.workitem.rcp.core.internal.bugzilla.mappers.ContributorMapper;
import com.ibm.team.workitem.rcp.core.internal.bugzilla.xml.AttachmentData;
import com.ibm.team.workitem.rcp.core.internal.bugzilla.xml.AttachmentDescription;
import com.ibm.team.workitem.rcp.core.internal.bugzilla.xml.CommentData;
import com.ibm.team.workitem.rcp.core.internal.bugzilla.xml.ReportData;
import com.ibm.team.workitem.rcp.core.internal.csv.CSVBugRetrievalStrategy;

import java.io.IOException;
import java.io.Writer;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.content.IContentDescription;
import org.eclipse.jface.text.BadLocationException;

public class DataCopier {

	/**
	 * Candidate durations in milliseconds, from 4 to 80 hours; for example 4L*60*60*1000 =
	 * 14,400,000 ms.
	 */
	private static final long[] DURATIONS=new long[] {
			  4L*60*60*1000,
			  8L*60*60*1000,
			 16L*60*60*1000,
			 24L*60*60*1000,
			 32L*60*60*1000,
			 40L*60*60*1000,
			 80L*60*60*1000,
	};
	/**
	 * Id of the custom attribute that holds the server URL joined with the bug id, written by
	 * copyServerURLandId.
	 */
	public static final String URLID_IDENTIFIER = "com.ibm.team.workitem.rcp.core.url";
	public static final String URLID_NAME = Messages.DataCopier_ATTRIBUTE_IMPORTED_FROM;
	public static final String BUGZILLA_SHOW_BUG_CGI_ID =  "/show_bug.cgi?id=";
	
	/**
	 * Id of the custom attribute that holds the report's raw delta_ts string.
	 */
	public static final String BUGZILLA_DELTATIMESTAMP_IDENTIFIER = "com.ibm.team.workitem.rcp.core.deltatimestamp";
	public static final String BUGZILLA_DELTATIMESTAMP_NAME = Messages.DataCopier_ATTRIBUTE_LAST_CHANGE;

	/**
	 * Id of the custom attribute that holds the origin text built from the bug id.
	 */
	public static final String ORIGIN_IDENTIFIER = "com.ibm.team.workitem.rcp.core.origin";
	public static final String ORIGIN_NAME = Messages.DataCopier_ATTRIBUTE_ORIGIN;

	
	protected static final String BUGZILLA_DUPLICATE_RESOLUTION = "DUPLICATE";
	protected static final String ENHANCEMENT = "enhancement";
	protected static final String TASK = "task";
	
	/**
	 * Created on the first copyData call with that call's serverUrl and reused for all later
	 * reports.
	 */
	protected BugzillaBugNumbersResolver fBugNumbersResolver = null;
	protected BugzillaConfiguration fConfiguration;
	/**
	 * Cached mapper; whichever of copyData, recordMapping or writeMapping runs first decides which
	 * mapping it is built from.
	 */
	protected BugzillaMapper fMapper = null;
	protected Random fRandomNumbers = new Random();
	/**
	 * Cached by findEnhancementType so the type lookup happens at most once per successful result.
	 */
	protected IWorkItemType fEnhancementType;

	public DataCopier(BugzillaConfiguration configuration){
		fConfiguration = configuration;
	}

	/**
	 * On update, only the mapper's fields are copied. unresolvedIds is passed to the resolver
	 * whenever the summary or comment text is rewritten.
	 */
	public void copyData(WorkItemWorkingCopy item, IBugRetrievalStrategy strategy, ReportData data, boolean isUpdate, String serverUrl, boolean checkIfAlreadyImported, boolean isTestRun, Set<String> unresolvedIds, IProgressMonitor monitor) throws TeamRepositoryException, BugzillaException{

		
		ITeamRepository teamRepository = fConfiguration.getTeamRepository();
		IAuditableClient auditableClient = (IAuditableClient) teamRepository.getClientLibrary(IAuditableClient.class);
		IWorkItemClient workItemClient = (IWorkItemClient) teamRepository.getClientLibrary(IWorkItemClient.class);
		
		if (fBugNumbersResolver == null)
			fBugNumbersResolver = new BugzillaBugNumbersResolver(teamRepository, serverUrl);
		
		// The resolver is built only once, so on a test run its server URL is set again to the
		// current one.
		if (isTestRun)
			fBugNumbersResolver.setServerUrl(serverUrl);
		
		// 0. Prepare the work item on which to do the mapping
		IWorkItem workItem = item.getWorkItem();
		
		// 1. If severity is enhancement, set the work item type to enhancement
		if (ENHANCEMENT.equals(data.getString("bug_severity" )))
				workItemClient.updateWorkItemType(workItem, findEnhancementType(monitor), null, monitor);
		
		// 2. Transfer all to-be-mapped fields using the provided mapping
		if (fMapper == null){
			// A configured mapping takes precedence; the default mapping is read only when none is
			// configured.
			BugzillaMapping mapping = fConfiguration.getMapping();
			if (mapping == null)
				mapping = BugzillaMapping.readDefaultMapping();
			fMapper = BugzillaMapper.createMapper(mapping);
		}
		// The project-area localization is used both by the mapper and, later, for the import
		// comment text.
		LocalizationContext localization = LocalizationContext.createProjectAreaContext(auditableClient, workItem.getProjectArea(), monitor);
		// The returned text describing inaccurate mappings is appended to the import comment
		// further down.
		XMLString inaccurateMappings = fMapper.copy(workItem, data, isUpdate, localization, monitor);
		
		// 3. Do the creation only part:
		//	- description and summary from comment 1
		//  - origin
		//- creation date
		//- keywords
		
		if (isUpdate)
			return;
		
		// CSV imports stop here and receive only the mapped fields.
		if (strategy instanceof CSVBugRetrievalStrategy)
			return;
		
		// A summary already set by the mapper wins; otherwise short_desc is used, and a missing
		// value becomes an empty string.
		String string = workItem.getHTMLSummary().getPlainText();
		if (string.length() == 0)
			string = data.getString("short_desc");
		if (string == null)
			string = ""; 
		// Bug ids in the summary are rewritten by the resolver before the summary is stored as
		// HTML.
		String summary = fBugNumbersResolver.rewriteBugzillaIds(unresolvedIds, item.getWorkItem(), string);
		workItem.setHTMLSummary(XMLString.createFromPlainText(summary));

		// The creation date is only filled when the mapper left it unset; a missing creation_ts
		// leaves it null.
		if (workItem.getCreationDate() == null){
			Date creationDate = data.getDate("creation_ts");
			item.getWorkItem().setCreationDate(creationDate != null ? new Timestamp(creationDate.getTime()) : null);
		}
		
		//imported from
		copyServerURLandId(item, serverUrl + data.getString("bug_id"), monitor);
		
		//last change
		copyDeltaTimeStamp(item, data.getString("delta_ts"), monitor);
		
		//keywords
		if (workItem.getTags().length()==0)
			copyTags(item, data.keywords, string);

		// comments
		copyComments(item, data.comments, unresolvedIds, monitor);
		
		// description
		if (!fMapper.isDescriptionMapped()){
			// Comments were appended just above and the import comment is added only afterwards,
			// so the first comment is normally the first Bugzilla comment, which then becomes the
			// description.
			IComment[] contents = workItem.getComments().getContents();
			if (contents.length > 0)
				workItem.setHTMLDescription(contents[0].getHTMLContent());
		}
		
		//add import comment
		addImportComment(item, data, serverUrl, inaccurateMappings, localization);
		
		// The origin is the localized message with the bug id bound into it.
		setOrigin(item, NLS.bind(Messages.DataCopier_BUGZILLA_ID,data.getString("bug_id")), monitor);
		
		// When enabled, about 70% of items receive one of the fixed durations (see
		// getRandomDuration).
		if (fConfiguration.isAssignRandomDuration())
			item.getWorkItem().setDuration(getRandomDuration().longValue());
		
		// Blocks and depends-on use the report's own lists when present, and mapped source fields
		// otherwise.
		copyBlocked(item,getBlockedData(data), serverUrl, monitor);
		copyDependsOn(item, getDependsOnData(data), serverUrl, monitor);
		// Duplicate links are tried from mapped fields first, then derived by the resolver from
		// the comments just copied, which is why this runs after copyComments.
		copyDuplicatesOfBug(item, data, serverUrl, monitor);
		copyIsDupOf(item, data, serverUrl, monitor);
		// copyParent throws when more than one parent value is mapped, which ends the remaining
		// copy steps.
		copyParent(item, data, serverUrl, monitor);
		copyChildren(item, data, serverUrl, monitor);
		// Attachments are fetched through the retrieval strategy by bug id and paired with the
		// report's attachment descriptions.
		copyAttachments( strategy, data.getString( "bug_id" ), item, data.attachments );
		copyRelated(item, data, serverUrl, monitor);
	}
	
	/**
	 * Falls back to the fields mapped to the blocks target only when the report carries no blocks
	 * entries.
	 */
	protected List<String> getBlockedData(ReportData data){
		if (data.blocks.isEmpty())
			return getTargetData(data, "com.ibm.team.workitem.rcp.core.blocks");
		return data.blocks;
	}
	
	protected List<String> getDependsOnData(ReportData data){
		if (data.dependsOn.isEmpty())
			return getTargetData(data, "com.ibm.team.workitem.rcp.core.dependson");
		return data.dependsOn;
	}
	
	/**
	 * Collects the values of every source field mapped to targetId and splits each on single
	 * spaces; "12 34" gives ["12","34"], while "12  34" gives ["12","","34"]. Without a mapping
	 * the result is an empty, fixed-size list.
	 */
	protected List<String> getTargetData(ReportData data, String targetId){
		List<String> sourceIds = fMapper.getMappedSourceIds(targetId);
		if (sourceIds == null)
			return Arrays.asList(new String[0]);
		List<String> result = new ArrayList<String>();
		for (Iterator<String> iterator = sourceIds.iterator(); iterator.hasNext();) {
			String sourceId = iterator.next();
			String values = data.getString(sourceId);
			if (values != null)
				result.addAll(Arrays.asList(values.split(" ")));
		}
		return result;
	}

	/**
	 * Looks the type up in the configured project area by the id "enhancement", falls back to
	 * "task", and can return null if neither exists.
	 */
	protected IWorkItemType findEnhancementType(IProgressMonitor monitor)
			throws TeamRepositoryException {
		if (fEnhancementType == null){
			IWorkItemClient workItemClient = (IWorkItemClient) fConfiguration.getTeamRepository().getClientLibrary(IWorkItemClient.class);
			fEnhancementType = workItemClient.findWorkItemType(fConfiguration.getProjectArea(), ENHANCEMENT, monitor);
			if (fEnhancementType == null)
				fEnhancementType = workItemClient.findWorkItemType(fConfiguration.getProjectArea(), TASK, monitor);
		}
		return fEnhancementType;
	}

	/**
	 * Draws from 0 to 9, since 7 + 7/2 = 10. Draws 0 to 6 pick a duration, so 2 gives 16 h =
	 * 57,600,000 ms, and draws 7 to 9 give UNSPECIFIED.
	 */
	protected Duration getRandomDuration()
	{
		int next = fRandomNumbers.nextInt(DURATIONS.length+DURATIONS.length/2);
		if (next>=0&&next<DURATIONS.length)
			return new Duration(DURATIONS[next]);
		return Duration.UNSPECIFIED;
	}

	/**
	 * Comment text is field "2". Non-empty text may be split into several comments, while an empty
	 * comment is still appended once so its author and date are kept.
	 */
	protected void copyComments(WorkItemWorkingCopy item, List<CommentData> commentsList, Set<String> unresolvedIds, IProgressMonitor monitor) throws TeamRepositoryException, BugzillaException {
		for (CommentData bugzillaComment : commentsList) {
			String text = fBugNumbersResolver.rewriteBugzillaIds(unresolvedIds, item.getWorkItem(), bugzillaComment.getString("2"));			
			StyledDocument document = new StyledDocument( XMLString.createFromPlainText( text ) );
			if (document.getLength() != 0){
				createComments(item, bugzillaComment, document, monitor);
			}else{
				IComments comments = item.getWorkItem().getComments();
				comments.append( createComment(item.getWorkItem(), bugzillaComment, document.getHTML(), monitor ) );
			}
		}
	}

	/**
	 * Each chunk becomes its own comment carrying the same author and date. A BadLocationException
	 * is rethrown unchecked.
	 */
	protected void createComments(WorkItemWorkingCopy item, CommentData data, StyledDocument content, IProgressMonitor monitor) throws TeamRepositoryException {
		// Splits the content at line boundaries into comments whose HTML stays within the size limit
		try {
			double factor = 0.95;
			// Limit on the XML length of one chunk. The first guess is (int)(0.95*32768) = 31129
			// characters of plain text.
			int limit = 32768;
			for (int offset=0; offset<content.getLength(); ){
				int length = Math.min((int)(factor*limit),content.getLength()-offset);
				// A chunk that does not reach the end is cut back to the start of the line holding
				// its end position. When that line starts at or before offset, as with one very
				// long line, the raw length is kept.
				if (offset+length < content.getLength()){
					int lineOffset = content.getLineOffset(content.getLineOfOffset(offset+length));
					if (lineOffset>offset)
						length = lineOffset-offset;
				}
				XMLString html = content.getHTML(offset, length);
				// When escaping makes the HTML longer than the limit, the length is scaled down in
				// proportion and snapped to a line again; for example 31129 characters producing
				// 40000 XML characters shrink to about 0.95*31129*32768/40000 ≈ 24225.
				while (html.getXMLText().length() > limit){
					length = (int)(factor*length*limit/html.getXMLText().length());
					int lineOffset = content.getLineOffset(content.getLineOfOffset(offset+length));
					if (lineOffset>offset)
						length = lineOffset-offset;
					html = content.getHTML(offset, length);
				}
				IComments comments = item.getWorkItem().getComments();
				comments.append( createComment(item.getWorkItem(), data, html, monitor) );
				offset = offset+length;
			}
		} catch (BadLocationException x) {
			throw new RuntimeException(x);
		}
	}
	
	/**
	 * The author is field "0", mapped to a contributor through the comment author mapper, with the
	 * logged-in contributor used when no match is found. The date is field "1" and is expected to
	 * be present.
	 */
	protected IComment createComment(IWorkItem workItem, CommentData data, XMLString content, IProgressMonitor monitor) throws TeamRepositoryException {
		ContributorMapper commentAuthorMapper = fMapper.getCommentAuthorMapper();
		String author = data.getString( "0" );
		IContributorHandle creator = commentAuthorMapper.findContributor( fConfiguration.getTeamRepository(), author, monitor );
		if (creator==null)
			creator = fConfiguration.getTeamRepository().loggedInContributor();
		IComment comment = workItem.getComments().createComment( creator, content);
		Timestamp creationDate = new Timestamp(data.getDate("1").getTime());
		((Comment)comment).setCreationDate(creationDate);
		return comment;
	}

	/**
	 * A single non-blank mapped value becomes the server URL plus that id. Otherwise the resolver
	 * looks for a duplicate id in the work item's comments, and nothing is stored when it finds
	 * none.
	 */
	protected void copyIsDupOf(WorkItemWorkingCopy item, ReportData data, String fServerUrl, IProgressMonitor monitor) throws TeamRepositoryException {
		String isDup = null;
		List<String> isDupList = getTargetData(data, "com.ibm.team.workitem.rcp.core.is_dup_of");
		if (isDupList.size()==1 && !isDupList.get(0).trim().equals("")){
			isDup = fServerUrl + isDupList.get(0);
		}else{
			isDup = fBugNumbersResolver.getDuplicateBugId(item.getWorkItem().getComments().getContents());
		}
		if (isDup == null)
			return;
		
		// The attribute is created as mediumString if the project area lacks it, then added to the
		// item only when the item does not already have it.
		IAttribute attribute = ensureAttributeExists(item.getWorkItem().getProjectArea(), "com.ibm.team.workitem.rcp.core.is_dup_of", "mediumString", DependenciesResolver.IS_DUPLICATE_OF_NAME,monitor);
		if (!item.getWorkItem().hasAttribute(attribute))
			item.getWorkItem().addCustomAttribute(attribute);
		item.getWorkItem().setValue(attribute, isDup);
	}
	
	/**
	 * Mapped ids are joined as URL-prefixed, space-separated entries and the trailing space is
	 * trimmed. Without mapped ids, the resolver derives the list from the comments, and a null
	 * result stores nothing.
	 */
	protected void copyDuplicatesOfBug(WorkItemWorkingCopy item, ReportData data, String fServerUrl, IProgressMonitor monitor) throws TeamRepositoryException {
		String duplicates = null;
		StringBuffer duplicatesSb = null;
		List<String> dupsOfList = getTargetData(data, "com.ibm.team.workitem.rcp.core.duplicates");
		if (dupsOfList.size() > 0){
			Iterator<String> dupsOfIter = dupsOfList.iterator();
			duplicatesSb = new StringBuffer();
			while(dupsOfIter.hasNext()) {
				duplicatesSb.append(fServerUrl + dupsOfIter.next());
				duplicatesSb.append(" ");
			}
			duplicates = duplicatesSb.toString().trim();
		}else{		
			duplicates = fBugNumbersResolver.getDuplicatesOfBug(item.getWorkItem().getComments().getContents());
		}
		if (duplicates == null)
			return;
		
		IAttribute attribute = ensureAttributeExists(item.getWorkItem().getProjectArea(), "com.ibm.team.workitem.rcp.core.duplicates", "string", DependenciesResolver.DUPLICATES_NAME,monitor);
		if (!item.getWorkItem().hasAttribute(attribute))
			item.getWorkItem().addCustomAttribute(attribute);
		item.getWorkItem().setValue(attribute, duplicates);
	}

	/**
	 * Stores the delta_ts string unchanged; the attribute is added to the item without first
	 * checking whether it is already present.
	 */
	protected void copyDeltaTimeStamp(WorkItemWorkingCopy item, String deltatime, IProgressMonitor monitor) throws TeamRepositoryException{
		IAttribute attribute = ensureAttributeExists(item.getWorkItem().getProjectArea(), BUGZILLA_DELTATIMESTAMP_IDENTIFIER, "smallString", BUGZILLA_DELTATIMESTAMP_NAME,monitor);
		item.getWorkItem().addCustomAttribute(attribute);
		item.getWorkItem().setValue(attribute,deltatime);
	}
	
	/**
	 * Keywords have commas removed and are joined with spaces. The text between the first "[" and
	 * the first "]" of the summary is added with spaces turned into underscores, unless it already
	 * occurs as a substring. For example, ["ui","perf,"] with "[core api] crash" gives "ui perf
	 * core_api".
	 */
	protected void copyTags(WorkItemWorkingCopy item, List<String> tagsList, String summary)throws TeamRepositoryException{
	    Iterator<String> iter = tagsList.iterator();
	    String tags = "";
	    while(iter.hasNext())
	    {
	    	String newTag = iter.next();
	    	tags += newTag.replace(",", "");
	        
	        if(iter.hasNext())
	        	tags += " ";
	    }
	    
	    int beginPos = summary.indexOf("[");
	    int endPos = summary.indexOf("]");
	    if(beginPos != -1 && endPos != -1 && beginPos < endPos){
		    String tag = summary.substring(summary.indexOf("[")+1, summary.indexOf("]"));
		    tag = tag.replace(" ", "_");
		    if(tags.indexOf(tag) == -1){
			    if(tags.length() > 0)
			    	tags += " ";
			    tags += tag.trim();
		    }
	    }
		item.getWorkItem().setTags(tags);
	}
	
	/**
	 * Trims each id, skips blank ones and prefixes the server URL to the rest; for example, with
	 * server URL U, ["7"," 9 "] gives "U7 U9". An empty input gives an empty string.
	 */
	protected String createSpaceSeparatedString(Iterator<String> iter, String fServerUrl) throws BugzillaException{
		String list = "";
		while (iter.hasNext()) {
			String id = iter.next().trim();
			if(!"".equals(id))
			{			
				String dependsOnId = id;
				list += fServerUrl+dependsOnId;
				if (iter.hasNext())
					list += " ";
			}
	    }
		return list;
	}
	
	/**
	 * An empty joined string means there are no dependencies, so no attribute is created or set.
	 */
	protected void copyDependsOn(WorkItemWorkingCopy item, List<String> depend, String fServerUrl, IProgressMonitor monitor) throws TeamRepositoryException, BugzillaException{
		String dependsOn = createSpaceSeparatedString(depend.iterator(), fServerUrl);
		if ("".equals(dependsOn))
			return;
		IAttribute attribute = ensureAttributeExists(item.getWorkItem().getProjectArea(), "com.ibm.team.workitem.rcp.core.dependson", "string", DependenciesResolver.DEPENDSON_NAME,monitor);
		if (!item.getWorkItem().hasAttribute(attribute))
			item.getWorkItem().addCustomAttribute(attribute);
		item.getWorkItem().setValue(attribute,dependsOn);
	}
	
	protected void copyBlocked(WorkItemWorkingCopy item, List<String> blocked, String fServerUrl, IProgressMonitor monitor) throws TeamRepositoryException, BugzillaException{
		String blocks = createSpaceSeparatedString(blocked.iterator(), fServerUrl);
		if ("".equals(blocks))
			return;
		IAttribute attribute = ensureAttributeExists(item.getWorkItem().getProjectArea(), "com.ibm.team.workitem.rcp.core.blocks", "string", DependenciesResolver.BLOCKED_NAME,monitor);
		if (!item.getWorkItem().hasAttribute(attribute))
			item.getWorkItem().addCustomAttribute(attribute);
		item.getWorkItem().setValue(attribute,blocks);
	}	
	
	/**
	 * Exactly one non-blank mapped value is stored as a URL; a single blank value or no value
	 * stores nothing, and two or more raise a BugzillaException.
	 */
	protected void copyParent(WorkItemWorkingCopy item, ReportData data, String fServerUrl, IProgressMonitor monitor) throws TeamRepositoryException, BugzillaException{
		String parent = null;
		
		List<String> parentList = getTargetData(data, "com.ibm.team.workitem.rcp.core.parent");
		if (parentList.size()==1 && !parentList.get(0).trim().equals("")){
			parent = fServerUrl+parentList.get(0);
		}else if (parentList.size()>1){
			throw new BugzillaException(IStatus.ERROR,Messages.DataCopier_MULTIPLE_PARENT); 
		}

		if (parent == null)
			return;
		
		IAttribute attribute = ensureAttributeExists(item.getWorkItem().getProjectArea(), "com.ibm.team.workitem.rcp.core.parent", "string", DependenciesResolver.PARENT_NAME,monitor);
		if (!item.getWorkItem().hasAttribute(attribute))
			item.getWorkItem().addCustomAttribute(attribute);
		item.getWorkItem().setValue(attribute, parent);
	}

	/**
	 * Unlike the duplicate handling, this has no fallback derived from the comments; no mapped
	 * values means no attribute.
	 */
	protected void copyChildren(WorkItemWorkingCopy item, ReportData data, String fServerUrl, IProgressMonitor monitor) throws TeamRepositoryException{
		String children = null;
		StringBuffer childrenSb = null;

		List<String> childrenList = getTargetData(data, "com.ibm.team.workitem.rcp.core.children");
		if (childrenList.size() > 0){
			Iterator<String> childrenIter = childrenList.iterator();
			childrenSb = new StringBuffer();
			while(childrenIter.hasNext()) {
				childrenSb.append(fServerUrl + childrenIter.next());
				childrenSb.append(" ");
			}
			children = childrenSb.toString().trim();
		}
		if (children == null)
			return;
		
		IAttribute attribute = ensureAttributeExists(item.getWorkItem().getProjectArea(), "com.ibm.team.workitem.rcp.core.children", "string", DependenciesResolver.CHILDREN_NAME,monitor);
		if (!item.getWorkItem().hasAttribute(attribute))
			item.getWorkItem().addCustomAttribute(attribute);
		item.getWorkItem().setValue(attribute, children);
	}

	/**
	 * Works like copyChildren but stores the related entries in their own attribute.
	 */
	protected void copyRelated(WorkItemWorkingCopy item, ReportData data, String fServerUrl, IProgressMonitor monitor) throws TeamRepositoryException{
		String related = null;
		StringBuffer relatedSb = null;

		List<String> relatedList = getTargetData(data, "com.ibm.team.workitem.rcp.core.related");
		if (relatedList.size() > 0){
			Iterator<String> relatedIter = relatedList.iterator();
			relatedSb = new StringBuffer();
			while(relatedIter.hasNext()) {
				relatedSb.append(fServerUrl + relatedIter.next());
				relatedSb.append(" ");
			}
			related = relatedSb.toString().trim();
		}
		if (related == null)
			return;
		
		IAttribute attribute = ensureAttributeExists(item.getWorkItem().getProjectArea(), "com.ibm.team.workitem.rcp.core.related", "string", DependenciesResolver.RELATED_NAME,monitor);
		if (!item.getWorkItem().hasAttribute(attribute))
			item.getWorkItem().addCustomAttribute(attribute);
		item.getWorkItem().setValue(attribute, related);
	}
	
	/**
	 * value is the server URL joined with the bug id, stored in a mediumString attribute.
	 */
	protected void copyServerURLandId(WorkItemWorkingCopy item, String value, IProgressMonitor monitor) throws TeamRepositoryException{				
		IAttribute attribute = ensureAttributeExists(item.getWorkItem().getProjectArea(), URLID_IDENTIFIER, "mediumString", URLID_NAME,monitor);
		item.getWorkItem().addCustomAttribute(attribute);
		item.getWorkItem().setValue(attribute,value);
	}
	

	/**
	 * The bug id is XML-escaped and, when a server URL is given, wrapped in a link to the URL
	 * joined with the id. The localized message is escaped before the id is bound into it. The
	 * inaccurate-mapping text is appended, and the result is stored as a synthetic comment by the
	 * logged-in contributor.
	 */
	protected void addImportComment(WorkItemWorkingCopy item, ReportData data, String serverUrl, XMLString inaccurateMappings, LocalizationContext localization ) throws TeamRepositoryException {
		IWorkItem workItem = item.getWorkItem();
		IComments comments = workItem.getComments();
		String bugzillaId = data.getString("bug_id");
		String id = null;
		if (serverUrl != null && serverUrl.length() != 0)
			id = "<a href=\"" + XMLString.createFromPlainText(serverUrl + bugzillaId).getXMLText() + "\">" + XMLString.createFromPlainText(bugzillaId).getXMLText() + "</a>";
		else
			id = XMLString.createFromPlainText(bugzillaId).getXMLText();
		String importComment = NLS.bind(XMLString.createFromPlainText( Messages.getString( localization, "DataCopier_IMPORT_COMMENT" ) ).getXMLText(), id) + inaccurateMappings.getXMLText();
		IContributor creator = fConfiguration.getTeamRepository().loggedInContributor();
		IComment comment = workItem.getComments().createComment( (IContributorHandle) creator.getItemHandle(), Utils.createSynthetic(XMLString.createFromXMLText(importComment.trim())) );
		comments.append(comment);
	}

	/**
	 * The origin attribute is a smallString and is set on every new import.
	 */
	protected void setOrigin(WorkItemWorkingCopy item, String origin, IProgressMonitor monitor) throws TeamRepositoryException {
		IAttribute attribute = ensureAttributeExists(item.getWorkItem().getProjectArea(), ORIGIN_IDENTIFIER, "smallString", ORIGIN_NAME,monitor);
		item.getWorkItem().addCustomAttribute(attribute);
		item.getWorkItem().setValue(attribute, origin);
	}
	
	/**
	 * Attachment data is paired by index with the descriptions, so the two counts must match,
	 * otherwise a BugzillaException is thrown. A null or empty result from the strategy means
	 * there is nothing to attach.
	 */
	protected void copyAttachments( IBugRetrievalStrategy strategy,
			String id,
			WorkItemWorkingCopy item,
			List<AttachmentDescription> descriptions )
		throws TeamRepositoryException, BugzillaException
	{		
		AttachmentData[] attachments = strategy.getAttachments( id, descriptions );
		if( attachments == null || attachments.length == 0 ) {
			 return;
		}

		AttachmentDescription[] attachmentsDescriptions =
				  descriptions.toArray( new AttachmentDescription[descriptions.size()] );

		// attachments number must be equal to descriptions number 
		if (attachmentsDescriptions.length != attachments.length){
			throw new BugzillaException(IStatus.ERROR,
					  "Error retrieving attachment metadata." );
		}
		
		for( int i = 0; i < attachments.length; ++i ) {
			String fileName = attachments[ i ].getString( "0" );
			String descrString = attachmentsDescriptions[i].getString( "2" );

			IWorkItemClient workItemClient = (IWorkItemClient)fConfiguration.getTeamRepository().getClientLibrary( IWorkItemClient.class );
			
			String mimeType = attachments[i].getString("1");
			String charset = attachments[i].getString("2");
			IContentDescription contentDescription = null;
			// Content is sniffed only when the MIME type or the charset is missing. A read failure
			// is logged, and the lookup then continues with a null description.
			if (mimeType == null || mimeType.length()==0 || charset == null || charset.length()==0){

				try {
					contentDescription = Platform.getContentTypeManager().getDescriptionFor(attachments[i].getData(), fileName, IContentDescription.ALL);
				} catch (IOException x) {
					WorkItemRCPCorePlugin.getDefault().log(x);
				}
			}

			if (mimeType == null || mimeType.length()==0)
				mimeType = ContentTypeUtils.getMIMEType(fileName, contentDescription);
			if (charset == null || charset.length()==0)
				charset = ContentTypeUtils.getCharSet(contentDescription, mimeType);
			
			// The attachment is created in the configured project area and then linked to the
			// working copy as an attachment reference.
			IAttachment attachment = workItemClient.createAttachment( fConfiguration.getProjectArea(),
						 										      fileName,
															 		  descrString,
															 		  mimeType,
															 		  charset,
															 		  attachments[i].getData(),
															  		  null );
			
			IWorkItemReferences references = item.getReferences();
			references.add( WorkItemEndPoints.ATTACHMENT,
							WorkItemLinkTypes.createAttachmentReference(attachment) );
		}
	}
	
	/**
	 * Finds the attribute by id and creates it with the given type and name only when it is
	 * absent; an existing attribute is returned as found.
	 */
	protected IAttribute ensureAttributeExists( IProjectAreaHandle projectArea, String id, String type, String name, IProgressMonitor monitor ) throws TeamRepositoryException
	{
		IWorkItemClient workItemClient = (IWorkItemClient)fConfiguration.getTeamRepository().getClientLibrary( IWorkItemClient.class );
		IAttribute attribute = workItemClient.findAttribute( projectArea, id , monitor );
		if( attribute == null ) {
			attribute = workItemClient.createAttribute( projectArea, id, type, name, monitor );
		}
		return attribute;
	}
	
	/**
	 * Delegates to the resolver that copyData created, so this needs at least one earlier copyData
	 * call.
	 */
	public void addToCache(WorkItemWorkingCopy workingCopy, Set<String> unresolvedIds) throws TeamRepositoryException {
		fBugNumbersResolver.addToCache( workingCopy,unresolvedIds );
	}

	/**
	 * Builds a recording mapper only when no mapper exists yet; after copyData has run, the import
	 * mapper records instead.
	 */
	public void recordMapping(IBugRetrievalStrategy strategy, ReportData data, IProgressMonitor monitor) throws TeamRepositoryException{
		if (fMapper == null){
			BugzillaMapping mapping = BugzillaMapping.createMappingForRecording();
			fMapper = BugzillaMapper.createMapper(mapping);
		}
		fMapper.record(data, monitor);
	}
	
	/**
	 * Uses the same lazy mapper creation as recordMapping, so calling it first writes out an empty
	 * recording mapping.
	 */
	public void writeMapping(Writer writer, IProgressMonitor monitor) throws TeamRepositoryException{
		if (fMapper == null){
			BugzillaMapping mapping = BugzillaMapping.createMappingForRecording();
			fMapper = BugzillaMapper.createMapper(mapping);
		}
		fMapper.write(writer, monitor);
	}
}
