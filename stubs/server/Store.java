package server;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * In-memory state of the server replacement (see StubServer): accounts, codes, sessions, files,
 * capture tasks, evidence, orders and messages, plus the hashing and time helpers the routes use.
 * Stand-in for the app server's database; every route runs while holding this object's lock.
 */
class Store {

    /** An account, personal (type 1) or enterprise (type 2); sub-accounts carry their parent's id. */
    static class Account {
        String id, account, telephone, email, password, inviteCode, created;
        boolean hashed;
        int type, parentId;
        String isAuthentication = "1";
        String name, identityNumber, userName, logo, cardPositive, cardNegative, personImg;
        String orgType, industry, legalRepresentative, creditCode, creditCodes, companyEmail,
                address, contactTel, fixedtel, postCode, fax, bankName, bankAccount, remitAmount;
    }

    static class Session {
        String token, userId;
        long time;
    }

    static class StoredFile {
        String key, name, evidenceId;
        byte[] bytes;
    }

    /** A capture task from createUserTask; it becomes an evidence record once its file or shot arrives. */
    static class Task {
        String id, userId, type, url, stopHash, ip, created;
        String status, isComplete = "0", isSend = "0";
        int clientId;
        boolean done;
        /** The page a web shot fetched, until it is filed. */
        byte[] page;
    }

    static class Evidence {
        String id, fileId, userId, account, type, dateAdded, name, label = "", remark = "", hash,
                fileKey, bcKey, zsKey, bcHash, zsHash, url, taskIp, serverIp, address,
                startDate, endDate, requireAddress;
        int isSource, clientId, downloadNum, chainStatus = 1, requireStatus = 1;
        long size, videoTime;
    }

    static class Plan {
        final String id, name, price;
        final long storage;
        final int days;

        Plan(String id, String name, String price, long storage, int days) {
            this.id = id;
            this.name = name;
            this.price = price;
            this.storage = storage;
            this.days = days;
        }
    }

    static class Order {
        String id, userId, planId, price, channel, dateAdded, expiration = "";
        long storage, paidAt;
        int days, payType;
        boolean deleted;
    }

    static class Message {
        String id, title, content, date;
    }

    static final long GB = 1024L * 1024 * 1024;
    static final Plan[] PLANS = {
            new Plan("1", "1G存储空间(一年)", "10.00", GB, 365),
            new Plan("2", "5G存储空间(一年)", "45.00", 5 * GB, 365),
            new Plan("3", "20G存储空间(一年)", "160.00", 20 * GB, 365),
    };

    final SecureRandom random = new SecureRandom();
    final Map<String, Account> accounts = new LinkedHashMap<>();
    final Map<String, Session> sessions = new HashMap<>();
    /** purpose|key -> code and its expiry. */
    final Map<String, String[]> codes = new HashMap<>();
    /** Any name a code was sent to (phone, e-mail, account) -> the last code. Read by tests. */
    final Map<String, String> lastCodes = new HashMap<>();
    final Map<String, StoredFile> files = new LinkedHashMap<>();
    final Map<String, Task> tasks = new HashMap<>();
    final Map<String, Evidence> evidence = new LinkedHashMap<>();
    final Map<String, Order> orders = new LinkedHashMap<>();
    final Map<String, List<Message>> messages = new HashMap<>();
    String lastChainHash = "";
    int nextId = 1000;

    synchronized String newId() {
        return String.valueOf(++nextId);
    }

