/*
 * Stand-in for the chain node (not the real node): the token, unfreeze (lock-up release) and EVM
 * executors, with their state and queries, kept plain as ../shared/chain-protocol.md gives them.
 * Each action checks everything before it changes anything, so a failed one changes nothing. The
 * EVM runs no bytecode: it acts out the NFT calls that the SDK builds as text, f(a,b,...).
 */
package chainnode;

import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.bitcoinj.core.Base58;

/**
 * Holds the state of the token, unfreeze and EVM executors: execute applies one decoded action,
 * choosing the branch from the base execer name, and query answers reads from the same maps. Token
 * balances are kept per symbol in tokenBalances, and tokenLedger creates each ledger empty on
 * first use. An unfreeze record moves its total from the initiator to an account named by the
 * record ID, in the coin or the token ledger, and withdraw or terminate move amounts back out of
 * that account. released works from the current clock, so one record can report a different
 * available amount on each query. Contracts are keyed by "user.evm." plus the deploy transaction
 * hash, and a call or query naming any other contract fails with ErrContractNotExist.
 */
final class Executors {
    private final Chain chain;
    /** Tokens by symbol, as GetTokens lists them. */
    private final Map<String, JSONObject> tokens = new LinkedHashMap<>();
    /** Token balances: symbol to address to balance. */
    final Map<String, Map<String, Long>> tokenBalances = new HashMap<>();
    /** Unfreeze records by ID, with the amount withdrawn so far under "withdrawn". */
    private final Map<String, JSONObject> unfreezes = new LinkedHashMap<>();
    /** Deployed contracts by name (user.evm.<deploy tx hash>). */
    private final Map<String, Contract> contracts = new HashMap<>();

    private static final class Contract {
        JSONObject info = new JSONObject(true);
        /** 721: token id to owner. */
        Map<Long, String> owners = new HashMap<>();
        /** 1155: token id to owner to amount. */
        Map<Long, Map<String, Long>> balances = new HashMap<>();
        Map<Long, String> tokenInfo = new HashMap<>();
    }

    Executors(Chain chain) {
        this.chain = chain;
    }

    Map<String, Long> tokenLedger(String symbol) {
        return tokenBalances.computeIfAbsent(symbol, s -> new HashMap<>());
    }

    private static void require(boolean condition, String error) {
        if (!condition) {
            throw new Fail(error);
        }
    }

    /** Runs a token, unfreeze or EVM action; null on success. Other execers carry plain data. */
    String execute(Tx tx, String base, JSONObject action, String hash) {
        String from = tx.from();
        if (base.equals("token")) {
            require(action != null, "ErrActionNotSupport");
            token(from, tx, action);
        } else if (base.equals("unfreeze")) {
            require(action != null, "ErrActionNotSupport");
            unfreeze(from, action, hash);
        } else if (base.equals("evm") || base.startsWith("user.evm.")) {
            JSONObject call = action == null ? null : action.getJSONObject("CreateCall");
            require(call != null, "ErrActionNotSupport");
            if (call.getBooleanValue("isCreate")) {
                Contract contract = new Contract();
                String name = "user.evm." + hash;
                contract.info.put("contractName", name);
                contract.info.put("contractAddr", Tx.execAddress(name));
                contract.info.put("aliasName", call.getString("alias"));
                contract.info.put("deployer", from);
                contract.info.put("abi", call.getString("abi"));
                contracts.put(name, contract);
            } else {
                evmCall(contract(base), from, call.getString("abi"));
            }
        }
        return null;
    }

    // ---------------- token ----------------

