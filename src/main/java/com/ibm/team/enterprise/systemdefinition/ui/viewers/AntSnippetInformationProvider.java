package com.ibm.team.enterprise.systemdefinition.ui.viewers;

import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextHover;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.information.IInformationProvider;

/**
 * Information provider of the Ant snippet viewer that shows what its text hover shows.
 */
public class AntSnippetInformationProvider implements IInformationProvider {

	private final ITextHover fHover;

	public AntSnippetInformationProvider(ITextHover hover) {
		fHover = hover;
	}

	public IRegion getSubject(ITextViewer textViewer, int offset) {
		return fHover.getHoverRegion(textViewer, offset);
	}

	public String getInformation(ITextViewer textViewer, IRegion subject) {
		return fHover.getHoverInfo(textViewer, subject);
	}
}
