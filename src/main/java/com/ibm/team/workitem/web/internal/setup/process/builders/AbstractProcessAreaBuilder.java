/*
 * Base for process area builders that gives each instance its own member and admin change lists,
 * stored as builder values, along with shared keys for name, summary and description.
 */
package com.ibm.team.workitem.web.internal.setup.process.builders;

import com.ibm.jdojo.util.JSArrays;
import com.ibm.team.calm.foundation.web.client.ProcessClient;
import com.ibm.team.workitem.web.internal.setup.builders.AbstractArtifactBuilder;
import com.ibm.team.workitem.web.internal.setup.builders.IArtifactBuilderContext;
import com.ibm.team.workitem.web.internal.setup.builders.ValueKey;

public abstract class AbstractProcessAreaBuilder<T extends ProcessClient.ProcessAreaDTO>
	extends AbstractArtifactBuilder<T> {

	public static class JsonMembers {
		public String[] add;
		public String[] remove;
	}

	/**
	 * Key names use the ProjectAreaBuilder class name as prefix, so every subclass stores these
	 * values under the same names.
	 */
	protected static final ValueKey<String> NAME = new ValueKey<String>(ProjectAreaBuilder.class.getName()+".name");
	protected static final ValueKey<String> SUMMARY = new ValueKey<String>(ProjectAreaBuilder.class.getName()+".summary");
	protected static final ValueKey<String> DESCRIPTION = new ValueKey<String>(ProjectAreaBuilder.class.getName()+".description");
	protected static final ValueKey<JsonMembers> MEMBERS = new ValueKey<JsonMembers>(ProjectAreaBuilder.class.getName()+".member");
	protected static final ValueKey<JsonMembers> ADMINS = new ValueKey<JsonMembers>(ProjectAreaBuilder.class.getName()+".admin");
	
	protected static final String NEW_PROCESS = "new";

	public AbstractProcessAreaBuilder(IArtifactBuilderContext buildContext) {
		super(buildContext);
		// Two separate JsonMembers objects, each with empty add and remove arrays, so both lists
		// start empty and never share storage.
		JsonMembers value = new JsonMembers();
		value.add = JSArrays.create();
		value.remove = JSArrays.create();
		setBuilderValue(MEMBERS, value);
		value = new JsonMembers();
		value.add = JSArrays.create();
		value.remove = JSArrays.create();
		setBuilderValue(ADMINS, value);
	}
	
}