    private void token(String from, Tx tx, JSONObject action) {
        String name = action.keySet().iterator().next();
        JSONObject p = action.getJSONObject(name);
        if (name.equals("transfer")) {
            String to = p.getString("to").isEmpty() ? tx.to : p.getString("to");
            Chain.move(tokenLedger(p.getString("cointoken")), from, to, p.getLongValue("amount"));
            return;
        }
        String symbol = p.getString("symbol");
        JSONObject token = tokens.get(symbol);
        switch (name) {
            case "tokenPreCreate":
                require(symbol.equals(symbol.toUpperCase()), "ErrTokenSymbolUpper");
                require(token == null, "ErrTokenExist");
                require(p.getLongValue("total") > 0, "ErrAmount");
                token = new JSONObject(true);
                for (String field : new String[] {"name", "symbol", "introduction", "total", "price", "owner", "category"}) {
                    token.put(field, p.get(field));
                }
                token.put("total", p.getLongValue("total"));
                token.put("creator", from);
                token.put("status", 0);
                tokens.put(symbol, token);
                return;
            case "tokenFinishCreate":
            case "tokenRevokeCreate":
                require(token != null && token.getIntValue("status") == 0, "ErrTokenNotPrecreated");
                require(token.getString("owner").equals(p.getString("owner")), "ErrTokenOwner");
                if (name.equals("tokenRevokeCreate")) {
                    tokens.remove(symbol);
                } else {
                    token.put("status", 1);
                    tokenLedger(symbol).merge(token.getString("owner"), token.getLongValue("total"), Long::sum);
                }
                return;
            case "tokenMint":
            case "tokenBurn":
                long amount = p.getLongValue("amount");
                require(token != null && token.getIntValue("status") == 1, "ErrTokenNotExist");
                require(token.getString("owner").equals(from), "ErrTokenOwner");
                require(amount > 0, "ErrAmount");
                if (name.equals("tokenMint")) {
                    require(token.getIntValue("category") == 1, "ErrTokenCanotMint");
                    tokenLedger(symbol).merge(from, amount, Long::sum);
                } else {
                    require(tokenLedger(symbol).getOrDefault(from, 0L) >= amount, "ErrNoBalance");
                    tokenLedger(symbol).merge(from, -amount, Long::sum);
                    amount = -amount;
                }
                token.put("total", token.getLongValue("total") + amount);
                return;
            default:
                throw new Fail("ErrActionNotSupport");
        }
    }

    // ---------------- unfreeze ----------------

    private Map<String, Long> assetLedger(JSONObject record) {
        return record.getString("assetExec").equals("coins") ? chain.coins : tokenLedger(record.getString("assetSymbol"));
    }

    /** The record of an ID, given whole or as its last part. */
    private JSONObject unfreezeRecord(String id) {
        String key = id == null ? "" : id.startsWith("mavl-unfreeze-") ? id : "mavl-unfreeze-" + id;
        JSONObject record = unfreezes.get(key);
        require(record != null, "ErrUnfreezeNotExist");
        return record;
    }

    /** What has been released by now: FixAmount n × amount, LeftProportion total − ⌊total × (1 − t/10000)^n⌋. */
    private static long released(JSONObject record) {
        long total = record.getLongValue("totalCount");
        boolean fix = record.getString("means").equals("FixAmount");
        JSONObject rule = record.getJSONObject(fix ? "fixAmount" : "leftProportion");
        long periods = Math.max(0, (System.currentTimeMillis() / 1000 - record.getLongValue("startTime")) / rule.getLongValue("period"));
        int n = (int) Math.min(periods, Integer.MAX_VALUE);
        if (fix) {
            return BigDecimal.valueOf(rule.getLongValue("amount")).multiply(BigDecimal.valueOf(n)).min(BigDecimal.valueOf(total)).longValue();
        }
        BigDecimal left = BigDecimal.valueOf(10000 - rule.getLongValue("tenThousandth")).movePointLeft(4)
            .pow(n, MathContext.DECIMAL128).multiply(BigDecimal.valueOf(total));
        return total - left.setScale(0, RoundingMode.FLOOR).longValue();
    }

    private static long available(JSONObject record) {
        return record.getBooleanValue("terminated") ? record.getLongValue("remaining")
            : released(record) - record.getLongValue("withdrawn");
    }

