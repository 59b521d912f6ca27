/*
 * Renders a server-side report as a chart image with an optional legend inside the widget's node.
 * updateGraph shows a loading label, posts a render request and, on success, parses the returned
 * HTML off the page to pull out its first image. Empty results and failures go through
 * showMessage, which reuses a single lazily created MessageBox that destroy tears down.
 */
package com.ibm.team.apt.web.ui.internal.widgets;

import com.ibm.jdojo.base.NodeList;
import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLImageElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.jazz.ajax.Ajax;
import com.ibm.jdojo.jazz.ui.MessageBox;
import com.ibm.jdojo.lang.Console;
import com.ibm.jdojo.reports.web.client.internal.ReportsClient;
import com.ibm.jdojo.repository.web.rest.TeamRepositoryExceptionData;
import com.ibm.jdojo.repository.web.transport.ServiceResponseHandler;
import com.ibm.team.workitem.web.client.internal.rest.ItemNotFoundException;
import com.ibm.team.workitem.web.client.internal.rest.TeamRepositoryException;
import com.ibm.team.workitem.web.client.internal.rest.TeamRepositoryExceptionFactory;

public class ChartWidget extends _Widget 
{
	/**
	 * One legend row: an icon image followed by a label that is written as HTML, not as plain
	 * text.
	 */
	public static class ChartWidgetLegend
	{
		public ChartWidgetLegend(String iconURL, String legend){
			this.iconURL = iconURL;
			this.legend = legend;
		}
		public String iconURL;
		public String legend;
	}
	
	/**
	 * Input to updateGraph: the parameter name and value arrays go into the report request as they
	 * are, and a null legends array skips the legend.
	 */
	public static class ChartParams
	{
		public String reportUUID; 
		public String[] parameterNames;
		public String[] parameterValues;
		public String chartName;
		public ChartWidgetLegend[] legends;
	}
	private MessageBox fMessageBox;
	@Override
	public void postCreate() {
		dojo.addClass(this.domNode, "com-ibm-team-apt-web-ui-internal-widgets-ChartWidget");
	}

	public void updateGraph(ChartParams params){
		// Position.only replaces whatever the node held, such as an earlier chart or message, with
		// the loading label.
		HTMLElement progressSpan = (HTMLElement) dojo.create(
				HTMLTags.SPAN, new HTMLElement.HTMLElementAttrs().className("label"), domNode, dojo.Position.only);
		progressSpan.appendChild(dojo.doc.createTextNode("Loading..."));

		ReportsClient.ParamsGetRenderedReport getRenderedReportArgs = new ReportsClient.ParamsGetRenderedReport();
		getRenderedReportArgs.reportUUID = params.reportUUID;
		getRenderedReportArgs.queryUUID = "";
		getRenderedReportArgs.parameterName = params.parameterNames;
		getRenderedReportArgs.parameterValue = params.parameterValues;

		// The URL prefix is the web context root with a trailing slash, so a root of /app gives
		// /app/.
		getRenderedReportArgs.urlPrefix = Ajax.contextRoot() + '/';

		ReportsClient.postRenderReport(new ServiceResponseHandler(new ServiceResponseHandler.IServiceResponseCallback<String>() {
			@Override
			public void invoke(String responseData) {
				// The response is parsed in a div that is never attached to the page, so only the
				// image copied out of it is ever shown.
				HTMLElement div = (HTMLElement) dojo.create(HTMLTags.DIV, new HTMLElement.HTMLElementAttrs());
				div.innerHTML = responseData; 
				NodeList images = dojo.query("img", div);
				// A report that contains no img element is treated as having no data rather than
				// as an error.
				if (images.length == 0) {
					showMessage("No data available.", MessageBox.Type.Info);
				} else {
					// Only the src of the first image is copied, so a report with several images
					// shows a single chart; Position.only also removes the loading label.
					HTMLElement chartDiv = (HTMLElement) dojo.create(HTMLTags.DIV,
							new HTMLElement.HTMLElementAttrs().className("inline-block"), domNode, dojo.Position.only);
					dojo.create(HTMLTags.IMG, new HTMLImageElement.HTMLImageElementAttrs().src(dojo.attr((HTMLImageElement) (Object)images.get(0), "src")).className("chart"),
							chartDiv, dojo.Position.only
							);
					if (params.legends != null) {
						// The legend is placed after the chart with Position.last, inside a
						// wrapper div, with one row per legend entry in array order.
						HTMLElement legendWrapperDiv = (HTMLElement) dojo.create(HTMLTags.DIV,
								new HTMLElement.HTMLElementAttrs().className("bottom-inline-block"), domNode, dojo.Position.last);
						HTMLElement legendDiv = (HTMLElement) dojo.create(HTMLTags.DIV,
								new HTMLElement.HTMLElementAttrs().className("legend"), legendWrapperDiv, dojo.Position.last);
						for (ChartWidgetLegend legend:params.legends) {
							HTMLElement div_item = (HTMLElement) dojo.create(HTMLTags.DIV,
									new HTMLElement.HTMLElementAttrs(), legendDiv, dojo.Position.last);
							dojo.create(HTMLTags.IMG,
									new HTMLImageElement.HTMLImageElementAttrs().src(legend.iconURL),
									div_item, dojo.Position.last);
							dojo.create(HTMLTags.SPAN,
									new HTMLElement.HTMLElementAttrs().innerHTML(legend.legend).className("legend-label"),
									div_item, dojo.Position.last);
						}					
					}
				}
			}
		}, new ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData>() {
			@Override
			public void invoke(TeamRepositoryExceptionData exceptionData) {
				TeamRepositoryException exception = TeamRepositoryExceptionFactory.INSTANCE.createException(exceptionData);
				// A missing report is shown as info and any other failure as an error; the raw
				// exception data is logged in both cases.
				if (exception instanceof ItemNotFoundException) {
					showMessage("Report not found.", MessageBox.Type.Info);
				} else {
					showMessage("Error fetching report.", MessageBox.Type.Error);
				}
				Console.log(exceptionData);
			}
		}), getRenderedReportArgs);

	}

	private void showMessage(String message, MessageBox.Type type) {
		// Created once and reused for later messages; placing it with Position.only replaces the
		// loading label or chart.
		if (fMessageBox == null) {
			fMessageBox = new MessageBox();
		}
		MessageBox.ShowMessageParams messageBoxArgs = new MessageBox.ShowMessageParams(message);
		messageBoxArgs.type = type;
		fMessageBox.showMessage(messageBoxArgs);
		dojo.place(fMessageBox.domNode, this.domNode, dojo.Position.only);
	}

	@Override
	public void destroy(boolean preserveDom) {
		// The message box exists only if a message was shown, hence the null check before
		// destroying it.
		if (fMessageBox != null) {
			fMessageBox.destroy(preserveDom);
		}
		super.destroy(preserveDom);
	}
}
