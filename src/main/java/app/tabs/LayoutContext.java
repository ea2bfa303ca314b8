/*
 * Shows an image inside a layout item. loadData turns the item's text into a file path through
 * resolvePath, opens the file into cachedLayout with ImageBuffer, and reads the display options
 * from the script with parseAttributes. resetCache calls setCacheEnabled, which rebuilds drawRect
 * from the content bounds, the image size, the fit flags and the alignment bits; paint then draws
 * the image into drawRect. For a remote image that is not yet cached, resolvePath sets
 * downloadPending and pendingUrls, and paint retries the download while retryScheduled is set.
 * When the profile hides images, paint draws the evaluated title as text instead.
 */
package app.tabs;

import app.common.GridView;
import app.draw.CanvasDrawer;
import app.geom.Point2;
import app.layout.ImageBuffer;
import app.layout.RectBox;
import app.names.TextUtils2;
import app.progress.ListenerRegistry;
import app.query.MacroScript;
import app.text2.BinaryReader;
import app.text2.StringUtil;
import com.calralix.core.def.CProfile;
import com.calralix.core.io.CIO;
import com.calralix.core.jcore.D;
import com.calralix.core.jcore.MyBuilderCoreView;
import com.calralix.core.jcore.util.BitmapCache;
import com.calralix.core.util.CStringArray;
import com.calralix.core.util.VData;

import java.io.File;

public class LayoutContext extends TextItem {

    /**
     * Holds the pair {remote URL, local work path} passed to BitmapCache.loadAndCache. resolvePath
     * sets it and restoreState clears it.
     */
    String[] pendingUrls = null;
    public boolean downloadPending = false;
    /**
     * While true, neither paint nor loadData opens the file. It is cleared when the text changes
     * or the cached image is dropped.
     */
    public boolean loadFailed = false;
    /**
     * Set when a download was deferred because the listener count exceeded 0x5a, so that a later
     * paint tries again.
     */
    public boolean retryScheduled = false;

    protected String imagePath;
    protected String itemName;
    protected String title;
    /**
     * Target rectangle for drawing, computed by setCacheEnabled. getBounds hands out this same
     * instance.
     */
    protected RectBox drawRect;

    protected long maskColor;
    /**
     * Kept in 0..255 by parseAttributes. Scaled values outside that range are stored as 0.
     */
    protected byte opacity;
    protected int smooth;
    protected int stretch;
    protected boolean reloadFlag;
    protected boolean dirty;
    /**
     * With 0, paint draws the base item under the image; with 1, the image is drawn clipped. It is
     * set by the "Shape" script key or by the '@' property whose code is 40963.
     */
    protected int shape;

    public String caption;
    protected boolean fitSize;
    /**
     * Stays -1 unless the slot copy constructor supplies a value.
     */
    public int slot;

    public LayoutContext() {
        imagePath = "";
        itemName = "";
        title = "";
        drawRect = new RectBox();
        shape = 0;
        caption = "";
        slot = -1;
        fitSize = false;
        drawRect.clear();
        maskColor = 0;
        opacity = 0;
        // Remains -1 until the script gives a "Smooth" value.
        smooth = -1;
        stretch = 0;
        reloadFlag = false;
        dirty = false;
    }

    @Override
    public void applySize(Point2 pt) {
        // A 0x0 size request is ignored, so the base size and the computed drawRect stay as they
        // are.
        if (pt.posX == 0 && pt.posY == 0) {
            return;
        }
        super.applySize(pt);
        resetCache();
    }

    @Override
    public boolean insertText(String str, boolean b) {
        return super.insertText(str, b);
    }

