package com.ibm.team.performance.rtc.tasks.scm.utils;

import com.ibm.team.repository.common.TeamRepositoryException;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

/**
 * 
 * The random file selection gives deeper files a lower probability of selection.
 * 
 *
 */
public class FileAreaPlainRandomizer {
	private Random randomStream;
	private String cfaRoot;
	private File cfaRootFile;

	/**
	 * Creates a new {@link FileAreaPlainRandomizer}.
	 */
	public FileAreaPlainRandomizer(String cfaRoot, Random randomStream) {
		this.cfaRoot = cfaRoot;
		this.randomStream = randomStream;
		this.cfaRootFile = new File(cfaRoot);
	}

	/**
	 * Returns arbitrary file path at or beneath cfaRoot.
	 */
	public File randomFile(IProgressMonitor mon) throws TeamRepositoryException {
		SubMonitor progress = SubMonitor.convert(mon, 100);
		int count = 0;
		File file = null;
		
		// At most 7 searches from the root before giving up with an exception.
		while ((file = randomFileInSubfolder(cfaRootFile, progress.newChild(90))) == null) {
			if (count++ > 5) {                                                           
				break;
			}
		}
	    if (file == null) {
	      throw new TeamRepositoryException("Unable to find file in workspace folder " + cfaRootFile);
	    }
		return file;
	}
	
	private File randomFileInSubfolder(File folder, IProgressMonitor mon) {
		SubMonitor progress = SubMonitor.convert(mon, 100);

		File[] children = folder.listFiles();
		if (children == null) {
			return null;
		}
		
		//TODO sort out handling of monitor here
		List<File> childFolders = new ArrayList<File>();
		List<File> childFiles = new ArrayList<File>();

		for (int i = 0; i < children.length; i++) {
			File child = children[i];
			
			if (isValidFolder(child)) {
				childFolders.add(child);
			} else if (isValidFile(child)) {
				childFiles.add(child);
			}
		}
		
		// With a small probability, choose a file in this directory
		if ((!childFiles.isEmpty()) && randomStream.nextFloat() < .2f) {
			File file = (File) RandomUtil.randomElement(randomStream, childFiles);
			return file;
		}
	  
		// Randomize folder search order
	    Collections.shuffle(childFolders, randomStream);
		
	    // Recursively search subfolders and return the first file found;
	    // fall back to a file in this directory if none is found
	    Iterator iter = childFolders.iterator();
	    File result;
		do {	      
	      // If no subfolder yields a file, a file from this folder is used. Null means this whole
	      // subtree has no valid file.
	      if (!iter.hasNext()) {
	    	  if (!childFiles.isEmpty()) {
	    		  File handle = (File) RandomUtil.randomElement(randomStream, childFiles);
	    		  return handle;
	    	  }
	    	  return null;
	      }  
	      File next = (File) iter.next();
	      progress.setWorkRemaining(10);
	      result = randomFileInSubfolder(next, progress.newChild(1));
	    } while (result == null);
	    return result;
	  }

	  /**
	   * Returns arbitrary folder path beneath cfaRoot.
	   */
	public File randomFolder(IProgressMonitor mon) {
		SubMonitor progress = SubMonitor.convert(mon, 100);
		return randomSubFolder(cfaRootFile, progress.newChild(90));
	}
	
	private File randomSubFolder(File parent, IProgressMonitor mon) {
		// small probability of terminating
		if (randomStream.nextFloat() < .08f && !parent.equals(cfaRootFile)) {
			return parent;
		}

		SubMonitor monitor = SubMonitor.convert(mon, 2);

		File[] children = parent.listFiles();
		List childFolders = new ArrayList();
		if (children != null) {

			for (int i = 0; i < children.length; i++) {
				File child = children[i];
				if (isValidFolder(child)) {
					childFolders.add(child);
				}
			}
		}
		if (childFolders.size() == 0) {
			// A folder with no valid subfolders ends the descent. When that folder is the root,
			// null is returned.
			return parent.equals(cfaRootFile) ? null : parent;
		}
		File childFolder = (File) RandomUtil.randomElement(randomStream, childFolders);
		return randomSubFolder(childFolder, monitor.newChild(1));
	}
	
	public boolean validChildFolders(File parent) {
		File[] children = parent.listFiles();
		if (children == null) {
			return false;
		} else if (children.length == 0) {
			return false;
		} else {
			for (int i = 0; i < children.length; i++) {
				File child = children[i];
				if (isValidFolder(child)) {
					return true;
				}
			}
			return false;
		}
	}

	private boolean isValidFolder(File folder) {
		String name = folder.getName();
		if (folder.isDirectory()) {
			// We don't want any folders that are maintained by RTC
			if (name.startsWith(".jazz") || ".metadata".equals(name)) {
				return false;
			} else {
				return true;
			}
		} else {
			return false;
		}
	}
	
	private boolean isValidFile(File file) {
		String name = file.getName();
		// Files named ".project" are never chosen.
		if (file.isFile() && !".project".equals(name)){
			return true;
		} else{
			return false;
		}
	}

}
