/*
 * Opens the device file as an input stream once, when constructed; if opening fails the stack
 * trace is printed and getInputStream returns null, so callers must check for null.
 */
package per.xjx.serial.helper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 串口包装类
 */
public class SerialWrapper {
    //串口输入流,打开失败时为null
    private InputStream inputStream;

    /**
     * @param device 串口设备文件
     */
    public SerialWrapper(File device) {
        try {
            inputStream = new FileInputStream(device);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * @return 串口输入流,打开失败时为null
     */
    public InputStream getInputStream() {
        return inputStream;
    }
}
