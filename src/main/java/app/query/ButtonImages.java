/*
 * Draws small widget graphics (button frames, control glyphs, expand markers, icons, check boxes,
 * radio buttons, page markers, a "more" glyph and a filled hexagon) by copying cells out of sprite
 * images held in shared static PenCache fields. Each sprite-based draw method loads its image on
 * first use through loadCachedImage, points the canvas at it with setImageSource, and then copies
 * one source rectangle into a destination rectangle. When the canvas layer count is not 1,
 * destination sizes are multiplied by GridView.toDevicePixels(1), while source rectangles stay in
 * image pixels. The buttonTypes table also maps control type and style codes to display labels and
 * back.
 */
package app.query;

import app.common.GridView;
import app.common.Point2;
import app.draw.CanvasDrawer;
import app.geom.TaggedValue;
import app.layout.ImageHolder;
import app.layout.ImageBuffer;
import app.layout.RectBox;
import app.text2.StringUtil;
import com.calralix.core.def.CProfile;
import com.calralix.core.jcore.D;
import com.calralix.core.jcore.util.BitmapCache;
import drawing.PenCache;

public abstract class ButtonImages extends D {
    public static short[] shortTable;
    /**
     * Vertex offsets of the six-point polygon drawn by drawHexPattern, in unscaled units; each is
     * multiplied by the caller's scale and shifted to the caller's origin.
     */
    static Point2[] offsets;
    /**
     * Sprite sheets, one per widget kind. Each stays unloaded until its draw method first needs
     * it, and the loaded image is then reused by every later call.
     */
    static PenCache controlImage = new PenCache();
    static PenCache controlFrame = new PenCache();
    static PenCache iconImage = new PenCache();
    static PenCache buttonImage = new PenCache();
    static PenCache checkImage = new PenCache();
    static PenCache radioImage = new PenCache();
    static PenCache expandImage = new PenCache();
    static PenCache moreImage = new PenCache();
    static PenCache pagesImage = new PenCache();
    /**
     * Label table searched in order by getButtonName and findButtonType: major is the control type
     * code, minor is the style code (for type 2 this distinguishes the edit variants), and label
     * is the display name.
     */
    static TaggedValue[] buttonTypes;

    static {
        ButtonImages.offsets = new Point2[] { new Point2(3, 5), new Point2(5, 7), new Point2(9, 3), new Point2(9, 5),
                new Point2(5, 9), new Point2(3, 7) };
        // Entry order matters: lookups return the first match, and getButtonName falls back to
        // entry 0 ("Static") when nothing matches.
        buttonTypes = new TaggedValue[] { new TaggedValue(1, 1, "Static", 3), new TaggedValue(2, 6, "Edit Normal", 3),
                new TaggedValue(2, 10, "Edit Hangul", 1), new TaggedValue(2, 16386, "Edit Password", 1),
                new TaggedValue(2, 18, "Edit Digit", 3), new TaggedValue(2, 34, "Edit Number", 3),
                new TaggedValue(2, 130, "Edit Code", 3), new TaggedValue(2, 66, "Edit Date", 3),
                new TaggedValue(2, 32770, "Edit DateTime", 3), new TaggedValue(2, 4098, "Edit YearMonth", 3),
                new TaggedValue(2, 1026, "Edit Time", 3), new TaggedValue(2, 258, "Edit Minute", 3),
                new TaggedValue(2, 8194, "Edit Unit2", 3), new TaggedValue(24, 6, "Edit Suggest", 1),
                new TaggedValue(2, 514, "Page No", 3), new TaggedValue(14, 1, "Multi Line", 3),
                new TaggedValue(4, 1, "List Bar", 1), new TaggedValue(17, 1, "Combo Box", 1),
                new TaggedValue(17, 2, "Combo Edit", 1), new TaggedValue(5, 1, "Push Button", 1),
                new TaggedValue(6, 1, "Check Box", 3), new TaggedValue(7, 1, "Radio Button", 3),
                new TaggedValue(18, 1, "Filter Button", 1), new TaggedValue(13, 1, "Image", 3),
                new TaggedValue(19, 1, "Category", 1), new TaggedValue(16, 1, "Barcode", 3),
                new TaggedValue(22, 1, "Barcode(2D)", 3), new TaggedValue(23, 1, "QR Code", 3),
                new TaggedValue(12, 1, "Icon", 1), new TaggedValue(3, 1, "Text Box", 3), new TaggedValue(11, 1, "Graph", 3),
                new TaggedValue(10, 1, "Schedule", 3), new TaggedValue(25, 1, "Hidden Column", 1),
                new TaggedValue(15, 1, "Approval", 2), new TaggedValue(20, 1, "Drawing", 3),
                new TaggedValue(21, 1, "Design Image", 3) };
    }

