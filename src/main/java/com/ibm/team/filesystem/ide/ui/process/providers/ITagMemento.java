package com.ibm.team.filesystem.ide.ui.process.providers;

/**
 * Typesafe means of preserving state between a
 * TagDetailHandler.start() and TagDetailHandler.end()
 */
public interface ITagMemento {
}
