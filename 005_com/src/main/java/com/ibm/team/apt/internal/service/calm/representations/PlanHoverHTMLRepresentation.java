/*
 * Renders a plan as a self-contained HTML hover page. The nested Handler service looks up the
 * repository item and plan progress services and takes the first client locale, then builds the
 * representation. render checks that the resource is a PlanResource and loads the plan record. It
 * computes the plan's progress and label provider and fetches the owning process area and
 * iteration. IterationPlanUtil.buildPlanHover then fills both the body and the shared
 * head-definition map. createHtml wraps these into a full document, so the head is emitted only
 * after buildPlanHover has run.
 */
package com.ibm.team.apt.internal.service.calm.representations;

import com.ibm.team.apt.api.common.planning.IProgressInformation;
import com.ibm.team.apt.api.common.planning.IProgressLabelProvider;
import com.ibm.team.apt.common.IIterationPlanRecord;
import com.ibm.team.apt.internal.common.progress.ProgressBarMarkupStrategy;
import com.ibm.team.apt.internal.common.util.Html;
import com.ibm.team.apt.internal.common.util.IterationPlanUtil;
import com.ibm.team.apt.internal.service.calm.PlanResource;
import com.ibm.team.apt.internal.service.progress.IPlanProgressService;
import com.ibm.team.apt.internal.service.tools.IServiceProvider;
import com.ibm.team.calm.foundation.common.ContentType;
import com.ibm.team.calm.foundation.common.IResponseContent;
import com.ibm.team.process.common.IIteration;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.workitem.service.internal.oslc.BadRequestException;
import com.ibm.team.workitem.service.internal.oslc.IRepresentationHandler;
import com.ibm.team.workitem.service.internal.oslc.IResource;
import com.ibm.team.workitem.service.internal.oslc.IResourceRepresentation;
import com.ibm.team.workitem.service.internal.oslc.IResourceRequest;
import com.ibm.team.workitem.service.internal.oslc.UnacceptableMediaTypeException;
import com.ibm.team.workitem.service.internal.oslc.representations.AbstractResourceRepresentation;
import com.ibm.team.workitem.service.internal.oslc.resources.SimpleResponseContent;
import com.ibm.team.workitem.service.internal.preview.presentations.MarkupUtil;

import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Renders an HTML hover representation for a {@link PlanResource}.
 * 
 */
public class PlanHoverHTMLRepresentation extends AbstractResourceRepresentation {

    /**
     * Service entry point that supplies the dependencies a new representation needs for each
     * request.
     */
    public static final class Handler extends AbstractService implements IRepresentationHandler, IServiceProvider {

        @Override
        public IResourceRepresentation createResourceRepresentation(IResource resource, IResourceRequest request,
                ContentType contentType) {
            IRepositoryItemService repoItemService = getService(IRepositoryItemService.class);
            IPlanProgressService planProgressService = getService(IPlanProgressService.class);

            // Only the first element of the client locale enumeration is used, cast to Locale; any
            // further locales are ignored.
            return new PlanHoverHTMLRepresentation(resource, request, getPublicRepositoryURL(), repoItemService,
                    planProgressService, (Locale) getClientLocales().nextElement(), contentType);
        }

    }

    private IRepositoryItemService fRepositoryItemService = null;
    private IPlanProgressService fPlanProgressService = null;
    private Locale fClientLocale = null;

    /**
     * Head snippets keyed by string. buildPlanHover fills the map and createHeader writes out its
     * values. Being a HashMap, the order in which the snippets are emitted is not fixed.
     */
    private Map<String, String> fHeadDefinitions;

    public PlanHoverHTMLRepresentation(IResource resource, IResourceRequest request, String publicRepositoryURI,
            IRepositoryItemService repositoryItemService, IPlanProgressService planProgressService,
            Locale clientLocale, ContentType contentType) {
        super(resource, request, contentType, publicRepositoryURI);
        fRepositoryItemService = repositoryItemService;
        fPlanProgressService = planProgressService;

        fClientLocale = clientLocale;
    }

    public IResponseContent render() throws Exception {
        // Checking first turns a wrong resource type into an UnacceptableMediaTypeException
        // carrying the content type, instead of a failing cast on the next line.
        validateResource();
        PlanResource planResource = (PlanResource) (Object) getResource();

        IIterationPlanRecord plan = (IIterationPlanRecord) planResource.findItem();
        // Uses the same flag values as ProgressResource passes for plans, so the hover and the
        // attribute resource compute plan progress the same way.
        IProgressInformation progressInformation = fPlanProgressService.computeProgressForPlan(plan, true, false);
        IProgressLabelProvider progressProvider = fPlanProgressService.getProgressLabelProvider(plan);
        ProgressBarMarkupStrategy progressBarMarkupStrategy = new ProgressBarMarkupStrategy(progressProvider,
                progressInformation);

        // The map is created once per instance, so a second render on the same object keeps the
        // entries from the first.
        if (fHeadDefinitions == null) {
            fHeadDefinitions = new HashMap<String, String>();
        }

        StringBuffer body = new StringBuffer();
        // The owner and iteration are loaded from the handles stored on the plan record and passed
        // to buildPlanHover for display.
        IProcessArea owner = (IProcessArea) fRepositoryItemService.fetchItem(plan.getOwner(), null);
        IIteration iteration = (IIteration) fRepositoryItemService.fetchItem(plan.getIteration(), null);
        // The final argument is true only when the requested content type is HOVER_HTML, letting
        // the builder vary its output by that type.
        IterationPlanUtil.buildPlanHover(fHeadDefinitions, body, plan, owner, iteration, progressBarMarkupStrategy,
                progressProvider, progressInformation, fClientLocale, MarkupUtil.getFont(),
                ContentType.HOVER_HTML.equals(getContentType()));
        // Must follow buildPlanHover, because createHtml reads the head definitions that call has
        // just added.
        StringBuilder content = createHtml(body, progressBarMarkupStrategy);
        return new SimpleResponseContent(getContentType(), getCharset(), content.toString());
    }

