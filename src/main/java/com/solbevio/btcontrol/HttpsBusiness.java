package com.solbevio.btcontrol;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import com.solbevio.code.business.ApiImpl;
import com.solbevio.code.db.RoleDataDBUtil;
import com.solbevio.code.engine.DataEngine;
import com.solbevio.code.util.StandardUtil;
import com.solbevio.mode.RoleInfo;
import com.solbevio.mode.WeightEntity;

/**
 * The app's face of the cloud API (the calls are ApiImpl's), plus sharing the home card.
 */
public class HttpsBusiness extends ApiImpl {

    public HttpsBusiness(android.content.Context context) {
        super(context);
    }

    /**
     * Opens the Android share sheet with the current role's last reading as text and, when the
     * card can be drawn, its picture. position is the share target picked in ShareDialog; the
     * sheet itself lets the user choose the app. card may be null: the activity's window is drawn.
     */
    public void onShare(Activity activity, int position, Bitmap card) {
        RoleInfo role = DataEngine.getInstance(activity).getCurRole();
        WeightEntity last = RoleDataDBUtil.getInstance(activity).findLastRoleDataByRoleId(role);
        StringBuilder text = new StringBuilder(activity.getString(R.string.app_name));
        if (last != null) {
            StandardUtil su = StandardUtil.getInstance(activity);
            text.append(": ").append(role.getNickname()).append(" ")
                    .append(su.getWeightExchangeValue(last.getWeight(), last.getScaleWeight(), last.getScaleProperty()))
                    .append(" ").append(activity.getString(su.getWeightExchangeUnit()))
                    .append(" (").append(last.getWeight_time()).append(")");
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, text.toString());
        if (card == null) {
            View root = activity.getWindow().getDecorView();
            if (root.getWidth() > 0 && root.getHeight() > 0) {
                card = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
                root.draw(new Canvas(card));
            }
        }
        if (card != null) {
            String uri = MediaStore.Images.Media.insertImage(activity.getContentResolver(), card, "share", null);
            if (uri != null) {
                send.setType("image/png");
                send.putExtra(Intent.EXTRA_STREAM, Uri.parse(uri));
            }
        }
        activity.startActivity(Intent.createChooser(send, activity.getString(R.string.cloud_share_title)));
    }
}
