/*
 * Declares an empty class with no fields or methods, so instances carry no data.
 */
package com.ibm.teamz.supa.server.common.internaldto;

public class SearchStatistic{
}