    @Override
    public void paint(CanvasDrawer g, RectBox rect) {

        // Draws the base item first, so that the image is painted over it.
        if (this.shape == 0) {
            super.paintSelf(g);
        }

        if (this.downloadPending) {

            final String[] urls = this.pendingUrls;

            // A retry happens only when a deferred load exists. The flag is cleared before the
            // attempt and set again if the limit is still exceeded, so each paint tries at most
            // once.
            if (urls != null && this.retryScheduled) {
                this.retryScheduled = false;

                if (ListenerRegistry.count() > 0x5a) {
                    this.retryScheduled = true;
                } else {
                    BitmapCache.loadAndCache(this, urls);
                }
            }
        }

        // Nothing is drawn while the item is pending.
        if (isPending()) {
            return;
        }

        if (!StringUtil.isEmptyString(this.imagePath)) {

            // When images are hidden, text is swapped for the evaluated title and painted as
            // ordinary text. It is then restored so the image name survives the next load.
            if (!CProfile.IsShowImage()) {

                final String save = this.text;

                if (!StringUtil.isEmptyString(this.text = VData
                        .MakeData(this.getEditWnd(), this.title).getM_str())) {
                    super.resetCache();
                    super.paint(g, rect);
                }

                this.text = save;
                return;
            }

            // Opens the image lazily. A failed open clears imagePath, so later paints skip the
            // image branch altogether.
            if (this.cachedLayout == null && !this.loadFailed) {

                this.cachedLayout = ImageBuffer.openFile(this.imagePath,
                        this.reloadFlag, this);

                if (this.cachedLayout == null) {
                    this.imagePath = "";
                    return;
                }

                resetCache();
            }

            if (this.cachedLayout != null) {

                try {
                    // The recycled-bitmap check is skipped while a deferred download is pending,
                    // so the stale file is not reopened before the download finishes.
                    if (!this.downloadPending || this.pendingUrls == null
                            || !this.retryScheduled) {
                        // A bitmap recycled elsewhere is reopened from imagePath. Any exception in
                        // this check is swallowed, and the current cachedLayout is still drawn.
                        if (this.cachedLayout.image.getBitmap().isRecycled()) {

                            this.cachedLayout = ImageBuffer
                                    .openFile(this.imagePath, this.reloadFlag,
                                            this);

                            if (this.cachedLayout == null) {
                                this.imagePath = "";
                                return;
                            }

                            resetCache();
                        }
                    }
                } catch (Exception ex) {
                }

                if (this.shape == 1) {
                    g.drawImageClipped(this.cachedLayout.image, this.drawRect,
                            0, 1);
                } else {
                    g.drawImage(this.cachedLayout.image, this.drawRect);
                }
            }
        }
    }

