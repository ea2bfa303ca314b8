/*
 * Stand-in for androidx.drawerlayout.widget.DrawerLayout (AndroidX library, not served by Maven
 * Central): the first child is the content; every other child is a drawer, hidden until
 * openDrawer shows it over the content.
 */
package androidx.drawerlayout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class DrawerLayout extends FrameLayout
{
	public DrawerLayout(Context context) { super(context); }
	public DrawerLayout(Context context, AttributeSet attrs) { super(context, attrs); }
	public DrawerLayout(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); }

	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();
		for (int i = 1; i < getChildCount(); i++)
			getChildAt(i).setVisibility(GONE);
	}

	public void openDrawer(View drawerView)
	{
		drawerView.setVisibility(VISIBLE);
		drawerView.bringToFront();
	}

	public void closeDrawer(View drawerView)
	{
		drawerView.setVisibility(GONE);
	}

	public boolean isDrawerOpen(View drawerView)
	{
		return drawerView.getVisibility() == VISIBLE;
	}
}
