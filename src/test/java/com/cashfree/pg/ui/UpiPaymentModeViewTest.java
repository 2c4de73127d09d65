/*
 * Builds UpiPaymentModeView over a list of UPI apps that all share one Base64 PNG icon. Every
 * listener callback, and in one test every analytics event, is recorded into calls. show()
 * replaces the activity's content with a fresh parent each time, so a test can build several views
 * and grid() and vpa() always read the latest one. The tests cover app ordering, the six-app grid
 * limit, icon caching, the highlighted app, validation of a typed UPI ID, and the
 * PaymentInitiationData each payment route produces. Payment and event entries are polled for with
 * await rather than read at once.
 */
package com.cashfree.pg.ui;

import static com.cashfree.pg.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.util.Base64;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.gridlayout.widget.GridLayout;

import com.cashfree.pg.TestSupport;
import com.cashfree.pg.cf_analytics.AnalyticsManager;
import com.cashfree.pg.cf_analytics.EventListener;
import com.cashfree.pg.core.api.state.PaymentMode;
import com.cashfree.pg.core.api.ui.PaymentInitiationData;
import com.cashfree.pg.core.api.utils.CFUPIApp;
import com.cashfree.pg.core.hidden.network.response.models.config.OrderDetails;
import com.cashfree.pg.image_caching.ImageCachingService;
import com.cashfree.pg.image_caching.ImageCallback;
import com.cashfree.pg.ui.hidden.checkout.subview.payment.UpiPaymentModeView;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class UpiPaymentModeViewTest {

    /**
     * Each entry is one callback rendered as text; pay entries end with the save flag and whether
     * the image data equals icon.
     */
    private final List<String> calls = new CopyOnWriteArrayList<>();
    private AppCompatActivity activity;
    private String icon;
    private LinearLayout parent;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // Connectivity answers false for the whole class, so the icons checked here come through
        // the cache rather than a download.
        ImageCachingService.init(activity, () -> false, Executors.newSingleThreadExecutor());
        // NO_WRAP keeps the string on one line, which the comparison after the cache round trip
        // depends on.
        icon = Base64.encodeToString(TestSupport.png(3, 3), Base64.NO_WRAP);
    }

    private UpiPaymentModeView show(boolean showSave, String... ids) {
        parent = new LinearLayout(activity);
        activity.setContentView(parent);
        ArrayList<CFUPIApp> apps = new ArrayList<>();
        for (String id : ids) {
            // The display name is "App " plus the id, and the grid cells and pay entries echo it.
            apps.add(new CFUPIApp(id, "App " + id, icon));
        }
        UpiPaymentModeView view = new UpiPaymentModeView(parent, new OrderDetails("INR", 99), showSave,
                CardPaymentModeViewTest.THEME, apps, new UpiPaymentModeView.UpiActionListener() {
            public void initiatePayment(PaymentInitiationData data) {
                calls.add("pay " + data.getPaymentMode() + " " + data.getId() + " " + data.getName() + " "
                        + data.isSaveMethod() + " " + icon.equals(data.getImageRawData()));
            }

            public void showAllApps(ArrayList<CFUPIApp> all, OrderDetails orderDetails) {
                StringBuilder order = new StringBuilder("all");
                for (CFUPIApp app : all) order.append(' ').append(app.getAppId());
                calls.add(order.toString());
            }

            public void onPaymentModeExpanded(PaymentMode mode) {
                calls.add("expanded " + mode);
            }

            public void onPaymentModeCollapsed(PaymentMode mode) {
                calls.add("collapsed " + mode);
            }
        });
        // Runs the work the view posted while it was being built, before the grid is read.
        ShadowLooper.idleMainLooper();
        return view;
    }

    private GridLayout grid() {
        return parent.findViewById(R.id.gl_cf_upi_apps);
    }

    private EditText vpa() {
        return parent.findViewById(R.id.tie_upi_vpa);
    }

    @Test
    public void appsAreSortedByPriorityAndAtMostSixShownWithIconsCached() throws Exception {
        UpiPaymentModeView view = show(true, "x", "in.org.npci.upiapp", "com.google.android.apps.nbu.paisa.user", "net.one97.paytm",
                "y", "com.phonepe.app", "in.amazon.mShop.android.shopping");
        // Seven apps, but only six grid cells.
        assertEquals(6, grid().getChildCount());
        // Priority order puts this app first even though it was third in the input.
        assertEquals("App com.google.android.apps.nbu.paisa.user",
                ((TextView) grid().getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
        List<byte[]> cached = new CopyOnWriteArrayList<>();
        // The view cached each decoded icon under "upi:/" plus the app id; here "x" is looked up,
        // and its bytes re-encode to the same string.
        ImageCachingService.getInstance().fetchImage("upi:/x", new ImageCallback() {
            public void onImageFetchSuccess(byte[] image) {
                cached.add(image);
            }

            public void onImageFetchFailure() {
            }
        });
        await(() -> cached.size() == 1);
        assertEquals(icon, Base64.encodeToString(cached.get(0), Base64.NO_WRAP));
        View showMore = parent.findViewById(R.id.tv_show_more);
        assertEquals(View.VISIBLE, showMore.getVisibility());
        showMore.performClick();
        // The full list is passed in priority order: the five known ids first, then x and y in
        // their input order.
        assertEquals("all com.google.android.apps.nbu.paisa.user com.phonepe.app net.one97.paytm "
                + "in.amazon.mShop.android.shopping in.org.npci.upiapp x y", calls.get(0));

        view.loadApps(new ArrayList<>(Arrays.asList(new CFUPIApp("in.org.npci.upiapp", "BHIM", icon),
                new CFUPIApp("net.one97.paytm", "Paytm", icon))));
        ShadowLooper.idleMainLooper();
        // loadApps replaces the grid contents; two apps fit, so show more is hidden.
        assertEquals(2, grid().getChildCount());
        assertEquals(View.GONE, showMore.getVisibility());
        // Paytm ranks above the other app, so cell 0 is Paytm, and the pay entry carries the name
        // from the new list.
        grid().getChildAt(0).performClick();
        parent.findViewById(R.id.btn_upi).performClick();
        await(() -> calls.size() == 2);
        assertEquals("pay UPI_INTENT net.one97.paytm Paytm true true", calls.get(1));

        // With exactly six apps show more stays hidden, so it appears only when there are more
        // than six.
        show(true, "a", "b", "c", "d", "e", "f");
        assertEquals(View.GONE, parent.findViewById(R.id.tv_show_more).getVisibility());
    }

    @Test
    public void tappedAppIsHighlightedTrackedAndPaidByIntent() throws Exception {
        AnalyticsManager.initialize(RuntimeEnvironment.getApplication());
        // Logs each analytics event name together with its payment_method parameter.
        EventListener listener = (name, params) -> calls.add(name + " " + params.get("payment_method"));
        AnalyticsManager.getInstance().setEventListener(listener);
        show(true, "p", "q");
        // The typed ID is cleared when an app tile is tapped, as the later empty-text check shows.
        vpa().setText("asha@okbank");
        MaterialCardView first = (MaterialCardView) grid().getChildAt(0);
        MaterialCardView second = (MaterialCardView) grid().getChildAt(1);
        first.performClick();
        second.performClick();
        // The selected tile takes the theme's first colour as its stroke, and the previous tile
        // goes transparent.
        assertEquals(Color.parseColor("#6A3FD3"), second.getStrokeColor());
        assertEquals(Color.TRANSPARENT, first.getStrokeColor());
        assertEquals("", vpa().getText().toString());
        parent.findViewById(R.id.btn_upi).performClick();
        await(() -> calls.size() == 3);
        // Both taps were tracked and the pay entry carries q; containsAll is used because the
        // order of the three entries is not checked.
        assertTrue(calls.containsAll(Arrays.asList("cfevent_payment_method_select p",
                "cfevent_payment_method_select q", "pay UPI_INTENT q App q true true")));
    }

    @Test
    public void typedUpiIdIsValidatedAndPaidByCollect() {
        show(true, "p");
        View pay = parent.findViewById(R.id.btn_upi);
        vpa().setText("asha@");
        // An ID that ends at the @ keeps pay off.
        assertFalse(pay.isEnabled());
        // IME Done on an invalid ID shows the error and, as the final list proves, pays nothing.
        vpa().onEditorAction(EditorInfo.IME_ACTION_DONE);
        TextInputLayout layout = parent.findViewById(R.id.til_upi_vpa);
        assertEquals("Please enter a valid upi id.", layout.getError().toString());
        vpa().setText("asha.rao@okbank");
        ((CompoundButton) parent.findViewById(R.id.cb_upi_save)).setChecked(false);
        assertTrue(pay.isEnabled());
        vpa().onEditorAction(EditorInfo.IME_ACTION_DONE);
        // A collect payment uses the typed VPA as its id and "UPI" as its name, and its image data
        // is not the icon.
        assertEquals(Arrays.asList("pay UPI_COLLECT asha.rao@okbank UPI false false"), calls);
    }

    @Test
    public void qrCardPaysByQrAndHeaderTogglesBody() {
        UpiPaymentModeView view = show(false, "p");
        // With showSave false the ID field still shows; only the save box is hidden.
        assertEquals(View.VISIBLE, parent.findViewById(R.id.til_upi_vpa).getVisibility());
        assertEquals(View.GONE, parent.findViewById(R.id.cb_upi_save).getVisibility());
        // The QR tile pays before the section is expanded, with no app id, name or icon data; the
        // save flag still reads true.
        parent.findViewById(R.id.mcv_qr).performClick();
        // The header reports UPI_INTENT as its mode both when expanding and when collapsing.
        parent.findViewById(R.id.rl_upi_payment_mode).performClick();
        assertEquals(View.VISIBLE, parent.findViewById(R.id.ll_upi_body).getVisibility());
        parent.findViewById(R.id.rl_upi_payment_mode).performClick();
        assertFalse(view.isExpanded());
        assertEquals("[pay QR_CODE null null true false, expanded UPI_INTENT, collapsed UPI_INTENT]",
                calls.toString());
    }
}
