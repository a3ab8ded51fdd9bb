/*
 * Builds a scrolling, tabbed client settings screen whose widgets take their starting values from
 * ClientConfig and write every change straight back to it. Each of the five tabs has a builder
 * that lays out rows at "natural" Y offsets measured from the top of the content band. addContent
 * records each widget with its offset, so scrolling only shifts Y positions and toggles visibility
 * instead of rebuilding. Section and inline labels live in their own lists and are drawn by the
 * render override with the same offset math, inside a clipped band between the tab bar and the
 * footer. Render draws the tabs, content and Done button itself, then a scrollbar when the content
 * is taller than the band.
 */
package com.selmerix.wmd.config;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.CycleButton;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.ConfigScreenHandler;
import net.minecraftforge.client.gui.widget.ForgeSlider;
import net.minecraftforge.fml.ModLoadingContext;

/**
 * Client-only screen; all layout state below is per instance and is rebuilt from the current width
 * and height.
 */
@OnlyIn(Dist.CLIENT)
public class NukeConfigScreen extends Screen {

    /**
     * Screen restored both by the Done button and by Escape.
     */
    private final Screen parent;

    // ── Layout constants ──────────────────────────────────────────────────────
    private static final int BTN_W       = 250;
    private static final int BTN_H       = 20;
    private static final int PADDING     = 8;
    private static final int SECTION_GAP = 14;
    private static final int TAB_H       = 20;
    private static final int TITLE_H     = 14;
    private static final int TAB_GAP     = 2;
    /**
     * Content band starts 40 pixels down: 14 for the title row, 20 for the tab row and 6 of
     * margin; widget, label and scrollbar positions are all measured from here.
     */
    private static final int CONTENT_TOP = TITLE_H + TAB_H + 6;
    /**
     * The footer holds the Done button 6 pixels below its top edge, and content is hidden once it
     * reaches this band.
     */
    private static final int FOOTER_H    = 32;
    /**
     * Pixels moved per unit of scroll delta, so one notch of 1.0 moves content 20 pixels.
     */
    private static final int SCROLL_SPD  = 20;
    private static final int SCROLLBAR_W = 4;

    // ── Tab enum ──────────────────────────────────────────────────────────────
    private enum Tab {
        PARTICLES   ("Particles"),
        EFFECTS     ("Effects"),
        BLOOM       ("Bloom"),
        PERFORMANCE ("Performance"),
        MISC        ("Misc");

        /**
         * Used as the tab button text, and also compared with that text in render to pick the
         * highlighted tab, so the two must stay identical.
         */
        final String label;
        Tab(String label) { this.label = label; }
    }

    private Tab    activeTab    = Tab.PARTICLES;
    private int    scrollOffset = 0;
    /**
     * Height of the active tab's content from its top padding to its bottom padding; drives the
     * scroll limit and the thumb size.
     */
    private int    totalContentH = 0;

    // ── Wrapper: tracks each widget's natural Y position within content ───────
    private record Managed(AbstractWidget widget, int naturalY) {}

    /**
     * Filled only by addContent and emptied whenever content is rebuilt; render and
     * updateWidgetPositions walk it in insertion order.
     */
    private final List<Managed>       contentWidgets = new ArrayList<>();
    /**
     * Kept apart from content so tab buttons never scroll and can be drawn and highlighted
     * separately.
     */
    private final List<AbstractWidget> tabButtons    = new ArrayList<>();

    public NukeConfigScreen(Screen parent) {
        super(Component.m_237115_("wmd.config.title"));
        this.parent = parent;
    }

    /** Makes this the mod's config screen, opened from its entry in the mods list over that list. */
    public static void registerConfigScreen() {
        ModLoadingContext.get().registerExtensionPoint(ConfigScreenHandler.ConfigScreenFactory.class,
                () -> new ConfigScreenHandler.ConfigScreenFactory((mc, parent) -> new NukeConfigScreen(parent)));
    }

    /**
     * Resets the scroll to the top and rebuilds every widget, because the tab width, content
     * centre and Done position are all taken from the current screen size.
     */
    @Override
    protected void m_7856_() {
        super.m_7856_();
        scrollOffset = 0;
        rebuildAll();
    }

    // ── Rebuild ───────────────────────────────────────────────────────────────

