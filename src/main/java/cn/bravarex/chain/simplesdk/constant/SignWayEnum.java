/*
 * Two signing modes, LOCAL and CHAIN, carrying no extra data.
 */
package cn.bravarex.chain.simplesdk.constant;

public enum SignWayEnum {
    LOCAL,
    CHAIN
}
