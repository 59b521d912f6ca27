package com.ibm.team.scm.svn.common;

import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.ProcessCommon;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.IAuditableCommon;
import com.ibm.team.workitem.common.IWorkItemCommon;
import com.ibm.team.workitem.common.model.IWorkItemType;
import com.ibm.team.workitem.common.model.ItemProfile;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Finds work item ids in a revision comment, either as numbers after a work item type name or
 * through the bugtraq:message template, and turns them into locations using the bugtraq url.
 */
public class SVNWorkItemExtractor {
	public final static String BUGID_PLACEHOLDER = "%BUGID%"; //$NON-NLS-1$

	private static final String REPOSITORY_WORK_ITEM_SUFFIX = "resource/itemName/com.ibm.team.workitem.WorkItem/"; //$NON-NLS-1$

	/**
	 * Matched after the type group: an optional 's' and ':', optional whitespace, numbers
	 * separated by comma or space, ending in whitespace or end of input.
	 */
	private static final String BUG_PATTERN_STRING= "s?:?\\s?((\\d+),?\\s?)+(\\s|\\z)"; //$NON-NLS-1$
	/**
	 * Group 1 is the type alternatives prepended in extractWorkItemNumbers, so the number group
	 * here is group 2.
	 */
	private static final int WORK_ITEM_ID_GROUP= 2;

	private static SVNWorkItemExtractor instance;
	private Pattern itemIdPattern;
    private IAuditableCommon auditableCommon;
    private IWorkItemCommon workItemCommon;
	/**
	 * Only used when initialize never runs, as for the instance from getInstance.
	 */
	private String typesPattern = "work item|bug|issue|enhancement|defect";

    /**
     * The shared instance has no services and is never initialized, so it matches only the default
     * type names.
     */
    public static SVNWorkItemExtractor getInstance() {
		if (instance == null) {
			instance = new SVNWorkItemExtractor();
		}
		return instance;
	}

	/**
	 * The services must be non-null; type names are loaded from every project area that is not
	 * archived.
	 */
	public static SVNWorkItemExtractor create(IAuditableCommon auditableCommon,
			IWorkItemCommon workItemCommon, IProgressMonitor monitor) throws TeamRepositoryException {
		SVNWorkItemExtractor workItemExtractor = new SVNWorkItemExtractor(
				auditableCommon, workItemCommon);
		workItemExtractor.initialize(monitor);
		return workItemExtractor;
	}

    public SVNWorkItemExtractor(IAuditableCommon auditableCommon,
            IWorkItemCommon workItemCommon) {
		this.auditableCommon = auditableCommon;
		this.workItemCommon = workItemCommon;
	}

	public SVNWorkItemExtractor() {
	}

    private void initialize(IProgressMonitor monitor)
            throws TeamRepositoryException {
		List<String> types = getWorkItemTypes(monitor);
		String typePattern= ""; //$NON-NLS-1$
		// Example: types bug and task build "|bug|task", and the leading bar is cut below.
		for (String typeName : types) {
			typePattern= new StringBuilder(typePattern)
					.append("|").append(typeName).toString(); //$NON-NLS-1$
		}
		// With no types found, typesPattern stays empty and the jazz pattern then matches numbers
		// with no type name before them.
		if (typePattern.length() > 0) {
			typePattern= typePattern.substring(1); // remove leading |
		}
		this.typesPattern = typePattern;
	}

	/*
	 * Will throw an exception if no work item location can be created and there
	 * was a failure retrieving the number of workItems based on SVN convention
	 */
    public final Set<Location> getWorkItemLocations(String bugTraqUrl,
            List<Long> ids) throws TeamRepositoryException {
		Set<Location> result = new HashSet<>();
		TeamRepositoryException exception = null;
		for (Long id : ids) {
			try {
				URI uri = makeUri(bugTraqUrl, Long.toString(id));
				if (uri != null)
					result.add(Location.location(uri));
			} catch (TeamRepositoryException e) {
				exception = e;
			}
		}
		if (result.isEmpty() && exception != null) {
			throw exception;
		}
		return result;
	}

