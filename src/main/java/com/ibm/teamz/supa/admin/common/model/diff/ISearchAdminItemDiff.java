package com.ibm.teamz.supa.admin.common.model.diff;

/**
 * Difference between an old and a new version of a search admin item.
 * 
 */
public interface ISearchAdminItemDiff {

}
