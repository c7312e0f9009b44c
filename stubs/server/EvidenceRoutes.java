/*
 * Serves the evidence, evidence-list and storage routes from the shared Store: a few routes need
 * no login, and the others go through the account check first. Upload tasks become evidence
 * records when the file or hash is posted. Web-shot tasks fetch their page on the server's
 * executor, and the record is filed on a later status poll. Each record gets a chained hash, a
 * text receipt and a one-page PDF.
 */
package server;

import java.io.InputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import static server.StubServer.obj;
import static server.StubServer.reply;

/**
 * The evidencePreservation, evidenceManagement and storageManagement routes of the server
 * replacement (see StubServer): capture tasks, uploads that become evidence (with a chained
 * hash and a PDF certificate), web-page capture tasks (the page is fetched by HTTP and kept as
 * the evidence's file), the evidence list, storage plans and orders. Part of a stand-in for the
 * app server, for local runs and tests.
 */
class EvidenceRoutes {
    static final String WEB_SHOT = "get-web-shot";
    /** The largest page a web shot keeps; a larger one fails. */
    static final int MAX_PAGE = 5 * 1024 * 1024;

    final StubServer server;
    final Store store;
    final HttpClient web = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(5))
            .followRedirects(HttpClient.Redirect.NORMAL).build();

    EvidenceRoutes(StubServer server) {
        this.server = server;
        this.store = server.store;
    }

    Object handle(String route, StubServer.Req r) {
        switch (route) {
            case "evidencePreservation/evidence/getServerTime": {
                long now = System.currentTimeMillis();
                return reply(0, "ok", "times", now / 1000, "server_time", Store.format(now));
            }
            case "evidencePreservation/evidence/saveStopVideoHash": {
                // Sent without login fields: the task id alone names the recording.
                Store.Task t = store.tasks.get(r.str("evidence_id"));
                if (t == null) return reply(1, "任务不存在");
                if (t.done) return reply(1, "该存证已提交");
                if (r.str("hash").isEmpty()) return reply(2, "缺少哈希值");
                t.stopHash = r.str("hash");
                return reply(0, "哈希已保存");
            }
        }
        if (!route.startsWith("evidencePreservation/") && !route.startsWith("evidenceManagement/")
                && !route.startsWith("storageManagement/")) return null;
        Store.Account me = server.accountRoutes.auth(r);
        if (me == null) return AccountRoutes.badToken();
        switch (route) {
            case "evidencePreservation/evidence/createUserTask":
                return createTask(me, r);
            case "evidencePreservation/evidence/appUploadFile":
                return upload(me, r);
            case "evidencePreservation/evidence/getTaskStatus":
                return taskStatus(me, r);
            case "evidencePreservation/evidence/reportTaskStatus": {
                Store.Task t = store.tasks.get(r.str("evidence_id"));
                if (t == null || !t.userId.equals(me.id)) return reply(1, "任务不存在");
                String status = r.str("status");
                if (!"upload-image-file".equals(status)) return reply(2, "未知的状态");
                if ("upload-image-file".equals(t.status)) return reply(0, "ok");
                if (!"web-shot-success".equals(t.status)) return reply(1, "任务状态错误");
                t.status = status;
                t.isComplete = "1";
                return reply(0, "ok");
            }
            case "evidenceManagement/evidence/getEvidenceList":
                return list(me, r);
            case "evidenceManagement/evidence/getEvidenceDetail": {
                Store.Evidence e = visible(me, r.str("evidenceId"));
                if (e == null) return reply(1, "存证不存在");
                return reply(0, "ok", "list", obj("name", e.name, "hash", e.hash, "label", e.label, "type", e.type,
                        "date_added", e.dateAdded, "address", e.address, "remark", e.remark, "bc_hash", e.bcHash,
                        "zs_hash", e.zsHash, "size", e.size, "url", e.url, "server_ip", e.serverIp,
                        "task_ip", e.taskIp, "client_id", e.clientId));
            }
            case "evidenceManagement/evidence/editEvidence": {
                Store.Evidence e = visible(me, r.str("evidenceId"));
                if (e == null) return reply(1, "存证不存在");
                if (!r.str("name").isEmpty()) e.name = r.str("name");
                e.remark = r.str("remark");
                e.label = r.str("label");
                return reply(0, "修改成功");
            }
            case "evidenceManagement/evidence/deleteEvidence": {
                Store.Evidence e = visible(me, r.str("evidenceId"));
                if (e == null) return reply(1, "存证不存在");
                store.evidence.remove(e.id);
                for (String k : new String[]{e.fileKey, e.bcKey, e.zsKey}) if (k != null) store.files.remove(k);
                return reply(0, "删除成功");
            }
            case "evidenceManagement/evidence/requireEvidence": {
                Store.Evidence e = visible(me, r.str("evidenceId"));
                if (e == null) return reply(1, "存证不存在");
                if (e.requireStatus == 2 || e.requireStatus == 3) return reply(1, "该存证已申请鉴定");
                if (r.str("address").isEmpty()) return reply(2, "请填写联系信息");
                e.requireAddress = r.str("address");
                e.requireStatus = 2;
                store.addMessage(me.id, "鉴定申请", "存证" + e.fileId + "的鉴定申请已提交。");
                return reply(0, "申请已提交");
            }
            case "storageManagement/storage/getBuyStorageList": {
                List<Object> plans = new ArrayList<>();
                for (Store.Plan p : Store.PLANS) {
                    plans.add(obj("id", p.id, "name", p.name, "phone_name", p.name, "price", p.price,
                            "storage", p.storage, "time_span", String.valueOf(p.days)));
                }
                return reply(0, "ok", "list", plans);
            }
            case "storageManagement/storage/appBuyStorage":
            case "storageManagement/storage/wx_pay":
                return buy(me, r, route.endsWith("wx_pay"));
            case "storageManagement/storage/getOrderList":
                return orders(me, r);
            case "storageManagement/storage/delOrder": {
                Store.Order o = store.orders.get(r.str("id"));
                if (o == null || o.deleted || !o.userId.equals(me.id)) return reply(1, "订单不存在");
                o.deleted = true; // gone from the history; storage it paid for stays
                return reply(0, "删除成功");
            }
        }
        return null;
    }

    Object createTask(Store.Account me, StubServer.Req r) {
        String type = r.str("taskId");
        if (!type.startsWith("upload-") && !WEB_SHOT.equals(type)) return reply(2, "未知的任务类型");
        if (!"2".equals(me.isAuthentication)) return reply(1, "请先进行实名认证");
        if (WEB_SHOT.equals(type) && r.str("url").isEmpty()) return reply(2, "请输入网址");
        Store.Task t = new Store.Task();
        t.id = store.newId();
        t.userId = me.id;
        t.type = type;
        t.url = r.str("url");
        t.status = type;
        t.clientId = r.num(3, "clientId");
        t.ip = r.ip;
        t.created = Store.now();
        store.tasks.put(t.id, t);
        if (WEB_SHOT.equals(type)) server.executor.execute(() -> shoot(t));
        return reply(0, "任务已创建", "list", obj("evidence_id", t.id));
    }

    /**
     * Fetches a web-shot task's address, off the store's lock; the task then leaves get-web-shot:
     * web-shot-success with the page kept, or web-shot-fail when the fetch failed or the page does
     * not fit in the account's free storage.
     */
    void shoot(Store.Task t) {
        byte[] page = fetch(t.url);
        synchronized (store) {
            Store.Account owner = store.owner(store.accounts.get(t.userId));
            boolean fits = page != null && store.totalStorage(owner) - store.familyUsed(owner) >= page.length;
            t.page = fits ? page : null;
            t.status = fits ? "web-shot-success" : "web-shot-fail";
            t.isSend = "1";
        }
    }

    /** GETs an http(s) address (redirects followed); null when refused, timed out, not 2xx or over MAX_PAGE. */
    byte[] fetch(String url) {
        try {
            HttpRequest request = HttpRequest.newBuilder(new URI(url)).timeout(Duration.ofSeconds(10)).GET().build();
            HttpResponse<InputStream> response = web.send(request, HttpResponse.BodyHandlers.ofInputStream());
            try (InputStream in = response.body()) {
                if (response.statusCode() / 100 != 2) return null;
                byte[] page = in.readNBytes(MAX_PAGE + 1);
                return page.length > MAX_PAGE ? null : page;
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return null;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * A web capture answers get-web-shot until its fetch (shoot) has ended, then web-shot-success
     * or web-shot-fail; after the client reports upload-image-file the next poll files the
     * evidence with the fetched page as its file and answers is_complete "2".
     */
    Object taskStatus(Store.Account me, StubServer.Req r) {
        Store.Task t = store.tasks.get(r.str("id"));
        if (t == null || !t.userId.equals(me.id)) return reply(1, "任务不存在");
        if (WEB_SHOT.equals(t.type) && "upload-image-file".equals(t.status) && "1".equals(t.isComplete)) {
            String host = URI.create(t.url).getHost();
            Store.StoredFile page = server.putFile("web-" + t.id + ".html", host, t.page);
            addEvidence(me, t, "upload-image-file", host, Store.sha256(t.page), 2, page, t.ip, null, null, 0, null);
            t.page = null;
            t.isComplete = "2";
        }
        return reply(0, "ok", "list", obj("status", t.status, "is_complete", t.done ? "2" : t.isComplete, "is_send", t.isSend));
    }

    /**
     * appUploadFile, as the form post after an object-storage upload (file found by file_name) or
     * the hash-only filing (is_source 1), and as a multipart post carrying the file itself (the
     * queued upload, whose fields may use UploadBean's names).
     */
    Object upload(Store.Account me, StubServer.Req r) {
        Store.Task t = store.tasks.get(r.str("evidence_id", "evidenceId"));
        if (t == null || !t.userId.equals(me.id)) return reply(1, "任务不存在");
        if (t.done) return reply(1, "该存证已提交");
        String type = r.str("type", "taskType");
        if (type.isEmpty()) type = t.type;
        int isSource = r.num(2, "is_source", "isSource");
        String name = r.str("file_name", "fileName");
        String hash = r.str("hash", "fileHash").toLowerCase();
        Store.StoredFile file = null;
        StubServer.Part part = null;
        if (isSource == 2) {
            byte[] bytes;
            if (!r.files.isEmpty()) {
                part = r.files.containsKey("file") ? r.files.get("file") : r.files.values().iterator().next();
                if (name.isEmpty()) name = part.filename;
                bytes = part.bytes;
            } else {
                for (Store.StoredFile f : store.files.values()) {
                    if (f.evidenceId == null && (f.key.equals(name) || name.equals(f.name))) file = f;
                }
                if (file == null) return reply(1, "文件未上传");
                bytes = file.bytes;
            }
            String actual = Store.sha256(bytes);
            if (!hash.isEmpty() && !hash.equals(actual)) return reply(2, "文件校验失败");
            hash = actual;
            Store.Account owner = store.owner(me);
            if (store.totalStorage(owner) - store.familyUsed(owner) < bytes.length) return reply(1, "存储空间不足，请购买存储空间");
        }
        if (hash.isEmpty()) return reply(2, "缺少哈希值");
        if (t.stopHash != null && !t.stopHash.equalsIgnoreCase(hash)) return reply(2, "文件与录制结束时不一致");
        if (name.isEmpty()) return reply(2, "缺少文件名");
        if (part != null) file = server.putFile(name, name, part.bytes);
        long seconds = r.get("video_time") != null ? r.num(0, "video_time") : r.num(0, "duration") / 1000;
        String address = r.str("longitude").isEmpty() ? null : r.str("longitude") + "," + r.str("latitude");
        Store.Evidence e = addEvidence(me, t, type, name, hash, isSource, file, r.ip, address,
                r.str("start_video_date", "startTime"), seconds, r.str("end_video_date", "stopTime"));
        String url = file == null ? "" : server.fileUrl(file.key);
        return reply(0, "存证成功", "success", true, "file_name", name, "user_id", me.id, "completeTime", e.dateAdded,
                "type", type, "evidence_url", url, "return_code", 0, "return_msg", "存证成功");
    }

    Store.Evidence addEvidence(Store.Account me, Store.Task t, String type, String name, String hash, int isSource,
                               Store.StoredFile file, String ip, String address, String start, long seconds, String end) {
        Store.Evidence e = new Store.Evidence();
        e.id = t.id;
        e.fileId = "QZL" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + t.id;
        e.userId = me.id;
        e.account = me.account;
        e.type = type;
        e.dateAdded = Store.now();
        e.name = name;
        e.hash = hash;
        e.isSource = isSource;
        e.clientId = t.clientId;
        e.url = t.url;
        e.taskIp = ip;
        e.serverIp = "127.0.0.1";
        e.address = address;
        e.startDate = start;
        e.endDate = end;
        e.videoTime = seconds;
        if (file != null) {
            file.evidenceId = e.id;
            e.fileKey = file.key;
            e.size = file.bytes.length;
        }
        // Each record is chained to the one before it.
        e.bcHash = Store.sha256((store.lastChainHash + e.id + e.hash + e.dateAdded).getBytes(StandardCharsets.UTF_8));
        store.lastChainHash = e.bcHash;
        byte[] receipt = ("evidence: " + e.fileId + "\nsha256: " + e.hash + "\nchain hash: " + e.bcHash
                + "\nsaved: " + e.dateAdded + "\n").getBytes(StandardCharsets.UTF_8);
        Store.StoredFile bc = server.putFile("bc-" + e.id + ".txt", "bc-" + e.id + ".txt", receipt);
        bc.evidenceId = e.id;
        e.bcKey = bc.key;
        byte[] pdf = pdf(Arrays.asList("Evidence certificate", "Number: " + e.fileId, "File: " + e.name,
                "Type: " + e.type, "Account: " + e.account, "SHA-256: " + e.hash, "Chain hash: " + e.bcHash,
                "Saved: " + e.dateAdded));
        Store.StoredFile zs = server.putFile("zs-" + e.id + ".pdf", "zs-" + e.id + ".pdf", pdf);
        zs.evidenceId = e.id;
        e.zsKey = zs.key;
        e.zsHash = Store.sha256(pdf);
        store.evidence.put(e.id, e);
        t.done = true;
        store.addMessage(me.id, "存证成功", "存证" + e.fileId + "(" + e.name + ")已保存。");
        return e;
    }

    /** The evidence a user may see: their own, and for a main account also its sub-accounts'. */
    Store.Evidence visible(Store.Account me, String id) {
        Store.Evidence e = store.evidence.get(id);
        if (e == null) return null;
        Store.Account by = store.accounts.get(e.userId);
        return e.userId.equals(me.id) || (by != null && store.owner(by) == me) ? e : null;
    }

    /** Filter groups of the list screen: 1 web page, 2 video, 3 file, 5 sound; -1 all. */
    static boolean typeMatches(int filter, String type) {
        switch (filter) {
            case -1:
                return true;
            case 1:
                return type.endsWith("image-file");
            case 2:
                return type.endsWith("-video");
            case 3:
                return type.endsWith("evidence-file") || type.endsWith("copyright-file");
            case 5:
                return type.endsWith("-sound");
            default:
                return false;
        }
    }

    Object list(Store.Account me, StubServer.Req r) {
        String name = r.str("name").toLowerCase(), account = r.str("account");
        String from = day(r.str("dateStart")), to = day(r.str("dateEnd"));
        int type = r.num(-1, "type"), require = r.num(-1, "requireStatus"), chain = r.num(-1, "chainStatus");
        int start = Math.max(0, r.num(0, "start")), length = r.num(10, "length");
        List<Store.Evidence> all = new ArrayList<>(), hits = new ArrayList<>();
        for (Store.Evidence e : store.evidence.values()) {
            if (visible(me, e.id) == null) continue;
            all.add(0, e);
            String d = e.dateAdded.substring(0, 10);
            if ((account.isEmpty() || "-1".equals(account) || account.equals(e.account))
                    && (name.isEmpty() || e.name.toLowerCase().contains(name)) && typeMatches(type, e.type)
                    && (require == -1 || require == e.requireStatus) && (chain == -1 || chain == e.chainStatus)
                    && (from.isEmpty() || d.compareTo(from) >= 0) && (to.isEmpty() || d.compareTo(to) <= 0)) {
                hits.add(0, e);
            }
        }
        List<Object> data = new ArrayList<>();
        for (int i = start; i < hits.size() && i < start + length; i++) {
            Store.Evidence e = hits.get(i);
            String original = e.fileKey == null ? "" : server.fileUrl(e.fileKey);
            data.add(obj("id", e.id, "file_id", e.fileId, "user_id", e.userId, "type", e.type, "date_added", e.dateAdded,
                    "account", e.account, "label", e.label, "name", e.name, "file_yj", original, "down_url", original,
                    "file_bc", server.fileUrl(e.bcKey), "file_zs", server.fileUrl(e.zsKey), "is_source", e.isSource,
                    "download_num", e.downloadNum, "chain_status", e.chainStatus, "require_status", e.requireStatus));
        }
        return reply(0, "ok", "draw", r.num(1, "draw"), "recordsTotal", all.size(), "recordsFiltered", hits.size(), "data", data);
    }

    /** The yyyy-MM-dd part of a date or date-time text ("" when absent). */
    static String day(String s) {
        return s.length() >= 10 ? s.substring(0, 10) : s;
    }

    Object statistics(Store.Account me) {
        String[] types = {"upload-evidence-file", "upload-image-file", "upload-copyright-file", "upload-camera-video",
                "upload-scene-sound", "upload-screen-video", "upload-telephone-sound"};
        int[] counts = new int[types.length];
        int all = 0;
        for (Store.Evidence e : store.evidence.values()) {
            if (visible(me, e.id) == null) continue;
            all++;
            for (int i = 0; i < types.length; i++) if (types[i].equals(e.type)) counts[i]++;
        }
        List<Object> data = new ArrayList<>();
        data.add(obj("type", "all", "number", String.valueOf(all)));
        for (int i = 0; i < types.length; i++) data.add(obj("type", types[i], "number", String.valueOf(counts[i])));
        return reply(0, "ok", "data", data);
    }

    /** Creates an unpaid order; nothing here ever pays it (see StubServer.markOrderPaid). */
    Object buy(Store.Account me, StubServer.Req r, boolean wx) {
        if (me.parentId != 0) return reply(1, "仅主账户可进行流量充值操作");
        Store.Plan plan = null;
        for (Store.Plan p : Store.PLANS) if (p.id.equals(r.str("storageId"))) plan = p;
        if (plan == null) return reply(2, "商品不存在");
        Store.Order o = new Store.Order();
        o.id = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + store.newId();
        o.userId = me.id;
        o.planId = plan.id;
        o.price = plan.price;
        o.storage = plan.storage;
        o.days = plan.days;
        o.channel = wx ? "wx" : "alipay";
        o.dateAdded = Store.now();
        store.orders.put(o.id, o);
        String nonce = store.randomHex(8), stamp = String.valueOf(System.currentTimeMillis() / 1000);
        if (wx) {
            String prepay = "wx" + store.randomHex(12);
            String sign = Store.md5(o.id + prepay + nonce + stamp).toUpperCase();
            // These WeChat payment fields carry the fixed appid "stub" and partner id
            // "stub-partner", and a sign that is the upper-case MD5 of order id, prepay id, nonce
            // and timestamp. The WeChat SDK on a device therefore cannot pay with them, unlike a
            // real prepay answer, whose prepay id comes from WeChat Pay and whose sign uses the
            // merchant's key.
            return reply(0, "ok", "wxdata", obj("appid", "stub", "partnerid", "stub-partner", "prepayid", prepay,
                    "packages", "Sign=WXPay", "noncestr", nonce, "timestamp", stamp, "sign", sign));
        }
        // This order string has no app id, and its sign is an MD5 of the string plus a nonce that
        // is never sent. The Alipay SDK cannot pay with it, unlike a real Alipay order string,
        // which is signed with the merchant's private key.
        String order = "out_trade_no=" + o.id + "&total_amount=" + o.price + "&subject=" + plan.name + "&timestamp=" + stamp;
        Map<String, Object> m = reply(0, "订单已创建");
        m.put("alPay", order + "&sign=" + Store.md5(order + nonce));
        return m;
    }

    Object orders(Store.Account me, StubServer.Req r) {
        String from = day(r.str("dateStart")), to = day(r.str("dateEnd"));
        int start = Math.max(0, r.num(0, "start")), length = r.num(10, "length"), total = 0;
        List<Store.Order> hits = new ArrayList<>();
        for (Store.Order o : store.orders.values()) {
            if (!o.userId.equals(me.id) || o.deleted) continue;
            total++;
            String d = o.dateAdded.substring(0, 10);
            if ((from.isEmpty() || d.compareTo(from) >= 0) && (to.isEmpty() || d.compareTo(to) <= 0)) hits.add(0, o);
        }
        List<Object> data = new ArrayList<>();
        for (int i = start; i < hits.size() && i < start + length; i++) {
            Store.Order o = hits.get(i);
            data.add(obj("id", o.id, "price", o.price, "date_added", o.dateAdded, "expiration_time", o.expiration, "pay_type", o.payType));
        }
        return reply(0, "ok", "draw", r.num(1, "draw"), "recordsTotal", total, "recordsFiltered", hits.size(), "data", data);
    }

    /** A one-page PDF with the given lines in Helvetica (characters outside ASCII shown as '?'). */
    static byte[] pdf(List<String> lines) {
        StringBuilder text = new StringBuilder("BT /F1 12 Tf 50 780 Td 16 TL\n");
        for (String line : lines) {
            StringBuilder esc = new StringBuilder();
            for (char c : String.valueOf(line).toCharArray()) {
                if (c == '(' || c == ')' || c == '\\') esc.append('\\');
                esc.append(c < 32 || c > 126 ? '?' : c);
            }
            text.append('(').append(esc).append(") Tj T*\n");
        }
        text.append("ET\n");
        String[] objs = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + text.length() + " >>\nstream\n" + text + "endstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        int[] offsets = new int[objs.length];
        for (int i = 0; i < objs.length; i++) {
            offsets[i] = pdf.length();
            pdf.append(i + 1).append(" 0 obj\n").append(objs[i]).append("\nendobj\n");
        }
        int xref = pdf.length();
        pdf.append("xref\n0 ").append(objs.length + 1).append("\n0000000000 65535 f \n");
        for (int off : offsets) pdf.append(String.format("%010d 00000 n \n", off));
        pdf.append("trailer\n<< /Size ").append(objs.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
    }
}
