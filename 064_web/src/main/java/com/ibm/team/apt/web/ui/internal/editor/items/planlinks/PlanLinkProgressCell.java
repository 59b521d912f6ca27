/*
 * Shows a progress bar for a linked plan inside a grid cell. For tracks-plan, contributes-to-plan
 * and related-plans links, the cell first shows a "Loading..." placeholder. It then makes two
 * chained requests: one fetches the plan resource to read the address of its progress resource,
 * and one fetches that progress resource in the same format version. The progress fields are
 * parsed into a ProgressInformation and drawn as a numbers span, a bar and an estimate span, while
 * any error simply empties the cell. Key presses are forwarded to the row gadget, and the nested
 * RelatedPlanLinkProgressCell reuses PlanProgressCell and requests a progress load when its result
 * entry has none.
 */
package com.ibm.team.apt.web.ui.internal.editor.items.planlinks;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dojox.xml.DomParser;
import com.ibm.jdojo.dojox.xml.parser;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.dom.events.KeyboardEvent;
import com.ibm.jdojo.lang.IJSFunction;
import com.ibm.jdojo.lang.reflection.Functions;
import com.ibm.jdojo.repository.web.rest.TeamRepositoryExceptionData;
import com.ibm.jdojo.repository.web.transport.ServiceResponseHandler;
import com.ibm.jdojo.util.IMappable;
import com.ibm.jdojo.util.JSMap;
import com.ibm.jdojo.util.JSNumbers;
import com.ibm.team.apt.api.common.planning.IProgressInformation;
import com.ibm.team.apt.api.common.planning.IProgressLabelProvider;
import com.ibm.team.apt.shared.client.internal.progress.AbstractProgressLabelProvider;
import com.ibm.team.apt.shared.client.internal.progress.ProgressInformation;
import com.ibm.team.apt.shared.client.internal.progress.ProgressLabelProvider2;
import com.ibm.team.apt.web.client.internal.query.SearchResult;
import com.ibm.team.apt.web.ui.internal.common.plan.gadgets.PlanProgressCell;
import com.ibm.team.apt.web.ui.internal.view.widgets.ProgressBar;
import com.ibm.team.calm.foundation.web.calmdialogs.CALMDocument;
import com.ibm.team.calm.foundation.web.calmdialogs.NamespaceContext;
import com.ibm.team.calm.foundation.web.client.CALMFoundationClient;
import com.ibm.team.calm.foundation.web.client.dtos.ResourceResultDTO;
import com.ibm.team.rtc.foundation.api.ui.model.IPropertyColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.CellGadget;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.GridViewer;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.IKeyboardHandler;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.ViewEntryGadget;
import com.ibm.team.workitem.web.client.internal.rest.TeamRepositoryException;

public class PlanLinkProgressCell extends CellGadget implements IKeyboardHandler
{
    /**
     * Set only by showProgressBar, so it stays null while loading, after an error, and for link
     * types that load no progress; doDestroy checks for that.
     */
    private ProgressBar fProgressBar;
    /**
     * Kept so the asynchronous callbacks, which run after doCreateCellContent returns, can replace
     * the cell's content.
     */
    private HTMLElement fParentContainer;

    public PlanLinkProgressCell(IPropertyColumn column, IViewEntry<? extends IMappable> rowEntry, GridViewer viewer)
    {
        super(column, rowEntry, viewer);
    }

    /**
     * Namespace context shared by every path lookup on the loaded documents, so prefixes such as
     * oslc_pl and rdf resolve the same way in both loading stages.
     */
    private final NamespaceContext _namespaceContext = NamespaceContext.getDefaultNamespaceContext();

    @Override
    protected void doCreateCellContent(HTMLElement cellContainer)
    {
        dojo.addClass(cellContainer, "progress"); //$NON-NLS-1$
        fParentContainer = cellContainer;

        // The row element is assumed to be a PlanLinkElement; the link type identifier decides
        // whether progress is fetched at all.
        PlanLinkElement linkElement = (PlanLinkElement) fRowEntry.getElement();
        String linkTypeId = linkElement.getLinkType().getIdentifier();
        // Only these three link types start a load; for any other type the cell stays empty apart
        // from the fixed height set below.
        if (linkTypeId == "com.ibm.team.apt.linktype.tracksPlan" || linkTypeId == "com.ibm.team.apt.linktype.contributesToPlan" || linkTypeId == "_relatedPlans") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        {
            dojo.create(HTMLTags.DIV, new HTMLElement.HTMLElementAttrs().className("loading") //$NON-NLS-1$
                    .innerHTML("Loading..."), cellContainer); //$NON-NLS-1$
            // The placeholder stays until showProgressBar or handleError removes the container's
            // children.
            loadProgress(linkElement);
        }
        dojo.style(cellContainer, "height", "20px"); //$NON-NLS-1$ //$NON-NLS-2$
    }