    @Override
    public void setCacheEnabled(boolean enable) {

        // Passing false, or having no image, leaves drawRect unchanged.
        if (!enable || this.cachedLayout == null) {
            return;
        }

        // Number of device pixels per logical pixel, used to convert the image's size.
        final int pixelScale = GridView.toDevicePixels(1);

        int left = 0;
        int top = 0;

        final RectBox rect = getContentBounds(false);

        // Copies the bounds, so later edits to drawRect leave rect intact for the alignment maths.
        this.drawRect = new RectBox(rect);

        // Without auto-scale, drawRect stays equal to the content bounds and the image fills the
        // whole box.
        if (this.isAutoScale()) {

            final Point2 size = this.cachedLayout.getSize();

            int width = size.posX * pixelScale;

            int height = size.posY * pixelScale;

            // Sizes are clamped to at least 1, so the ratio below never divides by zero.
            if (width < 1) {
                width = 1;
            }

            if (height < 1) {
                height = 1;
            }

            this.drawRect.setRight(this.drawRect.getLeft() + width);
            this.drawRect.setBottom(this.drawRect.getTop() + height);

            // This is the largest scale that fits both sides. Example: an image of 100x50 at pixelScale=2
            // gives 200x100. In a 100x100 box the ratio is min(0.5, 1.0) = 0.5, so the image is
            // scaled to 100x50 around its top-left.
            final double ratio = StringUtil.minDouble((double) rect.width() / width,
                    (double) rect.height() / height);

            scale:
            {
                // Scales when the image is larger than the box (ratio < 1) or whenever fitSize is
                // set, which covers both up and down. Example: a 50x50 image in a 100x100 box
                // gives ratio 2; with fitSize false it stays 50x50, and with fitSize true it grows
                // to 100x100.
                if (ratio < 1.0
                        || (ratio > 1.0 && this.fitSize)
                        || this.fitSize) {
                    final app.common.Point2 topLeft = this.drawRect.topLeft();

                    GridView.scaleAround(this.drawRect, topLeft, ratio,
                            ratio, this.isKeepAspect());

                    break scale;
                }

                // Keeps the natural device-pixel size when no scaling applies.
                this.drawRect.setRight(this.drawRect.getLeft() + width);
                this.drawRect.setBottom(this.drawRect.getTop() + height);
            }

            // Horizontal alignment is read from flag bits 0x43: 64 centres, 2 right-aligns, and
            // anything else leaves it left. A profile "ImageAlign" of 0 forces centring. Example:
            // a box at left 0 with width 100 and an image of width 60 at left 0 gives left = 0 - 0
            // + 40/2 = 20.
            int hAlign = (this.getFlags() & 0x43);

            if (hAlign != 64 && CProfile.GetControlInt("ImageAlign") == 0) {
                hAlign = 64;
            }

            if (hAlign == 64) {
                left = rect.getLeft() - this.drawRect.getLeft()
                        + (rect.width() - this.drawRect.width()) / 2;
            } else if (hAlign == 2) {
                left = (rect.getRight() - this.drawRect.getLeft() - this.drawRect
                        .width());
            }

            // Vertical alignment is read from flag bits 0x8C: 128 centres, 8 aligns to the bottom,
            // and anything else leaves it at the top. It has no profile override.
            final int vAlign = (this.getFlags() & 0x8C);

            if (vAlign == 128) {
                top = (rect.getTop() - this.drawRect.getTop() + (rect
                        .height() - this.drawRect.height()) / 2);
            } else if (vAlign == 8) {
                top = (rect.getBottom() - this.drawRect.getTop() - this.drawRect
                        .height());
            }

            // Applies the offsets computed above; both are 0 for left or top alignment.
            this.drawRect.expand(left, top);
        }
    }

    /**
     * Copies the image state from the source, including fitSize. Caption, shape and slot are reset
     * to their defaults instead of being copied.
     */
    public LayoutContext(LayoutContext layoutContext) {
        super(layoutContext);

        imagePath = "";
        itemName = "";
        title = "";

        drawRect = new RectBox();
        shape = 0;
        caption = "";
        slot = -1;

        // Replaces the empty RectBox created just above with a copy of the source's rectangle.
        drawRect = new RectBox(layoutContext.drawRect);
        maskColor = layoutContext.maskColor;
        opacity = layoutContext.opacity;
        smooth = layoutContext.smooth;
        stretch = layoutContext.stretch;
        reloadFlag = layoutContext.reloadFlag;
        dirty = layoutContext.dirty;
        imagePath = layoutContext.imagePath;
        itemName = layoutContext.itemName;
        title = layoutContext.title;
        fitSize = layoutContext.fitSize;
    }

    @Override
    public int onTouch(app.common.Point2 point2) {
        // Only items with a script publish the touch point, in logical pixels, as _MOUSEX_ and
        // _MOUSEY_ before the base handling runs.
        if (this.getScript() != null) {
            this.getEditWnd().AddItemData("_MOUSEX_",
                    new VData(GridView.toLogicalPixels(point2.x)));
            this.getEditWnd().AddItemData("_MOUSEY_",
                    new VData(GridView.toLogicalPixels(point2.y)));
        }
        return super.onTouch(point2);
    }

    @Override
    public boolean applyAttribute(String key, VData value) {

        super.applyAttribute(key, value);

        // Keys starting with '@' name properties. Only the property code 40963 is handled here,
        // setting shape; the base class's result is ignored.
        if (key != null && key.charAt(0) == '@') {

            if (MacroScript.propertyCode(key.substring(1)) != 40963) {
                return false;
            }

            shape = value.getM_int();

            return true;
        }

        return false;
    }

