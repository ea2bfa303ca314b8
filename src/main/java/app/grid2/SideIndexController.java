/*
 * Keeps a vertical index strip and a centered key bubble beside a list, built from strings grouped
 * into runs that share a first-character key. addToGroup creates and places both views, setItems
 * fills the strip with labels sized to its current height, and updateLayout moves them and
 * rebuilds labels when the height changes. Touches on the strip, or scrolls fed through
 * handleTouch, map the vertical position to a section, move the list to that section's first index
 * and show its key in the bubble. The strip shows while the list is touch-scrolled and fades when
 * scrolling stops or the finger lifts.
 */
package app.grid2;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.AbsoluteLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calralix.core.jcore.MyBuilderCoreView;

import app.geom.Point2;

import java.util.ArrayList;
import java.util.Vector;

public class SideIndexController {
		private LinearLayout indexLayout; // 수직 시크볼 뷰
		private TextView bubbleView;
		/** 인덱스 영역 스크롤 감지 **/
		private GestureDetector gestureDetector; 
		/**
		 * Static, so all instances share the last touch point; resetTouch sets x to -1, which
		 * makes ScrollListener ignore scrolls until the strip is touched again.
		 */
		private static float touchX; 
		private static float touchY; 
		AlphaAnimation fadeAnimation;
		
		/**
		 * Entries are {key, first index, last index} from groupSections; while empty, the touch
		 * paths return early.
		 */
		private ArrayList sections = new ArrayList(); 
		private int sectionCount;
        LoadMoreListView listView;
		private int viewHeight; 
		Activity activity;

