package com.ibm.team.build.internal.service.oslc.query;

/**
 * Marker placed among a query's terms where the connector "union" appeared.
 */
public class Union extends Node {

    public Union() {
    }
}
