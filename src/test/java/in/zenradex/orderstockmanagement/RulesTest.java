/*
 * Each test starts from a signed-in user or a started screen. The tests check that a stored
 * password that no longer matches ends the session, that a sales officer's own order skips
 * approval, that offline drafts hide the upload button, and that the delivery screen warns when no
 * order falls on today.
 */
package in.zenradex.orderstockmanagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.RadioButton;

import org.junit.Test;

/** The rules and error paths that the order jobs rest on. */
public class RulesTest extends AppTestBase {

    @Test
    public void uploadWithAStalePasswordLogsOut() {
        HomeActivity home = signIn("ravi", "ravi123");
        // Changes only the password on the device, so the upload below goes out with credentials
        // that no longer match the account.
        new DatabaseHelper(home).getWritableDatabase().execSQL("UPDATE user SET pass_word = 'old'");
        DistOrderDraftVisitActivity draft = start(DistOrderDraftVisitActivity.class,
                "dist_id", "11", "dist_name", "Anand Traders", "order_date", TODAY, "fmc", "FM01");
        type(draft, 100, "1");
        press(draft, "Upload");
        answerYes("ALPHA 500G -> 1 , 0");
        // The refused upload lands on MainActivity with the local user removed, and the server
        // still reports "new" for that day.
        next(draft, MainActivity.class);
        assertFalse(new DatabaseHelper(draft).checkUserExist());
        assertEquals("new", ask("app_check_distributor_order.php", "od", TODAY, "did", "11"));
    }

    @Test
    public void salesOfficersOwnOrderNeedsNoApproval() {
        HomeActivity home = signIn("sunil", "sunil123");
        press(home, "New Order");
        SelectDistOrderActivity select = next(home, SelectDistOrderActivity.class);
        ((RadioButton) select.findViewById(R.id.radio_not_visited)).setChecked(true);
        press(select, "Next");
        DistOrderDraftNotVisitActivity draft = next(select, DistOrderDraftNotVisitActivity.class);
        type(draft, 100, "2");
        press(draft, "Upload");
        answerYes("ALPHA 500G -> 2");
        assertToast("Order Uploaded Successfully");
        // Nothing is pending for SO01, yet the order is on the delivery list, so it went straight
        // to the approved state.
        assertEquals("", ask("app_get_pending_orders.php", "soc", "SO01", "load", "yes"));
        assertEquals("FM01 || 11 || Anand Traders || " + TODAY,
                ask("app_get_distributor_order_delivery_list.php", "soc", "SO01", "load", "yes"));
    }

    @Test
    public void offlineOrderScreensOfferNoUpload() {
        signIn("ravi", "ravi123");
        goOffline();
        DistOrderDraftNotVisitActivity draft = start(DistOrderDraftNotVisitActivity.class,
                "dist_id", "11", "dist_name", "Anand Traders", "order_date", TODAY, "fmc", "FM01");
        // The upload button is gone, not merely disabled.
        assertEquals(View.GONE, draft.findViewById(R.id.button4).getVisibility());
    }

    @Test
    public void deliveryScreenSaysWhenNoOrderIsDueToday() {
        // Three days old, so it is not listed for today's date.
        storeOrder("11", java.time.LocalDate.now().minusDays(3).toString(), "1", "1");
        HomeActivity home = signIn("sunil", "sunil123");
        press(home, "Delivery");
        SelectDistOrderDeliveryActivity select = next(home, SelectDistOrderDeliveryActivity.class);
        assertToast("No Distributor wih Orders found for this date !");
        // Pressing Next with nothing listed gives a second toast rather than moving on.
        press(select, "Next");
        assertToast("No Distributor Selected !");
    }
}
