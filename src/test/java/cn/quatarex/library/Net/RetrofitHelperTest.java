package cn.quatarex.library.Net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import cn.quatarex.gdog.Net.api.UserApi;
import cn.quatarex.gdog.Net.bean.lock.LoginResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import standin.server.StandInServer;

/**
 * The app's Retrofit client against the stand-in server: an account is registered with the check
 * code the server sent, then logs in; a second device needs a check code.
 */
public class RetrofitHelperTest {

    private static final String PHONE = "13800000001";
    private static final String PWD = "e10adc3949ba59abbe56e057f20f883e";

    private final StandInServer server = new StandInServer();

    @Before
    public void setUp() throws Exception {
        server.start(0);
        RetrofitHelper.URL = server.apiUrl();
        RetrofitHelper.URL_DOWNLOAD = server.downloadUrl();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void register(UserApi api) {
        String code = api.getCheckCode(PHONE, "").blockingFirst().Data().CheckCode();
        assertEquals(ReturnCode.SUCCESS, api.register(PHONE, "Li", PWD, code, "").blockingFirst().Code());
    }

    @Test
    public void registeredAccountLogsIn() {
        UserApi api = RetrofitHelper.createApi(UserApi.class);
        register(api);

        BaseResult<LoginResult> login = api.login(PHONE, PWD, "device-1", "", "Android", "15").blockingFirst();

        assertEquals(ReturnCode.SUCCESS, login.Code());
        assertEquals("Li", login.Data().MemberName());
        assertFalse(login.Data().Token().isEmpty());
        assertEquals(ReturnCode.SUCCESS, api.getProfiles(login.Data().Token()).blockingFirst().Code());
        assertEquals(ReturnCode.USER_PWD_ERROR, api.login(PHONE, "x", "device-1", "", "Android", "15").blockingFirst().Code());
    }

    @Test
    public void newDeviceNeedsTheCheckCode() {
        UserApi api = RetrofitHelper.createApi(UserApi.class);
        register(api);
        api.login(PHONE, PWD, "device-1", "", "Android", "15").blockingFirst();

        assertEquals(ReturnCode.NEED_CHECKCODE, api.login(PHONE, PWD, "device-2", "", "Android", "15").blockingFirst().Code());
        String code = api.getCheckCode(PHONE, "1").blockingFirst().Data().CheckCode();
        assertEquals(ReturnCode.SUCCESS, api.login(PHONE, PWD, "device-2", code, "Android", "15").blockingFirst().Code());
    }
}
