package com.ibm.team.repository.service.internal.schemagen;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The definition of an index: its columns in order and whether it is unique, with the name it
 * was declared or found under. Two descriptors are equal when they define the same index (the
 * same uniqueness and the same columns in the same order, column names compared without regard to
 * case), whatever their names; so a map keyed by descriptors finds the physical name of an index
 * from its definition.
 */
public class IndexDescriptor {

    private String name;
    private boolean unique;
    private final List<String> columns = new ArrayList<String>();

    public IndexDescriptor() {
        super();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isUnique() {
        return unique;
    }

    public void setUnique(boolean unique) {
        this.unique = unique;
    }

    /**
     * The column names, in order; the list may be added to.
     */
    public List<String> getColumns() {
        return columns;
    }

    public void addColumn(String column) {
        columns.add(column);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof IndexDescriptor)) {
            return false;
        }
        IndexDescriptor other = (IndexDescriptor) obj;
        if (unique != other.unique || columns.size() != other.columns.size()) {
            return false;
        }
        for (int i = 0; i < columns.size(); i++) {
            String mine = columns.get(i);
            String theirs = other.columns.get(i);
            if (mine == null ? theirs != null : !mine.equalsIgnoreCase(theirs)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int hashCode() {
        int hash = unique ? 1 : 0;
        for (String column : columns) {
            hash = 31 * hash + (column == null ? 0 : column.toUpperCase(Locale.ROOT).hashCode());
        }
        return hash;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        if (name != null) {
            sb.append(name);
        }
        sb.append(unique ? ":UNIQUE" : ""); //$NON-NLS-1$ //$NON-NLS-2$
        sb.append('{');
        for (int i = 0; i < columns.size(); i++) {
            if (i > 0) {
                sb.append(", "); //$NON-NLS-1$
            }
            sb.append(columns.get(i));
        }
        sb.append('}');
        return sb.toString();
    }
}
