/*
 * Image button view that loads a bitmap from a path, optionally scales it, and records its size in
 * imageWidth and imageHeight. Constructors and load methods set normalBitmap and show it.
 * loadPressedBitmap fills the second slot of bitmaps using the scale chosen earlier, so it must
 * run after the scaling constructor or loadFitHeight to match their size. The touch listeners give
 * press feedback, either by padding and a color filter or by swapping to pressedBitmap. They then
 * pass the event on to the optional touchDelegate without consuming it. Load failures are caught
 * and logged through D.err.
 */
package app.button;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.calralix.core.def.CProfile;
import com.calralix.core.io.CIO;
import com.calralix.core.jcore.D;
import com.calralix.core.jcore.MyBuilderCoreView;
import com.calralix.core.jcore.mb.CEditWnd;
import com.calralix.core.jcore.util.BitmapCache;
import com.calralix.ext.app.accessibility.AccessibilityUtils;

import app.names.TextUtils2;
import app.text2.StringUtil;

public class PictureButton extends ImageButton{
	public Bitmap normalBitmap = null;
	public Bitmap pressedBitmap = null;
	final int padding = 0;
	public int imageWidth = 0;
	public int imageHeight = 0;
	/**
	 * Receives each event after this class's own press handling; set through setTouchDelegate.
	 */
	protected View.OnTouchListener touchDelegate = null;

	protected boolean pressed = false;

	/**
	 * Factor applied by the scaling constructor and loadFitHeight and reused by loadPressedBitmap;
	 * 1.0 keeps the original size.
	 */
	float scale = 1.0f;

	/**
	 * Slot 1 is read only by setActive. Slot 0 is filled by the scaling constructor and slot 1 by
	 * loadPressedBitmap.
	 */
	public Bitmap[] bitmaps = new Bitmap[2];//0=normal; 1=pressed

	/**
	 * Installed by both path constructors. On DOWN it shifts the image with a 2-pixel padding and
	 * applies a color filter; on UP or CANCEL it clears both. Returning false leaves the event
	 * unconsumed, so the button's own click handling still sees it.
	 */
	View.OnTouchListener colorTouch = new View.OnTouchListener(){
		@Override
		public boolean onTouch(View view, MotionEvent event) {
			ImageButton btn = (ImageButton)view;

			if (event.getAction()== MotionEvent.ACTION_DOWN){
				btn.setPadding(2,2,2,2);
				btn.setColorFilter(0x80E4E4E4, PorterDuff.Mode.SRC_OVER);
			}
			else if (event.getAction()== MotionEvent.ACTION_UP ||
					event.getAction() == MotionEvent.ACTION_CANCEL){
				btn.setPadding(0,0,0,0);
				btn.setColorFilter(0, PorterDuff.Mode.SRC_OVER);
			}

			if (touchDelegate != null)
				touchDelegate.onTouch(view, event);

			return false;
		}
	};

	/**
	 * Swaps between pressedBitmap and normalBitmap and tracks pressed; when pressedBitmap is null
	 * it only forwards the event.
	 */
	View.OnTouchListener imageTouch = new View.OnTouchListener(){
		@Override
		public boolean onTouch(View view, MotionEvent event) {
			if (pressedBitmap != null) {
				ImageView btn = (ImageButton)view;

				if (event.getAction()== MotionEvent.ACTION_DOWN){
					pressed = true;
					btn.setImageBitmap(pressedBitmap);
				}
				else if (event.getAction()== MotionEvent.ACTION_UP ||
						event.getAction() == MotionEvent.ACTION_CANCEL ||
						event.getAction() == MotionEvent.ACTION_OUTSIDE)
				{
					pressed = false;
					btn.setImageBitmap(normalBitmap);
				}
			}

			if (touchDelegate != null)
				touchDelegate.onTouch(view, event);

			return false;
		}
	};

	/**
	 * Center-crops the image and removes the default background and padding so the bitmap alone
	 * fills the view.
	 */
	public void resetStyle(){
		this.setScaleType(ScaleType.CENTER_CROP);
			setBackgroundDrawable(null);
		setPadding(0,0,0,0);
	}

	public PictureButton(Context context) {
		super(context);
	}

	/**
	 * Loads the image uncached at its natural size; a null or empty path leaves the button without
	 * an image, but colorTouch is still installed.
	 */
	public PictureButton(String path) {
		super(CEditWnd.thisWnd.getJContext().getContext());
		resetStyle();
		if (path != null && !StringUtil.isEmptyString(path)) {

			try {
				normalBitmap = BitmapCache.loadBitmapUncached(path);
				setImageBitmap(normalBitmap);
				// A null load leaves imageWidth and imageHeight at 0.
				if (normalBitmap != null) {
					imageWidth = normalBitmap.getWidth();
					imageHeight = normalBitmap.getHeight();
				}
			} catch (Exception e) {
				D.err(e);
			}
		}
		setOnTouchListener(colorTouch);
		AccessibilityUtils.DisableAccessibility(this);
	}

	/**
	 * Does nothing until loadPressedBitmap has filled bitmaps[1]; inactive restores normalBitmap,
	 * not bitmaps[0].
	 */
	public void setActive(boolean active){
		if (bitmaps[1] == null)
			return;
		try {
			if (active) {
				setImageBitmap(bitmaps[1]);
			} else {
				setImageBitmap(normalBitmap);
			}
			this.invalidate();
		}catch(Exception e){
			D.err(e);
		}
	}

