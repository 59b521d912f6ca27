/*
 * Keeps a per-project, most-recent-first list of instantiated work item templates and saves it as
 * an XML memento in the plug-in state location. getInstance creates one history per project UUID
 * and caches it in a static map, and the private constructor loads the saved file right away. The
 * mutators addEntry, deleteEntry, clear and setMaximalSize change the in-memory list first and
 * then call saveState; on IOException they roll the list back and log the error instead of
 * throwing. Entries round-trip through the file via TemplateHistoryEntry.toString and its
 * single-string constructor.
 */
package com.ibm.team.workitem.rcp.ui.internal.wizards.templates;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.transport.HttpUtil;
import com.ibm.team.workitem.common.internal.util.SeparatedStringList;
import com.ibm.team.workitem.common.template.IWorkItemTemplateHandle;
import com.ibm.team.workitem.rcp.ui.internal.WorkItemRCPUIPlugin;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IPath;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.WorkbenchException;
import org.eclipse.ui.XMLMemento;

/**
 * History
 * 
 */
public class TemplateInstantiationHistory {
	/**
	 * 
	 * TemplateHistoryEntry
	 *
	 */
	static public class TemplateHistoryEntry {
		
		/**
		 * An entry's identity is the id, the name and the variables flag together; equals and
		 * hashCode use all three, so the same id with a changed name counts as a different entry
		 * in addEntry's duplicate check.
		 */
		private final String fId;
		private final String fName;
		private final boolean fHasVariables;
		
		/**
		 * 
		 * @param id
		 * @param name
		 * @throws IllegalArgumentException in case a parameter is <code>null</code> or empty
		 */
		public TemplateHistoryEntry(String id, String name, boolean hasVariables) throws IllegalArgumentException {
			// The null or empty check runs before stripping, so a name made only of spaces, commas
			// or semicolons passes here and becomes empty.
			if(isIllegalString(id) || isIllegalString(name)) {
				throw new IllegalArgumentException(Messages.TemplateInstantiationHistory_ERROR_ILLEGAL_PARAMETER);
			}
			// Only this constructor strips characters; the memento and template constructors keep
			// the values as given.
			fId = makeValidString(id);
			fName = makeValidString(name);
			fHasVariables = hasVariables;
		}
		
		/**
		 * Parses the form written by toString. SeparatedStringList must yield exactly three parts,
		 * and the third must equal "true" or "false" exactly, case included. Anything else throws
		 * IllegalArgumentException, which restoreState logs before skipping the entry.
		 */
		public TemplateHistoryEntry(String mementoEntry) throws IllegalArgumentException {
			if(isIllegalString(mementoEntry)) {
				throw new IllegalArgumentException(Messages.TemplateInstantiationHistory_ERROR_ILLEGAL_PARAMETER);
			}
			SeparatedStringList tripple = new SeparatedStringList(mementoEntry);
			if(tripple.size() != 3) {
				throw new IllegalArgumentException(Messages.TemplateInstantiationHistory_ERROR_ILLEGAL_PARAMETER);
			}
			fId = tripple.get(0);
			fName = tripple.get(1);
			
			if(tripple.get(2).equals(Boolean.TRUE.toString())) {
				fHasVariables = true;
			} else if(tripple.get(2).equals(Boolean.FALSE.toString())) {
				fHasVariables = false;
			} else {
				throw new IllegalArgumentException(Messages.TemplateInstantiationHistory_ERROR_ILLEGAL_PARAMETER);
			}
		}
		
		public TemplateHistoryEntry(IWorkItemTemplateHandle template) throws IllegalArgumentException {
			if(template == null) {
				throw new IllegalArgumentException(Messages.TemplateInstantiationHistory_ERROR_ILLEGAL_PARAMETER);
			}
			fId = template.getId();
			fName = template.getName();
			// One boolean covers both cases: it is true if the template has either variables or
			// template parameters.
			fHasVariables = template.hasVariables() || template.hasTemplateParameters();
		}
		
		public String getId() {
			return fId;
		}
		
		public String getName() {
			return fName;
		}
		
