package com.selmerix.wmd.radiation;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.imageio.ImageIO;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Generates a top-down PNG dose-rate map for a RadiationZone.
 *
 * Pixel colour coding (based on actual dose rate at H+1):
 *
 *   Dark red       ≥ 1000 r/hr  (lethal)
 *   Red-orange     ≥  100 r/hr  (severe)
 *   Orange         ≥   10 r/hr  (moderate)
 *   Yellow         ≥    1 r/hr  (light)
 *   Black          < 1 r/hr     (safe)
 *
 * Ruler: 1 pixel = 4 Minecraft blocks.
 * An arrow from the epicenter shows the wind direction.
 * The epicenter is marked with a small white dot.
 */
public class FalloutVisualizer {

    private static final Logger LOGGER = LogManager.getLogger("FalloutVisualizer");

    // Blocks per pixel
    private static final int BLOCKS_PER_PIXEL = 4;

    // Dose-rate colour thresholds (r/hr)
    private static final Color COLOR_LETHAL   = new Color(160,   0,   0);   // dark red
    private static final Color COLOR_SEVERE   = new Color(255,  60,   0);   // red-orange
    private static final Color COLOR_MODERATE = new Color(255, 165,   0);   // orange
    private static final Color COLOR_LIGHT    = new Color(255, 255,   0);   // yellow
    private static final Color COLOR_SAFE     = new Color(  0,   0,   0);   // black

    // ------------------------------------------------------------------
    // Public API
    // ------------------------------------------------------------------

    /**
     * Generates a PNG map and saves it to the "wmd_debug/" folder.
     *
     * @param zone     The fallout zone to visualise
     * @param serverDir The server directory (for the file output)
     * @return The path of the saved PNG file, or null on errors
     */
    public static String generateFalloutMap(RadiationZone zone, File serverDir) {
        // Rendering and writing both happen on the caller's thread. FalloutManager calls this
        // inside a background task, while the visualize command calls it directly.
        BufferedImage image = render(zone);
        return saveImage(image, zone, serverDir);
    }

    /**
     * Overload: Automatically retrieves the server directory via ServerLevel.
     */
    public static String generateFalloutMap(RadiationZone zone, ServerLevel level) {
        BufferedImage image = render(zone);
        return saveImage(image, zone, level.m_7654_().m_6237_());
    }

    // ------------------------------------------------------------------
    // Rendering
    // ------------------------------------------------------------------

