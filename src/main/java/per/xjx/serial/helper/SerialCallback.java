/*
 * Declares the callback that receives each batch of received serial bytes.
 */
package per.xjx.serial.helper;

import java.util.LinkedList;

/**
 * 只会在每一次的串口读取完立即只会一次
 */
public interface SerialCallback {
    void serialData(LinkedList<Byte> data);
}
