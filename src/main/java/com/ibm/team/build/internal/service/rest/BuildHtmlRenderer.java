/*
 * Renders a build result as one self-contained HTML page for embedding in a frame. render reads
 * the build result, definition, engine, requests and contributions from a
 * BuildResultPresentationDTO, then joins the fragments built by the private helpers in a fixed
 * order: a status overview, a general information table, then the download, link, log and work
 * item sections. The shared section helper emits most table rows and escapes their values; links
 * sections that would contain no links are dropped entirely. The only state is the item service
 * and the web projects root, both set once in the constructor and used only to build the build
 * engine link.
 */
package com.ibm.team.build.internal.service.rest;

import com.ibm.icu.text.Collator;
import com.ibm.icu.text.DateFormat;
import com.ibm.team.build.common.model.BuildState;
import com.ibm.team.build.common.model.BuildStatus;
import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildRequest;
import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.common.model.IBuildResultContribution;
import com.ibm.team.build.internal.common.rest.dto.BuildResultContributionDTO;
import com.ibm.team.build.internal.common.rest.dto.BuildResultPresentationDTO;
import com.ibm.team.build.internal.service.Messages;
import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.ClientMessages;
import com.ibm.team.repository.service.IRepositoryItemService;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.eclipse.osgi.util.NLS;

public class BuildHtmlRenderer {

    /**
     * Used only by hrefSection to fetch the project area; it may be null, in which case the build
     * engine link is left empty.
     */
    private IRepositoryItemService service;
    /**
     * Root of the web project pages, which hrefSection extends with a project name and an action
     * fragment.
     */
    private String webrootUri;

    /**
     * The repository URI is joined to "web/projects/" with no separator added, so it has to end
     * with a slash for the resulting path to be well formed.
     */
    public BuildHtmlRenderer(IRepositoryItemService service, String repositoryURI) {
        this.service = service;
        
        webrootUri = repositoryURI + "web/projects/";
    }

    /**
     * Builds the full page. The first locale from ClientMessages drives collation, date and size
     * formatting; the isOslc flag only changes the prefix of the resize message posted to the
     * parent window.
     */
    public String render(Location loc, BuildResultPresentationDTO presentation, boolean isOslc) {
        // Takes the first element without checking, so the client locales enumeration must hold at
        // least one locale.
        Locale locale = (Locale) ClientMessages.getLocales().nextElement();
        IBuildResult result = presentation.getBuildResult();
        IBuildDefinition definition = presentation.getBuildDefinition();
        String label;
        // Without a definition the label is just the result label; with one, the definition id and
        // result label are bound into the localized build label pattern.
        if (definition == null) {
            label = result.getLabel();
        } else {
            label = NLS.bind(Messages.getClientString("BuildHtmlRenderer.buildLabel"), definition.getId(), //$NON-NLS-1$
                    result.getLabel());
        }
        // htmlPreamble escapes the title itself
        String title = NLS.bind(Messages.getClientString("BuildHtmlRenderer.title"), label); //$NON-NLS-1$

        // Downloads and logs are grouped by component and show file sizes; links are grouped but
        // unsized; the two work item sections below are neither grouped nor sized.
        String downloadHtml = linksSection(Messages.getClientString("BuildHtmlRenderer.downloads"), loc, presentation, //$NON-NLS-1$
                IBuildResultContribution.ARTIFACT_EXTENDED_CONTRIBUTION_ID, locale, true, true);

        String linksHtml = linksSection(Messages.getClientString("BuildHtmlRenderer.links"), loc, presentation, //$NON-NLS-1$
                IBuildResultContribution.LINK_EXTENDED_CONTRIBUTION_ID, locale, true, false);

        String logHtml = linksSection(Messages.getClientString("BuildHtmlRenderer.logs"), loc, presentation, //$NON-NLS-1$
                IBuildResultContribution.LOG_EXTENDED_CONTRIBUTION_ID, locale , true, true);

        // Work item links are picked by these literal link type ids rather than by constants, so
        // they have to match the extended contribution type ids stored on the contributions
        // exactly.
        String reportedWorkItemsHtml = linksSection(Messages.getClientString("BuildHtmlRenderer.reportedWorkItems"), loc, presentation, //$NON-NLS-1$
                "com.ibm.team.build.linktype.reportedWorkItems", locale, false, false); //$NON-NLS-1$
            
        String includedWorkItemsHtml = linksSection(Messages.getClientString("BuildHtmlRenderer.includedWorkItems"), loc, presentation, //$NON-NLS-1$
                "com.ibm.team.build.linktype.includedWorkItems", locale, false, false); //$NON-NLS-1$

        // The stylesheet and script paths climb four directories from the page URL to reach the
        // web root. The overview wrapper class comes from getStatusStyle, and the status row is a
        // heading row with no label.
        return htmlPreamble(title, "../../../../web/com.ibm.team.build.service/css/buildresult.css", //$NON-NLS-1$
                "../../../../web/jazz.util/iframe.js", isOslc) + //$NON-NLS-1$
                "<div class=\"com-ibm-team-build-ResultDetails\">\n" + //$NON-NLS-1$
                "<div class=\"overview-wrapper " + //$NON-NLS-1$
                getStatusStyle(result) + "\">" + //$NON-NLS-1$
                "<div class=\"overview-trim-outer\"></div>" + //$NON-NLS-1$
                "<div class=\"overview-trim-middle\"></div>" + //$NON-NLS-1$
                "<div class=\"overview-trim-inner\"></div>" + //$NON-NLS-1$
                "<div class=\"overview-inner\">" + //$NON-NLS-1$
                "<img class=\"status-image\" src=\"" + //$NON-NLS-1$
                getStatusImage(result) + "\"></img>" + //$NON-NLS-1$
                "<table cellspacing=\"0\"><tbody>" + //$NON-NLS-1$
                section(null, "status", getStateText(result)) + //$NON-NLS-1$
                generateSummary(presentation, locale) +
                "</tbody></table>" + //$NON-NLS-1$
                "</div>" + //$NON-NLS-1$
                "<div class=\"overview-trim-inner\"></div>" + //$NON-NLS-1$
                "<div class=\"overview-trim-middle\"></div>" + //$NON-NLS-1$
                "<div class=\"overview-trim-outer\"></div>" + //$NON-NLS-1$
                "</div>" + //$NON-NLS-1$
                generateGeneralInformation(presentation) +
                downloadHtml +
                linksHtml +
                logHtml +
                reportedWorkItemsHtml +
                includedWorkItemsHtml +
                "</div>\n" + //$NON-NLS-1$
                htmlPostamble();
    }

