/*
 * Shows first, previous, next and last arrows around a window of page numbers, and turns taps into
 * page changes. It pages either a form found by formName through the edit window, with a page
 * being a block of the form's line height in rows, or a standalone count set through the max and
 * row properties. layoutItems recomputes navFlags, the firstIndex..endIndex window and the bounds,
 * and drawIfVisible runs it before drawing. onTouchDown and containsPointer reuse the bounds and
 * flags of the last layout with the same left-to-right x walk. Standalone page changes are
 * reported to the script loaded from handlerName.
 */
package app.grid;

import app.draw.CanvasDrawer;
import app.draw.Context2;
import app.geom.Point2;
import app.layout.RectBox;
import app.query.ButtonImages;
import app.query.ColorTable;
import app.query.FontAttr;
import app.query.GlyphCache;
import app.query.MacroScript;
import app.text2.BinaryReader;
import app.text2.StringUtil;
import com.calralix.core.io.CIO;
import com.calralix.core.util.VData;
import drawing.PenCache;
import drawing.ShapePath;

public class PagedListView extends ControlBase
{
	/**
	 * Font for page labels; the current page is measured and drawn with style bit 1 added.
	 */
	public FontAttr baseFont = new FontAttr();
	public String formName = "";
	public String handlerName = "";
	/**
	 * Area holding the arrows and labels, centered in the control by layoutItems.
	 */
	public RectBox bounds = new RectBox();
	/**
	 * One arrow frame in pixels: a quarter of the pages image width, and its full height, each
	 * times the grid step.
	 */
	public Point2 arrowSize = new Point2();
	/**
	 * Page labels shown per block (10 by default); the block arrows move the window by this
	 * amount.
	 */
	public int pageStep;

	public int gap; // spacing between page numbers, at least 4
	public boolean inactive;

	// 1: previous block, 2: next block, 4: first block, 8: last block
	public int navFlags;
	/**
	 * FirstIndex and endIndex bound the shown pages as a zero-based half-open range; each label
	 * shows its index plus one.
	 */
	public int firstIndex;
	public int endIndex;
	/**
	 * Zero-based current page, or -1 when there is none.
	 */
	public int currentPage;

	/**
	 * These are the max and row properties; both must be nonzero for standalone paging to show any
	 * page.
	 */
	public int itemCount;
	public int itemsPerPage;

	/**
	 * Script built from handlerName; resetPaging loads it lazily and handleKey reloads it on each
	 * accepted key.
	 */
	public MacroScript action;

	/**
	 * Copies configuration only: font, form, handler, step, gap and the inactive flag. Paging
	 * state starts empty, and currentPage of -1 means there is no current page.
	 */
	public PagedListView (PagedListView other) {
		super(other);
		this.baseFont.copyFields(other.baseFont, -1);
		this.formName = other.formName;
		this.handlerName = other.handlerName;
		this.pageStep = other.pageStep;
		this.gap = other.gap;
		this.inactive = other.inactive;
		this.navFlags = 0;
		this.firstIndex = 0;
		this.endIndex = 0;
		this.currentPage = -1;
		this.itemCount = 0;
		this.itemsPerPage = 0;
		this.bounds.clear();
		this.action = null;
	}

	public PagedListView (Context2 context) {
		super(context);
		// Defaults: blocks of 10 pages, gap 0 (spacing still uses at least 4 steps) and no current
		// page.
		this.pageStep = 10;
		this.gap = 0;
		this.navFlags = 0;
		this.firstIndex = 0;
		this.endIndex = 0;
		this.currentPage = -1;
		this.itemCount = 0;
		this.itemsPerPage = 0;
		this.bounds.clear();
		this.arrowSize = new Point2(0, 0);
		this.inactive = false;
		this.action = null;
	}

	@Override
	public void readFontAttr(FontAttr target) {
		target.copyFields(this.baseFont, -1);
	}

