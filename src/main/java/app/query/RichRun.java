/*
 * RichRun is one piece of a styled row of content, either a text run or an image run. parseHtml
 * turns a small subset of HTML into a list of such runs. measure sizes the list, and paint draws
 * it. parseHtml walks the markup once, keeping a current FontAttr and alignment flags that tags
 * change, and appends a run for each text segment, image tag and line break. paint and measure
 * both add up run widths and take the tallest height, loading image files lazily through
 * loadImage, which turns a run whose image cannot be found or opened into an empty text run. paint
 * then aligns the measured block inside a rectangle using bit flags and draws every run left to
 * right from one shared baseline.
 */
package app.query;

import app.common.GridView;
import app.geom.Point2;
import app.layout.ImageBuffer;
import app.layout.RectBox;
import app.names.TextUtils2;
import app.tabs.ColorPalette;
import app.text.ByteUtil;
import app.text.TwipConverter;
import app.text2.StringUtil;
import app.text2.TextHelper;
import com.calralix.core.def.CProfile;
import com.calralix.core.def.RunDefs;
import com.calralix.core.io.CIO;
import com.calralix.core.util.CObArray;
import com.calralix.core.util.CStringArray;
import app.draw.CanvasDrawer;

/**
 * Fields are read and written directly by paint, measure, loadImage and parseHtml; there are no
 * accessors, and kind and size are package-private.
 */
public class RichRun implements RunDefs {

    /** Font / style attributes of this run. */
    public FontAttr style = new FontAttr();

    /** Text content or image file path for image runs. */
    public String content = "";

    /** Text-alignment flags. */
    public int flags;

    /** Run kind: 0 for text, non-zero for an image. */
    int kind;

    /** Measured size in device pixels. */
    Point2 size = new Point2();

    /**
     * Decoded image content; non-null for image runs whose image has been
     * loaded.
     */
    public ImageBuffer image;

    /**
     * Public no-arg constructor: a text run with default flags and no size.
     */
    public RichRun() {
        // 65 is 0x41, which sets both the 0x40 centre bit and the 1 left bit that parseHtml uses
        // for alignment. Text and image runs built by parseHtml overwrite it with the current
        // flags, while newline runs keep it.
        this.flags = 65;
        // kind 0 makes this a text run. A size of 0,0 lets loadImage fill both dimensions if the
        // run later becomes an image run, and a null image marks the image as not yet loaded.
        this.kind = 0;
        this.size = new Point2(0, 0);
        this.image = null;
    }

    /**
     * Deep-copy constructor.
     *
     * @param other donor run
     */
    public RichRun(RichRun other) {
        // mergeFrom fills this run's own FontAttr, created by the field initializer, from the
        // donor's style, so the two runs do not hold the same FontAttr object.
        style.mergeFrom(other.style);
        this.flags = other.flags;
        this.content = other.content;
        this.kind = other.kind;
        // A new Point2 keeps later size updates, such as those loadImage makes, from writing into
        // the donor's size.
        this.size = new Point2(other.size);
        // image stays null when the donor has no loaded image, so loadImage on the copy loads it
        // from content; otherwise a new ImageBuffer is built from the donor's.
        this.image = null;
        if (other.image != null) {
            this.image = new ImageBuffer(other.image);
        }
    }

