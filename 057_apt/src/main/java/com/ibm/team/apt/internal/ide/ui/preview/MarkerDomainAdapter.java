/*
 * Renders preview HTML, a title and job info for planning markers. The adapter accepts any
 * IMarker, but it writes body content only for MessageMarker, as a table of messages with severity
 * icons, and for LocationMarker, as a location message in a div. Other markers receive only the
 * head stylesheet. The title, and therefore the plain text, exists only for MessageMarker.
 */
package com.ibm.team.apt.internal.ide.ui.preview;

import com.ibm.team.apt.api.ui.essentials.IMarker;
import com.ibm.team.apt.internal.common.IMessage;
import com.ibm.team.apt.internal.common.Severity;
import com.ibm.team.apt.internal.common.util.Html;
import com.ibm.team.apt.internal.common.util.XMLStrings;
import com.ibm.team.apt.internal.ide.ui.ImagePool;
import com.ibm.team.apt.internal.ide.ui.PlanningUIPlugin;
import com.ibm.team.apt.internal.ide.ui.common.LocationMarker;
import com.ibm.team.apt.internal.ide.ui.common.MessageMarker;
import com.ibm.team.jface.JazzResources;
import com.ibm.team.jface.itemview.MarkupUtil;
import com.ibm.team.jface.preview.DomainAdapter;
import com.ibm.team.jface.preview.IDomainAdapter;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.HashMap;
import java.util.List;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.resource.ImageDescriptor;

public class MarkerDomainAdapter extends DomainAdapter {

	/**
	 * This key differs from the one used for load items, so both style blocks can sit in the same
	 * head map.
	 */
	private static final String GENERAL_CSS = "GENERAL_IMARKER_CSS"; //$NON-NLS-1$

	@Override
	protected Object convertToDomainObject(Object object) {
		if (object instanceof IMarker) {
			return object;
		}
		return null;
	}

	@Override
	public void generateContentAsHTML(HashMap head, StringBuffer content, Object input, IDomainAdapter.Info info) {
		if (!(input instanceof IMarker)) {
			return;
		}
		// The style is added only if absent, so repeated renders into one head keep a single
		// block.
		if (!head.containsKey(GENERAL_CSS)) {
			StringBuilder css = new StringBuilder();
			String font = MarkupUtil.getFont();
			css.append("<style type=\"text/css\">table{ ").append(font).append(" }</style>"); //$NON-NLS-1$ //$NON-NLS-2$
			head.put(GENERAL_CSS, css.toString());
		}
		if (input instanceof MessageMarker) {
			MessageMarker marker= (MessageMarker) input;
			List<IMessage> messages= marker.getMessages();
			Html.TABLE.open(content);
			// The header text about multiple markers is written only when there are at least two
			// messages; a single message shows as a bare row.
			if (messages.size() > 1) {
				Html.THEAD.open(content);
				content.append(com.ibm.team.apt.internal.ide.ui.editor.Messages.OutlinePage_MARKER_HOVER_MULTIPLE_MARKERS);
				Html.THEAD.close(content);
			}
			for (IMessage message : messages) {
				Html.TR.open(content);
				ImageDescriptor image= getImage(message);
				Html.TD.open(content, new Html.Attribute("valign", "middle")); //$NON-NLS-1$ //$NON-NLS-2$
				// INFO messages, and any severity getImage does not map, get an empty first cell,
				// which keeps the message text in the second column.
				if (image != null) {
					Html.IMG.open(
							content,
							new Html.Attribute("src", JazzResources.createURL(image).toString()), //$NON-NLS-1$
							new Html.Attribute("border", "0")); //$NON-NLS-1$ //$NON-NLS-2$
				}
				Html.TD.close(content);
				Html.TD.open(content, new Html.Attribute("valign", "middle")); //$NON-NLS-1$ //$NON-NLS-2$
				content.append(message.getMessage());
				Html.TD.close(content);
				Html.TR.close(content);
			}
			Html.TABLE.close(content);
		} else if (input instanceof LocationMarker) {
			String message= null;
			try {
				LocationMarker marker= (LocationMarker) input;
				message= marker.getLocationMessage(new NullProgressMonitor());
				message= message.replace("\n", "<br />"); //$NON-NLS-1$ //$NON-NLS-2$
			} catch (TeamRepositoryException e) {
				message= com.ibm.team.apt.internal.ide.ui.editor.Messages.MarkerDomainAdapter_FAILED_TO_DISPLAY_MARKER;
				PlanningUIPlugin.log(e);
			}
			Html.DIV.open(content);
			content.append(XMLStrings.escape(message));
			Html.DIV.close(content);
		}
	}

	@Override
	public String generateContentAsText(Object input) {
		// The plain text equals the title, so only MessageMarker inputs produce text and all
		// others give null.
		return generateTitle(input);
	}

	@Override
	public String generateTitle(Object input) {
		if (input instanceof MessageMarker) {
			return com.ibm.team.apt.internal.ide.ui.editor.Messages.MarkerDomainAdapter_PROBLEMS_TITLE;
		}
		return null;
	}

	public String generateJobInfo(Object input, IDomainAdapter.Info info) {
		// Hover tooltips get no job label; other previews get the fixed marker job name.
		if (info.isHoverTooltip) {
			return null;
		}
		return com.ibm.team.apt.internal.ide.ui.editor.Messages.MarkerDomainAdapter_JOB_NAME;
	}

	/**
	 * Maps a severity to an icon. INFO has none, WARNING gets the warning icon, and ERROR and
	 * FATAL_ERROR share the error icon. Any other value falls through to null.
	 */
	private ImageDescriptor getImage(IMessage message) {
		switch (message.getSeverity()) {
		case INFO:
			return null;
		case WARNING:
			return ImagePool.WARNING_OBJ;
		case ERROR:
		case FATAL_ERROR:
			return ImagePool.ERROR_OBJ;
		}
		return null;
	}
}