		public boolean hasVariables() {
			return fHasVariables;
		}
		
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			// 1231 and 1237 are the values Boolean.hashCode uses for true and false.
			result = prime * result + (fHasVariables ? 1231 : 1237);
			result = prime * result + ((fId == null) ? 0 : fId.hashCode());
			result = prime * result + ((fName == null) ? 0 : fName.hashCode());
			return result;
		}
		
		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			TemplateHistoryEntry other = (TemplateHistoryEntry) obj;
			if (fHasVariables != other.fHasVariables)
				return false;
			if (fId == null) {
				if (other.fId != null)
					return false;
			} else if (!fId.equals(other.fId))
				return false;
			if (fName == null) {
				if (other.fName != null)
					return false;
			} else if (!fName.equals(other.fName))
				return false;
			return true;
		}
		
		
		@Override
		public String toString() {
			// Produces the three-part string that the String constructor parses back, with the
			// flag written as "true" or "false".
			SeparatedStringList result = new SeparatedStringList();
			result.add(fId);
			result.add(fName);
			result.add(Boolean.valueOf(fHasVariables).toString());
			return result.getSeparatedString();
		}

		private boolean isIllegalString(String str) {
			if(str == null || str.length() == 0) {
				return true;
			}
			return false;
		}
		
		private String makeValidString(String s) {
			// Removes every semicolon, comma and space anywhere in the string; for example "My
			// Template, v2" becomes "MyTemplatev2".
			return s.replaceAll("[;, ]*", ""); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}



	
	/**
	 * Used for fMaxSize until setMaximalSize changes it; saveState writes only the entries, so the
	 * limit is not stored in the file.
	 */
	public static final int DEFAULT_MAXIMAL_SIZE = 8;
	private static final String WORKITEM_TEMPLATE_HISTORY_MEMENTO = "WorkItemTemplateInstantiationHistoryMemento"; //$NON-NLS-1$
	private static final String WORKITEM_TEMPLATE_HISTORY = "WorkItemTemplateHistory"; //$NON-NLS-1$
	
	/**
	 * Keyed by the project UUID string, so different handle objects for the same project area
	 * share one history.
	 */
	private static Map<String, TemplateInstantiationHistory> fSingletonMap = new HashMap<String, TemplateInstantiationHistory>();
	
	private List<TemplateHistoryEntry> fHistory;
	private int fMaxSize = DEFAULT_MAXIMAL_SIZE;
	private final IProjectAreaHandle fProject;
	
	private TemplateInstantiationHistory(IProjectAreaHandle project) {
		fHistory = new ArrayList<TemplateHistoryEntry>();
		fProject = project;
		Assert.isNotNull(fProject);
		// Loading happens in the constructor, so a project's file is read only the first time
		// getInstance sees that project.
		restoreState();
	}
	
	/**
	 * Retrieve the instance of the project-specific template instantiation history.
	 * 
	 * @param project The project which should be checked for.
	 * 
	 * @return The instance of {@link TemplateInstantiationHistory}, <code>null</code> if no project is given.
	 */
	public static TemplateInstantiationHistory getInstance(IProjectAreaHandle project) {
		if(project != null) {
			String projectId = project.getItemId().getUuidValue();
			if(!fSingletonMap.containsKey(projectId)) {
				fSingletonMap.put(projectId, new TemplateInstantiationHistory(project));
			}
			return fSingletonMap.get(projectId);
		}
		return null;
	}
	
	public List<TemplateHistoryEntry> getEntries() {
		// Returns the internal list itself, not a copy, most recent first.
		return fHistory;
	}
	
	public void addEntry(TemplateHistoryEntry entry) {
		List<TemplateHistoryEntry> data = fHistory;
		if(entry == null) {
			return;
		}
		// Removing an equal entry first keeps each entry at most once and moves a repeated one to
		// the front.
		if(data.contains(entry)) {
			data.remove(entry);
		}
		data.add(0, entry);
		TemplateHistoryEntry removed = null;
		// Only the single element at index fMaxSize is dropped; with the default of 8, adding to a
		// full list of 8 pushes the oldest entry to index 8, where it is evicted.
		if(data.size() > fMaxSize) {
			removed = data.remove(fMaxSize);
		}
		
		try {
			saveState();
		} catch (IOException e) {
			// Rollback removes the new head and re-appends the evicted entry at the end.
			data.remove(0);
			if(removed != null) {
				data.add(removed);
			}
			WorkItemRCPUIPlugin.getDefault().log(Messages.TemplateInstantiationHistory_ERROR_SAVING_TEMPLATE_HISTORY, e);
		}
	}
	
	public void deleteEntry(String identifier) {
		List<TemplateHistoryEntry> data = fHistory;
		// Lookup is by id only, so the name and flag are ignored. The index is taken before
		// removal so that a failed save can reinsert the entry at its old position. An empty or
		// unknown id changes nothing.
		TemplateHistoryEntry found = findEntry(identifier);
		int index = data.indexOf(found);
		if(found != null) {
			data.remove(found);

			try {
				saveState();
			} catch (IOException e) {
				data.add(index, found);
				WorkItemRCPUIPlugin.getDefault().log(Messages.TemplateInstantiationHistory_ERROR_SAVING_TEMPLATE_HISTORY, e);
			}
		}
	}
	
	public void clear() {
		// A copy is needed because fHistory is cleared in place; on failure the field is replaced
		// by the copy rather than refilled.
		List<TemplateHistoryEntry> oldState = new ArrayList<TemplateHistoryEntry>(fHistory);
		fHistory.clear();
		try {
			saveState();
		} catch (IOException e) {
			fHistory = oldState;
			WorkItemRCPUIPlugin.getDefault().log(Messages.TemplateInstantiationHistory_ERROR_SAVING_TEMPLATE_HISTORY, e);
		}
		oldState = null;
	}
	
	public void setMaximalSize(int size) {
		int origSize = fMaxSize;
		fMaxSize = size;
		// Only a limit below the current entry count trims and saves; a larger or equal limit just
		// updates fMaxSize. For example, 8 entries and size 5 removes indices 7, 6 and 5, which
		// keeps the five newest.
		if(fHistory.size() > size) {
			List<TemplateHistoryEntry> origData = new ArrayList<TemplateHistoryEntry>(fHistory);
			for(int idx = fHistory.size()-1; idx >= size; idx--) {
				fHistory.remove(idx);
			}
			try {
				saveState();
			} catch (IOException e) {
				fMaxSize = origSize;
				fHistory = origData;
				WorkItemRCPUIPlugin.getDefault().log(Messages.TemplateInstantiationHistory_ERROR_SAVING_TEMPLATE_HISTORY, e);
			}
			origData = null;
		}
	}
	
	
	
	/**
	 * Writes the whole list on every change: each entry becomes an attribute named "_1", "_2" and
	 * so on in list order under the root, and the file is overwritten in UTF-8. Errors propagate
	 * as IOException so that callers can roll back.
	 */
	private void saveState() throws IOException {
		if(fHistory != null) {
			XMLMemento memento = XMLMemento.createWriteRoot(WORKITEM_TEMPLATE_HISTORY);
			for(int i = 0; i < fHistory.size(); i++) {
				memento.putString("_" + String.valueOf(i+1), fHistory.get(i).toString()); //$NON-NLS-1$
			}
			File historyFile = getHistoryFile(fProject);
			if (!historyFile.exists()) {
				historyFile.createNewFile();
			}
			
			BufferedWriter writer = null;
	        try {
	            writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(
	                    historyFile), HttpUtil.CharsetEncoding.UTF8.name()));
	            memento.save(writer);
	        } finally {
	            if (writer != null) {
	                writer.close();
	            }
	        }
		}
	}
	
	/**
	 * A missing file means an empty history. A read or parse failure is logged and leaves the
	 * constructor's empty list in place. Attributes that fail to parse are logged and skipped one
	 * by one, so one bad entry does not discard the rest. The loaded list is not trimmed to
	 * fMaxSize.
	 */
	private void restoreState() {
		File historyFile = getHistoryFile(fProject);
		if (historyFile.exists()) {
			IMemento memento = null;
			try {
				Reader reader = new InputStreamReader(new FileInputStream(
						historyFile), HttpUtil.CharsetEncoding.UTF8.name());
				try {
					memento = XMLMemento.createReadRoot(reader);
				} catch (WorkbenchException e) {
					WorkItemRCPUIPlugin.getDefault().log(Messages.TemplateInstantiationHistory_ERROR_RESTORING_TEMPLATE_HISTORY, e);
				} finally {
					reader.close();
				}
			} catch (IOException e) {
				// don't bother the client
				WorkItemRCPUIPlugin.getDefault().log(Messages.TemplateInstantiationHistory_ERROR_RESTORING_TEMPLATE_HISTORY, e);
			}
			
			if(memento != null) {
				fHistory = new ArrayList<TemplateHistoryEntry>();
				
				String[] attributeKeys = memento.getAttributeKeys();
				if(attributeKeys != null) {
					for (String cur : attributeKeys) {
						try {
							TemplateHistoryEntry entry = new TemplateHistoryEntry(memento.getString(cur));
							fHistory.add(entry);
						} catch(IllegalArgumentException e) {
							WorkItemRCPUIPlugin.getDefault().log(e.getMessage(), e);
						}
					}
				}
			}
		}
	}

	private TemplateHistoryEntry findEntry(String identifier) {
		// Null or empty ids match nothing; the first entry with an equal id wins.
		if(identifier != null && identifier.length() > 0) {
			for(TemplateHistoryEntry curEntry : getEntries()) {
				if(identifier.equals(curEntry.fId)) {
					return curEntry;
				}
			}
		}
		return null;
	}

	private static File getHistoryFile(IProjectAreaHandle project) {
		IPath metadata = WorkItemRCPUIPlugin.getDefault().getStateLocation();
		if (!metadata.hasTrailingSeparator())
			metadata = metadata.addTrailingSeparator();
		// The file sits directly in the plug-in state directory and is named by the constant
		// followed by the project UUID, so each project area has its own file.
		return new File(metadata.toOSString() + WORKITEM_TEMPLATE_HISTORY_MEMENTO + project.getItemId().getUuidValue());
	}
}