    String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return hex(b);
    }

    // ---- accounts, sessions, codes

    /** Finds an account by its login name, phone number or e-mail. */
    Account find(String name) {
        if (name == null || name.isEmpty()) return null;
        for (Account a : accounts.values()) {
            if (name.equals(a.account) || name.equals(a.telephone) || name.equalsIgnoreCase(a.email)) return a;
        }
        return null;
    }

    /** The account whose storage a user spends: the parent for a sub-account. */
    Account owner(Account a) {
        Account p = a.parentId != 0 ? accounts.get(String.valueOf(a.parentId)) : null;
        return p != null ? p : a;
    }

    List<Account> family(Account owner) {
        List<Account> list = new ArrayList<>();
        for (Account a : accounts.values()) {
            if (a == owner || String.valueOf(a.parentId).equals(owner.id)) list.add(a);
        }
        return list;
    }

    Session login(Account a) {
        Session s = new Session();
        s.token = randomHex(16);
        s.userId = a.id;
        s.time = System.currentTimeMillis() / 1000;
        sessions.put(s.token, s);
        return s;
    }

    /** The session whose md5(access_token + time) equals tokenLogin, for this user. */
    Session session(String userId, String tokenLogin) {
        if (userId == null || tokenLogin == null) return null;
        for (Session s : sessions.values()) {
            if (s.userId.equals(userId) && md5(s.token + s.time).equalsIgnoreCase(tokenLogin)) return s;
        }
        return null;
    }

    /** Makes a random six-digit code, keeps it for ten minutes and writes it to the log. */
    String sendCode(String purpose, String key, String target, Account a) {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(purpose + "|" + key, new String[]{code, String.valueOf(System.currentTimeMillis() + 600000)});
        lastCodes.put(target, code);
        if (a != null) {
            for (String n : new String[]{a.account, a.telephone, a.email}) if (n != null) lastCodes.put(n, code);
        }
        System.out.println("[StubServer] " + purpose + " code for " + target + ": " + code);
        return code;
    }

    boolean checkCode(String purpose, String key, String code) {
        String[] c = codes.get(purpose + "|" + key);
        return c != null && c[0].equals(code) && Long.parseLong(c[1]) > System.currentTimeMillis();
    }

    /**
     * Password check. New clients send md5(sha1(plain)); an account registered with a plain
     * password answers 3 to such a login so the client retries with the plain one.
     * Returns 0 (match), 2 (wrong) or 3 (retry plain).
     */
    int checkPassword(Account a, String sent, boolean newClient) {
        if (sent == null || a.password == null) return 2;
        if (newClient) {
            if (!a.hashed) return 3;
            return a.password.equalsIgnoreCase(sent) ? 0 : 2;
        }
        String stored = a.hashed ? md5(sha1(sent)) : sent;
        return a.password.equalsIgnoreCase(stored) ? 0 : 2;
    }

    void addMessage(String userId, String title, String content) {
        Message m = new Message();
        m.id = newId();
        m.title = title;
        m.content = content;
        m.date = now();
        List<Message> list = messages.get(userId);
        if (list == null) messages.put(userId, list = new ArrayList<>());
        list.add(m);
    }

    // ---- storage

    long totalStorage(Account owner) {
        long total = 0, now = System.currentTimeMillis();
        for (Order o : orders.values()) {
            if (o.userId.equals(owner.id) && o.payType != 0 && o.paidAt + o.days * 86400000L > now) total += o.storage;
        }
        return total;
    }

    long usedStorage(Account a) {
        long used = 0;
        for (Evidence e : evidence.values()) if (e.userId.equals(a.id)) used += e.size;
        return used;
    }

    long familyUsed(Account owner) {
        long used = 0;
        for (Account a : family(owner)) used += usedStorage(a);
        return used;
    }

    /** Latest expiry of the owner's paid orders; with none, the account's creation time. */
    String expiration(Account owner) {
        String exp = owner.created;
        for (Order o : orders.values()) {
            if (o.userId.equals(owner.id) && o.payType != 0 && o.expiration.compareTo(exp) > 0) exp = o.expiration;
        }
        return exp;
    }

    // ---- helpers

    static String now() {
        return format(System.currentTimeMillis());
    }

    static String format(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
    }

    static String md5(String s) {
        return digest("MD5", s.getBytes(StandardCharsets.UTF_8));
    }

    static String sha1(String s) {
        return digest("SHA-1", s.getBytes(StandardCharsets.UTF_8));
    }

    static String sha256(byte[] b) {
        return digest("SHA-256", b);
    }

    static String digest(String alg, byte[] b) {
        try {
            return hex(MessageDigest.getInstance(alg).digest(b));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String hex(byte[] b) {
        String h = new BigInteger(1, b).toString(16);
        StringBuilder sb = new StringBuilder();
        for (int i = h.length(); i < b.length * 2; i++) sb.append('0');
        return sb.append(h).toString();
    }
}
