// Stand-in for the Distant Horizons API, written from this mod's calls.
package standin;

import com.seibel.distanthorizons.api.DhApi;
import com.seibel.distanthorizons.api.interfaces.config.IDhApiConfigValue;
import com.seibel.distanthorizons.api.interfaces.config.client.IDhApiGraphicsConfig;
import com.seibel.distanthorizons.api.interfaces.data.IDhApiTerrainDataCache;
import com.seibel.distanthorizons.api.interfaces.data.IDhApiTerrainDataRepo;
import com.seibel.distanthorizons.api.interfaces.render.IDhApiRenderProxy;
import com.seibel.distanthorizons.api.interfaces.world.IDhApiLevelWrapper;
import com.seibel.distanthorizons.api.interfaces.world.IDhApiWorldProxy;
import com.seibel.distanthorizons.api.objects.DhApiResult;
import com.seibel.distanthorizons.api.objects.data.DhApiTerrainDataPoint;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import org.lwjgl.opengl.GL30;
import org.lwjgl.opengl.GL45;

/**
 * Distant Horizons in the stand-in host: present when the game runs with -Dwmd.dh=true, and then the API's handles
 * (DhApi.Delayed) are filled as the client joins; otherwise they stay null, as when the mod is not installed. It draws
 * no LODs: its terrain data is read from the integrated server's overworld, its depth texture is the main render
 * target's, and its settings are fixed.
 */
final class DistantHorizons {
    /** The LOD render distance, in chunks. */
    private static final int LOD_CHUNK_RENDER_DISTANCE = 128;

    private DistantHorizons() {
    }

    /** Fills the handles from the client and its integrated server, or empties them when Distant Horizons is absent. */
    static void load(Client client) {
        boolean present = Boolean.getBoolean("wmd.dh");
        Minecraft mc = client.mc;
        IDhApiLevelWrapper overworld = new LevelWrapper(client.host.overworld());
        IDhApiGraphicsConfig graphics = new IDhApiGraphicsConfig() {
            @Override
            public IDhApiConfigValue<Integer> chunkRenderDistance() {
                return () -> LOD_CHUNK_RENDER_DISTANCE;
            }

            @Override
            public IDhApiConfigValue<Boolean> renderingEnabled() {
                return () -> true;
            }
        };
        DhApi.Delayed.configs = present ? () -> graphics : null;
        DhApi.Delayed.renderProxy = present ? new RenderProxy(mc) : null;
        DhApi.Delayed.worldProxy = present ? new IDhApiWorldProxy() {
            @Override
            public boolean worldLoaded() {
                return mc.f_91073_ != null;
            }

            @Override
            public IDhApiLevelWrapper getSinglePlayerLevel() {
                return overworld;
            }
        } : null;
        DhApi.Delayed.terrainRepo = present ? new TerrainRepo() : null;
    }

    private record LevelWrapper(Level level) implements IDhApiLevelWrapper {
    }

    private record RenderProxy(Minecraft mc) implements IDhApiRenderProxy {
        /** The main render target's depth texture, which is drawn with the main projection. */
        @Override
        public DhApiResult<Integer> getDhDepthTextureId() {
            int id = GL45.glGetNamedFramebufferAttachmentParameteri(mc.m_91385_().f_83920_, GL30.GL_DEPTH_ATTACHMENT,
                    GL30.GL_FRAMEBUFFER_ATTACHMENT_OBJECT_NAME);
            return new DhApiResult<>(true, "", id);
        }

        /** The main projection's near plane, as the depth texture is the main target's. */
        @Override
        public float getNearClipPlaneDistanceInBlocks(float partialTicks) {
            return 0.05f;
        }
    }

    /** Columns as the level holds them now: the air above the surface, then the top block. */
    private static final class TerrainRepo implements IDhApiTerrainDataRepo {
        @Override
        public IDhApiTerrainDataCache createSoftCache() {
            return new IDhApiTerrainDataCache() { };
        }

        @Override
        public DhApiResult<DhApiTerrainDataPoint[]> getColumnDataAtBlockPos(IDhApiLevelWrapper levelWrapper, int blockX,
                                                                            int blockZ, IDhApiTerrainDataCache cache) {
            Level level = ((LevelWrapper) levelWrapper).level();
            int surface = level.m_5452_(Heightmap.Types.WORLD_SURFACE, new BlockPos(blockX, 0, blockZ)).m_123342_();
            DhApiTerrainDataPoint sky = new DhApiTerrainDataPoint(() -> true, level.m_151558_());
            if (surface <= level.m_141937_()) return new DhApiResult<>(true, "", new DhApiTerrainDataPoint[] {sky});
            BlockState top = level.m_8055_(new BlockPos(blockX, surface - 1, blockZ));
            DhApiTerrainDataPoint ground = new DhApiTerrainDataPoint(top::m_60795_, surface);
            return new DhApiResult<>(true, "", new DhApiTerrainDataPoint[] {sky, ground});
        }
    }
}