    /**
     * Produces the general information table: definition id, build engine link, build count, tags
     * and whether deletion is allowed. Values that are not available are shown with the
     * "none-text" style.
     */
    private String generateGeneralInformation(BuildResultPresentationDTO presentation) {
        StringBuffer html = new StringBuffer();

        html.append("<div class=\"general-information\">" + //$NON-NLS-1$
                "<div class=\"heading\">" + Messages.getClientString("BuildHtmlRenderer.generalInformation") + "</div>" + //$NON-NLS-1$ //$NON-NLS-2$
                "<div class=\"table\">" + //$NON-NLS-1$
                "<table cellspacing=\"0\">" + //$NON-NLS-1$
                "<tbody>"); //$NON-NLS-1$

        // When there is no definition, the value cell gets the "none-text" style and the localized
        // "not available" text.
        html.append(section(Messages.getClientString("BuildHtmlRenderer.buildDefinition"), //$NON-NLS-1$
                (presentation.getBuildDefinition() != null ? null : "none-text"), //$NON-NLS-1$
                (presentation.getBuildDefinition() != null ? presentation.getBuildDefinition().getId() : Messages.getClientString("BuildHtmlRenderer.notAvailable")))); //$NON-NLS-1$
 
        // This row is assembled by hand rather than with section, because section escapes its
        // value and would turn the engine anchor markup into visible text.
        html.append(anchorHead(Messages.getClientString("BuildHtmlRenderer.buildEngine")) + //$NON-NLS-1$
                buildEngineAnchor(presentation) + anchorEnd());
        
        html.append(section(Messages.getClientString("BuildHtmlRenderer.buildHistory"), //$NON-NLS-1$
                null, Integer.toString(presentation.getBuildCount())));

        // The tag style is computed even for unstarted builds, so a started build with no tags
        // shows the localized "none" text in the muted style.
        html.append(section(Messages.getClientString("BuildHtmlRenderer.tags"), //$NON-NLS-1$
                (getTagStyle(presentation.getBuildResult())), isStarted(presentation.getBuildResult()) ? getTagText(presentation.getBuildResult()) : Messages.getClientString("BuildHtmlRenderer.notAvailable"))); //$NON-NLS-1$

	// Unstarted builds, which means pending or canceled ones, show "not available" instead of a
	// yes or no answer.
	if (isStarted(presentation.getBuildResult())){
	    html.append(section(Messages.getClientString("BuildHtmlRenderer.deletionAllowed"), //$NON-NLS-1$
		    null, presentation.getBuildResult().isDeleteAllowed() ? Messages.getClientString("BuildHtmlRenderer.yes") : Messages.getClientString("BuildHtmlRenderer.no"))); //$NON-NLS-1$ //$NON-NLS-2$
        }
	else{
	    html.append(section(Messages.getClientString("BuildHtmlRenderer.deletionAllowed"), //$NON-NLS-1$
		    "none-text", Messages.getClientString("BuildHtmlRenderer.notAvailable"))); //$NON-NLS-1$ //$NON-NLS-2$
	}

        html.append("</tbody></table></div></div>"); //$NON-NLS-1$

        return html.toString();
    }

