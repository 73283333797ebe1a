/*
 * Names three client kinds, MAIN, PARA and UNION, with no values attached.
 */
package cn.bravarex.chain.simplesdk.constant;

public enum ClientEnum {
    MAIN, PARA, UNION
}
