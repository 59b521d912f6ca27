package com.ibm.team.scm.client.importz.svn.internal;

import com.ibm.team.scm.client.importz.internal.utils.DebugUtils;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.osgi.util.NLS;

/**
 * Manages the contents of SVN revisions which is a list of nodes indexed by path, using a simple memory structure
 */
public class SVNRevisionMemoryTree implements SVNRevisionTree.IBranchesAndTags {
	
	/**
	 * The maximum number of entries in the disk hash map cache, a value <= 0 keeps everything in memory
	 */
	private static final int DBHM_CACHE_SIZE;
	
	/**
	 * The maximum size of the disk hash map, a value <= 0 keeps everything in memory
	 */
	private static final int DBHM_CAPACITY;
	
	/**
	 * The maximum number of tags to keep in memory
	 */
	private static final int TAGS_IN_MEMORY_COUNT;
	
	static  {
		// Each property falls back to a fixed value when it is not a number: -1 for the two disk
		// map settings, which keeps all trees in memory, and 0 for the in-memory count.
		int i;	
		
		try {
			i=Integer.parseInt(System.getProperty("jazz.svn.import.tags.dbhm.cache","32768"));
		}
		catch (NumberFormatException x) {
			i=-1;
		}
		DBHM_CACHE_SIZE=i;
		
		try {
			i=Integer.parseInt(System.getProperty("jazz.svn.import.tags.dbhm.capacity","32768"));
		}
		catch (NumberFormatException x) {
			i=-1;
		}
		DBHM_CAPACITY=i;
				
		try {
			// The default 0 means no branch tree is kept in memory just for being among the first
			// ones.
			i=Integer.parseInt(System.getProperty("jazz.svn.import.tags.inMemoryCount","0"));
		}
		catch (NumberFormatException x) {
			i=0;
		}
		TAGS_IN_MEMORY_COUNT=i;
	}
	
	/**
	 * Maps a revision to the branches and tags whose last access happens at that revision.
	 */
	private Map<Long, Collection<SVNBranchOrTag>> revision2TagMap = new HashMap<Long, Collection<SVNBranchOrTag>>();
	
	/**
	 * The trees, one per branch, mapping a full SVN path to its node.
	 */
	private final Map<String,Map<String,SVNTreeNode>> trees =new HashMap<String,Map<String,SVNTreeNode>>();
	
	/**
	 * The disk files for path to node maps, one per branch
	 */
	private final Map<String,File> files =new HashMap<String,File>();

	/**
	 * The mapping from project repository root path to the project repository
	 */
	private Map<String, SVNProjectRepository> subprojects = new HashMap<String, SVNProjectRepository>();
	
	/**
	 * The tags that are being kept in memory (only the first N tags will be kept in memory)
	 */
	private Set<String> tagsInMemory=new HashSet<String>();
	
	/**
	 * Constructor
	 * 
	 * @param projectRepositories The project repositories for this SVN repository
	 */
	public SVNRevisionMemoryTree(Collection<SVNProjectRepository> projectRepositories) {
		for (SVNProjectRepository projectRepository : projectRepositories) {
			subprojects.put(projectRepository.getRootPath(), projectRepository);
			List<SVNBranchOrTag> bots = projectRepository.getBranchesAndTags();
			for (SVNBranchOrTag bot : bots) {
				Long lastAccessRevision = bot.getLastAccessRevision();
				// A last access revision of -1 is never scheduled, so such a branch or tag is
				// never discarded by updateForRevision.
				if (lastAccessRevision.longValue() != -1L) {
					addBranchOrTag(bot, lastAccessRevision);
				}
			}
		}
	}

	/**
	 * @return the SVN revision for the given path.
	 */
	public SVNTreeNode get(String path) {
		SVNProjectRepository projectRepository = getProjectRepository(path);
		SVNBranchOrTag bot=projectRepository.getBranchOrTag(path);
		
		Map<String, SVNTreeNode> tree = getTree(bot, false, false);
		if (tree != null) {
			return (SVNTreeNode)tree.get(path);
		}

		return null;
	}

