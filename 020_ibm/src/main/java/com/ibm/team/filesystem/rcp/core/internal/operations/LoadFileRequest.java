/*
 * Pairs a file item and its repository with the versionable path the file is loaded to, plus an
 * optional location. Three factories build requests: from a path directly, from a location, or
 * from a file and component through an unresolved path. The location factory gives an empty path
 * whose root is the file itself. resolvePaths gathers every request's path and resolves them in
 * one batch through FilesystemUtil. It returns new requests that carry the resolved paths.
 */
package com.ibm.team.filesystem.rcp.core.internal.operations;

import com.ibm.team.filesystem.client.ILocation;
import com.ibm.team.filesystem.common.IFileItem;
import com.ibm.team.filesystem.common.changemodel.IPathResolver;
import com.ibm.team.filesystem.common.changemodel.VersionablePath;
import com.ibm.team.filesystem.common.changemodel.VersionablePathSegment;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.internal.util.ItemId;
import com.ibm.team.scm.common.internal.util.SiloedItemId;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

/**
 * This class represents the file that is being loaded from where. For files that were added to a
 * workspace, the input path will be relative to the component, while the VersionablePath will be
 * absolute
 * 
 * A request can be for a file from the resource model, or we can load content for a random file
 * 
 */
public class LoadFileRequest {

	private VersionablePath path;
	private IFileItem file;
	private ITeamRepository repo;
	private ILocation location;

	private LoadFileRequest(VersionablePath path, IFileItem file, ITeamRepository repo) {
		// Any file passed in must carry a state id, or the constructor throws. A null file passes
		// this check.
		if (file != null && !file.hasStateId()) {
			throw new IllegalArgumentException();
		}
		this.path = path;
		this.file = file;
		this.repo = repo;
	}

	public static LoadFileRequest create(VersionablePath path, IFileItem file, ITeamRepository repo) {
		return new LoadFileRequest(path, file, repo);
	}

	public static LoadFileRequest create(ILocation path, IFileItem file, ITeamRepository repo) {
		// The siloed root pairs the file's own item id with the null component item id, so the
		// path refers to the file alone and not to any component.
		SiloedItemId<IVersionable> itemId = SiloedItemId.create(ItemId.forItem(file), ItemId
				.getNullItem(IComponent.ITEM_TYPE));

		// The path has an empty segment array and both boolean flags false, so it has no parent
		// chain.
		LoadFileRequest request = LoadFileRequest.create(VersionablePath.create(new VersionablePathSegment[0], itemId,
				false, false), file, repo);

		request.setLocation(path);

		return request;
	}

	public static LoadFileRequest create(IFileItem file, ItemId<IComponent> component, ITeamRepository repo) {
		return create(VersionablePath.getUnresolvedPath(file, component), file, repo);
	}

	public VersionablePath getPath() {
		return path;
	}

	public IFileItem getFile() {
		return file;
	}

	public ITeamRepository getRepo() {
		return repo;
	}

	private static Collection<VersionablePath> getPaths(Collection<LoadFileRequest> requestedFiles) {
		List<VersionablePath> result = new ArrayList<VersionablePath>();
		for (LoadFileRequest next : requestedFiles) {
			result.add(next.getPath());
		}
		return result;
	}

	public static List<LoadFileRequest> resolvePaths(Collection<LoadFileRequest> requestedFiles,
			IPathResolver pathResolver, IProgressMonitor monitor) throws TeamRepositoryException {
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		// Resolution uses 20 of the 100 progress ticks. The returned map is keyed by each original
		// path, and paths that were already resolved map to themselves, so every request's path
		// can be looked up below.
		Map<VersionablePath, VersionablePath> resolvedPaths = FilesystemUtil.resolvePaths(pathResolver,
				getPaths(requestedFiles), progress.newChild(20));
		List<LoadFileRequest> result = new ArrayList<LoadFileRequest>();
		for (LoadFileRequest next : requestedFiles) {
			VersionablePath resolved = resolvedPaths.get(next.getPath());
			// A new request is built for each entry instead of changing next, so the caller's
			// collection keeps its original paths.
			result.add(new LoadFileRequest(resolved, next.getFile(), next.getRepo()));
		}
		return result;
	}

	public void setLocation(ILocation location) {
		this.location = location;
	}

	public ILocation getLocation() {
		return location;
	}

}
