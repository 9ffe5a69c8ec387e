// Stand-in for IBM's MQTT client (com.ibm.micro.client.mqttv3), which no registry serves: a facade over
// Eclipse Paho. When the system property sales.mqtt.uri is set, it replaces the server URI given here
// (runs use a local broker).
package com.ibm.micro.client.mqttv3;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttClientPersistence;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

public class MqttClient {
    public static final String URI_PROPERTY = "sales.mqtt.uri";

    private final org.eclipse.paho.client.mqttv3.MqttClient client;

    public MqttClient(String serverURI, String clientId, MqttClientPersistence persistence) throws MqttException {
        String uri = System.getProperty(URI_PROPERTY);
        client = new org.eclipse.paho.client.mqttv3.MqttClient(uri != null && !uri.isEmpty() ? uri : serverURI, clientId,
                persistence != null ? persistence : new MemoryPersistence());
    }

    public void setCallback(final MqttCallback callback) {
        client.setCallback(callback == null ? null : new org.eclipse.paho.client.mqttv3.MqttCallback() {
            @Override
            public void connectionLost(Throwable cause) {
                callback.connectionLost(cause);
            }

            @Override
            public void messageArrived(String topic, org.eclipse.paho.client.mqttv3.MqttMessage message) throws Exception {
                // Only the payload is passed on, so the QoS and retained flag of the received
                // message are dropped, unlike the client's own MqttMessage, which carries them.
                callback.messageArrived(new MqttTopic(topic), new MqttMessage(message.getPayload()));
            }

            @Override
            public void deliveryComplete(IMqttDeliveryToken token) {
                callback.deliveryComplete(new MqttDeliveryToken(token));
            }
        });
    }

    public void connect(MqttConnectOptions options) throws MqttException {
        client.connect(options.options);
    }

    public boolean isConnected() {
        return client.isConnected();
    }

    public void subscribe(String topicFilter, int qos) throws MqttException {
        client.subscribe(topicFilter, qos);
    }

    public void disconnect() throws MqttException {
        client.disconnect();
    }
}
