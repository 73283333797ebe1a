/*
 * Builds, links and signs the chain's transactions in-process: keys and addresses, the protobuf
 * encoding of transfer payloads and of Transaction, and the withhold group whose first member pays
 * the fee. A transaction's hash is the SHA-256 of its encoding without signature and header; it is
 * signed with secp256k1 over the SHA-256 of its encoding without signature.
 */
package cn.bravarex.chain.simplesdk.util;

import cn.bravarex.chain.simplesdk.constant.RpcConfig;
import cn.bravarex.chain.simplesdk.model.decode.DecodeRawTransaction;
import cn.bravarex.chain.simplesdk.model.enums.SignType;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bitcoinj.core.ECKey;
import org.bitcoinj.core.Sha256Hash;
import org.bitcoinj.core.Utils;

public class TransactionUtil {

    // 执行器地址种子
    private static final String EXEC_ADDRESS_SEED = "address seed bytes for public key";

    private static final SecureRandom RANDOM = new SecureRandom();

    // ----------------- 密钥与地址 -----------------

    public static byte[] generatorPrivateKey() {
        return new ECKey().getPrivKeyBytes();
    }

    public static String generatorPrivateKeyString() {
        return HexUtil.toHexString(generatorPrivateKey());
    }

    /**
     * The compressed (33-byte) public key of a hex private key, in hex.
     */
    public static String getHexPubKeyFromPrivKey(String privKey) {
        return HexUtil.toHexString(ECKey.fromPrivate(HexUtil.fromHexString(privKey)).getPubKey());
    }

    public static String genAddress(byte[] pubKey) {
        return hash160ToAddress(Utils.sha256hash160(pubKey));
    }

    /**
     * 执行器名称转换为执行器地址
     */
    public static String convertExectoAddr(String execer) {
        byte[] seed = (EXEC_ADDRESS_SEED + execer).getBytes(StandardCharsets.UTF_8);
        byte[] key = Sha256Util.sha256(Sha256Util.sha256(seed));
        return hash160ToAddress(Utils.sha256hash160(key));
    }

    /**
     * An address is valid when it is Base58 of 25 bytes whose last 4 are its checksum.
     */
    public static boolean validAddress(String addr) {
        try {
            byte[] data = Base58Util.decode(addr);
            return data.length == 25 && Arrays.equals(Arrays.copyOf(getAddressSh(data), 4),
                Arrays.copyOfRange(data, 21, 25));
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The checksum hash of an address: double SHA-256 of its first 21 bytes (version and hash160);
     * its first 4 bytes end the address.
     */
    public static byte[] getAddressSh(byte[] addr) {
        return Sha256Util.sha256(Sha256Util.sha256(Arrays.copyOf(addr, 21)));
    }

    private static String hash160ToAddress(byte[] hash160) {
        byte[] addr = new byte[25];
        System.arraycopy(hash160, 0, addr, 1, 20);
        System.arraycopy(getAddressSh(addr), 0, addr, 21, 4);
        return Base58Util.encode(addr);
    }

    // ----------------- 交易构建与签名 -----------------

    /**
     * CoinsAction{transfer: AssetsTransfer, ty: 1}
     */
    public static byte[] createTransferPayLoad(String to, long amount, String coinToken, String note) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        writeBytes(out, 1, assetsTransfer(to, amount, coinToken, note));
        writeLong(out, 3, 1);
        return out.toByteArray();
    }

    /**
     * TokenAction{transfer: AssetsTransfer, Ty: 4}
     */
    public static byte[] createTokenTransferPayLoad(String to, long amount, String tokenSymbol,
        String note) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        writeBytes(out, 4, assetsTransfer(to, amount, tokenSymbol, note));
        writeLong(out, 7, 4);
        return out.toByteArray();
    }

    /**
     * A transaction of the given execer and payload to the given address, with the standard fee
     * and a random nonce, signed with privKey; its hex.
     */
    public static String createTransferTx(String privKey, String to, String execer, byte[] payload) {
        Tx tx = new Tx();
        tx.execer = execer.getBytes(StandardCharsets.UTF_8);
        tx.payload = payload;
        tx.fee = RpcConfig.TX_FEE;
        tx.nonce = RANDOM.nextLong() & Long.MAX_VALUE;
        tx.to = to;
        tx.sign(privKey);
        return HexUtil.toHexString(tx.encode(true, true));
    }