    @Override
    public int hitTest(app.common.Point2 point2) {
        return super.hitTest(point2);
    }

    @Override
    public void setData(VData value) {
        // Data set from outside is always loaded with mode 1.
        loadData(value, 1);
    }

    // Resolves the image file; for remote images not yet cached a download is started and false is returned.
    public boolean resolvePath(final String text) {

        // Inline base64 data is tried first. If it yields a non-empty temp path, that path is used
        // directly.
        final String tempPath = ImageBuffer.saveBase64ToTemp(this, text);

        if (!StringUtil.isEmptyString(tempPath)) {
            this.imagePath = tempPath;
            return true;
        }

        final MacroScript script = this.getScript();

        String prefix = "";

        // Scans the lines of script block 82 for the first "URL = value" entry, where the key is
        // trimmed, compared case-insensitively and '=' sits at index 1 or later. The text after
        // '=' is evaluated to give the prefix.
        if (script != null && script.hasBlock(82)) {

            final StringBuffer sb = new StringBuffer();

            for (int n = 0; script.readValueAt(this, 82, sb, n); ++n) {

                final int eq = TextUtils2.indexOfChar(sb.toString(), '=');

                if (eq >= 1 && StringUtil
                        .compareIgnoreCase(TextUtils2.trimDefault(StringUtil.left(
                                sb.toString(), eq)), "URL") == 0) {
                    prefix = VData.MakeData(this.getEditWnd(),
                            StringUtil.substringFromBuffer(sb, eq + 1))
                            .getM_str();
                    break;
                }
            }
        }

        // The prefix and the base directory are each followed by a backslash before
        // CProfile.SetPath processes the combined path.
        if (!StringUtil.isEmptyString(prefix)) {
            prefix += "\\";
        }

        final String baseDir = this.getBaseDir().getM_str();

        if (!StringUtil.isEmptyString(baseDir)) {
            prefix = prefix + baseDir;
            prefix = prefix + "\\";
        }

        String fullPath = CProfile.SetPath(prefix + text);

        if (CIO.IsRemote(fullPath)) {

            // Builds a local file name from the URL. Slashes become the separator, the part after
            // the last separator is kept, and if '?' appears past index 0 only the text after it
            // remains. Example: "dir/pic.png?id=7" becomes "pic.png?id=7", then "id=7".
            final char separatorChar = File.separatorChar;

            String s = TextUtils2.replaceChar(fullPath, "/", separatorChar);

            final int lastSeparator = TextUtils2.lastIndexOfChar(s,
                    separatorChar);

            if (lastSeparator >= 0) {
                s = StringUtil.removeRange(s, 0, lastSeparator + 1);
            }

            if (s.indexOf(63) > 0) {
                s = s.substring(s.indexOf(63) + 1);
            }

            final String workPath = CProfile.GetWorkPath(D.MakeTempImgD() + s);

            final String path = BitmapCache.getPath(fullPath);

            // A null path means the file is not cached yet. The download is started, or deferred
            // when the listener count exceeds 0x5a, and false tells loadData to use its fallback.
            if (path == null) {

                this.downloadPending = true;

                final String[] pendingUrls;
                final String[] array = pendingUrls = new String[]{fullPath,
                        workPath};

                this.pendingUrls = pendingUrls;

                if (ListenerRegistry.count() > 0x5a) {

                    this.retryScheduled = true;
                } else {

                    BitmapCache.loadAndCache(this, array);
                }

                return false;
            }

            // An already cached download is used as a local path.
            fullPath = path;
        }

        // A path with a drive whose file exists (any non-zero result) is taken as is. Otherwise
        // CProfile.GetImagePath looks the name up, and only a non-empty result counts as success.
        if (CIO.HasDrive(fullPath) && CIO.FileExist(fullPath) != 0) {
            this.imagePath = fullPath;
            return true;
        }

        return !StringUtil.isEmptyString(this.imagePath = CProfile.GetImagePath(
                this.getBaseDir().getM_str(), text));
    }