	/**
	 * Like the single-path constructor, but scales the image, e.g. a 200x100 file at scale 0.5
	 * becomes 100x50. The scale is stored first so a later loadPressedBitmap uses the same factor.
	 * A null load throws on getWidth and is only logged.
	 */
	public PictureButton(String path, float scale) {
		super(CEditWnd.thisWnd.getJContext().getContext());
		resetStyle();
		if (path != null && !StringUtil.isEmptyString(path)) {
			try {
				this.scale = scale;
				normalBitmap = BitmapCache.loadBitmapUncached(path);
				Bitmap srcBitmap = normalBitmap;
				normalBitmap = Bitmap.createScaledBitmap(srcBitmap,
						(int) (srcBitmap.getWidth() * scale),
						(int) (srcBitmap.getHeight() * scale), true);
				setImageBitmap(normalBitmap);
				if (normalBitmap != null) {
					imageWidth = normalBitmap.getWidth();
					imageHeight = normalBitmap.getHeight();

					bitmaps[0] = normalBitmap;
				}
			} catch (Exception e) {
				D.err(e);
			}
		}
		setOnTouchListener(colorTouch);
	}

	// remote images are copied to the work path; local ones are looked up in the home
	// image folder first, then in the buttons folder
	private String resolvePath(String pathName){
		String path = CProfile.SetPath(pathName);

		String retPath = path;
		if (CIO.IsRemote(path))
		{
			// Turns every separator into DEL_ANDROID and drops everything through the last one,
			// keeping just the file name, e.g. a/b/c.png becomes c.png, which is then placed under
			// the work path.
			String pname = TextUtils2.replaceChar(path, "/", MyBuilderCoreView.DEL_ANDROID);
			int i = TextUtils2.lastIndexOfChar(pname, MyBuilderCoreView.DEL_ANDROID);
			if (i >= 0)
				pname = StringUtil.removeRange(pname, 0, i + 1);
			retPath = CProfile.GetWorkPath(pname);
			// A failed copy yields an empty path rather than the remote one.
			if (!CIO.Copy(path, retPath))
				return "";

		}
		else if (CIO.HasDrive(path)){
			// CIO.FileExist must return exactly 1 for the path to be kept.
			if (CIO.FileExist(path) != 1){
				retPath = "";
			}else{
				retPath = path;
			}
		}
		else {
			// Joins the home path, Image and the name with DEL_ANDROID.
			String homePath = String.format("%s" + MyBuilderCoreView.DEL_ANDROID +
					"%s" + MyBuilderCoreView.DEL_ANDROID + "%s", CProfile.GetHomePath(), "Image", path);
			if (CIO.FileExist(homePath) == 1)
				retPath = homePath;
			else{
				String buttonsPath = CProfile.GetButtonPath(path);
				// On a server the buttons path is returned without checking that it exists.
				if (!CProfile.IsServer() && CIO.FileExist(buttonsPath) != 1){
					retPath =  "";
				}
				else
					retPath = buttonsPath;
			}
		}
		return retPath;
	}

	public void setTouchDelegate(View.OnTouchListener clickDelegate){
		this.touchDelegate = clickDelegate;
	}

	/**
	 * Loads through resolvePath and only shrinks: an image taller than reqHeight is scaled to fit,
	 * e.g. 400x200 with reqHeight 50 gives scale 0.25 and 100x50, while shorter images keep scale
	 * 1. scale is reset before loading, so a failed load leaves it at 1.0 for loadPressedBitmap.
	 */
	public void loadFitHeight(String path, int reqHeight){
		try {
			normalBitmap = BitmapCache.loadBitmap(resolvePath(path));
			scale = 1.0f;
			if (normalBitmap== null)
				return;

			if (normalBitmap.getHeight() > reqHeight)
				scale = (float)reqHeight / normalBitmap.getHeight();
			Bitmap srcBitmap = normalBitmap;
			normalBitmap = Bitmap.createScaledBitmap(srcBitmap,
					(int)(srcBitmap.getWidth() * scale),
					(int)(normalBitmap.getHeight() * scale), true);
			setImageBitmap(normalBitmap);
			int w, h;
			// Unlike the constructors, the stored size here is passed through dipToImg, so
			// imageWidth and imageHeight are in those units.
			w = MyBuilderCoreView.dipToImg(normalBitmap.getWidth());
			h = MyBuilderCoreView.dipToImg(normalBitmap.getHeight());
			measure(w, h);
			imageWidth = w;
			imageHeight = h;
		}catch (Exception e){
			D.err(e);
		}
	}

	/**
	 * Loads the given path as is, without resolvePath or scaling; a null bitmap throws on getWidth
	 * and is logged.
	 */
	public void loadImage(String pathName, boolean scalePxDip){
		int w, h;
		try{
			normalBitmap = BitmapCache.loadBitmap(pathName);
			setImageBitmap(normalBitmap);
			w = MyBuilderCoreView.dipToImg(normalBitmap.getWidth());
			h = MyBuilderCoreView.dipToImg(normalBitmap.getHeight());
			measure(w, h);
			imageWidth = w;
			imageHeight = h;
		}catch (Exception e){
			D.err(e);
		}
	}

	/**
	 * Scales the pressed image by the current scale so it matches the normal one, and stores it in
	 * bitmaps[1] for setActive; pressedBitmap, which imageTouch uses, is not set here.
	 */
	public void loadPressedBitmap(String path) {
		if (path == null || StringUtil.isEmptyString(path))
			return;
		try{
			Bitmap srcBitmap = BitmapCache.loadBitmapUncached(path);
			Bitmap scaledBitmap = Bitmap.createScaledBitmap(srcBitmap,
					(int)(srcBitmap.getWidth() * scale),
					(int)(srcBitmap.getHeight() * scale), true);
			if (scaledBitmap != null) {
				bitmaps[1] = scaledBitmap;
			}
		}catch(Exception e){
			D.err(e);
		}
	}
}
