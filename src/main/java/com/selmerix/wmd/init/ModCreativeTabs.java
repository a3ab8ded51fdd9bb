/*
 * Registers one creative tab under "wmd". Its icon is the 1 kt nuke block item, and it lists the
 * spawner, then the four single blocks, then the four multi blocks, each group in rising yield.
 * The item lookups sit inside suppliers and the content callback, so they run only after the
 * ModItems entries exist.
 */
package com.selmerix.wmd.init;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

public class ModCreativeTabs {
    public static final DeferredRegister<CreativeModeTab> CREATIVE_TABS = DeferredRegister.create(Registries.f_279569_, "wmd");

    /**
     * The title uses the translation key "itemGroup.wmd.nuke_tab", so the mod's language files
     * need an entry for it to show readable text.
     */
    public static final RegistryObject<CreativeModeTab> NUKE_TAB = CREATIVE_TABS.register("nuke_tab", 
        () -> CreativeModeTab.builder()
            .m_257941_(Component.m_237115_("itemGroup.wmd.nuke_tab"))
            .m_257737_(() -> new ItemStack(ModItems.NUKE_BLOCK_1KT.get()))
            .m_257501_((parameters, output) -> {
                // Add the nuke spawner
                output.m_246326_(ModItems.NUKE_SPAWNER.get());
                
                // Add all nuke blocks in order of yield
                output.m_246326_(ModItems.NUKE_BLOCK_250T.get());
                // Entries appear in the order they are accepted here, so put new items in the
                // matching place to keep the yield order.
                output.m_246326_(ModItems.NUKE_BLOCK_1KT.get());
                output.m_246326_(ModItems.NUKE_BLOCK_2KT.get());
                output.m_246326_(ModItems.NUKE_BLOCK_5KT.get());
                
                // Add all multi blocks in order of yield
                output.m_246326_(ModItems.NUKE_MULTI_BLOCK_250T.get());
                output.m_246326_(ModItems.NUKE_MULTI_BLOCK_1KT.get());
                output.m_246326_(ModItems.NUKE_MULTI_BLOCK_2KT.get());
                output.m_246326_(ModItems.NUKE_MULTI_BLOCK_5KT.get());
            })
            .m_257652_());

    /**
     * Call this with the mod event bus; the tab is only created once CREATIVE_TABS is attached.
     */
    public static void register(IEventBus bus) {
        CREATIVE_TABS.register(bus);
    }
}
