/*
 * A mutable record with public fields that pairs a concept with source and target versions, their
 * change types and a conflict flag.
 */
package com.ibm.team.repository.service.vvc;

public class Delta {
    public Type type;
    public String concept;
    public Type sourceType;
    public IVersionInfo sourceVersion;
    public Type targetType;
    public IVersionInfo targetVersion;
    public boolean isConflict;

    public enum Type {
        Add, Delete, Change, Null;
    }
}