    /**
     * Returns an open value cell with no closing tag; the caller appends anchorEnd to close the
     * cell and the row.
     */
    private String buildEngineAnchor(BuildResultPresentationDTO dto) {
        StringBuffer anchor = new StringBuffer("<td"); //$NON-NLS-1$
        // A link is made only for a started build that has an engine; otherwise the cell gets the
        // muted "not available" text.
        if (isStarted(dto.getBuildResult()) && dto.getBuildEngine() != null) {
            anchor.append(">").append(hrefSection("#action=com.ibm.team.build.viewEngineResults", 
        	    dto.getBuildEngine().getItemId().getUuidValue(), dto.getBuildEngine().getId(), dto)); //$NON-NLS-1$
        } else {
            anchor.append(" class=\"none-text\">").append(Messages.getClientString("BuildHtmlRenderer.notAvailable")); //$NON-NLS-1$ //$NON-NLS-2$
        }

        return anchor.toString();
    }
    
    /**
     * Builds an anchor to a web project action page, for example webroot + escaped project name +
     * "#action=com.ibm.team.build.viewEngineResults&id=" + uuid. The uuid is appended unescaped,
     * and the link text is the escaped id.
     */
    private String hrefSection(String actionUrl, String uuid, String id, BuildResultPresentationDTO dto) {
        StringBuffer href = new StringBuffer();
        // If the service is null or fetching the project area throws TeamRepositoryException,
        // nothing is appended and an empty string is returned, which leaves the engine cell blank.
        try{
          if (service != null){
              IProjectArea projectArea = (IProjectArea)service.fetchItem(dto.getProjectArea(), IRepositoryItemService.COMPLETE);
              // The project name is escaped before it is inserted into the href attribute.
              href.append("<a href=\"").append(webrootUri).append(escape(projectArea.getName())); //$NON-NLS-1$
              href.append(actionUrl);
              href.append("&id="); //$NON-NLS-1$
              href.append(uuid);
              href.append("\" target=\"_top\">").append(escape(id)).append("</a>");
          }
        } catch (TeamRepositoryException e){
        }
        
        return href.toString();
    }
    

    /**
     * Opens a section row with an escaped heading cell and leaves the row open for a value cell
     * built elsewhere.
     */
    private String anchorHead(String heading){
         return "<tr class=\"section\"><td class=\"heading\">" + escape(heading) + "</td>"; //$NON-NLS-1$ //$NON-NLS-2$
    }

    private String anchorEnd(){
         return "</td></tr>\n";
    }

    /**
     * Fills the status overview table below the state row. Duration and start time are shown only
     * for started builds, end time or abandonment only for finished ones, and time in queue
     * always.
     */
    private String generateSummary(BuildResultPresentationDTO presentation, Locale locale) {
        IBuildResult result = presentation.getBuildResult();

        StringBuffer html = new StringBuffer();
        if (isStarted(result)) {
            String formattedDuration;
            // A running build has no time taken yet, so its duration is measured from the start
            // time to now. A negative result, for example from clock skew, is shown as an empty
            // value.
            if (isInProgress(result)) {
                long duration = System.currentTimeMillis() - result.getBuildStartTime();
                formattedDuration = duration < 0 ? "" : formatDuration(duration); //$NON-NLS-1$
            } else {
                formattedDuration = result.getBuildTimeTaken() < 0 ? "" : formatDuration(result.getBuildTimeTaken()); //$NON-NLS-1$
            }
            html.append(section(Messages.getClientString("BuildHtmlRenderer.duration"), null, formattedDuration)); //$NON-NLS-1$

            // A start time of Long.MAX_VALUE is treated as unset and rendered as an empty value
            // instead of a date.
            html.append(section(Messages.getClientString("BuildHtmlRenderer.startTime"), null, result.getBuildStartTime() == Long.MAX_VALUE ? "" : formatTime(locale, result.getBuildStartTime()))); //$NON-NLS-1$ //$NON-NLS-2$
            // Only INCOMPLETE or COMPLETED can reach here, because CANCELED is already excluded by
            // isStarted.
            if (isDone(result)) {
                // For an abandoned build the end time, start plus time taken, is shown with the
                // abandoner's name, or the localized "unknown" text when no abandoner is present.
                if (result.getState() == BuildState.INCOMPLETE) {
                    String abandoner;
                    if (presentation.getAbandoner() != null) {
                        abandoner = presentation.getAbandoner().getName();
                    } else {
                        abandoner = Messages.getClientString("BuildHtmlRenderer.unknown"); //$NON-NLS-1$
                    }
                    html.append(section(Messages.getClientString("BuildHtmlRenderer.abandonedBy"), //$NON-NLS-1$
                            null, NLS.bind(Messages.getClientString("BuildHtmlRenderer.abandonedByValue"), //$NON-NLS-1$
                                    new String[] { abandoner,
                                            formatTime(locale, result.getBuildStartTime() + result.getBuildTimeTaken()) })));
                } else {
                    html.append(section(Messages.getClientString("BuildHtmlRenderer.endTime"), null, result.getBuildStartTime() == Long.MAX_VALUE ? "" : formatTime(locale, result.getBuildStartTime() + result.getBuildTimeTaken()))); //$NON-NLS-1$ //$NON-NLS-2$
                }
            }
        }

        // getTimeInQueue returns -1 when the time can't be worked out, and that shows as an empty
        // value.
        long timeInQueue = getTimeInQueue(getBuildRequest(presentation), result);
        html.append(section(Messages.getClientString("BuildHtmlRenderer.timeInQueue"), null, timeInQueue < 0 ? "" : formatDuration(timeInQueue))); //$NON-NLS-1$ //$NON-NLS-2$

        return html.toString();
    }

