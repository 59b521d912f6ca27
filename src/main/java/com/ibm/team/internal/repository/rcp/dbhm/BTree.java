package com.ibm.team.internal.repository.rcp.dbhm;

import com.ibm.team.internal.repository.rcp.util.FileChannelUtil;
import com.ibm.team.internal.repository.rcp.util.RAFWrapper;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * BTree
 * 
 * A B-tree of fixed-size byte keys (a sorted set), whose nodes are blocks of a file that the
 * allocator hands out. Each node takes one block of <code>nodeSize</code> bytes:
 * 
 * <pre>
 * 0: key count.4, 4: leaf flag.1, 5: unused.3, 8: keys (maxKeys * keySize), then child positions (maxKeys + 1) * 8
 * </pre>
 * 
 * A node holds at most 2t-1 keys and, unless it is the root, at least t-1, where t is the largest
 * minimum degree the node size allows. Nodes read or changed are kept in memory; changed ones
 * reach the file when they leave the cache (after an operation) or at {@link #sync()}.
 */
public class BTree {

	private static final int NODE_HEADER_SIZE = 8;
	/** nodes kept in memory between operations */
	private static final int MAX_CACHED_NODES = 64;

	/** position of the root node, or -1 for an empty tree */
	protected long root = -1;
	protected int keySize;
	protected int nodeSize;
	protected final BTreeAllocator allocator;
	protected final RAFWrapper raf;
	protected final BTreeComparator comparator;

	/** minimum degree t */
	private int minDegree;
	/** 2t - 1 */
	private int maxKeys;

	/** nodes by position, least recently used first */
	private final LinkedHashMap<Long, Node> nodes = new LinkedHashMap<Long, Node>(16, 0.75f, true);

	public BTree(RAFWrapper raf, BTreeComparator comparator, BTreeAllocator allocator) {
		this.raf = raf;
		this.comparator = comparator;
		this.allocator = allocator;
	}

	/**
	 * Sets the tree's dimensions and its root.
	 * 
	 * @param keySize size of each key in bytes
	 * @param nodeSize size of the block each node takes
	 * @param root position of the root node, or -1 for an empty tree
	 */
	protected void init(int keySize, int nodeSize, long root) {
		// k keys and k + 1 children must fit next to the header
		int fit = (nodeSize - NODE_HEADER_SIZE - 8) / (keySize + 8);
		if (keySize <= 0 || fit < 3) {
			throw new IllegalArgumentException("Node size " + nodeSize + " too small for keys of " + keySize + " bytes"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		this.keySize = keySize;
		this.nodeSize = nodeSize;
		this.root = root;
		this.minDegree = (fit + 1) / 2;
		this.maxKeys = 2 * minDegree - 1;
		this.nodes.clear();
	}

	/**
	 * Writes the changed nodes to the file.
	 */
	public void sync() throws IOException {
		for (Node n : nodes.values()) {
			if (n.dirty) {
				writeNode(n);
			}
		}
	}

	/**
	 * @return a copy of the smallest key that is greater than or equal to <code>key</code>, or
	 *         null if there is none
	 */
	public byte[] ceiling(byte[] key) throws IOException {
		try {
			byte[] best = null;
			long pos = root;
			while (pos != -1) {
				Node x = node(pos);
				int i = findIndex(x, key);
				if (i < x.n) {
					best = x.keyAt(i);
					if (compare(x, i, key) == 0) {
						break;
					}
				}
				if (x.leaf) {
					break;
				}
				pos = x.children[i];
			}
			return best;
		} finally {
			trimCache();
		}
	}

	/**
	 * Adds a key. Keys are expected to be distinct.
	 */
	public void insert(byte[] key) throws IOException {
		try {
			if (root == -1) {
				Node r = newNode(true);
				r.setKey(0, key);
				r.n = 1;
				root = r.pos;
				return;
			}
			Node r = node(root);
			if (r.n == maxKeys) {
				Node s = newNode(false);
				s.children[0] = r.pos;
				root = s.pos;
				splitChild(s, 0, r);
				insertNonFull(s, key);
			} else {
				insertNonFull(r, key);
			}
		} finally {
			trimCache();
		}
	}

	/**
	 * Removes a key.
	 * 
	 * @return true if the key was in the tree
	 */
	public boolean delete(byte[] key) throws IOException {
		if (root == -1) {
			return false;
		}
		try {
			Node r = node(root);
			boolean found = delete(r, key);
			if (r.n == 0) {
				// the root lost its last key: the tree shrinks by one level (or becomes empty)
				root = r.leaf ? -1 : r.children[0];
				freeNode(r);
			}
			return found;
		} finally {
			trimCache();
		}
	}

	private void insertNonFull(Node x, byte[] key) throws IOException {
		while (true) {
			int i = findIndex(x, key);
			if (x.leaf) {
				System.arraycopy(x.keys, i * keySize, x.keys, (i + 1) * keySize, (x.n - i) * keySize);
				x.setKey(i, key);
				x.n++;
				x.dirty = true;
				return;
			}
			Node c = node(x.children[i]);
			if (c.n == maxKeys) {
				splitChild(x, i, c);
				if (compare(x, i, key) < 0) {
					i++;
				}
				c = node(x.children[i]);
			}
			x = c;
		}
	}

	/**
	 * Splits the full child y (child i of x) in two around its middle key, which moves up into x.
	 */
	private void splitChild(Node x, int i, Node y) throws IOException {
		int t = minDegree;
		Node z = newNode(y.leaf);
		z.n = t - 1;
		System.arraycopy(y.keys, t * keySize, z.keys, 0, (t - 1) * keySize);
		if (!y.leaf) {
			System.arraycopy(y.children, t, z.children, 0, t);
		}
		System.arraycopy(x.children, i + 1, x.children, i + 2, x.n - i);
		x.children[i + 1] = z.pos;
		System.arraycopy(x.keys, i * keySize, x.keys, (i + 1) * keySize, (x.n - i) * keySize);
		System.arraycopy(y.keys, (t - 1) * keySize, x.keys, i * keySize, keySize);
		x.n++;
		y.n = t - 1;
		x.dirty = y.dirty = z.dirty = true;
	}

	/**
	 * Deletes the key from the subtree of x. x has at least t keys unless it is the root, so a
	 * key can always be taken from it.
	 */
	private boolean delete(Node x, byte[] key) throws IOException {
		int t = minDegree;
		int i = findIndex(x, key);
		if (i < x.n && compare(x, i, key) == 0) {
			if (x.leaf) {
				removeKey(x, i);
				return true;
			}
			Node y = node(x.children[i]);
			if (y.n >= t) {
				byte[] pred = lastKey(y);
				x.setKey(i, pred);
				x.dirty = true;
				return delete(y, pred);
			}
			Node z = node(x.children[i + 1]);
			if (z.n >= t) {
				byte[] succ = firstKey(z);
				x.setKey(i, succ);
				x.dirty = true;
				return delete(z, succ);
			}
			merge(x, i, y, z);
			return delete(y, key);
		}
		if (x.leaf) {
			return false;
		}
		Node c = node(x.children[i]);
		if (c.n == t - 1) {
			Node left = i > 0 ? node(x.children[i - 1]) : null;
			Node right = i < x.n ? node(x.children[i + 1]) : null;
			if (left != null && left.n >= t) {
				// c takes the separator, the left sibling's last key takes its place
				System.arraycopy(c.keys, 0, c.keys, keySize, c.n * keySize);
				System.arraycopy(x.keys, (i - 1) * keySize, c.keys, 0, keySize);
				System.arraycopy(left.keys, (left.n - 1) * keySize, x.keys, (i - 1) * keySize, keySize);
				if (!c.leaf) {
					System.arraycopy(c.children, 0, c.children, 1, c.n + 1);
					c.children[0] = left.children[left.n];
				}
				c.n++;
				left.n--;
				x.dirty = c.dirty = left.dirty = true;
			} else if (right != null && right.n >= t) {
				// c takes the separator, the right sibling's first key takes its place
				System.arraycopy(x.keys, i * keySize, c.keys, c.n * keySize, keySize);
				System.arraycopy(right.keys, 0, x.keys, i * keySize, keySize);
				System.arraycopy(right.keys, keySize, right.keys, 0, (right.n - 1) * keySize);
				if (!c.leaf) {
					c.children[c.n + 1] = right.children[0];
					System.arraycopy(right.children, 1, right.children, 0, right.n);
				}
				c.n++;
				right.n--;
				x.dirty = c.dirty = right.dirty = true;
			} else if (right != null) {
				merge(x, i, c, right);
			} else {
				merge(x, i - 1, left, c);
				c = left;
			}
		}
		return delete(c, key);
	}

	/**
	 * Joins child i + 1 (z) into child i (y) with the separator key i of x between them, and frees
	 * z. Both children have t - 1 keys.
	 */
	private void merge(Node x, int i, Node y, Node z) throws IOException {
		System.arraycopy(x.keys, i * keySize, y.keys, y.n * keySize, keySize);
		System.arraycopy(z.keys, 0, y.keys, (y.n + 1) * keySize, z.n * keySize);
		if (!y.leaf) {
			System.arraycopy(z.children, 0, y.children, y.n + 1, z.n + 1);
		}
		y.n += z.n + 1;
		System.arraycopy(x.keys, (i + 1) * keySize, x.keys, i * keySize, (x.n - i - 1) * keySize);
		System.arraycopy(x.children, i + 2, x.children, i + 1, x.n - i - 1);
		x.n--;
		x.dirty = y.dirty = true;
		freeNode(z);
	}

	private void removeKey(Node x, int i) {
		System.arraycopy(x.keys, (i + 1) * keySize, x.keys, i * keySize, (x.n - i - 1) * keySize);
		x.n--;
		x.dirty = true;
	}

	private byte[] lastKey(Node x) throws IOException {
		while (!x.leaf) {
			x = node(x.children[x.n]);
		}
		return x.keyAt(x.n - 1);
	}

	private byte[] firstKey(Node x) throws IOException {
		while (!x.leaf) {
			x = node(x.children[0]);
		}
		return x.keyAt(0);
	}

	/**
	 * @return the index of the first key of x that is greater than or equal to key (x.n if none)
	 */
	private int findIndex(Node x, byte[] key) {
		int lo = 0;
		int hi = x.n;
		while (lo < hi) {
			int mid = (lo + hi) >>> 1;
			if (compare(x, mid, key) < 0) {
				lo = mid + 1;
			} else {
				hi = mid;
			}
		}
		return lo;
	}

	private int compare(Node x, int i, byte[] key) {
		return comparator.compare(x.keys, i * keySize, key, 0, keySize);
	}

	private Node node(long pos) throws IOException {
		Node n = nodes.get(Long.valueOf(pos));
		if (n == null) {
			n = readNode(pos);
			nodes.put(Long.valueOf(pos), n);
		}
		return n;
	}

	private Node newNode(boolean leaf) throws IOException {
		Node n = new Node(allocator.allocate(nodeSize));
		n.leaf = leaf;
		n.dirty = true;
		nodes.put(Long.valueOf(n.pos), n);
		return n;
	}

	private void freeNode(Node n) throws IOException {
		nodes.remove(Long.valueOf(n.pos));
		allocator.free(n.pos);
	}

	/**
	 * Writes out and drops the least recently used nodes beyond the cache size. Runs only between
	 * operations, when no node is held elsewhere.
	 */
	private void trimCache() throws IOException {
		Iterator<Map.Entry<Long, Node>> it = nodes.entrySet().iterator();
		while (nodes.size() > MAX_CACHED_NODES && it.hasNext()) {
			Node n = it.next().getValue();
			if (n.dirty) {
				writeNode(n);
			}
			it.remove();
		}
	}

	private Node readNode(long pos) throws IOException {
		ByteBuffer buf = ByteBuffer.allocate(nodeSize);
		FileChannelUtil.readFully(buf, pos, raf, false);
		buf.rewind();
		Node n = new Node(pos);
		n.n = buf.getInt();
		n.leaf = buf.get() != 0;
		buf.position(NODE_HEADER_SIZE);
		buf.get(n.keys);
		if (!n.leaf) {
			for (int i = 0; i <= maxKeys; i++) {
				n.children[i] = buf.getLong();
			}
		}
		return n;
	}

	private void writeNode(Node n) throws IOException {
		ByteBuffer buf = ByteBuffer.allocate(nodeSize);
		buf.putInt(n.n);
		buf.put((byte) (n.leaf ? 1 : 0));
		buf.position(NODE_HEADER_SIZE);
		buf.put(n.keys);
		for (int i = 0; i <= maxKeys; i++) {
			buf.putLong(n.children[i]);
		}
		buf.rewind();
		FileChannelUtil.writeFully(buf, n.pos, raf, false);
		n.dirty = false;
	}

	private class Node {
		final long pos;
		int n;
		boolean leaf;
		boolean dirty;
		final byte[] keys = new byte[maxKeys * keySize];
		final long[] children = new long[maxKeys + 1];

		Node(long pos) {
			this.pos = pos;
		}

		byte[] keyAt(int i) {
			byte[] k = new byte[keySize];
			System.arraycopy(keys, i * keySize, k, 0, keySize);
			return k;
		}

		void setKey(int i, byte[] key) {
			System.arraycopy(key, 0, keys, i * keySize, keySize);
		}
	}
}
