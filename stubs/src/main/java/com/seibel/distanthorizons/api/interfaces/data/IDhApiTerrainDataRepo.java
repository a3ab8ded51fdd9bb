// Stand-in for the Distant Horizons API, written from this mod's calls.
package com.seibel.distanthorizons.api.interfaces.data;

import com.seibel.distanthorizons.api.interfaces.world.IDhApiLevelWrapper;
import com.seibel.distanthorizons.api.objects.DhApiResult;
import com.seibel.distanthorizons.api.objects.data.DhApiTerrainDataPoint;

public interface IDhApiTerrainDataRepo {
    /** A cache whose entries may be dropped under memory pressure. */
    IDhApiTerrainDataCache createSoftCache();

    /** The data points of the column at the block position, top to bottom. */
    DhApiResult<DhApiTerrainDataPoint[]> getColumnDataAtBlockPos(IDhApiLevelWrapper level, int blockX, int blockZ,
                                                                 IDhApiTerrainDataCache cache);
}
