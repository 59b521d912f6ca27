/*
 * Adapts a process area DTO of any subtype T to IProcessArea, building new handles from the DTO's
 * string fields on every call with no caching. The project area, member list, membership test and
 * timeline all derive from those fields, and isMember works on the array that getMembers produces.
 */
package com.ibm.team.apt.web.client.internal.items.process;

import com.ibm.jdojo.util.JSArray;
import com.ibm.team.apt.api.common.IUIItemHandle;
import com.ibm.team.apt.api.common.ItemType;
import com.ibm.team.apt.api.common.UIItemHandle;
import com.ibm.team.apt.api.common.process.IProcessArea;
import com.ibm.team.apt.api.common.process.IProjectArea;
import com.ibm.team.apt.api.common.process.ITimeline;
import com.ibm.team.apt.api.common.repository.IContributor;
import com.ibm.team.apt.web.client.internal.dto.ProcessAreaItemDTO;
import com.ibm.team.apt.web.client.internal.items.UIItem;

public class ProcessArea<T extends ProcessAreaItemDTO> extends UIItem<T> implements IProcessArea {

	public ProcessArea(T source) {
		super(source);
	}
	@Override
	public IUIItemHandle<IProjectArea> getProjectArea() {
		// A project area is its own project area, so its own item id is used; any other area takes
		// its project area from the parent field.
		if(fSource.itemType.equals(ItemType.ProjectArea.getQualifiedName())){
			return UIItemHandle.<IProjectArea>fromHandle(fSource.itemId);
		}else{
			return UIItemHandle.<IProjectArea>fromHandle(fSource.parent);
		}
	}
	
	@Override
	public IUIItemHandle<IContributor>[] getMembers() {
		JSArray<IUIItemHandle<IContributor>> result = new JSArray<IUIItemHandle<IContributor>>();
		String[] members = fSource.members;
		if(members != null){
			for (String member : members) {
				result.push(UIItemHandle.<IContributor>fromHandle(member));
			}
		}
		return result.toArray();
	}
	@Override
	public boolean isMember(IUIItemHandle<IContributor> member) {
		String itemId = member.getItemId();
		// Matches by item id rather than by handle identity, because getMembers creates new handle
		// objects on each call; returns false when there are no members.
		for (IUIItemHandle<IContributor> candidate : getMembers()) {
			if(candidate.getItemId().equals(itemId)){
				return true;
			}
		}
		return false;
	}
	@Override
	public boolean isArchived() {
		return fSource.archived;
	}
	@Override
	public IUIItemHandle<ITimeline> getTimeline() {
		return UIItemHandle.fromHandle(fSource.devLine);
	}
}
