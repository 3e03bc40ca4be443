/*
 * Shared harness for the wallet screen tests: a WalletServer held in a static field across all
 * test classes, and helpers that drive Robolectric's paused main looper. Before each test the
 * server is reset, toasts are cleared and the double-click clock is restarted, so tests do not
 * depend on each other's order. Screens are opened with next(), which consumes the intent a screen
 * started, builds that activity and waits for its loading dialog to close. waitFor() is the single
 * point where tests wait, alternating real sleeps with looper idling because replies arrive from
 * the server on other threads.
 */
package com.velnetor.ewalletlib;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.velnetor.ewalletlib.ui.MyeWalletActivity;
import com.velnetor.tools.JrmfClient;
import com.velnetor.tools.utils.NoDoubleClickUtils;
import com.velnetor.tools.view.passwordview.GridPasswordView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubs.WalletServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the screens under Robolectric against the wallet stand-in, started once per JVM (ApiUrls
 * keeps the first base URL) and re-seeded before every test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class WalletTestBase {
    /**
     * Eleven digits, shown masked on the screens as "138****1111".
     */
    protected static final String PHONE = "13800001111";
    protected static final String PASSWORD = "135790";
    /**
     * Static, so it is shared by every test and test class in the JVM; WalletHomeTest replaces it
     * when it restarts the server.
     */
    protected static WalletServer server;

    @Before
    public void startServer() throws Exception {
        if (server == null) {
            // Port 0 lets the server choose a free port; client init and the collect URL are set
            // only this once, because the base URL is kept from the first init.
            server = WalletServer.start(0);
            JrmfClient.init(server.partnerId, server.baseUrl());
            JrmfClient.setCollectUrl(server.baseUrl() + "api/v1/mobileDate/collectData.shtml");
        }
        // Re-seeding on every run means changes a test makes to server.wallet or server.cards
        // never leak into the next test.
        server.reset();
        ShadowToast.reset();
        // the clock starts again with each test: count the last click from now
        NoDoubleClickUtils.isDoubleClick();
    }

    /** Idles the main looper until the condition holds, while answers arrive from the stand-in. */
    protected static void waitFor(BooleanSupplier condition) {
        // Real time bounds the wait to 10 seconds, because the looper clock is paused and only
        // moves when idled.
        long end = System.currentTimeMillis() + 10000;
        shadowOf(Looper.getMainLooper()).idle();
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            // Idles again after each sleep, so callbacks posted by replies that arrived in the
            // meantime run before the condition is rechecked.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    protected static String waitForToast() {
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        String text = ShadowToast.getTextOfLatestToast();
        // Clearing after reading makes the next call wait for a new toast instead of returning
        // this one again.
        ShadowToast.reset();
        return text;
    }

    /** A click, a second after the previous one (the screens ignore double clicks). */
    protected static void click(View view) {
        // Advancing the clock by a second first makes this click count as separate from the one
        // before.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.performClick();
        // Runs the work the click posted, such as starting a screen or showing a dialog, before
        // the caller checks for it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The wallet home as JrmfEWalletClient opens it for the seeded company. */
    protected MyeWalletActivity openHome() {
        Intent intent = new Intent();
        intent.putExtra("userId", server.wallet.custUid);
        intent.putExtra("thirdToken", server.wallet.thirdToken);
        // Passes the same user id and token extras that opening the wallet would, then waits until
        // the balance text is set, which means the home data has loaded.
        MyeWalletActivity home = Robolectric.buildActivity(MyeWalletActivity.class, intent).setup().get();
        TextView balance = home.findViewById(R.id.tv_change);
        waitFor(() -> balance.length() > 0);
        return home;
    }

    /** Opens the screen that this one started last, and waits for its loading dialog to close. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next(Activity from) {
        // Consumes the started intent, so a second call on the same screen sees the intent it
        // started after this one, or none.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started", intent);
        Class<T> cls;
        try {
            // The class is loaded from the intent's component name, so any started screen can be
            // built without the caller naming it.
            cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        // Only FragmentActivity screens can hold the "loading" dialog fragment, so plain
        // activities are returned without waiting.
        if (activity instanceof FragmentActivity) {
            waitFor(() -> !loading((FragmentActivity) activity));
        }
        return activity;
    }

    /** The screen as Android brings it back in a new process: statics lost, intent and saved state kept. */
    @SuppressWarnings("unchecked")
    protected static <T extends FragmentActivity> T inNewProcess(T activity) throws Exception {
        Bundle saved = new Bundle();
        // Saves the state Android would keep across process death before anything is torn down.
        new Instrumentation().callActivityOnSaveInstanceState(activity, saved);
        // Clears each static non-final field from the concrete screen class up to, but not
        // including, FragmentActivity, imitating a fresh process.
        for (Class<?> cls = activity.getClass(); cls != FragmentActivity.class; cls = cls.getSuperclass()) {
            for (Field field : cls.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        // The new instance gets the same intent and the saved bundle, just as the system recreates
        // a screen.
        T again = Robolectric.buildActivity((Class<T>) activity.getClass(), activity.getIntent()).setup(saved).get();
        waitFor(() -> !loading(again));
        return again;
    }

    protected static boolean loading(FragmentActivity activity) {
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("loading");
        // True only while the dialog fragment exists, its dialog has been created and that dialog
        // is showing; a fragment that was added but not yet shown counts as not loading.
        return dialog != null && dialog.getDialog() != null && dialog.getDialog().isShowing();
    }

    protected static String text(Activity activity, int id) {
        // Searches the whole window, so views inside the content layout are found just as
        // findViewById would find them.
        return text(activity.getWindow().getDecorView(), id);
    }

    protected static String text(View view, int id) {
        // EditText is a TextView, so this also reads input fields such as the bound-phone field.
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Types the password into the open password dialog (InputPwdDialog). */
    protected static void enterPassword(FragmentActivity activity, String pwd) {
        // Waits only for the fragment to exist; the recharge tests call codeDialog() first, which
        // also waits for its view.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("input_pwd") != null);
        View dialog = activity.getSupportFragmentManager().findFragmentByTag("input_pwd").getView();
        ((GridPasswordView) dialog.findViewById(R.id.gpv_pswd)).getEditText().setText(pwd);
    }

    protected static AlertDialog waitForAlert() {
        // Both checks are needed, because the latest alert may be one that has already been
        // dismissed.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    protected static String message(AlertDialog dialog) {
        // Reads the message the alert was built with from the shadow.
        return shadowOf(dialog).getMessage().toString();
    }

    /** A company account as createMBAccount keeps it; the first one is the default. */
    protected static void seedAccount(String id, String bankName, String accountId) {
        // Fills every field a company account carries, with the logo served by the same server.
        WalletServer.Account account = new WalletServer.Account();
        account.id = id;
        account.bankName = bankName;
        account.logoUrl = server.baseUrl() + "logo/cmb.png";
        account.accountId = accountId;
        account.province = "广东";
        account.city = "深圳";
        account.subBranch = "南山支行";
        account.netLine = "308584000013";
        account.certificateType = "统一社会信用代码";
        account.socialCreditCode = "91440300MA5F000001";
        server.wallet.accounts.add(account);
        // Only the first seeded account becomes the default; later ones leave defaultId unchanged.
        if (server.wallet.defaultId == null) {
            server.wallet.defaultId = account.id;
        }
    }

    /** The company with a bound phone and a payment password. */
    protected static void withPhoneAndPassword() {
        // Must be called before a screen opens, because the screens read the phone and password
        // state when they load.
        server.wallet.mobileNo = PHONE;
        server.wallet.payPwd = PASSWORD;
    }

    protected static <T extends Activity> void assertStarted(Activity from, Class<T> cls) {
        // Peeks instead of consuming, so a following next() on the same screen still opens the
        // checked screen.
        Intent intent = shadowOf(from).peekNextStartedActivity();
        assertNotNull("no screen started", intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
    }
}
