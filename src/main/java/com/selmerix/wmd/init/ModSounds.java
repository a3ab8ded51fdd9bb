/*
 * Declares five sound events under "wmd" through a deferred register. Each id is used both as the
 * registry name and as the ResourceLocation given to the event, so the two stay equal. The events
 * exist only after register attaches SOUND_EVENTS to the mod bus.
 */
package com.selmerix.wmd.init;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class ModSounds {
    public static final DeferredRegister<SoundEvent> SOUND_EVENTS = DeferredRegister.create(ForgeRegistries.SOUND_EVENTS, "wmd");

    // Nuclear explosion primary sound
    public static final RegistryObject<SoundEvent> NUKE = SOUND_EVENTS.register("nuke", 
        () -> SoundEvent.m_262824_(new ResourceLocation("wmd", "nuke")));
    
    // Shockwave sound
    public static final RegistryObject<SoundEvent> NUKE_SHOCKWAVE = SOUND_EVENTS.register("nuke_shockwave",
        () -> SoundEvent.m_262824_(new ResourceLocation("wmd", "nuke_shockwave")));
    
    // Rumble sound
    public static final RegistryObject<SoundEvent> NUKE_RUMBLE = SOUND_EVENTS.register("nuke_rumble",
        () -> SoundEvent.m_262824_(new ResourceLocation("wmd", "nuke_rumble")));
    
    // Ear ringing sound
    public static final RegistryObject<SoundEvent> EAR_RINGING = SOUND_EVENTS.register("ear_ringing",
        () -> SoundEvent.m_262824_(new ResourceLocation("wmd", "ear_ringing")));
    
    // Wind sound
    public static final RegistryObject<SoundEvent> NUKE_WIND = SOUND_EVENTS.register("nuke_wind",
        () -> SoundEvent.m_262824_(new ResourceLocation("wmd", "nuke_wind")));

    /**
     * Call this with the mod event bus during setup, before any code calls get() on these fields.
     */
    public static void register(IEventBus eventBus) {
        SOUND_EVENTS.register(eventBus);
    }
}
