/*
 * Holds a shape's shadow offset settings and frame style, and applies them while drawing. begin
 * switches the canvas to a shadow pen and mode and returns the offset for the shadow pass; end
 * must follow to restore the previous pen, colour and mode. draw paints the frame chosen by kind
 * around a box. readFrom loads the fields from a flag-coded record, and mergeFrom overlays another
 * instance wherever its fields are not -1.
 */
package app.query;

import app.common.GridView;
import app.draw.CanvasDrawer;
import app.geom.Point2;
import app.layout.RectBox;
import app.text.NoOpHooks;
import com.calralix.core.def.CProfile;
import drawing.DashedPen;
import drawing.DefaultPen;
import app.text2.BinaryReader;

public class Transition {
   public int mode = 0;
   /**
    * Shadow offset in device pixels, taken from the profile's shadow size by the default
    * constructor.
    */
   public int amount;
   public long colour;
   /**
    * Frame style 0 to 9. Kind 0 draws nothing, and currentPosition widens the box for kinds 4 to
    * 9.
    */
   public int kind;
   public Point2 position = new Point2();
   // label position of a labeled shape's frame (tools 13..16 give 15..18); 0 = none
   public int labelPosition;
   DashedPen topFrame;
   DefaultPen bottomFrame;
   int handle;

   public Transition() {
      this.amount = GridView.toDevicePixels(CProfile.GetShadowSize());
      this.colour = 8355711L;
      this.kind = 0;
      this.position = new Point2(0, 0);
      this.topFrame = null;
      this.bottomFrame = null;
   }

   public void draw(CanvasDrawer canvas, RectBox box, Transition context) {
      if (this.kind == 0) {
         return;
      }

      int border = GridView.toDevicePixels(1);
      Point2 inflate = this.currentPosition();
      int inflateX = inflate.posX;
      // Inside a mode-5 context, a positive inflation is pulled in by one border on each axis.
      if (inflateX > 0 && context.mode == 5) {
         inflate.posX = inflateX - border;
         inflate.posY -= border;
      }

      box.inflateBySize(inflate);
      long first = NoOpHooks.toLongValue(16);
      long second = NoOpHooks.toLongValue(20);
      long edge = ColorTable.resolveColor(context.colour);
      long outer;
      // the outer frames fall through to the inner frame of the next case
      switch(this.kind) {
      case 1:
         outer = edge;
         break;
      case 5:
         GridView.drawDoubleEdge(canvas, box, second, first);
         box.inflate(-border, -border);
      case 2:
         outer = first;
         edge = second;
         break;
      case 4:
         GridView.drawDoubleEdge(canvas, box, first, second);
         box.inflate(-border, -border);
      case 3:
         outer = second;
         edge = first;
         break;
      case 9:
         GridView.drawOutline(canvas, box, false);
         box.inflate(-border * 3, -border * 3);
      case 6:
         GridView.drawOutline(canvas, box, true);
         return;
      case 8:
         GridView.drawOutline(canvas, box, true);
         box.inflate(-border * 3, -border * 3);
      case 7:
         GridView.drawOutline(canvas, box, false);
         return;
      default:
         return;
      }

      // Only kinds 1 to 5 reach this line; the outline kinds and unknown kinds return above.
      GridView.drawDoubleEdge(canvas, box, outer, edge);
   }

   public Transition(Transition source) {
      this.mode = source.mode;
      this.amount = source.amount;
      this.colour = source.colour;
      this.kind = source.kind;
      // A new Point2, so editing one copy's position leaves the other alone. The pens and the
      // handle are not copied.
      this.position = new Point2(source.position);
      this.labelPosition = source.labelPosition;
   }

   public Point2 currentPosition() {
      Point2 inflate = new Point2(this.position);
      int mult = 0;
      int border = GridView.toDevicePixels(1);
      // Example: with a 2 px border, kind 8 and position (3, 3) give (3 + 2*4, 3 + 2*4) = (11,
      // 11). Kinds outside 4..9 add nothing.
      switch (this.kind) {
         case 4:
         case 5:
            mult = 1;
            break;
         case 6:
         case 7:
            mult = 2;
            break;
         case 8:
         case 9:
            mult = 4;
      }

      inflate.posX += border * mult;
      inflate.posY += border * mult;
      return inflate;
   }