	@Override
	public void readFrom(BinaryReader stream) {
		super.readFrom(stream);
		// Flag bits: 1 formName, 4 pageStep, 32 gap, 8 handlerName, 16 inactive. They are read in
		// that order, which the stream layout fixes.
		int flags = stream.readShort();
		if ((flags & 1) != 0) {
			this.formName = CIO.Serialize(stream);
		}

		if ((flags & 4) != 0) {
			this.pageStep = stream.readShort();
		}

		if ((flags & 32) != 0) {
			this.gap = stream.readShort();
		}

		if ((flags & 8) != 0) {
			this.handlerName = CIO.Serialize(stream);
		}

		if ((flags & 16) != 0) {
			this.inactive = true;
		}

	}

	@Override
	public VData getProperty(String name, int flags) {
		// Names starting with '@' try getPropertyInto first. If that fails, they fall through to
		// the named lookups below.
		if (name != null && name.length() > 0 && name.charAt(0) == '@') {
			VData value = new VData();
			if (this.getPropertyInto(name, value)) {
				return value;
			}
		}

		// Max and row report the stored counts unchanged.
		if (StringUtil.compareIgnoreCase(name, "max") == 0) {
			return new VData(this.itemCount);
		} else if (StringUtil.compareIgnoreCase(name, "row") == 0) {
			return new VData(this.itemsPerPage);
		} else if (StringUtil.compareIgnoreCase(name, "pos") == 0) {
			// Pos is the first item of the current page: page 2 at 25 per page gives 50. With no
			// current page (-1), the product is clamped to 0.
			return new VData(StringUtil.maxInt(this.currentPage * this.itemsPerPage, 0));
		} else {
			// Page also reports 0 rather than -1 when there is no current page; any other name
			// gives VData.Empty().
			return StringUtil.compareIgnoreCase(name, "page") == 0 ? new VData(StringUtil.maxInt(this.currentPage, 0)) : VData.Empty();
		}
	}

	@Override
	public boolean applyFontAttr(FontAttr source, int mask) {
		this.baseFont.copyFields(source, mask);
		return true;
	}

	@Override
	public boolean setPropertyValue(String name, VData value, int flags) {
		// Names starting with '@' go to setProperty instead of the named properties below.
		if (name != null && name.charAt(0) == '@') {
			return this.setProperty(name, value);
		} else {
			if (StringUtil.compareIgnoreCase(name, "max") == 0) {
				// Flag 256 makes the write conditional: an existing nonzero max is kept and false
				// is returned.
				if ((flags & 256) != 0 && this.itemCount != 0) {
					return false;
				}

				this.itemCount = value.getM_int();
				// Negative counts are stored as 0.
				if (this.itemCount < 0) {
					this.itemCount = 0;
				}
			} else {
				if (StringUtil.compareIgnoreCase(name, "row") != 0) {
					if (StringUtil.compareIgnoreCase(name, "page") == 0) {
						// The page is clamped against the page count. The block start is then snapped
						// down to a multiple of pageStep, e.g. page 23 with step 10 gives 20.
						this.currentPage = value.getM_int();
						int perPage = StringUtil.maxInt(this.itemsPerPage, 1);
						// Ceiling division: 95 items at 10 per page gives 10 pages, so page 12 is
						// clamped to 9. With 0 items, pageCount is 0, so any non-negative page
						// becomes -1, whose block start computes to 0.
						int pageCount = (this.itemCount + perPage - 1) / perPage;
						if (this.currentPage < 0) {
							this.currentPage = 0;
						} else if (this.currentPage >= pageCount) {
							this.currentPage = pageCount - 1;
						}

						if (this.pageStep > 0) {
							// When pageStep is not positive, firstIndex is left as it was.
							this.firstIndex = this.currentPage / this.pageStep * this.pageStep;
						}

						this.invalidateOwner();
						return true;
					}

					// Any other name is refused.
					return false;
				}

				// The same conditional-write rule as max, applied to itemsPerPage.
				if ((flags & 256) != 0 && this.itemsPerPage != 0) {
					return false;
				}

				this.itemsPerPage = value.getM_int();
			}

			// Changing max or row restarts paging at page 0 of the first block.
			this.firstIndex = 0;
			this.currentPage = 0;
			this.invalidateOwner();
			return true;
		}
	}