        /**
         * Keeps items for later rebuilds. It reads the strip's current height, which is 0 before
         * layout and yields a single label; updateLayout reruns it once the height is known.
         */
        public void setItems(Vector items) {
            if (items == null || items.size() == 0) {
                return;
            }
            
            this.sourceItems = items;
    		
    		viewHeight = indexLayout.getHeight();
    		indexLayout.removeAllViews();
    		
    		sections = groupSections(items);
    		sectionCount = sections.size(); 
    		// Allows about one label per 20 pixels: the divisor halves until it fits or reaches 1,
    		// and the loop steps by the integer ratio. For 26 sections in 300 pixels the limit is
    		// 15, the divisor 13 and the step 2, so sections 1, 3 up to 25 get labels, each
    		// weighted 1 to share the height.
    		int maxSections = (int) Math.floor(indexLayout.getHeight() / 20);
    		int divisor = sectionCount;
    		while(divisor > maxSections && divisor > 1) {
    			divisor = divisor / 2;
    		}
    		
    		double v = sectionCount / divisor;
    		for(double i = 1; i<= sectionCount; i = i + v) {
    			int ai = (int) i;
    			Object[] section = (Object[])sections.get(ai-1); 
    			String sectionName = section[0].toString();	

    			TextView txt = new TextView(activity); 
    			txt.setText(sectionName);
    			txt.setGravity(Gravity.CENTER); 
    			txt.setIncludeFontPadding(false); 
    			txt.setPadding(0,0,0,0); 
    			ViewGroup.MarginLayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT,1); 
    			lp.setMargins(0,0,0,0);
    			txt.setLayoutParams(lp); 
                                txt.setContentDescription("listSideView");
    			indexLayout.addView(txt); 
    		}

        }

		/**
		 * Places the strip at the right edge of client and the bubble at its center, both shifted
		 * back by distance; with client 400 wide and an 80-pixel bubble, the bubble's left is 160.
		 */
		public void updateLayout(ViewGroup parent, Rect client, Point2 distance) {
			if (parent == null) {
				return;
			}
			parent.updateViewLayout(indexLayout,
				new AbsoluteLayout.LayoutParams(sideWidth,
												client.height(),
												client.right - sideWidth - distance.posX,
												client.top - distance.posY));
			parent.updateViewLayout(bubbleView,
				new AbsoluteLayout.LayoutParams(bubbleSize,
												bubbleSize,
												client.left + (client.width() - bubbleSize) / 2 - distance.posX,
												client.top + (client.height() - bubbleSize) / 2 - distance.posY));
			// Labels depend on the layout height, so a height change rebuilds them from the kept
			// items once the new layout applies.
			if (indexLayout.getHeight() != client.height()) {
				indexLayout.post(new Runnable() { public void run() { setItems(sourceItems); } });
			}
		}

        /**
         * A first character at or above U+AC00 is offset and divided by 21 * 28 to pick an entry
         * of cho; indexes outside the table give *. Then an ASCII letter replaces * with itself,
         * so 'A', which gives a negative index, keys as A. An empty string throws from charAt.
         */
        public static String toSectionKey(String nam) {
            boolean nonAlphabetic = false;
            final String cho[] = new String[]{"\u3131", "\u3131", "\u3134", "\u3137", "\u3137", "\u3139", "\u3141", "\u3142", "\u3142", "\u3145", "\u3145", "\u3147", "\u3148", "\u3148", "\u314A", "\u314B", "\u314C", "\u314D", "\u314E", "*"};
            int unicode = nam.charAt(0) - 0xAC00;
            int chosung = unicode / (21 * 28);
            String firstCharStr = chosung >= 0 && chosung < cho.length ? cho[chosung] : "*";
            if (firstCharStr.equals("*")) {
                char c = nam.charAt(0);
				if (('a' <= c && c <= 'z') || ('A' <= c && c <= 'Z')) {
                    firstCharStr = c + "";
                }
                nonAlphabetic = true;
            }
            if (nonAlphabetic) {
                return firstCharStr;
            }
            return "" + firstCharStr;
        }

		/**
		 * Replaces the background with a rectangle of the given fill, a 3-pixel stroke and the
		 * same radius on all corners, passed as eight x and y values.
		 */
		public static void styleBackground(View view, int bgColor, int stroke, int radius) {
			GradientDrawable gd = new GradientDrawable();
			gd.setShape(GradientDrawable.RECTANGLE);
			gd.setCornerRadii(new float[] {radius,radius,radius,radius,radius,radius,radius,radius});
			gd.setColor(bgColor); gd.setStroke(3, stroke);
			view.setBackgroundDrawable(gd);
		}

        /**
         * 수직 인덱스 그룹화.
         *
         * @param list 인덱스를 매길 문자열 Vector
         * @return 섹션마다 {키, 시작 위치, 끝 위치} 배열의 목록
         */
        private ArrayList groupSections(Vector list) {
            // Emits the previous run each time the key changes; the first emission belongs to the
            // empty start key and is removed. For Apple, Avocado, Banana: i=0 adds {"", -1, -1}
            // and sets que to 1; i=2 adds {A, 0, 1} and sets que to 3; the loop end adds {B, 2,
            // 2}. Keys come from upper-cased text, so case does not split runs.
            ArrayList sections = new ArrayList();
            String preChar = "";
            int que = 0;
            for (int i = 0; i < list.size(); i++) {
                String user = (String) list.elementAt(i); 
                String c = toSectionKey(user.toUpperCase()); 
                if (!c.equals(preChar)) {
                    que--;
                    sections.add(new Object[]{preChar, que, i - 1});
                    que = i + 1;
                    preChar = c;
                }
            }
            sections.add(new Object[]{preChar, que - 1, list.size() - 1});
            if (sections.size() > 0) {
                sections.remove(0);
            }
            return sections;
        }

        /**
         * The strip is twice, and the bubble four times, the display ascent of cell (0,0)'s font
         * in the source grid; the bubble text size, twice the strip width, equals the bubble size.
         */
        public SideIndexController(Activity activity, LoadMoreListView parent) {
            this.activity = activity;
            listView = parent;
            int nTextHeight = MyBuilderCoreView.toDisplay(parent.gridView.sourceGrid.getCell(0, 0).getFont().getAscent());
            sideWidth = 2 * nTextHeight;
            bubbleSize = 4 * nTextHeight;
            gestureDetector = new GestureDetector(activity, new ScrollListener()); 
            bubbleView = new TextView(activity); 
            bubbleView.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL); 
            bubbleView.setHeight(bubbleSize); 
            bubbleView.setWidth(bubbleSize); 
            bubbleView.setTypeface(null, Typeface.BOLD); 
            bubbleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 2 * sideWidth); 
            bubbleView.setBackgroundColor(0);
            bubbleView.setVisibility(View.INVISIBLE);
        }
        /**
         * Whatever message arrives, the handler hides the bubble on the activity's UI thread;
         * scrollToTouch queues one 500 ms after each jump.
         */
        int sideWidth = 0; int bubbleSize = 0; Handler hideHandler = new Handler() { public void handleMessage(Message msg) { activity.runOnUiThread(new Runnable() { public void run() { bubbleView.setVisibility(View.INVISIBLE); } }); } }; 
        Vector sourceItems;

        /**
         * Attaches a two-second fade from opaque to transparent that keeps its end state and sets
         * the strip GONE when it ends; touches and touch scrolls cancel it through fadeAnimation.
         */
        private void fadeOutIndex() {
            fadeAnimation = new AlphaAnimation(1, 0); 
            fadeAnimation.setDuration(2000); 
            fadeAnimation.setFillAfter(true); 
            fadeAnimation.setAnimationListener(new Animation.AnimationListener() { 
                public void onAnimationEnd(Animation animation) { 
                    indexLayout.setVisibility(View.GONE); 
                } 
                public void onAnimationRepeat(Animation animation) { } 
                public void onAnimationStart(Animation animation) { } 
            }); 
            indexLayout.setAnimation(fadeAnimation); 
        }

        /**
         * GestureDetector reports distance as previous minus current, so subtracting moves the
         * stored point with the finger. While touchX is -1 nothing moves; once the point goes
         * above or left of 0 it still moves but no jump is made.
         */
        class ScrollListener extends GestureDetector.SimpleOnGestureListener { 
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) { 
                if (touchX == -1) {
					return true;
				}
                touchX -= distanceX; touchY -= distanceY; 
                if (touchX < 0 || touchY < 0) {
					return true;
				}
				scrollToTouch(); 
                return true; 
            }
        }

        /**
         * A touch scroll cancels any fade and shows the strip if sections exist; the idle state
         * starts the fade-out.
         */
        public void onScrollStateChanged(AbsListView view, int scrollState) { 
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) { 
                if (fadeAnimation != null) {
					fadeAnimation.cancel();
				}
                if (sections.size() == 0) {
					return; 
				}
                indexLayout.setVisibility(View.VISIBLE); 
            } else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) { 
                fadeOutIndex(); 
            } 
        }

        /**
         * Every action but up cancels a fade and shows the strip, unless there are no sections, in
         * which case the event is consumed before the gesture detector sees it. Up starts the
         * fade. The gesture detector's result is then returned.
         */
        public boolean handleTouch(MotionEvent event) { 
            if (event.getAction() == MotionEvent.ACTION_DOWN) { 
                if (sections.size() == 0) {
					return true; 
				}
                indexLayout.setVisibility(View.VISIBLE); 
                if (fadeAnimation != null) {
					fadeAnimation.cancel();
				}
            } else if (event.getAction() == MotionEvent.ACTION_UP) { 
                fadeOutIndex(); 
            } else { 
                if (sections.size() == 0) {
					return true; 
				}
                indexLayout.setVisibility(View.VISIBLE); 
                if (fadeAnimation != null) {
					fadeAnimation.cancel(); 
				}
            } 
            if (gestureDetector.onTouchEvent(event)) {
				return true; 
			}
            return false;
        }

        public void resetTouch() { 
            touchX = -1; 
        }

        public void scrollToTouch() { 
            if (sections.size() == 0) {
				return; 
			}


            // Uses the height captured by setItems and the full section count, not the label
            // count, so every section is reachable: 300 pixels over 30 sections gives 10 each, and
            // touchY 125 selects section 12.
            double pxPerSection = (double) viewHeight / (double) sectionCount;

            int position = (int) (touchY / pxPerSection); 
            if (position < 0 || sections.size() <= position) { 
                return; 
            } 

            Object[] c = (Object[]) sections.get(position); 
            int offset = Integer.parseInt(c[1].toString()); 
            listView.setSelection(offset);
            bubbleView.setText(c[0].toString()); 

            bubbleView.setVisibility(View.VISIBLE); 
            hideHandler.sendEmptyMessageDelayed(0, 500); 
        }

        public void onPause() {
        }

        /**
         * Any touch on the strip stores the point and jumps at once, returning false so the event
         * is not marked consumed; styleBackground's rounded translucent gray replaces the green
         * fill.
         */
        public LinearLayout createIndexLayout() { 
            indexLayout = new LinearLayout(activity); 
            indexLayout.setOrientation(LinearLayout.VERTICAL); 
            LinearLayout.LayoutParams slp = new LinearLayout.LayoutParams(sideWidth, LinearLayout.LayoutParams.MATCH_PARENT);
            indexLayout.setLayoutParams(slp);
            indexLayout.setGravity(Gravity.CENTER_HORIZONTAL);
            indexLayout.setBackgroundColor(Color.GREEN);
            indexLayout.setContentDescription("sideIndex");


            indexLayout.removeAllViews();
            styleBackground(indexLayout, 0x55CBCBCB, 0x8C8C8C, sideWidth); indexLayout.setOnTouchListener(new View.OnTouchListener() { 
                    @Override public boolean onTouch(View v, MotionEvent event) { 
                        touchX = event.getX();
                        touchY = event.getY(); 
                        scrollToTouch(); 
                        return false; 
                    } 
                }); 
            bubbleView.setVisibility(View.VISIBLE); 
            return indexLayout;
        }

        /**
         * Creates a new strip and adds both views hidden at the positions updateLayout also
         * computes; removeFrom takes them out again.
         */
        public void addToGroup(ViewGroup parent, Rect client, Point2 distance) {
            if (parent == null) {
                return;
            }
            createIndexLayout();
            indexLayout.setVisibility(View.INVISIBLE);
            bubbleView.setVisibility(View.INVISIBLE);
            parent.addView(indexLayout,
                    new AbsoluteLayout.LayoutParams(sideWidth,
                    client.height(),
                    client.right - sideWidth - distance.posX,
                    client.top - distance.posY));
            parent.addView(bubbleView,
                    new AbsoluteLayout.LayoutParams(bubbleSize,
                    bubbleSize,
                    client.left + (client.width() - bubbleSize) / 2 - distance.posX,
                    client.top + (client.height() - bubbleSize) / 2 - distance.posY));
        }

        public void removeFrom(ViewGroup cont) {
            if (cont == null) {
                return;
            }
            cont.removeView(bubbleView);
            cont.removeView(indexLayout);
        }

        public void setVisible(boolean b) {
            indexLayout.setVisibility(b ? View.VISIBLE : View.INVISIBLE);
            bubbleView.setVisibility(b ? View.VISIBLE : View.INVISIBLE);
        }
    }
