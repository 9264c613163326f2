/*
 * Drives the report screens end to end under Robolectric. Each test first stores orders or a
 * monthly report through server calls, then signs in and walks the screens. Where a file is
 * produced, it fetches the CSV that the screen handed to the DownloadManager and checks its rows.
 * Every expected date, month and year is built from NOW, so the assertions line up with what the
 * screens compute on the day the tests run.
 */
package in.zenradex.orderstockmanagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.widget.Spinner;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;

public class ReportTest extends AppTestBase {

    /**
     * Captured once when the class loads. LocalDate.toString gives yyyy-MM-dd, the form the
     * expected CSV rows start with.
     */
    private static final LocalDate NOW = LocalDate.now();
    /**
     * The form typed into the date field: two-digit day and month and a four-digit year, slash
     * separated.
     */
    private static final DateTimeFormatter DAY_MONTH_YEAR = DateTimeFormatter.ofPattern("dd/MM/yyyy");

    /**
     * Uses the full English name whatever the JVM's default locale is, so month fields match the
     * names sent in the server requests.
     */
    private static String monthName(LocalDate d) {
        return d.getMonth().getDisplayName(TextStyle.FULL, Locale.ENGLISH);
    }

    /** Waits for the download that the activity enqueued and fetches it as the DownloadManager would. */
    private static String download(Activity a) throws Exception {
        ShadowDownloadManager dm = shadowOf((DownloadManager) a.getSystemService(Context.DOWNLOAD_SERVICE));
        // Polls until exactly one request is queued, so request 0 below is the one this screen
        // made.
        await(() -> dm.getRequestCount() == 1);
        String url = shadowOf(dm.getRequest(0)).getUri().toString();
        // Robolectric's DownloadManager shadow only records requests, so the file is fetched here
        // from the recorded URI and read whole as UTF-8.
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** A stored report of dist 11 for month, 10 ALPHA and 3 BETA closing. */
    private void storeMonthly(LocalDate month) {
        // The lists are '*'-terminated and line up by position: BETA 1KG is 0, 5, 2, 3 and ALPHA
        // 500G is 0, 12, 2, 10. In both, first + second − third = fourth (0 + 5 − 2 = 3, 0 + 12 −
        // 2 = 10).
        assertEquals("ok", ask("app_new_monthly_order_upload.php", "year", String.valueOf(month.getYear()),
                "month", monthName(month), "id", "FM01", "pass", "ravi123", "dist_id", "11",
                "itm_list", "BETA 1KG*ALPHA 500G*", "os_list", "0*0*", "or_list", "5*12*", "ss_list", "2*2*",
                "cs_list", "3*10*", "save", "yes", "uploader_code", "FM01"));
    }

    @Test
    public void fieldManagerDownloadsHisOrdersInRange() throws Exception {
        storeOrder("11", NOW.toString(), "1", "0");
        // Lies 40 days back, before the from date typed below, so this distributor must not
        // appear.
        storeOrder("12", NOW.minusDays(40).toString(), "1", "0");
        storeOrder("21", NOW.toString(), "1", "0"); // FM02's
        HomeActivity home = signIn("ravi", "ravi123");
        press(home, "Order Report");
        DistOrderReportActivity report = next(home, DistOrderReportActivity.class);
        // Only the from date, seven days back, is typed; the to date is left as the screen has it.
        type(report, R.id.editText_from_date, NOW.minusDays(7).format(DAY_MONTH_YEAR));
        press(report, "Download");
        String csv = download(report);
        // The empty field after the last comma is the delivery quantity.
        assertTrue(csv, csv.contains(NOW + ",Anand Traders,ALPHA 500G,5,7,\n"));
        assertFalse(csv, csv.contains("Bharat Agencies"));
        assertFalse(csv, csv.contains("City Distributors"));
    }

    @Test
    public void salesOfficerReportHoldsEveryFieldManagersOrders() throws Exception {
        storeOrder("11", NOW.toString(), "1", "1");
        storeOrder("21", NOW.toString(), "0", "0");
        HomeActivity home = signIn("sunil", "sunil123");
        press(home, "Order Report");
        DistOrderReportActivity report = next(home, DistOrderReportActivity.class);
        press(report, "Download");
        String csv = download(report);
        // One sales officer's report holds rows for distributors of both field managers.
        assertTrue(csv, csv.contains(NOW + ",Anand Traders,ALPHA 500G,5,7,\n"));
        assertTrue(csv, csv.contains(NOW + ",City Distributors,GAMMA 250G,0,0,\n"));
    }

    @Test
    public void monthlyReportStartsFromLastMonthsClosingStock() {
        // Last month's closing stock, 10 for ALPHA and 3 for BETA, is what this month's screen is
        // expected to open with.
        storeMonthly(NOW.minusMonths(1));
        HomeActivity home = signIn("ravi", "ravi123");
        press(home, "New Monthly Report");
        SelectMonthlyReportActivity select = next(home, SelectMonthlyReportActivity.class);
        assertEquals(String.valueOf(NOW.getYear()),
                ((Spinner) select.findViewById(R.id.year_spinner)).getSelectedItem());
        ((Spinner) select.findViewById(R.id.month_spinner)).setSelection(NOW.getMonthValue() - 1);
        press(select, "Next");
        NewMonthlyReportActivity month = next(select, NewMonthlyReportActivity.class);
        assertEquals("Month : " + monthName(NOW) + " , " + NOW.getYear(), text(month, R.id.date_text));
        // Waits until the screen has filled its rows before the opening values are read.
        await(() -> "0".equals(text(month, 103)));
        assertEquals("10", text(month, 100));
        assertEquals("3", text(month, 101));
        type(month, 1000, "2");
        type(month, 3000, "4");
        type(month, 3001, "1");
        press(month, "Upload");
        // In each confirm line, first + second − fourth = third: 10 + 2 − 4 = 8 for ALPHA and 3 +
        // 0 − 1 = 2 for BETA.
        assertEquals("8", text(month, 2000));
        answerYes("ALPHA 500G -> 10 , 2 , 8 , 4\nBETA 1KG -> 3 , 0 , 2 , 1\n");
        assertToast("Report Uploaded Successfully");
        next(month, HomeActivity.class);
        LocalDate after = NOW.plusMonths(1);
        // Asked as of next month, the reply is the closing list just uploaded (4, 1 and zeros for
        // the other two items), then "##" and the item list.
        assertEquals("4*1*0*0*##" + ITEMS, ask("app_get_previous_month_closing_stock.php", "dist_id", "11",
                "month_val", monthName(after), "year_val", String.valueOf(after.getYear()), "load", "yes"));

        // the same month again: a closing stock above what there was is refused, then the server says exist
        NewMonthlyReportActivity again = start(NewMonthlyReportActivity.class, "dist_id", "11",
                "dist_name", "Anand Traders", "month_val", monthName(NOW), "year_val", String.valueOf(NOW.getYear()),
                "fmc", "FM01");
        await(() -> "10".equals(text(again, 100)));
        // 11 is one above the opening 10, so the derived value is 10 + 0 − 11 = −1.
        type(again, 3000, "11");
        // Counted beforehand so the check below proves that no confirm dialog opened for the
        // negative value.
        int dialogs = ShadowDialog.getShownDialogs().size();
        press(again, "Upload");
        assertEquals("-1", text(again, 2000));
        assertToast("Values Can not be Negative !");
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        type(again, 3000, "10");
        press(again, "Upload");
        answerYes("ALPHA 500G -> 10 , 0 , 0 , 10\n");
        assertToast("Report Already Processed !");
    }

    @Test
    public void monthlyReportIsDownloadedOrMissing() throws Exception {
        storeMonthly(NOW);
        HomeActivity home = signIn("ravi", "ravi123");
        press(home, "View Monthly Report");
        ViewMonthlyReportActivity view = next(home, ViewMonthlyReportActivity.class);
        Spinner year = view.findViewById(R.id.year_spinner);
        year.setSelection(year.getAdapter().getCount() - 1);
        ((Spinner) view.findViewById(R.id.month_spinner)).setSelection(2);
        press(view, "Download");
        // Rows keep the stored item order, BETA first, with each column taken from the same
        // position of its list.
        assertEquals("item,opening stock,order received,secondary sales,closing stock\n"
                + "BETA 1KG,0,5,2,3\nALPHA 500G,0,12,2,10\n", download(view));

        ((Spinner) view.findViewById(R.id.month_spinner)).setSelection(1);
        press(view, "Download");
        assertToast("Some Problem Occurred ! Please try gain later");
    }
}