    /**
     * Same as the copy constructor, except that slot is taken from the argument and fitSize is not
     * copied, so it keeps its default of false.
     */
    public LayoutContext(LayoutContext layoutContext, final int slot) {
        super(layoutContext);

        imagePath = "";
        itemName = "";
        title = "";

        drawRect = new RectBox();
        shape = 0;
        caption = "";
        this.slot = -1;

        drawRect = new RectBox(layoutContext.drawRect);
        maskColor = layoutContext.maskColor;
        opacity = layoutContext.opacity;
        smooth = layoutContext.smooth;
        stretch = layoutContext.stretch;
        reloadFlag = layoutContext.reloadFlag;
        dirty = layoutContext.dirty;
        imagePath = layoutContext.imagePath;
        itemName = layoutContext.itemName;
        title = layoutContext.title;

        this.slot = slot;
    }

    @Override
    public void readState(BinaryReader binaryReader) {
        super.readState(binaryReader);
    }

    @Override
    public void loadData(VData vData, int i) {

        // Reloading the same text while an image is loaded does nothing.
        if (this.cachedLayout != null && this.text.equals(vData.getM_str())) {
            return;
        }

        this.setLoaded(false);

        String str = vData.getM_str();

        // Empty data falls back to the item's default name.
        if (StringUtil.isEmptyString(str)) {
            str = this.getDefaultName().getM_str();
        }

        this.reloadFlag = false;

        // A new text clears loadFailed, so the new image is tried again.
        if (!str.equals(this.text)) {
            this.loadFailed = false;
        }

        this.text = str;

        refreshLayout();

        // An empty text drops the image and refreshes only if one was loaded.
        if (StringUtil.isEmptyString(this.text)) {

            this.imagePath = "";

            if (this.cachedLayout != null) {

                this.cachedLayout = null;

                this.loadFailed = false;

                refreshLayout();
            }

            return;
        }

        // When resolution fails, including while a download is pending, the default name is looked
        // up as home/Image/[baseDir/]name. Example: home "H", base "b", name "n.png" and separator
        // S give "H S Image S b S n.png" without the spaces.
        if (!resolvePath(this.text)) {

            String imageName = this.getDefaultName().getM_str();

            if (StringUtil.isEmptyString(imageName)) {

                this.imagePath = "";

                if (this.cachedLayout != null) {

                    this.cachedLayout = null;
                    this.loadFailed = false;

                    refreshLayout();
                }

                return;
            }

            String baseDir = this.getBaseDir().getM_str();

            if (!StringUtil.isEmptyString(baseDir)) {
                baseDir += MyBuilderCoreView.DEL_ANDROID;
            }

            imageName = baseDir + imageName;

            final char separator = MyBuilderCoreView.DEL_ANDROID;

            this.imagePath = String.format("%s" + separator + "Image"
                    + separator + "%s", CProfile.GetHomePath(), imageName);

            // Only the result 1 counts as existing here, whereas resolvePath accepts any non-zero
            // result.
            if (CIO.FileExist(this.imagePath) != 1) {

                this.imagePath = "";

                if (this.cachedLayout != null) {

                    this.cachedLayout = null;
                    this.loadFailed = false;

                    refreshLayout();
                }

                // Options are still read even though no image is shown.
                parseAttributes();

                return;
            }
        }

        this.reloadFlag = false;
        this.cachedLayout = null;

        // Read-only documents skip opening the file, but drawRect and the options are still set.
        if (!this.getDocument().isReadOnly() && !this.loadFailed) {

            this.cachedLayout = ImageBuffer.openFile(this.imagePath,
                    this.reloadFlag, this);

            if (this.cachedLayout == null) {
                this.imagePath = "";
                return;
            }
        }

        // Starts from the full content bounds; resetCache then sizes and aligns the image within
        // them.
        this.drawRect = getContentBounds(false);

        parseAttributes();
        resetCache();
    }

