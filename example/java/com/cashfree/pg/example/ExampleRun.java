/*
 * Drives ExampleActivity as a Robolectric test against a local stub server. It builds the
 * activity, settles it and prints every visible text. It then taps, in order, the UPI section, the
 * first UPI app, the pay button and the first EMI bank row. It keeps settling until the stub
 * server has received something or 40 rounds pass, prints the screen again, and stops the server
 * whatever happened.
 */
package com.cashfree.pg.example;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cashfree.pg.ui.R;

import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import stubs.StubServer;

/**
 * Starts the example under Robolectric with the stub server running, prints what the screen holds,
 * then taps through a UPI payment and an EMI bank.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

    @Test
    public void run() throws Exception {
        StubServer server = new StubServer(8089, Paths.get("stubs/images"));
        try {
            // setup() takes the activity through create, start and resume, so onCreate has built
            // the screen before anything is printed.
            ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
            settle(activity);
            System.out.println("== screen ==");
            print(activity.getWindow().getDecorView(), "");

            activity.findViewById(R.id.rl_upi_payment_mode).performClick();
            ((ViewGroup) activity.findViewById(R.id.gl_cf_upi_apps)).getChildAt(0).performClick();
            activity.findViewById(R.id.btn_upi).performClick();
            activity.banks.getChildAt(0).findViewById(R.id.rl_emi_bank_info).performClick();
            // Each round sleeps about 100 ms, so the wait ends after about 4 seconds, or sooner
            // once a request arrives.
            for (int i = 0; i < 40 && server.received.isEmpty(); i++) {
                settle(activity);
            }
            System.out.println("== after tapping UPI, an app, pay and the HDFC bank ==");
            print(activity.getWindow().getDecorView(), "");
        } finally {
            // Inside finally, so the server stops even when a tap or a print throws.
            server.stop();
        }
    }

    private static void settle(ExampleActivity activity) throws InterruptedException {
        // Gives background threads, such as the image cache executor, time to finish before the
        // main queue is drained.
        Thread.sleep(100);
        // Runs tasks posted to the main looper, including those posted by
        // ThreadUtil.runOnUIThread.
        ShadowLooper.idleMainLooper();
        View root = activity.getWindow().getDecorView();
        // Width is fixed at 1080 pixels and height is unbounded, so the page grows to fit its
        // content. Without this measure and layout the RecyclerView creates no rows, and
        // banks.getChildAt(0) would be null.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        root.layout(0, 0, 1080, root.getMeasuredHeight());
    }

    /** Each shown text, indented by depth. */
    private static void print(View view, String indent) {
        // INVISIBLE and GONE views are skipped together with all their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Each level of depth adds one space to the indent.
                print(((ViewGroup) view).getChildAt(i), indent + " ");
            }
        }
    }
}
