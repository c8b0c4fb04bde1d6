/*
 * Checks that Logs hands every message to the callback while its buffer dump keeps only the newest
 * 149, oldest first, each preceded by a newline.
 */
package com.garmeza.sdk;

import static org.junit.Assert.assertEquals;

import com.garmeza.sdk.utils.Logs;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LogsTest {

    @After
    public void tearDown() {
        Logs.setLogCallback(null);
    }

    @Test
    public void keepsNewest149InOrderAndHandsEachToCallback() {
        final List<String> seen = new ArrayList<>();
        Logs.setLogCallback(seen::add);
        StringBuilder expected = new StringBuilder();
        for (int i = 0; i < 200; i++) {
            Logs.e("LogsTest", "message " + i);
            // 200 messages minus the 149 kept drops messages 0 to 50, so the dump starts at
            // message 51.
            if (i >= 51) expected.append("\nmessage ").append(i);
        }
        assertEquals(200, seen.size());
        assertEquals("message 199", seen.get(199));
        assertEquals(expected.toString(), Logs.getBufferDump());
    }
}
