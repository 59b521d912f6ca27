/*
 * Adds a change set string to VersionInfo's version and storage pair and makes it part of equality
 * and hashing. equals requires both objects to be VersionInfo2 and the parent check to pass, then
 * compares change sets, where two nulls match. hashCode combines all three fields.
 */
package com.ibm.team.repository.service.vvc;

import java.util.Arrays;

public class VersionInfo2 extends VersionInfo implements IVersionInfo2 {
	private final String changeSet;
	
	public VersionInfo2(String version, String storage, String changeSet) {
		super(version, storage);
		this.changeSet = changeSet;
	}

	@Override
	public String getChangeSet() {
		return changeSet;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof VersionInfo2)) 
			return false;
		if (!super.equals(obj))
			return false;
        String n = ((VersionInfo2) obj).getChangeSet();
		if (changeSet == null) {
			if (n == null) {
            return true;
        }
        return false;
			
		}
        return changeSet.equals(n);
    }

	@Override
	public int hashCode() {
		return Arrays.hashCode(new Object[] {version, storage, changeSet});
	}

}
