package com.zentelio.skeleton.mol.points;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.Zenvevel.JumpingCat.R;
import com.jalbenex.payment.dialogs.PaymentSession;
import com.jalbenex.payment.dialogs.WalletLoginDialog;
import com.jalbenex.payment.dialogs.WalletPinDialog;
import com.jalbenex.payment.dialogs.WalletSelectDialog;
import com.jalbenex.payment.flow.BasePayment;
import com.jalbenex.payment.model.PaymentStatus;
import com.jalbenex.payment.server.MolPaymentServer;
import com.jalbenex.payment.wallet.MessageDialog;
import com.jalbenex.payment.wallet.PayToGoDialog;
import com.jalbenex.payment.wallet.WaitDialog;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MolPayTest {

    private MolPaymentServer server;
    private Activity unity;

    @Before
    public void setUp() throws Exception {
        server = new MolPaymentServer();
        // The server checks signatures against this code and secret. initTest below uses the same
        // pair.
        server.addApplication("APP1", "secret1");
        // The base URL override is static, so it is pointed at this test's server each time.
        BasePayment.setBaseUrlOverride(server.url());
        // messages is static and is cleared so lastUnityMessage only sees this test's output.
        UnityPlayer.messages.clear();
        unity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = unity;
        // Granted for every test. The denial test revokes it itself.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        MolPayHandler.initTest("secret1", "APP1");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Starts the activity Unity's call asked for, as Android would. */
    private MolPayActivity launched() {
        // MolPayHandler only asks the Unity activity to start MolPayActivity. The test builds the
        // activity from that intent.
        Intent intent = shadowOf(unity).getNextStartedActivity();
        return Robolectric.buildActivity(MolPayActivity.class, intent).setup().get();
    }

    /** Waits for the network and the main looper until a dialog of the type shows. */
    @SuppressWarnings("unchecked")
    private <T extends Dialog> T await(Class<T> type) throws InterruptedException {
        // Up to 500 passes of 10 ms. The looper is idled first, so a dialog posted by a finished
        // request gets shown. It returns only a showing dialog, so one dismissed earlier of the
        // same type does not match.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Dialog latest = ShadowDialog.getLatestDialog();
            if (type.isInstance(latest) && latest.isShowing()) {
                return (T) latest;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no " + type.getSimpleName() + " shown");
    }

    private String lastUnityMessage() {
        return UnityPlayer.messages.get(UnityPlayer.messages.size() - 1);
    }

    /** Unity's pay through carrier billing up to the payment's SMS. */
    private void payByCarrier(String referenceId, String phone) throws Exception {
        // Amounts are in minor units: "500" shows as MYR 5.00. Chooser item 0 is carrier billing;
        // item 1 is the wallet.
        MolPayHandler.pay(referenceId, "500", "MYR", "cust-9", "100 Gems");
        launched();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        PayToGoDialog payToGo = await(PayToGoDialog.class);
        ((EditText) payToGo.findViewById(R.id.mol_p2g_phone)).setText(phone);
        payToGo.findViewById(R.id.mol_p2g_pay).performClick();
    }

    private String okDialog() throws Exception {
        MessageDialog dialog = await(MessageDialog.class);
        String text = ((TextView) dialog.findViewById(R.id.mol_message)).getText().toString();
        dialog.findViewById(R.id.mol_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return text;
    }

    private void later(int seconds) {
        // Advances the looper clock, so delayed posts such as status checks run without real
        // waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void carrierBillingPaidReachesUnity() throws Exception {
        payByCarrier("ORDER-1", "0123456789");
        await(WaitDialog.class);
        assertEquals("36828", shadowOf(android.telephony.SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());

        server.markPaid("ORDER-1");
        // Paid before the 10 s mark, so the first status check already finds it.
        later(10);
        assertTrue(okDialog().startsWith("Thank you. You have successfully paid MYR 5.00 using your mobile account."));
        // Fields joined by "||": status, code, message, reference id, an MPO id, currency, amount,
        // timestamp, a null field for pay, customer id.
        assertTrue(lastUnityMessage(), lastUnityMessage().matches(
                "_MolPay.OnEvent: pay::1\\|\\|A10000\\|\\|Congratulations! You have successfully paid \\|\\|ORDER-1\\|\\|MPO\\d+\\|\\|MYR\\|\\|500\\|\\|\\d{4}-.+\\|\\|null\\|\\|cust-9"));
    }

    @Test
    public void carrierBillingRetriesOnAScheduleThenReportsUnpaid() throws Exception {
        payByCarrier("ORDER-2", "0123456789");
        await(WaitDialog.class);
        // Seconds after the wait dialog at which each status check runs: gaps of 10, 10, 20 and
        // 20, then 30 each up to 300, for 12 checks.
        int[] confirmAt = { 10, 20, 40, 60, 90, 120, 150, 180, 210, 240, 270, 300 };
        int now = 0;
        for (int i = 0; i < confirmAt.length; i++) {
            // One second before check i, only i queries may have run, so no check comes early.
            later(confirmAt[i] - now - 1);
            assertEquals(i, server.queries);
            later(1);
            now = confirmAt[i];
            // After the last check the wait dialog does not return and the unpaid result follows.
            if (i < confirmAt.length - 1) {
                await(WaitDialog.class);
            }
        }
        assertEquals("Sorry,we are unable to process your request at this time.Please try again later.  (A10005)", okDialog());
        assertTrue(lastUnityMessage().startsWith("_MolPay.OnEvent: pay::0||A10005||Payment has not complete"));
    }

    @Test
    public void answerWithAnotherSecretsSignatureIsRefused() throws Exception {
        // With APP1 registered again under another secret, the answer's signature no longer fits
        // the client's secret. The pay ends with 40103.
        server.addApplication("APP1", "someone-else");
        payByCarrier("ORDER-3", "0123456789");
        assertTrue(okDialog().endsWith("(40103)"));
        assertTrue(lastUnityMessage().startsWith("_MolPay.OnEvent: pay::0||40103||Invalid secret key.||ORDER-3||"));
    }

    @Test
    public void sandboxTestNumberTakesTheSimulatedPath() throws Exception {
        // 12345678 sends no SMS, and its first status check comes after 5 s instead of 10.
        payByCarrier("ORDER-4", "12345678");
        await(WaitDialog.class);
        assertEquals(null, shadowOf(android.telephony.SmsManager.getDefault()).getLastSentTextMessageParams());
        later(5);
        await(WaitDialog.class);
        assertEquals(1, server.queries);
    }

    private void createPayment(String referenceId) throws Exception {
        // Creates a payment directly over HTTP, with no UI, so paymentQuery can be tested on its
        // own. server.url() is used with the path appended directly, so it must end in "/".
        HttpURLConnection post = (HttpURLConnection) new URL(server.url() + "payments/carrierbilling").openConnection();
        post.setDoOutput(true);
        try (OutputStream out = post.getOutputStream()) {
            out.write(("applicationCode=APP1&referenceId=" + referenceId + "&amount=500&currencyCode=MYR&customerId=c1&msisdn=0123").getBytes());
        }
        assertEquals(200, post.getResponseCode());
    }

    private String query(String referenceId) throws Exception {
        // Counts messages first, so the loop waits for the new one (up to 5 s).
        int before = UnityPlayer.messages.size();
        MolPayHandler.paymentQuery(referenceId);
        launched();
        for (int i = 0; i < 500 && UnityPlayer.messages.size() == before; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return lastUnityMessage();
    }

    @Test
    public void paymentQueryAnswersTheServersStatusWithoutDialogs() throws Exception {
        createPayment("ORDER-Q");
        assertTrue(query("ORDER-Q").startsWith("_MolPay.OnEvent: paymentQuery::0||A10005||Payment has not complete or in middle of processing||ORDER-Q||"));
        server.markPaid("ORDER-Q");
        assertTrue(query("ORDER-Q").matches("_MolPay.OnEvent: paymentQuery::1\\|\\|A10000\\|\\|Payment is complete.\\|\\|ORDER-Q\\|\\|MPO\\d+\\|\\|MYR\\|\\|500\\|\\|.+\\|\\|null\\|\\|c1"));
        assertTrue(query("NO-SUCH").startsWith("_MolPay.OnEvent: paymentQuery::0||40004||Payment not found.||"));
        // None of the queries above opened a MessageDialog.
        assertTrue(!(ShadowDialog.getLatestDialog() instanceof MessageDialog));

        // The card's virtual amount is the amount over "10": 600 gives 60.0, and 1000 gives 100.0.
        payByCard("ORDER-PQ", "SERIAL002", "PIN00002", 600);
        okDialog();
        assertTrue(query("ORDER-PQ").matches("_MolPay.OnEvent: paymentQuery::1\\|\\|A10000\\|\\|.+\\|\\|ORDER-PQ\\|\\|.+\\|\\|600\\|\\|.+\\|\\|60.0\\|\\|cust-9"));
    }

    @Test
    public void deniedPhoneStateGivesUnityAFailureWithNineEmptyFields() {
        // Each call launches the activity. It asks for the permission, and a denial answers with
        // status 0 and nine empty fields (nine "||" pairs).
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        String[] methods = { "pay", "payWithOutAmount", "paymentQuery" };
        Runnable[] calls = {
                () -> MolPayHandler.pay("ORDER-5", "500", "MYR", "cust-9", "100 Gems"),
                () -> MolPayHandler.payWithOutAmount("ORDER-6", "cust-9", "Gems", "10", "Gems"),
                () -> MolPayHandler.paymentQuery("ORDER-7") };
        for (int i = 0; i < calls.length; i++) {
            calls[i].run();
            MolPayActivity activity = launched();
            // The request code is read back from the activity so the result answers its own
            // request.
            int requestCode = shadowOf(activity).getLastRequestedPermission().requestCode;
            activity.onRequestPermissionsResult(requestCode, new String[] { Manifest.permission.READ_PHONE_STATE },
                    new int[] { PackageManager.PERMISSION_DENIED });
            assertEquals("_MolPay.OnEvent: " + methods[i] + "::0||||||||||||||||||", lastUnityMessage());
        }
    }

    private PaymentSession pinDialog(String serial, String pin) throws Exception {
        PaymentSession dialog = await(PaymentSession.class);
        ((EditText) dialog.findViewById(R.id.mol_serial_no)).setText(serial);
        ((EditText) dialog.findViewById(R.id.mol_pin_code)).setText(pin);
        dialog.findViewById(R.id.mol_pin_input).performClick();
        return dialog;
    }

    /** Unity's payWithOutAmount with a card that the server holds, up to the PIN's submit. */
    private void payByCard(String referenceId, String serial, String pin, long amount) throws Exception {
        // Amounts are in minor units: 1000 gives MYR 10.00, and 123456789 gives MYR 1,234,567.89
        // with grouping.
        server.addCard(serial, pin, amount);
        MolPayHandler.payWithOutAmount(referenceId, "cust-9", "Gems", "10", "Top up Gems");
        launched();
        pinDialog(serial, pin);
    }

    @Test
    public void pinCardPaysForVirtualCurrency() throws Exception {
        payByCard("ORDER-P", "SERIAL001", "PIN00001", 1000);
        assertTrue(okDialog().startsWith("Thank you. You have successfully paid MYR 10.00"));
        assertTrue(lastUnityMessage(), lastUnityMessage().matches(
                "_MolPay.OnEvent: payWithOutAmount::1\\|\\|A10000\\|\\|.+\\|\\|ORDER-P\\|\\|MPO\\d+\\|\\|MYR\\|\\|1000\\|\\|\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\dZ\\|\\|100.0\\|\\|cust-9"));

        payByCard("ORDER-P2", "SERIAL002", "PIN00002", 123456789);
        assertTrue(okDialog().startsWith("Thank you. You have successfully paid MYR 1,234,567.89"));
    }

    @Test
    public void pinDialogChecksItsFieldsThenOffersRetryForAnInvalidCard() throws Exception {
        MolPayHandler.payWithOutAmount("ORDER-R", "cust-9", "Gems", "10", "Top up Gems");
        launched();
        // An empty serial and then the PIN "12" are refused by toasts while the dialog stays open.
        PaymentSession dialog = pinDialog("", "");
        assertEquals("Serial Number is required.", ShadowToast.getTextOfLatestToast());
        pinDialog("SERIAL001", "12");
        assertEquals("Invalid Pin.", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        // A well-formed but unknown pair gives 40007 and a retry. OK then opens a new
        // PaymentSession, not the old one.
        pinDialog("SERIAL001", "PIN99999");
        MessageDialog retry = await(MessageDialog.class);
        assertEquals("Invalid serial number and pin combination. Please try again.(40007)",
                ((TextView) retry.findViewById(R.id.mol_message)).getText().toString());
        retry.findViewById(R.id.mol_ok).performClick();
        assertTrue(await(PaymentSession.class) != dialog);
    }

    private static final String EMAIL = "cat@jump.example";

    private WalletLoginDialog walletLogin(String referenceId) throws Exception {
        // W1 holds 300 points, short of the 500 needed. W2 holds 2000.
        server.addAccount(EMAIL, "meow1234", "Cat Owner");
        server.addWallet(EMAIL, "W1", "MOLPoints MY", "MYR", 300);
        server.addWallet(EMAIL, "W2", "MOLPoints Gold", "MYR", 2000);
        MolPayHandler.pay(referenceId, "500", "MYR", "cust-9", "500 coins");
        launched();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        return await(WalletLoginDialog.class);
    }

    private void signIn(WalletLoginDialog login, String email, String password) {
        ((EditText) login.findViewById(R.id.mol_wallet_email)).setText(email);
        ((EditText) login.findViewById(R.id.mol_wallet_pwd)).setText(password);
        login.findViewById(R.id.mol_wallet_pay).performClick();
    }

    private String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void walletPaysFromTheWalletPickedAfterSignIn() throws Exception {
        server.markPaid("ORDER-W");
        signIn(walletLogin("ORDER-W"), EMAIL, "meow1234");
        WalletPinDialog pay = await(WalletPinDialog.class);
        assertEquals("(Cat Owner)", text(pay, R.id.mol_email));
        assertEquals("MYR 5.00", text(pay, R.id.mol_pay_points));
        // 300 points show as MYR 3.00, so 100 points make one MYR.
        assertEquals("Balance: 300 MOLPoints / MYR 3.00", text(pay, R.id.mol_balance_state));

        pay.findViewById(R.id.mol_other_wallets).performClick();
        WalletSelectDialog select = await(WalletSelectDialog.class);
        ((ListView) select.findViewById(R.id.mol_wallet_select_list)).performItemClick(null, 1, 1);
        assertTrue(!select.isShowing());
        assertEquals("MOLPoints Gold", text(pay, R.id.mol_money_type));
        pay.findViewById(R.id.mol_wallet_pays).performClick();

        assertTrue(okDialog().startsWith("Thank you. You have successfully paid MYR 5.00"));
        assertTrue(lastUnityMessage(), lastUnityMessage().matches(
                "_MolPay.OnEvent: pay::1\\|\\|A10000\\|\\|.+\\|\\|ORDER-W\\|\\|MPO\\d+\\|\\|MYR\\|\\|500\\|\\|.+\\|\\|null\\|\\|cust-9"));
    }

    @Test
    public void payIsDisabledWhilePointsFallShortAndShortWalletsCannotBePicked() throws Exception {
        signIn(walletLogin("ORDER-S"), EMAIL, "meow1234");
        WalletPinDialog pay = await(WalletPinDialog.class);
        // Shortfall is 500 - 300 = 200 points. The pay button stays disabled and the short-balance
        // notice shows.
        assertEquals("200 MOLPoints", text(pay, R.id.mol_you_own_points));
        assertEquals(View.VISIBLE, pay.findViewById(R.id.mol_is_banlance).getVisibility());
        assertTrue(!pay.findViewById(R.id.mol_wallet_pays).isEnabled());

        pay.findViewById(R.id.mol_other_wallets).performClick();
        WalletSelectDialog select = await(WalletSelectDialog.class);
        ListView list = (ListView) select.findViewById(R.id.mol_wallet_select_list);
        // W1 is short, so picking it only raises a toast. W2 then leaves a 0 shortfall and enables
        // pay.
        list.performItemClick(null, 0, 0);
        assertEquals("Insufficient Balance.", ShadowToast.getTextOfLatestToast());
        list.performItemClick(null, 1, 1);
        assertEquals("0 MOLPoints", text(pay, R.id.mol_you_own_points));
        assertTrue(pay.findViewById(R.id.mol_wallet_pays).isEnabled());
    }

    @Test
    public void signInChecksItsFieldsAndOffersRetryForAWrongPassword() throws Exception {
        WalletLoginDialog login = walletLogin("ORDER-L");
        // Checked in order: empty email, empty password, malformed email, password under 6
        // characters.
        String[][] cases = { { "", "meow1234", "Email is required." }, { EMAIL, "", "PassWord is required." },
                { "cat@", "meow1234", "Invalid Email Address." }, { EMAIL, "meow", "Please enter 6 to 20 Numbers or letters of the password." } };
        for (String[] c : cases) {
            signIn(login, c[0], c[1]);
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
        }
        signIn(login, EMAIL, "wrong999");
        MessageDialog retry = await(MessageDialog.class);
        assertEquals("Invalid email or password. Please try again.(40105)", text(retry, R.id.mol_message));
        retry.findViewById(R.id.mol_ok).performClick();
        // The retry brings back a login dialog with the email already filled in.
        assertEquals(EMAIL, text(await(WalletLoginDialog.class), R.id.mol_wallet_email));
    }

    @Test
    public void statusCodeAnswersOfTheServer() throws Exception {
        // Each row is HTTP status, body, message, button label. 400 and 401 offer RETRY; 404 picks
        // its message by code; 408 and 500 use A-codes whatever the body.
        String[][] cases = {
                { "400", "{\"code\":\"40007\",\"message\":\"x\"}", "Invalid serial number and pin combination. Please try again.(40007)", "RETRY" },
                { "401", "{\"code\":\"40105\",\"message\":\"x\"}", "Invalid email or password. Please try again.(40105)", "RETRY" },
                { "404", "{\"code\":\"40008\",\"message\":\"x\"}", "Unable to pay due to insufficient funds. (40008)", "OK" },
                { "404", "{\"code\":\"40400\",\"message\":\"x\"}", "Payment service is currently unavailable. Please try again later. (40400)", "OK" },
                { "408", "", "Network timeout. (A10001)", "OK" },
                { "500", "boom", "Payment service is currently unavailable. Please try again later. (A10004)", "OK" },
        };
        for (String[] c : cases) {
            BasePayment payment = new BasePayment(unity, new com.jalbenex.payment.flow.PaymentRouter());
            assertTrue(payment.onCallback(new com.android.network.NetworkResponse(Integer.parseInt(c[0]), c[1])));
            MessageDialog dialog = (MessageDialog) ShadowDialog.getLatestDialog();
            assertEquals(c[2], ((TextView) dialog.findViewById(R.id.mol_message)).getText().toString());
            assertEquals(c[3], ((TextView) dialog.findViewById(R.id.mol_ok)).getText().toString());
        }
    }

    @Test
    public void sandboxTestNumbersGetTheirShortCodes() {
        String status = "{\"msisdn\":\"%s\",\"shortCode\":\"36828\",\"moText\":\"MOL 1\"}";
        // Sandbox is a static switch, set off at the end so later tests see it off.
        BasePayment.setSandbox(true);
        // In sandbox, test numbers get fixed short codes and texts. Other numbers, and every
        // number with sandbox off, keep the server's values.
        String[][] cases = { { "22345678", "10010", "102" }, { "32345678", "10086", "hf" }, { "42345678", "10001", "103" },
                { "0123456789", "36828", "MOL 1" } };
        for (String[] c : cases) {
            PaymentStatus payment = new PaymentStatus(String.format(status, c[0]));
            assertEquals(c[1], payment.getShortCode());
            assertEquals(c[2], payment.getMoText());
        }
        BasePayment.setSandbox(false);
        assertEquals("36828", new PaymentStatus(String.format(status, "22345678")).getShortCode());
    }
}
