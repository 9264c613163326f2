/*
 * Drives the sales officer's screens against orders that storeOrder writes straight into the stub,
 * then reads back through ask what the stub holds. Each test signs in as sunil, whose user code
 * SO01 is the soc the stub's lists are asked for. The visit flag stored with an order ("1" or "0")
 * picks the visited or not-visited approval screen. An approval flag of "1" moves the order from
 * the pending list to the delivery list and the delivery spinner.
 */
package in.zenradex.orderstockmanagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.Spinner;

import org.junit.Test;

public class ApprovalDeliveryTest extends AppTestBase {

    /**
     * Reads today's order for distId as SO01 sees it: items, quantities, stock, remark,
     * outstanding amount and payment date, '#'-joined, with each list '*'-joined.
     */
    private String stored(String distId) {
        return ask("app_get_distributor_order_details.php", "od", TODAY, "soc", "SO01", "dist_id", distId, "load", "yes");
    }

    @Test
    public void salesOfficerApprovesAVisitedOrder() {
        // Two pending orders, 11 visited and 21 not; the list shows 11 first, so row 0 opens the
        // visited approval screen.
        storeOrder("11", TODAY, "1", "0");
        storeOrder("21", TODAY, "0", "0");
        HomeActivity home = signIn("sunil", "sunil123");
        press(home, "Approve Orders");
        PreviewFmDistOrderActivity preview = next(home, PreviewFmDistOrderActivity.class);
        tapRow(preview, 2, 0);
        DistOrderApproveVisitActivity approve = next(preview, DistOrderApproveVisitActivity.class);
        // The screen shows the order date as dd/MM/yyyy, not in the stored ISO form.
        assertEquals("Date : " + DMY, text(approve, R.id.date_text));
        // The item fields are built only after the order arrives. Id 100 is the first item's
        // quantity and id 1000 its stock, as the stored lists below show.
        await(() -> approve.findViewById(100) != null);
        assertEquals("5", text(approve, 100));
        assertEquals("7", text(approve, 1000));
        // Raising the quantity from 5 to 8 leaves the stock at 7, so the confirmation reads "ALPHA
        // 500G -> 8 , 7".
        type(approve, 100, "8");
        press(approve, "Approve");
        answerYes("ALPHA 500G -> 8 , 7\n");
        assertToast("Order Approved Successfully");
        PreviewFmDistOrderActivity after = next(approve, PreviewFmDistOrderActivity.class);

        // Stored back with quantity 8 and stock 7. The remark gains a second trailing space on
        // this upload, going from "fresh " to "fresh  ".
        assertEquals(ITEMS + "#8*0*0*0*#7*0*0*0*#fresh  #1200#2026-12-20", stored("11"));
        // The approved order now appears in SO01's delivery list, keyed by FM code and
        // distributor.
        assertEquals("FM01 || 11 || Anand Traders || " + TODAY,
                ask("app_get_distributor_order_delivery_list.php", "soc", "SO01", "load", "yes"));
        // The preview screen it returns to and the stub's pending list both hold only order 21
        // now.
        assertEquals("City Distributors || Kollam || FM02 || 21 || " + DMY, rows(after, 1).getAdapter().getItem(0));
        assertEquals("City Distributors || Kollam || FM02 || 21 || " + DMY,
                ask("app_get_pending_orders.php", "soc", "SO01", "load", "yes"));
    }

    @Test
    public void salesOfficerApprovesANotVisitedOrder() {
        storeOrder("21", TODAY, "0", "0");
        HomeActivity home = signIn("sunil", "sunil123");
        press(home, "Approve Orders");
        PreviewFmDistOrderActivity preview = next(home, PreviewFmDistOrderActivity.class);
        tapRow(preview, 1, 0);
        DistOrderApproveNotVisitActivity approve = next(preview, DistOrderApproveNotVisitActivity.class);
        await(() -> approve.findViewById(100) != null);
        // Id 102 is the third item, EPSILON 100G. This screen sends zero stock, so the stored
        // 7*0*0*0* becomes 0*0*0*0* while the quantities read 5*0*3*0*.
        type(approve, 102, "3");
        press(approve, "Approve");
        answerYes("EPSILON 100G -> 3 , 0\n");
        assertToast("Order Re-Uploaded Successfully");
        assertEquals(ITEMS + "#5*0*3*0*#0*0*0*0*#fresh  #1200#2026-12-20", stored("21"));
        // Approval empties the pending list but keeps the not-visited flag, so the check still
        // answers edit*0.
        assertEquals("", ask("app_get_pending_orders.php", "soc", "SO01", "load", "yes"));
        assertEquals("edit*0", ask("app_check_distributor_order.php", "od", TODAY, "did", "21"));
    }