    /**
     * Paint a list of runs in a single pass.
     *
     * @param canvas   target graphics context
     * @param runs     ordered list of {@link RichRun} entries to paint
     * @param bounds   bounding rectangle of the paint area
     * @param alignCtl alignment flags (0x40 centre, 2 right, 0x80 middle,
     *                 4 bottom)
     */
    public static void paint(CanvasDrawer canvas, CObArray runs, RectBox bounds, int alignCtl) {
        // ---- Phase 1: measure total size ----
        Point2 size = new Point2(0, 0);
        // h_largest collects the tallest image height and v_largest the largest font line spacing;
        // both are used only as fallbacks and for the baseline offset in phase 3.
        int h_largest = 0;
        int v_largest = 0;

        // Phase 1 sums the widths of all runs; null entries are skipped here and in phase 3, so
        // both passes see the same runs.
        for (int i = 0; i < runs.getCount(); i++) {
            RichRun run = (RichRun) runs.getAt(i);
            if (run == null)
                continue;
            if (run.kind != 0) {
                // loadImage returns at once when the image is already loaded. On failure it turns
                // the run into an empty text run with size 0,0, so this adds nothing to the width,
                // and the run takes the text branch from then on.
                run.loadImage();
                size.posX += run.size.posX;
                if (run.size.posY > h_largest)
                    h_largest = run.size.posY;
            } else {
                // A null GlyphCache means the run adds neither width nor height, and phase 3
                // likewise draws nothing for it.
                GlyphCache gdef = GlyphCache.getDefault(run.style.fontId, run.style.fontSize, run.style.styleFlags);
                if (gdef != null) {
                    // The font is set only for the measurement and restored straight after, so
                    // measureQuoted uses this run's font and the canvas font is left as before.
                    canvas.setFont(gdef.buffer);
                    Point2 s = canvas.measureQuoted(run.content);
                    canvas.restoreFont();
                    size.posX += s.posX;
                    if (s.posY > size.posY)
                        size.posY = s.posY;
                    if (gdef.lineSpacing > v_largest)
                        v_largest = gdef.lineSpacing;
                }
            }
        }
        // Text heights take priority: the image height is used for the block only when no text run
        // gave a height. Example: a list holding a single 30-pixel-high image yields size.posY 30.
        if (size.posY < 1)
            size.posY = h_largest;
        // With no font line spacing, the block height stands in, which makes base_line equal to y
        // in phase 3.
        if (v_largest < 1)
            v_largest = size.posY;

        // ---- Phase 2: compute start position from alignment flags ----
        int x = bounds.getLeft();
        // x starts at the left edge and y at the bottom edge. The offsets below move them only
        // when the measured block is smaller than the bounds, so oversized content stays at the
        // left and bottom edges.
        int y = bounds.getBottom();

        if (size.posX < bounds.width()) {
            int dx = 0;
            // Centre wins over right when both bits are set. Example: bounds width 200 and content
            // width 120 give dx 40 for centre and 80 for right; with neither bit set, dx stays 0.
            if ((alignCtl & 0x40) != 0)
                dx = (bounds.width() - size.posX) / 2;
            else if ((alignCtl & 2) != 0)
                dx = bounds.width() - size.posX;
            x += dx;
        }
        if (size.posY < bounds.height()) {
            int dy = 0;
            // Only 0x80 changes dy. The 4 branch and the no-flag case both leave dy at 0, so the
            // block stays on the bottom edge. Example: bounds height 50 and content height 20 give
            // dy 15.
            if ((alignCtl & 0x80) != 0)
                dy = (bounds.height() - size.posY) / 2;
            else if ((alignCtl & 4) != 0)
                dy = 0;
            // dy is subtracted because y was taken from the bottom edge.
            y -= dy;
        }

        // ---- Phase 3: paint the runs ----
        int base_line = y - (size.posY - v_largest);
        // base_line sits size.posY - v_largest above y, and each text run is drawn at base_line
        // minus its own line spacing. Example: y 100, size.posY 20 and v_largest 16 give base_line
        // 96, and a font with spacing 16 draws at 80. offset is the running x advance from the
        // start position.
        int offset = 0;
        for (int i_0 = 0; i_0 < runs.getCount(); i_0++) {
            Object item = runs.getAt(i_0);
            if (item == null)
                continue;
            RichRun run_0 = (RichRun) item;
            if (run_0.kind != 0) {
                // draw the image, image run has one line
                Point2 s_0 = new Point2(run_0.size);
                // Image height is clamped to the block height so the image never exceeds the row;
                // its width is left as measured.
                if (s_0.posY > size.posY)
                    s_0.posY = size.posY;
                // The image is centred vertically within the block. Example: base_line 96,
                // v_largest 16, block height 20 and image height 10 give 96 - 16 + 5 = 85.
                int fixedY = base_line - v_largest + (size.posY - s_0.posY) / 2;
                app.common.Point2 pt = new app.common.Point2(x + offset, fixedY);
                RectBox rect = new RectBox(pt, s_0);
                // Phase 1 called loadImage for every image run, so a run reaching here normally
                // has an image. The null check still guards the draw, and the width is added
                // either way.
                if (run_0.image != null) {
                    run_0.image.drawTo(canvas, rect);
                }
                offset += s_0.posX;
            } else {
                // This is the same GlyphCache lookup as phase 1. The width is measured again with
                // the font set, and offset advances by that amount.
                GlyphCache gdef_0 = GlyphCache.getDefault(run_0.style.fontId, run_0.style.fontSize,
                        run_0.style.styleFlags);
                if (gdef_0 != null) {
                    canvas.setFont(gdef_0.buffer);
                    Point2 s = canvas.measureQuoted(run_0.content);
                    // highlighted background
                    if ((run_0.style.styleFlags & 0x40) != 0) {
                        // The fill colour comes from the profile, not from the run, so all
                        // highlighted runs share it; the value of a background-color style given
                        // to parseHtml does not reach here.
                        long cref = CProfile.GetTextFillColor();
                        // The rectangle has the measured text size and the same top-left corner as
                        // the text drawn below, so it covers exactly this run.
                        app.common.Point2 pt = new app.common.Point2(x + offset, base_line - gdef_0.lineSpacing);
                        RectBox rect = new RectBox(pt, s);
                        // The background is drawn before the text so the text ends up on top.
                        // backupState and restoreStateBackup surround the rectangle's style and
                        // colour settings, so setColor below starts from the earlier state.
                        GridView.drawImage(canvas, rect);
                        canvas.backupState();
                        canvas.setStyleParam(8, 0, cref);
                        canvas.resetColor(cref);
                        canvas.drawRect(rect);
                        canvas.restoreStateBackup();
                    }

                    // colorValue is resolved to a drawable colour for each text run just before it
                    // is drawn.
                    canvas.setColor(ColorTable.resolveColor(run_0.style.colorValue));
                    canvas.drawTextAt(x + offset, base_line - gdef_0.lineSpacing, run_0.content);
                    // restoreFont pairs with the setFont at the top of this branch. It runs after
                    // drawing, so both the highlight measurement and the text use this run's font.
                    canvas.restoreFont();
                    offset += s.posX;
                }
            }
        }
    }

