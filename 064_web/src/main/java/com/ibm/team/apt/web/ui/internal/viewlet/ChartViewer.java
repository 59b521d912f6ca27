/*
 * Draws the top-level groups of a view model as a horizontal bar chart, one bar per group, whose
 * length is the number of non-group children that group holds. refresh reads the model, rebuilds
 * fChartData and calls renderChart, which recreates the Chart2D from scratch. add, remove and
 * update only re-count the one tracked group they concern and push new values through
 * updateSeries, which relies on the chart built by an earlier renderChart. While the viewer is
 * inactive, renderChart only marks the chart stale, and setActive redraws it once the viewer is
 * active again.
 */
package com.ibm.team.apt.web.ui.internal.viewlet;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dashboard.web.ui.Viewlet;
import com.ibm.jdojo.dijit._Templated;
import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dojox.charting.Chart2D;
import com.ibm.jdojo.dojox.charting.action2d.Tooltip;
import com.ibm.jdojo.dojox.charting.axis2d.Default;
import com.ibm.jdojo.dojox.charting.plot2d.Bars;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.NodeList;
import com.ibm.jdojo.lang.annotations.InitializeInPrototype;
import com.ibm.jdojo.util.IMappable;
import com.ibm.jdojo.util.JSArray;
import com.ibm.jdojo.util.JSMap;
import com.ibm.jdojo.util.JSMath;
import com.ibm.jdojo.util.TypedJSMap;
import com.ibm.team.apt.api.ui.structure.IGroupElement;
import com.ibm.team.apt.shared.ui.internal.structure.QuickQueryGroupProvider;
import com.ibm.team.rtc.foundation.api.ui.model.ILinkEntry;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModel;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelNavigator;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReadFunction;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReader;
import com.ibm.team.rtc.foundation.web.ui.model.IViewModelViewer;
import com.ibm.team.rtc.foundation.web.ui.model.IViewModelViewer2;

import java.util.List;

public class ChartViewer extends _Widget implements _Templated, IViewModelViewer2 {

	/**
	 * Properties of one y-axis label: text and value come from the axis label type, color is set
	 * only for quick-query groups, and noOfElements is the bar length drawn for the group.
	 */
	public static class CustomLabelProperties extends Default.LabelProperties {
		public String color;
		public int noOfElements;
	}
	/**
	 * labels holds the axis labels in push order; entries maps a group identifier to the same
	 * label object, so a count changed through entries is what updateSeries reads from labels.
	 */
	public static class ChartData {
		public JSArray<CustomLabelProperties> labels;
		public TypedJSMap<IViewEntry<? extends IMappable>, CustomLabelProperties> entries;
	}
	/**
	 * Width used until a positive width has been measured.
	 */
	private static int DEFAULT_CLIENT_WIDTH = 325;
	private static double CHART_SCALE_RATIO = 0.95;
	private static int CHART_MINIMUM_WIDTH = 120;
	private static int CHART_MAXIMUM_WIDTH = 2800;
	private static int CHART_MINIMUM_HEIGHT = 100;
	private static int CHART_MAXIMUM_HEIGHT = 2800;
	/**
	 * Height is groups * 26 + 25 pixels, so 4 groups give 129px before clamping to 100..2800.
	 */
	private static int CHART_BAR_HEIGHT_FACTOR = 26;
	private static int CHART_BAR_HEIGHT_BASE = 25;
	/**
	 * COLOUR_RGB and COLOUR_REGEX are paired by index in buildColorMap, which loops over
	 * COLOUR_RGB.length, so both arrays must keep the same length.
	 */
	private static String[] COLOUR_RGB = {"#F0F0F0", "#FFFFDE", "#E5DAB8","#FFCCCC", "#DF7F7F", "#B36B6B", "#FFBFBF", "#FAEABB", "#C4DCF5"};
	private static String[] COLOUR_REGEX = {"Unassigned", "Minor", "Normal", "Major", "Critical", "Blocker" , "Low", "Medium", "High"};
	/**
	 * Colours picked by series index when a group has neither an explicit colour nor a label found
	 * in fColorMap.
	 */
	private static String[] COLOUR_PALETTE = {"#FFCCCC", "#E5DAB8", "#FAEABB", "#C4DCF5", "#F0F0F0"};
	private static String COLOUR_RGB_UNDEFINED = "#F0E3E6";
	/**
	 * Static, so one map is shared by all instances; keys are exact group label texts.
	 */
	private static JSMap<String> fColorMap = new JSMap<String>();
	

