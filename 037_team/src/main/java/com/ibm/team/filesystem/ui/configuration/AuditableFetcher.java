/*
 * Collects item handles, each with the fetch profile it needs, and fetches their current states
 * from the repository in blocks. It keeps one record per item, held both in an insertion-ordered
 * list used for block positions and in a map keyed by ItemId; adding an item that is already
 * present widens its requested profile instead of adding a duplicate. Fetching one item fetches
 * every unfetched record in its block of positions, grouped by requested profile so that each
 * distinct profile gets one repository call. The record structures are read and changed inside
 * synchronized(this), while the repository calls run outside the lock.
 */
package com.ibm.team.filesystem.ui.configuration;

import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.client.internal.RepoFetcher;
import com.ibm.team.scm.common.internal.util.FetchProfile;
import com.ibm.team.scm.common.internal.util.ItemId;
import com.ibm.team.scm.common.internal.util.NewCollection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

public class AuditableFetcher {
	private ITeamRepository server;

	/**
	 * Per-item state: its position in the list, its handle, the fetched auditable, and the profile
	 * asked for versus the profile actually fetched.
	 */
	private static final class AuditableRec {
		int index;

		ItemId handle = null;
		IAuditable auditable = null; // once fetched

		FetchProfile requestedProfile;
		/**
		 * Starts empty, so a new record has nothing fetched until prefetchRange stores a result.
		 */
		FetchProfile fetchedProfile = FetchProfile.createEmptyProfile();

		public AuditableRec(ItemId toAdd, int index, FetchProfile profile) {
			this.index = index;
			this.handle = toAdd;
			this.requestedProfile = profile;
		}

		public FetchProfile getFetchedProfile() {
			return fetchedProfile;
		}

		public FetchProfile getRequestedProfile() {
			return requestedProfile;
		}

		/**
		 * Merging lets repeated adds accumulate, and the record stops counting as fetched until
		 * the wider profile has been fetched.
		 */
		public void expandProfile(FetchProfile toInclude) {
			this.requestedProfile = this.requestedProfile.merge(toInclude);
		}

		public boolean isFetched() {
			return this.fetchedProfile.contains(this.requestedProfile);
		}

	}

	/**
	 * Records in insertion order; a record's index always equals its position here, which fetch
	 * uses to find the block.
	 */
	private ArrayList auditableHandles = new ArrayList();

	private HashMap mapItemIdOntoRec = new HashMap();

	/**
	 * Block width for fetch: index 130 gives block 130 / 64 = 2, starting at position 128.
	 */
	private int blocksize = 64;

	public AuditableFetcher(ITeamRepository server) {
		super();
		this.server = server;
	}

	/**
	 * A new handle gets index equal to the current size, which keeps the list position and index
	 * in step; a known handle only widens its profile and keeps any auditable already fetched.
	 */
	public void add(ItemId toAdd, FetchProfile profile) {
		synchronized (this) {
			AuditableRec rec = (AuditableRec) this.mapItemIdOntoRec.get(toAdd);
			if (rec == null) {
				rec = new AuditableRec(toAdd, this.auditableHandles.size(), profile);
				this.auditableHandles.add(rec);
				this.mapItemIdOntoRec.put(toAdd, rec);
			} else {
				rec.expandProfile(profile);
			}
		}
	}

	public void add(IAuditableHandle toAdd, FetchProfile profile) {
		add(new ItemId(toAdd), profile);
	}

	public int size() {
		synchronized (this) {
			return this.auditableHandles.size();
		}
	}

	/**
	 * The index must be a valid list position, because ArrayList.get throws otherwise; the handle
	 * is read under the lock and then passed to the handle-based fetch.
	 */
	public IAuditable fetch(int index, FetchProfile profile, IProgressMonitor rep) throws TeamRepositoryException {
		ItemId handle;
		synchronized (this) {
			AuditableRec rec = getRec(index);
			handle = rec.handle;
		}
		return fetch(handle, profile, rep);
	}

	private AuditableRec getRec(ItemId handle) {
		AuditableRec rec = (AuditableRec) this.mapItemIdOntoRec.get(handle);
		return rec;
	}

	private AuditableRec getRec(int index) {
		AuditableRec rec = (AuditableRec) this.auditableHandles.get(index);
		return rec;
	}

	public IAuditable getFetched(IAuditableHandle handle) {
		return getFetched(new ItemId(handle));
	}

	/**
	 * Returns null for an unknown handle or one not yet fetched; the cast to T is unchecked.
	 */
	public <T extends IAuditable> T getFetched(ItemId<T> handle) {
		synchronized (this) {
			AuditableRec rec = getRec(handle);
			if (rec != null) {
				return (T)rec.auditable;
			}
			return null;
		}
	}

