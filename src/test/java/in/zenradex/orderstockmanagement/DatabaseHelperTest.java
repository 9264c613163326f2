/*
 * Exercises DatabaseHelper directly on an empty database, with no server involved. Rows added
 * through the add calls come back from the get calls as '#'-ended strings, with fields joined by "
 * || " or, for order details, by '#'. Orders are keyed by date, beat and retailer. Their upload
 * status shows in getOrdersByDate and getTodaysOrders.
 */
package in.zenradex.orderstockmanagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The retail, beat, FM and order calls on a fresh install's tables. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

    @Test
    public void retailBeatFmAndOrderCallsWorkOnAFreshInstall() {
        DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
        String today = LocalDate.now().toString();

        assertTrue(db.addFm("F1", "Ravi"));
        assertEquals("Ravi || F1#", db.getFM());

        assertTrue(db.addBeat("1", "North", "F1"));
        assertTrue(db.addBeat("2", "South", "F2"));
        assertEquals("North || 1#South || 2#", db.getBeat());
        // getFmBeats keeps only the beats whose FM is F1, while getBeat lists both.
        assertEquals("North || 1#", db.getFmBeats("F1"));

        assertTrue(db.addRetail("7", "Asha Stores", "999", "Main Rd", "A", "1", "F1", "ACTIVE"));
        assertTrue(db.addRetail("8", "Bina Mart", "998", "Hill Rd", "B", "1", "F1", "ACTIVE"));
        assertTrue(db.addRetail("9", "Chetan & Co", "997", "Lake Rd", "A", "2", "F2", "ACTIVE"));
        // getRetail filters by beat, so Chetan & Co, which is in beat 2, is left out.
        assertEquals("Asha Stores || 7#Bina Mart || 8#", db.getRetail("1"));
        assertEquals("Bina Mart", db.getShopName("8"));
        // An unknown retailer id gives an empty name rather than failing.
        assertEquals("", db.getShopName("6"));

        assertFalse(db.checkOrder("1", "7", today));
        assertTrue(db.addOrder(today, "1", "7", "A*B*", "1*2*", "first"));
        assertTrue(db.addOrder(today, "2", "9", "A*", "4*", "other"));
        assertTrue(db.checkOrder("1", "7", today));
        // Order details come back as items#quantities#remark, and updateOrder overwrites all
        // three.
        assertEquals("A*B*#1*2*#first", db.getOrderDetails(today, "1", "7"));
        assertTrue(db.updateOrder(today, "1", "7", "A*B*", "3*0*", "second"));
        assertEquals("A*B*#3*0*#second", db.getOrderDetails(today, "1", "7"));

        String dmy = LocalDate.now().format(DateTimeFormatter.ofPattern("dd/MM/yyyy"));
        // getOrdersByDate takes the date in dd/MM/yyyy form and lists only beat 1 retailers that
        // have an order, so Bina Mart is absent.
        assertEquals("Asha Stores || 7 || ( Not Uploaded )##", db.getOrdersByDate(dmy, "1"));
        // no order: Pending; an order not uploaded: Created; uploaded: Uploaded
        assertEquals("North |0| Asha Stores |0| Created || North |0| Bina Mart |0| Pending || "
                + "South |0| Chetan & Co |0| Created || ", db.getTodaysOrders());

        // Marks today's order for beat 1, retailer 7 as uploaded.
        db.updateStatus(today, "1", "7");
        assertEquals("Asha Stores || 7 || ( Uploaded )##", db.getOrdersByDate(dmy, "1"));
        assertTrue(db.getTodaysOrders().startsWith("North |0| Asha Stores |0| Uploaded || "));
        // updateOrder keeps the upload status
        db.updateOrder(today, "1", "7", "A*B*", "5*0*", "third");
        assertEquals("Asha Stores || 7 || ( Uploaded )##", db.getOrdersByDate(dmy, "1"));
    }
}
