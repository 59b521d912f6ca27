/*
 * A template proposal that stays valid while the user types only as long as the text from its
 * replace offset to the caret, lower-cased and without one leading "<", is a prefix of the
 * lower-cased template name.
 */
package com.ibm.team.process.internal.ide.ui.settings.assist;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.templates.Template;
import org.eclipse.jface.text.templates.TemplateContext;
import org.eclipse.jface.text.templates.TemplateProposal;
import org.eclipse.swt.graphics.Image;

public class ProcessSourceTemplateProposal extends TemplateProposal {

	public ProcessSourceTemplateProposal(Template template,
			TemplateContext context, IRegion region, Image image, int relevance) {
		super(template, context, region, image, relevance);
	}

	public boolean validate(IDocument document, int offset, DocumentEvent event) {
		try {
			int replaceOffset= getReplaceOffset();
			
			// A caret moved before the replacement start always invalidates the proposal.
			if (offset < replaceOffset)
				return false;
			
			String content=	document.get(replaceOffset, offset - replaceOffset).toLowerCase();
			// skip a leading <
			if (content.length() > 0 && content.charAt(0) == '<')
				content= content.substring(1);
			
			return getTemplate().getName().toLowerCase().startsWith(content);
		} catch (BadLocationException e) {
			return false;
		}
	}

}
