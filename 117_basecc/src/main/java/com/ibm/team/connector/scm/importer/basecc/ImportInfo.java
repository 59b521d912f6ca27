/*
 * Records the progress of a baseline import as a JSON-serializable value. It holds configuration
 * strings naming the component, stream, folder and repository, plus two maps from view tag to
 * baseline location URI. Callers record each created baseline with putBaseline or putNSBaseline,
 * which store the handle's location URI. Later they turn a view tag back into a handle with
 * getBaselineHandle or getNSBaselineHandle through a repository lookup. The whole object is
 * written with serialize and restored with deserialize using Gson, so every non-transient field,
 * including the version numbers, forms the stored format.
 */
package com.ibm.team.connector.scm.importer.basecc;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.ibm.team.connector.scm.client.JzProvider;
import com.ibm.team.connector.scm.client.JzRepoResource;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.scm.common.IBaselineHandle;

import java.io.Reader;
import java.io.Writer;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.wvcm.WvcmException;

import org.eclipse.core.runtime.Assert;

public class ImportInfo {

	/*
	 * Version of the representation of this class.
	 */
	public final int majorVersion;
	public final int minorVersion;

	public final String startTimestamp;
	public final String component;
	public final String baselineDescription;
	public final String folder;
	public final String baselineName;
	public final String repositoryUri;
	public final String stream;

	/**
	 * The key of this Map is the view tag, and the value is the baseline location URI. (null or absent means nothing done yet)
	 */
	public final Map<String, String> importedNSBaselines;
	
	/**
	 * The key of this Map is the view tag, and the value is the baseline location URI. (null or absent means nothing done yet)
	 */
	public final Map<String, String> importedBaselines;

	public final String componentUri;
	public final String streamUri;
	public final Set<String> workspaceUris;

	/**
	 * Both baseline maps are copied into fresh HashMaps, with null becoming an empty map, so later
	 * puts never write into the caller's maps. Gson builds instances without running this
	 * constructor, so deserialized maps are exactly what the JSON held.
	 */
	public ImportInfo(int majorVersion, int minorVersion, String startTimestamp, String component, String baselineDescription,
			String folder, String baselineName, String repositoryUri, String stream, Map<String, String> importedNSBaselines,
			Map<String, String> importedBaselines, String componentUri, String streamUri, Set<String> workspaceUris) {
		this.majorVersion = majorVersion;
		this.minorVersion = minorVersion;
		this.startTimestamp = startTimestamp;
		this.component = component;
		this.baselineDescription = baselineDescription;
		this.folder = folder;
		this.baselineName = baselineName;
		this.repositoryUri = repositoryUri;
		this.stream = stream;
		this.importedNSBaselines = importedNSBaselines != null ? new HashMap<String, String>(importedNSBaselines) : new HashMap<String, String>();
		this.importedBaselines = importedBaselines != null ? new HashMap<String, String>(importedBaselines) : new HashMap<String, String>();
		this.componentUri = componentUri;
		this.streamUri = streamUri;
		this.workspaceUris = workspaceUris;
	}

	public IBaselineHandle getBaselineHandle(String viewTag, ITeamRepository repo) throws WvcmException {
		return getBaselineHandle(viewTag, importedBaselines, repo);
	}

	public IBaselineHandle getNSBaselineHandle(String viewTag, ITeamRepository repo) throws WvcmException {
		return getBaselineHandle(viewTag, importedNSBaselines, repo);
	}

	/**
	 * Returns null when the view tag has no entry, or when the stored URI resolves to an item that
	 * is not a baseline. A malformed URI string is rethrown through JzProvider.wrapException
	 * instead.
	 */
	private static IBaselineHandle getBaselineHandle(String viewTag, Map<String, String> baselines, ITeamRepository repo)
			throws WvcmException {
		IBaselineHandle handle = null;
		String baselineLoc = baselines.get(viewTag);
		if (baselineLoc != null) {
			try {
				IItemHandle itemHandle = JzRepoResource.lookupItemHandle(repo, new URI(baselineLoc));
				if (itemHandle instanceof IBaselineHandle) {
					handle = (IBaselineHandle) itemHandle;
				}
			} catch (URISyntaxException use) {
				throw JzProvider.wrapException(use);
			}
		}
		return handle;
	}

	public void putBaseline(String jzViewTag, IBaselineHandle baselineHandle) throws WvcmException {
		putBaseline(jzViewTag, this.importedBaselines, baselineHandle);
	}

	public void putNSBaseline(String jzViewTag, IBaselineHandle baselineHandle) throws WvcmException {
		putBaseline(jzViewTag, this.importedNSBaselines, baselineHandle);
	}

	/**
	 * Stores the handle's current location URI string rather than the handle itself, so the entry
	 * survives serialization. A second put for the same view tag replaces the earlier location.
	 */
	private static void putBaseline(String jzViewTag, Map<String, String> baselines, IBaselineHandle baselineHandle) {
		baselines.put(jzViewTag, JzRepoResource.getCurrentItemLocationUriString(baselineHandle));
	}
	
	public void serialize(Writer w) {
		Gson g = new GsonBuilder().setPrettyPrinting().create();
		g.toJson(this, w);
	}

	public static ImportInfo deserialize(Reader r) {
		final Gson g = new GsonBuilder().setPrettyPrinting().create();
		ImportInfo result = g.fromJson(r, ImportInfo.class);
		// Gson returns null for an empty input, so this assertion turns that case into a failure
		// here rather than a later null dereference.
		Assert.isNotNull(result, "deserialize failed to produce a non-null ImportInfo object");
		return result;
	}

	public static ImportInfo deserialize(String s) {
		final Gson g = new GsonBuilder().setPrettyPrinting().create();
		ImportInfo result = g.fromJson(s, ImportInfo.class);
		Assert.isNotNull(result, "deserialize failed to produce a non-null ImportInfo object");
		return result;
	}
}
