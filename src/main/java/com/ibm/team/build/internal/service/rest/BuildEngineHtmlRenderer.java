/*
 * Builds one HTML page that describes a build engine from a status record. The page holds a
 * warning block, a general-info table, links to in-progress builds, links to supported build
 * definitions and a properties table. render reads the "rendering" query parameter, and only the
 * exact value "full" adds the description, process area and threshold rows, the advice line, the
 * definitions section and the properties section. Process areas and definitions are fetched
 * through the item service, and their names go into page text and link paths. Each section helper
 * returns a closed HTML fragment built from small markup helpers that escape text, and render
 * joins the fragments in a fixed order inside one div.
 */
package com.ibm.team.build.internal.service.rest;

import com.ibm.icu.text.Collator;
import com.ibm.team.build.common.model.BuildStatus;
import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.build.common.model.IBuildEngine;
import com.ibm.team.build.common.model.IBuildProperty;
import com.ibm.team.build.internal.common.helper.TimeFormatHelper;
import com.ibm.team.build.internal.common.rest.dto.BuildEngineStatusRecordDTO;
import com.ibm.team.build.internal.common.rest.dto.InProgressBuildDTO;
import com.ibm.team.build.internal.service.Messages;
import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.ClientMessages;
import com.ibm.team.repository.service.IRepositoryItemService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.eclipse.osgi.util.NLS;

public class BuildEngineHtmlRenderer {

    /**
     * Used for every repository fetch in this class, always asking for COMPLETE items so that
     * names and owning areas are filled in.
     */
    private IRepositoryItemService fItemService;

    private String fRepositoryURI;
    /**
     * Base of every result and definition link; the repository URI is joined with no separator, so
     * a URI of "root/" gives "root/web/projects/", and a URI without a trailing slash would run
     * the path together.
     */
    private String fBuildWebRootURI;
    /**
     * Name of the query parameter that selects the rendering mode; FULL is the only value that
     * turns on the extra rows and sections.
     */
    private static final String RENDERING = "rendering";
    private static final String FULL = "full";

    public BuildEngineHtmlRenderer(
            IRepositoryItemService itemService,
            String repositoryURI) {
        fItemService = itemService;
        fRepositoryURI = repositoryURI;
        fBuildWebRootURI = fRepositoryURI  + "web/projects/";
    }

    /**
     * Produces the whole page by resolving area names once and then passing them, the locale and
     * the rendering mode to each section builder.
     */
    public String render(Location loc, BuildEngineStatusRecordDTO presentation, boolean isOslc) {
        // Only the first value of the parameter is read, and the match with FULL is exact and
        // case-sensitive, so any other value gives the compact page.
        String renderPara[] = (String[]) loc.getQueryParms().get(RENDERING);
        boolean isFullRendering = renderPara[0].equals(FULL);
        // Get locale
        Locale loc2 = (Locale) ClientMessages.getLocales().nextElement();
        IBuildEngine engine = presentation.getBuildEngine();

        String processAreaName = "";
        String projectAreaName = "";
        try {
            // When the engine belongs to a project area, one fetch gives both names; a team area
            // needs a second fetch for its project area, whose name is used in result links.
            IProcessArea processArea = (IProcessArea) fItemService.fetchItem(engine.getProcessArea(), IRepositoryItemService.COMPLETE);
            processAreaName = processArea.getName();

            if(processArea.getItemType()==IProjectArea.ITEM_TYPE) {
                projectAreaName = processAreaName;
            } else {
                // If this second fetch fails, processAreaName is already set but projectAreaName
                // stays empty, so result links are built with an empty project segment.
                IProcessArea projectArea = (IProcessArea) fItemService.fetchItem(processArea.getProjectArea(),
                    IRepositoryItemService.COMPLETE);
                projectAreaName = projectArea.getName();
            }
        } catch (TeamRepositoryException e) {
            // do nothing - processAreaName is already set to empty string
        }


        // The engine id is escaped before it is bound into the localized title.
        String title = NLS.bind(Messages.getClientString("BuildEngineHtmlRenderer.0"), escape(engine.getId())); //$NON-NLS-1$

        // The rendering mode doubles as the flag for the extra advice line in the warning block.
        String warnMsgHtml = getWarningMessageSection (engine, presentation, isFullRendering);
        String generalInfoHtml = getGeneralInfoSection(engine, presentation, loc2, processAreaName, isFullRendering);
        String inProgressBuildsHtml = getInProgressBuildsSection(presentation, projectAreaName);
        String supportedBuildDefinitionHtml = getBuildDefinitionSection(engine, loc2, isFullRendering);
        String propertiesHtml = getPropertiesSection(engine, isFullRendering);

        // The CSS and script paths are relative, climbing four levels from the request location;
        // the sections are joined in this fixed order between the preamble and the postamble.
        return   htmlPreamble(title, "../../../../web/com.ibm.team.build.service/css/buildengine.css", "../../../../web/jazz.util/iframe.js", isOslc) //$NON-NLS-1$ //$NON-NLS-2$
               + "<div class=\"com-ibm-team-build-EngineDetails\">\n" //$NON-NLS-1$
               + warnMsgHtml
               + generalInfoHtml
               + inProgressBuildsHtml
               + supportedBuildDefinitionHtml
               + propertiesHtml
               + "</div>\n"  //$NON-NLS-1$
               + htmlPostamble();
    }

