// Stand-in for the Distant Horizons API, written from this mod's calls.
package com.seibel.distanthorizons.api.interfaces.world;

/** A level as Distant Horizons sees it. */
public interface IDhApiLevelWrapper {
}
