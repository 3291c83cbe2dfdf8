/*
 * Collects bytes from a serial input stream into a shared buffer and hands them out as packets
 * split by silence. start() launches two threads. The reader thread appends each byte and raises a
 * counter. The timer thread compares that counter before and after each sleep; an unchanged count
 * passes a copy of the buffer to the callback and resets both. Both threads lock the buffer, and
 * they end when stop() clears the flag or a later start() changes the run number.
 */
package per.xjx.serial.helper;

import android.util.Log;

import java.io.IOException;
import java.util.LinkedList;

/**
 * 读取串口数据的帮助工具
 */
public abstract class SerialReceiver {
    //是否已启动接收串口线程
    private volatile boolean observerMode = false;
    //启动序号
    private volatile int startCount = 0;
    //存放读取数据的缓存区
    private LinkedList<Byte> linkedListSerialData = new LinkedList<>();

    //串口回调方法
    private SerialCallback serialCallback;

    //以当定时时间读取串口,若再这一段时间串口没有任何新数据输入,则回调一次串口数据
    private long splitTimeLengthMS;

    //读数据时的中间变量
    private volatile long serialDataSize = 0;

    private SerialWrapper serialWrapper;

    /**
     * @param serialWrapper     串口包装类
     * @param serialCallback    串口回调类(可为null)
     * @param splitTimeLengthMS 串口分包时间
     */
    public SerialReceiver(
            SerialWrapper serialWrapper,
            SerialCallback serialCallback,
            long splitTimeLengthMS
    ) {
        this.splitTimeLengthMS = splitTimeLengthMS;
        this.serialWrapper = serialWrapper;
        this.serialCallback = serialCallback;
    }

    /**
     * 停止接收串口数据
     */
    public void stop() {
        // Both threads see this flag only at their next loop check, so the timer thread may finish
        // its current sleep and deliver one more packet before it exits.
        observerMode = false;
    }

    /**
     * 开启接收串口数据
     */
    public void start() {
        observerMode = true;
        // Each call takes a new run number; threads from an earlier start() leave their loops at
        // their next check once a newer call has raised startCount.
        final int thisStart = ++startCount;
        //串口读取线程
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Without a stream the reader returns at once, but the timer thread still runs
                    // and keeps passing the empty buffer to the callback.
                    if (serialWrapper.getInputStream() == null) {
                        Log.e("SerialUtil", "读取窗口识别失败");
                        return;
                    }
                    int temp;
                    // read() blocks and runs before the flag check, so after stop() the loop ends
                    // only on the next byte, which is dropped unless start() came again, or at end of stream.
                    while (thisStart == startCount && (temp = serialWrapper.getInputStream().read()) != -1
                            && observerMode) {
                        synchronized (linkedListSerialData){
                            linkedListSerialData.add((byte) temp);
                            serialDataSize++;
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
        //串口分包时间读取线程
        new Thread(new Runnable() {
            @Override
            public void run() {
                // With a 50 ms split, if 5 bytes arrive during one sleep and none during the next,
                // the next check reads 5 before and after sleeping and flushes those 5 bytes.
                while (observerMode && thisStart == startCount) {
                    try {
                        //等待前的数据量
                        long oldSerialDataSize = serialDataSize;
                        //等待一个分包时间
                        Thread.sleep(splitTimeLengthMS);
                        //前后数据量一致,则视为不再接收数据
                        if (oldSerialDataSize == serialDataSize) {
                            // Holding the lock keeps the reader from adding bytes between the copy
                            // and the clear; while the callback runs, the reader waits to append.
                            synchronized (linkedListSerialData) {
                                //每次回调都是新的缓冲区
                                if (serialCallback != null) {
                                    // The callback gets a clone, so it can keep the list after the
                                    // buffer is cleared; with nothing received, both counts stay
                                    // zero and an empty list is delivered each period.
                                    serialCallback.serialData((LinkedList<Byte>) linkedListSerialData.clone());
                                }
                                linkedListSerialData.clear();
                                serialDataSize = 0;
                            }
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }
}
