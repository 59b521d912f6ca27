/*
 * Holds the client-side list of releases for a release page. Each ReleaseEntry wraps one
 * ReleaseDTO and exposes its fields, plus a local dirty flag and a move permission.
 * ReleasePageColumns names the columns whose cell text getPropertyValue produces. loadReleases
 * wraps DTOs, addReleaseEntry appends new entries, and getModifiedReleases returns the DTOs whose
 * isModified flag was set by setModified. getMaxSequenceValue and getReleasesNameList supply the
 * sequence and duplicate-name inputs a ReleasesDialog takes, and page dirtiness is passed on to
 * the callback given at construction.
 */
package com.ibm.team.workitem.web.ui.internal.page;

import com.ibm.jdojo.dojo.date.locale.Locale;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.IJSFunction;
import com.ibm.jdojo.util.IMappable;
import com.ibm.jdojo.util.JSArray;
import com.ibm.jdojo.util.JSDate;
import com.ibm.jdojo.util.JSNumbers;
import com.ibm.team.workitem.web.client.dtos.ReleaseDTO;

public class ReleasesModel extends DojoObject {

	private static final String STRING_EMPTY = ""; //$NON-NLS-1$

	/**
	 * getIdentifier returns the constant name, such as RELEASE_DATE, while the label is the header
	 * text; MARKER's label is empty.
	 */
	public enum ReleasePageColumns implements IMappable { 
    	ACTIONS("Actions"), //$NON-NLS-1$
    	MARKER(STRING_EMPTY),
        NAME("Name"), //$NON-NLS-1$
        RELEASE_DATE("Release Date"), //$NON-NLS-1$
        VISIBILITY("Restrict Visibility"), //$NON-NLS-1$
        ARTIFACT("Artifact"); //$NON-NLS-1$
        
        private final String fLabel;
        
        ReleasePageColumns(String label)
        {
        	this.fLabel = label;
        }

		public String getIdentifier() {
			return this.name();
		}
		
		public String getLabel() {
			return this.fLabel;
		}
	}
	
	public static class ReleaseEntry  extends DojoObject implements IMappable {

		/**
		 * loadReleases replaces this with the given DTO, so entries built there share that object
		 * and edits land directly in it.
		 */
		private ReleaseDTO fRelease = new ReleaseDTO();
			
		private boolean fIsDirty = false;
		private boolean fCanMove = true;
		
		public String getName()
		{
			return fRelease.name;
		}
		public void setName(String name)
		{
			fRelease.name = name;
		}
		
		public JSDate getReleaseDate()
		{
			// A creationDate of 0 or less means no date. This matches setReleaseDate(null), which
			// stores 0.
			if (fRelease.creationDate > 0) {
				return new JSDate(fRelease.creationDate);
			}
			return null;
		}
		
		public String getFormattedReleaseDate()
		{
			JSDate releaseDate = getReleaseDate();
			if (releaseDate != null) {
				Locale.FormatOptions opt = new Locale.FormatOptions();
				opt.selector = "date"; //$NON-NLS-1$
				opt.formatLength = "long"; //$NON-NLS-1$
				// Long, date-only format in the current locale; the method returns null when no
				// date is set.
				return Locale.format(releaseDate, opt);
			}
			return null;
		}
		
		public void setReleaseDate(JSDate date)
		{
			if(date == null){
				fRelease.creationDate = 0;
				return;
			}
			fRelease.creationDate = date.getTime();
		}
		
		public boolean isVisibleToTeam()
		{
			return fRelease.isFiltered;
		}		
		public void setVisibleToTeam(boolean filtered)
		{
			fRelease.isFiltered = filtered;
		}
		
		public boolean isArchived()
		{
			return fRelease.isArchived;
		}		
		public void setArchived(boolean archived)
		{
			fRelease.isArchived = archived;
		}
		
		public String getArtifact()
		{
			return fRelease.artifactUri;
		}
		public void setArtifact(String artifact)
		{
			fRelease.artifactUri = artifact;
		}
		
		public String getDescription()
		{
			return fRelease.description;
		}
		public void setDescription(String description)
		{
			fRelease.description = description;
		}
		
		/**
		 * Falls back to the sequence value for unpersisted release entries.
		 * 
		 * @return The persistent id of this release.
		 */
		public String getIdentifier()
		{
			// For example, an unsaved entry with sequence value 4 and no itemId returns "4".
			if(fRelease.itemId == null){
				return JSNumbers.toString(fRelease.sequenceValue);
			}
			return fRelease.itemId;
		}
		
		public Boolean isDirty()
		{
			return this.fIsDirty;
		}
		public void setDirty()
		{
			this.fIsDirty = true;
		}
		
