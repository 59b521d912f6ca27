/*
 * Renders each versionable match rule as one styled table cell. The text starts with the rule's
 * match text, followed by a parenthesised summary of which kinds of change the rule matches. The
 * match text keeps the default style and the summary is drawn in grey. Two style ranges split the
 * text at the end of the match text.
 */
package com.ibm.team.filesystem.internal.rcp.ui.workitems.deliveradvisor.editors;

import com.ibm.team.filesystem.common.internal.process.config.ProtectFileTypeAdvisorConfig;

import java.util.ArrayList;

import org.eclipse.jface.viewers.StyledCellLabelProvider;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Device;
import org.eclipse.swt.graphics.TextStyle;

public class VersionableMatchRuleLabelProvider extends StyledCellLabelProvider {

	/**
	 * This style sets no attributes, so the match text is drawn with the viewer's normal colours.
	 */
	private final TextStyle STYLE_PATTERN = new TextStyle();
	private final TextStyle STYLE_CHANGES = new TextStyle();

	public VersionableMatchRuleLabelProvider(Device device) {
		// Only the summary style gets a colour; it is a light grey created on the given device.
		STYLE_CHANGES.foreground = new Color(device, 170, 170, 170);
	}

	public void update(ViewerCell cell) {
		ProtectFileTypeAdvisorConfig.VersionableMatchRule rule = (ProtectFileTypeAdvisorConfig.VersionableMatchRule) cell.getElement();
		StringBuilder buf = new StringBuilder(rule.matchText);
		buf.append(" ("); //$NON-NLS-1$
		// When matchAll is set, the individual flags are ignored and only the match-all
		// description is shown.
		if (!rule.matchAll) {
			ArrayList<String> flags = new ArrayList<String>();
			if (rule.matchAddition) {
				flags.add(Messages.VersionableMatchRuleLabelProvider_MATCH_ADD_DESC);
			}
			if (rule.matchDelete) {
				flags.add(Messages.VersionableMatchRuleLabelProvider_MATCH_DEL_DESC);
			}
			if (rule.matchModify) {
				flags.add(Messages.VersionableMatchRuleLabelProvider_MATCH_CONTENT_CHANGE_DESC);
			}
			if (rule.matchRename) {
				flags.add(Messages.VersionableMatchRuleLabelProvider_MATCH_FILE_RENAME_DESC);
			}
			if (rule.matchMove) {
				flags.add(Messages.VersionableMatchRuleLabelProvider_MATCH_FILE_MOVE_DESC);
			}
			// The flags are joined with ", " and no trailing separator; if no flag is set, the
			// parentheses stay empty, as in "*.jar ()".
			if (flags.size() >= 1) {
				buf.append(flags.get(0));
			}
			for (int i=1; i < flags.size(); i++) {
				buf.append(", ");                                                  //$NON-NLS-1$
				buf.append(flags.get(i));                                          
			}
		} else {
			buf.append(Messages.VersionableMatchRuleLabelProvider_MATCH_ALL_DESCRIPTION); 
		}
		buf.append(")"); //$NON-NLS-1$
		// The two ranges cover the whole text with no gap: for a 5-character match text and a
		// 20-character buffer, range 0 is [0,5) and range 1 starts at 5 with length 15, which
		// includes the " (" prefix and the ")".
		final StyleRange[] style = new StyleRange[] { new StyleRange(STYLE_PATTERN), new StyleRange(STYLE_CHANGES) };
		style[0].start = 0;
		style[0].length = rule.matchText.length();
		style[1].start = rule.matchText.length();
		style[1].length = buf.length() - rule.matchText.length();
		cell.setStyleRanges(style);
		cell.setText(buf.toString());
	}

}
