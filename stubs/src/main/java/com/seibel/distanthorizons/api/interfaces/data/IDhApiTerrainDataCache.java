// Stand-in for the Distant Horizons API, written from this mod's calls.
package com.seibel.distanthorizons.api.interfaces.data;

/** A cache that column queries may share. */
public interface IDhApiTerrainDataCache {
}
