package com.dortevio.cd.sales.client.activity;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.dortevio.cd.sales.AppRun;
import com.dortevio.cd.sales.client.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The sales screen's buttons reach its onClick only through ViewUtils.inject and @OnClick. */
@RunWith(RobolectricTestRunner.class)
public class ManageSaleClicksTest {

    @Test
    public void backButtonClosesTheScreen() throws Exception {
        AppRun.backend();
        Activity screen = AppRun.start(new Intent(RuntimeEnvironment.getApplication(), ManageSaleActivity.class)
                .putExtra("userid", 1).putExtra("username", "manager").putExtra("name", "经理"));
        AppRun.click(screen, R.id.bt_back);
        assertTrue(screen.isFinishing());
    }
}
