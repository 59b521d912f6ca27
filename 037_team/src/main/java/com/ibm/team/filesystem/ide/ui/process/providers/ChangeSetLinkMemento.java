/*
 * Memento for a change-set link: it keeps the change-set ids that ChangeSetLinkDetailHandler.start
 * parses and turns them into handles when asked.
 */
package com.ibm.team.filesystem.ide.ui.process.providers;

import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IChangeSetHandle;

import java.util.ArrayList;
import java.util.List;

class ChangeSetLinkMemento extends AbstractSourceControlLinkMemento {
	List<UUID> uuids;

	public ChangeSetLinkMemento(ChangeSetLinkDetailHandler toRun) {
		super(toRun);
	}

	List<IChangeSetHandle> getChangeSets() {
		// Each call builds one new handle per id, in id order, with no item state attached.
		List<IChangeSetHandle> toReturn = new ArrayList<IChangeSetHandle>(uuids.size());
		for (UUID uuid : uuids) {
			toReturn.add((IChangeSetHandle) IChangeSet.ITEM_TYPE.createItemHandle(uuid, null));
		}
		return toReturn;
	}

}