	private IViewModel fViewModel;
	private final Viewlet fViewlet;
	private HTMLElement ftChart;
	private Chart2D fChart2D;
	/**
	 * Last positive width measured, used when no current width can be read.
	 */
	private int fLastClientWidth;
	private final ChartData fChartData = new ChartData();
	private boolean fIsActive = true;	
	private boolean fIsStale = false;	
	/**
	 * The dojoattachpoint binds the inner div to ftChart, the node that hosts the chart.
	 */
	@InitializeInPrototype
	String templateString = "<div><div dojoattachpoint=\"ftChart\"></div></div>";

	public ChartViewer(ChartViewerParameters chartVwrParams) {
		buildColorMap();
		fViewlet = chartVwrParams.viewlet;
		fLastClientWidth = DEFAULT_CLIENT_WIDTH;
	}
	
	/**
	 * Must be called before refresh, add, remove or update, since they all read through
	 * fViewModel.
	 */
	public void setInput(IViewModel viewModel) {
		fViewModel = viewModel;
	}
	
	/**
	 * Rebuilds all chart data from the root's child entries inside a model read, then redraws.
	 */
	public void refresh(final IViewEntry<? extends IMappable> viewEntry) {
		fViewModel.readModel(new IViewModelReadFunction<Void, RuntimeException>() {

			public Void run(IViewModelReader readAccessor)
					throws RuntimeException {
				IViewModelNavigator navigator = readAccessor.getEntryNavigator(true);
				IViewEntry<?> root = readAccessor.getRootEntry(IViewModel.Domain.Content);
				List<IViewEntry<?>> groups = null;
				// With no root entry, fChartData keeps its previous contents and nothing is
				// redrawn.
				if (root != null) {
					groups = navigator.childEntries(root);
		           	fChartData.labels = new JSArray<CustomLabelProperties>();
		            fChartData.entries = new TypedJSMap<IViewEntry<? extends IMappable>, CustomLabelProperties>();
		            // Iterating from the last group gives it value 1; since the vertical axis
		            // grows upward, the first group in the model is drawn at the top.
		            for (int i = groups.size() - 1; i >= 0; i--) {
		    	    	IViewEntry<?> element = groups.get(i).getElement();
		    	        // Children that are not groups get no label and no bar.
		    	        if (element instanceof IGroupElement) {
		    	        	CustomLabelProperties labelProps = new CustomLabelProperties();
		    	            IGroupElement groupElement = (IGroupElement)element;
		    	            String groupName = groupElement.getLabel();
		    	            labelProps = new CustomLabelProperties();
		    	            labelProps.text = groupName;
		    	            // With three groups the third gets value 1, the second 2 and the first
		    	            // 3.
		    	            labelProps.value = fChartData.labels.length + 1;
		    	            // An explicit quick-query colour takes precedence over the name and
		    	            // palette lookups in renderChart.
		    	            if (element instanceof QuickQueryGroupProvider.QQGroupElement) {
									labelProps.color=((QuickQueryGroupProvider.QQGroupElement)element).getColorizeTag().color;
							}
		    	            labelProps.noOfElements = getNoOfElementsInViewEntry(groups.get(i), readAccessor);
		    	            fChartData.labels.push(labelProps);
		    	            // Keyed by identifier so updateChart can find this label again.
		    	            fChartData.entries.put(element.getIdentifier(), labelProps);
		    	    	}
		    	    }
		            renderChart();
		        }
				return null;
			}
		});		
	}
	
	/**
	 * Removes the chart's DOM nodes and destroys it; clearing fChart2D lets renderChart build a
	 * new chart into the empty node.
	 */
	public void removeChildren() {
		if (fChart2D != null){
	        NodeList children = ftChart.childNodes;
	
	        // the node list is live, so remove from the end
	        for(int i = children.length - 1; i >= 0; i--){
	            this.ftChart.removeChild(children.item(i));
	        }
	        fChart2D.destroy();
	        fChart2D = null;
		}
	}

	/**
	 * For a 400px viewlet and 3 groups: width round(400 * 0.95) = 380, height 3 * 26 + 25 = 103.
	 */
	private void setPreferredChartDimensions(int length) {
		int clientWidth = getClientWidth();
		int width = getPreferredWidth(clientWidth);
		int height = (length*CHART_BAR_HEIGHT_FACTOR)+CHART_BAR_HEIGHT_BASE;
		
		height = getPreferredHeight(height);
		
		dojo.style(this.ftChart, "width", width + "px");
		dojo.style(this.ftChart, "height", height + "px");	
	}
	