    private void switchTab(Tab tab) {
        activeTab    = tab;
        scrollOffset = 0;
        // Only content widgets are handed to m_169411_; the tab bar and Done button stay
        // registered, so this is cheaper than rebuildAll.
        for (Managed m : contentWidgets) m_169411_(m.widget());
        contentWidgets.clear();
        // Labels must be cleared too, or the previous tab's headings would still be drawn over the
        // new content.
        sectionLabels.clear();
        inlineLabels.clear();
        buildContent();
    }

    private void rebuildAll() {
        // m_169413_ runs first so no widget from an earlier size survives; the lists below are
        // then emptied to match.
        m_169413_();
        contentWidgets.clear();
        tabButtons.clear();
        sectionLabels.clear();
        inlineLabels.clear();
        // Content is built between the tabs and Done; render later finds Done by its message, not
        // by position.
        buildTabBar();
        buildContent();
        buildDoneButton();
    }

    // ── Tab bar ───────────────────────────────────────────────────────────────

    private void buildTabBar() {
        Tab[] tabs    = Tab.values();
        // Splits the width minus a 10-pixel margin on each side evenly, e.g. width 420 gives (420
        // - 20) / 5 = 80, so tabs start at x 10, 90, 170, 250, 330 and are 78 wide after the
        // 2-pixel gap.
        int   tabW    = (this.f_96543_ - 20) / tabs.length;
        int   startX  = 10;

        for (int i = 0; i < tabs.length; i++) {
            Tab tab = tabs[i];
            // Each callback captures its own tab, so a click calls switchTab with that tab only.
            Button btn = Button.m_253074_(
                            Component.m_237113_(tab.label),
                            b -> switchTab(tab))
                    .m_252794_(startX + i * tabW, TITLE_H)
                    .m_253046_(tabW - TAB_GAP, TAB_H)
                    .m_253136_();
            tabButtons.add(btn);
            m_7787_(btn);
        }
    }

    // ── Done button ───────────────────────────────────────────────────────────

    private void buildDoneButton() {
        // Centred 150-pixel button: width 420 puts it at x 135; it returns to the parent screen.
        m_7787_(Button.m_253074_(Component.m_237115_("gui.done"),
                        b -> f_96541_.m_91152_(parent))
                .m_252794_(this.f_96543_ / 2 - 75, this.f_96544_ - FOOTER_H + 6)
                .m_253046_(150, BTN_H)
                .m_253136_());
    }

    // ── Content builder ───────────────────────────────────────────────────────

    private void buildContent() {
        // Left edge that centres the 250-pixel column, e.g. width 420 gives 210 - 125 = 85.
        int cx = this.f_96543_ / 2 - BTN_W / 2;
        int ny = PADDING;

        // Every builder takes the running offset and returns the offset after its last row.
        switch (activeTab) {
            case PARTICLES   -> ny = buildParticles(cx, ny);
            case EFFECTS     -> ny = buildEffects(cx, ny);
            case BLOOM       -> ny = buildBloom(cx, ny);
            case PERFORMANCE -> ny = buildPerformance(cx, ny);
            case MISC        -> ny = buildMisc(cx, ny);
        }

        // Adds bottom padding to match the top PADDING the offset started at.
        totalContentH = ny + PADDING;
        updateWidgetPositions();
    }

    /**
     * Repositions all content widgets based on current scroll offset.
     * Called on build and on every scroll tick — no rebuild required.
     */
    private void updateWidgetPositions() {
        int visTop    = CONTENT_TOP;
        int visBottom = this.f_96544_ - FOOTER_H;

        for (Managed m : contentWidgets) {
            // Example with scroll 50: a widget at natural offset 64 sits at 40 + 64 - 50 = 54.
            int screenY = CONTENT_TOP + m.naturalY() - scrollOffset;
            m.widget().m_253211_(screenY);
            // Hide widgets outside the visible viewport — they would otherwise
            // bleed over the tab bar or footer buttons.
            boolean vis = screenY + BTN_H > visTop && screenY < visBottom;
            m.widget().f_93624_ = vis;
            // Both flags are set together, so a hidden row is neither drawn by render (which
            // checks f_93624_) nor left enabled.
            m.widget().f_93623_ = vis;
        }
    }

