// Stand-in for IBM's MQTT client (com.ibm.micro.client.mqttv3), which no registry serves: the token of
// a sent message, wrapping Paho's.
package com.ibm.micro.client.mqttv3;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;

public class MqttDeliveryToken {
    private final IMqttDeliveryToken token;

    MqttDeliveryToken(IMqttDeliveryToken token) {
        this.token = token;
    }
}
