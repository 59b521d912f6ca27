/*
 * Builds the HTML tooltip content for a download contribution node as a one-column table in which
 * each row pairs a bold label with a value. Focus and hover requests both route to the same
 * builder. Whether the node is an external artifact decides the location text and the final row:
 * external artifacts get a link to their URL, while repository files get their size.
 */
package com.ibm.team.build.internal.ui.tooltips.generators;

import com.ibm.team.build.internal.common.helper.ValidationHelper;
import com.ibm.team.build.internal.ui.editors.result.download.DownloadContributionNode;
import com.ibm.team.jface.preview.HTMLGenerator;

import org.eclipse.core.runtime.IProgressMonitor;

public class DownloadContributionHTMLGenerator extends AbstractBuildHTMLGenerator {

	/**
	 * The node read on every render; it is set once in the constructor.
	 */
	DownloadContributionNode fNode;
	
	/**
	 * Constructor.
	 * @param node The item to create HTML content for.
	 */
	public DownloadContributionHTMLGenerator(DownloadContributionNode node) {
		// The node is checked before it is stored, because doCreateControl reads fNode without any
		// null checks.
		ValidationHelper.validateNotNull("node", node); //$NON-NLS-1$

		fNode = node;
	}

	protected void createFocusControl(HTMLGenerator.Composite parent, IProgressMonitor monitor) {
		// Focus and hover produce the same table; only the flag passed to doCreateControl differs.
		doCreateControl(parent, true);
	}

	protected void createHoverControl(HTMLGenerator.Composite composite, IProgressMonitor monitor) {
		doCreateControl(composite, false);
	}

	protected void doCreateControl(HTMLGenerator.Composite parent, boolean focus) {

		// The table has one column, so each new Cell starts its own row.
		CustomTable topTable = new CustomTable(parent, 1);
		topTable.setCSSClass(IHTMLGeneratorFormattingConstants.RESULTS_TABLE_CSS_CLASS);
		topTable.setBorderCSSClass(IHTMLGeneratorFormattingConstants.NO_BORDER_CSS_CLASS);

		Cell topRow = new Cell(topTable);
		// The label suffix contains &nbsp; entities, so it goes through createLabelFromXML, while
		// the node's own values go through createLabel.
		createLabelFromXML(topRow, TooltipsGeneratorsMessages.DownloadContributionNodeHTMLGenerator_FILE_NAME + ":&nbsp;&nbsp;") //$NON-NLS-1$
				.setCSSClass(IHTMLGeneratorFormattingConstants.BOLD_CSS_CLASS);
		createLabel(topRow, fNode.getFileName());
		
		topRow = new Cell(topTable);
		createLabelFromXML(topRow, TooltipsGeneratorsMessages.DownloadContributionNodeHTMLGenerator_DESCRIPTION + ":&nbsp;&nbsp;") //$NON-NLS-1$
				.setCSSClass(IHTMLGeneratorFormattingConstants.BOLD_CSS_CLASS);
		createLabel(topRow, fNode.getNodeName());

		topRow = new Cell(topTable);
		createLabelFromXML(topRow, TooltipsGeneratorsMessages.DownloadContributionNodeHTMLGenerator_LOCATION + ":&nbsp;&nbsp;") //$NON-NLS-1$
				.setCSSClass(IHTMLGeneratorFormattingConstants.BOLD_CSS_CLASS);
		// The same external-artifact check is repeated below, so the location text and the final
		// row always agree.
		if (fNode.isExternalArtifact())
			createLabel(topRow, TooltipsGeneratorsMessages.DownloadContributionNodeHTMLGenerator_EXTERNAL_ARTIFACT);
		else
			createLabel(topRow, TooltipsGeneratorsMessages.DownloadContributionNodeHTMLGenerator_REPOSITORY);

		topRow = new Cell(topTable);
		if (fNode.isExternalArtifact()) {
			createLabelFromXML(topRow, TooltipsGeneratorsMessages.DownloadContributionNodeHTMLGenerator_LINK + ":&nbsp;&nbsp;") //$NON-NLS-1$
					.setCSSClass(IHTMLGeneratorFormattingConstants.BOLD_CSS_CLASS);

			// The URL serves as both the link target and its visible text.
			HTMLGenerator.Link fileLink = new HTMLGenerator.Link(topRow, fNode.getFileURL());
			createLabel(fileLink, fNode.getFileURL());
		}
		else{
			createLabelFromXML(topRow, TooltipsGeneratorsMessages.DownloadContributionNodeHTMLGenerator_SIZE + ":&nbsp;&nbsp;") //$NON-NLS-1$
					.setCSSClass(IHTMLGeneratorFormattingConstants.BOLD_CSS_CLASS);
			// Repository files show their size text in place of a link.
			createLabel(topRow, fNode.getSizeText());
		}

	}
}