    /**
     * Widgets are created with y 0 because their real position is set here from the natural
     * offset.
     */
    private int addContent(AbstractWidget w, int cx, int naturalY) {
        w.m_252865_(cx);
        w.m_253211_(CONTENT_TOP + naturalY);
        contentWidgets.add(new Managed(w, naturalY));
        m_7787_(w);
        // Each row takes its 20-pixel height plus 8 of padding, so an offset of 36 returns 64.
        return naturalY + BTN_H + PADDING;
    }

    // ── Section / inline label helpers ────────────────────────────────────────

    private final List<SectionLabel> sectionLabels = new ArrayList<>();
    private final List<InlineLabel>  inlineLabels  = new ArrayList<>();

    /**
     * Labels are plain text with an offset; they have no widget and exist only for render to draw.
     */
    private record SectionLabel(String text, int naturalY) {}
    private record InlineLabel (String text, int naturalY) {}

    private void section(String text, int naturalY) {
        sectionLabels.add(new SectionLabel(text, naturalY));
    }

    private void label(String text, int naturalY) {
        inlineLabels.add(new InlineLabel(text, naturalY));
    }

    // ════════════════════════════════════════════════════════════════════════════
    //  PARTICLES TAB
    // ════════════════════════════════════════════════════════════════════════════

    private int buildParticles(int cx, int ny) {
        // The heading row takes the same 28 pixels as a widget row.
        section("Particles", ny);
        ny += BTN_H + PADDING;

        label("Max Particles  (requires restart)", ny);
        // The caption advances the offset by one text line plus 4 pixels, so the box sits just
        // under it.
        ny += this.f_96547_.f_92713_ + 4;

        EditBox maxParticlesBox = new EditBox(
                this.f_96547_, cx, 0, BTN_W, BTN_H,
                Component.m_237115_("wmd.config.max_particles"));
        // The filter below lets through only digit strings, including the empty string.
        maxParticlesBox.m_94199_(7);
        maxParticlesBox.m_94153_(s -> s.matches("\\d*"));
        maxParticlesBox.m_94144_(String.valueOf(ClientConfig.MAX_PARTICLES.get()));
        maxParticlesBox.m_94151_(s -> {
            try {
                // Clamps typed values into 100,000..4,000,000, so "50" stores 100,000 and
                // "9999999" stores 4,000,000; an empty box throws NumberFormatException, which is
                // swallowed and leaves the stored value unchanged.
                int v = Math.max(100_000, Math.min(4_000_000, Integer.parseInt(s)));
                ClientConfig.MAX_PARTICLES.set(v);
            } catch (NumberFormatException ignored) {}
        });
        maxParticlesBox.m_257544_(Tooltip.m_257550_(
                Component.m_237115_("wmd.config.max_particles.tooltip")));
        ny = addContent(maxParticlesBox, cx, ny);

        // Slider from 0.25 to 2.0 in steps of 0.05, with 2 decimals, starting at the stored scale.
        ForgeSlider renderDist = new ForgeSlider(cx, 0, BTN_W, BTN_H,
                Component.m_237115_("wmd.config.render_distance_scale"),
                Component.m_237113_("x"), 0.25, 2.0,
                ClientConfig.PARTICLE_RENDER_DISTANCE_SCALE.get(), 0.05, 2, true) {
            // Each slider writes its value to the config from this override; the builders hold no
            // copy of the values.
            @Override protected void m_5697_() {
                ClientConfig.PARTICLE_RENDER_DISTANCE_SCALE.set(getValue());
            }
            @Override public String getValueString() {
                // Shows the value with exactly two decimals, e.g. 1.5 as "1.50".
                return String.format("%.2f", getValue());
            }
        };
        renderDist.m_257544_(Tooltip.m_257550_(
                Component.m_237115_("wmd.config.render_distance_scale.tooltip")));
        ny = addContent(renderDist, cx, ny);

        // The mapping gives each texture mode its own translated text; the switch names all three
        // modes.
        AbstractWidget textureMode = CycleButton.<ClientConfig.ParticleTextureMode>m_168894_(mode -> switch (mode) {
                    case SQUARE        -> Component.m_237115_("wmd.config.texture_mode.square");
                    case NUKE_PARTICLE -> Component.m_237115_("wmd.config.texture_mode.nuke_particle");
                    case MULTI_TEXTURE -> Component.m_237115_("wmd.config.texture_mode.multi_texture");
                })
                .m_168961_(ClientConfig.ParticleTextureMode.values())
                .m_168948_(ClientConfig.PARTICLE_TEXTURE_MODE.get())
                .m_168936_(cx, 0, BTN_W, BTN_H,
                        Component.m_237115_("wmd.config.texture_mode"),
                        (btn, val) -> ClientConfig.PARTICLE_TEXTURE_MODE.set(val));
        textureMode.m_257544_(Tooltip.m_257550_(
                Component.m_237115_("wmd.config.texture_mode.tooltip")));
        ny = addContent(textureMode, cx, ny);

        ForgeSlider particleSize = new ForgeSlider(cx, 0, BTN_W, BTN_H,
                Component.m_237115_("wmd.config.particle_size"),
                Component.m_237113_("x"), 0.1, 4.0,
                ClientConfig.PARTICLE_SIZE_MULTIPLIER.get(), 0.05, 2, true) {
            @Override protected void m_5697_() {
                ClientConfig.PARTICLE_SIZE_MULTIPLIER.set(getValue());
            }
            @Override public String getValueString() {
                return String.format("%.2f", getValue());
            }
        };
        particleSize.m_257544_(Tooltip.m_257550_(
                Component.m_237115_("wmd.config.particle_size.tooltip")));
        // Captures the row's offset before addContent advances it, so the warning can be placed
        // relative to the slider.
        final int sizeNy = ny;
        ny = addContent(particleSize, cx, ny);
        // The warning starts 2 pixels below the slider's bottom edge.
        label("§eHigher values reduce FPS.", sizeNy + BTN_H + 2);
        // addContent already added 20 + 8; this makes the total BTN_H + line height + 2, so the
        // offset ends exactly at the warning's bottom edge.
        ny += this.f_96547_.f_92713_ - PADDING + 2;

        return ny;
    }

