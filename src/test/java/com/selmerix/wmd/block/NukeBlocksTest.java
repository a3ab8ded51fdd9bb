/*
 * Runs one dedicated server shared by both tests, with fallout and destruction off, and before
 * each test clears pending blasts and torexes and starts a fresh packet record. One test places a
 * nuke block on an already powered spot and checks that it fires only after the power drops and
 * rises again. The other checks where the multi-block may be placed, that breaking it drops one
 * item, and that powering it turns it into a falling bomb that explodes where it lands.
 */
package com.selmerix.wmd.block;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selmerix.wmd.PacketLog;
import com.selmerix.wmd.config.NukeConfig;
import com.selmerix.wmd.config.ServerConfig;
import com.selmerix.wmd.entity.NukeRaycastManager;
import com.selmerix.wmd.entity.NukeTorexManager;
import com.selmerix.wmd.init.ModBlocks;
import java.nio.file.Path;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Host;

/** Jobs 9 and 10: the nuke block's redstone edges, and the multi-block's placement, drop and fall. */
class NukeBlocksTest {
    @TempDir
    static Path run;
    static Host host;
    List<PacketLog.Sent> sent;

    @BeforeAll
    static void start() throws Exception {
        host = PacketLog.server(run);
        ServerConfig.ENABLE_DESTRUCTION.set(false); // the crater has its own test
    }

    @BeforeEach
    void clear() {
        sent = PacketLog.reset(host);
    }

    private static BlockState at(int x, int y, int z) {
        return host.overworld().m_8055_(new BlockPos(x, y, z));
    }

    private List<Vec3> blasts() {
        return PacketLog.of(sent, "NukeTorexStartPacket").stream().map(s -> s.pos(0)).toList();
    }

    @Test
    void nukeBlockPlacedOnAPoweredInputWaitsForAFallingThenARisingEdge() {
        host.action("power 10 64 10 15");
        // The block is placed while its input already reads 15, so POWERED starts true and no
        // rising edge has happened yet.
        host.action("place wmd:nuke_block_250t 10 64 10");
        assertTrue(at(10, 64, 10).m_61143_(NukeBlock.POWERED));
        host.action("power 10 64 10 0");
        assertFalse(at(10, 64, 10).m_61143_(NukeBlock.POWERED));
        host.tick();
        // After the falling edge and a tick no raycast is pending, which shows that losing power
        // alone does not fire.
        assertEquals(0, NukeRaycastManager.getActiveRaycastCount());

        host.action("power 10 64 10 15");
        // On the rising edge the block is removed at once; the blast shows up in the start packets
        // only after the next tick.
        assertTrue(at(10, 64, 10).m_60795_());
        host.tick();
        // The blast sits at the block's centre, with x and z offset by 0.5 and y at the block's
        // bottom.
        assertEquals(List.of(new Vec3(10.5, 64, 10.5)), blasts());
        // The torex's lifetime follows the block's yield.
        assertTrue(NukeTorexManager.getDebugInfo().get(1).contains("/" + NukeConfig.getTotalDurationTicks(0.25) + " "));
    }

    @Test
    void multiBlockNeedsRoomDropsOneItemOutsideCreativeAndFallsBeforeItFires() {
        host.action("place minecraft:stone 31 64 10");
        // Facing north, the parts run from x 29 (front) to 31 (back), so the stone at 31 blocks
        // the placement.
        host.action("place wmd:nuke_multi_block_1kt 30 64 10 north");
        assertEquals(List.of("Cannot place wmd:nuke_multi_block_1kt at 30 64 10"), host.output);
        host.action("break 31 64 10");
        host.action("place wmd:nuke_multi_block_1kt 30 64 10 north");
        assertEquals(MultiBlockPart.FRONT, at(29, 64, 10).m_61143_(NukeMultiBlock.PART));
        assertEquals(MultiBlockPart.CENTER, at(30, 64, 10).m_61143_(NukeMultiBlock.PART));
        assertEquals(MultiBlockPart.BACK, at(31, 64, 10).m_61143_(NukeMultiBlock.PART));

        host.action("break 29 64 10");
        host.player.setCreative(true);
        host.action("place wmd:nuke_multi_block_1kt 30 64 10 north");
        host.action("break 31 64 10");
        host.player.setCreative(false);
        // Breaking a side part in survival must leave exactly one item, at the centre block's
        // middle, and clear all three parts.
        List<ItemEntity> drops = host.overworld().m_45976_(ItemEntity.class, new AABB(20, 60, 0, 40, 70, 20));
        assertEquals(1, drops.size());
        assertEquals(new Vec3(30.5, 64.5, 10.5), drops.get(0).m_20182_());
        assertEquals(ModBlocks.NUKE_MULTI_BLOCK_1KT.get().m_5456_(), drops.get(0).m_32055_().m_41720_());
        for (int x = 29; x <= 31; x++) assertTrue(at(x, 64, 10).m_60795_());

        // Powering a side part drops the bomb from one above its centre: 0.08 blocks/tick² to the ground takes 21 ticks.
        host.action("place wmd:nuke_multi_block_1kt 30 80 10 north");
        host.action("power 31 80 10 15");
        for (int x = 29; x <= 31; x++) assertTrue(at(x, 80, 10).m_60795_());
        PacketLog.Sent fall = PacketLog.of(sent, "NukeFallTrajectoryPacket").get(0);
        assertEquals(new Vec3(30.5, 81, 10.5), fall.pos(0));
        assertEquals(new Vec3(30.5, 64, 10.5), fall.pos(1));
        // Ticks 1 to 20 must send no blast, so a detonation before landing fails here.
        host.tick(20);
        assertEquals(List.of(), blasts());
        host.tick();
        assertEquals(List.of(new Vec3(30.5, 64, 10.5)), blasts());
    }
}