    private void loadProgress(PlanLinkElement planLinkElement)
    {
        String planResourceURL = planLinkElement.getLinkURL();
        // The query asks the server for just the progressTracking property, e.g. "<plan
        // URL>?oslc_cm.properties=oslc_pl:progressTracking".
        String resourceURL = planResourceURL + "?oslc_cm.properties=oslc_pl:progressTracking"; //$NON-NLS-1$
        // No version is passed on this first request; the version reported back with the document
        // is handed to _resourceLoaded and reused for the second request.
        loadResource(resourceURL, null, Functions.<ILoadCallback> getFunction(this, "_resourceLoaded")); //$NON-NLS-1$
    }

    /**
     * First stage: pulls the progress resource address out of the plan document, whose layout
     * depends on the version. Its name is bound as a string in loadProgress, so a rename must
     * update that string.
     */
    protected void _resourceLoaded(CALMDocument resourceDoc, String version)
    {
        String progressResource;
        // In version "1.0" the link is the rdf:resource attribute of the Plan element; any other
        // version carries it as the text of a Description child.
        if (version == "1.0") //$NON-NLS-1$
        {
            progressResource = resourceDoc.getAttributeText("oslc_cm:Plan/oslc_pl:progressTracking/@rdf:resource", _namespaceContext); //$NON-NLS-1$
        }
        else
        {
            progressResource = resourceDoc.getNodeText("rdf:Description/oslc_pl:progressTracking", _namespaceContext); //$NON-NLS-1$
        }

        // A plan without a progress link ends in handleError, which only clears the placeholder
        // and leaves an empty cell.
        if (progressResource != null)
        {
            // The same version is requested again so the progress document has the layout that
            // _progressResourceLoaded expects.
            loadResource(progressResource, version, Functions.<ILoadCallback> getFunction(this, "_progressResourceLoaded")); //$NON-NLS-1$
        }
        else
        {
            handleError(null);
        }
    }

    /**
     * Second stage: reads the progress numbers and labels and renders them. The method is bound by
     * name in _resourceLoaded.
     */
    protected void _progressResourceLoaded(CALMDocument resourceDoc, String version)
    {
        DomParser.DomParserNode node;

        // The root node differs by version: Progress for "1.0", Description otherwise; every field
        // below is read relative to it.
        if (version == "1.0") //$NON-NLS-1$
        {
            node = resourceDoc.getFirstNode("oslc_pl:Progress", _namespaceContext); //$NON-NLS-1$
        }
        else
        {
            node = resourceDoc.getFirstNode("rdf:Description", _namespaceContext); //$NON-NLS-1$
        }
        
        String sizingUnitsCompleted = resourceDoc.getNodeTextForNode(node, "oslc_pl:sizingUnitsCompleted", _namespaceContext); //$NON-NLS-1$
        String sizingUnitsRemaining = resourceDoc.getNodeTextForNode(node, "oslc_pl:sizingUnitsRemaining", _namespaceContext); //$NON-NLS-1$
        // The two labels are escaped before they reach the label provider, whose text is later
        // written with innerHTML in showProgressBar.
        String sizeLabel = escapeMarkup(resourceDoc.getNodeTextForNode(node, "oslc_pl:sizingUnitsLabel", _namespaceContext)); //$NON-NLS-1$
        String sizeShortLabel = escapeMarkup(resourceDoc.getNodeTextForNode(node, "oslc_pl:sizingUnitsShortLabel", _namespaceContext)); //$NON-NLS-1$
        String workCompleted = resourceDoc.getNodeTextForNode(node, "oslc_pl:workCompleted", _namespaceContext); //$NON-NLS-1$
        String effortRemaining = resourceDoc.getNodeTextForNode(node, "oslc_pl:effortRemaining", _namespaceContext); //$NON-NLS-1$
        String planDurationCompleted = resourceDoc.getNodeTextForNode(node, "oslc_pl:planDurationCompleted", _namespaceContext); //$NON-NLS-1$
        String planDurationRemaining = resourceDoc.getNodeTextForNode(node, "oslc_pl:planDurationRemaining", _namespaceContext); //$NON-NLS-1$
        String itemsCompleted = resourceDoc.getNodeTextForNode(node, "oslc_pl:itemsCompleted", _namespaceContext); //$NON-NLS-1$
        String itemsLeft = resourceDoc.getNodeTextForNode(node, "oslc_pl:itemsRemaining", _namespaceContext); //$NON-NLS-1$
        String itemsEffortEstimated = resourceDoc.getNodeTextForNode(node, "oslc_pl:itemsRemainingEffortEstimated", _namespaceContext); //$NON-NLS-1$
        String itemsSizingEstimated = resourceDoc.getNodeTextForNode(node, "oslc_pl:itemsRemainingSizingEstimated", _namespaceContext); //$NON-NLS-1$

        // Each missing field falls back to 0. The plan duration goes into the constructor, sizing
        // values are recorded under the COMPLEXITY unit, and work and effort values under the TIME
        // unit.
        ProgressInformation element = new ProgressInformation(parseIntValue(planDurationCompleted, 0), parseIntValue(planDurationRemaining, 0));
        element.deltaStepsDone(IProgressInformation.Unit.COMPLEXITY, parseIntValue(sizingUnitsCompleted, 0));
        element.deltaStepsLeft(IProgressInformation.Unit.COMPLEXITY, parseIntValue(sizingUnitsRemaining, 0));
        element.deltaStepsDone(IProgressInformation.Unit.TIME, parseIntValue(workCompleted, 0));
        element.deltaStepsLeft(IProgressInformation.Unit.TIME, parseIntValue(effortRemaining, 0));
        // itemsRemaining feeds the open count and itemsCompleted feeds the close count.
        element.deltaOpenCount(parseIntValue(itemsLeft, 0));
        element.deltaCloseCount(parseIntValue(itemsCompleted, 0));
        element.deltaEstimateCount(IProgressInformation.Unit.TIME, parseIntValue(itemsEffortEstimated, 0));
        element.deltaEstimateCount(IProgressInformation.Unit.COMPLEXITY, parseIntValue(itemsSizingEstimated, 0));

        // The parameter provider answers three names: showLabels is always "false",
        // complexityLabel and complexityUnit come from the resource, and any other name gets null.
        AbstractProgressLabelProvider.LabelProviderOptions options = new AbstractProgressLabelProvider.LabelProviderOptions(new AbstractProgressLabelProvider.IParamaterProvider() {
            public String getParameter(String parameterName)
            {
                if (parameterName == "showLabels") //$NON-NLS-1$
                {
                    return "false"; //$NON-NLS-1$
                }
                else if (parameterName == "complexityLabel") //$NON-NLS-1$
                {
                    return sizeLabel;
                }
                else if (parameterName == "complexityUnit") //$NON-NLS-1$
                {
                    return sizeShortLabel;
                }
                return null;
            }
        });

        // This provider supplies the numbers text, the estimate text and the bar's rendering.
        IProgressLabelProvider labelProvider = new ProgressLabelProvider2(options);
        showProgressBar(element, labelProvider);
    }

