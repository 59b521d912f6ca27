package com.ibm.team.apt.internal.ide.ui.editor;

import com.ibm.team.apt.internal.client.wiki.ResolvedWikiPage;
import com.ibm.team.apt.internal.common.util.Html;
import com.ibm.team.apt.internal.ide.core.common.StyleSheetResources;
import com.ibm.team.apt.internal.ide.ui.editor.wiki.WikiDocument;
import com.ibm.team.workitem.common.internal.wiki.transformer.Transformer;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocumentListener;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.forms.FormColors;

/**
 * This an advanced wiki document that applies a more customized look 
 * to pages. The document makes use of a style sheet from the resources 
 * and also makes use of the Workbench theme colors and fonts.
 */
public class StyledWikiDocument extends WikiDocument {
	
	public static final Html.Attribute INIT_ATTR= 
		new Html.Attribute("onload", "initPage()"); //$NON-NLS-1$ //$NON-NLS-2$
	
	private static final String PLAN_EDITOR_FONT_FAMILY= "$planEditorFontFamily$"; //$NON-NLS-1$
	private static final String PLAN_EDITOR_FONT_SIZE= "$planEditorFontSize$"; //$NON-NLS-1$
	private static final String PLAN_EDITOR_HEADING_COLOR= "$planEditorHeadingColor$"; //$NON-NLS-1$
	private static final String PLAN_EDITOR_KEY_LINE_COLOR= "$planEditorKeyLineColor$"; //$NON-NLS-1$
	
	private static final String PAGE_NAME= "${PAGE_NAME}"; //$NON-NLS-1$
	private static final String PAGE_CONTENT= "${PAGE_CONTENT}"; //$NON-NLS-1$
	private static final String PAGE_STYLE= "${PAGE_STYLE}"; //$NON-NLS-1$
	
	/**
	 * On Mac platforms the font height is written in px, elsewhere in pt.
	 */
	private final boolean IS_MAC= "carbon".equals(SWT.getPlatform()) || "cocoa".equals(SWT.getPlatform()); //$NON-NLS-1$ //$NON-NLS-2$
	private final IPath STYLE_SHEET_LOCATION= new Path("resources/planNotes/"); //$NON-NLS-1$

	private StringBuilder fPageTemplate;
	private final ResolvedWikiPage fPage;
	private boolean fIgnoreChanges= false;
	
	public StyledWikiDocument(ResolvedWikiPage page, Transformer transformer) {
		super(page.getContent2(), transformer, page.isAllowsEmbeddedHtml() ? Transformer.ALL_OPTIONS : Transformer.SAFE_OPTIONS);
		
		fPageTemplate= new StringBuilder();
		fPage= page;
		initPageTemplate();
		
		// Any document change outside internalSet marks the wiki page as dirty.
		addDocumentListener(new IDocumentListener() {
			public void documentChanged(DocumentEvent event) {
				if (!fIgnoreChanges) {
					fPage.markAsDirty();
				}
			}

			public void documentAboutToBeChanged(DocumentEvent event) {
				// nothing to do
			}
		});
	}
	
	public ResolvedWikiPage getPage() {
		return fPage;
	}
	
	@Override
	protected void internalSet(String content) {
		// Suppresses the dirty marking while content is set programmatically, so only user edits
		// mark the page dirty.
		fIgnoreChanges= true;
		set(content);
		fIgnoreChanges= false;
	}
	
	private void initPageTemplate() {
		Html.HTML.open(fPageTemplate);
		Html.HEAD.open(fPageTemplate);
		{
			Html.TITLE.open(fPageTemplate);
			Html.append(fPageTemplate, PAGE_NAME);
			Html.TITLE.close(fPageTemplate);
			Html.META.open(fPageTemplate, 
					new Html.Attribute("http-equiv", "content-type"), //$NON-NLS-1$ //$NON-NLS-2$
					new Html.Attribute("content", "text/html; charset=UTF-8") //$NON-NLS-1$ //$NON-NLS-2$
			);
			Html.META.close(fPageTemplate);

			Html.STYLE.open(fPageTemplate, 
					new Html.Attribute("type", "text/css"), //$NON-NLS-1$ //$NON-NLS-2$
					new Html.Attribute("media", "all") //$NON-NLS-1$ //$NON-NLS-2$
			);
			// Styles added here sit before the theme stylesheet. replaceVariables only runs on the
			// stylesheet resource, so theme variables in these styles stay unreplaced.
			insertSyles(fPageTemplate);
			Html.append(fPageTemplate, PAGE_STYLE);
			Html.STYLE.close(fPageTemplate);

			Html.SCRIPT.open(fPageTemplate, 
					new Html.Attribute("type", "text/javascript") //$NON-NLS-1$ //$NON-NLS-2$
			);
			insertScripts(fPageTemplate);
			// id and text are parallel arrays. Each element with id[i] has its children replaced
			// by a single text node holding text[i].
			Html.append(fPageTemplate, "function replaceAll(id, text){var i= 0;for(i=0; i<id.length; i++){ var n= document.getElementById(id[i]); while (n.hasChildNodes()) { n.removeChild(n.firstChild) }; n.appendChild(document.createTextNode(text[i]));}}\n"); //$NON-NLS-1$
			Html.append(fPageTemplate, "function updateImage(id, value){document.getElementById(id).src= value;}\n"); //$NON-NLS-1$
			Html.SCRIPT.close(fPageTemplate);
		}
		Html.HEAD.close(fPageTemplate);

		Html.BODY.open(fPageTemplate, INIT_ATTR);
		Html.append(fPageTemplate, PAGE_CONTENT);
		Html.BODY.close(fPageTemplate);

		Html.HTML.close(fPageTemplate);
	}