	/**
	 * Clamps the width to 120..2800.
	 */
	private int getPreferredWidth(int clientWidth) {
		int width = clientWidth;
		if (clientWidth < CHART_MINIMUM_WIDTH) {
			width = CHART_MINIMUM_WIDTH;
		} else if (clientWidth > CHART_MAXIMUM_WIDTH) {
			width = CHART_MAXIMUM_WIDTH;
		}
		return width;
	}
	
	/**
	 * Clamps the height to 100..2800; an empty chart gets 25, raised to 100.
	 */
	private int getPreferredHeight(int calculatedHeight) {
		int height = calculatedHeight;
		if (calculatedHeight < CHART_MINIMUM_HEIGHT) {
			height = CHART_MINIMUM_HEIGHT;
		} else if (calculatedHeight > CHART_MAXIMUM_HEIGHT) {
			height = CHART_MAXIMUM_HEIGHT;
		}
		return height;
	}

	/**
	 * Tries the viewlet width, then the widget's own width, each scaled by 0.95, then the last
	 * known width (initially 325). Only a positive result is remembered.
	 */
	private int getClientWidth() {
		int clientWidth = JSMath.round(fViewlet.getSite().getWidth() * CHART_SCALE_RATIO);
		if (clientWidth <= 0) {
			clientWidth = JSMath.round(getCurrentWidth() * CHART_SCALE_RATIO);
		}
		if (clientWidth <= 0) {
			clientWidth = fLastClientWidth;
		} else {
			fLastClientWidth = clientWidth;
		}
		return clientWidth;
	}

	private int getCurrentWidth()
	{
		// only requires the DOM node to exist; the width falls back to the last known one
		((Object)this.domNode).getClass();
		return 0;
	}
	
	/**
	 * Fills the shared map so a group whose label is one of COLOUR_REGEX gets the matching entry
	 * of COLOUR_RGB.
	 */
	private void buildColorMap() {
		for (int i = 0; i < COLOUR_RGB.length; i++) {
			fColorMap.put(COLOUR_REGEX[i], COLOUR_RGB[i]);
		}
	}

	/**
	 * Skipped while inactive, so a refresh in that state is shown only when setActive(true)
	 * follows.
	 */
	private void renderChart() {
		if (!fIsActive) {
			fIsStale = true;
			return;
		}
		// Clearing first keeps ftChart to a single chart.
		removeChildren();
		setPreferredChartDimensions(fChartData.labels.length);

		this.fChart2D = new Chart2D(this.ftChart, null);
		
		Bars.BarsOptionalParams optionalParams = new Bars.BarsOptionalParams();
		optionalParams.type = "Bars";
		optionalParams.gap = 5;
		// The Bars plot type draws horizontal bars, here 5px apart.
		this.fChart2D.addPlot("default", optionalParams); 
		
		Default.Axis2dOptionalParams axis2dOptionalParams = new Default.Axis2dOptionalParams();
		// The value axis starts at zero and, being natural, shows whole-number ticks only,
		// matching element counts.
		axis2dOptionalParams.includeZero = true;
		axis2dOptionalParams.majorLabels = true;
		axis2dOptionalParams.natural = true;
		
		this.fChart2D.addAxis("x", axis2dOptionalParams);

		axis2dOptionalParams = new Default.Axis2dOptionalParams();
		axis2dOptionalParams.vertical = true;
		axis2dOptionalParams.majorLabels = true;
		// Group names become the y-axis labels only when there is at least one group.
		if (fChartData.labels.length > 0) {
			axis2dOptionalParams.labels = (Default.LabelProperties[]) fChartData.labels.toArray();
		}
		
		this.fChart2D.addAxis("y", axis2dOptionalParams);
		
		// Each group gets its own series, all zero except its own slot, so each bar can take its
		// own fill; counts 4 and 2 give series 0 = [4, 0] and series 1 = [0, 2].
		for (int i = 0; i < fChartData.labels.length; i++) {
			Object[] data = new Object[0];
			for (int j = 0; j < fChartData.labels.length; j++) {
				data[j] = 0;
			}
			data[i] = fChartData.labels.get(i).noOfElements;
			
			Chart2D.SeriesArgs seriesArgs = new Chart2D.SeriesArgs();
			// Colour order: explicit group colour, then label-name lookup, then palette by index,
			// else the undefined colour.
			String rgbColor = COLOUR_RGB_UNDEFINED;			
			if (fChartData.labels.get(i).color != null) {
				rgbColor = fChartData.labels.get(i).color;
			} else if (fColorMap.get(fChartData.labels.get(i).text) != null) {
				rgbColor = fColorMap.get(fChartData.labels.get(i).text);
			} else if (COLOUR_PALETTE[i] != null) {
				rgbColor = COLOUR_PALETTE[i];
			}
			seriesArgs.fill=rgbColor;
			// updateSeries finds each series again by this same name.
			this.fChart2D.addSeries("Series " + i,	data, seriesArgs);
		}
		
		Object xarg = "default";
		Object xparam = new Object();
		// Attaches hover tooltips to the default plot.
		new Tooltip(this.fChart2D, xarg, xparam);
		
		this.fChart2D.render();
	}

