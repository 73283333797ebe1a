/*
 * Stand-in for the chain node (not the real node): a plain JSON-RPC server on 127.0.0.1 that
 * answers the calls the SDK makes, as ../shared/chain-protocol.md gives them, from state it keeps
 * in memory. Settings (system properties): stub.port (8801), stub.password (the wallet's password)
 * and stub.genesis-key (the key of the account that holds the coins at start).
 */
package chainnode;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bitcoinj.core.ECKey;

/**
 * Serves JSON-RPC over HTTP on the loopback address. handle parses each request body and passes
 * the method name and the first params object to call. It writes back id, result and error,
 * turning a Fail into its message and any other runtime exception into ErrInvalidParam. Wallet
 * calls use the in-memory key and label maps and are refused while the wallet is locked; builder
 * calls, including the names in BUILDERS, encode Tx objects to hex; sending, transaction and block
 * lookups and executor queries go to the shared Chain. The constructor credits the genesis address
 * with GENESIS_COINS and puts its key in the wallet before the server starts, so that account can
 * sign from the first call. The wallet starts locked, and once UnLock gets the right password only
 * UnLock writes the flag, which it never sets back to locked.
 */
public final class ChainNode {
    public static final String DEFAULT_PASSWORD = "stub-wallet-pass";
    public static final String DEFAULT_GENESIS_KEY = "cc38546e9e659d15e6b4893f0ab32a06d103931a8230b0bde71459d2b27d6944";
    /** 100000000 coins, in 1e-8 units. */
    static final long GENESIS_COINS = 100000000L * 100000000L;

    /** The token and unfreeze builders and the actions they build. */
    private static final Map<String, String> BUILDERS = Map.of(
        "token.CreateRawTokenPreCreateTx", "tokenPreCreate",
        "token.CreateRawTokenFinishTx", "tokenFinishCreate",
        "token.CreateRawTokenRevokeTx", "tokenRevokeCreate",
        "token.CreateRawTokenMintTx", "tokenMint",
        "token.CreateRawTokenBurnTx", "tokenBurn",
        "unfreeze.CreateRawUnfreezeCreate", "unfreezeCreate",
        "unfreeze.CreateRawUnfreezeWithdraw", "unfreezeWithdraw",
        "unfreeze.CreateRawUnfreezeTerminate", "unfreezeTerminate");

    private final HttpServer server;
    private final String password;
    private final String genesisAddr;
    final Chain chain = new Chain();
    /** The wallet's keys and labels by address. */
    private final Map<String, ECKey> walletKeys = new LinkedHashMap<>();
    private final Map<String, String> walletLabels = new LinkedHashMap<>();
    private boolean locked = true;

