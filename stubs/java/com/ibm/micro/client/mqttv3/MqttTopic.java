// Stand-in for IBM's MQTT client (com.ibm.micro.client.mqttv3), which no registry serves: the topic a
// message arrived on.
package com.ibm.micro.client.mqttv3;

public class MqttTopic {
    private final String name;

    MqttTopic(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