    /**
     * Only the first request in the list is used; with an empty list there is no request and the
     * queue time becomes -1.
     */
    private IBuildRequest getBuildRequest(BuildResultPresentationDTO presentation) {
        List<IBuildRequest> requests = presentation.getBuildRequests();
        if (requests.size() > 0) {
            return requests.get(0);
        }
        return null;
    }

    /**
     * Measures from request creation to the moment the build left the queue. For a pending build
     * that is now, for a canceled one it is the result's last modified time, and for a started one
     * it is the build start time. For example, a request created at 10,000 ms with a build started
     * at 25,000 ms gives 15,000 ms.
     */
    private long getTimeInQueue(IBuildRequest request, IBuildResult result) {
        if (request == null) {
            return -1;
        }
        Timestamp requestTime = request.getCreated();
        if (requestTime == null) {
            return -1;
        }

        // Any state not listed falls through to -1.
        switch (result.getState()) {
        case NOT_STARTED:
            return System.currentTimeMillis() - requestTime.getTime();
        case CANCELED:
            return result.modified().getTime() - requestTime.getTime();
        case IN_PROGRESS:
        case INCOMPLETE:
        case COMPLETED:
            return result.getBuildStartTime() - requestTime.getTime();
        }

        return -1;
    }

    /**
     * Keeps only the contributions whose extended type id equals typeId, then renders them in
     * component groups or as one block. It returns an empty string when no link was written, so a
     * section whose contributions all lack a URI disappears as well.
     */
    private String linksSection(String heading, Location loc, BuildResultPresentationDTO presentation, String typeId, Locale locale, boolean groupByComponent, boolean showLength) {
        List<BuildResultContributionDTO> filtered = new ArrayList<BuildResultContributionDTO>();
        Iterator i = presentation.getContributions().iterator();
        while (i.hasNext()) {
            BuildResultContributionDTO contributionDTO = (BuildResultContributionDTO) i.next();
            // typeId is the receiver, so a contribution with a null type id is simply not matched.
            if (typeId.equals(contributionDTO.getContribution().getExtendedContributionTypeId())) {
                filtered.add(contributionDTO);
            }
        }

        StringBuilder sb = new StringBuilder();
        sb.append(linksSectionStart(heading));
        boolean hasLinks = false;
        // Component names are sorted with a locale Collator. The group for contributions with no
        // component is written to its own builder and appended after all the others, whatever its
        // sort position.
        if (groupByComponent) {
            StringBuilder ncsb = null;
            String noComponentName = Messages.getClientString("BuildHtmlRenderer.noComponent"); //$NON-NLS-1$
            
            // Null or empty component names all share the localized "no component" label as their
            // key, so they form a single group.
            Map<String, List<BuildResultContributionDTO>> byComponent = groupByComponent(filtered);
            List<String> componentNames = new ArrayList<String>(byComponent.keySet());
            Collections.sort(componentNames, Collator.getInstance(locale));

            for (String componentName : componentNames) {
                    // The map has unique keys, so at most one iteration matches the "no component"
                    // label and ncsb is assigned at most once.
                    boolean isNoComponent = componentName.equals(noComponentName);
                    
                    // always put the 'no component' stuff at the end
                    StringBuilder current = isNoComponent ? (ncsb = new StringBuilder()) : sb;

                    List<BuildResultContributionDTO> contributionsInComponent = byComponent.get(componentName); 
                    current.append("<div class=\"component\">\n"); //$NON-NLS-1$
                    current.append("<div class=\"component-name" + //$NON-NLS-1$
                            (isNoComponent ? " none-text" : "") + //$NON-NLS-1$ //$NON-NLS-2$
                            "\">" + escape(componentName) + "</div>\n"); //$NON-NLS-1$ //$NON-NLS-2$
                    hasLinks |= appendLinksForContributions(current, contributionsInComponent, loc, locale, showLength);
                    current.append("</div>"); //$NON-NLS-1$
            }
            
            // ncsb stays null when every contribution has a real component name.
            if (ncsb != null) {
                sb.append(ncsb.toString());
            }
        } else {
            // Without grouping, all filtered contributions go into one component div with no name
            // heading.
            sb.append("<div class=\"component\">\n"); //$NON-NLS-1$
            hasLinks = appendLinksForContributions(sb, filtered, loc, locale, showLength);
            sb.append("</div>\n"); //$NON-NLS-1$
        }
        // The section opener has already been added to sb, but it is discarded along with
        // everything else when no link was written.
        if (!hasLinks) {
            return ""; //$NON-NLS-1$
        }
        sb.append(linksSectionEnd());
        return sb.toString();
    }

