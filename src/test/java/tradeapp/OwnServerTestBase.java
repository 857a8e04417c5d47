package tradeapp;

import org.junit.After;
import org.junit.Before;

/** For test classes whose tests each get a server stand-in of their own (they change its orders, passwords, PINs and cash) and start the program anew. */
public abstract class OwnServerTestBase {

    @Before
    public void setUp() throws Exception {
        int port = AppHarness.freePort();
        AppHarness.startServer(port);
        AppHarness.start(port);
    }

    @After
    public void tearDown() throws Exception {
        AppHarness.stop();
        AppHarness.stopServer();
        // These statics outlive a program restart, so the values a test switched are set back for
        // the next test.
        Vtrade.saveMessages = false;
        Vtrade.exitOffsets.clear();
        Vtrade.showLocks = true;
    }
}
