// Stand-in for the host (Minecraft 1.20.1 / Forge 47), written from this mod's calls.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.world.level.ItemLike;

/** A creative tab: title, icon and the generator that lists its entries. */
public class CreativeModeTab {
    private final Component title;
    private final Supplier<ItemStack> iconGenerator;
    private final DisplayItemsGenerator displayItemsGenerator;

    private CreativeModeTab(Builder builder) {
        this.title = builder.title;
        this.iconGenerator = builder.iconGenerator;
        this.displayItemsGenerator = builder.displayItemsGenerator;
    }

    public static Builder builder() {
        return new Builder();
    }

    /** getDisplayName */
    public Component m_40786_() {
        return title;
    }

    /** getIconItem */
    public ItemStack m_40787_() {
        return iconGenerator.get();
    }

    /** Host side: runs the display items generator and returns the entries in the order it gave them. */
    public List<ItemStack> listEntries() {
        List<ItemStack> entries = new ArrayList<>();
        displayItemsGenerator.accept(new ItemDisplayParameters(), item -> entries.add(new ItemStack(item)));
        return entries;
    }

    public static class Builder {
        private Component title;
        private Supplier<ItemStack> iconGenerator;
        private DisplayItemsGenerator displayItemsGenerator;

        public Builder m_257941_(Component title) {
            this.title = title;
            return this;
        }

        public Builder m_257737_(Supplier<ItemStack> iconGenerator) {
            this.iconGenerator = iconGenerator;
            return this;
        }

        public Builder m_257501_(DisplayItemsGenerator displayItemsGenerator) {
            this.displayItemsGenerator = displayItemsGenerator;
            return this;
        }

        public CreativeModeTab m_257652_() {
            return new CreativeModeTab(this);
        }
    }

    @FunctionalInterface
    public interface DisplayItemsGenerator {
        void accept(ItemDisplayParameters parameters, Output output);
    }

    /** What the generator may consult (enabled features, operator tab); nothing here. */
    public static class ItemDisplayParameters {
    }

    @FunctionalInterface
    public interface Output {
        void m_246326_(ItemLike item);
    }
}
