// Stand-in for the Distant Horizons API, written from this mod's calls.
package com.seibel.distanthorizons.api.interfaces.block;

public interface IDhApiBlockStateWrapper {
    boolean isAir();
}
