/*
 * Builds a custom action bar from the actionbar_home layout, which holds a home icon, an optional
 * divider and a title, and turns menu items into inflated text or image buttons. The init
 * overloads fill in defaults and pass down to two full versions. The initMenuItem overloads
 * resolve resource ids to drawables and add a default selector background, then pass down to one
 * text or one image builder. Every click handler forwards to the hosting Activity, and only when
 * that Activity implements OnActionBarClickListener.
 */
package com.syterio.cityexpress.utils;

import android.app.ActionBar;
import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syterio.cityexpress.R;
import com.syterio.cityexpress.util.AndroidUtils;

public class ActionBarUtil {
	/**
	 * The ImageView that receives the home icon in the first full init; the second full init puts
	 * its text drawable here instead.
	 */
	public static final int HOME_ID = R.id.actionbar_home;
	public static final int TEXTVIEW_ID = R.id.actionbar_title;

	/**
	 * The hosting Activity implements this to receive clicks. homeOnClick gets the first child of
	 * the home layout, and ItemOnClick gets the tapped text or image view.
	 */
	public interface OnActionBarClickListener {
		public void homeOnClick(View v);

		public void ItemOnClick(View v);
	}

	/**
	 * The title colour defaults to the platform white, resolved through the Activity's resources.
	 */
	public static ActionBar init(final Activity context, int home_icon,
			String title, boolean dividerIsVisiable) {
		return init(context, home_icon, title, context.getResources().getColor(
				android.R.color.white), dividerIsVisiable);
	}

	/**
	 * Turns the icon resource id into a Drawable and passes a null home background, so the home
	 * area ends up with no background.
	 */
	public static ActionBar init(final Activity context, int home_icon,
			String title, int titleColor, boolean dividerIsVisiable) {
		return init(context, context.getResources().getDrawable(home_icon),
				null, title, titleColor, dividerIsVisiable);
	}

	public static ActionBar init(final Activity context, Drawable home_icon,
			String title, int titleColor, boolean dividerIsVisiable) {
		return init(context, home_icon, null, title, titleColor,
				dividerIsVisiable);
	}

	/**
	 * Replaces the whole standard bar with the inflated custom view. getActionBar returns null
	 * when the Activity's theme has no action bar, and the next line would then throw.
	 */
	public static ActionBar init(final Activity context, Drawable home_icon,
			Drawable homebgDrawable, String title, int titleColor,
			boolean dividerIsVisiable) {
		ActionBar actionBar = context.getActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setDisplayUseLogoEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);

