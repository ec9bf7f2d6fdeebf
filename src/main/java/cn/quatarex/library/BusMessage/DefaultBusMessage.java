/*
 * Holds a bus message type and an optional payload, and renders both as JSON. The no-arg and
 * one-arg constructors chain to the full one, filling in TYPE_NONE and a null payload.
 */
package cn.quatarex.library.BusMessage;

import cn.quatarex.library.json.JsonConvertible;

import org.json.JSONException;
import org.json.JSONObject;

public class DefaultBusMessage implements cn.quatarex.library.BusMessage.BusMessage {
    private static final String TAG = DefaultBusMessage.class.getName();

    private RfBusMessageType type;
    private Object data;      //消息携带的数据


    public DefaultBusMessage(){
        this(RfBusMessageType.TYPE_NONE);
    }

    public DefaultBusMessage(RfBusMessageType type){
        this(type,null);
    }

    public DefaultBusMessage(RfBusMessageType type, Object data){
        this.type = type;
        this.data = data;
    }


    @Override
    public Object getData() {
        return data;
    }

    @Override
    public RfBusMessageType getType() {
        // The full constructor accepts a null type. Here it is replaced with TYPE_NONE on first
        // read and stored, so getType and toJson never yield null.
        if(type == null)
            type = RfBusMessageType.TYPE_NONE;

        return type;
    }



    @Override
    public JSONObject toJson() {
        JSONObject jobj = new JSONObject();

        try {
            // A JsonConvertible payload goes in as nested JSON, and any other payload as its
            // String.valueOf text. A null payload leaves out the Data key entirely. A
            // JSONException is only printed, so the caller still gets whatever keys were put
            // before it.
            jobj.put("MessageType", getType());
            if(getData() != null) {
                if(getData() instanceof JsonConvertible) {
                    jobj.put("Data", ((JsonConvertible)getData()).toJson());
                } else {
                    jobj.put("Data", String.valueOf(getData()));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jobj;
    }


    @Override
    public String toString() {
        return toJson().toString();
    }

}
