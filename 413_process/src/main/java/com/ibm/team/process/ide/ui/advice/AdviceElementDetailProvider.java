/*
 * Builds HTML detail text for an advice element and turns the action links in that HTML into code
 * that runs when they are clicked. Subclasses produce the text through createDetailText, using the
 * append helpers here to add icons, an explain-operation link, quick fixes and report state.
 * getDetailText caches the result per provider. Each hyperlink stores a Runnable in a list and
 * writes its list index into a custom run URL. The instance must be registered as the browser's
 * LocationListener so that clicks reach changing, which finds and runs the matching Runnable.
 */
package com.ibm.team.process.ide.ui.advice;

import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.process.client.IAdvisorProblemResolution;
import com.ibm.team.process.client.ProcessClient;
import com.ibm.team.process.common.advice.IAdvisorInfo;
import com.ibm.team.process.common.advice.IOperationReport;
import com.ibm.team.process.common.advice.IParticipantReport;
import com.ibm.team.process.common.advice.IProcessReport;
import com.ibm.team.process.common.advice.IReportInfo;
import com.ibm.team.process.internal.client.AdvisorProblemResolutionManager;
import com.ibm.team.process.internal.common.advice.runtime.OperationAdviceManager;
import com.ibm.team.process.internal.ide.ui.ProcessIdeUIPlugin;
import com.ibm.team.process.internal.ide.ui.advice.ExplainOperationReportActionDelegate;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.browser.LocationEvent;
import org.eclipse.swt.browser.LocationListener;

/**
 * Creates detailed information about an advice object.
 */
public abstract class AdviceElementDetailProvider implements LocationListener {
	
	/**
	 * Scheme prefix of every action link; changing reacts to any location that contains it.
	 */
	public final static String PROTOCOL_RUN = "com.ibm.team.process.run://"; //$NON-NLS-1$
	
	private final static String LINK_SUFFIX = ".ignore";		 //$NON-NLS-1$
	
	protected Object fElement;
	/**
	 * Runnables in link order. The position of each one equals the id written into its href, so
	 * only appendHyperlink adds to it, and it is cleared together with fNextURLIndex.
	 */
	private List fHyperlinkRunnables = new ArrayList(); 
	/**
	 * Next link id. It starts at 0 and clearCache resets it along with the runnable list, keeping
	 * ids and list positions aligned.
	 */
	private int fNextURLIndex = 0;
	
	/**
	 * Result of the first getDetailText(String) call. Later calls return it unchanged, even with
	 * another font name, until clearCache resets it.
	 */
	private String fCachedText;
	/**
	 * Separate cache for the monitor variant, filled independently of fCachedText.
	 */
	private String fCachedLongOpText;
	/**
	 * Lower-cased font name read by computeFontFamily. It is null until a getDetailText variant
	 * starts building text, so computeFontFamily cannot be used before that.
	 */
	private String fFontName;
	
	public AdviceElementDetailProvider(Object element) {
		fElement = element;
	}
	
	/**
	 * Gets the detail text for the specified font.
	 * 
	 * @param fontName the font name.
	 * @return the detail text.
	 */
	public String getDetailText(String fontName) {
		// The font name is lower-cased here, so a null name throws. It only matters on the first
		// build, because text creation runs once.
		if (fCachedText == null) {
			fFontName = fontName.toLowerCase();
			fCachedText = createDetailText();
		}
		return fCachedText;
	}
	
	/**
	 * Indicates if this detail provider implements the long-running operation and takes a progress monitor.
	 * Override this method to return true.
	 * When viewing the detail information in a viewer, the long-running operation should be run in the background so the progress on the operation can be reported and the UI remains responsive.
	 * @return whether the long-running operation is implemented
	 */
	public boolean requiresLongOp() {
		return false;
	}
	
	/**
	 * Gets the detail text for the specified font.
	 * 
	 * @param fontName the font name.
	 * @param monitor the progress monitor
	 * @return the detail text.
	 */
	public String getDetailText(String fontName, IProgressMonitor monitor) {
		// Same caching as getDetailText(String) but with its own field, so each variant builds
		// once and each overwrites fFontName.
		if (fCachedLongOpText == null) {
			fFontName = fontName.toLowerCase();
			fCachedLongOpText = createDetailText(monitor);
		}
		return fCachedLongOpText;
	}
	