    // ════════════════════════════════════════════════════════════════════════════
    //  EFFECTS TAB
    // ════════════════════════════════════════════════════════════════════════════

    private int buildEffects(int cx, int ny) {
        section("Screen Shake", ny);
        ny += BTN_H + PADDING;

        // Two-state toggle built from the stored boolean; each click writes the new state back.
        AbstractWidget shakeEnabled = CycleButton.m_168916_(
                        ClientConfig.SCREEN_SHAKE_ENABLED.get())
                .m_168936_(cx, 0, BTN_W, BTN_H,
                        Component.m_237115_("wmd.config.screen_shake"),
                        (btn, val) -> ClientConfig.SCREEN_SHAKE_ENABLED.set(val));
        shakeEnabled.m_257544_(Tooltip.m_257550_(
                Component.m_237115_("wmd.config.screen_shake.tooltip")));
        ny = addContent(shakeEnabled, cx, ny);

        ForgeSlider shakeIntensity = new ForgeSlider(cx, 0, BTN_W, BTN_H,
                Component.m_237115_("wmd.config.shake_intensity"),
                Component.m_237113_("x"), 0.0, 2.0,
                ClientConfig.SCREEN_SHAKE_INTENSITY_SCALE.get(), 0.05, 2, true) {
            @Override protected void m_5697_() {
                ClientConfig.SCREEN_SHAKE_INTENSITY_SCALE.set(getValue());
            }
            @Override public String getValueString() {
                return String.format("%.2f", getValue());
            }
        };
        shakeIntensity.m_257544_(Tooltip.m_257550_(
                Component.m_237115_("wmd.config.shake_intensity.tooltip")));
        ny = addContent(shakeIntensity, cx, ny);

        // Extra space before a new section so headings stand apart from the rows above.
        ny += SECTION_GAP;
        section("Nuclear Flash", ny);
        ny += BTN_H + PADDING;

        AbstractWidget flashEnabled = CycleButton.m_168916_(
                        ClientConfig.FLASH_ENABLED.get())
                .m_168936_(cx, 0, BTN_W, BTN_H,
                        Component.m_237115_("wmd.config.flash_enabled"),
                        (btn, val) -> ClientConfig.FLASH_ENABLED.set(val));
        flashEnabled.m_257544_(Tooltip.m_257550_(
                Component.m_237115_("wmd.config.flash_enabled.tooltip")));
        ny = addContent(flashEnabled, cx, ny);

        // The config holds a fraction, but the slider shows percent: a stored 0.75 appears as 75.
        ForgeSlider flashOpacity = new ForgeSlider(cx, 0, BTN_W, BTN_H,
                Component.m_237115_("wmd.config.flash_opacity"),
                Component.m_237113_("%"), 0.0, 100.0,
                ClientConfig.FLASH_PEAK_OPACITY.get() * 100.0, true) {
            @Override protected void m_5697_() {
                // Converts back to a fraction, so 75 stores 0.75.
                ClientConfig.FLASH_PEAK_OPACITY.set(getValue() / 100.0);
            }
        };
        flashOpacity.m_257544_(Tooltip.m_257550_(
                Component.m_237115_("wmd.config.flash_opacity.tooltip")));
        ny = addContent(flashOpacity, cx, ny);

        // Duration runs from 20 to 400 ticks and is stored as an int.
        ForgeSlider flashDuration = new ForgeSlider(cx, 0, BTN_W, BTN_H,
                Component.m_237115_("wmd.config.flash_duration"),
                Component.m_237113_(" ticks"), 20.0, 400.0,
                ClientConfig.FLASH_DURATION_TICKS.get(), true) {
            @Override protected void m_5697_() {
                // The cast drops any fraction, e.g. 137.6 stores 137.
                ClientConfig.FLASH_DURATION_TICKS.set((int) getValue());
            }
        };
        flashDuration.m_257544_(Tooltip.m_257550_(
                Component.m_237115_("wmd.config.flash_duration.tooltip")));
        ny = addContent(flashDuration, cx, ny);

        return ny;
    }

