package com.ibm.team.enterprise.build.buildmap.common.util;

import com.ibm.team.enterprise.build.buildmap.common.model.IBuildFile;
import com.ibm.team.enterprise.build.buildmap.common.model.IInputBuildFile;
import com.ibm.team.enterprise.build.buildmap.common.model.IOutputBuildFile;

import java.util.Comparator;

/**
 * Implements a comparator for input and output files.
 * <br><br>
 * Input files with a file are sorted by Type, File UUID; other files
 * are sorted by Type, Build File, Build Path, Output Type.
 */
public class BuildFileComparator implements Comparator<IBuildFile> {
		
		/**
		 * Implementation of compare
		 * @param object1 First part
		 * @param object2 Second part
		 */
		@Override
		public int compare(IBuildFile object1, IBuildFile object2) {
			// Keys are compared as plain strings, so the order follows the text of the type name,
			// not any declaration order. A null file has the key "" and sorts before every
			// non-null file.
			return getKey(object1).compareTo(getKey(object2));
		}
		
		/**
		 * Create a unique key for use in sorting
		 * @param bf File to analyze for sort key
		 * @return sort key value
		 */
		protected String getKey(IBuildFile bf){
			String key = ""; //$NON-NLS-1$
			if (bf == null){
				return key;
			}		
			// The trailing space means a non-null file never has an empty key.
			key += bf.getItemType().getName() + " "; //$NON-NLS-1$
			if(bf instanceof IInputBuildFile && ((IInputBuildFile)bf).getFile() != null){
				// When an input file is present, only its UUID counts. Two inputs for the same
				// file compare equal whatever their build path.
				key += ((IInputBuildFile)bf).getFile().getItemId().getUuidValue();
			}else{						
				// A null build file or path is concatenated as the text "null".
				key += bf.getBuildFile() + " " + bf.getBuildPath(); //$NON-NLS-1$			
				// A null output type and an empty one give the same key.
				if (bf instanceof IOutputBuildFile && ((IOutputBuildFile)bf).getOutputType() != null
										&& !((IOutputBuildFile)bf).getOutputType().isEmpty()){
					key += " " + ((IOutputBuildFile)bf).getOutputType(); //$NON-NLS-1$
				}
			}
			return key;
		} 
	}
