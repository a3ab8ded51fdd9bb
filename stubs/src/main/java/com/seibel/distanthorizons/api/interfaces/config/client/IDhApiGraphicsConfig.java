// Stand-in for the Distant Horizons API, written from this mod's calls.
package com.seibel.distanthorizons.api.interfaces.config.client;

import com.seibel.distanthorizons.api.interfaces.config.IDhApiConfigValue;

public interface IDhApiGraphicsConfig {
    /** The LOD render distance, in chunks. */
    IDhApiConfigValue<Integer> chunkRenderDistance();

    IDhApiConfigValue<Boolean> renderingEnabled();
}