    /**
     * Never stretches vertically: it passes fillBorder false, so the frame keeps the image's cell
     * height and is centred in rect.
     */
    public static void drawFrame(final CanvasDrawer canvas, final RectBox rect, final int row, final boolean fillCenter) {
        drawFrameExt(canvas, rect, row, fillCenter, false);
    }

    /**
     * Uses the first row of the icon sheet; drawIconState with alternate true selects the other
     * row.
     */
    public static void drawIcon(final CanvasDrawer canvas, final int x, final int y, final int index) {
        drawIconState(canvas, x, y, index, false);
    }

    // Draws the button frame from corner, edge and centre pieces of the button image. With fillBorder and a
    // height other than the image's, the frame is stretched over the whole rectangle.
    public static void drawFrameExt(final CanvasDrawer canvas, final RectBox rect, final int row, final boolean fillCenter,
            final boolean fillBorder) {
        // First use tries the numbered resource and then falls back to the bitmap named "button".
        if (ButtonImages.buttonImage.ifLoaded() == null) {
            loadCachedImage(ButtonImages.buttonImage, 519, "button");
        }
        canvas.setImageSource(ButtonImages.buttonImage);
        int scale = 1;
        if (canvas.getLayerCount() != 1) {
            scale = GridView.toDevicePixels(1);
        }
        // The sheet holds two column groups, each one cell wide, and every cell is split into a
        // left-half and a right-half cap. For example, an image 40 wide gives cellSize 20 and
        // srcWidth 10; with fillCenter true, srcX is 20 and row 2 starts at srcY 40.
        final double cellSize = ButtonImages.buttonImage.pen.getImage().getWidth() / 2;
        final double halfCell = cellSize / 2.0;
        int srcWidth = (int) Math.round(halfCell);
        final int srcCornerHeight = (int) Math.round(halfCell);
        int srcHeight = (int) Math.round(cellSize);
        int srcX = (int) Math.round(cellSize);
        final int cornerWidth = srcWidth * scale;
        final int cornerHeight = srcCornerHeight * scale;
        int pieceHeight = srcHeight * scale;
        // With fillCenter false, the left column group is used instead.
        if (!fillCenter) {
            srcX = 0;
        }
        int srcY = row * srcHeight;
        int lastX;
        int lastY;
        int lastWidth;
        int lastSrcX;
        // Nine-slice path: the corners come from the top and bottom halves of the cell, and the
        // edges and centre are stretched from one-pixel strips. It is taken only when the rect
        // height differs from the scaled cell height, because an equal height is drawn identically
        // by the simple path.
        if (fillBorder && rect.height() != pieceHeight) {
            final int left = rect.getLeft();
            final int top = rect.getTop();
            canvas.drawImageRegion(left, top, cornerWidth, cornerHeight, canvas, srcX, srcY, srcWidth, srcCornerHeight,
                    8913094.0);
            final int middleLeft = left + cornerWidth;
            final int middleWidth = rect.width() - cornerWidth - cornerWidth;
            if (middleWidth > 0) {
                // The top edge stretches the single source column at srcX + srcWidth, which is the
                // first column of the right cap.
                canvas.drawImageRegion(middleLeft, top, middleWidth, cornerHeight, canvas, srcX + srcWidth, srcY, 1,
                        srcCornerHeight, 8913094.0);
            }
            final int rightLeft = rect.getRight() - cornerWidth;
            // The right cap begins right after the left cap; the following draws reuse this column
            // as their source x.
            lastSrcX = srcX + srcWidth;
            canvas.drawImageRegion(rightLeft, top, cornerWidth, cornerHeight, canvas, lastSrcX, srcY, srcWidth,
                    srcCornerHeight, 8913094.0);
            final int bottomLeft = rect.getLeft();
            final int bottomTop = rect.getBottom() - cornerHeight;
            // Moves to the bottom half of the cell for the bottom corners, the bottom edge, the
            // sides and the centre pixel.
            srcY += srcCornerHeight;
            canvas.drawImageRegion(bottomLeft, bottomTop, cornerWidth, cornerHeight, canvas, srcX, srcY, srcWidth,
                    srcCornerHeight, 8913094.0);
            final int bottomMiddleLeft = bottomLeft + cornerWidth;
            lastWidth = rect.width() - cornerWidth - cornerWidth;
            if (lastWidth > 0) {
                canvas.drawImageRegion(bottomMiddleLeft, bottomTop, lastWidth, cornerHeight, canvas, lastSrcX, srcY, 1,
                        srcCornerHeight, 8913094.0);
            }
            canvas.drawImageRegion(rect.getRight() - cornerWidth, bottomTop, cornerWidth, cornerHeight, canvas, lastSrcX,
                    srcY, srcWidth, srcCornerHeight, 8913094.0);
            // The sides stretch a single source row vertically across the height left between the
            // top and bottom corners.
            pieceHeight = rect.height() - cornerHeight - cornerHeight;
            if (pieceHeight > 0) {
                final int sideLeft = rect.getLeft();
                final int sideTop = rect.getTop() + cornerHeight;
                canvas.drawImageRegion(sideLeft, sideTop, cornerWidth, pieceHeight, canvas, srcX, srcY, srcWidth, 1,
                        8913094.0);
                canvas.drawImageRegion(rect.getRight() - cornerWidth, sideTop, cornerWidth, pieceHeight, canvas, lastSrcX,
                        srcY, srcWidth, 1, 8913094.0);
            }
            // With no interior area, the shared final draw is skipped. Otherwise that draw fills
            // the centre from one 1×1 source pixel, using the interior origin, lastWidth as the
            // interior width and pieceHeight as the interior height.
            if (lastWidth <= 0 || pieceHeight <= 0) {
                return;
            }
            lastX = rect.getLeft() + cornerWidth;
            lastY = rect.getTop() + cornerHeight;
            srcHeight = 1;
            srcWidth = 1;
        } else {
            final int left = rect.getLeft();
            // Three-piece path: left cap, stretched middle and right cap at the full scaled cell
            // height, centred vertically. For example, a rect 30 high with pieceHeight 20 starts
            // at top + 5.
            lastY = rect.getTop() + (rect.height() - pieceHeight) / 2;
            canvas.drawImageRegion(left, lastY, cornerWidth, pieceHeight, canvas, srcX, srcY, srcWidth, srcHeight,
                    8913094.0);
            final int middleLeft = left + cornerWidth;
            final int middleWidth = rect.width() - cornerWidth - cornerWidth;
            if (middleWidth > 0) {
                canvas.drawImageRegion(middleLeft, lastY, middleWidth, pieceHeight, canvas, srcX + srcWidth, srcY, 1,
                        srcHeight, 8913094.0);
            }
            // The right cap itself is drawn by the shared call after the branch.
            lastX = rect.getRight() - cornerWidth;
            lastSrcX = srcX + srcWidth;
            lastWidth = cornerWidth;
        }
        // Serves both paths: it draws the right cap in the three-piece path and the centre fill in
        // the nine-slice path.
        canvas.drawImageRegion(lastX, lastY, lastWidth, pieceHeight, canvas, lastSrcX, srcY, srcWidth, srcHeight, 8913094.0);
    }

