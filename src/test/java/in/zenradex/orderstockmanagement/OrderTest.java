/*
 * Follows a field manager (ravi) through New Order and View Orders, uploading and editing orders
 * and reading back what the stub stored with ask. The select screen picks the next screen from the
 * visit radio button and whether the stub already holds an order for the chosen distributor. With
 * no order it opens a draft screen, with one of the same visit kind an edit screen, and with one
 * of the other kind it shows a refusal toast. Views 100 to 103 take the four items' quantities in
 * ITEMS order and view 1000 the first item's stock, as the stored lists show.
 */
package in.zenradex.orderstockmanagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.Spinner;

import org.junit.Test;

public class OrderTest extends AppTestBase {

    /** Home, New Order, then the distributor at position and the visit kind; returns the select screen. */
    private SelectDistOrderActivity choose(String user, String pass, int position, boolean visited) {
        HomeActivity home = signIn(user, pass);
        press(home, "New Order");
        SelectDistOrderActivity select = next(home, SelectDistOrderActivity.class);
        ((Spinner) select.findViewById(R.id.dist_spinner)).setSelection(position);
        ((RadioButton) select.findViewById(visited ? R.id.radio_visited : R.id.radio_not_visited)).setChecked(true);
        // Position 0 is Anand Traders (11) and position 1 is Bharat Agencies (12), in the order
        // sync stored them for ravi.
        press(select, "Next");
        return select;
    }

    /**
     * The same read the approval tests make, asked with soc FM01: the stored order as '#'-joined
     * items, quantities, stock, remark, outstanding amount and payment date.
     */
    private String stored(String distId) {
        return ask("app_get_distributor_order_details.php", "od", TODAY, "soc", "FM01", "dist_id", distId, "load", "yes");
    }

    @Test
    public void visitedOrderIsUploadedThenReplaced() {
        SelectDistOrderActivity select = choose("ravi", "ravi123", 0, true);
        DistOrderDraftVisitActivity draft = next(select, DistOrderDraftVisitActivity.class);
        assertEquals("Date : " + DMY, text(draft, R.id.date_text));
        assertEquals("Party Name : Anand Traders", text(draft, R.id.party_text));
        // "05" is stored as 5, and the payment date typed as 20/12/2026 is stored as 2026-12-20.
        type(draft, 100, "05");
        type(draft, 1000, "7");
        type(draft, R.id.editText7, "fresh");
        type(draft, R.id.editTextOutstanding, "1200");
        type(draft, R.id.editText, "20/12/2026");
        press(draft, "Upload");
        // The confirmation lists every item, zeros included, as "name -> quantity , stock".
        answerYes("ALPHA 500G -> 5 , 7\nBETA 1KG -> 0 , 0\n");
        assertToast("Order Uploaded Successfully");
        next(draft, HomeActivity.class);
        // The remark gains a trailing space, so "fresh" is stored as "fresh ".
        assertEquals(ITEMS + "#5*0*0*0*#7*0*0*0*#fresh #1200#2026-12-20", stored("11"));
        // The check answers edit*1 for a visited order, and the order now waits in SO01's pending
        // list.
        assertEquals("edit*1", ask("app_check_distributor_order.php", "od", TODAY, "did", "11"));
        assertEquals("Anand Traders || Kochi || FM01 || 11 || " + DMY, ask("app_get_pending_orders.php", "soc", "SO01"));

        // the same order again: the server has it, and the app offers to replace it
        DistOrderDraftVisitActivity again = start(DistOrderDraftVisitActivity.class,
                "dist_id", "11", "dist_name", "Anand Traders", "order_date", TODAY, "fmc", "FM01");
        // A fresh draft over a stored order. Only BETA 1KG gets 9, so the quantities read
        // 0*9*0*0*, and the stock and remark are blank.
        type(again, 101, "9");
        press(again, "Upload");
        answerYes("Are you sure to upload?");
        // Two dialogs come in turn: the upload confirmation, then the replace offer that follows
        // from the stub already holding an order.
        answerYes("Order Already Uploaded. Do you want to replace it?");
        assertToast("Order Re-Uploaded Successfully");
        // Only the first 21 characters after ITEMS are compared: 9 for the quantities, 9 for the
        // stock and 3 for "# #", the blank remark stored as one space. The outstanding amount and
        // date are left unchecked.
        assertEquals(ITEMS + "#0*9*0*0*#0*0*0*0*# #", stored("11").substring(0, ITEMS.length() + 21));
    }

