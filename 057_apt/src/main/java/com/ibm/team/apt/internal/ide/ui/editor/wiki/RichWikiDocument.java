package com.ibm.team.apt.internal.ide.ui.editor.wiki;

import com.ibm.team.apt.internal.ide.core.common.StyleSheetResources;
import com.ibm.team.workitem.client.WorkItemWorkingCopy;
import com.ibm.team.workitem.common.internal.wiki.transformer.Transformer;

import java.util.EnumSet;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.forms.FormColors;

/**
 * This class adds support for rich rendering of attachments.
 * It therefore extends the WikiDocument with methods to insert your own local stylesheets and scripts.
 *
 */
public class RichWikiDocument extends WikiDocument {
	/** CSS placeholder for the default font family of the plan note editors */
	private static final String PLAN_EDITOR_FONT_FAMILY= "$planEditorFontFamily$";//$NON-NLS-1$
	/** CSS placeholder for the default font size of the plan note editors */
	private static final String PLAN_EDITOR_FONT_SIZE= "$planEditorFontSize$";//$NON-NLS-1$
	/** CSS placeholder for the default heading color of the plan note editors */
	private static final String PLAN_EDITOR_HEADING_COLOR= "$planEditorHeadingColor$";//$NON-NLS-1$
	/** CSS placeholder for the default keyline color of the plan note editors */
	private static final String PLAN_EDITOR_KEY_LINE_COLOR= "$planEditorKeyLineColor$";//$NON-NLS-1$
	/** A flag to denote whether this platform is MacOS */
	private static final boolean IS_MAC= "carbon".equals(SWT.getPlatform()) || "cocoa".equals(SWT.getPlatform()); //$NON-NLS-1$ //$NON-NLS-2$
	/** Resource location for the default style sheet */
	private static final IPath STYLE_SHEET_LOCATION= new Path("resources/planNotes/");//$NON-NLS-1$

	/**
	 * Get the default styles that are used by the wiki document in the plan note editors.
	 * Such default styles will let the html appear with the same look that the editor's source code viewer uses.
	 *
	 * @param control
	 *            the control showing the document html to get colors and fonts
	 * @return the styles are returned by a string containing CSS
	 */
	public static String defaultStyles(Control control) {
		// The returned CSS has the plan-editor placeholders already replaced.
		StringBuilder css= new StringBuilder();
		css.append(loadDefaultStyle(control));
		return css.toString();
	}

	/**
	 * Get the default script that is used by the document.
	 *
	 * @return A script that is used by default.
	 */
	public static String defaultScripts() {
		// updateImage(element, newSrc)
		// replaceAll(elements, texts)
		return "function replaceAll(id, text){var i= 0;for(i=0; i<id.length; i++){ var n= document.getElementById(id[i]); while (n.hasChildNodes()) { n.removeChild(n.firstChild) }; n.appendChild(document.createTextNode(text[i]));}}\n"
				+ "function updateImage(id, value){document.getElementById(id).src= value;}\n";
	}

	/**
	 * Define the global preferences of the wiki viewers.
	 *
	 * @param control
	 *            of the preview
	 * @return the produced style definitions as a string
	 */
	private static String loadDefaultStyle(Control control) {
		String styleInformation= StyleSheetResources.getStyleSheet(STYLE_SHEET_LOCATION);
		Font font= JFaceResources.getFont("com.ibm.team.apt.ide.ui.iterationPlanEditor.wiki.font"); //$NON-NLS-1$
		Display display= control.getDisplay();
		RGB selectionColor= display.getSystemColor(SWT.COLOR_LIST_SELECTION).getRGB();
		// Keyline color is the selection color blended with white at ratio 30.
		RGB keyLineColor= FormColors.blend(selectionColor, new RGB(255, 255, 255), 30);
		// A black selection color never becomes the heading color. Any other selection color is
		// used only if FormColors.testTwoPrimaryColors(selectionColor, 0, 120) holds.
		boolean useSelectionColor= !selectionColor.equals(display.getSystemColor(SWT.COLOR_WHITE).getRGB()) && selectionColor.equals(display.getSystemColor(SWT.COLOR_BLACK).getRGB()) ? false : FormColors.testTwoPrimaryColors(selectionColor, 0, 120);
		// Otherwise headings use a 50/50 blend of the selection and list foreground colors.
		RGB headingsColor= useSelectionColor ? selectionColor : FormColors.blend(selectionColor, display.getSystemColor(SWT.COLOR_LIST_FOREGROUND).getRGB(), 50);

		StringBuilder buffer= new StringBuilder(styleInformation);
		// Only the first FontData entry is used.
		replace(buffer, PLAN_EDITOR_FONT_FAMILY, font.getFontData()[0].getName());
		// Height unit is px on Mac and pt elsewhere. For example, height 10 gives "10px" or
		// "10pt".
		replace(buffer, PLAN_EDITOR_FONT_SIZE, font.getFontData()[0].getHeight() + (IS_MAC ? "px" : "pt"));//$NON-NLS-1$ //$NON-NLS-2$
		replace(buffer, PLAN_EDITOR_HEADING_COLOR, getColorValue(headingsColor));
		replace(buffer, PLAN_EDITOR_KEY_LINE_COLOR, getColorValue(keyLineColor));
		return buffer.toString();
	}

