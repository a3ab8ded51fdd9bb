// Stand-in for the Distant Horizons API, written from this mod's calls.
package com.seibel.distanthorizons.api;

import com.seibel.distanthorizons.api.interfaces.config.IDhApiConfig;
import com.seibel.distanthorizons.api.interfaces.data.IDhApiTerrainDataRepo;
import com.seibel.distanthorizons.api.interfaces.render.IDhApiRenderProxy;
import com.seibel.distanthorizons.api.interfaces.world.IDhApiWorldProxy;

/** The API's entry point. The handles stay null unless the stand-in host has Distant Horizons (standin.DistantHorizons). */
public final class DhApi {
    private DhApi() {
    }

    /** Handles that Distant Horizons fills in once it has loaded. */
    public static final class Delayed {
        public static IDhApiRenderProxy renderProxy;
        public static IDhApiConfig configs;
        public static IDhApiWorldProxy worldProxy;
        public static IDhApiTerrainDataRepo terrainRepo;

        private Delayed() {
        }
    }
}