    @Test
    public void approveScreensTakeABlankRemarkAndOfferNoApprovalWhenTheOrderFailsToLoad() throws Exception {
        // Blank remark, outstanding amount and payment date. The screen still loads, with stock 7
        // and an empty remark field.
        storeOrder("11", TODAY, "1", "0", "", "", "");
        signIn("sunil", "sunil123");
        DistOrderApproveVisitActivity approve = start(DistOrderApproveVisitActivity.class,
                "dist_id", "11", "dist_name", "Anand Traders", "order_date", TODAY, "fmc", "FM01");
        await(() -> approve.findViewById(1000) != null);
        assertEquals("7", text(approve, 1000));
        assertEquals("", text(approve, R.id.editText7));

        // the order can't be fetched: approving would send empty lists over it
        storeOrder("21", TODAY, "0", "0");
        // With the stub closed, the fetch for order 21 fails and the screen hides its approve
        // button.
        stub.close();
        DistOrderApproveNotVisitActivity failed = start(DistOrderApproveNotVisitActivity.class,
                "dist_id", "21", "dist_name", "City Distributors", "order_date", TODAY, "fmc", "FM02");
        await(() -> failed.findViewById(R.id.button4).getVisibility() == View.GONE);
    }

    @Test
    public void deliveryIsRecordedAndClosesTheOrder() {
        // An approval flag of "1" makes order 12 the delivery spinner's only entry.
        storeOrder("12", TODAY, "1", "1");
        HomeActivity home = signIn("sunil", "sunil123");
        press(home, "Delivery");
        SelectDistOrderDeliveryActivity select = next(home, SelectDistOrderDeliveryActivity.class);
        Spinner spinner = select.findViewById(R.id.dist_spinner);
        await(() -> spinner.getAdapter() != null);
        assertEquals(1, spinner.getAdapter().getCount());
        press(select, "Next");
        DistOrderDeliveryDraftActivity draft = next(select, DistOrderDeliveryDraftActivity.class);
        assertEquals("Party Name : Bharat Agencies", text(draft, R.id.party_text));
        await(() -> draft.findViewById(1000) != null);
        assertEquals("5", text(draft, 100));
        // The delivery draft shows the ordered 5 but disables that field; id 1000 takes the
        // delivered count.
        assertFalse(draft.findViewById(100).isEnabled());
        type(draft, 1000, "4");
        press(draft, "Upload");
        answerYes("ALPHA 500G -> 5 , 4\n");
        assertToast("Delivery Updated Successfully");
        // The delivery details report ordered 5 and delivered 4.
        assertEquals(ITEMS + "#5*0*0*0*#4*0*0*0*", ask("app_get_distributor_order_delivery_details.php",
                "od", TODAY, "soc", "SO01", "dist_id", "12", "load", "yes"));

        // a delivered order can no longer be replaced
        DistOrderDraftVisitActivity replace = start(DistOrderDraftVisitActivity.class,
                "dist_id", "12", "dist_name", "Bharat Agencies", "order_date", TODAY, "fmc", "FM01");
        type(replace, 100, "9");
        press(replace, "Upload");
        answerYes("ALPHA 500G -> 9 , 0");
        // The stub's answer refuses the replacement. The stored order keeps quantity 5, stock 7
        // and a remark with a single trailing space, since no app upload touched it.
        assertToast("Order Already processed !");
        assertEquals(ITEMS + "#5*0*0*0*#7*0*0*0*#fresh #1200#2026-12-20", stored("12"));
    }

    @Test
    public void pendingDeliveriesOpenTheDeliveryScreen() {
        storeOrder("11", TODAY, "1", "1");
        storeOrder("12", TODAY, "1", "0"); // not approved yet: not listed
        HomeActivity home = signIn("sunil", "sunil123");
        press(home, "Pending Deliveries");
        ListDistributorOrderActivity list = next(home, ListDistributorOrderActivity.class);
        // Only the approved order 11 is listed. Its delivery draft shows ordered 5 and an empty
        // delivered field.
        tapRow(list, 1, 0);
        DistOrderDeliveryDraftActivity draft = next(list, DistOrderDeliveryDraftActivity.class);
        assertEquals("Party Name : Anand Traders", text(draft, R.id.party_text));
        assertEquals("FM CODE : FM01", text(draft, R.id.fm_text));
        await(() -> draft.findViewById(100) != null);
        assertEquals("5", text(draft, 100));
        assertEquals("", text(draft, 1000));
    }
}
