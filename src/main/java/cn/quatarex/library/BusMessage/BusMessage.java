/*
 * Contract for messages passed on the bus: a type tag, an untyped payload and a JSON form of both.
 */
package cn.quatarex.library.BusMessage;

import org.json.JSONObject;

public interface BusMessage {

    Object getData();
    RfBusMessageType getType();
    JSONObject toJson();
}
