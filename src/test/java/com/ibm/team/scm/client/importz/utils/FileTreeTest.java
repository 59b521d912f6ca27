package com.ibm.team.scm.client.importz.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.common.IFolder;
import com.ibm.team.scm.common.IVersionable;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;

/**
 * The tree of versionables by path that the change set importer keeps for a component.
 */
public class FileTreeTest {

	/** A versionable that answers its item id and nothing else. */
	private static IVersionable item(final boolean folder) {
		final UUID id = UUID.generate();
		Class<?> type = folder ? IFolder.class : IVersionable.class;
		return (IVersionable) Proxy.newProxyInstance(FileTreeTest.class.getClassLoader(), new Class<?>[] { type },
				new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) {
						String name = method.getName();
						if (name.equals("getItemId"))
							return id;
						if (name.equals("equals"))
							return Boolean.valueOf(proxy == args[0]);
						if (name.equals("hashCode"))
							return Integer.valueOf(System.identityHashCode(proxy));
						if (name.equals("toString"))
							return (folder ? "folder " : "file ") + id.getUuidValue();
						throw new UnsupportedOperationException(name);
					}
				});
	}

	@Test
	public void pathsGivenInComeBackFromTheTree() {
		IVersionable root = item(true);
		IVersionable src = item(true);
		IVersionable a = item(false);
		Map<String, IVersionable> paths = new LinkedHashMap<String, IVersionable>();
		paths.put("/", root);
		paths.put("/src", src);
		paths.put("/src/A.java", a);

		FileTree tree = new FileTree(paths);
		IVersionable b = item(false);
		tree.add("src/B.java", b);

		Map<?, ?> back = tree.getPathMap();
		assertEquals(4, back.size());
		assertSame(root, back.get("/"));
		assertSame(src, back.get("/src"));
		assertSame(a, back.get("/src/A.java"));
		assertSame(b, back.get("/src/B.java"));
	}

	@Test
	public void nothingCanGoUnderAFile() {
		Map<String, IVersionable> paths = new HashMap<String, IVersionable>();
		paths.put("/a.txt", item(false));
		FileTree tree = new FileTree(paths);
		try {
			tree.add("/a.txt/b.txt", item(false));
			fail("a file cannot hold children");
		} catch (IllegalArgumentException expected) {
		}
	}

	@Test
	public void aPathTakesOneItemOnly() {
		Map<String, IVersionable> paths = new HashMap<String, IVersionable>();
		paths.put("/a.txt", item(false));
		FileTree tree = new FileTree(paths);
		try {
			tree.add("/a.txt", item(false));
			fail("the path already holds an item");
		} catch (IllegalArgumentException expected) {
		}
	}

	@Test
	public void aFolderCannotTakeTheShapeOfAFile() {
		Map<String, IVersionable> paths = new HashMap<String, IVersionable>();
		paths.put("/dir/x", item(false));
		FileTree tree = new FileTree(paths);
		try {
			// "/dir" was made a folder on the way to "/dir/x".
			tree.add("/dir", item(false));
			fail("a file cannot take a folder's place");
		} catch (IllegalArgumentException expected) {
		}
	}

	@Test
	public void addFromTreeFollowsParentsByItemAndSkipsDeletedFolders() {
		IVersionable root = item(true);
		IVersionable kept = item(true);
		IVersionable gone = item(true);
		IVersionable keptFile = item(false);
		IVersionable goneFile = item(false);
		Map<String, IVersionable> theirs = new HashMap<String, IVersionable>();
		theirs.put("/", root);
		theirs.put("/kept", kept);
		theirs.put("/kept/k.txt", keptFile);
		theirs.put("/gone", gone);
		theirs.put("/gone/g.txt", goneFile);
		FileTree that = new FileTree(theirs);

		// Here the kept folder has been renamed; its file must follow it there.
		Map<String, IVersionable> ours = new HashMap<String, IVersionable>();
		ours.put("/", root);
		ours.put("/renamed", kept);
		FileTree tree = new FileTree(ours);

		tree.addFromTree(that, Collections.singleton(gone.getItemId()));

		Map<?, ?> result = tree.getPathMap();
		assertEquals(3, result.size());
		assertSame(kept, result.get("/renamed"));
		assertSame(keptFile, result.get("/renamed/k.txt"));
	}
}
