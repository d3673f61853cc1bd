package app.core;

public final class IndexBox {
    public final int left; public final int top; public final int right; public final int bottom; public final int flags;
    public IndexBox(int left, int top, int right, int bottom, int flags) { this.left = left; this.top = top; this.right = right; this.bottom = bottom; this.flags = flags; }
    /**
     * Row-major index offset by height * base. For x=3, y=2, width=10, height=5, base=1: 5 + 23 =
     * 28.
     */
    public static int computeIndex(int x, int y, int width, int height, int base) { return height * base + (width * y + x); }
}
