/*
 * Collects named timing intervals in static state and shows them as a report in the page. start
 * and stop bracket a label. Repeated starts on an open label are counted, so only the matching
 * last stop closes it and moves it to the finished list. log adds markers that are closed at once,
 * and finish closes whatever is still open. Loading the class puts a clickable label in the
 * top-left corner; clicking it calls showStatistics, which renders a table of finished items timed
 * against ROOT, two coverage percentages and a tab-separated line for a few fixed labels.
 */
package com.ibm.team.rtc.foundation.web.ui.util.performance;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.BrowserEnvironment;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.dom.events.IEventHandler;
import com.ibm.jdojo.dom.events.MouseEvent;
import com.ibm.jdojo.dom.events.MouseEventType;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojo.util.JSDate;
import com.ibm.jdojo.util.JSMap;

public class PerformanceDude extends DojoObject {

	public static class PerformanceDudeAttrs {
	}
	
	/**
	 * One timed interval; hits counts the starts of this label that are still open, and a null
	 * stopTime is shown as UNK in the report.
	 */
	static class PerformanceItem {
		String label;
		JSDate startTime, stopTime;
		int hits;
		
		PerformanceItem(String label, JSDate startTime, int hits) {
			
		}
	}

	/**
	 * Closed items in the order they were closed, which is the order the report lists them in and
	 * the order the coverage walk scans backwards.
	 */
	private static PerformanceItem[] fFinished = new PerformanceItem[0];
	/**
	 * Reference point for every absolute time and for total coverage; it is created when the class
	 * loads, so all times are measured from then.
	 */
	private static PerformanceItem ROOT = new PerformanceItem("ALL", new JSDate(), 1);
	/**
	 * Open items keyed by label, so a label has at most one open item at a time.
	 */
	private static JSMap<PerformanceItem> fOngoing = new JSMap<PerformanceItem>();
	private static HTMLElement fDomNode;
	/**
	 * Creating the single instance in a static initializer is what puts the clickable label on the
	 * page as soon as the class is first used.
	 */
	private static PerformanceDude foo = new PerformanceDude();
	private HTMLElement fStatisticsContainer = null;
	private HTMLElement fCloseLink;
	
	private PerformanceDude() {
		super();

		fDomNode = (HTMLElement) dojo.create(HTMLTags.DIV, new HTMLElement.HTMLElementAttrs());
		fDomNode.style.position = "absolute";
		fDomNode.style.left = "0";
		fDomNode.style.top = "0";
		fDomNode.style.background = "white";
		fDomNode.style.cursor = "pointer";
		fDomNode.innerHTML = "PerformanceDude";
		dojo.body().appendChild(fDomNode);
		
		dojo.connect(fDomNode, MouseEventType.CLICK, new IEventHandler<MouseEvent>() {
			public void handle(MouseEvent event) {
				showStatistics();
			}
		});
	}
	
	/**
	 * A second start of an open label doesn't restart its interval; it only raises hits, so the
	 * interval runs from the first start to the last matching stop.
	 */
	public static void start(String label) {
		if (fOngoing.contains(label)) {
			fOngoing.get(label).hits++;
		} else {
			fOngoing.put(label, new PerformanceItem(label, new JSDate(), 1));
		}
	}
	
	/**
	 * The label must be open; each stop undoes one start, and only when hits comes down to zero is
	 * the stop time stamped and the item moved from fOngoing to fFinished.
	 */
	public static void stop(String label) {
		assert(fOngoing.contains(label));
		PerformanceItem item = fOngoing.get(label);
		item.hits--;
		if (item.hits==0) {
			item.stopTime = new JSDate();
			fOngoing.remove(label);
			JSArrays.push(fFinished, item);
		}
	}
	
	/**
	 * Stamped with a stop time at once and pushed straight to fFinished, never passing through
	 * fOngoing, so it needs no stop call.
	 */
	public static void log(String message)	{
		PerformanceItem item = new PerformanceItem("LOG:"+message, new JSDate(), 0);
		item.stopTime = new JSDate();
		JSArrays.push(fFinished, item);
	}
	
