/*
 * Wraps an ImageHolder so it can be drawn onto a CanvasDrawer, and builds such buffers from a file
 * path, a Bitmap or encoded bytes. The draw entry points lead to drawInternal's clipped draw or to
 * drawImageScaled and drawImage, and each skips the draw when the drawer or image is null.
 * loadFrame and loadSizedTo draw first and then record a zoom derived from a color and the target
 * rectangle; loadFrame also records the owner. loadFrame records these only for a buffer with more
 * than one frame. Static helpers test file extensions and write base64 text to a free temporary
 * work file.
 */
package app.layout;

import android.graphics.Bitmap;

import app.common.GridView;
import app.geom.Point2;
import app.query.ColorTable;
import app.tabs.Cell;
import app.tabs.LayoutContext;
import app.text2.StringUtil;

import com.calralix.core.def.CProfile;
import com.calralix.core.io.CIO;
import com.calralix.core.jcore.D;
import com.calralix.core.jcore.MyBuilderCoreView;
import com.calralix.core.jcore.util.BitmapCache;
import com.calralix.core.util.CPtrArray;

import app.draw.CanvasDrawer;
import app.draw.Context2;

public class ImageBuffer
{
    /**
     * Extensions accepted by isImageFile, set in the static block; every entry is lowercase and
     * starts with a dot.
     */
    static String[] extensions;
    static CPtrArray cache;
    public ImageHolder image;
    Context2 owner;
    /**
     * Number of frames; above one it makes hasMultipleFrames true, which gates setLocked and the
     * state update in loadFrame. Only the copy constructor sets it, from the source buffer.
     */
    int frameCount;
    int position;
    boolean locked;
    boolean fromCache;
    /**
     * Last target rectangle stored by loadFrame or loadSizedTo; reset clears it in place.
     */
    RectBox state;
    /**
     * Set from ColorTable.resolveColor whenever a load call receives a nonzero color; reset puts
     * back its fixed starting value, which is what every constructor leaves here.
     */
    double zoom;
    CPtrArray ptrList;

    public ImageBuffer()
    {
        this.ptrList = new CPtrArray();
        this.owner = null;
        this.frameCount = 0;
        this.position = 0;
        this.locked = false;
        this.fromCache = false;
        this.state = new RectBox();
        this.zoom = 0.0;
        this.image = null;
        // reset overwrites the defaults assigned above, so a new buffer ends with the reset zoom
        // and a cleared state.
        this.reset();
        this.image = null;
    }

    boolean hasMultipleFrames() {
        return this.frameCount > 1;
    }

    /**
     * Puts owner, frame count, position, lock, cache flag, state and zoom back to their defaults;
     * image and ptrList are left as they are.
     */
    void reset() {
        this.owner = null;
        this.frameCount = 0;
        this.position = 0;
        this.locked = false;
        this.fromCache = false;
        this.state.clear();
        this.zoom = 16777215.0;
    }

    public ImageBuffer(final ImageHolder image) {
        this.ptrList = new CPtrArray();
        this.owner = null;
        this.frameCount = 0;
        this.position = 0;
        this.locked = false;
        this.fromCache = false;
        this.state = new RectBox();
        this.zoom = 0.0;
        this.image = null;
        this.reset();
        this.image = image;
    }

    /**
     * Copies frameCount, fromCache, the image reference and the ptrList entries, so both buffers
     * then draw the same ImageHolder. owner, position, locked, state and zoom keep reset values
     * instead of the source's.
     */
    public ImageBuffer(final ImageBuffer imageBuffer) {
        this.ptrList = new CPtrArray();
        this.owner = null;
        this.frameCount = 0;
        this.position = 0;
        this.locked = false;
        this.fromCache = false;
        this.state = new RectBox();
        this.zoom = 0.0;
        this.image = null;
        this.reset();
        this.frameCount = imageBuffer.frameCount;
        this.fromCache = imageBuffer.fromCache;
        this.image = imageBuffer.image;
        if (imageBuffer.ptrList != null) {
            this.ptrList.addAll(imageBuffer.ptrList);
        }
    }

    /**
     * Same as openFile with useCache true and no cell.
     */
    public static ImageBuffer open(final String path) {
        return openFile(path, true, null);
    }

    /**
     * Always returns a new holder, and useCache is not read.
     */
    static ImageHolder createImage(final String path, final boolean useCache, final Cell cell) {
        return new ImageHolder(path, cell);
    }

    /**
     * The color is passed to drawInternal, where it does not affect the draw; the image is drawn
     * clipped to rectBox with alpha code 0.
     */
    public void drawAt(final CanvasDrawer canvasDrawer, final RectBox rectBox, final long color) {
        this.drawInternal(canvasDrawer, rectBox, color, (byte)0, false, false);
    }