    /**
     * Sorts a copy of the list by contribution label using the locale's Collator and appends one
     * link per contribution that has a URI. It returns true if at least one link was appended.
     */
    private boolean appendLinksForContributions(StringBuilder sb, List contributionDTOs, Location loc, final Locale locale, boolean showLength) {
        boolean hasLinks;
        hasLinks = false;

        List sorted = new ArrayList(contributionDTOs);
        // The Collator is created once for each sort call and shared by every comparison in it.
        Collections.sort(sorted, new Comparator<BuildResultContributionDTO>() {
        	Collator collator = Collator.getInstance(locale);
        	public int compare(BuildResultContributionDTO c1, BuildResultContributionDTO c2) {
        	    return collator.compare(c1.getContribution().getLabel(), c2.getContribution().getLabel());
	        }
        });

        Iterator i = sorted.iterator();
        while (i.hasNext()) {
            BuildResultContributionDTO contribution = (BuildResultContributionDTO) i.next();
            String uri = getUri(loc, contribution);
            // A contribution with neither a content URI nor a URL property is skipped, and it does
            // not count toward hasLinks.
            if (uri == null) {
                continue;
            }
            // When sizes are not shown, -1 is passed; link ignores the length in that case anyway.
            long length = showLength ? getLength(contribution) : -1;
            String linkStyle = getLinkStyle(contribution);
            
            // An optional per-contribution icon, applied by link as an inline background image.
            String imageUrl = contribution.getContribution().getExtendedContributionProperty("imageUrl"); //$NON-NLS-1$
            
            sb.append(link(uri, linkStyle, contribution.getContribution().getLabel(), imageUrl, length, locale, showLength));
            hasLinks = true;
        }
        return hasLinks;
    }

    /**
     * Chooses the CSS classes for the link icon from the contribution type. Logs with ERROR status
     * get the error log icon.
     */
    private String getLinkStyle(BuildResultContributionDTO contribution) {
        String linkStyle;
        String typeId = contribution.getContribution().getExtendedContributionTypeId();
        if (IBuildResultContribution.ARTIFACT_EXTENDED_CONTRIBUTION_ID.equals(typeId)) {
            linkStyle = "icon artifact"; //$NON-NLS-1$
        } else if (IBuildResultContribution.LOG_EXTENDED_CONTRIBUTION_ID.equals(typeId)) {
            String statusIcon;
            statusIcon = contribution.getContribution().getStatus() == BuildStatus.ERROR ? "errorLog" : "log"; //$NON-NLS-1$ //$NON-NLS-2$
            linkStyle = "icon " + statusIcon; //$NON-NLS-1$
        } else if (IBuildResultContribution.LINK_EXTENDED_CONTRIBUTION_ID.equals(typeId)) {
            linkStyle = "icon externalLink"; //$NON-NLS-1$
        } else {
            // Every other type, including the two work item link types rendered by render, falls
            // back to the work item icon.
            linkStyle = "icon workitem"; //$NON-NLS-1$
        }
        return linkStyle;
    }

    /**
     * Prefers the raw length of the stored extended data. Otherwise it parses the file size
     * property, and it returns -1 when that property is missing or not a valid long.
     */
    private long getLength(BuildResultContributionDTO contribution) {
        long length = -1;
        if (contribution.getContribution().getExtendedContributionData() != null) {
            length = contribution.getContribution().getExtendedContributionData().getRawLength();
        } else {
            String lengthStr = contribution.getContribution().getExtendedContributionProperty(IBuildResultContribution.PROPERTY_NAME_FILE_SIZE);
            if (lengthStr != null){
                try{
                    length = Long.parseLong(lengthStr);
                }catch (NumberFormatException e){
                    // leave length as -1
                }
            }
        }
        return length;
    }

    /**
     * A stored content URI comes first and is turned into a relative path; otherwise the URL
     * property is used, which may be null.
     */
    private String getUri(Location loc, BuildResultContributionDTO contribution) {
        String uri = null;
        if (contribution.getContentUri() != null && contribution.getContentUri().length() > 0) {
            // The page sits one level below its virtual path, so one extra "../" is added. For
            // example, "a/b/c" splits into 3 segments, giving "../../../../" before the content
            // URI.
            String[] segments = loc.getVirtualPath().split("/"); //$NON-NLS-1$
            uri = upLevel(segments.length + 1) + contribution.getContentUri();
        } else {
            // The URL property is used as stored, with no prefix; link escapes it when it writes
            // the href.
            uri = contribution.getContribution().getExtendedContributionProperty(IBuildResultContribution.PROPERTY_NAME_URL);
        }
        return uri;
    }

