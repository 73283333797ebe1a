/*
 * One JSON-RPC 2.0 request: a method name and the list of parameter objects added to it, written
 * out by toJSONString as {"jsonrpc":"2.0","id":1,"method":...,"params":[...]}.
 */
package cn.bravarex.chain.simplesdk.model;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class RpcRequest {

    private String method;

    private final List<Object> params = new ArrayList<>();

    public void setMethod(String method) {
        this.method = method;
    }

    public void addParams(Object param) {
        this.params.add(param);
    }

    public String toJSONString() {
        JSONObject req = new JSONObject(true);
        req.put("jsonrpc", "2.0");
        req.put("id", 1);
        req.put("method", method);
        req.put("params", params);
        return req.toJSONString();
    }
}