		public void setModified()
		{
			// This DTO flag, not fIsDirty, decides whether getModifiedReleases includes the
			// release.
			fRelease.isModified = true;
		}
		
		public void setMoved()
		{
			fRelease.isMoved = true;
		}
		
		public void setSequenceValue(int sequenceValue)
		{
			fRelease.sequenceValue = sequenceValue;
		}
		public int getSequenceValue()
		{
			return fRelease.sequenceValue;
		}
		
		public void setCanMove(boolean canMove)
		{
			fCanMove = canMove;
		}
		
		public boolean canMove()
		{
			return fCanMove;
		}

		public String getPropertyValue(ReleasePageColumns column) 
		{
			String propertyValue = STRING_EMPTY;
			
			// ACTIONS and MARKER have no case and keep the empty string. NAME, RELEASE_DATE and
			// ARTIFACT can yield null when their field is unset.
			switch (column) {
				case NAME:
					propertyValue = this.getName();
					break;
				case RELEASE_DATE:
					propertyValue = this.getFormattedReleaseDate();
					break;
				case VISIBILITY:
					// Restricted visibility is encoded as "1" and unrestricted as "0", read from
					// the same isFiltered flag that isVisibleToTeam returns.
					propertyValue = fRelease.isFiltered == true ? JSNumbers.toString(1) : JSNumbers.toString(0);
					break;
				case ARTIFACT:
					propertyValue = this.getArtifact();
					break;
			}
			
			return propertyValue;
		}
	}
	
	private JSArray<ReleaseEntry> fReleasesArray = JSArray.create();

	private IPageDirtyCallBack fPageDirtyCallBack;
	
	public interface IPageDirtyCallBack extends IJSFunction
	{
		void setPageDirty(boolean isDirty);
	}

	public ReleasesModel(IPageDirtyCallBack callback)
	{
		this.fPageDirtyCallBack = callback;
	}
	
	public void loadReleases(ReleaseDTO[] releases)
	{		
		// A null array is ignored. Otherwise entries are appended rather than replaced, so a
		// second load adds the releases again.
		if(releases == null)
			return;
		
		for(ReleaseDTO release: releases){
			ReleaseEntry releaseEntry = new ReleaseEntry();
			releaseEntry.fRelease = release;
			
			fReleasesArray.push(releaseEntry);
		}
	}
	
	public ReleaseEntry[] getRootElements() {
		return (ReleaseEntry[]) fReleasesArray.toArray();
	}
	
	public void setPageDirty(boolean isDirty)
	{
		this.fPageDirtyCallBack.setPageDirty(isDirty);
	}
	
	public ReleaseDTO[] getModifiedReleases() {
		JSArray<ReleaseDTO> modifiedReleasesArray = JSArray.create();
		for(ReleaseEntry entry: (ReleaseEntry[]) fReleasesArray.toArray()){
			if(entry.fRelease.isModified){
				modifiedReleasesArray.push(entry.fRelease);
			}
		}
		
		return (ReleaseDTO[]) modifiedReleasesArray.toArray();
		
	}
	
	public int getMaxSequenceValue()
	{
		int maxSequenceValue = 0;
		if(fReleasesArray != null)
		{
			for(ReleaseEntry release : (ReleaseEntry[]) fReleasesArray.toArray())
			{
				// A running maximum that starts at 0, so negative sequence values never raise it.
				maxSequenceValue = release.getSequenceValue() > maxSequenceValue? release.getSequenceValue() : maxSequenceValue; 
			}
		}
		
		// Returns one more than the largest value. For example, values 2, 7 and 3 give 8, and an
		// empty list gives 1.
		return ++maxSequenceValue;
	}
	
	public void addReleaseEntry(ReleaseEntry releaseEntry) {
		// Null entries and entries with a null or empty name are dropped without notice. A
		// whitespace-only name passes, since it is not trimmed here.
		if(releaseEntry != null && releaseEntry.getName() != null && releaseEntry.getName().length() >  0)
			fReleasesArray.push(releaseEntry);
	}
	
	public int getReleasesCount()
	{
		if(fReleasesArray == null)
			return 0;
		
		return fReleasesArray.length;
	}
	
	public String[] getReleasesNameList() {
		JSArray<String> releaseNameList = JSArray.create();
		// Names come out in list order, and a loaded DTO without a name contributes null.
		for(ReleaseEntry entry: (ReleaseEntry[]) fReleasesArray.toArray()){
			releaseNameList.push(entry.getName());
		}
		
		return (String[]) releaseNameList.toArray();
	}
}
