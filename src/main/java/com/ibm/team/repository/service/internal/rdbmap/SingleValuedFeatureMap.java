package com.ibm.team.repository.service.internal.rdbmap;

/**
 * The map of a single-valued feature, whose columns stand in the table of its parent.
 *
 * @see com.ibm.team.repository.service.internal.rdbmap.RdbmapPackage#getSingleValuedFeatureMap()
 */
public interface SingleValuedFeatureMap extends FeatureMap {
}
