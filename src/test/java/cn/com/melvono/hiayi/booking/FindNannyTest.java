/*
 * Drives the employer's nanny search end to end under Robolectric against a StubBackend, arming
 * each reply before the tap that sends its request. The first test goes from the city hub through
 * the search filters to a paged list, then a nanny's detail, the photo preview and the reserve
 * screen. On the way it checks what the screens show and, through Sent, the bodies the app posted.
 * The second test covers a Status 2 reply, where the server's message becomes an extra first row.
 * setUp takes a new backend from Fresh before each test.
 */
package cn.com.melvono.hiayi.booking;

import static cn.com.melvono.hiayi.booking.App.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.TextView;

import cn.com.melvono.hiayi.R;
import cn.com.melvono.hiayi.activity.EmployerMainActivity;
import cn.com.melvono.hiayi.activity.NannyDetailActivity;
import cn.com.melvono.hiayi.activity.NannyListActivity;
import cn.com.melvono.hiayi.activity.PreviewImageActivity;
import cn.com.melvono.hiayi.activity.ReserveActivity;
import cn.com.melvono.hiayi.activity.SearchActivity;
import cn.com.melvono.hiayi.support.Fresh;
import cn.com.melvono.hiayi.support.Nav;
import cn.com.melvono.hiayi.support.Shown;
import cn.com.melvono.hiayi.support.Sent;
import cn.com.melvono.hiayi.support.Waits;
import cn.com.melvono.hiayi.vo.UserInfo;

import java.util.Calendar;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.backend.StubBackend;

/** City, filters, the nanny list with its pages, a nanny's detail and photos. */
@RunWith(RobolectricTestRunner.class)
public class FindNannyTest {
    /**
     * Receives the app's requests; replies are queued on it by request name and requests are
     * counted per name.
     */
    private StubBackend backend;

    @Before
    public void setUp() {
        backend = Fresh.backend();
    }

