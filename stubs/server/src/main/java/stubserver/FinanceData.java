// Stand-in back end data for the stub server: users, tokens, products, live-product rates and holdings (finance and login).
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Finance answers are {"status":1,"msg":...} or {"status":0,"msg":"reason"}; calls carrying uid and
 * token answer status 0 "请重新登录" unless the token was issued by login to that uid. Money is in
 * cents, dates in ms (local midnight), day rates in percent, sevenRate a fraction.
 */
final class FinanceData {

    private static final class User {
        String id, name, pwd, nickName, realName;
        long cash;
        boolean bind;
        JSONArray banks;
        final List<Holding> holdings = new ArrayList<Holding>();
    }

    private static final class Holding {
        int productId;
        long money;
        LocalDate buyDay;
    }

    private final Map<String, User> users = new LinkedHashMap<String, User>();
    private final Map<String, String> tokens = new HashMap<String, String>(); // token -> uid
    private final Map<Integer, JSONObject> products = new LinkedHashMap<Integer, JSONObject>();
    private final double[] swing;
    private final int historyDays;
    private final SecureRandom random = new SecureRandom();

    FinanceData(JSONObject seed) {
        LocalDate today = LocalDate.now();
        for (Object o : seed.getJSONArray("products")) {
            JSONObject p = (JSONObject) o;
            JSONObject copy = new JSONObject(true);
            copy.put("id", p.getIntValue("id"));
            copy.put("name", p.getString("name"));
            copy.put("productType", p.getIntValue("productType"));
            copy.put("rate", p.getDoubleValue("rate"));
            copy.put("days", p.getIntValue("days"));
            copy.put("vip", p.getBooleanValue("vip"));
            products.put(copy.getInteger("id"), copy);
        }
        for (Object o : seed.getJSONArray("users")) {
            JSONObject u = (JSONObject) o;
            User user = new User();
            user.id = u.getString("id");
            user.name = u.getString("name");
            user.pwd = u.getString("pwd");
            user.nickName = u.getString("nickName");
            user.cash = u.getLongValue("cash");
            user.banks = u.getJSONArray("banks");
            user.bind = u.getBooleanValue("bind");
            user.realName = u.getString("realName");
            for (Object h : u.getJSONArray("holdings")) {
                JSONObject hj = (JSONObject) h;
                Holding holding = new Holding();
                holding.productId = hj.getIntValue("productId");
                holding.money = hj.getLongValue("money");
                holding.buyDay = today.minusDays(hj.getIntValue("daysAgo"));
                user.holdings.add(holding);
            }
            users.put(user.id, user);
        }
        JSONArray s = seed.getJSONArray("rateSwing");
        swing = new double[s.size()];
        for (int i = 0; i < swing.length; i++) swing[i] = s.getDoubleValue(i);
        historyDays = seed.getIntValue("rateHistoryDays");
    }

    // ---------------------------------------------------------------- login

    JSONObject login(Map<String, String> p) {
        JSONObject o = new JSONObject(true);
        for (User u : users.values()) {
            if (u.name.equals(p.get("name")) && u.pwd.equals(p.get("pwd"))) {
                String token = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
                tokens.put(token, u.id);
                JSONObject user = new JSONObject(true);
                user.put("id", u.id);
                user.put("nickName", u.nickName);
                o.put("code", 1);
                o.put("user", user);
                o.put("token", token);
                return o;
            }
        }
        o.put("code", 0);
        o.put("msg", "用户名或密码错误");
        return o;
    }

    // ---------------------------------------------------------------- servlets

    JSONObject call(String servlet, Map<String, String> p) {
        String method = String.valueOf(p.get("method"));
        switch (servlet + "." + method) {
            case "ProductServlet.getLiveProduct":
                return ok(liveProduct());
            case "ProductServlet.getRegularProducts":
                return ok(regularProducts());
            case "ProductServlet.getLiveProductInterestRateByDays":
                return ok(ratesByDays(intParam(p, "day", 7)));
            case "ProductServlet.getLiveProductThousandsOfIncome":
                return ok(thousandsOfIncome(intParam(p, "page", 1), intParam(p, "size", 10)));
            default:
                break;
        }
        User user = signedIn(p);
        if (user == null) return fail("请重新登录");
        switch (servlet + "." + method) {
            case "ProductServlet.getLiveProductInfo":
                return liveProductInfo(user, "true".equals(p.get("vip")));
            case "ProductServlet.getMyProduct":
                return ok(myProducts(user));
            case "UserServlet.getUserCash": {
                JSONObject o = new JSONObject(true);
                o.put("cash", user.cash);
                return ok(o);
            }
            case "BindBank.getUserBanks":
                return ok(user.banks);
            case "BindIdentity.checkBind": {
                JSONObject o = new JSONObject(true);
                o.put("bind", user.bind);
                o.put("realName", user.bind ? user.realName : "");
                return ok(o);
            }
            default:
                return fail("未知方法");
        }
    }