    /**
     * Measure the pixel size of a run list. Returns a new {@link Point2} whose
     * {@code x} is the total width and {@code y} the line height.
     *
     * @param runs ordered list of {@link RichRun} entries to measure
     * @return total measured size; {@code size.x} = width,
     *         {@code size.y} = height
     */
    public static Point2 measure(CObArray runs) {
        // result.posX gathers the total width and result.posY the tallest text height; line holds
        // the tallest image height.
        Point2 result = new Point2(0, 0);
        int line = 0;
        for (int i = 0; i < runs.getCount(); i++) {
            RichRun run = (RichRun) runs.getAt(i);
            if (run == null)
                continue;
            if (run.kind != 0) {
                // Unlike paint, loadImage runs here only when size is exactly 0,0. If either
                // dimension is set, the stored size is used as it stands, even when the other is
                // still 0.
                if (run.size.equalsPosition(new Point2(0, 0))) {
                    run.loadImage();
                }
                result.posX += run.size.posX;
                if (run.size.posY > line)
                    line = run.size.posY;
            } else {
                // Text is measured through the GlyphCache itself rather than a canvas, and line
                // spacing plays no part here, unlike in paint.
                GlyphCache gdef = GlyphCache.getDefault(run.style.fontId, run.style.fontSize, run.style.styleFlags);
                if (gdef != null) {
                    Point2 s = gdef.measure(run.content);
                    result.posX += s.posX;
                    if (s.posY > result.posY)
                        result.posY = s.posY; // saves the maximum
                }
            }
        }
        // As in paint, the image height is the fallback only when no text produced a height.
        if (result.posY < 1) {
            result.posY = line;
        }
        return result;
    }

    /**
     * Load the image for an image-type run.
     *
     * <p>
     * Text runs and runs whose {@link #image} is already loaded return
     * {@code true} immediately. Otherwise a path without a drive is resolved
     * via {@link CProfile#GetImagePath}, the image is loaded into
     * {@link #image} and missing dimensions in {@link #size} are filled in.
     * If the file does not exist or the load fails the run is turned into an
     * empty text run and {@code false} is returned.
     */
    public boolean loadImage() {
        // Text runs (kind 0) and images that are already loaded go straight to returning true, so
        // paint can call this on every pass.
        if (kind != 0 && image == null) {
            String imgPath = content;
            // relative paths are resolved against the profile's image folder
            if (!CIO.HasDrive(imgPath)) {
                imgPath = CProfile.GetImagePath(imgPath);
            }
            // FileExist returns a nonzero int when the file exists.
            if (CIO.FileExist(imgPath) != 0) {
                image = ImageBuffer.open(imgPath);
                if (image != null) {
                    // only fill in dimensions that are not set yet
                    if (size.posX < 1)
                        size.posX = GridView.toDevicePixels(image.getSize().posX);
                    // Each dimension is filled on its own from the image size converted by
                    // GridView.toDevicePixels. Example: a tag with width 50 and no height keeps
                    // posX 50 and takes posY from the image.
                    if (size.posY < 1)
                        size.posY = GridView.toDevicePixels(image.getSize().posY);
                } else {
                    // A file that exists but cannot be opened is handled like a missing one. kind
                    // 0 and empty content turn the run into an empty text run, so no later load is
                    // attempted and paint draws it through the text branch.
                    kind = 0;
                    content = "";
                    size = new Point2(0, 0);
                    return false;
                }
            } else {
                // For a missing file the run gets the same conversion to an empty text run, and
                // false is returned.
                kind = 0;
                content = "";
                size = new Point2(0, 0);
                return false;
            }
        }
        return true;
    }

