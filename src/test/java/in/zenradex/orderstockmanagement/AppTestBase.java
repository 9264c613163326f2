package in.zenradex.orderstockmanagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.nio.file.Path;
import java.util.Map;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import orderserver.OrderServer;

/**
 * Starts the stand-in order server (stubs/) on a free port for each test and points the JVM's
 * https proxy at it, so that the app's own URLs reach it; then drives the app's screens. Plain
 * http is not pointed there: a job that sends its fields in cleartext finds no server.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /** The active items as the app lists them, '*'-joined as its uploads send them. */
    protected static final String ITEMS = "ALPHA 500G*BETA 1KG*EPSILON 100G*GAMMA 250G*";
    protected static final String TODAY = java.time.LocalDate.now().toString();
    protected static final String DMY = java.time.LocalDate.now().format(
            java.time.format.DateTimeFormatter.ofPattern("dd/MM/yyyy"));

    protected OrderServer stub;

    @Before
    public void startStub() throws Exception {
        startStub(Path.of(System.getProperty("stub.data")));
    }

    /** (Re)starts the stub on the seed data in the file seed. */
    protected void startStub(Path seed) throws Exception {
        stub = new OrderServer(0, Path.of(System.getProperty("stub.keystore")), "changeit".toCharArray(), seed);
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(stub.port()));
    }

    @After
    public void stopStub() throws Exception {
        stub.close();
    }

    /** Runs the main looper, where Volley delivers, until the value is there (not null, not false). */
    protected static <T> T await(Supplier<T> value) {
        long deadline = System.currentTimeMillis() + 15_000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            T v = value.get();
            if (v != null && !Boolean.FALSE.equals(v)) return v;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out");
        return null;
    }

    /** Waits for the activity that from starts next, checks its class and starts it. */
    protected static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = await(() -> shadowOf(from).getNextStartedActivity());
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    protected static <T extends Activity> T start(Class<T> type, String... extras) {
        Intent intent = new Intent();
        for (int i = 0; i < extras.length; i += 2) intent.putExtra(extras[i], extras[i + 1]);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Logs in through MainActivity and SyncActivity as the app does; returns the HomeActivity. */
    protected static HomeActivity signIn(String name, String password) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        type(main, R.id.user_name, name);
        type(main, R.id.pass, password);
        main.findViewById(R.id.btn_login).performClick();
        SyncActivity sync = next(main, SyncActivity.class);
        return next(sync, HomeActivity.class);
    }

    /** No active network from now on, as CheckConnection sees it. */
    protected static void goOffline() {
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    protected static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Clicks the button that shows label, as its layout wires it. */
    protected static void press(Activity a, String label) {
        View button = find(a.getWindow().getDecorView(), label);
        assertNotNull("no button " + label, button);
        assertTrue(button.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View find(View v, String label) {
        if (v instanceof Button && label.equals(((Button) v).getText().toString())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), label);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Waits until the latest toast says expected. */
    protected static void assertToast(String expected) {
        await(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Waits for a dialog whose message holds message and clicks its yes button. */
    protected static void answerYes(String message) {
        answer(message, DialogInterface.BUTTON_POSITIVE);
    }

    protected static void answerNo(String message) {
        answer(message, DialogInterface.BUTTON_NEGATIVE);
    }

    private static void answer(String message, int button) {
        AlertDialog dialog = (AlertDialog) await(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            if (d == null || !d.isShowing()) return null;
            TextView text = d.findViewById(android.R.id.message);
            return text != null && text.getText().toString().contains(message) ? d : null;
        });
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until the list holds count rows; returns it. */
    protected static ListView rows(Activity a, int count) {
        ListView list = a.findViewById(R.id.list1);
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
        return list;
    }

    /** Waits until the list holds count rows, then taps row position. */
    protected static void tapRow(Activity a, int count, int position) {
        rows(a, count).performItemClick(null, position, position);
    }

    /** What the stub answers to one of its endpoints, to see what it holds. */
    protected String ask(String endpoint, String... fields) {
        Map<String, String> p = new java.util.HashMap<>();
        for (int i = 0; i < fields.length; i += 2) p.put(fields[i], fields[i + 1]);
        return stub.handle("/dist_order_and_stock/" + endpoint, p);
    }

    /** Has the stub hold an FM01 order of 5 ALPHA with 7 in stock, as an upload leaves it. */
    protected void storeOrder(String distId, String od, String visit, String apStat) {
        storeOrder(distId, od, visit, apStat, "fresh ", "1200", "2026-12-20");
    }

    protected void storeOrder(String distId, String od, String visit, String apStat, String remark,
            String outAmt, String tpDate) {
        assertEquals("ok", ask("app_new_distributor_order_upload.php", "id", "FM01", "pass", "ravi123",
                "dist_id", distId, "od", od, "itm_list", ITEMS, "qty_list", "5*0*0*0*", "stock_list", "7*0*0*0*",
                "remark", remark, "visit_status", visit, "ap_stat", apStat, "out_amt", outAmt,
                "tp_date", tpDate, "zero_flag", "0"));
    }
}