    /**
     * Fills the hexagon from offsets in the colour given by ColorTable.resolveColor. For example,
     * with scale 2 at (10, 0), the first vertex (3, 5) lands at (16, 10). Only the first six array
     * slots are filled and drawn.
     */
    public static void drawHexPattern(final CanvasDrawer canvas, final int x, final int y, final long color, final int scale) {
        final Point2[] array = new Point2[14];
        for (int i = 0; i < 6; ++i) {
            array[i] = new Point2();
            final Point2 origin = array[i];
            origin.x = ButtonImages.offsets[i].x * scale + x;
            origin.y = ButtonImages.offsets[i].y * scale + y;
        }
        final long mask = ColorTable.resolveColor(color);
        // The canvas state is saved before the style and colour change and restored afterwards, so
        // later drawing on the same canvas keeps its previous settings.
        canvas.backupState();
        canvas.setStyleParam(0, 1, mask);
        canvas.resetColor(mask);
        canvas.drawPolygon(array, 6);
        canvas.restoreStateBackup();
    }

    /**
     * Draws the enabled variant of the control cell.
     */
    public static void drawControl(final CanvasDrawer canvas, final int controlType, final RectBox rect, final int controlStateIndex) {
        drawControlItem(canvas, controlType, rect, controlStateIndex, false);
    }

