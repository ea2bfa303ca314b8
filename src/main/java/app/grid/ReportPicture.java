/*
 * An image control that decodes its picture from either a binary stream or an image file and
 * paints it into its rectangle. readFrom and loadFile fill in picture, imageSize and filePath, and
 * checkChanged then resizes the layout rectangle to the picture's pixel size. The control reports
 * itself as neither enabled nor resizable, and it ignores style and border changes.
 */
package app.grid;

import app.common.GridView;
import app.draw.ActionContext;
import app.draw.CanvasDrawer;
import app.draw.Context2;
import app.geom.Point2;
import app.layout.ImageBuffer;
import app.layout.RectBox;
import app.query.StrokeStyle;
import app.query.TextPosition;
import app.text2.BinaryReader;
import app.text2.StringUtil;
import com.calralix.core.io.CIO;
import com.calralix.core.jcore.D;

public class ReportPicture extends ControlBase {
    public String filePath;
    public ImageBuffer picture;
    private byte[] imageBytes;
    public long imageSize;
    public long sourceOffset;
    public int scaleX;
    public int scaleY;

    public ReportPicture(final Context2 context) {
        super(context);
        this.filePath = "";
        this.picture = null;
        this.imageBytes = null;
        this.imageSize = 0L;
        this.sourceOffset = 0L;
        this.scaleX = 0;
        this.scaleY = 0;
    }

    public ReportPicture(final ReportPicture reportPicture) {
        super(reportPicture);
        this.filePath = "";
        this.picture = null;
        this.imageBytes = null;
        this.imageSize = 0L;
        this.sourceOffset = 0L;
        this.scaleX = 0;
        this.scaleY = 0;
        if (reportPicture.picture != null) {
            this.picture = new ImageBuffer(reportPicture.picture);
        }
        this.imageBytes = null;
        this.filePath = reportPicture.filePath;
        this.imageSize = reportPicture.imageSize;
        this.sourceOffset = reportPicture.sourceOffset;
        this.scaleX = reportPicture.scaleX;
        this.scaleY = reportPicture.scaleY;
        // Raw bytes are copied only when the source still holds them with a positive size; the
        // buffer gets one spare byte beyond imageSize.
        if (reportPicture.imageSize > 0L && reportPicture.imageBytes != null) {
            final int n = (int) reportPicture.imageSize;
            StringUtil.copyBytes(this.imageBytes = new byte[n + 1], reportPicture.imageBytes, n);
        }
    }

    @Override
    public void readFrom(final BinaryReader binaryReader) {
        super.readFrom(binaryReader);
        // After the base fields come a short of flags and then optional sized image blocks; when
        // bit 0x8 is set, nothing more is read.
        final int flags = binaryReader.readShort();
        if ((flags & 0x8) != 0x0) {
            return;
        }
        // When bit 0x4 is set, a signed int size and that many bytes follow, and they are decoded
        // into picture.
        if ((flags & 0x4) != 0x0) {
            this.imageSize = binaryReader.readInt();
            // A size outside 0 to Integer.MAX_VALUE - 1 clears the size and stops reading, and
            // picture keeps whatever it held before.
            if (!isValidImageSize(this.imageSize)) {
                this.imageSize = 0L;
                this.imageBytes = null;
                return;
            }
            binaryReader.readInto(this.imageBytes = new byte[(int) this.imageSize + 1], this.imageSize);
            this.picture = ImageBuffer.fromBytes(this.imageBytes, (int) this.imageSize);
        }
        // This is reached when bit 0x4 is clear or when the first block had size 0; an unsigned
        // 32-bit size and its bytes are then read in the same way.
        if (this.imageBytes == null || this.imageSize == 0L) {
            this.imageSize = binaryReader.readUInt32();
            if (!isValidImageSize(this.imageSize)) {
                this.imageSize = 0L;
                this.imageBytes = null;
                return;
            }
            binaryReader.readInto(this.imageBytes = new byte[(int) this.imageSize + 1], this.imageSize);
            this.picture = ImageBuffer.fromBytes(this.imageBytes, (int) this.imageSize);
        }
        // Only the decoded picture is kept, and the raw buffer is released.
        this.imageBytes = null;
    }

    private static boolean isValidImageSize(final long size) {
        return size >= 0L && size < Integer.MAX_VALUE;
    }

    @Override
    public void draw(final CanvasDrawer canvasDrawer) {
        this.drawIfVisible(canvasDrawer, null);
    }

    @Override
    public int getTypeCode() {
        return 44;
    }

    @Override
    public void drawIfVisible(final CanvasDrawer canvasDrawer, final RectBox rectBox) {
        // The clip rectangle is not consulted. Whenever a picture is loaded, it is painted into
        // the control's own rectangle using the transparent colour, the source offset and the
        // scale values.
        final RectBox rectCopy = this.getRectCopy();
        if (this.picture != null) {
            this.picture.loadSizedTo(this.getEditWnd(), canvasDrawer, rectCopy, D.TRANS_COLOR, this.isTrue(), this.sourceOffset, 0, -1, this.scaleX, this.scaleY);
        }
    }

    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    public boolean isEnabledBase() {
        return false;
    }

    @Override
    public boolean isResizable() {
        return false;
    }

    @Override
    public void setStyle(final StrokeStyle strokeStyle, final int n) {
    }

    @Override
    public boolean setBorder(final TextPosition textPosition, final int n) {
        return false;
    }

    @Override
    public boolean checkChanged() {
        return this.checkChanged(false);
    }

    /**
     * Returns false and leaves filePath unchanged when the image cannot be opened; otherwise it
     * stores the normalised path. With readData set, imageSize is taken from the file length and
     * the bounds are fitted to the image.
     */
    public boolean loadFile(final String path, final boolean readData) {
        this.picture = ImageBuffer.open(path);
        if (this.picture == null) {
            return false;
        }
        this.filePath = CIO.NormalizeFileName(path, false);
        if (readData) {
            final ActionContext file = new ActionContext();
            if (file.open(path, 32)) {
                this.imageSize = file.length();
                file.read(this.imageBytes = new byte[(int) this.imageSize + 1], (int) this.imageSize);
                file.close();
                this.imageBytes = null;
            }
        }
        if (readData) {
            this.checkChanged();
        }
        return true;
    }

    @Override
    public boolean checkChanged(final boolean b) {
        // Keeps the top-left corner and sets the width and height to the picture's size in device
        // pixels. It returns true only if that changed the bounds. For a 100 by 50 image at left
        // 10, right becomes 10 plus toDevicePixels(100).
        if (this.picture == null) {
            return false;
        }
        final Point2 size = this.picture.getSize();
        final RectBox rectBox = new RectBox(this.layoutRect);
        rectBox.setRight(rectBox.getLeft() + GridView.toDevicePixels(size.posX));
        rectBox.setBottom(rectBox.getTop() + GridView.toDevicePixels(size.posY));
        if (this.layoutRect.sameAs(rectBox)) {
            return false;
        }
        this.setBounds(rectBox);
        return true;
    }
}