    /**
     * A signed transaction carrying payLoad's text to the executor address of execer; its hex.
     */
    public static String createTx(String privKey, String execer, String payLoad) {
        return createTransferTx(privKey, convertExectoAddr(execer), execer,
            payLoad.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Sets the expire of a single transaction to expire seconds from now and signs it with
     * privKey. Only single transactions come here, so index is always 1.
     */
    public static String signRawTx(String privKey, int expire, String txHex, int index) {
        Tx tx = Tx.decode(HexUtil.fromHexString(txHex));
        tx.expire = System.currentTimeMillis() / 1000 + expire;
        tx.sign(privKey);
        return HexUtil.toHexString(tx.encode(true, true));
    }

    /**
     * Rebuilds a decoded withhold group: member 0 (the fee payer) keeps its address, the others go
     * to toAddr. The members are linked from the last to the first, member 0 is signed with
     * withholdKey and the others with privKey, and the group's hex is given back.
     */
    public static String signDecodeTx(List<DecodeRawTransaction> txList, String toAddr,
        String privKey, String withholdKey) {
        int n = txList.size();
        List<Tx> group = new ArrayList<>(n);
        for (int i = 0; i < n; i++) {
            DecodeRawTransaction decoded = txList.get(i);
            Tx tx = new Tx();
            tx.execer = decoded.getExecer().getBytes(StandardCharsets.UTF_8);
            tx.payload = HexUtil.fromHexString(decoded.getRawPayload());
            tx.fee = decoded.getFee();
            tx.expire = decoded.getExpire();
            tx.nonce = decoded.getNonce();
            tx.to = i == 0 ? decoded.getTo() : toAddr;
            tx.groupCount = n;
            group.add(tx);
        }
        // 由后向前计算交易哈希，next指向后一笔交易，header为第一笔交易哈希
        for (int i = n - 1; i > 0; i--) {
            group.get(i - 1).next = group.get(i).hash();
        }
        byte[] header = group.get(0).hash();
        ByteArrayOutputStream txs = new ByteArrayOutputStream();
        for (int i = 0; i < n; i++) {
            Tx tx = group.get(i);
            tx.header = header;
            tx.sign(i == 0 ? withholdKey : privKey);
            writeBytes(txs, 1, tx.encode(true, true));
        }
        // 交易组以第一笔交易发送，其header为整个交易组
        Tx first = group.get(0);
        first.header = txs.toByteArray();
        return HexUtil.toHexString(first.encode(true, true));
    }

    private static byte[] assetsTransfer(String to, long amount, String cointoken, String note) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        writeBytes(out, 1, cointoken.getBytes(StandardCharsets.UTF_8));
        writeLong(out, 2, amount);
        writeBytes(out, 3, note.getBytes(StandardCharsets.UTF_8));
        writeBytes(out, 4, to.getBytes(StandardCharsets.UTF_8));
        return out.toByteArray();
    }

    // ----------------- protobuf -----------------

    private static void writeVarint(ByteArrayOutputStream out, long value) {
        while ((value & ~0x7FL) != 0) {
            out.write((int)((value & 0x7F) | 0x80));
            value >>>= 7;
        }
        out.write((int)value);
    }

    // Fields at their default value are left out, so a message always encodes to the same bytes.
    private static void writeLong(ByteArrayOutputStream out, int field, long value) {
        if (value != 0) {
            writeVarint(out, field << 3);
            writeVarint(out, value);
        }
    }

    private static void writeBytes(ByteArrayOutputStream out, int field, byte[] data) {
        if (data != null && data.length > 0) {
            writeVarint(out, field << 3 | 2);
            writeVarint(out, data.length);
            out.write(data, 0, data.length);
        }
    }

    private static long readVarint(byte[] data, int[] pos) {
        long value = 0;
        for (int shift = 0;; shift += 7) {
            byte b = data[pos[0]++];
            value |= (long)(b & 0x7F) << shift;
            if (b >= 0) {
                return value;
            }
        }
    }

    /**
     * Transaction: 1 execer · 2 payload · 3 signature{1 ty · 2 pubkey · 3 signature} · 4 fee ·
     * 5 expire · 6 nonce · 7 to · 8 groupCount · 9 header · 10 next
     */
    private static class Tx {
        byte[] execer;
        byte[] payload;
        int signTy;
        byte[] pubkey;
        byte[] signature;
        long fee;
        long expire;
        long nonce;
        String to;
        int groupCount;
        byte[] header;
        byte[] next;

        byte[] encode(boolean withSignature, boolean withHeader) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            writeBytes(out, 1, execer);
            writeBytes(out, 2, payload);
            if (withSignature && signature != null) {
                ByteArrayOutputStream sign = new ByteArrayOutputStream();
                writeLong(sign, 1, signTy);
                writeBytes(sign, 2, pubkey);
                writeBytes(sign, 3, signature);
                writeBytes(out, 3, sign.toByteArray());
            }
            writeLong(out, 4, fee);
            writeLong(out, 5, expire);
            writeLong(out, 6, nonce);
            writeBytes(out, 7, to == null ? null : to.getBytes(StandardCharsets.UTF_8));
            writeLong(out, 8, groupCount);
            if (withHeader) {
                writeBytes(out, 9, header);
            }
            writeBytes(out, 10, next);
            return out.toByteArray();
        }

        byte[] hash() {
            return Sha256Util.sha256(encode(false, false));
        }

        void sign(String privKey) {
            ECKey key = ECKey.fromPrivate(HexUtil.fromHexString(privKey));
            byte[] digest = Sha256Util.sha256(encode(false, true));
            signature = key.sign(Sha256Hash.wrap(digest)).encodeToDER();
            pubkey = key.getPubKey();
            signTy = SignType.SECP256K1.getType();
        }

        // The signature is not read back: a decoded transaction is only ever signed anew.
        static Tx decode(byte[] data) {
            Tx tx = new Tx();
            int[] pos = {0};
            while (pos[0] < data.length) {
                long key = readVarint(data, pos);
                int field = (int)(key >>> 3);
                long value = 0;
                byte[] bytes = null;
                if ((key & 7) == 2) {
                    int len = (int)readVarint(data, pos);
                    bytes = Arrays.copyOfRange(data, pos[0], pos[0] + len);
                    pos[0] += len;
                } else {
                    value = readVarint(data, pos);
                }
                switch (field) {
                    case 1: tx.execer = bytes; break;
                    case 2: tx.payload = bytes; break;
                    case 4: tx.fee = value; break;
                    case 5: tx.expire = value; break;
                    case 6: tx.nonce = value; break;
                    case 7: tx.to = new String(bytes, StandardCharsets.UTF_8); break;
                    case 8: tx.groupCount = (int)value; break;
                    case 9: tx.header = bytes; break;
                    case 10: tx.next = bytes; break;
                    default:
                }
            }
            return tx;
        }
    }
}