    /**
     * Groups contributions by component name, keeping the input order within each group. Key order
     * in the HashMap is unspecified, which is why linksSection sorts the keys.
     */
    private Map<String, List<BuildResultContributionDTO>> groupByComponent(List<BuildResultContributionDTO> contributions) {
        Map<String, List<BuildResultContributionDTO>> result = new HashMap<String, List<BuildResultContributionDTO>>();
        for (BuildResultContributionDTO dto : contributions) {
            String componentName = dto.getContribution().getComponentName();
            // Null and empty names both map to the localized "no component" text, which
            // linksSection later compares against to move that group to the end.
            if (componentName == null || componentName.length() == 0) {
                componentName = Messages.getClientString("BuildHtmlRenderer.noComponent"); //$NON-NLS-1$
            }
            List<BuildResultContributionDTO> list = (List<BuildResultContributionDTO>) result.get(componentName);
            if (list == null) {
                list = new ArrayList<BuildResultContributionDTO>();
                result.put(componentName, list);
            }
            list.add(dto);
        }

        return result;
    }
    
    /**
     * Kept in step with getTagStyle: both treat null and empty tags as "none", so the text and its
     * muted style always appear together.
     */
    private String getTagText(IBuildResult result){
        String tags = result.getTags();
        if (tags == null || tags.length() == 0) {
            return Messages.getClientString("BuildHtmlRenderer.none"); //$NON-NLS-1$
        } else {
            return tags;
        }
        
    }
    
    /**
     * Returning null leaves the value cell with no extra class when tags are present.
     */
    private String getTagStyle(IBuildResult result){
        String tags = result.getTags();
        if (tags == null || tags.length() == 0) {
            return "none-text"; //$NON-NLS-1$
        } else {
            return null;
        }
        
    }

    /**
     * Writes one link div. The uri, label, image URL and size text are escaped; cls is inserted as
     * given, so it must be a fixed class list like the ones from getLinkStyle.
     */
    private String link(String uri, String cls, String label, String imageUrl, long length, Locale locale, boolean showLength) {
 
        String sizeSpan = ""; //$NON-NLS-1$
        // The size span is written only for sections that show sizes, even when the length is -1,
        // in which case it holds the localized "not available" size text.
        if (showLength) {
            String lengthStr = formatLength(length, locale);
            sizeSpan = " <span class=\"length\">" + escape(lengthStr) + "</span>"; //$NON-NLS-1$ //$NON-NLS-2$
        }

        String style = ""; //$NON-NLS-1$
        // A null imageUrl leaves the anchor with no style attribute, so the icon comes from the
        // CSS class alone.
        if (imageUrl != null) {
            style = " style=\"background-image:url(" + escape(imageUrl) + ")\""; //$NON-NLS-1$ //$NON-NLS-2$
        }
        
        return "<div class=\"link\"><a href=\"" + escape(uri) + "\" class=\"" + cls + "\"" + style + " target=\"_top\">" + escape(label) + "</a>" + sizeSpan + "</div>\n"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
    }

    /**
     * Chooses the unit with 1024 as the base. For example, 1536 bytes is below 1024 * 1024, so it
     * is formatted as 1536 / 1024.0 = 1.5 with the kilobyte pattern, and 3 * 1024 * 1024 is
     * formatted as 3.0 with the megabyte pattern.
     */
    private String formatLength(long length, Locale locale) {
        if (length == -1) {
            return Messages.getClientString("BuildHtmlRenderer.sizeNA"); //$NON-NLS-1$
        } else if (length < 1024) {
            return String.format(locale, Messages.getClientString("BuildHtmlRenderer.bytes"), length); //$NON-NLS-1$
        } else if (length < 1024 * 1024) {
            return String.format(locale, Messages.getClientString("BuildHtmlRenderer.kbytes"), length / 1024.0); //$NON-NLS-1$
        } else {
            return String.format(locale, Messages.getClientString("BuildHtmlRenderer.mbytes"), length / (1024.0 * 1024.0)); //$NON-NLS-1$
        }
    }

    /**
     * Opens the links section div and writes its escaped heading; linksSectionEnd closes the div.
     */
    private String linksSectionStart(String heading) {
        return "<div class=\"links-section\">\n" + //$NON-NLS-1$
                "<div class=\"section-heading\">" + escape(heading) + "</div>\n"; //$NON-NLS-1$ //$NON-NLS-2$
    }

    private String linksSectionEnd() {
        return "</div>\n"; //$NON-NLS-1$
    }