    /**
     * "poor man's html" parser.
     *
     * <p>
     * Parses {@code html} character-by-character:
     * <ul>
     * <li>Plain text segments are split into {@link RichRun} entries at tags
     * and line breaks and appended to {@code out}.</li>
     * <li><em>br</em>, <em>/p</em> and <em>/div</em> insert a newline
     * run.</li>
     * <li><em>img</em> tags create image-type runs referencing the
     * {@code src} attribute, sized by {@code width} and {@code height}.</li>
     * <li><em>span</em> tags apply {@code font-family},
     * {@code font-size}, {@code color}, and
     * {@code text-align} CSS properties.</li>
     * <li><em>font</em> tags apply {@code face}, {@code color},
     * {@code size}, and {@code height} attributes and the
     * {@code font-size} and {@code background-color} styles.</li>
     * <li><em>center</em>, <em>left</em>, <em>right</em>
     * tags replace the alignment flags, keeping only the bits of
     * {@code 0x8C} from {@code valign}.</li>
     * <li><em>b</em>, <em>i</em>, <em>u</em>,
     * <em>a</em>, <em>o</em>, <em>strong</em>,
     * <em>strike</em>, <em>s</em>, <em>r</em>,
     * <em>h</em>, <em>v</em>, <em>f</em> single-letter
     * and keyword tags set or clear individual style-flag bits.</li>
     * </ul>
     *
     * @param html   the HTML string to parse; empty string causes immediate return
     * @param style  current font attributes (saved/restored around font tags)
     * @param valign initial run flags
     * @param out    output list to which parsed runs are appended
     */
    public static void parseHtml(String html, FontAttr style, int valign, CObArray out) {
        // A null html throws NullPointerException here, while an empty one appends nothing. Tags
        // modify style in place, so the caller's FontAttr holds the final tag state after return.
        if (html.isEmpty())
            return;

        // Snapshot of the style at entry. Closing span and font tags restore from it, so a nested
        // closing tag returns to the entry state, not to the font of an enclosing tag.
        FontAttr default_style = new FontAttr();
        default_style.mergeFrom(style);
        // alignment tags keep only these bits of the initial flags
        int baseFlags = valign & 0x8C;
        // flags is the alignment given to each text and image run. It starts as valign unchanged,
        // so the horizontal bits of valign apply until an alignment tag appears.
        int flags = valign;
        // set while a <font> tag has switched on the background highlight
        boolean backgroundSet = false;

        int pos = 0;
        int cmax = html.length();
        RichRun run;
        // pos always indexes the current character. Each branch leaves it on the last character it
        // consumed, and the pos++ at the end of the loop moves past it.
        while (pos < cmax) {
            char item_this = html.charAt(pos);
            if ((item_this == '\r') || (item_this == '\n')) {
                // line breaks in the source are skipped
            } else if (item_this == '<') {
                // read the tag up to '>'
                String item = "";
                // The tag text excludes both angle brackets. If no '>' follows, the rest of the
                // input becomes the tag, and the loop ends after it is handled.
                pos++;
                while ((pos < cmax) && (html.charAt(pos) != '>')) {
                    item += html.charAt(pos);
                    pos++;
                }
                // These are exact case-insensitive matches, so a br with attributes or other
                // spacing falls through. Opening p and div tags produce no run.
                if ((((StringUtil.compareIgnoreCase(item, "br") == 0)
                        || (StringUtil.compareIgnoreCase(item, "br /") == 0))
                        || (StringUtil.compareIgnoreCase(item, "/p") == 0))
                                || (StringUtil.compareIgnoreCase(item, "/div") == 0)) {
                    // The newline run takes the current style but keeps the constructor's flags,
                    // since flags is not assigned here.
                    run = new RichRun();
                    run.style.mergeFrom(style);
                    run.content = "\n";
                    out.appendElement(run);
                } else if (!StringUtil.regionNotEqualsIgnoreCase(item, "img", 3)) { // handle image
                    String src = "";
                    CStringArray toks = new CStringArray();
                    TextHelper.tokenize(item, toks);
                    Point2 img_size = new Point2(0, 0);
                    // Attributes are read as name, =, value triples. Token 0, the tag name, is
                    // skipped, and the bound count - 2 keeps i + 2 in range. Example: if the
                    // tokens are img, src, =, a.png, width, =, 40, then i = 1 reads src and i = 4
                    // reads width.
                    for (int i = 1; i < (toks.getCount() - 2); i++) {
                        if (toks.getAt(i + 1).equals("=")) { // handle stuff like width='99%'
                            String tmp = TextUtils2.unescapeString(toks.getAt(i + 2), false);
                            // Empty values are ignored, so an empty width leaves that dimension at
                            // 0 for loadImage to fill.
                            if (!tmp.isEmpty()) {
                                if (StringUtil.compareIgnoreCase(toks.getAt(i), "src") == 0) {
                                    src = tmp;
                                } else if (StringUtil.compareIgnoreCase(toks.getAt(i), "width") == 0) {
                                    // Both dimensions are converted to device pixels here; a 0
                                    // left by a missing attribute is filled from the image later
                                    // by loadImage.
                                    img_size.posX = GridView.toDevicePixels(StringUtil.parseIntLogged(tmp));
                                } else if (StringUtil.compareIgnoreCase(toks.getAt(i), "height") == 0) {
                                    img_size.posY = GridView.toDevicePixels(StringUtil.parseIntLogged(tmp));
                                }
                            }
                        }
                    }
                    // An img tag without a usable src appends nothing.
                    if (!src.isEmpty()) {
                        run = new RichRun();
                        run.style.mergeFrom(style);
                        run.flags = flags;
                        // kind 1 marks an image run. content holds the path, which loadImage
                        // resolves and loads later.
                        run.kind = 1;
                        run.content = src;
                        run.size.copyFrom(img_size);
                        out.appendElement(run);
                    }
                } else if (!StringUtil.regionNotEqualsIgnoreCase(item, "span", 4)) {
                    // handle font, size etc
                    CStringArray toks = new CStringArray();
                    TextHelper.tokenize(item, toks);
                    // Only the style attribute of a span is used; other attributes are passed
                    // over.
                    for (int i = 1; i < (toks.getCount() - 2); i++) {
                        if (toks.getAt(i + 1).equals("=")) { // handle stuff like width='99%'
                            String tmp = TextUtils2.unescapeString(toks.getAt(i + 2), false);
                            if (!tmp.isEmpty()) {
                                if (StringUtil.compareIgnoreCase(toks.getAt(i), "style") == 0) {
                                    CStringArray cmds = new CStringArray();
                                    // Declarations are split on ';' and each one on its first ':'.
                                    // Entries without a ':' are skipped.
                                    TextHelper.split(tmp, cmds, ';');
                                    for (int c_i = 0; c_i < cmds.getCount(); c_i++) {
                                        String toks_this = cmds.getAt(c_i);
                                        int pos_value = StringUtil.indexOfChar(toks_this, ':');
                                        if (pos_value < 0)
                                            continue;
                                        // The value passes through trimDefault and
                                        // trimTrailingWhitespace, while the property name is
                                        // compared exactly as cut, without trimming.
                                        String value = TextUtils2.trimDefault(StringUtil.substringFrom(toks_this, pos_value + 1));
                                        toks_this = toks_this.substring(0, pos_value);
                                        value = StringUtil.trimTrailingWhitespace(value);
                                        if (StringUtil.compareIgnoreCase(toks_this, "color") == 0 && !value.isEmpty()) {
                                            // A #rrggbb value is split into three two-digit hex
                                            // pairs. Example: #FF8000 gives 255, 128 and 0 to
                                            // packRgb. Any other value goes to
                                            // ColorPalette.parseColor.
                                            if (value.charAt(0) == '#') {
                                                long color = ByteUtil.packRgb(
                                                        TextUtils2.parseHex(StringUtil.substringRange(value, 1, 2)),
                                                        TextUtils2.parseHex(StringUtil.substringRange(value, 3, 2)),
                                                        TextUtils2.parseHex(StringUtil.substringRange(value, 5, 2)));
                                                style.colorValue = color;
                                            } else {
                                                long color = ColorPalette.parseColor(null, value);
                                                style.colorValue = color;
                                            }
                                        } else if (StringUtil.compareIgnoreCase(toks_this, "font-family") == 0) {
                                            // Only the first token of the font-family value is
                                            // used. It is looked up by name in FontRegistry, and
                                            // the index is stored narrowed to short.
                                            toks_this = TextUtils2.unescapeString(TextHelper.getToken(value, 0), false);
                                            int fontId = FontRegistry.indexOfName(toks_this);
                                            style.fontId = (short) fontId;
                                        } else if (StringUtil.compareIgnoreCase(toks_this, "font-size") == 0) {
                                            int pos_type;
                                            // The unit is taken as the last two characters, and
                                            // the whole value, unit included, is passed to
                                            // parseDoubleLogged.
                                            toks_this = StringUtil.rightSubstring(value, 2); // 2 is the size of px etc
                                            double new_size = StringUtil.parseDoubleLogged(value);
                                            if (StringUtil.compareIgnoreCase(toks_this, "em") == 0) {
                                                // one em is taken as 16 px
                                                new_size = new_size * 15.0 * 16.0;
                                                // Sizes become twips, 15 per pixel and 240 per em,
                                                // before twipsToPoints. Example: 1.5em gives 360
                                                // twips, and 12px gives 180 twips.
                                                pos_type = TwipConverter.twipsToPoints(new_size);
                                            } else if (StringUtil.compareIgnoreCase(toks_this, "px") == 0) {
                                                new_size = new_size * 15;
                                                pos_type = TwipConverter.twipsToPoints(new_size);
                                            } else if (StringUtil.compareIgnoreCase(toks_this, "pt") == 0) {
                                                // pt values are truncated, so 10.5pt becomes 10.
                                                pos_type = (int) new_size;
                                            } else {
                                                // Any other unit, including a bare number such as
                                                // 12, skips this declaration and leaves fontSize
                                                // unchanged.
                                                continue;
                                            }
                                            style.fontSize = (short) pos_type;
                                        } else if (StringUtil.compareIgnoreCase(toks_this, "text-align") == 0) {
                                            // Alignment replaces the horizontal bits on top of
                                            // baseFlags; other values such as justify leave flags
                                            // unchanged.
                                            if (StringUtil.compareIgnoreCase(value, "center") == 0) {
                                                flags = baseFlags | 0x40;
                                            } else if (StringUtil.compareIgnoreCase(value, "left") == 0) {
                                                flags = baseFlags | 1;
                                            } else if (StringUtil.compareIgnoreCase(value, "right") == 0) {
                                                flags = baseFlags | 2;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                } else if (StringUtil.compareIgnoreCase(item, "/span") == 0) {
                    // restore the font style from before the tag
                    style.fontId = default_style.fontId;
                    // Only font id, size and colour are restored. Style bits and alignment flags
                    // set inside the span remain in effect.
                    style.fontSize = default_style.fontSize;
                    style.colorValue = default_style.colorValue;
                } else if (!StringUtil.regionNotEqualsIgnoreCase(item, "font", 4)) {
                    // handle font, size etc
                    CStringArray toks = new CStringArray();
                    TextHelper.tokenize(item, toks);
                    for (int i = 1; i < (toks.getCount() - 2); i++) {
                        if (toks.getAt(i + 1).equals("=")) { // handle stuff like width='99%'
                            String tmp = TextUtils2.unescapeString(toks.getAt(i + 2), false);
                            if (!tmp.isEmpty()) {
                                if (StringUtil.compareIgnoreCase(toks.getAt(i), "face") == 0) {
                                    // Unlike span's font-family, face is looked up whole, without
                                    // taking its first token.
                                    int fontId = FontRegistry.indexOfName(tmp);
                                    style.fontId = (short) fontId;
                                } else if (StringUtil.compareIgnoreCase(toks.getAt(i), "color") == 0) {
                                    // tmp is non-empty here, so charAt(0) is in range. The hex and
                                    // named colour forms are parsed as in the span branch.
                                    if (tmp.charAt(0) == '#') {
                                        long color = ByteUtil.packRgb(
                                                TextUtils2.parseHex(StringUtil.substringRange(tmp, 1, 2)),
                                                TextUtils2.parseHex(StringUtil.substringRange(tmp, 3, 2)),
                                                TextUtils2.parseHex(StringUtil.substringRange(tmp, 5, 2)));
                                        style.colorValue = color;
                                    } else {
                                        long color = ColorPalette.parseColor(null, tmp);
                                        style.colorValue = color;
                                    }
                                } else if (StringUtil.compareIgnoreCase(toks.getAt(i), "size") == 0) {
                                    int pos_type = StringUtil.parseIntLogged(tmp);
                                    // HTML font sizes 1 to 7 are mapped to point sizes. 7 and
                                    // above give 32, and anything below 3, including 0 or negative
                                    // numbers, gives 9. Example: size=5 gives 18.
                                    if (pos_type >= 7) {
                                        pos_type = 32;
                                    } else if (pos_type >= 6) {
                                        pos_type = 24;
                                    } else if (pos_type >= 5) {
                                        pos_type = 18;
                                    } else if (pos_type >= 4) {
                                        pos_type = 16;
                                    } else if (pos_type >= 3) {
                                        pos_type = 12;
                                    } else {
                                        pos_type = 9;
                                    }
                                    style.fontSize = (short) pos_type;
                                } else if (StringUtil.compareIgnoreCase(toks.getAt(i), "height") == 0) {
                                    // height is stored directly as the point size, with no unit
                                    // handling.
                                    int pos_type = StringUtil.parseIntLogged(tmp);
                                    style.fontSize = (short) pos_type;
                                } else if (StringUtil.compareIgnoreCase(toks.getAt(i), "style") == 0) {
                                    CStringArray cmds = new CStringArray();
                                    TextHelper.split(tmp, cmds, ';');
                                    for (int c_i = 0; c_i < cmds.getCount(); c_i++) {
                                        String toks_this = cmds.getAt(c_i);
                                        int pos_value = StringUtil.indexOfChar(toks_this, ':');
                                        if (pos_value < 0)
                                            continue;
                                        String value = TextUtils2.trimDefault(StringUtil.substringFrom(toks_this, pos_value + 1));
                                        toks_this = toks_this.substring(0, pos_value);
                                        value = StringUtil.trimTrailingWhitespace(value);
                                        // font-size inside a font tag's style follows the same
                                        // unit rules as in the span branch.
                                        if (StringUtil.compareIgnoreCase(toks_this, "font-size") == 0) {
                                            int pos_type;
                                            toks_this = StringUtil.rightSubstring(value, 2); // 2 is the size of px etc
                                            double new_size = StringUtil.parseDoubleLogged(value);
                                            if (StringUtil.compareIgnoreCase(toks_this, "em") == 0) {
                                                // one em is taken as 16 px
                                                new_size = new_size * 15.0 * 16.0;
                                                pos_type = TwipConverter.twipsToPoints(new_size);
                                            } else if (StringUtil.compareIgnoreCase(toks_this, "px") == 0) {
                                                new_size = new_size * 15;
                                                pos_type = TwipConverter.twipsToPoints(new_size);
                                            } else if (StringUtil.compareIgnoreCase(toks_this, "pt") == 0) {
                                                pos_type = (int) new_size;
                                            } else {
                                                continue;
                                            }
                                            style.fontSize = (short) pos_type;
                                        } else if (StringUtil.compareIgnoreCase(toks_this, "background-color") == 0) {
                                            // Any background-color value switches on the 0x40
                                            // highlight bit. The colour itself is ignored, and
                                            // paint fills with the profile's text fill colour.
                                            style.styleFlags |= 0x40;
                                            // backgroundSet records that the bit came from a font
                                            // tag, so the closing tag clears only a highlight that
                                            // a font tag set.
                                            backgroundSet = true;
                                        }
                                    }
                                }
                            }
                        }
                    }
                } else if (StringUtil.compareIgnoreCase(item, "/font") == 0) {
                    // restore the font style from before the tag
                    style.fontId = default_style.fontId;
                    style.fontSize = default_style.fontSize;
                    style.colorValue = default_style.colorValue;
                    // If the highlight came from an f tag instead, closing the font tag leaves it
                    // on. One boolean covers all font tags, so nested font tags share it.
                    if (backgroundSet) {
                        style.styleFlags &= ~0x40;
                        backgroundSet = false;
                    }
                }
                // alignment and style tags such as <center> or <b>
                else if (StringUtil.compareIgnoreCase(item, "center") == 0) {
                    // Alignment tags replace the horizontal bits and keep the vertical bits from
                    // baseFlags.
                    flags = baseFlags | 0x40;
                } else if ((StringUtil.compareIgnoreCase(item, "/center") == 0)
                        || (StringUtil.compareIgnoreCase(item, "left") == 0)) {
                    // Closing center is treated as left, as is /right below. /left has no handler:
                    // it reaches the letter branch and is ignored because its length is 5.
                    flags = baseFlags | 1;
                } else if (StringUtil.compareIgnoreCase(item, "right") == 0) {
                    flags = baseFlags | 2;
                } else if (StringUtil.compareIgnoreCase(item, "/right") == 0) {
                    flags = baseFlags | 1;
                } else if (StringUtil.compareIgnoreCase(item, "strong") == 0) {
                    // strong and b share bit 1, and strike and s share bit 8, so either closing
                    // tag clears a style opened by the other.
                    style.styleFlags |= 1;
                } else if (StringUtil.compareIgnoreCase(item, "/strong") == 0) {
                    style.styleFlags &= ~1;
                } else if (StringUtil.compareIgnoreCase(item, "strike") == 0) {
                    style.styleFlags |= 8;
                } else if (StringUtil.compareIgnoreCase(item, "/strike") == 0) {
                    style.styleFlags &= ~8;
                } else {
                    // each letter switches one style bit
                    if (item.length() == 1) {
                        // Each single-letter tag sets one style bit, matched case-insensitively.
                        // Letters not listed, such as p, are ignored. Tags with attributes, such
                        // as b class=x, are longer than one character and never reach here.
                        switch (item.toUpperCase().charAt(0)) {
                            case 'A':
                                style.styleFlags |= 0x20;
                                break;
                            case 'B':
                                style.styleFlags |= 1;
                                break;
                            case 'F':
                                style.styleFlags |= 0x40;
                                break;
                            case 'O':
                                style.styleFlags |= 0x10;
                                break;
                            case 'H':
                                style.styleFlags |= 0x100;
                                break;
                            case 'I':
                                style.styleFlags |= 2;
                                break;
                            case 'R':
                                style.styleFlags |= 0x80;
                                break;
                            case 'S':
                                style.styleFlags |= 8;
                                break;
                            case 'U':
                                style.styleFlags |= 4;
                                break;
                            case 'V':
                                style.styleFlags |= 0x200;
                                break;
                        }
                    } else if ((item.length() == 2) && (item.charAt(0) == '/')) {
                        // Closing forms of the same letters clear the matching bit. Bits are not
                        // counted, so one closing tag ends any number of matching opening tags.
                        switch (item.toUpperCase().charAt(1)) {
                            case 'A':
                                style.styleFlags &= ~0x20;
                                break;
                            case 'B':
                                style.styleFlags &= ~1;
                                break;
                            case 'F':
                                style.styleFlags &= ~0x40;
                                break;
                            case 'O':
                                style.styleFlags &= ~0x10;
                                break;
                            case 'H':
                                style.styleFlags &= ~0x100;
                                break;
                            case 'I':
                                style.styleFlags &= ~2;
                                break;
                            case 'R':
                                style.styleFlags &= ~0x80;
                                break;
                            case 'S':
                                style.styleFlags &= ~8;
                                break;
                            case 'U':
                                style.styleFlags &= ~4;
                                break;
                            case 'V':
                                style.styleFlags &= ~0x200;
                                break;
                        }
                    }
                }
            } else {
                // plain text up to the next tag or line break
                int pos_start = pos;
                // The scan stops at '<', '\r' or '\n', so a text run never contains a tag or a
                // line break.
                while ((pos < cmax) && StringUtil.substringFromChar("<\r\n", html.charAt(pos)) == null)
                    pos++;
                if (pos > pos_start) {
                    String txt = StringUtil.substringRange(html, pos_start, pos - pos_start);
                    // Only these four entities are decoded, and &amp; is replaced before &gt; and
                    // &lt;. So &amp;lt; becomes &lt; and then <.
                    txt = StringUtil.replaceLiteral(txt, "&nbsp;", " ");
                    txt = StringUtil.replaceLiteral(txt, "&amp;", "&");
                    txt = StringUtil.replaceLiteral(txt, "&gt;", ">");
                    txt = StringUtil.replaceLiteral(txt, "&lt;", "<");
                    // Each text run gets its own FontAttr, filled from the current style, plus the
                    // current flags.
                    run = new RichRun();
                    run.style.mergeFrom(style);
                    run.flags = flags;
                    run.content = txt;
                    out.appendElement(run);
                    // pos stops on the delimiter. Without the decrement, the outer increment would
                    // step over it, and a following tag would be read as text.
                    pos--; // make up for pos++ below
                }
            }
            // Moves past the character, or the closing '>', that was just handled.
            pos++;
        }
    }
}