    private void unfreeze(String from, JSONObject action, String hash) {
        String name = action.keySet().iterator().next();
        JSONObject p = action.getJSONObject(name);
        if (name.equals("unfreezeCreate")) {
            JSONObject record = new JSONObject(true);
            record.put("unfreezeID", "mavl-unfreeze-" + hash.substring(2));
            record.put("initiator", from);
            for (String field : new String[] {"beneficiary", "assetSymbol", "assetExec", "startTime", "means", "fixAmount", "leftProportion"}) {
                record.put(field, p.get(field));
            }
            long total = p.getLongValue("totalCount");
            record.put("totalCount", total);
            record.put("remaining", total);
            record.put("withdrawn", 0L);
            record.put("terminated", false);
            JSONObject rule = record.getJSONObject(Objects.equals(p.getString("means"), "FixAmount") ? "fixAmount" : "leftProportion");
            require(rule != null && rule.getLongValue("period") > 0, "ErrInvalidParam");
            Chain.move(assetLedger(record), from, record.getString("unfreezeID"), total);
            unfreezes.put(record.getString("unfreezeID"), record);
            return;
        }
        JSONObject record = unfreezeRecord(p.getString("unfreezeID"));
        Map<String, Long> ledger = assetLedger(record);
        String id = record.getString("unfreezeID");
        if (name.equals("unfreezeWithdraw")) {
            require(record.getString("beneficiary").equals(from), "ErrNoPrivilege");
            long amount = available(record);
            Chain.move(ledger, id, from, amount);
            record.put("withdrawn", record.getLongValue("withdrawn") + amount);
            record.put("remaining", record.getLongValue("remaining") - amount);
        } else if (name.equals("unfreezeTerminate")) {
            require(record.getString("initiator").equals(from), "ErrNoPrivilege");
            require(!record.getBooleanValue("terminated"), "ErrTerminated");
            long unreleased = record.getLongValue("totalCount") - released(record);
            if (unreleased > 0) {
                Chain.move(ledger, id, from, unreleased);
            }
            record.put("remaining", record.getLongValue("remaining") - unreleased);
            record.put("terminated", true);
        } else {
            throw new Fail("ErrActionNotSupport");
        }
    }

    // ---------------- evm ----------------

    private Contract contract(String name) {
        Contract contract = contracts.get(name);
        require(contract != null, "ErrContractNotExist");
        return contract;
    }

    /** The name and arguments of call text f(a,b,[1,2],...); brackets keep their commas. */
    private static List<String> parseCall(String text) {
        List<String> parts = new ArrayList<>();
        int open = text.indexOf('(');
        require(open > 0 && text.endsWith(")"), "ErrInvalidParam");
        parts.add(text.substring(0, open).trim());
        int depth = 0;
        StringBuilder arg = new StringBuilder();
        for (char c : text.substring(open + 1, text.length() - 1).toCharArray()) {
            depth += c == '[' ? 1 : c == ']' ? -1 : 0;
            if (c == ',' && depth == 0) {
                parts.add(arg.toString().trim());
                arg.setLength(0);
            } else {
                arg.append(c);
            }
        }
        parts.add(arg.toString().trim());
        return parts;
    }

    private static long[] numbers(String array) {
        String inner = array.replace("[", "").replace("]", "").trim();
        return inner.isEmpty() ? new long[0] : Arrays.stream(inner.split(",")).mapToLong(s -> Long.parseLong(s.trim())).toArray();
    }

