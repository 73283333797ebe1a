/*
 * Stand-in for the chain node (not the real node): its own protobuf codec of the chain's
 * Transaction, with hashing, signing and checking, groups, addresses and the JSON view the node
 * answers with. It shares no code with the SDK, so a wrong encoding on either side shows.
 */
package chainnode;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bitcoinj.core.Base58;
import org.bitcoinj.core.ECKey;
import org.bitcoinj.core.Sha256Hash;
import org.bitcoinj.core.Utils;

/**
 * Holds one transaction as plain fields and converts it to and from protobuf bytes, using its own
 * varint reader and a Writer that leaves out default-valued fields. hash() covers the encoding
 * without the signature or header, and sign() and verify() cover the encoding with the header but
 * without the signature. Since the signature covers header and next, link() must run before
 * sign(), or verify() fails afterwards. encodeWire and decodeWire carry a group as member 0 whose
 * header field briefly holds every member's full encoding, and linked() checks the next and header
 * hashes that link() sets. action() and toJson() build the JSON view from the payload, reading
 * coins and token transfers from protobuf and any payload starting with '{' as JSON.
 */
final class Tx {
    static final long TX_FEE = 100000;
    private static final SecureRandom RANDOM = new SecureRandom();

    String execer = "";
    byte[] payload = {};
    int signTy;
    byte[] pubkey = {};
    byte[] signature = {};
    long fee;
    long expire;
    long nonce = RANDOM.nextLong() & Long.MAX_VALUE;
    String to = "";
    int groupCount;
    byte[] header = {};
    byte[] next = {};

    // ---------------- protobuf ----------------

    /** Fields of one message: number to values, each a Long (varint) or byte[] (length-delimited). */
    static Map<Integer, List<Object>> fields(byte[] data) {
        Map<Integer, List<Object>> fields = new HashMap<>();
        int[] pos = {0};
        while (pos[0] < data.length) {
            long key = varint(data, pos);
            Object value;
            if ((key & 7) == 0) {
                value = varint(data, pos);
            } else if ((key & 7) == 2) {
                int len = (int) varint(data, pos);
                if (len < 0 || pos[0] + len > data.length) {
                    throw new Fail("ErrDecode");
                }
                value = Arrays.copyOfRange(data, pos[0], pos[0] + len);
                pos[0] += len;
            } else {
                throw new Fail("ErrDecode");
            }
            fields.computeIfAbsent((int) (key >>> 3), k -> new ArrayList<>()).add(value);
        }
        return fields;
    }

    static byte[] bytes(Map<Integer, List<Object>> fields, int field) {
        List<Object> values = fields.get(field);
        return values == null ? new byte[0] : (byte[]) values.get(values.size() - 1);
    }

    static long number(Map<Integer, List<Object>> fields, int field) {
        List<Object> values = fields.get(field);
        return values == null ? 0 : (Long) values.get(values.size() - 1);
    }

    static String text(Map<Integer, List<Object>> fields, int field) {
        return new String(bytes(fields, field), StandardCharsets.UTF_8);
    }

    private static long varint(byte[] data, int[] pos) {
        long value = 0;
        for (int shift = 0; shift < 64; shift += 7) {
            if (pos[0] >= data.length) {
                throw new Fail("ErrDecode");
            }
            byte b = data[pos[0]++];
            value |= (long) (b & 0x7F) << shift;
            if (b >= 0) {
                return value;
            }
        }
        throw new Fail("ErrDecode");
    }

    /** Writes fields in the order given, leaving out those at their default (0, empty). */
    static final class Writer {
        private final ByteArrayOutputStream out = new ByteArrayOutputStream();

        private void varint(long value) {
            while ((value & ~0x7FL) != 0) {
                out.write((int) ((value & 0x7F) | 0x80));
                value >>>= 7;
            }
            out.write((int) value);
        }

        Writer number(int field, long value) {
            if (value != 0) {
                varint(field << 3);
                varint(value);
            }
            return this;
        }

