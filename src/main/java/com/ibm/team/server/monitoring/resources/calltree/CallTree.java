package com.ibm.team.server.monitoring.resources.calltree;

import com.ibm.team.server.monitoring.resources.IActiveResource;
import com.ibm.team.server.monitoring.resources.IFlyweightResourceProperties;
import com.ibm.team.server.monitoring.resources.IResourceVisitor;
import com.ibm.team.server.monitoring.resources.cache.CacheException;
import com.ibm.team.server.monitoring.resources.impl.ResourceFactory;

import java.util.ArrayDeque;
import java.util.Date;

/**
 * Stores each call as a fixed 28-byte record in one flat buffer: id, details pointer and parent id
 * as ints, then start time and duration as longs.
 */
public class CallTree implements ICallTree {

	private static final long serialVersionUID = 1L;
	public static final int RECORD_SIZE = 28;
	private static final int MAX_RECORDS = 200000;
	/**
	 * 28 * 200000 = 5,600,000 bytes, allocated up front for every tree.
	 */
	public static final int DEFAULT_BUFFER_SIZE = RECORD_SIZE * MAX_RECORDS;
	private ByteBuffer bb = null;
	private int objCnt = 0;
	/**
	 * Each entry packs a record's id in the high 32 bits and its byte position in the low 32. The
	 * top entry is the innermost open call.
	 */
	private ArrayDeque<Long> callStack = new ArrayDeque<Long>();

	private String activityId = null;

	// The following offsets are used for the ByteBuffer representation of the
	// calltree
	// These are like offsetof equivalents in C, we will use them
	// to read and write to the corresponding offset for a record.
	private static int ID_OFFSET = 0;
	private static int DETAILS_OFFSET = ID_OFFSET + sizeof(1);
	private static int PARENT_OFFSET = DETAILS_OFFSET + sizeof(1); // aka ref_id
	private static int START_DATE_OFFSET = PARENT_OFFSET + sizeof(1);
	/**
	 * 4 + 4 + 4 + 8 = 20, the byte offset of the duration inside a record.
	 */
	private int DURATION_OFFSET = START_DATE_OFFSET + sizeof((long) 1);
	public static final int NULL_DETAILS_PTR = 0x0;

	// 2^32 - 1
	private static final long RIGHT = 4294967295l;

	public CallTree(String activityId) {
		this.activityId = activityId;
		bb = new ByteBuffer(DEFAULT_BUFFER_SIZE);
	}

	@Override
	public void startCall(IActiveResource resource) {
		int id, position;
		// When the buffer is full, the call is dropped with no record and no stack entry.
		if (hasCapacity()) {
			Long parent = callStack.peek();
			position = bb.position();
			id = writeRecord(resource,
					parent == null ? -1 : getIdFromStackLong(parent));
			callStack.push(storeIdAndIndex(id, position));
		}
	}

	private int getIdFromStackLong(long stackEntry) {
		return (int) (stackEntry >> 32);
	}

	public int getPositionFromStackLong(long stackEntry) {
		return (int) (stackEntry & RIGHT);
	}

	/**
	 * Calculates whether there is room left in the byte buffer for another call
	 * record. Buffer full check.
	 * 
	 * @return true if there is capacity for another record, false otherwise
	 */
	private boolean hasCapacity() {
		int length = bb.capacity();
		int fill = bb.position();
		if (length - fill >= RECORD_SIZE)
			return true;
		return false;
	}

	private long storeIdAndIndex(int id, int position) {
		// Masking with RIGHT stops the position from sign-extending over the id. For example, id 3
		// at position 56 gives 0x0000000300000038.
		return ((long) id << 32) | (position & RIGHT);
	}

	/**
	 * Constructs a call record and places it in the byte buffer. The internal
	 * object count is incremented for each record written.
	 * 
	 * @param resource
	 *            the resource to be registered
	 * @param parent
	 *            the Id of the parent object
	 * @return the Id of the new record
	 */
	private int writeRecord(IActiveResource resource, int parent) {
		int id = objCnt++;
		int detailsPtr = NULL_DETAILS_PTR;
		try {
			// If caching fails, the record keeps NULL_DETAILS_PTR and reads back with null
			// details.
			detailsPtr = ResourceFactory.cacheSharedProperties(resource);
		} catch (CacheException ce) {
			// Consider this resource to be null since the properties for it
			// could not be placed in the cache.
		}
		bb.putInt(id);
		bb.putInt(detailsPtr);
		bb.putInt(parent);
		bb.putLong(resource.getStartDate().getTime());
		// The duration is written as 0 and filled in by stopCall when the call ends.
		bb.putLong(0);
		return id;
	}

