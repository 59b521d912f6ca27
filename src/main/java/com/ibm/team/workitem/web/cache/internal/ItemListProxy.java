package com.ibm.team.workitem.web.cache.internal;

import com.ibm.jdojo.lang.annotations.Stub;

/**
 * Proxy representing a list of items.
 */
@Stub
public class ItemListProxy extends ItemProxy {}
