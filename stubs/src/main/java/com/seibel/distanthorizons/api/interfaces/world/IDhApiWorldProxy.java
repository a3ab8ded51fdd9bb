// Stand-in for the Distant Horizons API, written from this mod's calls.
package com.seibel.distanthorizons.api.interfaces.world;

public interface IDhApiWorldProxy {
    boolean worldLoaded();

    IDhApiLevelWrapper getSinglePlayerLevel();
}
