/*
 * Carries an RPC reply's id, error text and untyped result. isValid judges success by the error
 * field alone and never looks at result.
 */
package cn.bravarex.chain.simplesdk.model;

import java.io.Serializable;

import org.springframework.util.StringUtils;

public class RpcResponse implements Serializable {

    private int id;
    private String error;
    private Object result;

    public boolean isValid() {
        // No error, an empty error or the literal string "null" all count as success.
        if (StringUtils.isEmpty(this.error) || "null".equals(this.error)) {
            return true;
        }
        return false;
    }

    public int getId() {
        return this.id;
    }

    public String getError() {
        return this.error;
    }

    public Object getResult() {
        return this.result;
    }

    public void setId(final int id) {
        this.id = id;
    }

    public void setError(final String error) {
        this.error = error;
    }

    public void setResult(final Object result) {
        this.result = result;
    }


}