	/**
	 * Open items get a stop time and are added to fFinished but are not removed from fOngoing;
	 * ROOT gets its stop time and is returned.
	 */
	public static PerformanceItem finish()	{
		for (String label : fOngoing.keys()) {
			fOngoing.get(label).stopTime = new JSDate();
			JSArrays.push(fFinished, fOngoing.get(label));
		}
		ROOT.stopTime = new JSDate();
		return ROOT;
	}
	
	/**
	 * Duration in milliseconds as text, e.g. a start at 1000 and a stop at 1250 give "250".
	 */
	private String getTime(PerformanceItem item) {
		if (item.stopTime==null) {
			return "UNK";
		}
		return ""+(item.stopTime.getTime()-item.startTime.getTime());
	}

	/**
	 * Milliseconds since ROOT's start, e.g. ROOT at 1000 and a date at 1400 give "400".
	 */
	private String getAbsoluteTime(JSDate date) {
		if (date==null) {
			return "UNK";
		}
		return ""+(date.getTime()-ROOT.startTime.getTime());
	}
	
	/**
	 * Built once and reused; clicking it only hides the container, which keeps its content until
	 * the next report replaces it.
	 */
	private HTMLElement getCloseLink() {
		if (fCloseLink==null) {
			fCloseLink = (HTMLElement)dojo.create(HTMLTags.A, new HTMLElement.HTMLElementAttrs());
			fCloseLink.style.cursor = "pointer";
			fCloseLink.innerHTML = "[ CLOSE ]";
			dojo.connect(fCloseLink, MouseEventType.CLICK, new IEventHandler<MouseEvent>() {
				public void handle(MouseEvent event) {
					fStatisticsContainer.style.display = "none";
				}
			});
		}
		return fCloseLink;
	}
	
	/**
	 * Built once and attached to the body; each call sets display back to inherit, so fetching it
	 * re-shows a container that the close link hid.
	 */
	private HTMLElement getStatisticsContainer() {
		if (fStatisticsContainer==null) {
			fStatisticsContainer = (HTMLElement) dojo.create(HTMLTags.DIV, new HTMLElement.HTMLElementAttrs());
			fStatisticsContainer.style.position = "absolute";
			fStatisticsContainer.style.left = "100px";
			fStatisticsContainer.style.top = "100px";
			fStatisticsContainer.style.background = "white";
			fStatisticsContainer.style.padding = "3px";
			fStatisticsContainer.style.paddingLeft = "20px";
			fStatisticsContainer.style.paddingRight = "20px";
			fStatisticsContainer.style.paddingBottom = "20px";
			fStatisticsContainer.style.border = "2px solid #000";
			dojo.body().appendChild(fStatisticsContainer);
		}
		
		fStatisticsContainer.style.display = "inherit";
		return fStatisticsContainer;
	}

	/**
	 * Earliest closed item with this label, or null if none matches.
	 */
	private PerformanceItem findFirst(String label) {
		for (PerformanceItem item : fFinished) {
			if (item.label==label) {
				return item;
			}
		}
		
		return null;
	}
	

	/**
	 * Latest closed item with this label, scanning from the end, or null if none matches.
	 */
	private PerformanceItem findLast(String label) {
		for (int i=fFinished.length-1; i >= 0; i--) {
			if (fFinished[i].label==label) {
				return fFinished[i];
			}
		}
		
		return null;
	}
	