    /**
     * Clears the container, which removes the placeholder, then builds the span with the numbers,
     * the bar and the estimate in that order, and attaches it to the cell only once it is
     * complete.
     */
    private void showProgressBar(ProgressInformation element, IProgressLabelProvider labelProvider)
    {
        parser.removeChildren(fParentContainer);
        HTMLElement progressSpan = (HTMLElement) dojo.doc.createElement(HTMLTags.SPAN);
        
        dojo.create(HTMLTags.SPAN, new HTMLElement.HTMLElementAttrs().className("progressNumbers").innerHTML(labelProvider.getProgressText(element)), progressSpan);
        
        // The bar is fixed at 25em by 1em and floated left so it lines up between the two text
        // spans.
        fProgressBar = new ProgressBar(ProgressBar.constructorArgs(element, labelProvider, "25em", "1em"), null); //$NON-NLS-1$ //$NON-NLS-2$
        
        dojo.addClass(fProgressBar.domNode, "progressBar");
        dojo.style(fProgressBar.domNode, "float", "left");
        progressSpan.appendChild(fProgressBar.domNode);
        
        dojo.create(HTMLTags.SPAN, new HTMLElement.HTMLElementAttrs().className("estimate").innerHTML(labelProvider.getQualityText(element)), progressSpan);

        fParentContainer.appendChild(progressSpan);
    }

    /**
     * Null stays null. Otherwise each of & < > " ' is replaced by its entity, e.g. "a<b" becomes
     * "a&lt;b".
     */
    private static String escapeMarkup(String text)
    {
        if (text == null)
        {
            return null;
        }
        // The text is rebuilt one character at a time, so an ampersand produced by an earlier
        // replacement is never escaped a second time.
        String result = ""; //$NON-NLS-1$
        for (int i = 0; i < text.length(); i++)
        {
            String c = text.substring(i, i + 1);
            if (c == "&") result += "&amp;"; //$NON-NLS-1$ //$NON-NLS-2$
            else if (c == "<") result += "&lt;"; //$NON-NLS-1$ //$NON-NLS-2$
            else if (c == ">") result += "&gt;"; //$NON-NLS-1$ //$NON-NLS-2$
            else if (c == "\"") result += "&quot;"; //$NON-NLS-1$ //$NON-NLS-2$
            else if (c == "'") result += "&#39;"; //$NON-NLS-1$ //$NON-NLS-2$
            else result += c;
        }
        return result;
    }

