// Stand-in for the Distant Horizons API, written from this mod's calls.
package com.seibel.distanthorizons.api.objects;

/** The outcome of an API call: whether it worked, a message, and what it returned. */
public final class DhApiResult<T> {
    public final boolean success;
    public final String message;
    public final T payload;

    public DhApiResult(boolean success, String message, T payload) {
        this.success = success;
        this.message = message;
        this.payload = payload;
    }
}
