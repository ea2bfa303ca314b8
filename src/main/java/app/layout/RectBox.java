/*
 * Wraps a mutable android.graphics.Rect with integer edges and offers corner and size queries,
 * edge moves, inset and outset variants, unions, intersections and copies, most of which change
 * this box in place. Corner getters return app.common.Point2, while size and the size-driven
 * methods use app.geom.Point2. Most methods write into the same Rect object that getRect hands
 * out. setToUnion and intersectWith install a new Rect instead, after which a Rect obtained
 * earlier no longer follows this box.
 */
package app.layout;

import android.graphics.Rect;

import app.common.Point2;

public class RectBox {
    private Rect rect;
    public RectBox() {
        rect = new Rect();
        rect = new Rect();
    }
    public int getBottom() {
        return rect.bottom;
    }
    public Point2 bottomLeft() {
        return new Point2(rect.left, rect.bottom);
    }
    public Point2 bottomRight() {
        return new Point2(rect.right, rect.bottom);
    }
    public Point2 center() {
        return new Point2(rect.centerX(), rect.centerY());
    }
    public void clear() {
        rect.left = 0;
        rect.right = 0;
        rect.top = 0;
        rect.bottom = 0;
    }
    /**
     * Rect.isEmpty is true when width or height is zero or negative, as after clear.
     */
    public boolean empty() {
        return rect.isEmpty();
    }
    public int getLeft() {
        return rect.left;
    }
    public app.geom.Point2 size() {
        return  new app.geom.Point2(rect.width(), rect.height());
    }
    public Point2 topLeft() {
        return new Point2(rect.left, rect.top);
    }
    public Point2 topRight() {
        return  new Point2(rect.right, rect.top);
    }
    public int getRight() {
        return rect.right;
    }
    public int getTop() {
        return rect.top;
    }

    public int width() {
        return rect.width();
    }
    /**
     * Each double is truncated toward zero and passed to the left, top, right, bottom constructor,
     * so the third and fourth values become the right and bottom edges; (2.9, 1, 10, 8) gives (2,
     * 1, 10, 8).
     */
    public RectBox(double x, double y, double width, double height) {
        this((int)x, (int)y, (int)width, (int)height);
    }

    public void setBottomRight(Point2 p) {
        rect.right = p.x;
        rect.bottom = p.y;
    }

    /**
     * Moves both side edges inward by dl and both end edges by dt, so (0,0,10,10) with (2,1)
     * becomes (2,1,8,9); inflate does the reverse.
     */
    public void deflate(int dl, int dt) {
        rect.left += dl;
        rect.right -= dl;
        rect.top += dt;
        rect.bottom -= dt;
    }
    /**
     * Pushes each edge outward by its own amount, and a negative amount pulls that edge inward.
     */
    public void adjust(int dl, int dt, int dr, int db) {
        rect.left -= dl;
        rect.right += dr;
        rect.top -= dt;
        rect.bottom += db;
    }
    public void inflate(int dl, int dt) {
        rect.left -= dl;
        rect.right += dl;
        rect.top -= dt;
        rect.bottom += dt;

    }
    /**
     * Shifts all four edges by the same amounts, which translates the box and leaves width and
     * height unchanged.
     */
    public void expand(int dl, int dt) {
        rect.left += dl;
        rect.right += dl;
        rect.top += dt;
        rect.bottom += dt;
    }

    // true when the left or the right edge lies within the range [p.x, p.y]
    public boolean containsX(Point2 p) {
        // A range lying wholly between the two edges gives false, for example box 0..10 with range
        // [3,5].
        return (p.x <= rect.left && rect.left <= p.y
                || p.x <= rect.right && rect.right <= p.y
        );

    }
    public void setTopLeft(Point2 p) {
        rect.left = p.x;
        rect.top = p.y;
    }
    public void setLeft(int left) {
        rect.left = left;
    }
    /**
     * Measured from the current top, so set the top first when changing both.
     */
    public void setHeight(int h) {
        rect.bottom = rect.top + h;
    }
    public void setRight(int right) {
        rect.right = right;
    }
    public void setTop(int top) {
        rect.top = top;
    }
    public int height() {
        return rect.height();
    }
    public void setWidth(int w) {
        rect.right = rect.left + w;
    }
    public RectBox(int left, int top, int right, int bottom) {
        rect = new Rect();
        rect.left = left;
        rect.top = top;
        rect.right = right;
        rect.bottom = bottom;
    }
    public double widthDouble() {
        return rect.width();
    }

    public void setBottom(int b) {
        rect.bottom = b;
    }
    public double heightDouble() {
        return rect.height();
    }
    /**
     * Translates by the size's posX and posY fields through Rect.offset.
     */
    public void offset(app.geom.Point2 size) {
        rect.offset(size.posX, size.posY);
    }
    /**
     * p supplies the top-left corner and size the width and height, so right is left plus width
     * and bottom is top plus height.
     */
    public RectBox(Point2 p, app.geom.Point2 size) {
        rect = new Rect();
        rect.left = p.getX();
        rect.top = p.getY();
        rect.right = rect.left + size.getX();
        rect.bottom = rect.top + size.getY();
    }
    public RectBox(Rect r) {
        this();
        rect.left = r.left;
        rect.top = r.top;
        rect.right = r.right;
        rect.bottom = r.bottom;
    }
    /**
     * Rect.union skips an empty argument, and when this box is empty it takes the argument's edges
     * instead of stretching to the origin.
     */
    public void unionWith(RectBox br) {
        rect.union(br.rect);
    }


