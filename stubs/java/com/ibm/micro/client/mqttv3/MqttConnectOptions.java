// Stand-in for IBM's MQTT client (com.ibm.micro.client.mqttv3), which no registry serves: connect
// options, handed on to Paho's.
package com.ibm.micro.client.mqttv3;

public class MqttConnectOptions {
    final org.eclipse.paho.client.mqttv3.MqttConnectOptions options = new org.eclipse.paho.client.mqttv3.MqttConnectOptions();

    public void setCleanSession(boolean cleanSession) {
        options.setCleanSession(cleanSession);
    }

    public void setKeepAliveInterval(int seconds) {
        options.setKeepAliveInterval(seconds);
    }

    public void setUserName(String userName) {
        options.setUserName(userName);
    }

    public void setPassword(char[] password) {
        options.setPassword(password);
    }
}
