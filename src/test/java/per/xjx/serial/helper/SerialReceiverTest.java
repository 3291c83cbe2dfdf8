/*
 * Runs a SerialReceiver over a temporary named pipe, with a callback that records every calling
 * thread but keeps only non-empty packets; tests write bytes, sleep, then check the packets, call
 * counts, threads or the logged error.
 */
package per.xjx.serial.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SerialReceiverTest {
    private File port;
    private RandomAccessFile writer;
    private final List<LinkedList<Byte>> packets = new CopyOnWriteArrayList<>();
    private final List<Thread> calls = new CopyOnWriteArrayList<>();
    private SerialReceiver receiver;

    @Before
    public void openPort() throws Exception {
        // The nanoTime suffix gives each test its own pipe path, and mkfifo must exit with 0.
        port = new File(System.getProperty("java.io.tmpdir"), "serial-" + System.nanoTime());
        assertEquals(0, new ProcessBuilder("mkfifo", port.getPath()).start().waitFor());
        // "rw" keeps both ends of the named pipe from blocking on open
        writer = new RandomAccessFile(port, "rw");
        receiver = new SerialReceiver(new SerialWrapper(port), data -> {
            calls.add(Thread.currentThread());
            if (!data.isEmpty()) packets.add(data);
        }, 100) {};
    }

    @After
    public void closePort() throws Exception {
        receiver.stop();
        writer.close();
        port.delete();
    }

    @Test
    public void burstsFartherApartThanSplitTimeArriveAsSeparatePackets() throws Exception {
        receiver.start();
        writer.write(new byte[]{1, 2, 3});
        // The 600 ms gaps are expected to close each burst, so the test wants exactly [1, 2, 3]
        // then [4, 5].
        Thread.sleep(600);
        writer.write(new byte[]{4, 5});
        Thread.sleep(600);
        assertEquals(List.of(new LinkedList<>(List.of((byte) 1, (byte) 2, (byte) 3)),
                new LinkedList<>(List.of((byte) 4, (byte) 5))), packets);
    }

    @Test
    public void stopEndsDelivery() throws Exception {
        receiver.start();
        Thread.sleep(300);
        assertTrue(calls.size() > 0);
        receiver.stop();
        // Waits out any delivery already in flight, then takes a count that must not grow over the
        // next 500 ms.
        Thread.sleep(300);
        int delivered = calls.size();
        Thread.sleep(500);
        assertEquals(delivered, calls.size());
    }

    @Test
    public void restartAfterStopLeavesOneSplittingThread() throws Exception {
        receiver.start();
        receiver.stop();
        receiver.start();
        Thread.sleep(500);
        // Calls made around the restart are discarded, and only calls in the next 500 ms must all
        // come from one thread.
        calls.clear();
        Thread.sleep(500);
        assertEquals(1, calls.stream().distinct().count());
    }

    @Test
    public void unopenablePortLogsError() throws Exception {
        // A path under a FIFO cannot be opened, so the wrapper's stream is null, and the callback
        // is null because no delivery is expected.
        receiver = new SerialReceiver(new SerialWrapper(new File(port, "missing")), null, 100) {};
        receiver.start();
        Thread.sleep(500);
        assertEquals("读取窗口识别失败", ShadowLog.getLogsForTag("SerialUtil").get(0).msg);
    }
}
