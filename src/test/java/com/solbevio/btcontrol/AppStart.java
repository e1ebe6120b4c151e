/*
 * Runs the whole app once under Robolectric, printing what a user would see and saving
 * screenshots. startTheApp owns the CloudServer and stops it whatever run does. run creates an
 * account, binds a scale both in the cloud and in ScaleInfoDB, starts MainActivity and feeds
 * weights in through a ScaleStub. It then walks the home card's rows and each pager page. texts
 * flattens a row into one line, idle gives posted work 300 ms of real time, and save renders the
 * current window into a PNG file.
 */
package com.solbevio.btcontrol;

import static com.solbevio.btcontrol.AppDriver.*;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solbevio.btcontrol.activity.MainActivity;
import com.solbevio.btcontrol.fragment.dynamic.DynamicFragment;
import com.solbevio.code.business.ApiImpl;
import com.solbevio.code.db.ScaleInfoDB;
import com.solbevio.mode.RoleInfo;
import com.solbevio.mode.ScaleInfo;
import com.solbevio.stubs.CloudServer;
import com.solbevio.stubs.ScaleStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The app's start (see README): the cloud stand-in, an account, the main window, a bound scale
 * whose stand-in sends a reading; prints the home card and saves each main screen as a PNG
 * under target/screens. Not a test of its own: run it with -Dtest=AppStart.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class AppStart {
    /**
     * One address serves the cloud binding, the local ScaleInfo row and the ScaleStub, so the
     * advertised readings come from the scale bound here.
     */
    private static final String MAC = "C8:47:8C:10:20:30";

    @Test
    public void startTheApp() throws Exception {
        CloudServer cloud = cloud();
        try {
            run(cloud);
        } finally {
            // The finally block stops the CloudServer even when run throws.
            cloud.stop();
        }
    }

    private void run(CloudServer cloud) throws Exception {
        // Product 7 is registered first because both bindDevice(MAC, 0, 7) and ScaleStub(MAC, 7)
        // refer to it.
        cloud.putProduct(7, "Body fat scale", "1400,1401");
        RoleInfo me = signUp("anna@example.com", "Anna");
        System.out.println("Signed up anna@example.com, role " + me.getNickname() + " (id " + me.getId() + ")");

        // Binds the scale as the bind screen does: in the cloud, then in the local list.
        Result bound = new Result();
        ApiImpl api = new ApiImpl(app());
        api.setApiImplListener(bound);
        api.bindDevice(MAC, 0, 7);
        // bindDevice answers through the Result listener, and the wait ends once that listener
        // reports done. A cloud error is only printed below; it is not thrown.
        waitFor(() -> bound.done);
        ScaleInfo scale = new ScaleInfo();
        scale.setMac(MAC);
        scale.setProduct_id(7);
        scale.setAccount_id(me.getAccount_id());
        scale.setName("Bathroom");
        ScaleInfoDB.getInstance(app()).create(scale);
        System.out.println("Bound scale " + MAC + (bound.error == null ? "" : " (cloud: " + bound.error + ")"));

        bluetoothOn();
        MainActivity main = start(MainActivity.class);
        ScaleStub stub = new ScaleStub(MAC, 7);
        TextView live = main.findViewById(R.id.main_live_weight);
        for (double kg : new double[]{25.0, 46.8, 59.3, 62.4}) {
            // Impedance 0 and a false last flag give an intermediate reading. idle lets the main
            // thread update the live weight before it is printed.
            stub.advertise(kg, 0, false);
            idle();
            System.out.println("Live weight: " + live.getText());
        }
        // The last advertisement carries impedance 512 and the final flag, so the run waits until
        // the cloud holds a reading for the role.
        stub.advertise(62.4, 512, true);
        waitFor(() -> !cloud.readings(me.getId()).isEmpty());
        idle();
        System.out.println("Final reading 62.4 kg, impedance 512: stored and uploaded ("
                + cloud.readings(me.getId()).size() + " reading in the cloud)");

        System.out.println("Home card:");
        RecyclerView rows = page(main, DynamicFragment.class).getView().findViewById(R.id.recyclerView);
        // Rows are created and bound straight from the adapter, with no layout pass, so every item
        // is printed even if it would not fit on the screen.
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) rows.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(rows, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            StringBuilder line = new StringBuilder();
            texts(holder.itemView, line);
            System.out.println("  " + line.toString().trim());
        }

        ViewPager pager = main.findViewById(R.id.main_pager);
        String[] names = {"home", "trends", "scales"};
        for (int i = 0; i < names.length; i++) {
            // Passing false skips the page animation. idle then lets the page load before it is
            // captured.
            pager.setCurrentItem(i, false);
            idle();
            save(main, names[i]);
        }
        main.findViewById(R.id.main_tab_setting).performClick();
        // The settings tab opens another activity, and next(main) returns it for the capture.
        save(next(main), "settings");
    }

    /** The shown texts of a row, in order, separated by " | ". */
    private static void texts(View v, StringBuilder out) {
        // A view that is gone or invisible is skipped together with all of its children, so hidden
        // parts of a row add nothing to the line.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.append(((TextView) v).getText().toString().replace('\n', ' ')).append(" | ");
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
        }
    }

    private static void idle() throws InterruptedException {
        long[] until = {System.currentTimeMillis() + 300};
        // The condition turns true once 300 ms of wall-clock time have passed since the call.
        waitFor(() -> System.currentTimeMillis() > until[0]);
    }

    /** Draws the activity's window at phone size (1080x1920) into target/screens/NAME.png. */
    private static void save(Activity activity, String name) throws Exception {
        idle();
        View root = activity.getWindow().getDecorView();
        // 1080x1920 is the @Config screen in pixels: 360 by 640 dp times xxhdpi's factor of 3. The
        // decor view is measured and laid out to exactly that size before it is drawn into the
        // bitmap.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        // mkdirs creates target/screens on the first save. A later save with the same name
        // overwrites its file.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + file.getPath());
    }
}