	/*
	 * Calculate the work item locations related to an SVN revision.
	 * 
	 * Will throw an exception if no work item location can be created and there
	 * was a failure retrieving the number of workItems based on SVN convention
	 */
    public Set<Location> getWorkItemLocations(String bugTraqUrl,
            String bugTraqMessage, String comment, boolean useJazzPattern)
            throws TeamRepositoryException {

        Set<Location> itemLocations;

        List<Long> itemNumbers = extractWorkItemNumbers(bugTraqMessage,
                comment, useJazzPattern);
		itemLocations = getWorkItemLocations(bugTraqUrl, itemNumbers);
		return itemLocations;
	}

	/**
	 * Extracts work item numbers from patterns found in the comment of an SVN
	 * revision.
	 * 
	 * @param bugTraqMessage
	 *            - the bugtraq:message property, may be null
	 * @param comment
	 *            - the SVN revision's comment, may be null
	 * @param useJazzPattern
	 *            - use pattern matching "bug: id ... id ".
	 * 
	 * @return all related work item IDs
	 */
    public synchronized List<Long> extractWorkItemNumbers(
            String bugTraqMessage, String comment, boolean useJazzPattern) {
        // Ids found by both patterns appear twice; jazz matches come first, then bugtraq ones.
        List<Long> result = new ArrayList<>();

		if (comment == null) {
			return result;
		}

		if (useJazzPattern) {
			// Check jazz pattern
			if (itemIdPattern == null) { // we try to share the pattern instance
                // Compiled once per extractor from the current typesPattern; the method is
                // synchronized so the lazy compile happens only once.
                itemIdPattern= Pattern
                        .compile(
                                new StringBuilder("(") //$NON-NLS-1$
                                        .append(this.typesPattern)
                                        .append(")") //$NON-NLS-1$	
                                        .append(BUG_PATTERN_STRING).toString(),
                                Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
            }
            Matcher matcher = itemIdPattern.matcher(comment);
            while (matcher.find()) {
                String idStrings = matcher.group(WORK_ITEM_ID_GROUP);
                List<Long> workItemIds = toWorkItemIds(idStrings);
				result.addAll(workItemIds);
			}
		}

		if (bugTraqMessage != null) {
			// Check bugTraq pattern
            String idStrings = extractSvnItemNumbers(bugTraqMessage, comment);
            List<Long> workItemIds = toWorkItemIds(idStrings);
			result.addAll(workItemIds);
		}

		return result;
	}

    private URI makeUri(String url, String item)
            throws TeamRepositoryException {
		try {
			return new URI(makeUrl(url, item));
		} catch (URISyntaxException e) {
			throw new TeamRepositoryException(e);
		}
	}

    /*
     * Replaces the %BUGID% with item and does not validate the result.
     */
    private String makeUrl(String url, String item) {
		// url must not be null. %BUGID% has no regex metacharacters, and every occurrence is
		// replaced, e.g. "show?id=%BUGID%" with 42 gives "show?id=42".
		return url.replaceAll(BUGID_PLACEHOLDER, item);
	}

	/**
	 * Applies the template (prefix %BUGID% suffix) to the first comment line, then the last.
	 * Returns null if the template lacks %BUGID% or neither line fits. Example: template "Issue
	 * %BUGID%" and first line "Issue 12,13" give "12,13".
	 */
	private String extractSvnItemNumbers(String bugTraqMessage, String comment) {
		if (bugTraqMessage != null && bugTraqMessage.length() != 0
				&& comment != null) {

			int index = bugTraqMessage.indexOf(BUGID_PLACEHOLDER);
			if (index == -1) {
				return null;
			}
			String prefix = bugTraqMessage.substring(0, index);
			int end = index + BUGID_PLACEHOLDER.length();
			String suffix = null;
			// suffix stays null when %BUGID% ends the template, so any line end is accepted.
			if (end < bugTraqMessage.length()) {
				suffix = bugTraqMessage.substring(end);
			}
			String firstLine = getFirstLine(comment);
            String itemNumbers = extractSvnItemNumbers(prefix, suffix,
                    firstLine);
			if (itemNumbers != null) {
				return itemNumbers;
			}
			
			String lastLine = getLastLine(comment);
			return extractSvnItemNumbers(prefix, suffix, lastLine);
		}
		return null;
	}

	private String getLastLine(String comment) {
		int index= comment.lastIndexOf('\n'); 
		
		// if last char is a newline we ignore it
		if (index != -1 && index == (comment.length() - 1)) {
			index= comment.lastIndexOf('\n', index - 1);
		} 
		
		// A single-line comment, even with a trailing newline, yields null, since that line was
		// already tried as the first line.
		if (index == -1) {
			return null;
		}
		return comment.substring(index + 1).trim();
	}

	/**
	 * Returns the whole comment if it has no newline, otherwise the trimmed
	 * text before the first newline.
	 */
	private String getFirstLine(String comment) {
		int index= comment.indexOf('\n');

		String firstLine;
		if (index == -1) {
			firstLine = comment;
		} else {
			firstLine = comment.substring(0, index).trim();
		}
		return firstLine;
	}

	private String extractSvnItemNumbers(String prefix, String suffix, String line) {
		// An empty prefix matches every line. If the line does not end with the suffix, the
		// remainder is returned with the suffix text still in it; toWorkItemIds then drops
		// non-numeric entries.
		if (line != null && line.startsWith(prefix)) {
			String itemString = line.substring(prefix.length());
			if (suffix != null && itemString.endsWith(suffix)) {
                itemString = itemString.substring(0, itemString.length()
                        - suffix.length());
			}
			return itemString;
		}
		return null;
	}

	/*
	 * Converts the comma separated ids to a list of IDs
	 */
	private List<Long> toWorkItemIds(String idStrings) {
		ArrayList<Long> result = new ArrayList<>();
		if (idStrings != null) {
			// Example: " 12, x,34 " gives [12, 34]. Entries that are not plain longs, including
			// out-of-range ones or "12 13", are skipped whole.
			String[] items = idStrings.split(",");  //$NON-NLS-1$
			for (int i = 0; i < items.length; i++) {
				String item = items[i].trim();
				if (item.length() > 0) {
					try {
						long id = Long.parseLong(item);
						result.add(Long.valueOf(id));
					} catch (NumberFormatException e) {
						// skip entries that are not numbers
					}
				}
			}
			return result;
		}
		return result;
	}

	/**
	 * Without a repository URI the path is relative; otherwise exactly one '/' joins them, e.g.
	 * "base" and "7" give "base/resource/itemName/com.ibm.team.workitem.WorkItem/7".
	 */
	public String getWorkItemUrl(String repositoryURI, String workItemId) {
        if (repositoryURI == null) {
            return REPOSITORY_WORK_ITEM_SUFFIX + workItemId;
        }

        if (!repositoryURI.endsWith("/")) { //$NON-NLS-1$
            repositoryURI += "/"; //$NON-NLS-1$
        }
        return repositoryURI + REPOSITORY_WORK_ITEM_SUFFIX + workItemId;
    }

	
	/**
	 * Display names are lower-cased but aliases are added as is; the pattern is case-insensitive
	 * anyway. The set removes duplicates across project areas, and only the name property is
	 * fetched.
	 */
	private List<String> getWorkItemTypes(IProgressMonitor monitor)
            throws TeamRepositoryException {
        String nameProperty = ProcessCommon.getPropertyName(
                IProjectArea.class, "name"); //$NON-NLS-1$
        ItemProfile<IProjectArea> profile = ItemProfile.createProfile(
                IProjectArea.ITEM_TYPE, new String[] { nameProperty });
        List<IProjectArea> projectAreas = getAuditableCommon()
                .findAuditables(profile, monitor);
		Set<String> typeNames = new HashSet<String>();
		IWorkItemCommon workItemClient = getWorkItemCommon();
		for (IProjectArea projectArea : projectAreas) {
			if (projectArea.isArchived()) {
				continue;
			}
            List<IWorkItemType> workItemTypes = workItemClient
                    .findWorkItemTypes(projectArea, monitor);
			for (IWorkItemType workItemType : workItemTypes) {
				typeNames.add(workItemType.getDisplayName().toLowerCase());
				typeNames.addAll(workItemType.getAliases());
			}
		}
		return new ArrayList<String>(typeNames);
	}
	
	private IWorkItemCommon getWorkItemCommon() {
		return this.workItemCommon;
	}

	private IAuditableCommon getAuditableCommon() {
		return this.auditableCommon;
	}
}
