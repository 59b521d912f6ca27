package com.ibm.team.jfs.app.internal.memcached.protocol.ascii;

/**
 * The replies of the memcached text protocol, each named as the word that starts its line.
 */
enum Responses {
	STORED, EXISTS, NOT_FOUND, DELETED, OK, VALUE, STAT, END, VERSION, ERROR, CLIENT_ERROR, SERVER_ERROR
}