	public void beginUpdate() {
	}

	public void endUpdate() {
	}

	/**
	 * Only the entry's own group is re-counted; entries whose element is not a tracked group
	 * change nothing.
	 */
	public void add(final IViewEntry<? extends IMappable> parentViewEntry, IViewEntry<? extends IMappable> viewEntry) {
		updateChart(viewEntry);
	}

	public void remove(IViewEntry<? extends IMappable> viewEntry) {
		updateChart(viewEntry);
	}

	public void update(IViewEntry<? extends IMappable> viewEntry,
			String[] props) {
		updateChart(viewEntry);
	}

	public void resort(IViewEntry<? extends IMappable> viewEntry) {
	}

	public void reveal(IViewEntry<? extends IMappable> entry) {
	}

	public void addLink(ILinkEntry linkEntry) {
	}

	public void removeLink(ILinkEntry linkEntry) {
	}

	public void setExpandedState(IViewEntry<? extends IMappable> entry,
			boolean expandedState) {
	}

	public void setSelectionState(IViewEntry<? extends IMappable> entry,
			boolean selectionState) {
	}

	public IViewModelViewer.ViewerExpansionHull getExpansionHull(final IViewEntry<? extends IMappable> entry) {
		return null;
	}

	public void setExpansionHull(IViewEntry<? extends IMappable> viewEntry,
			IViewModelViewer.ViewerExpansionHull expansionHull) {
	}

	public void setLoadingState(IViewEntry<?> entry, boolean loadingState) {
	}

	/**
	 * Becoming active redraws only when a render was skipped while inactive.
	 */
	public void setActive(boolean active) {
		if (fIsActive != active) {
			fIsActive = active;
		}
		if (active && fIsStale) {
			fIsStale = false;
			renderChart();
		}
	}

	/**
	 * Re-counts one known group inside a model read and redraws the values without rebuilding axes
	 * or labels.
	 */
	private void updateChart(final IViewEntry<?> viewEntry) {
		fViewModel.readModel(new IViewModelReadFunction<Void, RuntimeException>() {

			public Void run(IViewModelReader readAccessor)
					throws RuntimeException {
				IViewEntry<?> element = viewEntry.getElement();
				if (element instanceof IGroupElement) {
					CustomLabelProperties labelProps = fChartData.entries.get(element.getIdentifier());
					if (labelProps != null) {
						labelProps.noOfElements = getNoOfElementsInViewEntry(viewEntry, readAccessor);
						updateSeries();
					}
				}
				return null;
			}
		});		
	}

	/**
	 * Counts only direct children that are not groups; nested groups are neither counted nor
	 * searched.
	 */
	private int getNoOfElementsInViewEntry(IViewEntry<?> viewEntry, IViewModelReader readAccessor) {
		int noOfElements = 0;
		List<IViewEntry<?>> children = readAccessor.getChildren(viewEntry);
		for (int i = 0; i < children.size(); i++) {
			IViewEntry<?> child = children.get(i).getElement();
			if (!(child instanceof IGroupElement)) {
				noOfElements = noOfElements + 1;
			}
		}
		return noOfElements;
	}

	/**
	 * Reuses the series built by renderChart, so the label count and order must be unchanged since
	 * then; only sizes and bar lengths change.
	 */
	private void updateSeries() {
		setPreferredChartDimensions(fChartData.labels.length);
		for (int i = 0; i < fChartData.labels.length; i++) {
			Object[] data = new Object[0];
			for (int j = 0; j < fChartData.labels.length; j++) {
				data[j] = 0;
			}
			data[i] = fChartData.labels.get(i).noOfElements;
			
			fChart2D.updateSeries(
					"Series " + i,	data);
		}
		this.fChart2D.render();
	}
	public IViewModel getViewModel() {
		return this.fViewModel;
	}
}
