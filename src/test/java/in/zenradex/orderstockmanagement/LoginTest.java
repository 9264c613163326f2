package in.zenradex.orderstockmanagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LoginTest extends AppTestBase {

    @Test
    public void launcherActivityShowsTheLoginForm() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(main.findViewById(R.id.user_name).isShown());
        assertTrue(main.findViewById(R.id.pass).isShown());
        assertTrue(main.findViewById(R.id.btn_login).isShown());
        assertTrue(((EditText) main.findViewById(R.id.pass)).getInputType() != 0);
    }

    @Test
    public void fieldManagerLogsInSyncsAndSeesHome() {
        HomeActivity home = signIn("ravi", "ravi123");
        assertEquals("ONLINE", text(home, R.id.internet_status));
        assertEquals("USER CODE : FM01", text(home, R.id.fm_code));
        DatabaseHelper db = new DatabaseHelper(home);
        assertEquals("ALPHA 500G#BETA 1KG#EPSILON 100G#GAMMA 250G#", db.getAllItems());
        assertEquals("Anand Traders || Kochi || FM01 || 11#Bharat Agencies || Thrissur || FM01 || 12#",
                db.getDistributor());
        assertFalse(home.isFinishing());
    }
}