	public IAuditable fetch(IAuditableHandle handle, FetchProfile profile, IProgressMonitor mon) throws TeamRepositoryException {
		return fetch(new ItemId(handle), profile, mon);
	}

	public IAuditable fetch(ItemId handle, FetchProfile profile, IProgressMonitor rep) throws TeamRepositoryException {
		AuditableRec rec;
		int blockStart;
		int blockNum;
		synchronized (this) {
			add(handle, profile);
			// Never null here, because add just above registered the handle.
			rec = getRec(handle);

			// The test uses the caller's profile, not the merged requested one, so an earlier,
			// wider fetch satisfies a narrower request without a repository call.
			if (rec.getFetchedProfile().contains(profile)) {
				return rec.auditable;
			}

			blockNum = rec.index / this.blocksize;
			blockStart = blockNum * this.blocksize;
		}

		{
			// Clamps the last block: with 100 records and blockStart 64 the size is min(64, 36) =
			// 36.
			prefetchRange(blockStart, Math.min(this.blocksize, this.auditableHandles.size() - blockStart), rep);
		}

		// Null if the repository result held no entry for this handle.
		return rec.auditable;
	}

	/**
	 * Works in three phases: group the range's unfetched records by profile under the lock, fetch
	 * each group without the lock, then store the results under the lock again.
	 */
	private void prefetchRange(int blockStart, int size, IProgressMonitor monitor) throws TeamRepositoryException {
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		{
			// Group the unfetched records of the range by requested profile, then fetch them.
			java.util.HashMap mapFetchProfileToListOfHandles = new HashMap();
			int count = 0;
			synchronized (this) {
				for (int i = 0; i < size; i++) {
					AuditableRec rec = getRec(blockStart + i);
					if (!rec.isFetched()) {
						List profile = (List) mapFetchProfileToListOfHandles.get(rec.getRequestedProfile());
						if (profile == null) {
							profile = new ArrayList();
							mapFetchProfileToListOfHandles.put(rec.getRequestedProfile(), profile);
						}
						count++;
						profile.add(rec.handle);
					}
				}
				//end synchronized
			}

			Map<ItemId, IItem> fetched = NewCollection.hashMap();
			List allHandles = new ArrayList();
			// Work is counted per handle, so each profile group's child monitor gets as many units
			// as it has handles.
			progress.setWorkRemaining(count);
			{
				for (Iterator iter = mapFetchProfileToListOfHandles.entrySet().iterator(); iter.hasNext();) {
					Map.Entry entry = (Map.Entry) iter.next();
					FetchProfile profile = (FetchProfile) entry.getKey();
					List handles = (List) entry.getValue();
					allHandles.addAll(handles);
					fetched.putAll(RepoFetcher.fetchCurrents(this.server, handles, profile, progress.newChild(handles.size())));
				}
			}
			{
				synchronized (this) {
					for (Iterator iter = mapFetchProfileToListOfHandles.entrySet().iterator(); iter.hasNext();) {
						Map.Entry entry = (Map.Entry) iter.next();
						FetchProfile profile = (FetchProfile) entry.getKey();
						List handles = (List) entry.getValue();
						for (Iterator iterator = handles.iterator(); iterator.hasNext();) {
							ItemId next = (ItemId) iterator.next();
							AuditableRec rec = getRec(next);
							// A record that has meanwhile been filled with a profile covering this
							// one is left alone; otherwise the fetched profile is replaced, not
							// merged.
							if (!rec.getFetchedProfile().contains(profile)) {
								rec.auditable = (IAuditable) fetched.get(next);
								rec.fetchedProfile = profile;
							}
						}

					}
				}
			}
		}

	}

	public void prefetch(IProgressMonitor rep) throws TeamRepositoryException {
		// Fetches every record not yet fully fetched, across all blocks.
		prefetchRange(0, this.auditableHandles.size(), rep);
	}

	public void addAll(List<ItemId> toFetch, FetchProfile profile) {
		for (Iterator iter = toFetch.iterator(); iter.hasNext();) {
			ItemId next = (ItemId) iter.next();
			add(next, profile);
		}
	}

	public void addAll(List<ItemId> list) {
		// Without a profile, the full profile is requested.
		addAll(list, FetchProfile.createFullProfile());
	}

	public void add(IAuditableHandle handle) {
		add(handle, FetchProfile.createFullProfile());
	}

	public void add(ItemId nextItem) {
		add(nextItem, FetchProfile.createFullProfile());
	}
}