    private ChainNode(int port, String password, String genesisKey) throws IOException {
        this.password = password;
        ECKey genesis = ECKey.fromPrivate(Tx.fromHex(genesisKey));
        genesisAddr = Tx.addressOf(genesis.getPubKey());
        chain.coins.put(genesisAddr, GENESIS_COINS);
        walletKeys.put(genesisAddr, genesis);
        walletLabels.put(genesisAddr, "genesis");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        // one thread: calls run one at a time
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts a node; port 0 takes a free one. */
    public static ChainNode start(int port, String password, String genesisKey) throws IOException {
        return new ChainNode(port, password, genesisKey);
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public String genesisAddr() {
        return genesisAddr;
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        String password = System.getProperty("stub.password", DEFAULT_PASSWORD);
        ChainNode node = start(Integer.getInteger("stub.port", 8801), password,
            System.getProperty("stub.genesis-key", DEFAULT_GENESIS_KEY));
        System.out.println("Stand-in chain node: " + node.url());
        System.out.println("wallet password: " + password);
        System.out.println("genesis address: " + node.genesisAddr());
    }

    private void handle(HttpExchange exchange) throws IOException {
        JSONObject reply = new JSONObject(true);
        try {
            JSONObject req = JSON.parseObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            reply.put("id", req.get("id"));
            JSONArray params = req.getJSONArray("params");
            JSONObject param = params == null || params.isEmpty() ? new JSONObject() : params.getJSONObject(0);
            reply.put("result", call(req.getString("method"), param));
            reply.put("error", null);
        } catch (Fail f) {
            reply.put("result", null);
            reply.put("error", f.getMessage());
        } catch (RuntimeException e) {
            reply.put("result", null);
            reply.put("error", "ErrInvalidParam");
        }
        byte[] body = JSON.toJSONString(reply, SerializerFeature.WriteMapNullValue).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private Object call(String method, JSONObject p) {
        switch (method) {
            case "Chain33.GetWalletStatus":
                return Map.of("isWalletLock", locked);
            case "Chain33.UnLock":
                locked = locked && !password.equals(p.getString("passwd"));
                return locked ? Map.of("isOK", false, "msg", "ErrVerifyOldpasswdFail") : Map.of("isOK", true);
            case "Chain33.NewAccount":
                return addAccount(new ECKey(), p.getString("label"));
            case "Chain33.ImportPrivkey":
                return addAccount(ECKey.fromPrivate(Tx.fromHex(p.getString("privkey"))), p.getString("label"));
            case "Chain33.GetAccounts":
                List<Object> wallets = new ArrayList<>();
                walletLabels.forEach((addr, label) -> wallets.add(walletAccount(addr)));
                return Map.of("wallets", wallets);
            case "Chain33.DumpPrivkey":
                return Map.of("data", "0x" + walletKey(p.getString("data")).getPrivateKeyAsHex());
            case "Chain33.GetBalance":
                List<Object> balances = new ArrayList<>();
                p.getJSONArray("addresses").toJavaList(String.class).forEach(a -> balances.add(account(a, chain.balance(a))));
                return balances;
            case "Chain33.CreateRawTransaction":
                return createRawTransaction(p);
            case "Chain33.CreateTransaction":
                return Tx.encodeWire(List.of(build(p.getString("execer"), p.getString("actionName"), p.getJSONObject("payload"))));
            case "Chain33.SignRawTx":
                return signRawTx(p);
            case "Chain33.CreateNoBalanceTransaction":
                return createNoBalanceTransaction(p);
            case "Chain33.DecodeRawTransaction":
                List<Object> txs = new ArrayList<>();
                Tx.decodeWire(p.getString("txHex")).forEach(tx -> txs.add(tx.toJson()));
                return Map.of("txs", txs);
            case "Chain33.SendTransaction":
                return chain.send(Tx.decodeWire(p.getString("data")));
            case "Chain33.QueryTransaction":
                JSONObject record = chain.txs.get(Chain.key(p.getString("hash")));
                if (record == null) {
                    throw new Fail("tx not exist");
                }
                return record;
            case "Chain33.Query":
                return query(Chain.baseExecer(p.getString("execer")), p.getString("funcName"), p.getJSONObject("payload"));
            case "Chain33.GetLastHeader":
                return chain.blocks.get(chain.blocks.size() - 1).getJSONObject("head");
            case "Chain33.GetBlockHash":
                long height = p.getLongValue("height");
                if (height < 0 || height >= chain.blocks.size()) {
                    throw new Fail("ErrBlockNotFound");
                }
                return Map.of("hash", chain.blocks.get((int) height).getString("hash"));
            case "Chain33.GetBlockOverview":
                JSONObject block = chain.blocksByHash.get(Chain.key(p.getString("hash")));
                if (block == null) {
                    throw new Fail("ErrBlockNotFound");
                }
                return block;
            case "token.GetTokenBalance":
                Map<String, Long> ledger = chain.executors.tokenLedger(p.getString("tokenSymbol"));
                List<Object> tokenBalances = new ArrayList<>();
                p.getJSONArray("addresses").toJavaList(String.class)
                    .forEach(a -> tokenBalances.add(account(a, ledger.getOrDefault(a, 0L))));
                return tokenBalances;
            default:
                String action = BUILDERS.get(method);
                if (action == null) {
                    throw new Fail("ErrMethodNotFound");
                }
                return Tx.encodeWire(List.of(build(method.substring(0, method.indexOf('.')), action, p)));
        }
    }

    // ---------------- wallet ----------------

    private ECKey walletKey(String addr) {
        if (locked) {
            throw new Fail("ErrWalletIsLocked");
        }
        ECKey key = walletKeys.get(addr);
        if (key == null) {
            throw new Fail("ErrAccountNotExist");
        }
        return key;
    }

    private Object addAccount(ECKey key, String label) {
        if (locked) {
            throw new Fail("ErrWalletIsLocked");
        }
        if (walletLabels.containsValue(label)) {
            throw new Fail("ErrLabelHasUsed");
        }
        String addr = Tx.addressOf(key.getPubKey());
        if (walletKeys.containsKey(addr)) {
            throw new Fail("ErrPrivkeyExist");
        }
        walletKeys.put(addr, key);
        walletLabels.put(addr, label);
        return walletAccount(addr);
    }

    private Object walletAccount(String addr) {
        return Map.of("acc", account(addr, chain.balance(addr)), "label", walletLabels.get(addr));
    }

    static Object account(String addr, long balance) {
        Map<String, Object> acc = new LinkedHashMap<>();
        acc.put("currency", 0);
        acc.put("balance", balance);
        acc.put("frozen", 0);
        acc.put("addr", addr);
        return acc;
    }

    /** The key a call names: its private key, else the wallet's key of its address. */
    private ECKey signingKey(String privkey, String addr) {
        return privkey != null && !privkey.isEmpty() ? ECKey.fromPrivate(Tx.fromHex(privkey)) : walletKey(addr);
    }

    // ---------------- building and signing ----------------

    static long amount(JSONObject p, String name) {
        BigDecimal value = p.getBigDecimal(name);
        return value == null ? 0 : value.longValue();
    }

    /** Unix seconds of an expire: a duration such as "1h", "300s" or "120", or a time over 1e9. */
    static long expireOf(String expire) {
        if (expire == null || expire.isEmpty()) {
            return 0;
        }
        char unit = expire.charAt(expire.length() - 1);
        long scale = unit == 'h' ? 3600 : unit == 'm' ? 60 : 1;
        long value = Long.parseLong(Character.isDigit(unit) ? expire : expire.substring(0, expire.length() - 1)) * scale;
        return value > 1000000000L || value == 0 ? value : System.currentTimeMillis() / 1000 + value;
    }

    /** A node-built transaction whose payload is the JSON text {actionName: payload}. */
    static Tx build(String execer, String actionName, Object payload) {
        Tx tx = new Tx();
        tx.execer = execer;
        tx.payload = new JSONObject(Map.of(actionName, payload)).toJSONString().getBytes(StandardCharsets.UTF_8);
        tx.fee = Tx.TX_FEE;
        tx.to = Tx.execAddress(execer);
        return tx;
    }

    private String createRawTransaction(JSONObject p) {
        boolean isToken = p.getBooleanValue("isToken");
        String symbol = p.getString("tokenSymbol");
        long amount = amount(p, "amount");
        if (p.getBooleanValue("isWithdraw")) {
            String execName = p.getString("execName");
            Map<String, Object> withdraw = Map.of("cointoken", symbol == null ? "" : symbol, "amount", amount, "execName", execName);
            Tx tx = build(isToken ? "token" : "coins", "withdraw", withdraw);
            tx.to = Tx.execAddress(execName);
            return Tx.encodeWire(List.of(tx));
        }
        String to = p.getString("to");
        byte[] transfer = new Tx.Writer().text(1, isToken ? symbol : "").number(2, amount).text(4, to).toBytes();
        Tx tx = new Tx();
        tx.execer = isToken ? "token" : "coins";
        tx.payload = isToken ? new Tx.Writer().bytes(4, transfer).number(7, 4).toBytes()
            : new Tx.Writer().bytes(1, transfer).number(3, 1).toBytes();
        tx.fee = p.getLongValue("fee") > 0 ? p.getLongValue("fee") : Tx.TX_FEE;
        tx.to = to;
        return Tx.encodeWire(List.of(tx));
    }

    private String signRawTx(JSONObject p) {
        ECKey key = signingKey(p.getString("privkey"), p.getString("addr"));
        List<Tx> txs = Tx.decodeWire(p.getString("txhex"));
        int index = p.getIntValue("index");
        if (txs.size() == 1) {
            txs.get(0).expire = expireOf(p.getString("expire"));
            txs.get(0).sign(key);
        } else if (index == 0) {
            txs.forEach(tx -> tx.sign(key));
        } else if (index <= txs.size()) {
            txs.get(index - 1).sign(key);
        } else {
            throw new Fail("ErrIndex");
        }
        return Tx.encodeWire(txs);
    }

    private String createNoBalanceTransaction(JSONObject p) {
        List<Tx> group = new ArrayList<>(Tx.decodeWire(p.getString("txHex")));
        Tx payer = new Tx();
        payer.execer = "none";
        payer.payload = "no-fee-transaction".getBytes(StandardCharsets.UTF_8);
        payer.to = Tx.execAddress("none");
        payer.fee = (group.size() + 1) * Tx.TX_FEE;
        payer.expire = expireOf(p.getString("expire"));
        for (Tx tx : group) {
            tx.fee = 0;
            tx.signature = new byte[0];
            tx.pubkey = new byte[0];
            tx.signTy = 0;
        }
        group.add(0, payer);
        Tx.link(group);
        String privkey = p.getString("privkey");
        String payAddr = p.getString("payAddr");
        if ((privkey != null && !privkey.isEmpty()) || (payAddr != null && !payAddr.isEmpty())) {
            payer.sign(signingKey(privkey, payAddr));
        }
        return Tx.encodeWire(group);
    }

    // ---------------- queries ----------------

    private Object query(String execer, String funcName, JSONObject payload) {
        if (execer.equals("storage") && funcName.equals("QueryStorage")) {
            String value = chain.storage.get(Chain.key(payload.getString("txHash")));
            if (value == null) {
                throw new Fail("ErrNotFound");
            }
            return Map.of("contentStorage", Map.of("value", value));
        }
        return chain.executors.query(execer, funcName, payload);
    }
}
