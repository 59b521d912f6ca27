/*
 * Turns the pending link changes of a work item into command objects and files them under the
 * "updateLinks" key of a command map. createLinkCommands walks each endpoint delta of a
 * WorkItemReferences, making one "addLink" command per added reference and one "removeLink"
 * command per deleted one. mergeLinkCommands appends those to any commands already stored under
 * that key. Each command records the link type id, the end ("source" or "target") taken from the
 * endpoint, the endpoint display name, and either a URI or an item id.
 */
package com.ibm.team.workitem.web.model.links;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.annotations.Inline;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojo.util.JSMap;
import com.ibm.jdojox.util.ArrayList;
import com.ibm.jdojox.util.IList;
import com.ibm.team.workitem.web.internal.model.links.EndPointDelta;
import com.ibm.team.workitem.web.internal.model.links.WorkItemReferences;
import com.ibm.team.workitem.web.model.links.reference.IItemReference;
import com.ibm.team.workitem.web.model.links.reference.IReference;
import com.ibm.team.workitem.web.model.links.reference.IURIReference;

public class LinkCommands extends DojoObject {
	@Inline("\"updateLinks\"")
	public static final String UPDATE_LINKS= "updateLinks";
	@Inline("\"addLink\"")
	public static final String ADD_COMMAND= "addLink";
	@Inline("\"removeLink\"")
	public static final String REMOVE_COMMAND= "removeLink";
	@Inline("\"updateLink\"")
	public static final String UPDATE_COMMAND= "updateLink";
	@Inline("\"source\"")
	public static final String SOURCE_END= "source";
	@Inline("\"target\"")
	public static final String TARGET_END= "target";

	public static void mergeLinkCommands(WorkItemReferences workItemReferences, JSMap<LinkCommand[]> allCommands) {
		LinkCommand[] linkCommands= createLinkCommands(workItemReferences);
		// With no changes the map is left untouched, so no empty "updateLinks" entry is created.
		if (linkCommands.length == 0) {
			return;
		}

		// Commands already stored under the key are kept and the new ones go after them; the array
		// is put back because it may have been newly created.
		LinkCommand[] updateCommands= allCommands.get(UPDATE_LINKS);
		if (updateCommands == null) {
			updateCommands= JSArrays.create();
		}
		for (LinkCommand cmd : linkCommands) {
			JSArrays.push(updateCommands, cmd, new LinkCommand[0]);
		}
		allCommands.put(UPDATE_LINKS, updateCommands);
	}

	public static LinkCommand[] createLinkCommands(WorkItemReferences workItemReferences) {
		IList<LinkCommand> linkCommands= new ArrayList<LinkCommand>();

		// Order follows the deltas, and within one delta the adds come before the removes: a delta
		// with two added references and one deleted gives [add, add, remove].
		for (EndPointDelta delta : workItemReferences.getDeltas()) {
			IEndPointDescriptor endPoint= delta.getEndPoint();
			for (IReference addedReference : delta.getAddedReferences()) {
				linkCommands.add(createAddCommand(endPoint, addedReference));
			}
			for (IReference removedReference : delta.getDeletedReferences()) {
				linkCommands.add(createRemoveCommand(endPoint, removedReference));
			}
		}

		return linkCommands.toArray();
	}

	/**
	 * Plain data holder for one command; each native setter returns the command, which is how the
	 * builders below chain their calls.
	 */
	public static class LinkCommand {
		public String cmd;

		public String type;

		public String end;

		public String name;

		public String itemId;

		public String comment;

		public String uri;

		public native LinkCommand cmd(String cmd);

		public native LinkCommand type(String type);

		public native LinkCommand end(String end);

		public native LinkCommand name(String name);

		public native LinkCommand itemId(String itemId);

		public native LinkCommand comment(String comment);

		public native LinkCommand uri(String uri);
	}

	/**
	 * Add commands carry the reference's comment; remove commands are built with the same fields
	 * but no comment.
	 */
	private static LinkCommand createAddCommand(IEndPointDescriptor endPoint, IReference addedReference) {
		LinkCommand addCommand= new LinkCommand().cmd(ADD_COMMAND).type(endPoint.getLinkTypeId()).end(endPoint.isSource() ? SOURCE_END : TARGET_END).name(endPoint.getDisplayName()).comment(
				addedReference.getComment());
		// Any reference that does not report itself as a URI reference is cast to IItemReference
		// and sent by the id of the item it points to.
		return addedReference.isURIReference() ? addCommand.uri(((IURIReference) addedReference).getURI()) : addCommand.itemId(((IItemReference) addedReference).getReferencedItem().getItemId());
	}

	private static LinkCommand createRemoveCommand(IEndPointDescriptor endPoint, IReference removedReference) {
		LinkCommand addCommand= new LinkCommand().cmd(REMOVE_COMMAND).type(endPoint.getLinkTypeId()).end(endPoint.isSource() ? SOURCE_END : TARGET_END).name(endPoint.getDisplayName());
		return removedReference.isURIReference() ? addCommand.uri(((IURIReference) removedReference).getURI()) : addCommand.itemId(((IItemReference) removedReference).getReferencedItem().getItemId());
	}
}
