/*
 * Checks that the app launches to its home screen while a stub server listens on the port Launcher
 * names; each test gets a fresh server, started before it and stopped after it.
 */
package com.dordavik.gynbus;

import static org.junit.Assert.assertFalse;

import com.dordavik.gynbus.ui.InicioActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start(Launcher.port());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void launcherReachesHomeScreen() throws Exception {
        InicioActivity home = Launcher.openHome();
        // A home screen that is not finishing means the launch went through instead of closing
        // again.
        assertFalse(home.isFinishing());
    }
}
