package com.caldato.itemcontrol;

import java.io.File;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.io.TempDir;

/** Starts the plugin in a temporary server folder and disables it after each test. */
abstract class ServerTest {

    @TempDir
    File dir;

    TestServer ic;

    TestServer start(String... hiddenClasses) throws Exception {
        ic = new TestServer(dir, hiddenClasses).start();
        return ic;
    }

    @AfterEach
    void stop() {
        ic.server.disablePlugins();
    }
}
