/*
 * Stand-in for the chain node (not the real node): its state in memory and the execution of sent
 * transactions. Each accepted transaction or group is packed alone into a new block: fees are taken
 * first, then each action runs; a failed action changes nothing and gets a receipt of ty 1 naming
 * its error. A title prefix (user.p.NAME.) is stripped, so all titles share one ledger.
 */
package chainnode;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bitcoinj.core.Sha256Hash;

final class Chain {
    /** Coin balances by address, in 1e-8 units. */
    final Map<String, Long> coins = new HashMap<>();
    /** Coins deposited on an executor address, by "executor address|depositor". */
    final Map<String, Long> deposits = new HashMap<>();
    /** Stored contents by the hash of the transaction that stored them. */
    final Map<String, String> storage = new HashMap<>();
    /** QueryTransaction replies by transaction hash (0x hex). */
    final Map<String, JSONObject> txs = new HashMap<>();
    final List<JSONObject> blocks = new ArrayList<>();
    final Map<String, JSONObject> blocksByHash = new HashMap<>();
    final Executors executors = new Executors(this);

    Chain() {
        pack(List.of());
    }

    static String baseExecer(String execer) {
        if (execer.startsWith("user.p.")) {
            int end = execer.indexOf('.', "user.p.".length());
            return end < 0 ? execer : execer.substring(end + 1);
        }
        return execer;
    }

    static String key(String hash) {
        return hash == null ? "" : hash.toLowerCase().startsWith("0x") ? hash.toLowerCase() : "0x" + hash.toLowerCase();
    }

    long balance(String addr) {
        return coins.getOrDefault(addr, 0L);
    }

    /** Moves amount of a ledger from one key to another, or fails before changing anything. */
    static void move(Map<String, Long> ledger, String from, String to, long amount) {
        if (amount <= 0) {
            throw new Fail("ErrAmount");
        }
        if (ledger.getOrDefault(from, 0L) < amount) {
            throw new Fail("ErrNoBalance");
        }
        ledger.merge(from, -amount, Long::sum);
        ledger.merge(to, amount, Long::sum);
    }

    /** Checks, executes and packs a transaction or group; its hash (member 0's) as 0x hex. */
    String send(List<Tx> members) {
        if (!Tx.linked(members)) {
            throw new Fail("ErrTxGroupHeader");
        }
        Map<String, Long> fees = new HashMap<>();
        for (Tx tx : members) {
            if (!tx.verify()) {
                throw new Fail("ErrSign");
            }
            if (txs.containsKey(Tx.hex0x(tx.hash()))) {
                throw new Fail("ErrTxExist");
            }
            fees.merge(tx.from(), tx.fee, Long::sum);
        }
        fees.forEach((payer, fee) -> {
            if (balance(payer) < fee) {
                throw new Fail("ErrNoBalance");
            }
        });
        fees.forEach((payer, fee) -> coins.merge(payer, -fee, Long::sum));
        pack(members);
        return Tx.hex0x(members.get(0).hash());
    }

    private void pack(List<Tx> members) {
        long height = blocks.size();
        long blockTime = System.currentTimeMillis() / 1000;
        String parent = height == 0 ? Tx.hex0x(new byte[32]) : blocks.get((int) height - 1).getString("hash");
        JSONArray hashes = new JSONArray();
        for (int i = 0; i < members.size(); i++) {
            Tx tx = members.get(i);
            String hash = Tx.hex0x(tx.hash());
            hashes.add(hash);
            JSONObject record = new JSONObject(true);
            record.put("tx", tx.toJson());
            record.put("receipt", receipt(execute(tx, hash)));
            record.put("height", height);
            record.put("index", i);
            record.put("blockTime", blockTime);
            record.put("fromAddr", tx.from());
            record.put("actionName", tx.actionName());
            describeAsset(tx, record);
            txs.put(hash, record);
        }
        JSONObject head = new JSONObject(true);
        head.put("parentHash", parent);
        head.put("height", height);
        head.put("blockTime", blockTime);
        head.put("txCount", members.size());
        head.put("hash", Tx.hex0x(Sha256Hash.hash((parent + height + blockTime + hashes).getBytes())));
        JSONObject block = new JSONObject(true);
        block.put("head", head);
        block.put("txCount", members.size());
        block.put("txHashes", hashes);
        block.put("hash", head.getString("hash"));
        blocks.add(block);
        blocksByHash.put(head.getString("hash"), block);
    }

    private static JSONObject receipt(String error) {
        JSONObject receipt = new JSONObject(true);
        JSONArray logs = new JSONArray();
        if (error != null) {
            JSONObject log = new JSONObject(true);
            log.put("ty", 1);
            log.put("tyName", "LogErr");
            log.put("log", error);
            logs.add(log);
        }
        receipt.put("ty", error == null ? 2 : 1);
        receipt.put("tyName", error == null ? "ExecOk" : "ExecPack");
        receipt.put("logs", logs);
        return receipt;
    }

    /** amount and assets of a transfer or withdraw. */
    private static void describeAsset(Tx tx, JSONObject record) {
        JSONObject action = tx.action();
        JSONObject asset = action == null ? null
            : action.containsKey("transfer") ? action.getJSONObject("transfer") : action.getJSONObject("withdraw");
        if (asset == null) {
            record.put("amount", 0);
            return;
        }
        String symbol = asset.getString("cointoken");
        JSONObject entry = new JSONObject(true);
        entry.put("exec", tx.execer);
        entry.put("symbol", symbol == null || symbol.isEmpty() ? "BTY" : symbol);
        entry.put("amount", asset.getLongValue("amount"));
        record.put("amount", asset.getLongValue("amount"));
        record.put("assets", List.of(entry));
    }

    /** Runs the transaction's action; null on success, else the error name. */
    private String execute(Tx tx, String hash) {
        try {
            String base = baseExecer(tx.execer);
            JSONObject action = tx.action();
            String from = tx.from();
            switch (base) {
                case "none":
                    return null;
                case "coins":
                    if (action == null) {
                        throw new Fail("ErrActionNotSupport");
                    }
                    JSONObject transfer = action.getJSONObject("transfer");
                    if (transfer != null) {
                        String to = transfer.getString("to").isEmpty() ? tx.to : transfer.getString("to");
                        move(coins, from, to, transfer.getLongValue("amount"));
                        deposits.merge(to + "|" + from, transfer.getLongValue("amount"), Long::sum);
                        return null;
                    }
                    JSONObject withdraw = action.getJSONObject("withdraw");
                    if (withdraw == null) {
                        throw new Fail("ErrActionNotSupport");
                    }
                    // only what the signer deposited on the executor address comes back
                    String execAddr = Tx.execAddress(withdraw.getString("execName"));
                    String deposit = execAddr + "|" + from;
                    long amount = withdraw.getLongValue("amount");
                    if (deposits.getOrDefault(deposit, 0L) < amount) {
                        throw new Fail("ErrNoBalance");
                    }
                    move(coins, execAddr, from, amount);
                    deposits.merge(deposit, -amount, Long::sum);
                    return null;
                case "storage":
                    JSONObject content = action == null ? null : action.getJSONObject("ContentStorage");
                    if (content == null) {
                        throw new Fail("ErrActionNotSupport");
                    }
                    storage.put(hash, content.getString("value"));
                    return null;
                default:
                    return executors.execute(tx, base, action, hash);
            }
        } catch (Fail f) {
            return f.getMessage();
        } catch (RuntimeException e) {
            return "ErrInvalidParam";
        }
    }
}