	/**
	 * Override this method to add additional style information
	 * to the page. The style information must not use theme
	 * variables as these are not replaced.
	 * 
	 * @param styleSheet page style sheet
	 */
	protected void insertSyles(StringBuilder styleSheet) {
		// does nothing by default
	}
	
	/**
	 * Override this method to add additional scripts
	 * to the page.
	 * 
	 * @param scripts page scripts
	 */
	protected void insertScripts(StringBuilder scripts) {
		// does nothing by default
	}

	/**
	 * Returns the style document with the given body content. 
	 * 
	 * @param body content of the body tag
	 * @return the style document with the given body content
	 */
	public String getStyledDocument(String body) {
		// Works on a copy so that the template keeps its placeholders for later calls.
		StringBuilder doc= new StringBuilder(fPageTemplate.toString());
		replace(doc, PAGE_NAME, getPage().getWikiName());
		replace(doc, PAGE_STYLE, replaceVariables(StyleSheetResources.getStyleSheet(STYLE_SHEET_LOCATION)));
		// The body goes in last, so text inside it is never searched for the other placeholders.
		replace(doc, PAGE_CONTENT, body);
		return doc.toString();
	}
	
	/**
	 * Replace theme specific color and font variables in the style
	 * sheet with the corresponding values. 
	 * 
	 * @param styleSheetSpec the style sheet specification
	 * @return the style sheet with all theme variables replaced
	 */
	private String replaceVariables(String styleSheetSpec) {
		Font font= JFaceResources.getFont("com.ibm.team.apt.ide.ui.iterationPlanEditor.wiki.font"); //$NON-NLS-1$
		
		Display display= Display.getDefault();
		final RGB selectionColor= display.getSystemColor(SWT.COLOR_LIST_SELECTION).getRGB();

		// The key line is the selection color blended with white, weighted at 30.
		RGB keyLineColor= FormColors.blend(selectionColor, new RGB(255, 255, 255), 30);
		
		// Use the selection color for the table headings if it is suitable,
		// otherwise blend the selection color with the list foreground color
		boolean isNatural= (selectionColor.equals(display.getSystemColor(SWT.COLOR_WHITE).getRGB()) ||
				!selectionColor.equals(display.getSystemColor(SWT.COLOR_BLACK).getRGB()));
		// The selection color is used for headings as is only if it is not black and
		// FormColors.testTwoPrimaryColors(selectionColor, 0, 120) passes. Otherwise it is blended
		// with the list foreground.
		isNatural= isNatural && FormColors.testTwoPrimaryColors(selectionColor, 0, 120);

		RGB headingsColor= isNatural ? 
				selectionColor : 
				FormColors.blend(selectionColor, display.getSystemColor(SWT.COLOR_LIST_FOREGROUND).getRGB(), 50);
		
		StringBuilder doc= new StringBuilder(styleSheetSpec);
		// Only the first FontData entry of the font is used for both the family name and the size.
		replace(doc, PLAN_EDITOR_FONT_FAMILY, font.getFontData()[0].getName());
		replace(doc, PLAN_EDITOR_FONT_SIZE, new StringBuilder(String.valueOf(font.getFontData()[0].getHeight())).append(IS_MAC ? "px" : "pt").toString()); //$NON-NLS-1$ //$NON-NLS-2$
		replace(doc, PLAN_EDITOR_HEADING_COLOR, getColorValue(headingsColor));
		replace(doc, PLAN_EDITOR_KEY_LINE_COLOR, getColorValue(keyLineColor));

		return doc.toString();
	}
	
	private String getColorValue(RGB c) {
		// Packs the RGB as a six-digit hex color. For example, (255, 128, 0) gives 16711680 +
		// 32768 + 0 = 0xff8000, which is "#ff8000".
		return String.format("#%06x", (Integer)(65536 * c.red + 256 * c.green + c.blue)); //$NON-NLS-1$
	}
	
	private void replace(StringBuilder s, String findStr, String replaceStr) {
		int index= 0;
		int length= findStr.length();
		// Replaces every occurrence. An empty findStr would match at every position.
		while ((index= s.indexOf(findStr, index)) != -1) {
			s.replace(index, index + length, replaceStr);
			// continue after the inserted text so a replacement containing findStr cannot loop forever
			index+= replaceStr.length();
		}
	}
}
