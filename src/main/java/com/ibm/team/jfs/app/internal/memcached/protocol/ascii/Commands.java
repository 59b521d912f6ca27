package com.ibm.team.jfs.app.internal.memcached.protocol.ascii;

/**
 * The commands of the memcached text protocol; each is sent as its name.
 */
enum Commands {
	set, add, replace, append, prepend, cas, get, gets, delete, incr, decr, stats, flush_all, version
}