        Writer bytes(int field, byte[] value) {
            if (value.length > 0) {
                varint(field << 3 | 2);
                varint(value.length);
                out.write(value, 0, value.length);
            }
            return this;
        }

        Writer text(int field, String value) {
            return bytes(field, value == null ? new byte[0] : value.getBytes(StandardCharsets.UTF_8));
        }

        byte[] toBytes() {
            return out.toByteArray();
        }
    }

    static Tx decode(byte[] data) {
        Map<Integer, List<Object>> f = fields(data);
        Tx tx = new Tx();
        tx.execer = text(f, 1);
        tx.payload = bytes(f, 2);
        Map<Integer, List<Object>> sign = fields(bytes(f, 3));
        tx.signTy = (int) number(sign, 1);
        tx.pubkey = bytes(sign, 2);
        tx.signature = bytes(sign, 3);
        tx.fee = number(f, 4);
        tx.expire = number(f, 5);
        tx.nonce = number(f, 6);
        tx.to = text(f, 7);
        tx.groupCount = (int) number(f, 8);
        tx.header = bytes(f, 9);
        tx.next = bytes(f, 10);
        return tx;
    }

    byte[] encode(boolean withSignature, boolean withHeader) {
        byte[] sign = new Writer().number(1, signTy).bytes(2, pubkey).bytes(3, signature).toBytes();
        return new Writer().text(1, execer).bytes(2, payload).bytes(3, withSignature ? sign : new byte[0])
            .number(4, fee).number(5, expire).number(6, nonce).text(7, to).number(8, groupCount)
            .bytes(9, withHeader ? header : new byte[0]).bytes(10, next).toBytes();
    }

    byte[] hash() {
        return Sha256Hash.hash(encode(false, false));
    }

    private byte[] signedBytesHash() {
        return Sha256Hash.hash(encode(false, true));
    }

    void sign(ECKey key) {
        signTy = 1;
        pubkey = key.getPubKey();
        signature = key.sign(Sha256Hash.wrap(signedBytesHash())).encodeToDER();
    }

    boolean verify() {
        try {
            return signTy == 1 && pubkey.length == 33
                && ECKey.verify(signedBytesHash(), signature, pubkey);
        } catch (Exception e) {
            return false;
        }
    }

    /** The signer's address, or "" when unsigned. */
    String from() {
        return pubkey.length == 0 ? "" : addressOf(pubkey);
    }

    // ---------------- groups ----------------

    /** The transactions a wire hex holds: the members of a group, or the one transaction. */
    static List<Tx> decodeWire(String hex) {
        Tx tx;
        try {
            tx = decode(fromHex(hex));
        } catch (RuntimeException e) {
            throw new Fail("ErrDecode");
        }
        List<Tx> txs = new ArrayList<>();
        if (tx.groupCount > 1 && tx.header.length > 32) {
            for (Object member : fields(tx.header).getOrDefault(1, List.of())) {
                txs.add(decode((byte[]) member));
            }
        } else {
            txs.add(tx);
        }
        return txs;
    }

    /** Links members: groupCount, next = hash of the following member, header = hash of member 0. */
    static void link(List<Tx> group) {
        for (Tx tx : group) {
            tx.groupCount = group.size();
            tx.next = new byte[0];
        }
        for (int i = group.size() - 1; i > 0; i--) {
            group.get(i - 1).next = group.get(i).hash();
        }
        byte[] header = group.get(0).hash();
        group.forEach(tx -> tx.header = header);
    }

    /** The wire hex of a group (member 0 carrying all members in its header), or of a single one. */
    static String encodeWire(List<Tx> txs) {
        Tx first = txs.get(0);
        if (txs.size() == 1) {
            return toHex(first.encode(true, true));
        }
        Writer members = new Writer();
        txs.forEach(tx -> members.bytes(1, tx.encode(true, true)));
        byte[] ownHeader = first.header;
        first.header = members.toBytes();
        String hex = toHex(first.encode(true, true));
        first.header = ownHeader;
        return hex;
    }