	public void showStatistics() {
		String html = "<center><h2>Performance Dude Quick Report</h2></center>";

		html += "<table padding=\"0\" border=\"0\" margin=\"5\" style=\"border:1px solid #ccc;\">";

		html += "<tr><th>Label</th><th>Execution Time</th><th>Start Time</th><th>Stop Time</th></tr>";
		
		// Alternates row shading, with the darker shade on the first row.
		boolean odd = false;

		for (PerformanceItem item: fFinished) {
			html += "<tr style=\"background: "+(odd ? "#fff" : "#ddd")+"\">";
			
			html += "<td>"+item.label+"</td>";
			html += "<td>"+getTime(item)+"</td>";
			html += "<td>"+getAbsoluteTime(item.startTime)+"</td>";
			html += "<td>"+getAbsoluteTime(item.stopTime)+"</td>";

			html += "</tr>";
			
			odd = !odd;
		}
		
		html += "</table>";

		
		if (fFinished.length > 0) {
			// Walks fFinished from newest to oldest, keeping currentTime as the earliest start
			// reached so far. Items starting after it are skipped, an item stopping before it adds
			// the uncovered span to gap, and each visited item moves currentTime back to its
			// start. E.g. with ROOT at 0, A from 0 to 10 and B from 20 to 30: B sets currentTime
			// to 20, then A adds a gap of 10 and sets it to 0.
			long currentTime = fFinished[fFinished.length-1].startTime.getTime();
			long gap = 0;
			for (int i=fFinished.length-1; i >= 0; i--) {
				while ((i>=0) && (fFinished[i].startTime.getTime()) > currentTime) {
					i--;
				}
				if (i>=0) {
					if (fFinished[i].stopTime.getTime() < currentTime) {
						gap += (currentTime - fFinished[i].stopTime.getTime());
					}
					currentTime = fFinished[i].startTime.getTime();
				}
			}
			
			// Share of the span from the earliest start reached to the last item's stop that is
			// not gap; in the example, (30 - 0 - 10) / 30 gives 66.7%.
			long explainedTime = fFinished[fFinished.length-1].stopTime.getTime() - currentTime;
			explainedTime -= gap;
			double explained = (double) explainedTime / (fFinished[fFinished.length-1].stopTime.getTime() - currentTime) * 100.0;
			
			// Also counts the time between ROOT's start and the earliest start reached as
			// uncovered, and measures against the whole span from ROOT's start.
			long totalTime = fFinished[fFinished.length-1].stopTime.getTime() - ROOT.startTime.getTime();
			totalTime -= (gap + (currentTime - ROOT.startTime.getTime()));
			double total = (double) totalTime / (fFinished[fFinished.length-1].stopTime.getTime() - ROOT.startTime.getTime()) * 100.0;

			
			// parseInt of the text form drops the fraction, so 66.7 is shown as 66.
			html += "Coverage from first hit: "+BrowserEnvironment.parseInt(""+explained)+"%<br/>";
			html += "Total coverage: "+BrowserEnvironment.parseInt(""+total)+"%<br/>";
		}
		
		// Replacing innerHTML discards the previous report; the single close link and a line break
		// are then appended after the new content.
		getStatisticsContainer().innerHTML = html;
		getStatisticsContainer().appendChild(getCloseLink());
		getStatisticsContainer().appendChild(dojo.create("br",null));
		
		// The text area gets the first closed item's start, then the start and stop of each fixed
		// label, tab separated; if any label has no closed item the method returns and no text
		// area is added.
		if (fFinished.length>0)	{
			html = "";
			
			html += getAbsoluteTime(fFinished[0].startTime);
			
			PerformanceItem myItem;

			if ((myItem=findFirst("PlanEditorHeader.postCreate"))==null) { return; }
			html += "\t"+getAbsoluteTime(myItem.startTime)+"\t"+getAbsoluteTime(myItem.stopTime);

			if ((myItem=findFirst("PlanEditor.doLoadPlanModel(...)"))==null) { return; }
			html += "\t"+getAbsoluteTime(myItem.startTime)+"\t"+getAbsoluteTime(myItem.stopTime);

			if ((myItem=findFirst("PlannedItemsTab.applyPlanMode2"))==null) { return; }
			html += "\t"+getAbsoluteTime(myItem.startTime)+"\t"+getAbsoluteTime(myItem.stopTime);

			if ((myItem=findFirst("PlannedItemsTab.onAttributeInitialize"))==null) { return; }
			html += "\t"+getAbsoluteTime(myItem.startTime)+"\t"+getAbsoluteTime(myItem.stopTime);
			
			// For this label the newest closed item is used rather than the oldest.
			if ((myItem=findLast("GridViewer.refresh"))==null) { return; }
			html += "\t"+getAbsoluteTime(myItem.startTime)+"\t"+getAbsoluteTime(myItem.stopTime);
			
			
			HTMLElement textArea = (HTMLElement) dojo.create(HTMLTags.TEXTAREA, new HTMLElement.HTMLElementAttrs());
			textArea.style.width = "400px";
			textArea.style.height = "70px";
			textArea.innerHTML = html;
			getStatisticsContainer().appendChild(textArea);
		}
	}
	
	
}