	@Override
	public int getTypeCode() {
		return 50;
	}

	@Override
	public boolean resetPaging(String name, int flags) {
		// Loads the handler script once if none is held and a name is set, and notifies it with
		// event 87 before reactivating the pager on page 0.
		if (this.action == null && !StringUtil.isEmptyString(this.handlerName)) {
			this.action = MacroScript.loadScript(this, this.handlerName);
		}

		if (this.action != null) {
			this.action.dispatchEvent(this, 87, false);
		}

		this.inactive = false;
		this.currentPage = 0;
		this.firstIndex = 0;
		this.invalidateOwner();
		return true;
	}

	public void layoutItems() {
		// Outside running mode the pager shows a preview: every arrow (15), pages 1 to pageStep,
		// and none current.
		if (this.getEditWnd().IsRunning()) {
			this.navFlags = 0;
			GridView form = this.getEditWnd().FindForm(this.formName);
			// Form mode: pageCount rounds getVisibleColumnCount up to whole pages of
			// getLineHeight, and the current page comes from getVisibleRowCount. For example, 95
			// and 30 with line height 10 give 10 pages and page 3, so with step 10 the window is
			// 0..10.
			if (form != null && form.isDesignMode()) {
				this.currentPage = -1;
				this.firstIndex = 0;
				this.endIndex = 0;
				int rowCount = form.getVisibleColumnCount();
				int topRow = form.getVisibleRowCount();
				int lineHeight = form.getLineHeight();
				int pageCount = rowCount / lineHeight;
				if (rowCount % lineHeight != 0) {
					++pageCount;
				}

				this.currentPage = topRow / lineHeight;
				// The window starts at the block holding the current page and is cut at pageCount.
				this.firstIndex = this.currentPage / this.pageStep * this.pageStep;
				this.endIndex = this.firstIndex + this.pageStep;
				if (this.endIndex > pageCount) {
					this.endIndex = pageCount;
				}

				if (this.firstIndex > 0) {
					this.navFlags |= 1;
				}

				// The first-block arrow appears only from the third block on, since from the
				// second block the previous arrow already reaches block 0.
				if (this.firstIndex >= this.pageStep * 2) {
					this.navFlags |= 4;
				}

				// A scroll bar on the form means more rows may still load, so next and last stay
				// available even at the known end.
				if (this.endIndex < pageCount || form.hasScrollBar()) {
					this.navFlags |= 2;
				}

				if (this.endIndex + this.pageStep < pageCount || form.hasScrollBar()) {
					this.navFlags |= 8;
				}
			} else if (this.itemCount != 0 && this.itemsPerPage != 0) {
				int perPage = this.itemsPerPage;
				// A negative itemsPerPage counts as 1 per page.
				if (perPage < 1) {
					perPage = 1;
				}

				int pageCount = this.itemCount / perPage;
				if (this.itemCount % perPage != 0) {
					++pageCount;
				}

				this.endIndex = this.firstIndex + this.pageStep;
				if (this.endIndex > pageCount) {
					this.endIndex = pageCount;
				}

				if (this.firstIndex > 0) {
					this.navFlags |= 1;
				}

				if (this.firstIndex >= this.pageStep * 2) {
					this.navFlags |= 4;
				}

				if (this.endIndex < pageCount) {
					this.navFlags |= 2;
				}

				if (this.endIndex + this.pageStep < pageCount) {
					this.navFlags |= 8;
				}
			} else {
				// Without a design-mode form or both counts, no pages are shown.
				this.currentPage = -1;
				this.firstIndex = 0;
				this.endIndex = 0;
			}
		} else {
			this.navFlags = 15;
			this.firstIndex = 0;
			this.endIndex = this.pageStep;
			this.currentPage = -1;
		}

		RectBox rect = this.getRectCopy();
		PenCache image = ButtonImages.getPagesImage();
		int step = app.common.GridView.getStep();
		this.arrowSize.posX = image.pen.width() / 4 * step;
		this.arrowSize.posY = image.pen.height() * step;
		// Fixed width: four arrow slots of arrow width plus 4 steps each, plus 4 steps; each label
		// then adds its width plus spacing. For example, arrow 10 and step 1 give (10+4)*4+4 = 60
		// before labels.
		int totalWidth = (this.arrowSize.posX + step * 4) * 4 + step * 4;
		// Label spacing is gap steps, but never fewer than 4.
		int spacing = StringUtil.maxInt(4, this.gap) * step;
		GlyphCache normalFont = GlyphCache.getDefault(this.baseFont.fontId, this.baseFont.fontSize, this.baseFont.styleFlags);
		GlyphCache currentFont = GlyphCache.getDefault(this.baseFont.fontId, this.baseFont.fontSize, this.baseFont.styleFlags | 1);
		int textHeight = 0;

		for(int page = this.firstIndex; page < this.endIndex; ++page) {
			String label = String.format("%d", page + 1);
			Point2 size;
			if (page == this.currentPage) {
				size = currentFont.measure(label);
			} else {
				size = normalFont.measure(label);
			}

			// The first label's height is used for the whole row.
			if (textHeight == 0) {
				textHeight = size.posY;
			}

			totalWidth += size.posX + spacing;
		}

		// Centers the row in the control; a negative left or top coordinate falls back to the
		// control's own edge.
		this.bounds.setLeft(rect.getLeft() + (rect.width() - totalWidth) / 2);
		this.bounds.setTop(rect.getTop() + (rect.height() - textHeight) / 2);
		if (this.bounds.getLeft() < 0) {
			this.bounds.setLeft(rect.getLeft());
		}

		if (this.bounds.getTop() < 0) {
			this.bounds.setTop(rect.getTop());
		}

		this.bounds.setRight(this.bounds.getLeft() + totalWidth);
		this.bounds.setBottom(this.bounds.getTop() + textHeight);
	}

