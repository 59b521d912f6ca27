/*
 * Callback that an option uses to make parsing stop after it.
 */
package com.ibm.team.rtc.cli.infrastructure.internal.parser;

public interface IParseController {
    void haltAfterOption();
}
