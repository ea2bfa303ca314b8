/*
 * Holds a position, a size, left and top offsets and an order value, with a constructor that
 * copies another placement.
 */
package app.query;

import app.common.Point2;

public class Placement
{
    public Point2 position;
    public app.geom.Point2 size;
    public int left;
    public int top;
    public int order;
    
    public Placement() {
        this.left = 0;
        this.top = 0;
        this.order = 0;
        this.position = new Point2(0, 0);
        this.size = new app.geom.Point2(0, 0);
    }
    
    public Placement(final Placement placement) {
        this.left = placement.left;
        this.top = placement.top;
        this.order = placement.order;
        // Copies references, so both placements share the same position and size objects; changing
        // one in place shows in both.
        this.position = placement.position;
        this.size = placement.size;
    }
}
