package com.selmerix.wmd.radiation;

/**
 * Idealized H+1 fallout dose-rate contours for a contact land-surface burst.
 *
 * Dimensions follow Glasstone and Dolan, The Effects of Nuclear Weapons (1977), Table 9.93:
 * each of downwind distance d, max width w and ground-zero width g is a W^b (W = total yield in
 * kt, statute miles, 15 mph effective wind). Levels between table rows are interpolated on
 * log-log scales. The fission fraction f relabels the contours (a level R is the table contour
 * for R / f), and the wind factor F stretches downwind distances only (section 9.98).
 *
 * All lengths are statute miles. x runs downwind, y crosswind, ground zero is the origin.
 */
public final class SFSSFallout {

    // ------------------------------------------------------------------
    // Table 9.93 (rad/h at H+1, then q = a * W^b for d, w and g)
    // ------------------------------------------------------------------

    private static final double[] LEVELS = {3000, 1000, 300, 100, 30, 10, 3, 1};
    private static final double[] D_A = {0.95, 1.8, 4.5, 8.9, 16, 24, 30, 40};
    private static final double D_B = 0.45;
    private static final double[] W_A = {0.0076, 0.036, 0.13, 0.38, 0.76, 1.4, 2.2, 3.3};
    private static final double[] W_B = {0.86, 0.76, 0.66, 0.60, 0.56, 0.53, 0.50, 0.48};
    private static final double[] G_A = {0.026, 0.060, 0.20, 0.39, 0.53, 0.68, 0.89, 1.5};
    private static final double[] G_B = {0.58, 0.57, 0.48, 0.42, 0.41, 0.41, 0.41, 0.41};

    /** The idealized patterns are not meaningful outside this wind range (section 9.97). */
    private static final double MIN_WIND_MPH = 8.0;
    private static final double MAX_WIND_MPH = 45.0;

    private SFSSFallout() {}

    /**
     * Dimensions of one contour. A level above the table's top row (3000 rad/h after the
     * fission-fraction relabelling) has no shape.
     */
    public static final class DoseData {
        private final boolean shape;
        private final double downwind;  // d' = F d, tip of the downwind cap
        private final double halfWidth; // h = max(w, g) / 2
        private final double upwind;    // u = g / 2, radius of the upwind semicircle

        private DoseData(boolean shape, double downwind, double halfWidth, double upwind) {
            this.shape = shape;
            this.downwind = downwind;
            this.halfWidth = halfWidth;
            this.upwind = upwind;
        }

        public boolean hasAnyShape() { return shape; }
    }

    /**
     * Computes one contour per dose level.
     *
     * @param yieldKt         total yield in kt
     * @param doseLevels      H+1 dose rates in rad/h
     * @param fissionFraction fission yield / total yield, 0-1
     * @param windMph         effective wind speed, clamped to 8-45 mph
     */
    public static DoseData[] sfss(double yieldKt, double[] doseLevels,
                                  double fissionFraction, double windMph) {
        double v = Math.max(MIN_WIND_MPH, Math.min(MAX_WIND_MPH, windMph));
        double windFactor = v > 15.0 ? 1.0 + (v - 15.0) / 60.0 : 1.0 + (v - 15.0) / 30.0;

        DoseData[] out = new DoseData[doseLevels.length];
        for (int k = 0; k < doseLevels.length; k++) {
            double r = doseLevels[k] / fissionFraction;
            if (r > LEVELS[0]) {
                out[k] = new DoseData(false, 0.0, 0.0, 0.0);
                continue;
            }
            // Bracketing rows i, i + 1; below 1 rad/h the last pair is extrapolated.
            int i = 0;
            while (i < LEVELS.length - 2 && r < LEVELS[i + 1]) i++;
            double t = Math.log(r / LEVELS[i]) / Math.log(LEVELS[i + 1] / LEVELS[i]);

            double d = interp(D_A[i], D_B, D_A[i + 1], D_B, yieldKt, t);
            double w = interp(W_A[i], W_B[i], W_A[i + 1], W_B[i + 1], yieldKt, t);
            double g = interp(G_A[i], G_B[i], G_A[i + 1], G_B[i + 1], yieldKt, t);
            out[k] = new DoseData(true, windFactor * d, Math.max(w, g) / 2.0, g / 2.0);
        }
        return out;
    }

    /** Linear interpolation of ln q between two rows, at fraction t of the way in ln R. */
    private static double interp(double a0, double b0, double a1, double b1, double yieldKt, double t) {
        double q0 = Math.log(a0 * Math.pow(yieldKt, b0));
        double q1 = Math.log(a1 * Math.pow(yieldKt, b1));
        return Math.exp(q0 + (q1 - q0) * t);
    }

    /**
     * Builds the closed contour polygon, counter-clockwise, as 4 * steps (downwind, crosswind)
     * points: the upwind semicircle, the lower flank (quarter ellipse), the downwind cap (half
     * ellipse centred at half the downwind distance) and the upper flank. Joint points are not
     * repeated.
     */
    public static double[][] sfssPoints(DoseData data, int steps) {
        double u = data.upwind;
        double h = data.halfWidth;
        double xm = 0.5 * data.downwind;
        double[][] pts = new double[4 * steps][];
        int n = 0;
        for (int j = 0; j < steps; j++) { // upwind semicircle, t = pi/2 .. 3pi/2
            double t = Math.PI / 2.0 + Math.PI * j / steps;
            pts[n++] = new double[] {u * Math.cos(t), u * Math.sin(t)};
        }
        for (int j = 0; j < steps; j++) { // lower flank, t = 0 .. pi/2
            double t = Math.PI / 2.0 * j / steps;
            pts[n++] = new double[] {xm * (1.0 - Math.cos(t)), -u - (h - u) * Math.sin(t)};
        }
        for (int j = 0; j < steps; j++) { // downwind cap, t = -pi/2 .. pi/2
            double t = -Math.PI / 2.0 + Math.PI * j / steps;
            pts[n++] = new double[] {xm + (data.downwind - xm) * Math.cos(t), h * Math.sin(t)};
        }
        for (int j = 0; j < steps; j++) { // upper flank, t = pi/2 .. 0
            double t = Math.PI / 2.0 * (steps - j) / steps;
            pts[n++] = new double[] {xm * (1.0 - Math.cos(t)), u + (h - u) * Math.sin(t)};
        }
        return pts;
    }

    /** Even-odd ray-casting test of point (x, y) against a closed polygon. */
    public static boolean pointInPoly(double x, double y, double[][] poly) {
        boolean inside = false;
        for (int i = 0, j = poly.length - 1; i < poly.length; j = i++) {
            double xi = poly[i][0], yi = poly[i][1], xj = poly[j][0], yj = poly[j][1];
            if ((yi > y) != (yj > y) && x < (xj - xi) * (y - yi) / (yj - yi) + xi) {
                inside = !inside;
            }
        }
        return inside;
    }
}
