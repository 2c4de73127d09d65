/*
 * Builds the UPI section of checkout, which offers three ways to pay: typing a VPA (collect),
 * picking one of up to six UPI apps in a grid (intent), or tapping a QR card. The pay button's tag
 * always holds the current choice as a PaymentTag. The VPA watcher and app selection rewrite that
 * tag, and onPayClick reads the tag of whichever view was clicked to build the
 * PaymentInitiationData passed to the listener. updateSelection keeps a single choice active by
 * clearing other card strokes and the VPA text. The header toggles the body, and loadApps can be
 * called again to rebuild the grid.
 */
package com.cashfree.pg.ui.hidden.checkout.subview.payment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.gridlayout.widget.GridLayout;

import com.cashfree.pg.base.util.StringUtils;
import com.cashfree.pg.core.api.CFTheme;
import com.cashfree.pg.core.api.state.PaymentMode;
import com.cashfree.pg.core.api.ui.PaymentInitiationData;
import com.cashfree.pg.core.api.utils.AnalyticsUtil;
import com.cashfree.pg.core.api.utils.CFUPIApp;
import com.cashfree.pg.core.api.utils.ThreadUtil;
import com.cashfree.pg.core.hidden.analytics.UserEvents;
import com.cashfree.pg.core.hidden.network.response.models.config.OrderDetails;
import com.cashfree.pg.core.hidden.utils.ValidationUtil;
import com.cashfree.pg.image_caching.ImageCachingService;
import com.cashfree.pg.ui.R;
import com.cashfree.pg.ui.hidden.checkout.subview.ArrowToggle;
import com.cashfree.pg.ui.hidden.checkout.subview.ButtonStyler;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.checkbox.MaterialCheckBox;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class UpiPaymentModeView extends PaymentModeSection {

    private final boolean showSave;
    private final OrderDetails orderDetails;
    private final CFTheme theme;
    /**
     * Follows the save checkbox and is copied into every PaymentInitiationData. It starts true to
     * match the checkbox being checked in the constructor.
     */
    private boolean saveMethod = true;
    private final LayoutInflater inflater;

    private final TextInputEditText vpaInput;
    private final LinearLayoutCompat iconContainer;
    private final AppCompatImageView iconImage;
    private final TextInputLayout vpaLayout;

    private final LinearLayoutCompat body;
    private final GridLayout appGrid;
    private final ArrowToggle arrowToggle;

    private final TextView showMoreView;
    private final TextView upiLabel;

    private final MaterialButton payButton;

    private final AppCompatImageView qrImage;
    private final TextView qrLabel;

    private final MaterialCheckBox saveCheckBox;

    private UpiActionListener upiListener;
    private boolean expanded = false;
    private final View rootView;
    /**
     * One shared handler serves the pay button, the QR card and the keyboard Done action, so all
     * three go through onPayClick.
     */
    private final View.OnClickListener clickListener;

    /**
     * Holds only the app cards currently in the grid, each tagged with its app id. updateSelection
     * iterates this list.
     */
    private final ArrayList<MaterialCardView> appViews = new ArrayList<>();

    public interface UpiActionListener extends Expandable {
        void initiatePayment(PaymentInitiationData paymentInitiationData);

        void showAllApps(ArrayList<CFUPIApp> apps, OrderDetails orderDetails);
    }

    public UpiPaymentModeView(
            @NonNull ViewGroup parent,
            OrderDetails orderDetails,
            boolean showSave,
            CFTheme theme,
            ArrayList<CFUPIApp> upiApps,
            UpiActionListener upiListener) {
        clickListener = this::onPayClick;
        // inflate with a non-null root attaches the layout and returns parent, so rootView is the
        // parent itself.
        this.rootView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cf_item_payment_mode_upi, parent);
        this.upiListener = upiListener;
        this.orderDetails = orderDetails;
        this.theme = theme;
        this.showSave = showSave;

        inflater = LayoutInflater.from(rootView.getContext());

        vpaInput = rootView.findViewById(R.id.tie_upi_vpa);
        iconContainer = rootView.findViewById(R.id.view_upi_ic);
        iconImage = rootView.findViewById(R.id.iv_upi_ic);
        vpaLayout = rootView.findViewById(R.id.til_upi_vpa);

        RelativeLayout intentHeader = rootView.findViewById(R.id.rl_upi_payment_mode);
        body = rootView.findViewById(R.id.ll_upi_body);

        appGrid = rootView.findViewById(R.id.gl_cf_upi_apps);

        arrowToggle = new ArrowToggle(
                rootView.findViewById(R.id.iv_upi_arrow),
                theme
        );

        showMoreView = rootView.findViewById(R.id.tv_show_more);
        upiLabel = rootView.findViewById(R.id.tv_upi);
        payButton = rootView.findViewById(R.id.btn_upi);

        qrImage = rootView.findViewById(R.id.iv_qr);
        qrLabel = rootView.findViewById(R.id.tv_qr);

        saveCheckBox = rootView.findViewById(R.id.cb_upi_save);
        if (!showSave) {
            saveCheckBox.setVisibility(View.GONE);
        }
        ButtonStyler.apply(payButton, orderDetails, theme);

        applyTheme();

        // setAutofillHints exists only from API 26, so older devices get no autofill hint.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vpaInput.setAutofillHints("upiVirtualPaymentAddress");
        }

        vpaInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String vpa = s.toString();
                // Any typing replaces the pay button's tag with a collect tag for the current
                // text. The button is enabled only while the VPA is non-empty and ValidationUtil
                // accepts it.
                vpaLayout.setError("");
                vpaLayout.setErrorEnabled(false);

                payButton.setTag(new PaymentTag(PaymentMode.UPI_COLLECT, vpa, null, "UPI"));
                payButton.setEnabled(!StringUtils.isEmpty(vpa) && ValidationUtil.isUpiVpaValid(vpa));
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        vpaInput.setOnEditorActionListener(this::onEditorAction);
        // "vpa" is the selection key that updateSelection uses to tell the VPA field apart from
        // app ids.
        vpaInput.setTag("vpa");
        body.setVisibility(View.GONE);
        // Three columns by two rows matches the six-app limit in populateApps.
        appGrid.setColumnCount(3);
        appGrid.setRowCount(2);

        MaterialCardView qrCard = rootView.findViewById(R.id.mcv_qr);
        // The QR card is optional in the layout. When it exists, its own tag sends QR_CODE with no
        // id, image or name through the shared pay handler.
        if (qrCard != null) {
            qrCard.setTag(new PaymentTag(PaymentMode.QR_CODE, null, null, null));
            qrCard.setOnClickListener(clickListener);
        }

        saveCheckBox.setOnCheckedChangeListener(this::onSaveChecked);
        // saveMethod is already true. Checking the box keeps it in step with the field.
        saveCheckBox.setChecked(true);
        payButton.setOnClickListener(clickListener);
        intentHeader.setOnClickListener(v -> onIntentHeaderClick(upiListener, v));
        vpaInput.setOnFocusChangeListener(this::onVpaFocusChanged);

        loadApps(upiApps);
    }

    private void clearSelection() {
        updateSelection("");
    }

    @SuppressLint("RestrictedApi")
    private void applyTheme() {
        // Color.parseColor throws IllegalArgumentException for an unparseable theme string, and
        // the same colour is parsed again when an app card is selected.
        int primaryColor = Color.parseColor(theme.getNavigationBarBackgroundColor());
        int primaryTextColor = Color.parseColor(theme.getPrimaryTextColor());

        ViewCompat.setBackgroundTintList(
                iconContainer,
                ColorStateList.valueOf(primaryColor)
        );

        iconImage.setSupportImageTintList(
                ColorStateList.valueOf(primaryColor)
        );

        showMoreView.setTextColor(primaryColor);

        ColorStateList stateList = new ColorStateList(
                new int[][]{
                        new int[]{android.R.attr.state_enabled},
                        new int[]{-android.R.attr.state_enabled},
                },
                new int[]{
                        primaryColor,
                        Color.GRAY
                }
        );

        // The QR label uses the primary text colour when enabled and white when disabled, while
        // hints and the checkbox use the primary colour or grey.
        ColorStateList textStateList = new ColorStateList(
                new int[][]{
                        new int[]{android.R.attr.state_enabled},
                        new int[]{-android.R.attr.state_enabled},
                },
                new int[]{
                        primaryTextColor,
                        Color.WHITE
                }
        );

        vpaLayout.setBoxStrokeColor(primaryColor);
        vpaLayout.setHintTextColor(stateList);
        saveCheckBox.setSupportButtonTintList(stateList);

        upiLabel.setTextColor(primaryTextColor);

        // The QR image and label are null-checked like the QR card, so the theme is applied
        // whether or not the layout includes them.
        if (qrImage != null) {
            qrImage.setSupportImageTintList(ColorStateList.valueOf(primaryColor));
        }

        if (qrLabel != null) {
            qrLabel.setTextColor(textStateList);
        }
    }

    private void expand() {
        expanded = true;
        body.setVisibility(View.VISIBLE);
        // The listener is told about expanding with UPI_INTENT, which is also the mode used when
        // reporting a collapse.
        upiListener.onPaymentModeExpanded(PaymentMode.UPI_INTENT);
        arrowToggle.showExpanded();
    }

    private void collapse() {
        expanded = false;
        body.setVisibility(View.GONE);
        arrowToggle.showCollapsed();
    }

    private void showInvalidVpaError() {
        vpaLayout.setError("Please enter a valid upi id.");
        vpaLayout.setErrorEnabled(true);
    }

    public void showVpaError() {
        showInvalidVpaError();
    }

    private void onPayClick(View v) {
        // Both the pay button and the QR card carry a PaymentTag, so the cast holds for either
        // view routed here.
        PaymentTag paymentTag = (PaymentTag) v.getTag();

        // A collect payment checks the VPA again at click time and shows the field error instead
        // of paying. Intent and QR tags go straight through.
        if (paymentTag.mode == PaymentMode.UPI_COLLECT) {
            if (StringUtils.isEmpty(paymentTag.id) || !ValidationUtil.isUpiVpaValid(paymentTag.id)) {
                showInvalidVpaError();
                return;
            }
        }

        PaymentInitiationData paymentData = new PaymentInitiationData(paymentTag.mode);
        paymentData.setId(paymentTag.id);
        paymentData.setImageRawData(paymentTag.imageRawData);
        paymentData.setName(paymentTag.name);
        paymentData.setSaveMethod(saveMethod);
        upiListener.initiatePayment(paymentData);
    }

    private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Done consumes the key event. A valid VPA triggers the same path as tapping the pay
        // button, whose tag the watcher has already set to this VPA. Other IME actions return
        // false so default handling runs.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            String vpa = vpaInput.getText().toString();

            if (StringUtils.isEmpty(vpa) || !ValidationUtil.isUpiVpaValid(vpa)) {
                showInvalidVpaError();
            } else {
                clickListener.onClick(payButton);
            }
            return true;
        }
        return false;
    }

    private void onSaveChecked(CompoundButton buttonView, boolean isChecked) {
        saveMethod = isChecked;
    }

    private void updateSelection(String method) {
        // Cards whose id differs from the given key lose their highlight. The selected card's
        // stroke is set by onAppSelected, not here.
        for (MaterialCardView card : appViews) {
            String id = (String) card.getTag();

            if (!id.equals(method)) {
                card.setStrokeColor(
                        ContextCompat.getColor(
                                card.getContext(),
                                android.R.color.transparent
                        )
                );
            }
        }

        // Any choice other than the VPA field empties the field and removes its focus. Emptying it
        // fires the VPA watcher, which swaps in a collect tag for the empty text and disables the
        // button.
        if (!"vpa".equals(method)) {
            vpaInput.setText("");
            vpaInput.clearFocus();
        }
    }

    private void onIntentHeaderClick(UpiActionListener upiListener, View clickedView) {
        // Any selection is cleared whether the section opens or closes, so it always opens with no
        // app highlighted and an empty VPA.
        clearSelection();

        if (expanded) {
            collapse();
            upiListener.onPaymentModeCollapsed(PaymentMode.UPI_INTENT);
        } else {
            expand();
        }
    }

    private void onVpaFocusChanged(View v, boolean hasFocus) {
        // Losing focus hides the soft keyboard. Gaining focus clears the app highlights, leaving
        // the VPA as the only choice.
        if (!hasFocus) {
            InputMethodManager imm = (InputMethodManager) v.getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);

            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        } else {
            updateSelection("vpa");
        }

        // Example: after picking an app, tapping the empty VPA field disables the pay button even
        // though its tag still names that app.
        if (StringUtils.isEmpty(vpaInput.getText().toString())) {
            payButton.setEnabled(false);
        }
    }

    public void loadApps(ArrayList<CFUPIApp> upiApps) {
        List<String> priorityList = Arrays.asList(
                rootView.getResources().getStringArray(R.array.cf_upi_priority_apps)
        );

        // The caller's list is sorted in place by compareAppPriority before the grid is built on
        // the UI thread. The same sorted list is later passed to showAllApps.
        Collections.sort(upiApps, (a1, a2) -> compareAppPriority(priorityList, a1, a2));

        ThreadUtil.runOnUIThread(() -> populateApps(upiApps));
    }

    private void populateApps(ArrayList<CFUPIApp> apps) {
        // Both the card list and the grid are cleared, so calling loadApps again replaces the cards.
        appViews.clear();
        appGrid.removeAllViews();

        int maxApps = 6;
        // subList is a view of the first six apps, or of all of them when there are fewer.
        List<CFUPIApp> limitedApps = apps.subList(0, Math.min(apps.size(), maxApps));

        for (CFUPIApp app : limitedApps) {
            // Inflating against rootView with attachToRoot false gives the card layout parameters
            // without adding it there. It is added to the grid below instead.
            View cardView = inflater.inflate(R.layout.cf_item_upi_option, (ViewGroup) rootView, false);

            MaterialCardView card = cardView.findViewById(R.id.cv_app);
            card.setTag(app.getAppId());

            card.setOnClickListener(v -> onAppSelected(app, card, v));

            ImageView iconView = cardView.findViewById(R.id.iv_cf_upi_app);
            // Base64.decode throws IllegalArgumentException on malformed input. When the bytes are
            // not a decodable image, decodeByteArray returns null, so the icon is neither cached
            // nor shown and the card keeps its default image.
            byte[] iconBytes = Base64.decode(app.getBase64Icon(), Base64.NO_WRAP);
            Bitmap iconBitmap = BitmapFactory.decodeByteArray(iconBytes, 0, iconBytes.length);

            if (iconBitmap != null) {
                // Decoded icon bytes are cached under "upi:/" followed by the app id.
                ImageCachingService.getInstance().cacheImage("upi:/" + app.getAppId(), iconBytes);
                iconView.setImageBitmap(iconBitmap);
            }

            TextView nameView = cardView.findViewById(R.id.tv_name);
            nameView.setText(app.getDisplayName());

            appViews.add(card);

            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            params.height = GridLayout.LayoutParams.WRAP_CONTENT;
            params.width = GridLayout.LayoutParams.WRAP_CONTENT;
            // The margin is in raw pixels, not dp.
            params.topMargin = 8;
            params.setGravity(Gravity.CENTER);

            // Integer.MIN_VALUE is GridLayout.UNDEFINED, so the grid picks each card's column. A
            // weight of 1 makes the columns share the width equally.
            params.columnSpec = GridLayout.spec(Integer.MIN_VALUE, GridLayout.FILL, 1.0F);
            cardView.setLayoutParams(params);

            appGrid.addView(cardView);
        }

        // "Show more" appears only when the grid had to drop apps. It passes the full sorted list,
        // not only the six shown.
        if (apps.size() > maxApps) {
            showMoreView.setOnClickListener(v -> onShowMore(apps, v));
            showMoreView.setVisibility(View.VISIBLE);
        } else {
            showMoreView.setVisibility(View.GONE);
        }
    }

    private void onAppSelected(CFUPIApp app, MaterialCardView card, View clickedView) {
        AnalyticsUtil.addEvent(
                UserEvents.cfevent_payment_method_select,
                new HashMap<String, String>() {{
                    // The analytics event records the intent mode and the chosen app id before the
                    // selection changes.
                    put("payment_mode", PaymentMode.UPI_INTENT.name());
                    put("payment_method", app.getAppId());
                }}
        );

        int selectedStrokeColor = Color.parseColor(theme.getNavigationBarBackgroundColor());
        card.setStrokeColor(selectedStrokeColor);
        // updateSelection empties the VPA field, and its watcher then resets the tag and disables
        // the button. Enabling the button and setting the intent tag must come after that call, or
        // the collect tag would win.
        updateSelection(app.getAppId());
        payButton.setEnabled(true);
        payButton.setTag(new PaymentTag(PaymentMode.UPI_INTENT, app.getAppId(), app.getBase64Icon(), app.getDisplayName()));
    }

    private void onShowMore(ArrayList<CFUPIApp> apps, View clickedView) {
        upiListener.showAllApps(apps, orderDetails);
    }

    /**
     * Holds what the pay handler needs for one choice. Collect tags carry the typed VPA as id,
     * intent tags carry the app id, base64 icon and display name, and QR tags carry only the mode.
     */
    public static class PaymentTag {
        private final PaymentMode mode;
        private final String id;
        private final String imageRawData;
        private final String name;

        public PaymentTag(PaymentMode mode, String id, String imageRawData, String name) {
            this.mode = mode;
            this.id = id;
            this.imageRawData = imageRawData;
            this.name = name;
        }

        public String getImageRawData() {
            return imageRawData;
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }

    private static int compareAppPriority(
            List<String> priorityList,
            CFUPIApp a1,
            CFUPIApp a2
    ) {
        int i1 = priorityList.indexOf(a1.getAppId());
        int i2 = priorityList.indexOf(a2.getAppId());
        // The arguments are compared in reverse, so apps sort by descending index in the priority
        // array, and apps missing from it (index -1) come last. Example: with priorities [A, B],
        // apps A, B and C sort as B, A, C.
        return Integer.compare(i2, i1);
    }

    @Override
    public boolean isExpanded() {
        return expanded;
    }

    @Override
    public void expandSection() {
        expand();
    }

    /**
     * Clears the selection and closes the section without sending the collapse callback that a
     * header click sends.
     */
    public void resetIfExpanded() {
        if (expanded) {
            clearSelection();
            collapse();
        }
    }
}