    private void evmCall(Contract c, String signer, String text) {
        List<String> call = parseCall(text);
        String f = call.get(0) + "/" + (call.size() - 1);
        switch (f) {
            case "mintToken/2":
                require(!c.owners.containsKey(Long.parseLong(call.get(2))), "ErrTokenExist");
                c.owners.put(Long.parseLong(call.get(2)), call.get(1));
                return;
            case "mintToken/3":
                c.balances.computeIfAbsent(Long.parseLong(call.get(2)), k -> new HashMap<>())
                    .merge(call.get(1), Long.parseLong(call.get(3)), Long::sum);
                return;
            case "safeTransferFrom/3":
                long id = Long.parseLong(call.get(3));
                require(call.get(1).equals(signer), "ErrNoPrivilege");
                require(signer.equals(c.owners.get(id)), "ErrNotOwner");
                c.owners.put(id, call.get(2));
                return;
            case "safeTransferFrom/5":
            case "safeBatchTransferFrom/5":
                require(call.get(1).equals(signer), "ErrNoPrivilege");
                long[] ids = numbers(call.get(3));
                long[] amounts = numbers(call.get(4));
                require(ids.length == amounts.length, "ErrInvalidParam");
                for (int i = 0; i < ids.length; i++) {
                    long held = c.balances.getOrDefault(ids[i], Map.of()).getOrDefault(signer, 0L);
                    require(amounts[i] > 0 && held >= amounts[i], "ErrNoBalance");
                }
                for (int i = 0; i < ids.length; i++) {
                    Chain.move(c.balances.get(ids[i]), signer, call.get(2), amounts[i]);
                }
                return;
            case "setTokenInfo/2":
                c.tokenInfo.put(Long.parseLong(call.get(1)), call.get(2));
                return;
            default:
                throw new Fail("ErrActionNotSupport");
        }
    }

    private Object evmQuery(Contract c, String text) {
        List<String> call = parseCall(text);
        Object value;
        String type = "uint256";
        switch (call.get(0) + "/" + (call.size() - 1)) {
            case "balanceOf/1":
                value = c.owners.values().stream().filter(call.get(1)::equals).count();
                break;
            case "balanceOf/2":
                value = c.balances.getOrDefault(Long.parseLong(call.get(2)), Map.of()).getOrDefault(call.get(1), 0L);
                break;
            case "getTokenInfo/1":
                value = c.tokenInfo.get(Long.parseLong(call.get(1)));
                type = "string";
                require(value != null, "ErrNotFound");
                break;
            case "ownerOf/1":
                String owner = c.owners.get(Long.parseLong(call.get(1)));
                require(owner != null, "ErrNotFound");
                List<Integer> hash160 = new ArrayList<>();
                byte[] addr = Base58.decode(owner);
                for (int i = 1; i < 21; i++) {
                    hash160.add(addr[i] & 0xFF);
                }
                value = hash160;
                type = "address";
                break;
            default:
                throw new Fail("ErrActionNotSupport");
        }
        JSONObject entry = new JSONObject(true);
        entry.put("name", "");
        entry.put("type", type);
        entry.put("value", value);
        return Map.of("jsonData", List.of(entry));
    }

    // ---------------- queries ----------------

    Object query(String execer, String funcName, JSONObject payload) {
        switch (execer + "." + funcName) {
            case "token.GetTokens":
                List<JSONObject> list = new ArrayList<>();
                tokens.values().stream().filter(t -> t.getIntValue("status") == payload.getIntValue("status")).forEach(list::add);
                return Map.of("tokens", list);
            case "unfreeze.GetUnfreeze":
                return unfreezeRecord(payload.getString("data"));
            case "unfreeze.GetUnfreezeWithdraw":
                JSONObject record = unfreezeRecord(payload.getString("data"));
                return Map.of("unfreezeID", record.getString("unfreezeID"), "availableAmount", available(record));
            case "unfreeze.ListUnfreezeByCreator":
            case "unfreeze.ListUnfreezeByBeneficiary":
                String field = funcName.endsWith("Creator") ? "initiator" : "beneficiary";
                List<JSONObject> records = new ArrayList<>();
                unfreezes.values().stream().filter(r -> r.getString(field).equals(payload.getString(field))).forEach(records::add);
                return Map.of("unfreeze", records);
            default:
        }
        if (funcName.equals("CheckAddrExists")) {
            Contract c = contract(Chain.baseExecer(payload.getString("addr")));
            JSONObject reply = new JSONObject(true);
            reply.put("contract", true);
            reply.put("contractAddr", c.info.getString("contractAddr"));
            reply.put("contractName", c.info.getString("contractName"));
            reply.put("aliasName", c.info.getString("aliasName"));
            return reply;
        }
        if (funcName.equals("Query")) {
            return evmQuery(contract(execer), payload.getString("input"));
        }
        throw new Fail("ErrActionNotSupport");
    }
}
