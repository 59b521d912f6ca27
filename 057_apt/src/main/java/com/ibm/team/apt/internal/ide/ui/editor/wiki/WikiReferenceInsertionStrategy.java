/*
 * Replaces the text typed for a content-assist reference with a wiki link and returns the offset
 * just after the link. A work item whose type is cached gets a link built from the item and its
 * type. Any other element gets a URI link, made relative from the item location when the element
 * is an item handle. getDefault hands out one shared instance.
 */
package com.ibm.team.apt.internal.ide.ui.editor.wiki;

import com.ibm.team.apt.internal.client.PlanningClientPlugin;
import com.ibm.team.apt.internal.client.wiki.WikiLinks;
import com.ibm.team.apt.internal.ide.ui.PlanningUIPlugin;
import com.ibm.team.foundation.common.URIReference;
import com.ibm.team.foundation.ide.ui.internal.styledtextviewer.contentassist.ReferenceInsertionStrategy;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.Location;
import com.ibm.team.workitem.client.IWorkItemClient;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemType;

import java.net.URI;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;

public class WikiReferenceInsertionStrategy extends ReferenceInsertionStrategy {
	
	private static ReferenceInsertionStrategy fInstance;

	/**
	 * Creates the instance on the first call and returns that same instance afterwards.
	 */
	public static ReferenceInsertionStrategy getDefault() {
		if (fInstance == null) {
			fInstance = new WikiReferenceInsertionStrategy();
		}
		return fInstance;
	}

	/**
	 * The replacement is the text just before offset. For example, offset 20, replacement "abc"
	 * and a 15-character link replace 17..20 and return 17 + 15 = 32.
	 */
	@Override
	public int insert(URIReference reference, Object element,
			IDocument document, int offset, String replacement)
			throws CoreException {
		try {
			String link;
			if (element instanceof IWorkItem) {
				IWorkItem workItem = (IWorkItem) element;
				IWorkItemType workItemType = getWorkItemType(workItem);
				if (workItemType != null) {
					link = WikiLinks.link(workItem, workItemType);
				} else {
					URI uri = reference.getURI();
					link = WikiLinks.link(uri.toASCIIString(), reference.getName());
				}
			} else {
				URI uri = reference.getURI();
				// For item handles, the reference URI is replaced by a relative URI taken from the
				// item's location.
				if (element instanceof IItemHandle) {
					Location location = Location.itemLocation((IItemHandle) element, null);
					uri = location.toRelativeUri();
				}
				link = WikiLinks.link(uri.toASCIIString(), reference.getName());
			}
			document.replace(offset - replacement.length(), replacement.length(), link);
			return offset - replacement.length() + link.length();
		} catch (BadLocationException e) {
			throw new CoreException(
					new Status(IStatus.ERROR, PlanningUIPlugin.getPluginId(), e.getLocalizedMessage(), e));
		}
	}

	/**
	 * Looks up the type only in the work item client's cache; a null result sends insert to the
	 * URI fallback.
	 */
	private IWorkItemType getWorkItemType(IWorkItem item) {
		IWorkItemClient client = PlanningClientPlugin.getWorkItemClient(item);
		return client.findCachedWorkItemType(item.getProjectArea(), item
				.getWorkItemType());
	}

}