	/**
	 * Creates the detail text. Subclasses should implement.
	 * 
	 * @return the detail text.
	 */
	protected abstract String createDetailText();

	/**
	 * Creates the detail text. Subclasses should implement.
	 * 
	 * @param monitor the monitor
	 * @return the detail text.
	 */
	protected String createDetailText(IProgressMonitor monitor) {
		// The default ignores the monitor and delegates to the variant without a monitor.
		return createDetailText();
	}
	
	/**
	 * Resets text and link state so the next getDetailText(String) call rebuilds the HTML and
	 * numbers links from 0 again. Links on a page rendered before the reset point past the emptied
	 * list, and handleRunnableHyperlink ignores them.
	 */
	public void clearCache() {
		fCachedText = null;
		fHyperlinkRunnables.clear();
		fNextURLIndex = 0;
	}
	
	protected void appendExplainOperationLink(Object element, StringBuffer buffer) {
		// A report info is replaced by its owning report, so the search for an operation report
		// starts there.
		if (element instanceof IReportInfo) {
			element = ((IReportInfo)element).getProcessReport();
		}
		if (element instanceof IProcessReport) {
			// Walks up the parent chain; no link is added when no report on that chain is an
			// operation report.
			final IOperationReport report = getOperationReport((IProcessReport)element);
			if (report != null) {
				buffer.append("<br><br>"); //$NON-NLS-1$
				appendImageURL("com.ibm.team.process.ide.ui", "icons/elcl16/explain_co.gif", buffer); //$NON-NLS-1$ //$NON-NLS-2$
				buffer.append("&nbsp;"); //$NON-NLS-1$
				appendHyperlink(Messages.AdviceElementDetailProvider_0, Messages.AdviceElementDetailProvider_1, buffer, 
					new Runnable() {
						public void run() {
							ExplainOperationReportActionDelegate actionDelegate = new ExplainOperationReportActionDelegate();
							actionDelegate.setReport(report);
							actionDelegate.run();
						}
						});
			}
		}
	}

	/**
	 * Returns the first report that is an IOperationReport, starting with the given one and moving
	 * through parents. Returns null when the top of the chain is reached without finding one.
	 */
	private IOperationReport getOperationReport(IProcessReport element) {
		if (element instanceof IOperationReport)
			return (IOperationReport)element;
		IProcessReport parentReport = element.getParentReport();
		if (parentReport != null) {
			return getOperationReport(parentReport);
		}
		return null;
	}

