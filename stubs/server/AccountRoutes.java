package server;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static server.StubServer.obj;
import static server.StubServer.reply;

/**
 * The userCenter/account routes of the server replacement (see StubServer): codes, registration,
 * logins, profile, real-name and enterprise authentication, messages. Part of a stand-in for the
 * app server, for local runs and tests.
 */
class AccountRoutes {
    static final String EMAIL = "^[A-Za-z0-9_\\-.]+@[A-Za-z0-9_\\-.]+\\.[A-Za-z]{2,}$";

    final StubServer server;
    final Store store;

    AccountRoutes(StubServer server) {
        this.server = server;
        this.store = server.store;
    }

    /** The account whose session matches userId and tokenLogin (md5 of access_token + login time), or null. */
    Store.Account auth(StubServer.Req r) {
        Store.Session s = store.session(r.get("userId", "user_id"), r.get("tokenLogin", "token_login"));
        return s == null ? null : store.accounts.get(s.userId);
    }

    static Map<String, Object> badToken() {
        return reply(4, "登录已失效，请重新登录");
    }

    Object handle(String route, StubServer.Req r) {
        switch (route) {
            case "userCenter/account/verifyCodeSend":
                return registerOrResetCode(r, r.str("telephone"));
            case "userCenter/account/sendEmail":
                if (!r.str("email").matches(EMAIL)) return reply(2, "邮箱格式不正确");
                return registerOrResetCode(r, r.str("email"));
            case "userCenter/account/verifyCodeSend2":
                return loginCode(store.find(r.str("telephone")), r.str("telephone"));
            case "userCenter/account/sendEmail2":
                return loginCode(store.find(r.str("email")), r.str("email"));
            case "userCenter/account/sendEmail3": {
                Store.Account a = store.find(r.str("account"));
                return loginCode(a, a == null ? null : a.email != null ? a.email : a.telephone);
            }
            case "userCenter/account/userRegister":
                return register(r, r.str("telephone"), r.str("telephone"), null, 1, Boolean.parseBoolean(r.str("isNewClient")));
            case "userCenter/account/companyRegister":
                return register(r, r.str("account"), r.str("email"), r.str("email"), 2, Boolean.parseBoolean(r.str("isNewClient")));
            case "userCenter/account/login3":
                return login3(r);
            case "userCenter/account/login2": {
                Store.Account a = store.find(r.str("account"));
                if (a == null) return reply(1, "该账户不存在");
                if (!store.checkCode("login", a.id, r.str("code"))) return reply(2, "验证码错误");
                return loginReply(a);
            }
            case "userCenter/account/forgetPassword":
                return forgetPassword(r);
            case "userCenter/account/createUsersApply":
                return createUsersApply(r);
            case "userCenter/account/isNewEdition":
                return edition(r);
        }
        if (!route.startsWith("userCenter/account/")) return null;
        Store.Account me = auth(r);
        if (me == null) return badToken();
        switch (route) {
            case "userCenter/account/getUserInformation":
                return reply(0, "ok", "list", userInfo(me));
            case "userCenter/account/getUserStorage": {
                Store.Account owner = store.owner(me);
                return reply(0, "ok", "list", obj("id", owner.id, "user_id", me.id,
                        "total_storage", store.totalStorage(owner), "used_storage", store.usedStorage(me),
                        "sub_account", store.family(owner).size() - 1,
                        "total_used_storage", store.familyUsed(owner), "expiration_time", store.expiration(owner)));
            }
            case "userCenter/account/usageNum": {
                int n = 0;
                for (Store.Evidence e : store.evidence.values()) if (e.userId.equals(me.id)) n++;
                Store.Account owner = store.owner(me);
                long free = store.totalStorage(owner) - store.familyUsed(owner);
                String msg = "您已存证" + n + "次，剩余存储空间" + String.format("%.2fMB", Math.max(free, 0) / 1048576.0)
                        + "。存证内容须真实合法，请勿用于侵犯他人隐私。";
                Map<String, Object> m = reply(0, msg);
                m.put("status", 1);
                return m;
            }
            case "userCenter/account/getEvidencestatistics":
                return server.evidenceRoutes.statistics(me);
            case "userCenter/account/isAuthentication":
                return "2".equals(me.isAuthentication) ? reply(0, "已认证") : reply(1, String.valueOf(me.type));
            case "userCenter/account/logout":
                store.sessions.values().removeIf(s -> s.userId.equals(me.id)
                        && Store.md5(s.token + s.time).equalsIgnoreCase(r.str("tokenLogin")));
                return reply(0, "退出成功");
            case "userCenter/account/modifyIcon": {
                StubServer.Part p = r.files.get("thumbnail");
                if (p == null) return reply(2, "请选择头像");
                me.logo = server.fileUrl(server.putFile("avatar-" + me.id + "-" + p.filename, p.filename, p.bytes).key);
                return reply(0, "头像修改成功");
            }
            case "userCenter/account/modifyUserName":
                if (r.str("userName").isEmpty()) return reply(2, "请输入昵称");
                me.userName = r.str("userName");
                return reply(0, "修改成功");
            case "userCenter/account/bindEmail": {
                String email = r.str("email");
                if (!email.matches(EMAIL)) return reply(2, "邮箱格式不正确");
                Store.Account other = store.find(email);
                if (other != null && other != me) return reply(1, "该邮箱已被使用");
                me.email = email;
                return reply(0, "邮箱绑定成功");
            }
            case "userCenter/account/changePassword": {
                // oldPwd comes as md5(sha1(plain)); a plain stored password is hashed to compare.
                if (me.password == null || !(me.hashed ? me.password : Store.md5(Store.sha1(me.password))).equalsIgnoreCase(r.str("oldPwd")))
                    return reply(2, "原密码错误");
                boolean newClient = !"false".equals(r.str("isNewClient"));
                me.password = r.str("newPwd");
                me.hashed = newClient;
                return reply(0, "密码修改成功");
            }
            case "userCenter/account/getNews": {
                List<Object> items = new ArrayList<>();
                List<Store.Message> list = store.messages.containsKey(me.id) ? store.messages.get(me.id) : Collections.<Store.Message>emptyList();
                for (int i = list.size() - 1; i >= 0; i--) {
                    Store.Message m = list.get(i);
                    items.add(obj("id", m.id, "title", m.title, "content", m.content, "date_added", m.date));
                }
                return reply(0, "ok", "list", obj("total", items.size(), "data", items));
            }
            case "userCenter/account/getUserImg": {
                StubServer.Part front = r.files.get("card_zheng"), back = r.files.get("card_fan");
                if (front == null || back == null) return reply(2, "请上传身份证正反面照片");
                me.cardPositive = server.fileUrl(server.putFile("card-" + me.id + "-front-" + front.filename, front.filename, front.bytes).key);
                me.cardNegative = server.fileUrl(server.putFile("card-" + me.id + "-back-" + back.filename, back.filename, back.bytes).key);
                // No OCR here: the card's number and name come back as the account already holds them.
                return reply(0, "上传成功", "data", obj("id_card", nz(me.identityNumber), "card_name", nz(me.name)));
            }
            case "userCenter/account/seeUserInfo": {
                String id = r.str("id_card").toUpperCase(), name = r.str("name");
                if (name.isEmpty()) return reply(2, "请输入姓名");
                if (!validIdCard(id)) return reply(2, "身份证号码不正确");
                me.identityNumber = id;
                me.name = name;
                return reply(0, "信息已保存");
            }
            case "userCenter/account/compare_persion_pic": {
                StubServer.Part p = r.files.get("person_img");
                if (p == null || p.bytes.length == 0) return reply(2, "请上传人脸照片");
                if (me.cardPositive == null || me.identityNumber == null) return reply(1, "请先上传身份证并填写身份信息");
                me.personImg = server.fileUrl(server.putFile("face-" + me.id + "-" + p.filename, p.filename, p.bytes).key);
                me.isAuthentication = "3";
                store.addMessage(me.id, "实名认证", "实名认证资料已提交，等待人工审核。");
                return reply(0, "提交成功，等待审核", "data", obj("id_card", me.identityNumber, "card_name", me.name));
            }
            case "userCenter/account/companyAuthentication":
                return companyAuthentication(me, r);
            case "userCenter/account/confirmComMoney": {
                if (!"4".equals(me.isAuthentication) || me.remitAmount == null) return reply(1, "当前无需确认打款金额");
                try {
                    if (new BigDecimal(r.str("money")).compareTo(new BigDecimal(me.remitAmount)) != 0) return reply(2, "金额不正确");
                } catch (NumberFormatException e) {
                    return reply(2, "请输入正确的金额");
                }
                me.isAuthentication = "3";
                store.addMessage(me.id, "企业认证", "打款金额已确认，等待人工审核。");
                return reply(0, "确认成功，等待审核");
            }
        }
        return null;
    }