	@Override
	public void drawIfVisible(CanvasDrawer drawer, RectBox clip) {
		RectBox rect = this.getRectCopy();
		// Nothing is drawn when the pager is hidden, lies outside the clip, or the clip region
		// cannot be built.
		if (!this.isVisibleDefault()) {
			return;
		} else {
			RectBox visible = new RectBox();
			if (!visible.intersectWith(rect, clip)) {
				return;
			} else {
				ShapePath clipPath = new ShapePath();
				if (!clipPath.addRectRegion(visible)) {
					return;
				} else {
					// Base drawing comes first, then a fresh layout, so the window and flags
					// reflect the current form or counts.
					super.drawIfVisible(drawer, clip);
					this.layoutItems();
					drawer.saveState();
					drawer.clipPath(clipPath);
					int step = GetStep();
					// This x walk must stay in step with the width sum in layoutItems and the walk
					// in onTouchDown, or taps land on the wrong target.
					int x = this.bounds.getLeft();
					int arrowTop = this.bounds.getTop() + (this.bounds.height() - this.arrowSize.posY) / 2;
					int spacing = StringUtil.maxInt(4, this.gap) * step;
					// Frames 0 to 3 are first, previous, next and last, each drawn 2 steps into
					// its slot.
					if ((4 & this.navFlags) != 0) {
						ButtonImages.drawPages(drawer, x + step * 2, arrowTop, 0);
					}

					x += this.arrowSize.posX + step * 4;
					if ((this.navFlags & 1) != 0) {
						ButtonImages.drawPages(drawer, x + step * 2, arrowTop, 1);
					}

					x += this.arrowSize.posX + spacing + step * 2;
					GlyphCache normalFont = GlyphCache.getDefault(this.baseFont.fontId, this.baseFont.fontSize, this.baseFont.styleFlags);
					GlyphCache currentFont = GlyphCache.getDefault(this.baseFont.fontId, this.baseFont.fontSize, this.baseFont.styleFlags | 1);
					// Drawing mode 1 is set for the labels, and the previous mode is restored
					// after them.
					int oldMode = drawer.setMode(1);
					drawer.setColor(ColorTable.resolveColor(this.baseFont.colorValue));

					for(int page = this.firstIndex; page < this.endIndex; ++page) {
						drawer.setFont(page == this.currentPage ? currentFont.buffer : normalFont.buffer);
						String label = String.format("%d", page + 1);
						// Here the size comes from the drawer with the chosen font set, not from
						// GlyphCache as in layoutItems and onTouchDown.
						Point2 size = drawer.measureQuoted(label);
						drawer.drawTextAligned(label, new RectBox(x, this.bounds.getTop(), x + size.posX + step * 4, this.bounds.getTop() + size.posY + step * 2), 37L);
						x += size.posX + spacing;
						drawer.restoreFont();
					}

					drawer.setMode(oldMode);
					x += step * 2;
					if ((this.navFlags & 2) != 0) {
						ButtonImages.drawPages(drawer, x + step * 2, arrowTop, 2);
					}

					x += this.arrowSize.posX + step * 4;
					if ((this.navFlags & 8) != 0) {
						ButtonImages.drawPages(drawer, x + step * 2, arrowTop, 3);
					}

					drawer.restoreSavedState(-1);
				}
			}
		}
	}