    /**
     * Builds one table row. With a heading there is a heading cell and a value cell. With a null
     * heading the value cell itself gets the heading class and spans both columns. For example,
     * section(null, "status", "Completed") gives a single cell with class "status heading" and
     * colspan 2.
     */
    private String section(String heading, String styleClass, String value) {
        String valueSpan = heading == null ? "<td class=\"heading\" colspan=\"2\">" : "<td>"; //$NON-NLS-1$ //$NON-NLS-2$
        String valueEndSpan = "</td>"; //$NON-NLS-1$
        // The style class is placed before "heading" in the class list, and the same null-heading
        // colspan rule applies.
        if (styleClass != null) {
            valueSpan = "<td class=\"" + styleClass + (heading == null ? " heading\" colspan=\"2\">" : "\">"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            valueEndSpan = "</td>"; //$NON-NLS-1$
        }
        // The heading is escaped here; the value is escaped in the return line, so callers always
        // pass plain text.
        heading = heading == null ? "" : "<td class=\"heading\">" + escape(heading) + "</td> "; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        return "<tr class=\"section\">" + heading + valueSpan + escape(value) + valueEndSpan + "</tr>\n"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    }

    /**
     * True for CANCELED, INCOMPLETE and COMPLETED, which are the states that can no longer change.
     */
    private boolean isDone(IBuildResult buildResult) {
        switch (buildResult.getState()) {
        case NOT_STARTED:
        case IN_PROGRESS:
            return false;
        }

        return true;
    }
    
    /**
     * True only for IN_PROGRESS; generateSummary uses it to measure duration from the start time
     * to now.
     */
    private boolean isInProgress(IBuildResult buildResult){
        if (buildResult.getState() == BuildState.IN_PROGRESS)
            return true;
        return false;
    }
    
    /**
     * Pending and canceled builds never ran, so start time, duration, tags and engine details are
     * hidden or shown as not available. INCOMPLETE counts as started.
     */
    private boolean isStarted(IBuildResult buildResult){
        switch (buildResult.getState()) {
        case NOT_STARTED:
        case CANCELED:
            return false;
        }

        return true;

    }

    /**
     * Gives the CSS class of the overview wrapper. State is checked first, so an abandoned or
     * canceled build shows as "incomplete" whatever its status.
     */
    private String getStatusStyle(IBuildResult buildResult) {
        // Because state is tested first, a canceled build with ERROR status still gets
        // "incomplete", not "error".
        if (buildResult.getState() == BuildState.INCOMPLETE || buildResult.getState() == BuildState.CANCELED) {
            return "incomplete"; //$NON-NLS-1$
        }

        // INFO or any other status not listed falls through to "ok".
        switch (buildResult.getStatus()) {
        case WARNING:
            return "warning"; //$NON-NLS-1$
        case ERROR:
            return "error"; //$NON-NLS-1$
        }

        return "ok"; //$NON-NLS-1$
    }

    /**
     * Picks the overview icon, using the same relative web root as the stylesheet. State decides
     * first, and only COMPLETED and IN_PROGRESS builds are distinguished further by status.
     */
    private String getStatusImage(IBuildResult buildResult) {
        String prefix = "../../../../web/com.ibm.team.build.web/graphics/result/icons/"; //$NON-NLS-1$
        // Abandoned, canceled and pending builds each have their own icon, regardless of status.
        if (buildResult.getState() == BuildState.INCOMPLETE) {
            return prefix + "abanblds_obj_28.png"; //$NON-NLS-1$
        }
        if (buildResult.getState() == BuildState.CANCELED) {
            return prefix + "build_result_obj_28.png"; //$NON-NLS-1$
        }
        if (buildResult.getState() == BuildState.NOT_STARTED) {
            return prefix + "pendingblds_obj_28.png"; //$NON-NLS-1$
        }

        // State is COMPLETED or IN_PROGRESS

        switch (buildResult.getStatus()) {
        case WARNING:
            return prefix + "warn_obj_24.png"; //$NON-NLS-1$
        case ERROR:
            return prefix + "error_obj_24.png"; //$NON-NLS-1$
        }

        return prefix + "completedblds_obj_24.png"; //$NON-NLS-1$
    }

    /**
     * Maps each build state to its localized display text for the status row.
     */
    private String getStateText(IBuildResult buildResult) {
        switch (buildResult.getState()) {
        case NOT_STARTED:
            return Messages.getClientString("BuildHtmlRenderer.pending"); //$NON-NLS-1$
        case CANCELED:
            return Messages.getClientString("BuildHtmlRenderer.canceled"); //$NON-NLS-1$
        case IN_PROGRESS:
            return Messages.getClientString("BuildHtmlRenderer.inProgress"); //$NON-NLS-1$
        case INCOMPLETE:
            return Messages.getClientString("BuildHtmlRenderer.abandoned"); //$NON-NLS-1$
        case COMPLETED:
            return Messages.getClientString("BuildHtmlRenderer.completed"); //$NON-NLS-1$
        }

        // Reached only for a state value not listed in the switch.
        return Messages.getClientString("BuildHtmlRenderer.unknown"); //$NON-NLS-1$
    }

    /**
     * Converts plain text to XML-escaped text with XMLString; every piece of user-visible text
     * goes through it before it enters the markup.
     */
    private String escape(String s) {
        return XMLString.createFromPlainText(s).getXMLText();
    }

    /**
     * Rounds up to whole seconds, then splits the result into hours, minutes and seconds. Minutes
     * are shown whenever hours are shown, even when they are zero. For example, 3,725,001 ms
     * becomes (3,725,001 + 999) / 1000 = 3,726 s, which is 1 hour, 62 % 60 = 2 minutes and 3,726 %
     * 60 = 6 seconds.
     */
    private String formatDuration(long duration) {
        // Adding 999 before the division makes any partial second count as a full one, so 1 ms
        // shows as 1 second while 0 ms stays 0.
        long seconds = (duration + 999) / 1000;
        long minutes = (seconds / 60) % 60;
        long hours = seconds / 3600;
        seconds %= 60;

        String secondsStr = NLS.bind(Messages.getClientString("BuildHtmlRenderer.seconds"), Long.valueOf(seconds)); //$NON-NLS-1$

        String result = secondsStr;
        // Each larger unit is bound in front of the smaller ones using the localized separator
        // pattern.
        if (minutes != 0 || hours != 0) {
            String minutesStr = NLS.bind(Messages.getClientString("BuildHtmlRenderer.minutes"), Long.valueOf(minutes)); //$NON-NLS-1$
            result = NLS.bind(Messages.getClientString("BuildHtmlRenderer.timeSep"), minutesStr, result); //$NON-NLS-1$
        }
        if (hours != 0) {
            String hourStr = NLS.bind(Messages.getClientString("BuildHtmlRenderer.hours"), Long.valueOf(hours)); //$NON-NLS-1$
            result = NLS.bind(Messages.getClientString("BuildHtmlRenderer.timeSep"), hourStr, result); //$NON-NLS-1$
        }

        return result;
    }

    /**
     * Formats the time with the ICU medium date and medium time style for the locale, using the
     * default time zone.
     */
    private String formatTime(Locale locale, long time) {
        return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, locale).format(new Date(time));
    }

