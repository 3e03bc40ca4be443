/*
 * WalletServer: a stand-in for the company-wallet server, which can't be had here.
 * Written from the library's own calls (HttpManager, ApiUrls and the http models), it keeps one
 * company wallet in memory, seeded from stubs/wallet-data.properties, and answers the same
 * form-encoded POSTs with JSON: respstat "0000" on success, another code and a respmsg otherwise.
 * Verification codes are printed on stdout ("[WalletServer] code ...") and kept in lastCode.
 * Bank logos are served from stubs/logo/. Listens on 127.0.0.1 only.
 *
 * Run from the project root: java stubs/WalletServer.java [port]   (port 0 = any free port)
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

public class WalletServer {

    public static class Wallet {
        public String custUid, thirdToken, businessName, registrationNo;
        public BigDecimal balance, frozen, withdrawLimit;
        public String arriveDate;
        public String payPwd;
        public String mobileNo;
        public List<Account> accounts = new ArrayList<Account>();
        public String defaultId;
        public List<Trade> trades = new ArrayList<Trade>();
    }

    public static class Account {
        public String id, bankName, logoUrl, accountId, province, city, subBranch, netLine,
                certificateType, socialCreditCode;
    }

    public static class Trade {
        public String tradeName, amount, tradeTime;
    }

    private static class Refusal extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final String code;

        Refusal(String code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    private static final String API = "/api/v3/wallet/";
    private static final String CHARGE = "/api/v1/wallet/account/";
    private static final String COLLECT = "/api/v1/mobileDate/collectData.shtml";
    private static final String DES_KEY = "YOUR_DES_KEY";

    private final File dir = new File("stubs");
    private final SecureRandom random = new SecureRandom();
    private final HttpServer server;

    public final String partnerId;
    public Wallet wallet;
    public volatile String lastCode;
    public final List<Map<String, String>> collected = Collections.synchronizedList(new ArrayList<Map<String, String>>());

    private final List<String[]> banks = new ArrayList<String[]>();  // name, logo file
    public final List<String[]> cards = new ArrayList<String[]>();  // recharge cards: bank name, card number, logo file
    private BigDecimal chargeLimit;
    private int nextAccountId, nextTradeId;
    private String mobileToken, tokenNumber, tokenCode;
    private final Map<String, String[]> pending = new HashMap<String, String[]>();  // trade id -> code, amount

    private WalletServer(int port) throws IOException {
        partnerId = load().getProperty("partnerId");
        reset();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                serve(ex);
            }
        });
        server.start();
    }

    public static WalletServer start(int port) throws IOException {
        return new WalletServer(port);
    }

    public static void main(String[] args) throws IOException {
        WalletServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
        System.out.println("[WalletServer] listening on " + s.baseUrl());
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private Properties load() throws IOException {
        Properties p = new Properties();
        Reader r = new InputStreamReader(new FileInputStream(new File(dir, "wallet-data.properties")), "UTF-8");
        try {
            p.load(r);
        } finally {
            r.close();
        }
        return p;
    }

    /** Re-seeds all state from the data file. */
    public synchronized void reset() {
        Properties p;
        try {
            p = load();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        Wallet w = new Wallet();
        w.custUid = p.getProperty("wallet.custUid");
        w.thirdToken = p.getProperty("wallet.thirdToken");
        w.businessName = p.getProperty("wallet.businessName");
        w.registrationNo = p.getProperty("wallet.registrationNo");
        w.balance = new BigDecimal(p.getProperty("wallet.balance"));
        w.frozen = new BigDecimal(p.getProperty("wallet.frozen"));
        w.withdrawLimit = new BigDecimal(p.getProperty("wallet.withdrawLimit"));
        w.arriveDate = p.getProperty("wallet.arriveDate");
        wallet = w;
        banks.clear();
        for (int i = 1; p.getProperty("bank." + i + ".name") != null; i++) {
            banks.add(new String[]{p.getProperty("bank." + i + ".name"), p.getProperty("bank." + i + ".logo")});
        }
        cards.clear();
        for (int i = 1; p.getProperty("card." + i + ".bankName") != null; i++) {
            cards.add(new String[]{p.getProperty("card." + i + ".bankName"), p.getProperty("card." + i + ".cardNo"),
                    p.getProperty("card." + i + ".logo")});
        }
        chargeLimit = new BigDecimal(p.getProperty("charge.limit"));
        nextAccountId = 1;
        nextTradeId = 1;
        mobileToken = tokenNumber = tokenCode = null;
        pending.clear();
        collected.clear();
        lastCode = null;
    }

    // ---------------------------------------------------------------- HTTP

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        try {
            if (path.startsWith("/logo/")) {
                String name = path.substring(6);
                File f = new File(dir, "logo/" + name);
                if (!name.matches("[A-Za-z0-9_-]+\\.png") || !f.isFile()) {
                    send(ex, 404, "text/plain", "not found".getBytes("UTF-8"));
                } else {
                    send(ex, 200, "image/png", Files.readAllBytes(f.toPath()));
                }
                return;
            }
            Map<String, String> form = parseForm(ex.getRequestBody());
            String host = ex.getRequestHeaders().getFirst("Host");
            Map<String, Object> answer;
            int status = 200;
            try {
                answer = handle(path, form, "http://" + (host != null ? host : "127.0.0.1:" + port()) + "/logo/");
            } catch (Refusal r) {
                answer = new LinkedHashMap<String, Object>();
                answer.put("respstat", r.code);
                answer.put("respmsg", r.getMessage());
                if ("R0404".equals(r.code)) status = 404;
            }
            StringBuilder sb = new StringBuilder();
            json(sb, answer);
            send(ex, status, "application/json; charset=utf-8", sb.toString().getBytes("UTF-8"));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes("UTF-8"));
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    private static Map<String, String> parseForm(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
        Map<String, String> form = new LinkedHashMap<String, String>();
        for (String pair : buf.toString("UTF-8").split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
        return form;
    }

    /** Minimal JSON writer: maps, lists, strings, numbers, booleans; null is written as "". */
    private static void json(StringBuilder sb, Object o) {
        if (o instanceof Map) {
            sb.append('{');
            Iterator<? extends Map.Entry<?, ?>> it = ((Map<?, ?>) o).entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<?, ?> e = it.next();
                json(sb, String.valueOf(e.getKey()));
                sb.append(':');
                json(sb, e.getValue());
                if (it.hasNext()) sb.append(',');
            }
            sb.append('}');
        } else if (o instanceof List) {
            sb.append('[');
            List<?> l = (List<?>) o;
            for (int i = 0; i < l.size(); i++) {
                if (i > 0) sb.append(',');
                json(sb, l.get(i));
            }
            sb.append(']');
        } else if (o instanceof Number || o instanceof Boolean) {
            sb.append(o);
        } else {
            String s = o == null ? "" : o.toString();
            sb.append('"');
            for (int i = 0; i < s.length(); i++) {
                char c = s.charAt(i);
                if (c == '"' || c == '\\') sb.append('\\').append(c);
                else if (c == '\n') sb.append("\\n");
                else if (c == '\r') sb.append("\\r");
                else if (c == '\t') sb.append("\\t");
                else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
                else sb.append(c);
            }
            sb.append('"');
        }
    }

    // ---------------------------------------------------------------- routes

    private synchronized Map<String, Object> handle(String path, Map<String, String> f, String logoBase) {
        Map<String, Object> a = new LinkedHashMap<String, Object>();
        a.put("respstat", "0000");
        a.put("respmsg", "成功");
        if (COLLECT.equals(path)) {
            if (!partnerId.equals(f.get("partnerId"))) throw new Refusal("R0001", "商户号不存在");
            collected.add(f);
            return a;
        }
        String route;
        if (path.startsWith(API)) route = path.substring(API.length());
        else if (path.startsWith(CHARGE)) route = "charge/" + path.substring(CHARGE.length());
        else throw new Refusal("R0404", "接口不存在");
        if (!partnerId.equals(f.get("partnerId"))) throw new Refusal("R0001", "商户号不存在");
        Wallet w = wallet;
        if (!w.custUid.equals(f.get("custUid"))) throw new Refusal("R0002", "用户钱包不存在");
        if (!w.thirdToken.equals(f.get("thirdToken"))) throw new Refusal("R0003", "身份凭证无效");

        if ("ifOpenWallet.shtml".equals(route)) {
            return a;
        } else if ("microBBaseInfo.shtml".equals(route)) {
            a.put("isHasTranPwd", hasPwd());
            a.put("balance", money(w.balance));
            a.put("userCardCount", w.accounts.size());
            a.put("mobileNo", w.mobileNo);
            a.put("freezeExist", w.frozen != null && w.frozen.signum() > 0);
            a.put("freezeBlance", money(w.frozen));
            a.put("businessName", w.businessName);
            a.put("registrationNo", w.registrationNo);
        } else if ("ifModelAndTransPwd.shtml".equals(route)) {
            a.put("isHasTranPwd", hasPwd());
            a.put("mobileNo", w.mobileNo);
        } else if ("setMicroBMobileSendCode.shtml".equals(route)) {
            String no = f.get("mobileNo");
            if (no == null || !no.matches("1\\d{10}")) throw new Refusal("R0005", "手机号格式不正确");
            mobileToken = UUID.randomUUID().toString().replace("-", "");
            tokenNumber = no;
            tokenCode = newCode(no);
            a.put("mobileToken", mobileToken);
        } else if ("mBValiMobile.shtml".equals(route)) {
            checkCode(f, w.mobileNo);
        } else if ("mBModifyTranPwd.shtml".equals(route)) {
            checkCode(f, w.mobileNo);
            w.payPwd = newPwd(f.get("newTranPwd"));
            mobileToken = null;
        } else if ("setMicroBMobileValiCode.shtml".equals(route)) {
            checkCode(f, f.get("mobileNo"));
            String pwd = newPwd(f.get("tranPwd"));
            w.mobileNo = tokenNumber;
            w.payPwd = pwd;
            mobileToken = null;
        } else if ("mBModifyMobileNo.shtml".equals(route)) {
            checkCode(f, f.get("mobileNo"));
            w.mobileNo = tokenNumber;
            mobileToken = null;
        } else if ("account/mBValiTranPwd.shtml".equals(route)) {
            checkPwd(decrypt(f.get("aesTranPwd")));
        } else if ("mBModifyUpdateTranPwd.shtml".equals(route)) {
            checkPwd(decrypt(f.get("oldTranPwd")));
            w.payPwd = newPwd(f.get("newTranPwd"));
        } else if ("microBAccountList.shtml".equals(route)) {
            a.put("isHasTranPwd", hasPwd());
            List<Object> list = new ArrayList<Object>();
            for (Account acc : w.accounts) list.add(accountMap(acc));
            a.put("cardList", list);
        } else if ("createMBAccount.shtml".equals(route)) {
            Account acc = new Account();
            fill(acc, f);
            acc.id = String.valueOf(nextAccountId++);
            w.accounts.add(acc);
            if (w.defaultId == null) w.defaultId = acc.id;
        } else if ("modifyMBAccount.shtml".equals(route)) {
            Account acc = account(f.get("id"));
            checkPwd(f.get("tranPwd"));
            fill(acc, f);
        } else if ("deleteMBAccount.shtml".equals(route)) {
            Account acc = account(f.get("id"));
            checkPwd(decrypt(f.get("tranPwd")));
            w.accounts.remove(acc);
            if (acc.id.equals(w.defaultId)) w.defaultId = w.accounts.isEmpty() ? null : w.accounts.get(0).id;
        } else if ("microBbankCardList.shtml".equals(route)) {
            List<Object> list = new ArrayList<Object>();
            for (String[] b : banks) {
                Map<String, Object> m = new LinkedHashMap<String, Object>();
                m.put("bankName", b[0]);
                m.put("bankLogo", logoBase + b[1]);
                list.add(m);
            }
            a.put("bankList", list);
        } else if ("microBAccountDefault.shtml".equals(route)) {
            Account def = null;
            for (Account acc : w.accounts) if (acc.id.equals(w.defaultId)) def = acc;
            a.put("isAccount", def != null ? 1 : 0);
            a.put("id", def != null ? def.id : "");
            a.put("bankName", def != null ? def.bankName : "");
            a.put("accountId", def != null ? def.accountId : "");
            a.put("logoUrl", def != null ? def.logoUrl : "");
            a.put("isHasTranPwd", hasPwd());
            a.put("arriveDate", w.arriveDate);
            a.put("balance", money(w.balance));
            a.put("arriveMoney", money(w.withdrawLimit));
        } else if ("mBWithdrawOut.shtml".equals(route)) {
            checkPwd(decrypt(f.get("tranPwd")));
            account(f.get("id"));
            BigDecimal m = amount(f.get("money"));
            if (w.balance == null || m.compareTo(w.balance) > 0) throw new Refusal("R0032", "余额不足");
            if (m.compareTo(w.withdrawLimit) > 0) throw new Refusal("R0033", "超过提现限额");
            w.balance = w.balance.subtract(m);
            addTrade("提现", "-" + money(m));
        } else if ("tradeMBHistory.shtml".equals(route)) {
            int page = toInt(f.get("page"), 1);
            int size = toInt(f.get("pageSize"), 20);
            List<Object> list = new ArrayList<Object>();
            for (int i = (page - 1) * size; i < w.trades.size() && i < page * size; i++) {
                Trade t = w.trades.get(i);
                Map<String, Object> m = new LinkedHashMap<String, Object>();
                m.put("tradeName", t.tradeName);
                m.put("amount", t.amount);
                m.put("tradeTime", t.tradeTime);
                list.add(m);
            }
            a.put("tradeList", list);
        } else if ("charge/chargeInfo.shtml".equals(route)) {
            List<Object> list = new ArrayList<Object>();
            for (String[] c : cards) {
                Map<String, Object> m = new LinkedHashMap<String, Object>();
                m.put("bankName", c[0]);
                m.put("bankCardNo", c[1]);
                m.put("bankCardNoDesc", "**** " + c[1].substring(Math.max(0, c[1].length() - 4)));
                m.put("logo_url", logoBase + c[2]);
                list.add(m);
            }
            a.put("cardList", list);
            a.put("limit", money(chargeLimit));
        } else if ("charge/chargeSendCode.shtml".equals(route)) {
            boolean offered = false;
            for (String[] c : cards) if (c[1].equals(f.get("bankCardNo"))) offered = true;
            if (!offered) throw new Refusal("R0034", "该银行卡不支持充值");
            BigDecimal m = amount(f.get("amount"));
            if (m.compareTo(chargeLimit) > 0) throw new Refusal("R0033", "超过充值限额");
            String id = "C" + (nextTradeId++);
            pending.put(id, new String[]{newCode("trade " + id), money(m)});
            a.put("trade_id", id);
        } else if ("charge/chargeValiCode.shtml".equals(route)) {
            String[] p = pending.get(f.get("tradeId"));
            if (p == null) throw new Refusal("R0035", "交易不存在或已完成");
            if (!p[0].equals(f.get("tradeCode"))) throw new Refusal("R0006", "验证码错误");
            pending.remove(f.get("tradeId"));
            BigDecimal m = new BigDecimal(p[1]);
            w.balance = w.balance == null ? m : w.balance.add(m);
            addTrade("充值", money(m));
        } else {
            throw new Refusal("R0404", "接口不存在");
        }
        return a;
    }

    // ---------------------------------------------------------------- helpers

    private int hasPwd() {
        return wallet.payPwd != null ? 1 : 0;
    }

    private static String money(BigDecimal m) {
        return m == null ? "" : m.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    private static int toInt(String s, int dflt) {
        try {
            int i = Integer.parseInt(s);
            return i > 0 ? i : dflt;
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    private static BigDecimal amount(String s) {
        BigDecimal m;
        try {
            m = new BigDecimal(s);
        } catch (RuntimeException e) {
            throw new Refusal("R0031", "金额格式不正确");
        }
        if (m.signum() <= 0) throw new Refusal("R0031", "金额必须大于0");
        return m;
    }

    private String newCode(String forWhat) {
        String code = String.format("%06d", random.nextInt(1000000));
        lastCode = code;
        System.out.println("[WalletServer] code " + code + " for " + forWhat);
        return code;
    }

    /** The token must be the newest one, the code must match and the token's number must be the given one. */
    private void checkCode(Map<String, String> f, String number) {
        if (mobileToken == null || !mobileToken.equals(f.get("mobileToken")) || !tokenCode.equals(f.get("code")))
            throw new Refusal("R0006", "验证码错误或已失效");
        if (!tokenNumber.equals(number)) throw new Refusal("R0007", "手机号与验证码不符");
    }

    private void checkPwd(String plain) {
        if (wallet.payPwd == null) throw new Refusal("R0011", "尚未设置支付密码");
        if (!wallet.payPwd.equals(plain)) throw new Refusal("R0012", "支付密码错误");
    }

    private static String newPwd(String encrypted) {
        String pwd = decrypt(encrypted);
        if (pwd == null || !pwd.matches("\\d{6}")) throw new Refusal("R0013", "支付密码须为6位数字");
        return pwd;
    }

    /** DES/ECB/PKCS5Padding with the client's key, Base64 text; null when it can't be read. */
    private static String decrypt(String base64) {
        if (base64 == null || base64.isEmpty()) return null;
        try {
            SecretKeyFactory kf = SecretKeyFactory.getInstance("DES");
            Cipher c = Cipher.getInstance("DES/ECB/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE, kf.generateSecret(new DESKeySpec(DES_KEY.getBytes("UTF-8"))));
            return new String(c.doFinal(Base64.getMimeDecoder().decode(base64)), "UTF-8");
        } catch (Exception e) {
            return null;
        }
    }

    private Account account(String id) {
        for (Account acc : wallet.accounts) if (acc.id.equals(id)) return acc;
        throw new Refusal("R0021", "账户不存在");
    }

    private static void fill(Account acc, Map<String, String> f) {
        String[] need = {"bankName", "accountId", "provinceName", "cityName", "subBranch", "netLine",
                "certificateType", "socialCreditCode"};
        for (String k : need) {
            if (f.get(k) == null || f.get(k).trim().isEmpty()) throw new Refusal("R0004", "账户信息不完整: " + k);
        }
        acc.bankName = f.get("bankName");
        acc.accountId = f.get("accountId");
        acc.province = f.get("provinceName");
        acc.city = f.get("cityName");
        acc.subBranch = f.get("subBranch");
        acc.netLine = f.get("netLine");
        acc.certificateType = f.get("certificateType");
        acc.socialCreditCode = f.get("socialCreditCode");
        String logo = f.get("logoUrl");
        if (logo != null && !logo.isEmpty() || acc.logoUrl == null) acc.logoUrl = logo;
    }

    private static Map<String, Object> accountMap(Account acc) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("id", acc.id);
        m.put("bankName", acc.bankName);
        m.put("logoUrl", acc.logoUrl);
        m.put("accountId", acc.accountId);
        m.put("province", acc.province);
        m.put("city", acc.city);
        m.put("subBranch", acc.subBranch);
        m.put("netLine", acc.netLine);
        m.put("certificateType", acc.certificateType);
        m.put("socialCreditCode", acc.socialCreditCode);
        return m;
    }

    private void addTrade(String name, String amount) {
        Trade t = new Trade();
        t.tradeName = name;
        t.amount = amount;
        t.tradeTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        wallet.trades.add(0, t);
    }
}
