/*
 * Adds a full-screen, half-transparent horizontal layer to the activity's content frame and shows
 * or hides it as a left-side drawer. The constructor looks up android.R.id.content, so the content
 * view must already be set. setLeftBehindContentView fills the layer with one inflated layout,
 * while openLeftSide and toggleLeftDrawer only change visibility. The layer starts out GONE.
 */
package cn.fendelia.mobile.test;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * 左侧抽屉菜单。抽屉层盖在Activity内容之上（加入android.R.id.content），所以抽屉里的
 * 控件也能用Activity自己的findViewById找到。打开时显示，关闭时隐藏；抽屉层里没有被
 * 子View接住的点击（如菜单右侧的半透明区域）会关闭抽屉。须在setContentView之后创建。
 */
public class SimpleSideDrawer {

	private Activity activity;
	// 抽屉层：横向LinearLayout，菜单布局是它的第一个子View
	private LinearLayout behindLayer;

	public SimpleSideDrawer(Activity activity) {
		this.activity = activity;
		behindLayer = new LinearLayout(activity);
		behindLayer.setOrientation(LinearLayout.HORIZONTAL);
		// Alpha 128 out of 255 gives roughly half-opaque black behind the menu.
		behindLayer.setBackgroundColor(Color.argb(128, 0, 0, 0));
		behindLayer.setVisibility(View.GONE);
		// The layer can only be clicked while visible, so a click that no child handles toggles it
		// closed.
		behindLayer.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				toggleLeftDrawer();
			}
		});
		FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
		content.addView(behindLayer, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/**
	 * 载入抽屉菜单布局，返回载入的View
	 */
	public View setLeftBehindContentView(int layoutId) {
		// Clearing first keeps the new menu as the layer's only child, the first child as the
		// field comment expects.
		behindLayer.removeAllViews();
		View behind = activity.getLayoutInflater().inflate(layoutId, behindLayer, false);
		behindLayer.addView(behind);
		return behind;
	}

	public void openLeftSide() {
		behindLayer.setVisibility(View.VISIBLE);
	}

	public void toggleLeftDrawer() {
		behindLayer.setVisibility(behindLayer.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
	}
}
