// Stand-in for the Distant Horizons API, written from this mod's calls.
package com.seibel.distanthorizons.api.interfaces.render;

import com.seibel.distanthorizons.api.objects.DhApiResult;

public interface IDhApiRenderProxy {
    /** The GL name of the depth texture Distant Horizons draws into. */
    DhApiResult<Integer> getDhDepthTextureId();

    float getNearClipPlaneDistanceInBlocks(float partialTicks);
}