    /** The build published by StubServer.publishEdition (none by default) and its package's url. */
    String edition, apkUrl;

    /** isNewEdition needs no login. An older version than the published build is offered it; otherwise it is the latest. */
    Object edition(StubServer.Req r) {
        String v = r.str("edition_id");
        if (v.isEmpty()) return reply(2, "缺少版本号");
        if (edition != null && compareVersions(edition, v) > 0) {
            return reply(0, "发现新版本", "new_version", edition, "apk_file_url", apkUrl, "update_log", "版本" + edition + "已发布", "constraint", 0);
        }
        return reply(1, "已经是最新版本", "new_version", v, "constraint", 0);
    }

    /** Compares dotted versions part by part as numbers ("1.10" is after "1.9"). */
    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int c = Integer.compare(i < x.length ? number(x[i]) : 0, i < y.length ? number(y[i]) : 0);
            if (c != 0) return c;
        }
        return 0;
    }

    static int number(String s) {
        String digits = s.replaceAll("\\D", "");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }

    Object registerOrResetCode(StubServer.Req r, String target) {
        if (target.isEmpty()) return reply(2, "请输入账号");
        Store.Account a = store.find(target);
        if ("1".equals(r.str("is_user"))) {
            if (a != null) return reply(1, "该账户已存在");
            store.sendCode("register", target, target, null);
        } else {
            if (a == null) return reply(1, "该账户不存在");
            store.sendCode("reset", a.id, target, a);
        }
        return reply(0, "验证码已发送");
    }

    Object loginCode(Store.Account a, String target) {
        if (a == null) return reply(1, "该账户不存在");
        store.sendCode("login", a.id, target, a);
        return reply(0, "验证码已发送");
    }

    Object register(StubServer.Req r, String account, String codeTarget, String email, int type, boolean hashed) {
        if (account.isEmpty() || r.str("password").isEmpty()) return reply(2, "请输入账号和密码");
        if (store.find(account) != null || (email != null && store.find(email) != null)) return reply(1, "该账户已存在");
        if (!store.checkCode("register", codeTarget, r.str("verifyCode"))) return reply(2, "验证码错误");
        store.codes.remove("register|" + codeTarget);
        Store.Account a = new Store.Account();
        a.id = store.newId();
        a.account = account;
        a.telephone = type == 1 ? account : null;
        a.email = email;
        a.type = type;
        a.password = r.str("password");
        a.hashed = hashed;
        a.inviteCode = r.str("num");
        a.created = Store.now();
        store.accounts.put(a.id, a);
        store.addMessage(a.id, "注册成功", "欢迎使用，购买存储空间并完成实名认证后即可存证。");
        return reply(0, "注册成功");
    }

    Object login3(StubServer.Req r) {
        Store.Account a = store.find(r.str("account"));
        if (a == null) return reply(1, "该账户不存在");
        if (!store.checkCode("login", a.id, r.str("perCode"))) return reply(2, "验证码错误");
        return passwordLogin(a, r);
    }

    /** api/index.php: login by account and password (no code), for the API login. */
    Object loginByApi(StubServer.Req r) {
        Store.Account a = store.find(r.str("account"));
        if (a == null) return reply(1, "该账户不存在");
        return passwordLogin(a, r);
    }

    Object passwordLogin(Store.Account a, StubServer.Req r) {
        int c = store.checkPassword(a, r.str("password"), !"false".equals(r.str("isNewClient")));
        if (c == 3) return reply(3, "请使用原密码重试");
        if (c != 0) return reply(2, "密码错误");
        return loginReply(a);
    }

    Object loginReply(Store.Account a) {
        Store.Session s = store.login(a);
        return reply(0, "登录成功", "user_id", a.id, "access_token", s.token, "time", s.time, "type", String.valueOf(a.type));
    }

    Object forgetPassword(StubServer.Req r) {
        Store.Account a = store.find(r.str("telephone"));
        if (a == null) return reply(1, "该账户不存在");
        if (!store.checkCode("reset", a.id, r.str("telToken"))) return reply(2, "验证码错误");
        boolean newClient = !"false".equals(r.str("isNewClient"));
        if (newClient && !a.hashed) return reply(3, "请使用原密码重试");
        String pw = r.str("newPassword");
        if (pw.isEmpty()) return reply(2, "请输入密码");
        a.password = newClient || !a.hashed ? pw : Store.md5(Store.sha1(pw));
        store.codes.remove("reset|" + a.id);
        store.sessions.values().removeIf(s -> s.userId.equals(a.id));
        return reply(0, "密码重置成功");
    }

    /**
     * A deep-link application: the main account userId asks for the account {@code account}
     * (a person userName with ID number userCardId). sign must be the main account's current
     * tokenLogin. The account is created as its sub-account (or loaded) and logged in.
     */
    Object createUsersApply(StubServer.Req r) {
        Store.Account parent = store.accounts.get(r.str("userId"));
        if (parent == null) return reply(1, "主账户不存在");
        if (store.session(parent.id, r.str("sign")) == null) return reply(2, "签名错误");
        String account = r.str("account");
        if (account.isEmpty()) return reply(2, "缺少账号");
        Store.Account a = store.find(account);
        if (a != null && !String.valueOf(a.parentId).equals(parent.id)) return reply(1, "该账户已存在");
        if (a == null) {
            a = new Store.Account();
            a.id = store.newId();
            a.account = account;
            a.telephone = account.matches("^1[3-9]\\d{9}$") ? account : null;
            a.type = 1;
            a.parentId = Integer.parseInt(parent.id);
            a.name = r.str("userName");
            a.identityNumber = r.str("userCardId");
            a.created = Store.now();
            store.accounts.put(a.id, a);
            store.addMessage(parent.id, "子账户", "已为" + account + "开通子账户。");
        }
        return loginReply(a);
    }

    Object companyAuthentication(Store.Account me, StubServer.Req r) {
        if (me.type != 2) return reply(1, "仅企业账户可进行企业认证");
        if ("2".equals(me.isAuthentication)) return reply(1, "企业已认证");
        StubServer.Part licence = r.files.get("creditCode");
        if (licence == null) return reply(2, "请上传营业执照");
        String[][] required = {{"name", "企业名称"}, {"legalRepresentative", "法人"}, {"identityNumber", "身份证号"},
                {"credit_codes", "信用代码"}, {"bank_name", "开户行"}, {"bank_account", "对公账户"}};
        for (String[] f : required) if (r.str(f[0]).isEmpty()) return reply(2, "请填写" + f[1]);
        me.name = r.str("name");
        me.legalRepresentative = r.str("legalRepresentative");
        me.identityNumber = r.str("identityNumber");
        me.orgType = r.str("type");
        me.industry = r.str("industry");
        me.userName = r.str("user_name");
        me.contactTel = r.str("telephone");
        me.companyEmail = r.str("company_email");
        me.creditCodes = r.str("credit_codes");
        me.address = r.str("address");
        me.fixedtel = r.str("fixedtel");
        me.postCode = r.str("postCode");
        me.fax = r.str("fax");
        me.bankName = r.str("bank_name");
        me.bankAccount = r.str("bank_account");
        me.creditCode = server.fileUrl(server.putFile("licence-" + me.id + "-" + licence.filename, licence.filename, licence.bytes).key);
        // The platform remits a small random amount to the company account; the company confirms it.
        me.remitAmount = new BigDecimal(1 + store.random.nextInt(99)).movePointLeft(2).toPlainString();
        me.isAuthentication = "4";
        store.lastCodes.put(me.account, me.remitAmount);
        System.out.println("[StubServer] remitted " + me.remitAmount + " to " + me.bankName + " " + me.bankAccount + " for " + me.account);
        store.addMessage(me.id, "企业认证", "已向对公账户打款，请填写收到的金额。");
        return reply(0, "提交成功，请确认对公账户收到的打款金额");
    }

    Map<String, Object> userInfo(Store.Account a) {
        Store.Account owner = store.owner(a);
        return obj("account", a.account, "email", a.email, "logo", a.logo, "account_type", a.type,
                "is_authentication", a.isAuthentication, "parent_id", a.parentId,
                "sub_account", String.valueOf(a == owner ? store.family(owner).size() - 1 : 0),
                "name", a.name, "identity_number", a.identityNumber, "telephone", a.type == 2 ? a.contactTel : a.telephone,
                "user_name", a.userName, "card_positive", a.cardPositive, "card_negative", a.cardNegative,
                "bank_name", a.bankName, "bank_account", a.bankAccount, "post_code", a.postCode,
                "fixedtel", a.fixedtel, "address", a.address, "company_email", a.companyEmail, "fax", a.fax,
                "credit_codes", a.creditCodes, "credit_code", a.creditCode,
                "legal_representative", a.legalRepresentative, "industry", a.industry, "type", a.orgType);
    }

    static String nz(String s) {
        return s == null ? "" : s;
    }

    /** An 18-character resident ID number with a valid check character. */
    static boolean validIdCard(String id) {
        if (!id.matches("^\\d{17}[\\dX]$")) return false;
        int[] w = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) sum += (id.charAt(i) - '0') * w[i];
        return "10X98765432".charAt(sum % 11) == id.charAt(17);
    }
}
