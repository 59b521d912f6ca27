package com.ibm.team.repotools.commands.upgrade;

import com.ibm.team.repotools.commands.upgrade.nls.Messages;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Wraps an {@link IUpgradeProgressMonitor} so that information about each step can be recorded and saved
 * to a file at the end of processing.
 *
 */
public class RecordingProgressMonitor implements IUpgradeProgressMonitor {

	/**
	 * The actual progress monitor used to report progress
	 */
	private final IUpgradeProgressMonitor realMonitor;
	/**
	 * The document being constructed and serialized when processing is finished
	 */
	private Document resultsDocument;
	/**
	 * The element that collects information about each step completed out of the plan
	 */
	private Element completedStepsElement = null;
	
	/**
	 * The file to save results to when completed
	 */
	private final File resultsFile;
	
	private static final Log LOGGER = LogFactory.getLog(RecordingProgressMonitor.class);
	
	/**
	 * Create a new progress monitor that wraps the given one.
	 * @param realMonitor the real progress monitor
	 * @param resultsFile the file to write results to at the end of processing
	 */
	public RecordingProgressMonitor(final IUpgradeProgressMonitor realMonitor, File resultsFile) {
		this.realMonitor = realMonitor;
		this.resultsFile = resultsFile;
	}

	
	
	/**
	 * {@inheritDoc}
	 * @see com.ibm.team.repotools.commands.upgrade.IUpgradeProgressMonitor#stepComplete(com.ibm.team.repotools.commands.upgrade.IUpgradeStep)
	 */
	@Override
	public void stepComplete(IUpgradeStep upgradeStep) {
		// completedStepsElement stays null until startRecording succeeds. Steps completed before
		// that, or after a failed start, are not recorded but are still forwarded.
		if (completedStepsElement != null) {
			// add an element describing the step
			Element e = resultsDocument.createElement("step"); //$NON-NLS-1$
			e.setAttribute("name", upgradeStep.getDisplayName()); //$NON-NLS-1$
			e.setAttribute("id", upgradeStep.getId()); //$NON-NLS-1$
			completedStepsElement.appendChild(e);
		}
		// Forwarded in every case, so the real monitor sees each step whether or not recording is
		// on.
		realMonitor.stepComplete(upgradeStep);
	}

	/**
	 * {@inheritDoc}
	 * @see com.ibm.team.repotools.commands.upgrade.IUpgradeProgressMonitor#message(java.lang.String)
	 */
	@Override
	public void message(String messageKey) {
		realMonitor.message(messageKey);
	}
	
	/**
	 * Prepare to record results
	 */
	public void startRecording() {
		// If building the document fails, the error is reported and logged and the upgrade goes on
		// without recording.
		try {
			resultsDocument = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			Element baseElement = resultsDocument.createElement("executionResults"); //$NON-NLS-1$
			resultsDocument.appendChild(baseElement);
			this.completedStepsElement = resultsDocument.createElement("completedSteps"); //$NON-NLS-1$
			baseElement.appendChild(completedStepsElement);
		} catch (Exception ex) {
			String message = Messages.getClientString("RecordingProgressMonitor.errorInitializingResultsDocument");
			message(message);
			LOGGER.debug(message, ex);
		}
	}
	
	/**
	 * Finish recording the results and save them to the results file
	 */
	public void stopRecording() {
		// Nothing is written if startRecording never created a document.
		if (resultsDocument != null) {
			try {
				Transformer t = TransformerFactory.newInstance().newTransformer();
				t.setOutputProperty(OutputKeys.INDENT, "yes"); //$NON-NLS-1$
				// Two-space indentation uses the Xalan-specific output property; a transformer
				// that ignores it keeps its default indentation.
				t.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2"); //$NON-NLS-1$
				// The file is written as UTF-8 and replaces any existing file; try-with-resources
				// closes it even if transform throws.
				try (Writer writer = new OutputStreamWriter(new FileOutputStream(resultsFile), "utf-8")) { //$NON-NLS-1$
					t.transform(new DOMSource(resultsDocument), new StreamResult(writer));
				}
			} catch (Exception e) {
				// Save failures are reported and logged but not rethrown, so the plan's outcome is
				// unaffected.
				String message = Messages.getString("RecordingProgressMonitor.errorSavingResultsDocument"); //$NON-NLS-1$
				message(message);
				LOGGER.error(message, e);;
			}
		}
	}



	@Override
	public int getNumStepsCompleted() {
		return realMonitor.getNumStepsCompleted();
	}



	@Override
	public void setupAboutToStart(String planId, String planName) {
		realMonitor.setupAboutToStart(planId, planName);		
	}



	@Override
	public void setupFinished(int returnCode) {
		if (resultsDocument != null) {
			// Set on the root executionResults element, so a returnCode of 0 gives statusCode="0".
			resultsDocument.getDocumentElement().setAttribute("statusCode", Integer.toString(returnCode)); //$NON-NLS-1$
		}
		realMonitor.setupFinished(returnCode);
	}

	@Override
	public void stepDisabled(IUpgradeStep upgradeStep) {
		realMonitor.stepDisabled(upgradeStep);
	}

	@Override
	public void stepStarted(IUpgradeStep upgradeStep) {
		realMonitor.stepStarted(upgradeStep);
	}

}