    /**
     * Returns an empty string unless the engine is active and the record says the monitoring
     * threshold was exceeded. The warning line differs on whether any contact was ever recorded:
     * with a contact time the message includes the threshold value. Advice is appended only when
     * includeAdvice is true.
     */
    private String getWarningMessageSection (IBuildEngine engine, BuildEngineStatusRecordDTO presentation, boolean includeAdvice) {
        String warningMessageHtml = ""; //$NON-NLS-1$
        if (engine.isActive() && presentation.isMonitoringThresholdExceeded()) {
            warningMessageHtml = linksSectionStart(Messages.getClientString("BuildEngineHtmlRenderer.14"), "result-warn-icon"); //$NON-NLS-1$ //$NON-NLS-2$
            if (presentation.getLastContactTime() == null) {
                warningMessageHtml = warningMessageHtml+linkSection (null, null, Messages.getClientString("BuildEngineHtmlRenderer.21"), null); //$NON-NLS-1$
            } else {
                warningMessageHtml = warningMessageHtml+linkSection (null, null, NLS.bind(Messages.getClientString("BuildEngineHtmlRenderer.22"), String.valueOf(engine.getMonitoringThreshold())), null); //$NON-NLS-1$
            }
            if (includeAdvice) {
                warningMessageHtml = warningMessageHtml+linkSection (null, null, Messages.getClientString("BuildEngineHtmlRenderer.24"), null); //$NON-NLS-1$
            }
            warningMessageHtml = warningMessageHtml+linksSectionEnd();
        }
        return warningMessageHtml;
    }


    /**
     * Full rendering adds the description, process area and monitoring threshold rows; both modes
     * show id, activation, status and last contact in the same relative order.
     */
    private String getGeneralInfoSection(IBuildEngine engine, BuildEngineStatusRecordDTO presentation, Locale loc, String processAreaName, boolean isFullRendering) {

        if (isFullRendering) {
            return
                tableSectionStart(Messages.getClientString("BuildEngineHtmlRenderer.1"), "general-info-table") //$NON-NLS-1$ //$NON-NLS-2$
                +section(Messages.getClientString("BuildEngineHtmlRenderer.2"), null, engine.getId()) //$NON-NLS-1$
                +getDescription(engine)
                +section(Messages.getClientString("BuildEngineHtmlRenderer.4"), null, getActivationString(engine)) //$NON-NLS-1$
                +section(Messages.getClientString("BuildEngineHtmlRenderer.20"), null, getEngineStatus(engine, presentation)) //$NON-NLS-1$
                +section(Messages.getClientString("BuildEngineHtmlRenderer.3"), null, processAreaName) //$NON-NLS-1$
                +getLastContactSection(presentation, loc)
                +section(Messages.getClientString("BuildEngineHtmlRenderer.8"), null, getMonitoringThreshold(engine)) //$NON-NLS-1$
                +tableSectionEnd();
        } else {
            return
                tableSectionStart(Messages.getClientString("BuildEngineHtmlRenderer.1"), "general-info-table") //$NON-NLS-1$ //$NON-NLS-2$
                +section(Messages.getClientString("BuildEngineHtmlRenderer.2"), null, engine.getId()) //$NON-NLS-1$
                +section(Messages.getClientString("BuildEngineHtmlRenderer.4"), null, getActivationString(engine)) //$NON-NLS-1$
                +section(Messages.getClientString("BuildEngineHtmlRenderer.20"), null, getEngineStatus(engine, presentation)) //$NON-NLS-1$
                +getLastContactSection(presentation, loc)
                +tableSectionEnd();
        }
    }

