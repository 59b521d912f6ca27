/*
 * Turns the added and removed references of a reference attribute into a list of JSON link update
 * commands, one string per reference. Added references come first as addLink, and removed ones
 * follow as removeLink.
 */
package com.ibm.team.apt.web.client.internal.model.attributes;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.team.apt.api.common.repository.IReference;
import com.ibm.team.apt.api.common.repository.IReferences;

public class WorkItemReferencesMarshaller extends DojoObject {

	private static final String CMD_ADD= "addLink"; //$NON-NLS-1$
	private static final String CMD_REMOVE= "removeLink"; //$NON-NLS-1$
	private static final String END_TARGET= "target"; //$NON-NLS-1$
	private static final String END_SOURCE= "source"; //$NON-NLS-1$
	
	/**
	 * Serialized with dojo.toJson, so each field becomes a property of the command.
	 */
	public static class ParamsUpdateLink {
		public String cmd;
		
		public String type;
		public String end;
		
		// link details
		public String itemId;
		public String uri;
	}
	
	public static String[] toWorkItems(ReferenceAttribute attribute, IReferences references) {
		String[] result= (String[]) JSArrays.create();
		for (IReference reference : references.getAddedReferences()) {
			ParamsUpdateLink param= new ParamsUpdateLink();
			param.cmd= CMD_ADD;
			param.type= attribute.getLinkType();
			// The end names the opposite side of the link: a source attribute produces target, and
			// any other attribute produces source.
			param.end= attribute.isSource() ? END_TARGET : END_SOURCE;
			param.uri= reference.getUri();
			// The uri is always copied, while itemId is set only when the reference has an item
			// handle.
			if (reference.getItemHandle() != null) {
				param.itemId= reference.getItemHandle().getItemId();
			}
			JSArrays.push(result, dojo.toJson(param, false), new String[] {});
		}
		for (IReference reference : references.getRemovedReferences()) {
			ParamsUpdateLink param= new ParamsUpdateLink();
			param.cmd= CMD_REMOVE;
			param.type= attribute.getLinkType();
			param.end= attribute.isSource() ? END_TARGET : END_SOURCE;
			param.uri= reference.getUri();
			if (reference.getItemHandle() != null) {
				param.itemId= reference.getItemHandle().getItemId();
			}
			JSArrays.push(result, dojo.toJson(param, false), new String[] {});
		}
		
		return result;
	}
	
}
