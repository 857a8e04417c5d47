package tradeapp;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;

/** For test classes that share one server stand-in on 127.0.0.1 and start the program anew for each test. */
public abstract class ServerTestBase {

    /**
     * Static, so the class-wide server start and each test's program start use the same port.
     */
    static int port;

    @BeforeClass
    public static void startServer() throws Exception {
        port = AppHarness.freePort();
        AppHarness.startServer(port);
    }

    @AfterClass
    public static void stopServer() throws Exception {
        AppHarness.stopServer();
    }

    @Before
    public void setUp() throws Exception {
        // Only the program restarts for each test; the server and its in-memory state carry over
        // between this class's tests.
        AppHarness.start(port);
    }

    @After
    public void tearDown() throws Exception {
        AppHarness.stop();
    }
}
