/*
 * Supplies the fixed rows of a settings list to a ListView: each row is an Android string resource
 * ID, paired by index with an icon resource ID. IDs 0 and 1 are markers that getView turns into a
 * grey divider strip and a grey bottom padding block. Every other row is inflated from
 * item_setting and filled with its icon and title. The clear-cache row also shows the current
 * cache size, and the logout row has its content centred. Clicks passed to onClick are handed on
 * to the listener set through setOnClickListener.
 */
package com.solbevio.btcontrol.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.solbevio.btcontrol.R;
import com.solbevio.code.listener.OnChangedListener;
import com.solbevio.code.util.DataCleanManager;
import com.solbevio.code.util.ImageUtil;
import com.solbevio.code.util.LanguageUIUtil;
import com.solbevio.view.button.SwitchButton;
import com.solbevio.view.text.CustomTextView;

import java.util.ArrayList;
import java.util.List;

public class SettingAdapter extends BaseAdapter implements View.OnClickListener{
	
	private LayoutInflater mInflater;
	private Context mContext;
	
	private View.OnClickListener clickListener;
	
	/**
	 * Titles in display order. Each entry is a string resource ID or one of the 0 and 1 row
	 * markers.
	 */
	private List<Integer> settingName;
	/**
	 * Icons, matched to settingName by index, so both lists must stay the same length and in the
	 * same order.
	 */
	private List<Integer> settingDrawble;
	private OnChangedListener changedListener;
	
	/**
	 * Overwritten on every getView call for a normal row, so it only ever refers to the row built
	 * last.
	 */
	private ViewHolder viewHolder;
	
	
	public SettingAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
		mContext = context;
		// Both lists are filled here and never changed later, so getCount is fixed for the
		// adapter's lifetime.
		initList();
	}
	
	
	// 0 marks a divider row, 1 marks the bottom padding row
	private void initList(){
		
		// The order of the adds is the order on screen. Dividers split the menu into groups, and
		// the list ends with the padding marker.
		settingName = new ArrayList<>();
		settingName.add(0);
		settingName.add(R.string.settingAccount);
		settingName.add(R.string.device);
		settingName.add(R.string.settingUnit);
		settingName.add(R.string.settingWeightTip);
		settingName.add(0);
		settingName.add(R.string.settingFeedback);
		settingName.add(0);
		settingName.add(R.string.settingAgreement);
		settingName.add(R.string.settingAboutOkok);
		settingName.add(0);
		settingName.add(R.string.settingClear);
		settingName.add(R.string.settingGoogleFit);
		settingName.add(R.string.settingFitBit);
		settingName.add(0);
		settingName.add(R.string.loginOut);
		settingName.add(1);
		
		
		
		// The marker values are repeated at the same indexes as in settingName. Their icon entries
		// are never read, because getView returns before using settingDrawble for marker rows.
		settingDrawble = new ArrayList<>();
		settingDrawble.add(0);
		settingDrawble.add(R.mipmap.setting_accout);
		settingDrawble.add(R.mipmap.setting_device);
		settingDrawble.add(R.mipmap.setting_unit);
		settingDrawble.add(R.mipmap.setting_remind);
		settingDrawble.add(0);
		settingDrawble.add(R.mipmap.setting_feedback);
		settingDrawble.add(0);
		settingDrawble.add(R.mipmap.setting_protect);
		settingDrawble.add(R.mipmap.setting_aboutokok);
		settingDrawble.add(0);
		settingDrawble.add(R.mipmap.setting_clear);
		settingDrawble.add(R.mipmap.setting_google_fit);
		settingDrawble.add(R.mipmap.fitbit_lager_icon);
		settingDrawble.add(0);
		settingDrawble.add(R.mipmap.out_login_icon);
		settingDrawble.add(1);
		
	}
	
	@Override
	public int getCount() {
		return settingName == null ? 0 : settingName.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the boxed resource ID or marker at that position, not a view or a display
		// string.
		return settingName == null ? "" : settingName.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Rounds to the nearest pixel. For example, with density 2.0, 20 dp gives 20 * 2.0 + 0.5 =
	 * 40.5, which truncates to 40 px.
	 */
	public int dp2px(float dipValue) {
        final float scale = mContext.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// convertView is never reused: each call builds a new view. The marker test works because
		// Android resource IDs are large values, never 0 or 1.
		if (settingName.get(position) == 0) {
            convertView = new View(mContext);
            // AbsListView.LayoutParams takes pixels, so the divider is 40 px tall at any screen
            // density.
            convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 40));
            convertView.setBackgroundColor(Color.rgb(240, 240, 245));
        } else if (settingName.get(position) == 1) {
            convertView = new LinearLayout(mContext);
            convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            ((LinearLayout) convertView).setPadding(dp2px(20), dp2px(30), dp2px(36), dp2px(36));

            convertView.setBackgroundColor(Color.rgb(240, 240, 245));
        } else {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_setting, parent, false);
            viewHolder.headImage = (ImageView) convertView.findViewById(R.id.item_setting_head_image);
            viewHolder.arrow = (ImageView) convertView.findViewById(R.id.item_setting_arrow);
            viewHolder.headName = (CustomTextView) convertView.findViewById(R.id.item_setting_head_name);
            viewHolder.value = (CustomTextView) convertView.findViewById(R.id.item_setting_value);
            viewHolder.wifi = (SwitchButton) convertView.findViewById(R.id.item_setting_wifi);
            viewHolder.leftLl = (LinearLayout) convertView.findViewById(R.id.left_ll);
            viewHolder.rightLl = (RelativeLayout) convertView.findViewById(R.id.right_rl);

            // Right-to-left languages get a mirrored copy of the arrow image.
            if (LanguageUIUtil.getInstance(mContext).isArOrIw()) {
                viewHolder.arrow.setImageBitmap(ImageUtil.bitmapFlip(mContext, R.mipmap.to_details));
            }

            // the clear-cache row shows the current cache size
            if (settingName.get(position) == R.string.settingClear) {
                viewHolder.value.setVisibility(View.VISIBLE);
                // If reading the cache size fails, the error is printed and the value text keeps
                // whatever the layout gives it.
                try {
                    viewHolder.value.setText(DataCleanManager.getTotalCacheSize(mContext));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                viewHolder.value.setVisibility(View.INVISIBLE);
            }

            // The logout row hides the arrow and value side and centres the icon and title.
            if (settingName.get(position) == R.string.loginOut) {
                viewHolder.rightLl.setVisibility(View.GONE);
                viewHolder.leftLl.setGravity(Gravity.CENTER);
            } else {
                viewHolder.leftLl.setGravity(Gravity.CENTER_VERTICAL);
                viewHolder.rightLl.setVisibility(View.VISIBLE);

            }

            // The switch is hidden on every row.
            viewHolder.wifi.setVisibility(View.GONE);

            viewHolder.headImage.setImageResource(settingDrawble.get(position));
            viewHolder.headName.setText((int) settingName.get(position));
        }
		
		return convertView;
	}

	private class ViewHolder{
		
		ImageView headImage;
		ImageView arrow;
		CustomTextView headName;
		CustomTextView value;
		LinearLayout leftLl;
		RelativeLayout rightLl;
		SwitchButton wifi;
		
	}
	
	public void setOnChangedListener(OnChangedListener listener){
		changedListener = listener;
	}

	public void setOnClickListener(View.OnClickListener listener) {
		this.clickListener = listener;
	}

	@Override
	public void onClick(View v) {
		// Clicks are ignored when no listener has been set.
		if (clickListener != null) {
			clickListener.onClick(v);
		}
	}
}
