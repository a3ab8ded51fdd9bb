/*
 * Creates a deferred entity-type register for "wmd" and attaches it to the given bus; no entity
 * types are added to it here.
 */
package com.selmerix.wmd.init;

import net.minecraft.world.entity.EntityType;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;

public class ModEntities {
    public static final DeferredRegister<EntityType<?>> ENTITY_TYPES = DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "wmd");

    public static void register(IEventBus eventBus) {
        ENTITY_TYPES.register(eventBus);
    }
}
