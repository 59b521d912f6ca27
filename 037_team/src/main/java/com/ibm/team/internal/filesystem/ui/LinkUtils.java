/*
 * Static helpers that read the links attached to a change set and turn link targets into display
 * text. The two fetch methods each ask for one link type through the change set's own repository:
 * one resolves item targets into complete items, the other keeps URI targets as they are.
 * reasonsToHtml and reasonsPlainText render a list of references as HTML anchors or as plain
 * comments.
 */
package com.ibm.team.internal.filesystem.ui;

import com.ibm.team.links.common.IItemReference;
import com.ibm.team.links.common.ILink;
import com.ibm.team.links.common.IReference;
import com.ibm.team.links.common.IURIReference;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.client.internal.ClientProviderFactory;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.links.ChangeSetLinks;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

public class LinkUtils {

	public static List<IItem> fetchDisplayReasonsFor(final IChangeSetHandle changeSetHandle,
			IProgressMonitor monitor) throws TeamRepositoryException {
		// The change set's origin is cast to the client repository, which then serves both the
		// link query and the item fetch.
		ITeamRepository repo= (ITeamRepository) changeSetHandle.getOrigin();

		List<ILink> links= ChangeSetLinks.findLinks(new ClientProviderFactory(repo), changeSetHandle,
				new String[] {"com.ibm.team.filesystem.workitems.change_set"}, monitor); //$NON-NLS-1$
		
		List<IItem> reasons = new ArrayList<IItem>();
		List<IItemHandle> reasonHandles= new ArrayList<IItemHandle>();

		// Only item-reference targets are collected; other link targets are skipped.
		for (ILink link : links) {
			IReference target= link.getTargetRef();
			if (target.isItemReference()) {
				reasonHandles.add(((IItemReference)target).getReferencedItem());
				
			}
		}
		
		// All targets are fetched in one call with flag 0; an empty handle list yields whatever
		// the item manager returns for it.
		reasons= repo.itemManager().fetchCompleteItems(reasonHandles, 0, monitor);
		return reasons;
	}

	public static List<IURIReference> fetchDisplayOslcLinksFor(IChangeSetHandle changeSetHandle,
			IProgressMonitor monitor) throws TeamRepositoryException {
		List<IURIReference> result= new ArrayList<IURIReference>();
		ITeamRepository repo= (ITeamRepository) changeSetHandle.getOrigin();

		List<ILink> links= ChangeSetLinks.findLinks(new ClientProviderFactory(repo), changeSetHandle,
				new String[] {"com.ibm.team.filesystem.oslc_cm.change_request.change_set"}, monitor); //$NON-NLS-1$
		
		// Only URI-reference targets are kept, cast and returned unresolved.
		for (ILink link : links) {
			IReference ref= link.getTargetRef();
			if (ref.isURIReference()) {
				result.add((IURIReference) ref);
				
			}
		}
		return result;
	}
	/**
	 * Convert a list of references into an HTML String
	 * @param reasons the references to convert
	 * @return the HTML string
	 */
	public static String reasonsToHtml(List<IReference> reasons){
		// URI and item references both become an anchor holding the escaped URI and comment; any
		// other reference becomes its escaped comment followed by a line break.
		StringBuffer html = new StringBuffer();
		for(IReference reference: reasons){
			if(reference.isURIReference()){
				html.append("<a href=\"");
				html.append(escapeHtml(reference.createURI()));
				html.append("\" />");
				html.append(escapeHtml(reference.getComment()));
				html.append("</a>");
			}
			else if(reference.isItemReference()){
				html.append("<a href=\"");
				html.append(escapeHtml(reference.createURI()));
				html.append("\" />");
				html.append(escapeHtml(reference.getComment()));
				html.append("</a>");
			}
			else {
				html.append(escapeHtml(reference.getComment()) + "<br>"); //$NON-NLS-1$
			}
		}
		return html.toString();
	}

	/**
	 * String.valueOf turns null into "null". Escapes the five characters significant in HTML text
	 * and quoted attributes: a<b&"c" becomes a&lt;b&amp;&quot;c&quot;.
	 */
	private static String escapeHtml(Object value) {
		// The result is sized to the input length and grows for each entity added, for example one
		// '<' becomes four characters.
		String text = String.valueOf(value);
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '<': sb.append("&lt;"); break; //$NON-NLS-1$
			case '>': sb.append("&gt;"); break; //$NON-NLS-1$
			case '&': sb.append("&amp;"); break; //$NON-NLS-1$
			case '"': sb.append("&quot;"); break; //$NON-NLS-1$
			case '\'': sb.append("&#39;"); break; //$NON-NLS-1$
			default: sb.append(c);
			}
		}
		return sb.toString();
	}
	public static String reasonsPlainText(List<IReference> reasons){
		// Comments are joined with no separator, so comments "a" and "b" give "ab"; a null comment
		// is appended by StringBuffer as "null".
		StringBuffer html = new StringBuffer();
		for(IReference reference: reasons){
			if(reference.isURIReference()){
				html.append(reference.getComment());
			}
			else if(reference.isItemReference()){
				html.append(reference.getComment());
			}
			else {
				html.append(reference.getComment()); 
			}
		}
		return html.toString();
	}
}
