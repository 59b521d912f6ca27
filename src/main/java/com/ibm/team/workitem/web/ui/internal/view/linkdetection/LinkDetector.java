/*
 * Runs a set of text link detectors over the flattened text of a DOM subtree and rewrites the
 * subtree's autolinks to match. updateLinks builds a LinkDetectorModel and gathers candidates from
 * every registered detector, sorted by start index. It inserts each candidate that does not
 * overlap an earlier one, then calls complete() to drop stale autolinks and reports whether the
 * DOM changed.
 */
package com.ibm.team.workitem.web.ui.internal.view.linkdetection;

import com.ibm.jdojo.dom.Node;
import com.ibm.jdojo.jazz.ajax.Ajax;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.team.workitem.web.mvvm.model.WorkItemWorkingCopy;
import com.ibm.team.workitem.web.ui.internal.LinkDetectionConfig;

public class LinkDetector extends DojoObject {
	private ITextLinkDetector[] _linkDetectors = JSArrays.create();

	public LinkDetector() {
		super();
	}

	public boolean updateLinks(Node root) {
		
		LinkDetectorModel model = new LinkDetectorModel(root);
		String text = model.getText();
		DetectedLink[] linkCandidates = this.getDetectedLinks(text);
		int endIndex = 0;
		for (DetectedLink l : linkCandidates) {
			// Greedy by start position: given candidates at index 0 with length 10 and at index 5
			// with length 8, the second starts before endIndex 10 and is skipped.
			if (l.index >= endIndex) {
				model.insertLink(l);
				endIndex = l.index + l.length;
			}
		}
		model.complete();
		return model.changed();
	}

	private DetectedLink[] getDetectedLinks(String text) {
		DetectedLink[] ret = JSArrays.create();
		for (ITextLinkDetector linkDetector : this._linkDetectors) {
			ret = (DetectedLink[]) JSArrays.concat(ret, linkDetector.detectLinks(text), new DetectedLink[0][]);
		}
		JSArrays.sort(ret, new JSArrays.IComparator<DetectedLink>() {
			public int compare(DetectedLink a, DetectedLink b) {
				return a.index - b.index;
			}
		});
		return ret;
	}

	public void addTextLinkDetector(ITextLinkDetector textLinkDetector) {
		JSArrays.push(this._linkDetectors, textLinkDetector, new ITextLinkDetector[0]);
	}

	public void removeTextLinkDetector(ITextLinkDetector textLinkDetector) {
		int index = JSArrays.indexOf(this._linkDetectors, textLinkDetector);
		if (index >= 0) {
			this._linkDetectors = JSArrays.splice(this._linkDetectors, index, 1);
		}
	}

	/**
	 * The email and URI detectors take no context; the others share one that carries the work
	 * item, the server context root and the configuration.
	 */
	public static LinkDetector create(WorkItemWorkingCopy workItem, LinkDetectionConfig linkDetectionConfig) {

		TextLinkDetectorContext context = new TextLinkDetectorContext()
				.workingCopy(workItem)
				.rootURL(Ajax.contextRoot())
				.config(linkDetectionConfig);

		LinkDetector detector = new LinkDetector();
		
		detector.addTextLinkDetector(new EmailTextLinkDetector());
		detector.addTextLinkDetector(new URITextLinkDetector());
		detector.addTextLinkDetector(new WorkItemTextLinkDetector(context));
		detector.addTextLinkDetector(new AtUserTextLinkDetector(context));
		detector.addTextLinkDetector(new AttachmentTextLinkDetector(context));

		return detector;
	}
}
