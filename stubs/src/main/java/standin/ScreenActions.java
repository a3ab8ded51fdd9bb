// Stand-in for the host (Minecraft 1.20.1 / Forge 47): the mouse and keys on the open screen, as console actions.
package standin;

import java.util.List;
import java.util.Locale;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraftforge.client.ConfigScreenHandler;
import net.minecraftforge.client.gui.widget.ForgeSlider;
import net.minecraftforge.fml.ModLoadingContext;

/**
 * config &lt;modid&gt; (the mods list's Config button), widgets, click &lt;label&gt;, type &lt;text&gt;,
 * slide &lt;label&gt; &lt;value&gt;: each one a click or keys on the open screen, through the screen's own handlers.
 */
class ScreenActions {
    /** The mods list, plain: the parent of a config screen opened while no screen is open. */
    static class ModListScreen extends Screen {
        ModListScreen() {
            super(Component.m_237113_("Mods"));
        }
    }

    private final Host host;
    private final Minecraft mc;
    /** The widget clicked last on the open screen: it has the keyboard focus. */
    private AbstractWidget focused;

    ScreenActions(Host host, Minecraft mc) {
        this.host = host;
        this.mc = mc;
    }

    /** Runs the line if it is a screen action; false if it is not one. */
    boolean action(String line) {
        String[] w = line.trim().split("\\s+");
        String rest = line.trim().substring(w[0].length()).trim();
        Screen before = mc.f_91080_;
        switch (w[0]) {
            case "config" -> openConfig(rest);
            case "widgets" -> listWidgets();
            case "click" -> click(find(rest));
            case "type" -> type(rest);
            case "slide" -> slide(find(rest.substring(0, rest.lastIndexOf(' ')).trim()), Double.parseDouble(w[w.length - 1]));
            default -> { return false; }
        }
        if (mc.f_91080_ != before) {
            focused = null;
            host.print("Screen: " + name(mc.f_91080_));
        }
        return true;
    }

    private static String name(Screen screen) {
        return screen == null ? "none" : screen.getClass().isAnonymousClass() ? screen.getClass().getName() : screen.getClass().getSimpleName();
    }

    /** The mods list's Config button for the mod: its registered factory makes the screen over the open one. */
    private void openConfig(String modId) {
        var factory = modId.equals(host.modId) ? ModLoadingContext.EXTENSIONS.get(ConfigScreenHandler.ConfigScreenFactory.class) : null;
        if (factory == null) {
            host.print("No config screen for " + modId);
            return;
        }
        if (mc.f_91080_ == null) mc.m_91152_(new ModListScreen());
        mc.m_91152_(((ConfigScreenHandler.ConfigScreenFactory) factory.get()).screenFunction().apply(mc, mc.f_91080_));
    }

    private List<AbstractWidget> widgets() {
        if (mc.f_91080_ == null) return List.of();
        return mc.f_91080_.m_6702_().stream().filter(c -> c instanceof AbstractWidget).map(c -> (AbstractWidget) c).toList();
    }

    private void listWidgets() {
        host.print("Screen: " + name(mc.f_91080_));
        widgets().forEach(w -> host.print("  " + describe(w) + (w.f_93624_ ? "" : "  (scrolled out)")));
    }

    /** The label as shown, and a text box's text. */
    private static String describe(AbstractWidget w) {
        return w.m_6035_().getString() + (w instanceof EditBox box ? ": " + box.m_94155_() : "");
    }

    /** The widget whose label is the text, else the first that starts with it (letter case ignored). */
    private AbstractWidget find(String label) {
        String l = label.toLowerCase(Locale.ROOT);
        List<AbstractWidget> all = widgets();
        AbstractWidget found = all.stream().filter(w -> w.m_6035_().getString().toLowerCase(Locale.ROOT).equals(l)).findFirst()
                .orElse(all.stream().filter(w -> w.m_6035_().getString().toLowerCase(Locale.ROOT).startsWith(l)).findFirst().orElse(null));
        if (found == null) host.print("No widget \"" + label + "\" on the screen");
        return found;
    }

    /** Scrolls the mouse wheel until the widget is shown; false if it cannot be. */
    private boolean show(AbstractWidget w) {
        for (int i = 0; i < 100 && !w.f_93624_; i++) {
            if (!mc.f_91080_.m_6050_(0, 0, w.m_252907_() > mc.f_91080_.f_96544_ / 2 ? -1 : 1)) break;
        }
        if (!w.f_93624_) host.print(describe(w) + " is not shown");
        return w.f_93624_;
    }

    private void press(double x, AbstractWidget w) {
        mc.f_91080_.m_6375_(x, w.m_252907_() + w.m_93694_() / 2.0, 0);
    }

    /** A left click in the middle of the widget; it takes the focus. */
    private void click(AbstractWidget w) {
        if (w == null || !show(w)) return;
        Screen screen = mc.f_91080_;
        press(w.m_252754_() + w.m_5711_() / 2.0, w);
        focused = w;
        if (mc.f_91080_ == screen) host.print(describe(w));
    }

    /** Selects the focused box's text and types over it, one key at a time (each passes the filter and the responder). */
    private void type(String text) {
        if (!(focused instanceof EditBox box)) {
            host.print("No text box has the focus: click one first");
            return;
        }
        for (int i = 1; i <= text.length(); i++) box.m_94144_(text.substring(0, i));
        host.print(describe(box));
    }

    /** Presses the slider at its two ends to read its range, then where the value lies. */
    private void slide(AbstractWidget w, double value) {
        if (w == null || !show(w)) return;
        if (!(w instanceof ForgeSlider slider)) {
            host.print(describe(w) + " is not a slider");
            return;
        }
        double left = w.m_252754_() + 4;
        double right = w.m_252754_() + w.m_5711_() - 4;
        press(left, w);
        double min = slider.getValue();
        press(right, w);
        double max = slider.getValue();
        press(left + (right - left) * (value - min) / (max - min), w);
        host.print(describe(w));
    }
}