    /** True when the members are linked as link() leaves them. */
    static boolean linked(List<Tx> txs) {
        if (txs.size() == 1) {
            return txs.get(0).groupCount <= 1;
        }
        byte[] header = txs.get(0).hash();
        for (int i = 0; i < txs.size(); i++) {
            Tx tx = txs.get(i);
            byte[] next = i + 1 < txs.size() ? txs.get(i + 1).hash() : new byte[0];
            if (tx.groupCount != txs.size() || !Arrays.equals(tx.header, header) || !Arrays.equals(tx.next, next)) {
                return false;
            }
        }
        return true;
    }

    // ---------------- addresses and hex ----------------

    static String addressOf(byte[] pubkey) {
        return address(Utils.sha256hash160(pubkey));
    }

    static String execAddress(String name) {
        byte[] seed = ("address seed bytes for public key" + name).getBytes(StandardCharsets.UTF_8);
        return address(Utils.sha256hash160(Sha256Hash.hashTwice(seed)));
    }

    private static String address(byte[] hash160) {
        byte[] addr = new byte[25];
        System.arraycopy(hash160, 0, addr, 1, 20);
        System.arraycopy(Sha256Hash.hashTwice(addr, 0, 21), 0, addr, 21, 4);
        return Base58.encode(addr);
    }

    static byte[] fromHex(String hex) {
        String lower = hex.toLowerCase();
        return Utils.HEX.decode(lower.startsWith("0x") ? lower.substring(2) : lower);
    }

    static String toHex(byte[] data) {
        return Utils.HEX.encode(data);
    }

    static String hex0x(byte[] data) {
        return "0x" + toHex(data);
    }

    // ---------------- JSON view ----------------

    /** The action a payload holds: a transfer's fields, the JSON the node built, or null. */
    JSONObject action() {
        String base = Chain.baseExecer(execer);
        if (payload.length > 0 && payload[0] == '{') {
            try {
                return JSON.parseObject(new String(payload, StandardCharsets.UTF_8));
            } catch (RuntimeException e) {
                return null;
            }
        }
        int transferField = base.equals("coins") ? 1 : base.equals("token") ? 4 : 0;
        if (transferField == 0) {
            return null;
        }
        try {
            Map<Integer, List<Object>> action = fields(payload);
            Map<Integer, List<Object>> at = fields(bytes(action, transferField));
            JSONObject transfer = new JSONObject(true);
            transfer.put("cointoken", text(at, 1));
            transfer.put("amount", number(at, 2));
            transfer.put("note", text(at, 3));
            transfer.put("to", text(at, 4));
            JSONObject view = new JSONObject(true);
            view.put("transfer", transfer);
            view.put("ty", number(action, base.equals("coins") ? 3 : 7));
            return view;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The action's name: the transfer or the node-built action's key, else "unknown". */
    String actionName() {
        JSONObject action = action();
        return action == null || action.isEmpty() ? "unknown" : action.keySet().iterator().next();
    }

    JSONObject toJson() {
        JSONObject json = new JSONObject(true);
        json.put("execer", execer);
        JSONObject action = action();
        json.put("payload", action != null ? action : new String(payload, StandardCharsets.UTF_8));
        json.put("rawPayload", hex0x(payload));
        if (signature.length > 0) {
            JSONObject sign = new JSONObject(true);
            sign.put("ty", signTy);
            sign.put("pubkey", hex0x(pubkey));
            sign.put("signature", hex0x(signature));
            json.put("signature", sign);
        }
        json.put("fee", fee);
        json.put("expire", expire);
        json.put("nonce", nonce);
        json.put("from", from());
        json.put("to", to);
        json.put("groupCount", groupCount);
        json.put("header", hex0x(header));
        json.put("next", hex0x(next));
        json.put("hash", hex0x(hash()));
        return json;
    }
}
