// Stand-in for the Distant Horizons API, written from this mod's calls.
package com.seibel.distanthorizons.api.interfaces.config;

public interface IDhApiConfigValue<T> {
    T getValue();
}