    public void restoreState(String[] parts, ImageBuffer cache) {

        // Needs at least the name and the path, in that order; a shorter array is ignored.
        // downloadPending is left as it was.
        if (parts.length < 2) {
            return;
        }

        itemName = parts[0];
        imagePath = parts[1];
        cachedLayout = cache;
        pendingUrls = null;
    }

    // Reads the image options (mask, opacity, smoothing, stretch, title, fit and shape) from the script.
    private void parseAttributes() {

        final MacroScript script = getScript();

        if (script != null && script.hasBlock(82)) {

            final StringBuffer sb = new StringBuffer();

            for (int m = 0; script.readValueAt(this, 82, sb, m); m++) {

                final CStringArray stringArray = new CStringArray();

                MacroScript.splitBuffer(sb, stringArray);

                // Accepts both "key = value" and "key value" by dropping a lone "=" token.
                if (stringArray.getCount() > 1
                        && stringArray.getAt(1).equals("=")) {
                    stringArray.removeAt(1);
                }

                if (stringArray.getCount() >= 2) {

                    final String key = stringArray.getAt(0);

                    stringArray.removeAt(0);

                    if (StringUtil.compareIgnoreCase(key, "Mask") == 0) {
                        maskColor = ColorPalette.parseColor(getEditWnd(),
                                stringArray.getAt(0));
                    } else if (StringUtil.compareIgnoreCase(key, "Opacity") == 0) {

                        // Converts the percentage with StringUtil.scaledValue(value, 255, 100).
                        final int scaled = StringUtil.scaledValue(VData.MakeData(
                                        getEditWnd(), stringArray.getAt(0)).getM_int(),
                                255, 100);

                        opacity = (byte) ((scaled < 0 || scaled > 255) ? 0 : scaled);
                    } else if (StringUtil.compareIgnoreCase(key, "Smooth") == 0) {
                        smooth = VData.MakeData(getEditWnd(),
                                stringArray.getAt(0)).getM_int();
                    } else if (StringUtil.compareIgnoreCase(key, "Clone") == 0) {
                        // Clone entries are skipped.
                        continue;
                    } else if (StringUtil.compareIgnoreCase(key, "Stretch") == 0) {
                        stretch = VData.MakeData(getEditWnd(),
                                stringArray.getAt(0)).getM_int();
                    } else if (StringUtil.compareIgnoreCase(key, "Title") == 0) {

                        // The title is cut from the raw line after its first five characters, so
                        // spaces inside the value survive the token split. The leading spaces and
                        // '=' are then trimmed off.
                        title = StringUtil.substringFromBuffer(sb, 5);
                        title = StringUtil.trimLeadingSequence(title,
                                " =");

                    } else if (StringUtil.compareIgnoreCase(key, "FitSize") == 0) {
                        fitSize = VData.MakeData(getEditWnd(),
                                stringArray.getAt(0)).getM_b();
                    } else if (StringUtil.compareIgnoreCase(key, "Shape") != 0) {
                    } else {
                        shape = VData.MakeData(getEditWnd(),
                                stringArray.getAt(0)).getM_int();
                    }
                }
            }

            return;
        }

        // Without block 82, a command value read with (1, 64) sets the mask. It defaults to
        // 16777215 when that value is empty.
        if (script != null) {

            final StringBuffer maskValue = new StringBuffer();

            if (script.readCommandValue(this, 1, 64, maskValue)) {

                maskColor = 16777215L;

                if (!StringUtil.isEmptyBuffer(maskValue)) {
                    maskColor = ColorPalette.parseColor(getEditWnd(),
                            maskValue.toString());
                }
            }
        }
    }

