/*
 * Drives the employer address screen through its two required-field checks and a successful
 * commit. With nothing picked, commit shows the district hint; once a province, city and district
 * are picked, commit shows the detail-address hint instead. With street and address typed, the
 * screen finishes with RESULT_OK and passes the whole address back under the "data" extra.
 */
package cn.com.melvono.hiayi.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import cn.com.melvono.hiayi.R;
import cn.com.melvono.hiayi.activity.EmployerInfoActivity;
import cn.com.melvono.hiayi.support.Fresh;
import cn.com.melvono.hiayi.support.Nav;
import cn.com.melvono.hiayi.support.Shown;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EmployerInfoTest {
    @Test
    public void districtAndDetailAreRequiredAndTheAddressGoesBack() throws Exception {
        Fresh.backend();
        EmployerInfoActivity info = Nav.open(new Intent(RuntimeEnvironment.getApplication(), EmployerInfoActivity.class));
        info.findViewById(R.id.commitTextView).performClick();
        // assertDialog waits for the hint and then dismisses it, so the next tap reaches the
        // screen rather than the dialog.
        Employer.assertDialog(info.getString(R.string.hint_select_district));
        info.findViewById(R.id.provinceTextView).performClick();
        // The three names are chosen in order, one per level of the picker that the province tap
        // opens.
        Shown.pick("广东省", "广州市", "天河区");
        info.findViewById(R.id.commitTextView).performClick();
        Employer.assertDialog(info.getString(R.string.hint_detail_address));
        ((EditText) info.findViewById(R.id.streetEditText)).setText("石牌街道");
        ((EditText) info.findViewById(R.id.addressEditText)).setText("天河路3号");
        info.findViewById(R.id.commitTextView).performClick();
        assertTrue(info.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(info).getResultCode());
        // The result is the five parts joined with no separator: 广东省 + 广州市 + 天河区 + 石牌街道 + 天河路3号.
        assertEquals("广东省广州市天河区石牌街道天河路3号", shadowOf(info).getResultIntent().getStringExtra("data"));
    }
}
