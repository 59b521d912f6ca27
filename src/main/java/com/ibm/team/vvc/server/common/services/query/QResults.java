/*
 * Indexed, iterable sequence of QResult rows with size and emptiness checks.
 */
package com.ibm.team.vvc.server.common.services.query;

public interface QResults extends Iterable<QResult> {

	boolean isEmpty();

	int size();

	QResult get(int i);
}