    @Test
    public void notVisitedOrderSendsNoStock() {
        SelectDistOrderActivity select = choose("ravi", "ravi123", 1, false);
        DistOrderDraftNotVisitActivity draft = next(select, DistOrderDraftNotVisitActivity.class);
        type(draft, 101, "4");
        type(draft, R.id.editText, "21/12/2026");
        press(draft, "Upload");
        // The not-visited confirmation shows only quantities, and the stored stock is all zeros.
        answerYes("BETA 1KG -> 4\n");
        assertToast("Order Uploaded Successfully");
        next(draft, HomeActivity.class);
        // The blank remark is stored as one space and the untyped outstanding amount as empty,
        // followed by the converted date; the check answers edit*0.
        assertEquals(ITEMS + "#0*4*0*0*#0*0*0*0*# ##2026-12-21", stored("12"));
        assertEquals("edit*0", ask("app_check_distributor_order.php", "od", TODAY, "did", "12"));

        // the same order again, and the user keeps the stored one: he can still upload from here
        DistOrderDraftNotVisitActivity again = start(DistOrderDraftNotVisitActivity.class,
                "dist_id", "12", "dist_name", "Bharat Agencies", "order_date", TODAY, "fmc", "FM01");
        press(again, "Upload");
        answerYes("Are you sure to upload?");
        // Declining the replacement leaves the upload button visible on this screen.
        answerNo("Order Already Uploaded. Do you want to replace it?");
        assertEquals(View.VISIBLE, again.findViewById(R.id.button4).getVisibility());
    }

    @Test
    public void visitedOrderIsEditedAndCannotBeReopenedAsNotVisited() {
        // A stored visited order makes Next open the edit screen, filled from the stub. It shows
        // quantity 5 and stock 7, zero quantities as blank, and the date back as 20/12/2026.
        storeOrder("11", TODAY, "1", "0");
        SelectDistOrderActivity select = choose("ravi", "ravi123", 0, true);
        DistOrderEditVisitActivity edit = next(select, DistOrderEditVisitActivity.class);
        await(() -> edit.findViewById(100) != null);
        assertEquals("5", text(edit, 100));
        assertEquals("7", text(edit, 1000));
        assertEquals("", text(edit, 101));
        assertEquals("fresh ", text(edit, R.id.editText7));
        assertEquals("1200", text(edit, R.id.editTextOutstanding));
        assertEquals("20/12/2026", text(edit, R.id.editText));
        type(edit, 100, "6");
        type(edit, R.id.editText7, "more");
        press(edit, "Upload");
        answerYes("ALPHA 500G -> 6 , 7");
        assertToast("Order Re-Uploaded Successfully");
        // 6 replaces 5, and the remark "more" gains its trailing space.
        assertEquals(ITEMS + "#6*0*0*0*#7*0*0*0*#more #1200#2026-12-20", stored("11"));

        ((RadioButton) select.findViewById(R.id.radio_not_visited)).setChecked(true);
        press(select, "Next");
        assertToast("Order Already Saved as Visited !!");
        assertNull(shadowOf(select).getNextStartedActivity());
    }

