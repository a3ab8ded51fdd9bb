/*
 * Checks SFSSFallout's contour model directly, with no game running. sfss turns a yield, a set of
 * dose levels, a fission fraction and a wind speed into one DoseData per level, and sfssPoints
 * turns one DoseData into a polygon of downwind and crosswind points. The helpers measure those
 * polygons by their extents and their shoelace area, so the tests can compare sizes across levels,
 * winds and fractions. pointInPoly is checked both on a plain square and on a real contour.
 */
package com.selmerix.wmd.radiation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * Rules of the idealized contour model: table dimensions, ordering of levels, the top-row cut,
 * the wind factor and the point-in-polygon test.
 */
class SFSSFalloutTest {

    /**
     * The resolution passed to sfssPoints. Each polygon has 4 × STEPS vertices.
     */
    private static final int STEPS = 20;

    /** Contour polygon of one level. */
    private static double[][] contour(double kt, double rad, double f, double mph) {
        SFSSFallout.DoseData d = SFSSFallout.sfss(kt, new double[] {rad}, f, mph)[0];
        assertTrue(d.hasAnyShape());
        return SFSSFallout.sfssPoints(d, STEPS);
    }

    /** {max downwind, min downwind, max |crosswind|} of a polygon. */
    private static double[] extents(double[][] poly) {
        // The crosswind entry starts at 0 rather than at negative infinity, because it only ever
        // takes absolute values.
        double[] e = {Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY, 0.0};
        for (double[] p : poly) {
            e[0] = Math.max(e[0], p[0]);
            e[1] = Math.min(e[1], p[0]);
            e[2] = Math.max(e[2], Math.abs(p[1]));
        }
        return e;
    }

    private static double area(double[][] poly) {
        double s = 0.0;
        // This is the shoelace sum. j trails i, starting at the last vertex, so the closing edge
        // is included. For example, the 2 × 2 square gives |8| / 2 = 4.
        for (int i = 0, j = poly.length - 1; i < poly.length; j = i++) {
            s += poly[j][0] * poly[i][1] - poly[i][0] * poly[j][1];
        }
        return Math.abs(s) / 2.0;
    }

    @Test
    void oneMegatonHundredRadMatchesTable() {
        // Table 9.93 check: d ~ 199, w ~ 24, upwind ~ g / 2 ~ 3.6 miles.
        double[][] poly = contour(1000.0, 100.0, 1.0, 15.0);
        assertEquals(4 * STEPS, poly.length);
        double[] e = extents(poly);
        assertEquals(199.0, e[0], 1.0);
        // The full width is twice the largest crosswind distance from the axis, so 12 on each side
        // gives the table's 24.
        assertEquals(24.0, 2.0 * e[2], 0.5);
        // The smallest downwind value is negative, which means the contour reaches 3.6 upwind of
        // ground zero.
        assertEquals(-3.6, e[1], 0.1);
    }

    @Test
    void higherLevelGivesSmallerContour() {
        double[] levels = {1.0, 10.0, 100.0, 1000.0};
        SFSSFallout.DoseData[] data = SFSSFallout.sfss(1000.0, levels, 0.5, 20.0);
        for (int i = 1; i < levels.length; i++) {
            double[][] outer = SFSSFallout.sfssPoints(data[i - 1], STEPS);
            double[][] inner = SFSSFallout.sfssPoints(data[i], STEPS);
            assertTrue(extents(inner)[0] < extents(outer)[0]);
            assertTrue(area(inner) < area(outer));
        }
        // A level between rows lies between its neighbours.
        double mid = extents(contour(1000.0, 50.0, 1.0, 15.0))[0];
        assertTrue(mid < extents(contour(1000.0, 30.0, 1.0, 15.0))[0]);
        assertTrue(mid > extents(contour(1000.0, 100.0, 1.0, 15.0))[0]);
    }

    @Test
    void noShapeAboveTopRow() {
        // The 3000 level still has a shape and 3001 has none, so levels above the top table row
        // give an empty contour.
        SFSSFallout.DoseData[] data = SFSSFallout.sfss(1000.0, new double[] {3000.0, 3001.0}, 1.0, 15.0);
        assertTrue(data[0].hasAnyShape());
        assertFalse(data[1].hasAnyShape());
        // The fission fraction relabels: 1000 rad/h at f = 0.3 is the 3333 rad/h table contour.
        assertFalse(SFSSFallout.sfss(1000.0, new double[] {1000.0}, 0.3, 15.0)[0].hasAnyShape());
        assertTrue(SFSSFallout.sfss(1000.0, new double[] {1000.0}, 0.5, 15.0)[0].hasAnyShape());
    }

    @Test
    void windStretchesDownwindOnlyAndIsClamped() {
        double[] calm = extents(contour(1000.0, 100.0, 1.0, 15.0));
        double[] fast = extents(contour(1000.0, 100.0, 1.0, 30.0));
        // At 30 mph, twice the 15 mph reference, the downwind reach grows by exactly 1.25. The
        // crosswind and upwind extents stay unchanged.
        assertEquals(1.25 * calm[0], fast[0], 1e-9);
        assertEquals(calm[1], fast[1], 1e-9);
        assertEquals(calm[2], fast[2], 1e-9);
        // At 100 mph the stretch stops at 1.5. The 8 and 2 mph runs match, so the low end is
        // clamped at 8 mph or above.
        assertEquals(1.5 * calm[0], extents(contour(1000.0, 100.0, 1.0, 100.0))[0], 1e-9);
        assertEquals(extents(contour(1000.0, 100.0, 1.0, 8.0))[0],
                extents(contour(1000.0, 100.0, 1.0, 2.0))[0], 1e-9);
    }

    @Test
    void pointInPolygon() {
        double[][] square = {{0, 0}, {2, 0}, {2, 2}, {0, 2}};
        assertTrue(SFSSFallout.pointInPoly(1.0, 1.0, square));
        assertFalse(SFSSFallout.pointInPoly(3.0, 1.0, square));
        assertFalse(SFSSFallout.pointInPoly(1.0, -0.5, square));

        double[][] poly = contour(1000.0, 100.0, 1.0, 15.0);
        assertTrue(SFSSFallout.pointInPoly(0.0, 0.0, poly));
        assertTrue(SFSSFallout.pointInPoly(150.0, 5.0, poly));
        // The point at -5 lies past the 3.6 upwind edge.
        assertFalse(SFSSFallout.pointInPoly(-5.0, 0.0, poly));
        assertFalse(SFSSFallout.pointInPoly(210.0, 0.0, poly));
        // The point 14 off the axis is beyond the half-width of about 12.
        assertFalse(SFSSFallout.pointInPoly(100.0, 14.0, poly));
    }
}
