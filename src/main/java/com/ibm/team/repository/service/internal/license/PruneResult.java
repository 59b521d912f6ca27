/*
 * Holds a deleted count and a next expiration date, both set at construction and exposed only
 * through getters.
 */
package com.ibm.team.repository.service.internal.license;

import java.util.Date;

public class PruneResult {
    private Date nextExpirationDate;
    private int deleted;

    public PruneResult(int deleted, Date nextExpirationDate) {
        this.deleted = deleted;
        this.nextExpirationDate = nextExpirationDate;
    }

    public int getDeleted() {
        return deleted;
    }

    public Date getNextExpirationDate() {
        return nextExpirationDate;
    }
}