    @Test
    public void notVisitedOrderIsEditedAndCannotBeReopenedAsVisited() {
        storeOrder("12", TODAY, "0", "0");
        SelectDistOrderActivity select = choose("ravi", "ravi123", 1, false);
        DistOrderEditNotVisitActivity edit = next(select, DistOrderEditNotVisitActivity.class);
        await(() -> edit.findViewById(100) != null);
        assertEquals("5", text(edit, 100));
        // Clearing id 100 sends 0, and 103 is GAMMA 250G. The untouched remark gains another
        // space, going from "fresh " to "fresh  ".
        type(edit, 100, "");
        type(edit, 103, "2");
        press(edit, "Upload");
        answerYes("GAMMA 250G -> 2 , 0");
        assertToast("Order Re-Uploaded Successfully");
        assertEquals(ITEMS + "#0*0*0*2*#0*0*0*0*#fresh  #1200#2026-12-20", stored("12"));
        assertEquals("edit*0", ask("app_check_distributor_order.php", "od", TODAY, "did", "12"));

        ((RadioButton) select.findViewById(R.id.radio_visited)).setChecked(true);
        press(select, "Next");
        assertToast("Order Already Saved as Not Visited !!");
    }

    @Test
    public void editScreensTakeAnOrderWithNoPaymentDateAndRefuseAnErrorReply() {
        signIn("ravi", "ravi123");
        // Both orders are stored with an empty payment date, and both edit screens show today's
        // date in its place.
        storeOrder("11", TODAY, "1", "0", "fresh ", "1200", "");
        storeOrder("12", TODAY, "0", "0", "fresh ", "1200", "");
        DistOrderEditVisitActivity visited = start(DistOrderEditVisitActivity.class,
                "dist_id", "11", "dist_name", "Anand Traders", "order_date", TODAY, "fmc", "FM01");
        await(() -> visited.findViewById(1000) != null);
        assertEquals("7", text(visited, 1000));
        assertEquals("1200", text(visited, R.id.editTextOutstanding));
        assertEquals(DMY, text(visited, R.id.editText));
        DistOrderEditNotVisitActivity notVisited = start(DistOrderEditNotVisitActivity.class,
                "dist_id", "12", "dist_name", "Bharat Agencies", "order_date", TODAY, "fmc", "FM01");
        await(() -> notVisited.findViewById(100) != null);
        assertEquals("5", text(notVisited, 100));
        assertEquals(DMY, text(notVisited, R.id.editText));

        // no order stored: the server's error word leaves nothing to upload over the order
        DistOrderEditNotVisitActivity missing = start(DistOrderEditNotVisitActivity.class,
                "dist_id", "21", "dist_name", "City Distributors", "order_date", TODAY, "fmc", "FM02");
        assertToast("Some problem occurred !");
        assertEquals(View.GONE, missing.findViewById(R.id.button4).getVisibility());
    }

    @Test
    public void ordersOfADateOpenTheEditScreenOfTheirVisitKind() {
        storeOrder("11", TODAY, "1", "0");
        storeOrder("12", TODAY, "0", "0");
        storeOrder("21", TODAY, "1", "0"); // FM02's distributor: not listed for FM01
        HomeActivity home = signIn("ravi", "ravi123");
        press(home, "View Orders");
        ViewDistOrderActivity view = next(home, ViewDistOrderActivity.class);
        // The date is typed as dd/MM/yyyy. Load lists FM01's two orders, with 11 at row 0 and 12
        // at row 1.
        type(view, R.id.editText5, DMY);
        press(view, "Load");
        tapRow(view, 2, 1);
        // Row 1, the not-visited order 12, opens its edit screen with the four extras the edit
        // screens take.
        Intent opened = await(() -> shadowOf(view).getNextStartedActivity());
        assertEquals(DistOrderEditNotVisitActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("12", opened.getStringExtra("dist_id"));
        assertEquals("Bharat Agencies", opened.getStringExtra("dist_name"));
        assertEquals(TODAY, opened.getStringExtra("order_date"));
        assertEquals("FM01", opened.getStringExtra("fmc"));

        tapRow(view, 2, 0);
        next(view, DistOrderEditVisitActivity.class);

        // Yesterday has no orders: a toast appears and the list gets no adapter.
        type(view, R.id.editText5, java.time.LocalDate.now().minusDays(1).format(
                java.time.format.DateTimeFormatter.ofPattern("dd/MM/yyyy")));
        press(view, "Load");
        assertToast("No Orders found !");
        assertNull(view.<android.widget.ListView>findViewById(R.id.list1).getAdapter());
    }
}
