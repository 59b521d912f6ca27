/*
 * Stores per-space configuration context state in a single setting with the id spaceMap, kept as a
 * JSON array in the setting's jsondata field. The static helpers convert between that JSON and
 * ConfigurationContext objects. The instance methods fetch the setting by id and send it back. A
 * caller fetches it, edits the list, writes it back with setConfigurationContexts, then calls
 * updateConfigurationContextSetting.
 */
package com.ibm.team.vvc.sdk.core.clients.internal;

import com.ibm.team.vvc.sdk.IRequestExecutor;
import com.ibm.team.vvc.sdk.core.models.internal.JsonUtils;
import com.ibm.team.vvc.shared.core.models.Setting;

import java.util.Formatter;
import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.type.TypeReference;

public class SettingClient extends AbstractVvcClient<Setting> {
	
	/**
	 * This is the id passed to getById.
	 */
	public static final String CONFIGURATION_CONTEXT_SETTING_NAME = "spaceMap";


	//configuration context state stored per configuration space
	public static class ConfigurationContext {
		
		//the uri of the space this state is for
		public @JsonProperty String spaceUri;
		
		//the change set or baseline that was last used
		public @JsonProperty String currentContextUri;

		//recently used change sets and baselines
		public @JsonProperty List<String> recentlyUsedUris;
		
		//list of uris that are currently expanded
		public @JsonProperty List<String> expandedContextUri;
		
		@Override
		public String toString() {
			// A Formatter built with no destination writes into an internal StringBuilder, which
			// out returns.
			Formatter f = new Formatter();
			f.format("%s spaceUri: %s, currentContextUri: %s, recentlyUsedUris: %s, expandedContextUri: %s", getClass().getSimpleName(), spaceUri, currentContextUri, recentlyUsedUris, expandedContextUri);
			return f.out().toString();
		}
	}
	
	@Override
	public String toString(Setting setting) {
		return String.format("setting %s, id: %s, jsondata: %s",
				this.toStringUri(setting.getUri()), setting.id, setting.jsondata);
	}
	
	public static List<ConfigurationContext> getConfigurationContexts(Setting setting) {
		return JsonUtils.readValue(setting.jsondata, new TypeReference<List<ConfigurationContext>>() {});
	}
	
	public static ConfigurationContext getConfigurationContext(Setting setting, String spaceUri) {
		// The whole JSON is parsed on every call; the first context whose spaceUri equals the
		// argument wins, null means no match, and each stored spaceUri must be non-null because
		// equals is called on it.
		for(ConfigurationContext context : getConfigurationContexts(setting)) {
			if(context.spaceUri.equals(spaceUri)) {
				return context;
			}
		}
		return null;
	}
	
	public static void setConfigurationContexts(Setting setting, List<ConfigurationContext> contexts) {
		// This replaces jsondata wholesale and changes only the local object; nothing reaches the
		// server until updateConfigurationContextSetting runs.
		setting.jsondata = JsonUtils.writeValue(contexts);
	}
	
	public SettingClient(IRequestExecutor executor) {
		super(executor, Setting.class);
	}
	
	public Setting getConfigurationContextSetting() {
		return this.getById(SettingClient.CONFIGURATION_CONTEXT_SETTING_NAME);
	}
	
	public void updateConfigurationContextSetting(Setting setting) {
		// The path repeats the constant's value literally, so the two must be changed together.
		this.update("settings/spaceMap", true, setting);
	}
}
