/*
 * Holds an immutable file path, display name and description, with equality and hashing based on
 * the path alone, so two instances with the same path but different names or descriptions are
 * equal.
 */
package com.ibm.team.build.sample.money.internal;

public class PublishedFile {
    private final String fFilePath;
    private final String fName;
    private final String fDescription;
    
    public PublishedFile(String filePath, String name, String description) {
        fFilePath = filePath;
        fName = name;
        fDescription = description;
    }

    public String getFilePath() {
        return fFilePath;
    }

    public String getName() {
        return fName;
    }
    
    public String getDescription() {
        return fDescription;
    }
    
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Only the path feeds the hash, matching equals; a null path gives 31 * 1 + 0 = 31.
        result = prime * result + ((fFilePath == null) ? 0 : fFilePath.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Exact class comparison means an instance of a subclass is never equal to a plain
        // PublishedFile.
        if (getClass() != obj.getClass())
            return false;
        PublishedFile other = (PublishedFile) obj;
        // Two null paths count as equal.
        if (fFilePath == null) {
            if (other.fFilePath != null)
                return false;
        } else if (!fFilePath.equals(other.fFilePath))
            return false;
        return true;
    }
}