    // ════════════════════════════════════════════════════════════════════════════
    //  BLOOM TAB
    // ════════════════════════════════════════════════════════════════════════════

    private int buildBloom(int cx, int ny) {
        section("Bloom (Glow)", ny);
        ny += BTN_H + PADDING;

        AbstractWidget bloomEnabled = CycleButton.m_168916_(
                        ClientConfig.BLOOM_ENABLED.get())
                .m_168936_(cx, 0, BTN_W, BTN_H,
                        Component.m_237115_("wmd.config.bloom_enabled"),
                        (btn, val) -> ClientConfig.BLOOM_ENABLED.set(val));
        bloomEnabled.m_257544_(Tooltip.m_257550_(
                Component.m_237115_("wmd.config.bloom_enabled.tooltip")));
        ny = addContent(bloomEnabled, cx, ny);

        // Mip levels range from 4 to 7 and are stored as an int by cast.
        ForgeSlider bloomMip = new ForgeSlider(cx, 0, BTN_W, BTN_H,
                Component.m_237115_("wmd.config.bloom_mip_levels"),
                Component.m_237113_(" lvl"), 4.0, 7.0,
                ClientConfig.BLOOM_MIP_LEVELS.get(), true) {
            @Override protected void m_5697_() {
                ClientConfig.BLOOM_MIP_LEVELS.set((int) getValue());
            }
        };
        bloomMip.m_257544_(Tooltip.m_257550_(
                Component.m_237115_("wmd.config.bloom_mip_levels.tooltip")));
        ny = addContent(bloomMip, cx, ny);

        // An empty suffix leaves a bare number after the formatted value.
        ForgeSlider bloomStep = new ForgeSlider(cx, 0, BTN_W, BTN_H,
                Component.m_237115_("wmd.config.bloom_step_scale"),
                Component.m_237119_(), 0.5, 8.0,
                ClientConfig.BLOOM_STEP_SCALE.get(), 0.05, 2, true) {
            @Override protected void m_5697_() {
                ClientConfig.BLOOM_STEP_SCALE.set(getValue());
            }
            @Override public String getValueString() {
                return String.format("%.2f", getValue());
            }
        };
        bloomStep.m_257544_(Tooltip.m_257550_(
                Component.m_237115_("wmd.config.bloom_step_scale.tooltip")));
        ny = addContent(bloomStep, cx, ny);

        // Strength from 0.1 to 5.0, stepped by 0.05 and shown with two decimals like the others.
        ForgeSlider bloomStrength = new ForgeSlider(cx, 0, BTN_W, BTN_H,
                Component.m_237115_("wmd.config.bloom_strength"),
                Component.m_237119_(), 0.1, 5.0,
                ClientConfig.BLOOM_COMPOSITE_STRENGTH.get(), 0.05, 2, true) {
            @Override protected void m_5697_() {
                ClientConfig.BLOOM_COMPOSITE_STRENGTH.set(getValue());
            }
            @Override public String getValueString() {
                return String.format("%.2f", getValue());
            }
        };
        bloomStrength.m_257544_(Tooltip.m_257550_(
                Component.m_237115_("wmd.config.bloom_strength.tooltip")));
        ny = addContent(bloomStrength, cx, ny);

        return ny;
    }

