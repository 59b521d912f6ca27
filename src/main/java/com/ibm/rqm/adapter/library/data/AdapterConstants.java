package com.ibm.rqm.adapter.library.data;

/**
 * The constants shared by the adapter library's classes. Its implementors (AdapterUtil) use none
 * of them yet, so it holds none.
 */
public interface AdapterConstants {
}
