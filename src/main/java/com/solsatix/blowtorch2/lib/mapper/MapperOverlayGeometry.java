/*
 * Immutable snapshot of a mapper overlay's placement: either fullscreen with density-scaled
 * padding and an optional view id constraint, or a windowed rectangle with uniform padding.
 * Instances come only from capture, and sameAs compares every field so callers can detect a
 * change.
 */
package com.solsatix.blowtorch2.lib.mapper;

public final class MapperOverlayGeometry {
    public final boolean fullscreen;
    public final int x;
    public final int y;
    public final int width;
    public final int height;
    public final int padLeft;
    public final int padTop;
    public final int padRight;
    public final int padBottom;
    public final boolean constrainAbove;
    public final int aboveViewId;

    private MapperOverlayGeometry(boolean fullscreen, int x, int y, int width, int height,
            int padLeft, int padTop, int padRight, int padBottom,
            boolean constrainAbove, int aboveViewId) {
        this.fullscreen = fullscreen;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.padLeft = padLeft;
        this.padTop = padTop;
        this.padRight = padRight;
        this.padBottom = padBottom;
        this.constrainAbove = constrainAbove;
        this.aboveViewId = aboveViewId;
    }

    public static MapperOverlayGeometry capture(boolean fullscreen, int x, int y, int width, int height,
            float density, boolean constrainAbove, int aboveViewId) {
        if (fullscreen) {
            // With density 2.0, left and bottom padding are 8 px and top and right 16 px. The
            // casts truncate, so density 1.5 gives 6 and 12. Position and size are zeroed, so the
            // x, y, width and height arguments are ignored.
            int narrowPadPx = (int) (4.0f * density);
            int padPx = (int) (8.0f * density);
            // The view id is stored as 0 when unconstrained, so an unused id never makes sameAs
            // report a difference.
            return new MapperOverlayGeometry(true, 0, 0, 0, 0, narrowPadPx, padPx, padPx, narrowPadPx,
                    constrainAbove, constrainAbove ? aboveViewId : 0);
        }

        // With density 3.0, every side gets 6 px. This branch never keeps the constraint.
        int padPx = (int) (2.0f * density);
        return new MapperOverlayGeometry(false, x, y, width, height, padPx, padPx, padPx, padPx,
                false, 0);
    }

    public boolean sameAs(MapperOverlayGeometry other) {
        if (other == null) {
            return false;
        }
        // Padding is compared too, so a density change alone makes two geometries differ.
        return fullscreen == other.fullscreen
                && x == other.x
                && y == other.y
                && width == other.width
                && height == other.height
                && padLeft == other.padLeft
                && padTop == other.padTop
                && padRight == other.padRight
                && padBottom == other.padBottom
                && constrainAbove == other.constrainAbove
                && aboveViewId == other.aboveViewId;
    }
}
