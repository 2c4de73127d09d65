/*
 * Builds a checkout screen in code and acts as its listener. onCreate first starts analytics and
 * the image cache. It then stacks a status line, a UPI section with seven generated app icons, a
 * card section and an EMI bank list in a vertical layout inside a ScrollView. The UPI and card
 * views report back through this activity's listener methods, and the EMI adapter reports through
 * two lambdas. Each report rewrites the status line, and the ones that start a payment also sync
 * the stored analytics events.
 */
package com.cashfree.pg.example;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Base64;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cashfree.pg.cf_analytics.AnalyticsManager;
import com.cashfree.pg.cf_analytics.event.AnalyticsEventData;
import com.cashfree.pg.core.api.CFTheme;
import com.cashfree.pg.core.api.state.PaymentMode;
import com.cashfree.pg.core.api.ui.PaymentInitiationData;
import com.cashfree.pg.core.api.utils.CFUPIApp;
import com.cashfree.pg.core.hidden.network.response.models.config.EmiOption;
import com.cashfree.pg.core.hidden.network.response.models.config.OrderDetails;
import com.cashfree.pg.core.hidden.network.response.models.config.Scheme;
import com.cashfree.pg.core.hidden.network.response.models.config.emi.EmiPaymentOption;
import com.cashfree.pg.image_caching.ImageCachingService;
import com.cashfree.pg.network.NetworkUtils;
import com.cashfree.pg.ui.hidden.checkout.adapter.EmiBankAdapter;
import com.cashfree.pg.ui.hidden.checkout.subview.payment.CardPaymentModeView;
import com.cashfree.pg.ui.hidden.checkout.subview.payment.UpiPaymentModeView;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executors;

/**
 * A checkout as an app builds it: UPI, card and EMI sections, and a line telling what the
 * listeners last received.
 */
public class ExampleActivity extends AppCompatActivity
        implements UpiPaymentModeView.UpiActionListener, CardPaymentModeView.CardActionListener {

    /**
     * Session id used both for crash reporting and for the saved payment event, so both are filed
     * under one id.
     */
    static final String SESSION = "example-session";
    TextView status;
    RecyclerView banks;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initialize must run before any getInstance call, and the next two lines depend on it.
        AnalyticsManager.initialize(this);
        AnalyticsManager.getInstance().enableCrashReporting(SESSION);
        // Arguments follow AnalyticsEventData's order: environment TEST, SDK version 1.0.0, source
        // example, request id order-1, release version 1 and contexts {}.
        AnalyticsManager.getInstance().saveEvent(new AnalyticsEventData(SESSION, "TEST", "1.0.0",
                "example", "order-1", "1", "{}", System.currentTimeMillis()));
        // Set up before any view is built, because CFNetworkImageView fetches through
        // ImageCachingService.getInstance(). Image work runs on one background thread, and the
        // lambda reports whether the network is up.
        ImageCachingService.init(this, () -> NetworkUtils.isNetworkAvailable(this),
                Executors.newSingleThreadExecutor());

        CFTheme theme = new CFTheme("#6A3FD3", "#212121", "#6A3FD3", "#FFFFFF");
        OrderDetails order = new OrderDetails("INR", 2500);
        LinearLayout page = new LinearLayout(this);
        page.setOrientation(LinearLayout.VERTICAL);
        status = new TextView(this);
        status.setText("Choose a way to pay");
        page.addView(status);

        ArrayList<CFUPIApp> apps = new ArrayList<>();
        String[][] upiApps = {{"com.google.android.apps.nbu.paisa.user", "GPay"}, {"com.phonepe.app", "PhonePe"},
                {"net.one97.paytm", "Paytm"}, {"in.org.npci.upiapp", "BHIM"}, {"com.example.wallet", "Wallet"},
                {"in.amazon.mShop.android.shopping", "Amazon Pay"}, {"com.example.bank", "Bank UPI"}};
        for (int i = 0; i < upiApps.length; i++) {
            // The hue steps by 50 degrees per app, so the seven icons get hues 0, 50, and so on up
            // to 300, all inside the 0 to 360 range HSVToColor takes.
            apps.add(new CFUPIApp(upiApps[i][0], upiApps[i][1], icon(Color.HSVToColor(new float[]{i * 50, 0.8f, 0.8f}))));
        }
        // Each payment view gets its own container from section, so views appear in call order:
        // status, UPI, card, then the bank list.
        new UpiPaymentModeView(section(page), order, true, theme, apps, this);
        new CardPaymentModeView(section(page), order, theme, this);

        List<EmiPaymentOption> options = Arrays.asList(
                new EmiPaymentOption(new EmiOption("HDFC", Arrays.asList(new Scheme(850, 3, 13, 2550),
                        new Scheme(435, 6, 14, 2610), new Scheme(225, 12, 15, 2700)))),
                new EmiPaymentOption(new EmiOption("ICICI", Arrays.asList(new Scheme(848, 3, 12, 2544),
                        new Scheme(433, 6, 13, 2598)))));
        banks = new RecyclerView(this);
        banks.setLayoutManager(new LinearLayoutManager(this));
        // The first lambda reports a chosen plan, and the second handles a tapped bank row.
        banks.setAdapter(new EmiBankAdapter(theme, order, options,
                card -> paid("onCardPay " + card.getBankName() + " " + card.getEmiTenure() + " months"),
                position -> {
                    // the tapped bank opens, the other closes
                    for (int i = 0; i < options.size(); i++) {
                        // Tapping position 0 sets HDFC's flag to true and ICICI's to false;
                        // tapping position 1 does the opposite.
                        options.get(i).setEmiPlanViewExpanded(i == position);
                    }
                    // Every row is rebound, so both the opened bank and the closed bank redraw
                    // from their new flags.
                    banks.getAdapter().notifyDataSetChanged();
                }));
        page.addView(banks);

        ScrollView scroll = new ScrollView(this);
        scroll.addView(page);
        setContentView(scroll);
    }

    /**
     * Adds an empty vertical container at the end of page and returns it for a payment view to
     * fill.
     */
    private LinearLayout section(LinearLayout page) {
        LinearLayout section = new LinearLayout(this);
        section.setOrientation(LinearLayout.VERTICAL);
        page.addView(section);
        return section;
    }

    /**
     * Makes a 24 by 24 square of one colour and returns it as base64 PNG text with no line breaks,
     * the form CFUPIApp keeps its icon in.
     */
    private static String icon(int color) {
        Bitmap bitmap = Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        return Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP);
    }

    /** A payment is started: show it and send the stored analytics. */
    private void paid(String what) {
        status.setText(what);
        AnalyticsManager.getInstance().syncStoredEvents();
    }

    @Override
    public void initiatePayment(PaymentInitiationData data) {
        paid("initiatePayment " + data.getPaymentMode() + " " + data.getId());
    }

    @Override
    public void submitCard(String holderName, String cardNumber, String month, String year, String cvv) {
        paid("submitCard " + holderName + " " + cardNumber + " " + month + "/" + year);
    }

    @Override
    public void showAllApps(ArrayList<CFUPIApp> apps, OrderDetails orderDetails) {
        // Only shows the count. No payment starts here, so stored events are not synced.
        status.setText("showAllApps " + apps.size() + " apps");
    }

    @Override
    public void onPaymentModeExpanded(PaymentMode paymentMode) {
        // paymentMode prints as its enum name, such as UPI_INTENT.
        status.setText("expanded " + paymentMode);
    }

    @Override
    public void onPaymentModeCollapsed(PaymentMode paymentMode) {
        status.setText("collapsed " + paymentMode);
    }
}
