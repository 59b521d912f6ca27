package com.ibm.team.build.common.model;

import com.ibm.team.repository.common.IAuditable;

/**
 * An item of the build system (a definition, engine, request, result, folder or the like) that the build
 * service saves, validates and deletes.
 */
public interface IBuildItem extends IAuditable, IBuildItemHandle {
}