    private static BufferedImage render(RadiationZone zone) {
        // Calculate image size: chosen so that the fallout plume fits comfortably
        double maxExtentBlocks = zone.getMaxDownwindExtent();
        double maxWidthBlocks  = zone.getMaxCrosswindWidth();

        // Use the worst case (largest dimension) so that the entire plume is always visible
        double coverage = Math.max(maxExtentBlocks * 1.3, maxWidthBlocks * 3.0);
        // For example, a 2000-block downwind extent and a 300-block width give coverage max(2600,
        // 900) = 2600 blocks, which is 650 pixels. There is no upper cap, and the number of dose
        // evaluations grows with the square of the size.
        int imageSize   = (int) Math.ceil(coverage / BLOCKS_PER_PIXEL);
        // For example, 651 becomes 652, so cx = size / 2 is the exact centre.
        if (imageSize % 2 != 0) imageSize++; // even → epicenter exactly in the centre
        // This runs after the even step. 200 is even, so the centring rule still holds.
        imageSize = Math.max(imageSize, 200); // minimum 200x200 pixel

        BufferedImage image = new BufferedImage(imageSize, imageSize, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();

        // Black background
        g.setColor(COLOR_SAFE);
        g.fillRect(0, 0, imageSize, imageSize);

        Vec3 epi = zone.getEpicenter();
        int cx = imageSize / 2;
        int cy = imageSize / 2;

        // Draw dose-rate pixels
        for (int py = 0; py < imageSize; py++) {
            for (int px = 0; px < imageSize; px++) {
                // Pixels to World coordinates
                int offX = (px - cx) * BLOCKS_PER_PIXEL;
                // Pixel (cx, cy) maps to the epicenter, and each pixel step moves 4 blocks in x or
                // z.
                int offZ = (py - cy) * BLOCKS_PER_PIXEL;
                // The height stays at the epicenter's y, so the map is a horizontal slice at that
                // height.
                Vec3 worldPos = new Vec3(epi.f_82479_ + offX, epi.f_82480_, epi.f_82481_ + offZ);

                // The H+1 rate takes no tick, so the colours do not depend on when the map is
                // generated.
                double rad = zone.getRadiationLevelH1(worldPos);
                // Overlays are drawn after this loop, so they sit on top of the dose pixels.
                image.setRGB(px, py, doseColor(rad).getRGB());
            }
        }

        // Overlay: Wind arrow (from the epicentre)
        drawWindArrow(g, cx, cy, zone.getWindNorm(), imageSize);

        // Overlay: Epicentre marker
        drawEpicenter(g, cx, cy);

        // Legend & Info
        drawLegend(g, imageSize, zone);

        g.dispose();
        return image;
    }

    /**
     * Thresholds are checked highest first and are inclusive. They must stay in step with the
     * legend labels and RadiationCommands.severityText. NaN or negative rates fall through to
     * safe.
     */
    private static Color doseColor(double radHr) {
        if (radHr >= 1000) return COLOR_LETHAL;
        if (radHr >= 100)  return COLOR_SEVERE;
        if (radHr >= 10)   return COLOR_MODERATE;
        if (radHr >= 1)    return COLOR_LIGHT;
        return COLOR_SAFE;
    }

    private static void drawWindArrow(Graphics2D g, int cx, int cy, Vec3 wind, int size) {
        g.setColor(new Color(0, 220, 255, 200)); // Cyan semi-transparent
        g.setStroke(new BasicStroke(2f));

        // Images are at least 200 px wide, so the arrow is 40 to 80 px long. Only the x and z wind
        // components are used; the updraft is ignored.
        int arrowLength = Math.min(size / 5, 80); // pixels

        // Wind arrow from the centre extending in the wind direction
        int ax = cx + (int)(wind.f_82479_ * arrowLength);
        int az = cy + (int)(wind.f_82481_ * arrowLength);
        g.drawLine(cx, cy, ax, az);

        // Arrow tip (±30°)
        double angle = Math.atan2(wind.f_82481_, wind.f_82479_);
        int tipSize = 10;
        // The two base corners sit 10 px back from the tip, at ±30° from the shaft.
        int[] xs = {ax,
                    ax - (int)(tipSize * Math.cos(angle - Math.PI / 6)),
                    ax - (int)(tipSize * Math.cos(angle + Math.PI / 6))};
        int[] zs = {az,
                    az - (int)(tipSize * Math.sin(angle - Math.PI / 6)),
                    az - (int)(tipSize * Math.sin(angle + Math.PI / 6))};
        g.fillPolygon(xs, zs, 3);

        // Label
        g.setFont(new Font("Arial", Font.BOLD, 11));
        g.drawString("Wind", ax + 5, az - 3);
    }

    private static void drawEpicenter(Graphics2D g, int cx, int cy) {
        g.setColor(Color.WHITE);
        g.fillOval(cx - 3, cy - 3, 6, 6);
        g.setColor(Color.BLACK);
        g.drawOval(cx - 3, cy - 3, 6, 6);
    }

    private static void drawLegend(Graphics2D g, int size, RadiationZone zone) {
        int lx = 10;
        // Since size is at least 200, ly is at least 75. The 120 px backdrop, starting at ly - 15,
        // therefore stays inside the image.
        int ly = size - 125;

        // Transparent background
        g.setColor(new Color(0, 0, 0, 180));
        g.fillRect(lx - 5, ly - 15, 210, 120);

        g.setFont(new Font("Arial", Font.BOLD, 11));

        // This order must match colors and the doseColor thresholds.
        String[] labels  = {"≥1000 r/hr  (lethal)", "≥100  r/hr  (severe)", "≥10   r/hr  (moderate)", "≥1    r/hr  (light)"};
        Color[]  colors  = {COLOR_LETHAL, COLOR_SEVERE, COLOR_MODERATE, COLOR_LIGHT};

        g.setColor(Color.WHITE);
        g.drawString("SFSS Fallout: H+1 dose rate", lx, ly);
        for (int i = 0; i < labels.length; i++) {
            int y = ly + 18 + i * 20;
            g.setColor(colors[i]);
            g.fillRect(lx, y - 10, 14, 14);
            g.setColor(Color.WHITE);
            g.drawRect(lx, y - 10, 14, 14);
            g.drawString(labels[i], lx + 20, y + 1);
        }

        // Info line: yield, wind speed, fission fraction, pixel scale
        g.setColor(Color.LIGHT_GRAY);
        g.setFont(new Font("Arial", Font.PLAIN, 10));
        // The info line is drawn at size - 5, below the backdrop, directly on the map.
        g.drawString(String.format("Yield: %.1f kT  |  Wind: %.1f m/s  |  FF: %.0f%%  |  1px=%d blk",
                zone.getYieldKT(), zone.getWindSpeedMs(), zone.getFissionFraction() * 100,
                BLOCKS_PER_PIXEL),
                lx, size - 5);
    }

    // ------------------------------------------------------------------
    // File output
    // ------------------------------------------------------------------

    private static String saveImage(BufferedImage image, RadiationZone zone, File serverDir) {
        try {
            File dir = new File(serverDir, "wmd_debug");
            if (!dir.exists()) dir.mkdirs();

            // Names are unique only to the second. Two maps of the same yield saved within one
            // second share a name, and the later file replaces the earlier one.
            String ts = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss").format(new Date());
            String name = String.format("fallout_%s_%.1fkt.png", ts, zone.getYieldKT());
            File out = new File(dir, name);

            ImageIO.write(image, "PNG", out);
            LOGGER.info("[WMD] Fallout map saved: {}", out.getAbsolutePath());
            return out.getAbsolutePath();
        } catch (IOException e) {
            LOGGER.error("[WMD] Failed to save fallout map: {}", e.getMessage());
            return null;
        }
    }
}