    // ════════════════════════════════════════════════════════════════════════════
    //  PERFORMANCE TAB
    // ════════════════════════════════════════════════════════════════════════════

    private int buildPerformance(int cx, int ny) {
        section("Performance", ny);
        ny += BTN_H + PADDING;

        // The only setting on this tab: a toggle written straight to the config.
        AbstractWidget gpuSort = CycleButton.m_168916_(
                        ClientConfig.GPU_SORT_ENABLED.get())
                .m_168936_(cx, 0, BTN_W, BTN_H,
                        Component.m_237115_("wmd.config.gpu_sort"),
                        (btn, val) -> ClientConfig.GPU_SORT_ENABLED.set(val));
        gpuSort.m_257544_(Tooltip.m_257550_(
                Component.m_237115_("wmd.config.gpu_sort.tooltip")));
        ny = addContent(gpuSort, cx, ny);

        return ny;
    }

    // ════════════════════════════════════════════════════════════════════════════
    //  MISC TAB
    // ════════════════════════════════════════════════════════════════════════════

    private int buildMisc(int cx, int ny) {
        section("Experimental", ny);
        ny += BTN_H + PADDING;

        AbstractWidget volumetric = CycleButton.m_168916_(
                        ClientConfig.VOLUMETRIC_ENABLED.get())
                .m_168936_(cx, 0, BTN_W, BTN_H,
                        Component.m_237115_("wmd.config.volumetric"),
                        (btn, val) -> ClientConfig.VOLUMETRIC_ENABLED.set(val));
        volumetric.m_257544_(Tooltip.m_257550_(
                Component.m_237115_("wmd.config.volumetric.tooltip")));
        // Same pattern as the particle size row: keep the row offset for the warning below it.
        final int volNy = ny;
        ny = addContent(volumetric, cx, ny);
        label("§eReduces FPS and disables bloom.", volNy + BTN_H + 2);
        // Advances to the warning's bottom edge as on the particle tab, then adds a section gap
        // before Debug.
        ny += this.f_96547_.f_92713_ - PADDING + 2 + SECTION_GAP;

        section("Debug", ny);
        ny += BTN_H + PADDING;

        AbstractWidget debugOverlay = CycleButton.m_168916_(
                        ClientConfig.SHOW_DEBUG_OVERLAY.get())
                .m_168936_(cx, 0, BTN_W, BTN_H,
                        Component.m_237115_("wmd.config.debug_overlay"),
                        (btn, val) -> ClientConfig.SHOW_DEBUG_OVERLAY.set(val));
        debugOverlay.m_257544_(Tooltip.m_257550_(
                Component.m_237115_("wmd.config.debug_overlay.tooltip")));
        ny = addContent(debugOverlay, cx, ny);

        return ny;
    }

    // ── Scroll ────────────────────────────────────────────────────────────────

    private int getMaxScroll() {
        // Height of the band between the tab separator and the footer, e.g. 240 - 32 - 40 = 168.
        int visibleH = (this.f_96544_ - FOOTER_H) - CONTENT_TOP;
        // Zero whenever the content fits, e.g. 200 of content in a 168 band allows 32 pixels of
        // scroll.
        return Math.max(0, totalContentH - visibleH);
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        int maxScroll = getMaxScroll();
        // Returns false when there is nothing to scroll, so the event is not reported as handled.
        if (maxScroll <= 0) return false;
        // A positive delta moves content up toward the top: delta 1.0 from offset 30 gives 10, and
        // from 10 gives max(0, -10) = 0.
        scrollOffset = Math.max(0, Math.min(maxScroll,
                scrollOffset - (int)(delta * SCROLL_SPD)));
        // LIGHT UPDATE — just reposition and toggle visibility, no rebuild
        updateWidgetPositions();
        return true;
    }

    // ── Render ────────────────────────────────────────────────────────────────

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(g);

        // Title
        g.m_280653_(this.f_96547_, this.f_96539_,
                this.f_96543_ / 2, 3, 0xFFFFFF);

