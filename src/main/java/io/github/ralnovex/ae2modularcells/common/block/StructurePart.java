/*
 * Marker interface: neighbours whose block implements it count as connected sides in the monitor's
 * model data.
 */
package io.github.ralnovex.ae2modularcells.common.block;

public interface StructurePart {
}