    private User signedIn(Map<String, String> p) {
        String uid = p.get("uid");
        String owner = tokens.get(p.get("token"));
        return owner != null && owner.equals(uid) ? users.get(uid) : null;
    }

    private JSONObject liveProduct() {
        JSONObject product = liveProductOf(false);
        JSONObject o = new JSONObject(true);
        o.put("product", product);
        o.put("daysRate", ratesByDays(7));
        LocalDate today = LocalDate.now();
        o.put("thousandsOfIncome", thousands(dayRate(product, today)));
        double sum = 0;
        for (int i = 0; i < 7; i++) sum += dayRate(product, today.minusDays(i));
        o.put("sevenRate", round(sum / 7 / 100, 4));
        return o;
    }

    /** Every product but the plain live one (that is getLiveProduct's); vip ones carry vip:true. */
    private JSONArray regularProducts() {
        JSONObject live = liveProductOf(false);
        JSONArray a = new JSONArray();
        for (JSONObject p : products.values()) {
            if (p != live) a.add(p);
        }
        return a;
    }

    private JSONObject liveProductOf(boolean vip) {
        for (JSONObject p : products.values()) {
            if (p.getIntValue("productType") == 2 && p.getBooleanValue("vip") == vip) return p;
        }
        return null;
    }

    /** [{date, dayRate}] of the plain live product, newest (today) first. */
    private JSONArray ratesByDays(int days) {
        JSONObject product = liveProductOf(false);
        LocalDate today = LocalDate.now();
        JSONArray a = new JSONArray();
        for (int i = 0; i < Math.min(days, historyDays); i++) {
            LocalDate d = today.minusDays(i);
            JSONObject row = new JSONObject(true);
            row.put("date", millis(d));
            row.put("dayRate", dayRate(product, d));
            a.add(row);
        }
        return a;
    }

    /** [{date, thousandsOfIncome}] newest first, one page of the rate history. */
    private JSONArray thousandsOfIncome(int page, int size) {
        JSONObject product = liveProductOf(false);
        LocalDate today = LocalDate.now();
        JSONArray a = new JSONArray();
        for (int i = Math.max(0, (page - 1) * size); i < Math.min(page * size, historyDays); i++) {
            LocalDate d = today.minusDays(i);
            JSONObject row = new JSONObject(true);
            row.put("date", millis(d));
            row.put("thousandsOfIncome", thousands(dayRate(product, d)));
            a.add(row);
        }
        return a;
    }

    /** The user's holding of the (vip or plain) live product; earnings run from the day after buying to yesterday. */
    private JSONObject liveProductInfo(User user, boolean vip) {
        JSONObject product = liveProductOf(vip);
        Holding h = null;
        for (Holding x : user.holdings) {
            if (product != null && x.productId == product.getIntValue("id")) h = x;
        }
        if (h == null) return fail("暂未持有该产品");
        LocalDate yesterday = LocalDate.now().minusDays(1);
        double all = 0, last = 0;
        for (LocalDate d = h.buyDay.plusDays(1); !d.isAfter(yesterday); d = d.plusDays(1)) {
            last = h.money * dayRate(product, d) / 100 / 365;
            all += last;
        }
        JSONObject o = new JSONObject(true);
        o.put("earningsYesterday", Math.round(last));
        o.put("allEarnings", Math.round(all));
        o.put("buyDate", millis(h.buyDay));
        o.put("money", h.money);
        return ok(o);
    }

    private JSONArray myProducts(User user) {
        JSONArray a = new JSONArray();
        for (Holding h : user.holdings) {
            JSONObject o = new JSONObject(true);
            o.put("product", products.get(h.productId));
            o.put("money", h.money);
            o.put("buyDate", millis(h.buyDay));
            a.add(o);
        }
        return a;
    }

    // ---------------------------------------------------------------- numbers

    /** Annual rate in percent for a day: the product's rate plus the seed's swing for that day. */
    private double dayRate(JSONObject product, LocalDate day) {
        int i = Math.floorMod(day.toEpochDay(), swing.length);
        return round(product.getDoubleValue("rate") * 100 + swing[i], 2);
    }

    private static double thousands(double dayRatePercent) {
        return round(10000 * dayRatePercent / 100 / 365, 4);
    }

    private static double round(double v, int digits) {
        double f = Math.pow(10, digits);
        return Math.round(v * f) / f;
    }

    private static long millis(LocalDate d) {
        return d.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    private static int intParam(Map<String, String> p, String key, int def) {
        try {
            return Integer.parseInt(p.get(key));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private static JSONObject ok(Object msg) {
        JSONObject o = new JSONObject(true);
        o.put("status", 1);
        o.put("msg", msg);
        return o;
    }

    private static JSONObject fail(String reason) {
        JSONObject o = new JSONObject(true);
        o.put("status", 0);
        o.put("msg", reason);
        return o;
    }
}