    /**
     * Copies one square cell of the control sheet, a sixteenth of the image width, stretched over
     * the whole rc. Type 0 reads from the top-left; types 1 to 3 start at x 156 * (type - 1), y
     * 52. The state index moves right by whole cells, and disabled moves down one cell. For
     * example, a sheet 208 wide has cell 13, so type 2 with state 3 reads x 195 and y 52, or y 65
     * when disabled.
     */
    public static void drawControlItem(final CanvasDrawer canvas, int controlType, final RectBox rc, int stateIndex, final boolean disabled) {
        if (ButtonImages.controlImage.ifLoaded() == null) {
            loadCachedImage(ButtonImages.controlImage, 521, "control");
        }
        // Returns without drawing if neither the resource nor the named bitmap could be loaded.
        if (ButtonImages.controlImage.ifLoaded() == null) {
            return;
        }
        if (ButtonImages.controlFrame.ifLoaded() == null) {
            ButtonImages.controlFrame.loadPen(522);
        }
        // An out-of-range type or state falls back to type 0, but the state index is kept
        // unchanged.
        if (controlType > 3 || stateIndex > 5) {
            controlType = 0;
        }
        final double cell = ButtonImages.controlImage.pen.getImage().getWidth() / 16.0;
        int srcX = 0;
        if (controlType > 0) {
            srcX = 156 * (controlType - 1);
        }
        int srcY = 0;
        if (controlType > 0) {
            srcY = 52;
        }
        canvas.setImageSource(ButtonImages.controlImage);
        canvas.drawImageRegion(rc.getLeft(), rc.getTop(), rc.width(), rc.height(), canvas,
                (int) Math.round(srcX + stateIndex * cell), (int) Math.round(srcY + (disabled ? 1 : 0) * cell), (int) Math.round(cell),
                (int) Math.round(cell), 8913094.0);
    }

    /**
     * The sheet holds two square cells side by side: the first for collapsed and the second for
     * expanded. Each is drawn at 11 × 11, scaled on layered canvases.
     */
    public static void drawExpand(final CanvasDrawer canvas, final int x, final int y, final boolean expanded) {
        if (ButtonImages.expandImage.ifLoaded() == null) {
            loadCachedImage(ButtonImages.expandImage, 523, "expand");
        }
        if (ButtonImages.expandImage.ifLoaded() == null) {
            return;
        }
        int scale = 1;
        final int baseSize = 11;
        if (canvas.getLayerCount() != 1) {
            scale = GridView.toDevicePixels(1);
        }
        final int size = baseSize * scale;
        canvas.setImageSource(ButtonImages.expandImage);
        final double cell = (double) ButtonImages.expandImage.pen.getImage().getWidth() / 2.0;
        canvas.drawImageRegion(x, y, size, size, canvas, (int) (cell * (expanded ? 1 : 0)), 0, (int) Math.round(cell), (int) Math.round(cell),
                13369376.0);
    }

