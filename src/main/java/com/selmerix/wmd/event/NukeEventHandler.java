package com.selmerix.wmd.event;

import com.selmerix.wmd.config.NukeConfig;
import com.selmerix.wmd.entity.NukeRaycastManager;
import com.selmerix.wmd.item.NukeSpawnerItem;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Subscribed on the Forge event bus, so this runs for every right-click with any item. Any item
 * that is not a NukeSpawnerItem returns untouched.
 */
@Mod.EventBusSubscriber
public class NukeEventHandler {
    @SubscribeEvent
    public static void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
        Player player = event.getEntity();
        
        // Check if player is holding Nuke Spawner
        if (!(event.getItemStack().m_41720_() instanceof NukeSpawnerItem)) {
            return;
        }
        
        // Only process on server side
        if (player.m_9236_().f_46443_) {
            // Returning here also keeps the ServerLevel cast further down from running on the
            // other side.
            return;
        }
        
        // Get yield from offhand item
        double yieldKT = getYieldFromOffhand(player);
        
        // Get the block the player is looking at
        Vec3 eyePos = player.m_146892_();
        Vec3 lookVec = player.m_20252_(1.0F);
        Vec3 endPos = eyePos.m_82549_(lookVec.m_82490_(2000.0)); // 2000 block raycast range
        
        // Fluid.NONE lets the ray pass through fluids, so the strike lands on the solid block
        // beneath them.
        ClipContext clipContext = new ClipContext(
            eyePos, endPos, ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, player
        );
        
        BlockHitResult hitResult = player.m_9236_().m_45547_(clipContext);
        
        // If no block is hit within the 2000-block ray, nothing spawns, no message is sent and the
        // event stays uncancelled, so the item's normal use goes ahead.
        if (hitResult.m_6662_() == HitResult.Type.BLOCK) {
            Vec3 targetPos = hitResult.m_82450_();
            
            player.m_6674_(event.getHand());
            
            // Use the proper raycast nuke system
            NukeRaycastManager.launchRaycastNuke(
                (ServerLevel) player.m_9236_(),
                targetPos,
                1.0f, // Default scale
                0,    // Default torex type
                yieldKT
            );
            
            // Send message to player
            player.m_213846_(Component.m_237113_(
                String.format("Nuke spawned Yield: %.2f kt (%s)", yieldKT, NukeConfig.getYieldDescription(yieldKT))
            ));
            
            // Cancel the event to prevent normal item usage
            event.setCanceled(true);
        }
    }
    
    /**
     * Picks the yield in kilotons from the offhand item, ranging from 0.01 to 200. Any unlisted
     * item falls back to 1 kt. The first mapping returns that same value, so it only matters if
     * the fallback changes.
     */
    private static double getYieldFromOffhand(Player player) {
        Item offhandItem = player.m_21206_().m_41720_();
        
        // Map offhand items to yields
        if (offhandItem == Items.f_41852_) return 1.0; // 1 kt
        if (offhandItem == Items.f_42749_) return 0.01; // 0.01 kt
        if (offhandItem == Items.f_42416_) return 0.1; // 0.1 kt
        if (offhandItem == Items.f_41913_) return 1.0; // 1 kt
        if (offhandItem == Items.f_42587_) return 2.0; // 2 kt
        if (offhandItem == Items.f_42417_) return 5.0; // 5 kt
        if (offhandItem == Items.f_41912_) return 15.0; // 15 kt
        if (offhandItem == Items.f_42415_) return 25.0; // 25 kt
        if (offhandItem == Items.f_41959_) return 50.0; // 50 kt
        if (offhandItem == Items.f_42418_) return 100.0; // 100 kt
        if (offhandItem == Items.f_42791_) return 200.0; // 200 kt
        
        // Default to 1 kt for any other item
        return 1.0;
    }
}
