/*
 * Renders the values of a work item list attribute as HTML for hovers. generate finds the
 * attribute definition in the work item's project area and builds a label provider for it. It then
 * writes each value as a one-cell table, but only when the info marks a hover tooltip.
 * generateHead then registers a stylesheet under a shared key.
 */
package com.ibm.team.workitem.rcp.ui.internal.preview;

import com.ibm.team.foundation.common.internal.util.XMLBuilder;
import com.ibm.team.jface.itemview.MarkupUtil;
import com.ibm.team.jface.preview.HTMLGenerator;
import com.ibm.team.jface.preview.IDomainAdapter;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.client.IWorkItemClient;
import com.ibm.team.workitem.common.expression.IQueryableAttribute;
import com.ibm.team.workitem.common.internal.attributevaluelabelprovider.IAttributeValueLabelProvider;
import com.ibm.team.workitem.common.model.IAttribute;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.rcp.ui.internal.viewer.WorkItemListAttributeDomainObject;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import org.eclipse.core.runtime.IProgressMonitor;

public class ListAttributeTypeHTMLGenerator extends HTMLGenerator {
    /**
     * Head definitions key; the stylesheet is stored under it only if no entry exists yet.
     */
    private static final String GENERAL_CSS = "GENERAL_WORKITEM_CSS"; //$NON-NLS-1$
    /**
     * Assigned only when the constructor receives a WorkItemListAttributeDomainObject; generate
     * reads the work item, attribute and values from it.
     */
    WorkItemListAttributeDomainObject wiDomainObj;

    public ListAttributeTypeHTMLGenerator(Object wiObj) {
        if (wiObj instanceof WorkItemListAttributeDomainObject) {
            wiDomainObj = (WorkItemListAttributeDomainObject) wiObj;
        }
    }

    @Override
    protected void createControl(Composite comp) {
        // unused
    }

    @Override
    public void generate(HashMap headDefinitions, StringBuffer buffer, IDomainAdapter.Info info) {
        try {
            // Built separately and appended only on success; a repository failure leaves this
            // generator's content out of the buffer.
            XMLBuilder html = new XMLBuilder();
            // No progress monitor is passed, so the attribute lookup and the label calls run
            // without one.
            generate(headDefinitions, html, info, null);
            buffer.append(html);
        } catch (TeamRepositoryException e) {
        }
        // Runs whether or not content was written.
        generateHead(headDefinitions);
    }

    private void generate(HashMap headDefinitions, XMLBuilder buffer, IDomainAdapter.Info info, IProgressMonitor monitor)
            throws TeamRepositoryException {
        IWorkItem workItem = wiDomainObj.getWorkItem();
        IQueryableAttribute qAttr = wiDomainObj.getAttribute();
        ITeamRepository teamRepository = (ITeamRepository) workItem.getOrigin();
        IWorkItemClient workItemClient = (IWorkItemClient) teamRepository.getClientLibrary(IWorkItemClient.class);
        // Looks up the attribute definition by the queryable attribute's identifier within the
        // work item's own project area.
        IAttribute attribute = workItemClient.findAttribute(workItem.getProjectArea(), qAttr.getIdentifier(), monitor);
        // The label provider turns each raw value into its display text.
        IAttributeValueLabelProvider attrValuelabelProvider = workItemClient.createLabelProvider(attribute, null);
        Collection<?> itemCollection = (Collection<?>) wiDomainObj.getValues();
        // Outside a hover nothing is written, although the attribute lookup above has already run.
        // For three values a hover gets three separate tables.
        if (info.isHoverTooltip) {
            Iterator<?> it = itemCollection.iterator();
            while (it.hasNext()) {
                Object obj = it.next();
                buffer.xml("<table style=\"margin-bottom: 0;\">"); // margin-bottom : 0; specifies that the table does not have an extra empty line at the bottom
                buffer.xml("<tr>"); //$NON-NLS-1$
                buffer.xml("<td>"); //$NON-NLS-1$
                buffer.plain(attrValuelabelProvider.getText(obj, monitor));
                buffer.xml("</td>"); //$NON-NLS-1$
                buffer.xml("</tr>"); //$NON-NLS-1$
                buffer.xml("</table>"); //$NON-NLS-1$
            }
        }
    }

    /**
     * Adds the style only when the key is absent, so the first stored value stays.
     */
    protected void generateHead(HashMap map) {

        if (map.containsKey(GENERAL_CSS)) {
            return;
        }
            
        StringBuffer cssBuf = new StringBuffer();
        cssBuf.append("<style type=\"text/css\">"); //$NON-NLS-1$
        // Body margin is zeroed so the hover content sits against its edges.
        cssBuf.append("body { overflow: auto; margin: 0; }\n"); //$NON-NLS-1$
        // A global font rule is followed by the standard font for tables, which hold every value
        // cell.
        cssBuf.append(".{ ").append(MarkupUtil.getGlobalFont()).append(" }"); //$NON-NLS-1$ //$NON-NLS-2$
        cssBuf.append("table{ ").append(MarkupUtil.getFont()).append(" }"); //$NON-NLS-1$ //$NON-NLS-2$
        cssBuf.append("</style>"); //$NON-NLS-1$
        map.put(GENERAL_CSS, cssBuf.toString());
    }

}