   public boolean sameAs(Transition other) {
      // labelPosition takes no part in the comparison.
      return this.mode == other.mode && this.amount == other.amount && this.colour == other.colour && this.kind == other.kind && this.position.equalsPosition(other.position);
   }

   public void end(CanvasDrawer canvas) {
      // Captured before topFrame is cleared, so the saved mode is restored only when begin changed
      // the canvas.
      boolean begun = this.topFrame != null;
      if (this.topFrame != null) {
         canvas.setStyleParam(this.topFrame.width, this.topFrame.cap, this.topFrame.phase);
      }

      this.topFrame = null;
      if (this.bottomFrame != null) {
         canvas.applyColorChange(this.bottomFrame);
      }

      this.bottomFrame = null;
      if (begun) {
         canvas.setMode(this.handle);
      }
   }

   public Point2 begin(CanvasDrawer canvas, int reason) {
      Point2 inflate = new Point2(0, 0);
      // Mode 0 leaves the canvas untouched, which end detects through the null topFrame.
      if (this.mode == 0) {
         return inflate;
      } else {
         this.topFrame = new DashedPen(0, reason, ColorTable.resolveColor(this.colour));
         this.bottomFrame = new DefaultPen(ColorTable.resolveColor(this.colour));
         if (this.topFrame != null) {
            canvas.setStyleParam(this.topFrame.width, this.topFrame.cap, this.topFrame.phase);
         }

         if (this.bottomFrame != null) {
            canvas.applyColorChange(this.bottomFrame);
         }

         // Keeps the previous mode handle for end to restore.
         this.handle = canvas.setMode(2);
         // Example: amount 4 gives (4, 4) for mode 1, (-4, 4) for mode 2, (4, -4) for mode 3 and
         // (-4, -4) for mode 4. Other modes return (0, 0) with the pens and mode already set.
         switch (this.mode) {
         case 1:
            inflate.posX += this.amount;
            inflate.posY += this.amount;
            return inflate;
         case 2:
            inflate.posX -= this.amount;
            inflate.posY += this.amount;
            return inflate;
         case 3:
            inflate.posX += this.amount;
            inflate.posY -= this.amount;
            return inflate;
         case 4:
            inflate.posX -= this.amount;
            inflate.posY -= this.amount;
         default:
            return inflate;
         }
      }
   }

   public void readFrom(BinaryReader br) {
      int type = br.readShort();
      // The low four bits give mode. Bits 16, 32, 256 and 512 say whether amount, colour, kind and
      // position follow, in that order; absent fields keep their values. Example: type 273 (256 +
      // 16 + 1) sets mode 1, then reads amount and then kind.
      this.mode = type & 15;
      if ((type & 16) != 0) {
         this.amount = br.readShort();
      }

      if ((type & 32) != 0) {
         this.colour = br.readLong();
      }

      if ((type & 256) != 0) {
         this.kind = br.readShort();
      }

      if ((type & 512) != 0) {
         this.position = br.readSize();
      }

   }

   public void apply(RectBox box) {
      // Modes 2 and 4 move the left side by -amount, and modes 3 and 4 move the top side; the
      // other sides grow right and bottom. The frame inflation is added in every mode.
      switch (this.mode) {
      case 1:
         box.growRight(this.amount);
         box.growBottom(this.amount);
         break;
      case 2:
         box.moveLeft(-this.amount);
         box.growBottom(this.amount);
         break;
      case 3:
         box.growRight(this.amount);
         box.moveTop(-this.amount);
         break;
      case 4:
         box.moveLeft(-this.amount);
         box.moveTop(-this.amount);
      }

      box.inflateBySize(this.currentPosition());
   }

   public boolean mergeFrom(Transition other) {
      // Returns false and changes nothing when the values already match. Otherwise a -1 in any
      // field of other keeps this object's value, and the two axes of position merge separately.
      if (this.sameAs(other)) {
         return false;
      } else {
         if (other.mode != -1) {
            this.mode = other.mode;
         }

         if (other.amount != -1) {
            this.amount = other.amount;
         }

         if (other.colour != -1L) {
            this.colour = other.colour;
         }

         if (other.kind != -1) {
            this.kind = other.kind;
         }

         if (other.position.posX != -1) {
            this.position.posX = other.position.posX;
         }

         if (other.position.posY != -1) {
            this.position.posY = other.position.posY;
         }

         return true;
      }
   }
}
