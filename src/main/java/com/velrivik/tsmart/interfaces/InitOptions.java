package com.velrivik.tsmart.interfaces;

/**
 * MQTT连接参数；mqttHost/mqttPort为空时使用TSmartEnvironment的地址
 */
public class InitOptions {
    public boolean useTLS = true;
    public int connectTimeout = 10;
    public boolean cleanSession = true;
    public int sendDelay = 0;
    public int aliveIntervalTimeout = 60;
    public String mqttHost;
    /**
     * The port is held as a String, not as an int.
     */
    public String mqttPort;
}