	private static String getColorValue(RGB color) {
		// Packs RGB into 24 bits, padded to six hex digits. For example, (255,128,0) gives
		// "#ff8000" and (0,0,255) gives "#0000ff".
		return String.format("#%06x", (0x10000 * color.red) + (0x100 * color.green) + color.blue); //$NON-NLS-1$
	}

	/**
	 * Replaces each occurrence of toReplace in buffer with replacement.
	 *
	 * @param buffer StringBuilder where replacement needs to happen
	 * @param toReplace substring that needs to be replaced
	 * @param replacement substring, which replaces toReplace
	 */
	private static void replace(StringBuilder buffer, String toReplace, String replacement) {
		int index= 0;
		int length= toReplace.length();
		// Every occurrence is replaced, not just the first. Each search resumes where the last
		// replacement began.
		while ((index= buffer.indexOf(toReplace, index)) != -1) {
			buffer.replace(index, index + length, replacement);
		}
	}

	/** HTML template with placeholders for style, script and body */
	private final String TEMPLATE= "<html><head><style><!--STYLE--></style><script><!--SCRIPT--></script></head><body><!--BODY--></body></html>";//$NON-NLS-1$
	/** Content for /html/head/script */
	private String fScript= "";//$NON-NLS-1$
	/** Content for /html/head/style */
	private String fStyle= "";//$NON-NLS-1$
	/** Placeholder for the work item, hosting this wiki source whose attachments are resolved */
	private WorkItemWorkingCopy fWorkItem= null;


	public RichWikiDocument(String content, Transformer transformer, EnumSet<Transformer.Option> options) {
		super(content, transformer, options);
	}

	/**
	 * Set the script of this document.
	 *
	 * @param script A script
	 */
	public void setScript(String script) {
		// Null is rejected. The empty default leaves the script tag empty.
		Assert.isNotNull(script);
		this.fScript= script;
	}

	/**
	 * Set the style definitions of this document.
	 *
	 * @param style A style attribute, which is any item of whatever.css
	 */
	public void setStyle(String style) {
		Assert.isNotNull(style);
		this.fStyle= style;
	}

	/**
	 * Get the referenced work item.
	 *
	 * @return the work item, from which this document presents attachments.
	 */
	public WorkItemWorkingCopy getWorkItem() {
		return fWorkItem;
	}

	/**
	 * Mark this document as being part of the given work item.
	 * Presenting attachments of a work item, there needs to be an access to it.
	 *
	 * @param workitem the workitem whose attachments are presented with this document
	 */
	public void setWorkItem(WorkItemWorkingCopy workitem) {
		// May be null; fWorkItem starts out null.
		this.fWorkItem= workitem;
	}

	@Override
	public String transform(int offset, int length, EnumSet<Transformer.Option> options) throws BadLocationException {
		// Placeholders are filled in this order with replace-all. Placeholder text inside fStyle
		// is therefore rewritten by the later SCRIPT or BODY steps.
		String html= TEMPLATE;
		html= html.replace("<!--STYLE-->", fStyle);
		html= html.replace("<!--SCRIPT-->", fScript);
		html= html.replace("<!--BODY-->", super.transform(offset, length, options));
		return html;
	}
}