    /**
     * The sheet is 65 cells wide. The index picks the column, and alternate picks the third row
     * (zero-based 2) instead of the first. For example, a width of 1040 gives cell 16, so index 4
     * with alternate reads x 64 and y 32.
     */
    public static void drawIconState(final CanvasDrawer canvas, final int x, final int y, final int index, final boolean alternate) {
        if (ButtonImages.iconImage.ifLoaded() == null) {
            loadCachedImage(ButtonImages.iconImage, 514, "icon");
        }
        if (ButtonImages.iconImage.ifLoaded() == null) {
            return;
        }
        int scale = 1;
        final int baseSize = 16;
        if (canvas.getLayerCount() != 1) {
            scale = GridView.toDevicePixels(1);
        }
        final int size = baseSize * scale;
        canvas.setImageSource(ButtonImages.iconImage);
        int row = 1;
        if (alternate) {
            row = 3;
        }
        --row;
        final double cell = ButtonImages.iconImage.pen.getImage().getWidth() / 65.0;
        canvas.drawImageRegion(x, y, size, size, canvas, (int) Math.round(index * cell), (int) Math.round(row * cell), (int) Math.round(cell),
                (int) Math.round(cell), 8913094.0);
    }

    public static void drawMore(final CanvasDrawer canvas, final int x, final int y) {
        // A profile-supplied image takes precedence. It is drawn as a square whose side is its
        // height converted to device pixels.
        final ImageBuffer customImage = CProfile.GetButtonImage(7);
        if (customImage != null) {
            final int devicePixels = GridView.toDevicePixels(customImage.getSize().posY);
            customImage.drawTo(canvas, new RectBox(x, y, x + devicePixels, devicePixels + y));
            return;
        }
        if (ButtonImages.moreImage.ifLoaded() == null) {
            loadCachedImage(ButtonImages.moreImage, 537, "more");
        }
        if (ButtonImages.moreImage.ifLoaded() == null) {
            return;
        }
        int scale = 1;
        final int baseSize = 11;
        if (canvas.getLayerCount() != 1) {
            scale = GridView.toDevicePixels(1);
        }
        final int size = baseSize * scale;
        canvas.setImageSource(ButtonImages.moreImage);
        // The built-in glyph is always read from the fixed 11 × 11 top-left region of its sheet.
        canvas.drawImageRegion(x, y, size, size, canvas, 0, 0, 11, 11, 13369376.0);
    }

    /**
     * Returns a custom profile image's height multiplied by the device-pixel factor, or else a
     * fixed logical size: 13 for ids 8 and 13, 11 for ids 5 to 7, and 0 for any other id. For
     * example, with a factor of 2, id 5 gives 22.
     */
    public static int getButtonSize(final int buttonId) {
        final int devicePixels = GridView.toDevicePixels(1);
        final ImageBuffer customImage = CProfile.GetButtonImage(buttonId);
        if (customImage != null) {
            return customImage.getSize().posY * devicePixels;
        }
        if (buttonId == 13) {
            return devicePixels * 13;
        }
        if (buttonId == 5) {
            return devicePixels * 11;
        }
        if (buttonId == 6) {
            return devicePixels * 11;
        }
        if (buttonId == 7) {
            return devicePixels * 11;
        }
        if (buttonId == 8) {
            return devicePixels * 13;
        }
        return 0;
    }

    /**
     * Types 8 and 9 are looked up as type 2. For type 2 only the minor field is compared, across
     * every entry, so style 6 finds "Edit Normal" before "Edit Suggest", and style 1 finds
     * "Static". Other types compare the major field, and an unmatched code yields "Static".
     */
    public static String getButtonName(int type, final int style) {
        if (type == 8 || type == 9) {
            type = 2;
        }
        int found = -1;
        for (int i = 0; i < ButtonImages.buttonTypes.length; ++i) {
            if (type == 2) {
                if (ButtonImages.buttonTypes[i].minor == style) {
                    found = i;
                }
            }
            else if (ButtonImages.buttonTypes[i].major == type) {
                found = i;
            }
            if (found >= 0) {
                break;
            }
        }
        if (found < 0) {
            found = 0;
        }
        return ButtonImages.buttonTypes[found].label;
    }

    /**
     * Sixteen logical pixels, the same base size drawIconState uses for an icon.
     */
    public static int getDefaultSize() {
        return GridView.toDevicePixels(16);
    }