    /**
     * Draws the image scaled into rectBox with alphaCode; n and the last three ints are not read.
     */
    public void drawFrame(final CanvasDrawer canvasDrawer, final RectBox rectBox, final int n, final int alphaCode, final int n3, final int n4, final int n5) {
        if (canvasDrawer != null && this.image != null) {
            canvasDrawer.drawImageScaled(this.image, rectBox, alphaCode);
        }
    }

    public void drawTo(final CanvasDrawer canvasDrawer, final RectBox rectBox) {
        this.drawInternal(canvasDrawer, rectBox, 0L, (byte)0, false, false);
    }

    public void drawWithAlpha(final CanvasDrawer canvasDrawer, final RectBox rectBox, final long color, final byte alphaCode, final boolean b2) {
        this.drawInternal(canvasDrawer, rectBox, color, alphaCode, b2, false);
    }

    /**
     * Only the image, rectBox and alphaCode reach drawImageClipped, with a fixed 0 as the last
     * argument; color, b2 and b3 do not change the draw.
     */
    public void drawInternal(final CanvasDrawer canvasDrawer, final RectBox rectBox, final long color, final byte alphaCode, final boolean b2, final boolean b3) {
        if (canvasDrawer != null && this.image != null) {
            canvasDrawer.drawImageClipped(this.image, rectBox, alphaCode, 0);
        }
    }

    /**
     * Same scaled draw as drawFrame; n, n3, n4 and n5 are not read.
     */
    public void drawLayer(final CanvasDrawer canvasDrawer, final RectBox rectBox, final long n, final int alphaCode, final int n3, final int n4, final int n5) {
        if (canvasDrawer != null && this.image != null) {
            canvasDrawer.drawImageScaled(this.image, rectBox, alphaCode);
        }
    }

    /**
     * alphaCode is narrowed to a byte, so only its low 8 bits reach the drawer; for example, 300
     * becomes 44.
     */
    public void drawIndexed(final CanvasDrawer canvasDrawer, final RectBox rectBox, final long color, final int alphaCode, final boolean b) {
        this.drawInternal(canvasDrawer, rectBox, color, (byte)alphaCode, b, false);
    }

    /**
     * Draws once and has loadFrame record state, with a delay value of 0 and alpha 0.
     */
    public void load(final Context2 context2, final CanvasDrawer canvasDrawer, final RectBox rectBox, final long color) {
        this.loadFrame(context2, canvasDrawer, rectBox, color, true, 0L, (byte)0, false);
    }

    public void loadWithDelay(final Context2 context2, final CanvasDrawer canvasDrawer, final RectBox rectBox, final long color, final boolean updateState, final long n2) {
        this.loadFrame(context2, canvasDrawer, rectBox, color, updateState, n2, (byte)0, false);
    }

    /**
     * For a single-frame buffer, n2 is passed on as the draw color; a multi-frame buffer draws
     * with 0 instead. Example: with frameCount 3, updateState true and color 0, the call draws,
     * keeps zoom, stores state and sets owner; with frameCount 1 it only draws.
     */
    public void loadFrame(final Context2 context2, final CanvasDrawer canvasDrawer, final RectBox state, final long color, final boolean updateState, final long n2, final byte alphaCode, final boolean b3) {
        if (this.image == null) {
            return;
        }
        // After drawing, it returns unless updateState is true and there are multiple frames. Only then are
        // zoom, state and owner updated.
        this.drawWithAlpha(canvasDrawer, state, this.hasMultipleFrames() ? 0L : n2, alphaCode, b3);
        if (!updateState || !this.hasMultipleFrames()) {
            return;
        }
        // A color of 0 leaves the previous zoom in place.
        if (color != 0L) {
            this.zoom = ColorTable.resolveColor(color);
        }
        // With exactly one layer, the caller's rectangle object itself is stored, so later changes
        // to it show here; otherwise the rectangle returned by GridView.floorRect is stored.
        if (canvasDrawer.getLayerCount() != 1) {
            this.state = GridView.floorRect(state);
        }
        else {
            this.state = state;
        }
        // The multi-frame result of setOwner is not needed here, because the check above has
        // already passed.
        this.setOwner(context2);
    }

    public void loadSized(final Context2 context2, final CanvasDrawer canvasDrawer, final RectBox rectBox, final long color, final boolean b, final long n2, final int n3, final int n4, final int n5) {
        this.loadSizedTo(context2, canvasDrawer, rectBox, color, b, n2, n3, n4, n5, 0);
    }

    /**
     * Unlike loadFrame, stores zoom and state whatever the frame count, and never sets owner; b,
     * n2 and n3 to n6 are not read.
     */
    public void loadSizedTo(final Context2 context2, final CanvasDrawer canvasDrawer, final RectBox state, final long color, final boolean b, final long n2, final int n3, final int n4, final int n5, final int n6) {
        if (this.image == null) {
            return;
        }
        if (canvasDrawer != null && this.image != null) {
            canvasDrawer.drawImage(this.image, state);
        }
        if (color != 0L) {
            this.zoom = ColorTable.resolveColor(color);
        }
        // A null drawer takes the floorRect branch, so the short-circuit keeps getLayerCount from
        // being called on null.
        if (canvasDrawer == null || canvasDrawer.getLayerCount() != 1) {
            this.state = GridView.floorRect(state);
        }
        else {
            this.state = state;
        }
    }

