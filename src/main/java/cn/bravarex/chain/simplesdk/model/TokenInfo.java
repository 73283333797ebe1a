/*
 * One token as the node's GetTokens query lists it; status and category take the codes of
 * TokenStatusEnum and TokenTypeEnum.
 */
package cn.bravarex.chain.simplesdk.model;

import lombok.Data;

@Data
public class TokenInfo {

    private String name;
    private String symbol;
    private String introduction;
    private Long total;
    private Long price;
    private String owner;
    private String creator;
    private Integer status;
    private Integer category;
}