        // Tab bar
        for (AbstractWidget w : tabButtons) {
            w.m_88315_(g, mouseX, mouseY, partialTick);
            // Highlights the tab whose text equals the active tab's label with a translucent white
            // overlay.
            if (w instanceof Button tabBtn && tabBtn.m_6035_().getString()
                    .equals(activeTab.label)) {
                g.m_280509_(tabBtn.m_252754_(), tabBtn.m_252907_(),
                        tabBtn.m_252754_() + tabBtn.m_5711_(),
                        tabBtn.m_252907_() + tabBtn.m_93694_(),
                        0x55FFFFFF);
            }
        }

        // Separator lines
        g.m_280509_(0, CONTENT_TOP - 1, this.f_96543_, CONTENT_TOP, 0x66FFFFFF);
        // Two one-pixel lines mark the top of the content band and the top of the footer.
        g.m_280509_(0, this.f_96544_ - FOOTER_H,
                this.f_96543_, this.f_96544_ - FOOTER_H + 1, 0x66FFFFFF);

        // Clip content to visible region
        int clipTop    = CONTENT_TOP;
        int clipBottom = this.f_96544_ - FOOTER_H;
        // Clipping stops short of the scrollbar column so the thumb is never covered by content.
        g.m_280588_(0, clipTop, this.f_96543_ - SCROLLBAR_W - 2, clipBottom);

        // Section labels
        for (SectionLabel s : sectionLabels) {
            int y = CONTENT_TOP + s.naturalY() - scrollOffset;
            // Section headings use the widget row height for their visibility test and are drawn 6
            // pixels into their row, centred.
            if (y + BTN_H > clipTop && y < clipBottom) {
                g.m_280137_(this.f_96547_,
                        "§e§l" + s.text(), this.f_96543_ / 2, y + 6, 0xFFFFFF);
            }
        }

        // Inline labels
        for (InlineLabel lbl : inlineLabels) {
            int y = CONTENT_TOP + lbl.naturalY() - scrollOffset;
            // Inline labels use one text line for their visibility test and are drawn grey and
            // centred at their own offset.
            if (y + this.f_96547_.f_92713_ > clipTop && y < clipBottom) {
                g.m_280137_(this.f_96547_,
                        lbl.text(), this.f_96543_ / 2, y, 0xAAAAAA);
            }
        }

        // Content widgets
        for (Managed m : contentWidgets) {
            // Only rows marked visible by updateWidgetPositions are drawn; the clip trims those
            // partly outside the band.
            if (m.widget().f_93624_)
                m.widget().m_88315_(g, mouseX, mouseY, partialTick);
        }

        // Ends the clipped section so the Done button and scrollbar are drawn outside it.
        g.m_280618_();

        // Done button
        for (var listener : this.m_6702_()) {
            if (listener instanceof Button btn
                    && btn.m_6035_().equals(Component.m_237115_("gui.done")))
                btn.m_88315_(g, mouseX, mouseY, partialTick);
        }

        drawScrollbar(g);
    }

    private void drawScrollbar(GuiGraphics g) {
        int maxScroll = getMaxScroll();
        // No scrollbar is drawn when the content fits.
        if (maxScroll <= 0) return;

        int sbX      = this.f_96543_ - SCROLLBAR_W - 1;
        int sbTop    = CONTENT_TOP + 2;
        int sbBottom = this.f_96544_ - FOOTER_H - 2;
        // With height 240 the track runs from 42 to 206, giving 164 pixels.
        int trackH   = sbBottom - sbTop;

        g.m_280509_(sbX, sbTop, sbX + SCROLLBAR_W, sbBottom, 0x44FFFFFF);

        int visibleH = (this.f_96544_ - FOOTER_H) - CONTENT_TOP;
        // Thumb length is proportional to the visible share, never under 16: 164 × 168 / 300 = 91
        // for 300 of content.
        int thumbH   = Math.max(16, trackH * visibleH / Math.max(totalContentH, 1));
        // Thumb travel is spread over the scroll range: with maxScroll 132 and offset 66, 73 × 66
        // / 132 = 36.5, truncated to 36, so the thumb starts at 78.
        int thumbY   = sbTop + (int)((float)(trackH - thumbH) * scrollOffset / maxScroll);

        g.m_280509_(sbX, thumbY, sbX + SCROLLBAR_W, thumbY + thumbH, 0xCCCCCCCC);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    /** Escape goes back to the parent screen, as Done does. */
    @Override
    public void m_7379_() {
        f_96541_.m_91152_(parent);
    }
}