    /**
     * With no recorded contact, the row shows the shared placeholder message styled with
     * "none-text"; otherwise it shows the time difference formatted for the given locale.
     */
    private String getLastContactSection(BuildEngineStatusRecordDTO presentation, Locale loc) {
        String styleClass;
        String value;
        if (presentation.getLastContactTime() == null) {
            styleClass = "td-wbr none-text"; //$NON-NLS-1$
            value = Messages.getClientString("BuildEngineHtmlRenderer.15"); //$NON-NLS-1$
        } else {
            styleClass = "td-wbr"; //$NON-NLS-1$
            value = TimeFormatHelper.getReadableTimeDif(presentation.getLastContactTime(), loc);
        }
        return section(Messages.getClientString("BuildEngineHtmlRenderer.7"), styleClass, value); //$NON-NLS-1$
    }

    private String getActivationString(IBuildEngine engine) {
        return engine.isActive()?Messages.getClientString("BuildEngineHtmlRenderer.5"):Messages.getClientString("BuildEngineHtmlRenderer.16"); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * Checks run in order of precedence: active with the threshold exceeded first, then inactive,
     * then active with at least one in-progress build, and otherwise a fourth message. An inactive
     * engine never reaches the in-progress check.
     */
    private String getEngineStatus(IBuildEngine engine, BuildEngineStatusRecordDTO presentation) {
        if (engine.isActive() && presentation.isMonitoringThresholdExceeded()) {
            return Messages.getClientString("BuildEngineHtmlRenderer.26"); //$NON-NLS-1$
        }
        else if (!engine.isActive()) {
            return Messages.getClientString("BuildEngineHtmlRenderer.27"); //$NON-NLS-1$
        }
        else if (presentation.getInProgressBuilds().size() > 0) {
            return Messages.getClientString("BuildEngineHtmlRenderer.28"); //$NON-NLS-1$
        }

        return Messages.getClientString("BuildEngineHtmlRenderer.29"); //$NON-NLS-1$
    }

    /**
     * An empty description gives a placeholder row styled "none-text" instead of an empty cell.
     */
    private String getDescription(IBuildEngine engine) {
        String desc = engine.getDescription();
        if (desc.length() == 0) {
            return section(Messages.getClientString("BuildEngineHtmlRenderer.30"), "none-text", Messages.getClientString("BuildEngineHtmlRenderer.15")); //$NON-NLS-1$ //$NON-NLS-2$
        }
        return section(Messages.getClientString("BuildEngineHtmlRenderer.30"), "td-wbr", engine.getDescription()); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * A threshold of exactly 1 uses its own message key, larger values use another key with the
     * number bound in (for example 5 gives key 11 with "5"), and zero or negative values keep the
     * placeholder.
     */
    private String getMonitoringThreshold(IBuildEngine engine) {
        String monitoringThreshold = Messages.getClientString("BuildEngineHtmlRenderer.15"); //$NON-NLS-1$
        if (engine.getMonitoringThreshold() == 1) {
            monitoringThreshold = NLS.bind(Messages.getClientString("BuildEngineHtmlRenderer.6"), String.valueOf(engine.getMonitoringThreshold())); //$NON-NLS-1$
        } else if (engine.getMonitoringThreshold() > 1) {
            monitoringThreshold = NLS.bind(Messages.getClientString("BuildEngineHtmlRenderer.11"), String.valueOf(engine.getMonitoringThreshold())); //$NON-NLS-1$
        }
        return monitoringThreshold;
    }

    /**
     * Emits one link per in-progress build in list order, or a single "none-text" line when the
     * list is empty; the section is always present in both modes.
     */
    private String getInProgressBuildsSection(BuildEngineStatusRecordDTO presentation, String projectAreaName) {
        String inProgressBuildsHtml = linksSectionStart(Messages.getClientString("BuildEngineHtmlRenderer.25"), null); //$NON-NLS-1$
        List<InProgressBuildDTO> inProgressBuilds = presentation.getInProgressBuilds();
        if (inProgressBuilds.size() != 0) {
            for (InProgressBuildDTO inProgressBuild: inProgressBuilds) {
                String resultHref = getBuildResultHref(inProgressBuild, projectAreaName);
                String statusImageCls = getStatusImageCls(inProgressBuild.getBuildStatus());
                String resultLabel = inProgressBuild.getLabel();
                String activityLabel = inProgressBuild.getCurrentBuildActivityLabel();
                // A non-empty activity label is combined with the build label through a message;
                // for example, label "B1" and activity "compile" are both bound into message 19,
                // while an empty activity leaves the label unchanged.
                if (!activityLabel.equals("")) { //$NON-NLS-1$
                    resultLabel = NLS.bind(Messages.getClientString("BuildEngineHtmlRenderer.19"), resultLabel, activityLabel); //$NON-NLS-1$
                }
                inProgressBuildsHtml = inProgressBuildsHtml+linkSection (resultHref, "icon", resultLabel, statusImageCls); //$NON-NLS-1$
            }
        } else {
            inProgressBuildsHtml = inProgressBuildsHtml+linkSection (null, "none-text", Messages.getClientString("BuildEngineHtmlRenderer.18"), null); //$NON-NLS-1$ //$NON-NLS-2$
        }
        inProgressBuildsHtml = inProgressBuildsHtml + linksSectionEnd();
        return inProgressBuildsHtml;
    }

    /**
     * Only WARNING and ERROR get their own icons; every other status string, including unknown
     * ones, gets the success icon.
     */
    private String getStatusImageCls(String buildStatus) {
        if (buildStatus.equals(BuildStatus.WARNING.toString())) {
            return "result-warn-icon"; //$NON-NLS-1$
        }
        if (buildStatus.equals(BuildStatus.ERROR.toString())) {
            return "result-failed-icon"; //$NON-NLS-1$
        }
        return "result-success-icon"; //$NON-NLS-1$
    }

    /**
     * The link is the web root plus the escaped project area name plus a fragment naming the
     * result; for project "Proj" it reads
     * "root/web/projects/Proj#action=com.ibm.team.build.viewResult&id=" followed by the result
     * UUID.
     */
    private String getBuildResultHref  (InProgressBuildDTO inProgressBuild, String projectAreaName) {

            return fBuildWebRootURI + escape(projectAreaName) + "#action=com.ibm.team.build.viewResult&id=" + //$NON-NLS-1$
                inProgressBuild.getBuildResult().getItemId().getUuidValue();
    }

    /**
     * Only properties whose generic edit is allowed are listed. Their rows are collected first so
     * that the two-column title row appears only when at least one row follows.
     */
    private String getPropertiesSection(IBuildEngine engine, boolean isFullRendering) {
        if (!isFullRendering) {
            return ""; //$NON-NLS-1$
        }
        List<IBuildProperty> buildProperties = engine.getProperties();
        String propertiesHtml = tableSectionStart(Messages.getClientString("BuildEngineHtmlRenderer.10"), null); //$NON-NLS-1$
        List<String> propertiesContent = new ArrayList<String>();
        for (int i = 0; i < buildProperties.size(); i++) {
            if (buildProperties.get(i).isGenericEditAllowed()) {
                propertiesContent.add(section(buildProperties.get(i).getName(), "heading", buildProperties.get(i).getValue())); //$NON-NLS-1$
            }
        }
        if(propertiesContent.size() > 0){
            propertiesHtml = propertiesHtml + sectionTitle(Messages.getClientString("BuildEngineHtmlRenderer.12"), Messages.getClientString("BuildEngineHtmlRenderer.13"), "properties-title"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            for (String propertyHtml: propertiesContent) {
                propertiesHtml += propertyHtml;
            }
        } else {
            // With no listed properties, one full-width placeholder row is emitted instead of the
            // title row.
            propertiesHtml = propertiesHtml + section (null, "none-text", Messages.getClientString("BuildEngineHtmlRenderer.15")); //$NON-NLS-1$ //$NON-NLS-2$
        }
        propertiesHtml = propertiesHtml + tableSectionEnd();
        return propertiesHtml;
    }

    /**
     * Lists the engine's supported definitions sorted by id, each linked under the project area
     * that owns it; returns an empty string for compact rendering.
     */
    private String getBuildDefinitionSection(IBuildEngine engine, final Locale locale, boolean isFullRendering) {
        if (!isFullRendering) {
            return ""; //$NON-NLS-1$
        }
        String supportedBuildDefinitionHtml = linksSectionStart(Messages.getClientString("BuildEngineHtmlRenderer.17"), null); //$NON-NLS-1$
        // An engine with no supported definitions gets a message naming the engine instead of
        // links.
        if (engine.getSupportedBuildDefinitions().size() > 0) {
            List<IBuildDefinition> supportedBuildDefinitions = null;
            try {
                supportedBuildDefinitions = fetchBuildDefinitions(engine.getSupportedBuildDefinitions());
                // The collator orders ids by locale rules rather than by raw character code, so
                // the order can differ between locales.
                final Collator collator = Collator.getInstance(locale);
                Collections.sort(supportedBuildDefinitions, new Comparator<IBuildDefinition>() {
                    @Override
                    public int compare(IBuildDefinition buildDefinition1, IBuildDefinition buildDefinition2) {
                        return collator.compare(buildDefinition1.getId(), buildDefinition2.getId());
                    }
                });
                for (int i = 0; i < supportedBuildDefinitions.size(); i++) {
                    IBuildDefinition buildDefinition = supportedBuildDefinitions.get(i);
                    // Each definition costs one fetch for its process area, plus one more when
                    // that area is a team area.
                    IProcessArea processArea = (IProcessArea)fItemService.fetchItem(buildDefinition.getProcessArea(),
                         IRepositoryItemService.COMPLETE);
                    String buildDefinitionHref = ""; //$NON-NLS-1$
                    // A definition owned by a team area is linked under its owning project area.
                    if (processArea.getItemType() == ITeamArea.ITEM_TYPE) {
                        IProcessArea projectArea = (IProcessArea)fItemService.fetchItem(processArea.getProjectArea(),
                             IRepositoryItemService.COMPLETE);
                        buildDefinitionHref = fBuildWebRootURI + escape(projectArea.getName()) + "#action=com.ibm.team.build.viewDefinition&id=" + //$NON-NLS-1$
                             buildDefinition.getItemId().getUuidValue();
                    } else {
                        buildDefinitionHref = fBuildWebRootURI + escape(processArea.getName()) + "#action=com.ibm.team.build.viewDefinition&id=" + //$NON-NLS-1$
                             buildDefinition.getItemId().getUuidValue();
                    }
                    supportedBuildDefinitionHtml = supportedBuildDefinitionHtml+linkSection (buildDefinitionHref, "icon", buildDefinition.getId(), "build-definition-icon"); //$NON-NLS-1$ //$NON-NLS-2$
                }
            } catch (TeamRepositoryException e) {
                // do nothing, keep the links rendered so far
            }

        } else {
            supportedBuildDefinitionHtml = supportedBuildDefinitionHtml+linkSection (null, "none-text", NLS.bind(Messages.getClientString("BuildEngineHtmlRenderer.23"), engine.getId()), null); //$NON-NLS-1$ //$NON-NLS-2$
        }
        // The section is closed here even after a fetch failure, so a partial list still leaves
        // balanced markup.
        supportedBuildDefinitionHtml = supportedBuildDefinitionHtml+linksSectionEnd();
        return supportedBuildDefinitionHtml;
    }

    /**
     * Fetches all handles in one call and drops null entries, so the result keeps the order of the
     * handles minus the items that did not come back; if none come back, the list is empty and the
     * definitions section shows only its heading.
     */
    private List<IBuildDefinition> fetchBuildDefinitions(List<IBuildDefinitionHandle> buildDefinitionHandle) throws TeamRepositoryException {
          IItem[] definitions = fItemService.fetchItems(buildDefinitionHandle.toArray(new IBuildDefinitionHandle[buildDefinitionHandle.size()]), IRepositoryItemService.COMPLETE);
          // Skip definitions that could not be fetched
          ArrayList nonNullDefinitions = new ArrayList();
          for (int i=0; i < definitions.length; i++) {
              if (definitions[i] != null) {
                  nonNullDefinitions.add(definitions[i]);
              }
          }
          return nonNullDefinitions;
    }

    /**
     * Converts plain text into XML-escaped text; it is applied to every heading, label and value
     * and to area names placed in link paths.
     */
    private String escape(String s) {
        return XMLString.createFromPlainText(s).getXMLText();
    }

    /**
     * Writes the document head with the escaped title, the optional stylesheet and script tags,
     * and a resize function that runs on body load. The "{bidiattr}" token is emitted verbatim.
     * The script posts the document height to the parent window with target "*", prefixing the
     * message with one of two strings chosen by isOslc; the height comes from a function in the
     * script loaded from jsPath.
     */
    private String htmlPreamble(String title, String cssPath, String jsPath, boolean isOslc) {
        return "<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.0 Transitional//EN\">\n" //$NON-NLS-1$
        + "<HTML{bidiattr}>\n" //$NON-NLS-1$
        + "<HEAD>\n" //$NON-NLS-1$
        + "<TITLE>" + XMLString.createFromPlainText(title).getXMLText() + "</TITLE>\n" //$NON-NLS-1$ //$NON-NLS-2$
        + (cssPath == null ? "" : "<link rel=\"stylesheet\" type=\"text/css\" href=\"" + cssPath + "\" />") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        + (jsPath == null ? "" : "<script src=\"" + jsPath + "\"></script>\n") //$NON-NLS-1$ //$NON-NLS-2$
        +  "<script type=\"text/javascript\">\n" //$NON-NLS-1$
        +  "function resize() {\n" //$NON-NLS-1$
        +  "    if (window.postMessage && window.parent) {\n" //$NON-NLS-1$
        +  "        var PREVIEW_RESIZE_MESSAGE_PREFIX = \"" + (isOslc ? "oslc-preview-height:" : "jazz-compact-rendering-preview-height:") + "\";\n" //$NON-NLS-1$ //$NON-NLS-2$
        +  "        var resizeMessage = PREVIEW_RESIZE_MESSAGE_PREFIX + jazz.util.iframe.getDocumentHeight();\n" //$NON-NLS-1$
        +  "        window.parent.postMessage(resizeMessage, \"*\");\n" //$NON-NLS-1$
        +  "    }\n" //$NON-NLS-1$
        +  "}\n" //$NON-NLS-1$
        +  "</script>\n" //$NON-NLS-1$
        +  "</HEAD>\n" //$NON-NLS-1$
        +  "<BODY onload=\"resize()\">\n"; //$NON-NLS-1$
    }

    /**
     * Closes the body and html elements opened by htmlPreamble.
     */
    private String htmlPostamble() {
        return "</BODY>\n" //$NON-NLS-1$
             + "</HTML>\n"; //$NON-NLS-1$
    }

    /**
     * Builds one table row. With a heading, the row has an escaped heading cell and a value cell;
     * without one, a single value cell with class "heading" spans both columns. A style class is
     * added to the value cell: section(null, "none-text", x) gives a cell with class "none-text
     * heading" and colspan 2.
     */
    private String section(String heading, String styleClass, String value) {

        String valueSpan = heading == null? "<td class=\"heading\" colspan=\"2\">":"<td>"; //$NON-NLS-1$ //$NON-NLS-2$
        String valueEndSpan = "</td>"; //$NON-NLS-1$
        if(styleClass != null){
            valueSpan = "<td class=\""+styleClass+ (heading == null? " heading\" colspan=\"2\">" : "\">") ; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            valueEndSpan = "</td>"; //$NON-NLS-1$
        }
        // After this point heading holds the markup for the heading cell, or an empty string,
        // instead of the heading text.
        heading = heading == null ? "" : // no heading means there is only one column showing value
                   "<td class=\"heading td-heading\">" + escape(heading) + "</td> "; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        return
              "<tr class=\"section\">" //$NON-NLS-1$
            + heading
            + valueSpan
            + escape(value)
            + valueEndSpan
            + "</tr>\n"; //$NON-NLS-1$
    }

    /**
     * Without a URI, it emits a plain escaped text div whose class is cls followed by "heading".
     * With a URI, it emits an anchor whose class is cls plus imageCls and whose target "_top"
     * opens the link in the topmost window. For example, "icon" and "build-definition-icon" give
     * class "icon build-definition-icon"; the URI itself is inserted as given.
     */
    private String linkSection(String uri, String cls, String label, String imageCls){
        if (uri == null) {
            if (cls != null) {
                return "<div class=\"" + cls +  " heading\">" + escape(label) + "</div>\n"; //$NON-NLS-1$  //$NON-NLS-2$ //$NON-NLS-3$
            }
            return "<div class=\"heading\">" + escape(label) + "</div>\n"; //$NON-NLS-1$  //$NON-NLS-2$
        }
        if (imageCls != null) {
            cls = cls + " " + imageCls; //$NON-NLS-1$
        }
        return
             "<div class=\"link\">"//$NON-NLS-1$
            + "<a href=\"" + uri + "\" class=\"" + cls + "\"" + //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            " target=\"_top\">"+escape(label)+"</a>" +  //$NON-NLS-1$  //$NON-NLS-2$
            "</div>\n"; //$NON-NLS-1$
    }

    /**
     * Builds a two-cell title row in which both cells share the same style class and both texts
     * are escaped.
     */
    private String sectionTitle(String name, String value, String styleClass) {
        String nameSpan =    "<td class=\""+styleClass+"\">"; //$NON-NLS-1$ //$NON-NLS-2$
        nameSpan += escape(name) + "</td>"; //$NON-NLS-1$

        String valueSpan =    "<td class=\""+styleClass+"\">"; //$NON-NLS-1$ //$NON-NLS-2$
        valueSpan += escape(value) + "</td>"; //$NON-NLS-1$

        return
            "<tr class=\"section\">" //$NON-NLS-1$
            + nameSpan
            + valueSpan
            + "</tr>\n"; //$NON-NLS-1$
    }

    /**
     * Opens a section div, its heading and a table with tbody; every call must be paired with
     * tableSectionEnd, which closes all three elements.
     */
    private String tableSectionStart(String heading, String tableStyleClass) {
        String tableSection =
             "<div class=\"links-section\">\n" //$NON-NLS-1$
            +"<div class=\"section-heading\">" + escape(heading) + "</div>\n"; //$NON-NLS-1$ //$NON-NLS-2$

        if(tableStyleClass == null){
            tableSection += "<table cellspacing=\"0\">"; //$NON-NLS-1$
        } else {
            tableSection += "<table class=\""+tableStyleClass+"\" cellspacing=\"0\">"; //$NON-NLS-1$ //$NON-NLS-2$
        }
        tableSection += "<tbody>"; //$NON-NLS-1$

        return tableSection;
    }

    private String tableSectionEnd() {
        return
             "</tbody></table></div>\n"; //$NON-NLS-1$
    }

    /**
     * Opens a section div with an escaped heading. With an image class, the heading div also gets
     * "icon" and that class, as the warning block does. The heading div is closed here, so
     * linksSectionEnd closes only the outer div.
     */
    private String linksSectionStart(String heading, String imageCls) {
        if (imageCls != null) {
            return
            "<div class=\"links-section\">\n" //$NON-NLS-1$
           +"<div class=\"section-heading icon " + imageCls + "\">" + escape(heading) + "</div>\n"; //$NON-NLS-1$  //$NON-NLS-2$
        }
        return
            "<div class=\"links-section\">\n" //$NON-NLS-1$
           +"<div class=\"section-heading\">" + escape(heading) + "</div>\n"; //$NON-NLS-1$ //$NON-NLS-2$
    }

    private String linksSectionEnd() {
        return "</div>\n"; //$NON-NLS-1$
    }

}
