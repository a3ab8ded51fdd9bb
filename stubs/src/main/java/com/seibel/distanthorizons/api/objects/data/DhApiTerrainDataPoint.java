// Stand-in for the Distant Horizons API, written from this mod's calls.
package com.seibel.distanthorizons.api.objects.data;

import com.seibel.distanthorizons.api.interfaces.block.IDhApiBlockStateWrapper;

/** One vertical run of a column: its block and the top of the run (one above its highest block). */
public class DhApiTerrainDataPoint {
    public final IDhApiBlockStateWrapper blockStateWrapper;
    public final int topYBlockPos;

    public DhApiTerrainDataPoint(IDhApiBlockStateWrapper blockStateWrapper, int topYBlockPos) {
        this.blockStateWrapper = blockStateWrapper;
        this.topYBlockPos = topYBlockPos;
    }
}