    @Override
    public boolean resizeToImage(boolean resize) {

        // Converts the image size to device pixels, floors it and resizes the item to it. Without
        // an image, or when resize is false, the base class decides.
        if (resize && this.cachedLayout != null) {

            final Point2 size = this.cachedLayout.getSize();

            size.posX = GridView.toDevicePixels(size.posX);
            size.posY = GridView.toDevicePixels(size.posY);

            resetCache();

            GridView.floorPoint(size);

            setSize(size.posX, size.posY);

            return true;
        }

        return super.resizeToImage(resize);
    }

    @Override
    public RectBox getBounds() {
        return this.drawRect;
    }

    @Override
    public int getType() {
        // Type code 13 identifies this kind of item.
        return 13;
    }

    @Override
    public void onActivate() {
        super.onActivate();
        refreshLayout();
    }

    @Override
    public boolean onPrepare() {
        super.onPrepare();
        // Preparing always drops the loaded image and reports success.
        releaseImage(0);
        return true;
    }

    @Override
    public int onLeave() {
        return super.onLeave();
    }

    @Override
    public int onPointer(app.common.Point2 point2) {
        return super.onPointer(point2);
    }

    @Override
    public boolean isEditable() {
        return false;
    }

    @Override
    public boolean isVisible() {
        return true;
    }

    @Override
    public boolean reset(boolean b) {

        // Blanks text before the base reset. If the text is still empty afterwards, the item
        // reloads from the edit window's data, and the changed text clears loadFailed.
        this.text = "";

        super.reset(b);

        if (StringUtil.isEmptyString(this.text)) {
            setData(this.getEditWnd()
                    .GetItemData(this.getItemKey()));
        }

        return true;
    }

    @Override
    public boolean onKey(int n) {
        return super.onKey(n);
    }

    @Override
    public boolean isClickable() {

        // An item is clickable only when it is enabled, shown, unlocked, at least 1x1, and has a
        // script with block 32 or 34.
        if (!this.isEnabled()) {
            return false;
        }

        if (this.isHidden()) {
            return false;
        }

        if (this.isLocked()) {
            return false;
        }

        if (this.getWidth() < 1 || this.getHeight() < 1) {
            return false;
        }

        final MacroScript script = this.getScript();

        if (script == null) {
            return false;
        }

        if (script.hasBlock(32)) {
            return true;
        }

        if (script.hasBlock(34)) {
            return true;
        }

        return false;
    }

    @Override
    public boolean onArrowKey(int n) {
        return super.onArrowKey(n);
    }

    @Override
    public void recycle() {

        // Evicts the cache entries stored under the text, the item name and the resolved path.
        BitmapCache.evictKey(this.text);
        BitmapCache.evictKey(this.itemName);
        BitmapCache.evictKey(this.imagePath);

        super.recycle();
    }

    @Override
    public void clear() {

        releaseImage(0);

        super.clear();
    }

    @Override
    public void setState(int n) {
        super.setState(n);
    }

    @Override
    public void releaseImage(int n) {

        // The argument is not used. State, path and image are cleared, and the layout is
        // refreshed.
        clearState();

        this.imagePath = "";

        if (this.cachedLayout != null) {
            this.cachedLayout = null;
        }

        refreshLayout();
    }

    public void setCaption(String s) {
        this.caption = s;
    }

    @Override
    public boolean isAnimated() {
        return false;
    }

    @Override
    public void resetCache() {
        // Recomputes drawRect through setCacheEnabled(true), which does nothing while no image is
        // loaded.
        setCacheEnabled(true);
    }


    /** Set while a batch-loaded image is put into the item; the refresh comes after. */
    public boolean updating = false;

    /** The item's render state: its updating flag. */
    public LayoutContext getRenderState() {
        return this;
    }

    @Override
    public boolean isUpdating() {
        // Reports the updating field that the batch loader sets.
        return updating;
    }

    /** The list page view the item is shown on; null when it is on none. */
    public app.grid3.PageView pageView = null;
}