    /**
     * Returns def for null text and also when the parsed value is 0. For example "12" gives 12,
     * while null gives def; with the def of 0 used in this file, both cases yield 0.
     */
    private int parseIntValue(String text, int def)
    {
        if (text == null)
        {
            return def;
        }
        int num = JSNumbers.parseInt(text);
        if (num == 0)
        {
            return def;
        }
        return num;
    }

    /**
     * Progress cell for related-plan rows that reads its data from a search result entry rather
     * than from the OSLC requests above.
     */
    public static class RelatedPlanLinkProgressCell extends PlanProgressCell
    {
        public RelatedPlanLinkProgressCell(IPropertyColumn column, IViewEntry<? extends IMappable> rowEntry, GridViewer viewer, SearchResult.ResultEntry resultEntry)
        {
            super(column, rowEntry, viewer, resultEntry);
        }

        // The bar size is left unchanged.
        @Override
        protected void setBarSize(int size)
        {
        }

        @Override
        protected void doCreateCellContent(HTMLElement cellContainer)
        {
            super.doCreateCellContent(cellContainer);
            // If the result entry has no loaded DTO yet, a progress load is requested for it
            // through the shared PlanLinksUtil after the base content is built.
            if (fResultEntry.fLoadDTO == null)
            {
                PlanLinksUtil.getPlanLinksUtil().loadProgressFor(fResultEntry);
            }
        }
    }

    /**
     * The error argument is ignored. The missing-link case and both request error paths all reduce
     * to emptying the cell.
     */
    protected void handleError(Object error)
    {
        parser.removeChildren(fParentContainer);
    }

    /**
     * Wraps one ILoadCallback in the success and failure handlers of a CALM resource request. A
     * successful response that carries an errorMessage is still routed to handleError.
     */
    private void loadResource(String resourceURI, String version, final ILoadCallback loadCallback)
    {
        JSMap<ServiceResponseHandler.IServiceResponseCallback<?>> context = new JSMap<ServiceResponseHandler.IServiceResponseCallback<?>>();
        context.put("onSuccess", new ServiceResponseHandler.IServiceResponseCallback<ResourceResultDTO>() { //$NON-NLS-1$
            public void invoke(ResourceResultDTO result)
            {
                // Only a response without an error message is parsed into a CALMDocument and
                // passed on together with the version the server reported.
                if (result.errorMessage == null)
                {
                    loadCallback.onLoad(new CALMDocument(result.content), result.version);
                }
                else
                {
                    TeamRepositoryExceptionData data = new TeamRepositoryExceptionData();
                    data.message = result.errorMessage;
                    handleError(new TeamRepositoryException(data));
                }
            }
        });
        context.put("onFailure", new ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData>() { //$NON-NLS-1$
            public void invoke(TeamRepositoryExceptionData error)
            {
                handleError(new TeamRepositoryException(error));
            }
        });
        // The two strings name the context keys registered above, so they must match "onSuccess"
        // and "onFailure".
        ServiceResponseHandler<ResourceResultDTO> serviceHandler = new ServiceResponseHandler<ResourceResultDTO>(context, "onSuccess", "onFailure"); //$NON-NLS-1$ //$NON-NLS-2$

        CALMFoundationClient.GetResourceParams oslcResource = new CALMFoundationClient.GetResourceParams();
        // The version is set only when one is known, which happens on the second request.
        if (version != null)
        {
            oslcResource.version = version;
        }
        oslcResource.resourceURL = resourceURI;
        oslcResource.oslcResourceID = "cmPlan"; //$NON-NLS-1$
        CALMFoundationClient.getResource(serviceHandler, oslcResource);
    }

    /**
     * Extends IJSFunction so that Functions.getFunction can bind a method of this cell by its name
     * as the callback.
     */
    public static interface ILoadCallback extends IJSFunction
    {
        void onLoad(CALMDocument document, String version);
    }

    @Override
    protected void doDestroy()
    {
        // The bar exists only after a successful load, hence the null check; it is destroyed
        // before the base cleanup runs.
        if (fProgressBar != null)
        {
            fProgressBar.destroy(false);
            fProgressBar = null;
        }
        super.doDestroy();
    }

    @Override
    public boolean onKeyDown(KeyboardEvent event)
    {
        // Key presses are delegated to the row's gadget, such as a PlanLinkRow, when it handles
        // keys; otherwise false reports the key as not handled.
        ViewEntryGadget viewEntryGadget = fViewer.getViewEntryGadget(fRowEntry);
        if (viewEntryGadget instanceof IKeyboardHandler)
        {
            return ((IKeyboardHandler) viewEntryGadget).onKeyDown(event);
        }
        return false;
    }
}