	private static int GetStep() {
		return app.common.GridView.getStep();
	}

	public void onFormChanged(String name) {
		// Only a form whose name matches formName, ignoring case, triggers a redraw.
		if (StringUtil.compareIgnoreCase(this.formName, name) == 0) {
			this.invalidateOwner();
		}

	}

	/**
	 * Moves one page back (-1) or forward (1) in the linked form and scrolls it. Other directions,
	 * another form name, page 0 going back, or the window's last page going forward return false.
	 */
	public boolean movePage(String name, int direction) {
		if (StringUtil.compareIgnoreCase(this.formName, name) != 0) {
			return false;
		} else {
			GridView form = this.getEditWnd().FindForm(this.formName);
			if (direction == -1) {
				if (this.currentPage == 0) {
					return false;
				}

				--this.currentPage;
				int row = this.currentPage * form.getLineHeight();

				// Asks the form to load more rows while the target page would reach past its known
				// rows and a scroll bar shows more may exist.
				while (row + form.getLineHeight() >= form.getVisibleColumnCount() && form.hasScrollBar()) {
					form.updateRowCount();
				}

				// Scrolls only when the form does not already show that row at the top.
				if (form.getVisibleRowCount() != row) {
					form.showRowAtTop(row);
				}

				return true;
			} else if (direction == 1) {
				// Forward moves stop at the end of the current window, not at the last page
				// overall.
				if (this.currentPage >= this.endIndex - 1) {
					return false;
				} else {
					++this.currentPage;
					int row = this.currentPage * form.getLineHeight();

					while (row + form.getLineHeight() >= form.getVisibleColumnCount() && form.hasScrollBar()) {
						form.updateRowCount();
					}

					if (form.getVisibleRowCount() != row) {
						form.showRowAtTop(row);
					}

					return true;
				}
			} else {
				return false;
			}
		}
	}

	@Override
	public void setActive(boolean active) {
		// An inactive pager ignores taps and skips its action on keys.
		this.inactive = !active;
	}

