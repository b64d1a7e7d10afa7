package app.filter;

public class NotchedEdgeTreatment extends c.e.a.c.f.g {
    public final float notchDepth;
    public final float notchWidth;

    public NotchedEdgeTreatment(float width, float cornerRadius, float depth) {
        super(width, cornerRadius, depth);
        this.notchWidth = width;
        this.notchDepth = depth;
    }

    /**
     * Example with d = 40, notchDepth = 8, notchWidth = 10, center = 100, f = 0 and full
     * interpolation: points (78,0), (100,22), (122,0), then (length,0).
     */
    public void a(float length, float center, float interpolation, c.e.a.c.y.n path) {
        float diameter = d;
        // With a zero diameter no notch is formed and the edge runs straight to length.
        if (diameter == 0.0f) {
            path.d(length, 0.0f);
            return;
        }
        float radius = diameter / 2.0f;
        float offsetCenter = center + this.f;
        float depth = this.notchDepth;
        // When the depth reaches half the diameter, the notch is skipped and the edge stays flat.
        if (depth / radius >= 1.0f) {
            path.d(length, 0.0f);
            return;
        }
        float width = this.notchWidth;
        path.d(offsetCenter - ((radius + width) - depth), 0.0f);
        float remaining = radius - this.notchDepth;
        path.d(offsetCenter, (width + remaining) * interpolation);
        path.d(((width + radius) - this.notchDepth) + offsetCenter, 0.0f);
        path.d(length, 0.0f);
    }
}
