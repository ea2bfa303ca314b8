/*
 * Portrait-locked capture screen that returns the path of one resized JPEG to its caller. onCreate
 * reads the size limit, fixes the output path and builds the view stack. The surface callbacks
 * open, configure, preview and release the camera, and they share isPreviewing with the buttons. A
 * shutter tap writes the JPEG to filepath, then resizeImageEx shrinks it and rotates it by
 * mDegrees, which onSensorChanged keeps updating between onResume and onPause. The saved file is
 * then shown with confirm and cancel: confirm returns the path, cancel restarts the preview for a
 * retake over the same file, and back hands the path to CMinkFile.deletePaths.
 */
package kr.co.lorsanix.media;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.minkcomm.CMinkLogMan;
import com.dalvevan.action.CMinkFile;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * Full-screen capture screen locked to portrait. It saves one JPEG with its longer side limited to
 * mSize and returns its path under "lorsanix_return".
 */
public class MCamera extends Activity implements SurfaceHolder.Callback, SensorEventListener {

    SurfaceView surfaceView;
    SurfaceHolder surfaceHolder;
    Camera camera;
    /**
     * True only while a preview runs. The shutter tap checks and clears it, so a second tap during
     * processing is ignored. surfaceChanged, surfaceDestroyed and cancel set it alongside
     * start/stopPreview.
     */
    boolean isPreviewing = false;
    /**
     * One path per activity instance, so every retake overwrites the same file.
     */
    String filepath = "";
    /**
     * Pixel limit for the longer side of the saved image, and the reference for picking preview
     * and picture sizes; it is positive once onCreate has run.
     */
    int mSize = 0;
    private SensorManager mSensorManager;
    private Sensor accelerometer;
    private Sensor magnetometer;
    private Sensor mSensorOrientation;
    private float[] mGravity = null;
    private float[] mGeomagnetic = null;
    private float R[] = new float[9];
    private float I[] = new float[9];

    /**
     * Values kept in previousOrientation; onSensorChanged only ever assigns PORTRAIT,
     * LANDSCAPE_LEFT and LANDSCAPE_RIGHT.
     */
    public static final int LYING = 0;
    public static final int PORTRAIT = 2;
    public static final int LANDSCAPE_LEFT = 3;
    public static final int LANDSCAPE_RIGHT = 1;

    //for Sensor
    int previousOrientation = -1;
    /**
     * Clockwise rotation applied to the saved image: 90 when upright, 180 or 0 for the two
     * landscape tilts, and 0 until the first matching orientation event.
     */
    int mDegrees = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFormat(PixelFormat.UNKNOWN);
        // The portrait lock is why surfaceCreated turns the preview by a fixed 90 degrees.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        /* 카메라 동작에 대한 Event를 감지하기 위한 Listener 선언 */

        mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        accelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        magnetometer = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        mSensorOrientation = mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);

        Bundle extra = getIntent().getExtras();
        mSize = extra.getInt("size");
        // getInt yields 0 when the key is absent, so a missing or non-positive size falls back to
        // 1000.
        if(mSize <= 0) {
            mSize = 1000;
        }

        // Computed once, so the timestamp in the name is fixed for this instance and retakes reuse
        // it.
        filepath = addImgPath(); //preview 저장하고 난후 지우기 위해서 일단 imgpath()에 저장

        // FrameLayout stacks children in the order added: preview surface at the bottom, then the
        // shutter, the full-screen result image and the button bar. While the image is visible it
        // hides the preview.
        FrameLayout windows = new FrameLayout(this);
        FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT);
        windows.setLayoutParams(param);

        surfaceView = new SurfaceView(this);
        RelativeLayout.LayoutParams svParam = new RelativeLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        svParam.addRule(RelativeLayout.CENTER_IN_PARENT);
        surfaceView.setLayoutParams(svParam);

        windows.addView(surfaceView);
        // Custom-drawn shutter button, 200x200 pixels at the bottom centre; its drawing code
        // assumes exactly that size.
        final Circle btn = new Circle(this);
        FrameLayout.LayoutParams btn_lay = new FrameLayout.LayoutParams(200,200);
        btn_lay.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        btn_lay.setMargins(20,20,20,20);
        btn.setLayoutParams(btn_lay);
        windows.addView(btn);


        // Black full-screen result view, hidden until a capture finishes; FIT_CENTER shows the
        // whole saved image.
        final ImageView img = new ImageView(this);
        LinearLayout.LayoutParams img_lay = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
        img.setLayoutParams(img_lay);
        img.setBackgroundColor(Color.BLACK);
        img.setScaleType(ImageView.ScaleType.FIT_CENTER);
        windows.addView(img);
        img.setVisibility(View.GONE);


        // Confirm/cancel bar; each button has width 0 and weight 1, so they split the width
        // equally.
        final LinearLayout ll = new LinearLayout(this);
        LinearLayout.LayoutParams btn_ll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        ll.setLayoutParams(btn_ll);
        ll.setGravity(Gravity.NO_GRAVITY);

        Button confirmButton = new Button(this);
        LinearLayout.LayoutParams btn_del = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT,1.0f);
        confirmButton.setLayoutParams(btn_del);
        confirmButton.setText("확인");
        ll.addView(confirmButton);

        Button cancelButton = new Button(this);
        LinearLayout.LayoutParams btn_can = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT,1.0f);
        cancelButton.setLayoutParams(btn_can);
        cancelButton.setText("취소");
        ll.addView(cancelButton);

        windows.addView(ll);
        ll.setVisibility(View.GONE); // GONE

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No preview means the camera is not ready or a capture is still in progress.
                // Clearing the flag before takePicture blocks repeat taps until cancel restarts
                // the preview.
                if (!isPreviewing) {
                    return;
                }
                isPreviewing = false;
                // The raw-data callback is empty; only the JPEG callback does work. The camera
                // stops its preview after taking a picture, which is why cancel calls
                // startPreview.
                camera.takePicture(null, new Camera.PictureCallback() {
                    @Override
                    public void onPictureTaken(byte[] data, Camera camera) {

                    }
                }, new Camera.PictureCallback() {
                    @Override

                    public void onPictureTaken(byte[] data, Camera camera) {
                        getRotationAngle(MCamera.this, 0);

                        // The JPEG bytes are decoded and re-encoded at quality 100 into filepath.
                        // resizeImageEx then reads that file back and overwrites it with the
                        // resized, rotated version. The first bitmap is recycled before that
                        // second decode.
                        Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
                        FileOutputStream fos = null;
                        try {
                            fos = new FileOutputStream(filepath);
                            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                            bmp.recycle();

                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                        // The rotation comes from the sensor-derived mDegrees, not from the
                        // display rotation.
                        resizeImageEx(filepath, mSize, mDegrees);

                        // Switches to review mode: the bar and image are shown, and the shutter
                        // stays hidden until cancel.
                        ll.setVisibility(View.VISIBLE);
                        img.setVisibility(View.VISIBLE);
                        btn.setVisibility(View.GONE);

                        // After 100 ms the rewritten file is decoded on this thread's looper and
                        // shown; any exception is only printed.
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                try {

                                    Bitmap bm = BitmapFactory.decodeFile(filepath);
                                    img.setImageBitmap(bm);
                                    img.invalidate();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }, 100);

                    }
                });
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The file is left in place for the caller to read.
                Intent intent = new Intent();
                intent.putExtra("lorsanix_return", filepath);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Restarts the preview stopped by takePicture and returns to shooting mode; the
                // old file stays until the next capture overwrites it.
                camera.startPreview();
                isPreviewing = true;
                img.setImageBitmap(null);
                ll.setVisibility(View.GONE);
                img.setVisibility(View.GONE);
                btn.setVisibility(View.VISIBLE);
            }
        });

        // The holder callbacks below own the camera's lifetime. The push-buffers type matters only
        // on old platform versions; newer ones ignore it.
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        setContentView(windows);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregisters all three sensors, so mDegrees keeps its last value while paused.
        mSensorManager.unregisterListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Accelerometer and magnetometer use the UI rate and the orientation sensor uses the
        // normal rate; registering here pairs with the removal in onPause.
        mSensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);
        mSensorManager.registerListener(this, magnetometer, SensorManager.SENSOR_DELAY_UI);
        mSensorManager.registerListener(this, mSensorOrientation, SensorManager.SENSOR_DELAY_NORMAL);
    }

    /**
     * Maps display rotation 0/90/180/270 to 90/0/270/180, then lets the configuration orientation
     * replace that value. An undefined configuration gives 0 and a portrait configuration gives
     * 90, whatever the rotation.
     */
    public static int getRotationAngle(Activity activity, int cameraID) {

        Camera.CameraInfo post_BackCameraSetting = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraID, post_BackCameraSetting);

        // current device rotation
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();

        int degrees = 0;

        switch (rotation) {
            case Surface.ROTATION_0: degrees = 90; break;
            case Surface.ROTATION_90: degrees = 0; break;
            case Surface.ROTATION_180: degrees = 270; break;
            case Surface.ROTATION_270: degrees = 180; break;
        }

        // 그 밖의 방향은 디스플레이 회전에서 구한 각도를 그대로 사용
        Configuration config = activity.getResources().getConfiguration();
        switch (config.orientation) {
            case Configuration.ORIENTATION_UNDEFINED:
                degrees = 0;
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                degrees = 90;
                break;
            case ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE:
                degrees = 180;
                break;
            case ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT:
                degrees = 270;
                break;
        }

        return degrees;
    }


    /**
     * Hands filepath to CMinkFile.deletePaths, even when nothing was captured, before the default
     * back handling finishes the activity without setting a result.
     */
    public void onBackPressed() {
        CMinkFile.deletePaths(filepath);
        super.onBackPressed();
    }


    /**
     * Opens the default camera each time the surface appears, turns the preview 90 degrees for the
     * portrait window, applies preview and picture sizes chosen against mSize and mutes the
     * shutter. The preview itself starts only in surfaceChanged.
     */
    public void surfaceCreated(SurfaceHolder holder) {
        camera = Camera.open();

        camera.setDisplayOrientation(90);

        Camera.Parameters parameters = camera.getParameters();

        Camera.Size cameraSize = getOptimalPictureSize(parameters.getSupportedPreviewSizes(), mSize);
        parameters.setPreviewSize(cameraSize.width, cameraSize.height);

        cameraSize = getOptimalPictureSize(parameters.getSupportedPictureSizes(), mSize);
        parameters.setPictureSize(cameraSize.width, cameraSize.height);

        camera.setParameters(parameters);
        camera.enableShutterSound(false); //셔터음 없애기

    }

    /**
     * The preview display must be set before startPreview, so any running preview is stopped
     * first. On IOException the preview stays off and isPreviewing stays false, so the shutter
     * ignores taps.
     */
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (isPreviewing) {
            // preview 중이면 중지한다
            camera.stopPreview();
            isPreviewing = false;
        }
        if (camera != null) {
            try {
                camera.setPreviewDisplay(holder);
                camera.startPreview();
                isPreviewing = true;
            } catch (IOException e) {

                e.printStackTrace();
            }
        }
    }

    /**
     * Stops and releases the camera whenever the surface goes away, and surfaceCreated opens it
     * again. The null lets surfaceChanged skip a released camera.
     */
    public void surfaceDestroyed(SurfaceHolder holder) {
        camera.stopPreview(); // preview를 종료한다.
        camera.release(); // preview를 위해 할당된 리소스를 해제한다.
        camera = null;
        isPreviewing = false;
    }

    /**
     * Builds <external app files dir>/LorsaNix/<timestamp>.jpg, creating the folder and a .nomedia
     * marker when they are missing. ret is true only if mkdirs ran and succeeded, and it is only
     * logged.
     */
    private String addImgPath() {

        // 외부 저장소의 앱 전용 폴더 사용
        String path = getExternalFilesDir(null).getAbsolutePath() + "/LorsaNix/";
        File mviapsDir = new File(path);
        boolean ret = false;
        if(!mviapsDir.exists()) {
            ret = mviapsDir.mkdirs();           // 폴더가 없으면 생성 후 전달 받음
        }

        // 폴더에 .nomedia 파일 생성
        try{
            String noMediaPath = path + "/.nomedia";

            final File noMediaFile = new File(noMediaPath);

            // Only the marker's presence matters, since it tells media scanners to skip the
            // folder. A write failure is logged and the path is still returned.
            if(!noMediaFile.exists()) {
                FileOutputStream nomediafos = new FileOutputStream(noMediaFile);
                nomediafos.write("test string".getBytes());
                nomediafos.close();
            }
        } catch(Exception nomediaerr){
            CMinkLogMan.WriteE(-9090, ".nomedia error :: " + nomediaerr.getMessage());
        }

        CMinkLogMan.WriteT("make folder : " + path + "    " + ret);
        String imgPath = path + createName(System.currentTimeMillis()) + ".jpg";
        CMinkLogMan.WriteT("make fullPath : " + imgPath);
        return imgPath;
    }

    private String createName(long dateTaken) {
        // Gives a 14-digit name down to the second.
        return DateFormat.format("yyyyMMddkkmmss", dateTaken).toString();
    }

    /**
     * Walks the list in order. While the running difference (longer side minus refer) is negative,
     * each entry replaces the match; once some entry reaches refer, only later entries with a
     * smaller non-negative difference replace it. The result is the smallest entry not below
     * refer, or the last entry when none reach it. Example: longer sides 640, 1280, 1920, 1024
     * with refer 1000 give -360, then 280, then 920 (rejected), then 24 (chosen). sizes must be
     * non-empty, because get(0) throws otherwise.
     */
    private Camera.Size getOptimalPictureSize(List<Camera.Size> sizes, int refer) {
        Camera.Size best = sizes.get(0);
        Camera.Size match = sizes.get(0);
        int size = -1;

        for (Camera.Size candidate : sizes) {
            // size < 0 means no entry has reached refer yet, not only that this is the first pass.
            if (size < 0) {
                size = candidate.width > candidate.height ? candidate.width : candidate.height;
                size -= refer;

                match = candidate;
            } else {
                int newsize = candidate.width > candidate.height ? candidate.width : candidate.height;
                newsize -= refer;

                if (newsize >= 0 && newsize < size) {
                    size = newsize;
                    match = candidate;
                }
            }
        }

        return match;
    }

    /**
     * Rewrites path so the longer side is at most idx, rotated by angle. Pass one reads only the
     * bounds; pass two decodes with sample size floor(longer side / idx). A result still larger
     * than idx is scaled so its longer side is exactly idx. Example: 3000x2000 with idx 1000 gives
     * scale 3, which the decoder rounds down to 2 for 1500x1000; scaling then yields 1000 wide and
     * 1000 - (int)333.3 = 667 high. idx 0 means no limit.
     */
    private void resizeImageEx(String path, int idx, int angle) {
        int scale;
        int nWidth, nHeight;
        Bitmap resize = null;
        Bitmap bitmap = null;

        try
        {
            Uri.fromFile(new File(path)).getPath();

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;

            BitmapFactory.decodeFile(path, options);
            nWidth = options.outWidth;
            nHeight = options.outHeight;

            if(idx == 0 || (idx >= nWidth && idx >= nHeight))
                scale = 1;
            else
                scale = Math.max(nWidth, nHeight) / idx;

            options.inJustDecodeBounds = false;
            options.inSampleSize = scale;
            options.inPurgeable = true;
            Log.d("MinkTrace", "scale : " + scale);

            File imgFile = new  File(path);
            Log.d("MinkTrace", "exists : " + imgFile.exists());
            // A missing or undecodable file makes it return early, leaving the file as the capture
            // wrote it.
            if (!imgFile.exists())
                return;


            bitmap = BitmapFactory.decodeFile(path, options);


            if(bitmap == null)
                return;

            // outWidth and outHeight now hold the sampled size, which decides whether a final
            // scale is still needed.
            nWidth = options.outWidth;
            nHeight = options.outHeight;

            if((idx != 0) && (idx < nWidth || idx < nHeight)) {
                int newWidth, newHeight;
                if(nWidth >= nHeight) {
                    newWidth = idx;
                    newHeight = nHeight - (int)(nHeight * (1.0 - (idx * 1.0 / nWidth)));
                }
                else {
                    newHeight = idx;
                    newWidth = nWidth - (int)(nWidth * (1.0 - (newHeight * 1.0 / nHeight)));
                }

                resize = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
                if(resize == null)
                    return;
            }
            else {
                resize = bitmap;
            }

            // Only quarter turns are applied; any other angle, including mDegrees 0, keeps the
            // orientation as decoded.
            if (90 == angle || 180 == angle || 270 == angle) {
                resize = rotate(resize, angle);
            }

            // The result overwrites the same path; any exception along the way is only logged.
            FileOutputStream fos = new FileOutputStream(path);
            resize.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            resize.recycle();
            return;
        } catch ( Exception e ) {
            Log.e("MinkError", "resizeImageEx Error : " + e.getMessage());
        }
    }

    /**
     * Returns the bitmap rotated clockwise by degrees, so 90 and 270 swap width and height. The
     * input is recycled when a new bitmap is made, so callers must use only the return value. On
     * null input, 0 degrees or OutOfMemoryError, the input comes back unchanged.
     */
    public Bitmap rotate(Bitmap bitmap, int degrees) {
        if (degrees != 0 && bitmap != null) {
            Matrix m = new Matrix();
            m.setRotate(degrees);
            try {
                Bitmap converted = Bitmap.createBitmap(bitmap, 0, 0,
                        bitmap.getWidth(), bitmap.getHeight(), m, true);
                if (bitmap != converted) {
                    bitmap.recycle();
                    bitmap = converted;
                }
            } catch (OutOfMemoryError ex) {
                // 메모리가 부족하여 회전을 시키지 못할 경우 그냥 원본을 반환합니다.
            }
        }
        return bitmap;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {

        // Only the orientation sensor changes mDegrees. Accelerometer and magnetometer events are
        // received but ignored.
        if (event.sensor.getType() == Sensor.TYPE_ORIENTATION) {

            float y = event.values[1];   // -90도 : 180도 회전(아래로 내린상태(역순))   /   90도 : 정상(위로 올린상태)
            float z = event.values[2];   // -180 ~ 0, 0 ~ 180도
            // Roll (z) within 25 degrees either side counts as upright unless pitch (y) is below
            // -160, and this is tested first. Otherwise, roll past -25 or +25 with pitch at least
            // -20 selects a landscape value. Example: z 40, y -10 gives LANDSCAPE_LEFT and
            // mDegrees 0. Readings matching no branch keep the previous mDegrees.
            if((z <= 25 && z >= -25) && (y >= -160)) {   // z : 0 : 주목
                // The previousOrientation check only skips reassigning the same values.
                if(previousOrientation != PORTRAIT){
                    previousOrientation = PORTRAIT;
                    mDegrees = 90;
                }
            }
            else if((z < -25) && (y >= -20)) {
                if(previousOrientation != LANDSCAPE_RIGHT){
                    previousOrientation = LANDSCAPE_RIGHT;
                    mDegrees = 180;
                }
            }
            else if((z > 25) && (y >= -20)) {
                if(previousOrientation != LANDSCAPE_LEFT){
                    previousOrientation = LANDSCAPE_LEFT;
                    mDegrees = 0;
                }
            }
        }

    }

    /**
     * Maps EXIF orientation codes 6, 3 and 8 to clockwise degrees 90, 180 and 270; every other
     * code gives 0.
     */
    public int exifOrientationToDegrees(int exifOrientation)

    {

        if(exifOrientation == 6) { //90 Rotate clock-wise.

            return 90;

        }

        else if(exifOrientation == 3) { //180 Rotate clock-wise.

            return 180;

        }

        else if(exifOrientation == 8) { //270 Rotate clock-wise

            return 270;

        }

        {

            return 0;

        }

    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * Round shutter button drawn entirely in onDraw; clicks come from the listener set in
     * onCreate.
     */
    public class Circle extends View {

        private float mRadius; //반지름
        private Paint mCircleYellow;
        private Paint mCircleGray;
        private RectF mArcBounds = new RectF();

        /**
         * The constructor used by onCreate. It skips initPaints, and the paints are built in
         * onDraw anyway.
         */
        public Circle(Context context) {
            super(context);
        }

        public Circle(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
            initPaints();
        }

        public Circle(Context context, AttributeSet attrs) {
            this(context, attrs, 0);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            mRadius = Math.min(w,h) / 2.0f;
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Forces a square of the smaller requested side, which is 200x200 with the layout
            // params from onCreate.
            super.onMeasure(widthMeasureSpec,heightMeasureSpec);
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = MeasureSpec.getSize(heightMeasureSpec);
            int size   = Math.min(width, height);
            setMeasuredDimension(size,size);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            final Float strokeWidth = 46f;
            // Paints are rebuilt on every draw. The later setStyle and setColor calls turn this
            // paint into an orange stroke 15 dp wide with square caps.
            mCircleYellow = new Paint(Paint.ANTI_ALIAS_FLAG);
            mCircleYellow.setStyle(Paint.Style.FILL);
            mCircleYellow.setColor(Color.YELLOW);

            mCircleYellow.setStyle(Paint.Style.STROKE);
            mCircleYellow.setStrokeWidth((float) 15 *
                    getResources().getDisplayMetrics().density);
            mCircleYellow.setStrokeCap(Paint.Cap.SQUARE);
            mCircleYellow.setColor(Color.parseColor("#F9A61A"));

            mCircleGray = new Paint(Paint.ANTI_ALIAS_FLAG);
            mCircleGray.setStyle(Paint.Style.FILL);
            mCircleGray.setColor(Color.WHITE);
            mCircleGray.setStrokeWidth((float) 10 *
                    getResources().getDisplayMetrics().density);

            // Geometry is in fixed pixels for a 200-pixel view: a white disc of radius 100 at
            // (100,100), then an orange ring of radius 50 whose stroke straddles that radius.
            mRadius = 50;
            canvas.drawCircle(100, 100, 100, mCircleGray);
            canvas.drawCircle(100,100, mRadius, mCircleYellow);
        }

        private void initPaints() {

        }
    }
}