	/**
	 * Returns the repository to which the given path refers to
	 * @param path a path in the SVN repository
	 * @return the project repository to which this path refers to or <code>null</code> if none is found
	 */
	private SVNProjectRepository getProjectRepository(String path) {
		String rootPath = SVNProjectRepository.getNormalizedRootPath(path);
		if (rootPath == null) {
			return null;
		}
		return subprojects.get(rootPath);
	}

	/**
	 * Returns if the given path refers to a file or directory inside a branch or tag
	 */
	public boolean isInBranchOrTag(String path) {
		SVNProjectRepository projectRepository = getProjectRepository(path);
		if (projectRepository != null) {
			SVNBranchOrTag bot=projectRepository.getBranchOrTag(path);
			if (bot != null) {
				String segmentId = bot.getTagOrBranchSegment();
				return !segmentId.equals(SVNProjectRepository.TAGS_SEGMENT) && !segmentId.equals(SVNProjectRepository.BRANCHES_SEGMENT) ? false : true;
			}
		}
		return false;
	}

	/** 
	 * Inserts the node; note that a node with the same path is replaced.
	 */
	public void put(SVNTreeNode node) {
		String path=node.getPath();
		SVNProjectRepository projectRepository = getProjectRepository(path);
		SVNBranchOrTag bot=projectRepository.getBranchOrTag(path);
		
		// A tree first created at the branch or tag's last access revision is short-lived. It is
		// discarded when that revision is processed, so it stays in memory and gets no disk file.
		Map<String, SVNTreeNode> tree = getTree(bot, true,node.getRevision()==bot.getLastAccessRevision());
		
		tree.remove(path);
		tree.put(path,node);
	}

	/**
	 * Gets the tree for the given branch or tag, possibly creating a new one if necessary
	 * @param bot the SVN branch or tag
	 * @param createIfAbsent <code>true</code> to created one if it does not exist, <code>false</code> to return <code>null</code>
	 * @param shortLived <code>true</code> if this tree is used only for a brief period, kept in memory instead of on disk
	 */
	private Map<String, SVNTreeNode> getTree(SVNBranchOrTag bot, boolean createIfAbsent,boolean shortLived) {
		String targetPath=bot.getTargetPath();
		Map<String, SVNTreeNode> tree=trees.get(targetPath);
		if (tree==null) {
			// Keep the first branch trees in memory, up to TAGS_IN_MEMORY_COUNT
			boolean keepTagInMemory=bot.getTagOrBranchSegment().equals(SVNProjectRepository.BRANCHES_SEGMENT) && tagsInMemory.size()<TAGS_IN_MEMORY_COUNT;

			try {
				// A capacity or cache size of zero or less disables the disk map altogether.
				if (DBHM_CAPACITY<=0 || DBHM_CACHE_SIZE<=0 || keepTagInMemory) {
					// Memory tree
					if (!createIfAbsent) {
						return null;
					} 
					tree=new HashMap<String,SVNTreeNode>();
				}
				else {
					File file=files.get(targetPath);
					if (file==null) {
						if (!createIfAbsent) {
							return null;
						}
						// A short-lived tree leaves no entry in files, so discarding it later
						// finds no file to delete.
						if (!shortLived) {
							file=DebugUtils.createTempFile(bot.getTagName());
							files.put(targetPath,file);
						}
					}
					if (shortLived) {
						tree=new HashMap<String,SVNTreeNode>();
					}
					else {
						tree = new SVNRevisionTree.DiskTree(DBHM_CAPACITY,DBHM_CACHE_SIZE,file);
					}
				}
			}
			catch (IOException x) {
				// Temp file creation and disk map setup failures reach callers unchecked.
				throw new IllegalStateException(x);
			}
			// Short-lived trees do not use up an in-memory slot.
			if (!shortLived && keepTagInMemory) {
				tagsInMemory.add(targetPath);
			}
			// The tree is cached by target path, and later calls return it whatever flags they
			// pass.
			trees.put(targetPath,tree);
						
			return tree;
		}
		return tree;
	}

	/**
	 * Removes the node at the given path; returns the node removed or null.
	 */
	public SVNTreeNode remove(String path) {
		SVNProjectRepository projectRepository = getProjectRepository(path);
		SVNBranchOrTag bot=projectRepository.getBranchOrTag(path);
		
		// Unlike get and put, this never creates a tree.
		Map<String, SVNTreeNode> tree = trees.get(bot.getTargetPath());
		if (tree!=null) {
			return tree.remove(path);
		}
		return null;
	}
	
