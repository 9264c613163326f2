/*
 * Checks HomeActivity after a real sign-in: which buttons a field manager (ravi) and a sales
 * officer (sunil) see, and the online label and user code. It also checks what logging out or an
 * app-version mismatch does to the local store.
 */
package in.zenradex.orderstockmanagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;

public class HomeTest extends AppTestBase {

    @Test
    public void fieldManagerHasNoApprovalOrDeliveryButtons() {
        HomeActivity home = signIn("ravi", "ravi123");
        assertEquals(View.GONE, home.findViewById(R.id.btn_approve_fm_order).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.btn_delivery).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.btn_delivery_view).getVisibility());
    }

    @Test
    public void salesOfficerHasThem() {
        HomeActivity home = signIn("sunil", "sunil123");
        assertEquals(View.VISIBLE, home.findViewById(R.id.btn_approve_fm_order).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.btn_delivery).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.btn_delivery_view).getVisibility());
    }

    @Test
    public void offlineHomeSaysSo() {
        HomeActivity home = signIn("ravi", "ravi123");
        goOffline();
        // The status label is set when the screen is created, so a new HomeActivity is built after
        // going offline. The user code still comes from the stored sign-in.
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertEquals("OFFLINE", text(home, R.id.internet_status));
        assertEquals("USER CODE : FM01", text(home, R.id.fm_code));
    }

    @Test
    public void outdatedAppIsLoggedOut() {
        signIn("ravi", "ravi123");
        // The stub reports version 6 from here on. The next HomeActivity start shows the update
        // toast, returns to MainActivity and drops the stored user.
        stub.version = 6;
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertToast("App NOT Updated !\n PLease Update yor App");
        next(home, MainActivity.class);
        assertFalse(new DatabaseHelper(home).checkUserExist());
    }

    @Test
    public void logoutEmptiesTheLocalStore() {
        HomeActivity home = signIn("ravi", "ravi123");
        // Logging out clears the stored user, the items and the distributors.
        press(home, "Logout");
        MainActivity main = next(home, MainActivity.class);
        DatabaseHelper db = new DatabaseHelper(main);
        assertFalse(db.checkUserExist());
        assertEquals("", db.getAllItems());
        assertEquals("", db.getDistributor());
    }
}
