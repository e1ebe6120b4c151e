package com.solbevio.btcontrol;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.content.FileProvider;
import android.view.View;

import com.solbevio.code.business.ApiImpl;
import com.solbevio.code.db.RoleDataDBUtil;
import com.solbevio.code.engine.DataEngine;
import com.solbevio.code.util.StandardUtil;
import com.solbevio.mode.RoleInfo;
import com.solbevio.mode.WeightEntity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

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
            // The picture goes through the app's FileProvider: the media store needs a storage
            // permission that the app does not ask for, and is not there on every host.
            File file = new File(activity.getCacheDir(), "share.png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                card.compress(Bitmap.CompressFormat.PNG, 100, out);
                send.setType("image/png");
                send.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(activity, activity.getPackageName() + ".share", file));
                send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } catch (IOException e) {
                // Shared as text only.
            }
        }
        activity.startActivity(Intent.createChooser(send, activity.getString(R.string.cloud_share_title)));
    }
}