    /**
     * Case-insensitive label lookup. On success it writes the entry's major and minor codes into
     * array[0] and array[1], so the array needs at least two slots; for example, "check box" gives
     * 6 and 1. On failure the array is left untouched.
     */
    public static boolean findButtonType(final String name, final int[] array) {
        final TaggedValue[] buttonTypes = ButtonImages.buttonTypes;
        for (int length = ButtonImages.buttonTypes.length, i = 0; i < length; ++i) {
            if (StringUtil.compareIgnoreCase(buttonTypes[i].label, name) == 0) {
                array[0] = buttonTypes[i].major;
                array[1] = buttonTypes[i].minor;
                return true;
            }
        }
        return false;
    }

    /**
     * A resourceId of 0 skips the resource load. The named bitmap replaces the pen only when it
     * still holds no image afterwards.
     */
    public static void loadCachedImage(final PenCache penCache, final int resourceId, final String name) {
        if (resourceId != 0) {
            penCache.loadPen(resourceId);
        }
        if (penCache.pen.getImage() == null) {
            penCache.pen = new ImageHolder(BitmapCache.loadBitmap(name));
        }
    }

    /**
     * Always returns the shared cache object, loading it on first call; the returned cache can
     * still hold no image if both loads failed.
     */
    public static PenCache getPagesImage() {
        if (ButtonImages.pagesImage.ifLoaded() == null) {
            loadCachedImage(ButtonImages.pagesImage, 527, "pages");
        }
        return ButtonImages.pagesImage;
    }

    public static void drawPages(final CanvasDrawer canvas, final int x, final int y, final int page) {
        final PenCache pagesImage = getPagesImage();
        if (pagesImage == null) {
            return;
        }
        // The sheet holds four frames side by side, and page selects one of them. For example, a
        // width of 64 gives frames 16 wide, so page 2 reads from x 32.
        final int frameWidth = pagesImage.pen.getWidth() / 4;
        final int height = pagesImage.pen.getHeight();
        int devicePixels = 1;
        if (canvas.getLayerCount() != 1) {
            devicePixels = GridView.toDevicePixels(1);
        }
        canvas.setImageSource(pagesImage);
        canvas.drawImageRegion(x, y, frameWidth * devicePixels, height * devicePixels, canvas, page * frameWidth, 0, frameWidth, height, 13369376.0);
    }

    /**
     * The sheet holds five square cells in one row, and state selects the column. The drawn size
     * is 13, scaled on layered canvases.
     */
    public static void drawRadio(final CanvasDrawer canvas, final int x, final int y, final int state) {
        if (ButtonImages.radioImage.ifLoaded() == null) {
            loadCachedImage(ButtonImages.radioImage, 512, "radio");
        }
        int scale = 1;
        final int baseSize = 13;
        if (canvas.getLayerCount() != 1) {
            scale = GridView.toDevicePixels(1);
        }
        final int size = baseSize * scale;
        final double cell = ButtonImages.radioImage.pen.getImage().getWidth() / 5.0;
        canvas.setImageSource(ButtonImages.radioImage);
        canvas.drawImageRegion(x, y, size, size, canvas, (int) Math.round(state * cell), 0, (int) Math.round(cell), (int) Math.round(cell),
                8913094.0);
    }

    /**
     * The sheet holds three square cells in one row, and state selects the column. Drawing is
     * skipped if the image could not be loaded.
     */
    public static void drawCheck(final CanvasDrawer canvas, final int x, final int y, final int state) {
        if (ButtonImages.checkImage.ifLoaded() == null) {
            loadCachedImage(ButtonImages.checkImage, 513, "check");
        }
        if (ButtonImages.checkImage.ifLoaded() == null) {
            return;
        }
        int scale = 1;
        final int baseSize = 13;
        if (canvas.getLayerCount() != 1) {
            scale = GridView.toDevicePixels(1);
        }
        final int size = baseSize * scale;
        final double cell = ButtonImages.checkImage.pen.getImage().getWidth() / 3.0;
        canvas.setImageSource(ButtonImages.checkImage);
        canvas.drawImageRegion(x, y, size, size, canvas, (int) Math.round(state * cell), 0, (int) Math.round(cell), (int) Math.round(cell), 13369376.0);
    }
}