    private void validateResource() throws Exception {
        if (!((Object) getResource() instanceof PlanResource))
            throw new UnacceptableMediaTypeException(getContentType().getValue());
    }

    /**
     * Assembles the document. The head holds the charset meta tag, the collected head definitions,
     * the resize script and the bidi script. The body's onLoad calls functions defined by those
     * scripts, so the scripts have to sit in the head.
     */
    private StringBuilder createHtml(StringBuffer body, ProgressBarMarkupStrategy progressMarkupStrategy) {
        StringBuilder html = new StringBuilder();

        Html.HTML.open(html);
        Html.HEAD.open(html);
        createHeader(html, progressMarkupStrategy);
        createResizeHandler(html);
        appendBidiScript(html);
        Html.HEAD.close(html);
        // The bidi styles are updated before handleSize measures the height, so the reported
        // height reflects the styled layout.
        Html.BODY.open(html, new Html.Attribute("onLoad", "jazz.app.iframeI18n.updateBidiStyles();handleSize()")); //$NON-NLS-1$ //$NON-NLS-2$
        Html.append(html, body);
        Html.BODY.close(html);
        Html.HTML.close(html);

        return html;

    }

    /**
     * The declared charset comes from getCharset, the same charset render passes to
     * SimpleResponseContent, so the meta tag matches the actual response encoding.
     */
    private void createHeader(StringBuilder buffer, ProgressBarMarkupStrategy progressMarkupStrategy) {
        buffer.append(String.format("<meta http-equiv=\"content-type\" content=\"text/html; charset=%s\">", getCharset() //$NON-NLS-1$
                .name()));

        for (String header : fHeadDefinitions.values()) {
            buffer.append(header);
        }
    }

    /**
     * Defines handleSize, which does nothing unless postMessage and a parent window exist.
     * Otherwise it posts the document height to the parent twice, once with each message prefix,
     * using "*" as the target origin.
     */
    private void createResizeHandler(StringBuilder buffer) {
        // Relative path, resolved by the browser against the URL this page was served from.
        String jsPath = "../../../web/jazz.util/iframe.js"; //$NON-NLS-1$
        buffer.append("\n<script src=\"" + jsPath + "\"></script>\n");//$NON-NLS-1$ //$NON-NLS-2$
        buffer.append("\n<script type=\"text/javascript\">\n"); //$NON-NLS-1$
        buffer.append("function handleSize() {\n"); //$NON-NLS-1$
        buffer.append("  if (window.postMessage && window.parent) {\n"); //$NON-NLS-1$
        buffer.append("    var newPreviewHeight = jazz.util.iframe.getDocumentHeight();\n"); //$NON-NLS-1$
        buffer.append("    var resizeMessage = \"oslc-preview-height:\" + newPreviewHeight;\n"); //$NON-NLS-1$
        buffer.append("    window.parent.postMessage(resizeMessage, \"*\");\n"); //$NON-NLS-1$
        buffer.append("    resizeMessage = \"jazz-compact-rendering-preview-height:\" + newPreviewHeight;\n"); //$NON-NLS-1$
        buffer.append("    window.parent.postMessage(resizeMessage, \"*\");\n"); //$NON-NLS-1$
        buffer.append("  }\n"); //$NON-NLS-1$
        buffer.append("}\n"); //$NON-NLS-1$
        buffer.append("</script>\n"); //$NON-NLS-1$
    }

    /**
     * Loads the script that provides jazz.app.iframeI18n, which the body's onLoad handler calls.
     */
    private void appendBidiScript(StringBuilder buffer) {
        String jsPath = "../../../web/jazz.app/iframeI18n.js"; //$NON-NLS-1$
        buffer.append("\n<script src=\"" + jsPath + "\"></script>\n");//$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * No ETag and no last-modified time are given, so caching of this representation depends only
     * on the max age.
     */
    public String getETag() throws TeamRepositoryException, BadRequestException {
        return null;
    }

    public int getMaxAge() throws TeamRepositoryException, BadRequestException {
        return 300;
    }

    public Timestamp getLastModified() throws TeamRepositoryException, BadRequestException {
        return null;
    }
}
