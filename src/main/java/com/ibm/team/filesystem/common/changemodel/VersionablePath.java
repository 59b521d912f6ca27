package com.ibm.team.filesystem.common.changemodel;

import com.ibm.team.filesystem.common.IFileItem;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IFolder;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.dto.IAncestorReport;
import com.ibm.team.scm.common.dto.INameItemPair;
import com.ibm.team.scm.common.internal.util.ItemId;
import com.ibm.team.scm.common.internal.util.SiloedItemId;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * The path of a versionable within its component: the segments from the first known folder down to
 * the item, and the item the path leads to. An absolute path starts at the component's root folder;
 * a resolved path is one whose segments are all known.
 */
public final class VersionablePath {

	private static final VersionablePath NULL_PATH = new VersionablePath(Collections.<VersionablePathSegment>emptyList(),
			SiloedItemId.<IVersionable>getNullItem(ItemId.getNullItemType()), false, false);

	private final List<VersionablePathSegment> segments;
	private final SiloedItemId<IVersionable> itemId;
	private final boolean absolute;
	private final boolean resolved;

	private VersionablePath(List<VersionablePathSegment> segments, SiloedItemId<IVersionable> itemId, boolean absolute, boolean resolved) {
		this.segments = Collections.unmodifiableList(new ArrayList<VersionablePathSegment>(segments));
		this.itemId = itemId;
		this.absolute = absolute;
		this.resolved = resolved;
	}

	public static VersionablePath create(List<VersionablePathSegment> segments, SiloedItemId<IVersionable> itemId, boolean absolute, boolean resolved) {
		return new VersionablePath(segments, itemId, absolute, resolved);
	}

	public static VersionablePath create(VersionablePathSegment[] segments, SiloedItemId<IVersionable> itemId, boolean absolute, boolean resolved) {
		return new VersionablePath(Arrays.asList(segments), itemId, absolute, resolved);
	}

	/**
	 * The absolute, resolved path that the report gives in the given component: a segment for each
	 * versionable below the root folder. The null path if the report has no segments (the
	 * versionable is not in the configuration).
	 */
	public static VersionablePath create(IAncestorReport report, ItemId<IComponent> component) {
		List<INameItemPair> pairs = report.getNameItemPairs();
		if (pairs.isEmpty())
			return NULL_PATH;
		List<VersionablePathSegment> result = new ArrayList<VersionablePathSegment>(pairs.size() - 1);
		for (int i = 1; i < pairs.size(); i++) {
			ItemId<IFolder> parent = ItemId.<IFolder>forItem(pairs.get(i - 1).getItem());
			result.add(VersionablePathSegment.create(parent, pairs.get(i).getName()));
		}
		IVersionableHandle item = pairs.get(pairs.size() - 1).getItem();
		return new VersionablePath(result, SiloedItemId.<IVersionable>create(item, component), true, true);
	}

	/**
	 * The path with no segments that leads to the null item.
	 */
	public static VersionablePath getNullPath() {
		return NULL_PATH;
	}

	/**
	 * A path that knows only the item it leads to.
	 */
	public static VersionablePath getUnresolvedPath(SiloedItemId<IVersionable> itemId) {
		return new VersionablePath(Collections.<VersionablePathSegment>emptyList(), itemId, false, false);
	}

	/**
	 * A path that knows only the item it leads to, in no known component.
	 */
	public static VersionablePath getUnresolvedPath(ItemId<IVersionable> itemId) {
		return getUnresolvedPath(SiloedItemId.create(itemId, ItemId.<IComponent>getNullItem(IComponent.ITEM_TYPE)));
	}

	/**
	 * A path that knows the file's own segment (its folder and name) and nothing above it.
	 */
	public static VersionablePath getUnresolvedPath(IFileItem file, ItemId<IComponent> component) {
		return new VersionablePath(Collections.singletonList(VersionablePathSegment.pathFor(file)),
				SiloedItemId.<IVersionable>create(file, component), false, false);
	}

	public int segmentCount() {
		return segments.size();
	}

	public VersionablePathSegment segment(int index) {
		return segments.get(index);
	}

	/**
	 * The names of the segments, from the first to the last.
	 */
	public String[] getStringSegments() {
		String[] result = new String[segments.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = segments.get(i).getName();
		}
		return result;
	}

	/**
	 * The name of the last segment (the item's own name), or null if the path has no segments.
	 */
	public String getFileName() {
		if (segments.isEmpty())
			return null;
		return segments.get(segments.size() - 1).getName();
	}

	/**
	 * The segment names as a path; absolute if this path is absolute.
	 */
	public IPath toPath() {
		IPath result = absolute ? Path.ROOT : Path.EMPTY;
		for (VersionablePathSegment next : segments) {
			result = result.append(next.getName());
		}
		return result;
	}

	public boolean isAbsolute() {
		return absolute;
	}

	public boolean isResolved() {
		return resolved;
	}

	public SiloedItemId<IVersionable> getSiloedItemId() {
		return itemId;
	}

	public ItemId<IVersionable> getItemId() {
		return itemId.getItemId();
	}

	public ItemId<IComponent> getComponent() {
		return itemId.getComponent();
	}

	/**
	 * The item this path starts from: the folder holding the first segment, or the item itself if
	 * the path has no segments. Appending this path to the root's path gives the item's full path.
	 */
	public SiloedItemId<IVersionable> getSiloedRoot() {
		if (segments.isEmpty())
			return itemId;
		return SiloedItemId.<IVersionable>create(ItemId.<IVersionable>upcast(segments.get(0).getParent()), itemId.getComponent());
	}

	/**
	 * The path of the folder that holds this path's item.
	 */
	public VersionablePath removeLastSegment() {
		if (segments.isEmpty())
			return this;
		VersionablePathSegment last = segments.get(segments.size() - 1);
		SiloedItemId<IVersionable> parent = SiloedItemId.<IVersionable>create(ItemId.<IVersionable>upcast(last.getParent()), itemId.getComponent());
		return new VersionablePath(segments.subList(0, segments.size() - 1), parent, absolute, resolved);
	}

	/**
	 * The path of the folder the given number of levels above this path's item; the null path
	 * if that is more levels than the path has segments.
	 */
	public VersionablePath removeLastSegments(int count) {
		if (count > segments.size())
			return NULL_PATH;
		VersionablePath result = this;
		for (int i = 0; i < count; i++) {
			result = result.removeLastSegment();
		}
		return result;
	}

	/**
	 * This path followed by the given one, which starts at this path's item.
	 */
	public VersionablePath append(VersionablePath relative) {
		List<VersionablePathSegment> joined = new ArrayList<VersionablePathSegment>(segments.size() + relative.segments.size());
		joined.addAll(segments);
		joined.addAll(relative.segments);
		return new VersionablePath(joined, relative.itemId, absolute, resolved && relative.resolved);
	}

	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof VersionablePath))
			return false;
		VersionablePath other = (VersionablePath) obj;
		return absolute == other.absolute && resolved == other.resolved && itemId.equals(other.itemId)
				&& segments.equals(other.segments);
	}

	public int hashCode() {
		int result = segments.hashCode();
		result = 31 * result + itemId.hashCode();
		result = 31 * result + (absolute ? 1 : 0);
		return 31 * result + (resolved ? 1 : 0);
	}

	public String toString() {
		return toPath().toString();
	}
}