    @Test
    public void cityFiltersPagedListAndDetail() throws Exception {
        EmployerMainActivity hub = hub(backend);
        click(hub, R.id.commitButton);
        assertDialog("请选择城市");
        ((GridView) hub.findViewById(R.id.cityGridView)).performItemClick(null, 1, 0);
        assertEquals("上海", text(hub, R.id.workCityTextView));
        click(hub, R.id.workCityTextView);
        // The picker takes a province and then a city, and the label shows the short form 深圳, as
        // the next assertion expects.
        Shown.pick("广东省", "深圳市");
        assertEquals("深圳", text(hub, R.id.workCityTextView));
        // With a city chosen, commit moves on to the search instead of showing the 请选择城市 dialog
        // again.
        click(hub, R.id.commitButton);
        SearchActivity search = Nav.next(hub);

        click(search, R.id.searchButton);
        assertDialog("请设置阿姨上岗时间");
        // March 1 of next year always lies after today, whatever day the test runs.
        int year = Calendar.getInstance().get(Calendar.YEAR) + 1;
        click(search, R.id.workDateTextView);
        // Columns are year, month and day.
        Shown.pick(String.valueOf(year), "03", "01");
        // Queued before the tap because opening the type picker sends QueryOccupation; the picker
        // then offers the two names in the reply.
        backend.reply("QueryOccupation", "{\"Status\":1,\"Content\":[{\"OccupationName\":\"月嫂\"},{\"OccupationName\":\"育儿嫂\"}]}");
        click(search, R.id.nannyTypeTextView);
        Shown.pick("育儿嫂");

        // The first page holds 10 of 12 nannies, starting at offset 0.
        backend.reply("AuntieQuery", nannies(12, 0, 10));
        click(search, R.id.searchButton);
        NannyListActivity list = Nav.next(search);
        // 11 rows are expected for a page of 10 nannies, one more than the page size; the wait
        // polls for up to 5000 ms.
        Waits.until("the first page", () -> list(list).getAdapter().getCount() == 11, 5000);
        JSONObject query = Sent.body("AuntieQuery");
        // clear() zeroes every field, so start is midnight of March 1 in the default time zone,
        // and PostsTime must be that instant in whole seconds (millis / 1000, as a string).
        Calendar start = Calendar.getInstance();
        start.clear();
        start.set(year, Calendar.MARCH, 1);
        assertEquals(String.valueOf(start.getTimeInMillis() / 1000), query.getString("PostsTime"));
        assertEquals("深圳", query.getString("WorkCity"));
        assertEquals("育儿嫂", query.getString("OccupationName"));
        assertEquals("1", query.getString("PageIndex"));
        assertEquals("职业：育儿嫂", text(row(list, 0), R.id.occupationTextView));

        // The second page holds the last 2 nannies from offset 10, so 10 + 2 reaches the total of
        // 12 and the row count goes from 11 to 13.
        backend.reply("AuntieQuery", nannies(12, 10, 2));
        pullUp(list);
        Waits.until("the second page", () -> list(list).getAdapter().getCount() == 13, 5000);
        // The page index moves from 1 to 2 and the city filter is sent again with the next page.
        assertEquals("2", Sent.body("AuntieQuery").getString("PageIndex"));
        assertEquals("深圳", Sent.body("AuntieQuery").getString("WorkCity"));
        // A third pull after all 12 have arrived must send nothing, so the AuntieQuery count stays
        // at 2 once pending replies are handled.
        pullUp(list);
        Waits.replies();
        assertEquals("all 12 loaded: no third page", 2, backend.count("AuntieQuery"));

        // ImgUrl is the base the preview puts in front of HeadImage, and Professionals "5" is
        // shown as 5年.
        backend.reply("GetAuntieDate", "{\"Status\":1,\"ImgUrl\":\"https://img.example/\",\"Content\":[{\"UserID\":\"A1\",\"UserName\":\"阿姨1\","
                + "\"HeadImage\":\"a1.jpg\",\"Star\":3,\"Experience\":[{\"StarsImage\":\"s1.jpg,s2.jpg\",\"Professionals\":\"5\"}]}]}");
        // Row 1 carries the nanny whose id A1 the detail request must send as AuntieID.
        tapRow(list, 1);
        NannyDetailActivity detail = Nav.next(list);
        Waits.until("the nanny", () -> text(detail, R.id.nameTextView).equals("阿姨1"), 5000);
        assertEquals("A1", Sent.body("GetAuntieDate").getString("AuntieID"));
        assertEquals("5年", text(detail, R.id.experienceTextView));
        click(detail, R.id.avatarImageView);
        PreviewImageActivity preview = Nav.next(detail);
        assertEquals("https://img.example/a1.jpg", preview.getIntent().getStringArrayListExtra("data").get(0));
        assertEquals(1, ((ViewPager) preview.findViewById(R.id.viewpager)).getAdapter().getCount());

        click(detail, R.id.confirm_button);
        ReserveActivity reserve = Nav.next(detail);
        // The reserve screen gets the nanny as a UserInfo parcel that also carries the 深圳 chosen
        // on the hub and its city number.
        UserInfo chosen = reserve.getIntent().getParcelableExtra("data");
        assertEquals("A1", chosen.getAccount());
        assertEquals("深圳", chosen.getWorkCity());
        assertEquals("440300", chosen.getCityNO());
    }

    /** Status 2: no exact match; the server's message heads the list and the rows show their own occupation. */
    @Test
    public void nearMatchesComeUnderTheServersHint() throws Exception {
        SearchActivity search = search(backend);
        // Builds the Status 2 reply by rewriting the Status of a one-nanny page and adding Meg.
        backend.reply("AuntieQuery", nannies(1, 0, 1).replace("\"Status\":1", "\"Status\":2,\"Meg\":\"没有完全符合的阿姨，为您推荐\""));
        click(search, R.id.searchButton);
        NannyListActivity list = Nav.next(search);
        // 3 rows: the Meg header, the one nanny, and the extra row also seen in the first test's
        // 10 + 1.
        Waits.until("the rows", () -> list(list).getAdapter().getCount() == 3, 5000);
        assertEquals("没有完全符合的阿姨，为您推荐", String.valueOf(((TextView) row(list, 0)).getText()));
        assertEquals("职业：月嫂", text(row(list, 1), R.id.occupationTextView));
        // Tapping the header row must start no activity.
        tapRow(list, 0);
        assertNull(shadowOf(list).peekNextStartedActivity());
    }
}
