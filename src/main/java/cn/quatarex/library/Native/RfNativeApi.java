/*
 * Static JNI bindings to the RfNativeApi native library, loaded when the class is first used. The
 * Uart methods share an integer handle: UartOpen returns it, and UartConfig sets the line
 * parameters. UartSend, UartRecv, UartReadySize and UartClear then work on it, and UartClose
 * releases it. The remaining methods return strings from the native side.
 */
package cn.quatarex.library.Native;

/**
 * JNI接口
 */
public class RfNativeApi
{
    static {
        // Throws UnsatisfiedLinkError during class initialization if the library cannot be loaded,
        // and after that no method here can be used.
        System.loadLibrary("RfNativeApi");
    }


    /**
     * 开启串口连接
     * :param:串口设备地址(例如:/dev/ttyMT1)
     * :return:如果成功返回串口句柄，否则-1
     */
    public native static int UartOpen(String path);

    /**
     * 关闭串口连接
     * :param:uartId:UartOpen成功后返回的句柄
     * :return:如果成功返回0
     */
    public native static int UartClose(int uartId);

    /**
     * 串口参数配置
     * :param:uartId:UartOpen成功后返回的句柄
     * :param:baudrate:波特率
     * :param:databits:数据位
     * :param:parity:校验类型
     * :param:stopbits:停止位
     * :param:flowctrl:流控类型
     * :return:如果成功返回0
     */
    public native static int UartConfig(int uartId, int baudrate, int databits, int parity, int stopbits, int flowctrl);

    /**
     * 串口发送数据
     * :param:uartId:UartOpen成功后返回的句柄
     * :param:outBuffer:发送数据缓冲区
     * :return:成功返回发送的字节数，出错返回负数
     */
    public native static int UartSend(int uartId, byte[] outBuffer, int size);

    /**
     * 串口接收数据
     * :param:inBuffer:接收数据缓冲区
     * :return:成功返回接收的字节数，出错返回负数
     */
    public native static int UartRecv(int uartId, byte[] inBuffer, int size);


    /**
     * 获取接收缓冲区中可读数据大小
     * :param:uartId:UartOpen成功后返回的句柄
     * :return:成功返回可读数据大小，出错返回负数
     */
    public native static int UartReadySize(int uartId);

    /**
     * 清除串口数据
     * :param:uartId:UartOpen成功后返回的句柄
     */
    public native static int UartClear(int uartId);

    public native static String getVersion();

    public native static String getPlatform();

    public native static String getCryptKey();

    public native static String getHomePageUrl();
}
