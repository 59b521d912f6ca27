/*
 * Stateless marker node the query parser adds where 'union' joins terms.
 */
package com.ibm.team.jfs.app.query.ast;

public class Union extends Node {

    public Union() {
    }
}
