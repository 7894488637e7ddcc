package com.obvalin;

import android.app.Application;

import com.obvalin.appdata.Config;
import com.obvalin.appdata.Dependencies;
import com.obvalin.backend.BackendServer;
import com.obvalin.model.FleetInfo;
import com.obvalin.model.LoginData;
import com.obvalin.retrofit2.CommonParams;
import com.obvalin.retrofit2.CommonResponse;
import com.obvalin.retrofit2.RestClient;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

/**
 * Test support: starts the backend stand-in for each test and points the app at it; signs an agent
 * in as a stored session; waits for replies, which come back on the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static final String AGENT = "agent@obvalin.test", PASSWORD = "secret123";
    protected Application app;
    protected BackendServer backend;

    @Before
    public void startBackend() {
        app = RuntimeEnvironment.getApplication();
        backend = BackendServer.start();
        Config.setServerUrl(app, backend.url());
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /**
     * Signs the agent in through the server and stores the session as the sign-in screen does
     * (login data, access token, fleet id); returns the agent's FleetInfo.
     */
    protected FleetInfo signIn(String email) throws Exception {
        CommonResponse response = RestClient.getApiInterface(app).fleetLogin(new CommonParams.Builder()
                .add("email", email).add("password", PASSWORD).build().getMap()).execute().body();
        LoginData loginData = response.toResponseModel(LoginData.class);
        FleetInfo fleetInfo = loginData.getFleetInfo().get(0);
        Dependencies.saveLoginData(app, loginData);
        Dependencies.saveAccessToken(app, fleetInfo.getAccess_token());
        Dependencies.saveFleetId(app, fleetInfo.getFleet_id());
        return fleetInfo;
    }

    /**
     * Runs the main looper until the condition holds; fails after 10 s.
     */
    protected static void waitFor(BooleanSupplier condition) {
        long wallEnd = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out waiting", System.currentTimeMillis() < wallEnd);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
