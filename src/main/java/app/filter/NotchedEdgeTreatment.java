/*
 * Draws the top edge of a bottom app bar with a V-shaped notch under the floating button, in place
 * of the library's rounded cradle. getEdgePath draws a flat line when there is no button or when
 * the vertical offset reaches the radius. Otherwise it draws straight segments that dip below the
 * edge at the button's shifted center.
 */
package app.filter;

import com.google.android.material.bottomappbar.BottomAppBarTopEdgeTreatment;
import com.google.android.material.shape.ShapePath;

public class NotchedEdgeTreatment extends BottomAppBarTopEdgeTreatment {
    public final float cradleVerticalOffset;
    public final float fabMargin;

    public NotchedEdgeTreatment(float fabMargin, float roundedCornerRadius, float cradleVerticalOffset) {
        super(fabMargin, roundedCornerRadius, cradleVerticalOffset);
        this.fabMargin = fabMargin;
        this.cradleVerticalOffset = cradleVerticalOffset;
    }

    /**
     * Example with a fab diameter of 40, cradleVerticalOffset = 8, fabMargin = 10, center = 100, no
     * horizontal offset and full interpolation: points (78,0), (100,22), (122,0), then (length,0).
     */
    @Override
    public void getEdgePath(float length, float center, float interpolation, ShapePath path) {
        float diameter = getFabDiameter();
        if (diameter == 0.0f) {
            path.lineTo(length, 0.0f);
            return;
        }
        float radius = diameter / 2.0f;
        float offsetCenter = center + getHorizontalOffset();
        float depth = this.cradleVerticalOffset;
        // Example: radius 20 and offset 20 give a ratio of 1, so the edge is drawn flat.
        if (depth / radius >= 1.0f) {
            path.lineTo(length, 0.0f);
            return;
        }
        float width = this.fabMargin;
        path.lineTo(offsetCenter - ((radius + width) - depth), 0.0f);
        float remaining = radius - this.cradleVerticalOffset;
        // Interpolation scales the dip: 0 draws it flat, and 1 draws it at the full depth of
        // fabMargin plus radius minus offset.
        path.lineTo(offsetCenter, (width + remaining) * interpolation);
        path.lineTo(((width + radius) - this.cradleVerticalOffset) + offsetCenter, 0.0f);
        path.lineTo(length, 0.0f);
    }
}