    public static ImageBuffer createEmpty(final CanvasDrawer canvasDrawer, final int n, final int n2, final int n3, final int n4) {
        return null;
    }

    /**
     * The result has frameCount 0, so it counts as single-frame, and fromCache stays false.
     */
    public static ImageBuffer fromBitmap(final Bitmap image) {
        final ImageHolder image2 = new ImageHolder(image);
        final ImageBuffer imageBuffer = new ImageBuffer();
        imageBuffer.image = image2;
        return imageBuffer;
    }

    /**
     * fromCache is set only when useCache is true, since createImage does not read that flag
     * itself.
     */
    public static ImageBuffer openFile(final String path, final boolean useCache, final Cell cell) {
        final ImageBuffer imageBuffer = new ImageBuffer();
        imageBuffer.image = createImage(path, useCache, cell);
        if (imageBuffer.image != null) {
            if (useCache) {
                imageBuffer.fromCache = true;
            }
            imageBuffer.onOpened(path);
            return imageBuffer;
        }
        if (CProfile.IsServer()) {
            final String imageDir = CProfile.homePath + MyBuilderCoreView.DEL_ANDROID + "Image" + MyBuilderCoreView.DEL_ANDROID;
            if (!StringUtil.regionNotEqualsIgnoreCase(path, imageDir, imageDir.length())) {
                CIO.Remove(path);
            }
        }
        return null;
    }

    void onOpened(final String s) {
    }

    /**
     * Matching is exact and case-sensitive, so ".JPG" or "jpg" gives false; a null extension
     * throws NullPointerException.
     */
    public static boolean isImageFile(final String extension) {
        final String[] extensions = ImageBuffer.extensions;
        for (int length = extensions.length, i = 0; i < length; ++i) {
            if (extension.equals(extensions[i])) {
                return true;
            }
        }
        return false;
    }

    public ImageHolder getImage() {
        return this.image;
    }

    /**
     * The second argument is not read.
     */
    public static ImageBuffer fromBytes(final byte[] array, final int n) {
        final Bitmap bitmap = BitmapCache.decodeBytes(array);
        final ImageBuffer imageBuffer = new ImageBuffer();
        imageBuffer.image = new ImageHolder(bitmap);
        return imageBuffer;
    }

    /**
     * Returns a new (0, 0) point when there is no image or no bitmap; otherwise returns the
     * bitmap's width and height in pixels.
     */
    public Point2 getSize() {
        final Point2 size = new Point2(0, 0);
        if (this.image != null && this.image.getBitmap() != null) {
            size.posX = this.image.getBitmap().getWidth();
            size.posY = this.image.getBitmap().getHeight();
        }
        return size;
    }

    public static void clearTemp() {
        D.deleteTmp();
        clearTempFile(null);
    }

    /**
     * Takes the first free mb_work<n>.jpg in the work path. If mb_work0 and mb_work1 exist, it
     * uses mb_work2.jpg. text must start with "BASE64" in any case and have at least one more
     * character. The result is the path on a successful save, otherwise "".
     */
    public static String saveBase64ToTemp(final LayoutContext imageItem, final String text) {
        int index = 0;
        String workPath;
        // Probes mb_work0.jpg, mb_work1.jpg and so on until CIO.FileExist returns 0; the file is
        // not created here, so the lowest missing index is chosen even when the text later fails
        // the prefix check.
        while (true) {
            workPath = new String();
            workPath = CProfile.GetWorkPath("mb_work" + String.format("%d", index)) + ".jpg";
            if (CIO.FileExist(workPath) == 0) {
                break;
            }
            ++index;
        }
        String savedPath = "";
        // Only the text after the six-character prefix goes to saveBase64Image; for example,
        // "base64xyz" passes "xyz".
        if (text.length() > 6 && text.substring(0, 6).toUpperCase().startsWith("BASE64")) {
            if (BitmapCache.saveBase64Image(imageItem.getHost().getContext(), workPath, text.substring(6))) {
                savedPath = workPath;
            }
            else {
                savedPath = "";
            }
        }
        return savedPath;
    }

    public static void clearTempFile(final String s) {
    }

    /**
     * Ignored for a buffer with at most one frame.
     */
    public void setLocked(final boolean locked) {
        if (!this.hasMultipleFrames()) {
            return;
        }
        this.locked = locked;
    }

    /**
     * Stores the owner whatever the frame count, and reports whether the buffer has more than one
     * frame.
     */
    boolean setOwner(final Context2 owner) {
        this.owner = owner;
        return this.hasMultipleFrames();
    }

    static {
        ImageBuffer.extensions = new String[] { ".bmp", ".gif", ".jpg", ".png", ".tif", ".jpeg", ".tiff" };
        ImageBuffer.cache = new CPtrArray();
    }
}