	@Override
	public void stopCall(IActiveResource resource) {
		if (hasCapacity()) {
			// Calls must stop in reverse order of starting, because the popped entry is taken to
			// be this resource's record. Popping an empty stack throws NoSuchElementException.
			Long entry = callStack.pop();
			int index = getPositionFromStackLong(entry);
			long duration = resource.getDuration();
			// Writes at the record's own offset and leaves the cursor at the end of the data.
			bb.putLong(index + DURATION_OFFSET, duration);
		}
	}

	public void dump() {

		// Remember, we have to parse an exact multiple of the record size:
		// FIXED (int) 4 bytes + FIXED (int) 4 bytes + FIXED (int) 4 bytes +
		// FIXED (long) 8 bytes + FIXED (long) 8 bytes
		// = 28 bytes

		int currentPos = bb.position();
		// Records are read in write order, which is the order the calls started, so a parent comes
		// before its children.
		for (int i = 0; i < currentPos; i += RECORD_SIZE)
			System.out.println(new Call(i));
	}

	@Override
	public void destroy() {
		bb.clear();
		bb = null;
	}

	static int sizeof(int i) {
		return 4;
	}

	static int sizeof(long l) {
		return 8;
	}

	/**
	 * A view of one record at a byte offset. Every getter reads the buffer live, so the view
	 * reflects later writes such as durations.
	 */
	public class Call implements ICall {

		private int index = 0;

		public Call(int index) {
			this.index = index;
		}

		public String getType() {
			IFlyweightResourceProperties details = getSharedDetails();
			return (details != null) ? details.getType() : null;
		}

		// FIXED 4 bytes
		@Override
		public int getId() {
			return bb.getInt(index + ID_OFFSET);
		}

		// FIXED 4 bytes
		@Override
		public IFlyweightResourceProperties getSharedDetails() {
			int detailsPtr = bb.getInt(index + DETAILS_OFFSET);
			if (detailsPtr == NULL_DETAILS_PTR)
				return null;
			return ResourceFactory.resolveSharedProperties(detailsPtr);
		}

		// FIXED 4 bytes
		@Override
		public Integer getParent() {
			int refID = bb.getInt(index + PARENT_OFFSET);
			return (refID == -1) ? null : Integer.valueOf(refID);
		}

		// FIXED 8 bytes
		@Override
		public long getDuration() {
			return bb.getLong(index + DURATION_OFFSET);
		}

		public String getName() {
			IFlyweightResourceProperties details = getSharedDetails();
			return (details != null) ? details.getName() : null;
		}

		public String getCategory() {
			IFlyweightResourceProperties details = getSharedDetails();
			return (details != null) ? details.getCategory() : null;
		}

		@Override
		public String toString() {
			StringBuffer buffer = new StringBuffer();
			buffer.append(String.format("Id: %s", this.getId()));
			buffer.append("\n");
			IFlyweightResourceProperties details = getSharedDetails();
			if (details != null) {
				String name = details.getName();
				String category = details.getCategory();
				buffer.append(String.format("Name: %s", name));
				buffer.append("\n");
				buffer.append(String.format("Category: %s", category));

			} else {
				buffer.append("Details: null");
			}

			buffer.append("\n");
			buffer.append(String.format("Parent: %s", getParent()));
			buffer.append("\n");
			buffer.append(String.format("Duration: %s", getDuration()));
			return buffer.toString();
		}

		@Override
		public boolean accept(IResourceVisitor visitor) {
			return visitor.visit(this);
		}

		@Override
		public String getActivity() {
			return activityId;
		}

		@Override
		public Date getStartDate() {
			return new Date(bb.getLong(index + START_DATE_OFFSET));
		}
	}

	@Override
	public boolean accept(IResourceVisitor visitor) {
		boolean shouldContinue = true;
		int currentPos = bb.position();
		for (int i = 0; i < currentPos; i += RECORD_SIZE) {
			// Visiting stops at the first false, and that false is returned.
			shouldContinue = visitor.visit(new Call(i));
			if (!shouldContinue)
				break;
		}
		return shouldContinue;
	}

	@Override
	public boolean isRecording() {
		return true;
	}

}