    /**
     * Returns n copies of "../", for example "../../../" for n = 3, or an empty string when n is 0
     * or less.
     */
    private String upLevel(int n) {
        String s = ""; //$NON-NLS-1$
        for (int i = 0; i < n; i++) {
            s += "../"; //$NON-NLS-1$
        }
        return s;
    }

    /**
     * Writes the doctype, head and opening body. The title is escaped here, while the CSS and
     * script paths are inserted unescaped and skipped when null. The {bidiattr} placeholder is
     * emitted as a literal. On load, resize() posts the document height to the parent window with
     * an OSLC or compact rendering prefix; it calls jazz.util.iframe, which has to be provided by
     * the script at jsPath.
     */
    private String htmlPreamble(String title, String cssPath, String jsPath, boolean isOslc) {
        return "<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.0 Transitional//EN\">\n" + //$NON-NLS-1$
                "<HTML{bidiattr}>\n" + //$NON-NLS-1$
                "<HEAD>\n" + //$NON-NLS-1$
                "<TITLE>" + XMLString.createFromPlainText(title).getXMLText() + "</TITLE>\n" + //$NON-NLS-1$ //$NON-NLS-2$
                (cssPath == null ? "" : //$NON-NLS-1$
                    "<link rel=\"stylesheet\" type=\"text/css\" href=\"" + cssPath + "\" />\n") + //$NON-NLS-1$ //$NON-NLS-2$
                (jsPath == null ? "" : "<script src=\"" + jsPath + "\"></script>\n") + //$NON-NLS-1$ //$NON-NLS-2$
                "<script type=\"text/javascript\">\n" + //$NON-NLS-1$
                "function resize() {\n" + //$NON-NLS-1$
                "    if (window.postMessage && window.parent) {\n" + //$NON-NLS-1$
                "        var PREVIEW_RESIZE_MESSAGE_PREFIX = \"" + //$NON-NLS-1$
                (isOslc ? "oslc-preview-height:" : "jazz-compact-rendering-preview-height:") + //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                "\";\n" + //$NON-NLS-1$
                "        var resizeMessage = PREVIEW_RESIZE_MESSAGE_PREFIX + jazz.util.iframe.getDocumentHeight();\n" + //$NON-NLS-1$
                "        window.parent.postMessage(resizeMessage, \"*\");\n" + //$NON-NLS-1$
                "    }\n" + //$NON-NLS-1$
                "}\n" + //$NON-NLS-1$
                "</script>\n" + //$NON-NLS-1$
                "</HEAD>\n" + //$NON-NLS-1$
                "<BODY onload=\"resize()\">\n"; //$NON-NLS-1$
    }

    /**
     * Closes the body and html elements opened by htmlPreamble.
     */
    private String htmlPostamble() {
        return "</BODY>\n" + //$NON-NLS-1$
                "</HTML>\n"; //$NON-NLS-1$
    }

}
