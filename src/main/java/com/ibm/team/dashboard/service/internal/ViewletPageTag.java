/*
 * Prepares one dashboard page for the JSP. It reads the "dashboard" attribute set earlier in the
 * same JspContext and takes that dashboard's first page. It indexes that page's widgets by id for
 * getWidget and publishes the page and a layout type name as attributes.
 */
package com.ibm.team.dashboard.service.internal;

import com.ibm.team.dashboard.service.internal.binding.Page;
import com.ibm.team.dashboard.service.internal.binding.Widget;
import com.ibm.team.dashboard.service.internal.jfs.DashboardResource;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.jsp.JspContext;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.xml.sax.SAXException;

public class ViewletPageTag
{

    public final Page page;
    final Map<String, Widget> widgets = new HashMap<String, Widget>();

    public ViewletPageTag(final JspContext context)
            throws IllegalStateException,
                   IOException,
                   ParserConfigurationException,
                   SAXException,
                   TransformerException
    {
        final DashboardResource dashboard = (DashboardResource)context.getAttribute("dashboard");
        // Only the first page is used, and a missing "dashboard" attribute makes this throw
        // NullPointerException.
        page = (Page)dashboard.getBinding().getPages().get(0);
        for (final Widget widget : page.getWidgets())
            widgets.put(widget.getId(), widget);
        String layoutType = page.getLayout().getType();
        // Only the three-column layout id is renamed to "three-col"; any other type string is
        // published unchanged.
        if (layoutType.equals("jazz.ensemble.layout.3column"))
            layoutType = "three-col";
        context.setAttribute("layoutType", layoutType);
        context.setAttribute("dashboardPage", page);
    }

    public Widget getWidget(final String widgetId)
    {
        // Returns null for an id that is not on the page.
        return widgets.get(widgetId);
    }

}
