// Stand-in for IBM's MQTT client (com.ibm.micro.client.mqttv3), which no registry serves: a received
// message.
package com.ibm.micro.client.mqttv3;

public class MqttMessage {
    private final byte[] payload;

    public MqttMessage(byte[] payload) {
        this.payload = payload;
    }

    /** The payload as text. */
    @Override
    public String toString() {
        return new String(payload);
    }
}