		// The built-in title is cleared and hidden so that only the custom view's title shows.
		actionBar.setTitle("");
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		// The custom view fills the bar in both directions and sits left and vertically centred.
		ActionBar.LayoutParams lp = new ActionBar.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,
				Gravity.LEFT | Gravity.CENTER_VERTICAL);
		View v = LayoutInflater.from(context).inflate(
				R.layout.actionbar_home, null);

		ImageView iv = (ImageView) v.findViewById(HOME_ID);
		iv.setImageDrawable(home_icon);
		// A visible divider leaves the icon unpadded. Without the divider the icon gets 5 pixels
		// of padding on each side, because setPadding takes raw pixels and not dp.
		if (dividerIsVisiable) {
			TextView tv = (TextView) v.findViewById(R.id.acitonbar_divider);
			tv.setVisibility(View.VISIBLE);
		} else {
			if (iv != null) {
				iv.setPadding(5, 5, 5, 5);
			}
		}
		TextView tv = (TextView) v.findViewById(R.id.actionbar_title);
		tv.setGravity(Gravity.CENTER);
		tv.setText(title);
		tv.setTextColor(titleColor);
		// setTextSize with a bare number uses scaled-pixel units, so this is 22sp.
		tv.setTextSize(22);
		actionBar.setCustomView(v, lp);
		// The cast only works while the title's parent in actionbar_home is a LinearLayout.
		// Margins are 20dp left and right and 5dp top and bottom, converted through
		// AndroidUtils.dpToPx.
		LinearLayout.LayoutParams ll_lp = (LinearLayout.LayoutParams) tv
				.getLayoutParams();
		ll_lp.setMargins(AndroidUtils.dpToPx(context, 20),
				AndroidUtils.dpToPx(context, 5), AndroidUtils.dpToPx(context, 20),
				AndroidUtils.dpToPx(context, 5));
		tv.setLayoutParams(ll_lp);

		View home_layout = v.findViewById(R.id.actionbar_home_layout);
		// Passing null removes any background, which is what the three shorter init overloads
		// cause.
		home_layout.setBackgroundDrawable(homebgDrawable);
		home_layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The listener receives child 0 of actionbar_home_layout rather than the clicked
				// layout, and nothing happens if the Activity does not implement the interface.
				if (context instanceof OnActionBarClickListener) {
					((OnActionBarClickListener) context).homeOnClick(((ViewGroup) v).getChildAt(0));
				}
			}
		});
		return actionBar;
	}

	/**
	 * Same bar as the full init above, except that the home_icon resource goes into the
	 * actionbar_icon view, which is made visible, and the text drawable goes into the HOME_ID
	 * view.
	 */
	public static ActionBar init(final Activity context, int home_icon, Drawable text,Drawable homebgDrawable, String title, int titleColor,
			boolean dividerIsVisiable) {
		ActionBar actionBar = context.getActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setDisplayUseLogoEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);

		actionBar.setTitle("");
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		ActionBar.LayoutParams lp = new ActionBar.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,
				Gravity.LEFT | Gravity.CENTER_VERTICAL);
		View v = LayoutInflater.from(context).inflate(
				R.layout.actionbar_home, null);

		ImageView ivs = (ImageView) v.findViewById(R.id.actionbar_icon);
		ivs.setVisibility(View.VISIBLE);
		Drawable icon=context.getResources().getDrawable(home_icon);
		ivs.setImageDrawable(icon);
		ImageView iv = (ImageView) v.findViewById(HOME_ID);
		iv.setImageDrawable(text);
		if (dividerIsVisiable) {
			TextView tv = (TextView) v.findViewById(R.id.acitonbar_divider);
			tv.setVisibility(View.VISIBLE);
		} else {
			if (iv != null) {
				iv.setPadding(5, 5, 5, 5);
			}
		}
		TextView tv = (TextView) v.findViewById(R.id.actionbar_title);
		tv.setGravity(Gravity.CENTER);
		tv.setText(title);
		tv.setTextColor(titleColor);
		tv.setTextSize(22);
		actionBar.setCustomView(v, lp);
		LinearLayout.LayoutParams ll_lp = (LinearLayout.LayoutParams) tv
				.getLayoutParams();
		ll_lp.setMargins(AndroidUtils.dpToPx(context, 20),
				AndroidUtils.dpToPx(context, 5), AndroidUtils.dpToPx(context, 20),
				AndroidUtils.dpToPx(context, 5));
		tv.setLayoutParams(ll_lp);

		View home_layout = v.findViewById(R.id.actionbar_home_layout);
		home_layout.setBackgroundDrawable(homebgDrawable);
		home_layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (context instanceof OnActionBarClickListener) {
					((OnActionBarClickListener) context).homeOnClick(((ViewGroup) v).getChildAt(0));
				}
			}
		});
		return actionBar;
	}
	/**
	 * Always looks up the fixed R.id.item1, so it only suits menus that contain that item.
	 * Menu.findItem returns null for a missing id, and setActionView would then throw.
	 */
	public static View initMenuItem(Menu menu, final Activity context,
			String content, boolean dividerIsVisiable) {
		MenuItem releaseItem = menu.findItem(R.id.item1);

		View v = LayoutInflater.from(context).inflate(
				R.layout.actionbar_option_text, null);
		TextView tv = ((TextView) v.findViewById(R.id.actionbar_right_btn_txt));
		tv.setText(content);
		tv.setVisibility(View.VISIBLE);
		// setActionView makes the inflated view stand in for the item's normal rendering in the
		// bar.
		releaseItem.setActionView(v);
		tv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (context instanceof OnActionBarClickListener) {
					((OnActionBarClickListener) context).ItemOnClick(v);
				}

			}
		});
		// INVISIBLE hides the divider but keeps its space, so the button width stays the same
		// whether or not the divider shows.
		if (!dividerIsVisiable) {
			((TextView) v.findViewById(R.id.actionbar_item_divider))
					.setVisibility(View.INVISIBLE);
		}
		return tv;
	}

	/**
	 * Works like the text version above but takes the menu item id and also gives the text the
	 * action bar item selector background.
	 */
	public static TextView initMenuItem(Menu menu, int id, final Activity context,
			String content, boolean dividerIsVisiable) {
		MenuItem releaseItem = menu.findItem(id);
		View v = LayoutInflater.from(context).inflate(
				R.layout.actionbar_option_text, null);
		TextView tv = ((TextView) v.findViewById(R.id.actionbar_right_btn_txt));
		// offset the view id by the menu item id so each item's text view is distinct
		tv.setId(2131493180+id);
		tv.setText(content);
		tv.setVisibility(View.VISIBLE);
		tv.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_selector_actionbar_item));
		releaseItem.setActionView(v);
		tv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (context instanceof OnActionBarClickListener) {
					((OnActionBarClickListener) context).ItemOnClick(v);
				}

			}
		});
		if (!dividerIsVisiable) {
			((TextView) v.findViewById(R.id.actionbar_item_divider))
					.setVisibility(View.INVISIBLE);
		}
		return tv;
	}

	/**
	 * Overload chain: resource id becomes a Drawable, then the default selector becomes the
	 * background, and the call ends in the full image builder below.
	 */
	public static ImageView initMenuItem(Menu menu, int item,
			final Activity context, int res, boolean dividerIsVisiable) {
		return initMenuItem(menu, item, context,
				context.getResources().getDrawable(res), dividerIsVisiable);
	}

	public static ImageView initMenuItem(Menu menu, int item,
			final Activity context, Drawable drawable, boolean dividerIsVisiable) {
		return initMenuItem(menu, item, context, drawable, context
				.getResources().getDrawable(R.drawable.bg_selector_actionbar_item), dividerIsVisiable);
	}

	public static ImageView initMenuItem(Menu menu, int item,
			final Activity context, int res, Drawable bgDrawable,boolean dividerIsVisiable) {
		return initMenuItem(menu, item, context, context.getResources()
				.getDrawable(res), bgDrawable, dividerIsVisiable);
	}

	/**
	 * Image counterpart of the text builder. The ImageView comes from actionbar_option_thums, and
	 * the item divider is looked up in that same inflated view.
	 */
	public static ImageView initMenuItem(Menu menu, int item,
			final Activity context, Drawable res, Drawable bgDrawable,
			boolean dividerIsVisiable) {
		MenuItem releaseItem = menu.findItem(item);
		View v = LayoutInflater.from(context).inflate(
				R.layout.actionbar_option_thums, null);
		ImageView iv = ((ImageView) v.findViewById(R.id.actionbar_right_btn));

		iv.setImageDrawable(res);
		iv.setBackgroundDrawable(bgDrawable);
		
		iv.setVisibility(View.VISIBLE);
		iv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (context instanceof OnActionBarClickListener) {
					((OnActionBarClickListener) context).ItemOnClick(v);
				}

			}
		});
		releaseItem.setActionView(v);
		if (!dividerIsVisiable) {
			((TextView) v.findViewById(R.id.actionbar_item_divider))
					.setVisibility(View.INVISIBLE);
		}
		return iv;
	}

	/**
	 * Both ints are read as drawable resources, the first as the icon and the second as the button
	 * background.
	 */
	public static ImageView initMenuItem(Menu menu, int item1, Activity context,
			int iconMsg2, int titleBarBg2, boolean dividerIsVisiable) {
		return initMenuItem(menu, item1, context, context.getResources().getDrawable(iconMsg2), context.getResources().getDrawable(titleBarBg2), dividerIsVisiable);
	}
}
