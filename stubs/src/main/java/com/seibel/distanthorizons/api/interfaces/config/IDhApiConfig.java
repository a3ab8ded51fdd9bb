// Stand-in for the Distant Horizons API, written from this mod's calls.
package com.seibel.distanthorizons.api.interfaces.config;

import com.seibel.distanthorizons.api.interfaces.config.client.IDhApiGraphicsConfig;

public interface IDhApiConfig {
    IDhApiGraphicsConfig graphics();
}