    /**
     * Positive values move every edge inward, so (0,0,10,10) with (1,2,3,4) becomes (1,2,7,6).
     */
    public void adjustEdges(int x1, int y1, int x2, int y2) {
        moveLeft(x1);
        moveTop(y1);
        growRight(-x2);
        growBottom(-y2);
    }
    /**
     * The union is built in a local Rect and a fresh copy replaces the field rather than being
     * copied into it.
     */
    public void setToUnion(RectBox br1,RectBox br2) {
        Rect rect = new Rect(br1.rect);
        rect.union(br2.rect);
        this.rect = new Rect(rect);
    }

    public void inflateBySize(app.geom.Point2 s) {
        rect.left += -s.getX();
        rect.right += s.getX();
        rect.top += -s.getY();
        rect.bottom += s.getY();
    }
    /**
     * Comparisons are strict, so a point on any edge counts as outside, for example (0,5) in
     * (0,0,10,10).
     */
    public boolean containsPoint(Point2 point) {
        return point.getX() > rect.left && point.getX() < rect.right
                && point.getY() > rect.top && point.getY() < rect.bottom;
    }
    public void moveTop(int dx) {
        rect.top += dx;
    }

    /**
     * Each edge moves inward by s, so width drops by twice s.posX.
     */
    public void growBySize(app.geom.Point2 s) {
        rect.left += s.getX();
        rect.right += -s.getX();
        rect.top += s.getY();
        rect.bottom += -s.getY();
    }
    /**
     * Treats the argument's four fields as per-side margins and moves each edge outward by them,
     * so (5,5,20,20) minus (1,2,3,4) becomes (4,3,23,24); add moves the edges inward instead.
     */
    public void subtract(RectBox pt) {
        rect.left += -pt.rect.left;
        rect.right += pt.rect.right;
        rect.top += -pt.rect.top;
        rect.bottom += pt.rect.bottom;
    }
    public void assign(RectBox br) {
        // A null source is replaced by a zeroed box, so assigning null clears this box.
        if (br == null) {
            br = new RectBox();
        }
        rect.left = br.rect.left;
        rect.top = br.rect.top;
        rect.right = br.rect.right;
        rect.bottom = br.rect.bottom;
    }

    public void setBounds(int left, int top, int right, int bottom) {
        rect.left = left;
        rect.top = top;
        rect.right = right;
        rect.bottom = bottom;
    }

    public boolean sameAs(RectBox r) {
        // r must not be null.
        return (rect.left == r.rect.left && rect.top == r.rect.top && rect.right == r.rect.right && rect.bottom == r.rect.bottom);
    }
    /**
     * A null source leaves all edges at zero.
     */
    public RectBox(RectBox r) {
        this();
        if (r != null) {
            rect.left = r.rect.left;
            rect.top = r.rect.top;
            rect.right = r.rect.right;
            rect.bottom = r.rect.bottom;
        }

    }


    /**
     * True only when the overlap has positive area; boxes that merely share an edge do not
     * intersect.
     */
    public static boolean intersects(RectBox rectBox1, RectBox rectBox2) {
        return  rectBox1.rect.intersects(rectBox1.rect, rectBox2.rect);
    }

    public void add(RectBox pt) {
        rect.left += pt.rect.left;
        rect.right += -pt.rect.right;
        rect.top += pt.rect.top;
        rect.bottom += -pt.rect.bottom;
    }
    public boolean setInset(RectBox r, RectBox szThick) {
        copyFrom(r);
        // Rect.inset shrinks both sides by szThick's left and both ends by its top, so a 10x10 box
        // with 3 and 6 becomes (3,6,7,4), which is empty and gives false.
        rect.inset(szThick.rect.left, szThick.rect.top);
        return !rect.isEmpty();

    }
    public boolean intersectWith(RectBox br1, RectBox br2) {
        RectBox br = new RectBox(br1);
        // Rect.intersect changes the copy only when the boxes overlap, so with no overlap this box
        // becomes a copy of br1 and the result is false.
        br.rect.intersect(br2.rect);
        rect = br.rect;
        return  br1.rect.intersects(br1.rect, br2.rect);
    }
    public void offsetByPoint(Point2 delta) {
        rect.left += delta.getX();
        rect.right += delta.getX();
        rect.top += delta.getY();
        rect.bottom += delta.getY();
    }
    /**
     * Translates a raw Rect owned by the caller and touches no RectBox.
     */
    public static void offsetRect(Rect rect, int dx, int dy) {
        rect.left += dx;
        rect.right += dx;
        rect.top += dy;
        rect.bottom += dy;


    }
    public void moveLeft(int dx) {
        rect.left += dx;
    }
    public void growRight(int dx) {
        rect.right += dx;
    }
    public void growBottom(int dx) {
        rect.bottom += dx;
    }

    public void setFromDoubles(double x, double y, double w, double h) {
        rect.left = (int)x;
        rect.top = (int)y;
        // Width and height are added to the already truncated left and top, so x 1.7 with w 2.6
        // gives left 1 and right 3.
        rect.right = (int)(rect.left + w);
        rect.bottom = (int)(rect.top + h);
    }
    public void setBoundsFromDoubles(double x, double y, double w, double h) {
        setFromDoubles(x, y, w, h);
    }

    public Rect getRect() {
            // Returns the internal Rect itself, so edits through it change this box.
            return rect;
        }

    public void setRect(Rect r) {
        // Copies r's edges into the existing Rect, so references from getRect stay attached.
        rect.set(r);
    }

    public void copyFrom(RectBox r) {
        rect.set(r.rect);
    }
}
