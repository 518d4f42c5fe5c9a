/*
 * Calls LoadDataManager's point, statistics and connection paths straight against the stub, with
 * reader01 registered and saved as the current user in setUp. The spend and query calls take no
 * username, so they rely on that saved one.
 */
package com.privetia.senior.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.privetia.senior.StubSupport;
import com.privetia.senior.TestSupport;
import com.privetia.senior.bean.ChangePointBean;
import com.privetia.senior.common.Constant;
import com.privetia.senior.common.PrefUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoadDataManagerTest {
    private Application app;
    private StubSupport stub;
    private LoadDataManager manager;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetStatics();
        app = RuntimeEnvironment.getApplication();
        stub = new StubSupport(app);
        manager = LoadDataManager.getInstance(app);
        manager.getRegisterBean("reader01", "secret1");
        PrefUtil.saveUsername(app, "reader01");
    }

    @After
    public void tearDown() {
        stub.stop();
    }

    @Test
    public void aSpendIsRefusedWhenTheBalanceIsShort() throws Exception {
        // Worked case: with a balance of 15, spending 20 is refused with code 0, the
        // insufficient-coins message and the balance still 15; spending 10 then succeeds and
        // leaves 5, which a new query confirms.
        stub.credit("reader01", 15);
        ChangePointBean refused = manager.getSpendPointBean(20);
        assertEquals(0, refused.getCode());
        assertEquals("学币不足", refused.getMsg());
        assertEquals(15, refused.getCountPoints());
        ChangePointBean spent = manager.getSpendPointBean(10);
        assertEquals(1, spent.getCode());
        assertEquals(5, spent.getCountPoints());
        assertEquals(5, manager.getQueryPointBean().getCountPoints());
    }

    @Test
    public void downloadStatisticsAreCountedPerKey() throws Exception {
        // Totals add up per key in the stub's state: 2 + 3 gives 5 for the video key, while the
        // other key stays at 1.
        manager.getTongjiBean("g_ch_video_s", 2);
        manager.getTongjiBean("g_ch_video_s", 3);
        manager.getTongjiBean("g_ch_examgu", 1);
        assertEquals("5", stub.state().getProperty("tongji.g_ch_video_s"));
        assertEquals("1", stub.state().getProperty("tongji.g_ch_examgu"));
    }

    @Test
    public void theHostTheCodeNamesReachesOnlyTheStubAndNoServerGivesNull() {
        // An unrelated host still gets a successful reply, so requests reach the stub whatever
        // host the code names.
        Constant.URL_IP = "http://203.0.113.10:8080";
        assertEquals(1, manager.getQueryPointBean().getCode());
        // With the host restored and the stub stopped, the query returns null rather than
        // throwing.
        Constant.URL_IP = PrefUtil.get_URL_IP_USE(app);
        stub.stop();
        assertNull(manager.getQueryPointBean());
    }
}
