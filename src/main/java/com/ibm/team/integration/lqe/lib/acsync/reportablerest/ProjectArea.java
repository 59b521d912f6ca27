/*
 * Immutable record of an item id, a name and a modification time, set once by the constructor,
 * which rejects a null id or name so the getters never return null strings.
 */
package com.ibm.team.integration.lqe.lib.acsync.reportablerest;

public class ProjectArea {
    private final String itemId;
    private final String name;
    private final long modified;

    public ProjectArea(String itemId, String name, long modified) {
        if (itemId == null) {
            throw new IllegalArgumentException("itemId must not be null");
        }
        if (name == null) {
            throw new IllegalArgumentException("name must not be null");
        }
        this.itemId = itemId;
        this.name = name;
        this.modified = modified;
    }

    public String getItemId() {
        return this.itemId;
    }

    public String getName() {
        return this.name;
    }

    /**
     * Returns the constructor's modified value unchanged; its unit and range are never checked.
     */
    public long getModificationTime() {
        return this.modified;
    }
}