	public void updateForRevision(long revision,SVNRevisionTree tree) {
		Collection<SVNBranchOrTag> bots = getBranchesAndTagsAtRevision(revision);
		if (bots != null) {
			for (SVNBranchOrTag bot : bots ) {
				// See if this tag can be discarded from the tree to save some memory
				if (canDiscardBranchOrTag(bot,revision)) {
					Map<String,SVNTreeNode> remove = trees.remove(bot.getTargetPath());
					// Frees an in-memory slot so a later branch tree can take it.
					tagsInMemory.remove(bot.getTargetPath());
					if (remove instanceof SVNRevisionTree.DiskTree) {
						SVNRevisionTree.DiskTree dt=(SVNRevisionTree.DiskTree)remove;
						try {
							dt.close();
						}
						catch (IOException x) {
							// A failed close still goes on to delete the file.
							;
						}
					}
					File file = files.remove(bot.getTargetPath());
					if (file!=null) {
						file.delete();
					}
					if (remove != null && Activator.DEBUG_BRANCHES) {
						System.out.println(NLS.bind("Revision {0}: Subtree for ''{1}'' has been discarded as it is no longer needed ({2} subtrees remain)", new Object[]{ Long.valueOf(revision), bot.getTargetPath(), Integer.valueOf(trees.size())}));
					}
				}
			}
		}
		
		// For tags, close the tree (but don't delete it!) if it is no longer in use
		Iterator iterator = trees.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry entry = (Map.Entry)iterator.next();
			String tagPath=(String)entry.getKey();
			// Every tree key must resolve to a project repository and a branch or tag, or this
			// loop fails.
			SVNProjectRepository projectRepository=getProjectRepository(tagPath);
			SVNBranchOrTag branchOrTag = projectRepository.getBranchOrTag(tagPath);
			if (branchOrTag.getTagOrBranchSegment().equals(SVNProjectRepository.TAGS_SEGMENT)) {
				Object map=entry.getValue();
				if (map instanceof SVNRevisionTree.DiskTree) {
					SVNRevisionTree.DiskTree dt=(SVNRevisionTree.DiskTree)map;
					try {
						dt.close();
						// The entry is removed only if close succeeds. In-memory tag maps are
						// never closed here.
						iterator.remove();
					}
					catch (IOException x) {
						;
					}
				}
			}
		}
	}

	/**
	 * Check if the given branch or tag can be discarded from the tree
	 * 
	 * @param branchOrTag the branch or tag to check
	 * @param revision the current revision from which nodes will still need to visited. 
	 * @return <code>true</code> only if the node is guaranteed to be never accessed basing on the tracked last access revision
	 */
	protected boolean canDiscardBranchOrTag(SVNBranchOrTag branchOrTag, long revision) {
		/*
		 * A node can always be discarded if its last access revision is smaller or equal than the current.
		 */
		if (branchOrTag.getLastAccessRevision()<=revision) {
			return true;
		}
		return false;
	}

	/**
	 * Return the branches and tags that are being used at the current source revision.
	 * @param currentRevision the current source revision being processed.
	 */
	protected Collection<SVNBranchOrTag> getBranchesAndTagsAtRevision(long currentRevision) {
		return (Collection<SVNBranchOrTag>)revision2TagMap.get(currentRevision);
	}

	/**
	 * Add a branch or tag entry to track that will be accessed at some revision.
	 * 
	 * @param bot a tag or branch definition
	 * @param sourceRevision a revision that will need this branch
	 */
	protected void addBranchOrTag(SVNBranchOrTag bot, long sourceRevision) {
		// Groups branches and tags by revision. The set ignores a repeated add of the same one.
		Collection<SVNBranchOrTag> set = (Collection<SVNBranchOrTag>)revision2TagMap.get(sourceRevision);
		if (set == null) {
			set=new HashSet<SVNBranchOrTag>();
			revision2TagMap.put(sourceRevision,set);
		}
		set.add(bot);
	}
}
