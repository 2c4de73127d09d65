/*
 * Renders EmiBankAdapter in a RecyclerView of three banks, each with its own nested plan list. It
 * drives the adapter by tapping bank headers, plan radio buttons and the card form's pay button.
 * Header taps reach a callback in which the test itself marks only the tapped bank expanded and
 * refreshes, so which plan lists are filled follows that flag. Choosing a plan inserts a card form
 * as an extra row after the plans, and paying calls paid with the card fields plus the bank name
 * and tenure. After each interaction, layout() runs pending main-thread work and lays the list out
 * again before any child is read.
 */
package com.cashfree.pg.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cashfree.pg.core.hidden.network.response.models.config.EmiOption;
import com.cashfree.pg.core.hidden.network.response.models.config.OrderDetails;
import com.cashfree.pg.core.hidden.network.response.models.config.Scheme;
import com.cashfree.pg.core.hidden.network.response.models.config.emi.EmiPaymentOption;
import com.cashfree.pg.image_caching.ImageCachingService;
import com.cashfree.pg.ui.hidden.checkout.adapter.EmiBankAdapter;
import com.cashfree.pg.ui.hidden.checkout.subview.payment.emi.EmiCardDetails;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Executors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class EmiBankAdapterTest {

    /**
     * Holds header taps and payments in order; the tests read entries by index.
     */
    private final List<String> calls = new ArrayList<>();
    private RecyclerView banks;

    @Before
    public void setUp() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // Connectivity always answers false, so bank logos keep their placeholder.
        ImageCachingService.init(activity, () -> false, Executors.newSingleThreadExecutor());
        // Scheme arguments show up in each row as plan amount, months, interest and total cost, in
        // that order; HDFC's 3-month total of 2551.5 later prices the pay button.
        EmiPaymentOption hdfc = new EmiPaymentOption(new EmiOption("HDFC", Arrays.asList(
                new Scheme(850.5, 3, 13.0, 2551.5), new Scheme(440, 6, 14.5, 2640))));
        EmiPaymentOption icici = new EmiPaymentOption(new EmiOption("ICICI", Arrays.asList(new Scheme(900, 3, 12, 2700))));
        EmiPaymentOption sbi = new EmiPaymentOption(new EmiOption("SBI", Arrays.asList(
                new Scheme(870, 3, 14, 2610), new Scheme(445, 6, 15, 2670), new Scheme(230, 12, 16, 2760))));
        // Only HDFC starts expanded, so at first only bank 0's plan list is filled.
        hdfc.setEmiPlanViewExpanded(true);
        List<EmiPaymentOption> options = Arrays.asList(hdfc, icici, sbi);
        banks = new RecyclerView(activity);
        banks.setLayoutManager(new LinearLayoutManager(activity));
        banks.setAdapter(new EmiBankAdapter(CardPaymentModeViewTest.THEME, new OrderDetails("INR", 2500),
                options, this::paid, position -> {
                    calls.add("bank " + position);
                    for (int i = 0; i < options.size(); i++) {
                        // After each tap, exactly one bank is expanded: the one at the tapped
                        // position.
                        options.get(i).setEmiPlanViewExpanded(i == position);
                    }
                    banks.getAdapter().notifyDataSetChanged();
                }));
        activity.setContentView(banks);
        layout();
    }

    private void paid(EmiCardDetails card) {
        calls.add(String.join(",", card.getCardHolderName(), card.getCardNumber(), card.getCardExpiryMonth(),
                card.getCardExpiryYear(), card.getCvv(), card.getBankName(), String.valueOf(card.getEmiTenure())));
    }

    private void layout() {
        // Posted UI work runs first; the exact 1080 by 4000 measure and layout then place every
        // bank and plan row, so getChildAt can find them.
        ShadowLooper.idleMainLooper();
        banks.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        banks.layout(0, 0, 1080, 4000);
    }

    private RecyclerView plans(int bank) {
        // The plan list nested inside the bank row at the given position; this relies on every
        // bank row being laid out.
        return banks.getChildAt(bank).findViewById(R.id.emi_detail_rv);
    }

    private View planRow(int row) {
        // Rows of HDFC's plan list only; once a plan is chosen, row 2 is the card form.
        return plans(0).getChildAt(row);
    }

    private void openBank(int bank, int... planCounts) {
        banks.getChildAt(bank).findViewById(R.id.rl_emi_bank_info).performClick();
        layout();
        for (int i = 0; i < planCounts.length; i++) {
            RecyclerView.Adapter<?> shown = plans(i).getAdapter();
            // A bank that was never expanded may have no adapter at all, which counts as zero
            // plans; for example, openBank(1, 0, 1, 0) expects ICICI's single plan and none
            // anywhere else.
            assertEquals("bank " + i + " after opening " + bank, planCounts[i], shown == null ? 0 : shown.getItemCount());
        }
    }

    private String fillCard(View card) {
        // Uses next year's two digits, so December of that year lies ahead; the CVV is left empty
        // for the caller to fill.
        String year = String.valueOf(Calendar.getInstance().get(Calendar.YEAR) % 100 + 1);
        ((TextView) card.findViewById(R.id.tie_card_holder)).setText("Asha Rao");
        ((TextView) card.findViewById(R.id.tie_card_number)).setText("4111111111111111");
        ((TextView) card.findViewById(R.id.tie_card_date)).setText("12/" + year);
        return year;
    }

    private String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private void choosePlan(int row) {
        planRow(row).findViewById(R.id.emi_selected_rb).performClick();
        layout();
    }

    @Test
    public void banksShowNickLogoAndPlansOfExpandedBankOnly() {
        assertEquals("HDFC", text(banks.getChildAt(0), R.id.tv_emi_bank_name));
        ImageView logo = banks.getChildAt(1).findViewById(R.id.emi_bank_img);
        assertEquals(R.drawable.cf_ic_bank_placeholder, shadowOf(logo.getDrawable()).getCreatedFromResId());
        assertEquals(2, plans(0).getChildCount());
        assertEquals("850.5 3 13.0 2551.5", text(planRow(0), R.id.emi_plan_tv) + " " + text(planRow(0), R.id.emi_month_tv)
                + " " + text(planRow(0), R.id.emi_interest_tv) + " " + text(planRow(0), R.id.emi_cost_tv));
        assertEquals(0, plans(1).getChildCount());
        assertEquals(View.GONE, banks.getChildAt(1).findViewById(R.id.ll_emi_detail).getVisibility());
        openBank(1, 0, 1, 0);
        // The header tap went through the callback, which logged the position.
        assertEquals("[bank 1]", calls.toString());
        openBank(0, 2, 0, 0);
        openBank(2, 0, 0, 3);
        // SBI's third plan is the 12-month one; its card form becomes the fourth row, at index 3.
        plans(2).getChildAt(2).findViewById(R.id.emi_selected_rb).performClick();
        layout();
        View card = plans(2).getChildAt(3);
        String year = fillCard(card);
        ((TextView) card.findViewById(R.id.tie_card_cvv)).setText("321");
        card.findViewById(R.id.btn_card).performClick();
        // Index 3 comes after the three "bank" entries; the payment carries SBI and the chosen
        // plan's tenure of 12.
        assertEquals("Asha Rao,4111111111111111,12," + year + ",321,SBI,12", calls.get(3));
    }

    @Test
    public void choosingPlansChecksOneRadioAndAddsCardFormOnce() {
        choosePlan(0);
        // Two plans plus the inserted card form.
        assertEquals(3, plans(0).getChildCount());
        View card = planRow(2);
        assertEquals(View.VISIBLE, card.findViewById(R.id.ll_card_info_body).getVisibility());
        // The button is priced from the chosen plan's total of 2551.5, not the order's 2500.
        assertEquals("Pay INR 2551.50", text(card, R.id.btn_card));
        ((TextView) card.findViewById(R.id.tie_card_holder)).setText("Asha Rao");
        choosePlan(1);
        // Choosing another plan keeps a single form, moves the check mark and the price, and keeps
        // the text already typed.
        assertEquals(3, plans(0).getChildCount());
        assertFalse(((CompoundButton) planRow(0).findViewById(R.id.emi_selected_rb)).isChecked());
        assertTrue(((CompoundButton) planRow(1).findViewById(R.id.emi_selected_rb)).isChecked());
        assertEquals("Pay INR 2640.00", text(planRow(2), R.id.btn_card));
        assertEquals("Asha Rao", text(planRow(2), R.id.tie_card_holder));
    }

    @Test
    public void cardFormPaysWithPlanChosenLastOnceEveryFieldIsValid() {
        choosePlan(0);
        View card = planRow(2);
        // Focusing the CVV flags the empty holder name above it.
        card.findViewById(R.id.tie_card_cvv).requestFocus();
        assertEquals("Enter card holder's name.", ((com.google.android.material.textfield.TextInputLayout)
                card.findViewById(R.id.til_card_holder)).getError().toString());
        String year = fillCard(card);
        View pay = card.findViewById(R.id.btn_card);
        // Every field but the CVV is filled, so pay stays off.
        assertFalse(pay.isEnabled());
        ((TextView) card.findViewById(R.id.tie_card_cvv)).setText("321");
        assertTrue(pay.isEnabled());
        ((TextView) card.findViewById(R.id.tie_card_number)).setText("378282246310005");
        // A fifteen-digit Amex number with a three-digit CVV keeps pay on.
        assertTrue(pay.isEnabled());
        choosePlan(1);
        planRow(2).findViewById(R.id.btn_card).performClick();
        // Index 0 because no bank header was tapped; the bank and tenure come from plan 1 (HDFC, 6
        // months), chosen after the form was filled.
        assertEquals("Asha Rao,378282246310005,12," + year + ",321,HDFC,6", calls.get(0));
    }
}
