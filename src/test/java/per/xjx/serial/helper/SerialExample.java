/*
 * Manual check that listens on the device named by the port system property for the given seconds,
 * default 10, printing each non-empty packet.
 */
package per.xjx.serial.helper;

import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * 示例: mvn -q test -Dtest=SerialExample -Dport=/dev/pts/N [-Dseconds=10]
 */
@RunWith(RobolectricTestRunner.class)
public class SerialExample {
    @Test
    public void receive() throws Exception {
        // Sends Robolectric log output to standard output so receiver log messages show in the
        // console.
        ShadowLog.stream = System.out;
        SerialReceiver receiver = new SerialReceiver(new SerialWrapper(new File(System.getProperty("port"))), data -> {
            if (!data.isEmpty()) System.out.println("packet: " + data);
        }, 100) {};
        receiver.start();
        Thread.sleep(1000 * Long.getLong("seconds", 10));
        receiver.stop();
    }
}