	public boolean containsPointer(app.common.Point2 point) {
		// Taps count only when isTrue holds and the pager is active.
		if (!this.isTrue()) {
			return false;
		} else if (this.inactive) {
			return false;
		} else {
			RectBox area = new RectBox(this.bounds);
			int step = app.common.GridView.getStep();
			// For a hidden first or previous arrow the left edge is moved with moveLeft; for a
			// hidden next or last arrow the right edge is adjusted with growRight.
			if ((this.navFlags & 4) == 0) {
				area.moveLeft(this.arrowSize.posX + step * 4);
			}

			if ((this.navFlags & 1) == 0) {
				area.moveLeft(this.arrowSize.posX + step * 6);
			}

			if ((this.navFlags & 2) == 0) {
				area.growRight(-this.arrowSize.posX + step * 6);
			}

			if ((this.navFlags & 8) == 0) {
				area.growRight(-this.arrowSize.posX + step * 4);
			}

			return area.containsPoint(point);
		}
	}

	@Override
	public boolean onTouchDown(app.common.Point2 point) {
		// Only taps inside containsPointer go further; targets are then tested left to right, as
		// drawn.
		if (!this.containsPointer(point)) {
			return false;
		} else {
			GridView form = this.getEditWnd().FindForm(this.formName);
			int step = app.common.GridView.getStep();
			int x = this.bounds.getLeft();
			int arrowTop = this.bounds.getTop() + (this.bounds.height() - this.arrowSize.posY) / 2;
			int spacing = StringUtil.maxInt(4, this.gap) * step;
			// First arrow: a form scrolls to row 0. Standalone paging jumps to page 0 and sends
			// event 32 only when not already in the first block.
			if ((4 & this.navFlags) != 0 && new RectBox(new app.common.Point2(x + step * 2, arrowTop), this.arrowSize).containsPoint(point)) {
				if (form != null) {
					if (form.getVisibleRowCount() != 0) {
						form.showRowAtTop(0);
					}
				} else if (this.firstIndex != 0) {
					this.currentPage = 0;
					this.firstIndex = 0;
					this.invalidateOwner();
					if (this.action != null) {
						this.action.dispatchEvent(this, 32, false);
					}
				}

				return true;
			}

			x += this.arrowSize.posX + step * 4;
			// Previous arrow goes back one block. In form mode the row is clamped at 0; standalone
			// paging refuses to go below page 0 and selects the first page of the earlier block.
			if ((this.navFlags & 1) != 0 && new RectBox(new app.common.Point2(x + step * 2, arrowTop), this.arrowSize).containsPoint(point)) {
				if (form != null) {
					int row = (this.firstIndex - this.pageStep) * form.getLineHeight();
					if (row < 0) {
						row = 0;
					}

					if (form.getVisibleRowCount() != row) {
						form.showRowAtTop(row);
					}
				} else {
					int first = this.firstIndex - this.pageStep;
					if (first < 0) {
						return false;
					}

					this.currentPage = first;
					this.firstIndex = first;
					this.invalidateOwner();
					if (this.action != null) {
						this.action.dispatchEvent(this, 32, false);
					}
				}

				return true;
			}

			x += this.arrowSize.posX + spacing + step * 2;
			GlyphCache normalFont = GlyphCache.getDefault(this.baseFont.fontId, this.baseFont.fontSize, this.baseFont.styleFlags);
			GlyphCache currentFont = GlyphCache.getDefault(this.baseFont.fontId, this.baseFont.fontSize, this.baseFont.styleFlags | 1);

			for (int page = this.firstIndex; page < this.endIndex; ++page) {
				String label = String.format("%d", page + 1);
				Point2 size;
				if (page == this.currentPage) {
					size = currentFont.measure(label);
				} else {
					size = normalFont.measure(label);
				}

				// The hit box spans the drawn label width plus 4 steps but only the label height.
				// A hit selects that page in the form or in standalone state.
				if (new RectBox(x, this.bounds.getTop(), x + size.posX + step * 4, this.bounds.getTop() + size.posY).containsPoint(point)) {
					if (form != null) {
						int row = page * form.getLineHeight();

						// The same row-loading loop as movePage, so tapping a late page can make
						// the form fetch rows first.
						while (row + form.getLineHeight() >= form.getVisibleColumnCount() && form.hasScrollBar()) {
							form.updateRowCount();
						}

						if (form.getVisibleRowCount() != row) {
							form.showRowAtTop(row);
						}
					} else {
						this.currentPage = page;
						this.invalidateOwner();
						if (this.action != null) {
							this.action.dispatchEvent(this, 32, false);
						}
					}

					return true;
				}

				x += size.posX + spacing;
			}

			x += step * 2;
			// Next arrow targets one block ahead. A form loads rows as needed and refuses if the
			// row is still past its end. Standalone paging refuses when that block starts past the
			// items: at 10 per page, 250 items, firstIndex 20 and step 10, 10*30 = 300 >= 250.
			if ((this.navFlags & 2) != 0 && new RectBox(new app.common.Point2(x + step * 2, arrowTop), this.arrowSize).containsPoint(point)) {
				if (form != null) {
					int row = (this.firstIndex + this.pageStep) * form.getLineHeight();

					while (row + form.getLineHeight() >= form.getVisibleColumnCount() && form.hasScrollBar()) {
						form.updateRowCount();
					}

					if (row >= form.getVisibleColumnCount()) {
						return false;
					}

					if (form.getVisibleRowCount() != row) {
						form.showRowAtTop(row);
					}
				} else {
					int first = this.firstIndex + this.pageStep;
					if (this.itemsPerPage * first >= this.itemCount) {
						return false;
					}

					this.currentPage = first;
					this.firstIndex = first;
					this.invalidateOwner();
					if (this.action != null) {
						this.action.dispatchEvent(this, 32, false);
					}
				}

				return true;
			}

			x += this.arrowSize.posX + step * 4;
			// Last arrow: a form loads every row, then scrolls to the last block's start; 950
			// rows, line height 10 and step 10 give 949/100*100 = row 900. Standalone paging does
			// the same in items: 250 items, 10 per page and step 10 give 249/100*100/10 = page 20.
			if ((this.navFlags & 8) != 0 && new RectBox(new app.common.Point2(x + step * 2, arrowTop), this.arrowSize).containsPoint(point)) {
				if (form != null) {
					while (form.hasScrollBar()) {
						form.updateRowCount();
					}

					int lastRow = form.getVisibleColumnCount() - 1;
					int blockRows = form.getLineHeight() * this.pageStep;
					int row = lastRow / blockRows * blockRows;
					if (form.getVisibleRowCount() != row) {
						form.showRowAtTop(row);
					}
				} else {
					int lastItem = this.itemCount - 1;
					int blockItems = this.pageStep * this.itemsPerPage;
					int first = lastItem / blockItems * blockItems / this.itemsPerPage;
					if (first != this.firstIndex) {
						this.currentPage = first;
						this.firstIndex = first;
						this.invalidateOwner();
						if (this.action != null) {
							this.action.dispatchEvent(this, 32, false);
						}
					}
				}

				return true;
			}

			// A tap inside the area that misses every shown target is not consumed.
			return false;
		}
	}

	@Override
	public boolean onStringEvent(int command, String argument) {
		// Forwards the command to the handler script; with no script loaded, false is returned.
		return this.action == null ? false : this.action.dispatchEvent(this, command, false);
	}

	@Override
	public boolean handleKey(int keyCode) {
		// Once the base handler accepts the key, the script is reloaded, the owner is redrawn
		// unless the key code is 8, and the action runs only while active.
		if (!super.handleKey(keyCode)) {
			return false;
		} else {
			this.action = MacroScript.loadScript(this, this.handlerName);
			if (keyCode != 8) {
				this.invalidateOwner();
			}

			if (!this.inactive) {
				this.executeAction();
			}

			return true;
		}
	}

	@Override
	public boolean isEnabledBase() {
		return true;
	}

	@Override
	public void draw(CanvasDrawer drawer) {
		// Drawing goes through drawIfVisible with a null clip.
		this.drawIfVisible(drawer, null);
	}
}
