/*
 * Drives CardPaymentModeView inside a Robolectric activity by typing into its fields, clicking and
 * moving focus. It then reads back text, visibility, icons, error messages and whether the pay
 * button is enabled. The view's listener appends each callback to calls as a string, so one list
 * comparison checks both which callbacks fired and in what order. The last test calls the static
 * CardUtils rules directly: number grouping with cursor placement, card type detection by prefix,
 * and expiry validity.
 */
package com.cashfree.pg.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.cashfree.pg.core.api.CFTheme;
import com.cashfree.pg.core.api.state.PaymentMode;
import com.cashfree.pg.core.hidden.network.response.models.config.OrderDetails;
import com.cashfree.pg.ui.hidden.checkout.subview.payment.CardPaymentModeView;
import com.cashfree.pg.ui.hidden.utils.CardType;
import com.cashfree.pg.ui.hidden.utils.CardUtils;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CardPaymentModeViewTest {

    /**
     * Shared with the EMI and UPI tests; UpiPaymentModeViewTest expects the first colour as the
     * stroke of the selected app.
     */
    static final CFTheme THEME = new CFTheme("#6A3FD3", "#222222", "#6A3FD3", "#FFFFFF");
    private final List<String> calls = new ArrayList<>();
    private LinearLayout parent;
    private CardPaymentModeView card;

    @Before
    public void setUp() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        parent = new LinearLayout(activity);
        activity.setContentView(parent);
        // The order amount 250 is printed with two decimals on the pay button, as "Pay INR
        // 250.00".
        card = new CardPaymentModeView(parent, new OrderDetails("INR", 250), THEME,
                new CardPaymentModeView.CardActionListener() {
                    public void submitCard(String holder, String number, String month, String year, String cvv) {
                        calls.add(String.join(",", "submit", holder, number, month, year, cvv));
                    }

                    public void onPaymentModeExpanded(PaymentMode mode) {
                        calls.add("expanded " + mode);
                    }

                    public void onPaymentModeCollapsed(PaymentMode mode) {
                        calls.add("collapsed " + mode);
                    }
                });
    }

    private EditText input(int id) {
        return parent.findViewById(id);
    }

    /**
     * Returns null when the layout's error is disabled, so assertNull means no message is shown at
     * all, not an empty one.
     */
    private String error(int id) {
        TextInputLayout layout = parent.findViewById(id);
        return layout.isErrorEnabled() ? String.valueOf(layout.getError()) : null;
    }

    @Test
    public void headerTapsExpandAndCollapseAndResetIsSilent() {
        View body = parent.findViewById(R.id.ll_card_body);
        assertEquals(View.GONE, body.getVisibility());
        // A header tap toggles the body; collapsing by tap also clears what was typed, as the
        // empty holder field below shows.
        parent.findViewById(R.id.rl_card_payment_mode).performClick();
        assertEquals(View.VISIBLE, body.getVisibility());
        input(R.id.tie_card_holder).setText("Asha Rao");
        parent.findViewById(R.id.rl_card_payment_mode).performClick();
        assertEquals(View.GONE, body.getVisibility());
        assertEquals("", input(R.id.tie_card_holder).getText().toString());
        card.expandSection();
        // expandSection reports expanded just as a tap does, but resetIfExpanded collapses without
        // any callback, so the list ends on the third entry.
        card.resetIfExpanded();
        assertFalse(card.isExpanded());
        assertEquals("[expanded CARD, collapsed CARD, expanded CARD]", calls.toString());
    }

    @Test
    public void numberIsGroupedWithItsIconAndExpiryGetsSlash() {
        input(R.id.tie_card_number).setText("4111111111111111");
        // Sixteen digits are regrouped in fours, and the Visa icon appears as soon as the number
        // is set.
        assertEquals("4111 1111 1111 1111", input(R.id.tie_card_number).getText().toString());
        ImageView icon = parent.findViewById(R.id.iv_card_type);
        assertEquals(View.VISIBLE, icon.getVisibility());
        assertEquals(R.drawable.cf_ic_visa, shadowOf(icon.getDrawable()).getCreatedFromResId());
        input(R.id.tie_card_date).setText("12");
        // Typing two month digits appends the slash.
        assertEquals("12/", input(R.id.tie_card_date).getText().toString());
    }

    @Test
    public void payIsEnabledOnlyWhenEveryFieldIsValidAndSubmitsDigits() {
        View pay = parent.findViewById(R.id.btn_card);
        assertEquals("Pay INR 250.00", ((android.widget.TextView) pay).getText().toString());
        card.expandSection();
        input(R.id.tie_card_holder).setText("Asha Rao");
        input(R.id.tie_card_number).setText("5500 0000 0000 0004");
        // The expiry 01/20 lies in the past, so the button stays off even with every other field
        // filled.
        input(R.id.tie_card_date).setText("01/20");
        input(R.id.tie_card_cvv).setText("123");
        assertFalse(pay.isEnabled());
        // December of next year as two digits: a calendar year ending in 31 gives 31 + 1 = 32, so
        // the text is "12/32".
        input(R.id.tie_card_date).setText("12/" + (Calendar.getInstance().get(Calendar.YEAR) % 100 + 1));
        assertTrue(pay.isEnabled());
        // A two-digit CVV turns pay off again.
        input(R.id.tie_card_cvv).setText("12");
        assertFalse(pay.isEnabled());
        input(R.id.tie_card_cvv).setText("123");
        // Fifteen digits with a Visa prefix are invalid, while the fifteen-digit Amex number
        // below, with a three-digit CVV, is the one that gets submitted.
        input(R.id.tie_card_number).setText("4111 1111 1111 111");
        assertFalse(pay.isEnabled());
        input(R.id.tie_card_number).setText("3782 8224 6310 005");
        pay.performClick();
        // Index 1 because index 0 holds "expanded CARD" from expandSection; the number reaches the
        // listener without spaces and the expiry is split into month and year.
        assertEquals("submit,Asha Rao,378282246310005,12,"
                + (Calendar.getInstance().get(Calendar.YEAR) % 100 + 1) + ",123", calls.get(1));
    }

    @Test
    public void focusingLaterFieldShowsErrorsOfEarlierOnes() {
        card.expandSection();
        // Entering the number field flags the empty holder field above it, but not the number
        // field itself.
        input(R.id.tie_card_number).requestFocus();
        assertEquals("Enter card holder's name.", error(R.id.til_card_holder));
        assertNull(error(R.id.til_card_number));
        input(R.id.tie_card_date).setText("1");
        // Leaving the date with only one digit gives the format message, and the still-empty
        // number field is flagged too.
        input(R.id.tie_card_cvv).requestFocus();
        assertEquals("Enter a valid card number.", error(R.id.til_card_number));
        assertEquals("Expiry in MM/YY.", error(R.id.til_card_date));
        // Month 13 has the right shape but is not a valid date, which gives the other message;
        // focus moves into the date and out again so it is checked again.
        input(R.id.tie_card_date).setText("13/40");
        input(R.id.tie_card_date).requestFocus();
        input(R.id.tie_card_cvv).requestFocus();
        assertEquals("Enter valid date in MM/YY.", error(R.id.til_card_date));
    }

    @Test
    public void cardRules() {
        // Five digits with the cursor at the end: a space goes in after the fourth digit, and the
        // cursor moves from 5 to 6 so it stays after the last digit.
        CardUtils.CardFormatResult result = CardUtils.formatCardNumber("41111", 5);
        assertEquals("4111 1", result.getText());
        assertEquals(6, result.getCursorPosition());
        // A cursor at 2 sits before the inserted space, so it stays at 2.
        assertEquals(2, CardUtils.formatCardNumber("4111 1", 2).getCursorPosition());
        // The text is already grouped and the cursor is at the end, so there is nothing to
        // rewrite.
        assertFalse(CardUtils.formatCardNumber("4111 1", 6).needsUpdate());
        // Type detection ignores grouping spaces and needs only a prefix; "9" matches no known
        // type and yields a type without an icon.
        assertEquals(CardType.AMEX, CardUtils.getCardType("3782 82"));
        assertEquals(CardType.RUPAY, CardUtils.getCardType("6070"));
        assertEquals(CardType.MASTERCARD, CardUtils.getCardType("2221"));
        assertNull(CardUtils.getCardType("9").getIconResource());
        Calendar now = Calendar.getInstance();
        String thisMonth = String.format("%02d/%02d", now.get(Calendar.MONTH) + 1, now.get(Calendar.YEAR) % 100);
        // The current month still counts as valid; month 00, a three-digit year and December of
        // last year do not.
        assertTrue(CardUtils.isValidExpiry(thisMonth));
        assertFalse(CardUtils.isValidExpiry("00/99"));
        assertFalse(CardUtils.isValidExpiry("1/299"));
        assertFalse(CardUtils.isValidExpiry(String.format("12/%02d", now.get(Calendar.YEAR) % 100 - 1)));
    }
}
