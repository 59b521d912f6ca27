/*
 * Delta for a Document node; getDelta creates it for DOCUMENT_NODE path entries.
 */
package com.ibm.team.rtc.common.scriptengine.environment.browser;

import org.w3c.dom.Document;

public class DocumentDelta extends NodeDelta {
	DocumentDelta(NodeDelta parentDelta, Document node) {
		super(parentDelta, node);
	}
}