	protected void appendQuickFixes(final IAdvisorInfo problem, StringBuffer buffer) {
		// Fixes go into a separate buffer first, so the title is written only when there is at
		// least one resolution or an overrule link.
		StringBuffer fixesBuffer = new StringBuffer();
		IAdvisorProblemResolution[] resolutions = AdvisorProblemResolutionManager.getDefault().getResolutions(problem);
		if (resolutions.length > 0) {
			for (int i = 0; i < resolutions.length; i++) {
				fixesBuffer.append("<br>"); //$NON-NLS-1$
				appendImageURL("com.ibm.team.process.ide.ui", "icons/copied/elcl16/smartmode_co.gif", fixesBuffer);		 //$NON-NLS-1$ //$NON-NLS-2$
				final IAdvisorProblemResolution resolution = resolutions[i];
				String description = resolution.getDescription();
				// A null or empty description falls back to a default tooltip message.
				if (description == null || description.length() == 0)
					description = Messages.AdviceElementDetailProvider_2;
				appendHyperlink(resolution.getLabel(), description, fixesBuffer, 
					new Runnable() {
						public void run() {
							// The resolution runs in a background Job named after its label, not
							// inside the click handler. The job returns OK whatever the resolution
							// does.
							Job job = new Job(resolution.getLabel()) {
								protected IStatus run(IProgressMonitor monitor) {
									resolution.run(problem, monitor);
									return Status.OK_STATUS;
								}
							};
							job.schedule();
						}
					});
			}
		}

		// The overrule fix is checked even when no resolutions exist, so it alone can make the
		// solutions section appear.
		appendOverruleQuickFix(problem, fixesBuffer);

		if (fixesBuffer.length() > 0) {
			String solutionsTitle = Messages.AdviceElementDetailProvider_4; 
			buffer.append("<br><br><b><font color=\"").append(getTitleFontColor()).append(NLS.bind("\">{0}</font></b>", solutionsTitle)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			buffer.append(fixesBuffer);
		}
	}

	private void appendOverruleQuickFix(final IAdvisorInfo problem, StringBuffer buffer) {
		IProcessReport report = problem.getProcessReport();
		// Only participant reports can be overruled; for any other report nothing is added.
		if (!(report instanceof IParticipantReport))
			return;

		final IParticipantReport advisorReport = (IParticipantReport)report;
		// The link is offered only when the report allows overruling and no overrule has been
		// requested yet.
		if (!advisorReport.isRequestOverrule() && (advisorReport.isOverrulable())) {
			buffer.append("<br>"); //$NON-NLS-1$
			appendImageURL("com.ibm.team.process.ide.ui", "icons/elcl16/overruled.gif", buffer); //$NON-NLS-1$ //$NON-NLS-2$
			String label = NLS.bind(Messages.AdviceElementDetailProvider_5, advisorReport.getName());
			appendHyperlink(label, Messages.AdviceElementDetailProvider_6, buffer,
				new Runnable() {
					// Clicking marks the report as requesting an overrule through the operation
					// advice manager.
					public void run() {
						((OperationAdviceManager)ProcessClient.getOperationAdviceManager()).setRequestOverrule(advisorReport, true);
					}
				});
		}
	}

	protected void appendImageURL(String bundleId, String imagePath, StringBuffer buffer) {
		// When the bundle entry cannot be resolved, the IOException is logged and no img tag is
		// written; the rest of the HTML is unaffected.
		String img = getResourceURL(bundleId, imagePath);
		if (img != null) {
			buffer.append("<img src=\"").append(img).append("\">"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
	}
	
	protected void appendHyperlink(String linkText, String tooltipText, StringBuffer buffer, Runnable hyperlinkRunnable) {
		fHyperlinkRunnables.add(hyperlinkRunnable);
		String idString = Integer.toString(fNextURLIndex++);
		
		buffer.append("<a href=\""); //$NON-NLS-1$
		buffer.append(PROTOCOL_RUN).append(idString).append(LINK_SUFFIX).append('\"');
		if (tooltipText != null) {
			buffer.append("title=\"").append(tooltipText).append('\"'); //$NON-NLS-1$
		}
		buffer.append('>').append(linkText).append("</a>"); //$NON-NLS-1$
	}
	
	
	/*
	 * @see org.eclipse.swt.browser.LocationListener#changing(org.eclipse.swt.browser.LocationEvent)
	 */
	public void changing(LocationEvent event) {
		String location = event.location;
		// Any location containing the run scheme is handled here and its navigation is cancelled
		// with doit=false, so the browser never tries to load the custom URL. Other locations
		// navigate normally.
		if (location.indexOf(PROTOCOL_RUN) != -1) {
			handleRunnableHyperlink(event, location);
			event.doit= false;
		}
	}
	
	/*
	 * @see org.eclipse.swt.browser.LocationListener#changed(org.eclipse.swt.browser.LocationEvent)
	 */
	public void changed(LocationEvent event) {
	}	
	
	/**
	 * Parses the id between the scheme and the suffix and runs the Runnable at that index. A
	 * location without the suffix yields a null id, which parseInt rejects; the exception is
	 * logged, index stays -1 and nothing runs. An id at or beyond the list size is ignored as
	 * well.
	 */
	public void handleRunnableHyperlink(LocationEvent event, String location) {
		String id= getLinkBody(event, location, PROTOCOL_RUN);
		int index= -1;
		try {
			index= Integer.parseInt(id);
		} catch (NumberFormatException e) {
			ProcessIdeUIPlugin.getDefault().log(e);
		}
		if (index > -1 && fHyperlinkRunnables.size() > index) {
			Runnable runnable= (Runnable)fHyperlinkRunnables.get(index);
			if (runnable != null) {
				runnable.run();
			}
		}
	}

	private String getLinkBody(LocationEvent event, String location, String protocol) {
		int startIndex= location.indexOf(protocol);
		int endIndex= location.indexOf(LINK_SUFFIX);
		if (startIndex != -1 && endIndex != -1) {
			return location.substring(startIndex + protocol.length(), endIndex);
		}
		return null;
	}

	protected String getSeverityFontColor(int severity) {
		// Error and warning each get their own color; info and every other severity share one
		// value.
		switch (severity) {
		case IStatus.ERROR:
			return "#a22529";
		case IStatus.WARNING:
			return "#848d16";
		case IStatus.INFO:
			return "#000000";
		default:
			return "#000000";
		}
	}

	protected String getTitleFontColor() {
		return "#666666";
	}

	/**
	 * Only participant reports can carry an overruled state; other reports pass false together
	 * with their severity.
	 */
	protected void appendBodyAndTableStart(StringBuffer buffer, IProcessReport report) {
		boolean overruled = false;
		if (report instanceof IParticipantReport) {
			overruled = ((IParticipantReport)report).wasOverruled();
		}
		appendBodyAndTableStart(buffer, report.getSeverity(), overruled);
	}

	protected void appendBodyAndTableStart(StringBuffer buffer, int severity) {
		appendBodyAndTableStart(buffer, severity, false);
	}

	/**
	 * Turns plain text into XML text through XMLString so it can be embedded in the HTML.
	 */
	protected String convertToHtml(String exception) {
		return XMLString.createFromPlainText(exception).getXMLText();
	}
	
	protected void appendReportState(IProcessReport report, StringBuffer buffer) {
		String stateTitle = Messages.AdviceElementDetailProvider_7;
		buffer.append("<b><font color=\"").append(getTitleFontColor()).append(NLS.bind("\">{0}</font></b><br>",stateTitle)); 		 //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		String name = report.getName();
		// The counts choose the message only for complete reports of error severity. Other
		// complete reports get one fixed message and incomplete reports another. Example: 2 errors
		// and 1 warning select message 11, filled with the name and 2.
		if (report.isComplete()) {
			if (report.getSeverity() == IStatus.ERROR) {
				int[] errorsAndWarnings = new int[2];
				countErrorsAndWarnings(report, errorsAndWarnings);
				int numErrors = errorsAndWarnings[0];
				int numWarnings = errorsAndWarnings[1];
				// An error-severity report can still count zero errors in its infos; then the
				// message depends only on the warnings.
				if (numErrors > 0) {
					if (numErrors == 1) {
						if (numWarnings == 1) {
							buffer.append(NLS.bind(Messages.AdviceElementDetailProvider_8, name));
						}
						else if (numWarnings > 0) {
							buffer.append(NLS.bind(Messages.AdviceElementDetailProvider_9, name, Integer.valueOf(numWarnings)));
						}
						else {
							buffer.append(NLS.bind(Messages.AdviceElementDetailProvider_10, name));
						}
					}
					else {
						if (numWarnings == 1) {
							buffer.append(NLS.bind(Messages.AdviceElementDetailProvider_11, name, Integer.valueOf(numErrors)));
						}
						else if (numWarnings > 0) {
							buffer.append(NLS.bind(Messages.AdviceElementDetailProvider_12, new Object[] {name, Integer.valueOf(numErrors), Integer.valueOf(numWarnings)} ));
						}
						else {
							buffer.append(NLS.bind(Messages.AdviceElementDetailProvider_13, name, Integer.valueOf(numErrors)));
						}
					}
				}
				else {
					if (numWarnings == 1) {
						buffer.append(NLS.bind(Messages.AdviceElementDetailProvider_14, name));
					}
					else if (numWarnings > 0) {
						buffer.append(NLS.bind(Messages.AdviceElementDetailProvider_15, name, Integer.valueOf(numWarnings)));
					}
					else {
						buffer.append(NLS.bind(Messages.AdviceElementDetailProvider_16, name));
					}
				}
			}
			else {
				buffer.append(NLS.bind(Messages.AdviceElementDetailProvider_17, name));
			}
		}
		else {
			buffer.append(NLS.bind(Messages.AdviceElementDetailProvider_18, name));
		}
	}

	/**
	 * Adds to the caller's two-slot array, slot 0 for errors and slot 1 for warnings, and recurses
	 * into nested reports so the totals cover the whole tree. Other severities are not counted.
	 * The array must start at zero.
	 */
	private void countErrorsAndWarnings(IProcessReport report, int[] errorsAndWarnings) {
		IReportInfo[] infos = report.getInfos();
		for (int i = 0; i < infos.length; i++) {
			int severity = infos[i].getSeverity();
			if (severity == IStatus.ERROR) {
				errorsAndWarnings[0]++;
			}
			else if (severity == IStatus.WARNING) {
				errorsAndWarnings[1]++;
			}
		}
		IProcessReport[] nestedReports = report.getNestedReports();
		for (int i = 0; i < nestedReports.length; i++) {
			countErrorsAndWarnings(nestedReports[i], errorsAndWarnings);
		}
	}
	
	/**
	 * Opens a body and a full-width table with one top-aligned cell, both using the computed font
	 * family at 9pt. The body, table, row and cell are all left open for the content that follows.
	 */
	private void appendBodyAndTableStart(StringBuffer buffer, int severity, boolean overruled) {
		buffer.append("<body style=\"font-family: ").append(computeFontFamily()).append("; font-size: 9pt;\">"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		buffer.append("<table width=\"100%\" cellpadding=\"0\" cellspacing=\"0\" " +  //$NON-NLS-1$
				"style=\"font-family: ").append(computeFontFamily()).append("; font-size: 9pt;\"><tr><td valign=\"top\" width=\"100%\">");  //$NON-NLS-1$  //$NON-NLS-2$
	}

	/**
	 * Checks run from specific to general: "times new roman" before "times", "courier new" before
	 * "courier", "fixedsys" before "fixed", and "sans" before "serif". For example, "sans serif"
	 * yields sans-serif. A name that matches nothing falls back to the tahoma list.
	 */
	protected String computeFontFamily() {
		if (fFontName.startsWith("times new roman"))  //$NON-NLS-1$
			return "'times new roman', times, georgia, serif"; //$NON-NLS-1$
		if (fFontName.indexOf("times") != -1) //$NON-NLS-1$
			return "times, 'times new roman', georgia, serif"; //$NON-NLS-1$
		if (fFontName.indexOf( "georgia")!= -1) //$NON-NLS-1$
			return "georgia, times, times new roman, serif"; //$NON-NLS-1$
		if (fFontName.indexOf( "arial")!= -1) //$NON-NLS-1$
			return "arial, helvetica, sans-serif"; //$NON-NLS-1$
		if (fFontName.indexOf( "helvetica")!= -1) //$NON-NLS-1$
			return "helvetica, arial, sans-serif"; //$NON-NLS-1$
		if (fFontName.indexOf( "verdana")!= -1) //$NON-NLS-1$
			return "verdana, sans-serif"; //$NON-NLS-1$
		if (fFontName.indexOf( "lucida sans")!= -1) //$NON-NLS-1$
			return "'lucida sans', lucida, sans-serif"; //$NON-NLS-1$
		if (fFontName.indexOf( "courier new")!= -1) //$NON-NLS-1$
			return "'courier new', courier, fixed, monospace"; //$NON-NLS-1$
		if (fFontName.indexOf( "courier")!= -1) //$NON-NLS-1$
			return "courier, 'courier new', fixed, monospace"; //$NON-NLS-1$
		if (fFontName.indexOf( "fixedsys")!= -1) //$NON-NLS-1$
			return "fixedsys, monospace"; //$NON-NLS-1$
		if (fFontName.indexOf( "fixed")!= -1) //$NON-NLS-1$
			return "fixed, monospace"; //$NON-NLS-1$
		if (fFontName.indexOf( "comic sans")!= -1) //$NON-NLS-1$
			return "'comic sans', cursive"; //$NON-NLS-1$
		if (fFontName.indexOf( "monospace")!= -1) //$NON-NLS-1$
			return "monospace"; //$NON-NLS-1$
		if (fFontName.indexOf( "sans")!= -1) //$NON-NLS-1$
			return "sans-serif"; //$NON-NLS-1$
		if (fFontName.indexOf( "serif")!= -1) //$NON-NLS-1$
			return "serif"; //$NON-NLS-1$
		if (fFontName.indexOf( "cursive")!= -1) //$NON-NLS-1$
			return "cursive"; //$NON-NLS-1$
		if (fFontName.indexOf( "fantasy")!= -1) //$NON-NLS-1$
			return "fantasy"; //$NON-NLS-1$
		return "tahoma, geneva, sans-serif"; //$NON-NLS-1$
	}
	
	/**
	 * Resolves a bundle entry to an external URL string usable in an img tag. An I/O failure is
	 * logged and the method returns null.
	 */
	private String getResourceURL(String bundleId, String path) {
		URL resource = Platform.getBundle(bundleId).getEntry(path);
		try {
			resource = FileLocator.resolve(resource);
			return resource.toExternalForm();
		} catch (IOException e) {
			ProcessIdeUIPlugin.getDefault().log(e);
			return null;
		}
	}

}
