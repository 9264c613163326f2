/*
 * Covers MainActivity's login form and what a sign-in through SyncActivity leaves in
 * DatabaseHelper: the password, the active items and the user's distributors. It also checks that
 * a stored user skips the form and that a refused or offline login stores nothing and starts
 * nothing. Finally, it checks that sync copes with seed data that has no items or distributors, or
 * that ends in blank fields.
 */
package in.zenradex.orderstockmanagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.InputType;
import android.widget.EditText;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class LoginTest extends AppTestBase {

    @Test
    public void launcherActivityShowsTheLoginForm() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(main.findViewById(R.id.user_name).isShown());
        assertTrue(main.findViewById(R.id.pass).isShown());
        assertTrue(main.findViewById(R.id.btn_login).isShown());
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD,
                ((EditText) main.findViewById(R.id.pass)).getInputType());
    }

    @Test
    public void fieldManagerLogsInSyncsAndSeesHome() {
        HomeActivity home = signIn("ravi", "ravi123");
        assertEquals("ONLINE", text(home, R.id.internet_status));
        assertEquals("USER CODE : FM01", text(home, R.id.fm_code));
        DatabaseHelper db = new DatabaseHelper(home);
        // The password is kept locally after sync.
        assertEquals("ravi123", db.getPass());
        // only ACTIVE items, by name; only the distributors whose FM he is
        assertEquals("ALPHA 500G#BETA 1KG#EPSILON 100G#GAMMA 250G#", db.getAllItems());
        assertEquals("Anand Traders || Kochi || FM01 || 11#Bharat Agencies || Thrissur || FM01 || 12#",
                db.getDistributor());
    }

    @Test
    public void storedUserGoesStraightHome() {
        signIn("sunil", "sunil123");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A stored user skips the form: MainActivity starts HomeActivity at once and finishes
        // itself.
        HomeActivity home = next(main, HomeActivity.class);
        assertEquals("USER CODE : SO01", text(home, R.id.fm_code));
        assertTrue(main.isFinishing());
    }

    @Test
    public void wrongPasswordIsRefusedAndNothingStored() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        type(main, R.id.user_name, "ravi");
        type(main, R.id.pass, "nope");
        main.findViewById(R.id.btn_login).performClick();
        // A refusal shows a toast, leaves no stored user and starts no activity.
        assertToast("Wrong user name or password !");
        assertFalse(new DatabaseHelper(main).checkUserExist());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void offlineLoginAsksForInternetUntilConnected() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the same network can be restored after going offline.
        NetworkInfo online = cm.getActiveNetworkInfo();
        goOffline();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        type(main, R.id.user_name, "ravi");
        type(main, R.id.pass, "ravi123");
        main.findViewById(R.id.btn_login).performClick();
        assertToast("Please Connect to Internet !");
        assertFalse(new DatabaseHelper(main).checkUserExist());

        // Once a network is back, the same press passes the check and starts SyncActivity.
        shadowOf(cm).setActiveNetworkInfo(online);
        main.findViewById(R.id.btn_login).performClick();
        next(main, SyncActivity.class);
    }

    @Test
    public void syncTakesEmptyListsAndBlankLastFields() throws Exception {
        Path seed = Files.createTempFile("seed", ".txt");
        // The seed holds only a version line and a user line for nina, so sync receives no items
        // and no distributors and the distributor list comes back empty.
        Files.writeString(seed, "version|5\nuser|nina|nina123|FM03|FM\n");
        // The stub is closed and restarted so it reads the new seed; startStub also points the
        // https proxy at its new port.
        stub.close();
        startStub(seed);
        HomeActivity home = signIn("nina", "nina123");
        assertEquals("", new DatabaseHelper(home).getDistributor());
        // Logging out clears the stored user, so the second sign-in goes through the form and
        // syncs again instead of going straight home.
        press(home, "Logout");
        next(home, MainActivity.class);

        Files.writeString(seed, "version|5\nuser|nina|nina123|FM03|FM\nitem|6|ZETA 1KG|\n"
                + "distributor|31|Nina Stores|P031|FM03||\n");
        stub.close();
        startStub(seed);
        home = signIn("nina", "nina123");
        // The empty trailing fields still sync. The field after the distributor's name comes back
        // blank, leaving two spaces between the separators.
        assertEquals("Nina Stores ||  || FM03 || 31#", new DatabaseHelper(home).getDistributor());
    }
}
