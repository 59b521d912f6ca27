package com.ibm.rqm.common.service;

/**
 * An item that has an originator (the contributor who created it). Its callers use no member of
 * its own yet.
 */
public interface IOriginatedItem {
}
